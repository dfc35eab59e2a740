/*
 * Command-line entry point for the transaction manager controller. main builds an instance and
 * hands the arguments to mainMethod, inherited from NewJeusCommander, which uses the hooks
 * overridden here for command help, full help and the welcome text.
 */
package jeus.transaction;

import com.martiansoftware.jsap.JSAPException;

import jeus.server.manager.NewJeusCommander;
import jeus.util.message.JeusMessage_TM;

public final class NewTMController extends NewJeusCommander {

    public NewTMController() throws JSAPException {
        super();
    }

    protected final void printCommandHelp() {
        logger.log(JeusMessage_TM.TM_192_LEVEL, JeusMessage_TM.TM_192);
    }

    protected final void printHelp() {
        // Separator lines frame the help text in the log output.
        logger.directLog("=============================================================");
        logger.log(JeusMessage_TM.TM_210_LEVEL, JeusMessage_TM.TM_210);
        logger.directLog("=============================================================");
    }

    protected final String getWelcomeMessage() {
        return getMessage(JeusMessage_TM.TM_195);
    }

    public static void main(String[] args) throws JSAPException {
        NewTMController controller = new NewTMController();
        controller.mainMethod(args);
    }
}
