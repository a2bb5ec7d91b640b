package com.ixdator.desktopclient.status;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b>Global Singleton for DesktopClient Status.</b> <br><br>
 *
 * This Class is a singleton which stores the status of the DesktopClient. <br>
 *
 */
public class Status {
    
    private static Status instance                                      = new Status();
    
    private boolean isRegistered                                        = false;
    private int     succesfulRegistrationCount                          = 0;
    private int     failedRegistrationCount                             = 0;
    private int     heartBeatCount                                      = 0;
    
    private Date    lastRegistrationDate                                = new Date(0);
    private String  errorCode                                           = "";
    private String  statusBarText                                       = "";
    
    private boolean setupComplete                                       = false;
    
    CopyOnWriteArrayList<IStatusChangedListener> listenerList           = new CopyOnWriteArrayList<>();

    
    /**
     * Returns the instance of this Status Class.
     * @return instance of Status
     */
    public static Status getInstance() {
        return instance;
    }
    
    /**
     * Retrieves the successfulRegistrations
     * @return successfulRegistrationCount
     */
    public synchronized int getSuccessfulRegistrationCount() {
        return succesfulRegistrationCount;
    }
    
    /**
     * Sets the successfulRegistrationCount and notifies the listeners.
     * @param count the new successful registration count
     */
    public void setSuccessfulRegistrationCount(int count) {
        
        synchronized(this) {

            succesfulRegistrationCount = count;
        }

        statusChanged(StatusEnum.SUCCESFULL_REGISTRATION_COUNT);
    }

    /**
     * Sets a new lastRegistrationDate and notifies the listeners.
     * @param date the new last registration date
     */
    public void setLastRegistrationDate(Date date) {
        
        synchronized(this) {

            lastRegistrationDate = date;
        }

        statusChanged(StatusEnum.REGISTRATION_DATE);
    }

    /**
     * Returns the last Registration Date.
     * @return last Registration Date
     */
    public  synchronized Date getLastRegistrationDate() {
        return lastRegistrationDate;
    }
    
    /**
     * Updates the registration status.
     * @param isRegistered
     */
    public void setRegistered(boolean isRegistered) {

        synchronized(this) {

            this.isRegistered = isRegistered;
        
        }

        statusChanged(StatusEnum.REGISTRATION_STATUS);
    }

    /**
     * Returns the current registration status.
     * @return isRegistered
     */
    public synchronized boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Sets the last error code.
     * @param errorCode the last error code
     */
    public synchronized void setLastErrorCode(String errorCode) {
        
        this.errorCode = errorCode;

    }

    /**
     * Gets the failed registration count value.
     * @return the failedRegistrationCount
     */
    public synchronized int getFailedRegistrationCount() {

        return failedRegistrationCount;
    }

    /**
     * Sets the failedRegistrationCount.
     * @param failedRegistrationCount the failedRegistrationCount to set
     */
    public void setFailedRegistrationCount(int failedRegistrationCount) {
       
        synchronized(this) {

            this.failedRegistrationCount = failedRegistrationCount;
        }
       
        statusChanged(StatusEnum.FAILED_REGISTRATION_COUNT);
    }

    /**
     * Gets the  heartBeatsStatusCount.
     * @return the heartBeatsStatusCount
     */
    public synchronized int getHeartBeatCount() {
       
        return heartBeatCount;

    }

    /**
     * Sets the heartBeatsStatusCount.
     * @param heartBeatsStatusCount the heartBeatsStatusCount to set
     */
    public void setHeartBeatCount(int heartBeatsStatusCount) {

        synchronized(this) {

            this.heartBeatCount = heartBeatsStatusCount;
        
        }
        statusChanged(StatusEnum.HEART_BEAT_COUNT);
    }
    
  
    /**
     * Sets whether SetupRoutine is complete.
     * @param bool true if the setup is complete
     */
    public synchronized void setSetupComplet(boolean bool) {
       
        setupComplete = bool;
    }
    
    /**
     * Returns true if the Setup Routine is complete.
     * @return isSetupComplete
     */
    public synchronized boolean isSetupComplete() {
        return setupComplete;
    }

    /**
     * Gets status Bar Text, in other words, the last log message. 
     * @return the status
     */
    public synchronized String getStatusBarText() {
        return statusBarText;
    }

    /**
     * Sets the status Bar Text, in other words, the last log message. 
     * @param status the status to set
     */
    public void setStatusBarText(String status) {
        
        synchronized(this) {
            this.statusBarText = status;
        }

        statusChanged(StatusEnum.SATUS_BAR_TEXT);
    }
    
    /**
     * Constructor
     */
    private Status() {
       
    }
    
    /**
     * Subscribes a listener to status changes.
     * @param listener listener to status Change
     */
    public synchronized void subscribe(IStatusChangedListener listener){
        
        /* Check if listener is already on the list */
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
        
    }

    /**
     * Notify all Listeners that a Status has changed.
     */
    private synchronized void statusChanged(final StatusEnum status) {
        
        new Thread(new Runnable() {
           @Override
           public void run() {
               for (IStatusChangedListener listener: listenerList) {
                   listener.statusChanged(status);
               }
           }

        }).start();
        
    }
    
    
    
}
