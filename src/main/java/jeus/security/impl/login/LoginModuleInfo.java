package jeus.security.impl.login;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;

/**
 * The JAAS login modules of one login configuration entry (a domain or an application) and the
 * callback handler they are run with.
 */
public class LoginModuleInfo {
    private AppConfigurationEntry[] appConfigurationEntry;

    private CallbackHandler appCallbackHandler;

    public AppConfigurationEntry[] getAppConfigurationEntry() {
        return appConfigurationEntry;
    }

    public void setAppConfigurationEntry(AppConfigurationEntry[] appConfigurationEntry) {
        this.appConfigurationEntry = appConfigurationEntry;
    }

    public CallbackHandler getAppCallbackHandler() {
        return appCallbackHandler;
    }

    public void setAppCallbackHandler(CallbackHandler appCallbackHandler) {
        this.appCallbackHandler = appCallbackHandler;
    }
}
