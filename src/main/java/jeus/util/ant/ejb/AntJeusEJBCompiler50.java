/*
 * Runs the JEUS application compiler class in a forked JVM, using the settings Ant injects through
 * the setters. execute() resolves the JEUS home directory, turns the flags and descriptor files
 * into command-line arguments, puts bootstrap.jar on the classpath, and fails the build if the
 * child process exits with a non-zero code.
 */
package jeus.util.ant.ejb;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

/**
 * JEUS 애플리케이션 컴파일러(AppCompilerBootstrapper)를 실행하는 Ant Task
 */
public class AntJeusEJBCompiler50 extends Task {
    private String taskClassName = "jeus.tool.compiler.AppCompilerBootstrapper";
    private boolean keepGenerated;
    private boolean ear;
    private File ejbJar;
    private File jeusEjbDD;
    private File targetFile;
    private File jeusHome;

    public void execute() {
        // When no jeusHome attribute was set, the jeus.home system property is used instead, and
        // the build fails if that is absent too.
        if (jeusHome == null) {
            String jeusHome = System.getProperty("jeus.home");
            if (jeusHome == null) {
                throw new BuildException("Jeushome" + " : " + jeusHome + " is not valid directory.");
            }
            this.jeusHome = new File(jeusHome);
        }

        if (!jeusHome.isDirectory()) {
            throw new BuildException("Jeushome" + " : " + jeusHome.getPath() + " is not valid directory.");
        }

        // The resolved home is passed to the child JVM as -Djeus.home, because the forked process
        // does not inherit this JVM's system properties.
        String jvmArgs = "-Djeus.home=" + jeusHome.getAbsolutePath();

        Java task = (Java) getProject().createTask("java");
        task.setTaskName(getTaskName());
        // Forking is needed so that the -D JVM argument and the custom classpath apply to the
        // compiler run.
        task.setFork(true);
        task.setClassname(taskClassName);
        task.createJvmarg().setValue(jvmArgs);

        if (keepGenerated) {
            task.createArg().setValue("-keep");
        }
        if (ear) {
            task.createArg().setValue("-ear");
        }
        if (ejbJar != null) {
            task.createArg().setValue("-ejb-jar");
            task.createArg().setValue(ejbJar.getAbsolutePath());
        }
        if (jeusEjbDD != null) {
            task.createArg().setValue("-jeus-ejb-dd");
            task.createArg().setValue(jeusEjbDD.getAbsolutePath());
        }
        // The target file is always appended last, after every optional switch, as the single
        // positional argument.
        task.createArg().setValue(targetFile.getAbsolutePath());

        // Only bootstrap.jar under <jeusHome>/lib/system goes on the classpath, so that jar must
        // be able to load the rest of the compiler.
        File bootstrapPath = new File(jeusHome, "lib" + File.separator + "system" + File.separator + "bootstrap.jar");
        Path classPath = new Path(getProject());
        classPath.setLocation(bootstrapPath);

        task.setClasspath(classPath);
        // executeJava returns the forked process's exit code, and any non-zero value is treated as
        // a failure.
        if (task.executeJava() != 0) {
            throw new BuildException("Error Occured");
        }
    }

    public void setJeusHome(File jeusHome) {
        this.jeusHome = jeusHome;
    }

    public void setKeep(boolean keepGenerated) {
        this.keepGenerated = keepGenerated;
    }

    public void setEar(boolean ear) {
        this.ear = ear;
    }

    public void setEjbJar(File ejbJar) {
        this.ejbJar = ejbJar;
    }

    public void setJeusEjbDD(File jeusEjbDD) {
        this.jeusEjbDD = jeusEjbDD;
    }

    public void setTarget(File target) {
        this.targetFile = target;
    }
}
