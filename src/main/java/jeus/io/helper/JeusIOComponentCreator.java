/*
 * Builds IOComponentCreator instances that all use JeusSocketDispatcher.instance as their socket
 * dispatcher, and hands out Selector instances that are built lazily from them and then reused.
 * Three default creators are built during class initialization. A static block then picks one of
 * them as DEFAULT_CREATOR, based on JeusNetProperties.SELECTOR_TYPE and BLOCKING_TYPE. Each
 * selector getter synchronizes on the class, builds its selector on the first call and returns
 * that same instance afterwards. destroySelector destroys every selector built so far.
 */
package jeus.io.helper;

import jeus.io.Selector;
import jeus.util.net.JeusSocketDispatcher;
import jeus.util.properties.JeusNetProperties;

public class JeusIOComponentCreator {
    
    /**
     * Static fields and the static block run in textual order, so these three creators already
     * exist when the block below reads them.
     */
    public static final IOComponentCreator DEFAULT_SOCKET_BLOCKING_CREATOR = createSocketBlockingCreator("DefaultBlockingCreator", 0);
    public static final IOComponentCreator DEFAULT_CHANNEL_BLOCKING_CREATOR = createChannelBlockingCreator("DefaultChannelBlockingCreator", 0);
    
    public static final IOComponentCreator DEFAULT_NIO_CREATOR = createNIOCreator("DefaultJavaNioCreator");
    
    /**
     * Public and not final, so it can be replaced after class initialization; getDefaultselector
     * reads it only on its first call.
     */
    public static IOComponentCreator DEFAULT_CREATOR = null; // in static init.
    
    static {
        
        // Any SELECTOR_TYPE other than "blocking" selects the NIO creator; in blocking mode, any
        // BLOCKING_TYPE other than "socket" selects the channel variant.
        if(JeusNetProperties.SELECTOR_TYPE.equals("blocking")) {
            if(JeusNetProperties.BLOCKING_TYPE.equals("socket")) {
                DEFAULT_CREATOR = DEFAULT_SOCKET_BLOCKING_CREATOR;
            } else {
                DEFAULT_CREATOR = DEFAULT_CHANNEL_BLOCKING_CREATOR;
            }
        } else {
            DEFAULT_CREATOR = DEFAULT_NIO_CREATOR;
        }
    }

    // API for returning IOComponentCreator
    
    public static IOComponentCreator createBlockingCreator(String threadGroupName, int expectedConnectionNumber) {
        // Follows the same BLOCKING_TYPE rule as the static block, but builds a new creator on
        // every call with the caller's thread group name and expected connection count.
        if(JeusNetProperties.BLOCKING_TYPE.equals("socket")) {
            return createSocketBlockingCreator(threadGroupName, expectedConnectionNumber);
        } else {
            return createChannelBlockingCreator(threadGroupName, expectedConnectionNumber);
        }
    }
    
    public static IOComponentCreator createSocketBlockingCreator(String threadGroupName, int expectedConnectionNumber) {
        // The socket and channel variants differ only in this second argument: 2 here and 3 below,
        // passed to the same factory method.
        IOComponentCreator creator = IOComponentCreator.createBlockingCreator(threadGroupName, 2,
                expectedConnectionNumber);
        creator.setSocketDispatcher(JeusSocketDispatcher.instance);
        
        return creator;
    }


    public static IOComponentCreator createChannelBlockingCreator(String threadGroupName, int expectedConnectionNumber) {
        IOComponentCreator creator = IOComponentCreator.createBlockingCreator(threadGroupName, 3,
                expectedConnectionNumber);
        creator.setSocketDispatcher(JeusSocketDispatcher.instance);
        
        return creator;
    }

    public static IOComponentCreator createNIOCreator(String threadGroupName) {
        // The read thread limit comes from JeusNetProperties.READ_THREAD_MAX; unlike the blocking
        // creators, no expected connection count is given.
        IOComponentCreator creator = new IOComponentCreator(1, threadGroupName, JeusNetProperties.READ_THREAD_MAX);
        creator.setSocketDispatcher(JeusSocketDispatcher.instance);
        
        return creator;
    }

    /**
     * Same as the one-argument form, but also passes the caller's write limit and write restart
     * values to the constructor.
     */
    public static IOComponentCreator createNIOCreator(String threadGroupName, int writeLimit, int writeRestart) {
        IOComponentCreator creator = new IOComponentCreator(1, threadGroupName, JeusNetProperties.READ_THREAD_MAX, writeLimit, writeRestart);
        creator.setSocketDispatcher(JeusSocketDispatcher.instance);
        return creator;
    }
    
    // API for returning Selector.
    // Always the same instance.

    private static Selector defaultSelector;
    
    private static Selector defaultNioSelector;
    
    private static Selector defaultBlockingSelector;

    private static Selector defaultChannelBlockingSelector;
    
    private static Selector defaultSocketBlockingSelector;
    
    /**
     * Uses the socket blocking creator, as getDefaultSocketBlockingSelector does, but caches its
     * own instance, so the two getters return different selectors.
     */
    public synchronized static Selector getDefaultBlockingSelector() {
        if(defaultBlockingSelector == null) {
            defaultBlockingSelector = DEFAULT_SOCKET_BLOCKING_CREATOR.createSelector("BlockingSelector", 0, false);
        }
        
        return defaultBlockingSelector; 
    }

    public synchronized static Selector getDefaultChannelBlockingSelector() {
        if(defaultChannelBlockingSelector == null) {
            defaultChannelBlockingSelector = DEFAULT_CHANNEL_BLOCKING_CREATOR.createSelector("ChannelBlockingSelector", 0, false);
        }
        
        return defaultChannelBlockingSelector; 
    }

    public synchronized static Selector getDefaultSocketBlockingSelector() {
        if(defaultSocketBlockingSelector == null) {
            defaultSocketBlockingSelector = DEFAULT_SOCKET_BLOCKING_CREATOR.createSelector("SocketBlockingSelector", 0, false);
        }
        
        return defaultSocketBlockingSelector; 
    }
    
    public synchronized static Selector getDefaultNioSelector() {
        if(defaultNioSelector == null) {
            // JeusNetProperties.NUM_SELECTOR is read only on this first call; the cached selector
            // keeps the count it was built with.
            defaultNioSelector = DEFAULT_NIO_CREATOR.createSelector("NIOSelector", JeusNetProperties.NUM_SELECTOR, false);
        }
        
        return defaultNioSelector; 
    }
 
    public synchronized static Selector getDefaultselector() {
        if(defaultSelector == null) {
            // Built from DEFAULT_CREATOR, so its kind follows the mode chosen in the static block;
            // it is still a separate instance from the NIO and blocking selectors, even when they
            // come from the same creator.
            defaultSelector = DEFAULT_CREATOR.createSelector("DefaultSelector", JeusNetProperties.NUM_SELECTOR, false);
        }
        
        return defaultSelector; 
    }
    
    /**
     * Destroys each selector built so far, in this fixed order; the fields keep their references
     * afterwards, so a later getter call returns the destroyed instance instead of building a new
     * one.
     */
    public static void destroySelector() {
        if (defaultSelector != null) {
            defaultSelector.destroySelector();
        }

        if (defaultNioSelector != null) {
            defaultNioSelector.destroySelector();
        }

        if (defaultBlockingSelector != null) {
            defaultBlockingSelector.destroySelector();
        }

        if (defaultSocketBlockingSelector != null) {
            defaultSocketBlockingSelector.destroySelector();
        }

        if (defaultChannelBlockingSelector != null) {
            defaultChannelBlockingSelector.destroySelector();
        }        
    }

}
