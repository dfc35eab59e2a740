package jeus.webserver.bind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.xml.binding.jeusDD.WsEngine;

/**
 * Writes the web server's configuration (WSMain.xml, a ws-engine) as the plain text the web
 * server reads. Each element under ws-engine becomes an entry of the section named after it, e.g.
 * &lt;svrgroup&gt;&lt;name&gt;htmlg&lt;/name&gt;&lt;svr-type&gt;HTML&lt;/svr-type&gt;&lt;/svrgroup&gt; becomes
 * <pre>
 * *SVRGROUP
 * htmlg	SVR_TYPE = "HTML"
 * </pre>
 * WSMainGenerator reads it back.
 */
public class WSConfigGenerator {
	public static final String CONFIG_XML_FILE_NAME = "WSMain.xml";
	public static final String CONFIG_TEXT_FILE_NAME = "WSMain.m";
	static final String ENCODING = "UTF-8";
	/** the entry name of an element without a name */
	static final String NO_NAME = "_";

	/**
	 * args[0] is the web server engine name ("node_ws_name"): its WSMain.xml in
	 * JEUS_CONFIG_HOME/node/engine is written as WSMain.m beside it.
	 */
	public static void main(String[] args) throws Exception {
		if (args == null || args.length < 1) {
			throw new IllegalArgumentException("usage: WSConfigGenerator <engine name>");
		}
		String engineName = args[0];
		File dir = new File(JeusProperties.JEUS_CONFIG_HOME + File.separator
				+ StringUtil.getNodeNameFromEngineName(engineName) + File.separator + engineName);
		WsEngine engine = (WsEngine) JAXBContext.newInstance(WsEngine.class).createUnmarshaller()
				.unmarshal(new File(dir, CONFIG_XML_FILE_NAME));
		OutputStream out = new FileOutputStream(new File(dir, CONFIG_TEXT_FILE_NAME));
		try {
			out.write(getWSConfigStream(engine));
		} finally {
			out.close();
		}
	}

	public static byte[] getWSConfigStream(WsEngine wsengine) {
		StringBuffer buf = new StringBuffer();
		String section = null;
		for (Iterator it = wsengine.getAny().iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			String name = toKey(e.getLocalName() != null ? e.getLocalName() : e.getNodeName());
			if (!name.equals(section)) {
				if (section != null) {
					buf.append('\n');
				}
				buf.append('*').append(name).append('\n');
				section = name;
			}
			String entryName = NO_NAME;
			StringBuffer attrs = new StringBuffer();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String key = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				String value = n.getTextContent().trim();
				if (key.equals("name")) {
					entryName = value;
				} else {
					if (attrs.length() > 0) {
						attrs.append(", ");
					}
					attrs.append(toKey(key)).append(" = ").append(quote(value));
				}
			}
			buf.append(entryName);
			if (attrs.length() > 0) {
				buf.append('\t').append(attrs);
			}
			buf.append('\n');
		}
		try {
			return buf.toString().getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** "svr-type" gives "SVR_TYPE" */
	static String toKey(String elementName) {
		return elementName.replace('-', '_').toUpperCase();
	}

	/** "SVR_TYPE" gives "svr-type" */
	static String toElementName(String key) {
		return key.replace('_', '-').toLowerCase();
	}

	private static String quote(String value) {
		StringBuffer buf = new StringBuffer(value.length() + 2).append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.append('"').toString();
	}
}
