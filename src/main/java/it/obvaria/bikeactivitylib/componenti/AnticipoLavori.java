/*
 * Lists the maintenance deadlines of one component of one bike that have no pending notice, and
 * records a chosen one as already done at a date the user picks. onResume and
 * onConfigurationChanged call CaricaDati, which fills the header, loads the deadline rows into
 * m_arrDati and reads the bike's degradation coefficient. ItemsAdapter draws each row from those
 * rows and m_coeffDegrado. A row click stores its index in m_PosizioneSelezionata and opens a
 * date/time dialog. Confirming that dialog calls LavoroAnticipatoSmarcamentoOK, which inserts a
 * seen notice into avvisi and, on success, triggers a reload.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AnticipoLavori extends CustomActivity {
	/**
	 * Request code for the date/time dialog; DialogPressedButtonOk acts only on answers carrying
	 * this code.
	 */
	protected static final int DIALOG_CODE_SMARCA_AVVISO = 30;

	private ItemsAdapter m_itemsAdapter;
	/**
	 * Stays -1 until a row is clicked; LavoroAnticipatoSmarcamentoOK uses it as a row index into
	 * m_arrDati as loaded when the click happened.
	 */
	private int m_PosizioneSelezionata = -1;
	/**
	 * Set per bike in CaricaDati and passed to getIncrementedInterval for rows without a custom
	 * interval.
	 */
	private BigDecimal m_coeffDegrado;

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The Flurry session pairs with onEndSession in onStop; a failure here is only logged,
			// so the activity still starts.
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
		VediComponente(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(),
				"AnticipoLavori.onConfigurationChanged");
		// The layout is set again before the base call and CaricaDati, so the list, listener and
		// labels are rebuilt on the new view tree.
		setContentView(R.layout.anticipolavori);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.anticipolavori);
            // This replaces the default uncaught-exception handler for every thread in the
            // process, not only for this activity.
            Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
                            this.getApplicationContext()));
            String flurryCode = "AnticipoLavori";
            // Appending m_portrait makes the recorded Flurry activity name depend on that value.
            flurryCode += m_portrait;

            FlurryUtils.flurryInsertActivity(flurryCode);
            // getView needs m_decodifiche to turn month counts into text, so it is built once the
            // resources are available.
            m_decodifiche = new Decodifiche(getResources());
    }

	private void MostraDialogSmarcare() {
		ShowDialogAskForDateTime(
				getString(R.string.dialog_mese_anno_controllo_effettuato), "",
				DIALOG_CODE_SMARCA_AVVISO);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from another screen.
		CaricaDati();
	}

	@Override
	public void CaricaDati() {
		super.CaricaDati();
		
			
		ListView listView = (ListView) findViewById(R.id.listView1);
		// With item focus off, the row itself takes focus and clicks, which the listener below
		// needs.
		listView.setItemsCanFocus(false);

		// Registered on every CaricaDati call; each call replaces the previous listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View myView,
					int itemPos, long id) {
				m_PosizioneSelezionata = itemPos;
				MostraDialogSmarcare();
			}
		});

		// The database stays open for all three queries and is closed in finally, even when one of
		// them throws.
		m_db.OpenDb();
		try {

			String strQuery = "select descrizione, marca, modello, translation from ElencoComponenti, LangComponenti where ElencoComponenti.id_componente = LangComponenti.id_componente and id_bici = "
					+ m_idBici
					+ "  and id_lang = "
					+ ml.getCurLang()
					+ " and ElencoComponenti.id_componente = "
					+ m_idComponente;
			m_arrDati = m_db.ExecuteQuery(strQuery);

			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"
					+ m_descBici + "</B>");
			m_lu.TextView_SetText(
					fV(R.id.txtComponente),
					MiscUtils.FirstUpperRestLower(getFirstValue("translation")));
			m_lu.SetLocalizedText(fV(R.id.labelInterventiPossibili),
					getString(R.string.label_interventi_possibili));
			// The header row has been used by this point, so the list is emptied before the
			// deadline query refills it.
			m_arrDati.clear();
			// scadenze da proporre: quelle già passate (quindi vita in km
			// superiore all'impostazione)
			// ma anche le future...
			// che non siano ancora state smarcate!

			strQuery = "select scadenzacomponenti.*, translation notice, "
					+ "ifnull((select valore from ScadenzeCustom where id_scadenza = scadenzacomponenti.id_scadenza and "
					+ "id_componente = scadenzacomponenti.id_componente and id_bici = "
					+ m_idBici + " ),0) intervallo_custom "
					+ " from scadenzacomponenti, langscadenzacomponenti where "
					+ "langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza and "
					+ "scadenzacomponenti.id_scadenza not in (select avvisi.id_scadenza from avvisi where avvisi.visto=0 and avvisi.id_bici = "
					// escluso lavori da fare
					+ m_idBici
					+ " and avvisi.id_componente = scadenzacomponenti.id_componente) "
					+ "and id_componente = "
					+ m_idComponente
					+ " and id_lang = "
					+ ml.getCurLang()
					+ " and sostituzione_completa = 0 order by tipo_scadenza desc";

			// Rows with a visto=0 notice for this bike and component, and full replacements, are
			// excluded. intervallo_custom is 0 when ScadenzeCustom has no row. Ordering by
			// tipo_scadenza descending puts type 2 rows first.
			m_arrDati = m_db.ExecuteQuery(strQuery);

			// get(0) needs the bike to have an utilizzo row; with none the exception is caught
			// below and the list gets no new adapter.
			m_coeffDegrado = new BigDecimal(m_db.ExecuteQuery(
					"select coeff_incremento_degrado from utilizzo, parcobici where utilizzo.id_utilizzo = parcobici.id_utilizzo and id_bici = "
							+ m_idBici).get(0).get("coeff_incremento_degrado"));
			
			// The adapter wraps m_arrDati itself, so click positions index the same list that
			// LavoroAnticipatoSmarcamentoOK reads.
			listView.setAdapter(m_itemsAdapter = new ItemsAdapter(
					getApplicationContext(), R.layout.anticipolavori_riga,
					m_arrDati));

			listView.setTextFilterEnabled(true);

			// With no deadlines, the grey frame and the list are both hidden; INVISIBLE keeps
			// their space in the layout.
			if (m_arrDati.size() == 0) {
				fV(R.id.customGreyLayout).setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);

			} else {
				fV(R.id.customGreyLayout).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}

	}

	/**
	 * Renders one deadline row: its notice text, the interval in months or distance, and a
	 * coloured dot chosen by tipo_scadenza.
	 */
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

			// Recycled rows arrive as convertView and are reused; a new row is inflated only when
			// it is null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.anticipolavori_riga, null);
			}
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);

			// Applico un incremento all'intervallo con i rispettivi
			// moltiplicatori
			// degrado.

			BigDecimal intervallo = new BigDecimal(items.get(position).get(
					"intervallo"));
			String tipoIntervallo = items.get(position).get("tipo_intervallo");
			// intervallo_custom is "0" when no custom value exists, because of the ifnull in the
			// query, so any other value marks a custom alert.
			boolean customAlert = !(items.get(position).get("intervallo_custom")
					.equals("0"));
			BigDecimal progressiveValue;
			// A custom value is shown as stored; otherwise the base interval is adjusted through
			// getIncrementedInterval using the bike's coefficient.
			if (customAlert) {
				progressiveValue = new BigDecimal(items.get(position).get("intervallo_custom"));
			} else {
				progressiveValue = m_bikeSituation.getIncrementedInterval(intervallo, tipoIntervallo, m_coeffDegrado);
			}

			String strIntervallo = getString(R.string.label_ogni) + " ";
			// For "M" rows the value is read as a month count, and intValue drops any fraction, so
			// 12.7 becomes 12. Other rows show a converted distance, labelled km or miles
			// according to the unit system.
			if (items.get(position).get("tipo_intervallo").equals("M")) {
				String strUtilizzo = m_decodifiche
						.getAnniMesiUtilizzo(progressiveValue.intValue());
				strIntervallo += strUtilizzo;

			} else {

				strIntervallo += m_bikeSituation
						.GetConvertedDistanceOnString(progressiveValue) + " "
						+ ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km)
								: getString(R.string.label_miglia));
			}

			View vItem = v.findViewById(R.id.txtAvviso);
			m_lu.TextView_SetText(
					vItem,
					"<B>"
							+ DBUtils.getValue(items, position,
									"notice") + "</B>");
			vItem = v.findViewById(R.id.txtIntervallo);
			m_lu.TextView_SetText(vItem, strIntervallo);

			ImageView img = (ImageView) v.findViewById(R.id.imgAvviso);
			Drawable pallino = null;

			// Types 0, 1 and 2 choose the info, orange or red dot, with the custom variant when
			// customAlert is set. Any other value leaves pallino null, which clears the image. A
			// non-numeric value makes parseInt throw.
			switch (Integer.parseInt(DBUtils.getValue(
					items, position, "tipo_scadenza"))) {
			case 0:
				pallino = getResources().getDrawable(
						customAlert ? R.drawable.pallino_info_custom
								: R.drawable.pallino_info);
				break;
			case 1:
				pallino = getResources().getDrawable(
						customAlert ? R.drawable.pallino_arancione_custom
								: R.drawable.pallino_arancione);
				break;
			case 2:
				pallino = getResources().getDrawable(
						customAlert ? R.drawable.pallino_rosso_custom
								: R.drawable.pallino_rosso);
				break;
			}

			img.setImageDrawable(pallino);

			// The font is applied on every call because a recycled row may come from another
			// position.
			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

			return v;
		}
	}

	@Override
	public void DialogPressedButtonOk(int dialogCode) {
		super.DialogPressedButtonOk(dialogCode);
	}

	@Override
	public void DialogPressedButtonOk(int dialogCode, String selectedDate,
			String selectedTime, boolean smart) {
		// An empty date ends the handling, without even calling the base method. The list is
		// reloaded only when the insert succeeded, but the base method gets smart=true in either
		// case.
		if (dialogCode == DIALOG_CODE_SMARCA_AVVISO) {
			if (!selectedDate.equals("")) {
				if (LavoroAnticipatoSmarcamentoOK(selectedDate)) {
					CaricaDati();
				}

				super.DialogPressedButtonOk(dialogCode, selectedDate,
						selectedTime, true);
			}
		}
	}

	/**
	 * Records the job at the chosen row as done ahead of time by inserting an already-seen notice.
	 * Returns true when the notice was stored, so the caller reloads the list.
	 */
	private boolean LavoroAnticipatoSmarcamentoOK(String strDateTimeAvviso) {

		// Written as avviso_custom when the deadline has no custom value; a custom deadline writes
		// 1 instead.
		String VitaTotale = "0";

		m_db.OpenDb();
		try {

			// registro il lavoro anticipato nella tabella avvisi.
			ArrayList<Hashtable<String, String>> arrAvviso = m_db
					.ExecuteQuery("select 1 from avvisi where id_bici = "
							+ m_idBici + " and " + "id_scadenza = "
							+ getValue(m_PosizioneSelezionata, "id_scadenza")
							+ " and visto=0");

			// The duplicate check matches only bike, id_scadenza and visto=0. A hit shows a
			// message, inserts nothing and returns false.
			if (arrAvviso.size() > 0) {
				ShowOneButtonDialog(
						getString(R.string.dialog_lavoro_gia_presente_nei_lavori_da_fare),
						getString(R.string.buttons_ok));
			} else {

				int currentYear = MiscUtils.getCalendar().get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12 for mese_avviso.
				int currentMonth = MiscUtils.getCalendar().get(Calendar.MONTH) + 1;
				// isCustom is true when ScadenzeCustom has a row for this bike, component and
				// deadline.
				boolean isCustom = (m_db.ExecuteQuery(
						"select valore from ScadenzeCustom where "
								+ "id_bici=" + m_idBici + " and id_componente="
								+ m_idComponente + " and id_scadenza="
								+ getValue(m_PosizioneSelezionata,
										"id_scadenza")).size() > 0);
				
				// INSERT … SELECT over the aggregate max(id_avviso) yields exactly one row, so
				// exactly one notice is added. On an empty table max is null, and ifnull makes the
				// new id 1.
				String strQuery = "insert into avvisi (id_avviso, id_bici,id_scadenza,id_componente,tipoavviso,"
						+ "anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto,anno_visto,mese_visto,giorno_visto,ora_visto,minuto_visto,avviso_custom) "
						+ "select distinct ifnull(max(id_avviso),0)+1, "
						+ m_idBici
						+ ","
						+ getValue(m_PosizioneSelezionata, "id_scadenza")
						+ ","
						+ m_idComponente + ",";
				// The row's tipo_scadenza is stored as the notice's tipoavviso.
				strQuery += getValue(m_PosizioneSelezionata, "tipo_scadenza")
						+ ",";
				// anno_avviso and mese_avviso hold the current year and month, not the date the
				// user chose.
				strQuery += currentYear + ",";
				strQuery += currentMonth + ",";

				// data dell'ultimo lavoro già smarcato per questa scadenza
				String dataEsecuzione = DBUtils.getFirstValue(
						m_db.ExecuteQuery("select "
								+ "ifnull(max((anno_visto*100000000)+(mese_visto*1000000)+(giorno_visto*10000)+(ora_visto*100)+minuto_visto) ,0) "
								+ " datetime_visto from avvisi where "
								+ " avvisi.id_bici = "
								+ m_idBici
								+ " and avvisi.id_componente = "
								+ m_idComponente
								+ " and "
								+ "id_scadenza = "
								+ getValue(m_PosizioneSelezionata,
										"id_scadenza") + " and visto = 1"),
						"datetime_visto");

				// The previous query packs the last seen notice as year×100000000 + month×1000000
				// + day×10000 + hour×100 + minute. Month 3, day 5 at 14:07 adds 3051407 to the
				// year term. With no seen notice it returns 0. The mount query runs in every case.
				ArrayList<Hashtable<String, String>> arrDatetimeMontaggio = m_db.ExecuteQuery(m_bikeSituation.getMainQuery(m_idBici, m_idComponente));
				
				// nessun lavoro precedente: si parte dal montaggio
				if (dataEsecuzione.equals("0")) {
					// The mount time stands in as the starting point and feeds the same packed
					// comparison against mileage below.
					dataEsecuzione = DBUtils.getFirstValue(arrDatetimeMontaggio, "datetimemontaggio");
				}
				// Sums km and counts distinct anno*100+mese keys from dataEsecuzione onward, using
				// only rows with km>0. Two rows in the same month therefore count as one month.
				Hashtable<String, String> record = m_db
						.ExecuteQuery(
								"select ifnull(sum(km),0) as vitakm, ifnull(count(distinct(anno*100+mese)),0) as vitamesi  "
										+ "from mileage where mileage.id_bici = "
										+ m_idBici
										+ " and km>0  "
										+ "and (anno*100000000)+(mese*1000000)+(giorno*10000)+(ora*100)+minuto >= "
										+ dataEsecuzione).get(0);
				BigDecimal vitakm = new BigDecimal(record.get("vitakm"));
				BigDecimal vitamesi = new BigDecimal(record.get("vitamesi"));
				String sep;
				// Month-based deadlines store the month count and -1 for km; distance-based ones
				// store -1 for months and the km total.
				if (getValue(m_PosizioneSelezionata, "tipo_intervallo")
						.equals("M")) {
					sep = strQuery + vitamesi.toString()
							+ ",-1,";
				} else {
					sep = strQuery + "-1,"
							+ vitakm.toString() + ",";
				}
				StringTokenizer token;
				// atteso: giorno/mese/anno ora:minuto
				token = new StringTokenizer(strDateTimeAvviso.split(" ")[0],
						"/");
				// A missing date or time part throws. The exception is caught below, so nothing is
				// inserted and the method returns false.
				String strValue = token.nextToken();
				String strGiorno = strValue;
				strValue = token.nextToken();
				String strMese = strValue;
				strValue = token.nextToken();
				String strAnno = strValue;

				token = new StringTokenizer(strDateTimeAvviso.split(" ")[1],
						":");
				strValue = token.nextToken();
				String strOra = strValue;
				strValue = token.nextToken();
				String strMinuto = strValue;

				// msg goes through MiscUtils.cambiaApici before being wrapped in quotes. visto is
				// 1, and the user's date and time fill the *_visto columns.
				String strQueryLavoriAnticipati = sep + "'"
						+ MiscUtils.cambiaApici(getValue(
								m_PosizioneSelezionata, "msg"))
						+ "',1,"
						+ strAnno
						+ ","
						+ strMese
						+ ","
						+ strGiorno
						+ ","
						+ strOra
						+ ","
						+ strMinuto
						+ ","
						+ (isCustom ? "1" : VitaTotale)
						+ " from avvisi ";

				// The result of ExecuteUpdate alone decides the toast and the return value that
				// tells the caller to reload.
				boolean querySmarcamento = m_db
						.ExecuteUpdate(strQueryLavoriAnticipati);
				if (querySmarcamento) {
					MessageToast(getString(R.string.message_toast_lavoro_registrato));
					return true;
				} else
					MessageToast(getString(R.string.message_toast_lavoro_non_registrato));

			}
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}
		// Reached after a duplicate notice, a failed insert or any caught exception.
		return false;
	}

}
