/*
 * Builds the desktop client's settings screen. It is a fixed-layout panel with editable
 * preferences and connection values, read-only client details and registration counters. It
 * subscribes to the Settings and Status singletons. Any settings change rebuilds every control
 * through refreshFields, while a status change updates only the one label tied to that status
 * property, and both first queue their work onto the Swing event thread. The Save button runs
 * validateFields and, only when it returns true, saveFields copies each control back into
 * Settings, saves it and marks setup as complete. Two other buttons hand a URL or the log file to
 * the desktop on a separate thread, so the click handler returns at once.
 */
package com.ixdator.desktopclient.gui.panels;

import com.ixdator.desktopclient.gui.MainWindow;
import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.ISettingsChangedListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;
import com.ixdator.desktopclient.status.IStatusChangedListener;
import com.ixdator.desktopclient.status.Status;
import com.ixdator.desktopclient.status.StatusEnum;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Implements both listener interfaces so the singletons can call back into this panel; every
 * callback queues its component updates with SwingUtilities.invokeLater rather than touching the
 * controls directly.
 */
public class SettingsPannel extends JPanel implements ISettingsChangedListener, IStatusChangedListener
{
	/**
	 * Retention, the four preference check boxes, the address list, the port, the heartbeat field
	 * and btnServerSettings form the gated group: refreshFields enables or disables all of them
	 * together from getAllowClientAccessToSettings.
	 */
	private JTextField textField_Retention;
	/**
	 * The user name and password fields are outside the gated group, so they stay editable
	 * whatever the access setting is; they are the two fields marked with an asterisk.
	 */
	private JTextField textField_userName;
	private JCheckBox chckbxPopToForeground;
	private JCheckBox checkBoxStartMinimized;
	private JCheckBox checkBoxPlaySoundOnMsg;
	private JCheckBox checkBoxAlwaysOnTop;
	private JTextField textField_AddressList;
	private JTextField textField_Port;
	private JTextField textField_Heartbeat;
	/**
	 * Name and description labels hold placeholder text from construction until refreshFields
	 * fills them with configured or machine-derived values.
	 */
	private JLabel      label_Name;
	private JLabel      label_Description;
	private JLabel      label_version;
	private JPasswordField passwordField_Password;
	/**
	 * Detail labels are filled all at once by refreshFields and then kept current one at a time by
	 * statusChanged.
	 */
	private JLabel label_SAPublisher;
	private JLabel label_LastRegistration;
	private JLabel label_goodRegistrations;
	private JLabel label_FailedRegistrations;
	private JLabel label_KeepAlives;
	/**
	 * Held as a field, unlike the other buttons, because refreshFields and both key handlers
	 * change its enabled state.
	 */
	private JButton btnServerSettings;
	
	/**
	 * Create the SettingsPanel.
	 */
	public SettingsPannel() 
	{
		// listen for status changes
		Status.getInstance().subscribe(this);
		// listen for settings changes
		Settings.getInstance().subscribe(this);
		
		// With the null layout set on the next line, every child is placed only by its own
		// setBounds, in pixels relative to this panel; resizing the window does not move anything.
		this.setBounds(0, 76, 1001, 569);
		this.setLayout(null);
		
		JButton btnSaveSettings = new JButton("Save Settings");
		btnSaveSettings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// validateFields shows its own warning dialog for the first bad field, so a false
				// result just skips saving and leaves the typed values on screen for correction.
				if ((validateFields())){
					saveFields();
				}
			}
		});
		btnSaveSettings.setBounds(853, 497, 127, 55);
		this.add(btnSaveSettings);
			
		JPanel panel_connection = new JPanel();
		panel_connection.setOpaque(false);
		panel_connection.setToolTipText("");
		panel_connection.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SA-Announce Connection Settings", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.BOLD, 14), null));
		panel_connection.setName("name");
		// The connection group sits in the right-hand column below the preferences group; the
		// children added to it use coordinates relative to this inner panel, not to the settings
		// panel.
		panel_connection.setBounds(339, 240, 652, 241);
		this.add(panel_connection);
		panel_connection.setLayout(null);
		
		// message at the bottom of the window
		JLabel note = new JLabel("( * - required for sending notifications )");
		note.setFont(new Font("Arial", Font.ITALIC, 12));
		note.setBounds(350, 481, 300, 29);
		this.add(note);
		
		
		JLabel lblAddressList = new JLabel("SA-Announce IP Address:");
		lblAddressList.setBounds(10, 36, 140, 29);
		panel_connection.add(lblAddressList);
		lblAddressList.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblPort = new JLabel("HTTP Listen Port:");
		lblPort.setBounds(10, 153, 96, 29);
		panel_connection.add(lblPort);
		lblPort.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblHeartBeat = new JLabel("Heart Beat Interval (sec):");
		lblHeartBeat.setBounds(10, 193, 140, 29);
		panel_connection.add(lblHeartBeat);
		lblHeartBeat.setFont(new Font("Arial", Font.PLAIN, 12));
		
		textField_AddressList = new JTextField();
		textField_AddressList.setBounds(159, 38, 180, 26);
		panel_connection.add(textField_AddressList);
		textField_AddressList.setColumns(10);

		textField_Port = new JTextField();
		textField_Port.setBounds(159, 155, 48, 26);
		panel_connection.add(textField_Port);
		textField_Port.setColumns(10);
		
		textField_Heartbeat = new JTextField();
		textField_Heartbeat.setBounds(160, 195, 48, 26);
		panel_connection.add(textField_Heartbeat);
		textField_Heartbeat.setColumns(10);
		
		JLabel lblUsername = new JLabel("SA User Name:");
		lblUsername.setFont(new Font("Arial", Font.PLAIN, 12));
		lblUsername.setBounds(10, 74, 105, 29);
		panel_connection.add(lblUsername);
		
		textField_userName = new JTextField();
		// The key combination enables the gated group only until the next refreshFields call,
		// which sets every gated control back to the stored access flag; it needs focus in this
		// field or the password field.
		textField_userName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				// Ctrl+Shift+S unlocks the restricted settings
				if (keyEvent.isControlDown() && keyEvent.isShiftDown() && keyEvent.getKeyCode() == KeyEvent.VK_S) 
				{
					chckbxPopToForeground.setEnabled(true);
					checkBoxStartMinimized.setEnabled(true);
					checkBoxPlaySoundOnMsg.setEnabled(true);
					checkBoxAlwaysOnTop.setEnabled(true);
					textField_Retention.setEnabled(true);
					textField_Port.setEnabled(true);
					textField_Heartbeat.setEnabled(true);
					textField_AddressList.setEnabled(true);
					btnServerSettings.setEnabled(true);
				}
			}
		});
		
		textField_userName.setColumns(10);
		textField_userName.setBounds(159, 76, 180, 26);
		panel_connection.add(textField_userName);
		
		JLabel label_userNameRequired = new JLabel("*");
		label_userNameRequired.setFont(new Font("Arial", Font.BOLD, 16));
		label_userNameRequired.setBounds(340, 76, 105, 29);
		panel_connection.add(label_userNameRequired);
		
		JLabel label_passwordRequired = new JLabel("*");
		label_passwordRequired.setFont(new Font("Arial", Font.BOLD, 16));
		label_passwordRequired.setBounds(340, 114, 105, 29);
		panel_connection.add(label_passwordRequired);
		
		JLabel lblPassword = new JLabel("SA Password:");
		lblPassword.setFont(new Font("Arial", Font.PLAIN, 12));
		lblPassword.setBounds(10, 114, 105, 29);
		panel_connection.add(lblPassword);
		
		btnServerSettings = new JButton("Open SA-Announce");
		btnServerSettings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The browser launch runs on a new thread so the event thread is not held while
				// the desktop opens the URL; any exception is only logged, and the user sees no
				// dialog.
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							 Desktop.getDesktop().browse(new URI("http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + "/SA-Announce/"));
						} catch (Exception e1)
						{
							Log.logger.error("Could not open SA-Announce Server web inteferace at location " + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + " : " + e1);
						}
					}
				}).start();
			}
		});
		btnServerSettings.setToolTipText("Opens the SA-Announce web interface in a web browser.  ");
		btnServerSettings.setBounds(461, 36, 155, 54);
		panel_connection.add(btnServerSettings);
		
		
		
		passwordField_Password = new JPasswordField();
		// This is the same handler as on the user name field, so the key combination works from
		// either credential field.
		passwordField_Password.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				// Ctrl+Shift+S unlocks the restricted settings
				if (keyEvent.isControlDown() && keyEvent.isShiftDown() && keyEvent.getKeyCode() == KeyEvent.VK_S) 
				{
					chckbxPopToForeground.setEnabled(true);
					checkBoxStartMinimized.setEnabled(true);
					checkBoxPlaySoundOnMsg.setEnabled(true);
					checkBoxAlwaysOnTop.setEnabled(true);
					textField_Retention.setEnabled(true);
					textField_Port.setEnabled(true);
					textField_Heartbeat.setEnabled(true);
					textField_AddressList.setEnabled(true);
					btnServerSettings.setEnabled(true);
				}
			}
		}); 

		// The password is not read here; saveFields turns its char array into a String when Save
		// is pressed.
		passwordField_Password.setBounds(159, 113, 180, 26);
		panel_connection.add(passwordField_Password);
		
		JPanel panel_preferences = new JPanel();
		panel_preferences.setOpaque(false);
		panel_preferences.setBorder(new TitledBorder(null, "Preferences", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.BOLD, 14), null));
		// The preferences group sits above the connection group in the same right-hand column,
		// over the second background image.
		panel_preferences.setBounds(339, 37, 652, 173);
		this.add(panel_preferences);
		panel_preferences.setLayout(null);
		
		JLabel lblPopToForeground = new JLabel("Pop All to Foreground:");
		lblPopToForeground.setBounds(21, 32, 127, 29);
		panel_preferences.add(lblPopToForeground);
		lblPopToForeground.setFont(new Font("Arial", Font.PLAIN, 12));
		
		
		
		JLabel lblStartMin = new JLabel("Start Minimized:");
		lblStartMin.setBounds(21, 66, 105, 29);
		panel_preferences.add(lblStartMin);
		lblStartMin.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblAlwaysOnTop = new JLabel("Always on Top:");
		lblAlwaysOnTop.setBounds(21, 100, 105, 29);
		panel_preferences.add(lblAlwaysOnTop);
		lblAlwaysOnTop.setFont(new Font("Arial", Font.PLAIN, 12));
		
		// The check boxes have empty text because separate labels to their left carry the
		// captions; setOpaque(false) lets the background image show through.
		checkBoxAlwaysOnTop = new JCheckBox("");
		checkBoxAlwaysOnTop.setOpaque(false);
		checkBoxAlwaysOnTop.setBounds(159, 104, 28, 23);
		panel_preferences.add(checkBoxAlwaysOnTop);
		
		checkBoxStartMinimized = new JCheckBox("");
		checkBoxStartMinimized.setOpaque(false);
		checkBoxStartMinimized.setBounds(159, 72, 28, 23);
		panel_preferences.add(checkBoxStartMinimized);
		
		chckbxPopToForeground = new JCheckBox("");
		chckbxPopToForeground.setOpaque(false);
		chckbxPopToForeground.setBounds(159, 36, 28, 23);
		panel_preferences.add(chckbxPopToForeground);
		
		JLabel lblPlaySound = new JLabel("Play Sound on Message:");
		lblPlaySound.setBounds(243, 32, 140, 29);
		panel_preferences.add(lblPlaySound);
		lblPlaySound.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblRetentionDays = new JLabel("Retention Days:");
		lblRetentionDays.setBounds(243, 66, 140, 29);
		panel_preferences.add(lblRetentionDays);
		lblRetentionDays.setFont(new Font("Arial", Font.PLAIN, 12));
		
		textField_Retention = new JTextField();
		textField_Retention.setBounds(394, 67, 41, 26);
		panel_preferences.add(textField_Retention);
		textField_Retention.setColumns(10);
		
		checkBoxPlaySoundOnMsg = new JCheckBox("");
		checkBoxPlaySoundOnMsg.setOpaque(false);
		checkBoxPlaySoundOnMsg.setBounds(394, 36, 28, 23);
		panel_preferences.add(checkBoxPlaySoundOnMsg);
	
		JPanel panel_details = new JPanel();
		panel_details.setOpaque(false);
		panel_details.setBorder(new TitledBorder(null, "Details", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.BOLD, 14), null));
		// The details group fills the left column and shows values only; nothing in it is editable
		// or saved.
		panel_details.setBounds(10, 37, 305, 279);
		this.add(panel_details);
		panel_details.setLayout(null);
		
		// Both background labels are created here but added only after every other child, for the
		// reason given where they are added.
		JLabel label_SettingsBackground2 = new JLabel("");
		JLabel label_SettingsBackground1 = new JLabel("");
		
		
		JLabel lblClientVersion = new JLabel("Client Version:");
		lblClientVersion.setBounds(10, 39, 92, 29);
		panel_details.add(lblClientVersion);
		lblClientVersion.setFont(new Font("Arial", Font.PLAIN, 12));
		
		// This initial text is overwritten by refreshFields with settings.getVersion().
		label_version = new JLabel("9.0.0");
		label_version.setBounds(160, 39, 135, 29);
		panel_details.add(label_version);
		label_version.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_Name = new JLabel("Name");
		label_Name.setBounds(160, 60, 135, 29);
		panel_details.add(label_Name);
		label_Name.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblClientName = new JLabel("Client Name:");
		lblClientName.setBounds(10, 66, 92, 23);
		panel_details.add(lblClientName);
		lblClientName.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblClientDescription = new JLabel("Client Description:");
		lblClientDescription.setBounds(10, 91, 127, 23);
		panel_details.add(lblClientDescription);
		lblClientDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_Description = new JLabel("Description");
		label_Description.setBounds(160, 85, 135, 29);
		panel_details.add(label_Description);
		label_Description.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblSAPublisher = new JLabel("SA-Announce Publisher:");
		lblSAPublisher.setBounds(10, 116, 140, 29);
		panel_details.add(lblSAPublisher);
		lblSAPublisher.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_SAPublisher = new JLabel("");
		label_SAPublisher.setBounds(160, 116, 135, 29);
		panel_details.add(label_SAPublisher);
		label_SAPublisher.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblLastRegistration = new JLabel("Last Registration:");
		lblLastRegistration.setBounds(10, 143, 111, 29);
		panel_details.add(lblLastRegistration);
		lblLastRegistration.setFont(new Font("Arial", Font.PLAIN, 12));
		
		// Initial counter text, replaced by refreshFields; a last-registration date equal to new
		// Date(0) is shown as an empty label instead.
		label_LastRegistration = new JLabel("0");
		label_LastRegistration.setBounds(160, 143, 135, 29);
		panel_details.add(label_LastRegistration);
		label_LastRegistration.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblGoodRegistrationsSince = new JLabel("Successful Registrations:");
		lblGoodRegistrationsSince.setBounds(10, 168, 145, 29);
		panel_details.add(lblGoodRegistrationsSince);
		lblGoodRegistrationsSince.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_goodRegistrations = new JLabel("0");
		label_goodRegistrations.setBounds(160, 168, 135, 29);
		panel_details.add(label_goodRegistrations);
		label_goodRegistrations.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblFailedRegistrations = new JLabel("Failed Registrations:");
		lblFailedRegistrations.setBounds(10, 195, 127, 29);
		panel_details.add(lblFailedRegistrations);
		lblFailedRegistrations.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_FailedRegistrations = new JLabel("0");
		label_FailedRegistrations.setBounds(160, 195, 135, 29);
		panel_details.add(label_FailedRegistrations);
		label_FailedRegistrations.setFont(new Font("Arial", Font.PLAIN, 12));
		
		label_KeepAlives = new JLabel("0");
		label_KeepAlives.setBounds(160, 222, 135, 29);
		panel_details.add(label_KeepAlives);
		label_KeepAlives.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JLabel lblKeepAlivesSent = new JLabel("Keep Alives Sent:");
		lblKeepAlivesSent.setBounds(10, 222, 127, 29);
		panel_details.add(lblKeepAlivesSent);
		lblKeepAlivesSent.setFont(new Font("Arial", Font.PLAIN, 12));
		
		JButton btnOpenLogFile = new JButton("Open Log File");
		btnOpenLogFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opening the log file runs on its own thread for the same reason as the browser
				// launch; an IOException is logged and not shown to the user.
				new Thread(new Runnable(){
					public void run()
					{
						try 
						{
							// Joins directory and file name with the platform separator, falling
							// back to "/" when the file.separator property is missing, e.g. a
							// directory logs and a name client.log give logs/client.log on a
							// system that uses "/".
							String logFile = Log.LOG_FILE_PATH + System.getProperty("file.separator", "/") + Log.LOG_FILE_NAME;
							Desktop.getDesktop().edit(new File(logFile));
						} 
						catch (IOException e) 
						{
							Log.logger.error("Could not open log file : " + e);
						}
					}
				}).start();
			}
		});
		btnOpenLogFile.setBounds(20, 327, 111, 37);
		this.add(btnOpenLogFile);
		
		
		// With a null layout Swing paints children that were added later underneath earlier ones,
		// so adding the backgrounds last keeps them behind every control; adding one earlier would
		// hide the controls it overlaps.
		label_SettingsBackground2.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/settings_background.png")));
		label_SettingsBackground2.setInheritsPopupMenu(false);
		label_SettingsBackground2.setBounds(325, -7, 676, 576);
		this.add(label_SettingsBackground2);
		

		label_SettingsBackground1.setAlignmentX(Component.CENTER_ALIGNMENT);
		label_SettingsBackground1.setIcon(new ImageIcon(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/history_background.png")));
		label_SettingsBackground1.setInheritsPopupMenu(false);
		// The left background covers x from 0 to 500 and overlaps the right one, which starts at
		// 325; both are beneath all the controls because of the order in which they are added.
		label_SettingsBackground1.setBounds(0, 0, 500, 569);
		this.add(label_SettingsBackground1);
	}
	
	
	/**
	 * Checks the fields in a fixed order: port, non-empty address list, each address, heartbeat,
	 * retention. It stops at the first failure with a warning dialog and returns false. True is
	 * returned only from the final retention branch, so reaching it means every earlier check
	 * passed.
	 */
	private boolean validateFields(){
		// validate fields & display error messages
		
		// validate HTTP Port: a number a listener can bind, 1 to 65535
		try
		{
			// For example "8080" passes, "70000" is rejected through the manual throw into the
			// same catch, and "abc" or an empty field is rejected when Integer.valueOf itself
			// throws.
			int port = Integer.valueOf(textField_Port.getText());
			if (port < 1 || port > 65535)
				throw new NumberFormatException();
		} catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(null, "Please choose a valid HTTP port", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// validate IP address array
		if (textField_AddressList.getText().trim().isEmpty()){
			JOptionPane.showMessageDialog(null, "Please choose a valid SA Announce server address", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		String[] ipAddressesStringArray = textField_AddressList.getText().split(";");
		
		// for each IP Address element 
		for (String ipAddressString : ipAddressesStringArray){
			// if not dotted-decimal representation and not a resolvable hostname
			try 
			{
				// getByName accepts a literal address or a host name; a name may need a lookup
				// before it returns, and any entry that cannot be resolved ends validation with
				// false.
				InetAddress.getByName(ipAddressString.trim());
			} catch (UnknownHostException e) 
			{
				JOptionPane.showMessageDialog(null, "Please choose a valid SA-Announce server IP Address" +
						"\n" +
						"The IP Address must be in IPv4 dotted decimal format." + 
						"\n" +
						"Multiple IP Addresses may be entered by seperating each IP Address with a a semicolon", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		// vaidate SA-Announce Heartbeat
		try 
		{	
			// must be a positive number
			if ( Integer.valueOf(textField_Heartbeat.getText()) <= 0){
				JOptionPane.showMessageDialog(null, "Please choose a valid Heart Beat interval", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}catch (NumberFormatException e) 
		{	
			JOptionPane.showMessageDialog(null, "Please choose a valid Heart Beat interval", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// validate Retention Days
		try 
		{
			// Any integer of 1 or more passes, e.g. "30"; "0" fails here and non-numeric text
			// fails in the catch.
			if ( Integer.valueOf(textField_Retention.getText()) < 1){
				JOptionPane.showMessageDialog(null, "The number of Retention Days must be more than 1 day and less than 365 days.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
				return false;
			} else {
				return true;
			}
		} catch (NumberFormatException e) 
		{
			JOptionPane.showMessageDialog(null, "The number of Retention Days must be more than 1 day and less than 365 days.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		
	}
	// when the save button is pushed
	private void saveFields(){
		// saveFields assumes validateFields has just returned true, because the Integer.valueOf
		// calls below would throw NumberFormatException on text that had not been checked.
		Settings settings =  Settings.getInstance();
		// boolean values
		Log.logger.info("");
		// set the Settings object to the current field value
		settings.setPopOnAllMessages(chckbxPopToForeground.isSelected());
		Log.logger.info("The user has set the 'Pop To Foreground' property to " + chckbxPopToForeground.isSelected());	
		
	    settings.setStartMinimized(checkBoxStartMinimized.isSelected());
	    Log.logger.info("The user has set the 'Start Minimized' property to " + checkBoxStartMinimized.isSelected());
	    
		settings.setPlaySoundNotification(checkBoxPlaySoundOnMsg.isSelected());
		Log.logger.info("The user has set the 'Play Sound On Notification' property to " + checkBoxPlaySoundOnMsg.isSelected());
		
		settings.setAlwaysOnTop(checkBoxAlwaysOnTop.isSelected());
		Log.logger.info("The user has set the 'Always On Top' property to " + checkBoxAlwaysOnTop.isSelected());
		
		//Strings
		settings.setRetentionDays(Integer.valueOf(textField_Retention.getText()));
		Log.logger.info("The user has set the 'Rention Days' property to " + textField_Retention.getText());
		
		settings.setListeningPort(Integer.valueOf(textField_Port.getText()));
		Log.logger.info("The user has set the 'HTTP Listen Port' property to" + textField_Port.getText());
		
		settings.setHeartBeatIntervalSeconds(Integer.valueOf(textField_Heartbeat.getText()));
		Log.logger.info("The user has set the 'Heartbeat Interval' property to " + textField_Heartbeat.getText());

		settings.setSAUserName(textField_userName.getText());
		// getPassword returns a char array, which is converted into a String before it is stored
		// in the settings.
		settings.setSAPassword(String.valueOf(passwordField_Password.getPassword()));
		
		
		// Builds a new list on every save. An entry that fails to resolve at this point is logged
		// and left out, so the stored list can be shorter than the typed one, e.g. three entries
		// with one failure store two addresses.
		ArrayList<InetAddress> arrayList = new ArrayList<InetAddress>();
		//treat semicolon delimited list as array
		String[] addressStringArray = textField_AddressList.getText().split(";");
		// populate the settings array
		for (String addressString : addressStringArray){
			
			try {
				arrayList.add(InetAddress.getByName(addressString.trim()));
			} catch (Exception e) {
				Log.logger.error("Could not parse IP Address");
			}
		}		
		// The whole list is replaced in one call; the original field text is logged, not the
		// resolved addresses.
		settings.setSAAnnounceAddressList(arrayList);
		Log.logger.info("The user has set the IP Address list of the SA-Announce Servers to : " + textField_AddressList.getText());

		// save the settings in the Settings object file
		settings.save();
		// status bar message
		Status.getInstance().setSetupComplet(true);
		Status.getInstance().setStatusBarText("Settings Saved Successfully");
	}
	
	// when the settings object changes, update the fields
	public void refreshFields(){
		// get the settings from the settings object
		Settings settings = Settings.getInstance();
		
		// boolean values
		chckbxPopToForeground.setSelected(settings.getPopOnAllMessages());
		// Copies every stored value into its control. This method is also the only code here that
		// can disable the gated group, so it undoes any unlock made with the key combination.
		checkBoxStartMinimized.setSelected(settings.getStartMinimized());
		checkBoxPlaySoundOnMsg.setSelected(settings.getPlaySoundNotification());
		checkBoxAlwaysOnTop.setSelected(settings.getAlwaysOnTop());
		textField_Retention.setText(String.valueOf(settings.getRetentionDays()));
		
		textField_userName.setText(settings.getSAUserName());
		// The stored password is placed straight into the password field, where it shows as masked
		// characters.
		passwordField_Password.setText(settings.getSAPassword());
		textField_Port.setText(String.valueOf(settings.getListeningPort()));
		textField_Heartbeat.setText(String.valueOf(settings.getHeartBeatIntervalSeconds()));
		
		// create a string from the settings object items
		String ipAddresses = "";
		for (InetAddress IPAddress : settings.getSAAnnounceAddressList()){
			ipAddresses += IPAddress.getHostAddress() + "; ";		
		}
		// reomve the last two characters ; and space
		if (ipAddresses.endsWith("; ")){
			ipAddresses = ipAddresses.substring(0, ipAddresses.length() - 2);
		}
		
		textField_AddressList.setText(ipAddresses);
		
		label_version.setText(settings.getVersion());
		// An empty configured client name falls back to the user.name system property, or "N/A"
		// when that property is not set.
		if (settings.getClientName().equals("")){
			label_Name.setText(System.getProperty("user.name", "N/A"));
		} else {
			label_Name.setText(settings.getClientName());
		}
		
		// no description has been set then use the computer name
		if (settings.getClientDescription().equals("")){
			try {
				// Any exception from the local host lookup is caught below; the description then
				// becomes "N/A" and a warning is logged.
				String hostName = InetAddress.getLocalHost().getHostName();
				// strip the domain part of a fully qualified host name
				if(hostName.contains(".")) hostName = hostName.substring(0, hostName.indexOf("."));
				
					
				label_Description.setText(hostName);
				
				
			} catch (Exception e) {
				// something went wrong!  
				Log.logger.warn("Could not retreive the computer's network host name.");
				label_Description.setText("N/A");
			}
		} else {
			// A configured description is cut at its first dot as well, e.g. "Front.Desk" is shown
			// as "Front".
			String hostName = settings.getClientDescription();
			if(hostName.contains(".")) hostName = hostName.substring(0, hostName.indexOf("."));
			label_Description.setText(hostName);
		}
		
		String saPublisher = "N/A";
		// The server address is shown only while Status reports registered; otherwise the label
		// reads "N/A".
		if (		Status.getInstance().isRegistered()){
			saPublisher = Settings.getInstance().getSAAnnounceAddress().getHostAddress();
		} 
		label_SAPublisher.setText(saPublisher);
			
		
			
		Date lastRegistrationDate =	Status.getInstance().getLastRegistrationDate();
		
		// A date equal to new Date(0) is shown as an empty label; any other date uses the locale's
		// short date and time style.
		if (lastRegistrationDate.equals(new Date(0))){
			label_LastRegistration.setText("");
		} else {
			
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			label_LastRegistration.setText(df.format(lastRegistrationDate));
		}
		
		label_goodRegistrations.setText(String.valueOf(Status.getInstance().getSuccessfulRegistrationCount()));
		label_FailedRegistrations.setText(String.valueOf(Status.getInstance().getFailedRegistrationCount()));
		label_KeepAlives.setText(String.valueOf(Status.getInstance().getHeartBeatCount()));
		
		// One flag drives the enabled state of the whole gated group, so the lines below must list
		// the same controls that the key handlers enable.
		boolean allowAdminRights = settings.getAllowClientAccessToSettings();
		
		chckbxPopToForeground.setEnabled(allowAdminRights);
		checkBoxStartMinimized.setEnabled(allowAdminRights);
		checkBoxPlaySoundOnMsg.setEnabled(allowAdminRights);
		checkBoxAlwaysOnTop.setEnabled(allowAdminRights);
		textField_Retention.setEnabled(allowAdminRights);
		textField_Port.setEnabled(allowAdminRights);
		textField_Heartbeat.setEnabled(allowAdminRights);
		textField_AddressList.setEnabled(allowAdminRights);
		btnServerSettings.setEnabled(allowAdminRights);
	}

	// when a setting changes, notify the GUI elements and update them
	public void settingsChanged(SettingsEnum setting) {
		// use InvokeLater to ensure that this method runs in the context of the main app GUI thread
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// Rebuilds every field whatever the setting argument is, so several quick changes
				// queue several full refreshes, each reading the current singleton state when it
				// runs.
				refreshFields();
			}
		});
	}


	/**
	 * Each handled status property updates only its own label on the event thread. The status bar
	 * text is ignored here, and the default branch logs any property that has no case.
	 */
	public void statusChanged(StatusEnum status) {
		// update the detail labels for the changed status property
		switch (status)
		{
		case SATUS_BAR_TEXT:
			break;
			
		case HEART_BEAT_COUNT:
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	// The count is read from Status when the queued task runs, not when the event
	            	// fired, so it shows the latest value.
	            	label_KeepAlives.setText(String.valueOf(Status.getInstance().getHeartBeatCount()));
	            }
	        });

			break;
		case REGISTRATION_STATUS:
			SwingUtilities.invokeLater(new Runnable() {
				
								
				// Uses the same registered check and the same "N/A" fallback as refreshFields.
				public void run() {
					
					String saPublisher = "N/A";
					if (		Status.getInstance().isRegistered()){
						saPublisher = Settings.getInstance().getSAAnnounceAddress().getHostAddress();
					} 
					label_SAPublisher.setText(saPublisher);
				}
			});
			break;
		case REGISTRATION_DATE:
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					// Formats the current last-registration date in the short style also used by
					// refreshFields.
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					label_LastRegistration.setText(df.format(Status.getInstance().getLastRegistrationDate()));
				}
			});
			
			break;
		case FAILED_REGISTRATION_COUNT:
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	// Failed and successful registration counts each refresh only their own label,
	            	// read fresh from Status.
	            	label_FailedRegistrations.setText(String.valueOf(Status.getInstance().getFailedRegistrationCount()));
	            }
	        });
			break;
		case SUCCESFULL_REGISTRATION_COUNT:
			SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	// The successful registration count is read from Status when the task runs,
	            	// like the other counters.
	            	label_goodRegistrations.setText(String.valueOf(Status.getInstance().getSuccessfulRegistrationCount()));
	            }
	        });
			
			break;
		default:
			// unhandled
			Log.logger.error("unknown Status Property has changed : " + status);
		}
	}
}
