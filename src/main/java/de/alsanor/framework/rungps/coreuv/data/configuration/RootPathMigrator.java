/*
 * Moves the app data from an old directory to a new one in two stages that share static state.
 * copyBasicFiles copies a fixed list of files right away and records both directories as a pending
 * job; copyAllFiles later copies the whole tree, showing a running file count through HourGlass,
 * then renames the old directory with an _OLD suffix. hasCopyAllJob tells callers whether such a
 * job is pending.
 */
package de.alsanor.framework.rungps.coreuv.data.configuration;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.gui.android.HourGlass;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.coreuv.utils.FileUtils.FolderSize;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Migrates the files of the app data directory from an old location to a new one.
 */
public class RootPathMigrator 
{
	/**
	 * Paths relative to the data directory; nested ones get their parent directories created on
	 * copy.
	 */
	private static String[] importantFiles = 
		{ 
			"configuration.xml", 
			"licenceuv.dat", 
			"users/uv-user/user.xml", 
			"users_lite/uv-user/user.xml", 
			"maps.xml", 
			"waypoints.xml", 
			"screens.csv", 
			"itm/itm.dat",
			"itm/itm_index.dat"
		};

	/**
	 * Copy BASIC content (only configuration and a few selected files) from oldDir to newDir.
	 * 
	 * @param oldDir
	 * @param newDir
	 */
	public static void copyBasicFiles(File oldDir, File newDir)
	{
		// Equal directories copy nothing and register no job.
		if(oldDir.equals(newDir)) return;
		
		for(String fileName : importantFiles)
		{
			File sourceFile = new File(oldDir, fileName);
			File destFile = new File(newDir, fileName);
			
			// Missing sources are skipped and existing targets are never overwritten.
			if(sourceFile.exists() && !destFile.exists())
			{
				if(!destFile.getParentFile().exists()) 
					destFile.getParentFile().mkdirs();
				// A nonzero result counts as failure and the possibly partial target is removed,
				// so a later run tries that file again.
				if(FileUtils.copyFile(sourceFile.getPath(), destFile.getPath()) != 0)
					destFile.delete();
			}
		}
		
		// The job is registered even when none of the listed files existed.
		prepareCopyAllJob(oldDir, newDir);
	}


	/**
	 * Pending full copy; a successful copyAllFiles clears oldDir_, which makes hasCopyAllJob
	 * false.
	 */
	private static File oldDir_;
	private static File newDir_;
 
	private static void prepareCopyAllJob(File oldDir, File newDir)
	{
		oldDir_ = oldDir;
		newDir_ = newDir;		
	}
	
	public static boolean hasCopyAllJob()
	{
		return oldDir_ != null && newDir_ != null;
	}

	/**
	 * Tries to copy all files from oldDir to newDir. Returns null, when successful.
	 * 
	 * @return null, if successful, else error message
	 */
	public static String copyAllFiles()
	{
		return copyAllFiles(oldDir_, newDir_);
	}

	/**
	 * Tries to copy all files from oldDir to newDir. Returns null, when successful.
	 * 
	 * @return null, if successful, else error message
	 */
	private static String copyAllFiles(File oldDir, File newDir)
	{
		// The total number of files in the old directory is the fixed denominator of the progress
		// text, where $i is later replaced by the running count.
		FolderSize folderSize = FileUtils.getFolderSize(oldDir);
		try {
			// overwrite is false, so files already in the new directory, such as the basic ones,
			// are skipped and not counted: with 120 files of which 5 already exist, the count ends
			// at 115/120.
			copyDirectory(oldDir, newDir, false, Trans.t(871) + " $i/" + folderSize.numberOfFiles);
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "Failed to copy all Run.GPS files to new location " + newDir.getPath(), e);
			// On failure the job stays pending and the old directory keeps its name; a retry skips
			// files already copied.
			return e.getMessage();
		}
		oldDir_.renameTo(new File(oldDir_.getParent(), oldDir_.getName() + "_OLD"));
		oldDir_ = null;
		return null;
	}
	
	/**
	 * One 1 KB buffer and one counter are created here and shared by the whole recursion.
	 */
	private static void copyDirectory(File sourceLocation, File targetLocation, boolean overwrite, String formatJob) throws IOException 
    {
	    byte[] buffer = new byte[1024];
        FolderSize folderSize = new FolderSize();
        copyDirectory(sourceLocation, targetLocation, overwrite, formatJob, folderSize, buffer);
    }
	
    private static void copyDirectory(File sourceLocation, File targetLocation, boolean overwrite, String formatJob, FolderSize folderSize,
	        byte[] buffer) throws IOException 
    {
        if (sourceLocation.isDirectory()) 
        {
            if (!targetLocation.exists()) 
                if(!targetLocation.mkdirs()) throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
 
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) 
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]), overwrite, formatJob, folderSize, buffer);
        } 
        else 
        {
        	if(!overwrite && targetLocation.exists()) return;
        	
            File parent = targetLocation.getParentFile();
            if (parent!=null && !parent.exists() && !parent.mkdirs()) 
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
 
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;
            try {
                out = new FileOutputStream(targetLocation);

                // Copy the bits from input stream to output stream
                int len;
                // read returns -1 at end of file, which ends the loop.
                while((len = in.read(buffer)) > 0) 
                {
                    out.write(buffer, 0, len);
                }
                out.close();
                // out is cleared after a successful close, so the catch below deletes only a
                // target whose write or close failed.
                out = null;
            } catch (IOException e) {
                if(out != null)
                {
                    try { out.close(); } catch (IOException ignored) { }
                    targetLocation.delete();
                }
                throw e;
            } finally {
                in.close();
            }
            // The counter rises only for files actually copied, and the message shows it in place
            // of $i.
            folderSize.numberOfFiles++;
            String msg = formatJob.replace("$i", String.valueOf(folderSize.numberOfFiles));
            HourGlass.setMessage(msg);
            
        }
    }
}
