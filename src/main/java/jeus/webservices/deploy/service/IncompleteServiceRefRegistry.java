/*
 * Keeps service references whose target web service is not yet published, and completes them once
 * a matching service is published. Pairs are stored per module path by register, and
 * registerEnvRoot records for each pair where its finished reference goes. publishService records
 * each service and completes the waiting pairs of the same archive whose port matches. Completing
 * a pair copies the service QName and WSDL URL into the pair, then either rewrites the client
 * descriptor inside an archive or binds the reference through the shared naming context.
 * updateServiceRefPair applies services that were already published to a pair registered later;
 * all callers share one instance from getRegistry.
 */
package jeus.webservices.deploy.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.runtime.AppClientRuntimeDDFile;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.deploy.client.ServiceRefDeployer;
import jeus.xml.binding.jeusDD.JeusClientDd;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.PortComponentRefPair;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

import org.xml.sax.SAXException;

public class IncompleteServiceRefRegistry {
    /**
     * Module path to list of ServiceRefPairs; register appends without a duplicate check, so the
     * same pair can appear twice.
     */
    private Map serviceRefTable = new HashMap();
    /**
     * Pair to completion target: an AbstractArchive has its client descriptor rewritten, and any
     * other value is cast to String and passed to ServiceRefDeployer.bindServiceRef, so a
     * non-String, non-archive value fails with ClassCastException.
     */
    private Map envRootTable = new HashMap();
    /**
     * Built once in the constructor and reused for every binding made by completeServiceRef.
     */
    private InitialContext ctx = null;
    /**
     * published web services, checked to complete service reference bindings
     * that refer to them
     */
    private List publishedServiceList = new ArrayList();

    public static final String JAR_SUBFIX = "_jar___";
    public static final String WAR_SUBFIX = "_war___";

    /**
     * volatile so the double-checked locking in getRegistry sees a fully constructed registry.
     */
    private static volatile IncompleteServiceRefRegistry registry;

    private IncompleteServiceRefRegistry() {
        try {
            Hashtable envs = new Hashtable();
            envs.put("jeus.jndi.jns.localbindings", "true");
            envs.put("jeus.jndi.jns.forcedbindings", "true");
            ctx = new InitialContext(envs);
        } catch (NamingException e) {
            // Context creation failure becomes the unchecked WebservicesDeploymentException, so
            // getRegistry throws rather than handing out a registry without a context.
            throw new WebservicesDeploymentException("Fail to create a naming context", e);
        }
    }

    /**
     * Lazily creates the single instance. The lock is this class's Class object, looked up once
     * through classForName and cached in registryClass. The second null check inside the lock
     * stops two threads that both saw null from each creating a registry.
     */
    public static IncompleteServiceRefRegistry getRegistry() {
        if (registry == null) {
            synchronized (registryClass == null ? registryClass = classForName("jeus.webservices.deploy.service.IncompleteServiceRefRegistry") : registryClass) {
                if (registry == null)
                    registry = new IncompleteServiceRefRegistry();
            }
        }
        return registry;
    }

    public void register(String serviceModulePath, ServiceRefPair pair) {
        // The list is created on the first registration for a module path and then appended to on
        // every later call.
        List pairs = (List) serviceRefTable.get(serviceModulePath);

        if (pairs == null) {
            pairs = new ArrayList();
            serviceRefTable.put(serviceModulePath, pairs);
        }

        pairs.add(pair);

    }

    /**
     * Every published service with this archive URI is removed.
     */
    public void unregister(String serviceModulePath) {
        // Drops every pair of the module, then walks the published services; removing through the
        // iterator lets the list shrink during the walk without ConcurrentModificationException.
        serviceRefTable.remove(serviceModulePath);

        Iterator serviceIter = publishedServiceList.iterator();
        while (serviceIter.hasNext()) {
            ServiceInfo candidate = (ServiceInfo) serviceIter.next();
            if (candidate.archiveUri.equals(serviceModulePath)) {
                serviceIter.remove();
            }
        }
    }

    /**
     * The first root registered for a pair wins and later calls are ignored; lookup relies on the
     * pair's equals and hashCode. A null envRoot is stored as null, which later reads the same as
     * no entry.
     */
    public void registerEnvRoot(ServiceRefPair pair, Object envRoot) {
        Object envRootObject = envRootTable.get(pair);

        if (envRootObject == null) {
            envRootObject = envRoot;
            envRootTable.put(pair, envRootObject);
        }
    }

    /**
     * Stops at the first published service with a matching port, limited to serviceModulePath when
     * it is non-null. Only an archive root is rewritten here; a String root is not bound by this
     * method. With no match the pair is left unchanged.
     */
    public void updateServiceRefPair(ServiceRefPair pair, String serviceModulePath) {
        Iterator i = publishedServiceList.iterator();

        while (i.hasNext()) {
            ServiceInfo info = (ServiceInfo) i.next();
            if (havePort(pair, info, serviceModulePath)) {
                pair.getExtRef().setServiceQname(info.serviceQName);
                pair.getExtRef().setWsdlOverride(info.wsdlUrl);
                Object envRootObject = envRootTable.get(pair);
                if (envRootObject != null && (envRootObject instanceof AbstractArchive)) {
                    AbstractArchive archive = (AbstractArchive) envRootObject;
                    writeClientDd(pair, archive);
                }
                break;
            }
        }
    }

    public List getPairs(String serviceModulePath) {
        // Returns null, not an empty list, for a module path with no registrations.
        return (List) serviceRefTable.get(serviceModulePath);
    }

    /**
     * Every service-client entry whose service-ref-name equals the pair's receives the QName and
     * WSDL override, not just the first one. The whole descriptor is then written back to the
     * archive.
     */
    private void writeClientDd(ServiceRefPair pair, AbstractArchive archive) {
        try {
            AppClientRuntimeDDFile dd = new AppClientRuntimeDDFile();
            JeusClientDd extDD = (JeusClientDd) dd.getDeploymentDescriptor(archive);
            Iterator i = extDD.getServiceRef().getServiceClient().iterator();

            while (i.hasNext()) {
                ServiceClientType client = (ServiceClientType) i.next();

                if (!client.getServiceRefName().equals(pair.getExtRef().getServiceRefName()))
                    continue;

                client.setServiceQname(pair.getExtRef().getServiceQname());
                client.setWsdlOverride(pair.getExtRef().getWsdlOverride());
            }

            dd.marshalDescriptor(extDD, archive);
        } catch (IOException e) {
            throw new WebservicesDeploymentException("Fail to overwrite service references in JEUS application client deployment descriptor", e);
        } catch (JAXBException e) {
            throw new WebservicesDeploymentException("Fail to overwrite service references in JEUS application client deployment descriptor", e);
        } catch (SAXException e) {
            throw new WebservicesDeploymentException("Fail to overwrite service references in JEUS application client deployment descriptor", e);
        }
    }

    /**
     * With no registered root nothing is written or bound, and the pair is updated only in memory.
     * Checked failures are wrapped in WebservicesDeploymentException.
     */
    private void completeServiceRef(ServiceRefPair pair) {
        Object envRootObject = envRootTable.get(pair);

        try {
            if (envRootObject != null) {
                if (envRootObject instanceof AbstractArchive) {
                    AbstractArchive archive = (AbstractArchive) envRootObject;
                    writeClientDd(pair, archive);
                } else {
                    ServiceRefDeployer.bindServiceRef(ctx, (String) envRootObject, pair, null);
                }
            }
        } catch (JAXBException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        } catch (ClassNotFoundException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        } catch (ServiceException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        } catch (InstantiationException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        } catch (IllegalAccessException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        } catch (NamingException e) {
            throw new WebservicesDeploymentException("Fail to complete service references in JEUS deployment descriptor", e);
        }
    }

    public void publishService(String archiveUri, String locationUrl, QName serviceQName, QName portQName) {
        // Example: a locationUrl of "/ctx/Svc" gives "/ctx/Svc?wsdl", which is stored as the WSDL
        // override.
        String overridenAddress = locationUrl + "?wsdl";

        ServiceInfo info = new ServiceInfo();
        info.wsdlUrl = overridenAddress;
        info.portQName = portQName;
        info.serviceQName = serviceQName;
        info.archiveUri = archiveUri;

        // The service is recorded before matching, so pairs registered later can still find it
        // through updateServiceRefPair, and unregister can remove it by archive URI.
        publishedServiceList.add(info);

        // Only pairs registered under this same archiveUri are examined here.
        List pairs = getPairs(archiveUri);

        if (pairs != null) {
            Iterator iterator = pairs.iterator();

            while (iterator.hasNext()) {
                ServiceRefPair pair = (ServiceRefPair) iterator.next();
                // A null module path skips the archive check, because getPairs has already chosen
                // pairs by this archive URI.
                if (havePort(pair, info, null)) {
                    pair.getExtRef().setServiceQname(serviceQName);
                    pair.getExtRef().setWsdlOverride(overridenAddress);
                    completeServiceRef(pair);
                }
            }
        }
    }

    /**
     * True when any port-component ref of the pair names a WSDL port equal to the service's port
     * QName; QName equality compares namespace URI and local part. A non-null serviceModulePath
     * that differs from the service's archive URI makes every port fail.
     */
    private boolean havePort(ServiceRefPair pair, ServiceInfo sInfo, String serviceModulePath) {
        Iterator i = pair.getPortComponentRefPairs().iterator();
        while (i.hasNext()) {
            PortComponentRefPair portPair = (PortComponentRefPair) i.next();
            QName portQName = sInfo.portQName;
            if (serviceModulePath == null || serviceModulePath.equals(sInfo.archiveUri)) {
                if (portQName.equals(portPair.getExtDD().getWsdlPort()))
                    return true;
            }
        }

        return false;
    }

    private class ServiceInfo {
        /**
         * Already carries the "?wsdl" suffix added in publishService.
         */
        String wsdlUrl;
        QName serviceQName;
        QName portQName;
        String archiveUri;
    }

    /**
     * Lock object for getRegistry, filled on first use.
     */
    static Class registryClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause, so
     * callers handle no checked exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
}
