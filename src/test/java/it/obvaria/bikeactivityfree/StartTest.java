package it.obvaria.bikeactivityfree;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.obvaria.testsupport.AppRun;

/** Starts Main as the launcher does, follows it to the main menu and prints what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainOpensTheMainMenu() {
		Activity menu = AppRun.startMain();
		assertNotNull(menu);
		String shown = AppRun.texts(menu);
		System.out.println("== " + menu.getClass().getSimpleName() + " ==\n" + shown);
		assertFalse(shown.isEmpty());
	}
}
