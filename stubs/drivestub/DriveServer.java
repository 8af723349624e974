package drivestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google Drive, which can't be reached from here: an HTTP server on 127.0.0.1 that
 * keeps its files in memory and answers the Drive v2 calls that the real client makes. It stores
 * the title, description, MIME type and original file name it is given (an uploaded file's
 * original name is its title unless given), serves each file's content at its downloadUrl, and
 * refuses any request without a bearer token.
 *
 * About: GET drive/v2/about. List: GET drive/v2/files, paged by pageToken. Get: GET
 * drive/v2/files/ID. Insert and update are resumable uploads: POST upload/drive/v2/files or PUT
 * upload/drive/v2/files/ID with the metadata, answered with a Location, then a PUT of the content
 * to that Location, answered with the file.
 */
public class DriveServer {
	private static final String[] STORED = { "title", "description", "mimeType",
			"originalFilename" };
	private static final int PAGE_SIZE = 100;

	private final HttpServer server;
	private final Map<String, JsonObject> files = new LinkedHashMap<String, JsonObject>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();
	/** Metadata of the uploads begun and not yet sent, by upload id. */
	private final Map<String, JsonObject> uploads = new HashMap<String, JsonObject>();
	private int lastId;
	private int lastUpload;

	/** Starts the server on a free port of 127.0.0.1. */
	public DriveServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** The root URL to give the Drive client. */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Any non-blank bearer token passes; the real service checks the token with Google.
		if (auth == null || !auth.startsWith("Bearer ") || auth.trim().length() <= 7) {
			error(exchange, 401, "Login Required");
			return;
		}
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = body(exchange);

		if (query.containsKey("upload_id")) {
			finishUpload(exchange, query.get("upload_id"), body);
		} else if (path.startsWith("/upload/drive/v2/files")) {
			beginUpload(exchange, method, path, body);
		} else if (method.equals("GET") && path.equals("/drive/v2/about")) {
			JsonObject about = new JsonObject();
			about.addProperty("kind", "drive#about");
			// Only the kind and root folder id, far fewer fields than the real about resource
			// holds.
			about.addProperty("rootFolderId", "root");
			reply(exchange, 200, about);
		} else if (method.equals("GET") && path.equals("/drive/v2/files")) {
			list(exchange, query);
		} else if (method.equals("GET") && path.startsWith("/drive/v2/files/")
				&& files.containsKey(last(path))) {
			reply(exchange, 200, files.get(last(path)));
		} else if (method.equals("GET") && path.startsWith("/download/")
				&& contents.containsKey(last(path))) {
			byte[] content = contents.get(last(path));
			exchange.getResponseHeaders().set("Content-Type",
					files.get(last(path)).get("mimeType").getAsString());
			exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
			exchange.getResponseBody().write(content);
		} else {
			error(exchange, 404, "File not found: " + path);
		}
	}

	private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
		List<JsonObject> all = new ArrayList<JsonObject>(files.values());
		// Page tokens are plain start indexes, and queries such as q or maxResults are ignored, so
		// each page holds up to 100 of all stored files in insertion order.
		int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
		int to = Math.min(all.size(), from + PAGE_SIZE);
		JsonArray items = new JsonArray();
		for (JsonObject file : all.subList(from, to)) {
			items.add(file);
		}
		JsonObject list = new JsonObject();
		list.addProperty("kind", "drive#fileList");
		list.add("items", items);
		if (to < all.size()) {
			list.addProperty("nextPageToken", String.valueOf(to));
		}
		reply(exchange, 200, list);
	}

	/** Keeps the metadata of an insert (POST) or an update (PUT of an id) until its content. */
	private void beginUpload(HttpExchange exchange, String method, String path, byte[] body)
			throws IOException {
		// The body is read as JSON metadata alone, so only resumable uploads work; a multipart or
		// media upload, which real Drive accepts, is not understood here.
		JsonObject metadata = body.length == 0 ? new JsonObject() : new JsonParser().parse(
				new String(body, "UTF-8")).getAsJsonObject();
		JsonObject upload = new JsonObject();
		for (String name : STORED) {
			if (metadata.has(name)) {
				upload.add(name, metadata.get(name));
			}
		}
		if (method.equals("PUT")) {
			if (!files.containsKey(last(path))) {
				error(exchange, 404, "File not found: " + last(path));
				return;
			}
			upload.addProperty("id", last(path));
		} else if (!method.equals("POST")) {
			error(exchange, 405, method + " " + path);
			return;
		}
		String uploadId = String.valueOf(++lastUpload);
		uploads.put(uploadId, upload);
		exchange.getResponseHeaders().set("Location", getRootUrl()
				+ "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
		exchange.sendResponseHeaders(200, -1);
	}

	/** Stores the content of a begun upload, and answers with the file. */
	private void finishUpload(HttpExchange exchange, String uploadId, byte[] content)
			throws IOException {
		JsonObject upload = uploads.remove(uploadId);
		if (upload == null) {
			error(exchange, 404, "No such upload: " + uploadId);
			return;
		}
		// New ids are counting numbers, unlike Drive's opaque ids.
		String id = upload.has("id") ? upload.get("id").getAsString() : String.valueOf(++lastId);
		JsonObject file = files.containsKey(id) ? files.get(id) : new JsonObject();
		for (String name : STORED) {
			if (upload.has(name)) {
				file.add(name, upload.get(name));
			}
		}
		if (!file.has("originalFilename") && file.has("title")) {
			file.add("originalFilename", file.get("title"));
		}
		if (!file.has("mimeType")) {
			file.addProperty("mimeType", "application/octet-stream");
		}
		file.addProperty("kind", "drive#file");
		file.addProperty("id", id);
		file.addProperty("fileSize", String.valueOf(content.length));
		file.addProperty("downloadUrl", getRootUrl() + "download/" + id);
		files.put(id, file);
		contents.put(id, content);
		reply(exchange, 200, file);
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, JsonElement json)
			throws IOException {
		byte[] bytes = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static void error(HttpExchange exchange, int status, String message)
			throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", status);
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		reply(exchange, status, body);
	}
}
