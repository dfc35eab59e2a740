/*
 * Holds the log message catalog for a web server control module, as public static constants
 * grouped by component in numbered blocks. Each block's header number names a component, and its
 * suffixed _NN strings name that component's methods. Each message code is a mutable static int
 * paired with a fixed _LEVEL and a _MSG text, some of which carry a {0} argument slot. The static
 * block runs once at class load and passes this class to ErrorMsgManager.init, the only runtime
 * logic here.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Every member is static, so callers read the constants through the class name and never need an
 * instance.
 */
public class JeusMessage_WebtoBLight extends JeusMessage {

	/**
	 * Module tag for the whole catalog; it is fixed, unlike the per-message int codes below.
	 */
	public final static String moduleName = "WebT";

	/* *******************************************
	 * NodeDescriptor MESSAGE METHOD
	 * ******************************************* */
	public final static String _1000 = "NodeDescriptor";
	/**
	 * The string "<init>" is the JVM's own name for a constructor, so this entry stands for the
	 * NodeDescriptor constructor and not for a method of that name.
	 */
	public final static String _1000_01 = "<init>";
	public final static String _1000_02 = "toString";
	public final static String _1000_03 = "getPort";
	public final static String _1000_04 = "validate";
	public final static String _1000_05 = "setNodeName";
	public final static String _1000_06 = "setHthCount";
	public final static String _1000_07 = "setNodePort";
	public final static String _1000_08 = "setPort";
	public final static String _1000_09 = "setJsvPort";
	public final static String _1000_10 = "setSslFlag";
	public final static String _1000_11 = "setSvrCount";
	public final static String _1000_12 = "getNodeName";
	public final static String _1000_13 = "getHthCount";
	public final static String _1000_14 = "getNodePort";
	public final static String _1000_15 = "getJsvPort";
	public final static String _1000_16 = "getSslFlag";
	public final static String _1000_17 = "getSvrCount";

	/* *******************************************
	 * NodeDescriptor MESSAGE CODE
	 * ******************************************* */
	public static int _1001;
	/**
	 * Codes are grouped in blocks of 50 or 100: here 1001 to 1007 belong to the block headed by
	 * 1000, and a code's _LEVEL and _MSG share its number so they can be found together.
	 */
	public final static Level _1001_LEVEL = Level.CONFIG;
	/**
	 * Texts without a {0} slot, like this one, need no arguments when logged.
	 */
	public final static String _1001_MSG = "Node Name is not set";
	public static int _1002;
	public final static Level _1002_LEVEL = Level.CONFIG;
	public final static String _1002_MSG = "HTH Count is not set";
	public static int _1003;
	public final static Level _1003_LEVEL = Level.CONFIG;
	/**
	 * The {0} slot is filled from the first log parameter, so a caller logging this message is
	 * expected to supply one value, such as the node the port belongs to.
	 */
	public final static String _1003_MSG = "{0} : Node port is not set";
	public static int _1004;
	public final static Level _1004_LEVEL = Level.CONFIG;
	public final static String _1004_MSG = "{0} : Port is not set";
	public static int _1005;
	public final static Level _1005_LEVEL = Level.CONFIG;
	public final static String _1005_MSG = "JsvPort is not set";
	public static int _1006;
	public final static Level _1006_LEVEL = Level.CONFIG;
	public final static String _1006_MSG = "SSL Flag is not set";
	public static int _1007;
	public final static Level _1007_LEVEL = Level.CONFIG;
	/**
	 * Last code of the NodeDescriptor block; codes 1008 to 1049 are unused, and the next block
	 * starts at 1050.
	 */
	public final static String _1007_MSG = "SvrCount is not set";

	/* *******************************************
	 * Shmc MESSAGE METHOD
	 * ******************************************* */
	public final static String _1050 = "Shmc";
	/**
	 * Shmc has method-name constants but no message-code block, so nothing here gives it its own
	 * codes, levels or texts.
	 */
	public final static String _1050_01 = "<init>";
	public final static String _1050_02 = "main";
	public final static String _1050_03 = "exit";
	public final static String _1050_04 = "register";
	public final static String _1050_05 = "getPort";
	public final static String _1050_06 = "getNodeName";
	public final static String _1050_07 = "getNodePort";
	public final static String _1050_08 = "getJsvPort";
	public final static String _1050_09 = "getJNINodeName";
	public final static String _1050_10 = "getSSL";
	public final static String _1050_11 = "getSSLFlag";
	public final static String _1050_12 = "getNodeCount";
	public final static String _1050_13 = "getNodeHTH";
	public final static String _1050_14 = "getHTHStatus";
	public final static String _1050_15 = "getHTH";
	public final static String _1050_16 = "getSvrName";
	public final static String _1050_17 = "getSvr";
	public final static String _1050_18 = "getStartspri";
	public final static String _1050_19 = "getStarti";
	public final static String _1050_20 = "getEndi";
	public final static String _1050_21 = "getStatus";
	public final static String _1050_22 = "getSvrStatus";
	public final static String _1050_23 = "getCount";
	public final static String _1050_24 = "getAvg";
	public final static String _1050_25 = "getMaxPro";
	public final static String _1050_26 = "getMinPro";

	/* *******************************************
	 * SvrDescriptor MESSAGE METHOD
	 * ******************************************* */
	public final static String _1100 = "SvrDescriptor";
	/**
	 * SvrDescriptor follows the same numbering as NodeDescriptor, one hundred higher: header 1100,
	 * methods 1100_01 onward, codes from 1101.
	 */
	public final static String _1100_01 = "<init>";
	public final static String _1100_02 = "toString";
	public final static String _1100_03 = "validate";
	public final static String _1100_04 = "getSvrName";
	public final static String _1100_05 = "getStatus";
	public final static String _1100_06 = "getCount";
	public final static String _1100_07 = "getAvg";
	public final static String _1100_08 = "setSvrName";
	public final static String _1100_09 = "setStatus";
	public final static String _1100_10 = "setMinProc";
	public final static String _1100_11 = "setMaxProc";
	public final static String _1100_12 = "setCount";
	public final static String _1100_13 = "setAvg";
	public final static String _1100_14 = "setPosition";
	public final static String _1100_15 = "getMinProc";
	public final static String _1100_16 = "getMaxProc";
	public final static String _1100_17 = "getPosition";

	/* *******************************************
	 * SvrDescriptor MESSAGE CODE
	 * ******************************************* */
	public static int _1101;
	/**
	 * Levels are fixed here per code, so a logger set to CONFIG or finer shows the first four
	 * SvrDescriptor codes.
	 */
	public final static Level _1101_LEVEL = Level.CONFIG;
	public final static String _1101_MSG = "Server Name is not set";
	public static int _1102;
	public final static Level _1102_LEVEL = Level.CONFIG;
	public final static String _1102_MSG = "{0} : STATUS is not set";
	public static int _1103;
	public final static Level _1103_LEVEL = Level.CONFIG;
	public final static String _1103_MSG = "MinProc is not set";
	public static int _1104;
	public final static Level _1104_LEVEL = Level.CONFIG;
	public final static String _1104_MSG = "MaxProc is not set";
	public static int _1105;
	/**
	 * Count and AVG use FINER, a lower level than the other SvrDescriptor codes, so a logger at
	 * CONFIG shows codes 1101 to 1104 but drops 1105 and 1106.
	 */
	public final static Level _1105_LEVEL = Level.FINER;
	public final static String _1105_MSG = "Count is not set";
	public static int _1106;
	public final static Level _1106_LEVEL = Level.FINER;
	public final static String _1106_MSG = "AVG is not set";

	/* *******************************************
	 * SvrDescriptors MESSAGE METHOD
	 * ******************************************* */
	public final static String _1150 = "SvrDescriptors";
	/**
	 * SvrDescriptors has method names only; it defines no codes of its own.
	 */
	public final static String _1150_01 = "<init>";
	public final static String _1150_02 = "initialize";
	public final static String _1150_03 = "update";
	public final static String _1150_04 = "getSvrCount";
	public final static String _1150_05 = "getSvrInfo";
	public final static String _1150_06 = "getAllSvr";

	/* *******************************************
	 * SvrNameNotFoundException MESSAGE METHOD
	 * ******************************************* */
	public final static String _1200 = "SvrNameNotFoundException";
	/**
	 * The single method entry for SvrNameNotFoundException is its constructor.
	 */
	public final static String _1200_01 = "<init>";

	/* *******************************************
	 * SvrNameNotFoundException MESSAGE CODE
	 * ******************************************* */
	public static int _1201;
	public final static Level _1201_LEVEL = Level.FINEST;
	/**
	 * FINEST is the lowest standard level, so this text appears only when logging is fully verbose
	 * for the logger in use.
	 */
	public final static String _1201_MSG = "{0} : Server Name is not exist";

	/* *******************************************
	 * WebServerProxy MESSAGE METHOD
	 * ******************************************* */
	public final static String _1250 = "WebServerProxy";
	/**
	 * The WebServerProxy method names reappear, with others, under WebServerProxyImpl at 1300 but
	 * with different numbers, so each block's numbering stands alone.
	 */
	public final static String _1250_01 = "<init>";
	public final static String _1250_02 = "getSvrCount";
	public final static String _1250_03 = "getSvrInfo";
	public final static String _1250_04 = "getAllSvr";
	public final static String _1250_05 = "getNodeDescriptor";
	public final static String _1250_06 = "isRunning";

	/* *******************************************
	 * WebServerProxyImpl MESSAGE METHOD
	 * ******************************************* */
	public final static String _1300 = "WebServerProxyImpl";
	/**
	 * This block's method names run from 1300_01 to 1300_20; the suffix is a two-digit position
	 * within the block, not a global index.
	 */
	public final static String _1300_01 = "<init>";
	public final static String _1300_02 = "exit";
	public final static String _1300_03 = "initialize";
	public final static String _1300_04 = "getSvrCount";
	public final static String _1300_05 = "getSvrInfo";
	public final static String _1300_06 = "getAllSvr";
	public final static String _1300_07 = "getNodeDescriptor";
	public final static String _1300_08 = "isRunning";
	public final static String _1300_09 = "down";
	public final static String _1300_10 = "isWorking";
	public final static String _1300_11 = "jniwsboot";
	public final static String _1300_12 = "jniwsdown";
	public final static String _1300_13 = "jnidown";
	public final static String _1300_14 = "jnisvrboot";
	public final static String _1300_15 = "jnisvrdown";
	public final static String _1300_16 = "wsboot";
	public final static String _1300_17 = "wsdown";
	public final static String _1300_18 = "svrboot";
	public final static String _1300_19 = "svrdown";
	public final static String _1300_20 = "boot";


	/* *******************************************
	 * WebServerProxyImpl MESSAGE CODE
	 * ******************************************* */
	public static int _1301;
	/**
	 * All five WebServerProxyImpl codes are FINEST, so they stay silent unless the logger is at
	 * its most verbose setting.
	 */
	public final static Level _1301_LEVEL = Level.FINEST;
	public final static String _1301_MSG = "exist already instance";
	public static int _1302;
	public final static Level _1302_LEVEL = Level.FINEST;
	public final static String _1302_MSG = "fail to create WebServer MBean";
	public static int _1303;
	public final static Level _1303_LEVEL = Level.FINEST;
	/**
	 * Like the other {0} texts, 1303 to 1305 expect one log parameter, placed before the fixed
	 * wording.
	 */
	public final static String _1303_MSG = "{0} : is not booted";
	public static int _1304;
	public final static Level _1304_LEVEL = Level.FINEST;
	public final static String _1304_MSG = "{0} : fail to down";
	public static int _1305;
	public final static Level _1305_LEVEL = Level.FINEST;
	public final static String _1305_MSG = "{0} : fail to unbind";

	/* *******************************************
	 * WSConfigGenerator MESSAGE METHOD
	 * ******************************************* */
	public final static String _1400 = "WSConfigGenerator";
	public final static String _1400_01 = "<init>";
	public final static String _1400_02 = "main";
	/**
	 * Kept as a method name exactly as written, like the other entries in this block.
	 */
	public final static String _1400_03 = "class$";
	public final static String _1400_04 = "getTypeName";
	public final static String _1400_05 = "wscflCompile";
	public final static String _1400_06 = "recursiveJAXB";
	public final static String _1400_07 = "isValidGetTypeMethod";
	public final static String _1400_08 = "isValidIsSetMethod";
	public final static String _1400_09 = "checkIsSetMethod";
	public final static String _1400_10 = "checkMetadataMethod";
	public final static String _1400_11 = "compareIsSetMethod";
	public final static String _1400_12 = "compareMetadataMethod";
	public final static String _1400_13 = "isValidMetadataMethod";
	public final static String _1400_14 = "unset";


	/* *******************************************
	 * WSConfigGenerator MESSAGE CODE
	 * ******************************************* */
	public static int _1401;
	/**
	 * The only SEVERE level in this catalog, so it is the code most likely to pass default logger
	 * filtering.
	 */
	public final static Level _1401_LEVEL = Level.SEVERE;
	public final static String _1401_MSG = "'jeus.home' propery is undefined";
	public static int _1402;
	public final static Level _1402_LEVEL = Level.FINEST;
	/**
	 * Messages 1402 to 1404 differ only in the step and file they name, which lets a reader of the
	 * log tell which stage failed.
	 */
	public final static String _1402_MSG = "fail to create wsconfig(WebtoB binary configuration file)";
	public static int _1403;
	public final static Level _1403_LEVEL = Level.FINEST;
	public final static String _1403_MSG = "fail to compile wsconfig.m(WebtoB configuration file)";
	public static int _1404;
	public final static Level _1404_LEVEL = Level.FINEST;
	public final static String _1404_MSG = "fail to create wsconfig.m(WebtoB configuration file)";
	public static int _1405;
	public final static Level _1405_LEVEL = Level.FINEST;
	/**
	 * Here {0} is filled with the name of the method that could not be invoked.
	 */
	public final static String _1405_MSG = "fail to invoke method : {0}";

	/* *******************************************
	 * WebtobControlInJava MESSAGE CODE
	 * ******************************************* */
	public static int _1500;
	/**
	 * This block's header number is an int code with its own level and text, unlike the other
	 * blocks, whose header is a String component name.
	 */
	public final static Level _1500_LEVEL = Level.WARNING;
	public final static String _1500_MSG = "WEBTOBDIR is not set, WebtoB cannot be booted";
	public static int _1501;
	public final static Level _1501_LEVEL = Level.WARNING;
	public final static String _1501_MSG = "fail to run wsboot";
	public static int _1502;
	public final static Level _1502_LEVEL = Level.FINE;
	/**
	 * Success messages 1502 and 1505 use FINE, while the failure codes in this block use WARNING,
	 * so default logging shows failures but not successes.
	 */
	public final static String _1502_MSG = "WebtoB is booted";
	public static int _1503;
	public final static Level _1503_LEVEL = Level.WARNING;
	public final static String _1503_MSG = "WEBTOBDIR is not set, WebtoB cannot be shut down";
	public static int _1504;
	public final static Level _1504_LEVEL = Level.WARNING;
	public final static String _1504_MSG = "fail to run wsdown";
	public static int _1505;
	public final static Level _1505_LEVEL = Level.FINE;
	public final static String _1505_MSG = "WebtoB is shut down";
	public static int _1506;
	public final static Level _1506_LEVEL = Level.WARNING;
	/**
	 * The last code of the catalog; its {0} takes the exit code of the command that ended.
	 */
	public final static String _1506_MSG = "the WebtoB command ended with exit code {0}";
	static {
		// Runs once, when the class is first loaded, before any constant here is read through it;
		// the int codes hold 0 unless something assigns them, and this call is the only code here
		// that receives the class to do so.
		ErrorMsgManager.init(JeusMessage_WebtoBLight.class);
	}
}
