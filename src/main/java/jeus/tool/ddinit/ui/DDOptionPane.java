/*
 * Builds the option step of the wizard: two composite rows for data source and table names, a
 * vendor combo box, and check boxes for table creation, table deletion and local-invoke
 * optimisation. Each sits on its own grid row under a heading and a read-only explanation. Getters
 * expose the current choices, which the main panel reads when advancing and when saving. Setters
 * take the string forms read back from a settings file. isSelectionProgress lets callers block
 * navigation while either name row is mid-selection.
 */
package jeus.tool.ddinit.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.ddinit.ui.rowui.CompositeRowPanel;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.WizardPanel;

/** DD 생성 옵션 설정 UI 패널 */
public class DDOptionPane extends JPanel implements WizardPanel, ActionListener {
	/**
	 * The main panel uses this ID both as the CardLayout name and as the compList entry.
	 */
	String id = "OptionPane";
	Translation translation = new Translation();
	String LANGUAGE = WIOParameters.LANGUAGE;
	
  /**
   * Each row yields its choices as a Vector through getFinalRow and accepts a plain string through
   * setValue.
   */
  CompositeRowPanel dsNameRow = new CompositeRowPanel();  
  CompositeRowPanel tableNameRow = new CompositeRowPanel();  
  
  /**
   * Its six items are added in a fixed order in setInit, and setVendor's indices 0 to 5 depend on
   * that order.
   */
  JComboBox vendorCB = new JComboBox();
  JCheckBox createCB = new JCheckBox();
  JCheckBox deleteCB = new JCheckBox();
  JCheckBox localInvokeCB = new JCheckBox();
  
  JTextArea explainArea = new JTextArea();
  
  /**
   * If setup fails, the exception is printed and the panel keeps whatever was built before the
   * failure.
   */
  public DDOptionPane() {
  	try {
  		setInit(); 
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  }

  public String getPanelID() {
    return id;
  }
  
  /**  GUI 셋업. */
  public void setInit() throws Exception {
    
  	Translation translation = this.translation;
  	translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));    	

  	JPanel setPane = new JPanel();
  	setLayout(new BorderLayout());
    add(setPane, BorderLayout.CENTER);
    
    setPane.setLayout(new GridBagLayout());
    // Reordering or inserting items here shifts the indices that setVendor selects.
    vendorCB.addItem("oracle");    
    vendorCB.addItem("sybase");
    vendorCB.addItem("jeus_mssql");
    vendorCB.addItem("db2");
    vendorCB.addItem("inet");
    vendorCB.addItem("others");
    
    // Holds the next grid row. Each block below puts a label in column 0 and its control in column
    // 1, then moves down one row.
    int index_y = 0;        
    // Wraps at word boundaries and is read-only; being non-opaque, it shows the panel background.
    explainArea.setLineWrap(true);
    explainArea.setWrapStyleWord(true);
    explainArea.setEditable(false);
    explainArea.setOpaque(false);
    
    String JEUSDDGenerationMsg_label = this.translation.getObject(LANGUAGE,"JEUSDDGenerationMsg");
    explainArea.setText(JEUSDDGenerationMsg_label);
    explainArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    
    JPanel wrapPane = new JPanel();
    wrapPane.setLayout(new BorderLayout());
    Color lineColor = Color.decode("#4F588B");
    wrapPane.setBorder(BorderFactory.createLineBorder(lineColor));
    wrapPane.add(explainArea, BorderLayout.CENTER);        
    
		String jeusDDcreateOption_label = this.translation.getObject(LANGUAGE,"jeusDDCreateOption");	
    
		JLabel jeusDDcreateOptionL = new JLabel(jeusDDcreateOption_label);
		// The heading spans both columns and is the only component given horizontal weight 1.0, so
		// it takes any extra width.
		setPane.add(jeusDDcreateOptionL, new GridBagConstraints(0, index_y, 2, 1, 1.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));    
		
		index_y++;		
    setPane.add(wrapPane, new GridBagConstraints(0, index_y, 2, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
        new Insets(5,5,5,5), 0, 0));		
    
    index_y++;		
    // These labels are literal element-style names and are not passed through translation.
    setPane.add(new JLabel("<data-source-name>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(dsNameRow, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    new Insets(5,5,5,5), 0, 0));
    
		index_y++;		
    setPane.add(new JLabel("<table-name>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(tableNameRow, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    		new Insets(5,5,5,5), 0, 0));
    
    
    index_y++;
    setPane.add(new JLabel("<db-vendor>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(vendorCB, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    new Insets(5,5,5,5), 0, 0));
    
    index_y++;    
    setPane.add(new JLabel("<creating-table>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(createCB, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    new Insets(5,5,5,5), 0, 0));
    
    index_y++;
    setPane.add(new JLabel("<deleting-table>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(deleteCB, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    new Insets(5,5,5,5), 0, 0));
    
    
    index_y++;
    setPane.add(new JLabel("<local-invoke-optimize>"), new GridBagConstraints(0, index_y, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
		new Insets(5,5,5,5), 0, 0));
    setPane.add(localInvokeCB, 
    		new GridBagConstraints(1, index_y, 1, 1, 0.0, 0.0,
    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
    new Insets(5,5,5,5), 0, 0));
  }
  /**
   * Action events are ignored.
   */
  public void actionPerformed(ActionEvent e) { }

	
  
  /**
   * The main panel stores this Vector as-is in the option table and flattens it with
   * ddchoiceString when saving.
   */
  public Vector getDatasourceName() {
    return dsNameRow.getFinalRow();    
  }  
  public Vector getTableName() {
    return tableNameRow.getFinalRow();
  }  
  public String getVendor() {
    return (String)vendorCB.getSelectedItem();
  }
  public boolean isCreating() {
    return createCB.isSelected();
  }
  public boolean isDeleting() {
    return deleteCB.isSelected();
  }     
  public boolean isLocalOptimize() {
    return localInvokeCB.isSelected();
  }
  /**
   * Matches one of the six names ignoring case, so "DB2" selects index 3. A null or unrecognised
   * value leaves the current selection unchanged.
   */
  public void setVendor(String val) {
			if(val==null) return;
			if(val.equalsIgnoreCase("oracle")){
				vendorCB.setSelectedIndex(0);
			}
			if(val.equalsIgnoreCase("sybase")){
				vendorCB.setSelectedIndex(1);
			}
			if(val.equalsIgnoreCase("jeus_mssql")){
				vendorCB.setSelectedIndex(2);
			}
			if(val.equalsIgnoreCase("db2")){
				vendorCB.setSelectedIndex(3);
			}
			if(val.equalsIgnoreCase("inet")){
				vendorCB.setSelectedIndex(4);
			}
			if(val.equalsIgnoreCase("others")){
				vendorCB.setSelectedIndex(5);
			}		
		}

  public void setCreating(String value) {
  	// Boolean.valueOf yields true only for "true" in any case, so "yes", an empty string or null
  	// all clear the box.
  	boolean val = Boolean.valueOf(value).booleanValue();
  	createCB.setSelected(val);
  }
  public void setDeleting(String value) {
	  	boolean val = Boolean.valueOf(value).booleanValue();
	  	deleteCB.setSelected(val);
	}

  public void setLocalOptimize(String value) {
  	boolean val = Boolean.valueOf(value).booleanValue();
  	localInvokeCB.setSelected(val);
	}
  
  /**
   * The string is handed unchanged to the row, which is the reverse of the flattening done on
   * save.
   */
  public void setDatasourceName(String value) {
	  dsNameRow.setValue(value);
  }
  
  public void setTableName(String value) {
	  tableNameRow.setValue(value);
  }
  
  /**
   * Returns true when either name row reports an unfinished selection.
   */
  public boolean isSelectionProgress() {
  	if(dsNameRow.inProgress() || tableNameRow.inProgress())
  		return true;
  	return false;
  }
  
}
