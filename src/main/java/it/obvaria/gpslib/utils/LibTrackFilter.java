/*
 * Turns a recorded track into a TrackFilterResult; the track is a list of string maps keyed lat,
 * lon, ele, time_ts, paused_ms, pdop, hdop, vdop and id_owner. When asked, FilterLargeHVSpeedGaps
 * first drops points that imply too high a horizontal or vertical speed or an unusually high DOP,
 * and ApplyLowPassSimpleFilterRev then smooths elevation backwards from the last point. One pass
 * over the result gathers bounds, distance, elevation gain and loss, pause time, and pace as
 * minutes:seconds per mile and per km. The helpers edit the maps and the list in place, moving a
 * removed point's pause onto its neighbour so the total pause is kept.
 */
package it.obvaria.gpslib.utils;

import android.location.Location;

import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.constants.LibConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

public class LibTrackFilter {

    public static final double min_allowed_avg_horiz_KmH = 0.1; //default 0.1
    /**
     * Upper limit compared with the speed over one leg in removeForHorizGap; a faster leg marks
     * one of the three window points for removal.
     */
    public static final double max_allowed_avg_horiz_KmH = 140.0; //default 140.0
    /**
     * Plays the same role in removeForVertGap, where it is compared with getVertSpeed over
     * altitude differences.
     */
    public static final double max_allowed_avg_vert_KmH = 15.0; //default 15.0
    public static final double max_interval_ms_between_points_for_average = 30000.0; // 30"
    /**
     * In the second pass of FilterLargeHVSpeedGaps a point is dropped when any of its PDOP, HDOP
     * or VDOP exceeds the track mean by more than this; with a mean HDOP of 1.2, an HDOP of 2.8
     * (above 2.7) is dropped.
     */
    public static final double max_allowed_dop_value_delta = 1.5; // default 1.5 : se cambiano di piu' allora scarta punto

    public static final double DEFAULT_LOWPASS_FILTER_VALUE = 10.0;

    /**
     * Public, mutable divisor of the elevation smoothing: each step moves the running value
     * 1/value of the way toward the raw sample, so with 10 a running 100 m and a raw 110 m give
     * 101 m. Larger values smooth more; zero would give infinite or NaN results.
     */
    public static double lowpass_simple_filter_value = DEFAULT_LOWPASS_FILTER_VALUE;
    private static final double lowpass_framed_filter_value = 40.0;

    public static final double DEFAULT_IMPORT_LOWPASS_FILTER_VALUE = 5.0;

    /**
     * Results of the gap checks, read as the offset within the three-point window of the point to
     * remove; DO_NOT_REMOVE keeps all three.
     */
    private static final int REMOVE_PLUS_TWO = 2;
    private static final int REMOVE_PLUS_ONE = 1;
    private static final int REMOVE = 0;
    private static final int DO_NOT_REMOVE = -1;

    /**
     * The list is edited in place whichever flags are set, and with correctLowPassFilter false the
     * input list object itself goes into the result. Every point needs parseable paused_ms,
     * time_ts, ele, lat and lon, or a NumberFormatException escapes.
     */
    public static TrackFilterResult ApplyTrackFilters(ArrayList<Hashtable<String, String>> arrayList, boolean fixAdaptive, boolean correctLowPassFilter) {

        ArrayList<Hashtable<String, String>> routeArrayListToReturn = arrayList;
        TrackFilterResult res = new TrackFilterResult();

        // Taken from the first point only; an empty list leaves "-1" and every bound at its
        // sentinel, for example maxlat -91 and minlat 91.
        String id_owner = "-1";
        // maxele starts at 0 and minele at 10000, so an all-negative track reports maxele 0 and a
        // track wholly above 10000 m reports minele 10000.
        double maxele = 0;
        double minele = 10000;
        double maxlat = -91;
        double maxlon = -181;
        double minlat = 91;
        double minlon = 181;
        double prevele = 0;
        double prevlat = 0;
        double prevlon = 0;
        long prevtime_ts = 0;
        double dislpos = 0;
        double dislneg = 0;
        long paused_ms = 0;
        String ritmo = "-";

        long start_time_ts = 0;
        long end_time_ts = 0;
        float routeLen = 0.0f;

        if (arrayList.size() > 0) {
            id_owner = arrayList.get(0).get("id_owner");
        }

        // Outliers are removed before the smoothing step, so their elevations never enter the
        // running average used for their neighbours.
        if (correctLowPassFilter) {
            //toglie rumore dalla traccia
            routeArrayListToReturn = FilterLargeHVSpeedGaps(arrayList);
        }
        if (correctLowPassFilter) {
            //filtro altimetrico all'indietro
            routeArrayListToReturn = ApplyLowPassSimpleFilterRev(routeArrayListToReturn);
        }

        for (int i = 0; i < routeArrayListToReturn.size(); i++) {
            Hashtable<String, String> h = routeArrayListToReturn.get(i);
            long loopTimePausedms = 0;
            // Sums the pause already stored on each point; the adaptive pause below adds more on
            // top of it.
            loopTimePausedms = Long.valueOf(h.get("paused_ms"));
            paused_ms += loopTimePausedms;

            // end_time_ts is set only in the else branch for the last index, so a one-point track
            // keeps an end of 0 while its start is set.
            if (i == 0) {
                start_time_ts = Long.valueOf(h.get("time_ts"));
            } else if (i == routeArrayListToReturn.size() - 1) {
                end_time_ts = Long.valueOf(h.get("time_ts"));
            }

            double ele = Double.valueOf(h.get("ele"));
            //Max ELE
            if (ele > maxele) maxele = ele;
            //Min ELE
            if (ele < minele) minele = ele;
            double lat = Double.valueOf(h.get("lat"));
            if (lat > maxlat) maxlat = lat;
            if (lat < minlat) minlat = lat;
            double lon = Double.valueOf(h.get("lon"));
            if (lon > maxlon) maxlon = lon;
            if (lon < minlon) minlon = lon;

            long time_ts = Long.parseLong(h.get("time_ts"));

            if (i > 0) {
                Location loc = new Location("");
                loc.setAltitude(ele);
                loc.setLatitude(lat);
                loc.setLongitude(lon);
                loc.setTime(time_ts);

                Location locprev = new Location("");
                locprev.setAltitude(prevele);
                locprev.setLatitude(prevlat);
                locprev.setLongitude(prevlon);
                locprev.setTime(prevtime_ts);

                // Location.distanceTo measures over the ellipsoid and ignores the altitude set
                // above, so routeLen is a horizontal length in metres.
                float distance = locprev.distanceTo(loc);
                routeLen += distance;

                if (fixAdaptive) {
                    //--------- PAUSE ADAPTIVE
                    double soglia_adattiva = 0.5;
                    // Leg speed with the distance passed in km. At or below 0.5, the interval is
                    // also written into this point's paused_ms through adjustPauseMS, so the
                    // stored list matches the running total.
                    double speedForAvgkmh = LibGPSUtils.getSpeed(prevtime_ts, time_ts, distance / 1000f);

                    if (speedForAvgkmh <= soglia_adattiva) {
                        long paused_ms_to_add = time_ts - prevtime_ts;
                        //velocita' sotto soglia: il tempo trascorso conta come pausa
                        paused_ms += paused_ms_to_add;
                        //aggiungo ms anche ad arraylist
                        adjustPauseMS(routeArrayListToReturn, i, paused_ms_to_add);
                    }
                } //--------- PAUSE ADAPTIVE

                //DisLIVELLO
                if (prevele != ele) {
                    // Rises and drops are summed separately: elevations 100, 105, 102 give a gain
                    // of 5 and a loss of 3, measured on smoothed values when filtering is on.
                    if (prevele < ele) {
                        dislpos += (ele - prevele);
                    } else {
                        dislneg += (prevele - ele);
                    }
                }
            }

            prevtime_ts = time_ts;
            prevlat = lat;
            prevlon = lon;
            prevele = ele;
        }

        // routeLen is in metres; pace needs at least 1 km and a positive start time, otherwise
        // both paces are "-".
        float distance = routeLen / 1000;
        res.setArr(routeArrayListToReturn);
        res.setStart_time_ts(start_time_ts);
        res.setEnd_time_ts(end_time_ts);
        res.setPaused_ms(paused_ms);
        res.setMaxlat(maxlat);
        res.setMaxlon(maxlon);
        res.setMinlat(minlat);
        res.setMinlon(minlon);
        res.setDistance_km(distance);
        res.setMaxele(maxele);
        res.setMinele(minele);
        res.setDislivello_positivo(dislpos);
        res.setDislivello_negativo(dislneg);
        res.setId_owner(id_owner);
        if (start_time_ts > 0 && distance >= 1) {

            //RITMO Mi
            ConvertUtils c = new ConvertUtils(LibConstants.SISTEMA_IMPERIALE);
            double dConv = c.GetConvertedDistanceOnDouble(distance + "") * 1000; //distance è sempre in Km
            // Moving time runs from start to end minus the total pause. dConv is the converted
            // distance times 1000, so 1000 / (dConv / seconds) is seconds per unit and /60 gives
            // minutes per unit. For example, a converted 5 over 30 minutes gives 5000/1800, then
            // 360 s, then 6.0; a pace of 6.25 splits into 6 min and 15 s.
            double totpace_mi = (1000 / (dConv / (LibGPSUtils.getDurationInMinutes(start_time_ts, end_time_ts - paused_ms) * 60.0)) / 60.0);
            double remain = (totpace_mi - Math.floor(totpace_mi)) * 60.0;
            double sec = Math.floor(remain); //secondi
            double min = Math.floor(totpace_mi); //minuti

            if (sec == 60) {
                //se arrivo a = 60 è perchè dovrei togliere un secondo e aggiungere un minuto
                sec = 0;
                min = min + 1;
            }

            String minuti = c.DoubleToString(min);
            String secondi = "00";
            // Zero seconds stay "00", and a one-character seconds string gets a leading zero
            // below.
            if (sec > 0) {
                secondi = c.DoubleToString(sec);
            }

            //metto due cifre
            if (secondi.length() == 1)
                secondi = "0" + secondi;

            ritmo = minuti + ":" + secondi;
            res.setRitmoMi(ritmo);

            //RITMO Km
            ConvertUtils c1 = new ConvertUtils(LibConstants.SISTEMA_METRICO_DECIMALE);
            double dConv1 = c1.GetConvertedDistanceOnDouble(distance + "") * 1000; //distance è sempre in Km
            // Repeats the computation above with the metric converter, giving pace per km.
            double totpace_km = (1000 / (dConv1 / (LibGPSUtils.getDurationInMinutes(start_time_ts, end_time_ts - paused_ms) * 60.0)) / 60.0);
            double remain_km = (totpace_km - Math.floor(totpace_km)) * 60.0;
            double sec_km = Math.floor(remain_km); //secondi
            double min_km = Math.floor(totpace_km); //minuti

            if (sec_km == 60) {
                //se arrivo a = 60 è perchè dovrei togliere un secondo e aggiungere un minuto
                sec_km = 0;
                min_km = min_km + 1;
            }

            String minuti_km = c1.DoubleToString(min_km);
            String secondi_km = "00";
            if (sec_km > 0) {
                secondi_km = c1.DoubleToString(sec_km);
            }

            //metto due cifre
            if (secondi_km.length() == 1)
                secondi_km = "0" + secondi_km;

            ritmo = minuti_km + ":" + secondi_km;
            res.setRitmoKm(ritmo);
        } else {
            res.setRitmoKm("-");
            res.setRitmoMi("-");
        }

        return res;
    }

    /**
     * Forward smoothing that starts from the raw first elevation and replaces each later point's
     * ele with the running value, so point 0 is never changed; an empty list throws on get(0).
     */
    private static ArrayList<Hashtable<String, String>> ApplyLowPassSimpleFilter(ArrayList<Hashtable<String, String>> arr) {
        //applico filtro altimetrico

        //Primo elemento non lo considero: my = y[0]
        double lastElevation = Double.parseDouble(arr.get(0).get("ele"));

        for (int i = 1; i < arr.size(); i++) {
            //considero da posizione 2
            lastElevation += (Double.parseDouble(arr.get(i).get("ele")) - lastElevation) / lowpass_simple_filter_value;

            if (!Double.isNaN(lastElevation)) {
                adjustElevation(arr, i, lastElevation);
            }
        }
        return arr;
    }

    /**
     * Runs only for lists longer than two. The last point seeds the running value unchanged, and
     * the loop rewrites indices from size-2 down to 2, so points 0, 1 and the last keep their raw
     * elevation; with 5 points only indices 3 and 2 change.
     */
    private static ArrayList<Hashtable<String, String>> ApplyLowPassSimpleFilterRev(ArrayList<Hashtable<String, String>> arr) {
        if (arr.size() > 2) {
            //applico filtro altimetrico

            //indico punto arrivo come punto intrasformato partenza
            double lastElevation = Double.parseDouble(arr.get(arr.size() - 1).get("ele"));

            for (int i = arr.size() - 2; i > 1; i--) {
                //considero all'indietro
                lastElevation += (Double.parseDouble(arr.get(i).get("ele")) - lastElevation) / lowpass_simple_filter_value;

                // Once a parsed elevation is NaN, the running value stays NaN, and every earlier
                // point is left as it was.
                if (!Double.isNaN(lastElevation)) {
                    //modifico lista restituita
                    arr = adjustElevation(arr, i, lastElevation);
                }
            }
        }
        return arr;
    }

    /**
     * Slides a window over points i, i+1 and i+2, running the horizontal check first and the
     * vertical check only when the horizontal one keeps all three.
     */
    private static ArrayList<Hashtable<String, String>> FilterLargeHVSpeedGaps(ArrayList<Hashtable<String, String>> arr) {
        double max_allowed_dop_delta_value = max_allowed_dop_value_delta;
        double MPdop = 0, MHdop = 0, MVdop = 0;
        // Identity set of the maps already summed, so a window revisited after a rewind does not
        // count the same point's DOP twice.
        Set<Hashtable<String, String>> summed = Collections.newSetFromMap(new IdentityHashMap<Hashtable<String, String>, Boolean>());
        for (int i = 0; i < arr.size(); i++) {
            Location loc1 = null;
            // Ensures i+2 exists; the last two points are checked only as members of earlier
            // windows.
            if (i < arr.size() - 2) {
                loc1 = new Location("");
                loc1.setLatitude(Double.parseDouble(arr.get(i).get("lat")));
                loc1.setLongitude(Double.parseDouble(arr.get(i).get("lon")));
                loc1.setAltitude(Double.parseDouble(arr.get(i).get("ele")));
                loc1.setTime(Long.parseLong(arr.get(i).get("time_ts")));

                Location loc2 = new Location("");
                loc2.setLatitude(Double.parseDouble(arr.get(i + 1).get("lat")));
                loc2.setLongitude(Double.parseDouble(arr.get(i + 1).get("lon")));
                loc2.setAltitude(Double.parseDouble(arr.get(i + 1).get("ele")));
                loc2.setTime(Long.parseLong(arr.get(i + 1).get("time_ts")));
                Location loc3 = null;

                loc3 = new Location("");
                loc3.setLatitude(Double.parseDouble(arr.get(i + 2).get("lat")));
                loc3.setLongitude(Double.parseDouble(arr.get(i + 2).get("lon")));
                loc3.setAltitude(Double.parseDouble(arr.get(i + 2).get("ele")));
                loc3.setTime(Long.parseLong(arr.get(i + 2).get("time_ts")));

                int toRemove = DO_NOT_REMOVE;

                toRemove = removeForHorizGap(loc1, loc2, loc3);
                if (toRemove == DO_NOT_REMOVE) {
                    //se loc sono ok verifico anche gap verticali
                    toRemove = removeForVertGap(loc1, loc2, loc3);
                }

                // After any removal, i drops by 4 (or to -1) before the loop increment, so the
                // window restarts about three points back, for example from 7 to 4, and the
                // neighbours of the removed point are checked again.
                switch (toRemove) {
                    case REMOVE:
                        //elimino punto 1 da array
                        if (arr.size() > 1) {
                            arr = removeElementAndShiftPause(arr, i);
                            if (i > 4)
                                i = i - 4;
                            else
                                i = -1;
                        }
                        break;
                    case REMOVE_PLUS_ONE:
                        //elimino punto 2 da array
                        if (arr.size() > 1) {
                            arr = removeElementAndShiftPause(arr, i + 1);
                            if (i > 4)
                                i = i - 4;
                            else
                                i = -1;
                        }
                        break;
                    case REMOVE_PLUS_TWO:
                        //elimino punto 3 da array
                        if (arr.size() > 1) {
                            arr = removeElementAndShiftPause(arr, i + 2);
                            if (i > 4)
                                i = i - 4;
                            else
                                i = -1;
                        }
                        break;
                    default:
                        break;
                }
                //calc media OK punti
                if (toRemove == DO_NOT_REMOVE && summed.add(arr.get(i))) {
                    // Reached only when nothing was removed and the window's first map is new to
                    // the set; the short-circuit also keeps arr.get(-1) from running after a
                    // rewind to -1.
                    DOPBean bean = new DOPBean();
                    bean.setPdop(arr.get(i).get("pdop"));
                    bean.setHdop(arr.get(i).get("hdop"));
                    bean.setVdop(arr.get(i).get("vdop"));
                    MPdop += bean.getDoublePdop();
                    MHdop += bean.getDoubleHdop();
                    MVdop += bean.getDoubleVdop();
                }
            }
        }
        // The means are computed once here and stay fixed while the pass below removes points.
        if (arr.size() > 0) {
            MPdop = MPdop / (double) arr.size();
            MHdop = MHdop / (double) arr.size();
            MVdop = MVdop / (double) arr.size();
        }

        for (int i = 0; i < arr.size(); i++) {
            DOPBean bean = new DOPBean();
            bean.setPdop(arr.get(i).get("pdop"));
            bean.setHdop(arr.get(i).get("hdop"));
            bean.setVdop(arr.get(i).get("vdop"));

            if (bean.getDoublePdop() > MPdop + max_allowed_dop_delta_value || bean.getDoubleVdop() > MVdop + max_allowed_dop_delta_value || bean.getDoubleHdop() > MHdop + max_allowed_dop_delta_value) {
                //remove punto non valido
                if (arr.size() > 1) {
                    // The i-- makes the loop revisit the index the next point shifted into, and
                    // the size guard always leaves at least one point.
                    arr = removeElementAndShiftPause(arr, i);
                    i--;
                }
            }
        }

        return arr;
    }

    /**
     * d1 is the distance 1→2, d2 is 2→3 and d3 is 1→3, all in km, and the check is skipped when
     * loc2 or loc3 has no positive time. If d1>d2 and d3>d2, point 1 is picked; if d1>d2 but
     * d3<=d2, point 2; if d1<=d2 and d1>d3, point 2; otherwise point 3. The picked point is
     * removed only when the tested leg's speed tops 140. For example, d1 5, d2 4.95 and d3 0.1
     * with 60 s to point 2 picks point 2 at 300 km/h.
     */
    private static int removeForHorizGap(Location loc1, Location loc2, Location loc3) {
        int toRemove;
        if (loc2.getTime() > 0 && loc3.getTime() > 0) {
            float d1 = loc1.distanceTo(loc2) / 1000f;
            float d2 = loc2.distanceTo(loc3) / 1000f;
            float d3 = loc1.distanceTo(loc3) / 1000f;
            double speed = 0;
            toRemove = DO_NOT_REMOVE;
            if (d1 > d2) {
                //verifico 1 con 3
                if (d3 > d2) {
                    speed = LibGPSUtils.getSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_horiz_KmH) {
                        toRemove = REMOVE;
                    }
                } else {
                    speed = LibGPSUtils.getSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_horiz_KmH) {
                        toRemove = REMOVE_PLUS_ONE;
                    }
                }
            } else {
                //verifico 1 con 3
                if (d1 > d3) {
                    speed = LibGPSUtils.getSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_horiz_KmH) {
                        toRemove = REMOVE_PLUS_ONE;
                    }
                } else {
                    //se la distanza tra i punti di 1 e 2 fosse minore di quella tra 2 e 3 (a causa della distanza 1-2 greve) allora è meglio rimuovere 3 (impatto media ridotto)
                    speed = LibGPSUtils.getSpeed(loc2.getTime(), loc3.getTime(), d2);
                    if (speed > max_allowed_avg_horiz_KmH) {
                        toRemove = REMOVE_PLUS_TWO;
                    }
                }
            }
        } else {
            toRemove = DO_NOT_REMOVE;
        }
        return toRemove;
    }

    /**
     * Makes the same choice as removeForHorizGap, using absolute altitude differences and
     * getVertSpeed compared against 15.
     */
    private static int removeForVertGap(Location loc1, Location loc2, Location loc3) {
        int toRemove;
        if (loc2.getTime() > 0 && loc3.getTime() > 0) {
            double d1 = Math.abs(loc1.getAltitude() - loc2.getAltitude());
            double d2 = Math.abs(loc2.getAltitude() - loc3.getAltitude());
            double d3 = Math.abs(loc1.getAltitude() - loc3.getAltitude());
            double speed = 0;
            toRemove = DO_NOT_REMOVE;
            if (d1 > d2) {
                //verifico 1 con 3
                if (d3 > d2) {
                    speed = LibGPSUtils.getVertSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_vert_KmH) {
                        toRemove = REMOVE;
                    }
                } else {
                    speed = LibGPSUtils.getVertSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_vert_KmH) {
                        toRemove = REMOVE_PLUS_ONE;
                    }
                }
            } else {
                //verifico 1 con 3
                if (d1 > d3) {
                    speed = LibGPSUtils.getVertSpeed(loc1.getTime(), loc2.getTime(), d1);
                    if (speed > max_allowed_avg_vert_KmH) {
                        toRemove = REMOVE_PLUS_ONE;
                    }
                } else {
                    //se la distanza tra i punti di 1 e 2 fosse minore di quella tra 2 e 3 (a causa della distanza 1-2 greve) allora è meglio rimuovere 3 (impatto media ridotto)
                    speed = LibGPSUtils.getVertSpeed(loc2.getTime(), loc3.getTime(), d2);
                    if (speed > max_allowed_avg_vert_KmH) {
                        toRemove = REMOVE_PLUS_TWO;
                    }
                }
            }
        } else {
            toRemove = DO_NOT_REMOVE;
        }
        return toRemove;
    }

    /**
     * Writes the value as its Double string into the map in place; removing and re-adding the same
     * map at index i leaves the list order unchanged.
     */
    private static ArrayList<Hashtable<String, String>> adjustElevation(ArrayList<Hashtable<String, String>> arr, int i, double num) {
        Hashtable<String, String> h = arr.get(i);
        h.put("ele", num + "");
        arr.remove(i);
        arr.add(i, h);
        return arr;
    }

    /**
     * Adds msToAdd to the point's paused_ms, and a missing or malformed value is printed and
     * counted as 0; for example, a stored 2000 plus 3000 gives 5000.
     */
    private static ArrayList<Hashtable<String, String>> adjustPauseMS(ArrayList<Hashtable<String, String>> arr, int i, long msToAdd) {
        Hashtable<String, String> h = arr.get(i);
        long oldPauseMs = 0;
        try {
            oldPauseMs = Long.parseLong(h.get("paused_ms"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        long pauseMsToPut = oldPauseMs + msToAdd;
        h.put("paused_ms", pauseMsToPut + "");
        arr.remove(i);
        arr.add(i, h);
        return arr;
    }

    /**
     * Removes point i and adds its paused_ms to the point that slides into index i, or to the new
     * last point if i was last; removing 4000 ms ahead of a point holding 1000 ms leaves 5000
     * there. Callers hold at least two points before calling, since an emptied list would fail on
     * get(-1).
     */
    private static ArrayList<Hashtable<String, String>> removeElementAndShiftPause(ArrayList<Hashtable<String, String>> arr, int i) {
        //SHIFT PAUSE SE > 0
        Hashtable<String, String> h = arr.get(i);
        long paused_ms = 0;
        try {
            paused_ms = Long.parseLong(h.get("paused_ms"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        arr.remove(i);
        //aggiungo paused ms a prossimo ritrovamento
        if (paused_ms > 0) {
            //SHIFT PAUSE
            int nextIndex = i;
            if (nextIndex > arr.size() - 1)
                nextIndex = arr.size() - 1;

            h = arr.get(nextIndex);
            long nextPausedMs = 0;
            try {
                nextPausedMs = Long.parseLong(h.get("paused_ms"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            paused_ms += nextPausedMs;
            h.put("paused_ms", paused_ms + "");
            arr.remove(nextIndex);
            arr.add(nextIndex, h);
        }
        return arr;
    }

}
