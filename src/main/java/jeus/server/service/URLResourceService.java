/*
 * Binds URLs into JNDI and registers a URLResource managed object for each one. startService walks
 * the URL entries of the local main descriptor, rebinds each export name to a java.net.URL and
 * creates its MBean under the JEUS manager; any failure stops the service and is rethrown wrapped.
 * bindURLResource does the same for one entry at runtime, guarded by the URL resource permission,
 * using reCreateMBean and returning the new object name or null. Both open a JNDI context with the
 * same two environment properties and close it in a finally block.
 */
package jeus.server.service;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.URLResource;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.UrlEntryType;

public class URLResourceService extends JEUSService implements URLResourceServiceMBean {
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "URLResourceService";

    /**
     * Built in makePermissions and checked only by bindURLResource.
     */
    private ResourcePermission urlResourcePermission;
    
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        URLResourceService mo = new URLResourceService();
        
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }
    
    protected void makePermissions() {
    	super.makePermissions();
    	urlResourcePermission = PermissionMaker.makeResourcePermission(permissionName, "urlResource");
    }
    
    public void startService(Object obj) throws JeusServerException {
        LoginService.checkCodeSubject();
        
        InitialContext ctx = null;
        try {
            Hashtable env = new Hashtable();
            // These are the same two JNDI properties that bindURLResource sets, so startup and
            // runtime bindings are made alike.
            env.put("jeus.jndi.jns.forcedbindings", "true");
            env.put("jeus.jndi.jns.replicatebindings", "false");        
            ctx = new InitialContext(env);
            
            JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
            Enumeration e = desc.urls.elements();
            while(e.hasMoreElements()) {
                URLDescriptor urldesc = (URLDescriptor)e.nextElement();
                String exportName = urldesc.getExportName();
                String url = urldesc.getURL();

                // rebind replaces any earlier binding under the name; a malformed URL string
                // throws here, which stops the service, while entries bound before it stay bound.
                ctx.rebind(exportName, new URL(url));
                
                try {
                    // An MBean already registered under this name is ignored, and the loop goes on
                    // to the next entry.
                    URLResource.createMBean(exportName, JeusServer.jeusManager.getObjectName(), urldesc);
                } catch(InstanceAlreadyExistsException iae) {                    
                }
                    
                if(logger.isLoggable(JeusMessage_Manager._194_LEVEL)) {
                    logger.log(JeusMessage_Manager._194_LEVEL, 
                                     JeusMessage_Manager._194,
                                     new Object[] {exportName, url});
                }
            }
        }
        catch (Throwable e) {
            // Any Throwable, including one from the MBean creation, destroys this MBean through
            // stopService before it is rethrown wrapped.
            this.stopService();
            throw new JeusServerException(JeusMessage_Manager._195, e);
        }
        finally {
            if (ctx != null) {
                // A failure to close is ignored so it cannot hide the exception being thrown.
                try { ctx.close(); } catch (NamingException ne) { }
            }
        }
    }

    public void stopService() throws JeusServerException {
        LoginService.checkCodeSubject();

        this.destroyMBean();
    }
    
    public ObjectName bindURLResource(UrlEntryType urlEntryType)
    {
        // The permission check sits outside the try, so a denied caller gets its exception instead
        // of a null result.
        LoginUtil.checkPermissionWithRuntimeException(urlResourcePermission);

        ObjectName objName = null;
        InitialContext ctx = null;
        try {
            URLDescriptor desc = new URLDescriptor();
            // Null fields are left at the descriptor's defaults, but rebind below still gets the
            // raw values; a null URL makes new URL throw, so the method returns null.
            if (urlEntryType.getExportName() != null){
                desc.setExportName(urlEntryType.getExportName());    
            }
            if (urlEntryType.getUrl() != null){
                desc.setURL(urlEntryType.getUrl());
            }
                
            Hashtable env = new Hashtable();
            env.put("jeus.jndi.jns.forcedbindings", "true");
            env.put("jeus.jndi.jns.replicatebindings", "false");        
            ctx = new InitialContext(env);
                
            ctx.rebind(urlEntryType.getExportName(), new URL(urlEntryType.getUrl()));
                
            try {
                // If an MBean already exists under this name, objName stays null even though the
                // JNDI binding above succeeded.
                objName = URLResource.reCreateMBean(urlEntryType.getExportName(), JeusServer.jeusManager.getObjectName(), desc).getObjectName();
            } catch(InstanceAlreadyExistsException iae) {
            }       
        } catch (Throwable e) {
            // Any failure after the permission check, such as a malformed URL, gives null instead
            // of an exception; the finally block still closes the context.
            return null;
        } finally {
            if (ctx != null) {
                try { ctx.close(); } catch (NamingException ne) { }
            }
        }
        
        return objName;
    }

    public String getJeusType() {
        return JEUS_TYPE;
    }
}
