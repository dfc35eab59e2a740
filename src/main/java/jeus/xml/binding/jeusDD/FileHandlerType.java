/*
 * Maps file-handlerType, which adds a file name, valid day and hour, buffer size and an append
 * flag to the fields of CommonHandlerType. The numbers read as 0 when absent. Append is the one
 * field here with a default: isAppend() reports true when it is missing. fillDefault and
 * cleanDefault first run CommonHandlerType's own handling and then write or drop append. A file
 * that is loaded, filled and cleaned again therefore leaves out append when it is true and keeps
 * it only when it is false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-handlerType", propOrder = {
    "fileName",
    "validDay",
    "validHour",
    "bufferSize",
    "append"
})
public class FileHandlerType extends CommonHandlerType {

    @XmlElement(name = "file-name")
    protected String fileName;

    @XmlElement(name = "valid-day")
    protected Integer validDay;

    @XmlElement(name = "valid-hour")
    protected Integer validHour;

    @XmlElement(name = "buffer-size")
    protected Integer bufferSize;

    // Boxed so a missing element stays distinct from an explicit false.
    @XmlElement(name = "append")
    protected Boolean append;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public boolean isSetFileName() {
        return (this.fileName != null);
    }

    public int getValidDay() {
        return (validDay == null) ? 0 : validDay;
    }

    public void setValidDay(int value) {
        this.validDay = value;
    }

    public boolean isSetValidDay() {
        return (this.validDay != null);
    }

    public void unsetValidDay() {
        this.validDay = null;
    }

    public int getValidHour() {
        return (validHour == null) ? 0 : validHour;
    }

    public void setValidHour(int value) {
        this.validHour = value;
    }

    public boolean isSetValidHour() {
        return (this.validHour != null);
    }

    public void unsetValidHour() {
        this.validHour = null;
    }

    public int getBufferSize() {
        return (bufferSize == null) ? 0 : bufferSize;
    }

    public void setBufferSize(int value) {
        this.bufferSize = value;
    }

    public boolean isSetBufferSize() {
        return (this.bufferSize != null);
    }

    public void unsetBufferSize() {
        this.bufferSize = null;
    }

    // Falls back to true, the same value fillDefault stores, so a missing element and an explicit
    // true give the same answer; the flags of HttpListenerType fall back to false instead.
    public boolean isAppend() {
        return (append == null) ? true : append;
    }

    public void setAppend(boolean value) {
        this.append = value;
    }

    public boolean isSetAppend() {
        return (this.append != null);
    }

    public void unsetAppend() {
        this.append = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // The superclass pass runs first, so inherited properties are filled before this class's
        // own. Only append gets a value here; the numeric fields stay null.
        super.fillDefault();
        if (append == null) {
            append = true;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        super.cleanDefault();
        // Boolean.equals with an autoboxed true matches only a stored true. For example,
        // append=false survives and is written, while append=true is cleared and left out.
        if ((append != null) && append.equals(true)) {
            append = null;
        }
    }
}
