/*
 * Maps file-dbType: a path string plus three optional numbers, packing-rate, min-hole and
 * passivation-timeout. Each number is stored boxed so absence is kept as null. The primitive
 * getters fall back to 0, or 0.0f for the rate, when an element is missing. The unset methods
 * restore that missing state so the element is dropped on write. Path has no unset method;
 * setPath(null) does the same job.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-dbType", propOrder = {
    "path",
    "packingRate",
    "minHole",
    "passivationTimeout"
})
public class FileDbType extends JeusBinding {

    @XmlElement(name = "path")
    protected String path;

    @XmlElement(name = "packing-rate")
    protected Float packingRate;

    @XmlElement(name = "min-hole")
    protected Integer minHole;

    @XmlElement(name = "passivation-timeout")
    protected Long passivationTimeout;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    // A missing packing-rate reads as 0.0f; check isSetPackingRate() to tell it apart from a rate
    // written as 0.
    public float getPackingRate() {
        return (packingRate == null) ? 0.0f : packingRate;
    }

    // Autoboxes, so after any call the element is present even when the value is 0.
    public void setPackingRate(float value) {
        this.packingRate = value;
    }

    public boolean isSetPackingRate() {
        return (this.packingRate != null);
    }

    public void unsetPackingRate() {
        this.packingRate = null;
    }

    public int getMinHole() {
        return (minHole == null) ? 0 : minHole;
    }

    public void setMinHole(int value) {
        this.minHole = value;
    }

    public boolean isSetMinHole() {
        return (this.minHole != null);
    }

    public void unsetMinHole() {
        this.minHole = null;
    }

    // A missing timeout reads as 0L; this class fixes no unit for the value.
    public long getPassivationTimeout() {
        return (passivationTimeout == null) ? 0L : passivationTimeout;
    }

    public void setPassivationTimeout(long value) {
        this.passivationTimeout = value;
    }

    public boolean isSetPassivationTimeout() {
        return (this.passivationTimeout != null);
    }

    public void unsetPassivationTimeout() {
        this.passivationTimeout = null;
    }
}
