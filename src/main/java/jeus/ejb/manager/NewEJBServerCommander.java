/*
 * JSAP-based EJB console command handler. It supplies only EJB-specific help and welcome text and
 * adjusts parsed options; everything else comes from NewJeusCommander.
 */
package jeus.ejb.manager;

import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;

import java.util.logging.Level;

import jeus.server.manager.NewJeusCommander;
import jeus.util.message.JeusMessage_EJB;

public class NewEJBServerCommander extends NewJeusCommander {
    public NewEJBServerCommander() throws JSAPException {
    }
    
    protected void printCommandHelp() {
        logger.log(JeusMessage_EJB.EJB_3_LEVEL, JeusMessage_EJB.EJB_3);
    }

    /**
     * Forces the mod option to EJB_MODULE on every parse. When the user gave somename, its value
     * is copied into ebean.
     */
    protected void overrideResult(JSAPResult result) throws Exception {
        result.set("mod", EJB_MODULE);
        if(result.userSpecified("somename"))
            result.set("ebean", result.getString("somename"));
    }

    protected void printHelp() {
        logger.log(Level.SEVERE, "=============================================================");
        logger.log(JeusMessage_EJB.EJB_13_LEVEL, JeusMessage_EJB.EJB_13);
        logger.log(Level.SEVERE, "=============================================================");
    }

    protected String getWelcomeMessage() {
        return getMessage(JeusMessage_EJB.EJB_11);
    }

    public static void main(String[] args) throws JSAPException {
        NewEJBServerCommander commander = new NewEJBServerCommander();
        commander.mainMethod(args);
    }
}
