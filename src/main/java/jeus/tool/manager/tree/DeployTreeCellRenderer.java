/*
 * Renders deployment tree cells with an icon chosen by node type. The seven icons are loaded once
 * per renderer when it is constructed. Each call lets the default renderer build the label first,
 * which sets the text, the selection colours and the default icon. For DeployTreeNode values it
 * then replaces the icon when getType matches one of the deployment constants.
 */
package jeus.tool.manager.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import jeus.tool.manager.WIOParameters;

/**
 * DeployTreeCellRenderer class used to apped specific icon to
 * tree node for deployment tree 
 */

public class DeployTreeCellRenderer extends DefaultTreeCellRenderer{

  static public final String fs = "/";
  /**
   * The leading slash makes getResource resolve from the classpath root rather than from this
   * class's package. If an image is missing, getResource returns null and building the ImageIcon
   * fails, so the renderer cannot be constructed.
   */
  public final static String RESOURCE_DIR = fs +
  "jeus/tool/manager/tree/image";

  public ImageIcon beanIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "bean.gif"));
  public ImageIcon servletIcon =new ImageIcon( getClass().getResource(RESOURCE_DIR + fs + "servlet.gif"));
  public ImageIcon ejbModuleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "ejb_module.gif"));
  public ImageIcon webModuleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "web_module.gif"));
  public ImageIcon appClientModuleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "app_client.gif"));
  public ImageIcon applicationIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "application.gif"));
  public ImageIcon rarModuleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR + fs + "rar_module.gif"));

  public Component getTreeCellRendererComponent(
          JTree tree,
          Object value,
          boolean sel,
          boolean expanded,
          boolean leaf,
          int row,
          boolean hasFocus)   {

      if(value instanceof  DeployTreeNode){
          JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
          DeployTreeNode node = (DeployTreeNode)value;
          int type = node.getType();

          // Each check is a separate if rather than an else-if, so every comparison runs. A type
          // that matches none of them keeps the default leaf or folder icon set by the superclass.
          if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_MODULE){
              label.setIcon(ejbModuleIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_WEB_MODULE){
              label.setIcon(webModuleIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_CLIENT_MODULE){
              label.setIcon(appClientModuleIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_APPLICATION_MODULE){
              label.setIcon(applicationIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_RAR_MODULE){
              label.setIcon(rarModuleIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_EJB_BEAN){
              label.setIcon(beanIcon);
          }if(type == WIOParameters.CONTEXT_TYPE_DEPLOY_SERVLET){
              label.setIcon(servletIcon);
          }
          return label;
      }
      else
          return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
  }
}
