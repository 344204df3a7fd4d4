/*
 * Shows a scrolling picker over the strings passed in LIST_OF_VALUES and returns the one the user
 * confirms. CaricaDati sorts the non-blank values into four groups by first character and picks
 * the group of LAST_VALUE. SetMainArray copies that group into m_arrCurrentValues and enables the
 * other group buttons. PresetValues builds the row bean and SetValue draws a five-line window
 * around the current index, rewiring the step and jump buttons each time. ButtonClickHandler reads
 * m_arrCurrentValues at the bean's current index and returns it with result 99995, or returns
 * BUTTON_ALTRO_PRESSED instead; SwitchInputMethod returns 99999.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListAltPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListSceltaBrandAlternate extends ToolActivity {

	boolean m_presetVisualization=true;
	/**
	 * Row index taken from the pressed button's tag on ACTION_DOWN and read by both repeat
	 * runnables; it stays -1 until the first press, and the runnables are only posted after that
	 * press has set it.
	 */
	int currentRowIndex=-1;
	
	/**
	 * One hit rectangle reused by both touch listeners, refilled on every touch event.
	 */
	final Rect r = new Rect();
	private Handler handlerShiftUp = new Handler();
    private Handler handlerShiftDown = new Handler();
    public static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final long REPEAT_ACTION_TIMER = 200; //Tempo di ripetizione predefinito
    /**
     * Current auto-repeat delay in milliseconds, shared by the up and down runnables; every
     * ACTION_DOWN resets it to REPEAT_ACTION_TIMER.
     */
    long curr_action_timer = REPEAT_ACTION_TIMER;
	
	public static final String LIST_OF_VALUES = "ElencoValori"; //elenco dei possibili valori
	public static final String LAST_VALUE = "LastValue"; //ultimo valore (è una stringa)
	public static final String RETURNED_VALUE = "ReturnedValue"; //valore uscito
	public static final String BUTTON_ALTRO_PRESSED = "<BTN_ALTRO_PRESSED>"; //imposto uno dei caratteri non comuni per un nome, così ho il valore riservato per  segnalare che è stato premuto il bottone
	
	//elenco delle costanti da usare per richiamare i diversi comportamenti di impostazione valore
	private static final int VALUE_PRESET=0;
	/**
	 * Modes understood by SetValue; VALUE_ZERO and VALUE_ALLUP both lead to index 0.
	 */
	private static final int VALUE_ZERO=1;
	private static final int VALUE_SHIFTUP_ONE=2;
	private static final int VALUE_SHIFTDOWN_ONE=3;
	private static final int VALUE_ALLUP=4;
	private static final int VALUE_ALLDOWN=5;
	
	/**
	 * Values of the active group, in the order they were passed in; the bean's preset and current
	 * indices refer to positions in this list.
	 */
	private ArrayList<String> m_arrCurrentValues;
	private ArrayList<String> m_arr0C;
	private ArrayList<String> m_arrDK;
	private ArrayList<String> m_arrLQ;
	private ArrayList<String> m_arrRZ;
	/**
	 * Group selectors for SetMainArray, in order 0C, DK, LQ, RZ.
	 */
	private static final int ARR_1=1;
	private static final int ARR_2=2;
	private static final int ARR_3=3;
	private static final int ARR_4=4;
	
	/**
	 * Holds a single row bean; the tag on each button is an index into this array, and only 0 is
	 * ever set.
	 */
	ToolListAltPresetValueBean[] m_presetValues = new ToolListAltPresetValueBean[1];
	
	/**
	 * Runs first after the long-press timeout, then reposts itself with the current delay and
	 * shortens that delay by 25 while it is above 30, so the gaps run 200, 175, … 50, then stay at
	 * 25 ms.
	 */
	private Runnable runnableShiftUp = new Runnable() {
		@Override
        public void run() {
            SetValue(currentRowIndex, VALUE_SHIFTUP_ONE);
            // Dropping any pending copy before reposting keeps at most one instance queued.
            handlerShiftUp.removeCallbacks(runnableShiftUp);
            handlerShiftUp.postDelayed(runnableShiftUp, curr_action_timer);
            
            //rendo sempre più veloce l'esecuzione...
            if (curr_action_timer>30){
            	curr_action_timer=curr_action_timer-25;
            }
            
        }
    };
    
    /**
     * Same schedule as runnableShiftUp, stepping toward the end of the list.
     */
    private Runnable runnableShiftDown = new Runnable() {
    	@Override
        public void run() {
            SetValue(currentRowIndex, VALUE_SHIFTDOWN_ONE);
            handlerShiftDown.removeCallbacks(runnableShiftDown);
            handlerShiftDown.postDelayed(runnableShiftDown, curr_action_timer);
            
            //rendo sempre più veloce l'esecuzione...
            if (curr_action_timer>30){
            	curr_action_timer=curr_action_timer-25;
            }
        }
    };
	
	@Override
	public void onStart(){
		super.onStart();
		try{
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}catch(Exception e){
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
		
	@Override
	public void onStop(){
		super.onStop();
		// stop the application statistics listener service
		FlurryAgent.onEndSession(this);
		// Without this a held button would keep calling SetValue after the activity is no longer
		// visible.
		handlerShiftUp.removeCallbacks( runnableShiftUp );
        handlerShiftDown.removeCallbacks( runnableShiftDown );
	}
	
	@Override
	public void SwitchInputMethod(){
		super.SwitchInputMethod();
		getIntent().putExtra("InputMethod", "default");
		// Result code 99999 tells the caller to switch input method; confirming a value uses 99995
		// instead.
		setResult(99999, getIntent());
		finish();
	}
	
	/**
	 * Computes the target index from the mode, clamps it into [0, size-1] and fills the five text
	 * rows with the values around it, blank above the start and below the end. Example with 10
	 * values: index 5 shows 3–7, index 8 shows 6–9 and a blank, index 9 shows 7–9 and two blanks.
	 * The index 0 and 1 branches read fixed positions up to 2 and 3, so the list is expected to
	 * hold at least that many values.
	 */
	private void SetValue(int indexPreset, int valueMode){
		int newIndex;
		ToolListAltPresetValueBean presetValueToUse=m_presetValues[indexPreset];
		// Only VALUE_PRESET starts from the bean's preset index; every other mode starts from
		// where the row currently stands.
		if (valueMode==VALUE_PRESET){
			newIndex=presetValueToUse.getPresetIndex();
		}else{
			newIndex=presetValueToUse.getCurrentIndex();
			if (valueMode==VALUE_ZERO){
				newIndex=0;
			}else if (valueMode==VALUE_SHIFTDOWN_ONE){
				// Shift down moves toward the end of the list and shift up toward the start;
				// overshooting either end is clamped by the branches below.
				newIndex++;
			}else if (valueMode==VALUE_SHIFTUP_ONE){
				newIndex--;
			}else if (valueMode==VALUE_ALLUP){
				newIndex=0;
			}else if (valueMode==VALUE_ALLDOWN){
				newIndex=m_arrCurrentValues.size()-1;
			}
		}
		
		TextView txtColumnUpper= (TextView)findViewById(presetValueToUse.getTextUpper());
		TextView txtColumnUp= (TextView)findViewById(presetValueToUse.getTextUp());
		TextView txtColumnCenter= (TextView)findViewById(presetValueToUse.getTextCenter());
		TextView txtColumnDown= (TextView)findViewById(presetValueToUse.getTextDown());
		TextView txtColumnDowner= (TextView)findViewById(presetValueToUse.getTextDowner());
		
		// Also catches -1 from shifting up at the top, pinning the row to 0.
		if (newIndex<=0){
			txtColumnUpper.setText("");
			txtColumnUp.setText("");
			txtColumnCenter.setText(m_arrCurrentValues.get(0));
			txtColumnDown.setText(m_arrCurrentValues.get(1));
			txtColumnDowner.setText(m_arrCurrentValues.get(2));
			presetValueToUse.setCurrentIndex(0);
		}else if (newIndex==1){
			txtColumnUpper.setText("");
			txtColumnUp.setText(m_arrCurrentValues.get(0));
			txtColumnCenter.setText(m_arrCurrentValues.get(1));
			txtColumnDown.setText(m_arrCurrentValues.get(2));
			txtColumnDowner.setText(m_arrCurrentValues.get(3));
			presetValueToUse.setCurrentIndex(1);
		}else if (newIndex==m_arrCurrentValues.size()-2){
			txtColumnUpper.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-4));
			txtColumnUp.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-3));
			txtColumnCenter.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-2));
			txtColumnDown.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-1));
			txtColumnDowner.setText("");
			presetValueToUse.setCurrentIndex(m_arrCurrentValues.size()-2);
		}else if (newIndex>=m_arrCurrentValues.size()-1){
			txtColumnUpper.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-3));
			txtColumnUp.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-2));
			txtColumnCenter.setText(m_arrCurrentValues.get(m_arrCurrentValues.size()-1));
			txtColumnDown.setText("");
			txtColumnDowner.setText("");
			presetValueToUse.setCurrentIndex(m_arrCurrentValues.size()-1);
		}else{
			txtColumnUpper.setText(m_arrCurrentValues.get(newIndex-2));
			txtColumnUp.setText(m_arrCurrentValues.get(newIndex-1));
			txtColumnCenter.setText(m_arrCurrentValues.get(newIndex));
			txtColumnDown.setText(m_arrCurrentValues.get(newIndex+1));
			txtColumnDowner.setText(m_arrCurrentValues.get(newIndex+2));
			presetValueToUse.setCurrentIndex(newIndex);
		}
		
		
		//SETTO PIU'
		ImageButton btnTuttoPiuModel= (ImageButton)findViewById(presetValueToUse.getBtnTuttoPiu());
		// The row index is stored as a string tag and parsed back in each listener, so the same
		// listener code serves any row of m_presetValues.
		btnTuttoPiuModel.setTag(indexPreset+"");
		btnTuttoPiuModel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int currIndexRow=Integer.valueOf(v.getTag()+"");
		        SetValue(currIndexRow, VALUE_ALLUP);
		
			}
		});
		
		ImageButton btnPiuModel= (ImageButton)findViewById(presetValueToUse.getBtnPiu());
		btnPiuModel.setTag(indexPreset+"");
		btnPiuModel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int currIndexRow=Integer.valueOf(v.getTag()+"");
		        SetValue(currIndexRow, VALUE_SHIFTUP_ONE);		
			}
		});
		
		//ON LONG PRESS, ANCORA PIU'
        btnPiuModel.setOnTouchListener(new View.OnTouchListener() {

              @Override
              public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // The hit rectangle is in the parent's coordinates, so the event's view-local
                    // coordinates are shifted by r.left and r.top to compare in the same space.
                    v.getHitRect(r);
                    float x = event.getX() + r.left;  
                    float y = event.getY() + r.top; 
                    
                    switch (action) {
                          case MotionEvent.ACTION_CANCEL:
                          case MotionEvent.ACTION_UP:
                        	  handlerShiftUp.removeCallbacks( runnableShiftUp );
                          break;
                          case MotionEvent.ACTION_DOWN:
                        	  currentRowIndex=Integer.valueOf(v.getTag()+"");
                        	  handlerShiftUp.removeCallbacks( runnableShiftUp );
                              handlerShiftUp.postDelayed(runnableShiftUp, LONG_PRESS_TIMEOUT);
                              curr_action_timer = REPEAT_ACTION_TIMER;
                          break;
                          case MotionEvent.ACTION_MOVE:
                        	  // Dragging the finger off the button cancels the pending repeat.
                        	  if(!r.contains((int)x, (int)y)){
                        		  handlerShiftUp.removeCallbacks( runnableShiftUp );
                 		   	  }
                          break;
                    }
                    return false;
              }
        });
		
		
		ImageButton btnTuttoMenoModel= (ImageButton)findViewById(presetValueToUse.getBtnTuttoMeno());
		btnTuttoMenoModel.setTag(indexPreset+"");
		btnTuttoMenoModel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int currIndexRow=Integer.valueOf(v.getTag()+"");
		        SetValue(currIndexRow, VALUE_ALLDOWN);
		
			}
		});
		
		ImageButton btnMenoModel= (ImageButton)findViewById(presetValueToUse.getBtnMeno());
		btnMenoModel.setTag(indexPreset+"");
		btnMenoModel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int currIndexRow=Integer.valueOf(v.getTag()+"");
		        SetValue(currIndexRow, VALUE_SHIFTDOWN_ONE);		
			}
		});
		
		//ON LONG PRESS, ANCORA MENO
        btnMenoModel.setOnTouchListener(new View.OnTouchListener() {

              @Override
              public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    v.getHitRect(r);
                    float x = event.getX() + r.left;  
                    float y = event.getY() + r.top; 
                    
                    switch (action) {
                          case MotionEvent.ACTION_CANCEL:
                          case MotionEvent.ACTION_UP:
                        	  handlerShiftDown.removeCallbacks( runnableShiftDown );
                          break;
                          case MotionEvent.ACTION_DOWN:
                        	  currentRowIndex=Integer.valueOf(v.getTag()+"");
                              handlerShiftDown.removeCallbacks( runnableShiftDown );
                              handlerShiftDown.postDelayed(runnableShiftDown, LONG_PRESS_TIMEOUT);
                              curr_action_timer = REPEAT_ACTION_TIMER;
                          break;
                          case MotionEvent.ACTION_MOVE:
                        	  if(!r.contains((int)x, (int)y)){
                        		  handlerShiftDown.removeCallbacks( runnableShiftDown );
                 		   	 }
                          break;
                    }
                    return false;
              }
        });
	}
	
	/**
	 * Linear search for an exact, case-sensitive match; the first match wins and an absent value
	 * gives 0, so the list then opens on its first entry.
	 */
	public int getPresetIndex(String valToFind){
		int retVal=0;
		String currValue="";
		for (int cnt=0; cnt<m_arrCurrentValues.size(); cnt++){
			currValue=m_arrCurrentValues.get(cnt);
			if (currValue.equals(valToFind)){
				retVal=cnt;
				break;
			}
		}
		return retVal;
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is inflated again and CaricaDati rebuilds everything from the intent, so the
		// scroll position and chosen group return to the ones derived from LAST_VALUE.
		setContentView(R.layout.tool_list_scelta_brand_alternate);
	    super.onConfigurationChanged(newConfig);
	    
	    CaricaDati();
	    
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.tool_list_scelta_brand_alternate);
    	
    	//disabilito i default uncaughtexceptionhandler
    	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
    	
    	// Expects the intent to carry extras with a Title string.
    	setTitle(getIntent().getExtras().getString("Title"));
    	
    	CaricaDati();
	}

	/**
	 * Sorting compares the one-character prefix case-insensitively: "Bianchi" or "3T" go to 0C,
	 * "Trek" to RZ, and characters outside the four ranges also fall into 0C.
	 */
	private void CaricaDati(){
    	
    	Map<String, String> dataAggiuntiva = new HashMap<String, String>();
    	dataAggiuntiva.put("timestamp", DBUtils.getDateForDb());
    	FlurryUtils.flurryOnEvent("ToolListTextSceltaBrandAlternate: " + getIntent().getExtras().getString("Title"), dataAggiuntiva);
    	
    	TextView txtTitolo= (TextView)findViewById(android.R.id.title);
    	if (txtTitolo!=null){
    		txtTitolo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    	}
    	
    	m_arrCurrentValues = new ArrayList<String>();
    	m_arr0C = new ArrayList<String>();
    	m_arrDK = new ArrayList<String>();
    	m_arrLQ = new ArrayList<String>();
    	m_arrRZ = new ArrayList<String>();
    	
    	String[] elencoValori = getIntent().getExtras().getStringArray(LIST_OF_VALUES);
		String lastValue = MiscUtils.NullValue(getIntent().getExtras().getString(LAST_VALUE));
		// An empty LAST_VALUE falls back to the first raw entry of the list.
		if (lastValue.equals("")){
			lastValue = elencoValori[0];
		}
    	
		String currentStartLetter="";
		String currentValue="";
    	for (int cnt=0; cnt<elencoValori.length; cnt++){
    		if (!elencoValori[cnt].trim().equals("")){
	    		currentValue=elencoValori[cnt];
	    		currentStartLetter=currentValue.substring(0,1);
	    		if (currentStartLetter.compareToIgnoreCase("0")>=0 && currentStartLetter.compareToIgnoreCase("c")<=0){
	    			m_arr0C.add(currentValue);
	    		}else if (currentStartLetter.compareToIgnoreCase("d")>=0 && currentStartLetter.compareToIgnoreCase("k")<=0){
	    			m_arrDK.add(currentValue);
		    	}else if (currentStartLetter.compareToIgnoreCase("l")>=0 && currentStartLetter.compareToIgnoreCase("q")<=0){
		    		m_arrLQ.add(currentValue);
		    	}else if (currentStartLetter.compareToIgnoreCase("r")>=0 && currentStartLetter.compareToIgnoreCase("z")<=0){
		    		m_arrRZ.add(currentValue);
		    	}else{
		    		m_arr0C.add(currentValue);
		    	}
    		}
	    }
    	
    	// Mirrors the bucketing above: a first character outside every range keeps ARR_1, matching
    	// the else branch that puts such values in 0C.
    	int listToUse=ARR_1;
    	currentStartLetter=lastValue.substring(0,1);
    	if (currentStartLetter.compareToIgnoreCase("0")>=0 && currentStartLetter.compareToIgnoreCase("c")<=0){
			listToUse=ARR_1;
		}else if (currentStartLetter.compareToIgnoreCase("d")>=0 && currentStartLetter.compareToIgnoreCase("k")<=0){
			listToUse=ARR_2;
    	}else if (currentStartLetter.compareToIgnoreCase("l")>=0 && currentStartLetter.compareToIgnoreCase("q")<=0){
    		listToUse=ARR_3;
    	}else if (currentStartLetter.compareToIgnoreCase("r")>=0 && currentStartLetter.compareToIgnoreCase("z")<=0){
    		listToUse=ARR_4;
    	}
    	
    	// LAST_VALUE becomes the preset; if it is not in the chosen group, getPresetIndex yields
    	// 0.
    	SetMainArray(listToUse, lastValue);
    	
    	ImageButton btnOpzioni= (ImageButton)findViewById(R.id.btnOpzioni);
		btnOpzioni.setImageDrawable(this.getResources().getDrawable(R.drawable.finger_mileage));
    	
    	ApplyDialogStyle(this);
	}
	
	/**
	 * Disables the button of the active group and enables the others, then refills
	 * m_arrCurrentValues from that group and draws it. An empty preset selects the group's first
	 * value, which needs a non-empty group; ButtonClickHandler only passes "" after checking that.
	 */
	private void SetMainArray(int listToUse, String preset){
		ArrayList<String> arrToUse=null;
		if (listToUse==ARR_1){
			arrToUse=(ArrayList<String>)m_arr0C.clone();
			findViewById(R.id.btn0C).setEnabled(false);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(true);
		}else if (listToUse==ARR_2){
			arrToUse=(ArrayList<String>)m_arrDK.clone();
			findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(false);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(true);
    	}else if (listToUse==ARR_3){
    		arrToUse=(ArrayList<String>)m_arrLQ.clone();
    		findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(false);
			findViewById(R.id.btnRZ).setEnabled(true);
    	}else if (listToUse==ARR_4){
    		arrToUse=(ArrayList<String>)m_arrRZ.clone();
    		findViewById(R.id.btn0C).setEnabled(true);
			findViewById(R.id.btnDK).setEnabled(true);
			findViewById(R.id.btnLQ).setEnabled(true);
			findViewById(R.id.btnRZ).setEnabled(false);
    	}
    	
    	if (preset.equals("")){
    		preset=arrToUse.get(0);
    	}
    	
    	String currentString="";
    	// The same list object is cleared and refilled, so the indices held by the bean must be
    	// rebuilt next, which PresetValues does.
    	m_arrCurrentValues.clear();
    	for (int cnt=0; cnt<arrToUse.size(); cnt++){
    		currentString=arrToUse.get(cnt);
    		m_arrCurrentValues.add(currentString);
    	}
    	
    	PresetValues(preset);
	}
	
	/**
	 * A new bean is created on every call, so the row's current index restarts from the preset
	 * rather than keeping the previous position.
	 */
	private void PresetValues(String indexPreset){
		
		m_presetValues[0] = new ToolListAltPresetValueBean();
		m_presetValues[0].setBtnPiu( R.id.btnPiuBrand );
		m_presetValues[0].setBtnMeno( R.id.btnMenoBrand );
		m_presetValues[0].setBtnTuttoPiu( R.id.btnTuttoPiuBrand );
		m_presetValues[0].setBtnTuttoMeno( R.id.btnTuttoMenoBrand );
		m_presetValues[0].setTextUpper( R.id.txtColumnUpperBrand );
		m_presetValues[0].setTextUp( R.id.txtColumnUpBrand );
		m_presetValues[0].setTextCenter( R.id.txtColumnCenterBrand );
		m_presetValues[0].setTextDown( R.id.txtColumnDownBrand );
		m_presetValues[0].setTextDowner( R.id.txtColumnDownerBrand );
		m_presetValues[0].setPresetIndex(getPresetIndex(indexPreset));
		
		SetValue(0, VALUE_PRESET);
    }
	
	@Override
	public void BackButtonPressed(){
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void ButtonClickHandler(View v) {
		super.ButtonClickHandler(v);
		
		if (v.getId()==R.id.btnConferma){
			// Returns the value currently in the centre row of row 0.
			String retVal=m_arrCurrentValues.get(m_presetValues[0].getCurrentIndex());
			getIntent().putExtra(RETURNED_VALUE, retVal);
			setResult(99995, getIntent());
			finish();
		}else if (v.getId()==R.id.btn0C && !m_arr0C.isEmpty()){
			m_presetVisualization=true;
			SetMainArray(ARR_1, "");
		}else if (v.getId()==R.id.btnDK && !m_arrDK.isEmpty()){
			m_presetVisualization=true;
			SetMainArray(ARR_2, "");
		}else if (v.getId()==R.id.btnLQ && !m_arrLQ.isEmpty()){
			m_presetVisualization=true;
			SetMainArray(ARR_3, "");
		}else if (v.getId()==R.id.btnRZ && !m_arrRZ.isEmpty()){
			m_presetVisualization=true;
			SetMainArray(ARR_4, "");
		}else if (v.getId()==R.id.btnAltro){
			// The reserved marker is returned in place of a value under the same result code, so
			// the caller tells the two cases apart by the returned string.
			getIntent().putExtra(RETURNED_VALUE, BUTTON_ALTRO_PRESSED);
			setResult(99995, getIntent());
			finish();
		}
	}
}
