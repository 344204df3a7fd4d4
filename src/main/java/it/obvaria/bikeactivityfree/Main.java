/*
 * Launcher activity that works once on start. It copies string resources and a free-version flag
 * into shared static constants, then opens the database to create and seed a table of those
 * values. Finally it forwards to a main menu screen and closes itself. A listener set on the
 * database object sets CreateBaloons in onEnd, and the flag is read after OpenDb, so balloon codes
 * are stored only if onEnd has fired by then.
 */
package it.obvaria.bikeactivityfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import it.obvaria.bikeactivitylib.MainMenu;
import it.obvaria.bikeactivitylib.MainMenuPortrait;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.CreateDBListener;
import it.obvaria.bikeactivitylib.utils.DBBalloonsUtils;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.SignedAppUtils;
import it.obvaria.gpslib.constants.LibConstants;

public class Main extends Activity {
	public CreateDBListener m_createDBListener = new CreateDBListener() {

		@Override
		public void onBegin() {
		}

		@Override
		public void onEnd() {
			CreateBaloons = true;
		}

	};
	public boolean CreateBaloons = false;
	
	/**
	 * Reads the system auto-rotate setting, taking 0 (off) when it is absent; only 1 counts as
	 * allowed.
	 */
	public boolean isDisplayRotationAllowed(){
		boolean isRotationAllowed = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		return isRotationAllowed;
	}


	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		// These statics are set before the database step because the seed row is built from them.
		LibConstants.WANT_DEBUG_LOG = new SignedAppUtils().isDebuggable(getApplicationContext());
		LibConstants.TAG = getString(R.string.TAG);
		LibProjectConstants.FLURRY_APP_ID = getString(R.string.FLURRY_APP_ID);
		LibProjectConstants.TAG = getString(R.string.TAG);
		LibProjectConstants.FOLDER_APPLICATION_MAIN = getString(R.string.FOLDER_APPLICATION_MAIN);
		LibProjectConstants.LATEST_VERSION_URL_ADDRESS = getString(R.string.LATEST_VERSION_URL_ADDRESS);			
		// True for any package name containing "free", e.g. "it.obvaria.bikeactivityfree".
		LibProjectConstants.IS_FREE_VERSION = getApplicationContext().getPackageName().contains("free");
		LibProjectConstants.PREFS_CONFIG_NAME = getString(R.string.PREFS_CONFIG_NAME);
		
		// Declared outside the try so the finally block can close it even when a later step
		// throws.
		DBClass dbc = null;
		try {
			dbc = new DBClass(getApplicationContext());
			dbc.setMyCreateDBListener(m_createDBListener);
			dbc.OpenDb();
			String SqlTableStaticParams = "create table StaticParams3 ("; 
			SqlTableStaticParams += " FacebookAppId TEXT, ";
			SqlTableStaticParams += " FlurryAppId TEXT, ";
			SqlTableStaticParams += " Tag TEXT, ";
			SqlTableStaticParams += " FolderApplicationMain TEXT, ";
			SqlTableStaticParams += " LatestVersionUrlAddress TEXT, ";
			SqlTableStaticParams += " IsFreeVersion TEXT, ";
			SqlTableStaticParams += " PrefsConfigName TEXT";
			SqlTableStaticParams += " )";
			// insert the static parameters only when the table has just been created
			if ( DBUtils.CheckAndCreateTable(dbc, "StaticParams3", SqlTableStaticParams) ) {
				String insertCommand = "insert into " + "StaticParams3" + " (";
				insertCommand += "FacebookAppId, FlurryAppId, Tag, FolderApplicationMain, ";
				insertCommand += "LatestVersionUrlAddress, IsFreeVersion, PrefsConfigName";
				insertCommand += ") values ( ";
				// FacebookAppId is always seeded as an empty string, and IsFreeVersion is stored
				// as the text "1" or "0".
				insertCommand += "'',";
				insertCommand += "'" + LibProjectConstants.FLURRY_APP_ID + "',";
				insertCommand += "'" + LibProjectConstants.TAG + "',";
				insertCommand += "'" + LibProjectConstants.FOLDER_APPLICATION_MAIN + "',";
				insertCommand += "'" + LibProjectConstants.LATEST_VERSION_URL_ADDRESS + "',";
				insertCommand += "'" + (LibProjectConstants.IS_FREE_VERSION ? "1" : "0") + "',";
				insertCommand += "'" + LibProjectConstants.PREFS_CONFIG_NAME + "'";
				insertCommand += ")";
				dbc.ExecuteUpdate(insertCommand);
			}
			if ( CreateBaloons ) {
				new DBBalloonsUtils(getApplicationContext()).setBalloonsToBeShown(CustomActivity.GetBalloonCodes());
				new PreferencesUtils(getApplicationContext()).setInPreferences("BALLOONS_TO_SHOW", CustomActivity.GetBalloonCodes());
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so the navigation below still runs.
			MyLog.e(getApplicationContext(), "Main.onCreate: "+MiscUtils.getStackTrace(e));
		} finally {
			// Closes only a connection that is actually open, which covers a failure inside
			// OpenDb.
			if (dbc != null && dbc.isDataBaseOpen()) {
				dbc.CloseDb();
			}
		}
		
	    Intent intent = this.getIntent();
	    // A launching intent with a data URI yields its encoded path; otherwise extra stays null.
	    Uri uri = intent != null ? intent.getData() : null;
	    String extra = uri != null ? uri.getEncodedPath() : null;
		Intent iMainMenu = null;
		// With auto-rotate on, the rotating menu is chosen; with it off, the portrait-only menu is
		// chosen.
		if( isDisplayRotationAllowed() )
			iMainMenu = new Intent(getApplicationContext(), MainMenu.class);
		else
			iMainMenu = new Intent(getApplicationContext(), MainMenuPortrait.class);
		if ( extra != null ) {
			MyLog.d(getApplicationContext(), extra);
			// Only paths ending in gpx, compared case-insensitively, are forwarded as open_gpx,
			// e.g. "/files/ride.GPX".
			if ( extra.toLowerCase().endsWith("gpx"))
			iMainMenu.putExtra("open_gpx", extra);
		}
		startActivity(iMainMenu);
		// Finishing removes this activity, so going back from the menu does not return to it.
		finish();
	}
}
