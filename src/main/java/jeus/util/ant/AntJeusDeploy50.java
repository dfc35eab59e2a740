package jeus.util.ant;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.status.ProgressObject;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.status.ProgressHandler;

import org.apache.tools.ant.BuildException;

/**
 * jeus.deploy package를 이용한 배포 Task
 */
public class AntJeusDeploy50 extends JeusTaskBase {
    private String targetName;
    private String srcPath;
    private String planPath;
    private String serverUri;
    private String userName;
    private String passwd;

    private boolean onlyDistribute = true;
    private boolean fastDeploy;
    private boolean autoSourceDistribute;
    private boolean twoPhaseDistribute;

    /**
     * Set Deploy Server Url
     *
     * @param su Representing uri of deployment server
     */
    public void setDeployURI(String su) { this.serverUri = su; }

    /**
     *
     * @param user name to be used for identification purpose required for securing deployments
     */
    public void setUser(String user) { this.userName = user; }

    /**
     *
     * @param pass password to be used for identification purpose required for securing deployments
     */
    public void setPassword(String pass) { this.passwd = pass; }

    /**
     * Set the Module file Path.
     *
     * @param sp Module Path
     */
    public void setModulePath(String sp) { this.srcPath = sp; }

    /**
     * Set Deploy targetName List.
     *
     * @param tn Target
     */
    public void setTargetNames(String tn) { this.targetName = tn; }

    /**
     * Set the Deployment plan Path.
     *
     * @param path Deploy plan Path
     */
    public void setPlanPath(String path) { this.planPath = path; }

    /**
     * Set the operation mode.
     * True for distribute only
     * False for distribute & start
     *
     * @param onlyDistribute Distribute only mode
     */
    public void setOnlyDistribute(boolean onlyDistribute) {
        this.onlyDistribute = onlyDistribute;
    }

    /**
     * Set the fast deploy flag.
     *
     * @param fastDeploy fast deploy flag
     */
    public void setFastDeploy(boolean fastDeploy) {
        this.fastDeploy = fastDeploy;
    }

    /**
     * 소스 자동 배포 여부를 설정한다.
     *
     * @param autoDistribute true : automatic, false : manual
     */
    public void setAutoSourceDistribute(boolean autoDistribute) {
        this.autoSourceDistribute = autoDistribute;
    }

    public void setTwoPhase(boolean twoPhase) { this.twoPhaseDistribute = twoPhase; }

    /**
     * Ant Task Launcher.
     *
     * @throws BuildException Any Exception happen.
     */
    protected void doExecute() throws BuildException {
        JeusDeploymentManager jdm = null;
        try {

            try {
                // System.setProperty rejects a null value, so a build without the jeus.home
                // project property fails here with a wrapped NullPointerException.
                System.setProperty("jeus.home", super.getProject().getProperty("jeus.home"));
                System.setProperty("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
                System.setProperty("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");

                // These are JVM-wide properties, so they stay in effect for later tasks in the
                // same Ant run. The provider URL is only the first element that decomposeUri
                // returns for serverUri.
                String decomposedUri[] = JeusDeploymentManager.decomposeUri(serverUri);
                System.setProperty("java.naming.provider.url", decomposedUri[0]);
                jdm = null;
            } catch (Exception e) {
                throw new BuildException(e);
            }

            try {
                jdm = new JeusDeploymentManager(serverUri, userName, passwd);
            } catch (Exception e) {
                throw (new BuildException(e));
            }

            Target targets[] = jdm.getTargets();

            if (targets == null || targets.length == 0 )
                throw new BuildException("Unable to find available targets.");

            //only the requested targets are used for deployment.
            if (targetName != null && !targetName.trim().equals("")) { //target server should be one of containers

                Vector severalTargets = new Vector();
                //Get String Info about Targets First.
                Set givenTargetNames = getParsedTargets(targetName);

                //Find them in Target list
                TargetImpl current;
                // Only targets whose container name is in the given list are kept. Names that
                // match no container are ignored, and the build fails only if none match.
                for(int i = 0; i < targets.length; i++) {
                    current = (TargetImpl) targets[i];
                    if(givenTargetNames.contains(current.getContainerName()))
                        severalTargets.add(current);
                }

                if (severalTargets.size() == 0)
                    throw (new BuildException("Sorry, specified Target is not available.."));

                // Every target returned by the manager is cast to TargetImpl. Any other type ends
                // in a ClassCastException, which is wrapped as a BuildException.
                targets = (TargetImpl[]) severalTargets.toArray(new TargetImpl[severalTargets.size()]);
            }

            ProgressObject po;
            ProgressHandler commandListener = new ProgressHandler();

            File planFile = null;

            // The plan is optional; without planPath, null is passed as the plan file.
            if (planPath != null)
                planFile = new File(planPath);

            po = jdm.deploy(targets, new File(srcPath), planFile, onlyDistribute, twoPhaseDistribute, autoSourceDistribute);

            po.addProgressListener(commandListener);

            try {
                // Any exception from join is ignored, and the completion state is read anyway.
                commandListener.join();
            } catch (Exception ie) {
            }

            StateType result = commandListener.getCompletionState();
            // States are compared by their int value. Anything other than COMPLETED fails the
            // build.
            if (result.getValue() != StateType.COMPLETED.getValue()) {
                throw (new BuildException("[ERROR] Distribution Failed."));
            }

        } catch (Exception ex) {
            // Every failure is wrapped here, including BuildExceptions thrown above, so those
            // arrive nested inside another BuildException.
            throw (new BuildException(ex));
        } finally {
            if (jdm != null) {
                jdm.release();
            }
        }
    }

    /**
     * Splits on commas and trims each name. Duplicates collapse. For example, "c1, c2,,c1" gives
     * {"c1", "c2", ""}, because split keeps interior empty entries and drops only trailing ones.
     */
    private Set getParsedTargets(String targetString) {
        String[] targets = targetString.split(",");
        for(int i = 0; i < targets.length; i++)
            targets[i] = targets[i].trim();

        Set set = new HashSet();
        set.addAll(Arrays.asList(targets));
        return set;
    }
}
