/*
 * Recognises the start of a JSP document in XML form: an optional XML declaration or leading JSP
 * comments, then either a <jsp:root> element or some other root element. It checks the root's
 * attributes, records the root and its namespace on the CodeGenerator, and passes the remaining
 * attributes to handleXmlRoot. accept reads the root tag name character by character, while
 * _accept asks the reader for a parsed document element instead. When the input does not fit, the
 * reader is reset to the mark taken on entry so other parsers can try the same text. A malformed
 * root start tag raises JspParseException.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;


final class JspDocumentStartParser extends Parser 
{
	private final static String DEFAULT_TAGLIB_NAME = "xmlns:jsp";
	private final static String DEFAULT_TAGLIB_VALUE = "http://java.sun.com/JSP/Page";
	private final static String OPEN_XML_TAG = "<?xml ";
	private final static String CLOSE_XML_TAG = "?>";
	private final static String OPEN_ROOT_TAG = "<jsp:root";
	private final static String CLOSE_ROOT_TAG = ">";
	/**
	 * Shared by every instance; skipComment calls it with a null code generator, viewer and parent
	 * parser.
	 */
	private final static CommentParser commentParser = new CommentParser();

	/**
	 * True when the root is not <jsp:root>; rewritten on each call and read by checkRootAttribute
	 * to decide whether version is mandatory.
	 */
	boolean _isNoJspNameSpace = false;
	boolean jspRoot = false;

	/**
	 * Returns jspRoot. A non-jsp root whose prefix has no matching xmlns attribute is consumed and
	 * recorded on codeGen, yet false is still returned.
	 */
	public boolean accept(CodeGenerator codeGen, JspReader reader,
			JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
			throws JspEngineException {
		Mark m = reader.mark();
		Mark xmlEndMark = null;
		reader.skipSpaces();
		
		Element docElement = null;
		String _currentRootElementName = "";
		boolean startXmlDeclaration = false;

		// With no XML declaration, leading <%-- --%> comments are skipped one after another; an
		// unterminated comment restores the reader and rejects.
		if (!reader.matches(OPEN_XML_TAG)) {
			boolean isXMLform = false;

			reader.skipSpaces();
			while (reader.matches("<%--")) {
				reader.advance(4);
				Mark _end = reader.skipUntil("--%>");
				if(_end == null) {
					reader.reset(m);
		            return false;
				}
				reader.reset(_end);
				reader.advance(4);
				reader.skipSpaces();
			}
		} else {
			startXmlDeclaration = true;

			if (!doXMLDeclaration(reader, codeGen, m)) {
				return false;
			}
			// Kept so that a custom-tag root can be rewound to just after the declaration rather
			// than to the file start.
			xmlEndMark = reader.mark();
		}

		reader.skipSpaces();
		skipComment(reader, parser);

		jspRoot = reader.matches(OPEN_ROOT_TAG);

		// A <jsp:root> is refused only when the page is not XML syntax and a JSP property group
		// exists that does not mark it as XML.
		if (jspRoot && !parser.isXml && parser.getJspProperty() != null &&
			!parser.getJspProperty().isPropertyXml()) {
			throw new JspParseException(reader.mark(),
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5580));
		}
		
		// Any other root element is considered only for pages already known to be XML.
		if (jspRoot == false) {
			if (!parser.isXml) {
				reader.reset(m);
	            return false;
			}


			try {
				Mark tmpMark = reader.mark();
				int ch = reader.peekChar();				
				if (ch != '<') {
					reader.reset(m);
		            return false;
				}
				ch = reader.nextChar();
				// Collects the name up to the first newline, space, tab or '>', dropping the '<';
				// for "<my:doc a='1'>" the name is "my:doc". The reader is then rewound so the
				// name can be skipped by its length.
				while (ch != '\n' && ch != ' ' && ch != '\t' && ch != '>') {
					if (ch != '<')
						_currentRootElementName += (char) ch;
					ch = reader.nextChar();
				}
				reader.reset(tmpMark);
			} catch (Exception ee) {
				ee.printStackTrace();		
				reader.reset(m);
	            return false;
			}
		}

		if (jspRoot) {
			// "jsp:root" without its '<', so the advance below skips 1 + 8 = 9 characters.
			_currentRootElementName = OPEN_ROOT_TAG.substring(1);

			_isNoJspNameSpace = false;
		} else
			_isNoJspNameSpace = true;

		// Skips '<' plus the name, leaving the reader at the first attribute.
		reader.advance(1 + _currentRootElementName.length());
		reader.skipSpaces();

		Hashtable attrs = null;
		try {
			attrs = reader.parseTagAttributes();
		} catch (Exception jee) {
			reader.reset(m);
            return false;
		}
		// Only a jsp:root has its attributes validated.
		if (!_isNoJspNameSpace) {
			checkRootAttribute(attrs);
		}

		reader.skipSpaces();

		if (!reader.matches(CLOSE_ROOT_TAG)) {
			throw new JspParseException(reader.mark(),
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:root>"));
		}
		reader.advance(CLOSE_ROOT_TAG.length());

		reader.skipSpaces();

		boolean isCustomTag = false;

		// A non-jsp root uses its prefix, or its whole name when unprefixed, to look up an xmlns
		// declaration; for "<my:doc xmlns:my='urn:x'>" the key "xmlns:my" is present, so the root
		// counts as a custom tag and is left for later parsing.
		if (_isNoJspNameSpace) {
			int pos = _currentRootElementName.indexOf(":");
			String prefix = null;

			if (pos > 0) {
				reader.reset(m);
				prefix = _currentRootElementName.substring(0, pos);
			} else
				prefix = _currentRootElementName;

			if (attrs.get("xmlns:" + prefix) != null) {
				isCustomTag = true;

				 if (xmlEndMark == null) {
						reader.reset(m);
				 	} else {
				 		reader.reset(xmlEndMark);
				 	}

				return false;
			} else {
				// Otherwise the root is recorded as namespace-less, and if its prefix is bound to
				// the JSP URI that prefix becomes the generator's JSP namespace.
				codeGen.setRootNoNameSpace(true, _currentRootElementName);
				isAnotherJspNameSpace(_currentRootElementName, attrs, codeGen);
				isCustomTag = false;
			}
		}
		codeGen.setExistRoot(true);
		
		if (_isNoJspNameSpace && isCustomTag == true) {
			reader.reset(m);
		} else {
			// Receives the attributes minus any version and xmlns:jsp entries that
			// checkRootAttribute removed.
			codeGen.handleXmlRoot(attrs);
		}

		return jspRoot;
	}

	/**
	 * Finds the root through the reader's parsed document element, trying getDocumentElement and
	 * then getDocumentElement2, the latter also requiring a well-formed XML declaration. Returns
	 * true once any root is recorded, or for a tag file rooted at jsp:element.
	 */
	public boolean _accept(CodeGenerator codeGen, JspReader reader,
			JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
			throws JspEngineException {
		Mark m = reader.mark();

		reader.skipSpaces();

		Element docElement = null;
		String _currentRootElementName = null;
		boolean startXmlDeclaration = false;

		if (!reader.matches(OPEN_XML_TAG)) {
			boolean isXMLform = false;

			reader.skipSpaces();
			while (reader.matches("<%--")) {
				reader.advance(4);
				Mark _end = reader.skipUntil("--%>");

				if(_end == null) {
					reader.reset(m);
		            return false;
				}
				reader.reset(_end);
				reader.advance(4);
				reader.skipSpaces();
			}

			try {
				docElement = reader.getDocumentElement();
				isXMLform = true;
			} catch (SAXException e) {
				try {
					docElement = reader.getDocumentElement2();
					isXMLform = true;

					if (!doXMLDeclaration(reader, codeGen, m))
						return false;

				} catch (SAXException ee) {
				}

				if (docElement == null) {
					reader.reset(m);
		            return false;
				}
			}

			if (!isXMLform) {
				reader.reset(m);
	            return false;
			}
		} else {
			startXmlDeclaration = true;

			if (!doXMLDeclaration(reader, codeGen, m)) {
				return false;
			}
		}

		reader.skipSpaces();
		skipComment(reader, parser);

		try {
			if (docElement == null)
				docElement = reader.getDocumentElement();
		} catch (SAXException e) {
			if (startXmlDeclaration) {
				reader.reset(m);
	            return false;
			}
		}

		if (_currentRootElementName == null)
			_currentRootElementName = docElement.getTagName();

		// The tag name is compared to "jsp:root" ignoring case to choose the namespace mode.
		if (_currentRootElementName.equalsIgnoreCase(OPEN_ROOT_TAG.substring(1))) {
			_isNoJspNameSpace = false;
		} else {
			_isNoJspNameSpace = true;
		}

		// A tag file rooted at jsp:element is only flagged as special; the reader stays before the
		// root.
		if ((codeGen instanceof TagFileCodeGenerator)
				&& _currentRootElementName.equalsIgnoreCase("jsp:element")) {
			codeGen.setSpecialXmlDocument(true);
			return true;
		}

		reader.advance(1 + _currentRootElementName.length());
		reader.skipSpaces();

		Hashtable attrs = null;
		try {
			attrs = reader.parseTagAttributes();
		} catch (Exception jee) {
			reader.reset(m);
            return false;
		}
		if (!_isNoJspNameSpace) {
			checkRootAttribute(attrs);
		}

		reader.skipSpaces();

		if (!reader.matches(CLOSE_ROOT_TAG)) {
			throw new JspParseException(reader.mark(),
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:root>"));
		}
		reader.advance(CLOSE_ROOT_TAG.length());

		reader.skipSpaces();

		((JspCodeGenerator) codeGen).getCtxt().getReloader().getJspProperty();
		boolean isCustomTag = false;

		if (_isNoJspNameSpace) {
			int pos = _currentRootElementName.indexOf(":");
			String prefix = null;

			if (pos > 0) {
				prefix = _currentRootElementName.substring(0, pos);
			} else
				prefix = _currentRootElementName;

			if (attrs.get("xmlns:" + prefix) == null) {
				codeGen.setRootNoNameSpace(true, _currentRootElementName);
				isAnotherJspNameSpace(_currentRootElementName, attrs, codeGen);
				isCustomTag = false;
			} else {
				isCustomTag = true;
			}
		
		}
		
		codeGen.setExistRoot(true);
		
		// A custom-tag root rewinds to the entry mark; otherwise its attributes go to
		// handleXmlRoot. True is returned in both cases.
		if (_isNoJspNameSpace && isCustomTag == true) {
			reader.reset(m);
		} else {
			codeGen.handleXmlRoot(attrs);
		}
		
		return true;
		}

	/**
	 * Consumes "<?xml ", takes the encoding from its attributes, then searches for the closing
	 * "?>". If it never closes, J2EE-compatible mode raises an error; otherwise the reader goes
	 * back to m and false is returned.
	 */
	private boolean doXMLDeclaration(JspReader reader, CodeGenerator codeGen,
			Mark m) throws JspParseException {
		reader.advance(OPEN_XML_TAG.length());
		reader.skipSpaces();

		checkXmlAttribute(reader, codeGen);
		Mark stop = reader.skipUntil(CLOSE_XML_TAG);

		if (stop == null) {
			WebProperties props = PropertyUtil.getContextProperties();
			if (props.J2EE_COMPATIBLE.value) {
				throw new JspParseException(reader.mark(),
					ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5303));
			}
			reader.reset(m);
			return false;
		}
		return true;
	}

	/**
	 * Succeeds only for a prefixed root that does not start with "jsp:", has a non-empty local
	 * part, and has its xmlns attribute equal to the JSP URI ignoring case. For example, root
	 * "x:page" with xmlns:x set to that URI makes "x" the namespace.
	 */
	private boolean isAnotherJspNameSpace(String currentRootElementName, Hashtable attrs, CodeGenerator codeGen) {
		if (currentRootElementName == null || currentRootElementName.startsWith("jsp:") || attrs==null || attrs.size()==0)
			return false;

		int _pos = currentRootElementName.indexOf(':');
		if (_pos == -1 || currentRootElementName.length() == _pos + 1)
			return false;

		String prefix = currentRootElementName.substring(0, _pos);
		
		 
		String _namespace=(String)attrs.get("xmlns:"+prefix);
		if (_namespace!=null && _namespace.equalsIgnoreCase( DEFAULT_TAGLIB_VALUE)){
			codeGen.setNameSpace(prefix);
		}else{
			return false;		
		}
		

		return true;
	}

	/**
	 * Lets CommentParser consume comments one after another, skipping whitespace between them,
	 * until one does not match.
	 */
	private void skipComment(JspReader reader, JspParser parser)
			throws JspEngineException {

		reader.skipSpaces();
		while (commentParser.accept(null, reader, parser, null, null)) {
			reader.skipSpaces();			
		}

		reader.skipSpaces();
	}

	/**
	 * The declared encoding is stored, but an encoding that the reader reports itself overrides
	 * it.
	 */
	private void checkXmlAttribute(JspReader reader, CodeGenerator codeGen)
			throws JspParseException {
		Hashtable attrs = reader.parseTagAttributesInXmlDeclaration();

		Object _obj = attrs.remove("encoding");
		if (_obj != null) {
			codeGen.pageEncodingInXml = (String) _obj;

			String _realXMLencoding = reader.getXmlEncoding();
			if (_realXMLencoding != null) {
				codeGen.pageEncodingInXml = _realXMLencoding;
			}
		}
	}

	/**
	 * Requires a version of 1.2 or 2.0 on a jsp:root and drops xmlns:jsp. Any other attribute must
	 * be "xmlns:" plus at least one character, since the prefix is 6 characters long. Removals
	 * change the map later handed to handleXmlRoot.
	 */
	private void checkRootAttribute(Hashtable attrs) throws JspParseException {
		Object version = attrs.remove("version");

		if (!_isNoJspNameSpace && version == null) {
			throw new JspParseException(
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5304));
		}

		if (version != null) {
			String _version = (String) version;

			// For example, version "2.1" fails both comparisons and raises the error, while "2.0"
			// passes.
			if (!"1.2".equalsIgnoreCase(_version) && !"2.0".equalsIgnoreCase(_version)) {
				throw new JspParseException(
					ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5389));
			}
		}

		String defaultTaglib = (String) attrs.remove(DEFAULT_TAGLIB_NAME);

		String name;
		Enumeration keys = attrs.keys();

		while (keys.hasMoreElements()) {
			name = (String) keys.nextElement();
			if (name.equals("version") ||
				(name.startsWith("xmlns:") && name.length() >= 7))
    			continue;
			
			throw new JspParseException(
				ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5306, name));
		}
	}
}
