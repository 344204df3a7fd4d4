package it.obvaria.bikeactivitylib.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import it.obvaria.bikeactivitylib.R;

/**
 * Seeds reference rows for tipologia 2 and 3 (both shown here as MTB variants) into Taglia,
 * DotazioneIniziale and Utilizzo. Every insert uses fixed ids, so each loader runs only once
 * against empty tables; a second run either fails on a key constraint or duplicates rows,
 * depending on the schema.
 */
public class MTB extends Biciclette
{
	/**
	 * These id lists are comma-separated strings, not arrays, so they can be placed straight into
	 * an SQL "in (...)" clause. Keep them free of spaces and quotes, and keep the sign of each id,
	 * because negative component ids are separate rows.
	 */
	public static final String ID_COMPONENTI_RUOTE_POST = "11,12";
	public static final String ID_COMPONENTI_RUOTE_ANT = "-22,-21";
	public static final String COMPONENTS_SKIP_FOR_EXPORT_COMP = "4,7,33,34";
	/**
	 * The front list and the rear list below are read as a pair, so add or remove ids in both
	 * together. Each has seven entries, in matching order.
	 */
	public static final String RICAMBI_INVERTIBILI_FRONT="-27,10,9,8,13,14,36";
	public static final String RICAMBI_INVERTIBILI_REAR="-26,-25,-24,-23,15,16,37";
	public static final String SCADENZE_NON_VALIDE_PER_RICAMBI="202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100";
	/**
	 * The rear list and the front list each hold 23 ids, in matching order. Keep the two lengths
	 * equal when you edit either one.
	 */
	public static final String RICAMBI_SCADENZE_REAR="270,256,257,258,252,253,254,255,248,249,250,251,43,44,45,46,47,48,49,50,51,52,53";
	public static final String RICAMBI_SCADENZE_FRONT="271,22,23,24,18,19,20,21,14,15,16,17,32,33,34,35,36,37,38,39,40,41,42";

	public MTB(Resources res)
	{
		// The base constructor also receives res. Assigning m_res again keeps this subclass
		// working even if the base does not set it, and every string lookup in CaricaUtilizzo
		// depends on m_res.
		super(res);
		m_res = res;
	}
	

	/**
	 * Ids 17-20 belong to tipologia 2 and ids 21-24 to tipologia 3, with the same four labels. New
	 * sizes need ids that do not collide with these or with ids used by other Biciclette
	 * subclasses.
	 */
	public void CaricaTaglia(SQLiteDatabase db) 
	{
		// The inch marks are escaped Java quotes inside a single-quoted SQL literal. An apostrophe
		// in a label would end the literal early.
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (17, 2, 'S (16\" / 17\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (18, 2, 'M (18\" / 19\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (19, 2, 'L (20\" / 21\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (20, 2, 'XL (22\" / 23\")')");
		
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (21, 3, 'S (16\" / 17\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (22, 3, 'M (18\" / 19\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (23, 3, 'L (20\" / 21\")')");
		db.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (24, 3, 'XL (22\" / 23\")')");
	}
	
	/**
	 * Order matters here. The XC, AM, FR and DH sets are built by copying rows already inserted
	 * into DotazioneIniziale, so each base set must exist before the set derived from it. Moving a
	 * block earlier yields an empty or partial copy without raising any error.
	 */
	public void CaricaDotazioneIniziale(SQLiteDatabase db) 
	{
		//MTB (tipologia 2)
		
		//RACING (utilizzo 10): dotazione base
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 1");
		// Each row is taken from Componenti rather than typed in. If a component id is missing
		// there, the select returns nothing and the component is skipped silently.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 2");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 3");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 5");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 6"); 
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 7");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 8");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -23");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 11");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -22");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 13");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 15");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 24");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 25");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 27");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 28");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 30");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 31");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 17");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 21");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 32");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = 33");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -20");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -18");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -16");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -14");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -12");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -27");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 10, id_componente, id_macrotipocomponente from Componenti where id_componente = -26");
		
		//XC (utilizzo 11)
		//la dotazione XC e' la stessa del racing quindi uso la query di seguito
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 11, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 10");
		
		//AM (utilizzo 12): come XC senza -12 e -14, con -13 e -30
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 12, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 11 and id_componente not in (-12,-14)");
		// The preceding copy drops -12 and -14 from XC. These two inserts then add -13 and -30, so
		// AM holds 28 XC rows - 2 + 2 = 28.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 12, id_componente, id_macrotipocomponente from Componenti where id_componente = -13");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 12, id_componente, id_macrotipocomponente from Componenti where id_componente = -30");
		
		//FR (utilizzo 13): come AM senza 17 e -18, con 18 e 38
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 13, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 12 and id_componente not in (17,-18)");
		// FR starts as AM minus 17 and -18, then adds 18 and 38, giving 28 rows again.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 13, id_componente, id_macrotipocomponente from Componenti where id_componente = 18");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 2, 13, id_componente, id_macrotipocomponente from Componenti where id_componente = 38");
		

		//tipologia 3
		//RACING (utilizzo 20): dotazione base MTB racing piu' 4, 19 e 34
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 2 and id_utilizzo = 10");
		// Tipologia 3 racing copies the full tipologia 2 racing set (utilizzo 10), not XC, and
		// then adds 4, 19 and 34, for 28 + 3 = 31 rows. Any change to set 10 therefore spreads to
		// every tipologia 3 usage.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 4");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 19");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 20,  id_componente, id_macrotipocomponente from Componenti where id_componente = 34");

		//XC (utilizzo 21)
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 21, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 20");

		//AM (utilizzo 22): come XC senza -12 e -14, con -13 e -30
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 22, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 21 and id_componente not in (-12,-14)");
		// This copy drops -12 and -14 from utilizzo 21, and these two inserts add -13 and -30,
		// leaving 31 rows.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 22, id_componente, id_macrotipocomponente from Componenti where id_componente = -13");
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 22, id_componente, id_macrotipocomponente from Componenti where id_componente = -30");

		//FR (utilizzo 23): come AM senza 17, 19 e -18, con 18, 20 e 38
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 23, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 22 and id_componente not in (17, 19, -18)" );
		// FR for tipologia 3 also drops 19, because 20 is added in its place. The three removals
		// and three additions keep the count at 31.
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 18" );
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 20" );
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select 3, 23, id_componente, id_macrotipocomponente from Componenti where id_componente = 38" );

		//DH (utilizzo 24): come FR
		db.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) select id_tipologia, 24, id_componente, id_macrotipocomponente from DotazioneIniziale where id_tipologia = 3 and id_utilizzo = 23" );
	}

	
	/**
	 * Each usage row stores the Italian label plus a degradation coefficient, and
	 * TranslateUtilizzo then stores one label per language code, 0 to 5. The labels are joined
	 * directly into the SQL text, so an apostrophe in a translated string would break the
	 * statement.
	 */
	public void CaricaUtilizzo(SQLiteDatabase db) 
	{
		//lingue: 0 ita, 1 eng, 2 deu, 3 esp, 4 fra, 5 rus
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (10,2,'" + m_res.getString(R.string.utilizzo_mtb_racing_ita) + "', 1.15)");
		// Language 0 repeats the Italian text already stored in the descrizione column, so that
		// lookups by language also find Italian.
		TranslateUtilizzo(10, 0, m_res.getString(R.string.utilizzo_mtb_racing_ita), db);
		TranslateUtilizzo(10, 1, m_res.getString(R.string.utilizzo_mtb_racing_eng), db);
		TranslateUtilizzo(10, 2, m_res.getString(R.string.utilizzo_mtb_racing_deu), db);
		TranslateUtilizzo(10, 3, m_res.getString(R.string.utilizzo_mtb_racing_esp), db);
		TranslateUtilizzo(10, 4, m_res.getString(R.string.utilizzo_mtb_racing_fra), db);
		TranslateUtilizzo(10, 5, m_res.getString(R.string.utilizzo_mtb_racing_rus), db);
		
		// A coefficient of 1 marks XC as the neutral baseline. The other usages scale degradation
		// up from it; for example, 1.15 makes wear count 15% faster than XC.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (11,2,'" + m_res.getString(R.string.utilizzo_mtb_xc_ita) + "', 1)");
		TranslateUtilizzo(11, 0, m_res.getString(R.string.utilizzo_mtb_xc_ita), db);
		TranslateUtilizzo(11, 1, m_res.getString(R.string.utilizzo_mtb_xc_eng), db);
		TranslateUtilizzo(11, 2, m_res.getString(R.string.utilizzo_mtb_xc_deu), db);
		TranslateUtilizzo(11, 3, m_res.getString(R.string.utilizzo_mtb_xc_esp), db);
		TranslateUtilizzo(11, 4, m_res.getString(R.string.utilizzo_mtb_xc_fra), db);
		TranslateUtilizzo(11, 5, m_res.getString(R.string.utilizzo_mtb_xc_rus), db);
		
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (12,2,'" + m_res.getString(R.string.utilizzo_mtb_am_ita) + "', 1.22)");
		TranslateUtilizzo(12, 0, m_res.getString(R.string.utilizzo_mtb_am_ita), db);
		TranslateUtilizzo(12, 1, m_res.getString(R.string.utilizzo_mtb_am_eng), db);
		TranslateUtilizzo(12, 2, m_res.getString(R.string.utilizzo_mtb_am_deu), db);
		TranslateUtilizzo(12, 3, m_res.getString(R.string.utilizzo_mtb_am_esp), db);
		TranslateUtilizzo(12, 4, m_res.getString(R.string.utilizzo_mtb_am_fra), db);
		TranslateUtilizzo(12, 5, m_res.getString(R.string.utilizzo_mtb_am_rus), db);
			
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (13,2,'" + m_res.getString(R.string.utilizzo_mtb_fr_ita) + "', 1.28)");
		TranslateUtilizzo(13, 0, m_res.getString(R.string.utilizzo_mtb_fr_ita), db);
		TranslateUtilizzo(13, 1, m_res.getString(R.string.utilizzo_mtb_fr_eng), db);
		TranslateUtilizzo(13, 2, m_res.getString(R.string.utilizzo_mtb_fr_deu), db);
		TranslateUtilizzo(13, 3, m_res.getString(R.string.utilizzo_mtb_fr_esp), db);
		TranslateUtilizzo(13, 4, m_res.getString(R.string.utilizzo_mtb_fr_fra), db);
		TranslateUtilizzo(13, 5, m_res.getString(R.string.utilizzo_mtb_fr_rus), db);

		// Tipologia 3 reuses the tipologia 2 strings but has its own coefficients. Racing here is
		// 1.1 against 1.15, and FR is 1.25 against 1.28, so do not copy values between the two
		// groups.
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (20,3,'" + m_res.getString(R.string.utilizzo_mtb_racing_ita) + "', 1.1)");
		TranslateUtilizzo(20, 0, m_res.getString(R.string.utilizzo_mtb_racing_ita), db);
		TranslateUtilizzo(20, 1, m_res.getString(R.string.utilizzo_mtb_racing_eng), db);
		TranslateUtilizzo(20, 2, m_res.getString(R.string.utilizzo_mtb_racing_deu), db);
		TranslateUtilizzo(20, 3, m_res.getString(R.string.utilizzo_mtb_racing_esp), db);
		TranslateUtilizzo(20, 4, m_res.getString(R.string.utilizzo_mtb_racing_fra), db);
		TranslateUtilizzo(20, 5, m_res.getString(R.string.utilizzo_mtb_racing_rus), db);

		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (21,3,'" + m_res.getString(R.string.utilizzo_mtb_xc_ita) + "', 1)");
		TranslateUtilizzo(21, 0, m_res.getString(R.string.utilizzo_mtb_xc_ita), db);
		TranslateUtilizzo(21, 1, m_res.getString(R.string.utilizzo_mtb_xc_eng), db);
		TranslateUtilizzo(21, 2, m_res.getString(R.string.utilizzo_mtb_xc_deu), db);
		TranslateUtilizzo(21, 3, m_res.getString(R.string.utilizzo_mtb_xc_esp), db);
		TranslateUtilizzo(21, 4, m_res.getString(R.string.utilizzo_mtb_xc_fra), db);
		TranslateUtilizzo(21, 5, m_res.getString(R.string.utilizzo_mtb_xc_rus), db);
		
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (22,3,'" + m_res.getString(R.string.utilizzo_mtb_am_ita) + "', 1.22)");
		TranslateUtilizzo(22, 0, m_res.getString(R.string.utilizzo_mtb_am_ita), db);
		TranslateUtilizzo(22, 1, m_res.getString(R.string.utilizzo_mtb_am_eng), db);
		TranslateUtilizzo(22, 2, m_res.getString(R.string.utilizzo_mtb_am_deu), db);
		TranslateUtilizzo(22, 3, m_res.getString(R.string.utilizzo_mtb_am_esp), db);
		TranslateUtilizzo(22, 4, m_res.getString(R.string.utilizzo_mtb_am_fra), db);
		TranslateUtilizzo(22, 5, m_res.getString(R.string.utilizzo_mtb_am_rus), db);
			
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (23,3,'" + m_res.getString(R.string.utilizzo_mtb_fr_ita) + "', 1.25)");
		TranslateUtilizzo(23, 0, m_res.getString(R.string.utilizzo_mtb_fr_ita), db);
		TranslateUtilizzo(23, 1, m_res.getString(R.string.utilizzo_mtb_fr_eng), db);
		TranslateUtilizzo(23, 2, m_res.getString(R.string.utilizzo_mtb_fr_deu), db);
		TranslateUtilizzo(23, 3, m_res.getString(R.string.utilizzo_mtb_fr_esp), db);
		TranslateUtilizzo(23, 4, m_res.getString(R.string.utilizzo_mtb_fr_fra), db);
		TranslateUtilizzo(23, 5, m_res.getString(R.string.utilizzo_mtb_fr_rus), db);

		// DH exists only for tipologia 3. Its coefficient of 1.3 is the highest, and its equipment
		// set is an exact copy of FR (utilizzo 23).
		db.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (24,3,'" + m_res.getString(R.string.utilizzo_mtb_dh_ita) + "', 1.3)");
		TranslateUtilizzo(24, 0, m_res.getString(R.string.utilizzo_mtb_dh_ita), db);
		TranslateUtilizzo(24, 1, m_res.getString(R.string.utilizzo_mtb_dh_eng), db);
		TranslateUtilizzo(24, 2, m_res.getString(R.string.utilizzo_mtb_dh_deu), db);
		TranslateUtilizzo(24, 3, m_res.getString(R.string.utilizzo_mtb_dh_esp), db);
		TranslateUtilizzo(24, 4, m_res.getString(R.string.utilizzo_mtb_dh_fra), db);
		TranslateUtilizzo(24, 5, m_res.getString(R.string.utilizzo_mtb_dh_rus), db);
	}


}
