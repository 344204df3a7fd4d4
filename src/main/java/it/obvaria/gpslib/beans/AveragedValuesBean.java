package it.obvaria.gpslib.beans;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Rolling window of recent readings used to damp jumps; the window never holds more than
 * numMaxElements values, oldest dropped first.
 */
public class AveragedValuesBean {
	
	private int numElements	= 4;
	private int numMaxElements	= 6; // verifica gli ultimi 6 valori
	private int maxDelta	= 4; // per scartare variazioni imperfette per piu di 4
	private boolean averaging = false;
	private Vector<Double> vecValues = null;
	
	public AveragedValuesBean() {
		vecValues = new Vector<Double>();
	}
	
	public int getNumElements() {
		return numElements;
	}

	public void setNumElements(int numElements) {
		this.numElements = numElements;
	}

	public int getMaxDelta() {
		return maxDelta;
	}

	public void setMaxDelta(int maxDelta) {
		this.maxDelta = maxDelta;
	}

	public boolean isAveraging() {
		return averaging;
	}
	
	public void clear() {
		vecValues.clear();
		averaging = false;
	}

	
	// agisce cosi: controlla i valori inseriti fino ad adesso. Se ci sono gia' valori, fa la media degli altri valori inseriti e controlla se quest'ultimo valore è nei limiti.
	// se e' nei limiti lo inserisce, altrimenti inserisce la media dei valori precedenti insieme all'ultimo valore.
	public double InsertValueWhileFiltering(double d)
	{
		double temp = 0;
		int num = 0;
		
		if (vecValues.size()>0)
		{
			averaging = true;

			Enumeration<Double> e_values = vecValues.elements();
			while(e_values.hasMoreElements())
			{
				double cur = e_values.nextElement();
				temp = temp + cur;
				num++;
			}

			// Compares the new value against the mean of the stored ones; with stored 10,10,10,10
			// and maxDelta 4, an input of 20 differs by 10 and becomes (40+20)/5 = 12.
			if (Math.abs(d - temp/num)>maxDelta)
			{
				temp = ((temp + d)/(num+1));
				d = temp;
			}
		}

		// The stored value is the filtered one, so a rejected spike never enters the window and
		// later means stay anchored to accepted values.
		vecValues.add(d);

		if (vecValues.size() > numMaxElements) vecValues.remove(0);

		return d;
	}
	
	public double getLastValue()
	{
		// Throws IndexOutOfBoundsException when nothing has been inserted yet or after clear().
		return vecValues.get(vecValues.size()-1);
	}
	
	/**
	 * Stores the raw value first, then returns a mean only once at least numElements values are
	 * held; before that the result is 0 unless returnValueIfZero asks for the input back.
	 */
	public double InsertValueWhileRecording(double val, boolean returnValueIfZero)
	{
		double temp = 0;
		int num = 0;
		
		vecValues.add(val);
		if (vecValues.size() > numMaxElements) vecValues.remove(0);

		if (vecValues.size() >= numElements)
		{
			
			averaging = true;
			Enumeration<Double> e_values = vecValues.elements();
			while(e_values.hasMoreElements())
			{
				double cur = e_values.nextElement();
				// Readings within maxDelta of the new value count as they are; farther ones are
				// replaced by the rounded midpoint with it, e.g. val 20 and cur 10 add round(15) =
				// 15.
				if (Math.abs(val - cur)<maxDelta)
					temp = temp + cur;
				else
					temp = temp + Math.round((cur + val)/2);
				num++;
			}

			if (num!=0) temp = temp/num;
			else temp = val;
		}

		// se non c'e' abbastanza storia la media vale 0: se richiesto si restituisce il valore inviato
		if (returnValueIfZero) {
			// A genuine mean of exactly 0 is also replaced by val, since it cannot be told apart
			// from "not enough history".
			if (temp == 0) {
				temp = val;
			}
		}
		return temp; 
	}
}
