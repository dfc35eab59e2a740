/*
 * Defines what an MBean must offer to serve as a deployment target. It deploys an application from
 * its descriptor, from a module compiled on another node, or by web context path. It lists the
 * target's modules, split by running state and filterable by type, and reads a module's
 * application and type data from a path. It also works out where a transferred file lands under
 * the application home.
 */
package jeus.management.j2ee;

import java.io.IOException;

import javax.enterprise.deploy.spi.TargetModuleID;
import jeus.management.Description;
import javax.management.ObjectName;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.ModuleInfo;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.xml.binding.jeusDD.ApplicationType;

@Description(value = "어플리케이션 디플로이먼트의 대상이 되는 MBean을 나타낸다."
		+ "Deployment API에서 타겟으로 사용할 MBean들이 이 인터페이스를 구현한다."
		+ "오퍼레이션들은 모두 javax.enterprise.deploy.spi.DeploymentManager"
		+ "에서 javax.enterprise.deploy.spi.Target"
		+ "객체를 가지고 한다.")
public interface Targetable {

	@Description(value = "이 target에 deploy를 할 때 호출하는 method이다.")
	public TargetModuleID deploy(
		@Description(value = "deploy할 application의 "
			+ "deploy 정보를 담고 있는 객체") ApplicationType application)
			throws JeusDeploymentException;

	/**
	 * Unlike the descriptor-only deploy, this form declares any Exception, so callers must handle
	 * failures beyond JeusDeploymentException.
	 */
	@Description(value = "어떤 노드에서 컴파일된 모듈을 다운로드 받아서 "
			+ "deploy를 할 때 사용하는 메소드이다.")
	public TargetModuleID deploy(
			@Description(value = "모듈이 위치한 노드의 이름") String nodeName,
			@Description(value = "모듈의 위치") String location,
			@Description(value = "deploy 설정") ApplicationType deployConfig)
			throws Exception;
	
	/**
	 * Declares UnsupportedOperationException, so an implementation may reject deploying by context
	 * path.
	 */
	public TargetModuleID deployWebContext(String contextPath, String location) throws UnsupportedOperationException;

	@Description(value = "이 Target에 존재하는 application들의 TargetModuleID")
	public TargetModuleID[] getAvailableModules(
			@Description(value = "원하는 application의 type, "
					+ "null이면 모든 application type을 의미한다.") 
				JeusModuleType moduleType) throws Exception;

	@Description(value = "이 Target에 존재하고 stop 상태에 있는 application들의 TargetModuleID")
	public TargetModuleID[] getNonRunningModules(
			@Description(value = "원하는 application의 type, "
					+ "null이면 모든 application type을 의미한다.") 
				JeusModuleType moduleType) throws Exception;

	@Description(value = "이 Target에 존재하고 running 상태에 있는 application들의 TargetModuleID")
	public TargetModuleID[] getRunningModules(
			@Description(value = "원하는 application의 type, "
					+ "null이면 모든 application type을 의미한다.") 
				JeusModuleType moduleType) throws Exception;
	
	/**
	 * Takes the module ID as a plain String rather than a TargetModuleID.
	 */
	@Description(value = "디플로이 된 모듈의 ObjectName")
	public ObjectName getDeployedObjectName(@Description(value = "모듈 이름") 
				String moduleID);

	@Description(value = "이 서버 이름")
	public String getServerName();

	@Description(value = "원격으로부터 FPT로 파일을 전송받아서 디플로이를 할 경우, "
			+ "전송받은 타겟 서버에서 생성될 파일의 위치를 알려준다."
			+ "파일 위치는 APP_HOME 하위에 전송받는 파일의 이름이다.")
	public String getFTPDestination(
			@Description(value = "deploy할 application의 "
			+ "deploy 정보를 담고 있는 객체") ApplicationType application) throws IOException;
	
	/**
	 * Overload that works from a remote location string instead of an ApplicationType.
	 */
	public String getFTPDestination(String remoteLocation) throws IOException;
	
	@Description(value = "모듈로부터 Application 정보를 가져올 때 사용하는 메소드")
	public ApplicationType getApplicationType(@Description(value = "모듈 경로") String remoteLocation) throws Exception;
	
	@Description(value = "모듈로부터 ModuleType 정보를 가져올 때 사용하는 메소드")
	public JeusModuleType getModuleType(@Description(value = "모듈 경로") String remoteLocation) throws Exception;
	
	@Description(value = "이 Target의 어플리케이션 디렉토리에 존재하는 모듈 정보")
	public ModuleInfo[] getDistributedModules() throws IOException;
}
