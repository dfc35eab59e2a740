package jeus.server.service;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.server.JeusServerException;

/**
 * ContainerManagerServiceMBean
 *
 *
 */
public interface ContainerManagerServiceMBean extends JEUSServiceMBean {
    /**
     * Return all booted container of this node.
     */
    public Vector getBootedContainerList();

    /**
     * Shuts down engine of this node in remote node.
     */
    public boolean downEngine(String executePlan, String engineName);

    /**
     * Unlike downContainer, this takes neither an execute plan nor a container name.
     */
    public boolean downAllContainers();

    public boolean downContainer(String executePlan, String containerName);

    /**
     * restart container of this node.
     */
    public void restartContainer(String containerName, String engineName);

    /**
     * Gets all the node names.
     */
    public Vector getNodeList();

    /**
     * Gets all the engine names.
     */
    public Vector getEngineList(String executePlan, String containerName);

    /**
     * Gets all the container names.
     */
    public Vector getContainerList(String executePlan);

    /** The engine containers of this node with their state: READY, STARTING or DOWN. */
    public Map<String, String> getContainerList();

    /** The engine containers of this node that start when it boots. */
    public java.util.List<String> getStartOnBootContainerList();

    /** The names of the engine containers the node's configuration names. */
    public java.util.List<String> getAllContainerList(String nodeName);

    /**
     * Starts the specified external engine.
     *
     * @param executePlan the node name of this remote node
     * @param engineName  the name of engine to start
     */
    public boolean startEngine(String executePlan, String engineName);

    /**
     * starts All EngineContainer of this remote node.
     *
     * @param executePlan
     */
    public boolean startAllContainer(String executePlan) throws JeusServerException;

    /**
     * Unlike the overload below, this one declares JeusServerException and takes no descriptor,
     * engine list or autostart flag.
     */
    public boolean startContainer(String executePlan, String containerName) throws JeusServerException;

    /**
     * The caller supplies the container descriptor and engine list directly, together with the
     * autostart flag.
     */
    public boolean startContainer(String executePlan, String containerName, EngineContainerDescriptor container, Vector engineVec, boolean autostart);

    /**
     * Returns the VirtualTerminals.
     */
    public Enumeration getVirtualTerminals();

    /**
     * The key and value types of this map are not fixed by this interface.
     */
    public Map getPIDMap();
}
