/*
 * Keeps a server's custom resource references in step when its refs element is replaced, using the
 * same approach as the cluster handler. The name lists come from the old and new ResourceRefsType
 * objects. Names only in the new value are bound and appended, and names only in the old value are
 * unbound and removed. The whole update runs inside a catch-all that marks the shared child
 * ConfigurationChange pending if anything throws. In every case the change receives both values,
 * and its third value is the new one on success and the old one on failure.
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
import jeus.xml.binding.jeusDD.CustomResourceType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.ResourcesType;
import jeus.xml.binding.jeusDD.ServerType;

public class CustomResourceRefsInServerAddAndRemoveHandler implements Observer<ResourceRefsType> {
    /**
     * Server whose refs element is observed; it is set once in the constructor and used for both
     * the query and the server lookup.
     */
    private String serverName;
    private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

    public CustomResourceRefsInServerAddAndRemoveHandler(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String getQuery() {
        return QueryFactory.getCustomResourceRefsInServer(serverName);
    }

    @Override
    public void update(Observable observable, ResourceRefsType oldValue, ResourceRefsType newValue) {
	try {
	    // A missing resources element is created and attached first, so the definition list
	    // searched by addResource is never absent.
	    DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
	    ResourcesType resourcesType = domainType.getResources();
	    if (resourcesType == null) {
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		resourcesType = objectFactory.createResourcesType();
		domainType.setResources(resourcesType);
	    }
	    List<CustomResourceType> domainCustomResourceType = resourcesType.getCustomResource();

	    ServerType serverType = (ServerType) Utils.read(observable.getRootObject(), QueryFactory.getServer(serverName));
	    // A missing refs element is created here so that additions have a name list to go into.
	    ResourceRefsType customResourceRefs = serverType.getCustomResourceRefs();
	    if (customResourceRefs == null) {
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		customResourceRefs = objectFactory.createResourceRefsType();
		serverType.setCustomResourceRefs(customResourceRefs);
	    }

	    ConfigurationChange rootChange = observable.getChange();
	    // The change for this query is looked up first and created only if absent, so every result
	    // from this update lands on the same entry.
	    ConfigurationChange customResourceRefsChanges = rootChange.getChildChange(getQuery());
	    if (customResourceRefsChanges == null) {
		customResourceRefsChanges = new ConfigurationChange(getQuery());
		rootChange.addChildChange(customResourceRefsChanges);
	    }

	    // A null old value adds all new names, and a null new value removes all old names.
	    // Otherwise, old [x, y] and new [y, z] binds z and unbinds x.
	    if (oldValue == null) {
	        List<String> resources = newValue.getName();
		for (String resourceName : resources) {
		    addResource(domainCustomResourceType, customResourceRefs.getName(), resourceName, customResourceRefsChanges, oldValue, newValue);
		}
	    } else if (newValue == null) {
		List<String> resources = oldValue.getName();
		for (String resourceName : resources) {
		    removeResource(resourceName, customResourceRefs.getName(), customResourceRefsChanges, oldValue, newValue);
		}
	    } else {
		List<String> oldResources = oldValue.getName();
		List<String> newResources = newValue.getName();
		for (String name : newValue.getName()) {
		    if (!oldResources.contains(name)) {
			addResource(domainCustomResourceType, customResourceRefs.getName(), name, customResourceRefsChanges, oldValue, newValue);
		    }
		}
		for (String name : oldResources) {
		    if (!newResources.contains(name)) {
			removeResource(name, customResourceRefs.getName(), customResourceRefsChanges, oldValue, newValue);
		    }
		}
	    }
	}catch(Throwable t){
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
     * Binds the first domain definition whose export name equals name. A name with no matching
     * definition changes nothing. On success the name is appended to the server refs and the
     * change is activated with the new value as its third value; a null ObjectName leaves the list
     * as it was and sets the change pending with the old value as its third value.
     */
    private void addResource(List<CustomResourceType> customResourceTypeList, List<String> customResourceRefsNames,
	    String name, ConfigurationChange customResourceChange, ResourceRefsType oldValue, ResourceRefsType newValue) {
	for (CustomResourceType customResourceType : customResourceTypeList) {
	    if (customResourceType.getExportName().equals(name)) {
	        CustomResourceServiceMBean customResourceService = CustomResourceService.getInstance();

		ObjectName objectName = customResourceService.bindCustomResource(customResourceType);
		if (objectName == null) {
		    if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
			logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, getQuery(), "Binding this custom resource failed.");
		    }
		    customResourceChange.setPending();
		    customResourceChange.setValues(oldValue, newValue, oldValue);
		} else {
		    customResourceRefsNames.add(name);
		    customResourceChange.setActivated();
		    customResourceChange.setValues(oldValue, newValue, newValue);
		}
		break;
	    }
	}
    }

    /**
     * Unbinds by name, then uses an Iterator to delete every occurrence of the name from the
     * server refs.
     */
    private void removeResource(String name, List<String> customResourceRefsNames, ConfigurationChange customResourceChange, ResourceRefsType oldValue, ResourceRefsType newValue) {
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
	    customResourceChange.setValues(oldValue, newValue, oldValue);
	    return;
	}
	customResourceChange.setActivated();
	customResourceChange.setValues(oldValue, newValue, newValue);
    }
}
