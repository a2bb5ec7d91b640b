/*
 * Starts the desktop notification client. It logs the arguments, stores any announce server
 * override in Settings, and stops early if another copy is already running. Otherwise it sets up
 * folders and builds the main window on the Swing event thread while the main thread polls a flag.
 * Only after the window reports success does it start the locator, registration and notification
 * services. On macOS it also handles the About, Preferences and Quit menu items.
 */
package com.ixdator.desktopclient;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.ixdator.desktopclient.gui.MainWindow;
import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.listener.NotificationListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.startup.FolderSetup;
import com.ixdator.desktopclient.startup.ProcessManager;
import com.ixdator.desktopclient.startup.SAAnnounceLocatorTask;
import com.ixdator.desktopclient.startup.registration.RegistrationManager;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Main {

    /**
     * Static so the macOS Preferences handler in setUpMACMenu can reach the window built on the
     * event thread.
     */
    static MainWindow mainWindow;
    private static final Object lock = new Object();

    public static void main(String[] args) {

        // Set before any Swing or AWT class is touched, since the macOS toolkit reads these
        // properties when it first loads.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Desktop Notification Client");
        System.setProperty("apple.awt.UIElement", "true");
        try {

            Log.logger.info("Starting the Desktop Notification Client.");
            for (String param : args) {
                Log.logger.info("Startup parameter: " + param);
            }
            // Runs before startServices, so an announce server override is already in Settings
            // when the services are created.
            setAnnounceServer(args);
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // A second copy stops here: the warning is queued on the event thread, and main
            // returns before folders are set up or any service starts.
            if (ProcessManager.isClientAlreadyRunning()) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(null, "Application is already running.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
                    }
                });
                return;
            }
            FolderSetup.setup();
            // Written by the event thread after MainWindow.start returns and polled by the main
            // thread; AtomicBoolean makes that write visible across the two threads.
            final AtomicBoolean windowStarted = new AtomicBoolean(false);
            Log.logger.info("Starting SWING");
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainWindow = new MainWindow();
                        mainWindow.start();
                        windowStarted.set(true);
                    } catch (Exception ex) {
                        // Without the window no service starts, so the process ends here instead
                        // of leaving the main thread polling the flag.
                        Log.logger.error("Unable to start SWING.", ex);
                        System.exit(-1);
                    }
                }
            });
            if (ProcessManager.isRunningOnMacOS()) {
                setUpMACMenu();
            }
            // Background services start only once the main window is up
            while (!windowStarted.get()) {
                // Polls every 100 ms because invokeLater returns nothing to wait on.
                Thread.sleep(100);
            }
            startServices();
            Log.logger.info("Started background services");

        } catch (Exception ex) {
            // Any exception, including InterruptedException from the sleep or a look-and-feel
            // failure, is logged and ends main.
            Log.logger.error("Application main thread has terminated unexpectedly", ex);
        } catch (Error err) {
            Log.logger.error("SEVERE ERROR HAS OCCURED ON MAIN", err);
        }

    }

    /**
     * Returns the text after '=' in the first argument that starts with paramName, ignoring case,
     * or an empty string. For example, '/announceserver=host1' gives 'host1'. '/AnnounceServer' or
     * '/AnnounceServer=a=b' splits into one or three parts, so the result is empty and no later
     * argument is checked.
     */
    private static String getParamValue(String paramName, String[] params) {
        String paramValue = "";
        for (String s : params) {
            if (s.toLowerCase().startsWith(paramName.toLowerCase())) {
                String[] parts = s.split("=");
                if (parts.length == 2) {
                    paramValue = parts[1];
                }
                break;
            }
        }
        return paramValue;
    }

    private static void setAnnounceServer(String[] args) {
        try {
            InetAddress saAnnounceInetAddress = null;
            // The command-line value wins; the ANNOUNCESERVER environment variable is read only
            // when the argument is absent or empty.
            String announceServer = getParamValue("/AnnounceServer", args);
            if (!announceServer.isEmpty()) {
                Log.logger.info("Found commandline variable /AnnounceServer=" + announceServer);
            }
            else {
                announceServer = System.getenv("ANNOUNCESERVER");
                if (announceServer != null && !announceServer.isEmpty()) {
                    Log.logger.info("Found environment variable ANNOUNCESERVER=" + announceServer);
                }
            }
            // The value can be null here when the environment variable is unset, so both checks
            // are needed.
            if (announceServer != null && !announceServer.isEmpty()) {
                ArrayList<InetAddress> announceAddresses = new ArrayList<InetAddress>();
                // getByName accepts a host name or a literal address and may do a DNS lookup; if
                // it throws, the catch below logs it and Settings stays unchanged.
                saAnnounceInetAddress = InetAddress.getByName(announceServer);
                announceAddresses.add(saAnnounceInetAddress);
                Settings.getInstance().setSAAnnounceAddressList(announceAddresses);
            }
        }
        catch (Exception ex) {
            Log.logger.error("AnnounceServer setting is not a valid IP address.", ex);
        }

    }

    /**
     * Enables the About and Preferences menu items, sets the Dock icon from a bundled image, and
     * registers handlers for the three menu events.
     */
    private static void setUpMACMenu() {

        Application application = Application.getApplication();
        application.setEnabledPreferencesMenu(true);
        application.setEnabledAboutMenu(true);

        Image image = Toolkit.getDefaultToolkit().getImage(MainWindow.class.getResource("/com/ixdator/desktopclient/resources/images/SA_Logo_64.png"));
        application.setDockIconImage(image);

        application.addApplicationListener(new ApplicationAdapter() {

            @Override
            public void handleAbout(ApplicationEvent ae) {
                Log.logger.info("'About' menu item selected");
                JOptionPane.showMessageDialog(null, "Desktop Notification Client\nversion 9.0.0 (MAC)\n7/13/2012\n\nExample Vendor, LLC  (www.vendor.example)\n555-010 0000\n100 Example Street, Suite 1\nSpringfield, ST 00000\n\nsales@vendor.example", "Desktop Notification Client", JOptionPane.INFORMATION_MESSAGE);
                ae.setHandled(true);
            }

            @Override
            public void handlePreferences(ApplicationEvent ae) {
                try {
                    Log.logger.info("'Preferences' menu item selected");
                    // invokeAndWait runs showPreferences on the Swing event thread and blocks this
                    // handler until it returns; failures land in the catch below.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            mainWindow.showPreferences();
                        }
                    });
                }
                catch (Exception ex) {
                    Log.logger.error("Could not access SWING from SWT to display preferences", ex);
                }
            }

            @Override
            public void handleQuit(ApplicationEvent ae) {
                // Quit ends the whole JVM at once, and every service thread ends with it.
                System.exit(0);
            }
        });

    }

    /**
     * One cached thread pool is shared by the registration manager and the notification listener.
     * Locate runs on the calling thread before either manager starts.
     */
    private static void startServices() {
        Log.logger.info("Starting Services");

        ExecutorService threadPool = Executors.newCachedThreadPool();
        SAAnnounceLocatorTask saAnnounceLocatorTask = new SAAnnounceLocatorTask();
        saAnnounceLocatorTask.Locate();
        RegistrationManager registrationManager = new RegistrationManager(threadPool);
        registrationManager.start();
        NotificationListener notificationListener = new NotificationListener(threadPool);
        notificationListener.start();
    }

}
