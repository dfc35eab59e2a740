/*
 * Base for inspectors that wrap one deploy unit. The constructor takes the name from the unit and
 * loads the DConfigBean root specification for the given module type and descriptor file. It then
 * builds a runtime descriptor adjuster from that specification and reads the unit's standard and
 * JEUS XML trees. Subclasses supply the descriptor paths and the children.
 */
package jeus.tool.builder.inspector.xml;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.deploy.config.DConfigBeanRootSpecification;
import jeus.tool.builder.AdjustmentException;
import jeus.tool.builder.JEUSBuilder;
import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.builder.util.RuntimeDDAdjuster;

import org.w3c.dom.Element;

public abstract class ModuleXMLInspector extends BaseXMLInspector {
	
	protected IDeployUnit deployUnit;	//ear, ejb, web
	protected String name;
		
	protected DConfigBeanRootSpecification dconfigspec;
	protected RuntimeDDAdjuster ddAdjuster;
	
	protected Element jeusElement;
	protected Element j2eeElement;
	
	
	public ModuleXMLInspector( IDeployUnit deployUnit, ModuleType moduleType, String filename ) {
		this.deployUnit = deployUnit;
		this.name = deployUnit.getModuleName();
		
		try {
			dconfigspec = JEUSBuilder.dconfsource.getDConfigBeanRootSpecification( moduleType, filename );
			ddAdjuster = new RuntimeDDAdjuster( dconfigspec );
			j2eeElement = deployUnit.getStandardXMLTree();
			jeusElement = deployUnit.getJeusXMLTree();
		} catch (Exception e) {
			// Any failure is shown in the message panel and printed. The fields set after the
			// failing step stay null.
			MessagePanel.showMessage( "[ERROR]" + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	public IDeployUnit getDeployUnit() {
		return deployUnit;
	}
	
	public String getName() {
		return name;
	}	

    public void setName( String name ) {
    	this.name = name;
    }
	
	protected ModuleType getModuleType(){
		return deployUnit.getModuleType();
	}

	public DConfigBeanRootSpecification getDConfigBeanRootSpecification(){
		return dconfigspec;
	}

	public void adjust() throws AdjustmentException {
		
		// The trees are read after the adjuster is built. If loading stopped early, these null
		// checks keep adjust from using an adjuster that was never created.
		if( j2eeElement == null || jeusElement == null )
			return ;
		
		ddAdjuster.adjust( j2eeElement, jeusElement );
	}
	
	public Element getJ2eeElement()
	{
		return j2eeElement;
	}
	
	public Element getJeusElement()
	{
		return jeusElement;
	}
}
