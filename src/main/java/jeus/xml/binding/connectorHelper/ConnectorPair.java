/*
 * Builds the deployment-time view of a resource adapter archive. getDescriptor reads the standard
 * connector descriptor and the runtime descriptor, and builds an empty runtime descriptor when the
 * runtime file can't be read. The constructor pairs each outbound connection definition with a
 * pool configuration and stores the results keyed by export name. In a generated setup each pool
 * is new and named after the module; otherwise the runtime descriptor's pools are matched by
 * position. The other accessors expose the adapter class, config properties, inbound listeners,
 * permissions and work manager settings.
 */
package jeus.xml.binding.connectorHelper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ConnectorRuntimeDDFile;
import jeus.xml.binding.j2ee.ConnectionDefinitionType;
import jeus.xml.binding.j2ee.Connector;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.OutboundResourceadapterType;
import jeus.xml.binding.j2ee.ResourceadapterType;
import jeus.xml.binding.jeusDD.ConnectionPoolType;
import jeus.xml.binding.jeusDD.JeusConnectorDd;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WorkerPoolType;

public class ConnectorPair {
  private String moduleName;

  private ResourceadapterType ra;

  private WorkerPoolDescriptor wmDesc;

  private Hashtable conDefs;

  public ConnectorPair(String moduleName, Connector rarJar, JeusConnectorDd rarDD, boolean generated)
      throws JAXBException {
    this.ra = rarJar.getResourceadapter();
    this.moduleName = moduleName;
    OutboundResourceadapterType outboundResourceAdapter = ra.getOutboundResourceadapter();
    // wmDesc is created only when use of a work manager is enabled; otherwise getWorkManagerDesc
    // returns null.
    if (rarDD.isUseWorkmanager()) {
      WorkerPoolType workerPool = rarDD.getWorkerPool();
      this.wmDesc = new WorkerPoolDescriptor(workerPool);
    }

    this.conDefs = new Hashtable();
    if (outboundResourceAdapter != null) {
      // Transaction support, reauthentication and mechanisms are adapter-wide and shared by every
      // definition; each pool may still replace the transaction value.
      String txSupport = outboundResourceAdapter.getTransactionSupport().getValue();
      boolean reauthenticate = outboundResourceAdapter.getReauthenticationSupport().isValue();
      List mechanisms = outboundResourceAdapter.getAuthenticationMechanism();

      List connectionDefinitions = outboundResourceAdapter.getConnectionDefinition();
      int len = connectionDefinitions.size();
      if (generated) {
        ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
        for (int i = 0; i < len; i++) {
          ConnectionPoolType out = objectFactory.createConnectionPoolType();
          // The first pool gets the bare module name and the others get an index suffix: module
          // "ra" with three definitions gives "ra", "ra1" and "ra2".
          out.setExportName(moduleName + ((i == 0) ? "" : i));
          addConnectionDef((ConnectionDefinitionType) connectionDefinitions.get(i), out, txSupport, reauthenticate,
              mechanisms);
        }
      } else {
        List outBounds = rarDD.getConnectionPool();
        // Definitions and pools are paired by list position, so the two lists must be the same
        // length, or construction fails.
        if (len == outBounds.size()) {
          for (int i = 0; i < len; i++)
            addConnectionDef((ConnectionDefinitionType) connectionDefinitions.get(i), (ConnectionPoolType) outBounds
                .get(i), txSupport, reauthenticate, mechanisms);

        } else
          throw new JAXBException("Have not matched number of definitions");
      }
    }
  }

  public void addConnectionDef(ConnectionDefinitionType conDefType, ConnectionPoolType outboundType, String txSupport,
                               boolean reauthenticate, List mechanisms) throws JAXBException {
    ConnectionDefinitionsDescriptor conDef = new ConnectionDefinitionsDescriptor(conDefType, outboundType, txSupport,
        reauthenticate, mechanisms);
    // A later definition with the same export name replaces the earlier one. The export name must
    // be non-null, because Hashtable rejects null keys.
    conDefs.put(conDef.getExportName(), conDef);
  }

  public Iterator getAllOutbounds() {
    // Hashtable does not define an iteration order, so callers shouldn't rely on it.
    return conDefs.values().iterator();
  }

  public WorkerPoolDescriptor getWorkManagerDesc() {
    return wmDesc;
  }

  public String getResourceAdapterClass() {

    FullyQualifiedClassType resourceAdapterClass = ra.getResourceadapterClass();
    if (resourceAdapterClass != null)
      return resourceAdapterClass.getValue();
    return null;
  }

  public List getResourceAdapterProperty() {
    return ra.getConfigProperty();
  }

  public List getMessageListenerDescriptor() {
    // Requires an inbound resource adapter with a message adapter; none of the links in this chain
    // is checked for null.
    return ra.getInboundResourceadapter().getMessageadapter().getMessagelistener();
  }

  public String getModuleName() {
    return moduleName;
  }

  public static ConnectorPair getDescriptor(FileArchive archive, String loaderModuleName) throws IOException,
      JAXBException {
    ConnectorDeploymentDescriptorFile jcaFile = new ConnectorDeploymentDescriptorFile();
    Connector rarJar = (Connector) jcaFile.getDeploymentDescriptor(archive);

    boolean generated = false;
    ConnectorRuntimeDDFile jcaDDFile = new ConnectorRuntimeDDFile();
    JeusConnectorDd rarDD;
    try {
      rarDD = (JeusConnectorDd) jcaDDFile.getDeploymentDescriptor(archive);
    } catch (IOException ioe) {
      ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
      rarDD = objectFactory.createJeusConnectorDd();
      rarDD.setModuleName(loaderModuleName);
      generated = true;
    }

    // In the fallback case the module name comes from the generated descriptor, which is
    // loaderModuleName.
    return new ConnectorPair(rarDD.getModuleName(), rarJar, rarDD, generated);
  }

  public List getJavaSecurityPermission() {
    return ra.getSecurityPermission();
  }
}
