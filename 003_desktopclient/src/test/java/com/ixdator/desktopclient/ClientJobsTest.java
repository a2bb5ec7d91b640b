/*
 * Runs the client's jobs together against the AnnounceServer from the stubs package and checks
 * what reaches the client. startClient runs once: it starts the server on port 80, points Settings
 * at loopback, answers the locator's query on port 5678, starts registration and the notification
 * listener on a shared pool, then waits for registration and a full file sync. All tests share
 * static state: the server, the captured log lines, the History and Settings singletons. Tests
 * that stop the server restart it in a finally block so later tests find a registered client.
 * waitFor polls for up to about 20 seconds, and log indexes taken before an action mark where a
 * wait starts looking.
 */
package com.ixdator.desktopclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdator.desktopclient.audio.RTPAudioListener;
import com.ixdator.desktopclient.gui.panels.AlertTypes;
import com.ixdator.desktopclient.gui.panels.EmergencyAlertPanel;
import com.ixdator.desktopclient.gui.panels.SendAudioPanel;
import com.ixdator.desktopclient.gui.panels.SendImagePanel;
import com.ixdator.desktopclient.gui.panels.SendTextPanel;
import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.NotificationTypeEnum;
import com.ixdator.desktopclient.notifications.history.History;
import com.ixdator.desktopclient.notifications.history.HistoryTableModel;
import com.ixdator.desktopclient.notifications.listener.NotificationListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;
import com.ixdator.desktopclient.soap.GroupListResponse;
import com.ixdator.desktopclient.soap.ImageListResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.soap.SoundListResponse;
import com.ixdator.desktopclient.startup.FileSyncManager;
import com.ixdator.desktopclient.startup.FolderSetup;
import com.ixdator.desktopclient.startup.SAAnnounceLocatorTask;
import com.ixdator.desktopclient.startup.ScriptsRetriever;
import com.ixdator.desktopclient.startup.TemplateRetriever;
import com.ixdator.desktopclient.startup.registration.RegistrationManager;
import com.ixdator.desktopclient.status.Status;
import com.ixdator.desktopclient.utils.Resources;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AnnounceServer;

/**
 * The client's jobs as Main joins them: registration and sync with the announce server stand-in,
 * notifications dispatched through it reaching the client's listener, History and its table.
 */
public class ClientJobsTest {
	/**
	 * Port the client listens on for notifications; post() and the refused-host test connect here
	 * directly.
	 */
	static final int PORT = 18282;
	/**
	 * restartServer replaces this field, so lambdas read it each time instead of holding an old
	 * instance.
	 */
	static AnnounceServer server;
	/**
	 * One pool for the helper threads, the registration manager and the listener; a cached pool
	 * adds threads as tasks need them.
	 */
	static ExecutorService threadPool = Executors.newCachedThreadPool();
	static SAAnnounce saAnnounce;
	/**
	 * Client threads append while tests stream over it, so a copy-on-write list is used; a size
	 * taken beforehand marks where a wait starts.
	 */
	static List<String> logged = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startClient() throws Exception {
		// Keeps the rendered message of every event on the client's logger, so tests can wait for
		// a line the client logs.
		Log.logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}

			public void close() {
			}

			// No layout is needed because only the raw message text is kept.
			public boolean requiresLayout() {
				return false;
			}
		});
		server = new AnnounceServer();
		server.start(80);
		FolderSetup.setup();
		Settings.getInstance().setListeningPort(PORT);
		// With heartbeats one second apart, a stopped server is noticed well inside waitFor's
		// 20-second limit.
		Settings.getInstance().setHeartBeatIntervalSeconds(1);
		// the send panels list groups with the stand-in's account
		Settings.getInstance().setSAUserName("admin");
		Settings.getInstance().setSAPassword("admin");
		InetAddress address = InetAddress.getLoopbackAddress();
		// The locator run below must leave exactly this loopback address in the list.
		Settings.getInstance().setSAAnnounceAddress(address);
		// The DHCP helper's answer, one address per line, is what the locator saves
		try (ServerSocket helper = new ServerSocket(5678, 1, InetAddress.getLocalHost())) {
			// Accepts one connection and writes a single line; the accept runs on the pool while
			// Locate blocks this thread, and the try closes the server socket once Locate returns.
			threadPool.execute(() -> {
				try (Socket socket = helper.accept()) {
					socket.getOutputStream().write("127.0.0.1\n".getBytes());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			new SAAnnounceLocatorTask().Locate();
		}
		assertEquals(Arrays.asList(address), Settings.getInstance().getSAAnnounceAddressList());
		assertEquals("127.0.0.1", Preferences.userRoot().node("Software/Syn-Apps/Desktop Notification Client").get(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST.toString(), ""));
		new RegistrationManager(threadPool).start();
		new NotificationListener(threadPool).start();
		// The test's own SOAP client to the server, used to list groups, images and sounds and to
		// dispatch messages.
		saAnnounce = new SAAnnounce(address);
		// Registration must show on both sides: the client's Status and the server's record of
		// clients.
		waitFor(() -> Status.getInstance().isRegistered() && !server.clients.isEmpty());
		// fileDates.txt is rewritten once every listed file has been fetched
		waitFor(() -> new String(Files.readAllBytes(new File(Resources.getResourcePath(), "fileDates.txt").toPath())).contains("EATemplate.html,"));
	}

	/**
	 * Polls up to 200 times with 100 ms sleeps, about 20 seconds, then asserts once more, so a
	 * condition that never holds fails the test; the condition runs up to 201 times, and any
	 * exception it throws fails the test at once.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	/** Starts the stand-in again and waits until the client has registered with it. */
	static void restartServer() throws Exception {
		// Taken before the new server starts, so only a registration logged after the restart
		// counts.
		int from = logged.size();
		server = new AnnounceServer();
		server.start(80);
		waitForRegistration(from);
	}

	/** Waits for a registration logged after from, and for the file sync that follows it. */
	static void waitForRegistration(int from) throws Exception {
		// Three steps in order: the server sees a client, the client reports registered, then the
		// client logs the file-date update that ends the sync.
		waitFor(() -> !server.clients.isEmpty());
		waitFor(() -> Status.getInstance().isRegistered());
		waitFor(() -> logged.stream().skip(from).anyMatch(line -> line.startsWith("Updating local file dates")));
	}

	/** A panel's component, as the user sees and sets it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// getDeclaredField looks only at fields declared on the owner's own class, not inherited
		// ones; a missing name becomes an IllegalStateException, and a wrong type fails at the
		// caller's assignment because the cast is unchecked.
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches only the panel's direct children and clicks every button whose text matches; with
	 * no match nothing happens and the caller's later wait fails.
	 */
	static void click(JPanel panel, String label) throws Exception {
		for (Component component : panel.getComponents())
			if (component instanceof JButton && ((JButton) component).getText().equals(label))
				SwingUtilities.invokeAndWait(((JButton) component)::doClick);
	}

	/**
	 * Waits for History to grow past before, then picks the entry with the latest creation date;
	 * because the comparison is strict, a tie keeps the earlier entry in list order.
	 */
	static Notification lastReceived(int before) throws Exception {
		waitFor(() -> History.getInstance().size() > before);
		Notification latest = null;
		for (Notification notification : History.getInstance().getAllNotifications())
			if (latest == null || notification.getCreationDate().after(latest.getCreationDate()))
				latest = notification;
		return latest;
	}

	static String page(Notification notification) throws Exception {
		// The page is named by the notification ID with .html, in the resource folder, and is read
		// only once it exists.
		File file = new File(Resources.getResourcePath(), notification.getNotificationID() + ".html");
		waitFor(() -> file.exists());
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST; getResponseCode completes the request and
	 * returns the status.
	 */
	static int post(String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes());
		return connection.getResponseCode();
	}

	@Test
	public void setsUpFoldersAndSyncsEveryListedFile() throws Exception {
		String resources = Resources.getResourcePath();
		assertTrue(new File(resources, "DesktopNotificationClient.pdf").exists());
		// Every notification type needs its template on disk; a jquery.js over 10000 bytes shows
		// real content arrived.
		for (NotificationTypeEnum type : NotificationTypeEnum.values())
			assertTrue(new File(resources, "Templates/" + type.getTemplateFileName()).exists());
		assertTrue(new File(resources, "Images/warning128.png").exists() && new File(resources, "Scripts/jquery.js").length() > 10000);
	}

	@Test
	public void heartbeatFailureFallsBackAndRegistersAgain() throws Exception {
		// A heartbeat that gets no answer drops the registration until the server is back
		server.stop();
		// With one-second heartbeats the loss shows well inside the wait.
		waitFor(() -> !Status.getInstance().isRegistered());
		restartServer();
		// the client names its bare address, and a server restarted between two heartbeats, which
		// no longer knows the client, has it register again
		String address = "|" + InetAddress.getLocalHost().getHostAddress();
		assertTrue(server.clients.keySet().stream().allMatch(key -> key.endsWith(address)));
		int from = logged.size();
		// Emptying the server's client map has the same effect as a restart between heartbeats,
		// without stopping the server.
		server.clients.clear();
		waitForRegistration(from);
	}

	@Test
	public void locatorKeepsTheStoredAddressesWhenTheHelperFails() throws Exception {
		// Accepts the locator's connection and closes it with a zero linger, so Locate's read
		// fails on a reset.
		try (ServerSocket helper = new ServerSocket(5678, 1, InetAddress.getLocalHost())) {
			threadPool.execute(() -> {
				try (Socket socket = helper.accept()) {
					socket.setSoLinger(true, 0); // the close resets the connection
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			new SAAnnounceLocatorTask().Locate();
		}
		// After the failed query the list is still the one stored in startClient.
		assertEquals(Arrays.asList(InetAddress.getLoopbackAddress()), Settings.getInstance().getSAAnnounceAddressList());
	}

	@Test
	public void syncKeepsItsFilesWhenTheServerIsGone() throws Exception {
		String resources = Resources.getResourcePath();
		File template = new File(resources, "Templates/TextTemplate.html"), script = new File(resources, "Scripts/jquery.js"), dates = new File(resources, "fileDates.txt");
		byte[] templateBytes = Files.readAllBytes(template.toPath()), scriptBytes = Files.readAllBytes(script.toPath());
		// with no local dates every listed file is out of sync
		Files.deleteIfExists(dates.toPath());
		FileSyncManager fileSyncManager = new FileSyncManager();
		server.stop();
		waitFor(() -> !Status.getInstance().isRegistered());
		// Both retrievers run while the server is down; the byte comparisons show a failed
		// download leaves existing files unchanged.
		try {
			new TemplateRetriever(fileSyncManager).retrieveTemplates();
			new ScriptsRetriever(fileSyncManager).retrieveScripts();
			assertArrayEquals(templateBytes, Files.readAllBytes(template.toPath()));
			assertArrayEquals(scriptBytes, Files.readAllBytes(script.toPath()));
		} finally {
			restartServer();
			// The rewritten fileDates.txt shows the sync after re-registration finished, so later
			// tests see the full file set.
			waitFor(() -> dates.exists() && new String(Files.readAllBytes(dates.toPath())).contains("EATemplate.html,"));
		}
	}

	@Test
	public void sendsThatCannotReachTheServerSayTheyFailed() throws Exception {
		SendTextPanel text = new SendTextPanel();
		SendImagePanel image = new SendImagePanel();
		EmergencyAlertPanel alert = new EmergencyAlertPanel();
		// refresh runs while the server is up, so each panel has groups to select.
		text.refresh();
		image.refresh();
		alert.refresh();
		// Selection and text are set on the event thread; index 0 is the first group each panel
		// loaded.
		SwingUtilities.invokeAndWait(() -> {
			for (JPanel panel : Arrays.asList(text, image, alert)) {
				ClientJobsTest.<JList<?>>field(panel, "listGroups").setSelectedIndex(0);
				ClientJobsTest.<JTextArea>field(panel, "textArea").setText("Fire drill");
			}
		});
		server.stop();
		waitFor(() -> !Status.getInstance().isRegistered());
		try {
			// Each row holds a panel, the label of the button to click, and the exact status bar
			// text expected; the alert panel is clicked twice, once to start and once to stop.
			Object[][] sends = {{text, "Send", "Could not send Text."}, {image, "Send", "Could not send Image."},
					{alert, "Start", "Could not start Emergency Alert."}, {alert, "Stop", "Could not stop Emergency Alert."}};
			for (Object[] send : sends) {
				click((JPanel) send[0], (String) send[1]);
				// Each expected text differs from the one before, so each wait sees a new message
				// and not a leftover.
				waitFor(() -> send[2].equals(Status.getInstance().getStatusBarText()));
			}
		} finally {
			restartServer();
		}
	}

	@Test
	public void audioPanelSendsItsTextOnlyWhenTicked() throws Exception {
		// Only the group, the first sound and the text are set; the panel's tick box is left as
		// created.
		SendAudioPanel audio = new SendAudioPanel();
		audio.refresh();
		int before = History.getInstance().size();
		SwingUtilities.invokeAndWait(() -> {
			ClientJobsTest.<JList<?>>field(audio, "listGroups").setSelectedIndex(0);
			ClientJobsTest.<JList<?>>field(audio, "listSounds").setSelectedIndex(0);
			ClientJobsTest.<JTextArea>field(audio, "textArea").setText("Extra words");
		});
		click(audio, "Send");
		Notification notification = lastReceived(before);
		String page = page(notification);
		notification.stop();
		// The typed text must be absent because the box was not ticked.
		assertFalse(page.contains("Extra words"));
	}

	@Test
	public void textMessageReachesClientHistoryAndPage() throws Exception {
		assertFalse(saAnnounce.getGroupListing("admin", "admin").getGroups().isEmpty());
		// A wrong password gives an empty group list, not an error.
		assertTrue(saAnnounce.getGroupListing("admin", "wrong").getGroups().isEmpty());
		// Created before the dispatch so it is subscribed when History reports the new
		// notification.
		HistoryTableModel model = new HistoryTableModel();
		int before = History.getInstance().size();
		assertEquals("SUCCESS", saAnnounce.dispatchTextMessage(1, "Lunch <now>", "", new URL("http://127.0.0.1/SA-Announce/Images/lunch.png"), "admin", "admin"));
		Notification notification = lastReceived(before);
		assertEquals(NotificationTypeEnum.TEXT, notification.getType());
		String page = page(notification);
		// The angle brackets in the title come out escaped in the page, and the image URL appears
		// as an src attribute.
		assertTrue(page.contains("Lunch &lt;now&gt;") && page.contains("src=\"http://127.0.0.1/SA-Announce/Images/lunch.png\""));
		// No template placeholder is left in the page.
		assertFalse(page.contains("REPLACE"));
		waitFor(() -> {
			// An empty task run with invokeAndWait lets the model's queued reload finish before
			// the row count is compared.
			SwingUtilities.invokeAndWait(() -> { });
			return model.getRowCount() == History.getInstance().size();
		});
		History.getInstance().removeNotification(notification.getNotificationID());
		// After removal the lookup returns null.
		assertEquals(null, History.getInstance().getNotification(notification.getNotificationID()));
	}

	@Test
	public void imageMessageIsDispatchedByUrl() throws Exception {
		ImageListResponse images = saAnnounce.getImageList();
		ImageListResponse.Image image = images.getImages().get(0);
		int before = History.getInstance().size();
		// The URL from the first listed image is dispatched, and the page must reference that same
		// URL.
		assertEquals("SUCCESS", saAnnounce.dispatchImageURL(1, "Look", "", image.url, "admin", "admin"));
		Notification notification = lastReceived(before);
		assertEquals(NotificationTypeEnum.IMAGE, notification.getType());
		assertTrue(page(notification).contains("src=\"" + image.url + "\""));
	}

	@Test
	public void storedAudioArrivesAsRtp() throws Exception {
		SoundListResponse sounds = saAnnounce.getSoundList();
		int before = History.getInstance().size();
		// Both counters are read before the dispatch, so only packets and log lines that follow
		// count.
		int packets = RTPAudioListener.getInstance().getRTPPacketsReceived();
		int from = logged.size();
		assertEquals("SUCCESS", saAnnounce.dispatchStoredAudio(3, sounds.getSounds().get(0).name, "Listen", "1", false, new char[0]));
		Notification notification = lastReceived(before);
		assertEquals(NotificationTypeEnum.RECORD_N_PLAY, notification.getType());
		assertTrue(notification.containsAudio());
		waitFor(() -> RTPAudioListener.getInstance().getRTPPacketsReceived() > packets);
		// a datagram too short to be RTP is skipped and the stream plays on
		try (DatagramSocket socket = new DatagramSocket()) {
			// Port 20480 on loopback; the later check needs more than 10 new packets past the
			// starting count, so reception must go on after this short datagram.
			socket.send(new DatagramPacket(new byte[4], 4, InetAddress.getLoopbackAddress(), 20480));
		}
		waitFor(() -> RTPAudioListener.getInstance().getRTPPacketsReceived() > packets + 10);
		// the u-law line opens and the packets are written to it
		assertTrue(logged.stream().skip(from).anyMatch(line -> line.startsWith("Audio Line has buffer")));
		assertFalse(logged.stream().skip(from).anyMatch(line -> line.startsWith("The line cannot be opened")));
		notification.stop();
		// Stopping the notification also ends RTP reception.
		assertFalse(RTPAudioListener.getInstance().isListening());
	}

	@Test
	public void emergencyAlertNeedsTheGroupsSecurityCode() throws Exception {
		assertFalse(saAnnounce.getEAGroupListing().getEAGroups().isEmpty());
		GroupListResponse groups = saAnnounce.getGroupListing("admin", "admin");
		// The group list is narrowed to groups for the EA alert type, and the first of them is
		// used.
		groups.filter(AlertTypes.EA);
		GroupListResponse.Group group = groups.getGroups().get(0);
		// A wrong code returns a reply starting with Error rather than an exception, and nothing
		// is added to History.
		assertTrue(saAnnounce.dispatchEmergencyAlert(group.groupID, "0000".toCharArray(), "admin", "admin", true).startsWith("Error"));
		int before = History.getInstance().size();
		assertEquals("SUCCESS", saAnnounce.dispatchEmergencyAlertOverride(group.groupID, "1234".toCharArray(), "admin", "admin", true, "Leave now"));
		Notification notification = lastReceived(before);
		assertEquals(NotificationTypeEnum.EA, notification.getType());
		assertTrue(page(notification).contains("Leave now"));
	}

	@Test
	public void badBodyIsRejectedAndStoresNothing() throws Exception {
		int before = History.getInstance().size();
		// The truncated body still gets a 200 reply, so rejection shows only in History.
		assertEquals(200, post("XML=<SADesktopNotification notificationId="));
		// A fixed one-second pause, since there is no event to wait for when nothing is stored.
		Thread.sleep(1000);
		assertEquals(before, History.getInstance().size());
	}

	@Test
	public void commandsFromOtherHostsAreRefused() throws Exception {
		int before = History.getInstance().size();
		String body = "XML=<SADesktopNotification notificationId=\"" + UUID.randomUUID() + "\"><Title>Lunch</Title><Type>TextMessage</Type></SADesktopNotification>";
		try (Socket socket = new Socket()) {
			socket.bind(new InetSocketAddress("127.0.0.2", 0));
			socket.connect(new InetSocketAddress("127.0.0.1", PORT));
			socket.getOutputStream().write(("POST / HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
			// The status line must carry 403, and History stays the same size.
			assertTrue(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().startsWith("HTTP/1.1 403"));
		}
		assertEquals(before, History.getInstance().size());
	}

	@Test
	public void urlItemIsHandedToTheDesktop() throws Exception {
		// this machine has no browser, so the desktop's refusal is logged with the URL
		String url = "http://127.0.0.1/SA-Announce/Images/lunch.png";
		// The response code is not checked; only the logged failure with this URL is.
		post("XML=<SADesktopExecute notificationId=\"" + UUID.randomUUID() + "\"><ExecuteItem Priority=\"1\" URL=\"" + url + "\"/></SADesktopExecute>");
		waitFor(() -> logged.stream().anyMatch(line -> line.startsWith("Could not open URL " + url)));
	}
}
