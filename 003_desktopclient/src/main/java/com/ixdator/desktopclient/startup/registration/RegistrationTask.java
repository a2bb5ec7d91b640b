/*
 * Runs a loop that, every five seconds while the client is unregistered, tries to register with
 * each address in the configured server list through one SOAP proxy whose target address is
 * switched for each attempt. A SUCCESS reply updates status counters, copies the server's settings
 * and address into Settings, saves them, marks the manager registered and then downloads
 * templates, images and scripts. Other replies and exceptions are logged and counted as failures,
 * and the loop keeps retrying until stop is called or the thread is interrupted.
 */
package com.ixdator.desktopclient.startup.registration;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.RegistrationResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.startup.FileSyncManager;
import com.ixdator.desktopclient.startup.ImageRetriever;
import com.ixdator.desktopclient.startup.ScriptsRetriever;
import com.ixdator.desktopclient.startup.TemplateRetriever;
import com.ixdator.desktopclient.status.Status;

import java.net.InetAddress;
import java.util.Date;

/**
 * Class used to register this client with the SA-Announce servers in the configured address
 * list.
 * 
 */
public class RegistrationTask implements Runnable {

    // Used to indicate to this thread whether it should keep running.
    private volatile boolean go = true;

    private RegistrationManager registrationManager;

    /**
     * Created once against the local host and re-pointed at each server before its call, so during
     * handleResponse its address is the server that just replied.
     */
    private SAAnnounce saAnnounce;

    /**
     * Constructor.
     * 
     * @param registrationManager Registration manager used to update the registration status.
     */
    public RegistrationTask(RegistrationManager registrationManager) {

        this.registrationManager = registrationManager;

        try {
            // If creating the proxy fails, the error is logged and shown in the status bar, and
            // saAnnounce stays null.
            this.saAnnounce = new SAAnnounce(InetAddress.getLocalHost());
        } catch (Exception e) {
            Log.logger.error("Could not make SA-Announce Proxy object!  Unable to Register.", e);
            Status.getInstance().setStatusBarText("Unable to Register!");
        }
    }

    /**
     * Method called to tell this thread to stop going.
     */
    public void stop() {
        go = false;
    }

    /**
     * This method does the looping function where it will check if it is registered. If not, it will
     * register with the SA-Announce server.
     */
    @Override
    public void run() {

        Thread.currentThread().setName("RegistrationTask");

        // This loop will break out once the thread is told to go no further, or it will go until the
        // thread is interrupted.
        while (go) {
            
            // Only try to register while this desktop client is not registered.
            if (registrationManager.registrationStatus == false) {

                // Status is checked once per pass, not per address, so every address in the list
                // is tried in turn, and a later success in the same pass replaces the saved server
                // address; the field is volatile, so a change made by a heartbeat thread is seen
                // on the next pass.
                for (InetAddress saAnnounceAddress : Settings.getInstance().getSAAnnounceAddressList()) {
                    try {

                        // The address is set on the shared proxy before the call, and
                        // handleResponse later reads it back with getAddress.
                        saAnnounce.setAddress(saAnnounceAddress);
                        RegistrationResponse registrationResponse = saAnnounce.registerDesktopClient();
                        handleResponse(registrationResponse);

                    } catch (Exception e) {
                        // An exception from the call or from handleResponse, including an
                        // unrecognised status, counts as one failed registration, and the next
                        // address is still tried.
                        Log.logger.error("Exception occured during registration with "
                            + "SA-Announce Server at " + saAnnounceAddress, e);

                        // Update the status with the number of failed registrations.
                        Status.getInstance().setFailedRegistrationCount(
                            Status.getInstance().getFailedRegistrationCount() + 1);
                        Status.getInstance().setLastErrorCode(
                            "Registration Error: " + new Date().toString() + " : "
                                + e.toString());

                    }
                }
            }

            try {
                // Fixed 5000 ms pause between passes, independent of the configurable heartbeat
                // interval.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Set in the interrupted state.
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and ends the loop.
                go = false;
            }
        }
    }

    /**
     * Handles the {@link RegistrationResponse} recieved from the SA-Announce server.
     * 
     * @param registrationResponse {@link RegistrationResponse} object recieved from the
     * SA-Announce server.
     */
    private void handleResponse(RegistrationResponse registrationResponse) {

        // An unknown status makes getByValue throw IllegalArgumentException, which run catches and
        // counts as a failure.
        RegistrationResponseEnum registrationResponseEnum =
            RegistrationResponseEnum.getByValue(registrationResponse.getStatus());

        if (registrationResponseEnum == RegistrationResponseEnum.SUCCESS) {

            // Update the status to indicate a successful registration.
            Status.getInstance().setSuccessfulRegistrationCount(
                Status.getInstance().getSuccessfulRegistrationCount() + 1);
            Status.getInstance().setLastRegistrationDate(new Date());
            // A success clears whatever error text an earlier failure left.
            Status.getInstance().setLastErrorCode("");

            // Gather the new settings sent from the server and load them into the settings
            // object.
            
            Settings settings = Settings.getInstance();

            settings.setClientName(registrationResponse.getName());
            settings.setClientDescription(registrationResponse.getDescription());
            settings.setPKID(registrationResponse.getPKID());
            settings.setAllowClientAccessToSettings(registrationResponse.getDesktopClientLocalSettingsAccess());

            // Port, heartbeat interval, window and sound behaviour and retention are overwritten
            // only when the reply says the server supplies them.
            if (registrationResponse.getDesktopClientSettingsFromServer()) {
                settings.setListeningPort(registrationResponse.getDesktopClientHttpPort());
                settings.setHeartBeatIntervalSeconds(registrationResponse.getDesktopClientHeartBeatSeconds());

                settings.setPopOnAllMessages(registrationResponse.getDesktopClientPopToForeground());
                settings.setStartMinimized(registrationResponse.getDesktopClientStartMinimized());

                settings.setAlwaysOnTop(registrationResponse.getDesktopClientAlwaysOnTop());
                settings.setPlaySoundNotification(registrationResponse.getDesktopClientPlaySoundOnMsg());
                settings.setRetentionDays(registrationResponse.getDesktopClientRetentionDays());
            }

            // Saving the registered address before setRegistrationStatus(true) means heartbeat
            // threads compare against the new address as soon as they see the client registered.
            settings.setSAAnnounceAddress(saAnnounce.getAddress());
            settings.save();

            // Mark the client as registered only after the settings have been saved.
            registrationManager.setRegistrationStatus(true);

            Log.logger.info("Registered with SA-Announce Server at "
                + saAnnounce.getAddress().getHostAddress());

            // Sync the local resources (templates, scripts, images) with the server.
            FileSyncManager fileSyncManager = new FileSyncManager();

            // Get the templates from the SA-Announce Server.
            TemplateRetriever templateRetriever = new TemplateRetriever(fileSyncManager);
            // Downloads run on this thread, so the next registration pass waits until all three
            // finish; one FileSyncManager is shared, and updateLocalFileDates runs only after all
            // three.
            templateRetriever.retrieveTemplates();

            // Get the Images from the SA-Announce Server.
            ImageRetriever imageRetriever = new ImageRetriever(fileSyncManager);
            imageRetriever.retrieveImages();

            // Get the scripts from the SA-Announce Server.
            ScriptsRetriever scriptsRetriever = new ScriptsRetriever(fileSyncManager);
            scriptsRetriever.retrieveScripts();

            // Update the local file dates after the downloads.
            fileSyncManager.updateLocalFileDates();

        } else if (registrationResponseEnum == RegistrationResponseEnum.WARNING_NOT_PUBLISHER) {
            // A not-publisher warning is only logged and, unlike an error, is not counted as a
            // failed registration.
            Log.logger.warn("SA-Announce Server("
                + saAnnounce.getAddress().getHostAddress()
                + ") did not accept registration request : " + registrationResponse.getStatus());

        } else {
            Log.logger.error("SA-Announce Server("
                + saAnnounce.getAddress().getHostAddress() + ") registration failed : "
                + registrationResponse.getStatus());
            // Error replies are counted and recorded the same way as exceptions in run.
            Status.getInstance().setFailedRegistrationCount(
                Status.getInstance().getFailedRegistrationCount() + 1);
            Status.getInstance().setLastErrorCode(
                "Registration Error: " + new Date().toString() + " : "
                    + registrationResponse.getStatus());
        }
    }
}
