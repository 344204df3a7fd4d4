/*
 * Reads GPX files in two ways: quick line scans that test for marker strings or pull header text,
 * and SAX parses that stream track points or waypoints into the database. The track loader clears
 * a temporary track through LibGpxUtils, opens the database and wraps the whole parse in one
 * transaction, saving each trkpt when its closing tag arrives. The waypoint loader saves each wpt
 * through GpxUtils and only opens, begins, commits or closes what the caller has not already
 * opened or begun. The counters, helper objects and resources are instance fields that each loader
 * call resets or replaces, so concurrent loads on one instance share them.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.GPXTrackInfoBean;
import it.obvaria.gpslib.utils.LibGpxUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLAdvancedUtils {

    /**
     * Compared against the lower-cased qName in both handlers, so a trkpt start or end tag matches
     * in any letter case.
     */
    final static public String TAG_TRACKPOINT = "trkpt";
    /**
     * Applied to the first 19 characters of a GPX time after its 'T' separator becomes a space.
     * Fractional seconds, a trailing 'Z' or an offset are cut off, and the text is always read as
     * UTC.
     */
    final static public String TRACKPT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only ever moves from 0 to 1 inside the track loader, so it works as a flag for whether at
     * least one point was saved.
     */
    private int tracksCounter = 0;
    /**
     * Counts the waypoints that SaveWaypoint reported as saved during the current WptTagsLoaderSAX
     * call.
     */
    private int waypointsCounter = 0;

    /**
     * Set at the start of WptTagsLoaderSAX; the waypoint handler reads the poi_types string
     * resource from it.
     */
    Resources res = null;
    /**
     * Copied from the latest WptTagsLoaderSAX argument; the handler inside that method reads the
     * parameter of the same name, not this field.
     */
    boolean isBikeImport = false;

    // ogg lib gpx utils
    private LibGpxUtils libGpxUtils;
    // ogg gpxUtils
    private GpxUtils gpxUtils;

    /**
     * Used for error logging, for reading resources and for building the GPX helper objects.
     */
    Context ctx = null;

    public XMLAdvancedUtils(Context ctx) {
        super();
        this.ctx = ctx;
    }

    /**
     * Decodes the file as UTF-8 whatever its XML declaration says; the caller owns the returned
     * reader and must close it.
     */
    public InputStreamReader inputStreamFromFile(String FullPath) throws FileNotFoundException, UnsupportedEncodingException {
        DataInputStream lis = new DataInputStream(new FileInputStream(FullPath));
        return new InputStreamReader(lis, "UTF-8");
    }

    /**
     * Wraps an in-memory document in a reader so the same SAX loaders can run on text that was
     * never written to a file.
     */
    public InputStreamReader inputStreamFromString(String buffer) throws UnsupportedEncodingException {
        ByteArrayInputStream lis = new ByteArrayInputStream(buffer.getBytes());
        return new InputStreamReader(lis, "UTF-8");
    }

    /**
     * Counts lines, not tags: a line holding two closing wpt tags adds one, and the match ignores
     * letter case. Returns -1 after logging when the file cannot be opened or read.
     */
    public int getNumberOfWaypoints(String FullPath) {
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        try {
            fstream = new FileInputStream(FullPath);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
            String strLine;
            int counter = 0;

            StringBuffer buffer = new StringBuffer();
            // Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                // buffer  per un pezzo alla volta del tipo < wpt lat=...   oppure < /wpt >  (oppure tutto su una riga
                buffer.append(strLine + " ");

                // Only the closing tag is counted, so a waypoint split over several lines is
                // counted once, on the line where it ends.
                if (strLine.toLowerCase().contains("</wpt>")) {
                    counter++;
                }
            }

            // Close the input stream
            br.close();
            // The readers are closed from outermost to innermost before the count is returned.
            in.close();
            fstream.close();
            return counter;
        } catch (IOException e) {
            // Reports the failure through SuperExceptionHandler; the caller only sees the -1.
            e.printStackTrace();
            SuperExceptionHandler.LogException(this.ctx, e);
            return -1;
        }
    }

    /**
     * Plain case-sensitive substring test, so a trk start tag that carries attributes or uses
     * another letter case is not found.
     */
    public boolean fileContainsTracks(String FullPath) {
        return findInFile(FullPath, "<trk>");
    }

    /**
     * Looks for the pause marker that the track loader reads back from trkpt cmt elements.
     */
    public boolean fileContainsBikeActivityPause (String FullPath) {
        return findInFile(FullPath, "pausedMS:");
    }

    /**
     * Matches the tag prefix without the closing bracket, so wpt tags with attributes are found.
     */
    public boolean fileContainsWaypoints(String FullPath) {
        return findInFile(FullPath, "<wpt");
    }

    /**
     * Scans every line even after a hit and returns true if any line contains Value. A missing
     * file or a read error is logged and gives false, the same result as no match.
     */
    private boolean findInFile(String FullPath, String Value) {
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        boolean found = false;
        try {
            fstream = new FileInputStream(FullPath);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
            String strLine;

            // Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                if (strLine.contains(Value)) {
                    found = true;
                }
            }

            // Close the input stream
            br.close();
            in.close();
            fstream.close();
            return found;
        } catch (IOException e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(this.ctx, e);

        }

        return found;
    }

    /**
     * Buffers lines up to the first line containing a closing trk tag once a trk start has been
     * seen; with no track the whole file is buffered. Header values are then cut out of that text
     * by string search, not by XML parsing. The result is marked ok even when nothing was found,
     * and not ok only on an I/O error.
     */
    public GPXTrackInfoBean getTrackInfo(String FullPath) {
        GPXTrackInfoBean gtib = new GPXTrackInfoBean();
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        boolean foundTrack = false;
        try {
            fstream = new FileInputStream(FullPath);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
            String strLine;

            StringBuffer buffer = new StringBuffer();
            // Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                // A space replaces each line break, so tags split across lines still become one
                // searchable string.
                buffer.append(strLine + " ");

                if (strLine.contains("<trk>")) {
                    foundTrack = true;
                }

                // Stopping at the end of the first track keeps later tracks' names and
                // descriptions out of the lastIndexOf searches below.
                if (strLine.contains("</trk>") && foundTrack) {
                    break;
                }
            }

            // Close the input stream
            br.close();
            in.close();
            fstream.close();

            String mainBuffer = buffer.toString();
            String creator = "";
            // creator
            if (mainBuffer.contains("creator=")) {
                // The buffer is replaced by the text after the first creator=, so the name and
                // desc searches below only see what follows that attribute.
                mainBuffer = mainBuffer.substring(mainBuffer.indexOf("creator=") + 8).trim();
                String quoted = "";
                String quote = "\"";
                // The creator is taken only when the value starts with a quote; an unquoted value
                // leaves quoted empty and the creator empty.
                if (mainBuffer.startsWith("\"") || mainBuffer.startsWith("'")) {
                    quote = mainBuffer.substring(0, 1);
                    quoted = mainBuffer.substring(1);
                }
                // Example: for creator="App X" version="1" the buffer starts with "App X" and a
                // quote, quoted is App X" version=..., and the text before the next matching quote
                // gives App X. Math.max keeps the end at 0 when no closing quote exists.
                creator = quoted.substring(0, Math.max(0, quoted.indexOf(quote)));
            }
            // name
            String name = "";
            if (mainBuffer.contains("<name>") && mainBuffer.contains("</name>")) {
                // Uses the last name pair in the buffered text, which can belong to the track or
                // one of its points rather than to the metadata; CDATA markers are stripped, but
                // entities are left as written.
                name = mainBuffer.substring(mainBuffer.lastIndexOf("<name>") + 6, mainBuffer.lastIndexOf("</name>")).replace("<![CDATA[", "").replace("]]>", "");
            }

            // desc
            String desc = "";
            if (mainBuffer.contains("<desc>") && mainBuffer.contains("</desc>")) {
                // Same last-pair rule as the name, applied to desc.
                desc = mainBuffer.substring(mainBuffer.lastIndexOf("<desc>") + 6, mainBuffer.lastIndexOf("</desc>")).replace("<![CDATA[", "").replace("]]>", "");
            }
            gtib.setAuthor(creator);
            gtib.setTrackName(name);
            gtib.setTrackDesc(desc);
            gtib.setOk(true);
            return gtib;
        } catch (IOException e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(this.ctx, e);
            gtib.setOk(false);
        }
        return gtib;
    }

    /**
     * Clears the temporary track, sets the owner and opens the database, then parses inside one
     * transaction, saving each track point as its closing tag is reached. The transaction is
     * marked successful only when the whole parse finishes. Any exception thrown while parsing is
     * logged and turns the result to false, while exceptions raised before the try still reach the
     * caller.
     */
    public boolean TrkptTagsLoaderSAX(InputStream is, String idOwner) throws Exception {
        boolean trackImported = false;

        tracksCounter = 0;
        libGpxUtils = new LibGpxUtils(ctx);
        libGpxUtils.CleanTempTrack();
        libGpxUtils.setIdOwner(idOwner);
        libGpxUtils.getDb().OpenDb();
        try {
            libGpxUtils.getDb().beginTransaction();

            DefaultHandler handle = new DefaultHandler() {

                Location loc = null;
                DOPBean dop = null;
                String paused_ms = "";
                boolean isOnTag = false;
                boolean isEle = false;
                boolean isTime = false;
                boolean isCmt = false;
                boolean isPdop = false;
                boolean isVdop = false;
                boolean isHdop = false;

                StringBuffer buffer = new StringBuffer();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    // Every start tag clears all child flags, so text is gathered only for the
                    // innermost recognised child, and an unrecognised nested element stops
                    // gathering.
                    String tag = qName.toLowerCase();
                    isEle = false;
                    isTime = false;
                    isCmt = false;
                    isPdop = false;
                    isVdop = false;
                    isHdop = false;

                    if (tag.equals(TAG_TRACKPOINT)) {
                        isOnTag = true;
                        loc = new Location("sax");
                        dop = new DOPBean();
                        // -1 marks a point with no time element yet; endElement treats any value
                        // not above 0 as timeless.
                        loc.setTime(-1L);
                        loc.setAltitude(0);
                        // A trkpt without lat or lon makes parseDouble throw, which ends the parse
                        // and turns the whole import into a failure.
                        loc.setLatitude(Double.parseDouble(attributes.getValue("lat")));
                        loc.setLongitude(Double.parseDouble(attributes.getValue("lon")));
                    } else if (tag.equals("ele") && isOnTag) {
                        isEle = true;
                    } else if (tag.equals("time") && isOnTag) {
                        isTime = true;
                    } else if (tag.equals("cmt") && isOnTag) {
                        isCmt = true;
                    } else if (tag.equals("pdop") && isOnTag) {
                        isPdop = true;
                    } else if (tag.equals("vdop") && isOnTag) {
                        isVdop = true;
                    } else if (tag.equals("hdop") && isOnTag) {
                        isHdop = true;
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (qName.toLowerCase().equals(TAG_TRACKPOINT) && isOnTag) {

                        isOnTag = false;

                        // Points with a parsed time are saved with their pause value. Points with
                        // no time or a failed time parse take the branch below and are saved with
                        // time and pause 0.
                        if (loc.getTime() > 0) {
                            // paused_ms lives on the handler and is only replaced when a cmt
                            // closes, so a point without its own cmt is saved with the previous
                            // point's value. Example: pausedMS:1500 becomes 1500, and an empty
                            // value becomes 0.
                            paused_ms = paused_ms.replace("pausedMS:", "");
                            if (paused_ms.equals("")) {
                                paused_ms = "0";
                            }

                            // salvo la location
                            if (libGpxUtils.SaveLocation(loc, loc.getTime(), Long.parseLong(paused_ms), dop)) {
                                // Only the first successful save changes the counter, giving 1 for
                                // any non-empty import.
                                if (tracksCounter == 0) {
                                    tracksCounter++;
                                }
                            }
                        } else {
                            // nessun timestamp: salvo la location con tempo e pausa a zero
                            if (libGpxUtils.SaveLocation(loc, 0L, 0L, dop)) {
                                if (tracksCounter == 0) {
                                    tracksCounter++;
                                }
                            }
                        }
                        // Clears text left from the point so the next trkpt starts from an empty
                        // buffer.
                        buffer = new StringBuffer();
                    } else if (qName.equals("ele") && isOnTag) {
                        isEle = false;
                        // An empty or non-numeric ele value throws and aborts the whole import.
                        loc.setAltitude(Double.parseDouble(buffer.toString()));
                        buffer = new StringBuffer();
                    } else if (qName.equals("pdop") && isOnTag) {
                        isPdop = false;
                        // DOP values are passed through as the raw text, without parsing.
                        dop.setPdop(buffer.toString());
                        buffer = new StringBuffer();
                    } else if (qName.equals("vdop") && isOnTag) {
                        isVdop = false;
                        dop.setVdop(buffer.toString());
                        buffer = new StringBuffer();
                    } else if (qName.equals("hdop") && isOnTag) {
                        isHdop = false;
                        dop.setHdop(buffer.toString());
                        buffer = new StringBuffer();
                    } else if (qName.equals("cmt") && isOnTag) {
                        isCmt = false;
                        paused_ms = buffer.toString();
                        // A cmt that is not a pause marker is dropped, so ordinary comments never
                        // reach Long.parseLong.
                        if (!paused_ms.startsWith("pausedMS:")) {
                            paused_ms = "";
                        }
                        buffer = new StringBuffer();
                    } else if (qName.equals("time") && isOnTag) {
                        isTime = false;
                        // A new formatter per time element; SimpleDateFormat is not thread-safe,
                        // and this keeps each parse independent.
                        DateFormat df_complete = new SimpleDateFormat(TRACKPT_DATE_FORMAT);
                        // GPX times are UTC.
                        df_complete.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long time = 0L;
                        try {
                            String sDate = buffer.toString();
                            sDate = sDate.replace("T", " ");
                            // Times shorter than 19 characters are skipped and leave the point
                            // with time 0; parse errors are logged and also give 0.
                            if (sDate.length() >= 19) {
                                sDate = sDate.substring(0, 19);
                                time = df_complete.parse(sDate).getTime();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SuperExceptionHandler.LogException(ctx, e);
                        }
                        loc.setTime(time);
                        buffer = new StringBuffer();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    // SAX may split one text node over several characters calls, so pieces are
                    // appended until the end tag reads them.
                    if (isOnTag && (isEle || isTime || isCmt || isPdop || isVdop || isHdop)) {
                        buffer.append(new String(ch, start, length));
                    }
                }
            };

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();

            // With namespace handling off, qName carries the tag exactly as written, and the
            // handlers match on it; a prefixed tag such as gpx:trkpt would not match.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
            xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

            xmlReader.setContentHandler(handle);

            InputSource source = new InputSource(is);
            // Forces UTF-8 decoding of the byte stream, the same encoding the reader helpers above
            // use.
            source.setEncoding("UTF-8");

            xmlReader.parse(source);

            libGpxUtils.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            SuperExceptionHandler.LogException(ctx, e);
            // A failed parse reports no import even if points were already saved in the open
            // transaction.
            tracksCounter = 0;
        } finally {
            // endTransaction and CloseDb run on success and failure alike, and the transaction has
            // been marked successful only when the parse completed.
            libGpxUtils.getDb().endTransaction();
            libGpxUtils.getDb().CloseDb();
        }

        if (tracksCounter > 0) {
            trackImported = true;
        }

        return trackImported;
    }

    /**
     * Saves each wpt element through GpxUtils, using db or a new DBClass when db is null. The open
     * and transaction state found on entry is recorded, so this call only begins, commits, ends or
     * closes what it started itself, and a caller's outer transaction stays under the caller's
     * control.
     */
    public boolean WptTagsLoaderSAX(InputStream is, boolean isBikeImport, DBClass db) throws Exception {
        this.isBikeImport = isBikeImport;

        boolean waypointImported = false;
        waypointsCounter = 0;

        res = ctx.getResources();

        if (db == null) {
            gpxUtils = new GpxUtils(new DBClass(ctx));
        } else {
            gpxUtils = new GpxUtils(db);
        }

        // controllo stato db
        boolean originalStateDb = false;
        boolean originalStateTransaction = false;
        if (db == null) {
            // From here db always refers to the database that gpxUtils writes to.
            db = gpxUtils.getDb();
        }
        if (db.isDataBaseOpen()) {
            originalStateDb = true;
        } else {
            db.OpenDb();
        }
        if (db.isInTransaction()) {
            originalStateTransaction = true;
        }

        try {

            if (!originalStateTransaction) {
                db.beginTransaction();
            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.newSAXParser();

            DefaultHandler handle = new DefaultHandler() {

                Location loc = null;
                String name = "";
                String desc = "";
                String cmt = "";
                String sym = "";

                boolean isOnTag = false;
                boolean isEle = false;
                boolean isTime = false;
                boolean isName = false;
                boolean isDesc = false;
                boolean isCmt = false;
                boolean isSym = false;

                StringBuffer buffer = new StringBuffer();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    String tag = qName.toLowerCase();
                    isEle = false;
                    isTime = false;
                    isName = false;
                    isDesc = false;
                    isCmt = false;
                    isSym = false;
                    // Name, desc, cmt and sym are cleared for each waypoint, so values never carry
                    // over from the previous one.
                    if (tag.equals(XMLUtils.TAG_WPT)) {
                        isOnTag = true;
                        name = desc = cmt = sym = "";
                        loc = new Location("sax");
                        // Waypoints without a time element keep -1, and that value is passed to
                        // SaveWaypoint as it is.
                        loc.setTime(-1L);
                        loc.setAltitude(0);
                        loc.setLatitude(Double.parseDouble(attributes.getValue("lat")));
                        loc.setLongitude(Double.parseDouble(attributes.getValue("lon")));
                    } else if (tag.equals("ele") && isOnTag) {
                        isEle = true;
                    } else if (tag.equals("time") && isOnTag) {
                        isTime = true;
                    } else if (tag.equals("name") && isOnTag) {
                        isName = true;
                    } else if (tag.equals("desc") && isOnTag) {
                        isDesc = true;
                    } else if (tag.equals("cmt") && isOnTag) {
                        isCmt = true;
                    } else if (tag.equals("sym") && isOnTag) {
                        isSym = true;
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (qName.toLowerCase().equals(XMLUtils.TAG_WPT) && isOnTag) {
                        isOnTag = false;
                        // poi_types is searched for a comma, the symbol and a pipe; example: sym
                        // Bar is kept only if the resource contains ,Bar| and otherwise becomes
                        // Other. The match is case-sensitive.
                        if (res.getString(R.string.poi_types).indexOf("," + sym + "|") == -1) {
                            sym = "Other";
                        }

                        // Only waypoints that SaveWaypoint reports as saved are counted, so the
                        // result is true only if at least one was stored.
                        if (gpxUtils.SaveWaypoint(ctx, loc.getTime(), loc, name, desc, cmt, sym, isBikeImport)) {
                            waypointsCounter++;
                        }
                        buffer = new StringBuffer();
                    } else if (qName.equals("ele") && isOnTag) {
                        isEle = false;
                        loc.setAltitude(Double.parseDouble(buffer.toString()));
                        buffer = new StringBuffer();
                    } else if (qName.equals("name") && isOnTag) {
                        isName = false;
                        name = buffer.toString();
                        buffer = new StringBuffer();
                    } else if (qName.equals("desc") && isOnTag) {
                        isDesc = false;
                        desc = buffer.toString();
                        buffer = new StringBuffer();
                    } else if (qName.equals("cmt") && isOnTag) {
                        isCmt = false;
                        cmt = buffer.toString();
                        buffer = new StringBuffer();
                    } else if (qName.equals("sym") && isOnTag) {
                        isSym = false;
                        sym = buffer.toString();
                        buffer = new StringBuffer();
                    } else if (qName.equals("time") && isOnTag) {
                        isTime = false;
                        DateFormat df_complete = new SimpleDateFormat(TRACKPT_DATE_FORMAT);
                        // GPX times are UTC.
                        df_complete.setTimeZone(TimeZone.getTimeZone("UTC"));

                        long time = 0L;
                        try {
                            String sDate = buffer.toString();
                            sDate = sDate.replace("T", " ");
                            // Same 19-character UTC rule as track points; a time that is too short
                            // or fails to parse gives time 0 instead of the -1 set at the start.
                            if (sDate.length() >= 19) {
                                sDate = sDate.substring(0, 19);
                                time = df_complete.parse(sDate).getTime();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SuperExceptionHandler.LogException(ctx, e);
                        }
                        loc.setTime(time);
                        buffer = new StringBuffer();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    if (isOnTag && (isEle || isTime || isName || isDesc || isCmt || isSym)) {
                        buffer.append(new String(ch, start, length));
                    }
                }
            };

            SAXParserFactory factory = SAXParserFactory.newInstance();

            SAXParser parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();

            xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
            xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

            xmlReader.setContentHandler(handle);

            InputSource source = new InputSource(is);
            source.setEncoding("UTF-8");

            xmlReader.parse(source);

            // Inside a caller's transaction, committing is left to the caller.
            if (!originalStateTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {

            e.printStackTrace();
            SuperExceptionHandler.LogException(ctx, e);
            // The count is reset only for a transaction this call owns; inside a caller's
            // transaction, waypoints saved before the error still count toward the result.
            if (!originalStateTransaction) {
                waypointsCounter = 0;
            }
        } finally {
            if (!originalStateTransaction) {
                db.endTransaction();
            }

            // A database the caller had opened stays open on return.
            if (!originalStateDb) {
                db.CloseDb();
            }
        }
        if (waypointsCounter > 0) {
            waypointImported = true;
        }

        return waypointImported;
    }

}
