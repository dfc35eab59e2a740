/*
 * Builds a minimal domain binding in memory. It has a security manager, group communication
 * without virtual multicast, one server, and one cluster with a JMS resource but no servers
 * element. The test validates the descriptor built from it and asks which cluster holds server1
 * and which servers cluster1 has.
 */
package jeus.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jeus.xml.binding.jeusDD.ClusterType;
import jeus.xml.binding.jeusDD.ClustersType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.GroupCommunicationInfoType;
import jeus.xml.binding.jeusDD.JmsResourceType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;

import org.junit.Test;

/**
 * The descriptor of a domain whose cluster has no servers element yet (a cluster just created,
 * before servers are added to it).
 */
public class JEUSDomainDescriptorTest {
	private static DomainType domainWithEmptyCluster() {
		DomainType domain = new DomainType();
		domain.setSecurityManager(new SecurityManagerType());
		GroupCommunicationInfoType communication = new GroupCommunicationInfoType();
		// Virtual multicast is set off explicitly rather than left unset.
		communication.setUseVirtualMulticast(false);
		domain.setGroupCommunicationInfo(communication);
		ServersType servers = new ServersType();
		ServerType server = new ServerType();
		server.setName("server1");
		servers.getServer().add(server);
		domain.setServers(servers);
		ClusterType cluster = new ClusterType();
		cluster.setName("cluster1");
		// The cluster gets a JMS resource, but its servers element is never set.
		cluster.setJmsResource(new JmsResourceType());
		ClustersType clusters = new ClustersType();
		clusters.getCluster().add(cluster);
		domain.setClusters(clusters);
		return domain;
	}

	@Test
	public void aClusterWithoutServersIsValidAndHoldsNoServer() throws Exception {
		JEUSDomainDescriptor descriptor = new JEUSDomainDescriptor("domain1", domainWithEmptyCluster());
		// Validation must accept a cluster whose servers element is absent.
		descriptor.validate();
		// No cluster lists server1, so no cluster name is found for it.
		assertNull(descriptor.getClusterNameOf("server1"));
		// The cluster yields an empty collection rather than null, since size is called on it
		// directly.
		assertEquals(0, descriptor.getServerNamesFromClusterName("cluster1").size());
	}
}
