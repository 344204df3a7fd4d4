/*
 * Reads a text file line by line and turns each block wrapped in a chosen tag into a map from
 * child tag name to text value. The blocks are stored under the keys "node1", "node2" and so on,
 * counted in file order. Matching uses substrings, so each child element must sit on its own line.
 * The constants are wrapper tag names that callers can pass in.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class XMLUtils {

	public final static String TAG_BIKE = "bike";
	public final static String TAG_COMPONENT = "component";
	public final static String TAG_INSTALLATION = "installation";
	public final static String TAG_MESSAGE = "message";
	public final static String TAG_TRACK_HEAD = "track_h";
	public final static String TAG_TRACK_ROW = "track_r";
	public final static String TAG_COMPONENT_NOTE = "component_note";
	public final static String TAG_CUSTOM_ALERT = "custom_alert";
	public final static String TAG_AUDIO_NOTE = "audio_note";
	public final static String TAG_WPT = "wpt";
	public final static String TAG_WPTTRK = "wpt_trk";

	public Hashtable<String, Hashtable<String, String>> KnownTagsParser(Context ctx, String KnownTag, String fullPath) {

		MyLog.d(ctx, "KnownTagsParser -> " + KnownTag + " -> file " + fullPath);
		String line = "";
		Hashtable<String, Hashtable<String, String>> fileTags = new Hashtable<String, Hashtable<String, String>>();
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;

		try {

			fstream = new FileInputStream(fullPath);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 16384);
			int counter = 0;
			boolean tagsGroup = false;
			Hashtable<String, String> nodeTags = null;

			while ((line = br.readLine()) != null) {
				// Any line containing the opening marker starts a new block and a fresh map, and
				// advances the counter that names the result key.
				if (line.contains("<" + KnownTag + ">")) {
					counter++;
					nodeTags = new Hashtable<String, String>();
					tagsGroup = true;
				} else if (line.contains("</" + KnownTag + ">")) {
					// A copy of the map is stored, and the block ends, so child lines after this
					// point are ignored.
					fileTags.put("node" + counter, (Hashtable<String, String>)nodeTags.clone());
					tagsGroup = false;
				} else if (tagsGroup && !line.equals("")) {
					// For example, "  <name><![CDATA[Road]]></name>" gives tag "name" with value
					// "Road", and "<photo/>" gives "photo" with an empty value.
					String tag = line.substring(line.indexOf("<") + 1);
					// A line with no '>' after its first '<' is skipped.
					if (tag.indexOf(">") < 0) {
						continue;
					}
					tag = tag.substring(0, tag.indexOf(">"));
					if (tag.endsWith("/")) {
						nodeTags.put(tag.substring(0, tag.length() - 1), "");
					} else {
						nodeTags.put(tag, line.replace("<" + tag + ">", "").replace("<![CDATA[", "").replace("</" + tag + ">", "").replace("]]>", "").trim());
					}
				}
			}

			// Close the input stream
			br.close();
			in.close();
			fstream.close();
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(ctx, e);
			// Any read or parse exception makes the whole result null, not a partial map.
			fileTags = null;
		}

		return fileTags;
	}

}
