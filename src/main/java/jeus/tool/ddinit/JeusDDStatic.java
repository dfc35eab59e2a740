/*
 * Holds process-wide static configuration for descriptor generation: directory and mode settings
 * plus OPTION_TABLE, a table of option strings. fillOptionTable copies the recognised keys from a
 * Properties object into that table and sets BASE_DIR, MODULE_NAME and DEST_DIR. The static typed
 * getters then read from the table, and fillePropertyList copies a subset of its entries back out
 * into another Properties object. Because every field is static and mutable, all callers in the
 * JVM share one set of values, and the getters see whatever fillOptionTable or other writers last
 * placed there.
 */
package jeus.tool.ddinit;

import java.util.Hashtable;
import java.util.Properties;

public class JeusDDStatic {
    /**
     * Platform path separator, read once from the file.separator system property when the class
     * loads.
     */
    public static final String FS = System.getProperty("file.separator");
    /**
     * Mode values for DD_MODE, which starts as BASE_MODE; nothing in this class reads them.
     */
    public static final int PKG_MODE = 1;
    public static final int BASE_MODE = 2;
    public static int DD_MODE = BASE_MODE;
    /**
     * Set by fillOptionTable from base-dir, or to null when that key is absent; MODULE_NAME
     * follows the same rule with module-name.
     */
    public static String BASE_DIR = null;
    public static String PKG_URL = null;
    public static String SRC_DIR = null;
    /**
     * Starts as the working directory at class load, but fillOptionTable assigns save-dir to it
     * unconditionally, so a Properties without that key sets it to null.
     */
    public static String DEST_DIR = System.getProperty("user.dir");
    public static String MODULE_NAME = null;
    public static int DD_LOG_LEVEL = 0;

    /**
     * Keys shared by the input Properties and OPTION_TABLE; lookups are exact and case-sensitive.
     * The same strings also appear in JeusDDAutoConst, so a key changed in one class must be
     * changed in the other to keep both readers consistent.
     */
    public static final String KEY_MODULE_NAME = "module-name";
    public static final String KEY_BASE_DIR = "base-dir";
    public static final String KEY_SOURCE_DIR = "source-dir";
    public static final String KEY_SAVE_DIR = "save-dir";
    public static final String KEY_PRIMKEY_FIELD = "primkey-field";
    public static final String KEY_DATASOURCE_NAME = "datasource-name";
    public static final String KEY_TABLE_NAME = "table-name";
    public static final String KEY_VENDOR = "vendor";
    public static final String KEY_CREATING_TABLE = "creating-table";
    public static final String KEY_DELETING_TABLE = "deleting-table";
    public static final String KEY_ENGINE_TYPE = "engine-type";
    public static final String KEY_SUBENGINE_TYPE = "subengine-type";
    public static final String KEY_INIT_CACHING = "init-caching";
    public static final String KEY_FETCH_SIZE = "fetch-size";
    public static final String KEY_ENABLE_INSTANT_QL = "enable-instant-ql";
    public static final String KEY_LOCAL_OPTIMIZE = "local-optimize";
    public static final String KEY_LOG_LEVEL = "logging-level";
    public static final String KEY_EXPORT_PORT = "export-port";
    public static final String KEY_EXPORT_IIOP = "export-iiop";
    public static final String KEY_SINGLE_VM = "single-vm-only";
    public static final String KEY_THREAD_POOL_MIN = "thread-pool-min";
    public static final String KEY_THREAD_POOL_MAX = "thread-pool-max";
    public static final String KEY_THREAD_POOL_STEP = "thread-pool-step";
    public static final String KEY_THREAD_POOL_RESIZE = "thread-pool-resize";
    public static final String KEY_BEAN_POOL_MIN = "bean-pool-min";
    public static final String KEY_BEAN_POOL_MAX = "bean-pool-max";
    public static final String KEY_BEAN_POOL_RESIZE = "bean-pool-resize";
    public static final String KEY_CAPACITY = "capacity";
    public static final String KEY_PASSIVATION_TIMEOUT = "passivation-timeout";
    public static final String KEY_DISCONNECT_TIMEOUT = "disconnect-timeout";
    public static final String KEY_CONNECT_POOL_MIN = "connect-pool-min";
    public static final String KEY_CONNECT_POOL_MAX = "connect-pool-max";
    public static final String KEY_CONNECT_POOL_RESIZE = "connect-pool-resize";

    /**
     * Global option store keyed by the KEY_ strings, with String values. The getters cast each
     * value to String, so a non-String value put here would throw ClassCastException. Entries are
     * never removed, so a later fillOptionTable call overwrites the keys it finds and keeps
     * earlier values for the keys it lacks.
     */
    public static Hashtable OPTION_TABLE = new Hashtable();

    /**
     * Returns defaultValue when the table is null, the key is absent, or the value does not parse;
     * for example, "12" gives 12, but "twelve" or " 12" gives the default.
     */
    public static int getIntegerDefaultValue(String propertyName, int defaultValue) {
        // OPTION_TABLE is public and not final, so it can be set to null; this check makes the
        // getter return the default instead of throwing.
        if (OPTION_TABLE == null) {
            return defaultValue;
        }
        String value = (String) OPTION_TABLE.get(propertyName);

        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An empty string counts as present and is returned; only an absent key or a null table yields
     * defaultValue.
     */
    public static String getStringDefaultValue(String propertyName, String defaultValue) {
        if (OPTION_TABLE == null) {
            return defaultValue;
        }
        String value = (String) OPTION_TABLE.get(propertyName);

        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Same fallbacks as getIntegerDefaultValue, accepting the full long range.
     */
    public static long getLongDefaultValue(String propertyName, long defaultValue) {
        if (OPTION_TABLE == null) {
            return defaultValue;
        }
        String value = (String) OPTION_TABLE.get(propertyName);

        if (value == null) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Any present value other than a case-insensitive "true" gives false, not defaultValue, so
     * "yes" reads as false; the Boolean result is unboxed to the primitive return type.
     */
    public static boolean getBooleanDefaultValue(String propertyName, boolean defaultValue) {
        if (OPTION_TABLE == null) {
            return defaultValue;
        }
        String value = (String) OPTION_TABLE.get(propertyName);

        if (value == null) {
            return defaultValue;
        }
        return Boolean.valueOf(value);
    }

    /**
     * Copies the engine, caching, query, optimisation, logging, export, thread-pool, bean-pool,
     * capacity, timeout and connect-pool options from OPTION_TABLE into p, overwriting p's
     * existing entries for those keys. vendor, creating-table and deleting-table are stored by
     * fillOptionTable but are not copied back here, and base-dir, module-name and save-dir never
     * reach OPTION_TABLE at all.
     */
    public static void fillePropertyList(Properties p) {
        // Each copy is guarded because Properties.setProperty, like Hashtable.put, throws
        // NullPointerException on a null value; options absent from the table leave p untouched.
        if (OPTION_TABLE.get(KEY_ENGINE_TYPE) != null) {
            p.setProperty(KEY_ENGINE_TYPE, (String) OPTION_TABLE.get(KEY_ENGINE_TYPE));
        }
        if (OPTION_TABLE.get(KEY_SUBENGINE_TYPE) != null) {
            p.setProperty(KEY_SUBENGINE_TYPE, (String) OPTION_TABLE.get(KEY_SUBENGINE_TYPE));
        }
        if (OPTION_TABLE.get(KEY_INIT_CACHING) != null) {
            p.setProperty(KEY_INIT_CACHING, (String) OPTION_TABLE.get(KEY_INIT_CACHING));
        }
        if (OPTION_TABLE.get(KEY_FETCH_SIZE) != null) {
            p.setProperty(KEY_FETCH_SIZE, (String) OPTION_TABLE.get(KEY_FETCH_SIZE));
        }
        if (OPTION_TABLE.get(KEY_ENABLE_INSTANT_QL) != null) {
            p.setProperty(KEY_ENABLE_INSTANT_QL, (String) OPTION_TABLE.get(KEY_ENABLE_INSTANT_QL));
        }
        if (OPTION_TABLE.get(KEY_LOCAL_OPTIMIZE) != null) {
            p.setProperty(KEY_LOCAL_OPTIMIZE, (String) OPTION_TABLE.get(KEY_LOCAL_OPTIMIZE));
        }
        if (OPTION_TABLE.get(KEY_LOG_LEVEL) != null) {
            p.setProperty(KEY_LOG_LEVEL, (String) OPTION_TABLE.get(KEY_LOG_LEVEL));
        }
        if (OPTION_TABLE.get(KEY_EXPORT_PORT) != null) {
            p.setProperty(KEY_EXPORT_PORT, (String) OPTION_TABLE.get(KEY_EXPORT_PORT));
        }
        if (OPTION_TABLE.get(KEY_EXPORT_IIOP) != null) {
            p.setProperty(KEY_EXPORT_IIOP, (String) OPTION_TABLE.get(KEY_EXPORT_IIOP));
        }
        if (OPTION_TABLE.get(KEY_SINGLE_VM) != null) {
            p.setProperty(KEY_SINGLE_VM, (String) OPTION_TABLE.get(KEY_SINGLE_VM));
        }
        if (OPTION_TABLE.get(KEY_THREAD_POOL_MIN) != null) {
            p.setProperty(KEY_THREAD_POOL_MIN, (String) OPTION_TABLE.get(KEY_THREAD_POOL_MIN));
        }
        if (OPTION_TABLE.get(KEY_THREAD_POOL_MAX) != null) {
            p.setProperty(KEY_THREAD_POOL_MAX, (String) OPTION_TABLE.get(KEY_THREAD_POOL_MAX));
        }
        if (OPTION_TABLE.get(KEY_THREAD_POOL_STEP) != null) {
            p.setProperty(KEY_THREAD_POOL_STEP, (String) OPTION_TABLE.get(KEY_THREAD_POOL_STEP));
        }
        if (OPTION_TABLE.get(KEY_THREAD_POOL_RESIZE) != null) {
            p.setProperty(KEY_THREAD_POOL_RESIZE, (String) OPTION_TABLE.get(KEY_THREAD_POOL_RESIZE));
        }
        if (OPTION_TABLE.get(KEY_BEAN_POOL_MIN) != null) {
            p.setProperty(KEY_BEAN_POOL_MIN, (String) OPTION_TABLE.get(KEY_BEAN_POOL_MIN));
        }
        if (OPTION_TABLE.get(KEY_BEAN_POOL_MAX) != null) {
            p.setProperty(KEY_BEAN_POOL_MAX, (String) OPTION_TABLE.get(KEY_BEAN_POOL_MAX));
        }
        if (OPTION_TABLE.get(KEY_BEAN_POOL_RESIZE) != null) {
            p.setProperty(KEY_BEAN_POOL_RESIZE, (String) OPTION_TABLE.get(KEY_BEAN_POOL_RESIZE));
        }
        if (OPTION_TABLE.get(KEY_CAPACITY) != null) {
            p.setProperty(KEY_CAPACITY, (String) OPTION_TABLE.get(KEY_CAPACITY));
        }
        if (OPTION_TABLE.get(KEY_PASSIVATION_TIMEOUT) != null) {
            p.setProperty(KEY_PASSIVATION_TIMEOUT, (String) OPTION_TABLE.get(KEY_PASSIVATION_TIMEOUT));
        }
        if (OPTION_TABLE.get(KEY_DISCONNECT_TIMEOUT) != null) {
            p.setProperty(KEY_DISCONNECT_TIMEOUT, (String) OPTION_TABLE.get(KEY_DISCONNECT_TIMEOUT));
        }
        if (OPTION_TABLE.get(KEY_CONNECT_POOL_MIN) != null) {
            p.setProperty(KEY_CONNECT_POOL_MIN, (String) OPTION_TABLE.get(KEY_CONNECT_POOL_MIN));
        }
        if (OPTION_TABLE.get(KEY_CONNECT_POOL_MAX) != null) {
            p.setProperty(KEY_CONNECT_POOL_MAX, (String) OPTION_TABLE.get(KEY_CONNECT_POOL_MAX));
        }
        if (OPTION_TABLE.get(KEY_CONNECT_POOL_RESIZE) != null) {
            p.setProperty(KEY_CONNECT_POOL_RESIZE, (String) OPTION_TABLE.get(KEY_CONNECT_POOL_RESIZE));
        }
    }

    /**
     * Loads p into the static state: three fields are assigned directly, and each recognised
     * option key present in p is copied into OPTION_TABLE. p.getProperty also consults p's default
     * Properties, so values supplied only as defaults are copied too.
     */
    public static void fillOptionTable(Properties p) {
        // These three assignments happen even when the key is missing, replacing any earlier value
        // with null.
        BASE_DIR = p.getProperty(KEY_BASE_DIR);
        MODULE_NAME = p.getProperty(KEY_MODULE_NAME);
        DEST_DIR = p.getProperty(KEY_SAVE_DIR);

        // Hashtable.put rejects null values, hence the guard on each key; keys not listed in this
        // method, including unknown ones, are ignored.
        if (p.getProperty(KEY_VENDOR) != null) {
            OPTION_TABLE.put(KEY_VENDOR, p.getProperty(KEY_VENDOR));
        }

        if (p.getProperty(KEY_CREATING_TABLE) != null) {
            OPTION_TABLE.put(KEY_CREATING_TABLE, p.getProperty(KEY_CREATING_TABLE));
        }

        if (p.getProperty(KEY_DELETING_TABLE) != null) {
            OPTION_TABLE.put(KEY_DELETING_TABLE, p.getProperty(KEY_DELETING_TABLE));
        }

        if (p.getProperty(KEY_ENGINE_TYPE) != null) {
            OPTION_TABLE.put(KEY_ENGINE_TYPE, p.getProperty(KEY_ENGINE_TYPE));
        }

        if (p.getProperty(KEY_SUBENGINE_TYPE) != null) {
            OPTION_TABLE.put(KEY_SUBENGINE_TYPE, p.getProperty(KEY_SUBENGINE_TYPE));
        }

        if (p.getProperty(KEY_INIT_CACHING) != null) {
            OPTION_TABLE.put(KEY_INIT_CACHING, p.getProperty(KEY_INIT_CACHING));
        }

        if (p.getProperty(KEY_FETCH_SIZE) != null) {
            OPTION_TABLE.put(KEY_FETCH_SIZE, p.getProperty(KEY_FETCH_SIZE));
        }

        if (p.getProperty(KEY_ENABLE_INSTANT_QL) != null) {
            OPTION_TABLE.put(KEY_ENABLE_INSTANT_QL, p.getProperty(KEY_ENABLE_INSTANT_QL));
        }

        if (p.getProperty(KEY_LOCAL_OPTIMIZE) != null) {
            OPTION_TABLE.put(KEY_LOCAL_OPTIMIZE, p.getProperty(KEY_LOCAL_OPTIMIZE));
        }

        // logging-level is only stored here as a string; DD_LOG_LEVEL is not updated from it.
        if (p.getProperty(KEY_LOG_LEVEL) != null) {
            OPTION_TABLE.put(KEY_LOG_LEVEL, p.getProperty(KEY_LOG_LEVEL));
        }

        if (p.getProperty(KEY_EXPORT_PORT) != null) {
            OPTION_TABLE.put(KEY_EXPORT_PORT, p.getProperty(KEY_EXPORT_PORT));
        }

        if (p.getProperty(KEY_EXPORT_IIOP) != null) {
            OPTION_TABLE.put(KEY_EXPORT_IIOP, p.getProperty(KEY_EXPORT_IIOP));
        }

        if (p.getProperty(KEY_SINGLE_VM) != null) {
            OPTION_TABLE.put(KEY_SINGLE_VM, p.getProperty(KEY_SINGLE_VM));
        }

        if (p.getProperty(KEY_THREAD_POOL_MIN) != null) {
            OPTION_TABLE.put(KEY_THREAD_POOL_MIN, p.getProperty(KEY_THREAD_POOL_MIN));
        }

        if (p.getProperty(KEY_THREAD_POOL_MAX) != null) {
            OPTION_TABLE.put(KEY_THREAD_POOL_MAX, p.getProperty(KEY_THREAD_POOL_MAX));
        }

        if (p.getProperty(KEY_THREAD_POOL_STEP) != null) {
            OPTION_TABLE.put(KEY_THREAD_POOL_STEP, p.getProperty(KEY_THREAD_POOL_STEP));
        }

        if (p.getProperty(KEY_THREAD_POOL_RESIZE) != null) {
            OPTION_TABLE.put(KEY_THREAD_POOL_RESIZE, p.getProperty(KEY_THREAD_POOL_RESIZE));
        }

        if (p.getProperty(KEY_BEAN_POOL_MIN) != null) {
            OPTION_TABLE.put(KEY_BEAN_POOL_MIN, p.getProperty(KEY_BEAN_POOL_MIN));
        }

        if (p.getProperty(KEY_BEAN_POOL_MAX) != null) {
            OPTION_TABLE.put(KEY_BEAN_POOL_MAX, p.getProperty(KEY_BEAN_POOL_MAX));
        }

        if (p.getProperty(KEY_BEAN_POOL_RESIZE) != null) {
            OPTION_TABLE.put(KEY_BEAN_POOL_RESIZE, p.getProperty(KEY_BEAN_POOL_RESIZE));
        }

        if (p.getProperty(KEY_CAPACITY) != null) {
            OPTION_TABLE.put(KEY_CAPACITY, p.getProperty(KEY_CAPACITY));
        }

        if (p.getProperty(KEY_PASSIVATION_TIMEOUT) != null) {
            OPTION_TABLE.put(KEY_PASSIVATION_TIMEOUT, p.getProperty(KEY_PASSIVATION_TIMEOUT));
        }

        if (p.getProperty(KEY_DISCONNECT_TIMEOUT) != null) {
            OPTION_TABLE.put(KEY_DISCONNECT_TIMEOUT, p.getProperty(KEY_DISCONNECT_TIMEOUT));
        }

        if (p.getProperty(KEY_CONNECT_POOL_MIN) != null) {
            OPTION_TABLE.put(KEY_CONNECT_POOL_MIN, p.getProperty(KEY_CONNECT_POOL_MIN));
        }

        if (p.getProperty(KEY_CONNECT_POOL_MAX) != null) {
            OPTION_TABLE.put(KEY_CONNECT_POOL_MAX, p.getProperty(KEY_CONNECT_POOL_MAX));
        }

        if (p.getProperty(KEY_CONNECT_POOL_RESIZE) != null) {
            OPTION_TABLE.put(KEY_CONNECT_POOL_RESIZE, p.getProperty(KEY_CONNECT_POOL_RESIZE));
        }
    }
}
