/*
 * Deploy unit for an application client archive. Its paths point under META-INF at
 * application-client.xml and jeus-client-dd.xml. The existing JEUS client descriptor is found by
 * scanning META-INF for a file whose name starts with "jeus-client-dd" and is loaded with
 * ClientContainerDescriptorConverter. addJeusDDtoPackage rewrites the archive from the in-memory
 * file list. The three constructors follow DeployUnit's: deferred opening, WIO mode that extracts
 * and parses at once, and a prepared file map.
 */
package jeus.tool.deployment;

import java.io.File;

import jeus.descriptor.tool.Descriptor;
import jeus.tool.common.Parameters;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.tool.common.xml.ClientContainerDescriptorConverter;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.util.JarManager;
import jeus.util.JeusProperties;

public class ApplicationClientModule extends DeployUnit {


    /**
     * Same value as DeployUnit.fs, which this field hides within this class.
     */
    public static final String fs = System.getProperty("file.separator");       // system file separator

    public static final String DESCRIPTOR = "application-client.xml";  // J2EE standard app client deployment descriptor name

    public static final String CLIENT_HOME = JeusProperties.JEUS_CLIENT_HOME;

    public static final String TMP_DIR = Parameters.WORKING_DIR; // working dir

    public static final String JEUS_CLIENT_DD = "jeus-client-dd.xml";

    public static final String JNLP_NAME = "ClientApp.jnlp"; //jnlp name

    public static final String JEUS_DESCRIPTOR_PREFIX = "jeus-client-dd";
        
    String moduleName = null;
    ClientContainerDescManager manager = new ClientContainerDescManager();
    
    public ApplicationClientModule(String paramSource) {

        super(paramSource);
        // Derived from the archive name, e.g. "/x/client.jar" gives "client".
        moduleName = getSourceName();
        converter = new jeus.tool.common.xml.ApplicationClientDescriptorConverter();

    }
    
    public String getModuleName(){
    	// Recomputes the name when it is null, e.g. after setModuleName(null).
    	if (moduleName == null) {
    		moduleName = getSourceName();
    	}
        return moduleName;
    }


    public String getSourceFullName() {
    	String source = getSource();
      // Keeps the extension: "/x/client.jar" gives "client.jar".
      return source.substring(source.lastIndexOf(fsc) + 1);
      
    }
    public String getSourceName() {
        String source = getSource();
        String name = source.substring(source.lastIndexOf(fsc) + 1);
        int index = name.lastIndexOf('.');
        if (index >= 0) {
          return name.substring(0, index);
        }
        return name;
    }

    public String getDescriptorPath() {

        return root + fs + "META-INF" + fs + DESCRIPTOR;
    
    }

    public String getJeusDDToBePath() {

        // Fixed location for writing the JEUS descriptor; reading goes through
        // getJeusDescriptorPath, which matches by name prefix instead.
        return root + fs + "META-INF" + fs + JEUS_CLIENT_DD;

    }

    public ClientContainerDescriptor getJeusDescriptor() {
        // The module's own jeus-client-dd, read as a client container descriptor; null when the
        // module has none or it cannot be read.
        String path = getJeusDescriptorPath();
        if (path == null) {
            return null;
        }
        try {
            // Any load failure becomes null, so callers cannot tell a missing descriptor from an
            // unreadable one.
            return (ClientContainerDescriptor) new ClientContainerDescriptorConverter().load(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    public String getJeusDescriptorPath() {

        String absPath = root + fs + "META-INF";
        String jeusDDName = null;

        File absFile = new File(absPath);
        // listFiles returns null when META-INF is missing or is not a directory.
        File[] listFiles = absFile.listFiles();

        if (listFiles == null) {
            return null;
        }

        if (listFiles.length == 0) {
            return null;
        }
                    
        // When several files match the prefix the last one listed wins, and File.listFiles
        // guarantees no order.
        for (int i = 0; i < listFiles.length; i++) {
            File oneFile = listFiles[i];
            String fileName = oneFile.getName();

            if (((oneFile.isFile()) && (fileName != null) && (fileName.startsWith(JEUS_DESCRIPTOR_PREFIX)))) {
                jeusDDName = fileName;
            }
        }
            
        if (jeusDDName == null) {
            return null;
        }
        
        return root + fs + "META-INF" + fs + jeusDDName;

    }

    public void addJeusDDtoPackage() throws Exception {

        //make new jar
        makeFileContents();
        // Order: copy the in-memory files into root, jar root over the source archive, then relist
        // root.
        JarManager.jar(source, root);

        //rebuild filecontents
        loadFileContents();
    }


    public ApplicationClientModule(String paramSource, boolean isWIO) throws Exception {
        super(paramSource, isWIO);
        moduleName = getSourceName();
        converter = new jeus.tool.common.xml.ApplicationClientDescriptorConverter();
		// The base WIO constructor has extracted the archive and parsed application-client.xml
		// into this tree.
		descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
    }


    public ApplicationClientModule(String paramSource, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor) throws Exception {
        // No converter or descriptor is set here; both stay null.
        super(paramSource, fileDesc, xmldescriptor);
        moduleName = getSourceName();
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public String getPublicID() {
    	return WIOParameters.getPublicID(1102);
    }

    public String getSystemID() {
    	return WIOParameters.getSystemID(1102);
    }

	public int getUnitType() {
		return 1102;
	}

	public int getJeusDDType() {
		// Type code the base class uses to parse and write the file at getJeusDDToBePath.
		return 1001;
	}     
}
