package jeus.tool.manager.xml;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.Logger;

/**
 * Fills JMS descriptors for Sonic and IBM MQ from an XML subtree and converts subtree text to
 * boolean, long and int values. Every setting is passed to the descriptor as the raw string from
 * the tree; only the helpers below parse values.
 */
public class WIOSystemConfigConverter extends XMLConverter {

	/**
	 * The descriptor's resource type must already be set, because it decides which elements are
	 * required, which are read and which are ignored. Elements that do not apply to the type are
	 * never read, even when present.
	 */
	void fillSONICDesc(XMLTree configTree, SonicMQJMSDescriptor sonicDesc) throws XMLConverterException {
		String tmpvalue = null;
		int resourceType = sonicDesc.getResourceType();

		/****** SONIC DESCRIPTOR CHECK ******/
		if (resourceType == 0) {
			// Type 0 is rejected before any element is read, so the descriptor is left untouched.
			throw new XMLConverterException(5158, new String[] {"TYPE", "setting required"});
		}

		// export-name is required for every type. It is stored before the topic or queue check, so
		// a later failure leaves the descriptor partly filled.
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "export-name")) != null) {
			sonicDesc.setExportName(tmpvalue);
		} else {
			throw new XMLConverterException(5158, new String[] {"export-name", "setting required"});
		}

		if (resourceType == 4) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "topic")) != null) {
				sonicDesc.setTopicName(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"topic", "setting required"});
			}
		}

		if (resourceType == 3) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "queue")) != null) {
				sonicDesc.setQueueName(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"queue", "setting required"});
			}
		}

		// The broker selector is read only for types 2, 8 and 6, and prefetch settings only for
		// types 1, 7 and 5. Any other type silently ignores these elements.
		if (resourceType == 2
				|| resourceType == 8
				|| resourceType == 6) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "selector-broker")) != null) {
				sonicDesc.setSelectorAtBroker(tmpvalue);
			}
		}

		if (resourceType == 1
				|| resourceType == 7
				|| resourceType == 5) {
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "prefetch-count")) != null) {
				sonicDesc.setPrefetchCount(tmpvalue);
			}
			if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "prefetch-threshold")) != null) {
				sonicDesc.setPrefetchThreshold(tmpvalue);
			}
		}

		// topics and queues carry no broker connection settings
		if (resourceType == 4 || resourceType == 3) {
			return;
		}

		// Everything from here on is optional, and a missing element leaves the descriptor's
		// current value in place.
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-host-name")) != null) {
			sonicDesc.setBrokerHostName(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-port")) != null) {
			sonicDesc.setBrokerPort(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-protocol")) != null) {
			sonicDesc.setBrokerProtocol(tmpvalue);
		}

		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id")) != null) {
			sonicDesc.setClientID(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "connect-id")) != null) {
			sonicDesc.setConnectID(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "connect-url")) != null) {
			sonicDesc.setConnectionURLs(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "default-password")) != null) {
			sonicDesc.setDefaultPassword(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "default-user")) != null) {
			sonicDesc.setDefaultUser(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "load-balance")) != null) {
			sonicDesc.setLoadBalancing(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "monitor-interval")) != null) {
			sonicDesc.setMonitorInterval(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistent-delivery")) != null) {
			sonicDesc.setPersistentDelivery(tmpvalue);
		}
		if ((tmpvalue = XMLUtil.getSubtreeValue(configTree, "sequential")) != null) {
			sonicDesc.setSequential(tmpvalue);
		}
	}

	/**
	 * Required elements are checked first, then exactly one branch reads the optional settings for
	 * the type. A type outside 1 to 8 passes the required checks and stores nothing else.
	 */
	void fillIBMMQDesc(XMLTree configTree, IBMMQJMSDescriptor ibmMQdesc) throws XMLConverterException {
		String tmpvalue = null;
		int resourceType = ibmMQdesc.getResourceType();

		/****** IBM MQ DESCRIPTOR CHECK AND SETTING******/
		if (resourceType == 0) {
			throw new XMLConverterException(5158, new String[] {"TYPE", "setting required"});
		}
		// export-name is required for every type and is stored before qmanager is checked, so a
		// missing qmanager leaves the descriptor partly filled.
		tmpvalue = XMLUtil.getSubtreeValue(configTree, "export-name");
		if (tmpvalue != null) {
			ibmMQdesc.setExportName(tmpvalue);
		} else {
			throw new XMLConverterException(5158, new String[] {"export-name", "setting required"});
		}
		// qmanager is required for every type except 4, including unknown types such as 9.
		if (resourceType != 4) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "qmanager");
			if (tmpvalue != null) {
				ibmMQdesc.setQmanager(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"qmanager", "setting required"});
			}
		}
		if (resourceType == 3) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "queue");
			if (tmpvalue != null) {
				ibmMQdesc.setQueue(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"queue", "setting required"});
			}
		}
		if (resourceType == 4) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "topic");
			if (tmpvalue != null) {
				ibmMQdesc.setTopic(tmpvalue);
			} else {
				throw new XMLConverterException(5158, new String[] {"topic", "setting required"});
			}
		}

		// Types 1 and 7 share this branch. Only here are the transport and msg-retention values
		// case-normalised; the other branches store them exactly as written.
		if (resourceType == 1 || resourceType == 7) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				// Known words are rewritten to their canonical case, so "bind" becomes "BIND".
				// Unknown words such as "tcp" are stored unchanged and are not rejected here.
				if (tmpvalue.compareToIgnoreCase("BIND") == 0) {
					tmpvalue = "BIND";
				} else if (tmpvalue.compareToIgnoreCase("CLIENT") == 0) {
					tmpvalue = "CLIENT";
				}
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "port");
			if (tmpvalue != null) {
				ibmMQdesc.setPort(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "host-name");
			if (tmpvalue != null) {
				ibmMQdesc.setHostname(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "channel");
			if (tmpvalue != null) {
				ibmMQdesc.setChannel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "temp-model");
			if (tmpvalue != null) {
				ibmMQdesc.setTempmodel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "msg-retention");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("Yes") == 0) {
					tmpvalue = "Yes";
				} else if (tmpvalue.compareToIgnoreCase("No") == 0) {
					tmpvalue = "No";
				}
				ibmMQdesc.setMsgretention(tmpvalue);
			}
		} else if (resourceType == 2 || resourceType == 8) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "port");
			if (tmpvalue != null) {
				ibmMQdesc.setPort(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "host-name");
			if (tmpvalue != null) {
				ibmMQdesc.setHostname(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "channel");
			if (tmpvalue != null) {
				ibmMQdesc.setChannel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "rec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setRecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "sec-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSecexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "send-exit-init");
			if (tmpvalue != null) {
				ibmMQdesc.setSendexitinit(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-pubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerpubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-subq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokersubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccsubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-qmgr");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerqmgr(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-conq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerconq(tmpvalue);
			}
		} else if (resourceType == 3) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "expiry");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("UNLIM") == 0) {
					tmpvalue = "UNLIM";
				}
				ibmMQdesc.setExpiry(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "priority");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("QDEF") == 0) {
					tmpvalue = "QDEF";
				}
				ibmMQdesc.setPriority(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistence");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("APP") == 0) {
					tmpvalue = "APP";
				} else if (tmpvalue.compareToIgnoreCase("QDEF") == 0) {
					tmpvalue = "QDEF";
				} else if (tmpvalue.compareToIgnoreCase("PERS") == 0) {
					tmpvalue = "PERS";
				} else if (tmpvalue.compareToIgnoreCase("NON") == 0) {
					tmpvalue = "NON";
				}
				ibmMQdesc.setPersistence(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "targ-client");
			if (tmpvalue != null) {
				if (tmpvalue.compareToIgnoreCase("JMS") == 0) {
					tmpvalue = "JMS";
				} else if (tmpvalue.compareToIgnoreCase("MQ") == 0) {
					tmpvalue = "MQ";
				}
				ibmMQdesc.setTargclient(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "encoding");
			if (tmpvalue != null) {
				// Only NATIVE is normalised. Any other encoding text, numeric or not, is stored
				// unchanged.
				if (tmpvalue.compareToIgnoreCase("NATIVE") == 0) {
					tmpvalue = "NATIVE";
				}
				ibmMQdesc.setEncoding(tmpvalue);
			}
		} else if (resourceType == 4) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "ccs-id");
			if (tmpvalue != null) {
				ibmMQdesc.setCcsid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-dursubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerdursubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccdsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccdsubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "expiry");
			if (tmpvalue != null) {
				ibmMQdesc.setExpiry(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "priority");
			if (tmpvalue != null) {
				ibmMQdesc.setPriority(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "persistence");
			if (tmpvalue != null) {
				ibmMQdesc.setPersistence(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "targ-client");
			if (tmpvalue != null) {
				ibmMQdesc.setTargclient(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "encoding");
			if (tmpvalue != null) {
				ibmMQdesc.setEncoding(tmpvalue);
			}
		} else if (resourceType == 5) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "temp-model");
			if (tmpvalue != null) {
				ibmMQdesc.setTempmodel(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "msg-retention");
			if (tmpvalue != null) {
				ibmMQdesc.setMsgretention(tmpvalue);
			}
		} else if (resourceType == 6) {
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "description");
			if (tmpvalue != null) {
				ibmMQdesc.setDescription(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "transport");
			if (tmpvalue != null) {
				ibmMQdesc.setTransport(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "client-id");
			if (tmpvalue != null) {
				ibmMQdesc.setClientid(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-pubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerpubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-subq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokersubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-ccsubq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerccsubq(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-qmgr");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerqmgr(tmpvalue);
			}
			tmpvalue = XMLUtil.getSubtreeValue(configTree, "broker-conq");
			if (tmpvalue != null) {
				ibmMQdesc.setBrokerconq(tmpvalue);
			}
		}
		return;
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Boolean값을 얻는다. */
	/* PARAM : ElementName */
	/****************************************************************************/
	private boolean getBooleanValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {

		// The element is required here: a missing element is logged and then thrown as "setting
		// required", which is not the same as a wrong value.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);

		if (ValueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		try {

			// Matching ignores case, so "TRUE", "True" and "true" all give true. Anything else,
			// such as "yes", "1" or "" is rejected.
			if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0 || ValueTemp
					.compareToIgnoreCase(Boolean.FALSE.toString()) == 0) {
				if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
			}

		} catch (Exception e) {
			// This maps any failure inside the try block to the same "wrong type of value" error,
			// so callers see only one failure form.
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Boolean값을 얻는다. */
	/* PARAM : ElementName, Default */
	/****************************************************************************/
	private boolean getBooleanValueOfSubtreeDefault(XMLTree configTree, String ElementName, String Default)
			throws XMLConverterException {

		// Unlike getBooleanValueOfSubtree, a missing element is not logged and the default is used
		// in its place.
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);

		if (ValueTemp == null) {
			ValueTemp = Default;
		}

		// The default goes through the same check as configured text, so a bad default is reported
		// as a wrong value for ElementName. A null default with a missing element causes a
		// NullPointerException in compareToIgnoreCase, and the catch below turns it into "wrong
		// type of value".
		try {

			if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0 || ValueTemp
					.compareToIgnoreCase(Boolean.FALSE.toString()) == 0) {
				if (ValueTemp.compareToIgnoreCase(Boolean.TRUE.toString()) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
			}

		} catch (Exception e) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Long값을 얻는다. */
	/* PARAM : ElementName : tag name. */
	/****************************************************************************/
	private long getLongValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {

		// A missing element is logged and thrown as "setting required"; text that does not parse
		// is logged and thrown as "wrong type of value".
		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		long iValue;

		if (ValueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		try {
			// Long.parseLong accepts only an optional sign followed by decimal digits. " 10",
			// "1.5" and "9223372036854775808" all fail, while "-42" and "+42" parse.
			iValue = Long.parseLong(ValueTemp);
		} catch (NumberFormatException nfe) {
			Logger.log(5100, new String[] {ElementName, "wrong type of value"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return iValue;
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 Long값을 얻는다. */
	/* PARAM : ElementName : tag name. DefaultValue : value used when the tag is missing. */
	/****************************************************************************/
	private long getLongValueOfSubtreeDefault(XMLTree configTree, String ElementName, String DefaultValue)
			throws XMLConverterException {

		String ValueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		long iValue;

		if (ValueTemp == null) {
			ValueTemp = DefaultValue;
		}
		try {
			// The default is parsed exactly like configured text and nothing is logged on failure.
			// A null default with a missing element makes parseLong throw NumberFormatException,
			// which is reported as a wrong value for ElementName.
			iValue = Long.parseLong(ValueTemp);
		} catch (NumberFormatException nfe) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return iValue;
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 integer값을 얻는다. */
	/* PARAM : ElementName, defaultValue */
	/****************************************************************************/
	private int getIntValueOfSubtreeDefault(XMLTree configTree, String ElementName, String defaultValue)
			throws XMLConverterException {
		String valueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		int returnValue;

		if (valueTemp == null) {
			valueTemp = defaultValue;
		}

		try {
			// The value must fit the int range -2147483648 to 2147483647, so "3000000000" is
			// rejected here even though getLongValueOfSubtreeDefault would accept it. A null
			// default with a missing element also ends here as "wrong type of value".
			returnValue = Integer.parseInt(valueTemp);
		} catch (NumberFormatException nfe) {
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return returnValue;
	}

	/****************************************************************************/
	/* DESCRIPTION : XML subtree에서 ElementName에 해당하는 integer값을 얻는다. */
	/* PARAM : ElementName */
	/****************************************************************************/
	private int getIntValueOfSubtree(XMLTree configTree, String ElementName) throws XMLConverterException {
		// This is the int form of getLongValueOfSubtree. It gives the same two errors with the
		// same logging, but it is limited to the int range.
		String valueTemp = XMLUtil.getSubtreeValue(configTree, ElementName);
		int returnValue;

		if (valueTemp == null) {
			Logger.log(5100, new String[] {ElementName, "setting required"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "setting required"});
		}
		try {
			returnValue = Integer.parseInt(valueTemp);
		} catch (NumberFormatException nfe) {
			Logger.log(5100, new String[] {ElementName, "wrong type of value"},
					3);
			throw new XMLConverterException(5100, new String[] {ElementName, "wrong type of value"});
		}

		return returnValue;
	}
}
