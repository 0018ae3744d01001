/*
 * Collects JPG and PNG files whose modified time lies in a given window by walking a directory
 * tree depth first. It skips the app's configuration folder, folders containing ".nomedia", and
 * names that start with a dot. Optionally, JPGs larger than RESIZED_SIZE are scaled into the temp
 * directory, and the path of the scaled copy is collected instead. Every collected path is mapped
 * to the original file's modified time in lastModifiedTimestamps. stop() sets a flag that the
 * search checks, so a running search returns with what it has found so far.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MediaSearcher {
	String configurationRootPath;
	String tempDirPath;
	String nosearchDir;
	boolean stopActionRequested;
	Map<String,Long> lastModifiedTimestamps;

	private static final String NOMEDIA_FILENAME = ".nomedia";
	public static final String RESIZED_SUFFIX = "_SSzRunGPS.jpg";
	public static final int RESIZED_SIZE = 800;

	public MediaSearcher()
	{
		configurationRootPath = RunGPSBase.getInstance().getConfigurationRootPath();
		tempDirPath = RunGPSBase.getInstance().GetTempDir();
		// The configuration root minus its last character. Any searched path that starts with this
		// string is skipped.
		nosearchDir = configurationRootPath.substring(0, configurationRootPath.length()-1);
		stopActionRequested = false;
		lastModifiedTimestamps = new HashMap<String, Long>();
	}

	public Long getLastModified(String filepath) {
		return lastModifiedTimestamps.get(filepath);
	}

	public Map<String,Long> getLastModifiedTimestamps() {
		return lastModifiedTimestamps;
	}

	public void stop() {
		stopActionRequested = true;
	}

	/**
	 * Adds to the given vector and returns that same vector. Files in a folder are handled before
	 * its subfolders. Both ends of the time window are inclusive.
	 */
	public Vector<String> SearchForPhotos(Vector<String> photoPathes,
            String directoryPath,
            long minTimestampMillis,
            long maxTimestampMillis,
            boolean resizeLargerImages) 
	{
		if(directoryPath == null || directoryPath.length() == 0) return photoPathes;
		// Doubled separators are collapsed and a trailing one is removed, so the prefix test and
		// the built child paths use one form.
		directoryPath = directoryPath.replace("//", "/").replace("\\\\", "\\");
		if(directoryPath.endsWith(File.separator))
			directoryPath = directoryPath.substring(0, directoryPath.length()-1);
		if(directoryPath.startsWith(nosearchDir)) return photoPathes;
		if(new File(new File(directoryPath), NOMEDIA_FILENAME).exists()) return photoPathes;
		
		try 
		{
	        File fileDirectory = new File(directoryPath);
	        String[] pathArray = fileDirectory.list();
	        if(pathArray != null) for (String filename : pathArray)
	        {
	        	if(filename != null) {
	                String filePath = directoryPath + File.separatorChar + filename;
		        	File fileFile = new File(filePath);
	                if(fileFile.isFile())
	                {
	                	// The stop flag is checked only when another file or subfolder is reached.
	                	if(stopActionRequested) return photoPathes; // end recursion!
	                	
	                	if(filename.startsWith(".")) continue;
	                	
	                	String extension = filename.toLowerCase();
	                    if(!(extension.endsWith(".jpg") || extension.endsWith(".png")))
	                    	continue;
	                    
	            		try
	            		{
	                        long filemodifiedtime = fileFile.lastModified(); 
	                        if(filemodifiedtime >= minTimestampMillis) 
	                        	if(filemodifiedtime <= maxTimestampMillis) 
	                        		if(!photoPathes.contains(filePath)) 
	                        		{
	                        			// Only JPGs are resized, and PNGs are always collected at
	                        			// their original path.
	                        			if(resizeLargerImages && extension.endsWith(".jpg")) {
	                        				// reduce size, save in temp dir
	                        				File jpgFile = new File(filePath);
	                        				String jpgName = jpgFile.getName();
	                        				String resizedPicFilename = tempDirPath + File.separatorChar + jpgName.substring(0, jpgName.length()-4) + RESIZED_SUFFIX;
	                        				// A photo of the same name from another folder gets its own
	                        				// copy, "IMG_1_2_SSzRunGPS.jpg", instead of overwriting it.
	                        				for(int n = 2; new File(resizedPicFilename).exists(); n++)
	                        					resizedPicFilename = tempDirPath + File.separatorChar + jpgName.substring(0, jpgName.length()-4) + "_" + n + RESIZED_SUFFIX;
	                        				// When the image is already small enough or the resize
	                        				// fails, the original path is kept.
	                        				if(resizeImage(filePath, resizedPicFilename, RESIZED_SIZE)) {
		                        				File f = new File(resizedPicFilename);
		        								// The copy gets the original's modified time, so
		        								// later time-based use of the copy matches the
		        								// photo.
		        								f.setLastModified(fileFile.lastModified());
		                        				filePath = resizedPicFilename;
	                        				}
	                        			}
	                        			
	                        			// Checked again because filePath may now point to the
	                        			// resized copy.
	                        			if(!photoPathes.contains(filePath))
	                        				photoPathes.add(filePath);
			                			// The key is the final path, either the copy or the
			                			// original, and the value is always the original file's
			                			// time.
			                			lastModifiedTimestamps.put(filePath, fileFile.lastModified());
	                        		}
	            		} catch(Exception e) { e.printStackTrace(); } 
	                }
	        	}
	        }
		} catch (Exception e) { e.printStackTrace(); }
	    	
		try
		{
			// recursively search
	    	String[] dirArray = new File(directoryPath).list();
	    	if(dirArray != null) for(String filename : dirArray)
			{
	        	if(filename.startsWith(".")) continue;
	    		
	            String directoryname = directoryPath + File.separatorChar + filename;
	            File recursiveFile = new File(directoryname);
	            if(recursiveFile.isDirectory())
	            {
                	if(stopActionRequested) return photoPathes; // end recursion!
                	
	            	if(filename != null)
	            		SearchForPhotos(photoPathes, directoryname, minTimestampMillis, maxTimestampMillis, resizeLargerImages);
	            }
			}
	    	
		} catch (Exception e) { e.printStackTrace(); }
		return photoPathes;
	}
    
	/**
	 * Scales the longest side down to maxDimension and keeps the aspect ratio. For example,
	 * 4000x3000 with 800 gives 800x600, since 3000*800/4000 = 600. The result is written as a JPEG
	 * at quality 80. Returns false without writing when decoding yields null, when the longest
	 * side is already at most maxDimension, or on an IOException. Both bitmaps are recycled in
	 * every case.
	 */
	static boolean resizeImage(String originalFileName, String newFilename, int maxDimension) 
	{
		Bitmap bitmap = null, scaledBitmap = null;
		try 
		{
	    	// The file is decoded at roughly twice the target size to limit memory, and the size
	    	// checks below apply to these decoded dimensions.
	    	bitmap = decodeFile(originalFileName, 2 * maxDimension);
	    	if(bitmap == null) return false;
			
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();
			int newWidth, newHeight;
			if(originalWidth > originalHeight) {
		    	if(originalWidth <= maxDimension) return false; // no resize wanted and needed
				newWidth = maxDimension;
			    newHeight = (originalHeight * newWidth) / originalWidth;
			}
			else {
		    	if(originalHeight <= maxDimension) return false; // no resize wanted and needed
				newHeight = maxDimension;
			    newWidth = (originalWidth * newHeight) / originalHeight;
			}
			
		    scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		    FileOutputStream out = new FileOutputStream(newFilename);
		    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out); // 100 is best quality
		    out.close();
		    	    
			return true;
		} catch (IOException e) { 
			Log.e(ThisApplication.appName, "MediaSearcher.resizeImage", e);
			return false;
		}
		finally {
			if(bitmap != null) bitmap.recycle();
			if(scaledBitmap != null) scaledBitmap.recycle();
		}
	}
	
    /**
     * Works in two passes: a bounds-only decode, then a subsampled decode. The sample factor is
     * the power of two nearest, in log terms, to longest side / requiredSize. For example, 4000
     * against 1600 gives log2(2.5) ≈ 1.32, which rounds to 1, so the factor is 2 and the decoded
     * size is 2000x1500. Images within requiredSize keep a factor of 1.
     */
    private static Bitmap decodeFile(String filename, int requiredSize) throws FileNotFoundException, IOException 
    {
	    // read only the image dimensions first
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;

	    FileInputStream fis = new FileInputStream(filename);
	    BitmapFactory.decodeStream(fis, null, options);
	    fis.close();
	    
	    final int maxDimension = Math.max(options.outHeight, options.outWidth);
	    double scaleFactor = 1;
	    if (options.outHeight > requiredSize || options.outWidth > requiredSize) {
	        scaleFactor = (int) Math.pow(
	            2, (int) Math.round(Math.log(requiredSize / (double) maxDimension) / Math.log(0.5)));
	    }

	     // Decode bitmap with scale factor
	     final BitmapFactory.Options options2 = new BitmapFactory.Options();
	     options2.inSampleSize = (int) scaleFactor;
	    
	     fis = new FileInputStream(filename);
	     final Bitmap bitmap;
	     try {
		     bitmap = BitmapFactory.decodeStream(fis, null, options2);
	     } finally {
		     fis.close();
	     }

	     return bitmap;
	}	
}
