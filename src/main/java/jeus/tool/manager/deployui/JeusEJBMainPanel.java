package jeus.tool.manager.deployui;

import jeus.tool.configui.ConfigContainerPanel;
import jeus.tool.configui.schema.ConfigContainer;

/**
 * EJB Descriptor를 표현하는 panel입니다.
 */
public class JeusEJBMainPanel extends ConfigContainerPanel {
	/**
	 * A single static value shared by all panels. JeusDDSchemaPane reads it through getEJBModInfo.
	 */
	public static EJBModManager ejbModInfo;

	public JeusEJBMainPanel() {
		super();
	}

	public JeusEJBMainPanel(ConfigContainer desc) {
		super(desc);
	}

	/**
	 * 탭페인에 ejb-relation-map 탭이 있으면 지워주는 메소드이다.
	 */
	public void clearRelationTab() {
		// indexOfTab returns -1 when there is no such tab.
		int tabIndex = tabPane.indexOfTab("ejb-relation-map");
		if (tabIndex >= 0)
			tabPane.remove(tabIndex);
	}

	/**
	 * EJB 모듈 정보의 값을 설정한다.
	 */
	public static void setEjbModManager(EJBModManager manager) {
		ejbModInfo = manager;
	}

	/**
	 * EJB 모듈 정보를 리턴한다.
	 */
	public static EJBModManager getEJBModInfo() {
		return ejbModInfo;
	}
}
