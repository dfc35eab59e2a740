/*
 * Implements txlist, which prints in-flight, in-doubt and retrying transaction details from the
 * JTA resource MBean of one container (-con) or of each container in the map cached by TMGroup.
 * run picks the MBean map, stores the output stream in a field, builds a repeater from the -i, -k
 * and -l options, then prints every container once per repeater pass. Each pass shows the sections
 * chosen by -inflight, -indoubt and -retrying, or all three when none is set. Xids are rendered as
 * hex strings, and a missing Xid prints as empty text.
 */
package jeus.util.console.command;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.xa.Xid;

import jeus.management.j2ee.JTAResourceMBean;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.util.XidToString;
import jeus.util.console.ArgumentedOption;
import jeus.util.console.CountRepeater;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.OnceRepeater;
import jeus.util.console.Option;
import jeus.util.console.Repeater;
import jeus.util.console.TimeRepeater;
import jeus.util.console.group.TMGroup;

public class TXListCommand extends JeusMBeanCommand {
    /**
     * Stream shared with the helper methods and handed to the repeaters; run assigns it before
     * selectRepeater because the count and time repeaters are built with it.
     */
    private PrintStream out;

    //-con
    private ArgumentedOption conOption = new ArgumentedOption("con", "container_name", "container where transaction manager is located",
            "use container.name property or apply to all containers");

    //-inflight
    private Option inflight = new Option("inflight", "inflight state transaction information");
    //-indoubt
    private Option indoubt = new Option("indoubt", "indoubt state transaction information");
    //-retrying
    private Option retrying = new Option("retrying", "retrying state transaction information");

    //repeat option apply
    private ArgumentedOption repeatInterval = new ArgumentedOption("i", "sec", "set the interval of monitoring");
    private ArgumentedOption repeatCount = new ArgumentedOption("k", "number", "set the repeat count");
    private ArgumentedOption repeatTime = new ArgumentedOption("l", "sec", "set the repeat time");
    /**
     * selectRepeater rebuilds and resets this on each run, so settings from an earlier run do not
     * carry over.
     */
    private Repeater repeater;

    public TXListCommand() {
        super("txlist", "report various kinds of transactions");
        registerArgument(conOption);

        registerArgument(inflight);
        registerArgument(indoubt);
        registerArgument(retrying);

        registerArgument(repeatInterval);
        registerArgument(repeatCount);
        registerArgument(repeatTime);
    }

    public void run(PrintStream out) throws Exception {
        HashMap<String, JTAResourceMBean> jtaResourceMBeans = null;
        if (conOption.isSet()) {
            JTAResourceMBean jtaResourceMBean = null;
            String containerName = null;
            // Any failure resolving the named container's JTA MBean is reported as that container
            // being down or not created, and the command ends.
            try {
                containerName = conOption.getValue();
                jtaResourceMBean = getJTAResource(containerName);
            } catch (Exception e) {
                out.println("[" + containerName + "] container is downed or not created.");
                out.println("");
                return;
            }

            jtaResourceMBeans = new HashMap<String, JTAResourceMBean>();
            jtaResourceMBeans.put(containerName, jtaResourceMBean);
        } else {
            // Without -con the TMGroup cache is used; when it is null or empty the command throws
            // instead of printing.
            jtaResourceMBeans = TMGroup.getCachedJTAResourceMBeanMap();
        }

        if (jtaResourceMBeans != null && !jtaResourceMBeans.isEmpty()) {
            this.out = out;

            selectRepeater();

            // The repeater decides how many passes run and any wait between them; each pass prints
            // every container in the map's iteration order.
            while (repeater.isRepeatable()) {
                JTAResourceMBean jtaResourceMBean = null;
                String containerName = null;
                for (Map.Entry<String, JTAResourceMBean> jtaResourceMBeanPerContainer : jtaResourceMBeans.entrySet()){
                    jtaResourceMBean = jtaResourceMBeanPerContainer.getValue();
                    containerName = jtaResourceMBeanPerContainer.getKey();

                    execTransactionListCommand(containerName, jtaResourceMBean);
                }
            }
        } else {
            throw new JeusImproperCommanderException("There is no running transaction manager.");
        }

    }

    private void selectRepeater(){
        int interval = 0;
        int time = 0;
        int count = 0;

        // A value that is not an integer makes parseInt throw NumberFormatException, which leaves
        // run before anything is printed.
        if (repeatInterval.getValue() != null){
            interval = Integer.parseInt(repeatInterval.getValue());
        }
        if (repeatTime.getValue() != null){
            time = Integer.parseInt(repeatTime.getValue());
        }
        if (repeatCount.getValue() != null){
            count = Integer.parseInt(repeatCount.getValue());
        }

        // Repeating needs an interval above zero, and count then wins over time. For example, -i 5
        // -k 3 builds CountRepeater(3, 5, out), -i 5 -l 60 builds TimeRepeater(60, 5, out), and -k
        // 3 alone or -i 5 alone builds a OnceRepeater.
        if (interval > 0){
            if (count > 0){
                repeater = new CountRepeater(count, interval, out);
            }else if (time > 0){
                repeater = new TimeRepeater(time, interval, out);
            }else{
                repeater = new OnceRepeater();
            }
        }else{
            repeater = new OnceRepeater();
        }

        // Reset happens before the loop in run first asks isRepeatable.
        repeater.reset();
    }

    private void execTransactionListCommand(String containerName, JTAResourceMBean jtaResourceMBean) throws Exception {
        //define all
        boolean all = false;
        // Setting none of the three section flags means all sections; setting any subset prints
        // only those, always in the order in-flight, in-doubt, retrying.
        if (!inflight.isSet() && !indoubt.isSet() && !retrying.isSet()) {
            all = true;
        }

        out.println("< ContainerName : " + containerName + " >");

        if (all || inflight.isSet()) {
            statInflight(jtaResourceMBean);
        }
        if (all || indoubt.isSet()) {
            statIndoubt(jtaResourceMBean);
        }
        if (all || retrying.isSet()) {
            statRetrying(jtaResourceMBean);
        }
    }

    private void statInflight(JTAResourceMBean jtaResourceMBean) {
        out.println("* in-flight transaction information *");

        // A null or empty array prints "no information" under the heading instead of an empty
        // section.
        TransactionInfo[] infos = jtaResourceMBean.getTransactionInfos();

        if (infos == null || infos.length == 0) {
            out.println("no information");
            return;
        }

        for (int i = 0; i < infos.length; i++) {
            Xid xid = infos[i].getXid();
            String xidString = "";
            if (xid != null) {
                xidString = XidToString.getXidHexString(xid);
            }

            Xid externalXid = infos[i].getExternalXid();
            String externalXidString = "";
            if (externalXid != null) {
                externalXidString = XidToString.getXidHexString(externalXid);
            }

            // Resource names are joined with commas and no trailing comma, so ["r1", "r2"] gives
            // "r1,r2"; a null array leaves the field empty.
            String[] xaResources = infos[i].getXaResources();
            String xaResourcesInfo = "";
            if (xaResources != null) {
                for (int j = 0; j < xaResources.length; j++) {
                    xaResourcesInfo += xaResources[j];
                    if (j != xaResources.length - 1) {
                        xaResourcesInfo += ",";
                    }
                }
            }

            // One line per transaction, with fields separated by four spaces and timeout and
            // elapsed time in milliseconds, followed by a blank line.
            out.println("    "
                    + "XID:" + xidString
                    + "    coordinator:" + infos[i].getCoordinator()
                    + "    externalXID:" + externalXidString
                    + "    status:" + infos[i].getStatus()
                    + "    timeout:" + infos[i].getTimeout() + "(ms)"
                    + "    elapse:" + infos[i].getElapseSinceBegin() + "(ms)"
                    + "    XAResources:" + xaResourcesInfo
            );
            out.println("");
        }
    }

    private void statIndoubt(JTAResourceMBean jtaResourceMBean) {
        out.println("* in-doubt transaction information *");

        IncompletedTransactionInfo[] infos = jtaResourceMBean.getIncompletedTransactionInfos();

        if (infos == null || infos.length == 0) {
            out.println("no information");
            return;
        }

        for (int i = 0; i < infos.length; i++) {
            Xid xid = infos[i].getXid();
            String xidString = "";
            if (xid != null) {
                xidString = XidToString.getXidHexString(xid);
            }

            Xid externalXid = infos[i].getExternalXid();
            String externalXidString = "";
            if (externalXid != null) {
                externalXidString = XidToString.getXidHexString(externalXid);
            }

            // Child Xids are converted to hex one by one and joined with commas, in the same way
            // as the in-flight resource names.
            Xid[] childXids = infos[i].getChildXids();
            String childXidsInfo = "";
            if (childXids != null) {
                for (int j = 0; j < childXids.length; j++) {
                    childXidsInfo += XidToString.getXidHexString(childXids[j]);
                    if (j != childXids.length - 1) {
                        childXidsInfo += ",";
                    }
                }
            }

            out.println("    "
                    + "XID:" + xidString
                    + "    coordinator:" + infos[i].getCoordinator()
                    + "    externalXID:" + externalXidString
                    + "    status:" + infos[i].getStatus()
                    + "    decision:" + infos[i].getDecision()
                    + "    sub-XID:" + childXidsInfo

            );
            out.println("");
        }
    }

    private void statRetrying(JTAResourceMBean jtaResourceMBean) {
        out.println("* retrying transaction information *");

        // Each retrying entry is one XA resource with its own Xid, name, fail count, status and
        // decision.
        XAResourceInfo[] infos = jtaResourceMBean.getRetryingXAResourceInfos();

        if (infos == null || infos.length == 0) {
            out.println("no information");
            return;
        }

        for (int i = 0; i < infos.length; i++) {
            Xid xid = infos[i].getXid();
            String xidString = "";
            if (xid != null) {
                xidString = XidToString.getXidHexString(xid);
            }

            out.println("    "
                    + "XID:" + xidString
                    + "    name:" + infos[i].getName()
                    + "    failcount:" + infos[i].getFailCount()
                    + "    status:" + infos[i].getStatus()
                    + "    decision:" + infos[i].getDecision()
            );
            out.println("");
        }
    }
}
