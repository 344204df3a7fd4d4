/*
 * Drives the spare-parts screens end to end under Robolectric and checks both the screens and the
 * rows in ElencoRicambi, RicambiAvvisi and related tables. The helpers chain: spares() opens the
 * list, newSpare and addSpare fill in and save a spare, twoSpares builds the usual fixture, and
 * open() enters a spare's screen. A screen that asks another screen for a value is answered by
 * answer(), which takes the pending started-for-result intent, so each answer must follow the
 * click that started it. Database state is read directly with SQL through DBClass.
 */
package it.obvaria.bikeactivitylib.ricambi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.testsupport.AppRun;

/** Spare parts, from the bike park's spare-parts button as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class SparePartsJobsTest {

	/**
	 * Component ids as stored in id_componente; spare and alert rows are looked up by them, and
	 * newSpare picks the picker entry whose id_componente matches.
	 */
	static final int FORK = 17, CAGE = 84;

	/**
	 * Goes main menu, then the bike-park button, then the spare-parts button; each AppRun.next
	 * hands back the activity the previous one started, so the clicks must come in this order.
	 */
	static Activity spares() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnParcoBici);
		Activity park = AppRun.next(menu);
		AppRun.click(park, R.id.btnRicambi);
		return AppRun.next(park);
	}

	/**
	 * Polls for work done off the main thread: each round runs pending main-looper tasks, then
	 * sleeps 10 ms, for up to 500 rounds, so about 5 s plus idle time before the final assertion
	 * fails the test.
	 */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			AppRun.idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Answers the tool screen the activity opened for a result, as the tool's confirm does. */
	static void answer(Activity a, String value) {
		// Takes and removes the oldest intent started for a result, so one answer matches one
		// pending request.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// Delivers the value under the ReturnedValue extra, then idles so the screen's result
		// handler and its updates run before the caller checks anything.
		shadowOf(a).receiveResult(asked, 99995, new Intent().putExtra("ReturnedValue", value));
		AppRun.idle();
	}

	/**
	 * Sets a field in the dialog shown last, such as the free-text input that tapping the model
	 * field opens.
	 */
	static void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	static AlertDialog alert() {
		// Casts the latest dialog; callers use it only right after an action that shows an alert.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String shown(Dialog d) {
		// Gathers every text under the dialog's window, so contains() finds a message wherever it
		// sits.
		return AppRun.texts(d.getWindow().getDecorView());
	}

	static boolean shows(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// False while no dialog exists or the last one is closed, which lets until() poll with it
		// before the dialog appears.
		return d != null && d.isShowing() && shown(d).contains(s(id));
	}

	static void press(int which) {
		// Clicks the given button of the latest alert, then lets the resulting work run.
		alert().getButton(which).performClick();
		AppRun.idle();
	}

	static ArrayList<Hashtable<String, String>> rows(String sql) {
		// Opens a new DBClass on the app context for each query; each row comes back as a map from
		// column to string.
		return new DBClass(AppRun.app()).FastExecuteQuery(sql);
	}

	static String s(int id) {
		return AppRun.app().getString(id);
	}

	/** Options, new spare, the component picked by id, brand and model (and km/months if used). */
	static Activity newSpare(Activity list, int idComponente, String brand, String model, String km, String months) {
		// Options dialog, then add-spare, which shows a picker of components.
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAggiungiRicambio);
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Searches the picker's adapter for the entry whose id_componente equals the wanted id;
		// the loop has no bound, so the id must be listed.
		int pos = 0;
		while (!((Hashtable<?, ?>) lv.getAdapter().getItem(pos)).get("id_componente").equals("" + idComponente)) pos++;
		shadowOf(lv).performItemClick(pos);
		AppRun.idle();
		Activity nuovo = AppRun.next(list);
		// Brand comes from a separate screen started for a result, while the model comes from an
		// in-screen text dialog, so the two need different helpers.
		AppRun.click(nuovo, R.id.txtMarca);
		answer(nuovo, brand);
		AppRun.click(nuovo, R.id.txtModello);
		type(R.id.txtInputText, model);
		AppRun.clickInDialog(R.id.btnConferma);
		// With km null the spare stays new; otherwise the used box is ticked and km, then months,
		// are answered, each from its own started screen.
		if (km != null) {
			AppRun.click(nuovo, R.id.chkUsato);
			AppRun.click(nuovo, R.id.txtUsatoKm);
			answer(nuovo, km);
			AppRun.click(nuovo, R.id.txtUsatoMesi);
			answer(nuovo, months);
		}
		return nuovo;
	}

	static Activity addSpare(Activity list, int idComponente, String brand, String model, String km, String months) {
		Activity nuovo = newSpare(list, idComponente, brand, model, km, months);
		// Saving runs in the background, so the added-component dialog is polled for; confirming
		// it leads to the list that AppRun.next hands back.
		AppRun.click(nuovo, R.id.btnSalva);
		until(() -> shows(R.string.dialog_componente_aggiunto));
		press(AlertDialog.BUTTON_POSITIVE);
		return AppRun.next(nuovo);
	}

	/** Two spares: a new fork and a used bottle cage (which has an alert). */
	static Activity twoSpares() {
		// The fork is added first and the cage second, so tests expect the fork at row 0 and the
		// cage at row 1, with id_ricambio 2.
		Activity list = addSpare(spares(), FORK, "Fox", "Float", null, null);
		return addSpare(list, CAGE, "Shimano", "Xt", "9000", "30");
	}

	/** Taps the spare at this row of the list and opens its screen. */
	static Activity open(Activity list, int row) {
		// The list must be the one shown by this activity; the item click starts the spare's
		// screen, which AppRun.next returns.
		ListView lv = list.findViewById(R.id.listView1);
		shadowOf(lv).performItemClick(row);
		AppRun.idle();
		return AppRun.next(list);
	}

	/** The alert-state icon shown on a row of the list. */
	static int status(ListView lv, int row) {
		// Reads which drawable resource the row's status ImageView was set from; getChildAt counts
		// only laid-out rows, so the row must be on screen.
		return shadowOf(((ImageView) lv.getChildAt(row).findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
	}

	static String spare(int idComponente, String col) {
		// Returns the column from the first ElencoRicambi row for that component; get(0) throws if
		// there is none.
		return rows("select " + col + " from ElencoRicambi where id_componente = " + idComponente).get(0).get(col);
	}

	// add two spares, both listed, the used one gets its alert
	@Test
	public void addTwoSparesBothListed() {
		Activity list = twoSpares();
		String shown = AppRun.texts(list);
		assertTrue(shown, shown.contains("Fox Float") && shown.contains("Shimano Xt"));
		ListView lv = list.findViewById(R.id.listView1);
		// A new spare has no alerts and shows the green dot; the used cage shows the info dot,
		// backed by exactly one unseen alert row, with none for the fork.
		assertEquals(R.drawable.pallino_verde, status(lv, 0));
		assertEquals(R.drawable.pallino_info, status(lv, 1));
		assertEquals(2, rows("select * from ElencoRicambi").size());
		assertEquals("9000", spare(CAGE, "usatokm"));
		assertEquals(1, rows("select * from RicambiAvvisi where visto = 0 and id_componente = " + CAGE).size());
		assertEquals(0, rows("select * from RicambiAvvisi where id_componente = " + FORK).size());
	}

	// a harmless mistake — save without a model, or used without months: refused, nothing stored
	@Test
	public void savingIncompleteSpareIsRefused() {
		// Model left empty; a brand alone is not enough to save.
		Activity nuovo = newSpare(spares(), CAGE, "Shimano", "", null, null);
		AppRun.click(nuovo, R.id.btnSalva);
		assertTrue(shown(alert()).contains(s(R.string.dialog_necessario_inserire_dati_ricambio)));
		press(AlertDialog.BUTTON_POSITIVE);
		// Second attempt with used ticked and km given but months left out, which gives a
		// different refusal.
		AppRun.click(nuovo, R.id.chkUsato);
		AppRun.click(nuovo, R.id.txtModello);
		type(R.id.txtInputText, "Xt");
		AppRun.clickInDialog(R.id.btnConferma);
		AppRun.click(nuovo, R.id.txtUsatoKm);
		answer(nuovo, "500");
		AppRun.click(nuovo, R.id.btnSalva);
		assertTrue(shown(alert()).contains(s(R.string.dialog_per_componente_usato_bisogna_inserire)));
		press(AlertDialog.BUTTON_POSITIVE);
		// The screen is still open after both refusals, and no row was written.
		assertFalse(nuovo.isFinishing());
		assertEquals(0, rows("select * from ElencoRicambi").size());
	}

	// open a spare from the list, swipe to the next one, arrow back
	@Test
	public void openSpareSwipeToTheNext() {
		Activity vedi = open(twoSpares(), 0);
		assertTrue(AppRun.texts(vedi).contains("Fox Float"));
		// The first spare has no previous one, so its left arrow is hidden.
		assertEquals(View.INVISIBLE, vedi.findViewById(R.id.button_left).getVisibility());
		View layout = vedi.findViewById(R.id.main_layout);
		long t0 = SystemClock.uptimeMillis();
		// Four touch events 10 ms apart at y 400, with x going 600, 450, 300, 150: down, two
		// moves, up. That makes a 450 px right-to-left swipe, which should bring up the next
		// spare.
		for (int i = 0; i < 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 600 - 150 * i, 400, 0));
		AppRun.idle();
		String shown = AppRun.texts(vedi);
		assertTrue(shown, shown.contains("Shimano Xt") && !shown.contains("Fox Float"));
		ListView alerts = vedi.findViewById(R.id.listaLavori);
		// The cage's alert list holds its text under the key alert; the last spare hides its right
		// arrow.
		assertEquals("Check for damage", ((Hashtable<?, ?>) alerts.getAdapter().getItem(0)).get("alert"));
		assertEquals(View.INVISIBLE, vedi.findViewById(R.id.button_right).getVisibility());
		AppRun.click(vedi, R.id.button_left);
		assertTrue(AppRun.texts(vedi).contains("Fox Float"));
	}

	// tag a spare, then find it in the list by that tag
	@Test
	public void tagSpareThenFilterByTag() {
		Activity vedi = open(twoSpares(), 1);
		((EditText) vedi.findViewById(R.id.tags)).setText("winter");
		// Back saves the tags and leaves the spare's screen, so the row is read before the list is
		// taken.
		vedi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
		assertEquals("winter", spare(CAGE, "tags"));
		Activity list = AppRun.next(vedi);
		AppRun.click(list, R.id.btnFind);
		// The find dialog builds one child view per known tag; the first child holds the only tag
		// here.
		ViewGroup tags = ShadowDialog.getLatestDialog().findViewById(R.id.linearTagsHolder);
		TextView tag = (TextView) ((ViewGroup) tags.getChildAt(0)).findViewById(R.id.tagName);
		assertEquals("winter", tag.getText().toString().trim());
		tag.performClick();
		AppRun.clickInDialog(R.id.btnFind);
		String shown = AppRun.texts(list);
		assertTrue(shown, shown.contains("Shimano Xt") && !shown.contains("Fox Float"));
		// The chosen tag filter is remembered in preferences under SPARE_FILTER.
		assertEquals("winter", new PreferencesUtils(AppRun.app()).getFromPreferences(PreferencesUtils.SPARE_FILTER));
	}

	// bulk delete one of two spares; pressing delete with nothing ticked does nothing
	@Test
	public void bulkDeleteOneSpare() {
		Activity list = twoSpares();
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnCancellaRicambi);
		Activity tool = AppRun.next(list);
		// Kept to show that pressing the action button with nothing ticked opens no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		AppRun.click(tool, R.id.btnAzione);
		assertSame(before, ShadowDialog.getLatestDialog());
		ListView lv = tool.findViewById(R.id.listView1);
		assertEquals(2, lv.getCount());
		// Ticks row 1, the cage; the action then asks for confirmation and reports the removal.
		shadowOf(lv).performItemClick(1);
		AppRun.click(tool, R.id.btnAzione);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shows(R.string.dialog_componenti_rimossi));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(tool.isFinishing());
		assertEquals(1, rows("select * from ElencoRicambi").size());
		assertEquals(0, rows("select * from ElencoRicambi where id_componente = " + CAGE).size());
		// The cage's alert goes with it, and the fork never had one, so the alert table ends up
		// empty.
		assertEquals(0, rows("select * from RicambiAvvisi").size());
	}

	// export the spares to a zip; importing is disabled in the free edition
	@Test
	public void exportSparesImportIsPaidOnly() throws Exception {
		Activity list = twoSpares();
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImportaEsporta);
		// The import button is present but disabled.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnImportaCompCsv).isEnabled());
		AppRun.clickInDialog(R.id.btnEsportaCompCsv);
		// Confirms the export question; the file is written in the background, so the done dialog
		// is polled for.
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> shows(R.string.dialog_esportato_in));
		// The zip named Spare_parts.components in the public download folder holds its XML under
		// an entry name with a leading slash, which must contain both models and the used km.
		File zip = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "Spare_parts.components");
		try (ZipFile z = new ZipFile(zip)) {
			String xml = new String(z.getInputStream(z.getEntry("/export.xml")).readAllBytes(), "UTF-8");
			assertTrue(xml, xml.contains("Float") && xml.contains("Xt") && xml.contains("9000"));
		}
	}

	// the workshop PDF of the spares' open alerts is written
	@Test
	public void sparesPdfIsWritten() throws Exception {
		Activity list = twoSpares();
		// Write permission is granted before the report is asked for, as the PDF goes to external
		// storage.
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnCreaReport);
		press(AlertDialog.BUTTON_POSITIVE);
		until(() -> shows(R.string.dialog_generata_nella));
		File pdf = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "Workshop_Spare_parts.pdf");
		// Text extraction runs the host's pdftotext tool, which must be installed; its exit code 0
		// is checked after its output is read.
		Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, p.waitFor());
		// Only spares with open alerts appear: the cage and its alert text are there, the fork is
		// not.
		assertTrue(text, text.contains("Shimano") && text.contains("Check for damage") && !text.contains("Float"));
	}

	// tick off a spare's alert with the date the work was done
	@Test
	public void tickOffSpareAlert() {
		Activity vedi = open(twoSpares(), 1);
		ListView lv = vedi.findViewById(R.id.listaLavori);
		// Tapping the alert asks whether to mark it done; the positive answer opens a date screen
		// started for a result.
		shadowOf(lv).performItemClick(0);
		press(AlertDialog.BUTTON_POSITIVE);
		answer(vedi, "03/11/2026 09:30");
		Hashtable<String, String> a = rows("select * from RicambiAvvisi where id_componente = " + CAGE).get(0);
		assertEquals("1", a.get("visto"));
		// The answered text is read day first: its first field is stored in giorno_visto and its
		// second in mese_visto.
		assertEquals("2026/11/3", a.get("anno_visto") + "/" + a.get("mese_visto") + "/" + a.get("giorno_visto"));
		// With its only alert done, the cage's alert list is hidden.
		assertEquals(View.INVISIBLE, lv.getVisibility());
	}

	// swap a front part for the rear one; a part with no pair cannot be swapped
	@Test
	public void swapFrontRear() {
		Activity list = addSpare(spares(), FORK, "Fox", "Float", null, null);
		// Component 10 is added as the second spare, id_ricambio 2, and opened at row 1.
		Activity vedi = open(addSpare(list, 10, "Sram", "Red", null, null), 1);
		String before = ((TextView) vedi.findViewById(R.id.txtComponente)).getText().toString();
		AppRun.click(vedi, R.id.btnSpostaAntPost);
		assertEquals(s(R.string.messagetoast_scambio_completato), ShadowToast.getTextOfLatestToast());
		// After the swap, spare 2 holds component -25 and keeps its model.
		assertEquals("-25|Red", rows("select * from ElencoRicambi where id_ricambio = 2").get(0).get("id_componente") + "|" + spare(-25, "modello"));
		assertNotEquals(before, ((TextView) vedi.findViewById(R.id.txtComponente)).getText().toString());
		// The left arrow returns to the fork, whose swap button is disabled.
		AppRun.click(vedi, R.id.button_left);
		assertFalse(vedi.findViewById(R.id.btnSpostaAntPost).isEnabled());
	}

	// edit brand and model from the spare's screen
	@Test
	public void editBrandModel() {
		Activity vedi = open(twoSpares(), 1);
		AppRun.click(vedi, R.id.txtMarcaModello);
		Dialog d = ShadowDialog.getLatestDialog();
		// The brand field opens a screen answered like any other, while the model is typed
		// directly; on save "record" is stored capitalized as "Record".
		d.findViewById(R.id.txtInputText1).performClick();
		answer(vedi, "Campagnolo");
		((EditText) d.findViewById(R.id.txtInputText2)).setText("record");
		d.findViewById(R.id.btnConferma).performClick();
		AppRun.idle();
		assertEquals("Campagnolo Record", spare(CAGE, "marca") + " " + spare(CAGE, "modello"));
		// Only the opened spare changes.
		assertEquals("Fox", spare(FORK, "marca"));
		assertTrue(AppRun.texts(vedi).contains("Campagnolo Record"));
	}

	// hide the spare's info alerts
	@Test
	public void alertVisibilityPerSpare() {
		Activity vedi = open(twoSpares(), 1);
		AppRun.click(vedi, R.id.btnOpzioniAvvisi);
		Intent asked = shadowOf(vedi).getNextStartedActivityForResult().intent;
		// All three alert kinds start visible for a new spare.
		assertArrayEquals(new boolean[] {true, true, true}, asked.getBooleanArrayExtra("LastValue"));
		// Hides the first kind; the stored flags show it maps to vediinfo, while vediattn stays on
		// and the fork is untouched.
		shadowOf(vedi).receiveResult(asked, 301123, new Intent().putExtra("ReturnedValue", new boolean[] {false, true, true}));
		// Resumes as after returning from the picker, so the screen refreshes its alert list.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(vedi);
		assertEquals("0", spare(CAGE, "vediinfo"));
		assertEquals("1", spare(CAGE, "vediattn"));
		assertEquals("1", spare(FORK, "vediinfo"));
		// The cage's only alert is of the hidden kind, so its list is hidden.
		assertEquals(View.INVISIBLE, vedi.findViewById(R.id.listaLavori).getVisibility());
	}

	// remove a spare with its alerts and mounting history; the other spare stays
	@Test
	public void removeSpare() {
		Activity list = twoSpares();
		// One mounting-history row per spare, id 1 with the fork and id 2 with the cage, inserted
		// straight into MontaggiRicambio.
		for (int id = 1; id <= 2; id++) // the history a spare taken off a bike has
			new DBClass(AppRun.app()).FastExecuteUpdate("insert into MontaggiRicambio values (" + id + ", 'bike-1', " + (id == 1 ? FORK : CAGE) + ", '0', 100, 2)");
		Activity vedi = open(list, 1);
		AppRun.click(vedi, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnRimuoviComponente);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shows(R.string.dialog_componente_rimosso));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows("select * from ElencoRicambi where id_componente = " + CAGE).size());
		assertEquals(0, rows("select * from RicambiAvvisi").size());
		assertEquals(1, rows("select * from ElencoRicambi where id_componente = " + FORK).size());
		// Only the fork's history row, id_ricambio 1, remains.
		assertEquals("1", rows("select id_ricambio from MontaggiRicambio").get(0).get("id_ricambio"));
		assertEquals(1, rows("select * from MontaggiRicambio").size());
		// Closing leaves for the list, which still shows the fork.
		assertTrue(AppRun.texts(AppRun.next(vedi)).contains("Fox Float"));
	}

	// the spare's work history is a paid feature
	@Test
	public void workHistoryIsPaidOnly() {
		Activity vedi = open(twoSpares(), 1);
		// The head of the started-intent queue must be the same object after the tap, as the
		// refused feature starts nothing.
		Intent last = shadowOf(vedi).peekNextStartedActivity();
		AppRun.click(vedi, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnStoricoLavori);
		assertTrue(shows(R.string.label_funzione_disponibile_versione_pagamento));
		assertSame(last, shadowOf(vedi).peekNextStartedActivity());
	}

	// record early work on a spare
	@Test
	public void earlyWorkOnSpare() {
		Activity vedi = open(twoSpares(), 0);
		AppRun.click(vedi, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnLavAnticipato);
		Activity early = AppRun.next(vedi);
		ListView lv = early.findViewById(R.id.listView1);
		// Keeps the first job's id_scadenza so the stored alert can be matched after the date is
		// answered.
		Object job = ((Hashtable<?, ?>) lv.getAdapter().getItem(0)).get("id_scadenza");
		shadowOf(lv).performItemClick(0);
		answer(early, "03/11/2026 09:30");
		// Exactly one fork alert for that job is marked seen with the answered year; the cage's
		// unseen alert is left as it was.
		assertEquals(1, rows("select * from RicambiAvvisi where visto = 1 and anno_visto = 2026 and id_scadenza = " + job + " and id_componente = " + FORK).size());
		assertEquals(1, rows("select * from RicambiAvvisi where visto = 0 and id_componente = " + CAGE).size());
	}

	// the free edition allows early work until a spare has more than four jobs done
	@Test
	public void earlyWorkCapInFree() {
		Activity vedi = open(addSpare(spares(), FORK, "Fox", "Float", null, null), 0);
		AppRun.click(vedi, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnLavAnticipato);
		Activity early = AppRun.next(vedi);
		// Five early jobs on rows 0, 1, 2, 3, 0; each needs its date answered before the next tap.
		for (int i = 0; i < 5; i++) {
			shadowOf((ListView) early.findViewById(R.id.listView1)).performItemClick(i % 4);
			answer(early, "03/11/2026 09:30");
		}
		// Goes back to the spare's screen, where the sixth attempt shows the limit message and
		// starts nothing, while the five done jobs stay stored.
		early.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
		vedi = AppRun.next(early);
		Intent last = shadowOf(vedi).peekNextStartedActivity();
		AppRun.click(vedi, R.id.btnOpzioniLavori);
		AppRun.clickInDialog(R.id.btnLavAnticipato);
		assertTrue(shows(R.string.dialog_numero_limitato_interventi_acquista_versione_commerciale));
		assertSame(last, shadowOf(vedi).peekNextStartedActivity());
		assertEquals(5, rows("select * from RicambiAvvisi where visto = 1").size());
	}

	// a note on a spare; the free edition allows one
	@Test
	public void oneNotePerSpareInFree() {
		Activity vedi = open(twoSpares(), 1);
		AppRun.click(vedi, R.id.btnNote);
		Activity notes = AppRun.next(vedi);
		AppRun.click(notes, R.id.btnNuovaNota);
		Activity nota = AppRun.next(notes);
		((EditText) nota.findViewById(R.id.txtTitoloComponente)).setText("pressure");
		((EditText) nota.findViewById(R.id.txtNotaComponente)).setText("80 psi");
		// Confirming saves and closes; the title is stored with a capital first letter, and the
		// note is tied to id_ricambio 2 and the cage.
		AppRun.click(nota, R.id.btnConferma);
		assertTrue(nota.isFinishing());
		Hashtable<String, String> n = rows("select * from RicambiNoteComponenti").get(0);
		assertEquals("Pressure|80 psi|2|" + CAGE, n.get("titolo") + "|" + n.get("nota") + "|" + n.get("id_ricambio") + "|" + n.get("id_componente"));
		// On a second new note the limit message shows instead of a new note screen.
		Intent last = shadowOf(notes).peekNextStartedActivity();
		AppRun.click(notes, R.id.btnNuovaNota);
		assertTrue(shows(R.string.dialog_numero_limitato_note_componenti_acquista_versione_commerciale));
		assertSame(last, shadowOf(notes).peekNextStartedActivity());
	}

	// a photo taken with the camera is stored for the spare, with its thumbnails
	@Test
	public void photoOfSpare() throws Exception {
		Activity vedi = open(twoSpares(), 1);
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Tapping the photo offers a source; taking a photo starts the camera for a result.
		AppRun.click(vedi, R.id.immagineComponentePort);
		AppRun.clickInDialog(R.id.btnScattaFoto);
		Intent camera = shadowOf(vedi).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// cameraShoots produces the picture before the OK result is delivered.
		AppRun.cameraShoots();
		shadowOf(vedi).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo is stored in the background, so the test polls until its row appears.
		until(() -> rows("select * from FotoRicambi").size() > 0);
		assertEquals("2|" + CAGE, rows("select * from FotoRicambi").get(0).get("id_ricambio") + "|" + rows("select * from FotoRicambi").get(0).get("id_componente"));
		// The thumbnail is named id_ricambio_id_componente_mini.jpg, here 2_84_mini.jpg.
		assertTrue(new File(StorageUtils.SPARE_THUMB_FOLDER(AppRun.app()) + "2_" + CAGE + "_mini.jpg").exists());
	}

	/**
	 * Same photo flow, with the screen paused, stopped, restarted and started around the shot and
	 * the result delivered before resume; exactly one photo row must come of it, and the
	 * alert-kind flags must still match the database.
	 */
	@Test
	public void photoOfSpareIsSavedWhenTheScreenRestartsAroundTheCamera() throws Exception {
		Activity vedi = open(twoSpares(), 1);
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.click(vedi, R.id.immagineComponentePort);
		AppRun.clickInDialog(R.id.btnScattaFoto);
		Intent camera = shadowOf(vedi).getNextStartedActivityForResult().intent;
		// the camera covers the screen, which is stopped and started again before the shot comes back
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		ins.callActivityOnPause(vedi);
		ins.callActivityOnStop(vedi);
		AppRun.cameraShoots();
		ins.callActivityOnRestart(vedi);
		ins.callActivityOnStart(vedi);
		shadowOf(vedi).receiveResult(camera, Activity.RESULT_OK, null);
		ins.callActivityOnResume(vedi);
		until(() -> new File(StorageUtils.SPARE_THUMB_FOLDER(AppRun.app()) + "2_" + CAGE + "_mini.jpg").exists());
		assertEquals(1, rows("select * from FotoRicambi where id_ricambio = 2").size());
		AppRun.click(vedi, R.id.btnOpzioniAvvisi); // the spare's alert kinds are still the ones stored
		assertArrayEquals(new boolean[] {true, true, true}, shadowOf(vedi).getNextStartedActivityForResult().intent.getBooleanArrayExtra("LastValue"));
	}
}
