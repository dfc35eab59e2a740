/*
 * Models an enterprise application archive as a deploy unit. The DeployUnit base extracts the
 * archive, META-INF/application.xml is read into an ApplicationDescriptor, and a child deploy unit
 * is built for each listed module and attached to that module's ModuleInfo. With the
 * single-argument constructor nothing happens until openPackage or modifyPackage, which open each
 * module by extracting its own archive. The WIO constructor extracts and parses at once, then
 * loadInternalModuleMap builds the modules in WIO mode and indexes them by URI for
 * getSubDeployUnit. getEARDescriptor turns the same module list into an EARDescriptor.
 */
package jeus.tool.deployment;

import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.descriptor.tool.ApplicationDescriptor;
import jeus.descriptor.tool.Descriptor;
import jeus.descriptor.tool.ModuleInfo;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.common.FileDirMapDescriptor;

public class Application extends DeployUnit {

    /**
     * Standard descriptor name, resolved under META-INF of the extracted root.
     */
    public static final String DESCRIPTOR = "application.xml";
    /**
     * This unit has no JEUS-specific descriptor, so loadDescriptorWIO stops right after reading
     * application.xml.
     */
    public static final String DD_DESCRIPTOR = null;

    /**
     * Set from the source file name by the WIO and file-map constructors, or through
     * setModuleName.
     */
    private String moduleName = null;

    public Application(String paramSource) {
        super(paramSource);
        // Used by the base loadDescriptor and saveDescriptor to map application.xml to and from an
        // ApplicationDescriptor.
        converter = new jeus.tool.common.xml.ApplicationDescriptorConverter();
    }

    public String getDescriptorPath() {
        // Built from root, so it is only meaningful once root is set by openPackage or a WIO
        // constructor.
        return root + fs + "META-INF" + fs + DESCRIPTOR;
    }

    public String getJeusDDToBePath() {
        return DD_DESCRIPTOR;
    }

    public void openPackage() throws Exception {
        // Order matters: the base call extracts the archive and loads the descriptor, and the
        // module list is read from that descriptor.
        super.openPackage();
        openModulesInPackage();
    }

    public void openEARPackageOnly() throws Exception {
        // Reads application.xml without opening any module archive.
        super.openPackage();
    }
		
    /**
     * Each module URI has its '/' replaced by the platform separator and is resolved under the EAR
     * root, e.g. root "/w/app.ear1.tmp" and URI "ejb/a.jar" give "/w/app.ear1.tmp/ejb/a.jar" on
     * Unix. Types other than 1 to 3 get no deploy unit, and an exception from any module's
     * openPackage stops the loop and propagates.
     */
    private void openModulesInPackage() throws Exception {
        Vector modules = ((ApplicationDescriptor)descriptor).getModules();
        if (modules == null){ return;}
        
        for (int i = 0 ; i < modules.size(); i++ ) {
            ModuleInfo moduleInfo = (ModuleInfo)modules.get(i);

            String source = getRoot() + fs +
                                  moduleInfo.getURI().replace('/', fs.charAt(0));

            int type = moduleInfo.getType();
            String altDD = moduleInfo.getAltDD();

            // module types: 1 = EJB, 2 = WEB, 3 = application client
            if (type == 1)	{
                EJBModule ejbModule = new EJBModule(source);
                ejbModule.openPackage();

                if ( altDD != null) {
                    // With an alternative descriptor the module's own loaded descriptor is
                    // replaced by the EAR's descriptor object.
                    ejbModule.setDescriptor(descriptor);
                }

                // Links the opened unit to its ModuleInfo so later callers reach it through the
                // descriptor.
                moduleInfo.setDeployUnit(ejbModule);
            } else if (type == 2) {
                WEBModule webModule = new WEBModule(source);
                webModule.openPackage();

                if ( altDD != null) {
                    webModule.setDescriptor(descriptor);
                }

                moduleInfo.setDeployUnit(webModule);
            } else if (type == 3) {
                ApplicationClientModule appClientModule = new ApplicationClientModule(source);
                appClientModule.openPackage();

                moduleInfo.setDeployUnit(appClientModule);
            }
       }
        
    }

    public void modifyPackage() throws Exception {
        // The base call repacks into a fresh root and deletes the old one, so every module is
        // reopened with its source path computed under the new root.
        super.modifyPackage();
        openModulesInPackage();
    }

    public void deleteDeployedFiles() {
        super.deleteDeployedFiles();
    }

    /**
     * The descriptor the engine containers deploy this EAR with: the URIs of its EJB and web
     * modules, each web module in the given context group under its context root. The EAR is
     * opened first if its application.xml has not been read yet.
     */
    public EARDescriptor getEARDescriptor(String name, String ctxGroupName) throws Exception {
        // Lazy open that reads only application.xml; modules are not extracted.
        if (descriptor == null)
            openEARPackageOnly();
        EARDescriptor earDesc = new EARDescriptor(name);
        Vector modules = ((ApplicationDescriptor) descriptor).getModules();
        // A null module list yields an empty descriptor; only EJB and WEB modules contribute.
        for (int i = 0; modules != null && i < modules.size(); i++) {
            ModuleInfo moduleInfo = (ModuleInfo) modules.get(i);
            if (moduleInfo.getType() == ModuleInfo.EJB) {
                earDesc.addEJBModURL(moduleInfo.getURI());
            } else if (moduleInfo.getType() == ModuleInfo.WEB) {
                earDesc.addWEBModuleURL(moduleInfo.getURI());
                // The context group is recorded only when a group name is given.
                if (ctxGroupName != null)
                    earDesc.addContextGroupName(moduleInfo.getURI(), ctxGroupName);
                if (moduleInfo.getContextRoot() != null)
                    earDesc.addContextName(moduleInfo.getURI(), moduleInfo.getContextRoot());
            }
        }
        return earDesc;
    }

    public Application(String paramSource, boolean isWIO) throws Exception {
        super(paramSource, isWIO);
        moduleName = getSourceName();
        converter = new jeus.tool.common.xml.ApplicationDescriptorConverter();
        // The base WIO constructor has already extracted the archive and parsed application.xml
        // into the tree turned into a Descriptor here.
        descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
        loadInternalModuleMap();
    }
    
    /**
     * Module URI to ModuleInfo; null until loadInternalModuleMap runs, and a duplicate URI keeps
     * the later entry.
     */
    Hashtable URI_MODULE_Map = null;
    /**
     * Builds modules with their WIO constructors, which extract and parse each archive themselves,
     * and also handles type 4 (RAR). A failing module has its message printed, or its stack trace
     * if the message is blank, and the loop goes on.
     */
    public void loadInternalModuleMap() {
        URI_MODULE_Map = new Hashtable();
        Vector modules = ((ApplicationDescriptor)descriptor).getModules();
        for (int i = 0 ; i < modules.size(); i++ ) {
            ModuleInfo moduleInfo = (ModuleInfo)modules.get(i);
            String source = getRoot() + fs +
                                  moduleInfo.getURI().replace('/', fs.charAt(0));
            int type = moduleInfo.getType();
            String altDD = moduleInfo.getAltDD();

            try {
                // module types: 1 = EJB, 2 = WEB, 3 = application client, 4 = RAR
                if (type == 1)	{
                    EJBModule ejbModule = new EJBModule(source, true);

                    if ( altDD != null) {
                        ejbModule.setDescriptor(descriptor);
                    }

                    moduleInfo.setDeployUnit(ejbModule);
                } else if (type == 2) {
                    WEBModule webModule = new WEBModule(source, true);

                    if ( altDD != null) {
                        webModule.setDescriptor(descriptor);
                    }
                    moduleInfo.setDeployUnit(webModule);
                } else if (type == 3) {
                    ApplicationClientModule appClientModule = new ApplicationClientModule(source, true);
                    moduleInfo.setDeployUnit(appClientModule);
                } else if (type == 4) {
                    RARModule rarModule = new RARModule(source, true);
                    if ( altDD != null) {
                        rarModule.setDescriptor(descriptor);
                    }
                    moduleInfo.setDeployUnit(rarModule);
                }
            } catch (Exception e) {
                                 
                String msg = e.getMessage();
                if(msg != null && !msg.trim().equals(""))
                    System.out.println(msg);
                else
                    e.printStackTrace();
            }
            // Outside the try, so every URI is mapped even when building its unit failed; such a
            // ModuleInfo gets no new deploy unit.
            URI_MODULE_Map.put(moduleInfo.getURI(), moduleInfo);
        }
    }
    
    public Hashtable getURIMapTable() {
        return URI_MODULE_Map;
    }

    public DeployUnit getSubDeployUnit(String uri) {
        // The URI must match the application.xml entry exactly, and the map must have been built
        // by loadInternalModuleMap.
        ModuleInfo moduleInfo = (ModuleInfo)URI_MODULE_Map.get(uri);
        return moduleInfo.getDeployUnit();
    }
    
    /**
     * Takes a prepared file map and descriptor tree without extracting anything; no module map is
     * built here.
     */
    public Application(String paramSource, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor) throws Exception {
        super(paramSource, fileDesc, xmldescriptor);
        moduleName = getSourceName();
        converter = new jeus.tool.common.xml.ApplicationDescriptorConverter();
        descriptor = (Descriptor) converter.getUserObject(getDescriptorTree());
    }

    public void setModuleName(String name) {
        moduleName = name;
    }

    public String getPublicID() {
    	// Uses the same code that getUnitType returns.
    	return WIOParameters.getPublicID(1103);
    }

    public String getSystemID() {
    	return WIOParameters.getSystemID(1103);
    }

	/**
	 * @see jeus.tool.deployment.DeployUnit#getUnitType()
	 */
	public int getUnitType() {
		return 1103;
	}

	/**
	 * @see jeus.tool.deployment.DeployUnit#getJeusDDType()
	 */
	public int getJeusDDType() {
		// -1 matches DD_DESCRIPTOR being null: there is no JEUS descriptor type.
		return -1;
	}
	
	/**
	 * source 파일 이름에서 확장자를 뺀 이름을 돌려준다.
	 */
	public String getSourceName() {
        // Example: "/d/apps/shop.ear" gives "shop", "a.b.ear" gives "a.b", and a name without a
        // dot is returned whole.
        String source = getSource();
        String name = source.substring(source.lastIndexOf(fsc) + 1);
        int index = name.lastIndexOf('.');
        if (index >= 0) {
          return name.substring(0, index);
        }
        return name;
	}
}
