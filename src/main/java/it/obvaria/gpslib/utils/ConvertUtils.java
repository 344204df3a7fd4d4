package it.obvaria.gpslib.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Converts metric values for display; system of units 1 selects imperial, any other value leaves
 * metric.
 */
public class ConvertUtils {
	private int m_currentSystemOfUnits;
	private LibUtils utils = new LibUtils();

	/**
	 * Kept as strings so BigDecimal gets the exact decimal value.
	 */
	public static final String KmForOneMile = "1.609344"; //$NON-NLS-1$

	public static final String KgForOnePound = "0.4535923699997481"; //$NON-NLS-1$

	public static final String MetresForOneFoot = "0.3048"; //$NON-NLS-1$

	
	public ConvertUtils(int currentSystemOfUnits) {
		m_currentSystemOfUnits=currentSystemOfUnits;
	}

	
	public String GetConvertedWeight(String weight_in_kilogram) {
		BigDecimal dweight = new BigDecimal(weight_in_kilogram);
		return GetConvertedWeight(dweight);
	}

	/**
	 * In imperial mode divides by the pound factor with rounding mode 0 (ROUND_UP) at the
	 * dividend's scale, then formats to two decimals.
	 */
	public String GetConvertedWeight(BigDecimal weight_in_kilogram) {
		BigDecimal bigWeight = null;
		String actualWeight = ""; //$NON-NLS-1$

		if (m_currentSystemOfUnits == 1) {
			// Conversione in libbre
			bigWeight = weight_in_kilogram.divide(
					new BigDecimal(ConvertUtils.KgForOnePound), 0);
			actualWeight = bigWeight.toString();
			actualWeight = utils
					.FormatNumber(actualWeight, 2, true);
		} else {
			actualWeight = weight_in_kilogram.toString();
			actualWeight = utils
					.FormatNumber(actualWeight, 2, true);
		}
		return actualWeight;
	}

	// Questa funzione restituisce un valore arrotondato per difetto a 1/10 di
	// unità in modo da forzare i chilometri e le miglia "verso il basso"
	public double GetConvertedDistanceOnDouble(String distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedDistanceOnDouble(distance, true);
	}

	// Questa funzione restituisce un valore arrotondato per difetto a 1/10 di
	// unità in modo da forzare i chilometri e le miglia "verso il basso"
	public double GetConvertedDistanceOnDouble(BigDecimal distance_in_km) {
		return GetConvertedDistanceOnDouble(distance_in_km, true);
	}

	// Questa funzione restituisce un valore arrotondato per difetto a 1/10 di
	// unità (se round01) in modo da forzare i chilometri e le miglia "verso il basso"
	public double GetConvertedDistanceOnDouble(String distance_in_km,
			boolean round01) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedDistanceOnDouble(distance, round01);
	}

	// Questa funzione restituisce in stringa un valore arrotondato per difetto a 1/10
	// di unità in modo da forzare i chilometri e le miglia "verso il basso"
	// con la semplificazione di togliere il .0 se presente
	public String GetConvertedDistanceOnString(double distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedDistanceOnString(distance);
	}

	public String GetConvertedDistanceOnString(String distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedDistanceOnString(distance);
	}

	/**
	 * Drops a trailing ".0", so 3.0 becomes "3" while 3.5 stays "3.5".
	 */
	public String GetConvertedDistanceOnString(BigDecimal distance_in_km) {
		String dis = "" + GetConvertedDistanceOnDouble(distance_in_km);
		if (dis.endsWith(".0"))
			dis = dis.substring(0, dis.indexOf("."));
		return dis;
	}


	/**
	 * Imperial path works in tenths: 10 km becomes 100, divided by 1.609344 gives 62.137...,
	 * rounded up by mode 0 at scale 0 to 63, then 6.3 miles.
	 */
	public double GetConvertedDistanceOnDouble(BigDecimal distance_in_km,
			boolean round01) {
		double actualDistance = 0;
		BigDecimal bigDistance = null;
		if (m_currentSystemOfUnits == 1) {
			// Conversione in miglia
			BigDecimal b1 = distance_in_km.multiply(new BigDecimal(10));
			BigDecimal b2 = b1.divide(new BigDecimal(ConvertUtils.KmForOneMile),
					0);
			BigDecimal b3 = b2.divide(new BigDecimal(10));

			bigDistance = b3;
			actualDistance = bigDistance.doubleValue();
		} else {
			// Non sono in modalità Imperial, non c'e' bisogno di fare conversioni
			bigDistance = distance_in_km;
			actualDistance = bigDistance.doubleValue();
		}

		if (round01) {
			// Utilizzo un'altra variabile per evitare una conversione aggiuntiva
			// a BigDecimal
			double actualRoundedDistance = (int) (actualDistance * 10);
			actualRoundedDistance = actualRoundedDistance / 10;
			return actualRoundedDistance;
		} else
			return actualDistance;
	}
	
	// Questa funzione restituisce in stringa un valore arrotondato per difetto a 1/10
	// di unità in modo da forzare i metri e i piedi verso il "basso"
	// con la semplificazione di togliere il .0 se presente
	public String GetConvertedElevationOnString(double distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedElevationOnString(distance);
	}

	public String GetConvertedElevationOnString(String distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedElevationOnString(distance);
	}

	public String GetConvertedElevationOnString(BigDecimal distance_in_km) {
		String dis = "" + GetConvertedElevationOnDouble(distance_in_km);
		if (dis.endsWith(".0"))
			dis = dis.substring(0, dis.indexOf("."));
		return dis;
	}

	
	public double GetConvertedElevationOnDouble(double distance_in_km) {
		BigDecimal distance = new BigDecimal(distance_in_km);
		return GetConvertedElevationOnDouble(distance);
	}

	/**
	 * Same tenths scheme as distance but with feet: 100 m becomes 1000, divided by 0.3048 and
	 * rounded up to 3281, then 328.1 ft.
	 */
	private double GetConvertedElevationOnDouble(BigDecimal distance_in_km) {
		double actualDistance;
		BigDecimal bigDistance;
		if (m_currentSystemOfUnits == 1) {
			// Conversione in piedi
			BigDecimal b1 = distance_in_km.multiply(new BigDecimal(10));
			BigDecimal b2 = b1.divide(new BigDecimal(
					ConvertUtils.MetresForOneFoot), 0);
			BigDecimal b3 = b2.divide(new BigDecimal(10));

			bigDistance = b3;
			actualDistance = bigDistance.doubleValue();
		} else {
			// Non sono in modalità Imperial, non c'e' bisogno di fare conversioni
			bigDistance = distance_in_km;
			actualDistance = bigDistance.doubleValue();
		}

		// Utilizzo un'altra variabile per evitare una conversione aggiuntiva
		// a BigDecimal
		double actualRoundedDistance = (int) (actualDistance * 10);
		actualRoundedDistance = actualRoundedDistance / 10;
		return actualRoundedDistance;

	}

	
	/**
	 * Truncates to one decimal and drops a trailing ".0": 4.96 gives "4.9", 5.02 gives "5".
	 */
	public String DoubleToString(double num) {
		String dis = "" + (int)(num * 10);
		dis = "" + (double)(Double.parseDouble(dis)) / 10;
		if (dis.endsWith(".0"))
			dis = dis.substring(0, dis.indexOf("."));
		return dis;
	}

	public double GetKgFromPounds(String a) {
		// Six significant digits rounded away from zero: 1 mile gives 1.60935 km.
		MathContext mc = new MathContext(6, RoundingMode.UP);
		return new BigDecimal(a).multiply(new BigDecimal(KgForOnePound)).round(
				mc).doubleValue();
	}

	public String GetKmFromMiles(String a) {
		MathContext mc = new MathContext(6, RoundingMode.UP);
		return new BigDecimal(a).multiply(new BigDecimal(KmForOneMile)).round(
				mc).toString();
	}

}
