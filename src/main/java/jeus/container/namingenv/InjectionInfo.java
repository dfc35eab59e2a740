/*
 * Describes one injection point, either a non-final field or a method with exactly one parameter,
 * together with its environment name, optional lookup name and JNDI export name. The member is
 * checked once in the constructor, which also fixes memberType and targetType. inject relies on
 * memberType to either set the field or invoke the method reflectively, reporting every failure as
 * an InjectionException.
 */
package jeus.container.namingenv;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import jeus.util.ReflectionUtils;

public class InjectionInfo {
    private enum InjectionType {
        FIELD, METHOD
    }

    /**
     * Chosen in the constructor and used by inject to pick between Field.set and Method.invoke.
     */
    protected InjectionType memberType;

    // may be field or method
    protected Member member;

    // field type or setter parameter type
    protected Class targetType;

    private String lookupName;
    protected String envName;
    private String jndiExportName;

    /**
     * Leaves lookupName null, for references that have no lookup.
     */
    public InjectionInfo(String envName, Member member) throws IllegalArgumentException {
        this(null, envName, member);
    }

    public InjectionInfo(String lookupName, String envName, Member member) throws IllegalArgumentException {
        this.lookupName = lookupName;
        this.envName = envName;
        this.member = member;

        if (member instanceof Field) {
            memberType = InjectionType.FIELD;
            Field field = (Field) member;
            int modifier = field.getModifiers();
            // A final field is rejected because it could not be assigned at injection time.
            if (Modifier.isFinal(modifier)) {
                throw new IllegalArgumentException("injection field should not be final");
            }
            targetType = field.getType();

        } else if (member instanceof Method) {
            // member should be a setter method
            memberType = InjectionType.METHOD;
            Method setMethod = (Method) member;
            Class[] paramTypes = setMethod.getParameterTypes();
            // Only the parameter count is checked, not the method name, so any one-argument method
            // is accepted; its single parameter type becomes targetType.
            if (paramTypes.length != 1) {
                throw new IllegalArgumentException("injection method should have one parameter");
            }
            targetType = paramTypes[0];
        } else {
            throw new IllegalArgumentException("member is not field nor method");
        }
    }

    public Class getTargetType() {
        return targetType;
    }

    public InjectionType getMemberType() {
        return memberType;
    }

    public Member getMember() {
        return member;
    }

    public Class getDeclaringClass() {
        return member.getDeclaringClass();
    }

    public String getLookupName() {
        return lookupName;
    }

    public String getEnvName() {
        return envName;
    }

    public void setJndiExportName(String jndiExportName) {
        this.jndiExportName = jndiExportName;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    public void inject(Object targetInstance, Object value) throws InjectionException {
        AccessibleObject obj = (AccessibleObject) member;
        try {
            // Access checks are switched off through ReflectionUtils before the member is written,
            // so private fields and methods can also be injected.
            if (!obj.isAccessible()) {
                ReflectionUtils.setAccessible(obj, true);
            }

            switch (memberType) {
                case FIELD:
                    Field field = (Field) member;
                    field.set(targetInstance, value);
                    break;
                case METHOD:
                    Method method = (Method) member;
                    method.invoke(targetInstance, value);
                    break;
            }
        } catch (IllegalArgumentException ex) {
            throw new InjectionException("Injection failed - value is not assignable: expected type = " + targetType + ", value type = " + (value == null ? null : value.getClass()), ex);
        } catch (Exception ex) {
            throw new InjectionException("Injection failed - " + member, ex);
        }
    }

    @Override
    public int hashCode() {
        return getMember().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InjectionInfo) {
            InjectionInfo other = (InjectionInfo) obj;
            return envName.equals(other.envName) && member.equals(other.member);
        }
        return false;
    }

    @Override
    public String toString() {
        return "InjectionInfo:envName=" + envName + ", lookupName=" + lookupName + ", exportName=" + jndiExportName + ", member=" + memberType + ":" + member;
    }
}
