/*
 * Moves a bike part between a bike's installed-component tables and a spare-parts store, in both
 * directions, and can switch a spare to a paired component id. Rows are moved with insert-select
 * from the source tables followed by deletes. Image files on external storage are moved between
 * folders whose file names follow the bike or spare id and the component id. Every method threads
 * one boolean through its steps, and later steps run only while it is true, so the first failure
 * ends the chain. SpostaComponenteInRicambi and ScambiaRicambio wrap their work in a DBClass
 * transaction, while the other two public methods open none themselves.
 */
package it.obvaria.bikeactivitylib.db;

import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DBRicambi {

	/**
	 * Database wrapper that every query, update, transaction and the Android context go through;
	 * set once by the constructor.
	 */
	DBClass m_db;

	public DBRicambi(DBClass db) {

		m_db = db;
	}

	/**
	 * Copies spare id_ricambio, stored for component id_componente, into bike id_bici, with the
	 * given date parts as its mount time. It then copies the spare's photos, alerts, notes and
	 * custom deadlines and moves its image files. The spare's own rows are not deleted here.
	 * Returns true only when every step that assigns ret succeeded.
	 */
	public boolean SpostaRicambioInComponenti(String id_bici,
			String id_componente, String id_ricambio, String anno, String mese,
			String giorno, String ora, String minuto,
			boolean spostaSenzaMantenere) {

		// Derived from the five date parts and written below as the new row's timestamp.
		long millis = DBUtils.getRightMillisIns(anno, mese, giorno, ora, minuto);

		// Ids are spliced in as bare SQL literals, so they must be numeric strings. whereRicambio
		// picks source rows in the spare tables, and whereComponente picks the bike slot being
		// replaced.
		String whereRicambio = " where id_ricambio = " + id_ricambio
				+ " and id_componente = " + id_componente;
		String whereComponente = " where id_bici = " + id_bici
				+ " and id_componente = " + id_componente;

		boolean ret = true;

		// Keeps the spare's data but takes id_bici and the mount date parts from the arguments and
		// sets componente_originale to 0. The id_ricambio column is copied so the installed row
		// still records which spare it came from. The statement runs only after the slot is
		// cleared by the branch below.
		String sql = "insert into elencocomponenti ( id_bici,  id_componente,  id_macrotipocomponente,  vediinfo,  vediattn,  vedisost,  annomontaggio, mesemontaggio, giornomontaggio, oramontaggio, minutomontaggio,  usatokm,  usatomesi ,  descrizione,  marca,  modello,  dataacquisto,  costoacquisto,  componente_originale,timestamp, id_ricambio,tags )"
				+ " select "
				+ id_bici
				+ ",  id_componente,  id_macrotipocomponente,  vediinfo,  vediattn,  vedisost,  "
				+ anno
				+ ",  "
				+ mese
				+ ","
				+ giorno
				+ ","
				+ ora
				+ ","
				+ minuto
				+ ",usatokm,usatomesi,descrizione,  marca,  modello,  dataacquisto,  costoacquisto,  0 , "+millis+", id_ricambio, tags"
				+ " from elencoricambi "
				+ whereRicambio;

		// When spostaSenzaMantenere is false, whatever is in the slot is dropped outright.
		// Otherwise a part already in the slot is first moved to the spares.
		if (!spostaSenzaMantenere) {
			ret = m_db.ExecuteUpdate("delete from ElencoComponenti "
					+ whereComponente);
		} else {
			String sql_test_esiste = "select 1 from elencocomponenti where id_bici = "
					+ id_bici + " and id_componente = " + id_componente;
			ArrayList<Hashtable<String, String>> vret = m_db
					.ExecuteQuery(sql_test_esiste);
			// SpostaComponenteInRicambi opens the database if it is closed and uses its own
			// transaction. Its result replaces ret, so a failed move skips the insert.
			if (vret.size() > 0) {
				ret = SpostaComponenteInRicambi(id_bici, id_componente);
			}
		}

		if (ret) {
			ret = m_db.ExecuteUpdate(sql);
		}

		// FotoMontate

		if (ret) {
			// The slot's old photo rows are removed first, and the result of that delete does not
			// change ret.
			if (ret) {
				m_db.ExecuteUpdate("delete from FotoComponenti "
						+ whereComponente);
			}

			sql = "insert into FotoComponenti (id_bici , id_componente , datascatto , base64 , midithumb64 , minithumb64) ";
			sql += "select " + id_bici + ",id_componente, datascatto,";
			// Rewrites the stored file path so it points at the bike copy moved further down. For
			// example, with spare 7, component 10 and bike 3, ".../.spare_enc/7_10_64" becomes
			// ".../.enc/3_10_64". The two thumbnail columns are left empty.
			sql += "replace(replace(base64,'/.spare_enc','/.enc'),'/"
					+ id_ricambio + "_" + id_componente + "','/" + id_bici
					+ "_" + id_componente + "') base64, '', '' ";

			sql += " from FotoRicambi ";
			sql += whereRicambio;

			ret = m_db.ExecuteUpdate(sql);

		}

		// end foto montate

		// avvisi

		if (ret) {
			if (ret) {
				// Old alerts of the slot are deleted, and that result is not checked.
				m_db.ExecuteUpdate("delete from Avvisi " + whereComponente);
			}

			sql = "insert into Avvisi (id_bici, id_avviso, id_scadenza,id_componente, tipoavviso, anno_avviso, mese_avviso, vita_mesi, vita_km, avviso, visto, anno_visto, mese_visto, giorno_visto, ora_visto, minuto_visto, costo_sostenuto, avviso_custom) ";
			// Shifts every copied id_avviso by (max id in Avvisi + 1 − min id in RicambiAvvisi).
			// The minimum is taken over all spares, so each copied id lands above the current
			// maximum. For example, with a max of 40 and a global min of 5, spare alerts 5 and 8
			// become 41 and 44.
			sql += "select " + id_bici + ", id_avviso + ("
					+ getNewIdAvviso() + " - "
					+ getMinIdAvvisoRicambio()
					+ "), id_scadenza,id_componente, tipoavviso, anno_avviso, mese_avviso, vita_mesi, vita_km, avviso, visto, anno_visto, mese_visto, giorno_visto, ora_visto, minuto_visto, costo_sostenuto, avviso_custom ";
			sql += "from RicambiAvvisi ";
			sql += whereRicambio;

			ret = m_db.ExecuteUpdate(sql);

		}

		// end avvisi

		// note

		if (ret) {
			if (ret) {
				// Notes keep their id_nota; only id_bici is replaced.
				m_db.ExecuteUpdate("delete from NoteComponenti "
						+ whereComponente);
			}

			sql = "insert into NoteComponenti ( id_bici, id_componente, id_nota, titolo, nota, pdf_officina, pdf_bici )";
			sql += "select " + id_bici
					+ ", id_componente, id_nota, titolo, nota, pdf_officina, pdf_bici from RicambiNoteComponenti ";
			sql += whereRicambio;

			ret = m_db.ExecuteUpdate(sql);

		}

		// end note

		// scadenze custom

		if (ret) {
			if (ret) {
				// Custom deadlines are copied the same way: the slot is cleared first, then the
				// spare's rows are copied with the bike id.
				m_db.ExecuteUpdate("delete from ScadenzeCustom "
						+ whereComponente);
			}

			sql = "insert into ScadenzeCustom ( id_bici, id_componente, id_scadenza, valore, index_progress )";
			sql += "select " + id_bici
					+ ", id_componente, id_scadenza, valore, index_progress from RicambiScadenzeCustom ";
			sql += whereRicambio;

			ret = m_db.ExecuteUpdate(sql);

		}

		// These paths stay null when the slot has no photo rows, and then no file is touched.
		String spareEncBase = null;
		String encBase = null;
		String spareThumbMidiBase = null;
		String thumbMidiBase = null;
		String spareThumbMiniBase = null;
		String thumbMiniBase = null;

		// Instance used for FileExists and MoveFile; DeleteFile is also reached through the class.
		MiscUtils ou = new MiscUtils(m_db.getContext());
		// File moves run only when FotoComponenti holds rows for the slot after the copy above.
		if (m_db.ExecuteQuery("select 1 from FotoComponenti " + whereComponente)
				.size() > 0) {
			// Encoded photo file: from .spare_enc/<ricambio>_<componente>_64 to
			// .enc/<bici>_<componente>_64, the same names the base64 column was rewritten to.
			spareEncBase = LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.spare_enc/" + id_ricambio
					+ "_" + id_componente + "_64";
			encBase = LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc/"
					+ id_bici + "_" + id_componente + "_64";
			// copio il file base64 principale
			if (ret) {
				try {
					// Any file already at the target is deleted first. An IOException sets ret
					// false and stops the later moves.
					ou.DeleteFile(encBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
			// A missing source file is skipped and leaves ret unchanged. Otherwise ret takes
			// MoveFile's result.
			if (ret && ou.FileExists(spareEncBase)) {
				try {
					ret = ou.MoveFile(spareEncBase, encBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
			// file midi thumb
			spareThumbMidiBase = LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.spare_thumbs/" + id_ricambio + "_" + id_componente
					+ "_midi.jpg";
			thumbMidiBase =  LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"
					+ id_bici + "/comp/" + id_componente + "_midi.jpg";
			// copio il file thumb principale
			if (ret) {
				try {
					MiscUtils.DeleteFile(thumbMidiBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
			if (ret && ou.FileExists(spareThumbMidiBase)) {
				try {
					ret = ou.MoveFile(spareThumbMidiBase, thumbMidiBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
			// file mini thumb
			spareThumbMiniBase = LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN
					+ "/.spare_thumbs/" + id_ricambio + "_" + id_componente
					+ "_mini.jpg";
			thumbMiniBase =  LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
					LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"
					+ id_bici + "/comp/" + id_componente + "_mini.jpg";
			if (ret) {
				try {
					MiscUtils.DeleteFile(thumbMiniBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
			if (ret && ou.FileExists(spareThumbMiniBase)) {
				try {
					ret = ou.MoveFile(spareThumbMiniBase, thumbMiniBase);
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}

		return ret;

	}

	/**
	 * Returns max(id_avviso) in Avvisi plus one, as a string. If the lookup gives an empty string,
	 * the count starts from 0 and the result is "1".
	 */
	private String getNewIdAvviso() {

		String sql = "select max(id_avviso) as maxid from avvisi";

		ArrayList<Hashtable<String, String>> v = m_db.ExecuteQuery(sql);
		String smax_id = DBUtils.getNumericValue(v, "maxid", true);
		long max_id = 0;

		if (!smax_id.equals("")) {
			max_id = Long.valueOf(smax_id);
		}

		max_id++;

		return "" + max_id;

	}

	/**
	 * Lowest id_avviso across all of RicambiAvvisi, not only one spare. It is "0" when the lookup
	 * gives an empty string.
	 */
	private String getMinIdAvvisoRicambio() {

		String sql = "select min(id_avviso) as minid from ricambiavvisi";

		ArrayList<Hashtable<String, String>> v = m_db.ExecuteQuery(sql);
		String smin_id = DBUtils.getNumericValue(v, "minid", true);
		long min_id = 0;

		if (!smin_id.equals("")) {
			min_id = Long.valueOf(smin_id);
		}

		return "" + min_id;

	}

	/**
	 * Deletes a spare's rows from five tables in a fixed order, then its MontaggiRicambio history
	 * when asked, then three files. No transaction is opened here, so deletes already executed
	 * remain when a later step fails.
	 */
	public boolean RimuoviRicambio(String id_ricambio, boolean rimuovi_montaggi) {

		MyLog.d(m_db.getContext(), "Cancello ricambio " + id_ricambio);

		boolean ret = true;

		String sql = "delete from ricambiavvisi";
		// The same where clause is rebuilt for every table; only the table name changes.
		String where = " where id_ricambio = " + id_ricambio;
		sql += where;

		ret = m_db.ExecuteUpdate(sql);

		if (ret) {
			sql = "delete from fotoricambi";
			where = " where id_ricambio = " + id_ricambio;
			sql += where;

			ret = m_db.ExecuteUpdate(sql);
		}

		if (ret) {

			sql = "delete from elencoricambi";
			where = " where id_ricambio = " + id_ricambio;
			sql += where;

			ret = m_db.ExecuteUpdate(sql);
		}

		if (ret) {

			sql = "delete from RicambiNoteComponenti";
			where = " where id_ricambio = " + id_ricambio;
			sql += where;

			ret = m_db.ExecuteUpdate(sql);

		}

		if (ret) {

			sql = "delete from ricambiscadenzecustom";
			where = " where id_ricambio = " + id_ricambio;
			sql += where;

			ret = m_db.ExecuteUpdate(sql);

		}

		// With rimuovi_montaggi false, the spare's mount history rows are kept.
		if (ret && rimuovi_montaggi) {

			sql = "delete from MontaggiRicambio";
			where = " where id_ricambio = " + id_ricambio;
			sql += where;

			ret = m_db.ExecuteUpdate(sql);

		}

		// ret takes DeleteFile's boolean, so a false return ends the chain just as an IOException
		// does.
		if (ret) {
			try {
				ret = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
						LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.spare_thumbs/" + id_ricambio + "_midi.jpg");
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
		}
		if (ret) {
			try {
				ret = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
						LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.spare_thumbs/" + id_ricambio + "_mini.jpg");
			} catch (IOException e1) {
				ret = false;
				e1.printStackTrace();
			}
		}
		if (ret) {
			try {
				ret = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
						LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/.spare_enc/" + id_ricambio + "_64");
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Moves each component in id_componente, which may be a comma-separated list, from bike
	 * id_bici into the spares under a new or reused spare id. It opens the database only if it was
	 * closed and closes it again only then. All SQL runs in one transaction that commits only when
	 * ret stays true. Any exception is logged and makes the method return false.
	 */
	public boolean SpostaComponenteInRicambi(String id_bici, String id_componente) {

		boolean db_was_closed = false;
		boolean ret = true;

		if (!m_db.isDataBaseOpen()) {
			m_db.OpenDb();
			db_was_closed = true;
		}

		try {

			m_db.beginTransaction();

			// Drops history rows whose spare id appears neither on an installed component nor
			// among the spares. The "is not null" filter is needed because NOT IN against a list
			// containing NULL never matches. If this update fails, ret is false and the loop below
			// doesn't run.
			String sql = "delete from MontaggiRicambio "
					+ "where id_ricambio not in (select id_ricambio from elencocomponenti where id_ricambio is not null) and id_ricambio not in (select id_ricambio from elencoricambi)";
			ret = m_db.ExecuteUpdate(sql);

			sql = "select id_bici, id_componente, id_ricambio from elencocomponenti where id_ricambio is not null";
			ArrayList<Hashtable<String, String>> v_null_ric = m_db
					.ExecuteQuery(sql);
			for (Hashtable<String, String> row_ric : v_null_ric) {

				// non-numeric spare ids are reset to null
				try {

					// The parsed value is discarded; only the exception matters. It is thrown for
					// empty text, non-digits, or values outside the int range.
					Integer.parseInt(row_ric.get("id_ricambio"));

				} catch (Exception e) {
					sql = "update elencocomponenti set id_ricambio = null where id_bici = "
							+ row_ric.get("id_bici")
							+ " and id_componente = "
							+ row_ric.get("id_componente");
					m_db.ExecuteUpdate(sql);
				}

			}

			// A fresh id must exceed both the spares' ids and the ids still carried by installed
			// components. For example, with 12 in elencoricambi and 15 in elencocomponenti, max_id
			// is 15, and two components get 16 and 17.
			sql = "select max(id_ricambio) as maxid from elencoricambi";
			ArrayList<Hashtable<String, String>> v_max_id = m_db
					.ExecuteQuery(sql);
			String s_max_id = DBUtils
					.getNumericValue(v_max_id, "maxid", true);
			int max_id = 0;
			if (!s_max_id.equals("")) {
				max_id = Integer.valueOf(s_max_id);
			}

			String sql_max = "select max(ifnull(id_ricambio,0)) as maxid from elencocomponenti";
			ArrayList<Hashtable<String, String>> v_max = m_db
					.ExecuteQuery(sql_max);
			String smax_id = DBUtils.getNumericValue(v_max, "maxid", true);
			if (!smax_id.equals("")
					&& max_id < Integer.valueOf(smax_id)) {
				max_id = Integer.valueOf(smax_id);
			}

			String where = null;

			StringTokenizer st = new StringTokenizer(id_componente, ",");
			// The loop stops at the first component whose steps left ret false. The transaction
			// then isn't marked successful.
			while (st.hasMoreTokens() && ret) {
				String c = st.nextToken();

				where = " where id_bici = " + id_bici + " and id_componente = "
						+ c;

				// Incremented for every component, even when an existing id is reused below, so
				// unused ids can be skipped.
				max_id++;

				int id_ric = max_id;

				sql = "SELECT unique_bike_id FROM elencocomponenti e inner join parcobici p where p.id_bici = e.id_bici and e.id_bici = "
						+ id_bici + " and e.id_componente = " + c;
				ArrayList<Hashtable<String, String>> vret = m_db
						.ExecuteQuery(sql);
				// get(0) throws when the component or its bike row is missing. The catch below
				// turns that into false.
				String unique_bike_id = vret.get(0).get("unique_bike_id");

				sql = "SELECT ifnull(id_ricambio,'') id_ricambio FROM elencocomponenti "
						+ where;
				vret = m_db.ExecuteQuery(sql);
				String ricambio_spare = vret.get(0).get("id_ricambio");
				// The component's previous spare id is reused when MontaggiRicambio has no row for
				// that spare on this bike under another component. For example, part 10 that came
				// from spare 7, with history only for (7, this bike, 10), goes back as spare 7.
				if (!ricambio_spare.equals("")) {
					sql = "select 1 from MontaggiRicambio where id_ricambio = "
							+ ricambio_spare
							+ " and unique_bike_id = '"
							+ unique_bike_id.replace("'", "''")
							+ "' and id_componente <> " + c;
					vret = m_db.ExecuteQuery(sql);
					if (vret.size() == 0) {
						id_ric = Integer.valueOf(ricambio_spare);
					}
				}

				// Mileage counts only when recorded at or after mount time, with both times packed
				// as yyyy·10⁸+mm·10⁶+dd·10⁴+hh·100+min. For example, 5 March 2021 14:07 becomes
				// 202103051407. The filters sit in the ON clause of the left join, so a part with
				// no matching mileage still yields one row, with ifnull giving 0 km and 0 months.
				// usatomesi adds the count of distinct year-months, as anno·100+mese.
				sql = "insert into elencoricambi ( id_ricambio, id_componente, id_macrotipocomponente, usatokm, usatomesi, descrizione, marca, modello, dataacquisto, costoacquisto, vediinfo,vediattn,vedisost,timestamp,tags)"
						+ " select "
						+ id_ric
						+ ", id_componente, id_macrotipocomponente,  ifnull(usatokm,0) + ifnull(sum(km),0) as usatokm,  ifnull(usatomesi,0) + ifnull(count(distinct(anno*100+mese)),0) as usatomesi,  descrizione, marca, modello, dataacquisto, costoacquisto,vediinfo,vediattn,vedisost,timestamp,tags  "
						+ "FROM elencocomponenti left outer join mileage  on mileage.id_bici = elencocomponenti.id_bici ";
				sql += " and km>0 and ((anno*100000000)+(mese*1000000)+(giorno*10000)+(ora*100)+minuto) >= ((annomontaggio*100000000)+(mesemontaggio*1000000)+(giornomontaggio*10000)+(oramontaggio*100)+minutomontaggio) ";
				// Both tables have id_bici, so the where clause is qualified to the component
				// table.
				sql += where.replace("id_bici", "elencocomponenti.id_bici");

				// The result of this insert sets ret; the MontaggiRicambio step runs only if it
				// succeeded.
				ret = m_db.ExecuteUpdate(sql);

				// Recomputes only the usage gained on this mount, without the stored totals, to
				// add to the per-bike history.
				sql = "select ifnull(sum(km),0) as usatokm,  ifnull(count(distinct(anno*100+mese)),0) as usatomesi  "
						+ "FROM elencocomponenti left outer join mileage  on mileage.id_bici = elencocomponenti.id_bici ";
				sql += " and km>0 and ((anno*100000000)+(mese*1000000)+(giorno*10000)+(ora*100)+minuto) >= ((annomontaggio*100000000)+(mesemontaggio*1000000)+(giornomontaggio*10000)+(oramontaggio*100)+minutomontaggio) ";
				sql += where.replace("id_bici", "elencocomponenti.id_bici");

				vret = m_db.ExecuteQuery(sql);

				String usatokm = vret.get(0).get("usatokm");
				String usatomesi = vret.get(0).get("usatomesi");

				sql = "select 1 from MontaggiRicambio where id_ricambio = "
						+ id_ric + " and unique_bike_id = '"
						+ unique_bike_id.replace("'", "''") + "'";

				vret = m_db.ExecuteQuery(sql);
				// An existing history row for this spare and bike gets the usage added and the
				// unmount time set to now. Otherwise a new row is inserted. In both cases "ret &&"
				// keeps an earlier failure.
				if (vret.size() > 0) {
					sql = "update MontaggiRicambio set ts_ultimo_smontaggio = "
							+ Calendar.getInstance(TimeZone.getDefault())
									.getTimeInMillis() + ", usatokm = usatokm + "
							+ usatokm + ", usatomesi = usatomesi + "
							+ usatomesi + "  where id_ricambio = " + id_ric
							+ " and id_componente = " + c
							+ " and unique_bike_id = '"
							+ unique_bike_id.replace("'", "''") + "'";
					ret = ret && m_db.ExecuteUpdate(sql);

				} else {
					sql = "insert into MontaggiRicambio (id_ricambio,unique_bike_id,id_componente,ts_ultimo_smontaggio,usatokm,usatomesi) ";
					sql += " values (" + id_ric + ",'"
							+ unique_bike_id.replace("'", "''") + "'," + c
							+ ","
							+ Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + ","
							+ usatokm + "," + usatomesi + ")";
					ret = ret && m_db.ExecuteUpdate(sql);
				}

				// The installed row is removed only after the spare row and history were written.
				if (ret) {
					sql = "delete from ElencoComponenti ";
					ret = m_db.ExecuteUpdate(sql + where);
				}

				// FotoMontate

				if (ret) {
					sql = "insert into FotoRicambi (id_ricambio,id_componente,datascatto,base64) select "
							+ id_ric + ",id_componente,datascatto,";
					// Path rewrite mirrors SpostaRicambioInComponenti: '/.enc' becomes
					// '/.spare_enc', and '/<bici>_<c>' becomes '/<ric>_<c>'. Thumbnail columns are
					// not copied.
					sql += "replace(replace(base64,'/.enc','/.spare_enc'),'/"
							+ id_bici + "_" + c + "','/" + id_ric + "_" + c
							+ "') base64";

					sql += " from FotoComponenti ";
					ret = m_db.ExecuteUpdate(sql + where);
					if (ret) {
						ret = m_db.ExecuteUpdate("delete from FotoComponenti "
								+ where);
					}
				}

				// end foto montate

				// avvisi

				if (ret) {
					sql = "insert into RicambiAvvisi (id_ricambio, id_avviso, id_scadenza,id_componente, tipoavviso, anno_avviso, mese_avviso, vita_mesi, vita_km, avviso, visto, anno_visto, mese_visto, giorno_visto, ora_visto, minuto_visto, costo_sostenuto, avviso_custom) ";
					sql += "select "
							+ id_ric
							+ ", id_avviso, id_scadenza,id_componente, tipoavviso, anno_avviso, mese_avviso, vita_mesi, vita_km, avviso, visto, anno_visto, mese_visto, giorno_visto, ora_visto, minuto_visto, costo_sostenuto, avviso_custom ";
					sql += "from Avvisi ";

					// Rows whose id_scadenza is in either fixed list are not copied. The delete
					// that follows still removes all the slot's alerts, so those rows are dropped.
					String sql2 = " and id_scadenza not in (202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100)";
					sql2 += " and id_scadenza not in (104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163,218,220,222)";

					ret = m_db.ExecuteUpdate(sql + where + sql2);
					if (ret) {
						ret = m_db.ExecuteUpdate("delete from Avvisi " + where);
					}
				}

				// end avvisi

				// note

				if (ret) {
					sql = "insert into RicambiNoteComponenti ( id_ricambio, id_componente, id_nota, titolo, nota, pdf_officina, pdf_bici )";
					sql += "select "
							+ id_ric
							+ ", id_componente, id_nota, titolo, nota, pdf_officina, pdf_bici from NoteComponenti ";

					ret = m_db.ExecuteUpdate(sql + where);
					if (ret) {
						ret = m_db.ExecuteUpdate("delete from NoteComponenti "
								+ where);
					}
				}

				// end note

				// scadenze custom

				if (ret) {
					sql = "insert into RicambiScadenzeCustom ( id_ricambio, id_componente, id_scadenza, valore, index_progress )";
					sql += "select "
							+ id_ric
							+ ", id_componente, id_scadenza, valore, index_progress from ScadenzeCustom ";

					// The same two lists filter custom deadlines. The unconditional delete
					// afterwards drops the excluded rows.
					String sql2 = " and id_scadenza not in (202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100)";
					sql2 += " and id_scadenza not in (104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163,218,220,222)";

					ret = m_db.ExecuteUpdate(sql + where + sql2);
					if (ret) {
						ret = m_db.ExecuteUpdate("delete from ScadenzeCustom "
								+ where);
					}

				}

				// end scadenze custom

				// copio il file base64 principale
				MiscUtils ou = new MiscUtils(
						m_db.getContext());
				// Moves the encoded photo and both thumbnails from the bike folders to the spare
				// folders under id_ric. Each move runs only if its source exists, and its result
				// becomes ret. These moves are not part of the database transaction.
				if (ret && ou.FileExists(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
						LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc", id_bici
								+ "_" + c + "_64")) {
					ret = ou.MoveFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc/"
									+ id_bici + "_" + c + "_64",
							LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_enc/" + id_ric + "_" + c
									+ "_64");
				}
				// file midi thumb
				if (ret
						&& ou.FileExists(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
								LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs", id_bici + "/comp/"
										+ c + "_midi.jpg")) {
					ret = ou.MoveFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"
									+ id_bici + "/comp/" + c + "_midi.jpg",
							LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + id_ric + "_" + c
									+ "_midi.jpg");
				}
				// file mini thumb
				if (ret
						&& ou.FileExists(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
								LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs", id_bici + "/comp/"
										+ c + "_mini.jpg")) {
					ret = ou.MoveFile(LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"
									+ id_bici + "/comp/" + c + "_mini.jpg",
							LibProjectConstants.FOLDER_SDCARD(m_db.getContext()) +
							LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/" + id_ric + "_" + c
									+ "_mini.jpg");
				}

			}

			// The transaction is marked successful only when every step kept ret true;
			// endTransaction in finally always runs.
			if (ret) {
				m_db.setTransactionSuccessful();
			}

		} catch (Exception ex) {

			Log.e(LibProjectConstants.TAG, ex.getMessage());
			ret = false;

		} finally {

			m_db.endTransaction();

			// Closes only a database this call opened, so a caller's open connection stays open.
			if (db_was_closed) {
				m_db.CloseDb();
			}

		}

		return ret;

	}

	/**
	 * Switches spare id_ricambio from id_componente to the paired id from getNewIdComp. It updates
	 * the spare row, photos, notes, alerts and custom deadlines and renames the files to match. It
	 * returns the new id, or "" when there is no pair or a step fails. The database is always
	 * opened and then closed in finally, whatever its state before.
	 */
	public String ScambiaRicambio(String id_ricambio, String id_componente) {

		boolean ok = true;

		String id_comp_new = getNewIdComp(id_componente);
		if (id_comp_new.equals("")) {
			ok = false;
		}

		if (!ok) {
			return "";
		}

		m_db.OpenDb();

		try {

			m_db.beginTransaction();

			// ricambio
			String sql = "update ElencoRicambi set id_componente = "
					+ id_comp_new
					+ ", id_macrotipocomponente = (select id_macrotipocomponente from componenti where id_componente = "
					+ id_comp_new
					+ ") where id_ricambio = "
					+ id_ricambio
					+ " and id_componente = "
					+ id_componente;
			ok = m_db.ExecuteUpdate(sql);
			// foto ricambio

			if (ok) {
				sql = "update FotoRicambi set id_componente = " + id_comp_new
						+ " where id_ricambio = " + id_ricambio
						+ " and id_componente = " + id_componente;
				ok = m_db.ExecuteUpdate(sql);

				// Only photo rows whose stored path equals the default "sdcard=" name are renamed.
				// For example, spare 7 moving from component 10 to -25 changes ...7_10_64 to
				// ...7_-25_64.
				sql = "update FotoRicambi set base64 = 'sdcard="
						+ StorageUtils.SPARE_ENC_FOLDER(m_db.getContext())
						+ id_ricambio + "_" + id_comp_new
						+ "_64' where id_componente = " + id_comp_new
						+ " and id_ricambio = " + id_ricambio
						+ " and base64 = 'sdcard="
						+ StorageUtils.SPARE_ENC_FOLDER(m_db.getContext())
						+ id_ricambio + "_" + id_componente + "_64'";

				if (ok) {
					ok = m_db.ExecuteUpdate(sql);
				}

				if (ok) {
					MiscUtils ou = new MiscUtils(m_db.getContext());
					// MoveFile results are not checked, so a missing file leaves ok unchanged.
					ou.MoveFile(StorageUtils.SPARE_ENC_FOLDER(m_db.getContext())
							+ id_ricambio + "_" + id_componente + "_64",
							StorageUtils.SPARE_ENC_FOLDER(m_db.getContext())
									+ id_ricambio + "_" + id_comp_new + "_64");

					ou.MoveFile(
							StorageUtils.SPARE_THUMB_FOLDER(m_db.getContext())
									+ id_ricambio + "_" + id_componente
									+ "_midi.jpg",
							StorageUtils.SPARE_THUMB_FOLDER(m_db.getContext())
									+ id_ricambio + "_" + id_comp_new
									+ "_midi.jpg");
					ou.MoveFile(
							StorageUtils.SPARE_THUMB_FOLDER(m_db.getContext())
									+ id_ricambio + "_" + id_componente
									+ "_mini.jpg",
							StorageUtils.SPARE_THUMB_FOLDER(m_db.getContext())
									+ id_ricambio + "_" + id_comp_new
									+ "_mini.jpg");
				}
			}

			// note

			if (ok) {
				sql = "update RicambiNoteComponenti set id_componente = "
						+ id_comp_new + " where id_ricambio = " + id_ricambio
						+ " and id_componente = " + id_componente;
				ok = m_db.ExecuteUpdate(sql);
			}

			// avvisi ricambio

			if (ok) {

				// Every distinct deadline id is swapped through getNewIdScad. An id with no pair
				// sets ok false, and the transaction is not committed, so the method returns "".
				sql = "select distinct id_scadenza from RicambiAvvisi where id_ricambio = "
						+ id_ricambio + " and id_componente = " + id_componente;
				ArrayList<Hashtable<String, String>> v_avvisi = m_db
						.ExecuteQuery(sql);

				for (int i = 0; i < v_avvisi.size() && ok; i++) {
					Hashtable<String, String> ht = v_avvisi.get(i);
					String id_scadenza = ht.get("id_scadenza");
					String id_scadenza_new = getNewIdScad(id_scadenza);
					if (id_scadenza_new.equals("")) {
						ok = false;
						break;
					}
					sql = "update RicambiAvvisi set id_componente = "
							+ id_comp_new + ", id_scadenza = "
							+ id_scadenza_new + " where id_ricambio = "
							+ id_ricambio + " and id_componente = "
							+ id_componente + " and id_scadenza = "
							+ id_scadenza;
					ok = m_db.ExecuteUpdate(sql);
				}

			}

			// scadenze custom ricambio

			if (ok) {

				// Custom deadlines use the same mapping, and an id with no pair fails the same
				// way.
				sql = "select distinct id_scadenza from RicambiScadenzeCustom where id_ricambio = "
						+ id_ricambio + " and id_componente = " + id_componente;
				ArrayList<Hashtable<String, String>> v_avvisi = m_db
						.ExecuteQuery(sql);

				for (int i = 0; i < v_avvisi.size() && ok; i++) {
					Hashtable<String, String> ht = v_avvisi.get(i);
					String id_scadenza = ht.get("id_scadenza");
					String id_scadenza_new = getNewIdScad(id_scadenza);
					if (id_scadenza_new.equals("")) {
						ok = false;
						break;
					}
					sql = "update RicambiScadenzeCustom set id_componente = "
							+ id_comp_new + ", id_scadenza = "
							+ id_scadenza_new + " where id_ricambio = "
							+ id_ricambio + " and id_componente = "
							+ id_componente + " and id_scadenza = "
							+ id_scadenza;
					ok = m_db.ExecuteUpdate(sql);
				}

			}

			if (ok) {
				m_db.setTransactionSuccessful();
			}

		} catch (Exception e) {

			// The exception is both printed and logged through SuperExceptionHandler, and the
			// method then returns "".
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
			ok = false;

		} finally {

			m_db.endTransaction();
			m_db.CloseDb();

		}

		if (ok) {
			return id_comp_new;
		}

		return "";

	}

	/**
	 * Four fixed lists form two pairs. An id found at index z in one list maps to index z of its
	 * partner, in either direction. Commas around both the list and the id force whole-token
	 * matches, so "1" can't hit inside "10". For example, "13" maps to "15", "15" maps back to
	 * "13", and an unknown id maps to "".
	 */
	private String getNewIdComp(String id_componente) {

		String src_idcomp = "";
		String dst_idcomp = "";
		int pos = ",-27,10,9,8,13,14,36,"
				.indexOf("," + id_componente + ",");
		if (pos != -1) {
			src_idcomp = "-27,10,9,8,13,14,36";
			dst_idcomp = "-26,-25,-24,-23,15,16,37";
		} else {
			pos = ",-26,-25,-24,-23,15,16,37,".indexOf("," + id_componente
					+ ",");
			if (pos != -1) {
				src_idcomp = "-26,-25,-24,-23,15,16,37";
				dst_idcomp = "-27,10,9,8,13,14,36";
			} else {
				pos = ",50,53,75,77,86,85,".indexOf("," + id_componente + ",");
				if (pos != -1) {
					src_idcomp = "50,53,75,77,86,85";
					dst_idcomp = "92,55,76,78,94,93";
				} else {
					pos = ",92,55,76,78,94,93,".indexOf("," + id_componente
							+ ",");
					if (pos != -1) {
						src_idcomp = "92,55,76,78,94,93";
						dst_idcomp = "50,53,75,77,86,85";
					}
				}
			}
		}

		String[] a_src = null;
		String[] a_dst = null;

		if (!src_idcomp.equals("")) {
			a_src = src_idcomp.split("\\,");
			a_dst = dst_idcomp.split("\\,");
		}

		if (a_src != null) {
			for (int z = 0; z < a_src.length; z++) {
				if (a_src[z].equals(id_componente)) {
					return a_dst[z];
				}
			}
		}

		return "";

	}

	/**
	 * Uses the same index-pairing scheme as getNewIdComp over longer lists. For example, "22" maps
	 * to "256" and back, and "113" maps to "259". Ids in no list return "", which makes
	 * ScambiaRicambio fail.
	 */
	private String getNewIdScad(String id_scadenza) {

		String src_idscad = "";
		String dst_idscad = "";

		int pos = ",271,22,23,24,18,19,20,21,14,15,16,17,32,33,34,35,36,37,38,39,40,41,42,"
				.indexOf("," + id_scadenza + ",");
		if (pos != -1) {
			src_idscad = "271,22,23,24,18,19,20,21,14,15,16,17,32,33,34,35,36,37,38,39,40,41,42";
			dst_idscad = "270,256,257,258,252,253,254,255,248,249,250,251,43,44,45,46,47,48,49,50,51,52,53";
		} else {
			pos = ",270,256,257,258,252,253,254,255,248,249,250,251,43,44,45,46,47,48,49,50,51,52,53,"
					.indexOf("," + id_scadenza + ",");
			if (pos != -1) {
				src_idscad = "270,256,257,258,252,253,254,255,248,249,250,251,43,44,45,46,47,48,49,50,51,52,53";
				dst_idscad = "271,22,23,24,18,19,20,21,14,15,16,17,32,33,34,35,36,37,38,39,40,41,42";
			} else {
				pos = ",113,114,115,126,127,128,129,134,135,136,140,141,227,228,229,230,223,224,225,226,"
						.indexOf("," + id_scadenza + ",");
				if (pos != -1) {
					src_idscad = "113,114,115,126,127,128,129,134,135,136,140,141,227,228,229,230,223,224,225,226";
					dst_idscad = "259,260,261,130,131,132,133,137,138,139,142,143,266,267,268,269,262,263,264,265";
				} else {
					pos = ",259,260,261,130,131,132,133,137,138,139,142,143,266,267,268,269,262,263,264,265,"
							.indexOf("," + id_scadenza + ",");
					if (pos != -1) {
						src_idscad = "259,260,261,130,131,132,133,137,138,139,142,143,266,267,268,269,262,263,264,265";
						dst_idscad = "113,114,115,126,127,128,129,134,135,136,140,141,227,228,229,230,223,224,225,226";
					}
				}
			}
		}

		String[] a_src = null;
		String[] a_dst = null;

		if (!src_idscad.equals("")) {
			a_src = src_idscad.split("\\,");
			a_dst = dst_idscad.split("\\,");
		}

		if (a_src != null) {
			for (int z = 0; z < a_src.length; z++) {
				if (a_src[z].equals(id_scadenza)) {
					return a_dst[z];
				}
			}
		}

		return "";

	}

}
