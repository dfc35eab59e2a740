/*
 * Client-side RMI proxy that forwards each call on the EJB server controller and engine controller
 * interfaces to a remote object through the inherited RemoteRef. The static block decides once,
 * when the class loads, which calling style to use. If the reference type offers invoke(Remote,
 * Method, Object[], long), each method passes a resolved Method and a per-method hash. Otherwise
 * each method opens a RemoteCall by operation index and interface hash, writes its arguments and
 * reads any result itself. The operations table, useNewInvoke and the Method fields are static and
 * shared by all instances, and the private ones are assigned only in the static block. Every
 * method ends with the same mapping: runtime and remote exceptions pass through unchanged, and any
 * other exception is wrapped in UnexpectedException.
 */
package jeus.ejb.ejbserver;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.server.EngineController;
import jeus.tool.common.StatusMonitorValue;

/**
 * 
 * This class is EJB statub implementation.
 * This class is implements EngineController interface.
 * 
 */
public final class EJBServerControllerImpl_Stub extends RemoteStub implements EJBServerController, EngineController {
    /**
     * Operation table for the legacy call path. Each method passes its position here to newCall,
     * from 0 for checkAlive through 16 for updateThreshold. Entries must therefore stay in this
     * order, and inserting or reordering one would send calls to the wrong remote method. The
     * entries run alphabetically by method name, with the overloads of deploy and reload side by
     * side.
     */
    private static final Operation[] operations = { new Operation("void checkAlive()"),
            new Operation("java.lang.String compile(java.lang.String)"),
            new Operation("void deploy(java.lang.String, boolean, boolean)"),
            new Operation("void deploy(jeus.descriptor.ejb.EJBModDescriptor, boolean, boolean)"),
            new Operation("void deployInEAR(java.lang.String, java.lang.String, boolean)"), new Operation("void down()"),
            new Operation("java.util.ArrayList getBeanList(java.lang.String)[]"),
            new Operation("jeus.ejb.ejbserver.containerinfo.EJBInfo getEJBInfo()"),
            new Operation("java.util.Vector getModuleList()"),
            new Operation("jeus.tool.common.StatusMonitorValue getStatus()"), new Operation("void isWorking()"),
            new Operation("void reload(java.lang.String, boolean)"),
            new Operation("void reload(jeus.descriptor.ejb.EJBModDescriptor, boolean)"),
            new Operation("void resume(java.lang.String)"), new Operation("void suspend(java.lang.String)"),
            new Operation("void undeploy(java.lang.String, boolean)"), new Operation("void updateThreshold()") };

    /**
     * Hash of the whole remote interface, sent with the operation index on the legacy path so the
     * receiving side can check that this stub matches the interface it serves.
     */
    private static final long interfaceHash = 3318480711572973279L;

    /**
     * Fixed serialization version for the stub itself, which is a RemoteStub and so reaches
     * clients by serialization.
     */
    private static final long serialVersionUID = 2;

    /**
     * True only when RemoteRef has the four-argument invoke and every Method lookup in the static
     * block succeeds. When false, every method takes the operations and newCall path. It stays
     * false until the static block sets it.
     */
    private static boolean useNewInvoke;

    /**
     * Used only when useNewInvoke is true, like every other Method field here; otherwise it may
     * remain null.
     */
    private static java.lang.reflect.Method $method_checkAlive_0;

    private static java.lang.reflect.Method $method_compile_1;

    /**
     * String overload of deploy; the descriptor overload is kept separately in the next field.
     */
    private static java.lang.reflect.Method $method_deploy_2;

    private static java.lang.reflect.Method $method_deploy_3;

    private static java.lang.reflect.Method $method_deployInEAR_4;

    /**
     * Looked up on EngineController rather than EJBServerController, as are getStatus, isWorking
     * and updateThreshold.
     */
    private static java.lang.reflect.Method $method_down_5;

    private static java.lang.reflect.Method $method_getBeanList_6;

    private static java.lang.reflect.Method $method_getEJBInfo_7;

    private static java.lang.reflect.Method $method_getModuleList_8;

    private static java.lang.reflect.Method $method_getStatus_9;

    private static java.lang.reflect.Method $method_isWorking_10;

    /**
     * String overload of reload; the descriptor overload follows.
     */
    private static java.lang.reflect.Method $method_reload_11;

    private static java.lang.reflect.Method $method_reload_12;

    private static java.lang.reflect.Method $method_resume_13;

    private static java.lang.reflect.Method $method_suspend_14;

    private static java.lang.reflect.Method $method_undeploy_15;

    private static java.lang.reflect.Method $method_updateThreshold_16;

    /**
     * Class objects cached lazily by the static block. Each use there tests for null, loads the
     * class through classForName on first use and reuses it afterwards, so a class named many
     * times is loaded once.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    /**
     * Source interface for 13 of the 17 Method lookups; the other four come from
     * engineControllerClass.
     */
    static Class ejbServerControllerClass;
    static Class stringClass;
    static Class ejbModDescriptorClass;
    static Class engineControllerClass;
    static {
        // Probes RemoteRef for invoke(Remote, Method, Object[], long). When the reference type
        // lacks it, getMethod throws NoSuchMethodException and control jumps to the catch, leaving
        // every Method field null.
        try {
            ((remoteRefClass == null) ? remoteRefClass = classForName("java.rmi.server.RemoteRef")
                    : remoteRefClass).getMethod("invoke", new Class[] {
                    (remoteClass == null) ? remoteClass = classForName("java.rmi.Remote")
                            : remoteClass,
                    (methodClass == null) ? methodClass = classForName("java.lang.reflect.Method")
                            : methodClass,
                    (objectArrayClass == null) ? objectArrayClass = classForName("[Ljava.lang.Object;")
                            : objectArrayClass, long.class });
            // Set before the Method lookups. If any later getMethod fails, the catch resets it to
            // false, so the reflective path is used only when all seventeen Methods have resolved.
            useNewInvoke = true;

            // Each lookup names exact parameter types, with Boolean.TYPE for primitive boolean
            // parameters. This lets overloads such as the two deploy methods resolve to distinct
            // Method objects; Boolean.class would not match them.
            $method_checkAlive_0 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("checkAlive", new Class[] {});
            $method_compile_1 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("compile", new Class[] { (stringClass == null) ? stringClass = classForName("java.lang.String")
                    : stringClass });
            $method_deploy_2 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("deploy", new Class[] {
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass,
                    Boolean.TYPE, Boolean.TYPE });
            // Descriptor overload of deploy, told apart from the String overload only by its first
            // parameter type.
            $method_deploy_3 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("deploy", new Class[] {
                    (ejbModDescriptorClass == null) ? ejbModDescriptorClass = classForName("jeus.descriptor.ejb.EJBModDescriptor")
                            : ejbModDescriptorClass, Boolean.TYPE, Boolean.TYPE });
            $method_deployInEAR_4 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("deployInEAR", new Class[] {
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass,
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass,
                    Boolean.TYPE });
            // getMethod on EngineController finds only methods declared on or inherited by that
            // interface, so this lookup and the three like it depend on EngineController declaring
            // them.
            $method_down_5 = ((engineControllerClass == null) ? engineControllerClass = classForName("jeus.server.EngineController")
                    : engineControllerClass).getMethod("down", new Class[] {});
            $method_getBeanList_6 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("getBeanList", new Class[] { (stringClass == null) ? stringClass = classForName("java.lang.String")
                    : stringClass });
            $method_getEJBInfo_7 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("getEJBInfo", new Class[] {});
            $method_getModuleList_8 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("getModuleList", new Class[] {});
            $method_getStatus_9 = ((engineControllerClass == null) ? engineControllerClass = classForName("jeus.server.EngineController")
                    : engineControllerClass).getMethod("getStatus", new Class[] {});
            $method_isWorking_10 = ((engineControllerClass == null) ? engineControllerClass = classForName("jeus.server.EngineController")
                    : engineControllerClass).getMethod("isWorking", new Class[] {});
            $method_reload_11 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("reload", new Class[] {
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass,
                    Boolean.TYPE });
            // Descriptor overload of reload, matched by EJBModDescriptor plus one primitive
            // boolean.
            $method_reload_12 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("reload", new Class[] {
                    (ejbModDescriptorClass == null) ? ejbModDescriptorClass = classForName("jeus.descriptor.ejb.EJBModDescriptor")
                            : ejbModDescriptorClass, Boolean.TYPE });
            $method_resume_13 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("resume", new Class[] { (stringClass == null) ? stringClass = classForName("java.lang.String")
                    : stringClass });
            $method_suspend_14 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("suspend", new Class[] {
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass });
            $method_undeploy_15 = ((ejbServerControllerClass == null) ? ejbServerControllerClass = classForName("jeus.ejb.ejbserver.EJBServerController")
                    : ejbServerControllerClass).getMethod("undeploy", new Class[] {
                    (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass,
                    Boolean.TYPE });
            $method_updateThreshold_16 = ((engineControllerClass == null) ? engineControllerClass = classForName("jeus.server.EngineController")
                    : engineControllerClass).getMethod("updateThreshold", new Class[] {});
        } catch (java.lang.NoSuchMethodException ex) {
            // Falls back to the legacy path for all methods, even when only one lookup failed. A
            // missing class is not handled here: classForName raises NoClassDefFoundError, which
            // is not a NoSuchMethodException and so makes class initialization fail.
            useNewInvoke = false;
        }
    }

    /** Creates a new instance of EJBServerControllerImpl_Stub */
    public EJBServerControllerImpl_Stub() {
    }

    /**
     * Binds the stub to the given remote reference. The superclass keeps it as the ref field that
     * every method below calls through.
     */
    public EJBServerControllerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Sends a call with no arguments and no result. On the legacy path nothing is written or read,
     * so invoke is followed directly by done. On the reflective path a null argument array stands
     * for no arguments.
     */
    public void checkAlive() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The long literal is this method's own hash, passed with the Method so the remote
                // side can tell which method to run. Every method uses a different one.
                ref.invoke(this, $method_checkAlive_0, null, -4048688445602382207L);
            } else {
                // Index 0 picks the checkAlive entry of operations.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                ref.invoke(call);
                // done ends the call once the exchange has finished.
                ref.done(call);
            }
        } catch (RuntimeException ex0) {
            // Runtime and remote exceptions pass through unchanged, including the MarshalException
            // and UnmarshalException thrown by these methods. These clauses must come before the
            // Exception clause, which would otherwise wrap them too.
            throw ex0;
        } catch (RemoteException ex0) {
            throw ex0;
        } catch (Exception ex0) {
            // Any remaining checked exception, including those allowed by the reflective invoke's
            // throws Exception, is wrapped. Callers therefore see only RemoteException subtypes or
            // unchecked exceptions.
            throw new UnexpectedException("undeclared checked exception", ex0);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error. This lets it sit
     * inside the expressions of the static block without a try of its own, and a missing class
     * there makes class initialization fail.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex0) {
            throw new NoClassDefFoundError(ex0.getMessage());
        }
    }

    /**
     * Both paths return the remote String. The reflective invoke hands back an Object that is cast
     * here, and the legacy path writes the argument, invokes, and reads the reply from the call's
     * input stream.
     */
    public String compile(String param1) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                return (java.lang.String) ref.invoke(this, $method_compile_1, new Object[] { param1 },
                        9180098772707939931L);
            }

            // Index 1 picks the compile entry; the argument must be written before invoke sends
            // the call.
            RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(param1);
            } catch (IOException ex1) {
                // Failure while writing arguments becomes MarshalException, a RemoteException, so
                // the outer catch passes it through unchanged.
                throw new MarshalException("error marshalling arguments", ex1);
            }
            // Sends the call and waits for the reply; the result is then read from the same call's
            // input stream.
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                // Reads exactly one object, the return value. ClassNotFoundException here means a
                // class in the returned object graph cannot be loaded on this side.
                Object obj = in.readObject();
                return (java.lang.String) obj;
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                // done sits in finally so the call ends whether the result was read or
                // unmarshalling failed. It must run after the read because the result comes from
                // the call's stream.
                ref.done(call);
            }
        } catch (RuntimeException ex3) {
            throw ex3;
        } catch (RemoteException ex3) {
            throw ex3;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    /**
     * The primitive flags are boxed for the reflective Object[] argument array. The legacy path
     * writes them with writeBoolean after the String, and the order of writes must match the order
     * the remote side reads them.
     */
    public void deploy(String param1, boolean param2, boolean param3) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_deploy_2, new Object[] { param1, new Boolean(param2), new Boolean(param3) },
                        319302012717863349L);
            } else {
                // Index 2 is the String overload and index 3 the descriptor overload; only these
                // positions tell the two apart on this path.
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeBoolean(param2);
                    out.writeBoolean(param3);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Works like the String overload, but the descriptor object is serialized as the first
     * argument. It must therefore be serializable for the call to marshal on either path.
     */
    public void deploy(jeus.descriptor.ejb.EJBModDescriptor param1, boolean param2, boolean param3)
                    throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                // Uses the descriptor overload's own Method and hash, so a mix-up with the String
                // overload's hash would reach the wrong remote method.
                ref.invoke(this, $method_deploy_3, new Object[] { param1, new Boolean(param2), new Boolean(param3) },
                        -2910112939852898097L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeBoolean(param2);
                    out.writeBoolean(param3);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Both String arguments are written in parameter order and then the flag. Swapping the two
     * writeObject calls would swap the two names on the remote side without any error here.
     */
    public void deployInEAR(String param1, String param2, boolean param3) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_deployInEAR_4, new Object[] { param1, param2, new Boolean(param3) },
                        -7274999262085232004L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeObject(param2);
                    out.writeBoolean(param3);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Same no-argument pattern as checkAlive at index 5, with its Method taken from
     * EngineController.
     */
    public void down() throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_down_5, null, -9074118343546327793L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex0) {
            throw ex0;
        } catch (Exception ex0) {
            throw new UnexpectedException("undeclared checked exception", ex0);
        }
    }

    /**
     * The reply is cast to an array of ArrayList. Any other type makes the cast throw
     * ClassCastException, which passes through as a RuntimeException, while a null reply is
     * returned as null.
     */
    public java.util.ArrayList[] getBeanList(String param1) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                return (java.util.ArrayList[]) ref.invoke(this, $method_getBeanList_6, new Object[] { param1 },
                        -4954428797876369227L);
            }

            // Index 6 picks the getBeanList entry; the single String argument is written before
            // invoke.
            RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
            try {
                ObjectOutput out = call.getOutputStream();
                out.writeObject(param1);
            } catch (IOException ex1) {
                throw new MarshalException("error marshalling arguments", ex1);
            }
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                Object obj = in.readObject();
                return (java.util.ArrayList[]) obj;
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException ex3) {
            throw ex3;
        } catch (RemoteException ex3) {
            throw ex3;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    /**
     * There is no argument to write, so the legacy path goes straight from newCall to invoke and
     * then reads back the EJBInfo at index 7.
     */
    public EJBInfo getEJBInfo() throws RemoteException {
        try {
            if (useNewInvoke) {
                return (EJBInfo) ref.invoke(this, $method_getEJBInfo_7, null, 1838956091779980530L);
            }

            RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                Object obj = in.readObject();
                return (jeus.ejb.ejbserver.containerinfo.EJBInfo) obj;
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException ex3) {
            throw ex3;
        } catch (RemoteException ex3) {
            throw ex3;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    /**
     * Same result-only pattern at index 8. The reply is cast to Vector, so a null reply comes back
     * as null.
     */
    public java.util.Vector getModuleList() throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                return (java.util.Vector) ref.invoke(this, $method_getModuleList_8, null, -6838767996448514865L);
            }

            RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                Object obj = in.readObject();
                return (java.util.Vector) obj;
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException ex3) {
            throw ex3;
        } catch (RemoteException ex3) {
            throw ex3;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    /**
     * Resolved from EngineController; it reads one StatusMonitorValue back at index 9.
     */
    public jeus.tool.common.StatusMonitorValue getStatus() throws RemoteException {
        try {
            if (useNewInvoke) {
                return (StatusMonitorValue) ref.invoke(this, $method_getStatus_9, null, -7037202173570577663L);
            }

            RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
            ref.invoke(call);
            try {
                ObjectInput in = call.getInputStream();
                Object obj = in.readObject();
                return (jeus.tool.common.StatusMonitorValue) obj;
            } catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } catch (ClassNotFoundException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            } finally {
                ref.done(call);
            }
        } catch (RuntimeException ex3) {
            throw ex3;
        } catch (RemoteException ex3) {
            throw ex3;
        } catch (Exception ex3) {
            throw new UnexpectedException("undeclared checked exception", ex3);
        }
    }

    /**
     * Returns nothing, so a caller learns the outcome only from whether it throws. Index 10 on the
     * legacy path.
     */
    public void isWorking() throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_isWorking_10, null, 2988046703461644420L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex0) {
            throw ex0;
        } catch (Exception ex0) {
            throw new UnexpectedException("undeclared checked exception", ex0);
        }
    }

    /**
     * Writes the String and then the flag at index 11. The reflective path boxes the flag into the
     * argument array instead.
     */
    public void reload(String param1, boolean param2) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_reload_11, new Object[] { param1, new Boolean(param2) },
                        -7952566856069529381L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeBoolean(param2);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Descriptor counterpart of reload at index 12; the descriptor is written as an object before
     * the flag.
     */
    public void reload(jeus.descriptor.ejb.EJBModDescriptor param1, boolean param2)
                    throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_reload_12, new Object[] { param1, new Boolean(param2) },
                        1492138516091502250L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeBoolean(param2);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Sends one String argument at index 13 with no result to read.
     */
    public void resume(String param1) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_resume_13, new Object[] { param1 }, -174137511119117205L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Same one-argument shape as resume, at index 14 with its own hash.
     */
    public void suspend(String param1) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_suspend_14, new Object[] { param1 }, -4594272670318371547L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * Writes the String and then the flag at index 15; the two writes must keep this order.
     */
    public void undeploy(String param1, boolean param2) throws RemoteException, EJBServerException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_undeploy_15, new Object[] { param1, new Boolean(param2) },
                        -8525336849088624206L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(param1);
                    out.writeBoolean(param2);
                } catch (IOException ex1) {
                    throw new MarshalException("error marshalling arguments", ex1);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex2) {
            throw ex2;
        } catch (RemoteException ex2) {
            throw ex2;
        } catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }

    /**
     * No-argument call at index 16, the last entry of operations, with its Method taken from
     * EngineController.
     */
    public void updateThreshold() throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_updateThreshold_16, null, -473754671090702530L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex0) {
            throw ex0;
        } catch (RemoteException ex0) {
            throw ex0;
        } catch (Exception ex0) {
            throw new UnexpectedException("undeclared checked exception", ex0);
        }
    }
}
