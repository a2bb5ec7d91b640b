/*
 * Stand-in for the announce server, the outside program that commands the desktop clients. It is
 * a plain HTTP server that answers the SOAP operations the client calls at
 * /SA-Announce/api/saannounceapi.asmx, serves the template, image, script and sound files held
 * under /SA-Announce on its class path, and on each dispatch posts the notification XML
 * ("XML=...") to every registered client's HTTP port. All state is kept in memory.
 *
 * java -cp stubs.jar stubs.AnnounceServer [port, default 80]
 * Settings (system properties): announce.user / announce.password (default admin / admin),
 * announce.heartbeat (heartbeat seconds handed to clients, default 30).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class AnnounceServer {
	static final String NAMESPACE = "http://vendor.example/SA-Announce/";

	/** A group that messages can be dispatched to; every registered client is a member. */
	static class Group {
		final int id;
		final String name, type, securityCode;
		boolean alertActive;

		Group(int id, String name, String type, String securityCode) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.securityCode = securityCode;
		}
	}

	/** A registered client and the address its notification listener is reached at. */
	static class Client {
		final int pkid;
		final String name, description, host;
		final int port;
		Date lastHeartbeat = new Date();

		Client(int pkid, String name, String description, String host, int port) {
			this.pkid = pkid;
			this.name = name;
			this.description = description;
			this.host = host;
			this.port = port;
		}
	}

	public final Map<String, Client> clients = Collections.synchronizedMap(new LinkedHashMap<String, Client>());
	final List<Group> groups = new ArrayList<Group>();
	final String user = System.getProperty("announce.user", "admin");
	final String password = System.getProperty("announce.password", "admin");
	final Path files;
	HttpServer httpServer;

	public AnnounceServer() throws Exception {
		URI uri = AnnounceServer.class.getResource("/SA-Announce").toURI();
		if (uri.getScheme().equals("jar")) {
			FileSystem jar;
			try {
				jar = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
			} catch (FileSystemAlreadyExistsException e) {
				jar = FileSystems.getFileSystem(uri);
			}
			files = jar.getPath("/SA-Announce");
		} else
			files = Paths.get(uri);
		groups.add(new Group(1, "All Desktops", "Text", ""));
		groups.add(new Group(2, "Office Paging", "Normal", ""));
		groups.add(new Group(3, "Recorded Messages", "RecordNPlay", ""));
		groups.add(new Group(10, "Building Evacuation", "EmergencyAlert", "1234"));
		groups.add(new Group(11, "Severe Weather", "EmergencyAlert", "1234"));
	}

	public static void main(String[] args) throws Exception {
		new AnnounceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public void start(int port) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress(port), 0);
		httpServer.createContext("/SA-Announce/", this::handle);
		httpServer.start();
		System.out.println("Announce server stand-in listening on port " + httpServer.getAddress().getPort());
	}

	public void stop() {
		httpServer.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("POST") && path.endsWith("/api/saannounceapi.asmx")) {
				Element request = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
						.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
				while (!(request instanceof Element))
					request = (Element) request.getNextSibling();
				String host = exchange.getRemoteAddress().getAddress().getHostAddress();
				String response = answer(request.getLocalName(), request, host, exchange.getRequestHeaders().getFirst("Host"));
				System.out.println("SOAP " + request.getLocalName() + " from " + host);
				reply(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<" + request.getLocalName() + "Response xmlns=\"" + NAMESPACE + "\">" + response + "</" + request.getLocalName() + "Response>"
						+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Path file = files.resolve(path.substring("/SA-Announce/".length())).normalize();
			if (file.startsWith(files) && Files.isRegularFile(file))
				reply(exchange, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream", Files.readAllBytes(file));
			else
				reply(exchange, 404, "text/plain", "Not found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure comes back as a plain-text 500, including an unknown operation or a
			// malformed envelope. SOAP 1.1, by contrast, has an HTTP server answer a processing
			// error with a 500 that carries a SOAP Fault envelope.
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String value(Element request, String name) {
		org.w3c.dom.NodeList nodes = request.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	static String tag(String name, Object value) {
		return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	/** The body of the answer to one SOAP operation. */
	String answer(String operation, Element request, String host, String serverHost) throws Exception {
		String clientKey = value(request, "ClientName") + "|" + value(request, "MAC") + "|" + value(request, "IPAddress");
		switch (operation) {
		case "RegisterDesktopClient": {
			// The address the client reports, after any "name/" prefix, is the one reached back
			String reported = value(request, "IPAddress"), ipAddress = reported.substring(reported.indexOf('/') + 1);
			Client client = new Client(clients.containsKey(clientKey) ? clients.get(clientKey).pkid : clients.size() + 1, value(request, "ClientName"),
					value(request, "ClientDescription"), ipAddress.isEmpty() ? host : ipAddress, Integer.parseInt(value(request, "ClientListenPort")));
			clients.put(clientKey, client);
			return clientSettings(client, "SUCCESS");
		}
		case "DesktopClientHeartBeat": {
			Client client = clients.get(clientKey);
			if (client == null)
				return clientSettings(new Client(0, value(request, "ClientName"), value(request, "ClientDescription"), host, 0), "Error: Client doesn't exist.");
			client.lastHeartbeat = new Date();
			return clientSettings(client, "SUCCESS");
		}
		case "GetGroupListing": {
			if (!value(request, "userName").equals(user) || !value(request, "password").equals(password))
				return "";
			return groups.stream().map(g -> "<Groups>" + group(g) + "</Groups>").collect(Collectors.joining());
		}
		case "GetEmergencyAlertGroups":
			return groups.stream().filter(g -> g.type.equals("EmergencyAlert")).map(g -> "<Result>" + group(g) + "</Result>").collect(Collectors.joining());
		case "GetImageList":
			return list("Images").stream().map(name -> "<Image>" + tag("name", name) + tag("url", "http://" + serverHost + "/SA-Announce/Images/" + name) + "</Image>")
					.collect(Collectors.joining());
		case "GetSoundList":
			return list("Sounds").stream().map(name -> "<Sound>" + tag("name", name) + "</Sound>").collect(Collectors.joining());
		case "GetDncTemplateFileList": {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuilder builder = new StringBuilder();
			try (Stream<Path> walk = Files.walk(files.resolve("Templates/DNC"))) {
				for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
					builder.append("<File lastWriteUtc=\"" + format.format(new Date(Files.getLastModifiedTime(file).toMillis())) + "\">"
							+ files.relativize(file).toString().replace('/', '\\') + "</File>");
			}
			return builder.toString();
		}
		case "DispatchTextMessage":
		case "DispatchImageURL": {
			if (!value(request, "userName").equals(user) || !value(request, "password").equals(password))
				return tag(operation + "Result", "Error: invalid user name or password.");
			Group group = findGroup(value(request, "id"));
			if (group == null)
				return tag(operation + "Result", "Error: unknown group.");
			boolean image = operation.equals("DispatchImageURL");
			String imageURL = value(request, image ? "imageURL" : "imageFileName");
			// Text notifications name their image relative to /SA-Announce/, image notifications by full URL
			if (!image && imageURL.contains("/SA-Announce/"))
				imageURL = imageURL.substring(imageURL.indexOf("/SA-Announce/") + "/SA-Announce/".length());
			return tag(operation + "Result", dispatch(notification(UUID.randomUUID(), image ? "Image" : "TextMessage", group.name, value(request, "text"), imageURL)));
		}
		case "DispatchGroupStoredAudioMode": {
			Group group = findGroup(value(request, "group_id"));
			Path sound = files.resolve("Sounds").resolve(value(request, "wavFile")).normalize();
			if (group == null || !sound.startsWith(files.resolve("Sounds")) || !Files.isRegularFile(sound))
				return tag("Text", "Error: unknown group or sound.");
			if (!group.securityCode.isEmpty() && !group.securityCode.equals(value(request, "securityCode")))
				return tag("Text", "Error: invalid security code.");
			int repeats = Integer.parseInt(value(request, "repeatNumber"));
			int rtpPort = 20480;
			byte[] wav = Files.readAllBytes(sound);
			return tag("Text", dispatch(client -> {
				new Thread(() -> {
					try {
						Thread.sleep(1000);
						for (int i = 0; i < repeats; i++)
							RtpSender.send(new ByteArrayInputStream(wav), client.host, rtpPort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
				// The audio rides along as an execute command telling the client where to listen
				UUID id = UUID.randomUUID();
				return notification(id, "RecordNPlay", sound.getFileName().toString(), value(request, "text"), "")
						+ "XML=<SADesktopExecute notificationId=\"" + id + "\"><ExecuteItem Priority=\"2\" URL=\"rtprx:" + client.host + ":" + rtpPort + "\"/></SADesktopExecute>";
			}));
		}
		case "DispatchEmergencyAlert":
		case "DispatchEAOverride": {
			Group group = findGroup(value(request, "id"));
			if (group == null || !group.type.equals("EmergencyAlert"))
				return tag(operation + "Result", "Error: unknown emergency alert group.");
			if (!group.securityCode.equals(value(request, "securityCode")))
				return tag(operation + "Result", "Error: invalid security code.");
			group.alertActive = Boolean.parseBoolean(value(request, "start"));
			if (!group.alertActive)
				return tag(operation + "Result", "SUCCESS");
			String text = operation.equals("DispatchEAOverride") ? value(request, "overrideText") : "Emergency alert for " + group.name;
			return tag(operation + "Result", dispatch(notification(UUID.randomUUID(), "EmergencyAlert", group.name, text, "Templates/DNC/Images/warning128.png")));
		}
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	static String clientSettings(Client client, String status) {
		return tag("pkid", client.pkid) + tag("name", client.name) + tag("description", client.description) + tag("status", status)
				+ tag("desktopClientSettingsFromServer", false) + tag("desktopClientLocalSettingsAccess", true)
				+ tag("desktopClientHttpPort", client.port) + tag("desktopClientHeartBeatSeconds", Integer.getInteger("announce.heartbeat", 30))
				+ tag("desktopClientPopToForeground", true) + tag("desktopClientStartWithWindows", false) + tag("desktopClientStartMinimized", false)
				+ tag("desktopClientAlwaysOnTop", false) + tag("desktopClientPlaySoundOnMsg", true) + tag("desktopClientAutoMinimize", false)
				+ tag("desktopClientStoreRecievedAudio", false) + tag("desktopClientRetentionDays", 7);
	}

	static String group(Group group) {
		return tag("name", group.name) + tag("groupId", group.id) + tag("type", group.type) + tag("alertMode", group.alertActive ? 1 : 0)
				+ tag("repeatMode", false) + tag("securityCode", group.securityCode);
	}

	Group findGroup(String id) {
		for (Group group : groups)
			if (String.valueOf(group.id).equals(id.trim()))
				return group;
		return null;
	}

	List<String> list(String folder) throws IOException {
		try (Stream<Path> list = Files.list(files.resolve(folder))) {
			return list.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	static String notification(UUID id, String type, String title, String text, String imageURL) {
		return "XML=<SADesktopNotification notificationId=\"" + id + "\">" + tag("Title", title) + tag("Prompt", "")
				+ tag("Image1URL", imageURL) + tag("Image2URL", "") + tag("Text", text) + tag("Type", type) + "</SADesktopNotification>";
	}

	/** Posts the same notification to every registered client. */
	String dispatch(String xml) {
		return dispatch(client -> xml);
	}

	/** Posts each registered client its notification; the result names the clients it reached. */
	String dispatch(Function<Client, String> xmlFor) {
		Client[] all = clients.values().toArray(new Client[0]);
		int reached = 0;
		for (Client client : all)
			if (post(client, xmlFor.apply(client)).equals("SUCCESS"))
				reached++;
		return reached == all.length ? "SUCCESS" : "Error: reached " + reached + " of " + all.length + " clients.";
	}

	String post(Client client, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + client.host + ":" + client.port + "/").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			int status = connection.getResponseCode();
			connection.getInputStream().readAllBytes();
			System.out.println("Posted notification to " + client.host + ":" + client.port + " : " + status);
			return status == 200 ? "SUCCESS" : "Error: client answered " + status;
		} catch (IOException e) {
			System.out.println("Could not post notification to " + client.host + ":" + client.port + " : " + e);
			return "Error: " + e;
		}
	}
}
