package jeus.deploy.util;

import java.io.File;

import jeus.server.JeusEnvironment;

public class Utils {
	
	/**
	 * Checks whether the application should become stagable application.
	 * 
	 * @param applicationId applicationId
	 * @return true if application path exists in the staging directory. false otherwise.
	 */
	public static boolean isStagingApplication(String applicationId) {
		// Only existence is checked, so a plain file with this name in the staging directory also
		// counts.
		String stagingFileName = JeusEnvironment.currentDomain().getDownloadedStagingDirName() +
				File.separator + applicationId;
		File stagingFile = new File(stagingFileName);
		
		if (stagingFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

}
