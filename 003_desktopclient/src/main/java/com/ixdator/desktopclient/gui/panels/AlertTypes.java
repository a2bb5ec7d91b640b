/*
 * Enumerates four alert kinds; the panels pass one to a group-list filter.
 */
package com.ixdator.desktopclient.gui.panels;

public enum AlertTypes { EA, TEXT, IMAGE, AUDIO }
