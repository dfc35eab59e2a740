/*
 * Checks how the provider turns a process's CPU use into a share of the whole machine. provider
 * builds the object through the JDK's Unsafe.allocateInstance, so no constructor runs. It then
 * sets the sigar, totalCore and totalSocket fields by reflection, so getProcessInfo sees only what
 * FixedSigar returns. With 1.6 CPUs busy on 8 cores, the expected figure is 1.6 / 8 × 100 = 20
 * percent. With a core count of zero, the expected figure is -1.
 */
package jeus.management.j2ee.sysinfo.providers.sigar;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.hyperic.sigar.ProcCpu;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.Sigar;
import org.junit.Test;

public class SigarSystemInfoProviderTest {
	/** A process using 1.6 CPUs, without the native library. */
	static class FixedSigar extends Sigar {
		/**
		 * Sets percent by reflection. A reflection failure is rethrown unchecked, so the test
		 * fails with the cause attached.
		 */
		public ProcCpu getProcCpu(long pid) {
			ProcCpu cpu = new ProcCpu();
			try {
				set(cpu, ProcCpu.class, "percent", 1.6);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return cpu;
		}

		/**
		 * These getters return default-constructed objects, so getProcessInfo can read process
		 * data without a real process behind it.
		 */
		public ProcCredName getProcCredName(long pid) {
			return new ProcCredName();
		}

		public ProcMem getProcMem(long pid) {
			return new ProcMem();
		}

		public ProcState getProcState(long pid) {
			return new ProcState();
		}
	}

	static void set(Object target, Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField searches only the given class, not its superclasses, so type must be
		// the class that declares the field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static SigarSystemInfoProvider provider(int cores, int sockets) throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		SigarSystemInfoProvider provider = (SigarSystemInfoProvider) unsafe.getClass()
				.getMethod("allocateInstance", Class.class).invoke(unsafe, SigarSystemInfoProvider.class);
		set(provider, SigarSystemInfoProvider.class, "sigar", new FixedSigar());
		set(provider, SigarSystemInfoProvider.class, "totalCore", cores);
		set(provider, SigarSystemInfoProvider.class, "totalSocket", sockets);
		return provider;
	}

	@Test
	public void theProcessCpuPercentIsShareOfAllCores() throws Exception {
		assertEquals(20.0, provider(8, 1).getProcessInfo().getCpuPercent(), 0.001);
	}

	@Test
	public void withoutACoreCountTheProcessCpuPercentIsUnavailable() throws Exception {
		assertEquals(-1.0, provider(0, 0).getProcessInfo().getCpuPercent(), 0.0);
	}
}
