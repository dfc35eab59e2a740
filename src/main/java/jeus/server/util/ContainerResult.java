/*
 * Carries one public error value, which stays null until assigned.
 */
package jeus.server.util;

public class ContainerResult {
    public Object error = null;
}
