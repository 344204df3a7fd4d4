/*
 * Checks the database that Main builds: the component catalogue with its names in six languages,
 * the schedules for each bike type, and the starting parts. It then drives the alert engine end to
 * end. A bike and its starting parts go straight in by SQL, kilometres are logged through
 * MileageUtils, and BikeSituation runs asynchronously while the test idles the main looper. The
 * static menu field is set by openFresh and later passed to BikeSituation, so openFresh must run
 * before a BikeSituation is built.
 */
package it.obvaria.bikeactivitylib.db;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.testsupport.AppRun;

/** The database as Main creates it: the catalogue, the alert engine and the mileage. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueAndAlertsTest {

	/**
	 * The component id used for the chain; its Italian and English names are checked against the
	 * chain strings below.
	 */
	private static final int CHAIN = 24;

	/**
	 * Set on every openFresh call and used as the Activity that BikeSituation needs.
	 */
	private static Activity menu;

	/** The database as the program leaves it once started (Main creates it, the main menu completes it). */
	private static DBClass openFresh() {
		menu = AppRun.startMain();
		DBClass db = new DBClass(AppRun.app());
		db.OpenDb();
		return db;
	}

	private static String one(DBClass db, String sql) {
		ArrayList<Hashtable<String, String>> r = db.ExecuteQuery(sql);
		// Gives the first value of the first row, or null when the query returns nothing. It is
		// meant for single-column queries such as count(*), where that value is the only one.
		return r.isEmpty() ? null : r.get(0).values().iterator().next();
	}

	@Test
	public void freshDatabaseHoldsTheCatalogueInSixLanguages() {
		DBClass db = openFresh();
		assertEquals("" + Biciclette.NUMERO_TOTALE_COMPONENTI, one(db, "select count(*) from Componenti"));
		// every component and every schedule has its name in each language row 0-5
		assertEquals("0", one(db, "select count(*) from Componenti c where (select count(distinct id_lang) from LangComponenti l"
				+ " where l.id_componente = c.id_componente and id_lang between 0 and 5) <> 6"));
		assertEquals("0", one(db, "select count(*) from ScadenzaComponenti s where (select count(distinct id_lang) from LangScadenzaComponenti l"
				+ " where l.id_scadenza = s.id_scadenza and id_lang between 0 and 5) <> 6"));
		// No schedule id may appear on two rows.
		assertEquals("0", one(db, "select count(*) from (select id_scadenza from ScadenzaComponenti group by id_scadenza having count(*) > 1)"));
		// the same component reads in Italian and in English, from the strings, not as the key
		String ita = one(db, "select translation from LangComponenti where id_componente = " + CHAIN + " and id_lang = " + Lang.ita);
		String eng = one(db, "select translation from LangComponenti where id_componente = " + CHAIN + " and id_lang = " + Lang.eng);
		assertEquals(AppRun.app().getString(R.string.components_chain_ita).toLowerCase(), ita);
		assertEquals(AppRun.app().getString(R.string.components_chain_eng).toLowerCase(), eng);
		assertNotEquals(ita, eng);
		assertFalse(ita + " / " + eng, ita.contains("components_") || eng.contains("components_"));
		// schedules per bike type (road, MTB front, MTB full); full-suspension parts only on the full
		for (int tipo = Biciclette.TIPOLOGIA_STRADA; tipo <= Biciclette.TIPOLOGIA_MTB_FULL; tipo++) {
			int n = Integer.parseInt(one(db, "select count(*) from ScadenzaComponenti s, ComponentiTipologiaBici t"
					+ " where s.id_componente = t.id_componente and t.id_tipologia = " + tipo));
			assertTrue("schedules of type " + tipo, n > 20);
			assertNotEquals("0", one(db, "select count(*) from DotazioneIniziale where id_tipologia = " + tipo));
		}
		// Every starting part must be a component allowed for the same bike type.
		assertEquals("0", one(db, "select count(*) from DotazioneIniziale d where not exists (select 1 from ComponentiTipologiaBici t"
				+ " where t.id_componente = d.id_componente and t.id_tipologia = d.id_tipologia)"));
		// Type id 2 links none of the COMPONENTI_SOLO_FULL ids, while type id 3 links four of
		// them.
		assertEquals("0", one(db, "select count(*) from ComponentiTipologiaBici where id_tipologia = 2 and id_componente in (" + Biciclette.COMPONENTI_SOLO_FULL + ")"));
		assertEquals("4", one(db, "select count(*) from ComponentiTipologiaBici where id_tipologia = 3 and id_componente in (" + Biciclette.COMPONENTI_SOLO_FULL + ")"));
		db.CloseDb();
	}

	/** An MTB front (XC use) bought last January with its standard parts, as the new-bike screen stores it. */
	private static void addBike(DBClass db, int year) {
		// Bike id 1 is what every later query and MileageUtils call uses. The year is bound
		// through the ? placeholder, and usage starts at zero.
		db.getDatabase().execSQL("insert into ParcoBici (id_bici, id_taglia, id_utilizzo, id_tipologia, marca, modello, annoacquisto,"
				+ " meseacquisto, usatakm, usatamesi, unique_bike_id, venduta, dismessa) values (1, 18, 11, 2, 'Acme', 'X', ?, 1, 0, 0, 'u1', '0', '0')",
				new Object[] { year });
		// Copies from Componenti each component listed in DotazioneIniziale for the bike's use and
		// type. Each is mounted on 1 January of the same year, with zero usage and marked as
		// original.
		db.getDatabase().execSQL("insert into ElencoComponenti (id_bici, id_componente, id_macrotipocomponente, annomontaggio, mesemontaggio,"
				+ " giornomontaggio, oramontaggio, minutomontaggio, descrizione, vediinfo, vedisost, vediattn, usatokm, usatomesi, componente_originale)"
				+ " select 1, id_componente, id_macrotipocomponente, ?, 1, 1, 0, 0, descrizione, 1, 1, 1, 0, 0, 1 from Componenti"
				+ " where id_componente in (select id_componente from DotazioneIniziale where id_utilizzo = 11 and id_tipologia = 2)",
				new Object[] { year });
	}

	/** A month's km as the monthly mileage screen sets them, or adds them (append): log, then mileage. */
	private static void addKm(MileageUtils mu, int year, int month, String km, boolean append) {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so month 3 becomes 2. Fixing the day, the hour and a
		// zero millisecond makes the logged timestamp repeatable.
		c.set(year, month - 1, 10, 18, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The same append flag goes to both calls. Passing false then true with 200 and 50 gives a
		// month total of 250, as checked in the test below.
		mu.updateLog("1", "" + year, "" + month, km, "" + c.getTimeInMillis(), false, append, false, "0", "0");
		assertTrue(mu.insertMileage("1", "" + year, "" + month, "10", "18", "0", km, false, append, false, "0", "0"));
	}

	private static void generate(BikeSituation bs) {
		// The state is held in an array so the anonymous listener can write to it. done[0] marks
		// completion and done[1] holds the result the engine reported.
		final boolean[] done = { false, false };
		bs.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			public void onUpdateMessagesFinished(boolean result) {
				done[0] = true;
				done[1] = result;
			}
		});
		bs.GenerateBikeSituation("1");
		// Polls for up to 20 seconds. Idling the main looper on each pass lets callbacks posted by
		// the engine run, including the one that sets done.
		for (long end = System.currentTimeMillis() + 20000; !done[0] && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.yield();
		}
		// Fails when the engine times out as well as when it reports false.
		assertTrue("alerts computed", done[0] && done[1]);
	}

	private static ArrayList<Hashtable<String, String>> chainAlerts(DBClass db) {
		return db.ExecuteQuery("select id_scadenza, vita_km, avviso from Avvisi where id_bici = 1 and id_componente = " + CHAIN + " order by id_scadenza");
	}

	@Test
	public void mileageAddsUpAndRaisesTheChainAlertOnlyOnceItsDistanceIsPassed() {
		DBClass db = openFresh();
		// Using last year puts all the logged months in the past.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		addBike(db, year);
		MileageUtils mu = new MileageUtils(db);
		// Creates the bike's mileage rows for that single year, which the km updates below then
		// fill.
		assertTrue(mu.insertYears("1", year, year));
		BikeSituation bs = new BikeSituation(menu, new Lang(Lang.eng), 0);

		addKm(mu, year, 3, "200", false);
		addKm(mu, year, 3, "50", true);
		assertEquals("250", one(db, "select sum(km) from mileage where id_bici = 1 and anno = " + year));
		assertEquals("250", one(db, "select km from mileagelog where id_bici = 1 and anno = " + year + " and mese = 3"));
		generate(bs);
		// At 250 km the chain has no alert yet.
		assertTrue(chainAlerts(db).toString(), chainAlerts(db).isEmpty());

		// An April entry of 100 km, without append, raises the year's total to 350.
		addKm(mu, year, 4, "100", false);
		assertEquals("350", one(db, "select sum(km) from mileage where id_bici = 1 and anno = " + year));
		generate(bs);
		ArrayList<Hashtable<String, String>> a = chainAlerts(db);
		// Exactly one chain alert now exists, under schedule 78. Its vita_km equals the year's 350
		// km and its text is the English oliare string.
		assertEquals(a.toString(), 1, a.size());
		assertEquals("78", a.get(0).get("id_scadenza"));
		assertEquals("350", a.get(0).get("vita_km"));
		assertEquals(AppRun.app().getString(R.string.oliare_eng), a.get(0).get("avviso"));
		db.CloseDb();
	}
}
