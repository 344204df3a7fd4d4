/*
 * Lists the maintenance intervals of one spare part that can still be done in advance, and records
 * one as done when the user taps it and enters a date and time. CaricaDati runs on each resume and
 * configuration change. It reads IdRicambio and IdComponente from the passed parameters, queries
 * the intervals and hands the rows to ItemsAdapter, which renders the period and a coloured marker
 * for each row. A tap stores the row position and opens a date/time dialog. The dialog callback
 * calls LavoroAnticipatoSmarcamentoOK, which inserts a ricambiavvisi row already marked as seen
 * and then reloads the list.
 */
package it.obvaria.bikeactivitylib.ricambi;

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
import it.obvaria.bikeactivitylib.db.SparePartSituation;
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

public class AnticipoLavoriRicambio extends CustomActivity 
{
	/**
	 * Request code that ties the date/time dialog to the callback, which handles only this code.
	 */
	protected final static int DIALOG_CODE_SMARCA_AVVISO = 30;
	/**
	 * Multiplier passed to getIncrementedInterval for rows without a custom interval; CaricaDati
	 * always sets it to 1.
	 */
	private BigDecimal m_coeffDegrado;
	private ItemsAdapter m_itemsAdapter;
	private String m_idRicambio = "";
	/**
	 * Stays -1 until a list row is tapped, and LavoroAnticipatoSmarcamentoOK reads the tapped
	 * row's fields through it, so that method relies on a tap having come first.
	 */
	private int m_PosizioneSelezionata = -1;
	/**
	 * Rebuilt on every CaricaDati call and used later to build the query that reads the spare's
	 * used kilometres and months.
	 */
	SparePartSituation m_spareSituation;
	
	@Override
    public void onStart()
	{
		super.onStart();
		try
		{
			// Analytics failures are logged and swallowed, so they never stop the activity from
			// starting.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
 	}
	
	@Override
    public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void BackButtonPressed() 
	{
		super.BackButtonPressed();
		Indietro();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		MyLog.d(getApplicationContext(), "AnticipoLavoriRicambi.onConfigurationChanged");
		setContentView(R.layout.anticipolavori);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anticipolavori);
		// Installs a process-wide default handler, so it also applies to threads outside this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		// The event name gets m_portrait appended, which keeps the portrait and landscape variants
		// apart in the analytics.
		FlurryUtils.flurryInsertActivity("AnticipoLavoriRicambi"+m_portrait);
		// getView needs this to turn a month count into the year/month text, so it must exist
		// before the list is built.
		m_decodifiche = new Decodifiche(getResources());
	}	
	
	private void MostraDialogSmarcare()
	{
		ShowDialogAskForDateTime(getString(R.string.dialog_mese_anno_controllo_effettuato), "", DIALOG_CODE_SMARCA_AVVISO);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The list is loaded here rather than in onCreate, so it is refreshed every time the
		// activity comes back to the front.
		CaricaDati();
	}

	private void Indietro()
	{
		Bundle myBundle = new Bundle();
		myBundle.putString("IdRicambio", m_idRicambio);
		myBundle.putString("IdComponente", m_idComponente);
		// Going back passes the current spare and component ids, so the spare screen reopens on
		// the same part.
		VediRicambio(true, myBundle);
	}

	@Override
	public void CaricaDati() 
	{
		super.CaricaDati();
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	        {
	        	m_PosizioneSelezionata = position;
	        	MostraDialogSmarcare();
	        }
		});

		// The database stays open for the whole load and is closed in finally, even when a query
		// or view update throws.
		m_db.OpenDb();
		
		try
		{
			m_spareSituation = new SparePartSituation(this, ml, m_globals.getUnitSystem());
			m_idRicambio = m_parametriPassati.getString("IdRicambio");
			m_idComponente = m_parametriPassati.getString("IdComponente");
	
	    	// The first query gives only the translated component name shown in the header, and
	    	// its rows are cleared right after use.
	    	m_arrDati = m_db.ExecuteQuery("select descrizione, marca, modello, translation from ElencoRicambi, LangComponenti where " +
	    			"ElencoRicambi.id_componente = LangComponenti.id_componente and id_ricambio = " + m_idRicambio + " " + 
	    			" and id_lang = "+ml.getCurLang());
			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"+getString(R.string.label_ricambi)+"</B>");			
			m_lu.TextView_SetText(fV(R.id.txtComponente), MiscUtils.FirstUpperRestLower(getFirstValue("translation")));
			m_lu.SetLocalizedText(fV(R.id.labelInterventiPossibili), getString(R.string.label_interventi_possibili));
	    	m_arrDati.clear();
	    	// The list covers the intervals of this spare's component in the current language,
	    	// each with its custom interval or 0. It leaves out intervals that already have an
	    	// unseen (visto=0) reminder for this spare, intervals with sostituzione_completa set,
	    	// and two fixed sets of interval ids. It sorts tipo_scadenza descending, so type 2
	    	// rows come first, then 1, then 0.
	    	String query = "select scadenzacomponenti.*, " +
					"translation notice, " +
		    				"ifnull((select valore from RicambiScadenzeCustom where id_scadenza = scadenzacomponenti.id_scadenza and id_componente = scadenzacomponenti.id_componente and " +
		    					"id_ricambio = " + m_idRicambio + " ),0) intervallo_custom " +
	    					" from scadenzacomponenti, langscadenzacomponenti, elencoricambi where elencoricambi.id_componente = scadenzacomponenti.id_componente and " +
	    					"langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza and " +
	    					"scadenzacomponenti.id_scadenza not in (select ricambiavvisi.id_scadenza from ricambiavvisi where ricambiavvisi.visto=0 and ricambiavvisi.id_ricambio = " + m_idRicambio + " and ricambiavvisi.id_componente = scadenzacomponenti.id_componente) and " +
	    					" id_lang = " + ml.getCurLang() + " and sostituzione_completa = 0 and id_ricambio = "+m_idRicambio+" and "+
	    					"scadenzacomponenti.id_scadenza not in (202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100) and "+
	    					"scadenzacomponenti.id_scadenza not in (104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163,218,220,222) order by tipo_scadenza desc"; // desc perche' ROSSI, ARANCIONI, INFO
	    	MyLog.d(getApplicationContext(), query);
			m_arrDati = m_db.ExecuteQuery(query);
	
			// coefficiente degrado fisso
			
			m_coeffDegrado = new BigDecimal(1);
			
	        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.anticipolavori_riga, m_arrDati);
	        listView.setAdapter(m_itemsAdapter);
	        listView.setTextFilterEnabled(true);
	        
	        // With no rows, both the grey frame and the list are hidden rather than left showing
	        // an empty box.
	        if (m_arrDati.size()==0)
	        {
				fV(R.id.customGreyLayout).setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);	        	
	        }
	        else
	        {
				fV(R.id.customGreyLayout).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);	        	
	        }
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ee);
		}
		finally { m_db.CloseDb(); }
	}

	/* subclass of adapter for data */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> 
    {
        /**
         * Holds the same list that is given to the ArrayAdapter, so positions index the query rows
         * directly.
         */
        private ArrayList<Hashtable<String, String>> items;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View v = convertView;
        	// Row views are reused, so every field below is set again on each call and no stale
        	// value from an earlier row is left.
        	if (v == null) 
        	{
	            	LayoutInflater vi = (LayoutInflater)	getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	v = vi.inflate(R.layout.anticipolavori_riga, null);
        	}

        	v.setVerticalFadingEdgeEnabled(true);
        	v.setHorizontalFadingEdgeEnabled(true);
        	v.setBackgroundResource(R.color.transparent);
        	
			BigDecimal curs = new BigDecimal(items.get(position).get("intervallo"));
			String tipoIntervallo = items.get(position).get("tipo_intervallo");
			// Any custom value other than "0" counts as customised, and the query fills 0 when no
			// custom row exists.
			boolean isCustomizzato = !items.get(position).get("intervallo_custom").equals("0");
			BigDecimal inc = null;
			if (isCustomizzato)
				inc = new BigDecimal(items.get(position).get("intervallo_custom"));
			else
				inc = m_bikeSituation.getIncrementedInterval(curs, tipoIntervallo, m_coeffDegrado);
			String s = getString(R.string.label_ogni)+" ";
			// With tipo_intervallo "M", the value counts months and is shown as years and months.
			// Any other type is a distance, converted and labelled km under the metric system and
			// miles otherwise.
			s += (items.get(position).get("tipo_intervallo").equals("M")) ? m_decodifiche.getAnniMesiUtilizzo(inc.intValue()) : m_bikeSituation.GetConvertedDistanceOnString(inc) + " " + ((m_globals.getUnitSystem()== LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia));
			
        	View v1 = v.findViewById(R.id.txtAvviso);
        	m_lu.TextView_SetText(v1, "<B>" + DBUtils.getValue(items, position, "notice") + "</B>");        	
        	
        	View v2 = v.findViewById(R.id.txtIntervallo);
        	m_lu.TextView_SetText(v2, s);
        	
        	ImageView iv = (ImageView) v.findViewById(R.id.imgAvviso);
        	
			Drawable d = null;

			// Types 0, 1 and 2 pick the info, orange and red marker, each with a separate "custom"
			// image when the interval is customised. Any other value leaves d null, so the row
			// shows no image.
			switch (Integer.parseInt(DBUtils.getValue(items, position, "tipo_scadenza")))
			{
				case 0:
					d = getResources().getDrawable(isCustomizzato ? R.drawable.pallino_info_custom : R.drawable.pallino_info);
					break;
				case 1:
					d = getResources().getDrawable(isCustomizzato ? R.drawable.pallino_arancione_custom : R.drawable.pallino_arancione);
					break;
				case 2:
					d = getResources().getDrawable(isCustomizzato ? R.drawable.pallino_rosso_custom : R.drawable.pallino_rosso);
					break;
			}

			iv.setImageDrawable(d);

        	m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
        	
        	return v;
        }
    }

	@Override
	public void DialogPressedButtonOk(int requestCode)
	{
		// Delegates unchanged; only the four-argument variant below handles the date/time dialog.
		super.DialogPressedButtonOk(requestCode);
	}

	@Override
	public void DialogPressedButtonOk(int requestCode, String data, String ora, boolean operazioneAvvenuta) 
	{
		if (requestCode == DIALOG_CODE_SMARCA_AVVISO)
		{
			// An empty date means nothing was entered, so nothing is recorded and the parent is
			// not notified.
			if (!data.equals("")) // se l'utente ha inserito data
			{
				if (LavoroAnticipatoSmarcamentoOK(data))
					CaricaDati();
			
				// The parent is called with operazioneAvvenuta true whether or not the insert
				// succeeded.
				super.DialogPressedButtonOk(requestCode, data, ora, true);
			}
		}
	}
	
	private boolean LavoroAnticipatoSmarcamentoOK(String data)
	{
		m_db.OpenDb();
		
		try
		{
	    	// Refuses to record the work if this spare already has an unseen reminder for the same
	    	// interval, and shows a one-button dialog instead.
	    	if (m_db.ExecuteQuery("select 1 from ricambiavvisi where id_ricambio = " + m_idRicambio + " and id_scadenza = " +
	    						  getValue(m_PosizioneSelezionata, "id_scadenza") + " and visto=0").size() > 0)
	    	{
	    		ShowOneButtonDialog(getString(R.string.dialog_lavoro_gia_presente_nei_lavori_da_fare), getString(R.string.buttons_ok));
	    	}
	    	else
	    	{
    			// anno_avviso and mese_avviso get the current year and month; Calendar months
    			// start at 0, hence the +1.
    			int annoVisto = MiscUtils.getCalendar().get(Calendar.YEAR);
    			int meseVisto = MiscUtils.getCalendar().get(Calendar.MONTH) + 1;
    			
    			// avviso_custom is set when the spare has a custom value for this interval.
    			int isAvvisoCustom = 
    					m_db.ExecuteQuery("select valore from RicambiScadenzeCustom where id_ricambio=" + m_idRicambio + " and id_scadenza=" + getValue(m_PosizioneSelezionata, "id_scadenza")).size() > 0 ? 1 : 0;
    			
    			// Insert-select from ricambiavvisi itself, so the new id is the highest id_avviso
    			// plus one, or 1 when the table is empty, e.g. a max of 7 gives 8.
    			String strDML =
    					"insert into ricambiavvisi (id_avviso, id_ricambio,id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto,anno_visto,mese_visto,giorno_visto,ora_visto,minuto_visto,avviso_custom) " +
    					"select distinct ifnull(max(id_avviso),0)+1, " + m_idRicambio + "," + getValue(m_PosizioneSelezionata, "id_scadenza") + "," + m_idComponente + ",";

    			strDML += getValue(m_PosizioneSelezionata, "tipo_scadenza") + 
    					"," + annoVisto + "," + meseVisto + ",";

    			BigDecimal vitaMesi = null;
    			BigDecimal km = null;
    			
    			ArrayList<Hashtable<String, String>> arrDatiRicambi =  m_db.ExecuteQuery(m_spareSituation.getSpareMainQuery(m_idRicambio));
    			km = new BigDecimal(DBUtils.getFirstValue(arrDatiRicambi, "usatokm"));
    			vitaMesi = new BigDecimal(DBUtils.getFirstValue(arrDatiRicambi, "usatomesi"));
    		
    			// Month-based intervals store the spare's used months in vita_mesi and -1 in
    			// vita_km, and distance-based ones do the reverse.
    			if (getValue(m_PosizioneSelezionata, "tipo_intervallo").equals("M"))
    				strDML += vitaMesi.toString() + ",-1,";
    			else // se non il criterio di manuntenzione non e' a mesi allora e' a km
    				strDML += "-1"+","+km.toString()+",";
    			
    			// The date must look like day/month/year hour:minute, separated by one space. A
    			// missing part makes nextToken or the array index throw, and the catch below turns
    			// that into a false result.
    			StringTokenizer st = new StringTokenizer(data.split(" ")[0], "/");
    			String dataDay = st.nextToken();
    			String dataMonth = st.nextToken();
    			String dataYear = st.nextToken();
    			
    			st = new StringTokenizer(data.split(" ")[1], ":");
    			String dataHour = st.nextToken();
    			String dataMin = st.nextToken();

        		// The reminder text is the row's msg value passed through cambiaApici. visto is 1
        		// and the seen date and time come from the dialog input, so the work is stored as
        		// already done.
        		strDML += "'" + MiscUtils.cambiaApici(getValue(m_PosizioneSelezionata, "msg")) + "',1," + dataYear + "," + dataMonth + "," + dataDay + "," + dataHour + "," + dataMin + ","+(isAvvisoCustom != 0 ? "1" : "0")+" " +
	    	    		  "from ricambiavvisi ";

        		if (m_db.ExecuteUpdate(strDML))
        		{
    				MessageToast(getString(R.string.message_toast_lavoro_registrato));
    				return true;
        		}
    			else
    				MessageToast(getString(R.string.message_toast_lavoro_non_registrato));
	    	}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ee);
		}
		finally { m_db.CloseDb(); }
		
		// Reached when the work was already pending, when the insert failed, or when an exception
		// occurred; in each case the caller skips the reload.
		return false;
	}
}
