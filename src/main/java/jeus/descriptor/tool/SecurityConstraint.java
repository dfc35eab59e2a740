/*
 * Groups a web-resource array, an auth constraint and a user-data constraint into one security
 * constraint. print visits the parts in that order, labels each resource with its index before
 * calling that resource's print, and skips any part that is null. toString names the constraint
 * after its first resource.
 */
package jeus.descriptor.tool;

public class SecurityConstraint implements java.io.Serializable {
    /**
     * The setter stores this array and the getter returns that same array reference.
     */
    private WEBResource[] webResourceCollection = null;
    private AuthConstraint authConstraint = null;
    private UserDataConstraint userDataConstraint = null;

    public void print() {
        if( webResourceCollection != null ) {
            // For two resources this prints "WEBResource[0]" and that resource's details, then
            // "WEBResource[1]" and its details.
            for(int i=0; i<webResourceCollection.length; i++) {
                System.out.println("WEBResource["+i+"]");
                webResourceCollection[i].print();
            }
        }
        if( authConstraint != null ) {
            authConstraint.print();
        }
        if( userDataConstraint != null ) {
            userDataConstraint.print();
        }
    }

    public void setWEBResourceCollection(WEBResource[] paramCollection) {
        this.webResourceCollection = paramCollection;
    }
    public void setAuthConstraint(AuthConstraint paramAuthConstraint) {
        this.authConstraint = paramAuthConstraint;
    }
    public void setUserDataConstraint(UserDataConstraint paramUserDataConstraint) {
        this.userDataConstraint = paramUserDataConstraint;
    }

    public WEBResource[] getWEBResourceCollection() {
        return this.webResourceCollection;
    }
    public AuthConstraint getAuthConstraint() {
        return this.authConstraint;
    }
    public UserDataConstraint getUserDataConstraint() {
        return this.userDataConstraint;
    }

    /**
    * returns the name of the first web resource
    */
    public String toString() {
      // Only the first resource's name is used; without any resource, the default string is
      // returned.
      if( webResourceCollection == null || webResourceCollection.length == 0 ) {
          return super.toString();
      }
      // Returns whatever the first resource holds as its name, which may be null.
      return webResourceCollection[0].getResourceName();
    }

}
