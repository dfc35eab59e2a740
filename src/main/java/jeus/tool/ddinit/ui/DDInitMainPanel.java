/*
 * Hosts a three-step wizard of basic settings, generation options and execution as cards in a
 * CardLayout, with navigation, load/save and exit buttons underneath. The visible card is tracked
 * by currentIndex, which relies on cards being children of mainPane in the same order as their IDs
 * in compList. Moving forward first runs beforeNextCheck to validate the current card, then
 * beforeNext to copy its values into static fields and the option table of JeusDDStatic. Settings
 * can be written to or read from a Properties file using the same keys the panes use. The panel
 * belongs to either a frame or a dialog, and exiting closes whichever one was given.
 */
package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.DefaultPathFileChooser;
import jeus.tool.common.Translation;
import jeus.tool.ddinit.JeusDDStatic;
import jeus.tool.ddinit.ui.rowui.DDChoiceItem;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

public class DDInitMainPanel extends JPanel implements ActionListener {
	String LANGUAGE = WIOParameters.LANGUAGE;
	Translation translation = new Translation();
	
	/**
	 * Captions are resolved once, in field initialisation before any constructor body, in the
	 * language fixed by WIOParameters.LANGUAGE.
	 */
	String next_label = translation.getObject(LANGUAGE,"Next");
	String back_label = translation.getObject(LANGUAGE,"JBack");
	String finish_label = translation.getObject(LANGUAGE,"Finish");
	String exit_label = translation.getObject(LANGUAGE,"Exit");
	
	String saveSetting_label = translation.getObject(LANGUAGE,"SaveSetting");
	String loadSetting_label = translation.getObject(LANGUAGE,"LoadSetting");
	
	JButton nextBT = new JButton(next_label+" >>");
	JButton backBT=new JButton("<< "+back_label);
	JButton finishBT=new JButton(finish_label);
	
	JButton saveBT=new JButton(saveSetting_label);
	JButton loadBT=new JButton(loadSetting_label);
	JButton cancelBT=new JButton(exit_label);
	
	protected JPanel mainPane = new JPanel();
	JPanel buttonPane = new JPanel();
	
	/**
	 * Holds panel IDs in the order the cards were added. Its size decides when Next is enabled and
	 * when the last card is reached, so it must stay in step with mainPane's child order.
	 */
	protected Vector compList = new Vector();
	
	/**
	 * Used directly as a child index into mainPane, so card N must be the Nth component added.
	 */
	int currentIndex = 0;
	CardLayout cardLayout = new CardLayout();
	
	DDBasicPane basePane;
	
	DDOptionPane optionPane;
	
	DDExcutePane excPane;
	
	/**
	 * Only one of these is set, depending on the constructor; finish() closes whichever is
	 * non-null.
	 */
	ddinitFrame pFrame;		
	ddinitDialog pDlg;		
	
	
	public DDInitMainPanel(ddinitFrame pFrame) {
		
		try {
			this.pFrame= pFrame;	
			// Must run before addCard: setInit disables Next, and addCard re-enables it once two
			// cards exist, so reversing the order would leave Next off.
			setInit();   //GUI설정.			
																					
			basePane = new DDBasicPane();
			optionPane = new DDOptionPane();
			excPane = new DDExcutePane();
			// The order of these calls is the order of the wizard steps; Next becomes enabled on
			// the second call.
			addCard(basePane);
			addCard(optionPane);
			addCard(excPane);			
			
						
		} catch(Exception e) { }
	}
	
  /**
   * Same build as the frame constructor, but pFrame stays null, so finish() disposes the dialog
   * instead.
   */
  public DDInitMainPanel(ddinitDialog pDlg) {
    
    try {
      this.pDlg= pDlg;  
      setInit();   //GUI설정.         
                                          
      
      basePane = new DDBasicPane();
      optionPane = new DDOptionPane();
      excPane = new DDExcutePane();
      addCard(basePane);
      addCard(optionPane);
      addCard(excPane);
      
      
      
    } catch(Exception e) { }
  }


  /**  GUI 셋업. */
  public void setInit() throws Exception {
  	Translation translation = this.translation;
  	translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));    	
  	setLayout(new BorderLayout());
    
    // next() and back() switch cards by name through this shared layout, which is why addCard
    // registers each card under getPanelID().
    mainPane.setLayout(cardLayout);
    
    //액션 연결.
    nextBT.addActionListener(this);
    finishBT.addActionListener(this);
    backBT.addActionListener(this);
    cancelBT.addActionListener(this);
    
    saveBT.addActionListener(this);
    loadBT.addActionListener(this);

    
    add(buttonPane, BorderLayout.SOUTH);
    buttonPane.add(backBT, null);
    buttonPane.add(nextBT, null);
    
    buttonPane.add(loadBT, null);
    buttonPane.add(saveBT, null);
    buttonPane.add(cancelBT, null);
    
    add(mainPane, BorderLayout.CENTER);

    // Navigation starts disabled: addCard turns Next on, and next() turns Back on.
    finishBT.setEnabled(false);
    backBT.setEnabled(false);
    nextBT.setEnabled(false);
  }


  //WizardPanel을 구현한 클래스를 패널에 추가한다.
  public void addCard(WizardPanel pane) {
    // The cast requires every WizardPanel passed here to be a Swing component, otherwise a
    // ClassCastException is thrown. The same ID is used as the CardLayout name and as the compList
    // entry.
    mainPane.add((JComponent)pane, pane.getPanelID());
    compList.add(pane.getPanelID());
    
    // After the first card the size is 1 and Next stays off; after the second it is 2 and Next is
    // enabled.
    if (compList.size() >= 2 )
      nextBT.setEnabled(true);
  }

  //WizardPanel을 구현한 클래스를 패널에서 삭제한다.
  public void removeCard(WizardPanel pane) {
    // compList.remove(Object) drops only the first matching ID. With one or no cards left there is
    // nowhere to go, so Next is switched off.
    mainPane.remove((JComponent)pane);
    compList.remove(pane.getPanelID());
      
    if(compList.size() <= 1)
      nextBT.setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
  	// Each source matches at most one button; both Finish and Exit lead to finish().
  	if(e.getSource() == nextBT)
  		next();
  	if(e.getSource() == backBT)
  		back();
  	if(e.getSource() == finishBT)
  		finish();
  	if(e.getSource() == cancelBT)
  		finish();		

  	if(e.getSource() == saveBT)
  		saveSetting();
  	
  	if(e.getSource() == loadBT)
  		loadSetting();		
  	
  }

  void back() {
    // Leaving the option pane is refused while a name row is mid-selection, the same rule
    // beforeNextCheck applies going forward.
    WizardPanel currentPane = (WizardPanel)mainPane.getComponent(currentIndex);    
    
  	if(currentPane instanceof DDOptionPane) {
  		DDOptionPane optionPane = (DDOptionPane)currentPane;
  		if(optionPane.isSelectionProgress()) {
      	JOptionPane.showMessageDialog(
      			this, 
      			"You must finish item selection", 
      			"Setting Error", 
      			JOptionPane.ERROR_MESSAGE);
  			return;
  		}
  	}
    // Back is disabled at index 0, so the index cannot go below zero from the UI. For example,
    // going from 2 to 1 shows the option pane.
    currentIndex--;
    
    currentPane = (WizardPanel)mainPane.getComponent(currentIndex);
    cardLayout.show(mainPane, currentPane.getPanelID());
    
    if (currentIndex == 0)
      backBT.setEnabled(false);

    // After stepping back the last card is never showing, so Next is re-enabled and Finish
    // disabled.
    nextBT.setEnabled(true);
    finishBT.setEnabled(false);
  }
  

  void finish() {
  	// ddinit 프레임 종료.
  	if(pFrame != null) {
  		pFrame.exit();
  	} else {
  		pDlg.dispose();
  	}
  }

  void loadSetting() {	
  	// The current security manager is saved, removed for the file dialog and file read, and
  	// restored in the outer finally on every path, including the early return and exceptions.
  	SecurityManager previousManager = System.getSecurityManager();
  	try {  
    	String title = translation.getObject(LANGUAGE,"LoadSettingTitle");
    	String description = " DD Generation Option Properties" ;

  		System.setSecurityManager(null);    	  

  		DefaultPathFileChooser fileChooser 
  				= new DefaultPathFileChooser(title, false, true);
    	
    	String select_label = translation.getObject(LANGUAGE,"Select");
    	int returnValue = fileChooser.showFileDialog(this, select_label);
    	
    	// Only a return value of 0 continues; any other value leaves every pane untouched.
    	if(returnValue != 0)
    		return;

    	File loadFile = 
    			fileChooser.getSelectedFile();
    	
    	InputStream inputStream= new FileInputStream(loadFile);
    	Properties props = new Properties();					
    	// The inner finally closes the stream even when parsing fails.
    	try {
    		props.load(inputStream);    
    	} finally {
    		inputStream.close();
    	}
    	
  		// The whole property set goes to JeusDDStatic first. Each key is then applied to its pane,
  		// and an absent key keeps that pane's current value.
  		JeusDDStatic.fillOptionTable(props);
    	 
 			if(props.getProperty("module-name") != null) 			
 				basePane.setModuleName(props.getProperty("module-name"));
 			
 			if(props.getProperty("base-dir") != null) 			
 				basePane.setBaseDir(props.getProperty("base-dir"));
 			
 			// Whether source-dir is present chooses the mode. saveSetting writes source-dir only
 			// when not in base mode, so a saved file loads back into the same mode.
 			if(props.getProperty("source-dir") != null) {
 				basePane.setMode(false);
 				basePane.setSourceDir(props.getProperty("source-dir"));
 			} else {
 				basePane.setMode(true);
 			}
 			
 			if(props.getProperty("save-dir") != null) 			
 				basePane.setSaveDir(props.getProperty("save-dir"));
 			
 			if(props.getProperty("datasource-name") != null) {
 				optionPane.setDatasourceName(
 						props.getProperty("datasource-name"));    	    
 			}
 			
 			if(props.getProperty("table-name") != null) 			
 				optionPane.setTableName(props.getProperty("table-name"));

 			if(props.getProperty("vendor") != null)          
 				optionPane.setVendor(props.getProperty("vendor"));
 			
 			if(props.getProperty("creating-table") != null) 			
 				optionPane.setCreating(props.getProperty("creating-table"));
 			
 			if(props.getProperty("deleting-table") != null) 			
 				optionPane.setDeleting(props.getProperty("deleting-table"));

 			if(props.getProperty("local-optimize") != null) 			
 				optionPane.setLocalOptimize(props.getProperty("local-optimize"));    	    	    	

 			if(props.getProperty("logging-level") != null) 			
 				excPane.setLogLevel(props.getProperty("logging-level"));    	    	    	
    	    	   	    	
    } catch (Exception e) {
      // Keys are applied one after another, so a failure part-way leaves the earlier panes updated
      // and the later ones not.
      e.printStackTrace();
    } finally {
      System.setSecurityManager(previousManager);
    }
  	
  }

  
  void saveSetting() {	
  	// Uses the same security-manager save, clear and restore pattern as loadSetting.
  	SecurityManager previousManager = System.getSecurityManager();
  	try {  
    	
    	String title = translation.getObject(LANGUAGE,"SaveSettingTitle");
    	String description = " DD Generation Option Properties" ;

  		System.setSecurityManager(null);
  	      
    	DefaultPathFileChooser fileChooser = new DefaultPathFileChooser(title, false, true);
    	
    	String select_label = translation.getObject(LANGUAGE,"Select");
    	int returnValue = fileChooser.showFileDialog(this, select_label);
    	
    	if(returnValue != 0)
    		return;

    	File saveFile = 
    			fileChooser.getSelectedFile();
    	// If the file already exists this does nothing, and the FileOutputStream below truncates
    	// it.
    	saveFile.createNewFile();	    	
    	
    	Properties props = new Properties();	
    	
    	// The static list fills props first, so the explicit setProperty calls below override any
    	// shared keys.
    	JeusDDStatic.fillePropertyList(props);
    	
    	// Properties rejects null values with a NullPointerException. A null from any getter jumps
    	// to the catch before the output stream is opened, so nothing is written.
    	props.setProperty("module-name", basePane.getModuleName());
    	props.setProperty("base-dir", basePane.getBaseDir());
    	if(basePane.isBaseMode() == false)
    		props.setProperty("source-dir", basePane.getSourceDir());
    	props.setProperty("save-dir", basePane.getSaveDir());  
    	
    	// The name rows are Vectors of choice items and are flattened to a single string for the
    	// file.
    	String datasource = ddchoiceString(optionPane.getDatasourceName());
    	props.setProperty("datasource-name", datasource);
    	String tablename = ddchoiceString(optionPane.getTableName());
    	props.setProperty("table-name", tablename);
    	
    	props.setProperty("vendor", optionPane.getVendor());
    	props.setProperty("creating-table", String.valueOf(optionPane.isCreating()));
    	props.setProperty("deleting-table", String.valueOf(optionPane.isDeleting()));
    	props.setProperty("local-optimize", String.valueOf(optionPane.isLocalOptimize()));
    	props.setProperty("logging-level", excPane.getLogLevelString());  

    	// The stream is opened only after every property is set, so earlier failures never
    	// truncate the file.
    	OutputStream outputStream = new FileOutputStream(saveFile);
    	try {
    		props.store(outputStream,"JEUS DD Generation Option");
    	} finally {
    		outputStream.close();
    	}
    	    	    
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      System.setSecurityManager(previousManager);
    }
  	
  }
  
  /**
   * Returns an empty string for a null or empty vector. Otherwise it concatenates each item's
   * internal string with no separator, so items "a" and "b" give "ab". Every element must be a
   * DDChoiceItem.
   */
  public String ddchoiceString(Vector choiceVector) {
  	if(choiceVector == null) {
  		return new String("");
  	}

  	Enumeration enumeration = choiceVector.elements();
  	StringBuffer buffer = new StringBuffer();
  	while(enumeration.hasMoreElements()) {
  		DDChoiceItem item = (DDChoiceItem)enumeration.nextElement();
  		buffer.append(item.getInternalString());
  	}
  	return buffer.toString();
  }
  
  /** 다음 버튼 누름. 현재 패널 다음을 보여줌. */
  void next() {
    // Validation comes first, and values are copied to JeusDDStatic only for a card that passes.
    WizardPanel currentPane = (WizardPanel)mainPane.getComponent(currentIndex);

    //체크하여, 패널 종류에 따른 세팅값 변경하여 다음 화면으로 이동.
    if(beforeNextCheck(currentPane) == true) {

      beforeNext(currentPane);    //다음 패널로 넘어 갈때 체크. 값 입력.              
      
      // With three cards, moving from index 1 to 2 reaches size-1, so Next turns off and Finish
      // turns on.
      currentIndex++;
      currentPane = (WizardPanel)mainPane.getComponent(currentIndex);
      cardLayout.show(mainPane, currentPane.getPanelID());

      if(currentIndex == compList.size() - 1) {
        nextBT.setEnabled(false);
        finishBT.setEnabled(true);
      }
      backBT.setEnabled(true);
    }
  }

  /**
   * Cuts basePath.length() characters from sourcePath by count, drops one leading separator, and
   * turns every separator into a dot. With FS "/", source "/home/src/a/b" and base "/home/src"
   * give "/a/b", then "a/b", then "a.b". Returns null when the base is longer than the source.
   */
  public String getPkgUrl(String sourcePath, String basePath) {    
    if(basePath.length() > sourcePath.length())
      return null;
    
    String urlString = sourcePath.substring(basePath.length());
    if(urlString.startsWith(JeusDDStatic.FS))
    	urlString = urlString.substring(1);
    
    String url = urlString.replace(JeusDDStatic.FS.charAt(0), '.');
    
    return url;
  }  
  
  //내부 생성 순서에 따라 체크하고 내부 객체에 값을 설정함.
  public void beforeNext(WizardPanel pane) {
    
    // Base mode sets DD_MODE to 2. Source mode sets it to 1 and also derives SRC_DIR and PKG_URL.
    // An exception is reported in a dialog, but next() still advances because this method returns
    // nothing.
    if (pane instanceof DDBasicPane) {
      DDBasicPane basicPane = (DDBasicPane)pane;
      try {    
        JeusDDStatic.BASE_DIR = basicPane.getBaseDir();
        if(basicPane.isBaseMode()) {
          JeusDDStatic.DD_MODE = 2;
        } else {
          JeusDDStatic.DD_MODE = 1;
          JeusDDStatic.SRC_DIR = basicPane.getSourceDir();
          JeusDDStatic.PKG_URL = getPkgUrl(JeusDDStatic.SRC_DIR, JeusDDStatic.BASE_DIR);
        }        
        
        JeusDDStatic.DEST_DIR = basicPane.getSaveDir();
        JeusDDStatic.MODULE_NAME = basicPane.getModuleName();
      } catch (Exception e) {
        // Some exceptions carry no message, so toString() is used for the dialog text instead.
        String msg = e.getMessage();
        if(msg == null)
          msg = e.toString();
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);    
      }
    }
    // Stored under the same keys as the settings file, but the name rows go in as Vectors, while
    // the booleans go in as "true" or "false" strings.
    if (pane instanceof DDOptionPane) {
      DDOptionPane opPane = (DDOptionPane)pane;
      Vector dsRow = opPane.getDatasourceName();
      Vector tbRow = opPane.getTableName();      
      String vendor = opPane.getVendor();
      boolean isc = opPane.isCreating();
      boolean isd = opPane.isDeleting(); 
      boolean islop = opPane.isLocalOptimize();
      JeusDDStatic.OPTION_TABLE.put("datasource-name", dsRow);
      JeusDDStatic.OPTION_TABLE.put("table-name", tbRow);
      JeusDDStatic.OPTION_TABLE.put("vendor", vendor);
      JeusDDStatic.OPTION_TABLE.put("creating-table", String.valueOf(isc));
      JeusDDStatic.OPTION_TABLE.put("deleting-table", String.valueOf(isd));
      JeusDDStatic.OPTION_TABLE.put("local-optimize", String.valueOf(islop));
    }
  }

  
  //다음 눌렀을때 패널 별 다른 입력 체크.
  public boolean beforeNextCheck(WizardPanel pane) {
  	// Fields are checked in this order: module name, base dir, save dir, then source dir in source
  	// mode only. The first failure shows its message and returns false. Whitespace-only input
  	// counts as missing because of trim().
  	String settingErr_label = translation.getObject(LANGUAGE,"SettingError");
  	
    if (pane instanceof DDBasicPane) {
      DDBasicPane basicPane = (DDBasicPane)pane;
      if(basicPane.getModuleName() == null || basicPane.getModuleName().trim().equals("") == true) {
      	String message = translation.getObject(LANGUAGE,"ModuleNameErrMsg");
        JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);    
        return false;
      } 
      if(basicPane.getBaseDir() == null || basicPane.getBaseDir().trim().equals("") == true) {
      	String message = translation.getObject(LANGUAGE,"BaseDirErrMsg");
        JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);    
        return false;
      }  
      if(basicPane.getSaveDir() == null || basicPane.getSaveDir().trim().equals("") == true) {
      	String message = translation.getObject(LANGUAGE,"SaveDirErrMsg");
        JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);    
        return false;
      } 
      if(basicPane.isBaseMode() == false) {
        if(basicPane.getSourceDir() == null || basicPane.getSourceDir().trim().equals("") == true) {
        	String message = translation.getObject(LANGUAGE,"SourceDirErrMsg");
          JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);    
          return false;
        }
        // This length check keeps getPkgUrl from returning null in beforeNext. For example, a base
        // of "/a/b/c" (6 characters) against a source of "/a/b" (4 characters) is rejected.
        if(basicPane.getSourceDir().length() < basicPane.getBaseDir().length()) {
          String message =  "Base Directory can not be longer than Source Directory.";
          JOptionPane.showMessageDialog(this, message, settingErr_label, JOptionPane.ERROR_MESSAGE);    
          return false;
        }
      }
      
    }    
    
    if(pane instanceof DDOptionPane) {
    	DDOptionPane optionPane = (DDOptionPane)pane;
    	// Matches the check in back(), so the option pane cannot be left in either direction
    	// mid-selection.
    	if(optionPane.isSelectionProgress()) {
      	JOptionPane.showMessageDialog(
      			this, 
      			"You must finish item selection", 
      			"Setting Error", 
      			JOptionPane.ERROR_MESSAGE);
      	return false;
    	}
    }
	  // Any other pane type passes without checks.
	  return true;
  }
}
