/*
 * Declares an empty type with no fields and no methods.
 */
package com.ixdator.desktopclient.soap;

public class RegistrationRequest {
}
