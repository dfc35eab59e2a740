/*
 * Binds a webt-file-handler element: a level and file name as strings, and a valid-day count and
 * buffer size as nullable integers. Absent integers read as 0 through their getters, with isSet
 * telling an explicit 0 apart; string properties have no unset method, so null clears them.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webt-file-handlerType", propOrder = {
    "level",
    "validDay",
    "bufferSize",
    "fileName"
})
public class WebtFileHandlerType extends JeusBinding {

    @XmlElement(name = "level")
    protected String level;

    @XmlElement(name = "valid-day")
    protected Integer validDay;

    @XmlElement(name = "buffer-size")
    protected Integer bufferSize;

    @XmlElement(name = "file-name")
    protected String fileName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String value) {
        this.level = value;
    }

    public boolean isSetLevel() {
        return (this.level != null);
    }

    // Unboxes with 0 as the fallback, so a file that omits valid-day and one that sets it to 0
    // look the same here.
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

    public int getBufferSize() {
        return (bufferSize == null) ? 0 : bufferSize;
    }

    // Boxes the value, so the element is written from then on until unsetBufferSize.
    public void setBufferSize(int value) {
        this.bufferSize = value;
    }

    public boolean isSetBufferSize() {
        return (this.bufferSize != null);
    }

    public void unsetBufferSize() {
        this.bufferSize = null;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public boolean isSetFileName() {
        return (this.fileName != null);
    }
}
