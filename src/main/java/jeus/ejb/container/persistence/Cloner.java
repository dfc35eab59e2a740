/*
 * Deep-copies objects by serializing them into an in-memory pipe and deserializing them from the
 * other end on the same thread. One pair of streams is kept and reused across calls, so calls on
 * one instance must run one at a time. After a failure the pipe is rebuilt, and after every call
 * the output stream is reset.
 */
package jeus.ejb.container.persistence;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import jeus.util.JeusRuntimeException;

public class Cloner {
    private ObjectOutputStream oout;
    private ObjectInputStream oin;

    public Cloner() {
        try {
            PipedOutputStream pout = new PipedOutputStream();
            // The larger buffer matters because the writer and reader share one thread, so a whole
            // serialized object must fit in the pipe before it is read back.
            PipedInputStream pin = new ClonerInputStream();
            pout.connect( pin );
            // The output stream must exist first, since creating the ObjectInputStream reads the
            // stream header the ObjectOutputStream has just written.
            oout = new ObjectOutputStream( pout );
            oin = new ObjectInputStream( pin );
        }
        catch( Throwable ex ) {
            throw new JeusRuntimeException( 3627, ex );
        }
    }

    public Object cloneObject( Object o ) {
        try {
            oout.writeObject( o );
            // Reads back the bytes just written, which yields a new copy of the object graph.
            return oin.readObject();
        }
        catch( Throwable ex ) {
            // Discard whatever the failed call left in the pipe by starting on a fresh pipe.
            try {
                PipedOutputStream pout = new PipedOutputStream();
                PipedInputStream pin = new ClonerInputStream();
                pout.connect( pin );
                ObjectOutputStream newOut = new ObjectOutputStream( pout );
                ObjectInputStream newIn = new ObjectInputStream( pin );
                // The fields are replaced only after both new streams exist, so a failed rebuild
                // leaves the old pair in place.
                oout = newOut;
                oin = newIn;
            }
            catch( Throwable rebuildEx ) {
            }
            throw new JeusRuntimeException( 3628, ex );
        }
        finally {
            try {
                // Resetting forgets the objects already written, so cloning the same object again
                // serializes it in full instead of as a back-reference to the earlier copy.
                oout.reset();
            }
            catch( Throwable ex ) {
            }
        }
    }
}
