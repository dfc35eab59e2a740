/*
 * Lists Swing UIManager default keys, each of the form "Component.font", and each names the font
 * used by one component type, such as "Button.font" or "Tree.font". Passing a key to UIManager.put
 * with a font changes that default for components of that type created afterwards.
 */
package jeus.tool.builder;

public interface FontKey {

	String KEY_BUTTON_FONT = "Button.font";
	String KEY_TOGGLEBUTTON_FONT = "ToggleButton.font";
	String KEY_RADIOBUTTON_FONT = "RadioButton.font";
	String KEY_CHECKBOX_FONT = "CheckBox.font";

	String KEY_COLORCHOOSER_FONT = "ColorChooser.font";
	String KEY_COMBOBOX_FONT = "ComboBox.font";

	String KEY_LABEL_FONT = "Label.font";

	String KEY_LIST_FONT = "List.font";

	String KEY_MENUBAR_FONT = "MenuBar.font";
	String KEY_MENUITEM_FON = "MenuItem.font";
	String KEY_RADIOBUTTONMENUITEM_FONT = "RadioButtonMenuItem.font";
	String KEY_CHECKBOXMENUITEM_FONT = "CheckBoxMenuItem.font";
	String KEY_MENU_FONT = "Menu.font";
	String KEY_POPUPMENU_FONT = "PopupMenu.font";
	String KEY_OPTIONPANE_FONT = "OptionPane.font";
	String KEY_PANEL_FONT = "Panel.font";
	String KEY_PROGRESSBAR_FONT = "ProgressBar.font";
	String KEY_SCROLLPANE_FONT = "ScrollPane.font";
	String KEY_VIEWPORT_FONT = "Viewport.font";

	String KEY_TABBEDPANE_FONT = "TabbedPane.font";

	String KEY_TABLE_FONT = "Table.font";
	String KEY_TABLEHEADER_FONT = "TableHeader.font";

	/**
	 * Each text component type has its own key, so changing the font of every text component means
	 * setting all five of these.
	 */
	String KEY_TEXTFIELD_FONT = "TextField.font";
	String KEY_PASSWORDFIELD_FONT = "PasswordField.font";
	String KEY_TEXTAREA_FONT = "TextArea.font";
	String KEY_TEXTPANE_FONT = "TextPane.font";
	String KEY_EDITORPANE_FONT = "EditorPane.font";

	String KEY_TITLEDBORDER_FONT = "TitledBorder.font";
	String KEY_TOOLBAR_FONT = "ToolBar.font";
	String KEY_TOOLTIP_FONT = "ToolTip.font";
	String KEY_TREE_FONT = "Tree.font";
}
