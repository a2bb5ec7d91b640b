/*
 * Renders a Boolean sound flag as a centered speaker icon when true and as an empty cell when
 * false. The background is grey for selected rows and white otherwise.
 */
package com.ixdator.desktopclient.gui.tables;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererSoundColumn extends JLabel  implements TableCellRenderer 
{
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Determine whether the cell has been selected and style the cell accordingly
		setOpaque(true);
		// One label instance paints every cell, so the background is set on each call to avoid
		// carrying over the previous row's colour.
		if(isSelected)
			setBackground(Color.LIGHT_GRAY);
		else
			setBackground(Color.WHITE);

		// Determine if the notification contains a sound
		boolean containsSound = (Boolean)value;
		
		if(containsSound)
		{
			setHorizontalAlignment(SwingConstants.CENTER);
			// The icon is loaded from the classpath each time a true cell is rendered.
			setIcon(new ImageIcon(getClass().getResource("/com/ixdator/desktopclient/resources/images/audio_48.png")));
		}
		else
			
			setIcon(null);
		
		return this;
	}
}
