/*
 * Keeps a stack of undo entries in four parallel lists, one entry per setData call. Each entry
 * holds a string hashtable, a Location, an int index and a replace flag. getNextIndex peeks at the
 * newest entry's index, and getNextArrData pops the newest entry into an UndoData. Because of
 * this, the four lists must always grow and shrink together.
 */
package it.obvaria.bikeactivitylib.beans;

import android.location.Location;

import java.util.ArrayList;
import java.util.Hashtable;

public class UndoBean {
	
	public class UndoData{
		boolean forReplaceOnly;
		Hashtable<String, String> hash;
		Location loc;
		public boolean isForReplaceOnly() {
			return forReplaceOnly;
		}
		public void setForReplaceOnly(boolean forReplaceOnly) {
			this.forReplaceOnly = forReplaceOnly;
		}
		public Hashtable<String, String> getHash() {
			return hash;
		}
		public void setHash(Hashtable<String, String> hash) {
			this.hash = hash;
		}
		public Location getLoc() {
			return loc;
		}
		public void setLoc(Location loc) {
			this.loc = loc;
		}
	}
	
	ArrayList<Hashtable<String, String>> arrData = new ArrayList<Hashtable<String,String>>();
	ArrayList<Location> arrLoc = new ArrayList<Location>();
	ArrayList<String> arrIdx = new ArrayList<String>();
	ArrayList<Boolean> arrIsForReplace = new ArrayList<Boolean>();
	
	public void setData(Hashtable<String, String> hash, Location loc, int index, boolean forReplace) {
		arrIsForReplace.add(forReplace);
		// For replace entries a shallow clone of the table is stored, so later puts or removes on
		// the caller's table do not alter it; other entries keep the caller's table itself.
		arrData.add(forReplace ? (Hashtable<String, String>) hash.clone() : hash );
		arrLoc.add(loc);
		// The index is stored as text and parsed back in getNextIndex, e.g. 7 becomes "7" and then
		// 7 again.
		arrIdx.add("" + index);
	}
	
	public int getNextIndex() {
		int ret;
		// Returns -1 on an empty stack. It only reads, so calling it leaves the entry in place for
		// getNextArrData.
		ret = arrIdx.size() == 0 ? -1 : Integer.valueOf(arrIdx.get(arrIdx.size() - 1));
		return ret;
	}
	
	/**
	 * Returns null when the stack is empty. Otherwise it reads the last element of each list, then
	 * removes that element from all four, keeping their sizes equal.
	 */
	public UndoData getNextArrData() {
		
		UndoData ret = null;
		
		if (arrData.size() > 0) {
			ret = new UndoData();
			Hashtable<String, String> hash =  arrData.get( arrData.size() - 1);
			Location loc = arrLoc.get( arrLoc.size() - 1);
			ret.setHash( hash );
			ret.setLoc( loc );
			ret.setForReplaceOnly( arrIsForReplace.get( arrIsForReplace.size() - 1 ) );
			arrData.remove( arrData.size() - 1 );
			arrLoc.remove( arrLoc.size() - 1 );
			arrIdx.remove( arrIdx.size() - 1 );
			arrIsForReplace.remove( arrIsForReplace.size() - 1 );
		}
		
		return ret;
	}

}
