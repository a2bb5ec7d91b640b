/*
 * Runs or stops every execute item parsed by its data object, in list order. The notification ID
 * passed to the base class comes from that data.
 */
package com.ixdator.desktopclient.notifications.commands;

import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItem;

import java.util.ArrayList;

public class SADesktopExecuteCommand extends SACommand {
	private SADesktopExecuteCommandData saDesktopExecuteCommandData;
	
	public SADesktopExecuteCommand (SADesktopExecuteCommandData saDesktopExecuteCommandData) {
		super(saDesktopExecuteCommandData.getNotificationID());
		this.saDesktopExecuteCommandData = saDesktopExecuteCommandData;
	}
	
	public void Execute() {		
		// An exception from one item propagates and skips the items after it.
		for (ExecuteItem item :saDesktopExecuteCommandData.getExecuteItemList())
		{
			item.execute();
		}
	}

	@Override
	public void StopExecution() {
		for (ExecuteItem item : saDesktopExecuteCommandData.getExecuteItemList())
		{
			item.stop();
		}
	}
	
	/**
	 * Returns the data object's live list, which Notification scans for stop items.
	 */
	public ArrayList<ExecuteItem> getExecuteItems() {
		return saDesktopExecuteCommandData.getExecuteItemList();
	}
}
