/*
 * Background task that, for each reminder id passed to execute, brings that reminder's alarms in
 * line with sleep mode according to its excepcion flag. With excepcion set and sleep mode on, the
 * future MD alarms of an active reminder are scheduled again and marked P. With excepcion clear,
 * each future alarm of an active reminder is reset to P. If sleep mode is on and the alarm's time
 * falls in the sleep range, it is then canceled and marked MD. A progress dialog is shown before
 * the work and dismissed after it, so the context must be able to show a dialog.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

public class ExcepcionAlarmas extends AsyncTask<Integer, Void, Void> {
    PendingIntent pendingIntent;
    ProgressDialog pd=null;
    @SuppressLint("NewApi")
	@Override
    protected Void doInBackground(Integer... params) {
        for(int j=0;j<params.length;j++){
        	System.out.println("Posicion "+j+" "+params[j]);
        	// A database helper is opened for each id and closed at the end of that pass.
        	BDMyPills bd = new BDMyPills(mContext);
        	List<AlarmasFrecuencias> af = bd.consulta(String.valueOf(params[j]));
        	Recordatorios r = bd.ObtenerRecordatorio(params[j]);
        	AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    		
        	int op;
        	if(r.excepcion==true)
        		op=3;
        	else
        		op=4;
        	
        	System.out.println("Opcion: "+op);

        	//op=3: con modo dormido activo, reprograma las alarmas dormidas (MD) del recordatorio.
        	//op=4: vuelve a poner pendientes las alarmas futuras y duerme las que caen en el rango del modo dormido.
        	
        	if(op==3){
        		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(mContext);
        		System.out.println("Preferencia Modo DOrmido: "+preferencias.getBoolean("mododormido", false));
        		if( preferencias.getBoolean("mododormido", false)){
        			for(int i=0; i< af.size(); i++){
            			AlarmasFrecuencias alarma = af.get(i);
            			Recordatorios rec = bd.ObtenerRecordatorio(alarma.idrecordatorio);
            			Intent myIntent = new Intent(mContext, ActivarNotificacion2.class);
            			myIntent.putExtra("id", alarma.idrecordatorio);
            			myIntent.putExtra("hora", alarma.tiempo);
            			myIntent.putExtra("IDALARM", alarma.id);
                		// Request code alarma.id and the same receiver class give a PendingIntent
                		// that matches the one used when the alarm was set, so set and cancel act
                		// on that alarm; extras play no part in the match.
                		pendingIntent = PendingIntent.getBroadcast(mContext, alarma.id, myIntent, 0);
                		if(rec.estado){
                			System.out.println("Estado Recordatorio: "+rec.estado);
	            			if(alarma.estado.equalsIgnoreCase("MD")){
	            				// Only future alarms are rescheduled; MD alarms whose time has
	            				// passed stay MD.
	            				if(System.currentTimeMillis()<alarma.tiempo){
	            					// setExact is used from KitKat on, where set may be delivered
	            					// late; on older versions set is exact.
	            					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	            						// Fires tiempo_alerta ms before the dose time: an alarm at
	            						// 08:00 with tiempo_alerta 600000 fires at 07:50.
	            						alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarma.tiempo - rec.tiempo_alerta, pendingIntent);
	            					}
	            					else{
	            						alarmManager.set(AlarmManager.RTC_WAKEUP, alarma.tiempo - rec.tiempo_alerta, pendingIntent);
	            					}
	            					alarma.estado="P";
	            					bd.updatealarma(alarma);
	            				}
	            			}
                		}
	        		}
        		}
        	}
        	
        	if(op==4){
        		Calendar c;
        		c=Calendar.getInstance();

        		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(mContext);
        		// rangoi is an HH:mm string with default 22:00; a value with no colon or with
        		// non-digits throws and ends the task.
        		String[] pieces = preferencias.getString("rangoi", "22:00").split(":");
        		Calendar cale = Calendar.getInstance();
        		cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH),
        				Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]), 0);

        		// tiempodormido is a whole number of hours stored as a string, default 8, and is
        		// turned into ms with Mypills.HOUR.
        		long horas = Long.parseLong(preferencias.getString("tiempodormido", "8"))*Mypills.HOUR;
        		long horaf = cale.getTimeInMillis()+horas;

        		Calendar calefinal=Calendar.getInstance();
        		calefinal.setTimeInMillis(horaf);
        		System.out.println("Hora Final Original: "+calefinal.getTime());
        		// Only the end's time of day is kept, and it is moved onto today's date. For
        		// example, a start of 22:00 with 8 hours ends at 06:00 tomorrow, which becomes
        		// 06:00 today and so lies before the start.
        		int horafinal=calefinal.get(Calendar.HOUR_OF_DAY);
        		int minutosfinal=calefinal.get(Calendar.MINUTE);
        		System.out.println("HoraFinal: "+horafinal);
        		System.out.println("MinutosFinal: "+minutosfinal);	

        		calefinal.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH),
        				horafinal, minutosfinal, 0);

        		System.out.println("Hora Final Modificada: "+calefinal.getTime());

        		long tiempoact=c.getTimeInMillis();
        		for(int i=0; i< af.size(); i++){
        			AlarmasFrecuencias alarma = af.get(i);
        			// Every future alarm of an active reminder is first reset to P, then possibly set
        			// to MD below. A switched-off reminder keeps its D alarms for ActivarAlarmas.
        			if(alarma.tiempo>tiempoact && r.estado){
	        			alarma.estado="P";
	             	    bd.updatealarma(alarma);
	        				Intent myIntent = new Intent(mContext, ActivarNotificacion2.class);
	        				myIntent.putExtra("id", alarma.idrecordatorio);
	        				myIntent.putExtra("hora", alarma.tiempo);
	        				myIntent.putExtra("IDALARM", alarma.id);
	            			pendingIntent = PendingIntent.getBroadcast(mContext, alarma.id, myIntent, 0);
	        			// Alarms are only put to sleep when the sleep mode preference is on;
	        			// otherwise they stay P.
	        			if( preferencias.getBoolean("mododormido", false)){
	        				if(tiempoact<alarma.tiempo){
	        					// The range crosses midnight, so an alarm sleeps if it is from the
	        					// start (1 s slack) on and its time of day falls in a night's range,
	        					// or at or before today's end.
	        					if(cale.getTimeInMillis()>calefinal.getTimeInMillis()){
	    	            			// Example with a 22:00 start and horas of 8 HOUR: an alarm at
	    	            			// 23:30 leaves 1.5 HOUR and sleeps; one DAY plus 5 HOUR after
	    	            			// the start leaves 5 HOUR and sleeps; one DAY plus 14 HOUR
	    	            			// leaves 14 HOUR and stays P. A future alarm at 05:00 today
	    	            			// sleeps through the end test.
	    	            			if(((alarma.tiempo+1000)>=cale.getTimeInMillis() && (alarma.tiempo-cale.getTimeInMillis())%Mypills.DAY <= horas) || alarma.tiempo <=calefinal.getTimeInMillis()){
	    	            				// The alarm is canceled before it is marked MD, so the
	    	            				// stored state and the schedule agree.
	    	            				alarmManager.cancel(pendingIntent);
	    	            				alarma.estado="MD";
	    	            				bd.updatealarma(alarma);
	    	            			}
	    	                	}
	    	            		else if(cale.getTimeInMillis()<calefinal.getTimeInMillis()){
	    	            			// A same-day range, such as 01:00 for 5 hours giving 01:00 to
	    	            			// 06:00 today, only catches alarms dated today.
	    	            			if((alarma.tiempo+1000)>=cale.getTimeInMillis() && alarma.tiempo <=calefinal.getTimeInMillis()){
	    	            				alarmManager.cancel(pendingIntent);
	    	            				alarma.estado="MD";
	    	            				bd.updatealarma(alarma);
	    	            			}
	    	                	}
	        				}
	        			}
        			}
        		}
        		System.out.println("DESACTIVO EXCEPCION ALARMAS");
        	}
        	bd.close();
        }
		return null;
    }
    
    @Override
    protected void onPreExecute() {	
    	System.out.println("TAREA EXEPCION ALARMA INICIADA");
    	pd=ProgressDialog.show(mContext, mContext.getResources().getString(R.string.tit_progress_Activar_desactivar_alarmas), mContext.getResources().getString(R.string.mensaje_progress_Activar_desactivar_alarmas));
    	super.onPreExecute();
	}
     
    @Override
    protected void onPostExecute(Void result) {
    	System.out.println("TAREA DESACTIVAR ALARMA FINALIZADA");
    	// pd is set in onPreExecute, so it exists here; it closes after every id has been
    	// processed.
    	pd.dismiss();
        super.onPostExecute(result);
    }
     private Context mContext;
    public ExcepcionAlarmas(Context context){
          mContext = context;
    }
 }
