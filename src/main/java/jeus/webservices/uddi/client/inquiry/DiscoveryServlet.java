/*
 * Looks up the business entity named by the businessKey parameter in the first configured
 * registry. It streams the result to the client as indented XML, then logs the matching SOAP
 * request and response through MessageLogger. Each call builds its own proxy, DOM document and
 * transformer, so no state is shared between requests.
 */
package jeus.webservices.uddi.client.inquiry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeus.webservices.uddi.client.util.MessageLogger;
import jeus.webservices.uddi.client.util.View;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.response.BusinessDetail;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Servlet implementation class DiscoveryServlet
 */
public class DiscoveryServlet extends HttpServlet
{
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		String businessKey = req.getParameter("businessKey");

		try
		{
			// The content type is set before getWriter, because the writer's encoding is fixed
			// once it is obtained.
			res.setContentType("text/xml");
			PrintWriter out = res.getWriter();

			Properties registry = View.getRegistryURLProperties();
			// Only the first operator is consulted. If registry.0 is absent, the key becomes
			// "null.inquiryURL", and the built-in default URL is normally used.
			String name = registry.getProperty("registry.0");

			String inquiryURL = registry.getProperty(
					name +".inquiryURL", "http://localhost:8088/uddi/inquiry");

			UDDIProxy uddiProxy = new UDDIProxy();
			uddiProxy.setInquiryURL(inquiryURL);

			BusinessDetail businessDetail = uddiProxy
					.get_businessDetail(businessKey);

			// create a default document builder
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();
			Element base = doc.createElement("root");
			// saveToXML appends the detail as a child of the throwaway root. Taking the root's
			// first child below serialises only that element.
			businessDetail.saveToXML(base);

			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource((Element) base.getFirstChild());
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);

			// log the request and response SOAP messages
			MessageLogger ml = new MessageLogger();
			String msgReq = ml.get_businessDetail(businessKey);
			String msgRes = ml.getResponseSOAPMessage(businessDetail);
			ml.writeRequest(msgReq);
			ml.writeResponse(msgRes);
		}
		catch (Exception e)
		{
			// Registry, XML and logging failures alike surface as a ServletException.
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
}
