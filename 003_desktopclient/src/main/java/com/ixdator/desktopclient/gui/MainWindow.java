/*
 * Builds and drives the client's main Swing window: a fixed-size frame with a title image, three
 * content panels stacked in one area, a toolbar whose buttons show one panel at a time, and a
 * status bar with a connection globe and text. Closing the frame only hides it; when a system tray
 * is available, a tray icon with Open and Exit entries brings the window back or ends the process.
 * The window subscribes to the Status and Settings singletons, so registration and status-text
 * events update the status bar, and credential changes show or hide the send-message button.
 * Construct it, then call start to show it or leave it hidden.
 */
package com.ixdator.desktopclient.gui;

import com.ixdator.desktopclient.gui.panels.HistoryPanel;
import com.ixdator.desktopclient.gui.panels.SendMessagePanel;
import com.ixdator.desktopclient.gui.panels.SettingsPannel;
import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.ISettingsChangedListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;
import com.ixdator.desktopclient.startup.ProcessManager;
import com.ixdator.desktopclient.status.IStatusChangedListener;
import com.ixdator.desktopclient.status.Status;
import com.ixdator.desktopclient.status.StatusEnum;
import com.ixdator.desktopclient.utils.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.ColorUIResource;

public class MainWindow implements IStatusChangedListener, ISettingsChangedListener {

	private JFrame frmSynapps;
	private JLabel label_globe;
	private JLabel label_connectionStatus;
	private JLabel label_StatusTextBar;
	private JPanel panel_history;
	private SettingsPannel panel_settings;
	private SendMessagePanel panel_sendMessage;
	/**
	 * Stays null when the system tray is unsupported, so every later use checks it first.
	 */
	private TrayIcon trayIcon;
	private JButton button_sendMessage;

	public volatile boolean mainWindowClosed = false;

	/**
	 * Create the application.
	 */
	public MainWindow() {
		// Components are built before subscribing, so status and settings callbacks always find
		// the labels, panels and button already created.
		initialize();

		Status.getInstance().subscribe(this);
		Settings.getInstance().subscribe(this);

	}

	/**
	 * start the application.
	 */
	public void start() {

		// When the start-minimized setting is on and a tray icon exists, the frame stays hidden
		// (without a tray icon it could never be opened again). If ProcessManager.isRunningOnMAC
		// is false, a balloon tells the user the client is in the tray.
		if (Settings.getInstance().getStartMinimized() && trayIcon != null) {

			Log.logger.info("Minimizing Main SWING window...");

			frmSynapps.setVisible(false);

			if (trayIcon != null && !ProcessManager.isRunningOnMAC())
				trayIcon.displayMessage("", "Desktop Notification Client is running in the system tray.  Right-click for a menu.",
						TrayIcon.MessageType.INFO);
		} else {
			frmSynapps.setVisible(true);
		}

		Log.logger.info("Started SWING Window");

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {

		// Changes the default tool tip background color.
		UIManager.put("ToolTip.background", new ColorUIResource(255, 247, 200));

		frmSynapps = new JFrame();
		// DO_NOTHING_ON_CLOSE hands the close button to the windowClosing listener below, which
		// hides the frame instead of disposing it, so the process keeps running.
		frmSynapps.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frmSynapps.setResizable(false);
		frmSynapps.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		frmSynapps.setTitle("Acme Desktop Notification Client");
		frmSynapps.setIconImage(Toolkit.getDefaultToolkit()
				.getImage(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SA_Logo_64.png")));
		frmSynapps.setBounds(100, 0, 1000, 774);
		// With a null layout nothing is sized automatically; every component below gets explicit
		// setBounds values laid out for this 1000 by 774 frame.
		frmSynapps.getContentPane().setLayout(null);

		ImageIcon icon = new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SA_Logo16cm.png"));

		// getSystemTray throws where no tray exists, so it is only asked for when one is supported
		final SystemTray tray = SystemTray.isSupported() ? SystemTray.getSystemTray() : null;

		trayIcon = null;

		try {
			if (SystemTray.isSupported()) {
				// build the tray popup menu
				PopupMenu popup = new PopupMenu();

				// The tray icon starts with the not-connected logo; statusChanged swaps its image
				// when the registration status changes.
				trayIcon = new TrayIcon(icon.getImage(), "Desktop Notification Client");

				MenuItem openItem = new MenuItem("Open");
				MenuItem exitItem = new MenuItem("Exit");

				popup.add(openItem);
				popup.addSeparator();
				popup.add(exitItem);

				openItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						frmSynapps.setVisible(true);
					}
				});

				exitItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// The icon is removed from the tray before System.exit, so no stale entry
						// is left behind.
						tray.remove(trayIcon);
						System.exit(0);
					}
				});

				trayIcon.setPopupMenu(popup);
				trayIcon.setImageAutoSize(true);
				trayIcon.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(final MouseEvent e) {
						// Only a left click reopens the window; other buttons are left to the
						// popup menu.
						if (e.getButton() == MouseEvent.BUTTON1)
							frmSynapps.setVisible(true);
					}
				});
				// add it to the tray 
				tray.add(trayIcon);
			}
		} catch (Exception ex) {
			// A tray failure is only logged, and the application continues without a working tray
			// entry.
			Log.logger.error("Adding DNC to the SystemTray failed.", ex);
		}

		frmSynapps.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				// Instead of closing the window, just hide it

				frmSynapps.setVisible(false);

				// Same balloon as in start, shown each time the user closes the window.
				if (trayIcon != null && !ProcessManager.isRunningOnMAC())
					trayIcon.displayMessage("", "Desktop Notification Client is running in the system tray.  Right-click for a menu.",
							TrayIcon.MessageType.INFO);
			}
		});

		// Logo at Top left
		JLabel label_titleBar = new JLabel("");
		label_titleBar.setHorizontalAlignment(SwingConstants.LEFT);
		label_titleBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		label_titleBar.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/titleBar.png")));
		// The title image spans the top 76 pixels; the content panels start at y 75, right below
		// it.
		label_titleBar.setBounds(-2, 0, 1001, 76);
		frmSynapps.getContentPane().add(label_titleBar);

		// Button - History
		JButton button_history = new JButton("");
		button_history.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Log.logger.info("History Button selected..");

				// Panel switching: the other two panels are hidden before history is shown, and
				// any leftover status-bar text is cleared.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {

						panel_sendMessage.setVisible(false);
						panel_settings.setVisible(false);

						panel_history.setVisible(true);

						Status.getInstance().setStatusBarText("");

					}
				});

			}
		});
		button_history.setRolloverIcon(
				new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/HistoryButtonRollover.png")));
		button_history.setBorder(null);
		button_history.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/HistoryButton.png")));
		button_history.setHorizontalTextPosition(SwingConstants.CENTER);
		// The four toolbar buttons share one 84 by 73 size on the strip at y 644. History and send
		// message sit at the left; help and settings sit at the right.
		button_history.setBounds(17, 644, 84, 73);
		frmSynapps.getContentPane().add(button_history);

		// Button - Send Message
		button_sendMessage = new JButton("");
		button_sendMessage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Log.logger.info("Send Message Button selected..");
				// Same pattern as history: hide the other panels, show send message, and clear the
				// status text.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {

						panel_history.setVisible(false);
						panel_settings.setVisible(false);

						panel_sendMessage.setVisible(true);

						Status.getInstance().setStatusBarText("");
					}
				});
			}
		});
		button_sendMessage.setRolloverIcon(
				new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/MessageButtonRollover.png")));
		button_sendMessage.setBorder(null);
		button_sendMessage.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/MessageButton.png")));
		button_sendMessage.setHorizontalTextPosition(SwingConstants.CENTER);
		button_sendMessage.setBounds(111, 644, 84, 73);
		frmSynapps.getContentPane().add(button_sendMessage);

		// Button - Help
		JButton button_help = new JButton("");
		button_help.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The help PDF that FolderSetup copied is opened on its own thread, so a slow
				// Desktop.open call does not freeze the Swing event thread. Any failure, such as no
				// desktop support or no PDF viewer, is only logged.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File helpFile = new File(Resources.getResourcePath() + File.separator + "DesktopNotificationClient.pdf");
						try {
							Desktop.getDesktop().open(helpFile);
						} catch (Exception e) {
							Log.logger.error("Could not open Help File " + helpFile + ": no desktop viewer for it", e);
						}
					}
				}).start();
			}
		});
		button_help.setRolloverIcon(
				new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/HelpButtonRollover.png")));
		button_help.setBorder(null);
		button_help.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/HelpButton.png")));
		button_help.setHorizontalTextPosition(SwingConstants.CENTER);
		button_help.setBounds(813, 644, 84, 73);
		frmSynapps.getContentPane().add(button_help);

		// Button = Settings
		JButton button_settings = new JButton("");
		button_settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Log.logger.info("Settings Button selected..");
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {

						panel_history.setVisible(false);
						panel_sendMessage.setVisible(false);

						panel_settings.setVisible(true);

						Status.getInstance().setStatusBarText("");

						// Fields are reloaded each time the panel is shown, so they reflect
						// settings changed elsewhere since the last visit.
						panel_settings.refreshFields();

					}
				});
			}
		});
		button_settings.setRolloverIcon(
				new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SettingsButtonRollover.png")));
		button_settings.setBorder(null);
		button_settings.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SettingsButton.png")));
		button_settings.setHorizontalTextPosition(SwingConstants.CENTER);
		button_settings.setBounds(907, 644, 84, 73);
		frmSynapps.getContentPane().add(button_settings);

		// Toolbar background, added after the buttons. In a Swing container, components added
		// earlier are painted on top, so the buttons stay visible over this image.
		JLabel label_toolBar = new JLabel("");
		label_toolBar.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/ToolBar.png")));
		label_toolBar.setBounds(0, 644, 1001, 76);
		frmSynapps.getContentPane().add(label_toolBar);

		// Label - Connection Status
		label_connectionStatus = new JLabel("Not Connected");
		label_connectionStatus.setFont(new Font("Arial", Font.PLAIN, 12));
		label_connectionStatus.setForeground(Color.WHITE);
		label_connectionStatus.setBounds(52, 731, 195, 14);
		frmSynapps.getContentPane().add(label_connectionStatus);

		// Label - Status Bar
		label_StatusTextBar = new JLabel("");
		label_StatusTextBar.setHorizontalAlignment(SwingConstants.RIGHT);
		label_StatusTextBar.setForeground(Color.WHITE);
		label_StatusTextBar.setFont(new Font("Arial", Font.PLAIN, 12));
		label_StatusTextBar.setBounds(260, 731, 637, 14);
		frmSynapps.getContentPane().add(label_StatusTextBar);

		// Label - Globe
		label_globe = new JLabel("New label");
		// Starts in the not-connected state; statusChanged switches the icon, tooltip and text
		// when registration status events arrive.
		label_globe.setToolTipText("<html>NOT connected to SA-Announce server</html>");
		label_globe.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/world_off_java.png")));
		label_globe.setBounds(9, 725, 34, 27);
		frmSynapps.getContentPane().add(label_globe);

		// Black status-bar strip behind the globe and labels, added after them so it paints
		// underneath.
		JLabel label_statusBar = new JLabel("");
		label_statusBar.setOpaque(true);
		label_statusBar.setRequestFocusEnabled(false);
		label_statusBar.setBackground(Color.BLACK);
		label_statusBar.setBounds(0, 717, 1001, 35);
		frmSynapps.getContentPane().add(label_statusBar);

		// History Pannel
		panel_history = new HistoryPanel();
		// Panels occupy y 75 to 644 (75 plus 569), exactly the gap between the title image and the
		// toolbar. All three share this area, and only one is visible at a time.
		panel_history.setSize(1011, 569);
		panel_history.setLocation(0, 75);
		frmSynapps.getContentPane().add(panel_history);

		// Settings Panel
		panel_settings = new SettingsPannel();
		panel_settings.setSize(1003, 569);
		panel_settings.setLocation(0, 75);
		// History is the only panel visible at startup; settings and send message start hidden.
		panel_settings.setVisible(false);
		panel_settings.refreshFields();
		frmSynapps.getContentPane().add(panel_settings);

		// Send Message Panel
		panel_sendMessage = new SendMessagePanel();
		panel_sendMessage.setLocation(0, 75);
		panel_sendMessage.setVisible(false);
		frmSynapps.getContentPane().add(panel_sendMessage);

		String saUserName = Settings.getInstance().getSAUserName();
		String saPassword = Settings.getInstance().getSAPassword();

		// If username or password is empty, hide the send tab
		if (saUserName.isEmpty() || saPassword.isEmpty()) {
			// The send button is shown only when both credentials are non-empty. settingsChanged
			// applies the same rule when either one changes later.
			button_sendMessage.setVisible(false);
		}

	}

	@Override
	public void statusChanged(final StatusEnum status) {

		// Swing components are touched only inside invokeLater runnables, so this callback can be
		// invoked from any thread. StatusEnum values other than the two handled here are ignored.
		switch (status) {

		case SATUS_BAR_TEXT:
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The text is read when the runnable runs, not when the event fired, so
					// several queued events all show the latest text.
					label_StatusTextBar.setText(Status.getInstance().getStatusBarText());
				}
			});
			break;

		case REGISTRATION_STATUS:

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// If registered, the globe, tooltip (server host address and last registration
					// time), connection label and tray image switch to their connected forms.
					// Otherwise each is reset to its not-connected form.
					if (Status.getInstance().isRegistered()) {

						// Icon
						label_globe.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/world_on_java.png")));

						// Tooltip
						label_globe.setToolTipText(new StringBuilder("<html>Registered to SA-Announce : ")
								.append(Settings.getInstance().getSAAnnounceAddress().getHostAddress()).append("<br>Last Registered ")
								.append(Status.getInstance().getLastRegistrationDate()).append("</html>").toString());

						// Label Text
						label_connectionStatus.setText("Connected to SA-Announce");

						//  Tray Icon	
						if (trayIcon != null) {
							trayIcon.setImage(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SA_Logo16c.png"))
									.getImage());
						}

					} else {

						// Icon
						label_globe.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/world_off_java.png")));

						// Tooltip
						label_globe.setToolTipText("NOT Connected to SA-Announce server");

						// Label Text
						label_connectionStatus.setText("Not Connected");

						//  Tray Icon	
						if (trayIcon != null) {
							trayIcon.setImage(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SA_Logo16cm.png"))
									.getImage());
						}
					}

				}
			});

			break;

		default:
			break;

		}
	}

	/**
	 * Performs the same steps as the settings button, but directly on the calling thread instead
	 * of through invokeLater.
	 */
	public void showPreferences() {

		panel_history.setVisible(false);
		panel_sendMessage.setVisible(false);
		panel_settings.setVisible(true);

		Status.getInstance().setStatusBarText("");

		panel_settings.refreshFields();

	}

	@Override
	public void settingsChanged(final SettingsEnum setting) {
		// Only username and password changes matter here. The button is updated immediately on the
		// caller's thread, not through invokeLater.
		switch (setting) {

		case SA_USER_NAME:
		case SA_PASSWORD:

			String saUserName = Settings.getInstance().getSAUserName();
			String saPassword = Settings.getInstance().getSAPassword();

			// If username or password is empty, hide the send tab
			if (saUserName.isEmpty() || saPassword.isEmpty()) {
				button_sendMessage.setVisible(false);
			} else {
				button_sendMessage.setVisible(true);
			}
			break;

		default:
			break;
		}
	}
}
