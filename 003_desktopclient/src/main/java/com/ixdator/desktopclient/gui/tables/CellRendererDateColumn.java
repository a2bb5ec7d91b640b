/*
 * Renders a notification's creation Date as short date and time text, centered. The background is
 * grey for selected rows and white otherwise.
 */
package com.ixdator.desktopclient.gui.tables;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererDateColumn extends JLabel implements TableCellRenderer 
{
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Determine whether the cell has been selected and style the cell accordingly
		setOpaque(true);
		if(isSelected)
			setBackground(Color.LIGHT_GRAY);
		else
			setBackground(Color.WHITE);

		setHorizontalAlignment(SwingConstants.CENTER);
		setText(value == null ? "" : dateFormat.format((Date)value));
		
		return this;
	}
}
