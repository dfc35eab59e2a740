/*
 * Ant task that launches the bootstrapper named in taskClassName in a forked JVM. Ant fills the
 * fields through the setters and through the createClasspath and createLibraryPath nested elements
 * before calling execute. execute checks the home directories, builds the JVM options and program
 * arguments as text, and hands them to a nested java task. A non-zero exit code from that task
 * becomes a BuildException.
 */
package jeus.util.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

public class AntJeusStart extends Task {
    private String taskClassName = "jeus.server.JeusBootstrapper";

    private Path classpath;
    private Path libraryPath;
    private File jeusHome;
    private File ejbHome;
    private File servletHome;
    private File clientHome;
    private String jeusBaseport;
    private boolean tmCheckReg;
    private String classLoadingMode;
    private boolean xml;
    private String username;
    private String password;

    public Path createClasspath() {
        // The Path is created on the first call, and each call adds one nested path to it; a later
        // setClasspath replaces the whole Path, dropping nested entries already added.
        if (classpath == null) {
            classpath = new Path(super.project);
        }

        return classpath.createPath();
    }

    public Path createLibraryPath() {
        if (libraryPath == null) {
            libraryPath = new Path(super.project);
        }

        return libraryPath.createPath();
    }

    public void execute() {
        // jeus.home, ejb.home, servlet.home, client.home, check!!
        if (jeusHome != null && !jeusHome.isDirectory()) {
            throw new BuildException("jeushome : " + jeusHome.getPath() + " is not valid directory.");
        }

        if (ejbHome != null && !ejbHome.isDirectory()) {
            throw new BuildException("ejbHome : " + ejbHome.getPath() + " is not valid directory.");
        }

        if (servletHome != null && !servletHome.isDirectory()) {
            throw new BuildException("servletHome : " + servletHome.getPath() + " is not valid directory.");
        }

        if (clientHome != null && !clientHome.isDirectory()) {
            throw new BuildException("clientHome : " + clientHome.getPath() + " is not valid directory.");
        }

        // jvmArgs & taskArgs
        String jvmArgs = "";
        jvmArgs += " -server";
        // Paths are wrapped in double quotes so that values containing spaces stay one argument
        // when setLine splits the text into words.
        jvmArgs += " -Xbootclasspath/p:\"" + jeusHome + "/lib/system/extention.jar\"";
        if (libraryPath != null) {
            jvmArgs += " -Djava.library.path=\"" + libraryPath + "\"";
        }
        jvmArgs += " -Djeus.home=\"" + jeusHome + "\"";
        jvmArgs += " -Djeus.ejbhome=\"" + ejbHome + "\"";
        jvmArgs += " -Djeus.servlethome=\"" + servletHome + "\"";
        jvmArgs += " -Djeus.clienthome=\"" + clientHome + "\"";
        if (jeusBaseport != null) {
            jvmArgs += " -Djeus.baseport=" + jeusBaseport;
        }
        jvmArgs += " -Djava.naming.factory.initial=jeus.jndi.JNSContextFactory";
        jvmArgs += " -Djava.naming.factory.url.pkgs=jeus.jndi.jns.url";
        jvmArgs += " -Djeus.tm.checkReg=" + tmCheckReg;
        if (classLoadingMode != null) {
            jvmArgs += " -Djeus.ejb.classloadingmode=" + classLoadingMode;
        }

        String taskArgs = "";
        // xml set gives "-xml"; otherwise "-ser" is passed.
        taskArgs += (xml) ? "-xml" : "-ser";

        // Credentials are added only when both are set, as "-Uname" and "-Pword" with no space
        // after the flag.
        if (username != null && password != null) {
            taskArgs += " -U" + username;
            taskArgs += " -P" + password;
        }

        Java task = (Java) super.project.createTask("java");
        task.setTaskName(getTaskName());
        // Ant applies jvmarg settings only to a forked java task, so forking is what lets the
        // options built above take effect.
        task.setFork(true);
        task.setClassname(taskClassName);
        task.createJvmarg().setLine(jvmArgs);
        task.createArg().setLine(taskArgs);

        if (classpath != null) {
            task.setClasspath(classpath);
        }

        // executeJava blocks until the forked JVM exits and returns its exit code; any non-zero
        // code fails the build.
        int exitCode = task.executeJava();

        if (exitCode != 0) {
            throw new BuildException("Error Occured");
        }
    }

    public void setClasspath(Path classpath) {
        this.classpath = classpath;
    }

    public void setLibraryPath(Path libraryPath) {
        this.libraryPath = libraryPath;
    }

    public void setJeusHome(File jeusHome) {
        this.jeusHome = jeusHome;
    }

    public void setEjbHome(File ejbHome) {
        this.ejbHome = ejbHome;
    }

    public void setServletHome(File servletHome) {
        this.servletHome = servletHome;
    }

    public void setClientHome(File clientHome) {
        this.clientHome = clientHome;
    }

    public void setJeusBaseport(String jeusBaseport) {
        this.jeusBaseport = jeusBaseport;
    }

    public void setTmCheckReg(boolean tmCheckReg) {
        this.tmCheckReg = tmCheckReg;
    }

    public void setClassLoadingMode(String classLoadingMode) {
        this.classLoadingMode = classLoadingMode;
    }

    public void setXml(boolean xml) {
        this.xml = xml;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
