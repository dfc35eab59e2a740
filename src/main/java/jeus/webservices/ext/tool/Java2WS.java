/*
 * Command-line front end that turns a Service-Endpoint-Interface class name plus options into a
 * configured Java2WSImpl run. run parses the arguments with the Axis CLArgsParser against options
 * and feeds each parsed option to parseOption. parseOption fills fields and the shared Service and
 * Endpoint objects, and validateOptions then checks the combination. Only if all of that succeeds
 * does run copy the collected settings into Java2WSImpl and call execute. Failures are reported on
 * standard output or error and become exit code 1; success becomes 0.
 */
package jeus.webservices.ext.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeus.webservices.ext.tool.impl.java2ws.Endpoint;
import jeus.webservices.ext.tool.impl.java2ws.Java2WSImpl;
import jeus.webservices.ext.tool.impl.java2ws.Service;

import org.apache.axis.utils.CLArgsParser;
import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.utils.CLUtil;
import org.apache.axis.utils.Messages;

/**
 * 이 클래스는 Java Class 로 부터 WSDL 을 생성하는 클래스이다.
 */

public class Java2WS
{
    // Option Parsing관련 필드
    
    protected static final int HELP_OPT                = 'h'; // WS2Java에도 동일 코드 사용
    /**
     * Each constant is both the short option letter and the id that parseOption switches on. Ids
     * must stay unique and none may be 0, since case 0 handles the bare class-name argument.
     */
    protected static final int WSDL_ONLY_OPT           = 'W'; // 'W'sdlOnly (즉, WSDL만 생성)
    protected static final int DEST_DIR_OPT            = 'd'; // WS2Java에도 동일 코드 사용
    protected static final int TARGET_NAMESPACE_OPT    = 't';
    protected static final int SERVICE_NAME_OPT        = 'S';
    protected static final int OUTPUT_WSDL_OPT         = 'o';
    protected static final int MAPPING_OPT             = 'M';
    protected static final int IMPL_CLASS_OPT          = 'i';
    protected static final int PORTTYPE_NAME_OPT       = 'p';
    protected static final int BINDING_NAME_OPT        = 'b';
    protected static final int SERVICE_PORT_NAME_OPT   = 'P';
    protected static final int STYLE_OPT               = 'y';
    protected static final int USE_OPT                 = 'u';
    protected static final int EXPORTNAME_OPT          = 'X'; // JEUS specific property
    protected static final int EJBHOME_OPT             = 'H'; // JEUS specific property
    /**
     * These three tool options are private, unlike the others, so subclasses cannot reference them
     * by name.
     */
    private static final int DO_NOT_KEEP_GENERATED_SRC_OPT = 'k';
    private static final int DO_COMPILE_OPT = 'c';
    private static final int VERBOSE_OPT = 'v';
    
    /**
     * Entries appear in the help text in this order, since printUsage describes this array.
     * PkgtoNS takes two arguments per occurrence and may repeat, giving one package-to-namespace
     * pair each time.
     */
    protected CLOptionDescriptor[] options =
    {
        new CLOptionDescriptor("help", CLOptionDescriptor.ARGUMENT_DISALLOWED, HELP_OPT, "print this message and exit"),
        new CLOptionDescriptor("wsdlOnly", CLOptionDescriptor.ARGUMENT_DISALLOWED, WSDL_ONLY_OPT, "generate only WSDL file"),
        new CLOptionDescriptor("destDir", CLOptionDescriptor.ARGUMENT_REQUIRED, DEST_DIR_OPT, "destination directory where output files are generated"),
        new CLOptionDescriptor("serviceName", CLOptionDescriptor.ARGUMENT_REQUIRED, SERVICE_NAME_OPT, "Web Service name to generate. Used for Web Service URL and <wsdl:service> name"),
        new CLOptionDescriptor("outputWsdl", CLOptionDescriptor.ARGUMENT_REQUIRED, OUTPUT_WSDL_OPT, "output WSDL file name"),
        new CLOptionDescriptor("targetNamespace", CLOptionDescriptor.ARGUMENT_REQUIRED, TARGET_NAMESPACE_OPT, "targetNamespace of WSDL"),
        new CLOptionDescriptor("portTypeName", CLOptionDescriptor.ARGUMENT_REQUIRED, PORTTYPE_NAME_OPT, "<wsdl:portType> name (obtained from Service-Endpoint-Interface if not specified.)"),
        new CLOptionDescriptor("bindingName", CLOptionDescriptor.ARGUMENT_REQUIRED, BINDING_NAME_OPT, "<wsdl:binding> name (portTypeName + 'SoapBinding' if not specified)"),
        new CLOptionDescriptor("servicePortName", CLOptionDescriptor.ARGUMENT_REQUIRED, SERVICE_PORT_NAME_OPT, "<wsdl:port> name (portTypeName + 'Port' if not specified)"),
        new CLOptionDescriptor("PkgtoNS", CLOptionDescriptor.DUPLICATES_ALLOWED + CLOptionDescriptor.ARGUMENTS_REQUIRED_2, MAPPING_OPT, "mapping of namespace to packge (Note that if you use short option tag '-M', there must not be a space between '-M' and namespace.) "),
        new CLOptionDescriptor("implClass", CLOptionDescriptor.ARGUMENT_REQUIRED, IMPL_CLASS_OPT, "Service Implementation Class. (Bean Class if the implementation is an EJB)"),
        new CLOptionDescriptor("style", CLOptionDescriptor.ARGUMENT_REQUIRED, STYLE_OPT, "The style of binidng in the WSDL, either 'document', 'rpc' or 'wrapped'. default is 'rpc'"),
        new CLOptionDescriptor("use", CLOptionDescriptor.ARGUMENT_REQUIRED, USE_OPT, "The use of item in the WSDL, either 'encoded' or 'literal'. ('encoded' is used when style is 'rpc', 'literal' is used when style is 'document' or 'wrapped'"),
        
        // JEUS specific property
        new CLOptionDescriptor("ejbExportName", CLOptionDescriptor.ARGUMENT_REQUIRED, EXPORTNAME_OPT, "JEUS-specific EJB export name if EJB-endpoint webservice is generated."),
        new CLOptionDescriptor("ejbHomeName", CLOptionDescriptor.ARGUMENT_REQUIRED, EJBHOME_OPT, "EJB Home class name if EJB-endpoint webservice is generated"),
        
        // tool
        new CLOptionDescriptor("doNotKeep", CLOptionDescriptor.ARGUMENT_DISALLOWED, DO_NOT_KEEP_GENERATED_SRC_OPT, "delete generated Java source files"),
        new CLOptionDescriptor("compile", CLOptionDescriptor.ARGUMENT_DISALLOWED, DO_COMPILE_OPT, "compile the generated Java source files. ('tools.jar' must be in the classpath)"),
        new CLOptionDescriptor("verbose", CLOptionDescriptor.ARGUMENT_DISALLOWED, VERBOSE_OPT, "print verbose messages"),
        
    }; // options


    
    /**
     * Bare argument naming the Service-Endpoint-Interface. It stays null until case 0 of
     * parseOption sets it, and validateOptions rejects the run if it is still null.
     */
    protected String className = null;
    protected String wsdlFilename = null;
    /**
     * Maps package name to namespace; a repeated --PkgtoNS for the same package keeps only the
     * last namespace.
     */
    protected HashMap pkg2nsMap = new HashMap();
    
    boolean locationSet = false;
    
    /**
     * The generator, the single Service and its Endpoint are created in the constructor, filled in
     * by parseOption and run, and used only when execute is called.
     */
    private Java2WSImpl j2ws;
    private Service service;
    private Endpoint endpoint;
    
    private String destDir = ".";
    /**
     * Presence flags recorded by parseOption, so validateOptions can check required and paired
     * options after every option has been seen.
     */
    private boolean bGenWsdlOnly = false;
    private boolean bServiceOPT = false;
    private boolean bImplExist = false;
    private boolean bExportNameExist = false;
    private boolean bEJBHomeExist = false;
    private String implClass;
    
    /**
     * By default generated sources are kept, nothing is compiled and output stays quiet, unless
     * --doNotKeep, --compile or --verbose is given.
     */
    private boolean keepGenerated = true;
    private boolean doCompile = false;
    private boolean verbose = false;

    /**
     * Both objects must exist before parsing, because parseOption writes port, binding, service
     * and EJB options straight into them.
     */
    protected Java2WS()
    {
        j2ws = new Java2WSImpl();
        service = new Service();
        endpoint = service.createEndpoint();
    }

    /**
     * Appends extra descriptors after the built-in ones for subclasses. It must be called before
     * run, which builds the parser from whatever the options array holds at that moment. A null or
     * empty argument leaves options unchanged.
     */
    protected void addOptions(CLOptionDescriptor[] newOptions)
    {
        if (newOptions != null && newOptions.length > 0)
        {
            // Create a new, larger array
            CLOptionDescriptor[] allOptions = new CLOptionDescriptor[options.length + newOptions.length];

            // Copy the old ones to the new array
            System.arraycopy(options, 0, allOptions, 0, options.length);

            // Copy the new ones to the new array
            System.arraycopy(newOptions, 0, allOptions, options.length, newOptions.length);

            // Stuff the values back into the 'options' array
            options = allOptions;
        }
    } // addOptions

    /**
     * Applies one parsed option and returns false when run should stop with exit code 1. Ids not
     * listed in the switch are ignored and count as success.
     */
    protected boolean parseOption(CLOption option)
    {
        boolean retVal = true;
        String value = null;

        switch (option.getId())
        {
        	case 0:
                // A second bare argument is reported together with the usage text. className is
                // still overwritten below, but the false result makes run stop before it is used.
                if (className != null) {
                	System.out.println(Messages.getMessage("j2wDuplicateClass00", className, option.getArgument()));
                    printUsage();
                    retVal = false;
                }
                
                className = option.getArgument();
                break;
                
            // Help is treated as a stop: the usage text is printed and run returns 1 without
            // generating anything.
            case HELP_OPT :
                printUsage();
                retVal = false;
                break;
            case WSDL_ONLY_OPT :
            	bGenWsdlOnly = true;
            	break;
            case DEST_DIR_OPT :
                destDir = option.getArgument();
                break;
            case SERVICE_PORT_NAME_OPT :
                endpoint.setPortName(option.getArgument());
                break;
            case SERVICE_NAME_OPT :
                // The service name also gives the service URI; for example, --serviceName Echo
                // yields the name Echo and the URI /Echo.
                service.setServiceName(option.getArgument());
                service.setServiceURI("/"+option.getArgument());
                bServiceOPT = true;
                break;
            case OUTPUT_WSDL_OPT :
                wsdlFilename = option.getArgument();
                service.setOutputWsdl(wsdlFilename);
                break;
            case PORTTYPE_NAME_OPT :
            	endpoint.setPortTypeName(option.getArgument());
                break;
            case TARGET_NAMESPACE_OPT :
                service.setTargetNamespace(option.getArgument());
                break;
            case BINDING_NAME_OPT :
            	endpoint.setBindingName(option.getArgument());
                break;
            case MAPPING_OPT :
            	// Argument 0 is the package and argument 1 the namespace, the reverse of the
            	// namespace-then-package order WS2Java uses for NStoPkg.
            	String packageName = option.getArgument(0);
            	String namespace = option.getArgument(1);
            	pkg2nsMap.put(packageName, namespace);
                break;
            case IMPL_CLASS_OPT :
            	bImplExist = true;
            	implClass = option.getArgument();
            	break;
            case STYLE_OPT :
                value = option.getArgument();
                // Matching ignores case, but the value is stored as typed, so RPC is passed on as
                // RPC; any other value stops the run.
                if (value.equalsIgnoreCase("document")
                        || value.equalsIgnoreCase("rpc")
                        || value.equalsIgnoreCase("wrapped"))
                {
                    service.setStyle(value);
                }
                else
                {
                    System.out.println("The value of --style must be 'document', 'rpc', or 'wrapped'");
                    retVal = false;
                }
                break;
            case USE_OPT :
                // Same rule as for style: literal or encoded in any case, stored as given.
                value = option.getArgument();
                if (value.equalsIgnoreCase("literal")
                        || value.equalsIgnoreCase("encoded"))
                {
                	service.setUse(value);
                }
                else
                {
                    System.out.println("The value of the use option must be 'literal' or 'encoded'");
                    retVal = false;
                }
                break;
            case EXPORTNAME_OPT :
                bExportNameExist = true;
                endpoint.setEjbExportName(option.getArgument());
                break;
            case EJBHOME_OPT :
                bEJBHomeExist = true;
                endpoint.setEjbHome(option.getArgument());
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
        } // switch

        return retVal;

    } // parseOption

    /**
     * Checks the options as a whole after all are parsed, returning false after printing the first
     * problem found. Checks run in this order: class name, service name, then, unless only WSDL is
     * wanted, the implementation class and the EJB pair.
     */
    protected boolean validateOptions()
    {
    	// Service-Endpoint-Interface option(argument) is required
        if (className == null)
        {
            printUsage();
            return false;
        }
        
        // Service name option is required
        if (!bServiceOPT) {
        	System.out.println("Service name option is required. Use '--serviceName' option.");
        	return false;
        }
        
        // With --wsdlOnly the implementation class and EJB options are not checked, since the
        // messages below tie them to WSDD generation.
        if (!bGenWsdlOnly) {
	        // check --implClass option availablity
	        if (!bImplExist) {
	        	System.out.println("The class that contains implementation of methods in class-of-portType should exist to generate WSDD. Use '--implClass' option.");
	        	return false;
	        }
	
	        // Check if --ejbHome option and --ejbExportName options exist together.
	        if (bEJBHomeExist && !bExportNameExist) {
	        	// Fails when --ejbHome is given without --ejbExportName. The next branch covers
	        	// the reverse, so the two must appear together or not at all.
	        	System.out.println("EJB Export name should exist to generate WSDD. Use '--ejbExportName' option.");
	        	return false;
	        }
	        else if (!bEJBHomeExist && bExportNameExist) {
	        	System.out.println("EJB Home should exist to generate WSDD. Use '--ejbHome' option.");
	        	return false;
	        }
        }
        
        return true;
    } // validateOptions

    /**
     * parse the arguments.
     */
    protected int run(String[] args)
    {
        // Returns the process exit code. It is 1 for a parse error, a failing option, failed
        // validation or any Throwable from generation, and 0 after execute completes.
        CLArgsParser argsParser = new CLArgsParser(args, options);

        // Print out any parsing errors, and return
        if (null != argsParser.getErrorString())
        {
            System.err.println(Messages.getMessage("j2werror00", argsParser.getErrorString()));
            printUsage();
            
            return 1;
        }

        // Get a list of parsed options
        List clOptions = argsParser.getArguments();
        int size = clOptions.size();

        try
        {
            // Parse the options and configure the emitter as appropriate.
            for (int i = 0; i < size; i++)
            {
                // Options are applied in command-line order, and the first one that returns false
                // ends the run, so later options are not applied.
                if (!parseOption((CLOption) clOptions.get(i)))
                {
                    return 1;
                } 
            } //for

            // Validate the input parameters
            if (!validateOptions())
            {
            	return 1;
            }
            
            // set PackageMapping if --PkgtoNS option is provided.
            if (!pkg2nsMap.isEmpty()) {
            	// Package mappings reach the generator only when at least one --PkgtoNS was given.
            	j2ws.setPackageMappings(pkg2nsMap);
            }
            
            // set the implClass and endpointInterface as the property of Endpoint
            if (bEJBHomeExist)
            	endpoint.setEjbClass(implClass);
            else
            	endpoint.setJavaClass(implClass);
            // The bare argument becomes the endpoint interface. Just above, the implementation
            // class went to the EJB class when --ejbHome was given and to the Java class
            // otherwise; with --wsdlOnly it may be null.
            endpoint.setEndpointInterface(className);
            
            // contain generated Service objects
            List services = new ArrayList();
            services.add(service);
            
            // File.mkdir creates only the last path element, not any missing parent directories.
            File destDirectory = new File(destDir);
            if (!destDirectory.exists())
                destDirectory.mkdir();

            // Set other information
            j2ws.setDestDir(destDir);
            j2ws.setGenWsdlOnly(bGenWsdlOnly);
            j2ws.setServices(services);
            
            j2ws.setDoCompile(doCompile);
            j2ws.setKeepGenerated(keepGenerated);
            j2ws.setVerbose(verbose);
            
            // Pass the current context ClassLoader to the generator
            ClassLoader parentCl = Thread.currentThread().getContextClassLoader();
            // The generator receives the calling thread's context class loader rather than
            // creating one of its own.
            j2ws.setClassLoader(parentCl);
            
            j2ws.execute();

        }
        catch (Throwable t)
        {
            // Any failure during generation, errors included, is printed with its stack trace and
            // reported as exit code 1 rather than thrown out of run.
            t.printStackTrace();
            return 1;
        }
        
        return 0;
    } // run

    protected void printUsage()
    {
        // The usage line uses the runtime class name, so a subclass started through its own main
        // shows its own name.
        String lSep = System.getProperty("line.separator");

        StringBuffer msg = new StringBuffer();
        msg.append("Java2WS : Generate Web Services from Java class").append(lSep);
        msg.append(Messages.getMessage("j2wusage00", "java "
                                       + this.getClass().getName()
                                       + " [options] Service-Endpoint-Interface")).append(lSep);
        msg.append(Messages.getMessage("j2woptions00")).append(lSep);
        msg.append(CLUtil.describeOptions(options).toString());

        System.out.println(msg.toString());
    }

    public static void main(String[] args)
    {
    	Java2WS java2wsdl = new Java2WS();
        // The value returned by run becomes the process exit status.
        System.exit(java2wsdl.run(args));
    }

}
