package jeus.tool.xmlui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.schema.XMLUIContainer;

/**
 * Places every sub panel in one GridBag grid, moving one cell right or down per panel, instead of
 * using tabs.
 */
public class FlatXMLUIPanel extends TabXMLUIPanel {
	/**
	 * Running offsets added to each panel's own x/y. For example, three horizontal panels given
	 * x=0 land in columns 0, 1 and 2.
	 */
	private int _y = 0;

	private int _x = 0;

	/**
	 * Set when some panel takes vertical weight, so endInitSubContainers adds no filler glue.
	 */
	private boolean vertical = false;

	/**
	 * <p>
	 * Construct the parent XMLUI panel.
	 * </p>
	 * 
	 * @param engine
	 *            The engine for managing components in the XMLUI tree
	 * @param descriptor
	 *            Description of this tab panel
	 */
	public FlatXMLUIPanel(XMLUIEngine engine, Object descriptor) {
		super(engine, descriptor);
	}
	
	public FlatXMLUIPanel(XMLUISession session, Object descriptor) {
		super(session, descriptor);
	}

	/**
	 * <p>
	 * The method to add sub panels of this tab panel.
	 * </p>
	 * 
	 * @param container
	 *            Enumeration containers
	 * @param newPanel
	 *            Sub panels of this panel
	 * @param colspan
	 *            The number of columns the component extends.
	 * @param rowspan
	 *            The number of rows the component extends.
	 * @param x
	 *            x coordinate in panel
	 * @param y
	 *            y coordinate in panel
	 */
	@Override
	protected void addConfigPane(XMLUIContainer container, XMLUIPanel newPanel, int colspan, int rowspan, int x, int y) {
		boolean general = false;
		// A name wrapped in "$", like "$general$", marks a panel that is shown without a titled
		// border.
		if (container.getName().startsWith("$") && container.getName().endsWith("$"))
			general = true;

		// sub panels whose name is not enclosed in '$' get a titled border.
		if (!general) {
			TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					newPanel.getTitle());
			newPanel.setBorder(border);
		}

		/**
		 * FILL - the fill method for the sub panel is taken from the
		 * configuration descriptor - HORIZONTAL - VERTICAL - BOTH
		 */
		String fill = container.getFill();
		// A missing fill counts as horizontal: the panel stretches in width only and keeps its
		// preferred height.
		if (fill == null || fill.equals("horizontal")) {
			basicPane.add(newPanel, new GridBagConstraints(x + _x, _y + y, colspan, rowspan, 1.0, 0.0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		} else if (fill.equals("vertical")) {
			basicPane.add(newPanel, new GridBagConstraints(x + _x, _y + y, colspan, rowspan, 0.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));

			vertical = true;
		} else if (fill.equals("both")) {
			basicPane.add(newPanel, new GridBagConstraints(x + _x, _y + y, colspan, rowspan, 1.0, 1.0,
					GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			vertical = true;
		}

		/**
		 * DIRECTION - VERITICAL, the _y value should be increased. If not,
		 * _x value should be increased.
		 */
		if (container.getDirection().equals("vertical"))
			_y++;
		else
			_x++;
	}

	/**
	 * <p>
	 * If vertical filling method is not used for configuration items, the last
	 * cell should be filled by space consumed.
	 * </p>
	 * 
	 * @param container
	 *            Enumeration containers
	 * @param x
	 *            x coordinate in panel
	 * @param y
	 *            y coordinate in panel
	 * @param colspan
	 *            The number of columns the component extends.
	 * @param rowspan
	 *            The number of rows the component extends.
	 */
	@Override
	protected void endInitSubContainers(XMLUIContainer container[], int x, int y, int colspan, int rowspan) {
		// The glue sits in the row after the last panel and takes all spare height, which keeps
		// the panels at the top.
		if (!vertical)
			basicPane.add(Box.createVerticalGlue(), new GridBagConstraints(0, _y + y, colspan, rowspan, 0.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
	}
}
