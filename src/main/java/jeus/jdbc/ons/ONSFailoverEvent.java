/*
 * Parses the body of an ONS failover notification into a plain value holder. The constructor
 * decodes the bytes as UTF-8 and splits them on braces, spaces and '='. It stores the value of
 * each recognised key through the setters. Instance, database, host and reason values are trimmed
 * and lower-cased, service and status are kept as given, and card is parsed as an int. The getters
 * and toString read the fields afterwards, and the setters can overwrite them at any time.
 */
package jeus.jdbc.ons;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

public class ONSFailoverEvent {
	/**
	 * Logger shared by every event; the constructor writes parse problems to it at FINEST level.
	 */
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connectionpool.jdbc.ons");

	/**
	 * Failover event type
	 */
	private String type;

	/**
	 * Unique name of service provider database of the service in database
	 * configuration
	 */
	private String dbUniqueName;

	/**
	 * Service name
	 */
	private String serviceName;

	/**
	 * Instance name of the service
	 */
	private String instanceName;

	/**
	 * Host name of the service
	 */
	private String hostName;

	/**
	 * Service status of the service
	 */
	private String status;

	/**
	 * Number of instances in service
	 */
	private int cardinality;

	/**
	 * State change reason of the service
	 */
	private String reason;

	/**
	 * Parses the event body. Tokens are separated by '{', '}', ' ' and '=';
	 * the token following '=' is the value of the preceding key.
	 * 
	 * @param body
	 *            ONSEvent body
	 */
	public ONSFailoverEvent(String type, byte[] body) {
		this.type = type;
		String token = null, key = null, value = null;

		StringTokenizer stringTokenizer = null;
		try {
			// The delimiters are returned as tokens of their own, so '{', '}', ' ' and '=' each
			// come back separately from the words around them.
			stringTokenizer = new StringTokenizer(new String(body, "UTF-8"), "{} =", true);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.FINEST, "tokenizer encoding", e);
		}

		while (stringTokenizer.hasMoreTokens()) {
			// Clearing value on each pass means a token counts as a value only when it directly
			// follows '='. Any other pass only updates key and falls through the checks below.
			value = null;
			token = stringTokenizer.nextToken();
			// Example: "host=db1" yields the tokens host, =, db1. The first pass sets key to host.
			// The second pass sees '=' and consumes db1 as the value. A space right after '=' is
			// itself the value, which is why instance rejects " ".
			if (token.equals("=") && stringTokenizer.hasMoreTokens()) {
				value = stringTokenizer.nextToken();
			} else {
				key = token;
			}

			// A version other than 1.0 stops parsing at once. Fields read before the version key
			// keep their values, and fields after it stay unset.
			if (key.equalsIgnoreCase("version") && value != null && !value.equals("1.0")) {
				logger.log(Level.FINEST, "Invalid Event version {0}", value);
				break;
			}

			if (key.equalsIgnoreCase("service") && value != null) {
				setServiceName(value);
			} else if (key.equalsIgnoreCase("instance") && value != null && !value.equals(" ")) {
				setInstanceName(value.trim().toLowerCase());
			} else if (key.equalsIgnoreCase("database") && value != null) {
				setDbUniqueName(value.trim().toLowerCase());
			} else if (key.equalsIgnoreCase("host") && value != null) {
				setHostName(value.trim().toLowerCase());
			} else if (key.equalsIgnoreCase("status") && value != null) {
				setStatus(value);
			} else if (key.equalsIgnoreCase("card") && value != null) {
				// An unparsable card value is ignored, so cardinality keeps its earlier value,
				// which is 0 if no card key was seen.
				try {
					setCardinality(Integer.parseInt(value));
				} catch (NumberFormatException nfe) {
				}
			} else if (key.equalsIgnoreCase("reason") && value != null) {
				setReason(value.trim().toLowerCase());
			}
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDbUniqueName() {
		return dbUniqueName;
	}

	public void setDbUniqueName(String dbUniqueName) {
		this.dbUniqueName = dbUniqueName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Lists the fields one per line with tab indentation; the host name is not part of the output.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("\t[event type : ").append(type).append("]");
		buf.append("\n\t[DB unique name : ").append(dbUniqueName).append("]");
		buf.append("\n\t[service name : ").append(serviceName).append("]");
		buf.append("\n\t[instance name : ").append(instanceName).append("]");
		buf.append("\n\t[status : ").append(status).append("]");
		buf.append("\n\t[cardinality : ").append(cardinality).append("]");
		buf.append("\n\t[reason : ").append(reason).append("]");
		return buf.toString();
	}
}
