/*
 * Holds policies in the inherited memory container and keeps them in a policies.xml file. doCreate
 * chooses the file, lets the parent set up, records the path on the current domain, builds the
 * converter and, if the container is empty, loads the file. Loading parses the file into a
 * PoliciesType, checks it with validate and applies it with setConfiguration. setConfiguration
 * removes the policies it applied last time, adds the new ones and remembers both the JAXB tree
 * and the Policy array. Disk writes happen only when the security environment is master, and
 * doSave writes only the "default" policy.
 */
package jeus.security.impl.aznrep;

import java.io.File;
import java.security.Permission;
import java.security.Principal;

import javax.xml.bind.JAXBException;

import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.security.util.PolicyContainer;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.PoliciesType;

public class XMLPersistedDistributedMemoryAuthorizationRepositoryService extends DistributedMemoryAuthorizationRepositoryService {
    /**
     * The file that is read and written, fixed in doCreate.
     */
    private File theFile;
    /**
     * The tree last read or applied; getRuntimePoliciesType hands out copies of it.
     */
    private PoliciesType runtimePoliciesType;
    /**
     * The policies last applied, kept so that the next setConfiguration removes exactly these
     * before adding their replacements.
     */
    private Policy[] runtimeJaxbPolicies;
    private XMLPoliciesConverter conv;

    protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
        // The "filename-policies" property overrides the path. Otherwise, for domain "d1" and base
        // "/sec/", the path is "/sec/d1/policies.xml".
        String filename = getProperty("filename-policies");

        String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);

        if (filename == null) {
            filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "policies.xml";
        }

        theFile = new File(filename);
        // A file that does not exist, even one named by the property, is replaced by the
        // policies.xml in the SYSTEM_DOMAIN folder.
        if (!theFile.exists()) {
            theFile = new File(baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "policies.xml");
        }
        // The parent's doCreate runs after the file is chosen and before policyContainer is
        // queried.
        super.doCreate();

        // add policies file location to JeusEnvironment instance
        // Outside a domain's server (a standalone security server, a tool) there is no domain context.
        if (JeusEnvironment.currentDomain() != null)
            JeusEnvironment.currentDomain().putPoliciesFilePath(Domain.getCurrentDomain().getName(), theFile.getAbsolutePath());

        try {
            conv = new XMLPoliciesConverter();

            // The file is loaded only when the container holds no policies, so policies already
            // present are not replaced.
            if (policyContainer.isEmpty())
                refreshRead();
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, getClass().getName()), e);
        }
    }

    protected void doDestroy() {
        super.doDestroy();
    }

    /**
     * Synchronized, like the other changes here, so adds and removes on one instance do not
     * interleave with setConfiguration or file writes.
     */
    protected synchronized void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
        super.doAddPolicy(policy, localAdd);
    }

    protected synchronized void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
        super.doRemovePolicy(policy, localRemove);
    }

    protected synchronized void doRemovePolicy(String contextId, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
        super.doRemovePolicy(contextId, localRemove);
    }

    protected void doSave() throws ServiceException {
        refreshWrite();
    }

    /**
     * Only the master writes, and it writes only the "default" policy, as a one-element array. A
     * missing default, whether null or PolicyNotExistsException, writes nothing. Other failures
     * become a ServiceException that names the file.
     */
    private void refreshWrite() throws ServiceException {
        try {
            if (SecurityInstaller.getEnvironment().master) {
                try {
                    Policy p = policyContainer.getPolicy("default");
                    if (p != null)
                        conv.marshal(new Policy[]{p}, theFile);
                } catch (PolicyNotExistsException p) {
                }
            }
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
        }

    }

    /**
     * getXmlPoliciesType also updates both runtime fields before validate and setConfiguration
     * run.
     */
    private void refreshRead() throws Exception {
        if (theFile == null || !theFile.exists()) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
        }

        PoliciesType policiesType = getXmlPoliciesType();

        validate(policiesType);

        setConfiguration(policiesType);
    }

    /**
     * Validate whether the changes of role permissions and/or resource permissions of principal of default context id can be applied to the server
     * or not.
     *
     * @param policiesType jaxb policies element to verify
     * @throws jeus.security.base.ServiceException
     *          If any of the resource or service throws any exception
     *          or unable to continue to process the request.
     */
    public void validate(PoliciesType policiesType) throws ServiceException {

        Policy[] policiesToAdd;
        try {
            policiesToAdd = (Policy[]) conv.unmarshal(policiesType);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        // The check applies only once the service is created, and only when the current
        // principal's name equals the domain name; in every other case validate accepts the tree.
        if (isCreated()) {
            // only built-in principal can access
            if (Domain.getCurrentDomain().getName().equals(SecurityCommonService.getCurrentPrincipal().getName())) {
                // check whether the current subject has the edit permission

                Permission editPermission = ConfigurationManager.getDynamicConfigPermission();

                Subject subject = SecurityCommonService.getCurrentSubject();
                // only policy context id "default"
                for (Policy policy : policiesToAdd) {
                    if (policy.getResourcePolicyIds().contains("default")
                            && PolicyContainer.authorize("default",
                                                         policy,
                                                         editPermission,
                                                         subject.getPrincipals().toArray(new Principal[0])))
                        continue;
                    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._51));
                }
            }
        }
    }

    /**
     * Set policies in the policy container from the jaxb policies element.
     *
     * @param policiesType jaxb policies element
     */
    public synchronized void setConfiguration(PoliciesType policiesType) {
        Policy[] policiesToAdd = null;
        try {
            policiesToAdd = (Policy[]) conv.unmarshal(policiesType);
        } catch (Exception e) {
        }

        // Before the service is created, no earlier policies are removed; only the new ones are
        // added.
        if (isCreated() && runtimeJaxbPolicies != null) {
            for (Policy policy : runtimeJaxbPolicies) {
                try {
                    policyContainer.removePolicy(policy);
                } catch (ServiceException e) {
                }
            }
        }
        try {
            policyContainer.addPoliciesFromArray(policiesToAdd);
        } catch (ServiceException e) {

        }
        // Both fields are replaced even when adding to the container threw.
        runtimePoliciesType = policiesType;
        runtimeJaxbPolicies = policiesToAdd;
    }

    /**
     * Generates policies.xml from the jaxb policies element at the given path.
     *
     * @param policiesType PoliciesType which is a jaxb element of policies.xml
     * @param xmlPath      full path of generated policies.xml
     * @throws Exception if the specified filepath is invalid or the element is unmarshalable.
     */
    public void writeXml(PoliciesType policiesType, String xmlPath) throws Exception {
        // Uses its own converter and the given path instead of theFile. The tree is turned into
        // Policy objects and written through the shared writer, which writes only on the master.
        File file = new File(xmlPath);
        XMLPoliciesConverter conv = new XMLPoliciesConverter();
        Object policiesToWrite = conv.unmarshal(policiesType);

        writePoliciesToRepository(conv, policiesToWrite, file);
    }

    /**
     * Returns a clone, so callers can edit it without changing the stored tree. A tree must first
     * have been read or set.
     */
    public PoliciesType getRuntimePoliciesType() throws JAXBException {
        return runtimePoliciesType.clonePoliciesType();
    }

    public PoliciesType getXmlPoliciesType() throws Exception {
        runtimePoliciesType = (PoliciesType) conv.getJAXBTypeFromFile(theFile);
        runtimeJaxbPolicies = (Policy[]) conv.unmarshal(runtimePoliciesType);
        return runtimePoliciesType;
    }

    public Object readPoliciesInRepository() throws ServiceException {
        if (theFile == null || !theFile.exists()) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
        }

        try {
            return (Policy[]) conv.unmarshal(theFile);
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
        }
    }

    public void writePoliciesToRepository(Object policies) throws ServiceException {
        writePoliciesToRepository(conv, policies, theFile);
    }

    private synchronized void writePoliciesToRepository(XMLPoliciesConverter converter, Object policies, File theFile) throws ServiceException {
        // Missing parent folders and an empty file are created even when this node is not master;
        // only the master then marshals the policies.
        makeRootDirs(theFile); //for preventing directory make failure
        try {
            if (!theFile.exists())
                theFile.createNewFile();

            if (SecurityInstaller.getEnvironment().master)
                converter.marshal(policies, theFile);
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
        }
    }

    /**
     * Creates ancestors from the top down. For /a/b/c/policies.xml where only /a exists, the
     * recursion reaches /a/b, creates it, then returns and creates /a/b/c.
     */
    private void makeRootDirs(File theFile) {
        File parentDir = theFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            makeRootDirs(parentDir);
            parentDir.mkdir();
        }
    }
}
