/*
 * Abstract reader that builds ClassInfo from class bytecode, found by class name or read from a
 * stream. getInstance lazily creates one shared ASMClassReader under a lock and returns that same
 * instance on later calls.
 */
package jeus.util.reflect;

import java.io.IOException;
import java.io.InputStream;

import jeus.util.reflect.bytecode.ASMClassReader;

public abstract class BytecodeReader implements ReflectionReader { 
    
    protected static BytecodeReader instance;
    
    public static BytecodeReader getInstance() {
        synchronized(lock) {
            if (instance == null)
                instance = new ASMClassReader();
        }
        
        return instance;
    }
    
    private static Object lock = new Object();
    
    public abstract ClassInfo readClass(String className) throws IOException;
    
    public abstract ClassInfo readClass(InputStream is) throws IOException;
}
