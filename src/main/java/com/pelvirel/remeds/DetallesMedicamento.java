/*
 * Shows one medication (Medicamentos) loaded from BDMyPills by the id passed as a string extra,
 * with edit and delete actions. onCreate binds the views and fills them. onPostResume calls
 * cargarinfo with the stored id, so the screen is refilled from the database after each resume,
 * for example when EditarMedicamento returns. The field med is the copy read by Editar, Eliminar
 * and the photo click. Deleting a medication first cancels its reminders' alarms through
 * UnSetAlarm and deletes those reminders, then deletes the medication itself.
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.devspark.appmsg.AppMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DetallesMedicamento extends SherlockActivity {

	TextView nomM,lab,dosis,uso,creado,unidad;
	ImageView img;
	
	Button Edit,Delete;
	
	/**
	 * Medication id from the intent extras, kept for the reload in onPostResume.
	 */
	int id;
	
	/**
	 * Current medication; cargarinfo replaces it on every resume.
	 */
	Medicamentos med=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalles_medicamento);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		nomM = (TextView)findViewById(R.id.lbldetalleMed);
		lab = (TextView)findViewById(R.id.lblLabDetalle);
		dosis = (TextView)findViewById(R.id.lblDosisDetalle);
		uso = (TextView)findViewById(R.id.lblusodetalle);
		creado = (TextView)findViewById(R.id.lblCreado);
		img = (ImageView)findViewById(R.id.img_det_med);
		
		Edit = (Button)findViewById(R.id.btn_editar);
		Delete = (Button)findViewById(R.id.btn_eliminar);
		
		BDMyPills bd = new BDMyPills(DetallesMedicamento.this);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// The "id" extra must be a decimal string, or Integer.parseInt throws
		// NumberFormatException.
		id = Integer.parseInt(bundle.getString("id"));
		
		med= bd.ObtenerMedicamento(Integer.parseInt(bundle.getString("id")));
		
		nomM.setText(med.nombre);
		
		// matches("") is true only for the empty string, so a whitespace-only laboratory is shown
		// as it is rather than as no_indicado.
		lab.setText((!med.laboratorio.matches(""))? med.laboratorio : getResources().getString(R.string.no_indicado));
		
		// Joins the dose to its unit with a space, for example dosis 500 and unidad mg give "500
		// mg". An empty dose shows no_indicado and drops the unit.
		dosis.setText((!med.dosis.matches(""))? med.dosis + " " + med.unidad : getResources().getString(R.string.no_indicado));
		
		uso.setText((!med.info.matches(""))? med.info : getResources().getString(R.string.no_indicado));
		
		 Calendar cal = Calendar.getInstance();
		 cal.setTimeInMillis(med.hora_creacion);
		 Date date = cal.getTime();
		 // Shows the creation date and time to the minute, in local time.
		 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		 String formattedDate3 = df3.format(date.getTime());
		
		 creado.setText(formattedDate3);
		
		handleBigCameraPhoto(img);
		
		// The listener is attached only when the record had a photo at creation, but it reads
		// med.ruta_image at click time.
		if(med.image){
			 img.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						open_image(med.ruta_image);
					}
				});
		 }
		
		
		bd.close();	
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.detalles_medicamento, menu);
		return true;
	}
	
	 /**
	  * Reads the field med, so med must be loaded before this runs.
	  */
	 private void handleBigCameraPhoto(ImageView image) {
	     if (med.image) {
	            setPic(med.ruta_image,image);
	     } else{
	    	 image.setImageResource(R.drawable.place_holder_med);
	     }

	 }
	 /**
	  * Computes a scale from the view's size. For a 2000x1500 photo and a 200x300 view:
	  * min(2000/200, 1500/300) = min(10, 5) = 5. If the view has no size yet (width or height 0),
	  * the factor stays 1. The bitmap that is shown comes from decodeSampledBitmapFromFile with a
	  * 500 by 500 bound.
	  */
	 private void setPic(String mCurrentPhotoPath,ImageView image) {

		    // Get the dimensions of the View
		    int targetW = image.getWidth();
		    int targetH = image.getHeight();

		    // Get the dimensions of the bitmap
		    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		    bmOptions.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		    int photoW = bmOptions.outWidth;
		    int photoH = bmOptions.outHeight;

		    // Determine how much to scale down the image
		    int scaleFactor = 1;
		    if ((targetW > 0) && (targetH > 0)) {
		        scaleFactor = Math.min(photoW/targetW, photoH/targetH);
		    }

		    bmOptions.inJustDecodeBounds = false;
		    bmOptions.inSampleSize = scaleFactor;
		    bmOptions.inPurgeable = true;
		    
		    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		    image.setImageBitmap(decodeSampledBitmapFromFile(mCurrentPhotoPath,500,500));
		    
		    
		    System.out.println("Set Pic"+mCurrentPhotoPath);

		}
	 
 /**
  * Same power-of-two rule as in DetalleCita. For a 4000x3000 photo and 500x500, the halves are
  * 2000 and 1500. The size goes 1, 2, 4 and stops when 1500/4 = 375 is not above 500, so it
  * returns 4 for a bitmap of about 1000x750.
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
		     * A bounds-only pass comes first, then the real decode with the computed sample size;
		     * inJustDecodeBounds must be false for pixels to be returned.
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
		     * Layout click handler; it sends the id as a string extra named id, the same form
		     * onCreate reads.
		     */
		    public void Editar(View v){
		    	Intent cargar = new Intent(DetallesMedicamento.this,EditarMedicamento.class);
		    	cargar.putExtra("id", String.valueOf(med.id));
				startActivity(cargar);
		    }
		    
		    /**
		     * Runs after each resume, including the first, so the views are refilled from the
		     * database after editing.
		     */
		    @Override
			protected void onPostResume() {
				cargarinfo(id);
				super.onPostResume();
			}
	    
		    /**
		     * Layout click handler; nothing is deleted until the dialog is confirmed.
		     */
		    public void Eliminar(View v){
		    	
		    	borrar(med.id);
		    	
		    }
		    
		    /**
		     * The dialog cannot be dismissed with back or an outside touch, so only Yes or No
		     * close it.
		     */
		    private void borrar(final int id){
				
				final BDMyPills medi = new BDMyPills(DetallesMedicamento.this);
				
		    	AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(DetallesMedicamento.this);
			    dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
			    dialogEliminar.setTitle(getResources().getString(R.string.titEliminarMedicamento));
			    dialogEliminar.setMessage(getResources().getString(R.string.msgEliminarMedicamento));
			    dialogEliminar.setCancelable(false);
			    dialogEliminar.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos),
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,int boton) {
								
								 // This medication's reminders are read first, so their alarms can
								 // be cancelled by id before the reminders are deleted below.
								 List<Recordatorios> recordatorios = new ArrayList<Recordatorios>();
								 recordatorios.addAll(medi.getFiltrarRecordatorioIDMed(id));
								  
								    //Cancelar la alarma de los recordatorios
		    	                   if (recordatorios.size()>0){
		    	                	   // UnSetAlarm is started only when there is at least one
		    	                	   // reminder, and it receives every id_rec in a single array.
		    	                	   Integer [] idrec = new Integer[recordatorios.size()];
		    	                	   for(int i=0 ; i < recordatorios.size() ; i++){
		    	                		   idrec[i] = recordatorios.get(i).id_rec;
		    	                	   }
		    	                	   UnSetAlarm unset = new UnSetAlarm(DetallesMedicamento.this);
		    						   unset.execute(idrec);
		    	                   }
		    	                   
		    	                   //Borrar los recordatorios
		    	                   medi.deleteRecordatorioIDMed(id);
		    	                   
		    	                   //Borrar el medicamento
		    	                   medi.deleteMedicamento(id);
		    	                   
		    	                   //cerrar la actividad
		    	                   finish();
		    	                   
		    	                   AppMsg.makeText(DetallesMedicamento.this, DetallesMedicamento.this.getResources().getString(R.string.medicamento_eliminar_confirmacion), AppMsg.STYLE_INFO).show();
	    	                   
		    	                   
	    	                   }
	    	               });
			    dialogEliminar.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
			    dialogEliminar.show();
			    medi.close();
			  }
		    
		    /**
		     * Reloads med and refills every label and the image. It leaves the photo listener from
		     * onCreate unchanged.
		     */
		    @SuppressLint("SimpleDateFormat")
		    public void cargarinfo(int id){
				
				BDMyPills bd = new BDMyPills(this);
				
				med = bd.ObtenerMedicamento(id);
				
				nomM.setText(med.nombre);
				
				nomM.setText(med.nombre);
				
				lab.setText((!med.laboratorio.matches(""))? med.laboratorio : getResources().getString(R.string.no_indicado));
				
				dosis.setText((!med.dosis.matches(""))? med.dosis + " " + med.unidad : getResources().getString(R.string.no_indicado));
				
				uso.setText((!med.info.matches(""))? med.info : getResources().getString(R.string.no_indicado));
				
				 Calendar cal = Calendar.getInstance();
				 cal.setTimeInMillis(med.hora_creacion);
				 Date date = cal.getTime();
				 SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				 String formattedDate3 = df3.format(date.getTime());
				
				 creado.setText(formattedDate3);
				
				handleBigCameraPhoto(img);
				
				
						
			}
		    
		    public void open_image(String picturePath){
		 
			 Intent intent = new Intent();
		     intent.setAction(Intent.ACTION_VIEW);
		     intent.setDataAndType(Uri.fromFile(new File(picturePath)), "image/*");
		     startActivity(intent);
}
		    
}
