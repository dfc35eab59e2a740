/*
 * A combo box whose look-and-feel delegate replaces the popup's scroll pane with one that shows a
 * horizontal scroll bar as well as a vertical one when needed. Entries wider than the popup can
 * then be scrolled sideways.
 */
package jeus.tool.common;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class ScrollableComboBox extends JComboBox
{
  public ScrollableComboBox() {
	setUI(new ScrollableComboBoxUI(this));
  }
  
  public static class ScrollableComboBoxUI extends BasicComboBoxUI
  {
	private final ScrollableComboBox scrollableComboBox;

    public ScrollableComboBoxUI(ScrollableComboBox scrollableComboBox) {
	  this.scrollableComboBox = scrollableComboBox;
    }

	protected ComboPopup createPopup() {
		// comboBox and list are the protected fields inherited from BasicComboBoxUI and
		// BasicComboPopup.
		BasicComboPopup comboPopup = new BasicComboPopup(comboBox) {
		  protected JScrollPane createScroller() {
			JScrollPane jsp = new JScrollPane(list,
											  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		    return jsp;
		  }
		};
	    return comboPopup;
	  }
  }
}
