package com.pelvirel.remeds;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodifica la foto de una fila fuera del hilo principal. Solo la coloca si la fila sigue
 * mostrando la misma posicion, porque las filas se reciclan mientras se decodifica.
 */
public class LoadImage extends AsyncTask<String, Void, Bitmap> {

	private int position;
	private ImageView imageView;
	private ViewHolder holder;

	public LoadImage(int position, ImageView imageView, ViewHolder holder) {
		this.position = position;
		this.imageView = imageView;
		this.holder = holder;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return AdaptadorItemRec.decodeSampledBitmapFromFile(params[0], 130, 130);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (holder.position == position) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
