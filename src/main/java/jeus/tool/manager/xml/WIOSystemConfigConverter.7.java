package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;
import jeus.descriptor.extresource.ExtResourceDescriptor;
import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.jeusserver.BackupSessionRouterDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.SessionRouterDescriptor;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.JeusPort;

/**
 * Builds XMLTree elements for the session server, session router, naming server and external
 * resources from their descriptor objects.
 */
public class WIOSystemConfigConverter extends XMLConverter
{
	
	/**
	 * Writes a session-server element with its pooling settings and one session-manager child per
	 * descriptor under nodeTree. A null config writes nothing.
	 */
	private void constructSessionServerTree(XMLTree nodeTree, SessionServerConfig ssDesc)
	{
		if (ssDesc == null) return;

		XMLTree sessionTree = new XMLTree("session-server");

		XMLUtil.constructSubtreeDefault(sessionTree, "resolution",  String.valueOf(ssDesc.getResolution()), "60000");

		XMLTree smConnectionPoolTree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "min", String.valueOf(ssDesc.getPoolMin()), "5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "max", String.valueOf(ssDesc.getPoolMax()), "15");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "step", String.valueOf(ssDesc.getPoolStep()), "5");
		XMLUtil.constructSubtreeDefault(smConnectionPoolTree, "period", String.valueOf(ssDesc.getPoolResizePeriod()), "60000");

		// Attached only when at least one pooling child was written, so the output never holds an
		// empty pooling element.
		if (smConnectionPoolTree.getElementCount() > 0) {
			sessionTree.addElement(smConnectionPoolTree);
		}

		// The default port comes from JeusPort.SessionServer rather than a literal.
		XMLUtil.constructSubtreeDefault(sessionTree, "port", String.valueOf(ssDesc.getPort()), String.valueOf(JeusPort.SessionServer));
		XMLUtil.constructSubtreeDefault(sessionTree, "buffer-size", String.valueOf(ssDesc.getBufferSize()), "20480");
		XMLUtil.constructSubtreeDefault(sessionTree, "backlog-size", String.valueOf(ssDesc.getBackLogSize()), "50");

		Vector sessionManagers = ssDesc.getSessionManagerDescs();

		if (sessionManagers != null)
		{
			Enumeration enumeration = sessionManagers.elements();

			while (enumeration.hasMoreElements())
			{
				SessionManagerDescriptor sessionManager = (SessionManagerDescriptor) enumeration.nextElement();
				XMLTree sessionManagerTree = new XMLTree("session-manager");

				// The name must be non-null, since equals is called on it. An empty name simply
				// leaves out the name element.
				if (!sessionManager.getName().equals("")) {
					XMLUtil.constructSubtree(sessionManagerTree, "name", sessionManager.getName());
				}

				XMLUtil.constructStrictSubtree(sessionManagerTree, "multi-session", sessionManager.getMultiSession());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "passivation-to", String.valueOf(sessionManager.getPassivationTO()), "-1");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "removal-to", String.valueOf(sessionManager.getRemovalTO()), "-1");
				XMLUtil.constructStrictSubtree(sessionManagerTree, "file-db-path", sessionManager.getFileDBPath());
				XMLUtil.constructStrictSubtree(sessionManagerTree, "file-db-name", sessionManager.getFileDBName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "min-hole", String.valueOf(sessionManager.getMinHole()),
								   "1000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "packing-rate", String.valueOf(sessionManager.getPackingRate()), "0.5");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "check-to", String.valueOf(sessionManager.getCheckTO()), "30000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "recovery-mode", sessionManager.getRecoveryMode(), "active-only");		
							
				XMLUtil.constructStrictSubtree(sessionManagerTree, "backup-name", sessionManager.getBackupName());
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "backup-trigger",
				    String.valueOf(sessionManager.getBackupTrigger()),
				    "1000");
				XMLUtil.constructSubtreeDefault(sessionManagerTree, "operation-to",
				    String.valueOf(sessionManager.getOperationTO()), "30000");		
				
				sessionTree.addElement(sessionManagerTree);
			}

			// The session-server element is attached only inside this branch, so when
			// getSessionManagerDescs returns null the whole element is dropped, including the
			// resolution, pooling, port, buffer and backlog values built above.
			nodeTree.addElement(sessionTree);
		}
	}

	//write node tree's session-router-config
	private void constructSessionRouterTree(XMLTree nodeTree, SessionRouterConfigDescriptor srConfigDes)
	{
		if (srConfigDes == null) return;

		XMLTree srConfigTree = new XMLTree("session-router-config");
		// The port is passed through String.valueOf, which never yields null, so it has no default
		// to fall back on.
		XMLUtil.constructStrictSubtree(srConfigTree, "port", String.valueOf(srConfigDes.getPort()));
		XMLUtil.constructSubtreeDefault(srConfigTree,
										"connect-timeout",
										String.valueOf(srConfigDes.getConnectTimeout()),
										"60000");
		XMLUtil.constructSubtreeDefault(srConfigTree,
										"read-timeout",
										String.valueOf(srConfigDes.getReadTimeout()),
										"60000");
        XMLUtil.constructSubtreeDefault(srConfigTree, "backup-trigger", 
        						String.valueOf(srConfigDes.getBackupTrigger()), 
        						"1000");
	    XMLUtil.constructSubtreeDefault(srConfigTree, "check-to", 
						    String.valueOf(srConfigDes.getCheckTo()),
						    "30000");
		XMLUtil.constructSubtreeDefault(srConfigTree, "check-level", srConfigDes.getCheckLevel(), "set");

        FileDBDescriptor fileDBDes = srConfigDes.getFileDB();

        if (fileDBDes != null)
        {
            XMLTree fileDBTree = new XMLTree("file-db");

            XMLUtil.constructSubtreeDefault(fileDBTree,
                                            "startup-clear-to",
                                            String.valueOf(fileDBDes.getStartupClearTo()),
                                            "86400000");
           XMLUtil.constructStrictSubtree(fileDBTree, "file-db-path", fileDBDes.getPath());
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                            "passivation-to",
                                            String.valueOf(fileDBDes.getPassivationTo()),
                                            "-1");
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                           "min-hole",
                                           String.valueOf(fileDBDes.getMinHole()),
                                           "1000");
           XMLUtil.constructSubtreeDefault(fileDBTree,
                                           "packing-rate",
                                           String.valueOf(fileDBDes.getPackingRate()),
                                           "0.5");

            // file-db is added whenever the descriptor exists, with no check that any child was
            // written.
            srConfigTree.addElement(fileDBTree);
        }

        // session-routers
		Vector sessionRouters = srConfigDes.getSessionRouters();

		if (sessionRouters != null)
		{
			Enumeration enumeration = sessionRouters.elements();

			while (enumeration.hasMoreElements())
			{
				SessionRouterDescriptor srDes = (SessionRouterDescriptor) enumeration.nextElement();
				XMLTree srTree = new XMLTree("session-router");

				// servlet-engine-name required
				XMLUtil.constructStrictSubtree(srTree, "servlet-engine-name", srDes.getServletEngineName());

				//file-db
				FileDBDescriptor srFileDBDes = srDes.getFileDb();
				if (srFileDBDes != null)
                {
                    XMLTree srFileDBTree = new XMLTree("file-db");

                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "startup-clear-to",
                                                    String.valueOf(srFileDBDes.getStartupClearTo()),
                                                    "86400000");
					XMLUtil.constructStrictSubtree(srFileDBTree, "file-db-path", srFileDBDes.getPath());
					XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "passivation-to",
                                                    String.valueOf(srFileDBDes.getPassivationTo()),
                                                    "-1");
                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "min-hole",
                                                    String.valueOf(srFileDBDes.getMinHole()),
                                                    "1000");
                    XMLUtil.constructSubtreeDefault(srFileDBTree,
                                                    "packing-rate",
                                                    String.valueOf(srFileDBDes.getPackingRate()),
                                                    "0.5");

                    srTree.addElement(srFileDBTree);
                }

				//backup-session-router
				BackupSessionRouterDescriptor backupSrDes = srDes.getBackupSessionRouter();
				// The backup router is written only for a positive port, so a port of 0 or below
				// omits it even when the node and engine names are set.
				if (backupSrDes != null && backupSrDes.getPort() > 0)
				{
					XMLTree srFileDBTree = new XMLTree("backup-session-router");

					XMLUtil.constructStrictSubtree(srFileDBTree, "port", String.valueOf(backupSrDes.getPort()));
					XMLUtil.constructStrictSubtree(srFileDBTree, "node-name", backupSrDes.getNodeName());
					XMLUtil.constructStrictSubtree(srFileDBTree, "servlet-engine-name", backupSrDes.getServletEngineName());

					srTree.addElement(srFileDBTree);
				}
				srConfigTree.addElement(srTree);
			}
		}

		// Unlike session-server, this element is added whenever srConfigDes is non-null, even when
		// the router list is null or empty.
		nodeTree.addElement(srConfigTree);
	}

	/**
	 * Writes naming-server with server and local sub-elements, each with its own pooling defaults.
	 * A null descriptor writes nothing.
	 */
	public void constructJNDITree(XMLTree xmlTree, JNDIServerDescriptor nsDesc)
	{
		if (nsDesc == null) {
			return;
		}

		// Naming Server
		XMLTree nsConfigTree = new XMLTree("naming-server");

		// Server Configuration
		XMLTree serverNsTree = new XMLTree("server");

		// The default is the string form of false, so it compares against "false".
		XMLUtil.constructSubtreeDefault(serverNsTree, "export-cos-naming", String.valueOf(nsDesc.getExportCosNaming()), String.valueOf(false));
		XMLUtil.constructSubtreeDefault(serverNsTree, "resolution", String.valueOf(nsDesc.getServerResolution()), "60000");
		XMLUtil.constructSubtreeDefault(serverNsTree, "buffer-size", String.valueOf(nsDesc.getServerBufferSize()), "20480");
		XMLUtil.constructSubtreeDefault(serverNsTree, "backlog-size", String.valueOf(nsDesc.getServerBackLogSize()), "50");

		// Server thread pool
		XMLTree threadTree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(threadTree, "min", String.valueOf(nsDesc.getServerPoolMin()), "5");
		XMLUtil.constructSubtreeDefault(threadTree, "max", String.valueOf(nsDesc.getServerPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(threadTree, "step", String.valueOf(nsDesc.getServerPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(threadTree, "period", String.valueOf(nsDesc.getServerPoolPeriod()), "60000");

		if (threadTree.getElementCount() > 0) {
			serverNsTree.addElement(threadTree);
		}

		if (serverNsTree.getElementCount() > 0) {
			nsConfigTree.addElement(serverNsTree);
		}

		// Local Configuration
		XMLTree localNsTree = new XMLTree("local");

		XMLUtil.constructSubtreeDefault(localNsTree, "resolution", String.valueOf(nsDesc.getLocalResolution()), "60000");
		XMLUtil.constructSubtreeDefault(localNsTree, "buffer-size", String.valueOf(nsDesc.getLocalBufferSize()), "20480");

		// Local thread pool
		XMLTree thread2Tree = new XMLTree("pooling");
		XMLUtil.constructSubtreeDefault(thread2Tree, "min", String.valueOf(nsDesc.getLocalPoolMin()), "3");
		XMLUtil.constructSubtreeDefault(thread2Tree, "max", String.valueOf(nsDesc.getLocalPoolMax()), "10");
		XMLUtil.constructSubtreeDefault(thread2Tree, "step", String.valueOf(nsDesc.getLocalPoolStep()), "1");
		XMLUtil.constructSubtreeDefault(thread2Tree, "period", String.valueOf(nsDesc.getLocalPoolPeriod()), "60000");

		if (thread2Tree.getElementCount() > 0) {
			localNsTree.addElement(thread2Tree);
		}

		if (localNsTree.getElementCount() > 0) {
			nsConfigTree.addElement(localNsTree);
		}

		// naming-server is added only when the server or local part produced children, so a
		// descriptor whose values leave both empty writes nothing.
		if (nsConfigTree.getElementCount() > 0) {
			xmlTree.addElement(nsConfigTree);
		}
	}

	/**
	 * Returns null for a null list. Otherwise it returns an external-source tree with one child
	 * per recognised descriptor, in list order.
	 */
	XMLTree getExtSourceTree(Vector extSources) throws XMLConverterException {
		if (extSources == null) return null;

		XMLTree extSourceTree = new XMLTree("external-source");
		Enumeration enumeration = extSources.elements();

		while (enumeration.hasMoreElements()) {
			ExtResourceDescriptor extResDesc = (ExtResourceDescriptor) enumeration.nextElement();

			if (extResDesc instanceof IBMMQJMSDescriptor) {
				IBMMQJMSDescriptor desc = (IBMMQJMSDescriptor) extResDesc;
				int type = desc.getResourceType();
				XMLTree ibmmqTree = new XMLTree("IBMMQ");

				// A type of 0 means it was never set. The exception ends the whole call, so
				// resources already converted in earlier iterations are not returned either.
				if (type == 0)  // the type was never set
				{
					throw new XMLConverterException(5158,
							new String[] { "TYPE", "setting required" });
				}

				// Only types 1 to 8 get a child element. Any other non-zero type still adds an
				// empty IBMMQ element to the output.
				if (desc.getResourceType() == 1)  // IBM-QCF
				{
					XMLTree QCFTree = new XMLTree("IBM-QCF");
					fillExtXMLTree(QCFTree, desc);
					ibmmqTree.addElement(QCFTree);
				}
				else if (desc.getResourceType() == 2)  // IBM-TCF
				{
					XMLTree TCFTree = new XMLTree("IBM-TCF");
					fillExtXMLTree(TCFTree, desc);
					ibmmqTree.addElement(TCFTree);
				}
				else if (desc.getResourceType() == 3)  // IBM-Q
				{
					XMLTree QTree = new XMLTree("IBM-Q");
					fillExtXMLTree(QTree, desc);
					ibmmqTree.addElement(QTree);
				}
				else if (desc.getResourceType() == 4)  // IBM-T
				{
					XMLTree TTree = new XMLTree("IBM-T");
					fillExtXMLTree(TTree, desc);
					ibmmqTree.addElement(TTree);
				}
				else if (desc.getResourceType() == 5)  // IBM-XAQCF
				{
					XMLTree XAQCFTree = new XMLTree("IBM-XAQCF");
					fillExtXMLTree(XAQCFTree, desc);
					ibmmqTree.addElement(XAQCFTree);
				}
				else if (desc.getResourceType() == 6)  // IBM-XATCF
				{
					XMLTree XATCFTree = new XMLTree("IBM-XATCF");
					fillExtXMLTree(XATCFTree, desc);
					ibmmqTree.addElement(XATCFTree);
				}
				else if (desc.getResourceType() == 7)  // IBM-LOCALXAQCF
				{
					XMLTree LOCALXAQCFTree = new XMLTree("IBM-LOCALXAQCF");
					fillExtXMLTree(LOCALXAQCFTree, desc);
					ibmmqTree.addElement(LOCALXAQCFTree);
				}
				else if (desc.getResourceType() == 8)  // IBM-LOCALXATCF
				{
					XMLTree LOCALXATCFTree = new XMLTree("IBM-LOCALXATCF");
					fillExtXMLTree(LOCALXATCFTree, desc);
					ibmmqTree.addElement(LOCALXATCFTree);
				}
				extSourceTree.addElement(ibmmqTree);
			}

			// Tested independently of the other two types. A descriptor matching none of the three
			// produces no output for that entry.
			if (extResDesc instanceof TmaxDescriptor) {
				TmaxDescriptor desc = (TmaxDescriptor) extResDesc;
				XMLTree tmaxTree = new XMLTree("tmax");

				XMLUtil.constructSubtree(tmaxTree, "export-name", desc.getExportName());
				XMLUtil.constructSubtree(tmaxTree, "host-name", desc.getHostName());
				// The port and the four timeouts below use constructSubtree, which is given no
				// default value to compare against.
				XMLUtil.constructSubtree(tmaxTree, "port", String.valueOf(desc.getPort()));
				XMLUtil.constructStrictSubtree(tmaxTree, "backup-host-name", desc.getBackupHostName());
				XMLUtil.constructSubtreeDefault(tmaxTree, "backup-port", String.valueOf(desc.getBackupPort()), "0");

				XMLTree tmaxConnTree = new XMLTree("tmax-connection-pool");

				XMLTree poolingTree = new XMLTree("pooling");
				XMLUtil.constructSubtreeDefault(poolingTree, "min", String.valueOf(desc.getMin()), "2");
				XMLUtil.constructSubtreeDefault(poolingTree, "max", String.valueOf(desc.getMax()), "10");
				XMLUtil.constructSubtreeDefault(poolingTree, "step", String.valueOf(desc.getStep()), "2");
				XMLUtil.constructSubtreeDefault(poolingTree, "period", String.valueOf(desc.getResizingPeriod()), "1800000");

				if (poolingTree.getElementCount() > 0) {
					tmaxConnTree.addElement(poolingTree);
				}

				// wait-free-connection appears only when waiting is on, and then enable-wait is
				// always written as true.
				if (desc.getWaiting() == true) {
					XMLTree waitFreeConnTree = new XMLTree("wait-free-connection");
					XMLUtil.constructSubtree(waitFreeConnTree, "enable-wait", "true");

					XMLUtil.constructSubtreeDefault(waitFreeConnTree, "wait-time", String.valueOf(desc.getWaitingTime()), "10000");
					tmaxConnTree.addElement(waitFreeConnTree);
				}

				if (tmaxConnTree.getElementCount() > 0) {
					tmaxTree.addElement(tmaxConnTree);
				}

				Vector backups = desc.getBackupDelegate();

				// getBackupDelegate must return a non-null Vector whose entries are Strings, or
				// this call or the cast below throws. An empty Vector writes no backup-delegate
				// element.
				if (backups.size() > 0) {
					XMLTree backupTree = new XMLTree("backup-delegate");

					for (int i = 0; i < backups.size(); i++) {
						String addr = (String) backups.elementAt(i);
						XMLUtil.constructStrictSubtree(backupTree, "tmax-address", addr);
					}
					tmaxTree.addElement(backupTree);
				}

				// Construct tmax-security
				XMLTree securityTree = new XMLTree("tmax-security");

				// securityTree was created just above, so this branch always runs and
				// tmax-security is appended without the element-count check used for pooling.
				if (securityTree != null) {
					XMLUtil.constructStrictSubtree(securityTree, "user-name", desc.getUserName());
					XMLUtil.constructStrictSubtree(securityTree, "user-password", desc.getUserPasswd());
					XMLUtil.constructStrictSubtree(securityTree, "domain-name", desc.getDomainName());
					XMLUtil.constructStrictSubtree(securityTree, "domain-password", desc.getDomainPasswd());

					tmaxTree.addElement(securityTree);
				}

				XMLUtil.constructSubtree(tmaxTree, "service-timeout", String.valueOf(desc.getServiceTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "transaction-timeout", String.valueOf(desc.getTransactionTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "transaction-block-timeout", String.valueOf(desc.getTxBlockTimeout()));
				XMLUtil.constructSubtree(tmaxTree, "connection-timeout", String.valueOf(desc.getConnectionTimeout()));

				extSourceTree.addElement(tmaxTree);
			}

			if (extResDesc instanceof SonicMQJMSDescriptor) {
				SonicMQJMSDescriptor desc = (SonicMQJMSDescriptor) extResDesc;
				int type = desc.getResourceType();
				XMLTree sonicTree = new XMLTree("SONICMQ");

				// An unset type aborts the conversion with the same error code and arguments as
				// the IBM MQ branch.
				if (type == 0)  // the type was never set
				{
					throw new XMLConverterException(5158,
							new String[] { "TYPE", "setting required" });
				}

				// Same mapping as the IBM MQ branch: 1 to 8 select the child element, and any
				// other non-zero type yields an empty SONICMQ element.
				if (desc.getResourceType() == 1)  // SONIC-QCF
				{
					XMLTree QCFTree = new XMLTree("SONIC-QCF");
					fillExtSonicTree(QCFTree, desc);
					sonicTree.addElement(QCFTree);
				}
				else if (desc.getResourceType() == 2)  // SONIC-TCF
				{
					XMLTree TCFTree = new XMLTree("SONIC-TCF");
					fillExtSonicTree(TCFTree, desc);
					sonicTree.addElement(TCFTree);
				}
				else if (desc.getResourceType() == 3)  // SONIC-Q
				{
					XMLTree QTree = new XMLTree("SONIC-Q");
					fillExtSonicTree(QTree, desc);
					sonicTree.addElement(QTree);
				}
				else if (desc.getResourceType() == 4)  // SONIC-T
				{
					XMLTree TTree = new XMLTree("SONIC-T");
					fillExtSonicTree(TTree, desc);
					sonicTree.addElement(TTree);
				}
				else if (desc.getResourceType() == 5)  // SONIC-XAQCF
				{
					XMLTree XAQCFTree = new XMLTree("SONIC-XAQCF");
					fillExtSonicTree(XAQCFTree, desc);
					sonicTree.addElement(XAQCFTree);
				}
				else if (desc.getResourceType() == 6)  // SONIC-XATCF
				{
					XMLTree XATCFTree = new XMLTree("SONIC-XATCF");
					fillExtSonicTree(XATCFTree, desc);
					sonicTree.addElement(XATCFTree);
				}
				else if (desc.getResourceType() == 7)  // SONIC-LOCALXAQCF
				{
					XMLTree LOCALXAQCFTree = new XMLTree("SONIC-LOCALXAQCF");
					fillExtSonicTree(LOCALXAQCFTree, desc);
					sonicTree.addElement(LOCALXAQCFTree);
				}
				else if (desc.getResourceType() == 8)  // SONIC-LOCALXATCF
				{
					XMLTree LOCALXATCFTree = new XMLTree("SONIC-LOCALXATCF");
					fillExtSonicTree(LOCALXATCFTree, desc);
					sonicTree.addElement(LOCALXATCFTree);
				}
				extSourceTree.addElement(sonicTree);
			}
		}

		return extSourceTree;
	}

}
