package jeus.util;

import java.util.Locale;

import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.JeusXAException;
import jeus.util.message.JeusMessage;

public final class ErrorMsgManager
{
	private static HashMap msgTable = new HashMap(10000);
	
	public static boolean inited = false;

	public static void init() throws JeusRuntimeException
	{
		// Set before loading, so it stays true even if init throws.
		inited = true;
		
		try
		{
			Locale currLocale = Locale.getDefault();
			String nameBase = "jeus.util.message.JeusMessage";
			String messageList = "jeus.util.message.JeusMessageList";
			String language = currLocale.getLanguage();
			
			if (language.equals(""))
			{
				throw new JeusRuntimeException("[ErrorMsgManager] no language property set");
			}
			
			String country = currLocale.getCountry();
			
			ClassLoader loader = JeusRootClassLoader.loader;
			
			String className = nameBase + "_" + language + "_"+ country;
			Class jeusMessage = null;
			// read message class.
			Class msgList = null;
			try
			{
			    msgList = loader.loadClass(messageList);
			}
			catch (Throwable t)
			{
			    throw new Exception();
			}
			
			JeusMessage message = (JeusMessage)msgList.newInstance();
			
			String[] lists = JeusMessage.messages;
			
			for (int i = 0; i < lists.length; i++)
			{
				// Class lookup order: JeusMessage_<language>_<country>, then
				// JeusMessage_<language>, then JeusMessage_ followed by lists[i].
				try
				{
					jeusMessage = loader.loadClass(className);
				}
				catch (Throwable t)
				{
					try
					{
						jeusMessage = loader.loadClass(
										nameBase + "_" + language);
					}
					catch (Throwable t2)
					{
						jeusMessage = loader.loadClass(nameBase + "_" + lists[i]);
					}
				}
				
				JeusMessage message1 = (JeusMessage)jeusMessage.newInstance();

				// Entries come from the static JeusMessage.messages, not from the instance just
				// created.
				String[] messages = JeusMessage.messages;
				
				for (int j = 0; j < messages.length; j++)
				{
					parseMessage(messages[j]);
				}
			}
			
			System.out.println(getLocalizedString(10322));
		}
		catch (Throwable t)
		{
			// Any failure, including a malformed message line, is printed and rethrown as
			// JeusRuntimeException.
			System.out.println("[ErrorMsgManager] fail to read "
							+ "error message class");
			t.printStackTrace(System.out);
			throw new JeusRuntimeException("[ErrorMsgManager] fail to read "
							+ "error message class");
		}
	}

	// message form : 
	// 	ID=text1{n}text2{m}text3....
	private static void parseMessage(String msg)
	{
		char[][] pattern = new char[11][];
		int[] args = new int[10];
		// Lines without '=' are skipped; a non-numeric ID throws. A repeated ID keeps the last
		// text.
		int idx = msg.indexOf('=');

		if (idx == -1)
		{
			return;
		}
		
		Integer msgID = Integer.valueOf(msg.substring(0, idx));
		
		int numArgs = 0;
		idx += 1;
		
		while (true)
		{
			int idx2 = msg.indexOf('{', idx);
			
			if (idx2 == -1)
			{
				pattern[numArgs] = 
					msg.substring(idx).toCharArray();
				msgTable.put(
					msgID, new ErrorMessage(pattern, args, numArgs+1));
				return;
			}
			
			pattern[numArgs] = (msg.substring(idx, idx2)).toCharArray();
			// Reads a single-digit index and skips the closing brace unchecked, so at most 10
			// placeholders fit. "7=File {0} lost" gives segments "File " and " lost", args [0].
			args[numArgs] = Integer.parseInt(msg.substring(idx2+1, idx2+2));
			idx = idx2 + 3;
			numArgs++;
		}
	}

	/**
	 * size counts text segments, one more than placeholders; patternLen is their total length.
	 */
	private static final class ErrorMessage
	{
		private char[][] pattern;
		private int[] argIDs;
		private int patternLen = 0;
		private int size;
		
		public ErrorMessage(char[][] pattern, int[] argIDs, int size)
		{
			this.pattern = pattern;
			this.argIDs = argIDs;
			
			for (int i = 0; i < size; i++)
			{
				patternLen += pattern[i].length;
			}
			this.size = size;			
		}

		/**
		 * Returns only the first segment, which is the whole text only when there are no
		 * placeholders.
		 */
		public char[] getErrorString()
		{
			return pattern[0];
		}
		
		public char[] getErrorString(String arg)
		{
			if (arg == null)
			{
				arg = "";
			}
				
			int len = patternLen + arg.length();
			char[] msg = new char[len];
			int idx = 0;
			
			System.arraycopy(pattern[0], 0, msg, idx, pattern[0].length);
			idx += pattern[0].length;
			char[] arg1 = arg.toCharArray();

			System.arraycopy(arg1, 0, msg, idx, arg1.length);
			idx += arg1.length;
			// Needs at least one placeholder; otherwise pattern[1] is null and the caller falls
			// back to its default text.
			System.arraycopy(pattern[1], 0, msg, idx, pattern[1].length);

			return msg;
		}
		
		public char[] getErrorString(String[] args)
		{
			int len = patternLen;

			int i;
			for (i = 0; i < size-1; i++)
			{
				// Null arguments are replaced by "" in the caller's array.
				if (args[i] == null)
				{
					args[i] = "";
				}
				
				// Length sums args[0..size-2], so argIDs must be a permutation of those indexes to
				// fill msg exactly.
				len += args[i].length();
			}

			char[] msg = new char[len];
			int idx = 0;

			for (i = 0; i < size-1; i++)
			{
				System.arraycopy(pattern[i], 0, msg, idx, pattern[i].length);
				idx += pattern[i].length;
				char[] arg = (args[argIDs[i]]).toCharArray();

				System.arraycopy(arg, 0, msg, idx, arg.length);
				idx += arg.length;
			}
			
			System.arraycopy(pattern[i], 0, msg, idx, pattern[i].length);
			return msg;
		}
	}	

	public static String getLocalizedString(int errorNum)
	{
		// An unknown ID yields null here; the resulting exception gives the "fail to print
		// message" text.
		ErrorMessage msg = (ErrorMessage)msgTable.get(new Integer(errorNum));
		
		try
		{
			return new String(msg.getErrorString());
		}
		catch (Throwable t)
		{
			return "fail to print message for "+errorNum;
		}
	}
	
	public static String getLocalizedString(int errorNum, String msgArg)
	{
		ErrorMessage msg = (ErrorMessage)msgTable.get(new Integer(errorNum));
		
		try
		{
			return new String(msg.getErrorString(msgArg));
		}
		catch (Throwable t)
		{
			return "fail to print message for "+errorNum;
		}

	}
	public static String getLocalizedString(int errorNum, String[] msgArgs)
	{
		ErrorMessage msg = (ErrorMessage)msgTable.get(new Integer(errorNum));
		
		try
		{
			return new String(msg.getErrorString(msgArgs));
		}
		catch (Throwable t)
		{
			return "fail to print message for "+errorNum;
		}
	}

	public static String getLocalizedString(Throwable t)
	{
		int msgID = -1;
		String arg = null;
		String[] args = null;
		
		if (t instanceof JeusException)
		{
			JeusException e = (JeusException)t;
			msgID = e.msgID;
			arg = e.arg;
			args = e.args;
		}
		else if (t instanceof JeusRuntimeException)
		{
		    JeusRuntimeException e = (JeusRuntimeException)t;
		    msgID = e.msgID;
		    arg = e.arg;
		    args = e.args;
		}
		else if (t instanceof JeusXAException)
		{
		    JeusXAException e = (JeusXAException)t;
		    msgID = e.msgID;
		    arg = e.arg;
		    args = e.args;
		}
		else if (t instanceof JeusSQLException)
		{
		    JeusSQLException e = (JeusSQLException) t;
		    msgID = e.msgID;
		    arg = e.arg;
		    args = e.args;
		}
		
		// A single arg takes precedence over args; unmatched throwable types keep msgID -1.
		if (arg != null)
		{
			return getLocalizedString(msgID, arg);
		}
		else if (args != null)
		{
			return getLocalizedString(msgID, args);
		}
		else
		{
			return getLocalizedString(msgID);
		}
	}
}
