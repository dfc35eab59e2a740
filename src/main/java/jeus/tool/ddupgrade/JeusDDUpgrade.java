/*
 * Upgrades the JEUS deployment descriptors in an application path, which may be an archive file or
 * an exploded directory. main calls parseArgs, which sets the backup flag and path or exits after
 * printing help, and then calls upgrade. upgrade can first copy the path to a .origin sibling. It
 * then works on the directory directly, or on a temporary directory filled from the archive, and
 * rewrites each known descriptor in place. Finally it compresses the temporary directory back onto
 * the archive path.
 */
package jeus.tool.ddupgrade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jeus.util.file.FileUtils;
import jeus.util.file.ZipUtility;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Util;
import jeus.util.xmlrule.InvalidRuleException;
import jeus.xml.util.JeusDDVersionEndurer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Upgrades the JEUS deployment descriptors of an application archive or exploded application directory.
 */
public class JeusDDUpgrade {
	private static final String OPTION_HELP = "h";
	private static final String OPTION_HELP_LONG = "help";
	private static final String OPTION_BACKUP = "b";
	private static final String OPTION_BACKUP_LONG = "backup";

	/**
	 * This path is relative, so the directory sits under the process's working directory, and a
	 * leftover from an earlier run is deleted before use.
	 */
	private static final String TEMP_DIR = ".jeusddupgrade_temp";
	/**
	 * Descriptor locations relative to the application root; any that does not exist is skipped.
	 */
	private static final String[] DD_PATHS = new String[] { "META-INF" + File.separator + "jeus-application-dd.xml", "META-INF" + File.separator + "jeus-ejb-dd.xml",
			"WEB-INF" + File.separator + "jeus-web-dd.xml" };

	private boolean backup = false;
	private String path;

	private static JeusLogger logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");

	public static void main(String[] args) {
		JeusDDUpgrade jeusDDUpgrade = new JeusDDUpgrade();
		try {
			jeusDDUpgrade.parseArgs(args);
			jeusDDUpgrade.upgrade();
		} catch (Exception e) {
			// Parse errors print only their message; other failures are reported through message
			// _104, with the exception as its argument.
			if (e instanceof ParseException) {
				System.out.println(e.getMessage());
			} else {
				System.out.println(JeusMessageBundles.getMessage(JeusMessage_Util._104, new Object[] { e }));
			}
		}
	}

	private void parseArgs(String[] args) throws ParseException {
		CommandLineParser parser = new DefaultParser();

		Options options = new Options();

		Option withBackup = new Option(OPTION_BACKUP, OPTION_BACKUP_LONG, false, JeusMessageBundles.getMessage(JeusMessage_Util._103));
		options.addOption(withBackup);

		Option help = new Option(OPTION_HELP, OPTION_HELP_LONG, false, JeusMessageBundles.getMessage(JeusMessage_Util._102));
		options.addOption(help);

		Options helpOptions = new Options();
		helpOptions.addOption(help);

		// The first pass knows only the help option and stops at the first other token instead of
		// failing, so help given before other arguments is reported even when the rest would not
		// parse.
		CommandLine cmd = parser.parse(helpOptions, args, true);

		if (cmd.hasOption(OPTION_HELP) || cmd.hasOption(OPTION_HELP_LONG)) {
			printHelp(options);
		}

		cmd = parser.parse(options, args);

		if (cmd.hasOption(OPTION_BACKUP) || cmd.hasOption(OPTION_BACKUP_LONG)) {
			backup = true;
		}

		args = cmd.getArgs();

		if (args.length != 1) {
			logger.warning("A app-path required.");
			// printHelp exits the JVM with status 0, so upgrade never runs with path unset.
			printHelp(options);
		} else {
			path = args[0];
		}
	}

	private void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("jeusddupgrade [OPTIONS] <APP_PATH>", JeusMessageBundles.getMessage(JeusMessage_Util._101), options, null);

		System.exit(0);
	}

	private void upgrade() throws IOException, InvalidRuleException {
		final File pathFile = new File(path);
		final File tempDir = new File(TEMP_DIR);

		boolean needCompress = false;
		boolean isExplodedApp = false;

		try {
			if (!pathFile.exists()) {
				throw new FileNotFoundException(JeusMessageBundles.getMessage(JeusMessage_Util._105, new Object[] { pathFile }));
			}

			if (pathFile.isDirectory()) {
				isExplodedApp = true;
			}

			if (backup) {
				// The copy is taken before anything changes, so the .origin file or directory
				// holds the content from before the upgrade.
				final File targetFile = new File(pathFile.getAbsolutePath() + ".origin");

				if (isExplodedApp) {
					FileUtils.copyDirectory(pathFile, targetFile);
				} else {
					FileUtils.copy(pathFile, targetFile);
				}

				System.out.println(JeusMessageBundles.getMessage(JeusMessage_Util._106, new Object[] { pathFile, targetFile }));
			}

			final File parentDir;

			if (isExplodedApp) {
				parentDir = pathFile;
			} else {

				if (tempDir.exists())
					FileUtils.deleteDirectoryRecursively(tempDir);

				ZipUtility.expressZipFile(pathFile, tempDir, null);

				needCompress = true;
				parentDir = tempDir;
			}

			for (String ddPath : DD_PATHS) {
				final File ddFile = new File(parentDir, ddPath);

				if (ddFile.exists()) {
					// Input and output are the same path, so each descriptor is rewritten in
					// place.
					JeusDDVersionEndurer.updateJeusDD(ddFile.getAbsolutePath(), ddFile.getAbsolutePath(), null);
				}
			}

			if (needCompress) {
				ZipUtility.compressFiles(tempDir, pathFile, null);
			}
		} finally {
			// needCompress turns true only after the archive has been expanded into tempDir, so a
			// failed expansion leaves the temporary directory behind. A RuntimeException during
			// cleanup is dropped so it cannot replace an exception from the try block.
			if (needCompress && tempDir.exists()) {
				try {
					FileUtils.deleteDirectoryRecursively(tempDir);
				} catch (RuntimeException ignored) {
				}
			}
		}
	}
}
