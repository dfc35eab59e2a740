/*
 * Package-private checked exception that only carries the Throwable passed to it.
 */
package jeus.transaction.logging;

final class ResourceRecoverFailedException extends Exception {
   public ResourceRecoverFailedException(Throwable ex) {
      super(ex);
   }
}
