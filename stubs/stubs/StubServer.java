package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's backend server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers the client's XML protocol from in-memory state
 * (Store, Commands). The hosts in the app are placeholders, so the JVM's proxy settings
 * (http.proxyHost/Port, https.proxyHost/Port) point at this server: plain requests arrive with an
 * absolute URI, https ones (logon, reg, sendemail, sendcode, forpass, invitation, backup) as
 * CONNECT, answered over TLS with a certificate made at run time by keytool and trusted through
 * javax.net.ssl.trustStore.
 * POST bodies are dispatched on their <k>; GET /api/real/pic?f=&n=&w=&h= serves stored pictures
 * for any host (replies name Store.PIC_HOST), and static map requests get a plain picture.
 */
public final class StubServer {
	public static final String PASSWORD = "changeit";
	private static final String PIC_PATH = "/api/real/pic";
	/** Map pictures the app asks of maps.google.com; answered with a plain map-coloured picture. */
	private static final String MAP_PATH = "/maps/api/staticmap";
	/**
	 * Names in the certificate: the hosts the app reaches over https, each by name, as the JDK's host
	 * check takes no wildcard over a whole top-level name such as *.example.
	 */
	private static final String[] HOSTS = { "api.service.example", "api.feedapp.example", "api.appservice.example",
			"api.chat.example", "api.socialapp.example", "api.app.example" };
	private static final String TLS_DIR = "stubs.tls.dir";
	private static Path keyStore;
	private static SSLContext tls;

	private final ServerSocket server;
	private final Store store = new Store();
	private final Commands commands = new Commands(store);
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	private StubServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Starts a server on a free loopback port on daemon threads and points the JVM's http and
	 * https proxy settings and its trust store at it.
	 */
	public static StubServer start() throws IOException {
		trustStore();
		StubServer s = new StubServer();
		String port = String.valueOf(s.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		s.pool.execute(s::acceptLoop);
		return s;
	}

	/**
	 * Makes the key pair and trust store with keytool, once per JVM (their folder is kept in the
	 * system property stubs.tls.dir, so class loaders of other test sandboxes reuse them), and sets
	 * javax.net.ssl.trustStore, trustStorePassword and trustStoreType; call it before anything in
	 * the JVM first uses SSL. Returns the trust store path and its password.
	 */
	public static synchronized String[] trustStore() throws IOException {
		Path dir = System.getProperty(TLS_DIR) != null ? Path.of(System.getProperty(TLS_DIR)) : Files.createTempDirectory("stub-tls");
		Path ks = dir.resolve("server.p12"), ts = dir.resolve("trust.p12"), cer = dir.resolve("server.cer");
		if (!Files.exists(ts)) {
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=api.service.example", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", ks.toString(),
					"-storepass", PASSWORD, "-keypass", PASSWORD);
			keytool("-exportcert", "-alias", "stub", "-keystore", ks.toString(), "-storepass", PASSWORD, "-file", cer.toString());
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.toString(), "-storetype", "PKCS12", "-keystore",
					ts.toString(), "-storepass", PASSWORD);
			System.setProperty(TLS_DIR, dir.toString());
			for (Path p : List.of(dir, ks, ts, cer))
				p.toFile().deleteOnExit();
		}
		keyStore = ks;
		System.setProperty("javax.net.ssl.trustStore", ts.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return new String[] { ts.toString(), PASSWORD };
	}

	private static void keytool(String... args) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		try {
			if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keyStore)) {
				ks.load(in, PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The server's state; hold its monitor while reading or changing it. */
	public Store store() {
		return store;
	}

	public void stop() throws IOException {
		server.close();
		pool.shutdownNow();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				pool.execute(() -> serve(socket));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			exchange(s, s.getInputStream(), s.getOutputStream());
		} catch (Exception e) {
			if (!(e instanceof IOException)) e.printStackTrace();
		}
	}

	/** Answers one request; a CONNECT is acknowledged, then the request inside the TLS tunnel answered. */
	private void exchange(Socket s, InputStream in, OutputStream out) throws Exception {
		String[] line = readLine(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String l = readLine(in); !l.isEmpty(); l = readLine(in))
			if (l.indexOf(':') > 0)
				headers.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
		if (line[0].equals("CONNECT")) {
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			try (SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, line[1].split(":")[0], s.getPort(), false)) {
				ssl.setUseClientMode(false);
				exchange(ssl, ssl.getInputStream(), ssl.getOutputStream());
			}
			return;
		}
		String path = line[1].replaceFirst("^[a-zA-Z]+://[^/]*", ""), type = headers.getOrDefault("content-type", "");
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		try {
			Matcher size = Pattern.compile("[?&]size=(\\d+)x(\\d+)").matcher(path), name = Pattern.compile("[?&]n=([^&]*)").matcher(path);
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (path.startsWith(MAP_PATH)) {
				boolean given = size.find();
				int w = given ? Integer.parseInt(size.group(1)) : 256, h = given ? Integer.parseInt(size.group(2)) : 256;
				reply(out, 200, "image/png", Store.image(0xe8e4d8, Math.max(1, Math.min(w, 2048)), Math.max(1, Math.min(h, 2048)), "png"));
			} else if (path.startsWith(PIC_PATH)) {
				byte[] pic;
				synchronized (store) {
					pic = name.find() ? store.pictures.get(name.group(1).replace("_max", "")) : null;
				}
				if (pic == null)
					reply(out, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				else
					reply(out, 200, pic.length > 1 && pic[0] == (byte) 0x89 ? "image/png" : "image/jpeg", pic);
			} else if (line[0].equals("POST")) {
				Map<String, byte[]> files = new HashMap<>();
				byte[] xml = type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary.find()
						? multipart(body, boundary.group(1), files) : body;
				reply(out, 200, "text/xml; charset=utf-8", commands.handle(xml, files).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
		String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
		out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** Reads one CRLF-terminated line byte by byte, so nothing after it is consumed. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new IOException("connection closed");
			if (c != '\r') b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Splits a multipart/form-data body: returns the text field xmlref and puts each file part
	 * into files under its form name and, if free, its file name.
	 */
	static byte[] multipart(byte[] body, String boundary, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] xml = new byte[0];
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, next, headEnd + 4);
			if (headEnd < 0 || end < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = param(head, "name"), filename = param(head, "filename");
			if (filename == null && "xmlref".equals(name))
				xml = data;
			else if (name != null) {
				files.put(name, data);
				if (filename != null) files.putIfAbsent(filename, data);
			}
			pos = end + 2;
		}
		return xml;
	}

	private static String param(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start();
		System.out.println("stub server on 127.0.0.1:" + s.port() + " (trust store " + trustStore()[0] + ")");
		Thread.currentThread().join();
	}
}
