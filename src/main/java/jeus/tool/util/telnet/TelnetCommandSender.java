/*
 * Logs into a host over telnet on port 23 and launches a command there in the background under
 * nohup, appending its output to jeus.log in the remote working directory. remoteBootJeus drives
 * the session step by step. It pairs send calls, which write each line ending in a carriage
 * return, with wait calls, which block until an expected prompt appears in received data. All
 * calls share the single static TelnetIO created in the static initializer. A progress counter
 * records the last completed step and picks the message of the exception thrown on failure.
 */
package jeus.tool.util.telnet;

import java.io.IOException;

public class TelnetCommandSender
{
	static TelnetIO tio;
	private static int debug = 0;

	/**
	 * The prompt is matched only within a single received chunk, and reading repeats until one
	 * chunk contains it; an IOException ends the wait as a RuntimeException.
	 */
	static private void wait(String prompt)
	{
		String tmp = "";
		do
		{
			try
			{
				byte[] ascii = tio.receive();
				tmp = new String(ascii);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			if (debug > 1 && tmp.length() > 0)
			{
				System.out.println(tmp);
			}
		}
		while (tmp.indexOf(prompt) == -1);
	}

	/**
	 * Bytes use the platform default charset; failures are rethrown unchecked, so the catch block
	 * in remoteBootJeus still sees them.
	 */
	private static void send(String str)
	{
		byte[] buf = new byte[str.length()];
		buf = str.getBytes();
		try
		{
			tio.send(buf);
			if (debug > 1)
			{
				System.out.println(str);
			}
		}
		catch (IOException e)
		{
			if (debug > 0)
			{
				System.out.println("Error in Sending : " + str);
			}
			throw new RuntimeException(e);
		}
	}

	public static void printHelp()
	{
		System.out.println("usage : java -classpath . jeus.tool.util.telnet.TelnetCommandSender [hostid] [id] [password]");
	}

	/**
	 * Needs host, id and password; the fixed command launches InfLoop, and failures are printed
	 * only when debug is above zero.
	 */
	public static void main(String[] args)
	{
		int argcnt = args.length;
		String host = "localhost";
		String id = "";
		String password = "";
		if (argcnt < 3)
		{
			printHelp();
			return;
		}
		host = args[0];
		int port = 23;
		id = args[1];
		password = args[2];
		try
		{
			remoteBootJeus(host, id, password, "java -classpath . InfLoop");
		}
		catch (Exception e)
		{
			if (debug > 0)
			{
				System.out.println(e.toString());
			}
		}
	}

	public static void remoteBootJeus(String host, String userID, String password, String startupCmd)
			throws Exception
	{
		int progress = 0;
		try
		{
			// A failure here leaves progress at 0, meaning the connection itself was not
			// established.
			tio.connect(host, 23);
			progress = 1;
			wait("login:");
			progress = 2;
			send(userID + "\r");
			wait("Password:");
			progress = 3;
			send(password + "\r");
			// The echoed marker confirms the login shell accepts commands before logging begins.
			send("echo \"testing ....\"\r");
			wait("testing");
			progress = 4;

			String logfile = "jeus.log";
			// This single redirect truncates jeus.log; the lines after it append.
			send("echo \"====================================================\" >" + logfile + "\r");
			send("echo \"Remote Start\" >> " + logfile + "\r");
			send("date >> " + logfile + "\r");
			send("whoami >> " + logfile + "\r");
			send("echo \"====================================================\" >> " + logfile + "\r");

			progress = 5;
			send("sh\r");
			send("/usr/bin/nohup " + startupCmd + " >>" + logfile + "&\r");
			// Waits for the shell to echo the launch command, then sleeps five seconds before two
			// exits leave the sh subshell and then the login shell.
			wait(startupCmd);
			progress = 6;
			Thread.currentThread().sleep(5000);
			send("exit\r");
			send("exit\r");
			progress = 7;
		}
		catch (Exception e)
		{
			if (e instanceof IOException)
			{

			}
			else if (e instanceof InterruptedException)
			{

			}
			if (debug > 0)
			{
				e.printStackTrace();
			}
			Exception tosendit = null;
			// For example, a failure while waiting for "Password:" leaves progress at 2 and yields
			// the #2 message; cases 5 and 6 share one message.
			switch (progress)
			{
			case 0:
				tosendit = new Exception("Cannot Establish Connection");
				break;
			case 1:
				tosendit = new Exception("Cannot get A Telnet Demon  #1");
				break;
			case 2:
				tosendit = new Exception("Cannot get A Telnet Demon #2");
				break;
			case 3:
				tosendit = new Exception("Failure in Terminal setting ");
				break;
			case 4:
				tosendit = new Exception("Cannot access files for jeus logging ");
				break;
			case 5:
				tosendit = new Exception("Cannot Start JeusManager ");
				break;
			case 6:
				tosendit = new Exception("Cannot Start JeusManager ");
				break;
			default:
				tosendit = new Exception("Unknown error");
			}
			throw tosendit;
		}
	}

	/**
	 * Creates the shared TelnetIO once, when the class loads.
	 */
	static
	{
		tio = new TelnetIO();
	}
}
