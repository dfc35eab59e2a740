/*
 * Looks up WSDL-derived UDDI v3 entries through a UDDIClient, in steps: portType tModels by local
 * name and namespace, binding tModels that reference a portType tModel key, binding templates of
 * the services that use those binding tModels, and services by namespace and local name. Each step
 * adds keyed references to a CategoryBag, using the fixed tModel keys held in the constants, and
 * passes it to find_tModel or find_service. The key of a portType tModel found in the first step
 * is the input of the second and third steps. Every lookup passes Integer.MAX_VALUE and -1 as its
 * last two arguments.
 */
package jeus.webservices.ext.wsdlj2ee.touddi.v3.api;

import java.util.Vector;

import jeus.uddi.client.transport.TransportException;
import jeus.uddi.v3.api.response.BindingDetail;
import jeus.uddi.v3.api.response.ServiceInfo;
import jeus.uddi.v3.api.response.ServiceInfos;
import jeus.uddi.v3.api.response.ServiceList;
import jeus.uddi.v3.api.response.TModelInfo;
import jeus.uddi.v3.api.response.TModelInfos;
import jeus.uddi.v3.api.response.TModelList;
import jeus.uddi.v3.client.UDDIClient;
import jeus.uddi.v3.client.UDDIException;
import jeus.uddi.v3.datatype.CategoryBag;
import jeus.uddi.v3.datatype.FindQualifier;
import jeus.uddi.v3.datatype.FindQualifiers;
import jeus.uddi.v3.datatype.KeyedReference;
import jeus.uddi.v3.datatype.TModelBag;
import jeus.uddi.v3.datatype.TModelKey;
import jeus.uddi.xmlbinding.BindException;

public class Query {

    /**
     * Each tModel key constant is paired with the keyName string sent beside it in the same
     * KeyedReference.
     */
    private static final String WSDL_ENTITY_TYPE_TMODELKEY = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457";

    private static final String WSDL_ENTITY_TYPE_KEYNAME = "WSDL entity type";

    private static final String XML_NAMESPACE_TMODELKEY = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";

    private static final String XML_NAMESPACE_KEYNAME = "XML namespace";

    private static final String WSDL_PORTTYPE_REFERENCE_TMODELKEY = "uuid:082b0851-25d8-303c-b332-f24a6d53e38e";

    private static final String WSDL_PORTTYPE_REFERENCE_KEYNAME = "WSDL portType reference";

    private static final String PROTOCOL_CATEGORIZATION_TMODELKEY = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865";

    private static final String PROTOCOL_CATEGORIZATION_KEYNAME = "protocol";

    private static final String TRANSPORT_CATEGORIZATION_TMODELKEY = "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099";

    private static final String TRANSPORT_CATEGORIZATION_KEYNAME = "transport";

    private static final String XML_LOCAL_NAME_TMODELKEY = "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6";

    private static final String XML_LOCAL_NAME_KEYNAME = "XML local name";

    /**
     * Every query goes straight to this client, and no results are cached.
     */
    private UDDIClient client;

    public Query(UDDIClient client) {
	this.client = client;
    }

    /*  first step query  */
    public TModelList query_portType_tModel(String namespaceName,
	    String portTypeName) throws TransportException, UDDIException,
	    BindException {
	// A null bag makes the full method build a fresh CategoryBag.
	return query_portType_tModel(namespaceName, portTypeName, null);
    }

    public TModelList query_portType_tModel(String namespaceName,
	    String portTypeName, CategoryBag categoryBag)
	    throws TransportException, UDDIException, BindException {
	// A bag supplied by the caller is changed in place, so reusing one bag across calls keeps
	// adding references to it.
	if (categoryBag == null) {
	    categoryBag = new CategoryBag();
	}
	// Restricts results to tModels categorized as the WSDL entity type "portType".
	KeyedReference wsdlEntityTypeKR = new KeyedReference(
		WSDL_ENTITY_TYPE_TMODELKEY, WSDL_ENTITY_TYPE_KEYNAME,
		"portType");
	categoryBag.addKeyedReference(wsdlEntityTypeKR);
	// A null namespace leaves the namespace unconstrained.
	if (namespaceName != null) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(
		    XML_NAMESPACE_TMODELKEY, XML_NAMESPACE_KEYNAME,
		    namespaceName);
	    categoryBag.addKeyedReference(xmlNamespaceKR);
	}
	return queryTModel(portTypeName, categoryBag);
    }

    private TModelList queryTModel(String name, CategoryBag categoryBag)
	    throws TransportException, UDDIException, BindException {
	FindQualifiers findQualifiers = new FindQualifiers();
	Vector findQualifierVector = new Vector();
	// Names must match exactly and case-sensitively, e.g. "Echo" matches neither "echo" nor
	// "EchoPort".
	findQualifierVector.add(new FindQualifier("exactNameMatch"));
	findQualifierVector.add(new FindQualifier("caseSensitiveMatch"));
	findQualifiers.setFindQualifierVector(findQualifierVector);
	// A null name, as passed by query_binding_tModel, searches by category alone.
	return client.find_tModel(null, findQualifiers, name, categoryBag,
		null, Integer.MAX_VALUE, -1);
    }

    /*  second step query  */
    public TModelList query_binding_tModel(String portTypeTModelKey)
	    throws TransportException, UDDIException, BindException {
	return query_binding_tModel(portTypeTModelKey, null);
    }

    public TModelList query_binding_tModel(String portTypeTModelKey,
	    CategoryBag categoryBag) throws TransportException, UDDIException,
	    BindException {
	// As in the first step, a supplied bag is changed in place.
	if (categoryBag == null) {
	    categoryBag = new CategoryBag();
	}
	KeyedReference wsdlEntityTypeKR = new KeyedReference(
		WSDL_ENTITY_TYPE_TMODELKEY, WSDL_ENTITY_TYPE_KEYNAME,
		"binding");
	categoryBag.addKeyedReference(wsdlEntityTypeKR);
	// The value is the given portType tModel key, so only bindings that point at that portType
	// match.
	KeyedReference wsdlPortTypeReferenceKR = new KeyedReference(
		WSDL_PORTTYPE_REFERENCE_TMODELKEY,
		WSDL_PORTTYPE_REFERENCE_KEYNAME, portTypeTModelKey);
	categoryBag.addKeyedReference(wsdlPortTypeReferenceKR);
	return queryTModel(null, categoryBag);
    }

    /*  third step query  */
    public BindingDetail query_bindingTemplate(String tModelKeyString)
	    throws TransportException, UDDIException, BindException {
	// Looks for services that use one known binding tModel key, with no find qualifiers.
	TModelBag tModelBag = new TModelBag();
	TModelKey tModelKey = new TModelKey(tModelKeyString);
	tModelBag.addTModelKey(tModelKey);
	return queryBindingTemplate(null, tModelBag);
    }

    public BindingDetail query_bindingTemplate(String portTypeTModelKeyString,
	    String protocolTModelKey, String transportTModelKey)
	    throws TransportException, UDDIException, BindException {
	TModelList tModelList = null;
	CategoryBag categoryBag = new CategoryBag();
	// The optional protocol and transport filters go into the binding tModel search, not into the
	// service search.
	if (protocolTModelKey != null) {
	    KeyedReference protocolKR = new KeyedReference(
		    PROTOCOL_CATEGORIZATION_TMODELKEY,
		    PROTOCOL_CATEGORIZATION_KEYNAME, protocolTModelKey);
	    categoryBag.addKeyedReference(protocolKR);
	}
	if (transportTModelKey != null) {
	    KeyedReference transportKR = new KeyedReference(
		    TRANSPORT_CATEGORIZATION_TMODELKEY,
		    TRANSPORT_CATEGORIZATION_KEYNAME, transportTModelKey);
	    categoryBag.addKeyedReference(transportKR);
	}
	// Runs the second step with the extra categories, then puts every returned tModel key into the
	// bag.
	tModelList = query_binding_tModel(portTypeTModelKeyString, categoryBag);
	TModelBag tModelBag = new TModelBag();
	TModelInfos tModelInfos = tModelList.getTModelInfos();
	Vector v = tModelInfos.getTModelInfoVector();
	int tModelCount = v.size();
	for (int i = 0; i < tModelCount; i++) {
	    TModelInfo tModelInfo = (TModelInfo) v.elementAt(i);
	    TModelKey tModelKey = new TModelKey(tModelInfo.getTModelKey());
	    tModelBag.addTModelKey(tModelKey);
	}
	// With no matching binding tModel, services are not searched, and the result's template vector
	// is set to an empty Vector.
	if (tModelCount == 0) {
	    BindingDetail emptyBindingDetail = new BindingDetail();
	    emptyBindingDetail.setBindingTemplateVector(new Vector());
	    return emptyBindingDetail;
	}
	// orAllKeys lets a service or binding match when it uses any one of the bag's keys instead of
	// all of them, e.g. a bag {A, B} matches a service that uses only B.
	FindQualifiers findQualifiers = new FindQualifiers();
	FindQualifier orAllKeys = new FindQualifier();
	orAllKeys.setValue("orAllKeys");
	findQualifiers.addFindQualifier(orAllKeys);
	return queryBindingTemplate(findQualifiers, tModelBag);
    }

    private BindingDetail queryBindingTemplate(
	    FindQualifiers findServiceFindQualifiers, TModelBag tModelBag)
	    throws TransportException, UDDIException, BindException {
	// Collects the templates of every matching service into one vector.
	BindingDetail overallBindingDetail = new BindingDetail();
	Vector overallBindingDetailVector = new Vector();
	// Services are found by tModelBag only. The qualifiers apply to this service search and to
	// find_binding.
	ServiceList serviceList = queryService(null, tModelBag,
		findServiceFindQualifiers);
	ServiceInfos serviceInfos = serviceList.getServiceInfos();
	Vector serviceVector = serviceInfos.getServiceInfoVector();
	int serviceCount = serviceVector.size();
	// Issues one find_binding for each service found, limited to that service's key and the same
	// tModel bag, and appends the results in service order.
	for (int i = 0; i < serviceCount; i++) {
	    ServiceInfo serviceInfo = (ServiceInfo) serviceVector.elementAt(i);
	    String serviceKey = serviceInfo.getServiceKey();
	    BindingDetail bindingDetail = client.find_binding(null, serviceKey,
		    findServiceFindQualifiers, tModelBag, null, null, Integer.MAX_VALUE, -1);
	    overallBindingDetailVector.addAll(bindingDetail
		    .getBindingTemplateVector());
	}
	overallBindingDetail.setBindingTemplateVector(overallBindingDetailVector);
	return overallBindingDetail;
    }

    /*  forth step query  */
    public ServiceList query_service(String namespaceName, String serviceName)
	    throws TransportException, UDDIException, BindException {
	return query_service(namespaceName, serviceName, null);
    }

    public ServiceList query_service(String namespaceName, String serviceName,
	    CategoryBag categoryBag) throws TransportException, UDDIException,
	    BindException {
	// As in the other steps, a supplied bag is changed in place.
	if (categoryBag == null) {
	    categoryBag = new CategoryBag();
	}
	KeyedReference wsdlEntityTypeKR = new KeyedReference(
		WSDL_ENTITY_TYPE_TMODELKEY, WSDL_ENTITY_TYPE_KEYNAME,
		"service");
	categoryBag.addKeyedReference(wsdlEntityTypeKR);
	if (namespaceName != null) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(
		    XML_NAMESPACE_TMODELKEY, XML_NAMESPACE_KEYNAME,
		    namespaceName);
	    categoryBag.addKeyedReference(xmlNamespaceKR);
	}
	// The service name is matched through the XML local name category, not through the UDDI name
	// argument.
	if (serviceName != null) {
	    KeyedReference xmlNamespaceKR = new KeyedReference(
		    XML_LOCAL_NAME_TMODELKEY, XML_LOCAL_NAME_KEYNAME,
		    serviceName);
	    categoryBag.addKeyedReference(xmlNamespaceKR);
	}
	// Services are searched by category only, with no tModel bag and no qualifiers.
	return queryService(categoryBag, null /* tModelBag */, null);
    }

    private ServiceList queryService(CategoryBag categoryBag,
	    TModelBag tModelBag, FindQualifiers findQualifiers)
	    throws TransportException, UDDIException, BindException {
	// The other find_service arguments are null, and the last two match those of find_tModel and
	// find_binding.
	return client.find_service(null, null, findQualifiers, null,
		categoryBag, tModelBag, null, Integer.MAX_VALUE, -1);
    }
}
