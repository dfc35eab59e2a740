/*
 * Runs a thread that sleeps for the given number of milliseconds and then calls TimerTimeout on
 * the given object, once or repeatedly. exit sets the stop flag and interrupts the thread, after
 * which a periodic timer makes a final TimerTimeout call and ends.
 */
package jeus.util;

public class SimpleTimer extends Thread
{
    private long    resolution = 60000;
    private TimerEnabled object;
    private boolean isPeriodic = true;
    private boolean stop = false;
    private Thread t;

    public SimpleTimer( long res, TimerEnabled obj )
    {
        super("jeus.util.SimpleTimer");
        resolution = res;
        object = obj;
        t = this;
    }

    public SimpleTimer( long res, TimerEnabled obj, boolean isPeriodic)
    {
        resolution = res;
        object = obj;
        this.isPeriodic = isPeriodic;
        t = this;
    }

    public void exit()
    {
        stop = true;
        t.interrupt();
    }

    public void run()
    {
        if(isPeriodic)
            while (true)
            {
                try
                {
                    do
                    {
                        Thread.sleep(resolution);
                        object.TimerTimeout();
                    }
                    while (!stop );
                    object.TimerTimeout();
                    return;
                }

                catch (InterruptedException ex)
                {
                    // An interrupt without stop set only restarts the sleep loop; it does not end
                    // the thread.
                    if( stop )
                    {
                        object.TimerTimeout();
                        return ;
                    }
                }
            }
        else
            try{
                // A one-shot timer that is interrupted while sleeping never calls TimerTimeout.
                Thread.sleep(resolution);
                object.TimerTimeout();
            }catch (InterruptedException ex){
            }
    }
}
