package jeus.ejb.util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;

import jeus.util.JeusException;

/**
 * Generates the IIOP stubs and ties of EJB classes with rmic -iiop. The JDK no longer ships rmic;
 * the RMI compiler of the GlassFish CORBA project (org.glassfish.rmic.Main) runs when it is on the
 * class path.
 */
public final class IIOPCompiler {
    private static final String[] RMIC_CLASSES = { "org.glassfish.rmic.Main", "sun.rmi.rmic.Main" };

    private IIOPCompiler() {
    }

    public static synchronized void compile(String[] args) throws JeusException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < RMIC_CLASSES.length; i++) {
            Class main;
            try {
                main = Class.forName(RMIC_CLASSES[i]);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Constructor c = main.getConstructor(new Class[] { java.io.OutputStream.class, String.class });
                Object rmic = c.newInstance(new Object[] { out, "rmic" });
                Boolean ok = (Boolean) main.getMethod("compile", new Class[] { String[].class })
                        .invoke(rmic, new Object[] { args });
                if (!ok.booleanValue())
                    throw new JeusException(3524, out.toString());
                return;
            } catch (JeusException e) {
                throw e;
            } catch (Exception e) {
                throw new JeusException(3525, e);
            }
        }
        throw new JeusException(3524, "no RMI-IIOP compiler (rmic) is available");
    }
}
