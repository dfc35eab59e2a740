package jeus.management.remote.generic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.remote.generic.ObjectWrapping;

/**
 * Carries the parameters and results of remote MBean calls as serialized bytes, as the JMXMP
 * connector does by default, and the JSR-88 ModuleType values (which are not Serializable) that
 * the J2EEServer MBean returns by their value.
 */
public class JeusObjectWrapping implements ObjectWrapping {

	public Object wrap(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes) {
			{
				enableReplaceObject(true);
			}

			protected Object replaceObject(Object o) {
				return o instanceof ModuleType ? new ModuleTypeValue(((ModuleType) o).getValue()) : o;
			}
		};
		out.writeObject(obj);
		out.close();
		return bytes.toByteArray();
	}

	public Object unwrap(Object wrapped, final ClassLoader loader) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) wrapped)) {
			{
				enableResolveObject(true);
			}

			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException e) {
						// the stream's own resolution below
					}
				}
				return super.resolveClass(desc);
			}

			protected Object resolveObject(Object o) {
				return o instanceof ModuleTypeValue ? ModuleType.getModuleType(((ModuleTypeValue) o).value) : o;
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	private static class ModuleTypeValue implements Serializable {
		private static final long serialVersionUID = 1L;
		final int value;

		ModuleTypeValue(int value) {
			this.value = value;
		}
	}
}
