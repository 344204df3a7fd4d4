/*
 * Helpers for an Android UI. The first group draws an altitude profile of GPS locations in a graph
 * view that is kept in a layout and found again by tag. A second group restyles the visible rows
 * of a list during scrolling so that one row is highlighted, and stores that row's value in its
 * view tag for ListView_getSelectedTextViewText to read back. A third group fills spinners from
 * database rows, with an optional placeholder first entry that is marked by a tag so the lookup
 * methods can shift positions by one. The rest sets numeric input, dialog styling and an
 * orientation code from a degree value.
 */
package it.obvaria.bikeactivitylib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;

import java.util.ArrayList;
import java.util.Hashtable;

public class LayoutUtils {
	
	/**
	 * Orientation codes that getOrientation returns for ranges of a degree value.
	 */
	public static final int ORIENTATION_PORTRAIT_BTN_DOWN = 0;
	public static final int ORIENTATION_PORTRAIT_BTN_UP = 1;
	public static final int ORIENTATION_LANDSCAPE_BTN_LEFT = 2;
	public static final int ORIENTATION_LANDSCAPE_BTN_RIGHT = 3;

	/**
	 * Context given to the constructor; the adapter's setFont calls pass it for exception logging,
	 * while the adapter uses its own ctx field for inflating.
	 */
	Context ctx;
	
	/**
	 * Tag value that the spinner loaders put on a spinner whose first entry is a placeholder; the
	 * value lookups compare the spinner tag with it and shift positions by one.
	 */
	public static final String FIRST_ROW_EMPTY = "FirstRowEmpty";
	public static final String VALORE_NON_TROVATO = "NotFound!!";
	/**
	 * Scroll states read by SetBackgroundList3 and SetBackgroundList5; 0, 1 and 2 equal the idle,
	 * touch-scroll and fling values of AbsListView.OnScrollListener, and 3 is an extra state that
	 * those methods treat as ended.
	 */
	private static final int SCROLL_START = 1;
	private static final int SCROLL_ENDING = 2;
	public static final int SCROLL_ENDED = 0;
	public static final int SCROLL_STILL_GOING = 3;
	
	/**
	 * Background of every list row that is not shown as selected, parsed with Color.parseColor.
	 */
	public static final String BACKGROUND_NON_SELEZIONATO = "#000000";

	@Override
	public void finalize() {
		
	}
	
	/**
	 * The gradient fades from transparent at both ends to grey in the middle and is drawn one
	 * pixel high between rows; a null list is ignored.
	 */
	public void setListviewDivider(ListView listview) {
		
		if (listview != null) {
			
			GradientDrawable dividerDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000,0xFF606060,0x00000000});
			listview.setDivider(dividerDrawable);
	        listview.setDividerHeight(1);
			
		}
		
	}
	
	 
    // Converts dip into its equivalent px
    public int PixelsFromDip(int dipValue, Context ctx) {
    	
    	// applyDimension scales by the display density and the cast truncates, so 3 dip at density
    	// 1.5 gives 4.5 and returns 4 pixels.
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, ctx.getResources().getDisplayMetrics());
    	
    }
	
	public LayoutUtils(Context ctx) {
		
		this.ctx = ctx;
		
	}
	
	/**
	 * Finds the graph by the "GRAPH" tag that ShowGraph gives it, then empties and hides it but
	 * leaves it in the layout, so a later ShowGraph on the same layout reuses the same view.
	 */
	public void RemoveGraph(LinearLayout layout) {
		
		GraphView graphview = (GraphView) layout.findViewWithTag("GRAPH");
		
		if (graphview != null) {
			
			graphview.removeAllSeries();
			graphview.setVisibility(android.view.View.INVISIBLE);
			
		}
		
	}
	
	/**
	 * Plots one point per location, with x running from 1 to the number of locations and y taken
	 * from the altitude. The graph is found in the layout by tag, or created and appended on first
	 * use. Any exception is printed and logged instead of thrown.
	 */
	public void ShowGraph(Context ctx, ArrayList<Location> arrLoc, LinearLayout l, double maxY, double minY, boolean autoScaleY) {

		try {

			DataPoint[] data = new DataPoint[arrLoc.size()];

			for (int i = 0; i < arrLoc.size(); i++) {

				Location loc = arrLoc.get(i);

				DataPoint p = null;

				// Example: three locations at 100, 110 and 105 metres give the points (1,100),
				// (2,110) and (3,105), and the X bounds set below run from 0 to 3.
				p = new DataPoint((i + 1), (loc.getAltitude()));

				data[i] = p;

			}

			GraphView graphview = (GraphView) l.findViewWithTag("GRAPH");

			Resources res = ctx.getResources();

			LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(data);

			series.setColor(res.getColor(R.color.dashboard_label_color));
			series.setThickness(3);
			series.setBackgroundColor(res.getColor(R.color.alphagraph));
			series.setDrawBackground(true);

			boolean primaCreazione = false;

			if (graphview == null) {

				primaCreazione = true;

				graphview = new GraphView(ctx);

				graphview.setTag("GRAPH");

			} else {

				// A reused graph is emptied before the new series is added, and it is made visible
				// again, which undoes RemoveGraph.
				if (graphview.getSeries().size() > 0) {

					graphview.removeAllSeries();

				}

				if (graphview.getVisibility() != View.VISIBLE) {

					graphview.setVisibility(android.view.View.VISIBLE);

				}

			}

			GridLabelRenderer glr = graphview.getGridLabelRenderer();

			graphview.addSeries(series);

			Viewport viewport = graphview.getViewport();

			viewport.setXAxisBoundsManual(true);

			// with automatic scaling the Y bounds follow the data
			boolean impostaMinMaxY = !autoScaleY;

			// maxY and minY are always passed to the viewport, but they bound the axis only when Y
			// is manual.
			viewport.setYAxisBoundsManual(impostaMinMaxY);

			viewport.setMaxX(arrLoc.size());
			viewport.setMaxY(maxY);

			viewport.setMinX(0);
			viewport.setMinY(minY);
			// Recomputes the complete data range after the bounds have changed.
			viewport.calcCompleteRange();

			glr.setGridColor(Color.BLACK);
			glr.setHorizontalLabelsColor(Color.BLACK);
			glr.setVerticalLabelsColor(Color.BLACK);

			glr.setTextSize(14);

			// nasconde le etichette degli assi
			glr.setHorizontalLabelsVisible(false);
			glr.setVerticalLabelsVisible(false);
			
			graphview.setBackgroundColor(res.getColor(R.color.transparent));

			graphview.getGridLabelRenderer().setGridColor(res.getColor(R.color.black));
			
			graphview.getGridLabelRenderer().setHighlightZeroLines(false);

			// The view is added only when it was just created, so later calls do not put the same
			// view into the layout twice.
			if (primaCreazione) {

				l.addView(graphview);

			}

		} catch (Exception e) {

			e.printStackTrace();
			SuperExceptionHandler.LogException(ctx, e);

		}

	}
	
	/**
	 * Loads the track's locations by name through GpxUtils, keeps every other point and its
	 * altitude range, and draws them with fixed Y bounds. Errors are logged against the database's
	 * context.
	 */
	public void ShowGraph(DBClass db, String gpxName, LinearLayout layoutGraph) {
		
		try {
			
			GpxUtils gpx = new GpxUtils(db);
			
			ArrayList<Location> locations;
			
			locations = gpx.getLocationsArray(gpxName);
			
			ArrayList<Location> arrLocBis = new ArrayList<Location>();
			
			// Any first altitude between -100 and 10000 replaces both start values; with no
			// locations they pass through unchanged as the bounds.
			double maxY = -100;
			double minY = 10000;
			
			Location loc;
			
			for (int i=0; i<locations.size(); i++) {
				
				// Only even indices are kept. For example, altitudes 120, 130, 150 and 140 keep
				// indices 0 and 2, which gives 120 and 150, so maxY is 150 and minY is 120.
				if (i % 2 == 0) {
					
					loc = locations.get(i);
					
					if (loc.getAltitude() > maxY) maxY = loc.getAltitude();
					if (loc.getAltitude() < minY) minY = loc.getAltitude();
					
					arrLocBis.add(loc);
					
				}
				
			}
			
			ShowGraph(db.getContext(), arrLocBis, layoutGraph, maxY, minY, false);
			
		} catch (Exception e) {

			e.printStackTrace();
			SuperExceptionHandler.LogException(db.getContext(), e);

		}
		
	}
	
	/**
	 * Walks the view tree depth first. It recurses into each nested ViewGroup and sets the
	 * typeface on every TextView leaf, which includes Button and EditText subclasses. A failure on
	 * a single view is swallowed so the remaining views still get the font.
	 */
	public void setFont(Context ctx, ViewGroup group, Typeface tf){
		
		try {
	        
	        if (group == null) {
	        	
	        	Log.e(LibProjectConstants.TAG, "setFont, group IS NULL !");
	        	
	        } else {
	        
		        int count = group.getChildCount();
		        View v;
		        for(int i = 0; i < count; i++) {
		            v = group.getChildAt(i);
		            if(v instanceof ViewGroup)
		                setFont(ctx, (ViewGroup)v, tf);
		            else if(v instanceof TextView) {
		            	try {
		            		
		            		((TextView)v).setTypeface(tf);
		            		
		            	} catch (Exception e) { }
		            }
		        }
	        
	        }
		} catch (Exception e) {
			
			e.printStackTrace();
			SuperExceptionHandler.LogException(ctx, e);
			
		}
	        
    }
	
	
	
	/**
	 * Sets text on a TextView or any of its subclasses; a null view or a view of another type is
	 * left unchanged.
	 */
	public void SetLocalizedText(View v, String value) {
		
		if (v != null) {
			
			if (v instanceof TextView) {
				
				((TextView)v).setText(value);
				
			} else if (v instanceof EditText) {
				
				((EditText)v).setText(value);
				
			} else if (v instanceof Button) {

				((Button)v).setText(value);
				
			}
			
		}
		
	}
	
	/**
	 * Same rule as SetLocalizedText, but for the hint; views that are not TextViews are ignored.
	 */
	public void SetLocalizedHint(View v, String value) {
		
		if (v!=null) {
			
			if (v instanceof TextView) {

				((TextView)v).setHint(value);
				
			} else if (v instanceof EditText) {

				((EditText)v).setHint(value);
				
			}
			
		}
		
	}
	
	/**
	 * Returns the first non-empty tag among the first NomiColonne.size() visible children, and ""
	 * when none is tagged. The highlighting methods below store the selected row's column text in
	 * its tag and clear the others, so this reads the highlighted value. Only the size of the list
	 * is used.
	 */
	public static String ListView_getSelectedTextViewText(ArrayList<String> NomiColonne, View Listview) {
		
		ListView listview = (ListView) Listview;
		
		View e = null;
		
		for (int i=0; i<NomiColonne.size(); i++) {
			
			e = listview.getChildAt(i);
			
			if (e != null) {
				
				if (e.getTag() != null) {
					
					String t = e.getTag().toString();
					
					if (!t.equals("")) {
						
						return e.getTag().toString();
						
					}
					
				}
				
			}
			
		}
		
		return "";
		
	}
	
/**
 * Highlights the second visible row (index 1) of a three-row list according to the scroll state
 * and clears every other visible row; a null list is ignored.
 */
public static void SetBackgroundList3(Resources res, AbsListView List, int scrollState) {

		if (List == null) {

			return;

		}

		// scrollEnded is read before state 3 is remapped, so only a real idle state snaps the list
		// to its first visible position, while state 3 is still treated as ended for the
		// highlight.
		boolean scrollEnded = scrollState == LayoutUtils.SCROLL_ENDED;

		// a scroll still going is handled like an ended one
		if (scrollState == LayoutUtils.SCROLL_STILL_GOING) {

			scrollState = LayoutUtils.SCROLL_ENDED;

		}

		if (scrollEnded) {

			List.setSelection(List.getFirstVisiblePosition());

		}

		boolean scrollStarted = scrollState == LayoutUtils.SCROLL_START;

		boolean onList = scrollState == LayoutUtils.SCROLL_ENDED;

		// While the list is settling, the row counts as selected when the first or last visible
		// row shows "-" or is blank; a missing child reads as "null" and does not count.
		if (scrollState == LayoutUtils.SCROLL_ENDING) {

			View first = List.getChildAt(0);
			View last = List.getChildAt(List.getChildCount()-1);

			if (GetChildValue(first).equals("") || GetChildValue(last).equals("")) {

				onList = true;

			}

		}

		for (int i=0; i<List.getChildCount(); i++) {

			View currentView = List.getChildAt(i);
			// Example: state 0 makes onList true with no scroll started, so row 1 gets the
			// selected drawable and its text as tag; state 1 gives it a black background and an
			// empty tag.
			boolean currentOnList = (i == 1 && onList);

			if (i == 1) {

				ColorChild(res, currentView, currentOnList, !scrollStarted);

			} else {

				CleanChild(res, currentView);

			}

		}
			
		
	}

/**
 * Five-row variant: the centre row (index 2) is coloured and the two rows on each side of it are
 * cleared.
 */
public static void SetBackgroundList5(Resources res, AbsListView List, int scrollState) {

	boolean scrollEnded = scrollState == LayoutUtils.SCROLL_ENDED;

	// a scroll still going is handled like an ended one
	if (scrollState == LayoutUtils.SCROLL_STILL_GOING) {

		scrollState = LayoutUtils.SCROLL_ENDED;

	}

	if (scrollEnded) {

		List.setSelection(List.getFirstVisiblePosition());

	}

	boolean scrollStarted = scrollState == SCROLL_START;

	boolean onList = scrollState == LayoutUtils.SCROLL_ENDED;

	if (scrollState == LayoutUtils.SCROLL_ENDING) {

		// Each side joins the texts of its two rows. "-" reads as "", so two "-" rows join to ""
		// and the centre row is marked as selected.
		String columnOne = GetChildValue(List.getChildAt(0)) + GetChildValue(List.getChildAt(1));
		String columnTwo = GetChildValue(List.getChildAt(3)) + GetChildValue(List.getChildAt(4));

		if (columnOne.equals("") || columnTwo.equals("")) {

			onList = true;

		}

	}

	CleanChild(res, List.getChildAt(0));
	CleanChild(res, List.getChildAt(1));

	// colore colonna centrale
	View centralElement = List.getChildAt(2);

	if (centralElement != null) {

		// The row must contain txtColumn, as it must for the other row helpers.
		TextView column = (TextView) centralElement.findViewById(R.id.txtColumn);

		column.setTextColor(res.getColor(R.color.white));
		// The tag holds the column text when the row is selected or no scroll has started, and ""
		// otherwise; ListView_getSelectedTextViewText reads it.
		centralElement.setTag((onList || !scrollStarted) ? column.getText() : "");

		if (onList) {

			centralElement.setBackgroundDrawable(res.getDrawable(R.drawable.toollistview_selected));

		} else {

			centralElement.setBackgroundColor(Color.parseColor(BACKGROUND_NON_SELEZIONATO));

		}

	}

	CleanChild(res, List.getChildAt(3));
	CleanChild(res, List.getChildAt(4));
	
}

/**
 * Gives a row white text, sets its tag by the same rule as the five-row centre, and sets either
 * the selected drawable or the black background; a null row is skipped.
 */
private static void ColorChild(Resources res, View e, boolean onList, boolean scrollNotStarted) {

	if (e == null) {

		return;

	}

	TextView column = (TextView) e.findViewById(R.id.txtColumn);

	column.setTextColor(res.getColor(R.color.white));
	e.setTag((onList || scrollNotStarted) ? column.getText() : "");

	if (onList) {

		e.setBackgroundDrawable(res.getDrawable(R.drawable.toollistview_selected));

	} else {

		e.setBackgroundColor(Color.parseColor(BACKGROUND_NON_SELEZIONATO));

	}

}

/**
 * Clearing the tag keeps the row from being read as selected. Placeholder "-" text is drawn black,
 * so it blends into the black background.
 */
private static void CleanChild(Resources res, View e) {

	if (e == null) {

		return;

	}

	e.setTag("");

	TextView tv = (TextView) e.findViewById(R.id.txtColumn);

	if (tv.getText().toString().equals("-")) {

		tv.setTextColor(res.getColor(R.color.black));

	} else {

		tv.setTextColor(res.getColor(R.color.white));

	}

	e.setBackgroundColor(Color.parseColor(BACKGROUND_NON_SELEZIONATO));

}

/**
 * Reads the row's txtColumn text, mapping "-" to "" and a null row to "null". Callers comparing
 * with "" therefore treat placeholder rows as empty, but not missing ones.
 */
private static String GetChildValue(View e) {

	String value;

	if (e != null) {

		TextView tv = (TextView) e.findViewById(R.id.txtColumn);

		value = tv.getText().toString();

	} else {

		value = "null";

	}

	return value.equals("-") ? "" : value;

}
	
	public String View_getText(View v) {
		
		return View_getText(v, false);
		
	}
	
	/**
	 * Returns the trimmed text of an enabled EditText. When the cast fails it reads the view as a
	 * TextView instead, and a disabled view yields "". With setDefaultValue, an empty result
	 * becomes "0" and a null view returns "0" instead of throwing. Example: an enabled field
	 * holding "  " returns "0" with the flag and "" without it.
	 */
	public String View_getText(View v, boolean setDefaultValue)  {
		
		String value="0";
		
		try {

			String textValue = "";

			if (v.isEnabled()) {

				textValue = ((EditText) v).getText().toString().trim();

			}

			if (!textValue.equals("") || !setDefaultValue) {

				value = textValue;

			}
			
		} catch (ClassCastException e) {
			
			String textValue = "";
			
			if (v.isEnabled()) {
				
				textValue = ((TextView)v).getText().toString().trim();
				
			}
			
			if (!textValue.equals("") || !setDefaultValue) {
				
				value = textValue;
				
			}
			
		} catch (NullPointerException e) {
			
			if (!setDefaultValue) {
				
				throw e;
				
			}
			
		}

		return value;

	}
	
	/**
	 * Uses defaultText when text is null, empty, the literal "null" or "NOTFOUND!". Either string
	 * goes through TextView_SetText and is therefore rendered as HTML.
	 */
	public void TextView_SetConditionalText(View v, String text, String defaultText) {
		
		if (text == null) text = "";
		
		if (defaultText == null) defaultText = "";
		
		if (v instanceof TextView) {
    		
    		if (text.equals("NOTFOUND!") || text.equals("null") || text.equals("")) {
    			
    			TextView_SetText(v, defaultText);
    			
    		} else {
    			
    			TextView_SetText(v, text);
    			
    		}
    		
    	}
		
		
	}
    
    /**
     * Html.fromHtml formats markup such as <b>, and characters such as < and & in plain text are
     * parsed as HTML.
     */
    public void TextView_SetText(View v, String text) {
    	
    	if (text == null) {
    		
    		text = "";
    		
    	}
    	
    	if (v != null) {

    		if (v instanceof TextView) {

    			((TextView)v).setText(Html.fromHtml(text));

    		}
    		
    	}
    	
    }
    
    public void TextView_SetHint(View v, String hint) {
    	
    	if (v instanceof TextView) {

    		((TextView)v).setHint(hint);

    	}
    	
    }
    
    public void EditText_SetHint(View v, String hint) {
    	
    	if (hint == null) {
    		
    		hint = "";
    		
    	}
    	
    	if (v instanceof EditText) {

    		((EditText)v).setHint(hint);

    	}
    	
    }
	
	/**
	 * Fills the spinner with the column's value from each row, optionally preceded by an empty
	 * entry, and looks the column up in lowercase. Example: two rows with primaRigaVuota give an
	 * array of three entries: "", then the values of row 0 and row 1.
	 */
	public void Spinner_Carica(ArrayList<Hashtable<String, String>> ListaDati, String nomeColonna, Context ctx, View spin, boolean primaRigaVuota) {
		
		int inizio = 0;
		
		Spinner spinner = (Spinner) spin;
		
		int righe = inizio + ListaDati.size() + ((primaRigaVuota) ? 1 : 0);

		String[] vettore = new String[righe];
		
		if (primaRigaVuota) {
			
			vettore[0] = "";
			// The tag makes Spinner_SetToValue and Spinner_GetValue shift positions by one.
			spinner.setTag(LayoutUtils.FIRST_ROW_EMPTY);
			
		}
		
		
		
		for (int i=inizio + ((primaRigaVuota) ? 1 : 0); i-((primaRigaVuota) ? 1 : 0)<ListaDati.size(); i++) {
			
			vettore[i] = DBUtils.getValue(ListaDati, i-((primaRigaVuota) ? 1 : 0), nomeColonna.toLowerCase());
			
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, vettore);
		spinner.setAdapter(dataAdapter);
		
	}
	
	/**
	 * Builds the items as Spinner_Carica does, but the first entry holds the bean's placeholder
	 * text, and a custom adapter draws optional images per position. With a placeholder and a null
	 * list, only the placeholder is built. The context must be set on the adapter before it is
	 * attached, because the adapter inflates rows through its own context.
	 */
	public void SpinnerComplex_Carica(Context ctx, View spin, ArrayList<Hashtable<String, String>> lista, String nomeColonna, SpinnerSettingsBean settingsBean, Hashtable<String, String> imagesForPosition, Typeface tf) {
		
		Spinner s = (Spinner) spin;

		int righe = 0;

		if (!settingsBean.isPrimaRigaVuota() || lista != null) {

			righe = lista.size();

		}

		String[] items = new String[righe + (settingsBean.isPrimaRigaVuota() ? 1 : 0)];

		if (settingsBean.isPrimaRigaVuota()) {

			items[0] = settingsBean.getTestoPrimaRigaVuota();
			s.setTag(LayoutUtils.FIRST_ROW_EMPTY);

		}

		for (int i=0+(settingsBean.isPrimaRigaVuota() ? 1 : 0); (i-(settingsBean.isPrimaRigaVuota() ? 1 : 0))<righe; i++) {

			items[i] = DBUtils.getValue(lista, i-(settingsBean.isPrimaRigaVuota() ? 1 : 0), nomeColonna.toLowerCase());

		}

		ItemsAdapterOtherSpinners adapter = 
				new ItemsAdapterOtherSpinners(ctx, settingsBean.isSpinnerSimple() ? R.layout.spinner_custom_simple : R.layout.spinner_custom_image, items);

		adapter.setBean(settingsBean);
		adapter.setTypeface(tf);

		adapter.setImageForPosition(imagesForPosition);

		adapter.setContext(ctx);

		s.setAdapter(adapter);

		
		
	}
	
	/**
	 * Selects the first row whose fieldName equals value, adding one when the spinner carries
	 * FIRST_ROW_EMPTY; when nothing matches, the selection stays as it was.
	 */
	public void Spinner_SetToValue(View s, ArrayList<Hashtable<String, String>> lista, String fieldName, String value) {
		
		Spinner spin = (Spinner) s;

		boolean primaRigaVuota = (MiscUtils.NullValue(spin.getTag()).equals(FIRST_ROW_EMPTY));

		for (int i=0; i<lista.size(); i++) {
			
			if (lista.get(i).get(fieldName).equals(value)) {
				
				spin.setSelection(i+(primaRigaVuota ? 1 : 0));
				break;
				
			}
			
		}
		
	}
	
	/**
	 * Array form of the lookup above, with the same offset for a placeholder entry.
	 */
	public void Spinner_SetToValue(View s, String[] lista, String value) {
		
		Spinner spin = (Spinner) s;

		boolean primaRigaVuota = (MiscUtils.NullValue(spin.getTag()).equals(FIRST_ROW_EMPTY));

		for (int i=0; i<lista.length; i++) {
			
			if (lista[i].equals(value)) {
				
				spin.setSelection(i+(primaRigaVuota ? 1 : 0));
				
				break;
				
			}
			
		}
		
	}
	
	public int Spinner_GetSelectedItemPosition(View spin) {
		
		Spinner s = (Spinner) spin;
		
		return s.getSelectedItemPosition();
		
	}
	
	/**
	 * Maps the selected position back to a row of lista, subtracting one when there is a
	 * placeholder. The placeholder itself or no selection gives "". Example: position 3 with a
	 * placeholder returns the column of row 2.
	 */
	public String Spinner_GetValue(View s, ArrayList<Hashtable<String, String>> lista, String nomeColonna) {
		
		Spinner spin = (Spinner) s;

		int selectedItemPosition = spin.getSelectedItemPosition();

		boolean primaRigaVuota = (MiscUtils.NullValue(spin.getTag()).equals(FIRST_ROW_EMPTY));

		if (selectedItemPosition != Spinner.INVALID_POSITION && (!primaRigaVuota || (selectedItemPosition - 1) >= 0)) {
			
			return lista.get(selectedItemPosition - (primaRigaVuota ? 1 : 0)).get(nomeColonna);
			
		} else {
			
			return "";
			
		}
		
	}
	
	/**
	 * Indexes the array directly by the selected position, with no placeholder offset.
	 */
	public String Spinner_GetValue(View s, String[] lista) {
		
		Spinner spin = (Spinner) s;

		int selectedItemPosition = spin.getSelectedItemPosition();
		
		if (selectedItemPosition != Spinner.INVALID_POSITION) {
			
			return lista[selectedItemPosition];
			
		} else {
			
			return "";
			
		}
		
	}
	
	public void EditText_SetDecimalNumber(View v) {
		
		EditText t = (EditText) v;
		
    	EditText_SetDecimalNumber(t, false);
		
	}
	
	/**
	 * DigitsKeyListener accepts digits, plus a sign when ctx_sign is set and a decimal point for
	 * decimal fields.
	 */
	public void EditText_SetDecimalNumber(View v, boolean ctx_sign) {
		
		EditText t = (EditText) v;
		
		EditText_SetNumeric(t, ctx_sign, true);
		
	}
	
	public void EditText_SetIntegerNumber(View v) {
		
		EditText t = (EditText) v;
		
		EditText_SetIntegerNumber(t, false);
		
	}
	
	public void EditText_SetIntegerNumber(View v, boolean ctx_sign) {
		
		EditText t = (EditText) v;
		
		EditText_SetNumeric(t, ctx_sign, false);
		
	}
	
	private static void EditText_SetNumeric(View v, boolean ctx_sign, boolean ctx_decimal) {
		
		EditText t = (EditText) v;
		
		t.setKeyListener(new DigitsKeyListener(ctx_sign, ctx_decimal));
		
	}
	
	/**
	 * Disabling sets TYPE_NULL, so the field takes no keyboard input. Enabling sets text input and
	 * then the integer key listener; this order matters because setInputType installs its own key
	 * listener, which the digit listener must replace.
	 */
	public void EditText_AbilitaDisabilitaNumeriInteri(View v, boolean wantToEnable) {
		
		if (v != null) {

			EditText gl = (EditText) v;

			gl.setInputType(wantToEnable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
			gl.setGravity(Gravity.RIGHT);

			if (wantToEnable) {

				EditText_SetIntegerNumber(gl);

			}

		}
		
	}
	
	/**
	 * Same as the integer form, but with vertical centring and a key listener that also accepts a
	 * decimal point.
	 */
	public void EditText_AbilitaDisabilitaNumeriDecimali(View v, boolean wantToEnable) {
		
		if (v != null) {

			EditText gl = (EditText) v;

			gl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			gl.setInputType(wantToEnable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);

			if (wantToEnable) {

				EditText_SetDecimalNumber(gl);

			}

		}
		
		
	}
	
	public void EditText_AbilitaDisabilitaTesto(View v, boolean wantToEnable) {
		
		EditText gl = (EditText) v;

		gl.setInputType(wantToEnable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
		
	}
	
	
	public String CleanNumber(String n) {

		// Leading zeros are reduced to one first, then the remaining leading zeros are dropped unless
		// the value is exactly "0". Example: "0012" becomes "012" and then "12"; "000" becomes "0"
		// and stays "0".
		while (n.indexOf("00") != -1 && n.startsWith("00")) {
			
			n = n.substring(1);
			
		}
		
		if (!n.equals("0")) {
			
			// A value such as "0.5" loses its zero here and becomes ".5". An empty string is
			// returned as is, and a null input throws at the first indexOf.
			while (n.startsWith("0")) {
			
				n = n.substring(1);
				
			}
			
		}
		
		return n;
		
		
	}
	
	public void ApplyDialogStyle(Dialog myDialog) {
		
		ApplyDialogStyle(myDialog, Gravity.CENTER);
		
	}
	
	/**
	 * Places the dialog window by gravity, centres the message, hides the platform title and
	 * copies its text into alternativeTitle when the layout has that view. It then makes the
	 * window background transparent so only the layout's own background shows.
	 */
	public void ApplyDialogStyle(Dialog myDialog, int gravity) {
		  
		  Window window = myDialog.getWindow();
		  
		  window.setGravity(gravity);
		  
		  window.getAttributes();

		  TextView message = (TextView)myDialog.findViewById(android.R.id.message);
		  if (message != null) message.setGravity(Gravity.CENTER);

		  TextView tv = (TextView) myDialog.findViewById(android.R.id.title);
		  
		  String title = "";
		  
		  if (tv != null) {

			  tv.setGravity(Gravity.CENTER);
			  
			  title = tv.getText().toString();
			  
			  tv.setVisibility(android.view.View.GONE);
		  }

		  if (myDialog.findViewById(R.id.alternativeTitle) != null && !title.equals("")) {
			  
			  ((TextView) myDialog.findViewById(R.id.alternativeTitle)).setText(title);
			  
		  }
		  
		  myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  
	  }
	  
	  /**
	   * Activity form of the dialog styling; when there is no platform title text, it falls back
	   * to the activity's title.
	   */
	  public void ApplyDialogStyle(Activity activity) {

		  TextView message = (TextView)activity.findViewById(android.R.id.message);
		  if (message != null) message.setGravity(Gravity.CENTER);

		  TextView tv = (TextView) activity.findViewById(android.R.id.title);
		  
		  String title = "";
		  
		  if (tv != null) {

			  title = tv.getText().toString();
			  
			  tv.setVisibility(android.view.View.GONE);
		  }

		  if (title.equals("") && activity.getTitle() != null) {
			  
			  title = activity.getTitle().toString();
			  
		  }
		  
		  if (activity.findViewById(R.id.alternativeTitle) != null && !title.equals("")) {
			  
			  ((TextView) activity.findViewById(R.id.alternativeTitle)).setText(title);
			  
		  }
		  
		  
		  activity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		  
	  }
	  
	  /**
	   * 225 to 314 gives BTN_RIGHT, 45 to 134 gives BTN_LEFT, 135 to 224 gives BTN_UP, and
	   * anything else, including negatives and 315 or more, gives BTN_DOWN. Example: 270, 90, 180
	   * and 330 give RIGHT, LEFT, UP and DOWN.
	   */
	  public static int getOrientation(int landscapeActualDegree) {
		  
		if (landscapeActualDegree >= 225 && landscapeActualDegree < 315) {
			
			return ORIENTATION_LANDSCAPE_BTN_RIGHT;
			
		} else if (landscapeActualDegree >= 45 && landscapeActualDegree < 315) {
			
			if (landscapeActualDegree >= 45 && landscapeActualDegree < 135) {
				
				return ORIENTATION_LANDSCAPE_BTN_LEFT;
				
			} else if (landscapeActualDegree >= 135 && landscapeActualDegree < 225) {
				
				return ORIENTATION_PORTRAIT_BTN_UP;
				
			}
			
		} else {
			
			return ORIENTATION_PORTRAIT_BTN_DOWN;
			
		}
		
		return -1;
		
	}
	  
	  /**
	   * Spinner adapter whose rows take their layout, colours, placeholder text and images from
	   * the settings bean and setters. setContext must be called before any row is drawn, and
	   * setImageForPosition before image rows are drawn in the closed spinner.
	   */
	  public class ItemsAdapterOtherSpinners extends ArrayAdapter<String> {
		
			private String[] items;
			/**
			 * Default bean with no placeholder, used until setBean replaces it.
			 */
			private SpinnerSettingsBean bean = new SpinnerSettingsBean();
			
			public ItemsAdapterOtherSpinners(Context context, int textViewResourceId, String[] objects) {
				
				super(context, textViewResourceId, objects);
				
				items = objects;
				
				bean.setPrimaRigaVuota(false);
				
			}
		
			
			/**
			 * Keys are positions as decimal strings such as "0" and "1"; values are drawable
			 * resource ids as decimal strings, parsed with Integer.valueOf.
			 */
			private Hashtable<String, String> hashImageForPosition = null;
			
			public void setImageForPosition(Hashtable<String, String> h) {
				
				hashImageForPosition = h;
				
			}
			
			private Typeface tf = null;
			
			public void setTypeface(Typeface tf) {
				
				this.tf = tf;
				
			}
			
			private Context ctx;
			
			public void setContext(Context ctx) {
				
				this.ctx = ctx;
				
			}
			
			public void setBean(SpinnerSettingsBean bean) {
				
				this.bean = bean;
				
			}
	
			
			
			
		    /**
		     * Reuses convertView unless an image row is needed and the recycled row has no
		     * spinnerImage. That happens when the row came from the simple layout used for
		     * placeholder row 0. Positions missing from the image map get no image.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View row;
		        if(convertView == null || (!bean.isSpinnerSimple() && !(bean.isPrimaRigaVuota() && position == 0) && convertView.findViewById(R.id.spinnerImage) == null)) {
		            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		            row = inflater.inflate((bean.isSpinnerSimple() || (bean.isPrimaRigaVuota() && position == 0)) ? R.layout.spinner_custom_simple : R.layout.spinner_custom_image, null);
		        } else {
		            row = convertView;
		        }
		        
		        TextView text = (TextView) row.findViewById(R.id.spinnerText);
		        
		        impostaTesto(text, position, false);
		        
		        if (!bean.isSpinnerSimple() && !(bean.isPrimaRigaVuota() && position == 0)) {
		        	
		        	ImageView image = (ImageView) row.findViewById(R.id.spinnerImage);
		        	
		        	if (hashImageForPosition.containsKey("" + position)) {
		        		
		        		int imageId = Integer.valueOf(hashImageForPosition.get("" + position));
		        		
		        		image.setImageDrawable(ctx.getResources().getDrawable(imageId));
		        		
		        	} else {
		        		
		        		image.setImageDrawable(null);
		        		
		        	}
		        	
		        	
		        }
		        
		        if (tf != null) {
		        	
		        	setFont(LayoutUtils.this.ctx, (ViewGroup) row, tf);
		        	
		        }
		        
		        
		        return row;
		        
		        
		    }
		
		    
		    /**
		     * Always inflates the image dropdown layout. The placeholder row gets foo_img, mapped
		     * positions get their drawable, and other rows get spinner_arrow; a layout without
		     * spinnerImage skips the image.
		     */
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		    	
		    	View row;

		    	if (convertView == null) {

		    		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    		row = inflater.inflate(R.layout.spinner_custom_image_dropdown, null);

		    	} else {

		    		row = convertView;
		    		
		    	}
		    	
		    	TextView text = (TextView) row.findViewById(R.id.spinnerText);
		    	
		    	impostaTesto(text, position, true);
		    	
		    	ImageView image = (android.widget.ImageView) row.findViewById(R.id.spinnerImage);
		    	
		    	if (image != null) {
		    		
		    		Drawable d = null;
		    		
		    		if (bean.isPrimaRigaVuota() && position == 0) {
		    			
		    			d = ctx.getResources().getDrawable(R.drawable.foo_img);
		    			
		    		} else if (hashImageForPosition != null && hashImageForPosition.containsKey("" + position)) {
		    			
		    			int imageId = Integer.valueOf(hashImageForPosition.get("" + position));
		    			
		    			d = ctx.getResources().getDrawable(imageId);
		    			
		    		} else {
		    			
		    			d = ctx.getResources().getDrawable(R.drawable.spinner_arrow);
		    			
		    		}
		    		
		    		image.setImageDrawable(d);
		    		
		    	}
		    	
		    	
		    	if (tf != null) {
		    		
		    		setFont(LayoutUtils.this.ctx, (ViewGroup) row, tf);
		    		
		    	}
		    	
		    	
		    	return row;
		    	
		    }
		    
		    /**
		     * With a placeholder, position 0 shows the bean's placeholder text in the closed
		     * spinner and nothing in the list, using the first-row colour. Other positions show
		     * items[position]. Dropdown rows always take the dropdown colour.
		     */
		    private void impostaTesto(View v, int position, boolean dropdown) {
		    	
		    	if (bean.isPrimaRigaVuota()) {
		        	

		    		if (position > 0) {

		    			TextView_SetText(v, items[position]);

		    			((TextView) v).setTextColor(dropdown ? bean.getColorTestoDropdown() : bean.getColorTestoSpinnerSelezionato());

		    		} else {

		    			if (dropdown) {

		    				TextView_SetText(v, "");

		    			} else {

		    				TextView_SetText(v, bean.getTestoPrimaRigaVuota());

		    			}

		    			((TextView) v).setTextColor(dropdown ? bean.getColorTestoDropdown() : bean.getColorTestoSpinnerPrimaRiga());

		    		}

		        } else {
		        	
		        	TextView_SetText(v, items[position]);
		        	
		        	((TextView) v).setTextColor(dropdown ? bean.getColorTestoDropdown() : bean.getColorTestoSpinnerSelezionato());
		        	
		        }
		    	
		    }
		    
		}


}
