/*
 * Creates, upgrades and refreshes the app's SQLite database through SQLiteOpenHelper. onCreate
 * runs CreateDBTask's table creation on the calling thread, then fills reference data through the
 * MTB and BDC loaders built in the constructor; onUpgrade drops the listed tables and repeats that
 * path. The public Refresh methods and DeleteMiniMidiThumb rebuild or clear tables on demand,
 * bracketing their work with onBegin and onEnd on the update listener and reporting
 * SQLiteException through onError. AggiornaParcoBiciPerSplitComponents copies each bike's user
 * data from old component and scadenza ids to the ids given by the two getUpdated mapping methods,
 * and it runs after the component tables are reloaded.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import it.obvaria.bikeactivitylib.interfaces.CreateDBListener;
import it.obvaria.bikeactivitylib.interfaces.UpdateDBListener;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Every method shares the same instance state: the context, the MTB and BDC loaders that fill the
 * reference tables, and two optional listeners. Each listener call is guarded by a null check, so
 * listeners need not be set at all. The create listener is read inside onCreate, so it has to be
 * set before the first call that opens a new database file if its owner wants onBegin and onEnd
 * for table creation.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Used for resources in the constructor, for MyLog and SuperExceptionHandler calls, and to
     * build the DBClass wrapper inside the split migration.
     */
    Context m_context;

    /**
     * Package-private, so only code in the db package builds the helper. Java runs the field
     * initializers declared below, which set both loaders to null, before this body, so the
     * loaders assigned here are not overwritten and already exist when onCreate or any refresh
     * method needs them.
     */
    DBOpenHelper(Context ctx_) {
        // The file is named bikeactivitydb, uses the default cursor factory and declares schema
        // version 2; SQLiteOpenHelper calls onCreate for a file with no schema and onUpgrade when
        // the stored version is lower than 2.
        super(ctx_, "bikeactivitydb", null, 2);
        m_context = ctx_;
        m_mtb = new MTB(m_context.getResources());
        m_bdc = new BDC(m_context.getResources());
    }

    /**
     * Receives onBegin before table creation and onEnd after the last reference loader in
     * CreateDBTask; null means no notifications.
     */
    private CreateDBListener myOpenHelperCreateDBListener = null;
    /**
     * Used by the three Refresh methods and DeleteMiniMidiThumb for onBegin, onEnd and onError;
     * null means no notifications.
     */
    private UpdateDBListener myOpenHelperUpdateDBListener = null;

    private MTB m_mtb = null;
    private BDC m_bdc = null;

    public void setMyCreateDBListener(CreateDBListener listener) {
        myOpenHelperCreateDBListener = listener;
    }

    public void setMyUpdateDBListener(UpdateDBListener listener) {
        myOpenHelperUpdateDBListener = listener;
    }

    /**
     * Called by SQLiteOpenHelper, inside the transaction it opens for schema work, when the
     * database file has no schema yet. onBegin fires before any table exists. A statement that
     * throws inside the task propagates out of here, so onEnd is never sent and the helper's
     * transaction is rolled back, leaving no half-built schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.w("BikeActivity", "********************************");
        Log.w("BikeActivity", "CREATO DATABASE: CREO LE TABELLE");
        Log.w("BikeActivity", "********************************");

        CreateDBTask task = new CreateDBTask(db, m_context);
        if (myOpenHelperCreateDBListener != null) {
            myOpenHelperCreateDBListener.onBegin();
        }
        // The AsyncTask execute path is not used: doInBackground runs right here on the calling
        // thread, so every table and default row exists when onCreate returns. Its Integer
        // argument is not read.
        task.doInBackground(1);
    }

    /**
     * Fills DotazioneIniziale, BDC loader first, then MTB. It is called after both component
     * loaders in onCreate and in RicaricaComponenti, and every reload path empties
     * DotazioneIniziale before calling it.
     */
    private void CaricaDotazioneIniziale(SQLiteDatabase db) {
        m_bdc.CaricaDotazioneIniziale(db);
        m_mtb.CaricaDotazioneIniziale(db);
    }

    /**
     * Fills usage data, BDC first, then MTB. In RefreshLocalizedTablesUpdateParcoBici it runs
     * right after Utilizzo and LangUtilizzo are emptied.
     */
    private void CaricaUtilizzo(SQLiteDatabase db) {
        m_bdc.CaricaUtilizzo(db);
        m_mtb.CaricaUtilizzo(db);
    }

    /**
     * Rebuilds the component reference data: the six component-related tables are emptied first,
     * then both component loaders run, then DotazioneIniziale is filled, and last the macrotype
     * column of existing ElencoComponenti rows is synced to the reloaded Componenti. Bikes' own
     * rows in ElencoComponenti are kept; only their id_macrotipocomponente can change. If a loader
     * throws, the tables already emptied stay empty as far as this method is concerned.
     */
    private void RicaricaComponenti(SQLiteDatabase db) {

        db.delete("ComponentiTipologiaBici", null, null);
        db.delete("Componenti", null, null);
        db.delete("LangComponenti", null, null);
        db.delete("ScadenzaComponenti", null, null);
        db.delete("LangScadenzaComponenti", null, null);
        db.delete("DotazioneIniziale", null, null);

        CaricaComponentiMTB(db);
        CaricaComponentiCORSA(db);
        CaricaDotazioneIniziale(db);
        // Has to follow the loaders: its subquery reads Componenti, which is empty between the
        // delete above and CaricaComponentiMTB.
        UpdateMacrotipoBiciEsistenti(db);
    }

    /**
     * Gives every bike that has component -28 a copy of it as -31, with description 'corona'.
     * Avvisi and custom deadlines 272 and 274 then move from -28 to -31. ElencoComponenti has
     * primary key (id_bici, id_componente), so a bike that already has -31 is skipped by the
     * insert.
     */
    private void AggiungiCoronaESpostaAlertsDaGuarnituraMonoACorona(SQLiteDatabase db) {

        // Besides the id -31 and the description 'corona', the copy gets empty marca and modello
        // and a null id_ricambio; tags is not in the column list, so it is null. Mount date,
        // usage, purchase data and timestamp all come from the -28 row, and that source row stays
        // in place.
        String query =
            "insert into elencocomponenti " +
                "(id_bici,id_componente,id_macrotipocomponente,vediinfo,vediattn,vedisost,annomontaggio,mesemontaggio,giornomontaggio,oramontaggio,minutomontaggio,usatokm,usatomesi,descrizione,marca,modello,dataacquisto,costoacquisto,componente_originale,timestamp,id_ricambio)" +

                "select " +
                "id_bici,-31,id_macrotipocomponente,vediinfo,vediattn,vedisost,annomontaggio,mesemontaggio,giornomontaggio,oramontaggio,minutomontaggio,usatokm,usatomesi,'corona','','',dataacquisto,costoacquisto,componente_originale,timestamp,null from elencocomponenti " +
                "where id_componente = -28" +
                " and id_bici not in (select id_bici from elencocomponenti where id_componente = -31)";
        db.execSQL(query);

        // sposto gli alert 272 e 274 dalla guarnitura mono alla corona
        query = "update avvisi set id_componente = -31 where id_componente = -28 and id_scadenza in (272,274)";
        db.execSQL(query);
        // ScadenzeCustom is keyed by (id_bici, id_componente, id_scadenza), so if a bike already
        // has a -31 row with the same scadenza this update hits a unique-constraint error; that
        // SQLiteException reaches the catch in RefreshLocalizedTablesUpdateParcoBici after the
        // avvisi update has already run.
        query = "update ScadenzeCustom set id_componente = -31 where id_componente = -28 and id_scadenza in (272,274)";
        db.execSQL(query);

    }

    /**
     * Sets each ElencoComponenti row's id_macrotipocomponente from the Componenti row with the
     * same id_componente. There is no where clause, so every row of every bike is rewritten, not
     * only the components whose macrotype changed. If a row's component is missing from Componenti
     * the subquery yields NULL, and since the column is NOT NULL the statement fails with a
     * SQLiteException.
     */
    private void UpdateMacrotipoBiciEsistenti(SQLiteDatabase db) {

        String query = "update elencocomponenti set id_macrotipocomponente = " +
            "(select id_macrotipocomponente from componenti where elencocomponenti.id_componente = componenti.id_componente)";

        db.execSQL(query);
    }

    /**
     * Empties only DotazioneIniziale and reloads it through both loaders; component tables and
     * user rows are left alone. RefreshInitialSetupTable is its only caller.
     */
    private void RicaricaDotazioneIniziale(SQLiteDatabase db) {

        db.delete("DotazioneIniziale", null, null);

        CaricaDotazioneIniziale(db);
    }

    private void CaricaComponentiMTB(SQLiteDatabase db) {
        m_mtb.CaricaComponenti(db);
    }

    private void CaricaComponentiCORSA(SQLiteDatabase db) {
        m_bdc.CaricaComponenti(db);
    }

    /**
     * Only the MTB loader fills bike types; onCreate and the localized refresh both go through
     * this single call.
     */
    private void CaricaTipologia(SQLiteDatabase db) {
        m_mtb.CaricaTipologia(db);
    }

    /**
     * Fills Taglia, BDC first, then MTB. Within this class it runs only from CreateDBTask, and no
     * refresh method empties Taglia.
     */
    private void CaricaTaglia(SQLiteDatabase db) {
        m_bdc.CaricaTaglia(db);
        m_mtb.CaricaTaglia(db);
    }

    /**
     * Runs inside the helper's transaction when the stored version is below 2. Nothing is
     * migrated: each listed table is dropped and onCreate rebuilds schema and reference data, so
     * user rows in dropped tables are lost. The create listener, not the update listener, receives
     * onBegin and onEnd for this path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w("BikeActivity", "***************************************************");
        Log.w("BikeActivity", "CAMBIATA VERSIONE DATABASE: DROPPO LE TABELLE");
        Log.w("BikeActivity", "***************************************************");

        // Table names come from DBStructure.ElencoTabelle; IF EXISTS lets a name with no matching
        // table pass without an error.
        for (int iTable = 0; iTable < DBStructure.ElencoTabelle.length; iTable++)
            db.execSQL("DROP TABLE IF EXISTS " + DBStructure.ElencoTabelle[iTable]);

        onCreate(db);
    }

    /**
     * Reloads bike types, usage and component tables with their translations, then migrates user
     * data. Returns true only when every step ran without a SQLiteException. Passing bNoSplit true
     * skips AggiornaParcoBiciPerSplitComponents; the corona step runs either way, and its insert
     * skips bikes that already have -31, so running it again adds no duplicate rows.
     */
    public boolean RefreshLocalizedTablesUpdateParcoBici(SQLiteDatabase db, boolean bNoSplit) {

        boolean bResult = false;

        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onBegin();
        }

        // Holds the name of the step in progress, so the onError message tells which delete or
        // load threw; each name matches the table or method it wraps.
        String step = null;

        try {

            step = "DeleteTipologiaBici";
            db.delete("TipologiaBici", null, null);

            step = "DeleteLangTipologia";
            db.delete("LangTipologia", null, null);

            // ScadenzaComponenti is emptied here and again inside RicaricaComponenti; both deletes
            // run before any loader touches it.
            step = "DeleteScadenzaComponenti";
            db.delete("ScadenzaComponenti", null, null);

            step = "DeleteUtilizzo";
            db.delete("Utilizzo", null, null);
            step = "DeleteLangUtilizzo";
            db.delete("LangUtilizzo", null, null);

            // Usage and type loads come before RicaricaComponenti, which ends by filling
            // DotazioneIniziale; onCreate keeps the same order, loading Tipologia and Utilizzo
            // before components.
            step = "CaricaUtilizzo";
            CaricaUtilizzo(db);
            step = "CaricaTipologia";
            CaricaTipologia(db);
            step = "RicaricaComponenti";
            RicaricaComponenti(db);

            // The split copy writes the new component and scadenza ids, and the reference tables
            // holding those ids have just been reloaded by RicaricaComponenti, so it is placed
            // after that call.
            if (bNoSplit == false) {
                step = "AggiornaParcoBici";
                AggiornaParcoBiciPerSplitComponents(db);
            }
            AggiungiCoronaESpostaAlertsDaGuarnituraMonoACorona(db);

            bResult = true; // no error!!!
        } catch (SQLiteException e) {
            if (myOpenHelperUpdateDBListener != null) {
                myOpenHelperUpdateDBListener.onError("RefreshLocalizedTablesUpdateParcoBici", step + " - msg: " + e.getMessage());
            }
            e.printStackTrace();
            SuperExceptionHandler.LogException(m_context, e);
        }

        // onEnd follows onBegin on both the success path and the SQLiteException path.
        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onEnd();
        }

        return bResult;
    }

    /**
     * Empties and reloads the component tables and DotazioneIniziale without touching bike types,
     * usage or user data; true means no SQLiteException. A failure is passed only to onError,
     * without the printing and logging done by the localized refresh.
     */
    public boolean RefreshPartsTables(SQLiteDatabase db) {

        boolean bResult = false;

        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onBegin();
        }

        try {
            // RicaricaComponenti empties six tables before reloading; if a loader throws, the
            // emptied tables are not refilled here.
            RicaricaComponenti(db);

            bResult = true; // no error!!!
        } catch (SQLiteException e) {
            if (myOpenHelperUpdateDBListener != null) {
                myOpenHelperUpdateDBListener.onError("RefreshPartsTables", e.getMessage());
            }
        }

        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onEnd();
        }

        return bResult;
    }

    /**
     * Reloads only DotazioneIniziale; returns false and calls onError if SQLite throws. onBegin
     * and onEnd bracket the work on both paths.
     */
    public boolean RefreshInitialSetupTable(SQLiteDatabase db) {

        boolean bResult = false;

        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onBegin();
        }

        try {
            RicaricaDotazioneIniziale(db);

            bResult = true; // no error!!!
        } catch (SQLiteException e) {
            if (myOpenHelperUpdateDBListener != null) {
                myOpenHelperUpdateDBListener.onError("RefreshInitialSetupTable", e.getMessage());
            }
        }

        if (myOpenHelperUpdateDBListener != null) {
            myOpenHelperUpdateDBListener.onEnd();
        }

        return bResult;
    }

    /**
     * Maps a component with no scadenza context by passing -1, so 8 becomes -23 and 9 becomes -24
     * rather than the -27 variant; every other id maps exactly as in the two-argument form.
     */
    private int getUpdatedIdComponente(int id_componente) {
        return getUpdatedIdComponente(id_componente,-1);
    }

    /**
     * Copies user data tied to old component ids onto the new ids, section by section: avvisi,
     * bike components, component notes, custom deadlines, then spare parts and their avvisi, notes
     * and mount records. Each section selects rows whose component is in the old list, maps the
     * ids, looks for an existing target row and inserts a copy only when none is found; source
     * rows are never deleted. Reads go through a DBClass built on db_, writes through db_.execSQL,
     * and new ids are taken from each table's current maximum.
     */
    private void AggiornaParcoBiciPerSplitComponents(SQLiteDatabase db_) {

        // questa procedura va eseguita dopo l'eventuale RicaricaComponenti()

        long maxAvvisoId = 0;

        DBClass db = new DBClass(m_context, db_);
        // An empty string is treated as an empty Avvisi table and leaves the counter at 0, so the
        // first copied avviso gets id 1.
        String maxid = DBUtils.getFirstValue(db.ExecuteQuery("select max(id_avviso) as maxid from Avvisi"), "maxid");
        if (!maxid.equals(""))
            maxAvvisoId = Long.valueOf(maxid);
        // Avvisi copied in this run get ids above this value, so the check below sees only avvisi
        // the target had before the run.
        long maxAvvisoIdIniziale = maxAvvisoId;

        String listcomponentidMTB = "11,12,52" +
                ",73" +
                ",74" +
                ",87";

        String listcomponentidMTB_RBR = ",8,9,10,50,85,86";

        String listscadenzeidMTB_CORSA =
                "25,26,28,29,116,117,119,121,122,124,125,231,232" +
                        ",14,15,16,17,18,19,20,21,22,23,24,113,114,115,223,224,225,226,227,228,229,230";

        // The full component list becomes 11,12,52,73,74,87,8,9,10,50,85,86,-24,-23,8,9; 8 and 9
        // appear twice, which does not change an IN test. -24 and -23 are included so rows already
        // on those ids move on to -26.
        listcomponentidMTB = listcomponentidMTB + listcomponentidMTB_RBR +
                              ",-24,-23" +
                              ",8,9";

        // The scadenza list ends with 255,251,17,21; 17 and 21 were already present, while 255 and
        // 251 are added so their avvisi are remapped to scadenza 270 along with the 8 and 9 split.
        listscadenzeidMTB_CORSA = listscadenzeidMTB_CORSA +
                              ",255,251,17,21";

        // Only avvisi whose component and scadenza both lie in the two lists are copied; an avviso
        // on a listed component under any other scadenza stays only on the old component.
        String query = "select " +
                " id_bici  " +
                " , id_scadenza  " +
                " , id_componente  " +
                " , tipoavviso  " +
                " , anno_avviso  " +
                " , mese_avviso  " +
                " , vita_mesi " +
                " , vita_km " +
                " , avviso " +
                " , visto " +
                " , anno_visto " +
                " , mese_visto " +
                " , giorno_visto" +
                " , ora_visto" +
                " , minuto_visto" +
                " , costo_sostenuto " +
                " , avviso_custom" +

                " from avvisi " +

                " where " +
                " id_componente in (" + listcomponentidMTB + ")" +
                " and id_scadenza in (" + listscadenzeidMTB_CORSA + ")";
        ArrayList<Hashtable<String, String>> lista_avvisi = db.ExecuteQuery(query);

        int last_id_scadenza = 0;

        for (Hashtable<String, String> cella_avviso : lista_avvisi) {
            // The counter moves for every source row, copied or not, so new ids can skip values:
            // with a pre-run maximum of 100 and three rows of which the second is skipped, the
            // copies get ids 101 and 103.
            maxAvvisoId++;
            int id_componente = Integer.valueOf(cella_avviso.get("id_componente"));
            int id_scadenza = Integer.valueOf(cella_avviso.get("id_scadenza"));
            // Component and scadenza are mapped together: component 8 with scadenza 17 goes to -27
            // and 271, while 8 with scadenza 14 goes to -23 and 248. Component 52 ignores the
            // scadenza and always goes to 88.
            int updated_id_componente = getUpdatedIdComponente(id_componente, id_scadenza);
            int updated_id_scadenza = getUpdatedIdScadenza(id_scadenza);

            // The ScadenzeCustom loop further down reassigns this value for each of its rows.
            last_id_scadenza = updated_id_scadenza;

            // The existence check looks at bike and target component, not at scadenza. A target
            // that already had avvisi before this run gets none copied; otherwise every source
            // avviso for the pair is copied.
            query = "select 1 from avvisi where id_componente = " + updated_id_componente + " and id_bici = " + cella_avviso.get("id_bici") +
                    " and id_avviso <= " + maxAvvisoIdIniziale;
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                // The new id lies above every id present before or added during this run, so OR
                // REPLACE never overwrites a row here. Single quotes in text are doubled; nullable
                // date, time, cost and custom fields that come back as empty strings are written
                // as SQL null, while the NOT NULL numeric fields are inserted exactly as read.
                query = "insert or replace into avvisi (" +
                        " id_avviso" +
                        ", id_bici" +
                        " , id_scadenza" +
                        " , id_componente" +
                        " , tipoavviso" +
                        " , anno_avviso" +
                        " , mese_avviso" +
                        " , vita_mesi" +
                        " , vita_km" +
                        " , avviso" +
                        " , visto" +
                        " , anno_visto" +
                        " , mese_visto" +
                        " , giorno_visto" +
                        " , ora_visto" +
                        " , minuto_visto" +
                        " , costo_sostenuto" +
                        " , avviso_custom" +
                        " ) values (" +
                        maxAvvisoId +
                        "," + cella_avviso.get("id_bici") +
                        "," + updated_id_scadenza +
                        "," + updated_id_componente +
                        "," + cella_avviso.get("tipoavviso") +
                        "," + cella_avviso.get("anno_avviso") +
                        "," + cella_avviso.get("mese_avviso") +
                        "," + cella_avviso.get("vita_mesi") +
                        "," + cella_avviso.get("vita_km") +
                        ",'" + cella_avviso.get("avviso").replace("'", "''") + "'" +
                        "," + cella_avviso.get("visto") +

                        "," + (cella_avviso.get("anno_visto").equals("") ? "null" : cella_avviso.get("anno_visto")) +
                        "," + (cella_avviso.get("mese_visto").equals("") ? "null" : cella_avviso.get("mese_visto")) +
                        "," + (cella_avviso.get("giorno_visto").equals("") ? "null" : cella_avviso.get("giorno_visto")) +
                        "," + (cella_avviso.get("ora_visto").equals("") ? "null" : cella_avviso.get("ora_visto")) +
                        "," + (cella_avviso.get("minuto_visto").equals("") ? "null" : cella_avviso.get("minuto_visto")) +
                        "," + (cella_avviso.get("costo_sostenuto").equals("") ? "null" : "'" + cella_avviso.get("costo_sostenuto").replace("'", "''") + "'") +

                        "," + (cella_avviso.get("avviso_custom").equals("") ? "null" : cella_avviso.get("avviso_custom")) +
                        ")";
                db_.execSQL(query);
            }
        }

        // COMPONENTI DELLA BICI
        query = "select id_bici , id_componente from ElencoComponenti where id_componente in (" + listcomponentidMTB + ") ";
        // Bike components are copied in two passes over this same result: the first uses the
        // no-scadenza mapping, the second the -2 variant.
        ArrayList<Hashtable<String, String>> lista_componenti = db.ExecuteQuery(query);

        for (Hashtable<String, String> cella_componente : lista_componenti) {

            int componente_corrente = Integer.valueOf(cella_componente.get("id_componente"));

            int updated_id_componente = getUpdatedIdComponente(componente_corrente);
            // The check is per bike and target id, so a bike that already owns the target
            // component, or received it from an earlier row of this pass, is skipped; a bike with
            // both -24 and -23, for example, ends up with one -26 row copied from whichever row
            // comes first.
            query = "select 1 from ElencoComponenti where id_componente = " + updated_id_componente + " and id_bici = " + cella_componente.get("id_bici");
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                // INSERT ... SELECT reads the source row, so every listed column comes from the
                // old component; id_ricambio and tags are not listed and are null in the new row.
                query = "insert or replace into ElencoComponenti (" +
                        "id_bici" +
                        " , id_componente" +
                        " , id_macrotipocomponente" +

                        " , vediinfo" +
                        " , vediattn" +
                        " , vedisost" +

                        " , annomontaggio" +
                        " , mesemontaggio" +
                        " , giornomontaggio" +
                        " , oramontaggio" +
                        " , minutomontaggio" +
                        " , usatokm" +
                        " , usatomesi" +
                        " , descrizione" +
                        " , marca" +
                        " , modello" +
                        " , dataacquisto" +
                        " , costoacquisto" +
                        " , componente_originale" +
                        " , timestamp" +
                        ") select id_bici," +
                        "" + updated_id_componente + "" +
                        ", id_macrotipocomponente" +

                        " , vediinfo" +
                        " , vediattn" +
                        " , vedisost" +

                        " , annomontaggio" +
                        " , mesemontaggio" +
                        " , giornomontaggio" +
                        " , oramontaggio" +
                        " , minutomontaggio" +
                        " , usatokm" +
                        " , usatomesi" +
                        " , descrizione" +
                        " , marca" +
                        " , modello" +
                        " , dataacquisto" +
                        " , costoacquisto" +
                        " , componente_originale" +
                        " , timestamp" +
                        " from ElencoComponenti ";
                query = query +
                        " where id_bici = " + cella_componente.get("id_bici") +
                        " and id_componente = " + cella_componente.get("id_componente");
                db_.execSQL(query);
            }
        }

        // secondo giro sulle stesse componenti per inserire la variante del sottocaso -2
        for (Hashtable<String, String> cella_componente : lista_componenti) {

            int componente_corrente = Integer.valueOf(cella_componente.get("id_componente"));
            // Only 8 and 9 map differently under -2, both to -27; every other listed id gives the
            // same target as the first pass, so the check below finds that row and inserts
            // nothing. A bike holding both 8 and 9 gets a single -27 row, copied from the first of
            // the two read.
            int updated_id_componente = getUpdatedIdComponente(componente_corrente, -2);

            query = "select 1 from ElencoComponenti where id_componente = " + updated_id_componente + " and id_bici = " + cella_componente.get("id_bici");
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                query = "insert or replace into ElencoComponenti (" +
                        "id_bici" +
                        " , id_componente" +
                        " , id_macrotipocomponente" +

                        " , vediinfo" +
                        " , vediattn" +
                        " , vedisost" +

                        " , annomontaggio" +
                        " , mesemontaggio" +
                        " , giornomontaggio" +
                        " , oramontaggio" +
                        " , minutomontaggio" +
                        " , usatokm" +
                        " , usatomesi" +
                        " , descrizione" +
                        " , marca" +
                        " , modello" +
                        " , dataacquisto" +
                        " , costoacquisto" +
                        " , componente_originale" +
                        " , timestamp" +
                        ") select id_bici," +
                        "" + updated_id_componente + "" +
                        ", id_macrotipocomponente" +

                        " , vediinfo" +
                        " , vediattn" +
                        " , vedisost" +

                        " , annomontaggio" +
                        " , mesemontaggio" +
                        " , giornomontaggio" +
                        " , oramontaggio" +
                        " , minutomontaggio" +
                        " , usatokm" +
                        " , usatomesi" +
                        " , descrizione" +
                        " , marca" +
                        " , modello" +
                        " , dataacquisto" +
                        " , costoacquisto" +
                        " , componente_originale" +
                        " , timestamp" +
                        " from ElencoComponenti ";
                query = query +
                        " where id_bici = " + cella_componente.get("id_bici") +
                        " and id_componente = " + cella_componente.get("id_componente");
                db_.execSQL(query);
            }
        }

        // NOTE COMPONENTI
        maxid = DBUtils.getFirstValue(db.ExecuteQuery("select max(id_nota) as maxid from NoteComponenti"), "maxid");
        // NoteComponenti's own max id seeds the note counter; when the table is empty, numbering
        // continues from maxAvvisoId as left by the avvisi loop rather than from 0.
        long max_id_nota = maxAvvisoId;
        if (!maxid.equals(""))
            max_id_nota = Integer.valueOf(maxid);

        query = "select id_bici , id_componente, id_nota from NoteComponenti where id_componente in (" + listcomponentidMTB + ") ";
        ArrayList<Hashtable<String, String>> lista_note = db.ExecuteQuery(query);
        // Notes copied in this run get ids above this value, so the check below sees only notes
        // the target had before the run.
        long max_id_nota_iniziale = max_id_nota;

        for (Hashtable<String, String> cella_nota : lista_note) {

            // Advanced for every source note, copied or not, so each copy gets a fresh id_nota and
            // cannot clash with the key (id_bici, id_componente, id_nota).
            ++max_id_nota;

            int componente_corrente = Integer.valueOf(cella_nota.get("id_componente"));
            int updated_id_componente = getUpdatedIdComponente(componente_corrente);
            // Skipped only when the bike had a note on the target component before this run; notes
            // copied earlier in this loop have higher ids and do not count, so all notes of a
            // source component are copied together, each with its own id.
            query = "select 1 from NoteComponenti where id_bici = " + cella_nota.get("id_bici") + " and id_componente = " + updated_id_componente +
                    " and id_nota <= " + max_id_nota_iniziale;
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                // The copy keeps title, text and both pdf flags of the source note and changes
                // only the component and id_nota.
                query = "insert or replace into NoteComponenti (" +
                        "id_bici" +
                        " , id_componente" +
                        " , id_nota" +
                        " , titolo" +
                        " , nota" +
                        " , pdf_officina" +
                        " , pdf_bici" +

                        ") select id_bici," +
                        "" + updated_id_componente + "" +
                        ", " + max_id_nota +
                        " , titolo" +
                        " , nota" +
                        " , pdf_officina" +
                        " , pdf_bici" +
                        " from NoteComponenti ";
                query = query +
                        " where id_bici = " + cella_nota.get("id_bici") +
                        " and id_componente = " + cella_nota.get("id_componente") +
                        " and id_nota = " + cella_nota.get("id_nota");
                db_.execSQL(query);
            }
        }

        // SCADENZE CUSTOM
        query = "select id_bici , id_componente, id_scadenza from ScadenzeCustom where id_componente in (" + listcomponentidMTB + ") and id_scadenza in (" + listscadenzeidMTB_CORSA + ") ";
        // Only custom deadlines whose component and scadenza are both listed are copied.
        ArrayList<Hashtable<String, String>> lista_note_componenti = db.ExecuteQuery(query);

        for (Hashtable<String, String> cella_nota_componente : lista_note_componenti) {

            int componente_corrente = Integer.valueOf(cella_nota_componente.get("id_componente"));

            // The component is mapped with this row's original scadenza. last_id_scadenza then
            // takes the updated value, and that updated value is what gets inserted.
            int scadenza_corrente = Integer.valueOf(cella_nota_componente.get("id_scadenza"));
            int updated_id_componente = getUpdatedIdComponente(componente_corrente, scadenza_corrente);
            last_id_scadenza = getUpdatedIdScadenza(scadenza_corrente);

            // This check has no id limit and ignores the scadenza, so after the first copy for a
            // bike and target component, every later row for that pair is skipped, including other
            // scadenze of the same source component.
            query = "select 1 from ScadenzeCustom where id_bici = " + cella_nota_componente.get("id_bici") + " and id_componente = " + updated_id_componente;
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                query = "insert or replace into ScadenzeCustom (" +
                        " id_bici" +
                        " , id_componente" +
                        " , id_scadenza" +
                        " , valore" +
                        " , index_progress" +

                        ") select id_bici," +
                        "" + updated_id_componente + "" +
                        "," + last_id_scadenza +
                        ", valore" +
                        ", index_progress" +
                        " from ScadenzeCustom ";
                query = query +
                        "where id_bici = " + cella_nota_componente.get("id_bici") +
                        " and id_componente = " + cella_nota_componente.get("id_componente") +
                        " and id_scadenza = " + cella_nota_componente.get("id_scadenza");
                db_.execSQL(query);
            }
        }

        MyLog.d(m_context, "splitto i ricambi");

        // ####### RICAMBI

        int maxid_elencoricambi = 0;
        // New spare-part ids start after the current max id_ricambio, or after 0 when
        // ElencoRicambi is empty.
        maxid = DBUtils.getFirstValue(db.ExecuteQuery("select max(id_ricambio) as maxid from ElencoRicambi"), "maxid");
        if (!maxid.equals("")) {
            maxid_elencoricambi = Integer.valueOf(maxid);
        }

        // ********* ELENCO RICAMBI
        query = "select id_ricambio , id_componente, marca, modello from ElencoRicambi where id_componente in (" + listcomponentidMTB + ") order by id_ricambio";
        // Ordered by id_ricambio so new ids are handed out in the same order as the old ones.
        ArrayList<Hashtable<String, String>> lista_ricambi_componente = db.ExecuteQuery(query);

        // Maps each old id_ricambio to the id of its plain copy, and that copy's id to the id of
        // its -2 variant copy. Later sections copy only rows whose id_ricambio is a key here.
        // Trace: with max 40, part 7 on component 8 gets 7 to 41 and is copied as 41 on -23; 8
        // maps to -27 under -2, so 41 to 42 is added and a second copy, 42 on -27, is written.
        Hashtable<String, String> zMappaRicambi = new Hashtable<String, String>();

        for (Hashtable<String, String> cella_ricambio_componente : lista_ricambi_componente) {

            String modello;
            String marca;

            // id_ricambio is ElencoRicambi's primary key, so each row read here brings a new key
            // and takes the next id.
            if (zMappaRicambi.containsKey(cella_ricambio_componente.get("id_ricambio")) == false) {
                maxid_elencoricambi++;
                zMappaRicambi.put(cella_ricambio_componente.get("id_ricambio"), "" + maxid_elencoricambi);
            }

            marca = cella_ricambio_componente.get("marca");
            modello = cella_ricambio_componente.get("modello");

            int componente_corrente = Integer.valueOf(cella_ricambio_componente.get("id_componente"));
            int updated_id_componente = getUpdatedIdComponente(componente_corrente);
            // A target part counts as present when it has the same component, marca and modello,
            // whatever its id; quotes are doubled so names containing apostrophes still match.
            query = "select 1 from ElencoRicambi where id_componente = " + updated_id_componente + " and marca = '" + marca.replace("'", "''") + "' and modello = '" + modello.replace("'", "''") + "'";
            ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
            if (risultato.size() == 0) {
                query =
                    "insert or replace into ElencoRicambi (" +
                            "id_ricambio" +
                            " , id_componente" +
                            " , id_macrotipocomponente" +

                            " , vediinfo" +
                            " , vediattn" +
                            " , vedisost" +

                            " , usatokm" +
                            " , usatomesi" +
                            " , descrizione" +
                            " , marca" +
                            " , modello" +
                            " , dataacquisto" +
                            " , costoacquisto" +
                            " , timestamp" +
                            ") select " +
                            "" + maxid_elencoricambi + "" +
                            ", " + updated_id_componente + "" +

                            ", id_macrotipocomponente" +

                            " , vediinfo" +
                            " , vediattn" +
                            " , vedisost" +

                            " , usatokm" +
                            " , usatomesi" +
                            " , descrizione" +
                            " , marca" +
                            " , modello" +
                            " , dataacquisto" +
                            " , costoacquisto" +
                            " , timestamp" +

                            " from ElencoRicambi";


                query = query
                    + " where id_ricambio = " + cella_ricambio_componente.get("id_ricambio")
                    + " and id_componente = " + cella_ricambio_componente.get("id_componente");
                db_.execSQL(query);
            }

            // trattamento speciale del sottocaso -2
            int componente_trattamento_speciale = getUpdatedIdComponente(componente_corrente, -2);
            // se il componente coincide col normale non devo ripetere, altrimenti NE INSERISCO 2 ANZICHE' 1
            if (updated_id_componente != componente_trattamento_speciale) {
                // Records plain copy id to variant id before advancing the counter, so the variant
                // takes the next id. The counter advances even when the check below finds a
                // matching part and inserts nothing.
                zMappaRicambi.put("" + maxid_elencoricambi, "" + (maxid_elencoricambi + 1));
                maxid_elencoricambi++;
                query = "select 1 from ElencoRicambi where id_componente = " + componente_trattamento_speciale + " and marca = '" + marca.replace("'", "''") + "' and modello = '" + modello.replace("'", "''") + "'";
                ArrayList<Hashtable<String, String>> risult = db.ExecuteQuery(query);
                if (risult.size() == 0) {
                    query =
                        "insert or replace into ElencoRicambi (" +
                                "id_ricambio" +
                                " , id_componente" +
                                " , id_macrotipocomponente" +

                                " , vediinfo" +
                                " , vediattn" +
                                " , vedisost" +

                                " , usatokm" +
                                " , usatomesi" +
                                " , descrizione" +
                                " , marca" +
                                " , modello" +
                                " , dataacquisto" +
                                " , costoacquisto" +
                                " , timestamp" +
                                ") select " +
                                "" + maxid_elencoricambi + "" +
                                ", " + componente_trattamento_speciale + "" +

                                ", id_macrotipocomponente" +

                                " , vediinfo" +
                                " , vediattn" +
                                " , vedisost" +

                                " , usatokm" +
                                " , usatomesi" +
                                " , descrizione" +
                                " , marca" +
                                " , modello" +
                                " , dataacquisto" +
                                " , costoacquisto" +
                                " , timestamp" +

                                " from ElencoRicambi";

                    // The variant is read from the same source row as the plain copy; only
                    // id_ricambio and id_componente differ.
                    query = query
                        + " where id_ricambio = " + cella_ricambio_componente.get("id_ricambio")
                        + " and id_componente = " + cella_ricambio_componente.get("id_componente");
                    db_.execSQL(query);
                }
            }
        }

        // *********  RICAMBIAVVISI

        long max_id_ricambioavvisi = 0;
        // RicambiAvvisi ids continue after its current max, or after 0 when the table is empty.
        maxid = DBUtils.getFirstValue(db.ExecuteQuery("select max(id_avviso) as maxid from RicambiAvvisi"), "maxid");
        if (!maxid.equals(""))
            max_id_ricambioavvisi = Integer.valueOf(maxid);

        DBUtils.getFirstValue(db.ExecuteQuery("select max(id_ricambio) as maxid from ElencoRicambi"), "maxid");

        // giorno_visto, ora_visto and minuto_visto are not selected, so those fields are null in
        // every copied row.
        query = "select " +
                " id_ricambio " +
                ", id_scadenza  " +
                " , id_componente  " +
                " , tipoavviso  " +
                " , anno_avviso  " +
                " , mese_avviso  " +
                " , vita_mesi " +
                " , vita_km " +
                " , avviso " +
                " , visto " +
                " , anno_visto " +
                " , mese_visto " +
                " , costo_sostenuto " +
                " , avviso_custom" +

                " from RicambiAvvisi " +

                " where " +
                " id_componente in (" + listcomponentidMTB + ")" +
                " and id_scadenza in (" + listscadenzeidMTB_CORSA + ")"

                + " order by id_ricambio";

        ArrayList<Hashtable<String, String>> lista_avvisi_ricambi = db.ExecuteQuery(query);

        for (Hashtable<String, String> cella_avvisi_ricambi : lista_avvisi_ricambi) {

            // Only avvisi of parts copied above are handled; the map lookup gives the id of the
            // part's plain copy.
            if (zMappaRicambi.containsKey(cella_avvisi_ricambi.get("id_ricambio"))) {

                ++max_id_ricambioavvisi;

                int id_ricambio_associato = Integer.valueOf(zMappaRicambi.get(cella_avvisi_ricambi.get("id_ricambio")));

                int componente_corrente = Integer.valueOf(cella_avvisi_ricambi.get("id_componente"));

                int scadenza_corrente = Integer.valueOf(cella_avvisi_ricambi.get("id_scadenza"));

                String lista_cambi_per_mtb = "255,251,17,21";
                String lista_sost_per_mtb = lista_cambi_per_mtb + ",";
                // The trailing comma lets the test search for the scadenza with a comma on each
                // side, so a short id such as 1 cannot match inside 17 or 21. On a match the
                // avviso is tied to the variant copy: in the trace above, part 7's avviso on
                // scadenza 17 goes to part 42, component -27 and scadenza 271.
                if (lista_sost_per_mtb.indexOf("," + scadenza_corrente + ",") != -1) {
                    // per queste scadenze uso il ricambio della variante, se esiste
                    if (zMappaRicambi.containsKey("" + id_ricambio_associato))
                        id_ricambio_associato = Integer.valueOf(zMappaRicambi.get("" + id_ricambio_associato));
                }

                // costruisco l'avviso sul componente aggiornato
                int updated_componente_corrente = getUpdatedIdComponente(componente_corrente, scadenza_corrente);
                int updated_scadenza_corrente = getUpdatedIdScadenza(scadenza_corrente);

                // Existence is checked by target component and scadenza only, not by part, so once
                // any part has an avviso for that pair, no further ones are copied; the first in
                // id_ricambio order wins.
                query = "select 1 from RicambiAvvisi where id_componente = " + updated_componente_corrente + " and id_scadenza = " + updated_scadenza_corrente;
                ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
                if (risultato.size() == 0) {

                    // The counter was advanced before the check, so skipped rows leave gaps in
                    // id_avviso. Empty strings become SQL null for the nullable fields, and quotes
                    // in text are doubled.
                    query = "insert or replace into RicambiAvvisi (" +
                            " id_avviso" +
                            ", id_ricambio" +
                            " , id_scadenza" +
                            " , id_componente" +
                            " , tipoavviso" +
                            " , anno_avviso" +
                            " , mese_avviso" +
                            " , vita_mesi" +
                            " , vita_km" +
                            " , avviso" +
                            " , visto" +
                            " , anno_visto" +
                            " , mese_visto" +
                            " , costo_sostenuto" +
                            " , avviso_custom" +
                            " ) values (" +
                            max_id_ricambioavvisi +
                            "," + id_ricambio_associato +
                            "," + updated_scadenza_corrente +
                            "," + updated_componente_corrente +
                            "," + cella_avvisi_ricambi.get("tipoavviso") +
                            "," + cella_avvisi_ricambi.get("anno_avviso") +
                            "," + cella_avvisi_ricambi.get("mese_avviso") +
                            "," + cella_avvisi_ricambi.get("vita_mesi") +
                            "," + cella_avvisi_ricambi.get("vita_km") +
                            ",'" + cella_avvisi_ricambi.get("avviso").replace("'", "''") + "'" +
                            "," + cella_avvisi_ricambi.get("visto") +

                            "," + (cella_avvisi_ricambi.get("anno_visto").equals("") ? "null" : cella_avvisi_ricambi.get("anno_visto")) +
                            "," + (cella_avvisi_ricambi.get("mese_visto").equals("") ? "null" : cella_avvisi_ricambi.get("mese_visto")) +
                            "," + (cella_avvisi_ricambi.get("costo_sostenuto").equals("") ? "null" : "'" + cella_avvisi_ricambi.get("costo_sostenuto").replace("'", "''") + "'") +
                            "," + (cella_avvisi_ricambi.get("avviso_custom").equals("") ? "null" : cella_avvisi_ricambi.get("avviso_custom")) +
                            ")";
                    db_.execSQL(query);
                }
            }
        }

        // *********  RICAMBINOTECOMPONENTI

        maxid = DBUtils.getFirstValue(db.ExecuteQuery("select max(id_nota) as maxid from RicambiNoteComponenti"), "maxid");
        // RicambiNoteComponenti ids continue after its max, or after 0 when the table is empty.
        long max_id_ricambinotecomponenti = maxid.equals("") ? 0 : Integer.valueOf(maxid);

        query = "select id_ricambio , id_componente, id_nota, titolo, nota from RicambiNoteComponenti where id_componente in (" + listcomponentidMTB + ") order by id_ricambio ";
        ArrayList<Hashtable<String, String>> lista_ricambinotecomponenti = db.ExecuteQuery(query);

        for (Hashtable<String, String> cella_ricambinotecomponenti : lista_ricambinotecomponenti) {

            if (zMappaRicambi.containsKey(cella_ricambinotecomponenti.get("id_ricambio"))) {

                ++max_id_ricambinotecomponenti;

                int id_ricambio_associato_alla_nota = Integer.valueOf(zMappaRicambi.get(cella_ricambinotecomponenti.get("id_ricambio")));

                String contenutonota = cella_ricambinotecomponenti.get("nota");
                String titolonota = cella_ricambinotecomponenti.get("titolo");

                int componente_corrente = Integer.valueOf(cella_ricambinotecomponenti.get("id_componente"));
                int updated_id_componente = getUpdatedIdComponente(componente_corrente);

                // A target note counts as present when one with the same component, text and title
                // already exists, whatever part it belongs to.
                query = "select 1 from RicambiNoteComponenti where id_componente = " + updated_id_componente +
                        " and nota = '" + contenutonota.replace("'", "''") + "'" +
                        " and titolo = '" + titolonota.replace("'", "''") + "'";

                ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
                if (risultato.size() == 0) {

                    // Copies the note onto the plain copy of its part, never onto the variant,
                    // with the next id_nota; the pdf flags come from the source row.
                    query =
                        "insert or replace into RicambiNoteComponenti (" +
                                "id_ricambio" +
                                " , id_componente" +
                                " , id_nota" +
                                " , titolo" +
                                " , nota" +
                                " , pdf_officina" +
                                " , pdf_bici" +

                                ") select " +
                                id_ricambio_associato_alla_nota +
                                ", " + updated_id_componente +
                                ", " + max_id_ricambinotecomponenti +
                                " , titolo" +
                                " , nota" +
                                " , pdf_officina" +
                                " , pdf_bici" +
                                " from RicambiNoteComponenti ";

                    query = query +
                            " where id_ricambio = " + cella_ricambinotecomponenti.get("id_ricambio") +
                            " and id_componente = " + cella_ricambinotecomponenti.get("id_componente") +
                            " and id_nota = " + cella_ricambinotecomponenti.get("id_nota");
                    db_.execSQL(query);

                }
            }
        }

        // *********  MONTAGGIRICAMBIO
        query = "select id_ricambio , id_componente,  unique_bike_id, ts_ultimo_smontaggio, usatokm , usatomesi from MontaggiRicambio  where id_componente in (" + listcomponentidMTB + ") order by id_ricambio";
        // Mount records are read in id_ricambio order and follow only the plain copy of their
        // part.
        ArrayList<Hashtable<String, String>> lista_montaggio_ricambio = db.ExecuteQuery(query);

        for (Hashtable<String, String> cella_montaggio_ricambio : lista_montaggio_ricambio) {

            if (zMappaRicambi.containsKey(cella_montaggio_ricambio.get("id_ricambio"))) {

                String unique_bike_id;
                String tsultimosmontaggio;

                int id_ricambio_montato = Integer.valueOf(zMappaRicambi.get(cella_montaggio_ricambio.get("id_ricambio")));

                unique_bike_id = cella_montaggio_ricambio.get("unique_bike_id");
                tsultimosmontaggio = cella_montaggio_ricambio.get("ts_ultimo_smontaggio");

                int componente_corrente = Integer.valueOf(cella_montaggio_ricambio.get("id_componente"));
                // The plain mapping is used, so a mount on component 8 moves to -23, never to the
                // -27 variant.
                int updated_id_componente = getUpdatedIdComponente(componente_corrente);
                // A record counts as present when the target component already has one with the
                // same unique_bike_id and ts_ultimo_smontaggio.
                query = "select 1 from MontaggiRicambio where id_componente = " + updated_id_componente +
                        " and unique_bike_id = '" + unique_bike_id.replace("'", "''") + "'" +
                        " and ts_ultimo_smontaggio = '" + tsultimosmontaggio.replace("'", "''") + "'";

                ArrayList<Hashtable<String, String>> risultato = db.ExecuteQuery(query);
                if (risultato.size() == 0) {

                    query =
                        "insert or replace into MontaggiRicambio (" +
                                "id_ricambio" +
                                " , id_componente" +
                                " , unique_bike_id" +
                                " , ts_ultimo_smontaggio" +
                                " , usatokm" +
                                " , usatomesi" +
                                ") select " +
                                "" + id_ricambio_montato + "" +
                                ", " + updated_id_componente + "" +

                                ", unique_bike_id" +
                                " , ts_ultimo_smontaggio" +
                                " , usatokm" +
                                " , usatomesi" +
                                " from MontaggiRicambio";

                    // id_ricambio, id_componente and unique_bike_id select the source row; with
                    // the new id_ricambio the copy's key (id_ricambio, unique_bike_id) differs
                    // from the source's key.
                    query = query
                        + " where id_ricambio = " + cella_montaggio_ricambio.get("id_ricambio") +
                        " and id_componente = " + cella_montaggio_ricambio.get("id_componente") + "" +
                        " and unique_bike_id = '" + unique_bike_id.replace("'", "''") + "'";

                    db_.execSQL(query);
                }
            }
        }
    }

    /**
     * Clears both thumbnail columns of bike and component photos while keeping the base64 image.
     * notify gates only onBegin and onEnd; onError is sent whenever a listener is set. Returns
     * true when both updates ran without a SQLiteException; if the second fails, the first is not
     * undone here.
     */
    public boolean DeleteMiniMidiThumb(SQLiteDatabase db, boolean notify) {

        boolean bResult = false;

        if (myOpenHelperUpdateDBListener != null && notify) {
            myOpenHelperUpdateDBListener.onBegin();
        }

        try {

            MyLog.d(m_context, "timestamp inizio: " + DBUtils.getDateForDb());

            // The where clause limits the write to rows that still hold a thumbnail, so rows
            // already cleared are not rewritten.
            String statement = "update FotoBici set midithumb64 = null, minithumb64 = null where midithumb64 is not null or minithumb64 is not null";
            db.execSQL(statement);
            MyLog.d(m_context, "update 1/2");

            statement = "update FotoComponenti set midithumb64 = null, minithumb64 = null where midithumb64 is not null or minithumb64 is not null";
            db.execSQL(statement);
            MyLog.d(m_context, "update 2/2");

            MyLog.d(m_context, "timestamp fine: " + DBUtils.getDateForDb());

            bResult = true; // no error!!!
        } catch (SQLiteException e) {
            if (myOpenHelperUpdateDBListener != null) {
                myOpenHelperUpdateDBListener.onError("DeleteMiniMidiThumb", e.getMessage());
            }
        }

        if (myOpenHelperUpdateDBListener != null && notify) {
            myOpenHelperUpdateDBListener.onEnd();
        }

        return bResult;
    }

    /**
     * Holds the database handed to onCreate and builds the whole schema, the default rows and the
     * reference data in one doInBackground call. Only doInBackground is defined, and onCreate
     * calls it directly, so nothing here runs on another thread.
     */
    private class CreateDBTask extends AsyncTask<Integer, Integer, Boolean> {

        SQLiteDatabase m_db;
        Context m_ctx;

        public CreateDBTask(SQLiteDatabase db_, Context ctx_) {
            m_db = db_;
            m_ctx = ctx_;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            String query = null;

            // DBVersion stores a version number and note as data, separate from the version 2
            // passed to SQLiteOpenHelper; its row is inserted near the end.
            query = "create table DBVersion ( id_version INTEGER PRIMARY KEY , " +
                    " nota TEXT)";
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  ParcoBici
            // **
            // ******************************************************************************************************************
            query = "create table ParcoBici ( id_bici  INTEGER PRIMARY KEY , " +
                    " id_taglia INTEGER , " +
                    " id_utilizzo  INTEGER , " +
                    " id_tipologia  INTEGER , " +
                    " marca TEXT , " +
                    " modello TEXT , " +
                    " annoproduzione INTEGER , " +
                    " annoacquisto INTEGER , " +
                    " meseacquisto INTEGER , " +
                    " costoacquisto TEXT , " +
                    " escursione_anteriore TEXT, " +
                    " escursione_posteriore TEXT, " +
                    " usatakm INTEGER , " +
                    " usatamesi INTEGER , " +
                    " peso TEXT , " +
                    " note TEXT, " +
                    " unique_bike_id TEXT, " +
                    " venduta TEXT " +
                    ", dismessa TEXT" +
                    ")";
            // ParcoBici's id_bici is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid and
            // assigns the next value when an insert omits it.
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  ElencoComponenti
            // **
            // ******************************************************************************************************************
            query = "create table ElencoComponenti ( id_bici INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_macrotipocomponente INTEGER not null, " +
                    " vediinfo INTEGER," +
                    " vediattn INTEGER," +
                    " vedisost INTEGER," +
                    " annomontaggio  INTEGER , " +
                    " mesemontaggio INTEGER , " +
                    " giornomontaggio INTEGER , " +
                    " oramontaggio INTEGER , " +
                    " minutomontaggio INTEGER , " +
                    " usatokm INTEGER , " +
                    " usatomesi INTEGER , " +
                    " descrizione TEXT , " +
                    " marca TEXT , " +
                    " modello TEXT , " +
                    " dataacquisto TEXT , " +
                    " costoacquisto  TEXT , " +
                    " componente_originale INTEGER , " +
                    " timestamp TEXT, " +
                    " id_ricambio INTEGER, " +
                    " tags TEXT, " +
                    " PRIMARY KEY (id_bici, id_componente)" +
                    ")";
            // The key (id_bici, id_componente) allows one row per component per bike; the corona
            // insert and the split copy both check for an existing target row so they stay inside
            // it.
            m_db.execSQL(query);

            // One column that is also the key, so each balloon code is stored at most once.
            query = "create table BalloonsToBeShown (" +
                    "balloon_codes TEXT, " +
                    " PRIMARY KEY (balloon_codes)" +
                    ")";
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  FotoBici
            // **
            // ******************************************************************************************************************
            query = "create table FotoBici (id_bici INTEGER not null PRIMARY KEY, " +
                    "datascatto TEXT, " +
                    "base64 TEXT, " +
                    "midithumb64 TEXT, " +
                    "minithumb64 TEXT" +
                    ")";
            // One photo per bike, since id_bici alone is the key. midithumb64 and minithumb64 are
            // the columns DeleteMiniMidiThumb sets to null.
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  FotoComponenti
            // **
            // ******************************************************************************************************************
            query = "create table FotoComponenti (id_bici INTEGER, " +
                    "id_componente INTEGER, " +
                    "datascatto TEXT, " +
                    "base64 TEXT, " +
                    "midithumb64 TEXT, " +
                    "minithumb64 TEXT, " +
                    "PRIMARY KEY (id_bici, id_componente)" +
                    ")";
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  FotoLuoghi
            // **
            // ******************************************************************************************************************
            query = "create table FotoLuoghi (id_bici INTEGER, " +
                    "id_luogo INTEGER, " +
                    "geolatitude INTEGER, " +
                    "geolongitude INTEGER, " +
                    "datascatto TEXT, " +
                    "base64 TEXT, " +
                    "midithumb64 TEXT, " +
                    "minithumb64 TEXT, " +
                    "note TEXT, " +
                    "PRIMARY KEY (id_bici, id_luogo)" +
                    ")";
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  Avvisi
            // **
            // ******************************************************************************************************************
            query = "create table Avvisi (id_avviso INTEGER not null primary key, " +
                    "id_bici INTEGER not null , " +
                    "id_scadenza INTEGER not null , " +
                    "id_componente INTEGER not null , " +
                    "tipoavviso INTEGER not null , " +
                    "anno_avviso INTEGER not null , " +
                    "mese_avviso INTEGER not null , " +
                    "vita_mesi INTEGER, " +
                    "vita_km INTEGER, " +
                    "avviso TEXT, " +
                    "visto INTEGER, " +
                    "anno_visto INTEGER, " +
                    "mese_visto INTEGER, " +
                    " giorno_visto INTEGER , " +
                    " ora_visto INTEGER , " +
                    " minuto_visto INTEGER , " +
                    "costo_sostenuto TEXT, " +
                    "avviso_custom INTEGER " +
                    ") ";
            // id_avviso is the INTEGER PRIMARY KEY; the split migration sets it itself from
            // max(id_avviso) rather than letting SQLite choose. The seen date and time fields are
            // nullable, which is why copies write null for empty values.
            m_db.execSQL(query);

            // Columns declared STRING get NUMERIC affinity in SQLite, so text that looks like a
            // number is stored as a number; the defaults 'auto' and ';' stay text.
            query = "create table Config (lang_code STRING, unit_measure INTEGER, separatore_csv STRING, system_lang_code STRING)";
            m_db.execSQL(query);

            // Each size row, like each usage row below, names an id_tipologia.
            query = "create table Taglia (id_taglia INTEGER PRIMARY KEY, id_tipologia INTEGER, descrizione TEXT)";
            m_db.execSQL(query);

            query = "create table Utilizzo (id_utilizzo INTEGER PRIMARY KEY, id_tipologia INTEGER , descrizione TEXT, coeff_incremento_degrado TEXT)";
            m_db.execSQL(query);

            query = "create table TipologiaBici (id_tipologia INTEGER  PRIMARY KEY, descrizione TEXT)";
            m_db.execSQL(query);

            // ******************************************************************************************************************
            // **
            // **                                  Componenti
            // **
            // ******************************************************************************************************************
            query = "create table Componenti ( id_componente INTEGER not null, " +
                    " id_macrotipocomponente INTEGER not null, " +
                    " descrizione TEXT, " +
                    " ordinamento INTEGER not null, " +
                    " PRIMARY KEY (id_componente)" +
                    ")";
            // id_macrotipocomponente is NOT NULL here and in ElencoComponenti;
            // UpdateMacrotipoBiciEsistenti copies it from this table into bikes' rows.
            m_db.execSQL(query);

            // Keyed by (id_scadenza, id_componente), so one scadenza id can be listed under
            // several components.
            query = "create table ScadenzaComponenti ( id_scadenza INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " tipo_scadenza INTEGER not null, " +
                    " intervallo INTEGER not null, " +
                    " tipo_intervallo TEXT not null, " +
                    " msg TEXT, " +
                    " sostituzione_completa INTEGER, " +
                    " PRIMARY KEY (id_scadenza, id_componente)" +
                    ")";
            m_db.execSQL(query);

            // One row per type, usage and component triple; RicaricaDotazioneIniziale empties the
            // table before reloading it.
            query = "create table DotazioneIniziale (id_tipologia INTEGER not null, " +
                    "id_utilizzo INTEGER not null, " +
                    "id_componente INTEGER not null, " +
                    "id_macrotipocomponente INTEGER not null, " +
                    "PRIMARY KEY (id_tipologia, id_utilizzo, id_componente)" +
                    ")";
            m_db.execSQL(query);

            query = "create table NoteAudio (" +
                    " id_nota INTEGER PRIMARY KEY, " +
                    " id_bici INTEGER not null, " +
                    " descNota STRING not null, " +
                    " base64nota STRING not null, " +
                    " dataRec STRING not null" +
                    ")";
            m_db.execSQL(query);

            // The pair of component and type is the key, so each link appears once;
            // RicaricaComponenti empties it together with the other component tables.
            query = "create table ComponentiTipologiaBici (" +
                    " id_componente INTEGER not null, " +
                    " id_tipologia INTEGER not null" +
                    ", PRIMARY KEY (id_componente, id_tipologia)" +
                    ")";
            m_db.execSQL(query);

            // Translations keyed by (id_componente, id_lang); the Lang tables for scadenze, usage
            // and types follow the same pattern. translation is declared STRING, so NUMERIC
            // affinity applies as in Config.
            query = "create table LangComponenti ( id_componente INTEGER not null, " +
                    " id_lang INTEGER not null, " +
                    " translation STRING not null, " +
                    " PRIMARY KEY (id_componente, id_lang)" +
                    ")";
            m_db.execSQL(query);

            query = "create table LangScadenzaComponenti ( id_scadenza INTEGER not null, " +
                    " id_lang INTEGER not null, " +
                    " translation STRING not null, " +
                    " PRIMARY KEY (id_scadenza, id_lang)" +
                    ")";
            m_db.execSQL(query);

            query = "create table LangUtilizzo (" +
                    " id_utilizzo INTEGER not null, " +
                    " id_lang INTEGER not null, " +
                    " translation STRING not null" +
                    ", PRIMARY KEY (id_utilizzo, id_lang)" +
                    ")";
            m_db.execSQL(query);

            query = "create table LangTipologia ( id_tipologia INTEGER not null, " +
                    " id_lang INTEGER not null, " +
                    " translation STRING not null" +
                    ", PRIMARY KEY (id_tipologia, id_lang)" +
                    ")";
            m_db.execSQL(query);

            // One counter per component, keyed by id_componente.
            query = "create table ContaInterventi (" +
                    " id_componente INTEGER PRIMARY KEY, " +
                    " contatore INTEGER not null" +
                    " )";
            m_db.execSQL(query);

            query = "create table SlideShow ( " +
                    " screenAlwaysOn TEXT, " +
                    " wantCaption TEXT, " +
                    " slideTiming INTEGER, " +
                    " placesPictures TEXT, " +
                    " partsPictures TEXT, " +
                    " bikesPictures TEXT" +
                    " ) ";
            m_db.execSQL(query);

            // id_nota is part of the key with bike and component, which is why the split gives
            // each copied note a new id_nota.
            query = "create table NoteComponenti (" +
                    " id_bici INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_nota INTEGER not null, " +
                    " titolo STRING not null, " +
                    " nota STRING not null, " +
                    " pdf_officina INTEGER not null, " +
                    " pdf_bici INTEGER not null, " +
                    " PRIMARY KEY (id_bici, id_componente, id_nota)" +
                    ")";
            m_db.execSQL(query);

            // The key (id_bici, id_componente, id_scadenza) allows one custom value per bike,
            // component and scadenza; an update that moved a row onto an existing triple would
            // break this key.
            query = "create table ScadenzeCustom (" +
                    " id_bici INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_scadenza INTEGER not null, " +
                    " valore INTEGER not null, " +
                    " index_progress INTEGER not null, " +
                    " PRIMARY KEY (id_bici, id_componente, id_scadenza)" +
                    ")";
            m_db.execSQL(query);

            String insert = "";

            // AppVariables starts with the single default row inserted below; lastRecorderBike is
            // not in that insert and stays null.
            insert =
                "create table AppVariables ( " +
                        " id_bici INTEGER, " +
                        " id_componente INTEGER, " +
                        " descbici TEXT , " +
                        " marcabici TEXT , " +
                        " tipologiabici INTEGER, " +
                        " langcode TEXT, " +
                        " unitsystem INTEGER, " +
                        " csvseparator TEXT, " +
                        " lowresscreen TEXT, " +
                        " hiresscreen TEXT, " +
                        " lastfolder TEXT, " +
                        " keywords TEXT, " + // parole chiave
                        " frommainmenu TEXT, " + // se sei entrato dal menu principale
                        " currfirstvisibleposition TEXT, " +
                        "showsolddisused TEXT, " +
                        "lastRecorderBike INTEGER" +
                        ")";
            m_db.execSQL(insert);

            // id_ricambio alone is the key, so a part id is unique across all components; the
            // split hands out new ids from max(id_ricambio).
            query = "create table ElencoRicambi (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_macrotipocomponente INTEGER not null, " +
                    " usatokm INTEGER , " +
                    " usatomesi INTEGER , " +
                    " vediinfo INTEGER," +
                    " vediattn INTEGER," +
                    " vedisost INTEGER," +
                    " descrizione TEXT , " +
                    " marca TEXT , " +
                    " modello TEXT , " +
                    " dataacquisto TEXT , " +
                    " costoacquisto  TEXT , " +
                    " timestamp TEXT , " +
                    " tags TEXT, " +
                    " PRIMARY KEY (id_ricambio)" +
                    ")";
            m_db.execSQL(query);

            // One photo per part and component pair.
            query = "create table FotoRicambi (" +
                    "id_ricambio INTEGER, " +
                    "id_componente INTEGER, " +
                    "datascatto TEXT, " +
                    "base64 TEXT, " +
                    "PRIMARY KEY (id_ricambio, id_componente)" +
                    ")";
            m_db.execSQL(query);

            // Keyed by (id_ricambio, id_avviso, id_scadenza); unlike Avvisi it carries no bike id,
            // only the part.
            query = "create table RicambiAvvisi (" +
                    "id_ricambio INTEGER not null, " +
                    "id_avviso INTEGER not null, " +
                    "id_scadenza INTEGER not null , " +
                    "id_componente INTEGER not null , " +
                    "tipoavviso INTEGER not null , " +
                    "anno_avviso INTEGER not null , " +
                    "mese_avviso INTEGER not null , " +
                    "vita_mesi INTEGER, " +
                    "vita_km INTEGER, " +
                    "avviso TEXT, " +
                    "visto INTEGER, " +
                    "anno_visto INTEGER, " +
                    "mese_visto INTEGER, " +
                    " giorno_visto INTEGER , " +
                    " ora_visto INTEGER , " +
                    " minuto_visto INTEGER , " +
                    "costo_sostenuto TEXT, " +
                    "avviso_custom INTEGER , " +
                    " PRIMARY KEY (id_ricambio, id_avviso, id_scadenza)" +
                    ")";
            m_db.execSQL(query);

            query = "create table RicambiScadenzeCustom (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_scadenza INTEGER not null, " +
                    " valore INTEGER not null, " +
                    " index_progress INTEGER not null, " +
                    " PRIMARY KEY (id_ricambio, id_componente, id_scadenza)" +
                    ")";
            m_db.execSQL(query);

            query = "create table RicambiNoteComponenti (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_nota INTEGER not null, " +
                    " titolo STRING not null, " +
                    " nota STRING not null, " +
                    " pdf_officina INTEGER not null, " +
                    " pdf_bici INTEGER not null, " +
                    " PRIMARY KEY (id_ricambio, id_componente, id_nota)" +
                    ")";
            m_db.execSQL(query);

            // The Tmp tables repeat the columns and keys of ElencoRicambi, RicambiAvvisi,
            // RicambiScadenzeCustom, RicambiNoteComponenti and MontaggiRicambio; no method in this
            // class fills them after creation.
            query = "create table TmpElencoRicambi (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_macrotipocomponente INTEGER not null, " +
                    " usatokm INTEGER , " +
                    " usatomesi INTEGER , " +
                    " vediinfo INTEGER," +
                    " vediattn INTEGER," +
                    " vedisost INTEGER," +
                    " descrizione TEXT , " +
                    " marca TEXT , " +
                    " modello TEXT , " +
                    " dataacquisto TEXT , " +
                    " costoacquisto  TEXT , " +
                    " timestamp TEXT , " +
                    " tags TEXT , " +
                    " PRIMARY KEY (id_ricambio)" +
                    ")";
            m_db.execSQL(query);

            query = "create table TmpRicambiAvvisi (" +
                    "id_ricambio INTEGER not null, " +
                    "id_avviso INTEGER not null, " +
                    "id_scadenza INTEGER not null , " +
                    "id_componente INTEGER not null , " +
                    "tipoavviso INTEGER not null , " +
                    "anno_avviso INTEGER not null , " +
                    "mese_avviso INTEGER not null , " +
                    "vita_mesi INTEGER, " +
                    "vita_km INTEGER, " +
                    "avviso TEXT, " +
                    "visto INTEGER, " +
                    "anno_visto INTEGER, " +
                    "mese_visto INTEGER, " +
                    " giorno_visto INTEGER , " +
                    " ora_visto INTEGER , " +
                    " minuto_visto INTEGER , " +
                    "costo_sostenuto TEXT, " +
                    "avviso_custom INTEGER , " +
                    " PRIMARY KEY (id_ricambio, id_avviso, id_scadenza)" +
                    ")";
            m_db.execSQL(query);

            query = "create table TmpRicambiScadenzeCustom (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_scadenza INTEGER not null, " +
                    " valore INTEGER not null, " +
                    " index_progress INTEGER not null, " +
                    " PRIMARY KEY (id_ricambio, id_componente, id_scadenza)" +
                    ")";
            m_db.execSQL(query);

            query = "create table TmpRicambiNoteComponenti (" +
                    " id_ricambio INTEGER not null, " +
                    " id_componente INTEGER not null, " +
                    " id_nota INTEGER not null, " +
                    " titolo STRING not null, " +
                    " nota STRING not null, " +
                    " pdf_officina INTEGER not null, " +
                    " pdf_bici INTEGER not null, " +
                    " PRIMARY KEY (id_ricambio, id_componente, id_nota)" +
                    ")";
            m_db.execSQL(query);

            // timestamp is part of the key, so a bike can have several entries for the same month
            // and year.
            query = "create table MileageLog (" +
                    " id_bici INTEGER not null, " +
                    " mese INTEGER not null, " +
                    " anno INTEGER not null, " +
                    " km INTEGER not null, " +
                    " timestamp INTEGER not null, " +
                    " elev_pos INTEGER, " +
                    " elev_neg INTEGER, " +
                    " fromgps INTEGER, " +
                    " PRIMARY KEY (id_bici, mese, anno, timestamp)" +
                    ") ";
            m_db.execSQL(query);

            query = "create table ContaInterventiRicambi (" +
                    " id_componente INTEGER, " +
                    " id_ricambio INTEGER, " +
                    " contatore INTEGER not null, " +
                    " PRIMARY KEY (id_componente, id_ricambio)" +
                    ")";
            m_db.execSQL(query);

            // id_wpt alone is the key; WaypointsTracks links waypoints to tracks by id pairs.
            query = "create table Waypoints (" +
                    " id_wpt INTEGER not null, " +
                    " lat TEXT," +
                    " lon TEXT," +
                    " ele TEXT," +
                    " time_ts TEXT," +
                    " name TEXT," +
                    " cmt TEXT," +
                    " desc TEXT," +
                    " sym TEXT, " +
                    "favorite INTEGER, " +
                    "tags TEXT, " +
                    " PRIMARY KEY (id_wpt)" +
                    ") ";
            m_db.execSQL(query);

            query = "create table WaypointsTracks (" +
                    " id_wpt INTEGER not null, " +
                    " id_track INTEGER not null, " +
                    " PRIMARY KEY (id_wpt, id_track)" +
                    ") ";
            m_db.execSQL(query);

            // id_track is the key shared with GpsTrkRighe, where each point is keyed by (id_track,
            // id_trkpt).
            query = "create table GpsTrkTesta (" +
                    " id_track INTEGER not null, " +
                    " id_bici INTEGER not null, " +
                    " start_time_ts INTEGER," +
                    " end_time_ts INTEGER," +
                    " paused_ms INTEGER," +
                    " maxlat TEXT," +
                    " maxlon TEXT," +
                    " minlat TEXT," +
                    " minlon TEXT," +
                    " name TEXT," +
                    " description TEXT," +
                    " distance_km INTEGER," +
                    " maxele TEXT," +
                    " minele TEXT," +
                    " elevpos TEXT," +
                    " elevneg TEXT," +
                    " added_mileage INTEGER," +
                    " favorite INTEGER, " +
                    "sent_to_strava TEXT, " +
                    "tags TEXT, " +
                    " PRIMARY KEY (id_track)" +
                    ") ";
            m_db.execSQL(query);

            query = "create table GpsTrkRighe (" +
                    " id_track INTEGER not null, " +
                    " id_trkpt INTEGER not null, " +
                    " time_ts INTEGER," +
                    " paused_ms INTEGER," +
                    " lat TEXT," +
                    " lon TEXT," +
                    " ele TEXT," +
                    " acc TEXT," +
                    " pdop TEXT," +
                    " hdop TEXT," +
                    " vdop TEXT," +
                    " PRIMARY KEY (id_track, id_trkpt)" +
                    ") ";
            m_db.execSQL(query);

            query = "create table GPSConfig (" +
                    "sound_effects INTEGER, " +
                    "auto_pause INTEGER, " +
                    "auto_pause_level INTEGER, " +
                    "detail_level INTEGER, " +
                    "use_geoid INTEGER " +
                    ")";
            m_db.execSQL(query);

            query = "create table InputMethods (" +
                    " tool_code  TEXT PRIMARY KEY , " +
                    " input_method  TEXT " +
                    ")";
            m_db.execSQL(query);

            // The key runs down to the minute, so one bike has at most one row per minute.
            query = "create table Mileage (" +
                    " id_bici INTEGER not null, " +
                    " anno INTEGER not null, " +
                    " mese INTEGER not null, " +
                    " giorno INTEGER not null, " +
                    " ora INTEGER not null, " +
                    " minuto INTEGER not null, " +
                    " km INTEGER, " +
                    " elevpos INTEGER, " +
                    " elevneg INTEGER, " +
                    " fromgps INTEGER, " +
                    "PRIMARY KEY (id_bici, anno, mese, giorno, ora, minuto)" +
                    ")";
            m_db.execSQL(query);

            query = "create table ScheduleBackup (" +
                    " id_bici INTEGER PRIMARY KEY, " +
                    " ts_last_backup TEXT, " +
                    " interval TEXT" +
                    ")";
            m_db.execSQL(query);

            // Keyed by part and unique_bike_id, a text id rather than id_bici, so a part has at
            // most one mount record per bike.
            query = "create table MontaggiRicambio (" +
                    " id_ricambio INTEGER not null, " +
                    " unique_bike_id TEXT not null, " +
                    " id_componente INTEGER not null, " +
                    " ts_ultimo_smontaggio TEXT, " +
                    " usatokm INTEGER, " +
                    " usatomesi INTEGER, " +
                    " PRIMARY KEY (id_ricambio, unique_bike_id)" +
                    ")";
            m_db.execSQL(query);

            query = "create table TmpMontaggiRicambio (" +
                    " id_ricambio INTEGER not null, " +
                    " unique_bike_id TEXT not null, " +
                    " id_componente INTEGER not null, " +
                    " ts_ultimo_smontaggio TEXT, " +
                    " usatokm INTEGER, " +
                    " usatomesi INTEGER, " +
                    " PRIMARY KEY (id_ricambio, unique_bike_id)" +
                    ")";
            m_db.execSQL(query);

            // GPSConfig starts with one row holding 1, 1, 2, 3, 1 in column order; the tabs are
            // only whitespace between SQL tokens.
            insert =
                "insert into GPSConfig " +
                        "(" +
                        "sound_effects" +
                        ", auto_pause" +
                        ", auto_pause_level" +
                        ", detail_level" +
                        ", use_geoid " +
                        ")" +
                        " values" +
                        "(1," +
                        "\t\t\t    1," +
                        "\t\t\t2," +
                        "\t\t\t\t  3," +
                        "\t\t\t1 )";
            m_db.execSQL(insert); // defaultvalue

            // Default settings: language 'auto', unit 0, ';' as CSV separator and an empty system
            // language.
            insert =
                "insert into Config (lang_code, unit_measure, separatore_csv, system_lang_code) " +
                        "values ("
                        + "'auto',"
                        + "0,"
                        + "';',"
                        + "''"
                        + ")";

            m_db.execSQL(insert); // defaultvalue

            String last_note = "componente corona";

            // The version row gets 27 and the note text, with any quotes in the note doubled.
            insert =
                "insert into DBVersion (id_version" +
                        ", nota" +
                        ") values (" + 27 +
                        ", '" + last_note.replace("'", "''") + "'" +
                        ")";

            m_db.execSQL(insert); // defaultvalue

            // Flags are stored as the text 'true', not as integers; slide timing starts at 5.
            insert =
                "insert into SlideShow ( " +
                        "screenAlwaysOn " +
                        ", wantCaption" +
                        ", slideTiming" +
                        ", placesPictures " +
                        ", partsPictures " +
                        ", bikesPictures " +
                        ") " +
                        "values ( " +
                        "'true', " + // TEXT screenAlwaysOn,
                        "         'true', " + // TEXT wantCaption,
                        "     5, " +       // INTEGER slideTiming,
                        "          'true', " + // TEXT placesPictures,
                        "         'true', " + // TEXT partsPictures,
                        "        'true')"; // TEXT bikesPictures
            m_db.execSQL(insert); // defaultvalue

            // The default row is filled with zeros, empty strings and 'false' texts;
            // currfirstvisibleposition starts as the text '-1' and showsolddisused as 'true'.
            insert =
                "insert into AppVariables ( " +
                " id_bici " +
                ", id_componente " +
                ", descbici " +
                ", marcabici " +
                ", tipologiabici " +
                ", langcode " +
                ", unitsystem " +
                ", csvseparator " +
                ", lowresscreen, " +
                " hiresscreen, " +
                "lastfolder, " +
                "frommainmenu, " +
                "keywords, " +
                "currfirstvisibleposition," +
                "showsolddisused" +
                ") values" +
                " (0, " + // id_bici
                "       0, " + // id_componente
                "             '', " + // descbici
                "       '', " + // marcabici
                "        0, " + // tipologiabici
                "             '', " + // langcode
                "       0, " + // unitsystem
                "          '', " + // csvseparator
                "           'false', " + // lowresscreen
                "      'false', " + // hiresscreen
                "    '', " + // lastfolder
                "        'false', " + // frommainmenu
                "     '', " + // keywords
                "      '-1', " + // currfirstvisibleposition
                "\t\t\t\t\t 'true'" + // showsolddisused
                ")";
            m_db.execSQL(insert); // defaultvalue

            // Reference data is loaded only after all tables exist; DotazioneIniziale comes last,
            // after both component loaders, the same order RicaricaComponenti uses.
            CaricaTaglia(m_db);
            CaricaTipologia(m_db);
            CaricaUtilizzo(m_db);
            CaricaComponentiMTB(m_db);
            CaricaComponentiCORSA(m_db);
            CaricaDotazioneIniziale(m_db);

            // Reached only when every statement above succeeded; any throw skips this onEnd.
            if (myOpenHelperCreateDBListener != null) {
                myOpenHelperCreateDBListener.onEnd();
            }

            return true;
        }
    }

    // mappa l'id componente originale sul nuovo id dopo lo split; -2 seleziona la variante, -1 nessuna scadenza
    private int getUpdatedIdComponente(int componente_corrente, int scadenza_corrente) {

        // Only the first matching branch applies, so one call maps a value once: 8 goes to -23,
        // while -23 passed in goes to -26. Component 8 picks the -27 variant when the scadenza is
        // -2 or 17, and 9 when it is -2 or 21. Ids not listed come back unchanged. Examples: (8,
        // 14) gives -23, (9, 21) gives -27, (52, any) gives 88.
        if (componente_corrente == -24 || componente_corrente == -23) {
            componente_corrente = -26;
        } else if (componente_corrente == 8) {
            if (scadenza_corrente == -2 || (scadenza_corrente != -1 && scadenza_corrente == 17)) {
                componente_corrente = -27;
            } else {
                componente_corrente = -23;
            }
        } else if (componente_corrente == 9) {
            if (scadenza_corrente == -2 || (scadenza_corrente != -1 && scadenza_corrente == 21)) {
                componente_corrente = -27;
            } else {
                componente_corrente = -24;
            }
        } else if (componente_corrente == 10)
            componente_corrente = -25;
        else if (componente_corrente == 11)
            componente_corrente = -22;
        else if (componente_corrente == 12)
            componente_corrente = -21;
        else if (componente_corrente == 52)
            componente_corrente = 88;
        else if (componente_corrente == 73)
            componente_corrente = 89;
        else if (componente_corrente == 74)
            componente_corrente = 90;
        else if (componente_corrente == 87)
            componente_corrente = 91;
        else if (componente_corrente == 50)
            componente_corrente = 92;
        else if (componente_corrente == 85)
            componente_corrente = 93;
        else if (componente_corrente == 86)
            componente_corrente = 94;

        return componente_corrente;
    }

    // mappa l'id scadenza originale sul nuovo id dopo lo split
    private int getUpdatedIdScadenza(int scadenza_corrente) {

        // A plain lookup in which two pairs merge: 251 and 255 both become 270, and 17 and 21 both
        // become 271. Any scadenza not listed is returned unchanged. Example: 25 gives 243, 116
        // gives 234.
        if (scadenza_corrente == 25) scadenza_corrente = 243;
        else if (scadenza_corrente == 26) scadenza_corrente = 244;
        else if (scadenza_corrente == 28) scadenza_corrente = 245;
        else if (scadenza_corrente == 29) scadenza_corrente = 246;
        else if (scadenza_corrente == 30) scadenza_corrente = 247;
        else if (scadenza_corrente == 14) scadenza_corrente = 248;
        else if (scadenza_corrente == 15) scadenza_corrente = 249;
        else if (scadenza_corrente == 16) scadenza_corrente = 250;
        else if (scadenza_corrente == 251 || scadenza_corrente == 255) scadenza_corrente = 270;
        else if (scadenza_corrente == 21 || scadenza_corrente == 17) scadenza_corrente = 271;
        else if (scadenza_corrente == 18) scadenza_corrente = 252;
        else if (scadenza_corrente == 19) scadenza_corrente = 253;
        else if (scadenza_corrente == 20) scadenza_corrente = 254;
        else if (scadenza_corrente == 22) scadenza_corrente = 256;
        else if (scadenza_corrente == 23) scadenza_corrente = 257;
        else if (scadenza_corrente == 24) scadenza_corrente = 258;
        else if (scadenza_corrente == 113) scadenza_corrente = 259;
        else if (scadenza_corrente == 114) scadenza_corrente = 260;
        else if (scadenza_corrente == 115) scadenza_corrente = 261;
        else if (scadenza_corrente == 116) scadenza_corrente = 234;
        else if (scadenza_corrente == 117) scadenza_corrente = 235;
        else if (scadenza_corrente == 119) scadenza_corrente = 236;
        else if (scadenza_corrente == 121) scadenza_corrente = 237;
        else if (scadenza_corrente == 122) scadenza_corrente = 238;
        else if (scadenza_corrente == 124) scadenza_corrente = 239;
        else if (scadenza_corrente == 125) scadenza_corrente = 240;
        else if (scadenza_corrente == 223) scadenza_corrente = 262;
        else if (scadenza_corrente == 224) scadenza_corrente = 263;
        else if (scadenza_corrente == 225) scadenza_corrente = 264;
        else if (scadenza_corrente == 226) scadenza_corrente = 265;
        else if (scadenza_corrente == 227) scadenza_corrente = 266;
        else if (scadenza_corrente == 228) scadenza_corrente = 267;
        else if (scadenza_corrente == 229) scadenza_corrente = 268;
        else if (scadenza_corrente == 230) scadenza_corrente = 269;
        else if (scadenza_corrente == 231) scadenza_corrente = 241;
        else if (scadenza_corrente == 232) scadenza_corrente = 242;

        return scadenza_corrente;
    }
}
