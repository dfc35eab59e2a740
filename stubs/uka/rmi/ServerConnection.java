// Stand-in for the KaRMI runtime's server side of one remote call (uka.rmi.ServerConnection); the wire transport is not part of this tree.
package uka.rmi;

import java.io.IOException;

/** One call as a generated skeleton serves it: receive the arguments, send the result. */
public abstract class ServerConnection {

    /** Identifier of the called method (the stub's ID_ constant). */
    public int mid;

    public abstract Object receiveObject() throws IOException, ClassNotFoundException;

    public abstract void openReceivePrimitive(int size) throws IOException;

    public abstract byte receiveByte() throws IOException;

    public abstract char receiveChar() throws IOException;

    public abstract short receiveShort() throws IOException;

    public abstract int receiveInt() throws IOException;

    public abstract long receiveLong() throws IOException;

    public abstract float receiveFloat() throws IOException;

    public abstract double receiveDouble() throws IOException;

    public abstract boolean receiveBoolean() throws IOException;

    public abstract void closeReceivePrimitive(int size) throws IOException;

    public abstract void closeReceiveCall() throws IOException;

    /** normal is false when an exception follows instead of a result. */
    public abstract void openSendResult(boolean normal) throws IOException;

    public abstract void sendObject(Object o) throws IOException;

    public abstract void sendSingleByte(byte v) throws IOException;

    public abstract void sendSingleChar(char v) throws IOException;

    public abstract void sendSingleShort(short v) throws IOException;

    public abstract void sendSingleInt(int v) throws IOException;

    public abstract void sendSingleLong(long v) throws IOException;

    public abstract void sendSingleFloat(float v) throws IOException;

    public abstract void sendSingleDouble(double v) throws IOException;

    public abstract void sendSingleBoolean(boolean v) throws IOException;
}
