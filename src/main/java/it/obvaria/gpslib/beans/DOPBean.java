/*
 * Holds the pdop, vdop and hdop readings as strings, each starting at "0". The setters ignore
 * blank input so the previous reading survives. The double getters parse the stored text on each
 * call.
 */
package it.obvaria.gpslib.beans;

public class DOPBean {

	String pdop = "0";
	String vdop = "0";
	String hdop = "0";
	
	public String getPdop() {
		return pdop;
	}
	public void setPdop(String pdop) {
		// A blank or all-space argument leaves the old reading in place; a null argument throws
		// NullPointerException from trim.
		if (!(pdop.trim().equals(""))) this.pdop = pdop;
	}
	public String getVdop() {
		return vdop;
	}
	public void setVdop(String vdop) {
		if (!(vdop.trim().equals(""))) this.vdop = vdop;
	}
	public String getHdop() {
		return hdop;
	}
	public void setHdop(String hdop) {
		if (!(hdop.trim().equals(""))) this.hdop = hdop;
	}
	
	public double getDoublePdop()
	{
		double r = 0;
		try
		{
			// Text that is not a number, such as "n/a", is caught below, its stack trace is
			// printed and the method returns 0.
			r = Double.parseDouble(pdop.equals("")?"0":pdop);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}
	
	
	public double getDoubleVdop()
	{
		double r = 0;
		try
		{
			r = Double.parseDouble(vdop.equals("")?"0":vdop);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}
	
	public double getDoubleHdop()
	{
		double r = 0;
		try
		{
			r = Double.parseDouble(hdop.equals("")?"0":hdop);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}
	
}
