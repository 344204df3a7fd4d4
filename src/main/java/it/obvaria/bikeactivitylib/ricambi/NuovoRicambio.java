/*
 * Adds one spare part for a chosen component. onCreate reads the component id it was given, loads
 * that component's localized description and macro type, and CaricaDati fills the form with hints
 * and an empty brand and model. Tapping a field opens a number, date, text or brand dialog, or a
 * number-entry activity; the answers come back through DialogPressedButtonOk or onActivityResult,
 * which write them into the fields. The brand field's tag is the "brand chosen" flag that
 * SalvaDati checks before it inserts a row into ElencoRicambi under a new id. After a successful
 * insert, SparePartSituation regenerates the spare situation and its listener reports whether the
 * part was added.
 */
package it.obvaria.bikeactivitylib.ricambi;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.SparePartSituation;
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

public class NuovoRicambio extends CustomActivity {

	ArrayList<Hashtable<String, String>> m_arrTipoComponente;
	/**
	 * Component id received from the caller and its macro type read from Componenti; both go into
	 * the insert as raw SQL numbers.
	 */
	String m_idComponente, m_macroTipo;
	/**
	 * Each is set to "1" in onCreate and written unquoted into the vediinfo, vedisost and vediattn
	 * columns.
	 */
	String m_vediinfo, m_vedisost, m_vediattn;
	/**
	 * Vertical scroll offset saved in onPause and restored in onResume; -1 means nothing has been
	 * saved yet.
	 */
	int m_lastScrollPosition = -1;
	private SparePartSituation m_spareSituation;

	/**
	 * Dialog ids passed to the Show* helpers and matched in DialogPressedButtonOk; the KMUSO and
	 * MESIUSO ids are also matched as request codes in onActivityResult.
	 */
	private static final int DIALOG_ALERT_ON_SAVE = 1,
							 DIALOG_KMUSO = 4,
						     DIALOG_MESIUSO = 5,
	                         DIALOG_MARCA = 6,
	                         DIALOG_MARCA_INPUT_TEXT = 7,
	                         DIALOG_MODELLO = 9;

	public static final String MARCA_PRECEDENTE = "MarcaPrec",
							   MODELLO_PRECEDENTE = "ModelloPrec";

	/**
	 * True only when the brand was typed in the free-text dialog rather than picked from the list;
	 * SalvaDati then logs it as a custom brand event.
	 */
	boolean marcaCustom;
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// A failure to start the analytics session is logged and does not stop the screen from
		// opening.
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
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
		// Leaving with Back passes false to ElencoRicambi, while closing a non-alert one-button
		// dialog passes true.
		ElencoRicambi(false);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "NuovoRIcambio.onConfigurationChanged");

		// The layout is inflated again for the new orientation, so the fields are filled again, the
		// entered values are put back and the clickable flags and scroll position are restored by
		// calling onResume by hand.
		Object tagMarca = fV(R.id.txtMarca).getTag();
		String marca = m_lu.View_getText(fV(R.id.txtMarca));
		String modello = m_lu.View_getText(fV(R.id.txtModello));
		String data = m_lu.View_getText(fV(R.id.txtDataDiAcquisto));
		String costo = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto));
		setContentView(R.layout.nuovoricambio);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		fV(R.id.txtMarca).setTag(tagMarca);
		m_lu.TextView_SetText(fV(R.id.txtMarca), marca);
		m_lu.TextView_SetText(fV(R.id.txtModello), modello);
		m_lu.TextView_SetText(fV(R.id.txtDataDiAcquisto), data);
		m_lu.TextView_SetText(fV(R.id.txtCostoDiAcquisto), costo);
		onResume();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuovoricambio);
        // Uncaught exceptions on any thread are sent to SuperExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
    	FlurryUtils.flurryInsertActivity("NuovoRicambio" + m_portrait);

    	m_idComponente = m_parametriPassati.getString("nuovo_id_componente");

    	m_db.OpenDb();
    	try
    	{
    		// The numeric id is parsed with Long.parseLong before being concatenated, so a
    		// non-numeric id throws here and is caught below instead of reaching the SQL.
    		String sQuery = "select translation descrizione, id_macrotipocomponente " +
    						"from Componenti, LangComponenti " +
    						"where " +
    						"Componenti.id_componente = LangComponenti.id_componente " +
    						" and id_lang = " + ml.getCurLang() +
    						" and Componenti.id_componente = " + Long.parseLong(m_idComponente.trim()) +
    						" order by translation";
    		
    		m_arrDati = m_db.ExecuteQuery(sQuery);
    		// Only the first row is read; if the query returns no rows the exception is logged and
    		// m_macroTipo stays null.
    		m_macroTipo = m_arrDati.get(0).get("id_macrotipocomponente");
    		
    		m_vediinfo = "1";
    		m_vedisost = "1"; 
    		m_vediattn = "1";
    	}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		finally
		{
			m_db.CloseDb();
		}

		m_spareSituation = new SparePartSituation(this, ml, m_globals.getUnitSystem());
		// Called when GenerateSpareSituation, started by SalvaDati after a successful insert,
		// finishes; ok chooses between the "added" and "not added" message.
		m_spareSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			@Override
			public void onUpdateMessagesFinished(boolean ok) {
				if (ok)
				{
					ShowOneButtonDialog(getString(R.string.dialog_componente_aggiunto),
							getString(R.string.buttons_chiudi));
				}
				else
				{
					ShowOneButtonDialog(getString(R.string.dialog_componente_non_aggiunto),
							getString(R.string.buttons_chiudi));
				}
			}
		});

		CaricaDati();
    }

	@Override
	public void CaricaDati() {
		super.CaricaDati();

		View v;
		m_lu.SetLocalizedHint(fV(R.id.txtMarca), 						getString(R.string.label_marca));
		m_lu.SetLocalizedHint(fV(R.id.txtModello), 					getString(R.string.label_modello));
		m_lu.SetLocalizedText(fV(R.id.labelAcquistatoUsato), 			getString(R.string.label_acquistato_usato));
		// The used-distance hint follows the unit system: kilometres for metric, miles otherwise.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
			m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm),				getString(R.string.label_usato_km));
		else
			m_lu.SetLocalizedHint(fV(R.id.txtUsatoKm),				getString(R.string.label_usato_miglia));
		m_lu.SetLocalizedHint(fV(R.id.txtUsatoMesi), 					getString(R.string.label_usato_mesi));
		m_lu.SetLocalizedHint(fV(R.id.txtDataDiAcquisto), 			getString(R.string.label_data_di_acquisto));
		m_lu.SetLocalizedHint(fV(R.id.txtCostoDiAcquisto), 			getString(R.string.label_costo_di_acquisto));

		m_lu.TextView_SetText(fV(R.id.txtTitle), 						getString(R.string.label_componente));
		m_lu.TextView_SetText(fV(R.id.txtComponente),         		getFirstValue("descrizione"));

		v = fV(R.id.txtMarca);
		// A null tag marks the brand as not chosen; SalvaDati refuses to save while it is null.
		v.setTag(null);

		m_lu.TextView_SetText(v, "");
		m_lu.TextView_SetText(fV(R.id.txtModello), "");
		// The used km and months fields start disabled and are enabled only while chkUsato is
		// checked.
		SetViewsUsato(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// TextViewClickHandler makes a field non-clickable while its dialog or activity is open;
		// these lines make all six fields clickable again.
		fV(R.id.txtMarca).setClickable(true);
		fV(R.id.txtModello).setClickable(true);
		fV(R.id.txtDataDiAcquisto).setClickable(true);
		fV(R.id.txtCostoDiAcquisto).setClickable(true);
		fV(R.id.txtUsatoKm).setClickable(true);
		fV(R.id.txtUsatoMesi).setClickable(true);

		Handler handler = new Handler();
		// The scroll is posted to the message queue so it runs after onResume returns, once the
		// ScrollView can be scrolled.
		handler.post(new Runnable() {
			public void run() {
				try {
					if (m_lastScrollPosition != -1) {
						((ScrollView) fV(R.id.scrollView1)).smoothScrollTo(0, m_lastScrollPosition);
					}
					MyLog.d(getApplicationContext(), "onResume - LastScrollPosition: " + m_lastScrollPosition);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		});

	}

	@Override
	public void onPause()
	{
		super.onPause();
		m_lastScrollPosition = ((ScrollView) fV(R.id.scrollView1)).getScrollY();
		MyLog.d(getApplicationContext(), "onPause - LastScrollPosition: " + m_lastScrollPosition);
	}

	public void CheckBoxClickHandler(View v)
	{
		if (v.getId() == R.id.chkUsato)
		{
			boolean result = ((CheckBox)v).isChecked();
			SetViewsUsato(result);
		}
	}

	private void SetViewsUsato(boolean setVisible)
	{
		fV(R.id.txtUsatoKm).setEnabled(setVisible);
		fV(R.id.txtUsatoMesi).setEnabled(setVisible);
	}

	public void TextViewClickHandler(View v){
		try {
			// For the number dialogs an empty field becomes the starting value "0000"; the date
			// dialog receives the text unchanged.
			String prevValue = m_lu.View_getText(v);

			if (v.getId() == R.id.txtUsatoKm)
			{
				fV(v.getId()).setClickable(false);

				if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
					ShowDialogAskForNumber6(getString(R.string.label_km_gia_percorsi), 		(prevValue.equals("") ? "0000" : prevValue), DIALOG_KMUSO, false, true);
				else
					ShowDialogAskForNumber6(getString(R.string.label_miglia_gia_percorse), 	(prevValue.equals("") ? "0000" : prevValue), DIALOG_KMUSO, false, true);
			}
			else if (v.getId() == R.id.txtUsatoMesi)
			{
				fV(v.getId()).setClickable(false);

				ShowDialogAskForNumber3(getString(R.string.label_mesi_di_utilizzo),	 		(prevValue.equals("") ? "0000" : prevValue), DIALOG_MESIUSO);
			}
			else if (v.getId() == R.id.txtDataDiAcquisto)
			{
				fV(v.getId()).setClickable(false);

				// 99993 is the request code that onActivityResult matches for the purchase date.
				ShowDialogAskForDate(getString(R.string.label_data_di_acquisto),		(prevValue.equals("") ? "" : prevValue), 99993);
			}
			else if (v.getId() == R.id.txtCostoDiAcquisto)
			{
				fV(R.id.txtCostoDiAcquisto).setClickable(false);

				Bundle bundle = new Bundle();
				bundle.putString("Title", getString(R.string.label_costo_di_acquisto));
				bundle.putString("LangCode", ml.getCurLang() + "");
				bundle.putString("DecimalsAllowed", "true");
				// The cost is entered in a separate activity with decimals allowed and up to 7
				// digits; its result returns under request code 99994.
				bundle.putString("MaxDigits", "7");
				bundle.putString("LastValue", prevValue);

				StartActivityForResult(ToolInsNumber.class, ToolInsNumberPortrait.class, bundle, 99994);
			}
			else if (v.getId() == R.id.txtMarca)
			{

				fV(R.id.txtMarca).setClickable(false);
				
				String strListaMarche = getPartsBrands();
				
				// The brand list is pipe-separated and may end in "|", which is dropped so that
				// split gives no empty last entry.
				if (strListaMarche.endsWith("|"))
					strListaMarche = strListaMarche.substring(0, strListaMarche.length() - 1);
				
				String marcaSelezionata = MiscUtils.FirstUpperRestLower(prevValue);

				if (!marcaSelezionata.trim().equals(""))
				{
					// Wrapping both sides in pipes matches whole entries only. For example,
					// "Shimano|Sram" becomes "|shimano|sram|", which contains "|sram|" but not
					// "|sr|", so "Sram" is not added twice and "Sr" is not taken as present.
					boolean conteneMarcaSelezionata = ("|" + strListaMarche.toLowerCase() + "|").indexOf("|" + marcaSelezionata.toLowerCase() + "|") != -1;

					if (!conteneMarcaSelezionata)
						strListaMarche = strListaMarche + "|" + marcaSelezionata;
				}
				
				// The bike's own brand is always offered, added with the same whole-entry,
				// case-insensitive check.
				boolean conteneMarcaAttiva = ("|" + strListaMarche.toLowerCase() + "|").indexOf("|" + m_globals.getMarcaBici().toLowerCase() + "|") != -1;
				
				if (!conteneMarcaAttiva)
					strListaMarche = strListaMarche + "|" + m_globals.getMarcaBici();

				String[] arrMarche = strListaMarche.split("\\|");

				arrMarche = sortBrands(arrMarche);

				ShowDialogAskForBrand(getString(R.string.dialog_title_marca_del_componente), marcaSelezionata, arrMarche, DIALOG_MARCA);
			}
			else if (v.getId() == R.id.txtModello)
			{
				fV(R.id.txtModello).setClickable(false);
				
				ShowDialogAskForText(getString(R.string.label_modello),					prevValue, DIALOG_MODELLO);
			}
		}
		catch (Exception e)
		{
			// Any failure while opening a dialog is reported to Flurry with its stack trace and
			// also logged locally.
			FlurryAgent.onError("NuovoComponenteTextViewClick", "error msg: " + e.getMessage() + 
					"\nStacktrace: " + MiscUtils.getStackTrace(e), "NuovoComponente");
			
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnSalva)
     	{
			SalvaDati();
		}
	}

	@Override
	public void DialogPressedButtonOk(int dialogId) {
		super.DialogPressedButtonOk(dialogId);

		// The save-validation alert keeps the user on the form; any other one-button dialog
		// returns to the list.
		if (dialogId != DIALOG_ALERT_ON_SAVE)
			ElencoRicambi(true);
	}

	@Override
	public void DialogPressedButtonOk(int dialogId, String strRet1, String strRet2, boolean strRet3) {
		if (dialogId == DIALOG_KMUSO)
		{
			String strKmPercorsi = "";
			// An answer made only of zeros, such as "0000", leaves the field empty; "0150" is
			// parsed to 150.0 and formatted by DoubleToString.
			if (!strRet1.replace("0", "").equals(""))
				strKmPercorsi = m_bikeSituation.DoubleToString(Double.valueOf(strRet1));
			m_lu.TextView_SetText(fV(R.id.txtUsatoKm), strKmPercorsi);
		}
		else if (dialogId == DIALOG_MESIUSO)
		{
			String strMesiUtilizzo = "";
			if (!strRet1.replace("0", "").equals(""))
				strMesiUtilizzo = Integer.valueOf(strRet1) + "";
			
			m_lu.TextView_SetText(fV(R.id.txtUsatoMesi), strMesiUtilizzo);
		}
		else if (dialogId == DIALOG_MARCA)
		{
			View campoMarca = fV(R.id.txtMarca);
			// An empty choice clears the tag but leaves the previous text, so the brand counts as
			// missing at save time.
			if (strRet1.equals(""))  
				campoMarca.setTag(null);
			else
			{
				// This marker means the user asked to type a brand not in the list, which opens
				// the free-text dialog.
				if (strRet1.equals("<BTN_ALTRO_PRESSED>"))
				{
					ShowDialogAskForText(getString(R.string.dialog_title_marca_del_componente),	"", DIALOG_MARCA_INPUT_TEXT);
				}
				else
				{
					marcaCustom = false;
					campoMarca.setTag("OK");
					m_lu.TextView_SetText(campoMarca, strRet1);
				}
			}
			
		}
		else if (dialogId == DIALOG_MARCA_INPUT_TEXT)
		{
			View campoMarca = fV(R.id.txtMarca);
			// An empty typed brand clears both the tag and the shown text.
			if (strRet1.equals(""))
				campoMarca.setTag(null);
			else
			{
				marcaCustom = true;
				strRet1 = MiscUtils.FirstUpperRestLower(strRet1);
				campoMarca.setTag("OK");
			}
			m_lu.TextView_SetText(fV(R.id.txtMarca), strRet1);
			if (m_dial != null)
				try	{ m_dial.dismiss(); }
				catch (Exception e) { e.printStackTrace(); SuperExceptionHandler.LogException(getApplicationContext(), e); }
		}
		else if (dialogId == DIALOG_MODELLO)
		{
			m_lu.TextView_SetText(fV(R.id.txtModello), strRet1);
			if (m_dial != null)
				try	{m_dial.dismiss();}
				catch (Exception e) { e.printStackTrace(); SuperExceptionHandler.LogException(getApplicationContext(), e); }
			// Only the model field is made clickable again here; the other fields are restored in
			// onResume.
			fV(R.id.txtModello).setClickable(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
			  super.onActivityResult(requestCode, resultCode, intent);

			  // 99995 is the result code the number and date tools use when they return a value in
			  // the "ReturnedValue" extra.
			  if (resultCode == 99995)
			  {
				   String newDate = (String) intent.getExtras().get("ReturnedValue");
				   switch(requestCode) {
				    case 99993:
						String[] arrDate;
						// language 1 shows the date with day and month swapped
						if (ml.getCurLang() == 1 && !newDate.equals(""))
						{
							arrDate = newDate.split("/");
							// For parts a/b/c the text becomes b/a/c followed by a space.
							newDate = arrDate[1] + "/" + arrDate[0] + "/" + arrDate[2] + " ";
						}

						m_lu.TextView_SetText(fV(R.id.txtDataDiAcquisto), newDate);
				        break;
				    case DIALOG_KMUSO:
				    	m_lu.TextView_SetText(fV(R.id.txtUsataKm), newDate);
				    	break;
				    case DIALOG_MESIUSO:
				    	m_lu.TextView_SetText(fV(R.id.txtUsataMesi), newDate);
				    	break;
				    case 99994:
						m_lu.TextView_SetText(fV(R.id.txtCostoDiAcquisto), newDate);
						break;
				   }
				 }
		  }

	private void SalvaDati()
	{
		boolean risultato = true;

		View v = fV(R.id.txtMarca);
		// The brand counts as present only through the tag set by the brand dialogs, not through
		// the text shown.
		boolean marcaVuota = v.getTag() == null;

		String marca = MiscUtils.FirstUpperRestLower(m_lu.View_getText(v));
		
		String modello = MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtModello)));

		String usatokm, usatomesi, dataAcquisto, costoAcquisto;
		
		String temp1 = m_lu.View_getText(fV(R.id.txtUsatoKm), true);
		String temp2 = m_lu.View_getText(fV(R.id.txtUsatoMesi), true);
		usatokm = temp1;
		// In imperial units the entered miles are converted to km before saving, so the column
		// always holds km; "0" becomes SQL null in both unit systems.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
		{
			if (temp1.equalsIgnoreCase("0"))
				usatokm = "null";
			else
				usatokm = "" + m_bikeSituation.GetKmFromMiles(temp1);
		}
		else if (temp1.equalsIgnoreCase("0"))
			usatokm = "null";
		usatomesi = temp2;
		
		if (temp2.equalsIgnoreCase("0"))
			usatomesi = "null";

		// An empty date and a cost of "0" are also stored as SQL null rather than as text.
		temp1 = m_lu.View_getText(fV(R.id.txtDataDiAcquisto));
		dataAcquisto = temp1;
		if (temp1.equalsIgnoreCase(""))
			dataAcquisto = "null";

		temp1 = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto), true);
		costoAcquisto = temp1;
		if (temp1.equalsIgnoreCase("0"))
			costoAcquisto = "null";
		
		if (marcaVuota || modello.equals(""))
		{
			risultato = false;
			ShowOneButtonDialog(getString(R.string.dialog_necessario_inserire_dati_ricambio), 
					getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
		}
		else
		{
			// A part marked as used needs both the used distance and the months; if either is null
			// the alert is shown and nothing is saved.
			if (((CheckBox) fV(R.id.chkUsato)).isChecked() && 
					(usatokm.equals("null") || usatomesi.equals("null")))
			{
				risultato = false;
				ShowOneButtonDialog(getString(R.string.dialog_per_componente_usato_bisogna_inserire), 
						getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
			}
			else
			{
				String descrComponente = m_lu.View_getText(fV(R.id.txtComponente));
				int idRicambio = 0;
				m_db.OpenDb();
				try
				{
					String sQuery;
					String strIdRicambio = DBUtils.getNumericValue(m_db.ExecuteQuery("select max(id_ricambio) as maxid from elencoricambi"),"maxid", true);
					String strIdRicambioComponente = DBUtils.getNumericValue(m_db.ExecuteQuery("select max(ifnull(id_ricambio,0)) as maxid from elencocomponenti"), "maxid", true);
					// new id follows the highest one used by spare parts and components
					if (!strIdRicambio.equals(""))
						idRicambio = Integer.valueOf(strIdRicambio);
					else
						idRicambio = 0;
					// The new id must exceed the highest id_ricambio in both tables. For example,
					// maxima of 7 and 12 give 13, and when both tables are empty the id is 1.
					if (!strIdRicambioComponente.equals("") && Integer.valueOf(strIdRicambio) < Integer.valueOf(strIdRicambioComponente))
						idRicambio = Integer.valueOf(strIdRicambioComponente);
					idRicambio ++;

					if (marcaCustom)
					{
						Map<String, String> map = new HashMap<String, String>();
						map.put("brand", marca);
						FlurryUtils.flurryOnEvent("custom_brand_component", map);
					}

					sQuery  = "insert into ElencoRicambi (id_ricambio, id_componente, id_macrotipocomponente, descrizione, marca, modello, vediinfo, vedisost, vediattn , usatokm, usatomesi, dataacquisto, costoacquisto) ";
					sQuery += " values (";
					sQuery += idRicambio + ",";
					sQuery += Long.parseLong(m_idComponente.trim()) + ",";
					sQuery += m_macroTipo + ",";
					// Text values are quoted and passed through cambiaApici, while ids, flags and
					// the used values are written unquoted, so "null" becomes SQL NULL.
					sQuery += "'" + MiscUtils.cambiaApici(descrComponente) + "',";
					sQuery += "'" + MiscUtils.cambiaApici(marca) + "',";
					sQuery += "'" + MiscUtils.cambiaApici(modello) + "',";
					sQuery += m_vediinfo + ",";
					sQuery += m_vedisost + ",";
					sQuery += m_vediattn + ",";
					sQuery += usatokm + ",";
					sQuery += usatomesi + ",";
					sQuery += (dataAcquisto.equals("null") ? "null" : "'" + MiscUtils.cambiaApici(dataAcquisto) + "'") + ",";
					sQuery += (costoAcquisto.equals("null") ? "null" : "'" + MiscUtils.cambiaApici(costoAcquisto) + "'") + ")";
					// Any exception during id lookup or insert also sets the result to false, so
					// the regeneration below never runs after a failed insert.
					risultato = risultato && m_db.ExecuteUpdate(sQuery);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
					risultato = false;
				}
				finally
				{
					m_db.CloseDb();
				}

				if (risultato)
				{
					// The outcome dialog is shown later by the listener set in onCreate, not here.
					m_spareSituation.GenerateSpareSituation(idRicambio + "");
				}
				else
					MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
			}
		}
	}
    
}
