/*
 * Stand-in for the servers the app talks to, which can't be had here: the sport portal (accounts,
 * registration, live tracking, web cart, training and placemark uploads, route search, location
 * lookup), its route planner and place and user services, GPSies, Outdooractive, OpenStreetMap's
 * GPX upload, GeoNames' Wikipedia search, Smashrun, the error log and the map tile servers.
 * One local HTTP server (the JDK's com.sun.net.httpserver) on a free loopback port answers each
 * endpoint in the format the app's parser reads, from its own stored state: accounts that
 * registration creates, uploaded trainings (parts joined), placemarks, positions of live-tracked
 * users, web cart items, routes, Wikipedia-style articles and places a run gives it. A route
 * between two points is a plain line of points; a map tile is a plain image showing its z/x/y.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
	/** An uploaded file: who sent it, its name (a training's folder name), its bytes and form fields. */
	public static class Upload {
		public String user, name;
		public byte[] data;
		public final Map<String, String> fields = new HashMap<>();
	}

	static class Route {
		int id;
		String title, description, kml;
		double lat, lon, lengthM;
	}

	/** user name -> password */
	public final Map<String, String> accounts = new ConcurrentHashMap<>();
	/** Training archives uploaded to the portal, by the training id given back. */
	public final Map<Integer, Upload> trainings = new ConcurrentHashMap<>();
	public final List<Upload> gpsiesUploads = new Vector<>(), osmUploads = new Vector<>();
	/** Placemarks uploaded, as posted, with "owner". */
	public final List<Map<String, String>> placemarks = new Vector<>();
	/** Last ping of each user, as posted, with "timestamp". */
	public final Map<String, Map<String, String>> positions = new ConcurrentHashMap<>();
	public final List<Map<String, String>> errorReports = new Vector<>();
	/** TCX texts uploaded to Smashrun. */
	public final List<String> smashrunActivities = new Vector<>();

	final Map<String, List<String>> carts = new ConcurrentHashMap<>();
	final Map<String, ByteArrayOutputStream> pendingParts = new ConcurrentHashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Integer> currentPlans = new ConcurrentHashMap<>();
	final List<Route> routes = new Vector<>();
	final List<String[]> articles = new Vector<>(), places = new Vector<>();
	final List<String> tokens = new Vector<>();
	int nextId = 1;
	HttpServer http;

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.http.createContext("/", ex -> {
			try {
				s.handle(ex);
			} catch (Exception e) {
				send(ex, 500, ("ERROR: " + e).getBytes(StandardCharsets.UTF_8));
			}
		});
		s.http.start();
		return s;
	}

	/** The server's root, e.g. http://127.0.0.1:port/ */
	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	synchronized int newId() {
		return nextId++;
	}

	/** Stores a route (KML) that route searches find near its first point; returns its id. */
	public int addRoute(String title, String description, String kml) {
		Route r = new Route();
		r.id = newId();
		r.title = title;
		r.description = description;
		r.kml = kml;
		Matcher m = Pattern.compile("<coordinates>([^<]*)</coordinates>").matcher(kml);
		double lat = 0, lon = 0;
		for (int i = 0; m.find(); ) {
			for (String c : m.group(1).trim().split("\\s+")) {
				String[] v = c.split(",");
				double la = Double.parseDouble(v[1]), lo = Double.parseDouble(v[0]);
				if (i++ == 0) {
					r.lat = la;
					r.lon = lo;
				} else r.lengthM += distance(lat, lon, la, lo);
				lat = la;
				lon = lo;
			}
		}
		routes.add(r);
		return r.id;
	}

	/**
	 * Puts an item into the user's web cart: kind 1 a route (KML), 2 a training (GPX), 3 a training
	 * plan (TML, also the user's current plan), 5 a map atlas, 6 a skin (zip), each with its name
	 * and content; kind 4 a waypoint, given as "kind|lat|lon|name|url|description", no content.
	 */
	public void addCartItem(String user, int kind, String name, byte[] content) {
		String line;
		if (kind == 1) line = "1 " + addRoute(name, "", new String(content, StandardCharsets.UTF_8)) + " " + name;
		else if (kind == 2 || kind == 3) {
			int id = newId();
			files.put(kind + "/" + id, content);
			if (kind == 3) currentPlans.put(user, id);
			line = kind + " " + id + " " + name;
		} else if (kind == 4) line = "4 " + newId() + "|" + name;
		else {
			files.put(kind + "/" + name, content);
			line = kind + " " + name;
		}
		carts.computeIfAbsent(user, u -> new Vector<>()).add(line);
	}

	public void addArticle(String lang, String title, String summary, String url, double lat, double lng) {
		articles.add(new String[] { lang, title, summary, url, "" + lat, "" + lng });
	}

	public void addPlace(String name, String countryName, double lat, double lng) {
		places.add(new String[] { name, countryName, "" + lat, "" + lng });
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		boolean multipart = type != null && type.startsWith("multipart/form-data");
		Map<String, String> p = new HashMap<>();
		params(p, ex.getRequestURI().getRawQuery());
		if (!multipart) params(p, new String(body, StandardCharsets.UTF_8));
		String user = b64(p.get("usr"));
		boolean authenticated = user != null && b64(p.get("pwd")) != null && b64(p.get("pwd")).equals(accounts.get(user));
		Matcher tile = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);

		if (path.endsWith("/authenticate.jsp"))
			text(ex, authenticated ? "<AUTHENTICATED/>" : "<NOTAUTHENTICATED/>");
		else if (path.endsWith("/validateLogin.do"))
			text(ex, b64(p.get("password")) != null && b64(p.get("password")).equals(accounts.get(p.get("user")))
					? "<AUTHENTICATED/>" : "<NOTAUTHENTICATED/>");
		else if (path.endsWith("/services/registerV1.jsp")) {
			String known = accounts.putIfAbsent(user, b64(p.get("pwd")));
			text(ex, known == null ? "[2]" : authenticated ? "[1]" : "[0]");
		} else if (path.endsWith("/services/ping.jsp")) {
			if (!authenticated) {
				text(ex, "<NOTAUTHENTICATED/>");
				return;
			}
			p.put("timestamp", "" + System.currentTimeMillis());
			positions.put(user, p);
			double lat = number(p.get("lat")), lng = number(p.get("lng"));
			StringBuilder friends = new StringBuilder();
			int n = 0;
			for (Map.Entry<String, Map<String, String>> e : positions.entrySet()) {
				Map<String, String> o = e.getValue();
				double la = number(o.get("lat")), lo = number(o.get("lng"));
				if (e.getKey().equals(user) || distance(lat, lng, la, lo) > 50000) continue;
				friends.append('\n').append(e.getKey()).append(' ').append(la).append(' ').append(lo).append(' ')
						.append(o.get("timestamp")).append(' ').append(location(la, lo));
				n++;
			}
			text(ex, "<AUTHENTICATED/>You are near " + n + " users" + friends);
		} else if (path.endsWith("/services/findUsersV1.jsp")) {
			double[] box = box(p.get("BBOX"));
			long since = System.currentTimeMillis() - (long) number(p.get("maxAgeOfRecordMin")) * 60000;
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, Map<String, String>> e : positions.entrySet()) {
				Map<String, String> o = e.getValue();
				double la = number(o.get("lat")), lo = number(o.get("lng"));
				if (inside(box, la, lo) && Long.parseLong(o.get("timestamp")) >= since)
					s.append(e.getKey()).append('|').append(la).append('|').append(lo).append('|')
							.append(o.get("timestamp")).append('|').append(location(la, lo)).append("|0\n");
			}
			text(ex, s.toString());
		} else if (path.endsWith("/services/getCartItemsV4.jsp"))
			text(ex, authenticated ? String.join("\n", carts.getOrDefault(user, new ArrayList<>())) : "<NOTAUTHENTICATED/>");
		else if (path.endsWith("/services/clearCartItems.jsp")) {
			carts.remove(p.get("userName"));
			text(ex, "OK");
		} else if (path.endsWith("/routePlanner/dlServices/kml.jsp")) {
			for (Route r : routes)
				if (("" + r.id).equals(p.get("routeID"))) {
					text(ex, r.kml);
					return;
				}
			send(ex, 404, new byte[0]);
		} else if (path.endsWith("/routePlanner/dlServices/trainingGPX.jsp"))
			file(ex, "2/" + p.get("trainingID"));
		else if (path.endsWith("/services/trainingplan/trainingplanTML.jsp")) {
			Integer id = "-1".equals(p.get("trainingPlanID")) ? currentPlans.get("" + user) : Integer.valueOf(p.get("trainingPlanID"));
			byte[] plan = authenticated && id != null ? files.get("3/" + id) : null;
			text(ex, plan == null ? "<NOPLAN/>" : new String(plan, StandardCharsets.UTF_8));
		} else if (path.contains("/tools/ratlasManager/ratlas/"))
			file(ex, "5/" + path.substring(path.lastIndexOf('/') + 1));
		else if (path.contains("/tools/skins/"))
			file(ex, "6/" + path.substring(path.indexOf("/tools/skins/") + 13, path.lastIndexOf('/')));
		else if (path.endsWith("/services/uploadTrainingArchiveV3.jsp")) {
			Upload u = multipart(body, type);
			String agent = ex.getRequestHeaders().getFirst("User-Agent");
			u.user = agent.substring(agent.lastIndexOf(' ') + 1);
			String f = u.name;
			u.name = f.substring(0, f.lastIndexOf('_'));
			String pwd = b64(f.substring(f.lastIndexOf('_') + 1, f.lastIndexOf('.')));
			if (pwd == null || !pwd.equals(accounts.get(u.user))) {
				text(ex, "ERROR: not authenticated");
				return;
			}
			ByteArrayOutputStream parts = pendingParts.computeIfAbsent(u.user + "/" + u.name, k -> new ByteArrayOutputStream());
			parts.write(u.data);
			if (!f.endsWith(".zip")) {
				text(ex, "OK");
				return;
			}
			pendingParts.remove(u.user + "/" + u.name);
			u.data = parts.toByteArray();
			int id = newId();
			trainings.put(id, u);
			text(ex, "SUCCESS trainingID " + id);
		} else if (path.endsWith("/upload.do")) {
			Upload u = multipart(body, type);
			u.name = u.name.substring(0, u.name.lastIndexOf('_'));
			gpsiesUploads.add(u);
			text(ex, "OK");
		} else if (path.endsWith("/api/0.6/gpx/create")) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String[] credentials = auth == null ? new String[0] : b64(auth.substring(6)).split(":", 2);
			if (credentials.length < 2 || !credentials[1].equals(accounts.get(credentials[0]))) {
				send(ex, 401, "Couldn't authenticate you".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Upload u = multipart(body, type);
			u.user = credentials[0];
			osmUploads.add(u);
			text(ex, "" + newId());
		} else if (path.endsWith("/services/getTrainingIDV1.jsp")) {
			for (Map.Entry<Integer, Upload> e : trainings.entrySet())
				if (authenticated && e.getValue().user.equals(user) && e.getValue().name.equals(p.get("trainingDir"))) {
					text(ex, "trainingID={" + e.getKey() + "}");
					return;
				}
			text(ex, "NOTFOUND");
		} else if (path.endsWith("/services/uploadPlacemarkFromAppV1.jsp")) {
			if (authenticated) {
				p.put("owner", user);
				placemarks.add(p);
			}
			text(ex, authenticated ? "<SUCCESS/>" : "<NOTAUTHENTICATED/>");
		} else if (path.endsWith("/services/geoname/findPlaces.jsp")) {
			double[] box = box(p.get("BBOX"));
			StringBuilder s = new StringBuilder("<geonames>");
			for (int i = 0; i < places.size(); i++) {
				String[] pl = places.get(i);
				if (inside(box, number(pl[2]), number(pl[3])))
					s.append(element("geoname", "name", pl[0], "fcl", "P", "fcode", "PPL", "geonameId", "" + i, "lat", pl[2], "lng", pl[3]));
			}
			for (int i = 0; i < placemarks.size(); i++) {
				Map<String, String> pm = placemarks.get(i);
				if (pm.get("owner").equals(user) && inside(box, number(pm.get("lat")), number(pm.get("lng"))))
					s.append(element("geoname", "name", pm.get("title"), "fcl", "GSU", "fcode", pm.get("placemarkSubType"),
							"geonameId", "pm" + i, "lat", pm.get("lat"), "lng", pm.get("lng")));
			}
			text(ex, s + "</geonames>");
		} else if (path.endsWith("/services/geoname/search.jsp")) {
			String name = b64(p.get("name")).toLowerCase(Locale.ROOT);
			StringBuilder s = new StringBuilder("<geonames>");
			for (String[] pl : places)
				if (pl[0].toLowerCase(Locale.ROOT).contains(name))
					s.append(element("geoname", "name", pl[0], "countryName", pl[1], "lat", pl[2], "lng", pl[3]));
			text(ex, s + "</geonames>");
		} else if (path.endsWith("/services/getLocation.jsp")) {
			String[] pl = nearestPlace(number(p.get("lat")), number(p.get("lng")));
			text(ex, pl == null ? "<locations/>" : "<locations><location cityName=\"" + escape(pl[0])
					+ "\" countryName=\"" + escape(pl[1]) + "\"/></locations>");
		} else if (path.endsWith("/findNearbyWikipedia")) {
			double lat = number(p.get("lat")), lng = number(p.get("lng"));
			List<String[]> found = new ArrayList<>();
			for (String[] a : articles)
				if (a[0].equals(p.get("lang")) && distance(lat, lng, number(a[4]), number(a[5])) <= number(p.get("radius")) * 1000)
					found.add(a);
			found.sort((a, b) -> Double.compare(distance(lat, lng, number(a[4]), number(a[5])), distance(lat, lng, number(b[4]), number(b[5]))));
			StringBuilder s = new StringBuilder("<geonames>");
			for (String[] a : found.subList(0, Math.min(found.size(), (int) number(p.get("maxRows")))))
				s.append(element("entry", "lang", a[0], "title", a[1], "summary", a[2], "wikipediaUrl", a[3], "lat", a[4], "lng", a[5]));
			text(ex, s + "</geonames>");
		} else if (path.endsWith("/routePlanner/services/routeV3.jsp")) {
			double flat = number(p.get("flat")), flon = number(p.get("flon")), tlat = number(p.get("tlat")), tlon = number(p.get("tlon"));
			// The answer is a straight line from the "from" point to the "to" point, not a route
			// along roads or paths. It has a point about every 200 m and never fewer than 3, so a
			// 1 km request gives 1000 / 200 + 2 = 7 points.
			int n = Math.max(3, (int) (distance(flat, flon, tlat, tlon) / 200) + 2);
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < n; i++)
				s.append(flat + (tlat - flat) * i / (n - 1)).append(',').append(flon + (tlon - flon) * i / (n - 1)).append(",2,0\n");
			text(ex, s.toString());
		} else if (path.endsWith("/services/findClosebyRoutes.jsp") || path.endsWith("/api.do") || path.endsWith("/nearby/tour")) {
			String[] at = p.containsKey("location") ? p.get("location").split(",") : new String[] { p.get("lat"), p.containsKey("lng") ? p.get("lng") : p.get("lon") };
			double lat = number(at[0]), lng = number(at[1]);
			StringBuilder s = new StringBuilder("<tracks>");
			for (Route r : routes)
				if (distance(lat, lng, r.lat, r.lon) <= 100000)
					s.append(element("track", "title", r.title, "description", r.description,
							"downloadLink", url() + "routePlanner/dlServices/kml.jsp?routeID=" + r.id,
							"startPointLat", "" + r.lat, "startPointLon", "" + r.lon, "trackLengthM", "" + r.lengthM));
			String root = path.endsWith("/api.do") ? "gpsies" : "result";
			text(ex, "<" + root + ">" + s + "</tracks></" + root + ">");
		} else if (path.endsWith("/oauth2/authenticate")) {
			// A token is handed out at once, with no sign-in step, unlike a real OAuth
			// authorization endpoint. It stays valid for as long as this server runs, although the
			// redirect says expires_in=3600.
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			ex.getResponseHeaders().add("Location", p.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600");
			send(ex, 302, new byte[0]);
		} else if (path.contains("/v1/auth/")) {
			String token = path.substring(path.lastIndexOf('/') + 1);
			send(ex, tokens.contains(token) ? 200 : 401, ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/v1/my/activities")) {
			if (!tokens.contains(p.get("access_token"))) {
				send(ex, 401, "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			smashrunActivities.add(new String(body, StandardCharsets.UTF_8));
			text(ex, "{\"activityIds\":[" + newId() + "]}");
		} else if (path.endsWith("/services/logError.jsp")) {
			// a URL-encoded form, in which '+' stands for a space
			Map<String, String> report = new HashMap<>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
				if (pair.indexOf('=') > 0)
					report.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			errorReports.add(report);
			text(ex, "OK");
		} else if (tile.matches())
			send(ex, 200, tile(tile.group(1) + "/" + tile.group(2) + "/" + tile.group(3)));
		else send(ex, 404, new byte[0]);
	}

	/** Form values: Base64 values come unencoded, so '+' stays '+'; %xx is decoded. */
	static void params(Map<String, String> p, String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String v = pair.substring(eq + 1);
			for (int i = 0; i < v.length(); i++) {
				if (v.charAt(i) == '%' && i + 2 < v.length()) {
					out.write(Integer.parseInt(v.substring(i + 1, i + 3).trim(), 16));
					i += 2;
				} else out.writeBytes(String.valueOf(v.charAt(i)).getBytes(StandardCharsets.UTF_8));
			}
			p.put(pair.substring(0, eq), out.toString(StandardCharsets.UTF_8));
		}
	}

	static Upload multipart(byte[] body, String type) {
		Upload u = new Upload();
		byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (pos >= -2 && !(body[pos + delimiter.length] == '-' && body[pos + delimiter.length + 1] == '-')) {
			int start = pos + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, headersEnd + 4);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (filename.find()) {
				u.name = filename.group(1);
				u.data = content;
			} else if (name.find()) u.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
		return u;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String b64(String s) {
		try {
			return s == null ? null : new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static double number(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
	}

	/** BBOX=minLng,minLat,maxLng,maxLat */
	static double[] box(String s) {
		String[] v = s.split(",");
		return new double[] { number(v[0]), number(v[1]), number(v[2]), number(v[3]) };
	}

	static boolean inside(double[] box, double lat, double lng) {
		return lng >= box[0] && lat >= box[1] && lng <= box[2] && lat <= box[3];
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	String[] nearestPlace(double lat, double lng) {
		String[] best = null;
		for (String[] pl : places)
			if (distance(lat, lng, number(pl[2]), number(pl[3])) <= 50000 && (best == null
					|| distance(lat, lng, number(pl[2]), number(pl[3])) < distance(lat, lng, number(best[2]), number(best[3]))))
				best = pl;
		return best;
	}

	/** The nearest place's name, or the coordinates. */
	String location(double lat, double lng) {
		String[] pl = nearestPlace(lat, lng);
		return pl != null ? pl[0] : String.format(Locale.US, "%.4f,%.4f", lat, lng);
	}

	static String element(String name, String... children) {
		StringBuilder s = new StringBuilder("<" + name + ">");
		for (int i = 0; i < children.length; i += 2)
			if (children[i + 1] != null)
				s.append('<').append(children[i]).append('>').append(escape(children[i + 1])).append("</").append(children[i]).append('>');
		return s + "</" + name + ">";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void file(HttpExchange ex, String key) throws IOException {
		byte[] data = files.get(key);
		send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
	}

	static void text(HttpExchange ex, String s) throws IOException {
		send(ex, 200, s.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
		ex.close();
	}

	/** Digits and '/' in a 3x5 bitmap font, rows from the top. */
	static final String[] GLYPHS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
			"111101111001111", "001001010100100" };

	/** A plain 256 px tile: light ground, a dark frame and its z/x/y written across it. */
	static byte[] tile(String zxy) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		int scale = Math.max(1, Math.min(8, 240 / (zxy.length() * 4)));
		int left = (256 - (zxy.length() * 4 - 1) * scale) / 2, top = 128 - 5 * scale / 2;
		for (int x = 0; x < 256; x++)
			for (int y = 0; y < 256; y++)
				image.setRGB(x, y, x == 0 || y == 0 || x == 255 || y == 255 ? 0x404040 : 0xE8E4D8);
		for (int c = 0; c < zxy.length(); c++) {
			String glyph = GLYPHS[zxy.charAt(c) == '/' ? 10 : zxy.charAt(c) - '0'];
			for (int i = 0; i < 15; i++)
				if (glyph.charAt(i) == '1')
					for (int dx = 0; dx < scale; dx++)
						for (int dy = 0; dy < scale; dy++)
							image.setRGB(left + (c * 4 + i % 3) * scale + dx, top + i / 3 * scale + dy, 0x202020);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
