/*
 * Client-side RMI stub that forwards each WebContainerControl and EngineController call to a
 * remote object through the RemoteRef held in the inherited ref field. A static initializer
 * decides once per class load which of two wire protocols the eleven tabled methods use. On the
 * newer protocol, a reflected Method and a per-method hash go to ref.invoke. On the older one, a
 * RemoteCall is opened by index into the operations table, arguments are marshalled in parameter
 * order, and the result is read back before done releases the call. Every method rethrows
 * RuntimeException and RemoteException unchanged and wraps any other checked exception in
 * UnexpectedException.
 */
package jeus.servlet.common;

import java.lang.reflect.Method;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.management.j2ee.WebModule;
import jeus.security.base.Policy;
import jeus.server.EngineController;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;

public final class WebContainerControlImpl_Stub extends RemoteStub implements WebContainerControl, EngineController {
    /**
     * Fixed stream version for the stub's own serialized form; changing it makes stubs serialized
     * with the old value fail to deserialize against this class.
     */
    private static final long serialVersionUID = 2;

    /**
     * True only when the static initializer found the four-argument RemoteRef.invoke and every
     * Method lookup after it succeeded; false sends the tabled methods down the RemoteCall path.
     * Only the static initializer writes it.
     */
    private static boolean useNewInvoke;

    /**
     * Old-protocol operation table: the integer each method passes to ref.newCall is its index
     * here, from deployContext at 0 to undeployContext at 10. Inserting or reordering entries
     * changes which operation every later call names; the four methods at the end of the class
     * have no entry.
     */
    private static final Operation[] operations = {
            new Operation("javax.enterprise.deploy.spi.TargetModuleID deployContext(java.lang.String, java.util.List, jeus.servlet.deployment.descriptor.ContextDescriptor, jeus.security.base.Policy, java.lang.ClassLoader, jeus.management.j2ee.WebModule)"),
            new Operation("void down()"),
            new Operation("boolean execCommand(int, java.lang.String[])"),
            new Operation("jeus.servlet.deployment.descriptor.WebContainerDescriptor getConfigInfo(int, java.util.Hashtable)"),
            new Operation("java.util.Vector getConnectorNames()"),
            new Operation("java.util.Vector getContextGroupNames()"),
            new Operation("jeus.servlet.common.WebStaticInfo getStaticInfo()"),
            new Operation("java.util.Hashtable getThreadState(int, java.util.Vector)"),
            new Operation("void isWorking()"),
            new Operation("void setContainerConfig(int, java.util.Hashtable)"),
            new Operation("javax.management.ObjectName undeployContext(java.lang.String, java.lang.String)")
    };

    /**
     * Interface hash sent with every ref.newCall on the old protocol; the new path does not use
     * it.
     */
    private static final long interfaceHash = -1438006760284717351L;

    /**
     * Reflected interface methods handed to ref.invoke on the new protocol. They are read only
     * inside the useNewInvoke branch, so entries left null by a failed lookup in the static
     * initializer are never dereferenced.
     */
    private static Method $method_deployContext_0;
    private static Method $method_down_1;
    private static Method $method_execCommand_2;
    private static Method $method_getConfigInfo_3;
    private static Method $method_getConnectorNames_4;
    private static Method $method_getContextGroupNames_5;
    private static Method $method_getStaticInfo_6;
    private static Method $method_getThreadState_7;
    private static Method $method_isWorking_8;
    private static Method $method_setContainerConfig_9;
    private static Method $method_undeployContext_10;

    /**
     * Lazy cache of Class objects for the static initializer: each use tests the field and calls
     * classForName only while it is still null, so a class named in several lookups, such as
     * WebContainerControl or String, is loaded once.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class webContainerControlClass;
    static Class stringClass;
    static Class listClass;
    static Class contextDescriptorClass;
    static Class policyClass;
    static Class classLoaderClass;
    static Class webModuleClass;
    static Class engineControllerClass;
    static Class stringArrayClass;
    static Class hashtableClass;
    static Class vectorClass;

    static {
        try {
            // the 1.2 stub protocol is used only if RemoteRef offers invoke(Remote, Method, Object[], long)
            Class clazz = remoteRefClass != null ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"));
            // Parameter types of the probed invoke signature; the last slot uses Long.TYPE because
            // that parameter is a primitive long.
            Class[] cparams = new Class[4];
            cparams[0] = remoteClass != null ? remoteClass : (remoteClass = classForName("java.rmi.Remote"));
            cparams[1] = methodClass != null ? methodClass : (methodClass = classForName("java.lang.reflect.Method"));
            cparams[2] = objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"));
            cparams[3] = Long.TYPE;
            // The returned Method is discarded; the call is only a probe, and a
            // NoSuchMethodException jumps to the catch before useNewInvoke is set.
            clazz.getMethod("invoke", cparams);
            // Set before the per-method lookups, so a NoSuchMethodException from any of them still
            // lands in the catch below and turns the flag back to false.
            useNewInvoke = true;

            // Parameter types must match the interface declaration exactly and in order, or
            // getMethod throws NoSuchMethodException and the whole stub falls back to the old
            // protocol.
            $method_deployContext_0 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("deployContext", new Class[]{
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                    listClass != null ? listClass : (listClass = classForName("java.util.List")),
                    contextDescriptorClass != null ? contextDescriptorClass : (contextDescriptorClass = classForName("jeus.servlet.deployment.descriptor.ContextDescriptor")),
                    policyClass != null ? policyClass : (policyClass = classForName("jeus.security.base.Policy")),
                    classLoaderClass != null ? classLoaderClass : (classLoaderClass = classForName("java.lang.ClassLoader")),
                    webModuleClass != null ? webModuleClass : (webModuleClass = classForName("jeus.management.j2ee.WebModule"))
            });
            // down and isWorking are resolved on EngineController, every other tabled method on
            // WebContainerControl.
            $method_down_1 = (engineControllerClass != null ? engineControllerClass : (engineControllerClass = classForName("jeus.server.EngineController"))).getMethod("down", new Class[0]);

            // The int parameter is named with Integer.TYPE, not Integer.class, to match the
            // primitive in the declared signature.
            $method_execCommand_2 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("execCommand", new Class[]{
                    Integer.TYPE,
                    stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))
            });

            $method_getConfigInfo_3 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("getConfigInfo", new Class[]{
                    Integer.TYPE,
                    hashtableClass != null ? hashtableClass : (hashtableClass = classForName("java.util.Hashtable"))
            });

            $method_getConnectorNames_4 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("getConnectorNames", new Class[0]);

            $method_getContextGroupNames_5 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("getContextGroupNames", new Class[0]);

            $method_getStaticInfo_6 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("getStaticInfo", new Class[0]);

            $method_getThreadState_7 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("getThreadState", new Class[]{
                    Integer.TYPE,
                    vectorClass != null ? vectorClass : (vectorClass = classForName("java.util.Vector"))
            });

            $method_isWorking_8 = (engineControllerClass != null ? engineControllerClass : (engineControllerClass = classForName("jeus.server.EngineController"))).getMethod("isWorking", new Class[0]);

            $method_setContainerConfig_9 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("setContainerConfig", new Class[]{
                    Integer.TYPE,
                    hashtableClass != null ? hashtableClass : (hashtableClass = classForName("java.util.Hashtable"))
            });

            $method_undeployContext_10 = (webContainerControlClass != null ? webContainerControlClass : (webContainerControlClass = classForName("jeus.servlet.common.WebContainerControl"))).getMethod("undeployContext", new Class[]{
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
            });
        } catch (java.lang.NoSuchMethodException e) {
            // Fallback: the tabled methods now build RemoteCall objects from their operations
            // index and interfaceHash, while the four untabled methods still pass a Method to
            // ref.invoke.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves ref unset; every method dereferences ref, so the stub works only once a reference has
     * been supplied, as when RMI deserializes it.
     */
    public WebContainerControlImpl_Stub() {
    }

    /**
     * Binds the stub to the given remote reference, through which every call travels.
     */
    public WebContainerControlImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. That Error is not caught
     * by the static initializer's NoSuchMethodException handler, so a missing class makes
     * initialization of this stub fail instead of falling back.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public TargetModuleID deployContext(String container, List ctxList, ContextDescriptor ctxDesc, Policy policy, ClassLoader appClassLoader, WebModule module)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // New protocol: the six arguments are packed into an Object[] in parameter order,
                // and the long is this method's hash, which identifies the method to the remote
                // side.
                Object object = ref.invoke(this, $method_deployContext_0, new Object[]{container, ctxList, ctxDesc, policy, appClassLoader, module}, -1431461007136029018L);
                return (TargetModuleID) object;
            } else {
                // Old protocol: 0 is this method's index in operations.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    // Six objects are written in parameter order. An IOException becomes
                    // MarshalException, a RemoteException subclass, so it passes the outer catches
                    // unchanged.
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(container);
                    out.writeObject(ctxList);
                    out.writeObject(ctxDesc);
                    out.writeObject(policy);
                    out.writeObject(appClassLoader);
                    out.writeObject(module);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                // Runs the call; the result is then read from the same RemoteCall.
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    // done runs in finally, so the call is released whether reading the result
                    // succeeds or throws.
                    ref.done(call);
                }
                // A result that is not a TargetModuleID fails here with ClassCastException, which
                // the RuntimeException catch rethrows as is.
                return (TargetModuleID) object;
            }
        } catch (RuntimeException e) {
            // Runtime failures, including ClassCastException from the result casts, reach the
            // caller unwrapped.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // MarshalException and UnmarshalException raised above are RemoteExceptions, so they
            // leave through here unchanged.
            throw e;
        } catch (Exception e) {
            // Any other checked exception, for instance one raised by ref.invoke, is wrapped
            // because only RemoteException is declared.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void down()
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // No arguments: null stands for the empty argument array.
                ref.invoke(this, $method_down_1, null, -9074118343546327793L);
            } else {
                // With no arguments and no result, the old path only opens, invokes and releases
                // the call.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean execCommand(int execType, String params[])
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // execType is boxed with Integer.valueOf because the argument array holds only
                // references.
                Object object = ref.invoke(this, $method_execCommand_2, new Object[]{Integer.valueOf(execType), params}, 2813071150768801761L);
                // The Boolean is unboxed on return; a null result would throw
                // NullPointerException, which the RuntimeException catch passes on.
                return ((Boolean) object);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // On the old path, primitives travel unboxed: the int goes out with writeInt,
                    // and the boolean result comes back with readBoolean below.
                    out.writeInt(execType);
                    out.writeObject(params);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Only IOException is caught here, since readBoolean cannot throw
                    // ClassNotFoundException the way the readObject paths can.
                    $result = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public WebContainerDescriptor getConfigInfo(int wcType, java.util.Hashtable connTableInfo)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Same argument shape as execCommand, but the result is an object cast to
                // WebContainerDescriptor.
                Object object = ref.invoke(this, $method_getConfigInfo_3, new Object[]{Integer.valueOf(wcType), connTableInfo}, -5474054090619217070L);
                return (WebContainerDescriptor) object;
            } else {
                // Operation 3: the int is written raw, the Hashtable as an object.
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt(wcType);
                    out.writeObject(connTableInfo);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return (WebContainerDescriptor) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Vector getConnectorNames()
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // No arguments; the Vector comes back as an Object and is cast.
                Object object = ref.invoke(this, $method_getConnectorNames_4, null, 1102088551677060715L);
                return (Vector) object;
            } else {
                // Operation 4 writes no arguments, so the output stream is never opened before
                // invoke.
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return (Vector) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Vector getContextGroupNames()
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                Object object = ref.invoke(this, $method_getContextGroupNames_5, null, -4247294166644160617L);
                return (Vector) object;
            } else {
                // Operation 5, with the same steps as getConnectorNames.
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return (Vector) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public WebStaticInfo getStaticInfo()
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // A null result passes the cast and is returned as null.
                Object object = ref.invoke(this, $method_getStaticInfo_6, null, -5578732414291415168L);
                return (WebStaticInfo) object;
            } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return (WebStaticInfo) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public java.util.Hashtable getThreadState(int type, Vector threadList)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The Hashtable result is cast without checking its keys or values.
                Object object = ref.invoke(this, $method_getThreadState_7, new Object[]{Integer.valueOf(type), threadList}, 2428758151143773469L);
                return (java.util.Hashtable) object;
            } else {
                // Operation 7: the int is written raw, then the Vector as an object.
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt(type);
                    out.writeObject(threadList);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return (Hashtable) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void isWorking()
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // Nothing is returned; a normal return means the remote call completed, and any
                // failure arrives as an exception.
                ref.invoke(this, $method_isWorking_8, null, 2988046703461644420L);
            } else {
                // Operation 8, with the same no-argument, no-result sequence as down.
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setContainerConfig(int type, java.util.Hashtable args)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The value ref.invoke returns is ignored because the method is void.
                ref.invoke(this, $method_setContainerConfig_9, new Object[]{Integer.valueOf(type), args}, 779375758016541835L);
            } else {
                // Operation 9: arguments are marshalled but no result is read, so done follows
                // invoke directly.
                RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt(type);
                    out.writeObject(args);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public ObjectName undeployContext(String container, String context)
            throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                // The two strings are passed in parameter order: container first, then context.
                Object object = ref.invoke(this, $method_undeployContext_10, new Object[]{container, context}, 6971773569164382826L);
                return ((javax.management.ObjectName) object);
            } else {
                // Operation 10, the last entry of operations.
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeObject(container);
                    out.writeObject(context);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                Object object;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return ((ObjectName) object);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The engine's status. Only the 1.2 stub protocol reaches it: the operations table of the
     * older protocol has no entry for it.
     */
    public jeus.tool.common.StatusMonitorValue getStatus() throws java.rmi.RemoteException {
        try {
            // The Method is looked up on every call rather than cached in a static field. If it is
            // absent, the checked NoSuchMethodException is wrapped in UnexpectedException by the
            // last catch.
            Method method = EngineController.class.getMethod("getStatus", new Class[0]);
            // The result is cast straight to StatusMonitorValue.
            return (jeus.tool.common.StatusMonitorValue) ref.invoke(this, method, null, -7037202173570577663L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /** Reads the engine's thresholds again; the 1.2 stub protocol only, as getStatus. */
    public void updateThreshold() throws java.rmi.RemoteException {
        try {
            // Same per-call lookup as getStatus; the invoke result is dropped because the method
            // is void.
            Method method = EngineController.class.getMethod("updateThreshold", new Class[0]);
            ref.invoke(this, method, null, -473754671090702530L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    /** The container's statistics; the 1.2 stub protocol only, as getStatus. */
    public WebContainerInfo getContainerLog(int flags) throws java.rmi.RemoteException {
        try {
            // int.class names the primitive parameter, the same type as Integer.TYPE used in the
            // static initializer.
            Method method = WebContainerControl.class.getMethod("getContainerLog", new Class[]{int.class});
            // flags is boxed for the argument array.
            return (WebContainerInfo) ref.invoke(this, method, new Object[]{Integer.valueOf(flags)}, 6016916898286242803L);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /** The tools' runtime deployment of a context; the 1.2 stub protocol only, as getStatus. */
    public boolean deployContext(String ctxGroupName, ContextDescriptor ctxDesc,
            jeus.servlet.deployment.descriptor.WebAppDescriptor webAppDesc) throws java.rmi.RemoteException {
        try {
            // Overload of the tabled deployContext, told apart by its three parameter types, which
            // getMethod must receive in this order.
            Method method = WebContainerControl.class.getMethod("deployContext", new Class[]{String.class,
                    ContextDescriptor.class, jeus.servlet.deployment.descriptor.WebAppDescriptor.class});
            Object result = ref.invoke(this, method, new Object[]{ctxGroupName, ctxDesc, webAppDesc}, 5810714988481756975L);
            // The Boolean result is unboxed with booleanValue.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
