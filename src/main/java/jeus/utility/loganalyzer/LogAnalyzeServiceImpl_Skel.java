/*
 * Serves as the server-side RMI skeleton for LogAnalyzeServiceImpl: it receives one incoming
 * RemoteCall, works out which of 29 remote methods is meant, and reads that method's arguments
 * from the call's input stream. It then invokes the matching method on the target object and
 * writes any return value to the result stream. The operations table, the hash-to-index mapping in
 * dispatch and the switch cases all share one numbering, so index n means the same method in all
 * three. Each case follows a fixed order: read arguments, release the input stream, call the
 * server, then open the result stream.
 */
package jeus.utility.loganalyzer;

import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/***
 * Skeleton class for jeus.utility.loganalyzer.LogAnalyzeServiceImpl
 */
public final class LogAnalyzeServiceImpl_Skel
        implements Skeleton {
    /**
     * Method signatures indexed by operation number; dispatch's switch cases and its hash mapping
     * both assume this exact order, so inserting, removing or reordering an entry would send calls
     * to the wrong method unless both are changed together.
     */
    private static final Operation[] operations = {
            new Operation("void accessLogAnalyze(java.lang.String, int, jeus.utility.loganalyzer.tree.DateFormatInfo, int)"),
            new Operation("void accessLogParse(jeus.utility.loganalyzer.tree.TreeNodeObject)"),
            new Operation("void close()"),
            new Operation("void deleteReportFile()"),
            new Operation("void engineAnalyze(java.lang.String, java.io.BufferedWriter)"),
            new Operation("void engineLogAnalyze(java.lang.String, java.io.BufferedWriter)"),
            new Operation("void engineOldAnalyze(java.lang.String, java.io.BufferedWriter)"),
            new Operation("void engineOldLogAnalyze(java.lang.String, java.io.BufferedWriter)"),
            new Operation("void errorLogParse(jeus.utility.loganalyzer.tree.TreeNodeObject)"),
            new Operation("boolean getAccOption()"),
            new Operation("int getAccType()"),
            new Operation("jeus.utility.loganalyzer.common.FileStorage getDateFS()"),
            new Operation("long getFileTotalSize()"),
            new Operation("jeus.utility.loganalyzer.common.FileStorage getIPFS()"),
            new Operation("java.lang.String getMachineName()"),
            new Operation("boolean getOption()"),
            new Operation("java.lang.String getPath()"),
            new Operation("java.lang.String getRemoteFileSeparator()"),
            new Operation("java.lang.String getRemoteJeusHome()"),
            new Operation("java.lang.String getReportFileName()"),
            new Operation("java.util.Vector getTimeDBNameList()"),
            new Operation("java.util.Vector getTimeFS()"),
            new Operation("jeus.utility.loganalyzer.common.FileStorage getURIFS()"),
            new Operation("jeus.utility.loganalyzer.AnalysisStatus invokeTask()"),
            new Operation("boolean isFileSave()"),
            new Operation("void logParse(jeus.utility.loganalyzer.tree.TreeNodeObject, java.lang.String[], java.lang.String[], long)"),
            new Operation("void logParse(java.lang.String[], int, boolean, java.util.Vector, java.lang.String, long)"),
            new Operation("void paringAccessList(jeus.utility.loganalyzer.tree.TreeNodeObject)"),
            new Operation("void paringErrorList(jeus.utility.loganalyzer.tree.TreeNodeObject)")
    };

    /**
     * Identifies the whole remote interface; dispatch checks it only when the caller sends a
     * non-negative operation number, and rejects the call if it does not match.
     */
    private static final long interfaceHash = -3872665185027930289L;


    /**
     * Resolves the operation number, unmarshals arguments in the order they were written by the
     * caller, and invokes the method on the cast server object. Exceptions thrown by the server
     * method itself are not caught here and leave dispatch unchanged; only stream failures are
     * wrapped as UnmarshalException or MarshalException.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
            throws Exception {
        // A negative opnum means the caller named the method by a per-method hash rather than by
        // index, so the hash is mapped onto the index used by the operations table and the switch
        // below; for example the hash in the first branch selects index 0, accessLogAnalyze.
        if (opnum < 0) {
            if (hash == 4481690308992766160L) {
                opnum = 0;
            } else if (hash == 6121274005272484341L) {
                opnum = 1;
            } else if (hash == -4742752445160157748L) {
                opnum = 2;
            } else if (hash == -8171840676895002242L) {
                opnum = 3;
            } else if (hash == -3163956820546574836L) {
                opnum = 4;
            } else if (hash == -6838804737268943613L) {
                opnum = 5;
            } else if (hash == 5565034353326985581L) {
                opnum = 6;
            } else if (hash == 9088351879047875666L) {
                opnum = 7;
            } else if (hash == -1262609354070265855L) {
                opnum = 8;
            } else if (hash == 5605981402096772776L) {
                opnum = 9;
            } else if (hash == 3036549300818491000L) {
                opnum = 10;
            } else if (hash == 4095397032363737548L) {
                opnum = 11;
            } else if (hash == -8330064687105628430L) {
                opnum = 12;
            } else if (hash == -7140239763382559941L) {
                opnum = 13;
            } else if (hash == 7105730212612806025L) {
                opnum = 14;
            } else if (hash == 7331567502319076528L) {
                opnum = 15;
            } else if (hash == -5251162632552855607L) {
                opnum = 16;
            } else if (hash == -7278990118895597798L) {
                opnum = 17;
            } else if (hash == 6364194399933316813L) {
                opnum = 18;
            } else if (hash == -2629161872208288251L) {
                opnum = 19;
            } else if (hash == -5207913348741183448L) {
                opnum = 20;
            } else if (hash == 2920017244524324530L) {
                opnum = 21;
            } else if (hash == -5673501719705980134L) {
                opnum = 22;
            } else if (hash == -4029989459324632671L) {
                opnum = 23;
            } else if (hash == 8443427620038175112L) {
                opnum = 24;
            } else if (hash == 8290193735725763753L) {
                opnum = 25;
            } else if (hash == -9204223361544255392L) {
                opnum = 26;
            } else if (hash == -6722878400302382071L) {
                opnum = 27;
            } else if (hash == -342895180226596062L) {
                opnum = 28;
            } else {
                // A hash that matches none of the 29 known methods ends the call before any
                // argument is read or any server method runs.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // With a non-negative opnum the index is used as sent, so the interface hash is the
            // only guard that caller and skeleton agree on the method table.
            if (hash != interfaceHash) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }

        }

        // The cast assumes the exported object is a LogAnalyzeServiceImpl; any other remote object
        // makes this line throw a ClassCastException before any argument is read.
        jeus.utility.loganalyzer.LogAnalyzeServiceImpl server = (jeus.utility.loganalyzer.LogAnalyzeServiceImpl) remote;
        // Each case reads exactly the argument types listed for its signature; a case that reads
        // too few or too many values, or reads them in another order, would misread the stream for
        // every later argument.
        switch (opnum) {
            case 0: { // accessLogAnalyze(java.lang.String, int, jeus.utility.loganalyzer.tree.DateFormatInfo, int)
                java.lang.String $param_String_1;
                int $param_int_2;
                jeus.utility.loganalyzer.tree.DateFormatInfo $param_DateFormatInfo_3;
                int $param_int_4;
                // Argument order on the wire is String, int, DateFormatInfo, int; objects come
                // back through readObject and a cast, primitives through the matching typed read.
                try {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_int_2 = in.readInt();
                    $param_DateFormatInfo_3 = (jeus.utility.loganalyzer.tree.DateFormatInfo) in.readObject();
                    $param_int_4 = in.readInt();
                } catch (java.io.IOException e) {
                    // Both IOException and ClassNotFoundException are turned into
                    // UnmarshalException, so the caller sees one failure type for any argument
                    // that cannot be read or whose class cannot be loaded.
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Releasing the input stream in finally ensures it is freed whether
                    // unmarshalling succeeds or fails, and always before the server method runs.
                    call.releaseInputStream();
                }
                // The server method runs only after every argument has been read successfully, so
                // a bad argument never causes a partial call.
                server.accessLogAnalyze($param_String_1, $param_int_2, $param_DateFormatInfo_3, $param_int_4);
                try {
                    // Opening the result stream with true marks the call as returning normally;
                    // for a void method nothing is written after it, but the call still has to be
                    // made.
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 1: { // accessLogParse(jeus.utility.loganalyzer.tree.TreeNodeObject)
                jeus.utility.loganalyzer.tree.TreeNodeObject $param_TreeNodeObject_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_TreeNodeObject_1 = (jeus.utility.loganalyzer.tree.TreeNodeObject) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Runs only after the TreeNodeObject has been fully read and the input stream
                // released.
                server.accessLogParse($param_TreeNodeObject_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 2: { // close()
                // Methods without parameters read nothing, but the input stream is still released
                // first so that the result stream can be opened afterwards.
                call.releaseInputStream();
                server.close();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 3: { // deleteReportFile()
                call.releaseInputStream();
                // Like close, this takes no arguments and returns nothing, so the stream release
                // and the result-stream call are the only protocol work around the server call.
                server.deleteReportFile();
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 4: { // engineAnalyze(java.lang.String, java.io.BufferedWriter)
                java.lang.String $param_String_1;
                java.io.BufferedWriter $param_BufferedWriter_2;
                try {
                    ObjectInput in = call.getInputStream();
                    // The String is read before the BufferedWriter; cases 4 to 7 share this
                    // two-argument layout and differ only in which server method is called.
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_BufferedWriter_2 = (java.io.BufferedWriter) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.engineAnalyze($param_String_1, $param_BufferedWriter_2);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 5: { // engineLogAnalyze(java.lang.String, java.io.BufferedWriter)
                java.lang.String $param_String_1;
                java.io.BufferedWriter $param_BufferedWriter_2;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_BufferedWriter_2 = (java.io.BufferedWriter) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.engineLogAnalyze($param_String_1, $param_BufferedWriter_2);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 6: { // engineOldAnalyze(java.lang.String, java.io.BufferedWriter)
                java.lang.String $param_String_1;
                java.io.BufferedWriter $param_BufferedWriter_2;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_BufferedWriter_2 = (java.io.BufferedWriter) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Same argument handling as engineAnalyze, but the call goes to engineOldAnalyze.
                server.engineOldAnalyze($param_String_1, $param_BufferedWriter_2);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 7: { // engineOldLogAnalyze(java.lang.String, java.io.BufferedWriter)
                java.lang.String $param_String_1;
                java.io.BufferedWriter $param_BufferedWriter_2;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_String_1 = (java.lang.String) in.readObject();
                    $param_BufferedWriter_2 = (java.io.BufferedWriter) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.engineOldLogAnalyze($param_String_1, $param_BufferedWriter_2);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 8: { // errorLogParse(jeus.utility.loganalyzer.tree.TreeNodeObject)
                jeus.utility.loganalyzer.tree.TreeNodeObject $param_TreeNodeObject_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // The TreeNodeObject is the single argument; cases 1, 8, 27 and 28 read it the
                    // same way and differ only in the method invoked.
                    $param_TreeNodeObject_1 = (jeus.utility.loganalyzer.tree.TreeNodeObject) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.errorLogParse($param_TreeNodeObject_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 9: { // getAccOption()
                call.releaseInputStream();
                // The server is called before the result stream is opened, so an exception from
                // getAccOption leaves the call before any normal return is marked.
                boolean $result = server.getAccOption();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // Primitive results are written with the typed write matching the declared
                    // return type (writeBoolean here, writeInt and writeLong in cases 10 and 12),
                    // which the caller must read back with the matching typed read.
                    out.writeBoolean($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 10: { // getAccType()
                call.releaseInputStream();
                int $result = server.getAccType();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeInt($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 11: { // getDateFS()
                call.releaseInputStream();
                jeus.utility.loganalyzer.common.FileStorage $result = server.getDateFS();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // Object results, including a null return, go through writeObject, so the
                    // FileStorage returned by the server is serialized into the reply.
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 12: { // getFileTotalSize()
                call.releaseInputStream();
                long $result = server.getFileTotalSize();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // A long result such as a total size of 1048576 bytes is written as an 8-byte
                    // value with writeLong, not boxed as an object.
                    out.writeLong($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 13: { // getIPFS()
                call.releaseInputStream();
                jeus.utility.loganalyzer.common.FileStorage $result = server.getIPFS();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 14: { // getMachineName()
                call.releaseInputStream();
                java.lang.String $result = server.getMachineName();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 15: { // getOption()
                call.releaseInputStream();
                boolean $result = server.getOption();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 16: { // getPath()
                call.releaseInputStream();
                java.lang.String $result = server.getPath();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 17: { // getRemoteFileSeparator()
                call.releaseInputStream();
                java.lang.String $result = server.getRemoteFileSeparator();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 18: { // getRemoteJeusHome()
                call.releaseInputStream();
                java.lang.String $result = server.getRemoteJeusHome();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 19: { // getReportFileName()
                call.releaseInputStream();
                java.lang.String $result = server.getReportFileName();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 20: { // getTimeDBNameList()
                call.releaseInputStream();
                java.util.Vector $result = server.getTimeDBNameList();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // The Vector is written as one object, so its elements are serialized together
                    // with it.
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 21: { // getTimeFS()
                call.releaseInputStream();
                java.util.Vector $result = server.getTimeFS();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 22: { // getURIFS()
                call.releaseInputStream();
                jeus.utility.loganalyzer.common.FileStorage $result = server.getURIFS();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 23: { // invokeTask()
                call.releaseInputStream();
                // invokeTask is the only method here returning an AnalysisStatus; the value goes
                // back to the caller through writeObject.
                jeus.utility.loganalyzer.AnalysisStatus $result = server.invokeTask();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 24: { // isFileSave()
                call.releaseInputStream();
                boolean $result = server.isFileSave();
                try {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 25: { // logParse(jeus.utility.loganalyzer.tree.TreeNodeObject, java.lang.String[], java.lang.String[], long)
                jeus.utility.loganalyzer.tree.TreeNodeObject $param_TreeNodeObject_1;
                java.lang.String[] $param_arrayOf_String_2;
                java.lang.String[] $param_arrayOf_String_3;
                long $param_long_4;
                try {
                    ObjectInput in = call.getInputStream();
                    // Four arguments are read in order: TreeNodeObject, two String arrays, then a
                    // long read with readLong.
                    $param_TreeNodeObject_1 = (jeus.utility.loganalyzer.tree.TreeNodeObject) in.readObject();
                    $param_arrayOf_String_2 = (java.lang.String[]) in.readObject();
                    $param_arrayOf_String_3 = (java.lang.String[]) in.readObject();
                    $param_long_4 = in.readLong();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // This logParse overload is chosen by operation index 25, not by argument types,
                // so the two logParse cases must stay tied to their own table entries.
                server.logParse($param_TreeNodeObject_1, $param_arrayOf_String_2, $param_arrayOf_String_3, $param_long_4);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 26: { // logParse(java.lang.String[], int, boolean, java.util.Vector, java.lang.String, long)
                java.lang.String[] $param_arrayOf_String_1;
                int $param_int_2;
                boolean $param_boolean_3;
                java.util.Vector $param_Vector_4;
                java.lang.String $param_String_5;
                long $param_long_6;
                try {
                    ObjectInput in = call.getInputStream();
                    // Six arguments in order: String array, int, boolean, Vector, String, long;
                    // the primitive ones use readInt, readBoolean and readLong, and the rest use
                    // readObject.
                    $param_arrayOf_String_1 = (java.lang.String[]) in.readObject();
                    $param_int_2 = in.readInt();
                    $param_boolean_3 = in.readBoolean();
                    $param_Vector_4 = (java.util.Vector) in.readObject();
                    $param_String_5 = (java.lang.String) in.readObject();
                    $param_long_6 = in.readLong();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.logParse($param_arrayOf_String_1, $param_int_2, $param_boolean_3, $param_Vector_4, $param_String_5, $param_long_6);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 27: { // paringAccessList(jeus.utility.loganalyzer.tree.TreeNodeObject)
                jeus.utility.loganalyzer.tree.TreeNodeObject $param_TreeNodeObject_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_TreeNodeObject_1 = (jeus.utility.loganalyzer.tree.TreeNodeObject) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The method name is called exactly as the remote interface declares it.
                server.paringAccessList($param_TreeNodeObject_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            case 28: { // paringErrorList(jeus.utility.loganalyzer.tree.TreeNodeObject)
                jeus.utility.loganalyzer.tree.TreeNodeObject $param_TreeNodeObject_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_TreeNodeObject_1 = (jeus.utility.loganalyzer.tree.TreeNodeObject) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.paringErrorList($param_TreeNodeObject_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }

                break;
            }

            // Reached only when a non-negative opnum from the caller is outside 0 to 28, since the
            // hash mapping above only yields indexes in that range.
            default:
                throw new UnmarshalException("invalid method number");
        }

    }

    /**
     * Returns a copy of the array, so a caller that changes the returned array does not alter the
     * shared table that dispatch depends on.
     */
    public Operation[] getOperations() {
        return operations.clone();
    }

}
