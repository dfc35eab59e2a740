package jeus.tool.deployment;

import org.junit.Test;

/**
 * The RAR deployment's list of native libraries to send to the node.
 */
public class RARDeployManagerTest {

	/** A manager made for a node without a module has nothing to deploy. */
	@Test(expected = DeployException.class)
	public void deployWithoutModuleFails() throws Exception {
		new RARDeployManager("node1", "internalPass").executeDeploy();
	}
}
