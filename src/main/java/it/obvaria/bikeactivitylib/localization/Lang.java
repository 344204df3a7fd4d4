/*
 * Holds one mutable language code, meant to be one of the six integer constants, next to the
 * matching two-letter locale strings; the constructor and setter store any int unchecked.
 */
package it.obvaria.bikeactivitylib.localization;

public class Lang {

	/**
	 * getCurLang() is compared against these codes, e.g. deu in the PDF writers.
	 */
	public static final int ita = 0;
	public static final int eng = 1;
	public static final int deu = 2;
	public static final int esp = 3;
	public static final int fra = 4;
	public static final int rus = 5;
	
	public static final String LocaleITA = "it";
	public static final String LocaleENG = "en";
	public static final String LocaleDEU = "de";
	public static final String LocaleESP = "es";
	public static final String LocaleFRA = "fr";
	public static final String LocaleRUS = "ru";
	
	
	private int mLangCode = eng;
	
	public Lang(int LangCode)
	{
		mLangCode = LangCode;
	}
	
	public int getCurLang()
	{
		return mLangCode;
	}
	
	public void setCurLang(int LangCode)
	{
		mLangCode = LangCode;
	}
}
