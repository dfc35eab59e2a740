/*
 * Exercises JNDI contexts made by JNSContextFactory against the naming of this process: binding
 * operations, references resolved by their factory, links, renames, local-only bindings and
 * cluster bindings. Before each test the local JNDI client is installed. After each test the
 * DirService is destroyed, local bindings are cleared, the client is removed and JeusEnvironment
 * is reset, so bindings and server contexts do not carry over between tests. The context helper
 * adds each flag it is given as an environment property with the value true.
 */
package jeus.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.jndi.objectfactory.MailSessionResource;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.util.HostInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The naming of a server process: contexts made by JNSContextFactory talk to the naming server of
 * the process through the local client the JNDI service installs.
 */
public class JNSContextTest {

    @Before
    public void installLocalClient() {
        JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
    }

    @After
    public void dropBindings() {
        DirService.getDirService().destroy();
        Service.clearLocalBindings();
        JNDIClientFactory.setJNDIClient(null);
        // Reset after every test because the cluster test installs a proxied ServerContext.
        JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
    }

    private static Context context(String... flags) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        for (String flag : flags)
            env.put(flag, "true");
        return new InitialContext(env);
    }

    @Test
    public void bindLookupListRebindUnbind() throws Exception {
        Context ctx = context();
        ctx.bind("app/greeting", "hello");
        assertEquals("hello", ctx.lookup("app/greeting"));
        // Binding app/greeting created the intermediate context app; a lookup relative to it finds
        // the same value.
        assertEquals("hello", ((Context) ctx.lookup("app")).lookup("greeting"));

        NamingEnumeration list = ctx.list("app");
        // The list entries are JeusNameClassPair objects, and the class name is that of the bound
        // object, here java.lang.String.
        JeusNameClassPair pair = (JeusNameClassPair) list.next();
        assertEquals("greeting", pair.getName());
        assertEquals(String.class.getName(), pair.getClassName());

        try {
            ctx.bind("app/greeting", "again");
            fail("bound twice");
        } catch (NameAlreadyBoundException expected) {
        }
        ctx.rebind("app/greeting", "bye");
        assertEquals("bye", ctx.lookup("app/greeting"));
        ctx.unbind("app/greeting");
        try {
            ctx.lookup("app/greeting");
            fail("still bound");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void referenceIsResolvedByItsFactoryAndLinksAreFollowed() throws Exception {
        Context ctx = context();
        Hashtable props = new Hashtable();
        props.put("mail.smtp.host", "mail.example.com");
        ctx.rebind("mail/session", new MailSessionResource(props));
        ctx.bind("mail/alias", new LinkRef("mail/session"));

        // The lookup follows the LinkRef to mail/session and returns a javax.mail.Session built
        // from the resource's properties, not the MailSessionResource itself.
        Object session = ctx.lookup("mail/alias");
        assertTrue(session instanceof Session);
        assertEquals("mail.example.com", ((Session) session).getProperty("mail.smtp.host"));
    }

    @Test
    public void aNameBoundThroughALinkedContextCanBeUnbound() throws Exception {
        Context ctx = context();
        ctx.bind("real/name", "value");
        // The link targets the context real, so alias/name resolves through it, and unbinding
        // through the alias removes the binding held under real.
        ctx.bind("alias", new LinkRef("real"));
        assertEquals("value", ctx.lookup("alias/name"));
        ctx.unbind("alias/name");
        try {
            ctx.lookup("real/name");
            fail("still bound");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void aContextIsNotRenamedBelowItself() throws Exception {
        Context ctx = context();
        ctx.bind("app/greeting", "hello");
        try {
            // Renaming a context to a name under itself is refused with InvalidNameException, and
            // app/greeting stays bound.
            ctx.rename("app", "app/old/app");
            fail("renamed below itself");
        } catch (InvalidNameException expected) {
        }
        assertEquals("hello", ctx.lookup("app/greeting"));
    }

    @Test
    public void localBindingsStayInTheClient() throws Exception {
        // With the localbindings flag the bind stays in the client. A context without the flag
        // still finds the value, but the DirService of the server does not.
        context("jeus.jndi.jns.localbindings").bind("_web/ctx/max", Integer.valueOf(5));
        assertEquals(5, context().lookup("_web/ctx/max"));
        try {
            DirService.getDirService().lookup("_web/ctx/max");
            fail("a local binding reached the server");
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void clusterBindingIsLookedUpThroughItsDynamicLink() throws Exception {
        final HostInfo local = new HostInfo("10.0.0.1", 9736);
        // A proxy ServerContext that answers only getLocalServerHostInfo, returning the fixed host
        // info; every other method returns null.
        ServerContext serverContext = (ServerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ServerContext.class }, (proxy, method, args) ->
                        method.getName().equals("getLocalServerHostInfo") ? local : null);
        JeusEnvironment.init(serverContext, JeusEnvironment.ContextType.ServerContext);

        Context ctx = context("jeus.jndi.jns.clusterbindings");
        ctx.bind("ejb/Cart", "cart stub");
        assertEquals("cart stub", ctx.lookup("ejb/Cart"));
        // lookupLink returns the DynamicLinkRef itself rather than its target. Its local export
        // name joins the simple name Cart to the host and port of the proxied host info with @.
        DynamicLinkRef dlr = (DynamicLinkRef) ctx.lookupLink("ejb/Cart");
        assertEquals("Cart@10.0.0.1:9736", dlr.getLocalExportName());

        // Unbinding removes the only link, and the cluster binding goes with it.
        ctx.unbind("ejb/Cart");
        try {
            ctx.lookup("ejb/Cart");
            fail("the cluster binding outlived its last link");
        } catch (NameNotFoundException expected) {
        }
    }
}
