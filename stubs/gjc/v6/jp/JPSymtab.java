// Stand-in for the JavaParty compiler's symbol table (gjc.v6.jp.JPSymtab): the types the KaRMI generator compares with.
package gjc.v6.jp;

import gjc.v6.code.Type;
import gjc.v6.comp.Symtab;

public class JPSymtab extends Symtab {

    public final Type remoteExceptionType;
    public final Type stringType = typeOf(String.class);
    public final Type langBooleanType = typeOf(Boolean.class);
    public final Type langByteType = typeOf(Byte.class);
    public final Type langCharacterType = typeOf(Character.class);
    public final Type langShortType = typeOf(Short.class);
    public final Type langIntegerType = typeOf(Integer.class);
    public final Type langLongType = typeOf(Long.class);
    public final Type langFloatType = typeOf(Float.class);
    public final Type langDoubleType = typeOf(Double.class);

    public JPSymtab(ClassLoader loader, RemoteNames rnames) {
        super(loader);
        remoteExceptionType = reader.loadClass(rnames.nameRemoteException).type;
    }
}
