package jeus.ejb.bean.rmi;

/**
 * Redeployment support of a home stub: after the bean is redeployed the home is looked up again,
 * and the new home is the stub.
 */
public class HomeStubRedeploymentSupport extends StubRedeploymentSupport {
    /** version: the application index of the deployment. */
    public HomeStubRedeploymentSupport(Object stub, String exportName, String providerUrl, int version) {
        this(stub, exportName, providerUrl, String.valueOf(version));
    }

    public HomeStubRedeploymentSupport(Object stub, String exportName, String providerUrl, String version) {
        super(stub, exportName, providerUrl, version, stub);
    }

    protected Object getActualStubFromHome(Object homeStub) {
        return homeStub;
    }
}
