/*
 * Saves a photo file into the database in the background: the image is read, rotated by the
 * orientation ImageUtils suggests, built with 1024 and 768 as size arguments, turned into bytes
 * and stored as a bike, component or spare-part photo depending on which ids were set. The
 * constructor receives no Context, so setContext must be called before execute. The save result is
 * stored in a ResultBean for the TaskEnded listener.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.DBFotoRicambi;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.ImageUtils;

public class SalvaFotoTask extends AsyncTask<Integer, Integer, Boolean> {

	private TaskEnded taskEnded = null;
	/**
	 * Ids default to the empty string, which the branching in doInBackground treats as not set.
	 */
	String idBici="";
	String idComponente="";
	String idRicambio="";
	String filePathName="";
	Context context;
	ResultBean bean;
	
	public SalvaFotoTask(String filePathName){
		this.filePathName = filePathName;
		this.bean = new ResultBean();
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	

	public void setIdComponente(String idComponente) {
		this.idComponente = idComponente;
	}
	
	public void setIdRicambio(String idRicambio) {
		this.idRicambio = idRicambio;
	}	

	public void setIdBici(String idBici) {
		this.idBici = idBici;
	}
	
	public void setTaskEnded(TaskEnded taskEnded) {
		this.taskEnded = taskEnded;
	}
	
	@Override
	protected Boolean doInBackground(Integer... arg0) {
		
		ImageUtils iu = new ImageUtils(this.context);
		int orientation = iu.getSuggestedRotation(this.filePathName);
		
		// idBici wins: with idBici "7" and idRicambio "3" both set, the photo is saved for the
		// bike and idRicambio is ignored. Inside this branch an empty idComponente targets the
		// bike itself, any other value targets that component.
		if(!idBici.equals("")){
			DBFoto dbFoto = new DBFoto(context, idBici);
			if(idComponente.equals("")){
				//foto alla bici
				bean.setOk(dbFoto.SalvaFotoBici(context,
						iu.BitmapToBytes(
								iu.FileToRotatedBitmap(context,
								filePathName,1024,768, orientation))));
			}
			else {
				//foto al componente
				bean.setOk(dbFoto.SalvaFotoComponente(context,iu.BitmapToBytes(iu.FileToRotatedBitmap(context,filePathName,1024,768, orientation)),idBici,idComponente));
			}
		}
		else if(!idRicambio.equals("")){
			// Spare-part photos also pass idComponente, which may still be empty here.
			DBFotoRicambi dbFotoRicambi = new DBFotoRicambi(context, idRicambio, idComponente);
			bean.setOk(dbFotoRicambi.SalvaFotoRicambio(context,iu.BitmapToBytes(iu.FileToRotatedBitmap(context,filePathName,1024,768, orientation))));
		}
		// With neither idBici nor idRicambio set, nothing is saved and the bean keeps its initial
		// ok state.
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(taskEnded != null){
			taskEnded.onTaskEnded(this.bean);
		}
		super.onPostExecute(result);
	}

}
