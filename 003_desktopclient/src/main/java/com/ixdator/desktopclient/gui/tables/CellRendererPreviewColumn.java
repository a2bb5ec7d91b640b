/*
 * Renders a notification cell as HTML, with a bold title above the notification's text and long
 * texts cut short. One label instance is restyled for each cell, so the background is reset on
 * every call.
 */
package com.ixdator.desktopclient.gui.tables;

import com.ixdator.desktopclient.notifications.Notification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererPreviewColumn extends JLabel implements TableCellRenderer 
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Determine whether the cell has been selected and style the cell accordingly
		setOpaque(true);
		if(isSelected)
			setBackground(Color.LIGHT_GRAY);
		else
			setBackground(Color.WHITE);
		
		Notification notification = (Notification)value;
		
		// Text of up to 200 characters is shown whole; a 250-character text shows its first 200
		// characters followed by " . . . ".
		if(notification.getText().length() <= 200)
			setText("<HTML><b>" + notification.getTitle() + "</b><br>" + notification.getText() +"</HTML>");
		else
			setText("<HTML><b>" + notification.getTitle() + "</b><br>" + notification.getText().substring(0, 200)+ " . . . </HTML>");
		
		Font font = getFont();
		// Keeps the current font family and size but forces plain style; the title stays bold only
		// through its b tag.
		font = font.deriveFont(Font.PLAIN);
		
		setFont(font);
		setVerticalAlignment(SwingConstants.TOP);
		
		return this;
	}	
}
