/*
 * Holds settings for one EJB module as an immutable value. Callers set any of six values on the
 * nested Builder through chained setters and then call build, whose constructor copies each
 * Builder field once into a final field that a plain getter returns. Nothing is validated or
 * defaulted, so unset strings stay null and keep-generated stays false.
 */
package jeus.deploy.metadata;

public class EJBModuleMetadata {
    @Deprecated
    private final String ejbJarXmlPath;
    @Deprecated
    private final String jeusEJbDdXmlPath;

    private final String moduleURI;
    private final String clientViewPath;
    private final String securityPermissionSpec;

    /**
     * Taken from keepGenerated, and false unless the Builder set it.
     */
    private final boolean isKeepGenerated;

    /**
     * Mutable and not thread-safe: each setter overwrites the earlier value and returns the same
     * Builder so calls can chain. build may run many times, each time giving a separate snapshot.
     */
    public static class Builder {
        private String ejbJarXmlPath;
        private String jeusEJbDdXmlPath;
        private String moduleURI;
        private String clientViewPath;
        private String securityPermissionSpec;

        private boolean isKeepGenerated;

        @Deprecated
        public Builder ejbJar(String ejbJarXmlPath) {
            this.ejbJarXmlPath = ejbJarXmlPath;
            return this;
        }

        @Deprecated
        public Builder jeusEJbDd(String jeusEJbDdXmlPath) {
            this.jeusEJbDdXmlPath = jeusEJbDdXmlPath;
            return this;
        }

        public Builder moduleURI(String moduleURI) {
            this.moduleURI = moduleURI;
            return this;
        }

        public Builder clientViewPath(String clientViewPath) {
            this.clientViewPath = clientViewPath;
            return this;
        }

        public Builder securityPermissionSpec(String securityPermissionSpec) {
            this.securityPermissionSpec = securityPermissionSpec;
            return this;
        }

        public Builder keepGenerated(boolean keepGenerated) {
            this.isKeepGenerated = keepGenerated;
            return this;
        }

        public EJBModuleMetadata build() {
            return new EJBModuleMetadata(this);
        }
    }

    /**
     * Copies the Builder's current values, so later changes to that Builder do not reach this
     * object.
     */
    public EJBModuleMetadata(Builder builder) {
        this.ejbJarXmlPath = builder.ejbJarXmlPath;
        this.jeusEJbDdXmlPath = builder.jeusEJbDdXmlPath;
        this.moduleURI = builder.moduleURI;
        this.clientViewPath = builder.clientViewPath;
        this.securityPermissionSpec = builder.securityPermissionSpec;
        this.isKeepGenerated = builder.isKeepGenerated;
    }

    @Deprecated
    public String getEjbJarXmlPath() {
        return ejbJarXmlPath;
    }

    @Deprecated
    public String getJeusEJbDdXmlPath() {
        return jeusEJbDdXmlPath;
    }

    public String getModuleURI() {
        return moduleURI;
    }

    public String getClientViewPath() {
        return clientViewPath;
    }

    public String getSecurityPermissionSpec() {
        return securityPermissionSpec;
    }

    public boolean isKeepGenerated() {
        return isKeepGenerated;
    }
}
