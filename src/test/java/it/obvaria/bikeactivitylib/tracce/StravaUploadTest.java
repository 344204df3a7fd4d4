/*
 * Tests the upload of a recorded track to a local Strava server. signInAndName points
 * StravaConfig.SERVER_URL at the given server, then walks the track screen through options, the
 * Strava sign-in screen and the details screen where the title is set. server() starts each server
 * on port 0 with the app's client id, secret and the sign-in code, and keeps it so stop() can end
 * it. One test checks the uploaded GPX and the sent flag; the other exchanges the token with one
 * server and then sends the upload to a second one.
 */
package it.obvaria.bikeactivitylib.tracce;

import static it.obvaria.bikeactivitylib.tracce.TrackJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.sweetzpot.stravazpot.authenticaton.ui.StravaLoginActivity;
import com.sweetzpot.stravazpot.common.api.StravaConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.testsupport.AppRun;
import localservers.StravaApiServer;

/** Upload to Strava from the track's screen, against the local Strava server. */
@RunWith(RobolectricTestRunner.class)
public class StravaUploadTest {

	/**
	 * Holds every server a test started, since the refused-token test starts two and each must be
	 * stopped.
	 */
	private final List<StravaApiServer> servers = new ArrayList<>();

	private StravaApiServer server() throws Exception {
		StravaApiServer s = new StravaApiServer(0, LibProjectConstants.STRAVA_CLIENTID, LibProjectConstants.STRAVA_SECRET,
				StravaLoginActivity.AUTHORIZATION_CODE).start();
		servers.add(s);
		return s;
	}

	@After
	public void stop() {
		for (StravaApiServer s : servers) s.stop();
	}

	/** Track screen → options → Strava → sign-in answers a code → name and description confirmed. */
	private VediTraccia signInAndName(StravaApiServer s) throws Exception {
		// SERVER_URL is a static field, so it has to point at this server before the screen signs
		// in; the refused-token test changes it again later.
		StravaConfig.SERVER_URL = s.getUrl();
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnStrava);
		Activity login = AppRun.next(t);
		assertTrue(login instanceof StravaLoginActivity);
		// Coming back from the login screen lets the track screen go on and start the details
		// screen, which next(t) then opens.
		back(t, login);
		Activity details = AppRun.next(t);
		((EditText) details.findViewById(R.id.txtTitolo)).setText("Lago in bici");
		AppRun.click(details, R.id.btnConferma);
		back(t, details);
		return t;
	}

	@Test
	public void uploadsTheTrackAndMarksItSent() throws Exception {
		StravaApiServer s = server();
		VediTraccia t = signInAndName(s);
		work();
		assertEquals(1, s.getUploads().size());
		StravaApiServer.Upload u = s.getUploads().get(0);
		assertEquals("Lago in bici", u.fields.get("name"));
		assertEquals("gpx", u.fields.get("data_type"));
		String gpx = new String(u.file, StandardCharsets.UTF_8);
		// split yields one more piece than there are "<trkpt" tags, so 9 pieces means 8 track
		// points; for example "a<trkptb<trkptc" splits into 3 pieces, which is 2 points.
		assertEquals(8, gpx.split("<trkpt").length - 1);
		assertTrue(gpx.contains("45.007"));
		// ifnull turns a null column into '', so any non-empty value means the track row was
		// marked as sent.
		assertNotEquals("", rows("select ifnull(sent_to_strava,'') s from GpsTrkTesta").get(0).get("s"));
		assertEquals(t.getString(R.string.dialog_message_upload_strava_completed), alertText());
	}

	@Test
	public void aRefusedTokenIsReportedAsNotAuthorized() throws Exception {
		VediTraccia t = signInAndName(server());
		// The token is exchanged; then the upload goes to a server that never issued it.
		BG.poll().run();
		AppRun.idle();
		assertNotNull(t.stravaToken);
		StravaApiServer other = server();
		StravaConfig.SERVER_URL = other.getUrl();
		// The remaining jobs now run against the second server, which did not issue the token.
		work();
		assertTrue(other.getUploads().isEmpty());
		assertTrue(alertText().endsWith(t.getString(R.string.error_app_not_authorized_to_upload_on_strava)));
		assertEquals("", rows("select ifnull(sent_to_strava,'') s from GpsTrkTesta").get(0).get("s"));
	}
}
