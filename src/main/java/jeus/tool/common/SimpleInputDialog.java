/*
 * Builds a modal dialog with one row per input, each a label beside a text field, above an OK and
 * a cancel button. OK copies each field's text into a new vector in row order and closes the
 * dialog. Cancel just closes it. Each constructor fills the label and field vectors before calling
 * jbInit, because jbInit lays out its rows from those vectors. getData returns an empty vector
 * unless OK was pressed.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jeus.tool.manager.WIOParameters;

//with cancel
public class SimpleInputDialog extends CancelButtonDialog {
  Translation translation = new Translation();
  String LANGUAGE = WIOParameters.LANGUAGE;
  JPanel backPane = new JPanel();
  JPanel btPane = new JPanel();
  /**
   * lbNames and initTexts are parallel: index i of each holds the label and the field of row i,
   * and num must not exceed their size.
   */
  Vector lbNames = new Vector();
  Vector initTexts = new Vector();
  String ok_label = translation.getObject("JOK");
  String cancel_label = translation.getObject("Cancel");
  JButton okBT = new JButton(ok_label);
  JButton cancelBT = new JButton(cancel_label);
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Row count; it stays 0 for the no-argument constructor, which gives a dialog with only the two
   * buttons.
   */
  int num = 0;
  String title = null;
  Vector values = new Vector();

  public SimpleInputDialog() {
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills in placeholder rows: n=2 gives labels label0 and label1, with fields prefilled as test0
   * and test1.
   */
  public SimpleInputDialog(int n) {
    num = n;
    for(int i = 0; i < n; i++) {
      lbNames.add(i, new JLabel("label" + i));
      initTexts.add(i, new JTextField("test" + i));
    }

    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * labelVector must hold at least n strings or the loop throws ArrayIndexOutOfBoundsException;
   * numCol sets each field's width in columns, and the fields start empty.
   */
  public SimpleInputDialog(String title, int n, Object[] labelVector, int numCol) {
    this.title = title;
    num = n;
    for(int i = 0; i < n; i++) {
      lbNames.add(i, new JLabel((String)labelVector[i]));
      initTexts.add(i, new JTextField(numCol));
    }

    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public SimpleInputDialog(String title, int n, Object[] labelVector, int numCol, String btLabel1, String btLabel2) {

    this.title = title;
    num = n;
    for(int i = 0; i < n; i++) {
      lbNames.add(i, new JLabel((String)labelVector[i]));
      initTexts.add(i, new JTextField(numCol));
    }

    // A null button label keeps the translated default text.
    if(btLabel1 != null) okBT.setText(btLabel1);
    if(btLabel2 != null) cancelBT.setText(btLabel2);

    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }


  public Vector getData() {
    return values;
  }

  /**
   * Reads fields in row order, so element i of getData answers label i; the old result is
   * replaced, not appended to.
   */
  void okBT_actionPerformed(ActionEvent e) {
    Vector val = new Vector();
    for(int i = 0; i < num; i++) {
      JTextField item = (JTextField)initTexts.elementAt(i);
      val.add(item.getText());
    }
    this.values = val;
    dispose();
  }

  void cancelBT_actionPerformed(ActionEvent e) {
    dispose();
  }

  private void jbInit() throws Exception {
    Translation.setUIFont(new javax.swing.plaf.FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
    this.setTitle(title);
    // Being modal, showing the dialog blocks the caller until a button disposes it, so getData is
    // read afterwards.
    this.setModal(true);
    backPane.setBorder(BorderFactory.createEtchedBorder());
    backPane.setLayout(gridBagLayout1);
    this.getContentPane().add(backPane, BorderLayout.CENTER);
    this.getContentPane().add(btPane, BorderLayout.SOUTH);
    for(int i = 0; i < num; i++) {
      // Row i puts its label right-aligned in column 0 and its field left-aligned in column 1,
      // with 5-pixel insets on every side.
      backPane.add((JLabel)lbNames.elementAt(i), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      backPane.add((JTextField)initTexts.elementAt(i), new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }
    btPane.add(okBT, null);
    btPane.add(cancelBT, null);
    okBT.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okBT_actionPerformed(e);
      }
    });
    cancelBT.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelBT_actionPerformed(e);
      }
    });
  }
}
