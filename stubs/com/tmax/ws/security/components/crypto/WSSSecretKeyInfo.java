// Stand-in for the maker's WS-Security library class com.tmax.ws.security.components.crypto.WSSSecretKeyInfo (no registry serves it); the code uses it as a type only.
package com.tmax.ws.security.components.crypto;

/**
 * The secret key settings of a WS-Security user (jeus.webservices.wssecurity.WSSUserInfo).
 */
public class WSSSecretKeyInfo {
}
