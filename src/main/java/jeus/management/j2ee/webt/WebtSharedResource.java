package jeus.management.j2ee.webt;

import javax.management.ObjectName;

import jeus.external.tmax.WebtDataSourceManager;
import jeus.management.j2ee.servlet.WebtConnectionGroupMo;
import jeus.util.JeusException;
import tmax.webt.io.AbstractSharedConnectionGroup;
import tmax.webt.io.WebtConnectionPoolInfo;

/**
 * A shared WebT connection group; its pool is controlled through the data source manager under
 * the group's name.
 */
public class WebtSharedResource extends WebtConnectionGroupMo implements WebtSharedResourceMBean {
	private final AbstractSharedConnectionGroup group;

	public WebtSharedResource(AbstractSharedConnectionGroup target, ObjectName parent) {
		super(target, parent);
		this.group = target;
	}

	public String getexportName() {
		return group.getName();
	}

	public void webtFailback() throws JeusException {
		WebtDataSourceManager.failback(group.getName());
	}

	public boolean webtShrink() throws JeusException {
		return WebtDataSourceManager.shrink(group.getName());
	}

	public WebtConnectionPoolInfo getWebtConnectionPooInfo() {
		return group.getConnectionPoolInfo();
	}

	public void webtFailback(String exportName) throws JeusException {
		WebtDataSourceManager.failback(exportName);
	}

	public boolean webtShrink(String exportName) throws JeusException {
		return WebtDataSourceManager.shrink(exportName);
	}

	/** The pool of this group, which the MBean was looked up by (exportName). */
	public WebtConnectionPoolInfo getWebtConnectionPooInfo(String exportName) {
		return group.getConnectionPoolInfo();
	}
}
