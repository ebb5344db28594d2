package com.pelvirel.remeds;

import android.os.Environment;

import java.io.File;

/**
 * Album dentro de la carpeta publica de imagenes (API 8 en adelante).
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
	}
}
