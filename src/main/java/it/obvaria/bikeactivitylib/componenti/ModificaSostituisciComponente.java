/*
 * Lets the user either edit a bike component already stored or replace it with a new one, chosen
 * by whether an "EDIT" parameter was passed. onCreate loads several things from the database: the
 * bike's purchase month and year, the component's localized description and visibility flags, the
 * component types that may replace it, and in edit mode the stored row. CaricaDati then fills the
 * form from those fields only. Taps on fields open dialogs or a number-entry activity. Their
 * results come back through DialogPressedButtonOk and onActivityResult, which update both the
 * views and the fields dateTimeMontaggio, dateAcquisto and marcaCustom. SalvaDati checks the
 * input, then in one transaction moves or deletes the old row, inserts the new one and rebuilds
 * the bike situation.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBComponenti;
import it.obvaria.bikeactivitylib.db.DBRicambi;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tools.ToolInsNumber;
import it.obvaria.bikeactivitylib.tools.ToolInsNumberPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Relies on state kept by CustomActivity, such as m_idBici, m_idComponente, m_parametriPassati,
 * m_db, m_lu and ml.
 */
public class ModificaSostituisciComponente extends CustomActivity {
    
	/**
	 * These dialog ids route results in DialogPressedButtonOk. DIALOG_KMUSO and DIALOG_MESIUSO
	 * also appear as request codes in onActivityResult, next to 99993 for the purchase date and
	 * 99994 for the cost.
	 */
	private static final int DIALOG_MARCA = 6;
	private static final int DIALOG_MARCA_INPUT_TEXT = 7;
			
	private static final int DIALOG_DATETIME_MONTAGGIO = 1;
	private static final int DIALOG_KMUSO = 4;
	private static final int DIALOG_MESIUSO = 5;
	private static final int DIALOG_MODELLO = 9;
    /**
     * DialogPressedButtonOk(int) does not leave the form for this id, so the user stays on it to
     * fill in what the validation alert reports as missing.
     */
    private static final int DIALOG_ALERT_ON_SAVE = 100;

    /**
     * Bundle keys for the brand and model shown before this screen opened. CaricaDati calls equals
     * on the brand without a null check, so the caller has to supply it.
     */
    public static final String MARCA_PRECEDENTE = "MarcaPrec";
    public static final String MODELLO_PRECEDENTE = "ModelloPrec";
	
    /**
     * Holds the localized placeholder text. A previous brand equal to it is treated as no brand at
     * all.
     */
    private String CLICCA_PER_DESCRIZIONE;
    
    /**
     * Spinner rows, each with id_componente and descrizione. They are loaded only when the macro
     * type is not "0". m_macroTipo also tells onCreate whether loading got far enough to build the
     * form.
     */
    ArrayList<Hashtable<String, String>> m_arrTipoComponente;
    String m_macroTipo, m_vediinfo, m_vedisost, m_vediattn;

    /**
     * The scroll offset saved in onPause and restored in onResume. A value of -1 means no position
     * has been saved yet.
     */
    int m_lastScrollPosition = -1;

    /**
     * The mounting date in day-first "dd/MM/yyyy HH:mm" form, whatever the display language. An
     * empty value means none was chosen. dateAcquisto is also kept day-first, and SalvaDati stores
     * both.
     */
    String dateTimeMontaggio = "";
    String dateAcquisto = "";
    /**
     * The bike's purchase year and month from parcobici. They stay -1 until onCreate reads them.
     */
    int annoBike = -1;
    int meseBike = -1;
    
	@Override
	public void onStart() {
		super.onStart();

		try
		{
			// A failure to start the analytics session is logged and does not stop the activity.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch(Exception e)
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
    public void BackButtonPressed() 
    {
        super.BackButtonPressed();
        // After the superclass handles the key, control moves to the component view instead of
        // simply finishing.
        VediComponente(true);
    }  
    
	/**
	 * The layout is inflated again for the new configuration, so the fresh views are empty.
	 * CaricaDati refills them, and onResume restores clickability and scroll. In edit mode,
	 * CaricaDati rebuilds the form from the stored row, including this.dateTimeMontaggio.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "ModificaSostituisciComponente.onConfigurationChanged");
		
		setContentView(R.layout.cambiacomponente);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		onResume();
	}    

	/**
	 * hashDatiPrecedentiComp is loaded only when isEdit is true. givenTags carries the stored tags
	 * into the new row, because saving deletes the old row and inserts a new one.
	 */
	private boolean isEdit = false;
	private Hashtable<String, String> hashDatiPrecedentiComp = null;
	private String givenTags = "";
	
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cambiacomponente);

	    // Only the presence of "EDIT" counts; its value is never read.
	    isEdit = m_parametriPassati.getString("EDIT") != null;
	    
		// Replaces the default uncaught-exception handler, which applies to every thread of the
		// process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		
		if (isEdit)
			FlurryUtils.flurryInsertActivity("ModificaComponente" + m_portrait);
		else
			FlurryUtils.flurryInsertActivity("CambiaComponente" + m_portrait);
		
        CLICCA_PER_DESCRIZIONE = getString(R.string.label_clicca_per_descrizione);

        // With no bike id, nothing is read from the database. Then, as when the bike or component
        // row is missing, there is nothing to show, and the screen closes below.
        if (!m_idBici.equals(""))
        {
        	m_db.OpenDb();
        	try
        	{
		        Hashtable<String, String> hash = m_db.ExecuteQuery("select annoacquisto,meseacquisto from parcobici where id_bici = " + m_idBici).get(0);
		        
		        // The month and year set the label shown for an original component, and they also
		        // set the date SalvaDati writes for one.
		        annoBike = Integer.valueOf(hash.get("annoacquisto"));
		        meseBike = Integer.valueOf(hash.get("meseacquisto"));
	            
	            // Joins the bike's component list with the translations for the current language.
	            // This yields the localized description plus the vediinfo, vedisost and vediattn
	            // flags, which SalvaDati copies unchanged into the new row.
	            String queryBici = "select translation descrizione, id_macrotipocomponente, " + 
	            		" vediinfo, vedisost, vediattn " + 
		                                   "   from ElencoComponenti, LangComponenti " +
		                                   "   where ElencoComponenti.id_componente = LangComponenti.id_componente and   " + 
		                                   "   id_bici = " + m_idBici + "  and id_lang = " + ml.getCurLang() + " and " +
		                                   "   ElencoComponenti.id_componente = " + m_idComponente;
	            
	            m_arrDati = m_db.ExecuteQuery(queryBici);
	            m_macroTipo = m_arrDati.get(0).get("id_macrotipocomponente");
	            m_vediinfo = m_arrDati.get(0).get("vediinfo");
	            m_vedisost = m_arrDati.get(0).get("vedisost");
	            m_vediattn = m_arrDati.get(0).get("vediattn");
	            
	            // Macro type "0" means there are no alternative types. The spinner is then hidden,
	            // and SalvaDati keeps the current component id.
	            if (!m_macroTipo.equals("0"))
	            {
	                String filtroTipologia = "";
	                
	                // Limits candidate ids by bike type. Type 1 allows ids from 41 to 149. Type 2
	                // allows ids below 41 except 4, 19, 20 and 34. Type 3 allows every id below
	                // 41. Any other type has no limit.
	                switch(m_globals.getTipologiaBici())
	                {
		                case 1:
		                	filtroTipologia = "";
		                	filtroTipologia += "and componenti.id_componente >= 41 and componenti.id_componente < 150";
		                	break;
		                case 2:
		                	filtroTipologia = "";
		                	filtroTipologia += "and componenti.id_componente < 41 and componenti.id_componente not in (4,19,20,34)";
		                	break;
		                case 3:
		                	filtroTipologia = "";
		                	filtroTipologia += "and componenti.id_componente < 41";
		                	break;
		                default:
		                	filtroTipologia = "";
		                	break;
	                }                               
	                                    
	                String filtroLingua = filtroTipologia + " and id_lang = " + ml.getCurLang();
	                
	                // Narrows the list further when the current component belongs to one of these
	                // groups. For example, with type 1 and component 89, the filter gains "in
	                // (88,89,90,91)". Commas around both the list and the id make the match exact:
	                // id 8 looks for ",8,", which ",88,89,90,91," does not contain.
	                switch(m_globals.getTipologiaBici())
	                {
		                case 1:
		                	if (",88,89,90,91,".indexOf("," + m_idComponente + ",") != -1) filtroLingua += " and componenti.id_componente in (88,89,90,91)";
		                	if (",52,73,74,87,".indexOf("," + m_idComponente + ",") != -1) filtroLingua += " and componenti.id_componente in (52,73,74,87)";
		                	break;
		                case 2:
		                case 3:
		                	if (",-22,-21,".indexOf("," + m_idComponente + ",") != -1) filtroLingua += " and componenti.id_componente in (-22,-21)";
		                	if (",11,12,".indexOf("," + m_idComponente + ",") != -1) filtroLingua += " and componenti.id_componente in (11,12)";
		                	break;
		                default:
		                	break;
	                }
	            
	                String queryTipoBici = "select componenti.id_componente, translation descrizione from componenti, langcomponenti where " + 
	                                       "componenti.id_componente = langcomponenti.id_componente and " +
	                                       "id_macrotipocomponente = " +
	                                       m_macroTipo + " " + filtroLingua + " order by translation";
	
	                // Ordering by translation keeps the spinner alphabetical in the current
	                // language.
	                m_arrTipoComponente = m_db.ExecuteQuery(queryTipoBici);            
	            }	     
	            
	            if (isEdit)
	            {
		            // ifnull turns missing usage values into 0, and missing purchase date and cost
		            // into ''. CaricaDati relies on this when it calls equals on them. id_ricambio
		            // and tags are read so the insert can carry them over.
		            String queryItem = "select annomontaggio " +  
		            				" , " + " mesemontaggio " + 
		            				" , " + " giornomontaggio " +
		            				" , " + " oramontaggio " +
		            				" , " + " minutomontaggio " +
		            				" , " + " ifnull(usatokm,0) usatokm " +
		            				" , " + " ifnull(usatomesi,0) usatomesi " +
		            				" , " + "  ifnull(dataacquisto,'') dataacquisto " +
		            				" , " + "  ifnull(costoacquisto,'') costoacquisto " +
		            				" , " + " componente_originale " +
		            				" , " + " timestamp " +
		            				", id_ricambio, tags " +
		            			" from elencocomponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;

		            hashDatiPrecedentiComp = m_db.ExecuteQuery(queryItem).get(0);
	            }
	            
		        // On success, edit mode shows a toast and returns to the component view. A
		        // replacement shows a dialog, adding the note about the old part only when the
		        // original box is unchecked, which is the only case where SalvaDati moves the old
		        // row to spare parts. On failure, a toast or dialog reports it.
		        m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
					
					@Override
					public void onUpdateMessagesFinished(boolean stato) {

						if (stato)
						{
							if (isEdit)
							{
								MessageToast(getString(R.string.messagetoast_modifiche_effettuate));
								VediComponente(true);
							}
							else
							{
								ShowOneButtonDialog(
										getString(R.string.dialog_componente_sostituito) + (
												((CheckBox)fV(R.id.chkComponenteOriginale)).isChecked() ? "" :
												"\n\n" + getString(R.string.label_vecchio_componente_nei_ricambi)
												),
										getString(R.string.buttons_chiudi));
							}
						}
						else
						{
							if (isEdit)
							{
								MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
							}
							else
							{
								ShowOneButtonDialog(
										getString(R.string.dialog_componente_non_sostituito),
										getString(R.string.buttons_chiudi));
							}
						}
					}
				});
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
    			SuperExceptionHandler.LogException(getApplicationContext(), e);
        	}
        	finally
        	{
        		// The database is closed whether the reads succeeded or threw.
        		m_db.CloseDb();
        	}
        }

        // CaricaDati dereferences m_macroTipo, so it must not run if the description query never
        // completed.
        if (m_macroTipo == null)
        {
        	finish();
        	return;
        }

        CaricaDati();
    }    
        
    /**
     * Reads only fields set in onCreate and never the database, so it can be run again after a
     * configuration change.
     */
    public void CaricaDati()
    {
        super.CaricaDati();
        
        m_lu.SetLocalizedHint(fV(R.id.txtMarca), getString(R.string.label_marca));
        m_lu.SetLocalizedHint(fV(R.id.txtModello), getString(R.string.label_modello));
        
        m_lu.SetLocalizedHint(fV(R.id.txtDateTimeMontaggio), getString(R.string.label_data_montaggio));
        m_lu.SetLocalizedText(fV(R.id.labelAcquistatoUsato), getString(R.string.label_acquistato_usato));
        
	    // The hint names the unit the user types in; SalvaDati converts miles to km for the
	    // imperial system.
	    if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
	    	m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm), getString(R.string.label_usato_km));
	    else
	    	m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm), getString(R.string.label_usato_miglia));
	    
        m_lu.SetLocalizedHint(fV(R.id.txtUsatoMesi), getString(R.string.label_usato_mesi));
        m_lu.SetLocalizedHint(fV(R.id.txtDataDiAcquisto), getString(R.string.label_data_di_acquisto));
        m_lu.SetLocalizedHint(fV(R.id.txtCostoDiAcquisto), getString(R.string.label_costo_di_acquisto));

        //mes/anno di acquisto bici
        m_lu.TextView_SetText(fV(R.id.txtDateOriOnBike), m_decodifiche.decodificaMese(meseBike) + " " + annoBike);
        
        m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici + "</B>");
        m_lu.TextView_SetText(fV(R.id.txtComponente), getFirstValue("descrizione"));
               
        String marcaPrec = m_parametriPassati.getString(MARCA_PRECEDENTE);
        if (marcaPrec.equals(CLICCA_PER_DESCRIZIONE))
        	marcaPrec = "";
        
        String modelloPrec = m_parametriPassati.getString(MODELLO_PRECEDENTE);
        
        // Tag "OK" marks a chosen brand. SalvaDati decides whether the brand is missing by this
        // tag, not by the text.
        fV(R.id.txtMarca).setTag(marcaPrec.equals("") ? null : "OK");
        
        m_lu.TextView_SetConditionalText(fV(R.id.txtMarca), marcaPrec, "");
        
        m_lu.TextView_SetText(fV(R.id.txtModello), modelloPrec);
        
        if (m_macroTipo.equals("0"))
        {
            fV(R.id.spinnerTipo).setVisibility(View.GONE);
        }
        else
        {
        	View spinnerPortrait = fV(R.id.spinnerTipo);
        	
            SpinnerSettingsBean sp = new SpinnerSettingsBean(); 
            
            sp.setPrimaRigaVuota(false);
            sp.setColorTestoDropdown(getResources().getColor(R.color.orange));
            sp.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.grey));
            sp.setTestoPrimaRigaVuota(getString(R.string.label_tipologia));
            sp.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.orange));
            sp.setSpinnerSimple(true);
            
            m_lu.SpinnerComplex_Carica(
            		getApplicationContext(), 
            		findViewById(R.id.spinnerTipo), 
            		m_arrTipoComponente, "descrizione", sp, null, mFont);
            
            sp.setTestoPrimaRigaVuota("");

            m_lu.SpinnerComplex_Carica(
	        		getApplicationContext(), spinnerPortrait,
	        		m_arrTipoComponente, "descrizione", sp, null, mFont);
            
        	// Preselects the component's current description, so saving without touching the
        	// spinner keeps the same id.
        	m_lu.Spinner_SetToValue(spinnerPortrait, m_arrTipoComponente, "descrizione", getFirstValue("descrizione"));

		        ((Spinner)spinnerPortrait).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
        }
        
        if (isEdit)
        {
        	// givenTags is set only here, in edit mode; in replace mode it keeps its initial empty
        	// value.
        	givenTags = hashDatiPrecedentiComp.get("tags");
        	
        	CheckBox chkOriginale = (CheckBox)fV(R.id.chkComponenteOriginale);
        	
        	// Stored "1" means the component is original. SetViewsOriginale then shows the bike
        	// purchase date in place of the mounting date.
        	chkOriginale.setChecked(hashDatiPrecedentiComp.get("componente_originale").equals("1"));
        	
        	SetViewsOriginale(chkOriginale.isChecked());
        	
        	// Rebuilds a day-first string with zero padding. Day "5", month "3", year "2020", hour
        	// "7" and minute "30" give "05/03/2020 07:30".
        	String dateTimeMontaggio = hashDatiPrecedentiComp.get("giornomontaggio").length() == 1 ? "0" + hashDatiPrecedentiComp.get("giornomontaggio") : hashDatiPrecedentiComp.get("giornomontaggio"); 
        		dateTimeMontaggio += "/";
        		dateTimeMontaggio += hashDatiPrecedentiComp.get("mesemontaggio").length() == 1 ? "0" + hashDatiPrecedentiComp.get("mesemontaggio") : hashDatiPrecedentiComp.get("mesemontaggio");
        		dateTimeMontaggio += "/";
        		dateTimeMontaggio += hashDatiPrecedentiComp.get("annomontaggio");
        		dateTimeMontaggio += " ";
        		dateTimeMontaggio += hashDatiPrecedentiComp.get("oramontaggio").length() == 1 ? "0" + hashDatiPrecedentiComp.get("oramontaggio") : hashDatiPrecedentiComp.get("oramontaggio");
        		dateTimeMontaggio += ":";
        		dateTimeMontaggio += hashDatiPrecedentiComp.get("minutomontaggio").length() == 1 ? "0" + hashDatiPrecedentiComp.get("minutomontaggio") : hashDatiPrecedentiComp.get("minutomontaggio");
        	
        	this.dateTimeMontaggio = dateTimeMontaggio;
        	
        	// For language 1 only the display is month-first: "05/03/2020 07:30" splits into
        	// "07:30" and "05/03/2020" and is shown as "03/05/2020 07:30". The field keeps the
        	// day-first form.
        	if (ml.getCurLang() == 1)
        	{
        		String oraNotEn = dateTimeMontaggio.substring(dateTimeMontaggio.indexOf(" ")).trim();
        		
        		String dateTimeMont_ = dateTimeMontaggio.replace(oraNotEn, "").trim();
        		
        		String[] split = dateTimeMont_.split("/");

        		dateTimeMontaggio = split[1] + "/" + split[0] + "/" + split[2] + " " + oraNotEn;
        	}
        	
        	m_lu.TextView_SetText(fV(R.id.txtDateTimeMontaggio), dateTimeMontaggio);

        	//usato km / miglia
        	String usatoKmMiglia = hashDatiPrecedentiComp.get("usatokm");
        	String usatoMesi = hashDatiPrecedentiComp.get("usatomesi");

        	usatoKmMiglia = usatoKmMiglia.equals("") ? "0": usatoKmMiglia;
        	usatoMesi = usatoMesi.equals("") ? "0" : usatoMesi;
        	
        	CheckBox chkUsato = (CheckBox)fV(R.id.chkUsato);
        	// The used box is checked only when both km and months are non-zero; otherwise both
        	// fields are disabled and left empty.
        	chkUsato.setChecked(!usatoKmMiglia.equals("0") && !usatoMesi.equals("0"));
        	if (chkUsato.isChecked())
	        {
                m_lu.TextView_SetText(fV(R.id.txtUsatoMesi), usatoMesi);
                m_lu.TextView_SetText(fV(R.id.txtUsatoKm), usatoKmMiglia);
	        }
	        else
	        {
	        	fV(R.id.txtUsatoMesi).setEnabled(false);
	        	fV(R.id.txtUsatoKm).setEnabled(false);
	        }
        	
        	String dataAcquisto = hashDatiPrecedentiComp.get("dataacquisto");
        	// A literal "null" string counts as no purchase date.
        	if (dataAcquisto.equals("null")) dataAcquisto         = "";
        	this.dateAcquisto = dataAcquisto;
        	
        	// If a stored date does not split into three parts, both the shown and the kept value
        	// are cleared, so saving writes SQL null.
        	if (ml.getCurLang() == 1)
        	{
        		if (!dataAcquisto.equals("") && !dataAcquisto.equals("NOTFOUND!"))
        		{
            		try {
                		String[] split = dataAcquisto.split("/");
            			dataAcquisto = split[1] + "/" + split[0] + "/" + split[2];
            		} catch (Exception e)
            		{
            			//in caso di problemi non importa formattare
            			dataAcquisto = "";
            			dateAcquisto = "";
            		} 
        		}            		
        	}
        	
            m_lu.TextView_SetText(fV(R.id.txtDataDiAcquisto), dataAcquisto);
            
            // Each of the three missing-cost markers is passed on as the single value "NOTFOUND!".
            m_lu.TextView_SetConditionalText(fV(R.id.txtCostoDiAcquisto), (
            		hashDatiPrecedentiComp.get("costoacquisto").equals("NOTFOUND!") || 
            		hashDatiPrecedentiComp.get("costoacquisto").equals("null") ||
            		hashDatiPrecedentiComp.get("costoacquisto").equals("") ) ? 
            				"NOTFOUND!" : hashDatiPrecedentiComp.get("costoacquisto"), "");
        }
        else
        {
        	// Outside edit mode the used box starts unchecked, so its two fields start disabled.
        	SetViewsUsato(false);
        }
    }    
    
	@Override
	public void onResume() {
		super.onResume();

    	// Each branch of TextViewClickHandler makes its field unclickable before opening an input,
    	// so a second tap can't open another. Here every such field is made clickable again.
    	fV(R.id.txtMarca).setClickable(true);
    	fV(R.id.txtModello).setClickable(true);
    	
    	fV(R.id.txtDateTimeMontaggio).setClickable(true);
    	fV(R.id.txtDataDiAcquisto).setClickable(true);
    	fV(R.id.txtCostoDiAcquisto).setClickable(true);
    	
    	fV(R.id.txtUsatoKm).setClickable(true);
    	fV(R.id.txtUsatoMesi).setClickable(true);

        // The scroll is posted to the main thread's queue, so it runs after onResume returns
        // rather than inside it.
        new Handler().post(new Runnable() {

            public void run() {
        		try
        		{
                	if (m_lastScrollPosition != -1) 
                        ((ScrollView)fV(R.id.scrollView1)).smoothScrollTo(0, m_lastScrollPosition);

                	MyLog.d(getApplicationContext(), "onResume - LastScrollPosition: " + m_lastScrollPosition);
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        			SuperExceptionHandler.LogException(getApplicationContext(), e);
        		}
            }
        });
	}
	
	@Override
	public void onPause() {
		super.onPause();

        // Saved here and restored by onResume, which also runs after a configuration change.
        m_lastScrollPosition = ((ScrollView)this.fV(R.id.scrollView1)).getScrollY();
        
        MyLog.d(getApplicationContext(), "onPause - LastScrollPosition: " + m_lastScrollPosition);
	}
	
	/**
	 * Dispatches by view id. Only the used and original checkboxes have an effect.
	 */
	public void CheckBoxClickHandler(View view)
	{
		if (view.getId() == R.id.chkUsato)
		{
			SetViewsUsato(((CheckBox)view).isChecked());
		}
		else if (view.getId() == R.id.chkComponenteOriginale)
		{
			SetViewsOriginale(((CheckBox)view).isChecked());
		}
	}
	
	private void SetViewsOriginale(boolean componenteOriginale)
	{
		if (componenteOriginale)
		{
			fV(R.id.txtDateOriOnBike).setVisibility(View.VISIBLE);
			// INVISIBLE keeps the hidden view's space, so the two date views swap without moving
			// the rest of the form.
			fV(R.id.txtDateTimeMontaggio).setVisibility(View.INVISIBLE);
		}
		else
		{
			fV(R.id.txtDateOriOnBike).setVisibility(View.INVISIBLE);
			fV(R.id.txtDateTimeMontaggio).setVisibility(View.VISIBLE);
		}
	}
	
	private void SetViewsUsato(boolean checkedUsato)
	{
    	// Only the enabled state changes; any values already in the fields are kept and still read
    	// by SalvaDati.
    	fV(R.id.txtUsatoKm).setEnabled(checkedUsato);
    	fV(R.id.txtUsatoMesi).setEnabled(checkedUsato);
	}
	
    public void TextViewClickHandler(View view)
    {
    	try
    	{
	    	String text_value = m_lu.View_getText(view);
	    	
	        if (view.getId() == R.id.txtDateTimeMontaggio)
	        {
	    		fV(view.getId()).setClickable(false);
	    		ShowDialogAskForDateTime(getString(R.string.label_mese_anno_di_montaggio), text_value, DIALOG_DATETIME_MONTAGGIO);
	        }   
	        
	        else if (view.getId() == R.id.txtUsatoKm)
	        { 
	    		fV(view.getId()).setClickable(false);

    			// Both unit systems reuse DIALOG_KMUSO, and an empty field opens the dialog at
    			// "0000".
    			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
    				ShowDialogAskForNumber6(getString(R.string.label_km_gia_percorsi), text_value.equals("") ? "0000" : text_value, DIALOG_KMUSO, false, true);
    			else
    				ShowDialogAskForNumber6(getString(R.string.label_miglia_gia_percorse), text_value.equals("") ? "0000" : text_value, DIALOG_KMUSO, false, true);
	        } 
	        
	        else if (view.getId() == R.id.txtUsatoMesi)
	        {
	    		fV(view.getId()).setClickable(false);
	    		ShowDialogAskForNumber3(getString(R.string.label_mesi_di_utilizzo), text_value.equals("") ? "0000" : text_value, DIALOG_MESIUSO);
	        } 
	        
	        else if (view.getId() == R.id.txtDataDiAcquisto)
	        {
	    		fV(view.getId()).setClickable(false);
	    		// 99993 is matched in onActivityResult, which stores the picked date.
	    		ShowDialogAskForDate(getString(R.string.label_data_di_acquisto), text_value.equals("") ? "" : text_value, 99993);
	        }
	        
	        else if (view.getId() == R.id.txtCostoDiAcquisto)
	        {
	    		fV(R.id.txtCostoDiAcquisto).setClickable(false);
	    			    
			    // The cost is entered in a separate number-entry activity with up to 7 digits and
			    // decimals allowed. Its result returns under request code 99994.
			    Bundle b = new Bundle();
			    
			    b.putString("Title",getString(R.string.label_costo_di_acquisto));
			    b.putString("LangCode", "" + ml.getCurLang());
			    b.putString("DecimalsAllowed", "true");
			    b.putString("MaxDigits", "7");
			    b.putString("LastValue", text_value);
			    StartActivityForResult(ToolInsNumber.class, ToolInsNumberPortrait.class, b, 99994);
	        }	   
	        
	        else if (view.getId() == R.id.txtMarca)
	        {
	        	fV(R.id.txtMarca).setClickable(false);
	        	
		        // Brands come pipe-separated, and a trailing pipe is dropped. Both sides are
		        // lowercased and wrapped in pipes before searching, so "sram" matches "Sram" but
		        // "Sr" does not. For example, "Shimano|Sram|" with text "Campagnolo" becomes
		        // "Shimano|Sram|Campagnolo", and the bike's own brand is appended if still absent.
		        String marche = getPartsBrands();

		        if (marche.endsWith("|")) marche = marche.substring(0, marche.length() - 1);
		        
		        String marcaSceltoSpinner = MiscUtils.FirstUpperRestLower(text_value);

		        if (
		        		!marcaSceltoSpinner.trim().equals("") && 
		        		("|" + marche.toLowerCase() + "|").indexOf("|" + marcaSceltoSpinner.toLowerCase() + "|") == -1
		        		)
		        {		        	
		        	//aggiungo la marca dalla lista palesemente non presente
		        	marche += "|" + marcaSceltoSpinner;
		        }
		        
		        //se non e' presente la marca bici, la inserisco in coda
		        if (("|" + marche.toLowerCase() + "|").indexOf("|" + m_globals.getMarcaBici().toLowerCase() + "|") == -1)
		        {
		        	marche += "|" + m_globals.getMarcaBici();
		        }

		        String[] arrMarche = marche.split("\\|");		        
		                        
		        ShowDialogAskForBrand(getString(R.string.dialog_title_marca_del_componente), 
        			marcaSceltoSpinner,
        			sortBrands(arrMarche), DIALOG_MARCA);
	        }
	        
	        else if (view.getId() == R.id.txtModello) 
	        {
	    		fV(R.id.txtModello).setClickable(false);
	    		ShowDialogAskForText(getString(R.string.label_modello), text_value, DIALOG_MODELLO);
	        }
    	}
    	catch(Exception e)
		{
			// Any error is reported to analytics and logged, and no input is opened.
			FlurryAgent.onError("SostituisciComponenteTextViewClick", "error msg: " + e.getMessage() + "\nStacktrace: " + MiscUtils.getStackTrace(e), "CambiaComponente");
			
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
    }
    
    public void ButtonClickHandler(View view)
    {
    	if (view.getId() == R.id.btnSalva)
    	{
    		SalvaDati();
    	}    		
    }
    
    boolean marcaCustom;
	
    @Override
    public void DialogPressedButtonOk(int dialogId)
    {
    	super.DialogPressedButtonOk(dialogId);
    	
    	//se non e' errore per manca altri input
    	if (dialogId != DIALOG_ALERT_ON_SAVE)
    	{
    		// OK on any one-button dialog other than the validation alert leaves this screen for
    		// the component view.
    		VediComponente(true);
    	}	
    }
    
    @Override
    public void DialogPressedButtonOk(int dialogId, String input, String input_code, boolean dummy)
    {
    	super.DialogPressedButtonOk(dialogId, input, input_code, dummy);
    	
		switch (dialogId)
		{

			case DIALOG_DATETIME_MONTAGGIO:
				// Keeps the picker's day-first text before reformatting it for display, because
				// SalvaDati parses this field.
				this.dateTimeMontaggio = input;

				if (ml.getCurLang() == 1 && !input.equals(""))
				{
					String oraNotEn = input.substring(input.indexOf(" ")).trim();

					String[] split = input.replace(oraNotEn, "").trim().split("/");

					input = split[1] + "/" + split[0] + "/" + split[2] + " " + oraNotEn;
				}

				m_lu.TextView_SetText(fV(R.id.txtDateTimeMontaggio), input);
				break;

			case DIALOG_MODELLO:
				m_lu.TextView_SetText(fV(R.id.txtModello), input);
				if (m_dial != null) 
    				try 
    				{
    					m_dial.dismiss(); 
    				} 
    				catch (Exception e)
					{
		    			e.printStackTrace();
		    			SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
				
				fV(R.id.txtModello).setClickable(true);
				break;
				
			case DIALOG_MESIUSO:
                    
	                String text = "";
	                // An all-zero input shows as empty, and any other input loses its leading
	                // zeros through Integer.valueOf. For example, "000" gives "" and "012" gives
	                // "12".
	                if (!input.replace("0", "").equals(""))
	                {
	                	text = "" + Integer.valueOf(input);
	                }

	                m_lu.TextView_SetText(fV(R.id.txtUsatoMesi), text);
	                
					break;             

			case DIALOG_KMUSO:
                    
	                String text1 = "";
	                // An all-zero input shows as empty. Any other input is parsed as a double and
	                // formatted by DoubleToString.
	                if (!input.replace("0", "").equals(""))
	                {
	                	text1 = m_bikeSituation.DoubleToString(Double.valueOf(input));
	                }

	                m_lu.TextView_SetText(fV(R.id.txtUsatoKm), text1);
	                
					break;     
					
			case DIALOG_MARCA:

				View txtMarca = fV(R.id.txtMarca);

                // An empty choice clears the tag, so saving reports the brand as missing.
                // "<BTN_ALTRO_PRESSED>" opens free-text entry instead of setting a brand. Any
                // other value is a brand from the list, so marcaCustom is reset.
                if (input.equals(""))
                {
                	txtMarca.setTag(null);
                }
                else if (input.equals("<BTN_ALTRO_PRESSED>"))
                {
            		ShowDialogAskForText(getString(R.string.dialog_title_marca_del_componente), "", DIALOG_MARCA_INPUT_TEXT);                	
                }
                else
                {
                	marcaCustom = false;
                	
                	txtMarca.setTag("OK");
                	
    	        	m_lu.TextView_SetText(txtMarca, input);
                }
                
				break;
				
			case DIALOG_MARCA_INPUT_TEXT:
				
				int txtMarcaId = R.id.txtMarca;
				
				View txtMarca2 = fV(txtMarcaId);
				
				if (input.equals(""))
                {
                	txtMarca2.setTag(null);
                }
				else
				{
					// A typed brand sets marcaCustom, so SalvaDati sends a custom_brand_component
					// analytics event with it.
					marcaCustom = true;
					
	                input = MiscUtils.FirstUpperRestLower(input);
					txtMarca2.setTag("OK");
				}
    	        m_lu.TextView_SetText(fV(txtMarcaId), input);
				
				if (m_dial != null) 
    				try 
    				{
    					m_dial.dismiss(); 
    				} 
    				catch (Exception e)
					{
		    			e.printStackTrace();
		    			SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
				
				break;

				
		}    	
    }    
    
	protected void onActivityResult(int requestCode,
	        int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		
	    // Results of the number and date activities arrive with result code 99995, with the value
	    // under "ReturnedValue".
	    if (resultCode == 99995)
	    {
			Bundle bParams = data.getExtras();
			String valoreRestituito = (String) bParams.get("ReturnedValue");
			
	    	switch (requestCode)
	    	{
		    	case DIALOG_KMUSO:
	                    m_lu.TextView_SetText(fV(R.id.txtUsataKm), valoreRestituito);
		    		break;
		    		
		    	case DIALOG_MESIUSO:
	                    m_lu.TextView_SetText(fV(R.id.txtUsataMesi), valoreRestituito);
		    		break;
		    		
		    	case 99993:
		    		
		    		try
		    		{
		    			int txtDataAcq = R.id.txtDataDiAcquisto;
		    			
		    			// Kept day-first for the insert. For language 1 the shown text is swapped
		    			// to month-first, with a trailing space.
		    			dateAcquisto = valoreRestituito;
		    			
		    			if (ml.getCurLang() == 1)
		    			{
		    				if (!valoreRestituito.equals(""))
		    				{
			    				String[] split = valoreRestituito.split("/");
			    				valoreRestituito = split[1] + "/" + split[0] + "/" + split[2] + " ";
		    				}
		    			}
		    			
	    				m_lu.TextView_SetText(fV(txtDataAcq), valoreRestituito);
		    		}
		    		catch(Exception x)
		    		{
		    			x.printStackTrace();
		    			SuperExceptionHandler.LogException(getApplicationContext(), x);
		    		}
		    		
		    		break;
		    		
		    	case 99994:

		    		int txtCostoDiAcq = R.id.txtCostoDiAcquisto;
    				// SalvaDati reads the cost back from this view, so no field is set.
    				m_lu.TextView_SetText(fV(txtCostoDiAcq), valoreRestituito);
		    		break;
	    	}	    	
	    } 
	}

	private void SalvaDati()
	{	
		// Validates, parses the mounting date, picks the target id, and only then opens the
		// transaction.
		View txtMarca = fV(R.id.txtMarca);
		
		boolean marcaVuota = txtMarca.getTag() == null;
		
		String marca = MiscUtils.FirstUpperRestLower(m_lu.View_getText(txtMarca));
		String modello = MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtModello)));
		
		String montaggio;
        
		CheckBox chkOriginale = (CheckBox)fV(R.id.chkComponenteOriginale);
		
		// An original component is dated to the first day of the bike's purchase month at 00:00,
		// day first as the picker gives it. For example, month 3 gives "01/03/yyyy 00:00" in every
		// language.
		if (chkOriginale.isChecked())
		{
			montaggio = "01/" + (meseBike < 10 ? "0" : "") + meseBike + "/" + annoBike + " 00:00";
		}
		else
		{
			montaggio = dateTimeMontaggio;
			if (montaggio.equalsIgnoreCase("")) montaggio = "null";
		}
		
		String usatoKm = m_lu.View_getText(fV(R.id.txtUsatoKm), true);
		String usatoMesi = m_lu.View_getText(fV(R.id.txtUsatoMesi), true);
		String costoAcquisto = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto), true);
		
		if (montaggio.equalsIgnoreCase("")) montaggio = "null";
		
		// For the imperial system the entered miles are converted to km. Empty values become the
		// text "null", which the insert concatenates unquoted, so SQL stores NULL.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
		{
			if (!usatoKm.equalsIgnoreCase(""))
				usatoKm = "" + m_bikeSituation.GetKmFromMiles(usatoKm);
			else
				usatoKm = "null";
		}
		else
		{
			if (usatoKm.equalsIgnoreCase(""))
				usatoKm = "null";
		}
		
		// A zero in months or cost is stored as NULL as well.
		if (usatoMesi.equalsIgnoreCase("0"))
			usatoMesi = "null";
		
		if (dateAcquisto.equalsIgnoreCase(""))
			dateAcquisto = "null";
		
		if (costoAcquisto.equalsIgnoreCase("0"))
			costoAcquisto = "null";
		
		// Saving needs a mounting date, a brand marked by the tag, and a model.
		if (montaggio.equals("null") || marcaVuota || modello.equals(""))
		{
			ShowOneButtonDialog(getString(R.string.dialog_necessario_inserire_dati_componente), getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
			return;
		}
		
		CheckBox chkUsato = (CheckBox)fV(R.id.chkUsato);
		
		// A used component needs both its distance and its months.
		if (chkUsato.isChecked() && (usatoKm.equals("null") || usatoMesi.equals("null")))
		{
			ShowOneButtonDialog(getString(R.string.dialog_per_componente_usato_bisogna_inserire), getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
			return;
		}	
		
        // Splits the day-first date. For example, "05/03/2020 07:30" gives g "05", m "03", a
        // "2020", or "07" and mi "30", which go unquoted into the insert.
        String data = montaggio.split(" ")[0];
        StringTokenizer st = new StringTokenizer(data, "/");

        String g = st.nextToken();
        String m = st.nextToken();
        String a = st.nextToken();

        st = new StringTokenizer(montaggio.split(" ")[1], ":");
        
        String or = st.nextToken();
        String mi = st.nextToken();

        String idComp;
        String descrizione;
        
        // With macro type "0" the id stays the same. Otherwise the id and description come from
        // the spinner's selected row.
        if (m_macroTipo.equals("0"))
        {
            descrizione = m_lu.View_getText(fV(R.id.txtComponente));
            idComp = m_idComponente;
        } 
        else 
        {
            idComp = m_lu.Spinner_GetValue(fV(R.id.spinnerTipo), m_arrTipoComponente, "id_componente");
           	descrizione = m_lu.Spinner_GetValue(fV(R.id.spinnerTipo), m_arrTipoComponente, "descrizione");
        }
		
		// Commits only when b is still true at the end. An exception, or any false result, leaves
		// the transaction unmarked, so endTransaction rolls back.
		m_db.OpenDb();
		
		m_db.beginTransaction();

		try
		{
			boolean b;
			
			// A new non-original part moves the old row to spare parts if it exists. An edit, or a
			// new original part, deletes the old row instead.
			if (!chkOriginale.isChecked() && !isEdit)
			{
				String queryIlComponentePrevuoVeramenteCera = "select 1 from elencocomponenti " + 
								" where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;
								
				ArrayList<Hashtable<String,String>> arrRisult = m_db.ExecuteQuery(queryIlComponentePrevuoVeramenteCera);
				
				//verifico se c'era il precedente componente montato sulla bici: potrebbe anche non esserci
				if (arrRisult.size() > 0)
				{
					DBRicambi dBRicambi = new DBRicambi(m_db);
					
					//sposto il ricambio nell'apposito posto
					b = dBRicambi.SpostaComponenteInRicambi(m_idBici, m_idComponente);
				}
				else
				{
					b = true;
				}
			}
			else
			{
				//cancello il componente attuale
				String deleteQuery = "delete from ElencoComponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;			
				b = m_db.ExecuteUpdate(deleteQuery); 
			}
			
			if (marcaCustom)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("brand", marca);
				FlurryUtils.flurryOnEvent("custom_brand_component", params);
			}
			
			if (b)
			{
				// When hashDatiPrecedentiComp is present, the column list ends with id_ricambio,
				// and its value is appended below. descrizione, marca and modello go through
				// cambiaApici, and the tags have their single quotes doubled.
				String queryInserimento = 
						(hashDatiPrecedentiComp != null ?
						"insert into ElencoComponenti (" +
						"id_bici, id_componente, id_macrotipocomponente, annomontaggio, mesemontaggio, giornomontaggio, " + 
						"oramontaggio, minutomontaggio, descrizione, marca, modello, vediinfo, vedisost, vediattn " + 
						" , usatokm, usatomesi, " + 
						"dataacquisto, costoacquisto, timestamp, componente_originale, tags " + ",id_ricambio" + 
						") values (" :
						
						"insert into ElencoComponenti (" +
						"id_bici, id_componente, id_macrotipocomponente, annomontaggio, mesemontaggio, giornomontaggio, " + 
						"oramontaggio, minutomontaggio, descrizione, marca, modello, vediinfo, vedisost, vediattn " +
						" , usatokm, usatomesi, " + 
						"dataacquisto, costoacquisto, timestamp, componente_originale, tags " +
						") values (") +
                        m_idBici + "," + idComp + "," + m_macroTipo + "," + a + "," + m + "," + g + "," + 
                        or + "," + mi +
                        "," + "'" + MiscUtils.cambiaApici(descrizione) + "'," + "'" + MiscUtils.cambiaApici(marca) + "'," + 
                        "'" + MiscUtils.cambiaApici(modello) + "'," + m_vediinfo + "," + m_vedisost + 
                        "," + m_vediattn + "," +  
						usatoKm + "," + usatoMesi + "," +
						(dateAcquisto.equals("null") ? "null" : "'" + dateAcquisto + "'") + "," +
						(costoAcquisto.equals("null") ? "null" : "'" + costoAcquisto + "'") + ", " + 
						DBUtils.getRightMillisIns(a, m, g, or, mi) + "," +
						(chkOriginale.isChecked() ? "1" : "0") 
						+ ",'" + givenTags.replace("'", "''") + "'"
						;
				
				// An empty id_ricambio is written as NULL; any other value is written unquoted.
				if (hashDatiPrecedentiComp != null)
				{
						queryInserimento += ", ";
						queryInserimento += 
								hashDatiPrecedentiComp.get("id_ricambio").equals("") ? "null" :	 
								hashDatiPrecedentiComp.get("id_ricambio");
						
				}
						
				queryInserimento += ")";
						
                WriteDebugLog(getApplicationContext(), "Query sost. componente: " + queryInserimento);
                
				b = m_db.ExecuteUpdate(queryInserimento);
			}

			if (b)
			{
				// If the type changed during an edit, ScambiaComponente is called with the bike,
				// the new id and the old id.
				if (!m_idComponente.equals(idComp))
				{
					//in modifica, se e' cambiata la tipologia scambio i componenti
					if (isEdit)
					{
						DBComponenti dBComponenti = new DBComponenti(m_db);
						dBComponenti.ScambiaComponente(this.m_idBici, idComp, this.m_idComponente);
					}
				}
				
                if (!this.isEdit)
                {
                	// A replacement deletes the Avvisi rows of the old component. The result of
                	// that delete decides whether the transaction commits.
                	b = m_db.ExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici + " and id_componente = " + m_idComponente);
                }
                
				// Records the new id as the current component before the bike situation is rebuilt
				// for it.
				m_globals.setId_componente(idComp);
				
                m_bikeSituation.GenerateBikeSituation(m_idBici, idComp);                
			}
			else
			{
				MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
			}

			if (b)
			{
				m_db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		finally
		{			
			m_db.endTransaction();
			
			m_db.CloseDb();
		}
	}
}
