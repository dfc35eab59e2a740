/*
 * Builds a SchedulerDescriptor from a scheduler element. It fills in the enabled flag and writes
 * it back when unset. It converts the pooling element through ThreadPoolingDescriptorJaxbHelper
 * and each job through JobDescriptorJB. The scheduler element passed in is changed, so it ends up
 * holding the defaults that the descriptor uses.
 */
package jeus.descriptor.bind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.descriptor.jeusserver.JobDescriptor;
import jeus.descriptor.jeusserver.SchedulerDescriptor;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.JobListType;
import jeus.xml.binding.jeusDD.JobType;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class SchedulerDescriptorJB implements Serializable {

	private static final int DEFAULT_POOL_MIN = 1;
	private static final int DEFAULT_POOL_MAX = 4;
	private static final long DEFAULT_POOL_KEEPALIVE = 3600000L;

	public static SchedulerDescriptor getSchedulerDescriptor(
			SchedulerType schedulerType) {
		SchedulerDescriptor.Builder builder = new SchedulerDescriptor.Builder();

		// When enabled is unset, the schema default is both stored in the element and given to the
		// builder, so the element and the descriptor agree.
		if (!schedulerType.isSetEnabled()) {
			schedulerType.setEnabled(schedulerType.getDefaultEnabled());

			builder.enabled(schedulerType.getDefaultEnabled());
		} else {
			builder.enabled(schedulerType.getEnabled());
		}

		ThreadPoolingType poolingType = schedulerType.getPooling();
		// Converted before the default-filling block below, so the descriptor reflects the pooling
		// element as it stands at this point. A null pooling element yields a null descriptor.
		ThreadPoolingDescriptor threadPoolDescrioptor = ThreadPoolingDescriptorJaxbHelper
				.getThreadPoolingDescriptor(poolingType);

		if (poolingType != null
				&& (!poolingType.isSetShared() && !poolingType.isSetDedicated())) {
			DedicatedPoolType dedicatedPoolType = poolingType.getDedicated();

			dedicatedPoolType.setMin(DEFAULT_POOL_MIN);
			dedicatedPoolType.setMax(DEFAULT_POOL_MAX);
			dedicatedPoolType.setKeepAliveTime(DEFAULT_POOL_KEEPALIVE);
			dedicatedPoolType
					.setQueueSize(dedicatedPoolType.getDefaultQueueSize());

			schedulerType.setPooling(poolingType);
		}

		builder.threadPoolingDescriptor(threadPoolDescrioptor);

		// Without a job list the builder never receives a job list. Jobs are converted in element
		// order, each through the class-locked single-job conversion.
		if (schedulerType.isSetJobList()) {
			JobListType jobListType = schedulerType.getJobList();

			List<JobDescriptor> jobDescList = new ArrayList<JobDescriptor>();

			for (JobType jobType : jobListType.getJob()) {
				JobDescriptor jobDesc = JobDescriptorJB.getJobDescriptor(jobType);

				jobDescList.add(jobDesc);
			}

			builder.jobDescriptor(jobDescList);
		}

		return builder.build();
	}

}
