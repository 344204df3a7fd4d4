/*
 * Exercises the bike park list opened from the main menu: which bikes it shows, adding a bike
 * through its picker screens up to the free edition's limit, importing an exported bike, the
 * stats, waypoints and spare-parts buttons, swiping between bikes and the file picker screen. Its
 * static helpers are shared with BikeJobsTest: bike and exec write rows straight into the
 * database, query reads them back, and park, openBike, pick and press drive screens and dialogs by
 * following each started activity, result or dialog through AppRun. Each test starts from fresh
 * statics, reset in fresh.
 */
package it.obvaria.bikeactivitylib.bici;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.function.Consumer;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensili;
import it.obvaria.bikeactivitylib.ricambi.ElencoRicambi;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tracce.ElencoWaypoints;
import it.obvaria.testsupport.AppRun;

/** Jobs of the bike park, from the main menu's Bikes button. */
@RunWith(RobolectricTestRunner.class)
public class BikeParkJobsTest {

	// ---- helpers shared with BikeJobsTest ----

	static Activity park() {
		// Each call starts Main again and follows the bikes button, so a test calling it after
		// changing data gets a new park screen built from the current rows.
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnParcoBici);
		return AppRun.next(menu);
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.listView1);
	}

	static String rows(Activity a) {
		ListView lv = list(a);
		StringBuilder sb = new StringBuilder();
		// Row views are built from the adapter rather than read from the list's children, so rows
		// not laid out still count; each row ends with "--\n", and the result is empty when no
		// adapter is set.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			sb.append(AppRun.texts(lv.getAdapter().getView(i, null, lv))).append("--\n");
		return sb.toString();
	}

	/** Taps row {@code pos} of the park's list and follows to the bike view. */
	static Activity openBike(Activity park, int pos) {
		ListView lv = list(park);
		// The row's own view is passed with its position, so the list's click listener gets a real
		// row view for that bike.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return AppRun.next(park);
	}

	static ArrayList<Hashtable<String, String>> query(String sql) {
		// Each helper opens its own DBClass and closes it in finally, so no connection stays open
		// between test steps, even when the statement throws.
		DBClass db = new DBClass(AppRun.app());
		db.OpenDb();
		// Rows come back keyed by column name with string values; a column alias sets the key, as
		// in "sum(km) km" read with get("km").
		try { return db.ExecuteQuery(sql); } finally { db.CloseDb(); }
	}

	static void exec(String sql, Object... args) {
		DBClass db = new DBClass(AppRun.app());
		db.OpenDb();
		// Extra arguments are bound to the ? placeholders, so names and ids need no quoting in the
		// SQL.
		try { db.getDatabase().execSQL(sql, args); } finally { db.CloseDb(); }
	}

	/** A bike as NuovaBici stores it (road bike, its standard parts, its mileage years), bought in January 2020. */
	static void bike(int id, String marca, String modello, boolean venduta) {
		// Fixed size 2, use 1 and type 1, weight '9', cost '1000', unique id "u" plus the id, and
		// venduta "1" or "0" as asked; dismessa is always '0'.
		exec("insert into ParcoBici (id_bici,id_taglia,id_utilizzo,id_tipologia,marca,modello,annoproduzione,"
				+ "annoacquisto,meseacquisto,peso,costoacquisto,note,usatakm,usatamesi,unique_bike_id,venduta,dismessa) "
				+ "values (?,2,1,1,?,?,2020,2020,1,'9','1000','',0,0,?,?,'0')", id, marca, modello, "u" + id, venduta ? "1" : "0");
		// Copies every part the initial kit lists for use 1 and type 1, marked original with 0
		// used km, so a bike has the same parts a new one of that kind gets.
		exec("insert into ElencoComponenti (id_bici,id_componente,id_macrotipocomponente,annomontaggio,mesemontaggio,"
				+ "giornomontaggio,oramontaggio,minutomontaggio,descrizione,vediinfo,vedisost,vediattn,usatokm,usatomesi,componente_originale,timestamp) "
				+ "select ?,id_componente,id_macrotipocomponente,2020,1,1,0,0,descrizione,1,1,1,0,0,1,0 from Componenti where id_componente in "
				+ "(select id_componente from dotazioneiniziale where id_utilizzo=1 and id_tipologia=1)", id);
		DBClass db = new DBClass(AppRun.app());
		db.OpenDb();
		// Mileage years run from the purchase year to the current year, so tests can update this
		// month's and last year's rows.
		try { new MileageUtils(db).insertYears("" + id, 2020, Calendar.getInstance().get(Calendar.YEAR)); } finally { db.CloseDb(); }
	}

	static String dialogText() {
		// The whole window's decor view is passed to AppRun.texts instead of the message view
		// alone, so checks can match text from any view of the dialog.
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		AppRun.idle();
	}

	/** Opens the picker a screen started for a result, lets the user act on it and hands its answer back. */
	static void pick(Activity from, Consumer<Activity> user) {
		// The order matters: take the result start, drop its copy from the plain start queue, open
		// the picker from its intent, let the user act, then hand the picker's result code and
		// intent to the caller's onActivityResult; a picker that sets no result answers
		// RESULT_CANCELED.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		Activity tool = AppRun.open(r.intent);
		user.accept(tool);
		shadowOf(from).callOnActivityResult(r.requestCode, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
		AppRun.idle();
	}

	static void confirm(Activity tool) {
		AppRun.click(tool, R.id.btnConferma);
	}

	static Class<?> nextClass(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		// A class that can't be loaded fails the test through AssertionError; an intent with no
		// component throws NullPointerException here.
		try { return Class.forName(i.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
	}

	@Before
	public void fresh() throws Exception {
		AppRun.freshStatics();
	}

	// ---- jobs ----

	@Test
	public void listShowsActiveBikesAndTogglesSoldOnes() {
		bike(1, "Bianchi", "Oltre", false);
		bike(2, "Cinelli", "Vigorelli", true);
		Activity park = park();
		// Only the unsold bike shows at first; after the all-bikes toggle the sold one shows too,
		// with the sold label, and is listed after the unsold one.
		String shown = rows(park);
		assertTrue(shown, shown.contains("Bianchi Oltre"));
		assertFalse(shown, shown.contains("Vigorelli"));
		AppRun.click(park, R.id.btnAllBikes);
		shown = rows(park);
		assertTrue(shown, shown.contains("Bianchi Oltre") && shown.contains("Cinelli Vigorelli") && shown.contains(park.getString(R.string.label_venduta)));
		assertTrue(shown, shown.indexOf("Vigorelli") > shown.indexOf("Oltre"));
	}

	@Test
	public void addABikeThroughItsPickersThenTheFreeLimit() {
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity park = park();
		// With an empty park the screen opens asking to add a bike; its positive button leads to
		// the options dialog, whose new-bike button starts NuovaBici.
		assertTrue(dialogText(), dialogText().contains("Add a bike?"));
		press(DialogInterface.BUTTON_POSITIVE);
		AppRun.clickInDialog(R.id.btnNuovaBici);
		Activity nb = AppRun.next(park);
		assertTrue(nb instanceof NuovaBici);

		AppRun.click(nb, R.id.txtMarca);
		// Pickers confirmed without changes keep their preset values; the weight keys give 12,
		// stored as "12.00", and the keys 9, 0, 0 give a cost stored as "900.00".
		pick(nb, BikeParkJobsTest::confirm);
		((Spinner) nb.findViewById(R.id.spinnerTipologia)).setSelection(1);
		AppRun.idle();
		((Spinner) nb.findViewById(R.id.spinnerTaglia)).setSelection(2);
		((Spinner) nb.findViewById(R.id.spinnerUtilizzo)).setSelection(1);
		AppRun.click(nb, R.id.txtMeseAnnoAcquisto);
		pick(nb, BikeParkJobsTest::confirm);
		AppRun.click(nb, R.id.txtAnnoProduzione);
		pick(nb, BikeParkJobsTest::confirm);
		AppRun.click(nb, R.id.txtPeso);
		pick(nb, t -> { AppRun.click(t, R.id.btnNum); AppRun.click(t, R.id.btnNum2); confirm(t); });
		AppRun.click(nb, R.id.txtCostoDiAcquisto);
		pick(nb, t -> { AppRun.click(t, R.id.btnNum9); AppRun.click(t, R.id.btnNum0); AppRun.click(t, R.id.btnNum0); confirm(t); });

		// the model is missing: the save is refused
		AppRun.click(nb, R.id.btnSalva);
		assertTrue(dialogText(), dialogText().contains("Model"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, query("select * from parcobici").size());

		AppRun.click(nb, R.id.txtModello);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtInputText)).setText("stumpy");
		AppRun.clickInDialog(R.id.btnConferma);
		AppRun.click(nb, R.id.btnSalva);
		assertTrue(dialogText(), dialogText().contains("is now in your bike garage"));
		Hashtable<String, String> row = query("select * from parcobici").get(0);
		assertEquals("Stumpy", row.get("modello"));
		assertEquals("12.00", row.get("peso"));
		assertEquals("900.00", row.get("costoacquisto"));
		// The new bike gets one part per initial kit row of type 1 and its chosen use, some
		// mileage rows, and exactly one backup schedule row.
		assertEquals(query("select * from dotazioneiniziale where id_tipologia=1 and id_utilizzo=" + row.get("id_utilizzo")).size(),
				query("select * from elencocomponenti where id_bici=1").size());
		assertFalse(query("select * from mileage where id_bici=1").isEmpty());
		assertEquals(1, query("select * from schedulebackup where id_bici=1").size());

		// Closing the success dialog returns to the park with the new bike; with that bike in the
		// park, both new bike and import answer with a purchase dialog and start no screen.
		press(DialogInterface.BUTTON_POSITIVE);
		park = AppRun.next(nb);
		assertTrue(rows(park), rows(park).contains("Stumpy"));
		AppRun.click(park, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnNuovaBici);
		assertTrue(dialogText(), dialogText().contains("Buy"));
		assertNull(shadowOf(park).getNextStartedActivity());
		assertFalse(park.isFinishing());
		press(DialogInterface.BUTTON_NEGATIVE);
		AppRun.click(park, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImportaBici);
		assertTrue(dialogText(), dialogText().contains("Buy"));
	}

	@Test
	public void importABikeFromThePhone() throws Exception {
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		bike(1, "Bianchi", "Oltre", true); // sold: the free edition lets a bike in while none is active
		Activity park = park();
		AppRun.click(park, R.id.btnAllBikes);
		File exported = BikeJobsTest.exportBike(openBike(park, 0));
		// the system picker (the host) hands back a content Uri of the file the user picked
		File picked = new File(AppRun.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), exported.getName());
		Files.copy(exported.toPath(), picked.toPath());
		ProviderInfo pi = new ProviderInfo();
		pi.authority = AppRun.app().getPackageName() + ".provider";
		pi.grantUriPermissions = true;
		Robolectric.buildContentProvider(FileProvider.class).create(pi);
		Uri uri = FileProvider.getUriForFile(AppRun.app(), pi.authority, picked);
		shadowOf(AppRun.app().getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
		park = park();
		AppRun.click(park, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImportaBici);
		AppRun.clickInDialog(R.id.btnSmartphone);
		ShadowActivity.IntentForResult r = shadowOf(park).getNextStartedActivityForResult();
		// The import starts a chooser wrapping ACTION_OPEN_DOCUMENT; the result hands the content
		// Uri back as data, and the import finishes later, hence the wait for its dialog.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, r.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		shadowOf(park).callOnActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
		BikeJobsTest.waitFor(() -> dialogText().contains("Bike imported"));
		assertEquals(2, query("select 1 from parcobici where modello = 'Oltre'").size());
		// Only the original and the imported bike exist, so all part rows must be twice bike 1's,
		// meaning the imported bike got the same number of parts.
		assertEquals(2 * query("select 1 from elencocomponenti where id_bici = 1").size(), query("select 1 from elencocomponenti").size());
	}

	@Test
	public void statsWaypointsAndSparePartsButtonsOpenTheirScreens() {
		bike(1, "Bianchi", "Oltre", false);
		Activity park = park();
		AppRun.click(park, R.id.btnStats);
		Intent i = shadowOf(park).getNextStartedActivity();
		// Both extras travel as strings: all_bikes "1" and anno as the current year.
		assertEquals("1", i.getStringExtra("all_bikes"));
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), i.getStringExtra("anno"));
		assertTrue(StatisticheMensili.class.isAssignableFrom(classOf(i)));
		assertNotNull(AppRun.open(i));
		AppRun.click(park, R.id.btnWaypoints);
		assertTrue(AppRun.next(park) instanceof ElencoWaypoints);
		AppRun.click(park, R.id.btnRicambi);
		assertTrue(AppRun.next(park) instanceof ElencoRicambi);
	}

	@Test
	public void swipeOnABikeMovesToTheOtherBike() {
		bike(1, "Bianchi", "Oltre", false);
		bike(2, "Cinelli", "Vigorelli", false);
		Activity vb = openBike(park(), 0);
		TextView name = vb.findViewById(R.id.txtBici);
		assertTrue(name.getText().toString(), name.getText().toString().contains("Oltre"));
		// A swipe from x 600 to x 100 moves to the next bike, and the reverse swipe comes back to
		// the first one.
		swipe(vb, 600, 100);
		assertTrue(name.getText().toString(), name.getText().toString().contains("Vigorelli"));
		swipe(vb, 100, 600);
		assertTrue(name.getText().toString(), name.getText().toString().contains("Oltre"));
	}

	static void swipe(Activity a, float fromX, float toX) {
		View v = a.findViewById(R.id.scrollView1);
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE at the midpoint and UP 40 ms after DOWN, all at y 300 on scrollView1; from
		// 600 to 100 the move passes through 350.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		AppRun.idle();
	}

	@Test
	public void fileDialogListsFilesOfTheAskedTypeAndReturnsThePick() throws Exception {
		File dir = new File(AppRun.app().getExternalFilesDir(null), "pick");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.bike").createNewFile();
		new File(dir, "b.txt").createNewFile();
		AppRun.startMain();
		// file_type "bike" must list the .bike file, the sub/ folder and the ../ entry, and leave
		// out b.txt.
		Intent i = new Intent().putExtra("file_type", "bike").putExtra("START_PATH", dir.getAbsolutePath());
		ToolFileDialog fd = AppRun.open(ToolFileDialog.class, i);
		String shown = rows(fd);
		assertTrue(shown, shown.contains("a.bike") && shown.contains("sub/") && shown.contains("../"));
		assertFalse(shown, shown.contains("b.txt"));
		ListView lv = list(fd);
		// The last row is picked, at row count minus one from the "--\n" separators; that row must
		// be a.bike, whose absolute path comes back in RESULT_PATH with result code 201123 before
		// the screen finishes.
		int pos = shown.split("--\n").length - 1;
		lv.performItemClick(null, pos, pos);
		assertEquals(201123, shadowOf(fd).getResultCode());
		assertEquals(new File(dir, "a.bike").getAbsolutePath(), shadowOf(fd).getResultIntent().getStringExtra("RESULT_PATH"));
		assertTrue(fd.isFinishing());
	}
}
