/*
 * Holds the client's settings as one process-wide instance, loaded from the user Preferences node
 * when the class initialises and written back only when save is called. Most fields are guarded by
 * objectLock. Each setter compares the new value with the current one and, only on a real change,
 * calls settingChanged, which starts a new thread that passes the changed key to every subscriber.
 * The password is kept encrypted, both in memory and in the preferences, and is decrypted on each
 * read.
 */
package com.ixdator.desktopclient.settings;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.utils.crypto.AESCrypto;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * Singleton that represents an instance of this clients settings.
 *
 */
public class Settings {

    /**
     * Created eagerly, so the constructor and load run when the class is initialised, before the
     * first getInstance returns.
     */
    private static Settings instance = new Settings();
    /**
     * Guards the setting values; subscribe and settingChanged lock the instance monitor instead.
     */
    private Object objectLock = new Object();

    //Value variables
    private InetAddress saAnnounceAddress;
    private ArrayList<InetAddress> saAnnounceAddressList = new ArrayList<InetAddress>();
    /**
     * These initial values are overwritten by load, whose own defaults apply when a key is missing
     * from the preferences.
     */
    private int listeningPort = 8282;
    private boolean allowClientAccessToSettings = true;
    private String clientName = "";
    private String clientDescription = "";
    private String pkid = "";
    /**
     * Fixed in code; save and load never touch it.
     */
    private String version = "9.0.0";
    private String saUserName = "";
    /**
     * Holds the encrypted form produced by AESCrypto, not the plain text.
     */
    private String saPassword = "";
    private int heartBeatIntervalSeconds = 30;
    private boolean popOnAllMessages = true;
    private boolean startMinimized = true;
    private boolean alwaysOnTop = true;
    private boolean playSoundNotification = true;
    private int retentionDays = 1;
    private Preferences preferences;

    //Cross-class metadata variables; notification threads walk the list while others subscribe
    CopyOnWriteArrayList<ISettingsChangedListener> listenerList = new CopyOnWriteArrayList<ISettingsChangedListener>();

    private Settings() {
        //open the preferences node and look up the local host address
        try {
            // Preferences.userRoot makes the settings per operating-system user.
            this.preferences = Preferences.userRoot().node("Software/Syn-Apps/Desktop Notification Client");
            this.saAnnounceAddress = InetAddress.getLocalHost();
        }
        catch (Exception e) {
            Log.logger.error("Could not initialize the global settings object!" + e);
        }
        // load runs even when the try block failed.
        load();
    }

    public static Settings getInstance() {
        return instance;
    }

    public ArrayList<InetAddress> getSAAnnounceAddressList() {
        synchronized(this.objectLock) {
            // Returns a copy, so callers can neither change the stored list nor see it change
            // under them.
            return new ArrayList<InetAddress>(this.saAnnounceAddressList);
        }
    }

    public void setSAAnnounceAddressList(ArrayList<InetAddress> list) {
        synchronized(this.objectLock) {
            // When the stored list is empty, any new list replaces it and notifies, even an empty
            // one.
            if (this.saAnnounceAddressList.size() <= 0) {
                //first time setting this list, so save the new value and notify listener
                this.saAnnounceAddressList = new ArrayList<InetAddress>(list);
                this.settingChanged(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST);
            }
            else {
                // Same size: a notification fires only when some new address is missing from the
                // stored list. For example [A,B] to [B,A] is no change, but [A,B] to [A,C]
                // replaces the list.
                if (list.size() == this.saAnnounceAddressList.size()) {
                    //the sizes are equal, but not necessarily the same elements!
                    for (InetAddress address : list) {
                        if (!this.saAnnounceAddressList.contains(address)) { //any elements NOT the same
                            this.saAnnounceAddressList = new ArrayList<InetAddress>(list);
                            this.settingChanged(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST);
                            break;
                        }
                    }
                }
                else {
                    // A different size always counts as a change.
                    this.saAnnounceAddressList = new ArrayList<InetAddress>(list);
                    this.settingChanged(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST);
                }
            }

        }
    }

    public InetAddress getSAAnnounceAddress() {
        return this.saAnnounceAddress;
    }

    public void setSAAnnounceAddress(InetAddress saAnnounceAddress) {
        // This setter is not guarded by objectLock, and a null argument throws
        // NullPointerException.
        if (!saAnnounceAddress.equals(this.saAnnounceAddress)) {
            this.saAnnounceAddress = saAnnounceAddress;
            settingChanged(SettingsEnum.SA_ANNOUNCE_ADDRESS);
        }
    }

    public int getListeningPort() {
        synchronized(this.objectLock) {
            return listeningPort;
        }
    }

    public void setListeningPort(int listeningPort) {
        synchronized(this.objectLock) {
            // A change here makes NotificationListener restart its HTTP server on the new port.
            if (listeningPort != this.listeningPort) {
                this.listeningPort = listeningPort;
                settingChanged(SettingsEnum.LISTENING_PORT);
            }
        }
    }

    public void setAllowClientAccessToSettings(boolean value) {
        synchronized(this.objectLock) {
            if (value != this.allowClientAccessToSettings) {
                this.allowClientAccessToSettings = value;
                settingChanged(SettingsEnum.ALLOW_CLIENT_ACCESS_TO_SETTINGS);
            }
        }
    }

    public boolean getAllowClientAccessToSettings() {
        synchronized(this.objectLock) {
            return allowClientAccessToSettings;
        }
    }

    public void setClientName(String clientName) {
        synchronized(this.objectLock) {
            // The comparison ignores case, so "Lobby" to "LOBBY" is no change and the old casing
            // is kept. A null argument throws NullPointerException.
            if (!clientName.equalsIgnoreCase(this.clientName)) {
                this.clientName = clientName;
                settingChanged(SettingsEnum.CLIENT_NAME);
            }
        }
    }

    public String getClientName() {
        synchronized(this.objectLock) {
            return this.clientName;
        }
    }

    public void setClientDescription(String clientDescription) {
        synchronized(this.objectLock) {
            if (!clientDescription.equalsIgnoreCase(this.clientDescription)) {
                this.clientDescription = clientDescription;
                settingChanged(SettingsEnum.CLIENT_DESCRIPTION);
            }
        }
    }

    public String getClientDescription() {
        synchronized(this.objectLock) {
            return this.clientDescription;
        }
    }

    public void setPKID(String pkid) {
        synchronized(this.objectLock) {
            // Compared ignoring case, like the client name.
            if (!pkid.equalsIgnoreCase(this.pkid)) {
                this.pkid = pkid;
                settingChanged(SettingsEnum.PKID);
            }
        }
    }

    public void setHeartBeatIntervalSeconds(int heartBeatSeconds) {
        synchronized(this.objectLock) {
            if (heartBeatSeconds != this.heartBeatIntervalSeconds) {
                this.heartBeatIntervalSeconds = heartBeatSeconds;
                settingChanged(SettingsEnum.HEART_BEAT_INTERVAL);
            }
        }
    }

    public int getHeartBeatIntervalSeconds() {
        synchronized(this.objectLock) {
            return heartBeatIntervalSeconds;
        }
    }

    public void setPopOnAllMessages(boolean value) {
        synchronized(this.objectLock) {
            if (value != this.popOnAllMessages) {
                this.popOnAllMessages = value;
                settingChanged(SettingsEnum.POP_ON_ALL_MSGS);
            }
        }
    }

    public boolean getPopOnAllMessages() {
        synchronized(this.objectLock) {
            return popOnAllMessages;
        }
    }

    public void setStartMinimized(boolean value) {
        synchronized(this.objectLock) {
            if (value != this.startMinimized) {
                this.startMinimized = value;
                settingChanged(SettingsEnum.START_MINIMIZED);
            }
        }
    }

    public boolean getStartMinimized() {
        synchronized(this.objectLock) {
            return startMinimized;
        }
    }

    public void setAlwaysOnTop(boolean value) {
        synchronized(this.objectLock) {
            if (value != this.alwaysOnTop) {
                this.alwaysOnTop = value;
                settingChanged(SettingsEnum.ALWAYS_ON_TOP);
            }
        }
    }

    public boolean getAlwaysOnTop() {
        synchronized(this.objectLock) {
            return alwaysOnTop;
        }
    }

    public void setPlaySoundNotification(boolean value) {
        synchronized(this.objectLock) {
            if (value != this.playSoundNotification) {
                this.playSoundNotification = value;
                settingChanged(SettingsEnum.PLAY_SOUND_NOTIFICATION);
            }
        }
    }

    public boolean getPlaySoundNotification() {
        synchronized(this.objectLock) {
            return playSoundNotification;
        }
    }

    public void setRetentionDays(int value) {
        synchronized(this.objectLock) {
            if (value != this.retentionDays) {
                this.retentionDays = value;
                settingChanged(SettingsEnum.RETENTION_DAYS);
            }
        }
    }

    public int getRetentionDays() {
        synchronized(this.objectLock) {
            return retentionDays;
        }
    }

    public void setSAUserName(String name) {
        synchronized(this.objectLock) {
            // Unlike the client name, the user name is compared with case.
            if (!this.saUserName.equals(name)) {
                this.saUserName = name;
                settingChanged(SettingsEnum.SA_USER_NAME);
            }
        }
    }

    public String getSAUserName() {
        synchronized(this.objectLock) {
            return this.saUserName;
        }
    }

    public void setSAPassword(String pwd) {
        synchronized(this.objectLock) {
            try {
                // The change check compares ciphertexts, so a notification fires only when encrypt
                // returns a string different from the stored one.
                String encryptedPwd = AESCrypto.encrypt(pwd);
                if (!this.saPassword.equals(encryptedPwd)) {
                    this.saPassword = AESCrypto.encrypt(pwd);
                    settingChanged(SettingsEnum.SA_PASSWORD);
                }
            }
            catch (Exception e) {
                // If encryption fails, the stored password stays as it was and no listener is
                // told.
                Log.logger.error("Unable to encrypt user password.", e);
            }
        }
    }

    public String getSAPassword() {
        String pwd;
        synchronized(this.objectLock) {
            // Callers get the empty string when decryption fails.
            pwd = "";
            try {
                pwd = AESCrypto.decrypt(this.saPassword);
            }
            catch (Exception e) {
                Log.logger.info("Unable to decrypt user password.", e );
            }
        }
        return pwd;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * A listener that is already subscribed is not added again.
     */
    public synchronized void subscribe(ISettingsChangedListener listener) {
        if (!this.listenerList.contains(listener))
            this.listenerList.add(listener);
    }

    /**
     * Each change starts a fresh thread, so listeners run after the setter returns, and two quick
     * changes may reach listeners in either order. A listener may call the getters without
     * blocking on the setter that caused the change.
     */
    private synchronized void settingChanged(final SettingsEnum setting) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A CopyOnWriteArrayList iterates over a snapshot, so a listener subscribed during
                // this loop is not called this round.
                for (ISettingsChangedListener listener : listenerList) {
                    listener.settingsChanged(setting);
                }
            }
        });
        thread.start();
    }

    public void save() {
        synchronized(this.objectLock) {
            // Each key is the SettingsEnum constant's string form, and load reads back the same
            // keys.
            this.preferences.putInt(SettingsEnum.LISTENING_PORT.toString(), listeningPort);
            this.preferences.putBoolean(SettingsEnum.ALLOW_CLIENT_ACCESS_TO_SETTINGS.toString(), allowClientAccessToSettings);
            this.preferences.put(SettingsEnum.CLIENT_NAME.toString(), clientName);
            this.preferences.put(SettingsEnum.CLIENT_DESCRIPTION.toString(), clientDescription);
            this.preferences.put(SettingsEnum.PKID.toString(), pkid);
            this.preferences.putInt(SettingsEnum.HEART_BEAT_INTERVAL.toString(), heartBeatIntervalSeconds);
            this.preferences.putBoolean(SettingsEnum.POP_ON_ALL_MSGS.toString(), popOnAllMessages);
            this.preferences.putBoolean(SettingsEnum.START_MINIMIZED.toString(), startMinimized);
            this.preferences.putBoolean(SettingsEnum.ALWAYS_ON_TOP.toString(), alwaysOnTop);
            this.preferences.putBoolean(SettingsEnum.PLAY_SOUND_NOTIFICATION.toString(), playSoundNotification);
            this.preferences.putInt(SettingsEnum.RETENTION_DAYS.toString(), retentionDays);

            String addresses = "";
            for (InetAddress address : saAnnounceAddressList) {
                addresses += address.getHostAddress() + ";";
            }
            if (addresses.endsWith(";")) {
                addresses = addresses.substring(0, addresses.length() - 1);
            }
            this.preferences.put(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST.toString(), addresses);
            this.preferences.put(SettingsEnum.SA_USER_NAME.toString(), saUserName);
            // The ciphertext is written, so the preferences never hold the plain password.
            this.preferences.put(SettingsEnum.SA_PASSWORD.toString(), saPassword);
        }
    }

    private void load() {
        synchronized(this.objectLock) {
            this.listeningPort = preferences.getInt(SettingsEnum.LISTENING_PORT.toString(), 8282);
            this.allowClientAccessToSettings = preferences.getBoolean(SettingsEnum.ALLOW_CLIENT_ACCESS_TO_SETTINGS.toString(), true);
            this.clientName = preferences.get(SettingsEnum.CLIENT_NAME.toString(), "");
            this.clientDescription = preferences.get(SettingsEnum.CLIENT_DESCRIPTION.toString(), "");
            this.pkid = preferences.get(SettingsEnum.PKID.toString(), "");
            this.heartBeatIntervalSeconds = preferences.getInt(SettingsEnum.HEART_BEAT_INTERVAL.toString(), 30);
            this.popOnAllMessages = preferences.getBoolean(SettingsEnum.POP_ON_ALL_MSGS.toString(), true);
            this.startMinimized = preferences.getBoolean(SettingsEnum.START_MINIMIZED.toString(), true);
            this.alwaysOnTop = preferences.getBoolean(SettingsEnum.ALWAYS_ON_TOP.toString(), true);
            this.playSoundNotification = preferences.getBoolean(SettingsEnum.PLAY_SOUND_NOTIFICATION.toString(), true);
            this.retentionDays = preferences.getInt(SettingsEnum.RETENTION_DAYS.toString(), 1);
            
            // Rebuilds the list from scratch, because split on "" yields one empty element.
            saAnnounceAddressList = new ArrayList<InetAddress>();
            String addressListString = preferences.get(SettingsEnum.SA_ANNOUNCE_ADDRESS_LIST.toString(), "");
            for (String address : addressListString.split(";")) {
                try {
                    // an empty list is saved as an empty string, which names no address
                    if (!address.isEmpty())
                        this.saAnnounceAddressList.add(InetAddress.getByName(address));
                }
                catch (Exception e) {
                    // A bad entry is skipped, and the entries after it still load.
                    Log.logger.error("Incorrectly formatted IP Address was found in Preferences : " + address);
                }
            }
            this.saUserName = preferences.get(SettingsEnum.SA_USER_NAME.toString(), "");
            // Read back still encrypted; getSAPassword decrypts it when asked.
            this.saPassword = preferences.get(SettingsEnum.SA_PASSWORD.toString(), "");
        }
    }

}
