/*
 * Declares the encryption tool's options and positional arguments and exposes their parsed values
 * through getters. The constructor registers every argument. checkArguments must run before the
 * getters are read, because its consume call is what fills the arguments in. A false result from
 * checkArguments means the usage has already been printed. The console hooks of the base class do
 * no work here: they return 0 or null, or are empty.
 */
package jeus.util.console;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.NoInitialContextException;

import jeus.management.JMXManagerException;
import jeus.util.JeusImproperCommanderException;

/**
 * Argument parser of the encryption tool (jeus.security.util.EncryptionTool):
 * [-protect] [-convert] [-decode] [-domain domain_name] algorithm text.
 */
public class EncryptionConsole extends AbstractConsole {
	private Option protectOption;
	private Option convertOption;
	private Option decodeOption;
	private ArgumentedOption domainArgumentedOption;
	private Argument algorithmArgument;
	private Argument textArgument;

	public EncryptionConsole() {
		super("encryption", "encode, domain", false, true);

		protectOption = new Option("protect", "protect the secret keys with a master password");
		convertOption = new Option("convert", "convert a cipher text of the old format to the current format");
		decodeOption = new Option("decode", "decode the text (base64 only)");
		// This uses the four-argument constructor, so the option is optional and its value must be
		// a separate token, as in "-domain d1". The last text is the help shown for the default.
		domainArgumentedOption = new ArgumentedOption("domain", "domain_name", "the domain whose secret keys are used",
				"the only domain of the JEUS home");
		algorithmArgument = new Argument("algorithm", "base64, SHA, SHA-256, MD5, DES, DESede or AES");
		textArgument = new Argument("text", "the text to process");

		registerArgument(protectOption);
		registerArgument(convertOption);
		registerArgument(decodeOption);
		registerArgument(domainArgumentedOption);
		registerArgument(algorithmArgument);
		registerArgument(textArgument);
	}

	/**
	 * Parses the arguments. Returns false, after printing the usage, for bad arguments or help.
	 */
	public boolean checkArguments(String[] args) {
		try {
			// A malformed command line throws here; its message is printed, followed by the full
			// usage.
			consume(args);
		} catch (JeusImproperCommanderException e) {
			out.println(e.getMessage());
			printConsoleHelp();
			return false;
		}
		// Checked only after a successful parse, so a valid line that also asks for help still
		// returns false.
		if (getHelpOption().isSet()) {
			printConsoleHelp();
			return false;
		}
		return true;
	}

	public String getCipherAlgorithm() {
		return algorithmArgument.getValue();
	}

	public String getText() {
		return textArgument.getValue();
	}

	public String getDomainName() {
		return domainArgumentedOption.getValue();
	}

	public boolean isProtectMode() {
		return protectOption.isSet();
	}

	public boolean isConvertMode() {
		return convertOption.isSet();
	}

	public boolean isDecodeMode() {
		return decodeOption.isSet();
	}

	/**
	 * This console only parses arguments, so it has no command loop to run.
	 */
	protected int runConsole() throws JeusImproperCommanderException {
		return 0;
	}

	protected void registerCommands() {
	}

	protected String getPrompt() {
		return null;
	}

	protected String getWelcomeMessage() {
		return null;
	}

	protected MBeanServerConnection initializeConnection() throws JMXManagerException, NoInitialContextException {
		return null;
	}

	protected ObjectName getTargetObjectName() throws Exception {
		return null;
	}
}
