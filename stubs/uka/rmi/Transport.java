// Stand-in for the KaRMI runtime's transport (uka.rmi.Transport): hands out copy environments.
package uka.rmi;

import java.util.ArrayList;

public class Transport {

    private static final ArrayList free = new ArrayList();

    public static synchronized CopyEnvironment getCopyEnvironment() {
        return free.isEmpty() ? new CopyEnvironment() : (CopyEnvironment) free.remove(free.size() - 1);
    }

    public static synchronized void putCopyEnvironment(CopyEnvironment env) {
        free.add(env);
    }
}
