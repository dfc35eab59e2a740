package jeus.security.impl.atnrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import jeus.security.acl.Group;
import jeus.security.resource.PrincipalImpl;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.GroupType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An accounts file with nested groups: group staff has the subgroup dev, whose member is alice.
 */
public class XMLAccountConverterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Writing the accounts back keeps the subgroups of each group. */
    @Test
    public void writingBackKeepsTheSubgroups() throws Exception {
        XMLAccountConverter conv = new XMLAccountConverter("SYSTEM_DOMAIN");
        Object subjects = conv.unmarshal(accounts("dev", null, "staff", "dev"));
        File written = dir.newFile("written.xml");
        conv.marshal(subjects, written);

        AccountsType tree = (AccountsType) conv.getJAXBTypeFromFile(written);
        for (GroupType group : tree.getGroups().getGroup()) {
            assertEquals(group.getName(), group.getName().equals("staff") ? Arrays.asList("dev") : Collections.emptyList(),
                    group.getSubgroup());
        }
        assertEquals(2, tree.getGroups().getGroup().size());
    }

    /** A subgroup declared after the group that names it still makes its members the group's members. */
    @Test
    public void aSubgroupDeclaredLaterLinksItsMembers() throws Exception {
        XMLAccountConverter conv = new XMLAccountConverter("SYSTEM_DOMAIN");
        conv.unmarshal(accounts("staff", "dev", "dev", null));
        assertTrue(((Group) conv.getGroupsTable().get("staff")).isMember(new PrincipalImpl("alice")));
    }

    /** Two groups, the first and second each with an optional subgroup, and alice in dev. */
    private File accounts(String first, String firstSub, String second, String secondSub) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<accounts xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><groups>"
                + group(first, firstSub) + group(second, secondSub)
                + "</groups><users><user><name>alice</name><group>dev</group><password>pw</password></user></users></accounts>";
        File file = dir.newFile();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(xml.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file;
    }

    private static String group(String name, String sub) {
        return "<group><name>" + name + "</name>" + (sub == null ? "" : "<subgroup>" + sub + "</subgroup>") + "</group>";
    }
}
