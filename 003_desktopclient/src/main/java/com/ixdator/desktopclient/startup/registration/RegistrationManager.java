/*
 * Owns the registration task and one heartbeat task per configured server address, running them
 * all on the supplied executor. Both task types read and set the shared registrationStatus. When
 * the server address list in Settings changes, it unregisters, stops every task and starts a fresh
 * set.
 */
package com.ixdator.desktopclient.startup.registration;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.ISettingsChangedListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;
import com.ixdator.desktopclient.status.Status;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Class used to manage the registration and heart beat tasks.
 */
public class RegistrationManager implements ISettingsChangedListener {

    // Task used to register the client to the server.
    RegistrationTask registrationTask = new RegistrationTask(this);
    
    // List of threads sending the heart beat to the servers.
    ArrayList<HeartbeatTask> heartBeatTaskList = new ArrayList<HeartbeatTask>(); 
    
    // Indicates if this client is registered.
    protected volatile boolean registrationStatus = false;
    // Executor service in which the registration and heart beat tasks will be run. 
    private ExecutorService threadPool;

    
    /**
     * Constructor.
     * @param threadPool Executor service in which the registration and heart beat tasks will be run.  
     */
    public RegistrationManager(ExecutorService threadPool) {
        this.threadPool = threadPool;
        // Subscribing in the constructor means settingsChanged can run for this object even before
        // start has been called.
        Settings.getInstance().subscribe(this);
    }
    
    /**
     * Method used to set the registration status of this client.
     * @param registrationStatus true = registered, false not registered.
     */
    synchronized void setRegistrationStatus(boolean registrationStatus) {
        // Synchronized so the field and the Status flag are written as a pair when both the
        // registration and heartbeat threads set them.
        this.registrationStatus = registrationStatus;
        Status.getInstance().setRegistered(registrationStatus);
    }
    
    /**
     * Method used to retrieve the registration status.
     * @return true = registered, false = not registered.
     */
    public boolean getRegistrationStatus() {
        return registrationStatus;
    }
    
    /**
     * Method called to start the registration task and the heart beat task.
     */
    public void start() {
        
        // Start the registration task.
        this.registrationTask = new RegistrationTask(this);
        // A new task is built each time because a stopped task's flag never turns back on; the
        // task made by the field initializer is replaced here.
        threadPool.execute(registrationTask);

        // Start the heart beats tasks.  
        for (InetAddress address : Settings.getInstance().getSAAnnounceAddressList()) {
            // One task per address; an empty address list starts no heartbeat tasks.
            HeartbeatTask heartbeatTask = new HeartbeatTask(address, this);
            heartBeatTaskList.add(heartbeatTask);
            threadPool.execute(heartbeatTask);
        }
    }

    /**
     * Method called to stop the registration and heart beat tasks.
     */
    private void stop() {

        // Stop the registration task.
        registrationTask.stop();

        // Stop the heart beat tasks.
        for (HeartbeatTask task : heartBeatTaskList) {
            // stop only clears each task's flag, so a task exits at its next loop check, after its
            // current sleep finishes.
            task.stop();
        }
        heartBeatTaskList.clear();
    }
    
    @Override
    public void settingsChanged(SettingsEnum setting) {
        
        if (setting == SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST){
            // Restart the registration and heart beats when the SA Announce Address List
            // changes.
            Log.logger.info("SA-Announce IP List has changed.  Setting Registration Status " +
                    "to False.  Attempting to Re-Register.");
            // Clearing the status first keeps the old heartbeat tasks from sending again; start
            // follows stop straight away, so old and new tasks can briefly run side by side.
            setRegistrationStatus(false);
            stop();
            start();
        }
    }
    
}
