/*
 * Shows a share dialog that fills a caption field and a preview image from the launching intent's
 * extras, then hands text or an image to the system share chooser. CaricaDati picks a branch by
 * share type (link, map, wall, or bike/part/misc image), which sets mFilePath and the link and
 * chooses between the photo and caption views. It runs in onCreate and again after a configuration
 * change. Condividi sends the content through either CondividiTesto or CondividiImmagine. Both
 * copy the caption to the clipboard, launch the chooser and set contentShared, which lets Annulla
 * close without asking.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomShareActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.io.File;
import java.util.Hashtable;

public class DialogShare extends CustomShareActivity{

	/**
	 * Extra key whose value picks the branch in CaricaDati, Condividi and onMessageReceived; it is
	 * expected to equal one of the SHARE_* constants.
	 */
	public static final String SHARE_TYPE 		= "share_type";

	public static final String  DIALOG_TITLE 			= "Title";
	
	private static final boolean REALLY_SHARE 	= true;
	
	//la class chiamante deve passare un BUNDLE con vari dati specifici del tipo share...
	
	public static final String 	SHARE_LINK 		= "link";
	public static final String 	SHARE_MAP 		= "map";
	public static final String 	SHARE_WALL 		= "wall";
	public static final String 	SHARE_BIKE 		= "bike";
	public static final String 	SHARE_PART 		= "part";
	public static final String 	SHARE_MISC_IMAGE 		= "miscimage";
	
	public static final String LINK_FULL = "http://www.pedalshare.example/img/banners/banner.png";
	public static final String LINK_FREE = "http://www.pedalshare.example/img/banners/banner_free.png";
	
	private String m_shareType = "";

	private boolean m_shareOk = true;

	/**
	 * Ids passed to ShowTwoButtonsDialog/ShowOneButtonDialog and received back in
	 * DialogPressedButtonOk.
	 */
	private final int DIALOG_ERROR 					= 1;
	private final int DIALOG_SHARE_OK 				= 2;
	private final int DIALOG_SHARE_KO 				= 3;
	
	private final int DIALOG_VUOI_CHIUDERE 		= 10;
	private final int DIALOG_VUOI_CONDIVIDERE 		= 20;
	/**
	 * Path of the image to share. An empty value on a link share hides the image views and makes
	 * Condividi choose text sharing. CondividiImmagine replaces it with the public watermarked
	 * copy when writing that copy succeeds.
	 */
	private String mFilePath = "";

	/**
	 * Filled only for part shares; it is used both in the thumbnail path and in the FotoComponenti
	 * query.
	 */
	private String m_idComponente 	= "";
	
	
	/**
	 * Sends the back key through Annulla, so leaving before anything is shared asks for
	 * confirmation.
	 */
	@Override
	public boolean BackButtonPressed() {
		Annulla();
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "DialogShare.onConfigurationChanged");
		// Read before setContentView, because inflating the layout again replaces the EditText and
		// the text the user typed.
		String caption = ((EditText)fV(R.id.txtCaption)).getText().toString();
		setContentView(R.layout.dialog_share_on_facebook);
		super.onConfigurationChanged(newConfig);
		// CaricaDati resets the caption from the extras and forces the toggle for the type, so the
		// saved toggle and caption are put back afterwards.
		CaricaDati();

		if(mFilePath.equals(""))
		{
		}else
		{
			btnPhotoPressed(photoPressed);
		}
		m_lu.TextView_SetText(fV(R.id.txtCaption), caption);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		

		m_isADialogThemeActivity = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_on_facebook);
		// Kept in a field because CaricaDati reads it again after a configuration change, and
		// CondividiImmagine reads ids and paths from it.
		bundle = getIntent().getExtras();

		// Installs a process-wide default handler every time this activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		FlurryUtils.flurryInsertActivity("Share: " + bundle.getString(DialogShare.DIALOG_TITLE));

		m_shareType = bundle.getString(DialogShare.SHARE_TYPE);
		
		CaricaDati();
		
		
	}

	Bundle bundle = null;
	private String link="";
	private String linkTitle = "";

	private void CaricaDati()
	{
		
		String message = "";
		
		
		EditText me = (EditText)fV(R.id.txtCaption);
		me.setMovementMethod(new ScrollingMovementMethod()); 
		setTitle(bundle.getString(DIALOG_TITLE));

		// The same free/full choice is repeated in CondividiImmagine, so the preview and the
		// shared file carry the same watermark.
		int watermark = (LibProjectConstants.IS_FREE_VERSION) ? R.drawable.watermark_free : R.drawable.watermark;
		
		if(m_shareType.equals(SHARE_LINK))
		{
			link = bundle.getString(SHARE_LINK);
			linkTitle = bundle.getString("title");
			
			String caption = bundle.getString("caption");
			
			caption = caption.replace("<br>", "\n");
			
			m_lu.TextView_SetText((EditText)fV(R.id.txtCaption), caption);
			
			
			mFilePath = bundle.getString("filePath");
			// A link with no image gets no preview and no toggle buttons, and is forced into
			// caption view.
			if(mFilePath.equals(""))
			{
				findViewById(R.id.immagine).setVisibility(View.GONE);
				btnPhotoPressed(false);
				fV(R.id.btnPhoto).setVisibility(View.GONE);
				fV(R.id.btnText).setVisibility(View.GONE);
			}
			else
			{
				ImageView image = (ImageView) findViewById(R.id.immagine);		
				try
				{
					ImageUtils iu = new ImageUtils(getApplicationContext());
					image.setImageBitmap(iu.AddWaterMark(iu.FileToNonScaledRoundedBitmap(getApplicationContext(), mFilePath), getApplicationContext(), watermark));
				}catch(Exception eee)
				{
					// Any failure while loading or watermarking falls back to the app icon, and
					// mFilePath keeps the given path.
					image.setImageDrawable(getResources().getDrawable(R.drawable.icon));
				}
			}
			
		}
		else if(m_shareType.equals(SHARE_MAP))
		{
			String caption = bundle.getString("trackDesc");
			caption = caption.replace("\n", "<br>");
			m_lu.TextView_SetText(me, caption);
			ImageView image = (ImageView) findViewById(R.id.immagine);		
			try
			{
				LibImageUtils iu = new LibImageUtils();
				mFilePath = bundle.getString("filePath");
				// The map image is shown without a watermark, and CondividiImmagine skips
				// rewriting for maps, so the file is shared as given.
				image.setImageBitmap(iu.FileToNonScaledRoundedBitmap(getApplicationContext(), mFilePath));
			}catch(Exception eee)
			{
				image.setImageDrawable(getResources().getDrawable(R.drawable.icon));
			}
			btnPhotoPressed(true);
		}
		else if (m_shareType.equals(SHARE_WALL))
		{
			findViewById(R.id.immagine).setVisibility(View.GONE);
			m_lu.TextView_SetText(me, bundle.getString("wallMessage"));
			btnPhotoPressed(false);
			fV(R.id.btnPhoto).setVisibility(View.GONE);
			fV(R.id.btnText).setVisibility(View.GONE);
		}
		else if (
				m_shareType.equals(SHARE_BIKE) ||
				m_shareType.equals(SHARE_PART) ||
				m_shareType.equals(SHARE_MISC_IMAGE)
				)
		{
			
			if(m_shareType.equals(SHARE_PART)){
				m_idComponente = bundle.getString("idComponente"); 
				message = bundle.getString("descComponente") + "<br><br>" + getString(R.string.label_sulla_mia) + " " + bundle.getString("descBici");
				m_lu.TextView_SetText(me, message);
			}
			else if(m_shareType.equals(SHARE_BIKE))
			{
				message = bundle.getString("descBici");
				m_lu.TextView_SetText(me, message);

			}
			else if(m_shareType.equals(SHARE_MISC_IMAGE))
			{
				message = bundle.getString("descFoto");
				m_lu.TextView_SetText(me, message);
			}
			
			// Thumbnail folder for the bike. For example, with idBici "7" a bike share reads
			// .thumbs/7/7_midi.jpg and a part share reads .thumbs/7/comp/<idComponente>_midi.jpg.
			// A misc image replaces fname with filePathName instead.
			String fname = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + bundle.getString("idBici")  + "/";
			
            ImageView image = (ImageView) findViewById(R.id.immagine);		
			try
			{				
				ImageUtils iu = new ImageUtils(getApplicationContext());
				if(m_shareType.equals(SHARE_BIKE)) fname+= bundle.getString("idBici") + "_midi.jpg";
				else if(m_shareType.equals(SHARE_PART)) fname+= "comp/" + m_idComponente + "_midi.jpg";
				else if(m_shareType.equals(SHARE_MISC_IMAGE)) fname = bundle.getString("filePathName");
				
				image.setImageBitmap(iu.AddWaterMark(iu.FileToNonScaledRoundedBitmap(getApplicationContext(), fname), getApplicationContext(), watermark));
			}
			catch(Exception e1)
			{
				// A camera placeholder is shown when the thumbnail cannot be loaded.
				image.setImageDrawable(getResources().getDrawable(R.drawable.camera));
			}			
			btnPhotoPressed(true);
		}

		
		// The dialog style is applied after every branch has filled the views.
		ApplyDialogStyle(DialogShare.this);
	}

	
	/**
	 * Remembered so onConfigurationChanged can restore the same view after reinflating the layout.
	 */
	boolean photoPressed = true;

	/**
	 * Photo and caption occupy the same area, and only one is visible at a time. INVISIBLE keeps
	 * the hidden view's space. The button for the view already showing is disabled.
	 */
	private void btnPhotoPressed(boolean isItPhotoPressed)
	{
		photoPressed = isItPhotoPressed;
		if(isItPhotoPressed)
		{
			fV(R.id.layoutPhoto).setVisibility(View.VISIBLE);
			fV(R.id.txtCaption).setVisibility(View.INVISIBLE);
			
			
			fV(R.id.btnPhoto).setEnabled(false);
			fV(R.id.btnText).setEnabled(true);

		}
		else
		{
			fV(R.id.layoutPhoto).setVisibility(View.INVISIBLE);
			fV(R.id.txtCaption).setVisibility(View.VISIBLE);
			
			fV(R.id.btnPhoto).setEnabled(true);
			fV(R.id.btnText).setEnabled(false);

		}
	}


	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	/**
	 * Before any share, the user is asked to confirm. OK on DIALOG_VUOI_CHIUDERE finishes the
	 * activity. After a share, it finishes directly.
	 */
	public void Annulla()
	{
		if(!contentShared)
			ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_chiudere), getString(R.string.buttons_indietro), getString(R.string.buttons_annulla), DIALOG_VUOI_CHIUDERE);
		else
		{
			finish();
		}
	}

	/**
	 * With true, only a confirmation dialog is shown, and its OK calls back here with false.
	 */
	public void Condividi(boolean showDiaolg)
	{
		if(showDiaolg)
		{
			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_condivisione), getString(R.string.buttons_conferma), getString(R.string.buttons_annulla), DIALOG_VUOI_CONDIVIDERE);
		}
		else
		{
			
			// Wall shares are always text, and a link with an empty mFilePath is text. Every other
			// case shares an image. For example, a link with filePath "a.png" goes to
			// CondividiImmagine, while a link with "" goes to CondividiTesto.
			if(!(m_shareType.equals(SHARE_WALL)) && (!mFilePath.equals("")||!m_shareType.equals(SHARE_LINK)))
			{
				CondividiImmagine();
			}
			else
			{
				CondividiTesto();
			}	
			
		}
	}


	private void CondividiTesto() {
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
		sharingIntent.setType("text/html"); 
		String shareBody = "";
		
		
		shareBody = ((EditText)fV(R.id.txtCaption)).getText().toString();
		// The link goes on its own first line. For example, link "L" and caption "C" give "L\nC".
		// CondividiImmagine builds the same body.
		if(!link.equals("")) shareBody = link + "\n" + shareBody;
		
		
		// The body is also placed on the clipboard, and a toast tells the user so.
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
		        getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
		android.content.ClipData clip = android.content.ClipData.newPlainText(getString(R.string.label_bikeactivity), shareBody);
		clipboard.setPrimaryClip(clip);
		MessageToastLong(getString(R.string.messagetoast_testo_inserito_appunti));

		
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);		
        // start the chooser for sharing
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.label_share)));
        
        // Set as soon as the chooser is launched, not when a target finishes. From then on,
        // Annulla closes without asking.
        contentShared = true;

	}

	
	/**
	 * The share button calls Condividi(false), so it skips the confirmation dialog. The other two
	 * buttons switch between photo and caption view.
	 */
	public void ButtonClickHandler(View view) {
		if(view.getId()==R.id.btnCondividi) Condividi(false);
		else if(view.getId()==R.id.btnPhoto) btnPhotoPressed(true);
		else if(view.getId()==R.id.btnText) btnPhotoPressed(false);
	}


	@Override
	public void DialogPressedButtonCancel(int dialogId) {
		
	}


	@Override
	public void DialogPressedButtonOk(int dialogId) {
		
		// Ids without a case here, such as DIALOG_SHARE_KO, leave the dialog open.
		switch(dialogId)
		{
		case DIALOG_SHARE_OK:
			finish();
			break;
		case DIALOG_VUOI_CHIUDERE:
			finish();			
			break;
		case DIALOG_VUOI_CONDIVIDERE:
			Condividi(false);
			break;
		}
		
	}


	
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// A failure to start the analytics session is logged and does not stop the activity.
			// The session is ended in onStop.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}catch(Exception ee)
		{
			ee.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ee);
		}
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	boolean contentShared = false;
	

	
	private boolean isSharingAllowed = false;
	boolean isFirstTime = true;
	boolean justOneTry = true;
	private void CondividiImmagine() {
		
		try
		{

			// write the watermarked image to the public folder so it can be shared
			if(!m_shareType.equals(SHARE_MAP))
			{
				String sSql = "";
				ImageUtils iu = new ImageUtils(getApplicationContext());
				int watermark = (LibProjectConstants.IS_FREE_VERSION) ? R.drawable.watermark_free : R.drawable.watermark;
				if(m_shareType.equals(SHARE_BIKE))
				{
					// Only the first row returned is used. With no rows, get(0) throws, and the
					// catch below shows the error dialog instead of the chooser.
					sSql = "select base64 from FotoBici where id_bici = " + bundle.getString("idBici");
					Hashtable<String, String> hLast = (Hashtable<String, String>)m_db.FastExecuteQuery(sSql).get(0);
					// The stored column value goes through DBFoto.getBase64 before it is decoded
					// to bytes.
					byte[] data = Base64.decode(DBFoto.getBase64(getApplicationContext(), hLast.get("base64")), Base64.DEFAULT);
					
					// Every bike, part or misc share writes this same file name, overwriting the
					// previous copy.
					String nameFile = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
					// mFilePath changes only when BitmapToDisk returns true. Otherwise it keeps
					// its previous value.
					if(iu.BitmapToDisk(iu.AddWaterMark(iu.BytesToBitmap(data), getApplicationContext(), watermark), nameFile))
						mFilePath = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
				}

				else if(m_shareType.equals(SHARE_PART))
				{
					sSql = "select base64 from FotoComponenti where id_bici = " + bundle.getString("idBici") + " and id_componente = " + m_idComponente;
					Hashtable<String, String> hLast = (Hashtable<String, String>)m_db.FastExecuteQuery(sSql).get(0);
					byte[] data = Base64.decode(DBFoto.getBase64(getApplicationContext(), hLast.get("base64")), Base64.DEFAULT);

					String nameFile = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
					if(iu.BitmapToDisk(iu.AddWaterMark(iu.BytesToBitmap(data), getApplicationContext(), watermark), nameFile))
						mFilePath = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
				}
				else if(m_shareType.equals(SHARE_MISC_IMAGE))
				{
					String nameFile = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
					if(iu.BitmapToDisk(iu.AddWaterMark(iu.BytesToBitmap(iu.FileToBytes(bundle.getString("filePathName"))), getApplicationContext(), watermark), nameFile))
						mFilePath = StorageUtils.PUBLIC_IMAGES_FOLDER + "/share_image.jpg";
				}

				
			}	
		}catch(Exception ee)
		{
			ee.printStackTrace();
			// Any failure while building the image shows the error dialog with DIALOG_SHARE_KO,
			// and the method returns.
			SuperExceptionHandler.LogExceptionOnFlurry(m_db.getContext(), "Facebook", ee);
			// After an error the share chooser below is not launched.
			ShowTwoButtonsDialog(getString(R.string.dialog_error_facebook), getString(R.string.buttons_chiudi), getString(R.string.buttons_login), DIALOG_SHARE_KO);
			return;
		}	


		String shareBody = "";

		shareBody = ((EditText)fV(R.id.txtCaption)).getText().toString();
		if(!link.equals("")) shareBody = link + "\n" + shareBody;




		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
		        getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
		android.content.ClipData clip = android.content.ClipData.newPlainText(getString(R.string.label_bikeactivity), shareBody);
		clipboard.setPrimaryClip(clip);
		MessageToastLong(getString(R.string.messagetoast_testo_inserito_appunti));

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, shareBody);

		share.setType("image/*");
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chosen target receives the file as a file Uri built from mFilePath, with the caption
		// body as EXTRA_TEXT.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFilePath)));
		startActivity(Intent.createChooser(share, getString(R.string.label_share)));
		contentShared = true;


		
		
	}

	String postId = "";
	boolean linkWithPhotoFirstStep = true;
	
	/**
	 * Message 0 shows the result dialog. A wall share gets the comment text, a link without an
	 * image gets the link text, and all others get the photo text. OK on DIALOG_SHARE_OK then
	 * finishes. Message 1 shares straight away without confirmation.
	 */
	@Override
	protected void onMessageReceived(int messageId)
	{
		super.onMessageReceived(messageId);
		if(messageId == 0)
		{
			if(!m_shareOk) ShowTwoButtonsDialog(getString(R.string.dialog_error_facebook), getString(R.string.buttons_chiudi), getString(R.string.buttons_login), DIALOG_SHARE_KO);			
			else ShowOneButtonDialog(m_shareType.equals(SHARE_WALL) ? getString(R.string.message_toast_commento_pubblicato) : ((m_shareType.equals(SHARE_LINK)&&mFilePath.equals(""))) ? getString(R.string.message_toast_link_pubblicato) : getString(R.string.message_toast_foto_pubblicata), getString(R.string.buttons_chiudi), DIALOG_SHARE_OK);
		}
		else if(messageId == 1)
		{
			Condividi(false);
		}
		
	}

	
	 
}
