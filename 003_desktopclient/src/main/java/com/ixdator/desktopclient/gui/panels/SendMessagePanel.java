/*
 * Holds the send-message screen: four buttons on the left, each of which brings one of four
 * sub-panels to the front in a CardLayout and then refreshes that sub-panel on a new thread. The
 * cards are registered under the names EMERGENCY_ALERT, SEND_TEXT, SEND_AUDIO and SEND_IMAGE, and
 * the button handlers must use exactly these names. Every call to setVisible, with true or false,
 * returns to the first card and starts a refresh of the emergency alert panel before passing the
 * call on.
 */
package com.ixdator.desktopclient.gui.panels;

import java.awt.CardLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SendMessagePanel extends JPanel 
{

	//Panel that holds all cards
	JPanel cardsPanel = new JPanel(new CardLayout(0, 0));
	//Dynamic Panels
	EmergencyAlertPanel emergencyAlertPanel = new EmergencyAlertPanel();
	SendTextPanel sendTextPanel = new SendTextPanel();
	SendAudioPanel sendAudioPanel = new SendAudioPanel();
	SendImagePanel sendImagePanel = new SendImagePanel();
	
	/**
	 * Initialize the SendMessagePanel
	 */
	public SendMessagePanel()
	{	
		//Set this JPanel to be 1001x569 at 0,76
		setBounds(new Rectangle(0, 76, 1001, 569));
		// Null layout, so cardsPanel, the buttons and the background labels are placed only by
		// their setBounds values.
		setLayout(null);
		
		//Button for the Emergency Alert tab
		JButton buttonEA = new JButton("Emergency Alert");
		buttonEA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) 
			{
				//Bring EmergencyAlertPanel card to the front
				CardLayout card = (CardLayout)(cardsPanel.getLayout());
				// The name must match the one used when emergencyAlertPanel was added to
				// cardsPanel, or the card will not change.
				card.show(cardsPanel, "EMERGENCY_ALERT");
				//Refreshing the Panel is an operation that may take time
				//If that were done on the UI Thread, the tabs would not 
				//switch until the operation was completed
				//Launch the refresh in a new Thread.
				new Thread(new Runnable() {
					public void run() {
						emergencyAlertPanel.refresh();
					}	
				}).start();
			}
		});
		buttonEA.setBounds(21, 34, 168, 47);
		add(buttonEA);
		
		//Button for the Send Text tab
		JButton buttonText = new JButton("Send Text");
		buttonText.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				//Bring SendTextPanel card to the front
				CardLayout card = (CardLayout)(cardsPanel.getLayout());
				card.show(cardsPanel, "SEND_TEXT");
				//Refreshing the Panel is an operation that may take time
				//If that were done on the UI Thread, the tabs would not 
				//switch until the operation was completed
				//Launch the refresh in a new Thread.
				new Thread(new Runnable() {
					public void run() {
						sendTextPanel.refresh();
					}	
				}).start();
			}
		});
		buttonText.setBounds(21, 115, 168, 47);
		add(buttonText);
		
		//Button for the Send Audio tab
		JButton buttonAudio = new JButton("Send Audio");
		buttonAudio.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				//Bring SendAudioPanel card to the front
				CardLayout card = (CardLayout)(cardsPanel.getLayout());
				card.show(cardsPanel, "SEND_AUDIO");
				//Refreshing the Panel is an operation that may take time
				//If that were done on the UI Thread, the tabs would not 
				//switch until the operation was completed
				//Launch the refresh in a new Thread.
				new Thread(new Runnable() {
					public void run() {
						sendAudioPanel.refresh();
					}	
				}).start();
			}
		});
		buttonAudio.setBounds(21, 197, 168, 47);
		add(buttonAudio);
		
		//Button for the Send Image tab
		JButton buttonImage = new JButton("Send Image");
		buttonImage.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				//Bring SendImagePanel card to the front
				CardLayout card = (CardLayout)(cardsPanel.getLayout());
				card.show(cardsPanel, "SEND_IMAGE");
				//Refreshing the Panel is an operation that may take time
				//If that were done on the UI Thread, the tabs would not 
				//switch until the operation was completed
				//Launch the refresh in a new Thread.
				new Thread(new Runnable() {
					public void run() {
						sendImagePanel.refresh();
					}	
				}).start();
			}
		});
		buttonImage.setBounds(21, 280, 168, 47);
		add(buttonImage);
		
		//Initialize the individual panels
		emergencyAlertPanel= new EmergencyAlertPanel();
		// The cards added below and the panels refreshed by the button handlers are the instances
		// assigned in these lines.
		sendTextPanel = new SendTextPanel();
		sendAudioPanel = new SendAudioPanel();
		sendImagePanel = new SendImagePanel();
		
		//Set Panel Properties
		cardsPanel.setOpaque(false);
		cardsPanel.setBounds(202, 0, 799, 569);
		// EMERGENCY_ALERT is added first, which makes it the card that CardLayout.first shows in
		// setVisible.
		cardsPanel.add(emergencyAlertPanel, "EMERGENCY_ALERT");
		cardsPanel.add(sendTextPanel, "SEND_TEXT");
		cardsPanel.add(sendAudioPanel, "SEND_AUDIO");
		cardsPanel.add(sendImagePanel, "SEND_IMAGE");
		add(cardsPanel);
		
		//Left side background for Buttons
		JLabel labelBackgroundLeft = new JLabel("");
		labelBackgroundLeft.setVerticalAlignment(SwingConstants.BOTTOM);
		labelBackgroundLeft.setIcon(new ImageIcon(SendMessagePanel.class.getResource("/com/ixdator/desktopclient/resources/images/history_background.png")));
		labelBackgroundLeft.setBounds(0, 0, 204, 569);
		// Added after the buttons and cardsPanel, so Swing paints these background images
		// underneath them; later-added children are drawn behind earlier ones.
		add(labelBackgroundLeft);
		
		//Right side background for panels
		JLabel labelBackgroundRight = new JLabel("");
		labelBackgroundRight.setIcon(new ImageIcon(SendMessagePanel.class.getResource("/com/ixdator/desktopclient/resources/images/send_message_bkgrnd.png")));
		labelBackgroundRight.setBounds(202, 0, 799, 569);
		add(labelBackgroundRight);
	}
	
	public void setVisible(boolean visible)
	{
		//When SendMessagePanel is initially displayed, 
		//display the first tab (Emergency Alert Panel)
		CardLayout card = (CardLayout)(cardsPanel.getLayout());
		// Resets to the emergency alert card each time, so whichever tab was last open is not kept
		// between showings.
		card.first(cardsPanel);
		
		//On a new Thread, refresh the emergency alert panel to 
		//pull in most recent listings
		new Thread(new Runnable() {
			// The refresh runs on its own thread so showing the panel is not held up by the server
			// calls.
			public void run() {
				emergencyAlertPanel.refresh();
			}	
		}).start();
		
		//Display SendMessagePanel
		super.setVisible(visible);
	}
}
