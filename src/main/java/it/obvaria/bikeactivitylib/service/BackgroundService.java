/*
 * Runs bike export and import jobs as an Android service and keeps each job's outcome until a
 * client can take it. A client binds, gets the service from the binder, sets a link, then calls
 * ExportBike or ImportBike. Each of these starts a task and records the job type and the working
 * flag. When the task ends, the result goes to the link if one is set; otherwise it is parked in
 * pendingResult. A returning client calls CheckBackgroundJobs, reads getPendingResultBean and
 * calls DisposeResultBean to return to no_job.
 */
package it.obvaria.bikeactivitylib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.interfaces.LinkToBackgroundServiceInterface;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.EsportaBikeTask;
import it.obvaria.bikeactivitylib.tasks.ImportaBikeTask;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.interfaces.FlurryInterface;
import it.obvaria.gpslib.utils.LibLog;
import it.obvaria.gpslib.utils.LibSuperExceptionHandler;
import it.obvaria.gpslib.utils.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BackgroundService extends Service {
	/**
	 * Receiver of end and pending notifications; while it is null, finished results are stored in
	 * pendingResult instead of being delivered.
	 */
	private LinkToBackgroundServiceInterface link = null;

	/**
	 * possible job running in background
	 *
	 */
	public enum BackgroundJobType {
		no_job,
		export_bike,
		import_bike,
		export_components,
		import_components,
		export_tracks,
		import_tracks
	}

	/**
	 * Target of the flurry forwarder below; while it is null, forwarded calls do nothing.
	 */
	FlurryInterface flurryInterface = null;

	public void setLink(LinkToBackgroundServiceInterface link) {
		this.link = link;
	}

	public BackgroundService() {
	}

	/**
	 * The binder keeps only a weak reference to this service, so a bound client never holds the
	 * service alive on its own.
	 */
	private final IBinder mBinder = new BackgroundServiceBinder<>(
			this);

	/**
	 * class to bind to service and get a reference, via WeakReference
	 */
	public class BackgroundServiceBinder<ServiceGPSListener> extends Binder {

		private WeakReference<BackgroundService> mService;

		public BackgroundServiceBinder(BackgroundService service) {
			mService = new WeakReference<>(service);
		}

		/**
		 * Returns null once the referenced service has been garbage collected, so callers must
		 * check the result.
		 */
		public BackgroundService getService() {
			return mService.get();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * prepare service
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceLog("onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, but the fields
		// here start fresh, so a job type or pending result from before is lost.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed for every thread of the process; it receives the forwarding flurry object, so
		// errors reach whichever flurryInterface is set at the time they happen.
		Thread.setDefaultUncaughtExceptionHandler(new LibSuperExceptionHandler(getApplicationContext(), flurry));

		ServiceLog("--------------------");
		ServiceLog("onCreate");
	}

	private void ServiceLog(String msg) {
		try {
			// Drops the first 11 characters of the database-format date; any failure while logging
			// is caught so logging never throws into the caller.
			LibLog.d(getApplicationContext(), MiscUtils.getDateForDb().substring(11) + " - " + this.getClass().getSimpleName() + " - " + msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}

	// forwards flurry calls to the current flurryInterface, if any
	FlurryInterface flurry = new FlurryInterface() {

		@Override
		public void onError(String arg0, String arg1, String arg2) {
			if (flurryInterface != null)
				flurryInterface.onError(arg0, arg1, arg2);
		}

		@Override
		public void onEvent(String arg0, Map<String, String> arg1) {
			if (flurryInterface != null)
				flurryInterface.onEvent(arg0, arg1);
		}
	};

	/**
	 * True from a job's start until its end callback; after that it is false even while a result
	 * still waits in pendingResult.
	 */
	private boolean isWorking = false;

	public boolean isWorkingInBackground() {
		return isWorking;
	}

	public void StopService() {
		ServiceLog("StopService");
		stopSelf();
	}

	private BackgroundJobType currentBackgroundJobType = BackgroundJobType.no_job;

	/**
	 * check if any job is pending in background, and if so notify the link
	 */
	public void CheckBackgroundJobs() {
		ServiceLog("CheckBackgroundJobs");
		if (link != null) {
			// The link is told only while a job type is recorded, meaning a job started and was
			// not yet disposed; isWorking tells it whether the job is still running or has
			// finished.
			if (currentBackgroundJobType != BackgroundJobType.no_job)
				link._onPendingResult(currentBackgroundJobType, isWorking);
		}
	}

	public BackgroundJobType getCurrentBackgroundJobType() {
		return currentBackgroundJobType;
	}

	/**
	 * export bike package
	 *
	 */
	public void ExportBike(String idBici, String descBici, BikeSituation bikeSit) {
		EsportaBikeTask task = new EsportaBikeTask(null, idBici, descBici);
		task.setBikeSituation(bikeSit);
		task.setContext(getApplicationContext());
		task.setTaskEnded(new TaskEnded() {
			@Override
			public void onTaskEnded(ResultBean resultBean) {
				EsportaBiciTerminata(resultBean);
			}
		});

		// Set before execute so that CheckBackgroundJobs reports the job at once; starting another
		// job overwrites this type, and its result overwrites any pendingResult.
		currentBackgroundJobType = BackgroundJobType.export_bike;

		isWorking = true;

		// execute task
		task.execute(0);
	}

	/**
	 * import bike package
	 *
	 */
	public void ImportBike(String idBici, String descBici, int importOption, BikeSituation bikeSit) {
		ImportaBikeTask task = new ImportaBikeTask(getApplicationContext(), idBici, descBici, importOption, bikeSit);
		task.setTaskEnded(new TaskEnded() {
			@Override
			public void onTaskEnded(ResultBean resultBean) {
				ImportaBiciTerminato(resultBean);
			}
		});

		currentBackgroundJobType = BackgroundJobType.import_bike;

		isWorking = true;

		// execute task
		task.execute(0);
	}

	/**
	 * Set only when a job ends with no link attached; cleared only by DisposeResultBean.
	 */
	ResultBean pendingResult = null;

	/**
	 * get pending result bean by process
	 *
	 * @return
	 */
	public ResultBean getPendingResultBean() {
		return pendingResult;
	}

	/**
	 * flush pending result bean
	 *
	 */
	public void DisposeResultBean() {
		pendingResult = null;
		currentBackgroundJobType = BackgroundJobType.no_job;
	}

	private void EsportaBiciTerminata(ResultBean resultBean) {
		// Runs from the task's onPostExecute, on the main thread; the flag is cleared before
		// delivery, so the link sees the service as idle.
		isWorking = false;
		if (link != null)
			link._onBikeExportEnded(resultBean);
		else
			pendingResult = resultBean;
	}

	private void ImportaBiciTerminato(ResultBean resultBean) {
		isWorking = false;
		if (link != null)
			link._onBikeImportEnded(resultBean);
		else {
			pendingResult = resultBean;
		}
	}

}
