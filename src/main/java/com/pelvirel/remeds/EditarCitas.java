/*
 * Lets the user edit one stored appointment. onCreate loads the record whose id arrives as a
 * string extra, and fills the text fields, the date label, the reminder label and the photo from
 * it. The chosen time lives in the Calendar C, the reminder lead in alerta as milliseconds, and
 * the photo in picturePath with img_sel as its flag. The picker dialogs and the photo results only
 * change these fields; nothing reaches the database until IngresarCita runs and vacio accepts the
 * input. After a successful update of an active appointment, SetAlarmasCitas rereads the record
 * and schedules its reminder broadcast with AlarmManager.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class EditarCitas extends SherlockActivity {
	
	/**
	 * Date parts of the chosen moment, with mMonth zero-based as in Calendar; onCreate and the
	 * date dialog keep them in step with C, and updateDisplay reads them.
	 */
	private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    /**
     * Hour in 24-hour form and minute of the chosen moment.
     */
    private int mHour;
    private int mMinute;
    /**
     * Chosen appointment time; its milliseconds become tiempo_alarma on save, and vacio rejects it
     * when it lies before the current time.
     */
    Calendar C = Calendar.getInstance();
    /**
     * Builder whose title and message vacio replaces; the messages the user actually sees there go
     * through AppMsg.
     */
    AlertDialog.Builder alertaSimple;
    
    TextView hora_seleccionada,alerta_seleccionada;
    AutoCompleteTextView cita,descripcion,entidad,medico;
    ImageView image;
    
    /**
     * alerta is the reminder lead in milliseconds, subtracted from the appointment time when the
     * alarm is scheduled. hora_creacion is carried over unchanged, while the saved modification
     * time is replaced by the current time.
     */
    long hora_creacion,hora_modificado,alerta;
	boolean estado;
	/**
	 * Database id of the edited appointment, parsed from the "id" extra; both the update and the
	 * alarm task use it.
	 */
	int Id;
	LayoutInflater inflater;
	
	//Variables para foto sacada
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Chosen by platform level in onCreate; getAlbumDir asks it for the album directory.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private static final int ACTION_TAKE_PHOTO_B = 2;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Path of the camera file while a capture is pending or being shown; null when file creation
     * failed or after handleBigCameraPhoto has used it.
     */
    private String mCurrentPhotoPath;
    protected int mImageWidth;
    protected int mImageHeight;
    
    private AdView adView;
	
	/**
	 * Image path written on save, with img_sel saying whether an image is attached; both are
	 * loaded from the record and replaced only when a gallery pick or a camera photo succeeds.
	 */
	String picturePath;
	boolean img_sel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_agregar_cita);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        adView.setAdListener(new ToastAdListener(EditarCitas.this,adView));
        // Requests from the emulator and the listed test device ids are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        		.addTestDevice("6CED659581C250DAB5BC3935F8F9C035") //Google nexus 4
        		.addTestDevice("AFE1D2ECDB3AFA9D224E5F63690BDCC3") //Google nexus 7
        		.addTestDevice("0B8D7D0BB900FDB9AAC54481DA0536C5")
        		.addTestDevice("BA1313C6BB3F266D964588907BFF6ABD") //Samsung Ace 
        		.addTestDevice("3559031A42F790B725F3FF351B0DC27C") //Sony Z1
        		.build();
        adView.loadAd(adRequest);
		
        // FroyoAlbumDirFactory is used from API level 8 on, BaseAlbumDirFactory below it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		setTitle(R.string.title_activity_actividad_editar_cita);
		
		// Default contents of the shared builder; vacio may overwrite or replace them.
		alertaSimple = new AlertDialog.Builder(this);
		alertaSimple.setTitle(getResources().getString(R.string.tit_Alert_casilla_vacia));
		alertaSimple.setMessage(getResources().getString(R.string.msg_alert_agregar_cita));
		alertaSimple.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        }
		});
		
		hora_seleccionada = (TextView)findViewById(R.id.tvhoraseleccionada);
		alerta_seleccionada = (TextView)findViewById(R.id.tvalertaseleccionada);
		cita = (AutoCompleteTextView)findViewById(R.id.ACcita);
		descripcion = (AutoCompleteTextView)findViewById(R.id.ETdescripcion);
		entidad = (AutoCompleteTextView)findViewById(R.id.ETentidad);
		medico = (AutoCompleteTextView)findViewById(R.id.etmedico);
		image = (ImageView)findViewById(R.id.ivCita);
		picturePath = "";
		alerta = 0;
		
		// The "id" extra must hold a decimal integer string, or Integer.parseInt throws and the
		// screen cannot open; the same value is kept in Id.
		BDMyPills bd = new BDMyPills(this);
		Bundle bundle = this.getIntent().getExtras();
		Citas c = bd.ObtenerCita(Integer.parseInt(bundle.getString("id")));
		Id = Integer.parseInt(bundle.getString("id"));
		cita.setText(c.cita);
		descripcion.setText(c.descripcion);
		entidad.setText(c.entidad);
		medico.setText(c.medico);
		// alerta starts from the stored lead, so saving without opening the reminder dialog keeps
		// it unchanged.
		alerta = c.tiempo_alerta; 
		List<String> myOptions = null;
		if(myOptions==null){
			myOptions = Arrays.asList(getResources().getStringArray(R.array.alerta_values));
		}
		
		// The stored milliseconds become whole minutes by integer division and are looked up in
		// alerta_values; a hit shows the label at the same index of alerta_etiquetas. For example,
		// 900000 ms gives "15" and, if "15" is listed, its label; an unlisted 420000 ms shows "7"
		// plus the minutes string.
		int value = myOptions.indexOf(String.valueOf((c.tiempo_alerta/60000)));
		
		if(value>=0){
			alerta_seleccionada.setText(getResources().getStringArray(R.array.alerta_etiquetas)[value]);
		}else{
			alerta_seleccionada.setText((c.tiempo_alerta/60000)+" "+getResources().getString(R.string.min));
		}
		
		
		
		// Splits the stored alarm time into the fields updateDisplay shows; C keeps this time if
		// the date dialog is never confirmed.
		C.setTimeInMillis(c.tiempo_alarma);
		mDayOfMonth = C.get(Calendar.DAY_OF_MONTH);
		mMonth = C.get(Calendar.MONTH);
		mYear = C.get(Calendar.YEAR);
		mHour = C.get(Calendar.HOUR_OF_DAY);
		mMinute = C.get(Calendar.MINUTE);
		updateDisplay();
		estado = c.estado;
		hora_creacion = c.hora_creacion;
		hora_modificado = c.hora_modificado;
		img_sel = c.imagen;
		
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPicker();
			}
		});
		
		// A stored image path seeds both mCurrentPhotoPath, which setPic decodes, and picturePath.
		// Here setPic runs before layout, so the 500 by 500 sampled decode sets the preview size.
		if(img_sel){
			mCurrentPhotoPath = c.ruta_imagen;
			picturePath = c.ruta_imagen;
			setPic();
		}else{
			image.setImageResource(R.drawable.place_holder_cita);
		}
		
		bd.close();
	}
	
	/**
	 * The three lifecycle callbacks forward pause, resume and destroy to the ad view together with
	 * the activity.
	 */
	@Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
	
	@Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.editar_medicamento, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The edit action saves; IngresarCita does not read its View argument, so null is passed.
		if(id == R.id.action_editar){
			IngresarCita(null);
		}
		if(id == R.id.action_acercade){
			Intent i = new Intent(this,AcercaDe.class);
			startActivity(i);
		}
		
		if(R.id.action_ajustes == id){
			startActivity(new Intent(this,Preferencias.class));
		}
		// Every item is reported as handled, including ids that match none of the checks.
		return true;
	}
	
	// updates the date in the TextView
    public void updateDisplay() {
    	// Shows the chosen time as day/month/year hour:minute. For example, mDayOfMonth 5, mMonth
    	// 0, mHour 9 and mMinute 3 give "05/01/<year> 09:03"; the month needs +1 because Calendar
    	// months start at 0.
    	hora_seleccionada.setText(
                new StringBuilder()
                .append(pad(mDayOfMonth)).append("/")
                .append(pad(mMonth + 1)).append("/")
                .append(mYear).append(" ")
                .append(pad(mHour)).append(":")
                .append(pad(mMinute)));
    }
    
 /**
  * Left-pads one-digit values with a zero: 7 gives "07", while 12 stays "12".
  */
 private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
 
    /**
     * Leaves without saving, so changes made in the fields and pickers are dropped.
     */
    public void cancelar(View v){
    	finish();
    }
    
    /**
     * Returns true when the input may be saved. The checks run in order and stop at the first
     * failure: a blank title, then a blank description (whitespace only counts as blank), then a
     * chosen time earlier than now. Only that one failure is shown, as an AppMsg alert; the entity
     * and doctor fields may be empty.
     */
    public boolean vacio(){
		boolean correcto = true;
		
		if(cita.getText().toString().trim().length()==0){
			alertaSimple.setTitle(getResources().getString(R.string.tit_Alert_casilla_vacia));
			alertaSimple.setMessage(getResources().getString(R.string.msg_casilla_cita));
			correcto = false;
			AppMsg.makeText(this, R.string.msg_casilla_cita, AppMsg.STYLE_ALERT).show();
		}else if(descripcion.getText().toString().trim().length()==0){
			alertaSimple.setTitle(getResources().getString(R.string.tit_Alert_casilla_vacia));
			alertaSimple.setMessage(getResources().getString(R.string.msg_casilla_descripcion));
			correcto = false;
			AppMsg.makeText(this, R.string.msg_casilla_descripcion, AppMsg.STYLE_ALERT).show();
		}else if(C.getTimeInMillis() < System.currentTimeMillis()){
			alertaSimple = new AlertDialog.Builder(this);
			alertaSimple.setTitle(getResources().getString(R.string.tit_dialog_fecha_erronea));
			alertaSimple.setMessage(getResources().getString(R.string.msg_dialog_fecha_erronea));
			alertaSimple.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        }
			});
			correcto = false;
			AppMsg.makeText(this, R.string.msg_dialog_fecha_erronea, AppMsg.STYLE_ALERT).show();
		}
		return correcto;
	}
    
    /**
     * The pickers are not preset from mYear through mMinute here, so they open at their own
     * defaults.
     */
    public void showTimePickerDialog(View v) {
    	View layout = inflater.inflate(R.layout.datetimepicker, null);
    	
    	TabHost tabs = (TabHost) layout.findViewById(R.id.TabHost);
    	// setup must run before tabs are added when the TabHost does not live inside a
    	// TabActivity.
    	tabs.setup();
    	//Tab Fecha
    	TabHost.TabSpec spec = tabs.newTabSpec("tag1");
    	spec.setIndicator(getResources().getString(R.string.tab_fecha));
    	spec.setContent(R.id.tab1);
    	tabs.addTab(spec);
    	//Tab Hora
    	spec = tabs.newTabSpec("tag2");
    	spec.setIndicator(getResources().getString(R.string.tab_hora));
    	spec.setContent(R.id.tab2);
    	tabs.addTab(spec);
    	DatePicker d = (DatePicker) layout.findViewById(R.id.datePicker1);
    	TimePicker t = (TimePicker) layout.findViewById(R.id.timePicker1);
    	
		//Alert Dialog simple
		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(EditarCitas.this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		// Not cancelable, so the dialog closes only through its two buttons; Cancel leaves C and
		// the fields untouched.
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(getResources().getString(R.string.btnAceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int boton) {
				
				// Accept copies both pickers into the fields, then sets C with seconds at 0; this
				// call does not reset C's milliseconds.
				mMonth = d.getMonth();
	            mDayOfMonth = d.getDayOfMonth();
	            mYear = d.getYear();
	            
	            mHour = t.getCurrentHour();
	            mMinute = t.getCurrentMinute();
	            C.set(mYear, mMonth, mDayOfMonth, mHour, mMinute, 0);
	            updateDisplay();
				
			}
		});
		dialogAlerta.setNegativeButton(R.string.btnCancelar,null);
		dialogAlerta.show();
    }
    
    
    public void MostrarDialog(View view){
		//Dialog alerta 
		View layout = inflater.inflate(R.layout.dialogalertacita, null);
		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(EditarCitas.this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int boton) {
				
				EditText ettiempo = (EditText)layout.findViewById(R.id.ETminalerta);
				// A typed minute count wins over the spinner unless the field is empty or exactly
				// "0". For example, "30" stores 30 * 60000 = 1800000 ms and shows "30". Text such
				// as "00" passes the test and stores 0, and text that Long.parseLong cannot read
				// throws.
				if(ettiempo.length()>0 && !"0".equals(ettiempo.getText().toString())){
					
					//guardar como minutos
					alerta = Long.parseLong(ettiempo.getText().toString());
					alerta_seleccionada.setText(String.valueOf(alerta));
					//guardo en minutos para luego masarlo a milisegundos para opcion personalizada
					alerta = alerta*60000;
				}else{
					// The spinner position indexes alerta_values, so the spinner entries must stay
					// in the same order as that array; the picked minute value times 60000 gives
					// milliseconds.
					Spinner sptiempo = (Spinner)layout.findViewById(R.id.SPminutosalerta);
					//guardado el tiempo en minutos
					alerta = Long.parseLong(getResources().getStringArray(R.array.alerta_values)[sptiempo.getSelectedItemPosition()]);
					alerta_seleccionada.setText(sptiempo.getSelectedItem().toString());
					//pasar el tiempo a milisegundos para opciones prediseñadas
					alerta = alerta*60000;
				}
			}
		});
		// Cancel keeps the previous alerta and label.
		dialogAlerta.setNegativeButton(R.string.dialog_btn_no_medicamentos,null);
		dialogAlerta.show();
	}
    
	//Guarda la cita en la BD
	public void IngresarCita(View v){
		// Nothing is written when vacio fails, because it has already shown its message.
		if(vacio()){
			
			Citas c = new Citas();
			// The record is rebuilt from the fields. The id, creation time and estado keep their
			// loaded values, the modification time becomes now, and estadoalarma is reset to "P".
			c.idCitas = Id;
			c.hora_creacion = hora_creacion;
			c.hora_modificado = System.currentTimeMillis();
			c.cita = cita.getText().toString();
			c.descripcion = descripcion.getText().toString();
			c.entidad = entidad.getText().toString();
			c.medico = medico.getText().toString();
			c.tiempo_alarma = C.getTimeInMillis();
			c.tiempo_alerta = alerta;
			c.estado = estado;
			c.estadoalarma = "P";
			c.ruta_imagen = picturePath;
			c.imagen = img_sel;
			
			BDMyPills bd = new BDMyPills(this);
			// A result of 1 counts as success. When estado is false, no alarm is set here.
			if(bd.ActualizarCita(c)==1){

				if(c.estado){
					// The task rereads the saved record by Id, so it schedules from what the
					// database now holds.
					new SetAlarmasCitas().execute();
				}
				
				AppMsg.makeText(this, getResources().getString(R.string.toast_msg_mod_cita), AppMsg.STYLE_INFO).show();
			}else{
				AppMsg.makeText(this, getResources().getString(R.string.toast_msg_no_mod_cita), AppMsg.STYLE_ALERT).show();
			}
			bd.close();
		}
	}
	
	//Generar nuevas alarmas
    private class SetAlarmasCitas extends AsyncTask<Integer, Void, Void > {
    		ProgressDialog pd = null;
    	 
    		@Override
    		protected void onPreExecute() {
    			pd = ProgressDialog.show(EditarCitas.this, getResources().getString(R.string.tit_progress_creando_alarmas),getResources().getString(R.string.msg_progress_creando_alarmas));
    			super.onPreExecute();
    		}
    	 
    		@Override
    		protected Void doInBackground(Integer... params) {
    			
    			BDMyPills bd = new BDMyPills(EditarCitas.this);
    			// This local C holds the stored record and hides the activity's Calendar C inside
    			// this method.
    			Citas C = bd.ObtenerCita(Id);
    			
    			Intent myIntent = new Intent(getBaseContext(), ActivarNotiCita.class);
        		myIntent.putExtra("id", C.idCitas);
            	myIntent.putExtra("hora", C.tiempo_alarma);
            	myIntent.putExtra("cita", C.cita);
            	myIntent.putExtra("info", C.descripcion);
            	
            	Calendar c = Calendar.getInstance();
            	// The trigger is the appointment time minus the lead. For example, 10:00 with
            	// alerta at 900000 ms fires at 09:45, and a lead of 0 fires at the appointment
            	// time itself.
            	c.setTimeInMillis(C.tiempo_alarma-C.tiempo_alerta);
            	System.out.println("HORA ALARMA => "+ c.getTime());
            	// The appointment id is the request code, and FLAG_CANCEL_CURRENT replaces an
            	// earlier pending broadcast for the same id. Saving again therefore moves the
            	// reminder instead of adding a second one.
            	PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), C.idCitas,myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            	
            	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            	// From KitKat on, set() may be delivered late, so setExact keeps the exact time;
            	// older levels deliver set() at the given time.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            		alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            	}else{
            		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            	}
            	
            	bd.close();
            	
    			return null;
    		}
    	 
    		@Override
    		protected void onPostExecute(Void result) {
    			// pd is assigned in onPreExecute; the check covers its null start value.
    			if(pd != null) pd.dismiss();
    			super.onPostExecute(result);
    		}
    	 
    	}
    
    
    
	/**
	 * Offers a gallery pick (index 0) or the camera (index 1); each starts an activity whose
	 * result arrives in onActivityResult under its own request code.
	 */
	public void PhotoPicker(){
		final CharSequence[] opciones = { getResources().getString(R.string.sel_foto), getResources().getString(R.string.tomar_foto)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sel_op));
    	builder.setItems(opciones, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        // the user clicked on opciones[which]
    	    	System.out.println("Which: " + which);
    	    	
    	    	switch(which){
    	    	
    	    		case 0:
    	    			System.out.println(opciones[which]);

    	    				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	    				startActivityForResult(i, RESULT_LOAD_IMAGE);
    	    			break;
    	    			
    	    		case 1:
    	    			System.out.println(opciones[which]);

    		    		dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
    	    			break;
    	    	}
    	    	
    	    }
    	});
    	builder.show();
    	
	}
	private void dispatchTakePictureIntent(int actionCode) {

	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    switch(actionCode) {
	    case ACTION_TAKE_PHOTO_B:
	    	// On success, the camera is told to write the full-size image to the new file and its
	    	// path is kept. If file creation throws, the path becomes null and the camera starts
	    	// without an output target, so handleBigCameraPhoto later ignores the result.
	    	try{
	    		File f = setUpPhotoFile();
	    		mCurrentPhotoPath = f.getAbsolutePath();
	    		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    	}catch(IOException e){
	    		e.printStackTrace();
	    		mCurrentPhotoPath = null;
	    	}
	    	break;
	    default:
	    	break;
	    } // switch

	    // Any other action code starts the camera without an output file.
	    startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * picturePath and img_sel change only when the camera returns a photo, in setPic.
	 */
	private File setUpPhotoFile() throws IOException {

	    File f = createImageFile();
	    mCurrentPhotoPath = f.getAbsolutePath();
	    System.out.println("Path: "+mCurrentPhotoPath);
	    return f;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The name is IMG_ followed by the local time as yyyyMMdd_HHmmss and an underscore;
	    // createTempFile adds a unique part before ".jpg". When getAlbumDir returns null, the file
	    // goes into the default temporary directory.
	    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	    File albumF = getAlbumDir();
	    return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}
	
	private String getAlbumName() {
	    return getString(R.string.album_name);
	}
	
	private File getAlbumDir() {
	    File storageDir = null;

	    // An album directory is sought only when external storage is mounted writable; otherwise
	    // null is returned.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

	        storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

	        if (storageDir != null) {
	            // mkdirs also returns false when the directory already exists, so only a directory
	            // that is still missing counts as a failure.
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    Log.d("CameraSample", "failed to create directory");
	                    return null;
	                }
	            }
	        }
	    } else {
	        Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
	    }

	    return storageDir;
	}
	
	private void setPic() {
		// Before layout these sizes are 0, and with either at 0 the scale factor stays 1.
		int targetW = image.getWidth();
	    int targetH = image.getHeight();
	    
	    
	    /* Get the size of the bitmap */
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;
	    /* Figure out which way needs to be reduced less */
	    int scaleFactor = 1;
	    if ((targetW > 0) && (targetH > 0)) {
	        // Takes the smaller of the two ratios, so neither side falls below the view. For
	        // example, 3264x2448 into 200x150 gives min(16, 16) = 16; a photo smaller than the
	        // view gives 0, which BitmapFactory treats as 1.
	        scaleFactor = Math.min(photoW/targetW, photoH/targetH);                
	    }
	    
	    
	    /* Set bitmap options to scale the image decode target */
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;

	    /* Decode the JPEG file into a Bitmap */
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    

	    /* Associate the Bitmap to the ImageView */
	    image.setImageBitmap(decodeSampledBitmapFromFile(mCurrentPhotoPath, 500, 500));
	    // The preview is sampled for a 500 by 500 target, and picturePath and img_sel now point at
	    // this image, so the next save stores it.
	    picturePath = mCurrentPhotoPath;
	    img_sel = true;
	    System.out.println("Set Pic"+mCurrentPhotoPath);
	    
	}
	
	/**
	 * Asks the media scanner to index the new photo so it appears in the gallery.
	 */
	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. For
	 * example, 3264x2448 with 500x500 has halves of 1632x1224: factor 2 gives 816x612 and factor 4
	 * gives 408x306, which fails, so the result is 2 and the decode is about 1632x1224. An image
	 * already within the request returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
   
    /**
     * Works in two passes: it reads only the dimensions first, then decodes with the computed
     * sample size. It returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String Path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(Path, options);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// On a gallery result, the content Uri is resolved to a file path through the MediaStore
    	// DATA column, and a preview sampled for 130 by 130 is shown. A cancelled pick changes
    	// nothing.
    	if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            img_sel = true;
            image.setImageBitmap(decodeSampledBitmapFromFile(picturePath, 130, 130));
            System.out.println("Ruta: " + picturePath);
            
        }
    	
    	//Foto hecha en camara
    	switch(requestCode) {
	    	// Only RESULT_OK uses the file; a cancelled capture leaves picturePath on the previous
	    	// image.
	    	case ACTION_TAKE_PHOTO_B: 
		    	if(resultCode == RESULT_OK){
		    		handleBigCameraPhoto();
		    	}
	    	break;
	    }
    }
    
    private void handleBigCameraPhoto() {
    	// When no output file was prepared, nothing happens. Otherwise the photo is shown and
    	// committed, scanned into the gallery, and then mCurrentPhotoPath is cleared.
    	if(mCurrentPhotoPath != null){
    		setPic();
    		galleryAddPic();
    		mCurrentPhotoPath = null;
    	}
	}
}
