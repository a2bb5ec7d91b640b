/*
 * Lists the notification kinds, each with a display name and an HTML template file name. The
 * template URL is built from the server address held in Settings. getByXMLValue maps the type
 * strings found in XML to constants.
 */
package com.ixdator.desktopclient.notifications;

import com.ixdator.desktopclient.settings.Settings;

import java.net.MalformedURLException;
import java.net.URL;

public enum NotificationTypeEnum {
	EA("Emergency Alert","EATemplate.html"),
	EA_AMBER("Amber Alert","EATemplateAmber.html"),
	EA_WEATHER("Weather Alert","EATemplateWeather.html"),
	NORMAL("Normal","NormalTemplate.html"), 
	POLL("Poll","PollTemplate.html"), 
	RECORD_N_PLAY("Record N' Play","RecordNPlayTemplate.html"), 
	SCHEDULE("Schedule","ScheduleTemplate.html"), 
	TEXT("Text","TextTemplate.html"),
	IMAGE("Image","ImageTemplate.html");
	
	private String typeString;
	private String templateFileName;
	
	private NotificationTypeEnum(String typeString,String templateFileName){
    	this.typeString = typeString;
    	this.templateFileName = templateFileName;
    }
	
	/**
	 * Returns the display name, not the constant name. For example, RECORD_N_PLAY gives "Record N'
	 * Play", so the result cannot be fed back to valueOf.
	 */
	public String toString(){
		return typeString;
	}
	
	public String getTemplateFileName() {
		return templateFileName;
	}
	
	public URL getTemplateFileURL() throws MalformedURLException {
		return new URL("http://"+Settings.getInstance().getSAAnnounceAddress().getHostAddress()+"/SA-Announce/Templates/DNC/"+templateFileName);
	}
	
	public static NotificationTypeEnum getByXMLValue(String value) {
		// Matching ignores case, so "TextMessage" yields TEXT. An unknown string throws
		// IllegalArgumentException, and a null value throws NullPointerException at toLowerCase.
		if(value.toLowerCase().equals("normal"))
			return NotificationTypeEnum.NORMAL;
		else if (value.toLowerCase().equals("recordnplay"))
			return NotificationTypeEnum.RECORD_N_PLAY;
		else if (value.toLowerCase().equals("textmessage"))
			return NotificationTypeEnum.TEXT;
		else if (value.toLowerCase().equals("poll"))
			return NotificationTypeEnum.POLL;
		else if (value.toLowerCase().equals("schedule"))
			return NotificationTypeEnum.SCHEDULE;
		else if (value.toLowerCase().equals("emergencyalert"))
			return NotificationTypeEnum.EA;
		else if (value.toLowerCase().equals("amberalert"))
			return NotificationTypeEnum.EA_AMBER;
		else if (value.toLowerCase().equals("weatheralert"))
			return NotificationTypeEnum.EA_WEATHER;
		else if (value.toLowerCase().equals("image"))
			return NotificationTypeEnum.IMAGE;
		else
			throw new IllegalArgumentException("Could not convert '"+value+"' to a known NotificationTypeEnum.");
	}
}
