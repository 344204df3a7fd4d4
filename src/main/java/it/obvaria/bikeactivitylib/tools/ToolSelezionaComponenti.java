/*
 * Lets the user tick components of one bike in a filterable list and, after a confirmation, moves
 * the ticked ones into spare parts through DBRicambi. onCreate reads the action and an optional
 * filter from the passed parameters, then CaricaDati queries the components, registers which ones
 * have photos and rebuilds the adapter. The find dialog stores new text in m_lastFindText and
 * reloads through DialogPressedButtonOk. Selection lives in m_hashSelezionati keyed by component
 * id; the row click handler, SelectAll and the adapter all share it, so it survives list rebuilds
 * and filter changes.
 */
package it.obvaria.bikeactivitylib.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * ToolSelezionaComponenti
 * 
 * Activity per la selezione dei componenti della bici.
 *
 */
public class ToolSelezionaComponenti extends CustomActivity{

	// Costanti
	public static final String TIPO_AZIONE = "TipoAzione";
	public static final String TIPOLOGIA_BICI = "TipologiaBici";
	/**
	 * These values are read into m_curAction; ButtonClickHandler and the confirmation case start
	 * the move only when the action is not AZIONE_CANCELLARE.
	 */
	public static final int AZIONE_CANCELLARE = 0;
	public static final int AZIONE_NEI_RICAMBI = 1;

	// Hash i cui indici sono l'id_componenti e contengono il BitMap del componente
	HashMap<String,WeakReference<Bitmap>> m_map = null;

	// variabili di classe
	private ItemsAdapter m_itemsAdapter = null;

	// Hashtable con i componenti selezionati
	Hashtable<String, String> m_hashSelezionati = null;

	/**
	 * Stays -1 until onCreate reads the TIPO_AZIONE parameter.
	 */
	private int m_curAction = -1;

	// Dialogs
	private static final int DIALOG_CONFERMI_AZIONE = 10;
	/**
	 * Codes passed to ShowOneButtonDialog after the move and routed back to DialogPressedButtonOk:
	 * OK closes the activity, KO only closes the dialog.
	 */
	private static final int DIALOG_AZIONE_OK = 20;
	private static final int DIALOG_AZIONE_KO = 30;
	protected static final int DIALOG_FIND = 110;
	
	/**************************************************/
	public void ShowDialogFind(final int dialogCode){

		// Kept so the listeners below can report which dialog produced the confirmation.
		m_currentDialogcode = dialogCode;

		m_dial = null;
		// A fresh Dialog is built on every call, and m_dial then refers only to the newest one.
		m_dial = new Dialog(this);

		// dati
		m_dial.setCancelable(true);
		m_dial.setTitle("");

		// Aggancio Layout
		m_dial.setContentView(R.layout.dialog_find);

		// Prefilled with the current filter so the user can edit it instead of retyping it.
		m_lu.TextView_SetText(m_dial.findViewById(R.id.txtInputText), m_lastFindText);
		
		// Eventi
		((EditText)m_dial.findViewById(R.id.txtInputText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Search key is handled here; other editor actions return false, so
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					final EditText edt = (EditText)v.getRootView().findViewById(R.id.txtInputText);
					// nascondo la tastiera
					HideSoftKeyboard((EditText)m_dial.findViewById(R.id.txtInputText));
					// Trimmed text becomes the new filter; an empty string removes filtering,
					// because CaricaDati adds the LIKE clause only for non-empty text.
					m_lastFindText = edt.getText().toString().trim();
					// A failed dismiss is logged but does not stop the reload below.
					try{
						m_dial.dismiss();
					}catch(Exception eee){
						eee.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), eee);
					}

					// Reaches the DIALOG_FIND case, which calls CaricaDati with the new filter.
					DialogPressedButtonOk(m_currentDialogcode);
					return true;
				}
				 
				return false;
			}
		});
		
		((ImageButton)m_dial.findViewById(R.id.btnFind)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the Search key, so either way of searching gives the same result.
				final EditText edt = (EditText)v.getRootView().findViewById(R.id.txtInputText);
				// nascondo la tastiera
				HideSoftKeyboard((EditText)m_dial.findViewById(R.id.txtInputText));
				m_lastFindText = edt.getText().toString().trim();
				try{
					m_dial.dismiss();
				}catch(Exception eee){
					eee.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), eee);
				}

				DialogPressedButtonOk(m_currentDialogcode);
			}
		});
		
		((ImageButton)m_dial.findViewById(R.id.btnElimina)).setOnClickListener(new View.OnClickListener() {

			// Clears only the field; m_lastFindText stays unchanged until a search is run.
			@Override
			public void onClick(View v) {
				((EditText)v.getRootView().findViewById(R.id.txtInputText)).setText("");
			}
		});

		m_dial.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested once the dialog is visible, so the field can receive
				// it.
				ShowSoftKeyboard((EditText)m_dial.findViewById(R.id.txtInputText));
			}
		});

		// al cancel richiamo onResume
		m_dial.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling keeps the previous filter and only calls onResume.
				onResume();
			}

		});
		
		// Visualizzo il dialog
		m_dial.show();

		// Applied after show(), so the dialog's views already exist.
		ApplyDialogStyle(m_dial);
	}

	/*****************************************************/
	@Override
	public void CaricaDati() {
		// The query returns one row per component of m_idBici with its translated description and
		// four flags: hasinfo, haswarning and hasreplace are 1 when an unseen notice of type 0, 1
		// or 2 exists, and hasnotes is 1 when a note exists; ifnull turns a missing row into 0.
		// The listed ids are left out.
		super.CaricaDati();

		// Query per caricare i dati della vista
		String strQuery = "SELECT e.*, c.translation descrizione, ordinamento," +
				"  ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 0),0) hasinfo ," +
				"  ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 1),0) haswarning," +
				"  ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 2),0) hasreplace," +
				"  ifnull((select 1 from notecomponenti where notecomponenti.id_bici = e.id_bici and notecomponenti.id_componente = e.id_componente ),0) hasnotes " +
				" FROM ElencoComponenti e, componenti, LangComponenti c " +
				"where e.id_componente = componenti.id_componente and  e.id_componente = c.id_componente and  c.id_lang = " + ml.getCurLang() +  " and " +
				" e.id_bici = " + m_idBici +
				" and e.id_componente not in (4,7,33,34,43,70)"; // esclusioni
		// The filter is upper-cased with the default locale and single quotes are doubled, so
		// O'Neil becomes O''NEIL. It matches as a substring of the translation, brand, model or
		// tags.
		if(m_lastFindText != null && !m_lastFindText.equals("")) {
			// escape degli apici per il filtro nella query
			String filtro = m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''");
			strQuery = strQuery + " and ( upper(c.translation) like '%" + filtro + "%' or upper(e.marca) like '%" + filtro + "%'" +
			" or upper(e.modello) like '%" + filtro + "%'  or upper(e.tags) like '%" + filtro + "%'  ) ";
		}
		// Ordering is appended last so it follows any filter clause.
		strQuery = strQuery + " order by ordinamento";

		// apro il db
		m_db.OpenDb();

		try{
			// carico i dati di partenza
			m_arrDati = m_db.ExecuteQuery(strQuery);

			// Runs while the database is still open, because CaricaThumbnails queries it too; the
			// finally block closes it in every case.
			CaricaThumbnails();
			
		}catch(Exception eee){
			eee.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), eee);
		}finally{
			m_db.CloseDb();
		}

		// la find si colora se con filtro
		((ImageButton)fV(R.id.btnFind)).setImageDrawable(getResources().getDrawable((m_lastFindText != null && !m_lastFindText.equals("") )?R.drawable.find_active:R.drawable.find));

		// Carico la lista
		final ListView liComponenti = (ListView)findViewById(R.id.listView1);
		liComponenti.setItemsCanFocus(true);
		// Builds a new adapter; m_itemsAdapter must exist before getCount is called below.
		PopolaLista();
		liComponenti.setTextFilterEnabled(true);

		// lista vuota
		if(m_arrDati.size() == 0){
			// With no rows, both the list and the grey background are hidden.
			ChangeViewVisibility(liComponenti, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		}else{
			ChangeViewVisibility(liComponenti, true);
			ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		}
		
		// mi posiziono
		if(m_globals.getCurrFirstVisiblePosition() != -1 && m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition() )
			liComponenti.setSelection(m_globals.getCurrFirstVisiblePosition());

		// Al click seleziono o deseleziono il componente
		liComponenti.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// The position indexes m_arrDati, the same list the adapter shows, so row and id
				// match.
				String strIdCom = DBUtils.getValue(m_arrDati, position, "id_componente");

				// Toggles membership; the id is stored as both key and value, so only the key
				// matters.
				if(!m_hashSelezionati.containsKey(strIdCom))
					m_hashSelezionati.put(strIdCom, strIdCom);
				else
					m_hashSelezionati.remove(strIdCom);
				
				((ImageView)view.findViewById(R.id.imgCheckRimuovi)).setImageDrawable(m_hashSelezionati.containsKey(strIdCom)?getResources().getDrawable(R.drawable.btn_check_on):getResources().getDrawable(R.drawable.btn_check_off));
				
			}
		});
	}

	/**************************************************/
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.tool_elencocomponenti_selezionare);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		m_curAction = m_parametriPassati.getInt(TIPO_AZIONE);
		// The filter can arrive from the caller as "FILTER"; null means no filter.
		m_lastFindText = m_parametriPassati.getString("FILTER");

		// configurazione bottone
		ImageButton btnAzione = (ImageButton)fV(R.id.btnAzione);
		if(m_curAction == AZIONE_NEI_RICAMBI)
			btnAzione.setImageDrawable(getResources().getDrawable(R.drawable.into_spare_parts));
		else
			btnAzione.setImageDrawable(getResources().getDrawable(R.drawable.button_delete));

		FlurryUtils.flurryInsertActivity("ElencoComponentiSelezionare-" + ((m_curAction == AZIONE_NEI_RICAMBI )?"neiricambi_componenti":"cancella_componenti"));

		// Created before CaricaDati, because the adapter and the click handler read it while the
		// list is being built.
		m_hashSelezionati = new Hashtable<String, String>();
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		// Valorizzo il titolo
		m_lu.TextView_SetText(fV(R.id.labelDescBici), m_descBici);
		String strTitolo = getString(R.string.dialog_title_seleziona_componenti);
		m_lu.SetLocalizedText(fV(R.id.labelElencoComponenti), strTitolo);

		CaricaDati();

	}

	/**
	 * Registers an empty weak reference for every component of the bike that has a row in
	 * FotoComponenti; getView loads the bitmaps lazily later. Ids already in the map are skipped,
	 * so bitmaps still cached survive a reload.
	 */
	private void CaricaThumbnails(){
		
		// Created once and kept across reloads, so the cache outlives filter changes.
		if(m_map == null)
			m_map = new HashMap<String, WeakReference<Bitmap>>();
			
		String strQuery = "select id_componente from FotoComponenti where id_bici = " + m_idBici;
		ArrayList<Hashtable<String, String>> tmpArr = m_db.ExecuteQuery(strQuery);	

		try{
			for(Hashtable<String, String> singleItemAr : tmpArr){
				String idComponente = singleItemAr.get("id_componente");
				if(m_map.containsKey(idComponente))
					continue;

				// carico la WeakReference
				LoadWeakReferenceMap(idComponente, null);

			}
		}catch(Exception fff){
			fff.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), fff);
		}
		
	}

	/**
	 * Wrapping null gives a reference whose get() is null, which getView reads as "has a photo,
	 * not yet loaded".
	 */
	private void LoadWeakReferenceMap(String key, Bitmap bit){
		WeakReference<Bitmap> singleReferece = new WeakReference<Bitmap>(bit);
		m_map.put(key, singleReferece);		
	}

	/*********************************/
	public void ButtonClickHandler(View v){
		// AZIONE PER LI ELEMENTI SELEZIONATI
		if(v.getId() == R.id.btnAzione){
			// true asks for a confirmation first; the move itself runs from DialogPressedButtonOk.
			if(m_curAction != AZIONE_CANCELLARE){
				SpostaInRicambi(true);
			}
		}
		else if(v.getId() == R.id.btnSelectAll){
			SelectAll();
		}
		else if(v.getId() == R.id.btnFind){
			// mostro il dialog di ricerca
			ShowDialogFind(DIALOG_FIND);
		}
	}


	/**
	 * Toggles between all and none by comparing counts: 5 selected with 5 rows clears the
	 * selection, while 3 of 5 adds every row's id.
	 */
	private void SelectAll(){
		// ho tutto selezionato perciò svuoto
		if(m_hashSelezionati.size() == m_arrDati.size()){
			m_hashSelezionati.clear();
			// The list is rebuilt so every visible row redraws its check mark.
			PopolaLista();
		}else{
			// seleziono tutto
			for(int u = 0; u < m_arrDati.size(); u++){
				String idComp = DBUtils.getValue(m_arrDati, u, "id_componente");
				m_hashSelezionati.put(idComp, idComp);
			}
			PopolaLista();
		}
		
	}
	
	
	/*****************************************/
	private void PopolaLista(){

		ListView lv = (ListView)fV(R.id.listView1);

		// Each call wraps the current m_arrDati in a new adapter, so changed rows or selection
		// show on screen.
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.tool_elencocomponenti_selezionare_riga, m_arrDati);
		lv.setAdapter(m_itemsAdapter);
	}

	/*****************************************/
	private void SpostaInRicambi(boolean bChiediConferma){


		// Parto dai componenti selezionati
		if(m_hashSelezionati.size() > 0){

			// With an empty selection nothing happens. With confirmation requested, only the
			// dialog is shown; OK on DIALOG_CONFERMI_AZIONE calls back here with false.
			if(bChiediConferma){
				// Confermo
				String testoDialogConfermi = getString(R.string.dialog_confermi_spostamento_componenti_selezionati);
				String ok = getString(R.string.buttons_conferma);
				String ko = getString(R.string.buttons_annulla);
				ShowTwoButtonsDialog(testoDialogConfermi, ok, ko , DIALOG_CONFERMI_AZIONE);
			}else{

				// The keys are joined into a comma list, for example ids 12 and 5 give "12,5";
				// Hashtable enumeration order is not defined.
				Enumeration<String> eComponenti = m_hashSelezionati.keys();
				
				// Any exception thrown by the database step is treated as a failed move.
				boolean bOperazioneRiuscita = false;
				
				try{
				// sposto i componenti selezionati nei ricambi
				DBRicambi dbRicambi = new DBRicambi(m_db);
					String strIdComp = "";
					while(eComponenti.hasMoreElements()){
						strIdComp += (eComponenti.nextElement()).toString() + ",";
					}

					// Removes the trailing comma left by the loop.
					if(strIdComp.endsWith(","))
						strIdComp = strIdComp.substring(0, (strIdComp.length()-1));

					//Sposto in ricambi
					bOperazioneRiuscita = dbRicambi.SpostaComponenteInRicambi(m_idBici, strIdComp);
					
				}catch(Exception eee){
					// i componenti non sono stati spostati nei ricambi
					bOperazioneRiuscita = false;
				}
			
				// The OK dialog's confirmation finishes the activity; the KO dialog leaves the
				// list as it is.
				if(bOperazioneRiuscita){
					ShowOneButtonDialog(getString(R.string.dialog_componenti_spostati_nei_ricambi), getString(R.string.buttons_ok), DIALOG_AZIONE_OK);
				}else{
					ShowOneButtonDialog(getString(R.string.dialog_componenti_non_spostati_nei_ricambi), getString(R.string.buttons_ok), DIALOG_AZIONE_KO);
				}
			}
		}
	}

	/**
	 * Draws one row per query result, reading the shared thumbnail map and selection.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>>{
		private ArrayList<Hashtable<String, String>> items;


		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items ) {
			super(context, textViewResourceId,items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycles convertView when possible and inflates a new row only when there is none.
			if (v == null) {
				//inflate our view
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.tool_elencocomponenti_selezionare_riga, null);
				System.gc();
			}
			
			// Ricavo un riferimento ad ogni elemento dell'elenco
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);

			// Descrizione componente
			TextView txtDescrizioneComponente = (TextView)v.findViewById(R.id.txtComponente);
			// The description is wrapped in bold markup before it is set on the view.
			String descrizioneComponente = "<B>" + MiscUtils.FirstUpperRestLower( DBUtils.getValue(items, position, "descrizione") ) + "</B>";
			m_lu.TextView_SetText(txtDescrizioneComponente, descrizioneComponente);

			// Marca modello componente
			TextView txtMarcaModello = (TextView)v.findViewById(R.id.txtMarcaModello);
			// Brand and model are joined with a space.
			String marcaModelloComponente = DBUtils.getValue(items, position, "marca", true) + " " + DBUtils.getValue(items, position, "modello", true);
			m_lu.TextView_SetText(txtMarcaModello, marcaModelloComponente);

			// Km componente
			TextView txtKmTotali = (TextView)v.findViewById(R.id.txtKmTotali);
			// The kilometre field is always set to a single space.
			m_lu.TextView_SetText(txtKmTotali, " ");

			// Immagine componente
			ImageView iwImg = (ImageView)v.findViewById(R.id.imgComponente);

			// Controllo se c'è l'immagine equivalente nella hash table
			String strIdComponente = DBUtils.getValue(items, position, "id_componente");
			// No map entry means the component has no photo, so the placeholder is shown.
			if(!m_map.containsKey(strIdComponente)){

				Integer idComponente = Integer.valueOf(strIdComponente);

				iwImg.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));

			}else{
				try {
					// controllo se la sua weak reference è ancora attiva
					WeakReference<Bitmap> wr = m_map.get(strIdComponente);
					Bitmap bitmap = null;
					// The reference is empty when it was never loaded or the bitmap has been
					// collected; the thumbnail is then read from the bike's thumbs folder and
					// stored under a new reference.
					if(wr.get() == null){
						ImageUtils ui = new ImageUtils(getApplicationContext());
						String strImgMini = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/" +
								".thumbs"  + "/" + m_idBici + "/" + "comp" + "/"  + strIdComponente + "_mini.jpg";
						bitmap = ui.FileToNonScaledRoundedBitmap(getApplicationContext(), strImgMini);
						m_map.remove(strIdComponente);
						LoadWeakReferenceMap(strIdComponente, bitmap);
					}else{
						bitmap = wr.get();
					}
					// Any other exception, such as a deleted file, falls back to the placeholder
					// below.
					iwImg.setImageBitmap(bitmap);
				}catch(OutOfMemoryError s){
					VediBici();
				}catch(Exception e){
					// l'immagine dovrebbe esistere perciò va in eccezione ma potrebbe essere stata cancellata
					iwImg.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
				}
			}

			// spunta di selezione
			ImageView prog = (ImageView)v.findViewById(R.id.imgCheckRimuovi);
			// The check mark is always set from the selection, so recycled rows never keep a stale
			// mark.
			prog.setImageDrawable(m_hashSelezionati.containsKey( DBUtils.getValue(items, position, "id_componente"))?getResources().getDrawable(R.drawable.btn_check_on):getResources().getDrawable(R.drawable.btn_check_off));

			// applico il font
			m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);

			return v;
		}
	}
	
	// Gestisco il pulsante indietro
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		// Closes the activity after the base handling of the back button.
		finish();
	}	

	/**************************************/
	@Override
	public void DialogPressedButtonOk(int dialogCode) {
		super.DialogPressedButtonOk(dialogCode);

		switch (dialogCode) {

		case DIALOG_FIND: {
			// Reloads with the filter just stored by the find dialog.
			CaricaDati();
			break;
		}
		case DIALOG_AZIONE_OK:{
			ToolSelezionaComponenti.this.finish();
			break;
		}
		case DIALOG_CONFERMI_AZIONE:{
			// The second call, with false, actually performs the move.
			if(m_curAction != AZIONE_CANCELLARE)
				SpostaInRicambi(false);
			break;
		}
		
		case DIALOG_AZIONE_KO:{
			break;
		}
		

		default: {
			break;
		}
		}
	}

	@Override
	public void DialogPressedButtonOk(int dialogCode, String a, String b, boolean dribble) {
		// Passes straight through to the base implementation.
		super.DialogPressedButtonOk(dialogCode, a, b, dribble);
	}
}
