/*
 * Base activity for the creation forms: each subclass sets image, implements guardar, and gets a
 * shared options menu and photo flow. PhotoPicker lets the user choose the gallery or the camera.
 * The matching activity result stores the file path in picturePath, sets img_sel and draws a
 * scaled thumbnail into image. Subclasses read picturePath and img_sel when they save.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Foto opcional de los formularios nuevos (ActividadAgregarMedicamento, ActividadAgregarCita),
 * elegida de la galeria o hecha con la camara como en EditarCitas, y el menu que comparten.
 */
@SuppressLint("SimpleDateFormat")
public abstract class FormularioConFoto extends SherlockActivity {

	/**
	 * Set by the subclass in onCreate; mostrarFoto draws into it.
	 */
	ImageView image;

	//Variables para foto
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Together with RESULT_LOAD_IMAGE, lets onActivityResult tell a camera result from a gallery
	 * result.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 2;
	/**
	 * Uses the public pictures folder from Froyo on and the camera folder before it.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory =
			android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
			? new FroyoAlbumDirFactory() : new BaseAlbumDirFactory();
	/**
	 * Path of the file handed to the camera; null when no photo is pending or the file could not
	 * be created.
	 */
	private String mCurrentPhotoPath;

	// Sin foto la ruta queda vacia, nunca null.
	String picturePath = "";
	/**
	 * Becomes true once a gallery or camera photo has been accepted.
	 */
	boolean img_sel = false;

	/** Guarda el formulario, como su boton Guardar. */
	abstract void guardar();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.editar_medicamento, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// El item de editar guarda igual que el boton de la pantalla.
		if(id == R.id.action_editar){
			guardar();
		}
		if(id == R.id.action_acercade){
			startActivity(new Intent(this,AcercaDe.class));
		}
		if(R.id.action_ajustes == id){
			startActivity(new Intent(this,Preferencias.class));
		}
		// Returns true for every item, whether handled or not.
		return true;
	}

	/**
	 * tam is used as both the requested width and the requested height when decoding.
	 */
	void mostrarFoto(String ruta, int tam){
		image.setImageBitmap(EditarCitas.decodeSampledBitmapFromFile(ruta, tam, tam));
	}

	// Indice 0 abre la galeria y 1 la camara.
	public void PhotoPicker(){
		final CharSequence[] op = { getResources().getString(R.string.sel_foto), getResources().getString(R.string.tomar_foto)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sel_op));
		builder.setItems(op, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				}else{
					dispatchTakePictureIntent();
				}
			}
		});
		builder.show();
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try{
			// If the file cannot be created, the camera still opens without an output file, and
			// mCurrentPhotoPath stays null, so the result is then ignored.
			File f = createImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		}catch(IOException e){
			e.printStackTrace();
			mCurrentPhotoPath = null;
		}
		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_B);
	}

	// Archivo IMG_fecha_N.jpg en el album de la app; sin almacenamiento externo, en el temporal.
	private File createImageFile() throws IOException {
		String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		File albumF = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			albumF = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_name));
			// mkdirs returns false when the folder already exists, so exists decides; a folder
			// that cannot be made falls back to null.
			if (albumF != null && !albumF.mkdirs() && !albumF.exists()) {
				albumF = null;
			}
		}
		// createTempFile adds a generated part between the prefix and .jpg, and a null folder
		// means the system temp directory.
		return File.createTempFile(imageFileName, ".jpg", albumF);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//Foto de la galeria
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Reads the file path from the MediaStore DATA column of the picked item.
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			cursor.moveToFirst();
			picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			cursor.close();
			img_sel = true;
			// Gallery picks are drawn at 130 and camera photos at 500.
			mostrarFoto(picturePath, 130);
		}

		//Foto hecha en camara
		if (requestCode == ACTION_TAKE_PHOTO_B && resultCode == RESULT_OK && mCurrentPhotoPath != null) {
			picturePath = mCurrentPhotoPath;
			img_sel = true;
			mostrarFoto(picturePath, 500);
			// Tells the media scanner about the new file so it appears in the gallery.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(new File(mCurrentPhotoPath)));
			sendBroadcast(mediaScanIntent);
			// Cleared so that a later result cannot reuse this path.
			mCurrentPhotoPath = null;
		}
	}
}
