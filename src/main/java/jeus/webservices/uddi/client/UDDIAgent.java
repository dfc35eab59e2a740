/*
 * Extends the uddi4j proxy to expose its inquiry and publish URLs and to configure them from one
 * encoded string. The static block selects the Axis transport when the class loads, so it takes
 * effect before any instance is built.
 */
package jeus.webservices.uddi.client;

import java.util.StringTokenizer;

import org.uddi4j.client.UDDIProxy;

/**
 * Proxy class which extends UDDIProxy
 * 
 */

public class UDDIAgent extends org.uddi4j.client.UDDIProxy
{
	static
	{
        System.setProperty("org.uddi4j.TransportClassName",
        "org.uddi4j.transport.ApacheAxisTransport");
	}
	
	public UDDIAgent()
	{
		super();
	}
	
	public UDDIProxy getUddiProxy()
	{
		return this;
	}
	
	public java.net.URL getInquiryURL()
	{
		return super.inquiryURL;
	}
	
	public java.net.URL getPublishURL()
	{
		return super.publishURL;
	}
	
	/**
	 * 대상 레지스트리 URL추가
	 * mode가 0일경우 private해진다.
	 **/
	public boolean setUDDIProxyURL(String URL)
	{
		boolean isPrivate = false;
		
		try
		{
			if( URL !=null && URL.trim().length()>0 )
			{
				StringTokenizer st = new StringTokenizer(URL, ";");
				
				if(st.hasMoreTokens())
				{
					String mode = st.nextToken();
					
					if( mode.equals("0") ) isPrivate = true;
					
					setInquiryURL(st.nextToken());
					if(st.hasMoreTokens())
						setPublishURL(st.nextToken());
				}
			}
		}
		catch(Exception e) {throw new IllegalArgumentException("Invalid registry URL: " + URL, e);}
		
		return isPrivate;
	}
	
}
