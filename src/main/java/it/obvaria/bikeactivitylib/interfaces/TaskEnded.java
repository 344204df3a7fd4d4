package it.obvaria.bikeactivitylib.interfaces;

import it.obvaria.bikeactivitylib.beans.ResultBean;

/**
 * Called by a task when it has finished, with its result.
 */
public interface TaskEnded {
	/**
	 * The result carries both success and failure; check isOk before using the rest.
	 */
	public void onTaskEnded(ResultBean resultBean);
}
