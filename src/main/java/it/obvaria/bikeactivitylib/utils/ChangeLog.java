/*
 * Shows the asset-based changelog once per app version in an AlertDialog. show() reads the
 * 'closed' flag for the version, loads the text for the chosen language and builds the dialog. The
 * close button calls accept(), which stores the flag and notifies the registered ChangeLogActions.
 * If the activity implements OnChangelogAgreedTo, it is notified as well. The version and language
 * are kept in static fields between show() and the button callback, so accept() always uses the
 * version from the latest show().
 */
package it.obvaria.bikeactivitylib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.ViewGroup;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.interfaces.ChangeLogActions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangeLog {
	public static final String TAGVERSION = "<VERSION>";
	public static final String PREFERENCES_CHANGELOG = "changelog";
	/**
	 * The flag key template; for example, version "2.1" gives the key "changelog2.1.closed".
	 */
	public static final String PREFERENCE_CHANGELOG_CLOSED = "changelog" + TAGVERSION + ".closed";
	private static String m_curVersion;
	private static int m_curLang;
	private static ChangeLogActions changeLogActions;

	/**
	 * Returns false only when a dialog was shown. It returns true when this version was already
	 * closed or the changelog text is empty, which includes a failed read.
	 */
	public static boolean show(final Activity activity, String curVersion, int curLang) {
		m_curLang = curLang;
		m_curVersion = curVersion;
		final SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCES_CHANGELOG, 0);
		if (!preferences.getBoolean(PREFERENCE_CHANGELOG_CLOSED.replace(TAGVERSION, m_curVersion), false)) {
			final CharSequence changelogText = readChangelog(activity, m_curLang);
			if (changelogText.length() != 0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String changeLogTitolo = (activity.getResources().getText(R.string.changelog_titolo)).toString();
				String changeLogButtonText = (activity.getResources().getText(R.string.buttons_chiudi)).toString();
				builder.setTitle(changeLogTitolo + " v " + m_curVersion);
				// Dismissing the dialog by cancelling does not call accept(), so the dialog shows
				// again on the next call for this version.
				builder.setCancelable(true);
				builder.setPositiveButton(
						changeLogButtonText,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								accept(preferences);
								if (activity instanceof OnChangelogAgreedTo) {
									((OnChangelogAgreedTo) activity)
											.onChangelogAgreedTo();
								}
							}
						});
				builder.setMessage(changelogText);

				AlertDialog alertdialogs = builder.create();
				alertdialogs.show();
				// The font is applied to the dialog's content view after show(), so the views are
				// present when they are looked up.
				LayoutUtils lu = new LayoutUtils(activity);
				lu.setFont(activity, (ViewGroup)alertdialogs.findViewById(android.R.id.content), Typeface.createFromAsset(activity.getAssets(),"fonts/negotiateFree.ttf"));

				return false;
			}
		}
		return true;
	}

	public static void setChangeLogActions(ChangeLogActions changeLogActions2) {
		changeLogActions = changeLogActions2;
	}

	/**
	 * commit() writes the flag before the callback runs, so the callback already sees this version
	 * as closed.
	 */
	private static void accept(final SharedPreferences preferences) {
		preferences.edit()
				.putBoolean(PREFERENCE_CHANGELOG_CLOSED.replace(TAGVERSION, m_curVersion), true)
				.commit();
		if (changeLogActions != null) {
			changeLogActions.onAgree();
		}
	}

	/**
	 * Language 0 reads the changelog_ita asset; any other value reads changelog_eng. Each line
	 * gets a trailing newline. Any exception returns an empty text, and show() then skips the
	 * dialog.
	 */
	private static CharSequence readChangelog(Activity act, int curLang) {
		BufferedReader reader = null;
		try {
			if (curLang == 0) // ita
				reader = new BufferedReader(new InputStreamReader(
						act.getAssets().open("changelog_ita"), "UTF-8"));
			else
				// eng
				reader = new BufferedReader(new InputStreamReader(
						act.getAssets().open("changelog_eng"), "UTF-8"));
			final StringBuilder changelog = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				changelog.append(line);
				changelog.append('\n');
			}
			return changelog;
		} catch (final Exception e) {
			return "";
		} finally {
			closeStream(reader);
		}
	}

	/**
	 * Closing errors are ignored so that they never replace the result readChangelog returns.
	 */
	private static void closeStream(final Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (final IOException e) {
				// noop
			}
		}
	}

	interface OnChangelogAgreedTo {
		void onChangelogAgreedTo();
	}
}
