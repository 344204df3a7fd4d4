/*
 * Checks that the session settings survive a reload through GlobalsUtils.ricaricaGlobals, and that
 * the app folders are built from the external files directory and exist once Main has run. Each
 * test gets its Application from AppRun, so the two tests share no state of their own.
 */
package it.obvaria.bikeactivitylib.constants;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.utils.GlobalsUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.testsupport.AppRun;

/** The session settings kept in the preferences, and the app folders derived from a Context. */
@RunWith(RobolectricTestRunner.class)
public class LibProjectConstantsTest {

	@Test
	public void settingsAreWrittenAndReadBackThroughThePreferences() {
		Application ctx = AppRun.app();
		// first run: the settings come from the database's AppVariables row
		LibProjectConstants g = new GlobalsUtils().ricaricaGlobals(ctx);
		assertEquals("0", g.getId_bici());
		assertEquals(-1, g.getCurrFirstVisiblePosition());

		g.setId_bici("5");
		g.setTipologiaBici(3);
		g.setUnitSystem(1);
		g.setListOfId("3,5");
		g.setLangCode("en");
		g.setMarcaBici("Acme");
		g.setFromMainMenu(true);
		g.setShowSoldDisused(false);
		// The position is set as the string "4" and read back below as the int 4.
		g.setCurrFirstVisiblePosition("4");
		// With true as the second argument, the description does not reach the reloaded instance,
		// which reads it as "".
		g.setDescBici("kept in memory only", true);

		// A second, independent reload must see every value set above, so the values cannot live
		// only in the object g.
		LibProjectConstants r = new GlobalsUtils().ricaricaGlobals(ctx);
		assertEquals("5", r.getId_bici());
		assertEquals(3, r.getTipologiaBici());
		assertEquals(1, r.getUnitSystem());
		assertEquals("3,5", r.getListOfId());
		assertEquals("en", r.getLangCode());
		assertEquals("Acme", r.getMarcaBici());
		assertTrue(r.isFromMainMenu());
		assertFalse(r.isShowSoldDisused());
		assertEquals(4, r.getCurrFirstVisiblePosition());
		assertEquals("", r.getDescBici());
	}

	@Test
	public void appFoldersDeriveFromTheContextAndExistAfterStart() {
		Application ctx = AppRun.app();
		// Main must start before the static FOLDER_SDCARD is compared, since the static field is
		// expected to hold the same root as the Context-based method.
		AppRun.startMain();
		String root = ctx.getExternalFilesDir(null).getAbsolutePath();
		assertEquals(root, LibProjectConstants.FOLDER_SDCARD(ctx));
		assertEquals(root, LibProjectConstants.FOLDER_SDCARD);
		String app = root + ctx.getString(R.string.FOLDER_APPLICATION_MAIN);
		assertEquals(app + "/dat/", StorageUtils.BACKUP_FOLDER(ctx));
		for (String f : new String[] { StorageUtils.BACKUP_FOLDER(ctx), StorageUtils.TMP_FOLDER(ctx),
				StorageUtils.THUMB_FOLDER(ctx), StorageUtils.ENC_FOLDER(ctx), StorageUtils.SPARE_ENC_FOLDER(ctx) })
			assertTrue(f, new File(f).isDirectory());
		// The English licence file must be present under the app folder and not empty.
		assertTrue(new File(app + "/lic/eula_eng.bikeactivity").length() > 0);
	}
}
