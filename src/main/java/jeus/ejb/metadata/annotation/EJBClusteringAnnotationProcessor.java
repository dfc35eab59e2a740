package jeus.ejb.metadata.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.ejb.CreateIdempotent;
import jeus.ejb.Idempotent;
import jeus.ejb.Replication;
import jeus.ejb.ReplicationMode;
import jeus.ejb.util.MethodTable;

/**
 * Collects idempotent methods and replication modes for one bean class. It is registered with the
 * reader only when the bean is clustered.
 */
public class EJBClusteringAnnotationProcessor implements AnnotationProcessor {

    protected MethodTable remoteIdempotentMethods;

    protected MethodTable homeIdempotentMethods;

    /**
     * if this value is true, the bean is stateful bean.
     */
    private boolean isStateful;

    /**
     * The information on replication mode to be used for a given method.
     */
    protected MethodTable replicationModeOfMethods;

    /**
     * replication mode of a bean specified at the class level.
     */
    protected ReplicationMode replicationModeOfClass;

    public EJBClusteringAnnotationProcessor(boolean isStateful) {
        remoteIdempotentMethods = new MethodTable();
        homeIdempotentMethods = new MethodTable();

        this.isStateful = isStateful;

        replicationModeOfMethods = new MethodTable();

        // SYNC applies until a class-level @Replication replaces it.
        replicationModeOfClass = ReplicationMode.SYNC;
    }

    public void initialize(Class cls) {
    }

    public void processClass(Class cls) throws InvalidAnnotationException {
        if (cls.isAnnotationPresent(CreateIdempotent.class)) {
            Boolean bool = ((CreateIdempotent) cls.getAnnotation(CreateIdempotent.class)).value();

            if (bool) {
                homeIdempotentMethods.add("create", null, Boolean.TRUE);
            }
        } else {
            if (!isStateful) {
                homeIdempotentMethods.add("create", null, Boolean.TRUE);
            }
        }

        if (cls.isAnnotationPresent(Replication.class)) {
            replicationModeOfClass = ((Replication) cls.getAnnotation(Replication.class)).value();
        }

        // if there is no method bound with the specified default replication mode,
        // add the value to the table with null method.
        replicationModeOfMethods.add(null, null, replicationModeOfClass);
    }

    public void processMethod(Method method) throws InvalidAnnotationException {
        // whether the method is idempotent or not, see @Idempotent annotation in javadoc.
        boolean idempotent = false; 

        /* Idempotent */
        if (method.isAnnotationPresent(Idempotent.class)) {
            // when @Idempotent annotation is specified to a method.
            idempotent = method.getAnnotation(Idempotent.class).value();

            if (idempotent) {
                // when Idempotent is true
                // the method is registered in the method table with the value TRUE.
                remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.TRUE);
            }
        } else {
            // when @Idempotent annotation is specified to the class.
            Class declClass = method.getDeclaringClass();
            if (declClass.isAnnotationPresent(Idempotent.class)) {
                idempotent = ((Idempotent) declClass.getAnnotation(Idempotent.class)).value();

                if (idempotent) {
                    remoteIdempotentMethods.add(method.getName(), method.getParameterTypes(), Boolean.TRUE);
                }
            }
        }

        // @Replication
        if (method.isAnnotationPresent(Replication.class)) {
            replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), method
                            .getAnnotation(Replication.class).value());
            // if the method is not annotated using Replication annotation,
            // the 2 following cases are possible.
        } else if (idempotent) {
            // case 1 : if the method is idempotent,
            // the replication mode is set to ReplicationMode.NONE.
            replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), ReplicationMode.NONE);
        } else {
            // case 2 : if the declaringClass of the method
            // is annotated by @Replication annotation, set using the annotation value at the class level.
            Class declClass = method.getDeclaringClass();
            if (declClass != null && declClass.isAnnotationPresent(Replication.class)) {
                replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), ((Replication) declClass
                                .getAnnotation(Replication.class)).value());
            } else {
                // if both cases fail, the replication mode of method is set using the default mode of bean class.
                replicationModeOfMethods.add(method.getName(), method.getParameterTypes(), replicationModeOfClass);
            }
        }
    }

    public void processField(Field field) throws InvalidAnnotationException {
    }

    public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
    }

    public void processFinished() {
    }

    public MethodTable getRemoteIdempotentMethods() {
        return remoteIdempotentMethods;
    }

    public MethodTable getHomeIdempotentMethods() {
        return homeIdempotentMethods;
    }

    public MethodTable getReplicationModeOfMethods() {
        return replicationModeOfMethods;
    }

    /**
     * Replaces the whole table, including the null-method default entry added by processClass.
     */
    public void setReplicationModeOfMethods(MethodTable replicationModeOfMethods) {
        this.replicationModeOfMethods = replicationModeOfMethods;
    }

    public ReplicationMode getReplicationModeOfClass() {
        return replicationModeOfClass;
    }

}
