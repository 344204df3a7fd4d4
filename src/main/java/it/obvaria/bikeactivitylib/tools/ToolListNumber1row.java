/*
 * Lets the user pick one value from a scrolling single-column list and returns it as a string.
 * CaricaDati splits the pipe-separated LIST_OF_VALUES extra into m_arrValues, padded with a "-"
 * entry at each end, and remembers LAST_VALUE as the preset. ImpostaLista then builds the
 * ListView, its adapter and its scroll and click listeners. ColAdapter tags the row holding the
 * preset value until the user first scrolls. Confirm reads the chosen text through LayoutUtils and
 * finishes with result code 99995, while switching input finishes with 99999 instead.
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
import java.util.StringTokenizer;

public class ToolListNumber1row extends ToolActivity
{
	public static final String LIST_OF_VALUES = "ElencoValori";
	public static final String LAST_VALUE = "LastValue";	
	public static final String RETURNED_VALUE = "ReturnedValue";
	
	private ColAdapter m_adapter0;
	
	/**
	 * Values shown in the list, including the two "-" padding entries, so real values sit at
	 * positions 1 to size-2.
	 */
	private ArrayList<String> m_arrValues;
	
	/**
	 * True until the first scroll state change; while it holds, ColAdapter tags the row whose text
	 * equals the preset value.
	 */
	boolean m_presetVisualization=true;
	/**
	 * One preset entry for the single list; getPresetValue searches this array by list view id.
	 */
	ToolListPresetValueBean[] m_presetValues = new ToolListPresetValueBean[1];	
	
	@Override
	public void onStart()
	{
		super.onStart();
		try{FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);}catch(Exception ee){ee.printStackTrace(); SuperExceptionHandler.LogException(getApplicationContext(), ee);};
	}	
	public void onStop() 
	{
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		// The caller gets the same intent back with an "InputMethod" extra of "alternate" under
		// result code 99999, not the 99995 of a confirmed value.
		getIntent().putExtra("InputMethod", "alternate");
		setResult(99999, getIntent());
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is inflated again before the base handler and the reload, because the whole
		// list is rebuilt for the new configuration. The list is then scrolled back to the value
		// shown before the rotation.
		int posizione = ((ListView) findViewById(R.id.list0)).getFirstVisiblePosition();
		setContentView(R.layout.tool_listnumber1row); 
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		((ListView) findViewById(R.id.list0)).setSelection(posizione);
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.tool_listnumber1row); 
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		CaricaDati();
	}	
	
	private void CaricaDati()
	{
		// Runs both at creation and after every configuration change, so the analytics event below
		// is sent again on each rotation and the list is rebuilt from the extras.
		setTitle(getIntent().getExtras().getString("Title"));
		//FLURRY////////////////////////////////////
		final Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", DBUtils.getDateForDb());
        FlurryUtils.flurryOnEvent("ToolListNumber1row: "+getIntent().getExtras().getString("Title"), map);
        final TextView textView = (TextView) findViewById(android.R.id.title);
        if (textView != null) {
                textView.setGravity(Gravity.CENTER);
        }		
		
		m_arrValues = new ArrayList<String>();
		String strElenco = getIntent().getExtras().getString(LIST_OF_VALUES);
		// LIST_OF_VALUES must be present; StringTokenizer skips empty tokens, so "10||20" yields
		// two values.
		StringTokenizer stkElenco = new StringTokenizer(strElenco, "|");
		String strLastValue = getIntent().getExtras().getString(LAST_VALUE);
		if (strLastValue==null)
			strLastValue="";
		int intLastValue = 0;
		int count=0;
		m_arrValues.add("-");
		while (stkElenco.hasMoreTokens())
		{
			count+=1;
			String val = stkElenco.nextToken();
			// intLastValue is the zero-based token index of the match, one less than its list
			// position, so the item before it goes to the top and the matched value shows as the
			// second row. For "10|20|30" with last value "20", the list is "-", 10, 20, 30, "-",
			// the match gives 1, and "10" sits above "20". With no match the list starts at the
			// first "-"; with repeated matches the last one wins.
			if (val.equals(strLastValue))
				intLastValue = count - 1;
			m_arrValues.add(val);
		}
		m_arrValues.add("-");		
		
        m_presetValues[0]= new ToolListPresetValueBean();
        m_presetValues[0].setListViewID(R.id.list0);
        m_presetValues[0].setPresetValue(strLastValue);
        ImpostaLista(m_presetValues[0].getListViewID(), m_arrValues, m_adapter0,  intLastValue);

		m_lu.SetLocalizedText(findViewById(R.id.lblSuggerimento), getString(R.string.label_trascina_verso_alto_o_verso_basso));

        
        ImageButton imgInput = (ImageButton) this.findViewById(R.id.btnOpzioni);
		imgInput.setImageDrawable(getResources().getDrawable(R.drawable.btn_mileage));		
		
		ApplyDialogStyle(this);
	}
	
	private void ImpostaLista(int listid, ArrayList<String> valori, ColAdapter adapter, int firstVisibleItem)
	{
		ListView lv = (ListView) findViewById(listid);
		lv.setItemsCanFocus(true); 
		ColAdapter myadapter = new ColAdapter(getApplicationContext(), R.layout.tool_listnumber_column, valori); 
		lv.setAdapter(myadapter);
		lv.setTextFilterEnabled(true); 
		lv.setBackgroundResource(android.R.color.background_dark);
		lv.setFocusableInTouchMode(false);
        // The caller's index becomes the first visible position.
        lv.setSelection(firstVisibleItem);
        lv.setDividerHeight(0);
        lv.setClickable(false);
        lv.setFadingEdgeLength(LibProjectConstants.SHADOW_PIXELS_3ROWS);
        lv.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Any scroll gesture ends preset tagging for good; reloading on rotation does not
				// turn it back on.
				m_presetVisualization = false;
				LayoutUtils.SetBackgroundList3(getResources(), view, scrollState);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Passes the constant 3 in place of a scroll state on every scroll callback.
				LayoutUtils.SetBackgroundList3(getResources(), view, 3);
			}
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			public void onItemClick(AdapterView<?> lv, View arg1, int arg2, long arg3)
			{
				// A click scrolls so the clicked value becomes the second visible row. The padding
				// entries clamp this: a click on the first "-" keeps the top at 0, and a click on
				// the last "-" puts size-3 at the top. With five entries, clicking the last "-"
				// puts "20" on top and "30" just below.
				if (arg2>0 && arg2 < m_arrValues.size()-1)
				{
					// ImpostaLista creates a new adapter and listeners on each click rather than
					// only moving the selection.
					ImpostaLista(lv.getId(), m_arrValues, m_adapter0,  arg2-1);
				}
				else if (arg2==0) //premuto il primo "-"
				{
					ImpostaLista(lv.getId(), m_arrValues, m_adapter0, 0);
				}
				else if (arg2==m_arrValues.size()-1) //premuto l'ultimo "-"
				{
					ImpostaLista(lv.getId(), m_arrValues, m_adapter0, m_arrValues.size()-3);
				}
			}            	
        });
	}	
	public String getPresetValue(int listViewID)
	{
		// An empty string is returned for an unknown id; since tokens are never empty, no row then
		// matches.
		String ret = "";
		for (int i=0; i<m_presetValues.length; i++)
		{
			if (listViewID == m_presetValues[i].getListViewID())
			{
				ret = m_presetValues[i].getPresetValue();
				break;
			}
		}
		return ret;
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
		if (v.getId()==R.id.btnConferma)
		{
			// LayoutUtils resolves the selected text from the list view and m_arrValues.
			String strSel = LayoutUtils.ListView_getSelectedTextViewText(m_arrValues, findViewById(R.id.list0));
			getIntent().putExtra(RETURNED_VALUE, strSel);
			setResult(99995, getIntent());
			finish();
		}			
	}		
	
	private class ColAdapter extends ArrayAdapter<String> 
	{
		private ArrayList<String> items;
		
		public ColAdapter(Context context, int textViewResourceId, ArrayList<String> items)
		{
	             super(context, textViewResourceId, items);
	             this.items = items;
	    }
	         
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View v = convertView;
	        // Recycled rows are reused, and their text and tag are set again below so a reused
	        // view does not keep the previous row's tag.
	        if (v == null) 
	        {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.tool_listnumber_column, null);
	        }
	        TextView ctext = (TextView) v.findViewById(R.id.txtColumn);
	        String c = items.get(position);
	        ctext.setText(c);
	        // parent.getId() identifies the list, which is how the preset for that list is found.
	        if (m_presetVisualization==true && c.equals(getPresetValue(parent.getId())))
	        	v.setTag(c);
	        else
	        	v.setTag("");
	        // Applies the activity font to the row after it is filled.
	        m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
	        return v;
	    }	        
	 }	
}
