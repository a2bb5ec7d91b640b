/*
 * Renders a notification's first image as a centered icon scaled to fit the cell. The background
 * is grey for selected rows and white otherwise.
 */
package com.ixdator.desktopclient.gui.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CellRendererImageColumn extends JLabel implements TableCellRenderer 
{
	private final Map<Image, ImageIcon> scaledIcons = new WeakHashMap<Image, ImageIcon>();
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Determine whether the cell has been selected and style the cell accordingly
		setOpaque(true);
		if(isSelected)
			setBackground(Color.LIGHT_GRAY);
		else
			setBackground(Color.WHITE);

		setHorizontalAlignment(SwingConstants.CENTER);
		ImageIcon icon = (ImageIcon)value;
		// An image that failed to load has no size and is left out
		if(icon == null || icon.getIconWidth() <= 0)
			setIcon(null);
		else
		{
			// Each image is scaled once per cell size, not on every repaint
			int size = Math.min(table.getColumnModel().getColumn(column).getWidth(), table.getRowHeight(row)) - 4;
			ImageIcon scaledIcon = scaledIcons.get(icon.getImage());
			if(scaledIcon == null || scaledIcon.getIconWidth() != size)
			{
				scaledIcon = new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
				scaledIcons.put(icon.getImage(), scaledIcon);
			}
			setIcon(scaledIcon);
		}
		
		return this;
	}
}
