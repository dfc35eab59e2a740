/*
 * Holds the hung-thread policy for a thread pool: how long a thread may stay active, two
 * blocked-thread thresholds that decide when needNotify and needRestart report true, and the
 * notifier id and mail subjects. Each threshold is text holding either an absolute count or, when
 * it contains a decimal point, a fraction of the pool's maximum thread count. The setters parse
 * that text once into a value and a rate flag, which the two checks read. When a
 * ThreadStateNotifyType is bound first, the time and threshold setters also copy their results
 * into it.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

import jeus.xml.binding.jeusDD.ThreadStateNotifyType;

public class ThreadStateNotifyDescriptor implements Serializable
{
    /**
     * Stays -1 until set; non-numeric text keeps the current value.
     */
    private long maxThreadActiveTime = -1;
    private String notifyThreshold = null;
    private String restartThreshold = null;
    private String emailNotifierId;
    private String notifySubject = "[WARNING] threads are hanged up";
    private String restartSubject = "[WARNING] Jeus WebContainer is now restarted";
    /**
     * These work in pairs with the threshold fields: each threshold keeps its original text for
     * printing, a parsed value, and a flag telling whether that value is a rate. Invalid or
     * non-positive input leaves -1, "-1" and false, which disables the matching check.
     */
    private boolean notifyThresholdIsRate = false;
    private boolean restartThresholdIsRate = false;
    private double notifyThresholdValue = -1;
    private double restartThresholdValue = -1;

    private ThreadStateNotifyType threadThreadNotifyType;

    public ThreadStateNotifyType getThreadThreadNotifyType()
    {
        return threadThreadNotifyType;
    }

    public void setThreadThreadNotifyType(ThreadStateNotifyType threadThreadNotifyType)
    {
        this.threadThreadNotifyType = threadThreadNotifyType;
    }

    public ThreadStateNotifyDescriptor()
    {
    }

    /**
     * The long is narrowed to int for the bound type, and the bound type is updated even when
     * parsing fails.
     */
    public void setMaxThreadActiveTime(String time)
    {
        if (time != null)
        {
            try
            {
                maxThreadActiveTime = Long.parseLong(time);
            }
            catch (NumberFormatException nfe)
            {
            }

            if (threadThreadNotifyType != null)
                threadThreadNotifyType.setMaxThreadActiveTime((int)maxThreadActiveTime);
        }
    }

    /**
     * Traced: "0.8" gives a value of 0.8 marked as a rate, and "5" gives a count of 5. "0", "-2",
     * "abc" and null all end as "-1", -1 and not a rate, because both the failed parse and the
     * non-positive check lead into the reset below, so the bound type then receives -1.
     */
    public void setNotifyThreshold(String threshold)
    {
        if (threshold != null)
        {
            // a decimal point means the threshold is a rate of the maximum thread count
            if (threshold.indexOf( ( ".")) >= 0)
                notifyThresholdIsRate = true;
            try
            {
                notifyThresholdValue = Double.parseDouble(threshold);
                notifyThreshold = threshold;
            }
            catch (Exception e)
            {
                notifyThreshold = "-1";
                notifyThresholdValue = -1;
                notifyThresholdIsRate = false;
            }

            // Setting the local to null makes the shared reset block below treat a non-positive
            // number the same as a missing one.
            if (notifyThresholdValue <= 0)
                threshold = null;
        }

        if (threshold == null)
        {
            notifyThreshold = "-1";
            notifyThresholdValue = -1;
            notifyThresholdIsRate = false;
        }

        if(threadThreadNotifyType != null)
            threadThreadNotifyType.setNotifyThreshold((int)notifyThresholdValue);
    }

    /**
     * Uses the same parsing and reset rules as setNotifyThreshold, applied to the restart fields.
     */
    public void setRestartThreshold(String threshold)
    {
        if (threshold != null)
        {
            // a decimal point means the threshold is a rate of the maximum thread count
            if (threshold.indexOf( ( ".")) >= 0)
                restartThresholdIsRate = true;
            try
            {
                restartThresholdValue = Double.parseDouble(threshold);
                restartThreshold = threshold;
            }
            catch (Exception e)
            {
                restartThreshold = "-1";
                restartThresholdValue = -1;
                restartThresholdIsRate = false;
            }

            if (restartThresholdValue <= 0)
                threshold = null;
        }

        if (threshold == null)
        {
            restartThreshold = "-1";
            restartThresholdValue = -1;
            restartThresholdIsRate = false;
        }

        if(threadThreadNotifyType != null)
            threadThreadNotifyType.setRestartThreshold((int)restartThresholdValue);
    }

    public void setEmailNotifierId(String id)
    {
        emailNotifierId = id;
    }

    /**
     * A null subject keeps the current one, so the default subject survives when the tag is
     * absent.
     */
    public void setNotifySubject(String subject)
    {
        if (subject != null)
            notifySubject = subject;
    }

    public void setRestartSubject(String subject)
    {
        if (subject != null)
            restartSubject = subject;
    }

    public long getMaxThreadActiveTime()
    {
        return maxThreadActiveTime;
    }

    public String getNotifyThreshold()
    {
        return notifyThreshold;
    }

    public String getRestartThreshold()
    {
        return restartThreshold;
    }

    /**
     * With a rate, the limit is the truncated product: a maximum of 50 and a rate of 0.8 give 40,
     * so 40 blocked threads return true and 39 return false. With a count of 5, five blocked
     * threads are needed whatever the pool size. A disabled threshold of -1 returns false.
     */
    public boolean needNotify(int blockedThreads, int maxThreadNum)
    {
        if (notifyThresholdValue <= 0)
            return false;

        if (notifyThresholdIsRate)
            return blockedThreads >= (int) (maxThreadNum * notifyThresholdValue);
        else
            return blockedThreads >= (int) notifyThresholdValue;
    }

    /**
     * Applies the same test as needNotify to the restart threshold; for example, a count of 10
     * returns true from 10 blocked threads onward.
     */
    public boolean needRestart(int blockedThreads, int maxThreadNum)
    {
        if (restartThresholdValue <= 0)
            return false;

        if (restartThresholdIsRate)
            return blockedThreads >= (int) (maxThreadNum * restartThresholdValue);
        else
            return blockedThreads >= (int) restartThresholdValue;
    }

    public String getEmailNotifierId()
    {
        return emailNotifierId;
    }

    public String getNotifySubject()
    {
        return notifySubject;
    }

    public String getRestartSubject()
    {
        return restartSubject;
    }

    /**
     * Prints the stored threshold text, so a rate appears as written (for example "0.8") and a
     * disabled threshold as "-1"; printDescriptor2 prints the same block indented two more spaces.
     */
    public void printDescriptor(PrintWriter out)
    {
        out.println( ( "  ++ Thread State Notification ++"));
        out.println( ( new StringBuffer().append("    - max active time (tmtat) : ").append(maxThreadActiveTime).toString()));
        out.println( ( new StringBuffer().append("    - notify threshold (tnt)  : ").append(notifyThreshold).toString()));
        out.println( ( new StringBuffer().append("    - restart threshold (trt) : ").append(restartThreshold).toString()));
        out.println( ( new StringBuffer().append("    - email notifier id       : ").append(emailNotifierId).toString()));
        out.println( ( new StringBuffer().append("    - notify subject          : ").append(notifySubject).toString()));
        out.println( ( new StringBuffer().append("    - restart subject         : ").append(restartSubject).toString()));
    }

    public void printDescriptor2(PrintWriter out)
    {
        out.println( ( "    ++ Thread State Notification ++"));
        out.println( ( new StringBuffer().append("      - max active time (tmtat) : ").append(maxThreadActiveTime).toString()));
        out.println( ( new StringBuffer().append("      - notify threshold (tnt)  : ").append(notifyThreshold).toString()));
        out.println( ( new StringBuffer().append("      - restart threshold (trt) : ").append(restartThreshold).toString()));
        out.println( ( new StringBuffer().append("      - email notifier id       : ").append(emailNotifierId).toString()));
        out.println( ( new StringBuffer().append("      - notify subject          : ").append(notifySubject).toString()));
        out.println( ( new StringBuffer().append("      - restart subject         : ").append(restartSubject).toString()));
    }
}
