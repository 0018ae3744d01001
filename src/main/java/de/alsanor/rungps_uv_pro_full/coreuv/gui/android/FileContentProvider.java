/*
 * Serves files from the device as read-only content for the HTML viewer. A content URI's path is
 * opened as a file path, and its query string is handed back as the MIME type. Insert, delete,
 * query and update are not supported and throw.
 */
package de.alsanor.rungps_uv_pro_full.coreuv.gui.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider {
	/**
	 * Character count of the scheme plus authority that begin every URI the HTML viewer builds for
	 * this provider.
	 */
	public static final int PREFIX_LENGTH=
			"content://de.alsanor.rungps_uv_pro_full.htmlfileprovider".length();
	
	public int delete(Uri uri, String arg1, String[] arg2) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns an empty string rather than null when the URI has no query part.
	 */
	public String getType(Uri uri) {
		String query=uri.getQuery();

		if (query == null) {
			return("");
		}

		return(query);
	}

	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	public boolean onCreate() {
		return(true);
	}

	/**
	 * The URI path is used directly as a file path, so ".../htmlfileprovider/sdcard/a.html" opens
	 * "/sdcard/a.html". Any mode other than "r", such as "rw", raises FileNotFoundException.
	 */
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		if ("r".equals(mode)) {
			String file= uri.getPath();
			return(ParcelFileDescriptor.open(new File(file),
					ParcelFileDescriptor.MODE_READ_ONLY));
		} else {
			throw new FileNotFoundException("Bad mode for "+uri+
					": "+mode);
		}
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
