/*
 * Builds one used bike through the new-bike screen before each test and opens its workshop
 * component list. The tests then run the component jobs: filtering, the component screen, alerts,
 * spares, replacement, notes, photos and the workshop PDF. Answers that the app would get from its
 * pickers are fed in directly, through DialogPressedButtonOk or through reply, which hands a
 * result to the activity that started a screen for one. Results are checked by querying the
 * database through q, one and n, and by reading the list's adapter. The list field is the shared
 * state: tests that return to the list reassign it, because later helpers read rows from it.
 */
package it.obvaria.bikeactivitylib.componenti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.bici.NuovaBici;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.testsupport.AppRun;

/** A bike added through NuovaBici, then its components list and component screens. */
@RunWith(RobolectricTestRunner.class)
public class ComponentJobsTest {

	/**
	 * The first number given to DialogPressedButtonOk picks the field each answer fills. The
	 * purchase answer is month 3 and year 2024, and the production year is 2023; these come back
	 * later in the PDF name and in the original part's fitting date. Saving shows a dialog naming
	 * the brand, and its OK opens the park. The first park row is this bike, and its workshop
	 * button opens ElencoComponenti.
	 */
	@Before
	public void addBike() {
		AppRun.startMain();
		NuovaBici nb = AppRun.open(NuovaBici.class, new Intent());
		nb.DialogPressedButtonOk(6, "Bianchi", "", false); // DIALOG_MARCA, as the brand list answers
		nb.DialogPressedButtonOk(9, "Oltre", "", false); // DIALOG_MODELLO
		nb.DialogPressedButtonOk(1, "3", "2024", false); // DIALOG_MESE_ANNO_ACQUISTO
		nb.DialogPressedButtonOk(2, "2023", "", false); // DIALOG_ANNO_PRODUZIONE
		select(nb, R.id.spinnerTipologia, 1);
		select(nb, R.id.spinnerUtilizzo, 1);
		select(nb, R.id.spinnerTaglia, 1);
		AppRun.click(nb, R.id.chkUsata); // used bike: 5000 km in 24 months, so alerts come up
		nb.DialogPressedButtonOk(4, "5000", "", false); // DIALOG_KMUSO
		nb.DialogPressedButtonOk(5, "24", "", false); // DIALOG_MESIUSO
		AppRun.click(nb, R.id.btnSalva);
		okOn("Bianchi"); // "now in your bike park" -> ParcoBici
		Activity park = AppRun.next(nb);
		ListView lv = park.findViewById(R.id.listView1);
		lv.performItemClick(null, 0, 0);
		Activity bike = AppRun.next(park);
		AppRun.click(bike, R.id.btnOfficina);
		list = (ElencoComponenti) AppRun.next(bike);
	}

	private ElencoComponenti list;

	/** Waits (ten seconds at most) for the app's background work, idling the main looper. */
	static void waitFor(BooleanSupplier done) {
		// Up to 1000 rounds of idling and a 10 ms sleep, at least ten seconds in all. A last idle
		// runs before the check so work posted in the final round is seen.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			AppRun.idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		AppRun.idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static AlertDialog latest() {
		// Waits for an alert that is still showing, so a dialog already dismissed is not taken for
		// the next one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int which) {
		latest().getButton(which).performClick();
		AppRun.idle();
	}

	static void okLatest() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private static void select(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		AppRun.idle();
	}

	static ArrayList<Hashtable<String, String>> q(String sql) {
		DBClass db = new DBClass(AppRun.app());
		return db.FastExecuteQuery(sql);
	}

	/** Waits for the dialog whose message holds {@code text} and presses OK. */
	static void okOn(String text) {
		// Only the latest alert is matched. If another dialog opens above the awaited one, this
		// waits out its ten seconds and fails.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		okLatest();
	}

	static String msg() {
		return String.valueOf(shadowOf(latest()).getMessage());
	}

	private ListView lv() {
		return list.findViewById(R.id.listView1);
	}

	/** Rows the list shows, by component id. */
	private List<String> shownIds() {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < lv().getAdapter().getCount(); i++)
			ids.add(((Hashtable<?, ?>) lv().getAdapter().getItem(i)).get("id_componente").toString());
		return ids;
	}

	private int rowIndex(String idComp) {
		// Gives -1 when the component is not shown, and open would pass that on as a row position.
		return shownIds().indexOf(idComp);
	}

	/** A tap on the list row of this component; the component screen it opens. */
	private VediComponente open(String idComp) {
		lv().performItemClick(null, rowIndex(idComp), 0);
		return (VediComponente) AppRun.next(list);
	}

	/** Hands the activity the answer of the screen it started for a result last. */
	static void reply(Activity a, int resultCode, Intent data) {
		// Pops the pending for-result intent from the shadow, delivers the answer to it, then
		// idles so the work onActivityResult starts is run.
		ShadowActivity.IntentForResult ifr = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", ifr);
		shadowOf(a).receiveResult(ifr.intent, resultCode, data);
		AppRun.idle();
	}

	/**
	 * The first value of the first row, or null with no rows; meant for single-column queries.
	 */
	static String one(String sql) {
		ArrayList<Hashtable<String, String>> r = q(sql);
		return r.isEmpty() ? null : r.get(0).values().iterator().next();
	}

	/**
	 * Counts the rows of any select by wrapping it: n("select * from avvisi where visto = 0") runs
	 * "select count(*) from (select * from avvisi where visto = 0)".
	 */
	static int n(String sql) {
		return Integer.parseInt(one("select count(*) from (" + sql + ")"));
	}

	/** A component with an unseen alert of this kind (0 info, 1 warning) and none stronger. */
	static String withAlert(int kind) {
		// Kind 0 gives the lowest component whose unseen alerts are all info; kind 1 gives one
		// with an unseen warning and no unseen alert of a higher kind. The result is null when no
		// component qualifies, and later lookups on the list then fail.
		return one("select id_componente from avvisi where visto = 0 and tipoavviso = " + kind
				+ " and id_componente not in (select id_componente from avvisi where visto = 0 and tipoavviso > " + kind + ") order by id_componente");
	}

	/** The part's name as the screens show it (in the app's language), lower case. */
	private String name(String idComp) {
		// Looks up the translation by the list's current language index so the text matches the
		// screens. The result is null if the part has no translation in that language.
		return one("select lower(translation) from langcomponenti where id_componente = " + idComp
				+ " and id_lang = " + list.ml.getCurLang());
	}

	private int statusIcon(String idComp) {
		// Builds the row view afresh from the adapter and reads which drawable resource the status
		// image was made from, so the colour is checked by resource id.
		View row = lv().getAdapter().getView(rowIndex(idComp), null, lv());
		return shadowOf(((ImageView) row.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listShowsColoursFiltersAndFinds() {
		// The list must show one row per component of bike 1. The warning and info icons are
		// checked on components picked by withAlert, and unticking info keeps only components with
		// an unseen alert above kind 0.
		assertEquals(n("select * from elencocomponenti where id_bici = 1"), shownIds().size());
		assertEquals(R.drawable.pallino_arancione, statusIcon(withAlert(1)));
		assertEquals(R.drawable.pallino_info, statusIcon(withAlert(0)));
		AppRun.click(list, R.id.checkInfo); // info off: parts with warnings only
		assertEquals(n("select distinct id_componente from avvisi where visto = 0 and tipoavviso > 0"), shownIds().size());
		assertFalse(shownIds().contains(withAlert(0)));
		AppRun.click(list, R.id.btnFind);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtInputText)).setText("headset");
		// A search for "headset" must leave one row, named headset, and the filter is stored in
		// preferences as "1|headset".
		AppRun.clickInDialog(R.id.btnFind);
		assertEquals(1, shownIds().size());
		assertEquals(name(shownIds().get(0)), "headset");
		assertEquals("1|headset", new PreferencesUtils(AppRun.app()).getFromPreferences("1COMP_FILTER"));
	}

	@Test
	public void componentScreenShowsAlertsAndSwipes() {
		String id = withAlert(1);
		VediComponente v = open(id);
		assertTrue(AppRun.texts(v).toLowerCase().contains(name(id)));
		LinearLayout alerts = v.findViewById(R.id.listaLavori);
		assertEquals(n("select * from avvisi where visto = 0 and id_componente = " + id), alerts.getChildCount());
		// The next component is the row after this one, so the component chosen must not be the
		// last row; the swipe must load it into the same screen.
		String next = shownIds().get(rowIndex(id) + 1);
		swipeLeft(v);
		assertEquals(next, v.m_idComponente);
		assertTrue(AppRun.texts(v).toLowerCase().contains(name(next)));
	}

	private static void swipeLeft(Activity a) {
		View v = a.findViewById(R.id.main_layout);
		long t = SystemClock.uptimeMillis();
		// A leftward drag along y 200, from x 400 through 250 to 50, over 40 ms of event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200, 0));
		AppRun.idle();
	}

	@Test
	public void tickingOffAnAlertLogsTheWork() {
		String id = withAlert(1);
		VediComponente v = open(id);
		LinearLayout alerts = v.findViewById(R.id.listaLavori);
		int before = alerts.getChildCount();
		alerts.getChildAt(0).performClick();
		AppRun.idle();
		okLatest(); // "press OK to tick it off"
		// The date tool answers day/month/year hour:minute. The assertion rebuilds the value from
		// the seen-date columns in year/month/day order, so each part must have gone to its own
		// column, and one fewer alert is shown.
		Intent date = new Intent().putExtra("ReturnedValue", "5/3/2025 14:30");
		reply(v, 99995, date); // ToolInsDateTime confirms
		Hashtable<String, String> done = q("select * from avvisi where visto = 1 and id_componente = " + id).get(0);
		assertEquals("2025/3/5 14:30", done.get("anno_visto") + "/" + done.get("mese_visto") + "/" + done.get("giorno_visto")
				+ " " + done.get("ora_visto") + ":" + done.get("minuto_visto"));
		assertEquals(before - 1, alerts.getChildCount());
	}

	@Test
	public void editDataAndWorkHistoryArePaidOnly() {
		// Editing the component and opening the work history both answer with the paid-only
		// message. The first is closed with its negative button; OK on the second must start a
		// VIEW intent.
		VediComponente v = open(withAlert(1));
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnModificaComponente);
		assertTrue(msg().contains(v.getString(R.string.label_funzione_disponibile_versione_pagamento)));
		press(DialogInterface.BUTTON_NEGATIVE);
		AppRun.click(v, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnStoricoLavori);
		assertTrue(msg().contains(v.getString(R.string.label_funzione_disponibile_versione_pagamento)));
		okLatest();
		assertEquals(Intent.ACTION_VIEW, shadowOf(v).getNextStartedActivity().getAction());
	}

	@Test
	public void tagsAreSavedAndOfferedInFind() {
		String id = withAlert(0);
		VediComponente v = open(id);
		((EditText) v.findViewById(R.id.tags)).setText("carbon light");
		// Back on the component screen saves the tags text. The find dialog then lists "carbon
		// light" among its texts, and a search for "light" must match only this component, by its
		// tags.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
		assertEquals("carbon light", one("select tags from elencocomponenti where id_componente = " + id));
		list = (ElencoComponenti) AppRun.next(v);
		AppRun.click(list, R.id.btnFind);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("carbon light"));
		((EditText) d.findViewById(R.id.txtInputText)).setText("light");
		AppRun.clickInDialog(R.id.btnFind);
		assertEquals(Collections.singletonList(id), shownIds());
	}

	@Test
	public void removingAComponentDeletesItsRows() {
		String id = withAlert(1);
		// After yes, the component and every alert on it must be gone from the database, and the
		// list screen opens.
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnRimuoviComponente);
		okLatest(); // "remove this component?" yes
		assertEquals(0, n("select * from elencocomponenti where id_componente = " + id));
		assertEquals(0, n("select * from avvisi where id_componente = " + id));
		assertTrue(AppRun.next(v) instanceof ElencoComponenti);
	}

	/** Opens the screen the activity started last (for a result or not). */
	static Activity opened(Activity from) {
		// peek leaves the intent in the queue, so a later reply on the same caller can still pop
		// it.
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started", i);
		return AppRun.open(i);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void addingAPartFromTheCatalogue() {
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAggiungiComponente);
		AppRun.clickInDialog(R.id.btnNuovo);
		ListView catalogue = dialog().findViewById(R.id.listView1);
		String id = ((Hashtable<?, ?>) catalogue.getAdapter().getItem(0)).get("id_componente").toString();
		assertEquals(0, n("select * from elencocomponenti where id_componente = " + id));
		catalogue.performItemClick(null, 0, 0);
		NuovoComponente nc = (NuovoComponente) AppRun.next(list);
		nc.DialogPressedButtonOk(6, "Shimano", "", false); // brand list answer
		nc.DialogPressedButtonOk(1, "5/3/2025 10:00", "", false); // mounting date and time
		AppRun.click(nc, R.id.btnSalva); // no model yet: the code asks for it, saves nothing
		assertEquals(nc.getString(R.string.dialog_necessario_inserire_dati_componente), msg());
		okLatest();
		assertEquals(0, n("select * from elencocomponenti where id_componente = " + id));
		nc.DialogPressedButtonOk(9, "Xt", "", false);
		AppRun.click(nc, R.id.btnSalva);
		okOn(nc.getString(R.string.dialog_componente_aggiunto));
		Hashtable<String, String> row = q("select * from elencocomponenti where id_componente = " + id).get(0);
		assertEquals("Shimano Xt 5/3/2025 10:0", row.get("marca") + " " + row.get("modello") + " " + row.get("giornomontaggio") + "/"
				+ row.get("mesemontaggio") + "/" + row.get("annomontaggio") + " " + row.get("oramontaggio") + ":" + row.get("minutomontaggio"));
		list = (ElencoComponenti) AppRun.next(nc);
		assertEquals(R.drawable.pallino_verde, statusIcon(id));
	}

	@Test
	public void anOriginalPartIsFittedOnTheFirstOfThePurchaseMonth() {
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAggiungiComponente);
		AppRun.clickInDialog(R.id.btnNuovo);
		ListView catalogue = dialog().findViewById(R.id.listView1);
		String id = ((Hashtable<?, ?>) catalogue.getAdapter().getItem(0)).get("id_componente").toString();
		catalogue.performItemClick(null, 0, 0);
		NuovoComponente nc = (NuovoComponente) AppRun.next(list);
		AppRun.click(nc, R.id.txtDateTimeMontaggio);
		// The date tool's reset answer is "" and empties the fitting field. With the original-part
		// box ticked, the part must be fitted on day 1 of the purchase month and year that addBike
		// gave, 3 and 2024.
		reply(nc, 99995, new Intent().putExtra("ReturnedValue", "")); // the date tool's reset
		assertEquals("", ((TextView) nc.findViewById(R.id.txtDateTimeMontaggio)).getText().toString());
		nc.DialogPressedButtonOk(6, "Shimano", "", false);
		nc.DialogPressedButtonOk(9, "Xt", "", false);
		AppRun.click(nc, R.id.chkComponenteOriginale);
		AppRun.click(nc, R.id.btnSalva);
		okOn(nc.getString(R.string.dialog_componente_aggiunto));
		Hashtable<String, String> row = q("select * from elencocomponenti where id_componente = " + id).get(0);
		assertEquals("1/3/2024", row.get("giornomontaggio") + "/" + row.get("mesemontaggio") + "/" + row.get("annomontaggio"));
	}

	@Test
	public void partsToTheSparesAndBackOnTheBike() {
		// A component with a warning and one with info only are ticked and moved after two OKs;
		// both leave elencocomponenti and appear in elencoricambi. Taking one back asks for a
		// fitting time through the date tool, moves only that part and leaves the other in the
		// spares.
		String a = withAlert(1), b = withAlert(0);
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnSpostaInRicambi);
		Activity pick = AppRun.next(list);
		tick(pick, "id_componente", a);
		tick(pick, "id_componente", b);
		AppRun.click(pick, R.id.btnAzione);
		okLatest(); // confirm
		okLatest(); // "moved to the spares"
		assertTrue(pick.isFinishing());
		assertEquals(0, n("select * from elencocomponenti where id_componente in (" + a + "," + b + ")"));
		assertEquals(2, n("select * from elencoricambi where id_componente in (" + a + "," + b + ")"));
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAggiungiComponente);
		AppRun.clickInDialog(R.id.btnDaRicambi);
		Activity spares = AppRun.next(list);
		tick(spares, "id_componente", a);
		AppRun.click(spares, R.id.btnAzione);
		okLatest(); // confirm: asks the mounting date
		reply(spares, 99995, new Intent().putExtra("ReturnedValue", "1/6/2025 9:15"));
		Hashtable<String, String> row = q("select * from elencocomponenti where id_componente = " + a).get(0);
		assertEquals("1/6/2025", row.get("giornomontaggio") + "/" + row.get("mesemontaggio") + "/" + row.get("annomontaggio"));
		assertEquals(0, n("select * from elencoricambi where id_componente = " + a));
		assertEquals(1, n("select * from elencoricambi where id_componente = " + b));
	}

	/** Taps the row of a selection list whose column holds this value. */
	private static void tick(Activity a, String col, String value) {
		// Passes the row's own view, built from the adapter, to performItemClick, so a click
		// handler that reads the view gets one. The test fails when no row holds the value.
		ListView l = a.findViewById(R.id.listView1);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (value.equals(((Hashtable<?, ?>) l.getAdapter().getItem(i)).get(col))) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		fail("no row " + value);
	}

	/** The alert-kinds dialog as the user unticks one box and confirms; the answer goes back to its caller. */
	private static void answerGestAvvisi(Activity caller, int boxToUntick) {
		// Checks that all three kinds arrive ticked, unticks one box and confirms. The dialog's
		// result code and intent are then handed to the caller as its answer.
		Activity d = opened(caller);
		boolean[] last = d.getIntent().getBooleanArrayExtra("LastValue");
		assertArrayEquals(new boolean[] {true, true, true}, last);
		AppRun.click(d, boxToUntick);
		AppRun.click(d, R.id.btnConferma);
		reply(caller, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void bikeWideAlertKindsOff() {
		// Unticking chkInfo for the whole bike, confirmed over each part's own setting, must leave
		// no component with vediinfo 1 or vediattn 0. It must drop the unseen info alerts and keep
		// the warnings. The component that had only info alerts then shows green.
		String infoOnly = withAlert(0);
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnGestAvvisi);
		answerGestAvvisi(list, R.id.chkInfo);
		okLatest(); // "this overrides each part's settings" confirm
		waitFor(() -> list.getString(R.string.message_toast_impostazioni_salvate).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, n("select * from elencocomponenti where vediinfo = 1 or vediattn = 0"));
		assertEquals(0, n("select * from avvisi where tipoavviso = 0 and visto = 0"));
		assertTrue(n("select * from avvisi where tipoavviso = 1 and visto = 0") > 0);
		assertEquals(R.drawable.pallino_verde, statusIcon(infoOnly)); // list reloaded: no info alert left
	}

	@Test
	public void oneComponentsAlertKindsOffAndRegenerated() {
		// Unticking chkUsura on one component must store "1 0 1" as its vediinfo, vediattn and
		// vedisost. Its unseen warnings go and its info alerts stay, and the screen lists exactly
		// the remaining ones. Other components keep their warnings.
		String id = withAlert(1);
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnOpzioniAvvisi);
		AppRun.clickInDialog(R.id.btnGestAvvisi);
		answerGestAvvisi(v, R.id.chkUsura);
		waitFor(() -> v.getString(R.string.message_toast_impostazioni_salvate).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 0 1", one("select vediinfo || ' ' || vediattn || ' ' || vedisost from elencocomponenti where id_componente = " + id));
		assertEquals(0, n("select * from avvisi where visto = 0 and tipoavviso = 1 and id_componente = " + id));
		assertTrue(n("select * from avvisi where visto = 0 and tipoavviso = 0 and id_componente = " + id) > 0);
		assertEquals(n("select * from avvisi where visto = 0 and id_componente = " + id),
				((LinearLayout) v.findViewById(R.id.listaLavori)).getChildCount());
		assertTrue(n("select * from avvisi where visto = 0 and tipoavviso = 1 and id_componente <> " + id) > 0);
	}

	@Test
	public void fineTuningAnAlertInterval() {
		String id = withAlert(1);
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnOpzioniAvvisi);
		AppRun.clickInDialog(R.id.btnFineTuning);
		Activity available = AppRun.next(v);
		ListView l = available.findViewById(R.id.listView1);
		String scad = ((Hashtable<?, ?>) l.getAdapter().getItem(0)).get("id_scadenza").toString();
		l.performItemClick(null, 0, 0);
		Activity tuning = AppRun.next(available);
		SeekBar bar = tuning.findViewById(R.id.seekBar);
		// Moving the bar two steps changes the offered interval. The stored index_progress must
		// equal the bar's position, and the shown text must start with the stored valore without a
		// trailing ".0", so "2000.0" is compared as "2000".
		bar.setProgress(bar.getProgress() + 2);
		String shown = ((TextView) tuning.findViewById(R.id.txtIntervallo)).getText().toString();
		AppRun.click(tuning, R.id.btnConferma);
		waitFor(tuning::isFinishing);
		Hashtable<String, String> custom = q("select * from scadenzecustom where id_componente = " + id + " and id_scadenza = " + scad).get(0);
		assertEquals(String.valueOf(bar.getProgress()), custom.get("index_progress"));
		assertTrue(shown, shown.startsWith(custom.get("valore").replaceAll("\\.0$", "")));
	}

	@Test
	public void workshopToDoListPdf() throws Exception {
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String part = name(withAlert(1));
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnCreaReport);
		okLatest(); // "create the to-do list?" yes
		okOn(list.getString(R.string.dialog_Lista_dei_lavori)); // print = share to the print app, or its store page
		// The name joins the workshop label with the brand, model and production year from
		// addBike: Bianchi, Oltre and 2023.
		File pdf = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER,
				list.getString(R.string.buttons_officina) + "_Bianchi_Oltre_2023.pdf");
		assertTrue(pdf.getPath(), pdf.length() > 0);
		// pdftotext on the host turns the file into text on standard output ("-"). Errors are
		// merged into that output so a failure shows in the assertion message, and exit code 0 is
		// required.
		Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8").toLowerCase();
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.contains("bianchi oltre 2023"));
		assertTrue(text, text.contains(part));
		// The printing step must end at the market page for the print app.
		assertEquals("market://details?id=com.google.android.apps.cloudprint", String.valueOf(shadowOf(list).getNextStartedActivity().getData()));
	}

	@Test
	public void replacingAComponent() {
		String id = withAlert(1);
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnSostituzione);
		ModificaSostituisciComponente m = (ModificaSostituisciComponente) AppRun.next(v);
		// The replacement takes brand, model, fitting time and, with chkUsato ticked, km and
		// months through the number tools. The months answer "0006" must be stored as 6, and the
		// km value is compared without a trailing ".0". The old part goes to the spares while the
		// same id is rewritten with the new data.
		m.DialogPressedButtonOk(6, "Sram", "", false);
		m.DialogPressedButtonOk(9, "Gx", "", false);
		m.DialogPressedButtonOk(1, "2/4/2025 8:05", "", false);
		AppRun.click(m, R.id.chkUsato);
		AppRun.click(m, R.id.txtUsatoKm); // km and months used before, through the number tools
		reply(m, 99995, new Intent().putExtra("ReturnedValue", "1200"));
		AppRun.click(m, R.id.txtUsatoMesi);
		reply(m, 99995, new Intent().putExtra("ReturnedValue", "0006"));
		AppRun.click(m, R.id.btnSalva);
		okOn(m.getString(R.string.label_vecchio_componente_nei_ricambi));
		assertEquals(1, n("select * from elencoricambi where id_componente = " + id));
		Hashtable<String, String> row = q("select * from elencocomponenti where id_componente = " + id).get(0);
		assertEquals("Sram Gx 2/4/2025 1200 6", row.get("marca") + " " + row.get("modello") + " " + row.get("giornomontaggio") + "/"
				+ row.get("mesemontaggio") + "/" + row.get("annomontaggio") + " " + row.get("usatokm").replaceAll("\\.0$", "") + " " + row.get("usatomesi"));
		// the part is gone from the bike meanwhile: the screen closes instead of failing
		new DBClass(AppRun.app()).FastExecuteUpdate("delete from elencocomponenti where id_componente = " + id);
		// After the component row is deleted, the screen opened again must finish at once.
		assertTrue(AppRun.open(ModificaSostituisciComponente.class, new Intent().putExtra("MarcaPrec", "Sram").putExtra("ModelloPrec", "Gx")).isFinishing());
	}

	@Test
	public void brandAndModelInline() {
		String id = withAlert(1);
		VediComponente v = open(id);
		// Tapping the first field of the inline dialog opens the value picker, with the bike's
		// brand among its values. The brand picked and the typed "record" must be saved and shown
		// as "Campagnolo Record", with the model capitalised.
		AppRun.click(v, R.id.txtMarcaModello);
		Dialog d = dialog();
		d.findViewById(R.id.txtInputText1).performClick();
		AppRun.idle();
		String[] offered = shadowOf(v).peekNextStartedActivityForResult().intent.getStringArrayExtra("ElencoValori");
		assertTrue(Arrays.asList(offered).contains("Bianchi")); // the bike's brand is offered
		reply(v, 99995, new Intent().putExtra("ReturnedValue", "Campagnolo"));
		((EditText) d.findViewById(R.id.txtInputText2)).setText("record");
		d.findViewById(R.id.btnConferma).performClick();
		AppRun.idle();
		assertEquals("Campagnolo Record", one("select marca || ' ' || modello from elencocomponenti where id_componente = " + id));
		assertEquals("Campagnolo Record", ((TextView) v.findViewById(R.id.txtMarcaModello)).getText().toString());
	}

	@Test
	public void thisComponentToTheSpares() {
		// After yes, the open component must leave the bike's list and gain one spares row, and
		// the list screen opens.
		String id = withAlert(1);
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnSpostaInRicambi);
		okLatest(); // "move it to the spares?" yes
		assertEquals(0, n("select * from elencocomponenti where id_componente = " + id));
		assertEquals(1, n("select * from elencoricambi where id_componente = " + id));
		assertTrue(AppRun.next(v) instanceof ElencoComponenti);
	}

	@Test
	public void earlyWorkWithinTheFreeCap() {
		// Picks the lowest component on the bike with a job whose sostituzione_completa is 0 and
		// no unseen alert for that job, so the early-work list is not empty. Each round ticks the
		// first job and answers the date tool with minutes 00 to 04. Each round must add one seen
		// alert in that year, and back returns to the component screen. The sixth try must show
		// the free edition's limit.
		String id = one("select id_componente from scadenzacomponenti s where sostituzione_completa = 0 and id_componente in "
				+ "(select id_componente from elencocomponenti) and id_scadenza not in (select id_scadenza from avvisi where visto = 0) order by 1");
		VediComponente v = open(id);
		for (int i = 0; i < 5; i++) {
			AppRun.click(v, R.id.btnOpzioniLavori);
			AppRun.clickInDialog(R.id.btnLavAnticipato);
			AnticipoLavori a = (AnticipoLavori) AppRun.next(v);
			ListView jobs = a.findViewById(R.id.listView1);
			jobs.performItemClick(null, 0, 0);
			reply(a, 99995, new Intent().putExtra("ReturnedValue", "7/7/2025 7:0" + i));
			assertEquals(i + 1, n("select * from avvisi where visto = 1 and anno_visto = 2025 and id_componente = " + id));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppRun.idle();
			v = (VediComponente) AppRun.next(a);
		}
		AppRun.click(v, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnLavAnticipato);
		assertEquals(v.getString(R.string.dialog_numero_limitato_interventi_acquista_versione_commerciale), msg());
	}

	@Test
	public void componentNotesOneInTheFreeEdition() {
		// The first note must be saved with its title as "Pressure" and the workshop PDF flag as
		// 1. A second new note must show the limit on component notes.
		String id = withAlert(1);
		VediComponente v = open(id);
		AppRun.click(v, R.id.btnNote);
		Activity notes = AppRun.next(v);
		AppRun.click(notes, R.id.btnNuovaNota);
		Activity note = AppRun.next(notes);
		((EditText) note.findViewById(R.id.txtTitoloComponente)).setText("pressure");
		((EditText) note.findViewById(R.id.txtNotaComponente)).setText("6 bar front");
		AppRun.click(note, R.id.chkPdfOfficina);
		AppRun.click(note, R.id.btnConferma);
		assertTrue(note.isFinishing());
		assertEquals("Pressure|6 bar front|1", one("select titolo || '|' || nota || '|' || pdf_officina from notecomponenti where id_componente = " + id));
		AppRun.click(notes, R.id.btnNuovaNota);
		assertEquals(v.getString(R.string.dialog_numero_limitato_note_componenti_acquista_versione_commerciale), msg());
	}

	@Test
	public void takingAComponentPhoto() throws Exception {
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String id = withAlert(1);
		VediComponente v = open(id);
		// The photo view used is whichever orientation's image is visible.
		int img = v.findViewById(R.id.immagineComponentePort).getVisibility() == View.VISIBLE
				? R.id.immagineComponentePort : R.id.immagineComponenteLand;
		AppRun.click(v, img);
		AppRun.clickInDialog(R.id.btnScattaFoto);
		Intent camera = shadowOf(v).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera's part. It writes a 320 by 240 JPEG into the external Pictures
		// folder under the last path segment of the EXTRA_OUTPUT uri, and that file must already
		// exist. It then answers RESULT_OK with no data. The app must store one fotocomponenti row
		// and write the small thumbnail under .thumbs/1/comp.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage picture = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		// the camera's part: it writes the shot where the app's FileProvider uri points
		File shot = new File(AppRun.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
		assertTrue(shot.exists());
		ImageIO.write(picture, "jpg", shot);
		reply(v, Activity.RESULT_OK, null);
		waitFor(() -> n("select * from fotocomponenti where id_componente = " + id) == 1);
		File mini = new File(LibProjectConstants.FOLDER_SDCARD(v)
				+ LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/1/comp/" + id + "_mini.jpg");
		waitFor(mini::exists);
	}
}
