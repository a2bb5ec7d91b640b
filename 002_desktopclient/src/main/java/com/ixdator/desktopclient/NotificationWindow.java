/*
 * Shows one notification as an SWT window: an HTML file rendered in an embedded browser above a
 * black status strip with the notification ID and an Exit button. main turns seven command-line
 * strings into window style and flags, sizes and centres the window on the primary monitor, and
 * runs the event loop until the window is disposed. On activation the shell may go full screen and
 * play a bundled sound. On close it stops RTP listening for this notification's ID and deletes the
 * HTML file.
 */
package com.ixdator.desktopclient;

import com.ixdator.desktopclient.audio.RTPAudioListener;
import com.ixdator.desktopclient.logging.Log;

import java.io.File;
import java.net.URL;
import java.util.UUID;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class NotificationWindow extends Shell {
	/**
	 * Passed to the RTP listener on close so only this notification's audio session is stopped.
	 */
	private UUID notificationID = null;
	private File htmlFile = null; 
	/**
	 * Public and volatile so another thread can read it, though nothing in this class writes it.
	 */
	public volatile boolean closed = false;
	private Browser browser = null;
	private Label label_status  = null;
	private Button exitButton = null;
	public NotificationWindow(Display display, int style, final UUID notificationID, String htmlFileLocation, final boolean isEA, final boolean playSound, final boolean hasExecuted, boolean popToForeground) {
		super(display, style);
		this.notificationID = notificationID;
		// Kept so the shell-close handler can delete the HTML file once the window is closed.
		this.htmlFile = new File(htmlFileLocation);
		// this is the closing event for the pop-window 
		addShellListener(new ShellAdapter() {
			public void shellActivated(ShellEvent event) {
				// An EA notification that has not yet executed is forced maximized and full screen
				// each time the shell is activated, not just the first time.
				if (isEA && !hasExecuted) {
					setMaximized(true);
					setFullScreen(true);
				}
				//execute beep
				if (playSound && !RTPAudioListener.getInstance().isListening()) {
					try {
						//open and play sound
						URL url = NotificationWindow.class
								.getResource("/com/ixdator/desktopclient/resources/sound/notify.wav"); 
						final Clip clip = AudioSystem.getClip();
						AudioInputStream inputStream = AudioSystem
								.getAudioInputStream(url);
						clip.open(inputStream);
						// the clip holds the whole sound, and is released once it has played
						inputStream.close();
						clip.addLineListener(new LineListener() {
							public void update(LineEvent lineEvent) {
								if (lineEvent.getType() == LineEvent.Type.STOP)
									clip.close();
							}
						});
						clip.start();
					} catch (Exception e) {
						Log.logger.error("Could not play sound notification for Notification Window : " + e);
					}
				}
			}
			// Runs on every close path: the window's own close box, the Exit button and the
			// Ctrl+Shift+S handlers all call close().
			public void shellClosed(ShellEvent event) {
				RTPAudioListener.getInstance().stopListening(notificationID);
				Log.logger.info("Notification Window Closed");
				htmlFile.delete();
			}
		});
		addControlListener(new ControlAdapter() {
			// Uses the browser, label and button fields, which are assigned further down this
			// constructor. Example: a client area of 1440x780 with a 33-pixel label gives a
			// 1440x747 browser, and the label and button are placed at y = 748.
			public void controlResized(ControlEvent event) {
				browser.setSize(getClientArea().width, getClientArea().height
						- label_status.getSize().y);
				label_status.setSize(getClientArea().width,
						label_status.getSize().y);
				label_status.setLocation(0, browser.getSize().y + 1);
				exitButton.setLocation(0, browser.getSize().y + 1);
			}
		});
		// Ctrl+Shift+S closes the window
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent keyEvent) {
				if (((keyEvent.stateMask & SWT.CONTROL) != 0)
						&& ((keyEvent.stateMask & SWT.SHIFT) != 0)
						&& (keyEvent.keyCode == 115 || keyEvent.keyCode == 83)) {
					close();
				}
			}
		});
		// Create GUI components
		browser = new Browser(this, SWT.NONE);
		// The browser takes keyboard focus, so the shell's key listener alone would miss the
		// shortcut. The same check is repeated here.
		browser.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent keyEvent) {
				if (((keyEvent.stateMask & SWT.CONTROL) !=0)
						&& ((keyEvent.stateMask & SWT.SHIFT)!=0)
						&& (keyEvent.keyCode == 115 || keyEvent.keyCode == 83)) {
					close();
				}

			}
		});
		exitButton = new Button(this, SWT.PUSH);
		exitButton.setText("Exit");
		// The label is created after the button at the same position, so the two overlap in the
		// bottom strip.
		exitButton.setBounds(0, browser.getClientArea().height, 74, 33);
		exitButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				close();
			}
			public void widgetSelected(SelectionEvent event) {
				close();
			}
		});
		
		label_status = new Label(this, SWT.CENTER | SWT.SHADOW_NONE);
		label_status.setAlignment(SWT.RIGHT);
		label_status.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label_status.setFont(SWTResourceManager.getFont("Segoe UI",
				10, SWT.NORMAL));
		label_status.setBounds(0, browser.getClientArea().height, getClientArea().width,
				33);
		label_status.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		label_status.setText("Notification ID: "
				+ this.notificationID + " ");
		// Loads the local file by absolute path. The file must still exist here, because the close
		// handler deletes it.
		browser.setUrl(this.htmlFile.getAbsolutePath());
		// A notification that has not executed and is not asked to pop to the foreground starts
		// minimized.
		if(!hasExecuted && !popToForeground) setMinimized(true);
		if (isEA && !hasExecuted)
			exitButton.setVisible(false);
	}

	/**
	 * Left empty to override SWT's check, which otherwise refuses subclasses of Shell such as this
	 * class.
	 */
	protected void checkSubclass() {

	}

	public static void main(String[] args) {
		try {
			
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Desktop Notification Client");
			
			/* debug */
			Log.logger.info("Pop-Window starting with the following arguments...");
			for (String arg : args){
				Log.logger.info("\t" + arg);
			}
			/* debug */
			
			//read arguments passed to pop up window
			String uuid = args[0];
			String htmlLocation = args[1]; //html location
			String playSound = args[2];
			String isTop = args[3];
			String hasExecuted = args[4]; //whether notification has been executed
			String isEA = args[5];
			String popToForeground = args[6];
			
			Display display = Display.getDefault();
			// Example: isEA "true" with hasExecuted "false" gives SWT.NONE, a window with no title
			// bar or close box. Then isTop "true" adds SWT.ON_TOP.
			final int style = Boolean.parseBoolean(isEA) ? (Boolean.parseBoolean(hasExecuted) ? SWT.SHELL_TRIM
					: SWT.NONE) // EA notifications have no trim until executed
					: SWT.SHELL_TRIM; // non-EA notifications always have trim
			
			// set always on top property 
			final int finalStyle = Boolean.parseBoolean(isTop) ? SWT.ON_TOP | style : style;
			
			final NotificationWindow notificationWindow = new NotificationWindow(
					display, finalStyle, UUID.fromString(uuid), htmlLocation, Boolean
							.parseBoolean(isEA), Boolean.parseBoolean(playSound),
					Boolean.parseBoolean(hasExecuted), Boolean.parseBoolean(popToForeground));
			// determine screen size to set window size
			Monitor primary = display.getPrimaryMonitor();
			Rectangle bounds = primary.getBounds();

			notificationWindow.setText("Desktop Notification");
			Image icon_image = SWTResourceManager.getImage(NotificationWindow.class, "/com/ixdator/desktopclient/resources/images/SA_Logo_64.png");
			notificationWindow.setImage(icon_image);

			// set window size 75% of current screen
			notificationWindow.setSize((int) (bounds.width * .75),
					(int) (bounds.height * .75));

			Rectangle rect = notificationWindow.getBounds();

			// Centres on the primary monitor. Example: a 1920x1080 monitor at (0,0) gives a
			// 1440x810 window at x = 240, y = 135.
			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;

			notificationWindow.setLocation(x, y);

			notificationWindow.open();
			// Standard SWT loop: dispatch pending events, otherwise sleep until one arrives, and
			// stop once the shell is disposed by closing.
			while (!notificationWindow.isDisposed()) {
					if (!display.readAndDispatch()){
						display.sleep();
					}
			}
			Log.logger.info("Finished Main method");
			display.dispose();
			
			// Ends the JVM even if audio or other threads are still running.
			System.exit(0); // must exit program explicitly
			
		} catch (Exception e) {
			Log.logger.error("Could not create SWT Window",e);
			e.printStackTrace();
		}
	}
}
