package jeus.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;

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
			
			// the loader of the message classes, which lie beside this class
			ClassLoader loader = ErrorMsgManager.class.getClassLoader();
			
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

			// The built-in table of every numbered message; its constructor is package-private.
			Constructor defaultTable = loader.loadClass(nameBase + "_default").getDeclaredConstructor();
			defaultTable.setAccessible(true);
			defaultTable.newInstance();
			String[] parsed = JeusMessage.messages;
			for (int j = 0; j < parsed.length; j++)
			{
				parseMessage(parsed[j]);
			}
			
			for (int i = 0; i < lists.length; i++)
			{
				// Class lookup order: JeusMessage_<lists[i]>_<language>_<country>, then
				// JeusMessage_<lists[i]>_<language>, then JeusMessage_<lists[i]>.
				try
				{
					jeusMessage = loader.loadClass(nameBase + "_" + lists[i] + "_" + language + "_" + country);
				}
				catch (Throwable t)
				{
					try
					{
						jeusMessage = loader.loadClass(
										nameBase + "_" + lists[i] + "_" + language);
					}
					catch (Throwable t2)
					{
						try
						{
							jeusMessage = loader.loadClass(nameBase + "_" + lists[i]);
						}
						catch (Throwable t3)
						{
							// a catalog this build does not hold
							continue;
						}
					}
				}
				
				try
				{
					// A catalog of int code fields registers itself (init(Class)) when it is
					// initialized; one with a messages table sets it in its constructor.
					JeusMessage message1 = (JeusMessage)jeusMessage.newInstance();
				}
				catch (Throwable t4)
				{
					Class.forName(jeusMessage.getName(), true, loader);
				}

				// Entries come from the static JeusMessage.messages, not from the instance just
				// created. A catalog that set no table leaves the last one, which is parsed already.
				String[] messages = JeusMessage.messages;
				if (messages == parsed)
				{
					continue;
				}
				parsed = messages;
				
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

		/** The text as it was written, with {n} where each argument goes. */
		String getRawString()
		{
			StringBuilder raw = new StringBuilder(patternLen + 4 * size);
			for (int i = 0; i < size; i++)
			{
				raw.append(pattern[i]);
				if (i < size - 1)
				{
					raw.append('{').append(argIDs[i]).append('}');
				}
			}
			return raw.toString();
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
		ErrorMessage2 message = catalogMessage(Integer.valueOf(errorNum));
		if (message != null)
		{
			return new String(message.getErrorString());
		}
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
		ErrorMessage2 message = catalogMessage(Integer.valueOf(errorNum));
		if (message != null)
		{
			return new String(message.getErrorString(msgArg));
		}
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
		ErrorMessage2 message = catalogMessage(Integer.valueOf(errorNum));
		if (message != null)
		{
			return new String(message.getErrorString((Object[])msgArgs));
		}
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
		Object[] args = null;
		
		if (t instanceof JeusLocalizedException)
		{
			JeusLocalizedException e = (JeusLocalizedException)t;
			msgID = e.getMessageNumber();
			args = e.getParameters();
		}
		else if (t instanceof JeusRuntimeException)
		{
		    JeusRuntimeException e = (JeusRuntimeException)t;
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

	public static String getLocalizedString(int errorNum, Object... msgArgs)
	{
		ErrorMessage2 message = getErrMessage(errorNum);
		if (message == null)
		{
			return "fail to print message for "+errorNum;
		}
		return new String(message.getErrorString(msgArgs));
	}

	/** The catalog pattern of errorNum filled with args. */
	public static String getErrorStringMessage(int errorNum, Object... args)
	{
		return getLocalizedString(errorNum, args);
	}

	/** The level of a catalog entry; INFO for an entry that names none. */
	public static Level getLevel(int errorNum)
	{
		ErrorMessage2 message = getErrMessage(errorNum);
		return message == null ? Level.INFO : message.getLevel();
	}

	/**
	 * The message of errorNum, a catalog entry or a numbered message of the old tables; null when
	 * there is none.
	 */
	public static ErrorMessage2 getErrMessage(int errorNum)
	{
		Integer key = Integer.valueOf(errorNum);
		ErrorMessage2 message = catalogMessage(key);
		if (message != null)
		{
			return message;
		}
		ErrorMessage old = (ErrorMessage)msgTable.get(key);
		return old == null ? null : new ErrorMessage2(null, String.valueOf(errorNum), errorNum, null, old.getRawString());
	}

	// ---------------------------------------------------------------- catalogs of code fields

	/** Code -> ErrorMessage2 of the catalogs that init(Class) registered. */
	private static final HashMap catalogTable = new HashMap(10000);

	private static ErrorMessage2 catalogMessage(Integer key)
	{
		synchronized (catalogTable)
		{
			return (ErrorMessage2)catalogTable.get(key);
		}
	}

	/** Block number -> catalog class name; a block holds the codes of one catalog. */
	private static final HashMap catalogBlocks = new HashMap();

	/** The codes of the catalogs start above every id of the numbered tables. */
	private static final int CATALOG_CODE_BASE = 1000000;
	private static final int CATALOG_BLOCK_SIZE = 100000;
	private static final int CATALOG_BLOCKS = 20000;

	/**
	 * Registers a catalog: each non-final static int field X that has a String X_MSG gets its code,
	 * and X_MSG (with the level X_LEVEL, if the catalog has one) becomes the message of that code.
	 * A catalog calls this last in its static initializer. Its codes lie in a block of its own,
	 * chosen from its name (so they stay the same from run to run), at the number the field name
	 * ends with ("_5001", "MGR_60").
	 */
	public static void init(Class catalog)
	{
		Field[] fields = catalog.getDeclaredFields();
		String moduleName = null;
		try
		{
			Field f = catalog.getDeclaredField("moduleName");
			f.setAccessible(true);
			moduleName = (String)f.get(null);
		}
		catch (Throwable t)
		{
			moduleName = catalog.getSimpleName().startsWith("JeusMessage_")
					? catalog.getSimpleName().substring("JeusMessage_".length()) : catalog.getSimpleName();
		}

		synchronized (catalogTable)
		{
			int base = CATALOG_CODE_BASE + allocateBlock(catalog.getName()) * CATALOG_BLOCK_SIZE;
			HashMap used = new HashMap();
			int next = 0;
			for (int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];
				int mod = field.getModifiers();
				if (field.getType() != int.class || !Modifier.isStatic(mod) || Modifier.isFinal(mod))
				{
					continue;
				}
				String pattern = (String)staticValue(catalog, field.getName() + "_MSG");
				if (pattern == null)
				{
					continue;
				}
				Level level = (Level)staticValue(catalog, field.getName() + "_LEVEL");

				int number = trailingNumber(field.getName());
				if (number < 0 || number >= CATALOG_BLOCK_SIZE || used.containsKey(Integer.valueOf(number)))
				{
					while (used.containsKey(Integer.valueOf(next)))
					{
						next++;
					}
					number = next;
				}
				used.put(Integer.valueOf(number), field.getName());

				int code = base + number;
				try
				{
					field.setAccessible(true);
					field.setInt(null, code);
				}
				catch (IllegalAccessException e)
				{
					throw new JeusRuntimeException("[ErrorMsgManager] cannot assign " + catalog.getName() + "." + field.getName(), e);
				}
				String id = field.getName().startsWith("_") ? moduleName + "-" + field.getName().substring(1)
						: field.getName().replace('_', '-');
				catalogTable.put(Integer.valueOf(code), new ErrorMessage2(moduleName, id, code, level, pattern));
			}
		}
	}

	/** Registers a catalog whose entries have no levels (a catalog of exception texts). */
	public static void init1(Class catalog)
	{
		init(catalog);
	}

	private static int allocateBlock(String className)
	{
		int block = (className.hashCode() & 0x7fffffff) % CATALOG_BLOCKS;
		for (;;)
		{
			Object owner = catalogBlocks.get(Integer.valueOf(block));
			if (owner == null)
			{
				catalogBlocks.put(Integer.valueOf(block), className);
				return block;
			}
			if (owner.equals(className))
			{
				return block;
			}
			block = (block + 1) % CATALOG_BLOCKS;
		}
	}

	private static Object staticValue(Class catalog, String name)
	{
		try
		{
			Field f = catalog.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	private static int trailingNumber(String name)
	{
		int i = name.length();
		while (i > 0 && Character.isDigit(name.charAt(i - 1)))
		{
			i--;
		}
		if (i == name.length() || name.length() - i > 9)
		{
			return -1;
		}
		return Integer.parseInt(name.substring(i));
	}

	/**
	 * A message of a catalog: its pattern, in which {n} stands for the n-th argument, its level,
	 * and the id it is shown with ("TM-5001").
	 */
	public static final class ErrorMessage2
	{
		private final String moduleName;
		private final String id;
		private final int code;
		private final Level level;
		private final String pattern;

		ErrorMessage2(String moduleName, String id, int code, Level level, String pattern)
		{
			this.moduleName = moduleName;
			this.id = id;
			this.code = code;
			this.level = level;
			this.pattern = pattern;
		}

		public String getModuleName()
		{
			return moduleName;
		}

		public String getMessageId()
		{
			return id;
		}

		public int getCode()
		{
			return code;
		}

		public Level getLevel()
		{
			return level == null ? Level.INFO : level;
		}

		/** The pattern as written, placeholders included. */
		public String getRawString()
		{
			return pattern;
		}

		/** The pattern with no argument: each placeholder is left out. */
		public char[] getErrorString()
		{
			return format(new Object[0]);
		}

		public char[] getErrorString(String arg)
		{
			return format(new Object[] { arg });
		}

		public char[] getErrorString(Object[] args)
		{
			return format(args == null ? new Object[0] : args);
		}

		private char[] format(Object[] args)
		{
			StringBuilder out = new StringBuilder(pattern.length() + 16 * args.length);
			int len = pattern.length();
			for (int i = 0; i < len; i++)
			{
				char c = pattern.charAt(i);
				if (c == '{')
				{
					int close = pattern.indexOf('}', i + 1);
					if (close > i + 1 && close - i <= 4 && isDigits(pattern, i + 1, close))
					{
						int n = Integer.parseInt(pattern.substring(i + 1, close));
						if (n < args.length)
						{
							Object arg = args[n];
							out.append(arg instanceof Object[] ? java.util.Arrays.asList((Object[])arg) : String.valueOf(arg));
						}
						i = close;
						continue;
					}
				}
				out.append(c);
			}
			char[] result = new char[out.length()];
			out.getChars(0, out.length(), result, 0);
			return result;
		}

		private static boolean isDigits(String s, int from, int to)
		{
			for (int i = from; i < to; i++)
			{
				if (!Character.isDigit(s.charAt(i)))
				{
					return false;
				}
			}
			return true;
		}

		public String toString()
		{
			return id + " " + pattern;
		}
	}
}
