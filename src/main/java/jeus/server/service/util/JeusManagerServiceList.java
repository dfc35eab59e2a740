/*
 * Supplies a default array of fully qualified service class names, which callers read through
 * getServices or swap wholesale through setServices.
 */
package jeus.server.service.util;

public class JeusManagerServiceList extends JeusServiceList {
    /**
     * The array is public, so callers can change entries in place as well as replace it.
     * getServices returns the entries in the order listed here.
     */
    public String[] services = {
	"jeus.server.service.NodeControllerService",        
	"jeus.server.service.ClassFTPService", 
	"jeus.server.service.JNDIResourceService", 
	"jeus.server.service.ClusterService",
	"jeus.server.service.NodeListService",
	"jeus.server.service.JMXExportService",
	"jeus.server.service.SessionServerService",
	"jeus.server.service.SchedulerService",
	"jeus.server.service.LogAnalyzerService",
	"jeus.server.service.SystemEngineService",

	"jeus.server.service.JDBCResourceService",
	"jeus.server.service.ExternalResourceService",
	"jeus.server.service.JavaMailResourceService",
	"jeus.server.service.URLResourceService",
	"jeus.server.service.JAXRResourceService",

	"jeus.server.service.ContainerManagerService",
	"jeus.server.service.ContainerMonitorService",
	"jeus.server.service.MessageBridgeService"
	};

    public String[] getServices() {
        return services;
    }

    public void setServices(String[] strings) {
        services = strings;
    }
}
