/*
 * Table model over the shared History: one row per notification with its creation date, first
 * image, the Notification itself, whether it has audio, its type and its ID. The rows are reloaded
 * on the event thread whenever the History reports a change.
 */
package com.ixdator.desktopclient.notifications.history;

import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.NotificationTypeEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class HistoryTableModel extends AbstractTableModel implements IHistoryChangedListener {

	private static final String[] columnNames = {"Date", "Image", "Notification", "Sound", "Type", "ID"};
	private static final Class<?>[] columnClasses = {Date.class, ImageIcon.class, Notification.class, Boolean.class, NotificationTypeEnum.class, UUID.class};

	private ArrayList<Notification> rows;

	public HistoryTableModel() {
		rows = History.getInstance().getAllNotifications();
		History.getInstance().subscribe(this);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		Notification notification = rows.get(row);
		switch(column) {
		case 0: return notification.getCreationDate();
		case 1: return notification.getImage1();
		case 2: return notification;
		case 3: return notification.containsAudio();
		case 4: return notification.getType();
		default: return notification.getNotificationID();
		}
	}

	@Override
	public void historyChanged(HistoryChangeTypeEnum historyChangeType, UUID notificationID) {
		// History calls from its own thread; the rows are swapped on the event thread the table reads on
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				rows = History.getInstance().getAllNotifications();
				fireTableDataChanged();
			}
		});
	}
}
