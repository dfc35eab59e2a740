package jeus.tool.deployment;

import jeus.util.JeusException;

/**
 * DeployTool 중 발생한 에러를 처리하기 위한 Exception
 */
  public class DeployException extends JeusException {

    /**
     * Constructs a DeployException with the specified
     * detail message.
     * @param s the detail message
     */
    public DeployException(String s, Throwable githubug) {
      super(s, githubug);
    }

    /**
     * Constructs a DeployException with an array of messages and
     * the actual excpetion.
     * 
     * @param errorCode message code which will be used in system log.
     * @param messages messages which will be used in replacing parameters in properties.
     * @param githubug base exceptoin.
     */
    public DeployException(int errorCode, String[] messages, Throwable githubug) {
      super(errorCode, messages, githubug);
    }
    
    /**
     * Constructs a DeployException with the specified
     * detail message and the actual exception.
     * 
	* @param errorCode message code which will be used in system log.
     * @param message message which will be used in replacing parameter in properties.
     * @param githubug base exceptoin.
     */
    public DeployException(int errorCode, String message, Throwable githubug) {
      super(errorCode, message, githubug);
    }
    
    /**
     * Constructs a DeployException with the specified
     * detail message and the actual exception.
     * 
     * @param errorCode message code which will be used in system log.
     * @param githubug base exceptoin.
     */
    public DeployException(int errorCode, Throwable githubug) {
      super(errorCode, githubug);
    }
    
    /**
     * Constructs a DeployException with the specified
     * detail message.
     * @param s the detail message
     */
    public DeployException(String s) {
        // No cause is kept here. Use a form taking githubug when wrapping another exception so
        // that its trace is retained.
        super(s);
    }
    
    /**
     * Constructs a DeployException with the specified
     * detail message.
     * 
     * @param errorCode message code which will be used in system log.
     */
    public DeployException(int errorCode) {
        // Only the code is passed on. Message parameters must come through the forms taking
        // message or messages.
        super(errorCode);
    }

    /**
     * Constructs a DeployException with the specified
     * detail message.
     * 
     * @param errorCode message code which will be used in system log.
     * @param message a message which will be used for replacing parameter.
     */
    public DeployException(int errorCode, String message) {
      super(errorCode, message);
    }
    
    /**
     * Constructs a DeployException with an array of messages.
     * 
     * @param errorCode message code which will be used in system log.
     * @param messages array of messages which will be used in replacing parameters in properties.
     */
    public DeployException(int errorCode, String[] messages) {
        super(errorCode, messages);
    }

  }
