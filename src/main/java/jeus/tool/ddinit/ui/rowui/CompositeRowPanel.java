/*
 * Edits a row of tokens kept as a doubly linked chain of DDItemComponent objects. The chain starts
 * at a root DDValueComponent that is never shown and ends at a DDCursorComponent. addNewComponent
 * puts each token just before the cursor, and redraw rebuilds the panel's children by walking the
 * chain from root.getNext(). A mouse press on the cursor opens a JWindow list of choices; picking
 * one appends a value token, while the clean choice empties the row. setValue turns a string with
 * <<...>> patterns into the same tokens, and getFinalRow reads their items back.
 */
package jeus.tool.ddinit.ui.rowui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jeus.tool.ddinit.ui.ddinitDialog;

public class CompositeRowPanel  extends JPanel implements ListSelectionListener, ComponentListener {
	int alignment = FlowLayout.LEFT;
	public CompositeRowPanel() {
		super();
		setInit();
	}

	/**
	 * True from the moment a popup list is shown until a choice is made or a click falls inside
	 * the popup window.
	 */
	boolean inProgress = false;
	/**
	 * Holds a _START item and is never added to the panel, because redraw begins at
	 * root.getNext().
	 */
	DDValueComponent root = new DDValueComponent(this, new DDChoiceItem(DDChoiceItem._START));
	DDCursorComponent cursorComp =new DDCursorComponent(this);
	/**
	 * One window is reused for every popup; itemShowPopup clears its content each time.
	 */
	JWindow popupWindow = new JWindow();
	private static int POPUPLIST_MAX_VISIBLE_ROWS  = 6;
	/**
	 * The cursor the popup was last opened under, used to move the popup when the panel moves or
	 * is resized.
	 */
	private  DDCursorComponent lastPopupComp;
	
	public void setInit() {
		// When the shared dialog exists it becomes the popup's owner; otherwise the ownerless
		// window from the field stays.
		if(ddinitDialog.myDialog != null)
			popupWindow = new JWindow(ddinitDialog.myDialog);

		this.setBorder(BorderFactory.createLineBorder(Color.black));
		this.setBackground(Color.white);
		this.setLayout(new FlowLayout(alignment));
		
		// The initial chain is root <-> cursor. It must be linked before redraw, which walks it.
		root.setNext(cursorComp);
		cursorComp.setPrev(root);

		addMouseListener(new CompositeRowPanel.menuMouseAdaptor(this));
		this.addComponentListener(this);
		this.redraw();
	}

	/**
	 * Splices newOne between the cursor's previous node and the cursor. For example, root, A,
	 * cursor becomes root, A, newOne, cursor. This relies on the cursor always having a previous
	 * node, which setInit and reset provide.
	 */
	public void addNewComponent(DDItemComponent newOne) {
		DDItemComponent prevPrevOne =cursorComp.getPrev();
		newOne.setPrev(prevPrevOne);
		prevPrevOne.setNext(newOne);
		cursorComp.setPrev(newOne);
		newOne.setNext(cursorComp);
		this.redraw();
	}
	/**
	 * Empties the row by relinking root to the cursor. The dropped tokens are no longer reachable
	 * from root, so redraw no longer shows them.
	 */
	public void reset() {
		root.setNext(cursorComp);
		cursorComp.setPrev(root);
		this.redraw();
	}
	/**
	 * Rebuilds the children in chain order. The walk ends after the cursor because
	 * DDCursorComponent.getNext() always returns null.
	 */
	public void redraw() {
		this.removeAll();
		if( root != null ) {
			DDItemComponent curComp=root.getNext();
			while(curComp != null) {
				JComponent cmp = (JComponent)curComp;
				this.add(cmp);
				curComp = curComp.getNext();
			}
		}
		this.updateUI();
		this.repaint();
	}
	public boolean inProgress() {
		return inProgress;
	}
	/**
	 * Recursively splits value into choices. Text before "<<" becomes a free-text item, and a
	 * leading pattern becomes its typed item. For example "x<<ejb-name>>y" gives free text "x", an
	 * ejb-name item, then free text "y". A "<<" that begins none of the four pattern strings is
	 * kept as free text.
	 */
	public void createDDChoices(String value, Vector choiceList) {
		// Empty or null input ends the recursion.
		if(value == null || value.length() < 1 )
			return;
		int index = value.indexOf("<<");
		if( index == -1 ) {
			// any string
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
			myItem.setValue(value);
			choiceList.add(myItem);
			return;
		} else if(index > 0 ){
			// any strings : index part
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
			myItem.setValue(value.substring(0,index));
			choiceList.add(myItem);
			value = value.substring(index);
		}
		
		// pattern string  
		if(value.startsWith(DDChoiceItem._HOME_INTF_VAL)){
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._HOME_INTF);
			choiceList.add(myItem);
			value = value.substring(DDChoiceItem._HOME_INTF_VAL.length());
		} else if(value.startsWith(DDChoiceItem._REMOTE_INTF_VAL)){
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._REMOTE_INTF);
			choiceList.add(myItem);
			value = value.substring(DDChoiceItem._REMOTE_INTF_VAL.length());
		} else if(value.startsWith(DDChoiceItem._EJB_NAME_VAL)) {
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._EJB_NAME);
			choiceList.add(myItem);
			value = value.substring(DDChoiceItem._EJB_NAME_VAL.length());
		} else if(value.startsWith(DDChoiceItem._EJB_CLASS_VAL)){
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._EJB_CLASS);
			choiceList.add(myItem);
			value = value.substring(DDChoiceItem._EJB_CLASS_VAL.length());
		} else {
			// unknown "<<" : kept as free text up to the next "<<"
			int next = value.indexOf("<<", 2);
			if( next == -1 )
				next = value.length();
			DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
			myItem.setValue(value.substring(0, next));
			choiceList.add(myItem);
			value = value.substring(next);
		}
		this.createDDChoices(value, choiceList);
		return;
	}
	
	/**
	 * The parsed tokens are appended after any existing ones; call reset first to replace the row.
	 */
	public void setValue(String rowString) {
		Vector choiceVector = new Vector();
		createDDChoices(rowString, choiceVector);
		Enumeration enumeration = choiceVector.elements();
		while(enumeration.hasMoreElements()) {
			DDChoiceItem it = (DDChoiceItem)enumeration.nextElement();
			processQueryComponent(it);
		}
		
		return;
	}

	/**
	 * Collects the items of the value tokens in chain order and stops at the first node that is
	 * not a DDValueComponent, which is the cursor. The hidden root is not included.
	 */
	public Vector getFinalRow() {
		Vector myVector = new Vector();
		if( root == null ) {
		} else {
			DDItemComponent curComp=root.getNext();
			while(curComp instanceof DDValueComponent ) {
				myVector.add(curComp.getMyValue());
				curComp = curComp.getNext();
			}
		}
		return myVector;
	}

	/**
	 * On each press, every node in the chain is offered the event: a cursor may open the popup,
	 * and a free-text value token may enter edit mode. Afterwards the popup is closed if the press
	 * lies within its screen bounds.
	 */
	public static class menuMouseAdaptor extends MouseAdapter {
		private final CompositeRowPanel panel;
		public menuMouseAdaptor(CompositeRowPanel panel) {
			this.panel = panel;
		}
		public void mousePressed(MouseEvent e) {
			DDItemComponent curComp=panel.root.getNext();
			while(curComp != null ) {
				panel.itemShowPopup(curComp, e);
				panel.itemEditMode(curComp, e);
				curComp = curComp.getNext();
			}
			panel.popupWindowClear(e);
		}
	}

	public void itemEditMode(DDItemComponent comp, MouseEvent e ) {
		// Only value tokens holding an _ANY_STRING item can be edited in place.
		if( !(comp instanceof DDValueComponent) )
			return;

		DDValueComponent vc = (DDValueComponent)comp;
		DDChoiceItem myChoice = vc.getMyValue();;
		if( myChoice == null )
			return;
		
		if( myChoice.getItemType() != DDChoiceItem._ANY_STRING )
			return;

		int compLocationX = vc.getLocation().x;
		int compLocationY = vc.getLocation().y;
		int width = vc.getWidth();
		int height = vc.getHeight();
		int screenX = vc.getLocationOnScreen().x;
		int screenY = vc.getLocationOnScreen().y;
		Rectangle r = new Rectangle(compLocationX, compLocationY, width, height);

		// The event comes from the panel's own listener, so e.getX() and e.getY() are in panel
		// coordinates, the same space as vc.getLocation().
		if( r.contains(e.getX(), e.getY())) {
			vc.setEditMode();
			this.redraw();
		}
	}

	public void valueCompleted() {
		this.redraw();
	}

	public void itemShowPopup(DDItemComponent comp, MouseEvent e ) {
		if( !(comp instanceof DDCursorComponent))
			return;

		DDCursorComponent currentComp = (DDCursorComponent)comp;
		int compLocationX = currentComp.getLocation().x;
		int compLocationY = currentComp.getLocation().y;
		int width = currentComp.getWidth();
		int height = currentComp.getHeight();
		int screenX = currentComp.getLocationOnScreen().x;
		int screenY = currentComp.getLocationOnScreen().y;
		Rectangle r = new Rectangle(compLocationX, compLocationY, width, height);

		// The list is rebuilt on every press on the cursor. An empty choice array is replaced by
		// emptyList, so the clean choice is always offered.
		if( r.contains(e.getX(), e.getY())) {
			DDChoiceItem[] popupList = currentComp.getPopupList();
			if(popupList != null) {
				if( popupList.length == 0 )
					popupList = DDCursorComponent.emptyList;
				JList list = new JList(popupList);
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				list.addListSelectionListener(this);

				// At most 6 rows are visible. For example, 6 choices show 6 rows, while 8 choices
				// show 6 rows and a scroll bar.
				list.setVisibleRowCount(popupList.length > POPUPLIST_MAX_VISIBLE_ROWS ? POPUPLIST_MAX_VISIBLE_ROWS : popupList.length);

				JScrollPane scrollPane = new JScrollPane(list);
				scrollPane.setBorder(BorderFactory.createLineBorder(Color.black, 2));

				popupWindow.getContentPane().removeAll();
				popupWindow.getContentPane().add(scrollPane);
				// The popup is placed in screen coordinates, directly below the cursor.
				popupWindow.setLocation(new Point(screenX, screenY+height));
				lastPopupComp = currentComp;
				popupWindow.pack();
				popupWindow.show();
				inProgress = true;
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are ignored, so a drag across the list appends only one token.
		if( e.getValueIsAdjusting() ) return;

		JList theList = (JList)e.getSource();
		if( !theList.isSelectionEmpty())  {
			DDChoiceItem value = (DDChoiceItem)theList.getSelectedValue();
			processQueryComponent(value);
		}

		// The popup is closed even when the selection is empty.
		popupWindow.dispose();
		inProgress = false;
	}
	/**
	 * A _CLEAN item empties the row; any other item becomes a new value token at the cursor.
	 */
	public void processQueryComponent(DDChoiceItem userChoice) {
		int choice = userChoice.getItemType();
		String value = userChoice.getInternalString();
		if( choice == DDChoiceItem._CLEAN ) {
			this.reset();
			return;
		}
		DDValueComponent newComp = new DDValueComponent(this, userChoice);
		this.addNewComponent(newComp);
	}
	public void setPopupWindow(JWindow pwindow) {
		popupWindow = pwindow;
	}
	public void popupWindowClear(MouseEvent e) {
		int x = popupWindow.getLocation().x;
		int y = popupWindow.getLocation().y;
		int width = popupWindow.getWidth();
		int height = popupWindow.getHeight();
		Rectangle r = new Rectangle(x, y, width, height);

		// The popup bounds are in screen coordinates, so the event point is moved to the screen
		// using its source component's screen origin.
		Point origin = e.getComponent().getLocationOnScreen();
		if( r.contains(origin.x + e.getX(), origin.y + e.getY())) {
			popupWindow.dispose();
			inProgress = false;
		}
	}
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){
		updatePopupWindowPlacement();
	}
	public void componentResized(ComponentEvent e){
		updatePopupWindowPlacement();
	}
	public void componentShown(ComponentEvent e){}

	/**
	 * Keeps an open popup just below the cursor it belongs to. Nothing happens when the popup is
	 * hidden or has never been opened.
	 */
	private void updatePopupWindowPlacement() {
		if( !popupWindow.isVisible()) return;
		if( lastPopupComp == null ) return;
		popupWindow.setLocation(lastPopupComp.getLocationOnScreen().x, lastPopupComp.getLocationOnScreen().y + lastPopupComp.getHeight() );
		popupWindow.setVisible(true); 
		popupWindow.toFront(); 
		popupWindow.requestFocus();
	}

}
