/*
 * Lists the group types a server may report; GroupListResponse upper-cases each reported type and
 * looks it up here by constant name, so each constant name must equal its label in upper case.
 */
package com.ixdator.desktopclient.soap;

public enum GroupTypes {
	NONE ("None"),
	NORMAL ("Normal"),
	HOLLER ("Holler"),
	ADHOC ("AdHoc"),
	TEXT ("Text"),
	EMERGENCYPAGE ("EmergencyPage"),
	EMERGENCYHOLLER ("EmergencyHoller"),
	WALKYTALKY ("WalkyTalky"),
	WALKYTALKYAH ("WalkyTalkyAH"),
	INSTAHOLLER ("InstaHoller"),
	RECORDNPLAY ("RecordNPlay"),
	HOLLERRP ("HollerRP"),
	EMERGENCYALERT ("EmergencyAlert"),
	RESPOND ("Respond"),
	SCHEDULE ("Schedule"),
	AUTOCONFERENCE ("AutoConference");

	private final String name;

	GroupTypes(String type) {
		name = type;
	}
}
