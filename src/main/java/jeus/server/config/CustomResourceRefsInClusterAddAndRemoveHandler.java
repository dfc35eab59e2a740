/*
 * Keeps a cluster's custom resource references in step with a changed list of names. Each update
 * compares the old and new name lists, binds and adds the names that appeared, and unbinds and
 * drops the names that went away. Before the comparison, update makes sure the domain resources
 * element and the cluster's refs element both exist. The results go on one child
 * ConfigurationChange under the observable's root change, and addResource and removeResource both
 * write to it, so the status it keeps is the one set for the last name handled.
 */
package jeus.server.config;

import java.util.Iterator;
import java.util.List;

import javax.management.ObjectName;

import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.CustomResourceService;
import jeus.server.service.internal.CustomResourceServiceMBean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.CustomResourceType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.ResourcesType;

public class CustomResourceRefsInClusterAddAndRemoveHandler implements Observer<List<String>> {
    /**
     * Cluster whose refs this handler watches; it is set once in the constructor and used both in
     * the query and in the cluster lookup.
     */
    private String clusterName;
    private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

    public CustomResourceRefsInClusterAddAndRemoveHandler(String clusterName) {
        this.clusterName = clusterName;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getCustomResourceRefsInCluster(clusterName);
    }

    @Override
    public void update(Observable observable, List<String> oldValue, List<String> newValue) {
        // An empty path reads the domain root. A missing resources element is created and
        // attached, so the later search for definitions always has a list to walk.
        DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
        ResourcesType resourcesType = domainType.getResources();
        if (resourcesType == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            resourcesType = objectFactory.createResourcesType();
            domainType.setResources(resourcesType);
        }
        List<CustomResourceType> customResourceTypes = resourcesType.getCustomResource();

        ClusterType clusterType = (ClusterType) Utils.read(observable.getRootObject(), QueryFactory.getCluster(clusterName));
        // A missing refs element is created here so that addResource has a name list to append to.
        ResourceRefsType customResourceRefs = clusterType.getCustomResourceRefs();
        if (customResourceRefs == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            customResourceRefs = objectFactory.createResourceRefsType();
            clusterType.setCustomResourceRefs(customResourceRefs);
        }

        ConfigurationChange rootChange = observable.getChange();
        // An existing child change for this query is reused, so results from several updates
        // collect in one entry instead of in duplicates.
        ConfigurationChange customResourceRefsChanges = rootChange.getChildChange(getQuery());
        if (customResourceRefsChanges == null) {
            customResourceRefsChanges = new ConfigurationChange(getQuery());
            rootChange.addChildChange(customResourceRefsChanges);
        }

        // A null old list means every new name is added, and a null new list means every old name
        // is removed. Otherwise only the difference counts: old [a, b] and new [b, c] adds c,
        // removes a, and leaves b alone.
        if (oldValue == null) {
            for (String name : newValue) {
                addResource(customResourceTypes, customResourceRefs.getName(), name, customResourceRefsChanges);
            }
        } else if (newValue == null) {
            for (String name : oldValue) {
                removeResource(customResourceRefs.getName(), name, customResourceRefsChanges);
            }
        } else {
            for (String name : newValue) {
                if (!oldValue.contains(name)) {
                    addResource(customResourceTypes, customResourceRefs.getName(), name, customResourceRefsChanges);
                }
            }
            for (String name : oldValue) {
                if (!newValue.contains(name)) {
                    removeResource(customResourceRefs.getName(), name, customResourceRefsChanges);
                }
            }
        }
    }

    /**
     * Searches the domain definitions for the first one whose export name equals name. If none
     * matches, nothing is bound or recorded. A match is bound through the custom resource service,
     * and the name goes into the cluster refs only when the bind returns an ObjectName.
     */
    private void addResource(List<CustomResourceType> customResourceTypeList, List<String> customResourceRefsNames, String name, ConfigurationChange customResourceChange) {
        for (CustomResourceType customResourceType : customResourceTypeList) {
            if (customResourceType.getExportName().equals(name)) {
                CustomResourceServiceMBean customResourceService = CustomResourceService.getInstance();

                ObjectName objectName = customResourceService.bindCustomResource(customResourceType);
                if (objectName == null) {
                    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                        logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "Binding this custom resource failed.");
                    }
                    // A null ObjectName leaves the refs list unchanged and marks the change
                    // pending.
                    customResourceChange.setPending();
                    customResourceChange.setValues(null, customResourceType, customResourceType);
                } else {
                    customResourceRefsNames.add(name);
                    customResourceChange.setActivated();
                    customResourceChange.setValues(null, customResourceType, customResourceType);
                }
                break;
            }
        }
    }

    /**
     * Unbinds the resource by name and then deletes every matching entry from the refs list. The
     * Iterator is used so entries can be removed while looping without a
     * ConcurrentModificationException.
     */
    private void removeResource(List<String> customResourceRefsNames, String name, ConfigurationChange customResourceChange) {
        CustomResourceServiceMBean customResourceService = CustomResourceService.getInstance();

        try {
            customResourceService.unbindCustomResource(name);
            Iterator<String> iterator = customResourceRefsNames.iterator();
            while (iterator.hasNext()) {
                if (name.equals(iterator.next())) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "Binding this custom resource failed.");
            }
            customResourceChange.setPending();
            customResourceChange.setValues(null, null, null);
            return;
        }
        customResourceChange.setActivated();
        customResourceChange.setValues(null, null, null);
    }
}
