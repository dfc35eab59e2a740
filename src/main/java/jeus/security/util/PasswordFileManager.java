/*
 * Reads a three-line password file holding the encoding type, the user name and the encoded
 * password, each on its own line. Each line is trimmed, and the method returns the user name
 * together with the password decrypted through EncryptionUtil using the first line's type. Parsing
 * is a small state machine kept in the static status field, so its value is shared by all calls,
 * and a complete read resets it to TYPE_READ. A missing file, read failures and too-short files
 * are logged as severe and thrown to the caller.
 */
package jeus.security.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;

public final class PasswordFileManager 
{
    private final static int TYPE_READ 	= 1;
    private final static int UNAME_READ = 2;
    private final static int PASS_READ 	= 3;
    private final static int READ_ERROR = 4;
    private final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
    private static int status = TYPE_READ;
    
    /**
     * Returns {userName, plainPassword}, and lines after the third are ignored. Example: for a
     * file with only two lines, it reads the type and name, gets null for the password, sets
     * READ_ERROR and throws JeusException.
     */
    public static String[] getUnamePassPair(String fName) throws Exception {
        String tmp[] = null;
        
        try {
            BufferedReader br = new BufferedReader(new FileReader(fName));
            String encodeType = null;
            String[] decodedString = new String[2];
            
            // cases fall through on purpose; only a missing password line is an error
            switch (status) {
                case TYPE_READ :
                    encodeType = br.readLine();
                    if (encodeType == null)
                        status = READ_ERROR;
                    else {
                        encodeType = encodeType.trim();
                        status = UNAME_READ;
                    }
                case UNAME_READ :
                    decodedString[0] = br.readLine();
                    // A null here does not stop the read. Control falls into PASS_READ, whose
                    // readLine also returns null at end of file, so the read ends in the error
                    // case.
                    if (decodedString[0] == null) {
                        status = READ_ERROR;
                    } else {
                        decodedString[0] = decodedString[0].trim();
                        status = PASS_READ;
                    }
                case PASS_READ :
                    decodedString[1] = br.readLine();
                    if(decodedString[1] != null){
                        decodedString[1] = decodedString[1].trim();
                        status = TYPE_READ;
                        break;
                    }
                    status = READ_ERROR;
                case READ_ERROR:
                    logger.log(Level.SEVERE, "Password file should contain 3 lines.");
                    throw new JeusException("The contents of the password file are not enough");
                default:
                    break;
            }
            tmp = decodedString;
            // Only the type and user name are written at FINEST, and the password is masked in the
            // log.
            logger.log(Level.FINEST, "Password Encoded type : " + encodeType);
            logger.log(Level.FINEST, "User Name : " + tmp[0]);
            logger.log(Level.FINEST, "Encoded Password : ****");
            tmp[1] = jeus.security.util.EncryptionUtil.decryptPassword(encodeType, tmp[1]);
        } catch (FileNotFoundException fnfe) {
            logger.log(Level.SEVERE, "Password file not found", fnfe);
            throw fnfe;
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Exception while reading password file", ioe);
            throw ioe;
        }
        
        return tmp;
    }
}
