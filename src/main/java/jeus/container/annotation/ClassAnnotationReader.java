package jeus.container.annotation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeus.deploy.ValidationException;
import jeus.util.ClassUtil;
import jeus.util.logging.JeusLogger;

/**
 * This class reads java class and its members, and analyzes them.
 * In order to analyze java class, AnnotationProcessors should be added to the reader.
 */
public class ClassAnnotationReader {
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

    private Class cls;

    private List<AnnotationProcessor> processors;

    private boolean staticMemberOnly;

    /**
     * Processors are called in the order they were added, for every class and member.
     */
    public ClassAnnotationReader(Class clazz) {
        this.cls = clazz;

        processors = new ArrayList<AnnotationProcessor>();
    }

    /**
     * Specify whether the reader reads  static members only, or not.
     *
     * @param b whether the reader reads  static members only.
     */
    public void setStaticMemberOnly(boolean b) {
        this.staticMemberOnly = b;
    }

    /**
     * Set an annotation processor for the class.
     * The annotation processor is an object for class-annotation analysing.
     * When this reader reads the annotation annotated at the target class, the analysing class calls properly method of the processor.
     */
    public void addAnnotationProcessor(AnnotationProcessor processor) {
        processors.add(processor);
    }

    /**
     * Calls initialize(Class) of each processor for the target class.
     * If initClassLevelRecursive is true, it is also called for each super-class up to Object.
     *
     * @param initClassLevelRecursive false if initialize the super-class does not needed
     */
    public void initialize(boolean initClassLevelRecursive) {
        if (initClassLevelRecursive) {
            // Walks from the target class up to, but never including, Object. The null test ends
            // the walk for types with no superclass, such as interfaces.
            for (Class aClass = cls; aClass != null && aClass != Object.class; aClass = aClass.getSuperclass())
                for (AnnotationProcessor proc : processors)
                    proc.initialize(aClass);
        } else {
            for (AnnotationProcessor proc : processors)
                proc.initialize(cls);
        }
    }

    /**
     * This reading, reads the target class. So, if target class extends other another class like super-class,  read the super-class. If properly processors call for each class or members also.
     *
     * @param processClassLevelRecursive false if processing the super-class does not needed
     * @return processed class list
     * @throws ValidationException if validation fail occurred
     */
    public List<Class> process(boolean processClassLevelRecursive) throws ValidationException {

        try {
            List<Class> classList = new ArrayList<Class>();
            if (processClassLevelRecursive) {
                // Subclass first, then each superclass. The returned list keeps the same order.
                for (Class aClass = cls; aClass != null && aClass != Object.class; aClass = aClass.getSuperclass()) {
                    classList.add(aClass);

                    for (AnnotationProcessor proc : processors)
                        proc.processClass(aClass);
                }
            } else { 
                classList.add(cls); 

                for (AnnotationProcessor proc : processors)
                    proc.processClass(cls);
            }

            Field[] fields;
            // Fields and methods are gathered with cls and Object.class as bounds, whatever
            // processClassLevelRecursive says.
            if (staticMemberOnly)
                fields = ClassUtil.getAllStaticFields(cls, Object.class);
            else
                fields = ClassUtil.getAllDeclaredFields(cls, Object.class);

            for (Field field : fields)
                for (AnnotationProcessor proc : processors)
                    proc.processField(field);

            List<Constructor> constructors = Collections.emptyList();
            for (Constructor constructor : constructors)
                for (AnnotationProcessor proc : processors)
                    proc.processConstructor(constructor);

            List<Method> methods;
            if (staticMemberOnly)
                methods = ClassUtil.getAllStaticMethods(cls, Object.class);
            else
                methods = ClassUtil.getAllMethods(cls, Object.class);
            for (Method method : methods)
                for (AnnotationProcessor proc : processors)
                    proc.processMethod(method);

            // Called once per processor, only after every class, field and method has been handed
            // to all processors.
            for (AnnotationProcessor proc : processors)
                proc.processFinished();


            return classList;
        } catch (Throwable e) {
            if (e instanceof ValidationException) {
                throw (ValidationException) e;
            } else if (e instanceof Error) {
                throw (Error) e;
            } else {
                throw new RuntimeException(e); 
            }
        }
    }
}
