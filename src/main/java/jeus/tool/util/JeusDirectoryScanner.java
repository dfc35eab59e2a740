package jeus.tool.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * <dl>
 * <dt><b>제목 : </b></dt>
 * <dd>설명 : <pre>JEUS DirectoryScanner - 디렉토리 하부 엔트리 스캐닝.</pre></dd>
 * </dl>
 */
public class JeusDirectoryScanner {

	
	   /**
 * Gets the included files.
 * 
 * @param baseDir the base dir
 * @param acceptableExtension the acceptable extension
 * @return the included files
 */
public String[] getIncludedFiles(File baseDir, String[] acceptableExtension){
	      
		  Vector fileNames = new Vector();	   	      
	      try {	         

	    	  // The filter also passes directories so that recursion can descend. Directories
	    	  // themselves are not returned, because getAllFilesUnder asks for files only.
	    	  Iterator itr = getAllFilesUnder(baseDir, new FileNameFilterExtension(acceptableExtension)).iterator();   	         
	    	  	    	  
	          while (itr.hasNext()) {
	        	  File next = (File)itr.next();	        	  
	        	  // The paths are relative to baseDir, as produced by relativize. They come in the
	        	  // TreeSet's sorted order.
	        	  fileNames.add(next.getPath());
	          }
	         	         
	      }catch(Throwable ioe) {
	         // Any error, including a missing or non-directory baseDir, returns what was collected
	         // so far. This is usually an empty array.
	         ArrayList myArray = new ArrayList(fileNames);	         
	         return (String[]) myArray.toArray(new String[0]);
	      }
	      
	      ArrayList myArray = new ArrayList(fileNames);
	      return (String[]) myArray.toArray(new String[0]);
	   }
	   

	/**
	 * The Class FileNameFilterExtension.
	 */
	public class FileNameFilterExtension implements FilenameFilter {
	   
	      String[] acceptableExtensions = null;

	      /**
	       * Instantiates a new file name filter extension.
	       * 
	       * @param extensions the extensions
	       */
	      FileNameFilterExtension(String extensions[]) {
	            acceptableExtensions = extensions;
	      }
	   
	      /* (non-Javadoc)
		   * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		   */
		  public boolean accept(File dir, String name) {	   	         

	         // A null list accepts every name. An empty array accepts only directories.
	         if(acceptableExtensions == null){
	      	   return true;
	         }
	   	         	         
	         for(int k=0; k<acceptableExtensions.length; k++){
	      	   // This is a plain, case-sensitive suffix match: ".jar" does not match "A.JAR", and
	      	   // "jar" also matches "ajar".
	      	   if(name.endsWith(acceptableExtensions[k])){
	      	   	 return true;
	         	}
	         }
	   	         
	         File tmpFile = new File(dir,name);
	         if(tmpFile.isDirectory()){	        	 
	            return true;    
	         }
	          	         
	         return false;
	      }
	   }	      
   

		/**
		 * Relativize.
		 * 
		 * @param parent the parent
		 * @param child the child
		 * @return the file
		 */
		public static File relativize(File parent, File child)
		{
			String baseDir = parent.getAbsolutePath();
			String baseDirAndChild = child.getAbsolutePath();
			// The child must lie under the parent. With parent /a and child /a/b/c.txt, the result
			// is "b/c.txt".
			String relative = baseDirAndChild.substring(baseDir.length(), baseDirAndChild.length());
	
			if (relative.startsWith(File.separator))
				relative = relative.substring(1);
	
			return new File(relative);		
		}
	
	/**
	 * Gets all files that are under a directory and match the filter.
	 * If directory is not really a directory, an IOException is thrown.
	 * 
	 * @param directory the directory
	 * @param filenameFilter the filename filter
	 * @return the all files under
	 * @throws IOException Signals that an I/O exception has occurred
	 */
	public static Set getAllFilesUnder(File directory, FilenameFilter filenameFilter) throws IOException
	{
		if (!directory.exists() || !directory.isDirectory())
			throw new IOException("Problem with: " + directory + ". " + "You must supply a directory that exists");
		
		// The TreeSet sorts the relative paths and drops duplicates.
		Set allFiles = new TreeSet();
		recursiveGetFilesUnder(directory, directory, filenameFilter, allFiles, false);
	
		return allFiles;
	}
		
	/**
	 * Recursive get files under.
	 * 
	 * @param relativizingRoot the relativizing root
	 * @param directory the directory
	 * @param filenameFilter the filename filter
	 * @param set the set
	 * @param returnDirectories the return directories
	 */
	private static void recursiveGetFilesUnder(File relativizingRoot, File directory, FilenameFilter filenameFilter, Set set,
			boolean returnDirectories)
	{
		File[] files = directory.listFiles(filenameFilter);
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				recursiveGetFilesUnder(relativizingRoot, files[i], filenameFilter, set, returnDirectories);
				if (returnDirectories)
				{
					set.add(relativize(relativizingRoot, files[i]));
				}
			}
			else
			{
				set.add(relativize(relativizingRoot, files[i]));
			}

		}
	}
}
