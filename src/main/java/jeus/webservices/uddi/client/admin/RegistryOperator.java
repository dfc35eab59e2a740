/*
 * Holds one registry operator's name and its inquiry and publish URL strings. SetupManager keeps
 * these objects in a session Vector and writes them to registry.prop. SetupManagerServlet builds
 * them from those properties.
 */
package jeus.webservices.uddi.client.admin;

public class RegistryOperator
{
	private String name;
	private String inquiryURL;
	private String publishURL;
	
	public RegistryOperator()
	{
	}
	
	public RegistryOperator(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}

	public String getInquiryURL()
	{
		return this.inquiryURL;
	}
	
	public String getPublishURL()
	{
		return this.publishURL;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setInquiryURL(String inquiryURL)
	{
		this.inquiryURL = inquiryURL;
	}

	public void setPublishURL(String publishURL)
	{
		this.publishURL = publishURL;
	}

}
