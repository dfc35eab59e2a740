/*
 * Overrides two behaviours of SessionManager. Session updates are pushed to each node object
 * directly instead of through pooled SCPRequestThread jobs. Each accepted connection is handled on
 * its own thread, which reads a header int, a sequence number and an opcode. One opcode registers
 * a peer node and keeps its socket open. Another applies a single session update and then closes
 * the socket.
 */
package jeus.servlet.session;

import java.net.Socket;
import java.util.Enumeration;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.util.RMIDeserializer;
import jeus.servlet.util.RMISerializer;

public class SessionManager2 extends SessionManager {
  public SessionManager2(SessionClusterDescriptor desc, SessionContainerClustered container) {
    super(desc, container);
  }
  
  /**
   * Sends to every configured node in clusteredNodes, not only the active IDs in nodeList;
   * nodeList only decides whether anything is sent at all.
   */
  public void updateRemoteSession(HttpSessionClustered httpSession) {
    if (nodeList.isEmpty())
      return;
    VirtualClusterNode node;
    Enumeration nodes = clusteredNodes.elements();
    while (nodes.hasMoreElements()) {
      node = (VirtualClusterNode) nodes.nextElement();
      node.updateRemoteSession(httpSession);
    }
  }           
  
  /**
   * A new thread per socket keeps the accept loop in run() from blocking on a slow peer.
   */
  public void registerClusterNode(Socket soc) {
    final Socket socket = soc;

    Runnable runner = new Runnable() {
      public void run() {
        RMISerializer output = null;
        RMIDeserializer input = null;

        int sequence = 0;
        int opcode = 0;

        boolean success = false;
        String errMsg = null;
        String nodeId = null;
        String remoteNodeId = null;

        try {
          output = new RMISerializer(socket.getOutputStream());
          input = new RMIDeserializer(socket.getInputStream(), WebContainerManager.STANDALONE_MODE);
        } catch (Exception e) {
          logger.log(2749, e, 1);
          socketClose(socket);
          return;
        }

        try {
          // protocol magic number
          int magic = input.readInt();
          // On a header mismatch the socket is closed without any reply.
          if (magic != 721124) {
            logger.log(2750,
                new String[] {String.valueOf(magic)}, 1);
            socketClose(socket, input, output);
            return;
          }

          sequence = input.readInt();
          opcode = input.readInt();
          if (opcode == 1) {
            nodeId = input.readUTF();
            remoteNodeId = input.readUTF();

            // The first ID must equal this node's own host:port:group ID built in the constructor.
            if (nodeId != null && nodeId.equals(thisNodeId)) {
              success = true;
            } else {
              logger.log(2751, new String[] {nodeId},
                  1);
              socketClose(socket, input, output);
              return;
            }

            // The reply echoes the header value and the request's sequence number, so the peer can
            // match it to its request.
            output.writeInt(721124);
            output.writeInt(sequence);
            if (success) {
              output.writeInt(102);
              output.flush();
              VirtualClusterNode node = (VirtualClusterNode) clusteredNodes
                  .get(remoteNodeId);
              // The listen thread takes over the open socket, and nodeInitialize later adds the
              // node to nodeList once node.initialize() succeeds.
              if (node != null) {
                node.createSCPListenThread(socket, input, output);
                nodeInitialize(node);
              } else {
                socketClose(socket, input, output);
              }
            }
          } else if (opcode == 2) {
            SCPListenThread.updateRemoteSession(input, output, sessionContainer, sequence);
            socketClose(socket, input, output);
          } else {
            logger.log(2752,
                new String[] {String.valueOf(opcode)}, 1);
            socketClose(socket, input, output);
            return;
          }
        } catch (Exception e) {
          // Every failure closes all three streams, but only the two handled opcodes are logged.
          if (opcode == 1) {
            logger.log(2753, e, 1);
          } else if (opcode == 2) {
            logger.log(2754, e, 1);
          }
          socketClose(socket, input, output);
          return;
        }
      }
    };
    Thread regThread = new Thread(runner);
    regThread.start();
  }
}
