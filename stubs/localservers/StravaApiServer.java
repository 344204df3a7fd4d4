// Local replacement server for the Strava web API (which can't be had): runs on loopback and answers
// what the StravaZpot stand-in client asks: the token exchange (POST oauth/token), the upload of an
// activity file (POST api/v3/uploads, multipart) and the status of an upload (GET api/v3/uploads/{id}).
// Uploads are kept in memory. The client finds it through StravaConfig.SERVER_URL (default
// http://127.0.0.1:8092/, the port main() uses); a test sets that field to getUrl().
package localservers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StravaApiServer {

	/** One uploaded activity: the form fields, the file, and the status the server gives it. */
	public static class Upload {
		public long id;
		public Map<String, String> fields = new LinkedHashMap<>();
		public String fileName;
		public byte[] file;
		public String status;
		public String error;
	}

	private final HttpServer server;
	private final String clientId;
	private final String clientSecret;
	private final Set<String> codes = new HashSet<>();
	private final Set<String> tokens = new HashSet<>();
	private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
	private final Gson gson = new Gson();

	/**
	 * Port 0 takes a free port. The token exchange accepts only this client id, secret and code
	 * (a null client id or secret accepts any); anything else is refused with 401.
	 */
	public StravaApiServer(int port, String clientId, String clientSecret, String code) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		// The code stays valid after use and may be exchanged again, while Strava takes an
		// authorization code only once.
		this.codes.add(code);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/oauth/token", this::token);
		server.createContext("/api/v3/uploads", this::uploads);
	}

	public StravaApiServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to put in StravaConfig.SERVER_URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public List<Upload> getUploads() {
		return uploads;
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> f = LocalHttp.fields(new String(LocalHttp.body(ex), StandardCharsets.UTF_8));
		boolean known = "POST".equals(ex.getRequestMethod())
				&& (clientId == null || clientId.equals(f.get("client_id")))
				&& (clientSecret == null || clientSecret.equals(f.get("client_secret")))
				&& codes.contains(f.get("code"));
		if (!known) {
			unauthorized(ex);
			return;
		}
		String token;
		synchronized (tokens) {
			token = "local-token-" + (tokens.size() + 1);
			tokens.add(token);
		}
		// Only token_type and access_token are sent, while Strava also sends refresh_token,
		// expires_at, expires_in and the athlete.
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("token_type", "Bearer");
		answer.put("access_token", token);
		LocalHttp.json(ex, 200, gson.toJson(answer));
	}

	private void uploads(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		boolean known;
		synchronized (tokens) {
			known = auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
		}
		if (!known) {
			unauthorized(ex);
			return;
		}
		String path = ex.getRequestURI().getPath();
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/api/v3/uploads")) {
			Upload u = new Upload();
			for (LocalHttp.Part p : LocalHttp.multipart(ex.getRequestHeaders().getFirst("Content-Type"), LocalHttp.body(ex))) {
				if (p.filename() != null) {
					u.fileName = p.filename();
					u.file = p.body;
				} else
					u.fields.put(p.name(), p.text());
			}
			if (u.file == null || u.fields.get("data_type") == null) {
				LocalHttp.json(ex, 400, "{\"message\":\"Bad Request\",\"errors\":[{\"resource\":\"Upload\",\"field\":\"file\",\"code\":\"missing\"}]}");
				return;
			}
			// A file that is no GPX is taken but refused in its status, as Strava does.
			if ("gpx".equals(u.fields.get("data_type")) && !new String(u.file, StandardCharsets.UTF_8).contains("<gpx")) {
				u.error = u.fileName + ": Improperly formatted data.";
				u.status = "There was an error processing your activity.";
			} else
				u.status = "Your activity is still being processed.";
			synchronized (uploads) {
				u.id = uploads.size() + 1;
				uploads.add(u);
			}
			LocalHttp.json(ex, 201, status(u));
		} else if ("GET".equals(ex.getRequestMethod()) && path.matches("/api/v3/uploads/\\d+")) {
			int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			Upload u = id <= uploads.size() ? uploads.get(id - 1) : null;
			if (u == null) {
				LocalHttp.json(ex, 404, "{\"message\":\"Record Not Found\"}");
				return;
			}
			// The first status request already reports the upload as ready. No activity_id is ever
			// given, while Strava adds one once the activity is ready.
			if (u.error == null)
				u.status = "Your activity is ready.";
			LocalHttp.json(ex, 200, status(u));
		} else
			LocalHttp.json(ex, 404, "{\"message\":\"Record Not Found\"}");
	}

	private String status(Upload u) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("id", u.id);
		answer.put("external_id", u.fields.get("external_id"));
		answer.put("error", u.error);
		answer.put("status", u.status);
		return gson.toJson(answer);
	}

	private void unauthorized(HttpExchange ex) throws IOException {
		LocalHttp.json(ex, 401, "{\"message\":\"Authorization Error\",\"errors\":[{\"resource\":\"Application\",\"field\":\"\",\"code\":\"invalid\"}]}");
	}

	/** Runs the server: [port [clientId clientSecret [code]]]; by default 8092, any client, the stand-in login's code. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		String id = args.length > 2 ? args[1] : null;
		String secret = args.length > 2 ? args[2] : null;
		String code = args.length > 3 ? args[3] : "local-strava-code";
		StravaApiServer s = new StravaApiServer(port, id, secret, code).start();
		System.out.println("Strava stand-in server at " + s.getUrl());
	}
}
