/*
 * Applies edits to the root domain configuration at runtime where it can, and records for each
 * changed part whether it took effect now or stays pending. update diffs the old and new
 * DomainType over the DOMAIN_SUBS queries, reads the live DomainType from the observable's root,
 * and reuses or creates the domain-level change node. Each changed part then gets a child node.
 * The description, repository, resynchronize and backup parts are applied directly. The webadmin
 * and JSON command settings are switched through the local WebContainerService MBean. Group
 * communication and any unhandled part are left pending.
 */
package jeus.server.config;

import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.JeusManagementException;
import jeus.management.enterprise.agent.MBeanServerConnectionManager2;
import jeus.server.Server;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.admin.WebContainerServiceMBean;
import jeus.server.service.internal.DomainBackupService;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.DomainBackupType;
import jeus.xml.binding.jeusDD.DomainType;

public class DomainTypeObserver extends AbstractModifyObserver implements Observer<DomainType> {
    /**
     * Context path passed to the web container when enableWebadmin changes, for both enabling and
     * disabling.
     */
    private static final String WEBADMIN_CONTEXT_PATH = "/webadmin";

    private static final String JSON_COMMAND_CONTEXT_PATH = "/jsonCommand";

    public DomainTypeObserver() {
        // An empty query addresses the domain root itself; update uses it to read the live
        // DomainType and to look up its change node.
        query = "";
        queries = QueryFactory.DOMAIN_SUBS;
    }

    @Override
    public void update(Observable observable, DomainType oldValue, DomainType newValue) {
        // Changes are keyed by sub query, and a query whose part did not change has no entry, so
        // the loop below skips it.
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
        // resultJaxb is the live domain element inside the observable's root; the setters below
        // store values in it only after they have been handled.
        DomainType resultJaxb = (DomainType) Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange rootChange = observable.getChange();
        // A domain node already present under the root change is reused, so all domain edits
        // report under one node; only when none exists is one obtained from the observed values.
        ConfigurationChange domainChange = rootChange.getChildChange(this.query);

        if (domainChange == null) {
            domainChange = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        }

        // Inside this loop query is the loop variable, not the empty field, so each branch
        // compares the name of the changed part.
        for (String query : getQueries()) {
            final Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, this.getClass().getSimpleName(), modify);
                }

                ConfigurationChange childChange = getObserverChildConfigurationChange(domainChange, query);

                // A description has no runtime effect, so it is marked activated with no further
                // work.
                if (query.equals("description")) {
                    childChange.setActivated();
                } else if (query.equals("applicationRepositories")) {
                    // The repository handler reports into childChange. Null is passed as the
                    // repository list for whichever side has no applicationRepositories element.
                    ApplicationRepositoryModifyHandler appRepositoryObserver = new ApplicationRepositoryModifyHandler(childChange);

                    if (oldValue.getApplicationRepositories() == null) {
                        appRepositoryObserver.update(observable, null, newValue.getApplicationRepositories().getApplicationRepository());
                    } else if (newValue.getApplicationRepositories() == null) {
                        appRepositoryObserver.update(observable, oldValue.getApplicationRepositories().getApplicationRepository(), null);
                    } else {
                        appRepositoryObserver.update(observable, oldValue.getApplicationRepositories().getApplicationRepository(), newValue.getApplicationRepositories().getApplicationRepository());
                    }

                    // Marked activated once the handler returns, whatever the handler recorded
                    // beneath childChange.
                    childChange.setActivated();
                } else if (query.equals("enableWebadmin")) {
                    // A missing element falls back to the value of the default getter, so the
                    // branch below works with a resolved flag.
                    Boolean enableWebadmin = newValue.getEnableWebadmin();
                    if (enableWebadmin == null) {
                        enableWebadmin = newValue.getDefaultEnableWebadmin();
                    }

                    try {
                        MBeanServerConnection localMBeanServer = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                        ObjectName objectName = null;
                        try {
                            // Finds the WebContainerService MBean by its key properties; a
                            // JeusManagementException reaches the outer catch and leaves the part
                            // pending.
                            objectName = queryWebContainerService(localMBeanServer);
                        } catch (JeusManagementException e) {
                            throw e;
                        }

                        // The final false builds a proxy without notification-broadcaster support;
                        // only operations are invoked on it.
                        WebContainerServiceMBean webContainerServiceMBean = MBeanServerInvocationHandler.newProxyInstance(localMBeanServer, objectName, WebContainerServiceMBean.class, false);

                        // On a server that does not use the web engine, the context is not touched
                        // and the value is only logged, yet it is still stored and activated
                        // below. Example: true on a web-engine server enables /webadmin and starts
                        // web admin, while false only disables the context.
                        if (Server.getInstance().isUseWebEngine()) {
                            if (enableWebadmin) {
                                webContainerServiceMBean.enableAdminPurposeWebContext(WEBADMIN_CONTEXT_PATH);
                                Server.getInstance().startupWebAdmin();
                            } else {
                                webContainerServiceMBean.disableAdminPurposeWebContext(WEBADMIN_CONTEXT_PATH);
                            }
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._60_LEVEL)) {
                                logger.log(JeusMessage_Configuration._60_LEVEL, JeusMessage_Configuration._60, query, enableWebadmin, "Current server is not allowed to use web engine. So [{0}={1}] is only reflected on XML file.");
                            }
                        }

                        // Stored only after the runtime calls succeed, so an exception leaves
                        // resultJaxb's value unchanged and the part pending.
                        resultJaxb.setEnableWebadmin(enableWebadmin);
                        childChange.setActivated();
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "Shutting down WebAdmin failed because it is running.", e);
                        }
                        childChange.setPending();
                    }
                } else if (query.equals("enableJsonCommand")) {
                    // Same flow as enableWebadmin, but for the /jsonCommand context, with
                    // startupJsonCommand called on enable.
                    Boolean enableJsonCommand = newValue.getEnableJsonCommand();
                    if (enableJsonCommand == null) {
                        enableJsonCommand = newValue.getDefaultEnableJsonCommand();
                    }

                    try {
                        MBeanServerConnection localMBeanServer = MBeanServerConnectionManager2.getInstance().getLocalMBeanServer();
                        ObjectName objectName = null;
                        try {
                            objectName = queryWebContainerService(localMBeanServer);
                        } catch (JeusManagementException e) {
                            throw e;
                        }

                        WebContainerServiceMBean webContainerServiceMBean = MBeanServerInvocationHandler.newProxyInstance(localMBeanServer, objectName, WebContainerServiceMBean.class, false);

                        if (Server.getInstance().isUseWebEngine()) {
                            if (enableJsonCommand) {
                                webContainerServiceMBean.enableAdminPurposeWebContext(JSON_COMMAND_CONTEXT_PATH);
                                Server.getInstance().startupJsonCommand();
                            } else {
                                webContainerServiceMBean.disableAdminPurposeWebContext(JSON_COMMAND_CONTEXT_PATH);
                            }
                        } else {
                            if (logger.isLoggable(JeusMessage_Configuration._60_LEVEL)) {
                                logger.log(JeusMessage_Configuration._60_LEVEL, JeusMessage_Configuration._60, query, enableJsonCommand, "Current server is not allowed to use web engine. So [{0}={1}] is only reflected on XML file.");
                            }
                        }

                        resultJaxb.setEnableJsonCommand(enableJsonCommand);
                        childChange.setActivated();
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "Shutting down WebAdmin failed because it is running.", e);
                        }
                        childChange.setPending();
                    }
                } else if (query.equals("groupCommunicationInfo")) {
                    // Group communication settings are not applied here; each changed sub-setting
                    // is recorded as pending.
                    processGroupCommunicationInfo(modify, childChange);
                } else if (query.equals("enableToResynchronizeApplications")) {
                    // Only stored in the live element and activated; no runtime service is called
                    // for this flag.
                    Boolean enableToResynchronizeApplications = newValue.getEnableToResynchronizeApplications();
                    if (enableToResynchronizeApplications == null) {
                        enableToResynchronizeApplications = newValue.getDefaultEnableToResynchronizeApplications();
                    }

                    resultJaxb.setEnableToResynchronizeApplications(enableToResynchronizeApplications);
                    childChange.setActivated();
                } else if (query.equals("domainBackup")) {
                    processDomainBackup(observable, resultJaxb, modify, childChange);
                } else {
                    // Any other changed part, including a DOMAIN_SUBS entry with no branch above,
                    // is only logged and left pending.
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "This is not a dynamic configuration.");
                    }
                    childChange.setPending();
                }
            }
        }
    }

    /**
     * Diffs the old and new backup sections over DOMAIN_BACKUP_SUBS and pushes each changed
     * setting into both DomainBackupService and the live domain-backup element. The live element
     * is read from the root for each changed setting. If it is absent, a new one is created and
     * attached to resultJaxb before it is written.
     */
    private void processDomainBackup(Observable observable, DomainType resultJaxb, Modify parentModify, ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(), QueryFactory.DOMAIN_BACKUP_SUBS);
        for (String subQuery : QueryFactory.DOMAIN_BACKUP_SUBS) {
            final Modify sub = subChanges.get(subQuery);

            if(sub != null) {
                ConfigurationChange subChange = getObserverChildConfigurationChange(childChange, sub.getQuery());

                final DomainBackupService domainBackupService = DomainBackupService.getInstance();
                DomainBackupType domainBackupType = (DomainBackupType) Utils.read(observable.getRootObject(), QueryFactory.getDomainBackup());

                if (domainBackupType == null) {
                    domainBackupType = objectFactory.createDomainBackupType();
                    resultJaxb.setDomainBackup(domainBackupType);
                }

                if (subQuery.equals("backupOnBoot")) {
                    // Example: changing backupOnBoot from false to true calls
                    // setBackupOnBoot(true) on the service, stores true in the element, then
                    // activates that sub node.
                    final Boolean backupOnBoot = (Boolean) sub.getNewValue();

                    domainBackupService.setBackupOnBoot(backupOnBoot);
                    domainBackupType.setBackupOnBoot(backupOnBoot);

                    subChange.setActivated();
                } else if (subQuery.equals("backupDir")) {
                    final String backupDir = (String) sub.getNewValue();

                    // The backup directory is handed to the service through setBackupFile.
                    domainBackupService.setBackupFile(backupDir);
                    domainBackupType.setBackupDir(backupDir);

                    subChange.setActivated();
                } else if (subQuery.equals("nodeName")) {
                    final String backupNode = (String) sub.getNewValue();

                    domainBackupService.setBackupNode(backupNode);
                    domainBackupType.setNodeName(backupNode);

                    subChange.setActivated();
                } else {
                    // A changed backup setting other than these three is left pending.
                    subChange.setPending();
                }
            }
        }
    }

    /**
     * Records each changed group-communication sub-setting as pending, passing the new value as
     * both the second and third argument of setPending; nothing is applied at runtime.
     */
    private void processGroupCommunicationInfo(Modify parentModify, ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(), QueryFactory.GROUP_COMMUNICATION_INFO_SUBS);
        for (String subQuery : QueryFactory.GROUP_COMMUNICATION_INFO_SUBS) {
            Modify sub = subChanges.get(subQuery);

            if (sub != null) {
                ConfigurationChange subChange = getObserverChildConfigurationChange(childChange, sub.getQuery());
                subChange.setPending(sub.getOldValue(), sub.getNewValue(), sub.getNewValue());
            }
        }
    }

    /**
     * Matches the MBean whose key properties include j2eeType=JeusService and
     * jeusType=WebContainerService on the given connection.
     */
    private ObjectName queryWebContainerService(MBeanServerConnection connection) throws JeusManagementException {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("j2eeType", "JeusService");
        table.put("jeusType", "WebContainerService");

        return JMXUtility.queryObjectNameWithTable(connection, table);
    }

    @Override
    public String getQuery() {
        // Empty path, the same domain root the constructor puts in query.
        return "";
    }
}
