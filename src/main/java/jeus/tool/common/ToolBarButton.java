/*
 * Toolbar button with a fixed 33 by 33 size and no painted border that switches icons on hover.
 * setIcons stores both icons and shows the unselected one; entering the button shows the selected
 * icon, and leaving restores the unselected one.
 */
package jeus.tool.common;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ToolBarButton extends JButton {
  private ImageIcon unselIcon;
  private ImageIcon selIcon;

  public ToolBarButton() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    this.setMaximumSize(new Dimension(33, 33));
    this.setMinimumSize(new Dimension(33, 33));
    this.setPreferredSize(new Dimension(33, 33));
    this.setBorderPainted(false);
    this.setMargin(new Insets(1, 1, 1, 1));
    this.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        this_mouseEntered(e);
      }

      public void mouseExited(MouseEvent e) {
        this_mouseExited(e);
      }
    });
  }
  /**
   * Until this is called, both stored icons are null, so hovering sets the icon to null.
   */
  public void setIcons(ImageIcon selIcon, ImageIcon unselIcon) {
    this.selIcon = selIcon;
    this.unselIcon = unselIcon;
    this.setIcon(unselIcon);
  }
  void this_mouseEntered(MouseEvent e) {
    this.setIcon(selIcon);
  }

  void this_mouseExited(MouseEvent e) {
    this.setIcon(unselIcon);
  }
}
