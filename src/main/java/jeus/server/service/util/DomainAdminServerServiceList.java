package jeus.server.service.util;

public class DomainAdminServerServiceList extends JeusServiceList {
    /**
     * Class names of the services of the domain administration server, in start order: the
     * configuration agent, management and naming, file transfer, the resources, the web engine,
     * then the domain's applications and backup, the monitors, and the console executor.
     */
    public String[] services = {
	"jeus.server.service.internal.ConfigurationManagerAgentService",
	"jeus.server.service.internal.ConfigurationManager",
	"jeus.server.service.internal.JNDIResourceService",
	"jeus.server.service.internal.JMXExportService",
	"jeus.server.service.internal.JEUSGroupManagementService",
	"jeus.server.service.FileTransferService",
	"jeus.server.service.FileSynchronizerService",
	"jeus.server.service.ClassFTPService",

	"jeus.server.service.internal.ExternalResourceService",
	"jeus.server.service.internal.JavaMailResourceService",
	"jeus.server.service.internal.JAXRResourceService",

	"jeus.server.service.admin.WebContainerService",
	"jeus.server.service.internal.ServerDeploymentService",
	"jeus.server.service.internal.DomainApplicationManagementService",
	"jeus.server.service.internal.DomainBackupService",
	"jeus.server.service.MemoryMonitorService",
	"jeus.server.service.CPUMonitorService",
	"jeus.tool.console.executor.ConsoleExecutor"
	};

    public String[] getServices() {
        return services;
    }

    public void setServices(String[] strings) {
        services = strings;
    }
}
