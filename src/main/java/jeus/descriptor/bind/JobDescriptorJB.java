/*
 * Converts job elements of the JAXB configuration into JobDescriptor objects through
 * JobDescriptor.Builder. The single-job overload copies the name, class, description, begin and
 * end times, interval and count. It writes the default count back into the element when none was
 * set. The list overload converts each job in order and wraps the results with an owner string.
 * Both methods lock the class, so conversions never run concurrently.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.xml.binding.jeusDD.JobListType;
import jeus.xml.binding.jeusDD.JobType;

public class JobDescriptorJB implements Serializable {
	
	/**
	 * An unset description becomes the empty string. Begin and end times are copied only when set.
	 */
	public synchronized static JobDescriptor getJobDescriptor(JobType jobType) {
		JobDescriptor.Builder builder = new JobDescriptor.Builder();
		
		builder.name(jobType.getName());
		builder.className(jobType.getClassName());
		
		if (jobType.isSetDescription()) {
			builder.descriptor(jobType.getDescription());
		} else {
			builder.descriptor("");
		}
		
		if (jobType.isSetBeginTime()) {
			builder.beginTime(jobType.getBeginTime().toGregorianCalendar());
		}
		
		if (jobType.isSetEndTime()) {
			builder.endTime(jobType.getEndTime().toGregorianCalendar());
		}
		
		// Exactly one unit is read, tried in the order millisecond, minutely, hourly, daily. An
		// interval element with none of them set throws IllegalArgumentException. Each product is
		// computed in long, so minutely 5 gives 5*60*1000 = 300000, and daily 30 gives 2592000000
		// without int overflow.
		if(jobType.isSetInterval()) {
			if(jobType.getInterval().isSetMillisecond()) {
				builder.interval(jobType.getInterval().getMillisecond());
			} else if(jobType.getInterval().isSetMinutely()) {
				builder.interval(jobType.getInterval().getMinutely().intValue() * 60L * 1000L);
			} else if(jobType.getInterval().isSetHourly()) {
				builder.interval(jobType.getInterval().getHourly().intValue() * 60L * 60L * 1000L);
			} else if(jobType.getInterval().isSetDaily()) {
				builder.interval(jobType.getInterval().getDaily().intValue() * 24L * 60L * 60L * 1000L);
			} else {
				throw new IllegalArgumentException("unknown interval type");
			}
		}
		
		// Writing the default count back makes the element record the count actually used.
		if (jobType.isSetCount()) {
			builder.count(jobType.getCount());
		} else {
			builder.count(jobType.getDefaultCount());
			jobType.setCount(jobType.getDefaultCount());
		}
		
		return builder.build();
	}

	/**
	 * The jobs of a node or an engine container, each converted as above. A null list gives no
	 * jobs.
	 */
	public synchronized static JobDescriptor getJobDescriptor(JobListType jobList, String owner) {
		List<JobDescriptor> jobs = new ArrayList<JobDescriptor>();
		if (jobList != null) {
			for (JobType jobType : jobList.getJob()) {
				jobs.add(getJobDescriptor(jobType));
			}
		}
		return new JobDescriptor(owner, jobs);
	}

}
