/*
 * Reads a MIB file and writes one Java source file for each MIB node whose parent has a fixed OID,
 * listing that node's children as OID and label pairs. The main method builds the object, and the
 * constructor loads the MIB through MibOps. generate then passes each module's root to children,
 * which walks the tree depth first and writes the files as it goes. Each generated class registers
 * its entries through add calls in initialize.
 */
package jeus.management.snmp.mib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import jeus.ejb.util.CodeWriter;

import pt.ipb.agentapi.mibs.MibException;
import pt.ipb.agentapi.mibs.MibModule;
import pt.ipb.agentapi.mibs.MibNode;
import pt.ipb.agentapi.mibs.MibOps;

public class MibToSnmpSupport {
	protected static final int      CW_BUFFER = 4096;

    /**
     * The separator character in fsc turns dots in a generated class name into directory
     * separators.
     */
    protected static final String   fs = System.getProperty("file.separator");
    protected static final char     fsc = fs.charAt(0);
    protected static String         clsp;
	static {
		// classpath separator depends on the OS
		if (File.separator.equals("/"))
			clsp = new String(":");
		else
			clsp = new String(";");
	}

    /**
     * Holds the loaded MIB modules; it is filled once in the constructor and read by generate.
     */
    private MibOps ops;

    /**
     * Fails with FileNotFoundException or MibException before any file is written if the MIB
     * cannot be loaded.
     */
    public MibToSnmpSupport(String fName) throws FileNotFoundException, MibException {
    	ops = new MibOps();
        ops.loadMib(fName);
    }
    
    /**
     * Visits all descendants before the node itself, so inner files are written before outer ones;
     * level grows by two per depth but does not affect output.
     */
    private void children(int level, MibNode node) {
    	if (node != null) {
    		Enumeration e = node.children();
    		while (e.hasMoreElements()) {
    			MibNode child = (MibNode) e.nextElement();
    			children(level+2, child);
    		}

    		OutputStream outputStream = null;
    		
    		try {
    			MibNode parent = node.getParent();
    			// Only direct children of this one OID produce a file, and the compared string
    			// includes the leading dot that getOID().toString() yields here.
    			if ( parent != null && parent.getOID().toString().equals(".1.3.6.1.4.1.14586.100") ) {
		    		String mbeanClassName = node.getLabel();
                    
		    		// Upper-cases only the first letter, so a label "fooBar" becomes class prefix
		    		// "FooBar"; an empty label makes substring throw.
		    		mbeanClassName = mbeanClassName.substring(0, 1).toUpperCase() + mbeanClassName.substring(1);
		    		// The file is created relative to the current working directory and is named,
		    		// for example, FooBarSnmpSupport.java.
		    		File snmpSupportFile = new File(mbeanClassName.replace('.', fsc) + "SnmpSupport.java");
		    		outputStream = new BufferedOutputStream(new FileOutputStream(snmpSupportFile));
		    		CodeWriter out = new CodeWriter(outputStream);
		    	    out.write("/* COPYRIGHT (c) 2004 by Example Corp.");
	    	        out.write("* All Rights Reserved.");
	    	        out.write("*");
	    	        out.write("* It's generated from TMAX-JEUS-MIB.mib file by MibToSnmpSupport.");
	    	        out.write("*");
	    	        out.write("* Contact : maintainer@mail.example");
	    	        out.write("* Made by : Sample Developer, Example Corp.");
	    	        out.write("*/");
	    	        out.write("");
	    	        out.write("package jeus.management.snmp.adaptor;");
	    	        out.write("");
		    	    out.write("import java.rmi.RemoteException;");
		    	    out.write("import jeus.management.snmp.agent.SnmpAgentImpl;");
		    	    out.write("");
		    	    out.write("public class " + mbeanClassName + "SnmpSupport extends SnmpSupport {");
	    	        out.write("");
	    	        out.write("    public " + mbeanClassName + "SnmpSupport() {");
	    	        out.write("        MBEAN_NAME = \"" + mbeanClassName + "MBean\";");
	    	        out.write("        ");
	    	        out.write("        // try to connect remotely, else get local reference");
	    	        out.write("        if (!connectToSnmpAgent())");
	    	        out.write("            snmpAgent = SnmpAgentImpl.getSnmpAgent();");
	    	        out.write("        ");
	    	        out.write("        try {");
	    	        out.write("            initialize();");
	    	        out.write("        } catch (Throwable t) {");
	    	        out.write("            jeus.util.Logger.log(\"[" + mbeanClassName + "SnmpSupport] Can't add OID\", t, jeus.util.Logger.FATAL);");
	    	        out.write("        }");
	    	        out.write("    }");
	    	        out.write("");
	    	        out.write("    public void initialize() throws RemoteException {");
	    	        
	    	        // Each child becomes one add line: its OID without the leading dot, and its
	    	        // label with the parent's label removed, so child "fooBarName" under "fooBar"
	    	        // gives "Name".
	    	        Enumeration e1 = node.children();
	    	        while (e1.hasMoreElements()) {
	                    MibNode child = (MibNode) e1.nextElement();
	                    // Echoes each mapping to standard output as the file is written.
	                    System.out.println(child.getOID().toString().substring(1) + " " + mbeanClassName + "." + child.getLabel());
	    	        	out.write("        add(\"" + child.getOID().toString().substring(1) + "\", \"" + replaceString(child.getLabel(), node.getLabel(), "") + "\");");
	    	        }
                    
	    	        out.write("    }");
	    	        out.write("");
	    	        out.write("}");
	    	        
	    	        outputStream.flush();
		    	    outputStream.close();
    			}
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
    	}
    }
    
    /**
     * Replaces every occurrence of target, left to right. ptr moves past each inserted replacement
     * so the inserted text is not searched again. Example: ("aXbX", "X", "") removes the X at 1 to
     * give "abX", then the X at 2 to give "ab".
     */
    public static String replaceString(String input, String target, String replacement) { 
        int       ptr; 
        int       len; 
        int       diff; 

        for (ptr = 0, diff = replacement.length(); ; ) { 
            len = target.length(); 

            if( input.indexOf(target, ptr) < 0 ) 
                break;
            	 
			int loc = input.indexOf(target, ptr); 
            input = new StringBuffer().append(input.substring(0, loc)) 
                .append(replacement) 
                .append(input.substring(loc + len)) 
                .toString(); 
            ptr = loc + diff;
        } 
    	return input;
    } 
    
    /**
     * Runs the tree walk once per loaded module, starting at each module's root.
     */
    private void generate() {
        Enumeration e = ops.modules();
        while (e.hasMoreElements()) {
            MibModule module = (MibModule) e.nextElement();
            MibNode root = module.getRoot();
            children(2, root);
        }
    }

    /**
     * args[0] is the MIB path; a missing argument or any load error is caught here and printed.
     */
    public static void main(String[] args) {
    	try {
    		MibToSnmpSupport mibToSnmpSupport = new MibToSnmpSupport(args[0]);
    		mibToSnmpSupport.generate();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
