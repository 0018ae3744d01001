/*
 * Sends a file to an HTTP server as a multipart/form-data POST, with optional basic
 * authentication, and returns the server's reply text or an error message. UploadFileInParts first
 * cuts the file into numbered part files with splitFile. It then sends each part through
 * UploadFile and deletes the part afterwards. UploadFile moves the shared progress bar through the
 * range 30 to 70 while it streams the file. slurp reads the response bodies. The timeout set
 * through setTimeout is applied only as the connect timeout.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.utils.Base64;
import de.alsanor.framework.rungps.coreuv.utils.FormatUtils;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Class providing functions to upload files to a web server as multipart form data
 */
public class FileUploader {
    UVProgressBar progressBar;
    /**
     * Zero or a negative value leaves the connection's default connect timeout in place.
     */
    int timeout = -1;

    public FileUploader(UVProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Every part except the last has the last three characters of fileName replaced by "part" plus
     * its index, and the last part keeps the original name. For example, "run.zip" in 3 parts is
     * sent as "run.part1", "run.part2" and "run.zip". Only the reply to the last upload is
     * returned, and the later parts are sent even if an earlier reply was an error.
     */
    public String UploadFileInParts(String absoluteFileName, String fileName, Map<String, String> form_params, String secure_url, String msg, String fileFieldName, String user, String password, long maxPartSize) {
        int parts = splitFile(absoluteFileName, maxPartSize);
        if(parts <= 0) return "ERROR: Cannot split file for upload";
        String ret = "";
        for(int i = 1; i <= parts; i++) {
            String partFileName = fileName;
            if(i < parts) {
                partFileName = partFileName.substring(0, partFileName.length() - 3);
                partFileName += "part" + i;
            }
            String partFile = absoluteFileName + "." + i;
            ret = UploadFile(partFile, partFileName, form_params, secure_url, msg, fileFieldName, user, password);
            // The temporary part is deleted whatever the upload returned.
            new File(partFile).delete(); // delete temporary part file
        }
        return ret; // return string from last upload reply
    }

    /**
     * Writes the parts to absoluteFileName plus ".1", ".2" and so on, and returns the number of
     * parts, or 0 on error. Reads are whole 1024-byte blocks, so a part can exceed maxPartSize by
     * up to 1023 bytes. For example, 2500 bytes with a limit of 1000 gives parts of 1024, 1024 and
     * 452 bytes, and the result is 3. A length that is an exact multiple of 1024, such as 2048,
     * leaves an empty third part.
     */
    int splitFile(String absoluteFileName, long maxPartSize) {
        try (FileInputStream fis = new FileInputStream(absoluteFileName)) {
            int partIndex = 1;
            byte[] buf = new byte[1024];
            while(true) {
                long bytesWritten = 0;
                int bytes = 0;
                try (FileOutputStream fos = new FileOutputStream(absoluteFileName + "." + partIndex)) {
                    while ((bytes = fis.read(buf)) > 0) {
                        fos.write(buf, 0, bytes);
                        bytesWritten += bytes;
                        if(bytesWritten >= maxPartSize) break;
                    }
                    fos.close();
                }
                // bytes holds the last read result. A positive value means the size limit ended
                // this part, so another part follows.
                if (bytes <= 0) break; // end of file
                partIndex++;
            }
            fis.close();
            return partIndex;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a preamble with one part per form parameter followed by the file part's header,
     * streams the file, then writes the closing boundary. Any exception returns its message. For
     * codes above 400, the error body is returned with HTML removed; otherwise the normal response
     * body is returned.
     */
    public String UploadFile(String absoluteFileName, String fileName, Map<String, String> form_params, String secure_url, String msg, String fileFieldName, String user, String password)
    {
        HttpURLConnection connection;
        DataOutputStream outputStream;
        String serverResponseMessage;
        String pathToOurFile = absoluteFileName;
        String urlServer = secure_url;

        int bytesAvailable, bufferSize;
        int BUFSIZE = 4096;

        File file = new File(pathToOurFile);
        try (FileInputStream fis = new FileInputStream(file)) {
            URL url = new URL(urlServer);
            connection = (HttpURLConnection) url.openConnection();

            if(timeout > 0) {
                connection.setConnectTimeout(timeout);
            }

            // Needs RunGPSBase's instance and user profile. If either is null, the resulting
            // exception is caught below and its message is returned.
            String userAgent = ThisApplication.appName + " " + RunGPSBase.version + " " + RunGPSBase.build + " " + RunGPSBase.getInstance().getUserProfile().userName;
            connection.addRequestProperty("User-Agent", userAgent);

            // Each part begins with "--" and this string, and the body ends with "--", this string
            // and "--".
            final String boundary = "*****";

            StringBuilder requestPostData = new StringBuilder();
            // write post parameters
            for(String key : form_params.keySet()) {
                requestPostData.append( "--" + boundary + "\r\n");
                requestPostData.append("Content-Disposition: form-data; name=\"" + key + "\"");
                requestPostData.append("\r\n");
                requestPostData.append("\r\n");
                requestPostData.append(form_params.get(key));
                requestPostData.append("\r\n");
            }

            requestPostData.append("--" + boundary + "\r\n");
            requestPostData.append("Content-Disposition: form-data; name=\"" + fileFieldName + "\"; filename=\"" + fileName + "\"\r\n");

            // The blank line separates the file part's headers from its content.
            requestPostData.append("\r\n"); // file data starts from this newline

            StringBuilder contentEndQuery = new StringBuilder();
            contentEndQuery.append("\r\n");
            contentEndQuery.append("--" + boundary + "--" + "\r\n");

            final String encoding = "UTF-8";

            long fileLen;
            // The length is read only to scale the progress bar.
            try (RandomAccessFile file_obj = new RandomAccessFile(absoluteFileName,"r")) {
                fileLen = file_obj.length();
            }

            connection.setDoInput(true);

            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // The Authorization header is added only when both user and password are non-null. It
            // carries "user:password" as UTF-8, encoded in Base64.
            if(user != null && password != null) {
                String userCredentials = user + ":" + password;
                String basicAuth = "Basic " + Base64.toBase64String(userCredentials.getBytes(encoding));
                connection.setRequestProperty ("Authorization", basicAuth);
            }

            // Set HTTP method to POST.
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // getOutputStream opens the connection, so every request property must already be set
            // by this point.
            outputStream = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low eight bits of each char of the preamble.
            outputStream.writeBytes(requestPostData.toString());

            bufferSize = BUFSIZE;
            byte[] buffer = new byte[bufferSize];

            long bytesWritten = 0;

            while ((bytesAvailable = fis.read(buffer, 0, bufferSize)) > 0) {
                outputStream.write(buffer, 0, bytesAvailable);
                bytesWritten += bytesAvailable;
                // Progress is 30 + 40 * written / length. For example, 2048 of 8192 bytes gives 30
                // + 10 = 40. An empty file never enters the loop, so the division is never by
                // zero.
                int subBarPercentWritten = (int)(bytesWritten * 40 / fileLen);
                progressBar.SetProgress(30 + subBarPercentWritten);
            }

            outputStream.writeBytes(contentEndQuery.toString());

            fis.close();
            outputStream.flush();
            outputStream.close();
        }
        catch (MalformedURLException ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
        try
        {// Get response
            // getResponseCode waits for the server's status line.
            int responseCode = connection.getResponseCode();
            if(responseCode > 400) {
                DataInputStream isErrorStream = new DataInputStream(connection.getErrorStream());
                serverResponseMessage = FormatUtils.deHtml(slurp(isErrorStream, 2048));
                return serverResponseMessage;
            }
        }
        catch(Exception ioex) {
            ioex.printStackTrace();
            return ioex.getMessage();
        }
        try {
            DataInputStream isFirstResponse = new DataInputStream(connection.getInputStream());
            serverResponseMessage = slurp(isFirstResponse, 2048);
            return serverResponseMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of bufferSize characters and closes it. Read
     * problems come back as text starting with "ERROR" instead of being thrown.
     */
    public static String slurp(final InputStream is, final int bufferSize) {
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        try (Reader in = new InputStreamReader(is, "UTF-8")) {
            for (;;) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0) break;
                out.append(buffer, 0, rsz);
            }
        }
        catch (UnsupportedEncodingException ex) {
            return "ERROR UnsupportedEncodingException " + ex.getMessage();
        }
        catch (IOException ex) {
            return "ERROR IOException " + ex.getMessage();
        }
        return out.toString();
    }

}
