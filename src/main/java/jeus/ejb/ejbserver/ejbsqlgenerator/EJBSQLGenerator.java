/*
 * Turns a container-managed entity bean's descriptor into table DDL and SQL for each persistence
 * operation, then writes the results back into the bean's EJBDBInfo. It loads the bean, home and
 * key classes through a URLClassLoader. It builds parallel lists of CMP fields, column names and
 * column types, splits key fields from the rest, and resolves finder signature strings into
 * reflected Methods. For CMP 1.x, one generateCode call runs the whole pipeline and stores plain
 * SQL strings. For CMP 2.x, the two-argument constructor is used and preGenerateCode,
 * postGenerateCode and postGenerateBaseImpl run in that order. They produce creator, remover,
 * loader, storer and selector objects that also cover relationship columns and relation tables,
 * all sharing one where clause over the key columns.
 */
package jeus.ejb.ejbserver.ejbsqlgenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.container.persistence.CMPField;
import jeus.ejb.container.persistence.CMPFieldRW;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.EJBCreator;
import jeus.ejb.container.persistence.EJBKeyGenerator;
import jeus.ejb.container.persistence.EJBLoader;
import jeus.ejb.container.persistence.EJBRemover;
import jeus.ejb.container.persistence.EJBSelector;
import jeus.ejb.container.persistence.EJBStorer;
import jeus.ejb.container.persistence.FieldRW;
import jeus.ejb.container.persistence.PersistenceChecker;
import jeus.ejb.ejbserver.BeanSchema;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.ModuleSchema;
import jeus.ejb.util.EJBLogger;
import jeus.ejb.util.MethodConvertor;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;

/**
 * EJBSQLGenerator generate SQL code for creating tables, storing,
 * loading, deleting data from the table corresponding to a CMP
 * module.
 */
public final class EJBSQLGenerator {

  /**
   * Set once in the static block below. It is true only when the jeus.ejb.caseSensitive system
   * property is exactly "true"; getTableName then appends a hash to derived names.
   */
  private static boolean caseSensitive = false;
  // System.getProperty
  private static final String fs;
  /**
   * First character of the platform file separator. It is replaced by '/' when the jeus.ejbhome
   * directory is turned into a class-path URL.
   */
  private static final char fsc;

  static{
    // Any other value, including "TRUE" or an unset property, leaves the flag false, because
    // equals is case-sensitive.
    String temp = System.getProperty("jeus.ejb.caseSensitive");
    if (temp != null && temp.equals("true")) {
      caseSensitive = true;
    }

    // Read once per JVM; fsc below assumes the property is non-empty.
    fs = System.getProperty("file.separator");
    fsc = fs.charAt(0);
  }

  // Input
  private EJBEntityDescriptor deployD;
  /**
   * Descriptor-side store for this bean. It supplies the field, key and finder lists, and
   * updateEJBDBInfo later overwrites many of its lists with the generated results.
   */
  private EJBDBInfo dbInfo;
  /**
   * Set only by the CMP 2.x constructor. preGenerateCode and the relation loaders look bean
   * schemas up in its entities table by EJB name.
   */
  private ModuleSchema mSchema;

  // program environment
  private BeanSchema bSchema;
  /**
   * Set by preGenerateCode and used only to find this bean's BeanSchema, whose relations drive
   * every CMR-related statement.
   */
  private String ejbName;

  // Class loading
  private URLClassLoader loader;
  /**
   * 1 selects the CMP 1.x path: public bean fields and plain SQL strings. The two-argument
   * constructor sets 2, which switches to abstract accessors and the
   * creator/loader/storer/selector objects.
   */
  private int cmpVersion = 1;

  // Program constants
  private Class ejbBeanClass;
  /**
   * Stays null when the descriptor gives an empty remote home name.
   */
  private Class ejbHomeClass = null;
  /**
   * Stays null when no local home is named; getFindMethods then resolves finders on the remote
   * home alone.
   */
  private Class ejbLocalHomeClass = null;
  /**
   * Loaded only when the key is a class rather than a single CMP field (isPkeyField false);
   * otherwise it stays null.
   */
  public Class pkeyClass;
  private String dbVendor;

  // Reference Field
  private String tableName;
  private boolean creatingTable;
  private boolean deletingTable;
  /**
   * cmFields, cmFieldColNames and cmFieldTypes are parallel by index, so index i names one field,
   * its column and its SQL type. Most lookups go through cmFields.indexOf to reach the other two.
   */
  private ArrayList cmFields = new ArrayList(); // ArrayList of CMPField
  /**
   * getEJBBeanCMFields points this at dbInfo.cmFieldColNames itself, so the blank entries it fills
   * with field names change the descriptor's list too.
   */
  private ArrayList cmFieldColNames = new ArrayList(); // ArrayList of String
  private ArrayList cmFieldTypes = new ArrayList(); // ArrayList of String
  /**
   * The key and non-key subsets keep cmFields order; the where clause, key select lists and
   * primary-key constraint all follow this order.
   */
  private ArrayList cmPkeyFields = new ArrayList(); // ArrayList of CMPField
  private ArrayList cmNPkeyFields = new ArrayList(); // ArrayList of CMPField
  /**
   * Filled in generateEJBCreateSQL with the CLOB/BLOB columns that the regular insert list leaves
   * out. generateEJBStoreSQL reads them afterwards, so the create statement must be generated
   * first.
   */
  private ArrayList cmClobFieldColNames = new ArrayList(); // ArrayList of String
  private ArrayList cmBlobFieldColNames = new ArrayList(); // ArrayList of String
  /**
   * Starts as an empty local list. getPkeyClassFields fills it with reflected public Fields of the
   * key class, and on publish it replaces the name list in dbInfo.pkeyClassFields.
   */
  private ArrayList pkeyClassFields = new ArrayList(); // ArrayList of Field
  /**
   * True when the primary key is a single CMP field rather than a key class; copied from dbInfo in
   * initClassInfo.
   */
  private boolean isPkeyField;
  /**
   * CMP 2.x only: one CMPFieldRW per CMP field, at the same index as in cmFields.
   */
  private ArrayList cmFieldRWs = new ArrayList(); // ArrayList of CMPFieldRW
  /**
   * CMP 2.x: the CMPFieldRWs of the key fields in cmPkeyFields order, handed to every loader,
   * storer and the remover.
   */
  private FieldRW[] pkeyFieldRWlist;
  /**
   * Reflected finder and ejbSelect methods. In CMP 2.x the findByPrimaryKey entries are skipped,
   * so positions need not match dbInfo.findMethods.
   */
  private ArrayList findMethods = new ArrayList(); // ArrayList of Method
  // SQL
  private ArrayList findSQLs = new ArrayList(); // ArrayList of String
  /**
   * CMP 1.x: for each finder, the 1-based parameter index bound to each '?' of its converted
   * query, in placeholder order.
   */
  private ArrayList findSQLInputs = new ArrayList(); // ArrayList of ArrayList of Integer
  /**
   * Built by generateEJBCreateSQL: the CLOB, BLOB and regular CMPFieldRWs of the insert, in column
   * order. fieldRWlist later also receives the CMR RWs of relation types 1 and 2.
   */
  ArrayList clobFieldRWlist = new ArrayList();
  ArrayList blobFieldRWlist = new ArrayList();
  ArrayList fieldRWlist = new ArrayList();

  // Output
  private String[] createTableSQL;
  private String[] deleteTableSQL;
  private String cachingSQL = "";
  /**
   * One "col = ? " test per key column, joined with AND and starting with a space. Built in
   * generateSQL and shared by the load, store, remove, find and LOB statements.
   */
  private String whereClause;
  private String ejbCreateSQL;
  private String ejbRemoveSQL;
  private String ejbLoadSQL;
  private String ejbStoreSQL;
  /**
   * LOB helpers built along with the insert: a select-for-update of the LOB columns and an update
   * that resets them to empty locators, both keyed by the where clause.
   */
  private String ClobSelectSQL;
  private String ClobUpdateSQL;
  private String BlobSelectSQL;
  private String BlobUpdateSQL;

  // New for CMP 2.0
  private EJBCreator ejbCreator;
  private EJBRemover ejbRemover;
  private EJBLoader[] ejbLoaders;
  private EJBStorer[] ejbStorers;
  private EJBSelector[] ejbSelectors;
  private ArrayList ejbQLs;
  /**
   * Built only in CMP 2.x, when a relation's foreign-key columns are also CMP field columns. When
   * it is null, the create-table, insert and load code treat no relation as sharing columns.
   */
  private PersistenceChecker persistenceChecker = null;

  /**
   * Lazily cached by generateEJBFindSQLs through classForName and used to test finder return
   * types.
   */
  static Class collectionClass;
  static Class ejbLocalObjectClass;
  static Class ejbObjectClass;

  ////////////////////// methods //////////////////////
  public EJBSQLGenerator(){
  }

  /**
   * CMP 2.x entry point. Only this constructor sets mSchema, which preGenerateCode needs to find
   * the bean schema; the no-arg constructor leaves cmpVersion at 1 for generateCode.
   */
  public EJBSQLGenerator(EJBEntityDescriptor deployD, ModuleSchema mSchema) {
    this.deployD = deployD;
    this.dbInfo = deployD.getEJBDBInfo();
    this.mSchema = mSchema;
    this.cmpVersion = 2;
  }

  /**
   * Generates <code>EJBDBInfo</code> using the
   * <code>EJBEntityDescriptor</code> that includes the deployment information.
   * @param deployD <code>EJBEntityDescriptor</code> information
   * descriptors
   * @exception EJBSQLGeneratorException Thrown when SQL code generation fails
   */
  public void generateCode(EJBEntityDescriptor deployD) throws
      EJBSQLGeneratorException {

    EJBLogger.log(3447, deployD.getBeanName(), EJBLogger.INFORMATION);

    try{
      this.deployD = deployD;
      this.dbInfo = deployD.getEJBDBInfo();

      // initClassInfo must run first: the field, key and finder steps reflect on the classes it
      // loads and read isPkeyField, which it sets.
      initClassInfo();

      dbVendor = dbInfo.getDBVendor();
      tableName = getTableName();
      creatingTable = dbInfo.isCreatingTable();
      deletingTable = dbInfo.isDeletingTable();

      // Shallow copy of the finder names, taken now because updateEJBDBInfo later replaces
      // dbInfo.findMethods with reflected Method objects.
      dbInfo.includeUpdatesMethods = (ArrayList)dbInfo.findMethods.clone();

      // The order matters. CMP fields yield cmPkeyFields, the key class fields need those, finders
      // need the loaded homes, SQL needs all the lists, and the descriptor is updated only after
      // SQL generation.
      getEJBBeanCMFields();
      getPkeyClassFields();
      getFindMethods();
      generateSQL();
      updateEJBDBInfo();
      printAll();

    }catch(EJBSQLGeneratorException ex){
      // Logged as fatal with the bean name, then rethrown unchanged to the caller.
      EJBLogger.log(3448, deployD.getBeanName(), ex, EJBLogger.FATAL);
      throw ex;
    }
  }



  /**
   * Gets some information for CMP2.0 included in Primary Key Field.
   */
  public void getPkeyFieldInfo() throws EJBSQLGeneratorException{

    // Fills the key field list only when the descriptor gives none. A single-field key with no
    // named field fails with 3453, because there is no key class to read fields from.
    if(dbInfo.cmPkeyFields.size()==0){
      if(dbInfo.isPkeyField()){
        throw new EJBSQLGeneratorException(3453);
      }

      try{

        // Chooses a loader the same way initClassInfo does but keeps it local; the loader field is
        // not touched.
        ClassLoader cLoader;
        if (JeusRootClassLoader.isJarBased) {
          cLoader = EJBServer.rootClassLoader;
        } else {
          // system property
          URL[] srcURL = new URL[1];
          // The jeus.ejbhome path has its separators turned into '/' and gains a trailing '/',
          // which URLClassLoader treats as a directory root. For example, C:\app\ejb becomes the
          // prefix followed by C:/app/ejb/.
          srcURL[0] = new URL(
              (JeusProperties.JEUS_URL_PREFIX + System.getProperty(
                  "jeus.ejbhome").replace(fsc, '/') + "/"));
          if (EJBServer.rootClassLoader == null) {
            cLoader = new URLClassLoader(srcURL, JeusRootClassLoader.loader);
          } else {
            cLoader = new URLClassLoader(srcURL, EJBServer.rootClassLoader);
          }
        }

        Class pkeyClass = cLoader.loadClass(deployD.getPkeyClassName());
        Field [] pkeyFields = pkeyClass.getFields();

        // Every public field of the key class, including inherited public ones, becomes a key
        // field name, in getFields order.
        for(int i=0; i<pkeyFields.length; i++){
          dbInfo.cmPkeyFields.add(pkeyFields[i].getName());
        }

      }catch(Throwable t){
        // Any failure here, such as a missing class or a malformed URL, is wrapped as 3704 with
        // the bean name.
        throw new EJBSQLGeneratorException(3704, deployD.getBeanName(), t);
      }
    }

  }

  /**
   * First CMP 2.x step. It loads the classes, collects CMP and key fields, and publishes the table
   * name, column lists, key class and CMPFieldRWs to dbInfo and the bean schema before any SQL is
   * built.
   */
  public void preGenerateCode() throws EJBSQLGeneratorException {
    try {
      ejbName = deployD.getBeanName();
      // Expects the module schema to hold an entry for this bean. A missing one leaves bSchema
      // null, and the later assignment fails, wrapped as 3645.
      bSchema = (BeanSchema)mSchema.entities.get(ejbName);

      initClassInfo();

      dbVendor = dbInfo.getDBVendor();
      tableName = getTableName();
      creatingTable = dbInfo.isCreatingTable();
      deletingTable = dbInfo.isDeletingTable();

      getEJBBeanCMFields();
      getPkeyClassFields();

      dbInfo.setTableName(tableName);
      // The same list objects are assigned, not copies, so later changes through either reference
      // are shared.
      dbInfo.cmFieldColNames = cmFieldColNames;
      dbInfo.cmFieldTypes = cmFieldTypes;
      dbInfo.pkeyClassFields = pkeyClassFields;
      dbInfo.setPkeyClass(pkeyClass);

      bSchema.cmFieldRWs = cmFieldRWs;
    }
    catch (Throwable t) {
      throw new EJBSQLGeneratorException(3645, deployD.getBeanName(), t);
    }
  }

  /**
   * Second CMP 2.x step: resolves finders and generates every statement. It relies on the fields
   * and RWs from preGenerateCode and on bSchema.relations with their field RWs and column lists.
   */
  public void postGenerateCode() throws
      EJBSQLGeneratorException {
    EJBLogger.log(3447, deployD.getBeanName(), EJBLogger.INFORMATION);
    try {

      getFindMethods();
      generateSQL();
    }
    catch (Throwable t) {
      throw new EJBSQLGeneratorException(3646, deployD.getBeanName(), t);
    }
  }

  /**
   * Last CMP 2.x step: writes all generated objects into dbInfo and logs them. It must follow
   * postGenerateCode, since it reads the creator, remover, loaders, storers and selectors.
   */
  public void postGenerateBaseImpl() throws EJBSQLGeneratorException {
    try {

      updateEJBDBInfo();
      printAll();
    }
    catch (Throwable t) {
      throw new EJBSQLGeneratorException(3646, deployD.getBeanName(), t);
    }
  }

  /**
   * Logs every input list and generated statement at information level. CMP 1.x prints only the
   * first create/drop statement, since only CMP 2.x adds relation tables; CMP 2.x prints the
   * generated objects through toString.
   */
  private void printAll() {
    if(cmpVersion == 2)
    	EJBLogger.log("[EJBSQLGenerator] ejbName : " + deployD.getBeanName(), EJBLogger.INFORMATION);

    EJBLogger.log("[EJBSQLGenerator] tableName : " + tableName, EJBLogger.INFORMATION);
    EJBLogger.log("[EJBSQLGenerator] creatingTable : " + creatingTable, EJBLogger.INFORMATION);
    EJBLogger.log("[EJBSQLGenerator] deletingTable : " + deletingTable, EJBLogger.INFORMATION);

    EJBLogger.log("[EJBSQLGenerator] cmFields : ", EJBLogger.INFORMATION);
    printAL(cmFields);

    EJBLogger.log("[EJBSQLGenerator] cmFieldColNames : ", EJBLogger.INFORMATION);
    printAL(cmFieldColNames);

    EJBLogger.log("[EJBSQLGenerator] cmFieldTypes : ", EJBLogger.INFORMATION);
    printAL(cmFieldTypes);

    EJBLogger.log("[EJBSQLGenerator] cmPkeyFields : ", EJBLogger.INFORMATION);
    printAL(cmPkeyFields);

    EJBLogger.log("[EJBSQLGenerator] cmNPkeyFields : ", EJBLogger.INFORMATION);
    printAL(cmNPkeyFields);

    EJBLogger.log("[EJBSQLGenerator] pkeyClassFields : ", EJBLogger.INFORMATION);
    printAL(pkeyClassFields);

    EJBLogger.log("[EJBSQLGenerator] isPkeyField : " + isPkeyField, EJBLogger.INFORMATION);

    if(cmpVersion == 2){
      EJBLogger.log("[EJBSQLGenerator] cmrFields : ", EJBLogger.INFORMATION);
      printCMRFields();
    }

    EJBLogger.log("[EJBSQLGenerator] findMethods : ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      printFindMethods1();
    }else{
      printFindMethods2();
    }

    EJBLogger.log("[EJBSQLGenerator] createTableSQL : ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      if(createTableSQL.length != 0)
        EJBLogger.log(createTableSQL[0], EJBLogger.INFORMATION);
    }else{
      printOL(createTableSQL);
    }

    EJBLogger.log("[EJBSQLGenerator] deleteTableSQL : ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      if(deleteTableSQL.length != 0)
        EJBLogger.log(deleteTableSQL[0], EJBLogger.INFORMATION);
    }else{
      printOL(deleteTableSQL);
    }

    EJBLogger.log("[EJBSQLGenerator] ejbCreateSQL : " + ejbCreateSQL, EJBLogger.INFORMATION);

    EJBLogger.log("[EJBSQLGenerator] ejbRemoveSQL ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      EJBLogger.log(ejbRemoveSQL, EJBLogger.INFORMATION);
    }else{
      EJBLogger.log(ejbRemover.toString(), EJBLogger.INFORMATION);
    }

    EJBLogger.log("[EJBSQLGenerator] ejbLoadSQL : ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      EJBLogger.log(ejbLoadSQL, EJBLogger.INFORMATION);
    }else{
      printOL(ejbLoaders);
    }

    EJBLogger.log("[EJBSQLGenerator] ejbStoreSQL : ", EJBLogger.INFORMATION);
    if(cmpVersion != 2){
      EJBLogger.log(ejbStoreSQL, EJBLogger.INFORMATION);
    }else{
      printOL(ejbStorers);
    }

    EJBLogger.log("[EJBSQLGenerator] cachingSQL : " + cachingSQL, EJBLogger.INFORMATION);
  }

  /**
   * Logs each element on its own tab-indented line; printOL does the same for arrays and needs a
   * non-null array.
   */
  private void printAL(ArrayList items){
    for(int i=0; i<items.size(); i++){
      EJBLogger.log("\t"+items.get(i), EJBLogger.INFORMATION);
    }
  }

  private void printOL(Object[] items){
    for(int i=0; i<items.length; i++){
      EJBLogger.log("\t"+items[i], EJBLogger.INFORMATION);
    }
  }

  /**
   * Prints one line per relation of this bean, showing both ends. For example, field dept from Emp
   * (many) to Dept (one), with Emp's key column DEPT_ID, prints "[dept] Emp(M)(DEPT_ID) =>
   * Dept(1)".
   */
  private void printCMRFields(){
    EJBRelationshipDescriptor rdesc;
    CMRFieldRW frw;

    Enumeration e = bSchema.relations.elements();
    while(e.hasMoreElements()){
      rdesc = (EJBRelationshipDescriptor)e.nextElement();

      String tmp = "["+rdesc.getCMRFieldName()+"] " + rdesc.getEJBName()
                    + "("+((rdesc.isMany())?"M":"1")+")";
      frw = rdesc.getFieldRW();
      if(frw.keyClassColNames!=null){
        tmp += "(";
        for(int i=0; i<frw.keyClassColNames.length; i++){
          if(i!=0) tmp += ",";
          tmp += frw.keyClassColNames[i];
        }
        tmp += ")";
      }

      tmp += " => ";
      // rdesc is reused for the pair, so the other end gets the same formatting.
      rdesc = rdesc.getPair();
      tmp += rdesc.getEJBName() +"("+((rdesc.isMany())?"M":"1")+")";
      frw = rdesc.getFieldRW();
      if(frw.keyClassColNames!=null){
        tmp += "(";
        for(int i=0; i<frw.keyClassColNames.length; i++){
          if(i!=0) tmp += ",";
          tmp += frw.keyClassColNames[i];
        }
        tmp += ")";
      }
      EJBLogger.log("\t"+tmp, EJBLogger.INFORMATION);
    }

  }

  /**
   * CMP 1.x: findMethods and findSQLs are index-aligned, with one generated SQL per method.
   */
  private void printFindMethods1(){
    for(int i=0; i<findMethods.size(); i++){
      EJBLogger.log("\t[Method]" + findMethods.get(i), EJBLogger.INFORMATION);
      EJBLogger.log("\t[SQL]"+findSQLs.get(i), EJBLogger.INFORMATION);
    }
  }

  /**
   * CMP 2.x: generateEJBFindSQLs fills ejbQLs and ejbSelectors in findMethods order, so index i
   * refers to the same finder in all three.
   */
  private void printFindMethods2(){
    for(int i=0; i<findMethods.size(); i++){
      if(!((Method)findMethods.get(i)).getName().startsWith("findByPrimaryKey")){
        EJBLogger.log("\t[Method] " + findMethods.get(i), EJBLogger.INFORMATION);
        EJBLogger.log("\t[EJBQL] " + ejbQLs.get(i), EJBLogger.INFORMATION);
        EJBLogger.log("\t[SQL] " + ejbSelectors[i], EJBLogger.INFORMATION);
      }
    }
  }

  /**
   * Creates the class loader and loads the bean class, any named home interfaces and, for
   * class-based keys, the primary key class. Each failure maps to its own error code.
   */
  private void initClassInfo() throws EJBSQLGeneratorException {
    if (JeusRootClassLoader.isJarBased) {
      // In jar-based mode the shared root loader is used directly; the cast requires it to be a
      // URLClassLoader.
      loader = (URLClassLoader)EJBServer.rootClassLoader;
    } else {
      // system property
      URL[] srcURL = new URL[1];
      try {
        String appClassRoot = System.getProperty("jeus.ejbhome");
        srcURL[0] = new URL(
            (JeusProperties.JEUS_URL_PREFIX +
             appClassRoot.replace(fsc, '/') + "/"));
      }
      catch (MalformedURLException ex) {
        throw new EJBSQLGeneratorException(3449, ex);
      }

      // The parent is the server's root loader when one is set, else JeusRootClassLoader.loader.
      // Classes outside jeus.ejbhome resolve through that parent.
      if (EJBServer.rootClassLoader == null) {
        loader = new URLClassLoader(srcURL, JeusRootClassLoader.loader);
      }
      else {
        loader = new URLClassLoader(srcURL, EJBServer.rootClassLoader);
      }
    }

    try {
      ejbBeanClass = loader.loadClass(deployD.getEJBBeanClassName());
    }catch(ClassNotFoundException ex){
      throw new EJBSQLGeneratorException(3450, ex);
    }

    // An empty name means the interface is not declared, and the class field stays null.
    if (!deployD.getEJBHomeClassName().equals("")) {
      try {
        ejbHomeClass = loader.loadClass(deployD.getEJBHomeClassName());
      }catch(ClassNotFoundException ex){
        throw new EJBSQLGeneratorException(3451, ex);
      }
    }

    if (!deployD.getEJBLocalHomeClassName().equals("")) {
      try {
        ejbLocalHomeClass = loader.loadClass(deployD.getEJBLocalHomeClassName());
      }catch(ClassNotFoundException ex){
        throw new EJBSQLGeneratorException(3647, ex);
      }
    }
    // isPkeyField decides whether a key class exists; single-field keys skip loading one.
    isPkeyField = dbInfo.isPkeyField();
    if(!isPkeyField){
      try{
        pkeyClass = loader.loadClass(deployD.getPkeyClassName());
      }catch(ClassNotFoundException ex){
        throw new EJBSQLGeneratorException(3452, ex);
      }
    }


  }

  /**
   * Uses the descriptor's table name when one is given. Otherwise it derives one from the module
   * name plus the bean name, may append a hash, keeps the last 15 characters, and prefixes "jh" if
   * the result cannot start a Java identifier.
   */
  private String getTableName() {
    String tname = dbInfo.getTableName();
    if (!tname.equals("")) {
      return tname;
    }

    tname = deployD.getApplicationModuleName() +
        MethodConvertor.removeSlash(deployD.getBeanName());
    // Dots and hyphens are dropped first. When case sensitivity is on, the name's hash masked with
    // 0x7fffffff is appended; the mask makes it non-negative, so no '-' sign enters the name.
    tname = removeMark(tname);

    // consider case sensitive
    if(caseSensitive)
      tname = tname + (tname.hashCode() & 0x7fffffff); //unsigned

    // table name is max 15
    if (tname.length() > 15) {
      // Truncation keeps the tail, so an appended hash survives. For example,
      // "myappOrderLineItemBean" (22 characters) becomes "derLineItemBean".
      tname = tname.substring(tname.length()-15);
    }

    // For first character
    char head = tname.charAt(0);
    // Checked after truncation, so a name starting with a digit gets "jh" and can end up 17
    // characters long.
    if (!Character.isJavaIdentifierStart(head)) {
      tname = "jh" + tname;
    }
    return tname;
  }

  /**
   * Deletes every '.' and then every '-'. For example, "my-app.v2Bean" becomes "myappv2Bean";
   * StringTokenizer skips empty tokens, so runs of marks vanish too.
   */
  private String removeMark(String text) {
    String result = "";
    StringTokenizer tokens = new StringTokenizer(text, ".");
    while (tokens.hasMoreTokens())
      result = result + tokens.nextToken();
    StringTokenizer tokens1 = new StringTokenizer(result, "-");
    result = "";
    while (tokens1.hasMoreTokens())
      result = result + tokens1.nextToken();
    return result;
  }

  /**
   * Walks dbInfo.cmFields in order. It builds the CMPField lists, defaults blank column names and
   * types, splits key from non-key fields, and in CMP 2.x creates one CMPFieldRW per field.
   * Finally it records JDBC type ids for all, key and non-key fields.
   */
  private void getEJBBeanCMFields() throws EJBSQLGeneratorException {

    // These are the descriptor's own lists, so the defaults set below change dbInfo too. They must
    // be at least as long as dbInfo.cmFields.
    cmFieldColNames = dbInfo.cmFieldColNames;
    cmFieldTypes = dbInfo.cmFieldTypes;

    try {
      if(dbInfo.cmPkeyFields.size() == 0){
        // Thrown inside the try, so the catch below rewraps it as 3454.
        if(isPkeyField) throw new EJBSQLGeneratorException(3453);
        Field [] pkeyFields = pkeyClass.getFields();
        for(int i=0; i<pkeyFields.length; i++){
          dbInfo.cmPkeyFields.add(pkeyFields[i].getName());
        }
      }
      // Key names are rebuilt in CMP field order: declared keys [b, a] with fields [a, c, b] give
      // [a, b]. pkeyClassFields and cmPkeyColNames are appended in that same order.
      ArrayList orderedCMPkeyFields = new ArrayList();
      for (int i = 0; i < dbInfo.cmFields.size(); i++) {
        String fieldName = (String) dbInfo.cmFields.get(i);
        CMPField f = getCMPField(fieldName);
        String colName = (String) cmFieldColNames.get(i);

        if (colName.equals("")) {
          // use field name.
          cmFieldColNames.set(i, fieldName);
          colName = fieldName;
        }
        cmFields.add(f);
        if (dbInfo.cmPkeyFields.contains(fieldName)) {
          cmPkeyFields.add(f);
          orderedCMPkeyFields.add(fieldName);
          dbInfo.pkeyClassFields.add(fieldName);
          dbInfo.cmPkeyColNames.add(cmFieldColNames.get(i));
        }
        else {
          cmNPkeyFields.add(f);
        }
        String type = (String) cmFieldTypes.get(i);
        // A blank type is replaced with a vendor-specific SQL type from SQLTypeTable. The local
        // type still holds the blank, so the CLOB/BLOB test below sees only explicitly declared
        // types.
        if (type.equals("")) {
          cmFieldTypes.set(i, SQLTypeTable.convert(f.getType(), dbVendor));
        }

        if(cmpVersion == 2){
          CMPFieldRW frw = new CMPFieldRW();
          frw.fieldName = fieldName;
          frw.fieldIdx = i;
          // The declared type is matched case-insensitively, and only the "oracle" vendor gets
          // CLOB or BLOB handling. Every other case maps the Java type through SQLTypeTable.
          type = type.toUpperCase();
          if (type.equals("CLOB") && dbVendor.equals("oracle")) {
            frw.type = Types.CLOB;
          }
          else if (type.equals("BLOB") && dbVendor.equals("oracle")) {
            frw.type = Types.BLOB;
          }
          else {
            frw.type = SQLTypeTable.convertToJDBCType(f.getType());
          }
          frw.isPrimitive = f.getType().isPrimitive();
          frw.colNames = new String[]{colName};
          cmFieldRWs.add(frw);
        }
      }
      // Replaces the descriptor's key list with the reordered one; key names that match no CMP
      // field drop out here.
      dbInfo.cmPkeyFields = orderedCMPkeyFields;

      // These JDBC type ids come from the Java field types only, so a column declared CLOB still
      // gets whatever id SQLTypeTable gives its Java type.
      int[] types = new int[cmFields.size()];
      for (int i = 0; i < cmFields.size(); i++) {
        types[i] = SQLTypeTable.convertToJDBCType( ( (CMPField) cmFields.get(i)).
                                                getType());
      }
      dbInfo.setCMFieldTypeIDs(types);

      types = new int[cmPkeyFields.size()];
      for (int i = 0; i < cmPkeyFields.size(); i++) {
        types[i] = SQLTypeTable.convertToJDBCType( ( (CMPField) cmPkeyFields.get(i)).
                                                getType());
      }
      dbInfo.setCMPkeyFieldTypeIDs(types);

      types = new int[cmNPkeyFields.size()];
      for (int i = 0; i < cmNPkeyFields.size(); i++) {
        types[i] = SQLTypeTable.convertToJDBCType( ( (CMPField) cmNPkeyFields.get(i)).
                                                getType());
      }
      dbInfo.setCMNPkeyFieldTypeIDs(types);

    }
    catch (Throwable ex) {
      // Any failure, including a missing accessor or field, surfaces as 3454 with the cause
      // attached.
      throw new EJBSQLGeneratorException(3454, ex);
    }
  }

  /**
   * Builds the CMPField for a field name; for CMP 2.x the bean's
   * accessor methods for the field must be abstract.
   */
  private CMPField getCMPField(String fieldname) throws Exception {
  	CMPField field = null;
  	if (cmpVersion == 2) {
      // Accessor names capitalize only the first letter. For example, field "lastName" needs
      // abstract getLastName() and setLastName(T), where T is the getter's return type and becomes
      // the CMP field type.
      String getMethodName = "get" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
      String setMethodName = "set" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);

      // getMethod finds public methods only, including inherited ones; a null parameter array is
      // taken as no parameters.
      Method method = ejbBeanClass.getMethod(getMethodName, null);
      if(!Modifier.isAbstract(method.getModifiers()))
      	throw new EJBSQLGeneratorException(3588, getMethodName);

      Class returnType = method.getReturnType();
      method = ejbBeanClass.getMethod(setMethodName, new Class[]{returnType});
      if(!Modifier.isAbstract(method.getModifiers()))
      	throw new EJBSQLGeneratorException(3587, setMethodName);

      field = new CMPField(fieldname, returnType);
    } else {

    // CMP 1.x reads a public field of the bean class directly, and its declared type becomes the
    // CMP type.
    Field f = ejbBeanClass.getField(fieldname);
    field = new CMPField(f.getName(), f.getType());
    }
    return field;
  }

  /**
   * Validates or resolves the shape of the primary key. A single-field key must match exactly one
   * CMP field; a class key has each key field name resolved to a public Field of the key class. In
   * CMP 2.x it also builds pkeyFieldRWlist.
   */
  private void getPkeyClassFields() throws EJBSQLGeneratorException {
    try {
      if (isPkeyField) {
        // primary field
        if (cmPkeyFields.size() != 1) {
          throw new EJBSQLGeneratorException(3455);
        }
      }
      else {
        for (int i = 0; i < dbInfo.pkeyClassFields.size(); i++) {
          String fieldName = (String) dbInfo.pkeyClassFields.get(i);
          Field f = pkeyClass.getField(fieldName);
          pkeyClassFields.add(f);
        }
        dbInfo.setPkeyClass(pkeyClass);
      }
      if(cmpVersion == 2){
        pkeyFieldRWlist = new FieldRW[cmPkeyFields.size()];
        for(int i=0; i<cmPkeyFields.size(); i++){
          // cmFieldRWs is parallel to cmFields, so indexOf maps each key CMPField to its RW.
          pkeyFieldRWlist[i] = (FieldRW)cmFieldRWs.get(cmFields.indexOf(cmPkeyFields.get(i)));
        }
      }
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3456, ex);
    }
  }

  /**
   * Turns each finder signature string in dbInfo.findMethods into a reflected Method. ejbSelect
   * methods are looked up on the bean class; finders are tried on the local home first and then on
   * the remote home.
   */
  private void getFindMethods() throws EJBSQLGeneratorException {
    try {
      String mName;
      Class[] args;
      for (int i = 0; i < dbInfo.findMethods.size(); i++) {
        mName = (String) dbInfo.findMethods.get(i);
        // maybe not exist in class ( automatically generated method )
        if(mName.startsWith("findByPrimaryKey") && cmpVersion == 2) continue;
        // Parameter types are parsed from the text inside the parentheses; the method name is
        // everything before the first '('.
        args = getMethodArgs(mName);
        if(mName.startsWith("ejbSelect")){
          // ejbSelect findmethod
          findMethods.add(ejbBeanClass.getMethod(mName.substring(0,
            mName.indexOf('(')), args));
        }else{
          if(ejbLocalHomeClass != null){
            try{
              findMethods.add(ejbLocalHomeClass.getMethod(mName.substring(0,
                mName.indexOf('(')), args));
            }catch(NoSuchMethodException e){
              // Not found on the local home, so it is retried on the remote home. A null remote
              // home or a missing method there ends as 3457.
              findMethods.add(ejbHomeClass.getMethod(mName.substring(0,
                mName.indexOf('(')), args));
            }
          }else {
            findMethods.add(ejbHomeClass.getMethod(mName.substring(0,
                mName.indexOf('(')), args));
          }
        }
      }
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3457, ex);
    }
  }

  /**
   * Parses "name(t1,t2)" into parameter classes: primitives by keyword, all other names through
   * loader. For example, "findByRange(int,java.lang.String)" gives {int.class, String.class}, and
   * "findAll()" gives an empty array.
   */
  private Class[] getMethodArgs(String s) throws EJBSQLGeneratorException {
    try{
      // The signature must contain '(' and end with ')', or it fails with 3458. An empty string
      // fails on charAt and maps to 3459.
      if ( (s.indexOf('(') == -1) || (s.charAt(s.length() - 1) != ')')) {
          throw new EJBSQLGeneratorException(3458, s);
      }
    }catch(IndexOutOfBoundsException e){
      throw new EJBSQLGeneratorException(3459, e);
    }

    String argstr = s.substring(s.indexOf('(') + 1);
    Vector args = new Vector();
    Class argclass;
    boolean endOfarg = false;

    try{
      // Each pass takes the text up to the next ',' or, for the last argument, up to ')'. No
      // trimming is done, so each name is used exactly as written between the separators.
      while (argstr.charAt(0) != ')') {
          int idx = argstr.indexOf(',');
          if (idx == -1) {
              idx = argstr.indexOf(')');
              endOfarg = true;
          }
          String arg = argstr.substring(0, idx);
          try {
              // A non-primitive name makes primitiveClassMapping throw, which falls through to
              // loading the class by name.
              argclass = primitiveClassMapping(arg);
          }
          catch (Throwable e) {
              argclass = loader.loadClass(arg);
          }
          args.add(argclass);

          if (endOfarg) break;
          argstr = argstr.substring(argstr.indexOf(',') + 1);
      }

      Class[] arguments = new Class[args.size()];
      for (int i = 0; i < args.size(); i++)
          arguments[i] = (Class) args.get(i);
      return arguments;

    }catch(Throwable e){
     // Any parse or class-loading failure becomes 3460.
     throw new EJBSQLGeneratorException(3460, e);
    }
  }

  /**
   * Maps the eight primitive keywords to their Class objects and throws for anything else;
   * getMethodArgs uses that throw as the signal to load a real class.
   */
  private Class primitiveClassMapping(String s) throws Exception {
    if (s.equals("boolean")) {
      return Boolean.TYPE;
    }
    else if (s.equals("char")) {
      return Character.TYPE;
    }
    else if (s.equals("byte")) {
      return Byte.TYPE;
    }
    else if (s.equals("short")) {
      return Short.TYPE;
    }
    else if (s.equals("int")) {
      return Integer.TYPE;
    }
    else if (s.equals("long")) {
      return Long.TYPE;
    }
    else if (s.equals("float")) {
      return Float.TYPE;
    }
    else if (s.equals("double")) {
      return Double.TYPE;
    }
    throw new Exception();
  }

  /**
   * Sets up key generation, the shared where clause and CMR column sharing, then generates every
   * statement. The order of the generate calls at the end matters, because store reads LOB lists
   * that create builds.
   */
  private void generateSQL() throws EJBSQLGeneratorException {
    try {
      // The key generator must be on dbInfo before generateEJBCreateSQL asks it whether to leave
      // the first key column out of the insert.
      if (dbInfo.isAutoKeyGenerator()) {
        EJBKeyGenerator keyGenerator = new EJBKeyGenerator(dbInfo);
        keyGenerator.setUp();
        dbInfo.setEJBKeyGenerator(keyGenerator);
      }

      // Example: key columns ID and SEQ give " WHERE ID = ?  AND SEQ = ? ". With no key fields the
      // clause is just " WHERE ".
      whereClause = " WHERE ";
      for (int i = 0; i < cmPkeyFields.size(); i++) {
        if (i > 0) {
          whereClause = whereClause + " AND ";
        }
        whereClause = whereClause + cmFieldColNames.get(cmFields.
            indexOf(cmPkeyFields.get(i))) + " = ? ";
      }
    } catch (Throwable ex) {
        throw new EJBSQLGeneratorException(3461, ex);
    }
    // create sql statement
    if(cmpVersion == 2){
      // Maps a CMR field index to the indexes of the CMP fields whose columns double as that
      // relation's foreign-key columns.
      Hashtable columnShare = new Hashtable();  // same column in key and field.

      for(int i=0; i<bSchema.relations.size(); i++){
        EJBRelationshipDescriptor relation =
            (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);
        CMRFieldRW fieldRW = relation.getFieldRW();

        // Only relation types 1 and 2 put foreign-key columns in this bean's own table, so only
        // they can share columns with CMP fields.
        if(relation.getRelationType()==1 ||
          relation.getRelationType()==2){
          Integer cmrFieldID = new Integer(relation.getFieldRW().getIndex());
          ArrayList list = null;
          for(int j=0; j<relation.fkeyColNames.size(); j++){
            for(int k=0; k<cmFields.size(); k++){
              // Names are compared with exact, case-sensitive equals. Each match also registers
              // the CMP field's RW with the CMR field RW.
              if(((String)relation.fkeyColNames.get(j))
                  .equals(cmFieldColNames.get(k))){
                fieldRW.addSharedCMPField((FieldRW)cmFieldRWs.get(k));

                if(list == null){
                  list = new ArrayList();
                  columnShare.put(cmrFieldID, list);
                }

                list.add(new Integer(k));
              }
            }
          }
          // A relation must share all or none of its foreign-key columns. For example, foreign-key
          // columns [DEPT_ID, REGION] with only DEPT_ID as a CMP column give 1 of 2 and fail with
          // 3797.
          if(list != null && list.size() != relation.fkeyColNames.size()){
            throw new EJBSQLGeneratorException(
                3797, relation.getCMRFieldName());
          }

        }
      }

      if(columnShare.size() > 0){
        // Turns the table into two arrays paired by position: cmrfieldIdx[n] is a CMR index and
        // cmpfieldIdx[n] holds its shared CMP indexes. Hashtable key order is unspecified, but the
        // pairing holds.
        int[] cmrfieldIdx = new int[columnShare.size()];
        int[][] cmpfieldIdx = new int[columnShare.size()][];

        int index = 0;
        Enumeration e1 = columnShare.keys();
        while(e1.hasMoreElements()){
          Integer cmrFieldID = (Integer)e1.nextElement();
          cmrfieldIdx[index] = cmrFieldID.intValue();
          ArrayList list = (ArrayList)columnShare.get(cmrFieldID);
          int[] cmpList = new int[list.size()];
          for(int j=0; j<list.size(); j++){
            cmpList[j] = ((Integer)list.get(j)).intValue();
          }
          cmpfieldIdx[index] = cmpList;
          index++;

        }

        // Shared relations then skip their foreign-key columns in CREATE TABLE and INSERT, because
        // the CMP columns already hold them.
        persistenceChecker = new PersistenceChecker(cmrfieldIdx, cmpfieldIdx);
      }
    }

    // A disabled step still yields an empty array, so printAll and dbInfo get a non-null value.
    if(creatingTable){
      generateCreateTableSQL();
    }else{
      createTableSQL = new String[0];
    }

    if (deletingTable) {
      generateDeleteTableSQL();
    }else{
      deleteTableSQL = new String[0];
    }

    // Create runs before store because generateEJBStoreSQL reuses the CLOB/BLOB lists and LOB
    // statements built here. All of these need whereClause and pkeyFieldRWlist.
    generateEJBCreateSQL();
    generateEJBRemoveSQL();
    generateEJBLoadSQL();
    generateEJBStoreSQL();
    generateEJBFindSQLs();
    generateCachingSQL();
  }

  /**
   * Builds CREATE TABLE for the bean table and, in CMP 2.x, for the relation table of each type 4
   * relation.
   */
  private void generateCreateTableSQL() throws EJBSQLGeneratorException {
    try {
      // Getting CreatingTableSQL

      // Primary Table
      String mainTableCreationSQL =
          "CREATE TABLE " + tableName + " (";
      // Example: field ID (int, key) typed NUMBER and field NAME typed VARCHAR(20) in table T give
      // "CREATE TABLE T (ID NUMBER NOT NULL , NAME VARCHAR(20), CONSTRAINT pk_T PRIMARY KEY (ID)
      // )".
      for (int i = 0; i < cmFields.size(); i++) {
        if (i > 0) {
          mainTableCreationSQL = mainTableCreationSQL + " , ";
        }
        mainTableCreationSQL = mainTableCreationSQL +
            cmFieldColNames.get(i) + " " +
            cmFieldTypes.get(i);
        // With an MSSQL-type key generator, the column of the first key field is marked IDENTITY.
        if (dbInfo.isAutoKeyGenerator()) {
          if (dbInfo.getGenKeyType().equals("MSSQL")) {
            if ( i == cmFields.indexOf(cmPkeyFields.get(0)) ) {
              mainTableCreationSQL += " IDENTITY";
            }
          }
        }

        // Primitive Java types cannot hold null, so their columns get NOT NULL. On db2, every key
        // column gets NOT NULL as well.
        if( ( (CMPField) cmFields.get(i)).getType().isPrimitive()) {
          mainTableCreationSQL += " NOT NULL";
        }
        else if (dbVendor.equals("db2")){
          if (cmPkeyFields.indexOf(cmFields.get(i)) > -1) {
            mainTableCreationSQL += " NOT NULL";
          }
        }
      }

      // consider CMP2.0
      //foreign keys
      if(cmpVersion == 2){
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);
          // Non-shared type 1 and 2 relations add their foreign-key columns, using the type
          // strings stored in fkeyColTypeIDs.
          if((relation.getRelationType() == 1 ||
             relation.getRelationType() == 2)
             &&
             (persistenceChecker == null || !persistenceChecker.contains(relation.getFieldRW().getIndex()))
          ){
            for(int j=0; j<relation.fkeyColNames.size(); j++){
              mainTableCreationSQL = mainTableCreationSQL + " , " +
              (String)relation.fkeyColNames.get(j)+
              " "+(String)relation.fkeyColTypeIDs.get(j);
            }
          }
        }
      }

      // Informix puts the constraint name after the key list and other vendors put it before:
      // "PRIMARY KEY (ID) CONSTRAINT pk_T" versus "CONSTRAINT pk_T PRIMARY KEY (ID)".
      if(dbVendor.equals("informix")){
        mainTableCreationSQL = mainTableCreationSQL + ", PRIMARY KEY (";
      }else{
        mainTableCreationSQL = mainTableCreationSQL + ", CONSTRAINT pk_"+tableName+" PRIMARY KEY (";
      }

      for (int i = 0; i < cmPkeyFields.size(); i++) {
        if (i > 0) {
          mainTableCreationSQL = mainTableCreationSQL + " , ";
        }
        mainTableCreationSQL += cmFieldColNames.get(cmFields.indexOf(cmPkeyFields.get(i)));
      }

      if(dbVendor.equals("informix")){
        mainTableCreationSQL = mainTableCreationSQL + ") CONSTRAINT pk_"+tableName;
      }
      else{
        mainTableCreationSQL = mainTableCreationSQL + ")";
      }

      mainTableCreationSQL += " )";

      Vector list = new Vector();
      list.add(mainTableCreationSQL);

      // Relation Table
      if(cmpVersion == 2){
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0+i);
          // A relation table holds this side's key columns followed by the other side's. Its
          // primary key spans both sets, so each pairing can appear only once.
          if(relation.getRelationType() == 4){
            // foreign key owner

            String relTableSQL =
                "CREATE TABLE " + relation.getRelationTableName() + " (";
            // my foreign keys
            for(int j=0; j<relation.myfkeyColNames.size(); j++){
              if (j > 0) {
                relTableSQL = relTableSQL + " , ";
              }
              relTableSQL += (String)relation.myfkeyColNames.get(j)+
              " "+(String)relation.myfkeyColTypeIDs.get(j);
            }

            // their foreign keys
            for(int j=0; j<relation.fkeyColNames.size(); j++){
              relTableSQL = relTableSQL + " , " +
              (String)relation.fkeyColNames.get(j)+
              " "+(String)relation.fkeyColTypeIDs.get(j);
            }

            if(dbVendor.equals("informix")){
              relTableSQL = relTableSQL + ", PRIMARY KEY (";
            }else{
              relTableSQL = relTableSQL
                  + ", CONSTRAINT pk_" + relation.getRelationTableName() + " PRIMARY KEY (";
            }

            // Primary Keys
            for(int j=0; j<relation.myfkeyColNames.size(); j++){
              if (j > 0)
                relTableSQL = relTableSQL + " , ";
              relTableSQL += (String)relation.myfkeyColNames.get(j);
            }

            for(int j=0; j<relation.fkeyColNames.size(); j++){
              relTableSQL = relTableSQL + " , " + (String)relation.fkeyColNames.get(j);
            }

            if(dbVendor.equals("informix")){
              relTableSQL = relTableSQL + ") CONSTRAINT pk_"+relation.getRelationTableName();
            }else{
              relTableSQL = relTableSQL + ")";
            }

            relTableSQL += " )";

            list.add(relTableSQL);
          }
        }
      }

      createTableSQL = (String[]) list.toArray(new String[0]);
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3462, ex);
    }

  }

  /**
   * Drops the bean table first, then each type 4 relation table in relation order. Failures share
   * code 3462 with table creation.
   */
  private void generateDeleteTableSQL() throws EJBSQLGeneratorException {
    try {
      ArrayList list = new ArrayList();

      // Primary Table
      String deleteTableSQLPrefix = "DROP TABLE ";
      list.add(deleteTableSQLPrefix + tableName);

      // Relation Table
      if(cmpVersion == 2){
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(i);
          if(relation.getRelationType() == 4){
            // foreign key owner
            list.add(deleteTableSQLPrefix + relation.getRelationTableName());
          }
        }
      }
      deleteTableSQL = (String[])list.toArray(new String[0]);
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3462, ex);
    }
  }



  /**
   * Builds the SELECT of non-key columns by key. In CMP 2.x it also adds the foreign-key columns
   * of type 1 and 2 relations to that main loader, then one extra loader per relation whose keys
   * live in a relation table.
   */
  private void generateEJBLoadSQL() throws EJBSQLGeneratorException {
    try {
      String mainLoadSQL = "SELECT ";
      // A local list, separate from the field of the same name; its order follows the select list.
      ArrayList fieldRWlist = new ArrayList();

      Hashtable columnInfo = new Hashtable();  // colName -> column index, starting from 1.
      int columnIdx = 1;
      boolean added = false;
      for (int i = 0; i < cmNPkeyFields.size(); i++) {
        if (added) {
          mainLoadSQL += " , ";
        }
        else{
          added = true;
        }
        mainLoadSQL += cmFieldColNames.get(cmFields.indexOf(cmNPkeyFields.get(i)));

        if(cmpVersion == 2){
          fieldRWlist.add(cmFieldRWs.get(cmFields.indexOf(cmNPkeyFields.get(i))));
          // Non-key field i sits at select position i+1, since only non-key columns come before
          // the relation columns.
          columnInfo.put(cmFieldColNames.get(cmFields.indexOf(cmNPkeyFields.get(i))), new Integer(i+1));
          columnIdx++;
        }
      }

      // consider CMRFields
      if(cmpVersion == 2){
        for(int i=0;i<bSchema.relations.size();i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(i);

          if(relation.getRelationType() == 1 ||
             relation.getRelationType() == 2){
            CMRFieldRW frw = relation.getFieldRW();
            // For a shared relation, each foreign-key column's select position goes into
            // colIDForLoad, reusing the CMP column's position when it is already selected. For
            // example, selected NAME, DEPT_ID and foreign key [DEPT_ID] give colIDForLoad [2], and
            // nothing is appended.
            if(persistenceChecker != null && persistenceChecker.contains(relation.getFieldRW().getIndex())){
              // columns need not be reloaded
              int[] colIDForLoad = new int[relation.fkeyColNames.size()];
              for(int j=0; j<relation.fkeyColNames.size(); j++){
                Integer colIdx = (Integer)columnInfo.get(relation.fkeyColNames.get(j));

                if(colIdx == null){
                  // not load case
                  if (added) {
                    mainLoadSQL += " , ";
                  }
                  else{
                    added = true;
                  }
                  mainLoadSQL += (String)relation.fkeyColNames.get(j);

                  columnInfo.put(relation.fkeyColNames.get(j), new Integer(columnIdx));
                  colIDForLoad[j] = columnIdx;
                  columnIdx++;
                }else{
                  colIDForLoad[j] = colIdx.intValue();
                }


              }

              frw.colIDForLoad = colIDForLoad;

            }else{
              // For a non-shared relation, its foreign-key columns are simply appended to the
              // select list.
              for(int j=0; j<relation.fkeyColNames.size(); j++){
                if (added) {
                  mainLoadSQL += " , ";
                }
                else{
                  added = true;
                }
                mainLoadSQL +=relation.fkeyColNames.get(j);
              }
            }

            fieldRWlist.add(frw);
          }
        }
      }

      // With no non-key fields and no relation columns, such as a table of key columns only, the
      // statement becomes SELECT *.
      if (!added) {
        mainLoadSQL += " * ";
      }

      // Example: non-key NAME and AGE on table T keyed by ID give "SELECT NAME , AGE FROM T  WHERE
      // ID = ? ". FOR UPDATE is appended when the engine type is not 1 and the sub-engine type is
      // 2 or 4.
      mainLoadSQL += " FROM " + tableName + " " + whereClause;

      // for update
      if (deployD.getEngineType() != 1 &&
          (deployD.getSubEngineType() == 2 ||
           deployD.getSubEngineType() == 4)) {
        mainLoadSQL += " FOR UPDATE";
      }

      // CMP 1.x stops here with a plain string.
      if(cmpVersion != 2){
        ejbLoadSQL = mainLoadSQL;
        return;
      }

      // For mainLoader
      EJBLoader eloader = new EJBLoader();
      // The main loader is always first in the array; each later entry serves one relation.
      eloader.isMain = true;
      eloader.ejbLoadSQL = mainLoadSQL;
      eloader.pkeyFieldRWs = pkeyFieldRWlist;
      eloader.fieldRWs = (FieldRW[])fieldRWlist.toArray(new FieldRW[0]);

      Vector list = new Vector();
      list.add(eloader);


      // loaders for relations
      for(int i=0; i<bSchema.relations.size(); i++){

        String subLoadSQL = "SELECT ";
        added = false;

        EJBRelationshipDescriptor relation =
            (EJBRelationshipDescriptor)bSchema.relations.elementAt(i);

        // Types 0, 3 and 5 read the target bean's key values from the pair's relation table,
        // selecting rows whose pair foreign-key columns equal the bound values. Type 5 maps each
        // key column through fkeyMapFieldNames to fkeyMapColNames.
        if(relation.getRelationType() == 0 ||
           relation.getRelationType() == 3 ||
           relation.getRelationType() == 5){
          // keys are held in the pair's table
          BeanSchema pairBeanSchema = (BeanSchema)mSchema.entities.get(relation.getTargetEJBName());
          // The target bean's schema and its dbInfo key and column lists must already be filled
          // for these lookups.
          EJBDBInfo pairDBInfo = pairBeanSchema.desc.getEJBDBInfo();

          if(relation.getRelationType() == 5){
            for(int j=0; j<pairDBInfo.cmPkeyFields.size(); j++){
              if(added) subLoadSQL += " , ";
              else added = true;
              subLoadSQL += relation.fkeyMapColNames.get(
                  relation.fkeyMapFieldNames.indexOf(pairDBInfo.cmPkeyColNames.get(j)));
            }
          }else{
            for(int j=0; j<pairDBInfo.cmPkeyFields.size(); j++){
              if(added) subLoadSQL += " , ";
              else added = true;
              subLoadSQL += pairDBInfo.cmFieldColNames.get(pairDBInfo.cmFields.indexOf(pairDBInfo.cmPkeyFields.get(j)));
            }
          }

          subLoadSQL += " FROM " + relation.getPair().getRelationTableName() + " ";
          subLoadSQL += " WHERE ";

          EJBRelationshipDescriptor pair = relation.getPair();
          added = false;
          for(int j=0; j<pair.fkeyColNames.size(); j++){
              if(added) subLoadSQL = subLoadSQL + " AND ";
              else added = true;
              subLoadSQL +=(String)pair.fkeyColNames.get(j)+" = ?";
          }

        }else if(relation.getRelationType() == 4){
          // Type 4 reads the other side's foreign-key columns from this bean's relation table,
          // matched on this side's columns.
          for(int j=0; j<relation.fkeyColNames.size(); j++){
              if(added) subLoadSQL += " , ";
              else added = true;
              subLoadSQL += (String)relation.fkeyColNames.get(j);
          }

          subLoadSQL += " FROM " + relation.getRelationTableName() + " ";
          subLoadSQL += " WHERE ";

          added = false;
          for(int j=0; j<relation.myfkeyColNames.size(); j++){
              if(added) subLoadSQL = subLoadSQL + " AND ";
              else added = true;
              subLoadSQL +=(String)relation.myfkeyColNames.get(j)+" = ?";
          }
        }else{
          // Other relation types are handled entirely by the main loader.
          continue;
        }

        // for update
        if (deployD.getEngineType() != 1 &&
            (deployD.getSubEngineType() == 2 ||
             deployD.getSubEngineType() == 4)) {
          subLoadSQL += " FOR UPDATE";
        }

        eloader = new EJBLoader();
        eloader.ejbLoadSQL = subLoadSQL;
        eloader.pkeyFieldRWs = pkeyFieldRWlist;
        // Each sub-loader fills only the CMR field RW of its relation.
        eloader.fieldRWs = new FieldRW[]{(FieldRW)relation.getFieldRW()};
        list.add(eloader);
      }

      ejbLoaders = (EJBLoader[])list.toArray(new EJBLoader[0]);

    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3463, ex);
    }

  }

  /**
   * CMP 1.x gets a full UPDATE of all non-key columns. CMP 2.x gets a main storer with the
   * statement prefix, where clause and field RWs, plus insert/delete storers for the rows of type
   * 4 relations.
   */
  private void generateEJBStoreSQL() throws EJBSQLGeneratorException {
    try {
      if(cmpVersion != 2){
        // Example: "UPDATE T SET NAME = ?  , AGE = ?  WHERE ID = ? ".
        ejbStoreSQL = "UPDATE " + tableName + " SET ";
        boolean added = false;
        for (int i = 0; i < cmNPkeyFields.size(); i++) {
            if (added) {
                ejbStoreSQL += " , ";
            }
            else{
              added = true;
            }
            ejbStoreSQL = ejbStoreSQL +
                cmFieldColNames.get(cmFields.indexOf(cmNPkeyFields.get(i))) + " = ? ";
        }

        // where clause
        ejbStoreSQL += whereClause;
        return;
      }

      // CMP 2.0
      ArrayList list = new ArrayList();

      // mainStorer
      EJBStorer estorer = new EJBStorer();

      ArrayList fieldRWlist = new ArrayList();
      // Need not include cmpField if It is a BLOB or CLOB.
      for (int i = 0; i < cmNPkeyFields.size(); i++) {
        // LOB columns are left to the separate LOB statements.
        CMPFieldRW cmpRW = (CMPFieldRW)cmFieldRWs.get(
            cmFields.indexOf(cmNPkeyFields.get(i)));
        if(cmpRW.type == Types.CLOB || cmpRW.type == Types.BLOB)
          continue;
        else
          fieldRWlist.add(cmFieldRWs.get(cmFields.indexOf(cmNPkeyFields.get(i))));
      }

      for(int i=0; i<bSchema.relations.size(); i++){
        EJBRelationshipDescriptor relation =
            (EJBRelationshipDescriptor)bSchema.relations.elementAt(i);

        // Type 1 and 2 relations are stored as part of the main row.
        if(relation.getRelationType() == 1 ||
           relation.getRelationType() == 2){
          fieldRWlist.add(relation.getFieldRW());
        }
      }

      // When the main row has nothing to store, no main storer is created, so the array may begin
      // with a relation storer.
      if(fieldRWlist.size() != 0){
        estorer.fieldRWs = (FieldRW[])fieldRWlist.toArray(new FieldRW[0]);
        estorer.fieldRWIdx = new int[estorer.fieldRWs.length];
        // The LOB lists and statements come from generateEJBCreateSQL.
        if (cmClobFieldColNames.size() != 0) {
          estorer.ClobFieldRWs = clobFieldRWlist;
          estorer.ClobSelectSQL = ClobSelectSQL;
          estorer.ClobUpdateSQL = ClobUpdateSQL;
        }
        if (cmBlobFieldColNames.size() != 0) {
          estorer.BlobFieldRWs = blobFieldRWlist;
          estorer.BlobSelectSQL = BlobSelectSQL;
          estorer.BlobUpdateSQL = BlobUpdateSQL;
        }
        for(int i=0; i<estorer.fieldRWs.length; i++){
          estorer.fieldRWIdx[i] = estorer.fieldRWs[i].getIndex();
        }
        // Only the SET prefix is stored here. The storer gets the field RWs, their indexes and the
        // checker instead of a finished column list.
        estorer.ejbStoreSQL = "UPDATE " + tableName + " SET ";
        estorer.whereClause = whereClause;
        estorer.pkeyFieldRWs = pkeyFieldRWlist;
        estorer.checker = persistenceChecker;
        list.add(estorer);
      }

      // relation storers
      for(int i=0; i<bSchema.relations.size(); i++){
        EJBRelationshipDescriptor relation =
            (EJBRelationshipDescriptor)bSchema.relations.elementAt(i);

        // Example: this side EMP_ID, other side PROJ_ID and table EP give "INSERT INTO EP ( EMP_ID
        // , PROJ_ID ) VALUES (  ?  ,  ?  )" and "DELETE FROM EP WHERE EMP_ID = ?  AND PROJ_ID = ?
        // ".
        if(relation.getRelationType() == 4){
          // relationship Add
          String ejbAddSQL = "INSERT INTO " + relation.getRelationTableName() + " ( ";
          boolean added = false;
          Vector colNamelist = relation.myfkeyColNames;
          for(int j=0; j<colNamelist.size(); j++){
            if(added){
              ejbAddSQL += " , ";
            }else{
              added = true;
            }
            ejbAddSQL += colNamelist.elementAt(j);
          }
          colNamelist = relation.fkeyColNames;
          for(int j=0; j<colNamelist.size(); j++){
            if(added){
              ejbAddSQL += " , ";
            }else{
              added = true;
            }
            ejbAddSQL += colNamelist.elementAt(j);
          }
          ejbAddSQL += " ) VALUES ( ";

          added = false;
          // One placeholder per column, with this side's columns first, matching the column list.
          for(int j=0; j<relation.myfkeyColNames.size()+relation.fkeyColNames.size(); j++){
          if (added) {
                ejbAddSQL += " , ";
            }
            else{
              added = true;
            }
            ejbAddSQL += " ? ";
          }

          ejbAddSQL += " )";

          // relationship delete
          String ejbDeleteSQL = "DELETE FROM " + relation.getRelationTableName() + " WHERE ";
          colNamelist = relation.myfkeyColNames;
          added = false;
          for(int j=0; j<colNamelist.size(); j++){
            if(added){
              ejbDeleteSQL += " AND ";
            }else{
              added = true;
            }
            ejbDeleteSQL += colNamelist.elementAt(j)+" = ? ";
          }
          colNamelist = relation.fkeyColNames;
          for(int j=0; j<colNamelist.size(); j++){
            if(added){
              ejbDeleteSQL += " AND ";
            }else{
              added = true;
            }
            ejbDeleteSQL += colNamelist.elementAt(j)+" = ? ";
          }

          estorer = new EJBStorer();
          relation =(EJBRelationshipDescriptor)bSchema.relations.elementAt(i);
          estorer.fieldRWs = new FieldRW[]{(FieldRW)relation.getFieldRW()};
          estorer.fieldRWIdx = new int[]{estorer.fieldRWs[0].getIndex()};
          estorer.ejbDeleteSQL = ejbDeleteSQL;
          estorer.ejbAddSQL = ejbAddSQL;
          estorer.pkeyFieldRWs = pkeyFieldRWlist;
          list.add(estorer);
        }
      }

      ejbStorers = (EJBStorer[])list.toArray(new EJBStorer[0]);

    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3464, ex);
    }
  }

  /**
   * Builds the INSERT and, along the way, the CLOB/BLOB column lists and the four LOB statements.
   * In CMP 2.x these are wrapped in an EJBCreator.
   */
  private void generateEJBCreateSQL() throws
      EJBSQLGeneratorException {
    try {
      ejbCreateSQL = "INSERT INTO " + tableName + " ( ";
      Hashtable columnInfo = new Hashtable();
      boolean reStart = false;
      int excludePK = -1;

      // adjust AutoKeyGeneration mode
      if(cmpVersion == 2){

        // CMP 2.x: regular columns get '?' placeholders, while CLOB and BLOB columns are set aside
        // and appended after them with EMPTY_CLOB() and EMPTY_BLOB() values. For example, ID, NAME
        // and DOC (CLOB) give "INSERT INTO T ( ID , NAME , DOC ) VALUES (  ?  ,  ?  ,
        // EMPTY_CLOB() )".
        for (int i = 0; i < cmFields.size(); i++) {
          // when autoKeyGeneration is false, this block is simply bypassed.
          if (dbInfo.isAutoKeyGenerator() &&
              dbInfo.getEJBKeyGenerator().isExcludePKColumn() &&
              i == cmFields.indexOf(cmPkeyFields.get(0))) {
            // When auto key generation excludes the key column, the first key field is left out of
            // the insert.
            if (i == 0)
              reStart = true;
          }
          else{
            columnInfo.put(cmFieldColNames.get(i),new Integer(i));
            if(((CMPFieldRW)cmFieldRWs.get(i)).type == Types.CLOB) {
              cmClobFieldColNames.add(cmFieldColNames.get(i));
              clobFieldRWlist.add(cmFieldRWs.get(i));
            } else if (((CMPFieldRW)cmFieldRWs.get(i)).type == Types.BLOB) {
              cmBlobFieldColNames.add(cmFieldColNames.get(i));
              blobFieldRWlist.add(cmFieldRWs.get(i));
            } else {
              // The size of fieldRWlist decides the comma, so the regular columns appear in the
              // same order as their RWs.
              if (fieldRWlist.size() > 0)
                ejbCreateSQL += " , ";
              else
                reStart = false;
              ejbCreateSQL += cmFieldColNames.get(i);
              fieldRWlist.add(cmFieldRWs.get(i));
            }
          }
        }
        for (int j = 0; j < clobFieldRWlist.size(); j++) {
          if (cmFields.size() > 0 || j > 0)
            ejbCreateSQL += " , ";
          ejbCreateSQL += (String)cmClobFieldColNames.get(j);
        }
        for (int k = 0; k < blobFieldRWlist.size(); k++) {
          if (cmFields.size() > 0 || k > 0)
            ejbCreateSQL += " , ";
          ejbCreateSQL += (String)cmBlobFieldColNames.get(k);
        }
      }else{
        reStart = false;
        // CMP 1.x: reStart suppresses the comma when the excluded key was field 0. For example,
        // fields ID (excluded), NAME and AGE give "INSERT INTO T ( NAME , AGE ) VALUES (  ?  ,  ?
        // )".
        for (int i = 0; i < cmFields.size(); i++) {
          // when autoKeyGeneration is false, this block is simply bypassed.
          if (dbInfo.isAutoKeyGenerator() && dbInfo.getEJBKeyGenerator().isExcludePKColumn() &&
              i == cmFields.indexOf(cmPkeyFields.get(0))) {
            if (i == 0)
              reStart = true;
            // Remembered so the value list below skips the same position.
            excludePK = i;
          }
          else{
            if (i > 0 && !reStart)
              ejbCreateSQL += " , ";
            else
              reStart = false;
            ejbCreateSQL += cmFieldColNames.get(i);
            columnInfo.put(cmFieldColNames.get(i),new Integer(i));
          }
        }
      }

      // consider CMP2.0
      //foreign keys
      if(cmpVersion == 2){
        // Foreign-key columns of non-shared type 1 and 2 relations come after the LOB columns, and
        // each gets one '?' in the value list below.
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);
          if((relation.getRelationType() == 1 ||
             relation.getRelationType() == 2)
             &&
             (persistenceChecker == null || !persistenceChecker.contains(relation.getFieldRW().getIndex()))
          ){
            for(int j=0; j<relation.fkeyColNames.size(); j++){
              ejbCreateSQL = ejbCreateSQL + " , "+(String)relation.fkeyColNames.get(j);
            }
          }
        }
      }

      ejbCreateSQL += " ) VALUES ( ";
      if(cmpVersion == 2){
        for (int i = 0; i < fieldRWlist.size(); i++) {
          if (i > 0) {
            ejbCreateSQL += " , ";
          }
          ejbCreateSQL += " ? ";
        }

        for (int j = 0; j < clobFieldRWlist.size(); j++ ) {
          if (fieldRWlist.size() > 0 || j > 0) {
            ejbCreateSQL += " , ";
          }
          ejbCreateSQL += " EMPTY_CLOB()";
        }
        for (int k = 0; k < blobFieldRWlist.size(); k++) {
          if (fieldRWlist.size() > 0 || k > 0) {
            ejbCreateSQL += " , ";
          }
          ejbCreateSQL += " EMPTY_BLOB()";
        }
      }else{
        reStart = false;
        for (int i = 0; i < cmFields.size(); i++) {
          if (dbInfo.isAutoKeyGenerator() && dbInfo.getEJBKeyGenerator().isExcludePKColumn() &&
              i == excludePK) {
            if (i == 0)
              reStart = true;
          }
          else{
            if (i > 0 && !reStart)
              ejbCreateSQL += " , ";
            else
              reStart = false;
            ejbCreateSQL += " ? ";
          }
        }
      }

      // consider CMP2.0
      //foreign keys
      if(cmpVersion == 2){
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);
          if((relation.getRelationType() == 1 ||
             relation.getRelationType() == 2)
             &&
             (persistenceChecker == null || !persistenceChecker.contains(relation.getFieldRW().getIndex()))
          ){
            for(int j=0; j<relation.fkeyColNames.size(); j++){
              ejbCreateSQL = ejbCreateSQL + ", ? " ;
            }
          }
        }

      }
      ejbCreateSQL += " )";
      // The LOB statements are built even with no LOB columns, but are handed out only when a list
      // is non-empty. For example, CLOB column DOC gives "SELECT DOC FROM T WHERE ID = ? FOR
      // UPDATE" and "UPDATE T SET DOC = EMPTY_CLOB() WHERE ID = ? ".
      ClobSelectSQL = "SELECT ";
      for (int i = 0; i < cmClobFieldColNames.size(); i++) {
        if (i > 0 ) {
          ClobSelectSQL += " , ";
        }
        ClobSelectSQL += cmClobFieldColNames.get(i);
      }
      ClobSelectSQL += " FROM " + tableName + whereClause + "FOR UPDATE";
      BlobSelectSQL = "SELECT ";
      for (int i = 0; i < cmBlobFieldColNames.size(); i++) {
        if (i > 0) {
          BlobSelectSQL += " , ";
        }
        BlobSelectSQL += cmBlobFieldColNames.get(i);
      }
      BlobSelectSQL += " FROM " + tableName + whereClause + "FOR UPDATE";
      ClobUpdateSQL = "UPDATE " + tableName + " SET ";
      boolean added = false;
      for (int i = 0; i < cmClobFieldColNames.size(); i++) {
          if (added) {
              ClobUpdateSQL += " , ";
          }
          else{
            added = true;
          }
          ClobUpdateSQL += cmClobFieldColNames.get(i) + " = EMPTY_CLOB()";
      }
      ClobUpdateSQL += whereClause;
      BlobUpdateSQL = "UPDATE " + tableName + " SET ";
      added = false;
      for (int i = 0; i < cmBlobFieldColNames.size(); i++) {
          if (added) {
              BlobUpdateSQL += " , ";
          }
          else{
            added = true;
          }
          BlobUpdateSQL += cmBlobFieldColNames.get(i) + " = EMPTY_BLOB()";
      }
      BlobUpdateSQL += whereClause;
      // creator for CMP 2.0
      if(cmpVersion == 2){

        ejbCreator = new EJBCreator();
        ejbCreator.ejbCreateSQL = ejbCreateSQL;
        ArrayList cmPkeyFieldslist = new ArrayList();

        // Key RWs are attached only when LOB columns exist; the list is built once and shared by
        // the CLOB and BLOB cases.
        if (cmClobFieldColNames.size() != 0) {
          for(int u =0; u <cmPkeyFields.size();u++){
            cmPkeyFieldslist.add(cmFieldRWs.get(cmFields.indexOf(cmPkeyFields.get(u))));
          }
          ejbCreator.pkFieldRWs = cmPkeyFieldslist;
          ejbCreator.ClobFieldRWlist = clobFieldRWlist;
          ejbCreator.ClobSelectSQL = ClobSelectSQL;
          ejbCreator.ClobUpdateSQL = ClobUpdateSQL;
        }
        if (cmBlobFieldColNames.size() != 0) {
          if(cmPkeyFieldslist.size() == 0){
            for(int u =0; u <cmPkeyFields.size();u++){
              cmPkeyFieldslist.add(cmFieldRWs.get(cmFields.indexOf(cmPkeyFields.get(u))));
            }
            ejbCreator.pkFieldRWs = cmPkeyFieldslist;
          }
          ejbCreator.BlobFieldRWlist = blobFieldRWlist;
          ejbCreator.BlobSelectSQL = BlobSelectSQL;
          ejbCreator.BlobUpdateSQL = BlobUpdateSQL;
        }

        // Relationships
        added = false;
        // The creator's RW list is the insert's regular RWs followed by the CMR RWs of type 1 and
        // 2 relations.
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);
          if(relation.getRelationType() == 1 ||
             relation.getRelationType() == 2){
            fieldRWlist.add(relation.getFieldRW());
          }
        }
        ejbCreator.fieldRWs = fieldRWlist;

        ejbCreator.checker = persistenceChecker;
      }
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3465, ex);
    }

  }

  /**
   * CMP 1.x gets one DELETE by key. CMP 2.x gets an EJBRemover whose first statement deletes the
   * bean row, followed by one delete per type 4 relation table, matching this side's columns.
   */
  private void generateEJBRemoveSQL() throws EJBSQLGeneratorException{
    try {
      // Example: "DELETE FROM T WHERE ID = ? "; the space comes from the start of whereClause.
      ejbRemoveSQL = "DELETE FROM " + tableName + whereClause;

      if(cmpVersion == 2){
        ArrayList removeSQLs = new ArrayList();
        ejbRemover = new EJBRemover();
        ejbRemover.pkeyFieldRWs = pkeyFieldRWlist;

        removeSQLs.add(ejbRemoveSQL);

        // removeFieldIdx lists the CMR index of every relation, whatever its type; casDelFieldIdx
        // lists only those whose other side is marked cascade-delete.
        ArrayList removeIdx = new ArrayList();
        ArrayList casdelIdx = new ArrayList();
        for(int i=0; i<bSchema.relations.size(); i++){
          EJBRelationshipDescriptor relation =
              (EJBRelationshipDescriptor)bSchema.relations.elementAt(0 + i);

          removeIdx.add(relation);

          if(relation.getRelationType() == 4){
            String whereClause1 = " WHERE ";
            for(int j=0; j<relation.myfkeyColNames.size(); j++){
              if (j > 0) {
                whereClause1 += " AND ";
              }

              whereClause1 =
                  whereClause1 +
                  relation.myfkeyColNames.get(j) + " = ? ";
            }

            removeSQLs.add("DELETE FROM " + relation.getRelationTableName() + whereClause1);

          }

          if(relation.getPair().isCascadeDelete()){
            casdelIdx.add(relation);
          }
        }

        ejbRemover.ejbRemoveSQL = (String[])removeSQLs.toArray(new String[0]);
        ejbRemover.removeFieldIdx = new int[removeIdx.size()];
        for(int i=0; i<removeIdx.size(); i++){
          ejbRemover.removeFieldIdx[i] = ((EJBRelationshipDescriptor)removeIdx.get(i)).
              getFieldRW().getIndex();
        }

        ejbRemover.casDelFieldIdx = new int[casdelIdx.size()];
        for(int i=0; i<casdelIdx.size(); i++){
          ejbRemover.casDelFieldIdx[i] = ((EJBRelationshipDescriptor)casdelIdx.get(i)).
              getFieldRW().getIndex();
        }
      }


    } catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3648, ex);
    }
  }

  /**
   * Builds finder SQL. CMP 1.x turns each declared query into a key SELECT with a WHERE; CMP 2.x
   * compiles each EJB-QL query into an EJBSelector and checks the return types of single-object
   * finders.
   */
  private void generateEJBFindSQLs() throws EJBSQLGeneratorException {
    try {
      // Example: key column ID in table T gives "SELECT ID FROM T".
      String findClause = "SELECT ";
      for (int i = 0; i < cmPkeyFields.size(); i++) {
        if (i > 0) {
          findClause += " , ";
        }
        findClause +=
            cmFieldColNames.get(cmFields.indexOf(cmPkeyFields.get(i)));
      }
      findClause += " FROM " + tableName;
      String forUpdateString = "";
      // Finders lock only for sub-engine type 4 with an engine type other than 1, whereas loads
      // also lock for sub-engine type 2.
      if (deployD.getEngineType() != 1 &&
          deployD.getSubEngineType() == 4) {
        forUpdateString = " FOR UPDATE";
      }

      if(cmpVersion != 2){
        for (int i = 0; i < findMethods.size(); i++) {
          // finderSQLInput for concrete to build findSQLs
          ArrayList findIndex = new ArrayList();
          findSQLInputs.add(findIndex);

          // In CMP 1.x, findMethods and dbInfo.findSQLs share indexes, so entry i is this method's
          // query. findByPrimaryKey ignores it and uses the key where clause.
          if ( ( (Method) findMethods.get(i)).getName().equals(
              "findByPrimaryKey")) {
            findSQLs.add(findClause + whereClause + forUpdateString);
          }
          else {
            // An empty query selects every key in the table.
            if (dbInfo.findSQLs.get(i).equals("")) {
              findSQLs.add(findClause + forUpdateString);
            }
            else {

                // For example, "NAME = ?1" becomes "SELECT ID FROM T WHERE NAME = ?" with input
                // indexes [1].
                String sql = convertSQL((String) dbInfo.findSQLs.get(i),
                                        findIndex);
                findSQLs.add(findClause + " WHERE " + sql + forUpdateString);
            }
          }
        }
      }else{

        ArrayList selectorList = new ArrayList();
        ejbQLs = new ArrayList();

        for (int i = 0; i < findMethods.size(); i++) {
          EJBQLHandler handler = new EJBQLHandler();
          Method m = (Method) findMethods.get(i);

          // The EJB-QL and return-type flag are found by method name: findByPrimaryKey was
          // skipped, so indexes here differ from those in dbInfo.findMethods.
          String ejbQL = (String)dbInfo.findSQLs.get(dbInfo.findMethods.indexOf(MethodConvertor.getName(m)));
          ejbQLs.add(ejbQL);
          boolean returnType = dbInfo.getEJBQLReturnTypes()[dbInfo.findMethods.indexOf(MethodConvertor.getName(m))];
          Class returnClass = m.getReturnType();
          // Single-object finders, which do not return a Collection, must return this bean's own
          // local or remote interface, or fail with 3649; any other type fails with 3650. Methods
          // not named find... skip the check.
          if (!(collectionClass != null ? collectionClass : (collectionClass = classForName("java.util.Collection"))).isAssignableFrom(returnClass)
        		  && m.getName().startsWith("find")) {
            if((ejbLocalObjectClass != null ? ejbLocalObjectClass : (ejbLocalObjectClass
                = classForName("javax.ejb.EJBLocalObject"))).isAssignableFrom(returnClass)) {
              if(!returnClass.getName().equals(deployD.getEJBLocalObjectClassName()))
                throw new EJBSQLGeneratorException(3649);
            }
            // remote object
            else if((ejbObjectClass != null ? ejbObjectClass : (ejbObjectClass
                = classForName("javax.ejb.EJBObject"))).isAssignableFrom(returnClass)) {
              if(!returnClass.getName().equals(deployD.getEJBObjectClassName()))
                throw new EJBSQLGeneratorException(3649);
            }
            else {
              throw new EJBSQLGeneratorException(3650);
            }
          }

          handler.generate(mSchema, deployD.getBeanName(), m,
                           ejbQL, returnType, dbInfo.getDBVendor());

          // add forUpdateString
          handler.ejbSelector.addSQL(forUpdateString);

          selectorList.add(handler.ejbSelector);
        }

        ejbSelectors = (EJBSelector[])selectorList.toArray(new EJBSelector[0]);
        // CMP 2.x keeps only one plain SQL string: the findByPrimaryKey query.
        findSQLs.add(findClause + whereClause + forUpdateString);
      }
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3466, ex);
    }
  }

  // ?1, ?2 --> ?, ?
  private String convertSQL(String sql, ArrayList indexList) throws
      Exception {
    // Rewrites numbered placeholders to plain '?' and records which parameter each binds. For
    // example, "A = ?2 AND B = ?1" gives "A = ? AND B = ?" with [2, 1], while "A = ? AND B = ?"
    // gives [1, 2]. Mixing the two styles throws.
    String convertSQL = "";
    int type = 0; // type 0:null, 1:'?',2:'?num'
    int count = 0;
    int begin;
    char[] chars = sql.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '?') {
        begin = i + 1;
        // The begin < length check guards the look-ahead when '?' is the last character.
        if ( (begin < chars.length) && isNumber(chars[i + 1])) {
          // i moves to the last digit, so the loop's i++ continues after the number. For example,
          // "?12 " with '?' at index 2 ends at 4, and substring(3, 5) is "12".
          i = endPositionOfNumber(chars, begin);
          if (type == 1) {
            throw new Exception("invalid SQL Format Error : " + sql);
          }
          type = 2;
          indexList.add(new Integer(sql.substring(begin, i + 1)));
        }
        else {
          if (type == 2) {
            throw new Exception("invalid SQL Format Error : " + sql);
          }
          type = 1;
          count++;
          indexList.add(new Integer(count));
        }
        convertSQL += "?";
      }
      else {
        convertSQL += chars[i];
      }
    }

    return convertSQL;
  }

  // index of the last digit of the number starting at startIndex
  private int endPositionOfNumber(char[] chars, int startIndex) {
    // Returns the last array index when the number runs to the end of the array; otherwise it
    // steps back one from the first non-digit. Callers pass a start position that holds a digit.
    while (isNumber(chars[startIndex])) {
      if (startIndex == (chars.length - 1))
        return startIndex;
      startIndex++;

    }
    startIndex--;
    return startIndex;
  }

  /**
   * Plain digit test for '0' to '9'; the non-short-circuit '|' gives the same result as '||' here.
   */
  private boolean isNumber(char num) {
    return (num == '0') | (num == '1') | (num == '2') | (num == '3') |
        (num == '4') |
        (num == '5') | (num == '6') | (num == '7') | (num == '8') |
        (num == '9');
  }

  /**
   * CMP 1.x selects every CMP column; CMP 2.x selects only the key columns, as in "SELECT ID FROM
   * T".
   */
  private void generateCachingSQL() throws
      EJBSQLGeneratorException {
    cachingSQL = "SELECT ";
    try {
      if(cmpVersion != 2){
        for (int i = 0; i < cmFields.size(); i++) {
          if (i > 0) {
            cachingSQL += " , ";
          }
          cachingSQL += cmFieldColNames.get(i);
        }
      }else{
        // Pkey field only
        for (int i = 0; i < cmPkeyFields.size(); i++) {
          if (i > 0) {
            cachingSQL += " , ";
          }
          cachingSQL = cachingSQL +
              cmFieldColNames.get(cmFields.indexOf(cmPkeyFields.get(i)));
        }
      }
    }
    catch (Throwable ex) {
      throw new EJBSQLGeneratorException(3467, ex);
    }
    cachingSQL += " FROM " + tableName;
  }

  /**
   * Publishes the results into dbInfo, replacing the name lists with the CMPField, Field and
   * Method lists built here. In CMP 2.x the new findMethods no longer lists findByPrimaryKey.
   */
  private void updateEJBDBInfo() throws EJBSQLGeneratorException{
    dbInfo.setTableName(tableName);
    dbInfo.cmFields = cmFields;
    dbInfo.cmFieldColNames = cmFieldColNames;
    dbInfo.cmFieldTypes = cmFieldTypes;
    dbInfo.cmPkeyFields = cmPkeyFields;
    dbInfo.cmNPkeyFields = cmNPkeyFields;
    dbInfo.pkeyClassFields = pkeyClassFields;
    dbInfo.findMethods = findMethods;

    // For CMP 1.x, ejbQLs must be taken before dbInfo.findSQLs is replaced with generated SQL.
    // For CMP 2.x, generateEJBFindSQLs fills ejbQLs in findMethods order, which printFindMethods2
    // reads.
    if (cmpVersion != 2) ejbQLs = dbInfo.findSQLs;
    dbInfo.findSQLs = findSQLs;

    dbInfo.findSQLInputs = findSQLInputs;
    dbInfo.setCreateTableSQL(createTableSQL);
    dbInfo.setDeleteTableSQL(deleteTableSQL);

    if(cmpVersion == 2){
      dbInfo.setEJBCreator(ejbCreator);
      dbInfo.setEJBRemover(ejbRemover);
      dbInfo.setEJBLoader(ejbLoaders);
      dbInfo.setEJBStorer(ejbStorers);
      dbInfo.setEJBSelector(ejbSelectors);
    }else{
      dbInfo.setEJBCreateSQL(ejbCreateSQL);
      dbInfo.setEJBRemoveSQL(ejbRemoveSQL);
      dbInfo.setEJBLoadSQL(ejbLoadSQL);
      dbInfo.setEJBStoreSQL(ejbStoreSQL);
    }

    dbInfo.setCachingSQL(cachingSQL);

    dbInfo.setClassLoader(loader);
  }

   /**
    * Null for CMP 1.x, or when no relation shares columns with CMP fields.
    */
   public PersistenceChecker getPersistenceChecker() {
    return persistenceChecker;
  }

  /**
   * Class.forName with one argument uses this class's defining loader. A missing class becomes
   * NoClassDefFoundError, which is unchecked, so the call can sit inside the lazy-initializing
   * expressions.
   */
  static Class classForName(String className) {
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }

}
