package jeus.ejb.timer.containers;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import jeus.ejb.container.TimerContainer;
import jeus.ejb.ejbserver.EJBServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

/**
The TimerBean class is the CMP Entity bean used to store information about
Persistent EJB Timers.  It contains the abstract CMP accessors together with
normal bean code.
*/
public abstract class TimerBean implements EntityBean {
    private static final JeusLogger logger =
        (JeusLogger)JeusLogger.getLogger("jeus.ejb.timer.timerBean");

    //
    // CMP Bean Fields
    //

    public abstract Long getTimerId();
    public abstract void setTimerId(Long timerId);

    public abstract String getOwnerId();
    public abstract void setOwnerId(String ownerId);

    /**
     * Dates are stored as epoch milliseconds; a last expiration of 0 or less is read back as null
     * by ejbLoad.
     */
    public abstract long getCreationTimeRaw();
    public abstract void setCreationTimeRaw(long creationTimeRaw);

    public abstract long getInitialExpirationRaw();
    public abstract void setInitialExpirationRaw(long initialExpirationRaw);

    public abstract long getLastExpirationRaw();
    public abstract void setLastExpirationRaw(long lastExpirationRaw);

    public abstract long getIntervalDuration();
    public abstract void setIntervalDuration(long intervalDuration);

    public abstract String getContainerId();
    public abstract void setContainerId(String containerId);

    //
    // We have a single field to hold the serialized info and primary key 
    // objects.  This "Blob" class allows those objects to be pulled out 
    // using the proper classloader.
    //
    public static class Blob implements java.io.Serializable {
        /**
         * A null byte array means the object was null when stored; keeping raw bytes lets each
         * read pick its own class loader.
         */
        private byte[] primaryKeyBytes_;
        private byte[] infoBytes_;

        public Blob() {
            primaryKeyBytes_ = null;
            infoBytes_ = null;
        }

        /**
         * Either argument may be null; its array then stays null and the matching getter returns
         * null without deserializing.
         */
        public Blob(Object primaryKey, java.io.Serializable info) 
            throws IOException
        {
            primaryKeyBytes_ = null;
            infoBytes_ = null;

            Serializer serializer = new Serializer();
            
            if (primaryKey != null)
                primaryKeyBytes_ = serializer.serialize(primaryKey);
            
            if (info != null)
                infoBytes_ = serializer.serialize(info);
        }

        /**
         * The class loader must see the key's class, or deserialization fails and the exception is
         * passed on.
         */
        public Object getTimedObjectPrimaryKey(ClassLoader cl)
            throws Exception
        {
            Object pKey = null;

            if (primaryKeyBytes_ != null) {
                Serializer serializer = new Serializer();
                pKey = serializer.deserialize(primaryKeyBytes_, cl);
            }
            return pKey;
        }

        public java.io.Serializable getInfo(ClassLoader loader)
            throws Exception
        {
            java.io.Serializable info = null;

            if (infoBytes_ != null) {
                Serializer serializer = new Serializer();
                info = (java.io.Serializable)serializer.deserialize(infoBytes_,loader);
            }

            return info;
        }

    }

    public abstract Blob getBlob();
    public abstract void setBlob(Blob blob);
 
    //
    // Declarations of select methods
    //
    public abstract java.util.Set ejbSelectTimerIdsByContainer(String containerId,String ownerId)
        throws FinderException;
    public abstract java.util.Set ejbSelectAllTimerIds(String ownerId)
        throws FinderException;
    public abstract java.util.Set ejbSelectTimersByContainer(String containerId,String ownerId)
        throws FinderException;
    public abstract java.util.Set ejbSelectAllTimers(String ownerId)
        throws FinderException;

    //
    // These fields are read lazily from the blob column.
    //

    // These are loaded by issuing getTimedObjectPrimaryKey or getInfo
    private boolean blobLoaded_;
    private Object timedObjectPrimaryKey_;
    private transient java.io.Serializable info_;

    // These are set in ejbPostCreate and rebuilt in ejbLoad from the
    // "Raw" variant columns.
    private transient Date creationTime_;
    private transient Date initialExpiration_;
    private transient Date lastExpiration_;


    /*
    /////////////////////////////////////////////////////////////////////////
    // Begin EntityBean methods - constructor, creators and finders
    /////////////////////////////////////////////////////////////////////////
    */

    public TimerBean() { }

    //
    // EJB create method.  Only the key fields are set here; the remaining
    // fields are set in ejbPostCreate.
    //
    public TimerPrimaryKey ejbCreate(Long timerId,
                                     String containerId,
                                     Object timedObjectPrimaryKey,
                                     Date initialExpiration,
                                     long intervalDuration,
                                     java.io.Serializable info)
            throws CreateException {

        // Only the key fields are set here; CMP ejbCreate returns null and the container builds
        // the key from timerId and ownerId, which is the name of this engine container.
        setTimerId(timerId);
        setOwnerId(EngineContainer.containerName);
        return null;
    }

    public void ejbPostCreate(Long timerId,
                              String containerId,
                              Object timedObjectPrimaryKey,
                              Date initialExpiration,
                              long intervalDuration,
                              java.io.Serializable info)
        throws CreateException
    {
        // Creation time is always the moment of post-create, never a value from the caller.
        Date creationTime = new Date();
        setCreationTimeRaw(creationTime.getTime());
        creationTime_ = creationTime;

        // initialExpiration must not be null here, or this throws NullPointerException.
        setInitialExpirationRaw(initialExpiration.getTime());
        initialExpiration_ = initialExpiration;
        
        // 0 marks "never expired yet" and matches the null in lastExpiration_.
        setLastExpirationRaw(0);
        lastExpiration_ = null;

        setIntervalDuration(intervalDuration);

        setContainerId(containerId);

        //
        // Set fields stored in the blob column
        //
        timedObjectPrimaryKey_ = timedObjectPrimaryKey;
        // The caller's objects are cached as given, so later reads in this instance skip
        // deserialization until ejbLoad clears them.
        info_ = info;
        blobLoaded_ = true;
        try {
            Blob blob = new Blob(timedObjectPrimaryKey, info);
            setBlob(blob);
        } catch (IOException ioe) {
            // Serialization failure is reported as CreateException with the IOException as its
            // cause.
            CreateException ce = new CreateException();
            ce.initCause(ioe);
            throw ce;
        }

        //
        // Write out a more detailed message for certain levels
        //
        if(logger.isLoggable(JeusMessage_EJB11._7174_LEVEL)) {
            // The argument array is only built when this level is enabled.
            logger.log(JeusMessage_EJB11._7174_LEVEL, JeusMessage_EJB11._7174, 
                    new String[] {
                        getTimerId().toString(),
                        getContainerId().toString(),
                        getBlob().toString(),
                        String.valueOf(getInitialExpirationRaw()),
                        String.valueOf(getIntervalDuration()),
                        String.valueOf(getCreationTimeRaw())
                    });
        }
    }

    //
    // Deserializes the blob column using the timer's class loader.
    //
    private void loadBlob() {
        
        TimerContainer timerContainer = EJBServer.getTimerContainer();

        // The loader is looked up per timer id; without one the blob cannot be read and
        // EJBException is thrown.
        ClassLoader cl = timerContainer.getTimerClassLoader(getTimerId());
        if (cl != null) {
            loadBlob(cl);
            return;
        }

        throw new EJBException("No timer classloader for "+getTimerId());
    }

    /**
     * Any deserialization failure becomes EJBException; blobLoaded_ stays false, so the next
     * accessor tries again.
     */
    private void loadBlob(ClassLoader cl) {
        try {
            Blob blob = getBlob();
            timedObjectPrimaryKey_ = blob.getTimedObjectPrimaryKey(cl);
            info_ = blob.getInfo(cl);
            blobLoaded_ = true;
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    //
    // Object lifecycle methods
    //
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}

    public void ejbRemove() {}


    //
    // Post-processes rows loaded from the database - generates the
    // lastExpiration, creationTime and initialExpiration dates from the
    // raw longs loaded.
    //
    public void ejbLoad() {
        long lastExpirationRaw = getLastExpirationRaw();
        // Values of 0 or less map to null, the reverse of setLastExpiration.
        lastExpiration_ = (lastExpirationRaw <= 0) ? null :
            new Date(lastExpirationRaw);

        creationTime_ = new Date(getCreationTimeRaw());
        initialExpiration_ = new Date(getInitialExpirationRaw());

        //
        // Set these fields to null - this prevents calls to getInfo() 
        // from loading the wrong blob
        //
        timedObjectPrimaryKey_ = null;
        info_ = null;
        // The instance may now hold a different row, so the next accessor must deserialize this
        // row's blob.
        blobLoaded_ = false;
    }

    public void ejbStore() {}
    public void ejbPassivate() {}
    public void ejbActivate() {}

    /*
    /////////////////////////////////////////////////////////////////////////
    // Getter methods for the CMP fields & conversions 
    /////////////////////////////////////////////////////////////////////////
    */

    public java.io.Serializable getInfo() {
        if (!blobLoaded_) {
            loadBlob();
        }

        return info_;
    }

    /**
     * The given loader is used only if nothing is cached yet; values loaded earlier are returned
     * as they are.
     */
    public java.io.Serializable getInfo(ClassLoader cl) {
        if (!blobLoaded_) {
            loadBlob(cl);
        }

        return info_;
    }


    public Object getTimedObjectPrimaryKey() {
        if (!blobLoaded_) {
            loadBlob();
        }

        return timedObjectPrimaryKey_;
    }

    public Object getTimedObjectPrimaryKey(ClassLoader cl) {
        if (!blobLoaded_) {
            loadBlob(cl);
        }

        return timedObjectPrimaryKey_;
    }

    //
    // Getter methods for creationTime, initialExpiration and lastExpiration
    // fields
    //
    public Date getCreationTime() {
        return creationTime_;
    }

    public Date getInitialExpiration() {
        return initialExpiration_;
    }

    public Date getLastExpiration() {
        return lastExpiration_;
    }

    public void setLastExpiration(Date lastExpiration) {
        lastExpiration_ = lastExpiration;

        // Null is stored as 0, which ejbLoad turns back into null.
        long lastExpirationRaw = (lastExpiration == null) ? 0 : 
            lastExpiration.getTime();
        setLastExpirationRaw(lastExpirationRaw);
    }

    //
    // Helper method used in the ejbHome* methods to copy the selected
    // timer keys into a new set
    //
    private Set toPKeys(Set ids) {
        // Copies into a new HashSet so callers get a modifiable set of their own; equal keys
        // collapse into one.
        Set pkeys = new HashSet();

        Iterator iter = ids.iterator();
        while(iter.hasNext()) {
            pkeys.add(iter.next());
        }
        return pkeys;
    }

    //
    // Home methods
    //
    public Set ejbHomeSelectTimerIdsByContainer(String containerId) 
        throws FinderException
    {
        // Only timers owned by this engine container are selected.
        return toPKeys(ejbSelectTimerIdsByContainer(containerId,EngineContainer.containerName));
    }

    public Set ejbHomeSelectAllTimerIds()
        throws FinderException
    {
        return toPKeys(ejbSelectAllTimerIds(EngineContainer.containerName));
    }

    public Set ejbHomeSelectTimersByContainer(String containerId)
        throws FinderException
    {
        // Unlike the id selects, this returns the select result without copying it.
        return ejbSelectTimersByContainer(containerId,EngineContainer.containerName);
    }

    /**
     * Takes an explicit owner, so timers of another engine container can be listed.
     */
    public Set ejbHomeSelectAllTimersOwnedBy(String owner)
        throws FinderException
    {
        return ejbSelectAllTimers(owner);
    }

    public Set ejbHomeSelectAllTimers() 
        throws FinderException
    {
        return ejbSelectAllTimers(EngineContainer.containerName);
    }


}
