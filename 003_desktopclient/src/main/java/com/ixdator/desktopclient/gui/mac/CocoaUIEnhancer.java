/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.ixdator.desktopclient.gui.mac;

public class CocoaUIEnhancer {
}
