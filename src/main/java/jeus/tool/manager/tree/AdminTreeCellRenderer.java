package jeus.tool.manager.tree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import jeus.tool.manager.WIOParameters;

/**
 * Renders admin tree rows with an icon chosen by the node's context type. Icons are loaded once
 * per renderer from classpath resources when it is constructed. For each row, the default renderer
 * first builds the label, then a chain of independent type tests replaces its icon. Engine, node,
 * bean and servlet types pick an on or off image from the node's boot state. Rows that are not
 * AdminTreeNode, and any error while choosing an icon, fall back to plain default rendering.
 */
public class AdminTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Class.getResource expects '/' as the separator on every platform, so this is not the
     * file-system separator.
     */
    public static final String fs = "/";
    /**
     * Absolute classpath folder holding the tree icons; a path starting with '/' is resolved from
     * the classpath root rather than from this class's package.
     */
    public static final String RESOURCE_DIR = fs + "jeus" + fs + "tool" + fs + "manager" + fs + "tree" + fs + "image";

    /**
     * Taken from the manager image folder rather than RESOURCE_DIR, unlike the other icons.
     */
    private ImageIcon systemIcon = new ImageIcon(getClass().getResource(fs+"jeus"+fs+"tool"+fs+"manager"+fs+"image"+fs+"jeus_title.gif"));

    /**
     * For each on and off pair below, the render method picks one by AdminTreeNode.isBooted.
     */
    private ImageIcon nodeOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"node_on.gif"));
    private ImageIcon nodeOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"node_off.gif"));
    private ImageIcon engContainerOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"eng_container_on.gif"));
    private ImageIcon engContainerOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"eng_container_off.gif"));
    private ImageIcon ejbEngineOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"ejb_on.gif"));
    private ImageIcon ejbEngineOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"ejb_off.gif"));
    private ImageIcon webEngineOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"web_on.gif"));
    private ImageIcon webEngineOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"web_off.gif"));
    private ImageIcon webtobOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"webtob_on.gif"));
    private ImageIcon webtobOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"webtob_off.gif"));
    private ImageIcon jpsEngineOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"jps_on.gif"));
    private ImageIcon jpsEngineOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"jps_off.gif"));
    private ImageIcon beanIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"bean.gif"));
    private ImageIcon beanOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"bean_off.gif"));
    private ImageIcon servletIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"servlet.gif"));
    private ImageIcon servletOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"servlet_off.gif"));
    /**
     * Same image file as connectorIcon below.
     */
    private ImageIcon webconnectorIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"connector.gif"));
    private ImageIcon webconnectorGroupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"listener_group.gif"));
    private ImageIcon groupOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"group_on.gif"));
    private ImageIcon groupOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"group_off.gif"));
    private ImageIcon ejbModuleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"deployed-ejbs.gif"));
    private ImageIcon connPoolJIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"conn-pool1.gif"));
    private ImageIcon cpGroupJIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"cp-group1.gif"));
    private ImageIcon connPoolWIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"conn-pool2.gif"));
    private ImageIcon cpGroupWIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"cp-group2.gif"));
    private ImageIcon cmPoolIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"cm-pool.gif"));
    private ImageIcon cmGroupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"cm-pool-group.gif"));
    private ImageIcon dsIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"ds.gif"));
    private ImageIcon dsGroupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"ds-group.gif"));
    private ImageIcon contextGroupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"context-group.gif"));
    private ImageIcon contextIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"context.gif"));
    private ImageIcon connectorIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"connector.gif"));
    private ImageIcon securityIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"security.gif"));
    private ImageIcon usersIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"users.gif"));
    private ImageIcon userIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"user.gif"));
    private ImageIcon userDefaultIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"user_default.gif"));
    private ImageIcon groupsIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"groups.gif"));
    private ImageIcon groupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"group.gif"));
    private ImageIcon groupDefaultIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"group_default.gif"));
    private ImageIcon rolesIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"roles.gif"));
    private ImageIcon roleIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"role.gif"));
    private ImageIcon roleDefaultIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"role_default.gif"));
    private ImageIcon resourcesIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"resources.gif"));
    private ImageIcon resourceIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"resource.gif"));
    private ImageIcon jmsEngineOnIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"jms-engine_on.gif"));
    private ImageIcon jmsEngineOffIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"jms-engine_off.gif"));
    private ImageIcon clientsIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"clients.gif"));
    private ImageIcon clientIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"client.gif"));
    private ImageIcon destinationIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"destination.gif"));
    private ImageIcon destQIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"dest-q.gif"));
    private ImageIcon destTIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"dest-t.gif"));
    private ImageIcon connFacQIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"conn-fac-q.gif"));
    private ImageIcon connFacTIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"conn-fac-t.gif"));
    private ImageIcon connFactoryIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"conn-factory.gif"));
    private ImageIcon sessionPoolIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"session-pool.gif"));
    private ImageIcon sessionPoolsIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"session-pools.gif"));
    private ImageIcon durableIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"durable.gif"));
    private ImageIcon durablesIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+fs+"durables.gif"));

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	try {
	    // The superclass call sets text, colors and the default leaf or folder icon; the tests
	    // below only replace the icon, so a type that matches none keeps that default.
	    JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    if (value instanceof AdminTreeNode) {
		AdminTreeNode node = (AdminTreeNode)value;
		// The tests are separate ifs rather than an else-if chain, so every one is evaluated; if
		// two tests matched the same type, the later one's icon would win.
		int type = node.getType();
		// pick the icon by node type; engine-like types also show their boot state
		if (type == WIOParameters.CONTEXT_TYPE_SYSTEM)
		    label.setIcon(systemIcon);
		if (type == WIOParameters.CONTEXT_TYPE_SECURITY)
		    label.setIcon(securityIcon);
		// For this and the other two-state types, the icon shows whether the node reports itself
		// booted.
		if (type == WIOParameters.CONTEXT_TYPE_NODE)
		    if(node.isBooted())
			label.setIcon(nodeOnIcon);
		    else
			label.setIcon(nodeOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_EJB_ENGINE)
		    if(node.isBooted())
			label.setIcon(ejbEngineOnIcon);
		    else
			label.setIcon(ejbEngineOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
		    if(node.isBooted())
			label.setIcon(webEngineOnIcon);
		    else
			label.setIcon(webEngineOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_ENGINE)
		    if(node.isBooted())
			label.setIcon(jmsEngineOnIcon);
		    else
			label.setIcon(jmsEngineOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WS_ENGINE)
		    if(node.isBooted())
			label.setIcon(webtobOnIcon);
		    else
			label.setIcon(webtobOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JPS_ENGINE)
		    if(node.isBooted())
			label.setIcon(jpsEngineOnIcon);
		    else
			label.setIcon(jpsEngineOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER)
		    if(node.isBooted())
			label.setIcon(engContainerOnIcon);
		    else
			label.setIcon(engContainerOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
		    if(node.isBooted())
			label.setIcon(groupOnIcon);
		    else
			label.setIcon(groupOffIcon);
		    // A group whose name differs from its parent's shows the on icon whenever the parent
		    // is booted, even if the group itself is not, and returns at once. A group named like
		    // its parent keeps the icon from its own state. If reading the parent throws, the
		    // catch below renders the row with default settings.
		    if(!node.getName().equals(node.getParent().getName())) {
		    if(node.getParent().isBooted()) {
		    label.setIcon(groupOnIcon);
		    return label;
		    }
		    }
		}
		// Modules, context groups, contexts, listeners and the JMS and pool types below each get a
		// single fixed icon regardless of boot state.
		if (type == WIOParameters.CONTEXT_TYPE_EJB_MODULE)
		    label.setIcon(ejbModuleIcon);
		// Beans and servlets, unlike modules and contexts, switch between an active and an off
		// image by boot state.
		if (type == WIOParameters.CONTEXT_TYPE_EJB_BEAN)
		    if(node.isBooted())
			label.setIcon(beanIcon);
		    else
			label.setIcon(beanOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP)
		    label.setIcon(contextGroupIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT)
		    label.setIcon(contextIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WEB_SERVLET)
		    if(node.isBooted())
			label.setIcon(servletIcon);
		    else
			label.setIcon(servletOffIcon);
		if (type == WIOParameters.CONTEXT_TYPE_WEB_LISTENER)
		    label.setIcon(webconnectorIcon);
		// Each JMS label type below gets an icon separate from its item type, such as clients.gif
		// versus client.gif.
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CLIENT_LABEL)
		    label.setIcon(clientsIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CLIENT)
		    label.setIcon(clientIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DSUBSCRIBER_LABEL)
		    label.setIcon(durablesIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DSUBSCRIBER)
		    label.setIcon(durableIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_LABEL)
		    label.setIcon(destinationIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_Q)
		    label.setIcon(destQIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_T)
		    label.setIcon(destTIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_LABEL)
		    label.setIcon(connFactoryIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_Q)
		    label.setIcon(connFacQIcon);
		if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_T)
		    label.setIcon(connFacTIcon);
		// The J and W pool types use distinct images, conn-pool1 and conn-pool2, and their label
		// types use the matching cp-group images.
		if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J) 
		    label.setIcon(connPoolJIcon);
		if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_W) 
		    label.setIcon(connPoolWIcon);
		if (type == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO) 
		    label.setIcon(cmPoolIcon);
		if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J_LABEL) 
		    label.setIcon(cpGroupJIcon);
		if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_W_LABEL) 
		    label.setIcon(cpGroupWIcon);
		if (type == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO_LABEL) 
		    label.setIcon(cmGroupIcon);
                // Listener labels use listener_group.gif, while listener items use connector.gif.
                if (type == WIOParameters.CONTEXT_TYPE_WEB_LISTENER_LABEL) 
                    label.setIcon(webconnectorGroupIcon);
		// Returns the same component the superclass handed back, with its icon possibly replaced.
		return label;
	    } else {
		// Values that are not AdminTreeNode get standard DefaultTreeCellRenderer output with no
		// custom icon.
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    }
	} catch (Throwable e) {
	    // Catching Throwable keeps a failing node from breaking tree painting; the row is drawn as
	    // if it had no type.
	    return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
    }
}
