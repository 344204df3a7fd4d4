/*
 * Holds three usage figures: two doubles, percorrenzaGiornaliera and percorrenzeUtilizzo, and an
 * int mesiUtilizzo. Each has a plain getter and setter with no check on its value, and all start
 * at zero.
 */
package it.obvaria.bikeactivitylib.beans;

public class UsageBean {
	
	double percorrenzaGiornaliera;
	double percorrenzeUtilizzo;
	int mesiUtilizzo;
	public double getPercorrenzaGiornaliera() {
		return percorrenzaGiornaliera;
	}
	public void setPercorrenzaGiornaliera(double percorrenzaGiornaliera) {
		this.percorrenzaGiornaliera = percorrenzaGiornaliera;
	}
	public double getPercorrenzeUtilizzo() {
		return percorrenzeUtilizzo;
	}
	public void setPercorrenzeUtilizzo(double percorrenzeUtilizzo) {
		this.percorrenzeUtilizzo = percorrenzeUtilizzo;
	}
	public int getMesiUtilizzo() {
		return mesiUtilizzo;
	}
	public void setMesiUtilizzo(int mesiUtilizzo) {
		this.mesiUtilizzo = mesiUtilizzo;
	}

}
