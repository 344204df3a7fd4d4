/*
 * Fills the database with the reference data for bicycle type 1 (id_tipologia 1): frame sizes,
 * three usage profiles with a coeff_incremento_degrado value each, the component catalogue with
 * its periodic checks in Italian plus four translations, the components allowed for the type, and
 * the default component set for each usage. Every Carica method takes an open SQLiteDatabase and
 * writes through execSQL or through helpers inherited from Biciclette, taking its translated
 * labels from the Resources held in m_res. CaricaComponenti has to run before
 * CaricaDotazioneIniziale, because the latter builds its rows with insert-select queries over
 * Componenti. The public constants are comma-separated id lists without spaces, naming components
 * and checks that CaricaComponenti writes, in the same form the skip lists below splice into SQL
 * in (...) clauses.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import it.obvaria.bikeactivitylib.R;

/**
 * Subclass of Biciclette whose methods seed one bicycle type; it relies on the inherited m_res,
 * m_idScadenza and the InsertComponenti, TranslateComponenti, InsertScadenza, TranslateScadenze
 * and TranslateUtilizzo helpers. Every row written here with an explicit id_tipologia uses the
 * value 1.
 */
public class CITY extends Biciclette {

	/**
	 * Component ids 43 and 70, two of the entries CaricaComponenti inserts with third argument 0
	 * and each followed by a single check (105 and 160). The list is separate from the wheel,
	 * brake and tyre lists below and shares no id with them.
	 */
	public static final String COMPONENTS_SKIP_FOR_EXPORT_COMP = "43,70";

	/**
	 * The four component ids CaricaComponenti inserts with the argument pair 2, 99 (88, 89, 90,
	 * 91, in that order). Their position matches ID_COMPONENTI_RUOTE_POST entry by entry when the
	 * resource names are compared: 88 pairs with 52, 89 with 73, 90 with 74 and 91 with 87.
	 */
	public static final String ID_COMPONENTI_RUOTE_ANT = "88,89,90,91";
	/**
	 * The four component ids inserted with the argument pair 2, 100. In CaricaDotazioneIniziale
	 * usages 1 and 2 keep only 52 of these, and usage 3 keeps only 73, so each usage ends up with
	 * exactly one entry from this list and one from the front list above.
	 */
	public static final String ID_COMPONENTI_RUOTE_POST = "52,73,74,87";

	/**
	 * Check (scadenza) ids belonging to the six components in RICAMBI_INVERTIBILI_FRONT, built
	 * once at class load. The builder puts a comma after every id but the last, so the text reads
	 * "113,114,115,126,...,225,226" with no trailing comma, 20 ids in all. Groups follow the
	 * component order of that list: 113-115 for 50, 126-129 for 53, 134-136 for 75, 140-141 for
	 * 77, 227-230 for 86 and 223-226 for 85.
	 */
	public static final String RICAMBI_SCADENZE_FRONT = new StringBuilder()
	.append(113).append(",")
	.append(114).append(",")
	.append(115).append(",")
	.append(126).append(",")
	.append(127).append(",")
	.append(128).append(",")
	.append(129).append(",")
	.append(134).append(",")
	.append(135).append(",")
	.append(136).append(",")
	.append(140).append(",")
	.append(141).append(",")
	.append(227).append(",")
	.append(228).append(",")
	.append(229).append(",")
	.append(230).append(",")
	.append(223).append(",")
	.append(224).append(",")
	.append(225).append(",")
	.append(226).toString();

	/**
	 * Rear counterpart of RICAMBI_SCADENZE_FRONT, also 20 ids, grouped by
	 * RICAMBI_INVERTIBILI_REAR: 259-261 for 92, 130-133 for 55, 137-139 for 76, 142-143 for 78,
	 * 266-269 for 94 and 262-265 for 93. The two lists line up position by position with checks of
	 * the same label, for example 113 and 259 both use verificare_guaine_e_cavi and 127 and 131
	 * both use consigliata_sostituzione. Adding a check to one side without the matching one on
	 * the other breaks that alignment.
	 */
	public static final String RICAMBI_SCADENZE_REAR = new StringBuilder()
	.append(259).append(",")
	.append(260).append(",")
	.append(261).append(",")
	.append(130).append(",")
	.append(131).append(",")
	.append(132).append(",")
	.append(133).append(",")
	.append(137).append(",")
	.append(138).append(",")
	.append(139).append(",")
	.append(142).append(",")
	.append(143).append(",")
	.append(266).append(",")
	.append(267).append(",")
	.append(268).append(",")
	.append(269).append(",")
	.append(262).append(",")
	.append(263).append(",")
	.append(264).append(",")
	.append(265).toString();

	/**
	 * Six component ids, each a front part whose rear twin sits at the same position in
	 * RICAMBI_INVERTIBILI_REAR: 50 with 92, 53 with 55, 75 with 76, 77 with 78, 86 with 94 and 85
	 * with 93. The order here is also the order of the check groups in RICAMBI_SCADENZE_FRONT,
	 * which is why 86 comes before 85.
	 */
	public static final String RICAMBI_INVERTIBILI_FRONT = new StringBuilder()
	.append(50).append(",")
	.append(53).append(",")
	.append(75).append(",")
	.append(77).append(",")
	.append(86).append(",")
	.append(85).toString();

	/**
	 * Rear twins of RICAMBI_INVERTIBILI_FRONT in matching order; their check groups appear in
	 * RICAMBI_SCADENZE_REAR in the same sequence, with 94 (266-269) ahead of 93 (262-265).
	 */
	public static final String RICAMBI_INVERTIBILI_REAR = new StringBuilder()
	.append(92).append(",")
	.append(55).append(",")
	.append(76).append(",")
	.append(78).append(",")
	.append(94).append(",")
	.append(93).toString();

	/**
	 * Nineteen check ids drawn from many components: 104 (42), 106 (45), 110 (46), 112 (47),
	 * 128-129 (53), 132-133 (55), 136 (75), 139 (76), 144 (63), 155 (66), 157 (67), 159 (69),
	 * 162-163 (72), 218 (82), 220 (83) and 222 (84). Six of them, 128, 129, 132, 133, 136 and 139,
	 * also appear in the RICAMBI_SCADENZE lists, so a check can sit in both sets at once.
	 */
	public static final String SCADENZE_NON_VALIDE_PER_RICAMBI = new StringBuilder()
	.append(104).append(",")
	.append(106).append(",")
	.append(110).append(",")
	.append(112).append(",")
	.append(128).append(",")
	.append(129).append(",")
	.append(132).append(",")
	.append(133).append(",")
	.append(136).append(",")
	.append(139).append(",")
	.append(144).append(",")
	.append(155).append(",")
	.append(157).append(",")
	.append(159).append(",")
	.append(162).append(",")
	.append(163).append(",")
	.append(218).append(",")
	.append(220).append(",")
	.append(222).toString();


    /**
     * Takes the Resources that supply every translated label used by CaricaUtilizzo and
     * CaricaComponenti.
     */
    public CITY(Resources res)
	{
		// Java requires the superclass constructor call to come first, before the field is set.
		super(res);
		// Sets m_res, which CaricaUtilizzo and CaricaComponenti read on every getString call;
		// without it those methods would have no Resources to work with.
		m_res = res;
	}

	/**
	 * Writes the frame sizes for type 1 as plain literals, with no resource lookup: 48 cm, then 50
	 * to 62 cm, plus 60.5 and 62.5 cm, 16 rows with id_taglia 1 to 16.
	 */
	public void CaricaTaglia(SQLiteDatabase database)
	{

		// The id comes from this local counter, not from the table, so a second call writes the
		// same ids 1 to 16 again.
		int m_idx = 1;

		// The 48 cm size is written on its own before the loop, which starts at 50, so there is no
		// 49 cm row.
		database.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + m_idx + ", " + 1 + ", '48 cm')");

		// Moves the counter to 2, the id the first loop row (50 cm) takes.
		m_idx++;

		// rit runs from 50 through 62 inclusive, 13 values; for rit up to 60 the id is rit minus
		// 48, so 50 gets 2 and 60 gets 12.
		for(int rit=50; rit < 63; rit++)
		{
			// The size text is built from the integer, so rit 55 yields the description '55 cm'.
			database.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + m_idx + ", " + 1 + ", '" + rit + " cm')");
			// The counter advances after every insert, including the half sizes below, which keeps
			// ids consecutive with no gaps.
			m_idx ++;

			// Half sizes exist only after 60 and 62, so sorting by id_taglia gives 60, 60.5, 61,
			// 62, 62.5 as ids 12, 13, 14, 15 and 16.
			if((rit == 60) || (rit == 62))
			{
				// The '.5' suffix is appended to the whole number, turning rit 60 into '60.5 cm'.
				database.execSQL("insert into Taglia (id_taglia, id_tipologia, descrizione) values (" + m_idx + ", " + 1 + ", '" + rit + ".5 cm')");
				// Without this increment the next whole size would reuse the id of the half size
				// just written.
				m_idx ++;
			}

		}
	}

	/**
	 * Builds the default component set for usages 1, 2 and 3 of type 1 by copying ids from
	 * Componenti minus a skip list, so it only yields rows for components already present there,
	 * which CaricaComponenti inserts.
	 */
	public void CaricaDotazioneIniziale(SQLiteDatabase database)
	{
		// componenti esclusi dalla dotazione iniziale
		StringBuilder sbSkip = new StringBuilder();

		// Ids dropped from usages 1 and 2: the wheel alternatives 73, 74, 87, 89, 90 and 91, the
		// tyre alternatives 75, 76, 77 and 78, the disc brakes 85 and 86, and 81. Of the
		// components CaricaComponenti writes, usages 1 and 2 keep 41-43, 45-47, 50, 52, 53, 55,
		// 63-72, 80, 82-84, 88 and 92.
		sbSkip.append("73,89,74,90,75,76,77,78,81,85,86,87,91");
		// The leading comma joins this part onto "...,91" so the whole string reads
		// "...,87,91,93,94"; dropping it would merge 91 and 93 into the single id 9193 inside the
		// in (...) clause.
		sbSkip.append(",93,94");

		// Second skip list, used only by the usage 3 insert.
		StringBuilder sbSkipTrack = new StringBuilder();

		// The skip list for usage 3. Unlike sbSkip, it drops 52, 88 and 80 and keeps 73 and 89.
		// The two lists must stay separate.
		sbSkipTrack.append("52,74,88,90,75,76,77,78,80,81,85,86,87,91");
		// Same leading-comma rule as for sbSkip: the joined text must end "...,91,93,94".
		sbSkipTrack.append(",93,94");

		// Usage 1: the select keeps any Componenti row whose id lies in 41 to 149 and is not in
		// sbSkip, and stores it with id_macrotipocomponente 0. The filter is by id alone, so any
		// row in that range is picked whether or not this class inserted it; ids from 150 upward
		// are never taken.
		database.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
	            + "select 1, 1, id_componente, 0 from Componenti where (id_componente >= 41) and (id_componente < 150) and (id_componente not in (" + sbSkip.toString() + "))");
		// Usage 2 uses the same range and the same sbSkip, so its default set is identical to
		// usage 1.
		database.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
	            + "select 1, 2, id_componente, 0 from Componenti where (id_componente >= 41) and (id_componente < 150) and (id_componente not in (" + sbSkip.toString() + "))");
		// Usage 3 with sbSkipTrack: relative to usages 1 and 2 it gains 73 and 89 and loses 52, 80
		// and 88. In both skip lists the rear twins 93 and 94 and the front disc brakes 85 and 86
		// are left out, so every usage keeps brakes 50 and 92.
		database.execSQL("insert into DotazioneIniziale (id_tipologia, id_utilizzo, id_componente, id_macrotipocomponente) "
	            + "select 1, 3, id_componente, 0 from Componenti where (id_componente >= 41) and (id_componente < 150) and (id_componente not in (" + sbSkipTrack.toString() + "))");
	}


	/**
	 * Writes the three usage profiles for type 1 with their coeff_incremento_degrado values and
	 * one translation per language index listed in the block comment below.
	 */
	public void CaricaUtilizzo(SQLiteDatabase database)
	{
/*
		 0 Italiano
      	 1 Inglese
      	 2 Tedesco
      	 3 Spagnolo
      	 4 Francese
*/

		database.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (1,1,'" + m_res.getString(R.string.utilizzo_bdc_sport_ita) + "',1)");
		// The Utilizzo row just above stores the Italian text directly in descrizione with
		// coefficient 1; index 0 repeats that same string as a translation so that all five
		// indices exist for usage 1.
		TranslateUtilizzo(1,0,m_res.getString(R.string.utilizzo_bdc_sport_ita),database);
		// Indices 1 to 4 pair with the _eng, _deu, _esp and _fra resources, matching the index
		// table in the block comment above.
		TranslateUtilizzo(1,1,m_res.getString(R.string.utilizzo_bdc_sport_eng),database);
		TranslateUtilizzo(1,2,m_res.getString(R.string.utilizzo_bdc_sport_deu),database);
		TranslateUtilizzo(1,3,m_res.getString(R.string.utilizzo_bdc_sport_esp),database);
		TranslateUtilizzo(1,4,m_res.getString(R.string.utilizzo_bdc_sport_fra),database);
		// Usage 2 gets coefficient 1.2, the highest of the three; it shares its default component
		// set with usage 1 in CaricaDotazioneIniziale.
		database.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (2,1,'" + m_res.getString(R.string.utilizzo_bdc_racing_ita) + "', 1.2)");
		TranslateUtilizzo(2,0,m_res.getString(R.string.utilizzo_bdc_racing_ita),database);
		TranslateUtilizzo(2,1,m_res.getString(R.string.utilizzo_bdc_racing_eng),database);
		TranslateUtilizzo(2,2,m_res.getString(R.string.utilizzo_bdc_racing_deu),database);
		TranslateUtilizzo(2,3,m_res.getString(R.string.utilizzo_bdc_racing_esp),database);
		TranslateUtilizzo(2,4,m_res.getString(R.string.utilizzo_bdc_racing_fra),database);
		// Usage 3 gets coefficient 1.1 and is the usage CaricaDotazioneIniziale fills from
		// sbSkipTrack instead of sbSkip.
		database.execSQL("insert into Utilizzo (id_utilizzo, id_tipologia, descrizione, coeff_incremento_degrado) values (3,1,'" + m_res.getString(R.string.utilizzo_bdc_track_ita) + "', 1.1)");
		TranslateUtilizzo(3,0,m_res.getString(R.string.utilizzo_bdc_track_ita),database);
		TranslateUtilizzo(3,1,m_res.getString(R.string.utilizzo_bdc_track_eng),database);
		TranslateUtilizzo(3,2,m_res.getString(R.string.utilizzo_bdc_track_deu),database);
		TranslateUtilizzo(3,3,m_res.getString(R.string.utilizzo_bdc_track_esp),database);
		TranslateUtilizzo(3,4,m_res.getString(R.string.utilizzo_bdc_track_fra),database);

	}

	/**
	 * Writes every component of type 1 with its checks, then lets type 1 use all components in
	 * range. Each block calls InsertComponenti(id, Italian label, two integers, database), then
	 * TranslateComponenti for indices 1 to 4; each check sets m_idScadenza, calls InsertScadenza,
	 * then TranslateScadenze for indices 1 to 4 with that same id. Component ids are fixed by hand
	 * and are not written in ascending order; check ids are also hand-set and run from 103 to 164,
	 * then 215 to 242, then 259 to 269, leaving the ranges between unused.
	 */
	public void CaricaComponenti(SQLiteDatabase database)
	{

		// Component 41 opens the range 41 to 149 that CaricaDotazioneIniziale and the final insert
		// select from; ids 44, 48, 49, 51, 54, 56-62 and 79 in that range are not written by this
		// method.
		InsertComponenti(41, m_res.getString(R.string.components_bar_ita),0,140,database);
		TranslateComponenti(41,1,m_res.getString(R.string.components_bar_eng),database);
		TranslateComponenti(41,2,m_res.getString(R.string.components_bar_deu),database);
		TranslateComponenti(41,3,m_res.getString(R.string.components_bar_esp),database);
		TranslateComponenti(41,4,m_res.getString(R.string.components_bar_fra),database);
		// m_idScadenza is set before every InsertScadenza call and not derived from the previous
		// value; the same value is then passed to the four TranslateScadenze calls, so a wrong or
		// repeated number here ties the translations to another check.
		m_idScadenza = 103;
		// Arguments are component id, count, unit code ("M" or "K" in this method), Italian label,
		// and an integer that is 0, 1 or 2 across all calls here.
		InsertScadenza(41,6,"M",m_res.getString(R.string.verifica_integrita_ita),0, database);
		// Uses the field just set rather than a literal, so the translations follow whatever id
		// was assigned above.
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),database);

		// Component 42; its single check 104 is listed in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(42, m_res.getString(R.string.components_stem_ita),0,150,database);
		TranslateComponenti(42,1,m_res.getString(R.string.components_stem_eng),database);
		TranslateComponenti(42,2,m_res.getString(R.string.components_stem_deu),database);
		TranslateComponenti(42,3,m_res.getString(R.string.components_stem_esp),database);
		TranslateComponenti(42,4,m_res.getString(R.string.components_stem_fra),database);

		m_idScadenza = 104;
		// Same label as checks 106, 112, 218, 220 and 222, all of which are also in
		// SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertScadenza(42,6,"M",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		// Component 43, one of the two ids in COMPONENTS_SKIP_FOR_EXPORT_COMP.
		InsertComponenti(43, m_res.getString(R.string.components_headset_ita),0,15,database);
		TranslateComponenti(43,1,m_res.getString(R.string.components_headset_eng),database);
		TranslateComponenti(43,2,m_res.getString(R.string.components_headset_deu),database);
		TranslateComponenti(43,3,m_res.getString(R.string.components_headset_esp),database);
		TranslateComponenti(43,4,m_res.getString(R.string.components_headset_fra),database);
		m_idScadenza = 105;
		// Count 12 with code "M", twice the 6 used for components 41 and 42.
		InsertScadenza(43,12,"M",m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.ingrassaggio_sedi_e_cuscinetti_controllare_gioco_fra),database);

		// Component 45 has four checks, 106 to 109, the first in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(45, m_res.getString(R.string.components_cassette_ita),0,40, database);
		TranslateComponenti(45,1,m_res.getString(R.string.components_cassette_eng),database);
		TranslateComponenti(45,2,m_res.getString(R.string.components_cassette_deu),database);
		TranslateComponenti(45,3,m_res.getString(R.string.components_cassette_esp),database);
		TranslateComponenti(45,4,m_res.getString(R.string.components_cassette_fra),database);

		m_idScadenza = 106;
		// Counts for component 45 rise through 1000, 2000, 2500 and 8000 with code "K" across
		// checks 106 to 109.
		InsertScadenza(45,1000,"K",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		m_idScadenza = 107;
		InsertScadenza(45,2000,"K",m_res.getString(R.string.pulire_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_fra),database);

		m_idScadenza = 108;
		// This check passes 1 as the last integer, unlike the 0 of checks 106 and 107.
		InsertScadenza(45,2500,"K",m_res.getString(R.string.verificare_usura_denti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_denti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_denti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_denti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_denti_fra),database);

		m_idScadenza = 109;
		// Seven-argument overload with an extra true; across this method that form appears only on
		// checks whose integer argument is 2, while several other 2-valued checks, such as 111,
		// use the six-argument form.
		InsertScadenza(45,8000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		// Component 46; of its two checks, 110 is in SCADENZE_NON_VALIDE_PER_RICAMBI and 111 is
		// not.
		InsertComponenti(46, m_res.getString(R.string.components_bottombracket_ita),0,35,database);
		TranslateComponenti(46,1,m_res.getString(R.string.components_bottombracket_eng),database);
		TranslateComponenti(46,2,m_res.getString(R.string.components_bottombracket_deu),database);
		TranslateComponenti(46,3,m_res.getString(R.string.components_bottombracket_esp),database);
		TranslateComponenti(46,4,m_res.getString(R.string.components_bottombracket_fra),database);

		m_idScadenza = 110;
		InsertScadenza(46,2500,"K",m_res.getString(R.string.controllare_serraggio_e_cuscinetti_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_e_cuscinetti_fra),database);

		m_idScadenza = 111;
		// Value 2 with the six-argument overload, so no true flag, unlike check 109 above.
		InsertScadenza(46,15000,"K",m_res.getString(R.string.consigliata_sostituzione_cuscinetti_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_cuscinetti_fra),database);

		// Component 47, whose only check 112 is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(47, m_res.getString(R.string.components_derailleurhanger_ita),0,80,database);
		TranslateComponenti(47,1,m_res.getString(R.string.components_derailleurhanger_eng),database);
		TranslateComponenti(47,2,m_res.getString(R.string.components_derailleurhanger_deu),database);
		TranslateComponenti(47,3,m_res.getString(R.string.components_derailleurhanger_esp),database);
		TranslateComponenti(47,4,m_res.getString(R.string.components_derailleurhanger_fra),database);

		m_idScadenza = 112;
		InsertScadenza(47,1000,"K",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		// Component 50 is the first entry of RICAMBI_INVERTIBILI_FRONT; its rear twin is 92,
		// inserted near the end with the same third argument 1 and fourth argument 131 instead of
		// 130.
		InsertComponenti(50, m_res.getString(R.string.components_brake_front_ita),1,130,database);
		TranslateComponenti(50,1,m_res.getString(R.string.components_brake_front_eng),database);
		TranslateComponenti(50,2,m_res.getString(R.string.components_brake_front_deu),database);
		TranslateComponenti(50,3,m_res.getString(R.string.components_brake_front_esp),database);
		TranslateComponenti(50,4,m_res.getString(R.string.components_brake_front_fra),database);

		m_idScadenza = 113;
		// Checks 113 to 115 are the first group of RICAMBI_SCADENZE_FRONT and mirror checks 259 to
		// 261 of component 92, with the same labels, counts and integers.
		InsertScadenza(50,12,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),database);

		m_idScadenza = 114;
		InsertScadenza(50,1200,"K",m_res.getString(R.string.verificare_usura_pattini_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pattini_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pattini_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pattini_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pattini_fra),database);

		m_idScadenza = 115;
		// Closing check of the component 50 group; changing its id would break the match with the
		// 115 entry in RICAMBI_SCADENZE_FRONT.
		InsertScadenza(50,5500,"K",m_res.getString(R.string.consigliata_sostituzione_pattini_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pattini_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pattini_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pattini_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pattini_fra),database);

		// Component 52 is in ID_COMPONENTI_RUOTE_POST and is the rear wheel kept by usages 1 and
		// 2; it has four checks, 116 to 119.
		InsertComponenti(52, m_res.getString(R.string.components_clincherwheel_rear_ita),2,100,database);
		TranslateComponenti(52,1,m_res.getString(R.string.components_clincherwheel_rear_eng),database);
		TranslateComponenti(52,2,m_res.getString(R.string.components_clincherwheel_rear_deu),database);
		TranslateComponenti(52,3,m_res.getString(R.string.components_clincherwheel_rear_esp),database);
		TranslateComponenti(52,4,m_res.getString(R.string.components_clincherwheel_rear_fra),database);

		m_idScadenza = 116;
		InsertScadenza(52,12,"M",m_res.getString(R.string.verificare_equilibratura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),database);

		m_idScadenza = 117;
		InsertScadenza(52,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 118;
		// The rear wheels 52, 74 and 87 get this label with count 8500; wheel 73 gets it with 7500
		// (check 120).
		InsertScadenza(52,8500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),database);

		m_idScadenza = 119;
		InsertScadenza(52,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 73, second entry of ID_COMPONENTI_RUOTE_POST; it is skipped for usages 1 and 2
		// and kept for usage 3. Unlike 52 it has no verificare_equilibratura check.
		InsertComponenti(73, m_res.getString(R.string.components_monocoquewheel_rear_ita),2,100,database);
		TranslateComponenti(73,1,m_res.getString(R.string.components_monocoquewheel_rear_eng),database);
		TranslateComponenti(73,2,m_res.getString(R.string.components_monocoquewheel_rear_deu),database);
		TranslateComponenti(73,3,m_res.getString(R.string.components_monocoquewheel_rear_esp),database);
		TranslateComponenti(73,4,m_res.getString(R.string.components_monocoquewheel_rear_fra),database);

		m_idScadenza = 120;
		InsertScadenza(73,7500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),database);

		m_idScadenza = 121;
		InsertScadenza(73,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 122;
		InsertScadenza(73,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 74, third entry of ID_COMPONENTI_RUOTE_POST; both skip lists exclude it, so no
		// usage gets it by default. Its checks 123 to 125 copy the labels and counts of 118, 117
		// and 119.
		InsertComponenti(74, m_res.getString(R.string.components_spokedwheel_rear_ita),2,100,database);
		TranslateComponenti(74,1,m_res.getString(R.string.components_spokedwheel_rear_eng),database);
		TranslateComponenti(74,2,m_res.getString(R.string.components_spokedwheel_rear_deu),database);
		TranslateComponenti(74,3,m_res.getString(R.string.components_spokedwheel_rear_esp),database);
		TranslateComponenti(74,4,m_res.getString(R.string.components_spokedwheel_rear_fra),database);

		m_idScadenza = 123;
		InsertScadenza(74,8500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),database);

		m_idScadenza = 124;
		InsertScadenza(74,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 125;
		InsertScadenza(74,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 53 is the second entry of RICAMBI_INVERTIBILI_FRONT, paired with 55; its
		// checks 126 to 129 form the second group of RICAMBI_SCADENZE_FRONT.
		InsertComponenti(53, m_res.getString(R.string.components_fronttiretube_ita),3,110,database);
		TranslateComponenti(53,1,m_res.getString(R.string.components_fronttiretube_eng),database);
		TranslateComponenti(53,2,m_res.getString(R.string.components_fronttiretube_deu),database);
		TranslateComponenti(53,3,m_res.getString(R.string.components_fronttiretube_esp),database);
		TranslateComponenti(53,4,m_res.getString(R.string.components_fronttiretube_fra),database);

		m_idScadenza = 126;
		// Count 1500 here against 1300 for the matching rear check 130, so twin checks share
		// labels but not always counts.
		InsertScadenza(53,1500,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 127;
		InsertScadenza(53,6000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		m_idScadenza = 128;
		// Checks 128 and 129 are in both RICAMBI_SCADENZE_FRONT and
		// SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertScadenza(53,3500,"K",m_res.getString(R.string.controllare_camera_d_aria_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_camera_d_aria_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_camera_d_aria_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_camera_d_aria_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_camera_d_aria_fra),database);

		m_idScadenza = 129;
		InsertScadenza(53,24,"M",m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra),database);

		// Component 55, rear twin of 53, with third argument 4 where 53 has 3 and fourth argument
		// 120 where 53 has 110; its checks 130 to 133 mirror 126 to 129 in order.
		InsertComponenti(55, m_res.getString(R.string.components_reartiretube_ita),4,120,database);
		TranslateComponenti(55,1,m_res.getString(R.string.components_reartiretube_eng),database);
		TranslateComponenti(55,2,m_res.getString(R.string.components_reartiretube_deu),database);
		TranslateComponenti(55,3,m_res.getString(R.string.components_reartiretube_esp),database);
		TranslateComponenti(55,4,m_res.getString(R.string.components_reartiretube_fra),database);

		m_idScadenza = 130;
		InsertScadenza(55,1300,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 131;
		InsertScadenza(55,5500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		m_idScadenza = 132;
		// Checks 132 and 133 are also listed in SCADENZE_NON_VALIDE_PER_RICAMBI, mirroring 128 and
		// 129 on the front.
		InsertScadenza(55,3500,"K",m_res.getString(R.string.controllare_camera_d_aria_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_camera_d_aria_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_camera_d_aria_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_camera_d_aria_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_camera_d_aria_fra),database);

		m_idScadenza = 133;
		InsertScadenza(55,24,"M",m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_camera_d_aria_fra),database);

		// Component 75 is skipped by both default lists but still listed as an alternative in
		// RICAMBI_INVERTIBILI_FRONT, paired with 76; its checks are 134 to 136.
		InsertComponenti(75, m_res.getString(R.string.components_fronttiretubular_ita),3,110,database);
		TranslateComponenti(75,1,m_res.getString(R.string.components_fronttiretubular_eng),database);
		TranslateComponenti(75,2,m_res.getString(R.string.components_fronttiretubular_deu),database);
		TranslateComponenti(75,3,m_res.getString(R.string.components_fronttiretubular_esp),database);
		TranslateComponenti(75,4,m_res.getString(R.string.components_fronttiretubular_fra),database);

		m_idScadenza = 134;
		InsertScadenza(75,1500,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 135;
		InsertScadenza(75,6000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		m_idScadenza = 136;
		// Check 136 is in SCADENZE_NON_VALIDE_PER_RICAMBI; the rear mirror 139 below is too.
		InsertScadenza(75,3500,"K",m_res.getString(R.string.controllare_incollaggio_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_incollaggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_incollaggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_incollaggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_incollaggio_fra),database);

		// Component 76, rear twin of 75 with the same 4 and 120 arguments as 55; its checks 137 to
		// 139 line up with 134 to 136.
		InsertComponenti(76, m_res.getString(R.string.components_reartiretubular_ita),4,120,database);
		TranslateComponenti(76,1,m_res.getString(R.string.components_reartiretubular_eng),database);
		TranslateComponenti(76,2,m_res.getString(R.string.components_reartiretubular_deu),database);
		TranslateComponenti(76,3,m_res.getString(R.string.components_reartiretubular_esp),database);
		TranslateComponenti(76,4,m_res.getString(R.string.components_reartiretubular_fra),database);

		m_idScadenza = 137;
		InsertScadenza(76,1300,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 138;
		InsertScadenza(76,5500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		m_idScadenza = 139;
		InsertScadenza(76,3500,"K",m_res.getString(R.string.controllare_incollaggio_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_incollaggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_incollaggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_incollaggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_incollaggio_fra),database);

		// Component 77 has only two checks, 140 and 141, so its group in RICAMBI_SCADENZE_FRONT is
		// two ids long, unlike the three or four of its neighbours.
		InsertComponenti(77, m_res.getString(R.string.components_fronttiretubeless_ita),3,110,database);
		TranslateComponenti(77,1,m_res.getString(R.string.components_fronttiretubeless_eng),database);
		TranslateComponenti(77,2,m_res.getString(R.string.components_fronttiretubeless_deu),database);
		TranslateComponenti(77,3,m_res.getString(R.string.components_fronttiretubeless_esp),database);
		TranslateComponenti(77,4,m_res.getString(R.string.components_fronttiretubeless_fra),database);

		m_idScadenza = 140;
		InsertScadenza(77,1500,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 141;
		InsertScadenza(77,6000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		// Component 78, rear twin of 77, with checks 142 and 143 matching 140 and 141 by position.
		InsertComponenti(78, m_res.getString(R.string.components_reartiretubeless_ita),4,120,database);
		TranslateComponenti(78,1,m_res.getString(R.string.components_reartiretubeless_eng),database);
		TranslateComponenti(78,2,m_res.getString(R.string.components_reartiretubeless_deu),database);
		TranslateComponenti(78,3,m_res.getString(R.string.components_reartiretubeless_esp),database);
		TranslateComponenti(78,4,m_res.getString(R.string.components_reartiretubeless_fra),database);

		m_idScadenza = 142;
		InsertScadenza(78,1300,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 143;
		InsertScadenza(78,5500,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		// Component 63 with four checks, 144 to 147; only 144, the shortest interval at count 500,
		// is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(63, m_res.getString(R.string.components_chain_ita),0,50,database);
		TranslateComponenti(63,1,m_res.getString(R.string.components_chain_eng),database);
		TranslateComponenti(63,2,m_res.getString(R.string.components_chain_deu),database);
		TranslateComponenti(63,3,m_res.getString(R.string.components_chain_esp),database);
		TranslateComponenti(63,4,m_res.getString(R.string.components_chain_fra),database);

		m_idScadenza = 144;
		InsertScadenza(63,500,"K",m_res.getString(R.string.oliare_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.oliare_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.oliare_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.oliare_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.oliare_fra),database);
		// No blank line separates the 144 and 145 blocks, but the pattern is the same: set the id,
		// then insert, then translate.
		m_idScadenza = 145;
		InsertScadenza(63,1500,"K",m_res.getString(R.string.pulire_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_fra),database);

		m_idScadenza = 146;
		InsertScadenza(63,3500,"K",m_res.getString(R.string.verificare_usura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_fra),database);

		m_idScadenza = 147;
		InsertScadenza(63,7000,"K",m_res.getString(R.string.consigliata_sostituzione_ita),2,true, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_fra),database);

		// Component 64 uses 8 as its third argument, a value no other component here uses; its
		// checks are 148 to 150.
		InsertComponenti(64, m_res.getString(R.string.components_crank_ita),8,30,database);
		TranslateComponenti(64,1,m_res.getString(R.string.components_crank_eng),database);
		TranslateComponenti(64,2,m_res.getString(R.string.components_crank_deu),database);
		TranslateComponenti(64,3,m_res.getString(R.string.components_crank_esp),database);
		TranslateComponenti(64,4,m_res.getString(R.string.components_crank_fra),database);

		m_idScadenza = 148;
		InsertScadenza(64,1500,"K",m_res.getString(R.string.pulire_corone_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_corone_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_corone_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_corone_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_corone_fra),database);

		m_idScadenza = 149;
		InsertScadenza(64,2500,"K",m_res.getString(R.string.verificare_serraggio_corone_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_serraggio_corone_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_serraggio_corone_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_serraggio_corone_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_serraggio_corone_fra),database);

		m_idScadenza = 150;
		InsertScadenza(64,6000,"K",m_res.getString(R.string.verificare_usura_corone_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_corone_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_corone_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_corone_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_corone_fra),database);

		// Component 65; its checks 151 to 153 are in none of the public id lists.
		InsertComponenti(65, m_res.getString(R.string.components_shifters_ita),0,60,database);
		TranslateComponenti(65,1,m_res.getString(R.string.components_shifters_eng),database);
		TranslateComponenti(65,2,m_res.getString(R.string.components_shifters_deu),database);
		TranslateComponenti(65,3,m_res.getString(R.string.components_shifters_esp),database);
		TranslateComponenti(65,4,m_res.getString(R.string.components_shifters_fra),database);

		m_idScadenza = 151;
		InsertScadenza(65,12,"M",m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_ed_ingrassaggio_cavi_fra),database);

		m_idScadenza = 152;
		InsertScadenza(65,12,"M",m_res.getString(R.string.verifica_integrita_guaine_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_guaine_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_guaine_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_guaine_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_guaine_fra),database);

		m_idScadenza = 153;
		InsertScadenza(65,7500,"K",m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_guaine_e_cavi_fra),database);

		// Component 66; check 155 is in SCADENZE_NON_VALIDE_PER_RICAMBI, 154 is not.
		InsertComponenti(66, m_res.getString(R.string.components_rearderailleur_ita),0,70,database);
		TranslateComponenti(66,1,m_res.getString(R.string.components_rearderailleur_eng),database);
		TranslateComponenti(66,2,m_res.getString(R.string.components_rearderailleur_deu),database);
		TranslateComponenti(66,3,m_res.getString(R.string.components_rearderailleur_esp),database);
		TranslateComponenti(66,4,m_res.getString(R.string.components_rearderailleur_fra),database);

		m_idScadenza = 154;
		InsertScadenza(66,12,"M",m_res.getString(R.string.pulire_ed_ingrassare_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_ed_ingrassare_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_ed_ingrassare_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_ed_ingrassare_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_ed_ingrassare_fra),database);

		m_idScadenza = 155;
		InsertScadenza(66,12,"M",m_res.getString(R.string.verifica_serraggio_bulloni_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_serraggio_bulloni_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_serraggio_bulloni_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_serraggio_bulloni_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_serraggio_bulloni_fra),database);

		// Component 67 reuses the two labels of component 66, but its first check has count 18
		// instead of 12; check 157 is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(67, m_res.getString(R.string.components_frontderailleur_ita),0,90,database);
		TranslateComponenti(67,1,m_res.getString(R.string.components_frontderailleur_eng),database);
		TranslateComponenti(67,2,m_res.getString(R.string.components_frontderailleur_deu),database);
		TranslateComponenti(67,3,m_res.getString(R.string.components_frontderailleur_esp),database);
		TranslateComponenti(67,4,m_res.getString(R.string.components_frontderailleur_fra),database);

		m_idScadenza = 156;
		InsertScadenza(67,18,"M",m_res.getString(R.string.pulire_ed_ingrassare_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.pulire_ed_ingrassare_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.pulire_ed_ingrassare_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.pulire_ed_ingrassare_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.pulire_ed_ingrassare_fra),database);

		m_idScadenza = 157;
		InsertScadenza(67,12,"M",m_res.getString(R.string.verifica_serraggio_bulloni_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_serraggio_bulloni_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_serraggio_bulloni_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_serraggio_bulloni_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_serraggio_bulloni_fra),database);

		// Component 68 with one check, 158.
		InsertComponenti(68, m_res.getString(R.string.components_pedals_ita),0,180,database);
		TranslateComponenti(68,1,m_res.getString(R.string.components_pedals_eng),database);
		TranslateComponenti(68,2,m_res.getString(R.string.components_pedals_deu),database);
		TranslateComponenti(68,3,m_res.getString(R.string.components_pedals_esp),database);
		TranslateComponenti(68,4,m_res.getString(R.string.components_pedals_fra),database);

		m_idScadenza = 158;
		InsertScadenza(68,12,"M",m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_cuscinetti_pulire_ed_ingrassare_fra),database);

		// Component 69; its only check, 159, is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(69, m_res.getString(R.string.components_seat_ita),0,160,database);
		TranslateComponenti(69,1,m_res.getString(R.string.components_seat_eng),database);
		TranslateComponenti(69,2,m_res.getString(R.string.components_seat_deu),database);
		TranslateComponenti(69,3,m_res.getString(R.string.components_seat_esp),database);
		TranslateComponenti(69,4,m_res.getString(R.string.components_seat_fra),database);

		m_idScadenza = 159;
		InsertScadenza(69,12,"M",m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_carrello_e_serraggio_bulloni_fra),database);

		// Component 70, the second id of COMPONENTS_SKIP_FOR_EXPORT_COMP, with one check, 160.
		InsertComponenti(70, m_res.getString(R.string.components_frame_ita),0,10,database);
		TranslateComponenti(70,1,m_res.getString(R.string.components_frame_eng),database);
		TranslateComponenti(70,2,m_res.getString(R.string.components_frame_deu),database);
		TranslateComponenti(70,3,m_res.getString(R.string.components_frame_esp),database);
		TranslateComponenti(70,4,m_res.getString(R.string.components_frame_fra),database);

		m_idScadenza = 160;
		InsertScadenza(70,18,"M",m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra),database);

		// Component 71 shares the label of check 160 but with count 14.
		InsertComponenti(71, m_res.getString(R.string.components_fork_ita),0,20,database);
		TranslateComponenti(71,1,m_res.getString(R.string.components_fork_eng),database);
		TranslateComponenti(71,2,m_res.getString(R.string.components_fork_deu),database);
		TranslateComponenti(71,3,m_res.getString(R.string.components_fork_esp),database);
		TranslateComponenti(71,4,m_res.getString(R.string.components_fork_fra),database);

		m_idScadenza = 161;
		InsertScadenza(71,14,"M",m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra),database);

		// Component 72 uses 7 as its third argument; its checks 162 to 164 end the first check
		// range, and 162 and 163 are in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(72, m_res.getString(R.string.components_seatpost_ita),7,170,database);
		TranslateComponenti(72,1,m_res.getString(R.string.components_seatpost_eng),database);
		TranslateComponenti(72,2,m_res.getString(R.string.components_seatpost_deu),database);
		TranslateComponenti(72,3,m_res.getString(R.string.components_seatpost_esp),database);
		TranslateComponenti(72,4,m_res.getString(R.string.components_seatpost_fra),database);

		m_idScadenza = 162;
		InsertScadenza(72,12,"M",m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.rimuovere_pulire_ed_ingrassare_fra),database);

		m_idScadenza = 163;
		InsertScadenza(72,8,"M",m_res.getString(R.string.controllare_serraggio_bulloni_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_bulloni_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_bulloni_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_bulloni_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_bulloni_fra),database);

		m_idScadenza = 164;
		InsertScadenza(72,12,"M",m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_nei_punti_di_sollecitazione_fra),database);

		// Component 80 resumes check numbering at 215 after 164. It is kept by usages 1 and 2 but
		// dropped by usage 3 in CaricaDotazioneIniziale.
		InsertComponenti(80, m_res.getString(R.string.components_bikecomputer_ita),11,165,database);
		TranslateComponenti(80,1,m_res.getString(R.string.components_bikecomputer_eng),database);
		TranslateComponenti(80,2,m_res.getString(R.string.components_bikecomputer_deu),database);
		TranslateComponenti(80,3,m_res.getString(R.string.components_bikecomputer_esp),database);
		TranslateComponenti(80,4,m_res.getString(R.string.components_bikecomputer_fra),database);

		m_idScadenza = 215;
		InsertScadenza(80,8,"M",m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_filo_e_pulire_contatti_del_supporto_fra),database);

		m_idScadenza = 216;
		InsertScadenza(80,30,"M",m_res.getString(R.string.consigliata_sostituzione_batteria_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_batteria_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_batteria_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_batteria_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_batteria_fra),database);



		// Component 81 shares the 11 and 165 arguments with 80 but is in both skip lists, so no
		// usage gets it by default; the final insert below still allows it for type 1.
		InsertComponenti(81, m_res.getString(R.string.components_bikecomputerwireless_ita),11,165,database);
		TranslateComponenti(81,1,m_res.getString(R.string.components_bikecomputerwireless_eng),database);
		TranslateComponenti(81,2,m_res.getString(R.string.components_bikecomputerwireless_deu),database);
		TranslateComponenti(81,3,m_res.getString(R.string.components_bikecomputerwireless_esp),database);
		TranslateComponenti(81,4,m_res.getString(R.string.components_bikecomputerwireless_fra),database);

		m_idScadenza = 217;
		InsertScadenza(81,30,"M",m_res.getString(R.string.consigliata_sostituzione_delle_batterie_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_delle_batterie_fra),database);

		// Component 82; its only check, 218, is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(82, m_res.getString(R.string.components_seatclamp_ita),0,175,database);
		TranslateComponenti(82,1,m_res.getString(R.string.components_seatclamp_eng),database);
		TranslateComponenti(82,2,m_res.getString(R.string.components_seatclamp_deu),database);
		TranslateComponenti(82,3,m_res.getString(R.string.components_seatclamp_esp),database);
		TranslateComponenti(82,4,m_res.getString(R.string.components_seatclamp_fra),database);

		m_idScadenza = 218;
		InsertScadenza(82,10,"M",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		// Component 83 uses 13 as its third argument; check 220 is in
		// SCADENZE_NON_VALIDE_PER_RICAMBI and 219 is not.
		InsertComponenti(83, m_res.getString(R.string.components_quickrelease_ita),13,105,database);
		TranslateComponenti(83,1,m_res.getString(R.string.components_quickrelease_eng),database);
		TranslateComponenti(83,2,m_res.getString(R.string.components_quickrelease_deu),database);
		TranslateComponenti(83,3,m_res.getString(R.string.components_quickrelease_esp),database);
		TranslateComponenti(83,4,m_res.getString(R.string.components_quickrelease_fra),database);

		m_idScadenza = 219;
		InsertScadenza(83,18,"M",m_res.getString(R.string.verifica_integrita_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),database);

		m_idScadenza = 220;
		InsertScadenza(83,10,"M",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		// Component 84 repeats the check pattern of 83, with counts 16 and 10 instead of 18 and
		// 10; check 222 is in SCADENZE_NON_VALIDE_PER_RICAMBI.
		InsertComponenti(84, m_res.getString(R.string.components_bottlecage_ita),0,165,database);
		TranslateComponenti(84,1,m_res.getString(R.string.components_bottlecage_eng),database);
		TranslateComponenti(84,2,m_res.getString(R.string.components_bottlecage_deu),database);
		TranslateComponenti(84,3,m_res.getString(R.string.components_bottlecage_esp),database);
		TranslateComponenti(84,4,m_res.getString(R.string.components_bottlecage_fra),database);

		m_idScadenza = 221;
		InsertScadenza(84,16,"M",m_res.getString(R.string.verifica_integrita_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verifica_integrita_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verifica_integrita_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verifica_integrita_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verifica_integrita_fra),database);

		m_idScadenza = 222;
		InsertScadenza(84,10,"M",m_res.getString(R.string.controllare_serraggio_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_serraggio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_serraggio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_serraggio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_serraggio_fra),database);

		// Component 85 is the last entry of RICAMBI_INVERTIBILI_FRONT, paired with 93; its checks
		// 223 to 226 are the last group of RICAMBI_SCADENZE_FRONT.
		InsertComponenti(85, m_res.getString(R.string.components_hydraulicdiskbrake_front_ita),1,130,database);
		TranslateComponenti(85,1,m_res.getString(R.string.components_hydraulicdiskbrake_front_eng),database);
		TranslateComponenti(85,2,m_res.getString(R.string.components_hydraulicdiskbrake_front_deu),database);
		TranslateComponenti(85,3,m_res.getString(R.string.components_hydraulicdiskbrake_front_esp),database);
		TranslateComponenti(85,4,m_res.getString(R.string.components_hydraulicdiskbrake_front_fra),database);

		m_idScadenza = 223;
		// Count 12 with code "M" and integer 2, mirrored by check 262 on the rear.
		InsertScadenza(85,12,"M",m_res.getString(R.string.sostituire_olio_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_fra),database);

		m_idScadenza = 224;
		InsertScadenza(85,700,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),database);

		m_idScadenza = 225;
		InsertScadenza(85,2000,"K",m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra),database);

		m_idScadenza = 226;
		InsertScadenza(85,5000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),database);

		// Component 86 comes fifth in RICAMBI_INVERTIBILI_FRONT, ahead of 85, so its checks 227 to
		// 230 precede 223 to 226 in RICAMBI_SCADENZE_FRONT even though their ids are higher.
		InsertComponenti(86, m_res.getString(R.string.components_mechanicdiskbrake_front_ita),1,130,database);
		TranslateComponenti(86,1,m_res.getString(R.string.components_mechanicdiskbrake_front_eng),database);
		TranslateComponenti(86,2,m_res.getString(R.string.components_mechanicdiskbrake_front_deu),database);
		TranslateComponenti(86,3,m_res.getString(R.string.components_mechanicdiskbrake_front_esp),database);
		TranslateComponenti(86,4,m_res.getString(R.string.components_mechanicdiskbrake_front_fra),database);

		m_idScadenza = 227;
		InsertScadenza(86,10,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),database);

		m_idScadenza = 228;
		InsertScadenza(86,700,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),database);

		m_idScadenza = 229;
		// Integer 2 without the true flag; the rear twin 268 matches it.
		InsertScadenza(86,2000,"K",m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra),database);

		m_idScadenza = 230;
		InsertScadenza(86,5000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),database);

		// Component 87, last entry of ID_COMPONENTI_RUOTE_POST; unlike 52, 73 and 74 it has no
		// controllare_usura_piste_frenanti check. Both skip lists exclude it.
		InsertComponenti(87, m_res.getString(R.string.components_diskwheel_rear_ita),2,100,database);
		TranslateComponenti(87,1,m_res.getString(R.string.components_diskwheel_rear_eng),database);
		TranslateComponenti(87,2,m_res.getString(R.string.components_diskwheel_rear_deu),database);
		TranslateComponenti(87,3,m_res.getString(R.string.components_diskwheel_rear_esp),database);
		TranslateComponenti(87,4,m_res.getString(R.string.components_diskwheel_rear_fra),database);

		m_idScadenza = 231;
		InsertScadenza(87,12,"M",m_res.getString(R.string.verificare_equilibratura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),database);

		m_idScadenza = 232;
		InsertScadenza(87,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 233;
		InsertScadenza(87,8500,"K",m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_corpetto_e_cuscinetti_ruota_libera_fra),database);

		// Component 88, first entry of ID_COMPONENTI_RUOTE_ANT and the front wheel kept by usages
		// 1 and 2; its checks 234 to 236 mirror 116, 117 and 119 of rear wheel 52.
		InsertComponenti(88, m_res.getString(R.string.components_clincherwheel_front_ita),2,99,database);
		TranslateComponenti(88,1,m_res.getString(R.string.components_clincherwheel_front_eng),database);
		TranslateComponenti(88,2,m_res.getString(R.string.components_clincherwheel_front_deu),database);
		TranslateComponenti(88,3,m_res.getString(R.string.components_clincherwheel_front_esp),database);
		TranslateComponenti(88,4,m_res.getString(R.string.components_clincherwheel_front_fra),database);

		m_idScadenza = 234;
		InsertScadenza(88,12,"M",m_res.getString(R.string.verificare_equilibratura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),database);

		m_idScadenza = 235;
		InsertScadenza(88,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 236;
		InsertScadenza(88,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 89 is kept by usage 3 only, which matches its rear partner 73; it has two
		// checks, 237 and 238.
		InsertComponenti(89, m_res.getString(R.string.components_monocoquewheel_front_ita),2,99,database);
		TranslateComponenti(89,1,m_res.getString(R.string.components_monocoquewheel_front_eng),database);
		TranslateComponenti(89,2,m_res.getString(R.string.components_monocoquewheel_front_deu),database);
		TranslateComponenti(89,3,m_res.getString(R.string.components_monocoquewheel_front_esp),database);
		TranslateComponenti(89,4,m_res.getString(R.string.components_monocoquewheel_front_fra),database);

		m_idScadenza = 237;
		InsertScadenza(89,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 238;
		InsertScadenza(89,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 90 is in both skip lists, like its rear partner 74.
		InsertComponenti(90, m_res.getString(R.string.components_spokedwheel_front_ita),2,99,database);
		TranslateComponenti(90,1,m_res.getString(R.string.components_spokedwheel_front_eng),database);
		TranslateComponenti(90,2,m_res.getString(R.string.components_spokedwheel_front_deu),database);
		TranslateComponenti(90,3,m_res.getString(R.string.components_spokedwheel_front_esp),database);
		TranslateComponenti(90,4,m_res.getString(R.string.components_spokedwheel_front_fra),database);

		m_idScadenza = 239;
		InsertScadenza(90,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		m_idScadenza = 240;
		InsertScadenza(90,16,"M",m_res.getString(R.string.controllare_usura_piste_frenanti_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.controllare_usura_piste_frenanti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.controllare_usura_piste_frenanti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.controllare_usura_piste_frenanti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.controllare_usura_piste_frenanti_fra),database);

		// Component 91 is in both skip lists and, like 87, has no controllare_usura_piste_frenanti
		// check; its checks 241 and 242 close the second check range.
		InsertComponenti(91, m_res.getString(R.string.components_diskwheel_front_ita),2,99,database);
		TranslateComponenti(91,1,m_res.getString(R.string.components_diskwheel_front_eng),database);
		TranslateComponenti(91,2,m_res.getString(R.string.components_diskwheel_front_deu),database);
		TranslateComponenti(91,3,m_res.getString(R.string.components_diskwheel_front_esp),database);
		TranslateComponenti(91,4,m_res.getString(R.string.components_diskwheel_front_fra),database);

		m_idScadenza = 241;
		InsertScadenza(91,12,"M",m_res.getString(R.string.verificare_equilibratura_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_equilibratura_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_equilibratura_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_equilibratura_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_equilibratura_fra),database);

		m_idScadenza = 242;
		InsertScadenza(91,18,"M",m_res.getString(R.string.verificare_cuscinetti_del_mozzo_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_cuscinetti_del_mozzo_fra),database);

		// Component 92, rear twin of 50; check numbering jumps from 242 to 259 here, and 259 to
		// 261 open RICAMBI_SCADENZE_REAR.
		InsertComponenti(92, m_res.getString(R.string.components_brake_rear_ita),1,131,database);
		TranslateComponenti(92,1,m_res.getString(R.string.components_brake_rear_eng),database);
		TranslateComponenti(92,2,m_res.getString(R.string.components_brake_rear_deu),database);
		TranslateComponenti(92,3,m_res.getString(R.string.components_brake_rear_esp),database);
		TranslateComponenti(92,4,m_res.getString(R.string.components_brake_rear_fra),database);

		m_idScadenza = 259;
		InsertScadenza(92,12,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),database);

		m_idScadenza = 260;
		InsertScadenza(92,1200,"K",m_res.getString(R.string.verificare_usura_pattini_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pattini_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pattini_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pattini_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pattini_fra),database);

		m_idScadenza = 261;
		InsertScadenza(92,5500,"K",m_res.getString(R.string.consigliata_sostituzione_pattini_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pattini_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pattini_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pattini_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pattini_fra),database);

		// Component 93, rear twin of 85 and last entry of RICAMBI_INVERTIBILI_REAR; checks 262 to
		// 265 copy the labels, counts and integers of 223 to 226.
		InsertComponenti(93, m_res.getString(R.string.components_hydraulicdiskbrake_rear_ita),1,131,database);
		TranslateComponenti(93,1,m_res.getString(R.string.components_hydraulicdiskbrake_rear_eng),database);
		TranslateComponenti(93,2,m_res.getString(R.string.components_hydraulicdiskbrake_rear_deu),database);
		TranslateComponenti(93,3,m_res.getString(R.string.components_hydraulicdiskbrake_rear_esp),database);
		TranslateComponenti(93,4,m_res.getString(R.string.components_hydraulicdiskbrake_rear_fra),database);

		m_idScadenza = 262;
		InsertScadenza(93,12,"M",m_res.getString(R.string.sostituire_olio_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_olio_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_olio_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_olio_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_olio_fra),database);

		m_idScadenza = 263;
		InsertScadenza(93,700,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),database);

		m_idScadenza = 264;
		InsertScadenza(93,2000,"K",m_res.getString(R.string.consigliata_sostituzione_pastiglie_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.consigliata_sostituzione_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.consigliata_sostituzione_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.consigliata_sostituzione_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.consigliata_sostituzione_pastiglie_fra),database);

		m_idScadenza = 265;
		InsertScadenza(93,5000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),database);

		// Component 94, rear twin of 86; checks 266 to 269 match 227 to 230 and are the last ids
		// written by this method.
		InsertComponenti(94, m_res.getString(R.string.components_mechanicdiskbrake_rear_ita),1,131,database);
		TranslateComponenti(94,1,m_res.getString(R.string.components_mechanicdiskbrake_rear_eng),database);
		TranslateComponenti(94,2,m_res.getString(R.string.components_mechanicdiskbrake_rear_deu),database);
		TranslateComponenti(94,3,m_res.getString(R.string.components_mechanicdiskbrake_rear_esp),database);
		TranslateComponenti(94,4,m_res.getString(R.string.components_mechanicdiskbrake_rear_fra),database);

		m_idScadenza = 266;
		InsertScadenza(94,10,"M",m_res.getString(R.string.verificare_guaine_e_cavi_ita),0, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_guaine_e_cavi_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_guaine_e_cavi_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_guaine_e_cavi_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_guaine_e_cavi_fra),database);

		m_idScadenza = 267;
		InsertScadenza(94,700,"K",m_res.getString(R.string.verificare_usura_pastiglie_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_pastiglie_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_pastiglie_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_pastiglie_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_pastiglie_fra),database);

		m_idScadenza = 268;
		InsertScadenza(94,2000,"K",m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_ita),2, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.sostituire_pastiglie_e_registrare_cavetti_fra),database);

		m_idScadenza = 269;
		// Last check written; anything added after the final insert below would not be included in
		// ComponentiTipologiaBici for type 1.
		InsertScadenza(94,5000,"K",m_res.getString(R.string.verificare_usura_disco_ita),1, database);
		TranslateScadenze(m_idScadenza,1,m_res.getString(R.string.verificare_usura_disco_eng),database);
		TranslateScadenze(m_idScadenza,2,m_res.getString(R.string.verificare_usura_disco_deu),database);
		TranslateScadenze(m_idScadenza,3,m_res.getString(R.string.verificare_usura_disco_esp),database);
		TranslateScadenze(m_idScadenza,4,m_res.getString(R.string.verificare_usura_disco_fra),database);

		//
		// Le bici CITY possono avere tutti i componenti
		//
		database.execSQL("insert into ComponentiTipologiaBici (id_componente,id_tipologia) "
						+ "select id_componente, 1 from componenti where (id_componente >= 41) and (id_componente < 150)");

	}

}
