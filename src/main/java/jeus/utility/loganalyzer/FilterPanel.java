/*
 * Holds a four-column table of data filter rows (Condition, Type, Logic, Content), with Add, Edit,
 * Remove and Remove-all buttons beside it. Adding and editing are handed to a FilterSettingDialog,
 * which is registered with this panel as its listener and is also given the panel on each call; a
 * double click on a row opens editing as well. Remove and Edit act on the row index captured by
 * the last mouse click, and only while that row is still selected. Public accessors let callers
 * read, set, append and clear rows, and store a separate Hashtable alongside the table.
 */
package jeus.utility.loganalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableColumn;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOParameters;
import jeus.utility.loganalyzer.common.DialogTableModel;
import jeus.utility.loganalyzer.common.FilterSettingListener;
import jeus.utility.loganalyzer.common.JComponentCellRenderer;

class FilterPanel extends JPanel implements ActionListener, MouseListener, FilterSettingListener {

    /**
     * Its constructor string lists the column names separated by "|", the same form that
     * addTblListRow uses for each row.
     */
    DialogTableModel tblModel;
    JTable tblList;
    JPanel tablePanel;
	JScrollPane jScrollPane1;
    /**
     * Set only in mouseClicked; it is -1 when the click left no row selected.
     */
    int iSelectTblRowIndex;
    /**
     * setHtElement replaces it and clearTblModel empties it; the Remove-all button resets only the
     * table and leaves this untouched.
     */
    Hashtable htTbl;
    
    Translation translation;
    String LANGUAGE;

    JButton btAdd,btEdit,
	btRemove,btClear;
    /**
     * Filter setting dialog
     */
    FilterSettingDialog filterSettingDialog;

    public FilterPanel() {
		translation = new Translation();
		LANGUAGE = WIOParameters.LANGUAGE;		  
        translation.setUIFont (new FontUIResource(WIOParameters.FONT ,Font.BOLD,WIOParameters.FONT_SIZE));	
        
        tablePanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane1.setPreferredSize(new Dimension(300, 200));

		tablePanel.setLayout(new GridBagLayout());

        htTbl = new Hashtable();  // Value LINK
              
        String add_label = translation.getObject(LANGUAGE,"Add");
  		String edit_label = translation.getObject(LANGUAGE,"JEdit");
  		String remove_label = translation.getObject(LANGUAGE,"Remove");
  		String removeAll_label = translation.getObject(LANGUAGE,"AllRemove");
  		
        btAdd = new JButton(add_label);
        btEdit = new JButton(edit_label);
        btRemove = new JButton(remove_label);
        btClear = new JButton(removeAll_label);
        
        btAdd.addActionListener(this);
        btEdit.addActionListener(this);
        btRemove.addActionListener(this);
        btClear.addActionListener(this);

        // filter table
        tblModel = new DialogTableModel("Condition|Type|Logic|Content");
        tblList = new JTable(tblModel);   
        // The table spans rows 0 to 3 of column 0 and takes all extra space; the four buttons
        // stack in column 1, one per row.
        tablePanel.add(jScrollPane1,           new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
	            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));     
        tablePanel.add(btAdd,           new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        tablePanel.add(btEdit,           new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        tablePanel.add(btRemove,           new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        tablePanel.add(btClear,           new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
	        
	    add(tablePanel, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(tblList, null);
        jScrollPane1.getViewport().setBackground(new Color(255, 255, 255));
        // Custom headers are installed while the model's columns exist. Turning off auto-create
        // afterwards stops the JTable from rebuilding its columns, which would discard these
        // headers, when the model reports a structure change.
        tableHederControl();
        tblList.addMouseListener(this);
        tblList.getTableHeader().setReorderingAllowed(false);
        tblList.setRowSelectionAllowed(true);
        tblList.setAutoCreateColumnsFromModel(false);
        tblList.setRequestFocusEnabled(false);
        tblList.setShowHorizontalLines(false);
        tblList.setShowVerticalLines(false);
        tblList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tblList.setOpaque(true);
        tblList.setGridColor(Color.white);
        
        // The dialog receives this panel as its listener here, and again as the argument of
        // showComponent and editFilterData.
        filterSettingDialog = new FilterSettingDialog();
        filterSettingDialog.entryFilterSettingListener(this);
        
		String requestData_label = translation.getObject(LANGUAGE, "RequestData");
		
		setBorder(new CompoundBorder(BorderFactory.createTitledBorder(requestData_label), BorderFactory.createEmptyBorder(10,10,10,10)));
		
    }

    // <<< Mouse Event 
    public void mouseReleased(MouseEvent mouseevent) {
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    /**
     * Every click on the table refreshes iSelectTblRowIndex, which Remove and Edit read later.
     */
    public void mouseClicked(MouseEvent e) {
    	String dataFilterSetting_label=translation.getObject(LANGUAGE,"DataFilterSetting");

		if (e.getSource()==tblList) {          
            iSelectTblRowIndex = tblList.getSelectedRow();
            
            // Only a double click on a selected row sets the title and asks the dialog to edit
            // that row.
            if (e.getClickCount()	== 2 && iSelectTblRowIndex >= 0) {
            	filterSettingDialog.setTitle(dataFilterSetting_label);
            	filterSettingDialog.editFilterData(iSelectTblRowIndex,this);
             } 
        }
		
    }
    // Mouse Event >>>

    // <<< Action Event
	public void actionPerformed(ActionEvent e) {
 		String fieldCheckMsg_label=translation.getObject(LANGUAGE,"SelectToField");
 		
        if (e.getSource() == btClear) {
            tblModel.setDefaultData();
            tblList.updateUI();
        } else if (e.getSource() == btRemove) {
            // isRowSelected guards against a stale index: if the selection has moved or been
            // cleared since the last click, the user gets a message instead of a deletion.
            if ( tblList.isRowSelected( iSelectTblRowIndex)) {
                tblModel.delete(iSelectTblRowIndex);
                tblList.repaint();
            } else {
	  			showMessageInfo("Select to data field of filter");
	        }
        } else if (e.getSource()==btEdit) {
            // Uses the same stale-index guard as Remove before handing the row to the dialog.
            if ( tblList.isRowSelected(iSelectTblRowIndex)) {
            	filterSettingDialog.setTitle("Editing filter setting");
            	filterSettingDialog.editFilterData(iSelectTblRowIndex,this);
            } else {
	  			showMessageInfo(fieldCheckMsg_label);
	        }
        } else if (e.getSource()==btAdd) {
   	       String addToDataField_label=translation.getObject(LANGUAGE,"AddToDataField"); 
           filterSettingDialog.setTitle(addToDataField_label);
            filterSettingDialog.showComponent(this);
        } 
    }
    // Action Event >>>

	 private void showMessageInfo(String msg ) {
	 	String dataFilterSetting_label=translation.getObject(LANGUAGE,"DataFilterSetting");
        JOptionPane.showMessageDialog(this,msg,dataFilterSetting_label,
	        JOptionPane.INFORMATION_MESSAGE);
	 }
    

    /**
     * Returns true if any row matches all four values exactly, checked against columns 3, 2, 1 and
     * 0; an empty table returns false. The arguments must be non-null, because equals is called on
     * them.
     */
    public boolean isSameFilterValue(String sRule,String sType,String sLogic,String sStr) {
        for (int i=0; i < tblList.getRowCount(); i++) {
            if (sStr.equals(tblModel.getValueAt(i, 3)) &&
            	sLogic.equals(tblModel.getValueAt(i,2)) &&
                sType.equals(tblModel.getValueAt(i,1)) &&
                sRule.equals(tblModel.getValueAt(i,0))) return true;
        } 
        return false;
    }
	
	
	public void setHtElement(Hashtable ht) {
		this.htTbl=ht;
	}	
	
	public Hashtable getHtElement() {
		return htTbl;
	}
	
	public JTable getTable() {
			return tblList;
	}
	
	public int getTblListRowCount() {
	    return tblModel.getRowCount() ;
	}
	
	public Object getTblListValueAt(int row,int coulm) {
	    return tblModel.getValueAt(row,coulm );
	}

    /**
     * After changing one cell it redraws the whole table through updateUI.
     */
    public void setTblListValueAt(String str,int row,int coulm) {
        tblModel.setValueAt(str,row,coulm);
        tblList.updateUI();
    }
    
    public void addTblListRow(String sRule,String sType,String sLogic,String sStr) {
        // Joins the four values with "|": for example, "a", "b", "c", "d" becomes "a|b|c|d", the
        // same form as the header string.
        tblModel.append(new StringBuffer().append(sRule).append("|").append(sType).append("|").append(sLogic).append("|").append(sStr).toString());
        tblList.updateUI();
    }

    /**
     * Resets both the table rows and the linked Hashtable, unlike the Remove-all button, which
     * resets only the rows.
     */
    public void clearTblModel() {
    	tblModel.setDefaultData();
        htTbl.clear();
    }

    public Vector getTableModelData() {
        return tblModel.getTableModelData();
    }
    
    /**
     * Gives each of the first four columns a JButton header with a white line border and a grey
     * (199, 200, 202) background, drawn by JComponentCellRenderer. Any further column keeps its
     * default header, and the four branches differ only in the column index they handle.
     */
    public void tableHederControl() {
		TableColumn column = null;
        DialogTableModel  tm = tblModel;   
        for (int i=0;i<tm.getColumnCount();i++) {     
            column = tblList.getColumnModel().getColumn(i);	        
            if (i == 0)  {
                JButton tblLstHeader1 =new JButton(tm.getColumnName(i));
                tblLstHeader1.setBorder(BorderFactory.createLineBorder(Color.white));
                tblLstHeader1.setBackground(new Color(199, 200, 202));       
                column.setHeaderRenderer(new JComponentCellRenderer());
                column.setHeaderValue(tblLstHeader1);              
            } else if (i == 1) {
                JButton tblLstHeader2 =new JButton(tm.getColumnName(i));
                tblLstHeader2.setBorder(BorderFactory.createLineBorder(Color.white));
                tblLstHeader2.setBackground(new Color(199, 200, 202)); 
                column.setHeaderRenderer(new JComponentCellRenderer());
                column.setHeaderValue(tblLstHeader2);
            } else if (i == 2) {
                JButton tblLstHeader3 =new JButton(tm.getColumnName(i));
                tblLstHeader3.setBorder(BorderFactory.createLineBorder(Color.white));
                tblLstHeader3.setBackground(new Color(199, 200, 202)); 
                column.setHeaderRenderer(new JComponentCellRenderer());
                column.setHeaderValue(tblLstHeader3);
            } else if (i == 3) {
                JButton tblLstHeader4 =new JButton(tm.getColumnName(i));
                tblLstHeader4.setBorder(BorderFactory.createLineBorder(Color.white));
                tblLstHeader4.setBackground(new Color(199, 200, 202));      
                column.setHeaderRenderer(new JComponentCellRenderer());
                column.setHeaderValue(tblLstHeader4);
            } 
        }
        // Revalidating makes the header lay itself out again with the new renderers.
        tblList.getTableHeader().revalidate();
    }
    
    /**
     * Shows the same kind of dialog as showMessageInfo, but with a fixed English title instead of
     * the translated one.
     */
    public void showAlertMessage(String str)  {
   		   		
        JOptionPane.showMessageDialog(this, 
	        str,
	        "Data Filter Setting",
	        JOptionPane.INFORMATION_MESSAGE);
    }


}
