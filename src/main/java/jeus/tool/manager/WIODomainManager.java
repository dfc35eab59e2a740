/*
 * Shows a background picture until a context selects a domain, then swaps in the panel for that
 * domain. The factory makes panels once per domain, and they are cached in mappingTable. The shown
 * panel becomes nextChain, so sendToChain and sendNotify update this panel and then forward the
 * same context to it.
 */
package jeus.tool.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WIODomainManager extends JPanel implements MainPanel,WIOChain,WIOObserver{
	WIOContext currentContext=new WIOContext();
	/**
	 * Domain name to created sub-panel; a domain for which the factory returns null is never
	 * cached, so the factory is asked again next time.
	 */
	Hashtable mappingTable=new Hashtable();
	public static String RESOURCE_DIR="."+WIOParameters.FS+"image";
	
	MainPanel currentSubManager;    
	WIOUIFactory factory=new MainPanelFactory();    
	WIOChain nextChain;    

	ImageIcon backImg=new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/jeus/tool/manager/image/wiomain.jpg")));
	int backX, backY;
	Color backColor=Color.decode("#1B3F4B");
   
	public WIODomainManager(){
		setInit();    	
	}
   
	public void setFactory(WIOUIFactory f){factory=f;}
	public void setInit(){
		setLayout(new BorderLayout());
		backX=backImg.getIconWidth(); backY=backImg.getIconHeight();
		// The picture is drawn at the top-left, then the area to its right and below it is filled
		// with backColor, so a panel larger than the picture shows plain colour there.
		JPanel imagePane=new JPanel(){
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
	public void setContext(WIOContext context){setNewContext(context);}
	public void registerSource(WIOSource sm){sm.registerInterest(this);}
	public void sendNotify(WIOContext ctx){sendToChain(ctx);} 
	public WIOContext getContext(){return currentContext;}
    
	public MainPanel getMainPanel(WIOContext context){
		MainPanel nextSubManager=(MainPanel)mappingTable.get(context.getDomain());  
		if(nextSubManager==null){
			nextSubManager=factory.createMainPanel(context);
			if(nextSubManager!=null){                
				mappingTable.put(context.getDomain(),nextSubManager);        
			}        
		}
		JComponent subPane=(JComponent)nextSubManager;
		if(subPane!=null){
			// Replaces whatever was shown, the picture or an earlier sub-panel; when no panel
			// exists the display is left as is and null is returned.
			removeAll();
			add(subPane,BorderLayout.CENTER);
			validate();
			repaint();
		}        
		return nextSubManager;
	}   

	public void setNewContext(WIOContext newOne){
		//이전 domain context값과 다를때만 적용된다.        
		if(currentContext.getDomain()!=newOne.getDomain()){
			currentSubManager=getMainPanel(newOne);  
			if(currentSubManager==null)return;
			nextChain=(WIOChain)currentSubManager;            
			currentContext=newOne;
		}
		// Contexts above level 10 are stored even when the domain is the same, so deeper
		// selections within a domain still update currentContext.
		if(newOne.getLevel()>10){
			currentContext=newOne;
		}              
	}
    
	public void addChain(WIOChain c){        
		nextChain=c;
	}
    
	public void sendToChain(WIOContext context){
		if(context==null)return;
		setNewContext(context);
		if(nextChain==null) return;        
		nextChain.sendToChain(context);
	}
    
	public WIOChain getChain(){return nextChain;}

}
