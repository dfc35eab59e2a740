/*
 * Left-hand variant of the domain manager that shows its own background picture and builds domain
 * tree panels through WIOTreeFactory. Its factory field hides the superclass's, and its
 * getMainPanel override reads it. Observers registered here are given to each tree panel that is a
 * WIOSource when that panel is first created. Observers added after a panel is cached are not
 * given to it.
 */
package jeus.tool.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WIODomainTreeManager extends WIODomainManager implements WIOSource{    
     
	WIOUIFactory factory=new WIOTreeFactory(); Vector observers=new Vector();	
	public static String RESOURCE_DIR="."+WIOParameters.FS+"image";
    	
	ImageIcon backImg;
	int backX, backY;
	Color backColor=Color.decode("#E1E5E8");
	JPanel imagePane;
	
	/**
	 * setInit is overridden, so it runs twice: once from the superclass constructor, before this
	 * class's field initializers have run, and again here.
	 */
	public WIODomainTreeManager(){
		setInit();    	
	}
	
	public void setInit(){
		setLayout(new BorderLayout());
		setInitImage();
	}
	
	public void setInitImage(){
		backImg=new ImageIcon(getClass().getResource("/jeus/tool/manager/image/left-main.jpg"));		
		backX=backImg.getIconWidth(); backY=backImg.getIconHeight();
		imagePane=new JPanel(){
			public void paintComponent(Graphics g){
				g.drawImage(backImg.getImage(),0,0,this); super.paintComponent(g);
			}
			public void paint(Graphics g){
				super.paint(g);
				Dimension size=super.getSize();
				g.setColor(backColor);
				g.fillRect(backX,0,size.width-1,size.height-1);
				g.fillRect(0,backY,size.width-1,size.height-1);				
			}
		};     
		
		imagePane.setOpaque(false);
		add(imagePane,BorderLayout.CENTER);
		repaint();		
	}
	
	public void registerInterest(WIOObserver obs){
		observers.addElement(obs);		
	}				    
       
	public MainPanel getMainPanel(WIOContext context){
		MainPanel nextSubManager=(MainPanel)mappingTable.get(context.getDomain());  
		if(nextSubManager==null){
			nextSubManager=factory.createMainPanel(context);
			if(nextSubManager!=null){                
				mappingTable.put(context.getDomain(),nextSubManager);
				// Only newly created panels get the observers; a cached panel keeps the set it was
				// given at creation.
				if(nextSubManager instanceof WIOSource){
	        			Enumeration enumeration=observers.elements();				
					while(enumeration.hasMoreElements()){
						WIOObserver obs=(WIOObserver)enumeration.nextElement();
						((WIOSource)nextSubManager).registerInterest(obs);
					}//while
				}
			}        
		}
		JComponent subPane=(JComponent)nextSubManager;
		if(subPane!=null){
			removeAll();
			add(subPane,BorderLayout.CENTER);
			validate();
			repaint();
		}        
		return nextSubManager;
	}   
	  
}//WIODomainTreeManager
