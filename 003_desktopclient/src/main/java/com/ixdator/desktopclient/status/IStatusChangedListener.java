package com.ixdator.desktopclient.status;

public interface IStatusChangedListener {

    /**
     * Indicates that the status has changed
     * @param statusEnum the status that has changed
     */
    void statusChanged(StatusEnum statusEnum);


}
