/*
 * Shows one medication reminder, loaded by the id string passed as the "id" Intent extra, and
 * offers editing, deleting, turning it on or off, switching its exceptions and opening its photo.
 * onCreate must run first: it binds every view, creates the BDMyPills helper and loads the
 * reminder into rec. The other methods all work on that shared rec field. onPostResume and the two
 * toggle handlers load the reminder again from the database, and cargarinfo repaints the labels
 * from it. Delete, toggle and exception actions save to the database before they start their
 * background task with the reminder id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DetallesRecordatorio extends SherlockActivity {
	
	/**
	 * Reminder shown on screen; replaced whenever onPostResume, Desactivar or Aexcepciones read it
	 * again.
	 */
	Recordatorios rec;
	/**
	 * Database helper created once in onCreate and used again by onPostResume and the handlers
	 * that read, toggle and save.
	 */
	BDMyPills medi;
	
	TextView nomMed;
	TextView frecuencia;
	TextView estadoexcepcion;
	TextView tipo;
	TextView horaE;
	TextView horaCreacion;
	TextView reciente;
	TextView LUN;
	TextView MAR;
	TextView MIE;
	TextView JUE;
	TextView VIE;
	TextView SAB;
	TextView DOM;
	
	ImageView foto;
	
	
	TextView restantes;
	TextView tomadas;
	
	/**
	 * Holds the most recent task started by Desactivar; it is replaced on each toggle.
	 */
	ActivarAlarmas task;
	/**
	 * Holds the task started after a confirmed delete.
	 */
	UnSetAlarm unset;
	

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.detalles_recordatorio);
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		
		nomMed = (TextView)findViewById(R.id.lblMedicamento);
		frecuencia = (TextView)findViewById(R.id.lblFrecuenciaDetalle);
		estadoexcepcion = (TextView)findViewById(R.id.lblEstadoExcepcion);
		tipo = (TextView)findViewById(R.id.lblTipoRecDetalle);
		horaE = (TextView)findViewById(R.id.lblHoraespecificaDetalle);
		reciente = (TextView)findViewById(R.id.lblReciente);
		horaCreacion = (TextView)findViewById(R.id.lblHoraCreacion);
		LUN = (TextView) findViewById(R.id.diaLun);
		MAR = (TextView) findViewById(R.id.diaMar);
		MIE = (TextView) findViewById(R.id.diaMie);
		JUE = (TextView) findViewById(R.id.diaJue);
		VIE = (TextView) findViewById(R.id.diaVie);
		SAB = (TextView) findViewById(R.id.diaSab);
		DOM = (TextView) findViewById(R.id.diaDom);
		
		foto = (ImageView) findViewById(R.id.imageView1);
		
		restantes = (TextView)findViewById(R.id.lblRestantes);
		tomadas = (TextView)findViewById(R.id.lblTomados);
		
		medi = new BDMyPills(this);
		
		Bundle bundle = getIntent().getExtras(); //Obtenemos el paquete asociado al Intent
		// The id travels as a String extra, so Editar sends it with String.valueOf; a missing or
		// non-numeric value makes this line throw.
		rec = medi.ObtenerRecordatorio(Integer.parseInt(bundle.getString("id")));
		
		System.out.println("hora creacion: "+rec.hora_creacion);
		nomMed.setText(rec.med);
		
		Calendar cal = Calendar.getInstance();
	    // hora_creacion is epoch milliseconds, formatted in the device's default time zone, down
	    // to the minute.
	    cal.setTimeInMillis(rec.hora_creacion);
	    Date date = cal.getTime();
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		String formattedDate3 = df3.format(date.getTime());
		horaCreacion.setText(formattedDate3);
		
		// Splits the interval in milliseconds into whole hours and leftover minutes, e.g. 5400000
		// gives 1 hour and 30 minutes; seconds are dropped.
		long frecuencia_hora = (rec.intervalo / (60 *60 * 1000));
		long frecuencia_minuto = (rec.intervalo % (60 *60 * 1000)) / (60 *1000);

		frecuencia.setText(getResources().getString(R.string.detCada)+" ");
		
		
		// Each part is appended only when nonzero, so 1800000 shows just "30 min". An interval
		// under one minute, such as 30000, leaves only the prefix text.
		if(frecuencia_hora > 0){
			frecuencia.setText(frecuencia.getText() +String.valueOf(frecuencia_hora) + " "+
	    			getResources().getString(R.string.hr)+" ");
		}
		if(frecuencia_minuto > 0){
			frecuencia.setText(frecuencia.getText() +String.valueOf(frecuencia_minuto) + " "+
	    			getResources().getString(R.string.min)+" ");
		}
		// A zero interval replaces the whole text built above with the no-frequency message.
		if(rec.intervalo == 0)
			frecuencia.setText(getResources().getString(R.string.no_frecuencia));
		
		horaE.setText(getResources().getString(R.string.no_h_especifica));
		
		// Days with an alarm are painted red; the other days keep the colour the layout gives
		// them.
		if(rec.lunes)
			LUN.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.martes)
			MAR.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.miercoles)
			MIE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.jueves)
			JUE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.viernes)
			VIE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.sabado)
			SAB.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.domingo)
			DOM.setTextColor(getResources().getColor(R.color.rojo_remeds));
		
		// Four type codes are handled. Only "FH" and "HE" show the start time, with seconds; any
		// other code leaves the no-specific-time text set above, and an unknown code leaves the
		// type label as the layout has it.
		if(rec.tipo.equals("SF")){
			tipo.setText(getResources().getString(R.string.Solo_frec));
			horaE.setText(getResources().getString(R.string.no_h_especifica));
		}else if(rec.tipo.equals("FH")){
			tipo.setText(getResources().getString(R.string.Frec_hora_inicial));
			cal.setTimeInMillis(rec.hora_inicial);
		    date = cal.getTime();
			 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			 formattedDate3 = df3.format(date.getTime());
			horaE.setText(formattedDate3);
		}else if(rec.tipo.equals("HE")){
			tipo.setText(getResources().getString(R.string.hora_esp));
			cal.setTimeInMillis(rec.hora_inicial);
		    date = cal.getTime();
			 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			 formattedDate3 = df3.format(date.getTime());
			horaE.setText(formattedDate3);
		}else if(rec.tipo.equals("AE")){
			tipo.setText(getResources().getString(R.string.alarmas_esp));
			horaE.setText(getResources().getString(R.string.no_h_especifica));
		}
		// Builds "active or inactive - exceptions label", then appends " - yes" or " - no" for the
		// exception flag.
		if(rec.estado)
			estadoexcepcion.setText(getResources().getString(R.string.activado) +" - "+ getResources().getString(R.string.lblexcepciones));
		else
		estadoexcepcion.setText(getResources().getString(R.string.desactivado) +" - "+ getResources().getString(R.string.lblexcepciones));
		if(rec.excepcion)
			estadoexcepcion.setText(estadoexcepcion.getText() + " - "+getResources().getString(R.string.lblsi));
		else
			estadoexcepcion.setText(estadoexcepcion.getText() +" - "+getResources().getString(R.string.lblno));
		
		// A last-taken time of zero or less counts as none yet, and the label keeps its layout
		// text.
		if(rec.reciente > 0){
			Calendar recientecal = Calendar.getInstance();
			recientecal.setTimeInMillis(rec.reciente);
			Date datereciente = recientecal.getTime();
			SimpleDateFormat df31 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			formattedDate3 = df31.format(datereciente.getTime());
			reciente.setText(formattedDate3);
		}
		
		if(rec.tratamiento){
		
			// With a treatment of 10 doses and restantes at 3, the first label shows 7 and the
			// second shows 3. Once restantes reaches cant_tratamiento, both labels show the
			// treatment-finished text.
			restantes.setText(rec.restantes < rec.cant_tratamiento ? String.valueOf(rec.cant_tratamiento - rec.restantes) : getResources().getString(R.string.TratamientoFinalizado));
			tomadas.setText(rec.restantes < rec.cant_tratamiento ? String.valueOf(rec.restantes) : getResources().getString(R.string.TratamientoFinalizado));
		}else{
			restantes.setText(getResources().getString(R.string.SinTratamiento));
			tomadas.setText(getResources().getString(R.string.SinTratamiento));
		}
		
		
		// Picks the stored photo or the placeholder. The click listener below is added only when a
		// photo exists.
		handleBigCameraPhoto(foto);
		if(rec.foto){
			foto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					open_image(rec.ruta_foto);

				}
			});
		}
		// The helper is closed here, but onPostResume calls it again right after onCreate returns.
		medi.close();

	}
	
	 @Override
     protected void  onDestroy() {
             super.onDestroy();
     }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.detalles_recordatorio, menu);
		// Returning true makes the inflated menu appear in the action bar.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both checks are independent ifs. Any other item, and any id at all, is reported as
		// handled.
		int id = item.getItemId();
		if (id == R.id.action_acercade) {
			Intent myIntent = new Intent(DetallesRecordatorio.this, AcercaDe.class);
			DetallesRecordatorio.this.startActivity(myIntent);
		}
		if(R.id.action_ajustes == id){
			Intent i = new Intent(DetallesRecordatorio.this, Preferencias.class);
			startActivity(i);
		}
		return true;
	}
	
	/**
	 * Repaints the same labels as onCreate from the current rec; the id parameter is not read, and
	 * the photo and dose counts are left as they are.
	 */
	@SuppressLint("SimpleDateFormat")
	public void cargarinfo(int id){
		
		nomMed.setText(rec.med);
		
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(rec.hora_creacion);
	    Date date = cal.getTime();
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		String formattedDate3 = df3.format(date.getTime());
		horaCreacion.setText(formattedDate3);
		
		long frecuencia_hora = (rec.intervalo / (60 *60 * 1000));
		long frecuencia_minuto = (rec.intervalo % (60 *60 * 1000)) / (60 *1000);

		frecuencia.setText(getResources().getString(R.string.detCada)+" ");
		
		if(frecuencia_hora>0){
			frecuencia.setText(frecuencia.getText() +String.valueOf(frecuencia_hora) + " "+
	    			getResources().getString(R.string.hr)+" ");
		}
		if(frecuencia_minuto>0){
			frecuencia.setText(frecuencia.getText() +String.valueOf(frecuencia_minuto) + " "+
	    			getResources().getString(R.string.min)+" ");
		}
		if(rec.intervalo == 0)
			frecuencia.setText(getResources().getString(R.string.no_frecuencia));
		
		horaE.setText(getResources().getString(R.string.no_h_especifica));
		
		// An edit may have dropped a day, so every day goes back to the layout's grey first.
		for(TextView dia : new TextView[]{LUN, MAR, MIE, JUE, VIE, SAB, DOM})
			dia.setTextColor(getResources().getColor(R.color.dia_sin_alarma));
		if(rec.lunes)
			LUN.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.martes)
			MAR.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.miercoles)
			MIE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.jueves)
			JUE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.viernes)
			VIE.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.sabado)
			SAB.setTextColor(getResources().getColor(R.color.rojo_remeds));
		if(rec.domingo)
			DOM.setTextColor(getResources().getColor(R.color.rojo_remeds));
		
		if(rec.tipo.equals("SF")){
			tipo.setText(getResources().getString(R.string.Solo_frec));
			horaE.setText(getResources().getString(R.string.no_h_especifica));
		}else if(rec.tipo.equals("FH")){
			tipo.setText(getResources().getString(R.string.Frec_hora_inicial));
			cal.setTimeInMillis(rec.hora_inicial);
		    date = cal.getTime();
			 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			 formattedDate3 = df3.format(date.getTime());
			horaE.setText(formattedDate3);
		}else if(rec.tipo.equals("HE")){
			tipo.setText(getResources().getString(R.string.hora_esp));
			cal.setTimeInMillis(rec.hora_inicial);
		    date = cal.getTime();
			 df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			 formattedDate3 = df3.format(date.getTime());
			horaE.setText(formattedDate3);
		}else if(rec.tipo.equals("AE")){
			tipo.setText(getResources().getString(R.string.alarmas_esp));
			horaE.setText(getResources().getString(R.string.no_h_especifica));
		}
		if(rec.estado)
			estadoexcepcion.setText(getResources().getString(R.string.activado) 
					+" - "+ getResources().getString(R.string.lblexcepciones));
		else
		estadoexcepcion.setText(getResources().getString(R.string.desactivado) 
				+" - "+ getResources().getString(R.string.lblexcepciones));
		// Here the exception flag is joined with ": " rather than " - ", so the label reads
		// differently after a repaint than after onCreate.
		if(rec.excepcion)
			estadoexcepcion.setText(estadoexcepcion.getText() + ": "+ getResources().getString(R.string.lblsi));
		else
			estadoexcepcion.setText(estadoexcepcion.getText() + ": "+getResources().getString(R.string.lblno));
		
		if(rec.reciente>0){
			Calendar recientecal = Calendar.getInstance();
			recientecal.setTimeInMillis(rec.reciente);
			Date datereciente = recientecal.getTime();
			SimpleDateFormat df31 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			formattedDate3 = df31.format(datereciente.getTime());
			reciente.setText(formattedDate3);
		}
		
		// Closes the helper after each repaint; callers that need the database again go through
		// ObtenerRecordatorio or Open.
		medi.close();
		
	}

	
	/**
	 * Reads the reminder again on every return, so the screen shows what EditarRecordatorio saved.
	 */
	@Override
	protected void onPostResume() {
		// Uses the id of the reminder already in rec, so onCreate must have loaded one first; this
		// also runs once right after onCreate.
		rec = medi.ObtenerRecordatorio(rec.id_rec);
		cargarinfo(rec.id_rec);
		super.onPostResume();
	}
	
	/**
	 * Opens the edit screen with the id as a String, the same form onCreate parses. On return,
	 * onPostResume shows the saved changes.
	 */
	public void Editar(View v){
		Intent cargar = new Intent(DetallesRecordatorio.this, EditarRecordatorio.class);
		cargar.putExtra("id", String.valueOf(rec.id_rec));
		DetallesRecordatorio.this.startActivity(cargar);		
	}
	
	/**
	 * Deletion happens only after the user confirms in the dialog that borrarRec shows.
	 */
	public void Eliminar(View v){
		borrarRec(rec.id_rec);

	}
	public void Desactivar(View v){
		// Toggles the active state and saves it before the alarm task starts with the reminder id.
		// The reminder is read again, since it may have been edited after onCreate.
		rec = medi.ObtenerRecordatorio(rec.id_rec);
		medi.Open();
		if(rec.estado)
			rec.estado = false;
		else
			rec.estado = true;
		medi.ActualizarRecordatorios(rec);
		
		task = new ActivarAlarmas(this);
		// The task gets only the id; the new state is already saved by the line above.
		task.execute(rec.id_rec);
		
		// Repaints so the active or inactive text reflects the toggled flag.
		cargarinfo(rec.id_rec);
		medi.close();
	}
	
	public void Aexcepciones(View v){
		// Same order as Desactivar: read again, toggle, save, then start the task with the id.
		rec = medi.ObtenerRecordatorio(rec.id_rec);
		medi.Open();
		if(rec.excepcion)
			rec.excepcion = false;
		else
			rec.excepcion = true;
		medi.ActualizarRecordatorios(rec);
		ExcepcionAlarmas task = new ExcepcionAlarmas(this);
		task.execute(rec.id_rec);
		cargarinfo(rec.id_rec);
		medi.close();
	}
	
	/**
	 * Shows a confirm dialog that cannot be dismissed by touching outside it. Choosing yes removes
	 * the reminder row and its alarm rows, then starts UnSetAlarm with the same id; choosing no
	 * does nothing.
	 */
	private void borrarRec(final int id){
	
		// This local helper shadows the field and is the one the yes button uses.
		final BDMyPills medi = new BDMyPills(this);
	
	
			AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
	
			dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
	
			dialogEliminar.setTitle(getResources().getString(
					R.string.titEliminarRecordatorio));
			dialogEliminar.setMessage(getResources().getString(
					R.string.msgEliminarRecordatorio));
			dialogEliminar.setCancelable(false);
	
			dialogEliminar.setPositiveButton(getResources().getString(
					R.string.dialog_btn_si_medicamentos),
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int boton) {
	
							// The reminder row is deleted first, then the alarm rows linked to the
							// same reminder id.
							medi.deleteRecordatorio(id);
							medi.DeletealarmasEspFreIdrec(id);
							unset = new UnSetAlarm(DetallesRecordatorio.this);
							unset.execute(id);
							
							// The activity stays open after the delete and only shows an info
							// message.
							AppMsg.makeText(DetallesRecordatorio.this, getResources().getString(R.string.recordatorio_eliminar_confirmacion), AppMsg.STYLE_INFO).show();
							}
	
					});
	
			dialogEliminar.setNegativeButton(
					R.string.dialog_btn_no_medicamentos, null);
	
			dialogEliminar.show();
			// show() returns at once without waiting, so this close runs before the user picks a
			// button.
			medi.close();
	
	}
	
	
	/**
	 * The photo path is used only when the reminder's foto flag is set; otherwise the placeholder
	 * drawable is shown.
	 */
	private void handleBigCameraPhoto(ImageView image) {

		if (rec.foto) {
			setPic(rec.ruta_foto,image);
		}else{
			image.setImageResource(R.drawable.place_holder_rec);
		}

	}
	
	private void setPic(String mCurrentPhotoPath, ImageView image) {
        // Get the dimensions of the View
        int targetW = image.getWidth();
        int targetH = image.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if ((targetW > 0) || (targetH > 0)) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        // The bitmap set on the view is the one from decodeSampledBitmapFromFile with a 500 by 500
        // target, which replaces the decode on the line above.
        bitmap = decodeSampledBitmapFromFile(mCurrentPhotoPath,500,500);
        image.setImageBitmap(bitmap);
   
        System.out.println("Set Pic" + mCurrentPhotoPath);
   
    }
	
	/**
	 * Returns the largest power of two that keeps both sampled sides at or above the requested
	 * size. For a 2000x1500 image and a 500x500 request, the halves are 1000 and 750. At 1 both
	 * are above 500, so the factor becomes 2; at 2 the height is 500, which is not above 500, so 2
	 * is returned and the image decodes at about 1000x750.
	 */
	public static int calculateInSampleSize(

			   BitmapFactory.Options options, int reqWidth, int reqHeight) {

			    // Raw height and width of image

			    final int height = options.outHeight;

			    final int width = options.outWidth;

			    int inSampleSize = 1;

			    // An image no larger than the request on either side keeps a factor of 1, so it is
			    // never scaled up.
			    if (height > reqHeight || width > reqWidth) {

			        // Double the sample size while both halved dimensions stay above the requested ones

			        final int halfHeight = height / 2;

			        final int halfWidth = width / 2;

			        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {

			            inSampleSize *= 2;

			        }

			}

			    return inSampleSize;

			}
	/**
	 * Decodes in two passes: first the size only, then the pixels at the sample size computed from
	 * it. The result may still be larger than reqWidth by reqHeight, up to just under twice that
	 * size on each side. An unreadable path gives zero sizes and a factor of 1.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String Path,

			   int reqWidth, int reqHeight) {

			    // First we get the the dimensions of the file on disk

			    final BitmapFactory.Options options = new BitmapFactory.Options();

			    options.inJustDecodeBounds = true;

			    BitmapFactory.decodeFile(Path, options);

			    // Next we calculate the ratio that we'll use to resize the image.

			    options.inSampleSize = calculateInSampleSize(options, reqWidth,

			            reqHeight);

			    // Now we will load our image according to these parameters.

			    options.inJustDecodeBounds = false;

			    return BitmapFactory.decodeFile(Path, options);

			}
	/**
	 * Asks any app that handles image views to open the file through a file Uri with a generic
	 * image MIME type; it is wired up only when the reminder has a photo.
	 */
	public void open_image(String picturePath){
		Intent intent = new Intent();
		
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(  new File(picturePath)),"image/*");
		   startActivity(intent);
	}
	
}
