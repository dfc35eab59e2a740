/*
 * Collects element names in the order they are added; the list is created once in the constructor
 * and is only ever appended to.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

import java.util.ArrayList;

/**
 * Class representing the constructor-parameter-order element.
 */
public class ConstructorParameterOrder {
    private ArrayList elementNames;

    public ConstructorParameterOrder() {
        elementNames = new ArrayList();
    }
    
    public void addElementName(String elementName) {
        elementNames.add(elementName);
    }


}
