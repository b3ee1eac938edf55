/*
 * Stand-in for the app-definition server (getService.aspx: ClientStart, LoadTable) and for the
 * directions service (maps?output=dragdir) that the app calls. Plain JDK 17, no dependencies.
 *
 *   java stubs/server/StubServer.java <port> <dataFolder>
 *
 * Listens on 127.0.0.1 (port 0 = any free port) and prints the port as its first line.
 * Data folder: definition.xml (the definition ClientStart serves; "{port}" in it becomes the port),
 * tables/<Id>.tsv (table Id for LoadTable: tab-separated, first line the column names, then one row a line),
 * uploads/ (files of the multipart form posts are kept here).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {
	static File data;
	static int port;

	public static void main(String[] args) throws Exception {
		data = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		port = server.getAddress().getPort();
		System.out.println(port);
		System.out.flush();
	}

	static void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length + " bytes)");
			if (path.endsWith("/getService.aspx") && "ClientStart".equals(query.get("q"))) {
				String xml = Files.readString(new File(data, "definition.xml").toPath(), StandardCharsets.UTF_8);
				send(ex, 200, prefixed(encode(compact(xml.replace("{port}", Integer.toString(port))))));
			} else if (path.endsWith("/getService.aspx") && "LoadTable".equals(query.get("q"))) {
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				Document request = (contentType != null && contentType.startsWith("multipart/"))
						? readForm(body, contentType) : parse(stripPrefix(body));
				send(ex, 200, prefixed(encode(loadTables(request))));
			} else if (path.endsWith("/maps") && "dragdir".equals(query.get("output"))) {
				String points = encodePolyline(coordinates(query.get("saddr")), coordinates(query.get("daddr")));
				send(ex, 200, ("{tooltipHtml:\" (route)\",polylines:[{id:\"route0\",points:\"" + points.replace("\\", "\\\\")
						+ "\",levels:\"BB\",numLevels:4,zoomFactor:16}]}").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, ("not found: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// An unreadable request (or a table the data folder does not have) gets an error status.
			System.err.println("error: " + e);
			try {
				send(ex, 400, ("error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int status, byte[] reply) throws Exception {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	/** The reply format the client decodes: 8 digits (the byte length of the rest), then the text. */
	static byte[] prefixed(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		byte[] head = String.format("%08d", bytes.length).getBytes(StandardCharsets.US_ASCII);
		byte[] all = new byte[head.length + bytes.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(bytes, 0, all, head.length, bytes.length);
		return all;
	}

	/** The inverse of the client's DataLoader.decodeText. */
	static String encode(String s) {
		s = s.replace("'", "^^");
		String[][] carets = { { "\u00C7", "^C" }, { "\u00D6", "^O" }, { "\u015E", "^S" }, { "\u0130", "^I" }, { "\u011E", "^G" }, { "\u00DC", "^U" },
				{ "\u00E7", "^c" }, { "\u00F6", "^o" }, { "\u015F", "^s" }, { "\u0131", "^i" }, { "\u011F", "^g" }, { "\u00FC", "^u" } };
		for (String[] c : carets)
			s = s.replace(c[0], c[1]);
		for (int code : new int[] { 8211, 8212, 8216, 8217, 8218, 8220, 8221, 8226, 8230, 8240, 8364, 8482, 65279 })
			s = s.replace(String.valueOf((char) code), "&#" + code + ";");
		return s;
	}

	/** Drops the whitespace between tags: the client's parsers take every child node for an element. */
	static String compact(String xml) {
		return xml.replaceAll(">\\s+<", "><").trim();
	}

	/** The raw LoadTable body: 8 digits giving the byte length of the XML that follows. */
	static byte[] stripPrefix(byte[] body) {
		String head = new String(body, 0, Math.min(8, body.length), StandardCharsets.US_ASCII);
		if (!head.matches("\\d{8}") || Integer.parseInt(head) != body.length - 8)
			throw new IllegalArgumentException("body is not an 8-digit length followed by that many bytes");
		byte[] xml = new byte[body.length - 8];
		System.arraycopy(body, 8, xml, 0, xml.length);
		return xml;
	}

	static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** A multipart form: the part holding QUERYPARAM is the request; parts with a file name are kept in uploads/. */
	static Document readForm(byte[] body, String contentType) throws Exception {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		Document request = null;
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				File uploads = new File(data, "uploads");
				uploads.mkdirs();
				Files.write(new File(uploads, new File(file.group(1)).getName()).toPath(), bytes);
			} else if (content.contains("<QUERYPARAM")) {
				request = parse(content.matches("(?s)\\d{8}.*") ? stripPrefix(bytes) : bytes);
			}
		}
		if (request == null)
			throw new IllegalArgumentException("no QUERYPARAM part in the form");
		return request;
	}

	/**
	 * Answers TABLES: per OBJ, TABLE Id=WSTableId with COLUMNS (the file's column names) and ROWS
	 * (ROW > P per column): the rows of tables/<WSTableId>.tsv whose columns equal the OBJ's
	 * PARAM values (a PARAM naming no column, or with an empty value, filters nothing).
	 */
	static String loadTables(Document request) throws Exception {
		Element root = request.getDocumentElement();
		if (!"QUERYPARAM".equals(root.getNodeName()))
			throw new IllegalArgumentException("not a QUERYPARAM document");
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element tables = reply.createElement("TABLES");
		reply.appendChild(reply.createElement("FLEXCODER")).appendChild(tables);
		NodeList objs = root.getElementsByTagName("OBJ");
		for (int i = 0; i < objs.getLength(); i++) {
			Element obj = (Element) objs.item(i);
			String id = obj.getAttribute("WSTableId");
			File file = new File(data, "tables/" + id + ".tsv");
			if (!id.matches("-?\\d+") || !file.isFile())
				throw new IllegalArgumentException("no table " + id + " in the data folder");
			List<String[]> rows = readTsv(file);
			List<String> columns = List.of(rows.remove(0));
			Element table = append(tables, "TABLE");
			table.setAttribute("Id", id);
			Element columnsElement = append(table, "COLUMNS");
			for (String column : columns)
				append(columnsElement, "COLUMN").setAttribute("Name", column);
			Element rowsElement = append(table, "ROWS");
			NodeList params = obj.getElementsByTagName("PARAM");
			for (String[] row : rows) {
				boolean matches = true;
				for (int p = 0; p < params.getLength(); p++) {
					Element param = (Element) params.item(p);
					int column = columns.indexOf(param.getAttribute("Name"));
					String value = param.getTextContent();
					if (column >= 0 && !value.isEmpty() && !value.equals(column < row.length ? row[column] : ""))
						matches = false;
				}
				if (!matches)
					continue;
				Element rowElement = append(rowsElement, "ROW");
				for (int c = 0; c < columns.size(); c++)
					append(rowElement, "P").setTextContent(c < row.length ? row[c] : "");
			}
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
		return out.toString();
	}

	static Element append(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	static List<String[]> readTsv(File file) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty())
				rows.add(line.split("\t", -1));
		return rows;
	}

	/** "lat,lng" as the client writes it (Double.toString values). */
	static double[] coordinates(String value) {
		String[] parts = value.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	/** The standard encoded-polyline algorithm (1e-5 degree units, deltas) over the given points. */
	static String encodePolyline(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	static void encodeValue(long value, StringBuilder sb) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
