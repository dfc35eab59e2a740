/*
 * Command-line front end that turns a WSDL URI plus options into a configured Ws2JavaImpl run. run
 * parses the arguments with the Axis CLArgsParser, passes each parsed option to parseOption to
 * fill fields, and calls validateOptions. It then copies the fields into the generator and calls
 * execute. Every exit goes through System.exit: printUsage always exits with 1, so help, parse
 * errors, a missing WSDL URI and a conflicting --package all end the process there. run itself
 * exits with 0 after generation or 1 on any Throwable.
 */
package jeus.webservices.ext.tool;

import java.io.File;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.tool.impl.ws2java.Ws2JavaImpl;

import org.apache.axis.utils.CLArgsParser;
import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.utils.CLUtil;
import org.apache.axis.utils.DefaultAuthenticator;
import org.apache.axis.utils.Messages;

/**
 * 이 클래스는 WSDL 로부터 Java 소스 코드를 생성하는 클래스이다.
 */
public class WS2Java
{
    /**
     * Each constant is the short option letter and the id that parseOption switches on; 0 is taken
     * by the bare WSDL-URI argument.
     */
    private static final int HELP_OPT			  	= 'h';
    private static final int DEST_DIR_OPT             = 'd';
    private static final int SERVER_SIDE_OPT          = 's';
    private static final int NOIMPORTS_OPT            = 'n';
    private static final int PORTABLEONLY_OPT    	= 'P';

    private static final int USERNAME_OPT 		  	= 'U';
    private static final int PASSWORD_OPT 		  	= 'W';
    private static final int PACKAGE_OPT              = 'p';
    private static final int MAPPING_OPT	      	= 'M';

    private static final int DO_NOT_KEEP_GENERATED_SRC_OPT = 'k';
    private static final int DO_COMPILE_OPT = 'c';
    private static final int VERBOSE_OPT = 'v';
    private boolean bPackageOpt = false;
    
    private String wsdlURI = null;
    private String destDir = ".";
    private boolean serverSide = false;
    private boolean noimports = false;
    private boolean portableOnly = false;
    private boolean keepGenerated = true;
    private boolean doCompile = false;
    private boolean verbose = false;

    private String username;
    private String password;
    private String defPackage;
    private ArrayList mappings;
    /**
     * Created with the object so that checkForAuthInfo can store credentials from the URI during
     * validation, before run applies the other settings.
     */
    private Ws2JavaImpl ws2java = new Ws2JavaImpl();
    private Mapping mapping;

    /**
     * Static, unlike the per-instance array in Java2WS; NStoPkg may repeat and takes two arguments
     * each time.
     */
    protected static CLOptionDescriptor[] options =
    {
        new CLOptionDescriptor("help", CLOptionDescriptor.ARGUMENT_DISALLOWED, HELP_OPT, Messages.getMessage("optionHelp00")),
        new CLOptionDescriptor("destDir", CLOptionDescriptor.ARGUMENT_REQUIRED, DEST_DIR_OPT, Messages.getMessage("optionOutput00")),
        new CLOptionDescriptor("package", CLOptionDescriptor.ARGUMENT_REQUIRED, PACKAGE_OPT, Messages.getMessage("optionPackage00")),
        new CLOptionDescriptor("server-side", CLOptionDescriptor.ARGUMENT_DISALLOWED, SERVER_SIDE_OPT, Messages.getMessage("optionSkel00")),
        new CLOptionDescriptor("noImports", CLOptionDescriptor.ARGUMENT_DISALLOWED, NOIMPORTS_OPT, Messages.getMessage("optionImport00")),
        new CLOptionDescriptor("portableOnly", CLOptionDescriptor.ARGUMENT_DISALLOWED,  PORTABLEONLY_OPT, "generate only portable artifacts (do not create '_Helper' classes)"),
        new CLOptionDescriptor("NStoPkg", CLOptionDescriptor.DUPLICATES_ALLOWED +
                                           CLOptionDescriptor.ARGUMENTS_REQUIRED_2,
                                           MAPPING_OPT, "mapping of namespace to package (Note that if you use short option tag '-M', there must not be a space between '-M' and namespace.) "),
        new CLOptionDescriptor("user", CLOptionDescriptor.ARGUMENT_REQUIRED, USERNAME_OPT, Messages.getMessage("optionUsername")),
        new CLOptionDescriptor("password", CLOptionDescriptor.ARGUMENT_REQUIRED, PASSWORD_OPT, Messages.getMessage("optionPassword")),
        
        // tool
        new CLOptionDescriptor("doNotKeep", CLOptionDescriptor.ARGUMENT_DISALLOWED, DO_NOT_KEEP_GENERATED_SRC_OPT, "delete generated Java source files"),
        new CLOptionDescriptor("compile", CLOptionDescriptor.ARGUMENT_DISALLOWED, DO_COMPILE_OPT, "compile the generated Java source files. ('tools.jar' must be in the classpath)"),
        new CLOptionDescriptor("verbose", CLOptionDescriptor.ARGUMENT_DISALLOWED, VERBOSE_OPT, "print verbose messages"),
    };

    protected WS2Java()
    {
    }

    /**
     * Records one parsed option in the fields; unknown ids are ignored. The help case does not
     * return here, because printUsage exits the process.
     */
    protected void parseOption(CLOption option)
    {
        switch (option.getId())
        {
            case 0 :
                wsdlURI = option.getArgument();
                break;
               
            case PORTABLEONLY_OPT :
                portableOnly = true;
                break;
             case HELP_OPT :
                printUsage();
                break;
            case DEST_DIR_OPT :
                destDir = option.getArgument();
                break;
            case SERVER_SIDE_OPT :
                serverSide = true;
                break;
            case NOIMPORTS_OPT :
                noimports = true;
                break;
            case MAPPING_OPT :
                // A new Mapping is created for each occurrence, so earlier list entries are not
                // changed. Argument 0 is the namespace and argument 1 the package, and repeats are
                // appended in command-line order without merging.
                mapping = new Mapping();
                mapping.setNamespace(option.getArgument(0));
                mapping.setPackage(option.getArgument(1));
                if (mappings == null)
                {
                    mappings = new ArrayList();
                }
                mappings.add(mapping);
                break;
            case USERNAME_OPT :
                username = option.getArgument();
                break;
            case PASSWORD_OPT :
                password = option.getArgument();
                break;
            case PACKAGE_OPT:
            	bPackageOpt = true;
            	defPackage = option.getArgument();
            	break;
            	case DO_NOT_KEEP_GENERATED_SRC_OPT:
            	keepGenerated = false;
                break;
            	case DO_COMPILE_OPT:
                doCompile = true;
                break;
            	case VERBOSE_OPT:
                verbose = true;
                break;
        }
    } // parseOption

    protected void validateOptions()
    {
        // When no URI was given, printUsage ends the process, so checkForAuthInfo never receives
        // null.
        if (wsdlURI == null)
        {
            printUsage();
        }
        checkForAuthInfo(wsdlURI);

        // Installs a JVM-wide default Authenticator from the --user and --password values, which
        // stay null when those options are absent.
        Authenticator.setDefault(new DefaultAuthenticator(username, password));

        // --package cannot be used together with a mapping
        if (mappings != null && bPackageOpt)
        {
            // A default package and explicit namespace mappings cannot be combined; this ends the
            // process through printUsage.
            System.out.println(Messages.getMessage("badpackage00"));
            printUsage();
        }
    }

    protected void printUsage()
    {
        String lSep = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(Messages.getMessage("usage00", "java " + this.getClass().getName()
                                       + " [options] WSDL-URI")).append(lSep);
        msg.append(Messages.getMessage("options00")).append(lSep);
        msg.append(CLUtil.describeOptions(options).toString());
        System.out.println(msg.toString());
        // Every call ends the process with status 1, an explicit --help included.
        System.exit(1);
    }

    protected void run(String[] args)
    {
        CLArgsParser argsParser = new CLArgsParser(args, options);

        // Print out any parsing errors, and bail
        if (null != argsParser.getErrorString())
        {
            System.err.println(Messages.getMessage("error01",argsParser.getErrorString()));
            // A parse error ends the process here through printUsage, so the rest of run only sees
            // a successful parse.
            printUsage();
        }

        List clOptions = argsParser.getArguments();
        int size = clOptions.size();

        try
        {
            for (int i = 0; i < size; i++)
                parseOption((CLOption) clOptions.get(i));
            validateOptions();

            // File.mkdir creates only the final path element.
            File destDirectory = new File(destDir);
            if (!destDirectory.exists())
                destDirectory.mkdir();

            // Last, but not least, do the work.
            ws2java.setDestDir(destDir);
            ws2java.setMappings(mappings);
            ws2java.setNoimports(noimports);
            ws2java.setServerSide(serverSide);
            ws2java.setWsdl(wsdlURI);
            // Explicit --user and --password are applied after checkForAuthInfo, so they replace
            // credentials taken from the URI; when they are absent, the URI credentials stay.
            if (username != null)
                ws2java.setUsername(username);
            if (password != null)
                ws2java.setPassword(password);
            ws2java.setPortableOnly(portableOnly);
            ws2java.setPackage(defPackage);
            ws2java.setDoCompile(doCompile);
            ws2java.setKeepGenerated(keepGenerated);
            ws2java.setVerbose(verbose);
            ws2java.execute();
            // Exits with 0 as soon as execute returns, so run never returns normally.
            System.exit(0);
        } catch (Throwable t)
        {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Extracts credentials from the user-info part of the URI, splitting at the first colon. For
     * example, user info u:p:q gives user name u and password p:q, while user info without a colon
     * sets only the user name. A URI that does not parse as a URL, such as one without a protocol,
     * is ignored.
     */
    private void checkForAuthInfo(String uri)
    {
        URL url = null;
        try
        {
            url = new URL(uri);
        } catch (MalformedURLException e)
        {
            return;
        }
        String userInfo = url.getUserInfo();
        if (userInfo != null)
        {
            int colonIndex = userInfo.indexOf(':');
            if (colonIndex >= 0)
            {
                ws2java.setUsername(userInfo.substring(0, colonIndex));
                ws2java.setPassword(userInfo.substring(colonIndex + 1));
            } else
            {
                ws2java.setUsername(userInfo);
            }
        }
    }

    public static void main(String[] args)
    {
        WS2Java ws2java = new WS2Java();
        ws2java.run(args);
    }
}
