/*
 * Keeps the application-wide store of received notifications keyed by ID and tells subscribed
 * listeners about additions, removals and command changes. Desktop notifications are stored as
 * parents; non-desktop ones sharing a parent's ID are merged into it, or parked as orphans until
 * it arrives. Adding, looking up, removing and expiring all hold one lock, since a timer thread
 * expires entries older than the retention days from Settings.
 */
package com.ixdator.desktopclient.notifications.history;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.commands.IDataChangeListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.status.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class History implements IDataChangeListener {
	/**
	 * Holds parents only; lookups, listing, removal and expiry never see orphans.
	 */
	private HashMap<UUID, Notification> parents = new HashMap<UUID, Notification>();
	//Holds non-desktop notifications whose parent notification has not arrived yet
	private HashMap<UUID, Notification> orphans = new HashMap<UUID, Notification>();
	private Object objectLock = new Object();
	// Received notifications are only allowed to reside in the History for a specific amount of days
	// that is defined by the user
	Timer timer = new Timer();
	//Array of objects who would like to be notified when the History Changes; event threads walk it
	//while others subscribe
	private CopyOnWriteArrayList<IHistoryChangedListener> listenerList = new CopyOnWriteArrayList<IHistoryChangedListener>();
    /**
     * Created on class initialization, which also starts the expiry timer.
     */
    private final static History instance = new History();

	private History(){
		// First run 10 minutes after construction, then every 10 minutes (1000 * 60 * 10 ms), on
		// the timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				expireNotifications();
			}
		}, 1000 * 60 * 10, 1000 * 60 * 10);
	}

    public static History getInstance(){
		return instance;
    }

	public void addNotification(Notification notification){
		synchronized(objectLock){
			//Stop notifications are not saved.
			if(!notification.isStopNotification()) {
				if(notification.isDesktopNotification()) {
					//We have a parent, check to see if we have any orphans we can reclaim
					if(orphans.containsKey(notification.getNotificationID())) {
						Notification orphan = orphans.get(notification.getNotificationID());
						// The orphan's commands move to the parent; its audio flag can set the
						// parent's but never clear it.
						notification.addCommands(orphan.getCommands());
						if(orphan.containsAudio()) {
							notification.containsAudio(true);
						}
						orphans.remove(orphan.getNotificationID());
					}
					//Add the parent
					parents.put(notification.getNotificationID(), notification);
					// Registers this History as the notification's data-change listener, so
					// dataChange below can raise CHANGE events for it.
					notification.subscribe(this);
					Log.logger.info("Added notification to history : " +
							notification.getNotificationID());
					historyChanged(HistoryChangeTypeEnum.ADD, notification.getNotificationID());
				} else {
					//Is this a child of one of our parents already in the history?
					if(parents.containsKey(notification.getNotificationID())) {
						Notification parent = parents.get(notification.getNotificationID());
						parent.addCommands(notification.getCommands());
						// No ADD event here: only commands are added to the stored parent, and its
						// dataChange is then called with the parent's ID.
						parent.dataChange(parent.getNotificationID());
					} else if(orphans.containsKey(notification.getNotificationID())) {
						//We already have a sibling
						Notification sibling = orphans.get(notification.getNotificationID());
						// Later siblings collapse into the first orphan, so the parent gets all
						// their commands in one merge.
						sibling.addCommands(notification.getCommands());
					} else {
						//We are the first to arrive, add us to the bucket
						orphans.put(notification.getNotificationID(), notification);
					}
				}
			}
		}
	}

    public Notification getNotification(UUID notificationID){
		synchronized(objectLock){
			// Null when no parent with this ID is stored, even if orphans exist for it.
			return parents.get(notificationID);
		}
    }

    public ArrayList<Notification> getAllNotifications(){
		synchronized(objectLock){
			// A copy, so callers can iterate it after the lock is released.
			return new ArrayList<Notification>(parents.values());
		}
    }

	public Notification removeNotification(UUID notificationID){
		Notification notification = null;
		synchronized(objectLock){
			if(parents.containsKey(notificationID)){
				notification = parents.get(notificationID);
				//Stop listening to Data Changes in this Notification.
				notification.unsubsrcibe(this);
				parents.remove(notificationID);
				//Inform anyone listening to History changes what has happened
				historyChanged(HistoryChangeTypeEnum.REMOVE, notificationID);
				Log.logger.info("Deleted notification : " + notificationID);
				Status.getInstance().setStatusBarText("Successfully Deleted Notification : " +
						notificationID);
			}
			else{
				Log.logger.info("Could not Deleted notification : " + notificationID +
						" because it is not currently saved in the history.");
			}
		}
		// Null when nothing was stored under the ID.
		return notification;
	}
	
	/**
	 * Remove notifications from the history that have reached their expiration date.
	 * The date is dependent on how long the user wants to keep things in their history.
	 */
	public void expireNotifications(){
		synchronized(objectLock){
			Iterator<Map.Entry<UUID, Notification>> iterator = parents.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<UUID, Notification> entry = iterator.next();
				Notification notification = entry.getValue();
				UUID notificationID = entry.getKey();
				Date creationDate = notification.getCreationDate();
				//Add the number of days that the user wants us to keep Notifications around
				Calendar expirationDate = Calendar.getInstance();
				expirationDate.setTime(creationDate);
				//The number of days that a Notification is allowed to stay in the History
				//is controlled by the user.  We look it up from the Setting Class.
				expirationDate.add(Calendar.DATE, Settings.getInstance().getRetentionDays() );
				// Get today's date.
				Date todaysDate = new Date();
				// Strictly later: a notification created at time T with 7 retention days goes on
				// the first timer run after T plus 7 days, so up to 10 minutes late.
				if(todaysDate.compareTo(expirationDate.getTime()) > 0) {
					//kill the notification
					notification.unsubsrcibe(this);
					// Removal goes through the iterator; removing via the map during this loop
					// would throw ConcurrentModificationException.
					iterator.remove();
					historyChanged(HistoryChangeTypeEnum.REMOVE, notificationID);
					Log.logger.info("Deleted expired notification : " +
							notificationID);
					Status.getInstance().setStatusBarText("Successfully " +
							"Deleted Expired Notification : " + notificationID);
				}
			}
		}
	}
	
	public int size(){
		// Counts parents only; orphans are not included.
		synchronized(objectLock){
			return parents.size();
		}
	}
	
	public void subscribe(IHistoryChangedListener listener) {
		// No duplicate check: a listener added twice gets every event twice.
		listenerList.add(listener);
	}

	private void historyChanged(final HistoryChangeTypeEnum historyChangeType, final UUID notificationID){
		// One new thread per event, so listeners run outside objectLock, and separate events may
		// reach them in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(IHistoryChangedListener listener : listenerList) {
					listener.historyChanged(historyChangeType, notificationID);
				}
			}
		}).start();
	}

	/**
	 * The commands inside a Notification were changed
	 * @param notificationID The Notification whose commands changed
	 */
	@Override
	public void dataChange(UUID notificationID) {
		// Command changes in a subscribed notification become CHANGE events with its ID.
		historyChanged(HistoryChangeTypeEnum.CHANGE, notificationID);
	}
}
