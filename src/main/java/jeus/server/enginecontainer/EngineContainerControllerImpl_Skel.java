/*
 * Server-side RMI skeleton that turns an incoming remote call into a call on an
 * EngineContainerControllerImpl. The RMI runtime hands dispatch the target object, the call, and
 * either an operation index or a per-method hash. When a hash is given, dispatch first resolves it
 * to the same index and then selects one of thirty cases. Each case reads its arguments from the
 * call's input stream in declared parameter order, releases that stream, invokes the
 * implementation, and opens the result stream to write any return value. The operations table
 * lists the same thirty signatures in the index order the cases use, so the table, the hash chain
 * and the switch must stay aligned.
 */
package jeus.server.enginecontainer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Hashtable;
import java.util.Vector;

import jeus.connector.CMInfo;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.external.tmax.WebtConnectionPoolInfo;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.tool.common.StatusMonitorValue;

/**
 * Stateless dispatcher that holds only static tables, so one instance can serve calls for any
 * EngineContainerControllerImpl passed to dispatch.
 */
public final class EngineContainerControllerImpl_Skel implements Skeleton {
    /**
     * Operation descriptors indexed by method number, where entry i describes the method that case
     * i of dispatch invokes; for example, index 2 is the two-argument deploy. Callers that send
     * operation numbers rely on this order, so inserting or reordering entries shifts every later
     * index and misroutes their calls unless the hash chain and the switch move with it.
     */
    private static final Operation[] operations = {
            new Operation("void checkAlive()"),
            new Operation("void deploy(java.lang.String)"),
            new Operation("void deploy(jeus.descriptor.jeusserver.EARDescriptor, boolean)"),
            new Operation("void disableCM(java.lang.String)"),
            new Operation("void disableCP(java.lang.String)"),
            new Operation("void down()"),
            new Operation("void downEngine(java.lang.String)"),
            new Operation("void dumpThreads()"),
            new Operation("void enableCM(java.lang.String)"),
            new Operation("void enableCP(java.lang.String)"),
            new Operation("java.util.Hashtable getApplicationInfo()"),
            new Operation("java.util.Vector getApplicationList()"),
            new Operation("jeus.connector.CMInfo getCMInfo()[]"),
            new Operation("jeus.jdbc.connectionpool.CPInfo getCPInfo()[]"),
            new Operation("java.util.Vector getEngineList()"),
            new Operation("java.lang.String getFirstContextGroupName()"),
            new Operation("jeus.tool.common.StatusMonitorValue getStatus()"),
            new Operation("jeus.server.enginecontainer.VMInfo getVMInfo()"),
            new Operation("jeus.external.tmax.WebtConnectionPoolInfo getWebtPoolInfo()[]"),
            new Operation("jeus.external.tmax.WebtConnectionPoolInfo getWebtPoolInfo(java.lang.String)"),
            new Operation("void resyncCM(java.lang.String)"),
            new Operation("void resyncCP(java.lang.String)"),
            new Operation("void resyncXAResource(int, java.lang.String)"),
            new Operation("void shrinkCM(java.lang.String)"),
            new Operation("void shrinkCP(java.lang.String)"),
            new Operation("void startEngine(java.lang.String)"),
            new Operation("void undeploy(java.lang.String)"),
            new Operation("void updateCP(java.lang.String, java.util.Hashtable)"),
            new Operation("void webtFailback(java.lang.String)"),
            new Operation("void webtShrink(java.lang.String)")
    };

    private static final long interfaceHash = -3116695292441746400L;

    /**
     * Runs one remote call to completion or throws. Exceptions from the implementation pass out
     * unchanged, failures reading arguments become UnmarshalException, and failures opening or
     * writing the result become MarshalException. methodNum is either a case index from 0 to 29 or
     * negative; in the first case methodHash must be the interface hash, in the second it must be
     * the method's own hash.
     */
    public void dispatch(Remote remote, RemoteCall call, int methodNum, long methodHash)
            throws Exception {
        // a negative method number means the caller identifies the operation by its method hash
        if (methodNum < 0) {
            // Each literal is compared with the caller's method hash and maps to that method's
            // position in operations. For example, methodNum -1 with the hash on the disableCM
            // branch becomes methodNum 3 and is served by case 3. The chain is linear, so an
            // unknown hash is detected only after all thirty comparisons miss.
            if (methodHash == -4048688445602382207L) {
                methodNum = 0;
            } else if (methodHash == -7063510421943414302L) {
                methodNum = 1;
            } else if (methodHash == -8391409084641708268L) {
                methodNum = 2;
            } else if (methodHash == 7340920533886000944L) {
                methodNum = 3;
            } else if (methodHash == -543437254952100532L) {
                methodNum = 4;
            } else if (methodHash == -9074118343546327793L) {
                methodNum = 5;
            } else if (methodHash == -8497169987649348470L) {
                methodNum = 6;
            } else if (methodHash == -5036713179156280613L) {
                methodNum = 7;
            } else if (methodHash == 5906331496676844399L) {
                methodNum = 8;
            } else if (methodHash == -4358618455561212822L) {
                methodNum = 9;
            } else if (methodHash == 6845403813791356106L) {
                methodNum = 10;
            } else if (methodHash == 8142518061192204221L) {
                methodNum = 11;
            } else if (methodHash == -3470257437327923616L) {
                methodNum = 12;
            } else if (methodHash == 8430595916569233453L) {
                methodNum = 13;
            } else if (methodHash == -165120480177795334L) {
                methodNum = 14;
            } else if (methodHash == 6008958208083402048L) {
                methodNum = 15;
            } else if (methodHash == -7037202173570577663L) {
                methodNum = 16;
            } else if (methodHash == -1804495376122622890L) {
                methodNum = 17;
            } else if (methodHash == 7156098625722947065L) {
                methodNum = 18;
            } else if (methodHash == 8832174493855498089L) {
                methodNum = 19;
            } else if (methodHash == -3390955088129984673L) {
                methodNum = 20;
            } else if (methodHash == 5234422428642906521L) {
                methodNum = 21;
            } else if (methodHash == 4099417451742409193L) {
                methodNum = 22;
            } else if (methodHash == 8358739227487295327L) {
                methodNum = 23;
            } else if (methodHash == -7429419980485519906L) {
                methodNum = 24;
            } else if (methodHash == 5944342316752720028L) {
                methodNum = 25;
            } else if (methodHash == 7399786966225589324L) {
                methodNum = 26;
            } else if (methodHash == -7844965755632690674L) {
                methodNum = 27;
            } else if (methodHash == -4779321108483858342L) {
                methodNum = 28;
            } else if (methodHash == -4437996193419218520L) {
                methodNum = 29;
            } else {
                // A hash matching none of the thirty methods aborts here, before the target is
                // cast or any argument is read.
                throw new UnmarshalException("invalid method hash");
            }
        } else if (methodHash != -3116695292441746400L) {
            // With a non-negative methodNum, methodHash must equal this literal, the same value
            // held in interfaceHash; any other value means the caller was built against a
            // different interface, so nothing is dispatched. The index itself is checked only
            // later, by the switch's default branch.
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        // The cast comes after routing, so a bad method hash or interface hash is reported before
        // a wrong target type; a remote object of another class fails here with
        // ClassCastException.
        EngineContainerControllerImpl impl = (EngineContainerControllerImpl) remote;
        // Every case follows one of two shapes. With arguments, it reads them inside a try whose
        // finally releases the input stream, then invokes. Without arguments, it releases the
        // input stream at once, then invokes. In both shapes getResultStream(true) is called only
        // after the implementation returns.
        switch (methodNum) {
            case 0:
                // With no arguments to read, the input stream is released before the
                // implementation runs, so the call does not hold it while checkAlive executes.
                call.releaseInputStream();
                impl.checkAlive();
                try {
                    // Opening the result stream with true marks the call as returning normally; a
                    // void method writes nothing further, but the call is still needed so the
                    // caller receives a success reply.
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 1:
                String deployName;
                try {
                    ObjectInput in = call.getInputStream();
                    // A single String argument arrives as one serialized object, and a null is
                    // passed through as null. An object of another type raises ClassCastException,
                    // which neither catch handles, so it leaves dispatch as that exception rather
                    // than as UnmarshalException.
                    deployName = (String) in.readObject();
                } catch (IOException e) {
                    // IOException and ClassNotFoundException are each wrapped in an
                    // UnmarshalException with the same message, keeping the original exception as
                    // the cause.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Released in finally, so the input side is given back whether the read
                    // succeeds or throws, and always before the implementation method runs.
                    call.releaseInputStream();
                }
                // An exception thrown by the implementation propagates out of dispatch unchanged,
                // and in that case the result stream is never opened here.
                impl.deploy(deployName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 2:
                EARDescriptor earDescriptor;
                boolean deployFlag;
                try {
                    ObjectInput in = call.getInputStream();
                    // Arguments are read in declared order: the descriptor as an object, then the
                    // flag with readBoolean, because primitive parameters travel as raw values
                    // rather than as objects. Swapping these two reads would misparse the stream.
                    earDescriptor = (EARDescriptor) in.readObject();
                    deployFlag = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Index 2 selects the two-argument deploy overload and index 1 the String one, so
                // the two overloads are told apart only by method number or hash.
                impl.deploy(earDescriptor, deployFlag);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 3:
                String disableCmName;
                try {
                    ObjectInput in = call.getInputStream();
                    disableCmName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Same read, release, invoke and reply sequence as case 1, applied to disableCM
                // with the name read above.
                impl.disableCM(disableCmName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 4:
                String disableCpName;
                try {
                    ObjectInput in = call.getInputStream();
                    disableCpName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Case 4 mirrors case 3 but targets disableCP; the two differ only in which
                // implementation method receives the name.
                impl.disableCP(disableCpName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 5:
                // down takes no arguments; if it returns normally the reply is sent below, and if
                // it throws, no result stream is opened.
                call.releaseInputStream();
                impl.down();
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 6:
                String downEngineName;
                try {
                    ObjectInput in = call.getInputStream();
                    downEngineName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The engine name is passed exactly as read, including null, with no check in the
                // skeleton.
                impl.downEngine(downEngineName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 7:
                // dumpThreads has neither arguments nor a return value, so this case is only
                // release, invoke and a normal-return reply.
                call.releaseInputStream();
                impl.dumpThreads();
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 8:
                String enableCmName;
                try {
                    ObjectInput in = call.getInputStream();
                    enableCmName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The enable cases (8 and 9) use the same one-String shape as the disable cases (3
                // and 4).
                impl.enableCM(enableCmName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 9:
                String enableCpName;
                try {
                    ObjectInput in = call.getInputStream();
                    enableCpName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.enableCP(enableCpName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 10:
                call.releaseInputStream();
                // The return value is produced before the result stream is opened, so an exception
                // from getApplicationInfo leaves no partial reply.
                Hashtable applicationInfo = impl.getApplicationInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    // The Hashtable is serialized whole with writeObject, and a null return is
                    // written as a null reference.
                    out.writeObject(applicationInfo);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 11:
                call.releaseInputStream();
                Vector applicationList = impl.getApplicationList();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(applicationList);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 12:
                call.releaseInputStream();
                // The array is written as a single object, so the caller receives it as a
                // CMInfo[], null or empty exactly as returned.
                CMInfo[] cmInfos = impl.getCMInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(cmInfos);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 13:
                call.releaseInputStream();
                // Case 13 is the CPInfo counterpart of case 12 and is written the same way, as one
                // array object.
                CPInfo[] cpInfos = impl.getCPInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(cpInfos);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 14:
                call.releaseInputStream();
                Vector engineList = impl.getEngineList();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(engineList);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 15:
                call.releaseInputStream();
                // A String result is written with writeObject like any other object, so null
                // reaches the caller as null.
                String firstContextGroupName = impl.getFirstContextGroupName();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(firstContextGroupName);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 16:
                call.releaseInputStream();
                StatusMonitorValue status = impl.getStatus();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(status);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 17:
                call.releaseInputStream();
                // VMInfo is Serializable, so the memory figures set on it are copied to the caller
                // by value; later changes on the server side are not seen remotely.
                VMInfo vmInfo = impl.getVMInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(vmInfo);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 18:
                call.releaseInputStream();
                // Index 18 is the no-argument getWebtPoolInfo returning an array; index 19 is the
                // String overload returning one element, so the same method name maps to two
                // indices.
                WebtConnectionPoolInfo[] webtPoolInfos = impl
                        .getWebtPoolInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(webtPoolInfos);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 19:
                String webtPoolName;
                try {
                    ObjectInput in = call.getInputStream();
                    webtPoolName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Unlike the void cases, this one both reads an argument and writes a result: the
                // name is read, the input is released, the implementation runs, and its single
                // WebtConnectionPoolInfo is written back.
                WebtConnectionPoolInfo webtPoolInfo = impl
                        .getWebtPoolInfo(webtPoolName);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(webtPoolInfo);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 20:
                String resyncCmName;
                try {
                    ObjectInput in = call.getInputStream();
                    resyncCmName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.resyncCM(resyncCmName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 21:
                String resyncCpName;
                try {
                    ObjectInput in = call.getInputStream();
                    resyncCpName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.resyncCP(resyncCpName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 22:
                String xaResourceName;
                int xaResourceNum;
                try {
                    ObjectInput in = call.getInputStream();
                    // The int is read first and the String second, matching the declared (int,
                    // String) order. The locals are declared in the opposite order, which does not
                    // matter, but the order of the reads does.
                    xaResourceNum = in.readInt();
                    xaResourceName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.resyncXAResource(xaResourceNum, xaResourceName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 23:
                String shrinkCmName;
                try {
                    ObjectInput in = call.getInputStream();
                    shrinkCmName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The shrink cases (23 and 24) use the same one-String shape; only the target
                // method differs.
                impl.shrinkCM(shrinkCmName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 24:
                String shrinkCpName;
                try {
                    ObjectInput in = call.getInputStream();
                    shrinkCpName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.shrinkCP(shrinkCpName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 25:
                String startEngineName;
                try {
                    ObjectInput in = call.getInputStream();
                    startEngineName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // startEngine receives the engine name as read; there is no return value, only the
                // normal-return reply.
                impl.startEngine(startEngineName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 26:
                String undeployName;
                try {
                    ObjectInput in = call.getInputStream();
                    undeployName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // undeploy follows the same one-String pattern; a failure inside it reaches the
                // remote caller as that exception.
                impl.undeploy(undeployName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 27:
                String updateCpName;
                Hashtable updateCpProperties;
                try {
                    ObjectInput in = call.getInputStream();
                    // Two objects are read in a row: first the name, then the Hashtable. A
                    // ClassNotFoundException for any class inside the table also surfaces as
                    // UnmarshalException.
                    updateCpName = (String) in.readObject();
                    updateCpProperties = (Hashtable) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.updateCP(updateCpName, updateCpProperties);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 28:
                String failbackName;
                try {
                    ObjectInput in = call.getInputStream();
                    failbackName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Cases 28 and 29 repeat the one-String shape for the webt operations.
                impl.webtFailback(failbackName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            case 29:
                String shrinkWebtName;
                try {
                    ObjectInput in = call.getInputStream();
                    shrinkWebtName = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                impl.webtShrink(shrinkWebtName);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            default:
                // Reached only when a non-negative methodNum above 29 arrives with the matching
                // interface hash; hash-routed calls always land on 0 to 29.
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations() {
        // Returns a copy of the array so callers cannot replace entries in the shared static
        // table; the Operation objects themselves are shared.
        return operations.clone();
    }
}
