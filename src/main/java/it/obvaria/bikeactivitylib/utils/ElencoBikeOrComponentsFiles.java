/*
 * Activity that lists files in the public download folder whose extension comes from the FILE_TYPE
 * extra, sorted newest first. CaricaDati fills m_arrDati from the folder, sorts it and binds it to
 * ItemsAdapter, which shows the name, a localized date and the folder for each row. Tapping a row
 * puts the full path in RESULT_PATH and finishes with code 201123. The browse button finishes with
 * code 401123 and no path. onStop clears the list and detaches the adapter.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ElencoBikeOrComponentsFiles extends CustomActivity
{
	public static final String FILE_TYPE = "FileType"; 
    protected static final int DIALOG_CODE_SELEZIONARE_FILE = 100;
    private ItemsAdapter m_itemsAdapter;	
    String m_wantedExt = "";
	
	/**
	 * Analytics failures are logged and do not stop the activity from starting.
	 */
	public void onStart()
	{
	   super.onStart();
	   try
	   {
		   FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	   }
	   catch (Exception e)
	   {
	     e.printStackTrace();
		 SuperExceptionHandler.LogException(getApplicationContext(), e);
	   }
	}
	
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	   // Clears the rows and detaches the adapter when the activity stops. CaricaDati builds a new
	   // list when it next runs.
	   if (m_arrDati != null)
		   m_arrDati.clear();
       ListView mCustomListView = (ListView)findViewById(R.id.listView1);
	   mCustomListView.setAdapter(null);
	}

	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}

	public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
        
       setContentView(R.layout.elencobikefiles);

       Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
       FlurryUtils.flurryInsertActivity("ElencoBikeOrComponentsFiles");              

       // "bike" selects the bike label; any other extension uses the spare-parts label.
       m_wantedExt = m_parametriPassati.getString(FILE_TYPE);
       String label = getString(R.string.label_elenco_bike_files);
       if (m_wantedExt.equals("bike"))
    	   label = label.replace("!BIKEORCOMPONENT!", getString(R.string.dialog_bici));
       else
    	   label = label.replace("!BIKEORCOMPONENT!", getString(R.string.label_ricambi));
       m_lu.SetLocalizedText(fV(R.id.labelElencoBikeFiles), label);
       m_lu.TextView_SetText(fV(R.id.labelScegliUnFile), getString(R.string.label_scegli_un_file));
       
       ListView mCustomListView = (ListView)findViewById(R.id.listView1);
    
       mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
       	@Override
       	public void onItemClick(AdapterView<?> a, View v, int position, long id)
       	{
       		SelezionaRitornaFile(position);
       	}
       });
       
       CaricaDati();
    }
    
    public void ButtonClickHandler(View v)
    {
    	if (v.getId() == R.id.btnBrowse)
    	{
    		MostraBrowseFileDialog();
    	}
    }
    
    /**
     * Finishes without a path, so the caller can tell this result code apart from a chosen file.
     */
    private void MostraBrowseFileDialog()
    {
    	setResult(401123, getIntent());
    	finish();
    }    

    private void SelezionaRitornaFile(int itemPosition)
    {
    	String folder = getValue(itemPosition, "folder");
    	String file = getValue(itemPosition, "file_name");
    	// The folder string includes its trailing separator, as loadArray also assumes, so plain
    	// concatenation gives the full path.
    	String filePath = folder + file;
    	getIntent().putExtra("RESULT_PATH", filePath);
        setResult(201123, getIntent());
        finish();    	
    }
    
    private void PopulateBikeFileListArray()
    {
		// A new list is made before the try, so the adapter always gets a list; after a failure it
		// may be empty or only partly filled.
		m_arrDati = new ArrayList<Hashtable<String, String>>();
		try
		{
			MiscUtils mymisc = new MiscUtils(getApplicationContext());
			String dstDir = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			
			// GetFileList is asked for names ending in "." plus the wanted extension.
			if (mymisc.IsDir(dstDir))
			{
				String files =  mymisc.GetFileList(dstDir, "." + m_wantedExt); 
				loadArray(dstDir, files);
			}

			// ordinamento dati locali per data
			for (int z = 0; z < m_arrDati.size(); z++)
			{
				for (int i = 0; i < m_arrDati.size() - 1; i++)
				{
					Hashtable<String, String> cur = m_arrDati.get(i);
					Hashtable<String, String> prev = m_arrDati.get(i + 1);
					long curFileDate = Long.parseLong(cur.get("file_date"));
					long prevFileDate = Long.parseLong(prev.get("file_date"));
					if (prevFileDate > curFileDate)
					{
						m_arrDati.remove(i + 1);
						m_arrDati.add(i, prev);
					}
				}	
			}

		} catch (Exception e)
		{
	        MessageToast(getString(R.string.message_toast_sdcard_in_uso));
	        return ;
		}
    }

	private void loadArray(String dstDir, String files)
	{
		// The file list is a single string of names separated by "|". Empty pieces are skipped.
		String[] elementi = files.split("\\|");
		for (String elemento : elementi)
		{
			if (!elemento.equals(""))
			{
				final File f = new File(dstDir + elemento);
				// Unreadable files are left out of the list.
				if (!f.canRead())
					continue;
				Hashtable<String, String> oHash = new Hashtable<String, String>();
				oHash.put("folder", dstDir);
				oHash.put("file_name", elemento);
				// Stores the last-modified time in milliseconds as text; the sort and the adapter
				// parse it back with Long.parseLong.
				oHash.put("file_date", f.lastModified() + "");
				m_arrDati.add(oHash);
			}
		}
	}

	public void CaricaDati()
   	{
   		super.CaricaDati();

   		PopulateBikeFileListArray();

        ListView mCustomListView = (ListView)findViewById(R.id.listView1);
        mCustomListView.setItemsCanFocus(true);
        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencobikefiles_riga, m_arrDati);
   	    mCustomListView.setAdapter(m_itemsAdapter);
        mCustomListView.setTextFilterEnabled(true);
   	     
   	    // When the list is empty, the list view and the grey panel are hidden.
   	    if (m_arrDati.size() == 0)
   	    {
   	    	ChangeViewVisibility(mCustomListView, false);
            ChangeViewVisibility(fV(R.id.customGreyLayout), false);
   	    }
   	    else
   	    {
   	    	ChangeViewVisibility(mCustomListView, true);
            ChangeViewVisibility(fV(R.id.customGreyLayout), true);
   	    }
   	}
    
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>>
    {
        private ArrayList<Hashtable<String, String>> items;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> objects)
        {
                super(context, textViewResourceId, objects);
                this.items = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.elencobikefiles_riga, null);
                    System.gc();
                }
                v.setVerticalFadingEdgeEnabled(true);
                v.setHorizontalFadingEdgeEnabled(true);
                
                v.setBackgroundResource(R.color.transparent);
                
                TextView txtNomeFile = (TextView)v.findViewById(R.id.txtNomeFile);
                txtNomeFile.setText(DBUtils.getValue(items, position, "file_name"));

                TextView txtDataCreazione = (TextView)v.findViewById(R.id.txtDataCreazione);
                Decodifiche oDecodifiche = new Decodifiche(getResources());
                String creatoIl = getString(R.string.label_creato_il);
                // With putZero false, the text has the form "year-month-day HH:mm:ss" and the
                // month and day are not padded. Splitting on "-" gives the year, the month and
                // "day HH:mm:ss"; the day part is then split at the space into the day and the
                // time.
                String mySoloData = DBUtils.getDateForDb(false, Long.parseLong(DBUtils.getValue(items, position, "file_date")));
                StringTokenizer s;
                String curYear, curMonth, curDay, curHour;
                String myHour = "";
                s = new StringTokenizer(mySoloData, "-");
                curYear = s.nextToken();
                curMonth = s.nextToken();
                curDay = s.nextToken();
                myHour = curDay.substring(curDay.indexOf(" ") + 1);
                curDay = curDay.substring(0, curDay.indexOf(" "));
                // 1 = inglese
                if (ml.getCurLang() == 1)
            	{
                	if (curDay.equals("01"))
                		curDay += "st";
                	else if (curDay.equals("02"))
                		curDay += "nd";
                	else if (curDay.equals("03"))
                		curDay += "rd";                	
                	else
                		curDay += "th";                	
            	}
             	// The month number is turned into a name and placed, with the day and year, into
             	// the !MESE!, !GIORNO! and !ANNO! placeholders. The time is then appended after
             	// the "at" label.
             	curHour = oDecodifiche.decodificaMese(curMonth);
                creatoIl = creatoIl.replace("!MESE!", curHour);
                creatoIl = creatoIl.replace("!GIORNO!", curDay);
                creatoIl = creatoIl.replace("!ANNO!", curYear);
                creatoIl += " " + getString(R.string.label_alle) + " " + myHour;
                txtDataCreazione.setText(creatoIl);

                TextView txtFolder = (TextView)v.findViewById(R.id.txtFolder);
              	String origin = DBUtils.getValue(items, position, "folder");
               	txtFolder.setText(origin);

               	// The row icon depends on whether the folder string contains the literal tested
               	// here.
               	Drawable btnDrawable = getResources().getDrawable(
               			origin.contains("BikeActivityFree") ? R.drawable.icon_free : R.drawable.icon);
                ImageView imgLogo = (ImageView)v.findViewById(R.id.imgOrigine);
                imgLogo.setImageDrawable(btnDrawable);               	
                
                return v;
        }
    }
}
