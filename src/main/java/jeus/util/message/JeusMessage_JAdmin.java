/*
 * Loads the administration tool's messages into the shared table. The constructor swaps the static
 * messages array for "code=text" entries numbered 5001 to 5500. These cover configuration checks
 * for the system, node, EJB, web, JMS, data source and mail settings; security dialogs and login
 * results; and the tool's own load, save, selection and confirmation texts. The array is static on
 * the parent, so creating any of the other shown message classes afterwards discards all of these
 * entries.
 */
package jeus.util.message;

/**
 * Adds no fields or methods, so creating one instance is what switches the table over to these
 * codes.
 */
public class JeusMessage_JAdmin extends JeusMessage {
    /**
     * Takes no arguments and has no guard, so every call builds a fresh array and replaces the
     * current one. Nothing is merged: after this runs, codes from the other message classes, such
     * as 13000 or 15000, are no longer in the array until one of those constructors runs again.
     */
    public JeusMessage_JAdmin() {
        // Codes are grouped by area but are not contiguous, so position in the array says nothing
        // about the code; position 1 already holds 5091. Absent codes are 5002–5090, 5096–5097,
        // 5179, 5184–5199, 5212–5219, 5233–5239, 5242–5299, 5364–5366, 5368–5399 and 5401–5499.
        // Most texts open with a bracketed component tag, but 5304 to 5363 have none. Placeholders
        // are {0} and {1}: 5345 uses {1} with no {0}, and 5500 consists of nothing but {0}.
        messages = new String[] {
            "5001=[JeusSystemConfigConverter] JEUSMain.xml Loading error : [{0}] {1}",
            "5091=[SessionManager] SessionManagerConfig Ccreation Error : {0}",
            "5092=[SessionManager] {0} field must be set ",
            "5093=[SessionManager] {0} field must be interger-type",
            "5094=[SessionManager] Min Hole field must be set ( integer bigger than 1)",
            "5095=[SessionManager] Packing Rate field must be set ( float value between 0 and 1)",
            "5098=[JeusSystem-ConnectorConfig] configuration error : [{0}] {1}",  
            "5099=[JNLPMain] configuration error : [{0}] {1}",
            "5100=[JeusSystemConfig] configuration error : [{0}] {1}",
            "5101=[jeus-system:node] configuration error : [{0}] {1}",
            "5102=[jeus-system:engine-container] configuration error : [{0}] {1}",
            "5103=[jeus-system:session-manager] configuraton error : [{0}] {1}",
            "5104=[jeus-system:email-notify] configuration error : [{0}] {1}",
            "5105=[jeus-system:naming-server] configuration error : [{0}] {1}",
            "5106=[jeus-system:security-manager] configuration error : [{0}] {1} ",
            "5107=[jeus-system:data-source] configuration error : [{0}] {1}",
            "5108=[JeusSystemConfig] Jeus System must contain at least one node",
            "5109=[JeusSystem-NamingServerConfig] value is not well defined",
            "5110=[JeusSystem-SecurityServerConfig] DB Realm Info is not completed",
            "5111=[JeusSystem-NodeConfig] Node Name field must be set",
            "5112=[JeusSystem-NodeConfig] Log Buffer Size must be integer-type",
            "5113=[JeusSystem-NodeConfig] At least one engine container must be set",
            "5114=[JeusSystem-NodeConfig] Node Config Creation Error : {0}",
            "5115=[EngineCommand] Name field must be specified",
            "5116=[FtpCommand] Node Name must be specified",
            "5117=[FtpCommand] Url must be specified",
            "5118=[SecurityServerConfig] Can't create DB Realm Info Table : {0}",
            "5119=[SecurityServerConfig] Successfully create DB Realm Info Table",

            "5120=[ejb-engine] configuration error : [{0}] {1}",
            "5121=[ejb-engine:system-log] congiruation error : [{0}] {1}",
            "5122=[ejb-engine:startup-class] configuration error : [{0}] {1}",

            "5123=[ejb-engine:startup-class] Startup Method must be set",
            "5124=[ejb-engine:shutdown-class] Shutdown Method must be set",
            "5125=[ejb-engine:startup-class] Startup Class isn't well defined",
            "5126=[ejb-engine:shutdown-class] Shutdown Class isn't well defined",

            "5127=[EJBMain-General] Resolution field must be integer-type",
            "5128=[EJBMain-General] GC Level field must be float-type",
            "5129=[EJBMain-Genral] WS Port field must be integer-type",

            "5130=[EJBMain-Log] Log Buffer Size must be integer-type",
            "5131=[SecurityServerConfig] Can't drop DB Realm Info Table : {0}",
            "5132=[SecurityServerConfig] Successfully drop DB Realm Info Table",
            "5133=[RealmConfig] Repeat Count field must be integer type",
            "5134=[RealmConfig] Repeat Interval field must be long type",
            "5135=[EJBMain-ActiveManagement] configuration error : [{0}] {1}",
            "5136=[EJBMain-EmailNotification] configuration error : [{0}] {1}",
            "5137=[EJBMain-ActiveManagement] MaxBlockedThread must be integer-type",
            "5138=[EJBMain-ActiveManagement] MaxIdleTime must be integer-type",
            "5139=[jeus-system:mail-source] configuration error : [{0}] {1}",

            "5140=[WebContainerConfig] configuration error : [{0}] {1}",
            "5141=[WebContainer-StartupClass] configuration error : [{0}] {1}",
            "5142=[WebContainer-ContextGroup] configuration error : [{0}] {1}",
            "5143=[WebContainer-Context] configuration error : [{0}] {1}",
            "5144=[WebContainer-Connection] configuration error : [{0}] {1}",
            "5145=[WebContainer-JSPEngine] configuration error : [{0}] {1}",
            "5146=[WebContainer-ContextGroupLogging] configuration error : [{0}] {1}",
            "5147=[WebContainer-SessionServer] configuration error : [{0}] {1}",
            "5148=[WebContainer-WebT] configuration error : [{0}] {1}",
            "5149=[WebContainer-ContextGroup] Number of context group must be one or more",
            "5150=[WebContainer-SessionServer] Server Name must be set",
            "5151=[WebContainer-SessionServer] MaxCapacity must be set",
            "5152=[WebContainer-SessionServer] TimeoutMilliSec must be set",
            "5153=[MailSource-Property] Property {0} must be set",
            "5154=[MailSource Config] ExportName must be set",
            "5155=[MailSource Config] Property list must contain at least one entry",

            "5156=[JeusSystem-URLSource] configuration error : [{0}] {1}",
            "5157=[URLSOurce] {0} must bet set",
            "5158=[JeusSystem-ExternalSources] configuration error : [{0}] {1}",

            "5159=[web-container] configuration error",
            "5160=[WebCommonConfig] configuration error : [{0}] {1}",
            "5161=[RestartCommand] Context Group Name must be specified",
            "5162=[ThreadPoolDialog] Integer-type config value setting error : {0}",
            "5163=[WebContainer-WebT] Group ID must be specified",
            "5164=[WebContainer-WebT] Tmax Address must be specified",
            "5165=[WebContainer-WebT] Tmax Port must be specified",
            "5166=[WebContainer-WebT] Tmax Capacity must be specified ",
            "5167=[WebContainer-StartupClass] Startup Method must be set",
            "5168=[WebContainer-ShutdownClass] Shutdown Method must be set",

            "5169=[JeusSystem-SecurityInfo] SecurityRealmType has changed : rebooting JEUS system required!",
            "5170=[WebContainer] configuration error: [{0}] {1}",
            "5171=[WebContainer-WebT] At least one WebT Connection Group must be set",
            "5172=[WebContainer-DBConnPool] configuration error : [{0}] {1}",
            "5173=[WebContainer-ActiveManagement] configuration error : [{0}] {1}",
            "5174=[JeusSystem-EmailNotification] {0} field must be set",
            "5175=[EJBMain-EmailNotification] {0} field must be set",
            "5176=[JeusSystem-NodeConfig] EmailNotification : {0} field must be set",

            "5177=[JeusSystem-SessionManagement] Resolution field must be integer-type",
            "5178=[JeusSystem-EngineContainer] {0} field must be integer-type",

            "5180=[WebDefaultContext] configuration error : [{0}] {1}",
            "5181=[WebDefaultContext] The Load on Startup field must be integer-type value",
            "5182=[WebDefaultContext] The Servlet Root field must be specified ",
            "5183=[WebDefaultContext] The URL Pattern field must be specified",

            "5200=[jms-server] configuration error : [{0}] {1}",
            "5201=[jms-server:database] configuration error : [{0}] {1}",

            "5202=[JMSConfig] Integer-type config value setting error : {0}",
            "5203=[JMSConfig] Mandatory config value setting error : {0}",
            "5204=[JMSConfig] If Error Log is 'user specified file', [Error File Name] field must be specified",

            "5205=[Datasource Config] Integer-type config value setting error : {0}",
            "5206=[Datasource Config] Long-type config value setting error : {0}",
            "5207=[Datasource Config] Mandatory config value setting error : {0}",

            "5208=[JMSConfig-Destination] Name field must be set",
            "5209=[JMSConfig-Destination] JNDI Name field must be set",
            "5210=[JMSConfig] field setting error : {0}",
            "5211=[JMSConfig] If Access Log is 'user specified file', [Access File Name] field must be specified",

            "5220=[security-config] configuration error : [{0}] {1}",
            "5221=[security-config] Default User Value can not be edited",
            "5222=[security-config] Default Group Value can not be edited",
            "5223=[security-config] Default User Value already exist",
            "5224=[security-config] Password should be longer than 6 characters",
            "5225=[security-config] Register the role name first : {0}",
            "5226=[security-config] Default Group Value already exist",
            "5227=[GroupDialog] Group Name field must be specified",
            "5228=[UserDailog] User Name field must be specified",
            "5229=[UserDialog] Password field must be specified",
            "5230=[ACLDialog] Resource Type field must be set",
            "5231=[ACLDialog] Resource Name field must be set",
            "5232=[ACLDialog] Resource Action field must be set",
                        
            "5240=[Login] Login Error : password mismatch for {0}",
            "5241=[Login] Login Error : authorize failure for {0}",            

            "5300=[Main] Logger Initialization Success",
            "5301=[Main] UIManager Initialization Error",
            "5302=[MainFrame] can't redirect System.out and System.err to message window",
            "5303=[MainFrame] jbInit Error",
            "5304=JEUS System Configuration file not exist",
            "5305=JEUS System Config Loading Error : {0}",
            "5306=JEUS System Config Save Error {0}",
            "5307=System Monitor Config Loading Error",
            "5308=get Remote Engine Config Error : from {0} to {1}",
            "5309=EJB Main Config Loading Error : {0}",
            "5310=EJB Main Config Save Error : {0}",
            "5311=Web Container Config Loading Error : {0}",
            "5312=Web Container Config Save Error : {0}",
            "5313=Web Default Context Config Loading Error : {0}",
            "5314=Web Default Context Config Save Error : {0}",
            "5315=Web Common Config Loading Error : {0} ",
            "5316=Web Common Config Save Error : {0} ",
            "5317=Security Config Loading Error ( JEUS System Config is not complete) : {0}",
            "5318=Security Config Info for DB is not complete",
            "5319=Security Config Info for DB Save Error : {0}",
            "5320=Security Config Loading Error : {0}",
            "5321=Security Config Save to DB Error : {0}",

            "5322=JMS Config Loading Error : {0}",
            "5323=JMS Config Save Error : {0}",

            "5324=JNLP Resource Config Loading Error : {0}",
            "5325=JNLP Resource Config Save Error : {0}",
            "5326=Security Config Save to File Error : {0}",
            "5327=Select Context group or Context or servlet",
            "5328=Select EJB Module",
            "5329=Do you want to delete the deployed files?",
            "5330=Do you want to set this file to configuration file?;",
            "5331=Select the node(s) to boot",
            "5332=Authorization failed : you have no permission to perform this command",
            "5333=Incorrect Selection : {0}",
            "5334=Select target(system, node, group, engine) to down",
            "5335=Select the engine to start ",
            "5336=Select the node to disconnect",
            "5337=Select target(system, node, engine) to reload",
            "5338=Reload system error : {0}",
            "5339=Select the node to bind data source",
            "5340=Select servlet engine or context group or context or servlet",
            "5341=Select servlet engine to perform [Restart] command",
            "5342=Select DB Connection Pool(J)",
            "5343=Select the node to exit JEUS Manager",
            "5344=Select servlet engine to view configuration",
            "5345=can't get configuration information : check engine status : {1} ",
            "5346=Select User or Group or Role or ACL of Security",
            "5347=Command [Add {0} ] is successful!",
            "5348=Command [Add {0} ] is failed : {1}",
            "5349=Select user or group or role or resource to delete",
            "5350=Select user or group or role or resource to modify",
            "5351=Command [Delete {0}] is successful!",
            "5352=Command [Delete {0}] is failed : {1}",
            "5353=Command [Modify {0}] is successful!",
            "5354=Command [Modify {0}] is failed : {1}",
            "5355=Refresh System Tree and Try again",
            "5356=Select EJB Engine to deploy EJB Module",
            "5357=can't load the ejb-jar xml file for jeus-ejb-dd file + {0}",
            "5358=unrecognized file type",
            "5359=Do you want fast-deploy mode?",
            "5360=Select EJB Module to reload",
            "5361=Do you want to exit JEUS admin tool now ?",
            "5362=Select the engine container to start or down",
            "5363=Select the engine group to start or down",
            "5367=[JeusSystem-EngineContainer] At least one engine must be set",

        	"5400=[XML Parsing Error] {0}",
        	
        	"5500={0}"
        };
        
      
    }
}
