/*
 * Abstract reader that builds ClassInfo from classes available at run time, given a class name, a
 * name plus ClassLoader, or a Class object. getInstance lazily creates one shared
 * JavaReflectionReader under a lock and reuses it.
 */
package jeus.util.reflect;

import jeus.util.reflect.runtime.JavaReflectionReader;

public abstract class RuntimeReader implements ReflectionReader {
    
    protected static RuntimeReader instance;
    
    public static RuntimeReader getInstance() {
        synchronized(lock) {
            if (instance == null)
                instance = new JavaReflectionReader();
        }
        
        return instance;
    }
    
    private static Object lock = new Object();
    
    public abstract ClassInfo readClass(String className) throws ClassNotFoundException;
    
    public abstract ClassInfo readClass(String className, ClassLoader cl) throws ClassNotFoundException;
    
    public abstract ClassInfo readClass(Class c);
}
