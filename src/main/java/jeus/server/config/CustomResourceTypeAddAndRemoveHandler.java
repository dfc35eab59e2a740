/*
 * Handles additions and removals of custom resource definitions in the domain's resources list.
 * For each id, add and remove log the event, get or create a change entry for the whole list under
 * the root change, and attach a new child change for that one resource. They then change the list
 * in the domain model and mark the child change activated. A missing resources element is created
 * in both paths before the list is touched.
 */
package jeus.server.config;

import java.util.List;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.CustomResourceType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResourcesType;

public class CustomResourceTypeAddAndRemoveHandler implements ListHandler<CustomResourceType> {
    public static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");

    public String getQuery() {
        return QueryFactory.getCustomResourceList();
    }

    public String getId() {
        // Entries are identified by their exportName property, the same value the refs handlers
        // compare against when they look up a definition to bind.
        return "exportName";
    }

    @Override
    public void add(Observable observable, String id, CustomResourceType target) {
        if (logger.isLoggable(JeusMessage_Configuration._403_LEVEL)) {
            logger.log(JeusMessage_Configuration._403_LEVEL, JeusMessage_Configuration._403, this.getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange customResourceListChange = rootChange.getChildChange(getQuery());
        if (customResourceListChange == null) {
            customResourceListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(customResourceListChange);
        }

        // Each call adds its own child change for this id, and the resource's query path comes
        // from the id.
        ConfigurationChange customResourceChange = new ConfigurationChange(QueryFactory.getCustomResource(id));
        customResourceListChange.addChildChange(customResourceChange);

        DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
        // The resources element is read by its path "resources". When it is null, a new one is
        // attached to the domain read from the empty root path.
        ResourcesType resourcesType = (ResourcesType) Utils.read(observable.getRootObject(), "resources");
        if (resourcesType == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            resourcesType = objectFactory.createResourcesType();
            domainType.setResources(resourcesType);
        }

        List<CustomResourceType> customResourceTypeList = resourcesType.getCustomResource();
        // The target is appended without checking for an entry with the same export name, so
        // adding such a target a second time gives two entries.
        customResourceTypeList.add(target);

        customResourceChange.setActivated();
        // The values are null, then target, then target: nothing existed before, and the new
        // definition is what is now in effect.
        customResourceChange.setValues(null, target, target);
    }

    @Override
    public void remove(Observable observable, String id, CustomResourceType target) {
        if (logger.isLoggable(JeusMessage_Configuration._404_LEVEL)) {
            logger.log(JeusMessage_Configuration._404_LEVEL, JeusMessage_Configuration._404, this.getClass().getSimpleName(), id);
        }

        ConfigurationChange rootChange = observable.getChange();
        ConfigurationChange customResourceListChange = rootChange.getChildChange(getQuery());
        if (customResourceListChange == null) {
            customResourceListChange = new ConfigurationChange(getQuery());
            rootChange.addChildChange(customResourceListChange);
        }

        // Removal takes its child change from a factory that gives an already activated change for
        // the resource path, instead of building one with the constructor as add does.
        ConfigurationChange customResourceChange = ConfigurationChange
                .getActivatedConfigurationChange(QueryFactory.getCustomResource(id));
        customResourceListChange.addChildChange(customResourceChange);

        DomainType domainType = (DomainType) Utils.read(observable.getRootObject(), "");
        ResourcesType resourcesType = (ResourcesType) Utils.read(observable.getRootObject(), "resources");
        if (resourcesType == null) {
            ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
            resourcesType = objectFactory.createResourcesType();
            domainType.setResources(resourcesType);
        }

        List<CustomResourceType> customResourceTypeList = resourcesType.getCustomResource();
        // The entry is removed by List.remove, so only the first element equal to target goes.
        // When that leaves the list empty, the field is set to null, so the resources element
        // holds no empty custom resource list.
        customResourceTypeList.remove(target);
        if (customResourceTypeList.isEmpty()) {
            resourcesType.setCustomResource(null);
        }

        customResourceChange.setActivated();
        // The values are target, then null, then null: the old definition is recorded, and nothing
        // replaces it.
        customResourceChange.setValues(target, null, null);
    }
}
