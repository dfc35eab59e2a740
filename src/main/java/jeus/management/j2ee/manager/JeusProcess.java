/*
 * Gives access to a process's node name and container name as strings.
 */
package jeus.management.j2ee.manager;

public interface JeusProcess {
    public String getNodeName();
    public String getContainerName();
}
