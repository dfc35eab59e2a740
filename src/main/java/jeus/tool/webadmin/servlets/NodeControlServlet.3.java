package jeus.tool.webadmin.servlets;

import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.XMLConverterException;

public class NodeControlServlet extends HttpServlet {

	// system config
	JeusSystemConfig systemConfig = null;

	/**
	 * Applies the "command" parameter (add, modify or delete) to the external source list and then
	 * saves the system configuration. Returns null on success or an error message otherwise.
	 * Malformed numeric parameters throw rather than return a message.
	 */
	public String handleExtSource(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String errorMessage = null;

		String command = req.getParameter("command");
		String row = req.getParameter("row");

		String extsource = req.getParameter("extsource");
		String extType = req.getParameter("extType");
		String export_name = req.getParameter("export_name");
		String description = req.getParameter("description");
		String transport = req.getParameter("transport");
		String clientid = req.getParameter("clientid");
		String qmanager = req.getParameter("qmanager");
		String hostname = req.getParameter("hostname");
		String channel = req.getParameter("channel");
		String ccsid = req.getParameter("ccsid");
		String recexit = req.getParameter("recexit");
		String recexitinit = req.getParameter("recexitinit");
		String secexit = req.getParameter("secexit");
		String secexitinit = req.getParameter("secexitinit");
		String sendexit = req.getParameter("sendexit");
		String sendexitinit = req.getParameter("sendexitinit");
		String tempmodel = req.getParameter("tempmodel");
		String msgretention = req.getParameter("msgretention");
		String brokerpubq = req.getParameter("brokerpubq");
		String brokersubq = req.getParameter("brokersubq");
		String brokerdursubq = req.getParameter("brokerdursubq");
		String brokerccsubq = req.getParameter("brokerccsubq");
		String brokerccdsubq = req.getParameter("brokerccdsubq");
		String brokerqmgr = req.getParameter("brokerqmgr");
		String brokerconq = req.getParameter("brokerconq");
		String expiry = req.getParameter("expiry");
		String priority = req.getParameter("priority");
		String persistence = req.getParameter("persistence");
		String targclient = req.getParameter("targclient");
		String encoding = req.getParameter("encoding");
		String queue = req.getParameter("queue");
		String topic = req.getParameter("topic");

		String backup_host_name = req.getParameter("backup_host_name");
		String prefetch_count = req.getParameter("prefetch_count");
		String prefetch_threshold = req.getParameter("prefetch_threshold");
		String selector_broker = req.getParameter("selector_broker");
		String broker_host_name = req.getParameter("broker_host_name");
		String broker_port = req.getParameter("broker_port");
		String broker_protocol = req.getParameter("broker_protocol");
		String client_id = req.getParameter("client_id");
		String connect_id = req.getParameter("connect_id");
		String connect_url = req.getParameter("connect_url");
		String default_password = req.getParameter("default_password");
		String default_user = req.getParameter("default_user");
		String load_balance = req.getParameter("load_balance");
		String monitor_interval = req.getParameter("monitor_interval");
		String persistent_delivery = req.getParameter("persistent_delivery");
		String sequential = req.getParameter("sequential");

		String userName = req.getParameter("userName");
		String userPassword = req.getParameter("userPassword");
		String domainName = req.getParameter("domainName");
		String domainPassword = req.getParameter("domainPassword");
		
		int backup_port = 0;
		int min_pool_size = 0;
		int max_pool_size = 0;
		int increasing_step = 0;
		long resizing_period = 0;
		boolean waiting = false;
		long waiting_time = 0;
		int service_TO = 0;
		int tx_TO = 0;
		int tx_block_TO = 0;
		int connection_TO = 0;

		String port = req.getParameter("port");

		// The position of each name fixes the resource type number assigned when an entry is
		// added.
		String[] extTypeNames = new String[] { "qcf", "tcf", "q", "t", "xaqcf", "xatcf", "localxaqcf", "localxatcf" };
		String[] extSonicTypeNames = new String[] { "sonic_qcf", "sonic_tcf", "sonic_q", "sonic_t", "sonic_xaqcf",
		        "sonic_xatcf", "sonic_localxaqcf", "sonic_localxatcf" };

		// An absent parameter keeps the zero or false default below. An empty or non-numeric value
		// makes parseInt or parseLong throw NumberFormatException out of this method instead of
		// returning a message.
		if (req.getParameter("service_TO") != null)
			service_TO = Integer.parseInt(req.getParameter("service_TO"));
		if (req.getParameter("tx_TO") != null)
			tx_TO = Integer.parseInt(req.getParameter("tx_TO"));
		if (req.getParameter("tx_block_TO") != null)
			tx_block_TO = Integer.parseInt(req.getParameter("tx_block_TO"));
		if (req.getParameter("connection_TO") != null)
			connection_TO = Integer.parseInt(req.getParameter("connection_TO"));
		if (req.getParameter("backup_port") != null)
			backup_port = Integer.parseInt(req.getParameter("backup_port"));
		if (req.getParameter("increasing_step") != null)
			increasing_step = Integer.parseInt(req.getParameter("increasing_step"));
		// Boolean.valueOf yields true only for "true" in any case; every other value gives false.
		if (req.getParameter("wait_free_connection") != null)
			waiting = Boolean.valueOf(req.getParameter("wait_free_connection")).booleanValue();
		if (req.getParameter("waiting_time") != null)
			waiting_time = Long.parseLong(req.getParameter("waiting_time"));
		if (req.getParameter("max_pool_size") != null)
			max_pool_size = Integer.parseInt(req.getParameter("max_pool_size"));
		if (req.getParameter("min_pool_size") != null)
			min_pool_size = Integer.parseInt(req.getParameter("min_pool_size"));
		if (req.getParameter("resizing_period") != null)
			resizing_period = Long.parseLong(req.getParameter("resizing_period"));

		// fall back to the row number passed as a request attribute
		if (row == null)
			row = (String) req.getAttribute("row");

		// 1. LoadSystemConfig
		errorMessage = loadSystemConfig();
		// loadSystemConfig must succeed before systemConfig is read below. Its non-null result is
		// an error message, which is passed straight back to the caller.
		if (errorMessage != null)
			return errorMessage;

		if (command == null) {
			errorMessage = "command is null";
			return errorMessage;
		}

		// get old external source
		Vector extSources = systemConfig.getExtSources();
		// A missing list is replaced by an empty one, so the first add on a config with no
		// external sources still works.
		if (extSources == null)
			extSources = new Vector();

		// The duplicate check runs before the type check and compares export names exactly, case
		// included. Only Tmax and IBM MQ entries are compared, so an existing Sonic entry never
		// blocks an add.
		if (command.equals("add")) {
			// TMAX and IBMMQJMS Can't allow duplicated export name
			// 2. if Command is add
			// check the extSouces that has the same export name
			for (int i = 0; i < extSources.size(); i++) {
				if (extSources.get(i) instanceof TmaxDescriptor) {
					TmaxDescriptor tmaxDesc = (TmaxDescriptor) extSources.get(i);
					if (tmaxDesc.getExportName().equals(export_name)) {
						errorMessage = new StringBuffer().append("Command[add extSources] is failed : extSources")
						        .append(export_name).append(" already exists").toString();
						return errorMessage;
					}
				} else if (extSources.get(i) instanceof IBMMQJMSDescriptor) {
					IBMMQJMSDescriptor ibmmqjmsdDesc = (IBMMQJMSDescriptor) extSources.get(i);

					if (ibmmqjmsdDesc.getExportName().equals(export_name)) {
						errorMessage = new StringBuffer().append("Command[add extSources] is failed : extSources")
						        .append(export_name).append(" already exists").toString();
						return errorMessage;
					}
				}

			}// for

			// when adding new extSource
			if (extType == null) {
				errorMessage = "Command[add extSources] is failed : extSources type must be set";
				return errorMessage;
			} else if (extType.equals("tmax")) {
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : TMAX Export Name must be specified.";
					return errorMessage;
				} else if (hostname.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Hostname be specified.";
					return errorMessage;
				} else if (Integer.parseInt(port) < 0) {
					errorMessage = "Command[add EXTSource] is failed : Invaild Port number.";
					return errorMessage;
				}

				TmaxDescriptor tmaxDesc = new TmaxDescriptor();
				tmaxDesc.setExportName(export_name);
				tmaxDesc.setHostName(hostname);
				tmaxDesc.setPort(Integer.parseInt(port));
				tmaxDesc.setBackupHostName(backup_host_name);
				tmaxDesc.setBackupPort(backup_port);
				tmaxDesc.setMin(min_pool_size);
				tmaxDesc.setMax(max_pool_size);
				tmaxDesc.setStep(increasing_step);
				tmaxDesc.setResizingPeriod(resizing_period);
				tmaxDesc.setWaiting(waiting);
				tmaxDesc.setWaitingTime(waiting_time);
				tmaxDesc.setTransactionTimeout(tx_TO);
				tmaxDesc.setTxBlockTimeout(tx_block_TO);
				tmaxDesc.setConnectionTimeout(connection_TO);
				tmaxDesc.setServiceTimeout(service_TO);
				tmaxDesc.setUserName(userName);
				tmaxDesc.setUserPasswd(userPassword);
				tmaxDesc.setDomainName(domainName);
				tmaxDesc.setDomainPasswd(domainPassword);

				// add tmaxDesc to extSource
				extSources.addElement(tmaxDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}

			// The three type blocks are separate ifs rather than an else chain. A type matches at
			// most one of them, and a type that matches none adds nothing but still falls through
			// to the save.
			if (extType.startsWith("sonic_")) {
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Export Name must be specified.";
					return errorMessage;
				}

				SonicMQJMSDescriptor sonicDesc = new SonicMQJMSDescriptor();
				// resource types are numbered from 1 in the order of the type names
				for (int j = 0; j < extSonicTypeNames.length; j++) {
					if (extType.equals(extSonicTypeNames[j]))
						sonicDesc.setResourceType((j + 1));
				}

				sonicDesc.setExportName(export_name);
				sonicDesc.setQueueName(queue);
				sonicDesc.setTopicName(topic);
				sonicDesc.setPrefetchCount(prefetch_count);
				sonicDesc.setPrefetchThreshold(prefetch_threshold);
				sonicDesc.setSelectorAtBroker(selector_broker);
				sonicDesc.setBrokerHostName(broker_host_name);
				sonicDesc.setBrokerPort(broker_port);
				sonicDesc.setBrokerProtocol(broker_protocol);
				sonicDesc.setClientID(client_id);
				sonicDesc.setConnectID(connect_id);
				sonicDesc.setConnectionURLs(connect_url);
				sonicDesc.setDefaultPassword(default_password);
				sonicDesc.setDefaultUser(default_user);
				sonicDesc.setLoadBalancing(load_balance);
				sonicDesc.setMonitorInterval(monitor_interval);
				sonicDesc.setPersistentDelivery(persistent_delivery);
				sonicDesc.setSequential(sequential);

				// add SonicMQDescriptor to extSource
				extSources.addElement(sonicDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}

			if (extType.equals("qcf") || extType.equals("tcf") || extType.equals("q") || extType.equals("t")
			        || extType.equals("xaqcf") || extType.equals("xatcf") || extType.equals("localxaqcf")
			        || extType.equals("localxatcf")) {

				// IBM check
				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : IBM Export Name must be specified.";
					return errorMessage;
				} else if (!(extType.equals("t")) && qmanager.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Qmanager must be specified.";
					return errorMessage;
				} else if ((extType.equals("t")) && topic.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Topic must be specified.";
					return errorMessage;
				} else if ((extType.equals("q")) && queue.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Queue must be specified.";
					return errorMessage;
				}

				IBMMQJMSDescriptor ibmmqjmsdDesc = new IBMMQJMSDescriptor();
				// Resource types are numbered from 1 in the order of extTypeNames, so "qcf"
				// becomes 1 and "localxatcf" becomes 8. This list must stay in step with the type
				// test above, or setResourceType is skipped.
				for (int j = 0; j < extTypeNames.length; j++) {
					if (extType.equals(extTypeNames[j]))
						ibmmqjmsdDesc.setResourceType((j + 1));
				}

				ibmmqjmsdDesc.setExportName(export_name);
				ibmmqjmsdDesc.setDescription(description);
				ibmmqjmsdDesc.setTransport(transport);
				ibmmqjmsdDesc.setClientid(clientid);
				ibmmqjmsdDesc.setQmanager(qmanager);
				// For IBM MQ the port is stored as the raw string and is never parsed, so no port
				// check applies here.
				ibmmqjmsdDesc.setPort(port);
				ibmmqjmsdDesc.setHostname(hostname);
				ibmmqjmsdDesc.setChannel(channel);
				ibmmqjmsdDesc.setCcsid(ccsid);
				ibmmqjmsdDesc.setRecexit(recexit);
				ibmmqjmsdDesc.setRecexitinit(recexitinit);
				ibmmqjmsdDesc.setSecexit(secexit);
				ibmmqjmsdDesc.setSecexitinit(secexitinit);
				ibmmqjmsdDesc.setSendexit(sendexit);
				ibmmqjmsdDesc.setSendexitinit(sendexitinit);
				ibmmqjmsdDesc.setTempmodel(tempmodel);
				ibmmqjmsdDesc.setMsgretention(msgretention);
				ibmmqjmsdDesc.setBrokerpubq(brokerpubq);
				ibmmqjmsdDesc.setBrokersubq(brokersubq);
				ibmmqjmsdDesc.setBrokerdursubq(brokerdursubq);
				ibmmqjmsdDesc.setBrokerccsubq(brokerccsubq);
				ibmmqjmsdDesc.setBrokerccdsubq(brokerccdsubq);
				ibmmqjmsdDesc.setBrokerqmgr(brokerqmgr);
				ibmmqjmsdDesc.setBrokerconq(brokerconq);
				ibmmqjmsdDesc.setExpiry(expiry);
				ibmmqjmsdDesc.setPriority(priority);
				ibmmqjmsdDesc.setPersistence(persistence);
				ibmmqjmsdDesc.setTargclient(targclient);
				ibmmqjmsdDesc.setEncoding(encoding);
				ibmmqjmsdDesc.setQueue(queue);
				ibmmqjmsdDesc.setTopic(topic);

				// add IBMMQMDesc to extSource
				extSources.addElement(ibmmqjmsdDesc);

				// set ext soruces
				systemConfig.setExtSources(extSources);
			}
		} // if ( command.equals("add") )
		else if (command.equals("modify")) {
			// modify
			int rowNum = Integer.parseInt(row);

			// Valid rows are 0 to size - 1, so an empty list rejects every row.
			if (rowNum < 0 || rowNum >= extSources.size() || rowNum >= extSources.size()) {
				errorMessage = new StringBuffer().append(" external Source row number ( ").append(row).append(
				        " )is not appropriate").toString();
				return errorMessage;
			}

			// Modify changes the descriptor in place and, unlike add, never calls setExtSources.
			if (extSources.elementAt(rowNum) == null) {
				errorMessage = new StringBuffer().append("Command[modify extSource(").append(extsource).append(
				        ")] is failed. extSource does not exist.").toString();
				return errorMessage;
			}

			// TMAX MODIFY
			if (extSources.elementAt(rowNum) instanceof TmaxDescriptor) {
				TmaxDescriptor tmaxDesc = (TmaxDescriptor) extSources.elementAt(rowNum);

				if (export_name.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : TMAX Export Name must be specified.";
					return errorMessage;
				} else if (hostname.equals("")) {
					errorMessage = "Command[add EXTSource] is failed : Hostname be specified.";
					return errorMessage;
				} else if (Integer.parseInt(port) < 0) {
					errorMessage = "Command[add EXTSource] is failed : Invaild Port number.";
					return errorMessage;
				}

				tmaxDesc.setExportName(export_name);
				tmaxDesc.setHostName(hostname);
				tmaxDesc.setPort(Integer.parseInt(port));
				tmaxDesc.setBackupHostName(backup_host_name);
				tmaxDesc.setBackupPort(backup_port);
				tmaxDesc.setMin(min_pool_size);
				tmaxDesc.setMax(max_pool_size);
				tmaxDesc.setStep(increasing_step);
				tmaxDesc.setResizingPeriod(resizing_period);
				tmaxDesc.setWaiting(waiting);
				tmaxDesc.setWaitingTime(waiting_time);
				tmaxDesc.setTransactionTimeout(tx_TO);
				tmaxDesc.setTxBlockTimeout(tx_block_TO);
				tmaxDesc.setConnectionTimeout(connection_TO);
				tmaxDesc.setServiceTimeout(service_TO);
				tmaxDesc.setUserName(userName);
				tmaxDesc.setUserPasswd(userPassword);
				tmaxDesc.setDomainName(domainName);
				tmaxDesc.setDomainPasswd(domainPassword);
				
			}
			
			// Sonic and IBM MQ modify apply no checks. Every field is overwritten, and a parameter
			// missing from the request sets that field to null.
			if (extSources.elementAt(rowNum) instanceof SonicMQJMSDescriptor) {
				SonicMQJMSDescriptor sonicDesc = (SonicMQJMSDescriptor) extSources.elementAt(rowNum);

				sonicDesc.setExportName(export_name);
				sonicDesc.setQueueName(queue);
				sonicDesc.setTopicName(topic);
				sonicDesc.setPrefetchCount(prefetch_count);
				sonicDesc.setPrefetchThreshold(prefetch_threshold);
				sonicDesc.setSelectorAtBroker(selector_broker);
				sonicDesc.setBrokerHostName(broker_host_name);
				sonicDesc.setBrokerPort(broker_port);
				sonicDesc.setBrokerProtocol(broker_protocol);
				sonicDesc.setClientID(client_id);
				sonicDesc.setConnectID(connect_id);
				sonicDesc.setConnectionURLs(connect_url);
				sonicDesc.setDefaultPassword(default_password);
				sonicDesc.setDefaultUser(default_user);
				sonicDesc.setLoadBalancing(load_balance);
				sonicDesc.setMonitorInterval(monitor_interval);
				sonicDesc.setPersistentDelivery(persistent_delivery);
				sonicDesc.setSequential(sequential);
			}

			// IBM MODIFY
			if (extSources.elementAt(rowNum) instanceof IBMMQJMSDescriptor) {
				IBMMQJMSDescriptor ibmmqjmsdDesc = (IBMMQJMSDescriptor) extSources.elementAt(rowNum);

				ibmmqjmsdDesc.setExportName(export_name);
				ibmmqjmsdDesc.setDescription(description);
				ibmmqjmsdDesc.setTransport(transport);
				ibmmqjmsdDesc.setClientid(clientid);
				ibmmqjmsdDesc.setQmanager(qmanager);
				ibmmqjmsdDesc.setPort(port);
				ibmmqjmsdDesc.setHostname(hostname);
				ibmmqjmsdDesc.setChannel(channel);
				ibmmqjmsdDesc.setCcsid(ccsid);
				ibmmqjmsdDesc.setRecexit(recexit);
				ibmmqjmsdDesc.setRecexitinit(recexitinit);
				ibmmqjmsdDesc.setSecexit(secexit);
				ibmmqjmsdDesc.setSecexitinit(secexitinit);
				ibmmqjmsdDesc.setSendexit(sendexit);
				ibmmqjmsdDesc.setSendexitinit(sendexitinit);
				ibmmqjmsdDesc.setTempmodel(tempmodel);
				ibmmqjmsdDesc.setMsgretention(msgretention);
				ibmmqjmsdDesc.setBrokerpubq(brokerpubq);
				ibmmqjmsdDesc.setBrokersubq(brokersubq);
				ibmmqjmsdDesc.setBrokerdursubq(brokerdursubq);
				ibmmqjmsdDesc.setBrokerccsubq(brokerccsubq);
				ibmmqjmsdDesc.setBrokerccdsubq(brokerccdsubq);
				ibmmqjmsdDesc.setBrokerqmgr(brokerqmgr);
				ibmmqjmsdDesc.setBrokerconq(brokerconq);
				ibmmqjmsdDesc.setExpiry(expiry);
				ibmmqjmsdDesc.setPriority(priority);
				ibmmqjmsdDesc.setPersistence(persistence);
				ibmmqjmsdDesc.setTargclient(targclient);
				ibmmqjmsdDesc.setEncoding(encoding);
				ibmmqjmsdDesc.setQueue(queue);
				ibmmqjmsdDesc.setTopic(topic);
			}
		} // command = modify
		else if (command.equals("delete")) {
			// Valid rows are 0 to size - 1, so an empty list rejects every row.
			int rowNum = Integer.parseInt(row);

			if (rowNum < 0 || rowNum >= extSources.size() || rowNum >= extSources.size()) {
				errorMessage = new StringBuffer().append(" EXT Source row number ( ").append(row).append(
				        " )is not appropriate").toString();
				return errorMessage;
			}

			// remove extSource
			extSources.removeElementAt(rowNum);
		}

		// Every error path above has already returned, so errorMessage is always null here. The
		// save therefore runs for any command, including one that is not add, modify or delete,
		// which leaves the list unchanged.
		if (errorMessage == null) {
			// save the system configuration
			try {
				// This only prints; the save is still attempted.
				if (systemConfig == null)
					System.out.println("system config is null");
				saveJeusSystemConfig(systemConfig);
			} catch (XMLConverterException e) {
				// The exception's parameter is used as the message text, so it is expected to be a
				// String.
				errorMessage = (String) e.getParameter();
			} catch (Exception e) {
				errorMessage = new StringBuffer().append("can't save JEUS System Configuration file : ").append(
				        e.getMessage()).toString();
				e.printStackTrace();
			}
		}

		// null means the change was saved.
		return errorMessage;
	}// handleExtSource

}
