/*
 * Base class for binding objects that carry optional extra data and comments and can render
 * themselves into a DOM tree by reflection. createDocument names the root element after the
 * object's class and calls createElement. createElement walks the public get and is accessors,
 * asks each matching isSet method whether the property has a value, and emits child elements,
 * recursing into nested binding objects and list items. Every element built from a binding object
 * is recorded in the caller's bindingJobs map against that object.
 */
package jeus.xml.binding.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jeus.util.ReflectionUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

@XmlTransient
public class JeusBinding implements Serializable, JeusBindingInterface{
	@XmlTransient
	private HashMap infoMap;
	@XmlTransient
	private ArrayList comments;
	
	public JeusBinding(){}
	/**
	 * Creates the map on first use, so callers never receive null.
	 */
	public HashMap getInfoMap(){
		if(infoMap==null)
			synchronized(this){
				if(infoMap==null)
					infoMap = new HashMap();
			}
		return infoMap;
	}
	public ArrayList getComments(){
		if(comments==null)
			synchronized(this){
				if(comments==null)
					comments = new ArrayList();
			}
		return comments;
	}
	public String getElementId(String tagName){
		// Converts the tag name with JavaNamer before calling the hook; subclasses override
		// _getElementId, and the base version returns null.
		return _getElementId(JavaNamer.convert(tagName, true));
	}
	
	protected String _getElementId(String thisTagName){return null;/* default : 특별한 의미가 없다 */}

	public String getRootName(String key){
		return null;
	}
	
	/**
	 * Gives the target shallow clones of the map and list, so the containers are separate but
	 * their entries are shared; a field that is null here leaves the target's field untouched.
	 */
	public void cloneType(JeusBinding targetJeusBinding){
		if(infoMap!=null)
			targetJeusBinding.infoMap = (HashMap) infoMap.clone();
		if(comments!=null)
			targetJeusBinding.comments = (ArrayList) comments.clone();
	}
	
	
	
	public static Document createDocument(JeusBinding element, HashMap bindingJobs){
		String rootName = getNameFromClass(element.getClass());
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = element.createElement(doc, rootName, bindingJobs);
		
		// The root is registered after createElement returns, so nested elements are already in
		// the map before it.
		bindingJobs.put(root, element);
		doc.appendChild(root);
		return doc;
	}
	
	public Element createElement(Document doc, String tagName, HashMap bindingJobs){
		Element element = doc.createElement(tagName);
		Method[] methods = this.getClass().getMethods();
		for(int i = 0;i<methods.length;i++){
			Method method = methods[i];
			if(!Modifier.isPublic(method.getModifiers())) continue;
			if(!(method.getName().startsWith("is") || method.getName().startsWith("get"))) continue;
			
			// Skips the isSet and unset helpers and the listed accessors, so they never become
			// elements.
			if(method.getName().startsWith("isSet") 
					|| method.getName().startsWith("unset") 
					|| method.getName().equals("getInfoMap")
					|| method.getName().equals("getClass")
					|| method.getName().equals("getPrimaryInterface")
					|| method.getName().equals("getComments")
					|| method.getName().equals("getElementId")
			) continue;
			String methodName = method.getName();
			String Name = null;
			if(methodName.startsWith("get")){
				Name = methodName.substring(3);
			}else{
				Name = methodName.substring(2);
			}
				
			// For example, the accessor getEjbName gives Name EjbName, the check method
			// isSetEjbName and the tag ejb-name.
			String name = getName(Name);
			try{
				
				
				// A property with no matching isSet method, or whose call throws, ends in the
				// empty catch and is left out of the output.
				Boolean isSet = (Boolean)ReflectionUtils.invokeMethod(this, new StringBuffer().append("isSet").append(Name).toString(), null);
				if(isSet.booleanValue()){
					Object result = ReflectionUtils.invokeMethod(this, methodName, null);
					if(result instanceof JeusBinding){
						JeusBinding subElement = (JeusBinding) result;
						Element subElementDom = subElement.createElement(doc, name, bindingJobs);
						bindingJobs.put(subElementDom, subElement);
						element.appendChild(subElementDom);
					}else if(result instanceof List){
						
						List subElementList = (List) result;
						
						boolean isRendSubElementWithClassName = false;
						// When the property tag contains -or- after its first character, each
						// binding item in the list is tagged with the name derived from its own
						// class instead of the property tag.
						if(name.indexOf("-or-")>0) isRendSubElementWithClassName = true;
						for(int j = 0;j < subElementList.size();j++){
							Object obj = subElementList.get(j);
							if(obj instanceof JeusBinding){
								JeusBinding subElement = (JeusBinding) obj;
								if(isRendSubElementWithClassName){
									name = getNameFromClass(subElement.getClass());
								}

								Element subElementDom = subElement.createElement(doc, name, bindingJobs);
								bindingJobs.put(subElementDom, subElement);
								element.appendChild(subElementDom);
							}else{
								// Items that are not binding objects become text elements holding
								// their toString value.
								element.appendChild(createElement(doc, name, obj.toString()));
							}
						}
						
						
					}else{
						// Any other value, such as a String or number, becomes a text element from
						// its toString.
						element.appendChild(createElement(doc, name, result.toString()));
					}
				}
			}catch(Exception e){}
		}
		return element;
	}
	/**
	 * Strips the package, any enclosing class and an Impl suffix, then lowercases the first
	 * letter; for example, Outer$EjbJarImpl becomes EjbJarImpl, then EjbJar, then ejbJar, and
	 * finally ejb-jar.
	 */
	private static String getNameFromClass(Class clazz){
		String rootName = clazz.getName();
		int p = rootName.lastIndexOf('.');
		if(p>=0){
			rootName = rootName.substring(p+1);
		}
		p = rootName.lastIndexOf('$');
		if(p>=0) rootName = rootName.substring(p+1);
		if(rootName.endsWith("Impl")) rootName = rootName.substring(0, rootName.length()-4);
		rootName = new StringBuffer().append(Character.toLowerCase(rootName.charAt(0))).append(rootName.substring(1)).toString();
		return getName(rootName);
	}
	
	/**
	 * Puts a hyphen before each uppercase letter except at index 0 and lowercases it, so EjbName
	 * becomes ejb-name and URLPath becomes u-r-l-path.
	 */
	private static String getName(String Name){
		char[] charr = Name.toCharArray();
		StringBuffer buf = new StringBuffer();
		for(int i = 0;i<charr.length;i++){
			if(Character.isUpperCase(charr[i])){
				if( i> 0)
					buf.append("-");
				buf.append(Character.toLowerCase(charr[i]));
			}else{
				buf.append(charr[i]);
			}
		}
		return buf.toString();
	}
	
	private Element createElement(Document doc, String tagName, String data){
		Element element = doc.createElement(tagName);
		Text text = doc.createTextNode(data);
		element.appendChild(text);
		return element;
	}
}
