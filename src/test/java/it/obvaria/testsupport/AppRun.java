package it.obvaria.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.obvaria.bikeactivityfree.Main;
import it.obvaria.bikeactivitylib.service.BackgroundService;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.gpslib.service.ServiceGPSListener;

/**
 * Drives the app as a user would under Robolectric: the host's part (binding the app's own services,
 * handing an activity's start intent on to the next screen) and reading what a screen shows.
 */
public final class AppRun {
	private AppRun() {}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binding hands back the services' own binders, as the system does on a device. */
	public static void bindServices() {
		bind(ServiceGPSListener.class);
		bind(BackgroundService.class);
	}

	private static void bind(Class<? extends android.app.Service> c) {
		// The binder of a freshly created instance, not of any instance started later.
		IBinder b = Robolectric.buildService(c).create().get().onBind(new Intent(app(), c));
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), c), new ComponentName(app(), c), b);
	}

	/** Folders held in static fields come from the first test of the JVM; each test has its own storage. */
	public static void freshStatics() {
		// Both folders end with '/' because callers append file names directly.
		StorageUtils.PUBLIC_DOWNLOAD_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/BikeActivity/";
		StorageUtils.PUBLIC_IMAGES_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
		new File(StorageUtils.PUBLIC_IMAGES_FOLDER).mkdirs(); // a device has it
		try { // FileProvider keeps the roots of the first test's files folder
			Field f = FileProvider.class.getDeclaredField("sCache");
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Main as the launcher starts it, followed to the screen it opens (the main menu). */
	public static Activity startMain(Intent intent) {
		// Statics and binders are set before Main is built, since its setup may use the folders or
		// bind the services.
		freshStatics();
		bindServices();
		Activity main = Robolectric.buildActivity(Main.class, intent).setup().get();
		return next(main);
	}

	public static Activity startMain() {
		return startMain(new Intent(Intent.ACTION_MAIN));
	}

	/** Opens the activity that {@code from} started last (the system's part), or null. */
	public static Activity next(Activity from) {
		// Each call consumes one started intent, so a second call gives the next one or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : open(i);
	}

	public static Activity open(Intent i) {
		try {
			// The intent must name a component; an implicit intent fails here with a
			// NullPointerException.
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).setup();
			// Runs what the new screen posted during setup.
			idle();
			return ac.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		i.setComponent(new ComponentName(app(), c));
		return c.cast(open(i));
	}

	/** The camera (the host) writes a real photo into the picture file the app handed it. */
	public static void cameraShoots() throws IOException {
		// Expects the app to have created the picture file already. An empty folder throws, and
		// with several files the one picked is unspecified.
		File[] shots = app().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		try (FileOutputStream out = new FileOutputStream(shots[0])) {
			// A real 640×480 JPEG, so the file decodes as an image and is not empty.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	public static void idle() {
		// Only the main looper runs; work on background executors is left waiting.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view with this id, as a tap does. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		v.performClick();
		idle();
	}

	/** Clicks a view of the dialog shown last. */
	public static void clickInDialog(int id) {
		// Null when no dialog has been shown, which makes findViewById throw.
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.findViewById(id);
		if (v == null) throw new AssertionError("no view in dialog " + id);
		v.performClick();
		idle();
	}

	/** Every visible text under a view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out. Buttons are TextViews, so a line can read "Button: OK".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
