/*
 * Serializes an object to a ".conf" file beside a given file; both load methods return null.
 */
package jeus.tool.deployment;

import java.io.File;
import java.io.InputStream;

import jeus.tool.common.WIOParameters;
import jeus.tool.util.SerializeManager;

public class ClientContainerDescManager {
    
    public static final String XML = "xml";
    public static final String CONF = "conf";

    /**
     * serializes the object to a file next to the given one, with the "conf" extension
     * @throws Exception
     */
    public void save(File file, Object object) throws Exception {
        
        String path = file.getPath();
        // Example: "/a/b/client.xml" gives "/a/b/client." and then "/a/b/client.conf". With no dot
        // the prefix is empty, giving the relative path "conf".
        String filePath = path.substring(0, path.lastIndexOf('.') + 1);

        SerializeManager.serialize(new File(filePath + CONF), object);
        
    }

    public void saveOnlyConf(File file, Object object) throws Exception {

        String path = file.getPath();
        String filePath = path.substring(0, path.lastIndexOf('.') + 1);
        
        SerializeManager.serialize(new File(filePath + CONF), object);
       
    }

    public Object load(InputStream in) throws Exception { 
        return null;
    }

    public Object load(File xmlFile) throws Exception {
        // Switches off the static XML validation flag, which is shared by all users of
        // WIOParameters, and reads nothing.
        WIOParameters.XML_VALIDATION = false;
        return null;
    }
}
