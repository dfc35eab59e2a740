/*
 * Converts between the EJBModuleDescriptor object model and an XMLTree rooted at ejb-jar, in both
 * directions. constructXMLTree walks the descriptor top-down, and its construct helpers append
 * child trees for icons, beans, dependents, relationships and the assembly descriptor.
 * getUserObject walks an ejb-jar tree, and its get helpers rebuild the same objects, checking
 * required and enumerated values and throwing XMLConverterException with code 12101 on bad input.
 * Both directions share the element-name constants and hand the elements common to every bean kind
 * to CommonXMLConverter. The javaBeanVersion field is the only state kept between calls, and
 * getUserObject sets it from the public ID before any entity bean is read.
 */
package jeus.tool.common.xml;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.tool.AssemblyDescriptor;
import jeus.descriptor.tool.CmpField;
import jeus.descriptor.tool.CmrField;
import jeus.descriptor.tool.ContainerTransaction;
import jeus.descriptor.tool.Dependent;
import jeus.descriptor.tool.DependentsDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.descriptor.tool.EJBRelation;
import jeus.descriptor.tool.EJBRelationshipRole;
import jeus.descriptor.tool.EntityDescriptor;
import jeus.descriptor.tool.ExcludeList;
import jeus.descriptor.tool.IconInfo;
import jeus.descriptor.tool.MessageDrivenDescriptor;
import jeus.descriptor.tool.Method;
import jeus.descriptor.tool.MethodPermission;
import jeus.descriptor.tool.QueryDescriptor;
import jeus.descriptor.tool.RelationshipsDescriptor;
import jeus.descriptor.tool.SecurityRole;
import jeus.descriptor.tool.SessionDescriptor;
import jeus.tool.manager.WIOParameters;

/**
 * The three public overrides tie this converter to type code 1100. The two conversion entry points
 * are constructXMLTree for writing and getUserObject for reading.
 */
public class EJBModuleDescriptorConverter extends XMLConverter {
	
	/**
	 * Element names shared by the writer and the reader. Changing a constant changes both the tag
	 * that is written and the tag looked up on read, so the converter still round-trips its own
	 * output but no longer matches existing ejb-jar files.
	 */
	public static final String EJB_JAR = "ejb-jar";
    public static final String DESCRIPTION = "description";
	public static final String DISPLAY_NAME = "display-name";
    public static final String SMALL_ICON = "small-icon";
    public static final String LARGE_ICON = "large-icon";
    public static final String ENTERPRISE_BEANS = "enterprise-beans";
    public static final String SESSION = "session";
    public static final String ENTITY = "entity";
    public static final String MESSAGE_DRIVEN = "message-driven";
    public static final String EJB_NAME = "ejb-name";
    public static final String EJB_CLASS = "ejb-class";
    public static final String SESSION_TYPE = "session-type";
    public static final String TRANSACTION_TYPE = "transaction-type";
    public static final String PERSISTENCE_TYPE = "persistence-type";
    public static final String PRIM_KEY_CLASS = "prim-key-class";
    public static final String REENTRANT = "reentrant";
    public static final String CMP_FIELD = "cmp-field";
    public static final String FIELD_NAME = "field-name";
    public static final String PRIM_KEY_FIELD = "primkey-field";
    public static final String CMP_VERSION = "cmp-version";
    public static final String ABSTRACT_SCHEMA_NAME = "abstract-schema-name";
    public static final String ACKNOWLEDGE_MODE = "acknowledge-mode";
    public static final String MESSAGE_SELECTOR = "message-selector";
    public static final String MESSAGE_DRIVEN_DESTINATION = "message-driven-destination";
    public static final String DESTINATION_TYPE = "destination-type";
    public static final String SUBSCRIPTION_DURABILITY = "subscription-durability";
    public static final String ASSEMBLY_DESCRIPTOR = "assembly-descriptor";
    public static final String HOME = "home";
	public static final String REMOTE = "remote";
    public static final String METHOD_PERMISSION = "method-permission";
    public static final String METHOD = "method";
    public static final String METHOD_INTF = "method-intf";
    public static final String METHOD_NAME = "method-name";
    public static final String METHOD_PARAMS = "method-params";
    public static final String METHOD_PARAM = "method-param";
    public static final String CONTAINER_TRANSACTION = "container-transaction";
    public static final String TRANS_ATTRIBUTE = "trans-attribute";
    public static final String EJB_CLIENT_JAR = "ejb-client-jar";
    public static final String RELATIONSHIPS = "relationships";
    public static final String EJB_RELATION = "ejb-relation";
    public static final String EJB_RELATION_NAME = "ejb-relation-name";
    public static final String EJB_RELATIONSHIP_ROLE = "ejb-relationship-role";
    public static final String EJB_RELATIONSHIP_ROLE_NAME = "ejb-relationship-role-name";
    public static final String MULTIPLICITY = "multiplicity";
    public static final String CASCADE_DELETE = "cascade-delete";
    public static final String ROLE_SOURCE = "relationship-role-source";
    public static final String CMR_FIELD = "cmr-field";
    public static final String CMR_FIELD_NAME = "cmr-field-name";
    public static final String CMR_FIELD_TYPE = "cmr-field-type";
    public static final String REMOTE_EJB_NAME = "remote-ejb-name";
    public static final String DEPENDENTS = "dependents";
    public static final String DEPENDENT = "dependent";
    public static final String DEPENDENT_CLASS = "dependent-class";
    public static final String DEPENDENT_NAME = "dependent-name";
    public static final String PK_FIELD = "pk-field";
    public static final String QUERY = "query";
    public static final String QUERY_METHOD = "query-method";
    public static final String EJB_QL = "ejb-ql";
    public static final String EJB_LINK = "ejb-link";
    public static final String SECURITY_ROLE = "security-role";
    public static final String ROLE_NAME = "role-name";
    public static final String EXCLUDE_LIST = "exclude-list";

  	/**
  	 * These belong to the same ejb-jar vocabulary. unchecked is only ever written and read as an
  	 * empty marker element whose presence alone carries meaning.
  	 */
  	public static final String RESULT_TYPE_MAPPING = "result-type-mapping";
    public static final String UNCHECKED = "unchecked";
    public static final String LOCAL = "local";
    public static final String LOCAL_HOME = "local-home";

    /**
     * Set to 1 by getUserObject when the public ID names a 1.x version. getEntityDescriptor reads
     * it, so getUserObject must set it before any bean is parsed. getUserObject sets it again for
     * each ejb-jar document, back to 2 when the public ID names no 1.x version.
     */
    int javaBeanVersion = 2;

	/**
	 * Type code for this converter. getSystemID and getPublicID pass the same 1100 to
	 * WIOParameters, so all three must change together.
	 */
	public int getType(){
	
		return 1100;
	}

	/**
	 * Looks up the system ID registered under this converter's type code; the value itself is held
	 * by WIOParameters.
	 */
	public String getSystemID(){
		
		return WIOParameters.getSystemID(1100);
	}

	/**
	 * Public ID counterpart of getSystemID, taken from the same code. Reading never compares an
	 * incoming document against it; getUserObject only scans the incoming public ID for a 1.x
	 * marker.
	 */
	public String getPublicID(){
		
		return WIOParameters.getPublicID(1100);
	}

	/**
	 * Builds the ejb-jar tree from an EJBModuleDescriptor, and the cast throws ClassCastException
	 * for any other object. Header fields come first, then enterprise-beans, then the optional
	 * sections, with ejb-client-jar last.
	 */
	public XMLTree constructXMLTree(Object userObject){
		
		XMLTree ejbTree = new XMLTree(EJB_JAR);
		EJBModuleDescriptor ejbDescriptor = (EJBModuleDescriptor)userObject;

		XMLUtil.constructSubtree(ejbTree, DESCRIPTION, ejbDescriptor.getDescription());
		XMLUtil.constructSubtree(ejbTree, DISPLAY_NAME, ejbDescriptor.getDisplayName());
		// Icons go right after display-name, and nothing is written when the descriptor holds no
		// IconInfo.
		constructIconTree(ejbTree, ejbDescriptor.getIconInfo());

		// enterprise-beans is added unconditionally, so a descriptor whose three bean arrays are
		// all empty still writes an empty enterprise-beans element.
		XMLTree beansTree = new XMLTree(ENTERPRISE_BEANS);

		// Beans are written grouped by kind: all sessions, then all entities, then all
		// message-driven beans. The mixed order kept in the descriptor list built by
		// getAllDescriptors is not used here, so a file listing entity, session, entity comes back
		// as session, entity, entity. Each bean array must be non-null, because its length is read
		// without a check.
		SessionDescriptor[] sessionDescriptors = ejbDescriptor.getSessionDescriptors();
		for (int i = 0; i < sessionDescriptors.length; i++)
			constructSessionTree(beansTree, sessionDescriptors[i]);

		EntityDescriptor[] entityDescriptors = ejbDescriptor.getEntityDescriptors();
		for (int i = 0; i < entityDescriptors.length; i++)
			constructEntityTree(beansTree,entityDescriptors[i]);

		MessageDrivenDescriptor[] messageDrivenDescriptors = ejbDescriptor.getMessageDrivenDescriptors();
		for (int i = 0; i < messageDrivenDescriptors.length; i++)
			constructMessageDrivenTree(beansTree, messageDrivenDescriptors[i]);

		ejbTree.addElement(beansTree);
		// Each of these three helpers returns without writing when its descriptor is null. That is
		// how getUserObject represents an absent dependents, relationships or assembly-descriptor
		// element, so absence survives a round trip.
		constructDependentsTree(ejbTree, ejbDescriptor.getDependentsDescriptor());
		constructRelationshipsTree(ejbTree, ejbDescriptor.getRelationshipsDescriptor());
		constructAssemblyTree(ejbTree, ejbDescriptor.getAssemblyDescriptor());

		// ejb-client-jar is written after the assembly descriptor, as the last child of ejb-jar.
		XMLUtil.constructSubtree(ejbTree, EJB_CLIENT_JAR, ejbDescriptor.getEJBClientJar());

		return ejbTree;
	}

    /**
     * Writes small-icon and then large-icon straight into the given parent, with no wrapper
     * element. getIconInfo reads them back from the same parent level.
     */
    private void constructIconTree(XMLTree xmlTree, IconInfo icon){
    
        if (icon == null)
            return;

        XMLUtil.constructSubtree(xmlTree, SMALL_ICON, icon.getSmallIcon());
        XMLUtil.constructSubtree(xmlTree, LARGE_ICON, icon.getLargeIcon());
    }

    /**
     * Writes assembly-descriptor with its children in fixed groups: all security roles, then all
     * method permissions, then all container transactions, then at most one exclude-list. A null
     * role, permission or transaction array is skipped. The Method array inside each permission,
     * transaction and exclude list is read without a null check.
     */
    private void constructAssemblyTree(XMLTree xmlTree, AssemblyDescriptor  assemblyDescriptor){
        
        if (assemblyDescriptor == null)
			return;

        XMLTree assemblyTree = new XMLTree(ASSEMBLY_DESCRIPTOR);

        SecurityRole[] securityRoles = assemblyDescriptor.getSecurityRoles();
        if (securityRoles != null)
            for (int i = 0; i < securityRoles.length; i++) 
            {
                SecurityRole securityRole = securityRoles[i];
                XMLTree securityRoleTree = new XMLTree(SECURITY_ROLE);
                XMLUtil.constructSubtree(securityRoleTree, DESCRIPTION, securityRole.getDescription());
                XMLUtil.constructSubtree(securityRoleTree, ROLE_NAME, securityRole.getRoleName());
                assemblyTree.addElement(securityRoleTree);
            }
        
        MethodPermission[] methodPermissions = assemblyDescriptor.getMethodPermission();
        if (methodPermissions != null)
            for (int i = 0; i < methodPermissions.length; i++) 
            {
                MethodPermission methodPermission = methodPermissions[i];
                XMLTree methodPermissionTree = new XMLTree(METHOD_PERMISSION);
                XMLUtil.constructSubtree(methodPermissionTree, DESCRIPTION, methodPermission.getDescription());

                // An unchecked permission is written as an empty unchecked element in place of any
                // role-name elements. This mirrors getAssemblyDescriptor, which clears the role
                // names whenever it sees unchecked.
                if (methodPermission.isUnChecked()) 
                {
                    XMLTree uncheckTree = new XMLTree(UNCHECKED);
                    methodPermissionTree.addElement(uncheckTree);
                }
                else
                    XMLUtil.constructSubtrees(methodPermissionTree, ROLE_NAME, methodPermission.getRoleNames());

                Method[] methods = methodPermission.getMethods();
                for (int j = 0; j < methods.length; j++)
                    constructMethodTree(methodPermissionTree, methods[j]);
                assemblyTree.addElement(methodPermissionTree);
            }
        
        // Within each container-transaction the method elements come before trans-attribute. On
        // read, trans-attribute must be one of six names, so a stored value outside them writes a
        // file that getAssemblyDescriptor rejects.
        ContainerTransaction[] containerTransactions = assemblyDescriptor.getContainerTransaction();
        if (containerTransactions != null)
            for (int i = 0; i < containerTransactions.length; i++) 
            {
                ContainerTransaction containerTransaction = containerTransactions[i];
                XMLTree containerTransactionTree = new XMLTree(CONTAINER_TRANSACTION);
                XMLUtil.constructSubtree(containerTransactionTree, DESCRIPTION, containerTransaction.getDescription());
                Method[] methods = containerTransaction.getMethods();
                for (int j = 0; j < methods.length; j++)
                    constructMethodTree(containerTransactionTree, methods[j]);
                XMLUtil.constructSubtree(containerTransactionTree, TRANS_ATTRIBUTE, containerTransaction.getTransAttribute());
                assemblyTree.addElement(containerTransactionTree);
            }

        // At most one exclude-list is written, and only when the descriptor holds one.
        // getAssemblyDescriptor sets it to null when the element is absent, so the absence is
        // kept.
        ExcludeList excludeList = assemblyDescriptor.getExcludeList();
		if (excludeList != null) 
        {
			XMLTree excludeListTree = new XMLTree(EXCLUDE_LIST);
			XMLUtil.constructSubtree(excludeListTree, DESCRIPTION, excludeList.getDescription());
			Method[]	methods = excludeList.getMethods();
            for (int j = 0; j < methods.length; j++)
                constructMethodTree(excludeListTree, methods[j]);
			assemblyTree.addElement(excludeListTree);
		}

        xmlTree.addElement(assemblyTree);
    }

    /**
     * Writes one method element, or nothing for a null Method. The children follow in a fixed
     * order: description, ejb-name, method-intf, method-name, method-params.
     */
    private void constructMethodTree(XMLTree xmlTree, Method method){
        
        if (method == null)
            return;

        XMLTree methodTree = new XMLTree(METHOD);
		XMLUtil.constructSubtree(methodTree, DESCRIPTION, method.getDescription());
		XMLUtil.constructSubtree(methodTree, EJB_NAME, method.getEJBName());
		XMLUtil.constructSubtree(methodTree, METHOD_INTF, method.getMethodIntf());
		XMLUtil.constructSubtree(methodTree, METHOD_NAME, method.getMethodName());

        // method-params is added even when the method has no parameters, so a no-argument method
        // is written with an empty method-params element. getMethodObject sets params only when
        // that element exists, so the empty element is what carries the empty list back.
        XMLTree methodParamsTree = new XMLTree(METHOD_PARAMS);
		XMLUtil.constructSubtrees(methodParamsTree, METHOD_PARAM, method.getMethodParams());
		methodTree.addElement(methodParamsTree);

        xmlTree.addElement(methodTree);
    }

    /**
     * getDependents must return a non-null Vector of Dependent. A dependent's cmp field, pk field
     * or query Vector may be null, as after reading a dependent without such elements; it writes nothing.
     */
    private void constructDependentsTree(XMLTree xmlTree, DependentsDescriptor dependentsDescriptor){
        
        if (dependentsDescriptor == null)
			return;

        XMLTree dependentsTree = new XMLTree(DEPENDENTS);
		XMLUtil.constructSubtree(dependentsTree, DESCRIPTION, dependentsDescriptor.getDescription());

        Vector dependents = dependentsDescriptor.getDependents();
		for (int i = 0; i < dependents.size(); i++)
        {
			// Each entry of the Vector must be a Dependent, or the cast throws ClassCastException.
			Dependent dependent = (Dependent)dependents.get(i);
			XMLTree dependentTree = new XMLTree(DEPENDENT);
			XMLUtil.constructSubtree(dependentTree, DESCRIPTION, dependent.getDescription());
			XMLUtil.constructSubtree(dependentTree, DEPENDENT_NAME, dependent.getDependentName());
			XMLUtil.constructSubtree(dependentTree, DEPENDENT_CLASS, dependent.getDependentClass());

			// The Vectors held by a Dependent are turned into arrays because the shared helpers
			// take Object[]. The cmp field helper then casts each entry to CmpField, and the query
			// helper casts each to QueryDescriptor.
			constructCmpFieldTree(dependentTree, dependent.getCmpFields() == null ? null : dependent.getCmpFields().toArray());
			XMLUtil.constructSubtrees(dependentTree, PK_FIELD, dependent.getPkFields() == null ? null : dependent.getPkFields().toArray());

			constructQueryTree(dependentTree, dependent.getQuerys() == null ? null : dependent.getQuerys().toArray());
			dependentsTree.addElement(dependentTree);
		}
		xmlTree.addElement(dependentsTree);
    }

    /**
     * Writes relationships with one ejb-relation per entry and one ejb-relationship-role per role
     * inside it; both Vectors must be non-null. Each role gets a description, a role name, a
     * multiplicity, an optional cascade-delete marker, a relationship-role-source and an optional
     * cmr-field.
     */
    private void constructRelationshipsTree(XMLTree xmlTree, RelationshipsDescriptor relationDescriptor){
        
        if (relationDescriptor == null)
            return;

        XMLTree relationshipsTree = new XMLTree(RELATIONSHIPS);
        XMLUtil.constructSubtree(relationshipsTree, DESCRIPTION, relationDescriptor.getDescription());

        Vector ejbRelations = relationDescriptor.getEJBRelations();
        for (int i = 0; i < ejbRelations.size(); i++) 
        {
            EJBRelation ejbRelation = (EJBRelation)ejbRelations.get(i);
            XMLTree ejbRelationTree = new XMLTree(EJB_RELATION);
            XMLUtil.constructSubtree(ejbRelationTree, DESCRIPTION, ejbRelation.getDescription());
            XMLUtil.constructSubtree(ejbRelationTree, EJB_RELATION_NAME, ejbRelation.getEJBRelationName());

            Vector relationshipRoles = ejbRelation.getEJBRelationshipRoles();
            for (int j = 0; j < relationshipRoles.size(); j++) 
            {
                EJBRelationshipRole ejbRelationShiproleRole = (EJBRelationshipRole)relationshipRoles.get(j);
                XMLTree ejbRelationshipRoleTree = new XMLTree(EJB_RELATIONSHIP_ROLE);
				XMLUtil.constructSubtree(ejbRelationshipRoleTree, DESCRIPTION, ejbRelationShiproleRole.getDescription());
				XMLUtil.constructSubtree(ejbRelationshipRoleTree, EJB_RELATIONSHIP_ROLE_NAME, ejbRelationShiproleRole.getEJBRelationshipRoleName());
				XMLUtil.constructSubtree(ejbRelationshipRoleTree, MULTIPLICITY, ejbRelationShiproleRole.getMultiplicity());

                // cascade-delete is a presence marker: true writes an empty element and false
                // writes none. This matches getRelationshipsDescriptor, which sets the flag from
                // whether the element exists.
                boolean isCacadeDelete = ejbRelationShiproleRole.isCascadeDelete();
				if (isCacadeDelete) 
                {
					XMLTree cascadeDeleteTree = new XMLTree(CASCADE_DELETE);
					ejbRelationshipRoleTree.addElement(cascadeDeleteTree);
				}
				// relationship-role-source is written for every role and holds its own description
				// plus the source bean's ejb-name.
				XMLTree roleSourceTree = new XMLTree(ROLE_SOURCE);
				XMLUtil.constructSubtree(roleSourceTree, DESCRIPTION, ejbRelationShiproleRole.getRoleSourceDescription());
				XMLUtil.constructSubtree(roleSourceTree, EJB_NAME, ejbRelationShiproleRole.getRoleSource());
				ejbRelationshipRoleTree.addElement(roleSourceTree);

                // cmr-field is written only when the role has one. getRelationshipsDescriptor
                // leaves the field unset when the element is absent.
                CmrField cmrField = ejbRelationShiproleRole.getCmrField();
				if (cmrField != null) 
                {
					XMLTree cmrFieldTree = new XMLTree(CMR_FIELD);
					XMLUtil.constructSubtree(cmrFieldTree, DESCRIPTION, cmrField.getDescription());
					XMLUtil.constructSubtree(cmrFieldTree, CMR_FIELD_NAME, cmrField.getCMRFieldName());
					XMLUtil.constructSubtree(cmrFieldTree, CMR_FIELD_TYPE, cmrField.getCMRFieldType());
					ejbRelationshipRoleTree.addElement(cmrFieldTree);
				}
				ejbRelationTree.addElement(ejbRelationshipRoleTree);
			}
			relationshipsTree.addElement(ejbRelationTree);
		}
		xmlTree.addElement(relationshipsTree);
    }

    /**
     * Writes one message-driven element. The transaction type must be non-null, since it is
     * compared below without a check.
     */
    private void constructMessageDrivenTree(XMLTree beansTree, MessageDrivenDescriptor messageDrivenDescriptor){
        
        XMLTree messageDrivenTree = new XMLTree(MESSAGE_DRIVEN);
        XMLUtil.constructSubtree(messageDrivenTree, DESCRIPTION, messageDrivenDescriptor.getDescription());
        XMLUtil.constructSubtree(messageDrivenTree, DISPLAY_NAME, messageDrivenDescriptor.getDisplayName());

        constructIconTree(messageDrivenTree, messageDrivenDescriptor.getIconInfo());

        XMLUtil.constructSubtree(messageDrivenTree, EJB_NAME, messageDrivenDescriptor.getEJBName());
        XMLUtil.constructSubtree(messageDrivenTree, EJB_CLASS, messageDrivenDescriptor.getEJBClass());
        XMLUtil.constructSubtree(messageDrivenTree, TRANSACTION_TYPE, messageDrivenDescriptor.getTransactionType());
		XMLUtil.constructSubtree(messageDrivenTree, MESSAGE_SELECTOR, messageDrivenDescriptor.getMessageSelector());

        // acknowledge-mode is written only for bean-managed transactions, compared ignoring case.
        // For Container the stored mode, which is the empty string after reading, is dropped.
        if (messageDrivenDescriptor.getTransactionType().equalsIgnoreCase("Bean"))
			XMLUtil.constructSubtree(messageDrivenTree, ACKNOWLEDGE_MODE, messageDrivenDescriptor.getAcknowledgeMode());

		String destinationType = messageDrivenDescriptor.getDestinationType();
		// The destination element is written only for a non-null, non-empty type.
		// getMessageDrivenDescriptor stores "" when the element is absent, so that absence
		// survives a round trip.
		if (destinationType != null && !destinationType.equals("")) 
        {
			XMLTree messageDrivenDestinationTree = new XMLTree(MESSAGE_DRIVEN_DESTINATION);
			XMLUtil.constructSubtree(messageDrivenDestinationTree, DESTINATION_TYPE, messageDrivenDescriptor.getDestinationType());
			// subscription-durability is written only for topics. For javax.jms.Queue it is left
			// out even if a durability is stored.
			if (messageDrivenDescriptor.getDestinationType().equalsIgnoreCase("javax.jms.Topic"))
				XMLUtil.constructSubtree(messageDrivenDestinationTree, SUBSCRIPTION_DURABILITY, messageDrivenDescriptor.getDurability());
			messageDrivenTree.addElement(messageDrivenDestinationTree);
		}
        // The environment, reference, security and resource elements are written by
        // CommonXMLConverter in this fixed order, the same order used for sessions and entities.
        CommonXMLConverter.constructEnvironTree(messageDrivenTree, messageDrivenDescriptor.getEnvironEntries());
        CommonXMLConverter.constructEJBReferenceTree(messageDrivenTree, messageDrivenDescriptor.getEJBReferences());
        CommonXMLConverter.constructEJBLocalReferenceTree(messageDrivenTree, messageDrivenDescriptor.getEJBLocalReferences());
		CommonXMLConverter.constructSecurityRoleRefTree(messageDrivenTree, messageDrivenDescriptor.getSecurityRoleReferences());
        CommonXMLConverter.constructSecurityIdentityTree(messageDrivenTree,messageDrivenDescriptor.getSecurityIdentity());
		CommonXMLConverter.constructResourceRefTree(messageDrivenTree, messageDrivenDescriptor.getResourceReferences());
		CommonXMLConverter.constructResourceEnvironRefTree(messageDrivenTree, messageDrivenDescriptor.getResourceEnvrionReferences());

		beansTree.addElement(messageDrivenTree);
    }

    /**
     * Writes one session element. Interface names are written only in complete pairs, so a
     * descriptor with a home but no remote interface writes neither of them.
     */
    private void constructSessionTree(XMLTree beansTree, SessionDescriptor sessionDescriptor){
        
        XMLTree sessionTree = new XMLTree(SESSION);
		XMLUtil.constructSubtree(sessionTree, DESCRIPTION, sessionDescriptor.getDescription());
		XMLUtil.constructSubtree(sessionTree, DISPLAY_NAME, sessionDescriptor.getDisplayName());
        
		constructIconTree(sessionTree, sessionDescriptor.getIconInfo());

		XMLUtil.constructSubtree(sessionTree, EJB_NAME, sessionDescriptor.getEJBName());

		// home and remote must both be non-null for either to be written. getSessionDescriptor
		// likewise sets them only when both elements are present.
		if (sessionDescriptor.getHomeInterface() != null && sessionDescriptor.getRemoteInterface() != null) {
			XMLUtil.constructSubtree(sessionTree, HOME, sessionDescriptor.getHomeInterface());
			XMLUtil.constructSubtree(sessionTree, REMOTE, sessionDescriptor.getRemoteInterface());
		}
		// Local interfaces follow the same pairing rule and are written as local-home and then
		// local.
		if (sessionDescriptor.getLocalInterface() != null && sessionDescriptor.getLocalHomeInterface() != null) {
			XMLUtil.constructSubtree(sessionTree, LOCAL_HOME, sessionDescriptor.getLocalHomeInterface());
			XMLUtil.constructSubtree(sessionTree, LOCAL, sessionDescriptor.getLocalInterface());
		}
		XMLUtil.constructSubtree(sessionTree, EJB_CLASS, sessionDescriptor.getEJBClass());
		XMLUtil.constructSubtree(sessionTree, SESSION_TYPE, sessionDescriptor.getSessionType());
		XMLUtil.constructSubtree(sessionTree, TRANSACTION_TYPE, sessionDescriptor.getTransactionType());

		CommonXMLConverter.constructEnvironTree(sessionTree, sessionDescriptor.getEnvironEntries());
		CommonXMLConverter.constructEJBReferenceTree(sessionTree, sessionDescriptor.getEJBReferences());
        CommonXMLConverter.constructEJBLocalReferenceTree(sessionTree, sessionDescriptor.getEJBLocalReferences());
		CommonXMLConverter.constructSecurityRoleRefTree(sessionTree, sessionDescriptor.getSecurityRoleReferences());
        CommonXMLConverter.constructSecurityIdentityTree(sessionTree,sessionDescriptor.getSecurityIdentity());
		CommonXMLConverter.constructResourceRefTree(sessionTree,sessionDescriptor.getResourceReferences());
		CommonXMLConverter.constructResourceEnvironRefTree(sessionTree,sessionDescriptor.getResourceEnvrionReferences());
        
		beansTree.addElement(sessionTree);
    }

    /**
     * Writes one entity element in this order: header, interfaces, class and key data, CMP details
     * for container-managed beans, cmp-field and primkey-field, the CommonXMLConverter elements,
     * and then any queries.
     */
    private void constructEntityTree(XMLTree beansTree, EntityDescriptor entityDescriptor){
        XMLTree entityTree = new XMLTree(ENTITY);
        XMLUtil.constructSubtree(entityTree, DESCRIPTION, entityDescriptor.getDescription());
        XMLUtil.constructSubtree(entityTree, DISPLAY_NAME, entityDescriptor.getDisplayName());

        constructIconTree(entityTree, entityDescriptor.getIconInfo());

        XMLUtil.constructSubtree(entityTree, EJB_NAME, entityDescriptor.getEJBName());
        
		if (entityDescriptor.getHomeInterface() != null && entityDescriptor.getRemoteInterface() != null) {
			XMLUtil.constructSubtree(entityTree, HOME, entityDescriptor.getHomeInterface());
			XMLUtil.constructSubtree(entityTree, REMOTE, entityDescriptor.getRemoteInterface());
		}
		if (entityDescriptor.getLocalInterface() != null && entityDescriptor.getLocalHomeInterface() != null) {
			XMLUtil.constructSubtree(entityTree, LOCAL_HOME, entityDescriptor.getLocalHomeInterface());
			XMLUtil.constructSubtree(entityTree, LOCAL, entityDescriptor.getLocalInterface());
		}
        
		XMLUtil.constructSubtree(entityTree, EJB_CLASS, entityDescriptor.getEJBClass());
		XMLUtil.constructSubtree(entityTree, PERSISTENCE_TYPE, entityDescriptor.getPersistenceType());
		XMLUtil.constructSubtree(entityTree, PRIM_KEY_CLASS, entityDescriptor.getPrimKeyClass());
		XMLUtil.constructSubtree(entityTree, REENTRANT, entityDescriptor.getReentrant());

        // The persistence type must be non-null here. cmp-version and abstract-schema-name are
        // written only for Container persistence, compared ignoring case, and only when a version
        // is stored, so a bean-managed entity never writes them.
        if (entityDescriptor.getPersistenceType().equalsIgnoreCase("Container")) 
        {
            String cmpVersion = entityDescriptor.getCmpVersion();
			if (cmpVersion != null)
            {
				XMLUtil.constructSubtree(entityTree, CMP_VERSION, cmpVersion);
				// Only versions starting with "2" qualify here, for example "2.0", "2.1" or a
				// bare "2", as in getEntityDescriptor.
				if ((cmpVersion != null) && (cmpVersion.regionMatches(0, "2", 0, 1)))
					XMLUtil.constructStrictSubtree(entityTree, ABSTRACT_SCHEMA_NAME, entityDescriptor.getAbstractSchemaName());	
			}
		}
		// cmp-field elements are written for any persistence type whenever the entity holds
		// fields. getCmpFields returns null when there are none, and a null array writes nothing.
		constructCmpFieldTree(entityTree, entityDescriptor.getCmpFields());
		XMLUtil.constructSubtree(entityTree, PRIM_KEY_FIELD, entityDescriptor.getPrimKeyField());

		CommonXMLConverter.constructEnvironTree(entityTree, entityDescriptor.getEnvironEntries());
		CommonXMLConverter.constructEJBReferenceTree(entityTree, entityDescriptor.getEJBReferences());
        CommonXMLConverter.constructEJBLocalReferenceTree(entityTree, entityDescriptor.getEJBLocalReferences());
		CommonXMLConverter.constructSecurityRoleRefTree(entityTree, entityDescriptor.getSecurityRoleReferences());
        CommonXMLConverter.constructSecurityIdentityTree(entityTree,entityDescriptor.getSecurityIdentity());
		CommonXMLConverter.constructResourceRefTree(entityTree,entityDescriptor.getResourceReferences());
		CommonXMLConverter.constructResourceEnvironRefTree(entityTree,entityDescriptor.getResourceEnvrionReferences());

        // Queries are written after the CommonXMLConverter elements. As with abstract-schema-name,
        // they are written only for container-managed entities whose version starts with "2".
        if (entityDescriptor.getPersistenceType().equalsIgnoreCase("Container"))
        {
            String cmpVersion = entityDescriptor.getCmpVersion();
			if (cmpVersion != null && (cmpVersion != null) && (cmpVersion.regionMatches(0, "2", 0, 1)))
				constructQueryTree(entityTree, entityDescriptor.getQuerys());
		}
        beansTree.addElement(entityTree);
    }

    /**
     * Takes Object[] so that it serves both the CmpField[] of an entity and a Dependent's Vector
     * turned into an array. Every entry must be a CmpField, or the cast throws ClassCastException.
     */
    private void constructCmpFieldTree(XMLTree entityTree, Object[] cmpFields){
        
        if (cmpFields == null)
            return;

        for (int i = 0; i < cmpFields.length; i++) 
        {
			XMLTree cmpFieldTree = new XMLTree(CMP_FIELD);
			XMLUtil.constructSubtree(cmpFieldTree, DESCRIPTION, ((CmpField)cmpFields[i]).getDescription());
			XMLUtil.constructSubtree(cmpFieldTree, FIELD_NAME, ((CmpField)cmpFields[i]).getFieldName());

			entityTree.addElement(cmpFieldTree);
		}
    }

    /**
     * Writes one query element per entry. Each holds an optional description, a query-method with
     * method-name and method-params, then result-type-mapping and ejb-ql. A null array writes
     * nothing.
     */
    private void constructQueryTree(XMLTree xmlTree, Object[] querys){
        
        if (querys == null)
			return;

        for (int i = 0; i < querys.length; i++) 
        {
			QueryDescriptor queryDescriptor = (QueryDescriptor)querys[i];
			XMLTree queryTree = new XMLTree(QUERY);
			XMLUtil.constructStrictSubtree(queryTree, DESCRIPTION, queryDescriptor.getDescription());

			XMLTree queryMethodTree = new XMLTree(QUERY_METHOD);
			
			XMLUtil.constructSubtree(queryMethodTree, METHOD_NAME, queryDescriptor.getQueryMethodName());

            // Params are written one by one. A null array still leaves an empty method-params
            // element, so a no-argument finder keeps that element.
            String[] params = queryDescriptor.getQueryMethodParams();

            XMLTree methodParamsTree = new XMLTree(METHOD_PARAMS);
            if (params != null)
                for (int k = 0; k < params.length; k++)
                    XMLUtil.constructSubtree(methodParamsTree, METHOD_PARAM, params[k]);

			queryMethodTree.addElement(methodParamsTree);
			queryTree.addElement(queryMethodTree);
			XMLUtil.constructStrictSubtree(queryTree, RESULT_TYPE_MAPPING, queryDescriptor.getResultTypeMapping());
			XMLUtil.constructSubtree(queryTree, EJB_QL, queryDescriptor.getEJBQL());
			xmlTree.addElement(queryTree);
		}
    }

	/**
	 * Rebuilds an EJBModuleDescriptor from an ejb-jar tree, or returns null when the root has
	 * another name. javaBeanVersion is set first so that getEntityDescriptor, which is reached
	 * through getAllDescriptors and getEntityDescriptors, sees the version of this document.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException{
		
		if (xmlTree.getName().equals(EJB_JAR)) 
        {
            String publicId = xmlTree.getPublicID();
			// indexOf must be greater than 0, so the marker counts only when something comes
			// before it. A public ID containing "...DTD Enterprise JavaBeans 1.1..." sets version
			// 1. An ID that starts with the marker, lacks it, or is null gives version 2.
			if (publicId != null && 
                    (publicId.indexOf("JavaBeans 1.") > 0 || publicId.indexOf("JavaBean 1.") > 0))
				javaBeanVersion = 1;
			else
				javaBeanVersion = 2;
			
			EJBModuleDescriptor ejbDescriptor = new EJBModuleDescriptor();

			ejbDescriptor.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));
			ejbDescriptor.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
			ejbDescriptor.setIconInfo(getIconInfo(xmlTree));
			// getAllDescriptors parses every bean once in document order, and the three calls
			// after it parse the same beans again by kind. Each bean therefore ends up as two
			// separate descriptor objects, one in the list and one in its typed array. The first
			// bean that fails validation throws from getAllDescriptors before the typed arrays are
			// built.
			ejbDescriptor.setDescriptorList(getAllDescriptors(xmlTree));
			ejbDescriptor.setSessionDescriptors(getSessionDescriptors(xmlTree));
			ejbDescriptor.setEntityDescriptors(getEntityDescriptors(xmlTree));	
			ejbDescriptor.setMessageDrivenDescriptors(getMessageDrivenDescriptors(xmlTree));
			ejbDescriptor.setDependentsDescriptor(getDependentsDescriptor(xmlTree));
			ejbDescriptor.setRelationshipsDescriptor(getRelationshipsDescriptor(xmlTree));

            // A missing assembly-descriptor leaves this null, and constructAssemblyTree then
            // writes none.
            ejbDescriptor.setAssemblyDescriptor(getAssemblyDescriptor(xmlTree));

			ejbDescriptor.setEJBClientJar(XMLUtil.getSubtreeValue(xmlTree, EJB_CLIENT_JAR));

			return ejbDescriptor;
		}
		else
			return null;
	}

    /**
     * Returns null only when both icon elements are absent. If only one is present, the other
     * field of the IconInfo is null.
     */
    private IconInfo getIconInfo(XMLTree xmlTree){
    
        String smallIcon = XMLUtil.getSubtreeValue(xmlTree, SMALL_ICON);
        String largeIcon = XMLUtil.getSubtreeValue(xmlTree, LARGE_ICON);

        if (smallIcon == null && largeIcon == null )
            return null;

        IconInfo icon = new IconInfo(smallIcon, largeIcon);

        return icon;
    }
    
	/**
	 * Parses assembly-descriptor into arrays sized from the element counts, so an assembly with no
	 * roles gets an empty role array rather than null; permissions and transactions work the same
	 * way. Any method, trans-attribute or ejb-name problem aborts the whole parse with code 12101.
	 */
	private AssemblyDescriptor getAssemblyDescriptor(XMLTree xmlTree) throws XMLConverterException{
        
        XMLTree assemblyTree = xmlTree.getFirstElement(ASSEMBLY_DESCRIPTOR);
		if (assemblyTree == null)
			return null;

        AssemblyDescriptor assemblyDescriptor = new AssemblyDescriptor();        
        
        Vector securityRoleTrees = assemblyTree.getElements(SECURITY_ROLE);
		// Each security-role becomes a SecurityRole built from its description and role-name;
		// neither value is checked for presence.
		SecurityRole[] securityRoles = new SecurityRole[securityRoleTrees.size()];
        for (int i = 0; i < securityRoleTrees.size(); i++)  
        {
            XMLTree securityRoleTree = (XMLTree)securityRoleTrees.get(i);

			String roleName = XMLUtil.getSubtreeValue(securityRoleTree, ROLE_NAME);
			String description = XMLUtil.getSubtreeValue(securityRoleTree, DESCRIPTION);
            SecurityRole securityRole = new SecurityRole(description, roleName);

			securityRoles[i] = securityRole;
        }
        assemblyDescriptor.setSecurityRoles(securityRoles);
        
        Vector methodPermissionTrees = assemblyTree.getElements(METHOD_PERMISSION);
        MethodPermission[] methodPermissions = new MethodPermission[methodPermissionTrees.size()];
        for (int i = 0; i < methodPermissionTrees.size(); i++) 
        {
            XMLTree methodPermissionTree = (XMLTree)methodPermissionTrees.get(i);
            MethodPermission methodPermission = new MethodPermission();
            String description = XMLUtil.getSubtreeValue(methodPermissionTree, DESCRIPTION);
            methodPermission.setDescription(description);

            // unchecked takes precedence over role-name elements. When it is present, the role
            // names are set to null even if the permission also lists some.
            XMLTree uncheckTree = methodPermissionTree.getFirstElement(UNCHECKED);
            if (uncheckTree != null) 
            {
				methodPermission.setUnChecked(true);
				methodPermission.setRoleNames(null);
			}
            else
            {
				methodPermission.setUnChecked(false);
				String[] roleNames = XMLUtil.getSubtreeValues(methodPermissionTree, ROLE_NAME);
				methodPermission.setRoleNames(roleNames);
			}
            
            Vector methodTrees = methodPermissionTree.getElements(METHOD);
            Method[] methods = new Method[methodTrees.size()];
            for (int j = 0; j < methodTrees.size(); j++)
                methods[j] = getMethodObject((XMLTree)methodTrees.get(j)); 

			methodPermission.setMethods(methods);
      
			methodPermissions[i] = methodPermission;
        }
        assemblyDescriptor.setMethodPermission(methodPermissions);
        
        // Each container-transaction is read with all its methods plus a trans-attribute. A
        // missing trans-attribute throws "setting required".
        Vector containerTransactionTrees = assemblyTree.getElements(CONTAINER_TRANSACTION);
        ContainerTransaction[] containerTransactions = new ContainerTransaction[containerTransactionTrees.size()];
        for (int i = 0; i < containerTransactionTrees.size(); i++) 
        {
            XMLTree containerTransactionTree = (XMLTree)containerTransactionTrees.get(i);
            ContainerTransaction containerTransaction = new ContainerTransaction();
            String description = XMLUtil.getSubtreeValue(containerTransactionTree, DESCRIPTION);
            containerTransaction.setDescription(description);

            Vector methodTrees = containerTransactionTree.getElements(METHOD);
            Method[] methods = new Method[methodTrees.size()];
            for (int j = 0; j < methodTrees.size(); j++)
				methods[j] = getMethodObject((XMLTree)methodTrees.get(j));
            containerTransaction.setMethods(methods);
            
            String transAttribute = XMLUtil.getSubtreeValue(containerTransactionTree, TRANS_ATTRIBUTE);
			if (transAttribute == null)
				throw new XMLConverterException(12101,
												new String[] {TRANS_ATTRIBUTE, "setting required"});

            // Matching ignores case and the canonical spelling is stored, so "requiresnew" becomes
            // "RequiresNew". A value outside the six names throws "wrong type of value".
            if (transAttribute.compareToIgnoreCase("NotSupported") == 0) {	
                transAttribute = "NotSupported";
            }
			else if (transAttribute.compareToIgnoreCase("Supports") == 0) { 
			    transAttribute = "Supports";
            }
			else if (transAttribute.compareToIgnoreCase("Required") == 0) {
			    transAttribute = "Required";
            }
			else if (transAttribute.compareToIgnoreCase("RequiresNew") == 0) {
			    transAttribute = "RequiresNew";
            }
			else if (transAttribute.compareToIgnoreCase("Mandatory") == 0) {
			    transAttribute = "Mandatory";
            }
			else if (transAttribute.compareToIgnoreCase("Never") == 0) {
			    transAttribute = "Never";
            } else
				throw new XMLConverterException(12101,
												new String[] {TRANS_ATTRIBUTE, "wrong type of value"});
            containerTransaction.setTransAttribute(transAttribute);

			containerTransactions[i] = containerTransaction;
        }
        assemblyDescriptor.setContainerTransaction(containerTransactions);


		// Only the first exclude-list is read, and a second one in the file is ignored.
		XMLTree excludeListTree = assemblyTree.getFirstElement(EXCLUDE_LIST);
		if (excludeListTree == null)
			assemblyDescriptor.setExcludeList(null);
        else
        {
			ExcludeList excludeList = new ExcludeList();
			excludeList.setDescription(XMLUtil.getSubtreeValue(excludeListTree, DESCRIPTION));

			Vector methodTrees = excludeListTree.getElements(METHOD);
			Method[] methods = new Method[methodTrees.size()];
			for (int k = 0; k < methodTrees.size(); k++)
				methods[k] = getMethodObject((XMLTree)methodTrees.get(k));
			excludeList.setMethods(methods);

			assemblyDescriptor.setExcludeList(excludeList);

		}

		return assemblyDescriptor;
    }

    /**
     * Builds a Method from a method element and returns null for any other element name. ejb-name
     * is checked first, then method-intf, then method-name, so when several are faulty the
     * exception names the earliest of them.
     */
    private Method getMethodObject(XMLTree xmlTree) throws XMLConverterException{
        
        if (xmlTree.getName().equals(METHOD)) 
        {
            Method method = new Method();
            method.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));

            String ejbName = XMLUtil.getSubtreeValue(xmlTree, EJB_NAME);
            if (ejbName == null)
				throw new XMLConverterException(12101,
												new String[] {EJB_NAME, "setting required"});
            method.setEJBName(ejbName);

            String methodIntf = XMLUtil.getSubtreeValue(xmlTree, METHOD_INTF);
			String methodName = XMLUtil.getSubtreeValue(xmlTree, METHOD_NAME);
			XMLTree methodParamsTree = xmlTree.getFirstElement(METHOD_PARAMS);

			// method-intf is optional. When present it must be Home, Remote, LocalHome or Local,
			// ignoring case, and it is stored as written rather than normalized, unlike
			// trans-attribute.
			if (methodIntf != null) {
				if (methodIntf.compareToIgnoreCase("Home")   != 0 &&
                        methodIntf.compareToIgnoreCase("Remote") != 0 &&
                        methodIntf.compareToIgnoreCase("LocalHome")  != 0 &&
                        methodIntf.compareToIgnoreCase("Local")  != 0)
					
                    throw new XMLConverterException(12101,
													new String[] {METHOD_INTF, "wrong type of value"});
			}
			if (methodName == null)
				throw new XMLConverterException(12101,
												new String[] {METHOD_NAME, "setting required"});
	
            // Params are set only when a method-params element exists. Without it, the Method
            // keeps whatever params its constructor gives it.
            if (methodParamsTree != null)
                method.setMethodParams(XMLUtil.getSubtreeValues(methodParamsTree, METHOD_PARAM));

			method.setMethodName(methodName);
              
            if (methodIntf != null) 
				method.setMethodIntf(methodIntf);

            return method;
        }
        else
            return null;
    }

    /**
     * Collects every session, entity and message-driven bean in the order they appear under
     * enterprise-beans, skipping children with any other name or a null name. Returns an empty
     * Vector when enterprise-beans is missing.
     */
    private Vector getAllDescriptors(XMLTree xmlTree) throws XMLConverterException{

        Vector allDescriptors = new Vector();

        XMLTree beansTree = xmlTree.getFirstElement(ENTERPRISE_BEANS);
        if (beansTree == null)
            return allDescriptors;

        Enumeration enumeration = beansTree.elements();
        while (enumeration.hasMoreElements()) 
        {
            XMLTree beanTree = (XMLTree)enumeration.nextElement();
            if (beanTree.getName() != null && beanTree.getName().equals(SESSION)) 
            {
                SessionDescriptor sessionDescriptor = getSessionDescriptor(beanTree);
                allDescriptors.add(sessionDescriptor);
            }
            else if (beanTree.getName() != null && beanTree.getName().equals(ENTITY)) 
            {
                EntityDescriptor entityDescriptor = getEntityDescriptor(beanTree);
                allDescriptors.add(entityDescriptor);
            }
            else if (beanTree.getName() != null && beanTree.getName().equals(MESSAGE_DRIVEN)) 
            {
                MessageDrivenDescriptor messageDrivenDescriptor = getMessageDrivenDescriptor(beanTree);
				allDescriptors.add(messageDrivenDescriptor);
            }
        }

        return allDescriptors;
    }

    /**
     * Returns an empty array rather than null when enterprise-beans is missing, which
     * constructXMLTree relies on when it reads the array length. The entity and message-driven
     * versions behave the same way.
     */
    private SessionDescriptor[] getSessionDescriptors(XMLTree xmlTree) throws XMLConverterException{
        
        XMLTree beansTree = xmlTree.getFirstElement(ENTERPRISE_BEANS);
        if (beansTree == null)
            return new SessionDescriptor[0];

        Vector subtrees = beansTree.getElements(SESSION);
        int size = subtrees.size();
        SessionDescriptor[] sessionDescriptors = new SessionDescriptor[size];
        for (int i = 0; i < size; i++)
        {
            XMLTree sessionTree = (XMLTree)subtrees.get(i);
			SessionDescriptor sessionDescriptor = getSessionDescriptor(sessionTree);
            sessionDescriptors[i] = sessionDescriptor;
        }

        return sessionDescriptors;
    }

    /**
     * Reads one session bean. Unlike message-driven beans, its transaction type is stored as
     * written after a case-insensitive check, so "container" stays "container".
     */
    private SessionDescriptor getSessionDescriptor(XMLTree sessionTree) throws XMLConverterException{
        
        SessionDescriptor sessionDescriptor = new SessionDescriptor();
        sessionDescriptor.setDescription(XMLUtil.getSubtreeValue(sessionTree, DESCRIPTION));
        sessionDescriptor.setDisplayName(XMLUtil.getSubtreeValue(sessionTree, DISPLAY_NAME));

        sessionDescriptor.setIconInfo(getIconInfo(sessionTree));

        sessionDescriptor.setEJBName(XMLUtil.getSubtreeValue(sessionTree, EJB_NAME));
        sessionDescriptor.setEJBClass(XMLUtil.getSubtreeValue(sessionTree, EJB_CLASS));
        // home and remote are set only when both elements exist, so a lone home element is
        // dropped.
        if (sessionTree.getFirstElement(HOME) != null && sessionTree.getFirstElement(REMOTE) != null) {
            sessionDescriptor.setHomeInterface(XMLUtil.getSubtreeValue(sessionTree, HOME));
            sessionDescriptor.setRemoteInterface(XMLUtil.getSubtreeValue(sessionTree, REMOTE));
        }
        if (sessionTree.getFirstElement(LOCAL) != null && sessionTree.getFirstElement(LOCAL_HOME) != null) {
            sessionDescriptor.setLocalInterface(XMLUtil.getSubtreeValue(sessionTree, LOCAL));
			sessionDescriptor.setLocalHomeInterface(XMLUtil.getSubtreeValue(sessionTree, LOCAL_HOME));
        }

        // session-type must be present, or error 12101 is thrown. The value must be Stateful or
        // Stateless, ignoring case, and is stored as written.
        String sessionType = XMLUtil.getSubtreeValue(sessionTree, SESSION_TYPE);
        if (sessionType == null)
            throw new XMLConverterException(12101,
											new String[] {SESSION_TYPE, "setting required"});
        if (sessionType.equalsIgnoreCase("Stateful") ||
                sessionType.equalsIgnoreCase("Stateless")) 
			sessionDescriptor.setSessionType(sessionType);
        else
            throw new XMLConverterException(12101,
											new String[] {SESSION_TYPE, "wrong type of value"});
        // transaction-type must be Bean or Container, ignoring case, and is not normalized.
        String transactionType = XMLUtil.getSubtreeValue(sessionTree, TRANSACTION_TYPE);
		if (transactionType.equalsIgnoreCase("Bean") ||
                transactionType.equalsIgnoreCase("Container"))
			sessionDescriptor.setTransactionType(transactionType);
        else
            throw new XMLConverterException(12101,
											new String[] {TRANSACTION_TYPE, "wrong type of value"});

        // The shared elements are read through CommonXMLConverter in the same order
        // constructSessionTree writes them.
        sessionDescriptor.setEnvironEntries(CommonXMLConverter.getEnvironEntries(sessionTree));
        sessionDescriptor.setEJBReferences(CommonXMLConverter.getEJBReferences(sessionTree));
        sessionDescriptor.setEJBLocalReferences(CommonXMLConverter.getEJBLocalReferences(sessionTree));
		sessionDescriptor.setSecurityRoleReferences(CommonXMLConverter.getSecurityRoleReferences(sessionTree));
        sessionDescriptor.setSecurityIdentity(CommonXMLConverter.getSecurityIdentity(sessionTree));
		sessionDescriptor.setResourceReferences(CommonXMLConverter.getResourceReferences(sessionTree));
		sessionDescriptor.setResourceEnvironReferences(CommonXMLConverter.getResourceEnvironReferences(sessionTree));

        return sessionDescriptor;
    }

    private EntityDescriptor[] getEntityDescriptors(XMLTree xmlTree) throws XMLConverterException{
        
        XMLTree beansTree = xmlTree.getFirstElement(ENTERPRISE_BEANS);
        if (beansTree == null)
            return new EntityDescriptor[0];

        Vector subTrees = beansTree.getElements(ENTITY);
        int size = subTrees.size();
        EntityDescriptor entityDescriptors[] = new EntityDescriptor[size];
        for (int i = 0; i < entityDescriptors.length; i++) 
        {
            XMLTree entityTree = (XMLTree)subTrees.get(i);
			EntityDescriptor entityDescriptor = getEntityDescriptor(entityTree);
			entityDescriptors[i] = entityDescriptor;
        }

        return entityDescriptors;
    }

    /**
     * Reads one entity bean. Its CMP handling depends on javaBeanVersion, so getUserObject must
     * have set that field for the current document first.
     */
    private EntityDescriptor getEntityDescriptor(XMLTree entityTree) throws XMLConverterException{
        
        EntityDescriptor entityDescriptor = new EntityDescriptor();
        entityDescriptor.setDescription(XMLUtil.getSubtreeValue(entityTree, DESCRIPTION));
        entityDescriptor.setDisplayName(XMLUtil.getSubtreeValue(entityTree, DISPLAY_NAME));
        
		entityDescriptor.setIconInfo(getIconInfo(entityTree));

		entityDescriptor.setEJBName(XMLUtil.getSubtreeValue(entityTree, EJB_NAME));
		if (entityTree.getFirstElement(HOME) != null && entityTree.getFirstElement(REMOTE) != null) {
			entityDescriptor.setHomeInterface(XMLUtil.getSubtreeValue(entityTree, HOME));
			entityDescriptor.setRemoteInterface(XMLUtil.getSubtreeValue(entityTree, REMOTE));
		}
		if (entityTree.getFirstElement(LOCAL) != null && entityTree.getFirstElement(LOCAL_HOME) != null) {
			entityDescriptor.setLocalInterface(XMLUtil.getSubtreeValue(entityTree, LOCAL));
			entityDescriptor.setLocalHomeInterface(XMLUtil.getSubtreeValue(entityTree, LOCAL_HOME));
		}

        entityDescriptor.setEJBClass(XMLUtil.getSubtreeValue(entityTree, EJB_CLASS));
        
		// The value is normalized to "Bean" or "Container", so "container" becomes "Container";
		// anything else throws.
		String persistenceType = XMLUtil.getSubtreeValue(entityTree, PERSISTENCE_TYPE);
		if (persistenceType.compareToIgnoreCase("Bean") == 0)	 
            persistenceType = "Bean";
        else if (persistenceType.compareToIgnoreCase("Container") == 0) 
            persistenceType = "Container";
        else
			throw new XMLConverterException(12101,
											new String[] {PERSISTENCE_TYPE, "wrong type of value"});
        entityDescriptor.setPersistenceType(persistenceType);
        
		// The CMP version rules apply only to container-managed entities. For bean-managed ones,
		// the CMP version, abstract schema name and queries all stay unset.
		if (persistenceType.equalsIgnoreCase("Container")) {
			String cmpVersion = XMLUtil.getSubtreeValue(entityTree, CMP_VERSION);
			// In a 1.x document, a cmp-version starting with "2", such as "2.0", is rejected. An
			// absent version defaults to "1", and no abstract schema name or queries are read.
			if (javaBeanVersion == 1) 
            {
				if (cmpVersion != null) 
                {
					if (cmpVersion.regionMatches(0, "2", 0, 1)) 
                    {
						String  errmsg = cmpVersion + " is not allowed value.";
						throw new XMLConverterException(12101,
														new String[] {CMP_VERSION, errmsg});
					}
				} else
					cmpVersion = "1";
			}
            else 
            {
				// In other documents an absent cmp-version defaults to "2.0", so the abstract
				// schema name and queries are read. An explicit version such as "1.x" skips them
				// but is still stored.
				if (cmpVersion == null)
					cmpVersion = "2.0";

				if (cmpVersion.regionMatches(0, "2", 0, 1)) 
                {
					entityDescriptor.setAbstractSchemaName(XMLUtil.getSubtreeValue(entityTree, ABSTRACT_SCHEMA_NAME));
					entityDescriptor.setQuerys(getQuerys(entityTree));
				}
			}
			// Whatever version was given or defaulted is stored. A 2.x entity read without
			// cmp-version is therefore written back with cmp-version "2.0".
			entityDescriptor.setCmpVersion(cmpVersion);
		}

        entityDescriptor.setPrimKeyClass(XMLUtil.getSubtreeValue(entityTree, PRIM_KEY_CLASS));
        
        // reentrant must be True or False, ignoring case, and is stored as written.
        String isReentrant = XMLUtil.getSubtreeValue(entityTree, REENTRANT);
        if (isReentrant.compareToIgnoreCase("True") == 0 ||
                isReentrant.compareToIgnoreCase("False") == 0)	 
            entityDescriptor.setReentrant(isReentrant);
        else
            throw new XMLConverterException(12101,
											new String[] {REENTRANT, "wrong type of value"});

        // getCmpFields returns null rather than an empty array when the entity has no cmp-field
        // elements, and that null is stored as is.
        entityDescriptor.setCmpFields(getCmpFields(entityTree));
        entityDescriptor.setPrimKeyField(XMLUtil.getSubtreeValue(entityTree, PRIM_KEY_FIELD));

		entityDescriptor.setEnvironEntries(CommonXMLConverter.getEnvironEntries(entityTree));

        entityDescriptor.setEJBReferences(CommonXMLConverter.getEJBReferences(entityTree));
        entityDescriptor.setEJBLocalReferences(CommonXMLConverter.getEJBLocalReferences(entityTree));
		entityDescriptor.setSecurityRoleReferences(CommonXMLConverter.getSecurityRoleReferences(entityTree));
        entityDescriptor.setSecurityIdentity(CommonXMLConverter.getSecurityIdentity(entityTree));
		entityDescriptor.setResourceReferences(CommonXMLConverter.getResourceReferences(entityTree));
		entityDescriptor.setResourceEnvironReferences(CommonXMLConverter.getResourceEnvironReferences(entityTree));

        return entityDescriptor;
    }

    /**
     * Same shape as getSessionDescriptors: an empty array when enterprise-beans is missing,
     * otherwise one descriptor per message-driven element, in order.
     */
    private MessageDrivenDescriptor[] getMessageDrivenDescriptors(XMLTree xmlTree) throws XMLConverterException{
        
        XMLTree beansTree = xmlTree.getFirstElement(ENTERPRISE_BEANS);
        if (beansTree == null)
            return new MessageDrivenDescriptor[0];

        Vector messageDrivenTrees = beansTree.getElements(MESSAGE_DRIVEN);
        int size = messageDrivenTrees.size();
        MessageDrivenDescriptor messageDrivenDescriptors[] = new MessageDrivenDescriptor[size];
        for (int i = 0; i < messageDrivenDescriptors.length; i++) 
        {
            XMLTree messageDrivenTree = (XMLTree)messageDrivenTrees.get(i);
            MessageDrivenDescriptor messageDrivenDescriptor = getMessageDrivenDescriptor(messageDrivenTree);
            messageDrivenDescriptors[i] = messageDrivenDescriptor;
        }

        return messageDrivenDescriptors;
    }

    /**
     * Reads one message-driven bean. The transaction type, acknowledge mode and destination type
     * are each normalized to a canonical spelling after a case-insensitive match.
     */
    private MessageDrivenDescriptor getMessageDrivenDescriptor(XMLTree xmlTree) throws XMLConverterException{
        
        MessageDrivenDescriptor messageDrivenDescriptor = new MessageDrivenDescriptor();
        messageDrivenDescriptor.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));
        messageDrivenDescriptor.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
        messageDrivenDescriptor.setIconInfo(getIconInfo(xmlTree));

        messageDrivenDescriptor.setEJBName(XMLUtil.getSubtreeValue(xmlTree, EJB_NAME));
        messageDrivenDescriptor.setEJBClass(XMLUtil.getSubtreeValue(xmlTree, EJB_CLASS));
        
        // transaction-type is required here and is normalized, so "bean" becomes "Bean"; sessions
        // only check the value.
        String transactionType = XMLUtil.getSubtreeValue(xmlTree, TRANSACTION_TYPE);
        if (transactionType == null)
            throw new XMLConverterException(12101,
											new String[] {TRANSACTION_TYPE, "setting required"});
        if (transactionType.compareToIgnoreCase("Bean") == 0) 
            transactionType = "Bean";
        else if (transactionType.compareToIgnoreCase("Container") == 0) 
            transactionType = "Container";
        else
            throw new XMLConverterException(12101,
											new String[] {TRANSACTION_TYPE, "wrong type of value"});
        messageDrivenDescriptor.setTransactionType(transactionType);

        String acknowledgeMode = ""; // acknowledge mode is just set at bean-managed msg-driven
		// For Bean the mode is required and must be Auto-acknowledge or Dups-ok-acknowledge,
		// ignoring case. For Container the empty string is stored, and constructMessageDrivenTree
		// then does not write it.
		if (transactionType.equalsIgnoreCase("Bean")) {
			acknowledgeMode = XMLUtil.getSubtreeValue(xmlTree, ACKNOWLEDGE_MODE);
			if (acknowledgeMode == null)
				throw new XMLConverterException(12101,
												new String[] {ACKNOWLEDGE_MODE, "setting required"});
		if (acknowledgeMode.compareToIgnoreCase("Auto-acknowledge") == 0)
			acknowledgeMode = "Auto-acknowledge";
		else if (acknowledgeMode.compareToIgnoreCase("Dups-ok-acknowledge") == 0)
			acknowledgeMode = "Dups-ok-acknowledge";
		else
			throw new XMLConverterException(12101,
				new String[] {ACKNOWLEDGE_MODE, "wrong type of value"});
		}
        messageDrivenDescriptor.setAcknowledgeMode(acknowledgeMode);


		// message-selector is set only when present, so an absent element leaves the descriptor's
		// own default.
		String messageSelector = XMLUtil.getSubtreeValue(xmlTree, MESSAGE_SELECTOR);
		if (messageSelector != null)
            messageDrivenDescriptor.setMessageSelector(messageSelector);

        // The destination type stays "" when message-driven-destination is absent. When the
        // element is present, destination-type is required and must name a JMS topic or queue.
        XMLTree destinationTree = xmlTree.getFirstElement(MESSAGE_DRIVEN_DESTINATION);
        String destinationType = "";    // message driven destination element is optional
		if (destinationTree != null) {
			destinationType = XMLUtil.getSubtreeValue(destinationTree, DESTINATION_TYPE);
			if (destinationType == null)
				throw new XMLConverterException(12101,
												new String[] {DESTINATION_TYPE, "wrong type of value"});
			// The value is normalized, so "JAVAX.JMS.QUEUE" becomes "javax.jms.Queue".
			if (destinationType.compareToIgnoreCase("javax.jms.Topic") == 0)
				destinationType = "javax.jms.Topic";
			else if (destinationType.compareToIgnoreCase("javax.jms.Queue") == 0)
				destinationType = "javax.jms.Queue";
			else
				throw new XMLConverterException(12101,
												new String[] {DESTINATION_TYPE, "wrong type of value"});
			// Durability is read only for topics. For a queue, or for a topic without
			// subscription-durability, it is set to "".
			if (destinationType.equalsIgnoreCase("javax.jms.Topic")) 
            {
                String durability = XMLUtil.getSubtreeValue(destinationTree, SUBSCRIPTION_DURABILITY);
                if (durability == null)
					messageDrivenDescriptor.setDurability("");
                else
                {
                    if (durability.compareToIgnoreCase("Durable") == 0) 
                    {
                        durability = "Durable";
                        messageDrivenDescriptor.setDurability(durability);
                    } 
                    else if (durability.compareToIgnoreCase("NonDurable") == 0) 
                    {
                        durability = "NonDurable";
                        messageDrivenDescriptor.setDurability(durability);
                    }
                }
			}
            else
                messageDrivenDescriptor.setDurability("");
		}

        // Set after the whole destination block so that the "" default reaches the descriptor when
        // the element is absent.
        messageDrivenDescriptor.setDestinationType(destinationType);

        messageDrivenDescriptor.setEnvironEntries(CommonXMLConverter.getEnvironEntries(xmlTree));

        messageDrivenDescriptor.setEJBReferences(CommonXMLConverter.getEJBReferences(xmlTree));
        messageDrivenDescriptor.setEJBLocalReferences(CommonXMLConverter.getEJBLocalReferences(xmlTree));
        messageDrivenDescriptor.setSecurityRoleReferences(CommonXMLConverter.getSecurityRoleReferences(xmlTree));
        messageDrivenDescriptor.setSecurityIdentity(CommonXMLConverter.getSecurityIdentity(xmlTree));
        messageDrivenDescriptor.setResourceReferences(CommonXMLConverter.getResourceReferences(xmlTree));
		messageDrivenDescriptor.setResourceEnvironReferences(CommonXMLConverter.getResourceEnvironReferences(xmlTree));

        return messageDrivenDescriptor;
    }

    /**
     * Builds QueryDescriptors from the query children of the given tree, whether it is an entity
     * or a dependent. Returns null rather than an empty array when there are none, which
     * getDependentsDescriptor checks before wrapping the result in a Vector.
     */
    private QueryDescriptor[] getQuerys(XMLTree xmlTree){
        
        Vector queryTrees = xmlTree.getElements(QUERY);
        int size = queryTrees.size();
        if (size == 0)
            return null;
        
        QueryDescriptor[] querys = new QueryDescriptor[size];
        for (int i = 0; i < size; i++)
        {
            XMLTree queryTree = (XMLTree)queryTrees.get(i);
            QueryDescriptor queryDescriptor = new QueryDescriptor();
            queryDescriptor.setDescription(XMLUtil.getSubtreeValue(queryTree, DESCRIPTION));
            queryDescriptor.setEJBQL(XMLUtil.getSubtreeValue(queryTree, EJB_QL));
            // query-method is read through getFirstElement, so only the first one in each query
            // counts. Its method-params are collected from the values of its method-param
            // children.
            XMLTree queryMethodTree = queryTree.getFirstElement(QUERY_METHOD);
            queryDescriptor.setQueryMethodName(XMLUtil.getSubtreeValue(queryMethodTree, METHOD_NAME));
            Vector methodParams = new Vector();
			XMLTree methodParamTree = queryMethodTree.getFirstElement(METHOD_PARAMS);
			if (methodParamTree != null) {
				Enumeration e = methodParamTree.elements(METHOD_PARAM);
				while (e.hasMoreElements()) {
					XMLTree paramTree = (XMLTree)e.nextElement();
					methodParams.addElement(paramTree.getValue());
				}
        	}
			// Copied into a String[] sized to the params found, so a query without method-params
			// gets a zero-length array.
			String[] methodParamsValue = new String[methodParams.size()];
			for (int k = 0; k < methodParams.size(); k++)
				methodParamsValue[k] = (String)methodParams.get(k);
			queryDescriptor.setQueryMethodParams(methodParamsValue);

            queryDescriptor.setResultTypeMapping(XMLUtil.getSubtreeValue(queryTree, RESULT_TYPE_MAPPING));

            querys[i] = queryDescriptor;
        }

        return querys;
    }

	/**
	 * Returns null when there are no cmp-field elements. getDependentsDescriptor checks for that
	 * null, while getEntityDescriptor stores it unchanged.
	 */
	private CmpField[]getCmpFields(XMLTree xmlTree){
        
        Vector cmpFieldTrees = xmlTree.getElements(CMP_FIELD);
		int size = cmpFieldTrees.size();
        if (size == 0)
            return null;
        
        CmpField[] cmpFields = new CmpField[size];
        for (int i = 0; i < size; i++) 
        {
            XMLTree cmpFieldTree = (XMLTree)cmpFieldTrees.get(i);
			CmpField cmpField = new CmpField();
			cmpField.setDescription(XMLUtil.getSubtreeValue(cmpFieldTree, DESCRIPTION));
			cmpField.setFieldName(XMLUtil.getSubtreeValue(cmpFieldTree, FIELD_NAME));

			cmpFields[i] = cmpField;
		}

		return cmpFields;
    }

    /**
     * Reads dependents, or returns null when the element is absent. Each dependent's cmp fields,
     * pk fields and queries are wrapped in Vectors only when found, so missing ones stay unset,
     * which constructDependentsTree accepts.
     */
    private DependentsDescriptor getDependentsDescriptor(XMLTree xmlTree) throws XMLConverterException{

        XMLTree dependentsTree = xmlTree.getFirstElement(DEPENDENTS);
        if (dependentsTree == null)
            return null;

        DependentsDescriptor dependentsDescriptor = new DependentsDescriptor();
        dependentsDescriptor.setDescription(XMLUtil.getSubtreeValue(dependentsTree, DESCRIPTION));

        Vector dependentTrees = dependentsTree.getElements(DEPENDENT);
        for (int i = 0; i < dependentTrees.size(); i++)
        {
            XMLTree dependentTree = (XMLTree)dependentTrees.get(i);
            Dependent dependent = new Dependent();
            dependent.setDescription(XMLUtil.getSubtreeValue(dependentTree, DESCRIPTION));
            dependent.setDependentName(XMLUtil.getSubtreeValue(dependentTree, DEPENDENT_NAME));
            dependent.setDependentClass(XMLUtil.getSubtreeValue(dependentTree, DEPENDENT_CLASS));

            CmpField[] cmpFields = getCmpFields(dependentTree);

            if (cmpFields != null)
                dependent.setCmpFields(new Vector(Arrays.asList(cmpFields)));

			String pkFields[] = XMLUtil.getSubtreeValues(dependentTree, PK_FIELD);
            if (pkFields != null)
                dependent.setPkFields(new Vector(Arrays.asList(pkFields)));
            
            QueryDescriptor querys[] = getQuerys(dependentTree);

            if (querys != null)
                dependent.setQuerys(new Vector(Arrays.asList(querys)));
           
            dependentsDescriptor.addDependent(dependent);
        }

        return dependentsDescriptor;
    }

    /**
     * Reads relationships, or returns null when the element is absent. Each ejb-relation and each
     * of its roles is added in document order through addEJBRelation and addEJBRelationshipRole.
     */
    private RelationshipsDescriptor getRelationshipsDescriptor(XMLTree xmlTree) throws XMLConverterException{

        XMLTree relationshipsTree = xmlTree.getFirstElement(RELATIONSHIPS);
        if (relationshipsTree == null)
            return null;

        RelationshipsDescriptor relationshipsDescriptor = new RelationshipsDescriptor();
		relationshipsDescriptor.setDescription(XMLUtil.getSubtreeValue(relationshipsTree, DESCRIPTION));

	    Vector ejbRelationTrees = relationshipsTree.getElements(EJB_RELATION);
		for (int i = 0; i < ejbRelationTrees.size(); i++)
        {
            XMLTree ejbRelationTree = (XMLTree)ejbRelationTrees.get(i);
			EJBRelation ejbRelation = new EJBRelation();
			ejbRelation.setDescription(XMLUtil.getSubtreeValue(ejbRelationTree, DESCRIPTION));
			ejbRelation.setEJBRelationName(XMLUtil.getSubtreeValue(ejbRelationTree, EJB_RELATION_NAME));
	
            Vector ejbRelationshipRoleTrees = ejbRelationTree.getElements(EJB_RELATIONSHIP_ROLE);
			for (int j = 0; j < ejbRelationshipRoleTrees.size(); j++) 
            {
				XMLTree ejbRelationshipRoleTree = (XMLTree)ejbRelationshipRoleTrees.get(j);
                EJBRelationshipRole ejbRelationshipRole = new EJBRelationshipRole();
				ejbRelationshipRole.setDescription(XMLUtil.getSubtreeValue(ejbRelationshipRoleTree, DESCRIPTION));
				ejbRelationshipRole.setEJBRelationshipRoleName(XMLUtil.getSubtreeValue(ejbRelationshipRoleTree, EJB_RELATIONSHIP_ROLE_NAME));

                // multiplicity is required and is normalized to lower-case "one" or "many", so
                // "One" becomes "one".
                String multiplicity = XMLUtil.getSubtreeValue(ejbRelationshipRoleTree, MULTIPLICITY);
                if (multiplicity == null)
					throw new XMLConverterException(12101,
													new String[] {MULTIPLICITY, "setting required"});
                if (multiplicity.compareToIgnoreCase("one") == 0) 
                    multiplicity = "one";
                else if (multiplicity.compareToIgnoreCase("many") == 0) 
                    multiplicity = "many";
				else
					throw new XMLConverterException(12101,
													new String[] {MULTIPLICITY, "wrong type of value"});
				ejbRelationshipRole.setMultiplicity(multiplicity);
                // Only the presence of cascade-delete matters; any content inside it is ignored.
                XMLTree cascadeDeleteTree = ejbRelationshipRoleTree.getFirstElement(CASCADE_DELETE);
                if (cascadeDeleteTree == null)
                    ejbRelationshipRole.setCascadeDelete(false);
                else 
                    ejbRelationshipRole.setCascadeDelete(true);

                // The role source description and ejb-name both come from the first
                // relationship-role-source.
                XMLTree roleSourceTree = ejbRelationshipRoleTree.getFirstElement(ROLE_SOURCE);
				ejbRelationshipRole.setRoleSourceDescription(XMLUtil.getSubtreeValue(roleSourceTree, DESCRIPTION));
				ejbRelationshipRole.setRoleSource(XMLUtil.getSubtreeValue(roleSourceTree, EJB_NAME));
				// cmr-field is optional, and the role's cmr field is set only when the element
				// exists.
				XMLTree cmrFieldTree = ejbRelationshipRoleTree.getFirstElement(CMR_FIELD);
				if (cmrFieldTree != null) 
                {		
                    CmrField cmrField = new CmrField();
					cmrField.setDescription(XMLUtil.getSubtreeValue(cmrFieldTree, DESCRIPTION));
					cmrField.setCMRFieldType(XMLUtil.getSubtreeValue(cmrFieldTree, CMR_FIELD_TYPE));
					cmrField.setCMRFieldName(XMLUtil.getSubtreeValue(cmrFieldTree, CMR_FIELD_NAME));
					ejbRelationshipRole.setCmrField(cmrField);
				}
				ejbRelation.addEJBRelationshipRole(ejbRelationshipRole);
			}
			relationshipsDescriptor.addEJBRelation(ejbRelation);
		}
		return relationshipsDescriptor;
    }
}
