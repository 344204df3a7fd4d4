/*
 * Shows the history of completed maintenance jobs for one spare part, identified by the IdRicambio
 * and IdComponente values in the passed parameters. CaricaDati fills the part header and then the
 * list of ricambiavvisi rows with visto = 1, newest first, which ItemsAdapter turns into rows. A
 * row tap stores the tapped schedule and notice ids, plus the most recent seen notice for that
 * schedule, in fields that the dialog callbacks read later. The OK button moves a job back to the
 * to-do list through SpostamentoOK, the neutral button deletes it through EliminazioneOk, and
 * either one reloads the screen when it succeeds.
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
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class StoricoLavoriRicambio extends CustomActivity {	
	
	/**
	 * Rebuilt on every CaricaDati call and bound to the current m_arrDati list.
	 */
	private ItemsAdapter m_itemsAdapter;
	/**
	 * Set to 1 on each load and passed to getIncrementedInterval when a row has no custom
	 * interval.
	 */
	private BigDecimal m_coeffDegrado;
	/**
	 * Read from the parameters on each load and concatenated into every query; BackButtonPressed
	 * also sends it back.
	 */
	private String m_idRicambio = "";
	
	/**
	 * Shared by the two-button and three-button dialogs, so both callbacks below check only this
	 * code.
	 */
	private static final int DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE = 10;

	// per lo spostamento/eliminazione in caso di scadenza vista piu di una volta
	private int m_idScadenzaSelezionata = -1, m_idAvvisoSelezionato = -1, m_idPrimoAvvisoPerScadenza = -1;
	
	@Override
	public void onStart() {
		super.onStart();
	    try{
	    	// A failure to start the analytics session is logged and does not stop the activity
	    	// from starting.
	    	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	SuperExceptionHandler.LogException(getApplicationContext(), ex);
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
		Bundle bundle = new Bundle();
		// The part and component ids are passed on so that VediRicambio opens on the same part.
		bundle.putString("IdRicambio", m_idRicambio);
		bundle.putString("IdComponente", m_idComponente);
		VediRicambio(true, bundle);
	}
	
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
		  MyLog.d(getApplicationContext(), "StoricoLavori.onConfigurationChanged");
		  // The layout is inflated again for the new configuration, so CaricaDati must run
		  // afterwards to refill the new views and reattach the list listener.
		  setContentView(R.layout.storicolavori);
	    super.onConfigurationChanged(newConfig);
	    CaricaDati();
	  }
	
  	@Override
  	public void onCreate(Bundle icicle) {
  		super.onCreate(icicle);
  		setContentView(R.layout.storicolavori);
		// Every uncaught exception in the process goes to SuperExceptionHandler from this point
		// on.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
  		FlurryUtils.flurryInsertActivity("StoricoLavoriRicambio"+m_portrait);
  	}
  	
  	@Override
  	public void onResume() {
  		super.onResume();
  		// Reloading here means the list reflects any change made while the activity was in the
  		// background.
  		CaricaDati();
  	}	
		
  	@Override
  	public void CaricaDati(){
  		super.CaricaDati();  		
  		
  		m_lu.SetLocalizedText(fV(R.id.labelLavoriEseguiti), getString(R.string.label_storico_lavori));
  		
  		final ListView lv1 = (ListView)findViewById(R.id.listView1);
  		lv1.setItemsCanFocus(false);
 		// The listener is attached again on every load, so it always refers to the ListView
 		// currently in the layout.
 		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 	 	    public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {             
     	    	// Both ids are parsed as integers from the tapped row and kept for the dialog
     	    	// callbacks.
     	    	m_idScadenzaSelezionata = Integer.parseInt(getValue(pos, "id_scadenza"));
     	    	m_idAvvisoSelezionato = Integer.parseInt(getValue(pos, "id_avviso"));  
     	    	
     	    	// The sort key packs year, month, day, hour and minute into one number, e.g. 1, 2,
     	    	// 3, 4, 5 gives 100000000+2000000+30000+400+5 = 102030405, so get(0) is the latest
     	    	// seen notice for this schedule and part.
     	    	Hashtable<String,String> hash = m_db.FastExecuteQuery("select id_avviso from ricambiavvisi where visto = 1 "+
     	    			" and id_scadenza = "+m_idScadenzaSelezionata+" and id_ricambio = "+m_idRicambio+" order by (anno_visto*100000000)+(mese_visto*1000000)+(giorno_visto*10000)+(ora_visto*100)+minuto_visto desc").get(0);
     	    	m_idPrimoAvvisoPerScadenza = Integer.valueOf(hash.get("id_avviso"));
     	    	
     	    	// In both cases a move acts on m_idPrimoAvvisoPerScadenza, not on the tapped row;
     	    	// the extra delete button, which removes the tapped notice, is offered only when
     	    	// the tapped row is not the latest one.
     	    	if (m_idPrimoAvvisoPerScadenza != m_idAvvisoSelezionato)
     	    		// il lavoro &egrave; la ripetizione di uno fatto in precedenza, si possono spostare solo i primi lavori della serie 
     	    		ShowThreeButtonsDialog(getString(R.string.dialog_spostare_il_lavoro), getString(R.string.buttons_sposta),
     	    				getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE);
     	    	else     	    		
     	    		ShowTwoButtonsDialog(getString(R.string.dialog_spostare_il_lavoro), getString(R.string.buttons_sposta),
     	    				getString(R.string.buttons_annulla), DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE);
 	 	    }  

 		});
  		
 		// One connection serves both queries below; the finally block closes it even when a query
 		// throws.
 		m_db.OpenDb();  
 		
		try{
			
			m_idRicambio = m_parametriPassati.getString("IdRicambio");
			// m_idComponente is an inherited field, and BackButtonPressed also reads it.
			m_idComponente = m_parametriPassati.getString("IdComponente");

			// faccio la query solo per avere i dati caratteristici del ricambio
			String query = 
				"select translation descrizione, marca, modello from ElencoRicambi, LangComponenti where ElencoRicambi.id_componente =  LangComponenti.id_componente "+
				" and id_lang = "+ml.getCurLang()+
				" and id_ricambio = "+m_idRicambio+
				" and ElencoRicambi.id_componente = "+m_idComponente;
			
			// The header values are read from m_arrDati through getFirstValue, so this result must
			// stay in m_arrDati until the text views are set.
			m_arrDati = m_db.ExecuteQuery(query);	

			m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"+getString(R.string.label_ricambi)+"</B>");
 			m_lu.TextView_SetText(fV(R.id.txtComponente), MiscUtils.FirstUpperRestLower(getFirstValue("descrizione")));
 			// A blank brand or model falls back to the generic label text.
 			m_lu.TextView_SetText(fV(R.id.txtMarca), (getFirstValue("marca").trim().equals("")) ? getString(R.string.label_marca) : getFirstValue("marca").trim());
 			m_lu.TextView_SetText(fV(R.id.txtModello), (getFirstValue("modello").trim().equals("")) ? getString(R.string.label_modello) : getFirstValue("modello").trim());

			// Clears the header rows before the job query replaces the list.
			m_arrDati.clear();

			// Joins each seen notice to its schedule and to the schedule's translated name
			// ("alert"). The subquery yields the custom interval for the same schedule, component
			// and part, or 0 when there is none. Ordering uses the same packed date key, newest
			// first.
			String lavoriQuery = 
				"select *, translation alert, ifnull((select valore from ricambiScadenzeCustom where id_scadenza = ricambiavvisi.id_scadenza and id_componente = ricambiavvisi.id_componente and id_ricambio = ricambiavvisi.id_ricambio ),0) intervallo_custom "+
				" from ricambiavvisi, scadenzacomponenti, langscadenzacomponenti"+
				" where langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza"+
				" and id_lang = "+ml.getCurLang()+
				" and ricambiavvisi.id_scadenza = scadenzacomponenti.id_scadenza"+
				" and ricambiavvisi.id_ricambio = "+m_idRicambio+
				" and ricambiavvisi.visto = 1"+
				" order by (ricambiavvisi.anno_visto*100000000)+(ricambiavvisi.mese_visto*1000000)+(ricambiavvisi.giorno_visto*10000)+(ricambiavvisi.ora_visto*100)+ricambiavvisi.minuto_visto desc";
			
			m_arrDati = m_db.ExecuteQuery(lavoriQuery);
			m_coeffDegrado = new BigDecimal(1);

	        // The adapter keeps a reference to m_arrDati itself, so getView reads the rows of this
	        // query.
	        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.storicolavori_riga, m_arrDati);            
	        lv1.setAdapter(m_itemsAdapter);
	     
	        lv1.setTextFilterEnabled(true);
	        
            // The list and the grey panel are hidden when no job has been completed yet.
            if (m_arrDati.size() == 0){
            	ChangeViewVisibility(lv1, false);
            	ChangeViewVisibility(fV(R.id.customGreyLayout), false);
            }else{
            	ChangeViewVisibility(lv1, true);
            	ChangeViewVisibility(fV(R.id.customGreyLayout), true);
            }
			
		}catch (Exception ex){
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally{
			m_db.CloseDb();			
		}  		
  	}
  	
	@Override
	public void DialogPressedButtonOk(int dialogCode) {
		super.DialogPressedButtonOk(dialogCode);
		if (dialogCode == DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE){
			// The list is reloaded only when the move changed the database.
			if (SpostamentoOK())
				CaricaDati();
		}
	}
	
	@Override
	public void DialogPressedButtonNeutral(int dialogCode) {
		super.DialogPressedButtonNeutral(dialogCode);
		if (dialogCode == DIALOG_CODE_SPOSTA_LAVORO_IN_LISTA_DA_FARE){
			if (EliminazioneOk()) CaricaDati();
		}			
	}
	
	/**
	 * Deletes the notice stored at the last tap, shows a toast with the outcome and returns it; an
	 * exception leaves the result false.
	 */
	private boolean EliminazioneOk(){
		m_db.OpenDb();   
		boolean esito = false;
		try{		
			
			esito = m_db.ExecuteUpdate("delete from ricambiavvisi where id_avviso = "+m_idAvvisoSelezionato);
			
			if (esito)
				MessageToast(getString(R.string.message_toast_lavoro_eliminato));
			else
				MessageToast(getString(R.string.message_toast_lavoro_non_eliminato));
			
		}catch (Exception ex){
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally{
			m_db.CloseDb();	
		}
		return esito;		
	}
	
	/**
	 * Returns false without changing anything when an unseen (visto = 0) notice already exists for
	 * this part and schedule, and shows a dialog instead. Otherwise it marks the latest seen
	 * notice as unseen and clears its year and month, which moves it back to the to-do list.
	 */
	private boolean SpostamentoOK(){
		m_db.OpenDb();   
		boolean esito = false;
		try{		
			
			ArrayList<Hashtable<String, String>> listaUguali = m_db.ExecuteQuery("select 1 from ricambiavvisi where id_ricambio = "+m_idRicambio+" and id_scadenza = "+m_idScadenzaSelezionata+" and visto=0");
			if (listaUguali.size() > 0){				
				ShowOneButtonDialog(getString(R.string.dialog_lavoro_gia_presente_nei_lavori_da_fare), getString(R.string.buttons_ok));				
			} else {
				esito = m_db.ExecuteUpdate("update ricambiavvisi set visto=0, anno_visto = null, mese_visto = null where id_avviso = "+m_idPrimoAvvisoPerScadenza+" and id_ricambio = "+m_idRicambio);
				if (esito)
					MessageToast(getString(R.string.message_toast_lavoro_spostato));
				else
					MessageToast(getString(R.string.message_toast_lavoro_non_spostato));				
			}
			
		}catch (Exception ex){
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally{
			m_db.CloseDb();	
		}
		return esito;		
	}
	
	/**
	 * Builds one history row per notice, combining the interval, issue date, lifetime, completion
	 * date and severity icon.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> {

        private ArrayList<Hashtable<String,String>> items;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String,String>> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A new row is inflated only when the list has no recycled view to reuse.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.storicolavori_riga, null);
                }
                v.setVerticalFadingEdgeEnabled(true);
                v.setHorizontalFadingEdgeEnabled(true);
                v.setBackgroundResource(R.color.transparent);
                		                
                // The interval column must hold a numeric string, or the BigDecimal constructor
                // throws.
                BigDecimal intervallo = new BigDecimal(items.get(position).get("intervallo"));
                String tipoIntervallo = items.get(position).get("tipo_intervallo");
                boolean avvisoCustom = items.get(position).get("avviso_custom").equals("1");
                
                BigDecimal intervalloCurrent = new BigDecimal(0);
                
                // A custom notice shows the interval from the ricambiScadenzeCustom subquery; any
                // other notice shows the base interval scaled by m_coeffDegrado.
                if (avvisoCustom)
                	intervalloCurrent = new BigDecimal(items.get(position).get("intervallo_custom"));
                else
                	intervalloCurrent = m_bikeSituation.getIncrementedInterval(intervallo,tipoIntervallo, m_coeffDegrado);
                
                Decodifiche dec = new Decodifiche(getResources());
 
                String intervalloStr = getString(R.string.label_ogni)+" ";
                
    			// Type "M" means a time interval shown as years and months; any other type is a
    			// distance converted to the current unit system with a km or miles label.
    			if (items.get(position).get("tipo_intervallo").equals("M"))
        			intervalloStr += dec.getAnniMesiUtilizzo(intervalloCurrent.intValue());
    			else
    				intervalloStr += m_bikeSituation.GetConvertedDistanceOnString(intervalloCurrent)+" "+ ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia));        			
                
                View txtV = v.findViewById(R.id.txtAvviso);
                m_lu.TextView_SetText(txtV, "<B>"+DBUtils.getValue(items, position, "alert")+"</B>");
  
                txtV = v.findViewById(R.id.txtIntervallo);
                m_lu.TextView_SetText(txtV, intervalloStr);

                // The issue line holds the decoded month name followed by the year.
                String text = getString(R.string.dialog_avviso_di)+" "+dec.decodificaMese(items.get(position).get("mese_avviso"))+" "+items.get(position).get("anno_avviso")+" ";

                String vitaKm = items.get(position).get("vita_km");
                WriteDebugLog(getApplicationContext(), "VitaKm: "+vitaKm);
                
                String vita = "";
                // A vita_km of "-1" means the lifetime is recorded in months in vita_mesi instead
                // of as a distance.
                if (vitaKm.equals("-1"))
                	vita = vita + dec.getAnniMesiUtilizzo((new BigDecimal((items.get(position).get("vita_mesi")))).intValue());
                else
 	            	vita = vita+m_bikeSituation.GetConvertedDistanceOnString(new BigDecimal(items.get(position).get("vita_km")))+" "+((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia));        			
                
                 // The "issued after" phrase is added only when a lifetime text was produced.
                 if (!vita.trim().equals("")) vita = " "+getString(R.string.dialog_emesso_dopo).toLowerCase()+" "+vita;
                 
                 txtV = v.findViewById(R.id.txtDataAvviso);
                 m_lu.TextView_SetText(txtV, text+vita);
                
                // Data lavoro eseguito
                 
                 text = getString(R.string.dialog_smarcato_in);
     			 // The three fields are joined as strings, so day 1, hour 0, minute 0 gives "100";
     			 // in that case only the month and year are shown.
     			 if (!"100".equals(items.get(position).get("giorno_visto")+items.get(position).get("ora_visto")+items.get(position).get("minuto_visto"))){ // check se ho aperto l'avviso senza fare nulla
     				String giorno = items.get(position).get("giorno_visto");
     				// In language 1 the day gets an ordinal suffix: 1, 2 and 3 get st, nd and rd,
     				// and any other day string gets th.
     				if (ml.getCurLang() == 1){ // inglese
     					// gestisco anche i numeri ordinali
     					if (giorno.equals("1"))
     						giorno = giorno+"st";
     					else if (giorno.equals("2"))
     						giorno = giorno+"nd";
     					else if (giorno.equals("3"))
     						giorno = giorno+"rd";
     					else
     						giorno = giorno+"th";
     				}
         			text = text+" "+giorno+" "+dec.decodificaMese(items.get(position).get("mese_visto"))+" "+items.get(position).get("anno_visto");
     			} else {
     				text = getString(R.string.dialog_smarcato_in)+" "+dec.decodificaMese(items.get(position).get("mese_visto"))+" "+items.get(position).get("anno_visto");
     			}
                 
                 txtV = v.findViewById(R.id.txtDataLavoro);
                 m_lu.TextView_SetText(txtV, text);

                 ImageView img = (ImageView)v.findViewById(R.id.imgAvviso);
                 // tipo_scadenza 2, 1 and 0 select the red, orange and info icons, each with a
                 // separate custom variant; any other value leaves d null, which clears the image.
                 int tipoScad = Integer.parseInt(DBUtils.getValue(items, position, "tipo_scadenza"));
                 Drawable d  = null;
                 
 				switch (tipoScad){
 				case 2:
 					if (avvisoCustom)
 						d = getResources().getDrawable(R.drawable.pallino_rosso_custom);
 					else                 	   
 						d = getResources().getDrawable(R.drawable.pallino_rosso);
 					break;
 				case 1:
 					if (avvisoCustom)
 						d = getResources().getDrawable(R.drawable.pallino_arancione_custom);
 					else                 	   
 						d = getResources().getDrawable(R.drawable.pallino_arancione);
 					break;
 				case 0:
 					if (avvisoCustom)
 						d = getResources().getDrawable(R.drawable.pallino_info_custom);
 					else                 	   
 						d = getResources().getDrawable(R.drawable.pallino_info);
 					break;
 				}
                 img.setImageDrawable(d); 
                 
                 // The custom font is applied to every text view in the row after the text is set.
                 m_lu.setFont(getApplicationContext(), (ViewGroup) v , mFont);
                 return v;          
             
        }
	}
}
