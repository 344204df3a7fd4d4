/*
 * Lets the user replace one component of a bike with a new one. onCreate reads the bike's purchase
 * month and year and the current component's row, prefills brand and model from the caller's
 * parameters, and, when the component has a macro type, fills a type spinner with alternatives
 * filtered by bike type. Clicks on fields open input dialogs or a number-entry activity, and the
 * results come back through DialogPressedButtonOk and onActivityResult into the text views.
 * SalvaDati later reads those views, validates them, deletes the old row or moves it into spare
 * parts, and inserts the new row. It then clears photos and alerts and calls
 * GenerateBikeSituation, whose completion listener, registered in onCreate, shows the outcome
 * dialog.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.content.Intent;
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
import it.obvaria.bikeactivitylib.db.DBRicambi;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tools.ToolInsNumber;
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
 * ATTENZIONE: si possono sostituire solo i componenti che fanno parte della categoria della bici
 */
public class CambiaComponente extends CustomActivity {

	// dialogs
	private static final int DIALOG_DATETIME_MONTAGGIO = 1;
	/**
	 * Dialog codes are passed to the Show... helpers and come back as _dialogCode in
	 * DialogPressedButtonOk. DIALOG_KMUSO and DIALOG_MESIUSO are also matched as request codes in
	 * onActivityResult.
	 */
	private static final int DIALOG_KMUSO = 4;
	private static final int DIALOG_MESIUSO = 5;
	private static final int DIALOG_MARCA = 6;
	private static final int DIALOG_MARCA_INPUT_TEXT = 7;
	private static final int DIALOG_MODELLO = 9;
	/**
	 * Used for every validation warning in SalvaDati. DialogPressedButtonOk(int) does nothing for
	 * this code, so the user stays on the form, while any other code returns to the component
	 * view.
	 */
	private static final int DIALOG_ALERT_ON_SAVE = 100;

	// parameter keys
	public static final String MARCA_PRECEDENTE = "MarcaPrec";
	/**
	 * Both keys are read from m_parametriPassati in onCreate, and equals is called on the brand
	 * value, so callers are expected to pass both.
	 */
	public static final String MODELLO_PRECEDENTE = "ModelloPrec";
	
	//custom standard strings
	private String CLICCA_PER_DESCRIZIONE;
	
	//other global variables
	ArrayList<Hashtable<String, String>> m_arrTipoComponente;
	/**
	 * Holds "0" when the component has no types and no spinner is shown; otherwise holds the macro
	 * type id that filters the spinner and is written into the new row.
	 */
	String m_macroTipo;
	/**
	 * Copied from the current component's row and written unchanged into the inserted row.
	 */
	String m_vediinfo, m_vedisost, m_vediattn;
	/**
	 * -1 means no position has been saved yet. onPause stores the ScrollView offset and onResume
	 * scrolls back to it.
	 */
	int m_lastScrollPosition = -1;
	/**
	 * The bike's purchase year and month. They fill txtDateOriOnBike and become the mounting date
	 * when the "original" checkbox is checked. They stay -1 when the bike id is empty or the query
	 * fails.
	 */
	int annoBike = -1;
	int meseBike = -1;
	/**
	 * Set to true after a brand is typed in the free-text dialog and to false when one is picked
	 * from the list. SalvaDati sends an analytics event only when it is true.
	 */
	boolean marcaCustom;
	
	@Override
    public void onStart()
    {
		super.onStart();
    	// Opens the analytics session that onStop closes with onEndSession.
    	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
    }

	@Override
	public void onStop() {
		super.onStop();
    	FlurryAgent.onEndSession(this);
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();

		//return explicitly to calling activity
		VediComponente(true);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cambiacomponente);
		// Replaces the process-wide default uncaught exception handler each time this screen is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler());

		FlurryUtils.flurryInsertActivity("CambiaComponente");

		// Cached so that a prefilled brand equal to this placeholder label is treated as no brand.
		CLICCA_PER_DESCRIZIONE = getString(R.string.label_clicca_per_descrizione);
        
		//view initialization
		m_lu.SetLocalizedHint(fV(R.id.txtMarca), getString(R.string.label_marca));
		m_lu.SetLocalizedHint(fV(R.id.txtModello), getString(R.string.label_modello));
		m_lu.SetLocalizedHint(fV(R.id.txtDateTimeMontaggio), getString(R.string.label_data_montaggio));
		m_lu.SetLocalizedText(fV(R.id.labelAcquistatoUsato), getString(R.string.label_acquistato_usato));
		// The hint shows km or miles depending on the unit system. SalvaDati converts miles back
		// to km before storing.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
			m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm), getString(R.string.label_usato_km));
		else
			m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm), getString(R.string.label_usato_miglia));
		m_lu.SetLocalizedHint(fV(R.id.txtUsatoMesi), getString(R.string.label_usato_mesi));
		m_lu.SetLocalizedHint(fV(R.id.txtDataDiAcquisto), getString(R.string.label_data_di_acquisto));
		m_lu.SetLocalizedHint(fV(R.id.txtCostoDiAcquisto), getString(R.string.label_costo_di_acquisto));

		// All database-driven setup runs only with a bike id. Without one, annoBike and meseBike
		// keep -1 and the spinner is not filled.
		if (!m_idBici.equals(""))
		{
			// Opened before the try so the finally block closes it even when a query or number
			// parse throws. Such exceptions are only printed, and the remaining views stay as the
			// layout defines them.
			m_db.OpenDb();
			
			try
			{
				//prendo la data di acquisto bici
				Hashtable<String, String> hash = m_db.ExecuteQuery("select annoacquisto,meseacquisto from parcobici where id_bici = " + m_idBici).get(0);
				annoBike = Integer.valueOf(hash.get("annoacquisto"));
				meseBike = Integer.valueOf(hash.get("meseacquisto"));
				
				m_lu.TextView_SetText(fV(R.id.txtDateOriOnBike), m_decodifiche.decodificaMese(meseBike) + " " + annoBike);				
				
				// Joins the bike's component list with the translations for the current language,
				// limited to this bike and component. The single expected row supplies the
				// description, macro type and the three flags.
				String query = "select translation descrizione, id_macrotipocomponente, vediinfo, vedisost, vediattn from ElencoComponenti, LangComponenti"+
					" where ElencoComponenti.id_componente = LangComponenti.id_componente and id_bici = "+ m_idBici + 
					"  and id_lang = " + ml.getCurLang() + 
					" and ElencoComponenti.id_componente = " + m_idComponente;				
				m_arrDati = m_db.ExecuteQuery(query);

				m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici + "</B>");
				
				//la descrizione di questo componente viene prima presa dal valore restituito ed eventualmente sostituita da volta in volta se
				//il componente é all'interno di un macrotipo
				m_lu.TextView_SetText(fV(R.id.txtComponente), (getFirstValue("descrizione")));
				
				//gestione precompilazioni marca e modello
				String marcaPrec = m_parametriPassati.getString(MARCA_PRECEDENTE);
				// The placeholder label means no brand was set, so it is turned into an empty
				// brand.
				if (marcaPrec.equals(CLICCA_PER_DESCRIZIONE))
					marcaPrec = "";
				String modelloPrec = m_parametriPassati.getString(MODELLO_PRECEDENTE);				
				View v = fV(R.id.txtMarca);
				// The tag on txtMarca is the "brand entered" flag, null when missing and "OK" when
				// set. SalvaDati checks the tag, not the text.
				v.setTag(marcaPrec.equals("") ? null : "OK");
				m_lu.TextView_SetConditionalText(fV(R.id.txtMarca), marcaPrec, ""); //txtMarca
				m_lu.TextView_SetText(fV(R.id.txtModello), modelloPrec); //txtModello
				
				//determino se carico o no la tipologia del componente e la carico
				m_macroTipo = m_arrDati.get(0).get("id_macrotipocomponente");
				m_vediinfo = m_arrDati.get(0).get("vediinfo");
				m_vedisost = m_arrDati.get(0).get("vedisost");
				m_vediattn = m_arrDati.get(0).get("vediattn");
				
				if (m_macroTipo.equals("0")){
					//il componente non prevede tipologie, semplicemente nascondo lo spinner
					fV(R.id.spinnerTipo).setVisibility(View.GONE);
				}
				else{
					//creazione spinner
					View viewSpinner;
					//creo e carico lo spinner
					viewSpinner = fV(R.id.spinnerTipo);
					
					//E QUI DEVO CARICARE LA TIPOLOGIA		
					String whereCond = "";
					
					//limito i componenti selezionabili in base al tipo di bici
					switch (m_globals.getTipologiaBici()) {
					// Restricts candidate ids by bike type. Case 1 keeps ids 41 to 149, case 2
					// keeps ids below 41 except four listed ids, and case 3 keeps all ids below
					// 41. Any other value adds no restriction.
					case 1:
						whereCond += "and componenti.id_componente >= 41 and componenti.id_componente < 150";
						break;
					case 2:
						whereCond += "and componenti.id_componente < 41 and componenti.id_componente not in (4,19,20,34)";
						break;
					case 3:
						whereCond += "and componenti.id_componente < 41";
						break;
					}
					
					// Excludes every component already on this bike except the one being replaced,
					// so the current one stays selectable while the replacement cannot duplicate
					// another entry.
					whereCond += " and id_lang = "+ ml.getCurLang() + " and componenti.id_componente not in (select id_componente from elencocomponenti" +
							" where id_bici = " + m_idBici + " and id_componente <> " + m_idComponente + ") ";

					//gestione dei componenti dedicati in base alla tipologia di bici
					switch (m_globals.getTipologiaBici()) {
					// The comma-wrapped membership test matches whole ids only. For example, id 8
					// searches ",8," in ",88,89,90,91," and finds nothing. When the current id is
					// in a group, the candidates are narrowed to that group.
					case 1:
						if (",88,89,90,91,".indexOf("," + m_idComponente + ",") != -1)
							whereCond += " and componenti.id_componente in (88,89,90,91)";	
						if (",52,73,74,87,".indexOf("," + m_idComponente + ",") != -1)
							whereCond += " and componenti.id_componente in (52,73,74,87)";	
						break;
						
					// Types 2 and 3 share the same two group restrictions.
					case 2:
					case 3:
						if (",-22,-21,".indexOf("," + m_idComponente + ",") != -1)
							whereCond += " and componenti.id_componente in (-22,-21)";	
						
						if (",11,12,".indexOf("," + m_idComponente + ",") != -1)
							whereCond += " and componenti.id_componente in (11,12)";	

						break;
					}
					

					// Candidates share the current macro type and are sorted by translated text.
					// whereCond begins with "and", so it is appended directly after the macro type
					// condition.
					String query1 = "select componenti.id_componente, translation descrizione from componenti, langcomponenti"+
					" where componenti.id_componente = langcomponenti.id_componente and id_macrotipocomponente = " + m_macroTipo + " " + whereCond + " order by translation";
					m_arrTipoComponente = m_db.ExecuteQuery(query1);
					
					SpinnerSettingsBean bean = new SpinnerSettingsBean();
					// The first row is not left empty, and the label text and colours configure
					// the placeholder and selection display.
					bean.setPrimaRigaVuota(false);
					bean.setColorTestoDropdown(getResources().getColor(R.color.orange));
					bean.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.grey));
					bean.setTestoPrimaRigaVuota(getString(R.string.label_tipologia));
					bean.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.orange));
					bean.setSpinnerSimple(true);
					
					//carico anche il pattern in stile complesso
					m_lu.SpinnerComplex_Carica(this.getApplicationContext(), findViewById(R.id.spinnerTipo), m_arrTipoComponente, "descrizione", bean, null);
					
					//carico lo spinner stile classico
					Spinner_Carica(m_arrTipoComponente, "descrizione", this.getApplicationContext(), viewSpinner, false);
					
					//imposto la selezione sul componente attuale
					m_lu.Spinner_SetToValue(viewSpinner, m_arrTipoComponente, "descrizione", getFirstValue("descrizione"));
					
					Spinner spinner = (Spinner) viewSpinner;
					
					//listener selezione
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
														
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			finally
			{
				m_db.CloseDb();
			}
		}
		
		//inserimento condizionale campi se si seleziona una checkbox
		SetViewsUsato(false);
		
		// Setta l'oggetto che dovrà ricevere una notifica nel momento
		// in cui gli aggiornamenti del messaggio di situazione saranno terminati
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			
			@Override
			public void onUpdateMessagesFinished(boolean result) {
				// When chkComponenteOriginale is checked, the old row was deleted rather than
				// moved, so the spare-parts note is left out of the message.
				if (result){
					//visualizzo messaggio con/senza ricambio
					ShowOneButtonDialog( getString(R.string.dialog_componente_sostituito) + 
							( ((CheckBox) fV(R.id.chkComponenteOriginale)).isChecked() ? "" : 
								"\n\n" + getString(R.string.label_vecchio_componente_nei_ricambi) ) , getString(R.string.buttons_chiudi));
				}
				
				else
					ShowOneButtonDialog( getString(R.string.dialog_componente_non_sostituito), getString(R.string.buttons_chiudi));
			}
		});
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	//abilitazione dei campi cliccabili (riabilitati dopo la chiusura del dialog in modo da prevenire l'apertura di troppi contemporaneamente)
    	fV(R.id.txtMarca).setClickable(true);
    	fV(R.id.txtModello).setClickable(true);
		fV(R.id.txtDateTimeMontaggio).setClickable(true);
		fV(R.id.txtDataDiAcquisto).setClickable(true);
		fV(R.id.txtCostoDiAcquisto).setClickable(true);
		fV(R.id.txtUsatoKm).setClickable(true);
		fV(R.id.txtUsatoMesi).setClickable(true);
		
		
		// Posted to run on a later message of the main thread, after layout, so the ScrollView can
		// scroll to the saved offset.
		new Handler().post(new Runnable(){
		      public void run(){
		    	  try{
		    		  if (m_lastScrollPosition != -1)
		    			  ((ScrollView)fV(R.id.scrollView1)).smoothScrollTo(0, m_lastScrollPosition);
			  			MyLog.d("onResume - LastScrollPosition: " + m_lastScrollPosition);
			  		}
		    	  catch (Exception e) {
					e.printStackTrace();
				}
		      }
		    });
		
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	//recupero (memorizzo) la posizione dell'ultimo scroll fatto
    	m_lastScrollPosition = ((ScrollView)fV(R.id.scrollView1)).getScrollY();
    	
		MyLog.d("onPause - LastScrollPosition: " + m_lastScrollPosition);
    }
    
    public void CheckBoxClickHandler(View view)
    {
    	// Dispatches by view id. chkUsato toggles the used-part fields and chkComponenteOriginale
    	// swaps the two date views.
    	if (view.getId() == R.id.chkUsato)
    		SetViewsUsato(((CheckBox)view).isChecked());
    	else if (view.getId() == R.id.chkComponenteOriginale)
    		SetViewsOriginale(((CheckBox)view).isChecked());
    }
    
    private void SetViewsOriginale(boolean checked)
    {
    	// When checked, the bike's purchase date is shown and the mount date field is hidden.
    	// INVISIBLE keeps its space. SalvaDati then builds the date from annoBike and meseBike.
    	if (checked)
    	{
			fV(R.id.txtDateOriOnBike).setVisibility(View.VISIBLE);
			fV(R.id.txtDateTimeMontaggio).setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		fV(R.id.txtDateOriOnBike).setVisibility(View.INVISIBLE);
			fV(R.id.txtDateTimeMontaggio).setVisibility(View.VISIBLE);
    	}    		
    }
    
    private void SetViewsUsato(boolean checked)
    {
    	// Only enables or disables the fields. Their values stay and are still read by SalvaDati,
    	// which requires them only when chkUsato is checked.
    	fV(R.id.txtUsatoKm).setEnabled(checked);
    	fV(R.id.txtUsatoMesi).setEnabled(checked);
    }
    
    public void TextViewClickHandler(View view)
    {
    	try
    	{
	    	// The field's current text becomes the initial value of the dialog that opens.
	    	String lastValue;
	    	lastValue = m_lu.View_getText(view);
	    	
	    	// <editor-fold defaultstate="collapsed" desc="Data di montaggio">
	    	if(view.getId() == R.id.txtDateTimeMontaggio)
	    	{
	    		fV(view.getId()).setClickable(false);
	    		ShowDialogAskForDateTime(getString(R.string.label_mese_anno_di_montaggio), lastValue, DIALOG_DATETIME_MONTAGGIO);
	    	}
	    	// </editor-fold>

	    	// <editor-fold defaultstate="collapsed" desc="Km usato">
	    	else if(view.getId() == R.id.txtUsatoKm)
	    	{
	    		fV(view.getId()).setClickable(false);
	    		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
	    			ShowDialogAskForNumber5(getString(R.string.label_km_gia_percorsi), (lastValue.equals("") ? "0000" : lastValue), DIALOG_KMUSO, false, true);
	    		else
	    			ShowDialogAskForNumber5(getString(R.string.label_miglia_gia_percorse), (lastValue.equals("") ? "0000" : lastValue), DIALOG_KMUSO, false, true);
	    	}
	    	// </editor-fold>

	    	// <editor-fold defaultstate="collapsed" desc="Mesi usato">
	    	else if(view.getId() == R.id.txtUsatoMesi)
	    	{
	    		fV(view.getId()).setClickable(false);
	    		ShowDialogAskForNumber3(getString(R.string.label_mesi_di_utilizzo), (lastValue.equals("") ? "0000" : lastValue), DIALOG_MESIUSO);
	    	}
	    	// </editor-fold>

	    	// <editor-fold defaultstate="collapsed" desc="Data di acquisto">
	    	else if(view.getId() == R.id.txtDataDiAcquisto)
	    	{
	    		fV(view.getId()).setClickable(false);
	    		// 99993 is a request code that onActivityResult matches to fill txtDataDiAcquisto.
	    		ShowDialogAskForDate(getString(R.string.label_data_di_acquisto), (lastValue.equals("") ? "" : lastValue), 99993);
	    	}
	    	// </editor-fold>

	    	// <editor-fold defaultstate="collapsed" desc="Costo di acquisto">
	    	else if(view.getId() == R.id.txtCostoDiAcquisto)
	    	{
	    		fV(R.id.txtCostoDiAcquisto).setClickable(false);
	    		// Opens the number-entry activity with string extras allowing decimals and at most
	    		// 7 digits. Its result returns under request code 99994.
	    		Intent newInt = new Intent(getApplicationContext(), ToolInsNumber.class);
	    		newInt.putExtra("Title", getString(R.string.label_costo_di_acquisto));
	    		newInt.putExtra("LangCode", String.valueOf(ml.getCurLang()));
	    		newInt.putExtra("DecimalsAllowed", "true");
	    		newInt.putExtra("MaxDigits", "7");
	    		newInt.putExtra("LastValue", lastValue);
	    		startActivityForResult(newInt, 99994);
	    	}
	    	// </editor-fold>

	    	else if(view.getId() == R.id.txtMarca)
	    	{	    
	    		fV(R.id.txtMarca).setClickable(false);
	    		
	    		// The brand list is pipe-separated. A trailing pipe is removed so that appending
	    		// with a leading pipe does not create an empty entry.
	    		String elencoBrands = getPartsBrands();
	    		
	    		if (elencoBrands.endsWith("|"))
	    			elencoBrands = elencoBrands.substring(0, elencoBrands.length() - 1);
	    			    		
	    		// The current brand is normalized to an initial capital and appended if missing.
	    		// The test is case-insensitive with pipes around both sides: list "Abc|Def" and
	    		// brand "De" search "|de|" in "|abc|def|", find nothing, and append "De". The
	    		// bike's own brand is added the same way.
	    		String finalBrand = MiscUtils.FirstUpperRestLower(lastValue);
	    		
				if (!finalBrand.trim().equals("")){
					if (("|" + elencoBrands.toLowerCase() + "|").indexOf("|" + finalBrand.toLowerCase() + "|") == -1)
						elencoBrands += "|" + finalBrand;	    		
				}
	    			    			    		
				if (("|" + elencoBrands.toLowerCase() + "|").indexOf("|" + m_globals.getMarcaBici().toLowerCase() + "|") == -1)
					elencoBrands += "|" + m_globals.getMarcaBici();    	
	    		
				// The pipe is escaped because split takes a regular expression.
				String[] arrBrands = elencoBrands.split("\\|");
				
				arrBrands = sortBrands(arrBrands);						    		
				
	    		ShowDialogAskForBrand(getString(R.string.dialog_title_marca_del_componente), finalBrand, arrBrands, DIALOG_MARCA);
	    	}
	    	
	    	// <editor-fold defaultstate="collapsed" desc="Dialog inserisci modello">
	    	else if(view.getId() == R.id.txtModello)
	    	{	    		
	    		fV(R.id.txtModello).setClickable(false);
	    		ShowDialogAskForText(getString(R.string.label_modello), lastValue, DIALOG_MODELLO);
	    	}
	    	// </editor-fold>
    	}
    	catch (Exception e) {
    		// Errors go to analytics with the stack trace. A view already made unclickable stays
    		// so until onResume.
    		FlurryAgent.onError("SostituisciComponenteTextViewClick", "error msg: " + e.getMessage() + "\nStacktrace: " + MiscUtils.getStackTrace(e), "CambiaComponente");
			e.printStackTrace();
		}
    }

    public void ButtonClickHandler(View view)
    {
    	if(view.getId() == R.id.btnSalva)
    	{
    		SalvaDati();
    	}
    }

	@Override
	public void DialogPressedButtonOk(int _dialogCode) {
		// DIALOG_ALERT_ON_SAVE leaves the user on the form to correct data. Every other code,
		// including the result message, returns to the component view.
		switch (_dialogCode) {
			case DIALOG_ALERT_ON_SAVE:
				break;

			//generico
			default:			
				VediComponente(true);
				break;
		}
	}
    
    @Override
    public void DialogPressedButtonOk(int _dialogCode, String _returnedValue1, String _returnedValue2, boolean _dismiss)
    {
    	super.DialogPressedButtonOk(_dialogCode, _returnedValue1, _returnedValue2, _dismiss);
    	
    	switch(_dialogCode)
    	{
	    	// <editor-fold defaultstate="collapsed" desc="Data di montaggio">
	    	case DIALOG_DATETIME_MONTAGGIO:
	    		if (_returnedValue1.equals(""))
	    			m_lu.TextView_SetText(fV(R.id.txtDateTimeMontaggio), "");
	    		else
	    			m_lu.TextView_SetText(fV(R.id.txtDateTimeMontaggio), _returnedValue1);
	    		break;
	    	// </editor-fold>
	    	
	    	// <editor-fold defaultstate="collapsed" desc="Km usato">
	    	case DIALOG_KMUSO:
	    		// A value made only of zeros, such as "0000", clears the field. Otherwise it is
	    		// reformatted; for example, "0120" becomes Double 120.0 before DoubleToString.
	    		if (_returnedValue1.replace("0", "").equals(""))
	    			_returnedValue1 = "";
	    		else
	    			_returnedValue1 = m_bikeSituation.DoubleToString(Double.valueOf(_returnedValue1));
	    		m_lu.TextView_SetText(fV(R.id.txtUsatoKm), _returnedValue1);
	    		break;
	    	// </editor-fold>
	    	
	    	// <editor-fold defaultstate="collapsed" desc="Mesi usato">
	    	case DIALOG_MESIUSO:
	    		// Leading zeros are dropped through Integer.valueOf, so "0012" becomes "12"; all
	    		// zeros clears the field.
	    		if (_returnedValue1.replace("0", "").equals(""))
	    			_returnedValue1 = "";
	    		else
	    			_returnedValue1 = Integer.valueOf(_returnedValue1) + "";
	    		m_lu.TextView_SetText(fV(R.id.txtUsatoMesi), _returnedValue1);
	    		break;
	    	// </editor-fold>

	    	//dialog marca
	    	case DIALOG_MARCA:
	    	{
		    		View v = fV(R.id.txtMarca);
		    		
		    		// An empty answer clears the tag but leaves the text, so SalvaDati treats the
		    		// brand as missing.
		    		if (_returnedValue1.equals(""))
			    		v.setTag(null);
		    		
		    		else if (_returnedValue1.equals("<BTN_ALTRO_PRESSED>")){
	    				ShowDialogAskForText(getString(R.string.dialog_title_marca_del_componente), "", DIALOG_MARCA_INPUT_TEXT);
	    			}
		    		else {
		    			marcaCustom = false;
		    			v.setTag("OK");
		    			m_lu.TextView_SetText(v, _returnedValue1);
		    		}
	    		break;
	    	}
			
			//dialog di inserimento marca custom
			case DIALOG_MARCA_INPUT_TEXT :
			{
				View txtMarca = fV(R.id.txtMarca);
				
				// An empty answer clears both the tag and the text. Otherwise the brand is
				// capitalized, flagged as custom and marked as entered.
				if (_returnedValue1.equals(""))
					txtMarca.setTag(null);
				else{
					marcaCustom = true;
					_returnedValue1 = MiscUtils.FirstUpperRestLower(_returnedValue1);
					txtMarca.setTag("OK");
				}
								
				m_lu.TextView_SetText(fV(R.id.txtMarca) , _returnedValue1);
				// A failure while dismissing the open dialog is printed and otherwise ignored.
				if (m_dial != null)
					try {
						m_dial.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			}
	    		
	    	//dialog modello
	    	case DIALOG_MODELLO:
	    		// Even an empty model is accepted here; SalvaDati rejects an empty model at save
	    		// time.
	    		m_lu.TextView_SetText(fV(R.id.txtModello), _returnedValue1);
	    		if (m_dial != null)
	    			try {
						m_dial.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		fV(R.id.txtModello).setClickable(true);
	    		break;
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 99995 carries a value, and data is read without a null check. Other
		// result codes are ignored.
		if(resultCode == 99995)
		{
			String returnedValue = (String) data.getExtras().get("ReturnedValue");
			switch (requestCode) {
				
	    		case 99994	: // Costo di acquisto
					m_lu.TextView_SetText(fV(R.id.txtCostoDiAcquisto), returnedValue);
					break;

	    		
	    		case 99993	: // Data di acquisto
					m_lu.TextView_SetText(fV(R.id.txtDataDiAcquisto), returnedValue);
					break;

	    		
	    		case DIALOG_MESIUSO	: // Mesi usato
					m_lu.TextView_SetText(fV(R.id.txtUsataMesi), returnedValue);
					break;

	    		
	    		case DIALOG_KMUSO	: // Km usato
					m_lu.TextView_SetText(fV(R.id.txtUsataKm), returnedValue);
					break;
			}
			
		}
	}
    
    private void SalvaDati()
    {
    	boolean marcaNonInserita;
    	View view = fV(R.id.txtMarca);
    	// A brand counts as entered only through the tag set by the dialogs or the prefill,
    	// whatever the text shows.
    	if (view.getTag() == null)
    		marcaNonInserita = true;
    	else
    		marcaNonInserita = false;
    	
		String marca = MiscUtils.FirstUpperRestLower(m_lu.View_getText(view));
		String modello = MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtModello)));
		CheckBox chkOri = ((CheckBox)fV(R.id.chkComponenteOriginale));
		String dateTime;
		
		if (chkOri.isChecked()){
			
				// For an original component the date is day 1 at 00:00 of the bike's purchase
				// month. Language code 1 puts the month first, other languages put the day first;
				// month 3 gives "03/01/" plus the year with code 1.
				if (ml.getCurLang() == 1)
					dateTime = (meseBike < 10 ? "0" : "") + meseBike + "/01/" + annoBike + " 00:00";
				else 					
					dateTime =  "01/" + (meseBike < 10 ? "0" : "") + meseBike + "/" + annoBike + " 00:00";
				
		}else{
			// A blank mount date becomes the literal "null", which fails the required-field check
			// below.
			dateTime = m_lu.View_getText(fV(R.id.txtDateTimeMontaggio));
			if (dateTime.equalsIgnoreCase(""))
				dateTime = "null";
		}
		
		String usatokm = m_lu.View_getText(fV(R.id.txtUsatoKm), true);
		String usatomesi = m_lu.View_getText(fV(R.id.txtUsatoMesi), true);
		String dataAcquisto = m_lu.View_getText(fV(R.id.txtDataDiAcquisto));
		String costoAcquisto = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto), true);
		
		if (dateTime.equalsIgnoreCase(""))
			dateTime = "null";
		
		// Imperial users enter miles, which are converted to km, so usatokm is always stored in
		// km.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
		{
			if (usatokm.equalsIgnoreCase(""))
				usatokm = "null";
			else
				usatokm = m_bikeSituation.GetKmFromMiles(usatokm) + "";
		}
		else
		{
			if (usatokm.equalsIgnoreCase(""))
				usatokm = "null";
		}
		
		// "0" months or cost means not given and becomes the SQL literal null.
		if (usatomesi.equalsIgnoreCase("0"))
			usatomesi = "null";
		if (dataAcquisto.equalsIgnoreCase(""))
			dataAcquisto = "null";
		if (costoAcquisto.equalsIgnoreCase("0"))
			costoAcquisto = "null";

		//devo vedere quali sono i campi obbligatori
		if (dateTime.equals("null") || marcaNonInserita || modello.equals(""))
		{
			ShowOneButtonDialog(getString(R.string.dialog_necessario_inserire_dati_componente), getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
		}
		
		else if (((CheckBox)fV(R.id.chkUsato)).isChecked() && (usatokm.equals("null") || usatomesi.equals("null")))
			ShowOneButtonDialog(getString(R.string.dialog_per_componente_usato_bisogna_inserire), getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
		else
		{				
				String giornomontaggio, mesemontaggio, annomontaggio, oramontaggio, minutomontaggio;
			
				// The date part is split on "/" and the time on ":". Code 1 reads month, day, year
				// and others read day, month, year, mirroring how the original date was built
				// above.
				StringTokenizer tok = new StringTokenizer(dateTime.split(" ")[0], "/");
									
				if (ml.getCurLang() != 1)
				{
					giornomontaggio = tok.nextToken();
					mesemontaggio = tok.nextToken();
					annomontaggio = tok.nextToken();
				}
				else //inglese
				{
					mesemontaggio = tok.nextToken();
					giornomontaggio = tok.nextToken();
					annomontaggio = tok.nextToken();
				}
				
				tok = new StringTokenizer(dateTime.split(" ")[1], ":");
				
				oramontaggio = tok.nextToken();
				minutomontaggio = tok.nextToken();
				
				String descrizione;
				String id_componente;
				// Without a macro type the id and shown description stay the same. Otherwise the
				// selected spinner row supplies both, so the new id may differ from
				// m_idComponente.
				if (m_macroTipo.equals("0"))
				{
					//carico la descrizione relativa al componente
					descrizione = m_lu.View_getText(fV(R.id.txtComponente));
					id_componente = m_idComponente;
				}
				else
				{
					//prendo dallo spinnerTipo il componente selezionato
					id_componente = m_lu.Spinner_GetValue(fV(R.id.spinnerTipo), m_arrTipoComponente, "id_componente");
					descrizione = m_lu.Spinner_GetValue(fV(R.id.spinnerTipo), m_arrTipoComponente, "descrizione");
				}
				
				// Opened here and closed in the finally block, whatever the outcome of the
				// statements below.
				m_db.OpenDb();
				
				try
				{		
					boolean res = true;
					
					//se è originale allora cancello il componente senza finire nei ricambi
					if (chkOri.isChecked()){
												
						String sql = "delete from ElencoComponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;
						res = m_db.ExecuteUpdate(sql);					
					}
					else{
						//se invece non é originale, lo metto dentro i ricambi
						//prima vedo se esiste già un componente e in tal caso lo sposto dentro ricambi
						String sql = "select 1 from elencocomponenti " + 
								 " where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;
						
						// An existing row is moved into spare parts through DBRicambi. When no row
						// exists there is nothing to move, and the save continues.
						if ( m_db.ExecuteQuery(sql).size() > 0){
							//esiste già, lo sposto in ricambi
							DBRicambi dbRic = new DBRicambi(m_db);
							res = dbRic.SpostaComponenteInRicambi(m_idBici, m_idComponente);	
						}
						else
							//niente da spostare
							res = true;
					}
					
					//tracciamento flurry se ha inserito marca custom
					if (marcaCustom){
						Map<String, String> tracciamenti = new HashMap<String,String>();
						tracciamenti.put("brand", marca);
						FlurryUtils.flurryOnEvent("custom_brand_component", tracciamenti);
					}
					
					// The insert runs only if the delete or move succeeded. The vedi flags come
					// from the loaded row, and componente_originale is stored as 1 or 0.
					if (res)
					{						
						//inserisco il nuovo componente
						String query = "insert into ElencoComponenti (id_bici, id_componente, id_macrotipocomponente, annomontaggio, mesemontaggio, giornomontaggio," +
						 " oramontaggio, minutomontaggio, descrizione, marca, modello, vediinfo, vedisost, vediattn , usatokm, usatomesi, dataacquisto, costoacquisto, timestamp, componente_originale) ";
						query += " values (";
						query += m_idBici + "," + id_componente + "," + m_macroTipo + "," + 
						annomontaggio + "," + mesemontaggio + "," + giornomontaggio + "," + oramontaggio + "," + minutomontaggio + ",";
						// Free text goes through cambiaApici before being placed between single
						// quotes.
						query += "'" + MiscUtils.cambiaApici(descrizione) + "',";
						query += "'" + MiscUtils.cambiaApici(marca) + "',";
						query += "'" + MiscUtils.cambiaApici(modello) + "',";
						query += m_vediinfo + "," + m_vedisost + "," + m_vediattn + ",";
						query += usatokm + "," + usatomesi + ",";
						query += (dataAcquisto.equals("null") ? "null" : "'" + dataAcquisto + "'") + ",";
						query += (costoAcquisto.equals("null") ? "null" : "'" + costoAcquisto + "'") + ", ";
						// The timestamp is computed from the same mount date and time parts stored
						// in the row.
						query += DBUtils.getRightMillisIns(annomontaggio, mesemontaggio, giornomontaggio, oramontaggio, minutomontaggio) + ",";
						query += (chkOri.isChecked() ? "1" : "0") + ")";
						
						WriteDebugLog("Query sost. componente: " + query);
						
						res = m_db.ExecuteUpdate(query);
					}
					
					if (res)
					{						
						boolean haFoto = false;
						//qui controllo se devo cancellare la fotografia o meno
						String sqlSelectFoto = "select 1 from FotoComponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;
						if (m_db.ExecuteQuery(sqlSelectFoto).size() > 0){
							haFoto = true;							
						}
						
						// The photo is deleted only when the component id changed; replacing with
						// the same id keeps it.
						if (haFoto && !id_componente.equals(m_idComponente))
							m_db.ExecuteUpdate("delete from FotoComponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente);
						
						//avvisi devo cancellarli perché altrimenti rimarrebbero del componente messo fuori dall'elenco ma non del nuovo
						m_db.ExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici + " and id_componente = " + m_idComponente);
						
						//aggiorno la situazione della bici con il nuovo componente
						m_globals.setId_componente(id_componente);
						m_bikeSituation.GenerateBikeSituation(m_idBici, id_componente);
					}
					else
					{
						// On failure only a toast appears and the user stays on the form.
						MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
					}
					
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				finally{
					m_db.CloseDb();	
				}							
			}
    }
}
