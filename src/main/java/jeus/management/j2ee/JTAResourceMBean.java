/*
 * Defines the management interface of the server's transaction manager, with the meaning of each
 * attribute and parameter given in Korean in @Description annotations. It has three groups. The
 * getter and setter pairs read and write phase timeouts in milliseconds. Operations keyed by Xid
 * settle in-doubt global transactions by hand, and resync operations run recovery on a resource
 * found by type and export name. Read-only arrays report active, incomplete and
 * background-retrying transactions.
 */
package jeus.management.j2ee;

import java.rmi.RemoteException;

import jeus.management.Description;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.TMException;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.IncompletedTx;
import jeus.management.j2ee.transaction.ReferenceInfo;

@Description("Java Transaction API 리소스를 나타내며, 서버에서 제공하는 트랜잭션 매니저에 해당한다.")
public interface JTAResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	/**
     * The J2EE Type of this managed object is:
     * <tt>JTAResource</tt>
     */
	String J2EE_TYPE = "JTAResource";

	/**
	 * Values for the type argument of resyncXAResource: TYPE_SQL and TYPE_JMS go to the
	 * two-argument form, and TYPE_CONNECTOR goes to the form that also takes a module name.
	 */
	int TYPE_SQL = 1;
	int TYPE_JMS = 2;
	int TYPE_CONNECTOR = 3;

	/**
	 * Standard MBean introspection takes attribute names from the text after get or set, so this
	 * pair forms one writable attribute named activeTimeout; the pairs below work the same way.
	 */
	@Description("글로벌 트랜잭션의 전체 타임아웃")
	public long getactiveTimeout();

	@Description("글로벌 트랜잭션의 전체 타임아웃")
	public void setactiveTimeout(
			@Description("active 타임아웃의 설정 값. 단위는 ms이다.") long timeout);

	@Description("글로벌 트랜잭션의 prepare 타임아웃")
	public long getprepareTimeout();

	@Description("글로벌 트랜잭션의 prepare 타임아웃")
	public void setprepareTimeout(
			@Description("prepare 타임아웃의 설정 값. 단위는 ms이다.") long timeout);

	@Description("글로벌 트랜잭션의 prepared 타임아웃")
	public long getpreparedTimeout();

	@Description("글로벌 트랜잭션의 prepared 타임아웃")
	public void setpreparedTimeout(
			@Description("prepared 타임아웃의 설정 값. 단위는 ms이다.") long timeout);

	@Description("글로벌 트랜잭션의 commit 타임아웃")
	public long getcommitTimeout();

	@Description("글로벌 트랜잭션의 commit 타임아웃")
	public void setcommitTimeout(
			@Description("commit 타임아웃의 설정 값. 단위는 ms이다.") long timeout);

	@Description("트랜잭션의 recovery 타임아웃")
    public long getrecoveryTimeout();
    
    @Description("트랜잭션의 recovery 타임아웃")
    public void setrecoveryTimeout(
            @Description("recovery 타임아웃의 설정 값. 단위는 ms이다.")
            long timeout);
    
	/**
	 * Its description says this timeout is no longer used, so other timeouts should be changed
	 * instead of this one.
	 */
	@Description("더이상 uncompleted 타임아웃은 사용되지 않는다.")
	public long getuncompletedTimeout();

	@Description("더이상 uncompleted 타임아웃은 사용되지 않는다.")
	public void setuncompletedTimeout(long timeout);

	/**
	 * Runs recovery only on the XA data source or JMS resource registered under exportName; a
	 * connector also needs its module name, so it uses the overload below.
	 */
	@Description("XADataSource나 JMS Resource 중 해당 export name으로 등록되어 있는 리소스에 대해 recover를 수행한다.")
	public void resyncXAResource(
			@Description("recovery를 수행하고자 하는 리소스에 대한 타입") int type, 
			@Description("recovery를 수행하고자 하는 리소스에 대한 export name") String exportName) throws RemoteException;
	
	@Description("JEUS Connector를 recover할때 사용한다.")
	public void resyncXAResource(
			@Description("TYPE_CONNECTOR의 값") int type,
			@Description("Connector의 export name") String exportName,
			@Description("Connector의 module name") String moduleName) throws RemoteException;

	
	/**
	 * Commits a single branch by its Xid regardless of what the external coordinator decides, so
	 * other branches of the same global transaction may end up rolled back.
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 commit을 수행한다." +
				"해당 글로벌 트랜잭션에 대한 xid를 기반으로 commit을 수행하며, " +
				"이 작업은 글로벌 트랜잭션의 consistency를 깨 수 있으므로 신중히 결정되어야 한다." +
				"보통 in-doubt(의심스러운) 트랜잭션에 대해 후 처리를 수동으로 하기 위해 사용된다.")
	public void commit(
			@Description("수동으로 commit을 하고자 하는 글로벌 트랜잭션의 xid") Xid xid) throws XAException;

	/**
	 * Flags follow XAResource.recover: TMSTARTRSCAN opens a scan and TMENDRSCAN closes it. The
	 * returned xids are what commit, rollback and forget take.
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션 중에서 in-doubt(의심스러운) 트랜잭션 상태의 xid들을 반환한다." +
		   		  "보통 commit, rollback, forget 등을 위해 xid 리스트를 얻기 위해 사용된다.")
		public Xid[] recover(
						@Description("XAResource의 TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS, TMNOFLAGS등이 사용될 수 있다.") int flag) throws XAException;

	/**
	 * Unlike commit and forget, this also applies to transactions started by this server's own
	 * transaction manager, forcing them to roll back.
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 rollback을 수행하거나," +
		   		  "현 JEUS 트랜잭션 매니저에서 시작된 특정 트랜잭션에 대해 xid를 기반으로 강제 rollback을 수행한다." +
		   		  "해당 글로벌 트랜잭션에 대한 xid를 기반으로 rollback을 수행하며, " +
		   		  "이 작업은 글로벌 트랜잭션의 consistency를 깨 수 있으므로 신중히 결정되어야 한다.")
		public void rollback(
						@Description("수동으로 rollback을 하고자 하는 글로벌 트랜잭션의 xid") Xid xid) throws XAException;	

	/**
	 * Its description names getIncompletedTransactionInfos as the replacement for reading
	 * recovered resources.
	 */
	@Description("더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.")
	public ReferenceInfo[] getRecoveredXAResourceInfo();
	
	@Description("더이상 사용되지 않는다.")
	public ReferenceInfo[] getCurrentXAResourceInfo();

	@Description("더이상 사용되지 않는다.")
    public void removeXAResourceInfo(@Description("") ReferenceInfo info) throws TMException;
	
	@Description("더이상 사용되지 않는다. getIncompletedTransactionInfos()로 대체되었음.")
	public IncompletedTx[] getAllIncompletedTx();

	/**
	 * Besides forgetting the branch, this removes the logged record of the in-doubt transaction.
	 */
	@Description("외부 트랜잭션 매니저에서 시작된 글로벌 트랜잭션에 대해 수동으로 부분 forget을 수행한다." +
			"이 작업은 in-doubt 트랜잭션의 로깅된 정보를 제거하는 작업을 포함한다." +
				"해당 글로벌 트랜잭션에 대한 xid를 기반으로 forget을 수행하며, " +
				"이 작업은 글로벌 트랜잭션의 consistency를 깨 수 있으므로 신중히 결정되어야 한다." +
				"이 작업은 글로벌 트랜잭션의 consistency를 깨 수 있으므로 신중히 결정되어야 한다.")
		public void forget(
						@Description("수동으로 forget을 하고자 하는 글로벌 트랜잭션의 xid") Xid xid) throws XAException;
	
	/**
	 * Covers only transactions in progress; those stuck after a failure appear in
	 * getIncompletedTransactionInfos.
	 */
	@Description("현재 JEUS 트랜잭션 매니저가 진행중인 트랜잭션들 정보")
	public TransactionInfo[] getTransactionInfos();

	@Description("현재 JEUS 트랜잭션 매니저에서 시작된 트랜잭션이나 외부에서 전파된 트랜잭션 중 미완료 상태의 트랜잭션들 정보")
	public IncompletedTransactionInfo[] getIncompletedTransactionInfos();
	
	/**
	 * Lists resources whose XA call failed and that a background thread is still retrying.
	 */
	@Description("JEUS 트랜잭션 매니저에서 백그라운드 쓰레드로 XA 작업을 완료 시도중인 XAResource들 정보")
	public XAResourceInfo[] getRetryingXAResourceInfos();	
}
