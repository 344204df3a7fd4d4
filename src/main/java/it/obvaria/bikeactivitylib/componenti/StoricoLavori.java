/*
 * Shows the history of completed maintenance alerts for one component of one bike, newest first,
 * and lets the user move an alert back to the to-do list or delete it. CaricaDati fills the header
 * with the component's description, brand and model. It then loads the alerts marked seen (visto =
 * 1) and the bike's degradation coefficient, and binds the alerts to ItemsAdapter, which builds
 * each row's interval, issue and completion texts. A row tap records the selected deadline and
 * alert ids, plus the newest seen alert for that deadline, before opening a dialog. The dialog
 * callbacks read those fields, change the database and reload the list only on success.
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
import java.util.Hashtable;

public class StoricoLavori extends CustomActivity 
{	
    /**
     * Caller code that both dialog callbacks check, so they act only on the dialog opened by a row
     * tap.
     */
    private static final int DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE = 10;	

    private ItemsAdapter m_itemsAdapter;       
	/**
	 * Degradation coefficient for the bike's usage type, set in CaricaDati before the adapter is
	 * built, because getView scales non-custom intervals with it.
	 */
	private BigDecimal m_coeffDegrado;	
    /**
     * Set by the row click listener and read later by the dialog callbacks, so a callback only
     * sees valid ids after a tap.
     */
    private int m_idScadenzaSelezionata = -1;
    private int m_idAvvisoSelezionato = -1;
    private int m_idPrimoAvvisoPerScadenza = -1;

	@Override
	public void onStart() {
		super.onStart();
	    try {
			// The analytics session is opened here and closed in onStop, so the pair brackets the
			// visible lifetime; a failure to start is only logged.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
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
		// After the base handling, goes back to the component view.
		VediComponente(true);		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		MyLog.d(getApplicationContext(), "StoricoLavori.onConfigurationChanged");
		// The new layout is inflated before the base call, and CaricaDati then rebinds the
		// listener and adapter to the fresh views; without it the list would stay empty.
		setContentView(R.layout.storicolavori);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storicolavori);
        // Routes uncaught exceptions from any thread to the app's logging handler.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        FlurryUtils.flurryInsertActivity("StoricoLavori" + m_portrait);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from other screens.
		CaricaDati();				
	}	
	
	@Override
	public void CaricaDati() 
	{		
		super.CaricaDati();
		
		m_lu.SetLocalizedText(fV(R.id.labelLavoriEseguiti), getString(R.string.label_storico_lavori));		    
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long arg3) 
			{				
				// parseInt throws on a non-numeric value, so both ids must be numeric in the
				// loaded rows.
				m_idScadenzaSelezionata = Integer.parseInt(getValue(pos, "id_scadenza"));
				m_idAvvisoSelezionato = Integer.parseInt(getValue(pos, "id_avviso"));
				// The ordering key packs the year into the leading digits, then two digits each
				// for month, day, hour and minute, so sorting it descending puts the latest
				// completion first.
				String query = "select id_avviso from avvisi"
								+ " where visto = 1 and id_bici = " + m_idBici + " and id_scadenza = " + m_idScadenzaSelezionata
								+ " order by (anno_visto*100000000)+(mese_visto*1000000)+(giorno_visto*10000)+(ora_visto*100)+minuto_visto desc";								 
				// The tapped alert itself matches this filter, so the result is not empty; note
				// that the query does not filter by component.
				Hashtable<String, String> primoAvvisoInLista = m_db.FastExecuteQuery(query).get(0);
				m_idPrimoAvvisoPerScadenza = Integer.valueOf(primoAvvisoInLista.get("id_avviso")); 
				// Deletion is offered only when the tapped alert is not the newest seen one for
				// its deadline; for the newest, only move and cancel are shown.
				if (m_idPrimoAvvisoPerScadenza != m_idAvvisoSelezionato)
					ShowThreeButtonsDialog(getString(R.string.dialog_spostare_il_lavoro), getString(R.string.buttons_sposta), getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE);
				else
					ShowTwoButtonsDialog(getString(R.string.dialog_spostare_il_lavoro), getString(R.string.buttons_sposta), getString(R.string.buttons_annulla), DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE);								
			}
		});
		
        // The database stays open for all three queries and is closed in finally, even when one
        // throws.
        m_db.OpenDb();
        try 
        {	        	
        	final String queryElencoComponenti = "select translation descrizione, marca, modello from ElencoComponenti, LangComponenti where ElencoComponenti.id_componente =  LangComponenti.id_componente " +
						  " and id_lang = " + ml.getCurLang() + " and id_bici = " + m_idBici + " and ElencoComponenti.id_componente = " + m_idComponente + "";																
			m_arrDati = m_db.ExecuteQuery(queryElencoComponenti);
			
			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici + "</B>");
			m_lu.TextView_SetText(fV(R.id.txtComponente), MiscUtils.FirstUpperRestLower(getFirstValue("descrizione")));
			// A blank brand or model shows the field's label text instead.
			m_lu.TextView_SetText(fV(R.id.txtMarca), (getFirstValue("marca").trim().equals("") ? getString(R.string.label_marca)  : getFirstValue("marca").trim()) );
			m_lu.TextView_SetText(fV(R.id.txtModello), (getFirstValue("modello").trim().equals("") ? getString(R.string.label_modello) : getFirstValue("modello").trim())  );
		  
			m_arrDati.clear();
			// Adds the translated alert text as "alert" and the user's custom interval as
			// "intervallo_custom", which falls back to 0 when ScadenzeCustom has no row.
			final String queryAvvisi= "select *, translation alert, ifnull((select valore from ScadenzeCustom where id_scadenza = avvisi.id_scadenza and id_componente = avvisi.id_componente and id_bici = avvisi.id_bici ),0) intervallo_custom " +
								" from avvisi, scadenzacomponenti, langscadenzacomponenti where langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza" +
								" and id_lang = " + ml.getCurLang() + " and avvisi.id_scadenza = scadenzacomponenti.id_scadenza and avvisi.id_bici = " + m_idBici +
								" and avvisi.id_componente = " + m_idComponente + " and avvisi.visto = 1 order by (avvisi.anno_visto*100000000)+(avvisi.mese_visto*1000000)+(avvisi.giorno_visto*10000)+(avvisi.ora_visto*100)+avvisi.minuto_visto desc";
			m_arrDati = m_db.ExecuteQuery(queryAvvisi);
				
			final String queryDegrado = "select coeff_incremento_degrado from utilizzo, parcobici where utilizzo.id_utilizzo = parcobici.id_utilizzo and id_bici = " + m_idBici;
			// Takes the first row, so it assumes the bike has a usage record; a missing one throws
			// and is logged below, leaving the list unbound.
			m_coeffDegrado = new BigDecimal(m_db.ExecuteQuery(queryDegrado).get(0).get("coeff_incremento_degrado"));
			
			// Built after m_coeffDegrado is set, because row rendering reads that field.
			m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.storicolavori_riga,  m_arrDati);	
			listView.setAdapter(m_itemsAdapter);	    						
			listView.setTextFilterEnabled(true);
			
			// With no completed alerts, both the list and its grey background are hidden.
			if (m_arrDati.size() == 0 )
			{
				ChangeViewVisibility(listView,false);
				ChangeViewVisibility(fV(R.id.customGreyLayout),false);
			}
			else
			{
				ChangeViewVisibility(listView,true);	
				ChangeViewVisibility(fV(R.id.customGreyLayout),true);
			}		
        } 
        catch (Exception e)
		{
        	e.printStackTrace();
        	SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
        finally
        {
            m_db.CloseDb();
        }	        
	}
	
	@Override
	public void DialogPressedButtonOk(int callercode_) 
	{
		super.DialogPressedButtonOk(callercode_);
		if (callercode_ == DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE)
		{
			// The list is reloaded only when the update actually changed the database.
			if (SpostamentoOK())
				CaricaDati();
		}
	}
	
	@Override
	public void DialogPressedButtonNeutral(int callercode_) 
	{
		super.DialogPressedButtonNeutral(callercode_);
		if (callercode_ == DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE)
		{
			// The list is reloaded only after a successful delete.
			if (EliminazioneOk())
				CaricaDati();
		}		
	}	
	
	/**
	 * Deletes only the tapped alert row and returns false when the update fails or throws.
	 */
	private boolean EliminazioneOk() 
	{
	    m_db.OpenDb();
	    boolean result = false;
	    try 
	    {
	    	result = m_db.ExecuteUpdate("delete from avvisi where id_avviso = " + m_idAvvisoSelezionato);
	    	if (result)
	    		MessageToast(getString(R.string.message_toast_lavoro_eliminato));
	    	else
	    		MessageToast(getString(R.string.message_toast_lavoro_non_eliminato));
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
	    finally
	    {
	        m_db.CloseDb();
	    }
		return result;
	}
	
	/**
	 * Does not move the tapped alert. It reopens the newest seen alert for the deadline: visto is
	 * set back to 0 and the seen year and month are cleared. This happens only when no open (visto
	 * = 0) alert already exists for that deadline on this bike. Otherwise it shows a message and
	 * returns false.
	 */
	private boolean SpostamentoOK() 
	{
	    m_db.OpenDb();
	    boolean result = false;
	    try 
	    {
	    	boolean spostabile = m_db.ExecuteQuery("select 1 from avvisi where id_bici = " + m_idBici + " and id_scadenza = " + m_idScadenzaSelezionata + " and visto=0").size() > 0;
	    	if (spostabile)
	    		ShowOneButtonDialog(getString(R.string.dialog_lavoro_gia_presente_nei_lavori_da_fare), getString(R.string.buttons_ok));	    	
	    	else
			{
		    	result = m_db.ExecuteUpdate("update avvisi set visto=0, anno_visto = null, mese_visto = null where id_avviso = " + m_idPrimoAvvisoPerScadenza + " and id_bici = " + m_idBici);
		    	if (result)
		    		MessageToast(getString(R.string.message_toast_lavoro_spostato));
		    	else
		    		MessageToast(getString(R.string.message_toast_lavoro_non_spostato));
			}
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
	    finally
	    {
	        m_db.CloseDb();
	    }
		return result;
	}
    
    /**
     * Renders the seen-alert rows; items is the same list the base adapter receives.
     */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>>
    {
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
                // Recycled rows are reused, so every view below is set again on each call.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storicolavori_riga, null);
                }
                v.setVerticalFadingEdgeEnabled(true);
                v.setHorizontalFadingEdgeEnabled(true);
                v.setBackgroundResource(R.color.transparent);
                BigDecimal intervallo_originale = new BigDecimal(items.get(position).get("intervallo"));
                String tipo_intervallo = items.get(position).get("tipo_intervallo");
                BigDecimal intervallo;
                
                // A custom alert shows the user's interval directly; a standard one shows the base
                // interval scaled by the degradation coefficient.
                boolean isCustom = items.get(position).get("avviso_custom").equals("1") ? true : false;
                
                if (isCustom)
                	intervallo = new BigDecimal(items.get(position).get("intervallo_custom"));
                else
                	intervallo = m_bikeSituation.getIncrementedInterval(intervallo_originale, tipo_intervallo, m_coeffDegrado);                
                
                Decodifiche decodifiche = new Decodifiche(getResources());

                String strIntervallo = getString(R.string.label_ogni) + " ";
                
                // Type "M" is counted in months and shown as years and months; any other type is a
                // distance, converted to the current unit system.
                if (items.get(position).get("tipo_intervallo").equals("M"))
                   strIntervallo += decodifiche.getAnniMesiUtilizzo(intervallo.intValue());
                else
                   strIntervallo += m_bikeSituation.GetConvertedDistanceOnString(intervallo) + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ?  getString(R.string.label_km) : getString(R.string.label_miglia) );

                View v1 = v.findViewById(R.id.txtAvviso);
                m_lu.TextView_SetText(v1, "<B>" + DBUtils.getValue(items, position, "alert") + "</B>");                   
                v1 = v.findViewById(R.id.txtIntervallo);
                m_lu.TextView_SetText(v1, strIntervallo);
                
                String strAvvisoDi = getString(R.string.dialog_avviso_di) + " ";                    
                strAvvisoDi += decodifiche.decodificaMese(items.get(position).get("mese_avviso")) + " " + items.get(position).get("anno_avviso") + " ";
                strAvvisoDi += " " + getString(R.string.dialog_emesso_dopo).toLowerCase() + " ";
                
                String strVegliaDal = items.get(position).get("vita_km");
                WriteDebugLog(getApplicationContext(), "VitaKm: " + strVegliaDal);
                // A vita_km of -1 marks an alert issued after months of use, so vita_mesi is shown
                // instead of a distance.
                if (strVegliaDal.equals("-1")) //mese
                	strAvvisoDi += decodifiche.getAnniMesiUtilizzo(new BigDecimal(items.get(position).get("vita_mesi")).intValue());
                else
                    strAvvisoDi += m_bikeSituation.GetConvertedDistanceOnString(new BigDecimal(items.get(position).get("vita_km"))) + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ?  getString(R.string.label_km) : getString(R.string.label_miglia) );

                v1 = v.findViewById(R.id.txtDataAvviso);
                m_lu.TextView_SetText(v1,strAvvisoDi);                    
                
                String strDataTagliando = "";     
                String strSmarcate = getString(R.string.dialog_smarcato_in);    
                //giorno/ora/minuto "1","0","0": il giorno non viene mostrato, solo mese e anno
                if (!"100".equals(items.get(position).get("giorno_visto") + items.get(position).get("ora_visto") + items.get(position).get("minuto_visto")) )     		    
                {
		            String giorno = items.get(position).get("giorno_visto");
		            // Only the exact values "1", "2" and "3" get st, nd and rd; every other day
		            // gets th.
		            if (ml.getCurLang() == 1) // inglese: suffisso ordinale
		            {
		               if (giorno.equals("1"))
		                   giorno += "st";
		               else if (giorno.equals("2"))
		                   giorno += "nd";
		               else if (giorno.equals("3"))
		                   giorno += "rd";
		               else
		                   giorno += "th";
		            }
	                strDataTagliando = "" + strSmarcate + " " + giorno + " " + decodifiche.decodificaMese(items.get(position).get("mese_visto")) + " " + items.get(position).get("anno_visto");
                }
                else
                {
                	strDataTagliando = "" + strSmarcate + " " + decodifiche.decodificaMese(items.get(position).get("mese_visto")) + " " + items.get(position).get("anno_visto");
                }
                v1 = v.findViewById(R.id.txtDataLavoro);
                m_lu.TextView_SetText(v1, strDataTagliando);

                
                ImageView img = (ImageView) v.findViewById(R.id.imgAvviso); 
                int Id_Drawable = -1;
                int tipo_scadenza = Integer.parseInt(DBUtils.getValue(items, position, "tipo_scadenza"));
                // Types 0, 1 and 2 map to the info, orange and red dots, using the custom variants
                // for custom alerts; any other type leaves -1 and clears the image on a recycled
                // row.
                switch (tipo_scadenza)
                {
					case 0: Id_Drawable = isCustom ? R.drawable.pallino_info_custom : R.drawable.pallino_info; break;
					case 1: Id_Drawable = isCustom ? R.drawable.pallino_arancione_custom : R.drawable.pallino_arancione; break;
					case 2: Id_Drawable = isCustom ? R.drawable.pallino_rosso_custom : R.drawable.pallino_rosso; break;
                }
                Drawable drawable = Id_Drawable == -1 ? null : getResources().getDrawable(Id_Drawable);
                img.setImageDrawable(drawable);

                // Applies the activity's font to every text in the row.
                m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);                
                return v;
        }
    }	
	
}//end class
