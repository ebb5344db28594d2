/*
 * Runs once a day as a background service that rebuilds the day's medication alarms and schedules
 * its own next run. run() works on a worker thread started by onStartCommand. NextDay deletes each
 * reminder's stored alarm rows using the current time. SetAlarma then inserts today's rows and,
 * for active reminders, setAlarma2 arms them in AlarmManager while honouring the sleep window.
 * setNextDay re-arms this service just after midnight. After that, run() adds zeroed statistics
 * rows, may schedule a tip, and updates the "nextday" and "contador_tips" preferences before
 * stopping.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActivarNextDay2 extends Service implements Runnable{


	/**
	 * Order matters here. NextDay clears the past alarms and regenerates today's first, and stopSelf comes last
	 * so the service lives until every step has finished.
	 */
	@Override
	public void run() {
		System.out.println("SERVICIO NEXT DAY");
		NextDay();
		crear_estadistica();
		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(this);
		// A tip is scheduled only when the "tips" key exists and is true; a missing key counts as
		// disabled here.
		if (preferencias.contains("tips"))
		{
			boolean tip=preferencias.getBoolean("tips", false);
			if (tip==true)
			{
				notitip();
			}
		}
		SharedPreferences.Editor editor;
		// Both branches write the same value, so "nextday" always ends up holding today's date as
		// dd-MM-yyyy. This also moves the shared static calendar Mypills.idestadistica to now.
		if (preferencias.contains("nextday"))
		{
		editor=preferencias.edit();
		 Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
		 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		 System.out.println("Fecha: "+Mypills.idestadistica.getTime());
		 String fecha=df3.format(Mypills.idestadistica.getTime());
		 editor.putString("nextday", fecha);
		 editor.commit();
		}
		else
		{
		editor=preferencias.edit();
		 Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
		 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		 System.out.println("Fecha: "+Mypills.idestadistica.getTime());
		 String fecha=df3.format(Mypills.idestadistica.getTime());
		 editor.putString("nextday", fecha);
		 editor.commit();
		}
		// The counter is stored as a string. The first run writes "2", and later runs add one only
		// while the result stays within the tips array length. With 10 tips it goes 2, 3, … 10 and
		// then stops at 10. ActivarTips reads this value as an index.
		if (preferencias.contains("contador_tips"))
		{	
			int tam=getResources().getStringArray(R.array.tips).length;
			String contador=preferencias.getString("contador_tips", "2");
			int cont=Integer.parseInt(contador)+1;
			if (cont<=tam)
			{
				editor=preferencias.edit();
				contador=String.valueOf(cont);
				editor.putString("contador_tips", contador);
				editor.commit();
			}
		}
		else
		{	editor=preferencias.edit();
			editor.putString("contador_tips","2");
			editor.commit();
		}
		
		stopSelf();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		 // The database and alarm work runs off the main thread. Each start command spawns its own
		 // thread, and the value returned is the base class default.
		 Thread thread = new Thread(this); 
		 thread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void SetAlarma()
	{
		BDMyPills bd= new BDMyPills(this);
		bd.Open();
		List<Recordatorios> R= bd.ObtenerTodosLosRecordatorios();
		for (int i = 0; i < R.size(); i++) {
			
			Recordatorios rec=R.get(i);
			Calendar c = Calendar.getInstance();
			// Today at 23:59:59 is the upper bound, so no generated alarm spills into tomorrow.
			c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),23,59,59);
			
			// Reminders not enabled for today's weekday get no rows and keep hora_modificado
			// unchanged.
			if (retornardia(rec.id_rec)==true)
			{
			if (rec.tipo.equals("SF")||rec.tipo.equals("FH"))
			{
				
				int tomados=rec.restantes;
				long horafinal=c.getTimeInMillis();
				long horactual =rec.hora_modificado;
				long ultimaalarma =rec.hora_modificado;
				
				System.out.println("HORA ACTUAL 1: "+horactual);
				// SF always starts one interval after the last stored alarm. FH starts at
				// hora_modificado itself while that moment is still ahead, and one interval later
				// once it has passed.
				if (!rec.tipo.equals("FH"))
				{
					horactual+=rec.intervalo;
					System.out.println("HORA ACTUAL 2: "+horactual);
				}
				else
				{
					if (rec.tipo.equals("FH"))
					{
						if (System.currentTimeMillis()>rec.hora_modificado)
						{
							horactual+=rec.intervalo;
							System.out.println("HORA ACTUAL 2: "+horactual);
						}
						
					}
					
				}
				
				if (rec.tratamiento==false){
				// With hora_modificado at 22:00 yesterday and an 8 h interval, SF inserts 06:00,
				// 14:00 and 22:00. The next step, 06:00 tomorrow, exceeds horafinal and ends the
				// loop. A row's state is "P" when the reminder is active and "D" otherwise.
				while (horactual<=horafinal)
				{
					AlarmasFrecuencias f= new AlarmasFrecuencias();
					f.idrecordatorio=rec.id_rec;
					f.tiempo=horactual;
					ultimaalarma=f.tiempo;
					if (rec.estado==true)
					{
						f.estado="P";
					}
					else
					{
						f.estado="D";
					}
					bd.InsertarAlarmFrec(f);
					horactual+=rec.intervalo;
					System.out.println("ID ALARMA: "+bd.idalarma());
				}
				}
				else
				{
					if (rec.restantes<rec.cant_tratamiento)
					{
					// For a treatment, the loop also stops once tomados reaches cant_tratamiento.
					// tomados is a local copy of restantes, so only this copy is incremented here.
					while (horactual<=horafinal&&tomados<rec.cant_tratamiento)
					{
						AlarmasFrecuencias f= new AlarmasFrecuencias();
						f.idrecordatorio=rec.id_rec;
						f.tiempo=horactual;
						ultimaalarma=f.tiempo;
						if (rec.estado==true)
						{
							f.estado="P";
						}
						else
						{
							f.estado="D";
						}
						bd.InsertarAlarmFrec(f);
						horactual+=rec.intervalo;
						tomados+=1;
						System.out.println("ID ALARMA: "+bd.idalarma());
					}
					}
				}
				// Storing the last inserted time lets tomorrow's run continue the interval chain
				// from it. If no row was inserted, the old value stays.
				rec.hora_modificado=ultimaalarma;
				bd.ActualizarRecordatorios(rec);
				if (rec.estado==true)
				{
					setAlarma2(rec.id_rec);
				}
			}
			
			if (rec.tipo.equals("AE"))
			{
				int tomados=rec.restantes;
				System.out.println("ALARMA ESP FRE");
				Calendar d =Calendar.getInstance();
				// AE entries store offsets from today's midnight, so each alarm time is midnight
				// plus Alarm.tiempo.
				d.set(d.get(Calendar.YEAR),d.get(Calendar.MONTH),d.get(Calendar.DAY_OF_MONTH),0,0,0);
				List<AlarmEspFre> lista=bd.ObtenerAlamEspFre(String.valueOf(rec.id_rec));
				
				if (rec.tratamiento==false)
				{
				for (int i1 = 0; i1 < lista.size(); i1++) {
					
					AlarmEspFre Alarm=lista.get(i1);
					long tiempo=d.getTimeInMillis();
					tiempo+=Alarm.tiempo;
					// Offsets that already lie in the past are skipped rather than inserted.
					if (tiempo>System.currentTimeMillis())
					{
					AlarmasFrecuencias f= new AlarmasFrecuencias();
					f.idrecordatorio=rec.id_rec;
					f.tiempo=tiempo;
					if (rec.estado==true)
					{
						f.estado="P";
					}
					else
					{
						f.estado="D";
					}
					bd.InsertarAlarmFrec(f);
					System.out.println("INSERTO");
					}
				}
				}
				else
				{
					if(rec.restantes<rec.cant_tratamiento)
					{
					// tomados advances for every list entry visited, including past ones that were
					// skipped. A treatment therefore counts those as used.
					for (int i1 = 0; i1 <lista.size()&&tomados<rec.cant_tratamiento; i1++,tomados++) {
						
						AlarmEspFre Alarm=lista.get(i1);
						long tiempo=d.getTimeInMillis();
						tiempo+=Alarm.tiempo;
						if (tiempo>System.currentTimeMillis())
						{
						AlarmasFrecuencias f= new AlarmasFrecuencias();
						f.idrecordatorio=rec.id_rec;
						f.tiempo=tiempo;
						if (rec.estado==true)
						{
							f.estado="P";
						}
						else
						{
							f.estado="D";
						}
						bd.InsertarAlarmFrec(f);
						System.out.println("INSERTO");
						}
					}
					}
				}
				// AE reminders record today's 23:59:59 instead of a last alarm time.
				rec.hora_modificado=c.getTimeInMillis();
				bd.ActualizarRecordatorios(rec);
				if (rec.estado==true)
				{
					setAlarma2(rec.id_rec);
				}
				
			}
			if (rec.tipo.equals("HE"))
			{
				
			}
			}
		}
		
		bd.close();
	}
	
	@SuppressLint("SimpleDateFormat")
	public void crear_estadistica()
	{
		BDMyPills bd= new BDMyPills(this);
		List<Medicamentos> Med=bd.ObtenerTodosLosMedicamentos();
		
		 Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
		 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		 System.out.println("Fecha: "+Mypills.idestadistica.getTime());
		 String fecha=df3.format(Mypills.idestadistica.getTime());
		
		 for (int i = 0; i < Med.size(); i++) {
			 
			 EstadisticasClass est= new EstadisticasClass();
			 est.idmed=Med.get(i).id;
			 est.fecha=fecha;
			 est.atiempo=0;
			 est.adestiempo=0;
			 est.pospuesto=0;
			 est.total=0;
			 est.medicamento=Med.get(i).nombre;
			 bd.InsertarEstadisticas(est);
		}
		 bd.close();
	}
	
	public void setNextDay() {
		int code=784591;
		Intent myIntent = new Intent(this, ActivarNextDay2.class);
		Calendar c =Calendar.getInstance();
		// Target is today at 23:59:00 plus Mypills.MIN. The fixed request code and
		// FLAG_CANCEL_CURRENT make each call replace any earlier pending next-day start.
		c.set(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
		c.setTimeInMillis(c.getTimeInMillis()+Mypills.MIN);
		PendingIntent pendingIntent=PendingIntent.getService(this, code, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// From KitKat on, plain set() may be deferred by the system, so setExact keeps the run on
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
		    alarmManager.setExact(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(), pendingIntent);
		}
		else
		{
		    alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}
		System.out.println("SET ALARMA SIGUIENTE DIA");
		System.out.println("HORA SET SIGUIENTE DIA => "+c.getTime());
		}
	
	boolean retornardia(int id)
	{
		boolean hoy=false;
		BDMyPills bd= new BDMyPills(this);
		Recordatorios r=bd.ObtenerRecordatorio(id);
		Calendar c =Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Converts Calendar's Sunday-first numbering (1 to 7) to Monday-first. Sunday 1 becomes
		// (1+5)%7+1 = 7, and Monday 2 becomes 7%7+1 = 1.
		int dayOfWeekMondayFirst = (dayOfWeek + 5) % 7 + 1;
		if (dayOfWeekMondayFirst==1&&r.lunes)
		{ hoy=true; 
		  System.out.println("LUNES");}
		else if (dayOfWeekMondayFirst==2&&r.martes)
		{ hoy=true;
		  System.out.println("MARTES");}
		else if (dayOfWeekMondayFirst==3&&r.miercoles)
		{ hoy=true;
		  System.out.println("MIERCOLES");}
		else if (dayOfWeekMondayFirst==4&&r.jueves)
		{ hoy=true;
		  System.out.println("JUEVES");}
		else if (dayOfWeekMondayFirst==5&&r.viernes)
		{ hoy=true;
		  System.out.println("VIERNES");}
		else if (dayOfWeekMondayFirst==6&&r.sabado)
		{ hoy=true;
		  System.out.println("SABADO");}
		else if (dayOfWeekMondayFirst==7&&r.domingo)
		{ hoy=true;
		  System.out.println("DOMINGO");}
		bd.close();
		return hoy;
		
	}
	public void notitip()
	{
		 Calendar horainicial = Calendar.getInstance();
		 // Math.random() lies in [0,1), so the hour falls in 8 to 22.
		 int set=(int) ((Math.random() * 15) + 8);
		 horainicial.set(horainicial.get(Calendar.YEAR),horainicial.get(Calendar.MONTH), horainicial.get(Calendar.DAY_OF_MONTH), set,0,0);
		 long horaalarma=horainicial.getTimeInMillis();
		 System.out.println("Set o no: "+set);
		 	// If the chosen hour has already passed today, no tip is scheduled. The request code
		 	// is the alarm time cast to int.
		 	if (horaalarma>System.currentTimeMillis())
			{
				Intent myIntent = new Intent(this, ActivarTips.class);
				PendingIntent pendingIntent=PendingIntent.getBroadcast(this, (int) horaalarma, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, horaalarma, pendingIntent);
				Calendar horatip=Calendar.getInstance();
				horatip.setTimeInMillis(horaalarma);
				System.out.println("Hora Notificacion TIps: "+horatip.getTime());
			}	
	}
	public void setAlarma2(int id)
	{
		SharedPreferences preferencias=PreferenceManager.getDefaultSharedPreferences(this);
		// Sleep start is today at "rangoi" (default 22:00). The end is that start plus
		// "tiempodormido" hours (default 8), then moved back onto today's date. With the defaults
		// this gives 22:00 and 06:00 today.
		String[] pieces=preferencias.getString("rangoi", "22:00").split(":");
		Calendar cale=Calendar.getInstance();
		cale.set(cale.get(Calendar.YEAR),cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH),Integer.parseInt(pieces[0]),Integer.parseInt(pieces[1]),0);
		long horas=Long.parseLong(preferencias.getString("tiempodormido", "8"))*Mypills.HOUR;
		long horaf=cale.getTimeInMillis()+horas;
		Calendar calefinal=Calendar.getInstance();
		calefinal.setTimeInMillis(horaf);
		System.out.println("Hora Final Original: "+calefinal.getTime());
		  int horafinal=calefinal.get(Calendar.HOUR_OF_DAY);
		  int minutosfinal=calefinal.get(Calendar.MINUTE);
		  System.out.println("HoraFinal: "+horafinal);
		  System.out.println("MinutosFinal: "+minutosfinal);
		  calefinal.set(cale.get(Calendar.YEAR),cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH),horafinal,minutosfinal,0);
		  System.out.println("Hora Final De Hoy: "+calefinal.getTime());					
			BDMyPills bd = new BDMyPills(this);
			List<AlarmasFrecuencias> f = bd.consulta(String.valueOf(id));
			AlarmasFrecuencias af;
			Recordatorios rec=bd.ObtenerRecordatorio(id);
			System.out.println("Tamaño Lista: "+f.size());
		for (int i = 0; i < f.size(); i++) {

			af = f.get(i);
			Intent myIntent = new Intent(this, ActivarNotificacion2.class);
			myIntent.putExtra("id", af.idrecordatorio);
			myIntent.putExtra("hora", af.tiempo);
			myIntent.putExtra("IDALARM", af.id);
			
			Calendar c = Calendar.getInstance();
			// Each alarm fires tiempo_alerta milliseconds before the dose time. Its PendingIntent
			// is keyed by the alarm row id.
			c.setTimeInMillis(af.tiempo - rec.tiempo_alerta);
			System.out.println("HORA ALARMA => " + c.getTime());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
					af.id, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Only rows no older than Mypills.MIN before now are considered. Sleep mode applies
			// unless the reminder is marked as an exception.
			if (af.tiempo>(System.currentTimeMillis()-Mypills.MIN))
			{
				if (preferencias.getBoolean("mododormido", false)&&rec.excepcion==false)
				{
					if (preferencias.getBoolean("mododormido", false))
					{
						// When the start is later than the end, the window crosses midnight. Then
						// only alarms strictly between the end (06:00) and the start (22:00, with
						// 1 s slack) are armed; the rest are marked "MD". When start and end are
						// equal, a row is neither armed nor marked.
						if (cale.getTimeInMillis()>calefinal.getTimeInMillis())
						{
							if ((af.tiempo+1000)<cale.getTimeInMillis()&&af.tiempo>calefinal.getTimeInMillis())
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
								    alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo - rec.tiempo_alerta, pendingIntent);
								}
								else
								{
								    alarmManager.set(AlarmManager.RTC_WAKEUP, af.tiempo - rec.tiempo_alerta, pendingIntent);
								}
								System.out.println("ID SET: "+af.id);	
							}
							else
							{
								af.estado="MD";
								bd.updatealarma(af);
							}
						}
						else if(cale.getTimeInMillis()<calefinal.getTimeInMillis())
						{
							// When the window lies within one day (e.g. 01:00 to 07:00), rows
							// inside it are marked "MD" and all others are armed.
							if ((af.tiempo+1000)>=cale.getTimeInMillis()&&af.tiempo<=calefinal.getTimeInMillis())
							{
								af.estado="MD";
								bd.updatealarma(af);
							}
							else
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
								    alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo - rec.tiempo_alerta, pendingIntent);
								}
								else
								{
								    alarmManager.set(AlarmManager.RTC_WAKEUP, af.tiempo - rec.tiempo_alerta, pendingIntent);
								}
								System.out.println("ID SET: "+af.id);	
							}
						}
					}
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
					    alarmManager.setExact(AlarmManager.RTC_WAKEUP,af.tiempo - rec.tiempo_alerta, pendingIntent);
					}
					else
					{
					    alarmManager.set(AlarmManager.RTC_WAKEUP, af.tiempo - rec.tiempo_alerta, pendingIntent);
					}
					System.out.println("ID SET: "+af.id);	
				}
			}
		}
		 bd.close();		
	}
	public void NextDay()
	{
		BDMyPills bd= new BDMyPills(this);
		List<Recordatorios> R= bd.ObtenerTodosLosRecordatorios();
		for (int i = 0; i < R.size(); i++) {
			
			Recordatorios rec=R.get(i);
			// Called once per reminder with the current time before SetAlarma regenerates the
			// rows.
			bd.Deletealarmasfrecuencias(rec.id_rec,System.currentTimeMillis());
		}
		
		SetAlarma();
		setNextDay();
		bd.close();
	}

}
