package jeus.servlet.net;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import jeus.servlet.util.ErrorLogger;
import jeus.util.JeusProperties;

/**
 * JEUS는 WebToB와의 효율적인 연결을 위해 파이프를 사용한다.
 * <p/>
 * 이 클래스에 파이프 지원여부와 관련한 정보를 다음과 같이 관리한다:
 * <p/>
 * 1. Windows 계열(및 NONSTOP)에서는 파이프를 지원하지 않는다.<br>
 * 2. disablePipe 시스템 속성이 true로 설정된 경우는 파이프를 지원하지 않는다.<br>
 * 3. 그 외의 경우는 파이프를 지원한다.<br>
 *
 */
public class JeusSocket {

	/** 파이프 지원 여부 */
	public static boolean pipeSupported;

	/** JEUS 파이프 디렉터리 긴 이름 */
	public static String jeusPipePath = null;

	/** JEUS 파이프 디렉터리 파일 */
	public static File jeusPipePathDir;

	/** WebToB 파이프 디렉터리 긴 이름 */
	private static String webtobPipePath = null;

	/** WebToB 파이프 디렉터리 파일 */
	private static File webtobPipePathDir;

	/** HTH 번호 출력포맷 객체 */
	private static DecimalFormat webtobPathFormat = new DecimalFormat("'hthd'000");

	static {
        // javadoc의 객체 구성 부분 참조
		if (System.getProperty("os.name").startsWith("Windows") ||
                System.getProperty("os.name").startsWith("NONSTOP") ) {
			// 1. Windows 계열
			pipeSupported = false;
		} else {
			// Only the value "true", in any case, disables pipes. Any other value, or no value,
			// leaves them on.
			String pipeFlag = System.getProperty("disablePipe");
			if (pipeFlag != null && pipeFlag.equalsIgnoreCase("true")) {
				// 2. disablePipe 값이 true로 설정되었을때
				pipeSupported = false;
			} else {
				// 3. 기타
				pipeSupported = true;
			}
		}

		if (pipeSupported) {
			// JEUS 파이프 경로를 잡아준다.
			String path = System.getProperty("jeus.pipe.path");
			// jeus.pipe.path takes precedence over JEUS_HOME. Either way a "path" subdirectory
			// with a trailing separator is used, so "/opt/jeus/" becomes "/opt/jeus/path/".
			if (path != null) {
				if (path.endsWith(File.separator)) {
					path = path.substring(0, path.length() - 1);
				}

				try {
					jeusPipePath = new StringBuffer().append(path).
                            append(File.separator).
                            append("path").append(File.separator).toString();
					jeusPipePathDir = new File(jeusPipePath);
					if (!jeusPipePathDir.exists()) {
						jeusPipePathDir.mkdirs();
					}
				} catch (Exception e) {
					// Clearing path makes the JEUS_HOME fallback below run.
					path = null;
				}
			}
			// If JEUS_HOME is also null, jeusPipePath stays null.
			if (path == null) {
				String jeusHome = JeusProperties.JEUS_HOME;
				try {
					if (jeusHome != null) {
						jeusPipePath = jeusHome + File.separator + "path" +
								File.separator;
						jeusPipePathDir = new File(jeusPipePath);
						if (!jeusPipePathDir.exists()) {
							jeusPipePathDir.mkdirs();
						}
					}
				} catch (Exception e) {
				}
			}

			// WebToB 파이프 경로를 잡아준다.
			String webtobHome = null;

			try {
				if (pipeSupported) {
					// JEUS_WSDIR이 없으면 WEBTOBDIR 환경변수를 사용한다.
					webtobHome = PipeSocketImpl.getenv("JEUS_WSDIR");
					if (webtobHome == null) {
						webtobHome = PipeSocketImpl.getenv("WEBTOBDIR");
					}
				}
				// An empty value counts as unset. webtobPipePath then stays null, and
				// getWebtobSocket falls back to TCP.
				if (webtobHome != null && webtobHome.length() > 0) {
					if (webtobHome.endsWith(File.separator)) {
						webtobPipePath = new StringBuffer().append(webtobHome).
                                append("path").
                                append(File.separator).toString();
					} else {
						webtobPipePath = new StringBuffer().append(webtobHome).
                                append(File.separator).
                                append("path").
                                append(File.separator).toString();
					}
					webtobPipePathDir = new File(webtobPipePath);
					if (!webtobPipePathDir.exists()) {
						webtobPipePathDir.mkdirs();
					}
				} // webtobHome이 지정된 상태
			} catch (Exception e) {
			}
		} // 파이프가 사용 가능한 상태
	} // static initializer 끝

	/**
	 * 지정한 주소와 포트번호에 대한 소켓을 생성해 준다.
	 *
	 * @param addr
	 * @param port
	 * @throws java.net.UnknownHostException
	 * @throws IOException
	 */
	public static Socket getSocket(String addr, int port) throws UnknownHostException, IOException
    {
		// A timeout of -1 means a plain blocking connect.
		return getSocket(addr, port, -1);
	}

    /**
     * 타임아웃 설정이 반영되도록 함수 추가
     * @param addr
     * @param port
     * @param timeout
     * @throws java.net.UnknownHostException
     * @throws IOException
     */
	public static Socket getSocket(String addr, int port, int timeout) throws UnknownHostException, IOException
    {
        // New Socket을 생성해 주거나 PipeSocket을 생성한다.
		if (!pipeSupported) {
			return new Socket(addr, port);
		} else {
			// These are local names the target address is compared against. addr3 is the host name
			// up to its first dot, so "web1.example.com" gives "web1".
			String addr1 = "", addr2 = "", addr3 = "";

			try {
				InetAddress localAddr = JeusProperties.getLocalInetAddress();
				addr1 = JeusProperties.LOCAL_HOSTADDRESS;
				addr2 = localAddr.getHostName();
				int pos = addr2.indexOf(".");
				if (pos > 0) {
					addr3 = addr2.substring(0, pos);
				} else {
					addr3 = addr2;
				}
			} catch (Exception e) {
				addr1 = "";
				addr2 = "";
				addr3 = "";
			}

			// A local target is reached through a pipe under jeusPipePath, named by the port. The
			// timeout is not applied to pipe connects.
			if (jeusPipePath != null && (addr.equals("127.0.0.1") || addr.equals("localhost") ||
					addr.equals(addr1) || addr.equals(addr2) || addr.equals(addr3)))
            {
				return new PipeSocket(jeusPipePath, port);
			}
			else
            {
                // Only a positive timeout goes through jeus.util.JeusSocket.getConnection; zero or
                // a negative value uses a plain Socket.
                if (timeout > 0)
                {
                    return jeus.util.JeusSocket.getConnection(addr, port, timeout);
                }
                
				return new Socket(addr, port);
			}
		}
	}

	/**
	 * WebToB 모듈과의 연결을 위한 소켓을 생성해 준다.
	 *
	 * @param customWebtobPipePath
	 * @param addr
	 * @param port
	 * @param hthno
	 * @param disablePipe
	 * @throws java.net.UnknownHostException
	 * @throws IOException
	 */
	public static Socket getWebtobSocket(String customWebtobPipePath, String addr, int port,
			int hthno, boolean disablePipe, ErrorLogger logger) throws UnknownHostException, IOException {
		return getWebtobSocket(customWebtobPipePath, addr, port, hthno, disablePipe, -1, logger);
	}

	/**
	 * WebToB 모듈과의 연결을 위한 소켓을 생성해 준다.
	 *
	 * @param customWebtobPipePath
	 * @param addr
	 * @param port
	 * @param hthno
	 * @param disablePipe
	 * @throws java.net.UnknownHostException
	 * @throws IOException
	 */
	public static Socket getWebtobSocket(String customWebtobPipePath, String addr,
			int port, int hthno, boolean disablePipe, int ipcbase, ErrorLogger logger) throws UnknownHostException, IOException {

		// Unlike getSocket, the short host name is not compared here.
		String addr1 = "", addr2 = "", path;

		try {
			InetAddress localAddr = JeusProperties.getLocalInetAddress();
			addr1 = JeusProperties.LOCAL_HOSTADDRESS;
			addr2 = localAddr.getHostName();
		} catch (Exception e) {
			addr1 = "";
			addr2 = "";
		}

		if (pipeSupported && !disablePipe) {
			if (addr.equals("127.0.0.1") || addr.equals("localhost") ||
					addr.equals(addr1) || addr.equals(addr2)) {
				if (webtobPipePath != null) {
					String webtobpathdir = webtobPipePath;
					// customWebtobPipePath is used only when webtobPipePath is set, and the file
					// name is appended directly, so it must end with a separator.
					if (customWebtobPipePath != null) {
						webtobpathdir = customWebtobPipePath;
					}
					// The pipe file name is the HTH number padded to three digits after "hthd", so
					// hthno 5 gives "hthd005".
					path = webtobPathFormat.format(hthno);
					return new PipeSocket(new StringBuffer().append(webtobpathdir).
                            append(path).toString(), port, hthno);
				} else {
					// webtob 경로가 설정되어있지 않은 경우에는 그냥 새 소켓을 리턴한다.
					logger.log("JeusSocket", "webtob home not set", 2);
					return new Socket(addr, port);
				}
			} else {
				return new Socket(addr, port);
			}
		} else {
			// With pipes supported, disablePipe alone always leads to plain TCP. The IPC branch
			// applies only where pipes are unsupported.
			if(!pipeSupported) {
				if( ipcbase > 0 // ipcbase가 전달된 경우에만 IPC 포트로 연결한다.
						&& (addr.equals("127.0.0.1") || addr.equals("localhost") || 
							addr.equals(addr1) || addr.equals(addr2)) ) {
					// The IPC port is ipcbase + 4 + hthno, so ipcbase 7000 with hthno 2 gives
					// 7006. It always connects to loopback.
					return new WinIPCSocket("127.0.0.1", ipcbase + 4 + hthno);
				} else {
					return new Socket(addr, port);
				}
			} else {
				return new Socket(addr, port);
			}
		}

	}

}
