/*
 * Supplies the message table for one subsystem: a single leveled message constant, a static
 * initializer that hands this class's Class object to ErrorMsgManager.init when the class is
 * initialized, and a constructor that fills the inherited messages field with code=text strings.
 * Class lookup goes through classForName, which turns a missing class into a NoClassDefFoundError
 * and rethrows any failure unchecked through sneakyThrow. The initializer runs once when the class
 * is initialized, while each new instance allocates its own fresh array.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

public class JeusMessage_JDeploy extends JeusMessage {
	/**
	 * Not final and never assigned here, so it holds 0 unless other code sets it; unlike _1_LEVEL
	 * and _1_MSG it is not a compile-time constant and is read at run time.
	 */
	public static int          _1;
	public static final Level  _1_LEVEL   = Level.SEVERE;
	/**
	 * {0} and {1} are positional placeholders; formatted as a MessageFormat pattern with arguments
	 * "port" and "missing", it gives "configuration error : [port] missing".
	 */
	public static final String _1_MSG     = "configuration error : [{0}] {1}";
	
	/**
	 * Caches the Class object; it is still null when the static block below runs, because static
	 * initializers execute in source order and nothing assigns it earlier.
	 */
	static Class jeusMessageJDeployClass;

	static {
		// Because the cache is null at this point, the conditional always takes the lookup branch.
		// Class.forName on this class's own name during its own initialization returns the class
		// already being initialized without starting initialization again, and the result is both
		// stored in the cache and passed to ErrorMsgManager.init.
		ErrorMsgManager.init(jeusMessageJDeployClass == null ? (jeusMessageJDeployClass = JeusMessage_JDeploy.classForName("jeus.util.message.JeusMessage_JDeploy")) : jeusMessageJDeployClass);
	}

	/**
	 * Each call builds a new array and assigns it to the inherited messages field, so two
	 * instances start with separate arrays.
	 */
	public JeusMessage_JDeploy() {
		// Entries have the form code=text, with codes from 12001 upward. Numbering is not
		// contiguous: 12087 jumps to 12090, 12102 to 12200, 12210 to 12220, 12225 to 12300, and
		// 12317 to 12500. Texts may carry {0} and {1} placeholders, and two entries consist only
		// of spaces and carry no code.
		this.messages = new String[] { "12001=[Main] Logger Initialization Success",
				"12002=[Main] UIManager Initialization Error", "12003=[MainFrame] can't redirect System.out and System.err to message window",
				"12004=[MainFrame] jbInit Error", "12005=JEUS System Config Loading Error", "12006=EJB Module Creation Error",
				"12007=WEB Module Creation Error", "12008=Deploy Unit Open Error : {0}", "12009=Deploy Unit Modify Error : {0}",
				"12010=JEUS EJB DD File Loading Error : {0}", "12011=JEUS EJB DD File Save Error : {0} : {1}",
				"12012=Do you want to exit JEUS Deployment Tool now?", "12013={0} is already opened",
				"12014=XML Format descriptor[ {0} ] is invalid deploy-unit ",
				"12015=Serialized object[ {0} ] is invalid deploy-unit", "12016=Unrecognized archive format : {0}",
				"12017=Select deploy unit(s) to close", "12018=Select deploy unit to serialize",
				"12019=can't load the ejb-jar xml descriptor matching this jeus-ejb-dd file : {0} ",
				"12020=Application Descriptor need not to be serialized", "12021=This is the already serialized deploy-unit",
				"12022=Application need not to be serialized", "12023=Serialization is failed : {0}",
				"12024=Serialization to {0} is successful!", "12025=Select deploy unit to modify", "12026=Select deploy unit to deploy",
				"12027=Connection to the booted node is required.", "12028=Do you want to stop deployment?",
				"12029=Jeus System Configuration was not loaded", "12030=can't save the jeus ejb deployment information to : {0}",
				"12031=This unit can't be pre-deployed", "12032=Do you want to transfer the source jar file?",
				"12033=can't save the jeus ejb deployment information to {0}",
				"12034=can't load the ejb-jar xml descriptor matching this jeus-ejb-dd file : {0}",
				"12035=can't save the jeus-ejb-dd to {0}", "12036=can't get working node list", "12037={0} is not booted.",
				"12038=Do you want fast-deploy mode?", "12039=This unit can't be runtime-deployed",
				"12040=Select EJB descriptor file to reload", "12041=Connected to the booted node", "12042=Only EJB Module can be reloaded",
				"12043=Connect Error : {0}", "12044=can't save the ejb-module descriptor to {0}",
				"12045=can't save the web-module descriptor to {0}", "12046=Select the ejb module or ejb module descriptor",
				"12047=can't save the application descriptor to {0}", "12048=Application Create Error : {0}",
				"12049=Do you want to use the Application Descriptor?", "12050=can't load the application descriptor : {0}",
				"12051=successful to save Application Descriptor to xml file",
				"12052=fail to save Application Descriptor to xml file", "12053=Source must be set",
				"12054=Application must contain at least one module",
				"12055=[DependentDialog] Dependent class field must be set",
				"12056=[DependentDialog] Dependent name field must be set", "12057=Select EJB Bean to deploy",
				"12058=File content must be set", "12059=Class can't be loaded from the selected path",
				"12060=At least more than one bean must be set.", "12061=Do you want to use the EJB Module Descriptor?",
				"12062=can't load the ejb module descriptor : {0}",
				"12063=successful to save EJB Module Descriptor to xml file",
				"12064=fail to save EJB Module Descriptor to xml file : {0}", "12065=Contents of ejb-client-jar must be set",
				"12066=Application Client Create Error : {0}", "12067=can't save the application-client descriptor to {0}",
				"12068=At least more than one module must be set.", "12069=Select deployed appClient module to export JNLP",
				"12070=Do you want to use the WEB Module Descriptor?", "12071=can't load the web module descriptor : {0}",
				"12072=successful to save WEB Module Descriptor to xml file",
				"12073=fail to save WEB Module Descriptor to xml file : {0}",
				"12074=WEB module must contain one or more servlets", "12075=failed to save {0} : {1}",
				"12076=[EJBRelationDialog] Role Source Name field must be specified",
				"12077=[EntityBeanDialog] CMP Field List Error : No class definition found",
				"12078=[BeanDialog] EJB name field must be set", "12079=[BeanDialog] EJB class field must be set",
				"12080=[BeanDialog] Remote Interface field must be set", "12081=[BeanDialog] Home Interface field must be set",
				"12082=[BeanDialog] EJB class, Home interface, Remote interface must be different",
				"12083=[EnvironEntry] Unsupported Type : {0}",
				"12084=[DescriptorConversion] Error : number of bean list mismatch",
				"12085=[BeanDialog] EJB class, Local Home interface, Local interface must be different",
				"12086=[BeanDialog] Local Interface field must be set", "12087=[BeanDialog] Local Home Interface field must be set",
				"12090=[JNLP-Export] At least more than one Information Element must be set",
				"12091=[AppCliDeploy] Environ-Entry Value must be set for {0}",
				"12092=[AppCliDeploy] EJB Reference Entry Value must be set for {0}",
				"12093=[AppCliDeploy] Resource Reference Entry Value must be set for {0}",
				"12094=[AppCliDeploy] Resource Environment Entry Value must be set for {0}",
				"12095=[JNLP-Export] JNLP Descriptor creation error : {0}",
				"12096=[AppCliDeploy] Application Client Module Name must be set",
				"12097=[AppCliDeploy] Main Class Name must be set", "12098=[AppCliDeploy] Logging File Name must bet set",
				"12099=[AppCliDeploy] Security Info must be set : {0}", "  ",
				"12100=[EJBDescriptorConverter] configuration error : [{0}] {1}",
				"12101=[EJBModuleDescConverter] configuration error : [{0}] {1}",
				"12102=[AppCliDeploy] ClientContainerDesciptor createion error : {0}", "12200=[MethodPermission] Role name must be set",
				"12201=[MimeMapping] Can't open {0} : {1}", "12202=[ModuleInfo] URI must be set",
				"12203=[ModuleInfo] Context Root field must be set", "12204=[ModuleInfo] Module Create Error : {0}",
				"12205=[ModuleInfo] Alternate Descriptor Create Error : {0}",
				"12206=[WEBDeploy] Context Group Name must be set",
				"12207=[WEBDeploy] Context Group Document base name must be set",
				"12208=[WEBResource] Resource Name field must be set",
				"12209=[WEBDeploy] RoleMapping setting is not complete", "12210=[WEBDeploy] JNDI Name must be set for : {0}",
				"12220=[Bean Deployment Info] Export Port field must be set",
				"12221=[Bean Deployment Info] Export Name field must be set",
				"12222=[Bean Deployment Info] Passivation Timeout field must be set",
				"12223=[Bean Deployment Info] Disconnect Timeout field must be set",
				"12224=[Bean Deployment Info] Principal Name must be set",
				"12225=[Bean Deployment Info] Local Export Name field must be set", "   ",
				"12300=Do you want to use the Application Client Descriptor?",
				"12301=can't load the application client descriptor {0} : {1}",
				"12302=successful to save the Application Client Descriptor to xml file",
				"12303=fail to save the Application Client Descriptor to xml file", "12304=[JNLP] JNLP Type must be set",
				"12305=[JNLP] Name must be set", "12306=[JNLP] Value must be set", "12307=[JNLP] Homepage (href) must be set",
				"12308=[JNLP] JNLP Resource (J2SE) : version must be set", "12309=[JNLP] JNLP Resource (JAR) : href must be set",
				"12310=[JNLP] JNLP Resource (Native lib) : href must be set",
				"12311=[System Setting] Client Home is not set",
				"12312=[JNLP-export] jeus-client-dd.xml must exist in client-home",
				"12313=[EJB Deploy] Source Jar Path must be set", "12314=[EJB Deploy] EJB XML Path must be set",
				"12315=[Bean Dialog] Bean Name must be set", "12316=[Bean Dialog] Bean Type must be set",
				"12317=[Bean Dialog] Are you sure to delete bean : {0} ?", "12500=value must be set for : [ {0} ] {1}",
				"12501=more than one element must set for : {0}", "12502=at least 7 character must set for : [ {0} ] {1}" };
	}
	
	/**
	 * Resolves a class by name with Class.forName. A missing class surfaces as
	 * NoClassDefFoundError with the ClassNotFoundException as its cause; other failures, such as
	 * errors from initializing the named class, pass through the outer catch unchanged.
	 */
	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// initCause returns Throwable, so the static type thrown here is Throwable; the
				// enclosing catch lets the method compile without a throws clause.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			// sneakyThrow never returns, because it throws t itself; the throw keyword only tells
			// the compiler that this path does not fall off the end of a method that must return a
			// Class.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Rethrows <code>thrown</code> (identical object).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased to Throwable, so it causes no ClassCastException;
		// with T inferred as RuntimeException at the call site, checked exceptions escape through
		// callers that do not declare them.
		throw (T) thrown;
	}
}
