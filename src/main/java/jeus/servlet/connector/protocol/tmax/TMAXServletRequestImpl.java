package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.WebConnector;
import jeus.servlet.connector.protocol.tcp.TCPServletRequestImpl;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.tcp.TmaxServletResponse;
import jeus.util.ErrorMsgManager;

/**
 * A request that came over a Tmax CLH connection. TMAXProcessorTask fills it from a TMAXMessage;
 * readRequest0 then takes the Tmax header for the answer and, when the connector is an HTTP
 * gateway (WebtoB), reads the gateway header and the HTTP header records at the head of the body.
 */
public class TMAXServletRequestImpl extends TCPServletRequestImpl {

	private WebConnector webConnector;

	public boolean isHttpGW = false;

	// webtob HTTP GW header values
	private int webtobMessageType;
	private int webtobBodySize;
	private int webtobSequenceNumber;
	private int webtobClientId;
	private int webtobEtc;
	private int webtobSvciFlags;
	private int webtobSvciCd;

	public TMAXServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager) {
		super(ctxGroup, manager);
	}

	public void setWebConnector(WebConnector webConnector) {
		this.webConnector = webConnector;
		isHttpGW = webConnector instanceof TMAXWebConnector && ((TMAXWebConnector) webConnector).isHttpGw();
	}

	/**
	 * Completes the request after the Tmax message was set: the response is to answer with the
	 * request's Tmax header; a gateway request's body starts with the 96-byte WebtoB header and
	 * the HTTP header records, which are read here and cut off the body.
	 */
	public void readRequest0(StreamHandlerImpl streamHandler) throws IOException {
		if (response instanceof TmaxServletResponse) {
			((TmaxServletResponse) response).setTmaxHeader(header);
			((TmaxServletResponse) response).setStartTime(System.currentTimeMillis());
		}
		if (!isHttpGW) {
			return;
		}
		if (body == null || body.length < 96) {
			throw new IOException(ErrorMsgManager.getLocalizedString(9765, String.valueOf(body == null ? 0 : body.length)));
		}
		int magic = readInt(body, 0);
		webtobSequenceNumber = readInt(body, 4);
		webtobMessageType = readInt(body, 16);
		webtobClientId = readInt(body, 24);
		webtobEtc = readInt(body, 28);
		contentLength = readInt(body, 32);
		webtobBodySize = readInt(body, 84);
		webtobSvciFlags = readInt(body, 88);
		webtobSvciCd = readInt(body, 92);
		if (magic != 9999) {
			throw new IOException(ErrorMsgManager.getLocalizedString(9766, new String[] { String.valueOf(magic) }));
		}
		if (webtobBodySize <= 0 || body.length - 96 < webtobBodySize) {
			throw new IOException(ErrorMsgManager.getLocalizedString(9767, new String[] { String.valueOf(webtobBodySize) }));
		}
		if (contentLength < 0 || contentLength > webtobBodySize) {
			throw new IOException("[HttpGW-TmaxRequest] [E] invalid content length : " + contentLength);
		}
		int end = 96 + webtobBodySize - contentLength;
		int mark = 96;
		while (mark + 4 <= end) {
			int fieldSize = (body[mark] - '0') * 1000 + (body[mark + 1] - '0') * 100 + (body[mark + 2] - '0') * 10 + (body[mark + 3] - '0');
			mark += 4;
			if (fieldSize == 0) {
				break;
			}
			if (fieldSize < 0 || fieldSize > end - mark - 1) {
				throw new IOException("[HttpGW-TmaxRequest] [E] invalid message size : " + fieldSize);
			}
			byte id = body[mark++];
			String str;
			try {
				str = new String(body, mark, fieldSize, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				str = new String(body, mark, fieldSize);
			}
			mark += fieldSize;
			setRecord(id, str);
		}
		byte[] content = new byte[contentLength];
		System.arraycopy(body, end, content, 0, contentLength);
		body = content;
		requestURI = encodeRequestURI(requestURI);
		processCommonRequest(requestURI, contextPath == null || contextPath.length() == 0 ? null : contextPath, null);
	}

	/** One HTTP gateway header record: a tag and its text. */
	private void setRecord(byte id, String str) throws IOException {
		int pos = str.indexOf('\t');
		String name = pos > 0 ? str.substring(0, pos) : null;
		String value = pos > 0 ? str.substring(pos + 1) : null;
		switch (id) {
		case 'E': // server variables
			if ("REMOTE_ADDR".equals(name)) {
				remoteAddr = value;
			} else if ("REMOTE_HOST".equals(name)) {
				remoteHost = value;
			} else if ("SERVER_PORT".equals(name)) {
				serverPort = Integer.parseInt(value);
			} else if ("REQUEST_SCHEME".equals(name)) {
				scheme = value.toLowerCase();
			} else if ("AUTH_TYPE".equals(name) && value.length() > 0) {
				authType = value.equalsIgnoreCase("basic") ? "BASIC" : value.equalsIgnoreCase("digest") ? "DIGEST" : value;
			}
			break;
		case 'X': // body frame header
		case 'H': // header frame header
			if (name != null) {
				addHeader(name, value);
			}
			break;
		case 'C':
			contextPath = str.substring(0, str.length() - 1).trim();
			break;
		case 'R':
			int q = str.indexOf('?');
			requestURI = q > -1 ? str.substring(0, q) : str;
			queryString = q > -1 ? str.substring(q + 1) : null;
			break;
		case 'M':
			method = str;
			break;
		case 'P':
			protocol = str;
			break;
		case 'Q':
			scheme = str.toLowerCase();
			break;
		case 'S':
			if (str.indexOf('.') > 0) {
				serverName = str;
			}
			break;
		case 'V':
			try {
				serverPort = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
			break;
		default:
			throw new IOException(ErrorMsgManager.getLocalizedString(9763, new String[] { String.valueOf(id) }));
		}
	}

	private static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public int getWebtobMessageType() {
		return webtobMessageType;
	}

	public int getWebtobSequenceNumber() {
		return webtobSequenceNumber;
	}

	public int getWebtobClientId() {
		return webtobClientId;
	}

	public int getWebtobEtc() {
		return webtobEtc;
	}

	public int getWebtobSvciFlags() {
		return webtobSvciFlags;
	}

	public int getWebtobSvciCd() {
		return webtobSvciCd;
	}
}
