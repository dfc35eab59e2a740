/*
 * Rewrites JEUS deployment descriptors by running rule scripts through XMLRuleConverter, and
 * gathers the values of the elements it removes into a props map. Each kind of descriptor
 * (application, web and EJB) has its own rule text. The rule is chosen by the root element's local
 * name, but only once the root's namespace matches the JEUS URI. The Document overload uses the
 * soft application rule and keeps none of the properties. The file overload filters by file name,
 * parses the file, applies the full application rule, writes the document to the target and can
 * then store the collected properties in a properties file.
 */
package jeus.xml.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jeus.util.xmlrule.InvalidRuleException;
import jeus.util.xmlrule.XMLRuleConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts JEUS deployment descriptors with XML conversion rules,
 * collecting the values of moved or removed elements as properties.
 *
 */
public class JeusDDVersionEndurer {
	/**
	 * Compared with the root element's namespace URI; a descriptor whose root is in any other
	 * namespace is left alone by both overloads.
	 */
	private static final String JEUS_NS_URI = "http://www.tmaxsoft.com/xml/ns/jeus";

	/**
	 * Root local names that select a rule; they are checked only after the namespace matches, so a
	 * root named application in another namespace is not converted.
	 */
	private static final String APPLICATION_LOCAL_NAME = "application";
	
	private static final String WEB_DD_LOCAL_NAME = "jeus-web-dd";
	
	private static final String EJB_DD_LOCAL_NAME = "jeus-ejb-dd";
	
	/**
	 * File names the file overload accepts before parsing; only the name is compared, so the
	 * directory does not matter, and any other name, such as web.xml, causes no parse and no
	 * output.
	 */
	private static final String APPLICATION_FILE_NAME = "jeus-application-dd.xml";

	private static final String WEB_DD_FILE_NAME = "jeus-web-dd.xml";

	private static final String EJB_DD_FILE_NAME = "jeus-ejb-dd.xml";
	
	
	/**
	 * Full application rule, used by the file overload: each listed element is first read into
	 * props under its key and then removed, including classloading, fast-deploy and the
	 * auto-deploy block, whose two children become separate keys. The component, ejb-jar and
	 * target elements are removed without being recorded.
	 */
	private static final String JEUS_APPLICATION_DEPLOY_RULE =
		";\n" + 
		"DESCRIPTION \n" +
		" jeus:application conversion rule\n" +
		"DECLARATION \n" +
		" ; namespace map has single ns uri\n" +
		" nsmap:map(('', http://www.tmaxsoft.com/xml/ns/jeus), (jeus, http://www.tmaxsoft.com/xml/ns/jeus)) \n" +
		" props:map() \n" +
		"OPERATION \n" +
		" $src.namespace-map nsmap \n" +
		" $src.set-current '/jeus:application' \n" +
		" $props.put-map 'absolute-path' $src(./jeus:absolute-path) \n" +
		" $src.remove './jeus:absolute-path' \n" +
		" $props.put-map 'name' $src(./jeus:name) \n" +
		" $src.remove './jeus:name' \n" +
		" $props.put-map 'path' $src(./jeus:path) \n" +
		" $src.remove './jeus:path' \n" +
		" $props.put-map 'deployment-type' $src(./jeus:deployment-type) \n" +
		" $src.remove './jeus:deployment-type' \n" +
		" $src.remove './jeus:client-component' \n" +
		" $src.remove './jeus:connector-component' \n" +
		" $src.remove './jeus:ejb-component' \n" +
		" $src.remove './jeus:web-component' \n" +
		" $src.remove './jeus:absolute-ejb-jar' \n" +
		" $src.remove './jeus:absolute-jeus-ejb-dd' \n" +
		" $src.remove './jeus:deployment-target' \n" +
		" $props.put-map 'classloading' $src(./jeus:classloading) \n" +
		" $src.remove './jeus:classloading' \n" +
		" $props.put-map 'class-ftp-unit' $src(./jeus:class-ftp-unit) \n" +
		" $src.remove './jeus:class-ftp-unit' \n" +
		" $props.put-map 'security-domain-name' $src(./jeus:security-domain-name) \n" +
		" $src.remove './jeus:security-domain-name' \n" +
		" $props.put-map 'keep-generated' $src(./jeus:keep-generated) \n" +
		" $src.remove './jeus:keep-generated' \n" +
		" $props.put-map 'fast-deploy' $src(./jeus:fast-deploy) \n" +
		" $src.remove './jeus:fast-deploy' \n" +
		" $props.put-map 'library-directory' $src(./jeus:library-directory) \n" +
		" $src.remove './jeus:library-directory' \n" +
		" $props.put-map 'check-absolute-path' $src(./jeus:auto-deploy/jeus:check-absolute-path) \n" +
		" $props.put-map 'auto-deploy-check-interval' $src(./jeus:auto-deploy/jeus:auto-deploy-check-interval) \n" +
		" $src.remove './jeus:auto-deploy' \n" +
		" $props.put-map 'deploy-when-booting' $src(./jeus:deploy-when-booting) \n" +
		" $src.remove './jeus:deploy-when-booting' \n" +
		"";

	/**
	 * Soft application rule, used by the Document overload: it records the same keys as the full
	 * rule but leaves classloading, class-ftp-unit, security-domain-name, keep-generated,
	 * fast-deploy and auto-deploy in the document; library-directory and deploy-when-booting are
	 * still removed.
	 */
	private static final String JEUS_APPLICATION_NODEPLOY_RULE =
		";\n" + 
		"DESCRIPTION \n" +
		" jeus:application conversion rule\n" +
		"DECLARATION \n" +
		" ; namespace map has single ns uri\n" +
		" nsmap:map(('', http://www.tmaxsoft.com/xml/ns/jeus), (jeus, http://www.tmaxsoft.com/xml/ns/jeus)) \n" +
		" props:map() \n" +
		"OPERATION \n" +
		" $src.namespace-map nsmap \n" +
		" $src.set-current '/jeus:application' \n" +
		" $props.put-map 'absolute-path' $src(./jeus:absolute-path) \n" +
		" $src.remove './jeus:absolute-path' \n" +
		" $props.put-map 'name' $src(./jeus:name) \n" +
		" $src.remove './jeus:name' \n" +
		" $props.put-map 'path' $src(./jeus:path) \n" +
		" $src.remove './jeus:path' \n" +
		" $props.put-map 'deployment-type' $src(./jeus:deployment-type) \n" +
		" $src.remove './jeus:deployment-type' \n" +
		" $src.remove './jeus:client-component' \n" +
		" $src.remove './jeus:connector-component' \n" +
		" $src.remove './jeus:ejb-component' \n" +
		" $src.remove './jeus:web-component' \n" +
		" $src.remove './jeus:absolute-ejb-jar' \n" +
		" $src.remove './jeus:absolute-jeus-ejb-dd' \n" +
		" $src.remove './jeus:deployment-target' \n" +
		" $props.put-map 'classloading' $src(./jeus:classloading) \n" +
		" $props.put-map 'class-ftp-unit' $src(./jeus:class-ftp-unit) \n" +
		" $props.put-map 'security-domain-name' $src(./jeus:security-domain-name) \n" +
		" $props.put-map 'keep-generated' $src(./jeus:keep-generated) \n" +
		" $props.put-map 'fast-deploy' $src(./jeus:fast-deploy) \n" +
		" $props.put-map 'library-directory' $src(./jeus:library-directory) \n" +
		" $src.remove './jeus:library-directory' \n" +
		" $props.put-map 'check-absolute-path' $src(./jeus:auto-deploy/jeus:check-absolute-path) \n" +
		" $props.put-map 'auto-deploy-check-interval' $src(./jeus:auto-deploy/jeus:auto-deploy-check-interval) \n" +
		" $props.put-map 'deploy-when-booting' $src(./jeus:deploy-when-booting) \n" +
		" $src.remove './jeus:deploy-when-booting' \n" +
		"";

	/**
	 * Web rule: records and removes the context-version, deploy, jsp-resource, user-log name and
	 * session settings, renames the session cookie's jsessionid-name to cookie-name, and in the
	 * request and response encoding applies survive-one to forced and default.
	 */
	private static final String JEUS_WEB_DD_RULE =
		";\n" +
		"DESCRIPTION \n" +
		" jeus:web-dd conversion rule\n" +
		"DECLARATION \n" +
		" ; namespace map has single ns uri\n" +
		" nsmap:map(('', http://www.tmaxsoft.com/xml/ns/jeus), (jeus, http://www.tmaxsoft.com/xml/ns/jeus)) \n" +
		" props:map() \n" +
		"OPERATION \n" +
		" $src.namespace-map nsmap \n" +
		" $src.set-current '/jeus:jeus-web-dd' \n" +
		" $props.put-map 'context-version' $src(./jeus:context-version) \n" +
		" $src.remove './jeus:context-version' \n" +
		" $props.put-map 'context-version-timeout' $src(./jeus:context-version-timeout) \n" +
		" $src.remove './jeus:context-version-timeout' \n" +
		" $props.put-map 'fast-deploy' $src(./jeus:fast-deploy) \n" +
		" $src.remove './jeus:fast-deploy' \n" +
		" $props.put-map 'keep-generated' $src(./jeus:keep-generated) \n" +
		" $src.remove './jeus:keep-generated' \n" +
		" $props.put-map 'jsp-resource' $src(./jeus:jsp-resource) \n" +
		" $src.remove './jeus:jsp-resource' \n" +
		" $props.put-map 'user-log-name' $src(./jeus:user-log/jeus:name) \n" +
		" $src.remove './jeus:user-log/jeus:name' \n" +
		" $props.put-map 'distributable' $src(./jeus:session-config/jeus:distributable) \n" +
		" $src.remove './jeus:session-config/jeus:distributable' \n" +
		" $props.put-map 'url-rewriting' $src(./jeus:session-config/jeus:url-rewriting) \n" +
		" $src.remove './jeus:session-config/jeus:url-rewriting' \n" +
		" $src.set-current '/jeus:jeus-web-dd/jeus:session-config/jeus:session-cookie' \n" +
		" $src.rename 'jeus:jsessionid-name' 'jeus:cookie-name' \n" +
		" $src.pop-current \n" +
		" $src.set-current './jeus:encoding/jeus:request-encoding' \n" +
		" $src.survive-one './jeus:forced' './jeus:default' \n" +
		" $src.pop-current \n" +
		" $src.set-current './jeus:encoding/jeus:response-encoding' \n" +
		" $src.survive-one './jeus:forced' './jeus:default' \n" +
		"";

	/**
	 * EJB rule: records and removes keep-generated and fast-deploy from module-info and renames
	 * latest-client there. For jeus-bean entries it inverts call-by-value into
	 * preferred-call-by-reference, copies the durable timer setting into timer-service, moves
	 * pooling-bean under object-management and regroups the MDB adapter elements before dropping
	 * the obsolete flags.
	 */
	private static final String JEUS_EJB_DD_RULE =
		";\n" +
		"DESCRIPTION \n" +
		" jeus:jeus-ejb-dd conversion rule\n" +
		"DECLARATION \n" +
		" ; namespace map has single ns uri\n" +
		" nsmap:map(('', http://www.tmaxsoft.com/xml/ns/jeus), (jeus, http://www.tmaxsoft.com/xml/ns/jeus)) \n" +
		" props:map() \n" +
		"OPERATION \n" +
		" $src.namespace-map nsmap \n" +
		" $src.set-current '/jeus:jeus-ejb-dd' \n" +
		" $props.put-map 'keep-generated' $src(./jeus:module-info/jeus:keep-generated) \n" +
		" $src.remove './jeus:module-info/jeus:keep-generated' \n" +
		" $props.put-map 'fast-deploy' $src(./jeus:module-info/jeus:fast-deploy) \n" +
		" $src.remove './jeus:module-info/jeus:fast-deploy' \n" +
		" $src.set-current './jeus:module-info' \n" +
		" $src.rename 'jeus:latest-client' 'jeus:use-dynamic-proxy-for-ejb2'\n" +
		" $src.pop-current \n" +
		" $src.set-current './jeus:beanlist/jeus:jeus-bean' \n" +
		" $src.copy-reverse-boolean './jeus:call-by-value' './jeus:call-by-value'\n" +
		" $src.rename 'jeus:call-by-value' 'jeus:preferred-call-by-reference'\n" +
		" $src.copy-children './jeus:durable-timer-service/jeus:enable-durable-timers' './jeus:timer-service/jeus:support-persistence'\n" +
		" $src.move-as-child './jeus:pooling-bean' './jeus:object-management'\n" +
		" $src.set-current './jeus:schema-info' \n" +
		" $src.rename 'jeus:find-method' 'jeus:jeus-query'\n" +
		" $src.pop-current \n" +
		" $src.pop-current \n" +
		" $src.set-current './jeus:beanlist/jeus:jeus-bean' \n" +
		" $src.move-as-child './jeus:activation-config' './jeus:mdb-resource-adapter' \n" +
		" $src.move-as-child './jeus:mdb-resource-adapter-name' './jeus:mdb-resource-adapter/jeus:resource-adapter-module-id' \n" +
		" $src.set-current './jeus:mdb-resource-adapter/jeus:resource-adapter-module-id' \n" +
		" $src.rename 'jeus:mdb-resource-adapter-name' 'jeus:standalone-module-name'\n" +
		" $src.pop-current \n" +
		" $src.remove './jeus:single-vm-only' \n" +
		" $src.remove './jeus:local-invoke-optimize' \n" +
		" $src.remove './jeus:local-invoke-only' \n" +
		" $src.remove './jeus:durable-timer-service' \n" +
		"";

	/**
	 * Converts a Jeus DD in place by the conversion rules of this class.
	 * This method works with Jeus DD and its root element's namespace are "http://www.tmaxsoft.com/xml/ns/jeus".
	 * Any other XML document will be ignored.
	 *
	 * @param doc target Document
	 * @throws InvalidRuleException error
	 */
	public static void updateJeusDD(Document doc) throws InvalidRuleException {
		Element docElement = doc.getDocumentElement();
		String localName = docElement.getLocalName();
		String nsURI = docElement.getNamespaceURI();
		
		// Returns with the document untouched; a JEUS root with a name other than the three known
		// ones also falls through every branch unchanged.
		if (!JEUS_NS_URI.equals(nsURI)) {
			return;
		}
		
		if (APPLICATION_LOCAL_NAME.equals(localName)) {
			// true selects the soft rule, so the deployment settings stay in the document; the
			// props map that comes back is not used by this overload.
			updateApplicationDD(doc,true);
		} else if (WEB_DD_LOCAL_NAME.equals(localName)) {
			updateWebDD(doc);
		} else if (EJB_DD_LOCAL_NAME.equals(localName)) {
			updateEjbDD(doc);
		}
	}

	private static Map updateWebDD(Document doc) throws InvalidRuleException {
		XMLRuleConverter converter = XMLRuleConverter.newInstance();
		Map<String,Object> sourceMap = new HashMap<String, Object>();
		sourceMap.put("src", doc);
		// The source map's key src pairs with $src in the rule text, and the props entry of the
		// result is the map the rule declares as props:map(). The EJB and application methods
		// repeat these steps, and only the rule text differs.
		Map<String,Object> resultMap = converter.convert(sourceMap, JEUS_WEB_DD_RULE);
		return (Map)resultMap.get("props");
	}
	
	private static Map updateEjbDD(Document doc) throws InvalidRuleException {
		XMLRuleConverter converter = XMLRuleConverter.newInstance();
		Map<String,Object> sourceMap = new HashMap<String, Object>();
		sourceMap.put("src", doc);
		Map<String,Object> resultMap = converter.convert(sourceMap, JEUS_EJB_DD_RULE);
		return (Map)resultMap.get("props");
	}
	
	// soft conversion keeps the deployment settings in the document
	private static Map updateApplicationDD(Document doc, boolean soft) throws InvalidRuleException {
		// Called with false only from the file overload, where the removed settings are kept only
		// in the returned map and may go to the properties file.
		XMLRuleConverter converter = XMLRuleConverter.newInstance();
		Map<String,Object> sourceMap = new HashMap<String, Object>();
		sourceMap.put("src", doc);
		Map<String,Object> resultMap = converter.convert(sourceMap, soft ? JEUS_APPLICATION_NODEPLOY_RULE : JEUS_APPLICATION_DEPLOY_RULE);
		return (Map)resultMap.get("props");
	}
	
	/**
	 * Converts a Jeus DD file by the conversion rules of this class.
	 * This method can work only with Jeus Application DD, Jeus Web DD or Jeus EJB DD.
	 * Any other XML document will be ignored.
	 *
	 * @param source source file input
	 * @param target target file. Can be the same to the input file.
     * @param propFile property file output
	 * @throws InvalidRuleException error
	 * @throws IOException error
	 */
	public static void updateJeusDD(String source, String target, String propFile) throws InvalidRuleException, IOException {
		// Paths are compared as strings, so two spellings of the same file count as different, and
		// an unconverted file is then rewritten to the target.
		boolean identicalTarget = target.equals(source);
		File sourceFile = new File(source);
		// Only the last path element is matched; for example, /apps/x/jeus-web-dd.xml passes,
		// while jeus-web-dd.xml.bak does not.
		String sourceFileName = sourceFile.getName();
		Document sourceDoc = null;
		// Stays null unless a rule ran; the properties file is written only when it is not null.
		Map propsMap = null;
		// Set when the root matched a rule; together with identicalTarget it decides whether the
		// target is written.
		boolean changed = false;
		
		if (APPLICATION_FILE_NAME.equals(sourceFileName)
			|| WEB_DD_FILE_NAME.equals(sourceFileName)
			|| EJB_DD_FILE_NAME.equals(sourceFileName)) {
			
			FileInputStream fin = new FileInputStream(sourceFile);
			
			try {
				// The input is closed in the finally block even when parsing throws. It is fully
				// read and closed before the target is opened, which is what lets target equal
				// source.
				sourceDoc = DomProcessor.parse(fin);
			} finally {
				try {
					fin.close();
				} catch (IOException e) {
					// ignore
				}
			}

			Element docElement = sourceDoc.getDocumentElement();
			String localName = docElement.getLocalName();
			String nsURI = docElement.getNamespaceURI();
			
			// Same dispatch as the Document overload, except that the application branch uses the
			// full rule.
			if (JEUS_NS_URI.equals(nsURI)) {
				
				if (APPLICATION_LOCAL_NAME.equals(localName)) {
					// false selects the full rule, so the deployment settings leave the document
					// and remain only in propsMap.
					propsMap = updateApplicationDD(sourceDoc, false);
					changed = true;
				} else if (WEB_DD_LOCAL_NAME.equals(localName)) {
					propsMap = updateWebDD(sourceDoc);
					changed = true;
				} else if (EJB_DD_LOCAL_NAME.equals(localName)) {
					propsMap = updateEjbDD(sourceDoc);
					changed = true;
				}
			}
		}

		// An unconverted file is left untouched when it is its own target. Otherwise the target is
		// rewritten whenever the source was parsed, even when nothing was converted.
		if (sourceDoc == null || (!changed && identicalTarget)) {
			// Reached when the file name did not match, so nothing was parsed, or when nothing was
			// converted and the target is the source; no properties file is written either.
			// Example: a source named web.xml returns here whatever the target is.
			return;
		}

		// Creates or truncates the target; when the target equals the source, the source is
		// already held in memory as sourceDoc.
		FileOutputStream fout = new FileOutputStream(target);
		
		try {
			DomProcessor.serialize(sourceDoc, fout);
			fout.flush();
			// sync asks the operating system to push the written bytes to the storage device
			// before close, so the descriptor is on disk before the properties file is started.
			fout.getFD().sync();
		} finally {
			try {
				fout.close();
			} catch (IOException e) {
				// ignore
			}
		}

        // Skipped when propFile is null or empty, or when no rule ran. For example, a
        // jeus-web-dd.xml whose root is in another namespace, with a separate target, is rewritten
        // unchanged but yields no properties file.
        if (propFile != null && !propFile.isEmpty() && propsMap != null) {
            fout = new FileOutputStream(propFile);

            try {
                Properties props = new Properties();
                // Copies the collected entries so that store can write them as key=value lines
                // under the header comment; Properties.store also writes a timestamp comment line.
                props.putAll(propsMap);
                props.store(fout, "Jeus " + sourceFileName + " deployment properties");
                fout.flush();
                fout.getFD().sync();
            } finally {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
	}
	
}
