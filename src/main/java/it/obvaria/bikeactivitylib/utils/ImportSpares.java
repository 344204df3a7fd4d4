/*
 * Imports spare-part data from an XML export into the database in two stages. Each Importa method
 * parses one tag type from the file in the temporary folder and stages its records in a Tmp table.
 * EndImport then copies the staged rows into the live tables under newly allocated spare ids.
 * StartImport empties the staging tables first, and EndImport empties them again when it finishes.
 * ImportaElencoRicambi has to run before the other Importa methods, because it fills the
 * component-to-spare map that they read for records without an id_ricambio. EndImport returns an
 * old-to-new id map, which ImportaRicambiImages uses to store pictures under the new ids.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;

import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.DBFotoRicambi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ImportSpares {
  /**
   * Marker the export uses in place of line breaks inside field values; ManageCRLF turns each
   * occurrence back into a newline.
   */
  private static final String CRLF = "!!CRLF!!";
  /**
   * Maps id_componente to the spare id that ImportaElencoRicambi generated for components that
   * arrived without an id_ricambio. The later Importa methods and ImportaRicambiImages read it for
   * their own records that lack an id, so it lasts for the life of this object.
   */
  private Hashtable<String, String> m_hashRicambiDaComponenti;
  private String m_tmpFolder = "";
  /**
   * File name inside m_tmpFolder that every Importa method parses, as m_tmpFolder + "/" +
   * m_inputFile; set it with setInputFile before importing.
   */
  private String m_inputFile = "";
  private DBClass m_db;
  private XMLUtils m_xmlUtils;

  public ImportSpares(DBClass _db, String tmpFolder) {
    m_db = _db;
    m_tmpFolder = tmpFolder;
    m_xmlUtils = new XMLUtils();
    m_hashRicambiDaComponenti = new Hashtable<String, String>();
  }

  /**
   * Applied to values read from XML records before they are written into SQL, so multi-line text
   * such as notes keeps its line breaks.
   */
  private String ManageCRLF(String s) {
    return MiscUtils.NullValue(s).replace(CRLF, "\n");
  }

  public void setInputFile(String s) {
    m_inputFile = s;
  }

  /**
   * Returns one more than the highest id_ricambio found in either ElencoRicambi or
   * ElencoComponenti, so a new id clashes with neither table. For example, with maxima 7 and 12
   * the result is 13.
   */
  private int getNuovoIdRicambio() {
    int newid = 1;
    ArrayList<Hashtable<String, String>> TableData = m_db.ExecuteQuery("select " +
        "max(id_ricambio) as maxid from elencoricambi");
    String maxid = DBUtils.getNumericValue(TableData, "maxid", true);
    TableData = m_db.ExecuteQuery("select " +
        "max(ifnull(id_ricambio,0)) as maxid from elencocomponenti");
    String maxid2 = DBUtils.getNumericValue(TableData, "maxid", true);
    int i1;
    // An empty maximum from ElencoRicambi counts as 0, so with no spares and a component maximum
    // of 5 the result is 6.
    if(!maxid.equals("")) i1 = Integer.valueOf(maxid);
    else
      i1 = 0;
    if(i1 < Integer.valueOf(maxid2)) i1 = Integer.valueOf(maxid2);
    newid = i1 + 1;
    return newid;
  }

  /**
   * Empties the staging tables so that rows from an earlier import cannot reach EndImport; returns
   * false if any delete throws.
   */
  public boolean StartImport() {
    return cancellaTempTabs();
  }

  /**
   * Deletes every row of the five Tmp tables in order. An exception stops at the failing table,
   * leaves the later tables untouched and makes the result false instead of propagating.
   */
  private boolean cancellaTempTabs() {
    boolean op_ok = false;
    try  {
      m_db.getDatabase().delete("TmpElencoRicambi", null, null);
      m_db.getDatabase().delete("TmpRicambiAvvisi", null, null);
      m_db.getDatabase().delete("TmpRicambiScadenzeCustom", null, null);
      m_db.getDatabase().delete("TmpRicambiNoteComponenti", null, null);
      m_db.getDatabase().delete("TmpMontaggiRicambio", null, null);
      op_ok = true;
    } catch(Exception _ex) {

    }
    return op_ok;
  }

  /**
   * Moves the staged rows into the live tables. Every staged spare gets a fresh id, and only child
   * rows whose id_ricambio belongs to a staged spare are copied, with that id swapped for the new
   * one. The first failing update stops all further copying. The returned map goes from staged id
   * to new id and is empty on any failure or exception.
   */
  public Hashtable<String, String> EndImport() {
    boolean op_ok = true;
    Hashtable<String, String> oldNewIds = new Hashtable<String, String>();
    try  {
      String tabName = "ElencoRicambi";
      ArrayList<Hashtable<String, String>> TableData = m_db.
          ExecuteQuery("select * from Tmp" + tabName);
      int i;
      for(i = 0; i < TableData.size() && op_ok; ++i) {
        Hashtable<String, String> rigaMain = TableData.get(i);
        String oldidricambio = rigaMain.get("id_ricambio");
        // Ids grow by one per spare because each insert raises the maximum that the next call
        // reads. With a live maximum of 12, the first spare gets 13 and the second 14.
        String newidricambio = "" + getNuovoIdRicambio();
        oldNewIds.put(oldidricambio, newidricambio);
        op_ok = m_db.ExecuteUpdate(getInsertQuery(tabName, rigaMain.keys(), oldidricambio, newidricambio));
      }
      if(op_ok) {
        tabName = "RicambiAvvisi";
        TableData = m_db.ExecuteQuery("select * from Tmp" + tabName);
        for(i = 0; i < TableData.size() && op_ok; ++i) {
          Hashtable<String, String> rigaMain = TableData.get(i);
          // Rows for spares not present in TmpElencoRicambi are silently skipped.
          if(oldNewIds.containsKey(rigaMain.get("id_ricambio"))) {
            String sql = getInsertQuery(tabName, rigaMain.keys(), rigaMain.get("id_ricambio"),
                oldNewIds.get(rigaMain.get("id_ricambio")));
            MyLog.d(m_db.getContext(), "query RicambiAvvisi: " + sql);
            // The clause extends the WHERE built by getInsertQuery, so rows whose id_scadenza is
            // in either fixed list are not copied. The log line above therefore shows the query
            // without this filter.
            sql += " and id_scadenza not in (202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46" +
                ",47,50,52,71,72,75,78,93,98,100) " +
                "and id_scadenza not in (104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163" +
                ",218,220,222)";
            op_ok = m_db.ExecuteUpdate(sql);
          }
        }
      }
      if(op_ok) {
        tabName = "RicambiScadenzeCustom";
        TableData = m_db.ExecuteQuery("select * from Tmp" + tabName);
        for(i = 0; i < TableData.size() && op_ok; ++i) {
          Hashtable<String, String> rigaMain = TableData.get(i);
          if(oldNewIds.containsKey(rigaMain.get("id_ricambio"))) {
            String sql = getInsertQuery(tabName, rigaMain.keys(), rigaMain.get("id_ricambio"),
                oldNewIds.get(rigaMain.get("id_ricambio")));
            MyLog.d(m_db.getContext(), "query RicambiScadenzeCustom: " + sql);
            sql += " and id_scadenza not in (202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46" +
                ",47,50,52,71,72,75,78,93,98,100) " +
                "and id_scadenza not in (104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163" +
                ",218,220,222)";
            op_ok = m_db.ExecuteUpdate(sql);
          }
        }
      }
      if(op_ok) {
        tabName = "RicambiNoteComponenti";
        TableData = m_db.ExecuteQuery("select * from Tmp" + tabName);
        for(i = 0; i < TableData.size() && op_ok; ++i) {
          Hashtable<String, String> rigaMain = TableData.get(i);
          if(oldNewIds.containsKey(rigaMain.get("id_ricambio"))) {
            String sql = getInsertQuery(tabName, rigaMain.keys(), rigaMain.get("id_ricambio"),
                oldNewIds.get(rigaMain.get("id_ricambio")));
            op_ok = m_db.ExecuteUpdate(sql);
          }
        }
      }
      if(op_ok) {
        tabName = "MontaggiRicambio";
        TableData = m_db.ExecuteQuery("select * from Tmp" + tabName);
        for(i = 0; i < TableData.size() && op_ok; ++i) {
          Hashtable<String, String> rigaMain = TableData.get(i);
          if(oldNewIds.containsKey(rigaMain.get("id_ricambio"))) {
            String sql = getInsertQuery(tabName, rigaMain.keys(), rigaMain.get("id_ricambio"),
                oldNewIds.get(rigaMain.get("id_ricambio")));
            op_ok = m_db.ExecuteUpdate(sql);
          }
        }
      }
    } catch(Exception _ex) {
      // Any exception discards the map, so the caller sees an empty result instead of a partial
      // mapping.
      oldNewIds.clear();
    }
    if(!op_ok) oldNewIds.clear();
    // Staging tables are emptied whether or not the copy succeeded.
    cancellaTempTabs();
    return oldNewIds;
  }

  /**
   * Builds an INSERT OR REPLACE ... SELECT that copies one staged row with its spare id swapped.
   * With fields {descrizione, id_ricambio}, old id 5 and new id 13, it returns "insert or replace
   * into T (descrizione,id_ricambio) select descrizione,13 from tmpT where id_ricambio = 5". The
   * column order follows the enumeration, and both lists are built from the same pass, so they
   * stay aligned.
   */
  private String getInsertQuery(String tabName, Enumeration<String> enumFields, String oldidricambio,
                                String newidricambio) {
    String f1="insert or replace into " + tabName + " (";
    String f2="select ";
    String tmp;
    while(enumFields.hasMoreElements()) {
      tmp = enumFields.nextElement();
      f1 += tmp + ",";
      f2 += tmp + ",";
    }
    // Drops the trailing comma added after the last field.
    f1 = f1.substring(0, f1.length()-1);
    // Every occurrence of the text id_ricambio in the select list becomes the new id literal, so
    // the column is filled with a constant instead of being read from the Tmp table.
    f2 = f2.substring(0, f2.length()-1).replace("id_ricambio", newidricambio);
    f2 += " from tmp" + tabName + " where id_ricambio = " + oldidricambio;
    tmp = f1 + ") " + f2;
    return tmp;
  }

  /**
   * Stages each "component" record in TmpElencoRicambi and returns false at the first failing
   * statement. A record without id_ricambio gets a generated id, and its component is recorded in
   * m_hashRicambiDaComponenti. Columns starting with id_ go in unquoted, and the rest are quoted
   * with single quotes doubled.
   */
  public boolean ImportaElencoRicambi() {
    boolean op_ok = true;
    Hashtable<String, Hashtable<String, String>> TableData =
        m_xmlUtils.KnownTagsParser(m_db.getContext(), "component", m_tmpFolder + "/" + m_inputFile);
    if(TableData != null) {
      String sql, TableName, record_elemento;
      Enumeration<String> keyRows = TableData.keys();
      Hashtable<String, String> riga;
      StringTokenizer st1;
      // The counter starts above the live tables' maximum, not above the staged rows, so generated
      // staging ids never coincide with live ids.
      int counter = getNuovoIdRicambio();
      while(keyRows.hasMoreElements() && op_ok) {
        record_elemento = keyRows.nextElement();
        riga = TableData.get(record_elemento);
        TableName = "ElencoRicambi";
        String FieldsToListInh = "id_ricambio,id_componente,id_macrotipocomponente,usatokm,usatomesi," +
            "vediinfo,vediattn,vedisost,descrizione,marca,modello,dataacquisto,costoacquisto,tags";
        sql = "insert into Tmp" + TableName + " (" + FieldsToListInh + ") values (";
        st1 = new StringTokenizer(FieldsToListInh, ",");
        String id_ricambio;
        if(riga.containsKey("id_ricambio"))
          id_ricambio = riga.get("id_ricambio");
        else {
          id_ricambio = "" + counter++;
          String id_componente = riga.get("id_componente");
          m_hashRicambiDaComponenti.put(id_componente, id_ricambio);
        }
        while(st1.hasMoreTokens() && op_ok) {
          String dacercare = st1.nextToken();
          if(dacercare.equals("id_ricambio"))
            sql += id_ricambio + ",";
          else if(dacercare.startsWith("id_"))
            sql += ManageCRLF(riga.get(dacercare)) + ",";
          else
            sql += "'" + ManageCRLF(riga.get(dacercare)).replace("'", "''") + "',";
        }
        // Replaces the trailing comma with the closing parenthesis of the VALUES list.
        sql = sql.substring(0, sql.length()-1) + ")";
        // The previous staged row with the same id is removed first. When two records share an id,
        // the one enumerated last is the one kept.
        op_ok = m_db.ExecuteUpdate("delete from Tmp" + TableName + " where id_ricambio = " + id_ricambio);
        if(op_ok) {
          op_ok = m_db.ExecuteUpdate(sql);
        }
      }
      TableData.clear();
    }
    return op_ok;
  }

  /**
   * Stages each "installation" record in TmpMontaggiRicambio, using the component mapping for
   * records without id_ricambio. unique_bike_id does not start with id_, so it is quoted like the
   * other text fields.
   */
  public boolean ImportaMontaggiRicambi() {
    boolean op_ok = true;
    String FieldsToListInh = "id_ricambio|unique_bike_id|id_componente|ts_ultimo_smontaggio|usatokm|usatomesi";
    // The pipe-separated list is turned into the comma form used both in the column list and by
    // the tokenizer below.
    FieldsToListInh = FieldsToListInh.replace('|', ',');
    Hashtable<String, Hashtable<String, String>> TableData =
        m_xmlUtils.KnownTagsParser(m_db.getContext(), "installation", m_tmpFolder + "/" + m_inputFile);
    if(TableData != null) {
      String sql, TableName, record_elemento;
      Enumeration<String> keyRows = TableData.keys();
      Hashtable<String, String> riga;
      StringTokenizer st1;
      while(keyRows.hasMoreElements() && op_ok) {
        record_elemento = keyRows.nextElement();
        riga = TableData.get(record_elemento);
        TableName = "MontaggiRicambio";
        sql = "insert into Tmp" + TableName + " (" + FieldsToListInh + ") values (";
        st1 = new StringTokenizer(FieldsToListInh, ",");
        String dacercare;
        String id_componente = riga.get("id_componente");
        String unique_bike_id = riga.get("unique_bike_id");
        String id_ricambio;
        if(riga.containsKey("id_ricambio"))
          id_ricambio = riga.get("id_ricambio");
        else {
          id_ricambio = m_hashRicambiDaComponenti.get(id_componente);
        }
        while(st1.hasMoreTokens()) {
          dacercare = st1.nextToken();
          if(dacercare.equals("id_ricambio"))
            sql += id_ricambio + ",";
          else if(dacercare.startsWith("id_") || dacercare.startsWith("pdf_"))
            sql += ManageCRLF(riga.get(dacercare)) + ",";
          else
            sql += "'" + ManageCRLF(riga.get(dacercare)).replace("'", "''") + "',";
        }
        sql = sql.substring(0, sql.length()-1) + ")";
        // A staged installation is identified by spare id plus bike, so a repeated pair replaces
        // the earlier row.
        op_ok = m_db.ExecuteUpdate("delete from Tmp" + TableName +
            " where id_ricambio = " + id_ricambio + " and unique_bike_id = '"
            + unique_bike_id + "'");
        if(op_ok)
          op_ok = m_db.ExecuteUpdate(sql);
      }
      TableData.clear();
    }
    return op_ok;
  }

  /**
   * Stages each "component_note" record in TmpRicambiNoteComponenti. Both id_ columns and pdf_
   * columns are written unquoted, while titolo and nota are quoted with single quotes doubled.
   */
  public boolean ImportaNoteRicambi() {
    boolean op_ok = true;
    Hashtable<String, Hashtable<String, String>> TableData =
        m_xmlUtils.KnownTagsParser(m_db.getContext(), "component_note", m_tmpFolder + "/" + m_inputFile);
    if(TableData != null) {
      String sql, TableName, record_elemento;
      Enumeration<String> keyRows = TableData.keys();
      Hashtable<String, String> riga;
      StringTokenizer st1;
      while(keyRows.hasMoreElements() && op_ok) {
        record_elemento = keyRows.nextElement();
        riga = TableData.get(record_elemento);
        TableName = "RicambiNoteComponenti";
        String FieldsToListInh = "id_ricambio,id_componente,id_nota,titolo,nota,pdf_officina,pdf_bici";
        sql = "insert into Tmp" + TableName + " (" + FieldsToListInh + ") values (";
        st1 = new StringTokenizer(FieldsToListInh, ",");
        String dacercare;
        String id_componente = riga.get("id_componente");
        String id_ricambio;
        if(riga.containsKey("id_ricambio"))
          id_ricambio = riga.get("id_ricambio");
        else {
          id_ricambio = m_hashRicambiDaComponenti.get(id_componente);
        }
        String id_nota = riga.get("id_nota");
        while(st1.hasMoreTokens()) {
          dacercare = st1.nextToken();
          if(dacercare.equals("id_ricambio"))
            sql += id_ricambio + ",";
          else if(dacercare.startsWith("id_") || dacercare.startsWith("pdf_"))
            sql += ManageCRLF(riga.get(dacercare)) + ",";
          else
            sql += "'" + ManageCRLF(riga.get(dacercare)).replace("'", "''") + "',";
        }
        sql = sql.substring(0, sql.length()-1) + ")";
        // A note is identified by spare id plus id_nota, so a repeated pair replaces the earlier
        // staged note.
        op_ok = m_db.ExecuteUpdate("delete from Tmp" + TableName +
            " where id_ricambio = " + id_ricambio + " and id_nota = " + id_nota);
        if(op_ok)
          op_ok = m_db.ExecuteUpdate(sql);
      }
      TableData.clear();
    }
    return op_ok;
  }

  /**
   * Stages each "message" record in TmpRicambiAvvisi as a new alert. Unlike the other Importa
   * methods, several alerts of the same spare accumulate instead of replacing each other.
   */
  public boolean ImportaRicambiAvvisi() {
    boolean op_ok = true;
    Hashtable<String, Hashtable<String, String>> TableData =
        m_xmlUtils.KnownTagsParser(m_db.getContext(), "message", m_tmpFolder + "/" + m_inputFile);
    if(TableData != null) {
      String sql, TableName, record_elemento;
      Enumeration<String> keyRows = TableData.keys();
      Hashtable<String, String> riga;
      StringTokenizer st1;
      String dacercare;
      Hashtable<String, String> insertedids = new Hashtable<String, String>();
      while(keyRows.hasMoreElements() && op_ok) {
        record_elemento = keyRows.nextElement();
        riga = TableData.get(record_elemento);
        String id_componente = riga.get("id_componente");
        String id_ricambio;
        if(riga.containsKey("id_ricambio"))
          id_ricambio = riga.get("id_ricambio");
        else {
          id_ricambio = m_hashRicambiDaComponenti.get(id_componente);
        }
        // existing alerts of a spare are cleared only once, before its first alert is inserted
        if(!insertedids.containsKey(id_ricambio)) {
          insertedids.put(id_ricambio, "");
          m_db.ExecuteUpdate("delete from Tmp" + "RicambiAvvisi" + " where id_ricambio = " +
              id_ricambio);
        }
        TableName = "RicambiAvvisi";
        String FieldsToListInh = "id_avviso, id_ricambio," +
            "id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso," +
            "vita_mesi,vita_km,avviso,visto,anno_visto,mese_visto," +
            "giorno_visto,ora_visto,minuto_visto," +
            "costo_sostenuto,avviso_custom";
        sql = "insert into Tmp" + TableName + " (" + FieldsToListInh + ") ";
        // The aggregate makes the SELECT return exactly one row, whose id_avviso is one above the
        // highest id anywhere in the staging table, or 1 when it is empty. For example, if ids 1
        // to 3 are staged, the next alert gets 4.
        sql += "select distinct ifnull(max(id_avviso),0)+1 , " + id_ricambio + ",";
        FieldsToListInh = "id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso," +
            "vita_mesi,vita_km,avviso,visto,anno_visto,mese_visto," +
            "giorno_visto,ora_visto,minuto_visto," +
            "costo_sostenuto,avviso_custom";
        st1 = new StringTokenizer(FieldsToListInh, ",");
        while(st1.hasMoreTokens()) {
          dacercare = st1.nextToken();
          // All values are trimmed and quoted. When the record has no giorno_visto, ora_visto or
          // minuto_visto, the string '1' is written for that column.
          sql += "'" + (("giorno_visto, ora_visto, minuto_visto".indexOf(dacercare) != -1 &&
              !riga.containsKey(dacercare)) ? "1" : ManageCRLF(riga.get(dacercare)).trim())
              .replace("'", "''") + "',";
        }
        // The trailing comma is dropped, and the FROM clause supplies the table that the
        // max(id_avviso) above is computed over.
        sql = sql.substring(0, sql.length()-1) + " from Tmp" + TableName + "";
        op_ok = m_db.ExecuteUpdate(sql);
      }
      insertedids.clear();
      TableData.clear();
    }
    return op_ok;
  }

  /**
   * Stages each "custom_alert" record in TmpRicambiScadenzeCustom, with the spare id written first
   * in front of the listed columns. A custom alert is identified by spare id plus id_scadenza, so
   * a repeated pair replaces the earlier row.
   */
  public boolean ImportaRicambiScadenzeCustom() {
    boolean op_ok = true;
    Hashtable<String, Hashtable<String, String>> TableData =
        m_xmlUtils.KnownTagsParser(m_db.getContext(), "custom_alert", m_tmpFolder + "/" + m_inputFile);
    if(TableData != null) {
      String sql, TableName, record_elemento;
      Enumeration<String> keyRows = TableData.keys();
      Hashtable<String, String> riga;
      StringTokenizer st1;
      while(keyRows.hasMoreElements() && op_ok) {
        record_elemento = keyRows.nextElement();
        riga = TableData.get(record_elemento);
        TableName = "RicambiScadenzeCustom";
        String FieldsToListInh = "id_componente,id_scadenza,valore,index_progress";
        sql = "insert into Tmp" + TableName + " (id_ricambio," + FieldsToListInh + ") values (";
        st1 = new StringTokenizer(FieldsToListInh, ",");
        String dacercare;
        String id_componente = riga.get("id_componente");
        String id_ricambio;
        if(riga.containsKey("id_ricambio"))
          id_ricambio = riga.get("id_ricambio");
        else {
          id_ricambio = m_hashRicambiDaComponenti.get(id_componente);
        }
        String id_scadenza = riga.get("id_scadenza");
        sql += id_ricambio + ",";
        while(st1.hasMoreTokens()) {
          dacercare = st1.nextToken();
          if(dacercare.startsWith("id_"))
            sql += ManageCRLF(riga.get(dacercare)) + ",";
          else
            sql += "'" + ManageCRLF(riga.get(dacercare)).replace("'", "''") + "',";
        }
        sql = sql.substring(0, sql.length()-1) + ")";
        op_ok = m_db.ExecuteUpdate("delete from Tmp" + TableName + " where id_ricambio " +
            "= " + id_ricambio + " and id_scadenza = " + id_scadenza);
        if(op_ok)
          op_ok = m_db.ExecuteUpdate(sql);
      }
      TableData.clear();
    }
    return op_ok;
  }

  /**
   * Saves each picture_ .jpg in the temporary folder as a photo of the spare with the new id taken
   * from hashNewIdRicambi, normally the map returned by EndImport. It stops at the first failed
   * save and returns true when there is nothing to save.
   */
  public boolean ImportaRicambiImages(Context _context, Hashtable<String, String> hashNewIdRicambi) {
    String imageFilter = ".jpg";
    MiscUtils mu = new MiscUtils(m_db.getContext());
    // The file list comes back as one string separated by "|".
    String listImmagini = mu.GetFileList(m_tmpFolder, imageFilter);
    StringTokenizer st = new StringTokenizer(listImmagini, "|");
    DBFotoRicambi dbfr = new DBFotoRicambi(_context);
    ImageUtils iu = new ImageUtils(m_db.getContext());
    boolean op_ok = true;
    while(st.hasMoreTokens() && op_ok) {
      String filename = st.nextToken();
      if(filename.startsWith("picture_")) {
        MyLog.d(m_db.getContext(), "importo " + filename + " ...");
        // file names are picture_<id_componente>[_<id_ricambio>].jpg
        String s1 = filename.replace("picture_", "").replace(imageFilter, "");
        StringTokenizer st2 = new StringTokenizer(s1, "_");
        String id_componente = st2.nextToken();
        String id_ricambio;
        if(st2.hasMoreTokens()) {
          id_ricambio = st2.nextToken();
        } else {
          id_ricambio = m_hashRicambiDaComponenti.get(id_componente);
        }
        // Pictures whose spare id cannot be resolved, or whose component part is empty, are
        // skipped without affecting the result.
        if(id_ricambio != null && !id_ricambio.equals("") && !id_componente.equals("")) {
          String newid_ricambio = hashNewIdRicambi.get(id_ricambio);
          MyLog.d(m_db.getContext(), "... con nuovo id_ricambio : " + newid_ricambio);
          byte[] imgData = iu.FileToBytes(m_tmpFolder + "/" + filename);
          op_ok = dbfr.SalvaFotoRicambio(_context, m_db, imgData, newid_ricambio, id_componente);
        }
      }
    }
    return op_ok;
  }
}
