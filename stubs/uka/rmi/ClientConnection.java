// Stand-in for the KaRMI runtime's client side of one remote call (uka.rmi.ClientConnection); the wire transport is not part of this tree.
package uka.rmi;

import java.io.IOException;

/** One call as a generated stub makes it: send the call, then receive the result or exception. */
public abstract class ClientConnection {

    public abstract void openSendCall() throws IOException;

    public abstract void openSendPrimitive(int size) throws IOException;

    public abstract void sendByte(byte v) throws IOException;

    public abstract void sendChar(char v) throws IOException;

    public abstract void sendShort(short v) throws IOException;

    public abstract void sendInt(int v) throws IOException;

    public abstract void sendLong(long v) throws IOException;

    public abstract void sendFloat(float v) throws IOException;

    public abstract void sendDouble(double v) throws IOException;

    public abstract void sendBoolean(boolean v) throws IOException;

    public abstract void closeSendPrimitive(int size) throws IOException;

    public abstract void sendObject(Object o) throws IOException;

    public abstract void closeSendCall() throws IOException;

    /** True for a normal result, false when the server sends an exception. */
    public abstract boolean openReceiveResult() throws IOException;

    public abstract byte receiveSingleByte() throws IOException;

    public abstract char receiveSingleChar() throws IOException;

    public abstract short receiveSingleShort() throws IOException;

    public abstract int receiveSingleInt() throws IOException;

    public abstract long receiveSingleLong() throws IOException;

    public abstract float receiveSingleFloat() throws IOException;

    public abstract double receiveSingleDouble() throws IOException;

    public abstract boolean receiveSingleBoolean() throws IOException;

    public abstract Object receiveObject() throws IOException, ClassNotFoundException;

    public abstract void closeReceiveResult() throws IOException;

    /** Drops the connection after a failed call. */
    public abstract void closeExceptionally();
}
