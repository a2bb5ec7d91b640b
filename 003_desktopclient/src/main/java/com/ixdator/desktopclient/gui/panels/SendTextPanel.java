/*
 * Builds a fixed-layout Swing form for composing a text alert: a single-select group list, a text
 * area, an image combo box with a preview label, and a sound combo box enabled by a checkbox.
 * refresh() fetches text-type groups and images from the SA-Announce server, adds a fixed list of
 * sounds, and installs all three into the components on the event dispatch thread. The Send button
 * runs sendButtonSelected on a new thread. That method validates the form and dispatches the
 * message through an SAAnnounce client built from Settings, then shows the server's reply in the
 * status bar.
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

/**
 * Panel to send a text alert to SA-Announce.
 * 
 */
@SuppressWarnings("serial")
public class SendTextPanel extends JPanel
{
	/**
	 * Holds group objects after refresh; sendButtonSelected casts the selection to
	 * GroupListResponse.Group to read its groupID.
	 */
	private JList listGroups;
	/**
	 * After refresh it holds ImageListResponse.Image items, and the selected item's url feeds both
	 * the preview and the dispatched message.
	 */
	private JComboBox comboBoxImage;
	/**
	 * Its selected name is sent only while checkBoxSendSound is ticked.
	 */
	private JComboBox comboBoxSound;
	private JLabel labelPreview;
	/**
	 * Replaced by a new client on every fetch or send, each built from the address Settings holds
	 * at that moment.
	 */
	private SAAnnounce saAnnounce;
	
	// Interface Components
	private JTextArea textArea;
	private JCheckBox checkBoxSendSound;
	
	
	/**
	 * Create the panel with all of its components.
	 */
	public SendTextPanel() 
	{	
		
		setOpaque(false);
		setBounds(new Rectangle(202, 0, 799, 569));
		// With a null layout each child is placed only by its own setBounds call, so every
		// component added below sets explicit bounds.
		setLayout(null);
		
		JLabel labelGroups = new JLabel("Text Alert Groups");
		labelGroups.setFont(new Font("Arial", Font.PLAIN, 16));
		labelGroups.setBounds(61, 41, 207, 28);
		add(labelGroups);
		
		JButton buttonStart = new JButton("Send");
		buttonStart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Sending waits on the server, so it runs on its own thread instead of the event
				// dispatch thread; each click starts a separate thread.
				new Thread(new Runnable()
				{
					public void run() 
					{
						sendButtonSelected();
					}
				}).start();
				
			}
		});
		
		
		buttonStart.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStart.setBounds(632, 482, 114, 46);
		add(buttonStart);
		
		JLabel labelText = new JLabel("Text");
		labelText.setFont(new Font("Arial", Font.PLAIN, 16));
		labelText.setBounds(379, 41, 37, 28);
		add(labelText);
		
		JLabel requiredNote = new JLabel("(required)");
		requiredNote.setFont(new Font("Arial", Font.ITALIC, 12));
		requiredNote.setBounds(416, 41, 207, 28);
		add(requiredNote);
		
		textArea = new JTextArea();
		textArea.setRows(8);
		textArea.setLineWrap(true);
		textArea.setFont(new Font("Arial", Font.PLAIN, 14));
		textArea.setText("");
		textArea.setBounds(379, 80, 245, 195);
		add(textArea);
		
		comboBoxImage = new JComboBox();
		comboBoxImage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Events with no selected item are skipped, so updateImagePreview always has an
				// item to read.
				if(comboBoxImage.getSelectedItem() != null)
				{
					// Loading the preview image can block, so it happens off the event dispatch
					// thread.
					new Thread(new Runnable()
					{
						public void run() 
						{
							updateImagePreview();
						}
					}).start();
			
				}
			}
		});
		comboBoxImage.setBounds(379, 320, 374, 28);
		add(comboBoxImage);
		
		comboBoxSound = new JComboBox();
		// Starts disabled to match the unticked checkbox below.
		comboBoxSound.setEnabled(false);
		comboBoxSound.setBounds(379, 409, 374, 28);
		add(comboBoxSound);
		
		checkBoxSendSound = new JCheckBox("Send Sound With Text");
		checkBoxSendSound.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Keeps the sound combo's enabled state in step with the checkbox on every toggle.
				if(checkBoxSendSound.isSelected())
					comboBoxSound.setEnabled(true);
				else
					comboBoxSound.setEnabled(false);
			}
		});
		checkBoxSendSound.setOpaque(false);
		checkBoxSendSound.setFont(new Font("Arial", Font.PLAIN, 16));
		checkBoxSendSound.setBounds(379, 379, 259, 23);
		add(checkBoxSendSound);
		
		
		JLabel labelImage = new JLabel("Image");
		labelImage.setFont(new Font("Arial", Font.PLAIN, 16));
		labelImage.setBounds(379, 294, 207, 28);
		add(labelImage);
		
		labelPreview = new JLabel("");
		labelPreview.setIgnoreRepaint(true);
		labelPreview.setBounds(648, 81, 124, 119);
		add(labelPreview);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(34, 80, 286, 448);
		add(scrollPane);
		
		listGroups = new JList();
		scrollPane.setViewportView(listGroups);
		listGroups.setBackground(Color.WHITE);
		// Single selection because one groupID is sent per dispatch.
		listGroups.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	}
	
	
	/** 
	 * Update the list view with groups, sounds and images from SA-Announce.
	 */
	public void refresh()
	{
		try
		{
			// Only a registered client contacts the server; otherwise a message explains why
			// nothing is loaded.
			if(Status.getInstance().isRegistered())
			{

				Status.getInstance().setStatusBarText("Waiting For Response from SA-Announce Server");
				// These fetches run in order on the calling thread; the group and image fetches
				// each fall back to a one-element array holding an empty string if their server
				// call throws.
				final Object[] groupsArray = getGroupListings();
				final String[] soundsArray = getSoundListings();
				final Object[] imagesArray = getImageListings();
		
				// Update list models on EDT.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() 
					{
						listGroups.setListData(groupsArray);
						// Update model, warnings just cause by generics.
						comboBoxSound.setModel(new DefaultComboBoxModel(soundsArray));
						comboBoxImage.setModel(new DefaultComboBoxModel(imagesArray));
						// setSelectedIndex fires the combo's action event even when item 0 is
						// already selected, which triggers the listener that loads the preview. An
						// empty image list has no item 0.
						if(imagesArray.length > 0)
							comboBoxImage.setSelectedIndex(0);
					}
				});
			}
			else
				Status.getInstance().setStatusBarText("Cannot communicate with SA-Announce. Not registered");
			
		}
		catch(Exception e)
		{
			// Failures are only logged, and the components keep their previous data.
			Log.logger.error("Exception occured retreiving information from SA-Announce", e);
		}
		finally
		{
			// Runs on every exit path, clearing the status text once the fetches end; the
			// not-registered message stays.
			if(Status.getInstance().isRegistered())
				Status.getInstance().setStatusBarText("");
		}
	}
	
	/** 
	 * Update the image preview to match the users selection
	 */
	private void updateImagePreview()
	{
		// The cast expects the Image objects that refresh loads into the model; the blank fallback
		// entry shows no preview.
		if(!(comboBoxImage.getSelectedItem() instanceof ImageListResponse.Image))
			return;
		ImageListResponse.Image image = (ImageListResponse.Image)comboBoxImage.getSelectedItem();
		
		// The ImageIcon constructor waits for the image to finish loading, which is why this
		// method runs on a worker thread.
		final ImageIcon imageIcon = new ImageIcon(image.url);
		// Update label on EDT
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				labelPreview.setIcon(imageIcon);
			}
		});
		
	}
	
	/**
	 * Get a list of available sounds to display in the combo box
	 * @return String array of available sounds
	 */
	private String[] getSoundListings()
	{
		// A fixed list on the client side; the server is not asked for sounds, and the chosen name
		// is sent exactly as listed.
		return new String[]
	            {
					"Analog1.raw",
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
					"Vibe.raw",
                };

	}
	
	/**
	 * Retrieve a list of alert groups.
	 * @return array of alert groups
	 */
	private Object[] getGroupListings()
	{
		// Returned unchanged if anything below throws, so callers always get a non-null,
		// one-element-or-longer array.
		Object[] returnStringArray = new String[]{""};	
		try
		{
			String userName = Settings.getInstance().getSAUserName();
			String password = Settings.getInstance().getSAPassword();
			
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());

			// Credentials are read from Settings at call time, not cached.
			GroupListResponse groupListResponse = saAnnounce.getGroupListing(userName,password);
		
			//Filter listing by group type
			groupListResponse.filter(AlertTypes.TEXT);
			
			// The array elements are Group objects, and JList's default renderer shows each one
			// through its toString.
			returnStringArray = groupListResponse.getGroups().toArray();
		}
		catch(Exception e)
		{
			Log.logger.error("Could not get Group Listing from SA-Announce.", e);
		}
	
		return returnStringArray;
	}
	
	/**
	 * Retrieve a list of available images
	 * @return array of available images
	 */
	private Object[] getImageListings()
	{
		// Same fallback as the group listing: one empty string if the fetch throws.
		Object[] returnObjectArray = new String[]{""};	
		try
		{
			saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());

			// Unlike the group listing, this call takes no credentials.
			ImageListResponse imageListResponse = saAnnounce.getImageList();
		
			returnObjectArray = imageListResponse.getImages().toArray();
		}
		catch(Exception e)
		{
			Log.logger.error("Could not get Image Listing from SA-Announce.", e);
		}
	
		return returnObjectArray;
	}
	
	
	/**
	 * Handle a send button event.
	 */
	private void sendButtonSelected()
	{
		try
		{
			// validateFields shows a warning dialog and returns false at the first missing input,
			// in which case nothing is sent.
			if(validateFields())
			{	
				Status.getInstance().setStatusBarText("Sending Text");
	
				String result = "";
	
				saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());
				// Arguments in order are the group ID, the message text, the sound name (or an
				// empty string when sound is off), the image url, then the user name and password;
				// the returned string is shown in the status bar and logged.
				result = saAnnounce.dispatchTextMessage(((GroupListResponse.Group)listGroups.getSelectedValue()).groupID, textArea.getText(),
						checkBoxSendSound.isSelected()?comboBoxSound.getSelectedItem().toString():"",   	
						((ImageListResponse.Image)comboBoxImage.getSelectedItem()).url,
						Settings.getInstance().getSAUserName(),
						Settings.getInstance().getSAPassword());
				
				Status.getInstance().setStatusBarText(result);
	
				Log.logger.info("Text notification sent.  Status: " + result);
			}
		}
		catch(Exception e)
		{
			// Failures are logged and shown in the status bar; no dialog is shown to the user.
			Log.logger.error("Could not send Text.", e);
			Status.getInstance().setStatusBarText("Could not send Text.");
		}
	}
	
	
	/**
	 * Validate form fields are set correctly
	 * @return true if validation passed, false if failed
	 */
	private boolean validateFields()
	{
		// Checks run in the order group, image, text, sound, and only the first failing check is
		// reported.
		if(listGroups.getSelectedIndex() == -1)
		{
			// Group choice not selected
			JOptionPane.showMessageDialog(null, "Please choose a Group", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if(comboBoxImage.getSelectedIndex() == -1)
		{
			// No image selected
			JOptionPane.showMessageDialog(null, "Please choose an Image", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if(textArea.getText().equalsIgnoreCase(""))
		{
			// Text cannot be empty
			JOptionPane.showMessageDialog(null, "Please ensure you have entered text.\nThis is required for devices that cannot display images.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if(checkBoxSendSound.isSelected() && comboBoxSound.getSelectedIndex() == -1)
		{
			// If user has selected to implement sound, then please ensure a sound choice is selected.
			JOptionPane.showMessageDialog(null, "You have chosen to send Sound with your Text Message.\nPlease ensure you have chosen a sound.", "Desktop Notification Client", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}
		
}
