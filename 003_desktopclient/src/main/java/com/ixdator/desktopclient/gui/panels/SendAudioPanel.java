/*
 * Shows a fixed-layout Swing panel for sending a stored sound to a group through the SA-Announce
 * server. refresh fetches two lists, groups filtered with the AUDIO kind and the sound catalogue,
 * and posts both to the event thread in one Runnable. Send runs on a new background thread and
 * first checks the form with validateFields. It then builds a fresh SAAnnounce client and calls
 * dispatchStoredAudio with the chosen group ID, the sound name, the text, the repeat count, the
 * cancelable flag and the security code. The server's reply is shown in the shared status bar.
 */
package com.ixdator.desktopclient.gui.panels;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.GroupListResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.soap.SoundListResponse;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SendAudioPanel extends JPanel {
	private JTextField textFieldRepeats;
	private JPasswordField passwordField;
	private JCheckBox checkBoxText;
	private JTextArea textArea;
	/**
	 * Replaced by a new client for every request, so each fetch and send uses the address
	 * configured at that moment.
	 */
	private SAAnnounce saAnnounce;
	private JList listGroups;
	private JList listSounds;
	private JCheckBox checkBoxCancelable;

	public SendAudioPanel() {
		setOpaque(false);

		setBounds(new Rectangle(202, 0, 799, 569));
		setLayout(null);
		
		JLabel labelGroups = new JLabel("Audio Alert Groups");
		labelGroups.setFont(new Font("Arial", Font.PLAIN, 16));
		labelGroups.setBounds(61, 41, 207, 28);
		add(labelGroups);
		
		JButton buttonStart = new JButton("Send");
		// The send runs on its own thread so the blocking server call does not freeze the event
		// thread.
		buttonStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						sendButtonSelected();
					}
				}).start();
			}
		});
		buttonStart.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStart.setBounds(632, 482, 114, 46);
		add(buttonStart);
		
		JLabel labelSounds = new JLabel("Sounds");
		labelSounds.setFont(new Font("Arial", Font.PLAIN, 16));
		labelSounds.setBounds(379, 41, 207, 28);
		add(labelSounds);
		
		checkBoxText = new JCheckBox("Send Additional Text");
		// The box toggles whether the text area can be edited, and sendButtonSelected sends the
		// text only while it is ticked.
		checkBoxText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(checkBoxText.isSelected()){
					textArea.setEnabled(true);						
				}
				else{
					textArea.setEnabled(false);
				}
			}
		});
		checkBoxText.setOpaque(false);
		checkBoxText.setFont(new Font("Arial", Font.PLAIN, 16));
		checkBoxText.setBounds(379, 346, 259, 23);
		add(checkBoxText);
		
		checkBoxCancelable = new JCheckBox("Cancelable");
		checkBoxCancelable.setOpaque(false);
		checkBoxCancelable.setFont(new Font("Arial", Font.PLAIN, 16));
		checkBoxCancelable.setBounds(379, 290, 135, 23);
		add(checkBoxCancelable);
		
		textFieldRepeats = new JTextField();
		textFieldRepeats.setHorizontalAlignment(SwingConstants.RIGHT);
		textFieldRepeats.setFont(new Font("Arial", Font.PLAIN, 14));
		// Defaults to one repeat, which already passes the 1 to 100 check in validateFields.
		textFieldRepeats.setText("1");
		textFieldRepeats.setBounds(656, 288, 86, 28);
		add(textFieldRepeats);
		textFieldRepeats.setColumns(10);
		
		JLabel lblRepeatNumber = new JLabel("Repeat Number");
		lblRepeatNumber.setFont(new Font("Arial", Font.PLAIN, 16));
		lblRepeatNumber.setBounds(530, 288, 126, 28);
		add(lblRepeatNumber);
		
		textArea = new JTextArea();
		textArea.setRows(4);
		textArea.setLineWrap(true);
		textArea.setEnabled(false);
		textArea.setFont(new Font("Arial", Font.PLAIN, 14));
		textArea.setBounds(379, 376, 373, 66);
		add(textArea);
		
		JLabel labelSecurityCode = new JLabel("Security Code");
		labelSecurityCode.setFont(new Font("Arial", Font.PLAIN, 16));
		labelSecurityCode.setBounds(379, 464, 207, 28);
		add(labelSecurityCode);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(379, 493, 183, 35);
		add(passwordField);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(379, 80, 367, 180);
		add(scrollPane);
		
		listSounds = new JList();
		scrollPane.setViewportView(listSounds);
		listSounds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		
		JScrollPane scrollPaneGroups = new JScrollPane();
		scrollPaneGroups.setBounds(34, 80, 286, 448);
		add(scrollPaneGroups);
		
		listGroups = new JList();
		// Both lists use single selection, so getSelectedValue gives the one group and the one
		// sound that are sent.
		scrollPaneGroups.setViewportView(listGroups);
		listGroups.setBackground(Color.WHITE);
		listGroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
		
	}

	
	/**
	 * Both fetches block the calling thread one after the other. Both lists are then filled in a
	 * single event-thread task. It does nothing but set a status message when the client is not
	 * registered.
	 */
	public void refresh() {		
		try{
			
			if(Status.getInstance().isRegistered()){
				Status.getInstance().setStatusBarText("Waiting For Response from SA-Announce Server");
				final Object[] groupsArray = getGroupListings();
				final Object[] soundsArray = getSoundListings();
			
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {						
						listGroups.setListData(groupsArray);
						listSounds.setListData(soundsArray);
					}
				});			
			}else{
				Status.getInstance().setStatusBarText("Cannot communicate with SA-Announce. Not registered");
			}
				
			
		}catch(Exception e){
			Log.logger.error("Exception occured retreiving information from SA-Announce", e);
		}finally{
			// Clears the status text on every exit path except after the not-registered message.
			if(Status.getInstance().isRegistered())
				Status.getInstance().setStatusBarText("");			
		}							
	}
	
	/**
	 * Returns the Sound objects from the catalogue, or one blank String entry if the request
	 * fails.
	 */
	private Object[] getSoundListings(){
		Object[] returnStringArray = new String[] { "" };
		
		try{
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
			SoundListResponse soundListResponse = saAnnounce.getSoundList();
			returnStringArray = soundListResponse.getSounds().toArray();
		}catch(Exception e){
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);
		}
		
		return returnStringArray;
	}
	
	/**
	 * Same fallback as the sound list; the response is filtered with AlertTypes.AUDIO before its
	 * groups are copied out.
	 */
	private Object[] getGroupListings(){
		Object[] returnStringArray = new String[] { "" };
		
		try{
			String userName = Settings.getInstance().getSAUserName();
			String password = Settings.getInstance().getSAPassword();
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
			GroupListResponse groupListResponse = saAnnounce.getGroupListing(userName, password);

			groupListResponse.filter(AlertTypes.AUDIO);
			
			returnStringArray = groupListResponse.getGroups().toArray();
		}catch(Exception e){
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);
		}
		
		return returnStringArray;
	}
	
	
	
	/**
	 * Casts the selected values to GroupListResponse.Group and SoundListResponse.Sound. A blank
	 * String fallback entry makes the cast throw, and the error is caught, logged and shown below.
	 */
	private void sendButtonSelected(){
		try{
			
			if(validateFields()){
				Status.getInstance().setStatusBarText("Initiating DispatchStoredAudio");
				
				String result = "";
					
									
				saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
				// The text area's content is passed only when the box is ticked. The repeat count
				// goes as the raw field text, which validation has already confirmed parses to 1
				// through 100.
				result = saAnnounce.dispatchStoredAudio(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID, ((SoundListResponse.Sound)listSounds.getSelectedValue()).name, checkBoxText.isSelected() ? textArea.getText() : "", textFieldRepeats.getText(), checkBoxCancelable.isSelected(), passwordField.getPassword());
								
					
					
				Status.getInstance().setStatusBarText(result);
				Log.logger.info("Audio notification sent.  Status: " + result);
				
			}
			
		}catch(Exception e){
			Log.logger.error("Could not send Audio.", e);
			Status.getInstance().setStatusBarText("Could not send Audio.");
		 }
	}
	
	
	/**
	 * Checks run in order, and the first failure shows a warning and returns false: group chosen,
	 * sound chosen, repeat count valid, then text present if the box is ticked.
	 */
	private boolean validateFields() {
		if(listGroups.getSelectedIndex() == -1){
			JOptionPane.showMessageDialog(null, "Please choose a Group", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}		
		
		if(listSounds.getSelectedIndex() == -1){
			JOptionPane.showMessageDialog(null, "Please ensure you have chosen a sound.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}		
		
		try{
			// Example: "abc" fails to parse, and "150" is above 100 and throws by hand. Both reach
			// the same catch and warning, while "1" to "100" pass. parseInt rejects surrounding
			// spaces, so " 5" also fails.
			int repeats = Integer.parseInt(textFieldRepeats.getText());
			if(repeats > 100 ||repeats < 1){
				throw new Exception();
			}
		}catch(Exception e){
			JOptionPane.showMessageDialog(null, "Please ensure the number of repeats is a number between 1 and 1000", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}		
		
		if(checkBoxText.isSelected()){
			// Only the exact empty string fails; text made of spaces is accepted.
			if(textArea.getText().equalsIgnoreCase("")){				
				JOptionPane.showMessageDialog(null, "You have chosen to send Additional Text.\nPlease ensure you have entered text.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
				return false;				
			}
		}
		
		return true;		
	}
}
