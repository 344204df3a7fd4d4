/*
 * Shows one spare part of a bike component: brand and model, purchase data, usage, photo, tags and
 * open maintenance alerts. Everything is reloaded from the database in CaricaDati, which runs on
 * resume, on rotation, after a swipe to a neighbouring part and after most edits. The pair
 * m_idRicambio and m_idComponente names the part and keys every query; swipes and the arrow
 * buttons move it along the comma-separated id list held in the globals, saving tags first. User
 * choices come back three ways: dialog callbacks keyed by the DIALOG_ codes, activity results
 * keyed by request and result codes, and PostMessage task ids handled on the UI thread in
 * onMessageReceived. While the camera is open, m_onPictureTaking stops onStop and onResume from
 * discarding and reloading the screen.
 */
package it.obvaria.bikeactivitylib.ricambi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.componenti.ModificaSostituisciComponente;
import it.obvaria.bikeactivitylib.componenti.ModificaSostituisciComponentePortrait;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.DBRicambi;
import it.obvaria.bikeactivitylib.db.SparePartSituation;
import it.obvaria.bikeactivitylib.dialogs.DialogAvvisiDisponibili;
import it.obvaria.bikeactivitylib.dialogs.DialogAvvisiDisponibiliPortrait;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisi;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisiPortrait;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.SalvaFotoTask;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.OnSwipeListener;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import mabbas007.tagsedittext.TagsEditText;

/**
 * Implements OnTouchListener only so that touches on the main layout can be fed to the swipe
 * detector rebuilt in each CaricaDati.
 */
public class VediRicambio extends CustomActivity implements View.OnTouchListener{
    /**
     * Request code for the storage permission asked before the photo options open;
     * onRequestPermissionsResult matches it to open OpzioniFoto once the permission is granted.
     */
    public static final int TARGET_STORAGE_PICTURES = 9;


    /**
     * The DIALOG_ codes share one id space, routed by the two DialogPressedButtonOk overloads, so
     * each must differ from the others. RESULT_LOAD_IMAGE and the activity request codes travel
     * through onActivityResult instead, so the value 10 shared with
     * DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE does not collide.
     */
    protected static final int DIALOG_CODE_PREMI_OK_SMARCARE = 70;
    protected static final int DIALOG_GEST_AVVISI = 60;
    private static final int DIALOG_MARCA = 130;
    private static final int DIALOG_MARCA_INPUT_TEXT = 140;
    /**
     * Lets fast shooting mode launch the camera only on the first CaricaDati, not again on each
     * reload after the photo is saved.
     */
    private boolean m_firstTime = true;
    /**
     * Set just after the camera intent starts. While it is true, onStop keeps m_arrDati and the
     * images, and the next onResume skips CaricaDati and clears the flag.
     */
    private boolean m_onPictureTaking = false;
    protected static final int DIALOG_CONFERMA_COMPONENTE_SPOSTATO = 150;
    /**
     * Brand text as shown. It holds CLICCA_PER_DESCRIZIONE when the database row has no brand, and
     * ChiediMarcaModello maps that placeholder back to an empty input field.
     */
    public String m_descMarca = "";
    public String m_descModello = "";
    /**
     * Key of the shown part together with m_idComponente; both are replaced when swiping, and the
     * component id changes after a front/rear swap.
     */
    private String m_idRicambio = "";
    /**
     * Alert and deadline ids of the list row last clicked or long-clicked;
     * DIALOG_CODE_SMARCA_AVVISO marks this alert as seen and sends both ids in the analytics
     * event.
     */
    private String m_idAvviso = "";
    private String m_idScadenza = "";

    private String m_descComponente = "";
    /**
     * Wall-clock millis at the moment the camera intent is built; FotoComponenteSalvata passes it
     * to CancellaUltimaFoto when the saved image came from the camera.
     */
    public long m_millisecStartedCamera = 0;
    /**
     * Static so the camera output path survives the activity being stopped or recreated while the
     * camera app runs. On API 24 and above ScattaFotoDefaultCamera replaces it with a temp file
     * path.
     */
    private static String PICTURE_PATH_FILE_NAME = "";
    /**
     * Source file for the next SalvaFotoTask. It is set to the gallery path, to the file-picker
     * path or to PICTURE_PATH_FILE_NAME just before SalvaFotoInBackground.
     */
    private String m_fileAndPath = "";
    /**
     * Holds the last displayed bitmap only weakly, so this field never keeps the image in memory
     * by itself.
     */
    private WeakReference<Bitmap> m_weakBit = null;
    private static boolean m_fastShootingMode;
    private static final int RESULT_LOAD_IMAGE = 10;
    private static final int DIALOG_ACQUISTA_VERSIONE_COMMERCIALE = 120;
    protected static final int DIALOG_RUOTA_IMMAGINE = 100;
    /**
     * Free version only: the larger of the part's seen-alert count and its stored counter.
     * MostraElencoLavoriFattibili blocks when it exceeds 4.
     */
    private int m_NumeroAvvisiVistati;
    protected static final int DIALOG_CODE_SPOSTA_COMPONENTE = 160;
    protected static final int DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO = 170;
    protected static final int DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE = 110;
    /**
     * Open alert rows from the last CaricaDati, in the same order as the list rows, so a click
     * position indexes this list directly.
     */
    ArrayList<Hashtable<String, String>> m_arrAvvisi;

    public static final String ID_RICAMBIO = "IdRicambio";
    public static final String ID_COMPONENTE = "IdComponente";

    protected static final int DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE = 10;
    protected static final int DIALOG_CODE_CANCELLA_COMPONENTE = 40;
    protected static final int DIALOG_CONFERMA_COMPONENTE_RIMOSSO = 50;
	protected static final int DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO = 20;
	protected static final int DIALOG_CODE_SMARCA_AVVISO = 30;

    /**
     * Localised placeholder shown instead of an empty brand; read in onCreate because resources
     * are only available once the activity exists.
     */
    public String CLICCA_PER_DESCRIZIONE;

	private ItemsAdapter m_itemsAdapter;
    String m_zoomfileName;

    /**
     * True when the brand was typed freely rather than picked; a successful brand/model save then
     * sends a custom_brand_component event.
     */
    boolean marcaCustom;

    /**
     * The brand/model input dialog. The brand picker callbacks write the chosen brand into its
     * first text field, so it must still be open when they run.
     */
    Dialog m_dialog;

    /**
     * Help balloons shown one after another; onBalloonClick closes the current one and creates the
     * next.
     */
    public Balloon balloonVi = null;
    public Balloon balloonLa = null;
    public Balloon balloonNo = null;
    public Balloon balloonSc = null;

    /**
     * Brand currently in the brand/model dialog, kept apart from m_descMarca until the update
     * succeeds.
     */
    private String m_txtMarca = "";
    /**
     * Set when the brand picker or the free-text brand input returns empty; while it is true, the
     * brand/model OK writes nothing.
     */
    private boolean m_marcaNonSelezionata = false;

	@Override
    public void onStart() {
        super.onStart();
        // Below API 24 the fixed path is always used. From 24 on it is set only when still empty,
        // so the temp file path chosen before the camera opened is not overwritten when onStart
        // runs again on return.
        if (Build.VERSION.SDK_INT < 24 || PICTURE_PATH_FILE_NAME.equals("")) {
            PICTURE_PATH_FILE_NAME = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/.camera/sparepart.jpg";
        }

        try {
            // An analytics session failure is logged and reported but never stops the screen from
            // starting.
            com.flurry.android.FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
        } catch (Exception e2) {
            e2.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e2);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
        // m_arrDati and the bitmaps are released when the activity leaves the screen, unless the
        // camera is open; in that case onResume will not reload, so the data must stay.
        if (m_arrDati != null && !m_onPictureTaking) {
            m_arrDati.clear();
        }
        if (!m_onPictureTaking) {
            ImageView iv = (ImageView) fV(R.id.immagineComponenteLand);
            if (iv != null) {
                // Only visible image views are cleared; both the landscape and the portrait holder
                // are checked because VisualizzaImmagine shows one of them depending on the
                // picture's shape.
                if (iv.getVisibility()==View.VISIBLE) {
                    iv.setImageDrawable(null);
                }
            }
            iv = (ImageView) fV(R.id.immagineComponentePort);
            if (iv != null) {
                if (iv.getVisibility()==View.VISIBLE) {
                    iv.setImageDrawable(null);
                }
            }
            iv = null;
        }

    }


    @Override
    public void BackButtonPressed() {
        super.BackButtonPressed();
        // Tags are stored before leaving, because the tag field is only written to the database in
        // SaveTags.
        SaveTags();
        ElencoRicambi(false);
    }

    private void SaveTags() {
        TagsEditText tagsEditText = (TagsEditText) fV(R.id.tags);
        // Tags are written for the exact part and component. Single quotes are doubled so that a
        // tag such as O'Neil stays inside the SQL string literal.
        m_db.FastExecuteUpdate("update ElencoRicambi set tags = '" + tagsEditText.getText().toString().replace("'", "''").trim() + "' where id_componente = " + m_idComponente + " and id_ricambio = " + m_idRicambio);
    }

    @Override
	public void onResume() {
		super.onResume();

        // Normal resumes reload everything. The resume that follows the camera only clears the
        // flag, because onActivityResult has already started the photo save.
        if (!m_onPictureTaking) {
            CaricaDati();
        } else {
            m_onPictureTaking = false;
        }

	}

    @Override
    public void onConfigurationChanged(Configuration conf) {
        MyLog.d(getApplicationContext(), "VediRicambio.onConfigurationChanged");
        // The layout is inflated again before super and CaricaDati, because every view lookup and
        // listener in CaricaDati must bind to the new view tree.
        setContentView(R.layout.vediricambio);
        super.onConfigurationChanged(conf);
        CaricaDati();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.vediricambio);

        // Installs a process-wide handler for uncaught exceptions, replacing any earlier default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        if (android.os.Build.VERSION.SDK_INT >= 9) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        }

        // The screen name sent to analytics carries m_portrait appended, so portrait and landscape
        // layouts are counted apart.
        FlurryUtils.flurryInsertActivity("VediRicambio"+m_portrait);

        CLICCA_PER_DESCRIZIONE = getString(R.string.label_clicca_per_descrizione);
        // Both ids come from the launching bundle; m_idComponente is declared in the base class
        // and is also changed by swipes and swaps.
        m_idRicambio = m_parametriPassati.getString(ID_RICAMBIO);
        m_idComponente = m_parametriPassati.getString(ID_COMPONENTE);

    }




    private void MostraDialogSmarcare() {
        // Asks for the date and time the check was done; the answer arrives in
        // DialogPressedButtonOk as DIALOG_CODE_SMARCA_AVVISO with input1 as a dd/mm/yyyy hh:mm
        // string.
        String dataAttuale = getString(R.string.dialog_mese_anno_controllo_effettuato);
        ShowDialogAskForDateTime(dataAttuale, "", DIALOG_CODE_SMARCA_AVVISO);
    }


    /**
     * Root layout that receives touches for swipe detection; it is looked up again on each
     * CaricaDati because rotation replaces the view tree.
     */
    ViewGroup main_layout = null;

	@Override
	public void CaricaDati() {

        // Open help balloons are closed first, since the views they are anchored to may be
        // replaced below.
        DestroyBalloons(false);

        if (main_layout != null) {
            main_layout = null;
        }
        if (gestureDetector != null) {
            gestureDetector = null;
        }
        main_layout = (ViewGroup) fV(R.id.main_layout);

        // A swipe to the left shows the next part in the list and a swipe to the right the
        // previous one, mirroring the right and left arrow buttons.
        gestureDetector = new GestureDetector(this,new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.left) {
                    GoToElementRight();
                }
                if (direction == Direction.right) {
                    GoToElementLeft();
                }
                return true;
            }
        });
        // onTouch returns true, so the main layout consumes every touch it receives while passing
        // it to the detector.
        main_layout.setOnTouchListener(this);

		ListView lv = (ListView) findViewById(R.id.listaLavori);
        // Rows do not take focus, so a tap reaches the list's item click listener.
        lv.setItemsCanFocus(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Builds an info message for the tapped alert: its interval, the month it was raised,
            // and the usage after which it was emitted, then offers to mark it done.
            if (position!=-1) {
                m_idAvviso = m_arrAvvisi.get(position).get("id_avviso");
                m_idScadenza = m_arrAvvisi.get(position).get("id_scadenza");
                BigDecimal prossimoIntervento;
                BigDecimal defaultIntervallo = new BigDecimal(m_arrAvvisi.get(position).get("intervallo"));
                String tipoIntervallo = m_arrAvvisi.get(position).get("tipo_intervallo");
                Hashtable<String,String> riga = m_arrAvvisi.get(position);

                // Custom alerts use the stored intervallo_custom directly. Others take the default
                // interval through getIncrementedInterval with a step of 1, which receives the
                // interval type.
                if (m_arrAvvisi.get(position).get("avviso_custom").equals("1")) {
                    prossimoIntervento = new BigDecimal(m_arrAvvisi.get(position).get("intervallo_custom"));
                } else {
                    prossimoIntervento = m_bikeSituation.getIncrementedInterval(defaultIntervallo, tipoIntervallo, new BigDecimal(1));
                }

                Decodifiche decode = new Decodifiche(getResources());
                String messaggio = getString(R.string.dialog_frequenza_ogni) + " ";
                // Type M means a months interval, shown as years and months; any other type is a
                // distance, shown in km or miles after conversion to the user's unit system.
                if (riga.get("tipo_intervallo").equals("M")) {
                    messaggio += decode.getAnniMesiUtilizzo(prossimoIntervento.intValue());
                } else {
                    messaggio += m_bikeSituation.GetConvertedDistanceOnString(prossimoIntervento) + " " + ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia));
                }
                messaggio += "\n\n";

                messaggio += getString(R.string.dialog_avviso_di) + " " + decode.decodificaMese(riga.get("mese_avviso")) + " " + riga.get("anno_avviso") + "\n\n";

                String messaggioEmessoDopo = "";
                // A vita_km of -1 means the alert was raised by elapsed months, so vita_mesi is
                // shown; otherwise the distance is shown in the chosen unit.
                if (riga.get("vita_km").equals("-1")) {
                    messaggioEmessoDopo += decode.getAnniMesiUtilizzo(new BigDecimal(riga.get("vita_mesi")).intValue());
                } else {
                    messaggioEmessoDopo += m_bikeSituation.GetConvertedDistanceOnString(riga.get("vita_km")) + " ";
                    if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
                        messaggioEmessoDopo += getString(R.string.label_km);
                    } else {
                        messaggioEmessoDopo += getString(R.string.label_miglia);
                    }
                }

                // The emitted-after part is added only when it produced text, with its label in
                // front and a blank line after it.
                if (!messaggioEmessoDopo.trim().equals("")) {
                    messaggioEmessoDopo = getString(R.string.dialog_emesso_dopo) + " " + messaggioEmessoDopo;
                    messaggioEmessoDopo += "\n\n";
                    messaggio += messaggioEmessoDopo;
                }

                // Alerts that need a full replacement cannot be marked done here; the user is only
                // told to use the options. Other alerts get OK/Cancel, and OK leads through
                // DIALOG_CODE_PREMI_OK_SMARCARE to the date dialog.
                if (m_arrAvvisi.get(position).get("sostituzione_completa").equals("1")) {
                    messaggio += getString(R.string.dialog_vai_in_opzioni_per_sostituzione);
                    ShowOneButtonDialog(messaggio, getString(R.string.buttons_chiudi), DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE);
                } else {
                    messaggio += getString(R.string.dialog_premi_ok_per_smarcare);
                    ShowTwoButtonsDialog(messaggio, getString(R.string.buttons_ok), getString(R.string.buttons_annulla), true, DIALOG_CODE_PREMI_OK_SMARCARE);
                }
            }


            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int id, long arg3) {
                // A long press skips the info message: it stores the alert ids and goes straight
                // to the date dialog, or to the replacement notice for full-replacement alerts.
                m_idAvviso = m_arrAvvisi.get(id).get("id_avviso");
                m_idScadenza = m_arrAvvisi.get(id).get("id_scadenza");

                if (m_arrAvvisi.get(id).get("sostituzione_completa").equals("1")) {
                    ShowOneButtonDialog(getString(R.string.dialog_vai_in_opzioni_per_sostituzione), getString(R.string.buttons_chiudi), DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE);
                } else {
                    MostraDialogSmarcare();
                }
                return false;
            }
        });


        LinearLayout datiAcquistoUtilizzo = (LinearLayout) fV(R.id.datiAcquistoUtilizzoHolder);
        // The purchase/usage block is emptied before a new copy is inflated, so repeated
        // CaricaDati calls do not stack copies.
        datiAcquistoUtilizzo.removeAllViews();
        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = vi.inflate(R.layout.inflatable_ricambio_datiacquisto_utilizzo, null);
        datiAcquistoUtilizzo.addView(inflatedLayout);

		// The base class loads its shared data before the part-specific queries below.
		super.CaricaDati();

        // components that can be swapped between front and rear
        if (",-27,10,9,8,13,14,36,-26,-25,-24,-23,15,16,37,50,53,75,77,86,85,92,55,76,78,94,93,".indexOf("," + m_idComponente + ",") != -1) {
            // The id is wrapped in commas before the search, so it matches only a whole entry: an
            // id of 1 would otherwise match inside ,10, in the list.
            fV(R.id.btnSpostaAntPost).setEnabled(true);
        } else {
            fV(R.id.btnSpostaAntPost).setEnabled(false);
        }

        Decodifiche decode = null;

		try {
			decode = new Decodifiche(getResources());

			try {
				m_db.OpenDb();
				// Loads the part's single display row joined with the component name in the
				// current language. getFirstValue reads columns from this m_arrDati result, and
				// GestAvvisi later reads the visibility flags from it.
				m_arrDati = m_db.ExecuteQuery("select " +
						"descrizione, " +
						"marca, " +
						"modello, vediinfo, " +
						"vediattn, " +
						"vedisost, " +
						"translation, " +
						"dataacquisto, " +
						"costoacquisto, ifnull(tags,'') tags from ElencoRicambi, LangComponenti " +
						"where " +
						"ElencoRicambi.id_componente = LangComponenti.id_componente " +
						" and ElencoRicambi.id_ricambio = " + m_idRicambio + " and " +
						"ElencoRicambi.id_componente = " + m_idComponente + " and " +
						"id_lang = " + ml.getCurLang());

                TagsEditText tagsEditText = (TagsEditText) fV(R.id.tags);

                // Tags get an orange background with white text; the text comes from the tags
                // column, which the query turns to an empty string when null.
                tagsEditText.setTagsBackgroundColor(R.color.orange);
                tagsEditText.setTagsTextColor(R.color.white);
                tagsEditText.setText(getFirstValue("tags"));
                tagsEditText.append("\n");

                m_lu.TextView_SetText(fV(R.id.labelSparePart), getString(R.string.label_ricambi));

                m_descComponente = MiscUtils.FirstUpperRestLower(getFirstValue("translation"));
				m_lu.TextView_SetText(fV(R.id.txtComponente), m_descComponente);

				// Appending the sentinel tells an empty brand apart: an empty value yields exactly
				// NOTFOUND! and shows the placeholder, while a value such as Acme yields
				// AcmeNOTFOUND! and the real brand is read again.
				m_descMarca = getFirstValue("marca") + "NOTFOUND!";
				if (m_descMarca.equals("NOTFOUND!")) {
                    m_descMarca = CLICCA_PER_DESCRIZIONE;
				} else {
                    m_descMarca = getFirstValue("marca");
                }

				// Same sentinel test for the model, but an empty model stays empty instead of
				// showing a placeholder.
				m_descModello = getFirstValue("modello") + "NOTFOUND!";
				if (m_descModello.equals("NOTFOUND!")) {
                    m_descModello = "";
				} else {
                    m_descModello = getFirstValue("modello");
				}

				m_lu.TextView_SetText(fV(R.id.txtMarcaModello), m_descMarca + " " + m_descModello);

                // The component description gets brand and model appended only when both are
                // known; MostraImmagine sends this longer text in its zoom event.
                if (!m_descMarca.equals(CLICCA_PER_DESCRIZIONE) && !m_descModello.equals("")) {
                    m_descComponente += " " + m_descMarca + " " + m_descModello;
                }
                String data = getFirstValue("dataacquisto");
				if (!data.equals("")) {
					data = getString(R.string.label_data_di_acquisto).toLowerCase(Locale.getDefault()) + " " + data;
				}
                String costo = getFirstValue("costoacquisto");
                if (!costo.equals("")) {
                    costo = getString(R.string.label_costo_di_acquisto).toLowerCase(Locale.getDefault()) + " " + costo;
                }

                // Both strings empty hides the whole purchase section. With only a cost, for
                // example, the date field is hidden and the cost keeps its lower-cased label.
                if ((costo + data).equals("")) {
                    fV(R.id.linearLayoutDatiAcquisto).setVisibility(View.GONE);
                } else {
                    if (costo.equals("")) {
                        fV(R.id.txtCostoAcquisto).setVisibility(View.GONE);
                    } else {
                        m_lu.TextView_SetText(fV(R.id.txtCostoAcquisto), costo);
                    }
                    if (data.equals("")) {
                        fV(R.id.txtDataAcquisto).setVisibility(View.GONE);
                    } else {
                        m_lu.TextView_SetText(fV(R.id.txtDataAcquisto), data);
                    }
                }
                // The list holds idRicambio;idComponente entries separated by commas. The left
                // arrow is hidden on the first entry and the right arrow on the last.
                listOfId = m_globals.getListOfId().split("\\,");
                fV(R.id.button_left).setVisibility((m_idRicambio + ";" + m_idComponente).equals(listOfId[0]) ? View.INVISIBLE : View.VISIBLE);
                if ((m_idRicambio + ";" + m_idComponente).equals(listOfId[listOfId.length-1])) {
                    fV(R.id.button_right).setVisibility(View.INVISIBLE);
                } else {
                    fV(R.id.button_right).setVisibility(View.VISIBLE);
                }

                // The picture is shown before the alert queries so that it appears even if a later
                // query throws.
                VisualizzaImmagine();

				String where = "";
				// Each visibility flag set to 0 adds a filter that drops its alert type: info 0,
				// attention 1, replacement 2.
				if (getFirstValue("vediinfo").equals("0")) {
					where += " and tipoavviso <> 0";
				}
				if (getFirstValue("vediattn").equals("0")) {
                    where += " and tipoavviso <> 1";
				}
				if (getFirstValue("vedisost").equals("0")) {
                    where += " and tipoavviso <> 2";
				}

				// Open alerts, those with visto = 0, for this part and component, with the
				// localised alert text as alert and any per-part custom interval as
				// intervallo_custom, defaulting to 0. Sorting tipoavviso descending puts
				// replacement alerts first.
				String sql = "select ricambiavvisi.*, scadenzacomponenti.*, translation alert, ifnull((select valore from RicambiScadenzeCustom where id_scadenza = ricambiavvisi.id_scadenza and id_componente = ricambiavvisi.id_componente and id_ricambio = ricambiavvisi.id_ricambio ),0) intervallo_custom from ricambiavvisi, scadenzacomponenti, langscadenzacomponenti where langscadenzacomponenti.id_lang = " + ml.getCurLang() + " and ricambiavvisi.id_scadenza = scadenzacomponenti.id_scadenza and langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza and id_ricambio = " + m_idRicambio + " and ricambiavvisi.id_componente = " + m_idComponente + " and ricambiavvisi.visto = 0 " + where + " order by ricambiavvisi.tipoavviso desc";
                m_arrAvvisi = m_db.ExecuteQuery(sql);

                // The adapter shares the m_arrAvvisi list, so click positions and adapter rows
                // refer to the same rows.
                m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.vediricambio_riga, m_arrAvvisi);
                lv.setAdapter(m_itemsAdapter);

				// An empty alert list hides both the heading and the list, keeping their space
				// (INVISIBLE, not GONE).
				if (m_arrAvvisi.size() == 0) {
					fV(R.id.txtListaLavori).setVisibility(View.INVISIBLE);
					lv.setVisibility(View.INVISIBLE);
				} else {
                    fV(R.id.txtListaLavori).setVisibility(View.VISIBLE);
                    lv.setVisibility(View.VISIBLE);
				}

                // The stored counter never goes down: when the current seen-alert count is higher
                // it replaces the stored row. Example: 6 seen and 2 stored rewrites the row to 6;
                // 3 seen and 5 stored keeps 5. Both cases give m_NumeroAvvisiVistati the larger
                // value.
                if (LibProjectConstants.IS_FREE_VERSION) {
                    ArrayList<Hashtable<String,String>> tmpArrAvvisi = m_db.ExecuteQuery("select count(ifnull(id_avviso,0)) numAvvisi from ricambiavvisi where visto = 1 and id_ricambio = " + m_idRicambio + " and id_componente = " + m_idComponente);
                    ArrayList<Hashtable<String,String>> tmpContaInterventi = m_db.ExecuteQuery("select ifnull(contatore,0) contatore from ContaInterventiRicambi where id_componente = " + m_idComponente + " and id_ricambio = " + m_idRicambio);
                    int numAvvisi = 0, numAvvisiContati = 0;
                    if (!tmpArrAvvisi.isEmpty()) {
                        numAvvisi = Integer.parseInt(tmpArrAvvisi.get(0).get("numAvvisi"));
                    }
                    if (!tmpContaInterventi.isEmpty()) {
                        numAvvisiContati = Integer.parseInt(tmpContaInterventi.get(0).get("contatore"));
                    }
                    if (numAvvisi > numAvvisiContati) {
                        m_db.ExecuteUpdate("delete from ContaInterventiRicambi where id_componente = " + m_idComponente + " and id_ricambio = " + m_idRicambio);
                        m_db.ExecuteUpdate("insert into ContaInterventiRicambi (id_componente, id_ricambio, contatore) values (" + m_idComponente + ", " + m_idRicambio + ", " + numAvvisi + ")");
                        m_NumeroAvvisiVistati = numAvvisi;
                    } else {
                        m_NumeroAvvisiVistati = numAvvisiContati;
                    }

                }

				// Past fittings of this part on bikes from the bike list; in this method the rows
				// only feed the debug log below.
				String sql2 = "select " +
				              "marca, " +
				              "modello, " +
				              "annoproduzione, " +
				              "ts_ultimo_smontaggio,  " +
				              "usatokm, " +
				              "usatomesi from " +
				              "MontaggiRicambio m, " +
				              "parcobici p  where " +
				              "m.unique_bike_id = p.unique_bike_id and " +
				              "m.id_ricambio = " + m_idRicambio + " and " +
				              "m.id_componente = " + m_idComponente;
				ArrayList<Hashtable<String, String>> sgq = m_db.ExecuteQuery(sql2);
				for (Hashtable<String, String> hashtable : sgq) {
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					String tstmp = (String) hashtable.get("ts_ultimo_smontaggio");
					// ts_ultimo_smontaggio holds epoch milliseconds, turned into a day month year
					// text in the device time zone.
					cal.setTimeInMillis(Long.parseLong(tstmp));
					String dd = cal.get(Calendar.DAY_OF_MONTH) + "";
					// Only for language 1 does the day get an English ordinal suffix: days 1, 2
					// and 3 take st, nd and rd, and every other day string takes th.
					if (ml.getCurLang() == 1) {
						if (dd.equals("1")) {
							dd += "st";
						} else if (dd.equals("2")) {
							dd += "nd";
						} else if (dd.equals("3")) {
							dd += "rd";
						} else {
							dd += "th";
						}
					}
					String scadenza = "" + dd + " " + decode.decodificaMese(cal.get(Calendar.MONTH) + 1 + "") + " " + cal.get(Calendar.YEAR);

					MyLog.d(getApplicationContext(), "" + (String) hashtable.get("marca") + " " + (String) hashtable.get("modello") + " " + (String) hashtable.get("annoproduzione") + " " + getString(R.string.label_fino_al) + " " + scadenza);
				}

				// NOTES
				sql = "select 1 from ricambinotecomponenti where id_componente = " + m_idComponente + " and id_ricambio = " + m_idRicambio;
				// The notes button shows the written-note icon when at least one note exists for
				// this part and component, and the empty-note icon otherwise.
				ArrayList<Hashtable<String, String>> note = m_db.ExecuteQuery(sql);
				if (note.size() > 0) {
					((ImageButton) fV(R.id.btnNote)).setImageDrawable(getResources().getDrawable(R.drawable.scrittanota));
				} else {
					((ImageButton) fV(R.id.btnNote)).setImageDrawable(getResources().getDrawable(R.drawable.scrivinota));
				}
			} catch (OutOfMemoryError e1) {
				// Rethrown so that the outer handler below closes the screen; any other exception
				// is logged and reported, and the screen stays with whatever was already filled.
				throw e1;
			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
                Map<String,String> articleParams = new HashMap<>();
                articleParams.put("stacktrace", MiscUtils.getStackTrace(e));
                articleParams.put("timestamp", DBUtils.getDateForDb());
                FlurryUtils.flurryOnEvent("CaricaDatiRicambio", articleParams);
            } finally {
				// The database is closed on every path, including the rethrown out-of-memory
				// error.
				m_db.CloseDb();
			}

            // Usage is read through SparePartSituation outside the try that manages the database
            // connection above; zero distance hides the usage section entirely.
            SparePartSituation sparePartSituation = new SparePartSituation(getApplicationContext(), ml, m_globals.getUnitSystem());
            UsageBean ricambioUsageBean = sparePartSituation.getRicambioUsageBean(m_idRicambio);
            if (ricambioUsageBean.getPercorrenzeUtilizzo() == 0) {
                fV(R.id.linearLayoutUtilizzo).setVisibility(View.GONE);
            } else {
                    String label;

                    // Language 2 puts the distance first and the used-for label at the end; other
                    // languages start with the label. Both use a line break tag between distance
                    // and time.
                    if (ml.getCurLang() == 2) {
                        label = this.m_bikeSituation.DoubleToString(ricambioUsageBean.getPercorrenzeUtilizzo()) + " " +
                                ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia)) + "<br>" +
                                getString(R.string.label_in) + " " +
                                decode.getAnniMesiUtilizzo(ricambioUsageBean.getMesiUtilizzo()) + " " +
                                getString(R.string.label_utilizzato_per);
                    } else {
                        label = getString(R.string.label_utilizzato_per) + " " +
                                ricambioUsageBean.getPercorrenzeUtilizzo() + " " +
                                ((m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) ? getString(R.string.label_km) : getString(R.string.label_miglia)) + "<br>" +
                                getString(R.string.label_in) + " " +
                                decode.getAnniMesiUtilizzo(ricambioUsageBean.getMesiUtilizzo());
                    }

                    m_lu.TextView_SetText(fV(R.id.txtKmMesiUso), label);

            }

        } catch (OutOfMemoryError e6) {
            // Running out of memory while loading ends the activity after a debug log entry.
            WriteDebugLog(getApplicationContext(), "Out of memory !");
			finish();
		}

		// In fast shooting mode the camera opens as soon as the first load finishes.
		if (m_fastShootingMode && m_firstTime) {
            m_firstTime = false;
            ScattaFotoDefaultCamera();
        }

	}

    /**
     * Picks the landscape or portrait frame by the thumbnail's shape and loads it; the landscape
     * frame is the default whenever there is no picture or loading fails.
     */
    private void VisualizzaImmagine() {
        ImageView iv = (ImageView) fV(R.id.immagineComponenteLand);
        fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
        fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
        String myFileName = StorageUtils.SPARE_THUMB_FOLDER(getApplicationContext()) + m_idRicambio + "_" + m_idComponente + "_midi.jpg";
        boolean fileEsiste = false;
        try {
            fileEsiste = new File(myFileName).exists();
            // A thumbnail that exists is still treated as missing when write permission is
            // lacking, so the no-picture image is shown.
            if (fileEsiste && IS_MISSING_WRITE_PERMISSION) {
                fileEsiste = false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (!fileEsiste) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.nopicture));
        } else {
            try {
                ImageUtils imgUtils = new ImageUtils(getApplicationContext());
                Bitmap bit = imgUtils.FileToNonScaledRoundedBitmap(getApplicationContext(), myFileName);
                m_weakBit = new WeakReference<>(bit);
                // Only a width strictly greater than the height uses the landscape frame; square
                // pictures go to the portrait frame.
                if (bit.getWidth() > bit.getHeight()) {
                    iv = (ImageView) fV(R.id.immagineComponenteLand);
                    fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
                    fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
                } else {
                    iv = (ImageView) fV(R.id.immagineComponentePort);
                    fV(R.id.customGreyLayoutLand).setVisibility(View.INVISIBLE);
                    fV(R.id.customGreyLayoutPort).setVisibility(View.VISIBLE);
                }
                iv.setImageBitmap(bit);
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
                Map<String,String> articleParams = new HashMap<>();
                articleParams.put("stacktrace", MiscUtils.getStackTrace(e));
                articleParams.put("timestamp", DBUtils.getDateForDb());
                FlurryUtils.flurryOnEvent("ErrorVisualizzaImmagineRicambio", articleParams);
                // When the bitmap cannot be loaded, the camera icon is shown in the landscape
                // frame as an invitation to take a new photo.
                try {
                    fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
                    fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
                    Drawable immagineComponenteAgg = getResources().getDrawable(R.drawable.camera);
                    iv = (ImageView) fV(R.id.immagineComponenteLand);
                    iv.setImageDrawable(immagineComponenteAgg);
                } catch (Exception e1) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e1);
                    Map<String,String> articleParams2 = new HashMap<>();
                    articleParams2.put("stacktrace", MiscUtils.getStackTrace(e1));
                    articleParams2.put("timestamp", DBUtils.getDateForDb());
                    FlurryUtils.flurryOnEvent("ErrorVisualizzaImmagineRicambio", articleParams2);
                }
            }
        }
    }

	/**
	 * Tapping the brand/model text or its row opens the brand/model dialog.
	 */
	public void TextViewClickHandler(View v) {
		if ((v.getId() == R.id.txtMarcaModello) || v.getId() == R.id.linLayMarcaModello) {
			ChiediMarcaModello();
		}
	}

    /**
     * Task ids for PostMessage. Background work posts them, and onMessageReceived handles them on
     * the UI thread.
     */
    final int FOTO_OK = 0;
    final int FOTO_KO = 1;
    final int CARICA_DATI = 2;
    final int MOSTRA_IMMAGINE = 3;
    final int ERRORE_SALVATEMPFILE = 4;

    /**
     * Runs the UI-side step for a task id. The large id starts the help balloon chain: each
     * CreateBalloon that returns null moves on to the next balloon, and the swap balloon is tried
     * only when the swap button is enabled.
     */
    @Override
    protected void onMessageReceived(int taskId)
    {
        super.onMessageReceived(taskId);
        switch (taskId) {
            case FOTO_OK:
                FotoComponenteSalvata();
                break;
            case FOTO_KO:
                ErroreSalvataggioFoto();
                break;
            case CARICA_DATI:

                break;
            case MOSTRA_IMMAGINE:
                MostraImmagine();
                break;
            case ERRORE_SALVATEMPFILE:
                MessageToast(getString(R.string.message_toast_errore_durante_caricamento_immagine));
                break;
            case 12123213:
                SetBalloonOffsetOrientation();

                offset = ArrowOffset.middle;
                balloonVi = (Balloon) CreateBalloon(balloonVi, "partiVisibilitaAvvisi", getString(R.string.balloon_visibilita_avvisi), orientation, offset);
                if (balloonVi != null) {
                    // Balloons are anchored below their button in portrait and to its right in
                    // landscape.
                    if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) balloonVi.showAlignBottom(fV(R.id.btnOpzioniAvvisi));
                    else balloonVi.showAlignRight(fV(R.id.btnOpzioniAvvisi));
                } else {
                    balloonLa = (Balloon) CreateBalloon(balloonLa, "partiLavoriControlli", getString(R.string.balloon_lavori_e_controlli), orientation, offset);
                    if (balloonLa != null) {
                        if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) balloonLa.showAlignBottom(fV(R.id.btnOpzioniLavori));
                        else balloonLa.showAlignRight(fV(R.id.btnOpzioniLavori));
                    } else {
                        balloonNo = (Balloon) CreateBalloon(balloonNo, "partiNote", getString(R.string.balloon_note_e_settaggi), orientation, offset);
                        if (balloonNo != null) {
                            if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) balloonNo.showAlignBottom(fV(R.id.btnNote));
                            else balloonNo.showAlignRight(fV(R.id.btnNote));
                        } else {
                            if (fV(R.id.btnSpostaAntPost).isEnabled()) {

                                offset = ArrowOffset.rightmost;
                                balloonSc = (Balloon) CreateBalloon(balloonSc, "partiScambiaAntPost", getString(R.string.balloon_scambia_ant_post), orientation, offset);
                                if (balloonSc != null) {
                                    if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) balloonSc.showAlignBottom(fV(R.id.btnSpostaAntPost));
                                    else balloonSc.showAlignRight(fV(R.id.btnSpostaAntPost));
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBalloonClick(View v) {
        super.onBalloonClick(v);
        SetBalloonOffsetOrientation();

        offset = ArrowOffset.middle;
        String balloonName = GetBalloonCode(v);
        if (balloonName.equals("partiVisibilitaAvvisi")) {
            DestroyBalloons(balloonVi, true);
            balloonLa = (Balloon) CreateBalloon(balloonLa, "partiLavoriControlli", getString(R.string.balloon_lavori_e_controlli), orientation, offset);
            if (balloonLa != null) {
                if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                    balloonLa.showAlignBottom(fV(R.id.btnOpzioniLavori));
                } else {
                    balloonLa.showAlignRight(fV(R.id.btnOpzioniLavori));
                }
            }
        } else if (balloonName.equals("partiLavoriControlli")) {
            DestroyBalloons(balloonLa, true);
            balloonNo = (Balloon) CreateBalloon(balloonNo, "partiNote", getString(R.string.balloon_note_e_settaggi), orientation, offset);
            if (balloonNo != null) {
                if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                    balloonNo.showAlignBottom(fV(R.id.btnNote));
                } else {
                    balloonNo.showAlignRight(fV(R.id.btnNote));
                }
            }
        } else if (balloonName.equals("partiNote")) {
            DestroyBalloons(balloonNo, true);
            if (fV(R.id.btnSpostaAntPost).isEnabled()) {
                // The swap balloon's arrow sits at the rightmost position; all the earlier ones
                // use the middle.
                offset = ArrowOffset.rightmost;
                balloonSc = (Balloon) CreateBalloon(balloonSc, "partiScambiaAntPost", getString(R.string.balloon_scambia_ant_post), orientation, offset);
                if (balloonSc != null) {
                    if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
                        balloonSc.showAlignBottom(fV(R.id.btnSpostaAntPost));
                    } else {
                        balloonSc.showAlignRight(fV(R.id.btnSpostaAntPost));
                    }
                }
            }
        } else if (balloonName.equals("partiScambiaAntPost")) {
            DestroyBalloons(balloonSc, true);
        }
    }

    /**
     * Closes the progress shown by SalvaFotoInBackground, tells the user, and sends a take_picture
     * event with result error and the screen size.
     */
    private void ErroreSalvataggioFoto() {
        CloseSimpleProgressDialog();
		ShowOneButtonDialog(getString(R.string.dialog_errore_durante_salvataggio_foto), getString(R.string.buttons_chiudi), DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO);
        Display display = getWindowManager().getDefaultDisplay();
        Map<String,String> articleParams = new HashMap<>();
        articleParams.put("phone_screen_size", display.getWidth() + "x" + display.getHeight());
        articleParams.put("tipo_foto", "ricambio");
        articleParams.put("timestamp", DBUtils.getDateForDb());
        articleParams.put("result", "error");
        FlurryUtils.flurryOnEvent("take_picture", articleParams);
    }

    private void FotoComponenteSalvata() {
        try {
            // The camera temp file is deleted once the task has stored the picture; a failed
            // delete is only printed.
            MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        VisualizzaImmagine();
        // This is an identity comparison of the two strings. It holds when onActivityResult's
        // camera branch copied the reference, so only camera photos trigger CancellaUltimaFoto
        // with the camera start time.
        if (m_fileAndPath==PICTURE_PATH_FILE_NAME) CancellaUltimaFoto(m_millisecStartedCamera);
        CloseSimpleProgressDialog();

        Display display = getWindowManager().getDefaultDisplay();
        Map<String,String> articleParams = new HashMap<>();
        articleParams.put("phone_screen_size", display.getWidth() + "x" + display.getHeight());
        articleParams.put("tipo_foto", "componente");
        articleParams.put("timestamp", DBUtils.getDateForDb());
        articleParams.put("result", "success");
        FlurryUtils.flurryOnEvent("take_picture", articleParams);

        // In fast shooting mode the screen closes as soon as the photo is stored.
        if (m_fastShootingMode) finish();
    }

    /**
     * Starts the system camera with request code 1 and an output location. Below API 24 the old
     * fixed file is deleted and passed as a file URI; from 24 on a new temp file in the app's
     * external pictures folder is shared through the FileProvider at packageName.provider.
     */
    private void ScattaFotoDefaultCamera() {
        m_millisecStartedCamera = new Date().getTime();
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        if (Build.VERSION.SDK_INT < 24) {

            try {
                MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            photoURI = Uri.fromFile(new File(PICTURE_PATH_FILE_NAME));
        } else {
            try {
                File photoFile = File.createTempFile("picture", ".jpg", getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                PICTURE_PATH_FILE_NAME = photoFile.getAbsolutePath();
                photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
            } catch (Exception e) {
                // If the temp file or the URI cannot be created, the error message is shown, but
                // the intent is still started with a null output.
                ShowOneButtonDialog(e.getMessage(),"OK",10101010);
            }

        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(cameraIntent, 1);
        // Set after starting the camera, so the onStop and onResume that follow keep the loaded
        // state.
        m_onPictureTaking = true;
    }

    /**
     * Stores m_fileAndPath as the part's photo on a background task. The callback only posts
     * FOTO_OK or FOTO_KO, so the UI follow-up runs in onMessageReceived.
     */
    private void SalvaFotoInBackground() {
        m_window = getWindow();
        ShowSimpleProgressDialog();
        SalvaFotoTask salvaFotoTask = new SalvaFotoTask(m_fileAndPath);
        salvaFotoTask.setIdRicambio(m_idRicambio);
        salvaFotoTask.setIdComponente(m_idComponente);
        salvaFotoTask.setContext(getApplicationContext());
        salvaFotoTask.setTaskEnded(new TaskEnded() {
            @Override
            public void onTaskEnded(ResultBean result) {
                if (result.isOk())
                    PostMessage(FOTO_OK);
                else
                    PostMessage(FOTO_KO);
            }
        });
        salvaFotoTask.execute(1);
    }

	/**
	 * Opens the brand/model dialog with the current values; the placeholder becomes an empty
	 * brand. Tapping the brand field opens a picker instead of allowing direct typing.
	 */
	public void ChiediMarcaModello() {
        ApplyTapEffect(R.id.linLayMarcaModello, R.drawable.listview_press, R.drawable.z_customshape_white);
		m_txtMarca = (m_descMarca.equals(CLICCA_PER_DESCRIZIONE)) ? "" : m_descMarca;
		m_dialog = ShowDialogAskForMarcaModelloComponente(getString(R.string.label_marca_modello_componente), getString(R.string.label_marca), m_txtMarca, getString(R.string.label_modello), m_descModello, DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE);
		((TextView) m_dialog.findViewById(R.id.txtInputText1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String marcheRicambi = getPartsBrands();

                // The parts brand list is pipe-separated; a trailing pipe is dropped so the split
                // below does not give an empty last entry.
                if (marcheRicambi.endsWith("|")) {
                    marcheRicambi = marcheRicambi.substring(0,marcheRicambi.length()-1);
                }
                // With no brand chosen yet, the bike's own brand is proposed, with its first
                // letter in upper case and the rest in lower case.
                m_txtMarca = MiscUtils.FirstUpperRestLower((m_txtMarca.equals("")) ? m_globals.getMarcaBici() : m_txtMarca);

                // Pipes around both sides make this a case-insensitive whole-entry match: with
                // list Alpha|Beta and bike brand beta nothing is added, while gamma gives
                // Alpha|Beta|gamma. The current brand is then checked the same way.
                if (("|" + marcheRicambi.toLowerCase() + "|").indexOf("|" + m_globals.getMarcaBici().toLowerCase() + "|") == -1) {
                    marcheRicambi += "|" + m_globals.getMarcaBici();
                }

                if (("|" + marcheRicambi.toLowerCase() + "|").indexOf("|" + m_txtMarca.toLowerCase() + "|") == -1) {
                    marcheRicambi += "|" + m_txtMarca;
                }

                String[] arrBrands = marcheRicambi.split("\\|");
                arrBrands = sortBrands(arrBrands);
                ShowDialogAskForBrand(getString(R.string.dialog_title_marca_del_componente), m_txtMarca, arrBrands, DIALOG_MARCA);
            }
		});
	}

	@Override
	public void DialogPressedButtonNeutral(int idDialog) {
		super.DialogPressedButtonNeutral(idDialog);
	}

    @Override
    public void DialogPressedButtonOk(int idDialog) {
        super.DialogPressedButtonOk(idDialog);

        if (m_dial != null) {
            try {
                m_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
            }
        }

        switch (idDialog) {
            case DIALOG_CODE_PREMI_OK_SMARCARE:
                MostraDialogSmarcare();
                break;

            case DIALOG_ACQUISTA_VERSIONE_COMMERCIALE:
                // Opens the commercial version's store page in whatever app handles ACTION_VIEW.
                Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                resultIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeactivity"));
                startActivity(resultIntent);
                break;

            // Confirmed removal runs the database removal; its success dialog comes back as
            // DIALOG_CONFERMA_COMPONENTE_RIMOSSO, which goes back to the parts list.
            case DIALOG_CODE_CANCELLA_COMPONENTE:
                CancellaRicambio();
                break;

            case DIALOG_CONFERMA_COMPONENTE_RIMOSSO:
                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("id_componente", m_idComponente);
                FlurryUtils.flurryOnEvent("component_deleted", articleParams);
                ElencoRicambi(false);
                break;

            case DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO:
                // The photo rows are deleted for the part id alone. Only when that succeeds are
                // the midi and mini thumbnails for this part and component removed from disk and
                // the screen reloaded.
                if (m_db.FastExecuteUpdate("delete from fotoricambi where id_ricambio = " + m_idRicambio)) {
                    try {
                        MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + m_idRicambio + "_" + m_idComponente + "_midi.jpg");
                        MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + m_idRicambio + "_" + m_idComponente + "_mini.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MessageToast(getString(R.string.message_toast_foto_cancellata));
                    CaricaDati();
                } else {
                    MessageToast(getString(R.string.message_toast_foto_non_cancellata));
                }
                break;
        }
    }

	/**
	 * Removes the part inside a transaction that is committed only when RimuoviRicambio returns
	 * true; an exception counts as failure. endTransaction then rolls back anything not committed,
	 * and the database is closed on every path.
	 */
	private void CancellaRicambio() {
		DBRicambi dbRicambi;
		boolean validInsert = true;
		m_db.OpenDb();
        try {
            m_db.beginTransaction();

            dbRicambi = new DBRicambi(m_db);
            validInsert = dbRicambi.RimuoviRicambio(m_idRicambio, true);
            if (validInsert) {
                m_db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            Log.e(LibProjectConstants.TAG, e.getMessage());
            validInsert = false;
        } finally {
            m_db.endTransaction();
            m_db.CloseDb();
        }
        if (validInsert) {
            ShowOneButtonDialog(getString(R.string.dialog_componente_rimosso), getString(R.string.buttons_ok), DIALOG_CONFERMA_COMPONENTE_RIMOSSO);
        } else {
            MessageToast(getString(R.string.dialog_componente_non_rimosso));
        }
    }

    @Override
    public void DialogPressedButtonOk(int idDialog, String input1, String input2, boolean input3) {

        switch (idDialog) {

            case DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE:

                // Nothing is saved when the brand picker was left empty or either field is empty;
                // the dialog result is simply dropped.
                if (m_marcaNonSelezionata == true || input1.equals("") || input2.equals("") || input1.equals("")) {
                    // nulla
                } else {
                    input1 = MiscUtils.FirstUpperRestLower(input1);
                    input2 = MiscUtils.FirstUpperRestLower(input2);
                    // Both values are normalised to an initial capital, and quotes are handled by
                    // cambiaApici, before the update. The update matches only id_ricambio, and the
                    // shown text changes only when it succeeds.
                    if (m_db.FastExecuteUpdate("update ElencoRicambi set Marca = '" + MiscUtils.cambiaApici(input1) + "', modello = '" + MiscUtils.cambiaApici(input2) + "' where id_ricambio= " + m_idRicambio)) {
                        m_descMarca = input1;
                        m_descModello = input2;
                        m_lu.TextView_SetText(fV(R.id.txtMarcaModello), m_descMarca + " " + m_descModello);
                        if (marcaCustom) {
                            Map<String,String> params = new HashMap<>();
                            params.put("brand", input1);
                            FlurryUtils.flurryOnEvent("custom_brand_component", params);
                        }

                        super.DialogPressedButtonOk(idDialog, input1, input2, true);
                    } else {
                        MessageToast(getString(R.string.message_toast_aggiornamento_non_riuscito));
                    }
                }

                break;
            case DIALOG_CODE_SMARCA_AVVISO:
                // input1 is expected as dd/mm/yyyy hh:mm. The part before the space is split on
                // slashes into day, month and year, and the part after it on colons into hour and
                // minute, and these are stored as the alert's seen time.
                if (!input1.equals("")) {
                    String giorni[] = input1.split(" ");
                    StringTokenizer st = new StringTokenizer(giorni[0], "/");
                    String giorno = st.nextToken();
                    String mese = st.nextToken();
                    String anno = st.nextToken();
                    st = new StringTokenizer(giorni[1], ":");
                    String ora = st.nextToken();
                    String minuto = st.nextToken();
                    if (m_db.FastExecuteUpdate("update ricambiavvisi set visto = 1, anno_visto = " + anno + ", mese_visto = " + mese + ", giorno_visto = " + giorno + ", ora_visto = " + ora + ", minuto_visto = " + minuto + " where id_avviso = " + m_idAvviso)) {
                        MessageToast(getString(R.string.message_toast_avviso_smarcato));
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("id_componente", m_idComponente);
                        articleParams.put("id_scadenza", m_idScadenza);
                        articleParams.put("data", input1);
                        FlurryUtils.flurryOnEvent("info_cleared", articleParams);
                        // A successful mark reloads the screen, so the alert leaves the list,
                        // since only unseen alerts are queried.
                        CaricaDati();
                    } else {
                        MessageToast(getString(R.string.message_toast_avviso_non_smarcato));
                    }
                    super.DialogPressedButtonOk(idDialog, input1, input2, true);
                }
                break;

            case DIALOG_MARCA:
                if (input1.equals("")) {
                    m_marcaNonSelezionata = true;
                } else {
                    // This sentinel means the user chose to type another brand, so a free-text
                    // input opens and its answer arrives as DIALOG_MARCA_INPUT_TEXT.
                    if (input1.equals("<BTN_ALTRO_PRESSED>")) {
                        ShowDialogAskForText(getString(R.string.dialog_title_marca_del_componente), "", DIALOG_MARCA_INPUT_TEXT);
                    } else {
                        marcaCustom = false;
                        m_txtMarca = input1;
                        // A picked brand is written into the open brand/model dialog's first
                        // field, and the custom-brand flag is cleared.
                        m_lu.TextView_SetText(m_dialog.findViewById(R.id.txtInputText1), input1);
                        m_marcaNonSelezionata = false;
                    }
                }
                break;

            // The typed brand, capitalised when not empty, replaces the brand field. An empty
            // entry blocks the later save through m_marcaNonSelezionata.
            case DIALOG_MARCA_INPUT_TEXT:
                if (input1.equals("")) {
                    m_marcaNonSelezionata = true;
                } else {
                    marcaCustom = true;
                    input1 = MiscUtils.FirstUpperRestLower(input1);
                    m_marcaNonSelezionata = false;
                }
                m_txtMarca = input1;
                m_lu.TextView_SetText(m_dialog.findViewById(R.id.txtInputText1), input1);
                if (m_dial != null) {
                    try {
                        m_dial.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                    }
                }
                break;
        }
    }

    @Override
    public void MenuButtonPressed() {
        super.MenuButtonPressed();
        MostraOpzioni();
    }

    /**
     * Options for jobs: history, which the free version turns into a paid-feature notice, and
     * early jobs, which may be blocked by the free-version job limit.
     */
    public void OpzioniLavori() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.label_opzioni_lavori));
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        m_dial.setContentView(R.layout.dialog_opzionilavori);

        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelStoricoLavori), getString(R.string.label_storico_lavori));
        ((ImageButton) m_dial.findViewById(R.id.btnStoricoLavori)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                if (LibProjectConstants.IS_FREE_VERSION) {
                    DialogFunzioneAPagamento();
                } else {
                    VisualizzaStoricoLavori();
                }
            }
        });


        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelLavoriAnticipati), getString(R.string.label_lavori_anticipati));
        ((ImageButton) m_dial.findViewById(R.id.btnLavAnticipato)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                MostraElencoLavoriFattibili();
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);
    }
    /**
     * Component options dialog. Its remove button asks for confirmation with
     * DIALOG_CODE_CANCELLA_COMPONENTE and leaves the options dialog open; DialogPressedButtonOk
     * dismisses it after the answer.
     */
    private void MostraOpzioni() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.dialog_title_componente));
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        m_dial.setContentView(R.layout.dialog_opzionivediricambio);

        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelRimuoviComponenti), getString(R.string.label_rimuovi));
        ((ImageButton) m_dial.findViewById(R.id.btnRimuoviComponente)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dialog_text = getString(R.string.dialog_vuoi_rimuovere_questo_componente);
                ShowTwoButtonsDialog(dialog_text, getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_CANCELLA_COMPONENTE);
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);

    }

	/**
	 * Moves the part between the front and rear position. A non-empty result is the new component
	 * id, which is then written into the launch bundle, the global id list entry, the global
	 * component id and this screen before reloading. An empty result changes nothing and shows no
	 * message.
	 */
	private void ScambiaAntPost() {
   		DBRicambi dc = new DBRicambi(m_db);
   		String result = dc.ScambiaRicambio(m_idRicambio, m_idComponente);
   		if (!result.equals("")) {
            m_parametriPassati.remove("IdComponente");
            m_parametriPassati.putString("IdComponente", result);
            m_globals.setListOfId(m_globals.getListOfId().replace(m_idRicambio + ";" + m_idComponente, m_idRicambio + ";" + result));
            m_idComponente = result;
            m_globals.setId_componente(result);
            listOfId = m_globals.getListOfId().split("\\,");
            CaricaDati();
   			MessageToast(getString(R.string.messagetoast_scambio_completato));
   		}
    }

	/**
	 * History opens only when the part has at least one alert already marked as seen.
	 */
	private void VisualizzaStoricoLavori() {
		ArrayList<Hashtable<String, String>> avvisi = m_db.FastExecuteQuery("select 1 from ricambiavvisi where visto=1 and id_ricambio = " + m_idRicambio);
		if (avvisi.size() > 0) {
			StoricoLavori();
		} else {
			MessageToast(getString(R.string.message_toast_storico_lavori_non_presente));
		}
	}

	/**
	 * Click handler named from the layout; it sends each toolbar button to its action.
	 */
	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		} else if (v.getId() == R.id.btnParcoBici) {
			ParcoBici(true);
        } else if (v.getId() == R.id.btnNote) {
            NoteRicambio();
        } else if (v.getId() == R.id.btnSpostaAntPost) {
            ScambiaAntPost();
		} else if (v.getId() == R.id.btnOpzioniAvvisi) {
			GestAvvisi();
		} else if (v.getId() == R.id.btnOpzioniLavori) {
        	OpzioniLavori();
        }
	}

	/**
	 * Passes the current visibility flags as a boolean array in the order info, attention,
	 * replacement; the result comes back through onActivityResult with result code 301123.
	 */
	public void GestAvvisi() {
		Intent intent = new Intent(getApplicationContext(), DialogGestAvvisi.class);
		boolean[] vis = new boolean[3];
		vis[0] = getFirstValue("vediinfo").equals("1");
		vis[1] = getFirstValue("vediattn").equals("1");
		vis[2] = getFirstValue("vedisost").equals("1");
		intent.putExtra("Title", getString(R.string.dialog_title_gestione_avviso_per_componente));
		intent.putExtra("Title2", m_lu.View_getText(fV(R.id.txtComponente)));
		intent.putExtra("LastValue", vis);
		StartActivityForResult(DialogGestAvvisi.class, DialogGestAvvisiPortrait.class, intent, DIALOG_GEST_AVVISI);
	}

	public void FineTuning() {
		StartActivity(DialogAvvisiDisponibili.class, DialogAvvisiDisponibiliPortrait.class);
	}

	/**
	 * Hands over the current brand and model as the previous values, then closes this screen.
	 */
	public void SostituzioneComponente() {
		Bundle bundle = new Bundle();
		bundle.putString("MarcaPrec", m_descMarca);
		bundle.putString("ModelloPrec", m_descModello);
		StartActivity(ModificaSostituisciComponente.class, ModificaSostituisciComponentePortrait.class, bundle);
		finish();
	}

    /**
     * Split copy of the global id list, refreshed in CaricaDati and after a swap; swipes and
     * arrows index into it.
     */
    String[] listOfId;

    /**
     * Moves to the next entry in listOfId when one exists, saving the tags of the part being left.
     * Each entry is idRicambio;idComponente, split on the semicolon into the two ids.
     */
    private void GoToElementRight() {
        int indiceSuccessivo = getListIndex(m_idRicambio + ";" + m_idComponente) + 1;
        if (indiceSuccessivo>-1 && indiceSuccessivo < listOfId.length) {
            SaveTags();
            String tmpId[] = listOfId[indiceSuccessivo].split("\\;");
            m_idRicambio = tmpId[0];
            m_idComponente = tmpId[1];
            CaricaDati();
        }
    }

    /**
     * Same as GoToElementRight, one entry back; at the first entry the bounds check makes it do
     * nothing.
     */
    private void GoToElementLeft() {
        int indicePrecedente = getListIndex(m_idRicambio + ";" + m_idComponente) - 1;
        if (indicePrecedente>-1 && indicePrecedente < listOfId.length) {
            SaveTags();
            String tmpId[] = listOfId[indicePrecedente].split("\\;");
            m_idRicambio = tmpId[0];
            m_idComponente = tmpId[1];
            CaricaDati();
        }
    }

	@Override
	public void ImageViewClickHandler(View v) {
        if (v.getId() == R.id.button_left) {
            GoToElementLeft();
        } else if (v.getId() == R.id.button_right) {
            GoToElementRight();
        } else if ((v.getId() == R.id.immagineComponenteLand) || (v.getId() == R.id.immagineComponentePort)) {
            final String justification = getString(R.string.rationale_storage_pictures);
            if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Permission Missing
                if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, justification, TARGET_STORAGE_PICTURES);
                } else {
                    // Permission not granted before ... ask immediately for it
                    RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_PICTURES);
                }
            } else {
                // Permission already present ...
                OpzioniFoto();
            }
        }
	}

    @Override
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(request_code, permissions, grantResults);
        // request_code is an int that is used to identify different requests.
        if (permissions.length > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (request_code) {
                    case TARGET_STORAGE_PICTURES:
                        OpzioniFoto();
                        break;
                }
            }
        }
    }

    /**
     * With no thumbnail the user goes straight to choosing camera or gallery. Otherwise a dialog
     * offers a new photo, removal after confirmation, and zoom.
     */
    private void OpzioniFoto() {
        String myFileName = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + m_idRicambio + "_" + m_idComponente + "_midi.jpg";
        boolean fileEsiste = new File(myFileName).exists();
        if (!fileEsiste) {
            MostraDialogOrigineFoto();
        } else {
            m_dial = new Dialog(this);
            m_dial.setCancelable(true);
            m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
            m_dial.setCanceledOnTouchOutside(true);
            m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            m_dial.setContentView(R.layout.dialog_opzionifotoricambi);

            m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNuova), getString(R.string.label_nuova_foto));
            ((ImageButton) m_dial.findViewById(R.id.btnNuovaFoto)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m_dial.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                    }
                    MostraDialogOrigineFoto();
                }
            });

		ImageButton rimuoviFoto = (ImageButton) m_dial.findViewById(R.id.btnRimuovi);
		if (!fileEsiste) {
			rimuoviFoto.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelRimuovi).setVisibility(View.GONE);
		} else {
            m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelRimuovi), getString(R.string.label_rimuovi));
            rimuoviFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dialog_text = getString(R.string.dialog_vuoi_cancellare_la_foto);
                    ShowTwoButtonsDialog(dialog_text, getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO);
                }
            });
        }

        ImageButton zoomFoto = (ImageButton) m_dial.findViewById(R.id.btnZoom);
        if (fileEsiste) {
            m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelZoom), getString(R.string.label_zoom));
            zoomFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m_dial.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                    }
                    ZoomFoto();
                }
            });
        } else {
            zoomFoto.setVisibility(View.GONE);
            m_dial.findViewById(R.id.labelZoom).setVisibility(View.GONE);
        }

        m_dial.show();
        ApplyDialogStyle(m_dial);

        }
    }

    /**
     * The watermarked copy is written on a worker thread into a new temp file in the public images
     * folder. The result is posted as a task id, because MostraImmagine starts an activity and
     * must run on the UI thread.
     */
    public void ZoomFoto() {

        m_window = getWindow();
        new Thread(new Runnable() {
            public void run() {
                try {
                    m_zoomfileName = File.createTempFile("sparepart", ".jpg", new File(StorageUtils.PUBLIC_IMAGES_FOLDER)).getAbsolutePath();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (SalvaTempFile(m_zoomfileName, true)) {
                    PostMessage(MOSTRA_IMMAGINE);
                } else {
                    PostMessage(ERRORE_SALVATEMPFILE);
                }
            }
        }).start();
	}

    /**
     * Lets the user choose between the camera and the gallery; each button closes this dialog
     * before starting its intent.
     */
    public void MostraDialogOrigineFoto() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        m_dial.setContentView(R.layout.dialog_opzionioriginefoto);
        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelScatta), getString(R.string.label_scatta));
        ((ImageButton) m_dial.findViewById(R.id.btnScattaFoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                ScattaFotoDefaultCamera();
            }
        });

        ((ImageButton) m_dial.findViewById(R.id.btnGallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }
                ApriSelezionaFoto();
            }
        });

        m_dial.show();
        ApplyDialogStyle(m_dial);
    }

    /**
     * Opens the in-app file browser for images with request code 1. The start path is set only
     * when a last folder is stored, and it is then always the public images folder.
     */
    public void BrowseForImage() {
		Intent intent = new Intent(getApplicationContext(), ToolFileDialog.class);
		intent.putExtra("file_type","img");
		if (!m_globals.getLastFolder().equals("")) intent.putExtra("START_PATH", StorageUtils.PUBLIC_IMAGES_FOLDER);
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, intent, 1);
	}

    /**
     * Both branches start the same gallery pick; from API 11 it also asks for local items only.
     * The result comes back with RESULT_LOAD_IMAGE.
     */
    private void ApriSelezionaFoto() {
        Intent i;

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Sends a zoom analytics event with the component text, then opens the temp image in an
     * external viewer through a file URI.
     */
    public void MostraImmagine() {
        Map<String,String> articleParams = new HashMap<String,String>();
        articleParams.put("imageType", "component: " + m_descComponente);
        FlurryUtils.flurryOnEvent("zoom_image", articleParams);

        Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(m_zoomfileName);
		intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
		startActivity(intent);
	}

	/**
	 * Reads the stored base64 photo of this part and component, decodes it, and writes it to
	 * FileAndPath, stamped with the free or full watermark when asked. Any failure returns false,
	 * including no photo row, since get(0) then throws.
	 */
	private boolean SalvaTempFile(String FileAndPath, boolean watermark) {
		boolean ritorno;
		try {
			ImageUtils imgUtils = new ImageUtils(getApplicationContext());
			if (watermark) {
                int watermarkResource = LibProjectConstants.IS_FREE_VERSION ? R.drawable.watermark_free : R.drawable.watermark;
				Bitmap bmp = imgUtils.AddWaterMark(imgUtils.BytesToBitmap(Base64.decode(DBFoto.getBase64(getApplicationContext(), ((Hashtable<String, String>) m_db.FastExecuteQuery("select base64 from FotoRicambi where id_ricambio = " + m_idRicambio + " and id_componente = " + m_idComponente).get(0)).get("base64")), 0)), getApplicationContext(), watermarkResource);
				imgUtils.BitmapToDisk(bmp, FileAndPath);
                bmp = null;
			} else {
				imgUtils.BytesToDisk(Base64.decode(DBFoto.getBase64(getApplicationContext(), ((Hashtable<String, String>) m_db.FastExecuteQuery("select base64 from FotoRicambi where id_ricambio = " + m_idRicambio + " and id_componente = " + m_idComponente).get(0)).get("base64")), 0), FileAndPath);
			}
			ritorno = true;
		} catch (Exception e) {
			ritorno = false;
		}
		return ritorno;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && imageReturnedIntent != null) {
            Cursor cur = null;
            try {
                Uri selectedImage = imageReturnedIntent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // The picked item's file path is read from the media store's DATA column; the
                // cursor is closed in the finally block whatever happens.
                cur = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cur.moveToFirst();

                int columnIndex = cur.getColumnIndex(filePathColumn[0]);
                String picturePath = cur.getString(columnIndex);

                // Paths starting with http are refused, because the save task needs a local file.
                if (picturePath.toLowerCase().startsWith("http")) {
                    MessageToast(getString(R.string.dialog_ammessi_solo_files_locali));
                } else {
                    try {
                        m_fileAndPath = picturePath;

                        SalvaFotoInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                        MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
                MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } else if (resultCode != RESULT_OK) {
            switch (resultCode) {
                // The file browser returns the chosen path in RESULT_PATH, which becomes the
                // source for the background save.
                case 201123:
                    // a file was picked: its path comes back in the extras
                    String destinationFileAndPath = (String) imageReturnedIntent.getExtras().get("RESULT_PATH");
                    try {
                        m_fileAndPath = destinationFileAndPath;

                        SalvaFotoInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
                        MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
                    }
                    break;

                // This return only asks for a reload, and closes the screen in fast shooting mode.
                case 101123:
                    CaricaDati();
                    if (m_fastShootingMode) {
                        finish();
                    }
                    break;

                case 301123:
                    // alert visibility settings
                    boolean[] vis = (boolean[]) imageReturnedIntent.getExtras().get("ReturnedValue");
                    // Each flag is stored as 1 or 0. Example: {true, false, true} hides only
                    // attention alerts, which the where filter in CaricaDati applies on the reload
                    // that follows when the screen resumes.
                    int vediInfo = (vis[0]) ? 1 : 0;
                    int vediAttn = (vis[1]) ? 1 : 0;
                    int vediSost = (vis[2]) ? 1 : 0;
                    String sql = "update ElencoRicambi set vediinfo = " + vediInfo + ", vediattn = " + vediAttn + ", vedisost = " + vediSost + " where id_ricambio = " + m_idRicambio + " and id_componente = " + m_idComponente;
                    if (m_db.FastExecuteUpdate(sql)) {
                        MessageToast(getString(R.string.message_toast_impostazioni_salvate));
                    } else {
                        MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));
                    }
                    break;
            }
        } else {
            // Any OK result not handled above is taken as the camera's result, so the file it
            // wrote at PICTURE_PATH_FILE_NAME is saved.
            m_fileAndPath = PICTURE_PATH_FILE_NAME;
            SalvaFotoInBackground();
        }
    }

    /**
     * Opens the job history for this part and component, then closes this screen.
     */
    public void StoricoLavori() {
        Bundle bundle = new Bundle();
        bundle.putString("IdRicambio", m_idRicambio);
        bundle.putString("IdComponente", m_idComponente);
        StartActivity(StoricoLavoriRicambio.class, StoricoLavoriRicambioPortrait.class, bundle);
        finish();
    }

    /**
     * Opens the notes list for this part and component. This screen stays open, so it reloads on
     * return and the notes icon reflects any changes.
     */
    public void NoteRicambio() {
        Bundle bundle = new Bundle();
        bundle.putString("IdRicambio", m_idRicambio);
        bundle.putString("IdComponente", m_idComponente);
        StartActivity(ElencoNoteRicambio.class, ElencoNoteRicambioPortrait.class, bundle);
    }

    /**
     * In the free version more than 4 seen alerts block early jobs with an upgrade offer.
     * Otherwise the early-jobs screen opens and this one closes.
     */
    public void MostraElencoLavoriFattibili() {
        if (LibProjectConstants.IS_FREE_VERSION && m_NumeroAvvisiVistati > 4) {
            MostraDialogCommercialVersion();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("IdRicambio", m_idRicambio);
            bundle.putString("IdComponente", m_idComponente);
            StartActivity(AnticipoLavoriRicambio.class, AnticipoLavoriRicambioPortrait.class, bundle);
            finish();
        }
    }

    /**
     * Shows the upgrade offer; the market button leads to DIALOG_ACQUISTA_VERSIONE_COMMERCIALE in
     * DialogPressedButtonOk, and an analytics event records which section asked.
     */
    private void MostraDialogCommercialVersion() {
        ShowTwoButtonsDialog(getString(R.string.dialog_numero_limitato_interventi_acquista_versione_commerciale), getString(R.string.buttons_market), getString(R.string.buttons_chiudi), DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Sezione", "VediRicambio");
        FlurryUtils.flurryOnEvent("BuyCommercialVersion", articleParams);
    }


    /**
     * Rebuilt on every CaricaDati; onTouch uses it, so touches arriving before the first load
     * would find it null.
     */
    GestureDetector gestureDetector = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.d(getApplicationContext(), "OnTouch!");
        gestureDetector.onTouchEvent(event);
        return true;
    }

	/**
	 * Draws the open-alert rows from the same list held in m_arrAvvisi, reusing recycled row views
	 * when the list offers them.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
		private ArrayList<Hashtable<String, String>> items;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> listaItems) {
			super(context, textViewResourceId, listaItems);
			this.items = listaItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.vediricambio_riga, null);
			}

			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);

			View tt = v.findViewById(R.id.txtAvviso);
			m_lu.TextView_SetText(tt, "<B>" + DBUtils.getValue(items, position, "alert") + "</B>");

			ImageView iv = (ImageView) v.findViewById(R.id.imgStatus);
			Drawable immagine = null;

			String appoggioStr = DBUtils.getValue(items, position, "avviso_custom");
			boolean custom = appoggioStr.equals("1");
			// Types 0, 1 and 2 pick the info, orange and red dots, each with a custom variant; any
			// other type leaves the image empty.
			int tipoAvviso = Integer.parseInt(DBUtils.getValue(items, position, "tipoavviso"));

			switch (tipoAvviso) {
				case 0:
					immagine = getResources().getDrawable(custom ? R.drawable.pallino_info_custom : R.drawable.pallino_info);
					break;
				case 1:
					immagine = getResources().getDrawable(custom ? R.drawable.pallino_arancione_custom : R.drawable.pallino_arancione);
					break;
				case 2:
					immagine = getResources().getDrawable(custom ? R.drawable.pallino_rosso_custom : R.drawable.pallino_rosso);
					break;
			}
			iv.setImageDrawable(immagine);
			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
			return v;
		}
	}
}
