/*
 * Limits how many callers may proceed at once. getThread takes one permit and blocks while none is
 * left, and putThread returns one and wakes a single waiter. Once clear runs, each waiting or
 * later getThread call throws instead of taking a permit.
 */
package jeus.ejb.util;

import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

/** Counting pool of thread permits; callers block until one is available.
 *
 */
public class ThreadPool
{
   private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.util.ThreadPool");

   private int size;
   private int available;
   private boolean cleared = false;

   public ThreadPool(int max)
   {
      available = max;
      size = max;
   }

   public void putThread()
   {
      synchronized(this)
      {
         // available is not capped at size, so each call adds one permit.
         available++;
         notify();
      }
   }

   public void getThread()
   {
      synchronized(this)
      {
         // The cleared check happens on entry and again each time a waiting thread wakes.
         if(cleared)
         {
           // illegal state
           if (logger.isLoggable(JeusMessage_EJB10._6251_LEVEL))
             logger.logp(JeusMessage_EJB10._6251_LEVEL, "ThreadPool", "getThread", JeusMessage_EJB10._6251);
           throw new JeusRuntimeException(JeusMessage_EJB10._6251);
         }

         if(available > 0)
         {
            available--;
         }
         else
         {
            while(available==0)
            {
               try
               {
                  // Interrupts are swallowed and the loop waits again, so only a returned permit
                  // or clear ends the wait.
                  wait();
               }
               catch(InterruptedException exc){}
               if(cleared)
                  throw new JeusRuntimeException(JeusMessage_EJB10._6251);
            }
            available--;
         }
      }
   }

   public int size() { return size;}

   public int available() { return available;}

   public void clear()
   {
      synchronized(this)
      {
         cleared = true;
         // Zeroing available keeps woken waiters inside their loop, where they reach the cleared
         // check and throw.
         available = 0;
         notifyAll();
      }
   }

}
