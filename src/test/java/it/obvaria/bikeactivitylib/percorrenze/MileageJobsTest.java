/*
 * Drives the mileage screens as a user would, through clicks, list taps and faked results from the
 * input tools, after adding a bike through the new-bike form. setUp makes AsyncTasks run inline so
 * database work finishes before each assertion. It then starts Main and saves a bike bought in May
 * of last year; park keeps the bike park screen and menu keeps the main menu. Helpers answer the
 * tool each screen opened with the request code and extras that screen waits for, and col reads
 * the database directly. The jobs cover the years list, monthly km and elevation, the mileage log,
 * CSV export, the charts, and the features limited to the paid edition.
 */
package it.obvaria.bikeactivitylib.percorrenze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.bici.NuovaBici;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.tracce.TrackJobsTest;
import it.obvaria.testsupport.AppRun;

/** Jobs of the mileage screens, reached as a user reaches them with a bike added through the program. */
@RunWith(RobolectricTestRunner.class)
public class MileageJobsTest {
	/**
	 * Computed once, when the class loads. It is the newest year in the list, while Y-1 is the
	 * purchase year.
	 */
	static final int Y = Calendar.getInstance().get(Calendar.YEAR);
	Activity menu, park;

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so their database writes are done by the time the
		// test continues.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		menu = AppRun.startMain();
		addBike("Bianchi", "Oltre");
		// 24 rows means twelve months for each of the two years, Y-1 and Y.
		assertEquals("24", col("select count(*) from mileage where id_bici = 1"));
	}

	/** The new-bike form filled as the user does (bought in May of last year) and saved; then the bike park. */
	void addBike(String brand, String model) {
		NuovaBici nb = AppRun.open(NuovaBici.class, new Intent());
		((Spinner) nb.findViewById(R.id.spinnerTipologia)).setSelection(1);
		// Idling after the type, and again after size and use, lets the selection handlers run
		// before the next fields are filled.
		AppRun.idle();
		((Spinner) nb.findViewById(R.id.spinnerTaglia)).setSelection(1);
		((Spinner) nb.findViewById(R.id.spinnerUtilizzo)).setSelection(1);
		AppRun.idle();
		fill(nb, R.id.txtMarca, brand, null);
		// The model is typed into a dialog, unlike the brand, which comes back from an input tool.
		AppRun.click(nb, R.id.txtModello);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtInputText)).setText(model);
		AppRun.clickInDialog(R.id.btnConferma);
		// Month and year come back together, as the first and second returned values.
		fill(nb, R.id.txtMeseAnnoAcquisto, "5", "" + (Y - 1));
		fill(nb, R.id.txtAnnoProduzione, "" + (Y - 1), null);
		AppRun.click(nb, R.id.btnSalva);
		// Confirms the dialog shown on save; the next activity started is the bike park.
		press(DialogInterface.BUTTON_POSITIVE);
		park = AppRun.next(nb);
	}

	// ---- helpers ----

	static ArrayList<Hashtable<String, String>> sql(String q) {
		return new DBClass(AppRun.app()).FastExecuteQuery(q);
	}

	static String col(String q) {
		StringBuilder sb = new StringBuilder();
		// Joins the first value of each row with spaces. For example, rows 25 and 19.5 give "25
		// 19.5", and an empty result gives "".
		for (Hashtable<String, String> r : sql(q)) sb.append(r.values().iterator().next()).append(' ');
		return sb.toString().trim();
	}

	/** Taps a field and gives the value back as the input tool the app opened does on confirm. */
	static void fill(Activity a, int id, String v, String v2) {
		AppRun.click(a, id);
		answer(a, v, v2);
	}

	static void answer(Activity a, String v, String v2) {
		// Takes the pending start-for-result. The assertion fails if the last click opened no
		// tool.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no input tool opened", r);
		// Request code 99995 with v in both ReturnedValue and ReturnedValue1, so the reply fits
		// whichever of the two keys the screen reads.
		shadowOf(a).receiveResult(r.intent, 99995,
				new Intent().putExtra("ReturnedValue", v).putExtra("ReturnedValue1", v).putExtra("ReturnedValue2", v2));
		AppRun.idle();
	}

	static void press(int which) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(which).performClick();
		AppRun.idle();
	}

	static String dialogText() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	static void tapRow(Activity a, int row) {
		((ListView) a.findViewById(R.id.listView1)).performItemClick(null, row, row);
		AppRun.idle();
	}

	/** Main menu → km of the month → the years list, which jumps to the newest year's months. */
	Activity monthsFromMenu() {
		AppRun.click(menu, R.id.btnKmMese);
		Activity years = AppRun.next(menu);
		return AppRun.next(years);
	}

	/** A month's km entered on PercorrenzeMensili: row tap, number tool, day/time tool. */
	static void enterKm(Activity months, int row, String km, String dayTime) {
		tapRow(months, row);
		// For the number tool, the second value is the append flag: "false" replaces the month's
		// km, and "true" adds to them, as in the mileage log test.
		answer(months, km, "false");
		answer(months, dayTime, "");
	}

	/** The number tool's measure button (km / elevation up / down): the screen reopens the tool for it. */
	static void switchMeasure(Activity a, String type) {
		// Answers the pending number tool with request code 100003 and a DataType. The screen then
		// opens a new tool, so the next answer goes to that one.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 100003, new Intent().putExtra("DataType", type));
		AppRun.idle();
	}

	/** The bike page's monthly km button: the years list as a list (not from the main menu). */
	Activity yearsFromBikePage() {
		tapRow(park, 0);
		Activity bike = AppRun.next(park);
		AppRun.click(bike, R.id.btnKmMensili);
		return AppRun.next(bike);
	}

	/** A year's months, tapped on the years list (row 0 = newest year). */
	Activity monthsOf(int row) {
		Activity years = yearsFromBikePage();
		tapRow(years, row);
		return AppRun.next(years);
	}

	/**
	 * Because Calendar.MONTH is zero-based, CM + 1 is the month number used in the date strings,
	 * such as "1/3/Y" in March.
	 */
	static final int CM = Calendar.getInstance().get(Calendar.MONTH); // row of the current month in year Y

	// ---- jobs ----

	@Test
	public void yearsListFromMainMenuOpensNewestYear() {
		AppRun.click(menu, R.id.btnKmMese);
		Activity years = AppRun.next(menu);
		assertTrue(years instanceof ElencoAnniPercorrenze);
		Activity months = AppRun.next(years);
		assertTrue(months instanceof PercorrenzeMensili);
		assertEquals("" + Y, months.getIntent().getStringExtra("anno"));
		// The years screen finishes itself once it has opened the months of year Y.
		assertTrue(years.isFinishing());
	}

	@Test
	public void addYear() {
		Activity years = yearsFromBikePage();
		assertTrue(AppRun.texts(years).contains(Y + "\n"));
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnNuovoAnno);
		Intent tool = shadowOf(years).peekNextStartedActivityForResult().intent;
		// The tool offers next year, this year and last year, in that order.
		assertEquals((Y + 1) + "|" + Y + "|" + (Y - 1), tool.getStringExtra("ElencoValori"));
		answer(years, "" + (Y + 1), null);
		// The new year gets twelve rows and the list grows from two years to three.
		assertEquals("12", col("select count(*) from mileage where id_bici = 1 and anno = " + (Y + 1)));
		assertTrue(dialogText().startsWith(getString(R.string.dialog_anno) + " " + (Y + 1)));
		assertEquals(3, ((ListView) years.findViewById(R.id.listView1)).getAdapter().getCount());
		// a year the bike already has is refused
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnNuovoAnno);
		answer(years, "" + Y, null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(getString(R.string.message_toast_gia_presente_per_questa_bici)));
		// Offering Y again leaves its twelve rows unchanged.
		assertEquals("12", col("select count(*) from mileage where id_bici = 1 and anno = " + Y));
	}

	@Test
	public void exportYearlyKmToCsvAndEmailIt() throws Exception {
		// Row 1 holds year Y-1, whose months start in May. So row 0 is May and row 7 is December,
		// which matches the 5 and 12 in the CSV below.
		enterKm(monthsOf(1), 0, "80", "20/5/" + (Y - 1) + " 9:05");
		enterKm(monthsOf(1), 7, "45.5", "3/12/" + (Y - 1) + " 18:00");
		enterKm(monthsOf(0), 0, "60", "7/1/" + Y + " 7:45");
		shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity years = yearsFromBikePage();
		// each year's total and monthly average (the purchase year counts from May: 125.5 / 8)
		assertTrue(AppRun.texts(years).contains(Y + "\nTextView: 60.0\nTextView: 60.00\nTextView: " + (Y - 1) + "\nTextView: 125.5\nTextView: 15.69\n"));
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaCsv);
		// The neutral button only shows the export help text.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(getString(R.string.dialog_testo_aiuto_export), dialogText());
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaCsv);
		press(DialogInterface.BUTTON_POSITIVE);
		// The file is named brand_model_purchaseYear_km_years.csv and is written to the public
		// download folder.
		java.io.File f = new java.io.File(it.obvaria.bikeactivitylib.utils.StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "Bianchi_Oltre_" + (Y - 1) + "_km_years.csv");
		assertTrue(dialogText(), f.exists());
		// The header is followed by one line per logged entry, ordered by year and month, with km
		// to one decimal.
		assertEquals(java.util.Arrays.asList("year;month;km;day;hour;minute", (Y - 1) + ";5;80.0;20;9;5",
				(Y - 1) + ";12;45.5;3;18;0", Y + ";1;60.0;7;7;45"), java.nio.file.Files.readAllLines(f.toPath()));
		// The negative button sends the file by mail: a started intent carries an ACTION_SEND
		// intent, whose stream is the file URI.
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent send = shadowOf(years).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("file://" + f.getParent() + "//" + f.getName(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// in Italian with miles, the file that the user agrees to overwrite is the one written
		assertTrue(new DBClass(AppRun.app()).FastExecuteUpdate("update Config set lang_code = 'it', unit_measure = 1"));
		years = yearsFromBikePage();
		java.io.File it = new java.io.File(f.getParent(), "Bianchi_Oltre_" + (Y - 1) + "_miglia_anni.csv");
		java.nio.file.Files.write(it.toPath(), "old".getBytes());
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaCsv);
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE); // overwrite: yes
		assertNotEquals("old", java.nio.file.Files.readAllLines(it.toPath()).get(0));
	}

	@Test
	public void importKmFromCsvIsPaidOnly() {
		Activity years = yearsFromBikePage();
		AppRun.click(years, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImportaCsv);
		// Import shows only the paid-edition message.
		assertTrue(dialogText().startsWith(getString(R.string.label_funzione_disponibile_versione_pagamento)));
	}

	@Test
	public void monthlyKmAndElevation() {
		Activity months = monthsFromMenu();
		// Row 2 is March, since year Y's months start in January.
		enterKm(months, 2, "120.5", "14/3/" + Y + " 10:30");
		assertEquals(getString(R.string.message_toast_percorrenza_salvata), ShadowToast.getTextOfLatestToast());
		assertEquals("120.5", col("select km from mileagelog where id_bici = 1 and anno = " + Y + " and mese = 3"));
		// the number tool switched to elevation up, then down
		for (String type : new String[] {"ELEVAZIONI_POS", "ELEVAZIONI_NEG"}) {
			tapRow(months, 2);
			switchMeasure(months, type);
			answer(months, type.endsWith("POS") ? "850" : "790", "false");
			answer(months, "15/3/" + Y + " 11:00", "");
		}
		// March then sums to 120.5 km, 850 up and 790 down, because the elevation entries leave
		// the km unchanged.
		assertEquals("120.5 850 790", col("select sum(km) || ' ' || sum(elevpos) || ' ' || sum(elevneg) from mileage where id_bici = 1 and anno = " + Y + " and mese = 3"));
		assertTrue(AppRun.texts(months), AppRun.texts(months).contains("March\nTextView: 120.5\nTextView: 850"));
	}

	@Test
	public void mistakesInTheMonthlyKmAreNotSaved() {
		Activity months = monthsFromMenu();
		// "12x" is not a number, and a date without a time is also refused. Neither entry reaches
		// the log or the mileage.
		enterKm(months, 2, "12x", "14/3/" + Y + " 10:30");
		assertEquals(getString(R.string.message_toast_percorrenza_non_salvata), ShadowToast.getTextOfLatestToast());
		enterKm(months, 2, "40", "14/3/" + Y); // a day without a time
		assertEquals("0", col("select count(*) from mileagelog"));
		assertEquals("0", col("select sum(km) from mileage where id_bici = 1"));
	}

	@Test
	public void deleteAYearThenTheNewYearIsOffered() {
		Activity months = monthsFromMenu();
		enterKm(months, 0, "33", "2/1/" + Y + " 8:00");
		AppRun.click(months, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnRimuoviAnno);
		// Removing the year deletes its rows from both mileage and mileagelog and closes the
		// months screen, while Y-1 keeps its twelve rows.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", col("select count(*) from mileage where anno = " + Y));
		assertEquals("0", col("select count(*) from mileagelog where anno = " + Y));
		assertEquals(getString(R.string.dialog_anno_cancellato), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(months.isFinishing());
		assertEquals("12", col("select count(*) from mileage where anno = " + (Y - 1)));
		AppRun.click(menu, R.id.btnKmMese);
		Activity years = AppRun.next(menu);
		// Once year Y is missing, opening the years list offers to add it again, with !ANNO!
		// replaced by the year. Accepting restores twelve rows and a two-year list.
		assertEquals(getString(R.string.dialog_vuoi_inserire_il_nuovo_anno).replace("!ANNO!", "" + Y), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("12", col("select count(*) from mileage where anno = " + Y));
		assertEquals(2, ((ListView) years.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void mileageLogOfAMonth() {
		Activity months = monthsFromMenu();
		enterKm(months, CM, "25", "1/" + (CM + 1) + "/" + Y + " 8:00");
		tapRow(months, CM);
		// The "true" flag adds 17 km as a second log entry, instead of replacing the 25.
		answer(months, "17", "true"); // added to the month
		answer(months, "2/" + (CM + 1) + "/" + Y + " 9:15", "");
		AppRun.click(months, R.id.btnMileageLog);
		Activity log = AppRun.next(months);
		ListView lv = log.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		// Editing the second entry changes only that entry. The month total becomes 25 + 19.5 =
		// 44.5, and the log sets result code 1.
		tapRow(log, 1);
		answer(log, "19.5", "false");
		assertEquals("25 19.5", col("select km from mileagelog where anno = " + Y + " order by timestamp"));
		assertEquals("44.5", col("select sum(km) from mileage where anno = " + Y));
		assertEquals(1, shadowOf(log).getResultCode());
		// Moves to a neighbouring month (the next one when the current month is January), which
		// has no entries.
		AppRun.click(log, CM > 0 ? R.id.btnPrevMonth : R.id.btnNextMonth);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void mileageLogGpsEntryOpensItsTrackAndIsDeleted() throws Exception {
		tapRow(park, 0);
		Activity bike = AppRun.next(park);
		AppRun.click(bike, R.id.btnGPS);
		Activity list = AppRun.next(bike);
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImporta);
		// Imports a six-point GPX track built by TrackJobsTest's helpers. Two confirmations
		// follow, then the track's km are added to the bike.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(TrackJobsTest.document("giro.gpx", TrackJobsTest.gpx("Giro", 6))));
		AppRun.idle();
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		tapRow(list, 0);
		AppRun.click(AppRun.next(list), R.id.btnPercorrenze); // the track's km added to the bike
		press(DialogInterface.BUTTON_POSITIVE);
		String id = col("select id_track from gpstrktesta");
		Activity months = monthsFromMenu();
		AppRun.click(months, R.id.btnMileageLog);
		Activity log = AppRun.next(months);
		// Stepping back CM months reaches January, where the track's entry is expected.
		for (int m = 0; m < CM; m++) AppRun.click(log, R.id.btnPrevMonth);
		assertEquals(1, ((ListView) log.findViewById(R.id.listView1)).getAdapter().getCount());
		tapRow(log, 0);
		AppRun.clickInDialog(R.id.btnTraccia);
		// The entry's track button opens the track with the id read from gpstrktesta.
		assertEquals(id, shadowOf(log).getNextStartedActivity().getStringExtra("IdTrack"));
		tapRow(log, 0);
		AppRun.clickInDialog(R.id.btnElimina);
		// Deleting the GPS entry removes its log row and its GPS mileage, and resets the track's
		// added_mileage to 0.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", col("select count(*) from mileagelog"));
		assertEquals("0", col("select count(*) from mileage where fromgps = 1"));
		assertEquals("0", col("select added_mileage from gpstrktesta"));
	}

	@Test
	public void homeScreenShowsTheYearsTotals() {
		enterKm(monthsFromMenu(), CM, "42", "1/" + (CM + 1) + "/" + Y + " 8:00");
		Activity home = AppRun.startMain();
		// The home screen shows the year's km with one decimal, followed by "km".
		assertEquals("42.0km", ((TextView) home.findViewById(R.id.txtMileage)).getText().toString());
	}

	/** Values of each chart series, one line per series: "Bar|Line: y0 y1 ...". */
	static String series(Activity stats) {
		// The chart is the first child of graphHolder. Reading x from 0 to 20 covers every month
		// point.
		GraphView g = (GraphView) ((LinearLayout) stats.findViewById(R.id.graphHolder)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (Series<?> se : g.getSeries()) {
			sb.append(se instanceof BarGraphSeries ? "Bar:" : "Line:");
			for (Iterator<? extends DataPointInterface> it = se.getValues(0, 20); it.hasNext(); ) sb.append(' ').append(it.next().getY());
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void monthlyStatisticsCharts() {
		enterKm(monthsOf(1), 0, "80", "20/5/" + (Y - 1) + " 9:05");
		Activity months = monthsOf(0);
		enterKm(months, 0, "60", "7/1/" + Y + " 7:45");
		tapRow(months, 0);
		switchMeasure(months, "ELEVAZIONI_POS");
		answer(months, "700", "false");
		answer(months, "8/1/" + Y + " 7:45", "");
		Activity years = yearsFromBikePage();
		AppRun.click(years, R.id.btnStats);
		Activity stats = AppRun.next(years);
		StringBuilder zeros = new StringBuilder();
		for (int m = 1; m <= CM; m++) zeros.append(" 0.0");
		// The first series is year Y: 60 in January, then a 0.0 for each later month up to the
		// current one. The second is Y-1, with twelve values and 80 in May.
		assertEquals("Line: 60.0" + zeros + "\nLine: 0.0 0.0 0.0 0.0 80.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0\n", series(stats));
		AppRun.click(stats, R.id.btnChangeStats);
		// The change button switches the series to bars, and spinner position 1 shows elevation
		// gain, with 700 in January.
		assertTrue(series(stats).startsWith("Bar: 60.0"));
		((Spinner) stats.findViewById(R.id.spinnerTipoDato)).setSelection(1);
		AppRun.idle();
		assertTrue(series(stats), series(stats).startsWith("Bar: 700.0"));
		// compare up to a date: the 15th of January
		AppRun.click(stats, R.id.btnSetDate);
		ShadowActivity.IntentForResult r = shadowOf(stats).getNextStartedActivityForResult();
		// The date comes back as month/day/year. Up to 15 January, year Y has 700 and Y-1 has 0.
		shadowOf(stats).receiveResult(r.intent, 99995, new Intent().putExtra("ReturnedValue", "1/15/" + Y));
		AppRun.idle();
		assertTrue(AppRun.texts(stats).contains("15th January"));
		assertEquals("Bar: 700.0\nBar: 0.0\n", series(stats));
		assertFalse(stats.findViewById(R.id.btnAllBikes).isEnabled()); // one bike only
	}

	@Test
	public void statisticsShowAYearsFirstRideOnItsOwnMonth() {
		enterKm(monthsOf(1), 0, "80", "20/5/" + (Y - 1) + " 9:05");
		// the year's rows start in May, as imported or older data can
		new DBClass(AppRun.app()).FastExecuteUpdate("delete from mileage where anno = " + (Y - 1) + " and mese < 5");
		Activity years = yearsFromBikePage();
		AppRun.click(years, R.id.btnStats);
		Activity stats = AppRun.next(years);
		LinearLayout table = stats.findViewById(R.id.linearListOfValuesHolder);
		// Child 4 of the table is May, with January at 0, so the 80 km still sits in May even
		// though the year's rows start there.
		assertEquals("80.0", ((TextView) table.getChildAt(4).findViewById(R.id.valore_anno_2)).getText().toString());
	}

	@Test
	public void statisticsOfAllBikes() {
		enterKm(monthsOf(0), 0, "60", "7/1/" + Y + " 7:45");
		tapRow(park, 0);
		Activity bike = AppRun.next(park);
		AppRun.click(bike, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnModificaBici);
		Activity edit = AppRun.next(bike);
		AppRun.click(edit, R.id.chkVenduta); // sold: the free edition then takes a second bike
		AppRun.click(edit, R.id.btnSalva);
		// Because the first bike was marked sold, a second one can be added. The main menu then
		// leads to the new bike's months.
		addBike("Colnago", "V3");
		enterKm(monthsFromMenu(), 0, "40", "9/1/" + Y + " 7:00");
		Activity years = yearsFromBikePage();
		AppRun.click(years, R.id.btnStats);
		Activity stats = AppRun.next(years);
		assertTrue(series(stats).startsWith("Line: 40.0"));
		AppRun.click(stats, R.id.btnAllBikes);
		// The all-bikes view adds January's 60 and 40, giving 100, and labels the bike as all
		// bikes.
		assertTrue(series(stats), series(stats).startsWith("Line: 100.0"));
		assertEquals(getString(R.string.label_tutte_le_mie_bici), ((TextView) stats.findViewById(R.id.txtBike)).getText().toString());
	}

	@Test
	public void shareStatisticsScreenshotIsPaidOnly() {
		Activity years = yearsFromBikePage();
		AppRun.click(years, R.id.btnStats);
		Activity stats = AppRun.next(years);
		AppRun.click(stats, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnShare);
		assertTrue(dialogText().startsWith(getString(R.string.label_funzione_disponibile_versione_pagamento)));
		// The paid-only message appears, and no screenshot file is written to the tmp folder.
		assertFalse(new java.io.File(it.obvaria.bikeactivitylib.utils.StorageUtils.TMP_FOLDER(stats), "stat_screenshot.jpg").exists());
	}

	static String getString(int id) {
		return AppRun.app().getString(id);
	}
}
