/*
 * Maps the status text of a heartbeat reply to one of three outcomes, matching on each constant's
 * description rather than its name.
 */
package com.ixdator.desktopclient.startup.registration;

/**
 * Enumeration used to indicate the response from the SA-Announce server.
 * 
 */
public enum HeartBeatResponseEnum {

    /**
     * Each description is the exact status text compared in getByValue, so changing one changes
     * which server replies are recognised.
     */
    SUCCESS("SUCCESS"), ERROR_CLIENT_DOESNT_EXIST("Error: Client doesn't exist."), ERROR_IN_PROCESSING(
        "Error: exception in processing.");

    private String description;

    /**
     * Constructor.
     * 
     * @param description Description of the enumeration.
     */
    HeartBeatResponseEnum(String description) {
        this.description = description;
    }

    /**
     * Get the description of the response.
     * 
     * @return Description of the response.
     */
    @Override
    public String toString() {
        return this.description;
    }

    /**
     * Method to convert a string into a HeartBeatResponseEnum object.
     * 
     * @param responseString String to convert to HeartBeatResponseEnum.
     * @return HeartBeatResponseEnum for the string or throws an exception if no match is found.
     */
    public static HeartBeatResponseEnum getByValue(String responseString) {

        for (HeartBeatResponseEnum responseEnum : HeartBeatResponseEnum.values()) {
            // Matching ignores case, so "success" or "Success" both give SUCCESS; a null or
            // unmatched string falls through to the exception.
            if (responseEnum.toString().equalsIgnoreCase(responseString)) {
                return responseEnum;
            }
        }

        // No match found, throw an exception.
        throw new IllegalArgumentException(
            "Could not convert the following to a RegistrationResponseEnum: " + responseString);
    }
}
