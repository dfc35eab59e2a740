/*
 * Converts between a Domain and the SecurityServices tree of the jeus.xml.binding.jeusDD package,
 * through the XMLConverter base that DefaultSecurityInstaller calls via unmarshal. Reading builds
 * a Domain named from the constructor arguments and adds one Service for each security-service
 * element, instantiated from its class name with its properties set. Writing does the reverse into
 * the given tree, creating one if none is passed.
 */
package jeus.security.impl.installer;

import java.util.Enumeration;
import java.util.Iterator;

import jeus.security.base.Domain;
import jeus.security.base.Service;
import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.CredentialPropertyType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SecurityServicePropertyType;
import jeus.xml.binding.jeusDD.SecurityServiceType;
import jeus.xml.binding.jeusDD.SecurityServices;

public class XMLSecurityConverter extends XMLConverter
{
    private ObjectFactory of;

    private String name;

    private String desc;

    /**
     * The Domain built on read takes this name and description, so each converter instance
     * produces domains for one name only.
     */
    public XMLSecurityConverter( String name, String desc )
        throws Exception
    {
        super( "jeus.xml.binding.jeusDD" );

        this.name = name;
        this.desc = desc;

        of = new ObjectFactory();
    }

    protected Object fromXMLTree( Object contentTree )
        throws Exception
    {
        SecurityServices sd = ( SecurityServices ) contentTree;

        Domain d = new Domain( this.name, this.desc );

        // for each SecurityServiceType tag, build a Service implementation
        // setting the properties as given

        Iterator services = sd.getSecurityService().iterator();

        while ( services.hasNext() )
        {
            SecurityServiceType sst = ( SecurityServiceType ) services.next();

            d.addService( getService( sst ) );
        }

        return d;
    }

    /**
     * Throws if the class cannot be loaded, constructed or cast to Service, which makes the whole
     * unmarshal fail.
     */
    private Service getService( SecurityServiceType sst )
        throws Exception
    {
        String clazz = sst.getClassname();

        Service s = ( Service ) ( Class.forName( clazz ).newInstance() );

        Iterator props = sst.getProperty().iterator();

        while ( props.hasNext() )
        {
            SecurityServicePropertyType pt = ( SecurityServicePropertyType ) props.next();

            String name = pt.getName();
            String value = pt.getValue();

            // A property element with no value becomes "true", so a bare name element turns on a
            // boolean property.
            if ( value != null )
            {
                s.setProperty( name, value );
            }
            else
            {
                s.setProperty( name, "true" );
            }
        }

        return s;
    }

    protected Object toXMLTree( Object object, Object tree )
        throws Exception
    {
        Domain d = ( Domain ) object;

        if ( tree == null )
        {
            tree = of.createSecurityServices();
        }

        SecurityServices sd = ( SecurityServices ) tree;

        Iterator services = d.getServices().iterator();

        while ( services.hasNext() )
        {
            Service s = ( Service ) services.next();

            SecurityServiceType sst = of.createSecurityServiceType();

            addServiceToTree( s, sst );

            sd.getSecurityService().add( sst );
        }

        return sd;
    }

    /**
     * Leaves out the value for properties equal to "true", mirroring getService: a flag set to
     * "true" is written as a name-only element and reads back as "true". A null value is also
     * written name-only and reads back as "true".
     */
    private void addServiceToTree( Service s, SecurityServiceType sst )
        throws Exception
    {
        sst.setClassname( s.getClass().getName() );

        Enumeration en = s.propertyNames();

        while ( en.hasMoreElements() )
        {
            String name = ( String ) ( en.nextElement() );
            String value = s.getProperty( name );
            CredentialPropertyType pt = of.createCredentialPropertyType();
            pt.setName( name );

            // the value WILL be true for boolean type properties
            if ( ( value != null ) && ( !value.equals( "true" ) ) )
            {
                pt.setValue( value );
            }

            sst.getProperty().add( pt );
        }
    }
}
