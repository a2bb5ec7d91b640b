/*
 * Drives the desktop client through its real singletons and windows. The settings test works on
 * the shared Settings instance and then reads the stored values straight from the Java user
 * preferences, so it checks both the saved form and the listener call. One window test runs Main
 * in a separate headless JVM, and the other builds the main window on the Swing event thread and
 * clicks its toolbar, so the two need opposite conditions: no display and a display.
 */
package com.ixdator.desktopclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdator.desktopclient.gui.MainWindow;
import com.ixdator.desktopclient.gui.panels.HistoryPanel;
import com.ixdator.desktopclient.gui.panels.SendMessagePanel;
import com.ixdator.desktopclient.gui.panels.SettingsPannel;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Settings as the settings panel saves them, and the main window's toolbar. */
public class DesktopTest {

	@Test
	public void settingsAreSavedWithTheirPasswordEncryptedAndListenersTold() throws Exception {
		List<SettingsEnum> changes = new ArrayList<SettingsEnum>();
		// The listener is added to the singleton and never removed, so it also records changes
		// made by any later test in this JVM; only SA_PASSWORD is looked for here.
		Settings.getInstance().subscribe(setting -> changes.add(setting));
		Settings.getInstance().setSAUserName("operator");
		// a new password each run: the saved one stays in the preferences under target, and an
		// unchanged password tells no listener
		String password = "s3cret" + System.nanoTime();
		Settings.getInstance().setSAPassword(password);
		Settings.getInstance().setRetentionDays(9);
		Settings.getInstance().save();
		// This node path has to match the one Settings writes to; reading it directly shows what
		// is stored, not what the getters return.
		Preferences node = Preferences.userRoot().node("Software/Syn-Apps/Desktop Notification Client");
		assertEquals("operator", node.get(SettingsEnum.SA_USER_NAME.toString(), ""));
		assertEquals(9, node.getInt(SettingsEnum.RETENTION_DAYS.toString(), 0));
		String stored = node.get(SettingsEnum.SA_PASSWORD.toString(), "");
		// An empty value or one still holding the plain prefix fails, while the getter below must
		// still give back the plain text.
		assertFalse(stored.isEmpty() || stored.contains("s3cret"));
		assertEquals(password, Settings.getInstance().getSAPassword());
		ClientJobsTest.waitFor(() -> changes.contains(SettingsEnum.SA_PASSWORD));
	}

	@Test
	public void clientEndsWhenItsWindowCannotBeBuilt() throws Exception {
		// without a display no window can be built, so no service starts and the process ends
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Duser.home=" + System.getProperty("user.home"), "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// waitFor gives false if the child is still running after 30 seconds, which fails the
			// test; destroyForcibly in finally stops a child left hanging.
			assertTrue(client.waitFor(30, TimeUnit.SECONDS));
		} finally {
			client.destroyForcibly();
		}
	}

	@Test
	public void toolbarSwitchesPanels() throws Exception {
		SwingUtilities.invokeAndWait(() -> new MainWindow().start());
		JFrame frame = null;
		for (Frame candidate : Frame.getFrames())
			if (candidate.getTitle().contains("Desktop Notification Client"))
				frame = (JFrame) candidate;
		// If no frame has the title, frame stays null and this throws; if several match, the last
		// one found is used.
		assertTrue(frame.isVisible());
		List<JButton> buttons = new ArrayList<JButton>();
		List<Component> panels = new ArrayList<Component>();
		for (Component component : frame.getContentPane().getComponents()) {
			if (component instanceof JButton)
				buttons.add((JButton) component);
			if (component instanceof HistoryPanel || component instanceof SendMessagePanel || component instanceof SettingsPannel)
				panels.add(component);
		}
		// history, message, help and settings buttons, left to right
		Class<?>[] shown = {HistoryPanel.class, SendMessagePanel.class, null, SettingsPannel.class};
		for (int i = 0; i < shown.length; i++) {
			if (shown[i] == null)
				continue;
			// Buttons are taken in content-pane order, so index 1 must be the message button:
			// clicking it expects SendMessagePanel visible and the history and settings panels
			// hidden.
			JButton button = buttons.get(i);
			SwingUtilities.invokeAndWait(button::doClick);
			// The empty task is queued behind any events the click posted, so once it returns the
			// panel switch has run.
			SwingUtilities.invokeAndWait(() -> { });
			for (Component panel : panels)
				assertEquals(panel.getClass() == shown[i], panel.isVisible());
		}
	}
}
