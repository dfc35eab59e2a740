package jeus.webservices.server;

import java.util.Map;

import jeus.ejb.container.StatelessSessionContainer;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * This class represent a endpoint for one Ejb which one tmax axis
 * server container can have.
 */
public abstract class EjbEndpointTie extends EndpointTie {

	private StatelessSessionContainer container;
	private BeanPair beanPair;

	/**
	 * Create a instances of EjbEndpointTie.
	 * 
	 * @param beanPair
	 * @param container
	 */
	public EjbEndpointTie(BeanPair beanPair, StatelessSessionContainer container) {
		super();
		this.container = container;
		this.beanPair = beanPair;
	}
	 
	/**
	 * EJB endpoints add nothing to the engine environment, whereas WebEndpointTie adds its servlet
	 * context here.
	 */
	protected void fillEnvironment(Map environment) {
		// no ejb environment
	}
	
	public StatelessSessionContainer getStatelessSessionContainer(){
		return container;
	}
	
	public BeanPair getBeanPair() {
		return beanPair;
	}
	
	public WebservicesPair getWebservicesPair(){
		return beanPair.getWebservicesPair();
	}
	
	/**
	 * The info page comes from the bean's webservices extension descriptor, not from a servlet
	 * context attribute as for web endpoints.
	 */
	public String getServiceInfoPage() {
		return getWebservicesPair().getExtDD().getServiceInfoPage();
	}

	abstract protected void initOperations();
	abstract protected void initTypeMappings();
	
}
