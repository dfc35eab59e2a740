package jeus.servlet.util;

/**
 * class wrapper of methods for debugging.
 * engine can use various debugging methods through this wrapper
 *
 */
public class Debugger	{

	/**
	 * Stays null until setDebugger is called; until then, debug throws NullPointerException.
	 */
	private static ErrorLogger debugger = null;

	/**
	 * set debugger
	 *
	 * @param	logger	ErrorLogger
	 */
	static public void setDebugger(ErrorLogger logger)	{
		debugger = logger;
	}

	/**
	 * log debugging string
	 *
	 * @param	step
	 * @param	msg
	 */
	static public void debug(String step, String msg)	{
		// Every message goes out with the fixed value 3.
		debugger.log(step, msg, 3);
	}

	/**
	 * log debugging string
	 *
	 * @param	step
	 * @param	msg
	 * @param	t
	 */
	static public void debug(String step, String msg, Throwable t)	{
		debugger.log(step, msg, t, 3);
	}

}
