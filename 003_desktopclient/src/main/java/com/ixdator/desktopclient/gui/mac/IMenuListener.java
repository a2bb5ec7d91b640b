/*
 * Defines a callback interface whose one method, run, takes no arguments and returns nothing.
 */
package com.ixdator.desktopclient.gui.mac;

public interface IMenuListener {
	public void run();
}
