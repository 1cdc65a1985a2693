/*
 * Stand-in for the magazine platform's server, which can't be had. It speaks the
 * same small protocol (auth, issue list, issue download, update check, DES
 * entitlements, push registration, RSS feeds) from the files of a data folder,
 * and is used by the app's runs and tests on this machine.
 */
package magazineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class MagazineServer {

	private static final String XML_TYPE = "text/xml; charset=utf-8";

	private final File dataDir;
	private final List<String> pushRegistrations = Collections.synchronizedList(new ArrayList<>());
	private final List<String> desRecords = Collections.synchronizedList(new ArrayList<>());
	private final List<String> issuedTokens = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private ExecutorService executor;
	private String baseUrl;

	public MagazineServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Binds 127.0.0.1:port (0 = any free port), starts, and returns the base URL. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "magazine-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public List<String> getPushRegistrations() {
		return snapshot(pushRegistrations);
	}

	public List<String> getDesRecords() {
		return snapshot(desRecords);
	}

	public List<String> getIssuedTokens() {
		return snapshot(issuedTokens);
	}

	private static List<String> snapshot(List<String> list) {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "stubs/server-data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		MagazineServer s = new MagazineServer(dir);
		String url = s.start(port);
		System.out.println("Magazine server stand-in at " + url);
		new CountDownLatch(1).await();
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.equals("/auth") && ex.getRequestMethod().equals("POST")) {
				auth(ex);
			} else if (path.equals("/mobile.do")) {
				mobile(ex);
			} else if (path.startsWith("/feeds/")) {
				feed(ex, path.substring("/feeds/".length()));
			} else {
				sendXml(ex, 404, error("NOT_FOUND"));
			}
		} catch (Exception e) {
			try {
				sendXml(ex, 500, error("SERVER_ERROR"));
			} catch (Exception ignored) {
				// the response may already have been started
			}
		} finally {
			ex.close();
		}
	}

	private void mobile(HttpExchange ex) throws Exception {
		Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
		if (ex.getRequestMethod().equals("POST")) {
			q.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
		}
		String op = q.getOrDefault("op", "");
		switch (op) {
			case "getIssues":
				getIssues(ex, q);
				break;
			case "downloadIssue":
				downloadIssue(ex, q);
				break;
			case "checkUpdate":
				checkUpdate(ex, q);
				break;
			case "entitlementIssueDownloaded":
			case "entitlementIssuePurchased":
				entitlement(ex, op, q);
				break;
			case "registerPush":
				registerPush(ex, q);
				break;
			default:
				sendXml(ex, 400, error("UNKNOWN_OP"));
		}
	}

	// ---- endpoints ----

	private void auth(HttpExchange ex) throws Exception {
		Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		if (!"client_credentials".equals(form.get("grant_type"))) {
			sendXml(ex, 400, error("INVALID_REQUEST"));
			return;
		}
		String header = ex.getRequestHeaders().getFirst("Authorization");
		String appId = null;
		String secret = null;
		if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				if (colon > 0) {
					appId = pair.substring(0, colon);
					secret = pair.substring(colon + 1);
				}
			} catch (IllegalArgumentException e) {
				appId = null;
			}
		}
		Element app = appId == null ? null : findApp(appId);
		if (app == null || !app.getAttribute("secret").equals(secret)) {
			sendXml(ex, 401, error("UNAUTHORIZED"));
			return;
		}
		String token = UUID.randomUUID().toString();
		issuedTokens.add(token);
		sendXml(ex, 200, "<response><mct msg=\"AUTHORIZED\" access_token=\"" + token + "\"/></response>");
	}

	private void getIssues(HttpExchange ex, Map<String, String> q) throws Exception {
		Element app = findApp(q.getOrDefault("appID", ""));
		if (app == null) {
			sendXml(ex, 200, "<mag status=\"INVALID_APPID\"/>");
			return;
		}
		if ("true".equals(app.getAttribute("maintenance"))) {
			sendXml(ex, 200, "<mag status=\"MAINTENANCE\"/>");
			return;
		}
		Element root = parse(new File(dataDir, "issues.xml")).getDocumentElement();
		StringBuilder sb = new StringBuilder("<mag status=\"OK\">");
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				StringWriter w = new StringWriter();
				t.transform(new DOMSource(n), new StreamResult(w));
				sb.append(w);
			}
		}
		sb.append("</mag>");
		sendXml(ex, 200, sb.toString());
	}

	private void downloadIssue(HttpExchange ex, Map<String, String> q) throws Exception {
		File dir = issueDir(q.get("issueID"));
		if (dir == null) {
			sendXml(ex, 404, error("UNKNOWN_ISSUE"));
			return;
		}
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		send(ex, 200, "application/zip", bytes.toByteArray());
	}

	private void checkUpdate(HttpExchange ex, Map<String, String> q) throws Exception {
		String id = q.get("issueID");
		File dir = issueDir(id);
		File xml = dir == null ? null : new File(dir, "issue.xml");
		if (xml == null || !xml.isFile()) {
			sendXml(ex, 200, "<updatelist/>");
			return;
		}
		int current = Integer.parseInt(parse(xml).getDocumentElement().getAttribute("version").trim());
		Integer have = null;
		try {
			have = Integer.valueOf(q.getOrDefault("xmlver", "").trim());
		} catch (NumberFormatException e) {
			have = null;
		}
		if (have != null && have >= current) {
			sendXml(ex, 200, "<updatelist/>");
			return;
		}
		String download = baseUrl + "/mobile.do?op=downloadIssue&issueID=" + id;
		sendXml(ex, 200, "<updatelist><update issueID=\"" + esc(id) + "\" version=\"" + current
				+ "\" download=\"" + esc(download) + "\"/></updatelist>");
	}

	private void entitlement(HttpExchange ex, String op, Map<String, String> q) throws Exception {
		Element des = parse(new File(dataDir, "des.xml")).getDocumentElement();
		String email = q.getOrDefault("email", "");
		String password = q.getOrDefault("password", "");
		String issueId = q.get("issueId");
		String reason = null;
		if (!"PCD".equals(q.get("fulfillmentHouse"))) {
			reason = "INVALID_FULFILLMENT_HOUSE";
		} else if (!des.getAttribute("pubId").equals(q.get("pubId"))) {
			reason = "INVALID_PUBID";
		} else if (!userMatches(des, email, password)) {
			reason = "INVALID_CREDENTIALS";
		} else if (issueDir(issueId) == null) {
			reason = "UNKNOWN_ISSUE";
		}
		if (reason != null) {
			sendXml(ex, 200, error(reason));
			return;
		}
		desRecords.add(op + "|" + issueId + "|" + email);
		sendXml(ex, 200, "<response><success/></response>");
	}

	private void registerPush(HttpExchange ex, Map<String, String> q) throws Exception {
		String appId = q.getOrDefault("appID", "");
		String service = q.getOrDefault("service", "");
		String regId = q.getOrDefault("regId", "");
		String reason = null;
		if (findApp(appId) == null) {
			reason = "INVALID_APPID";
		} else if (!service.equals("gcm") && !service.equals("adm")) {
			reason = "INVALID_SERVICE";
		} else if (regId.isEmpty()) {
			reason = "MISSING_REGID";
		}
		if (reason != null) {
			sendXml(ex, 200, error(reason));
			return;
		}
		pushRegistrations.add(appId + "|" + service + "|" + q.getOrDefault("udid", "") + "|" + regId);
		sendXml(ex, 200, "<response><success/></response>");
	}

	private void feed(HttpExchange ex, String id) throws Exception {
		File f = safeName(id) ? new File(new File(dataDir, "feeds"), id + ".xml") : null;
		if (f == null || !f.isFile()) {
			sendXml(ex, 404, error("UNKNOWN_FEED"));
			return;
		}
		send(ex, 200, XML_TYPE, Files.readAllBytes(f.toPath()));
	}

	// ---- data ----

	private Element findApp(String appId) throws Exception {
		NodeList apps = parse(new File(dataDir, "apps.xml")).getElementsByTagName("app");
		for (int i = 0; i < apps.getLength(); i++) {
			Element app = (Element) apps.item(i);
			if (app.getAttribute("id").equals(appId)) {
				return app;
			}
		}
		return null;
	}

	private static boolean userMatches(Element des, String email, String password) {
		if (email.isEmpty()) {
			return false;
		}
		NodeList users = des.getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element u = (Element) users.item(i);
			if (u.getAttribute("email").equals(email) && u.getAttribute("password").equals(password)) {
				return true;
			}
		}
		return false;
	}

	/** The folder issues/ID, or null if the id is unsafe or names no folder. */
	private File issueDir(String id) {
		if (!safeName(id)) {
			return null;
		}
		File dir = new File(new File(dataDir, "issues"), id);
		return dir.isDirectory() ? dir : null;
	}

	private static boolean safeName(String s) {
		return s != null && s.matches("[A-Za-z0-9_-]+");
	}

	private static Document parse(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = factory.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler()); // throws on fatal errors without printing them
		return b.parse(f);
	}

	// ---- http helpers ----

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String part : s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// badly escaped pair: skip it
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static String error(String msg) {
		return "<response><error msg=\"" + esc(msg) + "\"/></response>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
		send(ex, status, XML_TYPE, xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		// -1 = no body; a length of 0 would mean chunked
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
