/*
 * Shows a dialog of radio options, each a ready-made status sentence giving the distance and
 * positive elevation ridden on one bike, and hands the chosen sentence back to the caller. When
 * the passed year equals the current calendar year, three queries on the mileage table (whole
 * year, current month, previous month) fill three radios that uncheck each other. Otherwise only a
 * fourth radio is filled, with the chosen year's total. Each sentence is a string resource whose
 * PERCORRENZA, BICI and, for the past-year case, ANNO placeholders are replaced with converted
 * values and unit labels, and confirming returns it under RETURNED_VALUE with result code 99995.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.util.Calendar;
import java.util.Hashtable;

public class ToolChooseFacebookStatusPercorrenze extends CustomActivity
{
	private String m_idBici = "";
	private String m_descBici = "";
	private String m_selAnno = "";
	/**
	 * Set once in onCreate; both onCreate and ButtonClickHandler branch on it, so the radios
	 * filled and the radios read always match.
	 */
	private boolean m_annoCorrente = true;
	
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String DIALOG_TITLE = "Title";
	private Bundle m_parameters;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		m_isADialogThemeActivity = true;
		m_hideTitle = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_share_scegli_status);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		FlurryUtils.flurryInsertActivity("DialogChooseFacebookStatusPercorrenze");
		// The extras must carry Title, idBici, selAnno and descBici; idBici and selAnno must be
		// numeric strings because every query passes them through Long.parseLong.
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString(DIALOG_TITLE));
		ApplyDialogStyle(this);
		
		m_idBici = extras.getString("idBici");
		m_selAnno = extras.getString("selAnno");
		m_descBici = extras.getString("descBici");
		
		Calendar c = MiscUtils.getCalendar();
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12, the form the mese column
		// is filtered with below.
		int mese = c.get(Calendar.MONTH) + 1;
		int anno = c.get(Calendar.YEAR);
		// A plain string comparison, so selAnno must be exactly the year's digits with no padding
		// or spaces; anything else takes the past-year branch.
		m_annoCorrente = (anno + "").equals(m_selAnno);
		
		if (m_annoCorrente)
		{
			// Opened here and closed in the finally block, so the connection is released even when
			// a query or a number parse throws.
			m_db.OpenDb();
			
			try
			{
				// percorsi complessivi
				RadioButton radio = (RadioButton)fV(R.id.radio1);
				// Checked by default, so confirming without touching anything returns the
				// whole-year sentence.
				radio.setChecked(true);
				
				// Each of the three listeners unchecks the other two when its own radio becomes
				// checked, keeping at most one of radio1 to radio3 selected.
				radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							RadioButton radio = (RadioButton)fV(R.id.radio2);
							radio.setChecked(false);

							radio = (RadioButton)fV(R.id.radio3);
							radio.setChecked(false);
						}
						
					}
				});
				
				// The aggregate query yields one row, hence get(0); elevation nulls count as 0
				// through ifnull.
				Hashtable<String, String> values = m_db.ExecuteQuery("select sum(km) totkm , sum(ifnull(elevpos,0)) elevp from mileage where anno = " + Long.parseLong(m_selAnno) + " and id_bici = " + Long.parseLong(m_idBici)).get(0);
				String km = values.get("totkm");
				String dis = values.get("elevp");
				
				// Both values are converted to the user's unit system, and the unit labels below
				// use the same getUnitSystem test, so number and label always agree.
				km = m_bikeSituation.GetConvertedDistanceOnString(km);
				dis= m_bikeSituation.GetConvertedElevationOnString(dis);
			
				
				// Metric systems get the km and metres labels, any other system miles and feet;
				// the built phrase replaces PERCORRENZA and the bike description replaces BICI.
				String temp = getString(R.string.label_radio_1)
						.replace("PERCORRENZA", km + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_e) + " " + dis + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_metri_long) : getString(R.string.label_piedi_long)) + " " + getString(R.string.label_di) + " " + getString(R.string.label_dislivello))
						.replace("BICI", m_descBici);
				radio.setText(temp);
				
				// percorsi mensili
				radio = (RadioButton)fV(R.id.radio2);
				radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							RadioButton radio = (RadioButton)fV(R.id.radio1);
							radio.setChecked(false);

							radio = (RadioButton)fV(R.id.radio3);
							radio.setChecked(false);
						}
						
					}
				});
				
				// Same totals, narrowed to the current month of the selected year.
				values = m_db.ExecuteQuery("select sum(km) totkm , sum(ifnull(elevpos,0)) elevp from mileage where anno = " + Long.parseLong(m_selAnno) + " and mese = " + mese + " and id_bici = " + Long.parseLong(m_idBici)).get(0);
				km = values.get("totkm");
				dis = values.get("elevp");
				
				km = m_bikeSituation.GetConvertedDistanceOnString(km);
				dis= m_bikeSituation.GetConvertedElevationOnString(dis);
				
				temp = getString(R.string.label_radio_2)
						.replace("PERCORRENZA", km + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_e) + " " + dis + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_metri_long) : getString(R.string.label_piedi_long)) + " " + getString(R.string.label_di) + " " + getString(R.string.label_dislivello))
						.replace("BICI", m_descBici);
				radio.setText(temp);
				
				// percorsi mese prec
				int tempMese = mese;
				// Steps back one month, wrapping January to December of the previous year: mese 1
				// gives tempMese 12 and anno minus one, mese 5 gives tempMese 4 in the same year.
				if (tempMese == 1)
				{
					tempMese = 12;
					anno--;
				}
				else
					tempMese--;
			
				radio = (RadioButton)fV(R.id.radio3);
				radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked)
						{
							RadioButton radio = (RadioButton)fV(R.id.radio1);
							radio.setChecked(false);

							radio = (RadioButton)fV(R.id.radio2);
							radio.setChecked(false);
						}
						
					}
				});
				
				values = m_db.ExecuteQuery("select sum(km) totkm , sum(ifnull(elevpos,0)) elevp from mileage where anno = " + anno + " and mese = " + tempMese + " and id_bici = " + Long.parseLong(m_idBici)).get(0);
				
				km = values.get("totkm");
				dis = values.get("elevp");
				
				km = m_bikeSituation.GetConvertedDistanceOnString(km);
				dis= m_bikeSituation.GetConvertedElevationOnString(dis);

				// The previous-month option is shown only when its converted distance parses above
				// zero; otherwise the radio and its grey container are hidden.
				if (Double.valueOf(km) > 0)
				{
					temp = getString(R.string.label_radio_3)
							.replace("PERCORRENZA", km + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_e) + " " + dis + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_metri_long) : getString(R.string.label_piedi_long)) + " " + getString(R.string.label_di) + " " + getString(R.string.label_dislivello))
							.replace("BICI", m_descBici);
					radio.setText(temp);
				}
				else 
				{
					radio.setVisibility(View.GONE);
					
					fV(R.id.customGreyLayout3).setVisibility(View.GONE);
				}
				
				// This container holds the past-year radio, which has no use in the current-year
				// case.
				fV(R.id.customGreyLayout4).setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				// Failures are logged and the dialog stays open with whatever options were filled
				// before the exception.
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(),e);
			}
			finally
			{
				m_db.CloseDb();
			}
		}
		else 
		{
			// Past year: hide all three current-year options and show only radio4.
			fV(R.id.customGreyLayout1).setVisibility(View.GONE);
			fV(R.id.customGreyLayout2).setVisibility(View.GONE);
			fV(R.id.customGreyLayout3).setVisibility(View.GONE);
		
			Hashtable<String, String> values = m_db.FastExecuteQuery("select sum(km) totkm , sum(ifnull(elevpos,0)) elevp from mileage where anno = " + Long.parseLong(m_selAnno) + " and id_bici = " + Long.parseLong(m_idBici)).get(0);
			String km = values.get("totkm");
			String dis = values.get("elevp");
			
			km = m_bikeSituation.GetConvertedDistanceOnString(km);
			dis= m_bikeSituation.GetConvertedElevationOnString(dis);
		
			
			String temp = getString(R.string.label_radio_4)
					.replace("ANNO", m_selAnno)
					.replace("PERCORRENZA", km + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_e) + " " + dis + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_metri_long) : getString(R.string.label_piedi_long)) + " " + getString(R.string.label_di) + " " + getString(R.string.label_dislivello))
					.replace("BICI", m_descBici);
			RadioButton radio4 = (RadioButton)fV(R.id.radio4);
			// Checked up front so confirming returns this sentence directly.
			radio4.setChecked(true);
			radio4.setText(temp);
		}

		// label si può modificare successivamente
		m_lu.SetLocalizedText(fV(R.id.labelSiPuoModificareSuccessivamente), getString(R.string.label_si_puo_modificare_successivamente));
		
		ApplyDialogStyle(this);
	}
	
	@Override
	public void BackButtonPressed()
	{
		// Closes without calling setResult, so the caller gets no RETURNED_VALUE.
		super.BackButtonPressed();
		finish();
	}

	public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnConferma)
		{
			String temp = "";

			// Radios are read in order 1, 2, 3 and the first checked one supplies the text.
			if (m_annoCorrente)
			{
				RadioButton radio = (RadioButton)fV(R.id.radio1);
				if(radio.isChecked()){
					temp = radio.getText().toString();
				}
				
				if (temp.equals(""))
				{
					radio = (RadioButton)fV(R.id.radio2);
					if (radio.isChecked())
					{
						temp = radio.getText().toString();
					}
				}
				
				if (temp.equals(""))
				{
					radio = (RadioButton)fV(R.id.radio3);
					if (radio.isChecked())
					{
						temp = radio.getText().toString();
					}
				}
			}
			else 
			{
				RadioButton radio = (RadioButton)fV(R.id.radio4);
				if (radio.isChecked())
				{
					temp = radio.getText().toString();
				}
			}
				
			// With no radio checked the dialog stays open; otherwise the sentence goes into the
			// starting intent, which is returned with code 99995.
			if (!temp.equals(""))
			{
				getIntent().putExtra(RETURNED_VALUE, temp);
				setResult(99995, getIntent());
				finish();
			}
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		try
		{
			// registro l'applicazione a Flurry
			FlurryAgent.onStartSession(this,LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}
	
}
