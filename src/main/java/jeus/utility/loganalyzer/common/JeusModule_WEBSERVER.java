/*
 * Its constructor sets the shared JeusModule.moduleList to web server class names, which
 * ModuleManager maps to group ID "5".
 */
package jeus.utility.loganalyzer.common;

public class JeusModule_WEBSERVER extends JeusModule {
        public JeusModule_WEBSERVER() {
                moduleList = new String[]{
        "NodeDescriptor",
        "Shmc",
        "SvrDescriptor",
        "SvrDescriptors",
        "SvrNameNotFoundException",
        "WebServerProxy",
        "WebServerProxyImpl",
        "WebServerProxyImpl_Skel",
        "WebServerProxyImpl_Stub"
                        };
        }

}
