/*
 * Fills the lookup data behind two bike types, tipologia 2 and 3: sizes, riding styles with a
 * coefficient, the starting component set per style, and the component catalogue with its
 * maintenance schedules and type links. The constructor keeps the Resources that every loader
 * reads its Italian and translated text from, and each Carica method receives the SQLiteDatabase
 * it writes to. CaricaDotazioneIniziale builds most rows by copying rows it wrote a few statements
 * earlier and by selecting from Componenti, so both its statement order and a filled Componenti
 * table matter. CaricaComponenti passes each schedule id to the translation calls through the
 * inherited field m_idScadenza. The public constants are comma-separated id lists that refer to
 * components and schedule ids written by CaricaComponenti, with the front and rear lists aligned
 * position by position.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import it.obvaria.bikeactivitylib.R;

/**
 * Seeds reference rows for tipologia 2 and 3 (both shown here as MTB variants) into Taglia,
 * DotazioneIniziale and Utilizzo. Every insert uses fixed ids, so each loader runs only once
 * against empty tables; a second run either fails on a key constraint or duplicates rows,
 * depending on the schema.
 *
 * Loads the components and their maintenance schedules, with their translations, into the database.
 */
public class MTB extends Biciclette
{
	/**
	 * Component ids 11 and 12, the two rear wheels CaricaComponenti writes under the
	 * components_diskwheel_rear and components_vbrakewheel_rear keys, stored as bare
	 * comma-separated integers with no spaces or brackets. ID_COMPONENTI_RUOTE_ANT on the next
	 * line holds their front counterparts in the same order, disk wheel first, so index 0 of each
	 * list is a disk wheel and index 1 a V-brake wheel. Only 11 of these two is in a starting
	 * loadout.
	 */
	public static final String ID_COMPONENTI_RUOTE_POST = "11,12";
	/**
	 * Front wheel ids: -22 uses the components_diskwheel_front keys and -21 the
	 * components_vbrakewheel_front keys, matching 11 and 12 above position for position.
	 * CaricaDotazioneIniziale puts -22 into every starting loadout, next to 11 at the rear, while
	 * -21 and 12 are catalogued but never preloaded. Both front wheels pass 2 and 129 to
	 * InsertComponenti, where the rear wheels pass 2 and 130.
	 */
	public static final String ID_COMPONENTI_RUOTE_ANT = "-22,-21";
	/**
	 * Component ids 4, 7, 33 and 34, written by CaricaComponenti under the framebearings,
	 * derailleurhanger, frame and reartriangle keys. Two of them, 4 and 34, are also kept out of
	 * tipologia 2 by the ComponentiTipologiaBici insert at the end of CaricaComponenti and reach
	 * only tipologia 3 loadouts, while 7 and 33 are part of the base racing set and so of every
	 * starting loadout of both types.
	 */
	public static final String COMPONENTS_SKIP_FOR_EXPORT_COMP = "4,7,33,34";
	/**
	 * Seven component ids, each paired with the entry at the same index of
	 * RICAMBI_INVERTIBILI_REAR: -27 with -26 (components_disk keys), 10 with -25 (vbrake), 9 with
	 * -24 (mechanicdiskbrake), 8 with -23 (hydraulicdiskbrake), then 13 with 15, 14 with 16 and 36
	 * with 37 (the tube, tubeless and tubular tyres). The pairing exists only through position, so
	 * both lists have to keep the same length and order whenever an id is added or removed.
	 */
	public static final String RICAMBI_INVERTIBILI_FRONT="-27,10,9,8,13,14,36";
	/**
	 * Rear partners of RICAMBI_INVERTIBILI_FRONT, index for index. Within each pair
	 * CaricaComponenti gives both components matching schedules: 8 and -23 both get
	 * sostituire_olio at 12 "M", verificare_usura_pastiglie at 400 "K" and
	 * consigliata_sostituzione_pastiglie at 1000 "K", and the tyres 13 and 15 share their four
	 * text keys, differing only in the first two intervals, 750 and 1500 "K" at the front against
	 * 700 and 1200 at the rear.
	 */
	public static final String RICAMBI_INVERTIBILI_REAR="-26,-25,-24,-23,15,16,37";
	/**
	 * Twenty-seven schedule ids, all assigned to m_idScadenza in CaricaComponenti: 202, 206, 210,
	 * 212 and 214 are the controllare_serraggio rows of -19, -16, -14, -13 and -12, the rest are
	 * core ids from 2 to 100. For each of the 23 index pairs of RICAMBI_SCADENZE_FRONT and
	 * RICAMBI_SCADENZE_REAR, either both ids appear here or neither does: 34 and 45, 35 and 46, 36
	 * and 47, 39 and 50, 41 and 52 are listed, while for example 32 and 43 are not.
	 */
	public static final String SCADENZE_NON_VALIDE_PER_RICAMBI="202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100";
	/**
	 * Twenty-three schedule ids, ordered by the components of RICAMBI_INVERTIBILI_REAR: 270 is the
	 * row of -26, 256 to 258 those of -25, 252 to 254 those of -24, 248 to 250 those of -23, and
	 * 43 to 53 the rows of the rear tyres 15, 16 and 37. Entry k pairs with entry k of
	 * RICAMBI_SCADENZE_FRONT, so removing or inserting one id here shifts every later pair unless
	 * the front list changes the same way.
	 */
	public static final String RICAMBI_SCADENZE_REAR="270,256,257,258,252,253,254,255,248,249,250,251,43,44,45,46,47,48,49,50,51,52,53";
	/**
	 * Front partners of RICAMBI_SCADENZE_REAR, using zero-based index for index. Every pair whose
	 * two ids CaricaComponenti assigns uses the same text key on both sides: index 0 pairs 271 and
	 * 270 (verificare_usura_disco at 3000 "K"), index 1 pairs 22 and 256 (verificare_guaine_e_cavi
	 * at 6 "M"), index 8 pairs 14 and 248 (sostituire_olio at 12 "M"), index 12 pairs 32 and 43
	 * (verificare_usura). Both lists hold 23 entries.
	 */
	public static final String RICAMBI_SCADENZE_FRONT="271,22,23,24,18,19,20,21,14,15,16,17,32,33,34,35,36,37,38,39,40,41,42";

	/**
	 * Takes no database: each loader receives its SQLiteDatabase as an argument, so one instance
	 * can feed whatever database it is handed, and nothing here depends on the order in which the
	 * loaders are later called.
	 */
	public MTB(Resources res)
	{
		super(res);
		// m_res is not declared in this class, so this sets the inherited field; every Carica
		// method reads its text through it, and assigning it right after super(res) means it holds
		// res before any loader can be called on an instance built through this constructor.
		m_res = res;
	}
	

	/**
	 * Writes eight rows with explicit ids 17 to 24, the same four labels once for tipologia 2 and
	 * once for tipologia 3. The labels are Java literals rather than resource strings, so no
	 * translation rows are written for sizes, and each \" escape puts a plain double quote inside
	 * the single-quoted SQL text, which SQLite stores unchanged.
	 */
	public void CaricaTaglia(SQLiteDatabase db) 
	{
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (17, 2, 'S (16\" / 17\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (18, 2, 'M (18\" / 19\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (19, 2, 'L (20\" / 21\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (20, 2, 'XL (22\" / 23\")')");
		
		// Ids continue at 21 for tipologia 3 and repeat the tipologia 2 labels in the same order,
		// so 21 carries the label of 17, 22 that of 18, 23 that of 19 and 24 that of 20. The label
		// alone therefore does not tell the two types apart; only id_taglia and id_tipologia do.
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (21, 3, 'S (16\" / 17\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (22, 3, 'M (18\" / 19\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (23, 3, 'L (20\" / 21\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (24, 3, 'XL (22\" / 23\")')");
	}
	
	/**
	 * Builds the starting component set for each pair of tipologia and utilizzo. Only utilizzo 10
	 * is listed component by component; every other set is an INSERT ... SELECT over rows this
	 * method has just written, optionally filtered by a not in list, plus single components. The
	 * statements form two chains, 10 to 11 to 12 to 13 and 10 to 20 to 21 to 22 to 23 to 24, and
	 * moving a copy above the statements it reads makes it copy fewer rows, or none, without any
	 * error.
	 */
	public void CaricaDotazioneIniziale(SQLiteDatabase db) 
	{
		//MTB (tipologia 2)
		
		//RACING (utilizzo 10): dotazione base
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 1");
		// Each single insert copies id_macrotipocomponente from the matching Componenti row
		// instead of hard-coding it, so the value agrees with the catalogue at the moment of the
		// copy. If no Componenti row has the id, the SELECT returns nothing and the insert adds
		// zero rows without failing, which is why Componenti has to be filled before this method
		// runs; with two rows for one id, the component would be inserted twice.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 2");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 3");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 5");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 6"); 
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 7");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 8");
		// -23 is the rear brake under the components_hydraulicdiskbrake_rear keys. Together with 8
		// above, -27 and -26 at the end of the list, and the disk wheels -22 and 11, the base set
		// holds the hydraulic disk variant of each brake and wheel, not the V-brake or mechanical
		// ones (10, -25, 9, -24, -21, 12), which stay out of every loadout.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -23");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 11");
		// -22 is the front wheel and 11, two rows up, the rear wheel of the base set; both are the
		// first entries of ID_COMPONENTI_RUOTE_ANT and ID_COMPONENTI_RUOTE_POST, and no copy
		// further down removes either of them, so every style of both types starts with these two
		// wheels.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -22");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 13");
		// 13 and 15 are the tube tyres (components_fronttiretube and components_reartiretube). The
		// tubeless pair 14 and 16 and the tubular pair 36 and 37 are in no loadout, so every new
		// bike of either type starts with the tube variants, and the other tyres only enter
		// through later changes by the user or other code.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 15");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 24");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 25");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 27");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 28");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 30");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 31");
		// 17 is the air fork (components_airfork). It stays in utilizzo 10, 11 and 12 and in 20,
		// 21 and 22, and the FR copies for 13 and 23 drop it through their not in lists, adding
		// the coil fork 18 instead; DH 24 inherits the coil fork by copying 23.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 17");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 21");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 32");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 33");
		// The negative ids from here down are -20 (components_grips), -18
		// (components_bikecomputer), -16 (components_seatclamp), -14 (components_quickrelease) and
		// -12 (components_bottlecage). -14 and -12 are the two that the AM copies drop, and -18
		// the one the FR copies drop, so -20 and -16 are the only ones of this group that reach
		// every loadout.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -20");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -18");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -16");
		// -14 is the quick-release axle that AM and later styles swap for the thru-axles -13 and
		// -30. The swap is a not in list on the AM copy plus two single inserts, so the row count
		// of tipologia 2 stays at 29 rather than changing with the style.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -14");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -12");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -27");
		// -27 and -26, the front and rear disks, close the base list: 29 statements in all, so
		// utilizzo 10 gets 29 rows when every id has exactly one Componenti row. The XC copy right
		// after takes all 29 rows unfiltered, and every later set starts from that count.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -26");
		
		//XC (utilizzo 11)
		//la dotazione XC e' la stessa del racing quindi uso la query di seguito
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 11, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 10");
		
		//AM (utilizzo 12): come XC senza -12 e -14, con -13 e -30
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 12, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 11 and id_componente not in (-12,-14)");
		// The AM copy above takes the 29 rows of utilizzo 11 minus -12 and -14, leaving 27; these
		// two inserts add the thru-axles -13 and -30, bringing utilizzo 12 back to 29 rows. They
		// must run after the copy, or the copy, which reads only utilizzo 11, would still give the
		// same result but these rows would have to be repeated for utilizzo 13.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 12, id_componente, id_macrotipocomponente from Componenti where id_componente = -13");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 12, id_componente, id_macrotipocomponente from Componenti where id_componente = -30");
		
		//FR (utilizzo 13): come AM senza 17 e -18, con 18 e 38
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 13, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 12 and id_componente not in (17,-18)");
		// The FR copy above takes utilizzo 12 minus 17 and -18, leaving 27 rows; this insert and
		// the next add 18 (components_coilfork) and 38 (components_chainguide), so utilizzo 13
		// ends with 29 rows again. Because the copy reads utilizzo 12, it already includes -13 and
		// -30 from the AM step.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 13, id_componente, id_macrotipocomponente from Componenti where id_componente = 18");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 13, id_componente, id_macrotipocomponente from Componenti where id_componente = 38");
		

		//tipologia 3
		//RACING (utilizzo 20): dotazione base MTB racing piu' 4, 19 e 34
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 10");
		// The copy just above clones the 29 rows of tipologia 2, utilizzo 10 under tipologia 3,
		// utilizzo 20; these three inserts add 4 (components_framebearings), 19
		// (components_airshock) and 34 (components_reartriangle), making 32. Together with 20,
		// added at FR, these are exactly the ids that the ComponentiTipologiaBici insert in
		// CaricaComponenti withholds from tipologia 2, so no tipologia 2 loadout contains any of
		// them.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 4");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 19");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 34");

		//XC (utilizzo 21)
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 21, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 20");

		//AM (utilizzo 22): come XC senza -12 e -14, con -13 e -30
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 22, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 21 and id_componente not in (-12,-14)");
		// Same swap as for utilizzo 12: the copy from 21 drops -12 and -14 (32 down to 30) and
		// these two inserts add -13 and -30 (back to 32). The copy reads utilizzo 21, which is
		// itself a plain copy of 20, so both copies have to stay in this order below the three
		// tipologia 3 additions.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 22, id_componente, id_macrotipocomponente from Componenti where id_componente = -13");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 22, id_componente, id_macrotipocomponente from Componenti where id_componente = -30");

		//FR (utilizzo 23): come AM senza 17, 19 e -18, con 18, 20 e 38
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 23, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 22 and id_componente not in (17, 19, -18)" );
		// FR for tipologia 3 drops three ids from utilizzo 22, 17, 19 and -18, taking 32 rows down
		// to 29, and these three inserts add 18, 20 and 38 to get back to 32. The air fork 17 and
		// air shock 19 give way to the coil fork 18 and coil shock 20; 19 is removed here only,
		// because tipologia 2 never had it.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 18" );
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 20" );
		// The DH copy that follows reads utilizzo 23 with no filter, so it has to stay after these
		// three inserts; in its place it gives utilizzo 24 the same 32 rows as FR, and any
		// component added to 23 later in this method would be missed by DH unless it came before
		// that copy.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 38" );

		//DH (utilizzo 24): come FR
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 24, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 23" );
	}

	
	/**
	 * Writes nine Utilizzo rows, four for tipologia 2 (ids 10 to 13) and five for tipologia 3 (ids
	 * 20 to 24), each followed by six TranslateUtilizzo calls for language codes 0 to 5, 54 calls
	 * in all. The ids match the id_utilizzo values that CaricaDotazioneIniziale hard-codes, so
	 * both methods have to keep using the same numbers for a loadout to belong to a style.
	 */
	public void CaricaUtilizzo(SQLiteDatabase db) 
	{
		//lingue: 0 ita, 1 eng, 2 deu, 3 esp, 4 fra, 5 rus
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (10,2,'" + m_res.getString(R.string.utilizzo_mtb_racing_ita) + "', 1.15)");
		// Language 0 gets a translation row too, with the same Italian string already stored in
		// descrizione, so a lookup by any of the six codes finds a row; the component and schedule
		// loaders, by contrast, pass only codes 1 to 5 to their Translate helpers and give Italian
		// only to the Insert helpers.
		TranslateUtilizzo(10, 0, m_res.getString(R.string.utilizzo_mtb_racing_ita), db);
		TranslateUtilizzo(10, 1, m_res.getString(R.string.utilizzo_mtb_racing_eng), db);
		TranslateUtilizzo(10, 2, m_res.getString(R.string.utilizzo_mtb_racing_deu), db);
		TranslateUtilizzo(10, 3, m_res.getString(R.string.utilizzo_mtb_racing_esp), db);
		TranslateUtilizzo(10, 4, m_res.getString(R.string.utilizzo_mtb_racing_fra), db);
		TranslateUtilizzo(10, 5, m_res.getString(R.string.utilizzo_mtb_racing_rus), db);
		
		// XC is the only style with coefficient 1, in both types (here and for id 21); the other
		// tipologia 2 styles are 1.15 for racing (id 10), 1.22 for AM and 1.28 for FR, so the
		// value does not grow with the id. The coefficient is a literal in the SQL text written
		// with a dot as decimal separator, so it does not depend on the device locale.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (11,2,'" + m_res.getString(R.string.utilizzo_mtb_xc_ita) + "', 1)");
		TranslateUtilizzo(11, 0, m_res.getString(R.string.utilizzo_mtb_xc_ita), db);
		TranslateUtilizzo(11, 1, m_res.getString(R.string.utilizzo_mtb_xc_eng), db);
		TranslateUtilizzo(11, 2, m_res.getString(R.string.utilizzo_mtb_xc_deu), db);
		TranslateUtilizzo(11, 3, m_res.getString(R.string.utilizzo_mtb_xc_esp), db);
		TranslateUtilizzo(11, 4, m_res.getString(R.string.utilizzo_mtb_xc_fra), db);
		TranslateUtilizzo(11, 5, m_res.getString(R.string.utilizzo_mtb_xc_rus), db);
		
		// AM carries 1.22 in both types (ids 12 and 22); apart from XC it is the only style whose
		// coefficient is the same for tipologia 2 and 3.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (12,2,'" + m_res.getString(R.string.utilizzo_mtb_am_ita) + "', 1.22)");
		TranslateUtilizzo(12, 0, m_res.getString(R.string.utilizzo_mtb_am_ita), db);
		TranslateUtilizzo(12, 1, m_res.getString(R.string.utilizzo_mtb_am_eng), db);
		TranslateUtilizzo(12, 2, m_res.getString(R.string.utilizzo_mtb_am_deu), db);
		TranslateUtilizzo(12, 3, m_res.getString(R.string.utilizzo_mtb_am_esp), db);
		TranslateUtilizzo(12, 4, m_res.getString(R.string.utilizzo_mtb_am_fra), db);
		TranslateUtilizzo(12, 5, m_res.getString(R.string.utilizzo_mtb_am_rus), db);
			
		// FR is 1.28 here but 1.25 for tipologia 3 (id 23), so the two types share the label and
		// translated strings for this style but not the value, and a change to one row leaves the
		// other untouched.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (13,2,'" + m_res.getString(R.string.utilizzo_mtb_fr_ita) + "', 1.28)");
		TranslateUtilizzo(13, 0, m_res.getString(R.string.utilizzo_mtb_fr_ita), db);
		TranslateUtilizzo(13, 1, m_res.getString(R.string.utilizzo_mtb_fr_eng), db);
		TranslateUtilizzo(13, 2, m_res.getString(R.string.utilizzo_mtb_fr_deu), db);
		TranslateUtilizzo(13, 3, m_res.getString(R.string.utilizzo_mtb_fr_esp), db);
		TranslateUtilizzo(13, 4, m_res.getString(R.string.utilizzo_mtb_fr_fra), db);
		TranslateUtilizzo(13, 5, m_res.getString(R.string.utilizzo_mtb_fr_rus), db);

		// Tipologia 3 reuses the tipologia 2 resource strings for racing, XC, AM and FR; the rows
		// differ only in id, tipologia and coefficient, racing being 1.1 here against 1.15 for id
		// 10. The text alone therefore does not tell the two types' rows apart.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (20,3,'" + m_res.getString(R.string.utilizzo_mtb_racing_ita) + "', 1.1)");
		TranslateUtilizzo(20, 0, m_res.getString(R.string.utilizzo_mtb_racing_ita), db);
		TranslateUtilizzo(20, 1, m_res.getString(R.string.utilizzo_mtb_racing_eng), db);
		TranslateUtilizzo(20, 2, m_res.getString(R.string.utilizzo_mtb_racing_deu), db);
		TranslateUtilizzo(20, 3, m_res.getString(R.string.utilizzo_mtb_racing_esp), db);
		TranslateUtilizzo(20, 4, m_res.getString(R.string.utilizzo_mtb_racing_fra), db);
		TranslateUtilizzo(20, 5, m_res.getString(R.string.utilizzo_mtb_racing_rus), db);

		// Id 21 repeats the XC strings and the coefficient 1 of id 11 under tipologia 3.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (21,3,'" + m_res.getString(R.string.utilizzo_mtb_xc_ita) + "', 1)");
		TranslateUtilizzo(21, 0, m_res.getString(R.string.utilizzo_mtb_xc_ita), db);
		TranslateUtilizzo(21, 1, m_res.getString(R.string.utilizzo_mtb_xc_eng), db);
		TranslateUtilizzo(21, 2, m_res.getString(R.string.utilizzo_mtb_xc_deu), db);
		TranslateUtilizzo(21, 3, m_res.getString(R.string.utilizzo_mtb_xc_esp), db);
		TranslateUtilizzo(21, 4, m_res.getString(R.string.utilizzo_mtb_xc_fra), db);
		TranslateUtilizzo(21, 5, m_res.getString(R.string.utilizzo_mtb_xc_rus), db);
		
		// Id 22 has the same AM strings and the same coefficient 1.22 as id 12.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (22,3,'" + m_res.getString(R.string.utilizzo_mtb_am_ita) + "', 1.22)");
		TranslateUtilizzo(22, 0, m_res.getString(R.string.utilizzo_mtb_am_ita), db);
		TranslateUtilizzo(22, 1, m_res.getString(R.string.utilizzo_mtb_am_eng), db);
		TranslateUtilizzo(22, 2, m_res.getString(R.string.utilizzo_mtb_am_deu), db);
		TranslateUtilizzo(22, 3, m_res.getString(R.string.utilizzo_mtb_am_esp), db);
		TranslateUtilizzo(22, 4, m_res.getString(R.string.utilizzo_mtb_am_fra), db);
		TranslateUtilizzo(22, 5, m_res.getString(R.string.utilizzo_mtb_am_rus), db);
			
		// Id 23 uses the FR strings of id 13 with coefficient 1.25 instead of 1.28.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (23,3,'" + m_res.getString(R.string.utilizzo_mtb_fr_ita) + "', 1.25)");
		TranslateUtilizzo(23, 0, m_res.getString(R.string.utilizzo_mtb_fr_ita), db);
		TranslateUtilizzo(23, 1, m_res.getString(R.string.utilizzo_mtb_fr_eng), db);
		TranslateUtilizzo(23, 2, m_res.getString(R.string.utilizzo_mtb_fr_deu), db);
		TranslateUtilizzo(23, 3, m_res.getString(R.string.utilizzo_mtb_fr_esp), db);
		TranslateUtilizzo(23, 4, m_res.getString(R.string.utilizzo_mtb_fr_fra), db);
		TranslateUtilizzo(23, 5, m_res.getString(R.string.utilizzo_mtb_fr_rus), db);

		// DH exists only for tipologia 3 and is the only style with its own utilizzo_mtb_dh
		// strings; at 1.3 it has the highest coefficient of the nine rows. Its DotazioneIniziale
		// rows are a plain copy of utilizzo 23.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (24,3,'" + m_res.getString(R.string.utilizzo_mtb_dh_ita) + "', 1.3)");
		TranslateUtilizzo(24, 0, m_res.getString(R.string.utilizzo_mtb_dh_ita), db);
		TranslateUtilizzo(24, 1, m_res.getString(R.string.utilizzo_mtb_dh_eng), db);
		TranslateUtilizzo(24, 2, m_res.getString(R.string.utilizzo_mtb_dh_deu), db);
		TranslateUtilizzo(24, 3, m_res.getString(R.string.utilizzo_mtb_dh_esp), db);
		TranslateUtilizzo(24, 4, m_res.getString(R.string.utilizzo_mtb_dh_fra), db);
		TranslateUtilizzo(24, 5, m_res.getString(R.string.utilizzo_mtb_dh_rus), db);
	}

    /**
     * Writes 58 components (ids -31 to -12 and 1 to 38) and 139 schedules, then links the
     * components to both bike types. Each block is one InsertComponenti call with the Italian
     * text, five TranslateComponenti calls for codes 1 to 5, then per schedule an m_idScadenza
     * assignment, one InsertScadenza with the Italian text and five TranslateScadenze calls.
     * Schedule ids are picked by hand: 100 ids between 1 and 102 for components 1 to 38, and ids
     * from 200 upward for the negative ones.
     */
    public void CaricaComponenti( SQLiteDatabase m_db ) {
        //perno passante ruota anteriore
        InsertComponenti(-30, m_res.getString(R.string.components_frontthruaxle_ita),13,49,m_db);
        // -30 (components_frontthruaxle keys) passes 13 as third argument, shared with -14 and
        // -13, and 49 as fourth, a value no other component uses. It is one of the two thru-axles
        // CaricaDotazioneIniziale adds from AM onward. Italian goes only through InsertComponenti;
        // no TranslateComponenti call in this method uses code 0.
        TranslateComponenti(-30,1,m_res.getString(R.string.components_frontthruaxle_eng),m_db);
        TranslateComponenti(-30,2,m_res.getString(R.string.components_frontthruaxle_deu),m_db);
        TranslateComponenti(-30,3,m_res.getString(R.string.components_frontthruaxle_esp),m_db);
        TranslateComponenti(-30,4,m_res.getString(R.string.components_frontthruaxle_fra),m_db);
        TranslateComponenti(-30,5,m_res.getString(R.string.components_frontthruaxle_rus),m_db);
        // InsertScadenza takes no id argument, while the TranslateScadenze calls below read
        // m_idScadenza. The assignment therefore has to come before the insert and its five
        // translations, and the next assignment must not move above them, or these translations
        // would be written under the next schedule's id.
        m_idScadenza = 278;
        // The fourth argument is 0, 1 or 2 everywhere in this method; every row using a
        // consigliata_sostituzione key carries 2, while plain check rows such as this
        // verifica_integrita one carry 0. The second and third arguments pair an interval with a
        // unit code, "M" or "K", the only two codes used here.
        InsertScadenza(-30,12,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        // 279 follows 278 for the same component: the -30 block comes first in the method yet
        // takes the highest ids, since ids are set by hand and not by the order of the blocks. 279
        // is a controllare_serraggio row like 202 or 206 but is not in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 279;
        InsertScadenza(-30,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //comando cambio posteriore per biciclette MTB
        InsertComponenti(-29,m_res.getString(R.string.components_rear_shifter_ita),14,90,m_db);
        // -29 (components_rear_shifter keys) shares third argument 14 and fourth argument 90 with
        // 27 (components_shifters). Its three schedules 275 to 277 copy the intervals 12, 12 and
        // 36 "M" and the levels 1, 0 and 2 of 27's schedules 89 to 91, but unlike 27, which is in
        // every starting loadout, -29 is in none.
        TranslateComponenti(-29,1,m_res.getString(R.string.components_rear_shifter_eng),m_db);
        TranslateComponenti(-29,2,m_res.getString(R.string.components_rear_shifter_deu),m_db);
        TranslateComponenti(-29,3,m_res.getString(R.string.components_rear_shifter_esp),m_db);
        TranslateComponenti(-29,4,m_res.getString(R.string.components_rear_shifter_fra),m_db);
        TranslateComponenti(-29,5,m_res.getString(R.string.components_rear_shifter_rus),m_db);
        m_idScadenza = 275;
        InsertScadenza(-29,12,"M",m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_ed_ingrassaggio_cavo_rus),m_db);
        m_idScadenza = 276;
        InsertScadenza(-29,12,"M",m_res.getString(R.string.verifica_integrita_guaina_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_guaina_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_guaina_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_guaina_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_guaina_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_guaina_rus),m_db);
        m_idScadenza = 277;
        // At 36 "M" this is the longest "M" interval in the method, shared only with 91 of
        // component 27, its counterpart; level 2 here matches the consigliata_sostituzione rule
        // described above.
        InsertScadenza(-29,36,"M",m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_guaina_e_cavo_rus),m_db);
        //ingranaggi corona per biciclette MTB
        InsertComponenti(-31,m_res.getString(R.string.components_corona_ita),8,61,m_db);
        // -31 (components_corona keys) passes 8 as third argument like -28, 25, 26 and 30, and is
        // in no starting loadout. Its schedule ids are 272 and 274, with 273 given to -28 in the
        // next block, so the numbering of this range does not follow the order of the blocks.
        TranslateComponenti(-31,1,m_res.getString(R.string.components_corona_eng),m_db);
        TranslateComponenti(-31,2,m_res.getString(R.string.components_corona_deu),m_db);
        TranslateComponenti(-31,3,m_res.getString(R.string.components_corona_esp),m_db);
        TranslateComponenti(-31,4,m_res.getString(R.string.components_corona_fra),m_db);
        TranslateComponenti(-31,5,m_res.getString(R.string.components_corona_rus),m_db);
        m_idScadenza = 272;
        InsertScadenza(-31,600,"K",m_res.getString(R.string.pulire_corona_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_corona_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_corona_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_corona_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_corona_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_corona_rus),m_db);
        m_idScadenza = 274;
        // 1800 "K" at level 1 is three times the 600 "K" cleaning interval of 272 above; component
        // 26 uses the same two text keys at 600 and 1500 "K".
        InsertScadenza(-31,1800,"K",m_res.getString(R.string.verificare_usura_corona_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_corona_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_corona_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_corona_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_corona_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_corona_rus),m_db);
        //ingranaggi corona singola per biciclette MTB
        InsertComponenti(-28,m_res.getString(R.string.components_monocorona_ita),8,60,m_db);
        // -28 (components_monocorona keys) shares third argument 8 with -31 but passes 60 as
        // fourth argument, the value also used for 25 and 26, where -31 passes 61. Its only
        // schedule, 273, is a level 0 check at 1200 "K", and the component is in no starting
        // loadout.
        TranslateComponenti(-28,1,m_res.getString(R.string.components_monocorona_eng),m_db);
        TranslateComponenti(-28,2,m_res.getString(R.string.components_monocorona_deu),m_db);
        TranslateComponenti(-28,3,m_res.getString(R.string.components_monocorona_esp),m_db);
        TranslateComponenti(-28,4,m_res.getString(R.string.components_monocorona_fra),m_db);
        TranslateComponenti(-28,5,m_res.getString(R.string.components_monocorona_rus),m_db);
        m_idScadenza = 273;
        InsertScadenza(-28,1200,"K",m_res.getString(R.string.verificare_serraggio_corona_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_serraggio_corona_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_serraggio_corona_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_serraggio_corona_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_serraggio_corona_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_serraggio_corona_rus),m_db);
        //disco freno anteriore per biciclette MTB
        InsertComponenti(-27,m_res.getString(R.string.components_disk_front_ita),1,161,m_db);
        // -27 (components_disk_front) is first in RICAMBI_INVERTIBILI_FRONT and in every starting
        // loadout. With third argument 1 it groups with every brake entry (-26, -25, -24, -23, 8,
        // 9, 10), and its fourth argument 161 sits next to the 160 used by the front brakes 8, 9
        // and 10 and the 166 of -26.
        TranslateComponenti(-27,1,m_res.getString(R.string.components_disk_front_eng),m_db);
        TranslateComponenti(-27,2,m_res.getString(R.string.components_disk_front_deu),m_db);
        TranslateComponenti(-27,3,m_res.getString(R.string.components_disk_front_esp),m_db);
        TranslateComponenti(-27,4,m_res.getString(R.string.components_disk_front_fra),m_db);
        TranslateComponenti(-27,5,m_res.getString(R.string.components_disk_front_rus),m_db);
        // 271 is entry 0 of RICAMBI_SCADENZE_FRONT, paired with 270 of -26 below; both use
        // verificare_usura_disco at 3000 "K" with level 1.
        m_idScadenza = 271;
        InsertScadenza(-27,3000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_disco_rus),m_db);
//disco freno posteriore per biciclette MTB
        InsertComponenti(-26,m_res.getString(R.string.components_disk_rear_ita),1,166,m_db);
        // -26 (components_disk_rear) mirrors -27: same third argument 1, fourth argument 166
        // against 161, entry 0 of RICAMBI_INVERTIBILI_REAR, and present in every starting loadout.
        TranslateComponenti(-26,1,m_res.getString(R.string.components_disk_rear_eng),m_db);
        TranslateComponenti(-26,2,m_res.getString(R.string.components_disk_rear_deu),m_db);
        TranslateComponenti(-26,3,m_res.getString(R.string.components_disk_rear_esp),m_db);
        TranslateComponenti(-26,4,m_res.getString(R.string.components_disk_rear_fra),m_db);
        TranslateComponenti(-26,5,m_res.getString(R.string.components_disk_rear_rus),m_db);
        // 270 is entry 0 of RICAMBI_SCADENZE_REAR and uses exactly the interval, unit, text and
        // level of 271.
        m_idScadenza = 270;
        InsertScadenza(-26,3000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_disco_rus),m_db);
        //Freno a V posteriore per bici MTB (retro)
        InsertComponenti(-25,m_res.getString(R.string.components_vbrake_rear_ita),1,165,m_db);
        // -25 (components_vbrake_rear) pairs with 10 in the RICAMBI_INVERTIBILI lists and passes
        // 165, like the other rear brakes -24 and -23. It is in no starting loadout, which holds
        // the hydraulic brake -23 at the rear instead.
        TranslateComponenti(-25,1,m_res.getString(R.string.components_vbrake_rear_eng),m_db);
        TranslateComponenti(-25,2,m_res.getString(R.string.components_vbrake_rear_deu),m_db);
        TranslateComponenti(-25,3,m_res.getString(R.string.components_vbrake_rear_esp),m_db);
        TranslateComponenti(-25,4,m_res.getString(R.string.components_vbrake_rear_fra),m_db);
        TranslateComponenti(-25,5,m_res.getString(R.string.components_vbrake_rear_rus),m_db);
        // 256 to 258 mirror 22 to 24 of component 10 (6 "M", 600 "K" and 1000 "K", levels 0, 1 and
        // 2) and occupy the same indexes 1 to 3 in RICAMBI_SCADENZE_REAR as those do in the front
        // list.
        m_idScadenza = 256;
        InsertScadenza(-25,6,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_guaine_e_cavi_rus),m_db);
        m_idScadenza = 257;
        InsertScadenza(-25,600,"K",m_res.getString(R.string.verificare_usura_pattini_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pattini_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pattini_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pattini_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pattini_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pattini_rus),m_db);
        m_idScadenza = 258;
        InsertScadenza(-25,1000,"K",m_res.getString(R.string.consigliata_sostituzione_pattini_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pattini_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pattini_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pattini_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pattini_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_pattini_rus),m_db);
        //freno a disco meccanico retro per bici MTB
        InsertComponenti(-24,m_res.getString(R.string.components_mechanicdiskbrake_rear_ita),1,165,m_db);
        // -24 (components_mechanicdiskbrake_rear) pairs with 9 in the RICAMBI_INVERTIBILI lists
        // and, like 9, is in no starting loadout; third argument 1 and fourth 165 are those of the
        // other rear brakes.
        TranslateComponenti(-24,1,m_res.getString(R.string.components_mechanicdiskbrake_rear_eng),m_db);
        TranslateComponenti(-24,2,m_res.getString(R.string.components_mechanicdiskbrake_rear_deu),m_db);
        TranslateComponenti(-24,3,m_res.getString(R.string.components_mechanicdiskbrake_rear_esp),m_db);
        TranslateComponenti(-24,4,m_res.getString(R.string.components_mechanicdiskbrake_rear_fra),m_db);
        TranslateComponenti(-24,5,m_res.getString(R.string.components_mechanicdiskbrake_rear_rus),m_db);
        // 252 checks cables every 4 "M", where the V-brake uses 6 "M" for the same
        // verificare_guaine_e_cavi text (256); its front partner 18 of component 9 also uses 4,
        // and both are at index 4 of their RICAMBI_SCADENZE lists.
        m_idScadenza = 252;
        InsertScadenza(-24,4,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_guaine_e_cavi_rus),m_db);
        m_idScadenza = 253;
        InsertScadenza(-24,400,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pastiglie_rus),m_db);
        m_idScadenza = 254;
        InsertScadenza(-24,1000,"K",m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_rus),m_db);
        //freno a disco idraulico retro per biciclette MTB
        InsertComponenti(-23,m_res.getString(R.string.components_hydraulicdiskbrake_rear_ita),1,165,m_db);
        // -23 (components_hydraulicdiskbrake_rear) is the rear brake of the base loadout and pairs
        // with 8; its schedules 248 to 250 match 14 to 16 of component 8 in interval, unit, text
        // and level, and sit at indexes 8 to 10 of RICAMBI_SCADENZE_REAR.
        TranslateComponenti(-23,1,m_res.getString(R.string.components_hydraulicdiskbrake_rear_eng),m_db);
        TranslateComponenti(-23,2,m_res.getString(R.string.components_hydraulicdiskbrake_rear_deu),m_db);
        TranslateComponenti(-23,3,m_res.getString(R.string.components_hydraulicdiskbrake_rear_esp),m_db);
        TranslateComponenti(-23,4,m_res.getString(R.string.components_hydraulicdiskbrake_rear_fra),m_db);
        TranslateComponenti(-23,5,m_res.getString(R.string.components_hydraulicdiskbrake_rear_rus),m_db);
        // 248 uses the "M" unit while 249 and 250 use "K", so one component can mix both unit
        // codes among its schedules.
        m_idScadenza = 248;
        InsertScadenza(-23,12,"M",m_res.getString(R.string.sostituire_olio_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_olio_rus),m_db);
        m_idScadenza = 249;
        InsertScadenza(-23,400,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pastiglie_rus),m_db);
        m_idScadenza = 250;
        InsertScadenza(-23,1000,"K",m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_pastiglie_rus),m_db);
        //ruota anteriore con freno a disco per biciclette MTB
        InsertComponenti(-22,m_res.getString(R.string.components_diskwheel_front_ita),2,129,m_db);
        // -22 (components_diskwheel_front) is the first id in ID_COMPONENTI_RUOTE_ANT and the
        // front wheel of every starting loadout. Third argument 2 and fourth argument 129 are
        // shared with -21, while the rear wheels 11 and 12 pass 2 and 130.
        TranslateComponenti(-22,1,m_res.getString(R.string.components_diskwheel_front_eng),m_db);
        TranslateComponenti(-22,2,m_res.getString(R.string.components_diskwheel_front_deu),m_db);
        TranslateComponenti(-22,3,m_res.getString(R.string.components_diskwheel_front_esp),m_db);
        TranslateComponenti(-22,4,m_res.getString(R.string.components_diskwheel_front_fra),m_db);
        TranslateComponenti(-22,5,m_res.getString(R.string.components_diskwheel_front_rus),m_db);
        // 243 and 244 repeat, at 6 and 12 "M", the first two schedules of rear wheel 11 (25 and
        // 26); 11 adds a third, 27, under verificare_corpetto_e_cuscinetti_ruota_libera, which
        // neither front wheel gets.
        m_idScadenza = 243;
        InsertScadenza(-22,6,"M",m_res.getString(R.string.verificare_equilibratura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_equilibratura_rus),m_db);
        m_idScadenza = 244;
        InsertScadenza(-22,12,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus),m_db);
        //ruota anteriore per bici MTB con freno a V
        InsertComponenti(-21,m_res.getString(R.string.components_vbrakewheel_front_ita),2,129,m_db);
        // -21 (components_vbrakewheel_front) is the second id in ID_COMPONENTI_RUOTE_ANT and in no
        // loadout. It gets one schedule more than -22, namely 247 under
        // controllare_usura_piste_frenanti.
        TranslateComponenti(-21,1,m_res.getString(R.string.components_vbrakewheel_front_eng),m_db);
        TranslateComponenti(-21,2,m_res.getString(R.string.components_vbrakewheel_front_deu),m_db);
        TranslateComponenti(-21,3,m_res.getString(R.string.components_vbrakewheel_front_esp),m_db);
        TranslateComponenti(-21,4,m_res.getString(R.string.components_vbrakewheel_front_fra),m_db);
        TranslateComponenti(-21,5,m_res.getString(R.string.components_vbrakewheel_front_rus),m_db);
        m_idScadenza = 245;
        InsertScadenza(-21,6,"M",m_res.getString(R.string.verificare_equilibratura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_equilibratura_rus),m_db);
        m_idScadenza = 246;
        InsertScadenza(-21,12,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus),m_db);
        m_idScadenza = 247;
        // 247 at 1500 "K" with level 1 matches 31 of the rear V-brake wheel 12, the only other row
        // using controllare_usura_piste_frenanti.
        InsertScadenza(-21,1500,"K",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_usura_piste_frenanti_rus),m_db);
        //manopole per biciclette MTB
        InsertComponenti(-20,m_res.getString(R.string.components_grips_ita),12,175,m_db);
        // -20 (components_grips) and -19 share third argument 12 and fourth argument 175; -20 is
        // in every starting loadout, -19 in none.
        TranslateComponenti(-20,1,m_res.getString(R.string.components_grips_eng),m_db);
        TranslateComponenti(-20,2,m_res.getString(R.string.components_grips_deu),m_db);
        TranslateComponenti(-20,3,m_res.getString(R.string.components_grips_esp),m_db);
        TranslateComponenti(-20,4,m_res.getString(R.string.components_grips_fra),m_db);
        TranslateComponenti(-20,5,m_res.getString(R.string.components_grips_rus),m_db);
        // 200 opens the range used by -20 down to -12: ids 200 to 214 run in block order, one or
        // two per component, up to 214 for -12.
        m_idScadenza = 200;
        InsertScadenza(-20,8,"M",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        //manopole lock-on per biciclette MTB
        InsertComponenti(-19,m_res.getString(R.string.components_lockongrips_ita),12,175,m_db);
        // -19 (components_lockongrips) gets the same 8 "M" verificare_usura row as -20 (201
        // against 200) plus 202 for controllare_serraggio, one of the ids in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(-19,1,m_res.getString(R.string.components_lockongrips_eng),m_db);
        TranslateComponenti(-19,2,m_res.getString(R.string.components_lockongrips_deu),m_db);
        TranslateComponenti(-19,3,m_res.getString(R.string.components_lockongrips_esp),m_db);
        TranslateComponenti(-19,4,m_res.getString(R.string.components_lockongrips_fra),m_db);
        TranslateComponenti(-19,5,m_res.getString(R.string.components_lockongrips_rus),m_db);
        m_idScadenza = 201;
        InsertScadenza(-19,8,"M",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 202;
        InsertScadenza(-19,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //computer da bici
        InsertComponenti(-18,m_res.getString(R.string.components_bikecomputer_ita),11,230,m_db);
        // -18 (components_bikecomputer) is in the base loadout and survives the AM copies, but the
        // FR copies for utilizzo 13 and 23 drop it through their not in lists, so FR and DH bikes
        // start without it.
        TranslateComponenti(-18,1,m_res.getString(R.string.components_bikecomputer_eng),m_db);
        TranslateComponenti(-18,2,m_res.getString(R.string.components_bikecomputer_deu),m_db);
        TranslateComponenti(-18,3,m_res.getString(R.string.components_bikecomputer_esp),m_db);
        TranslateComponenti(-18,4,m_res.getString(R.string.components_bikecomputer_fra),m_db);
        TranslateComponenti(-18,5,m_res.getString(R.string.components_bikecomputer_rus),m_db);
        m_idScadenza = 203;
        InsertScadenza(-18,8,"M",m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_rus),m_db);
        m_idScadenza = 204;
        // 204 at 30 "M" is a level 2 row; it and 205 of -17 are the only schedules with interval
        // 30.
        InsertScadenza(-18,30,"M",m_res.getString(R.string.consigliata_sostituzione_batteria_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_batteria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_batteria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_batteria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_batteria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_batteria_rus),m_db);
        //computer wireless da bici
        InsertComponenti(-17,m_res.getString(R.string.components_bikecomputerwireless_ita),11,230,m_db);
        // -17 (components_bikecomputerwireless) shares third argument 11 and fourth argument 230
        // with -18 but is in no starting loadout; its only schedule is 205, a level 2 row.
        TranslateComponenti(-17,1,m_res.getString(R.string.components_bikecomputerwireless_eng),m_db);
        TranslateComponenti(-17,2,m_res.getString(R.string.components_bikecomputerwireless_deu),m_db);
        TranslateComponenti(-17,3,m_res.getString(R.string.components_bikecomputerwireless_esp),m_db);
        TranslateComponenti(-17,4,m_res.getString(R.string.components_bikecomputerwireless_fra),m_db);
        TranslateComponenti(-17,5,m_res.getString(R.string.components_bikecomputerwireless_rus),m_db);
        m_idScadenza = 205;
        InsertScadenza(-17,30,"M",m_res.getString(R.string.consigliata_sostituzione_delle_batterie_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_rus),m_db);
        //collarino reggisella
        InsertComponenti(-16,m_res.getString(R.string.components_seatclamp_ita),0,210,m_db);
        // -16 (components_seatclamp) passes 0 as third argument, like -15, -12, 1 to 4, 6, 24 and
        // 31 to 34, and 210 as fourth, the value also passed for the shocks 19 and 20. It is in
        // every starting loadout.
        TranslateComponenti(-16,1,m_res.getString(R.string.components_seatclamp_eng),m_db);
        TranslateComponenti(-16,2,m_res.getString(R.string.components_seatclamp_deu),m_db);
        TranslateComponenti(-16,3,m_res.getString(R.string.components_seatclamp_esp),m_db);
        TranslateComponenti(-16,4,m_res.getString(R.string.components_seatclamp_fra),m_db);
        TranslateComponenti(-16,5,m_res.getString(R.string.components_seatclamp_rus),m_db);
        // 206 (controllare_serraggio at 6 "M") is in SCADENZE_NON_VALIDE_PER_RICAMBI, as are the
        // serraggio rows 202, 210, 212 and 214 of -19, -14, -13 and -12.
        m_idScadenza = 206;
        InsertScadenza(-16,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //luci da bici
        InsertComponenti(-15,m_res.getString(R.string.components_lights_ita),0,240,m_db);
        // -15 (components_lights) is in no starting loadout; its fourth argument 240 is used by no
        // other component, and its two schedules are 207 at 12 "M" and 208 at 8 "M".
        TranslateComponenti(-15,1,m_res.getString(R.string.components_lights_eng),m_db);
        TranslateComponenti(-15,2,m_res.getString(R.string.components_lights_deu),m_db);
        TranslateComponenti(-15,3,m_res.getString(R.string.components_lights_esp),m_db);
        TranslateComponenti(-15,4,m_res.getString(R.string.components_lights_fra),m_db);
        TranslateComponenti(-15,5,m_res.getString(R.string.components_lights_rus),m_db);
        m_idScadenza = 207;
        InsertScadenza(-15,12,"M",m_res.getString(R.string.verificare_filo_e_contatti_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_filo_e_contatti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_filo_e_contatti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_filo_e_contatti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_filo_e_contatti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_filo_e_contatti_rus),m_db);
        m_idScadenza = 208;
        InsertScadenza(-15,8,"M",m_res.getString(R.string.verificare_supporti_faro_e_batterie_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_supporti_faro_e_batterie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_supporti_faro_e_batterie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_supporti_faro_e_batterie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_supporti_faro_e_batterie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_supporti_faro_e_batterie_rus),m_db);
        //perni a sgancio rapido per biciclette MTB
        InsertComponenti(-14,m_res.getString(R.string.components_quickrelease_ita),13,135,m_db);
        // -14 (components_quickrelease) has third argument 13 and fourth argument 135, the same
        // pair as the rear thru-axle -13. It is in utilizzo 10, 11, 20 and 21 only, since the AM
        // copies leave it out.
        TranslateComponenti(-14,1,m_res.getString(R.string.components_quickrelease_eng),m_db);
        TranslateComponenti(-14,2,m_res.getString(R.string.components_quickrelease_deu),m_db);
        TranslateComponenti(-14,3,m_res.getString(R.string.components_quickrelease_esp),m_db);
        TranslateComponenti(-14,4,m_res.getString(R.string.components_quickrelease_fra),m_db);
        TranslateComponenti(-14,5,m_res.getString(R.string.components_quickrelease_rus),m_db);
        m_idScadenza = 209;
        InsertScadenza(-14,12,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        // 210 is in SCADENZE_NON_VALIDE_PER_RICAMBI while the integrity row 209 above is not; the
        // same split holds for -13 (211 and 212) and -12 (213 and 214).
        m_idScadenza = 210;
        InsertScadenza(-14,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);

        //perno passante asse posteriore per biciclette MTB
        InsertComponenti(-13,m_res.getString(R.string.components_rearthruaxle_ita),13,135,m_db);
        // -13 (components_rearthruaxle) joins the loadouts from AM onward (utilizzo 12, 13, 22, 23
        // and 24) together with -30, in place of -14; it passes 135 as -14 does, while -30 passes
        // 49.
        TranslateComponenti(-13,1,m_res.getString(R.string.components_rearthruaxle_eng),m_db);
        TranslateComponenti(-13,2,m_res.getString(R.string.components_rearthruaxle_deu),m_db);
        TranslateComponenti(-13,3,m_res.getString(R.string.components_rearthruaxle_esp),m_db);
        TranslateComponenti(-13,4,m_res.getString(R.string.components_rearthruaxle_fra),m_db);
        TranslateComponenti(-13,5,m_res.getString(R.string.components_rearthruaxle_rus),m_db);
        m_idScadenza = 211;
        InsertScadenza(-13,12,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        m_idScadenza = 212;
        InsertScadenza(-13,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //porta borraccia per biciclette MTB
        InsertComponenti(-12,m_res.getString(R.string.components_bottlecage_ita),0,230,m_db);
        // -12 (components_bottlecage) is in the racing and XC loadouts only (utilizzo 10, 11, 20
        // and 21); the AM copies leave it out together with -14.
        TranslateComponenti(-12,1,m_res.getString(R.string.components_bottlecage_eng),m_db);
        TranslateComponenti(-12,2,m_res.getString(R.string.components_bottlecage_deu),m_db);
        TranslateComponenti(-12,3,m_res.getString(R.string.components_bottlecage_esp),m_db);
        TranslateComponenti(-12,4,m_res.getString(R.string.components_bottlecage_fra),m_db);
        TranslateComponenti(-12,5,m_res.getString(R.string.components_bottlecage_rus),m_db);
        m_idScadenza = 213;
        InsertScadenza(-12,12,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        m_idScadenza = 214;
        InsertScadenza(-12,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //manubrio per biciclette MTB
        InsertComponenti(1,m_res.getString(R.string.components_handlebar_ita),0,170,m_db);
        // Component 1 (components_handlebar) starts the positive ids, whose schedule ids rise in
        // block order from 1; components 1, 2 and 3 are in every starting loadout.
        TranslateComponenti(1,1,m_res.getString(R.string.components_handlebar_eng),m_db);
        TranslateComponenti(1,2,m_res.getString(R.string.components_handlebar_deu),m_db);
        TranslateComponenti(1,3,m_res.getString(R.string.components_handlebar_esp),m_db);
        TranslateComponenti(1,4,m_res.getString(R.string.components_handlebar_fra),m_db);
        TranslateComponenti(1,5,m_res.getString(R.string.components_handlebar_rus),m_db);
        // Schedule id 1 equals the component id here, but the two numberings are separate: from
        // component 4 on the schedule ids run ahead, and component 5 starts at schedule 7.
        m_idScadenza = 1;
        InsertScadenza(1,6,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        //attacco manubrio per biciclette MTB
        InsertComponenti(2,m_res.getString(R.string.components_stem_ita),0,180,m_db);
        // Component 2 (components_stem) has a single schedule, id 2, a controllare_serraggio row
        // listed in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(2,1,m_res.getString(R.string.components_stem_eng),m_db);
        TranslateComponenti(2,2,m_res.getString(R.string.components_stem_deu),m_db);
        TranslateComponenti(2,3,m_res.getString(R.string.components_stem_esp),m_db);
        TranslateComponenti(2,4,m_res.getString(R.string.components_stem_fra),m_db);
        TranslateComponenti(2,5,m_res.getString(R.string.components_stem_rus),m_db);
        m_idScadenza = 2;
        InsertScadenza(2,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //cuscinetti di sterzo per biciclette MTB
        InsertComponenti(3,m_res.getString(R.string.components_headset_ita),0,40,m_db);
        // Component 3 (components_headset) passes fourth argument 40, a value no other component
        // uses; its only schedule is 3.
        TranslateComponenti(3,1,m_res.getString(R.string.components_headset_eng),m_db);
        TranslateComponenti(3,2,m_res.getString(R.string.components_headset_deu),m_db);
        TranslateComponenti(3,3,m_res.getString(R.string.components_headset_esp),m_db);
        TranslateComponenti(3,4,m_res.getString(R.string.components_headset_fra),m_db);
        TranslateComponenti(3,5,m_res.getString(R.string.components_headset_rus),m_db);
        m_idScadenza = 3;
        InsertScadenza(3,12,"M",m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_rus),m_db);
        //cuscinetti del telaio per biciclette MTB
        InsertComponenti(4,m_res.getString(R.string.components_framebearings_ita),0,30,m_db);
        // Component 4 (components_framebearings) reaches only tipologia 3: the
        // ComponentiTipologiaBici insert for type 2 excludes it and CaricaDotazioneIniziale adds
        // it only to utilizzo 20 and the sets copied from it. It is also in
        // COMPONENTS_SKIP_FOR_EXPORT_COMP.
        TranslateComponenti(4,1,m_res.getString(R.string.components_framebearings_eng),m_db);
        TranslateComponenti(4,2,m_res.getString(R.string.components_framebearings_deu),m_db);
        TranslateComponenti(4,3,m_res.getString(R.string.components_framebearings_esp),m_db);
        TranslateComponenti(4,4,m_res.getString(R.string.components_framebearings_fra),m_db);
        TranslateComponenti(4,5,m_res.getString(R.string.components_framebearings_rus),m_db);
        m_idScadenza = 4;
        InsertScadenza(4,12,"M",m_res.getString(R.string.ingrassaggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.ingrassaggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.ingrassaggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.ingrassaggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.ingrassaggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.ingrassaggio_rus),m_db);
        m_idScadenza = 5;
        InsertScadenza(4,18,"M",m_res.getString(R.string.controllare_gioco_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_gioco_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_gioco_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_gioco_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_gioco_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_gioco_rus),m_db);
        m_idScadenza = 6;
        // The extra true before the database selects another InsertScadenza overload; in this
        // method it appears on exactly the 11 rows using consigliata_sostituzione or
        // consigliata_sostituzione_camera_d_aria (6, 10, 33, 35, 38, 42, 44, 46, 49, 53, 81).
        // Schedule 6 is also in SCADENZE_NON_VALIDE_PER_RICAMBI.
        InsertScadenza(4,3000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //pacco pignoni per biciclette MTB
        InsertComponenti(5,m_res.getString(R.string.components_cassette_ita),9,75,m_db);
        // Component 5 (components_cassette) passes 9 as third argument like 7, 28 and 29 and gets
        // four schedules, 7 to 10; 7 (controllare_serraggio) is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(5,1,m_res.getString(R.string.components_cassette_eng),m_db);
        TranslateComponenti(5,2,m_res.getString(R.string.components_cassette_deu),m_db);
        TranslateComponenti(5,3,m_res.getString(R.string.components_cassette_esp),m_db);
        TranslateComponenti(5,4,m_res.getString(R.string.components_cassette_fra),m_db);
        TranslateComponenti(5,5,m_res.getString(R.string.components_cassette_rus),m_db);
        m_idScadenza = 7;
        InsertScadenza(5,800,"K",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        m_idScadenza = 8;
        InsertScadenza(5,1000,"K",m_res.getString(R.string.pulire_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_rus),m_db);
        m_idScadenza = 9;
        InsertScadenza(5,1500,"K",m_res.getString(R.string.verificare_usura_denti_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_denti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_denti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_denti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_denti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_denti_rus),m_db);
        // 10 uses the true overload like every consigliata_sostituzione row; at 4000 "K" it is the
        // longest interval of the cassette, against 2500 "K" for the chain row 81.
        m_idScadenza = 10;
        InsertScadenza(5,4000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //movimento centrale per biciclette MTB
        InsertComponenti(6,m_res.getString(R.string.components_bottombracket_ita),0,70,m_db);
        // Component 6 (components_bottombracket) has two schedules: 11 at 800 "K", listed in
        // SCADENZE_NON_VALIDE_PER_RICAMBI, and 12 at 6000 "K", the longest "K" interval in this
        // method.
        TranslateComponenti(6,1,m_res.getString(R.string.components_bottombracket_eng),m_db);
        TranslateComponenti(6,2,m_res.getString(R.string.components_bottombracket_deu),m_db);
        TranslateComponenti(6,3,m_res.getString(R.string.components_bottombracket_esp),m_db);
        TranslateComponenti(6,4,m_res.getString(R.string.components_bottombracket_fra),m_db);
        TranslateComponenti(6,5,m_res.getString(R.string.components_bottombracket_rus),m_db);
        m_idScadenza = 11;
        InsertScadenza(6,800,"K",m_res.getString(R.string.controllare_serraggio_e_cuscinetti_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_rus),m_db);
        // 12 is a level 2 row, but unlike the plain consigliata_sostituzione rows it is written
        // without the extra true argument.
        m_idScadenza = 12;
        InsertScadenza(6,6000,"K",m_res.getString(R.string.consigliata_sostituzione_cuscinetti_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_rus),m_db);
        //forcellino del deragliatore posteriore
        InsertComponenti(7,m_res.getString(R.string.components_derailleurhanger_ita),9,110,m_db);
        // Component 7 (components_derailleurhanger) is in COMPONENTS_SKIP_FOR_EXPORT_COMP and in
        // every starting loadout; its one schedule, 13, is in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(7,1,m_res.getString(R.string.components_derailleurhanger_eng),m_db);
        TranslateComponenti(7,2,m_res.getString(R.string.components_derailleurhanger_deu),m_db);
        TranslateComponenti(7,3,m_res.getString(R.string.components_derailleurhanger_esp),m_db);
        TranslateComponenti(7,4,m_res.getString(R.string.components_derailleurhanger_fra),m_db);
        TranslateComponenti(7,5,m_res.getString(R.string.components_derailleurhanger_rus),m_db);
        m_idScadenza = 13;
        InsertScadenza(7,800,"K",m_res.getString(R.string.controllare_serraggio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_rus),m_db);
        //freno a disco idraulico anteriore per biciclette MTB
        InsertComponenti(8,m_res.getString(R.string.components_hydraulicdiskbrake_front_ita),1,160,m_db);
        // Component 8 (components_hydraulicdiskbrake_front) is the front brake of every starting
        // loadout and pairs with -23; its schedules 14 to 16 are at indexes 8 to 10 of
        // RICAMBI_SCADENZE_FRONT.
        TranslateComponenti(8,1,m_res.getString(R.string.components_hydraulicdiskbrake_front_eng),m_db);
        TranslateComponenti(8,2,m_res.getString(R.string.components_hydraulicdiskbrake_front_deu),m_db);
        TranslateComponenti(8,3,m_res.getString(R.string.components_hydraulicdiskbrake_front_esp),m_db);
        TranslateComponenti(8,4,m_res.getString(R.string.components_hydraulicdiskbrake_front_fra),m_db);
        TranslateComponenti(8,5,m_res.getString(R.string.components_hydraulicdiskbrake_front_rus),m_db);
        m_idScadenza = 14;
        InsertScadenza(8,12,"M",m_res.getString(R.string.sostituire_olio_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_olio_rus),m_db);
        m_idScadenza = 15;
        InsertScadenza(8,400,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pastiglie_rus),m_db);
        m_idScadenza = 16;
        InsertScadenza(8,1000,"K",m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_pastiglie_rus),m_db);
        //freno a disco meccanico anteriore per biciclette MTB
        InsertComponenti(9,m_res.getString(R.string.components_mechanicdiskbrake_front_ita),1,160,m_db);
        // Component 9 (components_mechanicdiskbrake_front) pairs with -24 and is in no loadout;
        // its schedules 18 to 20 are at indexes 4 to 6 of RICAMBI_SCADENZE_FRONT, facing 252 to
        // 254 of -24.
        TranslateComponenti(9,1,m_res.getString(R.string.components_mechanicdiskbrake_front_eng),m_db);
        TranslateComponenti(9,2,m_res.getString(R.string.components_mechanicdiskbrake_front_deu),m_db);
        TranslateComponenti(9,3,m_res.getString(R.string.components_mechanicdiskbrake_front_esp),m_db);
        TranslateComponenti(9,4,m_res.getString(R.string.components_mechanicdiskbrake_front_fra),m_db);
        TranslateComponenti(9,5,m_res.getString(R.string.components_mechanicdiskbrake_front_rus),m_db);
        m_idScadenza = 18;
        InsertScadenza(9,4,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_guaine_e_cavi_rus),m_db);
        m_idScadenza = 19;
        InsertScadenza(9,400,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pastiglie_rus),m_db);
        m_idScadenza = 20;
        InsertScadenza(9,1000,"K",m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_rus),m_db);
        //freno a V anteriore per bici MTB
        InsertComponenti(10,m_res.getString(R.string.components_vbrake_front_ita),1,160,m_db);
        // Component 10 (components_vbrake_front) pairs with -25; its schedules 22 to 24 are at
        // indexes 1 to 3 of RICAMBI_SCADENZE_FRONT, right after 271.
        TranslateComponenti(10,1,m_res.getString(R.string.components_vbrake_front_eng),m_db);
        TranslateComponenti(10,2,m_res.getString(R.string.components_vbrake_front_deu),m_db);
        TranslateComponenti(10,3,m_res.getString(R.string.components_vbrake_front_esp),m_db);
        TranslateComponenti(10,4,m_res.getString(R.string.components_vbrake_front_fra),m_db);
        TranslateComponenti(10,5,m_res.getString(R.string.components_vbrake_front_rus),m_db);
        m_idScadenza = 22;
        InsertScadenza(10,6,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_guaine_e_cavi_rus),m_db);
        m_idScadenza = 23;
        InsertScadenza(10,600,"K",m_res.getString(R.string.verificare_usura_pattini_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pattini_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pattini_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pattini_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pattini_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_pattini_rus),m_db);
        m_idScadenza = 24;
        InsertScadenza(10,1000,"K",m_res.getString(R.string.consigliata_sostituzione_pattini_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pattini_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pattini_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pattini_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pattini_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_pattini_rus),m_db);
        //ruota posteriore con freno a disco per biciclette MTB
        InsertComponenti(11,m_res.getString(R.string.components_diskwheel_rear_ita),2,130,m_db);
        // Component 11 (components_diskwheel_rear) is first in ID_COMPONENTI_RUOTE_POST and the
        // rear wheel of every starting loadout; third argument 2 and fourth argument 130 are
        // shared with 12.
        TranslateComponenti(11,1,m_res.getString(R.string.components_diskwheel_rear_eng),m_db);
        TranslateComponenti(11,2,m_res.getString(R.string.components_diskwheel_rear_deu),m_db);
        TranslateComponenti(11,3,m_res.getString(R.string.components_diskwheel_rear_esp),m_db);
        TranslateComponenti(11,4,m_res.getString(R.string.components_diskwheel_rear_fra),m_db);
        TranslateComponenti(11,5,m_res.getString(R.string.components_diskwheel_rear_rus),m_db);
        m_idScadenza = 25;
        InsertScadenza(11,6,"M",m_res.getString(R.string.verificare_equilibratura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_equilibratura_rus),m_db);
        m_idScadenza = 26;
        InsertScadenza(11,12,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus),m_db);
        // 27 adds a 1500 "K" row at level 0 that the front wheels -22 and -21 do not get.
        m_idScadenza = 27;
        InsertScadenza(11,1500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus),m_db);
        //ruota posteriore per bici MTB con freno a V
        InsertComponenti(12,m_res.getString(R.string.components_vbrakewheel_rear_ita),2,130,m_db);
        // Component 12 (components_vbrakewheel_rear) is second in ID_COMPONENTI_RUOTE_POST and in
        // no loadout; it gets the three schedules of 11 (as 28 to 30) plus 31, the
        // controllare_usura_piste_frenanti row also given to -21.
        TranslateComponenti(12,1,m_res.getString(R.string.components_vbrakewheel_rear_eng),m_db);
        TranslateComponenti(12,2,m_res.getString(R.string.components_vbrakewheel_rear_deu),m_db);
        TranslateComponenti(12,3,m_res.getString(R.string.components_vbrakewheel_rear_esp),m_db);
        TranslateComponenti(12,4,m_res.getString(R.string.components_vbrakewheel_rear_fra),m_db);
        TranslateComponenti(12,5,m_res.getString(R.string.components_vbrakewheel_rear_rus),m_db);
        m_idScadenza = 28;
        InsertScadenza(12,6,"M",m_res.getString(R.string.verificare_equilibratura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_equilibratura_rus),m_db);
        m_idScadenza = 29;
        InsertScadenza(12,12,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_rus),m_db);
        m_idScadenza = 30;
        InsertScadenza(12,1500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_rus),m_db);
        m_idScadenza = 31;
        InsertScadenza(12,1500,"K",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_usura_piste_frenanti_rus),m_db);
        //pneumatico anteriore con camera d'aria per biciclette MTB
        InsertComponenti(13,m_res.getString(R.string.components_fronttiretube_ita),3,140,m_db);
        // Component 13 (components_fronttiretube) is the front tyre of every starting loadout and
        // pairs with 15; its four schedules 32 to 35 are at indexes 12 to 15 of
        // RICAMBI_SCADENZE_FRONT.
        TranslateComponenti(13,1,m_res.getString(R.string.components_fronttiretube_eng),m_db);
        TranslateComponenti(13,2,m_res.getString(R.string.components_fronttiretube_deu),m_db);
        TranslateComponenti(13,3,m_res.getString(R.string.components_fronttiretube_esp),m_db);
        TranslateComponenti(13,4,m_res.getString(R.string.components_fronttiretube_fra),m_db);
        TranslateComponenti(13,5,m_res.getString(R.string.components_fronttiretube_rus),m_db);
        m_idScadenza = 32;
        InsertScadenza(13,750,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 33;
        // 33 and 35 both use the true overload; 34 and 35 are in SCADENZE_NON_VALIDE_PER_RICAMBI,
        // as are their rear partners 45 and 46.
        InsertScadenza(13,1500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        m_idScadenza = 34;
        InsertScadenza(13,1000,"K",m_res.getString(R.string.controllare_camera_d_aria_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_camera_d_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_camera_d_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_camera_d_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_camera_d_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_camera_d_aria_rus),m_db);
        m_idScadenza = 35;
        InsertScadenza(13,24,"M",m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_rus),m_db);
        //pneumatico anteriore tubeless per biciclette MTB
        InsertComponenti(14,m_res.getString(R.string.components_fronttiretubeless_ita),3,140,m_db);
        // Component 14 (components_fronttiretubeless) pairs with 16 and is in no loadout; of its
        // schedules 36 to 38, 36 (verificare_e_rabboccare_liquido_antiforatura at 4 "M") is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(14,1,m_res.getString(R.string.components_fronttiretubeless_eng),m_db);
        TranslateComponenti(14,2,m_res.getString(R.string.components_fronttiretubeless_deu),m_db);
        TranslateComponenti(14,3,m_res.getString(R.string.components_fronttiretubeless_esp),m_db);
        TranslateComponenti(14,4,m_res.getString(R.string.components_fronttiretubeless_fra),m_db);
        TranslateComponenti(14,5,m_res.getString(R.string.components_fronttiretubeless_rus),m_db);
        m_idScadenza = 36;
        InsertScadenza(14,4,"M",m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_rus),m_db);
        m_idScadenza = 37;
        InsertScadenza(14,750,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 38;
        InsertScadenza(14,1500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //pneumatico anteriore tubolare per biciclette MTB
        InsertComponenti(36,m_res.getString(R.string.components_fronttiretubular_ita),3,140,m_db);
        // Component 36 (components_fronttiretubular) passes 3 and 140 like the other front tyres
        // although its id follows 35, so component ids are not contiguous within a group; it pairs
        // with 37.
        TranslateComponenti(36,1,m_res.getString(R.string.components_fronttiretubular_eng),m_db);
        TranslateComponenti(36,2,m_res.getString(R.string.components_fronttiretubular_deu),m_db);
        TranslateComponenti(36,3,m_res.getString(R.string.components_fronttiretubular_esp),m_db);
        TranslateComponenti(36,4,m_res.getString(R.string.components_fronttiretubular_fra),m_db);
        TranslateComponenti(36,5,m_res.getString(R.string.components_fronttiretubular_rus),m_db);
        m_idScadenza = 39;
        InsertScadenza(36,4,"M",m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_rus),m_db);
        m_idScadenza = 40;
        InsertScadenza(36,750,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        // 41 (controllare_incollaggio) shares the 750 "K" interval of 40 but has level 1; 39 and
        // 41 are in SCADENZE_NON_VALIDE_PER_RICAMBI.
        m_idScadenza = 41;
        InsertScadenza(36,750,"K",m_res.getString(R.string.controllare_incollaggio_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_incollaggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_incollaggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_incollaggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_incollaggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_incollaggio_rus),m_db);
        m_idScadenza = 42;
        InsertScadenza(36,1500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //pneumatico posteriore con camera d'aria per biciclette MTB
        InsertComponenti(15,m_res.getString(R.string.components_reartiretube_ita),4,150,m_db);
        // Component 15 (components_reartiretube) is the rear tyre of every starting loadout and
        // pairs with 13; its schedules 43 to 46 start at index 12 of RICAMBI_SCADENZE_REAR.
        TranslateComponenti(15,1,m_res.getString(R.string.components_reartiretube_eng),m_db);
        TranslateComponenti(15,2,m_res.getString(R.string.components_reartiretube_deu),m_db);
        TranslateComponenti(15,3,m_res.getString(R.string.components_reartiretube_esp),m_db);
        TranslateComponenti(15,4,m_res.getString(R.string.components_reartiretube_fra),m_db);
        TranslateComponenti(15,5,m_res.getString(R.string.components_reartiretube_rus),m_db);
        m_idScadenza = 43;
        InsertScadenza(15,700,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        // 44 uses 1200 "K" against 1500 for the front tyre's 33; all three rear tyres use 700 and
        // 1200 "K" where the front ones use 750 and 1500.
        m_idScadenza = 44;
        InsertScadenza(15,1200,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        m_idScadenza = 45;
        InsertScadenza(15,1000,"K",m_res.getString(R.string.controllare_camera_d_aria_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_camera_d_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_camera_d_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_camera_d_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_camera_d_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_camera_d_aria_rus),m_db);
        m_idScadenza = 46;
        InsertScadenza(15,24,"M",m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_rus),m_db);
        //pneumatico posteriore tubeless per biciclette MTB
        InsertComponenti(16,m_res.getString(R.string.components_reartiretubeless_ita),4,150,m_db);
        // Component 16 (components_reartiretubeless) pairs with 14 and is in no loadout; its
        // schedules 47 to 49 mirror 36 to 38, and 47 is in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(16,1,m_res.getString(R.string.components_reartiretubeless_eng),m_db);
        TranslateComponenti(16,2,m_res.getString(R.string.components_reartiretubeless_deu),m_db);
        TranslateComponenti(16,3,m_res.getString(R.string.components_reartiretubeless_esp),m_db);
        TranslateComponenti(16,4,m_res.getString(R.string.components_reartiretubeless_fra),m_db);
        TranslateComponenti(16,5,m_res.getString(R.string.components_reartiretubeless_rus),m_db);
        m_idScadenza = 47;
        InsertScadenza(16,4,"M",m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_rus),m_db);
        m_idScadenza = 48;
        InsertScadenza(16,700,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 49;
        InsertScadenza(16,1200,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //pneumatico posteriore tubolare per biciclette MTB
        InsertComponenti(37,m_res.getString(R.string.components_reartiretubular_ita),4,150,m_db);
        // Component 37 (components_reartiretubular) pairs with 36 and closes both
        // RICAMBI_INVERTIBILI lists; 50 to 53 are the last four entries of RICAMBI_SCADENZE_REAR.
        TranslateComponenti(37,1,m_res.getString(R.string.components_reartiretubular_eng),m_db);
        TranslateComponenti(37,2,m_res.getString(R.string.components_reartiretubular_deu),m_db);
        TranslateComponenti(37,3,m_res.getString(R.string.components_reartiretubular_esp),m_db);
        TranslateComponenti(37,4,m_res.getString(R.string.components_reartiretubular_fra),m_db);
        TranslateComponenti(37,5,m_res.getString(R.string.components_reartiretubular_rus),m_db);
        m_idScadenza = 50;
        InsertScadenza(37,4,"M",m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_rabboccare_liquido_antiforatura_rus),m_db);
        m_idScadenza = 51;
        InsertScadenza(37,700,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 52;
        InsertScadenza(37,700,"K",m_res.getString(R.string.controllare_incollaggio_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_incollaggio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_incollaggio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_incollaggio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_incollaggio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_incollaggio_rus),m_db);
        m_idScadenza = 53;
        InsertScadenza(37,1200,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //forcella MTB con molla pneumatica
        InsertComponenti(17,m_res.getString(R.string.components_airfork_ita),6,50,m_db);
        // Component 17 (components_airfork) passes 6 and 50 like 18 and 35; it is in every loadout
        // up to AM (10 to 12 and 20 to 22) and is dropped for FR and DH.
        TranslateComponenti(17,1,m_res.getString(R.string.components_airfork_eng),m_db);
        TranslateComponenti(17,2,m_res.getString(R.string.components_airfork_deu),m_db);
        TranslateComponenti(17,3,m_res.getString(R.string.components_airfork_esp),m_db);
        TranslateComponenti(17,4,m_res.getString(R.string.components_airfork_fra),m_db);
        TranslateComponenti(17,5,m_res.getString(R.string.components_airfork_rus),m_db);
        m_idScadenza = 54;
        InsertScadenza(17,300,"K",m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_rus),m_db);
        m_idScadenza = 55;
        InsertScadenza(17,3,"M",m_res.getString(R.string.verificare_pressione_aria_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_pressione_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_pressione_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_pressione_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_pressione_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_pressione_aria_rus),m_db);
        m_idScadenza = 56;
        InsertScadenza(17,12,"M",m_res.getString(R.string.sostituire_olio_di_lubrificazione_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_di_lubrificazione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_di_lubrificazione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_di_lubrificazione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_di_lubrificazione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_olio_di_lubrificazione_rus),m_db);
        m_idScadenza = 57;
        InsertScadenza(17,24,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        //forcella MTB con molla a spirale
        InsertComponenti(18,m_res.getString(R.string.components_coilfork_ita),6,50,m_db);
        // Component 18 (components_coilfork) enters only the FR and DH loadouts (13, 23 and 24);
        // it gets the schedules of 17 minus the verificare_pressione_aria row, 58 to 60 against 54
        // to 57.
        TranslateComponenti(18,1,m_res.getString(R.string.components_coilfork_eng),m_db);
        TranslateComponenti(18,2,m_res.getString(R.string.components_coilfork_deu),m_db);
        TranslateComponenti(18,3,m_res.getString(R.string.components_coilfork_esp),m_db);
        TranslateComponenti(18,4,m_res.getString(R.string.components_coilfork_fra),m_db);
        TranslateComponenti(18,5,m_res.getString(R.string.components_coilfork_rus),m_db);
        m_idScadenza = 58;
        InsertScadenza(18,300,"K",m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_steli_e_parapolvere_rus),m_db);
        m_idScadenza = 59;
        InsertScadenza(18,12,"M",m_res.getString(R.string.sostituire_olio_di_lubrificazione_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_di_lubrificazione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_di_lubrificazione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_di_lubrificazione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_di_lubrificazione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_olio_di_lubrificazione_rus),m_db);
        m_idScadenza = 60;
        InsertScadenza(18,24,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        //forcella MTB senza sospensione
        InsertComponenti(35,m_res.getString(R.string.components_rigidfork_ita),6,50,m_db);
        // Component 35 (components_rigidfork) is the third fork, in no loadout, with its single
        // schedule 61.
        TranslateComponenti(35,1,m_res.getString(R.string.components_rigidfork_eng),m_db);
        TranslateComponenti(35,2,m_res.getString(R.string.components_rigidfork_deu),m_db);
        TranslateComponenti(35,3,m_res.getString(R.string.components_rigidfork_esp),m_db);
        TranslateComponenti(35,4,m_res.getString(R.string.components_rigidfork_fra),m_db);
        TranslateComponenti(35,5,m_res.getString(R.string.components_rigidfork_rus),m_db);
        m_idScadenza = 61;
        InsertScadenza(35,12,"M",m_res.getString(R.string.verifica_integrita_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_rus),m_db);
        //sospensione posteriore con molla pneumatica
        InsertComponenti(19,m_res.getString(R.string.components_airshock_ita),5,210,m_db);
        // Component 19 (components_airshock) is withheld from tipologia 2 by the
        // ComponentiTipologiaBici insert and added only to utilizzo 20 to 22; with five schedules,
        // 62 to 66, it has more than any other component here.
        TranslateComponenti(19,1,m_res.getString(R.string.components_airshock_eng),m_db);
        TranslateComponenti(19,2,m_res.getString(R.string.components_airshock_deu),m_db);
        TranslateComponenti(19,3,m_res.getString(R.string.components_airshock_esp),m_db);
        TranslateComponenti(19,4,m_res.getString(R.string.components_airshock_fra),m_db);
        TranslateComponenti(19,5,m_res.getString(R.string.components_airshock_rus),m_db);
        m_idScadenza = 62;
        InsertScadenza(19,2,"M",m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_rus),m_db);
        m_idScadenza = 63;
        InsertScadenza(19,3,"M",m_res.getString(R.string.verificare_pressione_aria_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_pressione_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_pressione_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_pressione_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_pressione_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_pressione_aria_rus),m_db);
        m_idScadenza = 64;
        InsertScadenza(19,12,"M",m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_ed_ingrassare_tenute_aria_rus),m_db);
        m_idScadenza = 65;
        InsertScadenza(19,24,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        m_idScadenza = 66;
        InsertScadenza(19,500,"K",m_res.getString(R.string.verificare_distanziali_e_boccole_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_distanziali_e_boccole_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_distanziali_e_boccole_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_distanziali_e_boccole_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_distanziali_e_boccole_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_distanziali_e_boccole_rus),m_db);
        //sospensione posteriore a molla
        InsertComponenti(20,m_res.getString(R.string.components_coilshock_ita),5,210,m_db);
        // Component 20 (components_coilshock) is also tipologia 3 only and enters at FR (utilizzo
        // 23, copied to 24) in place of 19; its schedules 67 to 69 leave out the two rows of 19
        // whose keys mention aria, 63 and 64.
        TranslateComponenti(20,1,m_res.getString(R.string.components_coilshock_eng),m_db);
        TranslateComponenti(20,2,m_res.getString(R.string.components_coilshock_deu),m_db);
        TranslateComponenti(20,3,m_res.getString(R.string.components_coilshock_esp),m_db);
        TranslateComponenti(20,4,m_res.getString(R.string.components_coilshock_fra),m_db);
        TranslateComponenti(20,5,m_res.getString(R.string.components_coilshock_rus),m_db);
        m_idScadenza = 67;
        InsertScadenza(20,2,"M",m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_stelo_e_parapolvere_rus),m_db);
        m_idScadenza = 68;
        InsertScadenza(20,24,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        m_idScadenza = 69;
        InsertScadenza(20,400,"K",m_res.getString(R.string.verificare_distanziali_e_boccole_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_distanziali_e_boccole_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_distanziali_e_boccole_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_distanziali_e_boccole_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_distanziali_e_boccole_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_distanziali_e_boccole_rus),m_db);
        //reggisella per biciclette MTB
        InsertComponenti(21,m_res.getString(R.string.components_seatpost_ita),7,200,m_db);
        // Component 21 (components_seatpost) shares third argument 7 and fourth argument 200 with
        // 22 and 23 and is the seatpost of every starting loadout; of its two schedules, 71 is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(21,1,m_res.getString(R.string.components_seatpost_eng),m_db);
        TranslateComponenti(21,2,m_res.getString(R.string.components_seatpost_deu),m_db);
        TranslateComponenti(21,3,m_res.getString(R.string.components_seatpost_esp),m_db);
        TranslateComponenti(21,4,m_res.getString(R.string.components_seatpost_fra),m_db);
        TranslateComponenti(21,5,m_res.getString(R.string.components_seatpost_rus),m_db);
        m_idScadenza = 70;
        InsertScadenza(21,6,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_bulloni_rus),m_db);
        m_idScadenza = 71;
        InsertScadenza(21,4,"M",m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_rus),m_db);
        //reggisella regolabile idraulico per biciclette MTB
        InsertComponenti(22,m_res.getString(R.string.components_adjustablehydrseatpost_ita),7,200,m_db);
        // Component 22 (components_adjustablehydrseatpost) is in no loadout; its revisionare row
        // 74 at 12 "M" comes sooner than 77 at 18 "M" for the mechanical post 23.
        TranslateComponenti(22,1,m_res.getString(R.string.components_adjustablehydrseatpost_eng),m_db);
        TranslateComponenti(22,2,m_res.getString(R.string.components_adjustablehydrseatpost_deu),m_db);
        TranslateComponenti(22,3,m_res.getString(R.string.components_adjustablehydrseatpost_esp),m_db);
        TranslateComponenti(22,4,m_res.getString(R.string.components_adjustablehydrseatpost_fra),m_db);
        TranslateComponenti(22,5,m_res.getString(R.string.components_adjustablehydrseatpost_rus),m_db);
        m_idScadenza = 72;
        InsertScadenza(22,6,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_bulloni_rus),m_db);
        m_idScadenza = 73;
        InsertScadenza(22,300,"K",m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_rus),m_db);
        m_idScadenza = 74;
        InsertScadenza(22,12,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        //reggisella regolabile meccanico per biciclette MTB
        InsertComponenti(23,m_res.getString(R.string.components_adjustablemechseatpost_ita),7,200,m_db);
        // Component 23 (components_adjustablemechseatpost) is in no loadout; its 75 is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(23,1,m_res.getString(R.string.components_adjustablemechseatpost_eng),m_db);
        TranslateComponenti(23,2,m_res.getString(R.string.components_adjustablemechseatpost_deu),m_db);
        TranslateComponenti(23,3,m_res.getString(R.string.components_adjustablemechseatpost_esp),m_db);
        TranslateComponenti(23,4,m_res.getString(R.string.components_adjustablemechseatpost_fra),m_db);
        TranslateComponenti(23,5,m_res.getString(R.string.components_adjustablemechseatpost_rus),m_db);
        m_idScadenza = 75;
        InsertScadenza(23,6,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_bulloni_rus),m_db);
        m_idScadenza = 76;
        InsertScadenza(23,500,"K",m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_e_pulire_stelo_telescopico_e_parapolvere_rus),m_db);
        m_idScadenza = 77;
        InsertScadenza(23,18,"M",m_res.getString(R.string.revisionare_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.revisionare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.revisionare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.revisionare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.revisionare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.revisionare_rus),m_db);
        //catena per biciclette MTB
        InsertComponenti(24,m_res.getString(R.string.components_chain_ita),0,80,m_db);
        // Component 24 (components_chain) is in every loadout and gets four schedules, 78 to 81,
        // whose intervals rise 300, 600, 1500 and 2500 "K"; 78 (oliare) is in
        // SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(24,1,m_res.getString(R.string.components_chain_eng),m_db);
        TranslateComponenti(24,2,m_res.getString(R.string.components_chain_deu),m_db);
        TranslateComponenti(24,3,m_res.getString(R.string.components_chain_esp),m_db);
        TranslateComponenti(24,4,m_res.getString(R.string.components_chain_fra),m_db);
        TranslateComponenti(24,5,m_res.getString(R.string.components_chain_rus),m_db);
        m_idScadenza = 78;
        InsertScadenza(24,300,"K",m_res.getString(R.string.oliare_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.oliare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.oliare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.oliare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.oliare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.oliare_rus),m_db);
        m_idScadenza = 79;
        InsertScadenza(24,600,"K",m_res.getString(R.string.pulire_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_rus),m_db);
        m_idScadenza = 80;
        InsertScadenza(24,1500,"K",m_res.getString(R.string.verificare_usura_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_rus),m_db);
        m_idScadenza = 81;
        InsertScadenza(24,2500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_rus),m_db);
        //guarnitura per biciclette MTB
        InsertComponenti(25,m_res.getString(R.string.components_crank_ita),8,60,m_db);
        // Component 25 (components_crank) is the crankset of every starting loadout; 26 and -28
        // pass the same 8 and 60, while -31 passes 8 and 61.
        TranslateComponenti(25,1,m_res.getString(R.string.components_crank_eng),m_db);
        TranslateComponenti(25,2,m_res.getString(R.string.components_crank_deu),m_db);
        TranslateComponenti(25,3,m_res.getString(R.string.components_crank_esp),m_db);
        TranslateComponenti(25,4,m_res.getString(R.string.components_crank_fra),m_db);
        TranslateComponenti(25,5,m_res.getString(R.string.components_crank_rus),m_db);
        m_idScadenza = 82;
        InsertScadenza(25,600,"K",m_res.getString(R.string.pulire_corone_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_corone_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_corone_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_corone_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_corone_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_corone_rus),m_db);
        m_idScadenza = 83;
        InsertScadenza(25,1500,"K",m_res.getString(R.string.verificare_serraggio_corone_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_serraggio_corone_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_serraggio_corone_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_serraggio_corone_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_serraggio_corone_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_serraggio_corone_rus),m_db);
        m_idScadenza = 84;
        InsertScadenza(25,2500,"K",m_res.getString(R.string.verificare_usura_corone_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_corone_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_corone_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_corone_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_corone_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_corone_rus),m_db);
        //guarnitura con cambio interno per biciclette MTB
        InsertComponenti(26,m_res.getString(R.string.components_internalgearcrankset_ita),8,60,m_db);
        // Component 26 (components_internalgearcrankset) is in no loadout and reuses the
        // pulire_corona and verificare_usura_corona keys of -31, at 600 and 1500 "K" against 600
        // and 1800 for -31.
        TranslateComponenti(26,1,m_res.getString(R.string.components_internalgearcrankset_eng),m_db);
        TranslateComponenti(26,2,m_res.getString(R.string.components_internalgearcrankset_deu),m_db);
        TranslateComponenti(26,3,m_res.getString(R.string.components_internalgearcrankset_esp),m_db);
        TranslateComponenti(26,4,m_res.getString(R.string.components_internalgearcrankset_fra),m_db);
        TranslateComponenti(26,5,m_res.getString(R.string.components_internalgearcrankset_rus),m_db);
        m_idScadenza = 85;
        InsertScadenza(26,600,"K",m_res.getString(R.string.pulire_corona_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_corona_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_corona_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_corona_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_corona_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_corona_rus),m_db);
        m_idScadenza = 86;
        InsertScadenza(26,1500,"K",m_res.getString(R.string.verificare_usura_corona_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_corona_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_corona_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_corona_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_corona_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_corona_rus),m_db);
        //guida catena
        InsertComponenti(38,m_res.getString(R.string.components_chainguide_ita),10,65,m_db);
        // Component 38 (components_chainguide) is the only one passing 10 as third argument; its
        // block sits among 26 and 27, and it joins only the FR and DH loadouts.
        TranslateComponenti(38,1,m_res.getString(R.string.components_chainguide_eng),m_db);
        TranslateComponenti(38,2,m_res.getString(R.string.components_chainguide_deu),m_db);
        TranslateComponenti(38,3,m_res.getString(R.string.components_chainguide_esp),m_db);
        TranslateComponenti(38,4,m_res.getString(R.string.components_chainguide_fra),m_db);
        TranslateComponenti(38,5,m_res.getString(R.string.components_chainguide_rus),m_db);
        m_idScadenza = 87;
        InsertScadenza(38,10,"M",m_res.getString(R.string.verifica_usura_guide_e_rullo_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_usura_guide_e_rullo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_usura_guide_e_rullo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_usura_guide_e_rullo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_usura_guide_e_rullo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_usura_guide_e_rullo_rus),m_db);
        m_idScadenza = 88;
        InsertScadenza(38,6,"M",m_res.getString(R.string.verifica_cuscinetto_rullo_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_cuscinetto_rullo_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_cuscinetto_rullo_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_cuscinetto_rullo_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_cuscinetto_rullo_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_cuscinetto_rullo_rus),m_db);
        //comandi cambio per biciclette MTB
        InsertComponenti(27,m_res.getString(R.string.components_shifters_ita),14,90,m_db);
        // Component 27 (components_shifters) is in every starting loadout; -29 copies its three
        // schedules interval for interval.
        TranslateComponenti(27,1,m_res.getString(R.string.components_shifters_eng),m_db);
        TranslateComponenti(27,2,m_res.getString(R.string.components_shifters_deu),m_db);
        TranslateComponenti(27,3,m_res.getString(R.string.components_shifters_esp),m_db);
        TranslateComponenti(27,4,m_res.getString(R.string.components_shifters_fra),m_db);
        TranslateComponenti(27,5,m_res.getString(R.string.components_shifters_rus),m_db);
        m_idScadenza = 89;
        InsertScadenza(27,12,"M",m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_rus),m_db);
        m_idScadenza = 90;
        InsertScadenza(27,12,"M",m_res.getString(R.string.verifica_integrita_guaine_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_guaine_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_guaine_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_guaine_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_guaine_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_guaine_rus),m_db);
        m_idScadenza = 91;
        InsertScadenza(27,36,"M",m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_rus),m_db);
        //deragliatore posteriore per biciclette MTB
        InsertComponenti(28,m_res.getString(R.string.components_rearderailleur_ita),9,100,m_db);
        // Component 28 (components_rearderailleur) passes 9 like 5, 7 and 29 and is in every
        // loadout; 93 is in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(28,1,m_res.getString(R.string.components_rearderailleur_eng),m_db);
        TranslateComponenti(28,2,m_res.getString(R.string.components_rearderailleur_deu),m_db);
        TranslateComponenti(28,3,m_res.getString(R.string.components_rearderailleur_esp),m_db);
        TranslateComponenti(28,4,m_res.getString(R.string.components_rearderailleur_fra),m_db);
        TranslateComponenti(28,5,m_res.getString(R.string.components_rearderailleur_rus),m_db);
        m_idScadenza = 92;
        InsertScadenza(28,12,"M",m_res.getString(R.string.pulire_ed_ingrassare_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_ed_ingrassare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_ed_ingrassare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_ed_ingrassare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_ed_ingrassare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_ed_ingrassare_rus),m_db);
        m_idScadenza = 93;
        InsertScadenza(28,12,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_bulloni_rus),m_db);
        //mozzo con cambio interno per biciclette MTB
        InsertComponenti(29,m_res.getString(R.string.components_internalgearhub_ita),9,100,m_db);
        // Component 29 (components_internalgearhub) shares 9 and 100 with 28 and is in no starting
        // loadout.
        TranslateComponenti(29,1,m_res.getString(R.string.components_internalgearhub_eng),m_db);
        TranslateComponenti(29,2,m_res.getString(R.string.components_internalgearhub_deu),m_db);
        TranslateComponenti(29,3,m_res.getString(R.string.components_internalgearhub_esp),m_db);
        TranslateComponenti(29,4,m_res.getString(R.string.components_internalgearhub_fra),m_db);
        TranslateComponenti(29,5,m_res.getString(R.string.components_internalgearhub_rus),m_db);
        m_idScadenza = 94;
        InsertScadenza(29,12,"M",m_res.getString(R.string.sostituire_olio_scatola_cambio_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_scatola_cambio_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_scatola_cambio_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_scatola_cambio_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_scatola_cambio_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.sostituire_olio_scatola_cambio_rus),m_db);
        m_idScadenza = 95;
        InsertScadenza(29,1000,"K",m_res.getString(R.string.verificare_usura_denti_pignone_ita),1,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_denti_pignone_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_denti_pignone_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_denti_pignone_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_denti_pignone_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verificare_usura_denti_pignone_rus),m_db);
        m_idScadenza = 96;
        InsertScadenza(29,2000,"K",m_res.getString(R.string.consigliata_sostituzione_pignone_ita),2,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pignone_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pignone_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pignone_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pignone_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.consigliata_sostituzione_pignone_rus),m_db);
        //deragliatore anteriore per biciclette MTB
        InsertComponenti(30,m_res.getString(R.string.components_frontderailleur_ita),8,120,m_db);
        // Component 30 (components_frontderailleur) passes 8 and 120 and is in every loadout; 98
        // is in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(30,1,m_res.getString(R.string.components_frontderailleur_eng),m_db);
        TranslateComponenti(30,2,m_res.getString(R.string.components_frontderailleur_deu),m_db);
        TranslateComponenti(30,3,m_res.getString(R.string.components_frontderailleur_esp),m_db);
        TranslateComponenti(30,4,m_res.getString(R.string.components_frontderailleur_fra),m_db);
        TranslateComponenti(30,5,m_res.getString(R.string.components_frontderailleur_rus),m_db);
        m_idScadenza = 97;
        InsertScadenza(30,18,"M",m_res.getString(R.string.pulire_ed_ingrassare_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_ed_ingrassare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_ed_ingrassare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_ed_ingrassare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_ed_ingrassare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.pulire_ed_ingrassare_rus),m_db);
        m_idScadenza = 98;
        InsertScadenza(30,12,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.controllare_serraggio_bulloni_rus),m_db);
        //pedali per biciclette MTB
        InsertComponenti(31,m_res.getString(R.string.components_pedals_ita),0,220,m_db);
        // Component 31 (components_pedals) is in every starting loadout and has one schedule, 99.
        TranslateComponenti(31,1,m_res.getString(R.string.components_pedals_eng),m_db);
        TranslateComponenti(31,2,m_res.getString(R.string.components_pedals_deu),m_db);
        TranslateComponenti(31,3,m_res.getString(R.string.components_pedals_esp),m_db);
        TranslateComponenti(31,4,m_res.getString(R.string.components_pedals_fra),m_db);
        TranslateComponenti(31,5,m_res.getString(R.string.components_pedals_rus),m_db);
        m_idScadenza = 99;
        InsertScadenza(31,12,"M",m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_rus),m_db);
        //sella per biciclette MTB
        InsertComponenti(32,m_res.getString(R.string.components_seat_ita),0,190,m_db);
        // Component 32 (components_seat) is in every loadout; its one schedule, 100, is the
        // highest core id in SCADENZE_NON_VALIDE_PER_RICAMBI.
        TranslateComponenti(32,1,m_res.getString(R.string.components_seat_eng),m_db);
        TranslateComponenti(32,2,m_res.getString(R.string.components_seat_deu),m_db);
        TranslateComponenti(32,3,m_res.getString(R.string.components_seat_esp),m_db);
        TranslateComponenti(32,4,m_res.getString(R.string.components_seat_fra),m_db);
        TranslateComponenti(32,5,m_res.getString(R.string.components_seat_rus),m_db);
        m_idScadenza = 100;
        InsertScadenza(32,10,"M",m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_rus),m_db);
        //telaio
        InsertComponenti(33,m_res.getString(R.string.components_frame_ita),0,10,m_db);
        // Component 33 (components_frame) is in COMPONENTS_SKIP_FOR_EXPORT_COMP and in every
        // loadout; it and 34 share the verifica_integrita_nei_punti_di_sollecitazione key on
        // schedules 101 and 102.
        TranslateComponenti(33,1,m_res.getString(R.string.components_frame_eng),m_db);
        TranslateComponenti(33,2,m_res.getString(R.string.components_frame_deu),m_db);
        TranslateComponenti(33,3,m_res.getString(R.string.components_frame_esp),m_db);
        TranslateComponenti(33,4,m_res.getString(R.string.components_frame_fra),m_db);
        TranslateComponenti(33,5,m_res.getString(R.string.components_frame_rus),m_db);
        m_idScadenza = 101;
        InsertScadenza(33,12,"M",m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_rus),m_db);
        //triangolo posteriore
        InsertComponenti(34,m_res.getString(R.string.components_reartriangle_ita),0,20,m_db);
        // Component 34 (components_reartriangle) closes the catalogue with schedule 102; it
        // reaches only tipologia 3, through the exclusion below and its addition to utilizzo 20.
        TranslateComponenti(34,1,m_res.getString(R.string.components_reartriangle_eng),m_db);
        TranslateComponenti(34,2,m_res.getString(R.string.components_reartriangle_deu),m_db);
        TranslateComponenti(34,3,m_res.getString(R.string.components_reartriangle_esp),m_db);
        TranslateComponenti(34,4,m_res.getString(R.string.components_reartriangle_fra),m_db);
        TranslateComponenti(34,5,m_res.getString(R.string.components_reartriangle_rus),m_db);
        m_idScadenza = 102;
        InsertScadenza(34,12,"M",m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita),0,m_db);
        TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng),m_db);
        TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu),m_db);
        TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp),m_db);
        TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra),m_db);
        TranslateScadenze(m_idScadenza,5,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_rus),m_db);

        // Runs after every InsertComponenti call so it reads the finished table; "componenti"
        // names the same table as Componenti because SQLite table names ignore case. Tipologia 2
        // gets every component with id below 41 except 4, 19, 20 and 34: if Componenti holds just
        // the 58 ids of this method, that makes 54 rows.
        m_db.execSQL("insert into ComponentiTipologiaBici (id_componente,id_tipologia) select id_componente, 2 from componenti where id_componente < 41 and id_componente not in (4,19,20,34)");
        // Tipologia 3 gets every component with id below 41, 58 rows under the same assumption;
        // the filter keeps out none of this method's ids, the highest being 38, and the negative
        // ids -31 to -12 pass it for both types.
        m_db.execSQL("insert into ComponentiTipologiaBici (id_componente,id_tipologia) select id_componente, 3 from componenti where id_componente < 41");
    }
}
