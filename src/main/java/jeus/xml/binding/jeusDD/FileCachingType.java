/*
 * Maps file-cachingType: a cache memory limit, an idle time and a list of directory strings,
 * written in that order. The two numbers are boxed so a missing element stays null. Their getters
 * then report 0, which a caller can only tell apart from an explicit 0 by asking isSet. This class
 * defines no default handling of its own.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-cachingType", propOrder = {
    "maxCacheMemory",
    "maxIdleTime",
    "directory"
})
public class FileCachingType extends JeusBinding {

    @XmlElement(name = "max-cache-memory")
    protected Long maxCacheMemory;

    @XmlElement(name = "max-idle-time")
    protected Long maxIdleTime;

    // Each directory element becomes one string, in order; the list stays null until
    // getDirectory() first runs or the element is read from input.
    @XmlElement(name = "directory")
    protected List<String> directory;

    // Unboxes with a fallback of 0 instead of throwing on a missing element; for example, an empty
    // file-caching element yields 0 here and false from isSetMaxCacheMemory().
    public long getMaxCacheMemory() {
        return (maxCacheMemory == null) ? 0L : maxCacheMemory;
    }

    public void setMaxCacheMemory(long value) {
        this.maxCacheMemory = value;
    }

    public boolean isSetMaxCacheMemory() {
        return (this.maxCacheMemory != null);
    }

    public void unsetMaxCacheMemory() {
        this.maxCacheMemory = null;
    }

    public long getMaxIdleTime() {
        return (maxIdleTime == null) ? 0L : maxIdleTime;
    }

    public void setMaxIdleTime(long value) {
        this.maxIdleTime = value;
    }

    public boolean isSetMaxIdleTime() {
        return (this.maxIdleTime != null);
    }

    public void unsetMaxIdleTime() {
        this.maxIdleTime = null;
    }

    public List<String> getDirectory() {
        if (directory == null) {
            directory = new ArrayList<String>();
        }
        return this.directory;
    }

    public boolean isSetDirectory() {
        return ((this.directory != null) && (!this.directory.isEmpty()));
    }

    // Drops the whole list, so no directory element is written.
    public void unsetDirectory() {
        this.directory = null;
    }
}
