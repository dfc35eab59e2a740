/*
 * Wraps an XML TmaxType in a TmaxDescriptor, keeping the bound object and copying the export name,
 * host, port and pooling sizes. Each value is guarded by its own isSet check, so anything absent
 * from the XML keeps TmaxDescriptor's default.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.servlet.deployment.descriptor.bind.BindedDescriptor;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.TmaxConnectionPoolType;
import jeus.xml.binding.jeusDD.TmaxType;

public class TmaxDescriptorJB extends TmaxDescriptor implements Serializable, BindedDescriptor {
    public static TmaxDescriptor getTmaxDescriptor(TmaxType tmaxType) {
        TmaxDescriptor tmaxDesc = new TmaxDescriptor();
        tmaxDesc.setTmaxType(tmaxType);

        if (tmaxType.isSetExportName())
            tmaxDesc.setExportName(tmaxType.getExportName());

        if (tmaxType.isSetHostName())
            tmaxDesc.setHostName(tmaxType.getHostName());

        if (tmaxType.isSetPort())
            tmaxDesc.setPort(tmaxType.getPort());

        TmaxConnectionPoolType tcpt = tmaxType.getTmaxConnectionPool();
        // Pooling values are read only when both the connection-pool element and its pooling
        // element are set. tcpt and cpt are fetched before these checks but dereferenced only
        // inside them.
        if (tmaxType.isSetTmaxConnectionPool()) {
            OldPoolingType cpt = tcpt.getPooling();
            if (tcpt.isSetPooling()) {
                if (cpt.isSetMax())
                    tmaxDesc.setMax(cpt.getMax());

                if (cpt.isSetMin())
                    tmaxDesc.setMin(cpt.getMin());

                if (cpt.isSetStep())
                    tmaxDesc.setStep(cpt.getStep());

                if (cpt.isSetPeriod())
                    tmaxDesc.setResizingPeriod(cpt.getPeriod());
            }
        }

        return tmaxDesc;
    }
}
