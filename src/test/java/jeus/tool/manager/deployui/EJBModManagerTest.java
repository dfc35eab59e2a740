package jeus.tool.manager.deployui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * The bean properties that the deploy wizard offers as CM fields of an entity bean.
 */
public class EJBModManagerTest {

	public static class OrderBean {
		public String getName() { return null; }
		public void setName(String name) { }
		public Object get() { return null; }
		public void set(Object value) { }
	}

	@Test
	public void methodsNamedGetAndSetDoNotHideTheProperties() {
		EJBModManager manager = new EJBModManager(null, "orders", null);
		Vector fields = manager.getJavaBeanField(OrderBean.class);
		assertEquals(1, fields.size());
		assertEquals("name", fields.get(0));
	}
}
