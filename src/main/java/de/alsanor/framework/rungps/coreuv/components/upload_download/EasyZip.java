/*
 * Works on one archive path given at construction. Expand unpacks every entry of that ZIP below a
 * target folder and reports success only through its return value. Create writes listed files,
 * resolved against a base directory, into a new ZIP and stores a failure message that getError
 * returns. Each entry's time comes from a caller-supplied map or from the file's last-modified
 * time. A date and time written into the file name of the form
 * year-month-day_hour-minute-second_rest overrides both.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import android.util.Log;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class EasyZip {
    String filepath;
    String error;
    final long MIN_TICKS = 631452984963219664L;
    /**
     * Matches names that begin with "20", then a dash-separated date, an underscore, a
     * dash-separated time and another underscore, with anything after that.
     */
    Pattern filenameWithDateRegExp = Pattern.compile("^20..-..-..\\_..-..-..\\_.*");

    public EasyZip(String filepath) {
        this.filepath = filepath;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns true only after the last entry has been read. On any IOException it returns false,
     * and files extracted before the failure stay on disk.
     */
    public boolean Expand(String targetPath) {

        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try{

            File folder = new File(targetPath);
            if(!folder.exists()){
                // Only the last folder level is created here, so the parent of targetPath must
                // already exist.
                folder.mkdir();
            }
            // The canonical form with a trailing separator is needed so that a sibling such as
            // "out2" does not pass the prefix check for "out".
            String folderPrefix = folder.getCanonicalPath();
            if(!folderPrefix.endsWith(File.separator)) {
                folderPrefix += File.separator;
            }

            zis = new ZipInputStream(new FileInputStream(filepath));
            ZipEntry ze = zis.getNextEntry();

            while(ze != null){

                String fileName = ze.getName();
                File newFile = new File(folder, fileName);

                // The target path must be checked whether it really lies within the destination folder.
                // Otherwise there is a security problem with directory traversal.
                if(!newFile.getCanonicalPath().startsWith(folderPrefix)) {
                    // Entries that resolve outside the folder are skipped without making Expand
                    // fail.
                    ze = zis.getNextEntry(); // try next entry
                    continue;
                }

                Log.d(ThisApplication.appName,"file unzip : " + newFile.getAbsoluteFile());

                //create all non existing folders
                //else you will hit FileNotFoundException for compressed folder
                new File(newFile.getParent()).mkdirs();
                if(ze.isDirectory()) {
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }

                // An existing file of the same name is overwritten.
                fos = new FileOutputStream(newFile);

                int len;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                // Each stream is closed per entry. The finally block closes the last one again,
                // which has no further effect on a FileOutputStream.
                fos.close();
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            return true;
        }catch(IOException ex){
            ex.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
            closeQuietly(zis);
        }
    }

    /**
     * Closing ignores null and swallows IOException, so cleanup in a finally block never replaces
     * the method's own result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Uses the relative names as entry names and supplies no explicit timestamps.
     */
    public boolean Create(String baseDir, Vector<String> filenames) {
        return Create(baseDir, filenames, true, new HashMap<String, Long>());
    }

    /**
     * Returns false, with error set, on any exception, and a partly written archive may remain at
     * filepath. When two files map to the same entry name, only the first is archived.
     */
    public boolean Create(String baseDir, Vector<String> filenames, boolean storeWithFullPathName, Map<String,Long> lastModifiedTimestamps) {
        byte[] buffer = new byte[1024];
        ZipOutputStream zipOutputStream = null;
        FileInputStream fileInputStream = null;

        try {

            zipOutputStream = new ZipOutputStream(new FileOutputStream(filepath));

            HashSet<String> zipped = new HashSet<String>();

            for(String ziplist : filenames) {
                String filepath = baseDir + File.separatorChar + ziplist;
                filepath = filepath.replace("\\\\", "\\");
                filepath = filepath.replace("\\\\", "\\");
                // Built from the relative name; it is used for the entry name and for the date
                // read from the name below.
                File zipFile = new File(ziplist);

                String entryName = storeWithFullPathName ? ziplist : zipFile.getName();
                // With storeWithFullPathName false, "a/x.gpx" and "b/x.gpx" both become "x.gpx",
                // and only the first is added.
                if(zipped.contains(entryName)) continue; // filename collision, ignore
                zipped.add(entryName);

                fileInputStream = new FileInputStream(filepath);
                ZipEntry zipEntry = new ZipEntry(entryName);
                Date fileDateTime;
                // The map is looked up by the relative name as it was passed in, not by the
                // resolved path.
                Long explicitlySetFilesSystemDateTime = lastModifiedTimestamps.get(ziplist);
                if(explicitlySetFilesSystemDateTime != null) {
                    fileDateTime = new Date(explicitlySetFilesSystemDateTime);
                } else {
                    fileDateTime = new Date(new File(filepath).lastModified());
                }
                if(filenameWithDateRegExp.matcher(zipFile.getName()).matches()) {
                    // find correct file time in the filename
                    try {
                        // Splitting on underscores gives the date as element 0, the time as
                        // element 1 and the rest of the name after that.
                        String[] arr = zipFile.getName().split("\\_"); // see filenameWithDateRegExp, the first two elements split by _ are suitable here
                        String[] dateSpl = arr[0].split("-");
                        int year = Integer.parseInt(dateSpl[0]);
                        int month = Integer.parseInt(dateSpl[1]);
                        int day = Integer.parseInt(dateSpl[2]);
                        String[] timeSpl = arr[1].split("-");
                        int hour = Integer.parseInt(timeSpl[0]);
                        int minute = Integer.parseInt(timeSpl[1]);
                        int sec = Integer.parseInt(timeSpl[2]);
                        // GregorianCalendar months start at zero, hence month-1. The fields are
                        // read in the default time zone.
                        GregorianCalendar cal = new GregorianCalendar(year, month-1, day, hour, minute, sec);
                        fileDateTime = cal.getTime();
                    } catch(Exception ignored) {
                        // ignore exceptions
                    }
                }
                zipEntry.setTime(fileDateTime.getTime());

                zipOutputStream.putNextEntry(zipEntry);

                int length;
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }

                // Each input stream is closed per file, so the finally block only has to deal with
                // the last one.
                fileInputStream.close();
                zipOutputStream.closeEntry();

            }

            zipOutputStream.close();
        }
        catch (Exception e)
        {
            error = "Error writing to archive file: " + e.getMessage();
            return false;
        }
        finally
        {
            closeQuietly(fileInputStream);
            closeQuietly(zipOutputStream);
        }
        return true;
    }
}
