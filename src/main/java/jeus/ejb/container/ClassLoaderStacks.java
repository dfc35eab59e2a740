package jeus.ejb.container;

/**
 * this class is used for keeping classloaders.
 */
public class ClassLoaderStacks extends ThreadLocal {

    /**
     * Each thread gets its own Stack, so update and restore need no locking. Calls must be paired
     * on the same thread.
     */
    public Object initialValue() {
        Stack stack = new Stack();
        return stack;
    }

    public static class Stack {
        private int size = 5;
        private int idx = -1;
        private ClassLoader[] stack = new ClassLoader[5];

        /**
         * replace a threads' classloader, keeping the old one in the stack
         * 
         * @param loader
         */
        public void update(ClassLoader loader) {
            Thread currThread = Thread.currentThread();
            ClassLoader oldLoader = currThread.getContextClassLoader();
            currThread.setContextClassLoader(loader);

            idx++;
            // The array doubles when full (5, 10, 20 slots) and never shrinks.
            if (idx == size) {
                ClassLoader[] tmp = new ClassLoader[size * 2];
                System.arraycopy(stack, 0, tmp, 0, size);
                stack = tmp;
                size *= 2;
            }
            stack[idx] = oldLoader;
        }

        /**
         * restore a threads' classloader from the stack
         */
        public void restore() {
            // A restore without a matching update does nothing and leaves the context loader
            // unchanged.
            if (idx >= 0) {
                Thread.currentThread()
                        .setContextClassLoader(stack[idx]);
                stack[idx] = null;
                idx--;
            }
        }
    }
}
