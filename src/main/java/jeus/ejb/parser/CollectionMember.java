/*
 * Pairs a relationship descriptor with an identifier string, with no behavior.
 */
package jeus.ejb.parser;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;

public class CollectionMember {
  public EJBRelationshipDescriptor rDesc;
  public String identifier;
}
