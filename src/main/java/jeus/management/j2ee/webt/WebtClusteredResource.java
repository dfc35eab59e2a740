/*
 * Exposes a clustered WebT connection group as a managed object, passing the group and parent name
 * unchanged to WebtConnectionGroupMo.
 */
package jeus.management.j2ee.webt;

import javax.management.ObjectName;

import jeus.management.j2ee.servlet.WebtConnectionGroupMo;
import tmax.webt.io.ClusteredWebtConnectionGroup;

/**
 * A clustered WebT connection group.
 */
public class WebtClusteredResource extends WebtConnectionGroupMo {

	public WebtClusteredResource(ClusteredWebtConnectionGroup target, ObjectName parent) {
		super(target, parent);
	}
}
