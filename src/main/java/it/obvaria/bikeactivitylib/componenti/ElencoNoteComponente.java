/*
 * Shows the notes stored for one component of one bike, under a header with the bike, the
 * component name and, when known, its brand and model. onResume and onConfigurationChanged call
 * CaricaDati, which runs the header query and the notes query and binds the note rows to
 * ItemsAdapter. Tapping a row opens ToolNotaComponente with that note's id. The add button opens
 * it without an id. In the free version, adding is allowed only while the component has no notes;
 * otherwise a purchase dialog appears, and its OK answer opens the store page. An empty bike id on
 * resume closes the screen instead of loading.
 */
package it.obvaria.bikeactivitylib.componenti;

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
import it.obvaria.bikeactivitylib.tools.ToolNotaComponente;
import it.obvaria.bikeactivitylib.tools.ToolNotaComponentePortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ElencoNoteComponente extends CustomActivity {
	/**
	 * Request code of the purchase dialog; only this code makes DialogPressedButtonOk open the
	 * store page.
	 */
	private static final int DIALOG_ACQUISTA_VERSIONE_COMMERCIALE = 10;
	ItemsAdapter m_itemsAdapter;
	Dialog m_dial2;
	private String m_pathAndFile;
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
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
		// After the base handling, back leads to Indietro, the same exit onResume uses for a
		// missing bike id.
		Indietro();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(),
				"ElencoNoteComponente.onConfigurationChanged");
		// The layout is set again before the base call, so CaricaDati rebinds labels and list to
		// the new view tree.
		setContentView(R.layout.elenconotecomponente);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elenconotecomponente);
		// This replaces the default uncaught-exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				this.getApplicationContext()));
		String flurryCode = "ElencoNoteComponente";
		flurryCode += m_portrait;
		FlurryUtils.flurryInsertActivity(flurryCode);
	}
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		m_lu.SetLocalizedText(fV(R.id.labelElencoNoteComponente),
				getString(R.string.label_elenco_note_componente));
		m_lu.SetLocalizedText(fV(R.id.btnNuovaNota),
				getString(R.string.buttons_aggiungi));

		ListView listView = (ListView) findViewById(R.id.listView1);

		m_db.OpenDb();
		try {
			// translation is aliased as descrizione, so the component name is read back under that
			// column.
			String strQuery = "select translation descrizione, marca, modello from "
					+ "ElencoComponenti, LangComponenti where "
					+ "ElencoComponenti.id_componente =  LangComponenti.id_componente "
					+ " and id_lang = "
					+ ml.getCurLang()
					+ " and id_bici = "
					+ m_idBici
					+ " and ElencoComponenti.id_componente = "
					+ m_idComponente;

			m_arrDati = m_db.ExecuteQuery(strQuery);
			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici
					+ "</B>");
			m_lu.TextView_SetText(fV(R.id.txtComponente),
							MiscUtils.FirstUpperRestLower(getFirstValue("descrizione")));

			// The brand/model block is removed, GONE taking no space, when either value is blank
			// after trimming; both are shown only when both are present.
			if (getFirstValue("marca").trim().equals("") || getFirstValue("modello").trim().equals("")) {
				fV(R.id.linearLayoutMarcaModello).setVisibility(View.GONE);
			} else {
				m_lu.TextView_SetText(fV(R.id.txtMarca), getFirstValue("marca").trim());
				m_lu.TextView_SetText(fV(R.id.txtModello), getFirstValue("modello").trim());
			}
			
			
			// Unlike AnticipoLavori, rows here allow focus on their child views.
			listView.setItemsCanFocus(true);

			// The header row has been used, so the list is emptied before the notes query fills
			// m_arrDati again.
			m_arrDati.clear();

			// Notes are listed alphabetically by titolo; pdf_bici and pdf_officina drive the two
			// icons in each row.
			strQuery = "select id_nota,titolo,nota,pdf_bici,pdf_officina from NoteComponenti where id_bici = "
					+ m_idBici
					+ " and id_componente = "
					+ m_idComponente
					+ " order by titolo";

			m_arrDati = m_db.ExecuteQuery(strQuery);

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}
		// Binding happens after finally, so it also runs when a query threw, using m_arrDati as it
		// stands.
		listView.setAdapter(m_itemsAdapter = new ItemsAdapter(
				getApplicationContext(), R.layout.elenconotecomponente_riga,
				m_arrDati));
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View myView,
					int position, long id) {

				ToolNotaComponente(position);

			}
		});
		// Only the grey frame depends on the note count; the list itself stays visible when empty.
		fV(R.id.customGreyLayout).setVisibility(m_arrDati.size() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a bike id there is nothing to query, so the screen logs and exits instead of
		// calling CaricaDati.
		if(m_idBici.equals("")){
			WriteDebugLog(getApplicationContext(), "Lost bike id: closing!");
			Indietro();
		} else {
			CaricaDati();			
		}
	}
	
	private void ToolNotaComponente(int position) {
		Intent myintent = new Intent(getApplicationContext(),
				ToolNotaComponente.class);
		myintent.putExtra("LangCode", "" + ml.getCurLang());
		// IdNota identifies the tapped note; NuovaNota sends no IdNota.
		myintent.putExtra("IdNota", getValue(position, "id_nota"));
		StartActivity(ToolNotaComponente.class, ToolNotaComponentePortrait.class, myintent);

	}
	public void ButtonClickHandler(View v) {
		// Only btnNuovaNota is handled; clicks from any other view are ignored.
		if (v.getId() == R.id.btnNuovaNota) {
			NuovaNota();
		}
	}
	private void Indietro() {
		VediComponente(true);
	}
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapter(Context context, int textViewResourceId,
				ArrayList<Hashtable<String, String>> myObjects) {

			super(context, textViewResourceId, myObjects);
			this.items = myObjects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.elenconotecomponente_riga, null);
			}
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);
			View vItem = v.findViewById(R.id.txtTitolo);
			m_lu.TextView_SetText(vItem,
					"<B>" + DBUtils.getValue(items, position, "titolo")
							+ "</B>");

			vItem = v.findViewById(R.id.txtNota);
			m_lu.TextView_SetText(vItem,
					DBUtils.getValue(items, position, "nota"));
			
			String hasPdfBici = DBUtils.getValue(items, position, "pdf_bici");
			String hasPdfOfficina = DBUtils.getValue(items, position, "pdf_officina");
			
			// Each PDF icon is shown only when its flag is exactly "1"; otherwise it stays
			// INVISIBLE and keeps its space.
			v.findViewById(R.id.imgPdfDatiBici).setVisibility((hasPdfBici.equals("1") ? View.VISIBLE : View.INVISIBLE));
			v.findViewById(R.id.imgPdfOfficina).setVisibility((hasPdfOfficina.equals("1") ? View.VISIBLE : View.INVISIBLE));

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
			return v;
		}
	}
	
	@Override
	public void DialogPressedButtonOk(int dialogCode) {
		super.DialogPressedButtonOk(dialogCode);
		// Other dialog codes get only the base handling; this one also launches a VIEW intent for
		// the store listing.
		if (dialogCode == DIALOG_ACQUISTA_VERSIONE_COMMERCIALE) {
			Intent i = new Intent("android.intent.action.VIEW");
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivity"));
			startActivity(i);

		}
	}
	
	private void NuovaNota() {
		// In the free version, one existing note for this bike and component is enough to block a
		// new one. The user then gets the purchase dialog, and a BuyCommercialVersion Flurry event
		// tagged with this section is recorded. Without a note, or in the full version, the note
		// editor opens directly.
		if (LibProjectConstants.IS_FREE_VERSION){
			ArrayList<Hashtable<String, String>> arrQuery = m_db
					.FastExecuteQuery("select id_nota from notecomponenti where id_bici = "
							+ m_idBici + " and id_componente = " + m_idComponente);
			if (arrQuery.size() > 0) {
				ShowTwoButtonsDialog(
						getString(R.string.dialog_numero_limitato_note_componenti_acquista_versione_commerciale),
						getString(R.string.buttons_market),
						getString(R.string.buttons_chiudi),
						DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Sezione", "ElencoNotePerComponente");
				FlurryUtils.flurryOnEvent("BuyCommercialVersion", eventInfo);
			} else {
				Intent myintent = new Intent(getApplicationContext(),
						ToolNotaComponente.class);
				myintent.putExtra("LangCode", "" + ml.getCurLang());
				StartActivity(ToolNotaComponente.class, ToolNotaComponentePortrait.class, myintent);
			}
		} else {
			Intent myintent = new Intent(getApplicationContext(),
					ToolNotaComponente.class);
			myintent.putExtra("LangCode", "" + ml.getCurLang());
			StartActivity(ToolNotaComponente.class, ToolNotaComponentePortrait.class, myintent);
		}
		
	}
}
