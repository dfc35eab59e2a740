/*
 * Generates EJB deployment descriptors by reflection. It scans the loaded classes for
 * message-driven beans and for home interfaces, follows each home to its interface and then to a
 * bean class, and records each bean twice: in an ejb-jar model (desc) and in a JEUS model
 * (modDesc), with defaults read from the JeusDDStatic option table. After the scan it gives each
 * bean a Required container transaction, infers relationships and CMR fields among entities with
 * local interfaces, and turns those into JEUS relation mappings. write0 then converts both models
 * and saves them as XML in the destination directory. The two models are shared instance state, so
 * initDescriptors must run before the lookup helpers, and the relationship steps need modDesc's
 * bean list to be set first.
 */
package jeus.tool.ddinit;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.ejb.EJBRelationshipDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.descriptor.tool.AssemblyDescriptor;
import jeus.descriptor.tool.BeanDescriptor;
import jeus.descriptor.tool.CmpField;
import jeus.descriptor.tool.CmrField;
import jeus.descriptor.tool.ContainerTransaction;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EJBRelation;
import jeus.descriptor.tool.EJBRelationshipRole;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.MessageDrivenDescriptor;
import jeus.descriptor.tool.QueryDescriptor;
import jeus.descriptor.tool.RelationshipsDescriptor;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBModuleDescriptorConverter;
import jeus.tool.ddinit.ui.rowui.DDChoiceItem;

import org.apache.tools.ant.Project;

/**
 * JeusDDInit performs two actions. It locates all the EJBs in the specified
 * directory, using reflection, and writes the appropriate deployment
 * descriptors for those beans. The resulting module contains all of the EJBs
 * found.
 */
public class JeusDDInit extends jeus.util.JeusBaseDDInit {
	
	///////////////////////////////////////////////////////
	// FIELDS
	//////////////////////////////////////////////////////

	private EJBModuleDescriptor desc;
	
	/**
	 * desc holds the ejb-jar model and modDesc the JEUS model. initDescriptors replaces both. The
	 * relation and CMR helpers find JEUS descriptors through modDesc's bean list. write0 later
	 * replaces modDesc with the model converted from desc before saving it.
	 */
	private EJBModDescriptor modDesc;

	///////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////

	public JeusDDInit() throws IOException {
		super();
	}

	public JeusDDInit(File baseDir) throws IOException {
		super(baseDir);
	}
	
	public JeusDDInit(File baseDir, File packageName) throws IOException {
		super(baseDir, packageName);
	}

	///////////////////////////////////////////////////////
	// Bean interfaces/classes
	//////////////////////////////////////////////////////
	
	static Class enterpriseBeanClass;
	
	/**
	 * Each of these class handles starts null and is filled on first use by the inline pattern x
	 * == null ? (x = classForName(...)) : x, so every API class is resolved once and shared by all
	 * instances. classForName resolves through the loader of this class, not through the inherited
	 * classLoader field.
	 */
	static Class messageDrivenBeanClass;
	
	static Class ejbHomeClass;
	
	static Class ejbLocalHomeClass;
	
	static Class ejbLocalObjectClass;
	
	static Class sessionBeanClass;
	
	static Class entityBeanClass;
	
	static Class entityContextClass;
	
	/**
	 * collectionClass and setClass are read only in usageMap, where they pick out
	 * collection-valued parameters and getters.
	 */
	static Class collectionClass;
	
	static Class setClass;
	
	///////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////

	private Class beanFromRemote(Class remoteIntf) {

		// Finds the bean class behind a home's remote or local interface. A candidate from the
		// inherited class list must be an enterprise bean in the same package that has a public
		// method for every method the interface declares. The candidate named after the interface
		// plus "Bean" wins; otherwise the first candidate is used. For com.acme.Order,
		// com.acme.OrderBean is preferred over any other matching class. Returns null when nothing
		// fits.
		Class beanClass = null;
		int index;
		// A name without a dot keeps its whole text here, so the package test below then compares
		// whole names.
		String remotePkg = remoteIntf.getName();
		if ((index = remotePkg.lastIndexOf('.')) != -1)
			remotePkg = remotePkg.substring(0, index);

		// We'll keep a vector of candidate classes and
		//  search it shortly to see if we can narrow the choices.
		Vector candidateClass = new Vector();
		
		for (int i = 0; i < classes.size(); i++) {
			Class tmpClass = (Class) classes.get(i);
			String beanPkg = tmpClass.getName();
			if ((index = beanPkg.lastIndexOf('.')) != -1)
				beanPkg = beanPkg.substring(0, index);

			// make sure the class is an enterprise bean (not a test suite class, typically),
			//  that it does declare all the methods in the remote interface,
			//  and that it lives in the same package as the remote interface.
			if ((enterpriseBeanClass == null ? 
					(enterpriseBeanClass = classForName("javax.ejb.EnterpriseBean")) : enterpriseBeanClass).isAssignableFrom(tmpClass) 
					&& implementsInterface(tmpClass, remoteIntf) 
					&& remotePkg.equals(beanPkg))
				candidateClass.add(tmpClass);
		}
		
		// Among the candidates, prefer the one named after the remote
		//  interface with a "Bean" suffix. If there are no candidates,
		//  warn the user and guess from the "Bean" and "EJB" naming
		//  conventions.
		if (candidateClass.size() != 0) {
			// Only an exact match on the interface's full name plus "Bean" is taken here;
			// otherwise beanClass stays null and the first candidate is used further down.
			for (int k = 0; k < candidateClass.size(); k++) {
				Class cdClass = (Class) candidateClass.get(k);
				String className = cdClass.getName();
				if (className.equals(remoteIntf.getName() + "Bean")) {
					beanClass = cdClass;
					break;
				}
			}
		} else {
			// With no candidate, the lookup falls back to names alone: interface name + "Bean",
			// then + "EJB", among the loaded classes, without the method check.
			inform("[Warning] Could not find a bean class that declares all the methods contained in the remote interface '" + remoteIntf.getName() + "'");
			Class guessClass;
			if ((guessClass = namedClass(remoteIntf.getName() + "Bean")) != null
					|| (guessClass = namedClass(remoteIntf.getName() + "EJB")) != null) {

				inform("[Warning] Guessing that '" + guessClass.getName() + "' is the bean class for the remote interface '" + remoteIntf.getName()
						+ "'");
				beanClass = guessClass;
			}
		}

		// Reached when candidates exist but none has the preferred name; candidate order follows
		// the inherited class list.
		if (beanClass == null && candidateClass.size() > 0) {
			beanClass = (Class) candidateClass.get(0);
		}

		return beanClass;
	}

	/**
	 * If a datasource-name is given in the option table, build the name from
	 * its choice items. Otherwise, use "DataSource".
	 */
	private String dataSourceName(EntityDescriptor entityDesc) {
		// The "datasource-name" option is a Vector of DDChoiceItem parts. Each part is resolved
		// against this entity by fromDDChoice, and the results are joined with no separator. For
		// example, the parts [literal "jdbc/", ejb-class] for com.acme.OrderBean give
		// "jdbc/orderbean". A missing table, a missing entry or an empty vector gives the default.
		if(JeusDDStatic.OPTION_TABLE != null) {
			Hashtable table = JeusDDStatic.OPTION_TABLE;
			if (table != null) {
				Vector choices = (Vector) table.get("datasource-name");	
				if (choices != null && choices.size() > 0) {
					StringBuffer result = new StringBuffer();
					for (Enumeration enumeration = choices.elements(); enumeration.hasMoreElements();) {
						DDChoiceItem it = (DDChoiceItem) enumeration.nextElement();

						// A part that fails to resolve contributes "none" instead of aborting the
						// whole name.
						String value = fromDDChoice(it, entityDesc);
						result.append(value);
					}

					return result.toString();
				}
			}
		}
		return "DataSource";
	} 

	private String determineFieldType(EntityDescriptor entityDesc, String fieldName) {
		try {
			// Takes a field's type from the bean's public no-argument getter, whose name is built
			// by upper-casing the first letter: "lineItems" gives getLineItems. Any failure (bean
			// class not loadable, no such getter, empty field name) is printed and yields null,
			// which callers treat as an unknown type.
			Class beanClass = classLoader.loadClass(entityDesc.getEJBClass());
			String getterName = "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
			Class[] noParams = new Class[0];
			Method method = beanClass.getMethod(getterName, noParams);
			return method.getReturnType().getName();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private String determineMultiplicity(CmrField cmrField) {
		// A CMR field whose type is exactly java.util.Set or java.util.Collection is "many". Any
		// other type, null included, is "one", and the field's type is then cleared, since
		// cmr-field-type applies only to collection-valued fields.
		String multiplicity = "one";
		String fieldType = cmrField.getCMRFieldType();
		if (fieldType != null && (fieldType.equals("java.util.Set") || fieldType.equals("java.util.Collection"))) {
			multiplicity = "many";
		} else {
			cmrField.setCMRFieldType(null);
		}
		return multiplicity;
	}

	private String determineRelationName(EntityDescriptor entityDesc, EntityDescriptor entityDesc1) {
		try {
			// The relation name is the two interfaces' simple names joined by a hyphen, this
			// entity first: Order and LineItem give "Order-LineItem". The classes are loaded only
			// to get their names, so an interface the loader cannot find makes the result null.
			Class firstRemote = classLoader.loadClass(entityRemote(entityDesc));
			String firstName = firstRemote.getName();
			Class secondRemote = classLoader.loadClass(entityRemote(entityDesc1));
			String secondName = secondRemote.getName();
			int index;
			if ((index = firstName.lastIndexOf('.')) != -1)
				firstName = firstName.substring(index + 1);
			if ((index = secondName.lastIndexOf('.')) != -1)
				secondName = secondName.substring(index + 1);
			return firstName + "-" + secondName;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private String determineRelationshipRoleName(EntityDescriptor entityDesc, EJBRelationshipRole ejbRole,
			EntityDescriptor entityDesc1, EJBRelationshipRole ejbRole1) {
		try {
			// Builds a role name from simple interface names. If ejbRole is many, the second name
			// takes an "s". If both roles are many, both names do and the verb changes. Order and
			// LineItem give "Order-Has-LineItem", "Order-Has-LineItems" or
			// "Orders-Have-LineItems". ejbRole alone gates both steps, so ejbRole1 being many by
			// itself changes nothing. Any exception is printed and yields null.
			Class firstRemote = classLoader.loadClass(entityRemote(entityDesc));
			String firstName = firstRemote.getName();
			Class secondRemote = classLoader.loadClass(entityRemote(entityDesc1));
			String secondName = secondRemote.getName();
			String infix = "-Has-";
			int index;
			if ((index = firstName.lastIndexOf('.')) != -1)
				firstName = firstName.substring(index + 1);
			if ((index = secondName.lastIndexOf('.')) != -1)
				secondName = secondName.substring(index + 1);
			if (ejbRole.getMultiplicity().equalsIgnoreCase("many")) {
				secondName += "s";
				if (ejbRole1.getMultiplicity().equalsIgnoreCase("many")) {
					firstName += "s";
					infix = "-Have-";
				}
			}
			return firstName + infix + secondName;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private EntityDescriptor[] entityBeans() {
		// Copies desc's entity descriptors into a fresh array. A null array from desc gives an
		// empty result, so callers can loop without a null check.
		ArrayList entities = new ArrayList();

		EntityDescriptor [] aEntityDesc = desc.getEntityDescriptors();
			
		if(aEntityDesc != null) {
			for(int i = 0; i < aEntityDesc.length; i++) {
				entities.add(aEntityDesc[i]);
			}
		}

		return (EntityDescriptor[]) entities.toArray(new EntityDescriptor[0]);
	}

	private EntityDescriptor entityForRemote(Class remoteClass) {

		// Matches by full class name against entityRemote, which prefers the local interface.
		// Returns the first entity whose chosen interface is this class, or null for a class that
		// belongs to no entity.
		EntityDescriptor[] aEntityDesc = entityBeans();

		for (int i = 0; i < aEntityDesc.length; i++) {
			EntityDescriptor entityDesc = aEntityDesc[i];

			if (remoteClass.getName().equals(entityRemote(entityDesc)))
				return entityDesc;
		}

		return null;
	}

	private String entityHome(EntityDescriptor entityDesc) {
		// Remote home if set, otherwise local home; the result can still be null. beanHome below
		// uses the opposite order.
		String home = entityDesc.getHomeInterface();
		if (home == null)
			home = entityDesc.getLocalHomeInterface();
		return home;
	}

	private String entityHome(EJBEntityDescriptor ejbEntityDesc) {
		// Same rule over the JEUS descriptor's class names; setSQLInfo uses it to reach a home's
		// finder methods.
		String home = ejbEntityDesc.getEJBHomeClassName();
		if (home == null)
			home = ejbEntityDesc.getEJBLocalHomeClassName();
		return home;
	}
	
	private EJBEntityDescriptor entityJEUSDescriptor(EntityDescriptor entityDesc) {
		// Looks up the JEUS entity descriptor with the same bean name in modDesc's bean list, so
		// modDesc.setBeanList must already have run. Non-entity descriptors with that name are
		// passed over, and null is returned when none matches.
		String ejbName = entityDesc.getEJBName();

		EJBDescriptor[] aejbDesc = (EJBDescriptor[])modDesc.getBeanList().toArray(new EJBDescriptor[0]); 
		
		for(int i = 0; i < aejbDesc.length; i++){
			if(aejbDesc[i] instanceof EJBEntityDescriptor){		
				EJBEntityDescriptor ejbEntityDesc = (EJBEntityDescriptor)aejbDesc[i];
				if(ejbName.equals(ejbEntityDesc.getBeanName())){
					return ejbEntityDesc;
				}
			}
		}
		
		return null;
	}
	
	private EJBDescriptor ejbJEUSDescriptor(BeanDescriptor beanDesc, Vector vBeanList) {
		// Same lookup by bean name, but over every bean kind and over the list initDescriptors is
		// still building, because modDesc has no bean list at that point.
		String ejbName = beanDesc.getEJBName();

		EJBDescriptor[] aejbDesc = (EJBDescriptor[])vBeanList.toArray(new EJBDescriptor[0]); 
		
		for(int i = 0; i < aejbDesc.length; i++){
				if(ejbName.equals(aejbDesc[i].getBeanName())){
					return aejbDesc[i];
				}
		}
		
		return null;
	}
	
	private String entityRemote(EntityDescriptor entityDesc) {
		// Local interface first, remote interface as fallback. Every relationship helper keys
		// entities by this choice, so an entity with both interfaces is matched through its local
		// one.
		String remote = entityDesc.getLocalInterface();
		if (remote == null)
			remote = entityDesc.getRemoteInterface();
		return remote;
	}

	private String fieldColumn(String roleSource, String primkey) {
		// Returns primkey itself when it is one of the entity's CMP field names in the JEUS DB
		// info, otherwise null. setPersistenceType stores field names as column names, so the
		// field name doubles as the column. The role source must name a local entity that has a
		// JEUS descriptor.
		EntityDescriptor entityDesc = namedLocalEntity(roleSource);

		if (primkey != null) {
			EJBEntityDescriptor ejbEntityDesc = entityJEUSDescriptor(entityDesc);
			EJBDBInfo ejbDbInfo = ejbEntityDesc.getEJBDBInfo();
			ArrayList cmFieldsArray = ejbDbInfo.cmFields;

			for (int i = 0; i < cmFieldsArray.size(); i++) {
				String cmField = (String)cmFieldsArray.get(i);
				
				if (primkey.equals(cmField))
					return cmField;
			} 
		}
		return null;
	}

	private CmrField findCMRField(EntityDescriptor entityDesc, EntityDescriptor entityDesc1, HashMap hashmap) {

		// Picks the CMR field on entityDesc that points at entityDesc1. methods holds the
		// usage-map methods linked to entityDesc1's interface. First choice is a CMP field whose
		// name equals, ignoring case, such a get, add or set method's name without its prefix:
		// field "lineItems" matches addLineItems. The chosen field is removed from the CMP fields.
		ArrayList methods = methodsForEntity(hashmap, entityDesc1);
		
		CmpField[] acmpField = entityDesc.getCmpFields(); 

		// If there is a get/add/set method that is the same,
		// use that method.
		for (int i = 0; i < acmpField.length; i++) {
			CmpField cmpField = acmpField[i];
			String fieldName = cmpField.getFieldName();
			for (int j = 0; j < methods.size(); j++) {
				Method method = (Method) methods.get(j);
				
				// get, add and set are all three letters long, so substring(3) strips whichever
				// prefix matched.
				if ((method.getName().startsWith("get") || method.getName().startsWith("add") || method.getName().startsWith("set"))) {
					String suffix = method.getName().substring(3).toLowerCase();
			
					if (fieldName.equalsIgnoreCase(suffix)) {
						CmrField cmrField = new CmrField();
						cmrField.setCMRFieldName(fieldName);
						cmrField.setCMRFieldType(determineFieldType(entityDesc, fieldName));
						removeCMRFromCMP(entityDesc, cmrField);
						inform("Added cmr-field '" + fieldName + "' for " + entityDesc.getEJBName() + " with relation to '"
								+ entityDesc1.getEJBName() + "'");
						return cmrField;
					}
				}
			}
		}

		// Otherwise use the first cmp field whose type is a Set, a Collection or a local interface.
		for (int k = 0; k < acmpField.length; k++) {
			// The fallback ignores entityDesc1 and takes the first CMP field whose getter returns
			// Set, Collection or a local-object type. Once taken, the field is removed from the
			// CMP fields, so a later relation cannot pick it again.
			CmpField cmpField1 = acmpField[k];
			String fieldName1 = cmpField1.getFieldName();
			String fieldType = determineFieldType(entityDesc, fieldName1);
			if (fieldType == null)
				continue;
			if (fieldType.equals("java.util.Set") || fieldType.equals("java.util.Collection") || 
					isLocalRemote(fieldType)) {
				CmrField cmrField1 = new CmrField();
				cmrField1.setCMRFieldName(fieldName1);
				cmrField1.setCMRFieldType(fieldType);
				removeCMRFromCMP(entityDesc, cmrField1);
				inform("Added cmr-field '" + fieldName1 + "' for " + entityDesc.getEJBName() + " with relation to '"
						+ entityDesc1.getEJBName() + "'");
				return cmrField1;
			}
		}

		// There were no good matches
		if (!entityDesc.getEJBName().equals(entityDesc1.getEJBName()))
			inform("Unable to determine CMR field for '" + entityDesc.getEJBName() + "' with relation to '" + entityDesc1.getEJBName() + "'");
		// No match. A self-relation stays silent; other misses are reported. Null leaves the role
		// without a CMR field or multiplicity.
		return null;
	}

	private AssemblyDescriptor getAssemblyDescriptor() {
		// Gives every bean in desc (entities, then sessions, then message-driven beans) one
		// container-transaction over method "*" with attribute Required, so every method of every
		// bean runs in a required transaction. Null descriptor arrays are skipped.
		AssemblyDescriptor assemblyDesc = new AssemblyDescriptor();

		EntityDescriptor[] aEntityDesc = desc.getEntityDescriptors();
		SessionDescriptor[] aSessionDesc = desc.getSessionDescriptors();
		MessageDrivenDescriptor[] aMsgDrivenDesc = desc.getMessageDrivenDescriptors();

		ArrayList beans = new ArrayList();
		
		if(aEntityDesc != null) {
			beans.addAll(Arrays.asList(aEntityDesc));
		}
		
		if(aSessionDesc != null) {
			beans.addAll(Arrays.asList(aSessionDesc));
		}

	    if(aMsgDrivenDesc != null) {
		beans.addAll(Arrays.asList(aMsgDrivenDesc));
	    }
	    
		ArrayList containerTransArray = new ArrayList(beans.size());
		
		for (int i = 0; i < beans.size(); i++) {
			BeanDescriptor beanDesc = (BeanDescriptor) beans.get(i);
			jeus.descriptor.tool.Method method = new jeus.descriptor.tool.Method();
			method.setEJBName(beanDesc.getEJBName());
			method.setMethodName("*");

			ContainerTransaction containerTrans = new ContainerTransaction();
			containerTrans.setTransAttribute("Required");
			containerTrans.setMethods(new jeus.descriptor.tool.Method[] { method });
			containerTransArray.add(containerTrans);
		}

		assemblyDesc.setContainerTransaction((ContainerTransaction[]) containerTransArray.toArray(new ContainerTransaction[0]));
		return assemblyDesc;
	}

	private EJBRelation[] getRelations(EntityDescriptor entityDesc, RelationshipsDescriptor relationDesc) {
		
		// Builds a relation from entityDesc to each distinct interface its usage map references.
		// The other side's CMR field is found through that entity's own usage map.
		ArrayList relations = new ArrayList();
		EJBRelation ejbRelation = null;
		
		HashMap usage = usageMap(entityDesc);
		
		for (Iterator iterator = usageMapClasses(usage); iterator.hasNext();) {
			
			// A referenced class maps back to an entity only through the interface entityRemote
			// chose for it.
			EntityDescriptor otherEntity = entityForRemote((Class) iterator.next());
			
			// getRelationships passes in the descriptor it is still filling. A pair already added
			// while scanning the other entity is skipped here, and so is a self-reference or a
			// local interface that is no entity's.
			if (otherEntity == null || entityDesc.equals(otherEntity) || haveExistingRelation(relationDesc, entityDesc, otherEntity))
				continue;
			
			// Roles are added this entity first, and setJeusRelations reads indexes 0 and 1 in
			// that order.
			relations.add(ejbRelation = new EJBRelation());
			ejbRelation.setEJBRelationName(determineRelationName(entityDesc, otherEntity));
			EJBRelationshipRole ejbRole = new EJBRelationshipRole();
			ejbRole.setRoleSource(entityDesc.getEJBName());
			EJBRelationshipRole ejbRole1 = new EJBRelationshipRole();
			ejbRole1.setRoleSource(otherEntity.getEJBName());
			CmrField cmrField;
			// A role gets a multiplicity only when a CMR field was found; setJeusRelations counts
			// a role without one as "one".
			ejbRole.setCmrField(cmrField = findCMRField(entityDesc, otherEntity, usage));
			if (cmrField != null)
				ejbRole.setMultiplicity(determineMultiplicity(cmrField));
			ejbRelation.addEJBRelationshipRole(ejbRole);
			ejbRole1.setCmrField(cmrField = findCMRField(otherEntity, entityDesc, usageMap(otherEntity)));
			if (cmrField != null)
				ejbRole1.setMultiplicity(determineMultiplicity(cmrField));
			ejbRelation.addEJBRelationshipRole(ejbRole1);
			// Each role name puts the other entity first. If Order holds a Collection of LineItem
			// and LineItem holds one Order, Order's role is named "LineItem-Has-Order" and
			// LineItem's role "Order-Has-LineItems".
			ejbRole.setEJBRelationshipRoleName(determineRelationshipRoleName(otherEntity, ejbRole1, entityDesc, ejbRole));
			ejbRole1.setEJBRelationshipRoleName(determineRelationshipRoleName(entityDesc, ejbRole, otherEntity, ejbRole1));
			
		}

		return (EJBRelation[]) relations.toArray(new EJBRelation[0]);
	}

	private RelationshipsDescriptor getRelationships() {
		// Only entities with a local interface take part. The descriptor under construction is
		// passed to getRelations so that a pair found from one side is not added again from the
		// other. An empty result becomes null, and initDescriptors then skips the JEUS relation
		// step.
		RelationshipsDescriptor relationDesc = new RelationshipsDescriptor();

		EntityDescriptor[] aEntityDesc = localEntityBeans();
		
		for (int i = 0; i < aEntityDesc.length; i++) {
			EntityDescriptor entityDesc = aEntityDesc[i];
			EJBRelation []aEjbRelation;
			if ((aEjbRelation = getRelations(entityDesc, relationDesc)) != null) {
				for(int j = 0; j < aEjbRelation.length; j++) {
					relationDesc.addEJBRelation(aEjbRelation[j]);				
				}
			}
		}

		Vector vEjbRelation = relationDesc.getEJBRelations(); 
		if (vEjbRelation == null || vEjbRelation.size() == 0)
			relationDesc = null;
		
		return relationDesc;
	}

	/**
	 * Make a unique EJB name from the given class name.
	 * Work from the back of the name forward, and append a digit if they're all
	 * taken.
	 */
	private String getUniqueEJBName(EJBModuleDescriptor ejbModuleDesc, String name) {

		// Tries ever longer dotted suffixes, stopping before the full name: for com.acme.Order it
		// tests "Order", then "acme.Order". If these are taken, it appends counters to the full
		// name starting at 2: "com.acme.Order2", "com.acme.Order3". Uniqueness is checked against
		// session and entity EJB names only.
		int index = name.lastIndexOf('.');
		String uniqueName = name;
		
		for (; index != -1;) {
			uniqueName = name.substring(index + 1);
			if (isEJBNameUnique(ejbModuleDesc, uniqueName))
				return uniqueName;
			index = name.lastIndexOf('.', index - 1);
		}
		int j;
		if (index == -1) {
			j = 2;
			for (; !isEJBNameUnique(ejbModuleDesc, uniqueName = name + j); j++)
				;
		}
		
		return uniqueName;
	}

	/**
	 * Get a session or entity bean that has the same ejb-class as the class passed in
	 */
	private BeanDescriptor getExistingBean(Class beanClass, ArrayList sessionArray, ArrayList entityArray) {
		// Finds a bean already recorded for this class, so that a second home (local beside
		// remote) adds to it instead of creating a duplicate. Sessions are searched before
		// entities. An exception is printed and treated as not found.
		try {
			String className = beanClass.getName();

			for (Iterator it = sessionArray.iterator(); it.hasNext();) {
				SessionDescriptor sessionDesc = (SessionDescriptor) it.next();
				String ejbName = sessionDesc.getEJBClass();
				if (ejbName.equals(className))
					return sessionDesc;
			}
			EntityDescriptor entityDesc;
			String ejbName1;
			for (Iterator it = entityArray.iterator(); it.hasNext();)
				if ((ejbName1 = (entityDesc = (EntityDescriptor) it.next()).getEJBClass()).equals(className))
					return entityDesc;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	private boolean hasGetterMethod(Class beanClass, Class type) throws Exception {

		// True when any public get method, inherited ones included, returns exactly this type;
		// subclasses of the type do not count.
		Method[] methods = beanClass.getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];

			if (method.getName().startsWith("get")) {
				Class returnType = method.getReturnType();
				if (returnType.equals(type))
					return true;
			}
		}

		return false;
	}

	private boolean hasPrefixedMethod(Class beanClass, String prefix, Class paramType) throws Exception {
		// True when a public method with the prefix takes exactly one parameter of exactly
		// paramType; overloads with other parameter lists are ignored.
		Method[] methods = beanClass.getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];

			if (method.getName().startsWith(prefix)) {
				Class[] paramTypes = method.getParameterTypes();
				if (paramTypes.length == 1 && paramTypes[0].equals(paramType))
					return true;
			}
		}
		return false;
	}

	private boolean haveExistingRelation(RelationshipsDescriptor relationDesc, EntityDescriptor entityDesc, 
			EntityDescriptor entityDesc1) {
		// Scans the relations for one whose role sources include both names. The flags are checked
		// before they are reset for the next relation, and read again after the loop, so a match
		// in any relation, the last one included, returns true. A null descriptor or relation list
		// gives false.
		boolean foundFirst = false;
		boolean foundSecond = false;

		if(relationDesc != null) {
			Vector relationArray = relationDesc.getEJBRelations();
			if(relationArray != null){
				EJBRelation[] aEjbRelation  = (EJBRelation[])relationArray.toArray(new EJBRelation[0]);
			
				if(aEjbRelation != null) {
					for(int j = 0; j < aEjbRelation.length; j ++){
						if(foundFirst && foundSecond)
							break;
						foundFirst = false;
						foundSecond = false;
						EJBRelation ejbRelation = aEjbRelation[j];
						EJBRelationshipRole []aejbRole = (EJBRelationshipRole [])
						ejbRelation.getEJBRelationshipRoles().toArray(new EJBRelationshipRole[0]);
					
						for(int k = 0; k < aejbRole.length; k++){
							EJBRelationshipRole ejbRole = aejbRole[k];
							if(ejbRole != null){			
								String roleSource = ejbRole.getRoleSource();
							
								// Returns true once both names have appeared as role sources of
								// the same relation.
								if(!foundFirst && roleSource.equals(entityDesc.getEJBName())){
									foundFirst = true;
								} else if(!foundSecond && roleSource.equals(entityDesc1.getEJBName())) {
									foundSecond = true;
								}
							} 
						}
					}
				}
			}
		}
		
		return foundFirst && foundSecond;
	}

	private boolean implementsInterface(Class beanClass, Class remoteIntf) {
		// Compares public method names and parameter types only; return types and throws clauses
		// are not checked. Only the methods the interface itself declares are read. An interface
		// that declares nothing, or a reflection failure on the interface, counts as implemented.
		boolean implemented = true;

		try {
			Method[] methods = remoteIntf.getDeclaredMethods();

			for (int i = 0; i < methods.length; i++) {
				Method remoteMethod = methods[i];
				Method method = null;
				try {
					method = beanClass.getMethod(remoteMethod.getName(), remoteMethod.getParameterTypes());
				} catch (Exception ex) {
				}

				if (method == null) {
					implemented = false;
					break;
				}
			}
		} catch (Exception ex) {
		}

		return implemented;
	}

	///////////////////////////////////////////////////////
	// PROTECTED METHODS
	//////////////////////////////////////////////////////

	/**
	 * Run through the loaded classes and create the ejb-jar and JEUS
	 * descriptors for the EJBs found among them. Returns null if no EJB
	 * was found.
	 */
	protected EJBModuleDescriptor initDescriptors() {

		// Each call starts fresh models and fills the desc and modDesc fields, so anything built
		// by an earlier call is dropped.
		inform("Creating descriptors");
		desc = new EJBModuleDescriptor();
		modDesc = new EJBModDescriptor();

		ArrayList sessionArray = new ArrayList();
		ArrayList entityArray = new ArrayList();
		ArrayList messageArray = new ArrayList();
		Vector vBeanList = new Vector();
		String localIntf, homeName, localHomeName, remoteIntf = null;

		inform("");
		// Classes are handled in list order. Message-driven beans are recognised directly. Session
		// and entity beans are reached only through a loaded home interface, so a bean class whose
		// home is not among the classes is never recorded.
		for (int i = 0; i < classes.size(); i++) {
			Class beanClass = (Class) classes.get(i);
			localIntf = null;
			homeName = null;
			localHomeName = null; 
			remoteIntf = null;
			
			// Message Driven Bean creation
			// =======================================
			if ((messageDrivenBeanClass == null ? 
					(messageDrivenBeanClass = classForName("javax.ejb.MessageDrivenBean")) : messageDrivenBeanClass).isAssignableFrom(beanClass)){

				// A new message-driven bean uses its class name as EJB name and gets a durable
				// topic, container transactions and auto-acknowledge.
				MessageDrivenDescriptor messageDesc = new MessageDrivenDescriptor();
				String ejbName = beanClass.getName();
				messageDesc.setEJBName(ejbName);
				messageDesc.setEJBClass(ejbName);
				messageDesc.setDurability("Durable");
				messageDesc.setTransactionType("Container");
				messageDesc.setAcknowledgeMode("Auto-acknowledge");
				messageDesc.setDestinationType("javax.jms.Topic");

				inform(ejbName);

				messageArray.add(messageDesc);
				// toEJBDescriptor derives the JEUS descriptor from the ejb-jar one. The JEUS
				// options are then read from JeusDDStatic, each with the fallback shown in its
				// call.
				EJBMessageDrivenDescriptor ejbMessageDesc = (EJBMessageDrivenDescriptor)desc.toEJBDescriptor(messageDesc, moduleName);
				ejbMessageDesc.setExportPort(JeusDDStatic.getIntegerDefaultValue("export-port", 0));
				ejbMessageDesc.setExportIIOP(JeusDDStatic.getBooleanDefaultValue("export-iiop", false));
				ejbMessageDesc.setLocalInvocationOptimized(JeusDDStatic.getBooleanDefaultValue("local-optimize", true));	
				ejbMessageDesc.setSingleVMOnly(JeusDDStatic.getBooleanDefaultValue("single-vm-only", false));		
				ejbMessageDesc.setThreadPoolSize(JeusDDStatic.getIntegerDefaultValue("thread-pool-min", 0));	
				ejbMessageDesc.setThreadPoolMax(JeusDDStatic.getIntegerDefaultValue("thread-pool-max", 100));	
				ejbMessageDesc.setThreadPoolStep(JeusDDStatic.getIntegerDefaultValue("thread-pool-step", 20));	
				ejbMessageDesc.setThreadPoolResizingPeriod(JeusDDStatic.getLongDefaultValue("thread-pool-resize", 3600000L));
				vBeanList.add(ejbMessageDesc);

				inform("");
			}

			
			
			// EJBHome Or EJBLocalHome
			// =======================================
			else if ((ejbHomeClass == null ? 
					(ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass).isAssignableFrom(beanClass) 
					|| (ejbLocalHomeClass == null ? 
							(ejbLocalHomeClass = classForName("javax.ejb.EJBLocalHome")) : ejbLocalHomeClass).isAssignableFrom(beanClass)) {
				// A class that extends both EJBHome and EJBLocalHome is treated as a remote home.
				if ((ejbHomeClass == null ? 
						(ejbHomeClass = classForName("javax.ejb.EJBHome")) : ejbHomeClass).isAssignableFrom(beanClass)) {
					homeName = beanClass.getName();
				} else {
					localHomeName = beanClass.getName();
				}
				
				if(homeName != null) {
					inform("found EJBHome = " + homeName);
				} else {
					inform("found EJBLocalHome  = " + localHomeName);
				}

				if(homeName == null) {
					inform(localHomeName);
				} else {
					inform(homeName);
				}

				// beanClass becomes remote or local interface
				if ((beanClass = remoteFromHome(beanClass)) == null) {
					if(homeName != null) {
						inform("Unable to determine remote interface for home '" + homeName + "'");
					} else {
						inform("Unable to determine local interface for localhome '" + localHomeName + "'");
					}
				} else{				
					// The interface itself decides local or remote, not the home. A local home
					// that returns a remote object still yields remoteIntf, and the mismatch
					// warnings below report this.
					if ((ejbLocalObjectClass == null ? 
							(ejbLocalObjectClass = classForName("javax.ejb.EJBLocalObject")) : ejbLocalObjectClass).isAssignableFrom(beanClass)) {
						localIntf = beanClass.getName();
					} else {
						remoteIntf = beanClass.getName();
					}
					
					if(remoteIntf == null) {
						inform(localIntf);	
					} else {
						inform(remoteIntf);			
					}
						
					// beanClass becomes actual bean class
					if ((beanClass = beanFromRemote(beanClass)) == null) {
						if(remoteIntf != null) {
							inform("Unable to determine bean class for remote interface '" + remoteIntf + "'");
						} else {
							inform("Unable to determine bean class for local interface '" + localIntf + "'");
						}
					}
					else {
						String beanName = beanClass.getName();
						inform(beanName);

						// A class guessed by beanFromRemote's naming fallback need not be an
						// enterprise bean, hence this check.
						if ((enterpriseBeanClass == null ? 
								(enterpriseBeanClass = classForName("javax.ejb.EnterpriseBean")) : enterpriseBeanClass).isAssignableFrom(beanClass)) {

							// A bean already recorded means this is its second home, so only the
							// interface pair and export name for this home are added.
							BeanDescriptor beanDesc = getExistingBean(beanClass, sessionArray, entityArray);
							if (beanDesc != null) {		 	
								EJBDescriptor ejbDesc = ejbJEUSDescriptor(beanDesc, vBeanList);
								
								// The new export name comes from the one set for the first home. A
								// remote home found after local home com.acme.OrderLocalHome gets
								// "com.acme.OrderLocalHomeRemote"; a local home found after remote
								// home com.acme.OrderHome gets "com.acme.OrderHomeLocal".
								if(homeName != null) {
									String exportName = ejbDesc.getLocalExportName();
									ejbDesc.setExportName(exportName + "Remote");
								} else {
									String exportName = ejbDesc.getExportName();
									ejbDesc.setLocalExportName(exportName + "Local");
								}
								
								if(remoteIntf != null) {
									beanDesc.setRemoteInterface(remoteIntf);
								}
								
								if(localIntf != null) {
									beanDesc.setLocalInterface(localIntf);
								}
								
								if(homeName != null) {
									beanDesc.setHomeInterface(homeName);
								}
								
								if(localHomeName != null) {
									beanDesc.setLocalHomeInterface(localHomeName);
								}
							} else {						
								EJBDescriptor ejbDesc = new EJBDescriptor();

								// Set beanname
								ejbDesc.setBeanName(beanName);

								// Set BeanHomeName
								if(homeName != null) {
									ejbDesc.setExportName(homeName);	
								} else {
									ejbDesc.setLocalExportName(localHomeName);
								}
								
								// This will create EJBXXXDescriptor instances and will set all the attributes possible from the given info . 
								EJBDescriptor ejbCreateDesc = null;
								
								// Each new session bean is recorded as stateless with
								// container-managed transactions.
								if ((sessionBeanClass == null ? 
										(sessionBeanClass = classForName("javax.ejb.SessionBean")) : sessionBeanClass).isAssignableFrom(beanClass)) {				
									SessionDescriptor sessionDesc = new SessionDescriptor();
									
									sessionDesc.setEJBName(beanName);
									sessionDesc.setEJBClass(beanName);
									// When the interface kind disagrees with the home kind, a
									// warning is printed. A remote interface under a local home is
									// also recorded as the local interface; a local interface
									// under a remote home is already set as local.
									if(remoteIntf != null) {
										sessionDesc.setRemoteInterface(remoteIntf);
										if(localHomeName != null) {
											inform("[Warning] mismatch: EJBObject with EJBLocalHome  : check parent class!!");
											sessionDesc.setLocalInterface(remoteIntf);
										}
									} else {
										sessionDesc.setLocalInterface(localIntf);
										if(homeName != null) {
											inform("[Warning] mismatch: Local Interface with EJBHome : check parent class!!");
											sessionDesc.setLocalInterface(localIntf);
										}
									}
									
									// set the home used for linking
									if(homeName != null) {
										// Only the home actually found is recorded; the other kind
										// is filled in if getExistingBean later meets the bean's
										// second home.
										sessionDesc.setHomeInterface(homeName);
									} else {
										sessionDesc.setLocalHomeInterface(localHomeName);
									}
									
									sessionDesc.setSessionType("Stateless");
									sessionDesc.setTransactionType("Container");
									
									sessionArray.add(sessionDesc);
									// The JEUS session descriptor takes the home as its export
									// name, plus thread, bean and connection pool, capacity and
									// timeout defaults from the option table.
									EJBSessionDescriptor ejbSessionDesc = (EJBSessionDescriptor)desc.toEJBDescriptor(sessionDesc, moduleName);
									
									// Set local or remote export name
									if(homeName == null) {
										ejbSessionDesc.setLocalExportName(localHomeName);
									} else{
										ejbSessionDesc.setExportName(homeName);
									}
									
									// Set other value for JEUS
									ejbSessionDesc.setExportPort(JeusDDStatic.getIntegerDefaultValue("export-port", 0));	
									ejbSessionDesc.setExportIIOP(JeusDDStatic.getBooleanDefaultValue("export-iiop", false));	
									ejbSessionDesc.setLocalInvocationOptimized(JeusDDStatic.getBooleanDefaultValue("local-optimize", true));	
									ejbSessionDesc.setSingleVMOnly(JeusDDStatic.getBooleanDefaultValue("single-vm-only", false));		
									ejbSessionDesc.setThreadPoolSize(JeusDDStatic.getIntegerDefaultValue("thread-pool-min", 0));	
									ejbSessionDesc.setThreadPoolMax(JeusDDStatic.getIntegerDefaultValue("thread-pool-max", 100));	
									ejbSessionDesc.setThreadPoolStep(JeusDDStatic.getIntegerDefaultValue("thread-pool-step", 20));	
									ejbSessionDesc.setThreadPoolResizingPeriod(JeusDDStatic.getLongDefaultValue("thread-pool-resize", 3600000L));
									
									// Bean pool size
									ejbSessionDesc.setEJBBeanPoolSize(JeusDDStatic.getIntegerDefaultValue("bean-pool-min", 0));	
									ejbSessionDesc.setEJBBeanPoolMax(JeusDDStatic.getIntegerDefaultValue("bean-pool-max", 100));	

									// optional value setting of each attributes
									ejbSessionDesc.setEJBBeanPoolResizingPeriod(JeusDDStatic.getIntegerDefaultValue("bean-pool-resize", 3600000));
									ejbSessionDesc.setCapacity(JeusDDStatic.getIntegerDefaultValue("capacity", 10000));
									ejbSessionDesc.setPassivationTimeout(JeusDDStatic.getLongDefaultValue("passivation-timeout", -1L));
									ejbSessionDesc.setDisconnectTimeout(JeusDDStatic.getLongDefaultValue("disconnect-timeout", -1L));

									ejbSessionDesc.setConnectPoolSize(JeusDDStatic.getIntegerDefaultValue("connect-pool-min", 0));
									ejbSessionDesc.setConnectPoolMax(JeusDDStatic.getIntegerDefaultValue("connect-pool-max", 100));
									ejbSessionDesc.setConnectPoolResizingPeriod(JeusDDStatic.getLongDefaultValue("connect-pool-resize", 3600000L));
									
									ejbCreateDesc = ejbSessionDesc;

								} else if ((entityBeanClass == null ? 
										(entityBeanClass = classForName("javax.ejb.EntityBean")) : entityBeanClass).isAssignableFrom(beanClass)) {
									// An entity's EJB name and class are both the bean class name,
									// which fromDDChoice relies on when it loads the EJB name as a
									// class.
									EntityDescriptor entityDesc = new EntityDescriptor();
									
									entityDesc.setEJBName(beanName);
									entityDesc.setEJBClass(beanName);
									if(remoteIntf != null) {
										entityDesc.setRemoteInterface(remoteIntf);
										if(localHomeName != null) {
											inform("[Warning] mismatch: EJBObject with EJBLocalHome  : check parent class!!");
											entityDesc.setLocalInterface(remoteIntf);
										}
									} else {
										entityDesc.setLocalInterface(localIntf);
										if(homeName != null) {
											inform("[Warning] mismatch: Local Interface with EJBHome : check parent class!!");
											entityDesc.setLocalInterface(localIntf);
										}
									}

									// set home
									if(homeName != null) {
										entityDesc.setHomeInterface(homeName);
										// The primary key class comes from the home's
										// findByPrimaryKey parameter. It must be set before
										// setPersistenceType, which loads it to look for
										// ejbFindByPrimaryKey.
										entityDesc.setPrimKeyClass(pkClassNameForHome(homeName));
									} else {
										entityDesc.setLocalHomeInterface(localHomeName);
										entityDesc.setPrimKeyClass(pkClassNameForHome(localHomeName));
									}
									
									entityDesc.setReentrant("False");
									entityDesc.setPersistenceType("Container");
									
									// The abstract schema name is the text after the last dot of
									// the interface name, with remoteIntf taking precedence:
									// com.acme.LocalOrder gives "LocalOrder".
									String schemaName = "undefined";
									
									int parseIndex = 0;
									if(remoteIntf != null) {
										parseIndex = remoteIntf.lastIndexOf(".");
										if (parseIndex == -1) parseIndex = 0;
										schemaName = remoteIntf.substring(parseIndex + 1);
									} else if(localIntf != null) {
										parseIndex = localIntf.lastIndexOf(".");
										if (parseIndex == -1) parseIndex = 0;
										schemaName = localIntf.substring(parseIndex + 1);
									}

									entityDesc.setAbstractSchemaName(schemaName);
										
									// setPersistenceType, called below, decides between bean and
									// container persistence and replaces the "Container" set
									// above. For CMP it also fills the CMP fields and the JEUS DB
									// info.
									entityArray.add(entityDesc);
									
									EJBEntityDescriptor ejbEntityDesc = (EJBEntityDescriptor)desc.toEJBDescriptor(entityDesc, moduleName);
									 
									// Persistance type setting
									// ========================
									setPersistenceType(entityDesc, ejbEntityDesc, beanClass);
									
									// Set local or remote export name
									if(homeName != null) {
										ejbEntityDesc.setExportName(homeName);	
									} else{
										ejbEntityDesc.setLocalExportName(localHomeName);
									}
									
									// Set other value for JEUS
									ejbEntityDesc.setExportPort(JeusDDStatic.getIntegerDefaultValue("export-port", 0));	
									ejbEntityDesc.setExportIIOP(JeusDDStatic.getBooleanDefaultValue("export-iiop", false));	
									ejbEntityDesc.setLocalInvocationOptimized(JeusDDStatic.getBooleanDefaultValue("local-optimize", true));	
									ejbEntityDesc.setSingleVMOnly(JeusDDStatic.getBooleanDefaultValue("single-vm-only", false));		
									ejbEntityDesc.setThreadPoolSize(JeusDDStatic.getIntegerDefaultValue("thread-pool-min", 0));	
									ejbEntityDesc.setThreadPoolMax(JeusDDStatic.getIntegerDefaultValue("thread-pool-max", 100));	
									ejbEntityDesc.setThreadPoolStep(JeusDDStatic.getIntegerDefaultValue("thread-pool-step", 20));	
									ejbEntityDesc.setThreadPoolResizingPeriod(JeusDDStatic.getLongDefaultValue("thread-pool-resize", 3600000L));
									
									// Bean pool size
									ejbEntityDesc.setEJBBeanPoolSize(JeusDDStatic.getIntegerDefaultValue("bean-pool-min", 0));	
									ejbEntityDesc.setEJBBeanPoolMax(JeusDDStatic.getIntegerDefaultValue("bean-pool-max", 100));	

									// optional value setting of each attributes
									ejbEntityDesc.setEJBBeanPoolResizingPeriod(JeusDDStatic.getIntegerDefaultValue("bean-pool-resize", 3600000));
									ejbEntityDesc.setCapacity(JeusDDStatic.getIntegerDefaultValue("capacity", 10000));
									ejbEntityDesc.setPassivationTimeout(JeusDDStatic.getLongDefaultValue("passivation-timeout", -1L));
									ejbEntityDesc.setDisconnectTimeout(JeusDDStatic.getLongDefaultValue("disconnect-timeout", -1L));

									ejbEntityDesc.setConnectPoolSize(JeusDDStatic.getIntegerDefaultValue("connect-pool-min", 0));
									ejbEntityDesc.setConnectPoolMax(JeusDDStatic.getIntegerDefaultValue("connect-pool-max", 100));
									ejbEntityDesc.setConnectPoolResizingPeriod(JeusDDStatic.getLongDefaultValue("connect-pool-resize", 3600000L));
									
									// Entity Engne
									ejbEntityDesc.setEngineType(getEngineType());
									// getEngineType and getSubEngineType map the option strings to
									// numeric codes, using 1 when an option is absent.
									ejbEntityDesc.setSubEngineType(getSubEngineType());
									ejbEntityDesc.setInitCaching(JeusDDStatic.getBooleanDefaultValue ("init-caching",false));
									ejbEntityDesc.setFetchSize(JeusDDStatic.getIntegerDefaultValue ("fetch-size",10));

									ejbEntityDesc.setFetchSize(JeusDDStatic.getIntegerDefaultValue ("fetch-size",10));
									// Enable instant query language
									ejbEntityDesc.setEnableInstantQL(JeusDDStatic.getBooleanDefaultValue("enable-instant-ql",false));
									
									ejbCreateDesc = ejbEntityDesc;
								}
								
								inform("");
								// A bean that is neither a session nor an entity bean gets no
								// descriptor at all.
								if(ejbCreateDesc != null) {
									vBeanList.add(ejbCreateDesc);
								}	
							}
						}
					}
				}
			}
		}

		// The arrays go into desc before the assembly and relationship steps, which read them back
		// from desc.
		desc.setMessageDrivenDescriptors((MessageDrivenDescriptor[])messageArray.toArray(new MessageDrivenDescriptor[0]));
		desc.setSessionDescriptors((SessionDescriptor[])sessionArray.toArray(new SessionDescriptor[0]));
		desc.setEntityDescriptors((EntityDescriptor[])entityArray.toArray(new EntityDescriptor[0]));
	    
	    
	    // modDesc depandent setting, CMP, RELATION, ASSEMBLY, Setting
		modDesc.setBeanList(vBeanList);
		desc.setAssemblyDescriptor(getAssemblyDescriptor());
		// getRelationships needs the bean list set just above, because removeCMRFromCMP,
		// fieldColumn and setJeusRelations find JEUS descriptors through modDesc.getBeanList.
		// While finding CMR fields it also removes those fields from the CMP lists of both models.
		RelationshipsDescriptor relationDesc = getRelationships();
		if(relationDesc != null) {
			desc.setRelationshipsDescriptor(relationDesc);
			setJeusRelations(relationDesc);
		}
		desc.setRelationshipsDescriptor(relationDesc);
		
		ArrayList arraylist = new ArrayList();
		arraylist.addAll(Arrays.asList(desc.getEntityDescriptors()));
		arraylist.addAll(Arrays.asList(desc.getSessionDescriptors()));
		arraylist.addAll(Arrays.asList(desc.getMessageDrivenDescriptors()));

		// With no beans the result is null, but desc stays assigned, so toplevelBean returns this
		// empty module instead of scanning again.
		if (arraylist.size() == 0) {
			inform("Found no EJBs in the specified directory.");
			inform("Be sure the EJB classes are in the proper package heirarchy under the specified directory '" + baseDir.getPath() + ".'");
			return null;
		}

		return desc;
	}
	
	
	private boolean isEJBNameUnique(EJBModuleDescriptor ejbModuleDesc, String name) {
		// Only session and entity names are compared; message-driven bean names are not. A null
		// array counts as no names.
		SessionDescriptor[] aSessionDesc = ejbModuleDesc.getSessionDescriptors();
		if(aSessionDesc != null) {
			for (int i = 0; i < aSessionDesc.length; i++) {
				String sessionName = aSessionDesc[i].getEJBName();
				if (name.equals(sessionName))
					return false;
			}
		}
		EntityDescriptor[] aEntityDesc = ejbModuleDesc.getEntityDescriptors();
		if(aEntityDesc != null) { 
			for (int j = 0; j < aEntityDesc.length; j++) {
				String entityName = aEntityDesc[j].getEJBName();
				if (name.equals(entityName))
					return false;
			}
		}
		return true;
	}

	private boolean isLocalRemote(String typeName) {
		try {
			// True when the named type loads and is an EJBLocalObject. A name that cannot be
			// loaded, such as the primitive "int", gives false.
			Class loadedClass = classLoader.loadClass(typeName);
			return (ejbLocalObjectClass == null ? 
					(ejbLocalObjectClass = classForName("javax.ejb.EJBLocalObject")) : ejbLocalObjectClass).isAssignableFrom(loadedClass);
		} catch (Exception ex) {
		}
		return false;
	}

	private String keyClass(String roleSource) {
		// Primary key class of the named local entity; the role source must name a local entity.
		EntityDescriptor entityDesc = namedLocalEntity(roleSource);
		return entityDesc.getPrimKeyClass();
	}

	/**
	 * Make an attempt to locate the primary key column corresponding to the
	 * given role source.
	 */
	private String keyColumn(String roleSource) {
		// Returns the entity's primkey-field when it is also one of its CMP fields in the JEUS DB
		// info. It returns null otherwise, including when no primkey-field was set.
		EntityDescriptor entityDesc = namedLocalEntity(roleSource);
		return fieldColumn(roleSource, entityDesc.getPrimKeyField());
	}

	/**
	 * Make an attempt to locate the primary key column corresponding to the
	 * given role source.
	 */
	private String keyColumn(String roleSource, Field primkey) {
		EntityDescriptor entityDesc = namedLocalEntity(roleSource);

		// A configured primkey-field wins. Otherwise the key class's public fields are matched
		// against primkey: first a field of the same type whose lowercased name contains
		// primkey's, or is contained in it, then any field of the same type. A primkey orderId of
		// type int and a key field id of type int lead to fieldColumn(roleSource, "id").
		String pkField = entityDesc.getPrimKeyField();
		if (pkField != null)
			return pkField;

		try {
			String keyClassName = keyClass(roleSource);
			Class keyClass = classLoader.loadClass(keyClassName);
			Class keyType = primkey.getType();
			String pkName = primkey.getName().toLowerCase();
			Field[] fields = keyClass.getFields();
			int j;
			for (int i = 0; i < fields.length; i++) {
				Class fieldType = fields[i].getType();
				String fieldName = fields[i].getName().toLowerCase();

				if ((pkName.indexOf(fieldName) != -1 || fieldName.indexOf(pkName) != -1) && keyType.equals(fieldType))
					return fieldColumn(roleSource, fields[i].getName());
			}

			for (j = 0; j < fields.length; j++) {
				Class fieldType1 = fields[j].getType();
				if (keyType.equals(fieldType1))
					return fieldColumn(roleSource, fields[j].getName());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Determine the key column for a relationship from the primary key of the
	 * second role's source bean (the roles are swapped when both are many),
	 * falling back to the name of its primary key class.
	 */
	private String keyColumns(EJBRelationshipRole ejbRole, EJBRelationshipRole ejbRole1) {
		// For many-to-many the roles are swapped, so the key comes from ejbRole's source instead
		// of ejbRole1's.
		if ("many".equals(ejbRole.getMultiplicity()) && "many".equals(ejbRole1.getMultiplicity())) {
			EJBRelationshipRole swap = ejbRole;
			ejbRole = ejbRole1;
			ejbRole1 = swap;
		}

		ejbRole.getRoleSource();
		String roleSource = ejbRole1.getRoleSource();

		String keyColumns = null;
		// Without a known key column, the key class's name is used, provided the class loads and
		// has at least one public field; otherwise the result stays null.
		String column = keyColumn(roleSource);
		if (column != null) {
			keyColumns = column;
		} else {
			Field[] fields;
			try {
				String keyClassName = keyClass(roleSource);
				Class keyClass = classLoader.loadClass(keyClassName);

				fields = keyClass.getFields();
				for (int i = 0; i < fields.length; i++) {
					keyColumns = keyClassName;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return keyColumns;
	}

	private EntityDescriptor[] localEntityBeans() {
		// Entities with a local interface, in desc order. Relations are built only among these,
		// and namedLocalEntity and localRemotes search only them.
		ArrayList locals = new ArrayList();
		EntityDescriptor[] aEntityDesc = entityBeans();
		
		for (int i = 0; i < aEntityDesc.length; i++) {
			EntityDescriptor entityDesc = aEntityDesc[i];
			
			if (entityDesc.getLocalInterface() != null)
				locals.add(entityDesc);
		}

		return (EntityDescriptor[]) locals.toArray(new EntityDescriptor[0]);
	}

	private Class localRemoteForLeaf(String leafName) {
		// Matches the simple name after the last dot: "LineItem" finds com.acme.LineItem but not
		// com.acme.LocalLineItem.
		Class[] remotes = localRemotes();
		for (int i = 0; i < remotes.length; i++)
			if (remotes[i].getName().endsWith("." + leafName))
				return remotes[i];

		return null;
	}

	private Class[] localRemotes() {

		// Loads each local entity's local interface. A failure is printed and leaves null at that
		// index, so the array stays aligned with localEntityBeans.
		EntityDescriptor[] aEntityDesc = localEntityBeans();
		Class[] remotes = new Class[aEntityDesc.length];
		
		for (int i = 0; i < aEntityDesc.length; i++) {
		
			try {
				remotes[i] = classLoader.loadClass(aEntityDesc[i].getLocalInterface());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return remotes;
	}

	/**
	 * Takes the module name, the mode and the directories that the DD-init wizard left in
	 * JeusDDStatic, as parseArgs does for the command line.
	 * @return false if the base directory does not exist
	 */
	public boolean setParameters() throws IOException {
		// Only a missing base directory is rejected; the destination directory is not checked
		// here.
		File baseFile = new File(JeusDDStatic.BASE_DIR);
		if (!baseFile.exists()) {
			System.out.println("Specified directory '" + baseFile + "' does not exist.");
			return false;
		}
		// The base class is given the wizard's values through jeus.util.JeusDDStatic. Package mode
		// stays package mode, and any other mode value becomes base mode.
		jeus.util.JeusDDStatic.DD_MODE = JeusDDStatic.DD_MODE == JeusDDStatic.PKG_MODE
				? jeus.util.JeusDDStatic.PKG_MODE : jeus.util.JeusDDStatic.BASE_MODE;
		jeus.util.JeusDDStatic.PKG_URL = JeusDDStatic.PKG_URL;
		jeus.util.JeusDDStatic.SRC_DIR = JeusDDStatic.SRC_DIR;
		setModuleName(JeusDDStatic.MODULE_NAME);
		setBaseDir(baseFile);
		setDestDir(new File(JeusDDStatic.DEST_DIR));
		return true;
	}

	public static void main(String[] args) {
		try {
			// made inside an Ant project, as jeus.util.JeusDDInit.main does: the log options attach their logger to it
			Project project = new Project();
			project.init();
			// The task is created by the project it was registered with. parseArgs and execute
			// come from the base class, and execute runs only when parseArgs returns true.
			project.addTaskDefinition("JeusDDInit", JeusDDInit.class);
			JeusDDInit ddinit = (JeusDDInit) project.createTask("JeusDDInit");

			if (ddinit.parseArgs(args))
				ddinit.execute();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private ArrayList methodsForEntity(HashMap hashmap, EntityDescriptor entityDesc) {

		// Keeps the usage-map keys whose value is exactly entityDesc's interface as chosen by
		// entityRemote. If that interface fails to load, the error is printed and the list is
		// empty.
		Iterator iterator = hashmap.keySet().iterator();
		ArrayList result = new ArrayList();
	
		try {
			Class remoteClass = classLoader.loadClass(entityRemote(entityDesc));

			while(iterator.hasNext()) {
				Method method = (Method) iterator.next();
				Class valueClass = (Class) hashmap.get(method);
				if(valueClass.equals(remoteClass)) {
					result.add(method);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	
		return result;
	}
	
	private Class namedClass(String name) {
		// Exact full-name match in the inherited class list, first hit wins.
		for (int i = 0; i < classes.size(); i++) {
			Class candidate = (Class) classes.get(i);
			if (candidate.getName().equals(name))
				return candidate;
		}

		return null;
	}

	private EntityDescriptor namedLocalEntity(String name) {
		// Exact EJB-name match among local entities only; null when none matches.
		EntityDescriptor[] aEntityDesc = localEntityBeans();
		
		for (int i = 0; i < aEntityDesc.length; i++) {
			EntityDescriptor entityDesc = aEntityDesc[i];
			
			if (name.equals(entityDesc.getEJBName()))
				return entityDesc;
		}

		return null;
	}

	private String pkClassNameForHome(String homeName) {
		// The first public findByPrimaryKey found on the home supplies the key type through its
		// first parameter. A home without one, or one that fails to load, gives null.
		String findName = "findByPrimaryKey";
		try {
			Class homeClass = classLoader.loadClass(homeName);

			Method[] methods = homeClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				
				if (!method.getName().equals(findName)) continue;
				Class[] aclass = method.getParameterTypes();
				inform("  Setting prim-key-class to '" + aclass[0].getName() + "'");
				return aclass[0].getName();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	protected void printUsage() {
			
		System.out.println("\nusage: <> is required argument, [] is optional argument. ");
		System.out.println("--------------------------------------------------------------------");
		System.out.println(" ddinit -property <property-file-path>");	
		System.out.println(" or, ");
		System.out.println(" ddinit -property <property-file-path> <module-name> -pkg [-quiet|-inform|-verbose|-debug] <package-name> <source-directory> [destination-directory]");
		System.out.println(" or, ");
		System.out.println(" ddinit -property <property-file-path> <module-name> -base [-quiet|-inform|-verbose|-debug] <base-directory> [destination-directory]");
		System.out.println(" or, ");
		System.out.println(" ddinit <module-name> -pkg [-quiet|-inform|-verbose|-debug] <package-name> <source-directory> [destination-directory]");
		System.out.println(" or, ");
		System.out.println(" ddinit <module-name> -base [-quiet|-inform|-verbose|-debug] <base-directory> [destination-directory]");
		System.out.println("--------------------------------------------------------------------");
		System.out.println(" if [destination-directory] not specified, current working directory will be the destination...");

	}
		
	private EJBEntityDescriptor ejbEntityDescForEntity(EntityDescriptor entityDesc) {
		// Bean-name lookup in modDesc's bean list, cast to the entity type. Null is returned when
		// modDesc has no bean of that name.
		String ejbName = entityDesc.getEJBName();
		EJBDescriptor[] aejbDesc = (EJBDescriptor[])modDesc.getBeanList().toArray(new EJBDescriptor[0]); 

		for(int i = 0; i < aejbDesc.length; i++) {
			EJBDescriptor ejbDesc = aejbDesc[i];
			String beanName = ejbDesc.getBeanName();
			if(ejbName.equals(beanName)) {
				return (EJBEntityDescriptor)ejbDesc;
			}
		}
		return null;
	}

	private Class remoteFromHome(Class homeClass) {
		// The interface is the return type of the first public create or findByPrimaryKey method
		// met. getMethods gives no fixed order, and a home with neither method gives null.
		Class result = null;
		
		try {
			Method[] methods;
			if ((methods = homeClass.getMethods()) != null) {
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					String methodName = method.getName();
					if (methodName.equals("create") || methodName.equals("findByPrimaryKey")) {
						result = method.getReturnType();
						break;
					}
				}
			}
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * If there is a cmpField equivalent to this cmr field remove it
	 */
	private void removeCMRFromCMP(EntityDescriptor entityDesc, CmrField cmrField) {
		// Removes the first CMP field named like the CMR field from the ejb-jar entity. When the
		// entity's JEUS descriptor exists, it also removes the matching entry at the same index
		// from the DB info's three parallel lists, so field, column name and type stay aligned.
		// Nothing changes when no CMP field has that name.
		String fieldName = cmrField.getCMRFieldName();
		
		ArrayList cmpArray = new ArrayList(Arrays.asList(entityDesc.getCmpFields()));
		
		for (int i = 0; i < cmpArray.size(); i++) {
			CmpField cmpField = (CmpField) cmpArray.get(i);
			String cmpName = cmpField.getFieldName();
			if (cmpName.equals(fieldName)) {
				cmpArray.remove(i);
				
				EJBEntityDescriptor ejbEntityDesc = ejbEntityDescForEntity(entityDesc);
				if( ejbEntityDesc != null){
					EJBDBInfo ejbDbInfo = ejbEntityDesc.getEJBDBInfo();
					ArrayList cmFieldsArray = ejbDbInfo.cmFields;
					ArrayList cmFieldColNamesArray = ejbDbInfo.cmFieldColNames;
					ArrayList cmFieldTypesArray = ejbDbInfo.cmFieldTypes;
					
					for(int j = 0; j < cmFieldsArray.size(); j++){
						if(fieldName.equals((String)cmFieldsArray.get(j))){
							cmFieldsArray.remove(j);
							cmFieldColNamesArray.remove(j);
							cmFieldTypesArray.remove(j);
						}
					}
					
					ejbDbInfo.cmFields = cmFieldsArray; 
					ejbDbInfo.cmFieldColNames = cmFieldColNamesArray;
					ejbDbInfo.cmFieldTypes = cmFieldTypesArray;
				}

				entityDesc.setCmpFields((CmpField[]) cmpArray.toArray(new CmpField[0]));
				return;
			}
		}
	}

	private void setCMPFieldsForCMP11(EntityDescriptor entityDesc, Class beanClass) {
		// CMP 1.x fields are the bean's public fields, inherited ones included, minus those of
		// EntityContext type. The first field whose type name equals the primary key class becomes
		// primkey-field: a field id of type java.lang.Integer when the key class is
		// java.lang.Integer.
		String pkClass = entityDesc.getPrimKeyClass();

		beanClass.getMethods();
		Field[] fields = beanClass.getFields();
		boolean pkFound = false;
		int j;

		ArrayList cmpArray = new ArrayList();

		for (j = 0; j < fields.length; j++) {
			if ((entityContextClass == null ? (entityContextClass = classForName("javax.ejb.EntityContext")) : entityContextClass)
					.isAssignableFrom(fields[j].getType()))
				continue;
			String fieldName = fields[j].getName();

			CmpField cmpField = new CmpField();
			cmpField.setFieldName(fieldName);
			inform("  Added cmp-field '" + fieldName + "'");
			cmpArray.add(cmpField);

			if (pkFound || pkClass == null || !pkClass.equals(fields[j].getType().getName()))
				continue;
			inform("  Setting primkey-field to '" + fieldName + "'");
			entityDesc.setPrimKeyField(fieldName);
			pkFound = true;
		}

		// a configured primkey-field overrides the one found above
		if (getPrimkeyField() != null) {
			entityDesc.setPrimKeyField(getPrimkeyField());
			inform("  Setting primkey-field to '" + getPrimkeyField() + "'");
		}

		entityDesc.setCmpFields((CmpField[]) cmpArray.toArray(new CmpField[0]));
	}

	private void setCMPFieldsForCMP20(EntityDescriptor entityDesc, Class beanClass) {
		// CMP 2.x fields come from the bean's abstract public setters: setLineItems(Collection)
		// gives the field lineItems. The first setter whose parameter type name equals the key
		// class sets primkey-field. Each such setter must take a parameter, since paramTypes[0] is
		// read.
		String pkClass = entityDesc.getPrimKeyClass();

		Method[] methods = beanClass.getMethods();
		boolean pkFound = false;
		int i;

		// for methods.
		
		ArrayList cmpArray = new ArrayList();

		for (i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String methodName = method.getName();
			if (!(methodName.startsWith("set") && Modifier.isAbstract(method.getModifiers())))
				continue;
			Class[] paramTypes = method.getParameterTypes();

			String paramTypeName = paramTypes[0].getName();
			methodName = methodName.substring(3);

			CmpField cmpField = new CmpField();
			// Only the first letter is lower-cased, the reverse of determineFieldType, which
			// upper-cases it to find the getter again.
			methodName = (Character.toLowerCase(methodName.charAt(0))) + methodName.substring(1);
			cmpField.setFieldName(methodName);
			inform("  Added cmp-field '" + methodName + "'");
			cmpArray.add(cmpField);

			if (pkFound || pkClass == null || !pkClass.equals(paramTypeName))
				continue;
			
			inform("  Setting primkey-field to '" + methodName + "'");
			entityDesc.setPrimKeyField(methodName);
			pkFound = true;
		}
	
		// a configured primkey-field overrides the one found above
		if (getPrimkeyField() != null) {
			entityDesc.setPrimKeyField(getPrimkeyField());
			inform("  Setting primkey-field to '" + getPrimkeyField() + "'");
		}

		entityDesc.setCmpFields((CmpField[]) cmpArray.toArray(new CmpField[0]));
	}

	private void setCMPVersion(EntityDescriptor entityDesc, Class beanClass) {
		// An abstract bean class is taken as CMP 2.x, a concrete one as CMP 1.x.
		if (Modifier.isAbstract(beanClass.getModifiers())) {
			entityDesc.setCmpVersion("2.x");
			setCMPFieldsForCMP20(entityDesc, beanClass);
		} else {
			entityDesc.setCmpVersion("1.x");
			setCMPFieldsForCMP11(entityDesc, beanClass);
		}
	}

	private void setPersistenceType(EntityDescriptor entityDesc, EJBEntityDescriptor ejbEntityDesc, Class beanClass) {
		// A public ejbFindByPrimaryKey(keyClass) on the bean marks bean-managed persistence. If
		// that method is absent, or the key class cannot be loaded, the entity is
		// container-managed and also gets CMP fields, DB info and queries. Bean-managed entities
		// get none of these here.
		Method method = null;
		try {
			Class pkClass = classLoader.loadClass(entityDesc.getPrimKeyClass());
			Class aclass[] = { pkClass };
			method = beanClass.getMethod("ejbFindByPrimaryKey", aclass);
		} catch (Exception ex) {
		}
		
		entityDesc.setPersistenceType(method != null ? "Bean" : "Container");

		// container managed persistence: set up cmp fields, DB info and queries
		if (method == null) {
			setCMPVersion(entityDesc, beanClass);

			ejbEntityDesc.setBeanName(entityDesc.getEJBName());			
			EJBDBInfo ejbDbInfo = new EJBDBInfo();
			// The data source and table names come from the option-table patterns, with the
			// defaults "DataSource" and "tableName". Each CMP field starts with its own name as
			// column name and an empty type, so the three lists keep one entry per field.
			ejbDbInfo.setDataSourceName( dataSourceName(entityDesc) );
			ejbDbInfo.setTableName(tableName(entityDesc));	
			CmpField[] acmpField = entityDesc.getCmpFields();

			for(int i = 0; i < acmpField.length; i++){
				ejbDbInfo.cmFields.add(acmpField[i].getFieldName());
				ejbDbInfo.cmFieldColNames.add(acmpField[i].getFieldName());
				ejbDbInfo.cmFieldTypes.add("");
			}

			// One query per finder other than findByPrimaryKey, carrying its parameter type names
			// and a generic EJB-QL that selects every object of the schema, such as "SELECT
			// OBJECT(o) FROM Order AS o".
			Method[] finders = getFindMethods(entityHome(entityDesc));
			ArrayList queryarray = new ArrayList();

			for (int j = 0; j < finders.length; j++) {
				Method method1 = finders[j];
				String finderName = method1.getName();

				if (!finderName.startsWith("find") || finderName.equals("findByPrimaryKey")) continue;
					QueryDescriptor queryDesc = new QueryDescriptor();
					queryDesc.setQueryMethodName(finderName);
					Class[] aclass1 = method1.getParameterTypes();
					ArrayList paramArray = new ArrayList();
					for (int k = 0; k < aclass1.length; k++) {
						paramArray.add(aclass1[k].getName());
					}
					queryDesc.setQueryMethodParams((String[]) paramArray.toArray(new String[0]));
					String schemaName;
					// A missing schema name falls back to the EJB name, which is stored back so
					// later queries reuse it.
					if ((schemaName = entityDesc.getAbstractSchemaName()) == null)
						entityDesc.setAbstractSchemaName(schemaName = entityDesc.getEJBName());
					queryDesc.setEJBQL("SELECT OBJECT(o) FROM " + schemaName + " AS o");

					queryarray.add(queryDesc);
				} 
			entityDesc.setQuerys((QueryDescriptor[]) queryarray.toArray(new QueryDescriptor[0]));
			// Table creation and deletion default to false unless the option table says otherwise.
			ejbDbInfo.setIsCreatingTable(JeusDDStatic.getBooleanDefaultValue("creating-table", false));
			ejbDbInfo.setIsDeletingTable(JeusDDStatic.getBooleanDefaultValue("deleting-table", false));

			ejbEntityDesc.setEJBDBInfo(ejbDbInfo);
		}
	}
	
	public String getPrimkeyField() {
		String val;
		
		// A blank or missing "primkey-field" option counts as unset, and the primkey-field found
		// by scanning is then kept.
		if(JeusDDStatic.OPTION_TABLE == null) return null;
		val = (String)JeusDDStatic.OPTION_TABLE.get("primkey-field");
		
		if(val == null || val.trim().equals("")) {	
			return null;
		}
		
		return val;
	}

	/**
	 * Engine type from the option table: 2 for SINGLE_OBJECT, 3 for
	 * MULTIPLE_OBJECT, otherwise 1 (exclusive access).
	 */
	public int getEngineType() {
		String val;
		String engineType = "EXCLUSIVE_ACCESS";
			
		if(JeusDDStatic.OPTION_TABLE == null) return 1;

		val = (String)JeusDDStatic.OPTION_TABLE.get("engine-type");

		if(val == null) 
			return 1;

		engineType = val;

		if(engineType.equalsIgnoreCase("SINGLE_OBJECT")) 
			return 2;
		else if(engineType.equalsIgnoreCase("MULTIPLE_OBJECT"))
			return 3;
		else
			return 1;
	}

	/**
	 * Sub engine type from the option table: 2 for WriteLocking, 4 for
	 * WriteLockingFind, 3 for OptimisticUpdate, otherwise 1 (read locking).
	 */
	public int getSubEngineType() {
		String val = "ReadLocking";
			
		if(JeusDDStatic.OPTION_TABLE == null) return 1;

		val = (String)JeusDDStatic.OPTION_TABLE.get("subengine-type");

		if(val == null) 
			return 1;

		if(val.equalsIgnoreCase("WriteLocking")) 
			return 2;
		else if(val.equalsIgnoreCase("WriteLockingFind"))
			return 4;
		else if(val.equalsIgnoreCase("OptimisticUpdate"))
			return 3;
		else			
			return 1;

	}
	
	private Method[] getFindMethods(String entityhome) {
		// All public finder methods of the home except findByPrimaryKey, inherited ones included.
		// A home that fails to load yields an empty array after the error is printed.
		ArrayList methodArray = new ArrayList();

		try {			
			Class homeClass = classLoader.loadClass(entityhome);

			Method[] methods = homeClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String methodName = methods[i].getName();
				if (methodName.startsWith("find") && !methodName.equals("findByPrimaryKey"))
					methodArray.add(methods[i]);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}	

		return (Method[]) methodArray.toArray(new Method[0]);
	}

	public String dbvendor() {
		String vendor;
		
		// Returns the "vendor" option when present, otherwise the built-in default vendor.
		if (JeusDDStatic.OPTION_TABLE != null) {
			Hashtable table = JeusDDStatic.OPTION_TABLE;
			if (table != null) {
				vendor = (String)table.get("vendor");
				if(vendor != null)
					return vendor;
			}
		}
		return "oracle";
	}


	private void setSQLInfo(EJBModDescriptor ejbModDesc) {
		// Runs on the converted JEUS model in write0. Each container-managed entity gets the
		// vendor. Those whose CMP version is not 2 also get one finder signature per finder, such
		// as "findByCity(java.lang.String,int)", paired by index with an empty SQL string.
		Vector vBeanList = ejbModDesc.getBeanList();
		EJBEntityDescriptor entityDesc;
		EJBDBInfo ejbDbInfo;
		
		for(int i = 0; i < vBeanList.size(); i++){
			EJBDescriptor ejbDesc = (EJBDescriptor)vBeanList.get(i);
			if(ejbDesc instanceof EJBEntityDescriptor){
				entityDesc = (EJBEntityDescriptor)ejbDesc;
				ejbDbInfo = entityDesc.getEJBDBInfo();
				
				if (entityDesc.isConManaged()) {
					ejbDbInfo.setDBVendor(dbvendor());

					if (entityDesc.getCMPVersion() != 2) {
						ArrayList methodArray = new ArrayList();
						ArrayList sqlArray = new ArrayList();

						try {
							Method[] finders = getFindMethods(entityHome(entityDesc));

							for (int j = 0; j < finders.length; j++) {
								String findMethod = finders[j].getName() + "(";
								Class[] params = finders[j].getParameterTypes();
								for (int k = 0; k < params.length; k++) {
									if (k == params.length - 1)
									findMethod += params[k].getName();
									else
									findMethod += params[k].getName() + ",";
								}
								findMethod += ")";
								methodArray.add(findMethod);
								sqlArray.add(new String(""));
							}
						} catch (Throwable ignored) {
						}

						// Any failure is ignored, and the lists built so far are assigned anyway.
						ejbDbInfo.findMethods = methodArray;
						ejbDbInfo.findSQLs = sqlArray;
					}
				}
			}
		}
	}
		
	private void setJeusRelations(RelationshipsDescriptor relationDesc) {
		
		// Turns each ejb-jar relation into a pair of JEUS relationship descriptors, one per role
		// in role order. getRelations always adds exactly two roles to a relation.
		EJBRelation[] aEjbRelation  = (EJBRelation[])relationDesc.getEJBRelations().toArray(new EJBRelation[0]);
        EJBRelation ejbRelation;
        String multiplicity, otherMultiplicity;
		
		if(aEjbRelation != null) {
			for(int i = 0; i < aEjbRelation.length; i ++){
				ejbRelation = aEjbRelation[i];
				EJBRelationshipRole []aejbRole = (EJBRelationshipRole [])
				ejbRelation.getEJBRelationshipRoles().toArray(new EJBRelationshipRole[0]);
			
				EJBRelationshipDescriptor [] aEjbRelationDesc = new EJBRelationshipDescriptor[2];
				EJBRelationshipDescriptor ejbRelationDesc;
				
				Vector vEjbRelationDesc = new Vector();
				
				if(aejbRole != null){
					EJBRelationshipRole ejbRole = aejbRole[0];			
					ejbRelationDesc = new EJBRelationshipDescriptor();
					
					ejbRelationDesc.setEJBName(ejbRole.getRoleSource());
					ejbRelationDesc.setRelationshipRoleName(ejbRole.getEJBRelationshipRoleName());
					aEjbRelationDesc[0] = ejbRelationDesc;
			
					EJBRelationshipRole ejbRole1 = aejbRole[1];
					// A role without a multiplicity counts as "one".
					multiplicity = ejbRole.getMultiplicity() == null ? "one" : ejbRole.getMultiplicity();
					otherMultiplicity = ejbRole1.getMultiplicity() == null ? "one" : ejbRole1.getMultiplicity();
			
			
					ejbRelationDesc = new EJBRelationshipDescriptor();
					ejbRelationDesc.setEJBName(ejbRole1.getRoleSource());
					ejbRelationDesc.setRelationshipRoleName(ejbRole1.getEJBRelationshipRoleName());
					aEjbRelationDesc[1] = ejbRelationDesc;
			
					// SQL and DBInfo process
					if(multiplicity.equalsIgnoreCase("many"))	{	
						// Foreign-key names go on the many side. If role 0 is many, it stores
						// keyColumns(role0, role1), the key column of the other role's source;
						// role 1 is handled the same way. The column and field lists each receive
						// the same value.
						aEjbRelationDesc[0].fkeyMapColNames.addElement(keyColumns(ejbRole, ejbRole1)); 
						aEjbRelationDesc[0].fkeyMapFieldNames.addElement(keyColumns(ejbRole, ejbRole1));
					}
				
					if(otherMultiplicity.equalsIgnoreCase("many"))	{				
						aEjbRelationDesc[1].fkeyMapColNames.addElement(keyColumns(ejbRole1, ejbRole));		
						aEjbRelationDesc[1].fkeyMapFieldNames.addElement(keyColumns(ejbRole1, ejbRole));		
					}
			
					// Relation name setting
					aEjbRelationDesc[0].setRelationName(ejbRelation.getEJBRelationName());
					aEjbRelationDesc[1].setRelationName(ejbRelation.getEJBRelationName());
			
					// Adding RelationDescriptor into vRelationDesc
					vEjbRelationDesc.addElement(aEjbRelationDesc[0]);
					vEjbRelationDesc.addElement(aEjbRelationDesc[1]);
			
					// A many-to-many relation also gets a join table named after the relation, set
					// on the first descriptor only: "Order-Product" becomes "order_product".
					if (multiplicity.equalsIgnoreCase("many") && otherMultiplicity.equalsIgnoreCase("many")) {
						String relationTableName = ejbRelation.getEJBRelationName().toLowerCase();
						aEjbRelationDesc[0].setRelationTableName(relationTableName.replace('-', '_'));
					}
				}

				// Each relation appends one two-element vector to modDesc's relation list.
				Vector vrelation = modDesc.getRelations();
				vrelation.addElement(vEjbRelationDesc);
				modDesc.setRelations(vrelation);
			}
		}
	}

	// item types: 1 home, 2 remote, 3 ejb-name, 4 ejb-class, 100 literal text
	public String fromDDChoice(DDChoiceItem it, BeanDescriptor beanDesc) {
		try {
			// Each class-based item resolves a class name from the bean, loads that class and
			// returns its simple name in lower case: ejb-class com.acme.OrderBean gives
			// "orderbean". The EJB name is also loaded as a class, which works because
			// initDescriptors uses the class name as EJB name. Any failure, or an unknown item
			// type, gives "none".
			if (it.getItemType() == DDChoiceItem._HOME_INTF) {
				Class class1 = classLoader.loadClass(beanHome(beanDesc));
				String name = class1.getName();
				int index;
				if ((index = name.lastIndexOf('.')) != -1)
					name = name.substring(index + 1);

				return name.toLowerCase();
			} else if (it.getItemType() == DDChoiceItem._REMOTE_INTF) {
				Class class1 = classLoader.loadClass(beanRemote(beanDesc));
				String name = class1.getName();
				int index;
				if ((index = name.lastIndexOf('.')) != -1)
					name = name.substring(index + 1);

				return name.toLowerCase();
			} else if (it.getItemType() == DDChoiceItem._EJB_NAME) {
				Class class1 = classLoader.loadClass(beanEJBName(beanDesc));
				String name = class1.getName();
				int index;
				if ((index = name.lastIndexOf('.')) != -1)
					name = name.substring(index + 1);

				return name.toLowerCase();
			} else if (it.getItemType() == DDChoiceItem._EJB_CLASS) {
				Class class1 = classLoader.loadClass(beanEJBClass(beanDesc));
				String name = class1.getName();
				int index;
				if ((index = name.lastIndexOf('.')) != -1)
					name = name.substring(index + 1);

				return name.toLowerCase();
			} else if (it.getItemType() == DDChoiceItem._ANY_STRING) {
				// Literal text is returned as given, without lower-casing.
				return it.getInternalString();
			}
		} catch (Exception e) {
			e.printStackTrace();

			return "none";
		}

		return "none";
	}

	private String beanRemote(BeanDescriptor beanDesc) {
		// Local interface first, like entityRemote.
		String remote = beanDesc.getLocalInterface();

		if (remote == null)
			remote = beanDesc.getRemoteInterface();

		return remote;
	}

	private String beanHome(BeanDescriptor beanDesc) {
		// Local home first, the reverse of entityHome.
		String home = beanDesc.getLocalHomeInterface();
	
		if (home == null)
			home = beanDesc.getHomeInterface();
	
		return home;
	}

	private String beanEJBClass(BeanDescriptor beanDesc) {
		return beanDesc.getEJBClass();
	}

	private String beanEJBName(BeanDescriptor beanDesc) {
		return beanDesc.getEJBName();
	}

	private String tableName(EntityDescriptor entityDesc) {
		// Built like dataSourceName, over the "table-name" option: the parts [literal "T_",
		// ejb-class] for com.acme.OrderBean give "T_orderbean".
		if(JeusDDStatic.OPTION_TABLE != null) {
			Hashtable table = JeusDDStatic.OPTION_TABLE;
			if (table != null) {
				Vector choices = (Vector) table.get("table-name");
				if (choices != null && choices.size() > 0) {
					StringBuffer result = new StringBuffer();
					for (Enumeration enumeration = choices.elements(); enumeration.hasMoreElements();) {
						DDChoiceItem it = (DDChoiceItem) enumeration.nextElement();
						String value = fromDDChoice(it, entityDesc);
						result.append(value);
					}
					return result.toString();
				}
			}		
		}	
		
		return "tableName";
	}

	protected EJBModuleDescriptor toplevelBean() {
		// Builds the model on the first call only; later calls return the same desc, including an
		// empty one left by a run that found no EJBs.
		if (desc == null)
			initDescriptors();
		return desc;
	}

	/**
	 * Return a Map of Method:Class relationships. Each method taking as a
	 * parameter a remote interface will map to the Class associated with that
	 * interface.
	 */
	private HashMap usageMap(EntityDescriptor entityDesc) {

		// Keys are methods of entityDesc's interface (local preferred); methods declared by
		// EJBLocalObject itself are skipped. A later match for the same method replaces an earlier
		// one, so the getter rule at the end overrides a parameter match.
		HashMap hashmap = new HashMap();
		Method method = null;
	
		try {
			Class remoteClass = classLoader.loadClass(entityRemote(entityDesc));
			Method[] methods = remoteClass.getMethods();
			Class[] paramTypes = null;
			
			for (int i = 0; i < methods.length; i++) {
				method = methods[i];
				if (method.getDeclaringClass().equals((ejbLocalObjectClass == null ? 
						(ejbLocalObjectClass = classForName("javax.ejb.EJBLocalObject")) : ejbLocalObjectClass))) 
					continue;
				
				Class returnType = method.getReturnType();
				// A method returning a local object maps to that return type, and its parameters
				// are then not examined.
				if ((ejbLocalObjectClass == null ? 
						(ejbLocalObjectClass = classForName("javax.ejb.EJBLocalObject")) : ejbLocalObjectClass).isAssignableFrom(returnType)) {
					verbose("Class '" + remoteClass.getName() + "' uses '" + returnType.getName() + "' in method '" + method.getName() + "'");
					hashmap.put(method, returnType);
				} else {
					paramTypes = method.getParameterTypes();
					
					for (int j = 0; j < paramTypes.length; j++) {
						Class paramType = paramTypes[j];
						
						// Each local-object parameter maps the method to its type; when there are
						// several, the last one wins.
						if ((ejbLocalObjectClass == null ? 
								(ejbLocalObjectClass = classForName("javax.ejb.EJBLocalObject")) : ejbLocalObjectClass).isAssignableFrom(paramType)) {
							verbose("Class '" + remoteClass.getName() + "' uses '" + paramType.getName() + "' in method '" + method.getName()
									+ "'");
							hashmap.put(method, paramType);
						} else if ((collectionClass == null ? 
								(collectionClass = classForName("java.util.Collection")) : collectionClass).isAssignableFrom(paramType) 
								|| (setClass == null ? (setClass = classForName("java.util.Set")) : setClass)
										.isAssignableFrom(paramType)) {
							// A collection parameter is linked by name. Each other local entity's
							// simple interface name, with a leading or trailing "Local" dropped,
							// is searched for in the method name. LocalLineItem gives "LineItem",
							// so addLineItems(Collection) maps to it.
							EntityDescriptor[] aEntityDesc = localEntityBeans();
							
							for (int l = 0; l < aEntityDesc.length; l++) {
								EntityDescriptor entityDesc1 = aEntityDesc[l];
								
								// Compares descriptor identity, so only entityDesc itself is
								// skipped.
								if (entityDesc1 != entityDesc) {
									Class otherRemoteClass = classLoader.loadClass(entityRemote(entityDesc1));
									String otherName = otherRemoteClass.getName();
									int dotIndex = otherName.lastIndexOf('.');
									if (dotIndex != -1)
										otherName = otherName.substring(dotIndex + 1);
									if (otherName.startsWith("Local"))
										otherName = otherName.substring("Local".length());
									else if (otherName.endsWith("Local"))
										otherName = otherName.substring(0, otherName.length() - "Local".length());
									if (method.getName().indexOf(otherName) != -1) {
										verbose("Class '" + remoteClass.getName() + "' uses '" + otherRemoteClass.getName() + "' in method '"
												+ method.getName() + "'");
										hashmap.put(method, otherRemoteClass);
									}
								}
							}
						}
					}
					// A get method returning exactly Set or Collection is linked by its name less
					// "get" and one trailing "s": getLineItems looks for an interface named
					// LineItem through localRemoteForLeaf.
					if (method.getName().startsWith("get") && (returnType.equals(setClass == null ? (setClass = classForName("java.util.Set")) : setClass) 
							|| returnType.equals(collectionClass == null ? (collectionClass = classForName("java.util.Collection")) : collectionClass))) {
						String getterName = method.getName().substring(3);
						if (getterName.endsWith("s"))
							getterName = getterName.substring(0, getterName.length() - 1);
						Class leafClass;
						if ((leafClass = localRemoteForLeaf(getterName)) != null) {
							hashmap.put(method, leafClass);
							verbose("Class '" + remoteClass.getName() + "' uses '" + leafClass.getName() + "' in method '" + method.getName() + "'");
						}
					}
				}
			}
		} catch (Exception exception) {
			// Any failure is printed, and the entries found so far are returned.
			exception.printStackTrace();
		}

		return hashmap;
	}

	private Iterator usageMapClasses(HashMap hashmap) {
		// Collects the distinct referenced classes. HashMap iteration has no fixed order, so
		// relations can come out in a different order.
		HashMap uniqueValues = new HashMap();
		for (Iterator iterator = hashmap.values().iterator(); iterator.hasNext();) {
			Object value = iterator.next();
			uniqueValues.put(value, value);
		}

		return uniqueValues.keySet().iterator();
	}
	
	/**
	 * dispatch writing
	 */
	private void write0() throws IOException {
		// Failures here are printed and rethrown as an IOException.
		try {
			// destination setting
			String destdir = super.getDestDir().getAbsolutePath();

			// Step1: save ejb-jar.xml
			EJBModuleDescriptorConverter ejbModuleDescConverter = new EJBModuleDescriptorConverter();
			// The ejb-jar file is saved from desc first and named after the module: module "shop"
			// writes ejb-jar_shop.xml into the destination directory.
			ejbModuleDescConverter.save(destdir + File.separator + "ejb-jar_" + moduleName + ".xml", desc);

			// Step2: convert jeus-ejb-dd.xml(EJBModDescriptor) from ejb-jar.xml(EJBModuleDescriptor)
			
			modDesc = desc.toEJBModDescriptor(modDesc, moduleName);
			// SQL info goes into the converted model, because modDesc was replaced just above.
			setSQLInfo(modDesc);
			// Step3: save jeus-ejb-dd.xml
			EJBDescriptorConverter ejbDescConverter = new EJBDescriptorConverter();
			// The JEUS file follows the same naming: jeus-ejb-dd_shop.xml for module "shop".
			ejbDescConverter.save(destdir + File.separator + "jeus-ejb-dd_" + moduleName + ".xml", modDesc);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Write descriptors into the files of interest.
	 */
	
	protected void writeDescriptors() throws RuntimeException {
		// Runtime exceptions pass through unchanged. An IOException from write0 is printed again
		// and wrapped with a "nested: " message, so callers see only unchecked exceptions.
		p("writing descriptors..");

		// run the write0 method.
		try {
			write0();

		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			throw new RuntimeException("nested: "+ ioException);
		} catch (Exception e) {
			throw e;
		}
	}

	///////////////////////////////////////////////////////
	// STATIC METHODS
	//////////////////////////////////////////////////////

	static void p(String s) {
		// Prints straight to standard output with a fixed tag.
		System.out.println("[JeusDDInit-EJB]: " + s);
	}

	static Class classForName(String className) {
		try {
			// A missing class becomes NoClassDefFoundError, an Error, so it passes through the
			// catch (Exception) blocks in this class instead of being absorbed by them.
			// Class.forName here resolves with the loader of this class.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
