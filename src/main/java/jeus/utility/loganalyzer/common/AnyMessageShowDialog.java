/*
 * Shows a dialog with a short message in an upper text area and optional detail text in a
 * scrollable lower area. The constructor stores both texts and setInit lays out the panels once.
 * After that, actionPerformed handles each button: Ok calls setOk and disposes the dialog, Cancel
 * calls setCanceled and disposes it, and More switches backPane between the message pane alone and
 * a vertical split that adds the detail pane, then repacks the dialog.
 */
package jeus.utility.loganalyzer.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import jeus.tool.common.CancelButtonDialog;

public class AnyMessageShowDialog extends CancelButtonDialog implements ActionListener {
  String message;
  String subMessage;
  String TITLE = "Message Dialog";
  JButton okBT = new JButton("Ok");
  JButton cancelBT = new JButton("Cancel");
  /**
   * Index 0 is the label while details are hidden and index 1 while they are shown; the parity of
   * moreCount picks one.
   */
  String[] moreStr = {"More >>", "More <<"};
  int moreCount = 0;
  JButton moreBT = new JButton(moreStr[0]);
  JPanel buttonPane = new JPanel();
  JPanel mainPane = new JPanel();
  JSplitPane jSplitPane1 = new JSplitPane();
  JTextArea messageTF = new JTextArea(3, 40);
  JTextArea subMessageTF = new JTextArea(20, 40);
  JPanel subPane = new JPanel();
  JPanel backPane = new JPanel();

  public AnyMessageShowDialog(String message, String subMessage) {
    this.message = message;
    this.subMessage = subMessage;
    // Any exception thrown by setInit is discarded here, so the constructor never throws.
    try {
      setInit();
    } catch (Exception e) {
    }
  }

  public void setInit() throws Exception {
    this.setTitle(TITLE);
    this.getContentPane().setLayout(new BorderLayout());
    mainPane.setLayout(new BorderLayout());

    JPanel messagePane = new JPanel();
    messagePane.setLayout(new BorderLayout());
    messagePane.add(messageTF, BorderLayout.CENTER);

    mainPane.add(messagePane, BorderLayout.CENTER);
    mainPane.add(buttonPane, BorderLayout.EAST);

    backPane.setLayout(new BorderLayout());
    backPane.add(mainPane, BorderLayout.CENTER);

    this.getContentPane().add(backPane, BorderLayout.CENTER);

    subPane.setLayout(new BorderLayout());
    JScrollPane scroll = new JScrollPane();
    scroll.getViewport().add(subMessageTF, null);
    subPane.add(scroll, BorderLayout.CENTER);

    buttonPane.setLayout(new GridLayout(2, 1));
    cancelBT.addActionListener(this);
    okBT.addActionListener(this);
    moreBT.addActionListener(this);
    buttonPane.add(okBT);
    buttonPane.add(moreBT);

    messageTF.setText(message);
    // With no detail text, More stays disabled and the split view can never open; the detail area
    // is read-only in both branches.
    if (subMessage == null){
      moreBT.setEnabled(false);
      subMessageTF.setText("");
      subMessageTF.setEditable(false);
    }else{
      moreBT.setEnabled(true);
      subMessageTF.setText(subMessage);
      subMessageTF.setEditable(false);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okBT) {
      setOk();
      dispose();
      return;
    }
    if (e.getSource() == moreBT) {
      moreCount++;
      // Example: the first click makes moreCount 1 and index 1, so the split opens and the label
      // becomes "More <<"; the second click makes it 2 and index 0, which restores the plain view.
      int index = moreCount % 2;
      moreBT.setText(moreStr[index]);
      if (index == 0) {
        backPane.remove(jSplitPane1);
        jSplitPane1.remove(subPane);
        // A Swing component has only one parent, so adding mainPane here also removes it from the
        // split pane.
        backPane.add(mainPane, BorderLayout.CENTER);
      } else {
        backPane.remove(mainPane);
        backPane.remove(subPane);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setOneTouchExpandable(true);
        backPane.add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(mainPane, JSplitPane.TOP);
        jSplitPane1.add(subPane, JSplitPane.BOTTOM);
      }
      // pack resizes the dialog to the preferred size of whichever layout was just installed.
      pack();
      repaint();
    }
    if (e.getSource() == cancelBT) {
      setCanceled();
      dispose();
      return;
    }
  }
}
