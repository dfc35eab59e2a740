/*
 * Checked exception for SQL generation failures, built either from a message string or from a
 * numeric error id with optional string arguments and cause; every constructor passes its
 * arguments straight to JeusException.
 */
package jeus.ejb.ejbserver.ejbsqlgenerator;

import jeus.util.JeusException;

public class EJBSQLGeneratorException extends JeusException {
    public EJBSQLGeneratorException(String uiString, Throwable ex) {
        super(uiString, ex);
    }

    public EJBSQLGeneratorException(int errid, Throwable ex) {
        super(errid, ex);
    }

    public EJBSQLGeneratorException(int errid, String arg0, Throwable ex) {
        super(errid, arg0, ex);
    }

    public EJBSQLGeneratorException(int errid, String[] args, Throwable ex) {
        super(errid, args, ex);
    }

    public EJBSQLGeneratorException(String errid) {
        super(errid);
    }

    public EJBSQLGeneratorException(int errid) {
        super(errid);
    }

    public EJBSQLGeneratorException(int errid, String arg0) {
        super(errid, arg0);
    }

    public EJBSQLGeneratorException(int errid, String[] args) {
        super(errid, args);
    }
}
