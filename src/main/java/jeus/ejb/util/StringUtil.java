package jeus.ejb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers of the EJB engine: the output of a child process (a compiler) and the argument
 * values of a method configured as text.
 */
public class StringUtil {

	/**
	 * Waits for the process to end and returns what it wrote, its standard output followed by its
	 * error output.
	 */
	public static String getStringFromInputStream(Process process) throws IOException {
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		final InputStream errStream = process.getErrorStream();
		Thread errReader = new Thread("process-stderr") {
			public void run() {
				copy(errStream, err);
			}
		};
		errReader.setDaemon(true);
		errReader.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(process.getInputStream(), out);
		try {
			errReader.join();
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return out.toString() + err.toString();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		byte[] buffer = new byte[4096];
		try {
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			// the process closed its stream
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * The values of a comma-separated argument list for parameters of the given types (strings,
	 * primitives and their wrappers).
	 */
	public static Object[] getArgumentObjectsFromString(Class[] types, String arguments) {
		String[] values = arguments == null || arguments.trim().length() == 0 ? new String[0] : arguments.split(",", -1);
		if (values.length != types.length)
			throw new IllegalArgumentException(types.length + " arguments expected: " + arguments);
		Object[] result = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			result[i] = convert(types[i], values[i].trim());
		return result;
	}

	private static Object convert(Class type, String value) {
		if (type == String.class || type == Object.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value);
		if (type == long.class || type == Long.class)
			return Long.valueOf(value);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value);
		if (type == short.class || type == Short.class)
			return Short.valueOf(value);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(value);
		if (type == double.class || type == Double.class)
			return Double.valueOf(value);
		if (type == float.class || type == Float.class)
			return Float.valueOf(value);
		if ((type == char.class || type == Character.class) && value.length() == 1)
			return Character.valueOf(value.charAt(0));
		throw new IllegalArgumentException("an argument of type " + type.getName() + " can not be given as text: " + value);
	}
}
