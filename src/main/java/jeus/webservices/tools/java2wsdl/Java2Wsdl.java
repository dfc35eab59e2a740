/*
 * Command-line front end that produces WSDL output from a service configuration. run checks that
 * arguments exist, parses them, fills defaults and then takes one of two paths. By default it
 * gives a Java2WsdlImpl a class loader, output directory, verbosity, configuration file and log
 * level, then executes it. With -a or -annotated it loads the apt tool's Main by reflection and
 * calls its main. Options are parsed in two passes over the argument array, which is changed in
 * place so that the second pass sees only what the first did not consume.
 */
package jeus.webservices.tools.java2wsdl;

import java.io.File;
import java.lang.reflect.Method;

import jeus.webservices.tools.java2wsdl.impl.Java2WsdlImpl;
import jeus.webservices.utils.ClassUtils;

public class Java2Wsdl {
    private String destDir = null;	
    private String userclasspath = null;	
    private boolean verbose = false;
    private String configFilePath = null;
    private String level = null;
    private boolean isAnnotated = false;
    
	/**
	 * 프로그램 메인 메서드.
	 * 
	 * @param args
	 *            command-line arguments
	 * @throws Exception
	 *             예외 발생시
	 */
	public static void main(String[] args) throws Exception {
		Java2Wsdl java2wsdl = new Java2Wsdl();
		java2wsdl.run(args);
	}

	/**
	 * 명령행 인자를 파싱하고 잘못된 옵션을 리포트한다. -help 가 주어지면 사용법을
	 * 출력 후 종료 처리 함.
	 * 
	 * @param args
	 *            command-line arguments
	 * @return true if parsing is correctly done, otherwise false.
	 */
	private boolean parseArguments(String[] args) {
		try {
			String value = null;
			// -help only prints the usage.
			if (args[0].equals("-help")) {
				usage();
				return false;
			}

			// parse the options; consumed arguments are set to null.
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					continue;
				}

				if (args[i].equals("-d")) {
					if (destDir != null) {
						System.out
								.println("[ERROR] Multiple destDir speicfied.");
						return false;
					}

					// If the option is the last argument, getArgValue throws
					// IllegalArgumentException, which the catch below turns into an error message
					// and false.
					value = getArgValue(args, i);

					if (value.startsWith("-")) {
						System.out
								.println("[ERROR] No destination directory is specified.");
						return false;
					}
					destDir = value;
					
					// Nulling both the option and its value keeps the second pass from reading
					// them as the input file.
					args[i] = null;
					args[i + 1] = null;
					
					i = i + 1;
				} 
				else if (args[i].equals("-verbose")) {
					verbose = true;
					args[i] = null;
				} 
				else if (args[i].equals("-cp") || args[i].equals("-classpath")) {
					if (userclasspath != null) {
						System.out
								.println("[ERROR] Multiple classpath can not be specified.");
						return false;
					}
	
					value = getArgValue(args, i);
					if (value.startsWith("-")) {
						System.out
								.println("[ERROR] No classpath is specified.");
						return false;
					}
					userclasspath = value;
					
					args[i] = null;
					args[i + 1] = null;
					
					i = i + 1;
				} 
				else if (args[i].equals("-level")) {
					if (level != null) {
						System.out
								.println("[ERROR] Multiple level can not be specified.");
						return false;
					}
	
					value = getArgValue(args, i);

					if (value.startsWith("-")) {
						System.out
								.println("[ERROR] No level for logging messages is"
										+ " specified.");
						return false;
					}
					level = value;
					
					args[i] = null;
					args[i + 1] = null;
					
					i = i + 1;
				} 
				else if (args[i].equals("-a") || args[i].equals("-annotated")){
					isAnnotated = true;
					args[i] = null;
				}
			}
	
			// 남은 인자 : config file
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					continue;
				}
				
				// An option the first pass did not recognise is still present here and is
				// rejected; for example, -x svc.xml fails on -x.
				if (args[i].startsWith("-")) {
					System.out.println("[ERROR] Unknown option specified : " + args[i]);
					return false;
				}

				if (configFilePath != null) {
					System.out
							.println("[ERROR] Mutiple configuration file specified.");
					return false;
				}

				// Example: -d out -verbose svc.xml leaves only svc.xml after the first pass, so it
				// becomes the input file; a second leftover argument fails the check above.
				configFilePath = args[i];
				
				args[i] = null;
			}
		} catch (IllegalArgumentException ex) {
			System.err.println(new StringBuffer().append("[Error] ").append(
					ex.toString()).toString());
			return false;
		}

		return true;
	}

	/**
	 * @param args
	 *            command-line arguments
	 * @param i
	 *            index of the option
	 * @return argument value
	 * @throws IllegalArgumentException
	 *             if the option's argument is missing.
	 */
	private String getArgValue(String[] args, int i)
			throws IllegalArgumentException {

		if (i + 1 < args.length) {
			return args[i + 1];
		} else {
			throw new IllegalArgumentException(
					"Option argument missing : " + args[i]);
		}
	}

	/**
	 * 실행 옵션 체크. 누락된 필수 옵션이 있으면 경고 메시지를 출력한다.
     * 
	 * @return 모든 필수 옵션이 사용되었으면 true, 아니면 false 리턴
	 */
	private boolean validateArguments() {
		// Output defaults to the current directory; level and userclasspath stay null when not
		// given.
		if (destDir == null) {
			destDir = ".";
		}

		//configFilePath 값 없으면
		if (configFilePath == null) {
			System.out.println("[ERROR] Configuration file is missing");
			return false;
		}
		
		return true;
	}

	/**
	 * Run java2wsdl function.
	 * 
	 * @param args
	 *            command arguments
	 */
	public void run(String[] args) {

		if (args.length == 0) {
			usage();
			return;
		}

		if (!parseArguments(args)) {
			return;
		}

		if (!validateArguments()) {
			return;
		}

		try {
			if (!isAnnotated) {
				Java2WsdlImpl java2Wsdl = new Java2WsdlImpl();
				
				ClassLoader loader = createClassLoader(userclasspath);
				java2Wsdl.setClassLoader(loader);
				java2Wsdl.setDestDir(destDir);
				java2Wsdl.setVerbose(verbose);
				java2Wsdl.setConfigFilePath(configFilePath);
				java2Wsdl.setLevel(level);
				
				java2Wsdl.execute();
			} 
			// -annotated: apt 를 reflection 으로 실행한다. apt 클래스가 없으면 에러 출력 후 종료.
			else {
				String aptClassName = "com.sun.tools.apt.Main";
				// This is the class object of String[], so getMethod finds the static
				// main(String[]) entry point.
				Class[] argClasses = {Class.forName("[Ljava.lang.String;")};
				
				try {
					// apt is loaded through this class's own loader, so it must be reachable
					// there, for example through tools.jar; otherwise the catch below prints a
					// hint and exits with status 1.
					Method method =	getClass().getClassLoader()													
							.loadClass(aptClassName).getMethod("main", argClasses);
									
					// Five entries: -cp and the joined classpath, -d and the output directory, and
					// the input file, which in this mode is the annotated source.
					String[] aptArgs = new String[5];					
					
					aptArgs[0] = "-cp";
					// user classpath 뒤에 java.class.path 를 붙인다.
					aptArgs[1] =  userclasspath + File.pathSeparator + 
					System.getProperty("java.class.path"); 
					aptArgs[2] = "-d";
					aptArgs[3] = destDir;
					aptArgs[4] = configFilePath;
					
					// main is static, so the target is null; wrapping aptArgs in an Object array
					// passes the whole array as main's single argument.
					method.invoke(null, new Object[] {aptArgs});
				}
				catch(ClassNotFoundException ece){							
						System.out.println("[ERROR] " + ece.getMessage() +  
								" not found in classpath. Assure JDK version " +
								"is over 1.5 and tools.jar is included in classpath.");
						ece.printStackTrace();													
						System.exit(1);			
				}
			}			
		} catch (IllegalArgumentException e) {
			System.out.println("[ERROR] " + e.getMessage());
			if (verbose) {
				e.printStackTrace();		
				System.exit(1);
			}
		} catch (Throwable e) {
			e.printStackTrace();			
			System.exit(1);
		}
	}
	
	private void usage() {
		System.out.println("Usage: java2wsdl <options> <input file>");
		System.out.println();
		System.out.println("where <input file> can be one of the two:");
		System.out.println("  configuration file          service configuration xml file " +
				"(by default)");
		System.out.println("  implementaion file          java source file with webservice " +
				"annotation (when option includes '-annotated')");
		System.out.println();
		System.out.println("where <options> include:");	
		System.out.println("  -classpath <path>           specify where to find input class " +
				"files or annotated Source files(when used with '-a' option)");
		System.out.println("  -cp <path>                  same as -classpath <path>");
		System.out.println("  -d <directory>              specify where to place generated " +
				"output files");
		System.out.println("  -level <log-level>          specify a log level");
		System.out.println("  -verbose                    [optional] turn verbose mode on");
		System.out.println("  -annotated                  [optional] build web services from " +
				"annotated Java source");
			System.out.println("  -a                          [optional] same as -annotated");
	}

    /**
     * Joins with the platform path separator; for example, user path lib/a.jar on a system using
     * ':' gives lib/a.jar: followed by the value of java.class.path.
     */
    private ClassLoader createClassLoader(String userclasspath){

		String classpath = userclasspath + File.pathSeparator +
			     System.getProperty("java.class.path");

		return ClassUtils.createClassLoader(classpath);
	}
}
