/*
 * Builds one wizard step that collects the post-deployment options for the module at sourcePath.
 * The step offers three groups of options. The first is an optional checkbox for saving the
 * deployment descriptor, shown only in JAR deploy mode. The second is a choice between
 * pre-deployment and runtime deployment, with a table of running engines. The third is a
 * registration checkbox with its own engine table. The constructor builds everything through
 * setInit, after which listeners keep each engine table enabled and fully selected only while its
 * controlling option is on. Callers read the final choices through the is… and get…EngineList
 * accessors.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.NodeEngineTable;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.common.WizardPanel;

public class DecideMoreDeployPane extends JPanel implements WizardPanel {
	
	String sourcePath;
	JLabel sourcePathLB = new JLabel();
	
	private static final String RESOURCE_DIR = ".." + WIOParameters.FS + "image";
	
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	
	/**
	 * Fixed identifier handed out by getPanelID to satisfy the WizardPanel contract.
	 */
	String id = "DecideMoreDeployPane";
	public String getPanelID() { return id; }

	/**
	 * Resolved during field initialization, which Java runs in textual order, so translation and
	 * LANGUAGE above must stay declared before this line.
	 */
	String TITLE = translation.getObject(LANGUAGE ,"ModuleDeploymentOption");

	JPanel rightPane = new JPanel();

	//Module Registration option
	String registerText= translation.getObject(LANGUAGE ,"ModuleRegistQuestion");
	String ddSaveText = translation.getObject(LANGUAGE ,"ddSaveQuestion");
	JLabel registerLB = new JLabel();
	String yes_label = translation.getObject(LANGUAGE ,"Yes");
	/**
	 * Both checkboxes carry only the translated "Yes" label; the actual question text sits in
	 * registerLB and in the label built from ddSaveText.
	 */
	JCheckBox registerCB = new JCheckBox(yes_label);
	JCheckBox ddSaveCB = new JCheckBox(yes_label);
	
	//Deployment option
	String pre_label = translation.getObject(LANGUAGE ,"PreDeploy");
	String runtime_label = translation.getObject(LANGUAGE ,"RuntimeDeploy");
	JRadioButton preRB = new JRadioButton(pre_label);
	JRadioButton runRB = new JRadioButton(runtime_label);
	/**
	 * Filled in setInit so the two radio buttons are mutually exclusive.
	 */
	ButtonGroup bg = new ButtonGroup();

	JLabel explainLB = new JLabel();

	/**
	 * Built in setInit only for the web and EJB module types; for any other type both stay null.
	 */
	NodeEngineTable moduleRegistEngineTB;
	NodeEngineTable runEngineTB;

	JTextArea explainArea1 = new JTextArea("Some optional selection must be done..You can register this module to some engine so that it can be loaded whenever engine is started.");
	JTextArea explainArea2 = new JTextArea("deployment can be finished now as pre-deployment...or you can compile and run it on the running engine..");

	/**
	 * Compared with the WIOParameters CONTEXT_TYPE constants to choose the registration question
	 * and which engine tables to build.
	 */
	int type;

	//============================================================================
	//
	//	Constructor
	//
	//============================================================================
	
	public DecideMoreDeployPane(String sourcePath, int type) {
		this.sourcePath = sourcePath;
		this.type = type;		
		
		// Any exception from setInit is passed on to the caller, so a partly built panel is never
		// returned.
		try { setInit(); }
		catch(Exception e) {
			throw new IllegalStateException("DecideMoreDeployPane setup failed", e);
		}
		
	}

	//============================================================================
	//
	//	UI
	//
	//============================================================================
	
	public void setInit() throws Exception {
		
		translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
		
		sourcePathLB.setText(sourcePath);
		
		// 1101: web module deployment
		if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE) registerText = translation.getObject(LANGUAGE ,"WebModuleQuestion");
		
		// Set after the web-module override just above, so the label shows the replaced question
		// for that type.
		registerLB.setText(registerText);

		ImageIcon leftImg = new ImageIcon(this.getClass().getResource("/jeus/tool/manager/image/ejb-module-deploy.gif"));
		JLabel imageLB = new JLabel(leftImg);

		setLayout(new BorderLayout());
		add(rightPane, BorderLayout.CENTER);

		explainArea1.setLineWrap(true);
		explainArea1.setWrapStyleWord(true);
		explainArea1.setEditable(false);
		explainArea1.setOpaque(false);

		explainArea2.setLineWrap(true);
		explainArea2.setWrapStyleWord(true);
		explainArea2.setEditable(false);
		explainArea2.setOpaque(false);

		explainLB.setFont(new Font("font1", Font.BOLD, 16));
		explainLB.setText(TITLE);

		imageLB.setBorder(BorderFactory.createEmptyBorder(1,5,1,0));

		// With preRB selected below, runtime deployment starts off and exactly one option stays
		// chosen.
		bg.add(preRB); bg.add(runRB);

		// Each toggle of the registration checkbox re-syncs the registration table's enabled state
		// and selection.
		registerCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moduleListRegister();
			}
		});

		// Each radio button ends up with two listeners, this one syncing the run table and a later
		// one calling deployWaySelect; Swing notifies every registered listener.
		preRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				runUpdateRegister();
			}
		});
		runRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				runUpdateRegister();
			}
		});

		preRB.setSelected(true);
		
		// For a given module type, both tables are requested with the same first argument and
		// differ only in the boolean, false for the registration table and true for the
		// running-engine table.
		NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
		
		// 1101: web module, 1100: ejb module
		if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE)
			moduleRegistEngineTB = (NodeEngineTable)tableFactory.getEngineTable(
							4, false);
		else if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE)
			moduleRegistEngineTB = (NodeEngineTable)tableFactory.getEngineTable(
					2, false);
		
		JScrollPane engineScroll = new JScrollPane(moduleRegistEngineTB);
		// A 170 by 90 preferred size keeps the engine list compact, with the scroll pane handling
		// longer lists.
		engineScroll.setPreferredSize(new Dimension(170 ,90));

		JPanel rbPane = new JPanel();
		rbPane.setLayout( new FlowLayout());
		rbPane.add(preRB, null);
		rbPane.add(runRB, null);

		preRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				deployWaySelect();}});

		runRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				deployWaySelect();}});

		if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE)
			runEngineTB = (NodeEngineTable)tableFactory.getEngineTable(
							4, true);
		else if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE)
			runEngineTB = (NodeEngineTable)tableFactory.getEngineTable(
					2, true);

		JScrollPane runEngineScroll = new JScrollPane(runEngineTB);
		runEngineScroll.setPreferredSize(new Dimension(170, 90));

		//
		//	module Regist
		//
		JPanel moduleRegistPane = new JPanel();
		BorderFactory.createLineBorder(Color.black,2);
		String moduleReg_label = translation.getObject(LANGUAGE ,"ModuleRegistration");
		moduleRegistPane.setBorder(BorderFactory.createTitledBorder(moduleReg_label));
		moduleRegistPane.setLayout(new GridBagLayout());
		// The constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty,
		// anchor 10 (CENTER), fill 2 (HORIZONTAL), insets, ipadx, ipady. The blank labels in rows
		// 3, 5 and 8 act as vertical spacers, and GridBagLayout gives unused rows no height.
		moduleRegistPane.add(new JLabel(" "),		new GridBagConstraints(0,3,2,1,0.0 ,0.0, 10,2, new Insets(0,15,0,15), 0,0));
		moduleRegistPane.add(registerLB, 			new GridBagConstraints(0,4,1,1,0.0, 0.0, 10,2, new Insets(0,15,0,15), 0,0));
		moduleRegistPane.add(registerCB, 			new GridBagConstraints(1,4,1,1,0.0, 0.0, 10,2, new Insets(0,15,0,15), 0,0));
		moduleRegistPane.add(new JLabel(" "),		new GridBagConstraints(0,5,2,1,0.0 ,0.0, 10,2, new Insets(0,15,0,15), 0,0));
		String engineList_label = translation.getObject(LANGUAGE ,"EngineList");
		JLabel engineListLB = new JLabel(engineList_label + " :");
		moduleRegistPane.add(engineListLB,		new GridBagConstraints(0,6,2,1,0.0 ,0.0, 10,2, new Insets(0,15,0,15), 0,0));
		moduleRegistPane.add(engineScroll, 			new GridBagConstraints(0,7,2,1,0.0, 0.0, 10,2, new Insets(0,15,0,15), 0,0));
		moduleRegistPane.add(new JLabel(" "),		new GridBagConstraints(0,8,2,1,0.0 ,0.0, 10,2, new Insets(0,15,0,15), 0,0));

		//
		//	runtime deploy
		//
		JPanel finishDeployPane = new JPanel();
		finishDeployPane.setLayout(new BorderLayout());
		String runtimeDeployOption_label = translation.getObject(LANGUAGE ,"RuntimeDeployOption");
		finishDeployPane.setBorder(BorderFactory.createTitledBorder(runtimeDeployOption_label));
		finishDeployPane.add(rbPane, BorderLayout.NORTH);
		JPanel runEnginePanel = new JPanel();
		runEnginePanel.setLayout(new BorderLayout());
		runEnginePanel.setBorder(BorderFactory.createEmptyBorder(1,5,5,5));
		String runningEngineList_label = translation.getObject(LANGUAGE ,"RunningEngineList");
		JLabel runEngLB = new JLabel(runningEngineList_label+" :");
		runEnginePanel.add(runEngLB, BorderLayout.NORTH);
		runEnginePanel.add(runEngineScroll, BorderLayout.CENTER);
		finishDeployPane.add(runEnginePanel, BorderLayout.CENTER);

		//
		//	ddxml save
		//
		JPanel ddSavePane = new JPanel();
		ddSavePane.setLayout(new GridBagLayout());
		String ddSaveOption_label = translation.getObject(LANGUAGE, "ddSaveDeployOption");
		ddSavePane.setBorder(BorderFactory.createTitledBorder(ddSaveOption_label));
		ddSavePane.add(new JLabel(ddSaveText),	new GridBagConstraints(0,0,1,1,0.0, 0.0, 10,2, new Insets(0,15,0,15), 0,0));
		ddSavePane.add(ddSaveCB,					new GridBagConstraints(1,0,1,1,0.0, 0.0, 10,2, new Insets(0,15,0,15), 0,0));

		rightPane.setLayout(new GridBagLayout());
		// Anchor 17 is WEST; weightx 1.0 on the title lets its column take any extra width.
		rightPane.add(explainLB, 			new GridBagConstraints(0,0,2,1,1.0 ,0.0, 17,2, new Insets(5,15,5,15), 0,0));

		// The descriptor-save group appears only when DEPLOY_MODE equals "JAR", ignoring case.
		// Otherwise ddSaveCB is never shown and stays unselected, so isDDXMLSave returns false.
		if (WIOParameters.DEPLOY_MODE != null) {
			if (WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR")) {
				rightPane.add(new JLabel("  "), 	new GridBagConstraints(0,1,2,1,0.0 ,0.0, 17,2, new Insets(5,15,5,15), 0,0));
				rightPane.add(ddSavePane, 			new GridBagConstraints(0,2,2,1,0.0 ,0.0, 10,2, new Insets(0,5,0,5), 0,0));
			}
		}

		// The final row order is title 0, optional save group 1–2, runtime deployment 4,
		// registration 6. When the save group is absent, rows 1–2 collapse to nothing.
		rightPane.add(new JLabel("  "), 			new GridBagConstraints(0,3,2,1,0.0 ,0.0, 17,2, new Insets(5,15,5,15), 0,0));
		rightPane.add(finishDeployPane, 	new GridBagConstraints(0,4,2,1,0.0 ,0.0, 10,2, new Insets(0,5,0,5), 0,0));
		rightPane.add(new JLabel("  "), 			new GridBagConstraints(0,5,2,1,0.0 ,0.0, 17,2, new Insets(5,15,5,15), 0,0));
		rightPane.add(moduleRegistPane, 	new GridBagConstraints(0,6,2,1,0.0 ,0.0, 10,2, new Insets(0,5,0,5), 0,0));

		// setSelected does not fire ActionEvents, so these explicit calls apply the initial
		// enabled and selection state that the listeners would otherwise set.
		moduleListRegister();
		runUpdateRegister();

		deployWaySelect();

	}
	/**
	 * When runtime deployment is chosen, the run table is enabled, made opaque and white, and
	 * setAllSelect is called. Otherwise it is disabled, made greyed, and setAllDeselect is called,
	 * so switching back to pre-deployment drops the earlier selection.
	 */
	public void runUpdateRegister() {

		if (runRB.isSelected() ) {

			runEngineTB.setEnabled (true);		runEngineTB.setOpaque (true);		runEngineTB.setBackground (Color.white);		runEngineTB.setAllSelect();

		}else {

			runEngineTB.setEnabled (false);		runEngineTB.setOpaque (false);		runEngineTB.setBackground (Color.lightGray);		runEngineTB.setAllDeselect();
		}
	}

	/**
	 * Same pattern as runUpdateRegister, driven by registerCB and applied to the registration
	 * table.
	 */
	public void moduleListRegister() {
		if (registerCB.isSelected() ) {

			moduleRegistEngineTB.setEnabled (true);		moduleRegistEngineTB.setOpaque (true);		moduleRegistEngineTB.setBackground (Color.white);		moduleRegistEngineTB.setAllSelect();
		}else {

			moduleRegistEngineTB.setEnabled (false);		moduleRegistEngineTB.setOpaque (false);		moduleRegistEngineTB.setBackground (Color.lightGray);		moduleRegistEngineTB.setAllDeselect();
		}
	}

	public boolean isModuleRegist() {
		if(registerCB.isSelected()) return true;
		return false;

	}

	/**
	 * Returns true whenever preRB is not selected, which within the button group means runRB is
	 * the chosen option.
	 */
	public boolean isRuntimeUpdate() {
		if(preRB.isSelected()) return false;
		return true;
	}

	/**
	 * Only meaningful in JAR mode, because the checkbox is on screen only then.
	 */
	public boolean isDDXMLSave() {
		if(ddSaveCB.isSelected()) return true; 
		return false;
	}

	/**
	 * Returns null when no registration table was built because the type matched neither module
	 * constant; otherwise it delegates to the table.
	 */
	public Hashtable getModuleRegistEngineList() {
		if (moduleRegistEngineTB==null) return null;
		return moduleRegistEngineTB.getEngineList();

	}

	/**
	 * Returns null under the same condition as getModuleRegistEngineList; otherwise it delegates
	 * to the running-engine table.
	 */
	public Hashtable getRunEngineList() {
		if (runEngineTB==null) return null;
		return runEngineTB.getEngineList();
	}

	public void deployWaySelect() {
		if (preRB.isSelected()) {
		}
	}
}
