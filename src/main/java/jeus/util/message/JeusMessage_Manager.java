/*
 * Holds the manager module's message catalog. Each message has three fields that share a stem,
 * such as MGR_4, MGR_4_LEVEL and MGR_4_MSG: an int id, a java.util.logging Level, and a text whose
 * {0}, {1} markers are numbered by argument position. The id ints have no initializer, so they
 * read 0 until the static block at the end passes this class to ErrorMsgManager.init during class
 * initialization. Every Level and text is set by its own initializer, and those run before that
 * call. Nothing here creates instances, so all use goes through the static fields.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;

/**
 * Declares only static members and one static initializer, so the class holds no per-instance
 * state. Its entries are read as static fields and are never reached through an object.
 */
public class JeusMessage_Manager extends JeusMessage
{
	/**
	 * A string literal, so it is a compile-time constant. Classes that read it get the value
	 * compiled into their own code, and that read alone does not run this class's static block.
	 * Its value matches the prefix of the first block of stems below. Later stems drop that
	 * prefix, so it does not hold for every entry.
	 */
	public static final String moduleName = "MGR";

	/**
	 * Each id is a public, non-final static int with no initializer, so it starts at 0. Any read
	 * from another class first triggers this class's initialization, which runs the static block,
	 * so outside readers never see the pre-init 0 unless they run during that initialization. A
	 * final field with no initializer would have to be assigned in this class's own static
	 * initializer, so the ids cannot simply be made final.
	 */
	public static int MGR_1;
	/**
	 * Level constants are objects, not compile-time constants. Reading MGR_1_LEVEL from another
	 * class therefore initializes this class, unlike reading MGR_1_MSG. SEVERE has the value 1000,
	 * so a logger with any threshold up to SEVERE publishes this entry.
	 */
	public static final Level MGR_1_LEVEL =  Level.SEVERE;
	/**
	 * Usage text with no placeholders. MGR_38_MSG embeds it as well, so editing this literal also
	 * changes that message. Because it is a compile-time constant, classes that print it hold
	 * their own copy and must be recompiled to pick up an edit.
	 */
	public static final String MGR_1_MSG =
        "jeusadmin [-version | -licensedue | [ | -verbose] nodename]";

	public static int MGR_2;
	public static final Level MGR_2_LEVEL =  Level.SEVERE;
	/**
	 * One of the plain entries: no placeholders, so the text is the same whatever the caller
	 * passes.
	 */
	public static final String MGR_2_MSG =
        "jeus.home must be set";

	public static int MGR_3;
	public static final Level MGR_3_LEVEL =  Level.SEVERE;
	public static final String MGR_3_MSG =
        "fail to initailize Logger";

	public static int MGR_4;
	public static final Level MGR_4_LEVEL =  Level.SEVERE;
	/**
	 * Has one positional marker. With the argument "node1" the text reads "fail to connect node1".
	 */
	public static final String MGR_4_MSG =
        "fail to connect {0}";

	public static int MGR_5;
	public static final Level MGR_5_LEVEL =  Level.INFO;
	/**
	 * Same text as MGR_23_MSG and MGR_26_MSG, but a separate id and level field. Each can be
	 * logged, filtered or reworded on its own, and editing one leaves the other two unchanged.
	 */
	public static final String MGR_5_MSG =
        "{0} down successful";

	public static int MGR_6;
	/**
	 * INFO is 800. A logger whose threshold is WARNING (900) drops this success entry, while the
	 * matching failure entry MGR_7 at SEVERE (1000) still passes.
	 */
	public static final Level MGR_6_LEVEL =  Level.INFO;
	public static final String MGR_6_MSG =
        "{0} jeusexit successful";

	public static int MGR_7;
	public static final Level MGR_7_LEVEL =  Level.SEVERE;
	/**
	 * Failure counterpart of MGR_6. MGR_28_MSG has the same text under its own id.
	 */
	public static final String MGR_7_MSG =
        "{0} jeusexit failed";

	public static int MGR_8;
	public static final Level MGR_8_LEVEL =  Level.SEVERE;
	/**
	 * Same text as MGR_29_MSG. The entries differ only in stem, so a caller picks one by name, not
	 * by wording.
	 */
	public static final String MGR_8_MSG =
        "{0} down failed";

	public static int MGR_9;
	public static final Level MGR_9_LEVEL =  Level.SEVERE;
	/**
	 * No placeholder, so this text does not say which request was involved. _233_MSG has
	 * near-identical wording at INFO rather than SEVERE.
	 */
	public static final String MGR_9_MSG =
        "a problem in handling request";

	public static int MGR_10;
	public static final Level MGR_10_LEVEL =  Level.SEVERE;
	public static final String MGR_10_MSG =
        "Fail to initialize Jeus Security Manager";

	public static int MGR_11;
	public static final Level MGR_11_LEVEL =  Level.SEVERE;
	public static final String MGR_11_MSG =
        "fail to get stdin";

	public static int MGR_12;
	public static final Level MGR_12_LEVEL =  Level.INFO;
	/**
	 * With the argument "Start" the text becomes "Start Jeus Manager Controller". The marker comes
	 * first, so the argument decides how the sentence opens.
	 */
	public static final String MGR_12_MSG =
        "{0} Jeus Manager Controller";

	public static int MGR_13;
	public static final Level MGR_13_LEVEL =  Level.SEVERE;
	/**
	 * The marker sits inside square brackets, so an empty-string argument still shows as "[]" and
	 * stays visible in the output.
	 */
	public static final String MGR_13_MSG =
        "fail to get a command : [{0}]";

	public static int MGR_14;
	/**
	 * Used as a record level, OFF carries Integer.MAX_VALUE and is above every threshold. A record
	 * at this level passes every logger threshold except a logger whose own level is OFF, which
	 * logs nothing. This lets the help text through where INFO or FINE records would be filtered.
	 */
	public static final Level MGR_14_LEVEL =  Level.OFF;
	/**
	 * Built by concatenating StringUtil.lineSeparator, so the text uses whatever line break that
	 * field holds. If that field is not a compile-time constant, the whole text is computed during
	 * class initialization. Most command blocks are followed by a second separator, which leaves
	 * an empty line, and the text ends with a separator. In Java source, \' gives a plain ' and \\
	 * gives one backslash, so the example paths print with single backslashes.
	 */
	public static final String MGR_14_MSG =
        "jeusadmin commands"+	StringUtil.lineSeparator+
        " - allenglist : get a list of all working engines"+	StringUtil.lineSeparator+
	    StringUtil.lineSeparator+
	    " - boot [-all] : boot Jeus Manager"+	StringUtil.lineSeparator+
	    "    option> -all : boot all Jeus Manager in the JeusMain.xml"+	StringUtil.lineSeparator+
		  StringUtil.lineSeparator+
        " - down : down JeusServer"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - downeng [engine name] : down the engine"+	StringUtil.lineSeparator+
        "    ex> downeng alpha_ejb_engine1 -> down alpha_ejb_engine1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - downcon [|ALL |container_name |-node node_name] : down the container"+	StringUtil.lineSeparator+
        "    option> -node : down all containers in the node"+	StringUtil.lineSeparator+
        "            ALL : all containers running in the node, including backup containers"+	StringUtil.lineSeparator+
        "    ex> downcon alpha_container1 -> down alpha_container1"+	StringUtil.lineSeparator+
        "        downcon -node alpha -> down all containers in the alpha node"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - downenggr node_name : the same operation with downcon -node node_name"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - englist [container name] : get a list of working engines in the container"+	StringUtil.lineSeparator+
        "    ex> englist alpha_container1 -> get the list of the engines in alpha_container1 container"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - conlist [node name] : get a list of working containers in the node"+	StringUtil.lineSeparator+
        "    ex> conlist alpha -> get the list of the containers in alpha node"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - jeusexit : exit Jeus Manager"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - ftp [source] [ftpRoot:/destination] : ftp \'source\' file to \'specified ftp root\'/\'destination\'"+	StringUtil.lineSeparator+
        "    ftpRoot : jeus ( = $JeusHome) , ear ( = $webhome), servlet ( = $ServletHome)"+	StringUtil.lineSeparator+
        "    ex> ftp d:\\dir1\\a.dat jeus:/temp/b.dat -> ftp d:\\dir1\\a.dat of the local node to $JeusHome/temp/b.dat in alpha node"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - rftp [ftpRoot:/source] [destination] : ftp \'specified ftp root\'/\'source\' file to \'destination\'"+	StringUtil.lineSeparator+
        "    ftpRoot : jeus ( = $JeusHome) , ear ( = $webhome), servlet ( = $ServletHome)"+	StringUtil.lineSeparator+
        "    ex> rftp jeus:/temp/b.dat d:\\dir1\\a.dat -> ftp $JeusHome/temp/b.dat of alpha node to d:\\dir1\\a.dat in the local node"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - [allnodelist | grlist] : get all node names described in the JeusMain.xml"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - nodelist : get a list of alive nodes"+	StringUtil.lineSeparator+
		  StringUtil.lineSeparator+
        " - pidlist : get a list of Process IDs of all working engines"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - starteng [engine name] : start the engine"+	StringUtil.lineSeparator+
        "    ex> starteng alpha_ejb_engine1 -> start alpha_ejb_engine1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - startcon [container name] : start the container"+	StringUtil.lineSeparator+
        "    ex> startcon alpha_container1 -> start alpha_container1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - applist [-con container_name] [-mod module_type] [-a] [-r] [module_name] : get a list of working application in the group"+	StringUtil.lineSeparator+
        "    ex> applist -con beta_container1 -> get the list of the applications in beta_container1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - distribute [ [-node node_name] [-con container_name] [-f] [-per] [-isolated] [-keep] "+	StringUtil.lineSeparator+
		"      [-absolute-path path] [-writeAppDD] [-class-ftp-unit JAR|CLASS] [-auto] "+	StringUtil.lineSeparator+
        "      [module_name] ] | [-n alias_name] : distribute J2EE module"+	StringUtil.lineSeparator+
        "    ex> distribute petstore -> distribute petstore module"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - start [-con container_name] [-mod module_type] [-a] [-r] [module_name] : start modules"+	StringUtil.lineSeparator+
        "    ex> start -con beta_container1 petstore -> start perstore application in beta_container1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - stop [-con container_name] [-mod module_type] [-a] [-r] [module_name] : stop modules"+	StringUtil.lineSeparator+
        "    ex> stop -con beta_container1 petstore -> stop perstore application in beta_container1"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - reload [-con container_name] [-mod module_type] [-a] [-r] [-f] [module_name] : reload J2EE module"+	StringUtil.lineSeparator+
        "    ex> reload petstore -> reload petstore module"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - deploy [  [[-node node_name] [-con container_name] [-cg contextGroup [-vh virtualhost[;virtualhost]] ] [-f] [-isolated] [-keep] [-per] [-writeAppDD]"+	StringUtil.lineSeparator+
        "              [-class-ftp-unit JAR|CLASS] [-auto] [-jeus-ejb-dd jeus_dd_path] [-ejb-jar standard_dd_path]] [[-absolute-path path]|[module_name|[as name]]] ] | "+	StringUtil.lineSeparator+
        "          [ [[-node node_name] [-con container_name] [-cg contextGroup [-vh virtualhost[;virtualhost]] ] [-f] [-isolated] [-keep] [-writeAppDD]"+	StringUtil.lineSeparator+
		"             [-class-ftp-unit JAR|CLASS] [-auto] [-jeus-ejb-dd jeus_dd_path] [-ejb-jar standard_dd_path] ] [-n name] ] : deploy J2EE module"+	StringUtil.lineSeparator+
        "    Note : [-n name] option is applied to modules registered in JEUSMain.xml"+	StringUtil.lineSeparator+
        "    ex> deploy petstore -> deploy petstore module"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - undeploy [[-con container_name] [-mod module_type] [-per] [-force] [-a] [-r] [module_name]] | [ -n name] "+	StringUtil.lineSeparator+
        "      : undeploy J2EE module"+	StringUtil.lineSeparator+
        "    ex> undeploy petstore -> undeploy petstore module"+	StringUtil.lineSeparator+
        StringUtil.lineSeparator+
		" - loglevel [[-node node_name] |[-con container_name]] [-set-handler] [-f] logger_name [handler_name] [new_level]"+	StringUtil.lineSeparator+
        "      : set level of a logger or a handler"+	StringUtil.lineSeparator+
        "    ex> loglevel -con beta_container1 jeus.ejb INFO -> set level of ejb logger in beta_container1 to INFO"+	StringUtil.lineSeparator+
			  StringUtil.lineSeparator+
        " - reconfig [datasource name] [ |-all] : reconfig all of datasource"+	StringUtil.lineSeparator+
        "    ex> reconfig datasource1 -all"+	StringUtil.lineSeparator+
        " - webtinfo [nodeName]"+	StringUtil.lineSeparator+
        " - webtinfo [-i interval] [-k count]"+	StringUtil.lineSeparator+
		" - webtinfo container_name [-i interval] [-k count]"+	StringUtil.lineSeparator+
        " - webtinfo container_name -i interval -k count connection_pool_name"+	StringUtil.lineSeparator+
        "    ex> webtinfo"+	StringUtil.lineSeparator+
        "    ex> webtinfo node_name"+	StringUtil.lineSeparator+
        "    ex> webtinfo -i interval -k count"+	StringUtil.lineSeparator+
        "    ex> webtinfo container_name -i interval -k count"+	StringUtil.lineSeparator+
        "    ex> webtinfo container_name -i interval -k count connection_pool_name"+	StringUtil.lineSeparator+
		" - webtreconfig [-c container_name] [-w webt_name] [-all] : reconfig webt pool info"+	StringUtil.lineSeparator+
        "    ex> webtreconfig -c container_name -all"+	StringUtil.lineSeparator+
        "    ex> webtreconfig -w webt_name -all"+	StringUtil.lineSeparator+
        "    ex> webtreconfig -c container_name -w webt_name"+	StringUtil.lineSeparator+
        " - webtshrink [-c container_name] [-w webt_name] [-all] : webtshrink webt pool "+	StringUtil.lineSeparator+
        "    ex> webtshrink -c container_name -all"+	StringUtil.lineSeparator+
        "    ex> webtshrink -w webt_name -all"+	StringUtil.lineSeparator+
        "    ex> webtshrink -c container_name -w webt_name"+	StringUtil.lineSeparator+
        " - webtdetailinfo [container_name] [webt_name] [-i interval] [-k num] : get address and port of webtconnection"+	StringUtil.lineSeparator+
        "    ex> webtdetailinfo container_name webt_name"+	StringUtil.lineSeparator+
        " - jndi [-con container_name] jndiName : print information for the jndi entry"+	StringUtil.lineSeparator+
        "    ex> jndi -con node_container1 jdbc/DB1"+	StringUtil.lineSeparator+
        " - jndilist [-con container_name] [contextName] : print list of entries in the context"+	StringUtil.lineSeparator+
        "    ex> jndilist jdbc" +	StringUtil.lineSeparator;

	public static int MGR_15;
	public static final Level MGR_15_LEVEL =  Level.SEVERE;
	/**
	 * Same text as _385_MSG, under another id.
	 */
	public static final String MGR_15_MSG =
        "Improper command";

	public static int MGR_16;
	public static final Level MGR_16_LEVEL =  Level.SEVERE;
	/**
	 * Near-duplicate of MGR_17_MSG. The two differ only in wording and capitalization, so grepping
	 * logs for one text will miss the other.
	 */
	public static final String MGR_16_MSG =
		"Login failed from the server";

	public static int MGR_17;
	public static final Level MGR_17_LEVEL =  Level.SEVERE;
	public static final String MGR_17_MSG =
        "login failed";

	public static int MGR_18;
	public static final Level MGR_18_LEVEL =  Level.SEVERE;
	/**
	 * The marker is expected to carry the offending option. With "-x" the text is "Illegal option
	 * : -x".
	 */
	public static final String MGR_18_MSG =
        "Illegal option : {0}";

	public static int MGR_19;
	public static final Level MGR_19_LEVEL =  Level.INFO;
	/**
	 * With "node1" the text is "node1 boot done". MGR_21_MSG is the failure form with the same
	 * single argument.
	 */
	public static final String MGR_19_MSG =
        "{0} boot done";

	public static int MGR_20;
	public static final Level MGR_20_LEVEL =  Level.SEVERE;
	public static final String MGR_20_MSG =
        "Improper options";

	public static int MGR_21;
	public static final Level MGR_21_LEVEL =  Level.SEVERE;
	public static final String MGR_21_MSG =
        "{0} boot failed";

	public static int MGR_22;
	public static final Level MGR_22_LEVEL =  Level.INFO;
	/**
	 * Ends with a colon and no line separator, so anything printed right after it continues on the
	 * same line.
	 */
	public static final String MGR_22_MSG =
        "Do you really want to down whole JEUS? (y : n):";

	public static int MGR_23;
	public static final Level MGR_23_LEVEL =  Level.INFO;
	public static final String MGR_23_MSG =
        "{0} down successful";

	public static int MGR_24;
	public static final Level MGR_24_LEVEL =  Level.INFO;
	public static final String MGR_24_MSG =
        "{0} jeusexit successful";

	public static int MGR_25;
	public static final Level MGR_25_LEVEL =  Level.SEVERE;
	public static final String MGR_25_MSG =
        "exit failed";

	public static int MGR_26;
	public static final Level MGR_26_LEVEL =  Level.INFO;
	public static final String MGR_26_MSG =
        "{0} down successful";

	public static int MGR_27;
	public static final Level MGR_27_LEVEL =  Level.SEVERE;
	public static final String MGR_27_MSG =
        "down failed";

	public static int MGR_28;
	public static final Level MGR_28_LEVEL =  Level.SEVERE;
	public static final String MGR_28_MSG =
        "{0} jeusexit failed";

	public static int MGR_29;
	public static final Level MGR_29_LEVEL =  Level.SEVERE;
	public static final String MGR_29_MSG =
        "{0} down failed";

	public static int MGR_30;
	public static final Level MGR_30_LEVEL =  Level.INFO;
	/**
	 * Adds the word "engine" after the argument. With "ejb1" the text is "ejb1 engine down
	 * successful".
	 */
	public static final String MGR_30_MSG =
        "{0} engine down successful";

	public static int MGR_31;
	public static final Level MGR_31_LEVEL =  Level.SEVERE;
	public static final String MGR_31_MSG =
        "{0} engine down failed";

	public static int MGR_32;
	public static final Level MGR_32_LEVEL =  Level.SEVERE;
	/**
	 * The Level is set per entry and is not derived from the wording. This text reports success at
	 * SEVERE, so it passes thresholds that drop the INFO success entries above it.
	 */
	public static final String MGR_32_MSG =
        "{0} container down successful";

	public static int MGR_33;
	public static final Level MGR_33_LEVEL =  Level.SEVERE;
	public static final String MGR_33_MSG =
        "{0} container down failed";

	public static int MGR_34;
	public static final Level MGR_34_LEVEL =  Level.SEVERE;
	/**
	 * Brackets around the marker keep an empty container name visible as "[]". _132_MSG and
	 * _146_MSG carry similar wording at other levels or casing.
	 */
	public static final String MGR_34_MSG =
        "Container [{0}] does not exist";

	public static int MGR_35;
	public static final Level MGR_35_LEVEL =  Level.INFO;
	public static final String MGR_35_MSG =
        "There is no remained engine, try to down container {0}";

	public static int MGR_36;
	public static final Level MGR_36_LEVEL =  Level.INFO;
	/**
	 * The argument is expected to be the node name. With "alpha" the text is "all containers in
	 * the node alpha are down successful".
	 */
	public static final String MGR_36_MSG =
        "all containers in the node {0} are down successful";

	public static int MGR_37;
	public static final Level MGR_37_LEVEL =  Level.SEVERE;
	public static final String MGR_37_MSG =
        "all containers in the node {0} are NOT down, failed";

	public static int MGR_38;
	public static final Level MGR_38_LEVEL =  Level.SEVERE;
	/**
	 * Both operands are compile-time constants, so the result is a constant too. The literal \n
	 * gives a line feed on every platform, while MGR_14_MSG uses StringUtil.lineSeparator. The
	 * text is "Please set node name", a line feed, then the whole of MGR_1_MSG.
	 */
	public static final String MGR_38_MSG =
        "Please set node name\n"+
        MGR_1_MSG;

	public static int MGR_39;
	public static final Level MGR_39_LEVEL =  Level.SEVERE;
	public static final String MGR_39_MSG =
        "Illegal command : {0}";

	public static int MGR_40;
	public static final Level MGR_40_LEVEL =  Level.SEVERE;
	/**
	 * The \' escapes produce plain apostrophes. The three roots listed match the ftpRoot values
	 * described for the ftp and rftp commands in MGR_14_MSG.
	 */
	public static final String MGR_40_MSG =
        "Destination root must be one of \'jeus:/\', \'ear:/\', and \'servlet:/\'";

	public static int MGR_41;
	public static final Level MGR_41_LEVEL =  Level.INFO;
	/**
	 * Two markers: {0} is the source and {1} is the destination. With ("a.dat",
	 * "jeus:/temp/b.dat") the text is "a.dat -> jeus:/temp/b.dat ftp successful".
	 */
	public static final String MGR_41_MSG =
        "{0} -> {1} ftp successful";

	public static int MGR_42;
	public static final Level MGR_42_LEVEL =  Level.SEVERE;
	public static final String MGR_42_MSG =
        "{0} -> {1} ftp failed";

	public static int MGR_43;
	public static final Level MGR_43_LEVEL =  Level.INFO;
	/**
	 * Same two-argument order as MGR_41. There is no rftp failure entry in this block, and
	 * _290_MSG reports rftp failure with the same source-then-destination order.
	 */
	public static final String MGR_43_MSG =
        "{0} -> {1} rftp successful";

	public static int MGR_44;
	public static final Level MGR_44_LEVEL =  Level.INFO;
	public static final String MGR_44_MSG =
        "{0} engine started successful";

	public static int MGR_45;
	public static final Level MGR_45_LEVEL =  Level.SEVERE;
	public static final String MGR_45_MSG =
        "{0} engine start failed";

	public static int MGR_46;
	public static final Level MGR_46_LEVEL =  Level.INFO;
	public static final String MGR_46_MSG =
        "{0} container started successful";

	public static int MGR_47;
	public static final Level MGR_47_LEVEL =  Level.SEVERE;
	public static final String MGR_47_MSG =
        "{0} container start failed";

	public static int MGR_48;
	public static final Level MGR_48_LEVEL =  Level.SEVERE;
	public static final String MGR_48_MSG =
        "Invalid License";

	public static int MGR_49;
	public static final Level MGR_49_LEVEL =  Level.SEVERE;
	/**
	 * A single word with no marker, so it reads as a value rather than a sentence. Its level is
	 * SEVERE like the other license entries around it.
	 */
	public static final String MGR_49_MSG =
        "Unlimited";

	public static int MGR_50;
	public static final Level MGR_50_LEVEL =  Level.SEVERE;
	public static final String MGR_50_MSG =
        "-licensedue is not supported in WebToB";

	public static int MGR_51;
	public static final Level MGR_51_LEVEL =  Level.SEVERE;
	public static final String MGR_51_MSG =
        "License Expired";

	public static int MGR_52;
	public static final Level MGR_52_LEVEL =  Level.SEVERE;
	/**
	 * With 30 as the argument the text is "30 days left".
	 */
	public static final String MGR_52_MSG =
        "{0} days left";

    /**
     * This block uses space indentation instead of tabs. Indentation has no effect on the fields
     * or their values.
     */
    public static int MGR_53;
    public static final Level MGR_53_LEVEL = Level.SEVERE;
    public static final String MGR_53_MSG =
        "fail to initialize RMISocketFactory";

    public static int MGR_54;
    public static final Level MGR_54_LEVEL = Level.SEVERE;
    public static final String MGR_54_MSG =
        "The path of the application type should be specified";

    public static int MGR_55;
    public static final Level MGR_55_LEVEL = Level.SEVERE;
    /**
     * {0} names the kind of path and {1} the path itself. With ("descriptor", "conf/a.xml") the
     * text is "The descriptor should be an absolute path : conf/a.xml".
     */
    public static final String MGR_55_MSG =
        "The {0} should be an absolute path : {1}";

    public static int MGR_56;
    public static final Level MGR_56_LEVEL = Level.SEVERE;
    public static final String MGR_56_MSG =
        "The deployment target should be specified";

    public static int MGR_57;
    public static final Level MGR_57_LEVEL = Level.SEVERE;
    public static final String MGR_57_MSG =
        "The uri of the ejb component should be specified";

    public static int MGR_58;
    public static final Level MGR_58_LEVEL = Level.SEVERE;
    public static final String MGR_58_MSG =
        "Fail to unmarshal XML descriptor";

    public static int MGR_59;
    public static final Level MGR_59_LEVEL = Level.SEVERE;
    public static final String MGR_59_MSG =
        "Fail to marshal XML descriptor";

	public static int MGR_60;
	public static final Level MGR_60_LEVEL =  Level.SEVERE;
	public static final String MGR_60_MSG =
        "fail to set a default environment";

	public static int MGR_61;
	/**
	 * CONFIG is 700, below INFO. A logger left at an INFO threshold drops this entry and the other
	 * CONFIG start-up notices, such as MGR_63 and MGR_68.
	 */
	public static final Level MGR_61_LEVEL =  Level.CONFIG;
	public static final String MGR_61_MSG =
        "User Logger started";

	public static int MGR_62;
	public static final Level MGR_62_LEVEL =  Level.SEVERE;
	public static final String MGR_62_MSG =
        "fail to get configuration information";

	public static int MGR_63;
	public static final Level MGR_63_LEVEL =  Level.CONFIG;
	public static final String MGR_63_MSG =
        "Container security manager created and started";

	public static int MGR_64;
	/**
	 * WARNING (900) sits between the INFO notices and the SEVERE failures. This entry passes a
	 * WARNING threshold that drops the CONFIG notice MGR_63 reporting a normal start.
	 */
	public static final Level MGR_64_LEVEL =  Level.WARNING;
	public static final String MGR_64_MSG =
        "Container security manager stopped by descriptor (security is disabled)";

	public static int MGR_65;
	public static final Level MGR_65_LEVEL =  Level.SEVERE;
	public static final String MGR_65_MSG =
        "Error while installing the security manager";

	public static int MGR_66;
	public static final Level MGR_66_LEVEL =  Level.SEVERE;
	public static final String MGR_66_MSG =
        "fail to initiate jmx manager";

	public static int MGR_67;
	public static final Level MGR_67_LEVEL =  Level.SEVERE;
	public static final String MGR_67_MSG =
        "fail to initialize J2EEServer MBean";

	public static int MGR_68;
	public static final Level MGR_68_LEVEL =  Level.CONFIG;
	/**
	 * The marker is the container name. With "c1" the text is "JMXManager is started for the
	 * container c1".
	 */
	public static final String MGR_68_MSG =
        "JMXManager is started for the container {0}";

	public static int MGR_69;
	public static final Level MGR_69_LEVEL =  Level.SEVERE;
	public static final String MGR_69_MSG =
        "fail to start transaction manager";

	public static int MGR_70;
	public static final Level MGR_70_LEVEL =  Level.SEVERE;
	public static final String MGR_70_MSG =
        "fail to initiate scheduler";

	public static int MGR_71;
	public static final Level MGR_71_LEVEL =  Level.SEVERE;
	public static final String MGR_71_MSG =
        "fail to start engine {0}";

	/**
	 * From this stem on, names drop the MGR_ prefix and use an underscore plus the number. Callers
	 * must use the exact field names; the numbers continue the earlier sequence but the names do
	 * not.
	 */
	public static int _72;
	public static final Level _72_LEVEL =  Level.SEVERE;
	public static final String _72_MSG =
        "no engine is successfully started";

	public static int _73;
	public static final Level _73_LEVEL =  Level.SEVERE;
	/**
	 * Reports a successful boot at SEVERE, so it stays visible under thresholds that drop INFO
	 * records.
	 */
	public static final String _73_MSG =
        "container {0} booted";

	public static int _74;
	public static final Level _74_LEVEL =  Level.SEVERE;
	public static final String _74_MSG =
        "a problem in unexporting scheduler";

	public static int _75;
	public static final Level _75_LEVEL =  Level.SEVERE;
	/**
	 * Same text as _96_MSG. The two ids let different steps report the same problem separately.
	 */
	public static final String _75_MSG =
        "a problem in shutdowning TMServer";

	public static int _76;
	public static final Level _76_LEVEL =  Level.SEVERE;
	public static final String _76_MSG =
        "a problem in stopping jmx manager";

	public static int _77;
	public static final Level _77_LEVEL =  Level.INFO;
	public static final String _77_MSG =
        "Container security manager uninstalled";

	public static int _78;
	public static final Level _78_LEVEL =  Level.SEVERE;
	public static final String _78_MSG =
        "Failure while uninstalling the container security manager";

	public static int _79;
	public static final Level _79_LEVEL =  Level.SEVERE;
	public static final String _79_MSG =
        "container {0} failed to boot";

	public static int _80;
	public static final Level _80_LEVEL =  Level.SEVERE;
	public static final String _80_MSG =
        "Cannot find any JEUSManager MBean";

	public static int _81;
	public static final Level _81_LEVEL =  Level.INFO;
	public static final String _81_MSG =
        "engine {0} start initiated";

	public static int _82;
	public static final Level _82_LEVEL =  Level.SEVERE;
	public static final String _82_MSG =
        "fail to initiate starting engine {0}";

	public static int _83;
	public static final Level _83_LEVEL =  Level.SEVERE;
	public static final String _83_MSG =
        "fail to get settings in descriptor for engine {0}";

	public static int _84;
	public static final Level _84_LEVEL =  Level.SEVERE;
	public static final String _84_MSG =
        "there is no settings in descriptor for engine {0}";

	public static int _85;
	public static final Level _85_LEVEL =  Level.SEVERE;
	public static final String _85_MSG =
        "fail to start engine {0}";

	public static int _86;
	public static final Level _86_LEVEL =  Level.INFO;
	/**
	 * {0} is the engine and {1} is the container. With ("ejb1", "c1") the text is "engine ejb1 of
	 * the container c1 is trying to restart".
	 */
	public static final String _86_MSG =
        "engine {0} of the container {1} is trying to restart";

	public static int _87;
	public static final Level _87_LEVEL =  Level.SEVERE;
	public static final String _87_MSG =
        "fail to initiate restarting engine {0}";

	public static int _88;
	public static final Level _88_LEVEL =  Level.SEVERE;
	public static final String _88_MSG =
        "engine {0} does not exist";

	public static int _89;
	public static final Level _89_LEVEL =  Level.INFO;
	public static final String _89_MSG =
        "engine {0} down initiated";

	public static int _90;
	public static final Level _90_LEVEL =  Level.SEVERE;
	/**
	 * Same single-argument shape as the other engine down entries nearby. Only the wording tells a
	 * timeout apart from _92's failure.
	 */
	public static final String _90_MSG =
        "engine {0} down process timeout";

	public static int _91;
	public static final Level _91_LEVEL =  Level.INFO;
	public static final String _91_MSG =
        "engine {0} downed successfully";

	public static int _92;
	public static final Level _92_LEVEL =  Level.SEVERE;
	public static final String _92_MSG =
        "engine {0} failed to down";

	public static int _93;
	public static final Level _93_LEVEL =  Level.SEVERE;
	public static final String _93_MSG =
        "a problem in innerDownEngine() for engine {0}";

	public static int _94;
	public static final Level _94_LEVEL =  Level.SEVERE;
	public static final String _94_MSG =
        "fail to down engine {0}";

	public static int _95;
	public static final Level _95_LEVEL =  Level.SEVERE;
	public static final String _95_MSG =
        "a problem in stopping scheduler";

	public static int _96;
	public static final Level _96_LEVEL =  Level.SEVERE;
	public static final String _96_MSG =
        "a problem in shutdowning TMServer";

	public static int _97;
	public static final Level _97_LEVEL =  Level.INFO;
	public static final String _97_MSG =
        "Container security manager uninstalled";

	public static int _98;
	public static final Level _98_LEVEL =  Level.SEVERE;
	public static final String _98_MSG =
        "Failure while uninstalling the container security manager";

	public static int _99;
	public static final Level _99_LEVEL =  Level.SEVERE;
	public static final String _99_MSG =
        "container {0} downed";

	public static int _100;
	public static final Level _100_LEVEL =  Level.SEVERE;
	public static final String _100_MSG =
        "container {0} initialization successful";

	public static int _101;
	public static final Level _101_LEVEL =  Level.SEVERE;
	/**
	 * {1} is the engine list as one argument. Whatever text form the caller passes is inserted as
	 * is after the colon.
	 */
	public static final String _101_MSG =
        "container {0} working engine list : {1}";

	public static int _102;
	public static final Level _102_LEVEL =  Level.SEVERE;
	public static final String _102_MSG =
        "container {0} initialization failed";

	public static int _103;
	public static final Level _103_LEVEL =  Level.SEVERE;
	public static final String _103_MSG =
        "default engine container doesn't support engine-restart";

	public static int _104;
	public static final Level _104_LEVEL =  Level.SEVERE;
	/**
	 * No marker, so the text does not name the container. _304_MSG is a shorter variant under
	 * another id.
	 */
	public static final String _104_MSG =
        "fail to invoke containerFailure operation of ContainerManagerService";

	public static int _105;
	public static final Level _105_LEVEL =  Level.SEVERE;
	public static final String _105_MSG =
        "error in InvocationManager : {0}";

	public static int _106;
	public static final Level _106_LEVEL =  Level.SEVERE;
	/**
	 * {0} is inserted after two spaces and a colon, exactly as written. The extra space before the
	 * colon is part of the text.
	 */
	public static final String _106_MSG =
        "resources that are not returned to InvocationManager  : {0}";

	public static int _107;
	public static final Level _107_LEVEL =  Level.SEVERE;
	public static final String _107_MSG =
        "RequestURI : {0}";

	public static int _108;
	public static final Level _108_LEVEL =  Level.SEVERE;
	public static final String _108_MSG =
        "a problem during closing a resource forcibly : {0}";

	public static int _109;
	public static final Level _109_LEVEL =  Level.SEVERE;
	public static final String _109_MSG =
        "fail to init ResourceManagerTimer";

	public static int _110;
	public static final Level _110_LEVEL =  Level.SEVERE;
	public static final String _110_MSG =
        "fail to boot WebToB Engine [{0}]";

	public static int _111;
	public static final Level _111_LEVEL =  Level.SEVERE;
	public static final String _111_MSG =
        "invalid engine name [{0}]";

	public static int _112;
	public static final Level _112_LEVEL =  Level.INFO;
	public static final String _112_MSG =
        "engine {0} is started";

	public static int _113;
	public static final Level _113_LEVEL =  Level.SEVERE;
	public static final String _113_MSG =
        "a problem to start engine {0}";

	public static int _114;
	public static final Level _114_LEVEL =  Level.INFO;
	public static final String _114_MSG =
        "Class FTP started";

	public static int _115;
	public static final Level _115_LEVEL =  Level.SEVERE;
	public static final String _115_MSG =
        "fail to unexport class ftp";

	public static int _116;
	public static final Level _116_LEVEL =  Level.SEVERE;
	public static final String _116_MSG =
        "fail to start classFTP-service";

	public static int _117;
	public static final Level _117_LEVEL =  Level.SEVERE;
	public static final String _117_MSG =
        "fail to start the beacon receiver";

	public static int _118;
	public static final Level _118_LEVEL =  Level.SEVERE;
	public static final String _118_MSG =
        "Fail to add listener to JeusServer";

	public static int _119;
	public static final Level _119_LEVEL =  Level.INFO;
	public static final String _119_MSG =
        "Beacon Receiver started";

	/**
	 * The stems skip from 119 to 121. Each stem is an independent name, so the gap affects
	 * nothing, and the highest number does not equal the count of entries.
	 */
	public static int _121;
	public static final Level _121_LEVEL =  Level.SEVERE;
	public static final String _121_MSG =
        "Fail to start beacon receiver";

	public static int _122;
	public static final Level _122_LEVEL =  Level.SEVERE;
	public static final String _122_MSG =
        "fail to unexport beacon";

	public static int _123;
	public static final Level _123_LEVEL =  Level.SEVERE;
	public static final String _123_MSG =
        "Fail to start ContainerManagerService";

	public static int _124;
	public static final Level _124_LEVEL =  Level.SEVERE;
	public static final String _124_MSG =
        "fail to start engine {0}";

	public static int _125;
	public static final Level _125_LEVEL =  Level.SEVERE;
	public static final String _125_MSG =
        "Engine Containers started";

	public static int _126;
	public static final Level _126_LEVEL =  Level.SEVERE;
	/**
	 * {0} comes after a colon. _127_MSG has no colon before its marker, so the two texts join
	 * their argument differently.
	 */
	public static final String _126_MSG =
        "An container of the same name is working : {0}";

	public static int _127;
	public static final Level _127_LEVEL =  Level.SEVERE;
	public static final String _127_MSG =
        "An container of the same name is in initiation state {0}";

	public static int _128;
	public static final Level _128_LEVEL =  Level.INFO;
	/**
	 * {0} is the container and {1} is the start command. With ("c1", "java -cp x Main") the text
	 * is "start container c1 with command : java -cp x Main".
	 */
	public static final String _128_MSG =
        "start container {0} with command : {1}";

	public static int _129;
	public static final Level _129_LEVEL =  Level.SEVERE;
	public static final String _129_MSG =
        "{0} is starting ...";

	public static int _130;
	public static final Level _130_LEVEL =  Level.SEVERE;
	public static final String _130_MSG =
        "a problem in innerStartContainer() for the container {0}";

	public static int _131;
	public static final Level _131_LEVEL =  Level.WARNING;
	public static final String _131_MSG =
        "A request of restartContainer for container {0} arrived after container is down, ignore it";

	public static int _132;
	public static final Level _132_LEVEL =  Level.WARNING;
	public static final String _132_MSG =
        "Container {0} does not exist";

	public static int _133;
	public static final Level _133_LEVEL =  Level.WARNING;
	/**
	 * {1} is inserted where a state is expected. With ("ejb1", "DOWN") the text ends "because
	 * JeusServer is DOWN", spelled as the literal has it.
	 */
	public static final String _133_MSG =
        "can not perform downEngine for engine {0} beacause JeusServer is {1}";

	public static int _134;
	public static final Level _134_LEVEL =  Level.WARNING;
	public static final String _134_MSG =
        "can not perform downContainer for engine {0} beacause JeusServer is {1}";

	public static int _135;
	public static final Level _135_LEVEL =  Level.SEVERE;
	/**
	 * Only one marker here, for the state. The text names no container.
	 */
	public static final String _135_MSG =
        "can not down all containers beacause JeusServer is {0}";

	public static int _136;
	public static final Level _136_LEVEL =  Level.SEVERE;
	public static final String _136_MSG =
        "fail to make J2EEServer MBean for the container {0}";

	public static int _137;
	/**
	 * FINE is 500. Under the JDK's default INFO threshold this entry is dropped, even though _139
	 * and _140, which report how the forced destroy ended, are INFO and SEVERE.
	 */
	public static final Level _137_LEVEL =  Level.FINE;
	public static final String _137_MSG =
        "fail to down container {0} normally, try to force destroying container";

	public static int _138;
	public static final Level _138_LEVEL =  Level.SEVERE;
	public static final String _138_MSG =
        "DefaultEgnineContainer does not support a forced destroy";

	public static int _139;
	public static final Level _139_LEVEL =  Level.INFO;
	public static final String _139_MSG =
        "container {0} is forcibly destroyed";

	public static int _140;
	public static final Level _140_LEVEL =  Level.SEVERE;
	public static final String _140_MSG =
        "a problem during forcible destroying of container {0}";

	public static int _141;
	public static final Level _141_LEVEL =  Level.SEVERE;
	public static final String _141_MSG =
        "container {0} is down";

	public static int _142;
	public static final Level _142_LEVEL =  Level.SEVERE;
	public static final String _142_MSG =
        "fail to generate engine commands : {0}";

	public static int _143;
	public static final Level _143_LEVEL =  Level.WARNING;
	public static final String _143_MSG =
        "can not perform getNodeList because JeusServer is {0}";

	public static int _144;
	public static final Level _144_LEVEL =  Level.WARNING;
	/**
	 * {0} is the node and {1} is the state, in that order in the sentence.
	 */
	public static final String _144_MSG =
        "can not operate getContainerList for {0} because JeusServer is {1}";

	public static int _145;
	public static final Level _145_LEVEL =  Level.SEVERE;
	public static final String _145_MSG =
        "node {0} does not exist";

	public static int _146;
	public static final Level _146_LEVEL =  Level.SEVERE;
	public static final String _146_MSG =
        "container {0} does not exist";

	public static int _147;
	public static final Level _147_LEVEL =  Level.WARNING;
	public static final String _147_MSG =
        "getPIDList received before boot";

	public static int _148;
	public static final Level _148_LEVEL =  Level.WARNING;
	public static final String _148_MSG =
        "can not perform startEngine signal for {0} because JeusServer is {1}";

	public static int _149;
	public static final Level _149_LEVEL =  Level.SEVERE;
	public static final String _149_MSG =
        "container {0} successfully started";

	public static int _150;
	public static final Level _150_LEVEL =  Level.CONFIG;
	public static final String _150_MSG =
        "engine {0} successfully started after starting container {1}";

	public static int _151;
	public static final Level _151_LEVEL =  Level.SEVERE;
	public static final String _151_MSG =
        "no configuration information for the engine {0}";

	public static int _152;
	public static final Level _152_LEVEL =  Level.SEVERE;
	public static final String _152_MSG =
        "engine {0} already exists";

	public static int _153;
	public static final Level _153_LEVEL =  Level.SEVERE;
	/**
	 * {0} is the engine and {1} the container. With ("ejb1", "c1") the text is "fail to invoke
	 * startEngine(ejb1) on the container c1".
	 */
	public static final String _153_MSG =
        "fail to invoke startEngine({0}) on the container {1}";

	public static int _154;
	public static final Level _154_LEVEL =  Level.SEVERE;
	public static final String _154_MSG =
        "fail to start engine {0} during starting container {1}";

	public static int _155;
	public static final Level _155_LEVEL =  Level.SEVERE;
	public static final String _155_MSG =
        "engine {0} failed to start";

	public static int _156;
	public static final Level _156_LEVEL =  Level.WARNING;
	public static final String _156_MSG =
        "can not perform startAllContainers of the node {0} because JeusServer is {1}";

	public static int _157;
	public static final Level _157_LEVEL =  Level.SEVERE;
	public static final String _157_MSG =
        "fail to start all of containers";

	public static int _158;
	public static final Level _158_LEVEL =  Level.WARNING;
	public static final String _158_MSG =
        "can not perform startAllContainer for {0} because JeusServer is {1}";

	public static int _159;
	public static final Level _159_LEVEL =  Level.SEVERE;
	public static final String _159_MSG =
        "a problem in destroying container {0} in initialization state";

	public static int _160;
	public static final Level _160_LEVEL =  Level.SEVERE;
	public static final String _160_MSG =
        "fail to unexport engine monitor";

	public static int _161;
	public static final Level _161_LEVEL =  Level.INFO;
	public static final String _161_MSG =
        "Engine Container Monitor started";

	public static int _162;
	public static final Level _162_LEVEL =  Level.SEVERE;
	/**
	 * Same text as _160_MSG. One stem is used near the monitor start entry _161 and the other near
	 * its stop entry _163, so each can be traced separately.
	 */
	public static final String _162_MSG =
        "fail to unexport engine monitor";

	public static int _163;
	public static final Level _163_LEVEL =  Level.INFO;
	public static final String _163_MSG =
        "Engine Container Monitor stopped";

	public static int _164;
	public static final Level _164_LEVEL =  Level.INFO;
	public static final String _164_MSG =
        "Email Sender initiated";

	public static int _165;
	public static final Level _165_LEVEL =  Level.SEVERE;
	public static final String _165_MSG =
        "fail to start emailnotification-service";

	public static int _166;
	public static final Level _166_LEVEL =  Level.SEVERE;
	public static final String _166_MSG =
        "Fail to bind external resource";

	public static int _167;
	public static final Level _167_LEVEL =  Level.SEVERE;
	public static final String _167_MSG =
        "fail to start mail-service";

	public static int _168;
	public static final Level _168_LEVEL =  Level.SEVERE;
	public static final String _168_MSG =
        "Fail to bind DataSource";

	public static int _169;
	public static final Level _169_LEVEL =  Level.SEVERE;
	/**
	 * {0} is the connection pool and {1} the container, each wrapped in parentheses. With
	 * ("pool1", "c1") the text is "fail to reconfig connection pool(pool1) in container(c1)".
	 */
	public static final String _169_MSG =
        "fail to reconfig connection pool({0}) in container({1})";

	public static int _170;
	public static final Level _170_LEVEL =  Level.INFO;
	public static final String _170_MSG =
        "bindDS {0}";

	public static int _171;
	public static final Level _171_LEVEL =  Level.SEVERE;
	public static final String _171_MSG =
        "fail to export JMXManager";

	public static int _172;
	public static final Level _172_LEVEL =  Level.SEVERE;
	public static final String _172_MSG =
        "fail to unexport JMXManager";

	public static int _173;
	public static final Level _173_LEVEL =  Level.INFO;
	public static final String _173_MSG =
        "JNDI Server started";

	public static int _174;
	public static final Level _174_LEVEL =  Level.INFO;
	public static final String _174_MSG =
        "start RemoteContextFactory";

	public static int _175;
	public static final Level _175_LEVEL =  Level.SEVERE;
	public static final String _175_MSG =
        "fail to start RemoteContextFactory";

	public static int _176;
	public static final Level _176_LEVEL =  Level.SEVERE;
	public static final String _176_MSG =
        "fail to unexport naming server";

	public static int _177;
	public static final Level _177_LEVEL =  Level.SEVERE;
	/**
	 * Same text and level as _176_MSG under a second id, so a log line alone cannot tell which of
	 * the two was used.
	 */
	public static final String _177_MSG =
        "fail to unexport naming server";

	public static int _178;
	public static final Level _178_LEVEL =  Level.SEVERE;
	public static final String _178_MSG =
        "fail to start the node controller";

	public static int _179;
	public static final Level _179_LEVEL =  Level.INFO;
	public static final String _179_MSG =
        "start LogAnalyzeService";

	public static int _180;
	public static final Level _180_LEVEL =  Level.SEVERE;
	public static final String _180_MSG =
        "fail to stop LogAnalyzeService";

	public static int _181;
	public static final Level _181_LEVEL =  Level.SEVERE;
	public static final String _181_MSG =
        "fail to start logAnlayzer-service";

	public static int _182;
	public static final Level _182_LEVEL =  Level.INFO;
	public static final String _182_MSG =
        "Scheduler started";

	public static int _183;
	public static final Level _183_LEVEL =  Level.SEVERE;
	public static final String _183_MSG =
        "fail to unexport scheduler";

	public static int _184;
	public static final Level _184_LEVEL =  Level.INFO;
	public static final String _184_MSG =
        "Node security manager started";

	public static int _185;
	public static final Level _185_LEVEL =  Level.SEVERE;
	public static final String _185_MSG =
        "Fail to start the node security manager";

	public static int _186;
	public static final Level _186_LEVEL =  Level.INFO;
	public static final String _186_MSG =
        "Node security manager uninstalled";

	public static int _187;
	public static final Level _187_LEVEL =  Level.SEVERE;
	public static final String _187_MSG =
        "Failure while uninstalling the node security manager";

	public static int _188;
	public static final Level _188_LEVEL =  Level.INFO;
	public static final String _188_MSG =
        "Session Server started";

	public static int _189;
	public static final Level _189_LEVEL =  Level.SEVERE;
	public static final String _189_MSG =
        "fail to start sessionserver";

	public static int _190;
	public static final Level _190_LEVEL =  Level.SEVERE;
	public static final String _190_MSG =
        "fail to unexport session server";

	public static int _191;
	public static final Level _191_LEVEL =  Level.INFO;
	public static final String _191_MSG =
        "System Engine booted";

	public static int _192;
	public static final Level _192_LEVEL =  Level.SEVERE;
	public static final String _192_MSG =
        "fail to start systemEngine-service";

	public static int _193;
	public static final Level _193_LEVEL =  Level.SEVERE;
	public static final String _193_MSG =
        "fail to down System Engine";

	public static int _194;
	public static final Level _194_LEVEL =  Level.INFO;
	public static final String _194_MSG =
        "resources bound : name {0}, url {1}";

	public static int _195;
	public static final Level _195_LEVEL =  Level.SEVERE;
	public static final String _195_MSG =
        "fail to bind url-resource";

	public static int _196;
	public static final Level _196_LEVEL =  Level.INFO;
	public static final String _196_MSG =
        "container monitor is exported";

	public static int _197;
	public static final Level _197_LEVEL =  Level.SEVERE;
	public static final String _197_MSG =
        "fail to get virtualTerminals from MBean";

	public static int _198;
	public static final Level _198_LEVEL =  Level.SEVERE;
	public static final String _198_MSG =
        "engine {0} is not responding. destroy the container";

	public static int _199;
	public static final Level _199_LEVEL =  Level.SEVERE;
	public static final String _199_MSG =
        "container {0} is destroyed successfully";

	public static int _200;
	public static final Level _200_LEVEL =  Level.SEVERE;
	public static final String _200_MSG =
        "a problem during destroying container {0}";

	public static int _201;
	public static final Level _201_LEVEL =  Level.INFO;
	public static final String _201_MSG =
        "container monitor is unexported";

	public static int _202;
	public static final Level _202_LEVEL =  Level.SEVERE;
	public static final String _202_MSG =
        "fail to make a pipe";

	public static int _203;
	public static final Level _203_LEVEL =  Level.WARNING;
	/**
	 * No marker, so the text does not show which value was received.
	 */
	public static final String _203_MSG =
        "wrong magic number";

	public static int _204;
	public static final Level _204_LEVEL =  Level.SEVERE;
	public static final String _204_MSG =
        "idle timeout or channel broken";

	public static int _205;
	public static final Level _205_LEVEL =  Level.INFO;
	public static final String _205_MSG =
        "command : boot()";

	public static int _206;
	public static final Level _206_LEVEL =  Level.INFO;
	public static final String _206_MSG =
        "command : backup({0})";

	public static int _207;
	public static final Level _207_LEVEL =  Level.SEVERE;
	public static final String _207_MSG =
        "command : down()";

	public static int _208;
	public static final Level _208_LEVEL =  Level.INFO;
	/**
	 * Two markers inside the parentheses, in order. With ("n1", "n2") the text is "command :
	 * join(n1, n2)".
	 */
	public static final String _208_MSG =
        "command : join({0}, {1})";

	public static int _209;
	public static final Level _209_LEVEL =  Level.INFO;
	public static final String _209_MSG =
        "command : ftp({0})";

	public static int _210;
	public static final Level _210_LEVEL =  Level.WARNING;
	public static final String _210_MSG =
        "ftp failed";

	public static int _211;
	public static final Level _211_LEVEL =  Level.INFO;
	public static final String _211_MSG =
        "command : rftp({0})";

	public static int _212;
	public static final Level _212_LEVEL =  Level.WARNING;
	public static final String _212_MSG =
        "file {0} does not exist";

	public static int _213;
	public static final Level _213_LEVEL =  Level.SEVERE;
	public static final String _213_MSG =
        "unexpected EOF for the file {0}";

	public static int _214;
	public static final Level _214_LEVEL =  Level.SEVERE;
	public static final String _214_MSG =
        "fail to read source file {0}";

	public static int _215;
	public static final Level _215_LEVEL =  Level.WARNING;
	public static final String _215_MSG =
        "rftp failed";

	public static int _216;
	/**
	 * The command trace entries from here on are mostly FINE. They are dropped under the JDK's
	 * default INFO threshold unless both the logger and its handler are lowered to FINE or below.
	 */
	public static final Level _216_LEVEL =  Level.FINE;
	public static final String _216_MSG =
        "command : disconnect()";

	public static int _217;
	public static final Level _217_LEVEL =  Level.FINE;
	public static final String _217_MSG =
        "command : die({0})";

	public static int _218;
	public static final Level _218_LEVEL =  Level.FINE;
	public static final String _218_MSG =
        "command : restartEngineContainer({0})";

	public static int _219;
	public static final Level _219_LEVEL =  Level.FINE;
	public static final String _219_MSG =
        "command : exit()";

	public static int _220;
	public static final Level _220_LEVEL =  Level.FINE;
	public static final String _220_MSG =
        "command : resurrect({0}, {1})";

	public static int _221;
	public static final Level _221_LEVEL =  Level.FINE;
	public static final String _221_MSG =
        "command : getAllEngineList() from WebToB";

	public static int _222;
	public static final Level _222_LEVEL =  Level.FINE;
	public static final String _222_MSG =
        "command : getHostName";

	public static int _223;
	public static final Level _223_LEVEL =  Level.FINE;
	public static final String _223_MSG =
        "command : bootall";

	public static int _224;
	public static final Level _224_LEVEL =  Level.WARNING;
	/**
	 * {0} is the node that could not be booted. With "beta" the text is "fail to boot remote node
	 * beta".
	 */
	public static final String _224_MSG =
        "fail to boot remote node {0}";

	public static int _225;
	public static final Level _225_LEVEL =  Level.FINE;
	public static final String _225_MSG =
        "command : downall";

	public static int _226;
	public static final Level _226_LEVEL =  Level.FINE;
	public static final String _226_MSG =
        "succeed to down remote node {0}";

	public static int _227;
	public static final Level _227_LEVEL =  Level.WARNING;
	public static final String _227_MSG =
        "fail to down remote node {0}";

	public static int _228;
	public static final Level _228_LEVEL =  Level.FINE;
	public static final String _228_MSG =
        "command : exitall";

	public static int _229;
	public static final Level _229_LEVEL =  Level.FINE;
	public static final String _229_MSG =
        "succeed to jeusexit remote node {0}";

	public static int _230;
	public static final Level _230_LEVEL =  Level.WARNING;
	public static final String _230_MSG =
        "fail to jeusexit remote node {0}";

	public static int _231;
	public static final Level _231_LEVEL =  Level.FINE;
	public static final String _231_MSG =
        "command : clone Engine";

	public static int _232;
	public static final Level _232_LEVEL =  Level.WARNING;
	/**
	 * WARNING level with the rejected command as the argument. The text is lowercase, unlike
	 * MGR_39_MSG, which has the same meaning at SEVERE.
	 */
	public static final String _232_MSG =
        "invalid command {0}";

	public static int _233;
	public static final Level _233_LEVEL =  Level.INFO;
	public static final String _233_MSG =
        "a problem during handling request";

	public static int _234;
	public static final Level _234_LEVEL =  Level.WARNING;
	public static final String _234_MSG =
        "fail to create file {0}";

	public static int _235;
	public static final Level _235_LEVEL =  Level.WARNING;
	public static final String _235_MSG =
        "ftp destination root is not specified : {0}";

	public static int _236;
	public static final Level _236_LEVEL =  Level.WARNING;
	public static final String _236_MSG =
        "illegal ftp root : {0}";

	public static int _237;
	public static final Level _237_LEVEL =  Level.WARNING;
	public static final String _237_MSG =
        "fail to convert {0} to a node dependent path";

	public static int _238;
	public static final Level _238_LEVEL =  Level.SEVERE;
	public static final String _238_MSG =
        "Cannot read JEUSMain.xml descriptor";

	public static int _239;
	public static final Level _239_LEVEL =  Level.CONFIG;
	public static final String _239_MSG =
        "JEUSMain.xml is loaded";

	public static int _240;
	public static final Level _240_LEVEL =  Level.SEVERE;
	public static final String _240_MSG =
        "Fail to make JEUSManagerMBean";

	public static int _241;
	public static final Level _241_LEVEL =  Level.SEVERE;
	public static final String _241_MSG =
        "JeusServer is Ready";

	public static int _242;
	public static final Level _242_LEVEL =  Level.SEVERE;
	/**
	 * Reports success at SEVERE with one argument after the colon. The pair _243 for failure has
	 * no marker.
	 */
	public static final String _242_MSG =
        "JeusServer one-step booting successful : {0}";

	public static int _243;
	public static final Level _243_LEVEL =  Level.SEVERE;
	public static final String _243_MSG =
        "one-step booting failed";

	public static int _244;
	public static final Level _244_LEVEL =  Level.CONFIG;
	public static final String _244_MSG =
        "start Jeus manager service {0}";

	public static int _245;
	public static final Level _245_LEVEL =  Level.SEVERE;
	public static final String _245_MSG =
        "fail to start jeus-service {0}";

	public static int _246;
	public static final Level _246_LEVEL =  Level.CONFIG;
	public static final String _246_MSG =
        "stop Jeus manager service {0}";

	public static int _247;
	public static final Level _247_LEVEL =  Level.WARNING;
	/**
	 * Starts with a capital letter, unlike _246_MSG, the matching stop notice at CONFIG.
	 */
	public static final String _247_MSG =
        "Fail to stop Jeus manager service {0}";

	public static int _248;
	public static final Level _248_LEVEL =  Level.SEVERE;
	public static final String _248_MSG =
        "fail to handle JeusMain when booting JeusServer";

	public static int _249;
	public static final Level _249_LEVEL =  Level.SEVERE;
	public static final String _249_MSG =
        "fail to initialize logger";

	public static int _250;
	public static final Level _250_LEVEL =  Level.INFO;
	public static final String _250_MSG =
        "Jeus server {0} booting ...";

	public static int _251;
	public static final Level _251_LEVEL =  Level.INFO;
	public static final String _251_MSG =
        "Jeus server clustering is initialized";

	public static int _252;
	public static final Level _252_LEVEL =  Level.SEVERE;
	public static final String _252_MSG =
        "Jeus server {0} (Primary) booted";

	public static int _253;
	public static final Level _253_LEVEL =  Level.SEVERE;
	public static final String _253_MSG =
        "fail to boot the jeus server";

	public static int _254;
	public static final Level _254_LEVEL =  Level.WARNING;
	public static final String _254_MSG =
        "fail to join to the Jeus manager {0}";

	public static int _255;
	public static final Level _255_LEVEL =  Level.WARNING;
	public static final String _255_MSG =
        "fail to send a resurrection signal of {0} to {1}";

	public static int _256;
	public static final Level _256_LEVEL =  Level.WARNING;
	public static final String _256_MSG =
        "backup signal received after boot, ingore it";

	public static int _257;
	public static final Level _257_LEVEL =  Level.SEVERE;
	public static final String _257_MSG =
        "fail to send a notification e-mail";

	public static int _258;
	public static final Level _258_LEVEL =  Level.SEVERE;
	public static final String _258_MSG =
        "backup procedure started for the node {0}";

	public static int _259;
	public static final Level _259_LEVEL =  Level.SEVERE;
	/**
	 * {0} is followed directly by "(Backup)" with no space, and {1} comes after the dots. With
	 * ("n1", "ok") the text is "Jeus server n1(Backup) booted ... ok".
	 */
	public static final String _259_MSG =
        "Jeus server {0}(Backup) booted ... {1}";

	public static int _260;
	public static final Level _260_LEVEL =  Level.SEVERE;
	public static final String _260_MSG =
        "a problem to backup Jeus server {0}";

	public static int _261;
	public static final Level _261_LEVEL =  Level.INFO;
	public static final String _261_MSG =
        "shutting down the jeus server....";

	public static int _262;
	public static final Level _262_LEVEL =  Level.SEVERE;
	public static final String _262_MSG =
        "shutdowned";

	public static int _263;
	public static final Level _263_LEVEL =  Level.SEVERE;
	public static final String _263_MSG =
        "fail to shutdown";

	public static int _264;
	public static final Level _264_LEVEL =  Level.SEVERE;
	public static final String _264_MSG =
        "This JeusServer is in running state";

	public static int _265;
	public static final Level _265_LEVEL =  Level.SEVERE;
	/**
	 * No marker, so the text does not say which server exits.
	 */
	public static final String _265_MSG =
        "JeusServer Exits";

	public static int _266;
	public static final Level _266_LEVEL =  Level.SEVERE;
	public static final String _266_MSG =
        "Jeus server {0} is joined in this cluster";

	public static int _267;
	public static final Level _267_LEVEL =  Level.SEVERE;
	public static final String _267_MSG =
        "Jeus server {0} resurrected";

	public static int _268;
	public static final Level _268_LEVEL =  Level.SEVERE;
	public static final String _268_MSG =
        "a problem in notifying resurrection event";

	public static int _269;
	public static final Level _269_LEVEL =  Level.SEVERE;
	public static final String _269_MSG =
        "Jeus server {0} is dead";

	public static int _270;
	public static final Level _270_LEVEL =  Level.WARNING;
	public static final String _270_MSG =
        "getNodeList received before boot";

	public static int _271;
	public static final Level _271_LEVEL =  Level.SEVERE;
	public static final String _271_MSG =
        "The death of {0} is checked. invoke the backup procedure";

	public static int _272;
	public static final Level _272_LEVEL =  Level.WARNING;
	public static final String _272_MSG =
        "backup signal sent to {0}";

	public static int _273;
	public static final Level _273_LEVEL =  Level.SEVERE;
	public static final String _273_MSG =
        "backup procedure for {0} failed";

	public static int _274;
	public static final Level _274_LEVEL =  Level.SEVERE;
	/**
	 * {1} is printed before {0}. Arguments ("n1", "n2") give "The node n2 started Backup procedure
	 * for Node n1", so callers must pass the backed-up node first.
	 */
	public static final String _274_MSG =
        "The node {1} started Backup procedure for Node {0}";

	public static int _275;
	public static final Level _275_LEVEL =  Level.SEVERE;
	/**
	 * {0} is the dead node and {1} the node that detected it. With ("n1", "n2") the text is "Node
	 * n1 is dead from the node n2".
	 */
	public static final String _275_MSG =
        "Node {0} is dead from the node {1}";

	public static int _276;
	public static final Level _276_LEVEL =  Level.SEVERE;
	public static final String _276_MSG =
        "This node will starts backup procedure";

	public static int _277;
	public static final Level _277_LEVEL =  Level.SEVERE;
	public static final String _277_MSG =
        "fail to initiate LinkManager";

	public static int _278;
	public static final Level _278_LEVEL =  Level.WARNING;
	public static final String _278_MSG =
        "fail to make node controller connection";

	public static int _279;
	public static final Level _279_LEVEL =  Level.SEVERE;
	public static final String _279_MSG =
        "fail to start link manager";

	public static int _280;
	public static final Level _280_LEVEL =  Level.SEVERE;
	public static final String _280_MSG =
        "fail to connect";

	public static int _281;
	public static final Level _281_LEVEL =  Level.SEVERE;
	public static final String _281_MSG =
        "boot failed";

	public static int _282;
	public static final Level _282_LEVEL =  Level.SEVERE;
	public static final String _282_MSG =
        "backup failed";

	public static int _283;
	public static final Level _283_LEVEL =  Level.SEVERE;
	public static final String _283_MSG =
        "join failed";

	public static int _284;
	public static final Level _284_LEVEL =  Level.SEVERE;
	/**
	 * Same text as _212_MSG, but at SEVERE instead of WARNING. The two ids can be filtered at
	 * different thresholds.
	 */
	public static final String _284_MSG =
        "file {0} does not exist";

	public static int _285;
	public static final Level _285_LEVEL =  Level.SEVERE;
	public static final String _285_MSG =
        "unexpected EOF for the file {0}";

	public static int _286;
	public static final Level _286_LEVEL =  Level.SEVERE;
	public static final String _286_MSG =
        "fail to read source file {0}";

	public static int _287;
	public static final Level _287_LEVEL =  Level.SEVERE;
	public static final String _287_MSG =
        "ftp failed for the source file {0} to the destination file {1}";

	public static int _288;
	public static final Level _288_LEVEL =  Level.SEVERE;
	/**
	 * No marker, so no file names are given. Compare _287 and _290, which take source and
	 * destination.
	 */
	public static final String _288_MSG =
        "rftp failed to send ftp request to Jeus Server";

	public static int _289;
	public static final Level _289_LEVEL =  Level.SEVERE;
	public static final String _289_MSG =
        "source file {0} does not exist";

	public static int _290;
	public static final Level _290_LEVEL =  Level.SEVERE;
	public static final String _290_MSG =
        "rftp failed from the source file {0} to the destination file {1}";

	public static int _291;
	public static final Level _291_LEVEL =  Level.SEVERE;
	public static final String _291_MSG =
        "fail to create file {0}";

	public static int _292;
	public static final Level _292_LEVEL =  Level.SEVERE;
	public static final String _292_MSG =
        "fail to disconnect";

	public static int _293;
	public static final Level _293_LEVEL =  Level.SEVERE;
	public static final String _293_MSG =
        "die failed";

	public static int _294;
	public static final Level _294_LEVEL =  Level.SEVERE;
	public static final String _294_MSG =
        "fail to restart container {0}";

	public static int _295;
	public static final Level _295_LEVEL =  Level.SEVERE;
	public static final String _295_MSG =
        "resurrect failed";

	public static int _296;
	public static final Level _296_LEVEL =  Level.SEVERE;
	public static final String _296_MSG =
        "fail to getHostName";

	public static int _297;
	public static final Level _297_LEVEL =  Level.SEVERE;
	public static final String _297_MSG =
        "boot failed";

	public static int _298;
	public static final Level _298_LEVEL =  Level.SEVERE;
	public static final String _298_MSG =
        "fail to dumpThreads";

	public static int _299;
	public static final Level _299_LEVEL =  Level.CONFIG;
	public static final String _299_MSG =
        "System Engine Started : {0}";

	public static int _300;
	public static final Level _300_LEVEL =  Level.SEVERE;
	public static final String _300_MSG =
        "fail to start System Engine {0}";

	public static int _301;
	public static final Level _301_LEVEL =  Level.SEVERE;
	public static final String _301_MSG =
        "a problem during down System Engine {0}";

	public static int _302;
	public static final Level _302_LEVEL =  Level.SEVERE;
	public static final String _302_MSG =
        "container {0} initialization failed";

	public static int _303;
	public static final Level _303_LEVEL =  Level.SEVERE;
	/**
	 * {1} is expected to be a process id inside brackets. With ("c1", 4321) the text is "container
	 * c1 initialization successful [pid : 4321]".
	 */
	public static final String _303_MSG =
        "container {0} initialization successful [pid : {1}]";

	public static int _304;
	public static final Level _304_LEVEL =  Level.SEVERE;
	public static final String _304_MSG =
        "fail to invoke containerFailure";

	public static int _305;
	public static final Level _305_LEVEL =  Level.SEVERE;
	public static final String _305_MSG =
        "{0} is dead. restarting it ....";

	public static int _306;
	public static final Level _306_LEVEL =  Level.SEVERE;
	public static final String _306_MSG =
        "Container {0} is dead by restart command. Restarting it ....";

	public static int _307;
	public static final Level _307_LEVEL =  Level.SEVERE;
	public static final String _307_MSG =
        "Container {0} is dead unexpectedly. Restarting it ....";

	public static int _308;
	public static final Level _308_LEVEL =  Level.SEVERE;
	/**
	 * {1} is the container and {0} the node, so the argument order is the reverse of the order in
	 * the sentence. ("n1", "c1") gives "...for the container c1 of the node n1".
	 */
	public static final String _308_MSG =
        "Fail to remove virtual terminal for the container {1} of the node {0}";

	public static int _309;
	public static final Level _309_LEVEL =  Level.SEVERE;
	public static final String _309_MSG =
        "JeusManager is in memory shortage";

	public static int _310;
	public static final Level _310_LEVEL =  Level.SEVERE;
	/**
	 * Both markers are in separate brackets, so empty arguments still show as "[]" pairs.
	 */
	public static final String _310_MSG =
        "a problem in parsing start-result message [{0}] [{1}]";

	public static int _311;
	public static final Level _311_LEVEL =  Level.SEVERE;
	public static final String _311_MSG =
        "fail to kill container {0}";

	public static int _312;
	public static final Level _312_LEVEL =  Level.SEVERE;
	public static final String _312_MSG =
        "fail to kill container with pid {0}";

	public static int _313;
	public static final Level _313_LEVEL =  Level.SEVERE;
	public static final String _313_MSG =
        "try to restart container regardless another cotainer running.";

	public static int _314;
	public static final Level _314_LEVEL =  Level.CONFIG;
	public static final String _314_MSG =
        "J2EEServerMBean for the container {0} is obtained";

	public static int _315;
	public static final Level _315_LEVEL =  Level.SEVERE;
	public static final String _315_MSG =
        "a problem during reading from stderr";

	public static int _316;
	public static final Level _316_LEVEL =  Level.WARNING;
	public static final String _316_MSG =
        "node {0} does not exist";

	public static int _317;
	public static final Level _317_LEVEL =  Level.WARNING;
	public static final String _317_MSG =
        "Engine {0} does not exist";

	public static int _318;
	public static final Level _318_LEVEL =  Level.WARNING;
	public static final String _318_MSG =
        "fail to down engine {0}";

	public static int _319;
	public static final Level _319_LEVEL =  Level.WARNING;
	public static final String _319_MSG =
        "can not perform getEngineList for the node {0} because JeusServer is {1}";

	public static int _320;
	public static final Level _320_LEVEL =  Level.SEVERE;
	public static final String _320_MSG =
        "no configuration information for the container {0}";

	public static int _321;
	public static final Level _321_LEVEL =  Level.SEVERE;
	public static final String _321_MSG =
        "fail to read EngineContainerDescriptor for the container {0}";

	public static int _322;
	public static final Level _322_LEVEL =  Level.SEVERE;
	public static final String _322_MSG =
        "Engine Container Name must be specified";

	public static int _323;
	public static final Level _323_LEVEL =  Level.SEVERE;
	public static final String _323_MSG =
        "options for engines are not set properly : ({0},{1})";

	public static int _324;
	public static final Level _324_LEVEL =  Level.SEVERE;
	public static final String _324_MSG =
        "there must be at least one engine in an engine container";

	public static int _325;
	public static final Level _325_LEVEL =  Level.SEVERE;
	/**
	 * Two bracketed markers separated by a comma. With ("ejb1", "ejb2") the text ends
	 * "[ejb1,ejb2]".
	 */
	public static final String _325_MSG =
        "there must be only one engine of the same type in one engine container [{0},{1}]";

	public static int _326;
	public static final Level _326_LEVEL =  Level.SEVERE;
	public static final String _326_MSG =
        "there must be only one WebToB Engine in one node [{0}, {1}]";

	public static int _327;
	public static final Level _327_LEVEL =  Level.SEVERE;
	public static final String _327_MSG =
        "invalid engine name [{0}]";

	public static int _328;
	public static final Level _328_LEVEL =  Level.SEVERE;
	public static final String _328_MSG =
        "invalid Log Buffer Size : {0}";

	public static int _329;
	public static final Level _329_LEVEL =  Level.SEVERE;
	public static final String _329_MSG =
        "invalid User Log Buffer Size : {0}";

	public static int _330;
	public static final Level _330_LEVEL =  Level.SEVERE;
	/**
	 * No marker. The text states a rule that at least one primary node must be configured, and the
	 * entry is used when that rule fails.
	 */
	public static final String _330_MSG =
        "there must at least one primary node";

	public static int _331;
	public static final Level _331_LEVEL =  Level.SEVERE;
	public static final String _331_MSG =
        "invalid Log Buffer Size : {0}";

	public static int _332;
	public static final Level _332_LEVEL =  Level.SEVERE;
	public static final String _332_MSG =
        "there must not be duplicate engine names [{0}]";

	public static int _333;
	public static final Level _333_LEVEL =  Level.SEVERE;
	public static final String _333_MSG =
        "export name must be specified";

	public static int _334;
	public static final Level _334_LEVEL =  Level.SEVERE;
	public static final String _334_MSG =
        "there must be at least one property";

	public static int _335;
	public static final Level _335_LEVEL =  Level.SEVERE;
	public static final String _335_MSG =
        "export name must be specified";

	public static int _336;
	public static final Level _336_LEVEL =  Level.SEVERE;
	public static final String _336_MSG =
        "URL must be specified";

	public static int _337;
	public static final Level _337_LEVEL =  Level.SEVERE;
	public static final String _337_MSG =
        "EOF detected";

	public static int _338;
	public static final Level _338_LEVEL =  Level.SEVERE;
	public static final String _338_MSG =
        "stderr pipe is broken";

	public static int _339;
	public static final Level _339_LEVEL =  Level.SEVERE;
	public static final String _339_MSG =
        "the container {0} failed to start";

	public static int _340;
	public static final Level _340_LEVEL =  Level.SEVERE;
	public static final String _340_MSG =
        "Exception during checking security";

	public static int _341;
	/**
	 * The text describes denying an operation when the subject length is 0, logged at FINE. _342
	 * at FINEST and _343 at FINER cover the read path and sit even lower.
	 */
	public static final Level _341_LEVEL =  Level.FINE;
	public static final String _341_MSG =
        "The length of the propagated subject is 0, deny operation";

	public static int _342;
	/**
	 * FINEST is 300, the lowest named level. Only loggers and handlers lowered all the way to
	 * FINEST or ALL publish it.
	 */
	public static final Level _342_LEVEL =  Level.FINEST;
	public static final String _342_MSG =
        "Try to read propagated subject for the length {0}";

	public static int _343;
	public static final Level _343_LEVEL =  Level.FINER;
	public static final String _343_MSG =
        "Propagated subject : {0}";

	public static int _344;
	public static final Level _344_LEVEL =  Level.FINE;
	public static final String _344_MSG =
        "NodeController Login succeeded";

	public static int _345;
	public static final Level _345_LEVEL =  Level.FINE;
	public static final String _345_MSG =
        "NodeController Login failed";

	public static int _346;
	public static final Level _346_LEVEL =  Level.INFO;
	public static final String _346_MSG =
        "fail to make beacon connection to {0}";

	public static int _347;
	public static final Level _347_LEVEL =  Level.WARNING;
	public static final String _347_MSG =
        "change the checker to {0}(orginal checker)";

	public static int _348;
	public static final Level _348_LEVEL =  Level.SEVERE;
	public static final String _348_MSG =
        "the opposite node did not send the first beacon reply, maybe the node died or will connect to this node soon";

	public static int _349;
	public static final Level _349_LEVEL =  Level.SEVERE;
	public static final String _349_MSG =
        "a problem in registerTo()";

	public static int _350;
	public static final Level _350_LEVEL =  Level.WARNING;
	public static final String _350_MSG =
        "node {0} in trouble";

	public static int _351;
	public static final Level _351_LEVEL =  Level.WARNING;
	public static final String _351_MSG =
        "myChecker is changed to the node {0}";

	public static int _352;
	public static final Level _352_LEVEL =  Level.SEVERE;
	public static final String _352_MSG =
        "BeaconReceiver failed [{0}]";

	public static int _353;
	public static final Level _353_LEVEL =  Level.INFO;
	public static final String _353_MSG =
        "BeaconReceiver exported";

	public static int _354;
	public static final Level _354_LEVEL =  Level.FINE;
	public static final String _354_MSG =
        "problem during the accept phase";

	public static int _355;
	public static final Level _355_LEVEL =  Level.INFO;
	public static final String _355_MSG =
        "BeaconReceiver unexported";

	public static int _356;
	public static final Level _356_LEVEL =  Level.SEVERE;
	public static final String _356_MSG =
        "node {0} is not in this cluster";

	public static int _357;
	public static final Level _357_LEVEL =  Level.INFO;
	public static final String _357_MSG =
        "node {0} is added to the link list";

	public static int _358;
	public static final Level _358_LEVEL =  Level.WARNING;
	public static final String _358_MSG =
        "wrong magic number for making beacon connection from the node {0}";

	public static int _359;
	public static final Level _359_LEVEL =  Level.FINE;
	public static final String _359_MSG =
        "problem while making beacon connection, or the target node will connect to this node soon";

	public static int _360;
	public static final Level _360_LEVEL =  Level.WARNING;
	public static final String _360_MSG =
        "node {0} is removed from the link list";

	public static int _361;
	public static final Level _361_LEVEL =  Level.SEVERE;
	public static final String _361_MSG =
        "fail to create JDBCDataSourceMBean[{0}]";

	public static int _362;
	public static final Level _362_LEVEL =  Level.FINER;
	public static final String _362_MSG =
        "node controller accepted request from the client {0}";

	public static int _363;
	public static final Level _363_LEVEL =  Level.FINER;
	public static final String _363_MSG =
        "node controller checked magic number for the client {0}";

	public static int _364;
	public static final Level _364_LEVEL =  Level.FINER;
	/**
	 * {1} is the length and {0} the client, reversed relative to reading order. ("client1", 64)
	 * gives "the subject length is 64 for the client client1".
	 */
	public static final String _364_MSG =
        "the subject length is {1} for the client {0}";

	public static int _365;
	public static final Level _365_LEVEL =  Level.FINE;
	/**
	 * Same reversed order as _364: {0} is the client and {1} the opcode.
	 */
	public static final String _365_MSG =
        "the opcode is {1} for the client {0}";

	public static int _366;
	public static final Level _366_LEVEL =  Level.FINE;
	public static final String _366_MSG =
        "Exception occurred during get opcode, maybe the connection is closed by client";

	public static int _367;
	public static final Level _367_LEVEL =  Level.SEVERE;
	public static final String _367_MSG =
        "fail to create JDBCClusterDataSourceMBean[{0}]";

	public static int _368;
	public static final Level _368_LEVEL =  Level.SEVERE;
	public static final String _368_MSG =
        "Authorization failed";

	public static int _369;
	public static final Level _369_LEVEL =  Level.FINE;
	/**
	 * {0} is the permission and {1} the subject. The text is at FINE, while _368_MSG reports a
	 * failed authorization without details at SEVERE.
	 */
	public static final String _369_MSG =
        "Authorization failed for the permission {0} by the subject {1}";

	public static int _370;
	public static final Level _370_LEVEL =  Level.FINE;
	public static final String _370_MSG =
        "Use the subject for the node controller : {0}";

	public static int _371;
	public static final Level _371_LEVEL =  Level.FINER;
	public static final String _371_MSG =
        "Use the serialized subject passed to node controller constructor";

	public static int _372;
	public static final Level _372_LEVEL =  Level.FINE;
	public static final String _372_MSG =
        "command : downBackup()";

	public static int _373;
	public static final Level _373_LEVEL =  Level.INFO;
	public static final String _373_MSG =
        "down backup service....";

	public static int _374;
	public static final Level _374_LEVEL =  Level.SEVERE;
	public static final String _374_MSG =
        "down backup service";

	public static int _375;
	public static final Level _375_LEVEL =  Level.SEVERE;
	/**
	 * Failure counterpart of _374, which reports the down at SEVERE too. The INFO entry _373 marks
	 * the start of the same step.
	 */
	public static final String _375_MSG =
        "fail to down backup service";

	public static int _376;
	public static final Level _376_LEVEL =  Level.SEVERE;
	public static final String _376_MSG =
        "There are two or more modules for the query";

	public static int _377;
	public static final Level _377_LEVEL =  Level.INFO;
	public static final String _377_MSG =
        "The module {0} is stopped";

	public static int _378;
	public static final Level _378_LEVEL =  Level.WARNING;
	public static final String _378_MSG =
        "fail to stop the module {0}";

	public static int _379;
	public static final Level _379_LEVEL =  Level.INFO;
	public static final String _379_MSG =
        "The module {0} is started";

	public static int _380;
	public static final Level _380_LEVEL =  Level.WARNING;
	public static final String _380_MSG =
        "fail to start the module {0}";

	public static int _381;
	public static final Level _381_LEVEL =  Level.INFO;
	public static final String _381_MSG =
        "The module {0} is undeployed";

	public static int _382;
	public static final Level _382_LEVEL =  Level.WARNING;
	public static final String _382_MSG =
        "fail to undeploy the module {0}";

	public static int _383;
	public static final Level _383_LEVEL =  Level.SEVERE;
	/**
	 * The marker is expected to be the rejected interval. With 0 the text is "The auto deploy
	 * interval should be greater than 0 : 0".
	 */
	public static final String _383_MSG =
        "The auto deploy interval should be greater than 0 : {0}";

	/**
	 * The stem _3 is a separate field from MGR_3; both are declared in this class. The angle
	 * brackets in the text are literal characters shown to the user.
	 */
	public static int _3;
	public static final Level _3_LEVEL =  Level.SEVERE;
	public static final String _3_MSG =
        "jeus.home is not set; start the console with -Djeus.home=<JEUS home directory>";

	public static int _385;
	public static final Level _385_LEVEL =  Level.SEVERE;
	public static final String _385_MSG =
        "Improper command";

	public static int _386;
	public static final Level _386_LEVEL =  Level.SEVERE;
	public static final String _386_MSG =
        "fail to deploy {0}";

	public static int _387;
	public static final Level _387_LEVEL =  Level.SEVERE;
	public static final String _387_MSG =
        "there is no module corresponding to the request";

	/**
	 * The MGR_ prefix returns here for some stems, while neighbours such as _394 keep the
	 * underscore form. Each must be referenced exactly as declared.
	 */
	public static int MGR_389;
	public static final Level MGR_389_LEVEL =  Level.SEVERE;
	public static final String MGR_389_MSG =
        "fail to get virtual-host-name";

	public static int MGR_390;
	public static final Level MGR_390_LEVEL =  Level.SEVERE;
	public static final String MGR_390_MSG =
        "fail to get host-name";

	public static int MGR_391;
	public static final Level MGR_391_LEVEL =  Level.FINE;
	public static final String MGR_391_MSG =
        "command : VirtualHostName()";

	public static int MGR_392;
	public static final Level MGR_392_LEVEL =  Level.FINE;
	public static final String MGR_392_MSG =
        "command : FullHostName()";

	public static int MGR_393;
	public static final Level MGR_393_LEVEL =  Level.FINE;
	/**
	 * Same text as _298_MSG, but at FINE instead of SEVERE. The two ids log the same wording at
	 * different thresholds.
	 */
	public static final String MGR_393_MSG =
        "fail to dumpThreads";

	public static int _394;
	public static final Level _394_LEVEL =  Level.WARNING;
	/**
	 * WARNING with the module name. With "sysapp" the text is "module sysapp is a system
	 * application, skip".
	 */
	public static final String _394_MSG =
        "module {0} is a system application, skip";

	public static int MGR_395;
	public static final Level MGR_395_LEVEL =  Level.SEVERE;
	public static final String MGR_395_MSG =
        "fail to initialize JeusListener";

	public static int _396;
	public static final Level _396_LEVEL =  Level.SEVERE;
	public static final String _396_MSG =
        "a resource is not closed {0}";

	public static int _397;
	public static final Level _397_LEVEL =  Level.SEVERE;
	/**
	 * The marker takes the opcode. Compare _365, which logs the opcode at FINE with the client as
	 * well.
	 */
	public static final String _397_MSG =
        "error while code subject login for opcode {0}";

	public static int _501;
	public static final Level _501_LEVEL =  Level.INFO;
	/**
	 * Four markers in order: first delay in ms, interval in ms, manager, pid. With (5000, 10000,
	 * "m1", 1234) the text is "...first check after 5000 ms, every 10000 ms, manager m1 (pid
	 * 1234)".
	 */
	public static final String _501_MSG =
        "the manager health monitor is started: first check after {0} ms, every {1} ms, manager {2} (pid {3})";

	public static int _503;
	public static final Level _503_LEVEL =  Level.INFO;
	public static final String _503_MSG =
        "the manager health monitor is stopped";

	public static int _504;
	public static final Level _504_LEVEL =  Level.SEVERE;
	/**
	 * {0} is the engine container and {1} the upper bound in ms. With ("c1", 30000) the text ends
	 * "the container shuts down, at most in 30000 ms".
	 */
	public static final String _504_MSG =
        "the manager of the engine container {0} has failed: the container shuts down, at most in {1} ms";

	public static int _505;
	public static final Level _505_LEVEL =  Level.SEVERE;
	public static final String _505_MSG =
        "failed to shut down the engine container {0} normally";

	public static int _506;
	public static final Level _506_LEVEL =  Level.FINEST;
	/**
	 * FINEST trace of each check. {0} is the checker and {1} the manager, matching the order in
	 * _507 through _510.
	 */
	public static final String _506_MSG =
        "{0} checks the manager {1}";

	public static int _507;
	public static final Level _507_LEVEL =  Level.FINE;
	public static final String _507_MSG =
        "{0}: the manager {1} is alive";

	public static int _508;
	public static final Level _508_LEVEL =  Level.SEVERE;
	public static final String _508_MSG =
        "{0}: the manager {1} has failed";

	public static int _509;
	public static final Level _509_LEVEL =  Level.WARNING;
	/**
	 * {2} is the number of remaining tries. With ("chk", "m1", 2) the text is "chk: no answer from
	 * the manager m1, 2 more tries".
	 */
	public static final String _509_MSG =
        "{0}: no answer from the manager {1}, {2} more tries";

	public static int _510;
	public static final Level _510_LEVEL =  Level.WARNING;
	public static final String _510_MSG =
        "{0}: an error occurred while checking the manager {1}";

	public static int _511;
	public static final Level _511_LEVEL =  Level.SEVERE;
	/**
	 * Pairs with _504. {1} is again a millisecond count, so the same limit can be passed to both
	 * entries.
	 */
	public static final String _511_MSG =
        "the engine container {0} did not shut down normally in {1} ms: it exits";

	public static int _520;
	public static final Level _520_LEVEL =  Level.WARNING;
	public static final String _520_MSG =
        "failed to send a beacon to the manager";

	public static int _521;
	public static final Level _521_LEVEL =  Level.WARNING;
	public static final String _521_MSG =
        "no beacon answer from the manager {0} ({1})";

	public static int _522;
	public static final Level _522_LEVEL =  Level.SEVERE;
	/**
	 * {0} is the old pid and {1} the new one. With (1234, 5678) the text is "the manager process
	 * has changed: pid 1234 is now 5678".
	 */
	public static final String _522_MSG =
        "the manager process has changed: pid {0} is now {1}";

	public static int _523;
	public static final Level _523_LEVEL =  Level.FINE;
	public static final String _523_MSG =
        "beacon answer from {0}";

	public static int _524;
	public static final Level _524_LEVEL =  Level.WARNING;
	/**
	 * WARNING with the manager as the argument. _521 adds a second argument in parentheses for the
	 * beacon path.
	 */
	public static final String _524_MSG =
        "cannot reach the manager {0} through JMX";

	public static int _572;
	public static final Level _572_LEVEL =  Level.SEVERE;
	/**
	 * Last entry before the static block. Static initializers run in textual order, so a Level or
	 * text field declared after the block would still be null when the block's call runs.
	 */
	public static final String _572_MSG =
        "failed to remove the engine container {0}";

	// assigns the message ids to the int fields above
	static
	{
    	// Runs once, when the class is first initialized, after every field initializer above it.
    	// Any exception thrown from this call makes the class fail to initialize, and later uses
    	// of it then fail as well. The class literal passes this catalog itself rather than its
    	// superclass.
    	ErrorMsgManager.init(jeus.util.message.JeusMessage_Manager.class);
	}
}
