/*
 * Produces debug copies of UDDI request and response messages and writes them to files. Each
 * method named after a UDDI call fills the matching uddi4j request object from its arguments and
 * passes it to makeSOAPMessage, which serializes it inside a SOAP-ENV:Body element. writeRequest
 * and writeResponse wrap such a string in a SOAP envelope and overwrite request.xml or
 * response.xml in a debug directory. All work is gated by ENABLE, read once at class load; when it
 * is off builders return null and writers do nothing, and the class keeps no instance state.
 */
package jeus.webservices.uddi.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.utils.XMLUtils;
import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.request.DeleteBusiness;
import org.uddi4j.request.DeleteService;
import org.uddi4j.request.DeleteTModel;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindRelatedBusinesses;
import org.uddi4j.request.FindService;
import org.uddi4j.request.FindTModel;
import org.uddi4j.request.GetBindingDetail;
import org.uddi4j.request.GetBusinessDetail;
import org.uddi4j.request.GetRegisteredInfo;
import org.uddi4j.request.GetServiceDetail;
import org.uddi4j.request.GetTModelDetail;
import org.uddi4j.request.SaveBusiness;
import org.uddi4j.request.SaveService;
import org.uddi4j.request.SaveTModel;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.DiscoveryURLs;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageLogger {

  /**
   * The home property is joined to "explorer/debug" with no separator inserted, so its value must
   * end with one, e.g. "/opt/uddi/" gives "/opt/uddi/explorer/debug"; an unset property is
   * appended as the text "null".
   */
  private final static String PATH = new StringBuffer()
                                       .append(System.getProperty("uddiexplorer.home"))
                                       .append("explorer/debug").toString();
  /**
   * Boolean.valueOf gives true only for "true" in any letter case; any other value, or an absent
   * property, gives false, and being static final it stays fixed for the life of the JVM.
   */
  public final static boolean ENABLE = Boolean.valueOf(System.getProperty("uddiexplorer.MessageLogger.enabled", "false")).booleanValue();

  //
  // Inquiry API
  //
  
  public String find_business(Vector names, DiscoveryURLs discoveryURLs, IdentifierBag identifierBag,
                              CategoryBag categoryBag, TModelBag tModelBag,
                              FindQualifiers findQualifiers, int maxRows)
                              throws UDDIException {
    // Each setter receives the caller's object as is; the result is the serialized body, or null
    // when logging is off or serialization fails.
    if (ENABLE) {
      FindBusiness request = new FindBusiness();
      request.setNameVector(names);
      request.setDiscoveryURLs(discoveryURLs);
      request.setIdentifierBag(identifierBag);
      request.setCategoryBag(categoryBag);
      request.setTModelBag(tModelBag);
      request.setFindQualifiers(findQualifiers);
      // Only a positive limit is set, so 0 or a negative value leaves the request's own default,
      // e.g. maxRows 0 sends no row limit.
      if (maxRows > 0) {
        request.setMaxRows(maxRows);
      }
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String find_relatedBusinesses(String businessKey, KeyedReference keyedReference,
                                       FindQualifiers findQualifiers, int maxRows)
                                       throws UDDIException {
    // Same pattern as find_business: related businesses are found from one business key plus a
    // keyed reference.
    if (ENABLE) {
      FindRelatedBusinesses request = new FindRelatedBusinesses();
      request.setBusinessKey(businessKey);
      request.setKeyedReference(keyedReference);
      request.setFindQualifiers(findQualifiers);
      if (maxRows > 0) {
        request.setMaxRows(maxRows);
      }
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String find_service(String businessKey, Vector names,
                             CategoryBag categoryBag, TModelBag tModelBag,
                             FindQualifiers findQualifiers, int maxRows)
                             throws UDDIException {
    // The service search can be narrowed to one business by businessKey, alongside names, bags and
    // qualifiers.
    if (ENABLE) {
      FindService request = new FindService();
      request.setBusinessKey(businessKey);
      request.setNameVector(names);
      request.setCategoryBag(categoryBag);
      request.setTModelBag(tModelBag);
      request.setFindQualifiers(findQualifiers);
      if (maxRows > 0) {
        request.setMaxRows(maxRows);
      }
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String find_tModel(String name, CategoryBag categoryBag,
                            IdentifierBag identifierBag, FindQualifiers findQualifiers,
                            int maxRows)
                            throws UDDIException {
    // Unlike find_business, a tModel search takes a single name string rather than a vector of
    // names.
    if (ENABLE) {
      FindTModel request = new FindTModel();
      request.setName(name);
      request.setCategoryBag(categoryBag);
      request.setIdentifierBag(identifierBag);
      request.setFindQualifiers(findQualifiers);
      if (maxRows > 0) {
        request.setMaxRows(maxRows);
      }
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_bindingDetail(String bindingKey) throws UDDIException {
    if (ENABLE) {
      // The request holds a list of keys, so the single key is wrapped in a one-element Vector.
      GetBindingDetail request = new GetBindingDetail();
      Vector keys = new Vector();
      keys.addElement(bindingKey);
      request.setBindingKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_businessDetail(String businessKey) throws UDDIException {
    if (ENABLE) {
      GetBusinessDetail request = new GetBusinessDetail();
      Vector keys = new Vector();
      keys.addElement(businessKey);
      request.setBusinessKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_businessDetail(Vector businessKeyStrings)
                                   throws UDDIException {
    if (ENABLE) {
      // This overload passes the caller's Vector through, so several keys can go into one message.
      GetBusinessDetail request = new GetBusinessDetail();
      request.setBusinessKeyStrings(businessKeyStrings);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_serviceDetail(String serviceKey) throws UDDIException {
    if (ENABLE) {
      // Single-key form: the service key becomes the only entry of a new Vector.
      GetServiceDetail request = new GetServiceDetail();
      Vector keys = new Vector();
      keys.addElement(serviceKey);
      request.setServiceKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_serviceDetail(Vector serviceKeyStrings)
                                  throws UDDIException {
    if (ENABLE) {
      GetServiceDetail request = new GetServiceDetail();
      request.setServiceKeyStrings(serviceKeyStrings);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_tModelDetail(String tModelKey) throws UDDIException {
    if (ENABLE) {
      GetTModelDetail request = new GetTModelDetail();
      Vector keys = new Vector();
      keys.addElement(tModelKey);
      request.setTModelKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_tModelDetail(Vector tModelKeyStrings)
                                 throws UDDIException {
    if (ENABLE) {
      // Multi-key form of get_tModelDetail, with no copying or checking of the Vector's contents.
      GetTModelDetail request = new GetTModelDetail();
      request.setTModelKeyStrings(tModelKeyStrings);
      return makeSOAPMessage(request);
    }
    return null;
  }
  
  
  //
  // Publication API
  //
  
  public String delete_business(String authInfo, String businessKey)
                                 throws UDDIException {
    if (ENABLE) {
      // Publication requests carry the caller's authInfo token; the one business key is wrapped in
      // a Vector as for the detail calls.
      DeleteBusiness request = new DeleteBusiness();
      request.setAuthInfo(authInfo);
      Vector keys = new Vector();
      keys.addElement(businessKey);
      request.setBusinessKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String delete_service(String authInfo, String serviceKey)
                               throws UDDIException {
    if (ENABLE) {
      DeleteService request = new DeleteService();
      request.setAuthInfo(authInfo);
      Vector keys = new Vector();
      keys.addElement(serviceKey);
      request.setServiceKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String delete_tModel(String authInfo, String tModelKey)
                              throws UDDIException {
    if (ENABLE) {
      DeleteTModel request = new DeleteTModel();
      request.setAuthInfo(authInfo);
      Vector keys = new Vector();
      keys.addElement(tModelKey);
      request.setTModelKeyStrings(keys);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String get_registeredInfo(String authInfo) throws UDDIException {
    if (ENABLE) {
      // Only the authInfo token is needed to describe what the holder has registered.
      GetRegisteredInfo request = new GetRegisteredInfo();
      request.setAuthInfo(authInfo);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String save_business(String authInfo, Vector businessEntities) throws UDDIException {
    if (ENABLE) {
      // The Vector of business entities is attached as given, and its elements are serialized by
      // uddi4j.
      SaveBusiness request = new SaveBusiness();
      request.setAuthInfo(authInfo);
      request.setBusinessEntityVector(businessEntities);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String save_service(String authInfo, Vector businessServices)
                              throws UDDIException {
    if (ENABLE) {
      SaveService request = new SaveService();
      request.setAuthInfo(authInfo);
      request.setBusinessServiceVector(businessServices);
      return makeSOAPMessage(request);
    }
    return null;
  }

  public String save_tModel(String authInfo, Vector tModels)
                            throws UDDIException {
    if (ENABLE) {
      SaveTModel request = new SaveTModel();
      request.setAuthInfo(authInfo);
      request.setTModelVector(tModels);
      return makeSOAPMessage(request);
    }
    return null;
  }

  
  //
  // Miscellaneous Methods
  //
  
  public String getResponseSOAPMessage(UDDIElement el) {
    // Serializes a response element received from the registry in the same way as the requests, so
    // its output can go to writeResponse.
    if (ENABLE) 
      return makeSOAPMessage(el);
    else
      return null;
  }
  
  
  //
  // Private Methods
  //
  
  private String makeSOAPMessage(UDDIElement el) {
    // A fresh DOM document is built on every call, so concurrent calls share no parser state.
    String msgBody = null;
    Element base = null;

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      Document doc = docBuilder.newDocument();
      // The prefix is only part of the element name; the matching namespace declaration comes from
      // the envelope text added in writeRequest or writeResponse.
      base = doc.createElement("SOAP-ENV:Body");
      el.saveToXML(base);
      
      // body
      msgBody = XMLUtils.ElementToString(base);
      
    } catch (Exception e) {
      // Any exception is printed and msgBody stays null, which the write methods then skip.
      e.printStackTrace();
    };
    
    return msgBody;
  }
  
  public void writeRequest(String msgReq) {
    // Null is ignored, so passing the result of a builder called while logging is off, or a failed
    // serialization, writes nothing.
    if (ENABLE && msgReq != null) { 
    try {
      File file = new File(PATH, "request.xml");
      // Opened without append, so each call overwrites the previous request.xml; the debug
      // directory must already exist or the open fails and the exception is printed.
      FileOutputStream fos = new FileOutputStream(file);
      String msgSoap = 
        new StringBuffer()
            .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n")
            .append(msgReq)
            .append("\n</SOAP-ENV:Envelope>\n").toString();
      // The envelope and body are encoded as UTF-8 bytes.
      fos.write(msgSoap.getBytes("UTF-8"));
      fos.close();
      
    } catch (Exception e ) {
      e.printStackTrace();
    }
    }
  }

  
  public void writeResponse(String msgRes) {
    // Mirrors writeRequest but targets response.xml, so only the latest response is kept.
    if (ENABLE && msgRes != null) { 
    try {
      File file = new File(PATH, "response.xml");
      FileOutputStream fos = new FileOutputStream(file);
      String msgSoap = 
        new StringBuffer()
            .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n")
            .append(msgRes)
            .append("\n</SOAP-ENV:Envelope>\n").toString();
      fos.write(msgSoap.getBytes("UTF-8"));
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    }
      
  }
  
}
