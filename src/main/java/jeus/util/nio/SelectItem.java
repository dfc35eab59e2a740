package jeus.util.nio;

import java.io.EOFException;
import java.io.IOException;

import jeus.util.ErrorMsgManager;

/**
 * This class registers items to a SelectSet object and specifies the 
 * events of interest and the events returned by select.
 */
public class SelectItem
{
    private Selectable sel;
    /**
     * Public fields. events is the interest set and revents is filled in by select(). Both use the
     * Selectable bit constants.
     */
    public short events, revents;
    public Object obj;
    
    private NBIOFileDescriptor fd;
    private int objectType;

    private void updatefd()
    {
        // Only SelectableWrapper carries a descriptor, so any other Selectable makes the
        // constructor throw IllegalArgumentException.
        if (sel instanceof SelectableWrapper)
        {
            SelectableWrapper wrapper = (SelectableWrapper) sel;
            // The item keeps getClone() of the wrapper's descriptor and its type code. These are
            // fixed at construction and updatefd is called only from the constructor.
            fd = wrapper.getFileDescriptor().getClone();
            objectType = wrapper.getObjectType();
        }
        else
        {
            throw new IllegalArgumentException(
                    ErrorMsgManager.getLocalizedString(15206));
        }
    }

    public int getObjectType()
    {
        return objectType;
    }

    NBIOFileDescriptor getFD()
    {
        return fd;
    }

    /**
     * Constructs a <code>SelectItem</code> object.
     * @param sel an object to register the <code>SelectSet</code> object.
     * @param obj an attached object for your own use.
     * @param events events register to the <code>SelectSet</code> object.
     */
    public SelectItem(Selectable sel, Object obj, short events)
    {
        this.sel = sel;
        this.obj = obj;
        this.events = events;
        this.revents = 0;
        // Called last so the descriptor is resolved from the sel just stored.
        updatefd();
    }

    public SelectItem(Selectable sel, short events)
    {
        this(sel, null, events);
    }

    /**
     * Returns the Selectable object defined in its constructor.
     */
    public Selectable getSelectable()
    {
        return sel;
    }

    /**
     * Returns the attached object.
     */
    public Object getAttach()
    {
        return obj;
    }

    /**
     * Replaces the attached object.
     */
    public void setAttach(Object _obj)
    {
        this.obj = _obj;
    }

    /**
     * Returns the events set in the <code>SelectItem</code>.
     */
    public short getEvents()
    {
        return events;
    }

    /**
     * Clears the events of this SelectItem.
     * @see #setEvents(short)
     */
    public void unsetEvents()
    {
        this.events = 0;
    }

    /**
     * Sets the events that <code>SelectSet.select()</code> will monitor 
     * for this item.
     */
    public void setEvents(short _events)
    {
        this.events = _events;
    }

    /**
     * Returns events that <code>SelectSet.select()</code> determined.
     */
    public short returnedEvents()
    {
        return revents;
    }

    /* for debugging and tracing */
    public String toString()
    {
        return "SelectItem [sel=" + sel + "] events=0x" + Integer.toHexString(events) + " revents=0x"
                + Integer.toHexString(revents);
    }

    //--- Read/Write Routine using NB IO
    
    /**
     * Writes all the data to the file descriptor of this SelectItem.
     * Throws <code>EOFException</code> when the write fails.
     */
    public int write(byte[] data, int off, int length) throws IOException
    {
        int howMuchWrite = 0;

        // Writes the whole range. A partial write resumes at off plus the bytes already written,
        // and a negative result throws EOFException.
        while (howMuchWrite < length)
        {
            int tpHowMuch = 0;
            tpHowMuch = IOUtil.write(fd.getFD(), data, off + howMuchWrite, length - howMuchWrite);

            howMuchWrite += tpHowMuch;

            if (tpHowMuch < 0)
            {
                throw new EOFException();
            }
        }

        return howMuchWrite;
    }
    
    public boolean isReadable()
    {
        return (this.revents & Selectable.READ_READY) != 0;
    }

    public boolean isWritable()
    {
        return (this.revents & Selectable.WRITE_READY) != 0;
    }

    public boolean isAcceptable()
    {
        // ACCEPT_READY equals READ_READY, so this reports the same bit as isReadable().
        return (this.revents & Selectable.ACCEPT_READY) != 0;
    }

    public boolean isConnectable()
    {
        // CONNECT_READY equals WRITE_READY, so this matches isWritable().
        return (this.revents & Selectable.CONNECT_READY) != 0;
    }

    public boolean isError()
    {
        return (this.revents & Selectable.SELECT_ERROR) != 0;
    }
    
}
