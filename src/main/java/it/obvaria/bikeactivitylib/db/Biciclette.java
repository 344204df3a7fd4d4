/*
 * Seeds a bike-maintenance SQLite database with lookup rows: bike types, components and their
 * service intervals, each paired with per-language text in a matching Lang table. Every writer
 * builds its SQL by concatenation, doubling single quotes in text values so they stay inside
 * quoted literals. The component and interval inserts also store their text as the language-0
 * translation, while CaricaTipologia fills languages 0 through 5 from the Resources passed to the
 * constructor. InsertScadenza takes its key from the public m_idScadenza field, so callers set
 * that field before each insert.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import it.obvaria.bikeactivitylib.R;

public class Biciclette {
	/**
	 * Type ids written to TipologiaBici.id_tipologia; CaricaTipologia seeds only the first three
	 * of these.
	 */
	public static final int TIPOLOGIA_STRADA     = 1;
	public static final int TIPOLOGIA_MTB_FRONT  = 2;
	public static final int TIPOLOGIA_MTB_FULL   = 3;
	public static final int TIPOLOGIA_CITYBIKE   = 4;
	public static final int TIPOLOGIA_RICAMBI    = 10;
	public static final int MACROTIPO_STANDARD       = 0;
	public static final int MACROTIPO_FRENI          = 1;
	public static final int MACROTIPO_RUOTE          = 2;
	public static final int MACROTIPO_COPERTURE_ANT  = 3;
	public static final int MACROTIPO_COPERTURE_POST = 4; 
	public static final int MACROTIPO_SOSP_POST      = 5;
	public static final int MACROTIPO_SOSP_ANT       = 6;
	public static final int MACROTIPO_REGGISELLA     = 7;
	public static final int MACROTIPO_GUARNITURA     = 8;
	public static final int MACROTIPO_CAMBIO_POST     = 9;
	public static final int MACROTIPO_GRAVITY       = 10;
	public static final int MACROTIPO_CONTAKM       = 11;
	public static final int MACROTIPO_MANOPOLE      = 12;
	public static final int MACROTIPO_PERNI_RUOTA   = 13;
	public static final int MACROTIPO_COMANDICAMBIO   = 14;
	public static final int MIN_ID_COMPONENTI_BDC    = 41;
	public static final int MIN_ID_COMPONENTI_CITYBIKE    = 0x96;
	public static final int NUMERO_TOTALE_COMPONENTI = 99;
	public static final String COMPONENTI_SOLO_FULL = "4,19,20,34";
	/**
	 * Key for the next ScadenzaComponenti row. Nothing in this class changes it, so two inserts
	 * without resetting it reuse the same id, and with insert or replace the second takes the
	 * first's place if id_scadenza is the table key.
	 */
	public int m_idScadenza = 0;
	/**
	 * Source of localized strings, read only by CaricaTipologia.
	 */
	Resources m_res;
	public Biciclette(Resources r) {
		m_res = r;
	}
	/**
	 * Shorthand that records the interval with sostituzione_completa set to 0.
	 */
	public void InsertScadenza(int idComp, int interv, String tipoInt, String msg, int tipoScad, SQLiteDatabase db) {
		InsertScadenza(idComp, interv, tipoInt, msg, tipoScad, false, db);
	}
	public void InsertScadenza(int idComp, int interv, String tipoInt, String msg, int tipoScad, boolean soloSost,SQLiteDatabase db) {
		// For m_idScadenza 5, idComp 3, tipoScad 1, interv 1000, tipoInt "km", msg "l'olio" and
		// soloSost false, the values become (5,3,1,1000,'km','l''olio',0). msg must not be null,
		// since replace is called on it directly.
		db.execSQL("insert or replace into  ScadenzaComponenti (id_scadenza, id_componente, tipo_scadenza, intervallo, tipo_intervallo, msg, sostituzione_completa) values (" +
				m_idScadenza  + "," + idComp + "," + tipoScad + ","+interv + ",'" + (tipoInt == null ? null : tipoInt.replace("'", "''")) + "','"+ msg.replace("'", "''") + "'," + (soloSost ? "1" : "0") + ")");
		// The same message is stored as language 0 text under the same schedule id, after the main
		// row.
		TranslateScadenze(m_idScadenza, 0, msg, db);
	}
	public void InsertComponenti(int idComp, String descrizione,int macro,int ordinamento, SQLiteDatabase db) {
		db.execSQL("insert or replace into Componenti (id_componente, id_macrotipocomponente, ordinamento, descrizione) values (" +
				idComp  + "," + macro + "," + ordinamento + ",'"+ descrizione.replace("'", "''") + "')");
		// Mirrors the description into LangComponenti as language 0, where TranslateComponenti
		// lowercases it.
		TranslateComponenti(idComp, 0, descrizione, db);
	}
	public void TranslateScadenze(int id_scadenza, int id_lang, String value, SQLiteDatabase db) {
		db.execSQL("insert or replace into LangScadenzaComponenti (id_scadenza, id_lang, translation) values (" +
				id_scadenza  + "," + id_lang + ",'" + value.replace("'", "''") + "')");
	}
	public void TranslateComponenti(int idComp, int id_lang, String value, SQLiteDatabase db) {
		db.execSQL("insert or replace into LangComponenti (id_componente, id_lang, translation) values (" +
				idComp  + "," + id_lang + ",'" + value.replace("'", "''").toLowerCase() + "')");
	}
	public void TranslateUtilizzo(int idUtilizzo, int id_lang, String value, SQLiteDatabase db) {
		db.execSQL("insert or replace into LangUtilizzo (id_utilizzo, id_lang, translation) values (" +  idUtilizzo  + "," + id_lang + ",'" + value.replace("'", "''") + "')");
	}
	public void CaricaTipologia(SQLiteDatabase db) {
        // Each type gets one base row with the _ita text, then six translations with id_lang 0 to
        // 5 taken from the _ita, _eng, _deu, _esp, _fra and _rus resources in that order.
        db.execSQL("insert into TipologiaBici (id_tipologia, descrizione) values (" +
				   Biciclette.TIPOLOGIA_STRADA + ",'" + m_res.getString(R.string.tipologia_corsa_ita).replace("'", "''") + "')");
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 0, m_res.getString(R.string.tipologia_corsa_ita), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 1, m_res.getString(R.string.tipologia_corsa_eng), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 2, m_res.getString(R.string.tipologia_corsa_deu), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 3, m_res.getString(R.string.tipologia_corsa_esp), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 4, m_res.getString(R.string.tipologia_corsa_fra), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_STRADA, 5, m_res.getString(R.string.tipologia_corsa_rus), db);
       db.execSQL("insert into TipologiaBici (id_tipologia, descrizione) values (" +
				   Biciclette.TIPOLOGIA_MTB_FRONT + ",'" + m_res.getString(R.string.tipologia_front_ita).replace("'", "''") + "')");
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 0, m_res.getString(R.string.tipologia_front_ita), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 1, m_res.getString(R.string.tipologia_front_eng), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 2, m_res.getString(R.string.tipologia_front_deu), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 3, m_res.getString(R.string.tipologia_front_esp), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 4, m_res.getString(R.string.tipologia_front_fra), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FRONT, 5, m_res.getString(R.string.tipologia_front_rus), db);
       db.execSQL("insert into TipologiaBici (id_tipologia, descrizione) values (" +
				   Biciclette.TIPOLOGIA_MTB_FULL + ",'" + m_res.getString(R.string.tipologia_full_ita).replace("'", "''") + "')");
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 0, m_res.getString(R.string.tipologia_full_ita), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 1, m_res.getString(R.string.tipologia_full_eng), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 2, m_res.getString(R.string.tipologia_full_deu), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 3, m_res.getString(R.string.tipologia_full_esp), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 4, m_res.getString(R.string.tipologia_full_fra), db);
		TranslateTipologia(Biciclette.TIPOLOGIA_MTB_FULL, 5, m_res.getString(R.string.tipologia_full_rus), db);
	}
	public void CaricaTaglia(SQLiteDatabase db) {}
	public void CaricaDotazioneIniziale(SQLiteDatabase db) {}
	public void CaricaUtilizzo(SQLiteDatabase db) {}
	public void CaricaComponenti(SQLiteDatabase db) {}
	/**
	 * Helper for CaricaTipologia. Callers pass the unescaped value because quotes are doubled
	 * here, so escaping beforehand would turn one quote into four.
	 */
	private void TranslateTipologia(int idTipologia, int id_lang, String value, SQLiteDatabase db) {
		db.execSQL("insert or replace into LangTipologia (id_tipologia, id_lang, translation) values (" +
				idTipologia  + "," + id_lang + ",'" + value.replace("'", "''") + "')");
	}
}
