/*
 * Holds the transaction manager's version text as one constant.
 */
package jeus.transaction;

/**
 * TM's version.
 */
public class Version {
	public static final String version = "JEUS Transaction version : 4.2.0.0";
}
