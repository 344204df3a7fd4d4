// Local replacement server for the Google Drive v3 API (which can't be had): runs on loopback and
// answers what DriveServiceHelper sends through the real Drive client: files.list with its q query
// (name =/contains, mimeType =, trashed =, 'id' in parents, joined by "and"), files.create of a
// folder (metadata only), files.create of a file (multipart upload endpoint), files.get and
// files.get?alt=media. Folders and files are kept in memory. Any bearer token is taken (the stand-in
// GoogleAuthUtil gives one); none is refused with 401. The client is built with
// DriveServiceHelper.DRIVE_ROOT_URL (default http://127.0.0.1:8093/, the port main() uses); a test
// sets that field to getUrl().
package localservers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveApiServer {

	public static final String FOLDER = "application/vnd.google-apps.folder";

	/** A file or folder kept by the server. */
	public static class DriveFile {
		public String id;
		public String name;
		public String mimeType;
		public List<String> parents = new ArrayList<>();
		public String modifiedTime;
		public boolean trashed;
		public byte[] content = new byte[0];
	}

	private static final Pattern FIELD = Pattern.compile("(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'");
	private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");
	private static final Pattern PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
	private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	private final HttpServer server;
	private final List<DriveFile> files = Collections.synchronizedList(new ArrayList<DriveFile>());
	private final Gson gson = new Gson();

	/** Port 0 takes a free port. */
	public DriveApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/drive/v3/files", this::files);
		server.createContext("/upload/drive/v3/files", this::upload);
	}

	public DriveApiServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to put in DriveServiceHelper.DRIVE_ROOT_URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public List<DriveFile> getFiles() {
		return files;
	}

	/** Puts a file (or, with the folder MIME type, a folder) on the Drive, as if uploaded before; returns its id. */
	public String addFile(String name, String mimeType, String parentId, byte[] content) {
		Map<String, Object> meta = new LinkedHashMap<>();
		meta.put("name", name);
		meta.put("mimeType", mimeType);
		if (parentId != null)
			meta.put("parents", Collections.singletonList(parentId));
		return create(meta, content).id;
	}

	private void files(HttpExchange ex) throws IOException {
		if (!authorized(ex))
			return;
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = LocalHttp.fields(ex.getRequestURI().getRawQuery());
		// Every match comes back in one answer with no nextPageToken, and pageSize is not read;
		// the Drive API splits long lists into pages.
		if (path.equals("/drive/v3/files") && "GET".equals(ex.getRequestMethod())) {
			List<Map<String, Object>> found = new ArrayList<>();
			synchronized (files) {
				for (DriveFile f : files) {
					Boolean match = matches(f, query.get("q"));
					// An unknown clause gives 400 only when some file is stored; with no files the
					// list is simply empty.
					if (match == null) {
						error(ex, 400, "Invalid Value");
						return;
					}
					if (match)
						found.add(json(f));
				}
			}
			Map<String, Object> answer = new LinkedHashMap<>();
			answer.put("kind", "drive#fileList");
			answer.put("files", found);
			LocalHttp.json(ex, 200, gson.toJson(answer));
		} else if (path.equals("/drive/v3/files") && "POST".equals(ex.getRequestMethod())) {
			LocalHttp.json(ex, 200, gson.toJson(json(create(metadata(LocalHttp.body(ex)), new byte[0]))));
		} else if ("GET".equals(ex.getRequestMethod())) {
			DriveFile f = find(path.substring(path.lastIndexOf('/') + 1));
			if (f == null)
				error(ex, 404, "File not found: " + path.substring(path.lastIndexOf('/') + 1));
			else if ("media".equals(query.get("alt")))
				media(ex, f);
			else
				LocalHttp.json(ex, 200, gson.toJson(json(f)));
		} else
			error(ex, 404, "Not Found");
	}

	private void upload(HttpExchange ex) throws IOException {
		if (!authorized(ex))
			return;
		Map<String, String> query = LocalHttp.fields(ex.getRequestURI().getRawQuery());
		// Only multipart uploads are served; the Drive API also takes media and resumable uploads.
		if (!"POST".equals(ex.getRequestMethod()) || !"multipart".equals(query.get("uploadType"))) {
			error(ex, 400, "Only uploadType=multipart is served here");
			return;
		}
		List<LocalHttp.Part> parts = LocalHttp.multipart(ex.getRequestHeaders().getFirst("Content-Type"), LocalHttp.body(ex));
		if (parts.size() != 2) {
			error(ex, 400, "Expected metadata and media parts");
			return;
		}
		Map<String, Object> meta = metadata(parts.get(0).body);
		if (meta.get("mimeType") == null)
			meta.put("mimeType", parts.get(1).headers.get("content-type"));
		LocalHttp.json(ex, 200, gson.toJson(json(create(meta, parts.get(1).body))));
	}

	private DriveFile create(Map<String, Object> meta, byte[] content) {
		DriveFile f = new DriveFile();
		f.name = meta.get("name") == null ? "Untitled" : meta.get("name").toString();
		f.mimeType = meta.get("mimeType") == null ? "application/octet-stream" : meta.get("mimeType").toString();
		if (meta.get("parents") instanceof List)
			for (Object p : (List<?>) meta.get("parents"))
				f.parents.add(p.toString());
		if (f.parents.isEmpty())
			f.parents.add("root");
		f.modifiedTime = ZonedDateTime.now(ZoneOffset.UTC).format(RFC3339);
		f.content = content;
		synchronized (files) {
			// Ids are "localdrive" plus a running count rather than the opaque ids the Drive API
			// gives.
			f.id = "localdrive" + (files.size() + 1);
			files.add(f);
		}
		return f;
	}

	/** Sends the content, or the byte range asked in a Range header. */
	private void media(HttpExchange ex, DriveFile f) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m == null || !m.matches()) {
			LocalHttp.send(ex, 200, f.mimeType, f.content);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? f.content.length - 1 : Math.min(Integer.parseInt(m.group(2)), f.content.length - 1);
		byte[] part = new byte[Math.max(0, to - from + 1)];
		System.arraycopy(f.content, Math.min(from, f.content.length), part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.content.length);
		LocalHttp.send(ex, 206, f.mimeType, part);
	}

	/** Whether the file answers every clause of the q query; null when a clause is not understood. */
	private Boolean matches(DriveFile f, String q) {
		if (q == null || q.trim().isEmpty())
			return !f.trashed;
		boolean all = true;
		for (String clause : splitAnd(q)) {
			Matcher m;
			if ((m = FIELD.matcher(clause)).matches()) {
				String value = m.group(1).equals("name") ? f.name : f.mimeType;
				String wanted = m.group(3).replaceAll("\\\\(.)", "$1");
				if (m.group(2).equals("contains"))
					all &= value.contains(wanted);
				else
					all &= value.equals(wanted) == m.group(2).equals("=");
			} else if ((m = TRASHED.matcher(clause)).matches())
				all &= f.trashed == Boolean.parseBoolean(m.group(1));
			else if ((m = PARENT.matcher(clause)).matches())
				all &= f.parents.contains(m.group(1).replaceAll("\\\\(.)", "$1"));
			else
				return null;
		}
		return all;
	}

	/** Splits the query on " and " outside quoted values. */
	private static List<String> splitAnd(String q) {
		List<String> clauses = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < q.length(); i++) {
			char c = q.charAt(i);
			if (c == '\\' && quoted && i + 1 < q.length()) {
				cur.append(c).append(q.charAt(++i));
				continue;
			}
			if (c == '\'')
				quoted = !quoted;
			if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
				clauses.add(cur.toString().trim());
				cur.setLength(0);
				i += 4;
				continue;
			}
			cur.append(c);
		}
		clauses.add(cur.toString().trim());
		return clauses;
	}

	private DriveFile find(String id) {
		synchronized (files) {
			for (DriveFile f : files)
				if (f.id.equals(id))
					return f;
		}
		return null;
	}

	private Map<String, Object> metadata(byte[] body) {
		Map<String, Object> meta = gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
		return meta == null ? new LinkedHashMap<String, Object>() : meta;
	}

	/**
	 * All fields are sent whatever the fields parameter asks, while the Drive API returns only a
	 * short default set unless fields names more.
	 */
	private Map<String, Object> json(DriveFile f) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("kind", "drive#file");
		m.put("id", f.id);
		m.put("name", f.name);
		m.put("mimeType", f.mimeType);
		m.put("parents", f.parents);
		m.put("modifiedTime", f.modifiedTime);
		if (!FOLDER.equals(f.mimeType))
			m.put("size", String.valueOf(f.content.length));
		return m;
	}

	private boolean authorized(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any non-empty bearer token passes, whereas the Drive API checks the token itself.
		if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7)
			return true;
		error(ex, 401, "Request had invalid authentication credentials.");
		return false;
	}

	private void error(HttpExchange ex, int code, String message) throws IOException {
		Map<String, Object> err = new LinkedHashMap<>();
		err.put("code", code);
		err.put("message", message);
		LocalHttp.json(ex, code, gson.toJson(Collections.singletonMap("error", err)));
	}

	/** Runs the server: [port]; by default 8093. */
	public static void main(String[] args) throws IOException {
		DriveApiServer s = new DriveApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093).start();
		System.out.println("Drive stand-in server at " + s.getUrl());
	}
}
