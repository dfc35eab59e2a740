/*
 * Holds session server and session manager settings read once from system properties, then, in a
 * static block, removes a set of session-related keys from the inherited jeusProperties. Java runs
 * static initializers in textual order, so every field above is assigned before any key is
 * removed.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusSessionManagerProperties extends JeusProperties {

    public static final int BACKUP_MAX_QUEUE = getIntSystemProperty("jeus.sessionserver.backupqueue.max", 40);

    public static final int BACKUP_SESSION_UNIT = getIntSystemProperty("jeus.sessionserver.backupunit", 10);

    public static final int DUMP_BACKUP_MAX_COUNT = getIntSystemProperty("jeus.sessionserver.dumpbackup.max", 100);

    public static final boolean IGNORE_FLOW_CONTROL = getBooleanSystemProperty("jeus.sessionserver.ignore.flowcontrol", true);

    /**
     * Stored as Boolean wrappers, like the next field, unlike the primitive flags around them.
     */
    public static final Boolean ALLOW_FAIL_BACK_SESSION = getBooleanSystemProperty("jeus.sessionmanager.failback.allow", false);
    public static final Boolean PREVENT_MIGRATION_SESSION = getBooleanSystemProperty("jeus.sessionmanager.prevent.migration", false);
    public static final boolean EXCLUDE_DAS_IN_CLUSTER = getBooleanSystemProperty("jeus.session.exclude.das.in.cluster", false);
    /**
     * A fixed constant that no property is read for.
     */
    public static final int BACKUP_SELECT_ALGORITHM = 0;
    public static final String SESSION_MANAGER_PROVIDER = getSystemProperty("jeus.servlet.sessionmanager.provider", null);

    static {
        // remove session-related keys from jeusProperties
        if(jeusProperties!=null) {
            // The removals run only when jeusProperties is not null, and they come after the
            // fields above were assigned, so they cannot change those values.
            jeusProperties.remove("jeus.sessionserver.ascyn");
            jeusProperties.remove("jeus.sessionserver.clientusenio");
            jeusProperties.remove("jeus.sessionserver.usessl");

            jeusProperties.remove("jeus.sessionserver.retrycount");
            jeusProperties.remove("jeus.sessionserver.writequeuelimit");
            jeusProperties.remove("jeus.sessionserver.writequeuerestart");
            jeusProperties.remove("jeus.sessionserver.sessionconsistent");
            jeusProperties.remove("jeus.sessionserver.memory.max");
            jeusProperties.remove("jeus.sessionserver.memory.passivationratio");
            jeusProperties.remove("jeus.sessionserver.memory.enablegc");
            jeusProperties.remove("jeus.sessionserver.recovery.trycount");
            jeusProperties.remove("jeus.sessionserver.io.retry");


            // This group matches keys read by the fields above; dumpbackup.max and
            // prevent.migration are also read above but are not removed.
            jeusProperties.remove("jeus.sessionserver.backupunit");
            jeusProperties.remove("jeus.sessionserver.backupqueue.max");
            jeusProperties.remove("jeus.servlet.sessionmanager.provider");
            jeusProperties.remove("jeus.session.exclude.das.in.cluster");
            jeusProperties.remove("jeus.sessionserver.ignore.flowcontrol");
            jeusProperties.remove("jeus.sessionmanager.failback.allow");
        }
    }
}
