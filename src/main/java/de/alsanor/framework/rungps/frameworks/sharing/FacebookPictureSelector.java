/*
 * Holds the pictures the user picks from the gallery for a Facebook share, in a lazily created
 * singleton. init must be given an Activity before pick or getRealPathFromURI runs, because both
 * use the static context. pick opens the gallery with request code SELECT_PHOTO, and the activity
 * must pass its result on to onActivityResult. That method resolves the file path, writes a JPEG
 * copy bounded to 800x800 into the temp directory, and keeps a 100x100-bounded thumbnail, the
 * copy's path and the source's last-modified time. FacebookSharer reads the path list when it
 * builds the share.
 */
package de.alsanor.framework.rungps.frameworks.sharing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FacebookPictureSelector {

	/**
	 * Request code sent with the picker intent; onActivityResult acts only on this value, so it
	 * must differ from any other request code the hosting activity uses.
	 */
	public static final int SELECT_PHOTO = 102;
	private static Activity context = null;
	private static FacebookPictureSelector instance = null;

	/**
	 * The temp directory is read once, when the singleton is created.
	 */
	String tempDirPath = RunGPSBase.getInstance().GetTempDir();
	/**
	 * chosenPictures and miniBitmaps are always appended together, so index i in one matches index
	 * i in the other; clearChosenPictures empties both but leaves lastModifiedTimestamps
	 * untouched.
	 */
	List<String> chosenPictures = new LinkedList<String>();
	Map<String, Long> lastModifiedTimestamps = new HashMap<String, Long>();
	List<Bitmap> miniBitmaps = new LinkedList<Bitmap>();

	public static FacebookPictureSelector getInstance() {
		if (instance == null)
			instance = new FacebookPictureSelector();
		return instance;
	}

	public static void init(Activity context) {
		FacebookPictureSelector.context = context;
	}

	/**
	 * Queries the media provider for the DATA column of the URI and returns the value in the first
	 * row; the finally block closes the cursor even when the column lookup throws.
	 * onActivityResult treats a null result as nothing picked.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void clearChosenPictures() {
		chosenPictures.clear();
		miniBitmaps.clear();
	}
	
	public List<String> getChosenPictures() {
		return chosenPictures;
	}
	
	public List<Bitmap> getMiniBitmaps() {
		return miniBitmaps;
	}
	
	public Map<String, Long> getLastModifiedTimestamps() {
		return lastModifiedTimestamps;
	}

	public void pick(boolean localOnly) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		if (localOnly) photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		context.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		switch (requestCode) {
		case SELECT_PHOTO: {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				String realPath = getRealPathFromURI(selectedImage);
				if (realPath == null) return;
				File f = new File(realPath);
				String fn = f.getName();
				// strip ".jpg" from the source file name, and add a RunGPS specific "ID"
				// to it so that it does not clash with pictures from the original directory
				String jpg_file = tempDirPath + File.separatorChar + fn.substring(0, fn.length() - 4) + "_SSzRunGPS.jpg";
				
				// Picking the same source file again maps to the same target path, so the second
				// pick adds nothing.
				if (chosenPictures.contains(jpg_file)) return;
				
				InputStream imageStream = null;
				try {
					imageStream = context.getContentResolver().openInputStream(selectedImage);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				
				// This stream is null-checked and closed afterwards. Decoding opens a second stream
				// on the same URI.
				if (imageStream != null) {
					try {
						InputStream decodeStream = context
								.getContentResolver().openInputStream(selectedImage);
						Bitmap selectedBitmap;
						try {
							selectedBitmap = BitmapFactory.decodeStream(decodeStream);
						} finally {
							if (decodeStream != null) decodeStream.close();
						}
						
						// Both copies keep the aspect ratio through resizeBitmap; the mini version
						// is what getMiniBitmaps exposes.
						Bitmap mini = FacebookSharer.resizeBitmap(selectedBitmap, 100, 100);
						Bitmap big = FacebookSharer.resizeBitmap(selectedBitmap, 800, 800);
						
						// The lists change only after the JPEG has been written and closed, so a
						// write that throws adds no entry.
						if (mini != null && big != null) {
							FileOutputStream fos = new FileOutputStream(jpg_file);
							big.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
							
							miniBitmaps.add(mini);
							chosenPictures.add(jpg_file);
							// The timestamp comes from the source file f, not from the copy in the
							// temp directory.
							lastModifiedTimestamps.put(jpg_file, f.lastModified());
						}
					} catch (Throwable t) {
						t.printStackTrace();
					} finally {
						try {
							imageStream.close();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			}
		}
		}
	}


}
