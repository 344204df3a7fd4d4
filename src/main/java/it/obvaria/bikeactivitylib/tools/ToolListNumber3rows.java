/*
 * Lets the user pick a three-digit number with three scrolling ListViews for hundreds, tens and
 * units. Each list holds "-", then 0 to 9, then "-". The starting digits come from LAST_VALUE,
 * left-padded with zeros. PresetValues records each list's preset digit in a bean and builds that
 * list through ImpostaLista, and ColAdapter reads those presets and two display flags while
 * binding rows. Confirm returns the three selected texts joined in order, and SwitchInputMethod
 * returns the "alternate" marker.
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
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListNumber3rows extends ToolActivity
{
	//Intent input
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String KM_MESE = "KmMese";
	
	private ArrayList<String> m_arrNumbers;
	private ColAdapter m_adapter0;
	private ColAdapter m_adapter10;
	private ColAdapter m_adapter100;
	private String m_valoreIniziale = "";
	
	/**
	 * ColAdapter.getView reads these two flags. PresetValues sets preset mode, and any
	 * scroll-state change clears both.
	 */
	boolean m_presetVisualization = true;
	boolean m_resetVisualization = false;
	
	/**
	 * Slot 0 is the hundreds list, slot 1 the tens and slot 2 the units. Each slot maps a ListView
	 * id to its preset digit for getPresetValue.
	 */
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[3];
	
	@Override
	public void onStart() {
		super.onStart();
		try
		{
			//onStartSession() should be called from the main Activity's onStart() method, 
			//before any other method calls to FlurryAgent.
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
		// Use the following call to end tracking the session. 
		//The endSession() should be called from the main Activity's onStop() method.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		getIntent().putExtra("InputMethod", "alternate");
		setResult(99999, getIntent());
		finish();
	}

	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		// The digits shown before the rotation are read first and put back after CaricaDati.
		String valTxtSel = SelectedDigits();
		setContentView(R.layout.tool_listnumber3rows);
		super.onConfigurationChanged(newConfig);
		
		CaricaDati();
		PresetValues(valTxtSel);
    }
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tool_listnumber3rows);
        
        //Default uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
		CaricaDati();
    }
    
    private void CaricaDati() {
    	setTitle(getIntent().getExtras().getString("Title"));
    	
    	// FLURRY
    	Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent(
				"ToolListNumber3rows: " + getIntent().getExtras().getString("Title"), 
				articleParams);
    	
        TextView t = (TextView) findViewById(android.R.id.title);
        if (t!=null)
			t.setGravity(Gravity.CENTER);
	    // Twelve entries in total: positions 0 and 11 hold "-", and position d+1 holds digit d.
	    m_arrNumbers = new ArrayList<String>();
	    m_arrNumbers.add("-");
	    for (int i=0;i<10;i++) {
	    	m_arrNumbers.add(""+i);
	    }
	    m_arrNumbers.add("-");
	    
	    String valoreIniziale = "";
	    String lastValue = getIntent().getExtras().getString(LAST_VALUE);
	    if (lastValue!=null)
	    	valoreIniziale = lastValue;
	    // Padding examples: "7" becomes "007" and a missing value becomes "000". For longer values
	    // only the first three characters are used, so "1234" gives 1, 2, 3. Each of those
	    // characters must be a digit, because ImpostaLista parses it with Integer.valueOf.
	    while (valoreIniziale.length()<3)
	    	valoreIniziale = "0" + valoreIniziale;
	    
        
        PresetValues(valoreIniziale);
        
	    m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));
        ImageButton btnOpzioni = (ImageButton) findViewById(R.id.btnOpzioni);
        btnOpzioni.setImageDrawable(
        		getResources().getDrawable(R.drawable.btn_mileage));
     
	    ApplyDialogStyle(ToolListNumber3rows.this);
	}

    /**
     * Characters 0, 1 and 2 of valPreset go to the hundreds, tens and units lists, so the string
     * must be at least three characters long.
     */
    private void PresetValues(String valPreset) {
    	m_presetVisualization = true;
    	m_resetVisualization = false;
    	
    	m_presetValues[0] = new ToolListPresetValueBean();
    	m_presetValues[0].setListViewID(R.id.list100);
    	m_presetValues[0].setPresetValue(valPreset.substring(0, 1));
    	ImpostaLista(
				m_presetValues[0].getListViewID(), 
				m_arrNumbers, 
				m_adapter100, 
				m_presetValues[0].getPresetValue());
    	
    	m_presetValues[1] = new ToolListPresetValueBean();
    	m_presetValues[1].setListViewID(R.id.list10);
    	m_presetValues[1].setPresetValue(valPreset.substring(1, 2));
    	ImpostaLista(
				m_presetValues[1].getListViewID(), 
				m_arrNumbers, 
				m_adapter10, 
				m_presetValues[1].getPresetValue());
    	
    	m_presetValues[2] = new ToolListPresetValueBean();
    	m_presetValues[2].setListViewID(R.id.list0);
    	m_presetValues[2].setPresetValue(valPreset.substring(2, 3));
    	ImpostaLista(
				m_presetValues[2].getListViewID(), 
				m_arrNumbers, 
				m_adapter0, 
				m_presetValues[2].getPresetValue());
	}

	/**
	 * Each call creates a new adapter on the list with the given id and scrolls it to presetValue.
	 * It also installs scroll and tap listeners, and the tap listener calls ImpostaLista again to
	 * rebuild the list.
	 */
	private void ImpostaLista(int ListViewID, final ArrayList<String> list,
    		ColAdapter adapter, final String presetValue) {
			ListView lv = (ListView) findViewById(ListViewID);
	    	lv.setItemsCanFocus(false);
	    	adapter = new ColAdapter(getApplicationContext(), R.layout.tool_listnumber_column, list);
			lv.setAdapter(adapter);
			
			//Set list view properties
			lv.setTextFilterEnabled(true);
			lv.setBackgroundResource(android.R.color.background_dark);
			lv.setFocusableInTouchMode(false);
			// The preset digit is used as the position. For example, "4" puts position 4 (digit 3)
			// at the top, with the entry for digit 4 just below it.
			lv.setSelection(Integer.valueOf(presetValue));
			lv.setDividerHeight(0);
			lv.setClickable(false);
			
			lv.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_3ROWS);
			// Any change of scroll state ends both the preset and the reset display modes.
			// onScroll always passes the fixed value 3 to LayoutUtils.
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					m_presetVisualization = false;
					m_resetVisualization = false;
					LayoutUtils.SetBackgroundList3(getResources(), view, scrollState);
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					LayoutUtils.SetBackgroundList3(getResources(), view, 3);
				}
	        });
			
	        //register the onclick listener
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A tap rebuilds the list with the tapped digit as the new preset. A tap on
					// the leading "-" acts as "0" and a tap on the trailing "-" acts as "9". This
					// does not update m_presetValues, so getPresetValue still returns the preset
					// set by PresetValues.
					if (position!=0 && position<m_arrNumbers.size()-1)
						ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, ""+m_arrNumbers.get(position));
					else if (position==0)
						ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, ""+m_arrNumbers.get(1));
					else if (position==m_arrNumbers.size()-1)
						ImpostaLista(parent.getId(), m_arrNumbers, m_adapter10, ""+m_arrNumbers.get(m_arrNumbers.size()-2));
				}
			});
		
	}
	

    /**
     * Does a linear search over the three beans by ListView id and returns "" when no bean
     * matches.
     */
    public String getPresetValue(int listViewId) {
    	String value = "";
    	for (int i=0;i<m_presetValues.length;i++) {
    		if (listViewId==m_presetValues[i].getListViewID()) {
    			value = m_presetValues[i].getPresetValue();
    			break;
    		}
    	}
    	return value;
    }
	
	@Override
    public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}	
	
	@Override
    public void ButtonClickHandler(View v)
	{
		
		super.ButtonClickHandler(v);
		
		if (v.getId() == R.id.btnConferma)
		{
			// The result is the three selected texts joined together, for example "0", "4" and "2"
			// give "042". It is sent under result code 99995.
			getIntent().putExtra(RETURNED_VALUE, SelectedDigits());
			setResult(99995, getIntent());
			finish();
		}
		
	}

	private String SelectedDigits()
	{
		// Hundreds, tens and units are read in that order, and each part is whatever LayoutUtils
		// reports as that list's selected text.
		return LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list100))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list10))
				+ LayoutUtils.ListView_getSelectedTextViewText(m_arrNumbers, findViewById(R.id.list0));
	}

    
	/**
	 * Binds each row of a digit column. It inflates the column layout only when there is no view
	 * to recycle, then sets the row's text and tag and applies the font.
	 */
	private class ColAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public ColAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.tool_listnumber_column, null);
			}
			
			TextView txtC = (TextView) convertView.findViewById(R.id.txtColumn);
			String o = items.get(position);
			txtC.setText(o);
			// The tag starts as the row text. The check below clears it to "" unless preset mode
			// is on and the text equals this list's preset, or reset mode is on and the text is
			// "0". For example, in preset mode with preset "4", only the "4" row keeps its tag.
			convertView.setTag(o);
			if ((!m_presetVisualization || (!o.equals(getPresetValue(parent.getId())))) &&
					(!m_resetVisualization || (!o.equals("0")))) {
				if (m_resetVisualization && !o.equals("0"))
					convertView.setTag("");
				else
					convertView.setTag("");
			}
			convertView.setClickable(false);
			
		    // The font is applied on every bind, so recycled rows get it as well as newly inflated
		    // ones.
		    m_lu.setFont(
		    		getApplicationContext(), 
		    		(ViewGroup) convertView, 
		    		mFont);
		    
			return convertView;
		}
	}
	
}
