package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The static fields are filled in onCreate, which runs before any activity, service or receiver
 * starts. Code reading db or df3 depends on that.
 */
public class Mypills extends Application {
	
	//DECLARACION DE VARIABLES GLOBALES PARA TODO EL PROGRAMA
	//En esta CLASE aparecen tambien las CONSTANTES que se usan en el programa
	
	public static SharedPreferences sp;
	public static BDMyPills dbHelper;
	public static SQLiteDatabase db;
	
	public static String formato,salto;
	public static SimpleDateFormat df3;
	public static Calendar idestadistica=Calendar.getInstance();
	public static Calendar logtime;
	//Uri para poner el Sonido de la Alarma
	Uri sonido =Uri.parse("android.resource://com.pelvirel.remeds/2131034113");
	
	//Constantes de Tiempo
    public static final long MIN = 60 * 1000L;
    /**
     * These are millisecond durations. MONTH is a fixed 30 days and YEAR a fixed 365 days,
     * whatever the calendar says.
     */
    public static final long HOUR = 60 * MIN;
    public static final long DAY = 24 * HOUR;
    public static final long MONTH = 30 * DAY;
    public static final long YEAR = 365 * DAY;
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(){			//EJECUCION INICIAL AL PROGRAMA
		super.onCreate();
		dbHelper = new BDMyPills(this);
		db = dbHelper.getWritableDatabase();
		logtime= Calendar.getInstance();
		df3=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
		salto=System.getProperty("line.separator");
		// formato holds the start time of the process and is not refreshed afterward.
		formato=df3.format(logtime.getTime());
		
	}
}
