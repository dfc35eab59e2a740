/*
 * Binds persistence.xml. The root holds a version attribute and a list of persistence units. Each
 * unit holds a provider and data sources, lists of mapping files, jar files and classes, an
 * exclude flag, a validation mode, a properties block of name/value pairs, and name and
 * transaction-type attributes. Each list is created on the first call to its getter and returned
 * live, so units, classes and properties are added through the getter's add rather than through
 * setters. Optional flags and enums stay null when their XML is absent, and the isSet methods tell
 * that case apart from an explicit value. The nested classes bind anonymous types, so they match
 * only as children of their parent elements.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The persistence element, root of persistence.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"persistenceUnit"})
@XmlRootElement(name = "persistence")
public class Persistence {
    @XmlElement(name = "persistence-unit")
    protected List<Persistence.PersistenceUnit> persistenceUnit;

    // java.lang.String is spelled out here and below so the type cannot resolve to a same-package
    // class named String. The field is null when the attribute is absent.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    public List<Persistence.PersistenceUnit> getPersistenceUnit() {
        if (persistenceUnit == null) {
            persistenceUnit = new ArrayList<Persistence.PersistenceUnit>();
        }
        return persistenceUnit;
    }

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    /**
     * A persistence-unit.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"description", "provider", "jtaDataSource", "nonJtaDataSource", "mappingFile", "jarFile", "clazz",
            "excludeUnlistedClasses", "validationMode", "properties"})
    public static class PersistenceUnit {
        // Without @XmlElement, field access makes JAXB use the field name, so this binds a
        // description element; provider and properties bind the same way.
        protected java.lang.String description;

        protected java.lang.String provider;

        @XmlElement(name = "jta-data-source")
        protected java.lang.String jtaDataSource;

        @XmlElement(name = "non-jta-data-source")
        protected java.lang.String nonJtaDataSource;

        // Keeps document order: each mapping-file element becomes one string, and an empty list
        // writes none.
        @XmlElement(name = "mapping-file")
        protected List<java.lang.String> mappingFile;

        @XmlElement(name = "jar-file")
        protected List<java.lang.String> jarFile;

        // Named clazz because class is a Java keyword; the annotation maps it back to class
        // elements.
        @XmlElement(name = "class")
        protected List<java.lang.String> clazz;

        // A Boolean rather than a boolean, so an absent element stays null; the two methods below
        // read that null differently.
        @XmlElement(name = "exclude-unlisted-classes")
        protected Boolean excludeUnlistedClasses;

        @XmlElement(name = "validation-mode")
        protected PersistenceUnitValidationModeType validationMode;

        protected Persistence.PersistenceUnit.Properties properties;

        @XmlAttribute(name = "name", required = true)
        protected java.lang.String name;

        @XmlAttribute(name = "transaction-type")
        protected PersistenceUnitTransactionType transactionType;

        public java.lang.String getDescription() {
            return description;
        }

        public void setDescription(java.lang.String value) {
            this.description = value;
        }

        public java.lang.String getProvider() {
            return provider;
        }

        public void setProvider(java.lang.String value) {
            this.provider = value;
        }

        public java.lang.String getJtaDataSource() {
            return jtaDataSource;
        }

        public void setJtaDataSource(java.lang.String value) {
            this.jtaDataSource = value;
        }

        public java.lang.String getNonJtaDataSource() {
            return nonJtaDataSource;
        }

        public void setNonJtaDataSource(java.lang.String value) {
            this.nonJtaDataSource = value;
        }

        public List<java.lang.String> getMappingFile() {
            if (mappingFile == null) {
                mappingFile = new ArrayList<java.lang.String>();
            }
            return mappingFile;
        }

        public List<java.lang.String> getJarFile() {
            if (jarFile == null) {
                jarFile = new ArrayList<java.lang.String>();
            }
            return jarFile;
        }

        public List<java.lang.String> getClazz() {
            if (clazz == null) {
                clazz = new ArrayList<java.lang.String>();
            }
            return clazz;
        }

        /**
         * An empty exclude-unlisted-classes element counts as true, its schema default.
         */
        public boolean isExcludeUnlistedClasses() {
            // Worked cases: a null field gives true, Boolean.TRUE gives true and Boolean.FALSE
            // gives false, so only an explicit false turns the flag off.
            return excludeUnlistedClasses == null || excludeUnlistedClasses.booleanValue();
        }

        public void setExcludeUnlistedClasses(Boolean value) {
            this.excludeUnlistedClasses = value;
        }

        // True only when a value was unmarshalled or set, which lets callers tell an explicit true
        // from the default true of isExcludeUnlistedClasses.
        public boolean isSetExcludeUnlistedClasses() {
            return excludeUnlistedClasses != null;
        }

        public PersistenceUnitValidationModeType getValidationMode() {
            return validationMode;
        }

        public void setValidationMode(PersistenceUnitValidationModeType value) {
            this.validationMode = value;
        }

        public Persistence.PersistenceUnit.Properties getProperties() {
            return properties;
        }

        public void setProperties(Persistence.PersistenceUnit.Properties value) {
            this.properties = value;
        }

        public java.lang.String getName() {
            return name;
        }

        public void setName(java.lang.String value) {
            this.name = value;
        }

        public PersistenceUnitTransactionType getTransactionType() {
            return transactionType;
        }

        public void setTransactionType(PersistenceUnitTransactionType value) {
            this.transactionType = value;
        }

        // Null means there is no transaction-type attribute. No default is chosen here, so callers
        // decide what an unset type means.
        public boolean isSetTransactionType() {
            return transactionType != null;
        }

        /**
         * The properties of a persistence-unit.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"property"})
        public static class Properties {
            // Unannotated, so each child element is named property. Entries keep document order,
            // and entries with the same name stay as separate items.
            protected List<Persistence.PersistenceUnit.Properties.Property> property;

            public List<Persistence.PersistenceUnit.Properties.Property> getProperty() {
                if (property == null) {
                    property = new ArrayList<Persistence.PersistenceUnit.Properties.Property>();
                }
                return property;
            }

            /**
             * A name/value property.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Property {
                /**
                 * Name and value are both attributes rather than child elements, so each property
                 * is a single element carrying two attributes.
                 */
                @XmlAttribute(name = "name", required = true)
                protected java.lang.String name;

                @XmlAttribute(name = "value", required = true)
                protected java.lang.String value;

                public java.lang.String getName() {
                    return name;
                }

                public void setName(java.lang.String value) {
                    this.name = value;
                }

                public java.lang.String getValue() {
                    return value;
                }

                public void setValue(java.lang.String value) {
                    this.value = value;
                }
            }
        }
    }
}
