/*
 * Uploads a recorded training as TCX to Smashrun, using OAuth2 access tokens that arrive in a
 * browser redirect. A single shared instance loads the stored token and its expiry from the user
 * profile. `upload` checks the token locally and against the auth endpoint; if either check fails,
 * it opens the authorisation page and polls for up to about 60 seconds. During that wait
 * `setAccessTokenFromURL` must be called from another thread, because `upload` blocks. `doUpload`
 * then converts the training with `TCXFromTraining` and posts the XML with the token in the query
 * string.
 */
package de.alsanor.framework.rungps.coreuv.components.upload_download.smashrun;

import android.util.Log;

import de.alsanor.framework.rungps.coreuv.components.help.HelpHelper;
import de.alsanor.framework.rungps.coreuv.components.upload_download.Poster;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.coreuv.data.user.UserProfile;
import de.alsanor.framework.rungps.frameworks.application.ThisApplication;
import de.alsanor.framework.rungps.guiuv.graphics.UVStdProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SmashrunUploader {
	
	/**
	 * The URL asks for response_type=token, so the token comes back inside the redirect URL, which
	 * `setAccessTokenFromURL` parses; the redirect_uri here must start with `redirectURL` for that
	 * method's prefix check to accept the callback.
	 */
	public static String authenticateURL = 
		"https://secure.smashrun.com/oauth2/authenticate?response_type=token" + 
		"&client_id=YOUR_CLIENT_ID" + 
		"&secret=YOUR_CLIENT_SECRET" +
		"&redirect_uri=https://www.tracker.example/smashrun/";
	public static String redirectURL = "https://www.tracker.example/smashrun/";
	/**
	 * `doUpload` appends the access token to this activities endpoint and posts the TCX document
	 * to it.
	 */
	public static String accessCodeURL = "https://api.smashrun.com/v1/my/activities?access_token=";
	public static String checkAccessCodeURL = "https://api.smashrun.com/v1/auth/";
	
	/**
	 * Created eagerly, so the constructor reads the user profile when the class is first used;
	 * `RunGPSBase` must already hold a profile by then.
	 */
	private static SmashrunUploader instance = new SmashrunUploader();
	
	/**
	 * Volatile so a token written by `setAccessTokenFromURL` on one thread is seen by the polling
	 * loop in `upload` running on another.
	 */
	volatile String accessToken;
	volatile long expiryTimestampMillis;
	
	private SmashrunUploader() {
		
		UserProfile user = RunGPSBase.getInstance().getUserProfile();
		accessToken = user.GetExtendedParameter("smashrunAccessToken", "");
		// Missing values fall back to "" and 0, which `hasValidAccessToken` treats as having no
		// token.
		expiryTimestampMillis = user.GetExtendedParameterAsLong("smashrunAccessTokenExpiryTimestamp", 0);
	}
	
	public static SmashrunUploader getInstance() {
		return instance;
	}
	
	/**
	 * An expiry of 0 is the "no token" marker; `upload` sets it to force a fresh authorisation.
	 */
	public boolean hasValidAccessToken() {
		if(expiryTimestampMillis == 0) return false;
		if(accessToken == null) return false;
		if(accessToken.length() == 0) return false;
		if(System.currentTimeMillis() >= expiryTimestampMillis) return false;
		return true;
	}
	
	/**
	 * Accepts the token only if the endpoint answers with JSON whose "token" field is longer than
	 * 10 characters; a null response or a missing field (getString throws JSONException) gives
	 * false.
	 */
	private boolean checkAccessToken() {
		Poster poster = new Poster(new UVStdProgressBar());
		String response = poster.get(checkAccessCodeURL + accessToken);
		if(response == null) return false;
		try {
			JSONObject o = new JSONObject(response);
			String token = o.getString("token");
			if(token == null) return false;
			if(token.length() > 10) return true;
			return false;
		} catch(JSONException e) {
			return false;
		}
	}
	
	/**
	 * Clears only the persisted copy; the in-memory token and expiry are left as they are.
	 */
	void removeAccessToken() {
		UserProfile user = RunGPSBase.getInstance().getUserProfile();
		user.RemoveExtendedParameter("smashrunAccessToken");
		user.RemoveExtendedParameter("smashrunAccessTokenExpiryTimestamp");
	}
	
	UVStdProgressBar progressBar;
	
	/**
	 * Keeps the progress bar for `doUpload`; this call can block the calling thread for about a
	 * minute while waiting for authorisation.
	 */
	public boolean upload(TrainingProfile trainingProfile, UVStdProgressBar progressBar) {
		this.progressBar = progressBar;
		if(!hasValidAccessToken() || !checkAccessToken()) {
			// Zeroing the expiry makes `hasValidAccessToken` false, so the wait below lasts until
			// a new token is set instead of ending on the old one.
			expiryTimestampMillis = 0;
			HelpHelper.OpenBrowser(authenticateURL, true);
			int loopCounter = 0;
			// 120 rounds of 500 ms bound the wait to about 60 seconds; interrupts are swallowed
			// and the loop keeps polling.
			while(hasValidAccessToken() == false && loopCounter++ < 120) try {
				Thread.sleep(500);
			} catch(InterruptedException ie) {}
		}
		// If no token arrived in time, gives up without contacting the upload endpoint.
		if(hasValidAccessToken() == false) return false;
		return doUpload(trainingProfile);
	}
	
	/**
	 * Example: ".../smashrun/#access_token=abc123&expires_in=3600&token_type=bearer" yields token
	 * "abc123" and an expiry of now plus 3600 s. Returns false if the prefix differs or either key
	 * is absent; a non-numeric expires_in throws NumberFormatException.
	 */
	public boolean setAccessTokenFromURL(String URL) {
		// expected form: <redirectURL>#access_token=...&expires_in=<seconds>&...
		if(URL.startsWith(redirectURL) == false) return false;
		int offset = URL.indexOf("access_token=");
		if(offset <= 0) return false;
		// 13 is the length of "access_token="; the token runs to the next '&' or to the end of the
		// URL.
		String URL2 = URL.substring(offset + 13);
		int offset2 = URL2.indexOf('&');
		if(offset2 > 0) URL2 = URL2.substring(0, offset2);
		String accessToken = URL2;
		
		int offset1 = URL.indexOf("expires_in=");
		if(offset1 <= 0) return false;
		// 11 is the length of "expires_in=".
		URL2 = URL.substring(offset1 + 11);
		offset2 = URL2.indexOf('&');
		if(offset2 > 0) URL2 = URL2.substring(0, offset2);
		int expiresInSeconds = Integer.parseInt(URL2);
		Calendar expiryTimestamp = Calendar.getInstance();
		expiryTimestamp.add(Calendar.SECOND, expiresInSeconds);
		
		this.accessToken = accessToken;
		expiryTimestampMillis = expiryTimestamp.getTimeInMillis();
		
		UserProfile user = RunGPSBase.getInstance().getUserProfile();
		user.SetExtendedParameter("smashrunAccessToken", this.accessToken);
		user.SetExtendedParameter("smashrunAccessTokenExpiryTimestamp", String.valueOf(expiryTimestampMillis));
		
		return true;
	}
	
	/**
	 * Posts the parameters as the request body. For status 400 and above it reads the error
	 * stream, so error bodies are returned too. It returns "" if no stream is available and null
	 * on I/O failure. Response lines are concatenated without separators.
	 */
	private String sendPostRequest(String url, String urlParameters) {
		HttpURLConnection conn = null;
		OutputStreamWriter writer = null;
		BufferedReader rd = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();		
			conn.setDoOutput(true);
			writer = new OutputStreamWriter(conn.getOutputStream());
		
			writer.write(urlParameters);
			writer.flush();
			
			StringBuffer answer = new StringBuffer();
			InputStream in = (conn.getResponseCode() < 400) ? conn.getInputStream() : conn.getErrorStream();
			if(in == null) return answer.toString();
			rd = new BufferedReader(new InputStreamReader(in));
			
			String s = null;
			while((s = rd.readLine()) != null) answer.append(s);
			writer.close();
			rd.close();
			return answer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(writer != null) try { writer.close(); } catch(IOException e) {}
			if(rd != null) try { rd.close(); } catch(IOException e) {}
			if(conn != null) conn.disconnect();
		}
	}
	
	/**
	 * Sends the text as a UTF-8 entity with the given content type and returns the response body,
	 * ending every line with "\n". An IOException is not thrown but returned as "ERROR: " plus its
	 * message, so callers must inspect the text.
	 */
	private String uploadText(String url, String text, Map<String,String> params, String accessCode, String contentType) 
			throws UnsupportedEncodingException 
	{
		HttpClient httpclient = new DefaultHttpClient();
		InputStream is = null;
		try
		{
			HttpPost httppost = new HttpPost(url);
			StringEntity entity = new StringEntity(text, "UTF-8");
			entity.setContentType(contentType + ";charset=UTF-8");
			entity.setContentEncoding(new BasicHeader("Content-Type", 
					contentType + ";charset=UTF-8"));
			
			httppost.setEntity(entity);
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity respoEntity = response.getEntity();
			is = respoEntity.getContent();
			LineNumberReader	reader = new LineNumberReader(new InputStreamReader(is));
			StringBuilder builder = new StringBuilder();
			String line;
			while((line=reader.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
			reader.close();
			is.close();
			return builder.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "ERROR: " + e.getMessage();
		}
		finally
		{
			if(is != null) try { is.close(); } catch(IOException e) {}
			// A new client is created per call, so its connection manager is shut down here to
			// release its connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Exchanges an authorisation code at the token endpoint and returns the raw response text, or
	 * null on I/O failure.
	 */
	public String getAccessCode(String authCode) {
		String urlParameters = 
			"grant_type=authorization_code" + 
			"&client_id=YOUR_CLIENT_ID" + 
			"&secret=YOUR_CLIENT_SECRET" +
			"&redirect_uri=http://www.tracker.example" +
			"&code=" + authCode;
		return sendPostRequest("https://secure.smashrun.com/oauth2/token", urlParameters);
	}

	/**
	 * Progress moves to 20, 50 and 100. These trainings return true without contacting the server:
	 * manual ones, those with fewer than 10 protocol entries, those without a recorded position,
	 * and those whose TCX has no trackpoints.
	 */
	private boolean doUpload(TrainingProfile trainingProfile) {
		progressBar.SetProgress(20);
		
		if(trainingProfile.IsManual()) return true;
		if(trainingProfile.getTrainingProtocol().size() < 10) return true;
		if(trainingProfile.getFirstRecordedPositionTrainingEntry() == null) return true;
		
		TCXFromTraining tcxFromTraining = new TCXFromTraining();
		String xml = tcxFromTraining.makeTCX(trainingProfile);
		if(tcxFromTraining.getTotalNrOfTrkPtsAdded() == 0) return true;
		// `makeTCX` reports failure as text beginning with "ERROR".
		if(xml.startsWith("ERROR")) return false;
		progressBar.SetProgress(50);
		
		Log.d(ThisApplication.appName, "access_code set");
		String answer = null;
		try {
			answer = uploadText(accessCodeURL + accessToken, xml, new HashMap<String,String>(), 
					accessToken, "application/vnd.garmin.tcx+xml");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		progressBar.SetProgress(100);
		Log.d(ThisApplication.appName, "response " + answer);
		if(answer == null) return false;
		// Success is judged only by "activityids" appearing in the response, ignoring case; an
		// "ERROR: " string from `uploadText` fails this test.
		if(answer.toLowerCase(Locale.ENGLISH).contains("activityids")) return true;
		return false;
	}
}
