package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * In-app file browser. Extras: "file_type" (bike, img, components, txt, gpx) chooses the files
 * listed, "START_PATH" the first folder shown. A tap on a folder enters it, "../" goes up, a tap
 * on a file returns it: result 201123 with "RESULT_PATH" = full path of the file, and the file's
 * folder is stored as the last folder used.
 */
public class ToolFileDialog extends CustomActivity
{
	private ItemsAdapter m_itemsAdapter;
	String m_fileType = "";
	String m_currentDir = "";

	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// On a rotation the layout is inflated again, so CaricaDati has to refill the labels and
		// the list. m_currentDir is a field and keeps the folder being browsed.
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

		FlurryUtils.flurryInsertActivity("ToolFileDialog" + m_portrait);

		String startPath = "";
		if (m_parametriPassati != null)
		{
			m_fileType = m_parametriPassati.getString("file_type", "");
			startPath = m_parametriPassati.getString("START_PATH", "");
		}
		if (startPath.equals(""))
			startPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		// A start folder that does not exist (yet) is replaced by its nearest existing parent.
		File dir = new File(startPath);
		// The loop stops once there is no parent. So at worst it ends at the filesystem root, even
		// when that is not a directory.
		while (!dir.isDirectory() && dir.getParentFile() != null)
			dir = dir.getParentFile();
		m_currentDir = dir.getAbsolutePath();

		CaricaDati();
	}

	/**
	 * Extensions listed for each file type; "txt" also lists the .csv files the mileage export
	 * writes, "gpx" also the .track.zip files the track export writes.
	 */
	private String[] getExtensions()
	{
		if (m_fileType.equals("img"))
			return new String[] {".jpg", ".jpeg", ".png"};
		if (m_fileType.equals("txt"))
			return new String[] {".txt", ".csv"};
		if (m_fileType.equals("gpx"))
			return new String[] {".gpx", ".track.zip"};
		// Any other type matches one extension of the same name, e.g. "bike" lists ".bike" files.
		return new String[] {"." + m_fileType};
	}

	private boolean isWantedFile(String name)
	{
		for (String ext : getExtensions())
		{
			// The name is lowered before the check, so ".JPG" matches. This only works because
			// every extension above is written in lower case.
			if (name.toLowerCase().endsWith(ext))
				return true;
		}
		return false;
	}

	private void SelezionaRiga(int position)
	{
		String path = getValue(position, "path");

		// The "../" row is stored as a folder, so going up takes this same branch.
		if (getValue(position, "is_dir").equals("true"))
		{
			// entra nella cartella (o risale con "../")
			m_currentDir = path;
			CaricaDati();
			return;
		}

		// Files are listed only from m_currentDir, so the folder saved here is the chosen file's
		// folder.
		m_globals.setLastFolder(m_currentDir);
		getIntent().putExtra("RESULT_PATH", path);
		// The result goes back on this activity's own intent, so the caller also gets back the
		// extras it passed in.
		setResult(201123, getIntent());
		finish();
	}

	private void PopulateFileListArray()
	{
		m_arrDati = new ArrayList<Hashtable<String,String>>();

		File dir = new File(m_currentDir);
		// There is no "../" row at the root.
		if (dir.getParentFile() != null)
			aggiungiRiga("../", dir.getParentFile().getAbsolutePath(), true, 0);

		File[] files = dir.listFiles();
		// listFiles gives null when the folder cannot be read. The "../" row is already in the
		// list, so the user can still go back up.
		if (files == null)
		{
			MessageToast(getString(R.string.message_toast_sdcard_in_uso));
			return;
		}

		// cartelle prima, poi file, in ordine alfabetico
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2)
			{
				// Folders sort ahead of files whatever their names.
				if (f1.isDirectory() != f2.isDirectory())
					return f1.isDirectory() ? -1 : 1;
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});

		for (File f : files)
		{
			// Folders are listed even when they cannot be read. Files are listed only if readable
			// and of a wanted extension.
			if (f.isDirectory())
				aggiungiRiga(f.getName() + "/", f.getAbsolutePath(), true, 0);
			else if (f.canRead() && isWantedFile(f.getName()))
				aggiungiRiga(f.getName(), f.getAbsolutePath(), false, f.lastModified());
		}
	}

	private void aggiungiRiga(String name, String path, boolean isDir, long date)
	{
		Hashtable<String, String> riga = new Hashtable<String, String>();
		riga.put("file_name", name);
		riga.put("path", path);
		riga.put("is_dir", isDir ? "true" : "false");
		// Folders store 0 here. Rows hold only strings, so getView parses the value back to a
		// long.
		riga.put("file_date", date + "");
		m_arrDati.add(riga);
	}

	@Override
	public void CaricaDati()
	{
		super.CaricaDati();

		fV(R.id.btnBrowse).setVisibility(View.GONE);
		m_lu.SetLocalizedText(fV(R.id.labelElencoBikeFiles), m_currentDir);
		m_lu.TextView_SetText(fV(R.id.labelScegliUnFile), getString(R.string.label_scegli_un_file));

		// popolo liste
		ListView lv = (ListView)findViewById(R.id.listView1);
		// This runs on every CaricaDati and replaces the previous listener.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SelezionaRiga(position);
			}
		});

		PopulateFileListArray();

		m_itemsAdapter = new ItemsAdapter(
				getApplicationContext(),
				R.layout.elencobikefiles_riga,
				m_arrDati);

		lv.setAdapter(m_itemsAdapter);

		// se la lista è vuota devo nascondere...
		if (m_arrDati.size() == 0)
		{
			ChangeViewVisibility(lv, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		}
		else
		{
			ChangeViewVisibility(lv, true);
			ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		}
	}

	private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> {

		private ArrayList<Hashtable<String,String>> items;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String,String>> items) {
			super(context,textViewResourceId,items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.elencobikefiles_riga, null);
			}

			// sfondo
			v.setBackgroundResource(R.color.transparent);

			boolean isDir = DBUtils.getValue(items, position, "is_dir").equals("true");

			TextView txtLabel = (TextView)v.findViewById(R.id.txtNomeFile);
			txtLabel.setText(DBUtils.getValue(items, position, "file_name"));

			// data ultima modifica, solo per i file
			txtLabel = (TextView)v.findViewById(R.id.txtDataCreazione);
			// Only file rows are parsed. Folder rows keep their "0" and show no date.
			txtLabel.setText(isDir ? "" : DBUtils.getDateForDb(false, Long.parseLong(DBUtils.getValue(items, position, "file_date"))));

			txtLabel = (TextView)v.findViewById(R.id.txtFolder);
			txtLabel.setText("");

			ImageView iw = (ImageView) v.findViewById(R.id.imgOrigine);
			iw.setImageResource(R.drawable.file);
			// INVISIBLE, not GONE, keeps the icon's space, so folder and file names stay aligned.
			iw.setVisibility(isDir ? View.INVISIBLE : View.VISIBLE);

			// custom fonts
			m_lu.setFont(getApplicationContext(), (ViewGroup)v, mFont);

			return v;
		}
	}

}
