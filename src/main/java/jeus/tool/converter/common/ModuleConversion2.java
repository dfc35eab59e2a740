package jeus.tool.converter.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;

public abstract class ModuleConversion2 {

	public static String FS = System.getProperty("file.separator");

	public final int EAR = 0;
	public final int EJB = 1;
	public final int SERVLET = 2;
	public final int CLIENT = 3;
	public final int EJB_IN_EAR = 4;
	
	
	/**
	 * Unpacks the source archive into a working directory next to it, converts the deployment
	 * descriptors there, then packs the result to the target and removes the working directory.
	 * The source name must contain a '.', because the working directory name is the part before
	 * the last dot, e.g. "app.ear" gives "app".
	 */
	public String convertModule(int moduleType, String sourcePath, String targetPath,boolean deleteFlag, boolean localDtd) 
	throws Exception{

		
		targetPath = validatePath(sourcePath, targetPath, moduleType);		

		FileArchive homearchive = null;
		FileArchive workingArc = null;
		FileArchive targetArc = null;
		InputJarArchive ju = null;
	
		File workingSpace = null;

		String[] sourceDirectoryAndFileName = jeus.util.StringUtil.separateDirAndFile(sourcePath);
		String sourceDir  = sourceDirectoryAndFileName[0];
		String sourceFile = sourceDirectoryAndFileName[1];
		String[] targetDirectoryAndFileName = jeus.util.StringUtil.separateDirAndFile(targetPath);
		String targetDir  = targetDirectoryAndFileName[0];
		String targetFile = targetDirectoryAndFileName[1];

		//작업 디렉토리 생성 이름은 파일명에서 확장자를 제거한 파일을 이용
		
		String workingSpaceName  = sourceFile.substring(0, sourceFile.lastIndexOf('.'));
		
		//원래 소스로 된 경로의 아카이브를 오픈
		try {
			homearchive = (FileArchive) FileArchiveFactory.openArchiveStatic(sourceDir);
			targetArc = (FileArchive) FileArchiveFactory.openArchiveStatic(targetDir);
			// ju is still null if either open fails, so the close in the handler below runs only
			// when the embedded archive itself was obtained.
			ju = homearchive.getEmbeddedJarArchive(sourceFile);
		} catch (IOException e) {
			//동작에 실패할 경우 Error Exception을 발생시킨다.
			if(ju != null) {
				ju.close();
			}
			throw new JeusException(ErrorMsgManager.getLocalizedString(161, sourceFile), e);
		} 
		
		// 소스 디렉토리에 작업 디렉토리를 생성해서 
		// 그곳에 소스 파일을 푼다. 이때 이름은 소스화일에서 확장자 '.'이전의 이름을 사용
		try {
			
			workingSpace = new File(sourceDir + FS + workingSpaceName);
			if(workingSpace.exists()) FileUtils.deleteDirectoryRecursively(workingSpace); //이미 생성된 디렉토리를 삭제.
			workingSpace.mkdir();	

			ju.extractArchive(homearchive, workingSpaceName);
			workingArc = (FileArchive) FileArchiveFactory.openArchiveStatic(sourceDir + FS + workingSpaceName);

		} catch (IOException e) {
			//동작에 실패할 경우 Error Exception을 발생시킨다.
			throw new JeusException(ErrorMsgManager.getLocalizedString(162, ju.getArchiveUri()), e);
		}	finally {
			// The embedded archive is closed whether or not extraction succeeded.
			ju.close();
		}


		try {
			// An EAR is handled by converting each jar and war it contains; the other listed types
			// convert their descriptors directly. CLIENT matches no branch and is repacked
			// unchanged.
			if(moduleType == EAR) {
				convertJarOrWar(workingSpace, localDtd);	
			} else if(moduleType == EJB_IN_EAR) {
				convertJeusDD(moduleType, sourceFile.substring(0, sourceFile.lastIndexOf('.')), 
						workingSpace, localDtd);
			} else if(moduleType == EJB) {
				convertJeusDD(moduleType, sourceFile.substring(0, sourceFile.lastIndexOf('.')), 
					workingSpace, localDtd);
			} else if(moduleType == SERVLET) {
				convertJeusDD(moduleType, sourceFile.substring(0, sourceFile.lastIndexOf('.')), 
						workingSpace, localDtd);
			}
		}catch(Exception e) {
			// The working directory is removed on any conversion failure before the error is
			// passed on.
			workingArc.delete();
			throw e;
		}
		
		//deleteFlag가 설정되어 있으면 원본 파일을 삭제한다.
		if(deleteFlag){
			File source= new File(sourcePath);
			source.delete();	
		}
				
		
				
		//파일을 쓰기위한 테스트 파일명(ear)를 선언	
		File temp = null;
				
				
		//대상 파일이 이미 존재하면 작업 디렉토리를 삭제하고 오류를 발생시킨다.
		temp = new File(targetArc.getArchiveUri() + FS + targetFile);
		// An existing target file is never overwritten.
		if(temp.exists()) {
			workingArc.delete();
			throw new JeusException(ErrorMsgManager.getLocalizedString(164, temp.getPath()));
		}	
		
		//작업디렉토리, 타게팅될 디렉토리를 가지고 jar화일로 만드는 부분
		//파일 변환이 완료된 다음 작업디렉토리를 삭제한다.
		try {
			workingArc.jarArchive(targetArc, targetFile);
			workingArc.delete();
			return targetPath;
		} catch (IOException e) { 
			throw new JeusException(ErrorMsgManager.getLocalizedString(163, temp.getPath()));		
		}
		
	}


	//소스 파일이 없으면 예외를 발생시키고, targetPath가 null일경우 기본 경로를
	//대입.
	private String validatePath(String sourcePath, String targetPath, int moduleType) throws JeusException {
		
		//소스화일을 구한다... 
		File source = new File(sourcePath);
		if(!source.exists()){
			throw new JeusException(ErrorMsgManager.getLocalizedString(165, sourcePath));
		}
		
		String[] sourceDirectoryAndFileName = jeus.util.StringUtil.separateDirAndFile(sourcePath);
		String sourceFile = sourceDirectoryAndFileName[1];
		
		
		
		// A target that exists as a directory, or has no '.' in its file name, is taken as a
		// directory, and the source file name is appended to it. A missing target whose name has a
		// '.' is taken as a file, and its parent directories are created.
		if(targetPath != null) {
			
			String[] targetDirectoryAndFileName = jeus.util.StringUtil.separateDirAndFile(targetPath);
			String targetDir  = targetDirectoryAndFileName[0];
			String targetFile = targetDirectoryAndFileName[1];
			
			
			
			File target = new File(targetPath);
			if(target.exists()) // 이미 존재하면?
			{
				if(target.isDirectory()) {
					// 이 경우에는 디렉토리를 뜻하는 경우 이므로 이 디렉토리 아래
					// 동일 파일명으로 파일을 새로 만든다. 
					targetPath = targetPath + FS + sourceFile;
					} 
				} else {
					//존재하지 않고 '.'이 포함되어 있으면 파일명으로 보고 상위 디렉토리를 생성.
					if(targetFile.indexOf(".") >= 0){
						File tDir = new File(targetDir);
						tDir.mkdirs();//지처귀 하위까지 만들어줌
					} else { // 파일이 아니면...
						//디렉토리를 생성하면서 소스명을 붙인다.
						File tDir = new File(targetPath);
						tDir.mkdirs();//지처귀 하위까지 만들어줌
						targetPath = targetPath + FS + sourceFile;
						
					}
				}	
		} else { //null일경우 소스경로에 static변수로 지정된 곳에 대입
			targetPath = getDefaultTarget(moduleType) + FS + sourceFile;
		}

		return targetPath;
		
	}

	/**
	 * CLIENT and EJB_IN_EAR fall through to the EAR home.
	 */
	private String getDefaultTarget(int moduleType) {
		
		//모듈 종류에 따른 기본 대상 디렉토리
		if(moduleType == EJB) return JeusProperties.JEUS_EJB_HOME;
		else if(moduleType == SERVLET) return JeusProperties.JEUS_SERVLET_HOME;
		else return JeusProperties.JEUS_EAR_HOME;

	}

	public abstract void convertJeusDD(int moduleType, String sourceFile, File workingSpace, boolean localDtd) throws Exception;

	private void convertJarOrWar(File workingSpace, boolean localDtd) throws Exception {

		File[] fileList = workingSpace.listFiles();
		for(int i=0;i < fileList.length; i++) {
			File file = fileList[i];
			
			//jar는 EAR 내의 EJB 모듈로, war는 서블릿 모듈로 변환
			if(file.getName().endsWith(".jar")) {
				// Nested modules are converted in place inside the EAR working directory before
				// the outer archive is repacked.
				convertModule(EJB_IN_EAR, file.getAbsolutePath(), file.getAbsolutePath(), true, localDtd);
			} else if(file.getName().endsWith(".war")){
				convertModule(SERVLET, file.getAbsolutePath(), file.getAbsolutePath(), true, localDtd);
			}
		}
	}
	
	public static void copyDirectory(String srcDir, String destDir)
			throws IOException {
		File srcDirFile = new File(srcDir);
		File[] srcDirFiles = srcDirFile.listFiles();
		makeDirectory(destDir);
		for (int i = 0; i < srcDirFiles.length; i++) {
			File srcFile = srcDirFiles[i];
			if (srcFile.isFile()) {
				File targetFile = new File(destDir + FS
						+ srcDirFiles[i].getName());
				copyFile(srcDirFiles[i], targetFile);
			} else {
				copyDirectory(srcFile.getAbsolutePath(), destDir + FS
						+ srcFile.getName());
			}
		}
	}

	public static void makeDirectory(String directory) {
		makeDirectory(new File(directory));
	}

	public static void makeDirectory(File directory) {

		if (!directory.exists())
			directory.mkdirs();
	}
	
	public static void copyFile(File source, File target) throws IOException {
		byte[] buffer = new byte[1024];
		// 파일복사시 부분경로가 없을시 생성. 하위경로를 포함해서 생성
		String targetParent = target.getParent();
		if (targetParent != null) {
			File targetPath = new File(targetParent);
			targetPath.mkdirs();
		}

		OutputStream outstr = new FileOutputStream(target);
		try {
			InputStream instr = new FileInputStream(source);
			try {
				int len;
				while ((len = instr.read(buffer)) > 0) {
					outstr.write(buffer, 0, len);
				}
			} finally {
				instr.close();
			}
		} finally {
			outstr.close();
		}
	}
	
	
}
