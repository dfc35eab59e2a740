package jeus.gms.listener;

/**
 * A listener of the group, known by the name of the component it belongs to.
 */
public interface GMSListener {

	String getComponentName();
}
