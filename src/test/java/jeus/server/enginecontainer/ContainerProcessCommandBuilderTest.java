/*
 * Checks ContainerProcessCommandBuilder on a named EngineContainerDescriptor. With only a name
 * set, the second command element is -server, and a null command option makes build throw
 * JeusServerException.
 */
package jeus.server.enginecontainer;

import static org.junit.Assert.assertEquals;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.server.JeusServerException;

import org.junit.Test;

public class ContainerProcessCommandBuilderTest {
	@Test
	public void withoutAJvmVersionTheServerVmIsUsed() throws Exception {
		EngineContainerDescriptor descriptor = new EngineContainerDescriptor();
		descriptor.setName("node1_c1");
		ContainerProcessCommandBuilder builder = new ContainerProcessCommandBuilder();
		builder.build(descriptor);
		assertEquals("-server", builder.getCommandArray()[1]);
	}

	@Test(expected = JeusServerException.class)
	public void aDescriptorWithoutItsCommandOptionFailsWithTheDeclaredException() throws Exception {
		EngineContainerDescriptor descriptor = new EngineContainerDescriptor();
		descriptor.setName("node1_c1");
		// This is the only difference from the first test's descriptor, so it alone causes the
		// failure.
		descriptor.setCommandOption(null);
		new ContainerProcessCommandBuilder().build(descriptor);
	}
}
