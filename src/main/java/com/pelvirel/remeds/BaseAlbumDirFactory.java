package com.pelvirel.remeds;

import android.os.Environment;

import java.io.File;

/**
 * Album dentro de la carpeta de la camara en el almacenamiento externo.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Carpeta estandar de la camara
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory()
				+ CAMERA_DIR + albumName);
	}
}
