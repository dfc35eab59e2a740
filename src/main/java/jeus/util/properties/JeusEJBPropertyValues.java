package jeus.util.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The web contexts that an EJB redeployment must not reload, from jeus.ejb.notreload:
 * "group:ctx1,ctx2;group2:*" maps each context group to its context names ("*" for all of them);
 * a lone "*" stops every reload.
 */
public class JeusEJBPropertyValues {
	public static final Map notReloadContextsMap;

	static {
		Map map = new HashMap();
		StringTokenizer groups = new StringTokenizer(JeusEJBProperties.NOT_RELOAD_CONTEXTS, ";");
		while (groups.hasMoreTokens()) {
			String group = groups.nextToken().trim();
			int colon = group.indexOf(':');
			if (colon < 0) {
				if (group.length() > 0)
					map.put(group, new ArrayList(Collections.singletonList("*")));
				continue;
			}
			List contexts = new ArrayList();
			StringTokenizer names = new StringTokenizer(group.substring(colon + 1), ",");
			while (names.hasMoreTokens())
				contexts.add(names.nextToken().trim());
			map.put(group.substring(0, colon).trim(), contexts);
		}
		notReloadContextsMap = Collections.unmodifiableMap(map);
	}
}
