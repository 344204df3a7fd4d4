/*
 * Shows the notes stored for one spare part: a header gives the part's translated component
 * description, brand and model, and a list gives each note's title, text and two PDF flags.
 * onCreate reads the spare part and component ids from the passed parameters, and onResume then
 * calls CaricaDati. CaricaDati opens the database, runs two queries into m_arrDati and binds the
 * second result to ItemsAdapter. Tapping a row opens ToolNotaRicambio on that note, while the add
 * button opens it for a new note; in the free version a second note is refused with a dialog whose
 * confirm button opens the store page.
 */
package it.obvaria.bikeactivitylib.ricambi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.tools.ToolNotaRicambio;
import it.obvaria.bikeactivitylib.tools.ToolNotaRicambioPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ElencoNoteRicambio extends CustomActivity
{

	Dialog m_dial2;
	

	ItemsAdapter m_itemsAdapter;

	private String m_pathAndFile;
	
	/**
	 * Spare part id, kept as a string because it is concatenated straight into the SQL text;
	 * onCreate replaces it with the IdRicambio parameter.
	 */
	private String m_idRicambio = "-1";
	
	
	
	@Override
	public void onStart() {
		super.onStart();   	
   	
		try
		{
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}

	} 
	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}	
	
	
	

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		
		Indietro();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		MyLog.d(getApplicationContext(), "ElencoNoteComponente.onConfigurationChanged");
		// The layout is set again before reloading because the new content view starts empty, and
		// CaricaDati then refills every field and the list.
		setContentView(R.layout.elenconotericambio);

        super.onConfigurationChanged(newConfig);

		CaricaDati();
	}	 

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.elenconotericambio);
		
		Thread.setDefaultUncaughtExceptionHandler(
                new SuperExceptionHandler(getApplicationContext()));  
		
		FlurryUtils.flurryInsertActivity("ElencoNoteRicambio"+m_portrait);
		
		m_idRicambio = m_parametriPassati.getString("IdRicambio");
		m_idComponente = m_parametriPassati.getString("IdComponente");
		
	}


	
	
	@Override
	public void CaricaDati() 
	{


		super.CaricaDati();
		
		m_lu.SetLocalizedText(fV(R.id.labelElencoNoteComponente), getString(R.string.label_elenco_note_componente));
		m_lu.SetLocalizedText(fV(R.id.btnNuovaNota), getString(R.string.buttons_aggiungi));

		ListView listView = (ListView) findViewById(R.id.listView1);

		// The connection is closed in the finally block, so it is released even when a query
		// throws; the adapter below is built after closing, from rows already loaded.
		m_db.OpenDb();
		try 
		{
			
			// Header query: joins the spare part to its component's translation in the current
			// language, and the first row's values fill the header.
			String sSql = "select translation descrizione, marca, modello from ElencoRicambi, LangComponenti where ElencoRicambi.id_componente =  LangComponenti.id_componente "+
					" and id_lang = "+ml.getCurLang()+" and ElencoRicambi.id_ricambio = " + m_idRicambio;
			m_arrDati = m_db.ExecuteQuery(sSql);
			
			m_lu.TextView_SetText(fV(R.id.labelSparePart), getString(R.string.label_ricambi));

			m_lu.TextView_SetText(fV(R.id.txtComponente), MiscUtils.FirstUpperRestLower(getFirstValue("descrizione")));
			
			// Brand and model are shown only when both are non-blank; for example, brand "X" with
			// an empty model hides the whole brand and model row.
			if (getFirstValue("marca").trim().equals("") || getFirstValue("modello").trim().equals(""))
				fV(R.id.linearLayoutMarcaModello).setVisibility(View.GONE);
			else
			{
				m_lu.TextView_SetText(fV(R.id.txtMarca), getFirstValue("marca").trim());
				m_lu.TextView_SetText(fV(R.id.txtModello), getFirstValue("modello").trim());
			}

			listView.setItemsCanFocus(true);

			// The header rows are no longer needed; m_arrDati is then replaced by the note rows,
			// ordered by id_nota, which fixes both the list order and the position used on tap.
			m_arrDati.clear();

			String sSQL = "select id_nota,titolo,nota,pdf_bici,pdf_officina from RicambiNoteComponenti where "+
					" id_ricambio = " + m_idRicambio +
					" order by id_nota";

			m_arrDati = m_db.ExecuteQuery(sSQL);

		} 
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		finally
		{
			m_db.CloseDb();
		}

		
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elenconotecomponente_riga, m_arrDati);
		listView.setAdapter(m_itemsAdapter);

		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes m_arrDati, which holds the notes in the same order the adapter
				// shows them.
				ToolNotaRicambio(position);
			}

			

		});


		// When the part has no notes, the grey frame is hidden but keeps its space.
		fV(R.id.customGreyLayout).setVisibility((m_arrDati.size()>0?View.VISIBLE:View.INVISIBLE));
		
	}


	@Override
	public void onResume() {

		super.onResume();
     	
		// Without a bike id the screen closes instead of loading; otherwise data is reloaded on
		// every resume, so changes made in the note editor show on return.
		if (m_idBici.equals(""))
		{		
			WriteDebugLog(getApplicationContext(), "Lost bike id: closing!");
			Indietro();
			
		}
		else
		{
			
			CaricaDati();
			
		}
	}




	/**
	 * Opens the editor on an existing note: unlike NuovaNota it passes IdNota, taken from the
	 * tapped row, and no IdComponente.
	 */
	private void ToolNotaRicambio(int position) {
		
		Intent i = new Intent(getApplicationContext(), ToolNotaRicambio.class);
		i.putExtra("LangCode", ""+ml.getCurLang());
		i.putExtra("IdRicambio", m_idRicambio);
		i.putExtra("IdNota", getValue(position, "id_nota") );
		
		StartActivity(ToolNotaRicambio.class, ToolNotaRicambioPortrait.class, i);
	}
	
	public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnNuovaNota)
			NuovaNota();

	}



	
	private void Indietro()
	{
		finish();
	}






	
	

	private void NuovaNota() {
		
		// the free version allows only one note per spare part
		if (LibProjectConstants.IS_FREE_VERSION && 
				m_db.FastExecuteQuery("select id_nota from RicambiNoteComponenti where " +
  					  " id_ricambio = " + m_idRicambio + " and id_componente = " + m_idComponente).size()>0 )
		{
			// The dialog id is what lets DialogPressedButtonOk recognise this dialog's confirm
			// button.
			ShowTwoButtonsDialog(
					getString(R.string.dialog_numero_limitato_note_componenti_acquista_versione_commerciale),
					getString(R.string.buttons_market),
					getString(R.string.buttons_chiudi),
					DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("Sezione", "ElencoNotePerRicambio");
			FlurryUtils.flurryOnEvent("BuyCommercialVersion", params);			
			
		}
		else
		{
		
			Intent i = new Intent(getApplicationContext(), ToolNotaRicambio.class);
			i.putExtra("IdRicambio", m_idRicambio);
			i.putExtra("IdComponente", m_idComponente);
			i.putExtra("LangCode", ""+ml.getCurLang());			
			
			StartActivity(ToolNotaRicambio.class, ToolNotaRicambioPortrait.class, i);
			

		}
	}


	private final static int DIALOG_ACQUISTA_VERSIONE_COMMERCIALE = 10;
	
	
	@Override
	public void DialogPressedButtonOk(int button) {

		super.DialogPressedButtonOk(button);
		
		// Only the purchase dialog opened by NuovaNota leads to the store page; other ids get just
		// the base handling.
		if (button == DIALOG_ACQUISTA_VERSIONE_COMMERCIALE)
		{
			final String appPackageName = "com.example.bikeapp";
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            intentMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intentMarket);
		}
		

	}
	
	
	/**
	 * Binds each note to the row layout, reusing convertView when given, so rows are inflated once
	 * and recycled while scrolling.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapter(Context context, int textViewResourceId,
				ArrayList<Hashtable<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;


			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elenconotecomponente_riga, null);
			}

			// Every property is set on each call, since a recycled row still shows the previous
			// note's values.
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);
			
			View nota = v.findViewById(R.id.txtTitolo);
			m_lu.TextView_SetText(nota, "<B>"+DBUtils.getValue(items, position, "titolo")+ "</B>");
			
			nota = v.findViewById(R.id.txtNota);
			m_lu.TextView_SetText(nota, DBUtils.getValue(items, position, "nota"));

			String sPdfDatiBici = DBUtils.getValue(items, position, "pdf_bici");
			String sPdfOfficina = DBUtils.getValue(items, position, "pdf_officina");			

			// A flag of "1" shows its PDF icon; any other value makes it INVISIBLE, so the row
			// keeps its layout.
			v.findViewById(R.id.imgPdfDatiBici).setVisibility( (sPdfDatiBici.equals("1")?View.VISIBLE:View.INVISIBLE) );
			v.findViewById(R.id.imgPdfOfficina).setVisibility( (sPdfOfficina.equals("1")?View.VISIBLE:View.INVISIBLE) );

			

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
			
			return v;
		}		


	}	
	
	
}
