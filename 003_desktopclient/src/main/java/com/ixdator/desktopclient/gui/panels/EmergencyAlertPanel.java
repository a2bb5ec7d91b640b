/*
 * Shows a fixed-layout Swing panel for starting and stopping emergency alerts on the SA-Announce
 * server. refresh pulls the user's group list, filters it with the EA kind and posts it into the
 * list on the Swing event thread. Start and Stop each run on a new background thread. Each first
 * checks the form through validateFields. It then builds a fresh SAAnnounce client from the
 * configured address and sends a dispatch flagged true to start or false to stop. The server's
 * reply goes to the shared status bar.
 */
package com.ixdator.desktopclient.gui.panels;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.EAGroupListResponse;
import com.ixdator.desktopclient.soap.GroupListResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.status.Status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class EmergencyAlertPanel extends JPanel {
	/**
	 * Reassigned to a new client built from the current settings before every request, so no
	 * connection state carries over between calls or threads.
	 */
	private SAAnnounce saAnnounce;
	private JPasswordField PasswordFieldSecurityCode;
	private JList listGroups;
	private JCheckBox chckbxOverride;
	private JTextArea textArea;

	public EmergencyAlertPanel() {
		setOpaque(false);

		// With a null layout, every child below is placed by its own setBounds call inside this
		// 799x569 area.
		setBounds(new Rectangle(202, 0, 799, 569));
		setLayout(null);
		
		JLabel lblEmergencyAlertGroups = new JLabel("Emergency Alert Groups");
		lblEmergencyAlertGroups.setFont(new Font("Arial", Font.PLAIN, 16));
		lblEmergencyAlertGroups.setBounds(61, 41, 207, 28);
		add(lblEmergencyAlertGroups);
		
		chckbxOverride = new JCheckBox("Override Text");
		// Override text is editable only while this box is ticked, and validateFields then insists
		// the text is not empty.
		chckbxOverride.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckbxOverride.isSelected()){
					textArea.setEnabled(true);						
				}
				else{
					textArea.setEnabled(false);
				}				
				
			}
		});
		chckbxOverride.setOpaque(false);
		chckbxOverride.setFont(new Font("Arial", Font.PLAIN, 16));
		chckbxOverride.setBounds(379, 41, 148, 23);
		add(chckbxOverride);
		
		
		
		PasswordFieldSecurityCode = new JPasswordField();
		PasswordFieldSecurityCode.setBounds(379, 493, 138, 35);
		add(PasswordFieldSecurityCode);
		
		JLabel lblSecurityCode = new JLabel("Security Code");
		lblSecurityCode.setFont(new Font("Arial", Font.PLAIN, 16));
		lblSecurityCode.setBounds(379, 464, 207, 28);
		add(lblSecurityCode);
		
		JButton buttonStart = new JButton("Start");
		// The dispatch runs on its own thread so the network call does not freeze the event
		// thread; every click starts a separate thread.
		buttonStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						startButtonSelected();
					}
				}).start();
			}
		});
		buttonStart.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStart.setBounds(539, 482, 114, 46);
		add(buttonStart);
		
		JButton buttonStop = new JButton("Stop");
		// Runs off the event thread, like Start, because stopping is also a blocking server call.
		buttonStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						stopButtonSelected();
					}
				}).start();
			}
		});
		buttonStop.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStop.setBounds(663, 482, 104, 46);
		add(buttonStop);
		
		textArea = new JTextArea();
		textArea.setRows(6);
		textArea.setLineWrap(true);
		// Starts disabled to match the unticked Override box.
		textArea.setEnabled(false);
		textArea.setBounds(379, 80, 254, 78);
		add(textArea);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(34, 80, 286, 448);
		add(scrollPane);
		
		listGroups = new JList();
		scrollPane.setViewportView(listGroups);
		listGroups.setBackground(Color.WHITE);
		// Single selection means getSelectedValue yields exactly the one group whose ID the
		// dispatch calls send.
		listGroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	}
	
	
	/**
	 * The group fetch blocks the calling thread; only the list update is handed to the event
	 * thread. It needs a registered client; otherwise it only sets a status message.
	 */
	public void refresh() {		
		try{
			
			if(Status.getInstance().isRegistered()){
				Status.getInstance().setStatusBarText("Waiting For Response from SA-Announce Server");
				final Object[] groupsArray = getGroupListings();
			
				// groupsArray is final so the posted Runnable can capture it; setListData replaces
				// the whole list contents.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {						
						listGroups.setListData(groupsArray);	
					}
				});			
			}else{
				Status.getInstance().setStatusBarText("Cannot communicate with SA-Announce.  Not registered");
			}
				
			
		}catch(Exception e){
			Log.logger.error("Exception occured retreiving information from SA-Announce", e);
		}finally{
			// Runs on every path, so the status text is cleared after success or failure; the
			// not-registered message stays.
			if(Status.getInstance().isRegistered())
				Status.getInstance().setStatusBarText("");			
		}							
	}
	
	private Object[] getEAGroupListings(){
		Object[] returnObjectArray = new String[] { "" };
		try{
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
			EAGroupListResponse eaGroupListResponse = saAnnounce.getEAGroupListing();
			returnObjectArray = eaGroupListResponse.getEAGroups().toArray();
		}catch(Exception e){
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);
		}
		
		return returnObjectArray;
	}
	
	/**
	 * Falls back to a one-element array holding an empty string, so on any failure the list shows
	 * a single blank entry. Otherwise it holds the Group objects that filter(AlertTypes.EA) left
	 * in the response.
	 */
	private Object[] getGroupListings(){
		Object[] returnStringArray = new String[] { "" };
		
		try{
			String userName = Settings.getInstance().getSAUserName();
			String password = Settings.getInstance().getSAPassword();
			
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
			GroupListResponse groupListResponse = saAnnounce.getGroupListing(userName, password);	
			groupListResponse.filter(AlertTypes.EA);
			returnStringArray = groupListResponse.getGroups().toArray();
		}catch(Exception e){
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);
		}
		
		return returnStringArray;
	}
	
	/**
	 * Sends with the flag true. When Override is ticked it uses the override call and adds the
	 * text area's text. The selected value is cast to GroupListResponse.Group. If the list holds
	 * the blank String fallback, that cast throws ClassCastException, which is caught, logged and
	 * shown in the status bar below.
	 */
	private void startButtonSelected(){
		try{
			
			if(validateFields()){
				
				Status.getInstance().setStatusBarText("Starting Emergency Alert");
				
				String result = "";
					
				if(chckbxOverride.isSelected()){
					saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
					result = saAnnounce.dispatchEmergencyAlertOverride(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID, PasswordFieldSecurityCode.getPassword(), Settings.getInstance().getSAUserName(), Settings.getInstance().getSAPassword(), true, textArea.getText());						
				}else{
					saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
					result = saAnnounce.dispatchEmergencyAlert(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID, PasswordFieldSecurityCode.getPassword(), Settings.getInstance().getSAUserName(), Settings.getInstance().getSAPassword(), true);					
				}					
					
				// The server's reply string is shown in the status bar and written to the log.
				Status.getInstance().setStatusBarText(result);
				Log.logger.info("Emergency Alert notification sent.  Status: " + result);
			}
			
		}catch(Exception e){
			Log.logger.error("Could not start Emergency Alert.", e);
			Status.getInstance().setStatusBarText("Could not start Emergency Alert.");
		 }
	}
	
	/**
	 * Uses the same dispatch call as a plain start but passes false. It never uses the override
	 * text, although validateFields still rejects an empty override when the box is ticked.
	 */
	private void stopButtonSelected(){
		try{
			
			if(validateFields()){
				
				Status.getInstance().setStatusBarText("Stopping Emergency Alert");
				saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
				String result = saAnnounce.dispatchEmergencyAlert(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID, PasswordFieldSecurityCode.getPassword(), Settings.getInstance().getSAUserName(), Settings.getInstance().getSAPassword(), false);	
				Status.getInstance().setStatusBarText(result);				
			}
			
		}catch(Exception e){
			Log.logger.error("Could not stop Emergency Alert.", e);
			Status.getInstance().setStatusBarText("Could not stop Emergency Alert.");
		 }
	}
	
	/**
	 * Warns through a dialog and returns false on the first problem. One case is no group selected
	 * (index -1). The other is Override ticked with empty text. Text holding only spaces passes,
	 * because equalsIgnoreCase("") matches only the empty string.
	 */
	private boolean validateFields() {
		if(listGroups.getSelectedIndex() == -1){
			JOptionPane.showMessageDialog(null, "Please choose an EA Group", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;			
		}
		
		if(chckbxOverride.isSelected()){
			if(textArea.getText().equalsIgnoreCase("")){				
				JOptionPane.showMessageDialog(null, "You have chosen to send Override Text.\nPlease ensure you have entered text.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
				return false;				
			}
		}
		
		
		return true;		
	}



}
