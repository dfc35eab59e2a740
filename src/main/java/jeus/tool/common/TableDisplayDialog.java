/*
 * Shows a table pane in a modal dialog and, on OK, keeps the table's first column as the result.
 * Callers set the table title, column names and starting rows through methods that forward to the
 * TableDisplayPane. They then show the dialog and read getResultValues. Cancel calls setCanceled
 * and leaves the result unchanged, an empty array unless OK was pressed earlier.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import jeus.tool.manager.WIOParameters;

public class TableDisplayDialog extends CancelButtonDialog {
  JPanel jPanel1 = new JPanel();
  JButton cancelBT = new JButton();
  JButton okBT = new JButton();
  TableDisplayPane dispTable = new TableDisplayPane();
  /**
   * Empty array, not null, until OK is pressed.
   */
  String[] resultValues = new String[0];
  String title = new String("TableDisplayDialog");
  String tableTitle = new String("tableTitle");
  String[] colNames = new String[0];
  Translation translation = new Translation();
  String LANGUAGE = WIOParameters.LANGUAGE;
  String cancel_label =
      translation.getObject(LANGUAGE, "Cancel");
  String ok_label = translation.getObject(LANGUAGE, "JOK");

  /**
   * Exceptions from jbInit are dropped silently here, whereas the titled constructor prints them.
   */
  public TableDisplayDialog() {
    try {
      jbInit();
    } catch(Exception e) {
    }
  }

  public TableDisplayDialog(String title) {
    this.title = title;
    try {
      jbInit();
    } catch(Exception e) {
        e.printStackTrace();
    }
  }

  public void setFileSelection() {
    dispTable.setFileSelection();
  }
  public void setTableTitle(String tableTitle) {
    dispTable.setTitle(tableTitle);
  }

  public void setColumnNames(String[] colNames) {
    dispTable.setColumnNames(colNames);
  }
  /**
   * Each string becomes its own one-cell row, so {"a","b"} adds two rows.
   */
  public void setInitValues(String[] rowValues) {
    String[] row = new String[1];
    for( int i=0; i< rowValues.length; i++) {
      row[0] = rowValues[i];
      dispTable.addRow(row);
    }
  }

  private void jbInit() throws Exception {
    Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
    // Placeholder table title and empty column names, shown until the setters replace them.
    dispTable.setTitle(tableTitle);
    dispTable.setColumnNames(colNames);
    this.getContentPane().add(dispTable, BorderLayout.CENTER);

    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okBT, null);
    jPanel1.add(cancelBT, null);
    this.setTitle(title);
    this.setModal(true);
    cancelBT.setText(cancel_label);
    cancelBT.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelBT_actionPerformed(e);
      }
    });
    okBT.setText(ok_label);
    okBT.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okBT_actionPerformed(e);
      }
    });
  }

  void cancelBT_actionPerformed(ActionEvent e) {
    // Marks the dialog as cancelled before closing it.
    setCanceled();
    dispose();
  }
  void okBT_actionPerformed(ActionEvent e) {
    // Captures column 0 at the moment OK is pressed; getResultValues returns that snapshot.
    resultValues = dispTable.getColumnData(0);
    dispose();
  }

  public String[] getResultValues() {
    return resultValues;
  }

}
