/*
 * A callback that is told which setting changed.
 */
package com.ixdator.desktopclient.settings;

public interface ISettingsChangedListener {
    public void settingsChanged(SettingsEnum setting);
}
