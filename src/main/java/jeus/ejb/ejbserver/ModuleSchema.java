package jeus.ejb.ejbserver;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.ejb.container.RelationManager;
import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.ejb.container.persistence.EJBDynamicFinder;

/**
 * Builds the CMP 2.x relationship schema of one module: a BeanSchema per bean, paired relationship
 * descriptors, relation managers, and generated SQL and base classes.
 */
public class ModuleSchema {
    // descriptor of the module whose schema is generated
    public EJBModDescriptor moduleD;

    public Hashtable entities = new Hashtable();	// (key, value) = (String ejbName, BeanSchema bSchema)
    
    public final static String defaultLocalHomeClassName   = "jeus.ejb.bean.objectbase.DefaultLocalHome";
    public final static String defaultLocalObjectClassName = "jeus.ejb.bean.objectbase.DefaultLocalObject";

    /** Entity schemas by CMP version, as the engine reads them: 2.x beans are entitiesCMP2. */
    public Hashtable entitiesCMP2 = entities;
    public Hashtable entitiesCMP1 = new Hashtable();

    public ModuleSchema(EJBModDescriptor moduleD) {
	this.moduleD = moduleD;
    }

    /**
     * The schema of a deployed module archive: the bean descriptors are read from its
     * META-INF/ejb-jar.xml.
     */
    public ModuleSchema(String moduleName, jeus.deploy.archivist.FileArchive jarArchive,
			jeus.deploy.archivist.FileArchive clientViewArchive, ClassLoader loader) throws Exception {
	this(readModule(jarArchive, moduleName));
	Enumeration e = moduleD.getBeanList().elements();
	while (e.hasMoreElements()) {
	    Object next = e.nextElement();
	    if (next instanceof EJBEntityDescriptor && ((EJBEntityDescriptor) next).getEJBDBInfo() != null)
		((EJBEntityDescriptor) next).getEJBDBInfo().setClassLoader(loader);
	}
    }

    /** The engine descriptor of a module archive, from its META-INF/ejb-jar.xml. */
    public static EJBModDescriptor readModule(jeus.deploy.archivist.AbstractArchive archive, String moduleName)
	    throws Exception {
	java.io.InputStream in = archive.getEntry("META-INF/ejb-jar.xml");
	if (in == null)
	    throw new EJBServerException(3472, "META-INF/ejb-jar.xml");
	try {
	    jeus.descriptor.tool.EJBModuleDescriptor standard = (jeus.descriptor.tool.EJBModuleDescriptor)
		new jeus.tool.common.xml.EJBModuleDescriptorConverter().load(in);
	    // the JEUS settings of the beans (CMP schema, data source) from META-INF/jeus-ejb-dd.xml,
	    // as the module compiler reads them
	    EJBModDescriptor jeusD = null;
	    java.io.InputStream jeusIn = archive.getEntry("META-INF/jeus-ejb-dd.xml");
	    if (jeusIn != null) {
		try {
		    jeusD = (EJBModDescriptor) new jeus.tool.common.xml.EJBDescriptorConverter().load(jeusIn);
		} finally {
		    jeusIn.close();
		}
	    }
	    return standard.toEJBModDescriptor(jeusD, moduleName);
	} finally {
	    in.close();
	}
    }

    /**
     * Generates the schema of the CMP 2.x beans of beanPairs and hands each its descriptor.
     * Returns the beans that failed (none: a failure fails the whole module).
     */
    /**
     * As the five-argument form; the generator of automatic keys is asked for the key classes of
     * the CMP beans that have one.
     */
    public java.util.List generateModuleSchema(java.util.List beanPairs, java.util.List relationPairs,
		boolean fastDeploy, boolean compileAllBeans, boolean isOnlyGenerating,
		jeus.ejb.compiler.JavaCompilerInvoker compiler,
		jeus.ejb.ejbserver.ejbsourcegenerator.EJBPkeyGenerator keyGenerator) throws Exception {
	java.util.List failed = generateModuleSchema(beanPairs, relationPairs, fastDeploy, compileAllBeans, isOnlyGenerating);
	if (keyGenerator != null) {
	    for (int i = 0; i < beanPairs.size(); i++) {
		Object pair = beanPairs.get(i);
		if (pair instanceof jeus.xml.binding.ejbHelper.CMEntityBeanPair
			&& ((jeus.xml.binding.ejbHelper.CMEntityBeanPair) pair).isAutoKeyGenerator())
		    keyGenerator.generate((jeus.xml.binding.ejbHelper.CMEntityBeanPair) pair, fastDeploy);
	    }
	}
	return failed;
    }

    public java.util.List generateModuleSchema(java.util.List beanPairs, java.util.List relationPairs,
		boolean fastDeploy, boolean compileAllBeans, boolean isOnlyGenerating) throws Exception {
	generateModuleSchema(fastDeploy);
	for (int i = 0; i < beanPairs.size(); i++) {
	    Object pair = beanPairs.get(i);
	    if (pair instanceof jeus.xml.binding.ejbHelper.CMEntityBeanPair) {
		jeus.xml.binding.ejbHelper.CMEntityBeanPair cmp = (jeus.xml.binding.ejbHelper.CMEntityBeanPair) pair;
		BeanSchema bs = (BeanSchema) entities.get(cmp.getBeanName());
		if (bs != null)
		    cmp.setEntityDescriptor(bs.desc);
	    }
	}
	return new java.util.ArrayList();
    }

    /* Steps to generate the module schema:
       1. add a beanSchema for each CMP 2.x entity bean in the module
       2. add a relation for each relation found in the ejb-relations section of the descriptor
       3. fill up the relation information, create the relation managers and generate the code
    */
    public void generateModuleSchema(boolean fastDeploy) throws Exception {
	// STEP 1: pick up any CMP 2.x bean from moduleD.beans and add to entities
	Enumeration e = moduleD.getBeanList().elements();
	while (e.hasMoreElements()) {
	    Object next = e.nextElement();
	    // Only container-managed entity beans with a CMP version above 1 get a schema. A relation
	    // naming any other bean fails in step 2 with 3584.
	    if (next instanceof EJBEntityDescriptor &&
		((EJBEntityDescriptor) next).isConManaged() &&
		((EJBEntityDescriptor) next).getCMPVersion() > 1)
		{
		entities.put(((EJBDescriptor) next).getBeanName(), new BeanSchema((EJBEntityDescriptor) next, this));
	    }
	}

	// set the default local home and local object for no local home and
	// local object bean
	Enumeration e1 = entities.elements();
	while (e1.hasMoreElements()) {
	    EJBEntityDescriptor desc = ((BeanSchema) e1.nextElement()).desc;
	    // When the local home name is empty, the local object name is overwritten with the default
	    // as well, even if one was set.
	    if (desc.getEJBLocalHomeClassName().equals("")) {
		desc.setEJBLocalHomeClassName(defaultLocalHomeClassName);
		desc.setEJBLocalObjectClassName(
			defaultLocalObjectClassName);
	    }
	}
	    
	// STEP 2: for each relation in moduleD.relations --
	// 	   take its two EJBRelationshipDescriptors
	//         and add them to the corresponding BeanSchema.relations.
	Enumeration e2 = moduleD.getRelations().elements();
	while (e2.hasMoreElements()) {
	    // Each relation must hold at least two elements; only the first two are read.
	    Vector relation = (Vector) e2.nextElement();	// Vector of two EJBRelationshipDescriptors
	    EJBRelationshipDescriptor desc1 = (EJBRelationshipDescriptor) relation.elementAt(0);
	    EJBRelationshipDescriptor desc2 = (EJBRelationshipDescriptor) relation.elementAt(1);

	    // determine the type of this relation and set the RelationType for both the related sides.
	    if (!(desc1.isMany()) && !(desc2.isMany())) {
		// when neither side is many, the side with foreign-key columns gets type 1.
		if (desc1.fkeyMapColNames.size() != 0) {
		    // When neither side is many, the side whose fkeyMapColNames is non-empty gets type 1
		    // and owns the foreign key. If desc1 has none, desc2 gets type 1 even when it has none
		    // either.
		    desc1.setRelationType( 1 );
		    desc2.setRelationType( 0 );
		}
		else {
		    desc1.setRelationType( 0 );
		    desc2.setRelationType( 1 );
		}
	    }
	    else if (!(desc1.isMany()) &&  (desc2.isMany())) {
		// Type 3 is the single side, and its CMR field is a collection. Type 2 is the many side,
		// which holds the foreign key. Types 4 and 5 are many-to-many; only type 4 builds the
		// relation table.
		desc1.setRelationType( 3 );
		desc2.setRelationType( 2 );
	    }
	    else if ( (desc1.isMany()) && !(desc2.isMany())) {
		desc1.setRelationType( 2 );
		desc2.setRelationType( 3 );
	    }
	    else {
		desc1.setRelationType( 4 );
		desc2.setRelationType( 5 );
	    }
	
	    // set the related TargetEJBName and the Pair Descriptor for each sides.
	    desc1.setTargetEJBName( desc2.getEJBName() );
	    // The links are set in both directions, because step 3 reads the pair of one side to fill
	    // in the other.
	    desc1.setPair( desc2 );
	    desc2.setTargetEJBName( desc1.getEJBName() );
	    desc2.setPair( desc1 );

	    // add each EJBRelationshipDescriptors to corresponding BeanSchema 
	    BeanSchema bSchema = (BeanSchema) entities.get( desc1.getEJBName() );
	    // Both ends must be beans picked up in step 1. desc1 is already added to its schema when
	    // the check on desc2 fails.
	    if (bSchema == null)
		throw new EJBServerException(3584, desc1.getEJBName());
	    bSchema.relations.add( desc1 );

	    bSchema = (BeanSchema) entities.get( desc2.getEJBName() );
	    if (bSchema == null)
		throw new EJBServerException(3584, desc2.getEJBName());
	    bSchema.relations.add( desc2 );
	}
	    
	// sort each Beanschemas's relations into the right order for the RelationManager.
	// set CMR Field Name of each relation.
	// get Primary key field information of each bean.
	Enumeration e3 = entities.keys();
	// All beans are sorted and checked before any pre-generation. Step 3 numbers CMR fields in
	// this sorted order.
	while(e3.hasMoreElements()) {
	    String ejbName = (String) e3.nextElement();
	    BeanSchema bSchema = (BeanSchema) entities.get(ejbName);
	    bSchema.sortRelations();	// make a final order of relations
	    bSchema.setCMRFieldName();	// assign the CMR Field corresponding to each relations 
	    bSchema.sqlGen.getPkeyFieldInfo(); // check pkey field is valid
        }

	Enumeration e4 = entities.keys();
	while (e4.hasMoreElements()) {
	    String ejbName = (String) e4.nextElement();
	    BeanSchema bSchema = (BeanSchema) entities.get(ejbName);
	    bSchema.sqlGen.preGenerateCode(); // preGeneration : creation all SQL statements which is used in CMP
        }

	// STEP 3: for each relation
	//         fill up the set up table (RelationshipDescriptor.FieldRW, etc)
	//         that is used by the RelationManager for maintaining the relation.
	Enumeration e5 = entities.keys();
	while(e5.hasMoreElements()) {
	    String ejbName = (String) e5.nextElement();
	    BeanSchema bSchema = (BeanSchema) entities.get(ejbName);
	    try {
		// Both counters are per bean and shared by all of its relations. For example, two
		// relations whose targets have two-column keys name defaulted columns fkey0 to fkey3. The
		// count advances even when a mapped name is used.
		int fkeyColNum=0, fkeyTableNum=0;
		// CMR field indexes start after the CM fields. With 5 CM fields, the first relation gets 5
		// and the next 6.
		int cmrfieldIdx = bSchema.desc.getEJBDBInfo().cmFields.size();

		for (int k=0; k<bSchema.relations.size(); k++) {

		    EJBRelationshipDescriptor rdesc = (EJBRelationshipDescriptor) bSchema.relations.elementAt(k);
		    int relationType = rdesc.getRelationType();
		    // dbInfo describes the target bean. The type-4 branch below swaps it and then restores
		    // it.
		    EJBDBInfo dbInfo = ( ((BeanSchema) entities.get(rdesc.getTargetEJBName())).desc ).getEJBDBInfo();
		    // fill out the foreign column names from the primary keys of the target bean
		    // PK and the related FKs may have different names
		    if (relationType == 1 || 
			relationType == 2 ||
			relationType == 4) {

			for (int i=0; i<dbInfo.cmPkeyFields.size(); i++) {
			    // if <foreign-key-name> exists for any column, match the pair for using the column name.
			    int idx = rdesc.fkeyMapFieldNames.indexOf( dbInfo.cmPkeyColNames.get(i) );
			    if (idx != -1) {
				rdesc.fkeyColNames.add( rdesc.fkeyMapColNames.get(idx) );
			    }
			    // otherwise, make a default fkey name. 
			    else {
				// The default is recorded in both map lists, so the three lists stay aligned by
				// position.
				rdesc.fkeyMapFieldNames.add( dbInfo.cmPkeyColNames.get(i) );
				String defaultColumnName = "fkey" + fkeyColNum;
				rdesc.fkeyMapColNames.add( defaultColumnName );
				rdesc.fkeyColNames.add( defaultColumnName );
			    }
			    // append the java type ID corresponding to the SQL column of each fkey
			    rdesc.fkeyColTypeIDs.add( 
				    dbInfo.cmFieldTypes.get(dbInfo.cmFields.indexOf(dbInfo.cmPkeyFields.get(i))));
			    fkeyColNum++;
			}
			// for relation types 1 and 2, the FK columns are in this bean's own table
			if (relationType == 1 || 
			    relationType == 2 )
			    rdesc.setRelationTableName(bSchema.desc.getEJBDBInfo().getTableName());
		    }

		    // for relation type 4, fill out the foreign column information of its own side
		    // and determine the relation table name.
		    if (relationType == 4 ) {
			// set up the foreign column information for its own EJB
			dbInfo = bSchema.desc.getEJBDBInfo();
			// This bean's own key columns are mapped through the pair's foreign-key map. Unmatched
			// names fall back to this bean's column name and are added to the pair's map.
			for (int i=0; i<dbInfo.cmPkeyFields.size(); i++) {
			    int idx = dbInfo.cmFields.indexOf( dbInfo.cmPkeyFields.get(i));
			    Object namefrom = dbInfo.cmPkeyColNames.get(i);
			    // if <foreign-key-name> exists for any column, match the pair for using the column name.
			    int idx2 = rdesc.getPair().fkeyMapFieldNames.indexOf( namefrom );
			    if (idx2 != -1) {
				rdesc.myfkeyColNames.add( rdesc.getPair().fkeyMapColNames.get(idx2) );
			    }
			    // otherwise, use the column name of the pkey field. 
			    else {
				Object defaultColumnName = dbInfo.cmFieldColNames.get(idx);
				EJBRelationshipDescriptor pair = rdesc.getPair();
				pair.fkeyMapColNames.add( defaultColumnName );
				pair.fkeyMapFieldNames.add( namefrom );
				rdesc.myfkeyColNames.add( defaultColumnName );
			    }
			    // append the java type ID corresponding to the SQL column of each fkey
			    rdesc.myfkeyColTypeIDs.add( dbInfo.cmFieldTypes.get(idx) );
			}
			// make up a default relation table name if none is given
			String tableName = rdesc.getRelationTableName();
			// For example, a bean named "OrderLineItemBean" gives "OrderLineItemBeanft0", 20
			// characters, which is cut to the last 15: "LineItemBeanft0". The table counter
			// advances only when a default name is made.
			if (tableName.equals("")) {
			    tableName = ejbName + "ft" + fkeyTableNum;
			    fkeyTableNum++;

			    // if the table name is longer than 15, delete the front characters
			    if (tableName.length() > 15)
				tableName = tableName.substring(tableName.length()-15);	
			}
			rdesc.setRelationTableName(tableName);

			// restore the EJBDBInfo of the opposite side
			dbInfo = ( ((BeanSchema) entities.get(rdesc.getTargetEJBName())).desc ).getEJBDBInfo();
		    }

		    // finally, set up the CMR field reader/writer of this relation
		    CMRFieldRW frw = new CMRFieldRW();
		    // The reader/writer describes the target bean's key, since dbInfo points at the target
		    // here.
		    frw.fieldIdx = cmrfieldIdx++;
		    // The two hash codes are summed in int arithmetic, which wraps on overflow.
		    frw.pairInterfaceHash = moduleD.getApplicationModuleName().hashCode() +
			rdesc.getTargetEJBName().hashCode();
		    // Types 3, 4 and 5 are collections.
		    frw.isCollection = relationType >= 3;
		    if (frw.isCollection)
			frw.isSet = rdesc.isSet();
		    if (dbInfo.isPkeyField())
		    	frw.keyClass = null;
		    else {
		    	frw.keyClass = dbInfo.getPkeyClass();
			frw.keyClassFields = (Field[]) dbInfo.pkeyClassFields.toArray(new Field[0]);
		    }
		    // Column names are set only for types 1 and 2, whose foreign-key columns are in this
		    // bean's own table.
		    if (relationType == 1 || 
			relationType == 2)
			frw.keyClassColNames = (String[]) rdesc.fkeyColNames.toArray(new String[0]);

		    frw.keyClassColTypeIDs = dbInfo.getCMPkeyFieldTypeIDs();
		    frw.moduleName = moduleD.getApplicationModuleName();
		    frw.beanName =  rdesc.getTargetEJBName();
		    rdesc.setFieldRW(frw);

		}
	    } catch (Throwable t) {
		// Any failure is reported with the bean name, and later beans are not processed.
		throw new EJBServerException( 3589, ejbName, t );
	    }
	}	

	// create a relation manager for each bean that includes relations, and set the
	// relation manager to each EJBEntityDescriptor of the module.
	Enumeration e6 = entities.keys();
	while (e6.hasMoreElements()) {
	    String ejbName = (String) e6.nextElement();
	    BeanSchema bSchema = (BeanSchema) entities.get(ejbName);
	    EJBRelationshipDescriptor[] rdescs = new EJBRelationshipDescriptor[bSchema.relations.size()];
	    for (int k=0; k<bSchema.relations.size(); k++)
		rdescs[k] = (EJBRelationshipDescriptor) bSchema.relations.elementAt(k);
	    // The CM field count passed here is the same base used for the CMR indexes in step 3.
	    RelationManager rMan = new RelationManager(rdescs, bSchema.desc.getEJBDBInfo().cmFields.size());
	    bSchema.desc.setRelationManager(rMan);

	    // if InstantQL is enabled, create EJBDynamicFinder and append it to the EJBEntityDescriptor.
	    if (bSchema.desc.isEnableInstantQL()) {
		EJBDynamicFinder finder = new EJBDynamicFinder(this, ejbName, bSchema.desc.getEJBDBInfo().getDBVendor());
		bSchema.desc.setEJBDynamicFinder(finder);
	    }
	}
	
	// Post-generation runs only after every bean has its relation manager and finder.
	Enumeration e7 = entities.keys();
	while(e7.hasMoreElements()) {
	    String ejbName = (String) e7.nextElement();
	    ((BeanSchema) entities.get(ejbName)).sqlGen.postGenerateCode(); // postGeneration
        }
	
	// generate the ejb beanclass-base
	Enumeration e8 = entities.keys();
	while(e8.hasMoreElements()) {
	    String ejbName = (String) e8.nextElement();
	    BeanSchema bSchema = (BeanSchema) entities.get(ejbName);
	    bSchema.sourceGen.generateCMPBaseClass(moduleD.getApplicationModuleName(),
									fastDeploy,
									bSchema.sqlGen.getPersistenceChecker(), true);
        }

	// Base-implementation post-processing runs only after every base class is generated.
	Enumeration e9 = entities.keys();
	while(e9.hasMoreElements()) {
	    String ejbName = (String) e9.nextElement();
	    ((BeanSchema) entities.get(ejbName)).sqlGen.postGenerateBaseImpl(); // for cmpbase post treatments
	}
    }
}
