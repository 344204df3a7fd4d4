/*
 * Moves every record tied to one component of one bike to a new component id, across
 * ElencoComponenti, FotoComponenti, NoteComponenti, Avvisi and ScadenzeCustom, inside a single
 * transaction. It also renames that component's encrypted image file and its midi and mini
 * thumbnails to match. Each step runs only if the previous update succeeded, and the transaction
 * is marked successful only when all did. File moves made before a later failure stay in place.
 * The connection is closed in finally.
 */
package it.obvaria.bikeactivitylib.db;

import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class DBComponenti {

	DBClass m_db;

	public DBComponenti(DBClass db) {
		m_db = db;
	}

	// aggiorna Id componente
	public boolean ScambiaComponente(String id_bici, String new_id_componente,
			String id_componente) {

		boolean bResult = true;

		m_db.OpenDb();

		try {

			// Commits only if setTransactionSuccessful is reached before endTransaction; otherwise
			// every update made here is rolled back.
			m_db.beginTransaction();

			// update del componente
			String SQL;

			// Ids are concatenated unquoted, e.g. bike 3, old 7, new 9 gives "update
			// ElencoComponenti set id_componente = 9 where id_bici = 3 and id_componente = 7".
			SQL = "update ElencoComponenti set id_componente = "
					+ new_id_componente + " where id_bici = " + id_bici
					+ " and id_componente = " + id_componente;
			bResult = m_db.ExecuteUpdate(SQL);

			if (bResult) {
				SQL = "update FotoComponenti set id_componente = "
						+ new_id_componente + " where id_bici = " + id_bici
						+ " and id_componente = " + id_componente;
				bResult = m_db.ExecuteUpdate(SQL);

				// Runs after the id update, so it matches on the new id. It rewrites only rows
				// whose base64 still holds the "sdcard=" path to the old file name.
				SQL = "update FotoComponenti set base64 = 'sdcard="
						+ StorageUtils.ENC_FOLDER(m_db.getContext()) + "/"
						+ id_bici + "_" + new_id_componente + "_64' where id_componente = "
						+ new_id_componente + " and id_bici = " + id_bici
						+ " and base64 = 'sdcard="
						+ StorageUtils.ENC_FOLDER(m_db.getContext()) + "/"
						+ id_bici + "_" + id_componente + "_64'";
				if (bResult)
					bResult = m_db.ExecuteUpdate(SQL);

				// sposto il file criptato
				if (bResult) {
					// File moves are not part of the database transaction, so a rollback does not
					// undo them.
					new MiscUtils(m_db.getContext()).MoveFile(
							StorageUtils.ENC_FOLDER(m_db.getContext()) + 
							id_bici + "_" + id_componente + "_64",
									StorageUtils.ENC_FOLDER(m_db.getContext()) + 
									id_bici + "_" + new_id_componente + "_64");
				}

				// sposto l'immagine midi del componente e la mini
				if (bResult) {
					new MiscUtils(m_db.getContext()).MoveFile(
							StorageUtils.THUMB_FOLDER(m_db.getContext())
									+ "/" + id_bici + "/comp/" + id_componente
									+ "_midi.jpg",
							StorageUtils.THUMB_FOLDER(m_db.getContext())
									+ "/" + id_bici + "/comp/"
									+ new_id_componente + "_midi.jpg");
					
					new MiscUtils(m_db.getContext()).MoveFile(
							StorageUtils.THUMB_FOLDER(m_db.getContext())
									+ "/" + id_bici + "/comp/" + id_componente
									+ "_mini.jpg",
							StorageUtils.THUMB_FOLDER(m_db.getContext())
									+ "/" + id_bici + "/comp/"
									+ new_id_componente + "_mini.jpg");	
				}
			}

			// note componenti
			if (bResult) {
				SQL = "update NoteComponenti set id_componente = "
						+ new_id_componente + " where id_bici = " + id_bici
						+ " and id_componente = " + id_componente;
				bResult = m_db.ExecuteUpdate(SQL);
			}

			// avvisi su quel componente
			if (bResult) {
				SQL = "update Avvisi set id_componente = " + new_id_componente
						+ " where id_bici = " + id_bici
						+ " and id_componente = " + id_componente;
				bResult = m_db.ExecuteUpdate(SQL);
			}
			
			// scadenze su quel componente
			if (bResult) {
				SQL = "update ScadenzeCustom set id_componente = " + new_id_componente
						+ " where id_bici = " + id_bici
						+ " and id_componente = " + id_componente;
				bResult = m_db.ExecuteUpdate(SQL);
			}
			
			// Reached with bResult true only when every update above succeeded.
			if (bResult)
				m_db.setTransactionSuccessful();

		} catch (Exception ex) {
			bResult = false;
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
		} finally {
			// Ending without the success mark rolls back the updates, and an exception from any
			// step ends up here too.
			m_db.endTransaction();
			m_db.CloseDb();
		}

		return bResult;
	}

}
