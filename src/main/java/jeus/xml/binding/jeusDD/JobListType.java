package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "job-listType", propOrder = {
    "job"
})
public class JobListType extends JeusBinding {

    @XmlElement(name = "job")
    protected List<JobType> job;

    public List<JobType> getJob() {
        if (job == null) {
            job = new ArrayList<JobType>();
        }
        return this.job;
    }

    public boolean isSetJob() {
        return ((this.job != null) && (!this.job.isEmpty()));
    }

    public void unsetJob() {
        this.job = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (job != null) {
            for (JobType item : job) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (job != null) {
            for (JobType item : job) {
                item.cleanDefault();
            }
        }
    }
}
