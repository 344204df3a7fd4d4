/*
 * Lists spare parts joined with their localized component names and lets the user tick rows, then
 * either delete the ticked spares or mount them on the current bike, depending on the action
 * passed in the launch parameters. onCreate reads the action and any saved filter, then CaricaDati
 * builds and runs the query, registers thumbnail keys and rebuilds the list through PopolaLista.
 * The row adapter draws from m_arrDati and the shared selection table m_hashSelezionati. The
 * action button first opens a confirmation dialog, and DialogPressedButtonOk then deletes directly
 * or, when adding, asks for a mount date and passes the parsed parts to AggiungiRicambi.
 */
package it.obvaria.bikeactivitylib.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBRicambi;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;


public class ToolSelezionaRicambi extends CustomActivity {


	/**
	 * Key in the launch parameters holding AZIONE_CANCELLARE or AZIONE_AGGIUNGERE, read once in
	 * onCreate.
	 */
	public static final String TIPO_AZIONE = "TipoAzione";
	public static final int AZIONE_CANCELLARE = 0;
	public static final int AZIONE_AGGIUNGERE = 1;
	/**
	 * Key of the bike type id that CaricaDati uses to restrict the listed components when adding.
	 */
	public static final String TIPOLOGIA_BICI = "TipologiaBici";
	
	/**
	 * Dialog codes are told apart only in the two DialogPressedButtonOk overrides, so each must
	 * stay distinct.
	 */
	private static final int DIALOG_DATETIME_MONTAGGIO = 1;

	private static final int DIALOG_CONFERMI_AZIONE = 10;
	private static final int DIALOG_AZIONE_OK = 20;
	private static final int DIALOG_AZIONE_KO = 30;
	protected static final int DIALOG_FIND = 110;
	
	/**
	 * Selection keyed by id_ricambio with id_componente as value, so a spare can be selected only
	 * once. It is toggled by row clicks and filled by SelectAll. It is never cleared on a filter
	 * reload, so spares hidden by a new filter stay selected and are still acted on.
	 */
	Hashtable<String, String> m_hashSelezionati = null; 
	/**
	 * Stays -1 until onCreate reads it. For the button image and analytics label, any value other
	 * than AZIONE_AGGIUNGERE counts as deletion; in ButtonClickHandler, any value other than
	 * AZIONE_CANCELLARE counts as adding.
	 */
	private int m_curAction = -1;
	
	private ItemsAdapter m_itemsAdapter;
	/**
	 * Thumbnail cache keyed "id_ricambio|id_componente". A key being present means a photo row
	 * exists; its weak reference may be empty until getView loads the bitmap from disk.
	 */
	HashMap<String, WeakReference<Bitmap>> m_map = null;
    
	/**
	 * Opens the search dialog prefilled with the last filter. The keyboard search action and the
	 * find button both store the trimmed text, dismiss the dialog and report DIALOG_FIND back,
	 * which reloads the list; the eraser button only empties the field.
	 */
	public void ShowDialogFind(int dialogCode)
	{
		// Stored so both handlers can pass the same code back to DialogPressedButtonOk.
		m_currentDialogcode = dialogCode;
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle("");
		m_dial.setContentView(R.layout.dialog_find);
		m_lu.TextView_SetText(m_dial.findViewById(R.id.txtInputText), m_lastFindText);
		
		((EditText) m_dial.findViewById(R.id.txtInputText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					EditText txt = (EditText) v.getRootView().findViewById(R.id.txtInputText);
					HideSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
					// Trimmed, so text made only of spaces becomes empty and CaricaDati then
					// applies no filter.
					m_lastFindText = txt.getText().toString().trim();
					try {
						m_dial.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					// Called after the dismiss so the reload runs with the dialog already gone.
					DialogPressedButtonOk(m_currentDialogcode);
					return true;
				}
				// Other editor actions are not consumed and keep their default handling.
				return false;
			}
		});
		
		((ImageButton) m_dial.findViewById(R.id.btnFind)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText txt = (EditText) v.getRootView().findViewById(R.id.txtInputText);
				HideSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
				m_lastFindText = txt.getText().toString().trim();
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				DialogPressedButtonOk(m_currentDialogcode);
			}
		});
		
		((ImageButton) m_dial.findViewById(R.id.btnElimina)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditText) v.getRootView().findViewById(R.id.txtInputText)).setText("");
			}
		});
		
		m_dial.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				ShowSoftKeyboard((EditText) m_dial.findViewById(R.id.txtInputText));
			}
		});
		
		m_dial.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling keeps the previous filter, since m_lastFindText was not updated.
				ToolSelezionaRicambi.this.onResume();
			}
		});
		
		m_dial.show();
		ApplyDialogStyle(m_dial);
	}
	
	/**
	 * 
	 * ATTENZIONE: nel BundleExtra dell'intent, va passato TIPO_AZIONE "AZIONE_CANCELLARE" oppure "AZIONE_AGGIUNGERE"
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Launch parameters are read below, so the base setup must run first.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tool_elencoricambi_selezionare);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				getApplicationContext()));

        // Decides for the whole activity whether confirming deletes or mounts the selected spares.
        m_curAction = m_parametriPassati.getInt(TIPO_AZIONE);
        m_lastFindText = m_parametriPassati
				.getString("FILTER");
        
        ImageButton btnAzione = (ImageButton)fV(R.id.btnAzione);
        if(m_curAction == AZIONE_AGGIUNGERE)
        {
        	btnAzione.setImageDrawable(getResources().getDrawable(R.drawable.button_accept));
        }
        else
        {
        	btnAzione.setImageDrawable(getResources().getDrawable(R.drawable.button_delete));
        }
        // The analytics label follows the same add-or-delete split as the button image.
        FlurryUtils.flurryInsertActivity("ElencoRicambiSelezionare-" + (m_curAction == AZIONE_AGGIUNGERE ? "aggiungi_componenti" : "cancella_ricambi"));
        
   
        // A fresh, empty selection on each creation; the adapter and the click handler read it, so
        // it must exist before CaricaDati.
        m_hashSelezionati = new Hashtable<String, String>();
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
		 
		m_lu.SetLocalizedText(fV(R.id.labelElencoRicambi), getString(R.string.dialog_title_seleziona_componenti));
		
		// Shows the added or not-added dialog when the bike situation update messages finish; the
		// OK variant leads to finish() in DialogPressedButtonOk.
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			
			@Override
			public void onUpdateMessagesFinished(boolean success) {
				if(success)
				{
					ShowOneButtonDialog(getString(R.string.dialog_componente_aggiunto),
							getString(R.string.buttons_chiudi),DIALOG_AZIONE_OK);
				}
				else
				{
					ShowOneButtonDialog(getString(R.string.dialog_componente_non_aggiunto),
							getString(R.string.buttons_chiudi),DIALOG_AZIONE_KO);
				}
			}
		});
		
		
		
		CaricaDati();
	}

    /**
     * Registers an empty weak reference for each spare/component pair found in FotoRicambi,
     * leaving the bitmaps to be loaded lazily when a row is drawn. It runs inside CaricaDati while
     * the database is open. Keys already present are skipped, so bitmaps loaded earlier survive a
     * filter reload.
     */
    private void CaricaThumbnails()
	{
		if(m_map == null)
		{
			m_map = new HashMap<String, WeakReference<Bitmap>>();
		}

		String query = "select id_ricambio , id_componente from FotoRicambi";
		
		
		ArrayList<Hashtable<String, String>> arrDati = m_db.ExecuteQuery(query);
		try {
			for (Hashtable<String, String> reco : arrDati) {
				String id_ricambio = reco.get("id_ricambio");
				String id_componente = reco.get("id_componente");
				if (!m_map.containsKey(id_ricambio + "|" + id_componente)) {
					// A null bitmap gives a weak reference that is already empty, which getView
					// treats as not yet loaded.
					LoadWeakReferenceMap(id_ricambio + "|" + id_componente, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler
					.LogException(getApplicationContext(), e);
		}
	}
	
	/**
	 * Replaces any entry under the key; the weak reference lets a bitmap be reclaimed when memory
	 * is short, after which getView reads it from disk again.
	 */
	private void LoadWeakReferenceMap(String idRicambio_idComponente, Bitmap bitmap)
	{
		WeakReference<Bitmap> bitmapWR = new WeakReference<Bitmap>(bitmap);
		m_map.put(idRicambio_idComponente, bitmapWR);
	}
	
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		
		
		// Used only in the AZIONE_AGGIUNGERE branch below.
		int tipologiaBici = m_parametriPassati.getInt(TIPOLOGIA_BICI);
		
		//query base
		String query = 	"SELECT e.*, c.translation descrizione, ordinamento, " + 
						" ifnull((select 1 from componentitipologiabici where componentitipologiabici.id_componente = e.id_componente and id_tipologia = 1 ),0) dotazione_corsa, " +
						" ifnull((select 1 from componentitipologiabici where componentitipologiabici.id_componente = e.id_componente and id_tipologia = 2 ),0) dotazione_front, " +
						" ifnull((select 1 from componentitipologiabici where componentitipologiabici.id_componente = e.id_componente and id_tipologia = 3 ),0) dotazione_full " +
						" FROM ElencoRicambi e, componenti, LangComponenti c where " +
			 			" e.id_componente = componenti.id_componente and " +
						" e.id_componente = c.id_componente and " +
						" c.id_lang = " + ml.getCurLang() ;
		
		// When adding, only components listed for the bike type given in the launch parameters are
		// kept. Each dotazione_* column above is 1 when the component is linked to type 1, 2 or 3,
		// and 0 otherwise.
		if(m_curAction == AZIONE_AGGIUNGERE)
		{
			//filtro per tipologia: cioè solo i componenti che possono essere montati su quella bici
			query += " and e.id_componente in (select id_componente from componentitipologiabici where id_tipologia = " + tipologiaBici +") ";
		}
		
			
		
		//filtro wildcard
		if(m_lastFindText != null && !m_lastFindText.equals(""))
		{
			// apici raddoppiati perche' il testo cercato non rompa la query
			String filtro = m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''");
			// Matches if the text appears anywhere in any of the four columns. For example, the
			// filter "chain" becomes '%CHAIN%' and is compared against upper-cased description,
			// brand, model and tags.
			query += " and ( " +
					 "upper(c.translation) like '%"+ filtro +"%' " + 
					 "or upper(e.marca) like '%"+ filtro +"%' " +
					 "or upper(e.modello) like '%"+ filtro +"%'  " +
					 "or upper(e.tags) like '%"+ filtro +"%'  " +
					 ") ";
			
		}

		// Sorted by the translated component description.
		query += " order by c.translation";
		
		//non ordino per marca o descrizione ma per tipo componente 
		
		
		
		m_db.OpenDb();
		// The query and the thumbnail registration share one open connection, closed in finally
		// even if either throws; on an exception m_arrDati keeps its previous content.
		try {
			m_arrDati = m_db.ExecuteQuery(query);
			
			CaricaThumbnails();
			
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}
	
		
		// The find icon shows the active variant whenever a non-empty filter is in force.
		Drawable btnFind = m_lastFindText != null && ! m_lastFindText.equals("") ?
				getResources().getDrawable(R.drawable.find_active) :
				getResources().getDrawable(R.drawable.find);
		((ImageButton)fV(R.id.btnFind)).setImageDrawable(btnFind);
		
		
		ListView lstListaDotazioni = (ListView) findViewById(R.id.listView1);

		lstListaDotazioni.setItemsCanFocus(true);

		// Rebuilds the adapter so every row is redrawn with the current selection.
		PopolaLista();

		lstListaDotazioni.setTextFilterEnabled(true);

		// An empty result hides both the list and its grey background layout.
		if(m_arrDati.size() == 0)
		{
			ChangeViewVisibility(lstListaDotazioni, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout),false);
		}
		else
		{
			ChangeViewVisibility(lstListaDotazioni, true);
			ChangeViewVisibility(fV(R.id.customGreyLayout),true);
		}
		// Restores the saved scroll position only if it still falls within the new row count.
		if (m_globals.getCurrFirstVisiblePosition() != -1	&& m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition()) {
			lstListaDotazioni.setSelection(m_globals.getCurrFirstVisiblePosition());
		}
		
		
		
		// Each click toggles the spare's membership in the selection. Only the clicked row's check
		// image is updated, not the whole list.
		lstListaDotazioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View rowView, int index,
					long pos) {

				//spare id
				String id_ricambio = DBUtils.getValue(m_arrDati, index, "id_ricambio");
				// The index is valid against m_arrDati because PopolaLista builds the adapter on
				// that same list.
				String id_componente = DBUtils.getValue(m_arrDati, index, "id_componente");
				
				//inserisco in un hash
				
				if(!m_hashSelezionati.containsKey(id_ricambio))
				{
					m_hashSelezionati.put(id_ricambio, id_componente);
				}
				else
				{
					m_hashSelezionati.remove(id_ricambio);
				}
				((ImageView) rowView.findViewById(R.id.imgCheckRimuovi))
						.setImageDrawable(m_hashSelezionati.containsKey(id_ricambio) ?
								getResources().getDrawable(R.drawable.btn_check_on) :
								getResources().getDrawable(R.drawable.btn_check_off)
								);
				
			}
		});
	}
	
	

	/**
	 * Routes clicks by view id. Adding passes empty date parts because the confirmation path never
	 * uses them.
	 */
	public void ButtonClickHandler(View v)
	{
		if(v.getId() == R.id.btnAzione)
		{
			if(m_curAction == AZIONE_CANCELLARE)
				CancellaRicambi(true);
			else
				AggiungiRicambi(true, "", "", "", "", "");
		}
		else if(v.getId() == R.id.btnSelectAll)
		{
			SelectAll();
		}
		else if(v.getId() == R.id.btnFind)
		{
			ShowDialogFind(DIALOG_FIND);
		}
	}

	/**
	 * Acts as a toggle by comparing counts. If the selection is as large as the visible list, it
	 * is cleared; otherwise every visible row is added. Because selections made under an earlier
	 * filter count too, three hidden selected spares against three visible rows clear everything.
	 */
	private void SelectAll() {
		if(m_hashSelezionati.size() == m_arrDati.size())
		{
			m_hashSelezionati.clear();
			PopolaLista();
		}
		else
		{
			for(int i=0; i < m_arrDati.size(); i++)
			{
				String id_dotazione = DBUtils.getValue(m_arrDati, i, "id_ricambio");
				String id_componente = DBUtils.getValue(m_arrDati, i, "id_componente");
				m_hashSelezionati.put(id_dotazione, id_componente);
			}
			PopolaLista();
		}
	}
	
/**
 * Creates a new adapter on m_arrDati on each call, rather than notifying the existing one.
 */
private void PopolaLista()
{

	
	ListView lstListaDotazioni = (ListView)fV(R.id.listView1);
	
	m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.tool_elencoricambi_selezionare_riga,
			m_arrDati);
	lstListaDotazioni
			.setAdapter(m_itemsAdapter);
}




/**
 * Does nothing when nothing is selected. Called with true, it only asks for confirmation; the
 * confirm button comes back through DialogPressedButtonOk with false. All selected spares are
 * removed in one transaction that is marked successful only if each removal succeeded.
 */
private void CancellaRicambi(boolean richiediConferma)
{

	if (m_hashSelezionati.size() > 0) {

		if(richiediConferma)
		{
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_componenti_selezionati), getString(R.string.buttons_conferma), 
					getString(R.string.buttons_annulla), DIALOG_CONFERMI_AZIONE);
		}
		else
		{
			Enumeration<String> enumRicambi = m_hashSelezionati.keys();
			boolean ok = true;
			
			
			m_db.OpenDb();

			try {
				m_db.beginTransaction();

				DBRicambi dbricambi = new DBRicambi(m_db);
				// The loop stops at the first failed removal, and the remaining spares are not
				// attempted.
				while( enumRicambi.hasMoreElements() && ok)
				{
					//chiave=id_ricambio
					String id_ricambio = enumRicambi.nextElement();
					ok = dbricambi.RimuoviRicambio(id_ricambio, true);
				}
				if(ok)
					m_db.setTransactionSuccessful();
				
				
			}
			catch (Exception e) {
				// An exception counts as failure, so the transaction is not marked successful and
				// the failure dialog is shown.
				ok = false;
			} finally {
				m_db.endTransaction();
				m_db.CloseDb();
			}					
			
			if(ok)
			{
				// DIALOG_AZIONE_OK makes the dialog's button finish the activity.
				ShowOneButtonDialog(getString(R.string.dialog_componenti_rimossi),getString(R.string.buttons_ok),DIALOG_AZIONE_OK);
			}
			else
			{
				ShowOneButtonDialog(getString(R.string.dialog_componenti_non_rimossi),
						getString(R.string.buttons_ok),DIALOG_AZIONE_KO);
			}
		}
	}
}

/**
 * The answer comes back through the date overload of DialogPressedButtonOk with
 * DIALOG_DATETIME_MONTAGGIO.
 */
private void ChiediAnnoMeseMontaggio()
{
	String title 		= getString(R.string.label_mese_anno_di_montaggio);
	String mesimenu 	= "";
	
	ShowDialogAskForDateTime(title, mesimenu, DIALOG_DATETIME_MONTAGGIO);
}

/**
 * Asks for confirmation when richiediConferma is true; otherwise it runs two passes in one
 * transaction. The first pass moves each selected spare onto the bike's components. The second
 * pass removes the moved spares from the spare list. Failure of either pass leaves the transaction
 * unmarked.
 */
private void AggiungiRicambi(boolean richiediConferma, String year, String month, String day, String hour, String min)
{

	if (m_hashSelezionati.size() > 0) {

		if(richiediConferma)
		{
			//messaggio di conferma
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_inserimento_componenti_selezionati) + "\n\n" +
					getString(R.string.dialog_i_componenti_attuali_verranno_spostati_nei_ricambi), getString(R.string.buttons_conferma), 
					getString(R.string.buttons_annulla), DIALOG_CONFERMI_AZIONE);
		}
		else
		{
			Enumeration<String> enumRicambi = m_hashSelezionati.keys();
			boolean ok = true;
			
			m_db.OpenDb();

			try {
				m_db.beginTransaction();

				//primo passo, sposto nei componenti montati
				//problema: se ci sono 2 ricambi con lo stesso componente.... arrêt.
				
				DBRicambi dbricambi = new DBRicambi(m_db);
				// Maps id_componente to the spare mounted for it, so at most one spare per
				// component is mounted. If two selected spares share a component, the first one
				// the enumeration returns is moved and the other stays a spare; Hashtable order
				// does not follow list order.
				Hashtable<String, String> arrUsati = new Hashtable<String, String>();
				
				
				while( enumRicambi.hasMoreElements() && ok)
				{
					//chiave=id_ricambio
					String id_ricambio = enumRicambi.nextElement();
					String id_componente = m_hashSelezionati.get(id_ricambio);
					
					if(!arrUsati.containsKey(id_componente))
					{
						ok = dbricambi.SpostaRicambioInComponenti(m_idBici, id_componente, id_ricambio,year,month,day, hour, min, true);
						if(ok)
						{
							arrUsati.put(id_componente, id_ricambio);
						}
					}
				}
				
				
				if (ok) {
					//ora, dato che i componenti li ho riemessi dalla bici, li cancello dai ricambi
					//e rigenero le situations
					Enumeration<String> enumComp = arrUsati.keys();
					// Only spares actually moved in the first pass are removed here.
					while( enumComp.hasMoreElements() && ok)
					{
						String id_ricambio_rimosso = arrUsati.get(enumComp.nextElement());
 						ok = dbricambi.RimuoviRicambio(id_ricambio_rimosso, false);
					}
				}
				
				
				if(ok)
					m_db.setTransactionSuccessful();
				
				
			}
			catch (Exception e) {
				ok = false;
			} finally {
				m_db.endTransaction();
				m_db.CloseDb();
			}					
			
			// On success only the situation regeneration starts; the result dialog comes from the
			// listener set in onCreate.
			if(ok)
			{
				// generazione di BikeSituation, se OK
				m_bikeSituation.GenerateBikeSituation(m_idBici);
			}
			else
			{
				ShowOneButtonDialog(getString(R.string.dialog_componenti_non_aggiunti),
						getString(R.string.buttons_ok),DIALOG_AZIONE_KO);
			}
			
		}
	}
}

@Override
public void BackButtonPressed()
{
	// Base handling runs first, then the activity closes.
	super.BackButtonPressed();
	finish();
}


@Override
public void DialogPressedButtonOk(int m_currentDialogcode) {
	super.DialogPressedButtonOk(m_currentDialogcode);
	
	// DIALOG_AZIONE_KO has no case, so its button only closes the dialog and leaves the list in
	// place.
	switch (m_currentDialogcode) {
	
	case DIALOG_FIND:
		CaricaDati();
		break;
		
	case DIALOG_CONFERMI_AZIONE:
		// Confirming a deletion runs it at once; confirming an add first asks for the mount date.
		if(m_curAction == AZIONE_CANCELLARE)
			CancellaRicambi(false);
		else
			ChiediAnnoMeseMontaggio();
		break;
		
	case DIALOG_AZIONE_OK:
		finish();
		break;
	}
}


@Override
public void DialogPressedButtonOk(int m_currentDialogcode, String YearSel,
		String MonthSel, boolean MonthVisible) {
	super.DialogPressedButtonOk(m_currentDialogcode, YearSel, MonthSel,
			MonthVisible);

	switch (m_currentDialogcode) {

	case DIALOG_DATETIME_MONTAGGIO:
	{
		// An empty selection skips the add. Otherwise the first space-separated part is split on
		// "/" as day, month and year, and the second on ":" as hour and minute, in that order.
		if(!YearSel.equals(""))
		{
			StringTokenizer st = new StringTokenizer(YearSel.split(" ")[0], "/");
			String day = st.nextToken();
			String month = st.nextToken();
			String year = st.nextToken();
			
			st = new StringTokenizer(YearSel.split(" ")[1], ":");
			String hour = st.nextToken();
			String min = st.nextToken();
			
			AggiungiRicambi(false, year, month, day, hour, min);
		}
	}
	break;
	}
}
        
/**
 *
 * Custom Adapter per disegnare dei checkbox sulla riga
 *
 */
private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
	/**
	 * The same list as m_arrDati, so positions here match the indexes used by the click handler
	 * and SelectAll.
	 */
	private ArrayList<Hashtable<String, String>> items;

	public ItemsAdapter(Context context, int textViewResourceId,
			ArrayList<Hashtable<String, String>> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled row views, so every field below is set on each call to avoid showing
		// stale values.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.tool_elencoricambi_selezionare_riga, null);
			System.gc();
		}
		v.setVerticalFadingEdgeEnabled(true);
		v.setHorizontalFadingEdgeEnabled(true);
		v.setBackgroundResource(R.color.transparent);

		// DESCRIZIONE COMPONENTE
		{
			View txt = v.findViewById(R.id.txtComponente);
			// The description is capitalized and wrapped in bold tags, which the text setter
			// renders.
			m_lu.TextView_SetText(
					txt,
					"<B>"
							+ MiscUtils.FirstUpperRestLower(DBUtils.getValue(
									items, position, "descrizione"))
							+ "</B>");
		}
		// MARCA e MODELLO
		{
			View txt = v.findViewById(R.id.txtMarcaModello);
			
			m_lu.TextView_SetText(
					txt,
					DBUtils.getValue(items, position, "marca", true) + " " + 
					DBUtils.getValue(items, position, "modello", true));
		}
		// KM DI UTILIZZO
		{
			
			View txt = v.findViewById(R.id.txtKmTotali);
			
			String usato_km = DBUtils.getValue(items, position, "usatokm", true);
			
			
			// Zero or missing kilometres show the new badge and blank text. Otherwise usage is
			// shown converted to the unit system, labelled km or miles.
			if(usato_km.equals("0") || usato_km.equals("") )
			{
				v.findViewById(R.id.imgIsNew).setVisibility(View.VISIBLE);
				m_lu.TextView_SetText(
						txt,
						" ");
			}
			else
			{
				v.findViewById(R.id.imgIsNew).setVisibility(View.INVISIBLE);
				m_lu.TextView_SetText(
						txt,
						 getString(R.string.label_utilizzato_per) + " " +
						m_bikeSituation.GetConvertedDistanceOnString(usato_km) + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? "km" : "miles"));	
			}
		}
		//IMMAGINE
		{
			ImageView imgThumb = (ImageView) v.findViewById(R.id.imgComponente);
			
			String id_ricambio = DBUtils.getValue(items, position, "id_ricambio") ;	
			String id_componente = DBUtils.getValue(items, position, "id_componente");
			
			// With no photo row, the placeholder image is shown.
			if(!m_map.containsKey(id_ricambio + "|" + id_componente))
			{
				//non esiste, metto immagine standard
				Integer.valueOf(id_componente).intValue();
				imgThumb.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
			}
			else
			{
				try {
					
					WeakReference<Bitmap> bitmapWR = m_map.get(id_ricambio + "|" + id_componente);
					Bitmap bitmap = null;
					
					// An empty reference means the bitmap was never loaded or was reclaimed. The
					// rounded thumbnail is then read from the .spare_thumbs folder as
					// "<id_ricambio>_<id_componente>_mini.jpg" and re-registered under the same
					// key.
					if(bitmapWR.get() == null)
					{
			            ImageUtils imageUtils = new ImageUtils(getApplicationContext());
			            String imgFilename = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN +
				            				 "/.spare_thumbs/" + id_ricambio+"_"+id_componente+"_mini.jpg";
			            bitmap = imageUtils.FileToNonScaledRoundedBitmap(getApplicationContext(), imgFilename);
			            m_map.remove(id_ricambio + "|" + id_componente);
						LoadWeakReferenceMap(id_ricambio + "|" + id_componente, bitmap);
					}
					else
					{
						bitmap = bitmapWR.get();
					}
					
					imgThumb.setImageBitmap( bitmap );

				}
				catch (OutOfMemoryError e) {
					VediBici();
				}
				catch (Exception e) {
					// Any other loading error falls back to the placeholder.
					imgThumb.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
				}

			}
		}

		//TIPOLOGIA BICI
		{
			ImageView img = (ImageView)v.findViewById(R.id.imgTipologiaBici);
			
			//CERCO PER SCEGLIERE LA CORRETTA
			Drawable drawBdc = null;
			// The ifnull in the query guarantees each value is 0 or 1, so parsing succeeds.
			int dotazione_corsa = Integer.valueOf(DBUtils.getValue(items, position, "dotazione_corsa"));
			int dotazione_full = Integer.valueOf(DBUtils.getValue(items, position, "dotazione_full"));
			int dotazione_front = Integer.valueOf(DBUtils.getValue(items, position, "dotazione_front"));
			
			// The first match wins in the order road, front, full; a component linked to no type
			// gets a null drawable, which clears a recycled icon.
			if(dotazione_corsa == 1)
			{
				drawBdc = getResources().getDrawable(R.drawable.corsa);
			}
			else if(dotazione_front == 1)
			{
				drawBdc = getResources().getDrawable(R.drawable.mountainfront);
			}
			else if(dotazione_full == 1)
			{
				drawBdc = getResources().getDrawable(R.drawable.mountainfull);
			}
			img.setImageDrawable(drawBdc);
		}
		
		//CHECK!
		{
			ImageView img = (ImageView) v.findViewById(R.id.imgCheckRimuovi) ;	

			// Set from the selection on every draw, so recycled views never keep another row's
			// check.
			String id_ricambio = DBUtils.getValue(items, position, "id_ricambio");
			img.setImageDrawable( m_hashSelezionati.containsKey(id_ricambio) ?
									getResources().getDrawable(R.drawable.btn_check_on) :
									getResources().getDrawable(R.drawable.btn_check_off)
								 );
		}

		// The font is applied to every view in the row after its text is set.
		m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
		return v;
	}
}   
    
}
