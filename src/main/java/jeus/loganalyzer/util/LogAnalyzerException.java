package jeus.loganalyzer.util;

import jeus.util.JeusException;

public class LogAnalyzerException extends JeusException
{
   /** The original exception if one exist, else it is null. */
   public Throwable t = null;
   
   /** error id mapped by error message. */
   public int msgID = -1;
   
   /** one argument for message. */
   public String arg = null;
   
   /** arguments for message. */
   public String[] args = null;

   /**
    * To construct with a given String and original exception.
    * @param cause The message.
    * @param t the original Throwable.
    */
   public
   LogAnalyzerException (String cause, Throwable t)
   {
       super(cause, t);
       this.t = t;
   }
   public
   LogAnalyzerException (int msgID, Throwable t)
   {
       super(msgID, t);
       this.msgID = msgID;
       this.t = t;
   }
   public
   LogAnalyzerException (int msgID, String arg, Throwable t)
   {
       super(msgID, arg, t);
       this.msgID = msgID;
       this.arg = arg;
       this.t = t;
   }
   public
   LogAnalyzerException (int msgID, String[] args, Throwable t)
   {
       super(msgID, args, t);
       this.msgID = msgID;
       this.args = args;
       this.t = t;
   }
   public
   LogAnalyzerException (String cause)
   {
       super(cause);
   }
   public
   LogAnalyzerException (int msgID)
   {
       super(msgID);
       this.msgID = msgID;
   }
   public
   LogAnalyzerException (int msgID, String arg)
   {
       super(msgID, arg);
       this.msgID = msgID;
       this.arg = arg;
   }
   public
   LogAnalyzerException (int msgID, String[] args)
   {
       super(msgID, args);
       this.msgID = msgID;
       this.args = args;
   }
   
   /**
    * Return the original exception.
    * @return Throwable The original Throwable.
    */
   public Throwable
   getRootCause()
   {
       return t;
   }
}
