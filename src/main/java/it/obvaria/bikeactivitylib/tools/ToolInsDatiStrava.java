/*
 * A dialog lets the user edit a name and a description, fills both fields from m_parametriPassati,
 * and returns the trimmed texts to the caller. onCreate marks the activity as dialog-themed, loads
 * the layout and calls CaricaDati to fill the fields. onResume opens the keyboard on the name
 * field. Confirm goes through SalvaDati, which finishes only when the name is not blank. A
 * configuration change rebuilds the layout but keeps the text already typed.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolInsDatiStrava extends CustomActivity
{
	public final static String TITLE = "Title";
	public final static String NAME = "Name";
	public final static String DESCRIPTION = "Desc";
	public final static String PRIVATE = "Private";
	
	@Override
	public void onStart()
	{
		super.onStart();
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
	public void onStop()
	{
		super.onStop();

		// stop the flurry session ...
		FlurryAgent.onEndSession(this);
	}
	
	/*
	 * Gestisce evento Pressione tasto BACK
	 */
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();

		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the flag is already true while the base class's onCreate
		// runs.
		m_isADialogThemeActivity = true;
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		setContentView(R.layout.tool_dati_strava);

		FlurryUtils.flurryOnEvent("ToolDatiStrava", null);
		
		CaricaDati();
		
		ApplyDialogStyle(this);
	}
	
	@Override
	public void onResume() 
	{
        super.onResume();

        // Opens the keyboard on the name field each time the activity resumes.
        ShowSoftKeyboard((EditText)fV(R.id.txtTitolo));
    }
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Typed text must be read before setContentView replaces the views; the new fields start
		// empty and CaricaDati refills them from the passed values.
		String name = ((EditText)fV(R.id.txtTitolo)).getText().toString();
		String description = ((EditText)fV(R.id.txtDescrizione)).getText().toString();
		setContentView(R.layout.tool_dati_strava);
		
        super.onConfigurationChanged(newConfig);
        
        // Refills from m_parametriPassati, then the text typed before rotation is put back.
        CaricaDati();
        ((EditText)fV(R.id.txtTitolo)).setText(name);
        ((EditText)fV(R.id.txtDescrizione)).setText(description);
        
        ApplyDialogStyle(this);
    }
	
	@Override
	public void CaricaDati()
	{
		// Touches outside the dialog do not close it, so typed text is not lost that way.
		setFinishOnTouchOutside(false);
		
		setTitle(m_parametriPassati.getString(TITLE));

		((EditText)fV(R.id.txtTitolo)).setText(m_parametriPassati.getString(NAME));
		((EditText)fV(R.id.txtDescrizione)).setText(m_parametriPassati.getString(DESCRIPTION));
	}
	
	public void ButtonClickHandler(View v)
	{
		// Delete clears only the name; the description stays.
		if(v.getId() == R.id.btnElimina)
		{
			((EditText)fV(R.id.txtTitolo)).setText("");
		}
		else if(v.getId() == R.id.btnConferma)
		{
			SalvaDati();
		}
	}
	
	private void SalvaDati()
	{
		EditText txtName = (EditText)fV(R.id.txtTitolo);
		
		// A name made only of spaces counts as empty.
		if(!txtName.getText().toString().trim().equals(""))
		{
			EditText txtDesc = (EditText)fV(R.id.txtDescrizione);
			getIntent().putExtra(NAME, txtName.getText().toString().trim());
			getIntent().putExtra(DESCRIPTION, txtDesc.getText().toString().trim());
			
			// Result code 160 carries NAME and DESCRIPTION; PRIVATE is not written here.
			setResult(160, getIntent());
			
			HideSoftKeyboard(txtName);
			finish();
		}
		else
		{
			// The toast joins two string resources with a space, and focus returns to the name
			// field so it can be filled in.
			MessageToast(getString(R.string.message_toast_necessario_inserire) + " " + getString(R.string.label_nome));
			txtName.requestFocus();
		}
	}
}
