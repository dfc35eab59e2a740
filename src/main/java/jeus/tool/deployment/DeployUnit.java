/*
 * Base for archives worked on in an extracted directory. source is the archive, root the extracted
 * directory, fileContents a FileInfo list of every file under root except the standard descriptor,
 * and descriptor the parsed standard descriptor. In plain mode openPackage extracts and loads, and
 * makePackage or modifyPackage write back over source. In WIO mode the constructor extracts,
 * records root-relative paths in a FileDirMapDescriptor and parses descriptors into XMLTrees, and
 * createJarWIO writes a new archive. Subclasses supply the descriptor paths, the converter and the
 * type codes.
 */
package jeus.tool.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.deploy.archivist.FileArchive;
import jeus.descriptor.tool.Descriptor;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.common.FileDirMapDescriptor;
import jeus.tool.util.FileUtil;
import jeus.tool.util.JarManager;
import jeus.util.file.FileUtils;

/**
 *   컨테이너 별 배포 단위가 되는 EJBJar, WAR, ApplicationJar 파일들을
 *   위한 abstract class. 이 클래스와, 이 클래스를 상속받은 subclass들은
 *   해당 jar 혹은 war 파일을 decompression시켜서 그 각각의 엘리먼트들에
 *   접근 가능하게 해준다.
 */
  public abstract class DeployUnit {

    public static final String fs = System.getProperty("file.separator");       // system file separator
    public static final char fsc = fs.charAt(0);
    public static final String WEB_HOME = "webhome";           // system property for webhome folder
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    public static final String META_INF = "META-INF";
    /**
     * Mutable and read on each makeRoot call, so setWorkingDIR affects only roots created
     * afterwards.
     */
    public static String WORKING_DIR =WIOParameters.JEUS_HOME + fs + "workspace" + fs + "deployment"; // working dir

    public static void setWorkingDIR(String dir){
    	WORKING_DIR = dir;
    }
    
    public abstract String getDescriptorPath();
    public abstract String getJeusDDToBePath();
    public abstract int getUnitType();
    public abstract int getJeusDDType();

    /**
     * Null until openPackage, a WIO constructor or setRoot sets it; subclass descriptor paths are
     * built from it.
     */
    protected String root = null;        // Jar root location
    protected String source = null;      // Jar source location
    /**
     * FileInfo entries whose URIs are relative to root and use '/'.
     */
    protected Vector fileContents = new Vector();     // Jar file contents
    protected Descriptor descriptor = null;
	protected XMLConverter converter = null;

    protected XMLTree descriptorTree = null;
    protected XMLTree jeusDescriptorTree = null;
    protected FileDirMapDescriptor fileDesc = null;

    public DeployUnit(String paramSource) {
      setSource(paramSource);
    }

    /**
     * Example: source "/d/app.ear" gives a directory such as WORKING_DIR/app.ear<digits>.tmp.
     * File.createTempFile rejects prefixes shorter than three characters.
     */
    protected String makeRoot() throws Exception {
      String prefix = source.substring(source.lastIndexOf(fsc) + 1);
      String suffix = ""+".tmp";
      File tempDir = new File(WORKING_DIR);
      tempDir.mkdirs();
      // reserve a unique name, then turn it into a directory
      File rootFile = File.createTempFile(prefix, suffix, tempDir);
      // createTempFile creates an empty file; deleting it and making a directory of the same path
      // keeps the unique name.
      rootFile.delete();
      rootFile.mkdirs();
      return rootFile.getPath();
    }

    public void setSource(String paramSource) {
      source = paramSource;
    }

    public void setRoot(String paramRoot) {
      root = paramRoot;
    }

    public void setFileContents(Vector paramFileContents) {
      fileContents = paramFileContents;
    }

    public void addFile(FileInfo fileInfo) {
      fileContents.add(fileInfo);
    }

    public void removeFile(FileInfo fileInfo) {
      fileContents.remove(fileInfo);
    }

    public void setDescriptor(Descriptor paramDescriptor) {
        descriptor = paramDescriptor;
    }

    public String getSource() {
      return source;
    }

    public String getRoot() {
      return root;
    }

    public Vector getFileContents() {
      return fileContents;
    }

    public Descriptor getDescriptor() {
      return descriptor;
    }

    public void loadDescriptor() throws Exception {

        // Requires converter to be set by the subclass and root to be extracted.
        descriptor = (Descriptor)converter.load(new File(getDescriptorPath()));
    
    }

    public void saveDescriptor() throws Exception {
    
        converter.save(new File(getDescriptorPath()), descriptor);
   }

    /**
     * Appends to fileContents without clearing it. Example: root "/w/r" and file
     * "/w/r/WEB-INF/web.xml" give uri "/WEB-INF/web.xml" and then "WEB-INF/web.xml". The standard
     * descriptor is excluded by exact path comparison because saveDescriptor writes it separately.
     */
    public void loadFileContents() {

      File[] files = FileUtil.listAllFiles(root);
      for (int i = 0; i < files.length; i ++) {
        
          if (!files[i].isDirectory()) {
        
              String filePath = files[i].getPath();
        
              if (!filePath.equals(getDescriptorPath())) {
        
                  String uri =  filePath.substring(root.length());
        
                  String fileURI;
        
                  if (uri.startsWith(fs)) {
                      fileURI = uri.substring(1).replace(fsc, '/');
                  } else {
                      fileURI = uri.replace(fsc, '/');
                  }

                  FileInfo fileInfo = new FileInfo(files[i], fileURI);
                  fileContents.add(fileInfo);
              }
          }
      }
    }

    /**
     * Copies every listed file into root, so the jar built next reflects the in-memory list.
     */
    public void makeFileContents() throws Exception {

        Enumeration e = fileContents.elements();
      
        while (e.hasMoreElements()) {
    
            FileInfo fileInfo = (FileInfo)e.nextElement();
            fileInfo.copyTo(root);
        }
    }

    public void openPackage() throws Exception {
      // Reuses an existing root. Files are listed before the descriptor is parsed, and both need
      // the extracted tree.
      if (root == null)
        setRoot(makeRoot());
        JarManager.unJar(source, root);
        loadFileContents();
        loadDescriptor();
    }

  /**
   * root becomes the path from getPathWithoutExtension(source, ".war"). When extracting, an
   * existing directory there is deleted first so stale files are not mixed in; with extract false
   * an already extracted directory is used as is. The descriptor is not loaded here.
   */
  public void openPackage(boolean extract) throws Exception {
  	String path = FileUtils.getPathWithoutExtension(source, ".war");
    if (extract) {
        File rootDir = new File(path);
        if(rootDir.exists()) {
  		    FileArchive fileArchive = new FileArchive(path);
  		    fileArchive.delete();
  		}
        JarManager.unJar(source, path);
    }
    root = path;
    loadFileContents();
  }
    
    /**
     * Always creates a fresh root, then extracts, lists files and parses descriptors, in that
     * order.
     */
    public DeployUnit(String paramSource, boolean isWIO) throws Exception{
    	setSource(paramSource);             
    	setRoot(makeRoot());
      	JarManager.unJar(source, root);
    	loadFileContentsWIO();
        loadDescriptorWIO();
    }

    /**
     * Nothing is extracted and root stays null; the file list comes from the map.
     */
    public DeployUnit(String paramSource, FileDirMapDescriptor fileDesc, XMLTree xmldescriptor) throws Exception {
        setSource(paramSource);             
        fileContents = fileDesc.getFileInfos();
        descriptorTree = xmldescriptor;
        this.fileDesc = fileDesc;
    }

    /**
     * Creates a new root on every call and jars it to newSource, leaving source untouched.
     */
    public void createJarWIO(String newSource) throws Exception {
        setRoot(makeRoot());
        saveFileContentsWIO();
        saveDescriptorWIO();
        JarManager.jar(newSource, root);
    }
    
    public void saveFileContentsWIO() throws Exception {
    	makeFileContents();
    }

    public void loadFileContentsWIO() {

      loadFileContents();
    
      // Converts the listed absolute files to paths relative to root for the file map.
      if(fileContents==null) return;

      Enumeration fileInfoEnum = fileContents.elements();

      Vector relativeFiles = new Vector();

      while (fileInfoEnum.hasMoreElements()) {
      
          FileInfo finfo = (FileInfo)fileInfoEnum.nextElement(); 
          java.io.File fullpathFile = finfo.getFile();

	  /* change to relative file path based on the root */
          File relativeFile = FileDirMapDescriptor.relativize(new File(root), fullpathFile);
          relativeFiles.add(relativeFile);

      }
      fileDesc = new FileDirMapDescriptor(root, relativeFiles);
    }

    public FileDirMapDescriptor getFileDesc() {
      return fileDesc;
    }

    public void setFileDesc(FileDirMapDescriptor fdesc) {
      fileDesc = fdesc;
      // Keeps fileContents in step with the map just installed.
      fileContents = fdesc.getFileInfos();
    }

    // need to be overriden in subclass
    public String getPublicID() {
        return "deploy unit";
    }
    public String getSystemID() {
         return "system id";
    }
    
    public void saveDescriptorWIO() throws Exception {

    	XMLUtil  xmlUtil = new XMLUtil();
    	// The standard descriptor is written from descriptorTree using the unit type code.
    	xmlUtil.saveWIO(descriptorTree, getUnitType(), new File(getDescriptorPath()));
	
    	/* Also JEUS DD should be serialized */
    	saveJeusDescriptorWIO(xmlUtil);

    }

    public void saveJeusDescriptorWIO(XMLUtil xmlUtil) throws Exception {

        XMLTree jeusDDTree = getJeusDescriptorTree();

        // Units without a parsed JEUS tree write nothing here.
        if(jeusDDTree!=null) 
            xmlUtil.saveWIO(jeusDDTree, getJeusDDType(), new File(getJeusDDToBePath()));

    }

    public void loadDescriptorWIO() throws Exception {
    	
        File xmlFile = new File(getDescriptorPath());
    	// Validation is off for both files, and each stream is closed in finally even when parsing
    	// throws.
    	InputStream in = new FileInputStream(xmlFile);
    	
        XMLUtil xmlUtil = new XMLUtil();
    	
        boolean validate = false;
    	
        try {
            descriptorTree  = xmlUtil.process(in, validate, getUnitType());
        } finally {
            in.close();
        }

        //to handle if module does not have JEUSDD
        if(getJeusDDToBePath()==null) return;
        
        File ddFilePath = new File(getJeusDDToBePath());
    	// The JEUS descriptor is optional: a missing file leaves jeusDescriptorTree unchanged.
    	if(ddFilePath.exists()){
            InputStream inDD = new FileInputStream(ddFilePath);
            try {
    	        setJeusDescriptorTree( xmlUtil.process(inDD, validate, getJeusDDType()) );
            } finally {
                inDD.close();
            }
        }
    }

    /**
     * @return Returns the descriptorTree.
     */
    public XMLTree getDescriptorTree() {
        return descriptorTree;
    }
    /**
     * @param descriptorTree The descriptorTree to set.
     */
    public void setDescriptorTree(XMLTree descriptorTree) {
        this.descriptorTree = descriptorTree;
    }

    /**
     * @return Returns the jeusDescriptorTree.
     */
    public XMLTree getJeusDescriptorTree() {
        return jeusDescriptorTree;
    }
    /**
     * @param jeusDescriptorTree The jeusDescriptorTree to set.
     */
    public void setJeusDescriptorTree(XMLTree jeusDescriptorTree) {
        this.jeusDescriptorTree = jeusDescriptorTree;
    }

    /**
     * Writes the descriptor, copies the file list into root, then jars root over the source
     * archive.
     */
    public void makePackage() throws Exception {
        if (root == null) {
            setRoot(makeRoot());
        }
        saveDescriptor();
        makeFileContents();
        JarManager.jar(source, root);
    }

    public void modifyPackage() throws Exception {

        // Rebuilds in a fresh root so files from the old tree are not carried over. The old root
        // is removed after jarring, and the list is cleared before relisting because
        // loadFileContents appends.
        String oldRoot = root;
        setRoot(makeRoot());
        makePackage();
        FileUtil.rmdir(oldRoot);
        fileContents.removeAllElements();
        loadFileContents();
    }

    public void deleteDeployedFiles() {
      // Does nothing when no package was ever extracted.
      if (root == null) {
        return;
      }
      FileUtil.rmdir(root);
    }

    public String toString() {
      // Example: "/d/app.ear" gives "app.ear".
      return source.substring(source.lastIndexOf(fsc) + 1);
    }
  }
