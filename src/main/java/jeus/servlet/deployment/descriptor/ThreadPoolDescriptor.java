/*
 * Holds the thread-pool settings of a web container: the string setters parse descriptor text into
 * bounded numbers and, when a ThreadPoolType has been bound through setThreadPoolType, copy each
 * result into it, while setMaxWaitQueue and setMaxQueue also resize a bound StandardQueue. Bind
 * the type and queue before calling the setters, because values set earlier are not copied over
 * later. setMinThreadNum must run before setMaxThreadNum, since the maximum falls back to the
 * minimum and is never allowed below it. An optional ThreadStateNotifyDescriptor is kept alongside
 * and printed after the pool settings.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

import jeus.servlet.util.StandardQueue;
import jeus.util.Runner;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.ThreadPoolType;

public class ThreadPoolDescriptor implements Serializable
{
    /**
     * Zero until setMinThreadNum succeeds, and never negative after a successful call.
     */
    private int minThreadNum;
    private int maxThreadNum;
    private int changingRate = 1;
    private long maxIdleTime = 300000L; // 5 minutes
    private int maxWaitQueue = 4;
    private int maxQueue = -1; // unlimited connection queue
    private ThreadStateNotifyDescriptor tsnDesc;
    /**
     * Not serialized, so it is null after deserialization and the queue setters skip it until
     * setConnectionQueue is called again.
     */
    private transient StandardQueue connQueue;

    private ThreadPoolType threadPoolType;

    public ThreadPoolType getThreadPoolType()
    {
        return threadPoolType;
    }

    public void setThreadPoolType(ThreadPoolType threadPoolType)
    {
        this.threadPoolType = threadPoolType;
    }

    public ThreadPoolDescriptor()
    {
    }

    /**
     * Unlike the other setters, this one rejects bad input: null, non-numeric and negative text
     * all throw DescriptorException.
     */
    public void setMinThreadNum(String num) throws DescriptorException
    {
        if (num != null)
        {
            try
            {
                minThreadNum = Integer.parseInt(num);
            }
            catch (NumberFormatException nfe)
            {
                throw new DescriptorException(JeusMessage_WebContainer0._1286, num);
            }

            if (minThreadNum < 0)
                throw new DescriptorException(JeusMessage_WebContainer0._1286, num);

            // The bound type gets the parsed value before the caps below are applied, so it can
            // differ from minThreadNum; for example, "50" with the ACADEMIC check true stores 30
            // here but passes 50 to the type.
            if (threadPoolType != null)
            {
                threadPoolType.setMin(minThreadNum);
            }

            // When Runner.check(Runner.BASE) is false, the ACADEMIC check caps the count at 30 and
            // the DEVELOPER check caps it at 2; if both hold, the result is 2 because that check
            // runs last.
            if (!Runner.check(Runner.BASE))
            {
                if (Runner.check(Runner.ACADEMIC) && minThreadNum > 30)
                    minThreadNum = 30;
                if (Runner.check(Runner.DEVELOPER) && minThreadNum > 2)
                    minThreadNum = 2;
            }
        }
        else
        {
            throw new DescriptorException(JeusMessage_WebContainer0._1287);
        }
    }

    /**
     * Never throws: null, non-numeric, negative or below-minimum text all fall back to
     * minThreadNum, so with a minimum of 10 the text "5" gives 10. Here the caps run before the
     * value reaches the bound type.
     */
    public void setMaxThreadNum(String num)
    {
        if (num != null)
        {
            try
            {
                maxThreadNum = Integer.parseInt(num);
            }
            catch (NumberFormatException nfe)
            {
                maxThreadNum = minThreadNum;
            }
            if (maxThreadNum < 0 || maxThreadNum < minThreadNum)
                maxThreadNum = minThreadNum;
        }
        else
        {
            maxThreadNum = minThreadNum;
        }

        if (!Runner.check(Runner.BASE))
        {
            if (Runner.check(Runner.ACADEMIC) && maxThreadNum > 30)
                maxThreadNum = 30;
            if (Runner.check(Runner.DEVELOPER) && maxThreadNum > 2)
                maxThreadNum = 2;
        }

        if (threadPoolType != null)
        {
            threadPoolType.setMax(maxThreadNum);
        }
    }

    /**
     * Non-numeric text keeps the previous rate, a negative value becomes 1, and zero is kept as
     * given; the bound type receives the result even after a parse failure.
     */
    public void setChangingRate(String num)
    {
        if (num != null)
        {
            try
            {
                changingRate = Integer.parseInt(num);
            }
            catch (NumberFormatException nfe)
            {
            }

            if (changingRate < 0)
                changingRate = 1;

            if (threadPoolType != null)
            {
                threadPoolType.setStep(changingRate);
            }
        }
    }

    /**
     * Positive values under 1000 are raised to 1000 (for example "500" becomes 1000), while zero
     * and negatives pass unchanged; the long is narrowed to int for the bound type.
     */
    public void setMaxIdleTime(String time)
    {
        if (time != null)
        {
            try
            {
                maxIdleTime = Long.parseLong(time);
                if (maxIdleTime > 0 && maxIdleTime < 1000)
                    maxIdleTime = 1000; // minimum

            }
            catch (NumberFormatException nfe)
            {
            }

            if (threadPoolType != null)
            {
                threadPoolType.setMaxIdleTime((int) maxIdleTime);
            }
        }
    }

    /**
     * A negative value resets to the default of 4; non-numeric text keeps the old value, which is
     * still pushed to the bound queue and type.
     */
    public void setMaxWaitQueue(String queue)
    {
        if (queue != null)
        {
            try
            {
                maxWaitQueue = Integer.parseInt(queue);
            }
            catch (NumberFormatException nfe)
            {
            }
            if (maxWaitQueue < 0)
                maxWaitQueue = 4;

            if (connQueue != null)
                connQueue.setMaxQueueSize(maxWaitQueue);

            if (threadPoolType != null)
            {
                threadPoolType.setMaxWaitQueue(maxWaitQueue);
            }
        }
    }

    /**
     * There is no range check here, so any parsed number, including a negative one, is stored. The
     * bound queue is resized only when parsing succeeds, but the bound type receives maxQueue
     * either way.
     */
    public void setMaxQueue(String queue)
    {
        if (queue != null)
        {
            try
            {
                maxQueue = Integer.parseInt(queue);
                if (connQueue != null)
                    connQueue.setMaxQueueSize(maxQueue);
            }
            catch (NumberFormatException nfe)
            {
            }

            if (threadPoolType != null)
            {
                threadPoolType.setMaxQueue(maxQueue);
            }
        }
    }

    public void setThreadStateNotifyDescriptor(ThreadStateNotifyDescriptor desc)
    {
        tsnDesc = desc;
    }

    public void setConnectionQueue(StandardQueue queue)
    {
        connQueue = queue;
    }

    public int getMinThreadNum()
    {
        return minThreadNum;
    }

    public int getMaxThreadNum()
    {
        return maxThreadNum;
    }

    public int getChangingRate()
    {
        return changingRate;
    }

    public long getMaxIdleTime()
    {
        return maxIdleTime;
    }

    public int getMaxWaitQueue()
    {
        return maxWaitQueue;
    }

    public int getMaxQueue()
    {
        return maxQueue;
    }

    public ThreadStateNotifyDescriptor getThreadStateNotifyDescriptor()
    {
        return tsnDesc;
    }

    /**
     * Writes the pool settings and then any notify settings as labelled lines; printDescriptor2
     * writes the same lines indented two more spaces so they can sit under an enclosing section.
     */
    public void printDescriptor(PrintWriter out)
    {
        out.println( ( "  ++ Thread Pool ++"));
        out.println( ( new StringBuffer().append("    - minimum threads (tmin)    : ").append(minThreadNum).toString()));
        out.println( ( new StringBuffer().append("    - maximum threads (tmax)    : ").append(maxThreadNum).toString()));
        out.println( ( new StringBuffer().append("    - changing rate (trate)     : ").append(changingRate).toString()));
        out.println( ( new StringBuffer().append("    - maximum idle time (tidle) : ").append(maxIdleTime).toString()));
        out.println( ( new StringBuffer().append("    - maximum wait queue (tmwq) : ").append(maxWaitQueue).toString()));
        out.println( ( new StringBuffer().append("    - maximum  queue (tmq)      : ").append(maxQueue).toString()));

        if (tsnDesc != null)
            tsnDesc.printDescriptor(out);
    }

    public void printDescriptor2(PrintWriter out)
    {
        out.println( ( "    ++ Thread Pool ++"));
        out.println( ( new StringBuffer().append("      - minimum threads (tmin)    : ").append(minThreadNum).toString()));
        out.println( ( new StringBuffer().append("      - maximum threads (tmax)    : ").append(maxThreadNum).toString()));
        out.println( ( new StringBuffer().append("      - changing rate (trate)     : ").append(changingRate).toString()));
        out.println( ( new StringBuffer().append("      - maximum idle time (tidle) : ").append(maxIdleTime).toString()));
        out.println( ( new StringBuffer().append("      - maximum wait queue (tmwq) : ").append(maxWaitQueue).toString()));
        out.println( ( new StringBuffer().append("      - maximum  queue (tmq)      : ").append(maxQueue).toString()));

        if (tsnDesc != null)
            tsnDesc.printDescriptor2(out);
    }
}
