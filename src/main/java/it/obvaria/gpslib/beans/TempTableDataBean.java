package it.obvaria.gpslib.beans;

/**
 * Summary of the temporary track table: number of points and first/last time stamp (ms).
 */
public class TempTableDataBean {

	private long num_points = 0;
	/**
	 * Both stay 0 when the temporary table is empty, as getTempTableDataDetails sets them.
	 */
	private long ts_start = 0;
	private long ts_end = 0;

	public long getNum_points() {
		return num_points;
	}
	public void setNum_points(long num_points) {
		this.num_points = num_points;
	}
	public long getTs_start() {
		return ts_start;
	}
	public void setTs_start(long ts_start) {
		this.ts_start = ts_start;
	}
	public long getTs_end() {
		return ts_end;
	}
	public void setTs_end(long ts_end) {
		this.ts_end = ts_end;
	}
}
