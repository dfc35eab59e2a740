/*
 * Handles edits to a server's EJB engine section: only the resolution is applied, to the running
 * default EJB engine, and every other changed part is recorded as pending. update diffs the old
 * and new EjbEngineType over six names and reads the live element at getQuery(). For each changed
 * name it records the outcome in a child of the engine's change node. asyncService and invokeHttp
 * are diffed one level deeper, so each of their changed sub-settings gets its own pending node.
 */
package jeus.server.config;

import java.util.Map;

import jeus.ejb.EJBEngine;
import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.xml.binding.jeusDD.EjbEngineType;

public class EjbEngineTypeObserver extends AbstractModifyObserver implements Observer<EjbEngineType> {

    protected static final String RESOLUTION = "resolution";

    protected static final String ACTIVE_MANAGEMENT = "activeManagement";

    protected static final String USE_DYNAMIC_PROXY_FOR_EJB2 = "useDynamicProxyForEjb2";

    protected static final String ENABLE_USER_NOTIFY = "enableUserNotify";

    protected static final String ASYNC_SERVICE = "asyncService";

    /**
     * Sub-settings of asyncService that are diffed one by one; each changed one becomes its own
     * pending node.
     */
    protected static final String[] ASYNC_SERVICE_SUBS = {"threadMin", "threadMax", "accessTimeout"};

    protected static final String INVOKE_HTTP = "invokeHttp";

    protected static final String[] INVOKE_HTTP_SUBS = {"url", "httpPort"};

    public EjbEngineTypeObserver() {
        // This order is the processing order in update; activeManagement, useDynamicProxyForEjb2
        // and enableUserNotify have no branch of their own and fall through to pending.
        queries = new String[]{RESOLUTION, ACTIVE_MANAGEMENT, USE_DYNAMIC_PROXY_FOR_EJB2, ENABLE_USER_NOTIFY, ASYNC_SERVICE, INVOKE_HTTP};
    }

    @Override
    public String getQuery() {
        // Path of this server's ejb-engine element, built from the server query plus the engine
        // path.
        return getServerQuery() + QueryFactory.getEjbEngine();
    }

    @Override
    public void update(Observable observable, EjbEngineType oldValue, EjbEngineType newValue) {
        Map<String, Modify> changes = trackingChanges(oldValue, newValue, getQueries());
        EjbEngineType resultJaxb = (EjbEngineType) Utils.read(observable.getRootObject(), getQuery());
        // The engine node is obtained straight from getObserverConfigurationChange, without first
        // looking for an existing child of the root change.
        ConfigurationChange ejbEngineConfig = getObserverConfigurationChange(observable, oldValue, newValue, resultJaxb);
        EJBEngine ejbEngine = EJBEngine.getDefaultEngine();

        for (String query : getQueries()) {
            final Modify modify = changes.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401, this.getClass().getSimpleName(), modify);
                }

                ConfigurationChange childChange = getObserverChildConfigurationChange(ejbEngineConfig, query);

                if (query.equals(RESOLUTION)) {
                    // Example: a new resolution of 500 calls updateResolution(500). On success the
                    // child is activated and 500 is stored in the live element. On any exception
                    // the child goes pending and the element keeps its old value.
                    Long value = (Long) modify.getNewValue();
                    try {
                        ejbEngine.updateResolution(value);
                        activate(modify, childChange);
                        resultJaxb.setResolution(value);
                    } catch (Exception e) {
                        if (logger.isLoggable(JeusMessage_Configuration._400_LEVEL)) {
                            logger.log(JeusMessage_Configuration._400_LEVEL, JeusMessage_Configuration._400, query, "Setting the EJB engine resolution failed.", e);
                        }
                        pending(modify, childChange);
                    }
                } else if (query.equals(ASYNC_SERVICE)) {
                    processAsyncService(modify, childChange);
                } else if (query.equals(INVOKE_HTTP)) {
                    processInvokeHttp(modify, childChange);
                } else {
                    pending(modify, childChange);
                }
            }
        }
    }

    /**
     * Records each changed asyncService sub-setting as pending, with the old value followed by the
     * new value twice; nothing is applied at runtime.
     */
    private void processAsyncService(Modify parentModify, ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(), ASYNC_SERVICE_SUBS);
        for (String subQuery : ASYNC_SERVICE_SUBS) {
            final Modify sub = subChanges.get(subQuery);
            if (sub != null) {
                final ConfigurationChange subChange = getObserverChildConfigurationChange(childChange, sub.getQuery());
                subChange.setPending(sub.getOldValue(), sub.getNewValue(), sub.getNewValue());
            }
        }
    }

    /**
     * Same as processAsyncService, but over the url and httpPort sub-settings of invokeHttp.
     */
    private void processInvokeHttp(Modify parentModify, ConfigurationChange childChange) {
        Map<String, Modify> subChanges = trackingChanges(parentModify.getOldValue(), parentModify.getNewValue(), INVOKE_HTTP_SUBS);
        for (String subQuery : INVOKE_HTTP_SUBS) {
            final Modify sub = subChanges.get(subQuery);
            if (sub != null) {
                final ConfigurationChange subChange = getObserverChildConfigurationChange(childChange, sub.getQuery());
                subChange.setPending(sub.getOldValue(), sub.getNewValue(), sub.getNewValue());
            }
        }
    }
}
