/*
 * Checked exception for an empty log file, built from a message, a cause, or both, each passed
 * straight to Exception.
 */
package jeus.loganalyzer.util;

/**
 * Log File empty exception.
 * 
 */
public class LogFileEmptyException extends Exception
{
    public 
    LogFileEmptyException(String msg)
    {
        super(msg);
    }
    
    public 
    LogFileEmptyException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
    
    public
    LogFileEmptyException(Throwable cause)
    {
        super(cause);
    }
}
