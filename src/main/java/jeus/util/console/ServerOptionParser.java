/*
 * Builds an Apache Commons CLI option set for starting a server, parses an argument array against
 * it with a POSIX-style parser, and copies each option found into fields that the getters expose.
 * A call to checkArgumentsAndSetValues goes through parseCommandLine, which then calls setValues.
 * The independent flag is added only inside parseCommandLine. Parsed values stay in the instance
 * between calls.
 */
package jeus.util.console;

import jeus.launcher.JeusMessage_Launcher;
import jeus.util.message.JeusMessageBundles;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * This class parses arguments.
 */
public class ServerOptionParser {

  public static final String DOMAIN_OPTION = "domain";
  public static final String SERVER_OPTION = "server";
  public static final String INDEPENDENT_MODE = "independent";
  /**
   * Flags start false and setValues only ever turns them on, so a later parse cannot turn one back
   * to false.
   */
  private boolean isVerbose = false;
  private boolean startForce = false;
  private boolean isIndependentMode = false;
  /**
   * Parsing never touches this flag; only setManagedServer changes it.
   */
  private boolean isManagedServer = false;

  /**
   * These string fields stay null unless their option is given or a setter is called.
   */
  private String username = null;
  private String password = null;
  private String domainName = null;
  private String serverName = null;
  private boolean isStandby = false;
  private boolean isRollingPatch = false;

  public static final String OPTION_NAME_USER = "u";
  public static final String OPTION_NAME_PASS = "p";
  private static final String OPTION_NAME_VERBOSE = "verbose";
  private static final String OPTION_NAME_FORCE = "force";
  protected static final String OPTION_NAME_HELP = "h";
  private static final String OPTION_NAME_STANDBY_BOOTING = "standby";
  private static final String OPTION_NAME_ROLLING_PATCH = "rolling";

  /**
   * Each call builds a fresh Options object without the independent flag. A parse against this set
   * alone would therefore report that flag as unrecognized.
   */
  public Options getOptions() {
    Options options = new Options();

    // OptionBuilder keeps static builder state between calls, so each chain must reach create
    // before the next chain starts. The annotation covers calling its static methods through the
    // returned instance.
    @SuppressWarnings("static-access")
    Option domain = OptionBuilder.withArgName("domain-name").hasArg().withDescription("domain name").create(DOMAIN_OPTION);
    @SuppressWarnings("static-access")
    Option server = OptionBuilder.withArgName("server-name").hasArg().withDescription("server name").create(SERVER_OPTION);
    @SuppressWarnings("static-access")
    Option username = OptionBuilder.withArgName("user-name").hasArg().withDescription("user name").create(OPTION_NAME_USER);
    @SuppressWarnings("static-access")
    Option password = OptionBuilder.withArgName("password").hasArg().withDescription("password").create(OPTION_NAME_PASS);

    options.addOption(domain);
    options.addOption(server);
    options.addOption(username);
    options.addOption(password);
    // These options take no argument, so only their presence matters.
    options.addOption(OPTION_NAME_VERBOSE, false, "enable verbose output");
    options.addOption(OPTION_NAME_FORCE, false, "make server RUNNING even if some register applications are not RUNNING");
    options.addOption(OPTION_NAME_HELP, false, "print help");
    options.addOption(OPTION_NAME_STANDBY_BOOTING, false, "standby booting");
    options.addOption(OPTION_NAME_ROLLING_PATCH, false, "rolling patch");
    return options;
  }

  /**
   * Returns false after printing a localized message followed by the parser's error text. Because
   * setValues runs only after a successful parse, a failure leaves every field unchanged.
   */
  public boolean checkArgumentsAndSetValues(String[] args) {
    try {
      parseCommandLine(args);
    } catch (ParseException e) {
      System.out.println(JeusMessageBundles.getMessage(JeusMessage_Launcher._3) + e.getMessage());
      return false;
    }

    return true;
  }

  public CommandLine parseCommandLine(String[] args) throws ParseException {
    CommandLineParser parser = new PosixParser();
    Options serverOptions = getOptions();
    // The independent flag is added here, on top of the shared set, so only this parse path
    // accepts it.
    serverOptions.addOption(INDEPENDENT_MODE, false, "independent server mode");
    // A ParseException thrown here skips setValues and propagates to the caller.
    CommandLine CLI = parser.parse(serverOptions, args);

    setValues(CLI);
    return CLI;
  }

  /**
   * Only options present on the command line change fields. Absent ones keep earlier values,
   * including values set through the setters.
   */
  public void setValues(CommandLine CLI) {
    if (CLI.hasOption(OPTION_NAME_USER)) {
      username = CLI.getOptionValue(OPTION_NAME_USER);
    }
    if (CLI.hasOption(OPTION_NAME_PASS)) {
      password = CLI.getOptionValue(OPTION_NAME_PASS);
    }
    if (CLI.hasOption(OPTION_NAME_VERBOSE)) {
      isVerbose = true;
    }
    if (CLI.hasOption(OPTION_NAME_FORCE)) {
      startForce = true;
    }
    if (CLI.hasOption(DOMAIN_OPTION)) {
      domainName = CLI.getOptionValue(DOMAIN_OPTION);
    }
    if (CLI.hasOption(SERVER_OPTION)) {
      serverName = CLI.getOptionValue(SERVER_OPTION);
    }
    if (CLI.hasOption(INDEPENDENT_MODE)) {
      isIndependentMode = true;
    }
    if (CLI.hasOption(OPTION_NAME_STANDBY_BOOTING)) {
      isStandby = true;
    }
    if (CLI.hasOption(OPTION_NAME_ROLLING_PATCH)) {
      isRollingPatch = true;
    }
  }

  public boolean isVerbose() {
    return isVerbose;
  }

  public boolean isStartForce() {
    return startForce;
  }

  public String getDomainName() {
    return domainName;
  }

  /**
   * A later setValues call with -domain present replaces this value.
   */
  public void setDomainName(String DomainName) {
    this.domainName = DomainName;
  }

  public String getServerName() {
    return serverName;
  }

  public boolean isIndependentServerMode() {
    return isIndependentMode;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * This is the only way isManagedServer becomes true.
   */
  public void setManagedServer(boolean isMS) {
    isManagedServer = isMS;
  }

  public boolean isManagedServer() {
    return isManagedServer;
  }

  public boolean isStandby() {
    return isStandby;
  }

  public boolean isRollingPatch() {
    return isRollingPatch;
  }

  /**
   * Returns the usage prompt of the server, or null if there is none.
   */
  protected String getPrompt() {
    // No prompt by default; subclasses may override this protected method to supply one.
    return null;
  }
}
