/*
 * Decides which directory holds the app data. findOrCreateKitKat asks
 * getExternalSDCardDataDirKitkat for a writable app-specific external files directory, and if the
 * named folder is not there yet, it uses findOrCreate to look for an earlier folder on the mounted
 * storage listed by getStorageDirectories. An earlier folder that carries the marker file keeps
 * being used; otherwise its basic files are copied to the new folder through RootPathMigrator, the
 * marker is written there, and didCreateNewKitKatCompatibleDir turns true. setContext must be
 * called before findOrCreateKitKat, since the external files lookup needs the context.
 */
package de.alsanor.framework.rungps.coreuv.data.configuration;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import de.alsanor.framework.rungps.coreuv.utils.FileUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds or creates the root directory of the app data (configuration, waypoints, maps, voice files).
 * 
 * Prefers the app specific external files directories returned by 
 * ContextCompat.getExternalFilesDirs and migrates basic files from an old 
 * location found on the storage devices.
 */
public class ConfigurationRootPath 
{
	/**
	 * Static and shared by all callers; read only by findOrCreateKitKat.
	 */
	private static Context context;
	public static void setContext(Context c) { context = c; }

	/**
	 * Name of the marker file; finding it in the old folder makes findOrCreateKitKat keep that old
	 * folder.
	 */
	private final static String MIGRATIONCHECKEDFILENAME = "kitkat_migration_checked";
	
	/**
	 * Set only when findOrCreateKitKat creates the folder inside the external files directory in
	 * this process.
	 */
	private static boolean createdNewKitKatCompatibleDir = false;
	
	public static boolean didCreateNewKitKatCompatibleDir() {
		return createdNewKitKatCompatibleDir;
	}
	
	
    public static String findOrCreateKitKat(String dirName)
    {
       File externalDir = getExternalSDCardDataDirKitkat(context, dirName);
       
       if(externalDir != null)
       {
	       File sdCardDir = new File(externalDir, dirName);
	       if(!sdCardDir.exists())
	       {
	    	   // With false, findOrCreate creates nothing but still returns its default path when
	    	   // no folder is found, so the existence check below is needed.
	    	   String oldPath = findOrCreate(dirName, false);
	    	   
	    	   if(oldPath != null)
	    	   {
	    		   File oldDir = new File(oldPath);
	    		   if(oldDir.exists())
	    		   {
	    			   // migration was already checked for the old dir: keep using it
	    			   File checkFile = new File(oldDir, MIGRATIONCHECKEDFILENAME);
	    			   if(checkFile.exists())
	    			   {
	    				   // The new folder is not created in this case, so the same old folder is
	    				   // picked again on every start.
	    				   return findOrCreate(dirName, true); 
	    			   }
	    			   
	    			   // Copies only the listed basic files and registers the full copy job in
	    			   // RootPathMigrator for later.
	    			   RootPathMigrator.copyBasicFiles(oldDir, sdCardDir);
	    			   Log.d(ThisApplication.appName, "Moved BASIC Run.GPS files from " + oldPath + " to " + sdCardDir.getPath());
	    		   }
	    	   }
   			   // copyBasicFiles creates directories only for files it actually copies, so the
   			   // folder may still be missing here, e.g. when no old folder was found.
   			   if(!sdCardDir.exists()) 
   				   sdCardDir.mkdirs();
   			   
   			   // create kitkat_migration_checked
				FileUtils.writeToFile(new File(sdCardDir, MIGRATIONCHECKEDFILENAME).getPath(), "done");

   			   createdNewKitKatCompatibleDir = true;
	       }
	       // Once the folder exists in the external files directory, later calls return it
	       // directly without any search or migration.
	       return sdCardDir.getPath();
       }

       // Reached only when no writable external files directory passed the checks.
       return findOrCreate(dirName, true);
    }
    
    /**
     * Returns the writable external files dir that already contains the configuration, 
     * else the writable one with the biggest total space, else null.
     */
	private static File getExternalSDCardDataDirKitkat(Context context, String dirName)
    {
        File[] externalCacheDirs = ContextCompat.getExternalFilesDirs(context, null);
        if(externalCacheDirs==null || externalCacheDirs.length < 1) return null;
        
        File selected = null; 
        long maxTotalSpace = -1;
        // Scans from the last entry to the first; because only a strictly larger total replaces
        // the choice, ties go to the later entry, e.g. two writable directories of equal size at
        // indexes 0 and 1 select index 1.
        for(int i = externalCacheDirs.length - 1; i >= 0; i--)
        {
            File cache = externalCacheDirs[i];
            if(cache == null) 
            	continue;
            Log.d(ThisApplication.appName, "ConfigurationRootPath.getExternalSDCardDataDirKitKat: checking " + cache.getPath());
            if (cache.canWrite()) 
            {		
            	// canWrite alone is not relied on; testWrite must actually create a file there.
            	if(testWrite(cache))
            	{
            		File potentialFile = new File(cache, dirName);
            		// A directory already holding dirName/configuration.xml wins at once,
            		// regardless of size.
            		if(potentialFile.exists())
            		{
            			File configFile = new File(potentialFile, "configuration.xml");
            			if(configFile.exists())
            			{
                            // this is the correct SDCard
                            return cache;
            			}
            		}
            		
                    // else check if this is the one with the biggest total space
                    long total = new StatFs(cache.getPath()).getTotalBytes();
                    if(total > maxTotalSpace)
                    {
                    	selected = cache; 
                    	maxTotalSpace = total;
                    }
            	}
             }
         }    
        return selected;
    }

	/**
	 * Writes one byte to a temporary file in location and reports true only if opening, writing
	 * and closing all succeeded; the file is deleted in every case, and any error yields false.
	 */
	private static boolean testWrite(File location) 
	{
        File tempFile = new File(location, "hjez273hgas6ghg6a.dat");
        boolean testPassed = false;
        FileOutputStream out = null;
        try 
        {
            out = new FileOutputStream(tempFile);
            out.write(55);
            out.close();
            testPassed = true;
        } 
        catch (Exception e) 
        {
        }
        finally 
        {
	        try 
	        {
	            if(out != null) out.close();
	        }
	        catch (IOException e) 
	        {
	        }	        
	        tempFile.delete();
        }
        
	    return testPassed;
	}
    
   /**
    * Collects candidate mount points from /proc/mounts: each line mentioning vfat or /mnt is split
    * on spaces and its second field taken as the mount point. That point is kept if it equals the
    * default external storage path, or if the line comes from /dev/block/vold and matches none of
    * the excluded mounts. Read errors are ignored, leaving the list partial or empty, and writable
    * /storage/sdcard0 to /storage/sdcard3 are appended afterwards.
    */
   private static List<String> getStorageDirectories() 
    {
      String bufferMount;
      List<String> storageDirectories=new ArrayList<String>();
      BufferedReader bufReader = null;
      try 
      { 
          bufReader = new BufferedReader(new FileReader("/proc/mounts")); 
          while((bufferMount = bufReader.readLine()) != null) 
          { 
              if(bufferMount.contains("vfat") || bufferMount.contains("/mnt")) 
              { 
                  StringTokenizer tokens = new StringTokenizer(bufferMount, " ");
                  // skip the device, the second token is the mount point
                  tokens.nextToken();
                  String secondToken = tokens.nextToken();
                  if(secondToken.equals(Environment.getExternalStorageDirectory().getPath())) 
                  { 
                      // add the default first 
                	  storageDirectories.add(secondToken); 
                  } 
                  else if (bufferMount.contains("/dev/block/vold")) 
                  {
                	  // skip secure, asec, obb, mapper and tmpfs mounts
                      if(!bufferMount.contains("/mnt/secure") && !bufferMount.contains("/mnt/asec")
                          && !bufferMount.contains("/mnt/obb")
                          && !bufferMount.contains("/dev/mapper")
                          && !bufferMount.contains("tmpfs")) 
                      { 
                          storageDirectories.add(secondToken);                      
                      } 
                  } 
              } 
          } 
      } 
      catch (FileNotFoundException e) 
      {
      } catch (IOException e) 
      {
      } 
      finally
	  {
	      if(bufReader!=null)
		  {
	          try 
	          {
	              bufReader.close();
	          } catch (IOException e) 
	          {
	          }
	      }
	  }
      
      addStorageDirToListIfExists(storageDirectories, 0);
      addStorageDirToListIfExists(storageDirectories, 1);
      addStorageDirToListIfExists(storageDirectories, 2);
      addStorageDirToListIfExists(storageDirectories, 3);
      
      return storageDirectories; 
    } 
    
    /**
     * Appends /storage/sdcardN only if it exists, is a writable directory and is not yet listed,
     * so this step adds no duplicates.
     */
    private static void addStorageDirToListIfExists(List<String> storageDirectories, int i) 
    {
		String dir = "/storage/sdcard" + i;
		File file = new File(dir);
		if(file.exists() && file.isDirectory() && file.canWrite() && !storageDirectories.contains(dir))
		{
			storageDirectories.add(dir);
		}
	}

    /**
     * Searches in three steps: the folder under the default external storage, then an existing
     * writable folder on any listed storage, then storages whose path contains ext. With orNot
     * false nothing is created, and the default path is returned even if missing. Example: the
     * default folder is missing and the list is /mnt/sdcard and /storage/extSdCard with no folder
     * on either; the last step skips /mnt/sdcard and, with orNot true, creates and returns the
     * folder under /storage/extSdCard.
     */
    public static String findOrCreate(String dirName, boolean orNot)
    {
       File sdCardDir = new File(Environment.getExternalStorageDirectory(), dirName);
       if(sdCardDir.exists() && sdCardDir.isDirectory()) return sdCardDir.getPath(); 
       
       List<String> sdCardDirs = getStorageDirectories();
       for(String dir : sdCardDirs)
       {
    	   File file = new File(dir, dirName);
    	   // An existing folder also has to pass testWrite before it is accepted.
    	   if(file.exists() && file.isDirectory() && file.canWrite() && testWrite(file)) return file.getPath();
       }
       
       for(String dir : sdCardDirs)
       {
    	   if(!dir.contains("ext")) continue;
    	   
    	   File file = new File(dir, dirName);
   		   if(orNot) file.mkdirs();
    	   if(file.exists()) return file.getPath();
       }
       
       // Default value
       if(orNot) sdCardDir.mkdirs();
       return sdCardDir.getPath();
    }
    
    /**
     * Extends the mount list with the default external storage and /mnt/extSdCard, the latter only
     * if it is a writable directory, without adding duplicates.
     */
    public static List<String> getStorageDirectoriesWithStdDir()
    {
    	List<String> sdCardDirs = getStorageDirectories();
   	    String sdCardDir = Environment.getExternalStorageDirectory().getPath();
	    if(!sdCardDirs.contains(sdCardDir)) sdCardDirs.add(sdCardDir);

	    String dir = "/mnt/extSdCard";
   	    if(!sdCardDirs.contains(dir))
   	    {
	    	File file = new File(dir);
	    	if(file.exists() && file.isDirectory() && file.canWrite())
	    		sdCardDirs.add(dir);
   	   	}
   	    
   	    return sdCardDirs;
    }
}
