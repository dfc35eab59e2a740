/*
 * Describes a server's job scheduler: whether it is enabled, an optional thread-pool setting and a
 * list of job descriptors. Instances are made only through the nested Builder, whose setters chain
 * and whose build passes the three values to the private constructor. validate checks the pool
 * first and then the job names.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;

public class SchedulerDescriptor implements Serializable {

    private boolean enabled;
    private ThreadPoolingDescriptor threadPoolingDescriptor;
    private List<JobDescriptor> jobDescriptorList;

    private SchedulerDescriptor(Builder builder) {
        this.enabled = builder.enabled;
        this.threadPoolingDescriptor = builder.threadPoolingDescriptor;
        this.jobDescriptorList = builder.jobDescriptorList;
    }

    public void validate(String serverName) throws DomainDescriptorException {
        try {
            if (threadPoolingDescriptor != null) {
                threadPoolingDescriptor.validate();
            }
        } catch (JeusException e) {
            throw new DomainDescriptorException(e.getMessage());
        }

        // A null or empty job list is valid and skips the name checks.
        if (jobDescriptorList == null || jobDescriptorList.isEmpty()) {
            return;
        }

        Set<String> jobNames = new HashSet<String>();
        for (JobDescriptor jobDescriptor : jobDescriptorList) {
            String jobName = jobDescriptor.getName();
            // HashSet.add returns false for a name already seen; for names a, b, a the third entry
            // throws with "a", after a and b have each been validated.
            if (!jobNames.add(jobName)) {
                throw new DomainDescriptorException("The job name in scheduler should be unique : " + jobName + ", for the server : " + serverName);
            }
            jobDescriptor.validate();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
        return threadPoolingDescriptor;
    }

    public List<JobDescriptor> getJobDescriptor() {
        return jobDescriptorList;
    }

    public static class Builder {

        private ThreadPoolingDescriptor threadPoolingDescriptor;

        private List<JobDescriptor> jobDescriptorList;

        /**
         * Defaults to false when enabled is never called.
         */
        private boolean enabled;

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder threadPoolingDescriptor(ThreadPoolingDescriptor threadPoolingDescriptor) {
            this.threadPoolingDescriptor = threadPoolingDescriptor;
            return this;
        }

        public Builder jobDescriptor(List<JobDescriptor> jobDescriptorList) {
            this.jobDescriptorList = jobDescriptorList;
            return this;
        }

        public SchedulerDescriptor build() {
            return new SchedulerDescriptor(this);
        }
    }
}
