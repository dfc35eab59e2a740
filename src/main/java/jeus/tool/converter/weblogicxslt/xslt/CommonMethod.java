package jeus.tool.converter.weblogicxslt.xslt;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonMethod
{
	public static String FS = System.getProperty("file.separator");
	private static final String localDtdRoot = "jeus/tool/xsl/weblogicdtd";

    /**
     * gets input stream with local dtd
     *
     * @param beforeFile
     * @param dtdName 
     * @return stream of the file content whose system id points to the local dtd
     */
    public static InputStream getInputStreamWithLocalDtd(String beforeFile, String dtdName)
    {
        String stringToWrite = null;
        
	    try
	    {
	        stringToWrite = replaceLocalDtd(beforeFile, dtdName);
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	    }

	    return new ByteArrayInputStream(stringToWrite.getBytes());
	}
    
    /**
     * gets file name with local dtd
     *
     * @param beforeFile 
     * @param dtdName
     * @return name of the temporary file whose system id points to the local dtd
     * @throws IOException
     */
    public static String getFileNameWithLocalDtd(String beforeFile, String dtdName)
           throws IOException
    {
        String stringToWrite = null;
        // The copy is written beside the source with .temp appended, e.g. ejb-jar.xml becomes
        // ejb-jar.xml.temp, replacing any file of that name.
        String outputName = (new StringBuffer()).append(beforeFile).append(".temp").toString();
        OutputStream outstr = null;

	    try
	    {
	        stringToWrite = replaceLocalDtd(beforeFile, dtdName);
	        outstr = new FileOutputStream(outputName);
            outstr.write(stringToWrite.getBytes());
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
        {
            if(outstr != null) outstr.close();
        }

	    return outputName;
    }

    /**
     * replaces local dtd
     * @param beforeFile
     * @param dtdName
     * @return file content with the local system id
     * @throws IOException
     */
	private static String replaceLocalDtd(String beforeFile, String dtdName)
            throws IOException
    {
	    byte buffer[] = new byte[1024];
        InputStream instr = null;
        StringBuffer prev = new StringBuffer();
        // the chunks read before the system id is replaced; searched again as one text
        StringBuffer pending = new StringBuffer();
        boolean replaced = false;
       
        try
        {
        	instr = new FileInputStream(beforeFile);
            
        	// The chunks are gathered until they hold a complete system id, which is rewritten once.
        	// Every chunk after it is appended unchanged; with no system id the text is kept as read.
        	for(int len=0; (len = instr.read(buffer)) > 0;)
            {
        		// Decoding here and getBytes in the callers both use the platform default charset.
        		String content = new String(buffer, 0, len);
                if(!replaced)
		        {
                    replaced = replaceSystemId(pending.append(content).toString(), prev, dtdName);
				}
				else
				{
                    prev.append(content);
		        }
            }
        }
        catch(FileNotFoundException e)
        {
        	e.printStackTrace();
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
        finally
        {
            if(instr != null) instr.close();
        }

        if(!replaced) prev.append(pending);
        return prev.toString();
    }
    
	/**
	 * replaces system id
	 *
	 * @param content
	 * @param prev
	 * @param dtdName
	 * @return whether replacing or not
	 */
    public static boolean replaceSystemId(String content, StringBuffer prev, String dtdName)
    {
	    int index = content.indexOf("<!DOCTYPE");
	    int start = -1;
	    int end   = -1;
	    boolean chracter = false;

		if(index > -1)
		{
		    // The third and fourth quotes after <!DOCTYPE bound the system id; the first two
		    // enclose the public id. Double quotes (34) are searched first. Once one is missing,
		    // only single quotes (39) are searched from then on.
		    for(int i=0; i < 4; i++)
		    {
				if(!chracter) index = content.indexOf(34, (index + 1));
				if(index < 0 || chracter)
				{
	                chracter = true;
	                index = content.indexOf(39, (index + 1));
				}
				if(index > -1)
				{
				    if(i == 2) start = index;
	                if(i == 3) end = index;
				}
				else
		        {
		            break;
				}
		    }

			if(start > -1 && end > -1)
			{
	            prev.append(content.substring(0, start + 1));
	            // Keeps everything up to and including the opening quote of the system id. It then
	            // writes the class-path URL of the named DTD under jeus/tool/xsl/weblogicdtd, and
	            // keeps the text from the closing quote onward. For <!DOCTYPE ejb-jar PUBLIC "P"
	            // "S"> the quotes fall at 25, 27, 29 and 31, so start is 29, end is 31, and the
	            // text becomes ...PUBLIC "P" "url">.
	            prev.append(CommonMethod.class.getClassLoader().getResource((new StringBuffer()).append("jeus/tool/xsl/weblogicdtd/").append(dtdName).toString()).toString());
	            prev.append(content.substring(end));
	            return true;
		    }
			return false;
		}

	    return false;
    }
}
