/*
 * Shows each XML tree in the inherited model as its own tab, each holding a ConfigContainerPanel
 * built for the tree's element type. For an exclusive container, the constructor records each
 * child container's name in exclusiveList and the container itself in exclusiveContainers at the
 * same index. refreshTab relies on that pairing to find the container for a tree's element name,
 * and it builds one panel per model entry, titling the tab with the ejb-name and choosing an icon
 * by element name. getValue reads the panels back in tab order and gathers their messages for
 * getMessage.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.tool.configui.schema.ConfigExclusiveContainer;

public class JeusMultiBeanList extends MultiConfigList {

    JTabbedPane beanListTab;
    
    public final static String fs = System.getProperty("file.separator");
    /**
     * Relative path made of "..", the platform file separator and "image", for example "../image"
     * on Unix-like systems.
     */
    public final static String RESOURCE_DIR = new StringBuffer().append("..").append(fs).append("image").toString();
    
    public ImageIcon statelessIcon;
    public ImageIcon statefulIcon;
    public ImageIcon bmpIcon;
    public ImageIcon cmpIcon;
    
    /**
     * Messages gathered from every tab panel during the latest getValue call.
     */
    Vector msgVector = new Vector();
    
    // lazily resolved ConfigContainer class used to look up UI panel constructors
    static Class configContainerClass;
    
    public JeusMultiBeanList(ConfigContainer anyConfig) {
        this.title = anyConfig.getName();
        this.configContainer = anyConfig;
        beanListTab = new JTabbedPane();
        // Icons are loaded from the classpath, one for each bean kind that refreshTab recognizes.
        statelessIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/stateless.gif"));
        statefulIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/stateful.gif"));
        bmpIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/bmp.gif"));
        cmpIcon = new ImageIcon(getClass().getResource("/jeus/tool/manager/image/cmp.gif"));

        // Each child keeps the parent's global ID, and the same index in exclusiveList and
        // exclusiveContainers refers to the same child.
        if (anyConfig instanceof ConfigExclusiveContainer) {
            ConfigContainer[] exclusiveContainerList = anyConfig.getConfigContainer();
            if (exclusiveContainerList != null) {
                for (int j = 0; j < exclusiveContainerList.length; j++) {
                    exclusiveList.add(exclusiveContainerList[j].getName());

                    exclusiveContainerList[j].setGlobalID(anyConfig.getGlobalID());

                    exclusiveContainers.add(exclusiveContainerList[j]);
                }
            }
        }
        
        try {
            removeAll();
            setLayout(null);
            setBorder(null);
            setLayout(new BorderLayout());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A container without a UI class name gets a plain ConfigContainerPanel; otherwise the named
     * class is loaded and its constructor taking a ConfigContainer is called with subContainer.
     */
    public ConfigContainerPanel getContainerPanel(ConfigContainer subContainer) {
        
        ConfigContainerPanel newPanel = null;
        
        if (subContainer.getContainerUIClass() == null ||
        	subContainer.getContainerUIClass().trim().equals("")) {
            newPanel = new ConfigContainerPanel(subContainer);
        } else {
            try {
                String uri = subContainer.getContainerUIClass();
                
                Class containerPanelClass = Class.forName(uri);
                // The ConfigContainer class object is resolved on first use and cached in the
                // static field for later calls.
                Constructor c = containerPanelClass.getConstructor(new Class[] { configContainerClass == null ? (configContainerClass = loadClass("jeus.tool.configui.schema.ConfigContainer")) : configContainerClass });
                newPanel = (ConfigContainerPanel)c.newInstance(new Object[] { subContainer });
            } catch (ClassNotFoundException e) {
                System.out.println(new StringBuffer().append("class not found : ").append(subContainer.getContainerUIClass()).toString());
                e.printStackTrace();
            } catch (InstantiationException e) {
                System.out.println(new StringBuffer().append("class instantiation error : ").append(subContainer.getContainerUIClass()).toString());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                System.out.println(new StringBuffer().append("IllegalAccessException : ").append(subContainer.getContainerUIClass()).toString());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Any failure above leaves newPanel null, so the plain panel is used instead and
                // the method never returns null.
                if(newPanel == null) {
                    newPanel = new ConfigContainerPanel(subContainer);
                }
            }
        }
        return newPanel;
    }

    /**
     * Tabs are rebuilt only here, so values passed through setValueExclusive appear once this
     * runs.
     */
    public void setValueFinish() {
        refreshTab();
    }

    /**
     * Each tree gets the container's multi display name when there is one and is then passed to
     * the inherited addItem; no tabs are rebuilt here.
     */
    public void setValueExclusive(Object val) {
        if (val instanceof Vector) {
            Vector valueList = (Vector) val;
            Enumeration enumeration = valueList.elements();

            while (enumeration.hasMoreElements()) {
                XMLTree itemTree = (XMLTree) enumeration.nextElement();
                if (configContainer != null) {
                    String elementName = configContainer.getMultiDisplayName();
                    if (elementName != null) {
                        itemTree.setDisplayItemName(elementName);
                    }
                }
                addItem(itemTree);
            }
        }
    }

    /**
     * Tab i is read as the panel for model entry i, which holds because refreshTab adds one tab
     * per entry in model order; a null model returns null and leaves the earlier messages in
     * place.
     */
    public Object getValue() {
        if (model == null) {
            return null;
        }
        Vector xmlList = new Vector();
        
        msgVector = new Vector();
        for (int i = 0; i < model.size(); i++) {
            ConfigContainerPanel pane = (ConfigContainerPanel)beanListTab.getComponentAt(i);
            XMLTree myTree = (XMLTree)pane.getValue();
            if(pane.getMessage() != null) {
                msgVector.addAll(pane.getMessage());
            }
            xmlList.add(myTree);
        }
        return xmlList;
    }
    
    public Vector getMessage() {
        return msgVector;
    }
    
    public void refreshTab() {
        // The tab pane is emptied and filled again from model on each call.
        beanListTab.removeAll();
        
        Enumeration enumeration = model.elements();
        int sizeX = 0;
        int sizeY = 0;
        
        while (enumeration.hasMoreElements()) {
            XMLTree oneChildXML = (XMLTree) enumeration.nextElement();
            
            // A tree with no element name ends the rebuild at that point, before the tab pane is
            // added to the panel.
            if(oneChildXML.getName() == null) {
                return;
            }
            
            // An element name not found among the exclusive containers falls back to the first
            // container.
            int typeIndex = exclusiveList.indexOf(oneChildXML.getName());
            if(typeIndex == -1) {
                typeIndex = 0;
            }
            
            ConfigContainer selectedConfig = (ConfigContainer)exclusiveContainers.get(typeIndex);
            
            ConfigContainerPanel pane = getContainerPanel(selectedConfig);
            pane.setValue(oneChildXML);
            // sizeX and sizeY are running maxima, so each pane's preferred size becomes at least
            // the largest seen so far; with preferred widths 300 then 200, the second pane is set
            // to width 300.
            Dimension dim = pane.getPreferredSize();
            if(dim != null) {
                sizeX = Math.max(sizeX, dim.width);
                sizeY = Math.max(sizeY, dim.height);
                
                pane.setPreferredSize(new Dimension(sizeX, sizeY));
            }
            
            String ejbName = XMLUtil.getSubtreeValue(oneChildXML, "ejb-name");
            String displayName = selectedConfig.getDisplayName();
            if(displayName == null || displayName.trim().equals("")) {
                displayName = selectedConfig.getName();
            }
            // The title joins the ejb-name with the display name, falling back to the container
            // name; for example, ejb-name OrderBean with a blank display name and container name
            // stateless gives "OrderBean(stateless)".
            pane.setTitle(ejbName+"("+displayName+")");
            
            String beanType = oneChildXML.getName();
            Icon imgIcon = null;
            if(beanType == null) {
                beanType = "";
            }
            
            // Element names other than these four leave the icon null, so the tab has no icon.
            if(beanType.equals("stateless")) {
                imgIcon = statelessIcon;
            } else if (beanType.equals("stateful")) {
                imgIcon = statefulIcon;
            } else if (beanType.equals("bean-managed")) {
                imgIcon = bmpIcon;
            } else if (beanType.equals("container-managed")) {	
                imgIcon = cmpIcon;
            }
            
            
            
            beanListTab.addTab(ejbName, imgIcon, pane);
        }
        this.add(beanListTab,BorderLayout.CENTER);
        this.repaint();
    }
    
    /**
     * Turns a missing class into a NoClassDefFoundError carrying the same message, so callers need
     * not catch a checked exception.
     */
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
    }
    

}
