/*
 * Lists bike or component files for the user to pick, either from the public download folder on
 * the device or from a JSON list of Drive files passed in, and returns the choice to the caller.
 * onCreate reads FILE_TYPE and JSON_DRIVE_LIST from m_parametriPassati and calls CaricaDati, which
 * sets the title, rebuilds m_arrDati (one Hashtable per file with folder, file_name, file_date
 * and, for Drive, file_id) and binds it to the list through ItemsAdapter. Tapping a row returns
 * the local path or Drive id with result code 201123, while the browse button returns 401123 with
 * no path. m_arrDati is shared state: CaricaDati rebuilds it on creation and on configuration
 * change, and onStop empties it and detaches the adapter.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.content.res.Configuration;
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
import com.google.gson.Gson;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.helpers.GoogleDriveFileHolder;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class ToolElencoBikeOrComponentsFiles extends CustomActivity
{
	private ItemsAdapter m_itemsAdapter;
	public static final String FILE_TYPE = "FileType";
	/**
	 * Serves both as the local file extension (a dot is prepended) and as the mode switch:
	 * bike_on_drive and components_on_drive select Drive mode, bike and bike_on_drive select the
	 * bike title.
	 */
	String m_wantedExt = "";
	
	public  final static String JSON_DRIVE_LIST = "JsonDriveList";
	/**
	 * A JSON array of GoogleDriveFileHolder objects, parsed only in Drive mode.
	 */
	String jsonData = "";
	
	protected static final int DIALOG_CODE_SELEZIONARE_FILE = 100;

	public void onStart()
	{
		super.onStart();

		try
		{
			// registro l'applicazione a Flurry
			FlurryAgent.onStartSession(this,LibProjectConstants.FLURRY_APP_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
	}
	
	public void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);

		// Empties the shared rows and detaches the adapter; the list is refilled only when
		// CaricaDati runs again.
		if (m_arrDati != null)
			m_arrDati.clear();

		// distruggo la listview
		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(null);
		
	}

	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is inflated again first, then CaricaDati binds a fresh listener, adapter and
		// rows to the new views.
		setContentView(R.layout.elencobikefiles);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elencobikefiles);

        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        
        FlurryUtils.flurryInsertActivity("ElencoBikeOrComponentsFiles" + m_portrait);
        
		m_wantedExt = m_parametriPassati.getString(FILE_TYPE);
		
		jsonData = m_parametriPassati.getString(JSON_DRIVE_LIST);
        
        CaricaDati();
    }

    public void ButtonClickHandler(View v)
	{
		if (v.getId() == R.id.btnBrowse)
		{
			MostraBrowseFileDialog();
		}
	}
	
	private void MostraBrowseFileDialog()
	{
		// Tells the caller to open its own file browser; no path extras are added.
		setResult(401123, getIntent());
		finish();
	}

	private void SelezionaRitornaFile(int position)
	{
		String fileName = "";
		String filePath = "";
		
		// Drive mode returns the Drive file id in RESULT_PATH and the bare name in RESULT_PATH2;
		// local mode returns folder plus name in RESULT_PATH and an empty RESULT_PATH2, so the
		// folder value must end with a separator.
		if (m_wantedExt.equals("bike_on_drive") || m_wantedExt.equals("components_on_drive"))
		{
			// istance google drive, file id
			fileName = getValue(position, "file_id");
			filePath = getValue(position, "file_name"); // senza path
		}
		else 
		{
			// percorso file in locale
			fileName = getValue(position, "folder") + getValue(position, "file_name");
		}
		
		getIntent().putExtra("RESULT_PATH", fileName);
		getIntent().putExtra("RESULT_PATH2", filePath);
		setResult(201123, getIntent());
		finish();
	}
	

	private void PopulateBikeFileListArray()
	{
		String file;
		m_arrDati = new ArrayList<Hashtable<String,String>>();
		
		try
		{
			file = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			MiscUtils mu = new MiscUtils(getApplicationContext()); // classe per file
			if (mu.IsDir(file)) // esiste la cartella?
			{
				// GetFileList gives names joined by a pipe, filtered by "." plus the wanted
				// extension, e.g. bike becomes ".bike".
				loadArray(file, mu.GetFileList(file, ("." + m_wantedExt)));
			}
			
			// ordinamento array per data decrescente
			for (int i = 0; i < m_arrDati.size(); i++)
			{
				for (int j = 0; j < m_arrDati.size() - 1; j++)
				{
					Hashtable<String, String> riga = m_arrDati.get(j);
					Hashtable<String, String> riga2 = m_arrDati.get(j + 1);
					long data1 = Long.parseLong(riga.get("file_date"));
					long data2 = Long.parseLong(riga2.get("file_date"));
					
					if (data2 > data1) // la dataora della riga 2 è successiva alla riga 1, devo scambiare di posto
					{
						m_arrDati.remove(j+1);
						m_arrDati.add(j, riga2);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including unreadable storage, shows the storage-in-use toast and keeps
			// whatever rows were already loaded.
			MessageToast(getString(R.string.message_toast_sdcard_in_uso));
		}
	}
	
	private void loadArray(String folder, String listaFiles)
	{
		// carica i file leggibili dell'elenco
		StringTokenizer stk = new StringTokenizer(listaFiles, "|");
		String file = "";
		
		while (stk.hasMoreElements())
		{
			file = (String)stk.nextElement();
			if (!file.equals(""))
			{
				File f = new File(folder + file);
				if (f.canRead())
				{
					Hashtable<String, String> riga = new Hashtable<String, String>();
					riga.put("folder", folder);
					riga.put("file_name", file);
					riga.put("file_date", f.lastModified() + "");
					m_arrDati.add(riga);				
				}
			}
		}
		
	}
	
	 /**
	  * Gson turns the JSON array into a typed array, and Arrays.asList wraps it in a fixed-size
	  * list.
	  */
	 public static <T> List<T> stringToArray( String s, Class<T[]> clazz )
	    {
	        Gson gson = new Gson();
	        T[] arr = gson.fromJson(s, clazz);
	        return Arrays.asList(arr);
	    }
	
	
	private void loadArrayFromDrive(String m_fileType, List<GoogleDriveFileHolder> files)
	{
		m_arrDati = new ArrayList<Hashtable<String,String>>();

		for (GoogleDriveFileHolder driveFile : files) 
		{
			Hashtable<String, String> riga = new Hashtable<String, String>();
			riga.put("folder", "");
			riga.put("file_name", driveFile.getName());
			// The adapter turns 'T' into a space and cuts at the last '.', so this text must have
			// a date, 'T', time, fraction layout.
			riga.put("file_date", driveFile.getModifiedTime() + "");
			riga.put("file_id", driveFile.getId());
			
			m_arrDati.add(riga);				
		}
	}
	
	@Override
	public void CaricaDati()
	{
		super.CaricaDati();
		
		String temp = getString(R.string.label_elenco_bike_files);
		
		if (m_wantedExt.equals("bike") || m_wantedExt.equals("bike_on_drive"))
			temp = temp.replace("!BIKEORCOMPONENT!", getString(R.string.dialog_bici));
		else
			temp = temp.replace("!BIKEORCOMPONENT!", getString(R.string.label_ricambi));
		
		// Drive mode has no local browsing, so the browse button is hidden.
		if (m_wantedExt.endsWith("on_drive"))
		{
			fV(R.id.btnBrowse).setVisibility(View.GONE);
		}
		m_lu.SetLocalizedText(fV(R.id.labelElencoBikeFiles), temp);
		m_lu.TextView_SetText(fV(R.id.labelScegliUnFile), getString(R.string.label_scegli_un_file));
		
		// popolo liste
	    ListView lv = (ListView)findViewById(R.id.listView1); 
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	         { 
	        	 SelezionaRitornaFile(position);
	         }         
	    });
	     
		if (m_wantedExt.equals("bike_on_drive") || m_wantedExt.equals("components_on_drive"))
		{
	        Gson gson = new Gson();
			List<GoogleDriveFileHolder> myModelArray = stringToArray(jsonData, GoogleDriveFileHolder[].class);
			loadArrayFromDrive(m_wantedExt, myModelArray);
			
			// Logs the parsed list serialized back to JSON.
			MyLog.d(getApplicationContext(), gson.toJson(myModelArray));

		}
		else 
		{
			PopulateBikeFileListArray();
		}
	         
	    lv.setItemsCanFocus(true);
	    // The adapter is built on the same m_arrDati instance, so clearing it in onStop also
	    // empties what the adapter shows.
	    m_itemsAdapter = new ItemsAdapter(
	    		getApplicationContext(),
	    		R.layout.elencobikefiles_riga, 
	    		m_arrDati);
	    
	    lv.setAdapter(m_itemsAdapter);
	    
	    // opzioni filtraggio lista
	    lv.setTextFilterEnabled(true);
	    
		// se la lista è vuota devo nascondere...
		if (m_arrDati.size() == 0)
		{
			// An empty list hides both the list and its grey container; any rows show them again.
			ChangeViewVisibility(lv, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		}
		else
		{
			ChangeViewVisibility(lv, true);
			ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		}
		
	}

	/**
	 * Renders one file row from the items list: name, localized creation date and time, folder and
	 * a source icon.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> {
		
		private ArrayList<Hashtable<String,String>> items;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String,String>> items) {
			super(context,textViewResourceId,items);
			this.items = items;	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			View v = convertView;
		
			// preleva righe dall'arraylist originale dei dati
			if (v == null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.elencobikefiles_riga, null);
				System.gc();
			}

			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			
			// sfondo
			v.setBackgroundResource(R.color.transparent);
			
			// imposto campi
			TextView txtLabel = (TextView)v.findViewById(R.id.txtNomeFile);
			txtLabel.setText(DBUtils.getValue(items, position, "file_name"));

			// data inserimento
			txtLabel = (TextView)v.findViewById(R.id.txtDataCreazione);
			Decodifiche dec = new  Decodifiche(getResources());
			String out = getString(R.string.label_creato_il);
			String datainserimento;
			
			// Both branches must yield "year-month-day time" text, since the tokenizer below needs
			// three '-' fields and a space in the third.
			if (m_wantedExt.equals("bike_on_drive") || m_wantedExt.equals("components_on_drive"))
			{
				datainserimento = DBUtils.getValue(items, position, "file_date").replace('T', ' ');
				datainserimento = datainserimento.substring(0, datainserimento.lastIndexOf('.'));
			}
			else 
			{
				datainserimento =  DBUtils.getDateForDb(false, Long.parseLong(DBUtils.getValue(items, position, "file_date")));
			}
			
			// Tracing "YYYY-MM-DD hh:mm:ss" gives anno YYYY, mese MM and a third token "DD
			// hh:mm:ss", which splits at the space into giorno DD and temp hh:mm:ss; without a
			// space, substring(0, -1) throws.
			StringTokenizer stdate = new StringTokenizer(datainserimento,"-");
			String anno = stdate.nextToken();
			String mese = stdate.nextToken();
			String giorno = stdate.nextToken();
			String temp = giorno.substring(giorno.indexOf(" ") + 1);
			giorno = giorno.substring(0, giorno.indexOf(" "));
			
			// When ml.getCurLang() returns 1, day "01" gets st, "02" nd, "03" rd and every other
			// day th.
			if (ml.getCurLang() == 1)
			{
				if (giorno.equals("01"))
					giorno += "st";
				else if (giorno.equals("02"))
					giorno += "nd";
				else if (giorno.equals("03"))
					giorno += "rd";
				else
					giorno += "th";
			}
			
			// Month text comes from decodificaMese, and the time is appended after the label_alle
			// word.
			out = out.replace("!MESE!", dec.decodificaMese(mese));
			out = out.replace("!GIORNO!", giorno);
			out = out.replace("!ANNO!", anno);
			out += (" " + getString(R.string.label_alle) + " " + temp);
			txtLabel.setText(out);
			
			
			// cartella
			txtLabel = (TextView)v.findViewById(R.id.txtFolder);
			String temp1 = DBUtils.getValue(items, position, "folder");
			txtLabel.setText(temp1);
			
			// immagine
			Drawable myImage;
			// Drive rows get the Drive icon; local rows get icon_free when the folder contains
			// BikeActivityFree, the file icon when it contains "download" in any case, otherwise
			// the app icon.
			if (m_wantedExt.equals("bike_on_drive") || m_wantedExt.equals("components_on_drive"))
				myImage = getResources().getDrawable(R.drawable.googledrive);
			else			
				myImage = getResources().getDrawable((temp1.contains("BikeActivityFree") ? R.drawable.icon_free : (temp1.toLowerCase().contains("download") ? R.drawable.file : R.drawable.icon)));
			
			ImageView iw=(ImageView) v.findViewById(R.id.imgOrigine);
			iw.setImageDrawable(myImage);
			
			// custom fonts
			m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);
			
			return v;
		}
	}

}
