/*
 * Holds three timer delivery settings: two intervals in milliseconds and a redelivery count. The
 * constructor sets the defaults, and validate() rejects only negative values.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;

import jeus.util.JeusException;

/**
 * Timer Service related descriptor 
 */

public class TimerServiceDescriptor implements Serializable
{
	private long minDeliveryInterval;
	private int  maxRedeliveryCount;
	private long redeliveryInterval;

	/**
	 * Default constructor.
	 * default minDeliverInterval is 7 seconds, 
	 * maxRedeliveryCount is 1,
	 * redeliveryInterval is 4 seconds
	 */
	public TimerServiceDescriptor() {
		minDeliveryInterval = 7000L;	// 7 seconds
		maxRedeliveryCount  = 1;
		redeliveryInterval  = 4000L;	// 4 seconds
	}

	public void validate() throws JeusException {
		// Zero passes and only negatives fail. The value is appended straight onto the message, so
		// -5 gives "Invalid minDeliveryInterval-5".
		if( minDeliveryInterval < 0L )
			throw new JeusException("Invalid minDeliveryInterval" + Long.toString(minDeliveryInterval));
		if( maxRedeliveryCount < 0 )
			throw new JeusException("Invalid maxRedeliveryCount" + Integer.toString(maxRedeliveryCount));
		if( redeliveryInterval < 0L )
			throw new JeusException("Invalid redeliveryInterval" + Long.toString(redeliveryInterval));
	}

	public void setMinDeliveryInterval(long value)
	{
		// No check is made here, so a negative value is stored and reported only when validate()
		// runs.
		minDeliveryInterval = value;
	}

	public long getMinDeliveryInterval()
	{
		return minDeliveryInterval;
	}

	public void setMaxRedeliveryCount(int value)
	{
		maxRedeliveryCount = value;
	}

	public int getMaxRedeliveryCount()
	{
		return maxRedeliveryCount;
	}

	public void setRedeliveryInterval(long value)
	{
		redeliveryInterval = value;
	}

	public long getRedeliveryInterval()
	{
		return redeliveryInterval;
	}
}
