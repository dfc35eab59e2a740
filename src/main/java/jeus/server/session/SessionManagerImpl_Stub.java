/*
 * Client-side proxy for SessionManager that forwards each interface call to a remote object
 * through the RemoteRef inherited from RemoteStub. A static initializer checks whether RemoteRef
 * offers the reflective invoke(Remote, Method, Object[], long); if it does, it resolves one Method
 * per interface operation and sets useNewInvoke. Each public method then takes one of two paths:
 * the reflective invoke with a per-method hash, or the older newCall/invoke/done sequence, which
 * addresses the operation by its index in the operations table plus interfaceHash and streams the
 * arguments and result by hand. On either path, RuntimeException and RemoteException reach the
 * caller unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package jeus.server.session;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Distributed session's Stub
 * 
 */
public final class SessionManagerImpl_Stub extends RemoteStub implements jeus.server.session.SessionManager {

    /**
     * Operation table for the stream-based path. Each method passes a fixed index into it (0 for
     * the two-argument addSession through 15 for setRemovalTO), so the order of entries must not
     * change. For example, getAllSessionsSize passes 5, which selects "int getAllSessionsSize()".
     * Array return types are written after the parameter list, as in "byte
     * getSession(java.lang.Object)[]".
     */
    private static final Operation[] operations = { new Operation("void addSession(java.lang.Object, byte[])"),
            new Operation("void addSession(java.lang.Object, byte[], int)"), new Operation("void alive()"),
            new Operation("void dumpBackup(java.util.Vector)"), new Operation("int getActiveSessionsSize()"),
            new Operation("int getAllSessionsSize()"), new Operation("java.util.Vector getBackupData()"),
            new Operation("int getPassivateSessionsSize()"), new Operation("byte getServletSession(java.lang.Object)[]"),
            new Operation("byte getSession(java.lang.Object)[]"), new Operation("boolean isRecovery()"),
            new Operation("void removeSession(java.lang.Object)"), new Operation("void setBackupTrigger(int)"),
            new Operation("void setCheckTO(int)"), new Operation("void setPassivationTO(int)"),
            new Operation("void setRemovalTO(int)") };

    /**
     * Sent with every newCall on the stream-based path to identify the whole interface. The
     * reflective path uses per-method hashes instead and never reads this value.
     */
    private static final long interfaceHash = -8896033253274882550L;

    /**
     * RemoteStub instances are serializable, so changing this value breaks deserialization of
     * stubs that were serialized with the current value.
     */
    private static final long serialVersionUID = 2;

    /**
     * Decided once, during class initialization, and read by every public method to pick the
     * invocation path. It ends up false if any reflective lookup in the static block fails.
     */
    private static boolean useNewInvoke;

    /**
     * The Method fields are assigned only in the static block after the invoke probe succeeds.
     * They are read only when useNewInvoke is true, so they are never used while unresolved.
     */
    private static Method addSessionMethod;

    private static Method addSessionWithIntMethod;

    private static Method aliveMethod;

    private static Method dumpBackupMethod;

    private static Method getActiveSessionsSizeMethod;

    private static Method getAllSessionsSizeMethod;

    private static Method getBackupDataMethod;

    private static Method getPassivateSessionsSizeMethod;

    private static Method getServletSessionMethod;

    private static Method getSessionMethod;

    private static Method isRecoveryMethod;

    private static Method removeSessionMethod;

    private static Method setBackupTriggerMethod;

    private static Method setCheckTOMethod;

    private static Method setPassivationTOMethod;

    private static Method setRemovalTOMethod;
    /**
     * Class objects shared by the static block. Each is loaded through loadClass the first time
     * the ternary finds it null and is reused by every later lookup.
     */
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class sessionManagerClass;
    static Class objectClass;
    static Class byteArrayClass;
    static Class vectorClass;

    static {
        // The first getMethod call is the capability probe. If RemoteRef lacks the four-argument
        // invoke, NoSuchMethodException goes straight to the catch before any Method field is set.
        try {
            Class cl = (remoteRefClass != null) ? remoteRefClass : (remoteRefClass = loadClass("java.rmi.server.RemoteRef"));

            cl.getMethod("invoke", new Class[] { (remoteClass != null) ? remoteClass : (remoteClass = loadClass("java.rmi.Remote")),
                    (methodClass != null) ? methodClass : (methodClass = loadClass("java.lang.reflect.Method")),
                    (objectArrayClass != null) ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;")),
                    Long.TYPE });

            // Set to true before the SessionManager methods are resolved. If any later getMethod
            // throws NoSuchMethodException, the catch sets it back to false, so a partly filled
            // set of Method fields is never used.
            useNewInvoke = true;

            // The two addSession overloads are told apart only by their parameter arrays: (Object,
            // byte[]) here and (Object, byte[], int) below, where the int parameter is
            // Integer.TYPE.
            addSessionMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager")))
                    .getMethod("addSession", new Class[] { (objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object")),
                            (byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")) });

            addSessionWithIntMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("addSession",
                    new Class[] { (objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object")),
                            (byteArrayClass != null) ? byteArrayClass : (byteArrayClass = loadClass("[B")), Integer.TYPE });

            aliveMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("alive", new Class[] {});

            dumpBackupMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("dumpBackup", new Class[] { (vectorClass != null) ? vectorClass
                    : (vectorClass = loadClass("java.util.Vector")) });

            getActiveSessionsSizeMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("getActiveSessionsSize", new Class[] {});

            getAllSessionsSizeMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("getAllSessionsSize", new Class[] {});

            getBackupDataMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("getBackupData", new Class[] {});

            getPassivateSessionsSizeMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager")))
                    .getMethod("getPassivateSessionsSize", new Class[] {});

            getServletSessionMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("getServletSession",
                    new Class[] { (objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object")) });

            getSessionMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("getSession",
                    new Class[] { (objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object")) });

            isRecoveryMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("isRecovery", new Class[] {});

            removeSessionMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("removeSession",
                    new Class[] { (objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object")) });

            setBackupTriggerMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("setBackupTrigger",
                    new Class[] { Integer.TYPE });

            setCheckTOMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("setCheckTO", new Class[] { Integer.TYPE });

            setPassivationTOMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("setPassivationTO",
                    new Class[] { Integer.TYPE });

            setRemovalTOMethod = ((sessionManagerClass != null) ? sessionManagerClass : (sessionManagerClass = loadClass("jeus.server.session.SessionManager"))).getMethod("setRemovalTO",
                    new Class[] { Integer.TYPE });

        } catch (NoSuchMethodException e) {
            // Falls back to the stream-based protocol for every method. Only NoSuchMethodException
            // is caught here; a NoClassDefFoundError from loadClass still fails class
            // initialization.
            useNewInvoke = false;
        }
    }

    /**
     * Leaves the inherited ref null. Calling a remote method on such an instance fails when ref is
     * dereferenced, and that NullPointerException is rethrown as a RuntimeException.
     */
    public SessionManagerImpl_Stub() {
    }

    /**
     * Every remote call made by this stub goes through the RemoteRef given here.
     */
    public SessionManagerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * The reflective path packs id and data into an argument array. The stream path opens call 0
     * and writes id and then data; the remote side reads them in that same order.
     */
    public void addSession(Object id, byte[] data) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, addSessionMethod, new Object[] { id, data }, -8569001141680888799L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(id);
                    out.writeObject(data);
                } catch (IOException e) {
                    // Marshalling fails before the request is sent. MarshalException is a
                    // RemoteException, so the outer catch passes it through unchanged.
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the request and waits for completion. For a void method nothing is read
                // back, and done then releases the call.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addSession(Object id, byte[] data, int timeToLiveSec) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The int argument is boxed as an Integer because the reflective invoke takes an
                // Object array.
                ref.invoke(this, addSessionWithIntMethod, new Object[] { id, data, new Integer(timeToLiveSec) }, 7553136439352020028L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(id);
                    out.writeObject(data);
                    // The stream path writes the int as a primitive after the two objects, in
                    // parameter order.
                    out.writeInt(timeToLiveSec);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void alive() throws RemoteException {
        try {
            if (useNewInvoke) {
                // A method with no parameters passes null rather than an empty argument array.
                ref.invoke(this, aliveMethod, null, 5851155665014416956L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);

                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the static
     * block's NoSuchMethodException catch does not handle it, and class initialization fails.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void dumpBackup(Vector data) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, dumpBackupMethod, new Object[] { data }, 1578445362530418197L);
            } else {
                // Call index 3 selects "void dumpBackup(java.util.Vector)"; the whole Vector is
                // then written as one object.
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(data);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getActiveSessionsSize() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective invoke returns the primitive result boxed as an Integer, which is
                // unboxed here.
                Object $result = ref.invoke(this, getActiveSessionsSizeMethod, null, -7808528543874087099L);
                return ((Integer) $result).intValue();
            } else {
                // Index 4 selects "int getActiveSessionsSize()". There are no arguments, so invoke
                // is called at once, without opening the output stream.
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);

                // The result can only be read after invoke. The finally block calls done even when
                // reading the result throws.
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    // Read with readInt because the return type is a primitive int.
                    return in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getAllSessionsSize() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Same pattern as getActiveSessionsSize, under a different method hash and with
                // operation index 5.
                Object $result = ref.invoke(this, getAllSessionsSizeMethod, null, 7031617292113949331L);
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);

                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    return in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Vector getBackupData() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective result is cast straight to Vector.
                Object $result = ref.invoke(this, getBackupDataMethod, null, -8754223323177898188L);
                return ((Vector) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);

                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    // readObject can throw ClassNotFoundException if a class inside the Vector
                    // cannot be loaded locally. Both that and IOException become
                    // UnmarshalException.
                    return ((Vector) in.readObject());
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getPassivateSessionsSize() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Operation index 7 on the stream path. The int result is unboxed on the
                // reflective path and read with readInt otherwise.
                Object $result = ref.invoke(this, getPassivateSessionsSizeMethod, null, 4064055118265801260L);
                return ((Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);

                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    return in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public byte[] getServletSession(Object id) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The session id is sent as an Object, and the byte array returned is passed to
                // the caller as it arrives.
                Object $result = ref.invoke(this, getServletSessionMethod, new Object[] { id }, 6314352750825169371L);
                return ((byte[]) $result);
            } else {
                // Index 8 selects "byte getServletSession(java.lang.Object)[]". Unlike the
                // no-argument getters, this one writes the argument before invoke and reads the
                // result after it.
                RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(id);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    return ((byte[]) in.readObject());
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public byte[] getSession(Object id) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Same flow as getServletSession, under operation index 9 and a different method
                // hash.
                Object $result = ref.invoke(this, getSessionMethod, new Object[] { id }, 1208156934520374987L);
                return ((byte[]) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(id);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    // The result is read as a whole object and cast to byte[]. A failure to read
                    // or resolve it becomes UnmarshalException, and done still runs.
                    return ((byte[]) in.readObject());
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean isRecovery() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective path returns a Boolean, which is unboxed. The stream path reads a
                // primitive with readBoolean.
                Object $result = ref.invoke(this, isRecoveryMethod, null, -895554354654389084L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);

                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();

                    return in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeSession(Object id) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Operation index 11. Only the id is sent, and nothing is returned.
                ref.invoke(this, removeSessionMethod, new Object[] { id }, -5497832971067837889L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeObject(id);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setBackupTrigger(int t) throws RemoteException {
        try {
            if (useNewInvoke) {
                // setBackupTrigger and the three timeout setters below share one shape. On the
                // reflective path the int is boxed; on the stream path it is written with
                // writeInt. They use operation indexes 12, 13, 14 and 15 in that order.
                ref.invoke(this, setBackupTriggerMethod, new Object[] { new Integer(t) }, 7389724535698097953L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeInt(t);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setCheckTO(int timeout) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The timeout is forwarded unchanged; this stub checks no range and applies no
                // unit.
                ref.invoke(this, setCheckTOMethod, new Object[] { new Integer(timeout) }, -170526448614386858L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setPassivationTO(int timeout) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Operation index 14 selects "void setPassivationTO(int)".
                ref.invoke(this, setPassivationTOMethod, new Object[] { new Integer(timeout) }, -281581079623275759L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setRemovalTO(int timeout) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Operation index 15 is the last entry in the operations table.
                ref.invoke(this, setRemovalTOMethod, new Object[] { new Integer(timeout) }, 7029190348721904202L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);

                try {
                    ObjectOutput out = call.getOutputStream();

                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
