/*
 * Maps a registration reply to one of three outcomes, either from its status text or from a
 * numeric code.
 */
package com.ixdator.desktopclient.startup.registration;

/**
 * Registration Response Enum used when the desktop client registers with a server. 
 * 
 */
public enum RegistrationResponseEnum {

	/**
	 * Declaration order lines up with the numeric codes 1, 2 and 3 used by the int lookup.
	 */
	SUCCESS("SUCCESS"),
	WARNING_NOT_PUBLISHER("Warning: Not publisher, registration ignored."),
	ERROR_IN_PROCESSING("Error: exception in processing.");

	private String description;

	/**
	 * Constructor.
	 * @param description Description of the enumeration.
	 */
	RegistrationResponseEnum(String description) {
		this.description = description;
	}

	/**
	 * Get the description of the response.
	 * @return Description of the response.
	 */
	@Override
	public String toString() {
		// Returns the server's status text, which is what the string lookup compares against.
		return this.description;
	}

	/**
	 * Method to convert a string into a RegistrationResponseEnum object.
	 * @param responseString String to convert to RegistrationResponseEnum.
	 * @return RegistrationResponseEnum for the string or throws an exception if no match is found.
	 */
	public static RegistrationResponseEnum getByValue(String responseString) {
		
		// Compares against each description ignoring case, so "success" gives SUCCESS; a null or
		// unknown string reaches the exception.
		for (RegistrationResponseEnum responseEnum : RegistrationResponseEnum.values()) {
			if (responseEnum.toString().equalsIgnoreCase(responseString)) {
				return responseEnum;
			}
		}

		// No match found, throw an exception.  
		throw new IllegalArgumentException("Could not convert the following to a RegistrationResponseEnum: "
			+ responseString);   		
	}
	
	/**
	 * Method to convert an int into a RegistrationResponseEnum object.
	 * @param responseCode responseCode to convert to RegistrationResponseEnum.
	 * @return RegistrationResponseEnum for the response code, throw an exception if not found.
	 */
	public static RegistrationResponseEnum getByValue(int responseCode) {
		
		// Codes are fixed in this switch rather than derived from ordinal: 2 gives
		// WARNING_NOT_PUBLISHER, while 0 or 4 throws IllegalArgumentException.
		switch (responseCode) {
		case 1:
			return SUCCESS;
		case 2:
			return WARNING_NOT_PUBLISHER;
		case 3:
			return ERROR_IN_PROCESSING;
		default:
			throw new IllegalArgumentException("Could not convert the following to a RegistrationResponseEnum: "
				+ responseCode);  				
		}
	}
}
