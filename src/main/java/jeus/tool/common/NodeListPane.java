/*
 * A list pane for node addresses, created with duplication disabled and modification enabled. Its
 * add hook asks for one address in an input dialog and appends it unless showDialog returns true,
 * and modify does nothing.
 */
package jeus.tool.common;

public class NodeListPane extends ListDisplayPane {
	public NodeListPane() {
		super("Node List");
		setDuplicationEnabled(false);
		setModificationEnabled(true);
	}
	
	public void add() {
		String[] columnNames = {"Address"};
		TableRowInputDialog dlg = new TableRowInputDialog(columnNames);
		dlg.setTitle("Allowed Server Dialog");
		boolean returnVal = dlg.showDialog();
		if (returnVal) return;
		this.addItem(dlg.getInputData(0));
	}
	
	public void modify() {
		
	}
}
