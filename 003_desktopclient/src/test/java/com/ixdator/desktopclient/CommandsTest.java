/*
 * Builds commands from XML through SACommandFactory and checks the rules the receive and execute
 * jobs rely on, without a server. A poll page is written by Execute and rewritten on a second
 * Execute; execute items map from their URL text to item classes in document order; the RTP
 * listener stops even without a socket; a stop notification is left out of History; an unknown
 * root element throws. The tests use the History and RTPAudioListener singletons and the resource
 * folder directly, so they share state with anything else run in the same JVM.
 */
package com.ixdator.desktopclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdator.desktopclient.audio.RTPAudioListener;
import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.commands.SACommand;
import com.ixdator.desktopclient.notifications.commands.SACommandFactory;
import com.ixdator.desktopclient.notifications.commands.SADesktopExecuteCommand;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItem;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemEmpty;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemExit;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemRTPMulticastReceive;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemRTPReceiveStop;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemRTPUnicastReceive;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemRTPUnicastTransmit;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemURL;
import com.ixdator.desktopclient.notifications.history.History;
import com.ixdator.desktopclient.startup.FolderSetup;
import com.ixdator.desktopclient.utils.Resources;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** The rules the receive and execute jobs rest on: poll pages, execute items, rejected commands. */
public class CommandsTest {

	@Test
	public void pollPageShowsOnlyItsSoftKeysUntilPresented() throws Exception {
		// Sets up the resource folder the poll page is written into.
		FolderSetup.setup();
		UUID id = UUID.randomUUID();
		// Two soft keys: one with an http URL and one whose URL is softkey:exit.
		SACommand poll = SACommandFactory.buildCommand("<SADesktopNotification notificationId=\"" + id + "\"><Title>Lunch?</Title><Prompt/><Image1URL/><Image2URL/>"
				+ "<Text>Pick one</Text><Type>Poll</Type><SoftKeyItem><Name>Pizza</Name><URL>http://127.0.0.1/answer?a=1</URL><Position>1</Position></SoftKeyItem>"
				+ "<SoftKeyItem><Name>Exit</Name><URL>softkey:exit</URL><Position>2</Position></SoftKeyItem></SADesktopNotification>");
		File page = new File(Resources.getResourcePath(), id + ".html");
		poll.Execute();
		String html = new String(Files.readAllBytes(page.toPath()));
		// The http soft key shows as a visible button whose URL is quoted in the page.
		assertTrue(html.contains(">Pizza<") && html.contains("'http://127.0.0.1/answer?a=1'") && html.contains("display:inline-block"));
		// The softkey:exit key gets no button, and no DISPLAY or REPLACE placeholder is left.
		assertFalse(html.contains(">Exit<") || html.contains("DISPLAY") || html.contains("REPLACE"));
		assertTrue(html.contains("You have not yet selected an answer"));
		// A second Execute of the same command rewrites the page with the already-presented notice
		// and no visible buttons.
		poll.Execute();
		html = new String(Files.readAllBytes(page.toPath()));
		assertTrue(html.contains("This poll has already been presented.") && !html.contains("inline-block"));
	}

	@Test
	public void executeItemsFollowTheirUrls() throws Exception {
		// Eight items: each URL form maps to its own item class, while both "bogus" and an item
		// with no Priority attribute become ExecuteItemEmpty, even though the latter has the URL
		// exit.
		SADesktopExecuteCommand command = (SADesktopExecuteCommand) SACommandFactory.buildCommand("<SADesktopExecute notificationId=\"" + UUID.randomUUID() + "\">"
				+ "<ExecuteItem Priority=\"1\" URL=\"http://127.0.0.1/page\"/><ExecuteItem Priority=\"1\" URL=\"exit\"/><ExecuteItem Priority=\"1\" URL=\"rtprx:stop\"/>"
				+ "<ExecuteItem Priority=\"1\" URL=\"rtprx:127.0.0.1:20000\"/><ExecuteItem Priority=\"1\" URL=\"rtpmrx:239.1.1.1:20000\"/>"
				+ "<ExecuteItem Priority=\"1\" URL=\"rtptx:127.0.0.1:20000\"/><ExecuteItem Priority=\"1\" URL=\"bogus\"/><ExecuteItem URL=\"exit\"/></SADesktopExecute>");
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (ExecuteItem item : command.getExecuteItems())
			kinds.add(item.getClass());
		assertEquals(Arrays.asList(ExecuteItemURL.class, ExecuteItemExit.class, ExecuteItemRTPReceiveStop.class, ExecuteItemRTPUnicastReceive.class,
				ExecuteItemRTPMulticastReceive.class, ExecuteItemRTPUnicastTransmit.class, ExecuteItemEmpty.class, ExecuteItemEmpty.class), kinds);
	}

	@Test
	public void rtpListenerWhosePortIsTakenStillStops() throws Exception {
		// the listener gets no socket on a port another socket holds, so stopping it has none to close
		try (DatagramSocket taken = new DatagramSocket()) {
			UUID id = UUID.randomUUID();
			// The listener is asked for the port the open socket already holds on this host.
			RTPAudioListener.getInstance().startListening(InetAddress.getLocalHost(), taken.getLocalPort(), 1, id);
			RTPAudioListener.getInstance().stopListening(id);
			// stopListening still leaves the listener not listening, though it had no socket to
			// close.
			assertFalse(RTPAudioListener.getInstance().isListening());
		}
	}

	@Test
	public void stopNotificationsAreNotKept() throws Exception {
		int before = History.getInstance().size();
		ArrayList<SACommand> commands = new ArrayList<SACommand>();
		commands.add(SACommandFactory.buildCommand("<SADesktopExecute notificationId=\"" + UUID.randomUUID() + "\"><ExecuteItem Priority=\"1\" URL=\"rtprx:stop\"/></SADesktopExecute>"));
		// One command whose only item is rtprx:stop makes this a stop notification.
		Notification notification = new Notification(commands);
		assertTrue(notification.isStopNotification());
		History.getInstance().addNotification(notification);
		// Adding it leaves the History size unchanged.
		assertEquals(before, History.getInstance().size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownCommandIsRejected() throws Exception {
		// Any root element other than the known command names throws IllegalArgumentException.
		SACommandFactory.buildCommand("<SomethingElse notificationId=\"" + UUID.randomUUID() + "\"/>");
	}
}
