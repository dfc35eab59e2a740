package jeus.corba;

/**
 * The CORBA COS naming service of the server. No code of this version starts it (the server has
 * no ORB of its own on JDK 17), so stopping it, as the JNDI service does on its way down, finds
 * nothing running.
 */
public class COSNamingService {
    private static final COSNamingService instance = new COSNamingService();

    public static COSNamingService getInstance() {
        return instance;
    }

    public synchronized void stop() {
    }
}
