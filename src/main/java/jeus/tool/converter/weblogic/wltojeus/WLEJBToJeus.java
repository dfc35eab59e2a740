/*
 * Converts an EJB jar's weblogic-ejb-jar.xml and weblogic*-rdbms-jar.xml descriptors into a
 * jeus-ejb-dd descriptor (EJBModDescriptor), which is written out next to the module's standard
 * ejb-jar descriptor. There are two entry paths. generateJeusDD goes through convertJAR and
 * saveDDOnly and only writes files. predeploy goes through deployJAR, cleanWrongFile, actualDeploy
 * and deploy_util_pre_deploy to strip generated files and send the jar and descriptors to node
 * controllers. fillFinalDescriptor runs first on both paths because it sets MODULE_NAME,
 * moduleDescriptor and modDescriptor, which every later step reads, so an instance holds the state
 * of one module at a time. The datasource-to-vendor table is static, shared by all instances and
 * loaded from JEUSMain.xml at most once after a successful read.
 */
package jeus.tool.converter.weblogic.wltojeus;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.Parameters;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.converter.weblogicxslt.descriptor.FieldMap;
import jeus.tool.converter.weblogicxslt.descriptor.WLBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLJarDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLRelationDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceDescriptor;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLJarConverter;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLResourceConverter;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.FileInfo;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.util.FileUtil;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class WLEJBToJeus extends WLModuleToJeus {
    /**
     * Read when the object is created; predeploy and generateJeusDD refuse to run while it is
     * null.
     */
    String JEUS_HOME = WIOParameters.JEUS_HOME;

    String FS = System.getProperty("file.separator");
    String META_INF = "META-INF";
    String WEBLOGIC_JAR_PREFIX = "weblogic-ejb-jar.xml";
    String WEBLOGIC_RDBMS_PREFIX = "weblogic-cmp-rdbms-jar.xml";
    String WEBLOGIC_RDBMS_POSTFIX = "-rdbms-jar.xml";
    String SOURCE_PATH = "";
    /**
     * Set only by generateJeusDD; when null, saveDDOnly writes under ./jeusdd instead.
     */
    String SAVE_DIR = null;
    /**
     * Holds the cleaned temporary jar from cleanWrongFile and the descriptor copies that
     * actualDeploy sends.
     */
    String WORKING_DIR = WLParameter.JEUS_WORKING_PATH;

    /**
     * Maps a node name to a Vector of engine names on that node; while null, actualDeploy returns
     * at once, so predeploy only cleans the jar.
     */
    Hashtable ENGINE_LIST = null;
    /**
     * When true, deploy_util_pre_deploy receives unjar=false and sends only the descriptor files,
     * not the jar.
     */
    boolean DD_FTP_ONLY = false;

    /**
     * The jeus-ejb-dd being built, created from moduleDescriptor by fillFinalDescriptor and then
     * filled bean by bean.
     */
    EJBModDescriptor modDescriptor = null;
    /**
     * The standard ejb-jar descriptor read from the module; it is saved unchanged beside
     * modDescriptor.
     */
    EJBModuleDescriptor moduleDescriptor = null;
    String MODULE_NAME = null;

    /**
     * Set only by predeploy; actualDeploy reads it to find the client jar, so deployment must be
     * entered through predeploy.
     */
    EJBModule sourceModule = null;

    // via JEUSMain.xml

    static Hashtable DB_VENDOR_INFO = new Hashtable();

    /**
     * Becomes true only after JEUSMain.xml was read without an exception, so a failed read is
     * retried on the next call.
     */
    static boolean is_jeus_main_info = false;

    /**
     * Sets the inherited settings that describe an EJB module: its vendor descriptor name,
     * META-INF directory, .jar extension and EJB home.
     */
    public WLEJBToJeus() {
        WEBLOGIC_DD = "weblogic-ejb-jar.xml";
        INF_DIR = "META-INF";
        ModuleExtension = ".jar";
        JEUS_MODULE_HOME = JeusProperties.JEUS_EJB_HOME;
    }

    /**
     * Validates its inputs, prints each message before throwing it, and stores the module and the
     * descriptor-only flag before deployJAR runs.
     */
    @SuppressWarnings("unchecked")
    public void predeploy(EJBModule sourceModule, String moduleName, boolean ddFTPOnly) throws JeusException, Exception {
        String msg = null;
        if (sourceModule == null) {
            msg = "ejb module is not properly created..";
            System.out.println(msg);
            throw new Exception(msg);
        }
        if (JEUS_HOME == null) {
            msg = "JEUS HOME must be set";
            System.out.println(msg);
            throw new Exception(msg);
        }

        // Must be stored before deployJAR, because actualDeploy later asks this module for the
        // client jar path.
        this.sourceModule = sourceModule;

        SOURCE_PATH = sourceModule.getSource();
        DD_FTP_ONLY = ddFTPOnly;

        // deploy ejb jar
        deployJAR(sourceModule, moduleName);
    }

    /**
     * Builds a deploy unit from the path through the inherited createDeployUnit; a null unit ends
     * the call quietly, an EJB module is converted and its unpacked files are then removed, and
     * any other unit type raises an exception.
     */
    @SuppressWarnings("unchecked")
    public void generateJeusDD(String sourcePath, String moduleName, String saveDir) throws Exception {
        String msg = null;
        if (sourcePath == null) {
            msg = "Source Path must be set";
            System.out.println(msg);
            throw new Exception(msg);
        }
        if (JEUS_HOME == null) {
            msg = "JEUS HOME must be set";
            System.out.println(msg);
            throw new Exception(msg);
        }

        SOURCE_PATH = sourcePath;
        // A null saveDir is allowed and selects the ./jeusdd default in saveDDOnly.
        SAVE_DIR = saveDir;

        DeployUnit myUnit = createDeployUnit(sourcePath);
        if (myUnit == null)
            return;

        if (myUnit instanceof EJBModule) {
            try {
                // convert ejb jar
                convertJAR(myUnit, moduleName);
            } finally {
                // Removes the files unpacked for conversion, also when convertJAR throws.
                if (myUnit != null)
                    myUnit.deleteDeployedFiles();
            }

            return;
        }
        throw new Exception("not supported type for WLEJBToJeus..");
    }

    /**
     * The unit must be an EJBModule, or the cast fails. The descriptor is filled first because
     * cleanWrongFile names its temporary jar after MODULE_NAME.
     */
    @SuppressWarnings("unchecked")
    public void deployJAR(DeployUnit myUnit, String moduleName) throws JeusException, Exception {
        fillFinalDescriptor(myUnit, moduleName);

        EJBModule ejbUnit = (EJBModule) myUnit;

        // remove WEBLOGIC Generated Class files, etc.
        String newSourcePath = cleanWrongFile(ejbUnit);
        // Null means the cleaned jar could not be written, so nothing is sent to any node.
        if (newSourcePath == null) {
            System.out.println("[ERROR] Cleaning Unnecessary File process fail...");
            return;
        }

        // if ENGINE LIST is provided, do deploy_util_pre_deploy
        actualDeploy(newSourcePath);
    }

    /**
     * Unlike deployJAR, this leaves the jar untouched and only writes the two descriptor files.
     */
    @SuppressWarnings("unchecked")
    public void convertJAR(DeployUnit myUnit, String mName) throws JeusException, Exception {
        fillFinalDescriptor(myUnit, mName);
        saveDDOnly();
    }

    /**
     * Keeps the regular files in <root>/META-INF whose names start with "weblogic" and end with
     * "-rdbms-jar.xml"; weblogic-cmp-rdbms-jar.xml matches, but my-rdbms-jar.xml does not. It
     * returns null when the directory is missing, unreadable or empty, and an empty Vector when
     * nothing matches.
     */
    @SuppressWarnings("unchecked")
    public Vector getWLRscXMLList(String rootPath) {
        String absPath = rootPath + FS + META_INF;

        File absFile = new File(absPath);
        File[] listFiles = absFile.listFiles();

        if (listFiles == null)
            return null;

        if (listFiles.length == 0)
            return null;

        Vector rscXMLList = new Vector();
        for (int i = 0; i < listFiles.length; i++) {
            File oneFile = listFiles[i];
            String fileName = oneFile.getName();
            if (oneFile.isFile()) {
                if (fileName != null) {
                    if (fileName.startsWith("weblogic")) {
                        if (fileName.endsWith(WEBLOGIC_RDBMS_POSTFIX)) {
                            rscXMLList.add(oneFile);
                        }
                    }
                }
            }
        }
        return rscXMLList;
    }

    /**
     * Reads each listed file that still exists and appends its resource beans and relations to one
     * descriptor in list order; the version string is overwritten on each read, so the last file
     * read decides it.
     */
    @SuppressWarnings("unchecked")
    public WLResourceDescriptor getWLResourceDescriptor(Vector wlRscXMLList) {
        WLResourceDescriptor finalRscDesc = new WLResourceDescriptor();
        for (int i = 0; i < wlRscXMLList.size(); i++) {
            File wlRscFile = (File) wlRscXMLList.get(i);
            if (wlRscFile.exists()) {
                WLResourceDescriptor tmpDesc =
                        (WLResourceDescriptor) WLResourceConverter.readToolOption(wlRscFile.getPath());
                System.out.println(wlRscFile.getName() + " reading : SUCCESS");

                finalRscDesc.getRscBeans().addAll(tmpDesc.getRscBeans());

                finalRscDesc.getRelations().addAll(tmpDesc.getRelations());

                finalRscDesc.setVersionString(tmpDesc.getVersionString());
            }
        }

        return finalRscDesc;
    }

    /**
     * These tables are used as sets, each bean name mapped to itself: the first holds beans with a
     * remote home, the second beans with a local home. fillCommon checks them before copying JNDI
     * names.
     */
    Hashtable ejbIntfTable = new Hashtable();
    Hashtable ejbLocalIntfTable = new Hashtable();

    /**
     * Both tables are cleared first so names from an earlier module do not leak in. A home
     * interface that is blank after trimming counts as absent, and message-driven beans are never
     * listed, so fillCommon gives them no export names.
     */
    @SuppressWarnings("unchecked")
    public void prepareModuleInfo(EJBModuleDescriptor moduleDescriptor) {
        ejbIntfTable.clear();
        ejbLocalIntfTable.clear();

        SessionDescriptor[] sessions = moduleDescriptor.getSessionDescriptors();
        if (sessions != null) {
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i].getHomeInterface() != null && !sessions[i].getHomeInterface().trim().equals(""))
                    ejbIntfTable.put(sessions[i].getEJBName(), sessions[i].getEJBName());
                if (sessions[i].getLocalHomeInterface() != null && !sessions[i].getLocalHomeInterface().trim().equals(""))
                    ejbLocalIntfTable.put(sessions[i].getEJBName(), sessions[i].getEJBName());
            }
        }
        EntityDescriptor[] entities = moduleDescriptor.getEntityDescriptors();
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                if (entities[i].getHomeInterface() != null && !entities[i].getHomeInterface().trim().equals(""))
                    ejbIntfTable.put(entities[i].getEJBName(), entities[i].getEJBName());
                if (entities[i].getLocalHomeInterface() != null && !entities[i].getLocalHomeInterface().trim().equals(""))
                    ejbLocalIntfTable.put(entities[i].getEJBName(), entities[i].getEJBName());
            }
        }
    }

    /**
     * Builds modDescriptor from the module's standard descriptor and then overlays values from the
     * vendor descriptors in META-INF. Bean values come from weblogic-ejb-jar.xml, database mapping
     * and relations from the rdbms files, and the relations are attached at the end.
     */
    @SuppressWarnings("unchecked")
    public void fillFinalDescriptor(DeployUnit myUnit, String mName) throws JeusException, Exception {
        EJBModule ejbModule = (EJBModule) myUnit;

        MODULE_NAME = mName;

        String ROOT = null;

        // Without an explicit name the module's source name is used, and that name ends up in
        // every output file name.
        if (mName == null)
            MODULE_NAME = ejbModule.getSourceName();
        else
            MODULE_NAME = mName;
        ejbModule.setModuleName(MODULE_NAME);

        ROOT = ejbModule.getRoot();
        // Any failure while reading or converting becomes a null modDescriptor after its stack
        // trace is printed, and that is reported below as one generic exception.
        try{
            moduleDescriptor = (EJBModuleDescriptor) ejbModule.getDescriptor();
            modDescriptor = moduleDescriptor.toEJBModDescriptor(MODULE_NAME);
        }catch(Exception e){
            e.printStackTrace();
            modDescriptor = null;
        }

        if (modDescriptor == null) {
            System.out.println("Something is wrong : can't create Jeus EJB DD Tempate..");
            throw new Exception("Something is wrong : can't create Jeus EJB DD Tempate..");
        }

        // for EJB Interface Set-up
        prepareModuleInfo(moduleDescriptor);

        String wlDescPath = ROOT + FS + META_INF + FS + WEBLOGIC_JAR_PREFIX;
        String wlRdbmsPath = ROOT + FS + META_INF + FS + WEBLOGIC_RDBMS_PREFIX;

        Vector wlRscXMLList = getWLRscXMLList(ROOT);

        WLJarDescriptor wljarDesc = null;
        WLResourceDescriptor wlrscDesc = null;

        // The rdbms files are read only when weblogic-ejb-jar.xml exists, so without it the module
        // gets neither database mapping nor relations.
        File wlDescFile = new File(wlDescPath);
        if (wlDescFile.exists()) {
            wljarDesc = (WLJarDescriptor) WLJarConverter.readConfigureValue(wlDescPath);
            if (wljarDesc == null)
                System.out.println("weblogic-ejb-jar.xml is not reachable");
            if (wlRscXMLList != null)
                if (wlRscXMLList.size() > 0)
                    wlrscDesc = getWLResourceDescriptor(wlRscXMLList);
        } else {
            System.out.println("weblogic-ejb-jar.xml is not reachable");
        }

        // If the jar descriptor could not be read, every bean keeps the values of the generated
        // template.
        if (wljarDesc != null) {
            // for each Bean
            Enumeration jbEnum = modDescriptor.getBeanList().elements();

            while (jbEnum.hasMoreElements()) {
                EJBDescriptor beanDesc = (EJBDescriptor) jbEnum.nextElement();

                // Three separate type checks, so a descriptor is filled once for each of these
                // types it is an instance of.
                if (beanDesc instanceof EJBSessionDescriptor) {
                    EJBSessionDescriptor sessionDesc = (EJBSessionDescriptor) beanDesc;
                    fillSessionDesc(sessionDesc, wljarDesc);
                }
                if (beanDesc instanceof EJBEntityDescriptor) {
                    EJBEntityDescriptor entityDesc = (EJBEntityDescriptor) beanDesc;
                    fillEntityDesc(entityDesc, wljarDesc, wlrscDesc);
                }
                if (beanDesc instanceof EJBMessageDrivenDescriptor) {
                    EJBMessageDrivenDescriptor msgDesc = (EJBMessageDrivenDescriptor) beanDesc;
                    fillMsgDesc(msgDesc, wljarDesc);
                }
            }
        }

        // Relation
        if (wlrscDesc != null) {
            fillRelation(modDescriptor, wlrscDesc);
        }
    }

    /**
     * Decides by file name suffix which entries cleanWrongFile drops; a null entry is kept. For
     * example, AccountHomeImpl.class is dropped, while a file named exactly ejb-jar.xml is kept
     * because it is the only .xml name excluded from removal.
     */
    public boolean isWrongFile(FileInfo item) {
        if (item == null)
            return false;

        if (item.getFileName().endsWith("ELOImpl.class"))
            return true;
        else if (item.getFileName().endsWith("ELOImplRTD.class"))
            return true;
        else if (item.getFileName().endsWith("EOImpl.class"))
            return true;
        else if (item.getFileName().endsWith("EOImplRTD.class"))
            return true;
        else if (item.getFileName().endsWith("HomeImpl.class"))
            return true;
        else if (item.getFileName().endsWith("HomeImplRTD.class"))
            return true;
        else if (item.getFileName().endsWith("LocalHomeImpl.class"))
            return true;
        else if (item.getFileName().endsWith("LocalHomeImplRTD.class"))
            return true;
        else if (item.getFileName().endsWith("WebLogic_CMP_RDBMS.class"))
            return true;
        else if (item.getFileName().endsWith("_Impl.class"))
            return true;

        else if (item.getFileName().endsWith("ELOImpl.java"))
            return true;
        else if (item.getFileName().endsWith("ELOImplRTD.java"))
            return true;
        else if (item.getFileName().endsWith("EOImpl.java"))
            return true;
        else if (item.getFileName().endsWith("EOImplRTD.java"))
            return true;
        else if (item.getFileName().endsWith("HomeImpl.java"))
            return true;
        else if (item.getFileName().endsWith("HomeImplRTD.java"))
            return true;
        else if (item.getFileName().endsWith("LocalHomeImpl.java"))
            return true;
        else if (item.getFileName().endsWith("LocalHomeImplRTD.java"))
            return true;
        else if (item.getFileName().endsWith("WebLogic_CMP_RDBMS.java"))
            return true;
        else if (item.getFileName().endsWith("_Impl.java"))
            return true;

        else if (item.getFileName().endsWith("weblogic-cmp-rdbms-jar.xml"))
            return true;
        else if (item.getFileName().endsWith(".xml") && !item.getFileName().equals("ejb-jar.xml"))
            return true;

        else if (item.getFileName().endsWith("weblogic-ejb-jar.xml"))
            return true;

        else if (item.getFileName().endsWith("wl_generated"))
            return true;
        else if (item.getFileName().endsWith("WL_GENERATED"))
            return true;
        else
            return false;
    }

    /**
     * Returns the path of the rewritten jar, or null if writing it failed.
     */
    public String cleanWrongFile(EJBModule myUnit) {
        Vector fileList = myUnit.getFileContents();

        // restart the scan from the first entry after each removal
        for (int k = 0; k < fileList.size(); k++) {
            // Resetting k to -1 makes the next pass start at index 0, so no entry is skipped if a
            // removal shifts the ones after it. The price is a rescan from the start after each
            // removal.
            FileInfo oneF = (FileInfo) fileList.get(k);
            if (oneF != null && isWrongFile(oneF)) {
                myUnit.removeFile(oneF);
                k = -1;
            }
        }

        // For module "bank" this is <WORKING_DIR>/bank_tmpsave.jar, the jar that actualDeploy
        // sends to the nodes.
        String newPath = WORKING_DIR + FS + MODULE_NAME + "_tmpsave.jar";
        try {
            myUnit.createJarWIO(newPath);
            return newPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One converter pair serves both actualDeploy and saveDDOnly for writing the two descriptors.
     */
    EJBDescriptorConverter ejbDescriptorConverter =
            new EJBDescriptorConverter();
    EJBModuleDescriptorConverter ejbModuleDescriptorConverter = new EJBModuleDescriptorConverter();

    /**
     * Must be called before predeploy for anything to be sent; the Hashtable keys are node names
     * and the values are Vectors of engine names.
     */
    public void setEngineList(Hashtable list) {
        ENGINE_LIST = list;
    }

    /**
     * Writes both descriptors into the working directory, works out the client jar, sends
     * everything through deploy_util_pre_deploy and prints one line for each result entry.
     */
    public void actualDeploy(String actualJarPath) throws Exception, JeusException {
        if (ENGINE_LIST == null) {
            return;
        }

        String jeusDDTmpSave = WORKING_DIR + FS + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
        String ejbDDTmpSave = WORKING_DIR + FS + "ejb-jar_" + MODULE_NAME + ".xml";

        File jeusDDsave = new File(jeusDDTmpSave);

        File ejbDDsave = new File(ejbDDTmpSave);

        // Save failures are only printed, so the transfer still goes ahead with whatever is on
        // disk at those paths.
        try{
            ejbDescriptorConverter.save(jeusDDsave, modDescriptor);
            ejbModuleDescriptorConverter.save(ejbDDsave, moduleDescriptor);
        }catch(Exception e){
            e.printStackTrace();
        }

        boolean resultAll = true;
        Hashtable result = null;

        String clientJarName = null;
        // A client jar name counts only when it is non-blank, and its path is dropped when no file
        // exists there, so the client jar is sent only when both are present.
        if(moduleDescriptor.getEJBClientJar() != null && !moduleDescriptor.getEJBClientJar().trim().equals("")){
            clientJarName = moduleDescriptor.getEJBClientJar();
        }
        String clientJarPath = sourceModule.getClientJarPath(clientJarName);
        File clientJarPathFile = new File(clientJarPath);
        if(!clientJarPathFile.exists())
            clientJarPath = null;

        // The jar itself is sent only when DD_FTP_ONLY is false.
        result = deploy_util_pre_deploy(ejbDDTmpSave, jeusDDTmpSave, MODULE_NAME, ENGINE_LIST, !DD_FTP_ONLY, actualJarPath, clientJarName, clientJarPath);

        if (result == null) {
            System.out.println("[RESULT] Conversion (with predeployment) Fail..");
            System.out.println(" ");
        } else {
            // Any entry whose value trims to "FAIL", ignoring case, suppresses the success line;
            // an empty result table counts as success.
            Enumeration rkey = result.keys();

            while (rkey.hasMoreElements()) {
                String keyName = (String) rkey.nextElement();
                String detail = (String) result.get(keyName);
                System.out.println("[ " + keyName + "] " + detail);

                if (detail != null) {
                    if (detail.trim().equalsIgnoreCase("FAIL"))
                        resultAll = false;
                }
            }
        }

        if (resultAll) {
            System.out.println("[RESULT] Conversion (with predeployment) Success!");
            System.out.println(" ");
        }
    }

    /**
     * For module "bank" with no SAVE_DIR, this writes ./jeusdd/jeus-ejb-dd_bank.xml and
     * ./jeusdd/ejb-jar_bank.xml. A save failure is rethrown as a plain "save dd files" exception
     * without its cause.
     */
    public void saveDDOnly() throws Exception {
        String jeusDDSavePath = null;
        String ejbDDSavePath = null;

        if (SAVE_DIR == null) {
            jeusDDSavePath = "." + FS + "jeusdd" + FS + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
            ejbDDSavePath = "." + FS + "jeusdd" + FS + "ejb-jar_" + MODULE_NAME + ".xml";

        } else {
            jeusDDSavePath = SAVE_DIR + FS + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
            ejbDDSavePath = SAVE_DIR + FS + "ejb-jar_" + MODULE_NAME + ".xml";
        }

        File jeusDDsave = new File(jeusDDSavePath);
        File ejbDDsave = new File(ejbDDSavePath);

        try{
            ejbDescriptorConverter.save(jeusDDsave, modDescriptor);
            ejbModuleDescriptorConverter.save(ejbDDsave, moduleDescriptor);
        }catch(Exception e){
            throw new Exception("save dd files");
        }

        // In stand-alone mode with an inherited engine name, both files are also copied to
        // <JEUS_CONFIG_HOME>/<host>/<engine>/; a failed copy is printed and does not stop the
        // other copy.
        if (isStandAlone) {
            String copyJeusDD = null;
            String copyEjbDD = null;

            if (engineName != null) {
                String NODE_NAME = WIOParameters.HOST_NAME;

                copyJeusDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + engineName + FS
                        + "jeus-ejb-dd_" + MODULE_NAME + ".xml";
                copyEjbDD = JeusProperties.JEUS_CONFIG_HOME + FS + NODE_NAME + FS + engineName + FS
                        + "ejb-jar_" + MODULE_NAME + ".xml";

                try {
                    FileUtil.copy(jeusDDSavePath, copyJeusDD);
                    System.out.println("copy " + jeusDDSavePath + " to " + copyJeusDD);
                } catch (IOException e) {
                    System.out.println("Fail to copy " + jeusDDSavePath + " to " + copyJeusDD);
                }

                try {
                    FileUtil.copy(ejbDDSavePath, copyEjbDD);
                    System.out.println("copy " + ejbDDSavePath + " to " + copyEjbDD);
                } catch (IOException e) {
                    System.out.println("Fail to copy " + ejbDDSavePath + " to " + copyEjbDD);
                }
            }
        }
    }

    /**
     * Converts each relation through getJeusRelation, keeping list order, and replaces the
     * module's relations with the result. An empty list yields an empty relation list; a null list
     * leaves the relations unchanged.
     */
    public void fillRelation(EJBModDescriptor modDescriptor, WLResourceDescriptor wlrscDesc) {
        Vector relationList = wlrscDesc.getRelations();
        if (relationList == null)
            return;

        Vector jeusRelationList = new Vector();
        Enumeration enumeration = relationList.elements();
        while (enumeration.hasMoreElements()) {
            WLRelationDescriptor relationDesc = (WLRelationDescriptor) enumeration.nextElement();
            jeusRelationList.add(relationDesc.getJeusRelation());
        }
        modDescriptor.setRelations(jeusRelationList);
    }

    /**
     * Finds the jar-descriptor bean whose EJB name equals this bean's name exactly and copies its
     * JNDI names, call-by-reference flag and reference lists. If several beans match, each match
     * is applied, so the last one wins. The bean name must not be null.
     */
    public void fillCommon(EJBDescriptor desc, WLJarDescriptor wljarDesc) {
        String myName = desc.getBeanName();
        // for look up

        Enumeration enumeration = wljarDesc.getBeans().elements();
        while (enumeration.hasMoreElements()) {
            WLBeanDescriptor beanDesc = (WLBeanDescriptor) enumeration.nextElement();
            if (myName.equals(beanDesc.getEJBName())) {
                // print warning message for names that may be invalid in the jeus descriptor
                if(beanDesc.getEJBName().indexOf("-") >= 0)
                    System.out.println("[WARNING] EJB Name has - character: may cause problem later.");

                // The remote export name is set only for beans with a remote home, and the local
                // one only for beans with a local home, as recorded by prepareModuleInfo.
                if(ejbIntfTable.containsKey(beanDesc.getEJBName()))
                    desc.setExportName(beanDesc.getJNDIName());
                if(ejbLocalIntfTable.containsKey(beanDesc.getEJBName()))
                    desc.setLocalExportName(beanDesc.getLocalJNDIName());

                // Local
                desc.setLocalInvocationOptimized(beanDesc.getCallByReference());
                // ref
                desc.setResourceRefs(beanDesc.getResourceRefs());
                desc.setEJBRefs(beanDesc.getEJBRefs());
                desc.setResourceEnvRefs(beanDesc.getResourceEnvRefs());
            }
        }

    }

    // set DB_VENDOR_INFO, read JEUSMain.xml with vendor info - export name key
    @SuppressWarnings("unchecked")
    public void getJeusMainInfo() {
        if (is_jeus_main_info)
            return;
        try {
            DB_VENDOR_INFO.clear();

            String jeusMainPath =
                    WIOParameters.CONFIG_DIR + FS + WIOParameters.HOST_NAME
                            + FS + "JEUSMain.xml";

            JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
            JeusSystemConfig systemConfig =
                    (JeusSystemConfig) converter.load(jeusMainPath);

            Vector dbSources = systemConfig.getDataSources();

            if (dbSources == null)
                return;

            Enumeration dbEnum = dbSources.elements();

            while (dbEnum.hasMoreElements()) {
                DBDSBindInfo dbInfo = (DBDSBindInfo) dbEnum.nextElement();
                DB_VENDOR_INFO.put(dbInfo.getExportName(), dbInfo.getVendor());
            }
            is_jeus_main_info = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the rdbms mapping to an entity bean: datasource, vendor, table and, per
     * container-managed field, the column name and column type. It does nothing without a resource
     * descriptor or when the bean has no database info.
     */
    public void fillDBInfo(EJBEntityDescriptor desc, WLResourceDescriptor wlrscDesc) {
        String myName = desc.getBeanName();
        EJBDBInfo dbInfo = desc.getEJBDBInfo();

        if (wlrscDesc == null)
            return;
        if (dbInfo == null)
            return;

        getJeusMainInfo();

        Enumeration enumeration = wlrscDesc.getRscBeans().elements();
        while (enumeration.hasMoreElements()) {
            WLResourceBeanDescriptor rscBeanDesc = (WLResourceBeanDescriptor) enumeration
                    .nextElement();
            if (myName.equals(rscBeanDesc.getEJBName())) {
                String dbSourceName = rscBeanDesc.getDataSourceName();
                dbInfo.setDataSourceName(dbSourceName);

                String vendorName = (String) DB_VENDOR_INFO.get(dbSourceName);

                // A datasource missing from JEUSMain.xml, or a failed load, falls back to the
                // vendor "oracle" and prints a note.
                if (vendorName == null) {
                    System.out.println("[NOTE] can't find vendor info for '"
                            + dbSourceName + "' : setting 'oracle' by default.");
                    dbInfo.setDBVendor("oracle");
                } else {
                    System.out.println("[NOTE] setting vendor as '"
                            + vendorName + "' for '" + dbSourceName + "'");
                    dbInfo.setDBVendor(vendorName);
                }
                dbInfo.setTableName(rscBeanDesc.getTableName());

                // FieldMap
                if (rscBeanDesc.getFieldMaps() != null) {
                    // cmFields, cmFieldColNames and cmFieldTypes are parallel lists indexed by
                    // field; the other two must be at least as long as cmFields for set(i) to
                    // succeed. If cmFields[2] is "balance" and a field map pairs "balance" with
                    // column BAL of type OracleClob, index 2 becomes BAL and CLOB.
                    for (int i = 0; i < dbInfo.cmFields.size(); i++) {
                        String myFieldName = (String) dbInfo.cmFields.get(i);
                        if (myFieldName != null) {
                            Enumeration fmenum = rscBeanDesc.getFieldMaps().elements();
                            while (fmenum.hasMoreElements()) {
                                FieldMap fm = (FieldMap) fmenum.nextElement();
                                String fieldName = fm.getCMPField();
                                if (fieldName != null) {
                                    if (myFieldName.equals(fieldName)) {
                                        if (fm.getDBMSColumn() != null)
                                            dbInfo.cmFieldColNames.set(i, fm.getDBMSColumn());
                                        if (fm.getDBMSColumnType() != null)
                                            dbInfo.cmFieldTypes.set(i, getProperDBColumnType(fm.getDBMSColumnType()));
                                    }
                                }
                            }
                        }
                    }

                }
                // Query: find-method queries are not converted
                if (rscBeanDesc.getQuerys() != null) {
                    if (desc.getCMPVersion() == 2) {

                    } else {
                        for (int i = 0; i < dbInfo.findMethods.size(); i++) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Maps OracleClob, in any letter case, to CLOB; every other value, including null, is returned
     * unchanged.
     */
    public String getProperDBColumnType(String wlDBType) {
        if(wlDBType != null){
            if(wlDBType.equalsIgnoreCase("OracleClob"))
                return "CLOB";
        }
        return wlDBType;
    }


    /**
     * Session beans need only the values that fillCommon copies.
     */
    public void fillSessionDesc(EJBSessionDescriptor sessionDesc, WLJarDescriptor wljarDesc) {
        fillCommon(sessionDesc, wljarDesc);
        // nothing left
    }


    /**
     * Common values come first and then the database mapping; fillDBInfo does nothing when
     * wlrscDesc is null.
     */
    public void fillEntityDesc(EJBEntityDescriptor entityDesc, WLJarDescriptor wljarDesc, WLResourceDescriptor wlrscDesc) {
        fillCommon(entityDesc, wljarDesc);
        fillDBInfo(entityDesc, wlrscDesc);
    }


    /**
     * Message-driven beans get the common values plus their destination and connection factory
     * names.
     */
    public void fillMsgDesc(EJBMessageDrivenDescriptor msgDesc, WLJarDescriptor wljarDesc) {
        fillCommon(msgDesc, wljarDesc);
        fillJMS(msgDesc, wljarDesc);
    }


    /**
     * Copies the destination and connection factory JNDI names from each jar-descriptor bean with
     * the same EJB name, so the last match wins.
     */
    private void fillJMS(EJBMessageDrivenDescriptor msgDesc, WLJarDescriptor wljarDesc) {
        String myName = msgDesc.getBeanName();
        // for look up

        Enumeration enumeration = wljarDesc.getBeans().elements();
        while (enumeration.hasMoreElements()) {
            WLBeanDescriptor beanDesc = (WLBeanDescriptor) enumeration.nextElement();
            if (myName.equals(beanDesc.getEJBName())) {
                msgDesc.setDestination(beanDesc.getDestinationJndiName());
                msgDesc.setFactoryName(beanDesc.getConnectionFacJndiName());
            }
        }
    }

    public void convertEAR(DeployUnit myUnit) {
        Application appModule = (Application) myUnit;
    }


    /**
     * Returns a table keyed by a description of each transfer, with SUCCESS or FAIL as the value;
     * a repeated key keeps only the latest value. For each node it first makes a trial connect and
     * disconnect, then connects again, optionally sends the jar, and sends both descriptors to
     * every engine listed for that node.
     */
    @SuppressWarnings("unchecked")
    public Hashtable deploy_util_pre_deploy(String ejbDDPath, String jeusDDPath, String moduleName, Hashtable engines, boolean unjar, String sourcePath, String clientJar, String clientJarPath) {
        Hashtable results = new Hashtable();

        NodeControllerStub nodeController = new NodeControllerStub();

        Enumeration e = engines.keys();
        boolean result = false;
        while (e.hasMoreElements()) {
            String nodeName = (String) e.nextElement();

            // A failed trial connection records FAIL and returns at once, so nodes later in the
            // Hashtable's unordered key sequence are not contacted, while nodes handled earlier
            // keep their results.
            try {
                nodeController.connectTo(nodeName);
                nodeController.disconnect();
            } catch (Exception ec) {
                results.put("Pre-deploy to " + nodeName + " : connection fail", "FAIL");
                return results;
            }

            try {
                nodeController.connectTo(nodeName);

                // Copy EJBJAR files
                if (unjar) {
                    String source = sourcePath;
                    // In JAR deploy mode the jar goes to ejb:/<module>.jar, followed by the client
                    // jar when its name and path are both non-blank. Otherwise ejbftp sends it as
                    // ejb:/sourceJar.jar with "module,clientJar"; for example, "bank" and
                    // "bank-client.jar" give "bank,bank-client.jar".
                    if(WIOParameters.DEPLOY_MODE != null && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR")){

                        String target = "ejb:/" + moduleName + ".jar";

                        result = nodeController.ftp(source, target, false);

                        String key = "FTP " + source + " to " + nodeName + " : "
                                + target;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");

                        if(clientJar != null && !clientJar.trim().equals("") && clientJarPath != null && !clientJarPath.trim().equals("")){
                            target = "ejb:/" + clientJar;
                            result = nodeController.ftp(clientJarPath, target, false);

                            key = "FTP" + clientJarPath + " to " + nodeName + " : " + target;
                            if (result)
                                results.put(key, "SUCCESS");
                            else
                                results.put(key, "FAIL");
                        }


                    }else{
                        int loc = source.lastIndexOf(Parameters.FSC) + 1;
                        String separator = source.substring(loc);


                        String tmp = moduleName.trim() + "," + clientJar;
                        result = nodeController.ejbftp(source, "ejb:/sourceJar.jar", tmp);
                        String key = "FTP " + source + " to " + nodeName + " : "
                                + "ejb:/sourceJar.jar" ;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");

                    }



                }

                // rotate among engines
                // get engines for this node
                Vector engineNames = (Vector) engines.get(nodeName);

                Enumeration enumeration = engineNames.elements();
                while (enumeration.hasMoreElements()) {
                    String engineName = (String) enumeration.nextElement();

                    // get group name
                    String groupName = DistributeHandler.getGroupName(engineName);

                    // Copy Conf files
                    String targetPath = "jeus:/config/" + groupName + "/" + engineName + "/ejb-jar_"
                            + moduleName + ".xml";

                    try {
                        // ejb-jar conf
                        result = nodeController.ftp(ejbDDPath, targetPath, false);

                        String key =
                                "FTP " + ejbDDPath + " to " + nodeName + " : "
                                        + targetPath;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");
                    } catch (Exception exp) {
                        results.put("FTP " + ejbDDPath + " to " + nodeName, "FAIL");
                    }

                    targetPath = "jeus:/config/" + groupName + "/" + engineName + "/jeus-ejb-dd_"
                            + moduleName + ".xml";

                    try {
                        // jeus-ejb-dd conf
                        result = nodeController.ftp(jeusDDPath, targetPath, false);
                        String key =
                                "FTP " + jeusDDPath + " to " + nodeName + " : "
                                        + targetPath;
                        if (result)
                            results.put(key, "SUCCESS");
                        else
                            results.put(key, "FAIL");
                    } catch (Exception exp) {
                        results.put("FTP " + jeusDDPath + " to " + nodeName, "FAIL");
                    }
                }
            } catch (JeusServerException ex) {
                ex.printStackTrace();
                results.put("Pre-deploy to " + nodeName, "FAIL");
            }catch(Exception ee){
                ee.printStackTrace();
                results.put("Pre-deploy to " + nodeName, "FAIL");
            } finally {
                nodeController.disconnect();
            }
        }
        return results;
    }
}
