/*
 * Shows a track image with its caption and posts both as a photo to the user's Facebook account.
 * onCreate loads the image from the "filePath" extra and the caption from "trackDesc". onResume
 * opens a session with publish permission on the first resume if none is open, and
 * onSessionStateChange keeps isSharingAllowed in step with the session. The caption label and edit
 * box take turns on screen: tapping the label starts an edit, and the share button then commits
 * it, while Annulla discards it. CondividiImmagine sends the upload asynchronously; its callback
 * records m_shareOk and calls PostMessage, and onMessageReceived shows the outcome dialog and logs
 * an analytics event.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomFacebookActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFacebookShareMap extends CustomFacebookActivity {

	/**
	 * Key of the intent extra whose string becomes the window title.
	 */
	public static final String DIALOG_TITLE="Title";
	/**
	 * Set in onCreate from the "filePath" extra and read again in CondividiImmagine, so the
	 * uploaded bytes come from the same file that was previewed.
	 */
	private String mFilePath="";
	
	/**
	 * Written by the request callback and read later in onMessageReceived, which picks the success
	 * or failure dialog from it.
	 */
	private boolean m_shareOk = true;
	
	/**
	 * Dialog codes handed to ShowOneButtonDialog and returned through DialogPressedButtonOk; each
	 * of the three finishes the activity.
	 */
	private final int DIALOG_ERROR=1;

	private final int DIALOG_SHARE_OK=2;
	private final int DIALOG_SHARE_KO=3;
	

	/**
	 * The visibility of m_lblCaption acts as the mode flag: visible means viewing, invisible means
	 * the caption is being edited in m_txtCaption.
	 */
	private TextView m_lblCaption = null;
	private EditText m_txtCaption = null;
	
	/**
	 * Back is routed through Annulla, so while editing it only discards the edit, and a second
	 * press closes the screen.
	 */
	@Override
	public boolean BackButtonPressed() 
	{
		Annulla();
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_on_facebook);
		
		m_lblCaption = (TextView) fV(R.id.labelCaption);
		m_txtCaption = (EditText) fV(R.id.txtCaption);
		
		bundle = getIntent().getExtras();
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler());
		FlurryUtils.flurryInsertActivity("FacebookShareMap");

		setTitle( (String) bundle.getString(DIALOG_TITLE) );
		
		String caption = bundle.getString("trackDesc").replace("\n", "<br>");
		m_lu.TextView_SetText(findViewById(R.id.labelCaption), caption);
		((TextView)findViewById(R.id.labelCaption)).setClickable(true);
		
		//imposto l'immagine
		ImageView img = (ImageView) findViewById(R.id.immagine);
		Bitmap bm=null;
		// If the image cannot be loaded the app icon is shown instead, but mFilePath keeps the
		// path and the upload still reads that file.
		try
		{
			LibImageUtils iu = new LibImageUtils();
			mFilePath = bundle.getString("filePath");
			bm = iu.FileToNonScaledRoundedBitmap(getApplicationContext(), mFilePath);
			img.setImageBitmap(bm);
		}	
		catch(Exception ex)
		{
			img.setImageDrawable(getResources().getDrawable(R.drawable.icon));
		}
		
		// The edit box is seeded with the label text and hidden, so the screen starts in viewing
		// mode with the photo pane shown.
		m_txtCaption.setText( m_lblCaption.getText() );
		m_txtCaption.setVisibility( View.INVISIBLE);
		
		btnPhotoPressed(true);

		ApplyDialogStyle(this);
	}

	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) 
	{
		// Once the session opens, the next share press uploads instead of opening the session
		// again.
		isSharingAllowed = state.isOpened();
	}

	@Override
	public void onResume() {
		super.onResume();

		// isFirstTime limits the automatic session opening to the first resume; after that only
		// the share button calls OpenFBSession again.
		if ( isFirstTime )
		{
			isFirstTime = false;
			
			if ( isSessionOpen() )
			{
				getSession().getAccessToken();
				isSharingAllowed = true;
			}
			else
			{
				isSharingAllowed = false;
				OpenFBSession();
			}
		}		
	}

	private void OpenFBSession()
	{
		// Any exception while opening ends in the DIALOG_ERROR dialog, which closes the activity
		// when dismissed.
		try
		{
			//chiudo eventuale sessione in apertura
			if ( getSessionState() == SessionState.OPENING )
				getSession().close();

			// Publish permission is requested because the share posts to the user's photos.
			List<String> permissions = new ArrayList<String>();
			permissions.add("publish_actions");
			openSessionForPublish(LibProjectConstants.FACEBOOK_APP_ID, permissions);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ShowOneButtonDialog( getString(R.string.dialog_error_facebook), getString(R.string.buttons_chiudi), DIALOG_ERROR); 
		}
	}
	
	/**
	 * In viewing mode this closes the activity. In editing mode it throws the edit away by copying
	 * the label text back into the edit box, swaps the label back in and restores the share icon
	 * and the photo button.
	 */
	public void Annulla() 
	{
		boolean chiudi = (boolean) (m_lblCaption.getVisibility()==View.VISIBLE);
		
		if (chiudi)
		{
			finish();
			return;
		}
		else
		{
			m_txtCaption.setText( m_lblCaption.getText() );
			m_txtCaption.setVisibility( View.INVISIBLE);
			m_lblCaption.setVisibility (View.VISIBLE);
			m_lu.TextView_SetText(fV(R.id.btnCondividi), this.getString(R.string.label_share));
			
			ImageButton btn = (ImageButton)fV(R.id.btnCondividi);
			btn.setImageDrawable(getResources().getDrawable(R.drawable.share_64));
			
			fV(R.id.btnPhoto).setEnabled(true);
		}
	}

	Bundle bundle = null;
	boolean isFirstTime = true;
	private boolean isSharingAllowed = false;
	
	/**
	 * The share button does one of three things: in viewing mode it uploads when sharing is
	 * allowed or reopens the session when not; in editing mode it commits the caption. For
	 * example, tap the label, type, press share once to commit and again to upload.
	 */
	public void ButtonClickHandler(View v)
	{
		if ( v.getId() == R.id.btnCondividi)
		{
			boolean chiudiSharing = (boolean) (m_lblCaption.getVisibility()==View.VISIBLE);
			if ( chiudiSharing )
			{
				if ( isSharingAllowed )
					CondividiImmagine();
				else
				{
					OpenFBSession();
				}
			}
			else
			{
				// Commit copies text from the edit box into the label, the opposite direction from
				// Annulla, so the upload reads the edited caption from the label.
				m_lblCaption.setText( m_txtCaption.getText() );
				m_txtCaption.setVisibility( View.INVISIBLE);
				m_lblCaption.setVisibility (View.VISIBLE);
				ImageButton btn = (ImageButton)fV(R.id.btnCondividi);
				btn.setImageDrawable(getResources().getDrawable(R.drawable.share_64));
				
				fV(R.id.btnPhoto).setEnabled(true);
			}
		}
		else if (v.getId() == R.id.btnPhoto )
		{
			btnPhotoPressed(true);			
		}
		else if (v.getId() == R.id.btnText )
		{
			btnPhotoPressed(false);			
		}
	}

	/**
	 * Switches between the photo and text panes; the button for the shown pane is disabled, so the
	 * other button is the only way to switch.
	 */
	private void btnPhotoPressed(boolean isPhoto)
	{
		if (isPhoto)
		{
			fV(R.id.layoutPhoto).setVisibility(View.VISIBLE);
			fV(R.id.layoutText).setVisibility(View.INVISIBLE);
			fV(R.id.labelToccaPerModificare).setVisibility(View.INVISIBLE);
			fV(R.id.btnPhoto).setEnabled(false);
			fV(R.id.btnText).setEnabled(true);
		}
		else
		{
			fV(R.id.layoutPhoto).setVisibility(View.INVISIBLE);
			fV(R.id.layoutText).setVisibility(View.VISIBLE);
			fV(R.id.labelToccaPerModificare).setVisibility(View.VISIBLE);
			fV(R.id.btnPhoto).setEnabled(true);
			fV(R.id.btnText).setEnabled(false);
		}
	}
	
	@Override
	public void DialogPressedButtonOk(int _dialogCode) 
	{
		switch (_dialogCode) 
		{
			case DIALOG_ERROR: {finish(); break;} 
			case DIALOG_SHARE_OK: {finish(); break;} 
			case DIALOG_SHARE_KO: {finish(); break;} 
			default: break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    
    /**
     * The caption comes from the label, not the edit box, so only committed text is posted; the
     * file bytes go in "picture" and the caption in "caption" of a POST to me/photos.
     */
    private void CondividiImmagine() 
    {
		getSession().getAccessToken();
		String caption = m_lblCaption.getText().toString();
		
		Bundle postParams = new Bundle();
        
        byte[] buffer = null;
		
		LibImageUtils imageUtils = new LibImageUtils();

		buffer = imageUtils.FileToBytes(mFilePath);
		
		postParams.putByteArray("picture", buffer);
		postParams.putString("caption", caption);
		
		// The progress dialog is closed first whatever the outcome. Success means the response has
		// no error; a missing "id" is only logged, and any exception, such as a missing graph
		// object, counts as failure.
		Request.Callback callback= new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				

				CloseSimpleProgressDialog();
	      		 
				try
				{
					JSONObject jo = response.getGraphObject().getInnerJSONObject();
					try 
					{
						jo.getString("id");
					} 
					catch (JSONException e)
					{
						MyLog.d("JSON error " + e.getMessage());
					}
					FacebookRequestError error = response.getError();
					m_shareOk = ( error==null );
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
					m_shareOk=false;
				}
	      		 
	      		 PostMessage(0);
            	}

		};

    	Request request;
		try 
		{
			request = new Request(getSession(), "me/photos", postParams, HttpMethod.POST,	callback);

			m_window = this.getWindow();
			ShowSimpleProgressDialog();
			
			// Returns at once; the outcome arrives later in the callback above.
			Request.executeBatchAsync(request);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ShowOneButtonDialog( getString(R.string.dialog_error_facebook), getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
		}
    }

    /**
     * Shows the success or failure dialog from m_shareOk and logs a "facebook_map" event with the
     * caption, a timestamp and "ok" or "ko".
     */
    @Override
    protected void onMessageReceived(int taskId) 
    {
    	super.onMessageReceived(taskId);
    	if (!m_shareOk)
    	{
    		ShowOneButtonDialog( getString(R.string.dialog_error_facebook), getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
    	}
    	else
    	{
    		ShowOneButtonDialog( getString(R.string.message_toast_foto_pubblicata), getString(R.string.buttons_chiudi), DIALOG_SHARE_OK);
    	}

    	Map<String, String> parameters = new HashMap<String, String>();
    	parameters.put("caption", m_lblCaption.getText().toString());
    	parameters.put("timestamp",  DBUtils.getDateForDb() );
    	parameters.put("result", m_shareOk?"ok":"ko" );
	    FlurryUtils.flurryOnEvent("facebook_map", parameters);

    }

    

    
    
	/**
	 * Tapping the caption label enters editing mode and disables the photo button; the share
	 * button shows the accept icon so the next press commits the edit.
	 */
	public void TextViewClickHandler(View v) 
	{
		if (v.getId() == R.id.labelCaption)
		{
			m_lblCaption.setVisibility( View.INVISIBLE);
			m_txtCaption.setVisibility (View.VISIBLE);
			fV(R.id.btnPhoto).setEnabled(false);
		}
		
		ImageButton btn = (ImageButton)fV(R.id.btnCondividi);
		btn.setImageDrawable(getResources().getDrawable(R.drawable.button_accept));
	}

}
