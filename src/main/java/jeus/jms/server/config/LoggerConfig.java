/*
 * Turns a logger descriptor into an error logger and an access logger, each given a base
 * directory, file name, buffer size and valid-day count. Both init methods share the path rules:
 * type 2 uses the engine's directory under the log home with the default file name, type 3 derives
 * directory and file name from a configured file name, and any other type passes a null directory
 * with the default name. setDescriptor must be called before either init method; the server
 * descriptor is stored but not read.
 */
package jeus.jms.server.config;

import java.io.File;
import java.util.Calendar;

import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.descriptor.jms.LoggerDescriptor;
import jeus.jms.common.logger.AccessLogger;
import jeus.jms.common.logger.ErrorLogger;
import jeus.jms.common.logger.Logger;
import jeus.jms.server.JMSServer;
import jeus.util.JeusProperties;

public class LoggerConfig implements JMSConfigIF {
	
	private LoggerDescriptor descriptor;
	private JMSDescriptor serverConfig;
	
	public void setDescriptor(JMSDescriptorClass descriptor) {
		this.descriptor = (LoggerDescriptor)descriptor;
	}

	public void setJMSDescriptor(JMSDescriptor descriptor) {
		this.serverConfig = descriptor;
	}

	public ErrorLogger initErrorLogger () throws Exception {
		int errorType = descriptor.getErrorType();

		String baseDirPath = null;
		boolean isAbsolute = false;
		String errorFilePart = "errorlog";

		// If reading the log home throws, the directory falls back to logs under
		// JMSServer.getJeusHome(), still followed by the engine name.
		if (errorType == 2)
		{
			try {
				baseDirPath = JeusProperties.JEUS_LOG_HOME + File.separator + JMSServer.getEngineName();
			} catch(Exception ex) {
				baseDirPath = JMSServer.getJeusHome() +File.separator+ "logs"+File.separator + JMSServer.getEngineName();  
			}
		}
		else if(errorType == 3)
		{
			baseDirPath = descriptor.getErrorFileName();
			String _baseDirPath = baseDirPath;
			// A separator after index 0 splits the name into directory and file; a name with no
			// separator, or only a leading one, goes to the else branch and is used as the file
			// name under the log home.
			if(baseDirPath.lastIndexOf(File.separator) > 0) {
				String _part = baseDirPath;
				try {
					// Example with separator '/': '/var/jms/err.txt' gives directory '/var/jms',
					// the text from index 9 is 'err.txt', and the dot at index 12 trims it to
					// 'err'.
					_part = baseDirPath.substring(0, baseDirPath.lastIndexOf(File.separator));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				baseDirPath = _part;
				_part = _baseDirPath.substring(baseDirPath.length()+1);
				int _dotIndex = _baseDirPath.lastIndexOf(".");
				if (_dotIndex > 0) {
					// If the last dot lies in the directory part, the substring range is reversed
					// and throws; the catch then keeps the file name untrimmed.
					try {
						_part =	_baseDirPath.substring(baseDirPath.length()+1, _dotIndex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// With a positive valid-day count the name gets an underscore and a date suffix
				// from Logger.fn and moves into an errorlog subdirectory, such as
				// '/var/jms/errorlog/err_<suffix>.log'; otherwise it stays 'err.log' in
				// '/var/jms'.
				if(descriptor.getErrorValidDay() > 0) {
					Calendar cal = Calendar.getInstance();
					String suffix = Logger.fn.format(cal.getTime());
					errorFilePart =_part + "_" + suffix + ".log";
					baseDirPath = baseDirPath + File.separator + "errorlog";
				} else {
					errorFilePart = _part + ".log";
				}
			}
			else {
				try {
					baseDirPath = JeusProperties.JEUS_LOG_HOME + File.separator + JMSServer.getEngineName();
				} catch(Exception ex) {
					baseDirPath = JMSServer.getJeusHome() +File.separator+ "logs" +  File.separator + JMSServer.getEngineName();
				}
				String _part = _baseDirPath;
				int _dotIndex = _baseDirPath.lastIndexOf(".");
				if (_dotIndex > 0) {
					try {
						_part =_baseDirPath.substring(0, _dotIndex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if(descriptor.getErrorValidDay() > 0) {
					Calendar cal = Calendar.getInstance();
					String suffix = Logger.fn.format(cal.getTime());
					errorFilePart =_part + "_" + suffix + ".log";
					baseDirPath = baseDirPath + File.separator + "errorlog";
				}
				else {
					errorFilePart = _part + ".log";
				}
			}
			// Only type 3 passes true as the logger's last constructor argument.
			isAbsolute = true;
		}
		ErrorLogger logger = new ErrorLogger(baseDirPath, errorFilePart, descriptor.getErrorBufferSize(), descriptor.getErrorValidDay(), isAbsolute);
		// The error level comes from the descriptor; the access logger gets no level set.
		logger.setLogLevel(descriptor.getErrorLevel());
		JMSServer.log(4050, 2);
		return logger;
	}
	/**
	 * Follows initErrorLogger step for step, reading the access settings and using 'accesslog' as
	 * the default file name and dated subdirectory.
	 */
	public AccessLogger initAccessLogger () throws Exception {
		int accessType = descriptor.getAccessType();

		String baseDirPath = null;
		boolean isAbsolute = false;
		String accessFilePart = "accesslog";

		if (accessType == 2)
		{
			try {
				baseDirPath = JeusProperties.JEUS_LOG_HOME + File.separator + JMSServer.getEngineName();
			} catch(Exception ex) {
				baseDirPath = JMSServer.getJeusHome() +File.separator+ "logs"+File.separator + JMSServer.getEngineName();  
			}
		}
		else if(accessType == 3)
		{
			baseDirPath = descriptor.getAccessFileName();
			String _baseDirPath = baseDirPath;
			if(baseDirPath.lastIndexOf(File.separator) > 0) {
				String _part = baseDirPath;
				try {
					_part = baseDirPath.substring(0, baseDirPath.lastIndexOf(File.separator));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				baseDirPath = _part;
				_part = _baseDirPath.substring(baseDirPath.length()+1);
				int _dotIndex = _baseDirPath.lastIndexOf(".");
				if (_dotIndex > 0) {
					try {
						_part =	_baseDirPath.substring(baseDirPath.length()+1, _dotIndex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if(descriptor.getAccessValidDay() > 0) {
					Calendar cal = Calendar.getInstance();
					String suffix = Logger.fn.format(cal.getTime());
					accessFilePart =_part + "_" + suffix + ".log";
					baseDirPath = baseDirPath + File.separator + "accesslog";
				} else {
					accessFilePart = _part + ".log";
				}
			}
			else {
				try {
					baseDirPath = JeusProperties.JEUS_LOG_HOME + File.separator + JMSServer.getEngineName();
				} catch(Exception ex) {
					baseDirPath = JMSServer.getJeusHome() +File.separator+ "logs" +  File.separator + JMSServer.getEngineName();
				}
				String _part = _baseDirPath;
				int _dotIndex = _baseDirPath.lastIndexOf(".");
				if (_dotIndex > 0) {
					try {
						_part =_baseDirPath.substring(0, _dotIndex);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if(descriptor.getAccessValidDay() > 0) {
					Calendar cal = Calendar.getInstance();
					String suffix = Logger.fn.format(cal.getTime());
					accessFilePart =_part + "_" + suffix + ".log";
					baseDirPath = baseDirPath + File.separator + "accesslog";
				}
				else {
					accessFilePart = _part + ".log";
				}
			}
			isAbsolute = true;
		}
		AccessLogger accesslogger = new AccessLogger(baseDirPath, accessFilePart, descriptor.getAccessBufferSize(),descriptor.getAccessValidDay(),isAbsolute);
		JMSServer.log(4310, 2);
		return accesslogger;
	}
}
