/*
 * Backs a servlet-driven UDDI inquiry interface. Each public handler reads its inputs from request
 * attributes and parameters, takes the UDDIProxy stored in the HTTP session under "UDDIProxy",
 * queries the registry through uddi4j, stores the results as request attributes and often session
 * attributes, passes the request and response message text to MessageLogger, and returns a JSP
 * path chosen by the "execution" attribute. Some detail handlers depend on session state left by
 * earlier calls. GetContactDetail reads the "BusinessEntity" stored by GetBusinessDetail or
 * GetServiceDetail. GetTModelInstanceInfoDetail reads vectors stored by GetBindingDetail, and
 * GetInstanceDetails reads the "TModelInstanceInfo" that GetTModelInstanceInfoDetail stores.
 */
package jeus.webservices.uddi.client.inquiry;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.MessageLogger;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.RelatedBusinessesList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;

public class InquiryHandler {
    
    /**
     * Prefixes that are joined with a JSP file name to form each handler's return value. The
     * nested constants repeat their parent's text, so INSTANCE_DETAILS_PATH starts with
     * TMODEL_INSTANCE_INFO_PATH, which starts with BINDING_PATH.
     */
    public static final String INQUIRY_PATH = "inquiry/";
    public static final String BUSINESS_PATH = "business/";
    public static final String CONTACT_PATH = "business/contact/";
    public static final String SERVICE_PATH = "service/";
    public static final String BINDING_PATH = "binding/";
    public static final String TMODEL_INSTANCE_INFO_PATH = "binding/tmodelinstanceinfo/";
    public static final String INSTANCE_DETAILS_PATH = "binding/tmodelinstanceinfo/instancedetails/";
    public static final String TMODEL_PATH = "tmodel/";
    
    /**
     * Every handler reads from req and writes results back to req or its session, so one instance
     * serves one request.
     */
    HttpServletRequest req;
    HttpServletResponse res;
    
    /** Creates a new instance of InquiryHandler */
    public InquiryHandler(HttpServletRequest req, HttpServletResponse res) {
        this.req = req;
        this.res = res;
    }
    
    /*****************************************************************/
    /*                      Find Handlers                            */
    /*****************************************************************/
    
    public String FindBusiness() throws Exception {
        // Searches businesses by a single name keyword with optional category and qualifier
        // filters. The proxy must already be in the session under "UDDIProxy", and "maxRows" must
        // be a numeric string; otherwise parseInt throws NumberFormatException, which propagates
        // to the caller.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String keyword = (String) req.getAttribute("keyword");
        int maxRows = Integer.parseInt((String)req.getAttribute("maxRows"));

        Vector names = new Vector();
        // The keyword is wrapped in one Name, so the search always carries exactly one name
        // pattern.
        names.add(new Name(keyword));
        // This is null when no usable category was chosen, and it is passed to find_business
        // unchanged.
        CategoryBag categoryBag = getCategoryBag();
        
        FindQualifiers findQualifiers = new FindQualifiers();
        Vector qualifier = constructFindQualifiers();
        findQualifiers.setFindQualifierVector(qualifier);

        // Only the names, category bag, qualifiers and row limit are supplied; the remaining
        // search criteria are null.
        BusinessList businessList = uddiProxy.find_business(names, null, null,
                                            categoryBag,null, findQualifiers,
                                            maxRows);

        Vector businessInfoVector = businessList.getBusinessInfos().getBusinessInfoVector();
		// A null vector is replaced with an empty one so the result JSP can iterate without a null
		// check.
		if(businessInfoVector == null) {
			businessInfoVector = new Vector(0);
		}
        req.setAttribute("BusinessInfoVector",businessInfoVector);
        
        MessageLogger ml = new MessageLogger();
        String msgReq = ml.find_business(names, null, null, null, null, 
                                         findQualifiers, maxRows);
        String msgRes = ml.getResponseSOAPMessage(businessList);
        // The request text is written before the response text for each handler.
        ml.writeRequest(msgReq);
        ml.writeResponse(msgRes);
                
        return INQUIRY_PATH + "resultFindBusiness.jsp"; 
    }
    
    public String FindRelatedBusiness() throws Exception {
        // Lists businesses related to the business whose key arrives in the "key" attribute,
        // capped at "maxRows", and exposes them as "RelatedBusinessInfoVector".
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String businessKey = (String) req.getAttribute("key");
        int maxRows = Integer.parseInt((String)req.getAttribute("maxRows"));

        RelatedBusinessesList relatedBusinessesList = 
                    uddiProxy.find_relatedBusinesses(businessKey, null, null,
                                                     maxRows);
        // The chain assumes the response always carries a RelatedBusinessInfos element; only the
        // inner vector is checked for null.
        Vector relatedBusinessInfoVector = 
                relatedBusinessesList.getRelatedBusinessInfos().
                                                getRelatedBusinessInfoVector();
		if(relatedBusinessInfoVector == null) {
			relatedBusinessInfoVector = new Vector(0);
		}
        req.setAttribute("RelatedBusinessInfoVector",relatedBusinessInfoVector);
        
        MessageLogger ml = new MessageLogger();
        String msgReq = ml.find_relatedBusinesses(businessKey, null, null,
                                                  maxRows);
        String msgRes = ml.getResponseSOAPMessage(relatedBusinessesList);
        ml.writeRequest(msgReq);
        ml.writeResponse(msgRes);
        
        return INQUIRY_PATH + "resultFindRelatedBusinesses.jsp";
    }
    
    public String FindService() throws Exception {
        
        // Runs in two modes. When "key" is present, it lists only that business's services and
        // ignores keyword, category and qualifiers. Otherwise it searches all businesses by
        // keyword with the category bag and qualifiers.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String businessKey = (String) req.getAttribute("key");
        String keyword = (String) req.getAttribute("keyword");
        int maxRows = Integer.parseInt((String)req.getAttribute("maxRows"));

        ServiceList serviceList;
        MessageLogger ml = new MessageLogger();
        String msgReq;

        if(businessKey != null) {
            serviceList = uddiProxy.find_service(businessKey, null, null, null,
                                                 null, maxRows);
            msgReq = ml.find_service(businessKey, null, null, null,
                                     null, maxRows);
        }
        else {
            Vector names = new Vector();
            names.add(new Name(keyword));
            
            CategoryBag categoryBag = getCategoryBag();
            
            FindQualifiers findQualifiers = new FindQualifiers();
            Vector qualifier = constructFindQualifiers();
            findQualifiers.setFindQualifierVector(qualifier);
        
            serviceList = uddiProxy.find_service(null, names, categoryBag, null,
                                                 findQualifiers, maxRows);
            msgReq = ml.find_service(null, names, null, null,
                                     findQualifiers, maxRows);
        }

        // The find response is rendered before any detail call, so the combined message texts
        // follow call order: find, then service detail, then business detail.
        String msgRes = ml.getResponseSOAPMessage(serviceList);
        
        Vector serviceInfoVector = serviceList.getServiceInfos().
                                                getServiceInfoVector();

        // ServiceInfo entries carry only keys, so full records are fetched in two batched detail
        // calls. For example, three infos from two businesses give three service keys and three
        // business keys, because duplicate business keys are not removed. When nothing is found,
        // neither "BusinessServiceVector" nor "BusinessEntityVector" is set.
        if((serviceInfoVector != null) && (serviceInfoVector.size() > 0)) {
            Vector serviceKeyStrings = new Vector();
            Vector businessKeyStrings = new Vector();
            for (int i = 0; i < serviceInfoVector.size(); i++) {
                ServiceInfo serviceInfo = 
                                (ServiceInfo)serviceInfoVector.elementAt(i);
                serviceKeyStrings.add(serviceInfo.getServiceKey());
                businessKeyStrings.add(serviceInfo.getBusinessKey());
            }
            
            ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKeyStrings);
            
            Vector businessServiceVector = serviceDetail.getBusinessServiceVector();
            if(businessServiceVector== null) {
                businessServiceVector = new Vector(0);
            }
            req.setAttribute("BusinessServiceVector",businessServiceVector);
            
            BusinessDetail businessDetail = uddiProxy.get_businessDetail(businessKeyStrings);
            
            Vector businessEntityVector = businessDetail.getBusinessEntityVector();
            if(businessEntityVector== null) {
                businessEntityVector = new Vector(0);
            }
            
            req.setAttribute("BusinessEntityVector",businessEntityVector);
  
            // The detail messages are appended to the find messages, so one write covers all three
            // exchanges.
            msgReq = msgReq + ml.get_serviceDetail(serviceKeyStrings);
            msgReq = msgReq + ml.get_businessDetail(businessKeyStrings);
            
            msgRes = msgRes + ml.getResponseSOAPMessage(serviceDetail);
            msgRes = msgRes + ml.getResponseSOAPMessage(businessDetail);
            
        }
        ml.writeRequest(msgReq);
        ml.writeResponse(msgRes);
        
        return INQUIRY_PATH + "resultFindService.jsp";
    }
    
    public String FindTModel() throws Exception {
        // Searches tModels by name keyword and then fetches each match in full. The "execution"
        // attribute must be present, because equals is called on it to pick the view.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String keyword = (String) req.getAttribute("keyword");
        int maxRows = Integer.parseInt((String)req.getAttribute("maxRows"));
        String execution = (String)req.getAttribute("execution");
        MessageLogger ml = new MessageLogger();
        
        CategoryBag categoryBag = getCategoryBag();
            
        FindQualifiers findQualifiers = new FindQualifiers();
        Vector qualifier = constructFindQualifiers();
        // orLikeKeys is appended after any exact or case qualifier, so it is always sent even when
        // neither box was checked.
        qualifier.add(new FindQualifier("orLikeKeys"));
        findQualifiers.setFindQualifierVector(qualifier);

        // Only the name, category bag, qualifiers and row limit are supplied; the identifier
        // criteria are null.
        TModelList tModelList = uddiProxy.find_tModel(keyword, categoryBag,
                                            null, findQualifiers, maxRows);
        String msgReq = ml.find_tModel(keyword, null, null, findQualifiers,
                                       maxRows);
        String msgRes = ml.getResponseSOAPMessage(tModelList);
        
        Vector tModelInfoVector = tModelList.getTModelInfos().
                                    getTModelInfoVector();
        
        if((tModelInfoVector != null) && (tModelInfoVector.size() > 
                                          0)) {
            // Keys are gathered in result order and fetched in one get_tModelDetail call.
            Vector tModelKeyStrings = new Vector();

            for (int i=0; i < tModelInfoVector.size(); i++) {
                TModelInfo tModelInfo = (TModelInfo)
                                        tModelInfoVector.elementAt(i);
                tModelKeyStrings.add(tModelInfo.getTModelKey());
            }
              
            TModelDetail tModelDetail = 
                    uddiProxy.get_tModelDetail(tModelKeyStrings);
            
            Vector tModelVector = tModelDetail.getTModelVector();
            if(tModelVector == null) {
                tModelVector = new Vector(0);
            }
            req.setAttribute("TModelVector",tModelVector);
            // A session copy lets later requests reuse the list after this request ends.
            req.getSession().setAttribute("TModelVector", tModelVector);

            msgReq = msgReq + ml.get_tModelDetail(tModelKeyStrings);
            msgRes = msgRes + ml.getResponseSOAPMessage(tModelDetail);
        }
        else {
            // When nothing matches, the session copy is removed so an earlier search's tModels do
            // not remain behind.
            req.getSession().removeAttribute("TModelVector");
        }
        
        ml.writeRequest(msgReq);
        ml.writeResponse(msgRes);
        
        // "findTModel" selects the binding-area result page; any other value selects the inquiry
        // page.
        if(execution.equals("findTModel")) {
            return BINDING_PATH + "resultFindTModel.jsp";
        }
        else {
            return INQUIRY_PATH + "resultFindTModel.jsp";
        }
    }                                                     
    
    /***************************************************************/
    /*                    Get Detail Handlers                      */
    /***************************************************************/    
    public String GetBindingDetail() throws Exception {
        // Fetches one binding template and the tModels it references. A "key" of "-1" skips every
        // registry call and all logging but still returns a view.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String execution = (String) req.getAttribute("execution");
        
        String bindingKey = (String) req.getAttribute("key");
        if(!bindingKey.equals("-1")) {
            MessageLogger ml = new MessageLogger();
            
            BindingDetail bindingDetail = uddiProxy.get_bindingDetail(bindingKey); 
            
        
            String msgReq = ml.get_bindingDetail(bindingKey);
            String msgRes = ml.getResponseSOAPMessage(bindingDetail);
            
            if (bindingDetail.getBindingTemplateVector()!= null) {
                // Only the first template is used, since a single key was requested.
                BindingTemplate bindingTemplate = 
                        (BindingTemplate)bindingDetail.getBindingTemplateVector().
                                                            elementAt(0);
            
                req.setAttribute("BindingTemplate", bindingTemplate);
                req.getSession().setAttribute("BindingTemplate", bindingTemplate);
            
                // The tModel keys are collected in instance order and fetched in one call.
                // GetTModelInstanceInfoDetail later reads both vectors at the same index, so that
                // pairing relies on the detail response keeping the key order.
                Vector tModelInstanceInfoVector = bindingTemplate.
                        getTModelInstanceDetails().
                        getTModelInstanceInfoVector();
                if( tModelInstanceInfoVector != null
                         && !tModelInstanceInfoVector.isEmpty()) {
                    Vector tModelKeyStrings = new Vector();
                    for (int i =0; i < tModelInstanceInfoVector.size(); i++) {
                        TModelInstanceInfo tModelInstanceInfo = 
                            (TModelInstanceInfo)tModelInstanceInfoVector.
                                                    elementAt(i);
                        tModelKeyStrings.add(tModelInstanceInfo.getTModelKey());
                    }
                    TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKeyStrings);
                    
                    Vector tModelVector = tModelDetail.getTModelVector();
                    if(tModelVector == null) {
                        tModelVector = new Vector(0);
                    }

                    req.setAttribute("TModelInstanceInfoVector",tModelInstanceInfoVector);
                    req.setAttribute("TModelInstanceInfoTModelVector",tModelVector);
                    
                    // These session copies are what GetTModelInstanceInfoDetail reads on a later
                    // request.
                    req.getSession().setAttribute("TModelInstanceInfoVector",
                                                  tModelInstanceInfoVector);
                    req.getSession().setAttribute("TModelInstanceInfoTModelVector",
                                                  tModelVector);
                    
                    msgReq = msgReq + ml.get_tModelDetail(tModelKeyStrings);
                    msgRes = msgRes + ml.getResponseSOAPMessage(tModelDetail);
                }
            }
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
        }

        // "detailPub" selects the publication-side binding page; anything else selects the inquiry
        // page.
        if(execution.equals("detailPub")) {
             return BINDING_PATH + "resultGetBindingDetail.jsp"; 
        }
        else {
             return INQUIRY_PATH + "resultGetBindingDetail.jsp"; 
        }
    }
    
    public String GetBusinessDetail() throws Exception {
        // Fetches one business and stores it in the session, where GetContactDetail later reads
        // it. A "key" of "-1" skips the lookup and logging.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String execution = (String) req.getAttribute("execution");
        String businessKey = (String) req.getAttribute("key");
        
        if(!businessKey.equals("-1")) {
            BusinessDetail businessDetail = uddiProxy.get_businessDetail(businessKey);
            // Only the first entity is kept. When the vector is null, no "BusinessEntity"
            // attribute is set and any earlier session value stays.
            if (businessDetail.getBusinessEntityVector() != null) {
                BusinessEntity businessEntity = (BusinessEntity)
                                businessDetail.getBusinessEntityVector().
                                                    elementAt(0);
                req.setAttribute("BusinessEntity", businessEntity);
                req.getSession().setAttribute("BusinessEntity", businessEntity);
            }
            
            MessageLogger ml = new MessageLogger();
            String msgReq = ml.get_businessDetail(businessKey);  
            String msgRes = ml.getResponseSOAPMessage(businessDetail);
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
        }
        
        // Three views: "verifyDelete" selects the delete confirmation, "detailPub" selects the
        // publication page, and any other value selects the inquiry page.
        if(execution.equals("verifyDelete")) {
            return BUSINESS_PATH + "resultVerifyDeleteBusiness.jsp";
        }
        else if(execution.equals("detailPub")) {
            return BUSINESS_PATH + "resultGetBusinessDetail.jsp";
        }
        else {
            return INQUIRY_PATH + "resultGetBusinessDetail.jsp";        
        }
    }
    
    public String GetContactDetail() throws Exception {
        // Makes no registry call and reads the BusinessEntity left in the session by an earlier
        // detail handler. The "key" value is a zero-based index into its contacts, so "1" picks
        // the second contact, and a non-numeric key throws NumberFormatException.
        BusinessEntity businessEntity = (BusinessEntity)
                        req.getSession().getAttribute("BusinessEntity");
        String execution = (String) req.getAttribute("execution");
        
        String contactKey = (String) req.getAttribute("key");

        Contact contact = businessEntity.getContacts().
                                        get(Integer.parseInt(contactKey));
        
        req.setAttribute("Contact", contact);
        req.getSession().setAttribute("Contact", contact);

        if(execution.equals("detailPub")) {
            return CONTACT_PATH +
                     "resultGetContactDetail.jsp"; 
        }
        else {
            return INQUIRY_PATH +
                    "resultGetContactDetail.jsp"; 
        }
    }
    
    public String GetInstanceDetails() throws Exception {
        // Makes no registry call. It reads the TModelInstanceInfo that GetTModelInstanceInfoDetail
        // stored in the session and exposes its InstanceDetails.
        TModelInstanceInfo tModelInstanceInfo =
                (TModelInstanceInfo) 
                req.getSession().getAttribute("TModelInstanceInfo");
        String execution = (String)req.getAttribute("execution");

        InstanceDetails instanceDetails = tModelInstanceInfo.getInstanceDetails();
        
        req.setAttribute("InstanceDetails", instanceDetails);
        req.getSession().setAttribute("InstanceDetails",instanceDetails);
        
        if(execution.equals("detailPub")) {
            return INSTANCE_DETAILS_PATH +
                        "resultGetInstanceDetails.jsp"; 
        }
        else {
            return INQUIRY_PATH +
                        "resultGetInstanceDetails.jsp";
        }
    }
    
    public String GetServiceDetail() throws Exception {
        // Fetches a service and then its owning business, so both "BusinessService" and
        // "BusinessEntity" land in the session. The entity replaces any earlier one, which is the
        // entity GetContactDetail will then use. A "key" of "-1" skips the lookups.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String execution = (String)req.getAttribute("execution");
        String serviceKey = (String) req.getAttribute("key");
        
        if(!serviceKey.equals("-1")) {
            MessageLogger ml = new MessageLogger();
            
            ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKey);
            
            String msgReq = ml.get_serviceDetail(serviceKey);
            String msgRes = ml.getResponseSOAPMessage(serviceDetail);
            
            if (serviceDetail.getBusinessServiceVector() != null) {
                BusinessService businessService = (BusinessService)
                        serviceDetail.getBusinessServiceVector().elementAt(0);

                req.setAttribute("BusinessService", businessService);
                req.getSession().setAttribute("BusinessService",businessService);

                // The business key comes from the returned service itself, not from the request.
                BusinessDetail businessDetail = uddiProxy.get_businessDetail(
                                            businessService.getBusinessKey());
                if(businessDetail.getBusinessEntityVector() != null) {
                    BusinessEntity businessEntity = (BusinessEntity)
                            businessDetail.getBusinessEntityVector().elementAt(0);
                    req.setAttribute("BusinessEntity", businessEntity);
                    req.getSession().setAttribute("BusinessEntity", businessEntity);
                    
                    // Business detail messages are appended only when an entity came back.
                    msgReq = msgReq+ml.get_businessDetail(businessService.getBusinessKey());
                    msgRes = msgRes+ml.getResponseSOAPMessage(businessDetail);
                }
            }
            ml.writeRequest(msgReq);
            ml.writeResponse(msgRes);
        }
        
        if(execution.equals("verifyDelete")) {
            return SERVICE_PATH + "resultVerifyDeleteService.jsp";
        }
        else if(execution.equals("detailPub")) {
            return SERVICE_PATH + "resultGetServiceDetail.jsp";
        }
        else {
            return INQUIRY_PATH + "resultGetServiceDetail.jsp";
        }
    }
   
    
    public String GetTModelDetail() throws Exception {
        // Fetches one tModel and keeps a navigation history in the session under "History", with
        // the newest key at index 0. Unlike the other detail handlers, it has no "-1" check, so
        // the key always goes to the registry.
        UDDIProxy uddiProxy =
                (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
        String execution = (String) req.getAttribute("execution");
        String tModelKey = (String) req.getAttribute("key");

		// traverse detailsHistory
        Vector detailsHistory = (Vector)
                req.getSession().getAttribute("History");
		String previousKey;
		if (detailsHistory == null) {
			detailsHistory = new Vector();
		}
		// The history grows as a back stack. For example, [A] followed by opening B gives [B, A].
		// Opening A next matches index 1, so the head is dropped and the history becomes [A].
		// Opening C from [B, A] gives [C, B, A]. With one entry or none the key is always pushed,
		// so [A] followed by opening A gives [A, A].
		if(detailsHistory.size() > 1) {
			previousKey = (String)detailsHistory.get(1);
			if (previousKey.equals(tModelKey)) {
				detailsHistory.remove(0);
			}
			else {
				detailsHistory.insertElementAt(tModelKey,0);
			}
		}
		else {
			detailsHistory.insertElementAt(tModelKey,0);
		}
        // The vector is stored back in the session so a newly created history is also kept for
        // later calls.
        req.getSession().setAttribute("History", detailsHistory);

        TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKey);
            
        // Only the first tModel is kept. When the vector is null, no "TModel" is set and any
        // earlier session value stays.
        if (tModelDetail.getTModelVector()!= null) {
            TModel tModel = (TModel) tModelDetail.getTModelVector().elementAt(0);

            req.setAttribute("TModel", tModel);
            req.getSession().setAttribute("TModel", tModel);
        }

        MessageLogger ml = new MessageLogger();
        String msgReq = ml.get_tModelDetail(tModelKey);  
        String msgRes = ml.getResponseSOAPMessage(tModelDetail);
        ml.writeRequest(msgReq);
        ml.writeResponse(msgRes);
        
        // Four views. "detailFind" leads to the binding-area page used while choosing a tModel for
        // a binding.
        if(execution.equals("verifyDelete")) {
            return TMODEL_PATH + "resultVerifyDeleteTModel.jsp";
        }		
        else if(execution.equals("detailPub")) {
            return TMODEL_PATH + "resultGetTModelDetail.jsp";
        }
        else if(execution.equals("detailFind")) {
            return BINDING_PATH + "resultGetTModelDetail.jsp";
        }
        else {
            return INQUIRY_PATH + "resultGetTModelDetail.jsp";        
        }
    }
    
    public String GetTModelInstanceInfoDetail() throws Exception {
        // Selects one entry from the vectors GetBindingDetail left in the session, using "key" as
        // a zero-based index into both. A "key" of "-1" changes nothing and leaves the earlier
        // session selection in place.
        String key = (String) req.getAttribute("key");
                        
        Vector tModelInstanceInfoVector = (Vector)
                        req.getSession().getAttribute("TModelInstanceInfoVector");
        Vector tModelVector = (Vector)
                        req.getSession().getAttribute("TModelInstanceInfoTModelVector");
        
        String execution = (String)req.getAttribute("execution");
        
        if(!key.equals("-1")) {
            TModelInstanceInfo tModelInstanceInfo =
                    (TModelInstanceInfo)tModelInstanceInfoVector.
                                            elementAt(Integer.parseInt(key));
            // The same index is used for the tModel vector, so entry i of each vector describes
            // the same reference; an index past either end throws ArrayIndexOutOfBoundsException.
            TModel tModel = (TModel)tModelVector.elementAt(Integer.parseInt(key));

            req.setAttribute("TModelInstanceInfo", tModelInstanceInfo);
            req.setAttribute("TModel", tModel);
            req.getSession().setAttribute("TModelInstanceInfo", tModelInstanceInfo);
            req.getSession().setAttribute("TModel", tModel);
        }
        
        if(execution.equals("detailPub")) {
            return BINDING_PATH + "tmodelinstanceinfo/" + 
                    "resultGetTModelInstanceInfoDetail.jsp";
        }
        else {
            return INQUIRY_PATH + 
                    "resultGetTModelInstanceInfoDetail.jsp";
        }
    }
    
    /*****************************************************************/
    /*                       Misc Methods                            */
    /*****************************************************************/
    
    private CategoryBag getCategoryBag() {
    	
	    // Returns null unless both attributes are present and the category is not "select" in any
	    // letter case. Matching is case-insensitive, so "geo" with value "X" takes the GEO branch
	    // and gets that fixed tModel key. An unrecognised category still yields a reference that
	    // carries only the value, with no tModel key set.
	    String category = (String)req.getAttribute("category");
		String categoryValue = (String)req.getAttribute("categoryValue");
        
        CategoryBag categoryBag = null;
        
        if ((category != null) && (categoryValue != null) && 
                (!category.equalsIgnoreCase("select"))) {
            KeyedReference keyedReference = new KeyedReference();
            keyedReference.setKeyValue(categoryValue);
            if (category.equalsIgnoreCase("NAICS")) {
                keyedReference.setTModelKey(
                        "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2");
            }
            else if(category.equalsIgnoreCase("UNSPSC")) {
                keyedReference.setTModelKey(
                        "uuid:CD153257-086A-4237-B336-6BDCBDCC6634");
            }
            else if(category.equalsIgnoreCase("GEO")) {
                keyedReference.setTModelKey(
                        "uuid:4E49A8D6-D5A2-4FC2-93A0-0411D8D19E88");
            }
            else if(category.equalsIgnoreCase("UDDItype")) {
                keyedReference.setTModelKey(
                        "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4");
            }
            // The bag always holds exactly one keyed reference.
            Vector keyedReferenceVector = new Vector();
            keyedReferenceVector.add(keyedReference);

            categoryBag = new CategoryBag();
            categoryBag.setKeyedReferenceVector(keyedReferenceVector);
        }
		return categoryBag;
	}
    
    private Vector constructFindQualifiers() throws Exception {
        
        // These come from request parameters, unlike the handlers' other inputs, which are request
        // attributes.
        String exactMatch = req.getParameter("exact");
    	String caseSensitiveMath = req.getParameter("case");
        Vector findQualifiers = new Vector();
        
        // Each qualifier is added only when its parameter equals "checked", ignoring case. With
        // neither checked the vector is empty, and callers still set it on FindQualifiers;
        // FindTModel appends to it afterwards.
        if(exactMatch != null) {
        	if(exactMatch.equalsIgnoreCase("checked")) {
            	findQualifiers.add(new FindQualifier("exactNameMatch"));
        	}
        }        
        if(caseSensitiveMath != null) {
        	if(caseSensitiveMath.equalsIgnoreCase("checked")) {
            	findQualifiers.add(new FindQualifier("caseSensitiveMatch"));
        	}
        }
        return findQualifiers;
    }
}
