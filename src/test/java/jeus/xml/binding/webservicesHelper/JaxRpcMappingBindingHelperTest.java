/*
 * Builds a JAX-RPC mapping with one package mapping and one service endpoint interface mapping,
 * writes it to a temporary file and reads it back. It checks the version and that the namespace
 * and the binding QName survive the round trip.
 */
package jeus.xml.binding.webservicesHelper;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.JavaWsdlMapping;
import jeus.xml.binding.j2ee.PackageMappingType;
import jeus.xml.binding.j2ee.ServiceEndpointInterfaceMappingType;

import org.junit.Test;

public class JaxRpcMappingBindingHelperTest {
    @Test
    public void writesAndReadsAMappingFile() throws Exception {
        JavaWsdlMapping mapping = JaxRpcMappingBindingHelper.createJavaWsdlMapping();
        JaxRpcMappingBindingHelper.addPackageMappingType(mapping,
                JaxRpcMappingBindingHelper.createPackageMapping("demo.ws", "urn:demo"));
        JaxRpcMappingBindingHelper.addServiceEndpointInterfaceMapping(mapping,
                JaxRpcMappingBindingHelper.createServiceEndpointInterfaceMapping("demo.ws.Hello",
                        new QName("urn:demo", "HelloPort"), new QName("urn:demo", "HelloBinding")));

        // createTempFile creates an empty file, which marshalAsFile then writes over.
        File file = File.createTempFile("mapping", ".xml");
        JaxRpcMappingBindingHelper.marshalAsFile(mapping, file.getPath());
        JavaWsdlMapping read = JaxRpcMappingBindingHelper.unmarshallFromFile(file.getPath());

        // The test never sets the version, so 1.1 must come from createJavaWsdlMapping or from
        // marshalling.
        assertEquals("1.1", read.getVersion().toString());
        PackageMappingType pkg = read.getPackageMapping().get(0);
        assertEquals("urn:demo", pkg.getNamespaceURI().getValue());
        // The list mixes service interface mappings and endpoint interface mappings. Index 0 is
        // the endpoint mapping because it is the only entry added.
        ServiceEndpointInterfaceMappingType sei =
                (ServiceEndpointInterfaceMappingType) read.getServiceInterfaceMappingAndServiceEndpointInterfaceMapping().get(0);
        assertEquals(new QName("urn:demo", "HelloBinding"), sei.getWsdlBinding().getValue());
    }
}
