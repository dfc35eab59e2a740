/*
 * Builds the first page of the EAR deployment wizard: a localized title and explanation, a
 * Batch/Interactive mode combo, and a table of engine containers. Labels are looked up through
 * Translation in WIOParameters.LANGUAGE while the fields are initialized, and setInit, called from
 * the constructor, lays them out in a GridBagLayout. Changing the combo enables and selects every
 * table row for Batch, or disables and deselects them for Interactive, then reports the mode to
 * the parent dialog if setContainerDialog has linked one. The dialog reads getDeployType,
 * getSourcePath and getEngineContainerList to build its deploy argument.
 */
package jeus.tool.manager.deployui.application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.NodeEngineTable;
import jeus.tool.manager.common.NodeEngineTableFactory;
import jeus.tool.manager.common.WizardPanel;

public class EARDeployBasicPane extends JPanel implements WizardPanel {

	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	String sourcePath = "";
	/**
	 * Field initializers run in declaration order before the constructor body, so translation and
	 * LANGUAGE must stay declared above every lookup that uses them.
	 */
	String TITLE = translation.getObject(LANGUAGE, "EARModuleDeployment");
	
	JPanel rightPane = new JPanel();

	/* 
	 * Dialog Key!
	 */
	String id = "DeployBasicPane";
	/**
	 * getDeployType maps combo index 0 to BATCH_MODE and any other index to INTERACTIVE_MODE.
	 */
	public static int BATCH_MODE   = 1;
	public static int INTERACTIVE_MODE = 2;

	String deployMode_label = translation.getObject(LANGUAGE, "DeployMode");
	
	JLabel modeTypeLB = new JLabel(deployMode_label);
	JComboBox modeTypeCB = new JComboBox();
	/**
	 * The order here fixes index 0 as Batch, which getDeployType and containerListUpdate both rely
	 * on.
	 */
	String [] modeNames = new String[]{"Batch", "Interactive"}; 

	JLabel explainLB = new JLabel();
	String earExplain_label = translation.getObject(LANGUAGE, "EARExplain");
	
	JTextArea explainArea = new JTextArea(earExplain_label);
	
	String enbConSelection_label = translation.getObject(LANGUAGE, "EngineContainerSelection");
	
	JLabel engcontSelectLB = new JLabel(enbConSelection_label);
	/**
	 * Assigned in setInit from the table factory; getEngineContainerList checks it for null.
	 */
	NodeEngineTable engineSelectTB;

	EARModuleDeployDialog parentDlg;


	/**
	 * Exceptions from setInit fail construction, so a partly built page is never used.
	 */
	public EARDeployBasicPane(String sourcePath) {
		super();
		this.sourcePath = sourcePath;
		try {
			setInit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}	

	public String getPanelID() {
		return id;
	}	

	public void setInit() throws Exception {
		this.setLayout(new BorderLayout());
		this.add(rightPane, BorderLayout.CENTER);

		explainArea.setLineWrap(true);
		explainArea.setWrapStyleWord(true);
		explainArea.setEditable(false);
		explainArea.setOpaque(false);

		explainLB.setFont( new Font("font1", Font.BOLD, 16));
		explainLB.setText(TITLE);
		explainLB.setFont(Translation.getFont(this));
		// Rows used are 0 (title), 1 and 3 (spacers), 2 (explanation), 9 (mode), 10 (spacer), 11
		// and 12 (table), and 16 (spacer); GridBagLayout gives empty rows no height, so the gaps
		// in the numbering add no space.
		rightPane.setLayout(new GridBagLayout());

		// The items are added before the listener is attached further down, so the first item
		// becoming selected does not trigger containerListUpdate while the page is still being
		// built.
		for (int i = 0; i < modeNames.length; i++) {
			modeTypeCB.addItem(modeNames[i]);
		}

		rightPane.add(explainLB,
			new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
			  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL , new Insets(5, 15, 5, 15), 0, 0 ));	

		rightPane.add(new JLabel("  "), 
			new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
			  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL , new Insets(5, 15, 5, 15), 0, 0 ));	
		
		rightPane.add(explainArea,
			new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0 ));	

		rightPane.add(new JLabel(" "),
			new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0 ));	
	
		modeTypeLB.setFont(Translation.getFont(this));
		rightPane.add(modeTypeLB,
			new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
			  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0 ));	

		rightPane.add(modeTypeCB,
			new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 0 ));	
	
		modeTypeCB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				containerListUpdate();
			}
		});

		rightPane.add(new JLabel(" "),
			new GridBagConstraints(0, 10, 2, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0 ));	

		NodeEngineTableFactory tableFactory = new NodeEngineTableFactory();
		engineSelectTB = (NodeEngineTable)tableFactory.getEngineContainerTable(true);
		JScrollPane scrollPane = new JScrollPane(engineSelectTB);
		scrollPane.setPreferredSize(new Dimension(170,70));

		engcontSelectLB.setFont(Translation.getFont(this));
		rightPane.add(engcontSelectLB,
			new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0 ));	

		// ipady 40 adds 40 pixels to the table area's height.
		rightPane.add(scrollPane,
			new GridBagConstraints(0, 12, 3, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 15), 0, 40 ));	


		rightPane.add(new JLabel(" "),
			new GridBagConstraints(0, 16, 2, 1, 0.0, 0.0,
			  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 15), 0, 0 ));	

	}

	public void setContainerDialog(EARModuleDeployDialog dlg) {
		this.parentDlg = dlg;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public int getDeployType() {
		if (modeTypeCB.getSelectedIndex() == 0) 
			return BATCH_MODE;
		else 
			return INTERACTIVE_MODE;
	}

	/**
	 * Returns the table's engine list, or null when no table was created.
	 */
	public Hashtable getEngineContainerList() {
		if (this.engineSelectTB == null) return null;
		return this.engineSelectTB.getEngineList();
	}

	/**
	 * The combo's Batch index (0) turns the table on with every row selected; Interactive greys it
	 * out and deselects every row, so it hands back no selection.
	 */
	public void containerListUpdate() {
		if (modeTypeCB.getSelectedIndex() == 0) {
			engineSelectTB.setEnabled(true);
			engineSelectTB.setOpaque(true);
			engineSelectTB.setBackground(Color.white);
			engineSelectTB.setAllSelect();
		
		} else {
			engineSelectTB.setEnabled(false);
			engineSelectTB.setOpaque(false);
			engineSelectTB.setBackground(Color.lightGray);
			engineSelectTB.setAllDeselect();

		}
		// parentDlg is null until setContainerDialog runs, so mode changes before then only affect
		// this page.
		if (parentDlg != null) {
			parentDlg.setModeType(getDeployType());
		}
	}
	
}
