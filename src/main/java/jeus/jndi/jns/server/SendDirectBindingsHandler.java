/*
 * On a member join, walks the local directory's replication items and sends each replicable direct
 * binding as a REPLICATE message to the group. Each message goes through the group service under
 * the naming message component name. The member is used only in the log line. Each message is
 * marked forced and not direct. A failing item is logged and the loop goes on to the next one.
 */
package jeus.jndi.jns.server;

import static jeus.util.message.JeusMessage_JNSServer.*;

import java.util.List;

import javax.naming.directory.Attributes;

import jeus.gms.JeusGMS;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.Message;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;

class SendDirectBindingsHandler implements Runnable {
    private JeusGMS gms;
    private String member;
    private static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.jndi.cluster");

    public SendDirectBindingsHandler(JeusGMS gms, String member) {
        this.gms = gms;
        this.member = member;
    }

    public void run() {
        // One Environment is reused; fromInt reloads it from each binding's flags before the flags
        // are changed.
        Environment env = new Environment();
        final DirService dirService = DirService.getDirService();

        if (logger.isLoggable(_52_LEVEL)) {
            logger.log(_52_LEVEL, _52, member);
        }

        List<Object[]> items = dirService.getReplicationItems();
        for (Object[] item : items) {
            // Each item holds the name, bound object, binding environment and attributes at
            // indexes 0 to 3.
            String name = (String)item[0];
            Object obj = item[1];
            Environment bindEnv = (Environment)item[2];
            Attributes attrs = (Attributes)item[3];
            try {
                // Only bindings made directly and judged replicable by JNDIUtil are sent.
                if (JNDIUtil.isReplicateBinding(obj, bindEnv) && bindEnv.getDirectBind()) {
                    env.fromInt(bindEnv.toInt());
                    env.setForcedBind(true);
                    env.setDirectBind(false);

                    Message replicateRequest;
                    replicateRequest = new Message(Message.REPLICATE, env, name, obj);
                    // Attributes go in slot 5 of the message only when the binding has them.
                    if (attrs != null) {
                        replicateRequest.put(5, attrs);
                    }

                    gms.sendMessage(JNSServer.JNS_SERVER_MSG_COMPONENT_NAME, (new Serializer()).serialize(replicateRequest));
                }
            } catch (Exception ex) {
                if (logger.isLoggable(_176_LEVEL)) {
                    logger.log(_176_LEVEL, _176, name, ex);
                }
            }
        }

        if (logger.isLoggable(_55_LEVEL)) {
            logger.log(_55_LEVEL, _55);
        }
    }
}
