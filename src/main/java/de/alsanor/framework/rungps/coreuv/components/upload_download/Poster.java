/*
 * Sends HTTP requests through URLConnection and either returns the response body as text or
 * streams it into a file, reporting coarse progress (20, 40, 60, 80) to a replaceable
 * UVProgressBar. The one-argument forms split a URL at its first '?' so that the query becomes the
 * request body, while get and getFile pass a null body so nothing is written. Failures are never
 * thrown: post returns ERROR_TOKEN plus the exception message, and downloadAsFile returns null on
 * success and that same error string otherwise.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVProgressBar;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class Poster {
    /**
     * Charset name; TrainingUploader uses it to turn the password into bytes before Base64
     * encoding.
     */
    static final String encoding = "UTF-8";
    /**
     * Prefix of every failure string from post and downloadAsFile, followed by a space and the
     * exception message (the text "null" when the message is null), so callers can test a reply
     * with startsWith.
     */
    public static final String ERROR_TOKEN = "ERROR:";
    boolean stopActionRequested = false;
    UVProgressBar progressBar;

    public Poster(UVProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Replaces the caller's bar with a fresh UVStdProgressBar, so progress from a request that is
     * still running no longer reaches the caller.
     */
    public void RequestStopAction() {
        stopActionRequested = true;
        this.progressBar = new UVStdProgressBar();
    }

    public void SetProgressBar(UVProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public String get(String targetURL) {
        return post(targetURL, null);
    }

    public String post(String targetURL) {
        String urlParameters = "";
        int qpos = targetURL.indexOf('?');
        if (qpos > 0) {
            urlParameters = targetURL.substring(qpos + 1);
            targetURL = targetURL.substring(0, qpos);
        }
        return post(targetURL, urlParameters);
    }

    /**
     * A null urlParameters leaves output disabled, which gives a plain GET for HTTP. Any non-null
     * value, even an empty one, enables output and is written as the body, which makes
     * HttpURLConnection send a POST. Each response line gets a trailing '\n', so a one-line reply
     * "OK" comes back as "OK\n".
     */
    public String post(String targetURL, String urlParameters) {
        URL url;
        URLConnection connection;
        StringBuilder response = new StringBuilder();
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        try {
            url = new URL(targetURL);

            progressBar.SetProgress(20);
            connection = url.openConnection();
            // Both headers are set before getOutputStream or getInputStream, because URLConnection
            // rejects request properties once it is connected.
            connection.setRequestProperty ("REFERER", ThisApplication.url);
            connection.setRequestProperty ("USER-AGENT", ThisApplication.appName
            		+ " for Android " + RunGPSBase.version + " build " + RunGPSBase.build);

            if (urlParameters != null) {
                connection.setDoOutput(true);
                progressBar.SetProgress(40);
                wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(urlParameters);
                wr.flush();
            }

            progressBar.SetProgress(60);
            // getInputStream sends the request and waits for the reply. An HTTP error status shows
            // up here as an IOException and becomes an ERROR_TOKEN string.
            rd = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\n');
            }
            if (wr != null) wr.close();
            rd.close();
            progressBar.SetProgress(80);

        } catch (Exception e) {
            return ERROR_TOKEN + " " + e.getMessage();
        } finally {
            if (wr != null) try {
                wr.close();
            } catch (IOException e1) {
            }
            if (rd != null) try {
                rd.close();
            } catch (IOException e1) {
            }
        }
        return response.toString();
    }

    /**
     * A null body, so this is a plain GET whose reply is saved to targetFilePath.
     */
    public String getFile(String targetURL, String targetFilePath) {
        return downloadAsFile(targetURL, null, targetFilePath);
    }

    public String downloadAsFile(String targetURL, String targetFilePath) {
        String urlParameters = "";
        int qpos = targetURL.indexOf('?');
        if (qpos > 0) {
            urlParameters = targetURL.substring(qpos + 1);
            targetURL = targetURL.substring(0, qpos);
        }
        return downloadAsFile(targetURL, urlParameters, targetFilePath);
    }

    /**
     * Sets up the request the same way as post, but copies the reply bytes unchanged to
     * targetFilePath in 2048-byte chunks; the loop ends when read returns -1. Progress stops at
     * 60.
     */
    public String downloadAsFile(String targetURL, String urlParameters, String targetFilePath) {
        URL url;
        URLConnection connection;

        OutputStreamWriter wr = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            url = new URL(targetURL);

            progressBar.SetProgress(20);
            connection = url.openConnection();
            connection.setRequestProperty ("REFERER", ThisApplication.url);
            connection.setRequestProperty ("USER-AGENT", ThisApplication.appName
            		+ " for Android " + RunGPSBase.version + " build " + RunGPSBase.build);

            if (urlParameters != null) {
                connection.setDoOutput(true);
                progressBar.SetProgress(40);
                wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(urlParameters);
                wr.flush();
            }

            progressBar.SetProgress(60);
            is = connection.getInputStream();
            fos = new FileOutputStream(targetFilePath);

            int size = 0;
            byte[] buf = new byte[2048];
            while ((size = is.read(buf)) > 0) {
                fos.write(buf, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_TOKEN + " " + e.getMessage();
        } finally {
            // Each stream is closed in its own try, so an IOException on one does not stop the
            // others from closing.
            if (fos != null) try {
                fos.close();
            } catch (IOException e1) {
            }
            if (wr != null) try {
                wr.close();
            } catch (IOException e1) {
            }
            if (is != null) try {
                is.close();
            } catch (IOException e) {
            }
        }
        return null;
    }
}
