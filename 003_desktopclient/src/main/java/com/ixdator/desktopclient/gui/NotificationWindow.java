/*
 * Declares NotificationWindow as a public class with an empty body.
 */
package com.ixdator.desktopclient.gui;

public class NotificationWindow {
}
