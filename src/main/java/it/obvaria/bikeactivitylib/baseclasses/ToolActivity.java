/*
 * Base activity for tool screens. Before calling super, onCreate publishes app-specific string
 * resources into the static fields of LibProjectConstants, marks portrait variants and installs
 * the exception handler. It also prepares the font, LayoutUtils and Decodifiche. onResume styles
 * the list with id listView1. A small dialog and the btnOpzioni button both trigger
 * SwitchInputMethod, an empty hook for subclasses.
 */
package it.obvaria.bikeactivitylib.baseclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolActivity extends Activity {
	
		public static final String TOOL_INS_NAME = "ToolInsName";
		public static final String TOOL_INS_BRAND = "Brand";
		public static final String TOOL_INS_DATETIME = "DateTime";
		public static final String TOOL_INS_NUMBER1 = "Number1";
		public static final String TOOL_INS_NUMBER3 = "Number3";
		public static final String TOOL_INS_NUMBER5 = "Number5";
		public static final String TOOL_INS_NUMBER6 = "Number6";
		public static final String TOOL_INS_MESEANNO = "MeseAnno";
		
		public static final String TOOL_INPUTTYPE_DEFAULT = "default";
		public static final String TOOL_INPUTTYPE_ALTERNATE = "alternate";
			
		/**
		 * Set to "Portrait" when the component name contains that word, otherwise empty.
		 */
		public String m_portrait = "";
		
		public static final String DIALOG_TEXT = "Text";
		public static final String DIALOG_TITLE = "Title";		
		public static final String INPUT_METHOD = "InputMethod";
		
		public Typeface mFont = null;

		public LayoutUtils m_lu;
		
		public Decodifiche m_decodifiche;
		
		/**
		 * The open input-method dialog, or null once a button has closed it.
		 */
		Dialog switchDialog = null;

		
		/**
		 * LibProjectConstants fields are static, so the activity created last sets them for the
		 * whole process. IS_FREE_VERSION is true when the package name contains "free", for
		 * example a package ending in .free.
		 */
		@Override
		public void onCreate (Bundle savedInstanceState) {
			LibProjectConstants.FLURRY_APP_ID = getString(R.string.FLURRY_APP_ID);
			LibProjectConstants.TAG = getString(R.string.TAG);
			LibProjectConstants.FOLDER_APPLICATION_MAIN = getString(R.string.FOLDER_APPLICATION_MAIN);
			LibProjectConstants.LATEST_VERSION_URL_ADDRESS = getString(R.string.LATEST_VERSION_URL_ADDRESS);
			LibProjectConstants.IS_FREE_VERSION = getApplicationContext().getPackageName().contains("free");
			LibProjectConstants.PREFS_CONFIG_NAME = getString(R.string.PREFS_CONFIG_NAME);
			
			if (getComponentName().toString().contains("Portrait"))
				m_portrait = "Portrait";
			Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(this.getApplicationContext()));		
			if (mFont == null) {
				mFont = Typeface.createFromAsset(getAssets(),"fonts/negotiateFree.ttf");			
			}
			
			m_lu = new LayoutUtils(getApplicationContext());
			m_decodifiche = new Decodifiche(getResources());
			super.onCreate(savedInstanceState);
		}
			
		/**
		 * Runs after the subclass set its layout in onCreate, so listView1 can be found; when the
		 * layout lacks it, fV returns null.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			ListView listView1 = (ListView)fV(R.id.listView1);
			m_lu.setListviewDivider(listView1);
		}
		
		/**
		 * Lets m_lu style the dialog, then applies the font under its content view, falling back
		 * to rootLinearLayout.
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
		 * Empty hook run by the dialog's change button and by btnOpzioni.
		 */
		public void SwitchInputMethod() {
			
		}
		
		/**
		 * Both buttons dismiss the dialog and clear switchDialog, so the null check makes a second
		 * tap do nothing. Styling runs after show, when the views exist, and the title view is
		 * hidden if the dialog has one.
		 */
		public void ShowDialogSwitchInputMethod() {
			try {
					
				switchDialog = new Dialog(this);
				switchDialog.setCanceledOnTouchOutside(true);
				switchDialog.setContentView(R.layout.dialog_switch_input_method);
		        switchDialog.setCancelable(true);
		        
		        Button btnCambia = (Button) switchDialog.findViewById(R.id.btnCambia);
		        btnCambia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (switchDialog != null) {
							switchDialog.dismiss();
				        	switchDialog = null;
				        	SwitchInputMethod();
				        }
						
					}
				});	
		        
		        Button btnChiudi = (Button) switchDialog.findViewById(R.id.btnChiudi);
		        btnChiudi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (switchDialog != null) {
				        	switchDialog.dismiss();
				        	switchDialog = null;
				        }						
					}
				});	
		        
		        switchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {						
						
					}
				});
		        
		        switchDialog.show();
		        ApplyDialogStyle(switchDialog);
		        TextView textView = (TextView) switchDialog.findViewById(android.R.id.title);
		        
				if (textView != null) {
					textView.setVisibility(View.GONE);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}
		
		
		public View fV(int id) {
			return findViewById(id);
		}
		
		/**
		 * Only btnOpzioni is handled; other views are ignored.
		 */
		public void ButtonClickHandler(View v) {
			if (v.getId() == R.id.btnOpzioni) {
				SwitchInputMethod();
			}
		}
		
		/**
		 * Menu and Back call the hooks and always return true, so Back never closes the activity
		 * by itself; other keys use the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean somethingWasDone = false;
	    	switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				somethingWasDone = true;
				MenuButtonPressed();
				break;
			case KeyEvent.KEYCODE_BACK:
				somethingWasDone = true;
				BackButtonPressed();
				break;
			default:
				somethingWasDone = super.onKeyDown(keyCode, event);
				break;
			}
	    	return somethingWasDone;
	    }
		public void MenuButtonPressed() { }
		public void BackButtonPressed() { }
	
}
