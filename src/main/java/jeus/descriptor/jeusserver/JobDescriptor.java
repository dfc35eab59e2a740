package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jeus.descriptor.DomainDescriptorException;

/**
 * A job of the scheduler: the class it runs, when it starts and ends, how often it runs and how
 * many times. A node or an engine container also keeps all of its jobs in one JobDescriptor, the
 * job list of its owner.
 */
public class JobDescriptor implements Serializable {
	private String name;
	private String className;
	private String description;
	private Calendar beginTime;
	private Calendar endTime;
	private long interval;
	private int count;

	private String owner;
	private List<JobDescriptor> jobs = new ArrayList<JobDescriptor>();

	/**
	 * An empty job list.
	 */
	public JobDescriptor() {
	}

	/**
	 * The job list of a node or an engine container.
	 */
	public JobDescriptor(String owner, List<JobDescriptor> jobs) {
		this.owner = owner;
		this.jobs = jobs;
	}

	private JobDescriptor(Builder builder) {
		this.name = builder.name;
		this.className = builder.className;
		this.description = builder.description;
		this.beginTime = builder.beginTime;
		this.endTime = builder.endTime;
		this.interval = builder.interval;
		this.count = builder.count;
	}

	/**
	 * A job needs a name and a class; its end may not come before its begin.
	 */
	public void validate() throws DomainDescriptorException {
		for (JobDescriptor job : jobs)
			job.validate();
		if (owner != null || (name == null && className == null))
			return;
		if (name == null || name.length() == 0)
			throw new DomainDescriptorException("A job of the scheduler has no name");
		if (className == null || className.length() == 0)
			throw new DomainDescriptorException("The job " + name + " of the scheduler has no class name");
		if (beginTime != null && endTime != null && endTime.before(beginTime))
			throw new DomainDescriptorException("The job " + name + " ends before it begins");
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public Calendar getBeginTime() {
		return beginTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	/**
	 * The period in milliseconds, 0 for a job that runs once.
	 */
	public long getInterval() {
		return interval;
	}

	public int getCount() {
		return count;
	}

	public String getOwner() {
		return owner;
	}

	public List<JobDescriptor> getJobs() {
		return jobs;
	}

	public static class Builder {
		private String name;
		private String className;
		private String description;
		private Calendar beginTime;
		private Calendar endTime;
		private long interval;
		private int count;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder className(String className) {
			this.className = className;
			return this;
		}

		public Builder descriptor(String description) {
			this.description = description;
			return this;
		}

		public Builder beginTime(Calendar beginTime) {
			this.beginTime = beginTime;
			return this;
		}

		public Builder endTime(Calendar endTime) {
			this.endTime = endTime;
			return this;
		}

		public Builder interval(long interval) {
			this.interval = interval;
			return this;
		}

		public Builder count(int count) {
			this.count = count;
			return this;
		}

		public JobDescriptor build() {
			return new JobDescriptor(this);
		}
	}
}
