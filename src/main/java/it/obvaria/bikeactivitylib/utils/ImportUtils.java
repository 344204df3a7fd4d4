/*
 * Runs batch repair and migration passes over the bike database through one shared DBClass handle.
 * Most passes query rows for one bike, or for all bikes when the id string is empty, then walk
 * them in order and issue one update or insert per row, stopping at the first failed statement.
 * When the constructor flag says no outer transaction is open, the transactional passes begin
 * their own transaction, mark it successful only if every statement succeeded, and end it in a
 * finally block. UpdateMileageFromMileageLog first realigns mileagelog timestamps through
 * FixMileageLog and then rebuilds the per-minute mileage rows from mileagelog.
 */
package it.obvaria.bikeactivitylib.utils;

import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.MileageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class ImportUtils {

	/**
	 * Rows of the latest query, each a map from column name to string value. Every pass replaces
	 * it, including FixMileageLog when UpdateMileageFromMileageLog calls it, which is why that
	 * caller queries again afterwards.
	 */
	private ArrayList<Hashtable<String,String>> m_arrDati;
	/**
	 * When true, the caller owns the transaction, so the passes never begin it, mark it successful
	 * or end it.
	 */
	private boolean isInTransaction = false;
	private DBClass m_db;
	
	/**
	 * Pass true when a transaction is already open on db and the caller will commit or roll it
	 * back.
	 */
	public ImportUtils(DBClass db, boolean bInTransaction) {
		m_db = db;
		isInTransaction = bInTransaction;
	}

	/**
	 * Gives a generated unique_bike_id to each parcobici row whose id is empty or null, since
	 * ifnull maps null to ''. Rows that already have an id are skipped. Returns true when no row
	 * needed an id, and false if any update fails or an exception is thrown.
	 */
	public boolean UpdateBikeUniqueID(String id_bici) {
		
		boolean bRet = false;
		String strsql;
		
		if (!id_bici.equals(""))
			strsql = "SELECT ifnull(unique_bike_id,'') unique_bike_id, id_bici , id_taglia,  marca , modello , annoproduzione, annoacquisto , meseacquisto from parcobici "
					+ " where id_bici = " + id_bici;
		else
			strsql = "SELECT ifnull(unique_bike_id,'') unique_bike_id, id_bici , id_taglia,  marca , modello , annoproduzione, annoacquisto , meseacquisto from parcobici ";
		
		m_arrDati = m_db.ExecuteQuery(strsql);
		try {
		
			if (!isInTransaction)
				m_db.beginTransaction();
			
			bRet = true;

			Iterator iter = m_arrDati.iterator();
			while (iter.hasNext()) {

				Hashtable<String, String> ht = (Hashtable<String, String>)iter.next();
				
				if (!ht.get("unique_bike_id").equals(""))
					continue;
				
				String sVerifyUniqueBikeID = "";  
				
				// pad brand and model with 'X' so that at least 3 characters are available
				String sXmlContent = "";
				// The padding loop always runs at least once: "" becomes "X", then "XX", then
				// "XXX"; "gt" becomes "GTX" after upper-casing; a long name gets a single "X"
				// appended, which substring(0, 3) then drops.
				sXmlContent = ((String)ht.get("marca")).trim();
				String sMarca = "";
				while (sMarca.length() < 3) {
					sMarca = sXmlContent + "X";
					sXmlContent = sMarca;
				}
				sXmlContent = ((String)ht.get("modello")).trim();
				String sModello = "";
				while (sModello.length() < 3) {
					sModello = sXmlContent + "X";
					sXmlContent = sModello;
				}
				Calendar now = Calendar.getInstance(TimeZone.getDefault());
				// The candidate is the current epoch millis, then the first three upper-cased
				// letters of each padded name, then id_taglia, annoproduzione, annoacquisto and
				// meseacquisto joined as text. For example, millis 1000, marca "gt", modello
				// "road", taglia 3, annoproduzione 15, annoacquisto 16 and meseacquisto 4 give
				// "1000GTXROA315164".
				sVerifyUniqueBikeID = now.getTimeInMillis() + sMarca.substring(0, 3).toUpperCase(Locale.getDefault()) + sModello.substring(0, 3).toUpperCase(Locale.getDefault()) + ht.get("id_taglia") + ht.get("annoproduzione") + ht.get("annoacquisto") + ht.get("meseacquisto");

				// Loops until the candidate matches no existing row. A hit rebuilds it from a
				// fresh timestamp, and within the same millisecond the rebuilt value is identical,
				// so the loop repeats until the clock moves. A miss writes the value with one
				// update and leaves the loop.
				while (true) {
					
					// Doubling single quotes keeps an apostrophe from marca or modello inside the
					// SQL string literal. The rebuild step restores raw text, so the doubling is
					// applied again on every round.
					sVerifyUniqueBikeID = sVerifyUniqueBikeID.replace("'", "''");

					String sQuery = "select 1 from parcobici where unique_bike_id = '" + sVerifyUniqueBikeID + "'";

					ArrayList<Hashtable<String, String>> arrList = m_db.ExecuteQuery(sQuery);
					
					Iterator iter2 = arrList.iterator();

					if (iter2.hasNext())  {

						now = Calendar.getInstance(TimeZone.getDefault());
						sVerifyUniqueBikeID = now.getTimeInMillis() + sMarca.substring(0, 3).toUpperCase(Locale.getDefault()) + sModello.substring(0, 3).toUpperCase(Locale.getDefault()) + ht.get("id_taglia") + ht.get("annoproduzione") + ht.get("annoacquisto") + ht.get("meseacquisto");
						continue;
					}

					// UPDATE UNIQUE BIKE ID in parco bici
					String sUpdSql = "update parcobici set unique_bike_id = '"
						+ sVerifyUniqueBikeID + "' where id_bici = " + ht.get("id_bici");
					
					bRet = m_db.ExecuteUpdate(sUpdSql);
					break;
				}
				
				// A failed update ends the scan, which leaves the transaction unmarked so that it
				// does not commit.
				if (!bRet)
					break;
			}

			if (bRet && !isInTransaction)
				m_db.setTransactionSuccessful();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
			bRet = false;
		}
		finally {
			if (!isInTransaction)
				m_db.endTransaction();
		}
		
		return bRet;
		
	}
	
	/**
	 * Copies GPS track elevations onto mileagelog rows whose timestamp equals the track's end
	 * time.
	 */
	public void UpdateMileageLogForElevations(String id_bici) {
	    updateMileageForElevations(id_bici, "mileagelog");
    }

	/**
	 * Copies GPS track elevations onto mileage rows keyed by the year, month, day, hour and minute
	 * of the track's end time.
	 */
	public void UpdateMileageForElevations(String id_bici) {
	    updateMileageForElevations(id_bici, "mileage");
    }

	/**
	 * Reads the gpstrktesta tracks with added_mileage > 0, ordered by bike and end time, and
	 * writes each track's elevpos and elevneg onto the matching fromgps = 1 row of the given
	 * table. A failed update stops the loop and skips marking success; exceptions are logged and
	 * not rethrown.
	 */
	private void updateMileageForElevations (String id_bici, String tabella) {

		boolean bRet = false;
		String strsql;
		
		strsql = "SELECT id_bici, end_time_ts, elevpos, elevneg FROM gpstrktesta where added_mileage > 0";
		
		if (!id_bici.equals(""))
			strsql += " and id_bici = " + id_bici;
		
		strsql += " order by id_bici, end_time_ts";
		
		m_arrDati = m_db.ExecuteQuery(strsql);
		try {
		
			if (!isInTransaction)
				m_db.beginTransaction();
			
			bRet = true;

			// The year-to-minute keys are computed in the default time zone, so they match mileage
			// rows only if those rows were keyed in the same zone.
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());

			Iterator iter = m_arrDati.iterator();
			while (iter.hasNext()) {

				Hashtable<String, String> ht = (Hashtable<String, String>)iter.next();
				
				String sUpdSql = "";

				if (tabella.equals("mileage")) {
					cal.setTimeInMillis(Long.parseLong(ht.get("end_time_ts")));
					int year = cal.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 as stored in mese.
					int month = cal.get(Calendar.MONTH) + 1;
					int dayofmonth = cal.get(Calendar.DAY_OF_MONTH);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);

					sUpdSql = "update mileage set elevpos = " + ht.get("elevpos") + ", elevneg = " + ht.get("elevneg") + " where id_bici = "
							+ ht.get("id_bici") + " and anno = " + year + " and mese = " + month + " and giorno = " + dayofmonth + " and ora = "
							+ hour + " and minuto = " + minute + " and fromgps = 1";
				}
				else if (tabella.equals("mileagelog")) {
					sUpdSql = "update mileagelog set elevpos = " + ht.get("elevpos") + ", elevneg = " + ht.get("elevneg") + " where id_bici = "
							+ ht.get("id_bici") + " and timestamp = " + ht.get("end_time_ts") + " and fromgps = 1";
				}

				bRet = m_db.ExecuteUpdate(sUpdSql);
				if (!bRet)
					break;
			}

			if (bRet && !isInTransaction)
				m_db.setTransactionSuccessful();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		finally {
			if (!isInTransaction)
				m_db.endTransaction();
		}
	}

	/**
	 * Turns each monthly percorrenze total into mileage rows. When the bike's mileagelog entries
	 * for that year and month add up exactly to the monthly km, they are spread by each entry's
	 * day, hour and minute. Otherwise the whole total goes into one row on day 1 at 00:00.
	 */
	public void UpdateInsMileageFromPercorrenze(String id_bici) {
		
		String strsql;
		
		strsql = "select id_bici,anno,mese,km from percorrenze"; 
		
		if (!id_bici.equals(""))
			strsql += " where id_bici = " + id_bici;
		
		strsql += " order by id_bici, anno, mese";
		
		m_arrDati = m_db.ExecuteQuery(strsql);
		try {

			if (!isInTransaction)
				m_db.beginTransaction();
			
			Iterator<Hashtable<String,String>> iter = m_arrDati.iterator();
			boolean bSuccess = true;
			while (iter.hasNext()) {
				Hashtable<String,String> ht = iter.next();
				
				String sidbici = ht.get("id_bici");
				String sanno = ht.get("anno");
				String smese = ht.get("mese");
				String skm = ht.get("km");

				String query = "select km, timestamp from mileagelog where id_bici = " + sidbici + " and anno = " + sanno + " and mese = " + smese;

				ArrayList<Hashtable<String,String>> arr = m_db.ExecuteQuery(query);
				boolean bTroviMileageLog = false; 
				// A month with no mileagelog rows leaves the flag false and so takes the
				// single-row path.
				if (arr.size() > 0) {
					double totKmMileageLog = 0;
					Iterator<Hashtable<String,String>> iter1 = arr.iterator();
					while (iter1.hasNext()) {
						Hashtable<String, String> ht1 = iter1.next();
						totKmMileageLog += Double.parseDouble(ht1.get("km"));
					}
					// The comparison is exact. For example, entries 0.1 and 0.2 sum to
					// 0.30000000000000004, which does not equal a stored 0.3, so that month falls
					// back to one row.
					if (totKmMileageLog == Double.parseDouble(skm)) {
						bTroviMileageLog = true;
					}
					else
						bTroviMileageLog = false;
				}
				
				if (bTroviMileageLog) {
					Calendar xCal = MiscUtils.getCalendar();

					// Holds the "bike,year,month,day,hour,minute" keys already inserted for this
					// month. A second entry in the same minute is added to km instead of being
					// inserted again. The table is recreated for each percorrenze row.
					Hashtable<String,String> arrGiorniOreMinuti = new Hashtable<String,String>();

					Iterator<Hashtable<String,String>> itArr = arr.iterator();
					
					while (itArr.hasNext()) {
						
						Hashtable<String,String> ht1 = itArr.next();
						// skm now holds this entry's own km; the monthly total is no longer needed
						// after the equality check.
						skm = ht1.get("km");

						xCal.setTimeInMillis(Long.parseLong(ht1.get("timestamp")));

						String sgiorno = "" + xCal.get(Calendar.DAY_OF_MONTH);
						String sora = "" + xCal.get(Calendar.HOUR_OF_DAY);
						String sminuto = "" + xCal.get(Calendar.MINUTE);
						
						String str_sql;
						
						if (arrGiorniOreMinuti.containsKey(sidbici + "," +
								sanno + "," +
								smese + "," +
								sgiorno + "," +
								sora + "," +
								sminuto)) {
							
							str_sql = "update Mileage set km = km + " + skm
									+ " where id_bici = " + sidbici 
									+ " and anno = " + sanno 
									+ " and mese = " + smese 
									+ " and giorno = " + sgiorno
									+ " and ora = " + sora
									+ " and minuto = " + sminuto;
						}
						else {
							str_sql = "insert into Mileage (id_bici, anno, mese, giorno, ora, minuto, km) values ("
									+ sidbici + ","
									+ sanno + ","
									+ smese + ","
									+ sgiorno + ","
									+ sora + ","
									+ sminuto + ","
									+ skm + ")";
							arrGiorniOreMinuti.put(sidbici + "," +
									sanno + "," +
									smese + "," +
									sgiorno + "," +
									sora + "," +
									sminuto,"");
						}
						
						MyLog.d(m_db.getContext(), str_sql);

						bSuccess = m_db.ExecuteUpdate(str_sql);

						if (!bSuccess)
							break;
					}
				}
				else {
					// For example, 120 km for bike 5 in month 3 gives the single row (5, anno, 3,
					// 1, 0, 0, 120).
					String str_sql = "insert into Mileage (id_bici, anno, mese, giorno, ora, minuto, km) values ("
							+ sidbici + "," 
							+ sanno + "," 
							+ smese + ",1,0,0," 
							+ skm + ")";
					
					MyLog.d(m_db.getContext(), str_sql);
					
					bSuccess = m_db.ExecuteUpdate(str_sql);
				}
				
				if (!bSuccess)
					break;
			}
				
			if (bSuccess && !isInTransaction)
				m_db.setTransactionSuccessful();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		finally {
			if (!isInTransaction)
				m_db.endTransaction();
		}
	}
		
	/**
	 * Once FixMileageLog has realigned timestamps, rebuilds mileage for each bike and year that
	 * has mileagelog rows with positive km or elevation. The first row of a bike and year deletes
	 * that year's mileage rows and calls MileageUtils.insertYears for it; then each entry is added
	 * into its per-minute row. Returns false on any failed statement or exception.
	 */
	public boolean UpdateMileageFromMileageLog(String id_bici) {
		
		String strsql;
		boolean bRet = false;

		try {
			if (!isInTransaction)
				m_db.beginTransaction();
			
			// FixMileageLog runs inside this same transaction and replaces m_arrDati, so it has to
			// run before the query below. If it fails, no rebuild takes place and bRet stays
			// false.
			bRet = FixMileageLog(id_bici);
		
			if (bRet) {
				strsql = "select anno, mese, id_bici, timestamp, km, elevpos, elevneg from mileagelog where (km>0 or elevpos>0 or elevneg>0) "; 

				if (!id_bici.equals(""))
					strsql += "and id_bici = " + id_bici;

				// Sorting by id_bici and then anno keeps each bike and year together, which the
				// change-of-key test relies on; otherwise a later row of a group already rebuilt
				// would delete it again.
				strsql += " order by id_bici, anno, mese, timestamp";

				m_arrDati = m_db.ExecuteQuery(strsql);

				Calendar xCal = MiscUtils.getCalendar();

				// Minute keys build up across every bike and year in this run. Each group is
				// deleted once before its rows are added, so a key seen earlier means the row was
				// inserted during this run.
				Hashtable<String, String> arrGiorniOreMinuti = new Hashtable<String, String>();

				MileageUtils mu = new MileageUtils(m_db);
				
				Iterator<Hashtable<String, String>> iter = m_arrDati.iterator();

				String lastKeyBiciAnno = "";
				while (iter.hasNext()) {

					Hashtable<String, String> ht = iter.next();

					String sIdBici = ht.get("id_bici");
					String sAnno = ht.get("anno");
					String sMese = ht.get("mese");
					String sUnivoco = sIdBici + "-" + sAnno;

					// first record of a bike/year: rebuild that year from scratch
					if (!lastKeyBiciAnno.equals(sUnivoco)) {
						lastKeyBiciAnno = sUnivoco;
						// The result of the delete, held in bRet, decides whether this group's
						// rows are processed.
						bRet = m_db.ExecuteUpdate("delete from mileage where id_bici = " + sIdBici + " and anno = " + sAnno);
						mu.insertYears(sIdBici, Integer.valueOf(sAnno), Integer.valueOf(sAnno));
					}

					if (bRet) {

						xCal.setTimeInMillis(Long.parseLong(ht.get("timestamp")));

						double dKm = Double.parseDouble(ht.get("km"));

						double dElevPos = Double.parseDouble(ht.get("elevpos"));
						double dElevNeg = Double.parseDouble(ht.get("elevneg"));

						String sgiorno = "" + xCal.get(Calendar.DAY_OF_MONTH);
						String sora = "" + xCal.get(Calendar.HOUR_OF_DAY);
						String sminuto = "" + xCal.get(Calendar.MINUTE);

						String str_sql;

						if (arrGiorniOreMinuti.containsKey(sIdBici + "," + sAnno + "," + sMese + "," + sgiorno + "," + sora + "," + sminuto)) {

							// For example, two entries at 10:15 with 3.5 km and 2.0 km: the first
							// inserts 3.5, and the second raises it to 5.5.
							str_sql = "update Mileage set km = km + " + dKm + ", elevpos = elevpos + " + dElevPos + ", elevneg = elevneg + "
									+ dElevNeg + " where id_bici = " + sIdBici + " and anno = " + sAnno + " and mese = " + sMese + " and giorno = "
									+ sgiorno + " and ora = " + sora + " and minuto = " + sminuto;
						}
						else {
							// In SQLite, "insert or replace" overwrites a row that conflicts on a
							// unique key instead of failing on it.
							str_sql = "insert or replace into Mileage (id_bici, anno, mese, giorno, ora, minuto, km, elevpos, elevneg) values ("
									+ sIdBici + "," + sAnno + "," + sMese + "," + sgiorno + "," + sora + "," + sminuto + ","
									+ dKm + "," + dElevPos + "," + dElevNeg + ")";
							arrGiorniOreMinuti.put(sIdBici + "," + sAnno + "," + sMese + "," + sgiorno + "," + sora + "," + sminuto, "");
						}

						MyLog.d(m_db.getContext(), str_sql);

						bRet = m_db.ExecuteUpdate(str_sql);
					}

					if (!bRet)
						break;
				}
			}

			if (bRet && !isInTransaction)
				m_db.setTransactionSuccessful();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
			bRet = false;
		}
		finally {
			if (!isInTransaction)
				m_db.endTransaction();
		}
		
		return bRet;
	}
	
	/**
	 * Fills giornomontaggio, oramontaggio and minutomontaggio of each ElencoComponenti row from
	 * its timestamp, using day 1 at 00:00 when the timestamp is empty or "0". Updates match on
	 * id_bici and id_componente, so rows that share that pair all end up with the values of the
	 * one processed last.
	 */
	public void UpdateInsElencoComponenti(String id_bici) {

		String strsql;

		strsql = "select timestamp, id_bici, id_componente from ElencoComponenti"; 

		if (!id_bici.equals(""))
			strsql += " where id_bici = " + id_bici;

		m_arrDati = m_db.ExecuteQuery(strsql);

		try {
			boolean bRet = true;

			if (!isInTransaction)
				m_db.beginTransaction();

			Calendar xCal = MiscUtils.getCalendar();
			String sUpdQuery = "";

			Iterator<Hashtable<String, String>> iter = m_arrDati.iterator();

			while (iter.hasNext()) {

				Hashtable<String, String> ht = iter.next();

				String sDate = ht.get("timestamp");
				if (sDate.equals("") || sDate.equals("0"))
					sUpdQuery = "update ElencoComponenti set " 
							+ "giornomontaggio = " + 1
							+ ", oramontaggio = " + 0 
							+ ", minutomontaggio = " + 0
							+ " where " 
							+ "id_bici = " + ht.get("id_bici")
							+ " and id_componente = " + ht.get("id_componente");
				else {
					xCal.setTimeInMillis(Long.parseLong(sDate));

					sUpdQuery = "update ElencoComponenti set " 
							+ "giornomontaggio = " + xCal.get(Calendar.DAY_OF_MONTH)
							+ ", oramontaggio = " + xCal.get(Calendar.HOUR_OF_DAY) 
							+ ", minutomontaggio = " + xCal.get(Calendar.MINUTE)
							+ " where " 
							+ "id_bici = " + ht.get("id_bici")
							+ " and id_componente = " + ht.get("id_componente");
				}
				
				MyLog.d(m_db.getContext(), sUpdQuery);

				bRet = m_db.ExecuteUpdate(sUpdQuery);

				if (!bRet)
					break;
			}

			if (bRet && !isInTransaction)
				m_db.setTransactionSuccessful();

		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		finally {
			if (!isInTransaction)
				m_db.endTransaction();
		}
	}
		
	/**
	 * For each mileagelog row whose timestamp month differs from the stored mese, rebuilds the
	 * timestamp from the stored anno and mese, keeping its day, hour and minute. It then updates
	 * the row matched by bike, year, month and old timestamp. It opens no transaction of its own.
	 * Returns false on the first failed update or on an exception.
	 */
	private boolean FixMileageLog(String id_bici) {
		
		boolean bRet = true;

		String strsql = "select timestamp, anno, mese, id_bici from MileageLog";

		if (!id_bici.equals(""))
			strsql += " where id_bici = " + id_bici;
		
		strsql += " order by id_bici, anno, mese";
		
		m_arrDati = m_db.ExecuteQuery(strsql);

		try {

			Calendar cal = MiscUtils.getCalendar();

			Iterator<Hashtable<String,String>> iter = m_arrDati.iterator();

			while (iter.hasNext()) {

				Hashtable<String,String> ht = iter.next();

				String sdate = ht.get("timestamp");
				String sidbici = ht.get("id_bici");

				String sanno = ht.get("anno"); 
				String smese = ht.get("mese");

				cal.setTimeInMillis(Long.parseLong(sdate));

				// timestamp not matching the stored month: move it into that year/month
				int nmese = cal.get(Calendar.MONTH) + 1;
				// Only the month is compared, so a timestamp in the right month of another year is
				// left unchanged.
				if (nmese != Integer.valueOf(smese)) {

					int nGiorno = cal.get(Calendar.DAY_OF_MONTH);
					int nOra = cal.get(Calendar.HOUR_OF_DAY);
					int nMinuto = cal.get(Calendar.MINUTE);
					MyLog.d(m_db.getContext(), "Fix mileage log: " + sanno + "," + smese + "," + nGiorno + " " + nOra + "," + nMinuto);
					
					// set(year, month, day, hour, minute) leaves the old seconds and milliseconds
					// in place.
					cal.set(Integer.valueOf(sanno), Integer.valueOf(smese) - 1, nGiorno, nOra, nMinuto); 
					
					String str_sql = "update mileagelog set timestamp = " + cal.getTimeInMillis() + " where id_bici = " 
							+ sidbici 
							+ " and anno = " + sanno 
							+ " and mese = " + smese 
							+ " and timestamp = " + sdate ;  

					bRet = m_db.ExecuteUpdate(str_sql);
				}

				if (!bRet)
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Sets null fromgps values in mileage to 0, then flags with fromgps = 1 each mileage row whose
	 * bike, year, month, day, hour and minute match a mileagelog entry with fromgps = 1. It opens
	 * no transaction. The result of the first update is ignored, and a failed flag update only
	 * stops the loop.
	 */
	public void UpdateOriginMileage(String sIdBici) {
		
		// Bonifico il flag fromgps 
		String query_mileage = "update mileage set fromgps = 0 where ifnull(fromgps,0) = 0 ";
		if (!sIdBici.equals(""))
			query_mileage += "and id_bici = " + sIdBici; 
			
		m_db.ExecuteUpdate(query_mileage);
		
		String strsql = "select timestamp, anno, mese, id_bici, fromgps from MileageLog where fromgps = 1";
				
		if (!sIdBici.equals(""))
			strsql += " and id_bici = " + sIdBici;

		strsql += " order by id_bici, anno, mese";
		
		m_arrDati = m_db.ExecuteQuery(strsql);

		try {

			Calendar cal = MiscUtils.getCalendar();

			Iterator<Hashtable<String,String>> iter = m_arrDati.iterator();

			while (iter.hasNext()) {

				Hashtable<String,String> ht = iter.next();

				String sdate = ht.get("timestamp");
				String sidbici = ht.get("id_bici");

				String sanno = ht.get("anno"); 
				String smese = ht.get("mese");

				// Day, hour and minute come from the entry's timestamp, while year and month come
				// from the stored columns.
				cal.setTimeInMillis(Long.parseLong(sdate));

				String str_sql = "update mileage set fromgps = 1 " 
						+ "where id_bici = " + sidbici
						+ " and anno = " + sanno
						+ " and mese = " + smese
						+ " and giorno = " + cal.get(Calendar.DAY_OF_MONTH) 
						+ " and ora = " + cal.get(Calendar.HOUR_OF_DAY)
						+ " and minuto = " + cal.get(Calendar.MINUTE);  

					boolean bRet = m_db.ExecuteUpdate(str_sql);
					if (!bRet)
						break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		
	}
	
	/**
	 * Applies the same flag to mileagelog: null values become 0, then entries whose timestamp
	 * equals a gpstrktesta end_time_ts get fromgps = 1. When a bike id is given, both the tracks
	 * and the entries are limited to that bike. The results of both updates are ignored.
	 */
	public void UpdateOriginMileageLog(String sIdBici) {
				
		m_db.ExecuteUpdate("update mileagelog set fromgps = 0  where ifnull(fromgps,0) = 0 " + (sIdBici.equals("") ? "" : "and id_bici = " + sIdBici));
		m_db.ExecuteUpdate("update mileagelog set fromgps = 1 where timestamp in (select end_time_ts from gpstrktesta " + (sIdBici.equals("") ? "" : "where id_bici = " + sIdBici) + " ) " + (sIdBici.equals("") ? "" : "and id_bici = " + sIdBici));
	}
	
}
