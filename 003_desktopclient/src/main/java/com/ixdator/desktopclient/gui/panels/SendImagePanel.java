/*
 * Builds the image-alert screen: a group list, an image list with a preview, required alternative
 * text and an optional sound picked from a fixed list, then sends the chosen image to the
 * SA-Announce server. refresh fetches groups and images on the calling thread and hands the
 * results to the Swing event thread to fill the lists. Selecting an image starts a background
 * thread that loads the preview. The Send button starts a thread that runs validateFields and,
 * only if it passes, calls dispatchImageURL with the selected group ID, image URL, text, sound and
 * the stored credentials. Each server call builds a fresh SAAnnounce from the address in Settings
 * and stores it in the saAnnounce field.
 */
package com.ixdator.desktopclient.gui.panels;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.GroupListResponse;
import com.ixdator.desktopclient.soap.ImageListResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.status.Status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for sending Image Alerts.
 * 
 */
public class SendImagePanel extends JPanel
{
	/** List of the Alert Groups to send to */
	private JList listGroups;
	/** List of the Images to send */
	private JList listImages;
	/** ComboBox use to list the sounds for the image alert */
	private JComboBox comboBoxSounds;
	/** Check box used to specify whether a Sound should be sent */
	private JCheckBox checkBoxSendSound;
	/** Label used as the Image Preview */
	private JLabel labelImagePreview;
	/** The class used to deal with all SA Announce Operations */
	private SAAnnounce saAnnounce;
	/** The text Field used for Alternative Text, required for any Image */
	private JTextArea textArea;
	
	public SendImagePanel()
	{
		setOpaque(false);
		// Null layout means every child below is placed only by its setBounds values, so moving
		// one control means editing its coordinates by hand.
		setBounds(new Rectangle(202, 0, 799, 569));
		setLayout(null);
		
		JLabel labelGroups = new JLabel("Image Alert Groups");
		labelGroups.setFont(new Font("Arial", Font.PLAIN, 16));
		labelGroups.setBounds(61, 41, 207, 28);
		add(labelGroups);
		
		JButton buttonStart = new JButton("Send");
		buttonStart.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The send runs on its own thread rather than the Swing event thread, so the
				// window keeps repainting while the server call is in progress.
				new Thread(new Runnable() {
					public void run() {
						sendButtonSelected();
					}	
				}).start();
			}
		});
		buttonStart.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStart.setBounds(632, 482, 114, 46);
		add(buttonStart);
		
		JLabel labelImages = new JLabel("Images");
		labelImages.setFont(new Font("Arial", Font.PLAIN, 16));
		labelImages.setBounds(379, 41, 168, 28);
		add(labelImages);


		textArea = new JTextArea();
		textArea.setRows(4);
		textArea.setLineWrap(true);
		textArea.setText("");
		textArea.setFont(new Font("Arial", Font.PLAIN, 14));
		textArea.setBounds(379, 319, 373, 66);
		add(textArea);
		
		JLabel lblPreview = new JLabel("Preview");
		lblPreview.setFont(new Font("Arial", Font.PLAIN, 16));
		lblPreview.setBounds(562, 41, 207, 28);
		add(lblPreview);
		
		JLabel lblAlternativeText = new JLabel("Alternative Text");
		lblAlternativeText.setFont(new Font("Arial", Font.PLAIN, 16));
		lblAlternativeText.setBounds(379, 293, 116, 28);
		add(lblAlternativeText);
		
		JLabel requiredNote = new JLabel ("(required)");
		requiredNote.setFont(new Font("Arial", Font.ITALIC, 12));
		requiredNote.setBounds(495, 293, 100, 28);
		add(requiredNote);
		
		checkBoxSendSound = new JCheckBox("Send Sound With Image");
		checkBoxSendSound.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				//Enable or disable the Sound Combo Box depending on whether sending a sound is checked
				if(checkBoxSendSound.isSelected())
				{
					comboBoxSounds.setEnabled(true);
				}
				else
				{
					comboBoxSounds.setEnabled(false);
				}
			}
		});
		checkBoxSendSound.setOpaque(false);
		checkBoxSendSound.setFont(new Font("Arial", Font.PLAIN, 16));
		checkBoxSendSound.setBounds(379, 411, 259, 23);
		add(checkBoxSendSound);
		
		comboBoxSounds = new JComboBox();
		// Starts disabled to match the unticked check box, and stays empty until refresh installs
		// the sound list.
		comboBoxSounds.setEnabled(false);
		comboBoxSounds.setBounds(379, 441, 374, 28);
		add(comboBoxSounds);
		
		labelImagePreview = new JLabel("");
		labelImagePreview.setBounds(557, 81, 207, 181);
		add(labelImagePreview);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(34, 80, 286, 448);
		add(scrollPane);
		
		listGroups = new JList();
		scrollPane.setViewportView(listGroups);
		listGroups.setBackground(Color.WHITE);
		// Single selection lets sendButtonSelected and updateImagePreview read exactly one entry
		// through getSelectedValue.
		listGroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane scrollPaneImages = new JScrollPane();
		scrollPaneImages.setBounds(379, 80, 173, 181);
		add(scrollPaneImages);
				
		listImages = new JList();
		listImages.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent arg0) 
			{
				//Update the Image Preview Label when a new Image has been selected
				if(listImages.getSelectedValue() != null)
				{
					// Building an ImageIcon from a URL can block while the image downloads, so the
					// preview is loaded on a separate thread and only the final setIcon is passed
					// back to the event thread.
					new Thread(new Runnable() {
						public void run() {
							updateImagePreview();
						}	
					}).start();
				}
			}
		});
		listImages.setVisibleRowCount(8);
		scrollPaneImages.setViewportView(listImages);
		listImages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Refresh the data in this panel.
	 * Retrieve Group and Image Listings from SA Announce and load the Sound Listings.
	 */
	public void refresh()
	{
		try
		{
			// The finally block below clears the status bar after the fetches and after any
			// exception, so status text set here lasts only until refresh returns; the
			// not-registered message stays.
			if (Status.getInstance().isRegistered()==true)
			{
				//Display Status that we are waiting for response from SA Announce
				Status.getInstance().setStatusBarText("Waiting For Response from SA-Announce Server");
					
				//Get Group and Image Listings from SA Announce, and the Sound Listings
				final Object[] groupsArray = getGroupListings();
				final String[] soundsArray = getSoundListings();
				final Object[] imagesArray = getImageListings();
					
				//Set values in Groups, Images and Sound Lists
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run() 
					{
						listGroups.setListData(groupsArray);
						listImages.setListData(imagesArray);
						// Selecting index 0 fires the image list's selection listener, which
						// starts a preview load for the first image.
						listImages.setSelectedIndex(0);
						comboBoxSounds.setModel(new DefaultComboBoxModel<String>(soundsArray));
						// Preselecting the first sound means a ticked send-sound box passes the
						// sound check in validateFields without the user choosing one.
						comboBoxSounds.setSelectedIndex(0);		
					}
				});
			}
			else
			{
				Status.getInstance().setStatusBarText("Cannot communicate with SA-Announce...not registered");
			}
		}
		catch (Exception e)
		{
			Log.logger.error("Exception occured retreiving information from SA-Announce", e);
		}
		finally
		{
			if (Status.getInstance().isRegistered())
				Status.getInstance().setStatusBarText("");
		}
	}
	
	/**
	 * Get the list of images from SA Announce.
	 * 
	 * @return The Array of Images that have been retrieved
	 */
	private Object[] getImageListings()
	{
		ImageListResponse imageListResponse;
		// Fallback returned when the server call fails: a single empty-string entry, so the list
		// still receives a non-empty array.
		Object[] returnObjectArray = new String[] {""};
		
		//Get Image Listing
		try
		{
			// A new client is created for each call, so a changed server address in Settings takes
			// effect on the next refresh.
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
				
			imageListResponse = saAnnounce.getImageList();
				
			returnObjectArray = imageListResponse.getImages().toArray();
		}
		catch (Exception e)
		{
			Log.logger.error("Could not get Image Listing from SA-Announce.", e);
		}
		
		return returnObjectArray;
	}
	
	/**
	 * Get the List of Groups from SA Announce.
	 * 
	 * @return The Array of Groups that have been retrieved
	 */
	private Object[] getGroupListings()
	{
		Object[] returnStringArray = new String[] {""};
		GroupListResponse groupListResponse;
		String userName; 
		String password;
		
		try
		{
			userName = Settings.getInstance().getSAUserName();
			password = Settings.getInstance().getSAPassword();
			
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
		
			groupListResponse = saAnnounce.getGroupListing(userName, password);
			
			// Narrows the group listing with AlertTypes.IMAGE before it becomes the array shown in
			// listGroups.
			groupListResponse.filter(AlertTypes.IMAGE); 
			
			returnStringArray = groupListResponse.getGroups().toArray();
		}
		catch (Exception e)
		{
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);		
		}
		
		return returnStringArray;
	}
	/**
	 * Updates the Image Preview Label with the selected Image
	 */
	private void updateImagePreview()
	{
		// Reads the selection on the worker thread; the cast expects the ImageListResponse.Image
		// entries that refresh put into listImages, so the blank fallback entry shows no preview.
		if (!(listImages.getSelectedValue() instanceof ImageListResponse.Image))
			return;
		ImageListResponse.Image selectedImage = (ImageListResponse.Image)listImages.getSelectedValue();
		
		// The icon is loaded from the image's url field here, off the event thread.
		final ImageIcon imageIcon = new ImageIcon(selectedImage.url);
		
		// Only the finished icon is applied on the event thread, so the label changes once the
		// image has loaded.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				labelImagePreview.setIcon(imageIcon);
			}
		});
	}
	/**
	 * 
	 * @return String Array of the available Sounds
	 */
	private String[] getSoundListings()
	{
		// Fixed list, not fetched from the server; its order is the order shown in the combo box,
		// and refresh selects the first entry.
		return new String[] {"Analog1.raw",
			"Analog2.raw",
			"AreYouThere.raw",
			"AreYouThereF.raw",
			"Bass.raw",
			"CallBack.raw",
			"Chime.raw",
			"Classic1.raw",
			"Classic2.raw",
			"ClockShop.raw",
			"Drums1.raw",
			"Drums2.raw",
			"FilmScore.raw",
			"HarpSynth.raw",
			"Jamaica.raw",
			"KotoEffect.raw",
			"MusicBox.raw",
			"Piano1.raw",
			"Piano2.raw",
			"Pop.raw",
			"Pulse1.raw",
			"Ring1.raw",
			"Ring2.raw",
			"Ring3.raw",
			"Ring4.raw",
			"Ring5.raw",
			"Ring6.raw",
			"Ring7.raw",
			"Sax1.raw",
			"Sax2.raw",
			"Vibe.raw"
		};
	}
	/**
	 * Action to perform when the Send Button is selected.
	 * Sends the Image to SA Announce.
	 */
	private void sendButtonSelected()
	{
		String result;
		
		try
		{

			// validateFields shows a warning dialog and returns false at the first problem it
			// finds, so nothing is sent and no status text is set.
			if (validateFields())
			{
					//Display Status to Status Bar
					Status.getInstance().setStatusBarText("Sending Image");
					
					result = "";
					

					saAnnounce = new SAAnnounce(
						Settings.getInstance().getSAAnnounceAddress());
						
					// The sound argument is the selected combo item's text when the send-sound box
					// is ticked and an empty string when it is not; the group ID and image URL
					// come from the current list selections.
					result = saAnnounce.dispatchImageURL(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID,
						textArea.getText(),
						checkBoxSendSound.isSelected() ? comboBoxSounds.getSelectedItem().toString() : "",
							((ImageListResponse.Image)listImages.getSelectedValue()).url, 
						Settings.getInstance().getSAUserName(), 
						Settings.getInstance().getSAPassword());

					
					
					// The server's result string is shown to the user in the status bar and also
					// written to the log.
					Status.getInstance().setStatusBarText(result);
					Log.logger.info("Image notification sent.  Status: " + result);
			}
		}
		catch (Exception e)
		{
			// Failures from building the client or from the dispatch call are logged here and shown
			// in the status bar, not in a dialog.
			Log.logger.error("Could not send Image.", e);
			Status.getInstance().setStatusBarText("Could not send Image.");
		}
	}
	/**
	 * Checks all fields to ensure they have values that are not empty or invalid.  
	 * 
	 * @return true if fields are valid
	 */
	private boolean validateFields()
	{
		//If Group is not selected, show message and return false
		if (listGroups.getSelectedIndex()==-1)
		{
			// Checks run in order: group, image, alternative text, then sound, so only the first
			// missing field is reported.
			JOptionPane.showMessageDialog(null, "Please choose a Group", 
					"Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		//If Image is not selected, show message and return false
		if (listImages.getSelectedIndex()==-1)
		{
			JOptionPane.showMessageDialog(null, "Please choose an Image", 
					"Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Only text of length zero is rejected; text made of spaces alone passes this check.
		if (textArea.getText().equalsIgnoreCase(""))
		{
			JOptionPane.showMessageDialog(null, "Please ensure you have entered alternative text.\n" +
					"This is required for devices that cannot display images.",
					"Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		//If Sound is required but it is not selected (shown in combo), show message and return false
		if (checkBoxSendSound.isSelected() && comboBoxSounds.getSelectedIndex() == -1)
		{
			JOptionPane.showMessageDialog(null, "You have chosen to send Sound with your Image.\nPlease ensure you have chosen a sound.", 
					"Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Reached only when a group and an image are selected, the text is non-empty, and a sound
		// is selected whenever one is requested.
		return true;
	}
}
