/*
 * Builds an EngineContainerDescriptor for one node from an XML EngineContainerType. The container
 * and each of its engines get names prefixed with the node name. The JMX manager, scheduler job
 * and transaction manager descriptors come from the matching JB helper classes. Optional elements
 * are copied only when present.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.List;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.BindedDescriptor;
import jeus.xml.binding.jeusDD.EngineCommandType;
import jeus.xml.binding.jeusDD.EngineContainerType;
import jeus.xml.binding.jeusDD.TmConfigType;

public class EngineContainerDescriptorJB extends EngineContainerDescriptor implements Serializable, BindedDescriptor {
    public static EngineContainerDescriptor getEngineContainerDescriptor(EngineContainerType ect, String nodeName) {
        EngineContainerDescriptor _ecDesc = new EngineContainerDescriptor();
        String ecName = ect.getName();
        if (ecName == null)
            ecName = "";

        // A null container name becomes empty, so node "node1" gives "node1_" rather than
        // "node1_null".
        String ecFullName = nodeName + "_" + ecName;
        _ecDesc.setName(ecFullName);

        if (ect.getCommandOption() != null)
            _ecDesc.setCommandOption(ect.getCommandOption());

        _ecDesc.setInvocationManagerAction(ect.getInvocationManagerAction());
        _ecDesc.setJMXManagerDescriptor(JMXManagerDescriptorJB.getJMSManagerDescriptor(ect.getJmxManager()));


        boolean setScheduler = ect.isSetScheduler();
        if (setScheduler) {
            _ecDesc.setSchedulerEnabled(ect.getScheduler().isEnabled());
            _ecDesc.setSchedulerThreadPool(ect.getScheduler().getThreadPool());

            // The job descriptor receives the raw container name from the XML, which may be null,
            // not the node-prefixed full name.
            _ecDesc.setJobDescriptor(JobDescriptorJB.getJobDescriptor(ect.getScheduler().getJobList(), ect.getName()));
        }

        _ecDesc.setSequentialStart(ect.isSequentialStart());
        // without a tm-config the container takes the defaults
        TmConfigType tmConfig = ect.getTmConfig();
        _ecDesc.setTransactionManagerDescriptor(TransactionManagerDescriptorJB.getTransactionManagerDescriptor(tmConfig));

        List ecList = ect.getEngineCommand();
        for (int i = 0; i < ecList.size(); i++) {
            EngineCommandType ecType = (EngineCommandType) ecList.get(i);

            // Each engine is named node_type_name, for example node1_servlet_engine1. It gets a
            // matching "-xml " option at the same index, which keeps engineNames and engineOptions
            // aligned.
            String engineName = nodeName + "_" + ecType.getType() + "_" + ecType.getName();
            _ecDesc.engineNames.addElement(engineName);
            _ecDesc.engineOptions.addElement("-xml ");
        }

        if (ect.getUserClassPath() != null)
            _ecDesc.setUserClassPath(ect.getUserClassPath());

        return _ecDesc;
    }


    public static String NO_ACTION = "NoAction";
    public static String WARNING = "Warning";
    public static String AUTO_CLOSE = "AutoClose";
}
