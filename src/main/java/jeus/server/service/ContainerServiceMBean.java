package jeus.server.service;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusException;

/**
 * ContainerServiceMBean
 *
 *
 */
public interface ContainerServiceMBean extends JEUSServiceMBean {

    /**
     * Starts the service for the given engine container.
     *
     * @param ed the descriptor of engine container
     * @param ec the engine container started
     * @throws JeusException
     */
    public void startService(EngineContainerDescriptor ed, EngineContainer ec) throws JeusException;
}
