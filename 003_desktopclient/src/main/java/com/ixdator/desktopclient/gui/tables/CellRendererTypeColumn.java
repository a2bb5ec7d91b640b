/*
 * Renders a notification-type cell as its enum's text in centered bold 12-point type: red for EA
 * and black for every other type. Selected rows get a light grey background.
 */
package com.ixdator.desktopclient.gui.tables;

import com.ixdator.desktopclient.notifications.NotificationTypeEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererTypeColumn extends JLabel implements TableCellRenderer 
{
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Determine whether the cell has been selected and style the cell accordingly
		setOpaque(true);
		// One label instance paints every cell, so the background and foreground are both set on
		// each call to avoid carrying over the previous row's styling.
		if(isSelected)
			setBackground(Color.LIGHT_GRAY);
		else
			setBackground(Color.WHITE);

		// This value will be the enum associated with that notification's type
		NotificationTypeEnum notificationType = (NotificationTypeEnum)value;
		
		setHorizontalAlignment(SwingConstants.CENTER);
		// The enum's toString supplies the text, which is the constant's name unless the enum
		// overrides toString.
		setText(notificationType.toString());
		setFont(new Font("", Font.BOLD, 12));
		
		// If the notification type is an emergency, display it in red, otherwise in black
		if(notificationType == NotificationTypeEnum.EA)
			setForeground(Color.RED);
		else
			setForeground(Color.BLACK);
		
		return this;
	}
}
