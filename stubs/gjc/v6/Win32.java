// Stand-in for the GJ compiler's argument expander (gjc.v6.Win32): expands * and ? in file names, which a Windows shell leaves to the program.
package gjc.v6;

import gjc.v6.util.List;
import gjc.v6.util.ListBuffer;

import java.io.File;

public class Win32 {

    public static List expand(String[] args) {
        ListBuffer l = new ListBuffer();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            File f = new File(arg);
            String name = f.getName();
            if (arg.startsWith("-") || (name.indexOf('*') < 0 && name.indexOf('?') < 0)) {
                l.append(arg);
                continue;
            }
            File dir = f.getParentFile() != null ? f.getParentFile() : new File(".");
            String regex = name.replace(".", "\\.").replace("?", ".").replace("*", ".*");
            String[] names = dir.list();
            java.util.Arrays.sort(names == null ? new String[0] : names);
            boolean found = false;
            for (int j = 0; names != null && j < names.length; j++) {
                if (names[j].matches(regex)) {
                    l.append(f.getParentFile() != null ? new File(dir, names[j]).getPath() : names[j]);
                    found = true;
                }
            }
            if (!found) l.append(arg);
        }
        return l.toList();
    }
}
