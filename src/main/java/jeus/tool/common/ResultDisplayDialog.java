/*
 * A modal dialog that shows a Hashtable of results in a table through ResultDisplayModel, with an
 * OK button that disposes it. The model can be supplied at construction or replaced later through
 * setResultTable. showDialog centres the window on the screen and blocks until it closes. run
 * calls the same method, so the dialog can be opened as a Runnable, for example from a new thread.
 */
package jeus.tool.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/*
 * Result Display Dialog 
 * Displays the data contained at the Hashtable fed into it.
 */
public class ResultDisplayDialog extends JDialog implements java.lang.Runnable {
    JPanel jPanel1 = new JPanel();
    JButton okBT = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable resultTB = new JTable();

    public ResultDisplayDialog(Hashtable result, String tableName) {
        // Each instance gets a new TitleIconFrame as its owner.
        super(new TitleIconFrame());
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is set after jbInit, so the given name replaces the default "Results Dialog" title.
        this.setTitle(tableName); 
        setResultTable(result);
    }

    public void setResultTable(Hashtable result) {
        ResultDisplayModel model = new ResultDisplayModel(result);
        resultTB.setModel(model);
    }

    public ResultDisplayDialog() {
        super(new TitleIconFrame());
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ResultDisplayDialog(Hashtable result) {
        super(new TitleIconFrame());
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResultTable(result);
    }

    private void jbInit() throws Exception {
        okBT.setText("Ok");
        okBT.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okBT_actionPerformed(e);
                }
            });
        this.setTitle("Results Dialog");
        this.setModal(true);
        // Only the preferred size of the scroll area is fixed here, and pack in showDialog sizes
        // the dialog around it.
        jScrollPane1.setPreferredSize(new Dimension(453, 200));
        resultTB.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                resultTB_mouseClicked(e);
            }
        });
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(okBT, null);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(resultTB, null);
    }
    void okBT_actionPerformed(ActionEvent e) {
        this.dispose();
    }

    public void showDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring uses the preferred size clamped to the screen. For example, a 1200x300 dialog
        // on a 1024x768 screen is treated as 1024 wide and placed at (0, 234).
        Dimension dialogSize = this.getPreferredSize();

        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // pack runs after setLocation, so the position was computed from the preferred size, not
        // the packed size.
        this.pack();
        this.show();
    }

    public void run() {
        showDialog();
    }
    void resultTB_mouseClicked(MouseEvent e) {

        int row = resultTB.getSelectedRow();
        // -1 means no row is selected, so there is nothing to read.
        if (row == -1) {
            return;
        }

        ResultDisplayModel model = (ResultDisplayModel) resultTB.getModel();
        String column0 = (String) model.getValueAt(row, 0);
        String column1 = (String) model.getValueAt(row, 1);
    }
}
