/*
 * Keeps authorization policies in an XML file and loads them into the inherited in-memory
 * policyContainer. doCreate resolves the file from the "filename-policies" property, or from a
 * default path under the base security configuration directory and domain name. If that file is
 * missing, it falls back to the SYSTEM_DOMAIN policies file. After the superclass is created,
 * doCreate records principal and policy class names on the domain, builds the XML converter, and
 * loads the file only when the container is empty. Writes reach the file only on the master node
 * and only when the file already exists. doSave writes nothing, so file contents change only
 * through writePoliciesToRepository.
 */
package jeus.security.impl.aznrep;

import java.io.File;

import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class CustomPolicyFileRealmAuthorizationRepositoryService extends DistributedMemoryAuthorizationRepositoryService
{
        /**
         * Resolved once in doCreate and never re-resolved, so it may name a file that does not
         * exist.
         */
        private java.io.File theFile;

        /**
         * Built in doCreate with the configured class names; every read and write method here
         * needs doCreate to have completed.
         */
        private XMLCustomPoliciesConverter conv;

        protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    	String filename = getProperty("filename-policies");
  		
    		String baseDir =
    			NameAndPathUtil
    				.getPathWithEndingSeparator(SecurityInstaller
    						.getEnvironment().baseSecurityConfigurationDirectory);
    		
    		if (filename == null)
    			filename =
    				baseDir
    					+ NameAndPathUtil
    						.getPathWithEndingSeparator(getDomain()
    								.getName())
    					+ "policies.xml";

    	theFile = new File(filename);

    	// fall back to the SYSTEM_DOMAIN policies file
    	if (!theFile.exists()) {
    		// The fallback also replaces an explicit filename that does not exist, and the
    		// fallback file itself may also be missing.
    		theFile =
    			new File(baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "policies.xml");
    	}

    	// The superclass is created before policyContainer is checked below.
    	super.doCreate();

    	try {
	        		// Each class name falls back to its Constants default when the property is
	        		// absent.
	        		String userPrincipalClassName = getProperty("UserPrincipalClassName", Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME);
	        		String rolePrincipalClassName = getProperty("RolePrincipalClassName", Constants.DEFAULT_ROLE_PRINCIPAL_IMPL_CLASSNAME);
	        		String policyClassName = getProperty("PolicyClassName", Constants.DEFAULT_POLICY_IMPL_CLASSNAME);

    		// The domain gets the same class names the converter uses, so parsed and created
    		// objects use matching types.
    		getDomain().setPolicyClassName(policyClassName);
    		getDomain().setUserPrincipalClassName(userPrincipalClassName);
    		getDomain().setRolePrincipalClassName(rolePrincipalClassName);

    		conv = new XMLCustomPoliciesConverter(policyClassName, userPrincipalClassName, rolePrincipalClassName);

    			// When the container already holds policies, they are kept and the file is not
    			// read.
    			if (policyContainer.isEmpty())
        		refreshRead();
        } catch (Exception e) {
    		// Any failure above, including a failed file read, surfaces as one ServiceException
    		// naming this class.
    		throw new ServiceException(ErrorMsgManager
    			.getErrorStringMessage(JeusMessage_Security_Exception._32,
    					getClass().getName()), e);
    	}
    }

    protected void doDestroy() {
    		super.doDestroy();
	}

    /**
     * Synchronized on this instance, so the add and both remove overrides run one at a time.
     */
    protected synchronized void doAddPolicy(Policy policy, boolean localAdd)
    		throws ServiceException, jeus.security.base.SecurityException {
    	super.doAddPolicy(policy, localAdd);
    }

    protected synchronized void doRemovePolicy(Policy policy, boolean localRemove)
		throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(policy, localRemove);

}

    protected synchronized void doRemovePolicy(String contextId, boolean localRemove)
		throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(contextId, localRemove);

	}

    /**
     * Saving does not touch the file.
     */
    protected void doSave() throws ServiceException {
	}

    /**
     * Writes only the policy named "default", and only on the master node with an existing file.
     */
    private void refreshWrite() throws ServiceException {
    	if (theFile == null || !theFile.exists())
    		return; // nothing to write to without an existing file
    	try {
				if (!SecurityInstaller.getEnvironment().master)
					return;

				try {
					Policy p = policyContainer.getPolicy("default");
					if (p != null)
    	       conv.marshal(new Policy[]{p}, theFile);
				} catch (PolicyNotExistsException p) { }

    	} catch (Exception e) {
    		throw new ServiceException(ErrorMsgManager
    				.getErrorStringMessage(
    						JeusMessage_Security_Exception._46, theFile
    									.getAbsolutePath()), e);
    	}
    }

    private void refreshRead() throws ServiceException {
    	// A missing file is only logged; unmarshal is still attempted, and its failure becomes the
    	// ServiceException below.
    	if ((theFile == null || !theFile.exists()) &&
    			LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
    		LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL,
    				JeusMessage_Security._46);

    	try {
    		// The container is cleared before parsing, so a failed read leaves it empty.
    		policyContainer.clearPolicies();

				Policy[] policies = (Policy[])conv.unmarshal(theFile);

    		policyContainer.addPoliciesFromArray(policies);
    	} catch (Exception e) {
    		throw new ServiceException(
    				ErrorMsgManager.
					getErrorStringMessage(
							JeusMessage_Security_Exception._29, theFile
									.getAbsolutePath()), e);
    	}
    }

    /**
     * Parses the file into a Policy array without changing policyContainer.
     */
    public Object readPoliciesInRepository() throws ServiceException {
		if ((theFile == null || !theFile.exists()) &&
				LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL))
			LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL,
					JeusMessage_Security._46);

		try {
		return (Policy[])conv.unmarshal(theFile);
		} catch (Exception e) {
			throw new ServiceException(
					ErrorMsgManager.
					getErrorStringMessage(
							JeusMessage_Security_Exception._29, theFile
									.getAbsolutePath()), e);
		}
	}

	public void writePoliciesToRepository(Object policies) throws ServiceException {
		if (theFile == null || !theFile.exists())
    		return; // nothing to write to without an existing file
    	try {
				// On a non-master node, the call returns without writing and without error.
				if (!SecurityInstaller.getEnvironment().master)
					return;

    	       conv.marshal(policies, theFile);
    	} catch (Exception e) {
    		throw new ServiceException(ErrorMsgManager
    				.getErrorStringMessage(
    						JeusMessage_Security_Exception._46, theFile
    									.getAbsolutePath()), e);
    	}
    }

}
