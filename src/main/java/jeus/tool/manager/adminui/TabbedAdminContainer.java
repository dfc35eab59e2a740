/*
 * Shows each AdminMainPanel of an ElementMapTable as a tab of a tabbed pane, with a right-click
 * popup that removes one tab or all of them. The mouse adaptor and the delete handler share
 * selectedIndex: every press resets it to -1, and only a right click that lands on a tab sets it.
 * Because of this, "remove this tab" acts only right after such a click. Removing one tab finishes
 * its panel and tells the WIOAdminManager through the panel's context, while clearing finishes
 * every panel and empties the mapping table.
 */
package jeus.tool.manager.adminui;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.plaf.FontUIResource;

import jeus.tool.common.Translation;
import jeus.tool.manager.WIOAdminManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.ElementMapTable;

public class  TabbedAdminContainer extends JTabbedPane implements AdminContainer {
    /**
     * The empty table created here is replaced by the constructor's argument.
     */
    ElementMapTable mapping       = new ElementMapTable();
    WIOAdminManager   pManager;

    JPopupMenu  popupMenu  = new JPopupMenu();
    JMenuItem   popupDelete = new JMenuItem();
    JMenuItem   popupDeleteAll = new JMenuItem();

    /**
     * Index of the tab hit by the last right click, or -1 when the last press was not a right
     * click on a tab.
     */
    int selectedIndex=-1;

    Translation translation = new Translation();
    String LANGUAGE = WIOParameters.LANGUAGE;

    public TabbedAdminContainer(ElementMapTable parentTable, WIOAdminManager parent) {
        super();
        mapping  = parentTable;
        pManager = parent;

        // The adaptor is given this container twice, once as owner of the shared state and once as
        // the pane it asks for tab positions.
        addMouseListener(new tabMouseAdaptor(this, this));

        // Popup labels are looked up by the LANGUAGE value captured when this container was built.
        String removeThis_label =translation.getObject(LANGUAGE, "RemoveThisTab");
        String removeAll_label =translation.getObject(LANGUAGE, "RemoveAllTab");

        popupDelete.setText(removeThis_label);
        popupDeleteAll.setText(removeAll_label);

        popupMenu.add(popupDelete);
        popupMenu.add(popupDeleteAll);

        // add event listeners for menu items
        popupDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDelete_actionPerformed(e);
            }
        });

        popupDeleteAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuDeleteAll_actionPerformed(e);
            }
        });

        // Any exception from setInit is swallowed, leaving whatever tabs were added before the
        // failure.
        try {
            setInit();
        } catch(Exception e) {
        }
    }

    //remove all panels
    public void menuDeleteAll_actionPerformed(ActionEvent e) {
        clear();
    }

    //remove all screens.
    public void clear() {
        AdminMainPanel indexPane; // for tab and XML main panel
        // Each panel is finished before the tabs are removed, and every tab component is cast to
        // AdminMainPanel.
        for (int k=0; k< this.getTabCount(); k++) {
            indexPane = (AdminMainPanel)getComponentAt(k);
            indexPane.finish();
        }

        removeAll();
        // The mapping table is emptied as well, but here the manager is not told about each
        // removed panel.
        mapping.removeAll();
        selectedIndex = -1;
        updateUI();
        repaint();
    }

    //remove one panel
    public void menuDelete_actionPerformed(ActionEvent e) {
        AdminMainPanel indexPane; // for tab and XML main panel

        if (selectedIndex == -1)
            return;

        indexPane = (AdminMainPanel)getComponentAt(selectedIndex);
        deleteComponent(indexPane);
        // Reset so a second menu action cannot remove whichever tab has since moved into the same
        // index.
        selectedIndex = -1;

        updateUI();
        repaint();
    }

    public void setNewMapping(ElementMapTable parentTable) {
        // Swaps the source table and rebuilds all tabs from it.
        mapping = parentTable;
        try {
            setInit();
        } catch (Exception e) {
        }
    }   // 매핑을 바꾼다.

    public void setInit() throws Exception {
        // The global UI font is set from WIOParameters before the tabs are rebuilt.
        Translation.setUIFont (new FontUIResource(WIOParameters.FONT,Font.BOLD, WIOParameters.FONT_SIZE ));

        // erase
        removeAll();

        Enumeration enumeration = mapping.elements();
        while(enumeration.hasMoreElements()) {
            AdminMainPanel     myPanel = ((AdminMainPanel)enumeration.nextElement());
            String title = "not set";

            // The tab title is the context value, or "not set" when the panel has no context.
            if (myPanel.getContext() != null)
                title = myPanel.getContext().getValue();
            this.addTab(title, myPanel);
        }

        updateUI();
        repaint();
    } // 최초에 전체를 초기상태로 만든다.

    public void setFront(AdminMainPanel thisPanel) {
        setSelectedComponent(thisPanel);
    }

    public void addNewComponent(AdminMainPanel newPanel) {
        String title = "not set";

        if (newPanel.getContext() != null)
            title = newPanel.getContext().getValue();
        addTab(title, newPanel);
    }    // 매핑에 새로운 객체를 넣는다.

    public void deleteComponent(AdminMainPanel thisPanel) {
        thisPanel.finish();
        // The panel is finished and removed from the tabs, and the manager is told by context; the
        // mapping table is not changed here.
        remove(thisPanel);

        if (pManager != null)
            pManager.remove( thisPanel.getContext() );
    }    // 기존 매핑에서 주어진 객체를 삭제한다.

    public void fireStateChangeNotify() {
        // Exposes the protected fireStateChanged so outside callers can notify this pane's change
        // listeners.
        fireStateChanged();
    }

    public static class tabMouseAdaptor extends MouseAdapter {
	TabbedAdminContainer myc =null;

	private final TabbedAdminContainer owner;

	public tabMouseAdaptor(TabbedAdminContainer owner, TabbedAdminContainer myContainer) {
	    super();

	    this.owner = owner;
	    myc = myContainer;
	}

	// 오른쪽 버튼으로 탭을 누르면 삭제 팝업 메뉴를 띄운다.
	public void mousePressed(MouseEvent e) {
	    // Cleared on every press, so a left click after a right click disables "remove this tab".
	    owner.selectedIndex=-1;
	    // Only presses with the right button, BUTTON3, go on to open the popup.
	    if ((e.getModifiers() & InputEvent.BUTTON3_MASK)== 0)
		return;

	    // tabForCoordinate gives -1 when the point is not over any tab, and then no popup is
	    // shown.
	    owner.selectedIndex =myc.getUI().tabForCoordinate(myc,e.getX(), e.getY());
	    if (owner.selectedIndex==-1)
		return;

	    if (owner.popupMenu.getComponentCount()>0)
		owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}


    }

}
