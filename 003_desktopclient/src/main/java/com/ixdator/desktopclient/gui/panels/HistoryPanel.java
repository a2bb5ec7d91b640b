/*
 * Builds the notification history screen: a table backed by HistoryTableModel, a delete button and
 * a background image. A row sorter orders rows by column 0 descending, and only that column can be
 * re-sorted. Double-clicking a row reads the Notification object from column 2 and calls its start
 * method. The trash button reads the UUID from column 5 of each selected row and asks the shared
 * History instance to remove it. Every component sits at fixed coordinates in a null layout.
 */
package com.ixdator.desktopclient.gui.panels;

import com.ixdator.desktopclient.gui.tables.CellRendererDateColumn;
import com.ixdator.desktopclient.gui.tables.CellRendererImageColumn;
import com.ixdator.desktopclient.gui.tables.CellRendererPreviewColumn;
import com.ixdator.desktopclient.gui.tables.CellRendererSoundColumn;
import com.ixdator.desktopclient.gui.tables.CellRendererTypeColumn;
import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.history.History;
import com.ixdator.desktopclient.notifications.history.HistoryTableModel;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

public class HistoryPanel extends JPanel {

	public HistoryPanel() {
		setBounds(0, 76, 1001, 569);
		setLayout(null);

		final JTable table_history = new JTable(new HistoryTableModel());

		// The sorter wraps the same model instance the table uses, so JTable.getValueAt calls take
		// view rows that the sorter maps to model rows.
		TableRowSorter<HistoryTableModel> sorter = new TableRowSorter<HistoryTableModel>((HistoryTableModel) table_history.getModel());

		ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Default order is descending on column 0, the column drawn by the date renderer.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
		sorter.setSortKeys(sortKeys);

		// Columns 1 to 4 ignore header clicks; column 0 stays sortable.
		sorter.setSortable(1, false);
		sorter.setSortable(2, false);
		sorter.setSortable(3, false);
		sorter.setSortable(4, false);

		table_history.setRowSorter(sorter);

		table_history.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				// A double click has already selected the clicked row, so getSelectedRow names it.
				// Model column 2 of that row, wherever the user dragged it, holds the Notification
				// that the preview renderer draws.
				if (mouseEvent.getClickCount() == 2) {
					JTable history_table = (JTable) mouseEvent.getSource();
					Notification notification = (Notification) history_table.getValueAt(history_table.getSelectedRow(), history_table.convertColumnIndexToView(2));
					notification.start();
				}
			}
		});

		JTableHeader table_header = table_history.getTableHeader();
		// The header height is 38 px, and its width matches the 944 px scroll pane below.
		table_header.setPreferredSize(new Dimension(944, 38));

		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) table_header.getDefaultRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);

		table_history.setShowVerticalLines(false);
		table_history.setShowHorizontalLines(false);
		table_history.setShowGrid(false);
		table_history.setFillsViewportHeight(false);

		// Sizes the viewport to the table's preferred size at build time.
		table_history.setPreferredScrollableViewportSize(table_history.getPreferredSize());
		table_history.setRowHeight(70);

		// Setting equal min and max widths pins each column: 140+70+534+70+127 = 941 px, just
		// inside the 944 px scroll pane. Column 5 gets no width here.
		table_history.getColumnModel().getColumn(0).setMaxWidth(140);
		table_history.getColumnModel().getColumn(0).setMinWidth(140);
		table_history.getColumnModel().getColumn(0).setCellRenderer(new CellRendererDateColumn());

		table_history.getColumnModel().getColumn(1).setMaxWidth(70);
		table_history.getColumnModel().getColumn(1).setMinWidth(70);
		table_history.getColumnModel().getColumn(1).setCellRenderer(new CellRendererImageColumn());

		table_history.getColumnModel().getColumn(2).setMaxWidth(534);
		table_history.getColumnModel().getColumn(2).setMinWidth(534);
		table_history.getColumnModel().getColumn(2).setCellRenderer(new CellRendererPreviewColumn());

		table_history.getColumnModel().getColumn(3).setMaxWidth(70);
		table_history.getColumnModel().getColumn(3).setMinWidth(70);
		table_history.getColumnModel().getColumn(3).setCellRenderer(new CellRendererSoundColumn());

		table_history.getColumnModel().getColumn(4).setMaxWidth(127);
		table_history.getColumnModel().getColumn(4).setMinWidth(127);
		table_history.getColumnModel().getColumn(4).setCellRenderer(new CellRendererTypeColumn());

		JScrollPane scrollPane = new JScrollPane(table_history);
		scrollPane.setBounds(22, 11, 944, 474);

		JLabel blankLabel = new JLabel("");
		blankLabel.setOpaque(true);

		scrollPane.setVisible(true);
		add(scrollPane);

		JButton buttonTrashCan = new JButton("");
		buttonTrashCan.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				ArrayList<UUID> notificationIDList = new ArrayList<UUID>();
				// The IDs are collected before any removal. Deleting a notification can change the
				// rows, which would shift the view indexes that later getValueAt calls rely on. The
				// ID is model column 5, wherever the user dragged it.
				for (int row : table_history.getSelectedRows()) {
					notificationIDList.add((UUID) table_history.getValueAt(row, table_history.convertColumnIndexToView(5)));
				}

				for (UUID notificationID : notificationIDList) {
					History.getInstance().removeNotification(notificationID);
				}
			}
		});

		buttonTrashCan.setToolTipText("Delete the selected Notification(s)");
		buttonTrashCan.setBorderPainted(false);
		buttonTrashCan.setIcon(new ImageIcon(HistoryPanel.class.getResource("/com/ixdator/desktopclient/resources/images/garbage_empty.png")));
		buttonTrashCan.setBounds(450, 496, 66, 50);
		add(buttonTrashCan);

		// Added last, so it sits behind the earlier children: Swing paints the first-added
		// component on top.
		JLabel label_historyBackground = new JLabel("");
		label_historyBackground.setIcon(new ImageIcon(HistoryPanel.class.getResource("/com/ixdator/desktopclient/resources/images/history_background.png")));
		label_historyBackground.setInheritsPopupMenu(false);
		label_historyBackground.setBounds(0, 0, 1001, 569);
		add(label_historyBackground);
	}
}
