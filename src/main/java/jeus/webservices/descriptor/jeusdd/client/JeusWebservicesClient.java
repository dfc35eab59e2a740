/*
 * Plain holder for a list of service clients. The getter returns the live list, and the setter
 * replaces it as given, null included.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.util.ArrayList;

public class JeusWebservicesClient {

    private ArrayList webserviceClients = new ArrayList();

    public JeusWebservicesClient() {

        super();
    }

    public ArrayList getServiceClients() {

        return webserviceClients;
    }

    public void setServiceClients(ArrayList value) {

        this.webserviceClients = value;
    }

}
