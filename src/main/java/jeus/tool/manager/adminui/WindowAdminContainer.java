/*
 * Shows each AdminMainPanel in its own AdminInternalFrame on a desktop pane and keeps its own
 * table from each panel's WIOContext to that frame. The constructor and setNewMapping wrap every
 * panel of the given table in a frame, and setInit puts all mapped frames on the desktop.
 * addNewComponent and deleteComponent keep the table and the desktop in step, and a delete also
 * tells the WIOAdminManager. Tiling and cascading are delegated to a FramePositioning made at the
 * end of construction.
 */
package jeus.tool.manager.adminui;

import java.beans.PropertyVetoException;
import java.util.Enumeration;

import javax.swing.JDesktopPane;

import jeus.tool.manager.WIOAdminManager;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.adminui.InternalFrame.FramePositioning;
import jeus.tool.manager.common.ElementMapTable;

public class WindowAdminContainer extends JDesktopPane implements AdminContainer {
    /**
     * Own table from context to frame, separate from the parent table it is filled from.
     */
    ElementMapTable mapping = new ElementMapTable();
    WIOAdminManager pManager;
    FramePositioning   positioning;

    public WindowAdminContainer(ElementMapTable parentTable, WIOAdminManager parent) {
        super();
        mapping.clear();
        // The static open-frame count is reset before any frame of this container is created.
        AdminInternalFrame.setOpenFrameCount(0);

        Enumeration enumeration = parentTable.elements();
        while(enumeration.hasMoreElements()) {
            AdminMainPanel pane = ((AdminMainPanel)enumeration.nextElement());
            mapping.put(pane.getContext(), new AdminInternalFrame(pane, this));
        }

        pManager = parent;
        setInit();
	// Created after the frames are on the desktop, so tileView and cascadeView work once
	// construction ends.
	positioning = new FramePositioning(this);
    }

    public void tileView() {
	positioning.tileInternalFrames();
    }

    public void cascadeView() {
	positioning.cascadeInternalFrames();
    }

    public void setNewMapping(ElementMapTable parentTable) {
        // Old frames are dropped from the table here and taken off the desktop by setInit's
        // removeAll, without being finished.
        mapping.clear();

        Enumeration enumeration = parentTable.elements();
        while(enumeration.hasMoreElements()) {
            AdminMainPanel pane = ((AdminMainPanel)enumeration.nextElement());
            mapping.put(pane.getContext(), new AdminInternalFrame(pane, this));
        }
        setInit();
    }   // 매핑을 바꾼다.

    public void setInit() {
        // erase
        removeAll();

        Enumeration enumeration = mapping.elements();
        while(enumeration.hasMoreElements()) {
            AdminInternalFrame myWindow = ((AdminInternalFrame)enumeration.nextElement());
            this.add(myWindow);
            // If selection is vetoed, show is skipped for that frame, since both calls share this
            // try block.
            try {
                myWindow.setSelected(true);
                myWindow.show();
            } catch (PropertyVetoException e) {
            }
        }
    }

    public void setFront(AdminMainPanel thisPanel) {
        WIOContext myContext = thisPanel.getContext();
        // The panel must already have a frame in the table, because the frame is found only by the
        // panel's context.
        AdminInternalFrame selectedWindow = (AdminInternalFrame)mapping.get(myContext);
        try {
            selectedWindow.setSelected(true);
        } catch (PropertyVetoException e) {
        }
    }

    public void  addNewComponent(AdminMainPanel newPanel) {
        WIOContext myContext = newPanel.getContext();
        AdminInternalFrame newWindow = new AdminInternalFrame(newPanel, this);
        mapping.put(myContext, newWindow);
        this.add(newWindow);
        try {
            newWindow.setSelected(true);
            newWindow.show();
        } catch (PropertyVetoException e) {
        }
    }    // 매핑에 새로운 객체를 넣는다.

    public void deleteComponent(AdminMainPanel thisPanel) {
        AdminInternalFrame selectedOne = (AdminInternalFrame)mapping.get(thisPanel.getContext());
        // The frame is finished, then taken off both the desktop and the table, and only then is
        // the manager told.
        selectedOne.finish();
        remove(selectedOne);

        mapping.remove(thisPanel.getContext());
        if (pManager!= null)
            pManager.remove( thisPanel.getContext() );
    }    // 기존 매핑에서 주어진 객체를 삭제한다.

    public void clear() {
        // Only the desktop is emptied; the table keeps its frames, so a later setInit puts them
        // back.
        removeAll();
    }
}
