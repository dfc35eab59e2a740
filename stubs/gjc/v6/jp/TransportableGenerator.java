// Stand-in for the JavaParty generator of uka.transport marshaling methods (gjc.v6.jp.TransportableGenerator); RemoteNames leaves uka.transport off.
package gjc.v6.jp;

import gjc.v6.util.List;

public class TransportableGenerator {

    public void generateFull(SourceGenerator g, SourceGenerator.Scope s, boolean force, boolean isFinal,
            boolean isAbstract, List specialSerialVersions) {
        throw new UnsupportedOperationException("uka.transport marshaling is not available; stubs use java.io serialization");
    }
}
