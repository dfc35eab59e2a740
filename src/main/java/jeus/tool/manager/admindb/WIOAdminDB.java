/*
 * Reads, caches and writes engine configuration trees, converting password fields between stored
 * and clear form on the way. Reads go through createConfig, which loads from WIOConfigManager,
 * decrypts a clone and caches it per type and name; remote machines are read directly and not
 * cached. Writes go through saveConfig, saveRemoteConfig or distributeConfig, each encrypting a
 * clone first, so callers keep clear-text trees. Only system, web engine and security types get
 * password handling; other types pass through unchanged.
 */
package jeus.tool.manager.admindb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.Base64;
import jeus.security.Encryption;
import jeus.security.JeusSecurityManager;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.common.ElementMapTable;
import jeus.tool.manager.xml.WIOFileRealmDescriptorConverter;
import jeus.util.JeusException;

/**
 * <code>WIOAdminDB</code> is repository for JEUS System, WebEngine, EJBEngine, JMSEngine configuration. 
 * JEUSCONFIG Tree Can be taken by using this class.
 * Inner class <code>InfoEntry</code> contains config tree and monitoring Object.
 * <pre>
 * 1. get the data from <code>WIOConfigManager</code> and cache it.
 * 2. encrypt the passwords before save.
 * 3. save the configuration to <code>WIOConfigManager</code> and cache it.
 * </pre>
 * 
 * @see jeus.tool.manager.admindb.WIOConfigManager
 * @see jeus.tool.common.xml.XMLTree
 * @see jeus.tool.manager.admindb.ConfigContainerDB
 */
public class WIOAdminDB implements Serializable
{
  static boolean instance_flag = false;
  /**
   * Static, so every WIOAdminDB shares one cache of InfoEntry objects keyed by type and name.
   */
  static ElementMapTable mapping = new ElementMapTable();
  WIOConfigManager confManager;
  
  public WIOAdminDB() {
    confManager = new WIOConfigManager();
  }

  // refresh system config.
  public void refreshSystemConfig() throws WIOToolException, JeusException {
    // Reloads and recaches the local configuration of type 1 named "JEUS System".
    createConfig(null, 1, "JEUS System");
  }

  public InfoEntry getEntry(int type, String name) {
    InfoEntry myEntry = null;

    // Creates and stores an empty entry on first request, so later insertConfig calls for that key
    // update one shared object.
    if(mapping.containsKey(type, name)) {
      myEntry = (InfoEntry) mapping.get(type, name);
    }else {
      myEntry = new InfoEntry(type, name);
      mapping.put(type, name, myEntry);
    }

    return myEntry;
  }

  public void insertConfig(int type, String name, XMLTree newTree) throws WIOToolException, JeusException {
    InfoEntry myEntry = getEntry(type, name);
    myEntry.setConfig(newTree);
  }

  // gets the configuration by engine type and engine name.
  public XMLTree getConfig(int type, String name) throws WIOToolException, JeusException {
    XMLTree newTree = null;
    
    // A null machine name makes createConfig take the local, cached path.
    newTree = createConfig(null, type, name);

    return newTree;
  }
  
  // gets the configuration by engine type and engine name attached machine name.
  public XMLTree getConfig (String node, int type, String name) throws WIOToolException, JeusException {
    XMLTree newTree = null;
    
    newTree = createConfig(node, type, name);
    
    return newTree;
  }
  
  // get the config of the given remote machine.
  public XMLTree createRemoteConfig(String machineName, int type, String name)
  throws WIOToolException, JeusException
  {
      // gets the configuration from confManager.
      XMLTree remoteTree = confManager.loadEngineConfig(machineName, type, name);
      
      // return config containing clear text passwords
      XMLTree newTree = processEncryptionToCleanTree(type, remoteTree);
      
      return newTree;
  }
  
  // save the XML config on the given remote machine.
  public void saveRemoteConfig(String machineName, int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
    // encrypt the passwords.
    XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);
    
    // save the configuration by confManager.
    confManager.saveConfig(machineName, type, name, newTree);
  }

  public XMLTree createConfig(String machineName, int type, String name) throws WIOToolException, JeusException {
    // A null machine name or one equal to WIOParameters.HOST_NAME counts as local; any other name
    // is fetched remotely without touching the cache.
    if (machineName != null && !machineName.equals(WIOParameters.HOST_NAME)) {
        return createRemoteConfig(machineName, type, name);
    }
    
    XMLTree myTree = confManager.getConfig(type, name);
    XMLTree newTree = processEncryptionToCleanTree(type, myTree);
    // The cached tree and the returned tree are the same object, so caller edits reach the cache.
    insertConfig(type, name, newTree);

    return newTree;
  }

  /*
   * For the case of DB password and user password, 
   * this process encrypted password to plain password 
   */
  public XMLTree processEncryptionToCleanTree(int type, XMLTree oneTree)
    throws WIOToolException, JeusException {
    // A null tree is returned as is; the three handled types work on a clone, leaving the caller's
    // tree in stored form.
    if(oneTree == null) {
      return oneTree;
    }

    if(type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
    	// Each resource/data-source/database entry whose encryption value is "true", in any case,
    	// has its password decoded with that entry's own cipher-algorithm.
    	XMLTree newTree = (XMLTree) oneTree.clone();
	XMLTree rscTree = newTree.getFirstElement("resource");

	if (rscTree == null)
	  return newTree;

	XMLTree dsTree = rscTree.getFirstElement("data-source");

	if (dsTree == null) 
	  return newTree;

	for(Enumeration enumeration = dsTree.elements("database"); enumeration.hasMoreElements(); ) {
	  XMLTree dbTree = (XMLTree) enumeration.nextElement();
	    
	  String isEncrypt = XMLUtil.getSubtreeValue(dbTree, "encryption");
	  
	  if (isEncrypt != null && isEncrypt.equalsIgnoreCase("true")) {
	    XMLTree subTree = dbTree.getFirstElement("password");

	    if (subTree == null || subTree.getValue() == null)
	      continue;
	  
	    // real process part.
	    String oldValue = subTree.getValue();
	    String cipherAlgo = XMLUtil.getSubtreeValue(dbTree, "cipher-algorithm");
	    String decodedString = null;
	    try {
		    decodedString = Encryption.decode(cipherAlgo, oldValue); 
	    } catch (JeusException e) {
	    	System.out.println(e.getMessage());
	    }
      	    subTree.setValue(decodedString);
	  } 
	}
      return newTree;
    }
	  else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
	
	XMLTree newTree= (XMLTree)oneTree.clone();
  	Enumeration enumeration = newTree.elements("db-connection-pool");

	while (enumeration.hasMoreElements()) {
	  XMLTree dbcTree = (XMLTree) enumeration.nextElement();

	  String isEncrypt = XMLUtil.getSubtreeValue(dbcTree, "encryption");

	  if (isEncrypt != null && isEncrypt.equalsIgnoreCase("true")) {
            // The pool's connection-argument string is rewritten by getPlainPassword, then its
            // dba-connection argument the same way; the dba step runs only when the main argument
            // exists.
            XMLTree subTree = dbcTree.getFirstElement("connection-argument");

            if(subTree == null || subTree.getValue() == null)
              continue;

            // real process part.
            String args = subTree.getValue();
            subTree.setValue(getPlainPassword(args));
            
            XMLTree dbaTree = dbcTree.getFirstElement("dba-connection");
            
            if(dbaTree == null || dbaTree == null) 
				continue;
			// DBA Arguments
			XMLTree conargTree = dbaTree.getFirstElement("connection-argument");
			
			if(conargTree != null && conargTree.getValue() != null) {
			  String conarg = conargTree.getValue();			  
			  conargTree.setValue(getPlainPassword(conarg));
			}			  			
          }
        }
		return newTree;
      }else if(type == WIOParameters.CONTEXT_TYPE_SECURITY) {
        XMLTree newTree=(XMLTree)oneTree.clone();
	  // One cipher-algorithm read from the tree root applies to every user's password, and each
	  // user element is expected to hold a password element.
	  String cipherAlgo = XMLUtil.getSubtreeValue(newTree, "cipher-algorithm");
	
	  for(Enumeration enumeration = newTree.elements("user"); enumeration.hasMoreElements(); ) {
	    XMLTree userTree = (XMLTree) enumeration.nextElement();
            XMLTree passwordTree = userTree.getFirstElement("password");
	    String oldValue = passwordTree.getValue();
	    String decodedString = null;
	    
	    try {
		    decodedString = Encryption.decode(cipherAlgo, oldValue); 
	    } catch (JeusException e) {
	    	System.out.println(e.getMessage());
	    }
	    passwordTree.setValue(decodedString);
	  }
	  return newTree;
        }
    
    return oneTree;
  }
  
  public void distributeConfig(int type, String name, XMLTree configTree, Hashtable nodeEngineList) throws WIOToolException, JeusException {
    // Passwords are encrypted in a clone before distribution; any exception from DistributeHandler
    // is wrapped in a WIOToolException.
    XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);
    
    try {
        DistributeHandler.distribute(nodeEngineList, newTree, type);
      
    } catch (Exception e) {
    	throw new WIOToolException("Config Distribute Error ", e);
    }    
  }

  public void saveConfig(String machineName, int type, String name, XMLTree configTree) throws WIOToolException, JeusException {
      if (machineName != null && !machineName.equals(WIOParameters.HOST_NAME)) {
          saveRemoteConfig(machineName, type, name, configTree);
      } else {
          // The clear-text tree is cached first, then an encrypted clone is what WIOConfigManager
          // stores, so the local cache keeps clear passwords.
          insertConfig(type, name, configTree);
          
          XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);	  
          confManager.saveConfig(type, name, newTree);
          
          if (type == WIOParameters.CONTEXT_TYPE_SECURITY) {
              // Security saves also convert the encrypted tree into a RealmDescriptor and store it
              // through JeusSecurityManager, then show a confirmation dialog.
              WIOFileRealmDescriptorConverter conv = new WIOFileRealmDescriptorConverter();
              RealmDescriptor desc = (RealmDescriptor) conv.getUserObject(newTree);
              JeusSecurityManager.saveRealm(desc);
              
              JOptionPane.showMessageDialog(null, "Save Sucess!!");
          }
      }
  }

  /**
   * Mirror of processEncryptionToCleanTree: same types and elements, encoding instead of decoding,
   * always on a clone.
   */
  public XMLTree processEncryptionToEncryptedTree(int type, XMLTree oneTree)
    throws WIOToolException, JeusException {
    if(oneTree == null) {
      return oneTree;
    }

    if(type == WIOParameters.CONTEXT_TYPE_SYSTEM) {
	XMLTree newTree = (XMLTree) oneTree.clone();
	XMLTree rscTree = newTree.getFirstElement("resource");

	if (rscTree == null)
	  return newTree;

	XMLTree dsTree = rscTree.getFirstElement("data-source");

	if (dsTree == null) 
	  return newTree;

	for(Enumeration enumeration = dsTree.elements("database"); enumeration.hasMoreElements(); ) {
	  XMLTree dbTree = (XMLTree) enumeration.nextElement();
	    
   	  String isEncrypt = XMLUtil.getSubtreeValue(dbTree, "encryption");
	   
	  // Entries whose encryption flag is not "true" are copied unchanged; flagged ones are encoded
	  // with their own cipher-algorithm.
	  if (isEncrypt != null && isEncrypt.equalsIgnoreCase("true")) {
            XMLTree subTree = dbTree.getFirstElement("password");

            if (subTree == null) 
            continue;

            // real process part.
            String oldValue = subTree.getValue();
            String cipherAlgo = XMLUtil.getSubtreeValue(dbTree, "cipher-algorithm");

	    subTree.setValue(Encryption.encode(cipherAlgo, oldValue)); 
	  } 
	}
      return newTree;
    }else if(type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE){
      XMLTree newTree = (XMLTree) oneTree.clone();
      Enumeration enumeration = newTree.elements("db-connection-pool");

      while(enumeration.hasMoreElements()) {
	      XMLTree dbcTree = (XMLTree) enumeration.nextElement();

	      String isEncrypt = XMLUtil.getSubtreeValue(dbcTree, "encryption");

	      if (isEncrypt != null && isEncrypt.equalsIgnoreCase("true")) {
	        XMLTree subTree = dbcTree.getFirstElement("connection-argument");

	        if(subTree == null || subTree.getValue() == null) 
		      continue;

	        // real process part.
	        String args = subTree.getValue();
	        subTree.setValue(getEncryptedPassword(args));
          		
			XMLTree dbaTree = dbcTree.getFirstElement("dba-connection");
			
			if(dbaTree == null || dbaTree == null) 
				continue;

			XMLTree conargTree = dbaTree.getFirstElement("connection-argument");
			
			if(conargTree != null && conargTree.getValue() != null) {
			  String conarg = conargTree.getValue();			  
			  conargTree.setValue(getEncryptedPassword(conarg));
			}			  			
          }
        }
		return newTree;
      
    }else if(type == WIOParameters.CONTEXT_TYPE_SECURITY) {
		  XMLTree newTree=(XMLTree)oneTree.clone();
      String cipherAlgo = XMLUtil.getSubtreeValue(newTree, "cipher-algorithm");

		  for(Enumeration enumeration = newTree.elements("user"); enumeration.hasMoreElements(); ) {
		    // The inner loop drains the enumeration, so the outer for body runs once and still
		    // visits every user.
		    while(enumeration.hasMoreElements()){
          XMLTree userTree = (XMLTree) enumeration.nextElement();
		      XMLTree passwordTree = userTree.getFirstElement("password");
	        String oldValue = passwordTree.getValue();
          passwordTree.setValue(Encryption.encode(cipherAlgo, oldValue));
        }
      }

		  return newTree;
    }
    return oneTree;
  }

  // Decodes the Base64 password entry of a ';'-separated connection-argument
  public String getPlainPassword(String encryptedPassword) throws WIOToolException {
  	StringBuffer buffer = new StringBuffer();
  	
  	// StringTokenizer skips empty pieces; each piece splits at its first '=', so
  	// "url=jdbc:x?a=b;password=P" keeps value "jdbc:x?a=b" for url and replaces P with its
  	// Base64-decoded text.
  	StringTokenizer parser = new StringTokenizer(encryptedPassword, ";");
  	
  	while (parser.hasMoreTokens()) {
  		String arg = parser.nextToken();
  		int pos = arg.indexOf("=");
  		
  		// A piece with no '=' or starting with '=' raises error 2167 naming that piece.
  		if (pos <= 0)
  			throw new WIOToolException(2167, new String[] {arg});
  		
  		String name = arg.substring(0, pos);
  		String value = arg.substring(pos + 1);
  		
  		if (name.equalsIgnoreCase("password")) {
            try {
                // Text that fails to decode is kept as given.
                String devalue = Base64.decode(value);
                value = devalue;
            } catch (Exception ae) {
            }
  		}
  		
  		buffer.append(name).append("=").append(value).append(";");
  	}
  	
  	// Drops the trailing ';' added after the last pair; empty input gives "".
  	if (buffer.length() > 0)
  		buffer.deleteCharAt(buffer.length() - 1);
  	
    return buffer.toString();
  }

  // Encodes the password entry of a ';'-separated connection-argument in Base64
  public String getEncryptedPassword(String plainPassword) throws WIOToolException {
  	StringBuffer buffer = new StringBuffer();
  	
  	// Same parsing and error rules as getPlainPassword; only the value of a pair named "password",
  	// in any case, is Base64-encoded, and an encode failure keeps the value.
  	StringTokenizer parser = new StringTokenizer(plainPassword, ";");
  	
  	while (parser.hasMoreTokens()) {
  		String arg = parser.nextToken();
  		int pos = arg.indexOf("=");
  		
  		if (pos <= 0) {
  			throw new WIOToolException(2167, new String[] {arg});
  		}
  		
  		String name = arg.substring(0, pos);
  		String value = arg.substring(pos + 1);
  		
  		if (name.equalsIgnoreCase("password")) {
            try {
                String devalue = Base64.encode(value);
                value = devalue;
            } catch (Exception ae) {
            }
  		}
  		
  		buffer.append(name).append("=").append(value).append(";");
  	}
  	
  	if (buffer.length() > 0)
  		buffer.deleteCharAt(buffer.length() - 1);
  	
    return buffer.toString();
  }

  /**
   * Cache slot for one type and name, holding the last clear-text config tree and an optional
   * monitor object; as an inner class, each entry belongs to the WIOAdminDB that created it.
   */
  class InfoEntry implements Serializable {
    int type;
    String name;
    XMLTree configTree;
    Object monitorObject;

    public  InfoEntry(int typeVal, String nameVal) {
      type = typeVal;
      name = nameVal;
    }

    public void setConfig(XMLTree val) {
      configTree = val;
    }

    public XMLTree getConfig() {
      return configTree;
    }

    public void setMonitor(Object mObject) {
      monitorObject = mObject;
    }

    public Object getMonitor() {
      return monitorObject;
    }
  }
}
