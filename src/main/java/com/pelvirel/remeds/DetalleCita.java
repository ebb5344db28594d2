/*
 * Shows one appointment (Citas) loaded from BDMyPills by the id passed as a string extra, and lets
 * the user edit, delete or toggle it. onCreate binds the labels and fills them from the record.
 * onPostResume then calls cargarinfo with the stored Id, so the screen is refilled from the
 * database after each resume, for example when EditarCitas returns. The field cita is the
 * in-memory copy read by editar, eliminar, activar and the image click. Deleting and toggling both
 * start an ActivarCitas task with the id alongside the database change.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.devspark.appmsg.AppMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DetalleCita extends SherlockActivity {

	TextView Cita,horaCreacion,descripcion,tiempoAlarma,TiempoAlerta,
			 medico,entidad,estado;
	ImageView ivCita;
	/**
	 * Current appointment; cargarinfo replaces it on each resume, and the button handlers and the
	 * photo click listener read it.
	 */
	Citas cita;
	
	Button eliminar,desactivar,editar;
	/**
	 * Holds the most recent ActivarCitas task, started by borrarCita or ActivarCita.
	 */
	ActivarCitas unset;
	
	/**
	 * Appointment id taken from the intent extras in onCreate, kept so onPostResume can reload the
	 * same record.
	 */
	int Id;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_cita);
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		
		Cita = (TextView)findViewById(R.id.lblNomCita);
		horaCreacion = (TextView)findViewById(R.id.lblHoraCreacionCita);
		descripcion = (TextView)findViewById(R.id.lblDescripcionCita);
		tiempoAlarma = (TextView)findViewById(R.id.lblTiempoAlarmaCita);
		TiempoAlerta = (TextView)findViewById(R.id.lblTiempoAlertaCita);
		medico = (TextView)findViewById(R.id.lblMedicoCita);
		entidad = (TextView)findViewById(R.id.lblEntidadCita);
		estado = (TextView)findViewById(R.id.lblEstadoCita);
		
		ivCita = (ImageView)findViewById(R.id.ivCita);
		
		BDMyPills medi = new BDMyPills(DetalleCita.this);
		Bundle bundle = this.getIntent().getExtras();
		
		// The extras must carry "id" as a decimal string, or Integer.parseInt throws
		// NumberFormatException. getExtras returns null when the intent was sent without extras.
		cita= medi.ObtenerCita(Integer.parseInt(bundle.getString("id")));
		Id = Integer.parseInt(bundle.getString("id"));
		
		Cita.setText(cita.cita);
		
		 Calendar cal = Calendar.getInstance();
		 // hora_creacion is epoch milliseconds, shown in the device's local time.
		 cal.setTimeInMillis(cita.hora_creacion);
		 Date date = cal.getTime();
		 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
		 String formattedDate3 = df3.format(date.getTime());	
		 horaCreacion.setText(formattedDate3);
		 
		 descripcion.setText(cita.descripcion);
		 
		 //Formatear Hora de Alarma + fecha.
		 cal.setTimeInMillis(cita.tiempo_alarma);
		 date = cal.getTime();
		 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
		 formattedDate3 = df3.format(date.getTime());
		 tiempoAlarma.setText(formattedDate3);

		 //Formatear el tiempo de alerta.
		 long frecuencia_hora = cita.tiempo_alerta/(60*60000);
	     // tiempo_alerta is in milliseconds; the line above takes whole hours and this one takes
	     // the leftover minutes. For 5,400,000 ms: 5,400,000/3,600,000 gives 1 hour, and the
	     // remainder 1,800,000/60,000 gives 30, so the label reads 1 with the hr text, then 30
	     // with the min text.
	     long frecuencia_minuto = (cita.tiempo_alerta%(60*60000))/60000;
	     // Cleared first because the two appends below build on the label's current text.
	     TiempoAlerta.setText("");
	        
	        if(frecuencia_hora > 0){
	        	TiempoAlerta.setText(TiempoAlerta.getText() + String.valueOf(frecuencia_hora) + getResources().getString(R.string.hr));
	        }
	        
	        if(frecuencia_minuto > 0){
	        	TiempoAlerta.setText(TiempoAlerta.getText() + String.valueOf(frecuencia_minuto) + getResources().getString(R.string.min));
	        }
	        
	        // A zero alert time replaces anything built above with the detalle_tiempo_alerta text.
	        if(cita.tiempo_alerta == 0){
	        	TiempoAlerta.setText(getResources().getString(R.string.detalle_tiempo_alerta));
	        }
	        
		 // Blank or whitespace-only names show the no_indicado text instead. trim is called on the
		 // field, so it must not be null.
		 if(cita.medico.trim().length()>0){
			 medico.setText(cita.medico);
		 } else {
			 medico.setText(getResources().getString(R.string.no_indicado));
		 }
		 
		 if(cita.entidad.trim().length()>0){
			 entidad.setText(cita.entidad);
		 } else {
			 entidad.setText(getResources().getString(R.string.no_indicado));
		 }
		 
		 // The boolean estado maps to the activado or desactivado text.
		 if(cita.estado){
			 estado.setText(getResources().getString(R.string.activado));
		 } else {
			 estado.setText(getResources().getString(R.string.desactivado));
		 }
		 
		 handleBigCameraPhoto(cita.imagen,cita.ruta_imagen,ivCita);
		 
		 // The listener is attached only when the record had a photo at creation. It reads
		 // cita.ruta_imagen at click time, so it opens whatever path the current cita holds.
		 if(cita.imagen){
			 ivCita.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						open_image(cita.ruta_imagen);
					}
				});
		 }
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * Layout click handler; it sends the id as a string extra named id, the same form onCreate
	 * parses.
	 */
	public void editar(View v){
		Intent cargar = new Intent(DetalleCita.this,EditarCitas.class);
		cargar.putExtra("id", String.valueOf(cita.idCitas));
		startActivity(cargar);
	}
	
	/**
	 * Runs after each resume, including the first one after onCreate. The fields are therefore
	 * filled twice on first show and refreshed after editing.
	 */
	@Override
	protected void onPostResume() {
		cargarinfo(Id);
		super.onPostResume();
	}
	
	/**
	 * Layout click handler; nothing is deleted until the confirmation dialog's Yes button is
	 * pressed.
	 */
	public void eliminar(View v){
		
		borrarCita(cita.idCitas);
		
	}
	
	/**
	 * Layout click handler that flips the active state of the shown appointment.
	 */
	public void activar(View v){
		ActivarCita(cita.idCitas);
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.detalle_cita, menu);
		return true;
	}
	
	 /**
	  * With a photo, decodes the file at ruta, sampled down toward 130 by 130 pixels; without one,
	  * shows place_holder_cita.
	  */
	 private void handleBigCameraPhoto(boolean foto,String ruta,ImageView image) {
	     if (foto) {
	    	 	System.out.println(ruta);
	            Bitmap bm = decodeSampledBitmapFromFile(ruta,130,130);
	            image.setImageBitmap(bm);
	     } else{
	    	 image.setImageDrawable(DetalleCita.this.getResources().getDrawable(R.drawable.place_holder_cita));
	     }

	 }

	    /**
	     * Picks the largest power-of-two sample size that keeps both halved dimensions above the
	     * requested size. For a 2000x1500 photo and 130x130, the halves are 1000 and 750. The loop
	     * goes 1, 2, 4, 8 and stops when 750/8 = 93 is no longer above 130, so it returns 8 and
	     * the bitmap is about 250x187. An image already within the bounds gives 1.
	     */
	    public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	        final int height = options.outHeight;
	        final int width = options.outWidth;
	        int inSampleSize = 1;

	        if (height > reqHeight || width > reqWidth) {
	            final int halfHeight = height / 2;
	            final int halfWidth = width / 2;

	            while ((halfHeight / inSampleSize) > reqHeight
	                    && (halfWidth / inSampleSize) > reqWidth) {
	                inSampleSize *= 2;
	            }
	        }
	        return inSampleSize;
	    }
	    
	    /**
	     * Two passes over the file. The first, with inJustDecodeBounds set, only fills outWidth
	     * and outHeight. The flag must be cleared before the second pass, which decodes the pixels
	     * at the chosen sample size.
	     */
	    public static Bitmap decodeSampledBitmapFromFile(String Path,int reqWidth, int reqHeight) {
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(Path,options);
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	        options.inJustDecodeBounds = false;
	        return BitmapFactory.decodeFile(Path,options);
	    }
	    
	    /**
	     * Asks for confirmation before deleting. The dialog is not cancelable, so only its two
	     * buttons close it, and No just dismisses it.
	     */
	    private void borrarCita(final int id){
			
			final BDMyPills medi = new BDMyPills(DetalleCita.this);
			
	    	AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(DetalleCita.this);
		    dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
		    dialogEliminar.setTitle(getResources().getString(R.string.titEliminarCita));
		    dialogEliminar.setMessage(getResources().getString(R.string.msgEliminarCita));
		    dialogEliminar.setCancelable(false);
		    dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos),
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog,int boton) {
								
							// The ActivarCitas task gets 3 and the id and is started before the
							// row is deleted; then the activity finishes and the confirmation
							// message is shown.
							unset = new ActivarCitas(DetalleCita.this);
							unset.execute(3,id);
							
							medi.deleteCitas(id);
							DetalleCita.this.finish();
							AppMsg.makeText(DetalleCita.this, DetalleCita.this.getResources().getString(R.string.cita_eliminar_confirmacion), AppMsg.STYLE_INFO).show();
					}
				});
		    dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
		    dialogEliminar.show();
		}
	    
	    /**
	     * Reloads the row, flips estado on both that row and the field cita, updates the label and
	     * saves the row. It then starts ActivarCitas with an array holding 1 and the id.
	     */
	    public void ActivarCita(final int idCita){
			
	    	BDMyPills bd = new BDMyPills(DetalleCita.this);
			
	    	Integer [] id = new Integer[2];
			id[0] = 1;
			Citas r = bd.ObtenerCita(idCita);
			
			System.out.println("R id recordatorio: "+ r.idCitas);
			
			id[1] = r.idCitas;
			
			r.estado = !r.estado;
			// cita is a separate object from r, so it is flipped too; this keeps the label and
			// later clicks in step with the saved row.
			cita.estado = !cita.estado;
			
			if(cita.estado){
				estado.setText(getResources().getString(R.string.activado));
			} else {
				estado.setText(getResources().getString(R.string.desactivado));
			}
			
			bd.ActualizarCita(r);
			
			unset = new ActivarCitas(DetalleCita.this);
			unset.execute(id);
			
			
			// The helper is closed only after the update and the task start have used the row it
			// loaded.
			bd.close();
			
		}
	    
	    /**
	     * Reloads the field cita, so editar, eliminar, ActivarCita and the photo listener act on
	     * the saved copy. No click listener is attached here.
	     */
	    public void cargarinfo(int IdCita){
			
			BDMyPills bd = new BDMyPills(DetalleCita.this);
			cita = bd.ObtenerCita(IdCita);
			
			 Cita.setText(cita.cita);
			 
			 Calendar cal = Calendar.getInstance();
			 cal.setTimeInMillis(cita.hora_creacion);
			 Date date = cal.getTime();
			 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
			 String formattedDate3 = df3.format(date.getTime());
			 
			 horaCreacion.setText(formattedDate3);
			 
			 descripcion.setText(cita.descripcion);
			 
			 //Formatear Hora de Alarma + fecha.
			 cal.setTimeInMillis(cita.tiempo_alarma);
			 date = cal.getTime();
			 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
			 formattedDate3 = df3.format(date.getTime());
			 tiempoAlarma.setText(formattedDate3);
		
			 //Formatear el tiempo de alerta.
			 long frecuencia_hora = cita.tiempo_alerta/(60*60000);
		     long frecuencia_minuto = (cita.tiempo_alerta%(60*60000))/60000;
		     TiempoAlerta.setText("");
		        
		        if(frecuencia_hora > 0){
		        	TiempoAlerta.setText(TiempoAlerta.getText() + String.valueOf(frecuencia_hora) + getResources().getString(R.string.hr));
		        }
		        
		        if(frecuencia_minuto > 0){
		        	TiempoAlerta.setText(TiempoAlerta.getText() + String.valueOf(frecuencia_minuto) + getResources().getString(R.string.min));
		        }
		        
		        if(cita.tiempo_alerta == 0){
		        	TiempoAlerta.setText(getResources().getString(R.string.detalle_tiempo_alerta));
		        }
		        
			 if(cita.medico.trim().length()>0){
				 medico.setText(cita.medico);
			 } else {
				 medico.setText(getResources().getString(R.string.no_indicado));
			 }
			 
			 if(cita.entidad.trim().length()>0){
				 entidad.setText(cita.entidad);
			 } else {
				 entidad.setText(getResources().getString(R.string.no_indicado));
			 }
			 
			 if(cita.estado){
				 estado.setText(getResources().getString(R.string.activado));
			 } else {
				 estado.setText(getResources().getString(R.string.desactivado));
			 }
			 
			 handleBigCameraPhoto(cita.imagen,cita.ruta_imagen,ivCita);
					
		}
	    
	    public void open_image(String picturePath){
		 
			 Intent intent = new Intent();
		     intent.setAction(Intent.ACTION_VIEW);
		     intent.setDataAndType(Uri.fromFile(new File(picturePath)), "image/*");
		     startActivity(intent);
	}

}
