package it.obvaria.bikeactivityfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Main as the launcher does, follows it to the main menu and prints what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainOpensTheMainMenu() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		Class<? extends Activity> menuClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(menuClass, next).setup().get();
		StringBuilder sb = new StringBuilder();
		print(menu.getWindow().getDecorView(), sb);
		System.out.println("== " + menu.getClass().getSimpleName() + " ==\n" + sb);
	}

	private static void print(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), sb);
	}
}
