package jeus.server.service;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.external.InvalidPropertyException;
import jeus.external.ResourceBootstrapper;
import jeus.server.enginecontainer.EngineContainer;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.HierarchicalPropertyType;
import jeus.xml.binding.jeusDD.PropertyType;

/**
 * The <code>ExternalResourceHandler</code> binds, reconfigures and destroys external resources.
 */
 
public class ExternalResourceHandler {
	private Hashtable<String, ExternalResourceType> externalResourceMap = new Hashtable<String, ExternalResourceType>();

	/**
	 * The KEY for the hashmap for external resource
	 */
	private static final String BOOTSTRAPPER_KEY = "BOOTSTRAPPER";

	/**
	 * <p>
	 * Bind the service object of external resource type(see jeus-server.xsd) with the map.
	 * 
	 * @param resources
	 */
	public void bindResources(List<ExternalResourceType> resources) {
		for (ExternalResourceType resource : resources) {
			ResourceBootstrapper bootstrapper = bindExternalResource(resource);
			resource.getInfoMap().put(BOOTSTRAPPER_KEY, bootstrapper);
			externalResourceMap.put(resource.getName(), resource);
		}
	}

	/**
	 * <p>
	 * Reconfigure the relevant resource.
	 * 
	 * @param name
	 * @param modifiedProperty
	 * @throws InvalidPropertyException
	 */
	public void modifyExternalResource(String name, HierarchicalPropertyType modifiedProperty) throws InvalidPropertyException {
		ExternalResourceType resource = externalResourceMap.get(name);
		ResourceBootstrapper bootstrapper = (ResourceBootstrapper) resource.getInfoMap().get(BOOTSTRAPPER_KEY);

		Map propertyMap = new HashMap();
		addProperties(modifiedProperty, propertyMap, "");
		bootstrapper.modifyProperties(propertyMap);
	
		try {
			InitialContext ctx = makeResourceContext();
			try {
				bootstrapper.reconfigResources(ctx);
			} finally {
				ctx.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>
	 * Return the external resource which has the specified name.
	 * 
	 * @param name
	 * @return
	 */
	public ExternalResourceType getExternalResource(String name) {
		return externalResourceMap.get(name);
	}

	/**
	 * <p>
	 * Bind the specified external resource object with the root naming context.
	 * 
	 * @param resource
	 * @return
	 */
	private ResourceBootstrapper bindExternalResource(ExternalResourceType resource) {
		String name = resource.getClassName();
		try {
			Class resourceClass = this.getClass().getClassLoader().loadClass(name);
			ResourceBootstrapper bootstrapper = (ResourceBootstrapper)resourceClass.newInstance();
			Map propertyMap = new HashMap();
			addProperties(resource, propertyMap, "");
			bootstrapper.setProperties(propertyMap);

			InitialContext ctx = makeResourceContext();
			try {
				bootstrapper.initResources(ctx);
			} finally {
				ctx.close();
			}
			
			return bootstrapper;
		} catch(ClassNotFoundException e) {
			throw new RuntimeException("The class " + name + " cannot be loaded for the external resource", e);
		} catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>
	 * Create a naming context whose bindings are forced and not replicated.
	 * 
	 * @return
	 * @throws NamingException
	 */
	private InitialContext makeResourceContext() throws NamingException {
		Hashtable envs = new Hashtable();
		envs.put("jeus.jndi.jns.replicatebindings", "false");
		envs.put("jeus.jndi.jns.forcedbindings", "true");
		return new InitialContext(envs);
	}

	/**
	 * <p>
	 * Retrieve properties from HierarchicalPropertyType and set the appropriate values to Hashtable.
	 * 
	 * @param resource
	 * @param propertyMap
	 * @param prefix
	 */
	private void addProperties(HierarchicalPropertyType resource, Map propertyMap, String prefix) {
		prefix = prefix + (resource.isSetNamePrefix()? resource.getNamePrefix() + ".":"");
		List<PropertyType> propertyList = resource.getProperty();
		for( PropertyType propertyType : propertyList ) {
			propertyMap.put(prefix + propertyType.getKey(), propertyType.getValue());
		}
		for( HierarchicalPropertyType hierarchicalPropertyType : resource.getPropertyGroup() ) {
			addProperties(hierarchicalPropertyType, propertyMap, prefix);
		}
	}

	/**
	 * Destroy all bound external resources unless the container is being forced down.
	 */
	public void destroyResources() {
		if(EngineContainer.container != null && EngineContainer.container.isForcedDown()){
			return;
		}
		
		try{
			InitialContext ctx = makeResourceContext();
			for(ExternalResourceType resource : externalResourceMap.values()) {
				ResourceBootstrapper bootstrapper = (ResourceBootstrapper) resource.getInfoMap().get(BOOTSTRAPPER_KEY);
		        try{
					bootstrapper.destroyResources(ctx);
		        }catch(Exception ex){
		        	// print and ignore the exception so the remaining resources are still destroyed
		        	ex.printStackTrace();
		        }
			}
			ctx.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Destroys the bound resource of the name and forgets it; false if none is bound under it.
	 */
	public boolean destroyResource(String name) throws Exception {
		ExternalResourceType resource = externalResourceMap.remove(name);
		if (resource == null)
			return false;
		ResourceBootstrapper bootstrapper = (ResourceBootstrapper) resource.getInfoMap().get(BOOTSTRAPPER_KEY);
		InitialContext ctx = makeResourceContext();
		try {
			bootstrapper.destroyResources(ctx);
		} finally {
			ctx.close();
		}
		return true;
	}
}
