/*
 * An Android screen for entering a number by dragging six digit columns: five whole-number digits
 * followed by one decimal digit. CaricaDati reads the intent extras and fills the shared digit
 * list. It also turns LAST_VALUE into six digits, which PresetValues spreads over the columns
 * through ImpostaLista. ColAdapter tags rows according to the preset and reset flags and
 * m_presetValues, and any scroll clears those flags. Confirming joins the digits with
 * SelectedDigits and hands the value back with setResult. The layout must be set before CaricaDati
 * runs, because CaricaDati looks up every view.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListNumber6rows extends ToolActivity
{
	/**
	 * Both the number of digit columns and the length LAST_VALUE is left-padded to; PresetValues
	 * and SelectedDigits each handle exactly six columns.
	 */
	private static final int NUM_ROWS = 6;
	
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String RETURNED_VALUE2 = "ReturnedValue2";
	/**
	 * When this extra is present, the append and replace radio buttons are shown, and the result
	 * carries in RETURNED_VALUE2 whether append was chosen.
	 */
	public static final String CONSENTI_APPEND = "ConsentiAppend";
	public static final String ROWS_VISIBLE = "RowsVisible";
	public static final String KM_MESE = "KmMese";
	public static final String HIDE_HINT = "HideHint";
	public static final String DATA_TYPE = "DataType";

	public static enum TipoDato { 
		standard,
		percorrenze,
		elevazioni_pos,
		elevazioni_neg;
	};
	/**
	 * Set in CaricaDati from the SWITCH_DATA_TYPE extra, defaulting to percorrenze, and read by
	 * SwitchTipoDato and the hint label switch.
	 */
	public TipoDato currTipoDato;
	
	/**
	 * The normalized six-digit value, kept only when append is allowed, so the replace radio can
	 * restore it after append zeroed the columns.
	 */
	private String m_valoreIniziale = "";
	
	/**
	 * While true, ColAdapter keeps as tag the text of the row matching each column's preset digit;
	 * PresetValues sets it, and reset or any scroll clears it.
	 */
	boolean m_presetVisualization = true;
	/**
	 * While true, ColAdapter keeps the tag on every "0" row; only the reset button sets it.
	 */
	boolean m_resetVisualization = false;
	
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[NUM_ROWS];
	
	/**
	 * Twelve entries: "-", the digits 0 to 9, then "-". Index d+1 holds digit d, and every column
	 * shares this list.
	 */
	private ArrayList<String> m_arrNumbers;
	
	private ColAdapter m_adapter0;
	private ColAdapter m_adapter10;
	private ColAdapter m_adapter100;
	private ColAdapter m_adapter1000;
	private ColAdapter m_adapter10000;
	private ColAdapter m_adapterDec;
 	
	@Override
	public void onStart() {
		super.onStart();
		// A failure to start the analytics session is only logged, so the screen still opens.
		try {
		    FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) { e.printStackTrace();SuperExceptionHandler.LogException(this.getApplicationContext(), e); };
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void SwitchInputMethod() {
		super.SwitchInputMethod();
		Intent intent = this.getIntent();
		intent.putExtra("InputMethod", "alternate");
		intent.putExtra(HIDE_HINT, getIntent().getExtras().getString(HIDE_HINT));
		this.setResult(99999, intent);
		this.finish();
	}
	
	/**
	 * Moves to the next type in a cycle, percorrenze to ELEVAZIONI_POS to ELEVAZIONI_NEG and back,
	 * and returns it with code 100003. The standard type matches no case and sends an empty
	 * string.
	 */
	public void SwitchTipoDato() {
		String strDataType = "";
		switch(currTipoDato) {
		case percorrenze:
			strDataType = "ELEVAZIONI_POS";
			break;
		case elevazioni_pos:
			strDataType = "ELEVAZIONI_NEG";
			break;
		case elevazioni_neg:
			strDataType = "PERCORRENZE";
			break;
		}

		Intent intent = this.getIntent();
		intent.putExtra(DATA_TYPE, strDataType);
		intent.putExtra(HIDE_HINT, getIntent().getExtras().getString(HIDE_HINT));
		this.setResult(100003, intent);
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The digits must be read before setContentView replaces the views, since the new columns
		// start without a selection.
		String valore = SelectedDigits();
		boolean append = ((RadioButton) findViewById(R.id.radAppend)).isChecked();
		boolean replace = ((RadioButton) findViewById(R.id.radReplace)).isChecked();
		// The layout is inflated again, so every view and listener must be looked up and set up
		// again in CaricaDati. The digits and the append or replace choice from before the
		// rotation are then put back.
		this.setContentView(R.layout.tool_listnumber6rows);
	    super.onConfigurationChanged(newConfig);
	    CaricaDati();
	    PresetValues(valore);
	    ((RadioButton) findViewById(R.id.radAppend)).setChecked(append);
	    ((RadioButton) findViewById(R.id.radReplace)).setChecked(replace);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tool_listnumber6rows);
		
		// Set after the layout, so every uncaught exception on any thread of the process goes
		// through SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(this.getApplicationContext()));
		
		// CaricaDati is shared with onConfigurationChanged and sets up the views and listeners on
		// whatever layout is current.
		CaricaDati();
	}
	
	private void CaricaDati() {
		this.setTitle(getIntent().getExtras().getString("Title"));		
		
		Map<String,String> articleParams = new HashMap<String, String>();
		articleParams.put("timestamp", DBUtils.getDateForDb());
		
		// Without CONSENTI_APPEND the whole radio group is hidden, and the result always reports
		// "false" for append.
		if (this.getIntent().getExtras()!=null && this.getIntent().getExtras().getString(CONSENTI_APPEND)!=null) {
			RadioButton radAppend = (RadioButton) findViewById(R.id.radAppend);
			m_lu.SetLocalizedText(radAppend, getString(R.string.label_append));
			RadioButton radReplace = (RadioButton) findViewById(R.id.radReplace);
			m_lu.SetLocalizedText(radReplace, getString(R.string.label_sostituisci));
		} else {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			radioGroup.setVisibility(ListView.GONE);
		}
		
		TextView title = (TextView)findViewById(android.R.id.title);
		if (title != null) {
			 title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		}

		// The dashes at both ends pad the list, so the digits 0 and 9 can still be scrolled clear
		// of the edges.
		m_arrNumbers = new ArrayList<String>();

		m_arrNumbers.add("-");
		for (int i=0;i<10;i++) {
			m_arrNumbers.add("" + i);
		}
		m_arrNumbers.add("-");

		// Normalizes the last value to six digits with an implied decimal. "12.5" loses its point
		// to give "125", then is padded to "000125". "7" first gets ".0", giving "70" and then
		// "000070". A null value gives "0" and then "000000".
		String valoreIniziale = this.getIntent().getExtras().getString(LAST_VALUE);
		if (valoreIniziale == null) { valoreIniziale = ""; }
		if (!valoreIniziale.contains("."))
			valoreIniziale += ".0"; 
		valoreIniziale = valoreIniziale.replace(".", "");
		while (valoreIniziale.length() < (NUM_ROWS)) {
			valoreIniziale = "0" + valoreIniziale;
		}
		
		if (this.getIntent().getExtras()!=null && this.getIntent().getExtras().getString(CONSENTI_APPEND)!=null) {
			// With append allowed the columns start at zero, and the real last value is kept for
			// the replace radio to restore.
			m_valoreIniziale = valoreIniziale;
			
			RadioButton radReplace = (RadioButton) findViewById(R.id.radReplace);
			radReplace.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RadioButton radio = (RadioButton) v;
					if (radio.isChecked()) {
						PresetValues(m_valoreIniziale);
					}
				}
			});
			
			RadioButton radAppend = (RadioButton) findViewById(R.id.radAppend);
			radAppend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RadioButton radio = (RadioButton) v;
					if (radio.isChecked()) {
						PresetValues("000000");
					}
				}
			});
			valoreIniziale = "000000";
		}
		
		String strSwitchDataType = this.getIntent().getExtras().getString("SWITCH_DATA_TYPE");
		// Without SWITCH_DATA_TYPE the type button is hidden but still takes its space, since it
		// is INVISIBLE and not GONE, and the data is treated as percorrenze.
		if (strSwitchDataType==null) {
			findViewById(R.id.btnTipoDato).setVisibility(View.INVISIBLE);
			currTipoDato = TipoDato.percorrenze;
			strSwitchDataType="PERCORRENZE";
		} else {
			ImageView btnTipoDato = (ImageView)findViewById(R.id.btnTipoDato);
			String strDataType = this.getIntent().getExtras().getString("SWITCH_DATA_TYPE");
			// The icon is set per current type: percorrenze shows elevation_up, ELEVAZIONI_POS
			// shows elevation_down and ELEVAZIONI_NEG shows distance. Any other string leaves
			// currTipoDato as it was.
			if (strDataType.equals("PERCORRENZE")) {
				btnTipoDato.setImageDrawable(getResources().getDrawable(R.drawable.elevation_up));
				currTipoDato = TipoDato.percorrenze;
				strSwitchDataType="PERCORRENZE";
			} else if (strDataType.equals("ELEVAZIONI_NEG")) {
				btnTipoDato.setImageDrawable(getResources().getDrawable(R.drawable.distance));
				currTipoDato = TipoDato.elevazioni_neg;
				strSwitchDataType="ELEVAZIONI_NEG";
			} else if (strDataType.equals("ELEVAZIONI_POS")) {
				btnTipoDato.setImageDrawable(getResources().getDrawable(R.drawable.elevation_down));
				currTipoDato = TipoDato.elevazioni_pos;
				strSwitchDataType="ELEVAZIONI_POS";
			}
		}
		articleParams.put("tipo_dato", strSwitchDataType);
		FlurryUtils.flurryOnEvent("ToolListNumber6rows: " + this.getIntent().getExtras().getString("Title"), articleParams);
		
		// The monthly-entry hint appears only when KM_MESE is given and HIDE_HINT is absent. Both
		// elevation types use the same label.
		if (this.getIntent().getExtras().getString(KM_MESE)!=null && this.getIntent().getExtras().getString(HIDE_HINT)==null) {
			switch(currTipoDato) {
			case percorrenze:
				m_lu.SetLocalizedText(findViewById(R.id.lblNotaInserimento), getString(R.string.label_inserisci_solo_i_km_del_mese));
				break;
			case elevazioni_pos:
				m_lu.SetLocalizedText(findViewById(R.id.lblNotaInserimento), getString(R.string.label_inserisci_solo_elevazioni_del_mese));
				break;
			case elevazioni_neg:
				m_lu.SetLocalizedText(findViewById(R.id.lblNotaInserimento), getString(R.string.label_inserisci_solo_elevazioni_del_mese));
				break;
			}
		} else {
			findViewById(R.id.lblNotaInserimento).setVisibility(TextView.GONE);
		}
		
		PresetValues(valoreIniziale);
		
		m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));
		((ImageButton)findViewById(R.id.btnOpzioni)).setImageDrawable(getResources().getDrawable(R.drawable.btn_mileage));
		
		this.ApplyDialogStyle(this);
	}
	
	/**
	 * Expects a string of at least six digit characters. Character i becomes the preset of column
	 * i, from the ten-thousands column down to the decimal column, and any characters past the
	 * sixth are ignored. Every slot of m_presetValues is filled here, which getPresetValue relies
	 * on.
	 */
	private void PresetValues(String valoreIniziale) {
		m_presetVisualization = true;
		m_resetVisualization = false;
		
		m_presetValues[0] = new ToolListPresetValueBean();
		m_presetValues[0].setListViewID(R.id.list10000);
		m_presetValues[0].setPresetValue(valoreIniziale.substring(0,1));
		ImpostaLista(m_presetValues[0].getListViewID(), m_arrNumbers, m_adapter10000, m_presetValues[0].getPresetValue());

		m_presetValues[1] = new ToolListPresetValueBean();
		m_presetValues[1].setListViewID(R.id.list1000);
		m_presetValues[1].setPresetValue(valoreIniziale.substring(1,2));
		ImpostaLista(m_presetValues[1].getListViewID(), m_arrNumbers, m_adapter1000, m_presetValues[1].getPresetValue());

		m_presetValues[2] = new ToolListPresetValueBean();
		m_presetValues[2].setListViewID(R.id.list100);
		m_presetValues[2].setPresetValue(valoreIniziale.substring(2,3));
		ImpostaLista(m_presetValues[2].getListViewID(), m_arrNumbers, m_adapter100, m_presetValues[2].getPresetValue());

		m_presetValues[3] = new ToolListPresetValueBean();
		m_presetValues[3].setListViewID(R.id.list10);
		m_presetValues[3].setPresetValue(valoreIniziale.substring(3,4));
		ImpostaLista(m_presetValues[3].getListViewID(), m_arrNumbers, m_adapter10, m_presetValues[3].getPresetValue());

		m_presetValues[4] = new ToolListPresetValueBean();
		m_presetValues[4].setListViewID(R.id.list0);
		m_presetValues[4].setPresetValue(valoreIniziale.substring(4,5));
		ImpostaLista(m_presetValues[4].getListViewID(), m_arrNumbers, m_adapter0, m_presetValues[4].getPresetValue());
		
		m_presetValues[5] = new ToolListPresetValueBean();
		m_presetValues[5].setListViewID(R.id.listDec);
		m_presetValues[5].setPresetValue(valoreIniziale.substring(5,6));
		ImpostaLista(m_presetValues[5].getListViewID(), m_arrNumbers, m_adapterDec, m_presetValues[5].getPresetValue());
	}

	/**
	 * Each call creates a new ColAdapter for the column and selects the row whose index equals the
	 * digit. setSelection puts that index at the top, so for "3" row 3, holding "2", is at the top
	 * and the digit "3" is the next row down. Integer.valueOf throws on a string that is not a
	 * number, such as "-".
	 */
	private void ImpostaLista(int listViewID, ArrayList<String> arrNumbers, ColAdapter adapter, String selectedText) 
	{
		ListView listView = ((ListView)findViewById(listViewID));
		listView.setItemsCanFocus(false);		
		ColAdapter myAdapter = new ColAdapter(this.getApplicationContext(), R.layout.tool_listnumber_column, arrNumbers); 
		listView.setAdapter(myAdapter);
		listView.setTextFilterEnabled(true);
		listView.setBackgroundResource(android.R.color.background_dark);
		listView.setFocusableInTouchMode(false);
		listView.setSelection(Integer.valueOf(selectedText));
		listView.setDividerHeight(0);
		listView.setClickable(false);
		listView.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_3ROWS);
		// A scroll in any column clears both flags, so the next time rows are drawn only the empty
		// tag is set.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {            
		     public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	 m_presetVisualization = false;
		    	 m_resetVisualization = false;
		    	 LayoutUtils.SetBackgroundList3(ToolListNumber6rows.this.getResources(), view, scrollState);
		     }
		     @Override
		     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	 LayoutUtils.SetBackgroundList3(ToolListNumber6rows.this.getResources(), view, 3);
		     }
		 });  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a digit row selects that digit. The dash at position 0 maps to "0" and
				// the last dash maps to "9", so a selection is never a dash.
				if (position!=0 && position < m_arrNumbers.size() - 1)
				ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, "" + m_arrNumbers.get(position));
				else if (position == 0)
					ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, "" + m_arrNumbers.get(1));
				else if (position == m_arrNumbers.size() - 1)
					ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, "" + m_arrNumbers.get(m_arrNumbers.size() -2));
			}
		});
	}

	/**
	 * Draws one row of a digit column, sharing m_arrNumbers and the activity's flags and font.
	 */
	private class ColAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;

        public ColAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // Recycled row views are reused, so both the text and the tag must be set again on
                // every call.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.tool_listnumber_column, null);
                }
                
                TextView txtColumn = (TextView) v.findViewById(R.id.txtColumn);
                String myItemText = items.get(position);
                txtColumn.setText(myItemText);
                v.setTag(myItemText);
                // the preset or reset value keeps its text as tag, every other row gets an empty tag
                if (!m_presetVisualization || !myItemText.equals(getPresetValue(parent.getId()))) {
                	if (!m_resetVisualization || !myItemText.equals("0"))
                		v.setTag("");
                }
                
                v.setClickable(false);

        		m_lu.setFont(ToolListNumber6rows.this.getApplicationContext(), (ViewGroup)v, mFont);

                return v;

        }
}

	/**
	 * Linear search of the six presets by list view ID. It returns an empty string when no column
	 * matches, so no row in that column keeps its tag.
	 */
	public String getPresetValue(int listViewID) {
		int i=0;
		for(i=0;i<m_presetValues.length;i++) {
			if (listViewID == m_presetValues[i].getListViewID()) break;
		}
		if (i==m_presetValues.length) return "";
		return m_presetValues[i].getPresetValue();
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void ButtonClickHandler(View view) {
		super.ButtonClickHandler(view);
		int buttonId = view.getId();
		// The flags are set before the columns are rebuilt, so the new adapters keep the tag on
		// each "0" row.
		if (buttonId == R.id.btnReset) {
			m_resetVisualization = true;
			m_presetVisualization = false;
			ImpostaLista(R.id.list10000, m_arrNumbers, m_adapter10000, "0"); 
			ImpostaLista(R.id.list1000, m_arrNumbers, m_adapter1000, "0"); 
			ImpostaLista(R.id.list100, m_arrNumbers, m_adapter100, "0"); 
			ImpostaLista(R.id.list10, m_arrNumbers, m_adapter10, "0"); 
			ImpostaLista(R.id.list0, m_arrNumbers, m_adapter0, "0"); 
			ImpostaLista(R.id.listDec, m_arrNumbers, m_adapterDec, "0"); 
		} else if (buttonId == R.id.btnConferma) {
			// Six digits with an implied decimal, for example "000125". Parsed as 125 and divided
			// by ten, it is returned as "12.5" with result code 99995.
			String strOutput = SelectedDigits();

			String strVal2 = "false";
			// RETURNED_VALUE2 is "true" only when append is allowed and its radio is checked.
			if (getIntent().getExtras().getString(CONSENTI_APPEND)!=null) {
				RadioButton radAppend = (RadioButton) findViewById(R.id.radAppend);
				if (radAppend.isChecked()) strVal2 = "true";
			}
			
			Intent intent = this.getIntent();
			double dblOutput = Double.parseDouble(strOutput);
			intent.putExtra(RETURNED_VALUE, "" + (dblOutput/10d));
			intent.putExtra(RETURNED_VALUE2, strVal2);
			this.setResult(99995, intent);
			this.finish();
		} else if (buttonId == R.id.btnTipoDato) {
			this.SwitchTipoDato();
		}		
	}

	/**
	 * Joins the text of the selected row of each column, from the ten-thousands column down to the
	 * decimal column, into one six-character string read by LayoutUtils.
	 */
	private String SelectedDigits() {
		return LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list10000))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list1000))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list100))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list10))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list0))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.listDec));
	}

}
