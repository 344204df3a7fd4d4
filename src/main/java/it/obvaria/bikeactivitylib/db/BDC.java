/*
 * Fills the SQLite reference tables for bike type 1: frame sizes, three usage profiles, the
 * component catalogue with its maintenance schedules, and a default equipment set for each usage.
 * Each Carica method overrides a Biciclette hook. It writes rows through raw execSQL or through
 * the inherited Insert and Translate helpers, reads text from the shared m_res, and numbers
 * schedules through the inherited m_idScadenza field. CaricaDotazioneIniziale copies rows out of
 * Componenti, so it yields rows only after CaricaComponenti has run. The public comma-separated id
 * lists name components and schedules created in CaricaComponenti.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import it.obvaria.bikeactivitylib.R;

/**
 * Every Taglia, Utilizzo, DotazioneIniziale and ComponentiTipologiaBici row written by this
 * subclass carries id_tipologia 1. Component ids stay between 41 and 94, and schedule ids between
 * 103 and 269. The two queries that filter on id_componente from 41 up to 149 therefore take in
 * every component this class creates.
 */
public class BDC extends Biciclette {
    /**
     * Each value is a component id inserted in CaricaComponenti. 50, 86 and 85 are the entries
     * with the components_brake_front, mechanicdiskbrake_front and hydraulicdiskbrake_front texts,
     * and 53, 75 and 77 are the three front tyre entries. The list has the same comma-separated
     * shape as the exclusion lists spliced into in (...) clauses in CaricaDotazioneIniziale. It
     * lines up position by position with RICAMBI_INVERTIBILI_REAR: the id at the same index there
     * gets schedules built from the same text resources in the same order.
     */
    public static final String RICAMBI_INVERTIBILI_FRONT = "50,53,75,77,86,85"; 
    /**
     * Rear counterparts, index for index: 92 for 50, 55 for 53, 76 for 75, 78 for 77, 94 for 86
     * and 93 for 85. Worked pair at index 0: 50 has schedules 113, 114 and 115, and 92 has 259,
     * 260 and 261. Both sets use verificare_guaine_e_cavi, verificare_usura_pattini and
     * consigliata_sostituzione_pattini in that order, at 12 months, 1200 km and 5500 km, with
     * levels 1, 1 and 2.
     */
    public static final String RICAMBI_INVERTIBILI_REAR = "92,55,76,78,94,93";
    /**
     * These are schedule ids, not component ids; each is an m_idScadenza value assigned in
     * CaricaComponenti. They cover the tightening checks 104, 106, 110, 112, 155, 157, 163, 218,
     * 220 and 222, the inner-tube check and replacement of both clincher tyres (128, 129, 132,
     * 133), the gluing checks of both tubulars (136, 139), chain oiling 144, the saddle check 159
     * and the seatpost cleaning 162. Every schedule with the controllare_serraggio text appears
     * here.
     */
    public static final String SCADENZE_NON_VALIDE_PER_RICAMBI = "104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163,218,220,222";

    /**
     * The four components inserted with 2 and 99 as their last two numbers: 88, 89, 90 and 91,
     * whose texts name the clincher, monocoque, spoked and disc-hub front wheels. The order of
     * kinds matches ID_COMPONENTI_RUOTE_POST, so index 2 gives the spoked pair 90 and 74, and
     * index 3 the disc-hub pair 91 and 87.
     */
    public static final String ID_COMPONENTI_RUOTE_ANT = "88,89,90,91";
    /**
     * Rear wheels, inserted with 2 and 100. These four are the only components given 100 as the
     * fourth InsertComponenti argument, and the front four are the only ones given 99. In
     * CaricaDotazioneIniziale only 52 survives the exclusions for usages 1 and 2 and only 73 for
     * usage 3. Among front wheels the same split keeps 88 and 89.
     */
    public static final String ID_COMPONENTI_RUOTE_POST = "52,73,74,87";
    /**
     * Every schedule of the six front components, grouped by component in the order of
     * RICAMBI_INVERTIBILI_FRONT: 113-115 for 50, 126-129 for 53, 134-136 for 75, 140-141 for 77,
     * 227-230 for 86 and 223-226 for 85. That gives 3+4+3+2+4+4 = 20 entries, matched one to one
     * with RICAMBI_SCADENZE_REAR.
     */
    public static final String RICAMBI_SCADENZE_FRONT = "113,114,115,126,127,128,129,134,135,136,140,141,227,228,229,230,223,224,225,226";
    /**
     * Rear schedules at the same indexes: 259-261 for 92, 130-133 for 55, 137-139 for 76, 142-143
     * for 78, 266-269 for 94 and 262-265 for 93. At index 12, 227 and 266 are both
     * verificare_guaine_e_cavi at 10 months with level 0. The texts match at every index, but the
     * distances need not: index 3 pairs 126 at 1500 km with 130 at 1300 km.
     */
    public static final String RICAMBI_SCADENZE_REAR = "259,260,261,130,131,132,133,137,138,139,142,143,266,267,268,269,262,263,264,265";
	/**
	 * Components 43 and 70 are the entries inserted with the components_headset and
	 * components_frame texts. Each has one schedule, 105 and 160, and neither schedule appears in
	 * any other public list.
	 */
	static public final String COMPONENTS_SKIP_FOR_EXPORT_COMP = "43,70";

    /**
     * Every Carica method reads its text through m_res.getString, so the Resources passed here
     * must be non-null by the time those methods run.
     */
    public BDC(Resources m_res) {
        super(m_res);

        // m_res is declared in Biciclette. Assigning it again after super(...) makes the field
        // hold this argument whatever the superclass constructor does with it.
        this.m_res = m_res;
    }

    /**
     * Writes the frame sizes for tipologia 1. The ids come from a local counter that restarts at 1
     * on every call, so they do not depend on rows already in Taglia, and a second call writes the
     * same ids again.
     */
    @Override
    public void CaricaTaglia(SQLiteDatabase db) {
        // The counter is pre-incremented inside each insert, so the first row gets 1 and the
        // counter always equals the id of the last row written.
        int id_taglia = 0;

        // 48 cm is written before the loop. 49 cm is never written, because the loop starts at 50.
        db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + ++id_taglia + ", 1, '48 cm')");

        // The upper bound 63 is exclusive, so whole sizes run from 50 to 62 cm. Trace: 48 takes id
        // 1, 50 takes 2, 60 takes 12, 60.5 takes 13, 61 takes 14, 62 takes 15 and 62.5 takes 16,
        // for sixteen rows in total.
        for(int counter = 50; counter < 63; counter++) {
            // counter is an int, so string concatenation writes it in plain decimal, giving
            // descriptions such as '55 cm'.
            db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + ++id_taglia + ", 1, '" + counter + " cm')");
            // The half sizes are written only for 60 and 62, each right after its whole size. This
            // keeps ids rising with size: 60.5 gets an id between those of 60 and 61.
            if(counter == 60 || counter == 62) {
                db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + ++id_taglia + ", 1, '" + counter + ".5 cm')");
            }
        }
    }

    /**
     * Builds the default component set for each of the three usages of tipologia 1 by copying ids
     * straight out of Componenti. If Componenti has no matching rows, the three selects insert
     * nothing and raise no error. Every row gets 0 as id_macrotipocomponente.
     */
    @Override
    public void CaricaDotazioneIniziale(SQLiteDatabase db) {
        // freni a disco posteriori, esclusi dalla dotazione iniziale
        String id_freni_disco_post = "93,94";

        // The exclusion list for usages 1 and 2, with the rear disc brakes joined on after a comma
        // so the in (...) list stays well formed. It drops the wheels 73, 74, 87, 89, 90 and 91,
        // the tyres 75-78, the wireless computer 81 and all four disc brakes 85, 86, 93 and 94.
        // That leaves the wheels 52 and 88, the tyres 53 and 55, the brakes 50 and 92 and the
        // wired computer 80.
        String customis_0_1 = "73,89,74,90,75,76,77,78,81,85,86,87,91" + "," + id_freni_disco_post;

        // Usage 1. The range test skips any Componenti row whose id falls outside 41 to 149.
        // Counted against the 41 components inserted by CaricaComponenti, the 15 excluded ids
        // leave 26 rows for this usage.
        db.execSQL("insert into DotazioneIniziale "
                + "(id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
                + "select 1, 1, id_componente, 0 "
                + "from Componenti "
                + "where id_componente >= 41 and id_componente < 150 and id_componente not in (" + customis_0_1 + ")");

        // Usage 2 gets exactly the same 26 rows as usage 1, because the exclusion list does not
        // change between the two statements; only the id_utilizzo literal differs.
        db.execSQL("insert into DotazioneIniziale "
                + "(id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
                + "select 1, 2, id_componente, 0 "
                + "from Componenti "
                + "where id_componente >= 41 and id_componente < 150 and id_componente not in (" + customis_0_1 + ")");

        // Use 3 has a different exclusion set. 73 and 89 are no longer excluded, while 52, 88 and
        // 80 are. The list is reassigned rather than appended, so it stands alone.
        customis_0_1 = "52,74,88,90,75,76,77,78,80,81,85,86,87,91" + "," + id_freni_disco_post;

        // Usage 3 excludes 16 of the 41 components and copies 25, one fewer than usages 1 and 2.
        // The brakes 50 and 92 and the tyres 53 and 55 still pass, so this default set holds
        // wheels 73 and 89 together with those clincher tyre entries.
        db.execSQL("insert into DotazioneIniziale "
                + "(id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
                + "select 1, 3, id_componente, 0 "
                + "from Componenti "
                + "where id_componente >= 41 and id_componente < 150 and id_componente not in (" + customis_0_1 + ")");
    }

    /**
     * Creates the three usage profiles of tipologia 1 and their names. Unlike components and
     * schedules, each Utilizzo also gets an explicit translation at index 0, repeating the Italian
     * text already stored in descrizione. Indexes 1 to 5 follow the eng, deu, esp, fra and rus
     * resource suffixes.
     */
    @Override
    public void CaricaUtilizzo(SQLiteDatabase db) {
        // coeff_incremento_degrado is 1 for usage 1, 1.2 for usage 2 and 1.1 for usage 3. Each is
        // written as a bare numeric literal in the SQL.
        db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (1,1,'" + m_res.getString(R.string.utilizzo_bdc_sport_ita) + "',1)");
        // TranslateUtilizzo takes the usage id first and the language index second. Index 0 is
        // written here even though descrizione already holds the same Italian text.
        TranslateUtilizzo(1, 0, m_res.getString(R.string.utilizzo_bdc_sport_ita), db);
        TranslateUtilizzo(1, 1, m_res.getString(R.string.utilizzo_bdc_sport_eng), db);
        TranslateUtilizzo(1, 2, m_res.getString(R.string.utilizzo_bdc_sport_deu), db);
        TranslateUtilizzo(1, 3, m_res.getString(R.string.utilizzo_bdc_sport_esp), db);
        TranslateUtilizzo(1, 4, m_res.getString(R.string.utilizzo_bdc_sport_fra), db);
        // Index 5 is the last language; every translation series in this class stops at 5.
        TranslateUtilizzo(1, 5, m_res.getString(R.string.utilizzo_bdc_sport_rus), db);

        // Only the id, the coefficient and the resource names change from the first statement to
        // this one. The six translation calls that follow have the same shape.
        db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (2,1,'" + m_res.getString(R.string.utilizzo_bdc_racing_ita) + "', 1.2)");
        TranslateUtilizzo(2, 0, m_res.getString(R.string.utilizzo_bdc_racing_ita), db);
        TranslateUtilizzo(2, 1, m_res.getString(R.string.utilizzo_bdc_racing_eng), db);
        TranslateUtilizzo(2, 2, m_res.getString(R.string.utilizzo_bdc_racing_deu), db);
        TranslateUtilizzo(2, 3, m_res.getString(R.string.utilizzo_bdc_racing_esp), db);
        TranslateUtilizzo(2, 4, m_res.getString(R.string.utilizzo_bdc_racing_fra), db);
        TranslateUtilizzo(2, 5, m_res.getString(R.string.utilizzo_bdc_racing_rus), db);

        // Usage 3, with coefficient 1.1. It is the usage whose DotazioneIniziale set is built from
        // the second exclusion list.
        db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (3,1,'" + m_res.getString(R.string.utilizzo_bdc_track_ita) + "', 1.1)");
        TranslateUtilizzo(3, 0, m_res.getString(R.string.utilizzo_bdc_track_ita), db);
        TranslateUtilizzo(3, 1, m_res.getString(R.string.utilizzo_bdc_track_eng), db);
        TranslateUtilizzo(3, 2, m_res.getString(R.string.utilizzo_bdc_track_deu), db);
        TranslateUtilizzo(3, 3, m_res.getString(R.string.utilizzo_bdc_track_esp), db);
        TranslateUtilizzo(3, 4, m_res.getString(R.string.utilizzo_bdc_track_fra), db);
        TranslateUtilizzo(3, 5, m_res.getString(R.string.utilizzo_bdc_track_rus), db);
    }

    /**
     * Writes the component catalogue of tipologia 1. For each component it calls InsertComponenti
     * with the Italian name, then TranslateComponenti for languages 1 to 5. For each schedule it
     * assigns m_idScadenza, calls InsertScadenza with the Italian text, then calls
     * TranslateScadenze five times. Schedule ids are fixed literals rather than counted, so the
     * public id lists at the top match only while these literals keep their values. The method
     * ends by linking component ids 41 to 149 to tipologia 1.
     */
    @Override
    public void CaricaComponenti(SQLiteDatabase db) {
        // MANUBRIO ---------------------------------------------------
        InsertComponenti(41, m_res.getString(R.string.components_bar_ita), 0, 140, db);

        // Component translations start at language 1. The Italian name reaches the database only
        // through InsertComponenti; no TranslateComponenti call uses index 0, unlike
        // TranslateUtilizzo.
        TranslateComponenti(41, 1, m_res.getString(R.string.components_bar_eng), db);
        TranslateComponenti(41, 2, m_res.getString(R.string.components_bar_deu), db);
        TranslateComponenti(41, 3, m_res.getString(R.string.components_bar_esp), db);
        TranslateComponenti(41, 4, m_res.getString(R.string.components_bar_fra), db);
        TranslateComponenti(41, 5, m_res.getString(R.string.components_bar_rus), db);

        // m_idScadenza is an inherited field, not a local. InsertScadenza is not passed an id,
        // while every TranslateScadenze call is passed m_idScadenza. Assigning the field before
        // each InsertScadenza and leaving it alone through the five translations keeps those texts
        // on this schedule's id. Ids run from 103 upward, one per schedule, through 164.
        m_idScadenza = 103;
        // 6 mesi
        InsertScadenza(41, 6, "M", m_res.getString(R.string.verifica_integrita_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_rus), db);

        // STEM ---------------------------------------------------
        InsertComponenti(42, m_res.getString(R.string.components_stem_ita), 0, 150, db);

        TranslateComponenti(42, 1, m_res.getString(R.string.components_stem_eng), db);
        TranslateComponenti(42, 2, m_res.getString(R.string.components_stem_deu), db);
        TranslateComponenti(42, 3, m_res.getString(R.string.components_stem_esp), db);
        TranslateComponenti(42, 4, m_res.getString(R.string.components_stem_fra), db);
        TranslateComponenti(42, 5, m_res.getString(R.string.components_stem_rus), db);

        // The stem's only schedule, 104, is listed in SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 104;
        // 6 mesi
        InsertScadenza(42, 6, "M", m_res.getString(R.string.controllare_serraggio_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);

        // STERZO/SEDE STERZO ---------------------------------------------------
        InsertComponenti(43, m_res.getString(R.string.components_headset_ita), 0, 15, db);

        // Headset 43 is one of the two ids in COMPONENTS_SKIP_FOR_EXPORT_COMP.
        TranslateComponenti(43, 1, m_res.getString(R.string.components_headset_eng), db);
        TranslateComponenti(43, 2, m_res.getString(R.string.components_headset_deu), db);
        TranslateComponenti(43, 3, m_res.getString(R.string.components_headset_esp), db);
        TranslateComponenti(43, 4, m_res.getString(R.string.components_headset_fra), db);
        TranslateComponenti(43, 5, m_res.getString(R.string.components_headset_rus), db);

        // Interval 12 with unit M. Across this method, 'M' amounts range from 6 (103, 104) to 30
        // (216, 217).
        m_idScadenza = 105;
        // 12 mesi
        InsertScadenza(43, 12, "M", m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_rus), db);

        // CASSETTE ---------------------------------------------------
        InsertComponenti(45, m_res.getString(R.string.components_cassette_ita), 0, 40, db);

        TranslateComponenti(45, 1, m_res.getString(R.string.components_cassette_eng), db);
        TranslateComponenti(45, 2, m_res.getString(R.string.components_cassette_deu), db);
        TranslateComponenti(45, 3, m_res.getString(R.string.components_cassette_esp), db);
        TranslateComponenti(45, 4, m_res.getString(R.string.components_cassette_esp), db);
        TranslateComponenti(45, 5, m_res.getString(R.string.components_cassette_rus), db);

        // 106 is a tightening check listed in SCADENZE_NON_VALIDE_PER_RICAMBI; 107 to 109 are not.
        // The cassette's four km amounts are written in rising order: 1000, 2000, 2500, 8000.
        m_idScadenza = 106;
        // 1000 km
        InsertScadenza(45, 1000, "K", m_res.getString(R.string.controllare_serraggio_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);

        m_idScadenza = 107;
        // 2000 km
        InsertScadenza(45, 2000, "K", m_res.getString(R.string.pulire_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.pulire_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.pulire_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.pulire_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.pulire_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.pulire_rus), db);

        // 108 is the first schedule given level 1, here with the verificare_usura_denti text.
        m_idScadenza = 108;
        // 2500 km
        InsertScadenza(45, 2500, "K", m_res.getString(R.string.verificare_usura_denti_ita), 1, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_denti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_denti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_denti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_denti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_denti_rus), db);

        // The overload with an extra true is used for 109, 127, 129, 131, 133, 135, 138, 141, 143
        // and 147. Each of them has level 2 and a consigliata_sostituzione text. Other level-2
        // schedules such as 111, 115 and 153 use the shorter overload, so the flag does not follow
        // from the level.
        m_idScadenza = 109;
        // 8000 km
        InsertScadenza(45, 8000, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        // MOVIMENTO CENTRALE ---------------------------------------------------
        InsertComponenti(46, m_res.getString(R.string.components_bottombracket_ita), 0, 35, db);

        // Component 46 gets one check at 2500 km and a replacement at 15000 km, the largest 'K'
        // amount in this method.
        TranslateComponenti(46, 1, m_res.getString(R.string.components_bottombracket_eng), db);
        TranslateComponenti(46, 2, m_res.getString(R.string.components_bottombracket_deu), db);
        TranslateComponenti(46, 3, m_res.getString(R.string.components_bottombracket_esp), db);
        TranslateComponenti(46, 4, m_res.getString(R.string.components_bottombracket_fra), db);
        TranslateComponenti(46, 5, m_res.getString(R.string.components_bottombracket_rus), db);

        // 110 is in SCADENZE_NON_VALIDE_PER_RICAMBI; 111, written just after it, is not.
        m_idScadenza = 110;
        // 2500 km
        InsertScadenza(46, 2500, "K", m_res.getString(R.string.controllare_serraggio_e_cuscinetti_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_e_cuscinetti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_e_cuscinetti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_e_cuscinetti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_e_cuscinetti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_e_cuscinetti_rus), db);

        // 111 is level 2 without the true flag, unlike cassette schedule 109.
        m_idScadenza = 111;
        // 15000 km
        InsertScadenza(46, 15000, "K", m_res.getString(R.string.consigliata_sostituzione_cuscinetti_ita), 2, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_cuscinetti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_cuscinetti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_cuscinetti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_cuscinetti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_cuscinetti_rus), db);

        // FORCELLINO ---------------------------------------------------
        InsertComponenti(47, m_res.getString(R.string.components_derailleurhanger_ita), 0, 80, db);

        // Component 47 repeats the 1000 km controllare_serraggio check of cassette schedule 106
        // under its own id, 112. Identical texts still get separate schedule ids, one per
        // component.
        TranslateComponenti(47, 1, m_res.getString(R.string.components_derailleurhanger_eng), db);
        TranslateComponenti(47, 2, m_res.getString(R.string.components_derailleurhanger_deu), db);
        TranslateComponenti(47, 3, m_res.getString(R.string.components_derailleurhanger_esp), db);
        TranslateComponenti(47, 4, m_res.getString(R.string.components_derailleurhanger_fra), db);
        TranslateComponenti(47, 5, m_res.getString(R.string.components_derailleurhanger_rus), db);

        m_idScadenza = 112;
        // 1000 km
        InsertScadenza(47, 1000, "K", m_res.getString(R.string.controllare_serraggio_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);

        // FRENO ANTERIORE ---------------------------------------------------
        InsertComponenti(50, m_res.getString(R.string.components_brake_front_ita), 1, 130, db);

        // Component 50 is the first with a nonzero third argument. The brakes 50, 85, 86, 92, 93
        // and 94 use 1; wheels use 2; front tyres 3; rear tyres 4; 72 uses 7; 64 uses 8; 80 and 81
        // use 11; 83 uses 13. Every other component uses 0.
        TranslateComponenti(50, 1, m_res.getString(R.string.components_brake_front_eng), db);
        TranslateComponenti(50, 2, m_res.getString(R.string.components_brake_front_deu), db);
        TranslateComponenti(50, 3, m_res.getString(R.string.components_brake_front_esp), db);
        TranslateComponenti(50, 4, m_res.getString(R.string.components_brake_front_fra), db);
        TranslateComponenti(50, 5, m_res.getString(R.string.components_brake_front_rus), db);

        // 113 to 115 open RICAMBI_SCADENZE_FRONT. Their rear twins, 259 to 261, are written much
        // further down in the FRENO POSTERIORE block, after the ids jump from 242 to 259.
        m_idScadenza = 113;
        // 1 anno
        InsertScadenza(50, 12, "M", m_res.getString(R.string.verificare_guaine_e_cavi_ita), 1, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_guaine_e_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_guaine_e_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_guaine_e_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_guaine_e_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_guaine_e_cavi_rus), db);

        m_idScadenza = 114;
        // 1200 km
        InsertScadenza(50, 1200, "K", m_res.getString(R.string.verificare_usura_pattini_ita), 1, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pattini_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pattini_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pattini_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pattini_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pattini_rus), db);

        m_idScadenza = 115;
        // 5500 km
        InsertScadenza(50, 5500, "K", m_res.getString(R.string.consigliata_sostituzione_pattini_ita), 2, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_pattini_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_pattini_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_pattini_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_pattini_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_pattini_rus), db);


        // RUOTA POSTERIORE CLINCHER ---------------------------------------------------
        InsertComponenti(52, m_res.getString(R.string.components_clincherwheel_rear_ita), 2, 100, db);

        // Components are written grouped by kind rather than by id, so 52 comes between 50 and 73.
        // The closing ComponentiTipologiaBici query filters on the id range, so it does not depend
        // on this order.
        TranslateComponenti(52, 1, m_res.getString(R.string.components_clincherwheel_rear_eng), db);
        TranslateComponenti(52, 2, m_res.getString(R.string.components_clincherwheel_rear_deu), db);
        TranslateComponenti(52, 3, m_res.getString(R.string.components_clincherwheel_rear_esp), db);
        TranslateComponenti(52, 4, m_res.getString(R.string.components_clincherwheel_rear_fra), db);
        TranslateComponenti(52, 5, m_res.getString(R.string.components_clincherwheel_rear_rus), db);

        // The four schedules of 52 mix units and are not sorted by amount: 12 M, 18 M, 8500 K, 16
        // M. Ids 116 to 119 simply follow the order in which they are written.
        m_idScadenza = 116;
        // 12 mesi
        InsertScadenza(52, 12, "M", m_res.getString(R.string.verificare_equilibratura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_equilibratura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_equilibratura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_equilibratura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_equilibratura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_equilibratura_rus), db);

        m_idScadenza = 117;
        // 18 mesi
        InsertScadenza(52, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 118;
        // 8500 km
        InsertScadenza(52, 8500, "K", m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus), db);

        // 119 is the only level-1 schedule of 52. The same controllare_usura_piste_frenanti check
        // at 16 months recurs as 122, 125, 236, 238 and 240, but wheels 87 and 91 have none.
        m_idScadenza = 119;
        // 16 mesi
        InsertScadenza(52, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);

        // RUOTA POSTERIORE MONOSCOCCA ---------------------------------------------------
        InsertComponenti(73, m_res.getString(R.string.components_monocoquewheel_rear_ita), 2, 100, db);

        // Among the wheels, only 52, 87, 88 and 91 get a verificare_equilibratura schedule; 73
        // does not.
        TranslateComponenti(73, 1, m_res.getString(R.string.components_monocoquewheel_rear_eng), db);
        TranslateComponenti(73, 2, m_res.getString(R.string.components_monocoquewheel_rear_deu), db);
        TranslateComponenti(73, 3, m_res.getString(R.string.components_monocoquewheel_rear_esp), db);
        TranslateComponenti(73, 4, m_res.getString(R.string.components_monocoquewheel_rear_fra), db);
        TranslateComponenti(73, 5, m_res.getString(R.string.components_monocoquewheel_rear_rus), db);

        // 7500 km here, against 8500 km for the same freewheel text on 52, 74 and 87 (118, 123,
        // 233).
        m_idScadenza = 120;
        // 7500 km
        InsertScadenza(73, 7500, "K", m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus), db);

        m_idScadenza = 121;
        // 18 mesi
        InsertScadenza(73, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 122;
        // 16 mesi
        InsertScadenza(73, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);

        // RUOTA POSTERIORE SU RAGGI ---------------------------------------------------
        InsertComponenti(74, m_res.getString(R.string.components_spokedwheel_rear_ita), 2, 100, db);

        // Schedules 123 to 125 repeat the texts, amounts and levels of 52's 118, 117 and 119, in
        // that order, without a balancing entry.
        TranslateComponenti(74, 1, m_res.getString(R.string.components_spokedwheel_rear_eng), db);
        TranslateComponenti(74, 2, m_res.getString(R.string.components_spokedwheel_rear_deu), db);
        TranslateComponenti(74, 3, m_res.getString(R.string.components_spokedwheel_rear_esp), db);
        TranslateComponenti(74, 4, m_res.getString(R.string.components_spokedwheel_rear_fra), db);
        TranslateComponenti(74, 5, m_res.getString(R.string.components_spokedwheel_rear_rus), db);

        m_idScadenza = 123;
        // 8500 km
        InsertScadenza(74, 8500, "K", m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus), db);

        m_idScadenza = 124;
        // 18 mesi
        InsertScadenza(74, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 125;
        // 16 mesi
        InsertScadenza(74, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);

        // COPERTONE ANTERIORE SU RUOTE CLINCHER ---------------------------------------------------
        InsertComponenti(53, m_res.getString(R.string.components_fronttiretube_ita), 3, 110, db);

        // 53 is index 1 in RICAMBI_INVERTIBILI_FRONT, paired with 55 at index 1 of the rear list.
        // Its last two InsertComponenti arguments, 3 and 110, are shared by tyres 75 and 77; the
        // rear tyres 55, 76 and 78 share 4 and 120.
        TranslateComponenti(53, 1, m_res.getString(R.string.components_fronttiretube_eng), db);
        TranslateComponenti(53, 2, m_res.getString(R.string.components_fronttiretube_deu), db);
        TranslateComponenti(53, 3, m_res.getString(R.string.components_fronttiretube_esp), db);
        TranslateComponenti(53, 4, m_res.getString(R.string.components_fronttiretube_fra), db);
        TranslateComponenti(53, 5, m_res.getString(R.string.components_fronttiretube_rus), db);

        // 126 to 129 are written as 1500 K, 6000 K, 3500 K and 24 M, so the ids do not follow the
        // amounts. Their positions in RICAMBI_SCADENZE_FRONT follow the ids.
        m_idScadenza = 126;
        // 1500 km
        InsertScadenza(53, 1500, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 127;
        // 6000 km
        InsertScadenza(53, 6000, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        // Of all the ids in RICAMBI_SCADENZE_FRONT and RICAMBI_SCADENZE_REAR, only 128, 129, 132,
        // 133, 136 and 139 are also in SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 128;
        // 3500 km
        InsertScadenza(53, 3500, "K", m_res.getString(R.string.controllare_camera_d_aria_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_camera_d_aria_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_camera_d_aria_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_camera_d_aria_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_camera_d_aria_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_camera_d_aria_rus), db);

        // 129 and 133 are the only 'M'-unit schedules passed the true flag.
        m_idScadenza = 129;
        // 24 mesi
        InsertScadenza(53, 24, "M", m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita), 2, true, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_rus), db);


        // COPERTONE POSTERIORE SU RUOTE CLINCHER ---------------------------------------------------
        InsertComponenti(55, m_res.getString(R.string.components_reartiretube_ita), 4, 120, db);

        // 55 sits at the same index as 53 in the invertible lists. Its schedules 130 to 133 take
        // the same texts, levels and flags as 126 to 129. Only the first two distances differ:
        // 1300 and 5500 km against 1500 and 6000.
        TranslateComponenti(55, 1, m_res.getString(R.string.components_reartiretube_eng), db);
        TranslateComponenti(55, 2, m_res.getString(R.string.components_reartiretube_deu), db);
        TranslateComponenti(55, 3, m_res.getString(R.string.components_reartiretube_esp), db);
        TranslateComponenti(55, 4, m_res.getString(R.string.components_reartiretube_fra), db);
        TranslateComponenti(55, 5, m_res.getString(R.string.components_reartiretube_rus), db);

        m_idScadenza = 130;
        // 1300 km
        InsertScadenza(55, 1300, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 131;
        // 5500 km
        InsertScadenza(55, 5500, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        m_idScadenza = 132;
        // 3500 km
        InsertScadenza(55, 3500, "K", m_res.getString(R.string.controllare_camera_d_aria_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_camera_d_aria_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_camera_d_aria_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_camera_d_aria_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_camera_d_aria_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_camera_d_aria_rus), db);

        m_idScadenza = 133;
        // 24 mesi
        InsertScadenza(55, 24, "M", m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita), 2, true, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_rus), db);


        // TUBOLARE ANTERIORE ---------------------------------------------------
        InsertComponenti(75, m_res.getString(R.string.components_fronttiretubular_ita), 3, 110, db);

        // 75 has no inner-tube pair. It gets controllare_incollaggio at 3500 km as 136 instead, so
        // it has three schedules where 53 has four.
        TranslateComponenti(75, 1, m_res.getString(R.string.components_fronttiretubular_eng), db);
        TranslateComponenti(75, 2, m_res.getString(R.string.components_fronttiretubular_deu), db);
        TranslateComponenti(75, 3, m_res.getString(R.string.components_fronttiretubular_esp), db);
        TranslateComponenti(75, 4, m_res.getString(R.string.components_fronttiretubular_fra), db);
        TranslateComponenti(75, 5, m_res.getString(R.string.components_fronttiretubular_rus), db);

        m_idScadenza = 134;
        // 1500 km
        InsertScadenza(75, 1500, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 135;
        // 6000 km
        InsertScadenza(75, 6000, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        m_idScadenza = 136;
        // 3500 km
        InsertScadenza(75, 3500, "K", m_res.getString(R.string.controllare_incollaggio_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_incollaggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_incollaggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_incollaggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_incollaggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_incollaggio_rus), db);


        // TUBOLARE POSTERIORE ---------------------------------------------------
        InsertComponenti(76, m_res.getString(R.string.components_reartiretubular_ita), 4, 120, db);

        // 137 to 139 are 1300 K, 5500 K and 3500 K, against 1500, 6000 and 3500 for 134 to 136.
        // This is the same 1300/1500 and 5500/6000 split seen between 55 and 53.
        TranslateComponenti(76, 1, m_res.getString(R.string.components_reartiretubular_eng), db);
        TranslateComponenti(76, 2, m_res.getString(R.string.components_reartiretubular_deu), db);
        TranslateComponenti(76, 3, m_res.getString(R.string.components_reartiretubular_esp), db);
        TranslateComponenti(76, 4, m_res.getString(R.string.components_reartiretubular_fra), db);
        TranslateComponenti(76, 5, m_res.getString(R.string.components_reartiretubular_rus), db);

        m_idScadenza = 137;
        // 1300 km
        InsertScadenza(76, 1300, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 138;
        // 5500 km
        InsertScadenza(76, 5500, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        m_idScadenza = 139;
        // 3500 km
        InsertScadenza(76, 3500, "K", m_res.getString(R.string.controllare_incollaggio_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_incollaggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_incollaggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_incollaggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_incollaggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_incollaggio_rus), db);


        // COPERTONE ANTERIORE SU RUOTE TUBELESS ---------------------------------------------------
        InsertComponenti(77, m_res.getString(R.string.components_fronttiretubeless_ita), 3, 110, db);

        // 77 has only a wear check and a replacement (140, 141), so it adds just two ids to each
        // invertible schedule list.
        TranslateComponenti(77, 1, m_res.getString(R.string.components_fronttiretubeless_eng), db);
        TranslateComponenti(77, 2, m_res.getString(R.string.components_fronttiretubeless_deu), db);
        TranslateComponenti(77, 3, m_res.getString(R.string.components_fronttiretubeless_esp), db);
        TranslateComponenti(77, 4, m_res.getString(R.string.components_fronttiretubeless_fra), db);
        TranslateComponenti(77, 5, m_res.getString(R.string.components_fronttiretubeless_rus), db);

        m_idScadenza = 140;
        // 1500 km
        InsertScadenza(77, 1500, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 141;
        // 6000 km
        InsertScadenza(77, 6000, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);


        // COPERTONE POSTERIORE SU RUOTE TUBELESS ---------------------------------------------------
        InsertComponenti(78, m_res.getString(R.string.components_reartiretubeless_ita), 4, 120, db);

        // 78 pairs with 77 at index 3 of the invertible lists. 142 and 143 repeat the rear tyre
        // distances of 1300 and 5500 km.
        TranslateComponenti(78, 1, m_res.getString(R.string.components_reartiretubeless_eng), db);
        TranslateComponenti(78, 2, m_res.getString(R.string.components_reartiretubeless_deu), db);
        TranslateComponenti(78, 3, m_res.getString(R.string.components_reartiretubeless_esp), db);
        TranslateComponenti(78, 4, m_res.getString(R.string.components_reartiretubeless_fra), db);
        TranslateComponenti(78, 5, m_res.getString(R.string.components_reartiretubeless_rus), db);

        m_idScadenza = 142;
        // 1300 km
        InsertScadenza(78, 1300, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);

        m_idScadenza = 143;
        // 5500 km
        InsertScadenza(78, 5500, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);


        // CATENA ---------------------------------------------------
        InsertComponenti(63, m_res.getString(R.string.components_chain_ita), 0, 50, db);

        TranslateComponenti(63, 1, m_res.getString(R.string.components_chain_eng), db);
        TranslateComponenti(63, 2, m_res.getString(R.string.components_chain_deu), db);
        TranslateComponenti(63, 3, m_res.getString(R.string.components_chain_esp), db);
        TranslateComponenti(63, 4, m_res.getString(R.string.components_chain_fra), db);
        TranslateComponenti(63, 5, m_res.getString(R.string.components_chain_rus), db);

        // 144, at 500 km, is the shortest 'K' interval in this method. It is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI, while 145 to 147 are not.
        m_idScadenza = 144;
        // 500 km
        InsertScadenza(63, 500, "K", m_res.getString(R.string.oliare_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.oliare_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.oliare_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.oliare_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.oliare_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.oliare_rus), db);

        m_idScadenza = 145;
        // 1500 km
        InsertScadenza(63, 1500, "K", m_res.getString(R.string.pulire_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.pulire_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.pulire_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.pulire_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.pulire_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.pulire_rus), db);

        // 146 uses the generic verificare_usura text at level 0, like the tyre wear checks. 147
        // then replaces at 7000 km with the true flag.
        m_idScadenza = 146;
        // 3500 km
        InsertScadenza(63, 3500, "K", m_res.getString(R.string.verificare_usura_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_rus), db);


        m_idScadenza = 147;
        // 7000 km
        InsertScadenza(63, 7000, "K", m_res.getString(R.string.consigliata_sostituzione_ita), 2, true, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_rus), db);

        // GUARNITURA ---------------------------------------------------
        InsertComponenti(64, m_res.getString(R.string.components_crank_ita), 8, 30, db);

        // 64 is the only component given 8 as its third argument. Its schedules 148 to 150 are all
        // by km (1500, 2500, 6000), only 150 has level 1, and none of them is in a public list.
        TranslateComponenti(64, 1, m_res.getString(R.string.components_crank_eng), db);
        TranslateComponenti(64, 2, m_res.getString(R.string.components_crank_deu), db);
        TranslateComponenti(64, 3, m_res.getString(R.string.components_crank_esp), db);
        TranslateComponenti(64, 4, m_res.getString(R.string.components_crank_fra), db);
        TranslateComponenti(64, 5, m_res.getString(R.string.components_crank_rus), db);

        m_idScadenza = 148;
        // 1500 km
        InsertScadenza(64, 1500, "K", m_res.getString(R.string.pulire_corone_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.pulire_corone_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.pulire_corone_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.pulire_corone_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.pulire_corone_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.pulire_corone_rus), db);

        m_idScadenza = 149;
        // 2500 km
        InsertScadenza(64, 2500, "K", m_res.getString(R.string.verificare_serraggio_corone_ita), 0, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_serraggio_corone_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_serraggio_corone_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_serraggio_corone_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_serraggio_corone_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_serraggio_corone_rus), db);

        m_idScadenza = 150;
        // 6000 km
        InsertScadenza(64, 6000, "K", m_res.getString(R.string.verificare_usura_corone_ita), 1, db);

        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_corone_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_corone_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_corone_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_corone_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_corone_rus), db);

        // LEVE CAMBIO ---------------------------------------------------
        InsertComponenti(65, m_res.getString(R.string.components_shifters_ita), 0, 60, db);

        TranslateComponenti(65, 1, m_res.getString(R.string.components_shifters_eng), db);
        TranslateComponenti(65, 2, m_res.getString(R.string.components_shifters_deu), db);
        TranslateComponenti(65, 3, m_res.getString(R.string.components_shifters_esp), db);
        TranslateComponenti(65, 4, m_res.getString(R.string.components_shifters_fra), db);
        TranslateComponenti(65, 5, m_res.getString(R.string.components_shifters_rus), db);

        // 151 and 152 are both set at 12 months but keep separate ids and have levels 1 and 0. 153
        // replaces at 7500 km with level 2 and no true flag.
        m_idScadenza = 151;
        // 12 mesi
        InsertScadenza(65, 12, "M", m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_rus), db);

        m_idScadenza = 152;
        // 12 mesi
        InsertScadenza(65, 12, "M", m_res.getString(R.string.verifica_integrita_guaine_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_guaine_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_guaine_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_guaine_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_guaine_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_guaine_rus), db);

        m_idScadenza = 153;
        // 7500 km
        InsertScadenza(65, 7500, "K", m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_rus), db);

        // DEVIATORE POSTERIORE ---------------------------------------------------
        InsertComponenti(66, m_res.getString(R.string.components_rearderailleur_ita), 0, 70, db);

        TranslateComponenti(66, 1, m_res.getString(R.string.components_rearderailleur_eng), db);
        TranslateComponenti(66, 2, m_res.getString(R.string.components_rearderailleur_deu), db);
        TranslateComponenti(66, 3, m_res.getString(R.string.components_rearderailleur_esp), db);
        TranslateComponenti(66, 4, m_res.getString(R.string.components_rearderailleur_fra), db);
        TranslateComponenti(66, 5, m_res.getString(R.string.components_rearderailleur_rus), db);

        // 66 has two 12-month schedules, 154 and 155; only 155 is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 154;
        // 12 mesi
        InsertScadenza(66, 12, "M", m_res.getString(R.string.pulire_ed_ingrassare_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.pulire_ed_ingrassare_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.pulire_ed_ingrassare_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.pulire_ed_ingrassare_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.pulire_ed_ingrassare_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.pulire_ed_ingrassare_rus), db);

        m_idScadenza = 155;
        // 12 mesi
        InsertScadenza(66, 12, "M", m_res.getString(R.string.verifica_serraggio_bulloni_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_serraggio_bulloni_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_serraggio_bulloni_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_serraggio_bulloni_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_serraggio_bulloni_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_serraggio_bulloni_rus), db);

        // DEVIATORE ANTERIORE ---------------------------------------------------
        InsertComponenti(67, m_res.getString(R.string.components_frontderailleur_ita), 0, 90, db);

        TranslateComponenti(67, 1, m_res.getString(R.string.components_frontderailleur_eng), db);
        TranslateComponenti(67, 2, m_res.getString(R.string.components_frontderailleur_deu), db);
        TranslateComponenti(67, 3, m_res.getString(R.string.components_frontderailleur_esp), db);
        TranslateComponenti(67, 4, m_res.getString(R.string.components_frontderailleur_fra), db);
        TranslateComponenti(67, 5, m_res.getString(R.string.components_frontderailleur_rus), db);

        // 67 reuses 66's texts, with 156 at 18 months instead of 12. 157, at 12 months, is again
        // listed in SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 156;
        // 18 mesi
        InsertScadenza(67, 18, "M", m_res.getString(R.string.pulire_ed_ingrassare_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.pulire_ed_ingrassare_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.pulire_ed_ingrassare_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.pulire_ed_ingrassare_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.pulire_ed_ingrassare_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.pulire_ed_ingrassare_rus), db);

        m_idScadenza = 157;
        // 12 mesi
        InsertScadenza(67, 12, "M", m_res.getString(R.string.verifica_serraggio_bulloni_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_serraggio_bulloni_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_serraggio_bulloni_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_serraggio_bulloni_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_serraggio_bulloni_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_serraggio_bulloni_rus), db);

        // PEDALI ---------------------------------------------------
        InsertComponenti(68, m_res.getString(R.string.components_pedals_ita), 0, 180, db);

        // 68 has a single schedule, 158. Its fourth argument, 180, is the largest passed to
        // InsertComponenti in this method.
        TranslateComponenti(68, 1, m_res.getString(R.string.components_pedals_eng), db);
        TranslateComponenti(68, 2, m_res.getString(R.string.components_pedals_deu), db);
        TranslateComponenti(68, 3, m_res.getString(R.string.components_pedals_esp), db);
        TranslateComponenti(68, 4, m_res.getString(R.string.components_pedals_fra), db);
        TranslateComponenti(68, 5, m_res.getString(R.string.components_pedals_rus), db);

        m_idScadenza = 158;
        // 12 mesi
        InsertScadenza(68, 12, "M", m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_rus), db);

        // SELLA ---------------------------------------------------
        InsertComponenti(69, m_res.getString(R.string.components_seat_ita), 0, 160, db);

        TranslateComponenti(69, 1, m_res.getString(R.string.components_seat_eng), db);
        TranslateComponenti(69, 2, m_res.getString(R.string.components_seat_deu), db);
        TranslateComponenti(69, 3, m_res.getString(R.string.components_seat_esp), db);
        TranslateComponenti(69, 4, m_res.getString(R.string.components_seat_fra), db);
        TranslateComponenti(69, 5, m_res.getString(R.string.components_seat_rus), db);

        // 159 is the single schedule of 69 and is listed in SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 159;
        // 12 mesi
        InsertScadenza(69, 12, "M", m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_rus), db);

        // TELAIO ---------------------------------------------------
        InsertComponenti(70, m_res.getString(R.string.components_frame_ita), 0, 10, db);

        // 70 takes the smallest fourth argument, 10, and is the second id in
        // COMPONENTS_SKIP_FOR_EXPORT_COMP. Its schedule 160 shares its text with the fork's 161
        // and the seatpost's 164, at 18, 14 and 12 months.
        TranslateComponenti(70, 1, m_res.getString(R.string.components_frame_eng), db);
        TranslateComponenti(70, 2, m_res.getString(R.string.components_frame_deu), db);
        TranslateComponenti(70, 3, m_res.getString(R.string.components_frame_esp), db);
        TranslateComponenti(70, 4, m_res.getString(R.string.components_frame_fra), db);
        TranslateComponenti(70, 5, m_res.getString(R.string.components_frame_rus), db);

        m_idScadenza = 160;
        // 18 mesi
        InsertScadenza(70, 18, "M", m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_rus), db);

        // FORCELLA ---------------------------------------------------
        InsertComponenti(71, m_res.getString(R.string.components_fork_ita), 0, 20, db);

        TranslateComponenti(71, 1, m_res.getString(R.string.components_fork_eng), db);
        TranslateComponenti(71, 2, m_res.getString(R.string.components_fork_deu), db);
        TranslateComponenti(71, 3, m_res.getString(R.string.components_fork_esp), db);
        TranslateComponenti(71, 4, m_res.getString(R.string.components_fork_fra), db);
        TranslateComponenti(71, 5, m_res.getString(R.string.components_fork_rus), db);

        m_idScadenza = 161;
        // 14 mesi
        InsertScadenza(71, 14, "M", m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_rus), db);

        // REGGISELLA ---------------------------------------------------
        InsertComponenti(72, m_res.getString(R.string.components_seatpost_ita), 7, 170, db);

        TranslateComponenti(72, 1, m_res.getString(R.string.components_seatpost_eng), db);
        TranslateComponenti(72, 2, m_res.getString(R.string.components_seatpost_deu), db);
        TranslateComponenti(72, 3, m_res.getString(R.string.components_seatpost_esp), db);
        TranslateComponenti(72, 4, m_res.getString(R.string.components_seatpost_fra), db);
        TranslateComponenti(72, 5, m_res.getString(R.string.components_seatpost_rus), db);

        // 72 gets three schedules, 162 to 164. 162 and 163 are in SCADENZE_NON_VALIDE_PER_RICAMBI;
        // 164 is not.
        m_idScadenza = 162;
        // 12 mesi
        InsertScadenza(72, 12, "M", m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_rus), db);

        m_idScadenza = 163;
        // 8 mesi
        InsertScadenza(72, 8, "M", m_res.getString(R.string.controllare_serraggio_bulloni_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_bulloni_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_bulloni_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_bulloni_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_bulloni_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_bulloni_rus), db);

        // 164 closes the first run of schedule ids. The next assignment jumps to 215.
        m_idScadenza = 164;
        // 12 mesi
        InsertScadenza(72, 12, "M", m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_rus), db);


        // CONTACHILOMETRI ---------------------------------------------------
        InsertComponenti(80, m_res.getString(R.string.components_bikecomputer_ita), 11, 165, db);

        // 80 and 81 share 11 and 165 as their last two arguments, and the bottle cage 84 also
        // takes 165. Schedule ids 165 to 214 are not assigned anywhere in this method.
        TranslateComponenti(80, 1, m_res.getString(R.string.components_bikecomputer_eng), db);
        TranslateComponenti(80, 2, m_res.getString(R.string.components_bikecomputer_deu), db);
        TranslateComponenti(80, 3, m_res.getString(R.string.components_bikecomputer_esp), db);
        TranslateComponenti(80, 4, m_res.getString(R.string.components_bikecomputer_fra), db);
        TranslateComponenti(80, 5, m_res.getString(R.string.components_bikecomputer_rus), db);

        // 8 months, the same as seatpost schedule 163; only 103 and 104, at 6 months, are shorter.
        m_idScadenza = 215;
        // 8 mesi
        InsertScadenza(80, 8, "M", m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_rus), db);

        m_idScadenza = 216;
        // 30 mesi
        InsertScadenza(80, 30, "M", m_res.getString(R.string.consigliata_sostituzione_batteria_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_batteria_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_batteria_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_batteria_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_batteria_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_batteria_rus), db);

        // CONTACHILOMETRI WIRELESS ---------------------------------------------------
        InsertComponenti(81, m_res.getString(R.string.components_bikecomputerwireless_ita), 11, 165, db);

        TranslateComponenti(81, 1, m_res.getString(R.string.components_bikecomputerwireless_eng), db);
        TranslateComponenti(81, 2, m_res.getString(R.string.components_bikecomputerwireless_deu), db);
        TranslateComponenti(81, 3, m_res.getString(R.string.components_bikecomputerwireless_esp), db);
        TranslateComponenti(81, 4, m_res.getString(R.string.components_bikecomputerwireless_fra), db);
        TranslateComponenti(81, 5, m_res.getString(R.string.components_bikecomputerwireless_rus), db);

        // 81's only schedule is 217, a 30-month replacement. 81 is excluded from every
        // DotazioneIniziale usage, while 80 is kept only for usages 1 and 2.
        m_idScadenza = 217;
        // 30 mesi
        InsertScadenza(81, 30, "M", m_res.getString(R.string.consigliata_sostituzione_delle_batterie_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_delle_batterie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_delle_batterie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_delle_batterie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_delle_batterie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_delle_batterie_rus), db);

        // COLLARINO SELLA ---------------------------------------------------
        InsertComponenti(82, m_res.getString(R.string.components_seatclamp_ita), 0, 175, db);

        TranslateComponenti(82, 1, m_res.getString(R.string.components_seatclamp_eng), db);
        TranslateComponenti(82, 2, m_res.getString(R.string.components_seatclamp_deu), db);
        TranslateComponenti(82, 3, m_res.getString(R.string.components_seatclamp_esp), db);
        TranslateComponenti(82, 4, m_res.getString(R.string.components_seatclamp_fra), db);
        TranslateComponenti(82, 5, m_res.getString(R.string.components_seatclamp_rus), db);

        // 218 repeats the controllare_serraggio text at 10 months and is listed in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 218;
        // 10 mesi
        InsertScadenza(82, 10, "M", m_res.getString(R.string.controllare_serraggio_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);

        // SGANCIO RAPIDO ---------------------------------------------------
        InsertComponenti(83, m_res.getString(R.string.components_quickrelease_ita), 13, 105, db);

        TranslateComponenti(83, 1, m_res.getString(R.string.components_quickrelease_eng), db);
        TranslateComponenti(83, 2, m_res.getString(R.string.components_quickrelease_deu), db);
        TranslateComponenti(83, 3, m_res.getString(R.string.components_quickrelease_esp), db);
        TranslateComponenti(83, 4, m_res.getString(R.string.components_quickrelease_fra), db);
        TranslateComponenti(83, 5, m_res.getString(R.string.components_quickrelease_rus), db);

        // 83 is the only component given 13 as its third argument. Its integrity check 219 is in
        // no public list, but 220 is.
        m_idScadenza = 219;
        // 18 mesi
        InsertScadenza(83, 18, "M", m_res.getString(R.string.verifica_integrita_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_rus), db);

        m_idScadenza = 220;
        // 10 mesi
        InsertScadenza(83, 10, "M", m_res.getString(R.string.controllare_serraggio_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);

        // PORTABORRACCIA ---------------------------------------------------
        InsertComponenti(84, m_res.getString(R.string.components_bottlecage_ita), 0, 165, db);

        TranslateComponenti(84, 1, m_res.getString(R.string.components_bottlecage_eng), db);
        TranslateComponenti(84, 2, m_res.getString(R.string.components_bottlecage_deu), db);
        TranslateComponenti(84, 3, m_res.getString(R.string.components_bottlecage_esp), db);
        TranslateComponenti(84, 4, m_res.getString(R.string.components_bottlecage_fra), db);
        TranslateComponenti(84, 5, m_res.getString(R.string.components_bottlecage_rus), db);

        // 221 and 222 repeat the quick-release pair with the same texts and levels. Only the
        // integrity interval changes, from 18 to 16 months; 222 is again in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 221;
        // 16 mesi
        InsertScadenza(84, 16, "M", m_res.getString(R.string.verifica_integrita_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verifica_integrita_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verifica_integrita_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verifica_integrita_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verifica_integrita_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verifica_integrita_rus), db);

        m_idScadenza = 222;
        // 10 mesi
        InsertScadenza(84, 10, "M", m_res.getString(R.string.controllare_serraggio_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_serraggio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_serraggio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_serraggio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_serraggio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_serraggio_rus), db);


        // FRENO A DISCO IDRAULICO ANTERIORE ---------------------------------------------------
        InsertComponenti(85, m_res.getString(R.string.components_hydraulicdiskbrake_front_ita), 1, 130, db);

        // 85 is the last entry of RICAMBI_INVERTIBILI_FRONT even though it is inserted before 86,
        // so that list follows neither id nor insertion order. Its schedules 223 to 226 are
        // likewise the last four of RICAMBI_SCADENZE_FRONT, after 86's 227 to 230.
        TranslateComponenti(85, 1, m_res.getString(R.string.components_hydraulicdiskbrake_front_eng), db);
        TranslateComponenti(85, 2, m_res.getString(R.string.components_hydraulicdiskbrake_front_deu), db);
        TranslateComponenti(85, 3, m_res.getString(R.string.components_hydraulicdiskbrake_front_esp), db);
        TranslateComponenti(85, 4, m_res.getString(R.string.components_hydraulicdiskbrake_front_fra), db);
        TranslateComponenti(85, 5, m_res.getString(R.string.components_hydraulicdiskbrake_front_rus), db);

        // 223 is the only 'M'-unit schedule of 85, with level 2 and sostituire_olio. The 'K'
        // entries 224 to 226 follow at 700, 2000 and 5000 km.
        m_idScadenza = 223;
        // 12 mesi
        InsertScadenza(85, 12, "M", m_res.getString(R.string.sostituire_olio_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.sostituire_olio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.sostituire_olio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.sostituire_olio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.sostituire_olio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.sostituire_olio_rus), db);

        m_idScadenza = 224;
        // 700 km
        InsertScadenza(85, 700, "K", m_res.getString(R.string.verificare_usura_pastiglie_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pastiglie_rus), db);

        m_idScadenza = 225;
        // 2000 km
        InsertScadenza(85, 2000, "K", m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_pastiglie_rus), db);

        m_idScadenza = 226;
        // 5000 km
        InsertScadenza(85, 5000, "K", m_res.getString(R.string.verificare_usura_disco_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_disco_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_disco_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_disco_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_disco_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_disco_rus), db);


        // FRENO A DISCO MECCANICO ANTERIORE ---------------------------------------------------
        InsertComponenti(86, m_res.getString(R.string.components_mechanicdiskbrake_front_ita), 1, 130, db);

        TranslateComponenti(86, 1, m_res.getString(R.string.components_mechanicdiskbrake_front_eng), db);
        TranslateComponenti(86, 2, m_res.getString(R.string.components_mechanicdiskbrake_front_deu), db);
        TranslateComponenti(86, 3, m_res.getString(R.string.components_mechanicdiskbrake_front_esp), db);
        TranslateComponenti(86, 4, m_res.getString(R.string.components_mechanicdiskbrake_front_fra), db);
        TranslateComponenti(86, 5, m_res.getString(R.string.components_mechanicdiskbrake_front_rus), db);

        // 86 replaces 85's oil change with a 10-month cable check, 227, at level 0. Its 2000 km
        // replacement 229 uses a different text from 85's 225.
        m_idScadenza = 227;
        // 10 mesi
        InsertScadenza(86, 10, "M", m_res.getString(R.string.verificare_guaine_e_cavi_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_guaine_e_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_guaine_e_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_guaine_e_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_guaine_e_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_guaine_e_cavi_rus), db);

        m_idScadenza = 228;
        // 700 km
        InsertScadenza(86, 700, "K", m_res.getString(R.string.verificare_usura_pastiglie_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pastiglie_rus), db);

        m_idScadenza = 229;
        // 2000 km
        InsertScadenza(86, 2000, "K", m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_rus), db);

        m_idScadenza = 230;
        // 5000 km
        InsertScadenza(86, 5000, "K", m_res.getString(R.string.verificare_usura_disco_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_disco_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_disco_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_disco_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_disco_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_disco_rus), db);

        // RUOTA POSTERIORE SU MOZZO A DISCO ---------------------------------------------------
        InsertComponenti(87, m_res.getString(R.string.components_diskwheel_rear_ita), 2, 100, db);

        TranslateComponenti(87, 1, m_res.getString(R.string.components_diskwheel_rear_eng), db);
        TranslateComponenti(87, 2, m_res.getString(R.string.components_diskwheel_rear_deu), db);
        TranslateComponenti(87, 3, m_res.getString(R.string.components_diskwheel_rear_esp), db);
        TranslateComponenti(87, 4, m_res.getString(R.string.components_diskwheel_rear_fra), db);
        TranslateComponenti(87, 5, m_res.getString(R.string.components_diskwheel_rear_rus), db);

        // 87 is the disc-hub entry of ID_COMPONENTI_RUOTE_POST. Its schedules 231 to 233 match
        // 52's 116 to 118 in texts, amounts and levels, without the braking-track check.
        m_idScadenza = 231;
        // 12 mesi
        InsertScadenza(87, 12, "M", m_res.getString(R.string.verificare_equilibratura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_equilibratura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_equilibratura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_equilibratura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_equilibratura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_equilibratura_rus), db);

        m_idScadenza = 232;
        // 18 mesi
        InsertScadenza(87, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 233;
        // 8500 km
        InsertScadenza(87, 8500, "K", m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus), db);

        // RUOTA ANTERIORE CLINCHER ---------------------------------------------------
        InsertComponenti(88, m_res.getString(R.string.components_clincherwheel_front_ita), 2, 99, db);

        TranslateComponenti(88, 1, m_res.getString(R.string.components_clincherwheel_front_eng), db);
        TranslateComponenti(88, 2, m_res.getString(R.string.components_clincherwheel_front_deu), db);
        TranslateComponenti(88, 3, m_res.getString(R.string.components_clincherwheel_front_esp), db);
        TranslateComponenti(88, 4, m_res.getString(R.string.components_clincherwheel_front_fra), db);
        TranslateComponenti(88, 5, m_res.getString(R.string.components_clincherwheel_front_rus), db);

        // 88's schedules 234 to 236 match 52's 116, 117 and 119. No front wheel gets a freewheel
        // schedule.
        m_idScadenza = 234;
        // 12 mesi
        InsertScadenza(88, 12, "M", m_res.getString(R.string.verificare_equilibratura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_equilibratura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_equilibratura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_equilibratura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_equilibratura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_equilibratura_rus), db);

        m_idScadenza = 235;
        // 18 mesi
        InsertScadenza(88, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 236;
        // 16 mesi
        InsertScadenza(88, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);


        // RUOTA ANTERIORE MONOSCOCCA ---------------------------------------------------
        InsertComponenti(89, m_res.getString(R.string.components_monocoquewheel_front_ita), 2, 99, db);

        TranslateComponenti(89, 1, m_res.getString(R.string.components_monocoquewheel_front_eng), db);
        TranslateComponenti(89, 2, m_res.getString(R.string.components_monocoquewheel_front_deu), db);
        TranslateComponenti(89, 3, m_res.getString(R.string.components_monocoquewheel_front_esp), db);
        TranslateComponenti(89, 4, m_res.getString(R.string.components_monocoquewheel_front_fra), db);
        TranslateComponenti(89, 5, m_res.getString(R.string.components_monocoquewheel_front_rus), db);

        // 89 gets only the hub-bearing and braking-track checks, 237 and 238, the same as the rear
        // wheel 73 minus its freewheel entry.
        m_idScadenza = 237;
        // 18 mesi
        InsertScadenza(89, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 238;
        // 16 mesi
        InsertScadenza(89, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);


        // RUOTA ANTERIORE SU RAGGI ---------------------------------------------------
        InsertComponenti(90, m_res.getString(R.string.components_spokedwheel_front_ita), 2, 99, db);

        TranslateComponenti(90, 1, m_res.getString(R.string.components_spokedwheel_front_eng), db);
        TranslateComponenti(90, 2, m_res.getString(R.string.components_spokedwheel_front_deu), db);
        TranslateComponenti(90, 3, m_res.getString(R.string.components_spokedwheel_front_esp), db);
        TranslateComponenti(90, 4, m_res.getString(R.string.components_spokedwheel_front_fra), db);
        TranslateComponenti(90, 5, m_res.getString(R.string.components_spokedwheel_front_rus), db);

        // 90's 239 and 240 match 89's 237 and 238 exactly in text, interval and level.
        m_idScadenza = 239;
        // 18 mesi
        InsertScadenza(90, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);

        m_idScadenza = 240;
        // 16 mesi
        InsertScadenza(90, 16, "M", m_res.getString(R.string.controllare_usura_piste_frenanti_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.controllare_usura_piste_frenanti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.controllare_usura_piste_frenanti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.controllare_usura_piste_frenanti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.controllare_usura_piste_frenanti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.controllare_usura_piste_frenanti_rus), db);


        // RUOTA ANTERIORE SU MOZZO A DISCO ---------------------------------------------------
        InsertComponenti(91, m_res.getString(R.string.components_diskwheel_front_ita), 2, 99, db);

        TranslateComponenti(91, 1, m_res.getString(R.string.components_diskwheel_front_eng), db);
        TranslateComponenti(91, 2, m_res.getString(R.string.components_diskwheel_front_deu), db);
        TranslateComponenti(91, 3, m_res.getString(R.string.components_diskwheel_front_esp), db);
        TranslateComponenti(91, 4, m_res.getString(R.string.components_diskwheel_front_fra), db);
        TranslateComponenti(91, 5, m_res.getString(R.string.components_diskwheel_front_rus), db);

        // 91 gets balancing and hub-bearing checks, 241 and 242. 242 is the last id before the gap
        // from 243 to 258.
        m_idScadenza = 241;
        // 12 mesi
        InsertScadenza(91, 12, "M", m_res.getString(R.string.verificare_equilibratura_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_equilibratura_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_equilibratura_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_equilibratura_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_equilibratura_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_equilibratura_rus), db);

        m_idScadenza = 242;
        // 18 mesi
        InsertScadenza(91, 18, "M", m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus), db);


        // FRENO POSTERIORE ---------------------------------------------------
        InsertComponenti(92, m_res.getString(R.string.components_brake_rear_ita), 1, 131, db);

        TranslateComponenti(92, 1, m_res.getString(R.string.components_brake_rear_eng), db);
        TranslateComponenti(92, 2, m_res.getString(R.string.components_brake_rear_deu), db);
        TranslateComponenti(92, 3, m_res.getString(R.string.components_brake_rear_esp), db);
        TranslateComponenti(92, 4, m_res.getString(R.string.components_brake_rear_fra), db);
        TranslateComponenti(92, 5, m_res.getString(R.string.components_brake_rear_rus), db);

        // 92 takes 131 as its fourth argument, against 130 for 50, 85 and 86. Its schedules 259 to
        // 261 copy 113 to 115 exactly in amounts, units and levels.
        m_idScadenza = 259;
        // 12 mesi
        InsertScadenza(92, 12, "M", m_res.getString(R.string.verificare_guaine_e_cavi_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_guaine_e_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_guaine_e_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_guaine_e_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_guaine_e_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_guaine_e_cavi_rus), db);

        m_idScadenza = 260;
        // 1200 km
        InsertScadenza(92, 1200, "K", m_res.getString(R.string.verificare_usura_pattini_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pattini_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pattini_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pattini_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pattini_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pattini_rus), db);

        m_idScadenza = 261;
        // 5500 km
        InsertScadenza(92, 5500, "K", m_res.getString(R.string.consigliata_sostituzione_pattini_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_pattini_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_pattini_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_pattini_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_pattini_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_pattini_rus), db);


        // FRENO A DISCO IDRAULICO POSTERIORE ---------------------------------------------------
        InsertComponenti(93, m_res.getString(R.string.components_hydraulicdiskbrake_rear_ita), 1, 131, db);

        TranslateComponenti(93, 1, m_res.getString(R.string.components_hydraulicdiskbrake_rear_eng), db);
        TranslateComponenti(93, 2, m_res.getString(R.string.components_hydraulicdiskbrake_rear_deu), db);
        TranslateComponenti(93, 3, m_res.getString(R.string.components_hydraulicdiskbrake_rear_esp), db);
        TranslateComponenti(93, 4, m_res.getString(R.string.components_hydraulicdiskbrake_rear_fra), db);
        TranslateComponenti(93, 5, m_res.getString(R.string.components_hydraulicdiskbrake_rear_rus), db);

        // 93 and 94 are kept out of every DotazioneIniziale usage through id_freni_disco_post. 262
        // to 265 copy 223 to 226 in amounts, units and levels.
        m_idScadenza = 262;
        // 12 mesi
        InsertScadenza(93, 12, "M", m_res.getString(R.string.sostituire_olio_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.sostituire_olio_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.sostituire_olio_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.sostituire_olio_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.sostituire_olio_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.sostituire_olio_rus), db);

        m_idScadenza = 263;
        // 700 km
        InsertScadenza(93, 700, "K", m_res.getString(R.string.verificare_usura_pastiglie_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pastiglie_rus), db);

        m_idScadenza = 264;
        // 2000 km
        InsertScadenza(93, 2000, "K", m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.consigliata_sostituzione_pastiglie_rus), db);

        m_idScadenza = 265;
        // 5000 km
        InsertScadenza(93, 5000, "K", m_res.getString(R.string.verificare_usura_disco_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_disco_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_disco_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_disco_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_disco_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_disco_rus), db);


        // FRENO A DISCO MECCANICO POSTERIORE ---------------------------------------------------
        InsertComponenti(94, m_res.getString(R.string.components_mechanicdiskbrake_rear_ita), 1, 131, db);

        TranslateComponenti(94, 1, m_res.getString(R.string.components_mechanicdiskbrake_rear_eng), db);
        TranslateComponenti(94, 2, m_res.getString(R.string.components_mechanicdiskbrake_rear_deu), db);
        TranslateComponenti(94, 3, m_res.getString(R.string.components_mechanicdiskbrake_rear_esp), db);
        TranslateComponenti(94, 4, m_res.getString(R.string.components_mechanicdiskbrake_rear_fra), db);
        TranslateComponenti(94, 5, m_res.getString(R.string.components_mechanicdiskbrake_rear_rus), db);

        // 266 to 269 copy 227 to 230 in the same way, closing RICAMBI_SCADENZE_REAR.
        m_idScadenza = 266;
        // 10 mesi
        InsertScadenza(94, 10, "M", m_res.getString(R.string.verificare_guaine_e_cavi_ita), 0, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_guaine_e_cavi_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_guaine_e_cavi_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_guaine_e_cavi_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_guaine_e_cavi_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_guaine_e_cavi_rus), db);

        m_idScadenza = 267;
        // 700 km
        InsertScadenza(94, 700, "K", m_res.getString(R.string.verificare_usura_pastiglie_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_pastiglie_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_pastiglie_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_pastiglie_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_pastiglie_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_pastiglie_rus), db);

        m_idScadenza = 268;
        // 2000 km
        InsertScadenza(94, 2000, "K", m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita), 2, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_rus), db);


        // 269 is the last m_idScadenza assignment, and the field keeps that value after this
        // method returns. The closing query then links every Componenti id from 41 to 149 to
        // tipologia 1, which takes in all 41 components inserted above. 'componenti' there names
        // the same table as 'Componenti', since SQLite matches table names without regard to case.
        m_idScadenza = 269;
        // 5000 km
        InsertScadenza(94, 5000, "K", m_res.getString(R.string.verificare_usura_disco_ita), 1, db);
        TranslateScadenze(m_idScadenza, 1, m_res.getString(R.string.verificare_usura_disco_eng), db);
        TranslateScadenze(m_idScadenza, 2, m_res.getString(R.string.verificare_usura_disco_deu), db);
        TranslateScadenze(m_idScadenza, 3, m_res.getString(R.string.verificare_usura_disco_esp), db);
        TranslateScadenze(m_idScadenza, 4, m_res.getString(R.string.verificare_usura_disco_fra), db);
        TranslateScadenze(m_idScadenza, 5, m_res.getString(R.string.verificare_usura_disco_rus), db);



        // Associo tutti i componenti inseriti alla tipologia bdc
        db.execSQL("insert into ComponentiTipologiaBici "
                + "(id_componente,id_tipologia) "
                + "select id_componente, 1 "
                + "from componenti "
                + "where id_componente >= 41 and id_componente < 150");

    }
}
