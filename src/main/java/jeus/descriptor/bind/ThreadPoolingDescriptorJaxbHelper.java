/*
 * Converts a ThreadPoolingType into a ThreadPoolingDescriptor. Each default it uses is written
 * back into the element, so the element and the descriptor end up with the same values. A shared
 * pool carries only a reserved thread count. A dedicated pool carries min, max, keep-alive time,
 * queue size and stuck-thread handling, and the stuck-thread element is created when missing.
 * getStuckActionType maps the schema's stuck-thread action enum onto the runtime enum. The JNDI,
 * scheduler and transaction manager converters all call into this class.
 */
package jeus.descriptor.bind;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.StuckThreadHandlingActionType;
import jeus.xml.binding.jeusDD.ActionOnStuckThreadType;
import jeus.xml.binding.jeusDD.DedicatedPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.StuckThreadHandlingType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class ThreadPoolingDescriptorJaxbHelper {

	/**
	 * A null element returns null. When both shared and dedicated are set, shared wins because it
	 * is tested first.
	 */
	public static ThreadPoolingDescriptor getThreadPoolingDescriptor(ThreadPoolingType	runtimeThreadPoolType)
			throws IllegalArgumentException {

		if(runtimeThreadPoolType == null) {
			return null;
		}

		ThreadPoolingDescriptor.Builder builder = null;

		if(runtimeThreadPoolType.isSetShared()) {
			// The builder flag is true in the shared branch and false in the dedicated one.
			builder = new ThreadPoolingDescriptor.Builder(true);

			// An unset reserved count takes the shared element's default, which is also stored
			// into the element.
			if(runtimeThreadPoolType.getShared().isSetReservedThreadNum()) {
				builder.reservedThreadNum(runtimeThreadPoolType.getShared().getReservedThreadNum());
			} else {
				int defaultReservedNum = runtimeThreadPoolType.getShared().getDefaultReservedThreadNum();
				builder.reservedThreadNum(defaultReservedNum);
				runtimeThreadPoolType.getShared().setReservedThreadNum(defaultReservedNum);
			}

		} else if(runtimeThreadPoolType.isSetDedicated()) {
			builder = new ThreadPoolingDescriptor.Builder(false);

			DedicatedPoolType runtimeDedicatedType = runtimeThreadPoolType.getDedicated();
			// The four dedicated sizes follow the same rule: use the set value, or else use the
			// element's default and store it back, so that after this call all four read as set.
			if(runtimeDedicatedType.isSetMin()) {
				builder.minSize(runtimeDedicatedType.getMin());
			} else {
				int defaultInt = runtimeDedicatedType.getDefaultMin();
				builder.minSize(defaultInt);
				runtimeDedicatedType.setMin(defaultInt);
			}
			if(runtimeDedicatedType.isSetMax()) {
				builder.maxSize(runtimeDedicatedType.getMax());
			} else {
				int defaultInt = runtimeDedicatedType.getDefaultMax();
				builder.maxSize(defaultInt);
				runtimeDedicatedType.setMax(defaultInt);
			}
			if(runtimeDedicatedType.isSetKeepAliveTime()) {
				builder.keepAliveTime(runtimeDedicatedType.getKeepAliveTime());
			} else {
				long defaultLong = runtimeDedicatedType.getDefaultKeepAliveTime();
				builder.keepAliveTime(defaultLong);
				runtimeDedicatedType.setKeepAliveTime(defaultLong);
			}
			if(runtimeDedicatedType.isSetQueueSize()) {
				builder.queueSize(runtimeDedicatedType.getQueueSize());
			} else {
				int defaultInt = runtimeDedicatedType.getDefaultQueueSize();
				builder.queueSize(defaultInt);
				runtimeDedicatedType.setQueueSize(defaultInt);
			}

			StuckThreadHandlingType runtimeStuckThreadHandlingType;
			if(runtimeDedicatedType.isSetStuckThreadHandling()) {
				runtimeStuckThreadHandlingType = runtimeDedicatedType.getStuckThreadHandling();
			} else {
				// An empty stuck-thread element is created and attached so that its defaults can
				// be read and written back below, just as for the pool sizes.
				ObjectFactory objectFactory = new ObjectFactory();
				runtimeStuckThreadHandlingType = objectFactory.createStuckThreadHandlingType();
				runtimeDedicatedType.setStuckThreadHandling(runtimeStuckThreadHandlingType);
			}


			if(runtimeStuckThreadHandlingType.isSetMaxStuckThreadTime()) {
				builder.maxStuckThreadTime(runtimeStuckThreadHandlingType.getMaxStuckThreadTime());
			} else {
				long defaultLong = runtimeStuckThreadHandlingType.getDefaultMaxStuckThreadTime();
				builder.maxStuckThreadTime(runtimeStuckThreadHandlingType.getDefaultMaxStuckThreadTime());
				runtimeStuckThreadHandlingType.setMaxStuckThreadTime(defaultLong);
			}
			if(runtimeStuckThreadHandlingType.isSetStuckThreadCheckPeriod()) {
				builder.setStuckThreadCheckPeriod(runtimeStuckThreadHandlingType.getStuckThreadCheckPeriod());
			} else {
				long defaultLong = runtimeStuckThreadHandlingType.getDefaultStuckThreadCheckPeriod();
				builder.setStuckThreadCheckPeriod(runtimeStuckThreadHandlingType.getDefaultStuckThreadCheckPeriod());
				runtimeStuckThreadHandlingType.setStuckThreadCheckPeriod(defaultLong);
			}

			// The action is mapped from whatever the getter returns at this point. The default is
			// written into the element only afterwards, so it plays no part in this mapping.
			builder.stuckActionType(getStuckActionType(runtimeStuckThreadHandlingType.getActionOnStuckThread()));
			if(!runtimeStuckThreadHandlingType.isSetActionOnStuckThread()) {
				runtimeStuckThreadHandlingType.setActionOnStuckThread(runtimeStuckThreadHandlingType.getDefaultActionOnStuckThread());
			}
		}

		return builder.build();
	}

	/**
	 * Uses reference comparison on enum constants, so a null argument reaches the final else
	 * instead of throwing.
	 */
	public static StuckThreadHandlingActionType getStuckActionType(ActionOnStuckThreadType stuckThreadActionType) {
		StuckThreadHandlingActionType stuckActionType;
		if(stuckThreadActionType == ActionOnStuckThreadType.NONE) {
			stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;
		} else if(stuckThreadActionType == ActionOnStuckThreadType.INTERRUPT) {
			stuckActionType = StuckThreadHandlingActionType.ACTION_INTERRUPT;
		} else if(stuckThreadActionType == ActionOnStuckThreadType.IGNORE_AND_REPLACE) {
			stuckActionType = StuckThreadHandlingActionType.ACTION_IGNORE_AND_REPLACE;
		} else {
			// unknown or missing action falls back to no action
			stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;
		}

		return stuckActionType;
	}
}
