/*
 * Kinds of change History sends to listeners along with a notification ID.
 */
package com.ixdator.desktopclient.notifications.history;

public enum HistoryChangeTypeEnum{ 
	REMOVE, ADD, CHANGE
}
