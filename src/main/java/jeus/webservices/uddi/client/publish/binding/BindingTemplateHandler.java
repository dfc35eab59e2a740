/*
 * Edits a service's binding templates across several requests, each method reading and updating
 * session state and returning the JSP path to show next. BusinessService holds the service being
 * edited, BindingTemplate the working template, and bindingKey, when present, that template's
 * index in the service, which picks the edit page over the add page. Access point and description
 * changes touch only the working template; ChangeBindingTemplate writes it into the service, and
 * DeleteBindingTemplate removes one from it. TModelInstanceInfoVector and
 * TModelInstanceInfoTModelVector carry the template's tModel references and the matching tModel
 * records for display.
 */
package jeus.webservices.uddi.client.publish.binding;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.webservices.uddi.client.util.ServletUtil;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.TModelDetail;

public class BindingTemplateHandler {
	
	public static final String SERVICE_PATH = "service/";
	public static final String BINDING_PATH = "binding/";
	
	/**
	 * Both belong to the current call; anything that must outlive it is kept in the session.
	 */
	HttpServletRequest req;
	HttpServletResponse res;
	
	public BindingTemplateHandler(HttpServletRequest req, HttpServletResponse res) {
		this.req = req;
		this.res = res;
	}
	
	/**
	 * Only selects the page; the working template itself is built by AddBindingAccessPoint.
	 */
	public String AddBindingTemplate() throws Exception {
		
		return BINDING_PATH + "addBindingTemplate.jsp";
	}
	
	public String EditBindingTemplate() throws Exception {
		
		BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");
		String key = (String) req.getAttribute("key");
		
		// A key of -1 means no template was chosen, so the edit page opens without any change to
		// session state.
		if (!key.equals("-1")) {
			// key is a position in the service's template list, for example "1" picks the second
			// template.
			BindingTemplate bt = (BindingTemplate)businessService.getBindingTemplates().getBindingTemplateVector().elementAt(Integer.parseInt(key));
			// A new working template is built so that edits leave the service's list alone until
			// ChangeBindingTemplate writes it back; the description list is a fresh Vector, but
			// the TModelInstanceDetails, AccessPoint and hosting redirector objects are the same
			// ones the stored template holds.
			BindingTemplate bindingTemplate = new BindingTemplate(bt.getBindingKey(), bt.getTModelInstanceDetails(), bt.getAccessPoint());
			bindingTemplate.setServiceKey(new String(bt.getServiceKey()));				
			bindingTemplate.setDescriptionVector(new Vector(bt.getDescriptionVector()));
			bindingTemplate.setHostingRedirector(bt.getHostingRedirector());
			
			// The presence of bindingKey makes the access point and description methods return the
			// edit page instead of the add page.
			req.getSession().setAttribute("bindingKey", key);
			req.getSession().setAttribute("BindingTemplate", bindingTemplate);			
			
			if (bindingTemplate.getTModelInstanceDetails() != null) {
				Vector tModelInstanceInfoVector = bindingTemplate.getTModelInstanceDetails().getTModelInstanceInfoVector();
				
				if (tModelInstanceInfoVector != null && !tModelInstanceInfoVector.isEmpty()) {
					UDDIProxy uddiProxy = (UDDIProxy) req.getSession().getAttribute("UDDIProxy");
										
					// All referenced tModel keys are collected first so a single registry call
					// fetches their details.
					Vector tModelKeyStrings = new Vector();
					
					for (int i=0; i<tModelInstanceInfoVector.size(); i++) {
						TModelInstanceInfo tModelInstanceInfo = (TModelInstanceInfo)tModelInstanceInfoVector.elementAt(i);						
						tModelKeyStrings.add(tModelInstanceInfo.getTModelKey());
					}					

					// This is the one registry call in the class, and it needs the UDDIProxy
					// placed in the session at login or inquiry.
					TModelDetail tModelDetail = uddiProxy.get_tModelDetail(tModelKeyStrings);																									
					
					req.getSession().setAttribute("TModelInstanceInfoVector", bindingTemplate.getTModelInstanceDetails().getTModelInstanceInfoVector());
					req.getSession().setAttribute("TModelInstanceInfoTModelVector", tModelDetail.getTModelVector());		
				}			
			}			
		}		
			
		return BINDING_PATH + "editBindingTemplate.jsp";
	}
	
	public String ChangeBindingTemplate() throws Exception {
		
		BindingTemplate bindingTemplate = (BindingTemplate) req.getSession().getAttribute("BindingTemplate");			
		BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");		
					
		String key = (String) req.getAttribute("key");
				
		// A missing key means a new template: it is appended, and a BindingTemplates container is
		// created when the service has none yet.
		if (key == null) {			
			BindingTemplates bindingTemplates = businessService.getBindingTemplates();

			if (bindingTemplates == null) {
				bindingTemplates = new BindingTemplates();
			}
					
			bindingTemplates.add(bindingTemplate);

			businessService.setBindingTemplates(bindingTemplates);
		}
		else {
			// With key "2", the third template in the list is replaced by the working one.
			Vector bindingTemplateVector = businessService.getBindingTemplates().getBindingTemplateVector();
			bindingTemplateVector.setElementAt(bindingTemplate, Integer.parseInt(key));			
			businessService.getBindingTemplates().setBindingTemplateVector(bindingTemplateVector);			
		}
				
		req.getSession().setAttribute("BusinessService", businessService);
				
		// The service key picks the page to return to: an empty or all-space key gives
		// addService.jsp, any other editService.jsp; a null key throws here.
		if (businessService.getServiceKey().trim().length() == 0) { 
			return SERVICE_PATH + "addService.jsp";
		}
		else {
			return SERVICE_PATH + "editService.jsp";
		}
	}
	
	public String DeleteBindingTemplate() throws Exception {
		
		BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");	
		String key = (String) req.getAttribute("key");		
		
		if (key != null) {
			
			Vector bindingTemplateVector = businessService.getBindingTemplates().getBindingTemplateVector();
			
			// key is the position of the template to drop, for example "0" removes the first.
			bindingTemplateVector.removeElementAt(Integer.parseInt(key));		
						
			// An emptied list clears the container, so the service holds null instead of an empty
			// BindingTemplates.
			if (bindingTemplateVector.isEmpty()) {
				businessService.setBindingTemplates(null);
			}
		}
		
		if (businessService.getServiceKey().trim().length() == 0) { 
			return SERVICE_PATH + "addService.jsp";
		}
		else {
			return SERVICE_PATH + "editService.jsp";
		}
	}

	public String AddBindingAccessPoint() throws Exception {
		
		BusinessService businessService = (BusinessService) req.getSession().getAttribute("BusinessService");	

		String urlType = (String) req.getAttribute("option");
		String point = (String) req.getAttribute("keyword");
			
		// The option attribute carries the URL type and the keyword attribute carries the address.
		AccessPoint accessPoint = new AccessPoint(point, urlType);
		
		// The binding key is empty because the template has not been saved yet; no bindingKey is
		// set, so later access point and description edits return to the add page.
		BindingTemplate bindingTemplate = new BindingTemplate("", null, accessPoint);
		bindingTemplate.setServiceKey(businessService.getServiceKey());
			
		// Every type except other gets one tModel reference; a type not listed below leaves it
		// with no key and an unnamed tModel.
		if (!urlType.equalsIgnoreCase("other")) {
			TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo();			
			TModel tModel = new TModel();
			
			// Reference the standard UDDI tModel for the access point's transport
			if (urlType.equalsIgnoreCase("http") || urlType.equalsIgnoreCase("https")) {				
				tModelInstanceInfo.setTModelKey("uuid:68DE9E80-AD09-469D-8A37-088422BFBC36");
				tModel.setName("uddi-org:http");
			}								
			else if (urlType.equalsIgnoreCase("mailto")) {
				tModelInstanceInfo.setTModelKey("uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6");
				tModel.setName("uddi-org:smtp");
			}
			else if (urlType.equalsIgnoreCase("ftp")) {
				tModelInstanceInfo.setTModelKey("uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674");
				tModel.setName("uddi-org:ftp");
			}
			else if (urlType.equalsIgnoreCase("fax")) {
				tModelInstanceInfo.setTModelKey("uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7");
				tModel.setName("uddi-org:fax");
			}
			else if (urlType.equalsIgnoreCase("phone")) {
				tModelInstanceInfo.setTModelKey("uuid:38E12427-5536-4260-A6F9-B5B530E63A07");
				tModel.setName("uddi-org:phone");
			}
			
			// The two session vectors run in parallel with one entry each, the same shape
			// EditBindingTemplate stores for an existing template.
			Vector tModelInstanceInfoVector = new Vector();
			tModelInstanceInfoVector.add(tModelInstanceInfo);
			
			Vector tModelVector = new Vector();
			tModelVector.add(tModel);
			
			TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();
			tModelInstanceDetails.setTModelInstanceInfoVector(tModelInstanceInfoVector);
			bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);
			
			req.getSession().setAttribute("TModelInstanceInfoVector", tModelInstanceInfoVector);
			req.getSession().setAttribute("TModelInstanceInfoTModelVector", tModelVector);
		}
				
		req.getSession().setAttribute("BindingTemplate", bindingTemplate);
        
		return BINDING_PATH + "addBindingTemplate.jsp";
	}
	
	public String EditBindingAccessPoint() throws Exception {
		
		BindingTemplate bindingTemplate = (BindingTemplate) req.getSession().getAttribute("BindingTemplate");
		
		String urlType = (String) req.getAttribute("option");
		String point = (String) req.getAttribute("keyword");
		
		AccessPoint accessPoint = new AccessPoint(point, urlType);
		// Only the access point is replaced; any tModel references attached earlier stay
		// unchanged.
		bindingTemplate.setAccessPoint(accessPoint);		
		
		req.getSession().setAttribute("BindingTemplate", bindingTemplate);
		
		if (req.getSession().getAttribute("bindingKey") == null) {			
			return BINDING_PATH + "addBindingTemplate.jsp";
		}
		else {
			return BINDING_PATH + "editBindingTemplate.jsp";
		}
	}
	
	public String AddBindingDescription() throws Exception {
		BindingTemplate bindingTemplate = (BindingTemplate) req.getSession().getAttribute("BindingTemplate");
			
		String bindingDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		
		Description description = new Description(bindingDescription, langcode);	
		
		// The new entry goes into a copy, so a failed validation leaves the template's
		// descriptions as they were.
		Vector descriptionVector = new Vector(bindingTemplate.getDescriptionVector());
		
		descriptionVector.addElement(description);			
					
		// Validation receives the whole list, including the new entry, together with its language
		// code.
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {
			bindingTemplate.setDescriptionVector(descriptionVector);			
			
			req.getSession().setAttribute("BindingTemplate", bindingTemplate);
							
			if (req.getSession().getAttribute("bindingKey") == null) {			
				return BINDING_PATH + "addBindingTemplate.jsp";
			}
			else {
				return BINDING_PATH + "editBindingTemplate.jsp";
			}
		}
			
		// The add and edit flows share this failure page.
		return "binding/resultFailAddNameDescription.jsp";
	}
	
	public String EditBindingDescription() throws Exception {
		
		BindingTemplate bindingTemplate = (BindingTemplate) req.getSession().getAttribute("BindingTemplate");			
		String key = (String) req.getAttribute("key");
		String bindingDescription = (String) req.getAttribute("keyword");
		String langcode = (String) req.getAttribute("code");
		
		Description description = new Description(bindingDescription, langcode);
		
		Vector descriptionVector = new Vector(bindingTemplate.getDescriptionVector());

		// key is the index of the description being replaced, for example "0" replaces the first.
		descriptionVector.setElementAt(description, Integer.parseInt(key));
		
		if (ServletUtil.validateDescription(descriptionVector, langcode)) {		
			bindingTemplate.setDescriptionVector(descriptionVector);			
			req.getSession().setAttribute("BindingTemplate", bindingTemplate);
								
				
			if (req.getSession().getAttribute("bindingKey") == null) {			
				return BINDING_PATH + "addBindingTemplate.jsp";
			}
			else {
				return BINDING_PATH + "editBindingTemplate.jsp";
			}
		}
		
		return "binding/resultFailAddNameDescription.jsp";
	}
	
	public String DeleteBindingDescription() throws Exception {
			
		BindingTemplate bindingTemplate = (BindingTemplate) req.getSession().getAttribute("BindingTemplate");			
			
		String key = (String) req.getAttribute("key");
		
		if (key != null) {
			
			// Unlike add and edit, removal acts on the vector returned by the template itself,
			// with no copy, no validation and no session write.
			Vector descriptionVector = bindingTemplate.getDescriptionVector();
			
			descriptionVector.removeElementAt(Integer.parseInt(key));
		}
	
		if (req.getSession().getAttribute("bindingKey") == null) {			
			return BINDING_PATH + "addBindingTemplate.jsp";
		}
		else {
			return BINDING_PATH + "editBindingTemplate.jsp";
		}
	}
}
