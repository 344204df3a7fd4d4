/*
 * Shows a picker of text values passed in the launching intent and returns the chosen value to the
 * caller. The values are split into four groups by first letter (0–C, D–K, L–Q, R–Z), with one
 * button per group. CaricaDati reads the extras, fills the four group lists and opens the group
 * that holds the last value. SetMainArray pads the chosen group with two "-" rows at each end into
 * m_arrCurrentValues, and ImpostaLista binds that list and scrolls the preset two rows below the
 * top row. Confirm returns the selected text under RETURNED_VALUE with result code 99995, the
 * other button returns BUTTON_ALTRO_PRESSED with the same code, and switching input method returns
 * code 99999.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GlobalsUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListSceltaBrand extends ToolActivity
{
	/**
	 * Intent extra keys: the caller supplies LIST_OF_VALUES (a string array), LAST_VALUE and
	 * "Title"; the result carries RETURNED_VALUE, which holds BUTTON_ALTRO_PRESSED when the other
	 * button ends the picker.
	 */
	public static final String LIST_OF_VALUES = "ElencoValori";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String LAST_VALUE = "LastValue";
	public static final String BUTTON_ALTRO_PRESSED = "<BTN_ALTRO_PRESSED>";
	/**
	 * True from a group change until the user first scrolls; while true the adapter tags the
	 * preset row with its text.
	 */
	boolean m_presetVisualization = true;
	/**
	 * Holds a single entry, tying list0 to its current preset; getPresetValue searches it.
	 */
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[1];
	/**
	 * Group ids 1 to 4 stand for 0–C, D–K, L–Q, R–Z; ButtonClickHandler passes the same numbers as
	 * literals.
	 */
	private static final int ARR_1 = 1;
	private static final int ARR_2 = 2;
	private static final int ARR_3 = 3;
	private static final int ARR_4 = 4;	
	
	private ColAdapter m_adapter0;
	/**
	 * One list per initial-letter group, rebuilt by CaricaDati; entries keep the order of the
	 * incoming array.
	 */
	private ArrayList<String> m_arr0C;
	private ArrayList<String> m_arrDK;
	private ArrayList<String> m_arrLQ;
	private ArrayList<String> m_arrRZ;
	/**
	 * The rows the ListView shows: the current group with two "-" rows before and after. The same
	 * object is cleared and refilled on each group change and read by the click listener and the
	 * confirm button.
	 */
	private ArrayList<String> m_arrCurrentValues;
	@Override
	public void onStart() {
		super.onStart();
		// Flurry
		try
		{
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Flurry
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		getIntent().putExtra("InputMethod", "alternate");
		setResult(99999, getIntent());
		this.finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setContentView(R.layout.tool_list_scelta_brand);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup dell'interfaccia
		setContentView(R.layout.tool_list_scelta_brand);
		// Installs the handler for every thread of the process, not only this screen.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		// Title
		setTitle(getIntent().getExtras().getString("Title"));
		// Caricamento dati
		CaricaDati();
	}
	
	private void CaricaDati()
	{
		new LibProjectConstants(getApplicationContext());
		LibProjectConstants g = new GlobalsUtils().ricaricaGlobals(getApplicationContext());
		if(g.isLowResScreen())
		{
			// Modifico listView: altezza ridotta al 90% su schermi a bassa risoluzione
			ListView l = ((ListView)findViewById(R.id.list0));
			ViewGroup.LayoutParams lp = l.getLayoutParams();	
			lp.height = new Double(lp.height * 0.9).intValue();
			l.setLayoutParams(lp);	
		}
		Map<String, String> timeToPass = new HashMap<String, String>();
		timeToPass.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("ToolListTextSceltaBrand: " + getIntent().getExtras().getString("Title"), timeToPass);
		// Correzione title
		TextView title = (TextView)findViewById(android.R.id.title);
		if (title != null)
		{
			title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL); 
		}
		m_arrCurrentValues = new ArrayList<String>();
		m_arr0C = new ArrayList<String>();
		m_arrDK = new ArrayList<String>();
		m_arrLQ = new ArrayList<String>();
		m_arrRZ = new ArrayList<String>();
		// Suddivido i valori negli array in base alla lettera iniziale
		String[] ElencoValori = getIntent().getExtras().getStringArray(LIST_OF_VALUES);
		String LastValue = MiscUtils.NullValue(getIntent().getExtras().getString(LAST_VALUE));
		// With no last value, the first supplied value picks the starting group, so the array
		// needs at least one entry with a first character.
		if(LastValue.equals(""))
		{
			LastValue = ElencoValori[0];
		}
		for(int i = 0; i < ElencoValori.length; i++)
		{
			// Blank entries are skipped; other entries keep their original spelling and spaces,
			// and only their first character is tested.
			if(!ElencoValori[i].trim().equals(""))
			{
				String str = ElencoValori[i];
				String firstChar = str.substring(0, 1);
				// Each range compares the single first character ignoring case, so "Bianchi" and
				// "bianchi" both land in 0–C; a first character outside all four ranges, such as a
				// leading space or an accented letter, ends up in 0–C through the final else.
				if(firstChar.compareToIgnoreCase("0") >= 0 
					&& firstChar.compareToIgnoreCase("c") <= 0)
				{
					m_arr0C.add(str);
				}
				else if(firstChar.compareToIgnoreCase("d") >= 0 
						&& firstChar.compareToIgnoreCase("k") <= 0)
				{
					m_arrDK.add(str);
				}
				else if(firstChar.compareToIgnoreCase("l") >= 0 
						&& firstChar.compareToIgnoreCase("q") <= 0)
				{
					m_arrLQ.add(str);
				}
				else if(firstChar.compareToIgnoreCase("r") >= 0 
						&& firstChar.compareToIgnoreCase("z") <= 0)
				{
					m_arrRZ.add(str);
				}
				else m_arr0C.add(str);
			}
		}
		// Defaults to group 1, matching the final else above, so a last value with an unmatched
		// first character opens 0–C.
		int first_char_lastvalue_type = 1;
		String firstCharLV = LastValue.substring(0, 1);
		if(firstCharLV.compareToIgnoreCase("0") >= 0 
				&& firstCharLV.compareToIgnoreCase("c") <= 0)
		{
			first_char_lastvalue_type = ARR_1;
		}
		else if(firstCharLV.compareToIgnoreCase("d") >= 0 
					&& firstCharLV.compareToIgnoreCase("k") <= 0)
		{
			first_char_lastvalue_type = ARR_2;
		}
		else if(firstCharLV.compareToIgnoreCase("l") >= 0 
					&& firstCharLV.compareToIgnoreCase("q") <= 0)
		{
			first_char_lastvalue_type = ARR_3;
		}
		else if(firstCharLV.compareToIgnoreCase("r") >= 0 
					&& firstCharLV.compareToIgnoreCase("z") <= 0)
		{
			first_char_lastvalue_type = ARR_4;
		}
		SetMainArray(first_char_lastvalue_type, LastValue);
		m_lu.SetLocalizedText(findViewById(R.id.btnAltro), getString(R.string.buttons_altro));
		m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));
		ImageButton btnOpzioni = ((ImageButton)findViewById(R.id.btnOpzioni));
		btnOpzioni.setImageDrawable(getResources().getDrawable(R.drawable.btn_mileage));
	}
	
	/**
	 * Shows group p_arrID and disables that group's own button, leaving the other three pressable.
	 * The preset is matched ignoring case; if several names match, the last one wins, and with no
	 * match preset_index stays 0. Example: group {"Bianchi","Colnago"} with preset "colnago" gives
	 * "-","-","Bianchi","Colnago","-","-" and preset_index 1, so setSelection(1) leaves "Colnago"
	 * two rows below the top row.
	 */
	private void SetMainArray(int p_arrID, String p_presetValue)
	{
		ArrayList<String> arrCopy = null;
		switch(p_arrID)
		{
		case ARR_1:
			arrCopy = (ArrayList<String>) m_arr0C.clone();
			findViewById(R.id.btn0C).setEnabled(false);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(true);
			break;
		case ARR_2:
			arrCopy = (ArrayList<String>) m_arrDK.clone();
			findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(false);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(true);
			break;
		case ARR_3:
			arrCopy = (ArrayList<String>) m_arrLQ.clone();
			findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(false);
			findViewById(R.id.btnRZ).setEnabled(true);
			break;
		case ARR_4:
			arrCopy = (ArrayList<String>) m_arrRZ.clone();
			findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(false);
			break;
		}
		// When a letter button is pressed the preset is the first name of the group; an empty
		// group keeps an empty preset.
		if(p_presetValue.equals("") && !arrCopy.isEmpty())
		{
			p_presetValue = arrCopy.get(0);
		}
		// Index within the unpadded group; used as the top row of the padded list, it puts the
		// match at padded index preset_index + 2.
		int preset_index = 0;
		// Due righe vuote all'inizio e alla fine per centrare la selezione
		m_arrCurrentValues.clear();
		m_arrCurrentValues.add("-");
		m_arrCurrentValues.add("-");
		for(int i = 0; i < arrCopy.size(); i++)
		{
			String str = arrCopy.get(i);
			if(str.toLowerCase().equals(p_presetValue.toLowerCase()))
			{
				preset_index = i;
			}
			m_arrCurrentValues.add(str);
		}
		m_arrCurrentValues.add("-");
		m_arrCurrentValues.add("-");
		// A new bean replaces the previous one, so getPresetValue reflects the latest group.
		m_presetValues[0] = new ToolListPresetValueBean();
		m_presetValues[0].setListViewID(R.id.list0);
		m_presetValues[0].setPresetValue(p_presetValue);
		ImpostaLista(m_presetValues[0].getListViewID(), m_arrCurrentValues, m_adapter0, preset_index);
		ApplyDialogStyle(this);
	}
	
	/**
	 * Binds a fresh adapter over p_arr on every call, makes row p_presetValue the top one, and
	 * reinstalls the scroll and click listeners.
	 */
	private void ImpostaLista(int p_listViewID, ArrayList<String> p_arr, ColAdapter m_adapter, int p_presetValue)
	{
		ListView List = (ListView) findViewById(p_listViewID);
		List.setItemsCanFocus(true);
		List.setAdapter(new ColAdapter(getApplicationContext(), R.layout.tool_listtext_column,  p_arr));
		List.setTextFilterEnabled(true);
		List.setBackgroundResource(android.R.color.background_dark);
		List.setFocusableInTouchMode(false);
		List.setSelection(p_presetValue);
		List.setDividerHeight(0);
		List.setClickable(false);
		List.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_5ROWS);
		List.setFastScrollEnabled(false);
		List.setOnScrollListener(new AbsListView.OnScrollListener()
	    {
		    @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
		    {
		    	// Any scroll movement ends the preset highlight, so rows drawn after that get an
		    	// empty tag.
		    	m_presetVisualization = false;
		    	LayoutUtils.SetBackgroundList5(getResources(), view, scrollState);
			}
		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				LayoutUtils.SetBackgroundList5(getResources(), view, 3);
			}
	    });
		List.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Rebinds so the tapped row moves two rows below the top: tapping padded position
				// p makes p-2 the top row. Taps on the leading "-" rows put the first name there
				// instead. Taps on the trailing ones use size-5, which puts the last name (index
				// size-3) there; with two names, size is 6, the top row is 1 and "Colnago" at 3
				// sits two rows down.
				if(position > 1 && position < m_arrCurrentValues.size() - 2)
				{
					ImpostaLista(parent.getId(), m_arrCurrentValues, m_adapter0, position - 2);
				}
				else if(position < 2)
				{
					ImpostaLista(parent.getId(), m_arrCurrentValues, m_adapter0, 0);
				}
				else if(position >= m_arrCurrentValues.size() - 2)
				{
					ImpostaLista(parent.getId(), m_arrCurrentValues, m_adapter0, m_arrCurrentValues.size() - 5);
				}
			}
	    });
	}
	
	/**
	 * Returns the preset tied to the given list view id, or "" when no entry matches.
	 */
	public String getPresetValue(int p_viewID)
	{
		for(int i = 0; i < m_presetValues.length; i++)
		{
			if(p_viewID == m_presetValues[i].getListViewID())
			{
				return m_presetValues[i].getPresetValue();
			}
		}
		return "";
	}
	
	/**
	 * Renders each string into a tool_listtext_column row, reusing the recycled row when one is
	 * given.
	 */
	private class ColAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        public ColAdapter(Context context, int textViewResourceId, ArrayList<String> items) 
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.tool_listtext_column, null);
            }
            TextView txtColumn = (TextView) v.findViewById(R.id.txtColumn);
            String o = items.get(position);
            txtColumn.setText(o);
            // The tag marks the preset row only while m_presetVisualization holds. This comparison
            // is case-sensitive, unlike the match in SetMainArray, and recycled rows get their tag
            // reset either way.
            if(m_presetVisualization && o.equals(getPresetValue(parent.getId())))
            {
            	v.setTag(o);
            }
            else v.setTag("");
            m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);
            return v;
        }

	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		this.finish();
	}
	
	@Override
	public void ButtonClickHandler(View v) 
	{
		super.ButtonClickHandler(v);
		if(v.getId() == R.id.btnConferma)
		{
			// Reads the selected row text from list0 through LayoutUtils, against the padded list.
			String selectedValue = LayoutUtils.ListView_getSelectedTextViewText(m_arrCurrentValues, findViewById(R.id.list0));
			getIntent().putExtra(RETURNED_VALUE, selectedValue);
			setResult(99995, getIntent());
			this.finish();
		}
		else if(v.getId() == R.id.btn0C)
		{
			// Turns the preset tag back on and passes an empty preset, so SetMainArray shows the
			// group's first name.
			m_presetVisualization = true;
			SetMainArray(1, "");
		}
		else if(v.getId() == R.id.btnDK)
		{
			m_presetVisualization = true;
			SetMainArray(2, "");
		}
		else if(v.getId() == R.id.btnLQ)
		{
			m_presetVisualization = true;
			SetMainArray(3, "");
		}
		else if(v.getId() == R.id.btnRZ)
		{
			m_presetVisualization = true;
			SetMainArray(4, "");
		}
		else if(v.getId() == R.id.btnAltro)
		{
			// Uses the same result code 99995 as confirm; the caller tells the two apart by the
			// sentinel in RETURNED_VALUE.
			getIntent().putExtra(RETURNED_VALUE, BUTTON_ALTRO_PRESSED);
			setResult(99995, getIntent());
			this.finish();
		}
	}	
}
