/*
 * Describes a web resource collection: a name, a description, and arrays of URL patterns and HTTP
 * methods. print writes the name and description, then each array element with its index, and
 * skips any array that is null. toString returns only the name.
 */
package jeus.descriptor.tool;

public class WEBResource implements java.io.Serializable{
    private String resourceName = null;
    private String description = null;
    /**
     * The setters store these arrays and the getters return the same references, so a caller that
     * changes an element changes this object.
     */
    private String[] urlPatterns = null;
    private String[] httpMethods = null;

    public void print() {
        System.out.println("WEBResource");
        System.out.println("resourceName="+resourceName);
        System.out.println("description="+description);
        if( urlPatterns != null ) {
            // For patterns {"/a", "/b"} this prints "urlPattern[0]=/a" then "urlPattern[1]=/b"; an
            // empty array prints nothing.
            for(int i=0; i<urlPatterns.length; i++) {
                System.out.println("urlPattern["+i+"]="+urlPatterns[i]);
            }
        }
        if( httpMethods != null ) {
            for(int i=0; i<httpMethods.length; i++) {
                System.out.println("httpMethod["+i+"]="+httpMethods[i]);
            }
        }
    }

    public void setResourceName(String paramResourceName) {
        this.resourceName = paramResourceName;
    }
    public void setDescription(String paramDescription) {
        this.description = paramDescription;
    }
    public void setURLPatterns(String[] paramURLPatterns) {
        this.urlPatterns = paramURLPatterns;
    }
    public void setHttpMethods(String[] paramHttpMethods) {
        this.httpMethods = paramHttpMethods;
    }

    public String[] getHttpMethods() {
        return this.httpMethods;
    }
    public String[] getURLPatterns() {
        return this.urlPatterns;
    }
    public String getDescription() {
        return this.description;
    }
    public String getResourceName() {
        return this.resourceName;
    }

    /**
    * returns the resource name
    */
    public String toString() {
      // Returns null when no name has been set.
      return getResourceName();
    }

}
