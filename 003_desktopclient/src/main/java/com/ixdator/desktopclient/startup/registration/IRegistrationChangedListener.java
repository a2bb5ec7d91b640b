/*
 * Callback for code that needs to hear when the client switches between registered and not
 * registered.
 */
package com.ixdator.desktopclient.startup.registration;

public interface IRegistrationChangedListener {

    /**
     * Indicates to a listener that the registration has changed.
     * 
     * @param registrationStatus true = registered, false = not registered.
     */
    void registrationChanged(boolean registrationStatus);

}
