/*
 * Base activity that gives subclasses shared helpers. In onCreate it sets up a full-screen,
 * title-less window, opens a database handle and reads the launch extras. It shows toasts and
 * alert dialogs restyled with a bundled font and colors, and starts and closes a separate progress
 * screen. It also relays integer messages through a Handler to onMessageReceived. Many methods are
 * empty hooks for subclasses to override: dialog button callbacks, key hooks, and click and
 * message handlers. mFont is loaded by whichever method needs it first, m_lu is created in
 * onCreate and the Handler is created in onResume, so the styling and messaging helpers expect
 * those callbacks to have run.
 */
package it.obvaria.bikeactivitylib.baseclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.HandleMessageInterface;
import it.obvaria.bikeactivitylib.progress.DefaultProgress;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.HandleMessageActivities;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class CustomShareActivity extends Activity {
	/**
	 * Created by SetMessagingSystem on each onResume; PostMessage needs it, so it must not be
	 * called before the first onResume.
	 */
	private Handler mHandler;
	Typeface mFont = null;
	public LayoutUtils m_lu;
	AlertDialog m_alert_1button;
	AlertDialog m_alert_2buttons;
	AlertDialog.Builder m_builder;
	/**
	 * Code of the dialog shown most recently; one field serves both dialog kinds, so showing a new
	 * dialog replaces the code its buttons will report.
	 */
	int m_currentDialogcode;
	
	/**
	 * Rows read by getFirstValue and getValue, each row mapping a column key to its string value;
	 * filled from outside this class.
	 */
	public ArrayList<Hashtable<String, String>> m_arrDati;
	
	public boolean m_isADialogThemeActivity = false;	
	public boolean m_isFullScreen = false;
	
	/**
	 * Never assigned in this class; the keep-screen-on flag in the progress methods is changed
	 * only when it is set elsewhere.
	 */
	public Window m_window = null;
	
	/**
	 * Extras of the launching intent, read in onCreate; null when the intent carried none.
	 */
	public Bundle m_parametriPassati;
	public DBClass m_db;
	
	public View fV(int id) {
		return findViewById(id);
	}
	
	/**
	 * Finds the natural orientation by comparing the current rotation with the current
	 * orientation. Example: ROTATION_90 while the configuration says portrait means a quarter turn
	 * made it portrait, so the unrotated form is landscape and LANDSCAPE is returned; ROTATION_0
	 * with portrait falls to the else branch and gives PORTRAIT.
	 */
	public int getDeviceDefaultOrientation() {

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();
	
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else { 
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Empty hook for subclasses that route view clicks here.
	 */
	public void ViewClickHandler(View view) { }
	
	String messageToastText = "";
	/**
	 * Callable from any thread, since the toast is built and shown on the UI thread; the text
	 * passes through a shared field, so the runnable shows whatever text was set last when it
	 * runs.
	 */
	public void MessageToast(String text) {
		messageToastText = text;
		runOnUiThread(new Runnable() {
		    public void run() {
		    	Toast t = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_SHORT);
		    	if (mFont == null) {
	    			// The font and m_lu are created here if still null, so the toast can be styled
	    			// even when they are not set up yet.
	    			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");			
	    		}
	    		if (m_lu == null) {
	    			m_lu = new LayoutUtils(getApplicationContext());
	    		}
		    	m_lu.setFont(getApplicationContext(), (ViewGroup) t.getView(), mFont);
		    	t.show();
		    }
		});		
	}
	
	/**
	 * Same as MessageToast but with the long duration.
	 */
	public void MessageToastLong(String text) {
		messageToastText = text;
		runOnUiThread(new Runnable() {
		    public void run() {
		    	Toast t = Toast.makeText(getApplicationContext(), messageToastText, Toast.LENGTH_LONG);
		    	if (mFont == null) {
	    			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");			
	    		}
	    		if (m_lu == null) {
	    			m_lu = new LayoutUtils(getApplicationContext());
	    		}
		    	m_lu.setFont(getApplicationContext(), (ViewGroup) t.getView(), mFont);
		    	t.show();
		    }
		});		
	}
	
	/**
	 * Uses the default wait text as both title and message.
	 */
	public void ShowSimpleProgressDialog() {
		ShowSimpleProgressDialog(getString(R.string.dialog_attendere_prego));
	}
	
	private String simpleProgressTitle;
	/**
	 * Keeps the screen on while work runs, then starts DefaultProgress as its own activity with
	 * the text in both the Title and Text extras; a failure in either step is logged and not
	 * rethrown.
	 */
	public void ShowSimpleProgressDialog(String dialogText) {
		MyLog.d(getApplicationContext(), "ShowSimpleProgressDialog");
		
		simpleProgressTitle = dialogText;
		
		try {
			if (m_window != null) {
				m_window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
		
		runOnUiThread(new Runnable() {
		    public void run() {
		    	try {
					
					Intent intent = new Intent(getApplicationContext(), DefaultProgress.class);
					intent.putExtra("Title", simpleProgressTitle);
					intent.putExtra("Text", simpleProgressTitle);
					startActivity(intent);
					
									
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
		    }
		});
		
	}
	
	/**
	 * Clears the keep-screen-on flag and closes the progress screen by broadcasting the CLOSE
	 * action, since the progress screen is a separate activity with no handle kept here; each step
	 * has its own try so one failing still lets the other run.
	 */
	public void CloseSimpleProgressDialog() {
		MyLog.d(getApplicationContext(), "CloseSimpleProgressDialog");
		runOnUiThread(new Runnable() {
		    public void run() {
		    	try {
					if (m_window != null) {
						m_window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				
				try {
					Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction("it.obvaria.bikeactivitylib.progress.receiver.intent.action.CLOSE");			    
			        sendBroadcast(broadcastIntent);
			        
				}
				catch(Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
		        
		    }
		});
	}
	
	/**
	 * Installs a process-wide uncaught exception handler, loads the font and prepares the window
	 * before super.onCreate. requestWindowFeature must run before any content view is set, so
	 * subclasses must call setContentView only after this method. Finishing on touch outside is
	 * turned off from Honeycomb on; the version check keeps older releases from calling a method
	 * they lack.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		m_lu = new LayoutUtils(getApplicationContext());
		
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(this.getApplicationContext()));		
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");			
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// A database handle is opened for every activity; m_parametriPassati may be null.
		m_db = new DBClass(getApplicationContext());
		m_parametriPassati = getIntent().getExtras();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
	}
		
	
	//Messaging system
	private static final class HandlerExtension extends Handler {
		/**
		 * Runs on the thread whose looper the Handler was bound to when created, the thread
		 * calling onResume, and hands the message to HandleMessageActivities; being a static class
		 * it holds no reference to the activity.
		 */
		@Override
		public void handleMessage (Message msg) {
			HandleMessageActivities.PostMessage(msg);
		}
	}
	
	/**
	 * Rebuilt on each onResume: a new Handler, plus a new callback given to
	 * HandleMessageActivities that passes msg.what to this activity's onMessageReceived.
	 */
	private void SetMessagingSystem () {
		
		mHandler = new HandlerExtension();
		HandleMessageActivities.setHandleMessageInterface (new HandleMessageInterface() {
			@Override
			public void gotMessage (Message msg) {
				onMessageReceived (msg.what);
			}
		});
	}
	
	/**
	 * Sends only the integer action; Message.obtain takes a message from the shared pool instead
	 * of allocating one.
	 */
	public void PostMessage (int action) {
		Message msg = Message.obtain();
		msg.what = action;
		mHandler.sendMessage(msg);
	}
	

	/**
	 * Empty hook; override to act on action codes sent with PostMessage.
	 */
	protected void onMessageReceived (int what) {
	}
	
	public void onResume() {
		super.onResume();
		SetMessagingSystem();
	}
	
	/**
	 * Both lookups delegate to DBUtils with the rows held in m_arrDati.
	 */
	public String getFirstValue(String key) {
		return DBUtils.getFirstValue(m_arrDati, key);
	}
	
	public String getValue(int rowIndex, String key) {
		return DBUtils.getValue(m_arrDati, rowIndex, key);
	}
	
	/**
	 * Menu, Back and Home go to the hooks below and their result is returned; the defaults return
	 * true, so these keys are consumed and Back does not close the activity unless
	 * BackButtonPressed is overridden. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean somethingWasDone = false;
    	switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			somethingWasDone = true;
			somethingWasDone = MenuButtonPressed();
			break;
		case KeyEvent.KEYCODE_BACK:
			somethingWasDone = true;
			somethingWasDone = BackButtonPressed();
			break;
		case KeyEvent.KEYCODE_HOME:
			somethingWasDone = true;
			somethingWasDone = HomeButtonPressed();
			break;
		default:
			somethingWasDone = super.onKeyDown(keyCode, event);
			break;
		}
    	return somethingWasDone;
    }
	public boolean MenuButtonPressed() { return true; }
	public boolean BackButtonPressed() { return true; }
	public boolean HomeButtonPressed() { return true; }
		
	
	
	/**
	 * Uses the default title from CustomActivity and the default dialog icon.
	 */
	public void ShowOneButtonDialog(String text, String positiveButton, int code) {
		ShowOneButtonDialog(text, positiveButton, code, CustomActivity.DIALOG_TITLE, R.drawable.dialog_icon);
	}
	/**
	 * Not cancelable, so it closes only through its button, which dismisses it and reports the
	 * stored code to DialogPressedButtonOk. Styling runs after show because the message and button
	 * views exist only once the dialog is shown. Any failure is logged, not thrown.
	 */
	public void ShowOneButtonDialog(String text, String positiveButton, int code, String title, int iconId) {
		try {
			m_currentDialogcode = code;
			
			m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
			
			m_builder.setTitle(title);
			
			m_builder.setIcon(iconId);
			m_builder.setMessage(text)
			       .setCancelable(false)
			       .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   
			        	   try {
			        		   dialog.dismiss();
						   } catch (Exception e) {
							   e.printStackTrace();
							   SuperExceptionHandler.LogException(getApplicationContext(), e);
						   }
			        	   DialogPressedButtonOk(m_currentDialogcode);
			           }
			       });
			m_alert_1button = m_builder.create();
			
			m_alert_1button.show();
			ApplyDialogTextStyle(m_alert_1button);	
			ApplyFontStyle(m_alert_1button);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		
	}
	
	
	public void ShowTwoButtonsDialog(String text, String positiveButton, String negativeButton, int code) {
		ShowTwoButtonsDialog(text, positiveButton, negativeButton, code, CustomActivity.DIALOG_TITLE, R.drawable.dialog_icon);
	}
	
	/**
	 * Cancelable, so Back can dismiss it without calling either callback; the positive button
	 * reports the stored code to DialogPressedButtonOk, the negative one to
	 * DialogPressedButtonCancel.
	 */
	public void ShowTwoButtonsDialog(String text, String positiveButton, String negativeButton, int code, String title, int iconId) {
		try {
			m_currentDialogcode = code;
			
			m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, CustomActivity.DIALOG_THEME_CONST));
			
			m_builder.setTitle(title);
			
			m_builder.setIcon(iconId);
			m_builder.setMessage(text)
			       .setCancelable(true)
			       .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   try {
			        		   dialog.dismiss();
						   } catch (Exception e) {
							   e.printStackTrace();
							   SuperExceptionHandler.LogException(getApplicationContext(), e);
						   }
			        	   DialogPressedButtonOk(m_currentDialogcode);
			        	   
			           }
			       }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   try {
			        		   dialog.dismiss();
						   } catch (Exception e) {
							   e.printStackTrace();
							   SuperExceptionHandler.LogException(getApplicationContext(), e);
						   }
			        	   DialogPressedButtonCancel(m_currentDialogcode);
			           }
			       });
			m_alert_2buttons = m_builder.create();
			
			m_alert_2buttons.show();
			
			ApplyDialogTextStyle(m_alert_2buttons);
			ApplyFontStyle(m_alert_2buttons);			
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		
	}
	
	/**
	 * Gives the message white, centered 17sp text with 15 dip above and 10 dip below, and colors
	 * the positive, negative, neutral and close buttons orange; views the dialog lacks are skipped
	 * by the null checks. Call it after show.
	 */
	public void ApplyDialogTextStyle(Dialog alertDialog) {
		LinearLayout.LayoutParams buttonLPX = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLPX.setMargins(0, m_lu.PixelsFromDip(15, getApplicationContext()), 0, m_lu.PixelsFromDip(10, getApplicationContext()));
		TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setTextColor(getResources().getColor(R.color.white));
			messageText.setLayoutParams(buttonLPX);
			messageText.setTextSize(17f);
			messageText.setGravity(Gravity.CENTER);
		}
		Button button = (Button) alertDialog.findViewById(android.R.id.button1);
		if (button != null) {
			button.setTextColor(getResources().getColor(R.color.orange));
			
		}
		Button button2 = (Button) alertDialog.findViewById(android.R.id.button2);
		if (button2 != null) {
			button2.setTextColor(getResources().getColor(R.color.orange));
			
		}
		Button button3 = (Button) alertDialog.findViewById(android.R.id.button3);
		if (button3 != null) {
			button3.setTextColor(getResources().getColor(R.color.orange));
			
		}
		
		Button button4 = (Button) alertDialog.findViewById(android.R.id.closeButton);
		if (button4 != null) {
			button4.setTextColor(getResources().getColor(R.color.orange));
			
		}
				
				
	}
	
	/**
	 * Applies the font to all text under the dialog's content view, falling back to
	 * rootLinearLayout when no content view is found.
	 */
	public void ApplyFontStyle(Dialog dialog) {
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");
		}
				
		ViewGroup vg_m = (ViewGroup) dialog.findViewById(android.R.id.content);
		if (vg_m == null) {
			vg_m = (ViewGroup) dialog.findViewById(R.id.rootLinearLayout);
		}
		
		m_lu.setFont(getApplicationContext(), vg_m, mFont);
		
		
	}
	
	/**
	 * Same as ApplyFontStyle after first letting m_lu apply its dialog style.
	 */
	public void ApplyDialogStyle(Dialog dialog) {			
		m_lu.ApplyDialogStyle(dialog);	
		
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");
		}
				
		ViewGroup vg_m = (ViewGroup) dialog.findViewById(android.R.id.content);
		if (vg_m == null) {
			vg_m = (ViewGroup) dialog.findViewById(R.id.rootLinearLayout);
		}
		
		m_lu.setFont(getApplicationContext(), vg_m, mFont);
		
	}
	
	/**
	 * Activity variant that looks up the same containers on the given activity.
	 */
	public void ApplyDialogStyle(Activity activity) {	
		m_lu.ApplyDialogStyle(activity);	
		
		if (mFont == null) {
			mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");
		}
				
		ViewGroup vg_m = (ViewGroup) activity.findViewById(android.R.id.content);
		if (vg_m == null) {
			vg_m = (ViewGroup) activity.findViewById(R.id.rootLinearLayout);
		}
		
		m_lu.setFont(getApplicationContext(), vg_m, mFont);
	}
	
	/**
	 * Returns false when there is no active network; otherwise whether it is connected or
	 * connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm.getActiveNetworkInfo() != null) {
		    return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }
	    else {
	    	return false;
	    }
	    
	}
	
	/**
	 * Empty hooks that receive the code passed to the show methods.
	 */
	public void DialogPressedButtonOk(int code) { }
	public void DialogPressedButtonCancel(int code) { }
}
