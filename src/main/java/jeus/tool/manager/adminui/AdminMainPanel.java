/*
 * Builds a tabbed Swing panel for one admin context: a configuration tab that loads, edits, saves,
 * saves to a file or distributes a settings tree through WIOAdminDB, and a monitoring tab that
 * fetches a monitor tree through WIOMonitorManager and refreshes it once or repeatedly. The
 * constructor reads the context type to set the show and save flags, then setInit wires the button
 * listeners and builds only the tabs those flags allow. The button handlers share confPanel,
 * configTree and isInvalidStatus. Repeated monitoring runs on a RepeatThread that polls the
 * volatile isRepeat flag and posts monitorRefresh to the event thread.
 */
package jeus.tool.manager.adminui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

import jeus.descriptor.security.RealmDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.common.ConfigDialog;
import jeus.tool.common.ConfigPane;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.manager.MainPanel;
import jeus.tool.manager.WIOChain;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.WIOToolException;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.common.EngineDirectoryHandler;
import jeus.tool.manager.common.NodeEngineTableDialog;
import jeus.tool.manager.common.TimeLengthSettingPane;
import jeus.tool.manager.monitor.AdminMonitor;
import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.monitor.MonitorContainerDB;
import jeus.tool.manager.monitor.WIOMonitorManager;
import jeus.tool.manager.xml.WIOFileRealmDescriptorConverter;
import jeus.tool.manager.xml.WIOSystemConfigConverter;
import jeus.tool.monitorui.MonitorContainerPanel;
import jeus.tool.monitorui.schema.MonitorContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;

/**
 *  Main Panel for Administration
 */
public class AdminMainPanel extends JPanel implements MainPanel, WIOChain {
	/**
	 * Context this panel shows; setContext and sendToChain replace it, and the save, load and
	 * monitor methods read its type, machine name, value and howToGet from it.
	 */
	WIOContext currentContext = new WIOContext();
	/**
	 * Next link of the chain; sendToChain forwards to it after updating this panel's own context.
	 */
	WIOChain nextChain;

	Translation translation = new Translation();
	/**
	 * Read once when the panel is built, so every label lookup in this panel uses the language
	 * that was set at that moment.
	 */
	String LANGUAGE = WIOParameters.LANGUAGE;

	// Back Side Module
	WIOAdminDB repository = new WIOAdminDB();
	/**
	 * Looked up by monitor type and name in monitorRefresh and setMonitoring to obtain the
	 * AdminMonitor that produces the monitor tree.
	 */
	WIOMonitorManager monitorManager = new WIOMonitorManager();

	/**
	 * Maps a context type to the UI schema for the configuration tab; a failed lookup makes
	 * setConfiguration show a placeholder tab instead.
	 */
	ConfigContainerDB schemaRepository = new ConfigContainerDB();
	/**
	 * Maps a context type to the schema for the monitoring tab, used the same way by
	 * setMonitoring.
	 */
	MonitorContainerDB monitorRepository = new MonitorContainerDB();

	// Configuration UI Module
	XMLTree configTree;
	/**
	 * Last tree fetched from the monitor; each refresh overwrites it.
	 */
	XMLTree monitorTree;
	/**
	 * Monitor most recently returned by monitorManager, re-fetched on every refresh.
	 */
	AdminMonitor monitor;

	ConfigContainer uischema;
	/**
	 * Stays null when SHOW_CONFIG is false or the schema lookup fails; the save, save-as and
	 * distribute handlers test it and return at once in that case.
	 */
	ConfigContainerPanel confPanel;

	MonitorContainer monitorschema;
	/**
	 * Set only by setMonitoring; the refresh and repeat handlers use it, and their buttons appear
	 * only after it has been created.
	 */
	MonitorContainerPanel monitorPanel;

	// Button
	String save_label = translation.getObject(LANGUAGE, "Save");
	String saveAs_label = translation.getObject(LANGUAGE, "SaveAs");
	String distribute_label = translation.getObject(LANGUAGE, "Distribute");
	/**
	 * Created once per panel; setInit attaches their listeners and setConfiguration decides which
	 * of them are placed on screen.
	 */
	JButton saveBT = new JButton(save_label);
	JButton saveAsBT = new JButton(saveAs_label);
	JButton distributeBT = new JButton(distribute_label);

	// Security Button
	String createTable_label = translation.getObject(LANGUAGE, "CreateTable");
	String dropTable_label = translation.getObject(LANGUAGE, "DropTable");
	String jpsAdmin_label = translation.getObject(LANGUAGE, "JPSAdmin");
	/**
	 * Placed on the configuration tab only when both SECURITY_SPECIFIC and SAVE_CONFIG are true.
	 */
	JButton createdbBT = new JButton(createTable_label);
	JButton dropdbBT = new JButton(dropTable_label);
	JButton jpsadminBT = new JButton(jpsAdmin_label);


	String refresh_label = translation.getObject(LANGUAGE, "JRefresh");
	String repeat_label = translation.getObject(LANGUAGE, "Repeat");
	String repeatSetting_label = translation.getObject(LANGUAGE, "RepeatSetting");
	/**
	 * repeatBT switches its text between repeat_label and stop_label, so the button shows which
	 * action the next click performs.
	 */
	String stop_label = translation.getObject(LANGUAGE, "Stop");
	JButton refreshBT = new JButton(refresh_label);
	JButton repeatBT = new JButton(repeat_label);
	JButton repeatSetBT = new JButton(repeatSetting_label);


	/**
	 * Assigned only when repeating starts; monitorRepeat waits on it to end before it can be
	 * replaced.
	 */
	RepeatThread runThread;

	/**
	 * Set when loading the configuration fails; while true, each save path asks for confirmation
	 * before writing, then clears it.
	 */
	boolean isInvalidStatus = false;

	// Relative to Time
	int repeatInterval = 1;
	/**
	 * Multiplied by 60 before it reaches the monitor panel, so the default 10 is passed on as 600.
	 */
	int chartShowingTime = 10;
	/**
	 * Written by the event thread and read by RepeatThread's loop; volatile makes a stop request
	 * visible to the worker on its next check.
	 */
	volatile boolean isRepeat = false;

	/**
	 * All four flags start true and the constructor can only clear them, so a context type not
	 * listed there gets both tabs and every save button.
	 */
	boolean SHOW_CONFIG = true;
	boolean SAVE_CONFIG = true;
	boolean SHOW_MONITOR = true;
    /**
     * Also gates the Save As button, so a security context gets neither Distribute nor Save As.
     */
    boolean SHOW_DISTRIBUTE = true;

	// Only Security specific
	boolean SECURITY_SPECIFIC = false;

	public void setContext(WIOContext context){
		currentContext = context;
	}
	public WIOContext getContext(){
		return currentContext;
	}
	/**
	 * Always returns null; this panel does not supply panels for other contexts.
	 */
	public MainPanel getMainPanel(WIOContext context){
		return null;
	}
	public void addChain(WIOChain c){
		nextChain = c;
	}
	/**
	 * A null context is ignored completely. Otherwise this panel adopts it before forwarding, so
	 * every link along the chain ends up holding the same context; the tabs are not rebuilt.
	 */
	public void sendToChain(WIOContext context){
		if (context == null) return;
		setContext(context);
		if (nextChain == null) return;
		nextChain.sendToChain(context);
	}
	public WIOChain getChain(){
		return nextChain;
	}

	/**
	 * Derives the flags from the context type before setInit builds anything. For example,
	 * CONTEXT_TYPE_SECURITY clears SHOW_MONITOR and SHOW_DISTRIBUTE and sets SECURITY_SPECIFIC,
	 * giving one configuration tab with Create Table, Drop Table and Save. CONTEXT_TYPE_NODE
	 * clears SHOW_CONFIG and SAVE_CONFIG, leaving only the monitoring tab.
	 */
	public AdminMainPanel(WIOContext context) {
		currentContext = context;
		if (context.getType() == WIOParameters.CONTEXT_TYPE_SYSTEM ||
				context.getType() == WIOParameters.CONTEXT_TYPE_SECURITY ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JPS_ENGINE) SHOW_MONITOR = false;

		if (context.getType() == WIOParameters.CONTEXT_TYPE_SECURITY) {
			SHOW_DISTRIBUTE = false;
			SECURITY_SPECIFIC = true;
		}

		if (context.getType() == WIOParameters.CONTEXT_TYPE_JMS_CLIENT ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JMS_DSUBSCRIBER ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_Q ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_T ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_Q ||
				context.getType() == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_T ||
				context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER ||
				context.getType() == WIOParameters.CONTEXT_TYPE_NODE ||
				context.getType() == WIOParameters.CONTEXT_TYPE_WS_ENGINE ||
				context.getType() == WIOParameters.CONTEXT_TYPE_EJB_MODULE ||
				context.getType() == WIOParameters.CONTEXT_TYPE_EJB_BEAN ||
				context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP ||
				context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT ||
				context.getType() == WIOParameters.CONTEXT_TYPE_WEB_SERVLET ||
				context.getType() == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J ||
				context.getType() == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_W ||
				context.getType() == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO) SHOW_CONFIG = false;

		if (context.getType() == WIOParameters.CONTEXT_TYPE_NODE ||
				context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER
		) SAVE_CONFIG = false;

		// Any exception from setInit is discarded here, so the panel keeps whatever tabs were
		// added before the failure.
		try {
			setInit();
		} catch (Exception e) {	}
	}
	/**
	 * Field initializers run before the constructor body regardless of where they appear, so
	 * tabPane exists by the time setInit adds it.
	 */
	JTabbedPane tabPane = new JTabbedPane();

	/**
	 * Writes the edited tree back through the repository under the context's machine name, type
	 * and value; afterwards a local system configuration may also need engine directories handled.
	 */
	public void currentConfigSave() {
		if (confPanel == null) return;

		// A failed load left defaults in the panel, so the user must approve before those defaults
		// are written.
		if (isInvalidStatus) {
			int value = JOptionPane.
				showConfirmDialog(this,
						"Because of the validation error, the value was set as default value.\n Do you still want to save the new value?",
						"Configuration Save Confirm",
						JOptionPane.YES_NO_OPTION);

			if(value != JOptionPane.YES_OPTION) return;
		}
		// Cleared before saving is attempted, so a later save does not ask again even if this one
		// fails.
		isInvalidStatus = false;

		// Pulls the current edited values from the panel rather than reusing the tree that was
		// loaded.
		configTree = confPanel.getValueTopTree();

		// Errors are shown in a dialog and the method continues to the directory step regardless.
		try{
			repository.saveConfig(currentContext.getMachineName(),
								currentContext.getType(),
								currentContext.getValue(), configTree);
		}catch (JeusException ex) {
			String message = ErrorMsgManager.getLocalizedString(ex);
			AnyMessageShowDialog.showException(message, ex);
		}catch (Exception e) {
			AnyMessageShowDialog.showException("Saving Error", e);
		}

		// Runs only in local mode and only for the system context, and hands the tree to
		// directoryHandler only when isThereNoDirectoryEngine reports true.
		if(WIOParameters.IS_LOCAL) {
			try {
				if(currentContext.getType() == WIOParameters.CONTEXT_TYPE_SYSTEM &&
							directoryHandler.isThereNoDirectoryEngine(configTree)) {
					directoryHandler.handleEngineConfigDirectory(configTree);
				}
			} catch (JeusException ex) {
				String message = ErrorMsgManager.getLocalizedString(ex);
				AnyMessageShowDialog.showException(message, ex);
			} catch (Exception e) {
				AnyMessageShowDialog.showException("Saving Error", e);
			}
		}
	}

	/**
	 * Like currentConfigSave, but writes the tree to a file the user picks instead of the
	 * repository.
	 */
	public void currentConfigSaveAs() {
		if (confPanel == null) return;

		if (isInvalidStatus) {
			int value = JOptionPane.
				showConfirmDialog(this,
						"Because of the validation error, the value was set as default value.\n Do you still want to save the new value?",
						"Configuration Save Confirm",
						JOptionPane.YES_NO_OPTION);

			if(value != JOptionPane.YES_OPTION) return;
		}
		isInvalidStatus = false;

		configTree = confPanel.getValueTopTree();

		XMLTree finalTree = null;
		// The encryption step runs before the file dialog, so a failure aborts before the user is
		// asked for a file. The processed finalTree is what gets written, not configTree.
		try {
			finalTree = repository.processEncryptionToEncryptedTree(currentContext.getType(), configTree);
		} catch (JeusException je ) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
			return ;
		} catch (Exception e ) {
			String msg = e.toString();
			AnyMessageShowDialog.showException(msg, e);
			return ;
		}

		// Filter according to configuration name
		String[] EXTENSION = { "xml" };
		// Combines the configuration name with " file" as the filter's description next to the xml
		// extension.
		String description = WIOParameters.getConfigName(currentContext.getType()) + " file";

		DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(
				"Save to " + WIOParameters.getConfigName(currentContext.getType()),
				false,
				true);
		// Allows a directory to be selected as well as a file; the selection is passed unchanged
		// to saveWIO.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setFilteringExtension(EXTENSION, description);

		// A null parent means the dialog is not tied to this panel's window.
		int returnVal = fileChooser.showFileDialog(null,	"Save As");

		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		File saveFile = fileChooser.getSelectedFile();
		// Guards against an approved dialog that still returns no selection.
		if (saveFile == null) return;

		try {
			XMLUtil xutil = new XMLUtil();
			xutil.saveWIO(finalTree, currentContext.getType(), saveFile);
		} catch (JeusException je ) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
		} catch (Exception e ) {
			String msg = e.toString();
			AnyMessageShowDialog.showException(msg, e);
		}
	}

	/**
	 * Sends the edited tree to the node and engine targets the user picks. Cancelling the target
	 * dialog returns after isInvalidStatus has already been cleared.
	 */
	public void currentConfigDistribute() {
		if (confPanel == null) return;

		if (isInvalidStatus) {
			int value =
					JOptionPane.showConfirmDialog(
						this,
						"Because of the validation error, the value was set as default value.\n Do you still want to save the new value?",
						"Configuration Save Confirm",
						JOptionPane.YES_NO_OPTION);

			if (value != JOptionPane.YES_OPTION) {
				return;
			}
		}

		isInvalidStatus = false;
		configTree = confPanel.getValueTopTree();

		NodeEngineTableDialog selectDlg =
				new NodeEngineTableDialog(currentContext.getType());
		selectDlg.showDialog();
		if (!selectDlg.getOk())
			return;

		// The selection table is passed through to the repository unchanged.
		Hashtable nodeEngineList = selectDlg.getSelectedList();

		// Unlike the save paths, a failure here is only printed to the error stream and no dialog
		// is shown.
		try {
			repository.distributeConfig(currentContext.getType(),
									currentContext.getValue(),
									configTree,
									nodeEngineList); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field initializer, so it is ready before the constructor body and any save
	 * runs.
	 */
	EngineDirectoryHandler directoryHandler = new EngineDirectoryHandler();

	/**
	 * Builds the java command line for a child process from the home directory in JeusProperties.
	 * The file separator selects the path separator: "/" gives ":", anything else gives ";" plus
	 * double quotes around each path group. For example, with home /h the boot path becomes
	 * /h/lib/system/extension.jar:/h/lib/system/jaas.jar.
	 */
	public String getCmdString () {
		String cmd = new String("");
		String fs = System.getProperty("file.separator");
		String clsp=null;
		if(fs.equals("/")) { 
			clsp = new String(":");
		} else { 
			clsp = new String(";");
		}

		String jeusHome = JeusProperties.JEUS_HOME;

		cmd = "java";
		if(fs.equals("/")) { 
			cmd += " -Xbootclasspath/p:";
			cmd += jeusHome+fs+"lib"+fs+"system"+fs+"extension.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"jaas.jar";
		} else { 
			cmd += " \"-Xbootclasspath/p:";
			cmd += jeusHome+fs+"lib"+fs+"system"+fs+"extension.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"jaas.jar\"";
		}
		// The two branches list the same entries, except that the quoted branch puts the classes
		// directory before tooresource.jar.
		cmd += " -classpath ";
		if(fs.equals("/")) { 
			cmd += jeusHome+fs+"lib"+fs+"system"+fs+"bootstrap.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"jxerces.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"tooresource.jar";
			cmd += clsp + jeusHome+fs+"classes";
			cmd += clsp + jeusHome+fs+"lib"+fs+"datasource"+fs+"classes12.zip";
			cmd += clsp + jeusHome+fs+"lib"+fs+"datasource"+fs+"nls_charset11.zip";
		} else { 
			cmd += "\"" + jeusHome+fs+"lib"+fs+"system"+fs+"bootstrap.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"jxerces.jar";
			cmd += clsp + jeusHome+fs+"classes";
			cmd += clsp + jeusHome+fs+"lib"+fs+"system"+fs+"tooresource.jar";
			cmd += clsp + jeusHome+fs+"lib"+fs+"datasource"+fs+"classes12.zip";
			cmd += clsp + jeusHome+fs+"lib"+fs+"datasource"+fs+"nls_charset11.zip";
			cmd += "\"";
		}

		if(fs.equals("/")) { 
			cmd += " -Djeus.home="+jeusHome;
		} else { 
			cmd += " \"-Djeus.home="+jeusHome+"\"";
		}

		// JNDI settings and the base port from JeusPort are appended last, so the caller can add
		// the main class and its arguments after them.
		cmd += " -Djava.naming.factory.initial=jeus.jndi.JNSContextFactory -Djava.naming.factory.url.pkgs=jeus.jndi.jns.url";
		cmd += " -Djeus.baseport=" + JeusPort.JeusBase;

		return cmd;
	}

	/**
	 * Starts a separate JVM running the jpsFrame class with the host name as its argument.
	 * Runtime.exec(String) splits the command on whitespace, and the child's output streams are
	 * never read here.
	 */
	public void jpsadminStart() {
		String cmd = getCmdString() + " jeus.tool.jps.jpsFrame " + WIOParameters.HOST_NAME;
		System.out.println("cmd...: "+cmd);

		try{
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(cmd);
		}catch (Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Copies the realm being edited into database tables. It first reads the system configuration
	 * to learn whether the realm type is DB and, if so, its connection settings; any failure there
	 * leaves isDB false and ends in the "not available" dialog.
	 */
	public void createSecurityDB() {
		XMLTree systemTree = null;
		boolean isDB = false;
		SecurityDBInfo dbInfo = null;
		try {
			systemTree =
					repository.getConfig(
						1,
						"JEUS System"); 
			isDB = WIOSystemConfigConverter.isDBSecurityRealmType(systemTree);
			if (isDB) {
				dbInfo =
					WIOSystemConfigConverter.getSecurityDBInfo(systemTree); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			isDB = false;
		}

		// Both checks are needed because isDB can be true while getSecurityDBInfo returns null.
		if (isDB && dbInfo!=null) {
			try {
				WIOFileRealmDescriptorConverter converter =
						new WIOFileRealmDescriptorConverter(); 

				// Uses the panel's current values, so unsaved edits are what get written to the
				// database.
				XMLTree realmTree = confPanel.getValueTopTree();
				RealmDescriptor desc = (RealmDescriptor)converter.getUserObject(realmTree);
				JeusSecurityManager.saveRealmToDB(
					dbInfo.Driver,
					dbInfo.Url,
					dbInfo.UserName,
					dbInfo.PassWord,
					desc);
			} catch (JeusException ex) {
				String message = ErrorMsgManager.getLocalizedString(ex);
				AnyMessageShowDialog.showException(message, ex);
				// Returns early so the success message is not shown after a failure.
				return;
			}

			AnyMessageShowDialog.showMessage(
				"SUCCESS",
				"Creation of DB Realm Info Table\n successfully finished.");
			return;
		}

		JOptionPane.showMessageDialog(
			this,
			"Security DB Realm Info is not available.",
			"Error",
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks for confirmation before reading any configuration, then drops the realm tables using
	 * the same DB settings lookup as createSecurityDB.
	 */
	public void dropSecurityDB() {
		int value = JOptionPane.showConfirmDialog(this,
				"Are you sure to drop the DB Realm Table?", "DB Drop Confirm",
				JOptionPane.YES_NO_OPTION);
		if (value != JOptionPane.YES_OPTION)
			return;

		XMLTree systemTree = null;
		boolean isDB = false;
		SecurityDBInfo dbInfo = null;
		try {
			systemTree = repository.getConfig(
					1, "JEUS System");
			isDB = WIOSystemConfigConverter.isDBSecurityRealmType(systemTree);
			if (isDB) {
				dbInfo = WIOSystemConfigConverter.getSecurityDBInfo(systemTree);
			}
		} catch (Exception e) {
			isDB = false;
		}

		if (isDB && dbInfo!=null) {
			try {
				// Builds the converter from the jeus.home and file.separator system properties
				// rather than from JeusProperties.
				DBRealmDescriptorConverter dbConverter = new DBRealmDescriptorConverter(System.getProperty("jeus.home"), System.getProperty("file.separator"));
				dbConverter.drop(dbInfo.Driver, dbInfo.Url, dbInfo.UserName, dbInfo.PassWord);
			} catch (JeusException je) {
				String message = ErrorMsgManager.getLocalizedString(je);
				AnyMessageShowDialog.showException(message, je);
				return;
			}

			AnyMessageShowDialog.showMessage("SUCCESS", "Dropping DB Realm Info Table\n successfully finished.");
			return;
		}

		JOptionPane.showMessageDialog(this, "Security DB Realm Info is not available.", "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void setRepeat(boolean val) {
		isRepeat = val;
	}

	/**
	 * Only clears the flag; the worker exits after its current sleep and nothing waits for it
	 * here.
	 */
	public void finish() {
		setRepeat(false);
	}

	/**
	 * Fetches the monitor named by the context's howToGet and shows its tree; a null tree clears
	 * the panel. RepeatThread calls this on the event thread through invokeLater.
	 */
	public void monitorRefresh() {
		if (currentContext.howToGet() == null) return;

		HowToGet method = currentContext.howToGet();
		if (method == null) return;
		
		String monitorName = method.getMonitorName();
		int monitorType = method.getMonitorType();

		try {
			monitor = (AdminMonitor) monitorManager.getMonitor(monitorType, monitorName);
			monitorTree = (XMLTree) monitor.getMonitorObject(method);
			if (monitorTree != null) {
				monitorPanel.setValue(monitorTree);
			} else {
				monitorPanel.resetValue();
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * The running worker reads this at each sleep, but repeatSetBT is disabled while repeating, so
	 * through the UI it changes only between runs.
	 */
	public void setRepeatInterval(int val) {
		repeatInterval = val;
	}

	/**
	 * The panel receives 60 times the value, for example 5 becomes 300; the field keeps the
	 * unscaled number.
	 */
	public void setChartShowingTime(int val) {
		chartShowingTime = val;
		if (monitorPanel != null)
			monitorPanel.setChartShowingTime(val * 60);
	}

	/**
	 * Copies the current values into the shared settingPane so the dialog opens with them; Cancel
	 * leaves both unchanged, OK applies both.
	 */
	public void monitorRepeatSetting() {
		Translation translation = this.translation;
		translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD,
				WIOParameters.FONT_SIZE));

		settingPane.setInterval(repeatInterval);
		settingPane.setShowTime(chartShowingTime);

		ConfigDialog setDlg = new ConfigDialog(settingPane);
		String monitorSetting_label = translation.getObject(LANGUAGE, "MonitoringSetting");
		setDlg.setTitle(monitorSetting_label);
		setDlg.showDialog();
		if (!setDlg.getOk()) return;

		setRepeatInterval(settingPane.getInterval());
		setChartShowingTime(settingPane.getShowTime());
	}

	/**
	 * Toggles repeated monitoring: the first click starts a worker, the next stops it and waits
	 * for it to end.
	 */
	public void monitorRepeat() {
		if (isRepeat) {
			setRepeat(false);
			monitorPanel.setRepeat(false);
			// Stopping clears isRepeat first, then waits for the worker to see the flag and exit.
			// The worker only checks the flag after its current sleep, so this can wait up to one
			// full interval. It polls at half the interval using integer math: an interval of 1
			// gives 500 ms, and 3 gives 1500 ms. The caller blocks
			// until the thread has ended, so a new RepeatThread is never started while the old one
			// is still alive.
			while (runThread.isAlive()) {
				try { 
					Thread.sleep(repeatInterval * 1000 / 2);
				} catch (InterruptedException e) {}
			}

			// Labels are restored only after the old worker has ended, so the settings button
			// cannot be used while it still runs.
			repeatBT.setText(repeat_label);
			repeatSetBT.setEnabled(true);
		} else {
			// The flag is set before the thread starts; otherwise the worker's first loop check
			// could see false and exit at once.
			setRepeat(true);
			monitorPanel.setRepeat(true);
			repeatBT.setText(stop_label);
			repeatSetBT.setEnabled(false);
			runThread = new RepeatThread(this);
			runThread.start();
		}
	}

	/**
	 * Builds the configuration tab from the schema for the context type and then loads the stored
	 * values into it. If the schema lookup or panel construction throws, a placeholder tab takes
	 * its place and confPanel is not set to a new panel.
	 */
	public void setConfiguration() {
		Translation translation = this.translation;
		translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD,
				WIOParameters.FONT_SIZE));
		String configuration_label = translation.getObject(LANGUAGE, "Configuration");
		if (currentContext == null) return ;
		try {
			uischema = schemaRepository.getConfigContainer(currentContext.getType());
			confPanel = new ConfigContainerPanel(uischema);
		} catch ( Exception e ) {
			JPanel noinfoPanel = new JPanel();
			noinfoPanel.setLayout(new BorderLayout());
			noinfoPanel.add(new JLabel(" No Structure Information available for this configuration"), BorderLayout.NORTH);
			tabPane.addTab(configuration_label, noinfoPanel);
			return ;
		}
		JScrollPane scrollConfig = new JScrollPane(confPanel);
		JPanel confPanelContainerPane = new JPanel();
		confPanelContainerPane.setLayout(new BorderLayout());
		confPanelContainerPane.add(scrollConfig, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());

		// For example, a default context gets Distribute, Save As and Save; a security context
		// gets Create Table, Drop Table and Save; a context with SAVE_CONFIG false gets no
		// buttons.
		if (SAVE_CONFIG) {
            if (SHOW_DISTRIBUTE) {
                buttonPane.add(distributeBT);
                buttonPane.add(saveAsBT);
			}
			if (SECURITY_SPECIFIC) {
				buttonPane.add(createdbBT);
				buttonPane.add(dropdbBT);
			}
			buttonPane.add(saveBT);
		}
	
		JPanel lowPane = new JPanel();
		lowPane.setLayout(new BorderLayout());
		lowPane.add(buttonPane, BorderLayout.EAST);
		confPanelContainerPane.add(lowPane, BorderLayout.SOUTH);

		// The tab is added before values are loaded, so a load failure still leaves it in place,
		// and isInvalidStatus then makes each save path confirm. Exceptions other than the two
		// caught here propagate to setInit and are discarded by the constructor.
		tabPane.addTab(configuration_label, confPanelContainerPane);
		try {
			configTree = repository.createConfig(currentContext.getMachineName(), currentContext.getType(), currentContext.getValue());
			// A null tree leaves the panel with whatever values it was built with.
			if (configTree != null) confPanel.setValue(configTree);
		} catch (WIOToolException we) {
			String msg = ErrorMsgManager.getLocalizedString(we);
			AnyMessageShowDialog.showException(msg, we);
			isInvalidStatus = true;
		} catch (JeusException je) {
			String msg = ErrorMsgManager.getLocalizedString(je);
			AnyMessageShowDialog.showException(msg, je);
			isInvalidStatus = true;
		}
	}

	/**
	 * Builds the monitoring tab from its schema and fetches the monitor tree once; a fetch failure
	 * is only printed and the tab stays empty.
	 */
	public void setMonitoring() {
		Translation translation = this.translation;
		translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD,
				WIOParameters.FONT_SIZE));
		String monitor_label = translation.getObject(LANGUAGE, "Monitor");

		if (currentContext == null) return ;
		try {
			monitorschema = monitorRepository.getMonitorContainer(currentContext.getType());
			 monitorPanel = new MonitorContainerPanel(monitorschema);
		} catch ( Exception e ) {
			JPanel noinfoPanel = new JPanel();
			noinfoPanel.setLayout(new BorderLayout());
			noinfoPanel.add(new JLabel(" No Structure Information available for monitoring"), BorderLayout.NORTH);
			tabPane.addTab(monitor_label, noinfoPanel);
			return ;
		}

		JScrollPane scrollConfig = new JScrollPane(monitorPanel);
		JPanel monitorPanelContainerPane = new JPanel();
		monitorPanelContainerPane.setLayout(new BorderLayout());
		monitorPanelContainerPane.add(scrollConfig, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		JPanel flowPanel = new JPanel();
		flowPanel.setLayout(new FlowLayout());
		buttonPane.setLayout(new BorderLayout());
		flowPanel.add(refreshBT);
		flowPanel.add(repeatBT);
		flowPanel.add(repeatSetBT);
		buttonPane.add(flowPanel, BorderLayout.EAST);
		monitorPanelContainerPane.add(buttonPane, BorderLayout.SOUTH);
		tabPane.addTab(monitor_label, monitorPanelContainerPane);
		
		// Without a howToGet the tab is shown with its buttons but no initial data.
		if (currentContext.howToGet() == null) return ;

		HowToGet method = currentContext.howToGet();
		if ( method == null ) return ;
		String monitorName = method.getMonitorName();
		int monitorType = method.getMonitorType();

		try {
			monitor = (AdminMonitor) monitorManager.getMonitor(monitorType, monitorName);
			monitorTree = (XMLTree) monitor.getMonitorObject(method);
			if (monitorTree != null) monitorPanel.setValue(monitorTree);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call sets the shared UI font, installs all button listeners and then adds the
	 * configuration tab before the monitoring tab, so configuration is the first tab whenever both
	 * are shown.
	 */
	public void setInit() throws Exception {
		Translation translation = this.translation;
		translation
				.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD,
						WIOParameters.FONT_SIZE));

		setLayout(new BorderLayout());
		add(tabPane, BorderLayout.CENTER);

		saveBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentConfigSave();
			}
		});

		saveAsBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentConfigSaveAs();
			}
		});

		distributeBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentConfigDistribute();
			}
		});

		createdbBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createSecurityDB();
			}
		});

		dropdbBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dropSecurityDB();
			}
		});

		refreshBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitorRefresh();
			}
		});

		repeatBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitorRepeat();
			}
		});

		repeatSetBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitorRepeatSetting();
			}
		});

		// The flags must already be set, which is why the constructor computes them before calling
		// setInit.
		if (SHOW_CONFIG) setConfiguration();
		if (SHOW_MONITOR) setMonitoring();
	}

	/**
	 * Initialized with this panel while fields are still being set; that works because translation
	 * and LANGUAGE are declared above and already hold values when RepeatSettingPane's constructor
	 * reads them.
	 */
	RepeatSettingPane settingPane = new RepeatSettingPane(this);

	/**
	 * Keeps the interval and chart duration as the text of two labels; the getters parse that text
	 * back to int. The starting texts "1" and "10" match the outer panel's defaults.
	 */
	static class RepeatSettingPane extends ConfigPane {
		String monitoringInterval_label;
		String chartTimeDuration_label;
		JLabel intervalLB;
		JLabel showTimeLB;
		JLabel intervalValueLB;
		JLabel showTimeValueLB;
		JButton intervalSettingBT;
		JButton showTimeSettingBT;
		JCheckBox loggingCB;

		String monitoringIntervalSetting_label;
		String chartTimeDurationSetting_label;
		TimeLengthSettingPane intervalSlider;
		TimeLengthSettingPane durationSlider;
		String timeSetting_label;

		private final AdminMainPanel mainPanel;

		public RepeatSettingPane(final AdminMainPanel adminMainPanel) {
			mainPanel = adminMainPanel;
			monitoringInterval_label =
					mainPanel.translation.getObject(mainPanel.LANGUAGE,
						"MonitoringInterval"); 
			chartTimeDuration_label =
					mainPanel.translation.getObject(mainPanel.LANGUAGE,
						"ChartTimeDuration"); 

			intervalLB = new JLabel(monitoringInterval_label);
			showTimeLB = new JLabel(chartTimeDuration_label);
			intervalValueLB = new JLabel("1");
			showTimeValueLB = new JLabel("10");

			intervalSettingBT = new JButton("..");
			showTimeSettingBT = new JButton("..");

			loggingCB = new JCheckBox("Monitor Info Logging");

			monitoringIntervalSetting_label =
					mainPanel.translation.getObject(mainPanel.LANGUAGE,
						"MonitoringIntervalSetting"); 
			chartTimeDurationSetting_label =
					mainPanel.translation.getObject(mainPanel.LANGUAGE,
						"ChartTimeDurationSetting"); 
			intervalSlider =
				new TimeLengthSettingPane(
					monitoringIntervalSetting_label,
					TimeLengthSettingPane.MONITOR_INTERVAL); 
			durationSlider =
				new TimeLengthSettingPane(
					chartTimeDurationSetting_label,
					TimeLengthSettingPane.TIME_DURATION); 
			timeSetting_label = mainPanel.translation.getObject(mainPanel.LANGUAGE, "TimeSetting");

			setInit();
		}

		/**
		 * Lays out two rows of label, value and ".." button in a three-column grid, then wires
		 * each button to its setting dialog.
		 */
		public void setInit() {
			setLayout(new GridBagLayout());
			add(intervalLB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			add(intervalValueLB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			add(intervalSettingBT, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));

			add(showTimeLB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			add(showTimeValueLB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));
			add(showTimeSettingBT, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0));

			intervalSettingBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					intervalSetting();
				}
			});

			showTimeSettingBT.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showTimeSetting();
				}
			});
		}

		/**
		 * Seeds the slider from the displayed value so the dialog starts where the user left off;
		 * Cancel keeps the old value.
		 */
		public void intervalSetting() {
			intervalSlider.setValue(Integer.parseInt(intervalValueLB.getText()));
			ConfigDialog intSettingDlg = new ConfigDialog(intervalSlider);
			intSettingDlg.setTitle(timeSetting_label);
			intSettingDlg.showDialog();
			if (!intSettingDlg.getOk()) return;
			
			setInterval(intervalSlider.getValue());
		}

		/**
		 * Same flow as intervalSetting, for the chart duration.
		 */
		public void showTimeSetting() {
			durationSlider.setValue(Integer.parseInt(showTimeValueLB.getText()));
			ConfigDialog durSettingDlg = new ConfigDialog(durationSlider);
			durSettingDlg.setTitle(timeSetting_label);
			durSettingDlg.showDialog();
			if (!durSettingDlg.getOk()) return;
			
			setShowTime(durationSlider.getValue());
		}

		public void setInterval(int val) {
			intervalValueLB.setText(String.valueOf(val));
		}

		public void setShowTime(int val) {
			showTimeValueLB.setText(String.valueOf(val));
		}

		/**
		 * Parses the label text, so the value is only as valid as the last setInterval call.
		 */
		public int getInterval() {
			return Integer.parseInt(intervalValueLB.getText());
		}

		public int getShowTime() {
			return Integer.parseInt(showTimeValueLB.getText());
		}
	}

	/**
	 * Worker that drives repeated refreshes until the panel's isRepeat flag turns false.
	 */
	static class RepeatThread extends Thread {
		int count;
		private final AdminMainPanel mainPanel;

		RepeatThread(AdminMainPanel adminMainPanel) {
			mainPanel = adminMainPanel;
			count = 0;
		}

		/**
		 * Each pass queues a refresh on the event thread, sleeps repeatInterval seconds, then
		 * repaints. The flag is re-read at the top of every pass, so a new interval or a stop
		 * request only takes effect on the next pass. An interrupt ends the loop without any
		 * message.
		 */
		public void run() {
			try {
				while (mainPanel.isRepeat) {
					// monitorRefresh updates Swing components, which must run on the event
					// dispatch thread, so it is queued instead of being called directly.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							mainPanel.monitorRefresh();
						}
					});
					Thread.sleep(mainPanel.repeatInterval * 1000);
					count++;
					// repaint may be called from any thread; Swing queues the actual painting.
					mainPanel.repaint();
				}
			} catch (InterruptedException ie) {
			}
		}
	}
}
