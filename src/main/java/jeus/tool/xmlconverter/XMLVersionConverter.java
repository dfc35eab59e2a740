/*
 * Converts JEUS configuration and deployment XML files from the 3.x layout to the 4.0 layout,
 * either one file given on the command line or every known file under the local node's
 * configuration directory. main parses the arguments and calls either convert, for one source and
 * target path, or convertAll. convertAll walks the node directory and hands each file to
 * convertFTF. convertFTF detects the file's version with getXMLVersion, renames a 3.x file to a
 * ".backup_jeus" copy, and then has convert read that backup and write the 4.0 file. The static
 * NODE_NAME, which convertAll sets, is read by getOldPath and getNewPath, so it must be set before
 * any path is built.
 */
package jeus.tool.xmlconverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jnlp.JNLPResourceDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.ClientContainerDescriptorConverter;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.EJBMainConfigConverter;
import jeus.tool.common.xml.FileRealmDescriptorConverter;
import jeus.tool.common.xml.JMSDescriptorConverter;
import jeus.tool.common.xml.JNLPResourceDescriptorConverter;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.common.xml.WebContainerConfigConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.ToolOptionConverter;
import jeus.tool.manager.xml.WIOWEBDescriptorConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class XMLVersionConverter {

	/**
	 * Labels for the supported conversion directions; index 0 matches the versionType value 0
	 * passed by every caller here, and convert does not branch on versionType.
	 */
	public static String[] versionTypeString = { "from 3.x to 4.0" };

	/**
	 * Human-readable names indexed by the document type constants below, so
	 * docTypeString[JMS_MAIN] is "JMS Main Config".
	 */
	public static String[] docTypeString = { "Jeus System Config", "EJB Main Config", "WEB Main Config", "JMS Main Config", "File Realm Config", "JEUS EJB DD",
			"JEUS Client DD", "JNLP RSC Config" };

	/**
	 * Document type codes, used as indexes into docTypeString and type_arg_list and as the branch
	 * key in getXMLVersion, getDescription, the path builders and convert.
	 */
	public static int JEUS_CONFIG = 0;
	public static int EJB_MAIN = 1;
	public static int WEB_MAIN = 2;
	public static int JMS_MAIN = 3;
	public static int REALM_MAIN = 4;
	public static int JEUS_EJB_DD = 5;
	public static int JEUS_CLIENT_DD = 6;
	public static int JNLP_RSC_CONFIG = 7;
	/**
	 * ALL has no converter of its own; main turns it into a convertAll run instead of a single
	 * convert call.
	 */
	public static int ALL = 8;

	/**
	 * Command-line spellings of the document types, in the same order as the constants, so the
	 * index findingType returns is the type code itself ("jms_main" gives 3, "all" gives 8).
	 */
	static String[] type_arg_list = { "jeus_main", "ejb_main", "web_main", "jms_main", "realm", "jeus_ejb_dd", "jeus_client_dd", "jnlp_config", "all" };

	/**
	 * Both values are copied from WIOParameters once, when this class is loaded; later changes
	 * there are not seen through these fields.
	 */
	public static String JEUS_HOME = WIOParameters.JEUS_HOME;
	public static String CONFIG_DIR = WIOParameters.CONFIG_DIR;

	/**
	 * Platform path separator, used both to build paths and to find the directory part of a target
	 * path in convert.
	 */
	public static String FS = System.getProperty("file.separator");

	/**
	 * Short host name of this machine, set only by convertAll; while it is null the path builders
	 * produce paths containing the text "null".
	 */
	public static String NODE_NAME = null;

	/**
	 * Accepts either a single "all" argument or DocType SourcePath TargetPath, and prints SUCCESS
	 * or FAIL with the message convert returned.
	 */
	public static void main(String[] args) {
		String docType = null;
		String sourcePath = null;
		String targetPath = null;

		int type = -1;
		String msg = null;

		// A lone argument is valid only when it names ALL; any other known type still needs its
		// two paths, so the usage text is printed.
		if (args.length == 1) {
			docType = args[0];

			type = findingType(docType);

			if (type == -1) {
				System.out.println("Doc Type is not appropriate.");
				return;
			} else if (type == ALL) {
			} else {
				System.out.println("argument mismatch : \n java(w) XMLVersionConverter DocType [SourcePath] [TargetPath] ");
				System.out.println("------------------------------------------------------");
				System.out.println("DocType is required argument.");
				System.out.println("For 'all' DocType, the last 2 arguments is not needed.");
				System.out.println("DocType :  ");

				StringBuffer str = new StringBuffer();
				for (int i = 0; i < type_arg_list.length; i++) {
					str.append(type_arg_list[i] + "\n");
				}
				System.out.println(str.toString());
				System.out.println("------------------------------------------------------");
				return;
			}
		} else if (args.length < 3) {
			// Two arguments (or none) never satisfy the usage, so the usage text with the list of
			// type names is printed and nothing is converted.
			System.out.println("argument mismatch : \n java(w) XMLVersionConverter DocType [SourcePath] [TargetPath] ");
			System.out.println("------------------------------------------------------");
			System.out.println("DocType is required argument.");
			System.out.println("For 'all' DocType, the last 2 arguments is not needed.");
			System.out.println("DocType :  ");

			StringBuffer str = new StringBuffer();
			for (int i = 0; i < type_arg_list.length; i++) {
				str.append(type_arg_list[i] + "\n");
			}
			System.out.println(str.toString());
			System.out.println("------------------------------------------------------");
			return;
		}

		// Arguments past the third are ignored; in the single "all" case both paths stay null,
		// which convertAll does not use.
		docType = args[0];

		if (args.length > 1) {
			sourcePath = args[1];
			if (args.length > 2) {
				targetPath = args[2];
			}
		}

		// The type is looked up a second time because the single-argument branch above is skipped
		// when three or more arguments are given.
		type = findingType(docType);

		if (type == -1) {
			System.out.println("Doc Type is not appropriate.");
			return;
		}

		// Message lookup is initialised before any converter runs, since the JeusException
		// handlers in convert turn exceptions into localized text; a failed init is reported but
		// does not stop the run.
		try {
			if (!ErrorMsgManager.inited)
				ErrorMsgManager.init();
		} catch (Exception e) {
			String message = "Error Msg Initialize Fail";
			System.out.println(message);
		}

		// Schema validation is switched off before loading, so old-format files are read without
		// being checked against a schema.
		WIOParameters.XML_VALIDATION = false;
		XMLVersionConverter converter = new XMLVersionConverter();
		// convertAll prints its own result for each file and returns nothing, so for an "all" run
		// msg stays null and SUCCESS is printed.
		if (type == ALL) {
			converter.convertAll(0);
		} else {
			msg = converter.convert(0, type, sourcePath, targetPath);
		}

		if (msg == null) {
			System.out.println("SUCCESS");
		} else {
			System.out.println("FAIL : " + msg);
		}
	}

	/**
	 * Returns the index of the first list entry equal to docType ignoring case, so "EJB_MAIN" and
	 * "ejb_main" both give 1; unknown names give -1.
	 */
	public static int findingType(String docType) {
		int type = -1;

		for (int i = 0; i < type_arg_list.length; i++) {
			if (type_arg_list[i].equalsIgnoreCase(docType)) {
				type = i;
				return type;
			}
		}
		return -1;
	}

	/**
	 * Converts, in this order, the node-level files (system config, file realm, JNLP resource
	 * config), saves the tool options, then each EJB engine directory with its EJB DD files, each
	 * web engine and each JMS engine. The versionType argument is not used; 0 is passed on.
	 */
	public void convertAll(int versionType) {
		String msg = null;

		// Without JEUS_HOME set nothing is converted.
		if (JEUS_HOME == null) {
			System.out.println("JEUS Home must be set first..");
			return;
		}

		// The node name is the local host name up to its first dot, so a host name of "srv01.lan"
		// gives "srv01"; a lookup failure leaves NODE_NAME as it was.
		try {
			String localhost = JeusProperties.getLocalInetAddress().getHostName();
			int index = localhost.indexOf('.');

			// index > 0 leaves a name that has no dot, or that begins with one, unchanged.
			if (index > 0) {
				localhost = localhost.substring(0, index);
			}
			NODE_NAME = localhost;
		} catch (Exception e) {
		}

		// Every path built by getOldPath and getNewPath includes NODE_NAME, so the run stops here
		// if it is unset.
		if (NODE_NAME == null) {
			System.out.println("NODE Name must be set first...");
			return;
		}

		// Node-level files use no engine or file name, so both names are passed as null.
		convertFTF(0, JEUS_CONFIG, null, null);

		convertFTF(0, REALM_MAIN, null, null);

		convertFTF(0, JNLP_RSC_CONFIG, null, null);

		// The tool options are saved after the node-level files and before the engine directories
		// are scanned.
		ToolOptionConverter.saveToolOption();

		File[] subDirList;
		File[] subDDFileList;
		File ddFile;
		File engineDir;

		// Uses WIOParameters.CONFIG_DIR directly, while getOldPath and getNewPath use the
		// CONFIG_DIR copied at class load.
		File nodeConfigDir = new File(WIOParameters.CONFIG_DIR + FS + NODE_NAME + FS);

		// Lists entries of the node directory that pass the EJB filter; a null result, for example
		// when the directory is missing, skips the EJB step.
		subDirList = nodeConfigDir.listFiles(new JeusFileNameFilter(EJB_MAIN, NODE_NAME));
		if (subDirList != null) {
			for (int k = 0; k < subDirList.length; k++) {
				engineDir = subDirList[k];

				if (engineDir.isDirectory()) {
					convertFTF(0, EJB_MAIN, engineDir.getName(), null);

					// Each EJB DD file is converted after its engine's EJBMain.xml, and the listed
					// file name is used as both the old and the new name, so the DD is rewritten
					// in place apart from the backup.
					subDDFileList = engineDir.listFiles(new JeusFileNameFilter(JEUS_EJB_DD, NODE_NAME));
					for (int j = 0; j < subDDFileList.length; j++) {
						ddFile = subDDFileList[j];
						convertFTF(0, JEUS_EJB_DD, engineDir.getName(), ddFile.getName());
					}
				}
			}
		}

		// Web engine directories are converted through WEB_MAIN, which also writes one
		// jeus-web-dd_<context>.xml per context next to the new WEBMain.xml.
		subDirList = nodeConfigDir.listFiles(new JeusFileNameFilter(WEB_MAIN, NODE_NAME));
		if (subDirList != null) {
			for (int k = 0; k < subDirList.length; k++) {
				engineDir = subDirList[k];

				if (engineDir.isDirectory()) {
					convertFTF(0, WEB_MAIN, engineDir.getName(), null);
				}
			}
		}

		// JMS engine directories are handled like web engines, one JMSMain.xml per matching
		// directory.
		subDirList = nodeConfigDir.listFiles(new JeusFileNameFilter(JMS_MAIN, NODE_NAME));
		if (subDirList != null) {
			for (int k = 0; k < subDirList.length; k++) {
				engineDir = subDirList[k];

				if (engineDir.isDirectory()) {
					convertFTF(0, JMS_MAIN, engineDir.getName(), null);
				}
			}
		}

		return;
	}

	/**
	 * Converts one file whose full path is given, writing the result back to the same path. An
	 * undetectable version stops at once, while a 4.0 file is converted only if a backup from an
	 * earlier run is still present.
	 */
	public void convertFTF(int versionType, int docType, String fileFullPath) {
		String old_path = fileFullPath;
		String new_path = fileFullPath;

		System.out.println("[NOTE] conversion started for : " + old_path);

		File old_file = new File(old_path);
		String old_backup = old_file + (".backup_jeus");
		File old_backup_file = new File(old_backup);

		// getXMLVersion gives 4, 3, or -1 when the file cannot be read or parsed.
		int oldFileVersion = getXMLVersion(docType, old_file);
		if (oldFileVersion == 4)
			;
		else {
			if (oldFileVersion == 3) {
				// A 3.x file is moved aside to <name>.backup_jeus; if the rename fails but a
				// backup already exists, that earlier backup is used as the source.
				if (old_file.renameTo(old_backup_file)) {
					System.out.println("[" + getDescription(docType) + "] backup file creation success");
				} else if (old_backup_file.exists()) {
				} else {
					System.out.println("[" + getDescription(docType) + "] backup file creation fail");
					return;
				}
			} else {
				System.out.println("JEUS Version is not discernable for :" + old_path);
				return;
			}
		}

		// Conversion always reads from the backup; with no backup the file is taken to be
		// converted already.
		if (!old_backup_file.exists()) {
			System.out.println("backup file for " + old_file + " not exist :");
			System.out.println("assuming conversion finished..");
			return;
		}

		// Source and target are different files here, so the original content stays in the backup
		// whatever convert does.
		String msg = convert(versionType, docType, old_backup, new_path);
		if (msg == null)
			System.out.println("[NOTE] Conversion SUCCESS for :" + old_path);
		else {
			System.out.println("[NOTE] Conversion Fail for :" + old_path);
			System.out.println("detail : " + msg);
		}

		return;
	}

	/**
	 * Same steps as the other convertFTF, but the old and new paths come from getOldPath and
	 * getNewPath, which can differ: JeusMain.xml is converted into JEUSMain.xml and container.xml
	 * into WEBMain.xml.
	 */
	public void convertFTF(int versionType, int docType, String engineName, String fileName) {
		String old_path = getOldPath(docType, engineName, fileName);
		String new_path = getNewPath(docType, engineName, fileName);

		System.out.println("[NOTE] conversion started for : " + old_path);

		File old_file = new File(old_path);
		String old_backup = old_file + (".backup_jeus");
		File old_backup_file = new File(old_backup);

		// A version of 4 skips the rename, so a node already converted is left alone unless an old
		// backup remains.
		int oldFileVersion = getXMLVersion(docType, old_file);
		if (oldFileVersion == 4)
			;
		else {
			if (oldFileVersion == 3) {
				// Renaming keeps the 3.x content only under the backup name until convert writes
				// the new file.
				if (old_file.renameTo(old_backup_file)) {
					System.out.println("[" + getDescription(docType) + "] backup file creation success");
				} else if (old_backup_file.exists()) {
				} else {
					System.out.println("[" + getDescription(docType) + "] backup file creation fail");
					return;
				}
			} else {
				// An unknown version does not return here; a missing file prints nothing and then
				// falls to the backup check, which usually ends the call with the "not exist"
				// note.
				if (old_file.exists())
					System.out.println("JEUS Version is not discernable for :" + old_path);
			}
		}

		// On a repeated run the 4.0 file is found and, if the backup is still present, is
		// converted again from that backup.
		if (!old_backup_file.exists()) {
			System.out.println("backup file for " + old_file + " not exist :");
			System.out.println("assuming conversion finished..");
			return;
		}

		// The result message, or null on success, is only printed; callers get no status back.
		String msg = convert(versionType, docType, old_backup, new_path);
		if (msg == null)
			System.out.println("[NOTE] Conversion SUCCESS for :" + old_path);
		else {
			System.out.println("[NOTE] Conversion Fail for :" + old_path);
			System.out.println("detail : " + msg);
		}

		return;
	}

	/**
	 * Parses the file without validation and compares its root element name with the 4.0 name for
	 * the type, so a JMS file rooted at jms-server gives 4 and any other root gives 3.
	 */
	public int getXMLVersion(int docType, File xmlFile) {
		try {
			InputStream in = new FileInputStream(xmlFile);
			XMLUtil xmlUtil = new XMLUtil();
			XMLTree xmlTree = xmlUtil.process(in, false, -1);

			String docID = null;
			// Each configuration type is judged by its root element alone; any other root element
			// is taken as 3.x.
			if (docType == JEUS_CONFIG) {
				if (xmlTree.getName().equals("jeus-system")) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == EJB_MAIN) {
				if (xmlTree.getName().equals("ejb-engine")) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == WEB_MAIN) {
				if (xmlTree.getName().equals("web-container")) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == JMS_MAIN) {
				if (xmlTree.getName().equals("jms-server")) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == REALM_MAIN) {
				if (xmlTree.getName().equals("file-realm")) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == JEUS_EJB_DD) {
				docID = xmlTree.getPublicID();
				// DD files are judged by their DOCTYPE public identifier: 4 only if it contains
				// "4.0//EN" after its first character, otherwise, including when no identifier is
				// present, 3.
				if (docID != null && docID.indexOf("4.0//EN") > 0) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == JEUS_CLIENT_DD) {
				docID = xmlTree.getPublicID();
				if (docID != null && docID.indexOf("4.0//EN") > 0) {
					return 4;
				} else {
					return 3;
				}
			} else if (docType == JNLP_RSC_CONFIG) {
				if (xmlTree.getName().equals("jnlp-resource-config")) {
					return 4;
				} else {
					return 3;
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			// A missing, unreadable or unparsable file, as well as an unknown type, gives -1.
			return -1;
		}
	}

	/**
	 * Returns the 4.0 file name used as the label in backup messages, or "not_defined" for unknown
	 * types.
	 */
	public String getDescription(int docType) {
		if (docType == JEUS_CONFIG) {
			return "JEUSMain.xml";
		} else if (docType == EJB_MAIN) {
			return "EJBMain.xml";
		} else if (docType == WEB_MAIN) {
			return "WEBMain.xml";
		} else if (docType == JMS_MAIN) {
			return "JMSMain.xml";
		} else if (docType == REALM_MAIN) {
			return "file-realm.xml";
		} else if (docType == JEUS_EJB_DD) {
			return "jeus-ejb-dd.xml";
		} else if (docType == JEUS_CLIENT_DD) {
			return "jeus-client-dd.xml";
		} else if (docType == JNLP_RSC_CONFIG) {
			return "JNLPMain.xml";
		} else {
			return "not_defined";
		}
	}

	/**
	 * Builds the path of the 3.x file under CONFIG_DIR/NODE_NAME, adding the engine directory for
	 * per-engine types; for the EJB DD the caller's file name is used as given.
	 */
	public String getOldPath(int docType, String engineName, String fileName) {
		if (docType == JEUS_CONFIG) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "JeusMain.xml";
		} else if (docType == EJB_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "EJBMain.xml";
		} else if (docType == WEB_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "container.xml";
		} else if (docType == JMS_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "jms.xml";
		} else if (docType == REALM_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "file_realm.xml";
		} else if (docType == JEUS_EJB_DD) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + fileName;
		} else if (docType == JEUS_CLIENT_DD) {
			// Client DDs have no fixed location under the node directory, so a whole-directory run
			// cannot place them.
			return "not_defined";
		} else if (docType == JNLP_RSC_CONFIG) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "JNLPServer" + FS + "JNLPMain.xml";
		} else {
			return "not_defined";
		}
	}

	/**
	 * Builds the 4.0 target path; only the system config, web, JMS and realm file names differ
	 * from getOldPath.
	 */
	public String getNewPath(int docType, String engineName, String fileName) {
		if (docType == JEUS_CONFIG) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "JEUSMain.xml";
		} else if (docType == EJB_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "EJBMain.xml";
		} else if (docType == WEB_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "WEBMain.xml";
		} else if (docType == JMS_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + "JMSMain.xml";
		} else if (docType == REALM_MAIN) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "file-realm.xml";
		} else if (docType == JEUS_EJB_DD) {
			return CONFIG_DIR + FS + NODE_NAME + FS + engineName + FS + fileName;
		} else if (docType == JEUS_CLIENT_DD) {
			return "not_defined";
		} else if (docType == JNLP_RSC_CONFIG) {
			return CONFIG_DIR + FS + NODE_NAME + FS + "JNLPServer" + FS + "JNLPMain.xml";
		} else {
			return "not_defined";
		}
	}

	/**
	 * Loads the source file with the converter for the type and saves the result to targetPath
	 * with a fresh converter of the same class. Returns null on success, otherwise a message: the
	 * localized text for a JeusException, else the exception message or its toString when that is
	 * null. An unknown type does nothing and returns null.
	 */
	public String convert(int versionType, int docType, String sourcePath, String targetPath) {
		if (docType == JEUS_CONFIG) {

			JeusSystemConfigConverter sourceConverter = new JeusSystemConfigConverter();
			// Only the loading converter is given setWIO(false); the saving converter keeps its
			// default setting.
			sourceConverter.setWIO(false);
			JeusSystemConfigConverter targetConverter = new JeusSystemConfigConverter();
			JeusSystemConfig valueConfig;
			String msg;

			try {
				valueConfig = (JeusSystemConfig) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			// A load that returns no object is treated as a source that is not in the old format.
			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				// The third argument is passed as true on every save in this method.
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == EJB_MAIN) {

			EJBMainConfigConverter sourceConverter = new EJBMainConfigConverter();
			sourceConverter.setWIO(false);
			EJBMainConfigConverter targetConverter = new EJBMainConfigConverter();
			EJBMainDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (EJBMainDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == WEB_MAIN) {
			WebContainerConfigConverter sourceConverter = new WebContainerConfigConverter();
			sourceConverter.setWIO(false);
			WebContainerConfigConverter targetConverter = new WebContainerConfigConverter();
			WebContainerDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (WebContainerDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				e.printStackTrace();
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				te.printStackTrace();
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}

			// For web configs only, after a successful save the renamed settings whose unit
			// changed from seconds to milliseconds are listed, old name on the left and new
			// element on the right.
			System.out.println("[NOTICE] ---------------------------------------------------------");
			System.out.println("For the following cofiguration of the Web Container, \nthe unit is changed from [sec] to [millisec]. ");
			System.out.println("MonitoringIntval \t\t--> check-thread-pool");
			System.out.println("SessionMonitoringIntval --> check-session");
			System.out.println("DBPoolMonitoringIntval \t--> check-db-connection-pool");
			System.out.println("ReadTimeout \t\t\t--> read-timeout");
			System.out.println("ReconnectTimeout \t\t--> reconnect-timeout");
			System.out.println("MaxIdleTimeSecs \t\t--> max-idle-time");
			System.out.println("MaxAliveTimeWhenequest \t--> max-alive-time");
			System.out.println("ConnectionTimeOutSecs \t--> get-connection-timeout");
			System.out.println("MaxActiveTimeSecs \t\t--> max-active-time");
			System.out.println("MaxIdleTime \t\t\t--> max-idle-time");
			System.out.println("MaxThreadActiveTimeSecs --> max-thread-active-time");
			System.out.println("ShutdownTimeout \t\t--> shutdown-timeout");
			System.out.println("------------------------------------------------------------------");

			// The contexts are then copied out into separate files, one per context group entry
			// and its default virtual host.
			Hashtable contextGroupList = valueConfig.getContextGroupDescriptor();
			Hashtable contextList = null;
			String contextName = null;
			String contextTargetDir = null;
			// The context files go in the target's directory: a target of conf/n1/web/WEBMain.xml
			// with "/" as FS gives conf/n1/web/, so context "shop" is written as
			// conf/n1/web/jeus-web-dd_shop.xml.
			if (targetPath.lastIndexOf(FS) >= 0) {
				contextTargetDir = targetPath.substring(0, targetPath.lastIndexOf(FS)) + FS;
			}
			String contextFullPath = null;

			// With no context groups the web conversion is already complete, so success is
			// returned.
			if (contextGroupList == null) {
				return null;
			}

			Enumeration ctxenum = null;
			ContextGroupDescriptor cgd = null;
			ContextDescriptor ctx = null;
			VirtualHostDescriptor defaultVHDesc = null;

			WIOWEBDescriptorConverter wdConverter = new WIOWEBDescriptorConverter();

			// Only the contexts of each group's default virtual host are read here.
			for (Enumeration cgenum = contextGroupList.elements(); cgenum.hasMoreElements();) {
				cgd = (ContextGroupDescriptor) cgenum.nextElement();
				defaultVHDesc = cgd.getDefaultVirtualHostDescriptor();
				contextList = defaultVHDesc.getContextDescriptors();

				if (contextList == null)
					continue;

				for (ctxenum = contextList.elements(); ctxenum.hasMoreElements();) {
					ctx = (ContextDescriptor) ctxenum.nextElement();
					contextName = ctx.getContextName();

					// The context named DefaultContext gets no file of its own.
					if (contextName.equals("DefaultContext")) {
						continue;
					}

					// Without a separator in targetPath the file name has no directory, so it
					// resolves against the current working directory.
					if (contextTargetDir != null) {
						contextFullPath = contextTargetDir + "jeus-web-dd_" + contextName + ".xml";
					} else {
						contextFullPath = "jeus-web-dd_" + contextName + ".xml";
					}

					// A failed context save is printed and skipped; it does not change the value
					// this method returns.
					try {
						wdConverter.save(new File(contextFullPath), ctx);
					} catch (Exception c2) {
						c2.printStackTrace();
					}
				}
			}
		} else if (docType == JMS_MAIN) {
			JMSDescriptorConverter sourceConverter = new JMSDescriptorConverter();
			sourceConverter.setWIO(false);
			JMSDescriptorConverter targetConverter = new JMSDescriptorConverter();
			JMSDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (JMSDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == REALM_MAIN) {
			FileRealmDescriptorConverter sourceConverter = new FileRealmDescriptorConverter();
			sourceConverter.setWIO(false);
			FileRealmDescriptorConverter targetConverter = new FileRealmDescriptorConverter();
			RealmDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (RealmDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == JEUS_EJB_DD) {
			EJBDescriptorConverter sourceConverter = new EJBDescriptorConverter();
			sourceConverter.setWIO(false);
			EJBDescriptorConverter targetConverter = new EJBDescriptorConverter();
			EJBModDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (EJBModDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == JEUS_CLIENT_DD) {
			ClientContainerDescriptorConverter sourceConverter = new ClientContainerDescriptorConverter();
			sourceConverter.setWIO(false);
			ClientContainerDescriptorConverter targetConverter = new ClientContainerDescriptorConverter();
			ClientContainerDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (ClientContainerDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		} else if (docType == JNLP_RSC_CONFIG) {

			JNLPResourceDescriptorConverter sourceConverter = new JNLPResourceDescriptorConverter();
			sourceConverter.setWIO(false);
			JNLPResourceDescriptorConverter targetConverter = new JNLPResourceDescriptorConverter();
			JNLPResourceDescriptor valueConfig;
			String msg;

			try {
				valueConfig = (JNLPResourceDescriptor) sourceConverter.load(sourcePath);
			} catch (JeusException e) {
				msg = ErrorMsgManager.getLocalizedString(e);
				return msg;
			} catch (Exception e2) {
				e2.printStackTrace();
				msg = e2.getMessage();
				if (msg == null) {
					msg = e2.toString();
				}
				return msg;
			}

			if (valueConfig == null) {
				return "Source Path doesn't contain old version xml";
			}

			try {
				File targetFile = new File(targetPath);
				targetConverter.save(targetFile, valueConfig, true);
			} catch (JeusException te) {
				msg = ErrorMsgManager.getLocalizedString(te);
				return msg;
			} catch (Exception te2) {
				te2.printStackTrace();
				msg = te2.getMessage();
				if (msg == null) {
					msg = te2.toString();
				}
				return msg;
			}
		}

		// Reached after any successful branch and for a type that matches no branch, so null alone
		// does not show that a file was written.
		return null;
	}
}
