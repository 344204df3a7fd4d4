/*
 * Runs a full-screen slideshow of the current bike's photo and its component photos. CaricaDati,
 * called on each resume, loads the picture list into m_arrDati and the options from the SlideShow
 * table into m_slideShowOptions. A tap on the image or the menu key toggles m_onPause. While the
 * show is running, the NextImage runnable shows the picture at m_currPicIndex, advances the index
 * and reposts itself on m_HandlerGotoNext. Pausing, onPause, back and the buttons remove the
 * pending runnable. The button bar and the caption fade in and out to match the state.
 */
package it.obvaria.bikeactivitylib.bici;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SlideShowOptionsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.dialogs.DialogOpzioniSlideShow;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class Slideshow extends CustomActivity {
	
	final static private int DIALOG_OPT_SLIDESHOW = 10;

	/**
	 * The interval values count seconds, because NextImage multiplies slideTiming by 1000; for
	 * example INTERVAL_5_MINUTES is 60 * 5 = 300, which gives 300000 ms.
	 */
	public final static int INTERVAL_2_SECONDS = 2;
	public final static int INTERVAL_5_SECONDS = 5;
	public final static int INTERVAL_10_SECONDS = 10;
	public final static int INTERVAL_20_SECONDS = 20;
	public final static int INTERVAL_30_SECONDS = 30;
	public final static int INTERVAL_1_MINUTE = 60;
	public final static int INTERVAL_2_MINUTES = 60 * 2;
	public final static int INTERVAL_5_MINUTES = 60 * 5;

	public final static int INTERVAL_MAX_STEP = 7;
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void MenuButtonPressed() {
		super.MenuButtonPressed();
		// The menu key toggles play and pause just like a tap on the picture.
		ToccatoSchermo();
	}
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		// Removing the pending NextImage before leaving stops any further image change from being
		// scheduled on this activity.
		m_HandlerGotoNext.removeCallbacks(NextImage);
		VediBici();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideshow);

		FlurryUtils.flurryInsertActivity("SlideShow");
		
		ImageView img = (ImageView)fV(R.id.imgFoto);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Slideshow.this.ToccatoSchermo();
			}
		});
		// The ACAPO placeholder in the string resource is replaced by <BR> so the HTML text breaks
		// onto a new line.
		m_lu.TextView_SetText(fV(R.id.labelMarcaModello), getString(R.string.label_tocca_per_avviare_e_pausa).replace("ACAPO","<BR>"));
		
	}
	
	/**
	 * The handler is created with the activity on the main thread, so the posted NextImage runs on
	 * the UI thread and can touch views.
	 */
	private Handler m_HandlerGotoNext = new Handler();
	/**
	 * The show starts paused, so the first tap starts it.
	 */
	private boolean m_onPause = true;
	/**
	 * Index into m_arrDati of the next picture to show. It is kept across pauses, so the show
	 * resumes where it stopped.
	 */
	private int m_currPicIndex = 0;
	/**
	 * Flips the paused state. Pausing cancels the pending change and shows the buttons. Starting
	 * posts NextImage with a 1 ms delay, so the first picture appears almost at once, and fades
	 * the buttons out.
	 */
	private void ToccatoSchermo() {
		m_onPause = !m_onPause;
		if (m_onPause) {
			m_HandlerGotoNext.removeCallbacks(NextImage);
		}
		else {
			m_HandlerGotoNext.postDelayed(NextImage, 1);
		}
		if (m_onPause) {
			Anim_VisualizzaBottoni();
		}
		else {
			Anim_DissolviBottoni();
		}
		
	}
	
	/**
	 * Task di cambio immagine 
	 */
	private Runnable NextImage = new Runnable() {
        @Override
        public void run() {
        	// Setting running here keeps m_onPause consistent when NextImage was posted by
        	// onResume rather than by a tap.
        	m_onPause = false;
        	Anim_DissolviBottoni();
        	// Wraps around when the index passes the end, or when the list shrank after a reload;
        	// with 3 pictures, index 3 becomes 0. On an empty list it returns without reposting,
        	// so the loop stops until the next tap or resume.
        	if (m_arrDati.size() <= m_currPicIndex)
        		m_currPicIndex = 0;
        	if (m_arrDati.size() == 0)
        		return;
        	ImageUtils iu = new ImageUtils(getApplicationContext());
        	String id_componente = m_arrDati.get(m_currPicIndex).get("id_componente");
        	String descr = MiscUtils.FirstUpperRestLower(m_arrDati.get(m_currPicIndex).get("translation"));
        	// With captions on, a non-empty marcamodello is added in bold on a new line below the
        	// translated description.
        	if (m_slideShowOptions.isWantCaption()) {
        		Anim_VisualizzaDidascalia();
        		String mm = m_arrDati.get(m_currPicIndex).get("marcamodello");
        		if (!mm.equals("")) descr += "<br><b>"+mm+"</b>";
	        	m_lu.TextView_SetText(fV(R.id.labelMarcaModello), descr);
        	}
        	else {
        		Anim_DissolviDidascalia();
        	}
        	String query;
        	// id_componente -1 marks the bike's own row from the first branch of the union, so the
        	// picture comes from FotoBici; any other id reads FotoComponenti for that component.
        	if (id_componente.equals("-1"))
        		query = "select base64 from FotoBici where id_bici = "+m_idBici;
        	else
        		query = "select base64 from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+id_componente;
			ImageView img = (ImageView) fV(R.id.imgFoto);
			Bitmap b;
			try {
				// The base64 column of the first row goes through DBFoto.getBase64, is decoded
				// with Base64.DEFAULT and is turned into a Bitmap. Any exception, such as no row
				// or bad data, shows the camera drawable instead, and the show goes on.
				b = iu.BytesToBitmap(Base64.decode(
									 DBFoto.getBase64(getApplicationContext(),
											 (String) ((Hashtable) m_db.FastExecuteQuery(query).get(0)).get("base64")), Base64.DEFAULT));
				img.setImageBitmap(b);
			} catch (Exception e) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.camera));
			}
			// The index is advanced and NextImage is rescheduled; slideTiming 5 gives a delay of 5
			// * 1000 = 5000 ms.
			m_currPicIndex++;
			m_HandlerGotoNext.postDelayed(NextImage, m_slideShowOptions.getSlideTiming()*1000);
        }
    };
    
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		
		// The union joins one bike row, with id_componente and ordinamento both -1, to one row per
		// component photo, each with its caption in the current language. Ordering by ordinamento
		// puts the bike row ahead of any component whose ordinamento is above -1.
		String query = " select -1 id_componente, translation, marca || ' ' || modello || ' ' || annoproduzione marcamodello, -1 ordinamento"+
						" from " +
						" FotoBici a," +
						" parcobici b, tipologiabici c, langtipologia d " +
						" where a.id_bici = b.id_bici and a.id_bici = " +m_idBici +
						" and b.id_tipologia = c.id_tipologia " + 
						" and c.id_tipologia = d.id_tipologia " + 
						" and d.id_lang = "+ml.getCurLang() + 
						// parte dei componenti
						" union " +
						" select a.id_componente, translation, marca || ' ' || modello marcamodello, ordinamento" +
						" from " +
						" fotocomponenti a," +
						" elencocomponenti b," +
						" componenti c , langcomponenti d " +
						" where a.id_componente = b.id_componente and a.id_bici = b.id_bici" +
						" and  a.id_componente= d.id_componente and id_lang = "+ml.getCurLang() + 
						" and  c.id_componente = b.id_componente and a.id_bici= " + m_idBici+
						" order by ordinamento ";
		
		m_db.OpenDb();
		ArrayList<Hashtable<String, String>> arrProp = null;
		try {
			m_arrDati = m_db.ExecuteQuery(query);
			// The options are read from the first row of the SlideShow table.
			arrProp = m_db.ExecuteQuery("select * from SlideShow");
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}
		
		// A new bean is built on every load. Each flag is true only when its column equals "true",
		// ignoring case. slideTiming goes through Integer.parseInt, which throws
		// NumberFormatException on text that is not a number.
		m_slideShowOptions = new SlideShowOptionsBean();

		m_slideShowOptions.setBikesPictures(arrProp.get(0).get("bikesPictures").equalsIgnoreCase("true"));
		m_slideShowOptions.setPartsPictures(arrProp.get(0).get("partsPictures").equalsIgnoreCase("true"));
		m_slideShowOptions.setPlacesPictures(arrProp.get(0).get("placesPictures").equalsIgnoreCase("true"));
		m_slideShowOptions.setScreenAlwaysOn(arrProp.get(0).get("screenAlwaysOn").equalsIgnoreCase("true"));
		m_slideShowOptions.setWantCaption(arrProp.get(0).get("wantCaption").equalsIgnoreCase("true"));
		m_slideShowOptions.setSlideTiming(Integer.parseInt(arrProp.get(0).get("slideTiming")));
		
		arrProp.clear();
		
		// controllo se tenere sempre acceso lo schermo
		if (m_slideShowOptions.isScreenAlwaysOn()) {
			// The keep-screen-on window flag is added or cleared on every load, so a change to the
			// option takes effect on the next resume.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// visualizzo o nascondo i bottoni
		if (m_onPause) {
			// After each reload, the buttons are set to match the current paused or running state.
			Anim_VisualizzaBottoni();
		}
		else {
			Anim_DissolviBottoni();
		}
		
	}

	private SlideShowOptionsBean m_slideShowOptions;

	/**
	 * The view becomes INVISIBLE only in onAnimationEnd, so while the fade runs the visibility
	 * check still sees VISIBLE.
	 */
	private void Anim_DissolviDidascalia() {
		final View o = findViewById(R.id.linearLayoutDidascalia);
		if (o.getVisibility()==View.VISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout250);
		    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.linearLayoutDidascalia).setVisibility(View.INVISIBLE);
				}
			});
		    o.startAnimation(anim);
		}
	}
	/**
	 * The fade-in starts only from INVISIBLE; a VISIBLE or GONE caption is left as it is.
	 */
	private void Anim_VisualizzaDidascalia() {
		final View o = findViewById(R.id.linearLayoutDidascalia);
		if (o.getVisibility()==View.INVISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein250);
		    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.linearLayoutDidascalia).setVisibility(View.VISIBLE);
				}
			});
		    o.startAnimation(anim);
		}
	}

	/**
	 * Hides the button bar the same way as the caption: it fades only when VISIBLE and becomes
	 * INVISIBLE once the animation ends.
	 */
	private void Anim_DissolviBottoni() {
		final View o = findViewById(R.id.linearLayoutBottoni);
		if (o.getVisibility()==View.VISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout250);
		    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.linearLayoutBottoni).setVisibility(View.INVISIBLE);
				}
			});
		    o.startAnimation(anim);
		}
	}
	/**
	 * Shows the button bar again only from INVISIBLE and sets it VISIBLE when the fade-in ends.
	 */
	private void Anim_VisualizzaBottoni() {
		final View o = findViewById(R.id.linearLayoutBottoni);
		if (o.getVisibility()==View.INVISIBLE) {
			final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein250);
		    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.linearLayoutBottoni).setVisibility(View.VISIBLE);
				}
			});
		    o.startAnimation(anim);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The options are reloaded first, because timing and caption may have changed while away.
		// If the show is running, it is cancelled and reposted, so exactly one NextImage is
		// pending.
		CaricaDati();
		if (!m_onPause) {
			m_HandlerGotoNext.removeCallbacks(NextImage);
			m_HandlerGotoNext.postDelayed(NextImage, 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop while the activity is not in front. m_onPause is left as it is, so
		// onResume restarts a running show.
		m_HandlerGotoNext.removeCallbacks(NextImage);
	}
	
	public void ButtonClickHandler(View src) {
		
		// Any button press cancels the pending image change.
		m_HandlerGotoNext.removeCallbacks(NextImage);
		
		if (src.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		}
		else
		if (src.getId() == R.id.btnBack) {
			m_HandlerGotoNext.removeCallbacks(NextImage);
			VediBici();
		}
	}

	/**
	 * Passing the bean as an extra requires SlideShowOptionsBean to be Serializable or Parcelable.
	 * startActivity is used rather than startActivityForResult, so nothing is read back here;
	 * onResume reloads the options from the SlideShow table when this screen returns.
	 */
	public void MostraOpzioni() {
		Intent i = new Intent(getApplicationContext(), DialogOpzioniSlideShow.class);
		i.putExtra("Title", getString(R.string.dialog_title_opzioni_slideshow));
		i.putExtra("LastValue", m_slideShowOptions);
		startActivity(i);
	}

}
