/*
 * Renders every delete-column cell as a centered, underlined "Delete" label. One button instance
 * is reconfigured and returned for each cell.
 */
package com.ixdator.desktopclient.gui.tables;

import com.ixdator.desktopclient.notifications.history.History;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererDeleteColumn extends JButton implements TableCellRenderer 
{
	public Component getTableCellRendererComponent(JTable table, final Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// The HTML markup supplies the underline and the colour, since the button draws no border.
		setText("<HTML><FONT color=\"#000099\"><U>"+"Delete"+"</U></FONT></HTML>");
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
		setOpaque(true);
		
		// The listener captures this cell's value, which is a notification UUID, and removes that
		// notification from History when the button fires. The shared button keeps only the
		// listener of the cell it was last configured for.
		for (ActionListener listener : getActionListeners())
			removeActionListener(listener);
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Remove the notification from history
				History.getInstance().removeNotification((UUID)value);
			}
		});
		
		
		
		return this;
	}
	
}
