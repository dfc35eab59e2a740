/*
 * Builds the tool's Edit, Tool and option menu items, listens to all of them through one
 * actionPerformed, and runs the chosen action: a file transfer to a node, a serialization, two
 * helper dialogs, option editing, or editing of an XML configuration file. The caller constructs
 * it with a frame, then hands its menus to editMenuSet, toolMenuSet and optionMenuSet, which fill
 * them and register this object. actionPerformed matches the event source by identity and either
 * calls a tool method or passes an integer type code to configEdit. configEdit loads the chosen
 * file into a schema-driven panel, then saves it, saves it elsewhere or distributes the result.
 */
package jeus.tool.manager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.plaf.FontUIResource;

import jeus.server.NodeControllerStub;
import jeus.tool.common.ConfigDialog;
import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.converter.weblogic.ui.AutoConvertDialog;
import jeus.tool.ddinit.ui.ddinitDialog;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.common.AllOptionPane;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.common.ConfigXMLEditDialog;
import jeus.tool.manager.common.DistributeHandler;
import jeus.tool.manager.common.FTPToolPane;
import jeus.tool.manager.common.NodeEngineTableDialog;
import jeus.tool.manager.common.SerializeHandler;
import jeus.tool.manager.common.SerializeToolPane;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class MenuSetter implements ActionListener {
  // to show label name
  Translation translation = new Translation();
  // LANGUAGE
  public String LANGUAGE = WIOParameters.LANGUAGE;


  // EDIT
  String adminConfig_label = translation.getObject(LANGUAGE, "AdminConfig");
  /**
   * Submenu titles are looked up by key through translation, while the leaf item texts below are
   * fixed strings that are not translated.
   */
  String moduleDD_label = translation.getObject(LANGUAGE, "ModuleDD");
  String jeusDD_label = translation.getObject(LANGUAGE, "JeusDD");


  /** Edit menu */
  JMenu adminMenu = new JMenu(adminConfig_label);
  JMenu moduleDDMenu = new JMenu(moduleDD_label);
  JMenu jeusDDMenu = new JMenu(jeusDD_label);


  /** AdminConfig Menu */
  JMenuItem menuSystemConfig = new JMenuItem("system");
  /**
   * Admin submenu items; actionPerformed gives each its own type code for configEdit, and
   * isAdminType decides whether the edit dialog offers Distribute for that code.
   */
  JMenuItem menuEJBMain = new JMenuItem("ejb main");
  JMenuItem menuWEBMain = new JMenuItem("web main");
  JMenuItem menuJMSMain = new JMenuItem("jms main");
  JMenuItem menuJNLPResource = new JMenuItem("jnlp resource");
  JMenuItem menuSecurity = new JMenuItem("security");

  /** ModuleDD Menu */
  JMenuItem menuJAR = new JMenuItem("ejb-jar");
  /**
   * Module descriptor items, each mapped in actionPerformed to a type code that configEdit passes
   * to the schema repository and to the XML reader and writer.
   */
  JMenuItem menuWAR = new JMenuItem("web-app");
  JMenuItem menuEAR = new JMenuItem("application");
  JMenuItem menuAPPClient = new JMenuItem("application-client");
  JMenuItem menuRAR = new JMenuItem("connector");
  JMenuItem menuJNLP = new JMenuItem("jnlp");

  /** JEUSDD Menu */
  JMenuItem menu_JEUS_EJB_DD = new JMenuItem("jeus-ejb-dd");
  JMenuItem menu_JEUS_WEB_DD = new JMenuItem("jeus-web-dd");
  JMenuItem menu_JEUS_CLIENT_DD = new JMenuItem("jeus-client-dd");



  /** Option Menu */
  JMenuItem menuOption;

  // Tool menu
  String ftp_label = translation.getObject(LANGUAGE, "FTP");
  String serialize_label = translation.getObject(LANGUAGE, "Serialize");
  String ddGenerate_label = translation.getObject(LANGUAGE, "DDGenerate");
  String autoConvert_label = translation.getObject(LANGUAGE, "AutoConvert");
  /**
   * option_label becomes the text of the option menu item in optionMenuSet and the option dialog
   * title in the frame constructor.
   */
  String option_label = translation.getObject(LANGUAGE, "JOption");

  /**
   * Tool items are recognized in actionPerformed by reference, so these exact instances must be
   * the ones placed in the menu.
   */
  JMenuItem ftpMenu = new JMenuItem(ftp_label);
  JMenuItem serializeMenu = new JMenuItem(serialize_label);
  JMenuItem ddGenerateMenu = new JMenuItem(ddGenerate_label);
  JMenuItem autoConvertMenu = new JMenuItem(autoConvert_label);

  /**
   * Replaced on every configEdit call with the container for the chosen type and a new panel built
   * from it.
   */
  ConfigContainer uischema;
  ConfigContainerPanel confPanel;

  /**
   * Created on the first configEdit call and reused by every later one.
   */
  ConfigContainerDB schemaRepository =
      null;

  /**
   * File filters: JNLP_EXTENSION is used only when opening the JNLP type; opening any other type
   * and every Save As use EXTENSION.
   */
  public static final String[] EXTENSION = new String[] {"xml"};
  public static final String[] JNLP_EXTENSION = new String[] {"jnlp", "xml"};

  /**
   * Set only by the frame constructor; used as parent for the file choosers, the save confirmation
   * and the DD generation dialog.
   */
  JFrame myFrame;
  /**
   * The option pane and its dialog are created with the object, so they exist under both
   * constructors; optionSet reloads the pane before each showing.
   */
  AllOptionPane allOptionPane = new AllOptionPane();
  ConfigDialog allOptionDlg = new ConfigDialog(allOptionPane);
  /**
   * The FTP and serialize panes and dialogs are built once in the frame constructor and reused by
   * every doFTP and doSerialize call.
   */
  FTPToolPane ftpPane;
  ConfigDialog ftpDlg;

  SerializeToolPane serPane;
  ConfigDialog serDlg;

  // I/O 를 처리하는 경우 사용됨
  WIOAdminDB xmlManager = new WIOAdminDB();

  /**
   * Field initializers run before this body, so the labels above were already built from
   * WIOParameters.LANGUAGE; the new value only affects lookups made later, such as in toolMenuSet,
   * editMenuSet and configEdit. This constructor builds no frame-based dialogs, so doFTP and
   * doSerialize need an instance made with a frame.
   */
  public MenuSetter(String local) {
    LANGUAGE = local;
  }

  public MenuSetter(JFrame frame) {
    // The UI font is set from WIOParameters before the panes and dialogs below are created.
    translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));

    myFrame = frame;
    //Tool Menu
    String ftpTitle_label = translation.getObject(LANGUAGE, "FTPTool");
    String serializeTitle_label = translation.getObject(LANGUAGE, "SerializeTool");
    allOptionDlg.setTitle(option_label);
    // Each ConfigDialog wraps its pane; after showDialog, getOk on the dialog tells the tool
    // methods whether the user confirmed.
    ftpPane = new FTPToolPane(frame);
    ftpDlg = new ConfigDialog(ftpPane);
    ftpDlg.setTitle(ftpTitle_label);

    serPane = new SerializeToolPane(frame);
    serDlg = new ConfigDialog(serPane);
    serDlg.setTitle(serializeTitle_label);
  }

  /**
   * Keeps the item in menuOption because actionPerformed recognizes the option click by comparing
   * the event source with it. Call once: each call registers this listener again.
   */
  public void optionMenuSet(JMenuItem optionMenu) {
    menuOption = optionMenu;
    optionMenu.setText(option_label);
    optionMenu.setMnemonic('S');
    optionMenu.addActionListener(this);
  }

  /**
   * Fills the caller's menu with the four tool items and registers this object on them; a second
   * call would add another listener to each item, so each click would run its action twice.
   */
  public void toolMenuSet(JMenu toolMenu) {
    String tool_label = translation.getObject(LANGUAGE, "JTool");

    toolMenu.setText(tool_label);
    toolMenu.setFont(translation.getFont(myFrame));
    toolMenu.setMnemonic('T');

    toolMenu.add(ftpMenu);
    toolMenu.add(serializeMenu);
    toolMenu.add(ddGenerateMenu);
    toolMenu.add(autoConvertMenu);

    ftpMenu.addActionListener(this);
    serializeMenu.addActionListener(this);
    ddGenerateMenu.addActionListener(this);
    autoConvertMenu.addActionListener(this);
  }

  /**
   * Builds the three edit submenus and listens on all fifteen leaf items; the submenus get no
   * listener because only leaf items fire actions here. Call once, for the same reason as
   * toolMenuSet.
   */
  public void editMenuSet(JMenu editMenu) {
    String edit_label = translation.getObject(LANGUAGE, "JEdit");

    editMenu.setText(edit_label);
    editMenu.add(adminMenu);
    editMenu.add(moduleDDMenu);
    editMenu.add(jeusDDMenu);
    editMenu.setMnemonic('O');

    adminMenu.add(menuSystemConfig);
    adminMenu.add(menuEJBMain);
    adminMenu.add(menuWEBMain);
    adminMenu.add(menuJMSMain);
    adminMenu.add(menuJNLPResource);
    adminMenu.add(menuSecurity);

    moduleDDMenu.add(menuJAR);
    moduleDDMenu.add(menuWAR);
    moduleDDMenu.add(menuEAR);
    moduleDDMenu.add(menuAPPClient);
    moduleDDMenu.add(menuRAR);
    moduleDDMenu.add(menuJNLP);

    jeusDDMenu.add(menu_JEUS_EJB_DD);
    jeusDDMenu.add(menu_JEUS_WEB_DD);
    jeusDDMenu.add(menu_JEUS_CLIENT_DD);


    menuSystemConfig.addActionListener(this);
    menuEJBMain.addActionListener(this);
    menuWEBMain.addActionListener(this);
    menuJMSMain.addActionListener(this);
    menuJNLPResource.addActionListener(this);
    menuSecurity.addActionListener(this);

    menuJAR.addActionListener(this);
    menuWAR.addActionListener(this);
    menuEAR.addActionListener(this);
    menuAPPClient.addActionListener(this);
    menuRAR.addActionListener(this);
    menuJNLP.addActionListener(this);

    menu_JEUS_EJB_DD.addActionListener(this);
    menu_JEUS_WEB_DD.addActionListener(this);
    menu_JEUS_CLIENT_DD.addActionListener(this);

  }


  /**
   * Shows the FTP dialog and, on confirmation, connects to the chosen node, transfers the source
   * path and reports SUCCESS or FAIL, with any error text, in a message dialog.
   */
  public void doFTP() {
    ftpDlg.showDialog();
    if (!ftpDlg.getOk())
      return;
    String src = ftpPane.getSourcePath();
    String node = ftpPane.getNode();
    String home = ftpPane.getHomeType();
    String uri = ftpPane.getUri();
    String dest = null;

    // The destination is the home type plus the uri, or the home type plus a slash when no uri is
    // given: home H with uri /app gives H/app, and home H with no uri gives H/.
    if (uri == null)
      dest = home + "/";
    else
      dest = home + uri;

    String message = null;
    String detail = null;

    NodeControllerStub nodeController = new NodeControllerStub();

    try {
      nodeController.connectTo(node);
      // A false result and any exception both report FAIL; only a JeusException's detail is
      // localized through ErrorMsgManager.
      boolean result = nodeController.ftp(src, dest, false);

      if (result)
        message = "SUCCESS";
      else
        message = "FAIL";

    } catch (JeusException je) {
      message = "FAIL";
      detail = ErrorMsgManager.getLocalizedString(je);
    } catch (Exception ex) {
      message = "FAIL";
      detail = ex.getMessage();
    } finally {
      // disconnect is reached whether or not the transfer throws.
      try {
        nodeController.disconnect();
      } catch (Exception ignore) {
      }
    }

    if (message == null) {
      message = "SUCCESS";
      detail = null;
    }

    // Reached whether the transfer succeeded or failed, so a confirmed transfer always ends with a
    // result dialog.
    AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(message, detail);
    resultDlg.showDialog();
  }


  /**
   * Each call creates a new dialog parented on myFrame; autoConvert below likewise creates a new
   * dialog each time, but with no parent.
   */
  public void ddGenerate() {
    ddinitDialog ddDlg = new ddinitDialog(myFrame);
    ddDlg.showDialog();
  }

  public void autoConvert() {
    AutoConvertDialog autoDlg = new AutoConvertDialog();
    autoDlg.showDialog();
  }


  /**
   * message stays null only when serialize throws nothing, and that case becomes SUCCESS below;
   * any exception yields FAIL with its text as detail.
   */
  public void doSerialize() {
    serDlg.showDialog();
    if (!serDlg.getOk())
      return;

    String src = serPane.getSourcePath();
    int type = serPane.serializeType();
    String message = null;
    String detail = null;

    try {
      SerializeHandler.serialize(src, type);
    } catch (JeusException je) {
      detail = ErrorMsgManager.getLocalizedString(je);
      message = "FAIL";
    } catch (Exception e) {
      // Failures other than JeusException are also printed to standard error before being shown.
      e.printStackTrace();
      detail = e.getMessage();
      message = "FAIL";
    }

    if (message == null) {
      message = "SUCCESS";
      detail = null;
    }

    AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(message, detail);
    resultDlg.showDialog();

  }

  /**
   * Loads the current settings into the pane before showing it, so the dialog reflects them;
   * saveSetting runs only when the user confirms.
   */
  public void optionSet() {
    allOptionPane.setInitValue();
    allOptionDlg.showDialog();
    if (!allOptionDlg.getOk())
      return;
    allOptionPane.saveSetting();
  }

  /**
   * The tool and option checks are separate ifs, while the edit items form one else-if chain;
   * since the items are distinct objects, one click runs one action. The integer codes go
   * unchanged to configEdit.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ftpMenu)
      doFTP();
    if (e.getSource() == serializeMenu)
      doSerialize();
    if (e.getSource() == ddGenerateMenu)
      ddGenerate();
    if (e.getSource() == autoConvertMenu)
      autoConvert();
    if (e.getSource() == menuOption)
      optionSet();

    if (e.getSource() == menuSystemConfig)
      configEdit(1);
    else if (e.getSource() == menuEJBMain)
      configEdit(2);
    else if (e.getSource() == menuWEBMain)
      configEdit(4);
    else if (e.getSource() == menuJMSMain)
      configEdit(3);
    else if (e.getSource() == menuJNLPResource)
      configEdit(601);
    else if (e.getSource() == menuSecurity)
      configEdit(7);

    else if (e.getSource() == menuJAR)
      configEdit(1100);
    else if (e.getSource() == menuWAR)
      configEdit(1101);
    else if (e.getSource() == menuEAR)
      configEdit(1103);
    else if (e.getSource() == menuAPPClient)
      configEdit(1102);
    else if (e.getSource() == menuRAR)
      configEdit(1105);
    else if (e.getSource() == menuJNLP)
      configEdit(602);

    else if (e.getSource() == menu_JEUS_EJB_DD)
      configEdit(1000);
    else if (e.getSource() == menu_JEUS_WEB_DD)
      configEdit(1002);
    else if (e.getSource() == menu_JEUS_CLIENT_DD)
      configEdit(1001);

  }


  public String getConfigDescription(int type) {
		
			return "description";
		
	}
  
  public String getConfigName(int type) {
	return WIOParameters.getConfigName(type);  
  }


  /**
   * True only for the six WIOParameters context types listed; configEdit uses the answer to decide
   * whether the edit dialog enables Distribute.
   */
  public boolean isAdminType(int type) {

    if ((type == WIOParameters.CONTEXT_TYPE_SYSTEM) || (type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) || (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
            || (type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) || (type == WIOParameters.CONTEXT_TYPE_JNLP_RESOURCE) || (type == WIOParameters.CONTEXT_TYPE_SECURITY_REALM))
      return true;
    return false;
  }


  /**
   * Lets the user pick a file of the given type, loads it into an editing dialog, then saves it in
   * place, saves it elsewhere or distributes it to selected node engines, depending on the
   * dialog's final operation.
   */
  public void configEdit(int type) {
    // For a config name N, the filter reads "N file" and the chooser title reads "Open N", and the
    // chooser preselects a file named N in its default path.
    String description = getConfigName(type) + " file";
    DefaultPathFileChooser fileChooser = new DefaultPathFileChooser("Open " + getConfigName(type), false, true);

		
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setSelectedFile(new File(fileChooser.getDefaultPath(), getConfigName(type)));

    // Only the JNLP type accepts .jnlp as well as .xml files.
    if (type == WIOParameters.CONTEXT_TYPE_JNLP)
      fileChooser.setFilteringExtension(MenuSetter.JNLP_EXTENSION, description);
    else
      fileChooser.setFilteringExtension(MenuSetter.EXTENSION, description);

    String select_label = translation.getObject(LANGUAGE, "Select");

    int returnVal = fileChooser.showFileDialog(myFrame, select_label);
    // Cancelling the chooser, or getting no file back, ends the edit with nothing opened.
    if (returnVal != JFileChooser.APPROVE_OPTION)
      return;
    File sourceFile = fileChooser.getSelectedFile();
    if (sourceFile == null)
      return;

    if (schemaRepository == null)
      schemaRepository = new ConfigContainerDB();

    uischema = schemaRepository.getConfigContainer(type);

    /** root global id reset */
    uischema.setGlobalID("");
    confPanel = new ConfigContainerPanel(uischema);

    ConfigXMLEditDialog dlg = new ConfigXMLEditDialog(confPanel);

    // Only admin types get a Distribute option; descriptor types can only be saved or saved as.
    if (isAdminType(type)) {
      dlg.enableDistribute(true);
    } else
      dlg.enableDistribute(false);


    /** Get XMLTree */
    boolean isInvalidStatus = false;

    try {
      InputStream in = new FileInputStream(sourceFile);
      XMLUtil xmlUtil = new XMLUtil();
      // Validation follows the global XML_VALIDATION flag, which ToolOptionConfig.setValidation
      // can change at run time.
      boolean validate = WIOParameters.XML_VALIDATION;
      XMLTree valueTree = xmlUtil.process(in, validate, type);
      // The loaded tree passes through processEncryptionToCleanTree before the panel gets it, and
      // the edited tree passes through processEncryptionToEncryptedTree before any save or
      // distribution.
      XMLTree sourceTree = xmlManager.processEncryptionToCleanTree(type, valueTree);

      confPanel.setValue(sourceTree);

    } catch (JeusException je) {
      String msg = ErrorMsgManager.getLocalizedString(je);
      AnyMessageShowDialog.showException(msg, je);
      isInvalidStatus = true;
    } catch (FileNotFoundException fe) {
      // A missing file sets the flag without any message; other failures are shown or printed. In
      // every case the dialog still opens so the user can edit.
      isInvalidStatus = true;
    } catch (Exception e) {
      isInvalidStatus = true;
      e.printStackTrace();
    }


    // The dialog opens even if loading failed; the flag set above then triggers the confirmation
    // question before anything is written.
    dlg.showDialog();

    /** check */
    XMLTree configTree = (XMLTree) dlg.getConfig();
    XMLTree finalTree = null;
    try {
      finalTree = xmlManager.processEncryptionToEncryptedTree(type, configTree);
    } catch (JeusException je) {
      String msg = ErrorMsgManager.getLocalizedString(je);
      AnyMessageShowDialog.showException(msg, je);
      return;
    } catch (Exception e) {
      String msg = e.toString();
      AnyMessageShowDialog.showException(msg, e);
      return;
    }

    if (!dlg.getOk()) {
      return;
    }

    int value;


    // After a load failure the user must answer YES before saving, saving as or distributing; any
    // other answer discards the edits.
    if (isInvalidStatus) {
      value = JOptionPane.showConfirmDialog(myFrame, "Because of the validation error, the value was set as default value.\n Do you still want to save the new value?", "Configuration Save Confirm", JOptionPane.YES_NO_OPTION);
      if (value != JOptionPane.YES_OPTION)
        return;
    }
    isInvalidStatus = false;
    // getFinalOP selects the action; any value other than SAVE, SAVE_AS or DISTRIBUTE leaves every
    // file untouched.
    if (dlg.getFinalOP() == ConfigXMLEditDialog.SAVE) {
      try {
        XMLUtil xutil = new XMLUtil();
        // SAVE writes back over the file that was opened.
        xutil.saveWIO(finalTree, type, sourceFile);
      } catch (JeusException je) {
        String msg = ErrorMsgManager.getLocalizedString(je);
        AnyMessageShowDialog.showException(msg, je);
      } catch (Exception e) {
        String msg = e.toString();
        AnyMessageShowDialog.showException(msg, e);
      }
    } else if (dlg.getFinalOP() == ConfigXMLEditDialog.SAVE_AS) {

      description = getConfigName(type) + " file";
      // Save As always filters by EXTENSION, even for the JNLP type, and cancelling this chooser
      // discards the edits.
      DefaultPathFileChooser fileChooser2 = new DefaultPathFileChooser("Save to " + getConfigName(type), false, true);
      fileChooser2.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fileChooser2.setFilteringExtension(MenuSetter.EXTENSION, description);

      returnVal = fileChooser2.showFileDialog(myFrame, "Save As");
      if (returnVal != JFileChooser.APPROVE_OPTION)
        return;

      File saveFile = fileChooser2.getSelectedFile();
      if (saveFile == null)
        return;

      try {
        XMLUtil xutil = new XMLUtil();
        xutil.saveWIO(finalTree, type, saveFile);
      } catch (JeusException je) {
        String msg = ErrorMsgManager.getLocalizedString(je);
        AnyMessageShowDialog.showException(msg, je);
      } catch (Exception e) {
        String msg = e.toString();
        AnyMessageShowDialog.showException(msg, e);
      }
    } else if (dlg.getFinalOP() == ConfigXMLEditDialog.DISTRIBUTE) {

      // The node-engine dialog is built for this type; cancelling it skips distribution. Otherwise
      // the selected table and the converted tree go to DistributeHandler, and the outcome is
      // shown like the other tools' results.
      NodeEngineTableDialog selectDlg = new NodeEngineTableDialog(type);
      selectDlg.showDialog();
      if (!selectDlg.getOk())
        return;

      Hashtable nodeEngineList = selectDlg.getSelectedList();
      String message = null;
      String detail = null;
      try {
        DistributeHandler.distribute(nodeEngineList, finalTree, type);
      } catch (JeusException je) {
        detail = ErrorMsgManager.getLocalizedString(je);
        message = "FAIL";
      } catch (Exception e) {
        e.printStackTrace();
        detail = e.getMessage();
        message = "FAIL";
      }

      if (message == null) {
        message = "SUCCESS";
        detail = null;
      }

      AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(message, detail);
      resultDlg.showDialog();

    }
  }


}
