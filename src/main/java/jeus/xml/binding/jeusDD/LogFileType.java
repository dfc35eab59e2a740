/*
 * Binds a log file setting: a file name text element and two optional integer elements. Absent
 * integers read as 0, and the isSet methods tell absence apart from a real value.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "log-fileType", propOrder = {
    "fileName",
    "validDay",
    "bufferSize"
})
public class LogFileType extends JeusBinding {

    @XmlElement(name = "file-name")
    protected String fileName;

    @XmlElement(name = "valid-day")
    protected Integer validDay;

    @XmlElement(name = "buffer-size")
    protected Integer bufferSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public boolean isSetFileName() {
        return (this.fileName != null);
    }

    // Returns 0 when no valid-day element was read; isSetValidDay separates that case from an
    // explicit 0.
    public int getValidDay() {
        return (validDay == null) ? 0 : validDay;
    }

    // Boxes the value, so the element is written from then on until unsetValidDay clears it.
    public void setValidDay(int value) {
        this.validDay = value;
    }

    public boolean isSetValidDay() {
        return (this.validDay != null);
    }

    public void unsetValidDay() {
        this.validDay = null;
    }

    // Follows the same null-to-zero rule as getValidDay, so a fresh object reads 0 here while
    // isSetBufferSize reads false.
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
}
