/*
 * Keeps the external resource references of one named cluster in step with the running server.
 * update reads the live domain and cluster elements, creating the resources and
 * external-resource-refs elements when absent. It then diffs the old and new reference names.
 * Added names are bound through ServerExternalResourceService and appended to the live refs list,
 * while removed names are unbound and deleted from it. Each outcome is reported to a single change
 * node keyed by this handler's query, and any throwable marks that node pending.
 */
package jeus.server.config;

import java.util.Iterator;
import java.util.List;

import jeus.external.ExternalResourceException;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ServerExternalResourceService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.ResourcesType;

public class ExternalResourceRefsInClusterAddAndRemoveHandler implements Observer<ResourceRefsType> {

    /**
     * Name of the cluster whose references are watched; it is set at construction and used for
     * both the query and the cluster lookup.
     */
    private String clusterName;

    private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

    public ExternalResourceRefsInClusterAddAndRemoveHandler(String clusterName) {
        super();
        this.clusterName = clusterName;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getExternalResourceRefsInCluster(clusterName);
    }

    @Override
    public void update(Observable observable, ResourceRefsType oldValue, ResourceRefsType newValue) {
        try {
            // The empty path reads the root DomainType, which holds the resource definitions that
            // added names are matched against.
            DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
            ResourcesType resourcesType = domainType.getResources();
            if (resourcesType == null) {
                ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
                resourcesType = objectFactory.createResourcesType();
                domainType.setResources(resourcesType);
            }
            // Definitions are searched by name when a reference is added; a name with no matching
            // definition binds nothing.
            List<ExternalResourceType> externalResourceTypes = resourcesType.getExternalResource();

            // If this read yields null, the next line throws, which lands in the catch below and
            // marks the change pending.
            ClusterType clusterType = (ClusterType) Utils.read(observable.getRootObject(), QueryFactory.getCluster(clusterName));

            // Bound names are added to, and unbound names removed from, this live list rather than
            // newValue's list.
            ResourceRefsType externalResourceRefs = clusterType.getExternalResourceRefs();
            if (externalResourceRefs == null) {
                ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
                externalResourceRefs = objectFactory.createResourceRefsType();
                clusterType.setExternalResourceRefs(externalResourceRefs);
            }

            ConfigurationChange rootChange = observable.getChange();
            // All names for this cluster report into this one node, and each add or remove sets
            // its state and values.
            ConfigurationChange externalResourceRefsChanges = rootChange.getChildChange(getQuery());
            if (externalResourceRefsChanges == null) {
                externalResourceRefsChanges = new ConfigurationChange(getQuery());
                rootChange.addChildChange(externalResourceRefsChanges);
            }
            // A null oldValue means the refs section is new, so every listed name is bound.
            if (oldValue == null) {
                List<String> resources = newValue.getName();
                for (String resourceName : resources) {
                    addResource(externalResourceTypes, externalResourceRefs.getName(), resourceName, externalResourceRefsChanges, oldValue, newValue);
                }
            } else if (newValue == null) {
                List<String> resources = oldValue.getName();
                for (String resourceName : resources) {
                    removeResource(resourceName, externalResourceRefs.getName(), externalResourceRefsChanges, oldValue, newValue);
                }
            } else {
                // Example: old [a, b] and new [b, c] binds c first, then unbinds a, and leaves b
                // alone.
                List<String> oldResources = oldValue.getName();
                List<String> newResources = newValue.getName();
                for (String name : newValue.getName()) {
                    if (!oldResources.contains(name)) {
                        addResource(externalResourceTypes, externalResourceRefs.getName(), name, externalResourceRefsChanges, oldValue, newValue);
                    }
                }
                for (String name : oldResources) {
                    if (!newResources.contains(name)) {
                        removeResource(name, externalResourceRefs.getName(), externalResourceRefsChanges, oldValue, newValue);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including one from a missing element, ends in a pending node whose
            // third value is oldValue.
            t.printStackTrace();
            ConfigurationChange rootChange = observable.getChange();
            ConfigurationChange failedChange = rootChange.getChildChange(getQuery());
            if (failedChange == null) {
                failedChange = new ConfigurationChange(getQuery());
                rootChange.addChildChange(failedChange);
            }
            failedChange.setPending();
            failedChange.setValues(oldValue, newValue, oldValue);
        }
    }

    /**
     * Binds the first definition whose name matches, then stops. On success the name joins the
     * live refs list and the node is activated with newValue as the third value. On
     * ExternalResourceException the name is not added and the node goes pending with oldValue.
     * With no matching definition the node is left as it was.
     */
    private void addResource(List<ExternalResourceType> externalResourceTypeList, List<String> externalResourceRefsNames, String name, ConfigurationChange externalResourceChange, ResourceRefsType oldValue, ResourceRefsType newValue) {
        for (ExternalResourceType externalResourceType : externalResourceTypeList) {
            if (externalResourceType.getName().equals(name)) {
                ServerExternalResourceService externalResourceService = ServerExternalResourceService.getInstance();
                try {
                    externalResourceService.bindResourceToServer(externalResourceType);
                    externalResourceRefsNames.add(name);
                    externalResourceChange.setActivated();
                    externalResourceChange.setValues(oldValue, newValue, newValue);
                } catch (ExternalResourceException e) {
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "Binding this custom resource failed.");
                    }
                    externalResourceChange.setPending();
                    externalResourceChange.setValues(oldValue, newValue, oldValue);
                }
                break;
            }
        }
    }

    /**
     * Unbinds first and edits the live list only on success, so a failed unbind leaves the
     * reference listed and the node pending with oldValue as the third value.
     */
    private void removeResource(String name, List<String> externalResourceRefsNames, ConfigurationChange externalResourceChange, ResourceRefsType oldValue, ResourceRefsType newValue) {
        ServerExternalResourceService externalResourceService = ServerExternalResourceService.getInstance();
        try {
            externalResourceService.unbindResourceFromServer(name);
            // Removing through the iterator deletes every occurrence of the name during traversal
            // without a ConcurrentModificationException.
            Iterator<String> iterator = externalResourceRefsNames.iterator();
            while (iterator.hasNext()) {
                if (name.equals(iterator.next())) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "Binding this custom resource failed.");
            }
            externalResourceChange.setPending();
            externalResourceChange.setValues(oldValue, newValue, oldValue);
            return;
        }
        externalResourceChange.setActivated();
        externalResourceChange.setValues(oldValue, newValue, newValue);
    }
}
