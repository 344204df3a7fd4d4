/*
 * Shows the maintenance notices available for one component of one bike and lets the user tune
 * each notice's interval. CaricaDati runs on every resume and every configuration change. It reads
 * the bike and component header, then the notice rows with any per-bike custom interval, then the
 * bike's wear coefficient, and binds the rows to the list through ItemsAdapter. Tapping a row
 * stores its position, and MostraDialogTuningAvviso opens the tuning dialog with that row's id and
 * current interval. The row label and the tuning dialog work out the effective interval the same
 * way: the custom value first, otherwise the base interval raised by the wear coefficient, so both
 * must change together.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.content.Context;
import android.content.Intent;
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
import java.util.Hashtable;

public class DialogAvvisiDisponibili extends CustomActivity {
	
	/**
	 * Row of m_arrDati that was last tapped. The list click handler sets it just before calling
	 * MostraDialogTuningAvviso, so the initial -1 is never used as an index in this code.
	 */
	private int m_PosizioneSelezionata = -1;
	private ItemsAdapter m_itemsAdapter;
	/**
	 * Wear coefficient of the bike's usage type. Every CaricaDati reloads it before creating the
	 * adapter, and both getView and MostraDialogTuningAvviso pass it to getIncrementedInterval.
	 */
	private BigDecimal m_coeffDegrado;

	@Override
	public void onStart()
	{ 
		super.onStart();
		// Opens an analytics session that pairs with onEndSession in onStop; if starting it fails,
		// the error is logged and the activity carries on.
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
	
	/* ROUTINES STANDARD */
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog-theme and hidden-title flags are assigned before super.onCreate, so they are
		// already in place when the base class setup runs.
		m_isADialogThemeActivity = true;
		m_hideTitle = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_avvisidisponibili);
		
		// Set application Default Exception Handler
       	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        // Nel resume sono comprese le istruzioni di caricamento dati per il form
        
        FlurryUtils.flurryInsertActivity("DialogAvvisiDisponibili");
        
    	// Built once here and used later for the years/months interval text in getView and
    	// MostraDialogTuningAvviso; loading the data is left to onResume.
    	m_decodifiche = new Decodifiche(getResources());
        ApplyDialogStyle(this);
		
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "DialogAvvisiDisponibili" + m_portrait + ".onConfigurationChanged");
		// The layout is set again for the new configuration, so CaricaDati must afterwards rebind
		// the list, the header texts and the adapter to the fresh views.
		setContentView(R.layout.dialog_avvisidisponibili);
        super.onConfigurationChanged(newConfig);
        
        CaricaDati();
	}
	
	/* GESTIONE EVENTI */
	
	// Apre il dialog per la modifica dell'avviso selezionato
	private void MostraDialogTuningAvviso() {
		Intent intent = new Intent(getApplicationContext(), DialogTuningAvvisi.class);
      	
      	
	    // Every value sent comes from the tapped row of m_arrDati, which holds the notice list
	    // from the latest CaricaDati.
	    intent.putExtra("IDSCADENZA",  DBUtils.getValue(m_arrDati, m_PosizioneSelezionata, "id_scadenza"));
	    
	    
	    BigDecimal biIntervallo = new BigDecimal(DBUtils.getValue(m_arrDati, m_PosizioneSelezionata, "intervallo"));
	    String sTipoIntervallo = DBUtils.getValue(m_arrDati, m_PosizioneSelezionata, "tipo_intervallo");
	    
	    // The SQL returns intervallo_custom as 0 when the bike has no ScadenzeCustom row, so "0"
	    // means use the base interval adjusted for wear. For example, intervallo 1000 with custom
	    // 1500 sends 1500, while custom 0 sends getIncrementedInterval(1000, type,
	    // m_coeffDegrado).
	    if (!DBUtils.getValue(m_arrDati, m_PosizioneSelezionata, "intervallo_custom").equals("0"))
	    	biIntervallo = new BigDecimal(DBUtils.getValue(m_arrDati, m_PosizioneSelezionata, "intervallo_custom"));
	    else {
	    	// Devo incrementare l'intervallo in base al degrado dovuto all'utilizzo
	    	
	    	biIntervallo = m_bikeSituation.getIncrementedInterval(biIntervallo, sTipoIntervallo, m_coeffDegrado);
	    }
	    
	    
	    
	    // For type "M", the integer part is turned into years/months text; any other type is
	    // treated as a distance and sent as the converted distance string, with no unit label.
	    intent.putExtra("VALOREPRECEDENTE",  (sTipoIntervallo.equals("M") ? m_decodifiche.getAnniMesiUtilizzo(biIntervallo.intValue()) : "" + m_bikeSituation.GetConvertedDistanceOnString(biIntervallo)));
	    
		
		// Launches the tuning dialog, passing both class variants along with the prepared intent.
		StartActivity(DialogTuningAvvisi.class, DialogTuningAvvisiPortrait.class, intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads everything on each resume, so the list reflects the database every time this
		// dialog returns to the front, including after the tuning dialog closes.
		CaricaDati();
	}
	
	public void CaricaDati() {
		super.CaricaDati();
		
		// Bind click action on list
		ListView list = (ListView)findViewById(R.id.listView1);
		// Row items are kept non-focusable so that taps reach the item click listener.
		list.setItemsCanFocus(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        		m_PosizioneSelezionata = position;
        		
        		
        		// Lancia dialog per modifica intervallo avviso
        		MostraDialogTuningAvviso();
        	}
        });
		// The database is opened here and closed in the finally block, whether the queries succeed
		// or throw.
		m_db.OpenDb();
		try {
		
			// First query: the component's description, brand, model and translation in the
			// current language for this bike, used only for the header labels.
			m_arrDati = m_db.ExecuteQuery("select descrizione, marca, modello, translation from ElencoComponenti, LangComponenti " + 
					"where ElencoComponenti.id_componente = LangComponenti.id_componente and id_bici = " + m_idBici + "  and id_lang = " + ml.getCurLang() + " and ElencoComponenti.id_componente = " + m_idComponente);
			
			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici + "</B>");
			m_lu.TextView_SetText(fV(R.id.txtComponente), getFirstValue("translation"));
			
			m_lu.SetLocalizedText(fV(R.id.labelInterventiPossibili), getString(R.string.label_avvisi_disponibili));

			ListView list1 = (ListView)findViewById(R.id.listView1);
			m_arrDati.clear();
			
			// Second query: every notice for the component, with its translated text as notice and
			// this bike's custom value as intervallo_custom (0 if none). Ordering by tipo_scadenza
			// descending lists type 2 rows first, then type 1, then type 0.
			String strSQL = "select scadenzacomponenti.*, translation notice, ifnull((select valore from ScadenzeCustom where id_scadenza = scadenzacomponenti.id_scadenza and id_componente = scadenzacomponenti.id_componente and id_bici = " + m_idBici + " ),0) intervallo_custom" + 
					" from scadenzacomponenti, langscadenzacomponenti where langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza and scadenzacomponenti.id_componente = " + m_idComponente + " and id_lang = " + ml.getCurLang() + " order by tipo_scadenza desc";
			
			m_arrDati = m_db.ExecuteQuery(strSQL);
			
			// Estrae il coefficiente di degrado date le condizioni d'utilizzo
        	ArrayList<Hashtable<String, String>> recordUsura = m_db.ExecuteQuery("select coeff_incremento_degrado from utilizzo, parcobici where utilizzo.id_utilizzo = parcobici.id_utilizzo and id_bici = " + m_idBici);
        	// Only the first row of the usage join is read; if there is no row, get(0) throws into
        	// the catch below before the adapter is built.
        	m_coeffDegrado = new BigDecimal((String) recordUsura.get(0).get("coeff_incremento_degrado"));
        	
        	
			// A fresh adapter is built on each load over the newly queried list, so getView always
			// reads the rows and coefficient of the latest load.
			m_itemsAdapter = new ItemsAdapter(this.getApplicationContext(), R.layout.dialog_avvisidisponibili_riga, m_arrDati);
			
			
			list1.setAdapter(m_itemsAdapter);
			list1.setTextFilterEnabled(true);
			
			// INVISIBLE hides an empty list while keeping its space in the layout.
			if (m_arrDati.size() == 0)
				list1.setVisibility(View.INVISIBLE);
			else
				list1.setVisibility(View.VISIBLE);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}

	}
	@Override
    public void DialogPressedButtonOk(int id)
    {
    	super.DialogPressedButtonOk(id);
    }
    /**
     * The four-argument dialog callback is overridden here to do nothing.
     */
    @Override
    public void DialogPressedButtonOk(int id, String sForm, String sFunction, boolean bContinueDeleteOperation)
    {
    }
    
    /**
     * Adapter over the notice rows; each row shows the notice text, its effective interval and an
     * icon for the notice type.
     */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

        private ArrayList<Hashtable<String, String>> items;
        MiscUtils utils;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> objects) {                
                super(context, textViewResourceId, objects);
                // Keeps the very list passed in, which is the m_arrDati of the load that built
                // this adapter.
                this.items = objects;
                utils = new MiscUtils(getApplicationContext());
                
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when one is given and inflates a new row only when
                // convertView is null.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.dialog_avvisidisponibili_riga, null);
                }
                
       			v.setVerticalFadingEdgeEnabled(true);
       			v.setHorizontalFadingEdgeEnabled(true);
       			v.setBackgroundResource(R.color.transparent);
       			
       			BigDecimal biIntervallo = new BigDecimal(items.get(position).get("intervallo"));
        	    String sTipoIntervallo = items.get(position).get("tipo_intervallo");
        	    
        	    // Same rule as MostraDialogTuningAvviso: a custom value other than "0" overrides
        	    // the interval and also selects the _custom icon variant below.
        	    boolean bUtilizzaIntervalloCustom = !items.get(position).get("intervallo_custom").equals("0");
        	    
        	    if (bUtilizzaIntervalloCustom)
        	    	biIntervallo = new BigDecimal(items.get(position).get("intervallo_custom"));
        	    else
        	    	biIntervallo = m_bikeSituation.getIncrementedInterval(biIntervallo, sTipoIntervallo, m_coeffDegrado);
        	    
        	    // The label is the "ogni" string followed by the years/months text for type "M".
        	    // Otherwise it is the converted distance plus the km or miles label, chosen from
        	    // the global unit system.
        	    String sIntervallo = getString(R.string.label_ogni) + " ";
        	    
                sIntervallo += (items.get(position).get("tipo_intervallo").equals("M") ? m_decodifiche.getAnniMesiUtilizzo(biIntervallo.intValue()) : 
                	m_bikeSituation.GetConvertedDistanceOnString(biIntervallo) + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)));
        		
        		View txtTitolo = v.findViewById(R.id.txtAvviso);
        		m_lu.TextView_SetText(txtTitolo, "<B>" + DBUtils.getValue(items, position, "notice") + "</B>");
        		txtTitolo = v.findViewById(R.id.txtIntervallo);
        		m_lu.TextView_SetText(txtTitolo, sIntervallo);
        		
        		Drawable imgSrc = null;
        		
        		// Imposta l'icona corrispondente al tipo di scadenza (0: informazioni, 1: attenzione, 2: sostituire)
        		ImageView icoTipo = (ImageView) v.findViewById(R.id.imgAvviso);
        		
                // Notice type 0, 1 or 2 picks the info, orange or red dot. Any other number leaves
                // imgSrc null, which clears the icon, and a non-numeric value makes parseInt
                // throw.
                switch (Integer.parseInt(DBUtils.getValue(items, position, "tipo_scadenza"))) {
                	case 0: imgSrc = getResources().getDrawable(bUtilizzaIntervalloCustom ? R.drawable.pallino_info_custom : R.drawable.pallino_info); break;
                	case 1: imgSrc = getResources().getDrawable(bUtilizzaIntervalloCustom ? R.drawable.pallino_arancione_custom : R.drawable.pallino_arancione); break;
                	case 2: imgSrc = getResources().getDrawable(bUtilizzaIntervalloCustom ? R.drawable.pallino_rosso_custom : R.drawable.pallino_rosso); break;
                }
                icoTipo.setImageDrawable(imgSrc);
        	
                // Applies the activity font to the row each time it is bound.
                m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);
                
                return v;
        }
    }

}
