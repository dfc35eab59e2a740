/*
 * Manual test that gets a proxy from WebServerProxyFactory and runs whole-server boot,
 * whole-server shutdown, boot of server "test" and shutdown of "test" in that order, printing a
 * line for each call that returns false. If the factory throws, the stack trace is printed and no
 * command runs.
 */
package jeus.webserver.testcase;

import jeus.util.JeusException;
import jeus.webserver.WebServerProxyFactory;
import jeus.webserver.WebtobControl;

public class TestWebtobControl {
    public static void main(String args[]) {
        try {
            WebtobControl control = WebServerProxyFactory
                    .getWebServerProxyImpl();
            test(control);
        } catch (JeusException e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps run in sequence whatever the earlier ones return; a null control does nothing.
     */
    public static void test(WebtobControl control) {
        if (control == null)
            return;

        if (!control.webServerBoot())
            System.out.println("failed to boot "
                                 + "the webtob");

        if (!control.webServerDown())
            System.out.println("failed to down "
                                 + "the webtob");

        // The server-level failures print the same text as the whole-server ones, so the output
        // does not tell them apart.
        if (!control.svrBoot("test"))
            System.out.println("failed to boot "
                                 + "the webtob");

        if (!control.svrDown("test"))
            System.out.println("failed to down "
                                 + "the webtob");
    }
}
