package jeus.tool.descvalidation.compareXmlFiles;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jeus.tool.converter.common.StringUtil;

/**
 * compares two files 
 * <br>each line of the files should be xml file format like below
 * <br>[ &lt;tag&gt;, &lt;value&gt;, &lt;tag&gt;]
 * <br>
 * comparison rules
 * <br>
 * if two tags are different, the task is stopped with fatal message 
 * <br>if two tags are same
 * <br>  -- if two values are same, checks next comparison
 * <br>  -- if two values are different 
 * <br>     -- if two values are same ignore case,  checkes next comparison
 * <br>     -- if two values are different ignore case, comparison fails.
 */
public class CompareFiles {

	private static final String FATAL1 = "Fatal1";
	private static final String FATAL2 = "Fatal2";
	private static final String ERROR = "Error";
	private static final String WARNING = "Warning";
	
	private  String fileName1,fileName2;


	
	public  String compareFiles ( String file1, String file2 )
	{
		fileName1 = StringUtil.separatePath(file1)[1];
		fileName2 = StringUtil.separatePath(file2)[1];
		
		String errorMsg = null;
		BufferedReader reader1 = null, reader2 = null;
		try
		{
			reader1 = new BufferedReader ( new InputStreamReader (new FileInputStream (file1)));
	  		reader2 = new BufferedReader ( new InputStreamReader (new FileInputStream (file2)));
			
			String[] lineResult = null;
	  		String line1 = null, line2 = null;
			int count = 0;
			
	  		while ( ((line1 = reader1.readLine()) != null) &&	((line2 = reader2.readLine()) != null))
	  		{
				count ++;
				//if two lines are equal, checks next lines
				if ( line1.equals(line2) ) continue;
				
				if ( (line1.indexOf('<') > -1)&&(line2.indexOf('<') > -1) )
				{
					//if only the text before the first '<' is different, checks next lines
					if ( line1.substring(line1.indexOf('<')).equals(line2.substring(line2.indexOf('<'))) ) continue;
				}
				
				lineResult = compareLines (line1, line2 );
				
				if ( lineResult != null )
				{
	                if ( errorMsg == null ) errorMsg = "";

					if ( lineResult[0].equals (FATAL1 ) )
					{
						errorMsg =  errorMsg + getMessage (lineResult, count );
						return errorMsg;
					}
					
					if ( lineResult[0].equals (FATAL2) )
					{
						errorMsg =  errorMsg + getMessage (lineResult, count );
						return errorMsg;
					}
					
	                errorMsg = errorMsg + getMessage (lineResult, count );
				}

	  		}
			//line1 is null here unless file2 ended first; otherwise file2 may still have lines left
			if ( line1 != null || reader2.readLine() != null )
			{
				if ( errorMsg == null ) errorMsg = "";
				errorMsg = errorMsg + " Line " + (count + 1) + " - [ERROR] " + fileName1 + " and " + fileName2 + " have different numbers of lines\n";
			}
			
		}
		catch ( IOException e)
		{
			return e.getMessage();
		}
		finally
		{
			closeReader (reader1);
			closeReader (reader2);
		}
		
		return errorMsg;
	}

	
	private static void closeReader ( BufferedReader reader )
	{
		if ( reader == null ) return;
		try
		{
			reader.close();
		}
		catch ( IOException e)
		{
		}
	}

	private  String getMessage ( String[] messageInfo, int line )
	{
		String errorType  = messageInfo[0];
		String message = null;
		
		if ( errorType.equals (FATAL1) )  //xml validation e:[0] line:[1]
		{
			message = " Line " + line + " - [FATAL] xml validation error : " + messageInfo[1];
		}
		else if (errorType.equals (FATAL2))
		{
			message = " Line "  + line + " - [FATAL] two tags are different : " + fileName1
						+ " has " + messageInfo[1] + " but " + fileName2 + " has " + messageInfo[2];
		}
		else if (errorType.equals (ERROR))
		{
			message = " Line " + line + " - [ERROR] " + messageInfo[1] 
					+ " : " + fileName1 + " has " + messageInfo[2] + " but " + fileName2 + " has " + messageInfo[3] + "\n";
		}
		else   //WARNING
		{
			message = " Line " + line + " - [Warning] " + messageInfo[1] 
				+ " : " + " if ignoring case, the values are same" + "\n";
		}
		
		return message;
	}
	
	private  String[] compareLines ( String line1, String line2 ) 
	{
		//[0] wrong format of line1:[1]
		String[] tagAndValue1 = getTagAndValue (line1);
		if ( tagAndValue1 == null) return new String[] { FATAL1, line1 + " in " + fileName1};
		String[] tagAndValue2 = getTagAndValue (line2);
		//[0] wrong format of line2:[1]
		if ( tagAndValue2 == null) return new String[] { FATAL1, line2 + " in " + fileName2};
	
		//[0] tag:[1], tag:[2]
		if ( tagAndValue1[0].equals (tagAndValue2[0]) == false ) return  new String[] { FATAL2, tagAndValue1[0], tagAndValue2[0] };

		if (tagAndValue1[1] == null && tagAndValue1[0].equals(tagAndValue2[0]))
			return null;
		
		//[0] value:[1], value:[2]
		if (tagAndValue1[1].equals (tagAndValue2[1]))
			return null;
		
		
		//[0] tag:[1], value:[2] should be:[3]
		if (tagAndValue1[1].equalsIgnoreCase(tagAndValue2[1]))
		{
			return  new String[]{WARNING, tagAndValue1[0] };
		}
		else
			return  new String[]{ERROR, tagAndValue1[0], tagAndValue1[1], tagAndValue2[1] };
	}
	
	private String[] getTagAndValue ( String line)
	{
		String[] tagAndValue = new String[2];
		
	    //value of a comment line will be marked as null

		int index1 = line.indexOf('<');
		int index2 = line.indexOf('>');
		//if there is no <tag>, returns null
		if ( (index1 == -1)||(index2 == -1) )
			return null;
		
		int index3 = line.lastIndexOf ("</");
		int index4 = line.indexOf('>', index3 + 2);
		// if there is no </tag>, then there is <tag></tag> or it is comment => value is null
		if ( (index3 == -1)||(index4 == -1) )
		{
			tagAndValue[0] = line.substring (index1, index2 + 1);
			tagAndValue[1] = null;
		}
		else
		{
			// if i can find </tag>, tag is from < to >, value is from > to </
			//the format should be [ <tag> , value, </ ]
			if ( index1 == index3)
			{
				tagAndValue[0] = line.substring (index3, index4 + 1);
				tagAndValue[1] = null;
			}
			else
			{
				tagAndValue[0] = line.substring (index1, index2 + 1);
				tagAndValue[1] = line.substring (index2 + 1, index3);
			}
		}
		return tagAndValue;
	}

}
