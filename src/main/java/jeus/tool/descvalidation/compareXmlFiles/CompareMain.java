package jeus.tool.descvalidation.compareXmlFiles;

/**
 * Main method class used for comparing two files.<br>
 * If there is the difference, log messages are printed out with <strong>[FATAL]</strong>, <strong>[ERROR]</strong> or <strong>[Warning]</strong> string
 */
public class CompareMain {
	public static void main (String[] args)
	{
		if ( args.length != 2 ) 
		{
			printHelp();
		}
		else
		{
			CompareFiles com = new CompareFiles();
			String errorMsg = com.compareFiles ( args[0], args[1] );
			System.out.println ( " ##################### result #####################" );
			if ( errorMsg == null )
				System.out.println ( " the files are the same");
			else
				System.out.println ( errorMsg);
			System.out.println ( "------------------------------------------------------ \n");
		}
	}
	private static void printHelp()
	{
		System.out.println ( "compareFiles file-path file-path" );
	}
}
