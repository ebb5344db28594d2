/*
 * Cancels and deletes every alarm of each reminder id it is given. A progress dialog covers the
 * work, and a DetallesRecordatorio screen is closed when it ends. For each id, the alarm rows are
 * read first so that a PendingIntent matching SetAlarm's can be built and cancelled, and only then
 * are the rows deleted.
 */
package com.pelvirel.remeds;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

public class UnSetAlarm extends AsyncTask<Integer, Void, Void>
{
	/**
	 * Set in onPreExecute and cleared in onPostExecute; being non-null also signals that the
	 * dialog was shown.
	 */
	ProgressDialog pd=null;
	PendingIntent pendingIntent;
	private Context mContext;	
	
	public UnSetAlarm(Context context)
	{
		this.mContext=context;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, with title and message taken from string
		// resources.
		pd = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.tit_progress_borr_rec),mContext.getResources().getString(R.string.msg_progress_borr_rec));
		
		System.out.println("Unset Alarmas");
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		BDMyPills bd=new BDMyPills(mContext); bd.Open();
		for (int j = 0; j < params.length; j++) 
		{
			List<AlarmasFrecuencias> af=bd.consulta(String.valueOf(params[j]));
			 AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			 for(int i=0;i<af.size();i++)
			 {
				 AlarmasFrecuencias alarma=af.get(i);
				 Intent intentstop = new Intent(mContext, ActivarNotificacion2.class);
				   intentstop.putExtra("id", alarma.idrecordatorio);
				   intentstop.putExtra("hora", alarma.tiempo);
				   intentstop.putExtra("IDALARM",alarma.id);
				   // Same target class and request code (the alarm id) as in SetAlarm, so
				   // AlarmManager treats it as the same alarm; extras are not part of intent
				   // matching. FLAG_CANCEL_CURRENT also cancels any existing PendingIntent before
				   // a new one is made.
				   PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarma.id, intentstop,PendingIntent.FLAG_CANCEL_CURRENT);
				   alarmManager.cancel(pendingIntent);					  
						  
			 }
			 // Rows are deleted only after the loop, because cancelling needs each alarm's id.
			 bd.DeletealarmasfrecuenciasIdrec(params[j]);
		}
		
		bd.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(pd!=null)
		{
			pd.dismiss();
			pd=null;
			// Closes the details screen only when the dialog was shown and the context is that
			// activity.
			if(mContext instanceof DetallesRecordatorio)
				((Activity)mContext).finish();
		}
		System.out.println("Unset Alarmas Fin");
		super.onPostExecute(result);
	}

	

}
