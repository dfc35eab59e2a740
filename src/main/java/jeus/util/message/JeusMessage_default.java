/*
 * Supplies the default English wording for the server's numbered log, error and console messages.
 * It does this by filling the inherited messages array with strings of the form "code=text" when
 * an instance is built. Most texts name the reporting component in square brackets. Many hold
 * numbered placeholders such as {0} and {1}, which callers fill with runtime values like node,
 * engine or container names. Codes rise roughly in blocks by subsystem: cluster control, web
 * container, EJB, JMS, configuration, transactions, naming, security, pools, sessions and
 * utilities. Some codes are skipped.
 */
package jeus.util.message;

/**
 * Adds no fields or methods of its own, only a constructor that supplies the table. Whatever
 * lookup or formatting the JeusMessage parent does is left to the parent.
 */
public class JeusMessage_default extends JeusMessage {

	/**
	 * Package-private, so only code in jeus.util.message can create this default table. Each call
	 * builds a fresh array and assigns it to the inherited field, replacing any table held before.
	 */
	JeusMessage_default() {
		// One string per message, with the code before the first '=' and the text after it. In a
		// Java literal, "\\" gives one backslash in the text, as in the ftp examples, while "\n"
		// and "\t" give a newline and a tab. Entry 14054 spans two source lines joined with + but
		// is still one array element. To add a message, keep the "code=text" form, use a code not
		// already taken, and put it in its subsystem's block. Placeholder numbers must match the
		// arguments callers pass. For example, 1239 expects {0} as the source and {1} as the
		// destination.
		messages = new String[] {

"161=[ModuleConversion2] fail to open the source archive {0}",	// sourceFile
"162=[ModuleConversion2] fail to make the working space of {0}",	// archive uri
"163=[ModuleConversion2] fail to write the converted archive {0}",	// path
"164=[ModuleConversion2] the target file {0} already exists",	// path
"165=[ModuleConversion2] the source file {0} does not exist",	// sourcePath
"1001=[BeaconReceiver] BeaconReceiver failed [{0}]",	// {0}
"1002=[BeaconReceiver] BeaconReceiver exported",
"1003=[BeaconReceiver] problem during the accept phase",
"1004=[BeaconReceiver] BeaconReceiver unexported",
"1005=[BeaconReceiver] {0} is not in this cluster",	// {0}
"1006=[BeaconReceiver] {0} is added to the link list",	// {0}
"1007=[BeaconReceiver] wrong magic number for making beacon connection",
"1008=[BeaconReceiver] problem while making beacon connection",
"1009=[BeaconReceiver] there's an checker change by {0}",	// {0}
"1010=[BeaconReceiver] connection to {0} broken",	// {0}
"1011=[ContainerMonitorThread] container monitor is exported",
"1012=[ContainerMonitorThread] engine [{0}] is not responding. destroy the container",	// {0}
"1013=[ContainerMonitorThread] container [{0}] is destroyed successfully",	// {0}
"1014=[ContainerMonitorThread] a problem during destroying engine [{0}]",	// {0}
"1015=[ContainerMonitorThread] container monitor is unexported",
"1016=[ControlThread] fail to make a pipe",
"1017=[ControlThread] wrong magic number",
//command id
"1018=[ControlThread] command : boot({0}, {1})",	// {0},{1}
"1019=[ControlThread] command : backup({0})",	// {0}
"1020=[ControlThread] command : down()",
"1021=[ControlThread] command : join({0}, {1})",	// {0},{1}
"1022=[ControlThread] command : ftp({0})",	// {0}
"1023=[ControlThread] ftp failed",
"1024=[ControlThread] command : rftp({0})",	// {0}
"1025=[ControlThread] {0} does not exist",	// {0}
"1026=[ControlThread] unexpected EOF [{0}]",	// {0}
"1027=[ControlThread] fail to read source file [{0}]",	// {0}
"1028=[ControlThread] rftp failed",
"1029=[ControlThread] command : disconnect()",
"1030=[ControlThread] command : getNodeList()",
"1031=[ControlThread] command : die({0})",	// {0}
"1032=[ControlThread] command : startEngine({0})",	// container name
"1033=[ControlThread] command : downEngineGroup({0})",	// {0}
"1034=[ControlThread] command : downEngine({0})",	// {0}
"1035=[ControlThread] command : getGroupList()",
"1036=[ControlThread] command : getEngineList({0})",	// {0}
"1037=[ControlThread] command : getAllEngineList()",
"1038=[ControlThread] command : isWorking()",
"1039=[ControlThread] command : bindDS {0}",	// {0}
"1040=[ControlThread] command : restartEngineContainer({0})",	// container name
"1041=[ControlThread] command : exit()",
"1042=[ControlThread] command : resurrect({0}, {1})",	// {0},{1}
"1043=[ControlThread] command : getPIDList()",
"1044=[ControlThread] command : startEngine({0})",	// container name
"1045=[ControlThread] command : getEngineList({0})",	// {0}
"1046=[ControlThread] command : downContainer({0})",	// {0}
"1047=[ControlThread] invalid command ({0})",	// {0}
"1048=[ControlThread] fail to create file({0})",	// {0}
"1049=[ControlThread] ftp destination root is not specified : [{0}]",	// {0}
"1050=[ControlThread] illegal ftp root : {0}",	// {0}
"1051=[ControlThread] fail to convert [{0}] to a node dependent path",	// {0}
"1052=[JeusServer] fail to initiate Logger",
"1054=[JeusServer] fail to initiate the jeus server",
"1055=[JeusServer] fail to start the beacon receiver",
"1056=[JeusServer] fail to start the node controller",
"1057=[JeusServer] fail to start the engine monitor",
"1058=[JeusServer] JeusServer is Ready",
"1059=[JeusServer] fail to generate engine commands : {0}",	// {0}
"1060=[JeusServer] Fail to get .jar & .zip files from {0}",	// {0}
"1061=[JeusServer] logger started",
"1062=[JeusServer] fail to handle JeusMain",
"1063=[JeusServer] {0} booting ...",	// {0}
"1064=[JeusServer] There's no information about the node {0}",	// {0}
"1065=[JeusServer] fail to start [{0}]",	// {0}
"1066=[JeusServer] {0} (Primary) booted",	// {0}
"1067=[JeusServer] fail to unexport scheduler",
"1068=[JeusServer] fail to unexport session server",
"1069=[JeusServer] fail to unexport naming server",
"1070=[JeusServer] fail to unexport security server",
"1071=[JeusServer] fail to unexport class ftp",
"1072=[JeusServer] fail to boot the jeus server",
"1074=[JeusServer] fail to join to {0}",	// {0}
"1075=[JeusServer] fail to send a resurrection signal of {0} to {1}",	// {0},{1}
"1076=[JeusServer] backup signal received before boot",
"1077=[JeusServer] Backup procedure is started for Node {0}",	// {0}
"1078=[JeusServer] fail to send a notification e-mail",
"1079=[JeusServer] backup procedure started for {0} ",	// engine name
"1080=[JeusServer] [{0}] is a default container. It is excluded from backup procedure",
"1081=[JeusServer] {0}(Backup) booted ... {1}",	// {0}, {1}
"1082=[JeusServer] a problem to backup {0}",	// {0}
"1083=[JeusServer] startEngine signal for {0} received before boot",	// name
"1084=[JeusServer] no configuration information for [{0}]",
"1085=[JeusServer] [{0}] exists",
"1086=[JeusServer] fail to invoke startEngine({0}) on [{1}]",	// container name
"1087=[JeusServer] [{0}] successfully started",	// container name
"1088=[JeusServer] fail to start [{0}] during starting [{1}]",	// engine, container
"1089=[JeusServer] [{0}] failed to start",	// container name
"1090=[JeusServer] An container of the same name is working [{0}]",
"1091=[JeusServer] An container of the same name is in initiation state [{0}]",
"1092=[JeusServer] start {0} with command : {1}",	// container name, cmd
"1093=[JeusServer] {0} is starting ...",	// container name
"1094=[JeusServer] a problem in innerStartContainer() [{0}]",	// Exception
"1095=[JeusServer] downEngineGroup for {0} received in down state",	// group name
"1096=[JeusServer] downEngine for {0} received in down state",	// name
"1097=[JeusServer] fail to down engine {0}",	// name
"1098=[JeusServer] downContainer for {0} received in down state",	// name
"1099=[JeusServer] fail to get controller for {0}",	// name
"1100=[JeusServer] during container down({0})",	// Exception
"1101=[JeusServer] DefaultEgnineContainer does not support a forced destroy",
"1102=[JeusServer] container [{0}] is forcibly destroyed",	// name
"1103=[JeusServer] a problem during forcible destroying of container [{0}]",	// name
"1104=[JeusServer] {0} is down",	// name
"1105=[JeusServer] shutting down the jeus server....",
"1106=[JeusServer] fail to unexport engine monitor",
"1107=[JeusServer] fail to unexport beacon",
"1108=[JeusServer] shutdowned",
"1109=[JeusServer] fail to shutdown",
"1110=[JeusServer] This JeusServer is in running state",
"1111=[JeusServer] JeusServer Exits",
"1112=[JeusServer] restartContainer for {0} received in down state",	// name
"1113=[JeusServer] {0} is joined in this cluster",	// node name
"1114=[JeusServer] {0} resurrected",	// name
"1115=[JeusServer] a problem in notifying resurrection event",
"1116=[JeusServer] {0} is dead",	// node name
"1117=[JeusServer] getNodeList received before boot",
"1118=[JeusServer] getGroupList received before boot",
"1119=[JeusServer] getContainerList for {0} received before boot",	// group name
"1120=[JeusServer] getEngineList for {0} received before boot",	// container name
"1121=[JeusServer] getAllEngineList received before boot",
"1122=[JeusServer] getPIDList received before boot",
"1123=[JeusServer] fail to make beacon connection to {0}",	// node name
"1124=[JeusServer] beacon connection is established to {0}",	// node name
"1125=[JeusServer] change the checker to {0}(orginal checker)",	// node name
"1126=[JeusServer] it tried to join to another cluster",
"1127=[JeusServer] {0} in trouble",	// node name
"1128=[JeusServer] myChecker is changed to {0}",	// node name
"1129=[JeusServer] The death of {0} is checked. invoke the backup procedure",	// node name
"1130=[JeusServer] backup signal sent to {0}",	// node name
"1131=[JeusServer] backup procedure for {0} failed",	// node name
"1132=[JeusServer] Node [{0}] is dead",	// node name
"1133=[JeusServer] Node [{0}] will starts backup procedure for Node [{1}]",	// {0},{1}
"1134=[LinkManager] fail to initiate LinkManager [{0}]",	// portno
"1135=[LinkManager] fail to make node controller connection",
"1136=[NodeController] fail to start link manager",
"1137=[NodeControllerStub] fail to connect",
"1138=[NodeControllerStub] boot failed",
"1139=[NodeControllerStub] backup failed",
"1140=[NodeControllerStub] down failed",
"1141=[NodeControllerStub] join failed",
"1142=[NodeControllerStub] {0} does not exist",	// {0}
"1143=[NodeControllerStub] unexpected EOF [{0}]",	// {0}
"1144=[NodeControllerStub] fail to read source file [{0}]",	// {0}
"1145=[NodeControllerStub] ftp failed [{0}] -> [{1}]",	// {0}, {1}
"1146=[NodeControllerStub] rftp failed to send ftp request to Jeus Server",
"1147=[NodeControllerStub] rftp failed [{0}] -> [{1}]",	// {0}, {1}
"1148=[NodeControllerStub] fail to create file({0})",	// {0}
"1149=[NodeControllerStub] fail to disconnect",
"1150=[NodeControllerStub] fail to get node list",
"1151=[NodeControllerStub] die failed",
"1152=[NodeControllerStub] starting {0} failed",	// container name
"1153=[NodeControllerStub] {0} down failed",	// {0}
"1154=[NodeControllerStub] {0} down failed",	// {0}
"1155=[NodeControllerStub] fail to get group list",
"1156=[NodeControllerStub] fail to get engine list of {0}",	// name
"1157=[NodeControllerStub] fail to get engine list",
"1158=[NodeControllerStub] fail to check isWorking()",
"1159=[NodeControllerStub] fail to check isWorking()",
"1160=[NodeControllerStub] {0} restart failed",	// container name
"1161=[NodeControllerStub] exit failed",
"1162=[NodeControllerStub] resurrect failed",
"1163=[NodeControllerStub] fail to get pid list",
"1164=[NodeControllerStub] starting {0} failed",	// container name
"1165=[NodeControllerStub] fail to get engine list of {0}",	// group name
"1166=[NodeControllerStub] {0} down failed",	// container name
"1167=[VirtualTerminal] {0} initialization failed",	// {0}
"1168=[VirtualTerminal] {0} initialization successful [pid : {1}]",	// {0}, {1}
"1169=[VirtualTerminal] EOF detected",
"1170=[VirtualTerminal] {0} is dead. restarting it ....",	// engine container name
"1171=[VirtualTerminal] Container [{0}] is dead by restart command. Restarting it ....",	// container name
"1172=[VirtualTerminal] Container [{0}] is dead unexpectedly. Restarting it ....",	// container name
"1173=[VirtualTerminal] fail to send a notification e-mail",
"1174=[VirtualTerminal] a problem in parsing start-result message [{0}] [{1}]",
"1175=[VirtualTerminal] EngineContainerController for {0} is obtained",	// container name
"1176=[DefaultEngineContainer] default engine container doesn't support engine-restart",
"1177=[DefaultEngineContainer] fail to start [{0}]",	// container name
"1178=[BootThread] {0} initialization successful",	// engine container name
"1179=[BootThread] {0} working engine list : {1}",	// {0}, {1}
"1180=[BootThread] {0} initialization failed",	// container name
"1181=[DownThread] {0} downed successfully",	// container name
"1182=[DownThread] fail to down [{0}]",	// container name
"1183=[EngineContainer] fail to set a default environment",
"1184=[EngineContainer] logger started",
"1185=[EngineContainer] fail to get configuration information",
"1186=[EngineContainer] fail to start transaction manager",
"1187=[EngineContainer] fail to initiate scheduler",
"1188=[EngineContainer] fail to start [{0}]",	// engine name
"1189=[EngineContainer] no engine is successfully started",
"1190=[EngineContainer] {0} booted",	// container name
"1191=[EngineContainer] a problem in unexporting scheduler",
"1192=[EngineContainer] a problem in shutdowning TMServer",
"1193=[EngineContainer] {0} failed to boot",	// container name
"1194=[EngineContainer] no configuration information for [{0}]",	// container name
"1195=[EngineContainer] fail to read EngineContainerDescriptor [{0}]",	// container name
"1196=[EngineContainer] {0} start initiated",	// container name
"1197=[EngineContainer] fail to initiate starting [{0}]",	// engine name
"1198=[EngineContainer] fail to get engine options for [{0}]",	// engine name
"1199=[EngineContainer] no matching engine options for [{0}]",	// group name
"1200=[EngineContainer] EngineContainerController bound in NamingServer",
"1201=[EngineContainer] fail to bind EngineContainerController",
"1202=[EngineContainer] fail to start [{0}]",	// container name
"1203=[EngineContainer] {0}:{1} is trying to restart",	// container name, node name
"1204=[EngineContainer] fail to initiate restarting {0}",	// container name
"1205=[EngineContainer] failed to restart [{0}]",	// container name
"1206=[EngineContainer] {0} does not exist",	// {0}
"1207=[EngineContainer] {0} down initiated",	// container name
"1208=[EngineContainer] {0} down process timeout",	// container name
"1209=[EngineContainer] {0} downed successfully",	// container name
"1210=[EngineContainer] {0} failed to down",	// container name
"1211=[EngineContainer] a problem in innerDownEngine() for [{0}]",	// engine name
"1212=[EngineContainer] fail to down [{0}]",	// container name
"1213=[EngineContainer] a problem in unexporting scheduler",
"1214=[EngineContainer] a problem in shutdowning TMServer",
"1215=[EngineContainer] a problem in unbinding EngineContainerController",
"1216=[EngineContainer] {0} downed",	// container name
"1217=[EngineContainer] {0} initialization successful",	// container name
"1218=[EngineContainer] {0} working engine list : {1}",	// container name, engine list
"1219=[EngineContainer] {0} initialization failed",	// container name
"1220=[EngineContainerControllerImpl] fail to export EngineContainerController",
"1221=[StartThread] invalid engine name [{0}]",	// engine name
"1222=[StartThread] {0} is started",	// engine name
"1223=[StartThread] a problem to start [{0}]",	// engine name
"1224=[JeusCommander] Improper command",
"1225=[JeusCommander] fail to close connection to {0}",	// node name
"1226=[JeusCommander] Illegal option : {0}",	// option
"1227=[JeusCommander] Improper options",
"1228=[JeusCommander] {0} boot done",	// node name
"1229=[JeusCommander] {0} boot failed",	// node name
"1230=[JeusCommander] {0} down successful",	// {0}
"1231=[JeusCommander] {0} down failed",	// {0}
"1232=[JeusCommander] {0} engine down successful",	// engine name
"1233=[JeusCommander] {0} engine down failed",	// engine name
"1234=[JeusCommander] {0} container down successful",	// container name
"1235=[JeusCommander] {0} container down failed",	// container name
"1236=[JeusCommander] {0} group down successful",	// group name
"1237=[JeusCommander] {0} group down failed",	// group name
"1238=[JeusCommander] Destination root must be one of 'jeus:/' , 'ejb:/', and 'servlet:/'",
"1239=[JeusCommander] {0} -> {1} ftp successful",	// {0} {1}
"1240=[JeusCommander] {0} -> {1} ftp failed",	// {0} {1}
"1241=[JeusCommander] {0} -> {1} rftp successful",	// {0} {1}
"1242=[JeusCommander] {0} engine started successful",	// engine name
"1243=[JeusCommander] {0} engine start failed",	// engine name
"1244=[JeusCommander] {0} container started successful",	// container name
"1245=[JeusCommander] {0} container start failed",	// container name
"1246=[JeusCommander] {0} jeusexit successful",	// node name
"1247=[JeusCommander] {0} jeusexit failed",	// node name
"1248=[JeusCommander] Illegal command : {0}",	// command
"1249=[JeusCommander] syntex error",
"1250=[JeusCommander] a problem in handling request",
"1251=[JeusCommander] fail to get a command : [{0}]",	// command
"1254=jeusadmin commands",
"1255= - allenglist : get a list of all working engines",
"1256= - boot [ |-ser] [ |-d] : boot Jeus Manager",
"1257=    ex> boot -d -> boot node dynamically with JeusMain.xml",
"1258= - down : down JeusServer",
"1259= - downeng [engine name] : down the engine",
"1260=    ex> downeng martin_ejb_engine1 -> down martin_ejb_engine1",
"1261= - downcon [container name] : down the container",
"1262=    ex> downcon martin_container1 -> down martin_container1",
"1263= - downenggr [group name] : down all engines in the group",
"1264=    ex> downenggr martin -> down all the engines in the martin group",
"1265= - englist [container name] : get a list of working engines in the container",
"1266=    ex> englist martin_container1 -> get the list of the engines in martin_container1 container",
"1267= - conlist [group name] : get a list of working containers in the group",
"1268=    ex> conlist martin -> get the list of the containers in martin group",
"1269= - jeusexit : exit Jeus Manager",
"1270= - ftp [source] [ftpRoot:/destination] [ |-u] : ftp 'source' file to 'specified ftp root'/'destination'",
"1271=    ftpRoot : jeus ( = $JeusHome) , ejb ( = $EJBHome), servlet ( = $ServletHome), client ( = $ClientHome)",
"1272=    ex> ftp d:\\dir1\\a.dat jeus:/temp/b.dat -> ftp d:\\dir1\\a.dat of the local node to $JeusHome/temp/b.dat in martin node",
"1273= - rftp [ftpRoot:/source] [destination] [ |-u] : ftp 'specified ftp root'/'source' file to 'destination'",
"1274=    ftpRoot : jeus ( = $JeusHome) , ejb ( = $EJBHome), servlet ( = $ServletHome), client ( = $ClientHome)",
"1275=    ex> rftp jeus:/temp/b.dat d:\\dir1\\a.dat -> ftp $JeusHome/temp/b.dat of martin node to d:\\dir1\\a.dat in the local node",
"1276= - grlist : get a list of working engine group",
"1277= - nodelist : get a list of alive nodes",
"1278= - pidlist : get a list of Process IDs of all working engines",
"1279= - starteng [engine name] : start the engine",
"1280=    ex> starteng martin_ejb_engine1 -> start martin_ejb_engine1",
"1281= - startcon [container name] : start the container",
"1282=    ex> startcon martin_container1 -> start martin_container1",
"1283=[JeusCommander] fail to initialize Logger",
"1284=[JeusCommander] jeusadmin [-version | -licensedue | [ | -verbose] nodename]",
"1285=[JeusCommander] Invalid License",
"1286=[JeusCommander] Unlimited",
"1287=[JeusCommander] -licensedue is not supported in WebToB",
"1288=[JeusCommander] License Expired",
"1289=[JeusCommander] {0} days left",	// licensedue
"1290=[JeusCommander] fail to connect to {0}",	// node
"1291=[JeusCommander] fail to get stdin",
"1292=[EngineContainerDescriptor] Engine Container Name must be specified",
"1293=[EngineContainerDescriptor] options for engines are not set properly : ({0},{1})",	// name, option
"1294=[EngineContainerDescriptor] there must be at least one engine in an engine container",
"1295=[JeusMainDescriptor] there must at least one primary node",
"1296=[JeusMainDescriptor] invalid Log Buffer Size : {0}",
"1297=[JeusMainDescriptor] there must not be duplicate engine names [{0}]",	// name
"1299=[EngineContainerDescriptor] there must be only one engine of the same type in one engine container [{0},{1}]",
	// name, type
"1300=[EngineContainerDescriptor] invalid engine name [{0}]",	// name
"1301=[EngineContainerDescriptor] invalid Log Buffer Size : {0}",
"1304=[JeusServer] a problem in registerTo()",
"1305=[ControlThread] a problem during handling request",
"1306=[ControlThread] idle timeout or channel broken",
"1307=[JeusCommander] Jeus 3.0 Jeus Manager Controller",
"1308=[JeusCommander] Login",
"1309=[JeusCommander] Invalid Login Name",
"1310=[JeusCommander] Password",
"1311=[JeusCommander] {0} is not authorized to use jeusadmin",
"1312=[JeusCommander] a problem in checking security for {0}",	// userid
"1313=[JeusCommander] a problem in login name",
"1314=[JeusServer] Class FTP started",
"1315=[JeusServer] JSM started",
"1316=[JeusServer] JNDI Server started",
"1317=[JeusServer] resources bound",
"1318=[JeusServer] Session Server started",
"1319=[JeusServer] Scheduler started",
"1320=[JeusServer] Email Sender initiated",
"1321=[JeusServer] Engine Containers started",
"1322=[JeusServer] Engine Container Monitor started",
"1323=[JeusServer] Beacon Receiver started",
"1324=[JeusServer] Class FTP checked",
"1325=[JeusServer] Session Server checked",
"1326=[JeusServer] Scheduler checked",
"1327=[JeusServer] Email Sender checked",
"1328=[EngineContainerDescriptor] there must be only one WebToB Engine in one node [{0}, {1}]",	// container name
	// engine name
"1329=[StartThread] fail to boot WebToB Engine [{0}]",	// engine name
"1330=[JeusServer] a problem in destroying {0} in initialization state",
"1331=[JeusServer] Engine Group [{0}] does not exist",
"1332=[JeusServer] Engine [{0}] does not exist",	// engine name
"1333=[ControlThread] Invalid Engine Name [{0}]",	// engine name
"1334=[ControlThread] Invalid Container Name [{0}]",	// container name
"1335=[JeusServer] Engine Group [{0}] downed",	// engine group name
"1336=[JeusServer] Container [{0}] does not exist",	// container name
"1337=[JeusServer] Invalid Jeus Option [{0}]",	// opt
"1338=[JeusServer] JeusServer one-step booting successful {0}",	// saveConfig
"1339=[JeusServer] one-step booting failed",
"1340=[JeusCommander] [{0}] login successful",	// {0}
"1341=[EngineContainerControllerImpl] fail to unexport EngineContainerController",
"1342=[JeusServer] startContainer for {0} received in down state",	// container name
"1343=[EngineContrainerControlerImpl] a problem during handling a request",
"1344=[ClientContainerDescriptor] client name must be set",
"1345=[ClientContainerDescriptor] the main class name of client application must be set",
"1346=[ClientContainer] a problem in preInvoke",
"1347=[ClientContainer] a problem in application code",
"1348=[ClientContainer] a problem in postInvoke",
"1349=[ClientContainer] Logger is started",
"1350=[ClientContainer] a problem in client container initialization(1)",
"1351=[ClientContainer] fail to export scheduler",
"1352=[ClientContainer] fail to unexport scheduler",
"1353=[ClientContainer] a problem in client container initialization(2)",
"1354=[ClientContainer] a problem in client container initialization(3)",
"1355=[ClientContainer] cliet container is started",
"1356=[ClientContainer] fail to invoke client application",
"1357=[ClientContainer] cliet container is down",
"1358=[ClientContainer] starting client application {0}",	// application name
"1359=[ClientContainer] configuration information is found from [{0}]",	// name
"1360=[ClientContainer] configuration information does not exist",
"1361=[MailSessionDescriptor] export name must be specified",
"1362=[MailSessionDescriptor] there must be at least one property",
"1363=[URLDescriptor] export name must be specified",
"1364=[URLDescriptor] URL must be specified",
"1365=[SystemEngineController] System Engine Started [{0}]",	// {0}
"1366=[SystemEngineController] fail to start System Engine [{0}]",	// {0}
"1367=[SystemEngineController] a problem during down System Engine [{0}]",	// {0}
"1368=[JeusServer] System Engine booted",
"1369=[JeusServer] fail to down System Engine",
"1370=[ControlThread] command : getAllEngineList() from WebToB",
"1371=[EngineContainerDescriptor] invalid User Log Buffer Size : {0}",
"1372=[EngineContainer] User Logger started",
"1373=[ClientContainerDescriptor] the node name of remote security provider must be set",
"1374=[ClientContainerDescriptor] user name must be set",
"1375=[ClientContainerDescriptor] username must be set",
"1376=[ClientContainerDescriptor] password must be set",
"1377=[JeusServer] {0} is not authorized to boot jeus",	// {0}
"1378=[JeusServer] a problem in booting jeus with principal [{0}]",	// {0}
"1379=[EngineContainer] fail to initiate jmx manager",
"1380=[EngineContainer] a problem in unexporting jmx manager",
"1381=[EngineContainer] a problem in unexporting jmx manager",
"1382=[JeusServer] fail to unexport jmx manager",
"1383=[JeusServer] JMX Manager started",
"1384=[JeusServer] JeusMain.xml is loaded",
"1385=[JeusServer] JeusMain.conf is loaded",
"1386=[ErrorTerminal] a problem in reading from stderr",
"1518=[JeusTransSocket] unknown error from the transfer socket",
		//@WEBCONTAINER
//2000-2122 : container
"2000=[WebContainerCtrl] [E] fail to export EJBServerController",
"2001=[WebContainerCtrl] [E] bad DBConnectionPool id : {0}",	// id
"2002=[WebContainerCtrl] [E] bad ContextGroup name : {0}",	// group
"2003=[WebContainerCtrl] [E] bad Context name : {0}",	// context
"2004=[WebContainerCtrl] [E] the number of arguments must be 3",
"2005=[WebContainerCtrl] [E] ContextGroup name must be specified",
"2006=[WebContainerCtrl] [E] bad ContextGroup name : {0}",	// group
"2007=[WebContainerCtrl] [E] bad Context name : {0}",	// context
"2008=[WebContainerCtrl] [E] bad jsp or servlet name : {0}",	// name
"2014=[WebContainerMngr] [E] can't resolve url : {0}",	// url
"2015=[WebContainerMngr] [E] fail to initiate DBConnectionPool",
"2016=[WebContainerMngr] [E] fail to initiate WebtConnectionPool",
"2017=[WebContainerMngr] [F] fail to create naming server : port = {0}",	// port
"2018=[WebContainerMngr] [F] fail to bind to naming server : port = {0}",	// port
"2019=[WebContainerMngr] [I] {0} bound to naming server : port = {1}",	// title, port
"2020=[WebContainerMngr] [F] {0} fail to bind to user transaction",	// title
"2021=[WebContainerMngr] [F] no class name for {0} method",	// title
"2022=[WebContainerMngr] [F] no method name for {0} method",	// title
"2023=[WebContainerMngr] [F] no argument part {0} for {1} method",	// (, title
"2024=[WebContainerMngr] [F] arguments of startup/shutdown method must be one of primitive types of java.lang.String : {0}",	// mnthd
"2025=[WebContainerMngr] [F] improper character value for startup/shutdown method : {0}",	// mthd
"2026=[WebContainerMngr] [E] fail to restart ContextGroup : {0}",	// group
"2027=[WebContainerMngr] [I] WebContainer(ver {0}) ({1}) boot successful",	// version, engine name
"2028=[WebContainerMngr] [E] fail to call method : {0}",	// mthd
"2029=[WebContainerMngr] [E] fail to write container.xml to container.conf",
"2030=[WebContainerMngr] [E] fail to invoke shutdown method",
"2031=[WebContainerMngr] [I] WebContainer(ver {0}) ({1}) shutdown successful",	// version, engine name
"2032=[WebContainerMngr] [I] ContextGroup ({0}) restart successful",	// group name
"2033=[WebContainerMngr] [I] engine ({0}) restart successful",	// engine name
"2034=[WebContainerMngr] [E] fail to restart engine ({0})",	// engine name
"2035=[WebContainerMngr] [W] fail to load SuspendServlet",
"2037=[WebContainerMngr] [W] fail to redirect {0}",	// context name
"2038=[WebContainerMngr] [W] exception at shutdown process",
"2039=[WebContainerMngr] [F] ({0}) fail to init security manager",	// engine name
"2040=[WebContainerMngr] [E] no matching brace in array method parameter",
"2041=[WebContainerMngr] [E] invalid brace in array method parameter",
"2042=[WebContainerMngr] [E] inconsistent array element length",
//connector
"2050=[ApacheConnector] [F] fail to create worker pool : port = {0}",	// port
"2051=[ApacheConnector] [F] fail to get ServerSocket : port = {0}",	// port
"2052=[ApacheConnector] [I] {0} ({1}) connection init successful",	// engine name, uri
"2053=[ApacheConnector] [W] access to not allowed host : {1}",	// allowed, access
"2054=[ApacheConnector] [W] listener accept error, wait queue = {0}, threads = {1}",	// wq, cq
"2055=[ApacheConnector] [E] unexpected run time error. listener terminated.",
"2056=[ApacheConnector] [I] listener(port = {0}) thread terminated",	// port
"2057=[HttpConnector] [W] listener accept error. listener is restarting",
"2058=[HttpThreadMngr] [F] fail to create worker thread",
"2059=[HttpConnector] [F] fail to create worker pool : port = {0}",	// port
"2060=[HttpConnector] [F] fail to get ServerSocket : port = {0}",	// port
"2061=[HttpConnector] [I] {0} ({1}) connection init successful",	// engine name, uri
"2062=[HttpConnector] [W] access to not allowed host : {1}",	// allowed, access
"2063=[HttpConnector] [I] listener(port = {0}) thread terminated",	// port
"2064=[WTOB-2064] [I] {0} ({1}) connection init successful",
"2069=[CONF-2069] [F] fail to read config file : {0}",
//2070-2101 : config
"2070=[ConfigUtil] [F] cannot resolve '{0}'",
"2071=[ConfigUtil] [F] cannot open '{0}'",
"2072=[ConfigUtil] [F] I/O error when parsing '{0}'",	// file
"2073=[ConfigUtil] [F] '{0}' parsing error at line {1}",	// file, line
"2074=[ConfigUtil] [F] '{0}' parsing error",
"2075=[ConfigUtil] [W] fail to serialize : {0}",	// file
"2076=[ConfigUtil] [F] class not found : {0}",	// class
"2100=[ContainerConfig] [F] WebContainer configuration fail",
"2101=[ContainerConfig] [F] ContextGroup ({0}) configuration fail",	// context group name
"2102=[ContainerConfig] [F] Context ({0}) configuration fail",	// context name
"2104=[ContainerConfig] [F] Listener (port={0}) configuration fail",	// port
"2105=[ContainerConfig] [W] backup listener configuration fail",
"2106=[ContainerConfig] [F] thread pool must be specified",
"2107=[ContainerConfig] [F] email notify configuration error : 'ToReceipients' must be specified",
"2108=[WebConfig] [W] servlet-class or jsp-file must be specified. ignored. servlet-name = {0}",	// servlet-name
"2109=[WebConfig] [W] filter-class must be specified. ignored. filter-name = {0}",	// filter name
"2110=[WebContainer] [F] 'jeus.home' propery is undefined",
"2111=[WebContainer] [F] fail to check license",
"2112=[WebContainer] [F] engine name must be specified",
"2113=[WebContainer] [F] 'jeus.servlethome' propery is undefined",
"2114=[WebContainer] [F] cannot resolve container home to URL : home = {0}",	// home
"2115=[WebContainer] [F] configuration file ({0}) does not exist",	// config file
"2116=[WebContainer] [F] configuration file ({0}) is not a file",	// config file
"2117=[WebContainer] [F] admin port must be specified after '-p'",
"2118=[WebContainer] [F] configuration file must be specified after '-f'",
"2119=[WebContainer] [F] container standalone mode must be specified (true or false) after '-m'",
"2120=[WebContainer] [F] bad engine name : {0}",	// engine name
"2121=[WebContainer] [F] bad admin port number : {0}",	// port
"2122=[WebContainer] [F] Jeus WebContainer booting fail",
//2150-2196 : config desc
"2150=[ConnectionDesc] [F] bad listener type : {0}",	// type
"2151=[ConnectionDesc] [F] listener type must be specified",
"2152=[ConnectionDesc] [F] incorrect port number : {0}",	// port
"2153=[ConnectionDesc] [F] port number must be larger than 0 : {0}",	// port
"2154=[ConnectionDesc] [F] port number must be specified",
"2155=[ConnectionDesc] [F] bad number of ports ('ConnectionPortNum' attribute) : {0}. set to default (1)",	// count
"2156=[ContextDesc] [F] context name must be specified",
"2157=[ContextDesc] [F] context path must be specified",
"2158=[ContextDesc] [F] context document base must be specified",
"2159=[ContextDesc] [W] real path of alias must be absolue path : alias = {0}, path = {1}. ignored.",
"2160=[ContextGrpDesc] [F] context group document base must be specified",
"2161=[ContextGrpDesc] [F] context group name must be specified",
"2162=[DBPoolDesc] [F] bad DB connection pool type : {0}",	// type
"2163=[DBPoolDesc] [F] DB connection pool type must be specified",
"2164=[DBPoolDesc] [F] DB connection pool ID must be specified",
"2165=[DBPoolDesc] [F] DB connection pool URL must be specified",
"2166=[DBPoolDesc] [F] DB connection pool driver class must be specified",
"2167=[DBPoolDesc] [F] bad DB connection pool arguement : {0}",	// argument
"2168=[DBPoolDesc] [W] bad thread pool port : {0}. ignored.",	// port
"2169=[DBPoolDesc] [F] thread pool port must be specified",
"2170=[DBPoolDesc] [F] bad DB connection pool maximum capacity : {0}",	// cap
"2171=[DBPoolDesc] [F] DB connection pool maximum capacity must be specified",
"2172=[EmailNotifyDesc] [F] SMTP host address(SMTPHostAddress) must be specified",
"2173=[EmailNotifyDesc] [F] from email address (FromEmailAddress) must be specified",
"2174=[ResManageDesc] [F] ThreadPoolPort must be specified",
"2175=[ResManageDesc] [F] MaxUseCountPerApp must be specified",
"2176=[SessIdCookieDesc] [W] session id cookie version must be 0 or 1. set to default 0",
"2177=[SessIdCookieDesc] [W] path for session id cookie must be started '/'",
"2178=[SessIdCookieDesc] [W] bad max age for session id cookie. set to default -1",
"2179=[SessClusterDesc] [F] bad session cluster port number : {0}",	// port
"2180=[SessClusterDesc] [F] session cluster port must be specified",
"2181=[SessSvrDesc] [F] session server name must be specified",
"2182=[SessSvrDesc] [F] bad session server pool maximum capacity : {0}",	// cap
"2183=[SessSvrDesc] [F] session server pool maximum capacity must be specified",
"2184=[SessSvrDesc] [F] bad session server pool TimeoutMilliSec : {0}",	// sec
"2185=[SessSvrDesc] [F] session server pool TimeoutMilliSec must be specified",
"2186=[ThreadPoolDesc] [F] bad number of minimum threads : {0}",	// count
"2187=[ThreadPoolDesc] [F] minimum number of threads must be specified",
"2188=[WebContainerDesc] [F] bad admin port number : {0}",	// port
"2189=[WebtConnGrpDesc] [F] webt connection group id must be specified",
"2190=[WebtConnGrpDesc] [F] tmax address must be specified",
"2191=[WebtConnGrpDesc] [F] bad tmax port number : {0}",	// port
"2192=[WebtConnGrpDesc] [F] tmax port number must be specified",
"2193=[WebtConnGrpDesc] [F] bad webt connection pool maximum capacity : {0}",	// cap
"2194=[WebtConnGrpDesc] [F] webt connection pool maximum capacity must be specified",
"2195=[DistSessDesc] [F] combination of false SessionRouting and null SessionServer not allowed",
"2196=[SessIdCookieDesc] [F] cookie domain must start with a dot : {0}",	// domain
"2197=[SessIdCookieDesc] [F] cookie domain has no embedded dots : {0}",	// domain
//2200-2227 : jsp/servlet, om
"2200=[FilterChain] [E] {0}.doFilter() execution fail",	// class name
"2201=[FilterWrapper] [E] filter class loading fail : {0}",	// class name
"2203=[ListenerWrapper] [E] listener class loading fail : {0}",	// class name
"2204=[CommClassLoader] [E] class not found : {0}",	// class name
"2205=[JspClassLoader] [E] class not found : {0}",	// class name
"2206=[JspClassLoader] [E] cannot read class file : {0}",	// file
"2220=[JspServlet] [E] jsp execution fail : {0}",	// context
"2221=[ResourceServlet] [E] file browsing fail : {0}",	// file
"2222=[ResourceServlet] [E] unsupported encoding : {0}",	// encoding
"2224=[WorkerServlet] [E] ServletRoot is malformed",
"2225=[WorkerServlet] [E] pathInfo is null",
"2226=[WorkerServlet] [E] file not found : {0}",	// path
"2227=[WorkerServlet] [E] servlet execution fail : {0}",	// serlvet
"2228=[FilterWrapper] [I] ({0}) loaded",	// context
"2229=[FilterWrapper] [I] ({0}) destroyed",	// context
"2230=[ListenerWrapper] [I] ({0}) loaded",	// context
"2231=[ListenerWrapper] [I] ({0}) destroyed",	// context
"2232=[JspServlet] [I] jsp service disabled",
//2300-2384 : comm
//ApacheDispatcher
"2300=[ApacheMsgSender] [I] engine is busy ({0})",	// engine name
"2301=[ApacheMgSender] [E] invalid apache-jserv header : {0}",	// header
"2302=[ApacheWorker] [E] worker({0}) : read request error",	// id
"2303=[ApacheWorker] [E] worker({0}) : servlet execution error - unexpected runtime error",	// id
"2304=[ApacheWorker] [I] worker({0}) : terminated",	// id
"2305=[ApacheRequest] [E] unexpected runtime error when reading apache-jserv request",
"2306=[ApacheRequest] [W] stream close prematurely",
"2307=[ApacheRequest] [W] stream broken",
"2308=[ApacheRequest] [W] signal from apache processing error",
"2309=[ApacheRequest] [W] signal from apache ignored : {0}",	// signal
"2310=[ApacheThreadMngr] [I] init : max queue = {0}, notify page = {1}",	// queue, for def
"2311=[ApacheThreadMngr] [I] apache worker thread pool created",
"2312=[ApacheThreadMngr] [I] MinThread = {0}, MaxThread = {1}, ChangingRate = {2}, MaxIdleTime = {3}",	// min, max, change, idle
"2313=[ApacheThreadMngr] [I] new thread created - {0} : {1} : {2} ({3})",	// total, idle, total for next
"2314=[ApacheThreadMngr] [I] {0}:{1}:{2} blocked thread ({3}) - uri : {4}",	// engine name, port, total, id, uri
"2315=[ApacheThreadMngr] [I] {0}:{1}:{2} deleting all threads. deleted count = {3}",
	// engine name, port, total, count
"2316=[ApacheThreadMngr] [I] {0}:{1}:{2} creating new threads. created count = {3}",	// port, total, count
"2317=[ApacheThreadMngr] [I] {0}:{1}:{2} deleting long active thread ({3}), active time = {4}s, uri = {5} ",
	// engine name, port, total, id, active, uri
"2318=[ApacheThreadMngr] [I] {0}:{1}:{2} deleting idle thread ({3}), idle time = {4}s",	// engine name, port, total, id, idle
"2319=[ApacheThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} ",
"2320=[ApacheThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} \n\nNow engine restarting...",
"2321=[ApacheThreadMngr] [I] {0}:{1}:{2} deleted threads: active = {3}, idle = {4}, created threads: {5}",	// engine name, port, total, active, idle, created
//HttpDispatcher
"2322=[HttpWorker] [E] worker({0}) : read request error",	// id
"2323=[HttpWorker] [E] worker({0}) : servlet execution error - unexpected runtime error",	// id
"2324=[HttpWorker] [I] worker({0}) : terminated",	// id
"2325=[WebRequest] [W] end of stream reached",
"2326=[WebRequest] [W] invalid header format. ignored",
"2327=[HttpThreadMngr] [I] http worker thread pool created. port = {0}",
"2328=[HttpThreadMngr] [I] MinThread = {0}, MaxThread = {1}, ChangingRate = {2}, MaxIdleTime = {3}",	// min, max, change, idle
"2329=[HttpThreadMngr] [I] {0}:{1}:{2} blocked thread ({3}) - uri : {4}",	// engine name, port, total, id, uri
"2330=[HttpThreadMngr] [I] {0}:{1}:{2} deleting all threads. deleted count = {3}",
	// engine name, port, total, count
"2331=[HttpThreadMngr] [I] {0}:{1}:{2} creating new threads. created count = {3}",	// port, total, count
"2332=[HttpThreadMngr] [I] {0}:{1}:{2} deleting long active thread ({3}), active time = {4}s, uri = {5} ",
	// engine name, port, total, id, active, uri
"2333=[HttpThreadMngr] [I] {0}:{1}:{2} deleting idle thread ({3}), idle time = {4}s",	// engine name, port, total, id, idle
"2334=[HttpThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} ",
"2335=[HttpThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} \n\nNow engine restarting...",
"2336=[HttpThreadMngr] [I] {0}:{1}:{2} deleted threads: active = {3}, idle = {4}, created threads: {5}",	// engine name, port, total, active, idle, created
//WebtDispatcher
"2337=[WebtobWorker] [E] worker({0}:{1}) : socket error ",	// port, id
"2338=[WebtobWorker] [E] worker({0}:{1}) : read request error ",	// port, id
"2339=[WebtobWorker] [E] worker({0}:{1}) : servlet execution error - unexpected runtime error",	// port, id
"2340=[WebtobWorker] [I] worker({0}:{1}) : terminated",	// port, id
"2341=[WebtobWorker] [E] worker({0}:{1}) : exception in writing to webtob",	// port, id
"2342=[WebtobWorker] [E] worker({0}:{1}) : servlet execution postprocessing error - unexpected runtime error",	// port, id
"2343=[WebtobWorker] [E] worker({0}:{1}) : servlet execution postprocessing error - unexpected runtime error2",	// port, id
"2344=[WebtobWorker] [I] worker({0}:{1}) : reconnecting...",	// port, id
"2345=[WebtobWorker] [I] worker({0}:{1}) : old socket closed",	// port, id
"2346=[WebtobWorker] [E] worker({0}:{1}) : fail to reconnect",	// port, id
"2347=[WebtobWorker] [I] worker({0}:{1}) : reconnect successful",	// port, id
"2348=[WebtobWorker] [E] worker({0}:{1}) : fail to setup out stream",	// port, id
"2349=[WebtobWorker] [E] worker({0}:{1}) : fail to reconnect - worker terminated",	// port, id
"2350=[WebtobWorker] [I] worker({0}:{1}) : connection closed",	// port, id
"2351=[WebtobWorker] [I] worker({0}:{1}) : connection close scheduled",	// port, id
"2352=[WebtobRequest] [E] fail to setup input stream",
"2353=[WebtobRequest] [E] fail to parse webtob header. invalid message size - {0}",	// size
"2354=[WebtobRequest] [E] read size not equal to message size ({0}, {1})",	// read, size
"2355=[WebtobRequest] [E] invalid message size : {0}",	//size
"2356=[WebtobRequest] [E] invalid field type : {0}",	// type
"2357=[WebtobRequest] [E] read data overflow",
"2358=[WebtobRequest] [E] bad request environment : {0}",	// env
"2359=[WebtobRequest] [E] bad request header : {0}",	// header
"2360=[WebtobRequest] [E] fail to read webtob header. size = {0}",	// size
"2361=[WebtobRequest] [E] bad webtob magic number : {0}",	// magic
"2362=[WebtobRequest] [E] bad webtob message size : {0}",	// msgsize
"2363=[WebtobThreadMngr] [F] webtob connection failure : {0}, backup connection failure : {1}",	// host1, host2
"2364=[WebtobThreadMngr] [E] fail to get webtob connections : port = {0}",	// port
"2365=[WebtobThreadMngr] [E] fail to connect to all backup servers",
"2367=[WebtobThreadMngr] [W] backup server unavailable",
"2368=[WebtobThreadMngr] [E] end of stream when receiving registration reply from webtob",
"2369=[WebtobThreadMngr] [E] bad webtob magic number : {0}",	// magic
"2370=[WebtobThreadMngr] [E] bad webtob registration reply type : {0}",	// type
"2371=[WebtobThreadMngr] [I] webtob thread pool is empty",
"2372=[WebtobThreadMngr] [E] fail to connect to webtob backup server",
"2373=[WebtobThreadMngr] [I] {0}:{1}:{2} deleting dead thread ({3}), uri = {4} ",
	// engine name, port, total, id, uri
"2374=[WebtobThreadMngr] [I] {0}:{1}:{2} deleting long active thread ({3}), active time = {4}s, uri = {5}, alive = {6} ",
	// engine name, port, total, id, active, uri, alive
"2375=[WebtobThreadMngr] [I] {0}:{1}:{2} deleting blocked dead thread ({3}), uri = {4} ",
	// engine name, port, total, id, uri
"2376=[WebtobThreadMngr] [I] {0}:{1}:{2} blocked thread ({3}) - uri : {4}, alive = {5}",
	// engine name, port, total, id, uri, alive
"2377=[WebtobThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} ",
"2378=[WebtobThreadMngr] [I] ({0}) ({1}) thread state reporting\n {2} \n\nNow engine restarting...",
"2379=[WebtobThreadMngr] [I] {0}:{1}:{2} creating new thread ({3}) ",
	// engine name, port, total, created
"2380=[WebtobThreadMngr] [E] fail to connect to webtob (port = {0})",	// port
"2381=[WebtobThreadMngr] [I] {0}:{1}:{2} deleted threads: active = {3}, killed dead threads = {4}, created threads: {5}",
	// engine name, port, total, active, dead, created
"2382=[WebtobThreadMngr] [E] fail to set SO_TIMEOUT : {0}",	// so timeout
"2383=[WebtobThreadMngr] [I] {0}:{1}:{2} connector shutdowned ({3})",
	// engine name, port, total, registered
"2384=[WebtobThreadMngr] [I] {0} established (v2queueing = {1}, multi-node session routing = {2})",
"2388=[TCPS-2388] [F] DispatcherConfigClass attribute must be specified",
	// engine name, v2q, routing
//2390-2416  : sub, context, deploy
"2390=[Context] [F] context descriptor is not set",
"2391=[Context] [F] ({0}) can't resolve context document base to URL : {1}",	// context name, doc name
"2392=[Context] [I] ({0}) using web.xml in {1}",	// context name, xml
"2393=[Context] [F] ({0}) fail to parse '{1}'",	// context name, xml
"2394=[Context] [E] ({0}) servlet not found : {1}",	// context name, servlet name
"2395=[Context] [W] ({0}) web.xml has no servlet configuration ",	// context name
"2396=[Context] [E] ({0}) fail to restart servlet : {1}",	// context name, servlet name
"2397=[Context] [E] context path must begin with '/' : {0}",	// path
"2398=[Context] [E] getResource called with null path",
"2399=[Context] [E] getResource called with invalid path. path must start with '/' : {0}",	// path
"2400=[ContextEnv] [E] ({0}) fail to add security role : role-name = {1}",	// context name, role name
"2401=[ContextEnv] [E] ({0}) fail to initialize security role : resource = {1}, role-name = {2}",	// context name, resource, role name
"2402=[Context] [I] ({0}) terminated",
"2403=[ContextEnv] [W] ({0}) fail to protect resource : resource = {1}",	// context name, resource
"2404=[ApacheThreadMngr] [F] exception when creating worker pool",
"2405=[Context] [F] ({0}) execption when reading web.xml",	// context name
"2406=[Context] [I] ({0}) successfully initialized",	// context name
"2407=[ContextEnv] [W] ({0}) fail to assign user to role : {1}",	// context name, role name
"2410=[ContextGrp] [E] ({0}) fail to restart context({1})",	// context group name, context name
"2411=[ContextGrp] [E] ({0}) fail to deploy context({1})",	// context group name, context name
"2412=[ContextGrp] [W] ({0}) context({1}) has invalid context path. not initialized",	// context group name, context name
"2413=[ContextGrp] [I] ({0}) ready to receive request",	// context group name
"2414=[ContextGrp] [W] ({0}) fail to initialize context({1})",	// context group name, context name
"2415=[ContextGrp] [I] ({0}) successfully initialized",	// context group name
"2416=[ContextGrp] [F] cannot make directory : {0}",	// path
//2420-2460 : request, response, envent, manager
"2420=[HttpServletReq] [E] fail to setup input stream",
"2421=[HttpServletReq] [E] getDateHeader error : key = {0}, value = {1}",	// key, value
"2422=[HttpServletReq] [E] java.io.Reader already being used for this request",
"2423=[HttpServletReq] [E] java.io.InputStream already being used for this request",
"2424=[HttpServletRes] [E] fail to setup output stream",
"2425=[HttpServletRes] [E] setting buffer after writing to the writer",
"2426=[HttpServletRes] [E] java.io.Writer already being used for this response",
"2427=[HttpServletRes] [E] java.io.OutputStream already being used for this response",
"2428=[ReqDispatcher] [E] forwarded servlet not found : {0}",	// path
"2429=[ReqDispatcher] [E] exception at forwarded servlet : {0}",	// path
"2430=[ReqDispatcher] [E] included servlet not found : {0}",	// path
"2431=[ReqDispatcher] [E] exception at included servlet : {0}",	// path
"2434=[HttpServletReq] [W] unsupported charset for request encoding : {0}",	// encoding
"2435=[Worker] [W] ({0}) ({1}) ({2}) uri : {3}, forcely put",	// context group, context, id, uri
"2436=[Worker] [W] user ({0}) fail to authorize for {1}",	// userid, role map
"2440=[RequestUtil] [E] url decode error",
"2441=[ServletInput] [E] stream broken",
"2442=[ServletInput] [E] stream broken. can't unmarshal string - {0}:{1}",	// ch, spos
"2447=[ServletManager] [E] fail to initialize servlet : {0}",	// servlet name
"2450=[ServletOutput] [E] write length can't be less than zero",
"2451=[ServletOutput] [E] not an ISO 8859_1 character : {0}",	// c
"2452=[ServletOutput] [E] can't reset buffer after committed",
"2453=[ServletWrapper] [E] ({0}) fail to load servlet",	// servlet name
"2454=[ServletWrapper] [E] ({0}) fail to execute servlet - exception in filter",	// servlet name
"2455=[ServletWrapper] [I] servlet is temporarily unloaded ",
"2456=[ServletWrapper] [E] ({0}) fail to execute servlet",	// servlet name
"2457=[ServletWrapper] [I] ({0}) destroyed",	// serlvet name
"2458=[ServletWrapper] [I] ({0}) reloaded",	// serlvet name
"2460=[ContextEnv] [W] ({0}) jndi-name not found for {1}",	// java naming
"2461=[ContextEnv] [W] ({0}) duplicated ref-name : {1}",	// ref-name
"2462=[ContextEnv] [E] ({0}) fail to register environments : {1}",	// context group name
"2463=[ContextEnv] [E] ({0}) fail to get initial context",	// context group name
"2464=[ContextEnv] [E] ({0}) fail to unregister environments : {1}",	// context group name
"2465=[ContextEnv] [W] ({0}) fail to destroy securityenvironments",	// context group name
"2466=[ContextEnv] [E] fail to set up security-role-ref ({0} --> {1}) : {2}",	// role name, role link, context name
"2487=[JSPE-2487] [E] </jsp:directive.page> tag not found",
"2488=[JSPE-2488] [E] </jsp:directive.include> tag not found",
"2489=[JSPE-2489] [E] invalid attribute in jsp:root tag : {0}",
"2490=[JSPE-2490] [E] xmlns:jsp required in jsp:root tag",
"2491=[JSPE-2491] [E] jsp document must start with jsp:root tag",
"2493=[JSPE-2493] [E] fail to get remote tld information : {0}",
"2494=[JSPE-2494] [E] cannot find remote tld file {0}",
"2495=[JSPE-2495] [E] tld uri is malformed : {0}",
"2496=[JSPE-2496] [E] fail to create file : {0}",
"2497=[JSPE-2497] [W] fail to read TLD info from {0}",
"2498=[JSPE-2498] [E] fail to get tld infomation : {0}",
"2499=[JSPE-2499] [I] default java compiler is {0}",
//2500-2577 : JSP
"2500=[JspMethodProxy] [E] can't set indexed property",
"2501=[JspMethodProxy] [E] can't find bean method for {0}",	// propname
"2502=[JspMethodProxy] [E] fail to invoke method : {0}",	// bm
"2505=[JspWrapper] [E] jsp file not found : {0}",	// file
"2506=[JspWrapper] [E] fail to load servlet : {0}",	// servlet name
"2507=[JspWrapper] [I] servlet is temporarily unloaded ",
"2508=[JspWrapper] [E] fail to execute servlet : {0}",	// uri
"2509=[JspWriter] [E] buffer size <= 0",
"2510=[JspWriter] [E] illegal to clear when buffer size == 0",
"2511=[JspWriter] [E] illegal to clear buffer that is alreay flushed",
"2512=[JspWriter] [E] buffer overflow",
"2513=[JspWriter] [E] stream closed",
"2514=[PageContext] [E] page needs session but none is available",
"2515=[PageContext] [E] fail to initialize JspWriter",
"2516=[PageContext] [E] can't access SESSION_SCOPE without session",
"2517=[PageContext] [E] unknown scope : {0}",	// scope
"2518=[PageContext] [E] can't remove attribute from request scope",
"2519=[JSP:useBean] [E] useBean tag unterminated",
"2520=[JSP:useBean] [E] useBean begin tag and end tag must be in same file",
"2521=[JSP:useBean] [E] id attribute must be specified in useBean tag",
"2522=[JSP:useBean] [E] <useBean ({0})> either class or type attribute must be specified",
"2523=[JSP:useBean] [E] <useBean ({0})> bean name duplicated",
"2524=[JSP:useBean] [E] <useBean ({0})> can't have session scope because of early defined scope",
"2525=[JSP:useBean] [E] <useBean ({0})> can't have both of class and beanName attribute",
"2526=[JSP:useBean] [E] <useBean ({0})> invalid scope attribute value : {1}",
"2527=[JSP:codeGen] [E] <page directive] invalid page directive usage : buffer=0(none), autoFlush=false",
"2528=[JSP:codeGen] [E] <taglib directive> unable to open TLD file : uri = {0}, prefix = {1} [cause] {2}",
"2529=[JSP:codeGen] [E] <include directive> file attribute must be specified",
"2530=[JSP:codeGen] [E] <include directive> file not found : {0}",
"2531=[JSP:codeGen] [E] <page directive> language attribute duplicated",
"2532=[JSP:codeGen] [E] <page directive> currently, language attribute only supports 'java' : {0}",
"2533=[JSP:codeGen] [E] <page directive> extends attribute duplicated",
"2534=[JSP:codeGen] [E] <page directive> session attribute duplicated",
"2535=[JSP:codeGen] [E] <page directive> value of session attribute must be specified ('true' or 'false')",
"2536=[JSP:codeGen] [E] <page directive> invalid value of session attribute : {0}",
"2537=[JSP:codeGen] [E] <page directive> buffer attribute duplicated",
"2538=[JSP:codeGen] [E] <page directive> invalid value of buffer attribute : {0}",
"2539=[JSP:codeGen] [E] <page directive> value of buffer attribute must be specified",
"2540=[JSP:codeGen] [E] <page directive> autoFlush attribute duplicated",
"2541=[JSP:codeGen] [E] <page directive> value of autoFlush attribute must be specified ('true' or 'false')",
"2542=[JSP:codeGen] [E] <page directive> invalid value of autoFlush attribute : {0}",
"2543=[JSP:codeGen] [E] <page directive> isThreadSafe attribute duplicated",
"2544=[JSP:codeGen] [E] <page directive> value of isThreadSafe attribute must be specified ('true' or 'false')",
"2545=[JSP:codeGen] [E] <page directive> invalid value of isThreadSafe attribute : {0}",
"2546=[JSP:codeGen] [E] <page directive> info attribute duplicated",
"2547=[JSP:codeGen] [E] <page directive> value of info attribute must be specified",
"2548=[JSP:codeGen] [E] <page directive> errorPage attribute duplicated",
"2549=[JSP:codeGen] [E] <page directive> contentType attribute duplicated",
"2550=[JSP:codeGen] [E] <page directive> value of contentType attribute must be specified",
"2551=[JSP:codeGen] [E] <page directive> isErrorPage attribute duplicated",
"2552=[JSP:codeGen] [E] <page directive> value of isErrorPage attribute must be specified ('true' or 'false')",
"2553=[JSP:codeGen] [E] <page directive> invalid value of isErrorPage attribute : {0}",
"2554=[JSP:codeGen] [E] <page directive> pageEncoding attribute duplicated",
"2555=[JSP:codeGen] [E] <page directive> value of pageEncoding attribute must be specified",
"2556=[JSP:comment] [E] comment unterminated",
"2557=[JSP:customtag] [E] shortname missing",
"2558=[JSP:customtag] [E] can't find tag info : {0} ",	// tag info
"2559=[JSP:customtag] [E] tag({0}) body content is supposed to be empty",	// tag name
"2560=[JSP:customtag] [E] tag({0}) invalid body content type : {1}",	// tag name, type
"2561=[JSP:customtag] [E] tag({0}) unterminated",	// tag name
"2562=[JSP:customtag] [E] tag({0}) fail to load class : {1}",	// tag name, class name
"2563=[JSP:customtag] [E] tag({0}) required attribute missing : {1}",	// tag name, attribute
"2564=[JSP:customtag] [E] tag({0}) bad attribute : {1}",	// tag name, attribute
"2565=[JSP:customtag] [E] tag({0}) validation fail",	// tag name
"2566=[JSP:customtag] [E] tag({0}) setter method not found : attribute = {1}",	// tag name, attribute
"2567=[JSP:customtag] [E] tag({0}:{1}) has variable attribute. getVariableInfo() must return null",
	// tag name, attribute
"2568=[JSP:declare] {0} [E] unterminated",	// type
"2569=[JSP:directive] [E] invalid directive",
"2570=[JSP:directive] [E] directive unterminated",
"2571=[JSP:expression] [E] {0} unterminated",	// type name
"2572=[JSP:forward] [E] unterminated",
"2573=[JSP:forward] [E] jsp:param expected",
"2574=[JSP:forward] [E] jsp:param unterminated",
"2575=[JSP:forward] [E] jsp:forward unterminated",
"2576=[JSP:forward] [E] invalid forward attribute",
"2577=[JSP:forward] [E] value of page attribute must be specified",
"2578=[JSP:getProperty] [E] unterminated",
"2579=[JSP:getProperty] [E] bean not found : {0}",	// bean name
"2580=[JSP:include] [E] unterminated",
"2581=[JSP:include] [E] jsp:param expected",
"2582=[JSP:include] [E] jsp:param unterminated",
"2583=[JSP:include] [E] jsp:include unterminated",
"2584=[JSP:forward] [E] value of page attribute must be specified",
//2585-2627 : jsp parse stuff
"2585=[JavacJavaCompiler] [E] fail to initiate compilation",
"2586=[JavacJavaCompiler] [E] fail to compile : source = {0}, error msg = {1}",	// source, error
"2587=[JspParser] [E] ({0}) invalid attribute : {1}", // tag name, attribute name
"2588=[JspReader] [E] can't read file : {0}",	// file
"2589=[JspReader] [E] quote unterminated",
"2590=[JspReader] [E] attribute value must be quoted",
"2591=[JspReader] [E] attribute '{0}' has no value",	// name
"2592=[JspReader] [E] unterminated",
"2593=[JspReader] [E] missing name in param tag",
"2594=[JspReader] [E] missing value in param tag",
"2595=[JspUtil] [E] exception when parsing tag library descriptor : {0}",	// TLD
"2596=[JspUtil] [E] fail to open tag library descriptor : {0}",	// TLD
"2597=[JSP:plugin] [E] unterminated",
"2598=[JSP:plugin] [E] jsp:param expected",
"2599=[JSP:plugin] [E] jsp:param unterminated",
"2600=[JSP:plugin] [E] jsp:params unterminated",
"2601=[JSP:plugin] [E] jsp:plugin unterminated",
"2602=[JSP:plugin] [E] type attribute required",
"2603=[JSP:plugin] [E] code attribute required",
"2604=[JSP:scriptlet] [E] unterminated",
"2605=[JSP:setProperty] [E] unterminated",
"2606=[JSP:setProperty] [E] bean not found : {0}",	// bean name
"2607=[JSP:setProperty] [E] value attribute must not be specified when propery=*",
"2608=[SunJavaCompiler] [E] fail to compile : source = {0}, error msg = {1}",	// src, error
"2609=[TagCache] [E] can't introspect {0} <cause> {1}",	// tag name
"2610=[TagLibInfo] [E] tag library descriptor not found : {0}",	// descriptor
"2611=[TagLibInfo] [E] more than one taglib tag in tag library descriptor : {0}",	// taglib
"2612=[TagLibInfo] [E] listener-class tag is mandatory in listener tag",
"2613=[TagLibInfo] [E] validator-class tag is mandatory in validator tag",
"2614=[TagLibInfo] [E] tag[{0}] either name-from-attribute or name-given must be specified",	// tag name
"2615=[TagLibInfo] [E] tag[{0}] can't specify both of name-from-attribute or name-given",	// tag name
"2616=[TagLibInfo] [E] taglib[{0}] validation fail. msg = {1}",	// taglib name, error msg
"2617=[TagLibValidator] [E] fail to load tag library validator class : {0}",	// class name
"2618=[JSP:text] [E] unterminated",
"2619=[PageContext] [E] fail to execute jsp",
"2620=[JspConfig] [W] ({0}) problem on jspWork directory {1}. new jspWork directory is {2}",	// servlet name, cdir, new dir
"2621=[TagLibInfo] [W] unknown element in TLD : {0}",	// element
"2622=[TagLibInfo] [W] unknown element in tag : {0}",	// element
"2623=[TagLibInfo] [W] tei class not found : {0}",	// tei class
"2624=[TagLibInfo] [W] fail to instantiate tei class : {0}",	// tei class
"2625=[TagLibInfo] [W] unknown element in variable : {0}",	// element
"2626=[TagLibInfo] [W] unknown element in attribute : {0}",	// element
"2627=[JspReader] [W] fail to read jsp file({0}) with encoding({1}). retry with encoding({2}).",	// file, encoding, default
"2631=[JSPE-2631] [E] fail to read TLD mapping file {0}",
//2650-2677 : session
"2650=[HttpSession] [E] arguement is null",
"2651=[HttpSession] [E] illegal access to updateRemoteSession",
"2652=[HttpSessCentral] [E] fail to serialize session content",
"2653=[HttpSessCentral] [E] fail to deserialize remote session content",
"2654=[HttpSessCentral] [E] arguement is null",
"2655=[HttpSessClustered] [E] arguement is null",
//2656-2684 : v2
"2656=[SCPListenThread] [I] ({0}) thread start",	// session manager name
"2657=[SCPListenThread] [E] ({0}) listen error. EOF Exception : {1}",	// session manager name
"2658=[SCPListenThread] [E] ({0}) listen error. IO Exception : {1}",	// session manager name
"2659=[SCPListenThread] [E] ({0}) listen error. Exception : {1}",	// session manager name
"2660=[SCPListenThread] [E] ({0}) exception when sending error message",	// session manager name
"2661=[SCPListenThread] [E] ({0}) listen thread terminated",	// session manager name
"2662=[SCPRequestThread] [I] ({0}) registration success",	// session manager name
"2663=[SCPRequestThread] [E] ({0}) fail to register",	// session manager name
"2664=[SCPRequestThread] [E] ({0}) fail to connect : {1}",	// session manager name
"2665=[SCPRequestThread] [E] ({0}-{1}) exceed max active time : {2} ms",	// engine name, session manager name
"2666=[SCPRequestThread] [I] ({0}-{1}) check : {2} ms",	// engine name, session manager name
"2667=[SCPRequestThread] [I] ({0}) check : running = {1}, active = {2}",	// session manager name
"2668=[SCPRequestThread] [I] ({0}) inactivated",	// session manager name
"2669=[SCPRequestThread] [I] ({0}) reconnect successful",	// session manager name
"2670=[SCPRequestThread] [E] ({0}) fail to reconnect",	// session manager name
"2671=[SCPRequestThread] [I] ({0}) thread terminated",	// session manager name
"2672=[SCPRequestThread] [E] ({0}) IOException : {1}",	// name, exception
"2673=[SCPRequestThread] [E] ({0}) Exception : {1}",	// name, exception
"2674=[SCPRequestThread] [E] ({0}) invalid opcode of get_information : {1}",	// name, opcod
"2675=[SCPRequestThread] [E] ({0}) invalid opcode : {1}",	// name, opcod,
"2676=[SCPRequestThread] [I] ({0}) job forcely completed",	// name
"2677=[SCPRequestThread] [E] ({0}) exception when reading SCP response",	// name
"2678=[SCPRequestThread] [E] ({0}) exception when processing SCP request",	// name
"2679=[SCPRequestThread] [E] ({0}) fail to update session - bad magic number : {1}",	// opcode
"2680=[SCPRequestThread] [E] ({0}) fail to update session - bad sequence number : expected = {1}, received = {2}",	// opcode
"2681=[SCPRequestThread] [E] ({0}) fail to update session : {1}",	// name, cause
"2682=[SCPRequestThread] [E] ({0}) invalid response opcode : {1}",	// name, opcode
"2683=[SCPRequestThread] [E] ({0}) fail to check invalidation - bad magic number : {1}",	// name, magic
"2684=[SCPRequestThread] [E] ({0}) fail to check invalidation - bad sequence number : expected = {1}, received = {2}",
	// name, expected, received
"2685=[SCPRequestThread] [E] ({0}) fail to check invalidation - bad opcode : {1}",	// name, opcode
"2686=[SCPRequestThread] [E] ({0}) global invalidation failure - bad magic number : {1}",	// name, magic
"2687=[SCPRequestThread] [E] ({0}) global invalidation failure - bad sequence number : expected = {1}, received = {2}",
	// name, expected, received
"2688=[SCPRequestThread] [E] ({0}) global invalidation failure - bad opcode : {1}",	// name, opcode
"2689=[SCPRequestThread] [E] ({0}) fail to get remote sessions - bad magic number : {1}",	// name, magic
"2690=[SCPRequestThread] [E] ({0}) fail to get remote sessions - bad sequence number : expected = {1}, received = {2}",
	// name, expected, received
"2691=[SCPRequestThread] [E] ({0}) fail to get remote sessions - bad opcode : {1}",	// name, opcode
"2692=[SCPRequestThread] [E] ({0}) fail to get remote sessions - bad subopcode : {1}",	// name, opcode
"2693=[SCPRequestThread] [E] ({0}) fail to get remote last access time - bad magic number : {1}",	// magic number
"2694=[SCPRequestThread] [E] ({0}) fail to get remote last access time - bad sequence number : expected = {1}, received = {2}",
	// expected, received
"2695=[SCPRequestThread] [E] ({0}) fail to get remote last access time - bad opcode : {1}",	// opcode
"2696=[SCPRequestThread] [E] ({0}) fail to get remote last access time - bad subopcode : {1}",	// subopcode
"2697=[SCPRequestThread] [E] ({0}) fail to register - bad magic number : {1}",
"2698=[SCPRequestThread] [E] ({0}) fail to register - bad sequence number : {1}",	// name
"2699=[SCPRequestThread] [E] ({0}) fail to register : {1}",	// name, res
"2700=[SCPRequestThread] [E] ({0}) fail to register - bad opcode : {1}",	// name, opcode
"2701=[SCPRequestThread] [E] ({0}) fail to register ",	// name
"2702=[SCPRequestThread] [E] socket is null",
"2703=[SCPRequestThread] [E] fail to update session - bad magic number : {0}",	// opcode
"2704=[SCPRequestThread] [E] fail to update session - bad sequence number : expected = {0}, received = {1}",	// opcode
"2705=[SCPRequestThread] [E] fail to update session : {0}",	// cause
"2706=[SCPRequestThread] [E] fail to update session - bad opcode : {0}",	// code
"2707=[SCPRequester] [E] ({0}) fail to register - bad magic number : {1}",
"2708=[SCPRequester] [E] ({0}) fail to register - bad sequence number : {1}",	// name
"2709=[SCPRequester] [E] ({0}) fail to register : {1}",	// name, res
"2710=[SCPRequester] [E] ({0}) fail to register - bad opcode : {1}",	// name, opcode
"2711=[SCPRequester] [E] ({0}) fail to register ",	// name
"2712=[SCPRequester] [E] socket is null",
"2713=[SCPRequester] [E] fail to check invalidation - bad magic number : {0}",	// magic
"2714=[SCPRequester] [E] fail to check invalidation - bad sequence number : expected = {0}, received = {1}",
	// expected, received
"2715=[SCPRequester] [E] fail to check invalidation - bad opcode : {0}",	// opcode
"2716=[SCPRequester] [E] global invalidation failure - bad magic number : {0}",	// magic
"2717=[SCPRequester] [E] global invalidation failure - bad sequence number : expected = {0}, received = {1}",
	// expected, received
"2718=[SCPRequester] [E] global invalidation failure - bad opcode : {0}",	// opcode
"2719=[SCPRequester] [E] fail to get remote sessions - bad magic number : {0}",	// magic number
"2720=[SCPRequester] [E] fail to get remote sessions - bad sequence number : expected = {0}, received = {1}",
	// expected sequence number, received sequence number
"2721=[SCPRequester] [E] fail to get remote sessions - bad opcode : {0}",	// opcode
"2722=[SCPRequester] [E] fail to get remote sessions - bad subopcode : {0}",	// opcode
"2723=[SCPRequester] [E] fail to get remote last access time - bad magic number : {0}",	// magic number
"2724=[SCPRequester] [E] fail to get remote last access time - bad sequence number : expected = {0}, received = {1}", // expected, received
"2725=[SCPRequester] [E] fail to get remote last access time - bad opcode : {0}",	// opcode
"2726=[SCPRequester] [E] fail to get remote last access time - bad subopcode : {0}",	// subopcode
"2727=[SCPRequester] [E] fail to update session - bad magic number : {0}",	// opcode
"2728=[SCPRequester] [E] fail to update session - bad sequence number : expected = {0}, received = {1}",	// expected, received
"2729=[SCPRequester] [E] fail to update session : {0}",	// exception
"2730=[SCPRequester] [E] fail to update session - bad opcode : {0}",	// opcode
"2731=[SessContainerV2] [I] session checking start...",
"2732=[SessContainerV2] [I] check sessions : current = {0}, removed = {1}",	// current, removed
"2733=[SessContainerV2] [E] illegal access to globalInvalidCheck",
"2734=[SessContainerV2] [E] illegal access to globalInvalidation",
"2735=[SessContainerV2] [E] illegal access to getSessions",
"2736=[SessContainerV2] [E] illegal access to getBackupSessions",
"2737=[SessContainerV2] [E] illegal access to getLastAccessTime",
"2738=[SessContainerV2] [E] illegal access to remoteCreateSession",
"2739=[SessContainerV2] [E] illegal access to remoteSetAttribute",
"2740=[SessContainerV2] [E] illegal access to remoteRemoveAttribute",
"2741=[SessContainerV2] [E] illegal access to remoteSetMaxInactiveIntval",
"2742=[SessContainerV1] [I] ({0}) get remote sessions start...",	// engine name
"2743=[SessContainerV1] [I] ({0}) get remote sessions successful : {1} ms",	// engine name and time
"2744=[SessContainerV1] [I] ({0}) session checking start...",	// engine name
"2745=[SessContainerV1] [I] ({0}) check sessions : size = {1}",	// engine name and size
"2746=[SessContainerV1] [I] ({0}) check sessions end : invalid session = 0, {1} ms",	// engine name
"2747=[SessContainerV1] [I] ({0}) check sessions end : local invalid session = {1}, {2} ms",	// engine name, invalid session number
"2748=[SessContainerV1] [I] ({0}) check sessions end : removed session = {1}, {2} ms",	// engine name, removed session number
"2749=[SessMngr] [E] fail to setup I/O stream",
"2750=[SessMngr] [E] fail to register - bad magic number : {0}",	// m
"2751=[SessMngr] [E] fail to register - bad node id : {0}",	// nid
"2752=[SessMngr] [E] fail to register - bad node id : {0}",	// nid
"2753=[SessMngr] [E] fail to process registration request",
"2754=[SessMngr] [E] fail to update session",
"2755=[SessMngrV2] [E] fail to connect to session server ({0})",	// node
"2756=[SessMngrV2] [E] fail to update session - httpSession is null",
"2757=[SessMngrV2] [E] fail to update session - can't get connector",
"2758=[SessMngrV2] [E] fail to update session - server down : {0}",	// name
"2759=[SessMngrV2] [E] fail to get session - can't get connector",
"2760=[SessMngrV2] [E] fail to get session - server down : {0}",	// name
"2761=[SessMngrV2] [E] fail to remove session - can't get connector",
"2762=[SessMngrV2] [E] fail to remove session - server down : {0}",	// name
"2763=[SessMngrV2] [I] current server ({0}) alive = {1}",	// name, alive
"2764=[SessMngrV2] [I] current server ({0}) alive = {1}",	// name, alive
"2765=[SessMngrV2] [I] main server ({0}) checking...",	// name
"2766=[SessMngrV2] [I] main server ({0}) is alive",	// name
"2767=[SessMngrV2] [I] manual takeover to temporary server by webadmin command (set -tss)",
"2768=[SessMngrV2] [I] manual takeover to new primary/backup server by webadmin command (set -sss)",
"2769=[SessMngrV2] [E] communication error",
"2770=[SessMngrV2] [I] main server is booted up",
"2771=[SessMngrV2] [E] main server is down",
"2772=[SessSvrConPool] [E] ({0}) fail to connect to server ({1}), current connections = {2}",	// name, server, curr
"2773=[SessSvrConPool] [I] ({0}) connected to server ({1}), current connections = {2}",	// name, server, curr
"2774=[SessSvrConPool] [E] ({0}) fail to get connector : timeout",	// name
"2775=[SessSvrConPool] [E] ({0}) fail to create connector ",	// name
"2776=[SessSvrConPool] [I] ({0}) current connectors : total = {1}, used = {2}, created = {3}",	// name, total, used, created
"2777=[SessSvrConPool] [F] fail over to new server ({0}) from ({1}). <cause> {2}",	// name, server1, server2
"2778=[SessSvrConPool] [W] checking connector to ({0}) ignored : pool is busy",	// server
"2779=[SessSvrConPool] [I] checking connectivity to ({0}) : alive = false",	// server
"2780=[SessSvrConPool] [I] connector pool to server ({0}) destroyed",	// server
"2781=[UserSession] [E] arguement is null",
"2782=[VirtualClusterNode] [I] ({0}) checking - requesters = {1}, listeners = {2}, inactive requesters = {3}",
	// node, # req, # list, # inact req
"2783=[VirtualClusterNode] [W] ({0}) node is blocked({1}). try to reconnecting.",	// node, addr
"2784=[VirtualClusterNode] [E] ({0}) fail to update session",	// node
"2785=[VirtualClusterNode] [E] ({0}) global invalidation check failure",	// node
"2786=[VirtualClusterNode] [E] ({0}) global invalidation failure",	// node
"2787=[HttpSessionBase] [I] session invalidated",
//2800-2803 : XMLParser
"2800=[XMLParser] [E] jeus.home undefined",
"2801=[XMLParser] [E] bad container dtd path : {0}",	// dtd path
"2802=[XMLParser] [E] bad webapp dtd path : {0}",	// dtd path
"2803=[XMLTree] [E] arguement is null",
"2804=[ErrorLogger] [E] destination address for EmailNotification must be specified",
"2805=[ErrorLogger] [E] exception when setting email notifier",
"2806=[JspWrapper] [E] fail to compile jsp file : {0}",	// path
//@WEB BATCH COMPILER
"2807=[BatchCompiler] [E] cannot create file : {0}",	// xxx
"2808=[BatchCompiler] [E] file not found : {0}",	// xxx
"2809=[BatchCompiler] [E] fail to initialize descriptors",
"2810=[BatchCompiler] [E] one of jsp_source or engine_name must be specified",
"2811=[BatchCompiler] [E] jsp_source must start with {0}",	// context path
"2812=[BatchCompiler] [E] jsp_source does not exist : {0}",	// source
"2813=[BatchCompiler] [I] ({0}) compiling ({1}) ...",	// context name, filename
"2814=[BatchCompiler] [E] context does not exist : name = {0}",	// name
"2815=[BatchCompiler] [I] === result ===",
"2816=[BatchCompiler] [E] bad context name : {0}",	// name
"2817=[BatchCompiler] [I]    === {0} ===",	// xxx
"2818=[BatchCompiler] [I]      << success >>",
"2819=[BatchCompiler] [I]      << fail >>",
"2820=[BatchCompiler] [I]      total : {0}    success : {1}    fail : {2}",	// total, success, fail
"2821=[BatchCompiler] [E] bad context group name : {0}",	// name
"2822=[BatchCompiler] [E] context group does not exist : name = {0}",	// name
"2825=[PIPE-2825] [E] socket({0}) connect failed",
"2826=[TCPS-2826] [E] sendRedirect not allowed in TCPServlet",
"2840=[DESC-2840] [E] invalid virtual host name : {0}",
"2841=[DESC-2841] [E] duplicate ContextName : {0}",
"2842=[DESC-2842] [E] duplicate VirtualHostName : {0}",
"2848=[PIPE-2848] [E] socket({0}) listen failed",
"2849=[PIPE-2849] [E] socket({0}) accept failed",
"2850=[WRKR-2850] [I] {0}",
"2851=[SREQ-2851] [W] request data partially read. servlet = {0}, contentLength = {1}, remainedLength = {2}. trying cleanup...",
"2853=[JspDocumentStartParser] the XML declaration is not closed with '?>'",
"2900=[P2PS-2900] [F] file-db initialization failed. path = {0}",
"2901=[P2PS-2901] [E] fail to load session from local file-db",
"2902=[P2PS-2902] [E] fail to store session to backup file-db",
"2903=[P2PS-2903] [I] checking backuped local sessions. current size = {0}, removed = {1}, passivated = {2}",
"2904=[P2PS-2904] [I] checking backuped remote sessions. current size = {0}, removed = {1}, passivated = {2}",
"2905=[P2PS-2905] [I] session backup processing terminated",
"2906=[P2PS-2906] [E] fail to store session to local file-db",
"2910=[P2PS-2910] [E] connection{0} magic number mismatch : {1}",
"2911=[P2PS-2911] [E] connection{0} invalid opcode : 0x{1}",
"2912=[P2PS-2912] [I] new connection{0} created",
"2913=[P2PS-2913] [E] magic number mismatch from {0} : {1}",
"2914=[P2PS-2914] [E] invalid opcode from {0} : opcode = 0x{1}, cause = {2}",
"2917=[P2PS-2917] [E] connection{0} exception occurred while processing packet. opcode = 0x{1}",
"2920=[P2PS-2920] [E] connection{0} unexpected message received. opcode = 0x{1}, seqno = {2}, msg = {3}",
"2921=[P2PS-2921] [E] {0} read timed out. opcode = {1}, seqno = {2}",
"2922=[P2PS-2922] [I] connection{0} request failed. tx_opcode = 0x{1}, rx_opcode = 0x{2}, msg = {3}",
"2924=[P2PS-2924] [I] illegal access",
"2926=[P2PS-2926] [E] connection{0} fail to connect",
"2927=[P2PS-2927] [I] creating file-db. name = {0}, current length = {1}",
"2928=[P2PS-2928] [I] file-db({0}) recovery start",
"2929=[P2PS-2929] [E] file-db({0}) unexpected session length : {1}",
"2932=[P2PS-2932] [E] file-db({0}) unexpected end-of-file reached while reading session",
"2933=[P2PS-2933] [I] file-db({0}) recovery finished. number of recovered sessions = {1}, num-hole = {2}",
"2934=[P2PS-2934] [E] file-db({0}) recovery failed",
"2935=[P2PS-2935] [E] invalid session routing id : {0}",
"2936=[P2PS-2936] [E] input stream is null",
"2937=[P2PS-2937] [E] magic number mismatch : {0}",
"2938=[P2PS-2938] [E] {0} fail to init connection",
"2939=[P2PS-2939] [E] connection{0} fail to connect. destination not found",
"2940=[P2PS-2940] [E] {0} : fail to get session from {1}. sessionId = {2}",
"2941=[P2PS-2941] [I] {0} : session({1}) migrated from {2} to {3}",
"2942=[P2PS-2942] [E] {0} : fail to send session to {1}",
"2943=[P2PS-2943] [E] {0} : fail to remove session at {1}. sessionId = {2}",
"2944=[P2PS-2944] [E] {0} : fail to send backup session to {1}",
"2946=[P2PS-2946] [E] {0} : connection looped",
"2947=[P2PS-2947] [I] {0} : connection object created. destination = {1}",
"2948=[P2PS-2948] [I] select set init successful",
"2949=[P2PS-2949] [F] NIO init failed",
"2950=[P2PS-2950] [E] interrupting NIO failed",
"2951=[P2PS-2951] [F] processing NIO failed",
"2954=[P2PS-2954] [E] eof received while reading header. count = {0}",
"2955=[P2PS-2955] [E] eof received while reading body. count = {0}",
"2956=[P2PS-2956] [I] init. session routing id = {0}",
"2957=[P2PS-2957] [I] {0} dump session to backup server({1}). count = {2}",
"2958=[P2PS-2958] [I] {0} sending backup session to backup server({1}) successful. count = {2}",
"2959=[P2PS-2959] [I] {0} receiving backup session from ({1}) successful. count = {2}",
"2960=[P2PS-2960] [I] finding session({0})...",
"2961=[P2PS-2961] [I] finding session({0})... trying remote server({1})...",
"2962=[P2PS-2962] [I] finding session({0})... found at local",
"2963=[P2PS-2963] [I] finding session({0})... found at local. but, invalid",
"2964=[P2PS-2964] [I] finding session({0})... found at local. but, migrated to {1}",
"2965=[P2PS-2965] [I] finding session({0})... not found at({1})",
"2966=[P2PS-2966] [I] finding session({0})... found at({1})",
"2967=[P2PS-2967] [I] finding session({0})... found at({1}). but, invalid",
"2968=[P2PS-2968] [I] {0} EOF received",
"2970=[P2PS-2970] [E] not enough data remained. request = {0}, remained = {1}",
"2980=[P2PS-2980] [E] registering virtual listener. id = {0}",
"2981=[P2PS-2981] [F] magic mismatch while receiving new socket. socket = {0}, magic = {1}",
"2982=[P2PS-2982] [I] {0} new socket({1} --> {2}) received",
"2983=[P2PS-2983] [F] invalid opcode while receiving new socket. socket = {0}, opcode = 0x{1}",
"2984=[P2PS-2984] [E] exception occurred while receiving new socket",
"2985=[P2PS-2985] [I] removing invalid backup session. key = {0}",
"2986=[P2PS-2986] [I] backup session received. id = {0}, isValid ? {1}",
"2987=[P2PS-2987] [I] sending backup session. id = {0}, isValid ? {1}",
"2988=[P2PS-2988] [I] REMOVE_SESSION message sent to {0}. id = {1}",
"2989=[P2PS-2989] [I] REMOVE_SESSION message recv from {0}. id = {1}",
"2990=[P2PS-2990] [I] session removed. id = {0}",
"2991=[P2PS-2991] [I] REMOVE_SESSION message sending to {0}. id = {1}",
"2994=[P2PS-2994] [F] executor execution failed",
"2995=[P2PS-2995] [I] {0} closed",
"2996=[P2PS-2996] [E] {0} fail to send message. opcode = 0x{1}",
"2997=[P2PS-2997] [E] {0} fail to receive message",
"2998=[P2PS-2998] [E] {0} fail to reject incomming connection",
"2999=[P2PS-2999] [E] {0} fail to accept incomming connection",
		//@EJBCONTAINER
//3000 ~ 3249 : EJB Descriptors
"3001=[EJBClusterDescriptor] name isn't set",
"3002=[EJBClusterDescriptor] the number of exportNames must be greater than 1 : ({0})",	// String.valueOf(exportNames.length)
"3003=[EJBDBInfo] {0}::{1} : DB Vendor is not set",	// Module Name, Bean Name
"3004=[EJBDBInfo] {0}::{1} : DataSource Name  is not set",	// Module Name, Bean Name
"3005=[EJBDescriptor] Bean Name is not set",
"3006=[EJBDescriptor] Module Name is not set",
"3007=[EJBDescriptor] {0}::{1} : EJB Bean Class Name is not set",	// Module Name, Bean Name
"3008=[EJBDescriptor] {0}::{1} : EJB Object Class Name is not set",	// Module Name, Bean Name
"3009=[EJBDescriptor] {0}::{1} : EJB Home Class Name is not set",	// Module Name, Bean Name
"3010=[EJBDescriptor] {0}::{1} : Export Name is not set",	// Module Name, Bean Name
"3011=[EJBDescriptor] {0}::{1} : Invalid Connection Pool Size : {2}",	// Module Name, Bean Name, type
"3012=[EJBDescriptor] {0}::{1} : Invalid Connection Pool Max : {2}",	// Module Name, Bean Name, type
"3014=[EJBDescriptor] {0}::{1} : Invalid Connection Resizing Period : {2}",	// Module Name, Bean Name, type
"3015=[EJBDescriptor] {0}::{1} : Invalid EJB Bean Pool Size : {2}",	// Module Name, Bean Name, type
"3016=[EJBDescriptor] {0}::{1} : Invalid EJB Bean Pool Max : {2}",	// Module Name, Bean Name, type
"3018=[EJBDescriptor] {0}::{1} : Invalid EJB Bean Pool Resizing Period : {2}",	// Module Name, Bean Name, type
"3019=[EJBDescriptor] {0}::{1} : Invalid Thread Pool Size : {2}",	// Module Name, Bean Name, type
"3020=[EJBDescriptor] {0}::{1} : Invalid Thread Pool Max : {2}",	// Module Name, Bean Name, type
"3021=[EJBDescriptor] {0}::{1} : Invalid Thread Pool Step : {2}",	// Module Name, Bean Name, type
"3022=[EJBDescriptor] {0}::{1} : Invalid Thread Pool Resizing Period : {2}",	// Module Name, Bean Name, type
"3023=[EJBDescriptor] {0}::{1} : Invalid Capacity : {2}",	// Module Name, Bean Name, type
"3024=[EJBDescriptor] {0}::{1} : Invalid Passivation Timeout : {2}",	// Module Name, Bean Name, type
"3025=[EJBDescriptor] {0}::{1} : Invalid Disconnect Timeout : {2}",	// Module Name, Bean Name, type
"3026=[EJBEntityDescriptor] DB Info is not set",
"3027=[EJBMainDescriptor] Invalide Resolution : {0}",
"3028=[EJBMainDescriptor] Invalide Garbage Collection Level : {0}",
"3029=[EJBMainDescriptor] Invalide WSPort : {0}",
"3030=[EJBMainDescriptor] Invalide Log Buffer Size : {0}",
"3031=[EJBMessageDrivenDescriptor] {0}::{1} : Factory Name is not set",	// Module Name, Bean Name
"3032=[EJBMessageDrivenDescriptor] {0}::{1} : Destination is not set",	// Module Name, Bean Name
"3033=[EJBMessageDrivenDescriptor] {0}::{1} : Invalid Max Msg : {2}",	// Module Name, Bean Name, type
"3034=[EJBModDescriptor] Module Name is not set",
"3035=[EJBSessionDescriptor] {0}::{1} : Invalid Min Hole : {2}",	// Module Name, Bean Name, type
"3036=[EJBSessionDescriptor] {0}::{1} : Invalid Packing Rate : {2}",	// Module Name, Bean Name, type
//3037~3135 : EJB ObjectImpl
"3037=[EJBHomeImpl] a problem in getRMIStub()",
"3038=[EJBHomeImpl] a problem in getRemoteEJBHomeStub()",
"3039=[EJBMessageDrivenObjectImpl] authentication failed for onMessage()",
"3040=[EJBMessageDrivenObjectImpl] run-as-principal setting failed for onMessage()",
"3041=[EJBObjectImpl] a problem in getRMIStub()",
"3042=[EJBObjectImpl] a problem in getIIOPStub()",
"3043=[EJBObject] problem in handling the request",
"3044=[IIOPEJBMetaDataImpl] fail to make home handle",
"3045=[IIOPHomeHandleImpl] fail to make home handle",
"3046=[RMIEJBMetaDataImpl] fail to make home handle",
"3047=[RMIHandleImpl] a problem in setObj()",
"3048=[RMIHomeHandleImpl] fail to make home handle",
"3049=[RMIStubGenerator] RMIStubGenerator initialization failed",
"3050=[RMIStubGenerator] Class {0} Not Found",	// javax.ejb.EJBHome or javax.ejb.EJBObject
"3051=[RMIStubGenerator] Class javax.ejb.EJBHome Not Found",
"3052=[RMIStubGenerator] Class javax.ejb.EJBObject Not Found",
"3053=[RMIStubGenerator] generating ejbHome stub code ...",
"3054=[RMIStubGenerator] a problem during generating ejbHome stub",
"3055=[RMIStubGenerator] generating ejbHome skeleton code ...",
"3056=[RMIStubGenerator] a problem during generating ejbHome skeleton",
"3057=[RMIStubGenerator] generating ejbObject stub code ...",
"3058=[RMIStubGenerator] a problem during generating ejbObject stub",
"3059=[RMIStubGenerator] generating ejbObject skeleton code ...",
"3060=[RMIStubGenerator] a problem during generating ejbObject skeleton",
"3061=[RMIStubGenerator] a problem during compilation",
"3062=[RMIStubGenerator] compilation finished ...",
"3063=[RMIStubGenerator] cleaning the generated files ...",
"3064=[RMIStubGenerator] error occured during deleting {0} ...",	// the target file name
"3065=[JeusEJBSkeleton] a problem in dispatch()",
"3066=[RMIStubGenerator] a problem in writeReadContextsMethods()",
"3067=[RMIStubGenerator] unexpected exception computing intetrface hash",
"3068=[RMIStubGenerator] {0}",	// e
"3069=[RMIStubGenerator] compiling the generated files ...",
"3070=[RMIStubGenerator] Compilation Process Failed",
"3071=[EJBContextImpl] a problem in getCallerPrincipal() : ",
"3072=[EJBContextImpl] a problem in isCallerInRole() : ",
"3073=[EJBContextImpl] a problem in EJBContext.setRollbackOnly() : ",
"3074=[EntityContextImpl] EJBObject can be obtained in active state",
"3075=[EntityContextImpl] fail to get a primary key : ",
"3076=[EntityContextImpl] primary key is not set",
"3077=[EntityContextImpl] All entity beans use Container-Managed Transaction Demarcation",
"3078=[MessageDrivenContextImpl] Only Beans with Container-Managed Transaction Demarcation can call this method",
"3079=[SessionContextImpl]EJBObject can be obtained in active state",
"3080=[SessionContextImpl] Only Beans with Container-Managed Transaction Demarcation can call this method",
"3081=[EJBEntityObjectImpl] authentication failed for getPrimaryKey()",
"3082=[EJBEntityObjectImpl] run-as-principal setting failed for getPrimaryKey()",
"3083=[EJBEntityObjectImpl] a problem in isIdentical(1) : ",
"3084=[EJBEntityObjectImpl] authentication failed for isIdentical()",
"3085=[EJBEntityObjectImpl] run-as-principal setting failed for isIdentical()",
"3086=[EJBEntityObjectImpl]  a problem in isIdentical(2) : ",
"3087=[EJBHomeImpl] a problem in getRemoteEJBHomeStub() : ",	// exception
"3088=[EJBHomeImpl] authentication failed for getEJBMetaData()",
"3089=[EJBHomeImpl] run-as-principal setting failed for getEJBMetaData()",
"3090=[EJBHomeImpl] authentication failed for getHomeHandle()",
"3091=[EJBHomeImpl] run-as-principal setting failed for getHomeHandle()",
"3092=[EJBObjectImpl] authentication failed for getEJBHome()",
"3093=[EJBObjectImpl] run-as-principal setting failed for getEJBHome()",
"3094=[EJBObjectImpl] a problem in getEJBHome()",
"3095=[EJBObjectImpl] Unexpected exception",
"3096=[EJBObjectImpl] authentication failed for remove()",
"3097=[EJBObjectImpl] run-as-principal setting failed for remove()",
"3098=[EJBObjectImpl] a problem in getHandle() : ",
"3099=[EJBStatefulSessionObjectImpl] EJB Session Object is not allowed to call getPrimaryKey()",
"3100=[EJBStatefuleSessionObjectImpl] a problem in isIdentical() : ",
"3101=[EJBStatefuleSessionObjectImpl] authentication failed for isIdentical()",
"3102=[EJBStatefuleSessionObjectImpl] run-as-principal setting failed for isIdentical()",
"3103=[EJBStatelessSessionObjectImpl] EJB Session Object is not allowed to call getPrimaryKey()",
"3104=[EJBStatelessSessionObjectImpl] a problem in isIdentical() : ",
"3105=[EJBStatelessSessionObjectImpl] authentication failed for isIdentical()",
"3106=[EJBStatelessSessionObjectImpl] run-as-principal setting failed for isIdentical()",
"3107=[IIOPEJBMetaDataImpl] EJB Session Object is not allowed to call getPrimaryKey()",
"3108=[IIOPEJBMetatDataImpl] Fail to get EJBHome",
"3109=[IIOPHandleImpl] fail to get ejbObject",
"3110=[IIOPHomeHandleImpl] fail to get EJBHome",
"3111=[RMIEJBMetaDataImpl] SessionBean does not have a primary key",
"3112=[RMIEJBMetaDataImpl] fail to get EJBHome",
"3113=[RMIHandleImpl] a problem in getObj()",
"3114=[RMIHomeHandleImpl] fail to get EJBHome",
"3115=[BMEntityContainer] initialization failed",
"3116=[BMEntityContainer] problem in pooling",
"3117=[BMEntityContainer] Fail to create a BM entity EJBObject",
"3118=[BMEntityContainer] Fail to create a BM entity EJBContext",
"3119=[BMEntityContainer] fail at ejbCreate()",
"3120=[BMEntityContainer] fail to register synchronization at registerEJBBean()",
"3121=[BMEntityContainer] The EJBBean has already been removed",
"3122=[BMEntityContainer] Illegal Use of BM Entity Bean",
"3123=[BMEntityContainer] a problem in postInvoke(1)",
"3124=[BMEntityContainer] a problem in postInvoke(2)",
"3125=[BMEntityContainer] a problem in postInvoke(3)",
"3126=[BMEntityContainer] a problem in postInvokeHome(1)",
"3127=[BMEntityContainer] a problem in postInvokeHome(2)",
"3128=[BMEntityContainer] a problem in postInvokeHome(3)",
"3129=[BMEntityContainer] problem in removing EJBBean",
"3130=[BMEntityContainer] problem in removing EJBBean(internal)",
"3131=[BMEntityContainer] problem in restoring resources",
"3132=[BMEntityContainer] null primary key was returned by ejbFind()",
"3133=[BMEntityContainer] fail to convert to stub",
"3134=[BMEntityContainer] problem in connecting context",
"3135=[BMEntityContainer] number of ejbObject : {0}",	// ejbObjectNum
//3136-3648 : EJB~Container
"3136=[BMEntityContainer] fail to disconnect an ejb bean",
"3137=[BMEntityContainer] fail to passivate an ejb bean",
"3138=[BMEntityContainer] fail to passivateEJB",
"3139=[BMEntityContainer] fail to get the transaction of caller",
"3140=[BMEntityContainer] the invocation is not associated with a transaction for Mandatory tx attribute",
"3141=[BMEntityContainer] the invocation is associated with a transaction for Never tx attribute",
"3142=[BMEntityContainer] a wrong transaction attribute",
"3143=[BMEntityContainer] a problem at preTxFilter()",
"3144=[BMEntityContainer] fail to register synchroniztion",
"3145=[BMEntityContainer] a problem at preInvokeTx()",
"3146=[BMEntityContainer] a problem at postInvokeTx()",
"3147=[BMEntityContainer] a problem at postTxFilter()",
"3148=[BMEntityContainer] a problem at beforeCompletion()",
"3149=[BMEntityContainer] a problem at afterCompletion()",
"3150=[BMEntityContainer] System Exception",
"3151=[CMEntityContainer] initialization failed",
"3152=[CMEntityContainer] a problem in reading the descriptor",
"3153=[CMEntityContainer] a problem in making the string version of DD",
"3154=[CMEntityContainer] PrimaryKey Class Not Found",
"3155=[CMEntityContainer] a problem in cacheBeans",
"3156=[CMEntityContainer] a problem in pooling",
"3157=[CMEntityContainer] fail to create a CM entity EJBObject",
"3158=[CMEntityContainer] fail to create a CM entity EJBContext",
"3159=[CMEntityContainer] a problem in registering EJBBean",
"3160=[CMEntityContainer] fail to register synchroniztion at registerEJBBean()",
"3161=[CMEntityContainer] The EJBBean has already been removed",
"3162=[CMEntityContainer] Illegal Use of CM Entity Bean",
"3163=[CMEntityContainer] a problem in postInvoke(1)",
"3164=[CMEntityContainer] a problem in postInvoke(2)",
"3165=[CMEntityContainer] a problem in postInvoke(3)",
"3166=[CMEntityContainer] unsupported primitive types : {0}",	// type
"3167=[CMEntityContainer] fail at initCMFields()",
"3168=[CMEntityContainer] a problem in postInvokeHome(1)",
"3169=[CMEntityContainer] a problem in postInvokeHome(2)",
"3170=[CMEntityContainer] a problem in postInvokeHome(3)",
"3171=[CMEntityContainer] a problem in removing EJBBean",
"3172=[CMEntityContainer] a problem in removing EJBBean(internal)",
"3173=[CMEntityContainer] a problem in restoring resources",
"3174=[CMEntityContainer] fail to get any primary key",
"3175=[CMEntityContainer] a problem in finding EJBBeans",
"3176=[CMEntityContainer] a problem in connectContext()",
"3177=[CMEntityContainer] number of ejbObject : {0}",	// ejbObjectNum
"3178=[CMEntityContainer] fail to disconnect an ejb bean",
"3179=[CMEntityContainer] fail to passivate an ejb bean",
"3180=[CMEntityContainer] fail to passivateEJB",
"3181=[CMEntityContainer] fail to get the transaction of caller",
"3182=[CMEntityContainer] the invocation is not associated with a transaction for Mandatory tx attribute",
"3183=[CMEntityContainer] the invocation is associated with a transaction for Never tx attribute",
"3184=[CMEntityContainer] a wrong transaction attribute",
"3185=[CMEntityContainer] a problem at preTxFilter()",
"3186=[CMEntityContainer] fail to register synchroniztion",
"3187=[CMEntityContainer] a problem at preInvokeTx()",
"3188=[CMEntityContainer] System Exception",
"3189=[CMEntityContainer] a problem at postInvokeTx()",
"3190=[CMEntityContainer] a wrong transaction attribute",
"3191=[CMEntityContainer] a problem at postTxFilter()",
"3192=[CMEntityContainer] a problem at beforeCommit()",
"3193=[CMEntityContainer] a problem at afterCommit()",
"3194=[CMEntityContainer] a problem in creating table",
"3195=[CMEntityContainer] fail to close a connection",
//3196~3208 : CM project
"3196=[CMEntityContainer] a problem in checking the table metadata : (table) [{0}]",	// table name
"3197=[CMEntityContainer] a problem in checking the table metadata : (column) [{0}]",	// column name
"3198=[CMEntityContainer] fail to get a connection",
"3199=[CMEntityContainer] a problem in getAllEntities()",
"3200=[CMEntityContainer] a problem in creating EJBBean(1)",
"3201=[CMEntityContainer] pkey is null",
"3202=[CMEntityContainer] a problem in creating EJBBean(2)",
"3203=[CMEntityContainer] fail to close a statement",
"3204=[CMEntityContainer] duplicate primary key",
"3205=[CMEntityContainer] a problem in creating EJBBean(3)",
"3206=[CMEntityContainer] there's no such object",
"3207=[CMEntityContainer] a problem in cmEJBRemove( rc != 1 ) : {0}",	// rc
"3208=[CMEntityContainer] a problem in removing EJBBean",
"3209=[CMEntityContainer] a problem in loading EJBBean",
"3210=[CMEntityContainer] a problem in cmEJBStore( rc != 1) : {0}",	// rc
"3211=[CMEntityContainer] a problem in storing EJBBean",
"3212=[CMEntityContainer] a problem in activating EJBBean",
"3213=[CMEntityContainer] a problem in finding EJBBean",
"3214=[CMEntityContainer] There are more than one bean for the condition",
"3215=[CMEntityContainer] Wrong return type",
"3216=[CMEntityContainer] a problem in ejbFindEntities()",
"3217=[CMEntityContainer] a problem in mapping bet. field type and JDBC type : {0}",	// type
"3218=[CMEntityContainer] a problem in writing to DB",
"3219=[CMEntityContainer] fail to deserialize",
"3220=[CMEntityContainer] a problem in reading from DB",
"3221=[Container] initialization failed",
"3222=[Container] Malformed URL",
"3223=[Container] EJBBeanClass Not Found",
"3224=[Container] EJBHomeImplClass Not Found",
"3225=[Container] EJBHomeClass Not Found",
"3226=[Container] fail to instantiate ejbHome",
"3227=[Container] fail to instantiate ejbLocalHome",
"3228=[Container] fail to get EJBHomeStub exportName Field",
"3229=[Container] EJBObjectImplClass not found",
"3230=[Container] EJBObjectClass not found",
"3231=[Container] fail to get EJBRemoteStub exportName Field",
"3232=[Container] fail to register",
"3233=[Container] fail to get an initialContext",
"3234=[Container] fail to unregister {0}",	// descriptor
"3235=[Container] fail to register securities",
"3236=[Container] {0} is now bound in Naming Server",	// fullName
"3237=[Container] fail to bind {0}",	// fullName
"3238=[Container] fail to make HomeHandle",
"3239=[Container] fail to bind DynamicLinkRef",
"3240=[Container] fail to remove bean files",
"3241=[EntityInstanceRecycler] problem in putObject()",
"3242=[MDServerSessionPoolImpl] Services of this ejb bean is disabled",
"3243=[MDServerSessionPoolImpl] the pool is cleared",
"3244=[MDserverSessionThread] a problem in handling message",
"3245=[MessageDrivenContainer] fail to get ejbCreate()",
"3246=[MessageDrivenContainer] fail to initialize sessions",
"3247=[MessageDrivenContainer]initialization failed",
"3248=[MessageDrivenContainer] Service started for {0}",	// fullName
"3249=[MessageDrivenContainer] fail to get onMessage() Method",
//3250~3324 : Container
"3250=[MessageDrivenContainer] there is no transaction attribute for {0}",	// ejb bean name
"3251=[MessageDrivenContainer] fail to create pooled EJBContexts",
"3252=[MessageDrivenContainer] fail to get session",
"3253=[MessageDrivenContainer] fail to close ConnectionConsumer",
"3254=[MessageDrivenContainer] a problem in postInvoke(1)",
"3255=[MessageDrivenContainer] an exception happen",
"3256=[MessageDrivenContainer] a problem in postInvoke(2)",
"3257=[MessageDrivenContainer] a wrong transaction attribute",
"3258=[MessageDrivenContainer] a problem at preTxFilter()",
"3259=[MessageDrivenContainer] a bean didn't commit its transaction",
"3260=[MessageDrivenContainer] a problem at postInvokeTx()",
"3261=[MessageDrivenContainer] a problem at postTxFilter()",
"3262=[StatefulSessionContainer] initialization failed",
"3263=[StatefulSessionContainer] problem in pooling",
"3264=[StatefulSessionContainer] fail to create a stateful EJBObject",
"3265=[StatefulSessionContainer] fail to create a stateful EJBContext",
"3266=[StatefulSessionContainer] The EJBBean has already been removed",
"3267=[StatefulSessionContainer] Illegal Use of Stateful Session Bean",
"3268=[StatefulSessionContainer] a problem in postInvoke(1)",
"3269=[StatefulSessionContainer] a problem in postInvoke(2)",
"3270=[StatefulSessionContainer] a problem in postInvoke(3)",
"3271=[StatefulSessionContainer] a problem in postInvokeHome(1)",
"3272=[StatefulSessionContainer] a problem in postInvokeHome(2)",
"3273=[StatefulSessionContainer] a problem in postInvokeHome(3)",
"3274=[StatefulSessionContainer] a problem in removing EJBBean",
"3275=[StatefulSessionContainer] a problem in restore resources",
"3276=[StatefulSessionContainer] a problem in removing EJBBean(internal)",
"3277=[StatefulSessionContainer] the EJB does not exist",
"3278=[StatefulSessionContainer] a problem in connecting Context",
"3279=[StatefulSessionContainer] number of ejbObject : {0}",	// ejbObjectNum
"3280=[StatefulSessionContainer] fail to disconnect an ejb bean",
"3281=[StatefulSessionContainer] fail to passivate an ejb bean",
"3282=[StatefulSessionContainer] fail to passivateEJB",
"3283=[StatefulSessionContainer] remove() must be called without transaction context",
"3284=[StatefulSessionContainer] fail to get the transaction of caller",
"3285=[StatefulSessionContainer] fail to suspend the transaction of caller",
"3286=[StatefulSessionContainer] Illegal transaction context change",
"3287=[StatefulSessionContainer] the invocation is not associated with a transaction for Mandatory tx attribute",
"3288=[StatefulSessionContainer] the invocation is associated with a transaction for Never tx attribute",
"3289=[StatefulSessionContainer] a wrong transaction attribute",
"3290=[StatefulSessionContainer] a problem at preTxFilter()",
"3291=[StatefulSessionContainer] fail to register synchroniztion",
"3292=[StatefulSessionContainer] a problem at preInvokeTx()",
"3293=[StatefulSessionContainer] System Exception",
"3294=[StatefulSessionContainer] a problem at postInvokeTx()",
"3295=[StatefulSessionContainer] a problem at postTxFilter()",
"3296=[StatefulSessionContainer] a problem at beforeCompletion()",
"3297=[StatefulSessionContainer] a problem at afterCompletion()",
"3298=[StatelessSessionBeanPool] Services of this ejb bean is disabled",
"3299=[StatelessSessionBeanPool] the pool is cleared",
"3300=[StatelessSessionContainer] fail to get ejbCreate()",
"3301=[StatelessSessionContainer] fail to export ejbObject",
"3302=[StatelessSessionContainer] initialization failed",
"3303=[StatelessSessionContainer] fail to create pooled EJBContexts",
"3304=[StatelessSessionContainer] fail to call ejbCreate()",
"3305=[StatelessSessionContainer] fail to get an ejbBean",
"3306=[StatelessSessionContainer] a problem in postInvoke(1)",
"3307=[StatelessSessionContainer] a problem in postInvoke(2)",
"3308=[StatelessSessionContainer] fail to get the transaction of caller",
"3309=[StatelessSessionContainer] fail to suspend the transaction of caller",
"3310=[StatelessSessionContainer] the invocation is not associated with a transaction for Mandatory tx attribute",
"3311=[StatelessSessionContainer] the invocation is associated with a transaction for Never tx attribute",
"3312=[StatelessSessionContainer] a wrong transaction attribute",
"3313=[StatelessSessionContainer] a problem at preTxFilter()",
"3314=[StatelessSessionContainer] a bean didn't commit its transaction",
"3315=[StatelessSessionContainer] System Exception",
"3316=[StatelessSessionContainer] a problem at postInvokeTx()",
"3317=[StatelessSessionContainer] a problem at postTxFilter()",
"3318=[LocalFileDB] Fail to make DBfile",
"3319=[LocalFileDB] Duplicated passive information",
"3320=[LocalFileDB] Fail to store object",
"3321=[LocalFileDB] Passivated information is not found for container ID {0}",	// type
"3322=[LocalFileDB] Fail to load object",
"3323=[LocalFileDB] Fail to remove object",
"3324=[PersistenceLayer] unsupported Persistent Storage",
//3325~3330 PK, PL
"3325=[PersistenceLayer] fail to get datasource {0}",	// pmJdbcDriver
"3326=[PersistenceLayer] a connection closed improperly",
"3327=[PersistenceLayer] fail to get a connection",
"3328=[PLConnection] Connection is closed",
"3329=[PLConnection] fail to commit virtual auto commit",
"3330=[ActiveManager] a problem during checking blocked threads",
"3331=[ActiveManager] Engine [{0}] restart initiated by Active Management",	// node name
"3332=[ActiveManager] fail to send a notification e-mail",
"3333=[ActiveManager] fail to restart",
"3334=[EJBServer] fail to start active manager",
"3335=[EJBServer] fail to get initial context",
"3336=[EJBServer] fail to start the timer",
"3337=[EJBServer] jeus.home is not set",
"3338=[EJBServer] logger started",
"3339=[EJBServer] fail to handle {0}EJBMain.xml",	// domain name
"3340=[EJBServer] fail to handle {0}EJBMain.conf",	// domain name
"3341=[EJBServer] illegal urls : [{0}]",	// url
"3342=[EJBServer] fail to initialize root class loader",
"3343=[EJBServer] no class name for {0} Method",	// method
"3344=[EJBServer] no method name for {0} Method",	// method
"3345=[EJBServer] no argument part '(' for {0} Method",	// method
"3346=[EJBServer] no argument part ')' for {0} Method",	// method
"3347=[EJBServer] fail to call the {0} Method [{1}]",	// method, name
"3348=[EJBServer] arguments of application method must be one of primitive types or java.lang.String [{0}]",	// method
"3349=[EJBServer] improper character value : [{0}]",	// method
"3350=[EJBServer] EJBServerController bound in NamingServer",
"3351=[EJBServer] Fail to bind EJBServerController",
"3352=[EJBServer] {0} deployed",	// module name
"3353=[EJBServer] fail to deploy {0}",	// module name
"3354=[EJBServer] {0} does not exist",	// name
"3355=[EJBServer] fail to get EJBModDescriptor for {0}",	// name
"3356=[EJBServer] Module Deployment Process starts for {0}",	// module name
"3357=[EJBServer] {0} exists or deploying",	// module name
"3358=[EJBServer] a problem in deploy(deploy beans) for ({0})",	// module name
"3359=[EJBServer] client-jar file {0} does not exist",	// fullPath
"3360=[EJBServer] deploy(make a client-jar file) for ({0})",	// module name
"3361=[EJBServer] deploy(security role deployment) for ({0})",	// moudle name
"3362=[EJBServer] deploy(start services) for ({0}, {1})",	// module name, bean name
"3363=[EJBServer] Module Deployment Process Successful for {0}",	// module name
"3364=[EJBServer] fail to remove {0}",	// file
"3365=[EJBServer] Module Deployment Process Failed for {0}",	// module name
"3366=[EJBServer] suspend() : {0} does not exist",	// module name
"3367=[EJBServer] {0} suspended",	// module name
"3368=[EJBServer] resume() : {0} does not exist",	// module name
"3369=[EJBServer] {0} resumed",	// module name
"3370=[EJBServer] undeploy() : {0} does not exist",	// module name
"3371=[EJBServer] {0} undeployed successfully",	// module name
"3372=[EJBServer] fail to undeploy role - users",
"3373=[EJBServer] fail to clear partially deployed role - users",
"3374=[EJBServer] fail to undeploy permissions",
"3375=[EJBServer] fail to clear partially deployed permissions",
"3376=[EJBServer] fail to undeply role - permissions",
"3377=[EJBServer] fail to clear partially deployed role - permissions",
"3378=[EJBServer] undeployment failed for {0}",	// module name
"3379=[EJBServer] undeployment failed for {0} during clearing up the deployment process of {1}",	// module name
"3380=[EJBServer] fail to unregister {0}",	// naming info
"3381=[Container] problem in unregister sub contexts of {0}",	// context name
"3382=[EJBServer] getBeanList() : {0} does not exist",	// module name
"3383=[EJBServer] container information gathered",
"3384=[EJBServer] {0} downed",	// name
"3385=[EJBServer] Bean Deployment Process starts ... for {0}",	// bean name
"3386=[EJBServer] Bean Deployment Process Successful for {0}",	// module name
"3387=[EJBServer] Bean Deployment Process Failed for {0}",	// module name
"3388=[EJBServer] {0} bean undeployed({1})",	// bean name, bean type
"3389=[EJBServer] fail to undeploy bean {0}",	// bean name
"3390=[EJBServer] error in passivation process of {0} ",	// bean name
"3391=[EJBServer] Exception in Passivator",
"3392=[EJBServer] Invalid License",
"3393=[EJBServer] {0} initialization successful",	// module file name
"3394=[EJBServer] {0} failed module list : {1}",	// module file name, failedModuleList
"3395=[EJBServer] {0} initialization failed",	// module file name
"3396=[EJBServerControllerImpl] fail to export EJBServerController",
//3397~3545 : EJBSourceGen, Compiler, Commander
"3397=[EJBSourceGenerator] initialization failed",
"3398=[EJBSourceGenerator] Malformed URL",
"3399=[EJBSourceGenerator] EJBBeanClass Not Found",
"3400=[EJBSourceGenerator] Not an EnterpriseBean",
"3401=[EJBSourceGenerator] EJBHomeClass Not Found",
"3402=[EJBSourceGenerator] Invalid EJBHome class",
"3403=[EJBSourceGenerator] Fail to decide the type of EJBHome",
"3404=[EJBSourceGenerator] EJBObjectClass not found",
"3405=[EJBSourceGenerator] Invalid EJBObject class",
"3406=[EJBSourceGenerator] Fail to decide the type of EJBObject",
"3407=[EJBSourceGenerator] generating {0}.{1}.java ...",	// className, type
"3408=[EJBSourceGenerator] Could not find business method for {0}",	// method
"3409=[EJBObject] Services for this ejb bean is currently suspended",
"3410=[EJBObject] authorization failed for",
"3411=[EJBObject] run-as-principal setting failed for",
"3412=[EJBObject] problem in handling the request",
"3413=[EJBObject] Unexpected exception",
"3414=[EJBSourceGenerator] fail to get remove()",
"3415=[EJBSourceGenerator] Could not find ejbCreate method for create method : {0}",	// mthd
"3416=[EJBSourceGenerator] Could not find ejbPostCreate method for create method : {0}",	// mthd
"3417=[EJBSourceGenerator] Could not find bean method for find method : {0}",	// mthd
"3418=[EJBSourceGenerator] Could not find bean method for home method : {0}",	// mthd
"3419=[EJBSourceGenerator] session bean can't use ejbHome<Method> : {0}",	// mthd
"3420=[EJBHome] Services for this ejb bean is currently suspended",
"3421=[EJBHome] authorization failed for",
"3422=[EJBHome] run-as-principal setting failed for",
"3423=[EJBHome] problem in handling the request",
"3424=[EJBHome] Unexpected exception",
"3425=[EJBHome] fail to convert to stub",
"3426=[EJBSourceGenerator] fail to get remove(javax.ejb.Handle)",
"3427=[EJBHome] Fail to remove an ejbObject",
"3428=[EJBSourceGenerator] fail to get remove(java.lang.Object)",
"3429=[EJBSourceGenerator] Bad primitive class",
"3430=[EJBSourceGenerator] there is no transaction information for this bean",
"3431=[EJBSourceGenerator] there is no transaction attribute for {0}",	// bean
"3432=[EJBSourceGenerator] problem in copyFile({0} > {1})",	// src, dst
"3433=[EJBSourceGenerator] {0}",
"3434=[EJBSourceGenerator] compiling the generated files ...",
"3435=[EJBSourceGenerator] Generated File Compilation Process Failed",
"3436=[EJBSourceGenerator] generating stub files for rmi ...",
"3437=[EJBSourceGenerator] RMI Stub Generation Process Failed",
"3438=[EJBSourceGenerator] findByPrimaryKey() is not declared",
"3439=[EJBSourceGenerator] fail to get PkeyClassName",
"3440=[EJBSourceGenerator] generating stub files for iiop ...",
"3441=[EJBSourceGenerator] IIOP Stub Generation Process Failed",
"3442=[EJBSourceGenerator] deleting the generated .java files ...",
"3443=[EJBSourceGenerator] Can't delete the generated .java files",
"3444=[EJBSourceGenerator] Can't delete the generated .java files",
"3445=[EJBSourceGenerator] It must be in a package",
"3446=[EJBSourceGenerator] deployment failed",
"3447=[EJBSQLGenerator] generating SQL sentences ...",
"3448=[EJBSQLGenerator] fail to generate additional code for container managed bean : {0}",	// ebj bean name
"3449=[EJBSQLGenerator] Malformed URL",
"3450=[EJBSQLGenerator] fail to load ejb bean class",
"3451=[EJBSQLGenerator] fail to load ejb home class",
"3452=[EJBSQLGenerator] fail to load pkey class",
"3453=[EJBSQLGenerator] there is no primary key field in ejb bean",
"3454=[EJBSQLGenerator] problem in getEJBBeanCMFields()",
"3455=[EJBSQLGenerator] multiple pkey fields for field pkey",
"3456=[EJBSQLGenerator] problem in getPkeyClassFields()",
"3457=[EJBSQLGenerator] problem in getFindMethods()",
"3458=[EJBSQLGenerator] illegal find() expression [{0}]",	// expression
"3459=[EJBSQLGenerator] illegal find() expression",
"3460=[EJBSQLGenerator] problem in getFindArgs()",
"3461=[EJBSQLGenerator] problem in generateSQL()",
"3462=[EJBSQLGenerator] problem in generateCreateTableSQL()",
"3463=[EJBSQLGenerator] problem in generateEJBLoadSQL()",
"3464=[EJBSQLGenerator] problem in generateEJBStoreSQL()",
"3465=[EJBSQLGenerator] problem in generateEJBCreateSQL()",
"3466=[EJBSQLGenerator] problem in generateEJBFindSQLs()",
"3467=[EJBSQLGenerator] problem in generateCachingSQL()",
"3468=[EJBSQLGenerator] problem in updateEJBDBInfo()",
"3469=[SQLTypeTable] No matching JDBC type for {0}",	// type
"3470=[SQLTypeTable] No matching DB type for {0}",	// type
"3471=[SQLTypeTable] No matching SQL type for {0}",	// comp type
"3472=[EJBModuleCompiler] {0} does not exist",	// fileFullPath
"3473=[EJBModuleCompiler] {0} does not exists in {1}",	// moduleName, jar
"3474=[EJBModuleCompiler] Compile Process starts ... for {0}",	// moduleName
"3475=[EJBModuleCompiler] Compile Process Successful for {0}",	// moduleName
"3476=[EJBModuleCompiler] Compile Process Failed for {0}",	// moduleName
"3477=ejbcompiler command",
"3478= usage : ejbcompiler [engine name] [modulename|modulename::beanname] [options]",
"3479=    options",
"3480=        -ser : use modulename.ser as deployment descriptor",
"3481=    ex> ejbcompiler martin_ejb_engine1 test -ser -> compile 'test' module with ser deployment descriptor",
"3482=    ex> ejbcompiler martin_ejb_engine1 test::app1 -> compile 'app1' bean in 'test' module with xml deployment descriptor",
"3483=[EJBModuleCompiler] Fail to set EJBLogger",
"3484=[EJBModuleCompiler] No module name is specified",
"3485=[EJBModuleCompiler] Improper Bean Name",
"3486=[EJBModuleCompiler] Invalid Compiler Option : {0}",	// option
"3487=[EJBModuleCompiler] Module Compile Process starts for {0}",	// moduleName
"3488=[EJBModuleCompiler] Module Compile Process Successful for {0}",	// moduleName
"3489=[EJBModuleCompiler] Module Compile Process Failed for {0} : {1}",	// moduleName, e
"3490=[EJBServerCommander] Improper command",
"3491=[EJBServerCommander] Illegal option : {0}",	// option
"3492=[EJBServerCommander] Invalid command : {0}",	// command
"3493=[EJBServerCommander] syntex error",
"3494=[EJBServerCommander] A problem in handling request",	// Throwable
"3495=[EJBServerCommander] fail to get a command : [{0}]",	// command
"3496=[EJBServerCommander] can't find {0}",	// path
"3497=[EJBServerCommander] can't find .xml files for {0}",	// path
"3498=[EJBServerCommander] {0} is not in a proper form",	// path
"3499=ejbadmin command",
"3500= - suspend [module name] : suspend services for the module",
"3501=    ex> suspend hello -> suspend hello module",
"3502= - resume [module name] : resume services for the module",
"3503=    ex> resume hello -> resume hello module",
"3504= - reload [module name] [ |-ser] [ |-f] : reload the module",
"3505=    ex> reload hello -ser -> reload hello as normal deployment using .ser config file ",
"3506=    ex> reload hello -f -> reload hello as fast deployment using .xml config file",
"3507= - deploy [module name] [ |-ser] [ |-f] : deploy the module",
"3508=    ex> deploy hello -ser -> deploy hello as normal deploymentt using .ser config file",
"3509=    ex> deploy hello -f -> deploy hello as fast deployment using .xml config file",
"3510= - undeploy [module name] [-r]: undeploy the module",
"3511=    ex> undeploy hello -r -> undeploy hello and delete the files related to it",
"3512= - modulelist : list modules",
"3513=    ex> modulelist -> list all modules",
"3514= - beanlist [module name]: list beans in the module",
"3515=    ex> beanlist hello -> list all beans in hello",
"3517=[EJBServerCommander] fail to initailize EJBLogger",
"3518=[EJBServerCommander] ejbadmin [ | -verbose] [engine name] [ | node name]",
"3519=[EJBServerCommander] fail to connect to {0}",	// node
"3520=[EJBServerCommander] fail to get stdin",
"3521=[EJBQLParser] a problem in initiating parser",
"3522=[EJBQLParser] a problem in parsing {0}",	// target
"3523=[EJBRMISocketFactory] fail to read jeus.ejb.activestub.operationTimeout",
"3524=[IIOPCompiler] fail to generate IIOP stub files(1) : [{0}]",	// errMsg
"3525=[IIOPCompiler] fail to generate IIOP stub files(2)",
"3526=[JavaCompiler] fail to compile the generated files(1) : [{0}]",	// errMsg
"3527=[JavaCompiler] fail to compile the generated files(2)",
"3528=[ThreadPool] the pool is closed",
"3529=[HandlerThread] fail to make pipes",
"3530=[HttpRequestHandler] fail to setSocket()",
"3531=[HttpRequestHandler] receive request : {0}",	// recv
"3532=[HttpRequestHandler] fail to handle request",
"3533=[HttpRequestHandler] a problem in innerProcessRequest()",
"3534=[WebLinkManager] initialization failed [{0}]",	// portnum
"3535=[WebLinkManager] problem in accepting connections",
"3536=[WebServer] fail to boot web server",
"3537=[WebServer] class FTP exported",
"3538=[WebServer] class FTP unexported",
"3540=[EJBLogger] logger failed to make pipe to {0} : ",	// fname
"3541=[EJBLogger] fail to change {0}.log",	// backup
"3542=[EJBServerCommander] Jeus 3.0 EJB Engine Controller",
"3543=[EJBServerCommander] Login : ",
"3544=[EJBServerCommander] a problem in login name",
"3545=[EJBServerCommander] Invalid Login Name",
"3546=[EJBServerCommander] Password : ",
"3547=[EJBServerCommander] {0} is not authorized to use ejbadmin",	// userid
"3548=[EJBServerCommander] a problem in checking security for {0}",	// {0}
"3549=[EJBServerCommander] Invalid Engine Name",
//3550~3600 : EJB stuff again~
"3550=[EJBSourceGenerator] a problem in getting an application method list",
"3551=[EJBServer] EJBServerController [{0}] unbinded",	// exportName
"3552=[EJBModuleCompiler] a problem in generating client.jar",
"3553=[EJBModuleCompiler] client-jar file {0} does not exist",	// fullPath
"3554=[EJBServer] a problem in undeploying [{0}] for engine down",	// deployed module name
"3555=[CMEntityContainer] a problem in deleting table for [{0}]",	// table name
"3556=[PersistenceLayer] a problem during canceling auto-started tx for unspecified tx context",
"3557=[SessionContextImpl] getCallerPrincipal() is prohibited",
"3558=[SessionContextImpl] isCallerInRole() is prohibited",
"3559=[MessageDrivenContextImpl] getEJBHome() is prohibited",
"3560=[MessageDrivenContextImpl] getCallerPrincipal() is prohibited",
"3561=[MessageDrivenContextImpl] isCallerInRole() is prohibited",
"3562=[EJBObject] fail to restore the caller principal",
"3563=[StatefulSessionContainer] the bean does not exist",
"3564=[BMEntityContainer] fail to load primary key class",
"3565=[EJBHome] EJB Session is not allowed to call remove(primaryKey)",
"3566=[RMIStubGenerator] a problem in getApplicationMethod()",
"3567=[EntityCache] a problem during clearing EJBBean",
"3568=[EJBObjectImpl] a problem during writeReplace()",
"3569=[EJBDBInfo] {0}::{1} : container-managaed field names must be set",	// Module Name, Bean Name
"3570=[EJBDBInfo] {0}::{1} : primary key field name must be set",	// Module Name, Bean Name
"3571=[EJBEntityDescriptor] primary key class name must be set",
"3572=[EJBSessionDescriptor] StatefulSession Clustering must be done with Container-Managed Transaction Context",
"3573=[StatefulSessionContainer] fail to find session [{0}]",	// sessionID
"3574=[RemoteFileDB] Fail to store object",
"3575=[RemoteFileDB] Passivated information is not found for container ID {0}",	// type
"3576=[RemoteFileDB] Fail to load object",
"3577=[RemoteFileDB] Fail to remove object",
"3578=[EJBSessionDescriptor] primary FileDB Name must be given",
"3579=[RemoteFileDB] Fail to initialize",
"3580=[StatefulSessionContainer] no such session with ID [{0}]",
"3581=[Container] Fail to load Jar file: {0}",	// fname
"3582=[EJBSQLGenerator] Fail to load Jar file: {0}",	// fname
"3583=        -d <directory> : Specify where to place generated client jar file",
"3584=    ex> ejbcompiler martin_ejb_engine1 test -d myclientdir -> compile 'test' module and put jar file to myclientdir",
"3585=[EJBServer] No matching brace in array method parameter",
"3586=[EJBServer] Invalid brace in array method parameter",
"3587=[EJBServer] Inconsistent array element length",
"3588=[EJBSourceGenerator] fail to generate the method {0}",	// method or class name
"3589=[ModuleSchema] fail to make the schema of the bean {0}",	// ejbName
"3591=[EJBRelationshipDescriptor] the type of a collection cmr field must be java.util.Collection or java.util.Set",
"3603=[LocalStubGenerator] fail to set the class path of the local stub generator",
"3604=[LocalStubGenerator] invalid URL of the application class root",
"3605=[LocalStubGenerator] fail to generate the local stubs",
"3606=[LocalStubGenerator] fail to generate the local home implementation {0}",	// class name
"3607=[LocalStubGenerator] fail to generate the local object implementation {0}",	// class name
"3608=[LocalStubGenerator] {0} is generated",	// class name
"3610=[LocalStubGenerator] compiling the generated local stubs",
"3611=[LocalStubGenerator] fail to compile the generated local stubs",
"3613=[LocalStubGenerator] fail to load the generated local stub classes",
"3623=[RelationSet] fail to get the transaction of the relation set",
"3624=[RelationSet] the relation set is used outside the transaction that got it",
"3625=[RelationSet] the object is not a local object of the related bean or is unexported",
"3626=[RelationIterator] the iterator is used outside the transaction that got it",
"3627=[Cloner] fail to write the object to clone",
"3628=[Cloner] fail to read the cloned object",
"3629=[CMRFieldRW] fail to find the related bean of {0}",	// module/bean
"3632=[EJBSourceGenerator] the local home interface class is not found",
"3633=[EJBSourceGenerator] the local home interface does not extend javax.ejb.EJBLocalHome",
"3634=[EJBSourceGenerator] the local object interface class is not found",
"3635=[EJBSourceGenerator] the local object interface does not extend javax.ejb.EJBLocalObject",
"3636=[EJBSourceGenerator] fail to generate the local implementation classes",
"3637=[EJBSourceGenerator] {0} is generated",	// cmpBaseImplClassName
"3638=[EJBSourceGenerator] the bean class is not found",
"3641=[EJBSourceGenerator] fail to generate the CMP implementation class",
"3643=[EJBSourceGenerator] the bean class has no public default constructor",
"3644=[SQLTypeTable] unknown database vendor {0}",	// db
"3645=[EJBSQLGenerator] fail to generate the SQL of the bean {0}",	// beanName
"3646=[EJBSQLGenerator] fail to generate the finder SQL of the bean {0}",	// beanName
"3647=[EJBSQLGenerator] the local home interface class is not found",
"3648=[EJBSQLGenerator] fail to get the field information of the bean",
"3649=[EJBSQLGenerator] the return type of the finder is not the local object interface of the bean",
"3650=[EJBSQLGenerator] the return type of the finder must be the local object interface or java.util.Collection",
"3651=[EJBQLHandler] invalid input parameter {0}",	// parameter
"3655=[BasicCondition] invalid operand type in a BETWEEN expression",
"3656=[BasicCondition] the operand of an IN expression must be a single valued cmp field",
"3657=[BasicCondition] invalid value in an IN expression",
"3658=[BasicCondition] the operand of a LIKE expression must be a single valued cmp field",
"3659=[BasicCondition] the pattern of a LIKE expression must be a string literal or an input parameter",
"3660=[BasicCondition] the escape character of a LIKE expression must be a single character literal",
"3661=[BasicCondition] the operand of an IS NULL expression must be a single valued path expression",
"3662=[BasicCondition] the operands of a comparison have different types",
"3663=[BasicCondition] the operand of an IS EMPTY expression must be a collection valued path expression",
"3664=[BasicCondition] the operand of a MEMBER OF expression must be an identification variable",
"3665=[BasicCondition] the operands of MEMBER OF belong to different beans",
"3666=[BasicCondition] the operands of an equality have different types",
"3667=[BasicCondition] an entity bean can only be compared by = or <>",
"3668=[BasicCondition] the operands of an inequality have different types",
"3669=[BasicCondition] the relation of a sub query must be a path expression",
"3670=[BasicCondition] {0} is not declared",	// identifier
"3671=[BasicCondition] the value of a sub query condition must be a path expression",
"3672=[ExtendedExpression] invalid operand type in an arithmetic or string expression",
"3673=[ExtendedExpression] the operand of a unary sign must be an arithmetic expression",
"3674=[ExtendedExpression] invalid operand in an expression list",
"3675=[FunctionExpression] the arguments of CONCAT must be strings",
"3676=[FunctionExpression] invalid arguments of SUBSTRING",
"3677=[FunctionExpression] the argument of LENGTH must be a string",
"3678=[FunctionExpression] invalid arguments of LOCATE",
"3679=[FunctionExpression] the argument of ABS must be arithmetic",
"3680=[FunctionExpression] the argument of SQRT must be a decimal arithmetic expression",
"3681=[IDDeclaration] invalid range variable declaration {0}",	// area
"3682=[BasicExpression] undeclared identification variable",
"3683=[PathExpression] no such cmp or cmr field {0}",	// field
"3684=[PathExpression] unsupported SQL type {0}",	// sqlType
"3686=[SelectEntry] {0} is not declared",	// identifier
"3687=[SelectEntry] a collection valued path cannot be selected",
"3688=[SelectEntry] a finder must select the bean of its own home",
"3690=[EJBSourceGenerator] {0} and {1} are generated",	// local home impl, local object impl
"3691=[CMPFieldRW] a single valued cmr field got more than one value",
"3692=[CMRFieldRW] a single valued cmr field got more than one primary key",
"3693=[EJBQLHandler] no EJB QL is given for the bean {0}",	// ejbName
"3694=[IDDeclaration] the identification variable {0} is declared twice",	// identifier
"3695=[IDDeclaration] a collection member declaration must name a path expression",
"3697=[EJBSourceGenerator] the primary key class must be serializable",
"3699=[EJBQLHandler] fail to parse the EJB QL of {0} : {1}",	// method, ejbQL
"3700=[SerializerTable] fail to make a serializer",
"3701=[RelationSet] fail to get the current transaction",
"3702=[RelationIterator] fail to get the current transaction",
"3703=[EJBSourceGenerator] fail to get the current transaction of the relation set",
"3704=[EJBSQLGenerator] fail to generate the relation SQL of the bean {0}",	// beanName
"3705=[EJBModDescriptor] a cascade delete is allowed only on the one side of a relation",
"3706=[EJBSubQLSentence] a sub query needs a FROM clause",
"3707=[SQLTypeTable] the function is not supported by the database",
"3711=[EJBJarClassLoader] fail to read the class {0}",	// fileName
"3719=[EJBModuleCompiler] fail to make the client jar directory",
"3720=[EJBModuleCompiler] the module {0} is not found",	// module file
"3722=[EJBModuleCompiler] fail to compile the module",
"3723=[EJBModuleCompiler] fail to make the client jar",
"3724=[AntJeusDeploy] fail to send the files of the module {0}",	// moduleName
"3726=[ClientSideRequestInterceptor] fail to add the security context to the request",
"3738=[EJBCSILoginModule] fail to load the key store",
"3739=[EJBCSILoginModule] fail to log in with the certificate",
"3756=[EJBMainDescriptor] RMI-IIOP interoperability needs JDK 1.4 or later",
"3759=[EJBDescriptor] {0}::{1} : Export Name is set but EJB Object Class Name is not set",	// Module Name, Bean Name
"3760=[EJBDescriptor] {0}::{1} : Local Export Name is set but EJB Local Object Class Name is not set",	// Module Name, Bean Name
"3761=[EJBEntityDescriptor] a primary key of java.lang.Object needs an automatic key generator",
"3762=[EJBSourceGenerator] the finder {0} must return the local object interface or java.util.Collection",	// method name
"3769=[EJBPkeyGenerator] fail to prepare the primary key generation {0}",	// bean name
"3771=[EJBPkeyGenerator] compiling the generated primary key classes",
"3772=[EJBPkeyGenerator] fail to compile the generated primary key classes",
"3774=[EJBPkeyGenerator] fail to generate the primary key class",
"3776=[EJBPkeyGenerator] {0} is generated",	// class name
"3778=[EJBCSILoginModule] no certificate for the alias {0}",	// aliasName
"3779=[EJBModDescriptor] both sides of the relation map foreign key columns",
"3780=[EJBModDescriptor] a one-to-one relation must map foreign key columns on one side only",
"3781=[EJBRelationshipDescriptor] the foreign key column names and field names do not match in number",
"3783=[EJBDynamicFinder] fail to close the database connection",
"3784=[EJBDynamicFinder] fail to run the dynamic finder {0}",	// ejbQL
"3785=[EJBEntityDescriptor] instant EJB QL needs a container managed CMP 2.0 bean",
"3788=[OrderbyEntry] an ORDER BY item must be a cmp field of the selected bean",
"3789=[HintEntry] a hint must be a string literal",
"3790=[OrderbyEntry] invalid ORDER BY item",
"3795=[EJBEntityDescriptor] the cm field exclude list is allowed only for CMP 2.0 beans",
"3796=[EJBSourceGenerator] the method is not supported by this bean",
"3797=[EJBSQLGenerator] fail to generate the SQL of the cmr field {0}",	// cmr field
"3798=[PersistenceChecker] a shared cmp or cmr field cannot be modified",
"3799=[EJBSourceGenerator] the methods {0} are not found in the bean class",	// method list
"3820=[FunctionExpression] the argument of EXISTS must be a sub query",
"3821=[FunctionExpression] the argument of ALL must be a sub query",
"3822=[FunctionExpression] the argument of ANY must be a sub query",
"3823=[BasicCondition] a sub query cannot be the left operand of a comparison",
"3824=[BasicCondition] a sub query cannot be the operand of this condition",
"3840=[FunctionExpression] the arguments of MOD must be arithmetic",
		//@JMSSERVER
"4000=[JMSServer] Not Booted, fail in initializing context",
"4001=[JMSServer] try to boot",
"4002=[JMSServer] a client is connected, total clients : {0}",	// clientNumber
"4003=[JMSServer] a client is disconnected, total clients : {0}",	// clientNumber
"4004=[JMSServer] Down JMSServer",
"4005=[JMSServer] the destination of the durable subscription is not found",
"4006=[JMSServer] not invalid license ",
"4007=[JMSServer] error while connecting to client",
"4008=[JMSServer] error while JMSServerController binding",
"4009=[JMSServer] Not Booted, fail in creating ServerSocket, port number : {0}",	// jmsPort
"4010=[JMSClientEntry] {0} create connection",	// id
"4011=[JMSClientEntry] {0} an error occured during sending data",	// id
"4012=[JMSClientEntry] {0} connection of entry is disconnected",	// id
"4013=[JMSClientEntry] {0} exception occured during closing JMSClientEntry",	// id
"4014=[JMSClientEntry] Class not found exception while dispatching message",
"4015=[JMSClientEntry] Instantiation exception while dispatching message",
"4016=[JMSClientEntry] illegal access exception while dispatching message",
"4020=[JMSServerController] No destination is registered to Server {0}",	// jmsServer
"4021=[JMSServerController] Wrong admin tool operation",
"4022=[JMSServerController] Exception occurred",
"4023=[JMSServerController] No client is registered to Server : {0}",	// jmsServer
"4024=[JMSServerController] No ServerSessionPoolFactory is registered to Server {0}",	// jmsServer
"4025=[JMSServerController] Not implemented ",
"4030=[JMSServer] ConnectionFactory {0} binded",	// name
"4031=[JMSServer] Exception occurred during initialization",
"4032=[JMSServer] destination {0} binded",	// name
"4033=[JMSServer] durable subscriber with client ID {0}, name {1} and selector {2} registered",	// clientId, subName,
	// selector
"4034=[JMSServer] In jms.xml, configuration of durable subscription is wrong",
"4040=[JMSConfig] jeus.home must be set",
"4041=[JMSConfig] Not Booted",
"4042=[JMSConfig] Data Source is not set",
"4043=[JMSConfig] Error while Configuring Adminitered Object ",
"4044=[DataSourceConfig] cannot find DataSource export name",
"4045=[DataSourceConfig] Data Connection failed while initialization",
"4046=[DataSourceConfig] error while initializing table ",
"4047=[DataSourceConfig] error while creating consumer table",
"4048=[DataSourceConfig] error while adding destination to consumer table",
"4049=[DataSourceConfig] error while creating Destination table",
"4050=[LoggerConfig] set ErrorLogger",
"4051=[LoggerConfig]Do AccessLog",
"4052=[LoggerConfig]Do not AccessLog",
"4060=[Dispatcher] send persistent acknowledge to client",
"4061=[Dispatcher] send  acknowledge to client",
"4062=[MessageDispatcher] durable subscription is newly created with clientID {0}, name {1}, selector {2}",	// clientId
	// sub name, selector
"4063=[MessageDispatcher] durable subscription is modified with clientID {0}, name {1}, selector {2}",	// clientId
	// sub name, selector
"4064=[MessageDispatcher] the durable subscription has an active subscriber",
"4065=[MessageDispatcher] durable subscription is re-active  with clientID {0}, name {1}, selector {2}",	// clientId
	// sub name, selector
"4066=[MessageDispatcher] create durable subscription of topic {0} with clientID {1}, name {2}, selector {3}",	// topic
	// clientId, name, sel
"4067=[MessageDispatcher] remove durable subscription of clientID {0}, name {1}",	// clientId, subName
"4068=[MessageDispatcher] error while adding JMSConsumer",
"4070=[JMSConnection] the connection is in start-mode, deliver message",
"4071=[JMSConnection] the connection is in stopped-mode, save message and not deliver",
"4072=[JMSConnection] {0} set ClientID",	// id
"4073=[JMSConnection] {0} ClientID is permitted",	// id
"4074=[JMSConnection] {0} ClientID is duplicated",	// id
"4075=[JMSConnection] {0} start connection",	// id
"4076=[JMSConnection] {0} stop connection",	// id
"4077=[JMSConnection] {0} close connection",	// id
"4078=[JMSConnection] {0} create session",	// id
"4079=[JMSConnection] {0} create queue connection consumer",	// id
"4080=[JMSConnection] {0} create topic connection consumer",	// id
"4081=[JMSConnection] {0} create durable topic connection consumer",	// id
"4082=[JMSConnection] {0} create temporary queue",	// id
"4083=[JMSConnection] {0} create temporary topic",	// id
"4084=[JMSConnection] {0} delete temporary destination",	// id
"4085=[JMSConnection] exception occurred during deleting temporary destinations",
"4086=[JMSConnection] {0} unsubscribe durable subscription {1}",	// id, name
"4087=[JMSConnection] connection is closed",
"4088=[JMSConnection] delete temporary destination {0}",	// destination
"4090=[JMSConnectionConsumer] message recovered, send asynchronously",
"4091=[JMSConnectionConsumer] the message recovered is expired and not sent",
"4092=[JMSConnectionConsumer] connection consumer is closed",
"4093=[JMSConnectionConsumer] connection consumer is stopped",
"4100=[JMSConsumer] synchronous receive request comes",
"4101=[JMSConsumer] send message immediately",
"4102=[JMSConsumer] message is sent",
"4103=[JMSConsumer] the message is expired, try to the next message",
"4104=[JMSConsumer] send null immediately",
"4105=[JMSConsumer] wait for message",
"4106=[JMSConsumer] set asynchronous receive",
"4107=[JMSConsumer] send stored message",
"4108=[JMSConsumer] the message stored is expired, not deliver",
"4109=[JMSConsumer] set synchronous receive",
"4110=[JMSConsumer] close JMSConsumer",
"4111=[JMSConsumer] timeout, send null to client",
"4112=[JMSConsumer] message received, send synchronously",
"4113=[JMSConsumer] message received, store to message queue",
"4114=[JMSConsumer] message received, send asynchronously",
"4115=[JMSConsumer] message recovered, send synchronously",
"4116=[JMSConsumer] message recovered, store to message queue",
"4117=[JMSConsumer] message recovered, send asynchronously",
"4118=[JMSConsumer] the message recovered is expired and not sent",
"4119=[JMSConsumer] the consumer is closed",
"4130=[JMSSession] exception occurred during getJMSRedelivered() call",
"4131=[JMSSession] session is closed",
"4132=[JMSSession] {0} create queue receiver for queue {1} and selector {2}",	// id, destination, selector
"4133=[JMSSession] {0} create non-durable topic subscriber for topic {1} and selector {2} and noLocal {3}",
	// id, topic, selector, noLocal
"4134=[JMSSession] {0} create durable topic subscriber for topic {1} and selector {2} and noLocal {3} with durable subscription {4}",
	// id, topic, selector, noLocal, durable subscription
"4135=[JMSSession] {0} start session",	// id
"4136=[JMSSession] {0} stop session",	// id
"4137=[JMSSession] {0} close session",	// id
"4138=[JMSSession] {0} set this session to server session",	// id
"4139=[JMSSession] {0} checking destination {1}",	// id, destination
"4140=[JMSSession] {0} browse queue {1} with selector {2}",	// id, destination, selector
"4141=[JMSSession] {0} exception occurred during get queue name",	// id
"4142=[JMSSession] {0} recover message",
"4143=[JMSSession] exception occurred during recover",
"4144=[JMSSession] {0} acknowledge message",	// id
"4145=[JMSSession] {0} sent acknowledge message",	// id
"4146=[JMSSession] message {0} is acknowledged",	// id
"4147=[JMSSession] message {0} is acknowledged by the consumer {1}",	// messageID, consumerID
"4150=[JMSTopicSubscriber] exception occurred during deliver message from manager to consumer",
"4160=[DurableSubscriptionManager] add consumer to this durable subscription",
"4161=[DurableSubscriptionManager] send non-acknowledged message to consumer",
"4162=[DurableSubscriptionManager] send messages that are delivered to this subscription to consumer",
"4163=[DurableSubscriptionManager] received a message",
"4164=[DurableSubscriptionManager] the message is accepted, save to the message queue",
"4165=[DurableSubscriptionManager] deliver message to the consumer {0}",	// id
"4166=[DurableSubscriptionManager] the message is not accepted. abandon",
"4167=[DurableSubscriptionManager] the subscriber of the durable subscription is still active",
"4168=[DurableSubscriptionManager] Non-acknowledged messages is remained in the durable subscription",
"4170=[NonDurableSubscriptionManager] received a message",
"4171=[NonDurableSubscriptionManager] deliver message to the consumer {0}",	//  id
"4172=[QueueManager] {0} receive message",	// id
"4173=[QueueManager] error during acknowledging a message ",
"4176=[TopicManager] {0} receive message",	// topic
"4180=[MessageCheck] the message is expired, expiration : {0} currentTime : {1}\t    \t",
"4181=[TopicMessageTable] the message {0} is removed from the message table",	// msg
"4200=[ConnectionFactory] exception occurred during connecting to JMS Provider",
"4201=[Connection] internal exception occurred in JEUS JMS Runtime due to abnormal system condition",
"4202=[Connection] the connection is closed, can't use services of connection",
"4203=[Connection] connection is already closed",
"4204=[Connection] clientID is already set or other action is performed by Connection",
"4205=[Connection] the client ID is not accepted, may be duplicated",
"4206=[TopicConnection] argument is invalid (null)",
"4207=[Connection] User {0} authentication failed",	// username
"4208=[Connection] User {0} login failed",	// username
"4209=[Connection] User {0} authorization failed",	// username
"4210=[Connection] JSM Exception occurred. Consult to JSM Manager.. ",
"4211=[MessageConsumer] already closed",
"4212=[MessageConsumer] object is already closed",
"4215=[ConnectionConsumer] object is already closed.",
"4216=[ConnectionConsumer] error while sending messages",
"4217=[ConnectionConsumer] error while waiting for session closing",
"4220=[JMS Message] end of message stream",
"4221=[JMS Message] there is a problem in stream, or the type you request may be different in the stream.",
"4222=[JMS Message] there is a problem in stream",
"4223=[JMS Message] the value must be Integer or Double, Bytes, Stream, or String object.",
"4224=[JMS Message] this message is in Write-Only mode. can't read data",
"4225=[JMS Message] this message is in Read-Only mode. can't write data",
"4226=[JMS Message] this message is not cleared",
"4227=[JMS Message] the name specified is null",
"4228=[JMS Message] type of the property is not proper",
"4229=[JMS Message] value of the property does not exists.",
"4230=[JMS Message] the object is not serializable",
"4231=[JMS Message] there is a problem in stream.",
"4232=[JMS Message] there is no wrapper class for the type",
"4233=[JMS Message] the byte field is not completely read",
"4234=[{0}] the {1} is null",	// class, item
"4235=[{0}] fail to get the value of {1}",	// class, name
"4240=[MessageConversion] type conversion is invalid to the type",
"4250=[Message Producer] object is already closed",
"4251=[Message Producer] destination to send the message to is null",
"4260=[ServerSessionPool] the message listener class is not found",
"4270=[Session] exception occurred for using index list",
"4271=[Session] object is already closed",
"4272=[Session] JEUS JMS does not support transacted session.",
"4273=[Session] abnormal interrupt occurred",
"4274=[Session] error while adding new producer ",
"4275=[SessionImpl] the session is not transacted",
"4280=[QueueSession] the queue is not exists in JMS provider",
"4281=[QueueSession] object is already closed",
"4290=[TopicSession] the topic is not exists in JMS provider",
"4291=[TopicSession] object is already closed",
"4292=[TopicSession] this connectio is not set with client ID",
"4310=[LoggerConfig] access logger is created",
"4311=[AccessLogger] Client with address {0} is connected of clientNumber {1}",	// addr str, clientNumber,
"4312=[AccessLogger] Client with address {0} is disconnected of clientNumber {1}",	// addr str, clientNumber,
"4320=[JMSConnection] temporary topic {0} is created",	// jndi name
"4321=[JMSConnection] fail to bind temporary topic {0}",	// jndi name
"4325=[JMSConnection] fail to unbind destination {0}",	// jndi name
"4400=[CollectionsWithLock] Interrupted during waiting for read/write lock in LockedCollection",
"4410=[IndexList] the specified index is not correct, the other uses the index : {0} size : {1}",	// index, size
"4411=[IndexList] the flag of the specified index is false, no item to replace",
"4420=[ReadWriteLock] Thread that has a read lock can't get write lock",
"4421=[ReadWriteLock] Thread does not have lock",
"4430=[ThreadPool] No objectPool is specified for the thread pool",
"4440=[BytesIO] error while serializing object",
"4441=[DataIO] fail to close the data stream",
"4442=[DataIO] fail to read the data stream",
"4460=[GetAdminMessage] Destination is not found",
"4461=[GetAdminMessage] error while getting admin message type",
"4462=[GetAdminMessage] error while setting array list",
"4463=[GetAdminMessage] error while setting delivery information",
"4464=[GetAdminMessage] error while getting Acknowledge message",
"4465=[GetAdminMessage] error while getting BrowseQueue message",
"4466=[GetAdminMessage] error while getting CheckDestination message",
"4467=[GetAdminMessage] error while getting CheckQueue message",
"4468=[GetAdminMessage] error while getting CreateConnection message",
"4469=[GetAdminMessage] error while getting CreateDurableConnectionConsumer message",
"4470=[GetAdminMessage] error while getting CreateDurableSubscriber message",
"4471=[GetAdminMessage] error while getting CreateNonDurableSubscriber message",
"4472=[GetAdminMessage] error while getting CreateQueueConnectionConsumer message",
"4473=[GetAdminMessage] error while getting CreateReceiver message",
"4474=[GetAdminMessage] error while getting CreateSession message",
"4475=[GetAdminMessage] error while getting CreateTemporaryQueue message",
"4476=[GetAdminMessage] error while getting CreateTemporaryTopic message",
"4477=[GetAdminMessage] error while getting CreateTopicConnectionConsumer message",
"4478=[GetAdminMessage] error while getting DeleteTemporaryDestination message",
"4479=[GetAdminMessage] error while getting MessageEntry message",
"4480=[GetAdminMessage] error while getting Recover message",
"4481=[GetAdminMessage] error while getting SetClient message",
"4482=[GetAdminMessage] error while getting SetServerSession message",
"4483=[GetAdminMessage] error while getting AsychronousReceive message",
"4484=[GetAdminMessage] error while getting SynchronousReceive message",
"4485=[GetAdminMessage] error while getting SynchronousRequest message",
"4486=[GetAdminMessage] error while getting Unsubscribe message",
"4487=[GetAdminMessage] error while getting StatConnection message",
"4488=[GetAdminMessage] error while getting StopConnection message",
"4489=[GetAdminMessage] error while getting CloseConnection message",
"4490=[GetAdminMessage] error while getting CloseSession message",
"4491=[GetAdminMessage] error while getting StartSession message",
"4492=[GetAdminMessage] error while getting StopSession message",
"4493=[GetAdminMessage] error while getting CloseConsumer message",
"4494=[GetAdminMessage] error while getting StopConnectionConsumer message",
"4495=[GetAdminMessage] error while getting CloseConnectionConsumer message",
"4496=[GetAdminMessage] error while getting PersistentReceived message",
"4497=[AdminMessageRestoration] fail to restore the call back address message",
"4498=[AdminMessageRestoration] fail to restore the local transaction commit message",
"4500=[GetJMSMessage] error while getting delivery message information",
"4501=[GetJMSMessage] naming exception",
"4502=[GetJMSMessage] error while getting destination information",
"4503=[GetJMSMessage] error while setting message",
"4504=[GetJMSMessage] error while making message object",
"4505=[GetJMSMessage] error while getting text message",
"4506=[GetJMSMessage] error while getting byte message",
"4507=[GetJMSMessage] error while getting object message",
"4508=[GetJMSMessage] error while getting stream message",
"4509=[GetJMSMessage] error while getting map message",
"4520=[SendAdminMessage] error while sending admin type",
"4521=[SendAdminMessage] error while sending delivery information",
"4522=[SendAdminMessage] error while reading admin type",
"4523=[SendAdminMessage] error while sending message to network",
"4524=[SendAdminMessage] error while sending arraylist",
"4525=[SendAdminMessage] error while sending Acknowledge message",
"4526=[SendAdminMessage] error while sending BrowseQueue message",
"4527=[SendAdminMessage] error while sending CheckDestination message",
"4528=[SendAdminMessage] error while sending CheckQueue message",
"4529=[SendAdminMessage] error while sending CreateConnection message",
"4530=[SendAdminMessage] error while sending CreateDurableConnection messsage",
"4531=[SendAdminMessage] error while sending CreateDurableSubscriber message",
"4532=[SendAdminMessage] error while sending CreateNonDurableSubscriber message",
"4533=[SendAdminMessage] error while sending CreateQueueConnectionConsumer message",
"4534=[SendAdminMessage] error while sending CreateQueueReceiver message",
"4535=[SendAdminMessage] error while sending CreateSession message",
"4536=[SendAdminMessage] error while sending CreateTemporaryQueue message",
"4537=[SendAdminMessage] error while sending CreateTemporaryTopic message",
"4538=[SendAdminMessage] error while sending CreateTopicConnectionConsumer message",
"4539=[SendAdminMessage] error while sending DeleteTemporaryDestination message",
"4540=[SendAdminMessage] error while sending MessageEntry message",
"4541=[SendAdminMessage] error while sending Recover message",
"4542=[SendAdminMessage] error while sending SetClientID message",
"4543=[SendAdminMessage] error while sending SetServerSession message",
"4544=[SendAdminMessage] error while sending SynchronousRequest message",
"4545=[SendAdminMessage] error while sending Unsubscribe message",
"4546=[SendAdminMessage] error while sending PersistentReceived message",
"4547=[AdminMessageTransmission] fail to write the call back address message",
"4548=[AdminMessageTransmission] fail to write the message id list",
"4550=[SendJMSMessage] error while sending JMS message type",
"4551=[SendJMSMessage] error while sending delivery message information",
"4552=[SendJMSMessage] error while sending delivery package information",
"4553=[SendJMSMessage] error while sending header information",
"4554=[SendJMSMessage] error while sending message",
"4555=[SendJMSMessage] error while sending text message",
"4556=[SendJMSMessage] error while sending bytes message",
"4557=[SendJMSMessage] error while sending object message",
"4558=[SendJMSMessage] error while sending stream message",
"4559=[SendJMSMessage] error while sending map message",
"4560=[SendJMSMessage] error while sending message to network",
"4590=[PersistentTable] error while creating table",
"4591=[PersistentTable] error while deleting table",
"4592=[PersistentTable] error while saving message",
"4593=[PersistentTable] error while getting serializer object",
"4594=[PersistentTable] error while serializing object",
"4595=[PersistentTable] error while closing query statement",
"4596=[PersistentTable] error while making message object",
"4597=[PersistentTable] error while executing query statement",
"4598=[PersistentTable] error while closing result set.",
"4599=[PersistentTable] error while getting the message information for saving",
"4600=[PersistentTable] error while removing persistent object",
"4601=[PersistentTable] Database Connection Error",
"4602=[PersistentTable] cannot find the destination to get reply",
"4603=[PersistentTable] cannot find the destination",
"4604=[PersistentTable] error while removing persistent message",
"4605=[PersistentTable] error while replace with new message id",
"4606=[PersistentTable] problem with getting consumer number",
"4607=[PersistentTable] problem with saving consumer number",
"4608=[PersistentTable] error while closing connection ",
"4609=[PersistentMessageTable] error while saving the persistent message {0}",	// messageID
"4620=[PersistentDeliverTable] error while creating the deliver table",
"4621=[PersistentDeliverTable] error while closing the connection",
"4622=[PersistentDeliverTable] error while inserting a delivery",
"4624=[PersistentDeliverTable] error while removing a delivery",
"4625=[PersistentDeliverTable] error while removing the deliveries of a consumer",
"4626=[PersistentDeliverTable] error while loading the deliveries",
"4627=[PersistentDeliverTable] error while closing the result set",
"4628=[PersistentDeliverTable] error while reading a delivery",
"4629=[PersistentDeliverTable] error while closing the statement",
"4630=[PersistentDeliverTable] error while updating the delivery of message {0} to consumer {1}",	// messageID, consumerID
"4640=[PersistentConsumersTable] error while creating the consumer table",
"4641=[PersistentConsumersTable] error while closing the connection",
"4642=[PersistentConsumersTable] error while inserting a durable consumer",
"4643=[PersistentConsumersTable] error while removing a durable consumer",
"4644=[PersistentConsumersTable] error while loading the durable consumers",
"4645=[PersistentConsumersTable] error while closing the result set",
"4646=[PersistentConsumersTable] error while closing the statement",
"4650=[PersistentClientEntryTable] error while creating the client entry table",
"4651=[PersistentClientEntryTable] error while closing the connection",
"4652=[PersistentClientEntryTable] error while inserting a client entry",
"4653=[PersistentClientEntryTable] error while removing a client entry",
"4654=[PersistentClientEntryTable] error while closing the result set",
"4655=[PersistentClientEntryTable] error while closing the statement",
"4700=[MessageSelector] the result of message selector is unknown",
"4701=[MessageSelector] the case must not be occurred",
"4702=[MessageSelector] the identity {0} is not the header field of JMS Message that have a String value",	// identity
"4703=[MessageSelector] the identity {0} is not the header field of JMS Message that have a number value",	// identity
"4704=[MessageSelector] the identity {0} is not the header field of JMS Message that have a boolean value",	// identity
"4705=[MessageSelector] the escape string is not a single character",
"4706=[SelectorParse] the message selector is not valid",
"4800=[checkJMSServer] JMS server is not set",
"4801=[checkJMSServer] JMS server is Dead ",
"4802=[checkJMSServer] Server checking thread is dead.  ",
"4803=[checkJMSServer] Server checking thread is dead.  ",
"4901=[JMSTransactionHandler] a problem during enlisting a xa resource",
"4903=[JMSTransactionHandler] enlisted to {0}",	// id
"4906=[JMSXAResourceWrapper] a problem during enforceEnd",
"4907=[JMSXAResourceWrapper] a problem during commit",
"4908=[JMSXAResourceWrapper] a problem during prepare",
"4909=[JMSXAResourceWrapper] a problem during rollback",
"4910=[JMSLocalXAResourceWrapper] 2PC is tried",
"4911=[JMSLocalXAResourceWrapper] commit",
"4912=[JMSLocalXAResourceWrapper] rollback",
"4913=[XAQueueSessionWrapper] commit() is not allowed",
"4914=[XAQueueSessionWrapper] rollback() is not allowed",
"4915=[XATopicSessionWrapper] commit() is not allowed",
"4916=[XATopicSessionWrapper] rollback() is not allowed",
		//@CONFIG
"5001=[JeusSystemConfigConverter] JeusMain.xml Loading error : [{0}] {1}",	// System[0], System[1]
"5002=[JeusSystemConfigConverter] JeusMain.xml Save error : [{0}] {1}",	// System[0], System[1]
"5011=[EJBMainConfigConverter] EJBMain.xml Loading error : [{0}] {1}",	// EJBMain[0], EJB Main[1]
"5012=[EJBMainConfigConverter] EJBMain.xml Save error : [{0}] {1}",	// EJBMain[0], EJB Main[1]
"5021=[WebContainerConfigConverter] container.xml Loading error : [{0}] {1}",	// WebContainer[0], WebContainer[1]
"5022=[WebContainerConfigConverter] container.xml Save error : [{0}] {1}",	// WebContainer[0], WebContainer[1]
"5031=[WebCommonDescriptorConverter] webcommon.xml Loading error : [{0}] {1}",	// , Reference Descriptor[1]
"5032=[WebCommonDescriptorConverter] webcommon.xml Save error : [{0}] {1}",	// , Reference Descriptor[1]
"5041=[WebAppDescriptorConverter] web.xml Loading error : [{0}] {1}",	// , Reference Descriptor[1]
"5042=[WebAppDescriptorConverter] web.xml Save error : [{0}] {1}",	// , Reference Descriptor[1]
"5051=[FileRealmDescriptorConverter] file_realm.xml Loading error : [{0}] {1}",	// File Realm[0], File Realm[1]
"5052=[FileRealmDescriptorConverter] file_realm.xml Save error : [{0}] {1}",	// File Realm[0], File Realm[1]
"5061=[JMSDescriptorConverter] jms.xml Loading error : [{0}] {1}",	// JeusSystem-JMSConfig[0], JeusSystem-JMSConfig[1]
"5091=[SessionManager] SessionManagerConfig Ccreation Error : {0}",	// SessionManagerConfig exception.toString()
"5092=[SessionManager] {0} field must be set ",	// SessionManagerConfig name
"5093=[SessionManager] {0} field must be interger-type",	// SessionManagerConfig name
"5094=[SessionManager] Min Hole field must be set ( integer bigger than 1)",
"5095=[SessionManager] Packing Rate field must be set ( float value between 0 and 1)",
"5098=[JeusSystem-ConnectorConfig] configuration error : [{0}] {1}",	// ConnectorConfig[0], ConnectorConfig[1]
"5099=[JNLPMain] configuration error : [{0}] {1}",
"5100=[JeusSystemConfig] configuration error : [{0}] {1}",             //  config tag name : "Jeus System"
"5101=[JeusSystem-NodeConfig] configuration error : [{0}] {1}",
	// NodeConfig[0] : configure element, NodeConfig[1] : configure parse error
"5102=[JeusSystem-EngineContainer] configuration error : [{0}] {1}",	// Engine Container Config[0], Engine Container Config[1]
"5103=[JeusSystem-SessionManagement] configuraton error : [{0}] {1}",	// Session Management Config[0], Session Management ConString[1]
"5104=[JeusSystem-EmailNotification] configuration error : [{0}] {1}",	// Email Notification Config[0], Email Notification ConString[1]
"5105=[JeusSystem-NamingServerConfig] configuration error : [{0}] {1}",
	// Naming Server Config[0], Naming Server ConString[1]
"5106=[JeusSystem-SecurityServerConfig] configuration error : [{0}] {1} ",
	// Security Server Config[0], Security Server ConString[1]
"5107=[JeusSystem-DataSourceConfig] configuration error : [{0}] {1}",
	// DataSourceConfig[0], DataSourceConfig[1]
"5108=[JeusSystemConfig] Jeus System must contain at least one node",	// No parameter
"5109=[JeusSystem-NamingServerConfig] value is not well defined",
	// NamingServerConfig : No parameter
"5110=[JeusSystem-SecurityServerConfig] DB Realm Info is not completed",
	// SecurityServerConfig DB Realm Info : No parameter
"5111=[JeusSystem-NodeConfig] Node Name field must be set",
	// NodeConfig : No parameter
"5112=[JeusSystem-NodeConfig] Log Buffer Size must be integer-type",
	// NodeConfig : No parameter
"5113=[JeusSystem-NodeConfig] At least one engine container must be set",
	// NodeConfig : No parameter
"5114=[JeusSystem-NodeConfig] Node Config Creation Error : {0}",
	//NodeConfig's Class Constructor : No parameter
"5115=[EngineCommand] Name field must be specified",
	// EngineCommand : No parameter
"5116=[FtpCommand] Node Name must be specified",
	// FtpCommand : No parameter
"5117=[FtpCommand] Url must be specified",
	// FtpCommand : No parameter
"5118=[SecurityServerConfig] Can't create DB Realm Info Table : {0}",
	// SecurityServerConfig : e
"5119=[SecurityServerConfig] Successfully create DB Realm Info Table",
	// SecurityServerConfig : No Parameter
"5120=[EJBMainConfig] configuration error : [{0}] {1}",
	// EJBMainConfig[0], EJBMainConfig[1]
"5121=[EJBMain-Logging] congiruation error : [{0}] {1}",
	// Logging Desc[0], Loggin Desc[1]
"5122=[EJBMain-StartupClass] configuration error : [{0}] {1}",
	// StartupClass[0], StartupClass[1]
"5123=[EJBMain-StartupClass] Startup Method must be set",
	//StartupClassDialog's getObject method
"5124=[EJBMain-ShutdownClass] Shutdown Method must be set",
	//ShutdownClassDialog's getObject method
"5125=[EJBMain-StartupClass] Startup Class isn't well defined",
	//StartupClassDialog's constructor method
"5126=[EJBMain-ShutdownClass] Shutdown Class isn't well defined",
	//ShutdownClassDialog's constructor method
"5127=[EJBMain-General] Resolution field must be integer-type",
	//EJBMainConfig's General Desc : No parameter
"5128=[EJBMain-General] GC Level field must be float-type",
	//EJBMainConfig's General Desc : No parameter
"5129=[EJBMain-Genral] WS Port field must be integer-type",
	//EJBMainConfig's General Desc : No parameter
"5130=[EJBMain-Log] Log Buffer Size must be integer-type",
	//EJBMainConfig's Logging : No parameter
"5131=[SecurityServerConfig] Can't drop DB Realm Info Table : {0}",
	// SecurityServerConfig : e(Exception)
"5132=[SecurityServerConfig] Successfully drop DB Realm Info Table",
	//SecurityServerConfig: No parameter
"5133=[RealmConfig] Repeat Count field must be integer type",
	//SecurityServerConfig's Realm Info : No Parameter
"5134=[RealmConfig] Repeat Interval field must be long type",
	//SecurityServerConfig's Realm Info : No Parameter
"5135=[EJBMain-ActiveManagement] configuration error : [{0}] {1}",
	//ActiveManageDialog[0], ActiveManageDialog[1]
"5136=[EJBMain-EmailNotification] configuration error : [{0}] {1}",
	//EmailNotifyDialog[0], EmailNotifyDialog[1]
"5137=[EJBMain-ActiveManagement] MaxBlockedThread must be integer-type",
	//ActiveManagementType's setMaxBlockedThread : No parameter
"5138=[EJBMain-ActiveManagement] MaxIdleTime must be integer-type",
	//ActiveManagementType's setMaxIdleTime : No parameter
"5139=[JeusSystem-MailSource] configuration error : [{0}] {1}",
	// MailResourceDialog[0], MailResourceDialog[1]
"5140=[WebContainerConfig] configuration error : [{0}] {1}",
	//WebContainerDialog's compose
"5141=[WebContainer-StartupClass] configuration error : [{0}] {1}",
	//WebContainer's StartupClass Dialog : compose
"5142=[WebContainer-ContextGroup] configuration error : [{0}] {1}",
	//WebContainer's ContextGroup Dialog : compose
"5143=[WebContainer-Context] configuration error : [{0}] {1}",
	//WebContainer's Context Dialog : compose
"5144=[WebContainer-Connection] configuration error : [{0}] {1}",
	//WebContainer's Connection Dialog : compose
"5145=[WebContainer-JSPEngine] configuration error : [{0}] {1}",
	//WebContainer's JSP Engine Dialog : compose
"5146=[WebContainer-ContextGroupLogging] configuration error : [{0}] {1}",
	//WebContainer's ContextGroupLogging Dialog : compose
"5147=[WebContainer-SessionServer] configuration error : [{0}] {1}",
	//WebContainer's SessionServerConfig Dialog : compose
"5148=[WebContainer-WebT] configuration error : [{0}] {1}",
	//WebContainer's WebtConfig Dialog : compose
"5149=[WebContainer-ContextGroup] Number of context group must be one or more",
	//WebContainerDialog's : No parameter
"5150=[WebContainer-SessionServer] Server Name must be set",
	//SessionServerConfig's getDataType : No parameter
"5151=[WebContainer-SessionServer] MaxCapacity must be set",
	//SessionServerConfig's getDataType : No parameter
"5152=[WebContainer-SessionServer] TimeoutMilliSec must be set",
	//SessionServerConfig's getDataType : No parameter
"5153=[MailSource-Property] Property {0} must be set",
	//MailProperty's getter & setter method
"5154=[MailSource Config] ExportName must be set",
	//MailResourceDialog's getDataType : No parameter
"5155=[MailSource Config] Property list must contain at least one entry",
	//MailResourceDialog's getDataType : No parameter
"5156=[JeusSystem-URLSource] configuration error : [{0}] {1}",
	// URLResourceDialog[0], URLResourceDialog[1]
"5157=[URLSOurce] {0} must bet set",
	//URL Source's getter & setter method
"5158=[JeusSystem-ExternalSources] configuration error : [{0}] {1}",
	// ExternalSourcesDialog[0], ExternalSourceDialog[1]
"5160=[WebCommonConfig] configuration error : [{0}] {1}",
	// WebCommonDialog's compose
"5161=[RestartCommand] Context Group Name must be specified",
	// RestartCommand's getCommandStr : No parameter
"5162=[ThreadPoolDialog] Integer-type config value setting error : {0}",
	// ThreadPoolDialog's setDataToTable : e(Exception)
"5163=[WebContainer-WebT] Group ID must be specified",
	// WebContainer's setDataToTable : No parameter
"5164=[WebContainer-WebT] Tmax Address must be specified",
	// WebContainer's setDataToTable : No parameter
"5165=[WebContainer-WebT] Tmax Port must be specified",
	// WebContainer's setDataToTable : No parameter
"5166=[WebContainer-WebT] Tmax Capacity must be specified ",
	// WebContainer's setDataToTable : No parameter
"5167=[WebContainer-StartupClass] Startup Method must be set",
	// StartupDialog's getTableData : No parameter
"5168=[WebContainer-ShutdownClass] Shutdown Method must be set",
	// StartupDialog's getTableData : No parameter
"5169=[JeusSystem-SecurityInfo] SecurityRealmType has changed : rebooting JEUS system required!",
	// CentralDescriptor becomeConsistent()
"5170=[WebContainer] configuration error: [{0}] {1}",
	//ContainerMain's setDataToTable : No parameter
"5171=[WebContainer-WebT] At least one WebT Connection Group must be set",
	// WebContainer's setDataToTable : No parameter
"5172=[WebContainer-DBConnPool] configuration error : [{0}] {1}",
	// DBConnPoolDialog
"5173=[WebContainer-ActiveManagement] configuration error : [{0}] {1}",
	// ActiveManagement[0], ActiveManagement[1]
"5174=[JeusSystem-EmailNotification] {0} field must be set",
	//EmailConfig's Class Constructor : No parameter
"5175=[EJBMain-EmailNotification] {0} field must be set",
	//EmailDescriptor's Constructor : No param
"5176=[JeusSystem-NodeConfig] EmailNotification : {0} field must be set",
	//NodeNotificationType's Getter & Setter Method : No parameter
"5177=[JeusSystem-SessionManagement] Resolution field must be integer-type",
	//SessionManageConfig's Getter & Setter Method : No parameter
"5178=[JeusSystem-EngineContainer] {0} field must be integer-type",
	//EngineContainerType's Getter & Setter Method : No parameter
"5180=[WebDefaultContext] configuration error : [{0}] {1}",
	//WebDefGeneral's compose
"5181=[WebDefaultContext] The Load on Startup field must be integer-type value",
	//DefGeneralType's : no parameter
"5182=[WebDefaultContext] The Servlet Root field must be specified ",
	//DefGeneralType's : no parameter
"5183=[WebDefaultContext] The URL Pattern field must be specified",
	//DefGeneralType's : no parameter
"5200=[JMSConfig] configuration error : [{0}] {1}",
	// JMSMainDialog's compose method
"5201=[JMSConfig-DatabaseConfig] configuration error : [{0}] {1}",
	// JMSMainDialog's compose method
"5202=[JMSConfig] Integer-type config value setting error : {0}",
	// JMSMainDialog's setDataToTable method
"5203=[JMSConfig] Mandatory config value setting error : {0}",
	// JMSMainDialog's setDataToTable method
"5204=[JMSConfig] If Error Log is 'user specified file', [Error File Name] field must be specified",
	// JMSMainDialog's setDataToTable method
"5205=[Datasource Config] Integer-type config value setting error : {0}",
	// DatabaseConfig's ResourceConfig getDataType method
"5206=[Datasource Config] Long-type config value setting error : {0}",
	// DatabaseConfig's ResourceConfig getDataType method
"5207=[Datasource Config] Mandatory config value setting error : {0}",
	// DatabaseConfig's ResourceConfig getDataType method
"5208=[JMSConfig-Destination] Name field must be set",
	// JMSMainDialog's setDataToTable method
"5209=[JMSConfig-Destination] JNDI Name field must be set",
	// JMSMainDialog's getConfiguredDest method
"5210=[JMSConfig] field setting error : {0}",
	// JMS Type's setter, getter method
"5211=[JMSConfig] If Access Log is 'user specified file', [Access File Name] field must be specified",
	// JMSMainDialog's setDataToTable method
"5220=[SecurityConfig] configuration error : [{0}] {1}",
	// SecurityConfig's compose method
"5221=[SecurityConfig] Default User Value can not be edited",
	// SecurityConfig's editUser method
"5222=[SecurityConfig] Default Group Value can not be edited",
	// SecurityConfig's editGroup method
"5223=[SecurityConfig] Default User Value already exist",
	// SecurityConfig's getDefPanelInfo method
"5224=[SecurityConfig] Password should be longer than 6 characters",
	// SecurityConfig's checkList method
"5225=[SecurityConfig] Register the role name first : {0}",
	// SecurityConfig's setACL method
"5226=[SecurityConfig] Default Group Value already exist",
	// SecurityConfig's getDefPanelInfo method
"5227=[GroupDialog] Group Name field must be specified",
	// GroupDialog's getGroup method
"5228=[UserDailog] User Name field must be specified",
	// UserDailog's getUser method
"5229=[UserDialog] Password field must be specified",
	// UserDialog's getUser method
"5230=[ACLDialog] Resource Type field must be set",
	// ACLDialog's getACL method
"5231=[ACLDialog] Resource Name field must be set",
	// ACLDialog's getACL method
"5232=[ACLDialog] Resource Action field must be set",
	// ACLDialog's getACL method
"5240=[Login] Login Error : password mismatch for {0}",
	// Login's passwordCheck method
"5241=[Login] Login Error : authorize failure for {0}",
	// Login's passwordCheck method
		//@ADMIN TOOL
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
"5500={0}",
//@TRANSACTION
//6000 ~6050 : Transaction manager stuff
"6001=[CheckPointer] checkpointing failed",
"6002=[CommitResponseCollector] timeout",
"6003=[Coordinator] {0} : a coordinator resource registered {1}",	// xid, xares
"6004=[Coordinator] {0} : a local resource registered {1}",	// xid, res
"6005=[Coordinator] {0} : a synchronization registered",	// xid
"6006=[Coordinator] {0} : activeTimeout",	// xid
"6007=[Coordinator] fail to beforeCommit({0}, {1})",	// xid, res
"6008=[Coordinator] {0} : beforeCompletion",	// xid
"6009=[Coordinator] fail to send prepare({0}, {1}) to {2}",	// xid, entry, to
"6010=[Coordinator] fail to receive prepareResponse({0}, {1})",	// xid, from
"6011=[Coordinator] fail to prepare({0}, {1})",	// xid, entry
"6012=[Coordinator] {0} : prepare result({1})",	// xid, prepare
"6013=[Coordinator] {0} : preparedTimeout",	// xid
"6014=[Coordinator] fail to send commit({0}, {1}) to {2}",	// xid, entry, to
"6015=[Coordinator] fail to receive commitResponse({0}, {1})",	// xid, from
"6016=[Coordinator] fail to commit({0}, {1})",	// xid, entry
"6017=[Coordinator] {0} : commit({1})",	// xid, commit
"6018=[Coordinator] fail to send rollback({0}, {1}) to {2}",	// xid, entry, to
"6019=[Coordinator] fail to rollback({0}, {1})",	// xid, entry
"6020=[Coordinator] {0} : rollback",	// xid
"6021=[Coordinator] fail to send commit({0}, {1}) to {2}",	// xid, entry. to
"6022=[Coordinator] fail to receive commitResponse({0}, {1})",	// xid, from
"6023=[Coordinator] fail to 1Pcommit({0}, {1})",	// xid, entry
"6024=[Coordinator] {0} : onePhaseCommit({1})",	// xid, 1pc
"6025=[Coordinator] fail to afterCommit({0}, {1})",	// xid, res
"6026=[Coordinator] {0} : afterCompletion",	// xid
"6027=[Coordinator] problem in setGlobalDecision()",
"6028=[Coordinator] fail to log a done message",
"6029=[Coordinator] {0} : destroyed",	// xid
"6030=[LocalResource] during prepare {0}",	// xid
"6031=[LocalResource] during commit {0}",	// xid
"6032=[LocalResource] during rollback {0}",	// xid
"6033=[LocalResource] during onePhaseCommit {0}",	// xid
"6034=[LogManager] fail to initialize LogManager",
"6035=[LogManager] log information currupted",
"6036=[LogManager] DS log information currupted",
"6037=[LogManager] fail to read log files",
"6038=[LogManager] DS info is currepted",
"6039=[LogManager] fail to read DS log",
"6040=[LogManager] fail to start LogManager",
"6041=[LogManager] LogManager started",
"6042=[LogManager] fail to open log file",
"6043=[LogManager] fail to open DS log file",	// e.getMessage()
"6044=[LogManager] fail to log DataSource",	// xares
"6045=[LogManager] log manager is closed",
"6046=[LogManager] fail to write a log",
"6047=[LogManager] fail to remove {0} at close",	// file
"6048=[OnePCommitResponseCollector] timeout",
"6049=[PrepareResponseCollector] timeout",
"6050=[RecoveryCollector] timeout",
"6051=[RegistrationChecker] timeout",
"6052=[RootCoordinatorProxy] {0} : prepare start at sub coordinator",	// gtid
"6053=[RootCoordinatorProxy] fail to get a link to {0}",	// from
"6054=[RootCoordinatorProxy] {0} : commit start at sub coordinator",	// gtid
"6055=[RootCoordinatorProxy] {0} : rollback start at sub coordinator",	// gtid
"6056=[RootCoordinatorProxy] {0} : onePhaseCommit start at sub coordinator",	// gtid
//6057~6105 // sub coordinator stuff
"6057=[SubCoordinatorProxy] no corresponding root for {0}",	// gtid
"6058=[SubCoordinatorProxy] {0} : sub coordinator for LTID {1} is registered",	// gtid
"6059=[SubCoordinatorProxy] fail to get a link to {0}",	// from
"6060=[Terminator] the current thread is associated with no transaction",
"6061=[Terminator] {0} : commit starts",	// gtid
"6062=[Terminator] global decision of {0} is {1}",	// xid
"6063=[Terminator] {0} : rollback starts",	// gtid
//6064~6097 transaction link stuff
"6064=[TMLink] try to make a link to {0}",	// to
"6065=[TMLink] fail to make a socket",
"6066=[TMLink] a trial to make a link failed. EOF",
"6067=[TMLink] link request to {0} is dropped",	// from
"6068=[TMLink] link is made to {0}",	// to
"6069=[TMLink] fail to connect to {0}",	// to
"6070=[TMLink] fail to receive a link",
"6071=[TMLink] link requested by {0} is dropped",	// from
"6072=[TMLink] fail to get a TMServer ID",
"6073=[TMLink] link is made by {0}",	// from
"6074=[TMLink] a link to {0} closed by error",	// to
"6075=[TMLink] fail to send registerResource({0}) to {1}",	// xid, to
"6076=[TMLink] fail to send prepare({0}) to {1}",	// xid, to
"6077=[TMLink] fail to send prepareResponse({0}, {1}) to {2}",	// to, xid, to
"6078=[TMLink] fail to send replayCompletion({0}, {1}) to {2}",	// xid, status, to
"6079=[TMLink] fail to send replayCompletionResponse({0}, {1}) to {2}",	// to, xid, to
"6080=[TMLink] fail to send commit({0}) to {1}",	// xid, to
"6081=[TMLink] fail to send commitResponse({0}) to {1}",	// xid, to
"6082=[TMLink] fail to send rollback({0}) to {1}",	// xid, to
"6083=[TMLink] fail to send onePhaseCommit({0}) to {1}",	// xid, to
"6084=[TMLink] fail to send onePhaseCommit({0}) to {1}",	// xid, to
"6085=[TMLink] a link to {0} closed",	// to
//6086~6097 link manager
"6086=[TMLinkManager] fail to initiate TMLinkManager [{0}]",	// portnum
"6087=[TMLinkManager] accept thread is started",
"6088=[TMLinkManager] fail to start a TMLink",
"6089=[TMLinkManager] fail to make connection",
//6091~6139 TM Server et al
"6091=[TMServer] fail to initialize TMServer",	// cause
"6092=[TMServer] TMServer initiated",
"6093=[TMServer] a problem in shutdown",
"6094=[TMServer] TMServer shutdowned",
"6095=[TMServer] a problem in recovering {0} : {1} ",	// registered, xid
"6096=[TMServer] fail to send replay_completion while recovering remote {0}",	// xid
"6097=[TMServer] a problem in recovering with {0}",	// registered
"6098=[TMServer] fail to get a global decision for {0}",	// xid
"6099=[TMServer] a problem in recovering {0} : {1} ",	// registered, xid
"6100=[TMserver] fail to remove {0}",	// file
"6101=[TMServer] a problem in Transaction Manager recovery",
"6102=[TMServer] Nested Transaction is not supported",
"6103=[TMServer] a coordinator created {0}",	// xid
"6104=[TMServer] a transaction propagation in the same TM {0}",	// gtid
"6105=[TMServer] a sub coordinator created {0}",	// gtid
"6106=[TMServer] a transaction re-propagated {0}",	// gtid
"6107=[TMServer] {0} datasource registered",	// pkey
"6108=[RecoveryThread] recovery started",
"6109=[RecoveryThread] a problem in recovering",
"6110=[RecoveryThread] recovery done successfully",
"6111=[TMTimer] a problem in activeTimeout()",
"6112=[TMTimer] a problem in preparedTimeout()",
"6113=[TransactionImpl] commit() to a null transaction",
"6114=[TransactionImpl] delistResource() to a null transaction",
"6115=[TransactionImpl] this XAResource is not associated with any transaction",
"6116=[TransactionImpl] during delistResource {0}",	// xares
"6117=[TransactionImpl] enlistResource() to a null transaction",
"6118=[TransactionImpl] transaction is rollback only",
"6119=[TransactionImpl] fail to change to OracleXid",	// e
"6120=[TransactionImpl] fail to start XAResource",	// xaerrcode
"6121=[TransactionImpl] getStatus() to a null transaction",
"6122=[TransactionImpl] registerSynchronization() to a null transaction",
"6123=[TransactionImpl] rollback() to a null transaction",
"6124=[TransactionImpl] setRollbackOnly() to a null transaction",
"6125=[TransactionImpl] a XAResource with Local TX optimization is registered",
"6126=[TransactionManagerImpl] the current thread is associated with no transaction",
"6127=[TransactionManagerImpl] there's no corresponding Coordinator",
"6128=[TransactionManagerImpl] the current thread is associated with no transaction",
"6129=[TransactionManagerImpl] tout must be 0 or positive value",
"6130=[UserTransactionImpl] the current thread is associated with no transaction",
"6131=[UserTransactionImpl] tout must be 0 or positive value",
//6132~6142 worker begin
"6132=[Worker] registerResource({0},{1})",	// xid, from
"6133=[Worker] prepare({0})",	// xid
"6134=[Worker] prepareResponse({0},{1})",	// xid, from
"6135=[Worker] replayCompletion({0},{1})",	// xid, status
"6136=[Worker] replayCompletionResponse({0},{1},{2})",	// xid, status, succeeded
"6137=[Worker] commit({0})",	// xid
"6138=[Worker] commitResponse({0}, true)",	// xid
"6139=[Worker] rollback({0})",	// xid
"6140=[Worker] onePhaseCommit({0})",	// xid
"6141=[Worker] closeLink from {0}",	// from
"6142=[Worker] onePhaseCommitResponse({0},{1})",	// xid, from
//6143-6164 : worker pool stuff
"6143=[WorkerPool] Transaction Manager is shutdowned",
"6144=[TransactionManagerDescriptor] Invalid TMMin : {0}",	// tmMin
"6145=[TransactionManagerDescriptor] Invalid TMMax : {0}",	// tmMax
"6146=[TransactionManagerDescriptor] Invalid TMStep : {0}",	// tmStep
"6147=[TransactionManagerDescriptor] Invalid tmResizingPeriod : {0}",	// tmResizingPeriod
"6148=[TransactionManagerDescriptor] Invalid tmActiveTO : {0}",	// tmActiveTO
"6149=[TransactionManagerDescriptor] Invalid tmPrepareTO : {0}",	// tmPrepareTO
"6150=[TransactionManagerDescriptor] Invalid tmPreparedTO : {0}",	// tmPreparedTO
"6151=[TransactionManagerDescriptor] Invalid tmCommitTO : {0}",	// tmCommitTO
"6152=[TransactionManagerDescriptor] Invalid tmRecoveryTO : {0}",	// tmRecoveryTO
"6153=[TransactionManagerDescriptor] Invalid tmUncompletedTO : {0}",	// tmUncompletedTO
"6154=[TransactionManagerDescriptor] Invalid tmCapacity : {0}",	// tmCapacity
"6155=[TransactionManagerImpl] current thread is not associated with a transaction",
"6156=[RecoveryThread] a problem in resync procedure",
"6157=[RecoveryThread] Transaction Manager is already in recovery. XADataSource recovery request is ignored",
"6158=[TMServer] a problem in XADataSource recovery",
"6159=[TransactionImpl] a LocalXAConnection is reused in [{0}]",	// gtrid
"6160=[TMServer] [{0}] is in prepared state, but there's global decision information for it in system",	// gxid
"6161=[TMLink] fail to send remoteCommit({0}) to {1}",	// xid, from
"6162=[TMLink] fail to send remoteTMServerResponse({0}) to {1}",	// tmId, from
"6163=[Worker] remoteCommit({0})",	// xid
"6164=[Worker] remoteTMServerResponse({0})",	// tmId
//6165~6168 client container stuff
"6165=[TMClientProxy] a problem in remoteCommit({0})",	// xid
"6166=[ClientTransactionManagerImpl] the current thread is associated with no transaction",
"6167=[ClientTransactionManagerImpl] tout must be 0 or positive value",
"6168=[RemoteGTID] a problem during activeTimeout({0})",	// man
//6169~6192 TMClient stuff
"6169=[TMClient] TMClient initialization failed",	// tmmin, tmmax
"6170=[TMClient] TMClient initailized",
"6171=[TMClient] Nested Transaction is not supported",
"6172=[TMClient] a coordinator created {0}",	// gtid
"6173=[TMClient] the thread is not associated with a transaction",
"6174=[TMClient] a problem during commit({0})",	// xid
"6175=[TMClient] a problem during rollback({0})",	// xid
"6176=[TMLinkManager] fail to get available port",
"6177=[RegResponseCollector] fail to register SubCoordinator",
"6178=[TMLink] fail to send registered({0}) to {1}",	// xid, from
"6179=[Worker] registered({0})",	// xid
"6180=[Coordinator] {0} : fail to send registered message to {1}",	// xid, to
"6181=[LocalXAResourceWrapper] end() called",
"6182=[LocalXAResourceWrapper] forget() called",
"6183=[LocalXAResourceWrapper] getTransactionTimeout() is not supported",
"6184=[LocalXAResourceWrapper] isSameRM() called",
"6185=[LocalXAResourceWrapper] prepare() called",
"6186=[LocalXAResourceWrapper] recover() called",
"6187=[LocalXAResourceWrapper] setTransactionTimeout() is not supported",
"6188=[LocalXAResourceWrapper] start() called",
"6189=[TMLink] TMLink is closed by peer(EOF)",
"6190=[TMServer] fail to get XAResource for ({0})",	// pkey
//6191~ TM Controller stuff
"6191=[TMController] fail to initailize Logger",
"6192=[TMController] tmadmin [ | -verbose] [engine container name] [ | node name]",
"6193=[TMController] fail to connect to {0}",	// node
"6194=[TMController] fail to get stdin",
"6195=[TMController] Jeus 3.0 Transaction Manager Controller",
"6196=[TMController] Login : ",
"6197=[TMController] a problem in login name",
"6198=[TMController] Invalid Login Name",
"6199=[TMController] Password : ",
"6200=[TMController] {0} is not authorized to use dbpooladmin",	// userid
"6201=[TMController] a problem in checking security for {0}",	// userid
"6202=[TMController] Invalid Engine Container Name",
"6203=[TMController] Improper command",
"6204=[TMController] Invalid command : {0}",	// command
"6205=[TMController] syntex error",
"6206=[TMController] A problem in handling request",	// Throwable
"6207=[TMController] fail to get a command : [{0}]",	// command
"6208=[TMController] {0} is not in a proper form",	// path
"6209=[TMController] type must be sql or jms ({0})",	// name
"6210=tmadmin command",
"6211= - resync [sql|jms] [export name] : recover the XAResource with the export name",
"6212=    ex> resync sql mydbpool -> recover uncompleted transaction branches in mydbpool",
"6213=[ExternalTransactionManager] fail to begin a transaction [{0}]",	// e
"6214=[ExternalTransactionManager] there is no such transaction [{0}]",	// xid
"6215=[ExternalTransactionManager] prepare started [{0}]",	// xid
"6216=[ExternalTransactionManager] result of prepare() of {0} is {1}",	// res, result
"6217=[ExternalTransactionManager] fail to begin a transaction [{0}]",	// xa
"6218=[ExternalTransactionManager] fail to commit a transaction [{0}]",	// xa
"6219=[ExternalTransactionManager] rollback started [{0}]",	// xa
"6220=[ExternalTransactionManager] fail to rollback a transaction [{0}]",	// xa
"6234=[Coordinator] {0} : fail to register sub-coordinator to root coordinator",	// gtid
		//@JNDI
"7000=[JNSServer] JEUS Naming Server ver 3.0  2001/08/14",
"7001=Invalid User Principal or Credential",
"7002=Naming Server is not avail.",
"7003=Cannot bind empty name.",
"7004=Can't force to be Context which is not Context.",
"7005=Name ({0}) not found.",	// name(StringUtil.format())
"7006=Name ({0}) is not empty.",	// name(StringUtil.format())
"7007=Name ({0}) is not a context.",	// name(StringUtil.format())
"7008=Cannot rebind empty name",
"7009=Exception occured when initializing Jeus Naming Server : {0}",	// e.getClass().getName()
"7010=Exception occured when authenticating : {0}",	// e.getClass().getName()
"7011=Invalid User Principal or Credential.",
"7012=[DynamicLinkRef] There is no available link.",
"7013=[DynamicLinkRef] DynamicLinkRef should be dereferenced only in JNSLocal.",
"7014=[DynamicLinkRef] fail to get LinkName",
"7020=JNDI Response Timeout (Name Server busy or in problem)",
"7021=[JNSLocal_] <<RECEIVER : CLASS NOT FOUND>>",
"7022=[JNSLocal_] <<RECEIVER : IOException>>",
"7023=[JNSLocal_] <<RECEIVER : Exception>>",
"7024=[JNSLocal.MessageSender] Problem in connection to Name Server.",
"7025=Connect Duration value should be a number.",
"7026=Resolution value cannot be smaller than 0.",
"7027=Resolution value should be a number.",
"7028=Connect Timeout value should be a number.",
"7029=Connect Timeout value cannot be smaller than 0.",
"7030=[JNSLocal_] Failed to get ThreadPool Configuration.",
"7031=MinPoolSize value cannot be smaller than 0.",
"7032=MaxPoolSize value should be larger than 0.",
"7033=MinPoolSize value cannot be larger than MaxPoolSize value.",
"7034=Increasing Step value cannot be smaller than 0.",
"7035=Resizing Period value should be larger than 0.",
"7036=[JNSLocal_] Error occured while trying to stop Local Server.",
"7037=[JNSLocal_] Failed to initiate JEUS Naming Server.",
"7038=Name {0} already bound.",	// String Name
"7039=Can't rebind global binding {0} in local.",	// String Name
"7040=Can't unbind global binding {0} in local.",	// String Name
"7041=Can't rename global binding {0} in local",	// String Name
"7042=[JNSLocal_] Unknown host {0}",	// String Host Name
"7043=[JNSLocal_] Connection Timeout to JNSServer {0}",	// String Host Name
"7060=[JNSServer] Fail to start CosNaming Server",
"7061=[JNSServer] Failed to initiate JEUS Naming Server.",
"7062=[JNSServer] Unknown host {0}",	// String Host Name
"7063=[JNSServer] Connection Timeout to JNSServer {0}",	// String Host Name
"7101=[JNDI.CONTEXT] BIND ({0})",	// fullname
"7102=[JNDI.CONTEXT] LIST ({0})",	// fullname
"7103=[JNDI.CONTEXT] LISTBINDINGS ({0}) ",	// fullname
"7104=[JNDI.CONTEXT] LOOKUP ({0})",	// fullname
"7105=[JNDI.CONTEXT] LOOKUPLINK ({0})",	// fullname
"7106=[JNDI.CONTEXT] REBIND ({0})",	// fullname
"7107=[JNDI.CONTEXT] RENAME ({0}->{1})",	// fullname
"7108=[JNDI.CONTEXT] UNBIND ({0})",	// fullname
"7109=[JNDI.CONTEXT] GET_ATTRS ({0})",	// fullname
"7110=[JNDI.CONTEXT] MOD_ATTRS ({0})",	// fullname
"7111=[JNDI.CONTEXT] SEARCH ({0})",	// fullname
"7112=[JNDI.CONTEXT] GET_SCHEMA ({0})",	// fullname
"7113=[JNDI.CONTEXT] GET_SCHEMA_CLASS_DEF ({0})",	// fullname
"7114=[JNDI.CONTEXT] ADD_LISTENER ({0})",	// fullname
"7115=[JNDI.CONTEXT] REMOVE_LISTENER",
"7201=[JNSLocal_] Connection Closed : {0}",	// String Host Name
"7202=[JNSLocal_] Connection Closed : {0} : {1}",	// String Host Name, JNSResponse Magic
"7203=[JNSLocal_] Disconnecting from JNSServer...",
"7204=[JNSLocal_] Initializing...",
"7205=[JNSLocal_] Successfully initialized.",
"7206=[JNSLocal_] Starting.....",
"7207=[JNSLocal_] Successfully started. (ID {0})",	// String IP
"7208=[JNSLocal_] Failed to start JEUS Naming Server",
"7209=[JNSLocal_] Stopping.....",
"7210=[JNSLocal_] Successfully stopped.",
"7211=[JNSLocal_] Clearing Sync Table (NOT_AVAIL).",
"7212=[JNSLocal_] Error occurred when stop Local Name Server.",
"7213=[JNSLocal_] Reconnecting..... (ID {0})",	// String IP
"7214=[JNSLocal_] Successfully Reconnected. (ID {0})",	// String IP
"7215=[JNSLocal_] Failed to reconnect to JEUS Naming Server",
"7216=[JNSLocal_] Try to connect to {0}",	// String Host Name
"7217=[JNSLocal_] Connected to JNSServer {0}",	// String Host Name
"7218=[JNSLocal_] Try again to connect to {0}",	// String Host Name
"7219=[JNSLocal_] Try to reconnect to {0}",	// String Host Name
"7220=[JNSLocal_] Reconnected to JNSServer {0}",	// String Host Name
"7221=[JNSLocal_] Try again to reconnect to {0}",	// String Host Name
"7301=[JNSServer] Initializing...",
"7302=[JNSServer] Successfully initialized.",
"7303=[JNSServer] Exporting JEUS Naming Server...",
"7304=[JNSServer] handling cluster node .... : [{0}] {1}",	// Key, Obj
"7305=[JNSServer] fail to initiate connection to {0}",	// node name
"7306=[JNSServer] will try to connect {0} later...",	// node name
"7307=[JNSServer] Successfully exported.",
"7308=[JNSServer]  ----------------------------------------",
"7309=[JNSServer] Unexporting...",
"7310=[JNSServer] Successfully Unexported.",
"7311=[JNSServer] Resurrect Event Occurred : {0}",	// node name
"7312=[JNSServer] Failed to connect to resurrected node : {0}",	// node name
"7313=[JNSServer] CosNaming exporting...",
"7314=[JNSServer] Problem occurred when starting CosNaming Server.",
"7315=[JNSServer] Successfully CosNaming Exported.",
"7316=[JNSServer] Fail to start CosNaming Server. Check if tnameserv is alive!",
"7317=[JNSServer] Fail to destroy acceptor.",
"7318=[JNSServer] Error Occured when accept socket : {0}",	// e
"7319=[JNSServer] Invalid Connection (Magic number is wrong) : {0}",	// Host Name
"7320=[JNSServer] <ACCEPT> JNSServer : {0}",	// Host Name
"7321=[JNSServer] Fail to handle new JNSServer : {0}",	// HostName
"7322=[JNSServer] <ACCEPT> Local server : {0}",	// Host Name
"7323=[JNSServer] <ACCEPT> Local server (reconnect) : {0}",	// Host Name
"7324=[JNSServer] <ACCEPT> Error when accept connection : {0}",	// Host Name
"7325=[JNSServer] Starting to REPLICATE bindings to new JNSServer.",
"7326=[JNSServer] Finish replicating bindings to new JNSServer.",
"7327=[JNSServer] Try to connect to  : {0}",	// Host Name
"7328=[JNSServer] Connected to JNSServer : {0}",	// Host Name
"7329=[JNSServer] Try again to connect to {0}",	// Host Name
"7330=[JNSServer] Fail to connect to {0}",	// Host Name
"7331=[JNSServer] Connection already established",
"7332=[JNSServer] Connection Closed : {0}",	// Host Name
"7333=[JNSServer] <<RECEIVER : IOException>> : {0}",	// Exception e
"7334=[JNSServer] <<RECEIVER : Exception>> : {0} : {1}",	// Host Name, Exception e
"7335=[JNSServer] Error on Fetch MsgID {0}",	// Throwable e
"7336=[JNSServer] Stream Closed : {0}",	// Host Name
"7337=[JNSServer] Unknown Error",
"7338=[JNSServer] <<RECEIVER : CLASS NOT FOUND>> : {0}",	// Host Name
"7339=[JNSServer] Fail to bind with {0} port",	// Host Port
"7401=[JNDIServerDescriptor] invalid Naming Server Resolution : {0}",	// type
"7402=[JNDIServerDescriptor] invalid Naming Server Service Pool Period : {0}",	// type
"7403=[JNDIServerDescriptor] invalid Naming Server Service Pool Min : {0}",	// type
"7404=[JNDIServerDescriptor] invalid Naming Server Service Pool Max : {0}",	// type
"7405=[JNDIServerDescriptor] invalid Naming Server Service Pool Step : {0}",	// type
"7406=[JNDIServerDescriptor] invalid Naming Server Manage Pool Period : {0}",	// type
"7407=[JNDIServerDescriptor] invalid Naming Server Manage  Pool Min : {0}",	// type
"7408=[JNDIServerDescriptor] invalid Naming Server Manage Pool Max : {0}",	// type
"7409=[JNDIServerDescriptor] invalid Naming Server Manage Pool Step : {0}",	// type
"7410=[JNDIServerDescriptor] invalid Naming Server Buffer Size : {0}",	// type
"7411=[JNDIServerDescriptor] invalid Naming Server BackLog Size : {0}",	// type
		// SecurityManager
"8000=[JeusSecurityManager]",
"8001=[JeusSecurityManager] jeus.home must be set",
"8002=[JeusSecurityManager] Can't initialize Serializer",
"8003=[JeusSecurityManager] Can't get Hostname",
"8004=[JeusSecurityManager] Config file (JeusMain.xml) does not exist",
"8005=[JeusSecurityManager] {0}",	// extcmd
"8006=[JeusSecurityManager] Initialization Failed : {0}",	// getClass
"8007=[JeusSecurityManager] Set Security On",
"8008=[JeusSecurityManager] Set Security Off",
"8009=[JeusSecurityManager] User Not Authenticated (Invalid Password)",
"8010=[JeusSecurityManager] User {0} Login",	// name
"8011=[JeusSecurityManager] Run As {0}",	// name
"8012=[JeusSecurityManager] User Logout",
"8013=[JeusSecurityManager] Broadcast: {0}",	// msg
"8014=[JeusSecurityManager] Add User {0}",	// username
"8015=[JeusSecurityManager] Set User Password {0}",	// username
"8016=[JeusSecurityManager] Delete User {0}",	// username
"8017=[JeusSecurityManager] Add Group {0}",	// groupname
"8018=[JeusSecurityManager] Assign User Group {0} -> {1}",	// user, group
"8019=[JeusSecurityManager] Unassign User Group {0} -x- {1}",	// user, group
"8020=[JeusSecurityManager] Delete Group {0}",	// groupname
"8021=[JeusSecurityManager] Add Role {0} {1}",	// rolename, description
"8022=[JeusSecurityManager] Set Role Description {0} {1}",	// rolename, description
"8023=[JeusSecurityManager] Assign Role {0} -> {1}",	// rolename, principal
"8024=[JeusSecurityManager] Unassign Role {0} -x- {1}",	// rolename, principal
"8025=[JeusSecurityManager] Delete Role {0}",	// rolename
"8026=[JeusSecurityManager] Protect Resource {0}",	// resource
"8027=[JeusSecurityManager] Unprotect Resource {0}",	// resource
"8028=[JeusSecurityManager] Grant Role {0} -> {1}",	// resource, rolename
"8029=[JeusSecurityManager] Deny Role {0} -> {1}",	// resource, rolename
"8030=[JSMFetchThread] {0}",	// emsg
//local
"8031=[LocalSecurityService] Loading File Realm from {0}",	// baseDir
"8032=[LocalSecurityService] Error Loading {0} in config directory : {1}",	// filename, emsg
"8033=[LocalSecurityService] JEUS Security Realm Initialized",
"8034=[LocalSecurityService] Loading File Realm from {0}",	// baseDir
"8035=[LocalSecurityService] Error Loading realm data from DB : {0}",	// emsg
"8036=[LocalSecurityService] Authorizing principal {0} for resource {1} succeeded",	// principal, resource
"8037=[LocalSecurityService] Authorizing principal {0} for resource {1} failed",	// principal, resource
"8038=[LocalSecurityService] Password length should be at least 7",
"8039=[LocalSecurityService] User {0} already exists",	// username
"8040=[LocalSecurityService] Default User Information cannot be changed",	// username
"8041=[LocalSecurityService] User {0} doesn't exist",	// username
"8042=[LocalSecurityService] Group {0} already exists",	// groupname
"8043=[LocalSecurityService] Default Group Information cannot be changed",	// groupname
"8044=[LocalSecurityService] Group {0} doesn't exist",	// groupname
"8045=[LocalSecurityService] Group {0} isn't empty",	// groupname
"8046=[LocalSecurityService] Role {0} already exists",	// rolename
"8047=[LocalSecurityService] Default Role Information cannot be changed",	// rolename
"8048=[LocalSecurityService] Role {0} doesn't exist",	// rolename
"8049=[LocalSecurityService] Link RoleRef:{0} -> Role:{1}",	// rolenameref, rolename
"8050=[LocalSecurityService] RoleRef {0} already exists",	// rolenameref
"8051=[LocalSecurityService] Unink RoleRef:{0}",	// rolenameref
"8052=[LocalSecurityService] RoleRef {0} doesn't exist",	// rolenameref
"8053=[LocalSecurityService] Resource {0} isn't under protection",	// resource
"8054=[LocalSecurityService] Saving File Realm in {0}",	// baseDir
"8055=[LocalSecurityService] Error Saving File Realm in {0}: {1}",	// baseDir, cause
"8056=[LocalSecurityService] Saving DB Realm in {0}",	// name
"8057=[LocalSecurityService] Error Saving DB Realm in {0}: {1}",	// name, cause
//remote
"8058=[RemoteSecurityService] Not initialized: call installRemoteJSM( nodename ) first",
"8059=[RemoteSecurityService] Try to connect {0}",	// String Host Name
"8060=[RemoteSecurityService] Unknown host {0}",	// String Host Name
"8061=[RemoteSecurityService] Connection Timeout to Remote Security Provider {0}",	// String Host Name
"8062=[RemoteSecurityService] Cannot connect to Remote Security Provider {0}",	// String Host Name
"8063=[RemoteSecurityService] Error occurred in authenticating from JeusRemoteSecurityProvider: {0}",	// msg
"8064=[RemoteSecurityService] This method is not supported in RemoteSecurityService",
//network
"8065=[SecurityNetwork] Beginning connect to caster",
"8066=[SecurityNetwork] Try to connect {0}",	// peer
"8067=[SecurityNetwork] Unknown host {0}",	// peer
"8068=[SecurityNetwork] Connection Timeout to caster {0}",	// peer
"8069=[SecurityNetwork] Cannot connect to caster {0}",	// peer
"8070=[SecurityNetwork] Successfully connected to {0}",	// peer
"8071=[SecurityNetwork] Failed to connect to caster",
"8072=[SecurityNetwork] Beginning disconnecting from caster",
"8073=[SecurityNetwork] Successfully disconnected from caster",
"8074=[SecurityNetwork] Error while broadcasting: {0}",	// msg
//realm
"8075=[Realm] Group {0} has invalid Role {1}",	// group, role
"8076=[Realm] User {0} has invalid Group",	// user
"8077=[Realm] User {0} has invalid Role {1}",	// user, role
"8078=[RoleMap] Principal {0} has invalid Role {1}",	// principal, role
//caster
"8079=[Caster] Caster initializing...",
"8080=[Caster] Caster initialized",
"8081=[Caster] handling cluster node .... : [{0}] {1}",	// Key, Obj
"8082=[Caster] fail to initialize connection to {0}: will try to connect later",	// name
"8083=[Caster] Successfully connected to cluster",
"8084=[Caster] Try to connect {0}",	// String Host Name
"8085=[Caster] Unknown host {0}",	// String Host Name
"8086=[Caster] Cannot connect to caster {0}",	// String Host Name
"8087=[Caster] Try again to connect {0}",	// String Host Name
"8088=[Caster] Successfully connected {0}",	// String Host Name
"8089=[Caster] fail to connect to {0}",	// String Host Name
"8090=[Caster] Failed to connect to resurrect node {0}",	// String Host Name
"8091=[Caster] Successfully disconnected from cluster",
"8092=[Caster] Caster Connection added : {0}",	// String Host Name
"8093=[Caster] Caster Connection removed : {0}",	// String Host Name
"8094=[Caster] JSM Connection added",
"8095=[Caster] JSM Connection removed",
"8096=[Caster] Successfully disconnected JSMs",
"8097=[Caster] Exporting... (port={0})",	// intFormat(StringUtil.format())
"8098=[Caster] Successfully exported",
"8099=[Caster] Unexporting...",
"8100=[Caster] Successfully unexported",
"8101=[Caster] Error processing message code: {0}",	// message
"8102=[CastThread] Broadcasted external message to other casters",
"8103=[CastThread] Broadcasted external message to JSMs",
"8104=[CastThread] Broadcasted internal message to JSMs",
//remotesecurityprovider
"8105=[JeusRemoteSecurityProvider] User {0} authentication failed",	// uname
"8106=[JeusRemoteSecurityProvider] {0}",	// fmt
"8107=[JRSMAcceptThread] Exported Remote Security Provider at port {0}",	// s
"8108=[JRSMAcceptThread] Fail to export Remote Security Provider at port {0}",	// jeusPort
"8109=[JRSMFetchThread] Error in processing execute() : {0}",	// s
//security
"8110=JEUS Security Manager Administration Console",
"8111=Version 3.0",
"8112=userid : ",
"8113=password : ",
"8114=Login failed",
"8115={0} login",	// username
"8116={0} is not authorized",	//username
"8117={0} is not authenticated",	// username
"8118=no permission, system role required",
"8119=Login success",
"8120=Realm information saved",
"8121=Failed to save realm",
"8122=Group : ",
"8123=Role  : ",
"8124=Failed to get information of User:",	// username
"8125=User  : ",
"8126=Failed to get information of Group:",	// groupname
"8127=Description : {0}",	// desc
"8128=Principal   : ",
"8129=Failed to get information of Role:",	// rolename
"8130=Grant Role : ",
"8131=Failed to get information of ACL:",
"8132=User password changed",
"8133=Failed to change password:",	// message
"8134=User added",
"8135=Failed to add user:",	// message
"8136=Group added",
"8137=Failed to add group:",	// message
"8138=Role added",
"8139=Failed to add Role:",	// message
"8140=Resource protection enabled: {0}  ",	// resource
"8141=Failed to protect resource:",	// message
"8142=User deleted",
"8143=Failed to delete user:",	// message
"8144=Group deleted",
"8145=Failed to delete Group:",	// message
"8146=Role deleted",
"8147=Failed to delete Role:",	// message
"8148=Resource unprotected",
"8149=Failed to unprotect Resource:",	// message
"8150=User group assigned",
"8151=Failed to assign user group:",	// message
"8152=User role assigned",
"8153=Failed to assign user role:",	// message
"8154=Group role assigned",
"8155=Failed to assign group role:",	// message
"8156=Role Granted",
"8157=Failed to grant role:",	// message
"8158=User group unassigned",
"8159=Failed to unassign user group:",	// message
"8160=User role unassigned",
"8161=Failed to unassign user role:",	// message
"8162=Group role unassigned",
"8163=Failed to unassign group role:",	// message
"8164=Role Denied",
"8165=Failed to deny role:",	// message
"8166=Unknown command",
"8167=Invalid command usage. type help",
"8168=Failed to initiate JEUS Security Manager Administration Console",
"8169=bye",
"8170=[DBRealmDescriptorConverter] fail to set classloader",
"8171=[DBRealmDescriptorConverter] loading realm information from database...",
"8172=[DBRealmDescriptorConverter] jdbc driver [{0}] not found!",	// driverName
"8173=[DBRealmDescriptorConverter] jdbc driver [{0}] cannot be instantiated!",	// driverName
"8174=[DBRealmDescriptorConverter] {0}",	// s
"8175=[DBRealmDescriptorConverter] Error occurred in loading db realm : {0}",	// e.toString()
"8176=[DBRealmDescriptorConverter] Error occurred in saving db realm : {0}",	// e.toString()
"8177=[DBRealmDescriptorConverter] Error occurred in creating db realm : {0}",	// e.toString()
"8178=[DBRealmDescriptorConverter] Error occurred in dropping db realm : {0}",	// e.toString()
"8179=[JeusSecurityManager] jeus.securityprovider property doesn't specified",
"8180=[JeusRemoteSecurityProvider] Principal {0} authorization failed : {1}",	// uname, host
"8181=[SecurityControl] fail to initialize security manager",
"8182=[SecurityAdmin] fail to initialize security manager",
"8183=[RemoteSecurityService] Error occurred in authorizing from JeusRemoteSecurityProvider: {0}",	// msg
"8184=[LocalSecurityService] 3 continual errors in authenticating user {0}",	// username
"8185=[Resource] Illegal Resource Type",
"8186=[JeusSecurityManager] Unassign Resource from Role {0} -x- {1}",	// resource, role
"8187=[DBRealmDescriptorConverter] add classpath : file://localhost/{0}",	// classpath
"8188=[JSMFetchThread] Error occurred in assigning principal {0} to role {1}",	// e, jcmdmesg
"8189=[JSMFetchThread] Error occurred in adding role {0}",	// e, jcmdmesg
"8190=[SecurityAdmin] jeus.home must be set",
"8191=Role unassigned from resouce ",
"8192=Failed to unassign role from resouce:",
"8193=[JeusSecurityManager] User Not Authenticated (Exception Occured)",
"8194=[LocalRealm] Name {0} is already used for User name",	// groupName
"8195=[LocalRealm] Name {0} is already used for Group name",	// groupName,
"8196=[LocalRealm] Can't assign a group to the same group",
"8197=[UserMap] Group {0} is redundant : causing loop ",	// name
"8198=[JeusSecurityManager] Assign Group Group {0} -> {1}",	// group, subGroup
"8199=[JeusSecurityManager] Unassign Group Group {0} -x- {1}",	// group, subgroup
"8200=[AcceptThread] Error occurred in accepting socket {0} ",	// fg
"8201=[AcceptThread] Fail to export Caster at port {0}",	// jeusPort
"8202=[JeusSecurityManager] fail to reach the security server of {0}",	// node or module
"8204=[JeusSecurityManager] fail to handle {0} : {1}",	// resource or file, message
"8205=[AbstractRoleResourceRealm] fail to connect to the security database {0}",	// url
"8206=[AbstractRoleResourceRealm] fail to load the role and resource maps : {0}",	// message
"8207=[JeusSecurityManager] fail to load the security service class : {0}",	// reason
"8208=[JeusSecurityManager] fail to initialize the security manager with {0}",	// node
"8209=[JeusSecurityManager] fail to get the certificate of {0}",	// aliasname
"8210=[JeusSecurityManager] fail to log in with the certificate",
"8211=[MemoryAuthMap] user {0} is not found",	// user
"8301=[JeusSecurityManager] user {0} already exists",	// username
"8302=[JeusSecurityManager] user {0} does not exist",	// username
"8304=[JeusSecurityManager] fail to change the password of {0}",	// username
"8305=[JeusSecurityManager] group {0} already exists",	// groupname
"8306=[JeusSecurityManager] group {0} does not exist",	// groupname
"8307=[JeusSecurityManager] user {0} is already in group {1}",	// username, groupname
"8308=[JeusSecurityManager] user {0} is not in group {1}",	// username, groupname
"8309=[JeusSecurityManager] group {0} is already in group {1}",	// child, parent
"8310=[JeusSecurityManager] group {0} is not in group {1}",	// child, parent
"8311=[JeusSecurityManager] role {0} already exists",	// rolename
"8312=[JeusSecurityManager] role {0} does not exist",	// rolename
"8313=[JeusSecurityManager] role {0} is in use",	// rolename
"8314=[JeusSecurityManager] {0} is not assigned the role {1}",	// principal, rolename
"8316=[JeusSecurityManager] role reference {0} is already linked to {1}",	// rolerefname, rolename
"8317=[JeusSecurityManager] role reference {0} does not exist",	// rolerefname
"8318=[JeusSecurityManager] resource {0} already exists",	// resource
"8319=[JeusSecurityManager] resource {0} does not exist",	// resource
"8320=[JeusSecurityManager] role {1} is already granted on {0}",	// resource, rolename
"8321=[JeusSecurityManager] role {1} is not granted on {0}",	// resource, rolename
"8322=[SecurityAdmin] the security realm is updated",
"8323=[SecurityAdmin] fail to update the security realm",
"8401=[MemoryRoleMap] role {0} is not found",	// rolename
"8402=[MemoryRoleMap] role reference {0} is not found",	// rolerefname

		//@RAR
"9001=[ConnectionEventListener] an error occur in a connection",
"9003=[ConnectionPool] fail to create a connection pool",
"9004=[ConnectionPool] failed to make a connection pool",
"9005=[ConnectionPool] fail to get XAConnection",
"9006=[ConnectionPool] problem in getDataSourceFromReference",
"9007=[ConnectionPool] fail to get a pooled connection",
"9008=[ConnectionPool] fail to get a disposable connection",
"9009=[ConnectionPool] {0} : enlisted to {1}",
"9010=[ConnectionPool] fail to enlistXAResource()",
"9011=[ConnectionPool] fail to enlistLocalXAResource()",
"9012=[ConnectionPool] {0} : delisted from {1}",
"9013=[ConnectionPool] fail to delistXAResource()",
"9014=[ConnectionPool] this connection pool is disabled",
"9015=[ConnectionPool] a problem in checking a used connection for LOCALXADS",
"9016=[ConnectionPool] a problem in changing a closed connection",
"9017=[ConnectionPoolManager] fail to start the timer",
"9018=[ConnectionPoolManager] fail to register datasource",
"9019=[ConnectionPoolManager] {0} does not exist",
"9020=[ConnectionStore] the connection pool is destroyed",
"9021=[ConnectionStore] timeout during getting a connection",
"9022=[DisposableConnectionEventListener] an error occur in a connection",
"9023=[LocalXAResourceWrapper] 2PC is tried",
"9024=[LocalXAResourceWrapper] commit",
"9025=[LocalXAResourceWrapper] fail to close connection",
"9032=[LocalXAResourceWrapper] rollback",
"9036=[JDBCXAResourceWrapper] commit",
"9037=[JDBCXAResourceWrapper] prepare",
"9038=[JDBCXAResourceWrapper] rollback",
"9040=[DBDSBinder] DBDS binded {0}",	// exportName
"9041=[DBDSBinder] fail to bind DBDS {0}",	// exportName
"9043=[DBDSBinder] a problem in invokeMethod [{0},{1}]",	// prop, value
"9044=[DBDSBindInfo] exportName is not set",
"9045=[DBDSBindInfo] {0} : Vendor is not set",	// exportName
"9046=[DBDSBindInfo] {0} : Unsupported Vendor : {1}",	// exportName, value
"9047=[DBDSBindInfo] {0} : Min must be >= 0 : {1}",	// exportName, min
"9048=[DBDSBindInfo] {0} : Max must be > 0 and Min <= Max : {1}",	// exportName, max
"9049=[DBDSBindInfo] {0} : Step must be > 0 and Step <= Max : {1}",	// exportName, value
"9050=[DBDSBindInfo] {0} : Resizing Period must be >= 0 : {1}",	// exportName, value
"9051=[DBDSBindInfo] {0} : Waiting Time must be >= 0 : {1}",	// exportName, value
"9054=[DataSourceGenerator] DataSourceClassName must be specified",
"9055=[DataSourceGenerator] fail to get DataSource",
"9058=[MSSQLConnection] Connection is closed",
"9059=[MSSQLDataSourceFactory] not supported type : {0}",	// type
"9060=[MSSQLPooledConnection] innerClose()",
"9061=[MSSQLPooledConnection] innerErrorOccurred()",
"9064=[DB2DataSourceWrapperFactory] fail to get DB2DataSource",
"9065=[ConnectionPoolController] fail to initailize Logger",
"9066=[ConnectionPoolController] dbpooladmin [ | -verbose] [engine container name] [ | node name]",
"9067=[ConnectionPoolController] fail to connect to {0}",	// node
"9068=[ConnectionPoolController] fail to get stdin",
"9069=[ConnectionPoolController] Jeus 3.0 DB Connection Pool Controller",
"9070=[ConnectionPoolController] Login : ",
"9071=[ConnectionPoolController] a problem in login name",
"9072=[ConnectionPoolController] Invalid Login Name",
"9073=[ConnectionPoolController] Password : ",
"9074=[ConnectionPoolController] {0} is not authorized to use dbpooladmin",	// userid
"9075=[ConnectionPoolController] a problem in checking security for {0}",	// userid
"9076=[ConnectionPoolController] Invalid Engine Container Name",
"9077=[ConnectionPoolController] Improper command",
"9079=[ConnectionPoolController] Invalid command : {0}",	// command
"9080=[ConnectionPoolController] syntex error",
"9081=[ConnectionPoolController] A problem in handling request",	// Throwable
"9082=[ConnectionPoolController] fail to get a command : [{0}]",	// command
"9083=[ConnectionPoolController] {0} is not in a proper form",	// path
"9084=dbpooladmin command",
"9085= - info : gather informations for connection pools in the engine container",
"9086= - enable [connection pool name] : enable the connection pool",
"9087=    ex> enable mydbpool -> enable mydbpool",
"9088= - disable [connection pool name] : disable the connection pool",
"9089=    ex> disable mydbpool -> disable mydbpool",
"9090= - shrink [connection pool name] : shrink the size of the connection pool by closing idle connections",
"9091=    ex> shrink mydbpool -> shrink mydbpool",
"9094=[ConnectionPoolManager] recovery procedure for [{0}] initiated",	// exportName
"9095=[ConnectionPoolManager] a problem in initiating recovery procedure for [{0}]",	// jdbcname
"9096=[DBConnectionSocketFactoryImpl] fail to get JeusSocketImpl",
"9097= - resync [connection pool name] : resync global transaction statue for the connection pool",
"9098=    ex> resync mydbpool -> recover the status of the global transaction done with mydbpool",
"9099=[ConnectionPoolManager] fail to create a connection pool [{0}]",	// exportName
"9100=[DBDSBindInfo] {0} : DataSource Class Name is not set",	// exportName,
"9101=[XAResourceWrapper] enforceEnd",
"9102=[JDBCXAResourceWrapper] enforceEnd",
"9200=connection pool name : {0}",	// poolName
"9201=min size : {0}",	// min
"9202=max size : {0}",	// max
"9203=current size : {0}",	// size
"9204=idle size : {0}",	// size
"9205=wating : {0}",	// size
"9206=working : {0}",	// size
"9207=[ConnectionPool] a problem during update()",
"9208=type properties",
"9209=input format must be <key> <value>",
"9210=<key> must be user or password ",
"9211= - reconfig [connection pool name] : reconfigurate configuration parameters",
"9212=    ex> reconfig mydbpool -> reconfig mydbpool",
"9213=[BlackboxConnection] Connection is closed",
"9214=[BlackboxDataSourceFactory] not supported type : {0}",	// type
"9215=[BlackboxPooledConnection] innerClose()",
"9216=[BlackboxPooledConnection] innerErrorOccurred()",
"9217=[BlackboxDataSource] fail to load driver class [{0}]",	// stmt
"9218=[ConnectionPool] a problem during getting a connection",
"9226=[AgeTable] this connection is not in age table",
		//@DBPOOLMNGR
"9700=[DBAConnection] [E] fail to get sid and serial number : sessionId = {0}",	// sessionId
"9703=[DBPoolManager] [I] ({0}) DBConnectionPool initialization successful ",	// containerName
"9704=[DBPoolManager] [E] fail to initialize DBConnectionPool[{0}]",	// poolId
"9705=[DBPoolManager] [E] invalid DBConnectionPool ID : {0}",	// poolId
"9706=[Driver] [E] bad url : {0}",	// url
"9707=[Driver] [E] DBConnectionPool ID is null",
"9708=[OwnedDBPool] [I] ({0}:{1}) deleting closed connection",	// containerName and dbName
"9709=[OwnedDBPool] [I] ({0}:{1}) refreshed",	// containerName and dbName
"9710=[OwnedDBPool] [I] ({0}:{1}) getting connectoin : {2} ms",	// containerName and dbName and time
"9711=[OwnedDBPool] [I] ({0}:{1}) creating DB connection successful",	// containerName and dbName
"9712=[OwnedDBPool] [I] ({0}:{1}) put connection into pool",	// containerName and dbName
"9713=[OwnedDBPool] [I] ({0}:{1}) closing active connection start : uri = {2}",	// containerName and dbName and uri
"9714=[OwnedDBPool] [I] ({0}:{1}) {2}, sessionId = {3}",	// containerName and dbName and msg ["closing locked connection"|"duplicated log : skipped"] and sessionId
"9715=[OwnedDBPool] [I] ({0}:{1}) deleting locked connection : sessionId = {2}",	// containerName and dbName and sessionId
"9716=[OwnedDBPool] [I] ({0}:{1}) {2}",	// containerName and dbName and "full connection pool size : abort creating conn"
"9717=[SharedDBPool] [E] ({0}) fail to connect DBAConnection",	// containerName
"9718=[SharedDBPool] [I] ({0}:{1}:{2}) connection(id = {3}) create OK, sessionId = {4}",	// containerName, dbName, port, id, sessionId
"9719=[SharedDBPool] [I] ({0}:{1}:{2}) connection(id = {3}) create OK",	// containerName, dbName, port, id
"9720=[SharedDBPool] [E] ({0}:{1}:{2}) fail to create connection : created = {3}",	// containerName, dbName, port, id
"9721=[SharedDBPool] [I] ({0}:{1}:{2}:{3}) refreshed",	// containerName, dbName, port, id
"9722=[SharedDBPool] [W] ({0}:{1}:{2}:{3}:{4}) get connection (illegal state) : uri = {5}",
	//containerName, dbName, port, id(-1), object, uri
"9724=[SharedDBPool] [W] ({0}:{1}:{2}) put connection({3}) illegal state : {4}",	// containerName, dbName, port, id, debug
"9725=[SharedDBPool] [I] ({0}:{1}:{2}) put connection({3}) : {4}, {5}",
	// containerName, dbName, port, id, uri, release
"9726=[SharedDBPool] [I] ({0}:{1}:{2}) close free connection({3}) success",	// containerName, dbName, port, id
"9727=[SharedDBPool] [E] ({0}:{1}:{2}) fail to close free connection({3}) ",	// containerName, dbName, port, id
"9728=[SharedDBPool] [I] ({0}:{1}:{2}) close active connection({3}) start : uri = {4}",
	// containerName, dbName, port, id, uri
"9729=[SharedDBPool] [I] ({0}:{1}:{2}) close active connection({3}) end : sessionId = {4}, uri = {5}",
	// containerName, dbName, port, id, sessionId, uri
"9730=[SharedDBPool] [E] ({0}:{1}:{2}) fail to delete locked connection({3}) : sessionId = {4}, uri = {5}",
	// containerName, dbName, port, id, sessionId, uri
"9732=[SharedDBPool] [I] ({0}:{1}:{2}) deleting idle connection({3})",	// containerName, dbName, port, id
"9733=[SharedDBPool] [W] ({0}) long active connection({1}) already invalidated : uri = {2}",	// dbName, id, uri
"9734=[SharedDBPool] [I] ({0}) forcely deleted connections = {1}, deleted connections = {2}",	// dbName, forcely, deleted
"9735=[SharedDBPool] [I] ({0}) current connection = {1}, active connections = {2}, free connections = {3}",
	// containerName, conn, active, free
"9736=[SharedDBPool] [E] fail to get DB connection : timeout",
"9738=[DBConnection] [E] fail to close connection({0}) : sessionID = {1}",	// id, sessionId
"9739=[DBConnection] [E] ({0}:{1}) fail to get session ID",	// sessionID, e
"9740=[DBPool] [E] ({0}) fail to get physical connection",	// poolName
"9741=[DBPool] [I] ({0}:{1}) refresh({2} ms). new session ID({3})",	// driverName, url, elapsedTime, sessionID
"9742=[DBPool] [W] ({0}:{1}) refreshing connection canceled due to error",	// driverName, url
"9743=[SharedDBPool] [I] ({0}) DBAConnection connect successful",	// dbName
"9744=[SharedDBPool] [I] ({0}:{1}:{2}) maximum pool size reached. created = {3} ",	// containerName, dbName, portNo, size
"9745=[SharedDBPool] [W] ({0}:{1}:{2}) connection({3}) isClosed exception  ",	// containerName, dbName, portNo, connId
"9746=[SharedDBPool] [W] ({0}:{1}:{2}) put connection({3}) - already released : [{4}] [{5}]",
	// containerName, dbName, portNo, connId, uri, release
"9747=[SharedDBPool] [E] ({0}) exception when increasing connection ",	// dbName
"9748=[SharedDBPool] [I] ({0}) terminated",	// dbName
"9749=[DBPL-9749] [E] not allowed listener-id : {0}",
"9763=[TmaxServletRequestImpl] unknown message type {0}",	// id
"9764=[TmaxServletRequestImpl] the HTTP header is larger than the buffer",
"9765=[TmaxServletRequestImpl] invalid header size {0}",	// size
"9766=[TmaxServletRequestImpl] invalid magic number {0}",	// magic
"9767=[TmaxServletRequestImpl] invalid body size {0}",	// size
		//@SESSION
"10001=[BackupThread] fail to get InitialContext",
"10002=[BackupThread] [{0}] a backup is not ready",	// name
"10003=[BackupThread] a backup is now ready",
"10004=[BackupThread] [{0}] fail to send data to backup",	// name
"10005=[SessionManagerImpl] [{0}] fail to initiate",	// sessionMngr name
"10006=[SessionManagerImpl] SessionManager [{0}] exported",	// sessionMngr name
"10007=[SessionManagerImpl] fail to start backup thread",
"10008=[SessionManagerImpl] [{0}] fail to export",	// name
"10009=[SessionManagerImpl] [{0}] fail to unexport",	// name
"10010=[SessionManagerImpl] [{0}] fail to add a session (key:{1})",	// name, key
"10011=[SessionManagerImpl] [{0}] fail to passivate (key:{1})",	// name, key
"10012=[SessionManagerImpl] fail to store session in dumpBackup() : {0}",	// e
"10013=[SessionManagerImpl] alive checking message received",
"10014=[SessionServerImpl] duplicated session manager name [{0}]",	// name
"10015=[SessionServerImpl] SessionServer exported",
"10016=[SessionServerImpl] fail to export",
"10017=[SessionServerImpl] problem in unexport",
"10018=[SessionServerImpl] fail to unexport",
"10019=[SessionServerImpl] problem in passivation",
"10020=[SessionStorage] Fail to make SessionStorage",
"10021=[SessionStorage] Duplicated Session Key",
"10022=[SessionStorage] Fail to store session",
"10023=[SessionStorage] Session information is not found for ID {0}",	// type
"10024=[SessionStorage] Fail to load session",
"10025=[SessionStorage] Fail to remove session",
"10026=[SessionStorage] a problem in removeSession()",
"10027=[SessionManagerDescriptor] session manager name is not set",
"10028=[SessionManagerDescriptor] ({0}) exportName is not set",	// name
"10029=[SessionManagerDescriptor] ({0}) invalid minHole : ({1})",	// name, hole
"10030=[SessionManagerDescriptor] ({0}) invalid packingRate : ({1})",	// name, rate
"10031=[SessionManagerDescriptor] ({0}) checkTO must be bigger than 0 [{1}]",	// name, checkTO
"10100=[ConnectionFactory] connection is closed successfully",
"10101=[ConnectionFactory] {0} connection is closed successfully",
"10110=[SessionManager] there is no ({0}) session key",
"10200=[SessionServerDescriptor] invalid SessionServer Resolution : {0}",	// String Resolution
"10201=[SessionServerDescriptor] invalid SessionServer Handle Pool Min : {0}",	// String HPMin
"10202=[SessionServerDescriptor] invalid SessionServer Handle Pool Max : {0}",	// String HPMax
"10203=[SessionServerDescriptor] invalid SessionServer Handle Pool Min : {0}",	// String HPMin
"10204=[SessionServerDescriptor] invalid SessionServer Handle Pool ResizePeriod : {0}",	// String HPResize
"10205=[SessionServerDescriptor] invalid SessionServer bufferSize : {0}  ",	// String BufferSize
"10206=[SessionServerDescriptor] invalid SessionServer backLogSize : {0} ",	// String BacklogSize
"10210=[SMController] fail to initailize Logger",
"10211=[SMController] smadmin [-verbose] [nodename_session manager name]",
"10212=[SMController] fail to connect to {0}",
"10213=[SMController] fail to get stdin",
"10214=[SMController] {0} Session Manager Controller",
"10215=[SMController] Login : ",
"10216=[SMController] a problem in login name",
"10217=[SMController] Invalid Login Name",
"10218=[SMController] Password : ",
"10219=[SMController] {0} is not authorized to use smadmin",
"10220=[SMController] a problem in checking security for {0}",
"10222=[SMController] Improper command",
"10226=[SMController] fail to get a command : [{0}]",
"10227=[SMController] {0} is not in a proper form",
"10229=smadmin command",
"10230= - passivationTO | removeTO | checkTO | backuptrriger time_value",
"10231=    ex> checkTO 1000 -> set value of checkTO as 1000(1 second)",
		//util
"10301=[ JEUS ] Mail Notification From {0}",	// desc
"10302=[EmailSender] a problem in mail information",
"10303=[EmailSender] fail to send a mail ({0},{1})",	// ret, mailRecipients
"10304=[JarExtractor] problem in strcopy",
"10305=[JarExtractor] {0} extracted",	// name
"10306=[JarExtractor] fail to extract {0}",	// fullName
"10307=[JarExtractor] fail to make {0} (2)",	// path
"10308=[JarExtractor] fail to make {0} (1)",	// f
"10309=[Logger] fail to start LogThread",
"10310=[Logger] logger failed to make pipe to {0} : ",	// fname
"10311=[Logger] fail to change {0}.log",	// backup
"10312=[ObjectPool] the pool is cleared",
"10313=[ObjectPool] timeout",
"10314=[SMController] a problem in the command",
"10315=[SMController] fail to run the command",
"10316=[RMISerializer] problem in replaceObject() : ",	// e.getMessage()
"10317=[Serializer] problem in serialize()",
"10318=[Serializer] problem in deserialize()",
"10319=[EmailDescriptor] SMTP Host Address must be set",
"10320=[EmailDescriptor] From Address must be set",
"10321=[EmailDescriptor] To Recipients must be set",
"10322=[ErrorMsgManager] Message Manager is initialized",
"10323=[Logger] fail to create Logger",
"10324=[Logger] Invalid Log Level [{0}]",	// level
"10325=[MailSessionResourceFactory] fail to make a mail session",
"10326=[CosNamingResourceFactory] fail to make a cosnaming resource",
"10327=[UserLogger] fail to send email",
"10328=[JeusNodeInfo] node information is initialized",
		//@WEBTOB
"10700=[WebtoBNodeDescriptor] Node Name is not set",
"10710=[WebtoBNodeDescriptor] HTH Count is not set",
"10720=[WebtoBNodeDescriptor] {0} : Node port is not set",	// node name
"10730=[WebtoBNodeDescriptor] {0} : Port is not set",	// node name
"10740=[WebtoBNodeDescriptor] {0} : JsvPort is not set",	// node name
"10750=[WebtoBNodeDescriptor] {0} : SSL Flag is not set",	// node name
"10760=[WebtoBNodeDescriptor] {0} : SvrCount is not set",	// node name
"10770=[SvrDescriptor] Server Name is not set",
"10780=[SvrDescriptor] {0} : STATUS is not set",	// server name
"10790=[SvrDescriptor] {0} : MinProc is not set",	// server name
"10800=[SvrDescriptor] {0} : MaxProc is not set",	// server name
"10810=[SvrDescriptor] {0} : Count is not set",	// server name
"10820=[SvrDescriptor] {0} : AVG is not set",	// server name
"10830=[SvrNameNotFoundException] {0} : Server Name is not exist",	// server name
"10840=[WebServerProxyImpl] {0} : is not booted.",	// node name
"10850=[WebServerProxyImpl] {0} : fail to down.",	// node name
"10860=[WebServerProxyImpl] {0} : fail to unbind",	// export name
		//@Scheduler
"11001=[SchedulerImpl] fail to init scheduler",
"11002=[SchedulerImpl] fail to export scheduler",
"11003=[SchedulerImpl] a problem to stop a schedule thread",
"11004=[SchedulerImpl] a problem in unexport scheduler",
"11005=[SchedulerImpl] a problem to execute a schedule",	// <e>
"11006=[SchedulerImpl] a problem in onTime()",
"11007=[SchedulerImpl] a problem in registerSchedule(remote)",
"11008=[SchedulerImpl] a problem in intanciating a Schedule",
"11009=[SchedulerImpl] the scheduler is not working",
"11010=[SchedulerImpl] a problem in registerSchedule()",
"11011=[SchedulerImpl] a problem in innerRegisterSchedule()",
"11012=[MonitorThread] a problem in scheduling",
"11013=[ScheduleThread] Schedule tried backward scheduling (current time : {0}, next time : {1})",	// nnt, cur
"11014=[ScheduleThread] a problem during scheduling",
"11015=[ScheduleThread] a schedule thread is finished",
		//@Deployer
"11301=[JNLPServlet] fail to find a matching resource : {0}",	// id
"11302=[JNLPServlet] a problem in handling a jnlp request",
"11303=[JNLPServlet] a problem in sending a jnlp request",
"11304=A Problem during sending response. Check log file",
"11305=[JNLPServlet] fail to send a client application list page",
"11306=[JNLPServlet] fail to init JNLPServlet",
"11307=[ResourceManager] fail to initialize resource manager",
"11308=[ResourceManager] fail to refresh resource information",
"11309=[ResourceManager] no matching resource with requested resource name {0}",	// resource name
"11310=[ResourceManager] fail to find a matching resource",
"11311=[ResourceManager] fail to make a jardiff",
"11312=[ResourceManager] {0} must not be created. failed to create {1}_",	// fn
"11313=[ResourceManager] a problem in making JarDiff file",
"11314=[ResourceManager] a problem in isSameEntry()",
"11315=[Version] illegal key [{0}]",	// key
"11316=[Version] invalid version information [{0}]",	// value
"11317=[Version] invalid version information [",
"11318=[Version] a problem in isMatching()",
"11319=[Version] a problem in isExtentionMatching()",
		//@ADMIN CONSOLE
"12001=[Main] Logger Initialization Success",
"12002=[Main] UIManager Initialization Error",
"12003=[MainFrame] can't redirect System.out and System.err to message window",
"12004=[MainFrame] jbInit Error",
"12005=JEUS System Config Loading Error",
"12006=EJB Module Creation Error",
"12007=WEB Module Creation Error",
"12008=Deploy Unit Open Error : {0}",	// path name
"12009=Deploy Unit Modify Error : {0}",	// path name
"12010=JEUS EJB DD File Loading Error : {0}",	// file name
"12011=JEUS EJB DD File Save Error : {0} : {1}",	// err msg, file name
"12012=Do you want to exit JEUS Deployment Tool now?",
"12013={0} is already opened",	// xxx
"12014=XML Format descriptor[ {0} ] is invalid deploy-unit ",	// xxx
"12015=Serialized object[ {0} ] is invalid deploy-unit",	// xxx
"12016=Unrecognized archive format : {0}",	// xxx
"12017=Select deploy unit(s) to close",
"12018=Select deploy unit to serialize",
"12019=can't load the ejb-jar xml descriptor matching this jeus-ejb-dd file : {0} ",	//paf
"12020=Application Descriptor need not to be serialized",
"12021=This is the already serialized deploy-unit",
"12022=Application need not to be serialized",
"12023=Serialization is failed : {0}",	// e.getMessage()
"12024=Serialization to {0} is successful!",	// afname
"12025=Select deploy unit to modify",
"12026=Select deploy unit to deploy",
"12027=Connection to the booted node is required.",
"12028=Do you want to stop deployment?",
"12029=Jeus System Configuration was not loaded",
"12030=can't save the jeus ejb deployment information to : {0}",	// fpath
"12031=This unit can't be pre-deployed",
"12032=Do you want to transfer the source jar file?",
"12033=can't save the jeus ejb deployment information to {0}",	// path
"12034=can't load the ejb-jar xml descriptor matching this jeus-ejb-dd file : {0}",	// fpath
"12035=can't save the jeus-ejb-dd to {0}",	// fpath
"12036=can't get working node list",
"12037={0} is not booted.",	// bunitnm
"12038=Do you want fast-deploy mode?",
"12039=This unit can't be runtime-deployed",
"12040=Select EJB descriptor file to reload",
"12041=Connected to the booted node",
"12042=Only EJB Module can be reloaded",
"12043=Connect Error : {0}",	// e.getMessage()
"12044=can't save the ejb-module descriptor to {0}",	// path
"12045=can't save the web-module descriptor to {0}",	// path
"12046=Select the ejb module or ejb module descriptor",
"12047=can't save the application descriptor to {0}",	// path
"12048=Application Create Error : {0}",	// file name
"12049=Do you want to use the Application Descriptor?",
"12050=can't load the application descriptor : {0}",	// appdd
"12051=successful to save Application Descriptor to xml file",
"12052=fail to save Application Descriptor to xml file",
"12053=Source must be set",
"12054=Application must contain at least one module",
"12055=[DependentDialog] Dependent class field must be set",
"12056=[DependentDialog] Dependent name field must be set",
"12057=Select EJB Bean to deploy",
"12058=File content must be set",
"12059=Class can't be loaded from the selected path",
"12060=At least more than one bean must be set.",
"12061=Do you want to use the EJB Module Descriptor?",
"12062=can't load the ejb module descriptor : {0}",
"12063=successful to save EJB Module Descriptor to xml file",
"12064=fail to save EJB Module Descriptor to xml file : {0}",
"12065=Contents of ejb-client-jar must be set",
"12066=Application Client Create Error : {0}",
"12067=can't save the application-client descriptor to {0}",
"12068=At least more than one module must be set.",
"12069=Select deployed appClient module to export JNLP",
"12070=Do you want to use the WEB Module Descriptor?",
"12071=can't load the web module descriptor : {0}",
"12072=successful to save WEB Module Descriptor to xml file",
"12073=fail to save WEB Module Descriptor to xml file : {0}",
"12074=WEB module must contain one or more servlets",
"12075=failed to save {0} : {1}",	// file, exmsg
"12076=[EJBRelationDialog] Role Source Name field must be specified",
"12077=[EntityBeanDialog] CMP Field List Error : No class definition found",
"12078=[BeanDialog] EJB name field must be set",
"12079=[BeanDialog] EJB class field must be set",
"12080=[BeanDialog] Remote Interface field must be set",
"12081=[BeanDialog] Home Interface field must be set",
"12082=[BeanDialog] EJB class, Home interface, Remote interface must be different",
"12083=[EnvironEntry] Unsupported Type : {0}",	// value
"12084=[DescriptorConversion] Error : number of bean list mismatch",
"12085=[BeanDialog] EJB class, Local Home interface, Local interface must be different",
"12086=[BeanDialog] Local Interface field must be set",
"12087=[BeanDialog] Local Home Interface field must be set",
"12090=[JNLP-Export] At least more than one Information Element must be set",
"12091=[AppCliDeploy] Environ-Entry Value must be set for {0}",	// metexenv
"12092=[AppCliDeploy] EJB Reference Entry Value must be set for {0}",	// mteoxejb
"12093=[AppCliDeploy] Resource Reference Entry Value must be set for {0}",	// mtexres
"12094=[AppCliDeploy] Resource Environment Entry Value must be set for {0}",	// mtexresenv
"12095=[JNLP-Export] JNLP Descriptor creation error : {0}",	// e.getMessage()
"12096=[AppCliDeploy] Application Client Module Name must be set",
"12097=[AppCliDeploy] Main Class Name must be set",
"12098=[AppCliDeploy] Logging File Name must bet set",
"12099=[AppCliDeploy] Security Info must be set : {0}",	// appdd
"  ",
"12100=[EJBDescriptorConverter] configuration error : [{0}] {1}",
	// Ejb Module[0],  : constru// Ejb Descriptor Dialog error info[1]
"12101=[EJBModuleDescConverter] configuration error : [{0}] {1}",
	// : EjbModuleType parsing[0] :  "
"12102=[AppCliDeploy] ClientContainerDesciptor createion error : {0}",
	//  : ClientContainerDescriptor constructor Exception[0]
"12200=[MethodPermission] Role name must be set",
"12201=[MimeMapping] Can't open {0} : {1}",	// filename, err msg
"12202=[ModuleInfo] URI must be set",
"12203=[ModuleInfo] Context Root field must be set",
"12204=[ModuleInfo] Module Create Error : {0}",	// e.getMessage()
"12205=[ModuleInfo] Alternate Descriptor Create Error : {0}",	// e.getMessage()
"12206=[WEBDeploy] Context Group Name must be set",
"12207=[WEBDeploy] Context Group Document base name must be set",
"12208=[WEBResource] Resource Name field must be set",
"12209=[WEBDeploy] RoleMapping setting is not complete",
"12210=[WEBDeploy] JNDI Name must be set for : {0}",	// pname
//EJBMainConfig
"12220=[Bean Deployment Info] Export Port field must be set",
	// : No param
"12221=[Bean Deployment Info] Export Name field must be set",
	// : No param
"12222=[Bean Deployment Info] Passivation Timeout field must be set",
	// : No param
"12223=[Bean Deployment Info] Disconnect Timeout field must be set",
 	// : No param
"12224=[Bean Deployment Info] Principal Name must be set",
	// : No param
"12225=[Bean Deployment Info] Local Export Name field must be set",
// Jeus Client Manager
"   ",
"12300=Do you want to use the Application Client Descriptor?",
"12301=can't load the application client descriptor {0} : {1}",
"12302=successful to save the Application Client Descriptor to xml file",
"12303=fail to save the Application Client Descriptor to xml file",
"12304=[JNLP] JNLP Type must be set",
"12305=[JNLP] Name must be set",
"12306=[JNLP] Value must be set",
"12307=[JNLP] Homepage (href) must be set",
"12308=[JNLP] JNLP Resource (J2SE) : version must be set",
"12309=[JNLP] JNLP Resource (JAR) : href must be set",
"12310=[JNLP] JNLP Resource (Native lib) : href must be set",
"12311=[System Setting] Client Home is not set",
"12312=[JNLP-export] jeus-client-dd.xml must exist in client-home",
"12313=[EJB Deploy] Source Jar Path must be set",
"12314=[EJB Deploy] EJB XML Path must be set",
"12315=[Bean Dialog] Bean Name must be set",
"12316=[Bean Dialog] Bean Type must be set",
"12317=[Bean Dialog] Are you sure to delete bean : {0} ?",
"12500=value must be set for : [ {0} ] {1}",
"12501=more than one element must set for : {0}",
"12502=at least 7 character must set for : [ {0} ] {1}",
		//@RA TMAX RAR
"13000=[IBMMQJMSDescriptor] exportName must be set",
"13001=[IBMMQJMSDescriptor] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
"13002=[IBMMQJMSDescriptor] Qmanager must be set",
"13003=[IBMMQJMSDescriptor] Queue must be set",
"13004=[IBMMQJMSDescriptor] Topic must be set",
"13005=[IBMMQJMSDescriptor] Tranport must be BIND or CLIENT ({0})",	// tranport
"13006=[IBMMQJMSDescriptor] Msgretrention must be Yes or No ({0})",	// msgretrention
"13007=[IBMMQJMSDescriptor] Expiry must be APP, UNLIM, or long value ({0})",	// expiry
"13008=[IBMMQJMSDescriptor] Expiry must be APP, QDEF, or int value\tbet. 0 - 9 ({0})",	// expiry
"13009=[IBMMQJMSDescriptor] Persistence must be APP, QDEF, PERS, or NON ({0})",	// persistence
"13010=[IBMMQJMSDescriptor] Targclient must be JMS or MQ ({0})",	// targetclient
"13011=[IBMMQJMSDescriptor] Encoding must be (N|R)(N|R)(N|R|3) or NATIVE ({0})",	// encoding
"13012=[IBMMQJMSBinder] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF" ,
"13013=[IBMMQJMSBinder] fail to rebind ({0})",	// resourcetype
"13014=[ConnectionFactoryWrapper] fail to create XAQueueConnectionFactoryWrapper ({0})",	// rt
"13016=[ConFactoryWrapperFactory] ResourceType must be XAQCF, XATCF, LOCALQCF, or LOCALTCF ({0})",	// rt
"13017=[JMSConFactoryManager] fail to create ConnectionFactory ({0})",	// name
"13018=[JMSConFactoryManager] fail to register XAConnectionFactory ({0})",	// name
"13019=[JMSConFactoryManager] recovery procedure for [{0}] initiated",	// exportName
"13020=[JMSConFactoryManager] a problem in initiating recovery procedure for [{0}]",	// jdbcname
"13050=[SonicMQJMSDescriptor] exportName must be set",
"13051=[SonicMQJMSDescriptor] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
"13053=[SonicMQJMSDescriptor] Queue must be set",
"13054=[SonicMQJMSDescriptor] Topic must be set",
"13055=[SonicMQJMSDescriptor] BrokerPort must be set with integer",
"13056=[SonicMQJMSDescriptor] LoadBalancing must be set with 'true' or 'false'",
"13057=[SonicMQJMSDescriptor] MonitorInterval must be set with integer",
"13058=[SonicMQJMSDescriptor] PersistentDelivery must be set with 'true' or 'false'",
"13059=[SonicMQJMSDescriptor] PrefetchCount must be set with integer",
"13060=[SonicMQJMSDescriptor] PrefetchThreshold must be set with integer",
"13061=[SonicMQJMSDescriptor] Sequential must be set with 'true' or 'false'",
"13062=[SonicMQJMSDescriptor] SelectorAtBroker must be set with 'true' or 'false'",
"13100=[SonicMQJMSBinder] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
"13101=[SonicMQJMSBinder] fail to rebind ({0})",
		//@ JMX MANAGER
"13301=[JMXManager] problem during initalizing JMXManager",
"13302=[JMXManager] problem during registering MBeans from [{0}]",	// pcname
"13303=[JMXManager] fail to start HTMLAdaptor",
"13304=[JMXManager] fail to start RMIConnector",
"13305=[JMXManager] fail to stop HTMLAdaptor",
"13306=[JMXManager] fail to stop RMIConnector",
"13307=[JMXManager] no class name for {0} Method",	// title
"13308=[JMXManager] no method name for {0} Method",	// title
"13309=[JMXManager] no argument part '(' for {0} Method",	// title
"13310=[JMXManager] no argument part ')' for {0} Method",	// title
"13311=[JMXManager] fail to call the {0} Method [{1}]",	// title, mthd
"13312=[JMXManager] arguments of application method must be one of primitive types or java.lang.String [{0}]",	// mthd
"13313=[JMXManager] improper character value : [{0}]",	// mthd
"13314=[JMXManager] timeout in jmx manager thread",
"13315=[JMXManager] jmx manager initailization failed",
"13316=[JMXManager] jmx manager stop failed",
	//@TMAX DESC
"13701=[TmaxDescriptor] ExportName must be set",
"13702=[TmaxDescriptor] HostName must be set [{0}]",	// tmax connection descriptor export name
"13703=[TmaxDescriptor] Port must be set [{0}]",	// tmax connection descriptor export name
"13704=[WebtBinder] fail to bind WebtDataSource [{0}]",	// ename
"13705=[WebtDataSourceManager] fail to create WebtDataSource [{0}]",	// exportName
"13706=[WebtDataSourceImpl] fail to create WebtXADataSource [{0}]",	// exportName
"13707=[WebtDataSourceImpl] WebtConnection [{0}] is enlisted to [{1}]",	// con, xares
"13708=[WebtDataSourceImpl] fail to enlist a WebtConnection",
"13709=[WebtDataSourceImpl] WebtConnection [{0}] is delisted from [{1}]",	// con, xares
"13710=[WebtDataSourceImpl] fail to delist a WebtConnection",
"13711=[WebtDataSourceImpl] fail to get WebtConnection",
"13712=[WebtDataSourceImpl] fail to close WebtConnection",
"13713=[WebtXAResourceWrapper] a problem during commit()",
"13714=[WebtXAResourceWrapper] a problem during enforceEnd()",
"13715=[WebtXAResourceWrapper] a problem during prepare()",
"13716=[WebtXAResourceWrapper] a problem during rollback()",
	//@TMAX DESC
"13800=[TmaxDescriptor] {0} : Min must be >= 0 : {1}",	// exportName, min
"13801=[TmaxDescriptor] {0} : Max must be > 0 and Min <= Max : {1}",	// exportName, max
"13802=[TmaxDescriptor] {0} : Step must be > 0 and Step <= Max : {1}",	// exportName, value
"13803=[TmaxDescriptor] {0} : Resizing Period must be >= 0 : {1}",	// exportName, value
"13804=[TmaxDescriptor] {0} : Waiting Time must be >= 0 : {1}",	// exportName, value
"13901=[WebtDataSourceManager] no WebT data source {0}",	// export name
"13916=[WebtController] invalid command",
"13918=[WebtDataSourceImpl] fail to notify the connection event",
"14001=[ConnectorDescriptor] export name must be set",
"14002=[ConnectorDescriptor] {0} : Managed Connection Factory Class Name is not set",	// exportName
"14003=[ConnectorDescriptor] {0} : Connection Interface Class Name is not set",	// exportName
"14004=[ConnectorDescriptor] {0} : Max must be > 0 : {1}",	// exportName, max
"14005=[ConnectorDescriptor] {0} : Resizing Period must be >= 0 : {1}",	// exportName, resizingPeriod
"14006=[ConnectorDescriptor] {0} : Waiting Time must be >= 0 : {1}",	// exportName, waitingTime
"14007=[ConnectorDescriptor] {0} : User Name and Password must be set for XA transaction",	// exportName
"14008=[ConnectionEventListenerImpl] connection error occurred",
"14009=[ConnectionEventListenerImpl] a local transaction cannot start inside a global transaction",
"14011=[ConnectionHelper] the resource is not a local transaction resource",
"14012=[ConnectionHelper] fail to get the connection of the transaction",
"14013=[ConnectionManagerImpl] fail to start the connection manager",
"14014=[ConnectionManagerImpl] fail to create a managed connection",
"14015=[ConnectionManagerImpl] fail to make the subject",
"14017=[ConnectionManagerImpl] the connection manager is not working",
"14018=[ConnectionManagerImpl] fail to remove the managed connection",
"14019=[ConnectionManagerImpl] fail to allocate a connection",
"14020=[ConnectionManagerImpl] basic password authentication is not enabled",
"14021=[ConnectionManagerImpl] fail to get the subject of the user",
"14022=[ConnectionWrapperGenerator] fail to load the connection interface class",
"14023=[ConnectionWrapperGenerator] fail to get the methods of the connection interface",
"14024=[ConnectionWrapperGenerator] fail to write the source file {0}",	// sourceFilePath
"14025=[ConnectionWrapperGenerator] fail to close the source file",
"14026=[ConnectionWrapperGenerator] fail to compile the connection wrapper",
"14027=[ConnectionWrapperGenerator] fail to delete the source file",
"14031=[ConnectorManager] fail to start the connector {0}",	// exportName
"14032=[ConnectorManager] fail to create the connection manager {0}",	// exportName
"14033=[ConnectorManager] connection manager {0} does not exist",	// cmname
"14034=[ConnectorManager] recovery of the connection manager {0} is started",	// cmname
"14035=[ConnectorManager] fail to recover the connection manager {0}",	// cmname
"14036=[ConnectorLocalDemarcator] fail to begin the local transaction",
"14037=[ConnectorLocalDemarcator] no local transaction is started",
"14038=[ConnectorLocalDemarcator] fail to commit the local transaction",
"14039=[ConnectorLocalDemarcator] fail to roll back the local transaction",
"14040=[JCAXAResourceWrapper] a problem during commit()",
"14041=[JCAXAResourceWrapper] a problem during enforceEnd()",
"14042=[JCAXAResourceWrapper] a problem during prepare()",
"14043=[JCAXAResourceWrapper] a problem during rollback()",
"14045=[PoolTable] no connection is available in the pool",
"14046=[ConnectionManagerImpl] user name and password must be set for basic password authentication",
"14047=[ConnectionWrapperGenerator] generating the wrapper of {0}",	// connection interface
"14048=[ConnectionHelper] fail to close the connection",
"14049=[ConnectionWrapperGenerator] compile command : {0}",	// command
"14050=[ConnectionWrapperGenerator] compiling the connection wrappers",
"14051=[ConnectionWrapperGenerator] cleaning up the generated files",
"14052=[ConnectionHelper] fail to commit the local transaction",
		//@ Utility
	"14053=[ConnectorProperty] each property has name, type, and value",
	"14054=[ConnectorProperty] type value must be one of java.lang.Boolean, java.lang.String, java.lang.Integer,"+
	"java.lang.Double, java.lang.Byte, java.lang.Short, java.lang.Long, java.lang.Float, and java.lang.Character",
"14055=[ConnectionHelper] fail to delist the resource",
"14056=[ConnectionManagerImpl] fail to create a control connection",
"14101=[ConnectorPoolController] fail to initialize Logger",
"14102=[ConnectorPoolController] connectoradmin [ | -verbose] [engine container name] [ | node name]",
"14103=[ConnectorPoolController] fail to connect to {0}",	// container
"14104=[ConnectorPoolController] fail to get stdin",
"14105=[ConnectorPoolController] Jeus {0} Connector Pool Controller",	// version
"14106=[ConnectorPoolController] Login : ",
"14107=[ConnectorPoolController] a problem in login name",
"14108=[ConnectorPoolController] Invalid Login Name",
"14109=[ConnectorPoolController] Password : ",
"14110=[ConnectorPoolController] {0} is not authorized to use connectoradmin",	// username
"14111=[ConnectorPoolController] a problem in checking security for {0}",	// username
"14112=[ConnectorPoolController] Invalid Engine Container Name",
"14114=[ConnectorPoolController] fail to get the connector information",
"14115=[ConnectorPoolController] Invalid command : {0}",	// command
"14116=[ConnectorPoolController] syntax error",
"14117=[ConnectorPoolController] A problem in handling request",
"14118=[ConnectorPoolController] fail to get a command : [{0}]",	// command
"14119=[ConnectorPoolController] {0} is not in a proper form",	// name
"14120=connectoradmin command",
"14121= - info [-i interval] [-k count] : gather informations for connector pools in the engine container",
"14122= - enable [connector name] : enable the connector pool",
"14123=    ex> enable myconnector -> enable myconnector",
"14124= - disable [connector name] : disable the connector pool",
"14125=    ex> disable myconnector -> disable myconnector",
"14126= - shrink [connector name] : shrink the size of the connector pool by closing idle connections",
"14127=    ex> shrink myconnector -> shrink myconnector",
"14131= - resync [connector name] : resync global transaction status for the connector pool",
"14132=    ex> resync myconnector -> recover the status of the global transaction done with myconnector",
"14137=connector name : {0}",	// connector
"14139=max size : {0}",	// max
"14140=current size : {0}",	// size
"14141=idle size : {0}",	// size
"14142=waiting : {0}",	// waiting
"14143=working : {0}",	// working
"15000=[NUTL-15000] <SocketDispatcher> shutdowned. msg = {0}",
"15001=[NUTL-15001] <SocketDispatcher> fail to register virtual listener. id = {0}",
"15002=[NUTL-15002] <SocketDispatcher> fail to dispatch a socket to virtual listener {0}",
"15003=[NUTL-15003] <SocketDispatcher> virtual listener '{0}' is already registered. replaced with new one",
"15004=[NUTL-15004] <SocketDispatcher> new virtual listener '{0}' registered",
"15005=[NUTL-15005] <SocketDispatcher> fail to read from socket({0}). socket discarded.",
"15006=[NUTL-15006] <SocketDispatcher> fail to handle socket({0}). socket discarded.",
"15007=[NUTL-15007] <SocketDispatcher> unknown virtual listener('{0}'). socket discarded.",
"15008=[NUTL-15008] <SocketDispatcher> dispatching socket({0}) to virtual listener({1})",
"15009=[NUTL-15009] <SocketDispatcher> invalid virtual listener id : {0}",
"15010=[NUTL-15010] <SocketDispatcher> invalid opcode : 0x{0}",
"15011=[NUTL-15011] <SocketDispatcher> ({0}-mode) successfully connected to {1}",
"15012=[NUTL-15012] <SocketDispatcher> virtual listener '{0}' unregistered",
"15013=[NUTL-15013] socket closed",
"15014=[NUTL-15014] recv socket error",
"15015=[NUTL-15015] invalid msg type",
"15016=[NUTL-15016] recv socket error2",
"15017=[NUTL-15017] resource temporarily unavailable",
"15018=[NUTL-15018] unknown recv socket error",
"15019=[NUTL-15019] dup error",
"15020=[NUTL-15020] send error",
"15021=[NUTL-15021] unknown error",
"15022=[NUTL-15022] <SocketDispatcher> magic mismatch : {0}",
"15023=[NUTL-15023] <SocketDispatcher> invalid body length : {0}",
"15025=[NUTL-15025] UNIX domain socket not supported in this platform",
"15026=[NUTL-15026] PipeServerSocket impl is null",
"15027=[NUTL-15027] invalid size : {0}",
"15028=[NUTL-15028] PipeSocket impl is null",
"15029=[NUTL-15029] unsupported pipe socket option : {0}",
"15031=[NUTL-15031] <SocketDispatcher> unknown virtual listener('{0}'). unregister failed.",
"15100=[NUTL-15100] webtob home property ($WEBTOBDIR or $JEUS_WSDIR) not set",
"15102=[NUTL-15102] <SocketDispatcher> operation interrupted while dispatching socket({0}) to virtual listener({1})",
"15103=[NUTL-15103] <SocketDispatcher> operation blocked while dispatching socket({0}) to virtual listener({1}). socket closed.",
"15104=[NUTL-15104] <SocketDispatcher> ActiveDispatcher init failed. trying PassiveDispatcher... cause : {0}",
"15105=[NUTL-15105] <SocketDispatcher> PassiveDispatcher init failed. trying ActiveDispatcher... cause : {0}",
"15106=[NUTL-15106] <NetUtil> trying to get socket... addr = {0}, port = {1}, timeout = {2}, usingPipe = {3}, usingNIO = {4}",
"15107=[NUTL-15107] <NetUtil> trying to get socket... addr = {0}, port = {1}, timeout = {2}, usingPipe = {3}, usingNIO = {4}, path = {5}",
"15200=[NUTL-15200] fail to init interruption",
"15201=[NUTL-15201] interruption not initialized",
"15202=[NUTL-15202] class '{0}' not supported",
"15203=[NUTL-15203] invalid fd : {0}",
"15204=[NUTL-15204] object can not be null",
"15205=[NUTL-15205] object should be a instance of java.net.Socket or java.net.ServerSocket",
"15206=[NUTL-15206] Selectable must support internal NBIOFileDescriptor",
"15208=[NUTL-15208] fail to init interrupt sender",
"15209=[NUTL-15209] fail to init interrupt receiver"
		};
	}
}
