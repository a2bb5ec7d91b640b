/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdator.desktopclient.startup;

public class StatusIcon {
}
