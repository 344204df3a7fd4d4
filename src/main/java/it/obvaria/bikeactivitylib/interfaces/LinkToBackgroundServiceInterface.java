/*
 * Defines one callback for each background job kind: import and export of tracks, spare parts and
 * bikes. Each callback receives that job's ResultBean, while _onPendingResult carries only a job
 * type and a success flag.
 */
package it.obvaria.bikeactivitylib.interfaces;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.service.BackgroundService;

/**
 * Callbacks from BackgroundService to the bound activity when a background job ends.
 */
public interface LinkToBackgroundServiceInterface {
	public void _onTrackImportEnded(ResultBean resultBean);
	public void _onTrackExportEnded(ResultBean resultBean);
	public void _onSparePartsImportEnded(ResultBean resultBean);
	public void _onSparePartsExportEnded(ResultBean resultBean);
	public void _onBikeImportEnded(ResultBean resultBean);
	public void _onBikeExportEnded(ResultBean resultBean);
	public void _onPendingResult(BackgroundService.BackgroundJobType jobCompleted, boolean success);
}
