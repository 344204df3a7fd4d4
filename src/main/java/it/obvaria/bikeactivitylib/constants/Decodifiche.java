package it.obvaria.bikeactivitylib.constants;

import android.content.res.Resources;

import it.obvaria.bikeactivitylib.R;

/**
 * Decodifica di mesi, giorni della settimana e durate in mesi nei testi localizzati.
 */
public class Decodifiche {

	private static final int[] MESI = { R.string.mese_1, R.string.mese_2, R.string.mese_3,
			R.string.mese_4, R.string.mese_5, R.string.mese_6, R.string.mese_7, R.string.mese_8,
			R.string.mese_9, R.string.mese_10, R.string.mese_11, R.string.mese_12 };

	/**
	 * In the order of Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday.
	 */
	private static final int[] GIORNI = { R.string.giorno_1, R.string.giorno_2,
			R.string.giorno_3, R.string.giorno_4, R.string.giorno_5, R.string.giorno_6,
			R.string.giorno_7 };

	private Resources res;

	public Decodifiche(Resources res) {
		this.res = res;
	}

	/**
	 * Nome del mese (1 = gennaio ... 12 = dicembre); "" fuori da 1..12.
	 */
	public String decodificaMese(int mese) {
		// The range is checked before indexing, so 0 or 13 return "" instead of throwing
		// ArrayIndexOutOfBoundsException. For example, 3 reads MESI[2].
		if (mese < 1 || mese > 12) return "";
		return res.getString(MESI[mese - 1]);
	}

	/**
	 * Same as decodificaMese(int) for a month number read as text, with or without a leading
	 * zero ("3" or "03"); "" when it is not a number.
	 */
	public String decodificaMese(String mese) {
		try {
			// Trimmed first, so " 03 " parses as 3. A null string throws NullPointerException,
			// which is not caught here.
			return decodificaMese(Integer.parseInt(mese.trim()));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Nome del giorno della settimana come Calendar.DAY_OF_WEEK (1 = domenica ... 7 = sabato).
	 */
	public String decodificaGiorno(int giorno) {
		if (giorno < 1 || giorno > 7) return "";
		return res.getString(GIORNI[giorno - 1]);
	}

	/**
	 * Durata in mesi espressa in anni e mesi, es. 15 -> "1 anni e 3 mesi", 24 -> "2 anni",
	 * 5 -> "5 mesi".
	 */
	public String getAnniMesiUtilizzo(int mesi) {
		int anni = mesi / 12;
		int resto = mesi % 12;
		// Under a year only months show, including "0 mesi" for 0.
		if (anni == 0) return resto + " " + res.getString(R.string.label_mesi);
		String s = anni + " " + res.getString(R.string.label_anni);
		// Whole years add no months part; for example, 24 gives "2 anni" only.
		if (resto > 0)
			s += " " + res.getString(R.string.label_e) + " " + resto + " " + res.getString(R.string.label_mesi);
		return s;
	}
}
