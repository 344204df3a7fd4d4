/*
 * Runs with a transparent layout that draws no interface and relies on the CustomDriveActivity
 * base class for its Drive work. It keeps the launch extras and builds a target path in the public
 * download folder. It shows a toast and finishes when the base class reports message 0, and
 * finishes on Back after setting BackPressed. Analytics sessions are opened in onStart and closed
 * in onStop.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomDriveActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolGoogleDriveConnector extends CustomDriveActivity {

	private static final int REQUEST_CODE_CREATOR = 1;
    private static final int REQUEST_CODE_RESOLUTION = 2;
	private static final int REQUEST_CODE_GET_FILE_FROM_DRIVE = 3;
	private Bundle m_parameters;
	boolean BackPressed = false;	
	boolean FileUploaded = false;
	private String mFilePathToSave;

	public GoogleApiClient mGoogleApiClient = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        	
    	// il layout definito e' un layout "vuoto" che non rappresenta alcuna interfaccia grafica
        setContentView(R.layout.transparent_layout);
    	
    	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        FlurryUtils.flurryInsertActivity("ToolGoogleDriveConnector");
        // Null when the activity was started without extras.
        m_parameters = getIntent().getExtras();       
        
        // Fixed file name inside the public download folder.
        mFilePathToSave = StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "Transition_Patrol_2015.bike";
    }

   
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    
    @Override
	protected void onMessageReceived(int primingID)
	{
		super.onMessageReceived(primingID);
		// Only message 0 closes the activity; any other id just goes to the base class.
		if (primingID == 0) 
		{
			MessageToast("file importato!");
			finish();
		}
	}
    
    @Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		// Set before finish so the flag is already true during the teardown callbacks.
		BackPressed = true;
		finish();
	}
    
	@Override
	public void ButtonClickHandler(View view)
    {
		if (view.getId()==R.id.btnConferma) {
		}
    }
        
    @Override
    public void onStart() {
    	super.onStart();
    	try {
    		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
    	} 
    	catch(Exception e) {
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
}
