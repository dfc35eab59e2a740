/*
 * Generates web service artifacts from Java service endpoint interfaces. execute first runs
 * validate, which checks destDir and the services and fills packageMappings from the mapping list;
 * then, for each service, fillEmitterParams configures a Java2WsdlEmitter that writes the WSDL
 * under destDir. Unless genWsdlOnly is set, that WSDL, the emitter's service description and its
 * QName-to-class map feed a Wsdl2WsddEmitter and a Wsdl2JavaEmitter for the same service. After
 * the loop WebAppWriter writes one web.xml covering all services. packageMappings is shared state:
 * validate adds to it and fillEmitterParams hands it to every WSDL emitter.
 */
package jeus.webservices.ext.tool.impl.java2ws;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jeus.webservices.ext.tool.impl.Mapping;
import jeus.webservices.ext.wsdl.fromjava.Java2WsdlEmitter;
import jeus.webservices.ext.wsdl.tojava.Wsdl2JavaEmitter;
import jeus.webservices.ext.wsdl.towsdd.Wsdl2WsddEmitter;

import org.apache.axis.utils.ClassUtils;

public class Java2WSImpl {
    /**
     * Service objects to process; validate requires at least one.
     */
    private List services;
    private String destDir;
    private String srcDestDir;
    private ClassLoader classLoader;
    private String compileClasspath;
    
    /** Used when namespace and package mapping to each other **/
    private List mappings;
    /** Used to transmit the package mapping to Java2WsdlEmitter **/
    private HashMap packageMappings = new HashMap(); // <String,String>
    private HashMap namespaceMappings = new HashMap(); // <String,String>
    
    /**
     * genWsdlOnly stops after WSDL generation, skipping the deployment descriptor, class
     * generation and web.xml; keepGenerated, doCompile and verbose are passed on to the class
     * generator, and verbose also turns on progress output.
     */
    private boolean genWsdlOnly = false;
    private boolean keepGenerated = true;
    private boolean doCompile = true;
    private boolean verbose = false;
            
    public Java2WSImpl() {
    }

    public static String SERVER_CONFIG_FILE = "server-config.wsdd";
    /**
     * Given to every WSDL emitter as the location URL; the service's serviceURI is not used for
     * it.
     */
    public static String DEFAULT_LOCATION = "file://REPLACE_WITH_ACTUAL_URL";
    
    /**
     * Besides checking, this adds every mapping to packageMappings; entries already in that map,
     * including ones from setPackageMappings or from an earlier validate on this instance, make a
     * repeated package fail as a duplicate.
     */
    protected void validate() throws Exception {
        if (destDir == null || destDir.trim().equals("")) {
            throw new Exception("'destDir' should not be null or empty");
        }
        
        if (services == null || services.size() == 0) {
            throw new Exception("There should be at least one <service> child element in the <Java2WS> task");
        }
        
        File outdir = new File(destDir);
        // destDir must already exist as a directory; it is never created here.
        if (!outdir.isDirectory() || !outdir.exists()) {
            throw new Exception("'destDir' is not a directory or does not exists. destDir = " + outdir);
        }
        
        for (int i = 0; i < services.size(); i++) {
            Service service = (Service) services.get(i);
            // Each service checks its own attributes and endpoints, resolving endpoint interfaces
            // through classLoader.
            service.validate(classLoader);
        }
        
        if (mappings != null) {
            for (int i = 0; i < mappings.size(); i++) {
                Mapping mapping = (Mapping) mappings.get(i);
                String ns = mapping.getNamespace();
                String pkg = mapping.getPackage();
                
                if((ns == null) || (ns.equals("")))
                    throw new Exception("'namespace' must be specified in the <mapping>");
                    
                if((pkg == null) || (pkg.equals("")))
                    throw new Exception("'package' must be specified in the <mapping>");
                
                // Two mappings for one package are rejected, but two packages may map to the same
                // namespace.
                if (packageMappings.containsKey(pkg)) {
                    throw new Exception("'package' to 'namespace' mapping is already specified for package : " + pkg);
                }
                
                packageMappings.put(pkg, ns);
            }
        }
    }
    
    public void execute() throws Exception {
        validate();
        
        Iterator it = services.iterator();
        
        // Set up service specific WSDD file
        if (destDir == null)
            throw new IllegalStateException("'destDir' should not be null");

        String wsddFilePath = "";
        if(!genWsdlOnly)
        	wsddFilePath = destDir + File.separator + SERVER_CONFIG_FILE;

        while (it.hasNext()) {
            Service service = (Service) it.next();
            
            // Generate WSDL file from SEI
            Java2WsdlEmitter j2wEmitter = new Java2WsdlEmitter();
            System.out.println("Building Web Services : " + service.getServiceName());
            // Throws when the service has no endpoint, so by the time getEndpointAt(0) is called
            // below an endpoint is known to exist.
            fillEmitterParams(j2wEmitter, service);

            String wsdlFile = service.getOutputWsdl();
            
            if (wsdlFile == null) { 
                // If output wsdl is not specified, use ServiceName as the wsdl file name.
                wsdlFile = service.getServiceName() + ".wsdl";
            }
            
            // Builds the WSDL path under destDir: with / as separator, destDir /out and no
            // outputWsdl, service Echo gives /out/Echo.wsdl; an outputWsdl of sub/Echo.wsdl gives
            // /out/sub/Echo.wsdl.
            if (!wsdlFile.startsWith(File.separator)) {
                wsdlFile = File.separator + wsdlFile;
            }
            
            wsdlFile = this.destDir + wsdlFile;
            
            // The path is only printed; the later steps use wsdlFile.
            j2wEmitter.emit(wsdlFile, 0);
            String generatedWsdlFile = wsdlFile;
           
            if(verbose)
            	System.out.println("Generating WSDL File : " + generatedWsdlFile);
            
            // Get the package name by the impl class name
            String implClassName = service.getEndpointAt(0).getImplClass();
            // Example: impl class com.acme.EchoImpl yields package com.acme, and a name with no
            // dot yields generated. The name is non-null because endpoint validation rejected an
            // unknown implementation type.
            int index = implClassName.lastIndexOf(".");
            String genPackageName = null;
            if (index > 0) {
                genPackageName = implClassName.substring(0, index);
            } else {
                genPackageName = "generated";
            }

            // Read after emit, so the map holds the types met while writing this WSDL; the
            // descriptor and class generators both receive this same map.
            HashMap qName2ClassMap = j2wEmitter.getQName2ClassMap();
            
            if(!genWsdlOnly) {
                // Generate service level deployment descriptor (wsdd)
                if (verbose) {
                    System.out.println("Generating 'server-config.wsdd'");
                }
	            Wsdl2WsddEmitter wsddEmitter = new Wsdl2WsddEmitter(service);
	            wsddEmitter.setServiceDesc(j2wEmitter.getServiceDesc());
	            wsddEmitter.setOutputDir(destDir);
	            wsddEmitter.setPackageName(genPackageName);
	            wsddEmitter.setQName2ClassMap(qName2ClassMap);
	            
	            if (wsdlFile == null) {
	                if(!generatedWsdlFile.startsWith(File.separator)) {
	                    generatedWsdlFile = File.separator + generatedWsdlFile;
	                }
	                // generate wsdl file path from destDir
	                wsdlFile = this.destDir + generatedWsdlFile;
	            }
	            
	            // Reads the WSDL just written for this service to produce its deployment
	            // descriptor.
	            wsddEmitter.run(wsdlFile);	                    
	            
	            // Set up directory where classes will be generated
	            File classesDir = new File(destDir + File.separator + "classes");
	            File srcDir = null;
	            
	            // An empty srcDestDir counts as unset: the class generator then gets only the
	            // classes directory; otherwise it gets the source directory and the classes
	            // directory.
	            if (srcDestDir != null && !srcDestDir.equals("")) {
	                srcDir = new File(srcDestDir);
	            }
	            
	            // Directory should be created if it doesn't exist
	            classesDir.mkdir();
	
	            // Generate JAXRPC classes
	            Wsdl2JavaEmitter w2jEmitter = new Wsdl2JavaEmitter();
	            w2jEmitter.setImports(false);
	            
	            if (srcDir == null) {
	                w2jEmitter.setOutputDir(classesDir.getAbsolutePath());
	            } else {
	                w2jEmitter.setOutputDir(srcDir.getAbsolutePath(), classesDir.getAbsolutePath());
	            }
	
	            w2jEmitter.setServerSide(true);
	            w2jEmitter.setPackageName(genPackageName);
	            w2jEmitter.setGenerateTypeOnly(true);
	            w2jEmitter.setKeepGenerated(keepGenerated);
	            w2jEmitter.setDoCompile(doCompile);
	            w2jEmitter.setCompileClasspath(compileClasspath);
	            w2jEmitter.setClassLoader(classLoader);
	            w2jEmitter.setQName2ClassMap(qName2ClassMap);
	            w2jEmitter.setVerbose(verbose);
	                 
	            w2jEmitter.run(wsdlFile);    
            }
        }
        
        // web.xml is written once, after every service, from the whole services list.
        if(!genWsdlOnly) {
            if (verbose) {
            	System.out.println("Generating 'web.xml' deploy descrptior file...");
            }
	        String webAppFile = destDir + File.separator + "web.xml";
	        // Create jeus specific web application descriptor
	        WebAppWriter.createWebAppDescriptor(webAppFile, services);
        }
        
        if(verbose) {
            System.out.println("Web services artifacts and/or WSDL generation done.");
        }
    }

    /**
     * Configures names, namespaces, style and use from the service and from its first endpoint
     * only; the emitter must be filled this way before emit.
     */
    private void fillEmitterParams(Java2WsdlEmitter emitter, Service service) throws Exception {
        String s = null;
        
        // Set service element name
        s = service.getServiceName();
        emitter.setServiceElementName(s);
        
        // Set location URI
        s = service.getServiceURI();
        emitter.setLocationUrl(DEFAULT_LOCATION);

        // Set target namespace
        s = service.getTargetNamespace();
        // The one targetNamespace is used as interface, implementation and target namespace.
        emitter.setIntfNamespace(s);
        emitter.setImplNamespace(s);
        emitter.setTargetNamespace(s);

        // Set style
        String style = service.getStyle();
        // Defaults: a null or blank style becomes rpc, and a null use becomes encoded for rpc and
        // literal otherwise, e.g. style document or wrapped with no use gives literal. An explicit
        // use must be exactly encoded or literal.
        if (style == null || style.trim().equals("")) {
        	style = "rpc";
        }

        // Set use
        String use = service.getUse();      
        if (use == null) {
            if (style.equals("rpc")) {
                use = "encoded";
            } else {
                use = "literal";
            }
        }
        
        // check style and usage
        if (use.trim().equals("")) {
        	throw new Exception ("'use' should be 'encoded' or 'document'.");
        }

        if (!use.equals("encoded") && !use.equals("literal")) {
        	throw new Exception ("'use' should be 'encoded' or 'document'.");
        }
        
        emitter.setUse(use);

        // Set style
        emitter.setStyle(style);

        // Set SEI & SEIImpl
        Iterator it = service.getEndpoints();
        if (it.hasNext()) {
            Endpoint ep = (Endpoint) it.next();
            
            // Register the given class loader for the SEI and the impl class
            if(classLoader != null) {
                // Registers the loader under both class names so ClassUtils lookups of the SEI and
                // the implementation go through it; skipped when no loader was set.
                ClassUtils.setClassLoader(ep.getEndpointInterface(), classLoader);
                ClassUtils.setClassLoader(ep.getImplClass(), classLoader);
            }
            // Set endpointinterface as SEI
            String seiName = ep.getEndpointInterface();
            emitter.setCls(seiName);

            // Set implClass
            if (ep.getImplClass() != null) {
                emitter.setImplCls(ep.getImplClass());
            }

            // Set portTypeName
            String portTypeName = ep.getPortTypeName();
            if (portTypeName != null) {
                emitter.setPortTypeName(portTypeName);
            } else {
                // Without an explicit portTypeName the emitter keeps its own default, and the
                // simple SEI name is kept here only to build the default binding name.
                portTypeName = seiName.substring(seiName.lastIndexOf(".") + 1);
            }
            
            // Set portName, defaulting to the simple SEI name + "Port"
            String portName = ep.getPortName();
            if (portName == null) {
                int pos = seiName.lastIndexOf('.');
                // Example: SEI com.acme.Echo gives port EchoPort and, with no portTypeName or
                // bindingName, binding EchoSoapBinding.
                portName = seiName.substring(pos + 1) + "Port";
            }

            emitter.setServicePortName(portName);
        
            String bindingName = ep.getBindingName();
            
            if (bindingName == null) {
                bindingName = portTypeName + "SoapBinding";
            } 
            
            emitter.setBindingName(bindingName);
            
            // Package-to-namespace pairs collected by validate are passed on only when at least
            // one exists.
            if (packageMappings != null && !packageMappings.isEmpty()) {
                emitter.setNamespaceMap(packageMappings);
            }
        } else {
            throw new Exception("<service> must have an <endpoint> child element.");
        }
        return;
    }
    
    public String getDestDir() {
        return destDir;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public void setSrcDestDir(String srcDestDir) {
        this.srcDestDir = srcDestDir;
    }

    public HashMap getPackageMappings() {
        return packageMappings;
    }

    public List getServices() {
        return services;
    }

    public void setPackageMappings(HashMap packageMappings) {
        this.packageMappings = packageMappings;
    }

    public void setServices(List services) {
        this.services = services;
    }

    public HashMap getNamespaceMappings() {
        return namespaceMappings;
    }

    public void setNamespaceMappings(HashMap namespaceMappings) {
        this.namespaceMappings = namespaceMappings;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public List getMappings() {
        return mappings;
    }

    public void setMappings(List mappings) {
        this.mappings = mappings;
    }

    public boolean isKeepGenerated() {
        return keepGenerated;
    }

    public void setKeepGenerated(boolean keepGenerated) {
        this.keepGenerated = keepGenerated;
    }

    public boolean isDoCompile() {
        return doCompile;
    }

    public void setDoCompile(boolean doCompile) {
        this.doCompile = doCompile;
    }

    public String getCompileClasspath() {
        return compileClasspath;
    }

    public void setCompileClasspath(String compileClasspath) {
        this.compileClasspath = compileClasspath;
    }
    
    public boolean isGenWsdlOnly() {
        return genWsdlOnly;
    }

    public void setGenWsdlOnly(boolean genWsdlOnly) {
        this.genWsdlOnly = genWsdlOnly;
    }
    
    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }    
}
