/*
 * Background service that rebuilds and arms the day's medication and appointment alarms from the
 * BDMyPills database, then stops itself. Each start command runs the work on a new thread.
 * NextDay2 goes first: it purges old occurrences, SetAlarma2 writes today's occurrences as
 * AlarmasFrecuencias rows, setAlarma3 arms them, and setNextDay2 schedules the next midnight run.
 * Citas then re-arms pending appointments, notitip may schedule a random tip, and a "nextday"
 * preference makes sure statistics rows are created only once per date. Occurrence rows carry the
 * status codes P, D, NS or MD, and alarms use row or appointment ids as request codes, so
 * re-arming an id replaces the alarm already set for it.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AlarmasOnBoot extends Service implements Runnable {

	/**
	 * Returning null refuses binding, so the work only starts through onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the thread started by onStartCommand. NextDay2 must come first so stale occurrences
	 * are gone before today's are regenerated and armed.
	 */
	@Override
	public void run() {

		NextDay2();

		Citas();

		SharedPreferences preferencias = PreferenceManager
				.getDefaultSharedPreferences(this);
	
		if (preferencias.contains("tips")) {
			if (preferencias.getBoolean("tips", false)) {
				notitip();
			}
		}

        // "nextday" holds the last date, as dd-MM-yyyy, on which statistics rows were made. When
        // it differs from today, one zeroed row per medication is inserted and today is saved, so
        // later runs on the same day add nothing. On the very first run the else branch only
        // records today and creates no rows.
        if (preferencias.contains("nextday")) {
            Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
            System.out.println("Fecha: "+Mypills.idestadistica.getTime());
            String fecha = df3.format(Mypills.idestadistica.getTime());

            if (!preferencias.getString("nextday", "").equalsIgnoreCase(fecha)) {
                crear_estadistica();
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("nextday", fecha);
                editor.commit();
            }
        }else{
            SharedPreferences.Editor editor = preferencias.edit();
            Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
            System.out.println("Fecha: "+Mypills.idestadistica.getTime());
            String fecha = df3.format(Mypills.idestadistica.getTime());
            editor.putString("nextday", fecha);
            editor.commit();
        }

		// Called at the end of the worker thread, so the service stops only after every step above
		// has finished.
		this.stopSelf();
	}

    /**
     * Re-arms appointments whose tiempo_alarma is still ahead, whose estado is true and whose
     * estadoalarma is P. The trigger is tiempo_alerta ms before tiempo_alarma. The appointment id
     * is the request code, and FLAG_CANCEL_CURRENT replaces any earlier alarm for it. Only
     * tiempo_alarma is compared with now, so if the offset puts the trigger in the past,
     * AlarmManager fires it at once.
     */
    public void Citas(){
        BDMyPills bd = new BDMyPills(this);
        bd.Open();
        List<Citas> Lista = bd.ObtenerTodosLasCitas();

        for (int i = 0; i < Lista.size(); i++) {
            Citas C = Lista.get(i);
            if (C.tiempo_alarma>System.currentTimeMillis() && C.estado && "P".equals(C.estadoalarma)) {
                Intent myIntent = new Intent(AlarmasOnBoot.this,
                        ActivarNotiCita.class);
                myIntent.putExtra("id", C.idCitas);
                myIntent.putExtra("hora", C.tiempo_alarma);
                myIntent.putExtra("cita", C.cita);
                myIntent.putExtra("info", C.descripcion);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(C.tiempo_alarma-C.tiempo_alerta);

                System.out.println("HORA ALARMA => "+c.getTime());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        AlarmasOnBoot.this, C.idCitas,
                        myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // From KitKat on, plain set may be batched and delivered late, so setExact keeps
                // the trigger on time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
                }
            }
        }
        bd.close();
    }

	/**
	 * Schedules one tip notification at a random whole hour, from the next hour through 22:00
	 * today. From 22:00 on, the next hour exceeds 22 and nothing is scheduled.
	 */
	public void notitip() {

		Calendar horainicial = Calendar.getInstance();

		int inicial = horainicial.get(Calendar.HOUR_OF_DAY);
		inicial = inicial + 1;

		if (inicial <= 22) {

			// random hour between the next hour and 22h
			int set = (int) (Math.random() * (22 - inicial + 1) + inicial);

			// Example: at 15:40, inicial is 16 and the random range spans 22-16+1 = 7 values, so
			// set is 16..22. The time is then pinned to set:00:00 today.
			horainicial.set(horainicial.get(Calendar.YEAR),
					horainicial.get(Calendar.MONTH),
					horainicial.get(Calendar.DAY_OF_MONTH), set, 00, 00);

			long horaalarma = horainicial.getTimeInMillis();

			System.out.println("Set o no: " + set);

			if (horaalarma > System.currentTimeMillis()) {
				Intent myIntent = new Intent(AlarmasOnBoot.this,
						ActivarTips.class);
				// Casting the millisecond time to int keeps only its low 32 bits for the request
				// code.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						AlarmasOnBoot.this, (int) (horaalarma), myIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

				// Plain set, so on KitKat and later the tip may arrive after the chosen hour.
				alarmManager.set(AlarmManager.RTC_WAKEUP, horaalarma,
						pendingIntent);

				Calendar horatip = Calendar.getInstance();
				horatip.setTimeInMillis(horaalarma);
				System.out.println("Hora Notificacion TIps: " + horatip.getTime());
			}
		}
	}

	/**
	 * Inserts one zeroed statistics row per medication, dated today as dd-MM-yyyy. run calls it
	 * only when the stored nextday differs from today.
	 */
	@SuppressLint("SimpleDateFormat")
	public void crear_estadistica() {

		BDMyPills bd = new BDMyPills(this);
		List<Medicamentos> Med = bd.ObtenerTodosLosMedicamentos();

		Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		System.out.println("Fecha: "+Mypills.idestadistica.getTime());
		String fecha = df3.format(Mypills.idestadistica.getTime());

		for (int i = 0; i < Med.size(); i++) {
			EstadisticasClass est = new EstadisticasClass();
			est.idmed = Med.get(i).id;
			est.fecha = fecha;
			est.atiempo = 0;
			est.adestiempo = 0;
			est.pospuesto = 0;
			est.total = 0;
			est.medicamento = Med.get(i).nombre;
			bd.InsertarEstadisticas(est);
		}

		bd.close();

	}

	/**
	 * Generates today's occurrence rows and arms them. A reminder whose hora_modificado has passed
	 * gets occurrences up to 23:59:59 today, but only if today is one of its weekdays. Any other
	 * reminder only has its overdue P rows marked NS and is re-armed.
	 */
	public void SetAlarma2() {

		BDMyPills bd = new BDMyPills(this);
		bd.Open();
		List<Recordatorios> R = bd.ObtenerTodosLosRecordatorios();

		for (int i = 0; i < R.size(); i++) {
			Recordatorios rec = R.get(i);
			Calendar c = Calendar.getInstance();
			// c is the cut-off, today at 23:59:59. Occurrences at or before it are generated.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),23, 59,59);
			if(rec.hora_modificado<System.currentTimeMillis()){

				System.out.println("HORA ACTUAL: "+System.currentTimeMillis());
				System.out.println("HORA MODIFICADO: "+rec.hora_modificado);

				if (retornardia2(rec.id_rec)==true) {

					// SF and FH repeat every intervalo ms, counted from hora_modificado.
					if (rec.tipo.equals("SF") || rec.tipo.equals("FH")) {
						// tomados starts from restantes and counts every generated step, past ones
						// included. Treatment generation stops when it reaches cant_tratamiento.
						// restantes itself is not changed here.
						int tomados = rec.restantes;
						long horafinal = c.getTimeInMillis();
						long horactual = rec.hora_modificado;
						long ultimaalarma = rec.hora_modificado;
						System.out.println("HORA ACTUAL 1: "+horactual);

						// For FH, the anchor itself becomes the first occurrence while
						// hora_creacion is not before hora_modificado. Otherwise FH, and SF
						// always, starts one interval after the anchor.
						if (rec.tipo.equals("FH")) {
							if (rec.hora_creacion<rec.hora_modificado){
								horactual=horactual + rec.intervalo;
								System.out.println("HORA ACTUAL 2: "+horactual);
							}
						} else {
							horactual=horactual + rec.intervalo;
							System.out.println("HORA ACTUAL 2: "+horactual);
						}

						if  (rec.tratamiento == false){
							// Example: anchor 06:00 with an 8 h interval on SF gives 14:00 and
							// 22:00. The next step, 06:00 tomorrow, is past the cut-off and ends
							// the loop, and 22:00 becomes ultimaalarma.
							while (horactual<=horafinal) {
								AlarmasFrecuencias f = new AlarmasFrecuencias();
								f.idrecordatorio = rec.id_rec;
								f.tiempo = horactual;
								ultimaalarma = f.tiempo;

								if (rec.estado) {
									f.estado = "P";
								} else {
									f.estado = "D";
								}

								// Past steps still advance ultimaalarma, but only future ones are
								// stored.
								if (f.tiempo > System.currentTimeMillis()) {
									bd.InsertarAlarmFrec(f);
									System.out.println("ID ALARMA: " + bd.idalarma());
								}

								horactual=horactual + rec.intervalo;

							}
						}else{
							// A treatment whose restantes has reached cant_tratamiento gets no
							// occurrences.
							if (rec.restantes<rec.cant_tratamiento) {
								while (horactual<=horafinal && tomados<rec.cant_tratamiento) {

									AlarmasFrecuencias f = new AlarmasFrecuencias();
									f.idrecordatorio = rec.id_rec;
									f.tiempo = horactual;
									ultimaalarma = f.tiempo;

									if (rec.estado) {
										f.estado = "P";
									} else {
										f.estado = "D";
									}

									if (f.tiempo > System.currentTimeMillis()) {
										bd.InsertarAlarmFrec(f);
										System.out.println("ID ALARMA: " + bd.idalarma());
									}

									horactual=horactual + rec.intervalo;
									tomados++;

								}
							}
						}

						// The last generated time, or the anchor if none was generated, becomes
						// the next starting point. Until that time passes, later runs the same day
						// take the else branch and only re-arm.
						rec.hora_modificado = ultimaalarma;
						bd.ActualizarRecordatorios(rec);

						// Disabled reminders still get rows, with status D, but no alarms.
						if (rec.estado) {
							setAlarma3(rec.id_rec);
						}

					} else if (rec.tipo.equals("AE")) {

						 Calendar d = Calendar.getInstance();
						 d.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH),
						 d.get(Calendar.DAY_OF_MONTH), 0, 0,00);

						List<AlarmEspFre> lista = bd.ObtenerAlamEspFre(String.valueOf(rec.id_rec));
						int tomados = rec.restantes;

						if  (rec.tratamiento == false){
							for (int j = 0; j < lista.size(); j++) {
								AlarmEspFre Alarm = lista.get(j);
								long tiempo = d.getTimeInMillis();
								tiempo = tiempo + Alarm.tiempo;
								if (tiempo > System.currentTimeMillis()) {
									AlarmasFrecuencias f = new AlarmasFrecuencias();
									f.idrecordatorio = rec.id_rec;
									f.tiempo = tiempo;
									if (rec.estado) {
										f.estado = "P";
									} else {
										f.estado = "D";
									}
									bd.InsertarAlarmFrec(f);
									System.out.println("INSERTO");
								}
							}
						}else{
							if (rec.restantes<rec.cant_tratamiento) {
								for (int j = 0; j < lista.size(); j++) {
									AlarmEspFre Alarm = lista.get(j);
									if (tomados<rec.cant_tratamiento) {
										long tiempo = d.getTimeInMillis();
										tiempo = tiempo + Alarm.tiempo;
										if (tiempo > System.currentTimeMillis()) {
											AlarmasFrecuencias f = new AlarmasFrecuencias();
											f.idrecordatorio = rec.id_rec;
											f.tiempo = tiempo;
											if (rec.estado) {
												f.estado = "P";
											} else {
												f.estado = "D";
											}
											bd.InsertarAlarmFrec(f);
											System.out.println("INSERTO");
										}
										tomados++;
									}
								}
							}
						}

						// Moving the anchor to 23:59:59 today means AE reminders are generated
						// once per day, and later same-day runs only re-arm.
						rec.hora_modificado = c.getTimeInMillis();
						bd.ActualizarRecordatorios(rec);

						if (rec.estado) {
							setAlarma3(rec.id_rec);
						}

					}

				}

				if (!rec.tipo.equals("HE"))
					continue;

			}else {

				// No rows are generated here. Pending rows whose time has passed become NS before
				// the remaining ones are re-armed.
				if (rec.estado) {
					List<AlarmasFrecuencias> AF = bd.consulta(String.valueOf(rec.id_rec));

					for (int y = 0; y < AF.size(); y++) {
						AlarmasFrecuencias alarmaf = AF.get(y);
						if (alarmaf.tiempo < System.currentTimeMillis() && alarmaf.estado.equals("P")) {
							alarmaf.estado = "NS";
							bd.updatealarma(alarmaf);
						}
					}

					setAlarma3(rec.id_rec);
				}

			}
		}
		bd.close();
	}

	/**
	 * Arms the ActivarNextDay2 service for 00:00 of the next day. The fixed request code makes
	 * each call replace the previous midnight alarm.
	 */
	public void setNextDay2() {

		int code = 784591;
		Intent myIntent = new Intent(AlarmasOnBoot.this, ActivarNextDay2.class);

		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), 23, 59, 00);
		// Adding one minute in milliseconds to 23:59:00 rolls over into the next day, month or
		// year as needed.
		c.setTimeInMillis(c.getTimeInMillis() + 1 * 60 * 1000);

		PendingIntent pendingIntent = PendingIntent.getService(
				AlarmasOnBoot.this, code, myIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),pendingIntent);
		}
		System.out.println("SET ALARMA SIGUIENTE DIA");
		System.out.println("HORA SET SIGUIENTE DIA => " + c.getTime());

	}

	/**
	 * Reloads the reminder by id and reports whether today's weekday flag, lunes through domingo,
	 * is set.
	 */
	boolean retornardia2(int id) {

		boolean hoy = false;

		BDMyPills bd = new BDMyPills(this);
		Recordatorios r = bd.ObtenerRecordatorio(id);
		Calendar c = Calendar.getInstance();

		// 1 = Monday ... 7 = Sunday
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers SUNDAY=1 to SATURDAY=7. For example, Sunday gives ((1+5)%7)+1 = 7 and
		// Monday gives ((2+5)%7)+1 = 1.
		int dayOfWeekMondayFirst = (((dayOfWeek + 5) % 7) + 1);

		if (dayOfWeekMondayFirst == 1 && r.lunes == true) {
			hoy = true;
			System.out.println("LUNES");
		} else if (dayOfWeekMondayFirst == 2 && r.martes == true) {
			hoy = true;
			System.out.println("MARTES");
		} else if (dayOfWeekMondayFirst == 3
				&& r.miercoles == true) {
			hoy = true;
			System.out.println("MIERCOLES");
		} else if (dayOfWeekMondayFirst == 4 && r.jueves == true) {
			hoy = true;
			System.out.println("JUEVES");
		} else if (dayOfWeekMondayFirst == 5 && r.viernes == true) {
			hoy = true;
			System.out.println("VIERNES");
		} else if (dayOfWeekMondayFirst == 6
				&& r.sabado == true) {
			hoy = true;
			System.out.println("SABADO");
		} else if (dayOfWeekMondayFirst == 7 && r.domingo == true) {
			hoy = true;
			System.out.println("DOMINGO");
		}

		return hoy;

	}

	/**
	 * Arms an alarm for each stored future occurrence of the reminder, tiempo_alerta ms before its
	 * time. With mododormido on and excepcion false, occurrences inside the sleep window are not
	 * armed and are saved with status MD. The window starts at rangoi and lasts tiempodormido
	 * hours.
	 */
	public void setAlarma3(int id) {

		SharedPreferences preferencias = PreferenceManager
				.getDefaultSharedPreferences(this);
		// rangoi must be HH:mm; any other form makes the parsing below throw.
		String hora = preferencias.getString("rangoi", "22:00");
		String[] pieces = hora.split(":");

		Calendar cale = Calendar.getInstance();
		cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
				cale.get(Calendar.DATE), Integer.parseInt(pieces[0]),
				Integer.parseInt(pieces[1]), 0);
		// Window length is Mypills.HOUR times tiempodormido. For example, 22:00 with 8 hours ends
		// at 06:00.
		long horas = Mypills.HOUR * Long.parseLong(preferencias.getString(
				"tiempodormido", "8"));
		long horaf = cale.getTimeInMillis() + horas;
		Calendar calefinal = Calendar.getInstance();
		calefinal.setTimeInMillis(horaf);
		System.out.println("Hora Final Original: " + calefinal.getTime());
		int horafinal = calefinal.get(Calendar.HOUR_OF_DAY);
		int minutosfinal = calefinal.get(Calendar.MINUTE);
		System.out.println("HoraFinal: " + horafinal);
		System.out.println("MinutosFinal: " + minutosfinal);
		// The end's hour and minute are put back on today's date, so 22:00 plus 8 h ends at 06:00
		// today, before the start. That is the case the first branch below handles as crossing
		// midnight.
		calefinal.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH),
				cale.get(Calendar.DATE), horafinal, minutosfinal, 0);

		System.out.println("Hora Final De Hoy: " + calefinal.getTime());

		BDMyPills bd = new BDMyPills(this);
		List<AlarmasFrecuencias> f = bd.consulta(String.valueOf(id));
		AlarmasFrecuencias af;
		Recordatorios rec = bd.ObtenerRecordatorio(id);

		for (int i = 0; i < f.size(); i++) {
			af = f.get(i);
			Intent myIntent = new Intent(AlarmasOnBoot.this,
					ActivarNotificacion2.class);
			myIntent.putExtra("id", af.idrecordatorio);
			myIntent.putExtra("hora", af.tiempo);
			myIntent.putExtra("IDALARM", af.id);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(af.tiempo - rec.tiempo_alerta);

			// With flag 0, an existing matching PendingIntent is returned with its old extras
			// kept, keyed by the occurrence row id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					AlarmasOnBoot.this, af.id,
					myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			// Past occurrences are neither armed nor given a new status.
			if (af.tiempo > System.currentTimeMillis()) {
				if (preferencias.getBoolean("mododormido", false)
						&& rec.excepcion == false) {

					if (preferencias.getBoolean("mododormido", false)) {

						// sleep range crosses midnight
						if (cale.getTimeInMillis() > calefinal
								.getTimeInMillis()) {
							// Across midnight, only times strictly between the end and the start,
							// with 1 s tolerance on the start, or outside a later night by time of
							// day are awake; the window tests use af.tiempo, not the earlier alert time.
							if ((af.tiempo + 1000 < cale.getTimeInMillis()
									&& af.tiempo > calefinal.getTimeInMillis()) || (af.tiempo - cale.getTimeInMillis()) % Mypills.DAY > horas) {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									alarmManager
											.setExact(
													AlarmManager.RTC_WAKEUP,
													af.tiempo
															- rec.tiempo_alerta,
													pendingIntent);
								} else {
									alarmManager
											.set(AlarmManager.RTC_WAKEUP,
													af.tiempo
															- rec.tiempo_alerta,
													pendingIntent);
								}

								System.out.println("ID SET: " + af.id);

							} else {
								// Example with 22:00 and 8 h: 14:00 today passes the first test
								// and is armed. 23:00 fails it, and (23:00-22:00) % DAY is 1 h,
								// not above 8 h, so it becomes MD. Times before 22:00 give a
								// negative remainder, so they never pass the second test.
								af.estado = "MD";
								bd.updatealarma(af);
							}

						} else {
							// Same-day window, for example 13:00 plus 2 h ending at 15:00: times
							// from one second before the start through the end become MD, and all
							// others are armed. If start equals end, neither branch runs and the
							// occurrence stays unarmed and unchanged.
							if (cale.getTimeInMillis() < calefinal
									.getTimeInMillis()) {
								if ((af.tiempo + 1000 >= cale
										.getTimeInMillis())
										&& af.tiempo <= calefinal
												.getTimeInMillis()) {
									af.estado = "MD";
									bd.updatealarma(af);

								} else {

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										alarmManager
												.setExact(
														AlarmManager.RTC_WAKEUP,
														af.tiempo
																- rec.tiempo_alerta,
														pendingIntent);
									} else {
										alarmManager
												.set(AlarmManager.RTC_WAKEUP,
														af.tiempo
																- rec.tiempo_alerta,
														pendingIntent);
									}

									System.out.println("ID SET: " + af.id);
								}
							}
						}

					}

				} else {

					// Without sleep mode, or for an excepcion reminder, every future occurrence is
					// armed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						alarmManager.setExact(AlarmManager.RTC_WAKEUP,
								af.tiempo - rec.tiempo_alerta, pendingIntent);
					} else {
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								af.tiempo - rec.tiempo_alerta, pendingIntent);
					}

					System.out.println("ID SET: " + af.id);
				}
			}
		}
		bd.close();
	}

	/**
	 * Deletes every reminder's occurrences from before today, keeping today's so that SetAlarma2
	 * can mark the missed ones NS, then regenerates occurrences and arms the next midnight run.
	 */
	public void NextDay2() {

		BDMyPills bd = new BDMyPills(this);
		List<Recordatorios> R = bd.ObtenerTodosLosRecordatorios();
		Calendar hoy = Calendar.getInstance();
		// Clearing milliseconds as well makes hoy-1 exactly the last millisecond of yesterday.
		hoy.set(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		hoy.set(Calendar.MILLISECOND, 0);

		for (int i = 0; i < R.size(); i++) {
			Recordatorios rec = R.get(i);
			bd.Deletealarmasfrecuencias(rec.id_rec,hoy.getTimeInMillis() - 1);
		}

		// SetAlarma2 must follow the purge so removed rows are not re-armed. setNextDay2 then arms
		// the midnight alarm.
		SetAlarma2();
		setNextDay2();

		bd.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so the database and alarm work goes to a new
		// thread.
		Thread thread = new Thread(this);
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

}
