/*
 * Background task that wakes alarms after sleep mode is turned off. If the mododormido preference
 * reads true when the task runs, it changes nothing. Otherwise it walks every reminder. For an
 * active one, each MD alarm still in the future is scheduled again tiempo_alerta before its time
 * and marked P; for an inactive one, MD alarms become D. The Integer parameters passed to execute
 * are not read.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

public class ModoDormidoDesactivado  extends AsyncTask<Integer, Void, Void> { 
    PendingIntent pendingIntent;

    @Override
    protected Void doInBackground(Integer... params) {
        SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(mContext);
        BDMyPills bd =new BDMyPills(mContext);
        
        //Modo Dormido desactivado
        System.out.println("MODO DORMIDO DESACTIVADO");

        System.out.println("ESTADO MODO DORMIDO: "+preferencias.getBoolean("mododormido", false));
        // The preference is checked when the task runs, not when the task was started.
        if(preferencias.getBoolean("mododormido", false)==false){  

            System.out.println("MODO DORMIDO APAGADO");
            List<Recordatorios> listR = bd.ObtenerTodosLosRecordatorios(); 
            for(int j=0;j<listR.size();j++){ 
                Recordatorios rec=listR.get(j);         
                //Si el recordatorio esta activado reprograma sus alarmas dormidas
                if(rec.estado==true){
                    System.out.println("RECORDADTORIO ACTIVADO");
                    List<AlarmasFrecuencias> f = bd.consulta(String.valueOf(rec.id_rec));
                    for(int i=0; i< f.size(); i++){
                        AlarmasFrecuencias af=f.get(i);
                        // Only MD alarms are touched; P and D alarms keep their state and
                        // schedule.
                        if(af.estado.equals("MD")){
                                Intent myIntent = new Intent(mContext, ActivarNotificacion2.class);
                                myIntent.putExtra("id", af.idrecordatorio);
                                myIntent.putExtra("hora", af.tiempo);
                                myIntent.putExtra("IDALARM", af.id);

                                Calendar c = Calendar.getInstance();           
                                c.setTimeInMillis(af.tiempo-rec.tiempo_alerta);
                                System.out.println("HORA ALARMA => "+c.getTime());
                                // FLAG_CANCEL_CURRENT drops any PendingIntent with the same
                                // receiver class and request code af.id and makes a new one
                                // carrying these extras.
                                pendingIntent = PendingIntent.getBroadcast(mContext, af.id, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                //Si el tiempo actual del sistema es MENOR a la fecha de la alarma entonces la activa...
                                if(System.currentTimeMillis()<af.tiempo){
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                                        // Fires tiempo_alerta ms early: an alarm at 09:00 with
                                        // tiempo_alerta 300000 fires at 08:55.
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, af.tiempo - rec.tiempo_alerta , pendingIntent);
                                    }
                                    else
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, af.tiempo - rec.tiempo_alerta , pendingIntent);                                  
                                
                                
                                System.out.println("ID SET: "+af.id);
                                af.estado="P";
                                bd.updatealarma(af);
                                }
                        }                       
                    }
                }   
                else{
                    System.out.println("RECORDATORIO DESACTIVADO");
                    List<AlarmasFrecuencias> f = bd.consulta(String.valueOf(rec.id_rec));
                    for(int i=0; i< f.size(); i++){
                        AlarmasFrecuencias af=f.get(i);
                        if(af.estado.equals("MD")){
                                // An inactive reminder's alarms are not scheduled; they are only
                                // moved from MD to D.
                                af.estado="D";
                                bd.updatealarma(af);
                        }
                    }
                }
            }   
        }//APAGADO
        // One helper serves the whole walk and is closed once at the end.
        bd.close(); 
        return null;
    }
     
    private Context mContext;
    public ModoDormidoDesactivado(Context context){
          mContext = context;
    }
 }
