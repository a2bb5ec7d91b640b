/*
 * Callback for History events; History calls it on a new thread per event, outside its lock, so
 * calls may overlap.
 */
package com.ixdator.desktopclient.notifications.history;

import java.util.UUID;

public interface IHistoryChangedListener {
	/**
	 * The History has changed
	 * @param historyChangeType The type of change that has occurred
	 * @param notificationID The Notification that has changed in some way
	 */
	void historyChanged(HistoryChangeTypeEnum historyChangeType, UUID notificationID);

}
