package jeus.servlet.net;

/**
 * 프로세스 파일 디스크립터를 나타내는 클래스이다.
 * <p/>
 * 이 클래스의 인스턴스는 파이프가 생성될때 파이프 연결결과 및 파이프
 * 입출력 객체에 대해 생성된다.
 * <p/>
 * 쓰레드 안전성 : 연결객체는 한쓰레드에서 관리되므로 쓰레드 안전하다.
 *
 */
public class JeusFileDescriptor {

	/** 파일 디스크립터 값 */
	private int fd;

	/** socket option SO_TIMEOUT의 값.
     * 이 값은 JeusFileDescriptor에 의해 관리되지 않고,
     * PipeSocketImpl에 의해 관리됨을 유의해야 한다. */
	private int timeout;

	/**
	 * Holds a raw native descriptor number without checking it. PipeSocketImpl treats values of 0
	 * or less as a failed open.
	 */
	public JeusFileDescriptor(int fd) {
		this.fd = fd;
	}

	public void setFileDescriptor(int fd) {
		this.fd = fd;
	}

	public int getFileDescriptor() {
		return fd;
	}

	/**
	 * 타임아웃을 설정해 놓을 함수 (SO_TIMEOUT 옵션)
     * JeusFileDescriptor에서 소켓 옵션 SO_TIMEOUT을 직접적으로 관리하지는 않는다.
     * JeusFileDescriptor에 실려다닐 뿐이고, PipeSocketImpl에서 실제로 SO_TIMEOUT을 관리한다. 
     * 
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

    /**
     * 이 객체에 설정되어있는 소켓 옵션 SO_TIMEOUT 옵션값을 리턴한다.
     */
	public int getTimeout() {
		return timeout;
	}

    public String toString() {
        // Prints only the descriptor, e.g. "(fd=7)".
        return new StringBuffer().append("(fd=").append(fd).append(")").toString();
    }
}
