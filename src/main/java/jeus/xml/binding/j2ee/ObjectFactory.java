/*
 * Supplies a no-argument factory method for each binding class of this package, and carries
 * @XmlRegistry so JAXB can find the package's element classes when a context is created from it.
 * All but one of these methods just call the class's constructor. Factories for nested WebAppType
 * classes and for the two interface mappings are named after their enclosing or schema types
 * rather than after the returned class. The only method with logic, createApplication, turns a
 * plain ApplicationType into the Application root element.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the binding objects of the Java EE deployment descriptors. Its root classes are those of
 * the descriptor files: WebApp, EjbJar, Application, ApplicationClient, Connector, Webservices,
 * JavaWsdlMapping and Persistence.
 */
@XmlRegistry
public class ObjectFactory {
    public ObjectFactory() {
    }

    public ApplicationType createApplicationType() {
        return new ApplicationType();
    }

    public EjbLinkType createEjbLinkType() {
        return new EjbLinkType();
    }

    public EmptyType createEmptyType() {
        return new EmptyType();
    }

    public ExceptionMappingType createExceptionMappingType() {
        return new ExceptionMappingType();
    }

    public FilterNameType createFilterNameType() {
        return new FilterNameType();
    }

    public FullyQualifiedClassType createFullyQualifiedClassType() {
        return new FullyQualifiedClassType();
    }

    public JavaTypeType createJavaTypeType() {
        return new JavaTypeType();
    }

    public JavaWsdlMapping createJavaWsdlMapping() {
        return new JavaWsdlMapping();
    }

    public JavaXmlTypeMappingType createJavaXmlTypeMappingType() {
        return new JavaXmlTypeMappingType();
    }

    public MethodParamPartsMappingType createMethodParamPartsMappingType() {
        return new MethodParamPartsMappingType();
    }

    public ModuleType createModuleType() {
        return new ModuleType();
    }

    public PackageMappingType createPackageMappingType() {
        return new PackageMappingType();
    }

    public ParameterModeType createParameterModeType() {
        return new ParameterModeType();
    }

    public PathType createPathType() {
        return new PathType();
    }

    public PortComponentHandlerType createPortComponentHandlerType() {
        return new PortComponentHandlerType();
    }

    public PortComponentType createPortComponentType() {
        return new PortComponentType();
    }

    public PortMappingType createPortMappingType() {
        return new PortMappingType();
    }

    public QnameScopeType createQnameScopeType() {
        return new QnameScopeType();
    }

    public ServiceEndpointMethodMappingType createServiceEndpointMethodMappingType() {
        return new ServiceEndpointMethodMappingType();
    }

    public ServiceImplBeanType createServiceImplBeanType() {
        return new ServiceImplBeanType();
    }

    public ServletLinkType createServletLinkType() {
        return new ServletLinkType();
    }

    public ServletNameType createServletNameType() {
        return new ServletNameType();
    }

    /**
     * String here is whatever String type this package resolves first; the sibling element classes
     * extend it, which the final java.lang.String would not allow.
     */
    public String createString() {
        return new String();
    }

    public UrlPatternType createUrlPatternType() {
        return new UrlPatternType();
    }

    public VariableMappingType createVariableMappingType() {
        return new VariableMappingType();
    }

    public WebApp createWebApp() {
        return new WebApp();
    }

    public WebType createWebType() {
        return new WebType();
    }

    public WebserviceDescriptionType createWebserviceDescriptionType() {
        return new WebserviceDescriptionType();
    }

    public Webservices createWebservices() {
        return new Webservices();
    }

    public WsdlMessageMappingType createWsdlMessageMappingType() {
        return new WsdlMessageMappingType();
    }

    public WsdlMessagePartNameType createWsdlMessagePartNameType() {
        return new WsdlMessagePartNameType();
    }

    public WsdlMessageType createWsdlMessageType() {
        return new WsdlMessageType();
    }

    public WsdlReturnValueMappingType createWsdlReturnValueMappingType() {
        return new WsdlReturnValueMappingType();
    }

    public XsdAnyURIType createXsdAnyURIType() {
        return new XsdAnyURIType();
    }

    public XsdNonNegativeIntegerType createXsdNonNegativeIntegerType() {
        return new XsdNonNegativeIntegerType();
    }

    public XsdQNameType createXsdQNameType() {
        return new XsdQNameType();
    }

    public EjbJar createEjbJar() {
        return new EjbJar();
    }

    public ApplicationClient createApplicationClient() {
        return new ApplicationClient();
    }

    public Connector createConnector() {
        return new Connector();
    }

    public Persistence createPersistence() {
        return new Persistence();
    }

    /**
     * Nested classes of WebAppType are built through the outer class name; joining outer and inner
     * names keeps the factory method names unique.
     */
    public WebAppType.Filter createWebAppTypeFilter() {
        return new WebAppType.Filter();
    }

    public WebAppType.FilterMapping createWebAppTypeFilterMapping() {
        return new WebAppType.FilterMapping();
    }

    public WebAppType.Listener createWebAppTypeListener() {
        return new WebAppType.Listener();
    }

    public WebAppType.Servlet createWebAppTypeServlet() {
        return new WebAppType.Servlet();
    }

    public WebAppType.ServletMapping createWebAppTypeServletMapping() {
        return new WebAppType.ServletMapping();
    }

    /**
     * These two build top-level classes even though their names carry a JavaWsdlMappingType
     * prefix.
     */
    public ServiceEndpointInterfaceMappingType createJavaWsdlMappingTypeServiceEndpointInterfaceMapping() {
        return new ServiceEndpointInterfaceMappingType();
    }

    public ServiceInterfaceMappingType createJavaWsdlMappingTypeServiceInterfaceMapping() {
        return new ServiceInterfaceMappingType();
    }

    /**
     * Makes the application root element of an ApplicationType, for marshalling it as
     * application.xml. The module list is shared, not copied.
     */
    public Application createApplication(ApplicationType value) {
        // An argument that is already an Application is returned as is, so the result is the same
        // object and no copy is made.
        if (value instanceof Application) {
            return (Application) value;
        }
        // Otherwise a new root is filled from only version, display name, library directory and
        // module, and any other state of the argument is not carried over. A null argument fails
        // at value.getVersion() with a NullPointerException.
        Application application = new Application();
        application.setVersion(value.getVersion());
        application.setDisplayName(value.getDisplayName());
        application.setLibraryDirectory(value.getLibraryDirectory());
        // The module value is read and written as a field, not through accessors; the protected
        // field allows this from within the package.
        application.module = value.module;
        return application;
    }
}
