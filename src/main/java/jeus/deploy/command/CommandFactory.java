/*
 * Maps each of the five deployment command types to a command class loaded by name when this class
 * is initialized, and builds commands from that map. createCommand reads the command type from the
 * parameter map, creates the mapped class through its no-argument constructor and passes the same
 * map to setParameters, so the map must hold every key the command reads.
 */
package jeus.deploy.command;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.deploy.shared.CommandType;

/**
 * This factory class is used to obtain specific command object.
 */
public class CommandFactory {

    private static final Map classesMap;
    static Class distributeCommandClass;
    static Class startCommandClass;
    static Class stopCommandClass;
    static Class redeployCommandClass;
    static Class undeployCommandClass;
    static {
        classesMap = new HashMap();
        // These static fields are still null when this block runs, so each ternary loads its class
        // by name and keeps it in the field.
        classesMap.put(CommandType.DISTRIBUTE,distributeCommandClass==null?
                (distributeCommandClass=classForName("jeus.deploy.command.DistributeCommand")):
                    distributeCommandClass);
        classesMap.put(CommandType.START,startCommandClass==null?
                (startCommandClass=classForName("jeus.deploy.command.StartCommand")):
                    startCommandClass);
        classesMap.put(CommandType.STOP,stopCommandClass==null?
                (stopCommandClass= classForName("jeus.deploy.command.StopCommand"))
                    :stopCommandClass);
        classesMap.put(CommandType.REDEPLOY,redeployCommandClass==null?
                (redeployCommandClass=classForName("jeus.deploy.command.RedeployCommand"))
                    : redeployCommandClass);
        classesMap.put(CommandType.UNDEPLOY,undeployCommandClass==null?
                (undeployCommandClass=classForName("jeus.deploy.command.UndeployCommand"))
                    : undeployCommandClass);
    }

    /**
     * Gets the command.
     * 
     * 
     * @param paramsMap
     *            the parameters map
     * 
     * @return the command
     */
    
    public static ICommand createCommand(Map paramsMap) {
        CommandType commandType = (CommandType) paramsMap
                .get("jeus.deploy.commmand.ICommand.CommandType");
        Class cmdClass = (Class) classesMap.get(commandType);

        try {
            // A type with no mapping gives a null class, and the resulting NullPointerException is
            // wrapped in CommandException, as are instantiation and access failures.
            ICommand command=(ICommand) cmdClass.newInstance();
            command.setParameters(paramsMap);
            return command;
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }
    
    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException ex) {
            // An unchecked error is used here so a missing command class can escape the static
            // initializer, with the original exception kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
