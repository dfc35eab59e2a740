/*
 * Wraps an XML TmaxClusterType in a TmaxClusterDescriptor. The bound object is kept whole, and the
 * export name and delegation source are copied only when set, so the descriptor's defaults stay
 * otherwise.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.extresource.TmaxClusterDescriptor;
import jeus.servlet.deployment.descriptor.bind.BindedDescriptor;
import jeus.tool.common.xml.XMLConverterException;
import jeus.xml.binding.jeusDD.TmaxClusterType;

public class TmaxClusterDescriptorJB extends TmaxClusterDescriptor implements Serializable, BindedDescriptor {
    public static TmaxClusterDescriptor getTmaxDescriptor(TmaxClusterType tmaxClusterType)
            throws XMLConverterException {
        // strip() is called on the caller's object before it is stored. Any XMLConverterException
        // it throws propagates, and no descriptor is returned.
        tmaxClusterType.strip();

        TmaxClusterDescriptor tmaxClusterDesc = new TmaxClusterDescriptor();
        tmaxClusterDesc.setTmaxClusterType(tmaxClusterType);

        if (tmaxClusterType.isSetExportName())
            tmaxClusterDesc.setExportName(tmaxClusterType.getExportName());

        if (tmaxClusterType.isSetTmaxDelegationSource())
            tmaxClusterDesc.setTmaxDelegationSource(tmaxClusterType.getTmaxDelegationSource());

        return tmaxClusterDesc;
    }
}
