/*
 * Defines the database name, a version number, one SQL "create table" statement per table, and a
 * list of table names. Each statement is a single string built by joining literals. Nothing here
 * runs the SQL; it takes effect only when other code executes it. No statement declares a foreign
 * key, so the links between tables, such as id_bici or id_componente appearing in many of them,
 * hold only by matching values. Every field except the array is a static final int or string built
 * from literals, so Java copies its value into each reading class at compile time, and edits reach
 * those classes only after they are recompiled.
 */
package it.obvaria.bikeactivitylib.db;

public class DBStructure {
	
	 public static final int DATABASE_VERSION = 2;
	 public static final String DATABASE_NAME = "bikeactivitydb";
	 
	 /**
	  * Pieces such as "id_bici " + " INTEGER PRIMARY KEY" leave doubled spaces in the resulting
	  * SQL, and SQL parsing ignores them. Only id_bici is the key; unique_bike_id is plain TEXT
	  * with no UNIQUE clause, so the schema alone does not stop two rows from holding the same
	  * value.
	  */
	 public static final String tabParcoBici = "create table ParcoBici ( "
			 + "id_bici "+ " INTEGER PRIMARY KEY"+" , "
			 + " id_taglia"+ " INTEGER"+" , "
			 + " id_utilizzo "+ " INTEGER"+" , "
			 + " id_tipologia "+ " INTEGER"+" , "
			 + " marca"+ " TEXT"+" , "
			 + " modello"+ " TEXT"+" , "
			 + " annoproduzione"+ " INTEGER"+" , "
			 + " annoacquisto"+ " INTEGER"+" , "
			 + " meseacquisto"+ " INTEGER"+" , "
			 + " costoacquisto"+ " TEXT"+" , "
			 + " escursione_anteriore"+ " TEXT"+", "			 
			 + " escursione_posteriore"+ " TEXT"+", "
			 + " usatakm"+ " INTEGER"+" , "
			 + " usatamesi"+ " INTEGER"+" , "
			 + " peso"+ " TEXT"+" , "
			 + "note"+ " TEXT"+", "
			 + "unique_bike_id"+ " TEXT"+", "
			 + "venduta"+ " TEXT"+" , "
			 + "dismessa"+ " TEXT" +")" ;

	 /**
	  * id_tipologia is an ordinary column here and in Utilizzo, so a size or usage row points to a
	  * bike type only by its value.
	  */
	 public static final String tabTaglia = "create table Taglia ("
				+"id_taglia INTEGER PRIMARY KEY,"
				+" id_tipologia INTEGER,"
				+" descrizione TEXT)";
	 
	 public static final String tabTipologiaBici = "create table TipologiaBici ("
				+"id_tipologia INTEGER  PRIMARY KEY,"
				+" descrizione TEXT)";
	 
	 public static final String tabUtilizzo = "create table Utilizzo ("
				+"id_utilizzo INTEGER PRIMARY KEY,"
				+" id_tipologia INTEGER ,"
				+" descrizione TEXT,"
				+" coeff_incremento_degrado TEXT)";
	 
	 /**
	  * The key is id_avviso alone. The seven columns from id_bici through mese_avviso are declared
	  * not null, so an insert must supply each of them. The moment an alert is seen is split into
	  * five separate integers, from anno_visto down to minuto_visto.
	  */
	 public static final String tabAvvisi= "create table Avvisi ("
			 	+"id_avviso INTEGER not null primary key,"
			 	+" id_bici INTEGER not null ,"
				+" id_scadenza INTEGER not null ,"
				+" id_componente INTEGER not null ,"
				+" tipoavviso INTEGER not null ,"
				+" anno_avviso INTEGER not null ,"
				+" mese_avviso INTEGER not null ," 
				+" vita_mesi INTEGER,"
				+" vita_km INTEGER,"
				+" avviso TEXT,"
				+" visto INTEGER,"
				+" anno_visto INTEGER,"
				+" mese_visto INTEGER, "
				+" giorno_visto INTEGER , "
				+" ora_visto INTEGER , "
				+" minuto_visto INTEGER ,"
				+" costo_sostenuto TEXT,"
				+" avviso_custom INTEGER "
				+") " ;

	 /**
	  * With the composite key, one id_scadenza can appear for several components: (3, 10) and (3,
	  * 11) are both accepted, but a second (3, 10) is rejected. intervallo and tipo_intervallo are
	  * both required.
	  */
	 public static final String tabScadenzaComponenti = 	"create table ScadenzaComponenti ("
				+" id_scadenza INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" tipo_scadenza INTEGER not null, "
				+" intervallo INTEGER not null, "
				+" tipo_intervallo TEXT not null, "
				+" msg TEXT, "
				+" sostituzione_completa INTEGER, "
				+" PRIMARY KEY (id_scadenza, id_componente)"
				+")";
		
		
	 /**
	  * The key spans type, usage and component, so a component is listed at most once per
	  * type-and-usage pair. For example, (1, 2, 7) and (1, 3, 7) can coexist.
	  */
	 public static final String tabDotazioneIniziale =	"create table DotazioneIniziale ("
				+"id_tipologia INTEGER not null,"
				+" id_utilizzo INTEGER not null,"
				+" id_componente INTEGER not null,"
				+" id_macrotipocomponente INTEGER not null,"
				+" PRIMARY KEY (id_tipologia, id_utilizzo, id_componente)"
				+")";
	 
		
	 /**
	  * id_bici is the primary key, so this table holds at most one picture row per bike. The image
	  * and its two thumbnails are kept in TEXT columns.
	  */
	 public static final String tabFotoBici	=		"create table FotoBici ("
				+"id_bici INTEGER not null PRIMARY KEY,"			
				+" datascatto TEXT,"
				+" base64 TEXT,"
				+" midithumb64 TEXT,"
				+" minithumb64 TEXT"
				+")";
	 
	 /**
	  * There is one picture row per (id_bici, id_componente) pair. FotoLuoghi below follows the
	  * same pattern per (id_bici, id_luogo) and adds coordinates declared as INTEGER.
	  */
	 public static final String tabFotoComponenti = "create table FotoComponenti ("
				+"id_bici INTEGER,"
				+" id_componente INTEGER,"
				+" datascatto TEXT,"
				+" base64 TEXT,"
				+" midithumb64 TEXT,"
				+" minithumb64 TEXT,"
				+" PRIMARY KEY (id_bici, id_componente)"
				+")" ;
		
		
	 public static final String tabFotoLuoghi = "create table FotoLuoghi ("
				+"id_bici INTEGER,"
				+" id_luogo INTEGER,"
				+" geolatitude INTEGER,"
				+" geolongitude INTEGER,"			
				+" datascatto TEXT,"
				+" base64 TEXT,"
				+" midithumb64 TEXT,"
				+" minithumb64 TEXT,"
				+" note TEXT,"
				+" PRIMARY KEY (id_bici, id_luogo)"
				+")" ;
	 
	 /**
	  * Each language table pairs an item id with id_lang. Its key allows one translation per item
	  * per language, and inserting a second translation for the same pair is rejected.
	  */
	 public static final String tabLangComponenti = "create table LangComponenti ( "
				+"id_componente INTEGER not null, "
				+" id_lang INTEGER not null, "
				+" translation STRING not null, "
				+" PRIMARY KEY (id_componente, id_lang)"
				+")";
		
		
	 public static final String tabLangTipologia =	"create table LangTipologia ( "
				+"id_tipologia INTEGER not null, "
				+" id_lang INTEGER not null, "
				+" translation STRING not null,"
                +" PRIMARY KEY (id_tipologia, id_lang)"
				+")" ;
	 
	
	 public static final String tabLangScadenzaComponenti = "create table LangScadenzaComponenti ( "
				+"id_scadenza INTEGER not null, "
				+" id_lang INTEGER not null, "
				+" translation STRING not null, "
	            +" PRIMARY KEY (id_scadenza, id_lang)"
				+")";

	 public static final String tabLangUtilizzo = 	"create table LangUtilizzo ( "
				+" id_utilizzo INTEGER not null, "
				+" id_lang INTEGER not null, "
				+" translation STRING not null,"
	            +" PRIMARY KEY (id_utilizzo, id_lang)"
				+")" ;
	 
	 /**
	  * id_nota alone is the key. Every other column is not null, so a note needs its bike,
	  * description, payload and recording date.
	  */
	 public static final String tabNoteAudio	=	"create table NoteAudio ( "
				+" id_nota INTEGER PRIMARY KEY, "
				+" id_bici INTEGER not null, "
				+" descNota STRING not null, "
				+" base64nota STRING not null, "
				+" dataRec STRING not null"
				+")" ;
	 
	 /**
	  * This table holds only id pairs. A component may belong to several bike types and a type may
	  * have several components, but each pairing appears once.
	  */
	 public static final String tabComponentiTipologiaBici = "create table ComponentiTipologiaBici ( "
				+" id_componente INTEGER not null, "
				+" id_tipologia INTEGER not null,"
	            +" PRIMARY KEY (id_componente, id_tipologia)"
				+")";

	 
	 /**
	  * ordinamento is a required integer, so every component row must carry one when inserted.
	  */
	 public static final String tabComponenti = "create table Componenti ("
				+" id_componente INTEGER not null,"
				+" id_macrotipocomponente INTEGER not null,"
				+" descrizione TEXT,"
				+" ordinamento INTEGER not null,"
	            +" PRIMARY KEY (id_componente)"
				+")" ;
	 
	 /**
	  * The key (id_bici, id_componente) lets a bike hold at most one row per component id. The
	  * mounting moment is split into five integers, from year down to minute. id_ricambio is an
	  * optional column here, not part of the key.
	  */
	 public static final String tabElencoComponenti = "create table ElencoComponenti ("
				+" id_bici INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_macrotipocomponente INTEGER not null, "
				+" vediinfo INTEGER, "
				+" vediattn INTEGER, "
				+" vedisost INTEGER, "
				+" annomontaggio "+ " INTEGER " + ", "
				+" mesemontaggio INTEGER" + " , "
				+" giornomontaggio INTEGER" + " , "
				+" oramontaggio INTEGER" + " , "
				+" minutomontaggio INTEGER" + " , "
				+" usatokm INTEGER" + " , "
				+" usatomesi INTEGER"+" , "
				+" descrizione"+ " TEXT"+" , "
				+" marca"+ " TEXT"+" , "
				+" modello"+ " TEXT"+" , "
				+" dataacquisto"+ " TEXT"+" , "
				+" costoacquisto "+ " TEXT"+" , "
				+" componente_originale"+ " INTEGER"+" , "
				+" timestamp"+ " TEXT"+", "
				+" id_ricambio"+ " INTEGER"+", "
				+" tags"+ " TEXT"+", "
	            + " PRIMARY KEY ("
	            + "id_bici, "
	            + "id_componente"
	            +")"
				+")" ;
	 
	 /**
	  * This table keeps a single counter per component. ContaInterventiRicambi below keeps one per
	  * (id_componente, id_ricambio) pair. In both tables contatore is not null, so inserts must
	  * give a starting value.
	  */
	 public static final String tabContaInterventi = "create table ContaInterventi ( "
			 	+" id_componente INTEGER PRIMARY KEY, "
				+" contatore INTEGER not null "
				+")";
	
	 public static final String tabContaInterventiRicambi = "create table ContaInterventiRicambi ( "
			 	+" id_componente INTEGER, "
				+" id_ricambio INTEGER, "
				+" contatore INTEGER not null, "
	            + " PRIMARY KEY ("
	            + "id_componente, "
	            + "id_ricambio"
	            +")"
				+")";

	 /**
	  * id_version is the key, so each version number can be stored once, with an optional note.
	  */
	 public static final String tabDBVersion = 	"create table DBVersion ("
			 	+" id_version INTEGER PRIMARY KEY , "
				+" nota TEXT"
				+")";
	 
	 /**
	  * Config, AppVariables, SlideShow, StaticParams3 and GPSConfig declare no primary key, so
	  * nothing in the schema limits them to a single row.
	  */
	 public static final String tabConfig = "create table Config ("
			 	+"lang_code STRING,"
				+" unit_measure INTEGER,"
				+" separatore_csv STRING,"
				+" system_lang_code STRING"
				+")";
		
		
	 public static final String tabAppVariables = "create table AppVariables ( id_bici INTEGER, "
			+" id_componente INTEGER, "			
			+" descbici TEXT ,"
			+" marcabici TEXT ,"
			+" tipologiabici INTEGER, "			
			+" langcode TEXT, "
			+" unitsystem INTEGER, "
			+" csvseparator TEXT, "
			+" lowresscreen TEXT, "
			+" hiresscreen TEXT, "
			+" lastfolder TEXT, "
			+" keywords TEXT, "
			+" frommainmenu TEXT, "
			+" currfirstvisibleposition TEXT,"
			+" showsolddisused TEXT,"
			+" lastRecorderBike INTEGER"
			+")";
		
		
	 public static final String tabSlideShow =	"create table SlideShow ("
			+" screenAlwaysOn TEXT, "
			+" wantCaption TEXT, "
			+" slideTiming INTEGER, "
			+" placesPictures TEXT, "
			+" partsPictures TEXT, "
			+" bikesPictures TEXT "
			+") ";
		
		
	 /**
	  * The key means id_nota only has to be distinct within one bike and component. Note 1 can
	  * exist for many bike and component pairs. pdf_officina and pdf_bici are required integers.
	  */
	 public static final String tabNoteComponenti = "create table NoteComponenti ( "
				+" id_bici INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_nota INTEGER not null, "
				+" titolo STRING not null, "
				+" nota STRING not null, "
				+" pdf_officina INTEGER not null, "
				+" pdf_bici INTEGER not null, "
				+" PRIMARY KEY (id_bici, id_componente, id_nota)"
				+")";
	
	 /**
	  * A bike, component and deadline triple holds one valore. valore and index_progress must both
	  * be supplied.
	  */
	 public static final String tabScadenzeCustom = "create table ScadenzeCustom ( "
				+" id_bici INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_scadenza INTEGER not null, "
				+" valore INTEGER not null, "
				+" index_progress INTEGER not null, "
				+" PRIMARY KEY (id_bici, id_componente, id_scadenza)"
				+")";

	 /**
	  * The only column is also the key, so each balloon code can be stored at most once.
	  */
	 public static final String tabBalloonsToBeShown = "create table BalloonsToBeShown ("
		 		+"balloon_codes TEXT, "
				+" PRIMARY KEY (balloon_codes)"
				+")";
	 
	 
	 public static final String tabStaticParams3 = "create table StaticParams3 ("
				+" FacebookAppId TEXT, "
				+" FlurryAppId TEXT, "
				+" Tag TEXT, "
				+" FolderApplicationMain TEXT, "
				+" LatestVersionUrlAddress TEXT, "
				+" IsFreeVersion TEXT, "
				+" PrefsConfigName TEXT "
				+")";
	 
	 /**
	  * tool_code is the key, so each tool maps to a single input_method.
	  */
	 public static final String tabInputMethods = "create table InputMethods ("
             +" tool_code  TEXT PRIMARY KEY , "
             +" input_method  TEXT "
             +")";
	 
	 /**
	  * This table is keyed on id_ricambio alone, unlike ElencoComponenti, which keys on bike plus
	  * component. A part row still requires id_componente and id_macrotipocomponente.
	  */
	 public static final String tabElencoRicambi = "create table ElencoRicambi ("
		+" id_ricambio INTEGER not null, "		
		+" id_componente INTEGER not null, "
		+" id_macrotipocomponente INTEGER not null, "
		+" usatokm INTEGER "
		+",  usatomesi INTEGER "
		+",  vediinfo INTEGER, "
		+" vediattn INTEGER, "
		+" vedisost INTEGER, "
		+" descrizione"+ " TEXT"+" , "
		+" marca"+ " TEXT"+" , "
		+" modello"+ " TEXT"+" , "
		+" dataacquisto"+ " TEXT"+" , "
		+" costoacquisto "+ " TEXT"+" , "
		+" timestamp"+ " TEXT"+" , "
		+" tags"+ " TEXT"+", "
		+" PRIMARY KEY (id_ricambio)"
		+")";
	 
	 /**
	  * The columns, types and key match ElencoRicambi exactly. Each Tmp table here mirrors its
	  * counterpart, so a column added to one exists in the other only if it is added to both.
	  */
	 public static final String tabTmpElencoRicambi= "create table TmpElencoRicambi ("
		+" id_ricambio INTEGER not null, "		
		+" id_componente INTEGER not null, "
		+" id_macrotipocomponente INTEGER not null, "
		+" usatokm INTEGER "
		+",  usatomesi INTEGER "
		+",  vediinfo INTEGER, "
		+" vediattn INTEGER, "
		+" vedisost INTEGER, "		
		+" descrizione"+ " TEXT"+" , "
		+" marca"+ " TEXT"+" , "
		+" modello"+ " TEXT"+" , "
		+" dataacquisto"+ " TEXT"+" , "
		+" costoacquisto "+ " TEXT"+" , "					
		+" timestamp"+ " TEXT"+" , "
		+" tags"+ " TEXT"+" , "		
		+" PRIMARY KEY (id_ricambio)"
		+")";
	 
	 /**
	  * This table holds only id pairs. A waypoint can belong to several tracks and a track can
	  * hold several waypoints, with each pair stored once.
	  */
	 public static final String tabWaypointsTracks= "create table WaypointsTracks ( "
		 		+" id_wpt INTEGER not null, "	
		 		+" id_track INTEGER not null, "	
	            +" PRIMARY KEY (id_wpt, id_track)"
		        +") ";
	 
	 /**
	  * There is one row per id_track, and id_bici is required. The start and end times and
	  * paused_ms are integers, while the bounding box and elevation figures are declared TEXT.
	  */
	 public static final String tabGpsTrkTesta= "create table GpsTrkTesta ( "
		    +" id_track INTEGER not null, "
		    +" id_bici INTEGER not null, "
		 	+" start_time_ts INTEGER, "
		     +" end_time_ts INTEGER, "
		     +" paused_ms INTEGER, "
		     +" maxlat TEXT, "		
		     +" maxlon TEXT, "		
		     +" minlat TEXT, "		
		     +" minlon TEXT, "
		     +" name TEXT, "
		     +" description TEXT, "
		     +" distance_km INTEGER, "
		     +" maxele TEXT, "
		     +" minele TEXT, "
		     +" elevpos TEXT, "
		     +" elevneg TEXT, "		     
		     +" added_mileage INTEGER,"
		     +" favorite INTEGER,"
		     +" sent_to_strava TEXT,"
		     +" tags TEXT, "
	         +" PRIMARY KEY (id_track)"
		    +") ";
	 
	 /**
	  * The key (id_track, id_trkpt) means a point id only has to be distinct within its track. For
	  * example, (1, 1) and (2, 1) can coexist.
	  */
	 public static final String tabGpsTrkRighe= "create table GpsTrkRighe ( "
			 +" id_track INTEGER not null, "
			 +" id_trkpt INTEGER not null, "
			 + " time_ts INTEGER, "
			 +" paused_ms INTEGER, "			 
			 +" lat TEXT, "
			 +" lon TEXT, "
			 +" ele TEXT, "
			 +" acc TEXT, "
			 +" pdop TEXT, "
			 +" hdop TEXT, "
			 +" vdop TEXT, "
		     +" PRIMARY KEY (id_track, id_trkpt)"
			 +") ";
	 
	 /**
	  * Here time_ts is declared TEXT, while GpsTrkTesta and GpsTrkRighe use integer time columns.
	  */
	 public static final String tabWaypoints= "create table Waypoints ( "
			 +" id_wpt INTEGER not null, "
			 +" lat TEXT, "
			 +" lon TEXT, "
			 +" ele TEXT, "
			 +" time_ts TEXT, "
			 +" name TEXT, "
			 +" cmt TEXT, "
			 +" desc TEXT, "
			 +" sym TEXT,"
			 +" favorite INTEGER,"
			 +" tags TEXT, "
			 +" PRIMARY KEY (id_wpt)"
			 +") ";
	
	 public static final String tabGPSConfig= "create table GPSConfig ("
		 		+"sound_effects INTEGER,"
		 		+" auto_pause INTEGER,"
	 			+" auto_pause_level INTEGER,"
	 			+" detail_level INTEGER,"
	 			+" use_geoid INTEGER "
		        +")";
	 
	 /**
	  * The alert columns match Avvisi, except that id_bici is replaced by id_ricambio. The key
	  * widens to (id_ricambio, id_avviso, id_scadenza), so one id_avviso may repeat for different
	  * parts or deadlines.
	  */
	 public static final String tabRicambiAvvisi = "create table RicambiAvvisi ("
			  	+"id_ricambio INTEGER not null,"
			  	+" id_avviso INTEGER not null,"
	 		 	+" id_scadenza INTEGER not null ,"
					+" id_componente INTEGER not null ,"
					+" tipoavviso INTEGER not null ,"
					+" anno_avviso INTEGER not null ,"
					+" mese_avviso INTEGER not null ,"
					+" vita_mesi INTEGER,"
					+" vita_km INTEGER,"
					+" avviso TEXT,"
					+" visto INTEGER,"
					+" anno_visto INTEGER,"
					+" mese_visto INTEGER, "
					+" giorno_visto INTEGER , "
					+" ora_visto INTEGER , "
					+" minuto_visto INTEGER ,"
					+" costo_sostenuto TEXT,"
					+ " avviso_custom INTEGER , "
		            +" PRIMARY KEY (id_ricambio, id_avviso, id_scadenza)"
					+")" ;

	 /**
	  * The column list and key match RicambiAvvisi exactly.
	  */
	 public static final String tabTmpRicambiAvvisi = "create table TmpRicambiAvvisi ("
			+"id_ricambio INTEGER not null,"
	  	+" id_avviso INTEGER not null,"
		 	+" id_scadenza INTEGER not null ,"
				+" id_componente INTEGER not null ,"
				+" tipoavviso INTEGER not null ,"
				+" anno_avviso INTEGER not null ,"
				+" mese_avviso INTEGER not null ,"
				+" vita_mesi INTEGER,"
				+" vita_km INTEGER,"
				+" avviso TEXT,"
				+" visto INTEGER,"
				+" anno_visto INTEGER,"
				+" mese_visto INTEGER, "
				+" giorno_visto INTEGER , "
				+" ora_visto INTEGER , "
				+" minuto_visto INTEGER ,"
				+" costo_sostenuto TEXT,"
				+ " avviso_custom INTEGER , "
	            +" PRIMARY KEY (id_ricambio, id_avviso, id_scadenza)"
					+")" ;

	 /**
	  * This table has the same shape as ScadenzeCustom, with id_ricambio in place of id_bici in
	  * both the columns and the key. The Tmp variant that follows is identical.
	  */
	 public static final String tabRicambiScadenzeCustom = "create table RicambiScadenzeCustom ( "
				+" id_ricambio INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_scadenza INTEGER not null, "
				+" valore INTEGER not null, "
				+" index_progress INTEGER not null, "
				+" PRIMARY KEY (id_ricambio, id_componente, id_scadenza)"
				+")";
	 public static final String tabTmpRicambiScadenzeCustom = "create table TmpRicambiScadenzeCustom ( "
				+" id_ricambio INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_scadenza INTEGER not null, "
				+" valore INTEGER not null, "
				+" index_progress INTEGER not null, "
				+" PRIMARY KEY (id_ricambio, id_componente, id_scadenza)"
				+")";
	 
	 /**
	  * Unlike the other picture tables, this one has only datascatto and base64, with no thumbnail
	  * columns.
	  */
	 public static final String tabFotoRicambi= "create table FotoRicambi ("
				+"id_ricambio INTEGER,"
				+" id_componente INTEGER,"
				+" datascatto TEXT,"
				+" base64 TEXT,"
				+" PRIMARY KEY (id_ricambio, id_componente)"
				+")";
	 
	 /**
	  * This table has the same shape as NoteComponenti, with id_ricambio in place of id_bici. The
	  * Tmp variant that follows is identical.
	  */
	 public static final String tabRicambiNoteComponenti = "create table RicambiNoteComponenti ( "
				+" id_ricambio INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_nota INTEGER not null, "
				+" titolo STRING not null, "
				+" nota STRING not null, "
				+" pdf_officina INTEGER not null, "
				+" pdf_bici INTEGER not null, "
				+" PRIMARY KEY (id_ricambio, id_componente, id_nota)"
				+")";
		 
	 public static final String tabTmpRicambiNoteComponenti = "create table TmpRicambiNoteComponenti ( "
				+" id_ricambio INTEGER not null, "
				+" id_componente INTEGER not null, "
				+" id_nota INTEGER not null, "
				+" titolo STRING not null, "
				+" nota STRING not null, "
				+" pdf_officina INTEGER not null, "
				+" pdf_bici INTEGER not null, "
				+" PRIMARY KEY (id_ricambio, id_componente, id_nota)"
				+")";

	 /**
	  * Because timestamp is part of the key, one bike can log several entries for the same mese
	  * and anno as long as their timestamps differ. km is required here.
	  */
	 public static final String tabMileageLog= "create table MileageLog ( "
				+" id_bici INTEGER not null, "
				+" mese INTEGER not null, "
				+" anno INTEGER not null, "
				+" km INTEGER not null, "
				+" timestamp INTEGER not null, "
				+" elev_pos INTEGER, "
				+" elev_neg INTEGER, "
				+" fromgps INTEGER, "
				+" PRIMARY KEY (id_bici, mese, anno, timestamp)"
				+") ";
	 
	 /**
	  * There is one backup schedule row per bike. The last backup time and the interval are both
	  * stored as TEXT.
	  */
	 public static final String tabScheduleBackup= "create table ScheduleBackup ("
				+" id_bici INTEGER PRIMARY KEY, "
				+" ts_last_backup TEXT, "
				+" interval TEXT"
				+")";
	 
	 /**
	  * The key reaches down to the minute, so two readings for the same bike at the same anno,
	  * mese, giorno, ora and minuto collide. Unlike MileageLog, km may be null here.
	  */
	 public static final String tabMileage= "create table Mileage ("
				+" id_bici INTEGER not null, "
				+" anno INTEGER not null, "
				+" mese INTEGER not null, "
				+" giorno INTEGER not null, "
				+" ora INTEGER not null, "
				+" minuto INTEGER not null, "
				+" km INTEGER, "
				+" elevpos INTEGER, "
				+" elevneg INTEGER, "
				+" fromgps INTEGER,"
				+" PRIMARY KEY (id_bici, anno, mese, giorno, ora, minuto)"
				+")";
	 
	 /**
	  * This table is keyed on the text unique_bike_id rather than id_bici. Each part has one row
	  * per bike, holding the usage counters and the last removal time. TmpMontaggiRicambio below
	  * matches it column for column.
	  */
	 public static final String tabMontaggiRicambio= "create table MontaggiRicambio ("
				+" id_ricambio INTEGER not null, "		
				+" unique_bike_id TEXT not null, "		
				+" id_componente INTEGER not null, "
				+" ts_ultimo_smontaggio TEXT, "
				+" usatokm INTEGER, "
				+" usatomesi INTEGER, "
				+" PRIMARY KEY (id_ricambio, unique_bike_id)" 
				+")";
	 public static final String tabTmpMontaggiRicambio= "create table TmpMontaggiRicambio ( "
				+" id_ricambio INTEGER not null, "		
				+" unique_bike_id TEXT not null, "		
				+" id_componente INTEGER not null, "
				+" ts_ultimo_smontaggio TEXT, "
				+" usatokm INTEGER, "
				+" usatomesi INTEGER, "
				+" PRIMARY KEY (id_ricambio, unique_bike_id)" 
				+")";
	 
	 
	 
	 /**
	  * The names are written out by hand and are not derived from the statements above, so adding
	  * a create statement does not add its name here. final fixes only the array reference, and
	  * the elements can still be reassigned.
	  */
	 public static final String[] ElencoTabelle = { 
						"ParcoBici",
						"ElencoComponenti",
						"FotoBici",
						"FotoComponenti",
						"FotoLuoghi",
						"Avvisi",
						"Configurazione",
						"Taglia",
						"Utilizzo",
						"TipologiaBici",
						"ScadenzaComponenti",
						"DotazioneIniziale",
						"Lingue",
						"NoteAudio",
						"ComponentiTipologiaBici",
						"LangComponenti",
						"LangScadenzaComponenti",
						"LangUtilizzo",
						"LangTipologia",
						"Config",
						"DBVersion",
						"SlideShow",
						"NoteComponenti",
						"ScadenzeCustom",
						"AppVariables",
						"ElencoRicambi", "FotoRicambi", "RicambiAvvisi", "RicambiScadenzeCustom", "RicambiNoteComponenti", 
						"TmpElencoRicambi", "TmpRicambiAvvisi", "TmpRicambiScadenzeCustom", "TmpRicambiNoteComponenti",
						"MileageLog", "ContaInterventiRicambi", "WaypointsTracks", "GpsTrkTesta", "GpsTrkRighe", "Waypoints",
						"GPSConfig", "Mileage", "ScheduleBackup", "MontaggiRicambio"};

}
