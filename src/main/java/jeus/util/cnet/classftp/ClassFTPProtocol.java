package jeus.util.cnet.classftp;

/**
 * Marks the two sides of the class FTP protocol, over which a client fetches class and jar files
 * of deployed EJB modules: a request is the int 0x04230001, the int length of the request URI and
 * the URI; the answer is the int 0x04230101, the int length of the file and its bytes.
 */
public interface ClassFTPProtocol {
}
