package jeus.management.j2ee;

import jeus.management.Description;

/**
 * The J2EE_TYPE value matches the type string used when JNDIResource registers itself.
 */
@Description("서버에서 관리하는 Java Naming and Directory InterfaceTM (JNDI) 리소스를 나타낸다.")
public interface JNDIResourceMBean extends J2EEResourceMBean {
    /**
     * Value of <code>j2eeType</code> attribute of J2EE Management MBean.
     */
    public final String J2EE_TYPE = "JNDIResource";
}
