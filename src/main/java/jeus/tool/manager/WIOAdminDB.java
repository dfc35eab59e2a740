/*
 * Caches configuration trees per (type, name) key in a static ElementMapTable and moves them
 * between that cache and WIOConfigManager. Reads go through createConfig: a machine other than the
 * local HOST_NAME is loaded remotely and not cached, while local trees are loaded, turned into
 * clean form and cached. Saves work the other way: a local save caches the clean tree and then
 * writes a copy whose marked password values are re-encoded through Base64Coder. Both
 * processEncryption methods clone the tree before changing it, and they handle only the system and
 * web-engine context types; getPlainPassword and getEncryptedPassword rewrite the password part of
 * a semicolon-separated name=value string.
 */
package jeus.tool.manager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jeus.security.util.Base64Coder;
import jeus.tool.common.WIOParameters;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.common.ElementMapTable;
import jeus.util.JeusException;

public class WIOAdminDB implements Serializable
{
	static boolean instance_flag = false;
	/**
	 * Because it is static, entries are shared by every WIOAdminDB in the JVM and are not part of
	 * an instance's serialized state.
	 */
	static ElementMapTable mapping = new ElementMapTable();
	WIOConfigManager confManager = new WIOConfigManager();
	

	public void refreshSystemConfig() throws WIOToolException, JeusException
	{
		// Reloads the local config for the fixed type 1 and the name "JEUS System" and replaces
		// its cached entry.
		createConfig(null, 1, "JEUS System");
	}

	public InfoEntry getEntry(int type, String name)
	{
		InfoEntry myEntry = null;
		// An empty entry is created and registered on the first lookup, so later calls with the
		// same type and name return that same InfoEntry.
		if(mapping.containsKey(type, name))
		{
			myEntry = (InfoEntry)mapping.get(type, name);
		}
		else
		{
			myEntry = new InfoEntry(type, name);
			mapping.put(type, name, myEntry);
		}
		return myEntry;
	}

	public void insertConfig(int type, String name, XMLTree newTree) throws WIOToolException, JeusException
	{
		InfoEntry myEntry = getEntry(type, name);
		myEntry.setConfig(newTree);
	}

	public XMLTree getConfig(int type, String name) throws WIOToolException, JeusException
	{		
		return createConfig(null, type, name);
	}

	public XMLTree getConfig(String node, int type, String name) throws WIOToolException, JeusException
	{		
		return createConfig(node, type, name);
	}

	public XMLTree createRemoteConfig(String machineName, int type, String name) throws WIOToolException, JeusException
	{
		// Remote trees are turned into clean form but are never placed in the cache.
		XMLTree remoteTree = confManager.loadEngineConfig(machineName, type, name);
		return processEncryptionToCleanTree(type, remoteTree);
	}

	public void saveRemoteConfig(String machineName, int type, String name,
			XMLTree configTree) throws WIOToolException, JeusException
	{
		// A remote save bypasses the cache and sends only the encoded copy.
		XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);		
		confManager.saveConfig(machineName, type, name, newTree);
	}

	public XMLTree createConfig(String machineName, int type, String name) throws WIOToolException, JeusException
	{
		if ((machineName != null) && !machineName.equals(WIOParameters.HOST_NAME))
			return createRemoteConfig(machineName, type, name);

		XMLTree myTree = confManager.getConfig(type, name);
		// The cache holds the clean tree, while the stored configuration keeps the encoded values.
		XMLTree newTree = processEncryptionToCleanTree(type, myTree);

		insertConfig(type, name, newTree);
		return newTree;
	}

	public 	XMLTree processEncryptionToCleanTree(int type, XMLTree oneTree) throws WIOToolException, JeusException
	{
		if (oneTree == null)
			return oneTree;

		if (type == WIOParameters.CONTEXT_TYPE_SYSTEM)
		{
			// The work is done on a clone so the caller's tree keeps its encoded values; a missing
			// resource or data-source section returns the clone unchanged.
			XMLTree newTree = (XMLTree) oneTree.clone();
			XMLTree rscTree = newTree.getFirstElement("resource"); if (rscTree == null) return newTree;
			XMLTree dsTree = rscTree.getFirstElement("data-source"); if (dsTree == null) return newTree;	
			Enumeration enumeration = dsTree.elements("database");
			while(enumeration.hasMoreElements())
			{
				XMLTree dbTree = (XMLTree) enumeration.nextElement();
				// Only database entries whose encryption element reads "true", in any letter case
				// (for example "TRUE"), are decoded; all others are skipped.
				String isEncrypt = XMLUtil.getSubtreeValue(dbTree, "encryption");
				if ((isEncrypt == null) || !isEncrypt.equalsIgnoreCase("true"))
					continue;

				XMLTree subTree = dbTree.getFirstElement("password");
				if ((subTree == null) || (subTree.getValue() == null))
					continue;

				String oldValue = subTree.getValue();
				subTree.setValue(Base64Coder.decode(oldValue));
			}
			return newTree;
		}
		else if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
		{
			// Each db-connection-pool marked for encryption has its connection-argument string
			// decoded first; the nested dba-connection argument is reached only after that, so a
			// pool without a top-level argument skips both.
			XMLTree newTree = (XMLTree) oneTree.clone();

			Enumeration enumeration = newTree.elements("db-connection-pool");
			while(enumeration.hasMoreElements())
			{
				XMLTree dbcTree = (XMLTree) enumeration.nextElement();
				String isEncrypt = XMLUtil.getSubtreeValue(dbcTree, "encryption");
				if ((isEncrypt == null) || !isEncrypt.equalsIgnoreCase("true"))
					continue;

				XMLTree subTree = dbcTree.getFirstElement("connection-argument"); 
				if ((subTree == null) || (subTree.getValue() == null))
					continue;

				String args = subTree.getValue();
				subTree.setValue(getPlainPassword(args));

				XMLTree dbaTree = dbcTree.getFirstElement("dba-connection");
				if ((dbaTree == null) || (dbaTree == null))
					continue;

				XMLTree conargTree = dbaTree.getFirstElement("connection-argument");
				if ((conargTree == null) || (conargTree.getValue() == null))
					continue;

				String conarg = conargTree.getValue();
				conargTree.setValue(getPlainPassword(conarg));
			}

			return newTree;
		}
		// Other types get back the same object, uncloned and unchanged.
		return oneTree;
	}

	public void distributeConfig(int type, String name, XMLTree configTree, Hashtable nodeEngineList) throws WIOToolException, JeusException
	{
		XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);

		try 
		{
			// Distribution receives the encoded copy, any failure is wrapped in WIOToolException,
			// and the cache is left untouched.
			DistributeHandler.distribute(nodeEngineList, newTree, type);
		} catch (Exception e)
		{
			throw new WIOToolException("Config Distribute Error ", e);
		}
	}

	public void saveConfig(String machineName, int type, String name, XMLTree configTree) throws WIOToolException, JeusException
	{
		if ((machineName != null) && !machineName.equals(WIOParameters.HOST_NAME))
		{
			saveRemoteConfig(machineName, type, name, configTree);
			return;
		}

		// The cache stores the caller's tree object itself, not the encoded clone, so later edits
		// to that tree appear in the cache.
		insertConfig(type, name, configTree);

		XMLTree newTree = processEncryptionToEncryptedTree(type, configTree);
		confManager.saveConfig(type, name, newTree);
	}

	public 	XMLTree processEncryptionToEncryptedTree(int type, XMLTree oneTree) throws WIOToolException, JeusException
	{
		if (oneTree == null)
			return oneTree;
		
		if (type == WIOParameters.CONTEXT_TYPE_SYSTEM)
		{
			XMLTree newTree = (XMLTree) oneTree.clone();
			XMLTree rscTree = newTree.getFirstElement("resource"); if (rscTree == null) return newTree;
			XMLTree dsTree = rscTree.getFirstElement("data-source"); if (dsTree == null) return newTree;
			Enumeration enumeration = dsTree.elements("database");
			while(enumeration.hasMoreElements())
			{
				XMLTree dbTree = (XMLTree) enumeration.nextElement();
				String isEncrypt = XMLUtil.getSubtreeValue(dbTree, "encryption");
				if ((isEncrypt == null) || !isEncrypt.equalsIgnoreCase("true"))
					continue;

				XMLTree subTree = dbTree.getFirstElement("password");
				if (subTree == null)
					continue;
				String oldValue = subTree.getValue();
				subTree.setValue(Base64Coder.encode(oldValue));
			}
			return newTree;
		}
		else if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
		{
			XMLTree newTree = (XMLTree) oneTree.clone();
			Enumeration enumeration = newTree.elements("db-connection-pool");
			while(enumeration.hasMoreElements())
			{
				XMLTree dbcTree = (XMLTree) enumeration.nextElement();
				String isEncrypt = XMLUtil.getSubtreeValue(dbcTree, "encryption");
				if ((isEncrypt == null) || !isEncrypt.equalsIgnoreCase("true"))
					continue;

				XMLTree subTree = dbcTree.getFirstElement("connection-argument"); if ((subTree == null) || (subTree.getValue() == null)) continue;

				String args = subTree.getValue();
				subTree.setValue(getEncryptedPassword(args));

				XMLTree dbaTree = dbcTree.getFirstElement("dba-connection");
				if ((dbaTree == null) || (dbaTree == null))
					continue;
				
				XMLTree conargTree = dbaTree.getFirstElement("connection-argument");
				if ((conargTree == null) || (conargTree.getValue() == null))
					continue;
				String conarg = conargTree.getValue();
				conargTree.setValue(getEncryptedPassword(conarg));
			}
			return newTree;
		}
		return oneTree;
	}

	public String getPlainPassword(String encryptedPassword) throws WIOToolException
	{
		StringBuffer buffer = new StringBuffer();
		// StringTokenizer drops empty segments. Each part needs an '=' after at least one
		// character, or error 2167 names that part. The value is everything after the first '=',
		// so "password=a=b" has the value "a=b".
		StringTokenizer parser = new StringTokenizer(encryptedPassword, ";");

		while(parser.hasMoreTokens())
		{
			String arg = parser.nextToken();
			int pos = arg.indexOf("=");
			if (pos <= 0)
				throw new WIOToolException(2167, new String[] {arg});
			String name = arg.substring(0, pos);
			String value = arg.substring(pos + 1);

			// Only a part named password, in any letter case, is decoded; if decoding throws, the
			// value is kept as given.
			if (name.equalsIgnoreCase("password") )
			{
				try {
					String devalue = Base64Coder.decode(value);
					value = devalue;
				} catch (Exception ae) {}
			}
			buffer.append(name).append("=").append(value).append(";");
		}
		// Removes the ';' appended after the last part; an input of only separators, or an empty
		// input, yields an empty string.
		if (buffer.length() > 0)
			buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	public String getEncryptedPassword(String plainPassword) throws WIOToolException
	{
		StringBuffer buffer = new StringBuffer();
		// Mirrors getPlainPassword but uses Base64Coder.encode, so both methods rebuild the string
		// with single ';' separators, and an input like "user=a;;password=p" comes out with the
		// empty gap removed.
		StringTokenizer parser = new StringTokenizer(plainPassword, ";");

		while(parser.hasMoreTokens())
		{
			String arg = parser.nextToken();
			int pos = arg.indexOf("=");
			if (pos <= 0)
				throw new WIOToolException(2167, new String[] {arg});
			String name = arg.substring(0, pos);
			String value = arg.substring(pos + 1);

			if (name.equalsIgnoreCase("password"))
			{
				try {
					String devalue = Base64Coder.encode(value);
					value = devalue;
				} catch (Exception ae) {}
			}
			buffer.append(name).append("=").append(value).append(";");
		}
		if (buffer.length() > 0)
			buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * Cache record for one (type, name) key; getEntry sets only the type and name, and the config
	 * tree and monitor object stay null until they are set. As an inner class, each entry also
	 * refers to the WIOAdminDB that created it.
	 */
	class InfoEntry implements Serializable
	{
		int type;
		String name;
		XMLTree configTree;
		Object monitorObject;

		public InfoEntry(int typeVal, String nameVal)
		{
			type = typeVal;
			name = nameVal;
		}

		public void setConfig(XMLTree val)
		{
			configTree = val;
		}

		public XMLTree getConfig()
		{
			return configTree;
		}

		public void setMonitor(Object mObject)
		{
			monitorObject = mObject;
		}

		public Object getMonitor()
		{
			return monitorObject;
		}
	}
}
