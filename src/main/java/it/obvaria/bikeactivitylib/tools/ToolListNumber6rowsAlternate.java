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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.beans.ToolListAltPresetValueBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToolListNumber6rowsAlternate extends ToolActivity {
	
//	--------------------------------------------------------------------------------
//	ATTRIBUTI
//	--------------------------------------------------------------------------------
	private final static int NUM_ROWS = 6;	//Numero totale di colonne disponibili 
	
	/** Used to tell SetValue how to change the index of a column */
	private final static int VALUE_PRESET = 0;
	private final static int VALUE_ZERO = 1;
	private final static int VALUE_SHIFTUP_ONE = 2;
	private final static int VALUE_SHIFTDOWN_ONE = 3;
	public final static String LAST_VALUE = "LastValue";
	
	public static final String RETURNED_VALUE = "ReturnedValue";
	public static final String RETURNED_VALUE2 = "ReturnedValue2";
	
	public static final String KM_MESE = "KmMese";
	public static final String CONSENTI_APPEND = "ConsentiAppend";
	public static final String HIDE_HINT = "HideHint";
	
	public static final String ROWS_VISIBLE = "RowsVisible";
	
	private  String m_valoreIniziale = "";
	
	/** ArrayList che conterrà tutti i numeri da 0 a 9 */
	private ArrayList<String> m_arrNumbers;
	
	public final static long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	public final static long REPEAT_ACTION_TIMER = 200;
	
	int currentRowIndex = -1;
	
	/**
	 * One Rect is shared by all touch listeners. This works because touch events are delivered on
	 * the main thread one at a time.
	 */
	final Rect r = new Rect();
	
	/** Store the speed for the repeat loop: timer will decrease down to 20ms */
	long curr_action_timer = REPEAT_ACTION_TIMER;
	
	/** Store all the preset values, so that it will be easy to iterate trough all the indexes */
	ToolListAltPresetValueBean[] m_presetValues = new ToolListAltPresetValueBean[NUM_ROWS]; // Associate the TextView with the preset(s) indexes

	public ToolListNumber6rows.TipoDato currTipoDato;
//	--------------------------------------------------------------------------------
//	EVENTI BASE
//	--------------------------------------------------------------------------------
	public void onStart() {
		super.onStart();
	    try {
			// A failure to start the analytics session is logged and does not stop the screen.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	    }catch (Exception e) {
			e.printStackTrace();
	        SuperExceptionHandler.LogException(getApplicationContext(), e);
		}		    
	}
	
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Stopping the pending repeat callbacks keeps a held button from shifting columns after
		// the activity is no longer visible.
		handlerShiftUp.removeCallbacks(runnableShiftUp);
		handlerShiftDown.removeCallbacks(runnableShiftDown);
	}
	private void SwitchTipoDato() {
		String newTipoDato = "";
		// Cycles PERCORRENZE → ELEVAZIONI_POS → ELEVAZIONI_NEG → PERCORRENZE. The activity then
		// finishes with code 100003 so the caller can reopen it with the new type.
		switch (currTipoDato) {
		case percorrenze:
			newTipoDato ="ELEVAZIONI_POS";
			break;
		case elevazioni_pos:
			newTipoDato ="ELEVAZIONI_NEG";
			break;
		case elevazioni_neg:
			newTipoDato ="PERCORRENZE";
			break;
		}
		getIntent().putExtra("DataType",newTipoDato);
		// HideHint is put back explicitly so the reopened screen keeps the same hint visibility.
		getIntent().putExtra("HideHint",getIntent().getExtras().getString("HideHint"));
		setResult(100003, getIntent());
		finish();

	}

	@Override
	public void SwitchInputMethod()
	{
		super.SwitchInputMethod();
		// Finishes with code 99999 and InputMethod "default" so the caller can switch to the other
		// input screen.
		getIntent().putExtra("InputMethod","default");
		setResult(99999, getIntent());
		finish();
	}
	public void onConfigurationChanged(Configuration newConfig) {
		int[] currentIndexes = new int[NUM_ROWS];
		for (int i = 0; i < NUM_ROWS; i++)
			currentIndexes[i] = m_presetValues[i].getCurrentIndex();
		boolean append = ((RadioButton) findViewById(R.id.radAppend)).isChecked();
		boolean replace = ((RadioButton) findViewById(R.id.radReplace)).isChecked();

		// The layout is inflated again for the new configuration, so CaricaDati must run
		// afterwards to rebind views and listeners. The columns are rebuilt from the intent
		// extras, then the digits and the append or replace choice from before the rotation are
		// put back.
		setContentView(R.layout.tool_listnumber6rows_alternate);
	    super.onConfigurationChanged(newConfig);

	    CaricaDati();
		for (int i = 0; i < NUM_ROWS; i++) {
			m_presetValues[i].setPresetIndex(currentIndexes[i]);
			SetValue(i, VALUE_PRESET);
		}
		((RadioButton) findViewById(R.id.radAppend)).setChecked(append);
		((RadioButton) findViewById(R.id.radReplace)).setChecked(replace);
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tool_listnumber6rows_alternate);
	    // Installs SuperExceptionHandler as the process-wide handler for uncaught exceptions on
	    // every thread.
	    Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(this.getApplicationContext()));    

	    CaricaDati();
	    
	}

	private void CaricaDati() {

		String title = (String)getIntent().getExtras().getString("Title");
		setTitle(title);

		Map<String, String> params = new HashMap<String, String>();
		// The timestamp and data type are sent as parameters of the analytics event for this
		// screen.
		params.put("timestamp", DBUtils.getDateForDb());

		// Mostra il radiogroup solo se è consentito l'append
		if ( getIntent().getExtras() != null && getIntent().getExtras().getString(CONSENTI_APPEND) != null) {
			

		    // Imposta le scritte nelle RadioButton
	    	m_lu.SetLocalizedText(findViewById(R.id.radAppend), getString(R.string.label_append));
	    	m_lu.SetLocalizedText(findViewById(R.id.radReplace), getString(R.string.label_sostituisci));

		}else{
			// Nasconde le RadioButton
			findViewById(R.id.radioGroup).setVisibility(View.GONE);
		}


		TextView titleView = (TextView) findViewById(android.R.id.title);
		
		// Imposta la posizione del titolo
		if (titleView != null)
			titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		

	    // Creo l'Array che conterrà tutti i numeri
	    m_arrNumbers = new ArrayList<String>();
	    
	    // Li riempo con i numeri interi
	    for (int i = 0; i < 10; i++) {
	    	m_arrNumbers.add(i + "");
		}
	    
	    //Take the actual value coming from intent
	    String valoreIniziale = getIntent().getExtras().getString(LAST_VALUE);
	    if (valoreIniziale == null)
	    	valoreIniziale = "";

	    // A value with no decimal point gets ".0" so the last digit is always the tenths column
	    // once the point is stripped.
	    if (!valoreIniziale.contains(".")) {
	    	valoreIniziale += ".0";
		}
	    
	    //Remove eventual comma
	    valoreIniziale = valoreIniziale.replace(".", "");
	    
	    //Adapt the number of digits to be at least XXXXX,X
	    while (valoreIniziale.length() < 6) { 
			// Left-pads to six digits, the five integer digits plus one decimal that PresetValues
			// expects. For example "12.5" becomes "125" and then "000125", and "7" becomes "7.0",
			// then "70", then "000070".
			valoreIniziale = "0" + valoreIniziale;
		}

		if (getIntent().getExtras().getString(CONSENTI_APPEND) != null) {
			// In append mode the incoming value is saved so that choosing replace can restore it.
			// The columns start at zero because the entered amount is added rather than
			// substituted.
			m_valoreIniziale = valoreIniziale; //Salva il valore corrente per ripristinarlo in caso di sostituzione
			valoreIniziale = "000000"; //Imposta il valore a 0 per consentire l'append

			RadioButton rad = (RadioButton) findViewById(R.id.radReplace);
	    	rad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each radio button re-presets all six columns, which discards any digits
					// already chosen.
					if (((RadioButton)v).isChecked())
						PresetValues(m_valoreIniziale);
				}
			});

			
			rad = (RadioButton) findViewById(R.id.radAppend);
	    	rad.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((RadioButton)v).isChecked())
						PresetValues("000000");
				}
			});
		}
		// Carica il tipo di dato
		
		// 1 - Se la intent contiene il tipo di dato usa quello 
		String tipoDato = "PERCORRENZE";
		// Without SWITCH_DATA_TYPE the type button is hidden and the data type is fixed to
		// distances.
		if (getIntent().getExtras().getString("SWITCH_DATA_TYPE") == null){

			
			// altrimenti mostra i km del mese
			findViewById(R.id.btnTipoDato).setVisibility(View.INVISIBLE);
			currTipoDato = ToolListNumber6rows.TipoDato.percorrenze;
		
		}else{
			ImageView imgTipodato = (ImageView)findViewById(R.id.btnTipoDato);
			tipoDato = (String)getIntent().getExtras().getString("SWITCH_DATA_TYPE");
			if (tipoDato.equals("PERCORRENZE")){
				// The icon shows the type the button will switch to next, not the current one.
				imgTipodato.setImageDrawable(getResources().getDrawable(R.drawable.elevation_up));
				currTipoDato = ToolListNumber6rows.TipoDato.percorrenze;
			}else if (tipoDato.equals("ELEVAZIONI_NEG")){
				imgTipodato.setImageDrawable(getResources().getDrawable(R.drawable.distance));
				currTipoDato=ToolListNumber6rows.TipoDato.elevazioni_neg;
			}else if (tipoDato.equals("ELEVAZIONI_POS")){
				imgTipodato.setImageDrawable(getResources().getDrawable(R.drawable.elevation_down));
				currTipoDato=ToolListNumber6rows.TipoDato.elevazioni_pos;
			}
		}
		params.put("tipo_dato", tipoDato);
		
		FlurryUtils.flurryOnEvent("ToolListNumber6rowsAlternate: " + getIntent().getExtras().getString("Title"), params);


		// The monthly-only hint appears only when KmMese is present and HideHint is absent.
		if (getIntent().getExtras().getString("KmMese") != null  && getIntent().getExtras().getString("HideHint") == null ){

			switch (currTipoDato) {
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
		}
		else	
			findViewById(R.id.lblNotaInserimento).setVisibility(View.GONE); 

		

	    PresetValues(valoreIniziale);
		ImageButton imgLock = (ImageButton) findViewById(R.id.btnOpzioni);
		imgLock.setImageDrawable(getResources().getDrawable(R.drawable.finger_mileage));

	    ApplyDialogStyle(this);
	}


	/**
	 * Applica la selezione preimpostata delle colonne
	 * @param valoreIniziale Il valore sottoforma di stringa di 6 cifre, formato 00000,0 senza virgola
	 */
	private void PresetValues(String valoreIniziale) {

	    m_presetValues[0] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[0].setBtnPiu(R.id.btnPiu10000);
	    m_presetValues[0].setBtnMeno(R.id.btnMeno10000);
	    m_presetValues[0].setTextUp(R.id.txtColumnUp10000);
	    m_presetValues[0].setTextCenter(R.id.txtColumnCenter10000);
	    m_presetValues[0].setTextDown(R.id.txtColumnDown10000);
	    // Each column takes one character of the six-digit string. Column 0 is the ten-thousands
	    // digit and column 5 is the tenths digit.
	    m_presetValues[0].setPresetIndex(getPresetIndex(valoreIniziale.substring(0,1)));
	    SetValue(0, VALUE_PRESET);

	    
	    m_presetValues[1] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[1].setBtnPiu(R.id.btnPiu1000);
	    m_presetValues[1].setBtnMeno(R.id.btnMeno1000);
	    m_presetValues[1].setTextUp(R.id.txtColumnUp1000);
	    m_presetValues[1].setTextCenter(R.id.txtColumnCenter1000);
	    m_presetValues[1].setTextDown(R.id.txtColumnDown1000);
	    m_presetValues[1].setPresetIndex(getPresetIndex(valoreIniziale.substring(1,2)));
	    SetValue(1, VALUE_PRESET);

	    
	    m_presetValues[2] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[2].setBtnPiu(R.id.btnPiu100);
	    m_presetValues[2].setBtnMeno(R.id.btnMeno100);
	    m_presetValues[2].setTextUp(R.id.txtColumnUp100);
	    m_presetValues[2].setTextCenter(R.id.txtColumnCenter100);
	    m_presetValues[2].setTextDown(R.id.txtColumnDown100);
	    m_presetValues[2].setPresetIndex(getPresetIndex(valoreIniziale.substring(2,3)));
	    SetValue(2, VALUE_PRESET);
	    
	    
	    m_presetValues[3] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[3].setBtnPiu(R.id.btnPiu10);
	    m_presetValues[3].setBtnMeno(R.id.btnMeno10);
	    m_presetValues[3].setTextUp(R.id.txtColumnUp10);
	    m_presetValues[3].setTextCenter(R.id.txtColumnCenter10);
	    m_presetValues[3].setTextDown(R.id.txtColumnDown10);
	    m_presetValues[3].setPresetIndex(getPresetIndex(valoreIniziale.substring(3,4)));
	    SetValue(3, VALUE_PRESET);
	    
	    
	    m_presetValues[4] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[4].setBtnPiu(R.id.btnPiu0);
	    m_presetValues[4].setBtnMeno(R.id.btnMeno0);
	    m_presetValues[4].setTextUp(R.id.txtColumnUp0);
	    m_presetValues[4].setTextCenter(R.id.txtColumnCenter0);
	    m_presetValues[4].setTextDown(R.id.txtColumnDown0);
	    m_presetValues[4].setPresetIndex(getPresetIndex(valoreIniziale.substring(4,5)));
	    SetValue(4, VALUE_PRESET);

	    
	    m_presetValues[5] = new ToolListAltPresetValueBean();  	    
	    m_presetValues[5].setBtnPiu(R.id.btnPiuDec);
	    m_presetValues[5].setBtnMeno(R.id.btnMenoDec);
	    m_presetValues[5].setTextUp(R.id.txtColumnUpDec);
	    m_presetValues[5].setTextCenter(R.id.txtColumnCenterDec);
	    m_presetValues[5].setTextDown(R.id.txtColumnDownDec);
	    m_presetValues[5].setPresetIndex(getPresetIndex(valoreIniziale.substring(5,6)));
	    SetValue(5, VALUE_PRESET);
		
	}
//	--------------------------------------------------------------------------------
//	FUNZIONI AUSILIARIE
//	--------------------------------------------------------------------------------
	/**
	 * Updates one of the 6 columns. It shows 3 elements: Current -> Central
	 * textView, Prev & Next -> Up & Down textView. If it is the first or the
	 * last it leaves the up or the down TextView empty. It also binds the
	 * plus and minus buttons of the column.
	 * 
	 * @param row
	 *            Column to change
	 * @param valuePosition
	 *            VALUE_PRESET, VALUE_ZERO, VALUE_SHIFTUP_ONE or VALUE_SHIFTDOWN_ONE
	 */
	private void SetValue(final int row, int valuePosition) {
		
		// Estrae i dati della colonna
		final ToolListAltPresetValueBean colVars = m_presetValues[row];
		
		// Shift operations start from the stored current index, while VALUE_PRESET and VALUE_ZERO
		// ignore it.
		int column = colVars.getCurrentIndex();
		
	    // Modifica l'indice della colonna, in base al valore richiesto
		switch (valuePosition) {
		case VALUE_PRESET:
			column = colVars.getPresetIndex();
			
			break;
		case VALUE_ZERO:
			column = 0;
			break;
			
		case VALUE_SHIFTUP_ONE:
			column++;
			break;
			
		case VALUE_SHIFTDOWN_ONE:
			column--;
			break;
		}
		
		
		TextView tvUp = (TextView) findViewById(colVars.getTextUp());		
		TextView tvCentral = (TextView) findViewById(colVars.getTextCenter());		
		TextView tvDown = (TextView) findViewById(colVars.getTextDown());

	    
		//If it is the FIRST value I don't have to show the UP
	    if (column <= 0) {
	    	tvUp.setText("");	    	
	    	tvCentral.setText(m_arrNumbers.get(0));
	    	tvDown.setText(m_arrNumbers.get(0+1));

	    	colVars.setCurrentIndex(0);
	    	
		//If it is the LAST value I don't have to show the DOWN
	    }else if (column >= m_arrNumbers.size()-1 ){
	    	tvUp.setText(m_arrNumbers.get(m_arrNumbers.size()-1-1));	    	
	    	tvCentral.setText(m_arrNumbers.get(m_arrNumbers.size()-1)	);	    	
	    	tvDown.setText("");
	    	colVars.setCurrentIndex(m_arrNumbers.size()-1);
	    	
	    }else{
		    tvUp.setText(m_arrNumbers.get(column-1));
		    tvCentral.setText(m_arrNumbers.get(column));		    	    
		    tvDown.setText(m_arrNumbers.get(column+1));
		    colVars.setCurrentIndex(column);
	    }
	    
		ImageButton btnUp = (ImageButton) findViewById(colVars.getBtnPiu());		
		// The row number is kept in the button tag because the listeners read it back from the
		// view at event time. The listeners are rebound on every SetValue call for that row.
		btnUp.setTag(row+"");
		btnUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	int id = Integer.valueOf(v.getTag() + ""); 
				SetValue(id, VALUE_SHIFTUP_ONE);
			}
		});
		
		
		btnUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                
                // getHitRect gives the button bounds in parent coordinates, while event
                // coordinates are relative to the button. Adding left and top puts both in the
                // same space for the contains test.
                v.getHitRect(r);
                float x = event.getX() + r.left;
                float y = event.getY() + r.top;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    	// The repeat runnables read this field to know which column to shift, so
                    	// it must be set before the runnable is posted.
                    	currentRowIndex = Integer.valueOf(v.getTag() + "");
                		handlerShiftUp.removeCallbacks(runnableShiftUp);								
                		handlerShiftUp.postDelayed(runnableShiftUp,LONG_PRESS_TIMEOUT);
                		// Each new press restarts the repeat at 200 ms. The delay then drops by 20
                		// ms per step (200, 180, ... 40, 20) and stays at 20 ms.
                		curr_action_timer = REPEAT_ACTION_TIMER;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!r.contains((int)x, (int)y))  // The user has moved
                        	handlerShiftUp.removeCallbacks(runnableShiftUp);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    	handlerShiftUp.removeCallbacks(runnableShiftUp);                    	
                    	break;
                }
                // Returning false lets the normal click still fire. A tap shifts by one through
                // onClick, and holding past the long-press timeout also starts the repeat loop.
                return false;
            }
        });
		
		
		ImageButton btnDown = (ImageButton) findViewById(colVars.getBtnMeno());
		btnDown.setTag(row+"");
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	int id = Integer.valueOf(v.getTag() + ""); 
		    	SetValue(id, VALUE_SHIFTDOWN_ONE);
			}
		});
		

		
		btnDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                
                v.getHitRect(r);
                float x = event.getX() + r.left;
                float y = event.getY() + r.top;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    	currentRowIndex = Integer.valueOf(v.getTag() + "");
                		handlerShiftDown.removeCallbacks(runnableShiftDown);								
                		handlerShiftDown.postDelayed(runnableShiftDown,LONG_PRESS_TIMEOUT);
                		curr_action_timer = REPEAT_ACTION_TIMER;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!r.contains((int)x, (int)y))  // The user has moved
                        	handlerShiftDown.removeCallbacks(runnableShiftDown);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    	handlerShiftDown.removeCallbacks(runnableShiftDown);                    	
                    	break;
                }
                return false;
            }
        });
		
		
	}
	
	
	
	private Handler handlerShiftUp = new Handler();
    private Runnable runnableShiftUp = new Runnable() {
		  public void run() {

			  // The handler and runnable for shifting up are fields so the touch listeners, onStop
			  // and the runnable itself all cancel the same callback.
			  SetValue(currentRowIndex, VALUE_SHIFTUP_ONE);
				    	
			  
				// Scheduling another event for looping		
			  
			  handlerShiftUp.removeCallbacks(runnableShiftUp);
			  // The runnable reposts itself until ACTION_UP or ACTION_CANCEL, a move outside the button, or onStop
			  // removes it.
			  handlerShiftUp.postDelayed(runnableShiftUp,curr_action_timer);
				// Increasing speed loop down to min of 20
				if (curr_action_timer > 30)
					curr_action_timer -= 20;
		  }
    };

    private Handler handlerShiftDown = new Handler();
    private Runnable runnableShiftDown = new Runnable() {
		  public void run() {

			  SetValue(currentRowIndex, VALUE_SHIFTDOWN_ONE);
				    	
			  
				// Scheduling another event for looping		
			  
			  handlerShiftDown.removeCallbacks(runnableShiftDown);
			  handlerShiftDown.postDelayed(runnableShiftDown,curr_action_timer);
				// Increasing speed loop down to min of 20
				if (curr_action_timer > 30)
					curr_action_timer -= 20;
		  }
    };
	
	
	/***
	 * Get the right Column index associated with the presetValue String
	 * @param presetValue
	 * @return the index associated to the number we want to set, 0 if not found
	 */
	public int getPresetIndex(String presetValue){
		
		// A character that is not one of "0".."9" maps to index 0, so that column shows zero.
		int i=0;
		for (int j = 0; j < m_arrNumbers.size(); j++)		
			if (m_arrNumbers.get(j).equals(presetValue)) {
				i = j;
				break;
			}
		
		return i;
	}
	
	
	
//	--------------------------------------------------------------------------------
//	GESTIONE PULSANTI
//	--------------------------------------------------------------------------------
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}
	
	 /**
     * La ButtonClickHandler gestisce i clic sui pulsanti della schermata
     * @param v indica quale bottone ha lanciato l'azione
     */
    @Override
    public void ButtonClickHandler(View v) {

    	super.ButtonClickHandler(v);
    	    		
		if (v.getId() == R.id.btnReset){
			
			// Each column goes to index 0 separately, giving 00000.0.
			SetValue(0, VALUE_ZERO);
			SetValue(1, VALUE_ZERO);
			SetValue(2, VALUE_ZERO);
			SetValue(3, VALUE_ZERO);
			SetValue(4, VALUE_ZERO);
			SetValue(5, VALUE_ZERO);
		}
		else if (v.getId() == R.id.btnConferma)  {
			
			// Compone la stringa definitiva con tutti i valori
			String valore = ""; 
			// The digits are read back from the current indexes in column order, matching the
			// six-digit format used by PresetValues.
			valore += m_arrNumbers.get(m_presetValues[0].getCurrentIndex());
			valore += m_arrNumbers.get(m_presetValues[1].getCurrentIndex());
			valore += m_arrNumbers.get(m_presetValues[2].getCurrentIndex());
			valore += m_arrNumbers.get(m_presetValues[3].getCurrentIndex());
			valore += m_arrNumbers.get(m_presetValues[4].getCurrentIndex());
			valore += m_arrNumbers.get(m_presetValues[5].getCurrentIndex());
			
			String replace = "";
		    if (getIntent().getExtras().getString(CONSENTI_APPEND) != null) {
		    	if (((RadioButton)findViewById(R.id.radAppend)).isChecked())
		    		replace = "true";
		    	else
		    		replace = "false";
		    }
		    else
		    	replace = "false";

		    // Converte il valore e inizializza i risultati
		    getIntent().putExtra(RETURNED_VALUE, "" + (Double.parseDouble(valore) / 10));
			// RETURNED_VALUE2 is "true" only when append is allowed and the append radio is
			// checked.
			getIntent().putExtra(RETURNED_VALUE2, replace);
			// The result code tells the caller that a value was confirmed. 100003 means a
			// data-type switch and 99999 means an input-method switch.
			setResult(99995, getIntent());
			finish();
		}
		else if (v.getId() == R.id.btnTipoDato){
			SwitchTipoDato();
		}

	}
}
