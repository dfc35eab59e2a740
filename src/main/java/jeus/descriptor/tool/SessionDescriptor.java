/*
 * Extends BeanDescriptor with a session type and a transaction type, both plain strings that the
 * setters store without checks.
 */
package jeus.descriptor.tool;

public class SessionDescriptor extends BeanDescriptor implements java.io.Serializable{
  /**
   * The class never compares its fields with these constants; the setters accept any string,
   * including null.
   */
  public static final String STATEFUL = "Stateful";
  public static final String STATELESS = "Stateless";

  public static final String BEAN = "Bean";
  public static final String CONTAINER = "Container";

  private String sessionType = null;
  private String transactionType = null;

  public SessionDescriptor() {
  }

   public void setSessionType(String paramSessionType) {
       this.sessionType = paramSessionType;
   }
   public void setTransactionType(String paramTransactionType) {
       this.transactionType = paramTransactionType;
   }

   public String getSessionType() {
       return sessionType;
   }
   public String getTransactionType() {
       return transactionType;
   }
}
