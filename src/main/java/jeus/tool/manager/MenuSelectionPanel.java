/*
 * Swing toolbar with a reload button and a combo box of three domain icons. Choosing an icon or
 * pressing reload makes a fresh level-10 WIOContext for each observer and passes it to that
 * observer's sendNotify. The combo sends the chosen domain name, and reload sends domain_reload.
 * Observers added through registerInterest get every later event, in the order they were
 * registered.
 */
package jeus.tool.manager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;

public class MenuSelectionPanel extends JPanel implements ActionListener, WIOSource {

  Translation translation = new Translation();
  String LANGUAGE = WIOParameters.LANGUAGE;

  private static final String fs = WIOParameters.FS;
  private final static String RESOURCE_DIR = "." + fs + "image";

  /** observer vector */
  Vector observers = new Vector();

  /**
   * Position matches imageIcons, so a combo index maps straight to a domain name: 0 is
   * domain_admin, 1 is domain_deploy, 2 is domain_analysis.
   */
  String[] selectList = {"domain_admin", "domain_deploy", "domain_analysis"};
  String[] displayList = {"Admin", "Deploy", "Analysis"};

  Color comboBackColor = Color.decode("#E0E5E8");


  ImageIcon ICON_ADMIN;
  ImageIcon ICON_DEPLOY;
  ImageIcon ICON_ANALYSIS;
  ImageIcon[] imageIcons;
  /**
   * Loaded from the classpath, not from the file system.
   */
  ImageIcon reloadIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/refresh.jpg"));

  JComboBox insideCB;
  JButton reloadBT = new JButton(reloadIcon);
  JButton adminDisplayBT = new JButton("V");

  int j = 0;

  public MenuSelectionPanel() {
    translation.setUIFont(new FontUIResource(WIOParameters.FONT, Font.BOLD, WIOParameters.FONT_SIZE));
    this.setLayout(new FlowLayout());

    ICON_ADMIN =  new ImageIcon(getClass().getResource("/jeus/tool/manager/image/admin-combo.jpg"));
    ICON_DEPLOY =  new ImageIcon(getClass().getResource("/jeus/tool/manager/image/deploy-combo.jpg"));
    ICON_ANALYSIS =  new ImageIcon(getClass().getResource("/jeus/tool/manager/image/analysis-combo.jpg"));
    imageIcons = new ImageIcon[] {ICON_ADMIN,  ICON_DEPLOY, ICON_ANALYSIS};
    // The items are icons, not strings, so only the selected index tells which domain was picked.
    // Reordering imageIcons without reordering selectList would send the wrong domain.
    insideCB = new JComboBox(imageIcons);
    insideCB.addActionListener(this);
    insideCB.setPreferredSize(new Dimension(95,30));
    insideCB.setBackground(comboBackColor);

    // Tooltip text is looked up by key in the configured LANGUAGE.
    String toolTip_label = translation.getObject(LANGUAGE, "ToolTip");
  	insideCB.setToolTipText(toolTip_label);

    reloadBT.addActionListener(this);

    String refreshSystemTree_label = translation.getObject(LANGUAGE, "RefreshSystemTree");
    reloadBT.setToolTipText(refreshSystemTree_label);
    reloadBT.setPreferredSize(new Dimension(55,30));

    // Empty borders keep the image buttons flush with their icons.
    reloadBT.setBorder(BorderFactory.createEmptyBorder());
    insideCB.setBorder(BorderFactory.createEmptyBorder());

    // FlowLayout places components in add order, so reload appears left of the combo.
    add(reloadBT);
    add(insideCB);
	}

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == insideCB) {
      notifyObservers(insideCB);

      // admin display button is only enabled for the admin selection
      if (insideCB.getSelectedIndex() == 0) {
        adminDisplayBT.setEnabled(true);
      } else {
        adminDisplayBT.setEnabled(false);
      }
    }
    if (e.getSource() == reloadBT) {
      notifyObservers(reloadBT);
    }

    if (e.getSource() == adminDisplayBT) {
      j++;
      for (int i=0; i < observers.size(); i++) {
        WIOContext viewContext = new WIOContext();
        viewContext.setLevel(30);
        viewContext.setType(j % 2);
        ((WIOObserver)observers.elementAt(i)).sendNotify(viewContext);
      }
    }
  }

  /**
   * notify observers
   */
  public void notifyObservers(JComponent insideComp) {
    if (insideComp instanceof JComboBox) {
      String msg;
      JComboBox combo = (JComboBox)insideComp;
      int index = combo.getSelectedIndex();

      if (selectList != null) {
        // For example, choosing the second icon gives index 1 and sends domain_deploy.
        msg = selectList[index];
      } else {
        msg = "default_context";
      }

      // Each observer gets its own WIOContext, so one observer's changes to it cannot reach
      // another.
      for (int i=0; i < observers.size(); i++) {
        WIOContext domainContext = new WIOContext();
        domainContext.setDomain(msg);
        domainContext.setLevel(10);
        ((WIOObserver)observers.elementAt(i)).sendNotify(domainContext);
      }
    } else {
      // Any component other than the combo, in practice the reload button, sends the reload
      // request.
      for (int i=0; i < observers.size(); i++) {
        WIOContext domainContext = new WIOContext();
        domainContext.setDomain("domain_reload");
        domainContext.setLevel(10);
        ((WIOObserver)observers.elementAt(i)).sendNotify(domainContext);
      }
    }


  }

  public void registerInterest(WIOObserver obs) {
    observers.addElement(obs);
  }
}
