package jeus.server.service.internal;

import java.util.List;
import java.util.Map;

import jeus.server.config.ConfigurationChange;
import jeus.server.service.JEUSServiceMBean;
import jeus.xml.binding.util.JeusBindingInterface;

 /**
  * Operations the domain side invokes on each server to apply configuration there.
  */
 public interface ConfigurationManagerAgentServiceMBean extends JEUSServiceMBean {

    String J2EE_TYPE =  "JeusService";
    String JEUS_TYPE =  "ConfigurationManagerAgentService";
    /**
     * Registered under the J2EEServer MBean.
     */
    String[] parentKeyMap = {"J2EEServer"};

    /**
     * activate configuration changes.
     * @param beforeRootTypes beforeRootTypes
     * @param afterRootTypes afterRootTypes
     * @param queryList query list
     * @return the activated changes per configuration type.
     */
    Map<ConfigurationType, ConfigurationChange> activate(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                                         Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                                                         Map<ConfigurationType, List<String>> queryList);

    /**
     * xmlFileLMTs controls whether and how each XML file is rewritten; changes, keyed by query,
     * are merged onto the base domain before diffing.
     */
    Map<ConfigurationType, ConfigurationChange> activate(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                    Map<ConfigurationType, JeusBindingInterface> afterRootTypes,
                    Map<ConfigurationType, List<String>> queryList,
                    Map<ConfigurationType, Long> xmlFileLMTs,
                    Map<String, Object> changes);

    /**
     * Rereads the runtime XML files; false if that throws.
     */
    boolean loadConfigurations();

    /**
     * activate the given root types and reload the configuration files.
     * @param beforeRootTypes beforeRootTypes
     * @param afterRootTypes afterRootTypes
     */
    void resynchronizeConfigurations(Map<ConfigurationType, JeusBindingInterface> beforeRootTypes,
                                     Map<ConfigurationType, JeusBindingInterface> afterRootTypes);

    /**
     * @return the config object
     */
    JeusBindingInterface getServerRunningConfig();
    
}
