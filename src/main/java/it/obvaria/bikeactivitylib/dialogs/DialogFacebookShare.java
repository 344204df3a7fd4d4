/*
 * Shows a dialog-styled screen for sharing to Facebook, either a text post for the wall or a bike
 * or component photo with a caption, all chosen by the intent extras. onCreate fills the caption
 * label, the hidden edit field and the thumbnail. The first onResume opens a publish session if
 * none is open, and onSessionStateChange keeps isSharingAllowed in step with it. The share button
 * either confirms an edited caption or sends a Graph POST to me/photos or me/feed. The request
 * callback records the outcome in m_shareOk and calls PostMessage(0), which leads to
 * onMessageReceived showing a result dialog whose button ends the activity.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFacebookShare extends CustomFacebookActivity {
	public final static String SHARE_WALL = "wall";
	public final static String SHARE_BIKE = "bike";
	public final static String SHARE_PART = "part";
	/**
	 * Intent extra key whose value picks the mode; onCreate and the share handlers act only on
	 * SHARE_WALL, SHARE_BIKE or SHARE_PART.
	 */
	public final static String SHARE_TYPE = "share_type";
	public final static String DIALOG_TITLE = "Title";

	private String m_shareType = "";

	/**
	 * Optional extra; while it stays empty, CondividiTesto sends no "data" bytes with the text
	 * post.
	 */
	private String pathToTrack = "";

	/**
	 * Written by the Graph request callbacks and read in onMessageReceived to choose the success
	 * or error dialog.
	 */
	private boolean m_shareOk = true;

	/**
	 * Set only for part shares, where it forms both the thumbnail path and the FotoComponenti
	 * query.
	 */
	private String m_idComponente = "";

	/**
	 * Codes handed to ShowOneButtonDialog and given back in DialogPressedButtonOk.
	 */
	private final int DIALOG_ERROR = 1;
	private final int DIALOG_SHARE_OK = 2;
	private final int DIALOG_SHARE_KO = 3;

	private TextView m_lblCaption = null;
	private EditText m_txtCaption = null;

	/**
	 * Becomes true only once a session is open; until then the share button retries OpenFBSession
	 * instead of posting.
	 */
	private boolean isSharingAllowed = false;
	Bundle bundle = null;

	/**
	 * Makes the session check run on the first onResume only, so later resumes do not start
	 * another session open.
	 */
	boolean isFirstTime = true;

	@Override
	public boolean BackButtonPressed() {
		Annulla();
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate, so it is already in place while the base class
		// runs its own creation.
		m_isADialogThemeActivity = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_on_facebook);

		m_lblCaption = (TextView) fV(R.id.labelCaption);
		m_txtCaption = (EditText) fV(R.id.txtCaption);

		bundle = getIntent().getExtras();
		// Replaces the uncaught exception handler for every thread in the process, not just this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler());
		FlurryUtils.flurryInsertActivity("FacebookShare: "
				+ bundle.getString(DIALOG_TITLE));
		setTitle(bundle.getString(DIALOG_TITLE));

		m_shareType = bundle.getString(SHARE_TYPE);

		if (bundle.getString("pathToTrack") != null) {
			pathToTrack = bundle.getString("pathToTrack");
		}

		m_lu.SetLocalizedText(fV(R.id.labelToccaPerModificare),
				getString(R.string.label_tocca_il_testo_per_modificarlo));

		// Wall mode hides the image and both tab buttons, so only the text panel with the caption
		// is reachable.
		if (m_shareType.equals(SHARE_WALL)) {

			// commento
			this.findViewById(R.id.immagine).setVisibility(View.GONE);
			m_lu.TextView_SetText(m_lblCaption,
					bundle.getString("wallMessage"));
			m_lblCaption.setClickable(true);
			// The edit field starts as a copy of the label, so editing begins from the current
			// caption.
			m_txtCaption.setText(m_lblCaption.getText());
			m_txtCaption.setVisibility(View.INVISIBLE);
			btnPhotoPressed(false);
			fV(R.id.btnPhoto).setVisibility(View.GONE);
			fV(R.id.btnText).setVisibility(View.GONE);

		} else {
			if ((m_shareType.equals(SHARE_BIKE))
					|| (m_shareType.equals(SHARE_PART))) {

				// Foto
				String caption = bundle.getString("descBici");

				if (m_shareType.equals(SHARE_PART)) {
					m_idComponente = bundle.getString("idComponente");
					// Part caption example: component "Shimano XT" on bike "MTB" gives "Shimano
					// XT<br><br>" + label_sulla_mia + " MTB".
					caption = bundle.getString("descComponente") + "<br><br>"
							+ getString(R.string.label_sulla_mia) + " "
							+ bundle.getString("descBici");
					m_lu.TextView_SetText(this.findViewById(R.id.labelCaption),
							caption);
				} else {
					m_lu.TextView_SetText(this.findViewById(R.id.labelCaption),
							caption);
				}

				((TextView) this.findViewById(R.id.labelCaption))
						.setClickable(true);

				caption.replace("<br>", "\n");
				// Thumbnail path example: for idBici 7 the folder is FOLDER_SDCARD +
				// FOLDER_APPLICATION_MAIN + "/.thumbs/7/", then "7_midi.jpg" for a bike or
				// "comp/3_midi.jpg" for component 3.
				String fileName = LibProjectConstants.FOLDER_SDCARD
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.thumbs" + "/" + bundle.getString("idBici") + "/";

				ImageView img = (ImageView) this.findViewById(R.id.immagine);

				try {
					ImageUtils imageUtils = new ImageUtils();

					if (m_shareType.equals(SHARE_BIKE)) {
						fileName += bundle.getString("idBici") + "_midi.jpg";
						img.setImageBitmap(imageUtils
								.FileToNonScaledRoundedBitmap(
										getApplicationContext(), fileName));
					} else {
						fileName += "comp/" + m_idComponente + "_midi.jpg";
						img.setImageBitmap(imageUtils
								.FileToNonScaledRoundedBitmap(
										getApplicationContext(), fileName));
					}

				} catch (Exception e) {
					// Any failure while loading the thumbnail shows the camera drawable instead.
					img.setImageDrawable(this.getResources().getDrawable(
							R.drawable.macchinafotografica128));
				}

				m_txtCaption.setText(m_lblCaption.getText());
				m_txtCaption.setVisibility(View.INVISIBLE);
				btnPhotoPressed(true);
			}
		}
		ApplyDialogStyle(this);
	}

	/**
	 * Switches between the photo and text panels; the active tab's button is disabled, so it also
	 * marks which tab is selected.
	 */
	private void btnPhotoPressed(boolean pressed) {
		if (pressed) {
			fV(R.id.layoutPhoto).setVisibility(LinearLayout.VISIBLE);
			fV(R.id.layoutText).setVisibility(LinearLayout.INVISIBLE);
			fV(R.id.labelToccaPerModificare).setVisibility(
					LinearLayout.INVISIBLE);
			fV(R.id.btnPhoto).setEnabled(false);
			fV(R.id.btnText).setEnabled(true);
		} else {
			fV(R.id.layoutPhoto).setVisibility(LinearLayout.INVISIBLE);
			fV(R.id.layoutText).setVisibility(LinearLayout.VISIBLE);
			fV(R.id.labelToccaPerModificare).setVisibility(LinearLayout.VISIBLE);
			fV(R.id.btnPhoto).setEnabled(true);
			fV(R.id.btnText).setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstTime) {
			isFirstTime = false;
			if (isSessionOpen()) {
				String accessToken = getSession().getAccessToken();
				isSharingAllowed = true;
			} else {
				isSharingAllowed = false;
				OpenFBSession();
			}
		}
	}

	private void OpenFBSession() {
		try {
			// A session stuck in OPENING is closed first so the publish open below starts fresh.
			if (getSessionState() == SessionState.OPENING) {
				getSession().close();
			}
			List<String> permissions = new ArrayList<String>();
			// The publish_actions permission is needed to post to me/photos and me/feed.
			permissions.add("publish_actions");
			openSessionForPublish(LibProjectConstants.FACEBOOK_APP_ID,
					permissions);
		} catch (Exception ex) {
			ex.printStackTrace();
			// DIALOG_ERROR ends the activity once its button is pressed.
			ShowOneButtonDialog(getString(R.string.dialog_error_facebook),
					getString(R.string.buttons_chiudi), DIALOG_ERROR);
		}
	}

	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
		// Any later state change decides sharing again, so a closed or failed session disables
		// posting until the share button retries.
		isSharingAllowed = state.isOpened();
	}

	public void Annulla() {
		// A visible label means view mode, where cancel closes; otherwise edit mode, where the
		// typed text is dropped by copying the label back and the share icon is restored.
		if (m_lblCaption.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			m_txtCaption.setText(m_lblCaption.getText());
			m_txtCaption.setVisibility(View.INVISIBLE);
			m_lblCaption.setVisibility(View.VISIBLE);

			m_lu.SetLocalizedText(fV(R.id.btnCondividi),
					getString(R.string.label_share));
			ImageButton btn = (ImageButton) fV(R.id.btnCondividi);
			btn.setImageDrawable(this.getResources().getDrawable(
					R.drawable.share_64));
		}
	}

	public void ButtonClickHandler(View view) {
		if (view.getId() == R.id.btnCondividi) {
			// The share button has two roles: in view mode it posts, and in edit mode it copies
			// the edited text into the label and returns to view mode.
			if (m_lblCaption.getVisibility() == View.VISIBLE) {
				if (isSharingAllowed) {
					// Bike and part shares post a photo and wall shares post text; any other type
					// does nothing.
					if ((m_shareType.equals(SHARE_BIKE))
							|| (m_shareType.equals(SHARE_PART))) {
						CondividiImmagine();
					} else {
						if (m_shareType.equals(SHARE_WALL)) {
							CondividiTesto();
						}
					}
				} else {
					OpenFBSession();
				}
			} else {
				m_lblCaption.setText(m_txtCaption.getText());
				m_lblCaption.setVisibility(View.VISIBLE);
				m_txtCaption.setVisibility(View.INVISIBLE);

				ImageButton btn = (ImageButton) fV(R.id.btnCondividi);
				btn.setImageDrawable(this.getResources().getDrawable(
						R.drawable.share_64));
			}
		} else if (view.getId() == R.id.btnPhoto) {
			btnPhotoPressed(true);
		} else if (view.getId() == R.id.btnText) {
			btnPhotoPressed(false);
		}
	}

	@Override
	public void DialogPressedButtonOk(int _dialogCode) {
		// Each of the three result dialogs ends the activity when dismissed.
		switch (_dialogCode) {
		case DIALOG_ERROR:
			finish();
			break;
		case DIALOG_SHARE_OK:
			finish();
			break;
		case DIALOG_SHARE_KO:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session opens and closes with onStart and onStop.
		FlurryAgent
				.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Builds and sends the photo post; in the free version the picture bytes come from the
	 * thumbnail file, otherwise from the base64 stored in the database.
	 */
	private void CondividiImmagine() {
		String token = getSession().getAccessToken();

		String caption = m_lblCaption.getText().toString();

		Bundle postParams = new Bundle();

		if (LibProjectConstants.IS_FREE_VERSION) {
			String originFile = "";

			if (m_shareType.equals(SHARE_BIKE)) {
				originFile = LibProjectConstants.FOLDER_SDCARD
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.thumbs" + "/" + bundle.getString("idBici") + "/"
						+ bundle.getString("idBici") + "_midi.jpg";
			} else {
				originFile = LibProjectConstants.FOLDER_SDCARD
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.thumbs" + "/" + bundle.getString("idBici")
						+ "/comp/" + m_idComponente + "_midi.jpg";
			}

			ImageUtils imageUtils = new ImageUtils();
			// The image goes under the "picture" key, beside the "caption" string added below.
			postParams.putByteArray("picture",
					imageUtils.FileToBytes(originFile));

		} else {
			try {
			String query = "";
			if (m_shareType.equals(SHARE_BIKE)) {
				query = "select base64 from FotoBici where id_bici = "
						+ bundle.getString("idBici");
				// Only the first row of the query result is used; an empty result shows the error
				// dialog before any request is built.
				Hashtable tb = (Hashtable) m_db.FastExecuteQuery(query).get(0);
				postParams
						.putByteArray("picture",
								Base64.decode(
										DBFoto.getBase64((String) tb
												.get("base64")), 0));

			} else if (m_shareType.equals(SHARE_PART)) {
				query = "select base64 from FotoComponenti where id_bici = "
						+ bundle.getString("idBici")
						+ " and id_componente = " + m_idComponente;
				Hashtable tb = (Hashtable) m_db.FastExecuteQuery(query).get(0);
				postParams
						.putByteArray("picture",
								Base64.decode(
										DBFoto.getBase64((String) tb
												.get("base64")), 0));
			}
			} catch (IndexOutOfBoundsException e) {
				ShowOneButtonDialog(getString(R.string.dialog_error_facebook),
						getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
				return;
			}
		}

		// The label holds the confirmed text here, because posting only happens in view mode.
		postParams.putString("caption", caption);

		Map<String, String> map = new HashMap<String, String>();
		map.put("caption", caption);
		map.put("timestamp", DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("facebook_image", map);

		// Success means the response has no error; any exception while reading it, such as a
		// missing graph object, counts as a failure. PostMessage(0) then passes the result to
		// onMessageReceived.
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				CloseSimpleProgressDialog();
				try {
					JSONObject graphResponse = response.getGraphObject()
							.getInnerJSONObject();
					String postId = null;
					try {
						postId = graphResponse.getString("id");
					} catch (JSONException e) {
						MyLog.d("JSON error " + e.getMessage());
					}
					FacebookRequestError error = response.getError();
					m_shareOk = error == null;
				} catch (Exception ex) {
					ex.printStackTrace();
					m_shareOk = false;
				}
				PostMessage(0);
			}
		};

		try {
			Request request = new Request(getSession(), "me/photos", postParams,
					HttpMethod.POST, callback);

			m_window = this.getWindow();
			// The progress dialog shows while the request runs in the background; the callback
			// closes it first thing.
			ShowSimpleProgressDialog();

			Request.executeBatchAsync(request);
		} catch (Exception e) {
			e.printStackTrace();
			ShowOneButtonDialog(getString(R.string.dialog_error_facebook),
					getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
		}
	}

	/**
	 * Posts the confirmed caption to me/feed as "message" and logs the same text with a timestamp
	 * to analytics.
	 */
	private void CondividiTesto() {
		String token = getSession().getAccessToken();

		Bundle postParams = new Bundle();
		String message = m_lblCaption.getText().toString();
		postParams.putString("message", message);

		Map<String, String> map = new HashMap<String, String>();
		map.put("message", message);
		map.put("timestamp", DBUtils.getDateForDb());

		// The extra "data" entry and its analytics field are added only when pathToTrack was
		// supplied.
		if (!pathToTrack.equals("")) {
			ImageUtils imageUtils = new ImageUtils();
			postParams.putByteArray(
					"data",
					Base64.decode(imageUtils.FileToBytes(pathToTrack),
							Base64.DEFAULT));
			map.put("path_to_track", pathToTrack);
		}

		FlurryUtils.flurryOnEvent("facebook_status", map);
		// Same outcome handling as the photo callback: m_shareOk is set and PostMessage(0) shows
		// the result.
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				CloseSimpleProgressDialog();
				try {
					JSONObject graphResponse = response.getGraphObject()
							.getInnerJSONObject();
					String postId = null;
					try {
						postId = graphResponse.getString("id");
					} catch (JSONException e) {
						MyLog.d("JSON error " + e.getMessage());
					}
					FacebookRequestError error = response.getError();
					m_shareOk = error == null;
				} catch (Exception ex) {
					ex.printStackTrace();
					m_shareOk = false;
				}
				PostMessage(0);
			}
		};

		try {
			Request request = new Request(getSession(), "me/feed", postParams,
					HttpMethod.POST, callback);

			m_window = this.getWindow();
			ShowSimpleProgressDialog();

			Request.executeBatchAsync(request);
		} catch (Exception e) {
			e.printStackTrace();
			ShowOneButtonDialog(getString(R.string.dialog_error_facebook),
					getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
		}
	}

	/**
	 * Tapping the caption switches to edit mode; the share icon becomes the accept icon even for
	 * other views, so the share button next confirms the edit.
	 */
	public void TextViewClickHandler(View view) {
		if (view.getId() == R.id.labelCaption) {
			m_lblCaption.setVisibility(View.INVISIBLE);
			m_txtCaption.setVisibility(View.VISIBLE);
		}
		ImageButton btn = (ImageButton) fV(R.id.btnCondividi);
		btn.setImageDrawable(this.getResources().getDrawable(
				R.drawable.button_accept));
	}

	@Override
	protected void onMessageReceived(int messageCode) {
		super.onMessageReceived(messageCode);
		if (!m_shareOk) {
			ShowOneButtonDialog(getString(R.string.dialog_error_facebook),
					getString(R.string.buttons_chiudi), DIALOG_SHARE_KO);
		} else {
			ShowOneButtonDialog(
					getString(m_shareType.equals(SHARE_WALL) ? R.string.message_toast_commento_pubblicato
							: R.string.message_toast_foto_pubblicata),
					getString(R.string.buttons_chiudi), DIALOG_SHARE_OK);
		}
	}

}
