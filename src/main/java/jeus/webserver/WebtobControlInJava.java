/*
 * Controls WebtoB by running the wsboot and wsdown programs from the bin directory under the
 * WEBTOBDIR environment variable. Each public command delegates to wsBoot or wsDown, which build a
 * command line, call execProcess and turn any failure into a logged false. execProcess closes the
 * child's standard input, copies its standard error to System.err on a daemon thread and its
 * standard output to System.out, then waits for it to exit and treats a nonzero status as an
 * IOException. Calls are independent, and no state is kept between them apart from the shared
 * logger.
 */
package jeus.webserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jeus.util.CUtility;
import jeus.util.EnvUtil;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebtoBLight;

public class WebtobControlInJava implements WebtobControl {
	private static final JeusLogger logger = Constants.logger;

	/***************************************************************************
	 * Commands.
	 **************************************************************************/

	/**
	 * run wsboot
	 */
	public boolean webServerBoot() {
		// A null server name means no -s option, so the whole WebtoB is booted.
		return wsBoot(null);
	}

	/**
	 * run wsdown -i
	 */
	public boolean webServerDown() {
		// A null server name makes wsDown append -i instead of -s.
		return wsDown(null);
	}

	/**
	 * run wsboot -s {@code svrName}
	 */
	public boolean svrBoot(String svrName) {
		return wsBoot(svrName);
	}

	/**
	 * run wsdown -s {@code svrName}
	 */
	public boolean svrDown(String svrName) {
		return wsDown(svrName);
	}

	/**
	 * run wsboot
	 * 
	 * @param svrName
	 *            to give '-s' option or not.
	 */
	private boolean wsBoot(String svrName) {
		// Looked up again on every call; null means WEBTOBDIR is not set.
		String webtobdir = getWebtobDir();

		// Without WEBTOBDIR no path can be built, so the command is not attempted.
		if (webtobdir == null) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1500_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1500_LEVEL,
						JeusMessage_WebtoBLight._1500);
			return false;
		}

		/* make a proper command path */
		String cmd = webtobdir;
		// A separator is added only when missing, e.g. both /opt/webtob and /opt/webtob/ give
		// /opt/webtob/bin/wsboot.
		if (!cmd.endsWith(File.separator)) {
			cmd = cmd + File.separator;
		}
		cmd = cmd + "bin" + File.separator + "wsboot";

		/* add .exe for windows */
		if (Constants.OS_WINDOWS)
			cmd = cmd + ".exe";

		// The name is appended after a space without quoting, and Runtime.exec(String) splits the
		// line on whitespace, so every space-separated word becomes its own argument.
		if (svrName != null) // '-s' option.
			cmd = cmd + " -s " + svrName;

		// Start failures, a nonzero exit status (raised as IOException by execProcess) and
		// interruption while waiting are all logged with the same message and reported as false.
		try {
			execProcess(cmd);
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1501_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1501_LEVEL,
						JeusMessage_WebtoBLight._1501, ioe);
			return false;
		} catch (InterruptedException ie) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1501_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1501_LEVEL,
						JeusMessage_WebtoBLight._1501, ie);
			return false;
		}

		if (logger.isLoggable(JeusMessage_WebtoBLight._1502_LEVEL))
			logger.log(JeusMessage_WebtoBLight._1502_LEVEL,
					JeusMessage_WebtoBLight._1502);

		// True means the command ran to the end with exit status 0.
		return true;
	}

	/**
	 * run wsdown
	 * 
	 * @param svrName
	 *            'null' => not to give '-s' option.
	 */
	private boolean wsDown(String svrName) {
		// Same lookup as wsBoot, with its own log messages.
		String webtobdir = getWebtobDir();

		if (webtobdir == null) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1503_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1503_LEVEL,
						JeusMessage_WebtoBLight._1503);
			return false;
		}

		/* make a proper command path */
		String cmd = webtobdir;
		if (!cmd.endsWith(File.separator)) {
			cmd = cmd + File.separator;
		}
		cmd = cmd + "bin" + File.separator + "wsdown";

		/* add .exe for windows */
		if (Constants.OS_WINDOWS)
			cmd = cmd + ".exe";

		// With a name, only that server is stopped through -s; otherwise -i is added to the
		// whole-server shutdown.
		if (svrName != null) // option '-s'
			cmd = cmd + " -s " + svrName;
		else
			// option '-i'
			cmd = cmd + " -i";

		// Failures are handled as in wsBoot: logged with the _1504 message and reported as false.
		try {
			execProcess(cmd);
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1504_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1504_LEVEL,
						JeusMessage_WebtoBLight._1504, ioe);
			return false;
		} catch (InterruptedException ie) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1504_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1504_LEVEL,
						JeusMessage_WebtoBLight._1504, ie);
			return false;
		}

		if (logger.isLoggable(JeusMessage_WebtoBLight._1505_LEVEL))
			logger.log(JeusMessage_WebtoBLight._1505_LEVEL,
					JeusMessage_WebtoBLight._1505);

		return true;
	}

	/**
	 * Runs cmd, copies its standard output to System.out and waits for it to exit. A nonzero exit
	 * status throws IOException.
	 */
	private void execProcess(String cmd) throws IOException,
			InterruptedException {
		Runtime runtime = Runtime.getRuntime();
		Process webServerProc = null;

		try {
			// Runtime.exec splits cmd on whitespace into the program and its arguments; if the
			// process cannot start, the IOException is rethrown unchanged.
			webServerProc = runtime.exec(cmd);
		} catch (IOException ioe) {
			throw ioe;
		}

		// The child gets no input, so its standard input is closed at once.
		webServerProc.getOutputStream().close();
		final InputStream errorstream = webServerProc.getErrorStream();
		// Standard error is drained on a separate thread while this thread reads standard output,
		// so neither pipe can fill up and block the child while the other one is being read.
		Thread errorDrainer = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				int n;
				try {
					// Copies raw bytes in chunks of up to 1024 until end of stream; a read error
					// ends the copy silently, and the stream is closed in finally.
					while ((n = errorstream.read(buf)) != -1)
						System.err.write(buf, 0, n);
				} catch (IOException ex) {
				} finally {
					try {
						errorstream.close();
					} catch (IOException ex) {
					}
				}
			}
		};
		// A daemon thread, so a drainer still blocked in read does not keep the JVM alive.
		errorDrainer.setDaemon(true);
		errorDrainer.start();

		InputStream inputstream = webServerProc.getInputStream();
		// Decodes the child's output with the platform default charset.
		InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
		BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
		String line;
		try {
			// Reads until the child closes its standard output, normally when it exits.
			while ((line = bufferedreader.readLine()) != null)
				System.out.println(line);
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			// Close errors are swallowed so that they never replace an exception thrown by the
			// read loop.
			try {
				if (bufferedreader != null) {
					bufferedreader.close();
					bufferedreader = null;
				}

				if (inputstreamreader != null) {
					inputstreamreader.close();
					inputstreamreader = null;
				}

				if (inputstream != null) {
					inputstream.close();
					inputstream = null;
				}
			} catch (IOException ex) {

			}
		}
		// waitFor blocks until the child exits; standard output has already been read to its end
		// and standard error is still being drained, so the wait does not stall on a full pipe.
		try {
			// A nonzero exit status is logged and thrown, so the command fails.
			if (webServerProc.waitFor() != 0) {
				if (logger.isLoggable(JeusMessage_WebtoBLight._1506_LEVEL))
					logger.log(JeusMessage_WebtoBLight._1506_LEVEL,
							JeusMessage_WebtoBLight._1506, String
									.valueOf(webServerProc.exitValue()));
				// The message carries the command line and the exit code, e.g. ".../wsdown -i
				// exited with 1"; wsBoot and wsDown turn it into false.
				throw new IOException(cmd + " exited with " + webServerProc.exitValue());
			}
		} catch (InterruptedException ie) {
			throw ie;
		}
	}

	/***************************************************************************
	 * private methods.
	 **************************************************************************/

	/**
	 * get WEBTOB directory from system environment variables.
	 * 
	 * @return WEBTOBDIR environment variables otherwise null.
	 */

	private String getWebtobDir() {
		String webtobdir = null;

		try {
			// EnvUtil.getenv is tried first, and only a NoSuchMethodError from it falls back to
			// CUtility.getenv.
			webtobdir = EnvUtil.getenv(Constants.WEBTOBDIR_ENV);
		} catch (NoSuchMethodError nsme) {
			webtobdir = CUtility.getenv(Constants.WEBTOBDIR_ENV);
		}

		if (webtobdir == null) {
			return null;
		} else {
			// StringUtil normalizes the separators in the value before the command path is built
			// from it.
			return StringUtil.normalizeFileSeparator(webtobdir);
		}
	}

}
