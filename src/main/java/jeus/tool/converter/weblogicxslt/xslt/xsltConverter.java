package jeus.tool.converter.weblogicxslt.xslt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Converts a WebLogic descriptor into its JEUS counterpart with the XSL stylesheet of the
 * conversion: jeus/tool/xsl/&lt;type&gt;.xsl on the class path ("domain", "domain-merge", "ejb",
 * "servlet", "jms", "ejbdd"). Arguments: type, source file, target file and, optionally,
 * "true" to read the source's DTD from the local copies under jeus/tool/xsl/weblogicdtd.
 * The DTD of the source is otherwise not fetched.
 */
public class xsltConverter
{
	public static final String XSL_ROOT = "jeus/tool/xsl/";

	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.out.println("usage: xsltConverter <type> <source> <target> [localDtd]");
			return;
		}
		convert(args[0], new File(args[1]), new File(args[2]), args.length > 3 && Boolean.valueOf(args[3]).booleanValue());
	}

	public static void convert(String type, File source, File target, final boolean localDtd) throws Exception
	{
		URL xsl = xsltConverter.class.getClassLoader().getResource(XSL_ROOT + type + ".xsl");
		if (xsl == null)
			throw new IllegalArgumentException("no stylesheet for the conversion type " + type);
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl.openStream(), xsl.toString()));
		transformer.setParameter("target", target.getAbsolutePath());
		if (target.exists())
			transformer.setParameter("existing", target.toURI().toString());

		final javax.xml.parsers.SAXParserFactory spf = javax.xml.parsers.SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntityResolver dtds = new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
				if (localDtd && systemId != null)
				{
					String name = systemId.substring(systemId.lastIndexOf('/') + 1);
					InputStream dtd = xsltConverter.class.getClassLoader().getResourceAsStream(XSL_ROOT + "weblogicdtd/" + name);
					if (dtd != null)
						return new InputSource(dtd);
				}
				return new InputSource(new StringReader(""));
			}
		};
		reader.setEntityResolver(dtds);
		// the documents that a stylesheet reads beside the source (document()) are parsed the same way
		transformer.setURIResolver(new URIResolver()
		{
			public Source resolve(String href, String base) throws TransformerException
			{
				try
				{
					XMLReader documentReader = spf.newSAXParser().getXMLReader();
					documentReader.setEntityResolver(dtds);
					URL url = new URL(new URL(base), href);
					InputSource document = new InputSource(url.toString());
					try
					{
						document.setByteStream(url.openStream());
					}
					catch (java.io.FileNotFoundException missing)
					{
						// a document that is not there reads as an empty one
						document = new InputSource(new StringReader("<none/>"));
					}
					return new SAXSource(documentReader, document);
				}
				catch (Exception e)
				{
					throw new TransformerException(e);
				}
			}
		});
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		// the result is written once the transformation is done, so a stylesheet may read the
		// existing target (parameter "existing") while it runs
		java.io.ByteArrayOutputStream result = new java.io.ByteArrayOutputStream();
		InputStream in = new FileInputStream(source);
		try
		{
			InputSource input = new InputSource(in);
			input.setSystemId(source.toURI().toString());
			transformer.transform(new SAXSource(reader, input), new StreamResult(result));
		}
		finally
		{
			in.close();
		}
		java.io.OutputStream out = new java.io.FileOutputStream(target);
		try
		{
			out.write(result.toByteArray());
		}
		finally
		{
			out.close();
		}
	}
}
