/*
 * Lists the MBeans of the current node, optionally narrowed by an ObjectName pattern argument,
 * printing one ObjectName string per line.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.util.console.OptionalArgument;

public class MBeanListCommand2 extends JeusMBeanCommand {
    private OptionalArgument objectName = new OptionalArgument("objectname", "The ObjectName of mbean to list up", "all mbeans");

    public MBeanListCommand2() {
        super("mbeanlist", "list mbeans");
        registerArgument(objectName);
    }

    public void run(PrintStream out) throws Exception {
        // When the argument is missing, null is passed as the pattern, which the argument's
        // default text describes as all mbeans.
        Vector mbeanList = JMXUtility.queryMBeanList(utility, nodeName, objectName.isSet() ? objectName.getValue() : null);
        // Copying the names as strings into a TreeSet prints them in alphabetical order and drops
        // duplicates, whatever order the query returned.
        TreeSet objectNameTree = new TreeSet();
        Iterator mbeanIter = mbeanList.iterator();
        while (mbeanIter.hasNext()) {
            ObjectName objectName = (ObjectName) mbeanIter.next();
            objectNameTree.add(objectName.toString());
        }

        Iterator nameIter = objectNameTree.iterator();
        while (nameIter.hasNext()) {
            out.println((String) nameIter.next());
        }
    }
}
