/*
 * XA resource factory whose connection is a CoordinatorResource over a link to the transaction
 * manager named by the reference's first address. Closing does nothing.
 */
package jeus.transaction.logging;

import javax.naming.Reference;

import jeus.net.ConnectorException;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.root.CoordinatorResource;

public final class CoordinatorXAResourceFactory extends AbstractXAResourceFactory {
   public CoordinatorXAResourceFactory(Reference ref) {
      super(ref);
   }

   @Override
   public final void openConnection() throws ConnectorException {
      // The first RefAddr must carry a TMInfo; any other content fails this cast with
      // ClassCastException.
      TMInfo tmServer = (TMInfo) ref.get(0).getContent();

      // Obtains the link before the resource is built, so a ConnectorException here leaves
      // xaResource unchanged.
      TMServer.linkManager.getLink(tmServer);
      xaResource = new CoordinatorResource(TMServer.linkManager, tmServer);
   }

   @Override
   public final void closeConnection() {
   }
}
