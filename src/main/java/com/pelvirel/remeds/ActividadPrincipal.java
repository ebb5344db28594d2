/*
 * Main menu screen: on creation it makes sure a bundled alarm sound exists on external storage,
 * fills in default preferences, notifies EstadoTelBroadCast, and schedules the ActivarNextDay2
 * service through AlarmManager. Its buttons and menu open the other screens. Scheduling depends on
 * shared preferences: AlarmaNextDay marks first setup as done, and a stored nextday date that
 * differs from today makes the service run at once. setNextDay and setNextDay2 use the same
 * request code and intent, so each replaces the alarm set by the other.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appbrain.AppBrain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActividadPrincipal extends SherlockActivity {

	Calendar c = Calendar.getInstance();
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBrain.init(this);
		setContentView(R.layout.activity_actividad_principal);


        ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);

		// The sound is copied only when absent, to the same path later stored as the default sound
		// preference.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/media/audio/ringtones/";
		String filename = "drama.wav";

        File f = new File(path + filename);
		System.out.println("Rutaaa: "+f.getAbsolutePath());
		if(!f.exists()){
			// The result of the copy is only logged, so startup continues whether or not it
			// succeeded.
			boolean b = saveas(R.raw.drama);
			System.out.println("Drama Copiado: "+b);
		}

		AppRater.app_launched(this);
		
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        
        
		// While AlarmaNextDay is false or missing, the sleep-mode flag and the 22:0 range start
		// are reset to defaults; once the later block sets AlarmaNextDay to true, this reset no
		// longer runs.
		if(!preferencias.getBoolean("AlarmaNextDay", false)){
        	 SharedPreferences.Editor editor = preferencias.edit();
        	 editor.putBoolean("AlarmaNextDay",false);
        	 editor.putBoolean("mododormido", false);
        	 editor.putString("rangoi", "22:0");
    		editor.commit();
        }
		// These defaults are written only when their keys are missing, so values the user changed
		// survive later launches.
		if(!preferencias.contains("tips")){
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putBoolean("tips", true);
			editor.commit();
		}
		
		if(!preferencias.contains("sound")){
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("sound", Environment.getExternalStorageDirectory().getPath()+"/media/audio/ringtones/drama.wav");
			editor.commit();
		}
        if(!preferencias.contains("contador_tips")){
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("contador_tips", "0");
            editor.commit();
        }
		// The duration is read with a default of 5 only for logging.
		String d  = preferencias.getString("duracion", "5");
		System.out.println("Duracion: "+d);

		
		// An explicit broadcast to EstadoTelBroadCast is sent on every creation of this screen.
		Intent lanzar = new Intent(this, EstadoTelBroadCast.class);
		sendBroadcast(lanzar);
		
		// On first setup this is still false, because the earlier block wrote false; the block
		// marks setup done, schedules the midnight alarm, and shows a tip through NotiTip when
		// tips are enabled.
		if(!preferencias.getBoolean("AlarmaNextDay", false)){
       	 SharedPreferences.Editor editor = preferencias.edit();
       	 editor.putBoolean("AlarmaNextDay", true);
   		editor.commit();
   		setNextDay();
   		if(preferencias.contains("tips") && preferencias.getBoolean("tips", false)){
            NotiTip nt = new NotiTip(this);
            nt.execute();
        }
       }
		
		// The shared static Mypills.idestadistica calendar is set to now and formatted as
		// dd-MM-yyyy; if the stored nextday text differs, compared ignoring case, the service is
		// triggered at once through setNextDay2.
		if(preferencias.contains("nextday")){
			Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
		          SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		          System.out.println("Fecha: "+Mypills.idestadistica.getTime());
		          String fecha = df3.format(Mypills.idestadistica.getTime());
				  
		          String fechanextday  = preferencias.getString("nextday", "10-10-2014");
		          if(!fechanextday.equalsIgnoreCase(fecha)){
		        	  setNextDay2();
		          }
		}else{
			// Without a stored nextday, the service is fired at once whenever setup is done, which
			// on first launch replaces the midnight alarm just set.
			if(preferencias.getBoolean("AlarmaNextDay", false)){
				setNextDay2();
        }
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial ad is shown only when back actually finishes this activity.
        if(isFinishing()){
            AppBrain.getAds().showInterstitial(this);
        }
    }

    /**
     * Copies a raw resource to drama.wav in the ringtones folder; the file name is fixed whatever
     * resource is passed. The buffer is sized by available() and filled by a single read. Any I/O
     * failure returns false before the media scan and MediaStore insert; otherwise the file is
     * sent for scanning, registered as a ringtone, notification and alarm sound but not music, and
     * true is returned.
     */
    public boolean saveas(int ressound){
		InputStream fIn = getBaseContext().getResources().openRawResource(ressound);
		int size = 0;
		String path = Environment.getExternalStorageDirectory().getPath()+"/media/audio/ringtones/";
		String filename = "drama.wav";
		try {
			size = fIn.available();
			byte[] buffer = new byte[size];
			fIn.read(buffer);
			fIn.close();
			boolean exists = (new File(path)).exists();
			// mkdirs also creates any missing parent folders.
			if (!exists) { new File(path).mkdirs(); }
			FileOutputStream save = new FileOutputStream(path + filename);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://"
						+ path + filename)));
		File k = new File(path, filename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA,
				k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "drama");
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				"audio/wav");
		values.put(MediaStore.Audio.AudioColumns.ARTIST,
				"cssounds ");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE,
				true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				true);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM,
				true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC,
				false);
		Uri uri = MediaStore.Audio.Media
				.getContentUriForPath(k.getAbsolutePath());
		getContentResolver().insert(uri, values);
		return true;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    public void AbrirTips(View v) {
        Intent abrir = new Intent(this, ActividadTips.class);
        startActivity(abrir);
    }
	
	/**
	 * Schedules ActivarNextDay2 for the start of the next day: the calendar is set to 23:59:00
	 * today and one minute is added, so any launch time yields 00:00:00 of the following day.
	 * Milliseconds keep their current value because set does not clear them.
	 */
	public void setNextDay() {
        int code = 784591;
        Intent myIntent = new Intent(this, ActivarNextDay2.class);
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
        c.setTimeInMillis(c.getTimeInMillis()+ 1000*60);

        PendingIntent pendingIntent = PendingIntent.getService(this,
                code, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        // From KitKat on setExact is used, where set may be delivered inexactly; RTC_WAKEUP wakes
        // the device at that wall-clock time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    c.getTimeInMillis(), pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    c.getTimeInMillis(), pendingIntent);
        }
        System.out.println("SET ALARMA SIGUIENTE DIA");
    }


	/**
	 * Same alarm as setNextDay but at the current moment, so the service runs right away and any
	 * pending midnight alarm is replaced.
	 */
	public void setNextDay2() {
        int code = 784591;
        Intent myIntent = new Intent(this, ActivarNextDay2.class);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        PendingIntent pendingIntent = PendingIntent.getService(this,
                code, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    c.getTimeInMillis(), pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    c.getTimeInMillis(), pendingIntent);
        }
        System.out.println("SET ALARMA SIGUIENTE DIA");
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.actividad_principal, menu);
		return true;
	}
	
	/**
	 * Button handlers take the clicked View, the signature that layout onClick attributes require.
	 */
	public void AbrirMedicamento(View v){
		Intent abrir = new Intent(this, Actividad_medicamentos.class);
		startActivity(abrir);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.preferencias) {
			Intent preferencias = new Intent(this, Preferencias.class);
			startActivity(preferencias);
		}
		if(id == R.id.acercade){
			Intent acercade = new Intent(this, AcercaDe.class);
			startActivity(acercade);
		}
		if(id == R.id.compartir){
			share();
		}
		// Handled and unhandled items alike return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers a fixed text through the system share chooser.
	 */
	public void share(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.lbltextcompartir));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.lblcompartir)));
	}
	
	public void AbrirRecordatorio(View v){
		Intent abrir = new Intent(this, ActividadRecordatorios.class);
		startActivity(abrir);
	}
	
	public void AbrirCitas(View v){
		Intent abrir = new Intent(this, ActividadCitas.class);
		startActivity(abrir);
	}
	
	public void AbrirEstadisticas(View v){
		Intent abrir = new Intent(this, Estadisticas.class);
		startActivity(abrir);
	}
	
	public void mas_apps(View v){
			Intent abrir = new Intent(this, Aplicaciones.class);
			startActivity(abrir);
	}
}
