// Part of the local replacement servers (StravaApiServer, DriveApiServer) that stand in for web APIs
// that can't be had: small HTTP helpers over com.sun.net.httpserver (request body, query and form
// fields, multipart parts, JSON answers).
package localservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class LocalHttp {

	private LocalHttp() {
	}

	/** One part of a multipart body. */
	static final class Part {
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body;

		String name() {
			return param(headers.get("content-disposition"), "name");
		}

		String filename() {
			return param(headers.get("content-disposition"), "filename");
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** The request body, unzipped when the client sent it gzip-encoded. */
	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Fields of a query string or of a form-urlencoded body. */
	static Map<String, String> fields(String encoded) {
		Map<String, String> map = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty())
			return map;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Splits a multipart body (form-data or related) on the boundary named in its Content-Type. */
	static List<Part> multipart(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<>();
		String boundary = param(contentType, "boundary");
		if (boundary == null)
			return parts;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			Part part = new Part();
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0)
					part.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			int end = next - 2; // CRLF before the next boundary
			part.body = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, part.body, 0, part.body.length);
			parts.add(part);
			pos = next;
		}
		return parts;
	}

	static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static void json(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A value of a header parameter such as boundary=... or name="...". */
	static String param(String header, String key) {
		if (header == null)
			return null;
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
