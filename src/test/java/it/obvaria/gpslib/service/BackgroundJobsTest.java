/*
 * Tests the GPS service and the background jobs under Robolectric, with the service package
 * instrumented. recording() uses GpsRecorderJobsTest to open the recorder from the main menu,
 * start recording and feed two fixes; the kill and alarm tests start from that state. The tests
 * check what the service hands the system: its foreground notification, location listeners,
 * broadcasts, started-service intents and alarms. They then play the system's part themselves, by
 * sending the alarm's PendingIntent or by building the service from the restart intent. The export
 * test keeps AsyncTask work in a list, so a second main menu can bind before the job runs. owner()
 * finds which activity shows a dialog.
 */
package it.obvaria.gpslib.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.tools.GpsRecorderJobsTest;
import it.obvaria.gpslib.receivers.AlarmKeepAliveBroadcastReceiver;
import it.obvaria.testsupport.AppRun;

/**
 * Background jobs: the GPS service as the main menu and the recorder start and bind
 * it, its keep-alive alarm and restarter, the background export job handing its result to a
 * screen bound later, and the crash handler's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "it.obvaria.gpslib.service")
public class BackgroundJobsTest {

	/**
	 * The alarm service that the shadow inspects to find the keep-alive alarm.
	 */
	static AlarmManager alarms() {
		return (AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE);
	}

	/** The recorder opened from the main menu, recording a few fixes. */
	static GpsRecorderJobsTest recording() throws Exception {
		GpsRecorderJobsTest r = new GpsRecorderJobsTest();
		r.openRecorder();
		r.startRecording();
		r.fixes(2);
		return r;
	}

	@Test
	public void mainMenuStartsTheGpsServiceListeningInTheForeground() {
		// The permission is granted before startMain, because the main menu starts the GPS service
		// as it opens.
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppRun.startMain();
		ServiceGPSListener s = GpsRecorderJobsTest.gpsService();
		assertTrue(s.isGpsWorking());
		assertTrue(shadowOf(GpsRecorderJobsTest.lm()).getLocationUpdateListeners().contains(s));
		// The foreground notification shows that the service was promoted to the foreground; its
		// content intent is checked next.
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals(AppRun.app().getString(R.string.label_connesso_GPS_di_sistema), shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("it.obvaria.gpslib.BRING_ME_TO_FRONT", tap.getAction());
		// from API 26 a manifest receiver gets only broadcasts aimed at its package; from API 31 a
		// PendingIntent must say whether it is mutable
		assertEquals(AppRun.app().getPackageName(), tap.getPackage());
	}

	@Test
	public void serviceKilledWhileRecordingIsRestartedAndResumes() throws Exception {
		GpsRecorderJobsTest r = recording();
		ServiceGPSListener killed = GpsRecorderJobsTest.gpsService();
		killed.WatchdogForListener.run(); // its 32 s tick keeps what a restart resumes
		killed.onDestroy(); // the system ends the service
		AppRun.idle();
		// The loop keeps the last broadcast with the restart action.
		Intent sent = null;
		for (Intent b : shadowOf(AppRun.app()).getBroadcastIntents())
			if ("it.obvaria.gpslib.receivers.RestartService".equals(b.getAction())) sent = b;
		assertEquals(AppRun.app().getPackageName(), sent.getPackage()); // from API 26 a manifest receiver needs it
		Intent restart = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals(ServiceGPSListener.class.getName(), restart.getComponent().getClassName());
		assertEquals("true", restart.getStringExtra("FROM_RESTARTER"));
		// The test acts as the system and creates a fresh service from the restart intent. That
		// the service records again for owner 1 shows the state kept by the watchdog tick survived
		// the kill.
		ServiceGPSListener s = Robolectric.buildService(ServiceGPSListener.class, restart).create().startCommand(0, 2).get();
		assertTrue(s.isRecording());
		assertEquals("1", s.getIdOwner());
		assertTrue(shadowOf(GpsRecorderJobsTest.lm()).getLocationUpdateListeners().contains(s));
		assertNotNull(shadowOf(s).getLastForegroundNotification());
		int before = GpsRecorderJobsTest.gps("select 1 from TmpGpsTrk").size();
		r.fixes(3); // recorded after the restart: the owner's points, numbered on
		assertTrue(GpsRecorderJobsTest.gps("select 1 from TmpGpsTrk").size() > before);
		// Every point written after the restart belongs to the same owner.
		assertEquals(0, GpsRecorderJobsTest.gps("select 1 from TmpGpsTrk where id_owner <> '1'").size());
	}

	@Test
	public void serviceKilledWhileRecordingNoLongerListensForLocations() throws Exception {
		// There is no watchdog tick here; the test checks only that the destroyed service removed
		// its location listener.
		recording();
		ServiceGPSListener killed = GpsRecorderJobsTest.gpsService();
		killed.onDestroy(); // the system ends the service
		assertFalse(shadowOf(GpsRecorderJobsTest.lm()).getLocationUpdateListeners().contains(killed));
	}

	@Test
	public void keepAliveAlarmWakesTheServiceAndIsArmedAgainUntilRecordingStops() throws Exception {
		GpsRecorderJobsTest r = recording();
		ShadowAlarmManager am = shadowOf(alarms());
		ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals(AlarmKeepAliveBroadcastReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
		// Clearing the services started so far makes the next started service the one the alarm
		// caused, not the recorder's original start.
		shadowOf(AppRun.app()).clearStartedServices();
		a.operation.send(); // the alarm goes off
		AppRun.idle();
		Intent wake = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals("true", wake.getStringExtra("FROM_ALARM"));
		// After firing, exactly one alarm is scheduled, so the receiver arms it again. Stopping
		// the recording clears it.
		assertEquals(1, am.getScheduledAlarms().size()); // armed again
		AppRun.click(r.rec, R.id.btnSalva); // stop recording, confirmed
		GpsRecorderJobsTest.ok();
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void exportJobHandsItsResultToTheScreenThatBindsLater() throws Exception {
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		final List<Runnable> jobs = new ArrayList<Runnable>();
		// AsyncTask work is only collected here, not run, so the export stays pending while a
		// later screen binds.
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		Activity menu = AppRun.startMain();
		new DBClass(AppRun.app()).FastExecuteUpdate("insert into ParcoBici (id_bici,id_taglia,id_utilizzo,id_tipologia,marca,modello,annoproduzione,annoacquisto,meseacquisto)"
				+ " values (1,1,1,1,'Bianchi','Oltre',2023,2024,3)");
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		AppRun.clickInDialog(R.id.btnSmartphone);
		assertEquals(1, jobs.size()); // the export runs in the background service
		// Activities started earlier are cleared, so the loop below sees only those the new menu
		// starts.
		shadowOf(AppRun.app()).clearNextStartedActivities();
		Activity later = AppRun.open(new Intent(menu.getIntent())); // a new main menu binds meanwhile
		boolean progress = false; // it shows the export's progress again
		// Drains every started activity and looks for one whose Title extra is the
		// export-in-progress message.
		for (Intent i; (i = shadowOf(AppRun.app()).getNextStartedActivity()) != null; )
			progress |= later.getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti).equals(i.getStringExtra("Title"));
		assertTrue(progress);
		while (!jobs.isEmpty()) jobs.remove(0).run();
		// Running the queued jobs and then idling the main looper delivers the result. The
		// assertion requires the dialog to belong to the later menu, not the one that started the
		// export.
		AppRun.idle();
		assertSame(later, owner(ShadowDialog.getLatestDialog()));
		String shown = GpsRecorderJobsTest.dialogText();
		assertTrue(shown, shown.contains("Bianchi_Oltre_2023.bike"));
		// The folder is cut from the dialog text, from the first '/' to just past the last one.
		// For example "saved to /a/b/Bianchi_Oltre_2023.bike" gives "/a/b/".
		File bike = new File(shown.substring(shown.indexOf('/'), shown.lastIndexOf('/') + 1), "Bianchi_Oltre_2023.bike");
		assertTrue(bike.length() > 0);
	}

	/**
	 * Unwraps the dialog's context through getBaseContext until it reaches an Activity. The chain
	 * must end in one; a context that is neither an Activity nor a ContextWrapper makes the cast
	 * fail.
	 */
	static Activity owner(android.app.Dialog d) {
		Context c = d.getContext();
		while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return (Activity) c;
	}

	@Test
	public void crashHandlerWritesTheCrashToItsLog() throws Exception {
		final Throwable[] toSystem = new Throwable[1];
		// Stands in for the system's default handler and records what reaches it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> toSystem[0] = e); // the system's handler
		GpsRecorderJobsTest r = new GpsRecorderJobsTest();
		r.openRecorder();
		RuntimeException crash = new RuntimeException("boom in the recorder");
		// The handler is read after openRecorder, so the crash goes to whatever handler the app
		// installed. The assertions require that handler to write the log and then pass the same
		// throwable on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, toSystem[0]); // then the process ends as usual
		// The log path is the app's SD card folder, plus its main folder, plus
		// /log/MAIN_ERROR_LOG.TXT.
		File log = new File(LibProjectConstants.FOLDER_SDCARD(AppRun.app()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/log/MAIN_ERROR_LOG.TXT");
		String text = new String(java.nio.file.Files.readAllBytes(log.toPath()));
		assertTrue(text.contains("SuperException: MESSAGE : boom in the recorder"));
	}
}
