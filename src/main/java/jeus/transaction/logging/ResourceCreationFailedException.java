/*
 * Package-private checked exception whose only content is the wrapped cause.
 */
package jeus.transaction.logging;

final class ResourceCreationFailedException extends Exception {
   public ResourceCreationFailedException(Throwable t) {
      super(t);
   }
}
