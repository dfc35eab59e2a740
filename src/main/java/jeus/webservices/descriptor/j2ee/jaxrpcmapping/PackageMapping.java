/*
 * Pairs a Java package name with an XML namespace URI. equals and hashCode both use the two
 * fields, so two mappings holding the same pair compare equal and hash alike.
 */
package jeus.webservices.descriptor.j2ee.jaxrpcmapping;

public class PackageMapping {

    private String packageType;
    private String namespaceURI;

    public PackageMapping() {
    }

    public String getPackageType() {
        return packageType;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public boolean equals(Object o) {
        if (o == null || ! (o instanceof PackageMapping)) {
            return false;
        }
        
        PackageMapping p = (PackageMapping) o;
        
        // A reference match on both fields accepts identical strings and both-null pairs. Past
        // this check, a null field in the other object returns false, and a null field here makes
        // equals on the other object's string return false.
        if(p.packageType == this.packageType && p.namespaceURI == this.namespaceURI) {
            return true;
        }
        
        if (p.packageType == null || p.namespaceURI == null) {
            return false;
        }
        
        if (p.packageType.equals(this.packageType) && p.namespaceURI.equals(this.namespaceURI)) {
            return true;
        }

        return false;
    }

    public int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, using 0 for null; for example,
        // null and null give 31*0+0 = 0.
        int result = (packageType == null) ? 0 : packageType.hashCode();
        return 31 * result + ((namespaceURI == null) ? 0 : namespaceURI.hashCode());
    }
}
