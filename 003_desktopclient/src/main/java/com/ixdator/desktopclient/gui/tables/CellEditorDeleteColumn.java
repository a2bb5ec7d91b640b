/*
 * Cell editor for the delete column. When a cell starts editing, it returns a new borderless,
 * transparent button bound to the notification ID stored in that cell. Clicking the button removes
 * that notification from History and ends the edit.
 */
package com.ixdator.desktopclient.gui.tables;

import com.ixdator.desktopclient.notifications.history.History;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CellEditorDeleteColumn extends AbstractCellEditor implements TableCellEditor
{
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The passed value will be the ID associated with the notification the cell represents.
		final UUID notificationID = (UUID)value;
	
		// A new button is created for each edit, so each listener captures only its own cell's ID.
		JButton jButton = new JButton("");
		jButton.setForeground(Color.white);
		jButton.setBorderPainted(false);
		jButton.setContentAreaFilled(false);
		jButton.setOpaque(false);
		
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Remove the notification from history
				History.getInstance().removeNotification(notificationID);
				
				// Stop editing
				fireEditingStopped();
		    }
		});
		return jButton;
	}
	
	
	public Object getCellEditorValue()
	{
		// The table receives this constant string when editing stops, not the removed ID.
		return "Delete";
	}

}
