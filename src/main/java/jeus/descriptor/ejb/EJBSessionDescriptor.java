/*
 * Adds session-bean settings to the generic bean descriptor, most of them used only for stateful
 * beans. These cover transaction management and where the stateful state is stored: either a local
 * file database, tuned by minimum hole and packing rate, or named primary and backup file
 * databases. validate() runs the inherited checks first and then the stateful-only rules. A
 * stateless bean passes whatever these fields hold.
 */
package jeus.descriptor.ejb;

import jeus.util.JeusException;

public class EJBSessionDescriptor extends EJBDescriptor 
{  
  /* stateful only options */  
  private boolean isStateful = false;   
  private boolean isContainerManagedTX = false;     
  private boolean isLocalFileDB = true;      
  private String fileDBPath = new String("");
  private String fileDBName = new String("");
  
  /**
   * Defaults are a minimum hole of 1000, a packing rate of 0.5 and 20 pooled connections.
   */
  private int minHole = 1000;
  private float packingRate = 0.5f;
  private String primaryFileDBName = new String(""); 
  private String backupFileDBName = new String(""); 
  
  private int conPoolSize = 20;
  
  private boolean poolingBeans = false;
  
  /* runtime descriptor */
  private ServiceRefInfo serviceRefInfo;
  private MessageDestinationRefInfo messageDestinationRefInfo;
  
  public void validate() throws JeusException {
    super.validate();  
    
    if (isStateful) {
        // A clustered stateful bean, one whose inherited clusterDesc is set, must use
        // container-managed transactions.
        if ((clusterDesc != null) && !isContainerManagedTX) 
            throw new JeusException(3572, new String[]{moduleName, beanName});
                
        if (this.isLocalFileDB) {
            if (minHole < 0)
                throw new JeusException(3035, new String[]{moduleName, beanName, Integer.toString(minHole)});
            // The range 0.0–1.0 is inclusive. A value of 1.2 fails and is passed as "1.2" with the
            // module and bean names, and NaN also fails because both comparisons are false.
            if (!(0.0f <= packingRate && packingRate <= 1.0f))
                throw new JeusException(3036, new String[]{moduleName, beanName, Float.toString(packingRate)});
        }
        else {
            // Without the local file database only a primary name is required, and the backup name
            // is not checked.
            if (primaryFileDBName.equals(""))
                throw new JeusException(3578, new String[]{moduleName, beanName});
        }
    }    
  }
  
  public boolean isStateful() { return isStateful; }
  public void setToStateful(boolean state) { isStateful = state; }
  
  public boolean isContainerManagedTX() { return isContainerManagedTX; }
  public void setContainerManagedTX(boolean managed) { isContainerManagedTX = managed; }

  public boolean isLocalFileDB() { return isLocalFileDB; }  
  public void setLocalFileDB(boolean local) { isLocalFileDB = local; }
  
  public String getFileDBPath() { return fileDBPath; }
  public void setFileDBPath(String path) { fileDBPath = path; }
  
  public String getFileDBName() { return fileDBName; }
  public void setFileDBName(String name) { fileDBName = name; }
  
  public int getMinHole() { return minHole; }
  public void setMinHole(int num) { minHole = num; }

  public float getPackingRate() { return packingRate; }
  public void setPackingRate(float num) { packingRate = num; }  
  
  public String getPrimaryFileDBName() { return primaryFileDBName; }
  public void setPrimaryFileDBName(String name) { primaryFileDBName = name; }
  
  public String getBackupFileDBName() { return backupFileDBName; }
  public void setBackupFileDBName(String name) { backupFileDBName = name; }
  
  public int getConnectionPoolSize() { return conPoolSize; }
  public void setConnectionPoolSize(int size) { conPoolSize = size; }
  
  public boolean isPoolingBeans() { return poolingBeans; }
  public void setPoolingBeans(boolean pooling) { poolingBeans = pooling; }
  
  public void setServiceRefInfo(ServiceRefInfo info) { serviceRefInfo = info; }  
  public void setMessageDestinationRefInfo(MessageDestinationRefInfo info) { messageDestinationRefInfo = info; }
}
