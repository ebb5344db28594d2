/*
 * Subclasses decide which directory File to return for a given album name.
 */
package com.pelvirel.remeds;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
