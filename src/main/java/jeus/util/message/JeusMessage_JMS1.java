/*
 * Defines log messages for the JMS module as groups of three public static members that share a
 * name prefix: an int code field such as _1001, a java.util.logging.Level constant such as
 * _1001_LEVEL, and a text template such as _1001_MSG whose {n} markers number its arguments from
 * zero. A separate group under _1000 holds bare name strings instead of templates. The class
 * declares no methods. Its only behaviour is the static block at the end, which passes the class
 * object to ErrorMsgManager.init after every field initializer above it has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Every member is static and no constructor is declared, so the compiler supplies a public
 * no-argument one and nothing here depends on an instance. In textual order the members are the
 * module name, the _1000 name group, the message triples, and one closing static block.
 */
public class JeusMessage_JMS1 extends JeusMessage {	
	/**
	 * moduleName is a compile-time constant, so javac copies the string JMS into each class that
	 * reads it. A changed value reaches those classes only when they are recompiled, not merely
	 * when this class is rebuilt.
	 */
	public static final String moduleName = "JMS";
	
	/**
	 * _1000 and its _1000_n siblings hold bare identifiers. None has a {n} marker, a Level or an
	 * int code, so they have a different shape from the triples that begin at _1001 and are not
	 * message templates.
	 */
	public static final String _1000 = "ConnectionPool";
	/**
	 * The value <init> is the name the JVM gives instance constructors. No Java source method can
	 * be declared with it, because an identifier cannot contain angle brackets, so it stands apart
	 * from the ordinary method names in the rest of this group.
	 */
	public static final String _1000_1 = "<init>";
	/**
	 * Suffixes run from 1 to 20 without repeats, so each suffix maps to exactly one string. A new
	 * name added at suffix 21 leaves every existing constant's value unchanged.
	 */
	public static final String _1000_2 = "init";
	public static final String _1000_3 = "setSelectionPolicy";
	public static final String _1000_4 = "makeDBFile";
	public static final String _1000_5 = "makeNewStorage";
	public static final String _1000_6 = "close";
	public static final String _1000_7 = "restore";
	public static final String _1000_8 = "update";
	public static final String _1000_9 = "store";
	public static final String _1000_10 = "getEntry";
	public static final String _1000_11 = "makeNewEntry";
	public static final String _1000_12 = "getKeys";
	public static final String _1000_13 = "read";
	public static final String _1000_14 = "remove";
	public static final String _1000_15 = "merging";
	public static final String _1000_16 = "getFileSize";
	/**
	 * Suffixes 17 to 20 hold names ending in EntrySelector that differ only in their fit prefix.
	 * Suffixes 2 to 16 hold method-style names that begin with a lower-case letter, and suffix 1
	 * holds the constructor name.
	 */
	public static final String _1000_17 = "BestfitEntrySelector";
	public static final String _1000_18 = "WorstfitEntrySelector";
	public static final String _1000_19 = "LastfitEntrySelector";
	public static final String _1000_20 = "FirstfitEntrySelector";
	
	// Message Code 
	public static int _1001;
	/**
	 * The int code fields, starting with _1001 just above, are neither final nor initialized, and
	 * nothing in this class assigns them, so each holds zero until some other code sets it.
	 * Reading or writing such a field from another class triggers initialization of this class,
	 * which runs the static block at the end.
	 */
	public static final Level _1001_LEVEL = Level.INFO; 
	/**
	 * The single marker {0} is argument index zero. As in the other templates here, markers count
	 * from zero, so a template with markers 0 to n-1 takes n arguments in that order. This string
	 * is a compile-time constant, so its text is copied into callers and an edit needs them
	 * rebuilt.
	 */
	public static final String _1001_MSG = 
		"FileStorageH is initialized.. restored {0} message";
	
	public static int _1002;
	/**
	 * Level.FINE has intValue 500, below INFO's 800. A java.util.logging threshold of INFO
	 * therefore excludes records at this level, and only a threshold of FINE or lower admits them.
	 */
	public static final Level _1002_LEVEL = Level.FINE; 
	/**
	 * {0} is the only marker and it ends the sentence, so the argument supplies the last words of
	 * the text.
	 */
	public static final String _1002_MSG = 
		"selection policy is changed to {0}";
	
	public static int _1003;
	/**
	 * Level.SEVERE has intValue 1000, the highest of the standard named levels, so a record at
	 * this level passes every standard threshold except OFF.
	 */
	public static final Level _1003_LEVEL = Level.SEVERE; 
	public static final String _1003_MSG = 
		"cannot create directory {0} for persistence";
	
	public static int _1004;
	/**
	 * INFO has intValue 800, which is the root logger's threshold in the JDK's default logging
	 * configuration. Under that configuration a record at this level passes the root logger's
	 * level check.
	 */
	public static final Level _1004_LEVEL = Level.INFO; 
	public static final String _1004_MSG = 
		"create new file {0} for persistence";
	
	public static int _1005;
	public static final Level _1005_LEVEL = Level.INFO; 
	/**
	 * This template has no markers, so its text is the same whatever arguments accompany it.
	 */
	public static final String _1005_MSG = 
		"file storage will be closed by request";
	
	public static int _1006;
	public static final Level _1006_LEVEL = Level.FINE; 
	public static final String _1006_MSG = 
		"start restoring message(s) from file {0}";
	
	public static int _1007;
	/**
	 * FINER is 400, one step below FINE. The text names the message in {0} and its source in {1},
	 * so the arguments go in that order.
	 */
	public static final Level _1007_LEVEL = Level.FINER; 
	public static final String _1007_MSG = 
		"message {0} is restored from {1}";
	
	public static int _1008;
	/**
	 * FINEST, at 300, is the lowest named level above ALL, so a record at this level passes only
	 * when the threshold is lowered to FINEST or ALL.
	 */
	public static final Level _1008_LEVEL = Level.FINEST; 
	public static final String _1008_MSG = 
		"empty block {0} is restored";
	
	public static int _1009;
	public static final Level _1009_LEVEL = Level.INFO; 
	/**
	 * The three markers, {0} to {2}, follow the labels firstEntry, lastEntry and endFP, so
	 * arguments bind to those labels by position: the first fills firstEntry and the third fills
	 * endFP.
	 */
	public static final String _1009_MSG = 
		"restore completed.. firstEntry {0}, lastEntry {1}, endFP {2} ";
	
	public static int _1010;
	public static final Level _1010_LEVEL = Level.FINE; 
	/**
	 * {0} names the message, and {1} and {2} sit before and after the words will be. The template
	 * therefore takes three arguments, and swapping the last two reverses the before-and-after
	 * reading.
	 */
	public static final String _1010_MSG = 
		"update message {0}.. value positioning {1} will be {2}";
	
	public static int _1011;
	public static final Level _1011_LEVEL = Level.INFO; 
	/**
	 * _1011_MSG, _1023_MSG and _1026_MSG carry identical text at the same INFO level. They remain
	 * three separate codes, so a change to one leaves the other two as they are.
	 */
	public static final String _1011_MSG = 
		"message {0} is not exist";
	
	public static int _1012;
	/**
	 * WARNING has intValue 900, between INFO at 800 and SEVERE at 1000, so a threshold of WARNING
	 * admits this record and drops INFO ones.
	 */
	public static final Level _1012_LEVEL = Level.WARNING; 
	public static final String _1012_MSG = 
		"exception occurred while updating message {0}";
	
	public static int _1013;
	public static final Level _1013_LEVEL = Level.FINE; 
	/**
	 * The label target length precedes {1}, so the length is the second argument. The first
	 * argument, {0}, identifies the message being stored.
	 */
	public static final String _1013_MSG = 
		"store message {0}.. target length is {1}";
	
	public static int _1014;
	public static final Level _1014_LEVEL = Level.INFO; 
	/**
	 * Same INFO level and single marker as _1011, with already in place of not. The two differ
	 * only in those words and in their code names.
	 */
	public static final String _1014_MSG = 
		"message {0} is already exist";
	
	public static int _1015;
	public static final Level _1015_LEVEL = Level.FINER; 
	/**
	 * FINER with two markers: {0} names the message and {1} names the entry it goes to, in that
	 * order.
	 */
	public static final String _1015_MSG = 
		"message {0} will be written to entry {1}";
	
	public static int _1016;
	public static final Level _1016_LEVEL = Level.WARNING; 
	/**
	 * WARNING with one marker. Its wording parallels _1012_MSG, but the two are separate entries
	 * whose level and text can be changed independently.
	 */
	public static final String _1016_MSG = 
		"exception occurred while storing message {0}";
	
	public static int _1020;
	public static final Level _1020_LEVEL = Level.FINEST; 
	/**
	 * FINEST, the lowest named level in use here. Two markers give the message first and the entry
	 * second.
	 */
	public static final String _1020_MSG = 
		"check currently active message {0} in entry {1}";
	
	public static int _1021;
	public static final Level _1021_LEVEL = Level.FINE; 
	/**
	 * {0} is a count placed before the word active. The (s) in the text lets the same sentence
	 * serve for one key or for many.
	 */
	public static final String _1021_MSG = 
		"return {0} active message key(s)";
	
	public static int _1022;
	public static final Level _1022_LEVEL = Level.FINE; 
	/**
	 * FINE with a single marker in the middle of the sentence, so the message identifier is the
	 * only argument.
	 */
	public static final String _1022_MSG = 
		"read message {0} from file";
	
	public static int _1023;
	public static final Level _1023_LEVEL = Level.INFO; 
	public static final String _1023_MSG = 
		"message {0} is not exist";
	
	public static int _1024;
	public static final Level _1024_LEVEL = Level.WARNING; 
	/**
	 * _1024_MSG and _1027_MSG carry the same text at the same WARNING level. Both take two
	 * arguments, the message and then the entry, and they are told apart only by their code names.
	 */
	public static final String _1024_MSG = 
		"exception occurred while reading message {0} from entry {1}";
	
	public static int _1025;
	public static final Level _1025_LEVEL = Level.FINE; 
	public static final String _1025_MSG = 
		"remove message {0}";
	
	public static int _1026;
	public static final Level _1026_LEVEL = Level.INFO; 
	public static final String _1026_MSG = 
		"message {0} is not exist";
	
	public static int _1027;
	public static final Level _1027_LEVEL = Level.WARNING; 
	public static final String _1027_MSG = 
		"exception occurred while reading message {0} from entry {1}";
	
	public static int _1028;
	/**
	 * CONFIG has intValue 700, between INFO at 800 and FINE at 500. A threshold of INFO drops this
	 * record, while one of CONFIG or FINE admits it.
	 */
	public static final Level _1028_LEVEL = Level.CONFIG; 
	/**
	 * Five markers, {0} to {4}, follow the labels fileName, keyType, initialSize, blockSize and
	 * increaseRate. The text appends bytes after {2} and {3}, so those two arguments are plain
	 * byte counts with no unit of their own.
	 */
	public static final String _1028_MSG = 
		"FileStorageH is initiated.. fileName:{0}, keyType:{1}, initialSize:{2} bytes, blockSize:{3} bytes, increaseRate:{4}";
	
	public static int _1029;
	public static final Level _1029_LEVEL = Level.FINEST; 
	/**
	 * FINEST with one marker, followed in the text by the word bytes, so the argument is a bare
	 * byte count.
	 */
	public static final String _1029_MSG = 
		"current file storage size is {0} bytes";
	
	public static int _1030;
	public static final Level _1030_LEVEL = Level.FINE; 
	/**
	 * This entry is FINE while _1029_MSG above is FINEST. With a threshold of FINE (500), the
	 * increase is recorded but the current size at 300 is not.
	 */
	public static final String _1030_MSG = 
		"file storage size is increased by {0} bytes";
	
	/**
	 * From _5000 onward, most templates begin with a bracketed tag such as [JMSServer] written
	 * into the text itself. The tag is therefore part of every string built from the template and
	 * is not supplied as an argument.
	 */
	public static int _5000;
	public static final Level _5000_LEVEL = Level.SEVERE; 
	public static final String _5000_MSG = 
		"[JMSServer] could not initialize TxContextManager properly.";
	
	public static int _5001;
	public static final Level _5001_LEVEL = Level.SEVERE; 
	/**
	 * _5001_MSG and _5002_MSG pair register and unregister at the same SEVERE level, and neither
	 * has markers.
	 */
	public static final String _5001_MSG = 
		"[JMSServer] could not register JMSResource";
	
	public static int _5002;
	public static final Level _5002_LEVEL = Level.SEVERE; 
	public static final String _5002_MSG = 
		"[JMSServer] could not unregister JMSResource";
	
	public static int _5003;
	public static final Level _5003_LEVEL = Level.SEVERE; 
	/**
	 * {0} follows the label isMyselfDataProviding and precedes the final period, so the template
	 * takes exactly one argument.
	 */
	public static final String _5003_MSG = 
		"[JMSServer] start to set up cluster information with isMyselfDataProviding {0}.";
	
	public static int _5004;
	public static final Level _5004_LEVEL = Level.SEVERE; 
	public static final String _5004_MSG = 
		"[JMSServer] could not initialize persistent data from fellow data providing server";
	
	public static int _5005;
	public static final Level _5005_LEVEL = Level.SEVERE; 
	public static final String _5005_MSG = 
		"[JMSServer] initializes persistent data from its own database storage";
	
	public static int _5006;
	public static final Level _5006_LEVEL = Level.SEVERE; 
	public static final String _5006_MSG = 
		"[JMSServer] initializes persistent data from its own file storage";
	
	public static int _5007;
	public static final Level _5007_LEVEL = Level.SEVERE; 
	/**
	 * Every entry from _5000 through _5010 is SEVERE. This one takes a single argument, placed
	 * just before the closing period.
	 */
	public static final String _5007_MSG = 
		"[JMSServer] fails in creating serverSocket for {0}.";
	
	public static int _5008;
	public static final Level _5008_LEVEL = Level.SEVERE; 
	public static final String _5008_MSG = 
		"[JMSServer] Could not register ConnectionFactoryDescriptor of {0}.";
	
	public static int _5009;
	public static final Level _5009_LEVEL = Level.SEVERE; 
	/**
	 * jndiName:{0} places the argument directly after the colon with no space, so the value
	 * appears joined to its label.
	 */
	public static final String _5009_MSG = 
		"[JMSServer] dynamically removes connectionFactory. jndiName:{0}";
	
	public static int _5010;
	public static final Level _5010_LEVEL = Level.SEVERE; 
	public static final String _5010_MSG = 
		"[JMSServer] fails in removing ConnectionFactory {0}.";
	
	public static int _5011;
	/**
	 * _5011 switches to INFO after the SEVERE run that ends at _5010. Its two markers take the
	 * destination first and its JNDI name second.
	 */
	public static final Level _5011_LEVEL = Level.INFO; 
	public static final String _5011_MSG = 
		"Destination {0} with JNDI Name {1} is removed.";
	
	public static int _5012;
	public static final Level _5012_LEVEL = Level.INFO; 
	public static final String _5012_MSG = 
		"[JMS] JMSServer, error while removing destination {0}. Probably error in getting db connection";
	
	public static int _5013;
	public static final Level _5013_LEVEL = Level.INFO; 
	public static final String _5013_MSG = 
		"failed unbining a destination {0}.";
	
	public static int _5014;
	/**
	 * _5014 is SEVERE between INFO neighbours, which shows that the level is chosen per entry and
	 * not by numeric range.
	 */
	public static final Level _5014_LEVEL = Level.SEVERE; 
	public static final String _5014_MSG = 
		"[JMSServer] cannot rebind.";
	
	public static int _5015;
	public static final Level _5015_LEVEL = Level.INFO; 
	public static final String _5015_MSG = 
		"[JMSServer] problem in closing serverSocket during run().";
	
	public static int _5016;
	public static final Level _5016_LEVEL = Level.INFO; 
	public static final String _5016_MSG = 
		"[JMSServer] problem in closing dummy socket during run().";
	
	public static int _5017;
	public static final Level _5017_LEVEL = Level.INFO; 
	public static final String _5017_MSG = 
		"[JMSServer] ClientTrace : socket Exception..";
	
	public static int _5018;
	public static final Level _5018_LEVEL = Level.INFO; 
	public static final String _5018_MSG = 
		"[JMSServer] received new fellow server connection(SERVER_CONNECTION)";
	
	public static int _5019;
	public static final Level _5019_LEVEL = Level.INFO; 
	/**
	 * {0} and {1} follow the labels fellow_ipAddress and fellow_port, so the address argument
	 * comes before the port.
	 */
	public static final String _5019_MSG = 
		"[JMSServer] JMSFellowServerEntry reads fellow_ipAddress:{0}, fellow_port:{1}.";
	
	public static int _5020;
	public static final Level _5020_LEVEL = Level.INFO; 
	public static final String _5020_MSG = 
		"[JMSServer] found fellow server information, so keep it.";
	
	public static int _5021;
	public static final Level _5021_LEVEL = Level.INFO; 
	public static final String _5021_MSG = 
		"[JMSServer] connection from unknown source, and ignore the fellow server connection";
	
	public static int _5022;
	public static final Level _5022_LEVEL = Level.INFO; 
	public static final String _5022_MSG = 
		"[JMSServer] JMS Cluster information is not set";
	
	public static int _5023;
	public static final Level _5023_LEVEL = Level.INFO; 
	/**
	 * The single marker stands for the load-balance mode being applied and ends the sentence
	 * before the period.
	 */
	public static final String _5023_MSG = 
		"[JMSServer] sets load-balance-mode to be {0}.";
	
	public static int _5024;
	public static final Level _5024_LEVEL = Level.INFO; 
	public static final String _5024_MSG = 
		"[JMSServer] found itself information in cluster setting.";
	
	public static int _5025;
	public static final Level _5025_LEVEL = Level.INFO; 
	public static final String _5025_MSG = 
		"[JMSServer] meaningless cluster information because the only one server is itself.";
	
	public static int _5026;
	public static final Level _5026_LEVEL = Level.INFO; 
	public static final String _5026_MSG = 
		"[JMSServer] set JMSServer as clustered.";
	
	public static int _5027;
	public static final Level _5027_LEVEL = Level.INFO; 
	/**
	 * The {0} : {1} pair with spaces around the colon recurs in _5028_MSG, _5029_MSG and
	 * _5030_MSG, so all four templates share that two-value layout at the start of their
	 * arguments.
	 */
	public static final String _5027_MSG = 
		"[JMSServer] trying to establish connection to {0} : {1}, creating JMSServerEntry2.";
	
	public static int _5028;
	public static final Level _5028_LEVEL = Level.INFO; 
	public static final String _5028_MSG = 
		"[JMSServer] {0} : {1} is concluded to be dead.";
	
	public static int _5029;
	public static final Level _5029_LEVEL = Level.INFO; 
	public static final String _5029_MSG = 
		"[JMSServer] starts to initialize meta data from fellow server({0} : {1}.";
	
	public static int _5030;
	public static final Level _5030_LEVEL = Level.INFO; 
	/**
	 * _5030_MSG adds a third marker, {2}, after the word is, so it takes three arguments where its
	 * neighbours take two.
	 */
	public static final String _5030_MSG = 
		"[JMSServer] The fellow server({0} : {1} is {2}.";
	
	public static int _5031;
	public static final Level _5031_LEVEL = Level.INFO; 
	public static final String _5031_MSG = 
		"[JMSServer] starts to negotiate with the fellow server.";
	
	public static int _5032;
	public static final Level _5032_LEVEL = Level.INFO; 
	public static final String _5032_MSG = 
		"[JMSServer] tries to notify its initialization to fellow servers.";
	
	public static int _5033;
	public static final Level _5033_LEVEL = Level.INFO; 
	public static final String _5033_MSG = 
		"[JMSServer] tries to initialize persistent data from fellow data providing server, so mark it as waiting.";
	
	public static int _5034;
	public static final Level _5034_LEVEL = Level.INFO; 
	public static final String _5034_MSG = 
		"[JMSServer] Clustering is supported under Enterprise license.";
	
	public static int _5035;
	public static final Level _5035_LEVEL = Level.INFO; 
	public static final String _5035_MSG = 
		"[JMSServer] could not add client CallBack information to the specified {0}.";
	
	public static int _5036;
	public static final Level _5036_LEVEL = Level.CONFIG; 
	/**
	 * CONFIG with the queue as {0} and the JNDI name as {1}. _5037_MSG has the same two-marker
	 * layout for a topic at the same level.
	 */
	public static final String _5036_MSG = 
		"add queue {0} with the jndi name of {1}.";
	
	public static int _5037;
	public static final Level _5037_LEVEL = Level.CONFIG; 
	public static final String _5037_MSG = 
		"add topic {0} with the JNDI name {1}.";
	
	public static int _5038;
	public static final Level _5038_LEVEL = Level.INFO; 
	public static final String _5038_MSG = 
		"[JMSServer] PersistentMessageTable. cannot get message table name.";
	
	public static int _5039;
	public static final Level _5039_LEVEL = Level.INFO; 
	/**
	 * One marker, placed in the middle of the sentence, gives the client entry being removed.
	 */
	public static final String _5039_MSG = 
		"[JMSServer] ClientEntry {0} is regared as dead, so remove it.";
	
	public static int _5040;
	public static final Level _5040_LEVEL = Level.INFO; 
	public static final String _5040_MSG = 
		"[JMSServer] could not close thead pool with the following reason and just proceed.";
	
	public static int _5041;
	public static final Level _5041_LEVEL = Level.INFO; 
	public static final String _5041_MSG = 
		"[JMSServer] could not close serverSocket. Possibly server is already closed.";
	
	public static int _5042;
	public static final Level _5042_LEVEL = Level.INFO; 
	public static final String _5042_MSG = 
		"[JMSServer] could not close dummy socket. Possibly it is already closed.";
	
	public static int _5043;
	public static final Level _5043_LEVEL = Level.INFO; 
	/**
	 * Two markers give the current ID as {0} and the new one as {1}, so the arguments go in
	 * old-then-new order.
	 */
	public static final String _5043_MSG = 
		"[JMSServer] setNextMessageID changing currentMessageID({0}) to new one({1})";
	
	public static int _5044;
	public static final Level _5044_LEVEL = Level.INFO; 
	public static final String _5044_MSG = 
		"[JMSServer] Problem in setting current MessageID with {0}.";
	
	public static int _5045;
	public static final Level _5045_LEVEL = Level.INFO; 
	public static final String _5045_MSG = 
		"[JMSServer] Try to get next MessageID from data-providing server.";
	
	public static int _5046;
	public static final Level _5046_LEVEL = Level.INFO; 
	/**
	 * No markers, so the whole explanation is fixed text and nothing from the call site appears in
	 * it.
	 */
	public static final String _5046_MSG = 
		"[JMSServer] Problem in doing getNextMessageID. Data-providing server is found to be dead, so try to use local information";
	
	public static int _5047;
	public static final Level _5047_LEVEL = Level.INFO; 
	public static final String _5047_MSG = 
		"[JMSServer] Problem in getting next JMSMessageID from data-providing server, so try to use local information";
	
	public static int _5048;
	public static final Level _5048_LEVEL = Level.INFO; 
	public static final String _5048_MSG = 
		"[JMSServer] Received next MessageID :{0}.";
	
	public static int _5049;
	public static final Level _5049_LEVEL = Level.INFO; 
	/**
	 * Uses the same {0} : {1} two-value layout as _5027_MSG, with the pair ending the sentence.
	 */
	public static final String _5049_MSG = 
		"[JMSServer] resets data provider server as {0} : {1}.";
	
	public static int _5050;
	public static final Level _5050_LEVEL = Level.INFO; 
	public static final String _5050_MSG = 
		"[JMSServer] All fellow servers are concluded to be dead.";
	
	public static int _5051;
	public static final Level _5051_LEVEL = Level.INFO; 
	/**
	 * Same {0} : {1} layout, here marking a single server in the text.
	 */
	public static final String _5051_MSG = 
		"[JMSServer] notified dead fellow server {0} : {1}.";
	
	public static int _5052;
	public static final Level _5052_LEVEL = Level.INFO; 
	public static final String _5052_MSG = 
		"[JMSServer] data-providing fellow server is disconnected.";
	
	public static int _5053;
	public static final Level _5053_LEVEL = Level.INFO; 
	/**
	 * No markers. The text states that both settings are ignored when both are present.
	 */
	public static final String _5053_MSG = 
		"[JMSServer] jms-backup and jms-primary could not be set simultaneously. Ignore both configurations.";
	
	public static int _5054;
	public static final Level _5054_LEVEL = Level.INFO; 
	/**
	 * The tag changes to [JMSClientEntry] from here. Its single marker sits right after the tag
	 * and the word of, not at the end of the sentence.
	 */
	public static final String _5054_MSG = 
		"[JMSClientEntry] of {0} could not create ClientResourceMBean.";
	
	public static int _5055;
	public static final Level _5055_LEVEL = Level.INFO; 
	public static final String _5055_MSG = 
		"[JMSClientEntry] Problem while loading Class information.";
	
	public static int _5056;
	public static final Level _5056_LEVEL = Level.INFO; 
	public static final String _5056_MSG = 
		"[JMSClientEntry] Problem while creating class instance.";
	
	public static int _5057;
	public static final Level _5057_LEVEL = Level.INFO; 
	public static final String _5057_MSG = 
		"[JMSClientEntry] Concluded that jms server is down with the following message:{0}";
	
	public static int _5058;
	public static final Level _5058_LEVEL = Level.INFO; 
	public static final String _5058_MSG = 
		"[JMSClientEntry] unknown exception";
	
	public static int _5059;
	public static final Level _5059_LEVEL = Level.INFO; 
	/**
	 * Two markers, labeled connectionID and admin, each placed directly after its colon.
	 */
	public static final String _5059_MSG = 
		"[JMS] JMSClientEntry jmsConnection == null CASE, connectionID:{0}, admin:{1}";
	
	public static int _5060;
	public static final Level _5060_LEVEL = Level.INFO; 
	public static final String _5060_MSG = 
		"[JMS] JMSClientEntry fail to send error message to client";
	
	public static int _5061;
	public static final Level _5061_LEVEL = Level.FINER; 
	/**
	 * FINER among INFO neighbours. Its only marker follows the label subject and a colon.
	 */
	public static final String _5061_MSG = 
		"Propagated subject:{0}";
	
	public static int _5062;
	public static final Level _5062_LEVEL = Level.INFO; 
	/**
	 * Two markers: {0} after the word of, and {1} after the word reason and a colon at the end.
	 */
	public static final String _5062_MSG = 
		"[JMSClientEntry] of {0} could not authorize with the following reason:{1}";
	
	public static int _5063;
	public static final Level _5063_LEVEL = Level.INFO; 
	public static final String _5063_MSG = 
		"[JMS] JMSClientEntry cannot create transaction context for local tx. Probally storage connection is not available";
	
	public static int _5064;
	public static final Level _5064_LEVEL = Level.INFO; 
	public static final String _5064_MSG = 
		"[JMS] JMSClientEntry cannot finish committing local transaction {0}.";
	
	public static int _5065;
	public static final Level _5065_LEVEL = Level.INFO; 
	/**
	 * Two markers labeled xid and globalTxEndMsg, in that order.
	 */
	public static final String _5065_MSG = 
		"[JMS] JMSClientEntry GLOBAL_TRANSACTION_END xid :{0}, globalTxEndMsg:{1}";
	
	public static int _5066;
	public static final Level _5066_LEVEL = Level.INFO; 
	/**
	 * _5063_MSG and _5066_MSG differ only by a final period and share the INFO level, so their
	 * output is nearly indistinguishable apart from the code used.
	 */
	public static final String _5066_MSG = 
		"[JMS] JMSClientEntry cannot create transaction context for local tx. Probally storage connection is not available.";
	
	public static int _5068;
	public static final Level _5068_LEVEL = Level.INFO; 
	/**
	 * Same text and level as _5064_MSG. Both take one argument, placed before the final period.
	 */
	public static final String _5068_MSG = 
		"[JMS] JMSClientEntry cannot finish committing local transaction {0}.";
	
	public static int _5069;
	public static final Level _5069_LEVEL = Level.INFO; 
	public static final String _5069_MSG = 
		"[JMSClientEntry] GLOBAL_TRANSACTION_ROLLBACK arrived.";
	
	public static int _5070;
	public static final Level _5070_LEVEL = Level.INFO; 
	public static final String _5070_MSG = 
		"[JMS] MessageDispatcher.removeManager no destination for {0}.";
	
	public static int _5071;
	public static final Level _5071_LEVEL = Level.INFO; 
	public static final String _5071_MSG = 
		"[JMS] MessageDispatcher.removeManager error while doing manager close() for {0}.";
	
	public static int _5072;
	public static final Level _5072_LEVEL = Level.INFO; 
	public static final String _5072_MSG = 
		"[JMS] PersistentMessageTable. cannot get message table name";
	
	public static int _5073;
	public static final Level _5073_LEVEL = Level.FINER; 
	public static final String _5073_MSG = 
		"Destination {0} receives {1}.";
	
	public static int _5074;
	public static final Level _5074_LEVEL = Level.FINER; 
	/**
	 * FINER with three markers, labeled client id, durable name and topic, in that order.
	 */
	public static final String _5074_MSG = 
		"durable subscriber client id {0}, durable name {1} and topic {2}.";
	
	public static int _5075;
	public static final Level _5075_LEVEL = Level.INFO; 
	public static final String _5075_MSG = 
		"[JMS] MessageDispatcher createDurableSubscription GConsumerID:{0}";
	
	public static int _5076;
	public static final Level _5076_LEVEL = Level.INFO; 
	public static final String _5076_MSG = 
		"[MessageDispatcher] globalAcknowledge starts with howMany:{0}";
	
	public static int _5077;
	public static final Level _5077_LEVEL = Level.INFO; 
	/**
	 * Four markers, {0} to {3}, labeled topicName, durableName, clientID and messageID. _5087_MSG
	 * and _5093_MSG use the same four labels in the same order.
	 */
	public static final String _5077_MSG = 
		"[MessageDispatcher] globalAcknowledge, AckRecover_QueueTyp topicName:{0}, durableName:{1}, clientID:{2}, messageID:{3}";
	
	public static int _5078;
	public static final Level _5078_LEVEL = Level.INFO; 
	public static final String _5078_MSG = 
		"[MessageDispatcher]globalAcknowledge, Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2})";
	
	public static int _5079;
	public static final Level _5079_LEVEL = Level.INFO; 
	/**
	 * Same three markers and INFO level as _5078_MSG plus the closing words Not found, so the two
	 * can be told apart in output.
	 */
	public static final String _5079_MSG = 
		"[MessageDispatcher] globalAcknowledge, Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2}). Not found";
	
	public static int _5080;
	public static final Level _5080_LEVEL = Level.INFO; 
	public static final String _5080_MSG = 
		"[MessageDispatcher] globalAcknowledge, AckRecover_NonDurableType not support NonDur type so far!!!";
	
	public static int _5081;
	public static final Level _5081_LEVEL = Level.INFO; 
	/**
	 * _5081_MSG and _5091_MSG carry identical text at INFO, and neither has markers.
	 */
	public static final String _5081_MSG = 
		"[MessageDispatcher] Fatal error. Unknown code in doing globalAcknowledge";
	
	public static int _5082;
	public static final Level _5082_LEVEL = Level.INFO; 
	public static final String _5082_MSG = 
		"[MessageDispatcher] globalRecover starts with howMany:{0}";
	
	public static int _5083;
	public static final Level _5083_LEVEL = Level.INFO; 
	/**
	 * Two markers, labeled queueName and messageID, so the queue comes before the message.
	 */
	public static final String _5083_MSG = 
		"[MessageDispatcher] globalAcknowledge, AckRecover_QueueTyp queueName:{0}, messageID:{1}";
	
	public static int _5084;
	public static final Level _5084_LEVEL = Level.INFO; 
	public static final String _5084_MSG = 
		"[MessageDispatcher] globalAcknowledge, Problem in doing global acknowledging. Different queue setting with queue name({0})";
	
	public static int _5085;
	public static final Level _5085_LEVEL = Level.INFO; 
	public static final String _5085_MSG = 
		"[MessageDispatcher] globalRecover, AckRecover_QueueTyp queueName:{0}, messageID:{1}";
	
	public static int _5086;
	public static final Level _5086_LEVEL = Level.INFO; 
	public static final String _5086_MSG = 
		"[MessageDispatcher] Problem in doing global recovering. Different queue setting with queue name({0}";
	
	public static int _5087;
	public static final Level _5087_LEVEL = Level.INFO; 
	public static final String _5087_MSG = 
		"[MessageDispatcher] globalRecover, AckRecover_QueueTyp topicName:{0}, durableName:{1}, clientID:{2}, messageID:{3}";
	
	public static int _5088;
	public static final Level _5088_LEVEL = Level.INFO; 
	public static final String _5088_MSG = 
		"[MessageDispatcher] globalRecover, Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2})";
	
	public static int _5089;
	public static final Level _5089_LEVEL = Level.INFO; 
	public static final String _5089_MSG = 
		"[MessageDispatcher] globalRecover, Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2}). Not found";
	
	public static int _5090;
	public static final Level _5090_LEVEL = Level.INFO; 
	public static final String _5090_MSG = 
		"[MessageDispatcher] globalRecover, AckRecover_NonDurableType not support NonDur type so far!!!";
	
	public static int _5091;
	public static final Level _5091_LEVEL = Level.INFO; 
	public static final String _5091_MSG = 
		"[MessageDispatcher] Fatal error. Unknown code in doing globalAcknowledge";
	
	public static int _5092;
	public static final Level _5092_LEVEL = Level.INFO; 
	/**
	 * _5092_MSG is INFO while _5096_MSG has the same text at SEVERE. With a threshold of WARNING
	 * (900), the SEVERE copy (1000) passes and this INFO copy (800) does not.
	 */
	public static final String _5092_MSG = 
		"[MessageDispatcher] setRedeliver, AckRecover_QueueTyp queueName:{0}, messageID:{1}";
	
	public static int _5093;
	public static final Level _5093_LEVEL = Level.INFO; 
	public static final String _5093_MSG = 
		"[MessageDispatcher] setRedeliver, AckRecover_QueueTyp topicName:{0}, durableName:{1}, clientID:{2}, messageID:{3}";
	
	public static int _5094;
	public static final Level _5094_LEVEL = Level.INFO; 
	public static final String _5094_MSG = 
		"[MessageDispatcher] setRedeliver, AckRecover_NonDurableType not support NonDur type so far!!!";
	
	public static int _5095;
	public static final Level _5095_LEVEL = Level.SEVERE; 
	/**
	 * SEVERE starts here and holds through _5105, a run of eleven consecutive entries, before
	 * _5107 returns to INFO.
	 */
	public static final String _5095_MSG = 
		"[MessageDispatcher] Fatal error. Unknown code in doing setRedeliver";
	
	public static int _5096;
	public static final Level _5096_LEVEL = Level.SEVERE; 
	public static final String _5096_MSG = 
		"[MessageDispatcher] setRedeliver, AckRecover_QueueTyp queueName:{0}, messageID:{1}";
	
	public static int _5097;
	public static final Level _5097_LEVEL = Level.SEVERE; 
	public static final String _5097_MSG = 
		"[MessageDispatcher] Problem in doing setRedeliver. Different queue setting with queue name({0}";
	
	public static int _5098;
	public static final Level _5098_LEVEL = Level.SEVERE; 
	/**
	 * Two markers, {0} for the message and {1} for the destination. _5100_MSG carries nearly the
	 * same wording at the same level.
	 */
	public static final String _5098_MSG = 
		"[MessageDispatcher] Could not set message({0} to be redelivered for the destination({1})";
	
	public static int _5099;
	public static final Level _5099_LEVEL = Level.SEVERE; 
	public static final String _5099_MSG = 
		"[MessageDispatcher] Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2})";
	
	public static int _5100;
	public static final Level _5100_LEVEL = Level.SEVERE; 
	public static final String _5100_MSG = 
		"[MessageDispatcher] Could not set message({0}) to be redelivered for the destination({1})";
	
	public static int _5101;
	public static final Level _5101_LEVEL = Level.SEVERE; 
	public static final String _5101_MSG = 
		"[MessageDispatcher] Problem in finding DurableSubscrption for topicName({0}), durable name({1}), clientID({2}). Not found";
	
	public static int _5102;
	public static final Level _5102_LEVEL = Level.SEVERE; 
	public static final String _5102_MSG = 
		"[JMS] MessageImpl problem in resetting message destination information.";
	
	public static int _5103;
	public static final Level _5103_LEVEL = Level.SEVERE; 
	public static final String _5103_MSG = 
		"[JMS] txContext keeps going with datasource not set.";
	
	public static int _5104;
	public static final Level _5104_LEVEL = Level.SEVERE; 
	public static final String _5104_MSG = 
		"[JMS] txContext fail in getting jdbc non-autocommit connection from datasource.";
	
	public static int _5105;
	public static final Level _5105_LEVEL = Level.SEVERE; 
	/**
	 * Three markers, labeled isSuccessful, xid and txIdNum, in that order.
	 */
	public static final String _5105_MSG = 
		"[JMS] txContext notifyCompleted isSuccessful {0}, xid:{1}, txIdNum:{2}";
	
	public static int _5107;
	public static final Level _5107_LEVEL = Level.INFO; 
	public static final String _5107_MSG = 
		"[JMSConnection] of connection id {0} could not register JMSConnectionResource.";
	
	public static int _5108;
	public static final Level _5108_LEVEL = Level.FINER; 
	/**
	 * _5108_MSG is FINER and _5109_MSG is INFO, though their texts differ only in queue versus
	 * topic. With a threshold of INFO, the topic line is recorded and the queue line is not.
	 */
	public static final String _5108_MSG = 
		"Connection {0} creates a temporayr queue {1} with export name {2}.";
	
	public static int _5109;
	public static final Level _5109_LEVEL = Level.INFO; 
	public static final String _5109_MSG = 
		"Connection {0} creates a temporayr topic {1} with export name {2}.";
	
	public static int _5110;
	public static final Level _5110_LEVEL = Level.INFO; 
	/**
	 * One marker, placed after the words jndi name at the end of the sentence.
	 */
	public static final String _5110_MSG = 
		"Temporary queue fails to be binded with the jndi name {0}.";
	
	public static int _5112;
	public static final Level _5112_LEVEL = Level.INFO; 
	public static final String _5112_MSG = 
		"[JMSConnection] Destination with the jndi name {0} is unbinded.";
	
	public static int _5114;
	public static final Level _5114_LEVEL = Level.INFO; 
	public static final String _5114_MSG = 
		"[JMS] txContext could not do notifyCompletion of {0}.";
	
	public static int _5115;
	public static final Level _5115_LEVEL = Level.INFO; 
	/**
	 * Three markers: two labeled txKeyID and txIdNum, and a third, {2}, with no label before the
	 * final period.
	 */
	public static final String _5115_MSG = 
		"[JMS] txContext before removing txContext , txKeyID:{0}, txIdNum:{1}, {2}.";
	
	public static int _5116;
	public static final Level _5116_LEVEL = Level.INFO; 
	public static final String _5116_MSG = 
		"[JMS] txContext error while removing txContext for xid {0}, txIdNum {1}.";
	
	public static int _5117;
	public static final Level _5117_LEVEL = Level.INFO; 
	/**
	 * Two markers, labeled isSuccessful and xid. _5105_MSG uses those labels in the opposite order
	 * with a third added.
	 */
	public static final String _5117_MSG = 
		"[JMS] txContext notifyCompletion starts, isSuccessful:{0}, xid:{1}.";
	
	public static int _5118;
	public static final Level _5118_LEVEL = Level.INFO; 
	public static final String _5118_MSG = 
		"[JMS] txContext notifyCompletion. No produced message in current txContext.";
	
	public static int _5119;
	public static final Level _5119_LEVEL = Level.INFO; 
	public static final String _5119_MSG = 
		"[JMS] txContext starts to deliver transacted messages of {0}, xid:{1}.";
	
	public static int _5120;
	public static final Level _5120_LEVEL = Level.INFO; 
	public static final String _5120_MSG = 
		"[JMS] txContext could not send message of {0} to {1}, xid:{2}";
	
	public static int _5121;
	public static final Level _5121_LEVEL = Level.INFO; 
	/**
	 * Two markers, the message in parentheses first and the GConsumerID second.
	 */
	public static final String _5121_MSG = 
		"[JMS] txContext cannot put acknowledged message({0}) back to TopicMessageTable deliverlist, GConsumerID {1}.";
	
	public static int _5122;
	public static final Level _5122_LEVEL = Level.INFO; 
	public static final String _5122_MSG = 
		"[JMS] txContext cannot put acknowledged message({0}) back to queueMessageTable.";
	
	public static int _5123;
	public static final Level _5123_LEVEL = Level.INFO; 
	public static final String _5123_MSG = 
		"[JMS] txContext cannnot get messageID while rolling back SEND_DELIVER_LIST_ADD operation";
	
	public static int _5124;
	public static final Level _5124_LEVEL = Level.INFO; 
	/**
	 * {0} and {1} stand for the target object and the operation, in that order.
	 */
	public static final String _5124_MSG = 
		"[JMS] txContext improper target object {0} for operation {1}.";
	
	public static int _5125;
	public static final Level _5125_LEVEL = Level.INFO; 
	public static final String _5125_MSG = 
		"[JMS] JMSFellowServerEntry dispatch obj:{0}.";
	
	public static int _5126;
	public static final Level _5126_LEVEL = Level.INFO; 
	public static final String _5126_MSG = 
		"[JMS] JMSFellowServerEntry got DelivablePackage->message {0}.";
	
	public static int _5127;
	public static final Level _5127_LEVEL = Level.INFO; 
	/**
	 * _5127_MSG and _5129_MSG carry identical text at INFO. Each takes two values joined by a
	 * colon with no spaces.
	 */
	public static final String _5127_MSG = 
		"[JMS] JMSFellowServerEntry reset message destination information to {0}:{1}.";
	
	public static int _5128;
	public static final Level _5128_LEVEL = Level.INFO; 
	public static final String _5128_MSG = 
		"[JMS] JMSFellowServerEntry got MessageImpl {0}.";
	
	public static int _5129;
	public static final Level _5129_LEVEL = Level.INFO; 
	public static final String _5129_MSG = 
		"[JMS] JMSFellowServerEntry reset message destination information to {0}:{1}.";
	
	public static int _5130;
	public static final Level _5130_LEVEL = Level.INFO; 
	public static final String _5130_MSG = 
		"[JMS] JMSServerEntry.dispatch no object to relace obj:{0} with assumed position {1}.";
	
	public static int _5131;
	public static final Level _5131_LEVEL = Level.INFO; 
	public static final String _5131_MSG = 
		"[JMSFellowServerEntry] sets it as isServerNegotiating.";
	
	public static int _5132;
	public static final Level _5132_LEVEL = Level.INFO; 
	/**
	 * _5132_MSG and _5133_MSG have identical text at INFO. _5134 to _5136 continue with
	 * ServerMetaData2, ServerMetaData3 and EndNegotiation, and none of these has markers.
	 */
	public static final String _5132_MSG = 
		"[JMSFellowServerEntry] sends ServerMetaData1.";
	
	public static int _5133;
	public static final Level _5133_LEVEL = Level.INFO; 
	public static final String _5133_MSG = 
		"[JMSFellowServerEntry] sends ServerMetaData1.";
	
	public static int _5134;
	public static final Level _5134_LEVEL = Level.INFO; 
	public static final String _5134_MSG = 
		"[JMSFellowServerEntry] sends ServerMetaData2.";
	
	public static int _5135;
	public static final Level _5135_LEVEL = Level.INFO; 
	public static final String _5135_MSG = 
		"[JMSFellowServerEntry] sends ServerMetaData3.";
	
	public static int _5136;
	public static final Level _5136_LEVEL = Level.INFO; 
	public static final String _5136_MSG = 
		"[JMSFellowServerEntry] sends EndNegotiation.";
	
	public static int _5137;
	public static final Level _5137_LEVEL = Level.INFO; 
	public static final String _5137_MSG = 
		"[JMSFellowServerEntry] sets it as not isServerNegotiating and as under clustering service.";
	
	public static int _5138;
	public static final Level _5138_LEVEL = Level.INFO; 
	public static final String _5138_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_CHECK_DATA_INITIALIZATION. Current JMSServer is {0}.";
	
	public static int _5139;
	public static final Level _5139_LEVEL = Level.INFO; 
	/**
	 * _5139 to _5145 have no markers and each text names one received constant. _5161 to _5166
	 * repeat several of the same constant names under the [JMSServerEntry2] tag.
	 */
	public static final String _5139_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_CALL_BACK_ADDRESS.";
	
	public static int _5140;
	public static final Level _5140_LEVEL = Level.INFO; 
	public static final String _5140_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_CALL_BACK_ADDRESS_REMOVE.";
	
	public static int _5141;
	public static final Level _5141_LEVEL = Level.INFO; 
	public static final String _5141_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_GET_MESSAGEID.";
	
	public static int _5142;
	public static final Level _5142_LEVEL = Level.INFO; 
	public static final String _5142_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_ACKNOWLEDGE.";
	
	public static int _5143;
	public static final Level _5143_LEVEL = Level.INFO; 
	public static final String _5143_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_REDELIVERSET.";
	
	public static int _5144;
	public static final Level _5144_LEVEL = Level.INFO; 
	public static final String _5144_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_RECOVER.";
	
	public static int _5145;
	public static final Level _5145_LEVEL = Level.INFO; 
	public static final String _5145_MSG = 
		"[JMSFellowServerEntry] received CLUSTER_CREATE_DURABLE.";
	
	public static int _5146;
	public static final Level _5146_LEVEL = Level.INFO; 
	/**
	 * Four markers: the data, its observerID, and then a pair written {2}:{3} with no spaces.
	 * _5148_MSG repeats this layout under a different tag.
	 */
	public static final String _5146_MSG = 
		"[JMSFellowServerEntry] sends data({0}) with observerID({1}) to {2}:{3}, and waits for response.";
	
	public static int _5147;
	public static final Level _5147_LEVEL = Level.INFO; 
	/**
	 * Two markers, the message first and the observerID second. _5149_MSG has the same shape.
	 */
	public static final String _5147_MSG = 
		"[JMSFellowServerEntry] received message({0}) for observerID:{1}.";
	
	public static int _5148;
	public static final Level _5148_LEVEL = Level.INFO; 
	public static final String _5148_MSG = 
		"[JMSServerEntry2] sends data({0}) with observerID({1}) to {2}:{3}, and waits for response.";
	
	public static int _5149;
	public static final Level _5149_LEVEL = Level.INFO; 
	public static final String _5149_MSG = 
		"[JMSServerEntry2] received message({0}) for observerID:{1}.";
	
	public static int _5150;
	public static final Level _5150_LEVEL = Level.INFO; 
	/**
	 * _5150_MSG and _5151_MSG carry identical text at INFO, each with a {0}:{1} pair at the end.
	 */
	public static final String _5150_MSG = 
		"[JMSServerEntry2] tries to create it connecting to fellow server {0}:{1}.";
	
	public static int _5151;
	public static final Level _5151_LEVEL = Level.INFO; 
	public static final String _5151_MSG = 
		"[JMSServerEntry2] tries to create it connecting to fellow server {0}:{1}.";
	
	public static int _5152;
	public static final Level _5152_LEVEL = Level.INFO; 
	public static final String _5152_MSG = 
		"[JMSServerEntry2] dispatchs obj({0})";
	
	public static int _5153;
	public static final Level _5153_LEVEL = Level.INFO; 
	/**
	 * Two markers written {0}:{1} with no spaces, matching the pair layout of _5154_MSG.
	 */
	public static final String _5153_MSG = 
		"[JMSServerEntry2] received DelivablePackage containing MessageImpl, so reset it to {0}:{1}.";
	
	public static int _5154;
	public static final Level _5154_LEVEL = Level.INFO; 
	public static final String _5154_MSG = 
		"[JMS] JMSServerEntry2 received MessageImpl, so reset it to {0}:{1}.";
	
	public static int _5155;
	public static final Level _5155_LEVEL = Level.INFO; 
	/**
	 * Two markers: the object in parentheses and then the observerID it was matched against.
	 */
	public static final String _5155_MSG = 
		"[JMSServerEntry] problem in dispatching. No object to relace obj({0}) with assumed observerID {1}.";
	
	public static int _5156;
	public static final Level _5156_LEVEL = Level.INFO; 
	public static final String _5156_MSG = 
		"[JMSServerEntry2] received CLUSTER_END_NEGOTIATION.";
	
	public static int _5157;
	public static final Level _5157_LEVEL = Level.INFO; 
	public static final String _5157_MSG = 
		"[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_1.";
	
	public static int _5158;
	public static final Level _5158_LEVEL = Level.INFO; 
	public static final String _5158_MSG = 
		"[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_2.";
	
	public static int _5159;
	public static final Level _5159_LEVEL = Level.INFO; 
	public static final String _5159_MSG = 
		"[JMSServerEntry2] received CLUSTER_SERVER_META_DATA_3.";
	
	public static int _5160;
	public static final Level _5160_LEVEL = Level.INFO; 
	/**
	 * No markers. The whole sentence is fixed text.
	 */
	public static final String _5160_MSG = 
		"[JMSServerEntry2] internal problem. CLUSTER_CHECK_DATA_INITIALIZATION case should not happen.";
	
	public static int _5161;
	public static final Level _5161_LEVEL = Level.INFO; 
	public static final String _5161_MSG = 
		"[JMSServerEntry2] received CLUSTER_CALL_BACK_ADDRESS_REMOVE.";
	
	public static int _5162;
	public static final Level _5162_LEVEL = Level.INFO; 
	public static final String _5162_MSG = 
		"[JMSServerEntry2] received CLUSTER_GET_MESSAGEID.";
	
	public static int _5163;
	public static final Level _5163_LEVEL = Level.INFO; 
	public static final String _5163_MSG = 
		"[JMSServerEntry2] received CLUSTER_ACKNOWLEDGE.";
	
	public static int _5164;
	public static final Level _5164_LEVEL = Level.INFO; 
	public static final String _5164_MSG = 
		"[JMSServerEntry2] received CLUSTER_REDELIVERSET.";
	
	public static int _5165;
	public static final Level _5165_LEVEL = Level.INFO; 
	public static final String _5165_MSG = 
		"[JMSServerEntry2] received CLUSTER_RECOVER.";
	
	public static int _5166;
	public static final Level _5166_LEVEL = Level.INFO; 
	public static final String _5166_MSG = 
		"[JMSServerEntry2] received CLUSTER_CREATE_DURABLE.";
	
	public static int _5167;
	public static final Level _5167_LEVEL = Level.INFO; 
	public static final String _5167_MSG = 
		"[JMS] ConnectionManager success in adding clientID {0}, {1}.";
	
	public static int _5168;
	public static final Level _5168_LEVEL = Level.INFO; 
	/**
	 * Success and failure forms come in pairs, _5167 with _5168 and _5169 with _5170. Each pair
	 * shares its marker count and INFO level, two markers in the first pair and three in the
	 * second.
	 */
	public static final String _5168_MSG = 
		"[JMS] ConnectionManager fail in adding clientID {0}, {1}.";
	
	public static int _5169;
	public static final Level _5169_LEVEL = Level.INFO; 
	public static final String _5169_MSG = 
		"[JMS] ConnectionManager success in adding clientEntryID {0}, {1},{2}.";
	
	public static int _5170;
	public static final Level _5170_LEVEL = Level.INFO; 
	public static final String _5170_MSG = 
		"[JMS] ConnectionManager fail in adding clientEntryID {0}, {1}, {2}.";
	
	public static int _5171;
	public static final Level _5171_LEVEL = Level.INFO; 
	public static final String _5171_MSG = 
		"[JMS] DataSourceConfig cannot get DBDSInfo from Jeus Main Descriptor.";
	
	public static int _5172;
	public static final Level _5172_LEVEL = Level.CONFIG; 
	/**
	 * CONFIG with one marker for the table name. _5176_MSG is also CONFIG, while _5173 and _5174
	 * between them are INFO.
	 */
	public static final String _5172_MSG = 
		"creating table {0}.";
	
	public static int _5173;
	public static final Level _5173_LEVEL = Level.INFO; 
	public static final String _5173_MSG = 
		"[JMS] DataSourceConfig fail in creating table.";
	
	public static int _5174;
	public static final Level _5174_LEVEL = Level.INFO; 
	public static final String _5174_MSG = 
		"Table {0} exists. So we do not create it.";
	
	public static int _5175;
	/**
	 * SEVERE with no markers, set between CONFIG and INFO entries.
	 */
	public static final Level _5175_LEVEL = Level.SEVERE; 
	public static final String _5175_MSG = 
		"Failed getting SQL information to crate tables.";
	
	public static int _5176;
	public static final Level _5176_LEVEL = Level.CONFIG; 
	public static final String _5176_MSG = 
		"Table {0} does not exist.";
	
	public static int _5177;
	public static final Level _5177_LEVEL = Level.SEVERE; 
	/**
	 * SEVERE with {0} at the start of the sentence, so the argument is the subject of the text.
	 */
	public static final String _5177_MSG = 
		"{0} contains mysterious information regarding creating table.";
	
	public static int _5178;
	public static final Level _5178_LEVEL = Level.SEVERE; 
	public static final String _5178_MSG = 
		"Getting table creation information from {0} has failed.";
	
	public static int _5179;
	public static final Level _5179_LEVEL = Level.INFO; 
	/**
	 * Two markers, the queue first and the byte limit second. _5179 to _5184 form a queue set and
	 * a topic set with matching layouts.
	 */
	public static final String _5179_MSG = 
		"[JMS] DestinationConfig Queue({0}) is set to have maximum bytes({1}) when persistent storage is not set, so ignore it.";
	
	public static int _5180;
	public static final Level _5180_LEVEL = Level.INFO; 
	public static final String _5180_MSG = 
		"[JMS] DestinationConfig Queue({0}) is set to have maximum bytes({1}) to store in memory.";
	
	public static int _5181;
	public static final Level _5181_LEVEL = Level.INFO; 
	public static final String _5181_MSG = 
		"[JMS] DestinationConfig Queue({0}) has invalid maximum bytes({1}) setting to store in memory, so ignore it.";
	
	public static int _5182;
	public static final Level _5182_LEVEL = Level.INFO; 
	public static final String _5182_MSG = 
		"[JMS] DestinationConfig topic({0}) is set to have maximum bytes({1}) when persistent storage is not set, so ignore it.";
	
	public static int _5183;
	public static final Level _5183_LEVEL = Level.INFO; 
	public static final String _5183_MSG = 
		"[JMS] DestinationConfig Topic({0}) is set to have maximum bytes({1}) to store in memory.";
	
	public static int _5184;
	public static final Level _5184_LEVEL = Level.INFO; 
	public static final String _5184_MSG = 
		"[JMS] DestinationConfig Topic({0}) has invalid maximum bytes({1}) setting to store in memory, so ignore it.";
	
	public static int _5185;
	public static final Level _5185_LEVEL = Level.INFO; 
	/**
	 * No markers. The text is a single method-style name.
	 */
	public static final String _5185_MSG = 
		"JMSConfig.addConnectionFactoryDescriptor()";
	
	public static int _5186;
	public static final Level _5186_LEVEL = Level.INFO; 
	public static final String _5186_MSG = 
		"[JMS] TransactedMessageDispatcher error in notifyProcessMessage, not existent message {0}.";
	
	public static int _5188;
	public static final Level _5188_LEVEL = Level.INFO; 
	/**
	 * One marker, after a colon and a space. This template carries no bracketed tag.
	 */
	public static final String _5188_MSG = 
		"Naming exception: {0}";
	
	public static int _5189;
	public static final Level _5189_LEVEL = Level.INFO; 
	public static final String _5189_MSG = 
		"[JMSCluster] Could not register JMSClusterResource for {0}.";
	
	public static int _5190;
	public static final Level _5190_LEVEL = Level.INFO; 
	/**
	 * Two markers: one labeled consumerID, and an unlabeled second after a comma.
	 */
	public static final String _5190_MSG = 
		"[JMS] JMSSession sendAdminMessage consumerID:{0}, {1}.";
	
	public static int _5191;
	public static final Level _5191_LEVEL = Level.INFO; 
	public static final String _5191_MSG = 
		"[JMS] JMSSession LOCAL_TRANSACTION_COMMIT should not be called.";
	
	public static int _5192;
	public static final Level _5192_LEVEL = Level.INFO; 
	/**
	 * No markers. The text is fixed.
	 */
	public static final String _5192_MSG = 
		"[JMSSession] do not consider cluster service for NonDurableSubscription in acknowledging";
	
	public static int _5193;
	public static final Level _5193_LEVEL = Level.INFO; 
	public static final String _5193_MSG = 
		"[JMSSession] Error while doing AckRecover byte information for consumerID:{0},{1}.";
	
	public static int _5194;
	public static final Level _5194_LEVEL = Level.INFO; 
	public static final String _5194_MSG = 
		"[JMSSession] Error while doing AckRecover byte information, can not flush.";
	
	public static int _5195;
	public static final Level _5195_LEVEL = Level.INFO; 
	/**
	 * Two markers, labeled consumerID and messageID. This template has no bracketed tag.
	 */
	public static final String _5195_MSG = 
		"Null consumer consumerID:{0}, messageID:{1}";
	
	public static int _5196;
	public static final Level _5196_LEVEL = Level.INFO; 
	/**
	 * Six markers, {0} to {5}, the most of any template near here. They cover GConsumerID,
	 * messageID, target, consumerID, sessionID and setRedelivered, in that order.
	 */
	public static final String _5196_MSG = 
		"[JMSConnectionConsumer] of GConsumerID {0} send messageID {1} to {2} (consumerID:{3}, sessionID:{4}, setRedelivered:{5})";
	
	public static int _5197;
	public static final Level _5197_LEVEL = Level.INFO; 
	/**
	 * _5197_MSG and _5198_MSG carry identical text at INFO, each with one marker.
	 */
	public static final String _5197_MSG = 
		"[JMSSession] Could not register JMSSessionResource for {0}.";
	
	public static int _5198;
	public static final Level _5198_LEVEL = Level.INFO; 
	public static final String _5198_MSG = 
		"[JMSSession] Could not register JMSSessionResource for {0}.";
	
	public static int _5199;
	public static final Level _5199_LEVEL = Level.FINER; 
	/**
	 * FINER with three markers: the consumer, the remaining size, and the destination labeled with
	 * a colon.
	 */
	public static final String _5199_MSG = 
		"[JMSConsumer] Sync request from consumer {0} comes with current remaining messages of size {1}, destination:{2}";
	
	public static int _5200;
	public static final Level _5200_LEVEL = Level.FINER; 
	public static final String _5200_MSG = 
		"A consumer {0} delivers a message of message id {1} with redelivered set {2}.";
	
	public static int _5201;
	public static final Level _5201_LEVEL = Level.FINEST; 
	/**
	 * FINEST with three markers. The last one holds the total heap size after the store.
	 */
	public static final String _5201_MSG = 
		"JMSConsumer {0} stores a message {1} for later synchronous request, resulting in  total size of heap {2}.";
	
	public static int _5202;
	public static final Level _5202_LEVEL = Level.INFO; 
	public static final String _5202_MSG = 
		"[JMSConsumer] Could not register JMSEndPointResource of {0}.";
	
	public static int _5203;
	public static final Level _5203_LEVEL = Level.INFO; 
	/**
	 * Two markers, labeled message and GConsumerID.
	 */
	public static final String _5203_MSG = 
		"[JMS] QueueConConsumer message:{0}, GConsumerID:{1}";
	
	public static int _5204;
	public static final Level _5204_LEVEL = Level.INFO; 
	public static final String _5204_MSG = 
		"[JMS] QueueManager fail in setting metadata2(Message) {0}.";
	
	public static int _5205;
	public static final Level _5205_LEVEL = Level.INFO; 
	public static final String _5205_MSG = 
		"[QueueManager] There is no receiver registered currently for the queue({0}), so has nothing to do with global recover for the queue.";
	
	public static int _5206;
	public static final Level _5206_LEVEL = Level.INFO; 
	public static final String _5206_MSG = 
		"[JMS] QueueManager could not set message for {0} to be delivered while recovering.";
	
	public static int _5207;
	public static final Level _5207_LEVEL = Level.INFO; 
	public static final String _5207_MSG = 
		"[QueueManager] Internal error in doing global recover. The registered consumer({0}) is not JMSSessionConnector.";
	
	public static int _5208;
	public static final Level _5208_LEVEL = Level.INFO; 
	/**
	 * Two markers, the queue and then the messageID. _5258_MSG carries the same text at the same
	 * level.
	 */
	public static final String _5208_MSG = 
		"[QueueManager] Problem in doing global recover for the queue({0}) and messageID({1})";
	
	public static int _5209;
	public static final Level _5209_LEVEL = Level.FINER; 
	/**
	 * FINER with two markers, the message first and its owner second.
	 */
	public static final String _5209_MSG = 
		"A message {0} is added to QueueSubscriptioManager for {1}.";
	
	public static int _5210;
	public static final Level _5210_LEVEL = Level.INFO; 
	public static final String _5210_MSG = 
		"[JMS] QueueManager.sendMessageTx problem in sending message to consumer.";
	
	public static int _5211;
	public static final Level _5211_LEVEL = Level.INFO; 
	public static final String _5211_MSG = 
		"[JMS] QueueManager could not find stored message for messageID({0}), probably it is not sent properly from fellow servers.";
	
	public static int _5212;
	public static final Level _5212_LEVEL = Level.INFO; 
	/**
	 * Three markers, the third labeled txId. _5213_MSG has the same opening with only the first
	 * two.
	 */
	public static final String _5212_MSG = 
		"[JMS] QueueManager.acknowledge2 null msg for {0}, {1}, txId:{2}";
	
	public static int _5213;
	public static final Level _5213_LEVEL = Level.INFO; 
	public static final String _5213_MSG = 
		"[JMS] QueueManager.acknowledge null msg for {0}, {1}";
	
	public static int _5214;
	public static final Level _5214_LEVEL = Level.INFO; 
	public static final String _5214_MSG = 
		"[QueueManager] try to remove different consumer, so keep the orginal one,{0}.";
	
	public static int _5215;
	public static final Level _5215_LEVEL = Level.INFO; 
	public static final String _5215_MSG = 
		"[QueueManager] {0} removed consumer {1}.";
	
	public static int _5217;
	public static final Level _5217_LEVEL = Level.INFO; 
	/**
	 * _5217_MSG and _5223_MSG carry identical text at INFO, each with one marker.
	 */
	public static final String _5217_MSG = 
		"[QueueManager] Message of {0} is not acknowledged, so doing relay processing and putting it into queue.";
	
	public static int _5218;
	public static final Level _5218_LEVEL = Level.INFO; 
	public static final String _5218_MSG = 
		"[QueueManager] Message of {0} is acknowledged, so just doing relay processing.";
	
	public static int _5219;
	public static final Level _5219_LEVEL = Level.INFO; 
	public static final String _5219_MSG = 
		"[QueueManager] Message of {0} is not acknowledged (without property set before), so doing relay processing and putting it into queue.";
	
	public static int _5220;
	public static final Level _5220_LEVEL = Level.INFO; 
	public static final String _5220_MSG = 
		"[QueueManager] got internal error while doing ack checking for {0}. Keep going concluding it is not acked.";
	
	public static int _5221;
	public static final Level _5221_LEVEL = Level.INFO; 
	public static final String _5221_MSG = 
		"[QueueManager] setRelayInfo 7 identifyName:{0}";
	
	public static int _5222;
	public static final Level _5222_LEVEL = Level.INFO; 
	public static final String _5222_MSG = 
		"[QueueManager] set relay info for {0} with {1}.";
	
	public static int _5223;
	public static final Level _5223_LEVEL = Level.INFO; 
	public static final String _5223_MSG = 
		"[QueueManager] Message of {0} is not acknowledged, so doing relay processing and putting it into queue.";
	
	public static int _5224;
	public static final Level _5224_LEVEL = Level.INFO; 
	public static final String _5224_MSG = 
		"[JMS] JMSTopicConnectionConsumer.close null manager, probably closed already.";
	
	public static int _5225;
	public static final Level _5225_LEVEL = Level.INFO; 
	public static final String _5225_MSG = 
		"[JMS] ConnectionManager gets duplicated clientEntry ID, concluding the same client reconnected.";
	
	public static int _5226;
	public static final Level _5226_LEVEL = Level.INFO; 
	/**
	 * {0} directly follows the closing bracket of the tag with no space, so the argument is joined
	 * to the tag in the text. _5233_MSG uses the same layout.
	 */
	public static final String _5226_MSG = 
		"[DurableSubscriptionManager]{0} adds consumer {1}.";
	
	public static int _5227;
	public static final Level _5227_LEVEL = Level.INFO; 
	public static final String _5227_MSG = 
		"[JMS] DurSubMgr getMessageNumber GConsumerIDLast:{0}";
	
	public static int _5228;
	public static final Level _5228_LEVEL = Level.INFO; 
	public static final String _5228_MSG = 
		"[DurableSubscriptionManager] durable subscription information is not set properly. Probably, it was not sent from fellow servers.";
	
	public static int _5229;
	public static final Level _5229_LEVEL = Level.INFO; 
	/**
	 * Two markers, durabeName then clientID, each after its label and colon.
	 */
	public static final String _5229_MSG = 
		"[DurableSubscriptionManager] There is no receiver registered currently for durabeName:{0}, clientID:{1}), so has nothing to do with global recover for the topic.";
	
	public static int _5230;
	public static final Level _5230_LEVEL = Level.INFO; 
	public static final String _5230_MSG = 
		"[DurableSubscriptionManager] Internal error in doing global recover. The registered consumer({0}) for durabeName:{1}, clientID:{2})is not JMSSessionConnector.";
	
	public static int _5231;
	public static final Level _5231_LEVEL = Level.INFO; 
	/**
	 * Three markers: two labeled values, and a messageID in parentheses last.
	 */
	public static final String _5231_MSG = 
		"[DurableSubscriptionManager] Problem in doing global recover for durabeName:{0}, clientID:{1}) and messageID({2})";
	
	public static int _5232;
	public static final Level _5232_LEVEL = Level.INFO; 
	public static final String _5232_MSG = 
		"[DurableSubscriptionManager] acknowledge with {0}. Probably while doing global acknowledging, the durable subscription is not set in this JMSServer";
	
	public static int _5233;
	public static final Level _5233_LEVEL = Level.INFO; 
	public static final String _5233_MSG = 
		"[DurableSubscriptionManager]{0} removed consumer {1}.";
	
	public static int _5234;
	public static final Level _5234_LEVEL = Level.INFO; 
	public static final String _5234_MSG = 
		"[JMS] TopicManager setToMetaData3 before NonDurMgr.setToMetaData3";
	
	public static int _5235;
	public static final Level _5235_LEVEL = Level.INFO; 
	public static final String _5235_MSG = 
		"[JMS] TopicManager trial for adding existing non-durable subscriber GConsumerID is meangless.";
	
	public static int _5236;
	public static final Level _5236_LEVEL = Level.INFO; 
	public static final String _5236_MSG = 
		"[TopicManager] No subscriber for {0} so discard message {1}.";
	
	public static int _5237;
	public static final Level _5237_LEVEL = Level.INFO; 
	/**
	 * Five markers, {0} to {4}, for the message, ds, filestroage, toDeliverList and
	 * StoreNondurableInfo, in that order.
	 */
	public static final String _5237_MSG = 
		"[TopicManager] sendMessage {0} with ds {1}, filestroage {2}, toDeliverList:{3}, StoreNondurableInfo:{4}";
	
	public static int _5238;
	public static final Level _5238_LEVEL = Level.INFO; 
	public static final String _5238_MSG = 
		"[JMS] TopicManager.sendMessage2 problem in sending message to subManagers.";
	
	public static int _5239;
	public static final Level _5239_LEVEL = Level.INFO; 
	/**
	 * Three markers: msg, tmpGConsumerIDs, and an unlabeled target after for.
	 */
	public static final String _5239_MSG = 
		"[TopicManager] restoreMessages msg:{0}, tmpGConsumerIDs:{1}, for {2}.";
	
	public static int _5240;
	public static final Level _5240_LEVEL = Level.INFO; 
	public static final String _5240_MSG = 
		"[TopicManager] close topic manager of {0}.";
	
	public static int _5241;
	public static final Level _5241_LEVEL = Level.INFO; 
	public static final String _5241_MSG = 
		"[TopicManager] Could not close topic of {0}.";
	
	public static int _5242;
	public static final Level _5242_LEVEL = Level.INFO; 
	public static final String _5242_MSG = 
		"[TopicManager] got problem while closing topic manager of {0}.";
	
	public static int _5243;
	public static final Level _5243_LEVEL = Level.INFO; 
	/**
	 * The \' escape in a Java string literal yields a plain apostrophe, the same as writing the
	 * character directly inside double quotes.
	 */
	public static final String _5243_MSG = 
		"[JMS] TopicManager DurableSubscriptionManager dosen\'t have consumer.";
	
	public static int _5244;
	public static final Level _5244_LEVEL = Level.INFO; 
	public static final String _5244_MSG = 
		"[EventManager] Problem in executing timer event service.";
	
	public static int _5245;
	public static final Level _5245_LEVEL = Level.INFO; 
	/**
	 * Three markers, the last two labeled nonDurableGConsumerIDs and consumerSize.
	 */
	public static final String _5245_MSG = 
		"[JMS] NonDurMgr setToMetaData3 putting ... {0},nonDurableGConsumerIDs:{1}, consumerSize:{2}";
	
	public static int _5246;
	public static final Level _5246_LEVEL = Level.FINER; 
	public static final String _5246_MSG = 
		"Non-durable consumer {0} is added to topic {1}.";
	
	public static int _5247;
	public static final Level _5247_LEVEL = Level.INFO; 
	public static final String _5247_MSG = 
		"[NonDurableSubscriptionManager]{0} removed consumer {1}.";
	
	public static int _5248;
	public static final Level _5248_LEVEL = Level.FINER; 
	/**
	 * FINER with four markers, {0} to {3}: the manager, the consumer, and two totals, consumers
	 * then messages.
	 */
	public static final String _5248_MSG = 
		"QueueMRManager {0} adds a consumer {1}, resulting in total number of consumers:{2} and total number of messages in queue:{3}.";
	
	public static int _5249;
	public static final Level _5249_LEVEL = Level.INFO; 
	public static final String _5249_MSG = 
		"[QueueMRManager] sendMessageTx problem in sending message to consumer.";
	
	public static int _5250;
	public static final Level _5250_LEVEL = Level.FINER; 
	/**
	 * FINER with three markers. The last is the consumer total after removal.
	 */
	public static final String _5250_MSG = 
		"{0} removes a consumer {1}, resulting in total number of consumers {2}.";
	
	public static int _5251;
	public static final Level _5251_LEVEL = Level.INFO; 
	public static final String _5251_MSG = 
		"[QueueMRManager] ({0}) could not remove consumer. Probably not existent consumer.";
	
	public static int _5252;
	public static final Level _5252_LEVEL = Level.INFO; 
	public static final String _5252_MSG = 
		"[QueueMRManager] for {0} could not deregister from EventManager.";
	
	public static int _5253;
	public static final Level _5253_LEVEL = Level.INFO; 
	public static final String _5253_MSG = 
		"[QueueMRManager] could not remove acknowledged message for {0}, concluding it is already removed from storage.";
	
	public static int _5254;
	public static final Level _5254_LEVEL = Level.INFO; 
	public static final String _5254_MSG = 
		"[JMS] QueueRMManager could not send delivered time-out message for {0}.";
	
	public static int _5255;
	public static final Level _5255_LEVEL = Level.INFO; 
	/**
	 * Same sentence as _5205_MSG except for the tag, and both are INFO with one marker.
	 */
	public static final String _5255_MSG = 
		"[QueueMRManager] There is no receiver registered currently for the queue({0}), so has nothing to do with global recover for the queue.";
	
	public static int _5256;
	public static final Level _5256_LEVEL = Level.INFO; 
	public static final String _5256_MSG = 
		"[JMS] QueueMRManager could not set message for {0} to be delivered while recovering.";
	
	public static int _5257;
	public static final Level _5257_LEVEL = Level.INFO; 
	public static final String _5257_MSG = 
		"[QueueManager] Internal error in doing global recover. The registered consumer({0}) is not JMSSessionConnecto.r";
	
	public static int _5258;
	public static final Level _5258_LEVEL = Level.INFO; 
	public static final String _5258_MSG = 
		"[QueueManager] Problem in doing global recover for the queue({0}) and messageID({1})";
	
	public static int _5259;
	public static final Level _5259_LEVEL = Level.INFO; 
	public static final String _5259_MSG = 
		"[JMS] TopicMessageTable invalid trial to set null deliverlist.";
	
	public static int _5260;
	public static final Level _5260_LEVEL = Level.INFO; 
	public static final String _5260_MSG = 
		"[JMS] TopicMessageTable fail in setting meta data3 (Message) {0}.";
	
	public static int _5261;
	public static final Level _5261_LEVEL = Level.INFO; 
	/**
	 * Three markers. {0} and {1} are in parentheses and {2} is the place where the acknowledgement
	 * occurred.
	 */
	public static final String _5261_MSG = 
		"[TopicMessageTable] Message of {0} for consumer({1} is acknowledged already in {2}.";
	
	public static int _5262;
	public static final Level _5262_LEVEL = Level.INFO; 
	/**
	 * _5262_MSG and _5263_MSG carry identical text at INFO, each with one marker.
	 */
	public static final String _5262_MSG = 
		"[TopicMessageTable] could not remove messages for consumer of {0}.";
	
	public static int _5263;
	public static final Level _5263_LEVEL = Level.INFO; 
	public static final String _5263_MSG = 
		"[TopicMessageTable] could not remove messages for consumer of {0}.";
	
	public static int _5264;
	public static final Level _5264_LEVEL = Level.INFO; 
	public static final String _5264_MSG = 
		"sendMessage found same relayDestInfo for message {0}.";
	
	public static int _5265;
	public static final Level _5265_LEVEL = Level.INFO; 
	public static final String _5265_MSG = 
		"[JeusJMSSender] message ({0}) is already delivered to {1}.";
	
	public static int _5266;
	public static final Level _5266_LEVEL = Level.INFO; 
	public static final String _5266_MSG = 
		"[JeusJMSSender] got unexpected exception while sendMessage.";
	
	public static int _5267;
	public static final Level _5267_LEVEL = Level.INFO; 
	/**
	 * Three markers: a name, a parenthesized value, and a duration-like value after for.
	 */
	public static final String _5267_MSG = 
		"[JeusJMSSender] conclude {0}({1}) is blocked for {2}. Start to close it.";
	
	public static int _5268;
	public static final Level _5268_LEVEL = Level.INFO; 
	public static final String _5268_MSG = 
		"[JeusJMSSender] succeeded in sending message({0}) to {1}.";
	
	public static int _5269;
	public static final Level _5269_LEVEL = Level.INFO; 
	public static final String _5269_MSG = 
		"[RelayManager] JeusJMSSender could not create QueueSender internally with the following reason.";
	
	public static int _5270;
	public static final Level _5270_LEVEL = Level.INFO; 
	public static final String _5270_MSG = 
		"[Sender] starts with {0}, {1}.";
	
	public static int _5271;
	public static final Level _5271_LEVEL = Level.INFO; 
	public static final String _5271_MSG = 
		"[Sender] already delivered {0}, {1}.";
	
	public static int _5272;
	public static final Level _5272_LEVEL = Level.INFO; 
	public static final String _5272_MSG = 
		"[Sender] QueueSender null {0}.";
	
	public static int _5273;
	public static final Level _5273_LEVEL = Level.INFO; 
	/**
	 * Three markers: the message in parentheses, a target, and a parenthesized detail of that
	 * target.
	 */
	public static final String _5273_MSG = 
		"[Sender] succeeded in sending message({0}) to {1}({2}).";
	
	public static int _5274;
	public static final Level _5274_LEVEL = Level.INFO; 
	public static final String _5274_MSG = 
		"[Sender] succeeded in sending {0} to{1}, {2}.";
	
	public static int _5275;
	public static final Level _5275_LEVEL = Level.INFO; 
	public static final String _5275_MSG = 
		"[RelayManager] JeusJMSSender could not send message of {0} to {1} with the following reason.";
	
	public static int _5276;
	public static final Level _5276_LEVEL = Level.INFO; 
	public static final String _5276_MSG = 
		"[Sender] could not send message ({0}) to{1}({2})";
	
	public static int _5277;
	public static final Level _5277_LEVEL = Level.INFO; 
	public static final String _5277_MSG = 
		"[Sender] before updating message {0} request.message.getJMS_JEUS_RelayDescriptors().";
	
	public static int _5278;
	public static final Level _5278_LEVEL = Level.INFO; 
	public static final String _5278_MSG = 
		"[Sender] could not perform request update().";
	
	public static int _5279;
	public static final Level _5279_LEVEL = Level.INFO; 
	/**
	 * Three markers: the removed item, the remaining count, and the owner after for.
	 */
	public static final String _5279_MSG = 
		"[QueueMessageTable] removed {0} with remaining messages of size {1} for {2}.";
	
	public static int _5280;
	public static final Level _5280_LEVEL = Level.INFO; 
	/**
	 * _5280_MSG and _5282_MSG carry identical text at INFO. _5281_MSG and _5283_MSG differ only in
	 * a space before {0}.
	 */
	public static final String _5280_MSG = 
		"[QueueMessageTable] message of {0} is acknowledged and has nothing to relay more, so delete it.";
	
	public static int _5281;
	public static final Level _5281_LEVEL = Level.INFO; 
	public static final String _5281_MSG = 
		"[QueueMessageTable] message of {0} is acknowledged and has remote destination to relay more, so do not delete it.";
	
	public static int _5282;
	public static final Level _5282_LEVEL = Level.INFO; 
	public static final String _5282_MSG = 
		"[QueueMessageTable] message of {0} is acknowledged and has nothing to relay more, so delete it.";
	
	public static int _5283;
	public static final Level _5283_LEVEL = Level.INFO; 
	public static final String _5283_MSG = 
		"[QueueMessageTable] message of{0} is acknowledged and has remote destination to relay more, so do not delete it.";
	
	public static int _5284;
	public static final Level _5284_LEVEL = Level.INFO; 
	public static final String _5284_MSG = 
		"[QueueMessageTable] could not remove message of {0} with the following reason.";
	
	public static int _5285;
	public static final Level _5285_LEVEL = Level.INFO; 
	public static final String _5285_MSG = 
		"[QueueMessageTable] could not update message of {0}.";
	
	public static int _5286;
	public static final Level _5286_LEVEL = Level.INFO; 
	/**
	 * The \' escapes around false yield plain apostrophes in the stored string.
	 */
	public static final String _5286_MSG = 
		"[JMS] MessageSelector selector test is unknown. Keep it going with \'false\' return.";
	
	public static int _5287;
	public static final Level _5287_LEVEL = Level.INFO; 
	public static final String _5287_MSG = 
		"[MessageDeliveryEntry] Empty consumer information while adding consumer for {0}.";
	
	public static int _5288;
	public static final Level _5288_LEVEL = Level.INFO; 
	public static final String _5288_MSG = 
		"QueueMessageTable starts updating message {0}.";
	
	public static int _5289;
	public static final Level _5289_LEVEL = Level.INFO; 
	/**
	 * _5289_MSG and _5290_MSG carry identical text, and so do _5291_MSG and _5292_MSG, all at INFO
	 * with one marker.
	 */
	public static final String _5289_MSG = 
		"[QueueMessageTablePaging] Message({0}) is released from JMSServer.";
	
	public static int _5290;
	public static final Level _5290_LEVEL = Level.INFO; 
	public static final String _5290_MSG = 
		"[QueueMessageTablePaging] Message({0}) is released from JMSServer.";
	
	public static int _5291;
	public static final Level _5291_LEVEL = Level.INFO; 
	public static final String _5291_MSG = 
		"[QueueMessageTablePaging] Message({0}) is restored to JMSServer.";
	
	public static int _5292;
	public static final Level _5292_LEVEL = Level.INFO; 
	public static final String _5292_MSG = 
		"[QueueMessageTablePaging] Message({0}) is restored to JMSServer.";
	
	public static int _5293;
	public static final Level _5293_LEVEL = Level.INFO; 
	public static final String _5293_MSG = 
		"[QueueMessageTablePaging] Could not find message({0}) while removing it.";
	
	public static int _5294;
	public static final Level _5294_LEVEL = Level.INFO; 
	public static final String _5294_MSG = 
		"[JMS] SimpleMessagePageBroker problem in putting null message.";
	
	public static int _5295;
	public static final Level _5295_LEVEL = Level.INFO; 
	public static final String _5295_MSG = 
		"[delegator] got exception while doing internalSend.";
	
	public static int _5296;
	public static final Level _5296_LEVEL = Level.INFO; 
	public static final String _5296_MSG = 
		"[RelayManager] internal sending starts with heap size of {0}.";
	
	public static int _5297;
	public static final Level _5297_LEVEL = Level.INFO; 
	/**
	 * The marker is followed directly by -th, so the argument is an index used as an ordinal and
	 * not a name.
	 */
	public static final String _5297_MSG = 
		"[RelayManager] internal sending found {0}-th request is null.";
	
	public static int _5298;
	public static final Level _5298_LEVEL = Level.FINER; 
	/**
	 * FINER with five markers, {0} to {4}. The last two are labeled heap.size and i.
	 */
	public static final String _5298_MSG = 
		"[RelayManager] starts to send message({0}) to {1} of identify name {2}, heap.size:{3}, i:{4}";
	
	public static int _5299;
	public static final Level _5299_LEVEL = Level.FINER; 
	public static final String _5299_MSG = 
		"[RelayManager] got exception while sending to {0}.";
	
	public static int _5300;
	public static final Level _5300_LEVEL = Level.FINER; 
	/**
	 * FINER with five markers. _5308_MSG repeats this text with a final period and no space before
	 * the comma.
	 */
	public static final String _5300_MSG = 
		"[RelayManager] message ({0}) is concluded to be relayed successfuly with {1} with isException {2} , i :{3}, size:{4}";
	
	public static int _5301;
	public static final Level _5301_LEVEL = Level.INFO; 
	/**
	 * INFO with four markers. Its wording parallels the FINER _5298_MSG but it lacks the
	 * identify-name argument.
	 */
	public static final String _5301_MSG = 
		"RelayManager starts to send message({0} to {1}, heap.size:{2}, i:{3}";
	
	public static int _5302;
	public static final Level _5302_LEVEL = Level.INFO; 
	public static final String _5302_MSG = 
		"[RelayManager] starts to send message({0}) to the identify name of {1} ({2})";
	
	public static int _5303;
	public static final Level _5303_LEVEL = Level.INFO; 
	public static final String _5303_MSG = 
		"RelayManager got exception while sending to {0}.";
	
	public static int _5304;
	public static final Level _5304_LEVEL = Level.INFO; 
	public static final String _5304_MSG = 
		"RelayManager before removeFromStorage 2 {0}.";
	
	public static int _5305;
	public static final Level _5305_LEVEL = Level.FINER; 
	public static final String _5305_MSG = 
		"[RelayManager] create new heap for message {0}.";
	
	public static int _5306;
	public static final Level _5306_LEVEL = Level.FINER; 
	/**
	 * FINER with two markers: the message and the heap size, the second after the words heap size
	 * of.
	 */
	public static final String _5306_MSG = 
		"[RelayManager] add message of {0} with  heap size of {1}.";
	
	public static int _5307;
	public static final Level _5307_LEVEL = Level.FINER; 
	public static final String _5307_MSG = 
		"[RelayManager] found same message of {0} with heap size of {1}.";
	
	public static int _5308;
	public static final Level _5308_LEVEL = Level.FINER; 
	public static final String _5308_MSG = 
		"[RelayManager] message ({0}) is concluded to be relayed successfuly with {1} with isException {2}, i :{3}, size:{4}.";
	
	public static int _5309;
	public static final Level _5309_LEVEL = Level.INFO; 
	public static final String _5309_MSG = 
		"[RelayProcessor] wakes up and tries to send remaining messages.";
	
	public static int _5310;
	public static final Level _5310_LEVEL = Level.INFO; 
	public static final String _5310_MSG = 
		"[RelayProcessor] got unexpected exception during sendMessage.";
	
	public static int _5311;
	public static final Level _5311_LEVEL = Level.INFO; 
	public static final String _5311_MSG = 
		"[RelayMonitor] starts to invoke remaining messages delivery.";
	
	public static int _5312;
	public static final Level _5312_LEVEL = Level.FINER; 
	/**
	 * FINER with one marker for the base interval. _5313_MSG is also FINER, with its marker after
	 * a colon.
	 */
	public static final String _5312_MSG = 
		"RelayMonitor is registered with base interval {0}.";
	
	public static int _5313;
	public static final Level _5313_LEVEL = Level.FINER; 
	public static final String _5313_MSG = 
		"RelayMonitor doEvent starts RelayManager.RelayInterval:{0}.";
	
	public static int _5314;
	public static final Level _5314_LEVEL = Level.INFO; 
	public static final String _5314_MSG = 
		"[TopicMessageTablePaging] Message({0}) is released from JMSServer.";
	
	public static int _5315;
	public static final Level _5315_LEVEL = Level.INFO; 
	/**
	 * _5315_MSG and _5316_MSG carry identical text at INFO, each with one parenthesized marker.
	 */
	public static final String _5315_MSG = 
		"[TopicMessageTablePaging] Message({0}) is restored to JMSServer.";
	
	public static int _5316;
	public static final Level _5316_LEVEL = Level.INFO; 
	public static final String _5316_MSG = 
		"[TopicMessageTablePaging] Message({0}) is restored to JMSServer.";
	
	public static int _5317;
	public static final Level _5317_LEVEL = Level.INFO; 
	public static final String _5317_MSG = 
		"[TopicMessageTablePaging] Could not find message({0}) while removing it.";
	
	public static int _5318;
	public static final Level _5318_LEVEL = Level.FINER; 
	public static final String _5318_MSG = 
		"File storage {0} exists. so restore it.";
	
	public static int _5320;
	public static final Level _5320_LEVEL = Level.SEVERE; 
	/**
	 * SEVERE with one marker for the file. It is set among INFO and FINER entries for file
	 * storage.
	 */
	public static final String _5320_MSG = 
		"packing for file {0} failed.";
	
	public static int _5321;
	public static final Level _5321_LEVEL = Level.INFO; 
	public static final String _5321_MSG = 
		"[JMS] FileStorageBase internal packing error prevFilePointer:{0}, DBfile.getFilePointer():{1}.";
	
	public static int _5322;
	public static final Level _5322_LEVEL = Level.INFO; 
	/**
	 * Four markers, labeled _fileDBName, colNumber, minHole and packingRate. _5340_MSG uses the
	 * same four labels at FINER.
	 */
	public static final String _5322_MSG = 
		"[JMS] FileStorageD is created _fileDBName:{0}, colNumber:{1}, minHole:{2}, packingRate:{3}.";
	
	public static int _5323;
	public static final Level _5323_LEVEL = Level.INFO; 
	public static final String _5323_MSG = 
		"[JMS] FileStorageD Starting restore!! totalLength:{0}, fileDBName:{1}.";
	
	public static int _5324;
	public static final Level _5324_LEVEL = Level.INFO; 
	public static final String _5324_MSG = 
		"[JMS] FileStorageD restoring restoreDBFile.getFilePointer:{0}, i:{1},{2}.";
	
	public static int _5325;
	public static final Level _5325_LEVEL = Level.INFO; 
	public static final String _5325_MSG = 
		"[JMS] FileStorageD unexpected IOException.";
	
	public static int _5326;
	public static final Level _5326_LEVEL = Level.INFO; 
	public static final String _5326_MSG = 
		"[JMS] FileStorageD fileDBName:{0} store() key1:{1}, key2:{2}, serializedData:{3}.";
	
	public static int _5327;
	public static final Level _5327_LEVEL = Level.INFO; 
	/**
	 * Five markers, {0} to {4}. The last is unlabeled after a comma with no space.
	 */
	public static final String _5327_MSG = 
		"[JMS] FileStorageD store key1:{0} key2:{1}, filePointer:{2}, serializedObj.length:{3},{4}.";
	
	public static int _5328;
	public static final Level _5328_LEVEL = Level.FINER; 
	public static final String _5328_MSG = 
		"[JMS] FileStorageD fileDBName:{0} getKeys(), table.size():{1}.";
	
	public static int _5329;
	public static final Level _5329_LEVEL = Level.FINER; 
	public static final String _5329_MSG = 
		"[JMS] FileStorageD fileDBName:{0} read() key1:{1}, key2:{2}.";
	
	public static int _5330;
	public static final Level _5330_LEVEL = Level.FINER; 
	/**
	 * FINER with three markers: fileDBName, key1 and key2. _5329_MSG has the same layout.
	 */
	public static final String _5330_MSG = 
		"[JMS] FileStorageD fileDBName:{0} remove() key1:{1}, key2:{2}.";
	
	public static int _5331;
	public static final Level _5331_LEVEL = Level.FINER; 
	public static final String _5331_MSG = 
		"[JMS] FileStorageD remove entry.startAdd:{0}.";
	
	public static int _5332;
	public static final Level _5332_LEVEL = Level.FINER; 
	public static final String _5332_MSG = 
		"[JMS] FileStorageD fileDBName:{0} remove() key1:{1}.";
	
	public static int _5333;
	public static final Level _5333_LEVEL = Level.INFO; 
	public static final String _5333_MSG = 
		"[JMS] FileStorageD could not find entry for key1:{0}  in {1}, so keep going.";
	
	public static int _5334;
	public static final Level _5334_LEVEL = Level.INFO; 
	public static final String _5334_MSG = 
		"[JMS] FileStorageD fileDBName:{0} remove() key2:{1}.";
	
	public static int _5335;
	public static final Level _5335_LEVEL = Level.INFO; 
	/**
	 * Two markers, the key then the file name. _5333_MSG has the same layout with key1 in place of
	 * key2.
	 */
	public static final String _5335_MSG = 
		"[JMS] FileStorageD could not find entry for key2:{0} in {1}. so keep going.";
	
	public static int _5336;
	public static final Level _5336_LEVEL = Level.INFO; 
	/**
	 * Seven markers, {0} to {6}, the most in this file. Their labels run from _fileDBPath to
	 * PACKING_RATE in that order.
	 */
	public static final String _5336_MSG = 
		"[JMS] FileStorageDManager created _fileDBPath:{0}, _fileDBName:{1}, _colNumber:{2}, _totalFileNumber:{3}, INIT_CAP:{4}, MIN_HOLE_NUMBER:{5}, PACKING_RATE:{6}.";
	
	public static int _5337;
	public static final Level _5337_LEVEL = Level.FINER; 
	public static final String _5337_MSG = 
		"[JMS] FileStorageDManager getting replaced key1 {0} -> {1} fileNumber";
	
	public static int _5338;
	public static final Level _5338_LEVEL = Level.FINER; 
	public static final String _5338_MSG = 
		"FileStorageManager getKeys totalFileNumber:{0}.";
	
	public static int _5339;
	public static final Level _5339_LEVEL = Level.FINER; 
	public static final String _5339_MSG = 
		"[JMS] FileStorageDManager replaceKey1 {0} -> {1}.";
	
	public static int _5340;
	public static final Level _5340_LEVEL = Level.FINER; 
	public static final String _5340_MSG = 
		"[JMS] FileStorageS is created _fileDBName:{0}, colNumber:{1}, minHole:{2}, packingRate:{3}.";
	
	public static int _5341;
	public static final Level _5341_LEVEL = Level.FINER; 
	public static final String _5341_MSG = 
		"File storage is being restored:total length:{0}, file DB Name:{1}";
	
	public static int _5342;
	public static final Level _5342_LEVEL = Level.FINER; 
	public static final String _5342_MSG = 
		"[JMS] FileStorageS restore restoreDBFile.getFilePointer:{0}, i:{1}, fileDBName:{2}.";
	
	public static int _5343;
	public static final Level _5343_LEVEL = Level.INFO; 
	/**
	 * INFO with four markers. {0} opens the sentence, so the first argument is the subject.
	 */
	public static final String _5343_MSG = 
		"{0} is valid, {1}, i:{2}, _dataSize:{3}";
	
	public static int _5344;
	public static final Level _5344_LEVEL = Level.SEVERE; 
	public static final String _5344_MSG = 
		"File Storage Exception";
	
	public static int _5345;
	public static final Level _5345_LEVEL = Level.WARNING; 
	/**
	 * {0} is followed by \'th, and the escape yields a plain apostrophe. The entry index is
	 * followed by 'th, and {1} names the storage.
	 */
	public static final String _5345_MSG = 
		"{0}\'th entry in file storage {1} is corrupt.";
	
	public static int _5346;
	public static final Level _5346_LEVEL = Level.FINER; 
	public static final String _5346_MSG = 
		"File storage {0} stores serialized data of length {1} as key {2}.";
	
	public static int _5347;
	public static final Level _5347_LEVEL = Level.INFO; 
	public static final String _5347_MSG = 
		"[JMS] FileStorageS sort Index Error endIndex:{0}.";
	
	public static int _5348;
	public static final Level _5348_LEVEL = Level.INFO; 
	public static final String _5348_MSG = 
		"[JMS] FileStorageS sort data null.";
	
	public static int _5349;
	public static final Level _5349_LEVEL = Level.INFO; 
	public static final String _5349_MSG = 
		"[JMS] FileStorageS sort wrong endIndex:{0}, data.length:{1}.";
	
	public static int _5350;
	public static final Level _5350_LEVEL = Level.CONFIG; 
	/**
	 * CONFIG with six markers, {0} to {5}. This layout matches _5336_MSG without its
	 * _totalFileNumber label.
	 */
	public static final String _5350_MSG = 
		"[JMS] FileStorageSManager created _fileDBPath:{0}, _fileDBName:{1}, _colNumber:{2}, INIT_CAP:{3}, MIN_HOLE_NUMBER:{4}, PACKING_RATE:{5}.";
	
	public static int _5351;
	public static final Level _5351_LEVEL = Level.SEVERE; 
	/**
	 * SEVERE with two markers, the key first and the storage second.
	 */
	public static final String _5351_MSG = 
		"Key {0} does not exist in file storage {1}.";
	
	public static int _5352;
	public static final Level _5352_LEVEL = Level.INFO; 
	public static final String _5352_MSG = 
		"[JMS] PersistentConsumersFile could not find durable subscriber for {0}, deciding that it is removed beforehand.";
	
	public static int _5353;
	public static final Level _5353_LEVEL = Level.INFO; 
	public static final String _5353_MSG = 
		"[JMS] PersistentConsumersTable success in adding NonDurable subscriber info {0}, {1}, {2},{3}.";
	
	public static int _5354;
	public static final Level _5354_LEVEL = Level.INFO; 
	public static final String _5354_MSG = 
		"[JMS] PersistentConsumersTable fail in adding NonDurable subscriber info {0}, {1},{2}, {3}.";
	
	public static int _5355;
	public static final Level _5355_LEVEL = Level.INFO; 
	public static final String _5355_MSG = 
		"[JMS] PersistentConsumersTable success in adding Receiver subscriber info {0}, {1},{2}, {3}.";
	
	public static int _5356;
	public static final Level _5356_LEVEL = Level.INFO; 
	public static final String _5356_MSG = 
		"[JMS] PersistentConsumersTable fail in adding Receiver subscriber info {0}, {1}, {2}, {3}.";
	
	public static int _5357;
	public static final Level _5357_LEVEL = Level.INFO; 
	/**
	 * Six markers, {0} to {5}. The success form here and the failure form in _5358_MSG share the
	 * same count at INFO.
	 */
	public static final String _5357_MSG = 
		"[JMS] PersistentConsumersTable success in adding Durable ubscriber info {0}, {1}, {2},{3},{4},{5}.";
	
	public static int _5358;
	public static final Level _5358_LEVEL = Level.INFO; 
	public static final String _5358_MSG = 
		"[JMS] PersistentConsumersTable fail in adding Durable ubscriber info {0}, {1}, {2}, {3}, {4}, {5}.";
	
	public static int _5359;
	public static final Level _5359_LEVEL = Level.INFO; 
	public static final String _5359_MSG = 
		"[FileStorage] PersistentDeliverFile getMessagesGConsumerIDs _totalSize:{0}.";
	
	public static int _5360;
	public static final Level _5360_LEVEL = Level.INFO; 
	/**
	 * _5360_MSG and _5362_MSG carry identical text at INFO, and _5363, _5364 and _5366 likewise
	 * share one text.
	 */
	public static final String _5360_MSG = 
		"[JMS] PersistentDeliverTable could not get java.sql.Connection from datasource for {0}.";
	
	public static int _5361;
	public static final Level _5361_LEVEL = Level.INFO; 
	public static final String _5361_MSG = 
		"[JMS] PersistentDeliverTable. cannot get deliver table name.";
	
	public static int _5362;
	public static final Level _5362_LEVEL = Level.INFO; 
	public static final String _5362_MSG = 
		"[JMS] PersistentDeliverTable could not get java.sql.Connection from datasource for {0}.";
	
	public static int _5363;
	public static final Level _5363_LEVEL = Level.INFO; 
	public static final String _5363_MSG = 
		"[JMS] PersistentDeliverTable fail in getting deliver table name for {0}.";
	
	public static int _5364;
	public static final Level _5364_LEVEL = Level.INFO; 
	public static final String _5364_MSG = 
		"[JMS] PersistentDeliverTable fail in getting deliver table name for {0}.";
	
	public static int _5365;
	public static final Level _5365_LEVEL = Level.INFO; 
	public static final String _5365_MSG = 
		"[PersistentDeliverTable] replaceGConsumerIDsTables_new update _messageID:{0}.";
	
	public static int _5366;
	public static final Level _5366_LEVEL = Level.INFO; 
	public static final String _5366_MSG = 
		"[JMS] PersistentDeliverTable fail in getting deliver table name for {0}.";
	
	public static int _5367;
	public static final Level _5367_LEVEL = Level.INFO; 
	/**
	 * Three markers: the owner, the stored item, and the target after for.
	 */
	public static final String _5367_MSG = 
		"[PersistentDeliverTable] of {0} has problem while storing {1} for {2}.";
	
	public static int _5368;
	public static final Level _5368_LEVEL = Level.INFO; 
	public static final String _5368_MSG = 
		"[JMS] PersistentMessageFile got problem while updating message {0} as delivered, it is assumed to be removed beforehand in acknowleding.";
	
	public static int _5369;
	public static final Level _5369_LEVEL = Level.INFO; 
	/**
	 * One marker for the message. _5368 to _5370 share the same closing clause and INFO level.
	 */
	public static final String _5369_MSG = 
		"[JMS] PersistentMessageFile got problem while removing message {0}, it is assumed to be removed beforehand in acknowleding.";
	
	public static int _5370;
	public static final Level _5370_LEVEL = Level.INFO; 
	public static final String _5370_MSG = 
		"[JMS] PersistentMessageFile problem while getting message of {0}, it is assumed to be removed beforehand in acknowleding.";
	
	public static int _5371;
	public static final Level _5371_LEVEL = Level.INFO; 
	public static final String _5371_MSG = 
		"[QueueManager] before RelayManager.instance.sendMessage message:{0}, {1}.";
	
	public static int _5372;
	public static final Level _5372_LEVEL = Level.INFO; 
	public static final String _5372_MSG = 
		"QueueManager set RelayInfo relayDescriptors:{0}.";
	
	public static int _5373;
	public static final Level _5373_LEVEL = Level.INFO; 
	/**
	 * No markers. This template uses the [JMS] tag.
	 */
	public static final String _5373_MSG = 
		"[JMS] Unknown return, regarding the result as false.";
	
	public static int _5374;
	public static final Level _5374_LEVEL = Level.INFO; 
	public static final String _5374_MSG = 
		"[JMS] PersistentMessageFile could not replace message IDs";
	
	public static int _5375;
	public static final Level _5375_LEVEL = Level.INFO; 
	public static final String _5375_MSG = 
		"[JMS] PersistentMessageTable could not get java.sql.Connection from datasource for {0}.";
	
	public static int _5376;
	public static final Level _5376_LEVEL = Level.INFO; 
	public static final String _5376_MSG = 
		"[JMS] PersistentMessageTable. cannot get message table name.";
	
	public static int _5377;
	public static final Level _5377_LEVEL = Level.INFO; 
	public static final String _5377_MSG = 
		"[JMS] PersisMsgTable addMessage starts {0}.";
	
	public static int _5378;
	public static final Level _5378_LEVEL = Level.INFO; 
	/**
	 * Two markers, the removed item and then its source.
	 */
	public static final String _5378_MSG = 
		"[JMS] PersistentTxTable Error while removing {0} from {1}.";
	
	public static int _5379;
	public static final Level _5379_LEVEL = Level.INFO; 
	public static final String _5379_MSG = 
		"[JMS] PersistentUtil fail in getting sql for checking table existence.";
	
	public static int _5380;
	public static final Level _5380_LEVEL = Level.INFO; 
	public static final String _5380_MSG = 
		"[JMS] PersistentUtil cannot create table {0}.";
	
	public static int _5381;
	public static final Level _5381_LEVEL = Level.INFO; 
	public static final String _5381_MSG = 
		"[JMS] PersistentUtil error while closing conn in createTable {0}.";
	
	public static int _5382;
	public static final Level _5382_LEVEL = Level.INFO; 
	/**
	 * Two markers, the query first and the table second.
	 */
	public static final String _5382_MSG = 
		"[JMS] PersistentUtil SQLException while doUpdateQuery with {0} in createTable {1}.";
	
	public static int _5383;
	public static final Level _5383_LEVEL = Level.INFO; 
	public static final String _5383_MSG = 
		"[JMS] TxContextManager no persistent storage is set, so nothing to initialize.";
	
	public static int _5384;
	public static final Level _5384_LEVEL = Level.INFO; 
	public static final String _5384_MSG = 
		"[TxContextManager] success in rolling transaction of {0}.";
	
	public static int _5385;
	public static final Level _5385_LEVEL = Level.INFO; 
	public static final String _5385_MSG = 
		"[JMS] TxContextManager removetxContext total :{0}.";
	
	public static int _5386;
	public static final Level _5386_LEVEL = Level.FINER; 
	/**
	 * FINER with two markers, labeled host= and port= with no spaces.
	 */
	public static final String _5386_MSG = 
		"Get connection request from host={0}, port={1}.";
	
	public static int _5387;
	public static final Level _5387_LEVEL = Level.WARNING; 
	/**
	 * WARNING with one marker for the socket, at the start of the sentence's subject.
	 */
	public static final String _5387_MSG = 
		"Socket {0} disconnected in an unexpected way.";
	
	public static int _5388;
	public static final Level _5388_LEVEL = Level.FINEST; 
	public static final String _5388_MSG = 
		"JMSServer get connection type:{0}.";
	
	public static int _5389;
	public static final Level _5389_LEVEL = Level.FINEST; 
	public static final String _5389_MSG = 
		"Socket {0} is unregistered from selector.";
	
	public static int _5390;
	public static final Level _5390_LEVEL = Level.WARNING; 
	/**
	 * WARNING with one marker. The queue name sits at the start of the sentence.
	 */
	public static final String _5390_MSG = 
		"Queue {0} permits only a single receiver and it already has a receiver.";
	
	public static int _5391;
	public static final Level _5391_LEVEL = Level.FINER; 
	public static final String _5391_MSG = 
		"QueueMRManager for {0} could not register itself to EventManager.";
	
	public static int _5392;
	public static final Level _5392_LEVEL = Level.CONFIG; 
	/**
	 * _5392_MSG and _5393_MSG are both CONFIG. One has a single marker for the path and the other
	 * has none.
	 */
	public static final String _5392_MSG = 
		"Storage path is {0}.";
	
	public static int _5393;
	public static final Level _5393_LEVEL = Level.CONFIG; 
	public static final String _5393_MSG = 
		"Storage path is not set.";
	
	public static int _5394;
	public static final Level _5394_LEVEL = Level.CONFIG; 
	public static final String _5394_MSG = 
		"Have a problem adding message id {0} into file storage.";
	
	public static int _5395;
	public static final Level _5395_LEVEL = Level.SEVERE; 
	public static final String _5395_MSG = 
		"IO problem in persistent.";
	
	public static int _5396;
	public static final Level _5396_LEVEL = Level.SEVERE; 
	public static final String _5396_MSG = 
		"IO problem while writing message id {0} into persistent.";
	
	public static int _5397;
	public static final Level _5397_LEVEL = Level.FINER; 
	public static final String _5397_MSG = 
		"Write message id {0} into file storage.";
	
	public static int _5398;
	public static final Level _5398_LEVEL = Level.SEVERE; 
	/**
	 * _5398_MSG is SEVERE and _5399_MSG is CONFIG with the same two markers, the destination then
	 * the storage path, so only the first passes a threshold of INFO.
	 */
	public static final String _5398_MSG = 
		"Cannot prepare a file storage for destination {0} in storage path {1}.";
	
	public static int _5399;
	public static final Level _5399_LEVEL = Level.CONFIG; 
	public static final String _5399_MSG = 
		"Prepared a file storage for destination {0} in storage path {1}.";
	
	public static int _5400;
	public static final Level _5400_LEVEL = Level.FINER; 
	public static final String _5400_MSG = 
		"Add message id {0} into file storage.";
	
	public static int _5401;
	public static final Level _5401_LEVEL = Level.FINER; 
	/**
	 * FINER with one marker. _5400 to _5402 share this level and single-marker shape.
	 */
	public static final String _5401_MSG = 
		"Update DELIVERED for message id {0} in the file storage.";
	
	public static int _5402;
	public static final Level _5402_LEVEL = Level.FINER; 
	public static final String _5402_MSG = 
		"Remove message id {0} from the file storage.";
	
	public static int _5403;
	public static final Level _5403_LEVEL = Level.SEVERE; 
	/**
	 * SEVERE runs from here through _5408, six consecutive entries.
	 */
	public static final String _5403_MSG = 
		"Failed to initialize connection id manager.";
	
	public static int _5404;
	public static final Level _5404_LEVEL = Level.SEVERE; 
	public static final String _5404_MSG = 
		"Control file {0} does not exist.";
	
	public static int _5405;
	public static final Level _5405_LEVEL = Level.SEVERE; 
	public static final String _5405_MSG = 
		"Control file {0} is corrupt.";
	
	public static int _5406;
	public static final Level _5406_LEVEL = Level.SEVERE; 
	public static final String _5406_MSG = 
		"Failed writing to Control file {0}.";
	
	public static int _5407;
	public static final Level _5407_LEVEL = Level.SEVERE; 
	public static final String _5407_MSG = 
		"Connection id persistence fail.";
	
	public static int _5408;
	public static final Level _5408_LEVEL = Level.SEVERE; 
	public static final String _5408_MSG = 
		"Control persistence operation error.";
	
	public static int _5409;
	public static final Level _5409_LEVEL = Level.WARNING; 
	/**
	 * WARNING with one marker for the message id.
	 */
	public static final String _5409_MSG = 
		"Message ID Format Error: message id {0} is wrong format.";
	
	public static int _5450;
	public static final Level _5450_LEVEL = Level.FINER; 
	/**
	 * FINER with two markers, the message id first and the GConsumerID second.
	 */
	public static final String _5450_MSG = 
		"MessageDeliverEntry does not exist for message id {0} and GConsumerID {1}.";
	
	public static int _5500;
	public static final Level _5500_LEVEL = Level.SEVERE; 
	/**
	 * Same words as _1003_MSG plus a final period, and both are SEVERE. SEVERE holds from _5500
	 * through _5510, eleven consecutive entries.
	 */
	public static final String _5500_MSG = 
		"cannot create directory {0} for persistence.";
	
	public static int _5501;
	public static final Level _5501_LEVEL = Level.SEVERE; 
	public static final String _5501_MSG = 
		"File {0} for persistence is corrupt.";
	
	public static int _5502;
	public static final Level _5502_LEVEL = Level.SEVERE; 
	public static final String _5502_MSG = 
		"File {0} for persistence has wrong magic number.";
	
	public static int _5503;
	public static final Level _5503_LEVEL = Level.SEVERE; 
	public static final String _5503_MSG = 
		"File {0} for persistence has wrong version.";
	
	public static int _5504;
	public static final Level _5504_LEVEL = Level.SEVERE; 
	public static final String _5504_MSG = 
		"have a problem in removing durable consumer {0} from file persistence.";
	
	public static int _5505;
	public static final Level _5505_LEVEL = Level.SEVERE; 
	public static final String _5505_MSG = 
		"have a problem in storing durable consumer {0} into file persistence.";
	
	public static int _5506;
	public static final Level _5506_LEVEL = Level.SEVERE; 
	public static final String _5506_MSG = 
		"have a problem in restoring durable consumer information from a file persistence.";
	
	public static int _5507;
	public static final Level _5507_LEVEL = Level.SEVERE; 
	/**
	 * Two markers, GConsumer ID then message id, each after an equals sign.
	 */
	public static final String _5507_MSG = 
		"have a problem in saving delivery information GConsumer ID={0}, message id={1}.";
	
	public static int _5508;
	public static final Level _5508_LEVEL = Level.SEVERE; 
	public static final String _5508_MSG = 
		"have a problem in removing delivery information GConsumer ID={0}, message id={1}.";
	
	public static int _5509;
	public static final Level _5509_LEVEL = Level.SEVERE; 
	public static final String _5509_MSG = 
		"have a problem in setting delivery information file path={0}, name={1}.";
	
	public static int _5510;
	public static final Level _5510_LEVEL = Level.SEVERE; 
	public static final String _5510_MSG = 
		"Message in message table does not exist for a message {0} in deliver list file.";
	
	public static int _5511;
	public static final Level _5511_LEVEL = Level.WARNING; 
	/**
	 * WARNING with one marker. _5512_MSG that follows is also WARNING and has no markers.
	 */
	public static final String _5511_MSG = 
		"Cannot find DestinaionImpl for {0}.";
	
	public static int _5512;
	public static final Level _5512_LEVEL = Level.WARNING; 
	public static final String _5512_MSG = 
		"Destination is null.";
	
	public static int _5530;
	public static final Level _5530_LEVEL = Level.CONFIG; 
	/**
	 * CONFIG with one marker for the export name.
	 */
	public static final String _5530_MSG = 
		"create a DataSource from export name {0}.";
	
	public static int _5540;
	public static final Level _5540_LEVEL = Level.FINER; 
	public static final String _5540_MSG = 
		"Timeout check";
	
	public static int _5541;
	public static final Level _5541_LEVEL = Level.INFO; 
	/**
	 * INFO with {0} opening the sentence, so the argument is its subject.
	 */
	public static final String _5541_MSG = 
		"{0} is timeout.";
	
	public static int _5542;
	public static final Level _5542_LEVEL = Level.FINER; 
	public static final String _5542_MSG = 
		"MessageConsumer {0} is closed or does not exist." ;
	
	public static int _5543;
	public static final Level _5543_LEVEL = Level.INFO; 
	/**
	 * INFO with one marker for the factory, the last template in the file.
	 */
	public static final String _5543_MSG = 
		"ConnectionFactory {0} is created successfully" ;
	
	static {
		
		// Static initializers run in textual order, so this call sees every Level field above
		// already assigned, and compile-time constant strings are set even earlier. An unchecked
		// exception from init would surface as ExceptionInInitializerError on first use of the
		// class, and later uses would get NoClassDefFoundError.
		ErrorMsgManager.init(JeusMessage_JMS1.class);
	}
	
}
