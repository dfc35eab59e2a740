/*
 * Converts in both directions between a connector deployment descriptor XML tree and a
 * RARModuleDescriptor. getUserObject reads the connector root's header values and its
 * resourceadapter child. It collects authentication mechanisms into two tables keyed by mechanism
 * type, config properties into a Vector of ConnectorProperty, and security permissions into a
 * table keyed by permission spec. constructXMLTree walks the same descriptor fields to rebuild a
 * connector tree and appends the resourceadapter element last. The type code 1105 selects both
 * identifiers through WIOParameters and is also what getType returns.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.tool.RARModuleDescriptor;
import jeus.tool.manager.WIOParameters;

/**
 * Converter for RARModuleDescriptor
 */
public class RARModuleDescriptorConverter extends XMLConverter {
    public static final String CONNECTOR = "connector";
	private static final String DISPLAY_NAME = "display-name";
	private static final String DESCRIPTION = "description";
	private static final String VENDOR_NAME = "vendor-name";
	private static final String SPEC_VERSION = "spec-version";
	private static final String EIS_TYPE = "eis-type";
	private static final String VERSION = "version";
	private static final String LICENSE = "license";

	public static final String RESOURCE_ADAPTOR = "resourceadapter";
	public static final String MCF_CLASS = "managedconnectionfactory-class";
	public static final String CF_INTERFACE = "connectionfactory-interface";
	public static final String CF_IMPL_CLASS = "connectionfactory-impl-class";
	public static final String C_INTERFACE = "connection-interface";
	public static final String C_IMPL_CLASS = "connection-impl-class";
	public static final String TRANSACTION_SUPPORT = "transaction-support";

	public static final String CONFIG_PROPERTY = "config-property";
	public static final String CONFIG_PROPERTY_NAME = "config-property-name";
	public static final String CONFIG_PROPERTY_TYPE = "config-property-type";
	public static final String CONFIG_PROPERTY_VALUE = "config-property-value";

	public static final String AUTH_MECHA = "authentication-mechanism";
	public static final String AUTH_TYPE = "authentication-mechanism-type";
	public static final String AUTH_CRE = "credential-interface";
	public static final String REAUTH = "reauthentication-support";
	
	public static final String SECURITY_PERMISSION = "security-permission";
	public static final String SECURITY_PERMISSION_SPEC = "security-permission-spec";

	
	/**
	 * The system identifier, the public identifier and getType all use code 1105, so parsing and
	 * validation refer to the same descriptor type.
	 */
	public String getSystemID()
	{
		return WIOParameters.getSystemID(1105);
	}
	public String getPublicID()
	{
		return WIOParameters.getPublicID(1105);
	}
	public int getType()
	{
		return 1105;
	}
	public Object getUserObject(XMLTree xmlTree)
		throws XMLConverterException
	{
		// Only a root named connector is converted; any other root yields null.
		if(!xmlTree.getName().equals(CONNECTOR))
			return null;

		RARModuleDescriptor rarDesc = new RARModuleDescriptor();
		rarDesc.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
		rarDesc.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));
		
		// Icon parsing is delegated to CommonXMLConverter, and constructIconTree mirrors it when
		// writing.
		rarDesc.setIconInfo(CommonXMLConverter.getIconInfo(xmlTree));
		rarDesc.setVendorName(XMLUtil.getSubtreeValue(xmlTree, VENDOR_NAME));
		rarDesc.setSpecVersion(XMLUtil.getSubtreeValue(xmlTree, SPEC_VERSION));
		rarDesc.setEisType(XMLUtil.getSubtreeValue(xmlTree, EIS_TYPE));
		rarDesc.setVersion(XMLUtil.getSubtreeValue(xmlTree, VERSION));
		
		// The resource adapter values are taken from the element that getFirstElement returns.
		XMLTree resAdaptorTree = xmlTree.getFirstElement(RESOURCE_ADAPTOR);
		rarDesc.setMCFClassName(XMLUtil.getSubtreeValue(resAdaptorTree, MCF_CLASS));
		rarDesc.setCfInterface(XMLUtil.getSubtreeValue(resAdaptorTree, CF_INTERFACE));
		rarDesc.setCfImplclass(XMLUtil.getSubtreeValue(resAdaptorTree, CF_IMPL_CLASS));
		rarDesc.setConnectorInterface(XMLUtil.getSubtreeValue(resAdaptorTree, C_INTERFACE));
		rarDesc.setCImplClass(XMLUtil.getSubtreeValue(resAdaptorTree, C_IMPL_CLASS));
		rarDesc.setTransactionSupport(XMLUtil.getSubtreeValue(resAdaptorTree, TRANSACTION_SUPPORT));
		rarDesc.setReauthSupport(XMLUtil.getSubtreeValue(resAdaptorTree, REAUTH));

		// Two parallel tables share the mechanism type as their key: authInfo maps it to the
		// credential interface and authDesc maps it to the description. Two mechanisms with the
		// same type collapse into one entry, and the later one wins. For example, two entries of
		// type BasicPassword leave only the second entry's credential and description.
		Vector authInfoTree = resAdaptorTree.getElements(AUTH_MECHA);
		Hashtable authInfoTable = new Hashtable();
		Hashtable authDesTable = new Hashtable();
		for(int i = 0; i < authInfoTree.size(); i++) {
			XMLTree authTree = (XMLTree)authInfoTree.get(i);
			String desc =  XMLUtil.getSubtreeValue(authTree, DESCRIPTION);
			String mechaType =  XMLUtil.getSubtreeValue(authTree, AUTH_TYPE);
			String creInt =   XMLUtil.getSubtreeValue(authTree, AUTH_CRE);

			authInfoTable.put(mechaType, creInt);
			authDesTable.put(mechaType, desc);
		}
		rarDesc.authInfo = authInfoTable;
		rarDesc.authDesc = authDesTable;

		// The Vector keeps properties in document order, and constructXMLTree writes them back in
		// that same order.
		Vector propertyTrees = resAdaptorTree.getElements(CONFIG_PROPERTY);
		Vector propertyList = new Vector();

		for(int j = 0; j < propertyTrees.size(); j++) {
			XMLTree propertyTree = (XMLTree)propertyTrees.get(j);

			String des =  XMLUtil.getSubtreeValue(propertyTree, DESCRIPTION);
			String pName =  XMLUtil.getSubtreeValue(propertyTree, CONFIG_PROPERTY_NAME);
			String pType =  XMLUtil.getSubtreeValue(propertyTree, CONFIG_PROPERTY_TYPE);
			String pValue =  XMLUtil.getSubtreeValue(propertyTree, CONFIG_PROPERTY_VALUE);

			ConnectorProperty cp = new ConnectorProperty();
			cp.setDescription(des);
			cp.setName(pName);
			cp.setType(pType);
			cp.setValue(pValue);

			propertyList.add(cp);
		}

		rarDesc.properties = propertyList;

		// Permissions are keyed by spec, so duplicate specs keep only the last description read.
		Vector securityTrees = resAdaptorTree.getElements(SECURITY_PERMISSION);
		Hashtable securityTable = new Hashtable();

		for(int j = 0; j < securityTrees.size(); j++) {
			XMLTree securityTree = (XMLTree)securityTrees.get(j);

			String des =  XMLUtil.getSubtreeValue(securityTree, DESCRIPTION);
			String spec =  XMLUtil.getSubtreeValue(securityTree, SECURITY_PERMISSION_SPEC);

			securityTable.put(spec, des);
		}

		rarDesc.sercurityPermission = securityTable;
		
		return rarDesc;
	}

	public XMLTree constructXMLTree(Object object)
	{
		// A null descriptor yields a null tree instead of an empty connector element.
		if(object == null) return null;
		XMLTree connectorTree = new XMLTree(CONNECTOR);
		
		RARModuleDescriptor rarDesc = (RARModuleDescriptor) object;
		
		XMLUtil.constructSubtree(connectorTree, DISPLAY_NAME, rarDesc.getDisplayName());
		XMLUtil.constructSubtree(connectorTree, DESCRIPTION, rarDesc.getDescription());
		
		CommonXMLConverter.constructIconTree(connectorTree, rarDesc.getIconInfo());
		XMLUtil.constructSubtree(connectorTree, VENDOR_NAME,rarDesc.getVendorName());
		XMLUtil.constructSubtree(connectorTree, SPEC_VERSION, rarDesc.getSpecVersion());
		XMLUtil.constructSubtree(connectorTree, EIS_TYPE, rarDesc.getEisType());
		XMLUtil.constructSubtree(connectorTree, VERSION, rarDesc.getVersion());
		XMLUtil.constructSubtree(connectorTree, LICENSE, rarDesc.getLicense());

		XMLTree rscAdaptorTree = new XMLTree(RESOURCE_ADAPTOR);

		XMLUtil.constructSubtree(rscAdaptorTree, MCF_CLASS, rarDesc.getMCFClassName());
		XMLUtil.constructSubtree(rscAdaptorTree, CF_INTERFACE, rarDesc.getCfInterface());
		XMLUtil.constructSubtree(rscAdaptorTree, CF_IMPL_CLASS, rarDesc.getCfImplclass());
		XMLUtil.constructSubtree(rscAdaptorTree, C_INTERFACE, rarDesc.getConnectorInterface());
		XMLUtil.constructSubtree(rscAdaptorTree, C_IMPL_CLASS,  rarDesc.getCImplClass());
		// The value is written through the string form of transaction support, not through the
		// getter whose counterpart setter getUserObject calls.
		XMLUtil.constructSubtree(rscAdaptorTree, TRANSACTION_SUPPORT, rarDesc.getTransactionSupportString());

		// rarDesc.properties, authInfo, authDesc and sercurityPermission are dereferenced directly
		// from here on, so they must be non-null; getUserObject always assigns all four.
		for(int i = 0; i < rarDesc.properties.size(); i++) {
			XMLTree propertyTree = new XMLTree(CONFIG_PROPERTY);
			ConnectorProperty cp = (ConnectorProperty)rarDesc.properties.get(i);
			XMLUtil.constructSubtree(propertyTree, DESCRIPTION, cp.getDescription());
			XMLUtil.constructSubtree(propertyTree, CONFIG_PROPERTY_NAME, cp.getName());
			XMLUtil.constructSubtree(propertyTree, CONFIG_PROPERTY_TYPE, cp.getType());
			XMLUtil.constructSubtree(propertyTree, CONFIG_PROPERTY_VALUE, cp.getValue());
			rscAdaptorTree.addElement(propertyTree);
		}

		// Mechanisms are emitted in Hashtable key order, not document order, so a read-then-write
		// cycle can reorder them.
		Enumeration enumeration = rarDesc.authInfo.keys(); 
		while(enumeration.hasMoreElements()) {
			XMLTree authTree = new XMLTree(AUTH_MECHA);
			String type  = (String)enumeration.nextElement();
			String creInt = (String)rarDesc.authInfo.get(type);
			XMLUtil.constructSubtree(authTree, DESCRIPTION,(String)rarDesc.authDesc.get(type));
			XMLUtil.constructSubtree(authTree, AUTH_TYPE, type);
			XMLUtil.constructSubtree(authTree, AUTH_CRE, creInt);
			rscAdaptorTree.addElement(authTree);
		}
			
		// Reauthentication support is written after the config properties and authentication
		// mechanisms, and it is converted with String.valueOf.
		XMLUtil.constructSubtree(rscAdaptorTree, REAUTH, String.valueOf(rarDesc.getReauthSupport()));

		// Like the authentication mechanisms, security permissions are emitted in Hashtable key
		// order.
		enumeration  = rarDesc.sercurityPermission.keys(); 
		while(enumeration.hasMoreElements()) {
			String spec = (String)enumeration.nextElement();
			String des = (String)rarDesc.sercurityPermission.get(spec);
			
			XMLTree security = new XMLTree(SECURITY_PERMISSION);
			XMLUtil.constructSubtree(security, DESCRIPTION, des);
			XMLUtil.constructSubtree(security, SECURITY_PERMISSION_SPEC,  spec);
			rscAdaptorTree.addElement(security);
		}
		
		// The resource adapter element is attached only after all of its children are built, so it
		// follows every header element, including the icon.
		connectorTree.addElement(rscAdaptorTree);
		return connectorTree;
	}


}
