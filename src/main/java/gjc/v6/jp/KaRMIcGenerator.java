/*
 * Generates Java source text for the stub class and skeleton class of a compiled remote server
 * class. generate collects the remote interfaces the class implements and the methods that
 * implement them, wraps each method in a MethodInfo, and fills a SourceGenerator.Scope with
 * class-wide names. generateStub and generateSkel each work in an inner scope of that scope, and
 * each method gets its own inner scope inside their loops. The stub and skeleton must agree on
 * method identifiers and on the order in which contexts, primitive parameters, object parameters,
 * results and exceptions cross the connection.
 */
package gjc.v6.jp;

import gjc.v6.code.Scope;
import gjc.v6.code.Symbol;
import gjc.v6.code.Type;
import gjc.v6.comp.Symtab;
import gjc.v6.util.Hashtable;
import gjc.v6.util.List;
import gjc.v6.util.ListBuffer;
import gjc.v6.util.Log;
import gjc.v6.util.Name;
import gjc.v6.util.Names;
import gjc.v6.util.Set;

/**
 * Takes its symbol table, remote names and transportable generator from Tools. The code field is
 * reset at the start of every generate call, so one instance builds the result for one class per
 * call.
 */
public class KaRMIcGenerator {

    public final boolean traditional = false;

    // <editor-fold defaultstate="collapsed" desc=" Initialization of KaRMIcGenerator ">

    public KaRMIcGenerator( Hashtable options, Tools tools, Log log ) {
        this.tools = tools;
        this.log = log;
        syms = tools.syms;
        rnames = tools.rnames;
        
        // Options are only tested for presence: any value given for -skelonly or -stubdebug turns
        // the flag on.
        skelonly = options.get( "-skelonly" ) != null;
        stubdebug = options.get( "-stubdebug" ) != null;

        // The remote marker type is loaded once here. getRemoteInterfaces, getRemoteMethods'
        // callers, setLocalConversion and prepareScopeForClass all test subtyping against it.
        remoteInterface = ((Symbol)syms.reader.loadClass( tools.rnames.nameRemote )).type;
        // The immutable marker type stays unloaded until getImmutableType first needs it.
        immutableType = null;
    }

    public final Tools tools;
    public final Log log;
    public final RemoteNames rnames;
    public final JPSymtab syms;
    
    /** Generate debug output in stub code? */
    private final boolean stubdebug, skelonly;

    /** Capitalized names for putX and getX methods in marshal stream */
    private String[] UPPERCASENAMES = {"Byte", "Char", "Short", "Int", "Long", "Float", "Double", "Boolean", "Object", "Void"};

    /** Transformer to transform Type tags to indexes into UPPERCASENAMES */
    static int[] IDX = new int[19];
    {
        // This block is an instance initializer, so the static table is filled when a generator is
        // constructed. Tags 1 to 8 map in order to the first eight names, tags 10 and 11 both map
        // to Object, and tag 9 maps to Void. Unlisted slots keep the default 0.
        IDX[ 1 ] = 0;
        IDX[ 2 ] = 1;
        IDX[ 3 ] = 2;
        IDX[ 4 ] = 3;
        IDX[ 5 ] = 4;
        IDX[ 6 ] = 5;
        IDX[ 7 ] = 6;
        IDX[ 8 ] = 7;
        IDX[ 10 ] = 8;
        IDX[ 11 ] = 8;
        IDX[ 9 ] = 9;
    }
    
    /**
     * Byte sizes of the Java primitive types.
     */
    public static final int SIZEOF_boolean = 1;
    public static final int SIZEOF_byte = 1;
    public static final int SIZEOF_char = 2;
    public static final int SIZEOF_short = 2;
    public static final int SIZEOF_int = 4;
    public static final int SIZEOF_long = 8;
    public static final int SIZEOF_float = 4;
    public static final int SIZEOF_double = 8;
    
    /**
     * Sizes are listed in the same order as the first eight UPPERCASENAMES entries, so an IDX
     * result below 8 indexes both arrays alike.
     */
    static int[] SIZEOF = { SIZEOF_byte, SIZEOF_char, SIZEOF_short, SIZEOF_int, SIZEOF_long, SIZEOF_float, SIZEOF_double, SIZEOF_boolean };

    /**
     * Used as a scope value that is present but expands to nothing. This differs from reset, which
     * removes the variable so that hasVar reports false.
     */
    public static final String EMPTY = "";
    
    /** The basic stub reference type (this class is defined in package uka.rmi) */
    private Type remoteInterface;
    /** Immutable interface */
    private Type immutableType;

    /** The result of the compiler */
    private List code;

    // </editor-fold>

    private Type getImmutableType() {
        // The type is loaded on the first call and cached in immutableType for later calls.
        if ( immutableType == null )
            immutableType = ((Symbol) ((Symtab) syms).reader.loadClass( Name.fromString( "uka.lang.Immutable" ) )).type;
        return immutableType;
    }

    // <editor-fold defaultstate="collapsed" desc=" getRemoteInterfaces ">
    /**
     * Get all remote interfaces that are implemented by a class
     */
    private List getRemoteInterfaces( Type.ClassType clazz ) {
        // l rejects duplicates across the whole class chain. r is built by prepending, so it ends
        // up in reverse order of discovery.
        Set l = new Set();
        List r = new List();

        // Walks from the class up through its superclasses and stops before Object, so Object's
        // own interfaces are never inspected. Example: if C extends B and B implements a remote R,
        // C's interfaces are checked first, then B's, and R is added there.
        while ( clazz != ((Symtab) syms).objectType ) {
            List i = clazz.interfaces();
            // An interface counts only when it is a subtype of the remote marker. The contains
            // test skips one already added lower in the chain or as a super-interface.
            for ( ; i.nonEmpty(); i = i.tail )
                if ( ((Type) i.head).subType( remoteInterface ) && !l.contains( i.head ) ) { // hd is a remote interface
                    l.put( i.head );
                    r = r.prepend( (Type.ClassType) i.head );
                    // add all super interfaces
                    List j = ((Type.ClassType) i.head).interfaces();
                    // Only the direct super-interfaces of a remote interface are added, one level
                    // deep, and they get no remote test of their own.
                    for ( ; j.nonEmpty(); j = j.tail )
                        if ( !l.contains( j.head ) ) {
                            l.put( j.head );
                            r = r.prepend( (Type.ClassType) j.head );
                        }
                }
            // The cast assumes that every supertype below Object is a ClassType.
            clazz = (Type.ClassType) clazz.supertype();
        }
        // return list of all remote interfaces implemented by this class
        return r;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" getRemoteMethods ">
    /**
     * Get all methods that are remote methods of the given set of
     * remote interfaces implemented by this class
     */
    private List getRemoteMethods( Type.ClassType clazz, List interfaces, boolean newly ) {
        // newly is false for the skeleton's list and true for the smart-stub list built in
        // generate.
        Type.ClassType thisClass = clazz;
        Type.ClassType superClass = (Type.ClassType) clazz.supertype();
        // r deduplicates by implementing method, so an implementation reached through two
        // interfaces is listed once. rl collects the methods in reverse discovery order.
        Set r = new Set();
        List rl = new List();

        while ( interfaces.nonEmpty() ) {
            // for all scopes ==> remote interfaces
            Scope.Entry classScope = ((Type.ClassType) interfaces.head).tsym.members().elems;

            // Walks the interface's member entries through sibling links and ends at a null entry
            // or one with a null scope.
            for ( ; classScope != null && classScope.scope != null; classScope = classScope.sibling ) {
                // kind 32: method symbol
                if ( classScope.sym.kind == Symbol.MTH && !tools.isStatic( classScope.sym ) ) {
                    // Only non-static interface methods are considered. implementation looks up
                    // the class method that implements each one, starting at thisClass.
                    Symbol.MethodSymbol impl = ((Symbol.MethodSymbol) classScope.sym).implementation( thisClass.tsym );
                    // A concrete class with no implementation aborts generation with
                    // InternalError. An abstract class may leave the method to subclasses, so it
                    // is skipped.
                    if ( impl == null ) {
                        if ( !tools.isAbstract( thisClass.tsym ) )
                            throw new InternalError( classScope.sym + " not found in " + thisClass.tsym );
                        continue;
                    }
                    // In newly mode a method is kept only if its implementation is declared in
                    // this class and the superclass has none. Example: m() implemented in the
                    // superclass and overridden here has a non-null superImpl and is dropped,
                    // leaving it to the superclass stub.
                    if ( newly ) {
                        // keep only methods implemented in this class and not in its super class
                        Symbol.MethodSymbol superImpl = ((Symbol.MethodSymbol) classScope.sym).implementation( superClass.tsym );
                        if ( impl.owner.type != thisClass || superImpl != null )
                            continue;
                    }
                    if ( !r.contains( impl ) ) {
                        r.put( impl );
                        // check that the remote method declares "RemoteException"
                        boolean hasRemoteException = false;
                        List thrown = ((Type.MethodType) classScope.sym.type).thrown;
                        while ( thrown.nonEmpty() ) {
                            if ( syms.remoteExceptionType.assignable( ((Symbol.ClassSymbol) thrown.head).type ) ) {
                                hasRemoteException = true;
                                break;
                            }
                            thrown = thrown.tail;
                        }
                        if ( !hasRemoteException ) {
                            log.error( 0, classScope.sym + " of " + ((Type) interfaces.head) + " does not declare RemoteException to be thrown" );
                        }
                        rl = rl.prepend( impl );
                    }
                }
            }
            interfaces = interfaces.tail;
        }
        return rl;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc=" Code Generation ">

    /**
     * Forms the flat name of a nested class by joining the names of its
     * enclosing classes and its own name with a '$' sign.
     */
    public static Name formFlatInnerName( Name name, Symbol artificialParent ) {
        // kind 2: type symbol
        if ( artificialParent != null && artificialParent.kind == Symbol.TYP ) {
            // Recursion climbs the owner chain while owners are type symbols; a package or other
            // owner ends it. Example: for Inner in Outer in a package, formFlatInnerName(Outer,
            // package) returns Outer, so the result is Outer$Inner. A third level gives A$B$C.
            Name parentFlat = formFlatInnerName( artificialParent.name, artificialParent.owner );
            // An empty parent name yields the plain name with no leading '$'.
            if ( parentFlat != null && parentFlat.len != 0 )
                return parentFlat.append( Names.dollar ).append( name );
        }
        return name;
    }

    /**
     * Fills the class-wide variables used by every stub and skeleton template. Values may refer to
     * other variables: StubClass expands through flatClass and stubPostfix, so Outer$Inner gets
     * the stub name Outer$Inner_KStub and the skeleton name Outer$Inner_KSkel.
     */
    public void prepareScopeForClass( SourceGenerator.Scope s, String pkg, String clazz, String superClazz, String fullClazz, String flatInnerClazz, String interfaces, boolean toRemote ) {
        // KaRMI conventions for stub and skel class names
        s.set( "stubPostfix", "_KStub" );
        s.set( "skelPostfix", "_KSkel" );

        s.set( "KaRMIPackage", rnames.nameKaRMIPackage );
        s.set( "Remote", rnames.nameRemote );
        s.set( "RemoteException", rnames.nameRemoteException );
        s.set( "RootStub", rnames.nameRemoteStub );
        s.set( "RootSkel", rnames.nameRemoteSkeleton );

        s.set( "package", pkg );
        s.set( "Class", clazz );
        // With smart stubs, the stub extends the superclass's stub, or the root stub when the
        // superclass is not remote (toRemote). Without smart stubs, every stub extends the root
        // stub and must declare all methods itself.
        if ( rnames.karmi_with_smartstubs ) {
            if ( toRemote )
                s.set( "SuperStub", "@RootStub@" );
            else {
                s.set( "Super", superClazz );
                s.set( "SuperStub", "@Super@@stubPostfix@" );
            }
        } else
            s.set( "SuperStub", "@RootStub@" );
        s.set( "fullClass", fullClazz );
        s.set( "flatClass", flatInnerClazz );
        s.set( "StubClass", "@flatClass@@stubPostfix@" );
        s.set( "SkelClass", "@flatClass@@skelPostfix@" );
        s.set( "interfaces", interfaces );

        // In smart mode generateStub declares no typed remoteServer field, so each use casts the
        // reference to the server class. In full mode that typed field exists and is used
        // unchanged.
        if ( rnames.karmi_with_smartstubs )
            s.set( "remoteServer", "((@fullClass@) remoteServer)" );
        else
            s.set( "remoteServer", "remoteServer" );
    }

    /**
     * Derives the string arguments of the other overload from the class type and its remote
     * interface list.
     */
    public void prepareScopeForClass( SourceGenerator.Scope s, List interfaces, Type.ClassType clazz ) {

        // find the package of the class (kind 1: package symbol)
        Symbol pkg = clazz.tsym.owner;
        // Climbs owners until it reaches a package symbol, so a nested class resolves to the
        // package of its outermost class.
        while ( pkg.kind != Symbol.PCK )
            pkg = pkg.owner;

        StringBuffer interfacesS = new StringBuffer();

        List objectList = interfaces;
        // Joins interface names with ", ", using a comparison with the list head to skip the
        // separator before the first name. For [A, B] the result is "A, B"; an empty list gives an
        // empty string.
        while ( objectList.nonEmpty() ) {
            if ( objectList != interfaces )
                interfacesS.append( ", " );
            interfacesS.append( ((Type.ClassType) objectList.head).toString() );
            objectList = objectList.tail;
        }

        // The last argument is true when the superclass is not a remote type, which makes a smart
        // stub extend the root stub.
        prepareScopeForClass( s, pkg.fullName().toString(),
                clazz.tsym.name.toString(),
                clazz.supertype().tsym.fullName().toString(),
                clazz.tsym.fullName().toString(),
                formFlatInnerName( clazz.tsym.name, clazz.tsym.owner ).toString(),
                interfacesS.toString(), !clazz.supertype().subType( remoteInterface ) );
    }

    /**
     * Builds an identifier fragment for a type. Tags 10 and 13 prefix the owner's ID and '_'
     * unless the owner is the empty package. Tags 1 to 8 give the simple name. Tag 11, handled as
     * an array, prefixes '_' to the element ID, so an array of int gives _int and a
     * two-dimensional one gives __int. Tag 12, a method type, joins its argument IDs with '$'.
     */
    public static String createTypeID( Type type ) {
        switch ( type.tag ) {
            case 10:
            case 13:
                if ( type.tsym.owner != Symbol.emptyPackage ) {
                    return createTypeID( type.tsym.owner.type ) + '_' + type.tsym.name.toString();
                } else
                    return type.tsym.name.toString();

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return type.tsym.name.toString();

            case 11:
                return "_" + createTypeID( ((Type.ArrayType) type).elemtype );

            case 12:
                StringBuffer r = new StringBuffer();
                List j = ((Type.MethodType) type).argtypes;
                while ( j.nonEmpty() ) {
                    // The '$' is written before every argument except the first, detected by
                    // comparison with the list head.
                    if ( j != ((Type.MethodType) type).argtypes ) r.append( '$' );
                    r.append( createTypeID( (Type) j.head ) );
                    j = j.tail;
                }
                return r.toString();
            default:
                // Any other tag aborts generation with InternalError.
                throw new InternalError( "Unexpected type '" + type + "'" );

        }
    }

    /**
     * Creates a unique method identifier from its name and its type.
     *
     * @param name the name of the method
     * @param type a list of the parameter types of the method
     */
    public static String createID( Name name, List type ) {
        // Example: name foo with parameter types int and int[] gives ID_foo$int$_int. A method
        // without parameters gives ID_foo$, keeping the trailing '$'. These strings name the
        // stub's method constants, so overloads differ only through their parameter IDs.
        StringBuffer r = new StringBuffer();
        r.append( "ID_" );
        r.append( name.toString() );
        r.append( '$' );
        List l = type;
        while ( l.nonEmpty() ) {
            if ( l != type ) r.append( '$' );
            r.append( createTypeID( (Type) l.head ) );
            l = l.tail;
        }
        return r.toString();
    }

    public static String createID( Name name, Type type ) {
        // Single-type form that wraps the type in a one-element list.
        return createID( name, List.make( type ) );
    }

    /**
     * Generate stub and skel source code for symbol.
     */
    public List generate( Type.ClassType clazz ) {
        // Cleared so that no result from a previous call is carried over.
        code = new List();
        SourceGenerator.Scope s = new SourceGenerator.Scope();

        List remoteInterfaces = getRemoteInterfaces( clazz );
        // The skeleton dispatches every remote method, inherited ones included. With smart stubs,
        // the stub gets only the methods newly implemented in this class, because it extends the
        // superclass stub.
        List methods = getRemoteMethods( clazz, remoteInterfaces, false );
        List stubMethods;
        if ( rnames.karmi_with_smartstubs )
            stubMethods = getRemoteMethods( clazz, remoteInterfaces, true );
        else
            stubMethods = methods;

        // Class-wide variables go into s, and each generator below receives its own inner scope of
        // s.
        prepareScopeForClass( s, remoteInterfaces, clazz );

        // generate the skeleton code
        code = code.prepend( generateSkel( s.createInner(), createInfo( methods ) ) );

        // generate the stub code (if not disabled)
        if ( !skelonly )
            code = code.prepend( generateStub( s.createInner(), createInfo( stubMethods ), tools.isAbstract( clazz.tsym ) ) );

        // The stub is prepended after the skeleton, so it comes first in the list. With -skelonly
        // the list holds only the skeleton.
        return code;
    }

    /**
     * Helper function. Encapsulate the basic informations about methods
     * (as returned by getRemoteMethods()).
     */
    public List createInfo( List methods ) {
        // Wraps each method symbol in a MethodInfo and keeps the list order. That order, reversed
        // discovery order from getRemoteMethods, fixes the stub's method numbers.
        ListBuffer l = new ListBuffer();
        while ( methods.nonEmpty() ) {
            MethodInfo i = new MethodInfo( syms, (Symbol.MethodSymbol) methods.head );
            l.append( i );
            methods = methods.tail;
        }
        return l.toList();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="generateStub">

    /**
     * Produce the stub source code.
     */
    public SourceGenerator generateStub( SourceGenerator.Scope s, List stubMethods, boolean isAbstract ) {
        // The generator is named after the expanded StubClass variable.
        SourceGenerator stub = new SourceGenerator( s.get( "StubClass" ) );

        // Full stubs are emitted as final. Smart stubs stay non-final because subclass stubs in
        // smart mode extend them through SuperStub.
        s.set( "smart?:final", rnames.karmi_with_smartstubs ? "" : "final" );
        // An abstract server class yields an abstract stub.
        s.set( "abstract?", isAbstract ? "abstract" : "" );

        stub.append( s, "// Generated code, do not modify" );
        stub.newLine();
        stub.append( s, "@package (package);\n@" );
        stub.newLine();

        stub.append( s, "/** Stub class for remote class '@fullClass@' */" );
        stub.append( s, "public @abstract?@ @smart?:final@ class @StubClass@ extends @SuperStub@" );
        stub.append( s, "@  implements (interfaces@" );
        stub.append( s, "{" );

        stub.indent( 2 );

        stub.append( s, "/** Explicitly defined default constructor is necessary" );
        stub.append( s, "    if uka.transport is used. */" );
        stub.append( s, "public @StubClass@() {" );
        stub.append( s, "  super();" );
        stub.append( s, "}" );
        stub.newLine();

        // In full mode the stub holds its own field of the server class type.
        // _KARMI_setRemoteServer sets it, and the direct-call shortcut in
        // generateStubBodyForMethod reads it.
        if ( !rnames.karmi_with_smartstubs ) {
            stub.append( s, "/** Shortcut reference to local server object. Generated in the application" );
            stub.append( s, "    stub class to avoid a type cast in each method invocation. */" );
            stub.append( s, "private transient @fullClass@ remoteServer;" );
            stub.newLine();
            stub.append( s, "/** Implementation of the abstract method in uka.rmi.server.RemoteStub. Called" );
            stub.append( s, "    from the KaRMI system to set a reference to a local server object. */" );
            stub.append( s, "protected void _KARMI_setRemoteServer(@Remote@ remoteServer) {" );
            stub.append( s, "  this.remoteServer = (@fullClass@) remoteServer;" );
            stub.append( s, "}" );
            stub.newLine();
        }

        // Smart-stub numbering continues from the superclass stub. If that stub's last ID is 4,
        // this stub's methods get 5, 6 and so on. The emitted static check compares the
        // compiled-in constant with the value read at class loading, which detects a superclass
        // stub recompiled with a different method count.
        if ( rnames.karmi_with_smartstubs ) {
            stub.append( s, "/** Smart stubs reuse the stub of the servers super class. The first" );
            stub.append( s, "    method identifier can not be computed at class loading time, " );
            stub.append( s, "    because a compile time constant is needed in switch statements. */" );
            stub.append( s, "private static final int ID_FIRSTMETHOD = @SuperStub@.ID_LASTMETHOD + 1;" );
            stub.newLine();
            stub.append( s, "static { " );
            stub.append( s, "  if (ID_FIRSTMETHOD != @SuperStub@._KARMI_getLastMethodID() + 1) {" );
            stub.append( s, "    // The compile time constants differ from the constant at class" );
            stub.append( s, "    // loading time. This is an error due to incomplete separate" );
            stub.append( s, "    // compilation" );
            stub.append( s, "    throw new InternalError(" );
            stub.append( s, "      \"Separate compilation problem: Please recompile \" +" );
            stub.append( s, "      \"class '@fullClass@' and all its subclasses.\"" );
            stub.append( s, "    );" );
            stub.append( s, "  }" );
            stub.append( s, "}" );
            stub.newLine();
        } else {
            stub.append( s, "/** Full stubs declare stub methods for all exported server methods" );
            stub.append( s, "    and do not reuse the stub of the servers super class. The first " );
            stub.append( s, "    method identifier used is always zero. */" );
            stub.append( s, "private static final int ID_FIRSTMETHOD = 0;" );
            stub.newLine();
        }

        // methodNr counts 0, 1, 2 in list order, and each ID is ID_FIRSTMETHOD plus that count.
        // Full stubs therefore use 0 to n-1.
        int methodNr = 0;

        while ( stubMethods.nonEmpty() ) {
            SourceGenerator.Scope sOuter = s;
            // Each method's variables live in an inner scope. Setting s back to sOuter at the end
            // of the iteration returns to the class scope.
            s = sOuter.createInner();
            MethodInfo minfo = (MethodInfo) stubMethods.head;
            prepareScopeForMethod( s, minfo );

            // *** Define the method ID for the stub
            s.set( "nr", Integer.toString( methodNr++ ) );
            stub.append( s, "/** Method identifier for method @funimpl@(@params@) */" );
            stub.append( s, "public static final int @id@ = ID_FIRSTMETHOD + @nr@;" );
            stub.newLine();

            // *** Define the method stub
            stub.append( s, "public @type@ @funimpl@(@params@) @throws (thrownstub@ {" );
            stub.indent( 2 );
            generateStubBodyForMethod( s, stub, minfo );
            stub.unindent( 2 );
            stub.append( s, "}" );
            stub.newLine();

            // Only the last method emits ID_LASTMETHOD and its getter; with three methods it
            // equals ID_FIRSTMETHOD + 2. A stub with an empty method list declares neither.
            if ( stubMethods.tail.isEmpty() ) {
                // in the last stub method, generate a hook to provide
                // access to the last method id used
                stub.append( s, "/** Export the last method id to subclasses of " );
                stub.append( s, "    this stub class to produce unique method ids" );
                stub.append( s, "    within a branch of the class hierarchy. */" );
                stub.append( s, "protected static final int ID_LASTMETHOD = @id@;" );
                stub.newLine();
                stub.append( s, "/** Allow check for separate compilation problems " );
                stub.append( s, "    at class loading time. */" );
                stub.append( s, "protected static int _KARMI_getLastMethodID() {" );
                stub.append( s, "  return ID_LASTMETHOD;" );
                stub.append( s, "}" );
                stub.newLine();
            }

            s = sOuter;
            stubMethods = stubMethods.tail;
        }

        // ***  write stub methods for serialization

        if ( rnames.karmi_with_transport ) {
            // scope for the transportable methods of the stub class
            SourceGenerator.Scope scope = s.createInner();
            // The inner scope redirects Class and Super to the stub and its super stub. The
            // transportable generator therefore emits serialization methods for the stub class,
            // not the server class.
            scope.set( "Class", "@StubClass@" );
            scope.set( "Super", "@SuperStub@" );
            scope.set( "Serializable", "uka.transport.Transportable" );
            scope.set( "MarshalStream", "uka.transport.MarshalStream" );
            scope.set( "UnmarshalStream", "uka.transport.UnmarshalStream" );
            scope.set( "BasicIO", "uka.transport.BasicIO" );
            tools.transportableGenerator.generateFull(
                    stub /* stub class */, scope /* scope */,
                    false /* force */, false /* isFinal */,
                    false /* isAbstract */,
                    new List() /* specialSerialVersions */
                    );
        }

        // Closes the stub class body opened after the implements clause.
        stub.unindent( 2 );
        stub.append( s, "}" );

        return stub;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="generateSkel">

    /**
     * Produce the skeleton source code.
     */
    public SourceGenerator generateSkel( SourceGenerator.Scope s, List methods ) {
        // The generator is named after the expanded SkelClass variable.
        SourceGenerator skel = new SourceGenerator( s.get( "SkelClass" ) );

        skel.append( s, "// Generated code, do not modify" );
        skel.newLine();
        skel.append( s, "@package (package);\n@" );
        skel.newLine();

        skel.append( s, "/** Skeleton class for remote class '@fullClass@' */" );
        skel.append( s, "public final class @SkelClass@ extends @RootSkel@ {" );
        skel.append( s, "  /** reference to the implementation object */" );
        skel.append( s, "  @fullClass@ impl;" );
        skel.newLine();
        skel.append( s, "  /** Set the implementation object of this skeleton */" );
        skel.append( s, "  public final void setRemoteObject(@Remote@ object) {" );
        skel.append( s, "    this.impl = (@fullClass@) object;" );
        skel.append( s, "  }" );
        skel.newLine();
        skel.append( s, "  protected final @Remote@ getRemoteObject() {" );
        skel.append( s, "    return this.impl;" );
        skel.append( s, "  }" );
        skel.newLine();

        skel.indent( 2 ); // *** Indent ***

        // readContexts is emitted once, ahead of the doApplicationCall method that calls it.
        writeReadContextsMethod(skel,s);
        
        skel.append( s, "/** Direct marshaling protocol: Generic invocation */" );
        skel.append( s, "public final void doApplicationCall(@KaRMIPackage@.ServerConnection c) " );
        skel.append( s, "  throws java.io.IOException, ClassNotFoundException" );
        skel.append( s, "{" );
        skel.indent( 2 ); // *** Indent ***

        // The dispatcher reads the security and transaction contexts first, matching the stub,
        // which sends them right after openSendCall. If activeManager exists, a ticket is taken
        // before the try and handed back in the finally block emitted further down.
        skel.append( s, "int returnTxCtx = readContexts(c);" ); 
        skel.append( s, "if(jeus.ejb.ejbserver.EJBServer.activeManager != null)" );
        skel.append( s, "    jeus.ejb.ejbserver.EJBServer.activeManager.getTicket();" );
        skel.append( s, "try {");
        skel.append( s, "switch(c.mid) {" );

        skel.indent( 2 ); // *** Indent ***

        while ( methods.nonEmpty() ) {
            SourceGenerator.Scope sOuter = s;
            s = sOuter.createInner();

            MethodInfo minfo = (MethodInfo) methods.head;
            prepareScopeForMethod( s, minfo );
            MethodInfo.SortedParams p = new MethodInfo.SortedParams( minfo );

            // Case labels are the stub class's method ID constants, qualified by package and stub
            // class. The skeleton thus dispatches on the same numbers the stub passes to
            // getContext.
            skel.append( s, "case @fullid@: {" );

            skel.indent( 2 ); // *** Indent ***

            if ( stubdebug )
                skel.append( s, "uka.debug.Debug.log(uka.debug.Debug.UKA_KARMI_STUB, \"@SkelClass@: case @id@\");" );

            // *** Receive calling parameters ***

            // use the optimized marshaling for primitive parameters
            skel.append( s, "// unmarshal parameters" );
            // Primitive parameters are read first, inside one open/close block of basicSize bytes,
            // followed by object parameters one by one. generateStubBodyForMethod writes them in
            // exactly this order, so changing one side means changing the other. When basicSize is
            // 0, both sides omit the block.
            if ( p.basicSize > 0 ) {
                s.set( "basicSize", Integer.toString( p.basicSize ) );
                skel.append( s, "c.openReceivePrimitive(@basicSize@);" );

                List j = p.basicTypes.toList();  // types of basic parameters
                List k = p.basicNames.toList();  // names of basic parameters
                while ( j.nonEmpty() ) {
                    s.set( "type", (Type) j.head );
                    // The reader method name comes from the tag: a parameter whose tag maps to Int
                    // is read with receiveInt().
                    s.set( "Type", UPPERCASENAMES[ IDX[ ( (Type) j.head ).tag ] ] );
                    s.set( "name", (Name) k.head );
                    skel.append( s, "@type@ @name@ = c.receive@Type@();" );
                    j = j.tail;
                    k = k.tail;
                }

                skel.append( s, "c.closeReceivePrimitive(@basicSize@);" );
            }

            List j = p.objectTypes.toList();  // types of other parameters
            List k = p.objectNames.toList();  // names of other parameters
            while ( j.nonEmpty() ) {
                s.set( "type", (Type) j.head );
                s.set( "name", (Name) k.head );
                skel.append( s, "@type@ @name@ = (@type@) c.receiveObject();" );
                j = j.tail;
                k = k.tail;
            }

            skel.append( s, "c.closeReceiveCall();" );
            skel.newLine();

            // *** Call implementation ***
            // with return value
            s.set( "returnType", minfo.type );
            s.set( "returnTYPE", UPPERCASENAMES[ IDX[ minfo.type.tag ] ] );

            // The return tag decides the result variable and send call. Void sends nothing, and
            // reset removes send so the hasVar test skips the send line. Tags 1 to 8 use
            // sendSingle plus the capitalized name, and tags 10 and 11 use sendObject. Any other
            // tag aborts with InternalError.
            switch ( minfo.type.tag ) {
                case 9:  // void: no result value
                    s.set( "result", "" );
                    s.reset( "send" ); // don't produce a send operation
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    s.set( "result", "result" );
                    s.set( "send", "sendSingle@returnTYPE@" );
                    skel.append( s, "@returnType@ @result@;" );
                    break;
                case 10:
                case 11:
                    s.set( "result", "result" );
                    s.set( "send", "sendObject" );
                    skel.append( s, "@returnType@ @result@;" );
                    break;
                default:
                    throw new InternalError( "unexpected result type: '" + minfo.type + "'" );
            }

            skel.append( s, "try {" );
            skel.append( s, "  // call the implementation" );
            skel.append( s, "  @result) = @impl.@funimpl@(@args@);" );
            // Any Throwable from the implementation goes back as an abnormal result through
            // openSendResult(false), and the case returns. When readContexts returned 1, the
            // exception is first wrapped with the propagation context, which the stub unwraps.
            skel.append( s, "} catch (Throwable ex) {" );
            if ( stubdebug )
                skel.append( s, "  uka.debug.Debug.log(uka.debug.Debug.UKA_KARMI_STUB_EXCEPTION, \"excption in @Class@.@fun@(@params@)\", ex);" );

            skel.append( s, "    if(returnTxCtx == 1)" );
            skel.append( s, "        ex = new jeus.transaction.client.TMContextCarrier(ex, jeus.transaction.ContextSenderReceiver.getPropagationContext());" );
            skel.append( s, "  // marshal the server-side exception" );
            skel.append( s, "  c.openSendResult(false);" );
            skel.append( s, "  c.sendObject(ex);" );
            skel.append( s, "  return;" );
            skel.append( s, "}" );

            skel.newLine();
            skel.append( s, "// marshal the return value" );
            // A normal result follows openSendResult(true). When readContexts returned 1, the
            // propagation context is sent after the result, and the stub reads it in its finally
            // block when its ctx[0] was -2.
            skel.append( s, "c.openSendResult(true);" );
            if ( s.hasVar( "send" ) )
                skel.append( s, "c.@send@(@result@);" );

            skel.append( s, "if(returnTxCtx == 1)" );
            skel.append( s, "    c.sendObject(jeus.transaction.ContextSenderReceiver.getPropagationContext());" );

            skel.append( s, "return;" );

            skel.unindent( 2 ); // *** UNindent ***

            skel.append( s, "}" );
            skel.newLine();
            s = sOuter;
            methods = methods.tail;
        }

        skel.unindent( 2 ); // *** UNindent ***

        // An unknown method number throws InternalError inside the try, so the finally still
        // returns the ticket.
        skel.append( s, "  default:" );
        skel.append( s, "    throw new InternalError(\"illegal method number (\" + c.mid + \")\");" );
        skel.append( s, "  }");
        
        // A readContexts result of 2 makes the finally call checkRegistration after every
        // dispatch.
        skel.append( s, "} finally {" );
        skel.append( s, "    if(jeus.ejb.ejbserver.EJBServer.activeManager != null)" );
        skel.append( s, "        jeus.ejb.ejbserver.EJBServer.activeManager.returnTicket();");
        skel.append( s, "    if(returnTxCtx == 2)" );
        skel.append( s, "        jeus.transaction.ContextSenderReceiver.checkRegistration();");
        skel.append( s, "}");

        skel.unindent(2); // *** UNindent ***

        skel.append( s, "}" );

        skel.unindent( 2 ); // *** UNindent ***

        skel.append( s, "}" );
        return skel;
    }
    // </editor-fold>

    private boolean setLocalConversion( SourceGenerator.Scope s, Type t ) {
        // Chooses how a value crosses the stub's direct local call and stores a prefix and suffix
        // in local[ and ]local. Primitives, void, the boxed primitive types, String and
        // immutable-marker subtypes pass unchanged. Remote types are replaced by their stub
        // through ExportPoint.toStub. All other types are deep-cloned through _cenv, and only that
        // case returns true. Because of this check order, a type that is both immutable and remote
        // passes unchanged.
        boolean needsDuplication = false;
        // tags up to 8 are the primitive types
        if ( t.tag <= 8 || t == Type.voidType || t == syms.langBooleanType || t == syms.langByteType || t == syms.langCharacterType || t == syms.langShortType || t == syms.langIntegerType || t == syms.langLongType || t == syms.langFloatType || t == syms.langDoubleType || t == syms.stringType || t.subType( getImmutableType() ) ) {
            s.set( "local[", "" );
            s.set( "]local", "" );
        } else if ( t.subType( remoteInterface ) ) {
            s.set( "ptype", t );
            s.set( "local[", "(@ptype@) @KaRMIPackage@.ExportPoint.toStub(" );
            s.set( "]local", ")" );
        } else {
            needsDuplication = true;
            s.set( "ptype", t );
            s.set( "local[", "(@ptype@) _cenv.doDeepClone(" );
            s.set( "]local", ")" );
        }
        return needsDuplication;
    }

    public void prepareScopeForMethod( SourceGenerator.Scope s, MethodInfo minfo ) {
        minfo.set( s ); // set scope values of methodinfo object
        // Example: funimpl foo with one int parameter gives the id ID_foo$int.
        s.set( "id", createID( minfo.funimpl, minfo.getParameterTypes() ) );
        // fullid qualifies the id by package and stub class so that the skeleton can name the
        // stub's constant.
        s.set( "fullid", "@package).@@StubClass@.@id@" );
        s.set( "Type", UPPERCASENAMES[ IDX[ minfo.type.tag ] ] );
        boolean needDuplication = false;

        // localArgs starts empty and grows by one parameter per iteration, each wrapped in the
        // conversion markers chosen for its type.
        s.set( "localArgs", EMPTY );
        List localArgs = minfo.params;
        while ( localArgs.nonEmpty() ) {
            s.set( "ptype", ( (MethodInfo.ParamInfo) localArgs.head ).type.toString() );
            s.set( "pname", ( (MethodInfo.ParamInfo) localArgs.head ).name.toString() );
            // The |= accumulates over all parameters and the return type, so a single value
            // needing a deep copy is enough to set the flag.
            needDuplication |= setLocalConversion( s, ( (MethodInfo.ParamInfo) localArgs.head ).type );
            s.set( "localArgs", "@localArgs), @@local[@@pname@@]local@" );
            localArgs = localArgs.tail;
        }

        needDuplication |= setLocalConversion( s, minfo.type );
        // Setting the variable to EMPTY marks it present, while reset removes it; hasVar in
        // generateStubBodyForMethod relies on this difference.
        if ( needDuplication )
            s.set( "needDuplication", EMPTY );
        else
            s.reset( "needDuplication" );

        // Return types that are subtypes of Object get a cast to the declared type; void and
        // primitive returns get none.
        if ( minfo.type.subType( ( (Symtab) syms ).objectType ) ) {
            s.set( "stubcast", "(@type@)" );
        } else if ( minfo.type == Type.voidType )
            s.set( "stubcast", EMPTY );
        else
            s.set( "stubcast", EMPTY );
    }

    /**
     * Generate stub code for one remote method.
     */
    public void generateStubBodyForMethod( SourceGenerator.Scope s, SourceGenerator stub, MethodInfo minfo ) {
        if ( stubdebug )
            stub.append( s, "uka.debug.Debug.log(uka.debug.Debug.UKA_KARMI_STUB, \"@StubClass@.@funimpl@()\");");

        
        // If the stub holds a local server reference, it calls the implementation directly, using
        // the argument and result conversions from prepareScopeForMethod. Otherwise the call is
        // marshaled over a connection.
        stub.append(s,"if (remoteServer != null) {");
        stub.indent(2);
        stub.append(s,"// short cut: call server implementation directly");
        // When any value needs deep copying, a copy environment is taken before the call and
        // returned in finally. A CloneNotSupportedException from the copy becomes a
        // RemoteException.
        if (s.hasVar("needDuplication")) {
            stub.append(s, "@KaRMIPackage@.CopyEnvironment _cenv = @KaRMIPackage@.Transport.getCopyEnvironment();");
            stub.append(s, "try {");
            stub.indent(2);
        }
        stub.append(s,"@returnEarly) @@local[@@remoteServer@.@funimpl@(@localArgs@)@]local@;");
        stub.append(s,"@returnLate);@");
        
        if (s.hasVar("needDuplication")) {
            stub.unindent(2);
            stub.append(s, "} catch (CloneNotSupportedException ex) {");
            stub.append(s, "  throw new @RemoteException@(\"KaRMIc: arg or result not clonable\", ex);");
            stub.append(s, "} finally {");
            stub.append(s, "  @KaRMIPackage@.Transport.putCopyEnvironment(_cenv);");
            stub.append(s, "}");
        }

        stub.unindent(2);
        stub.append(s,"} else {");
        stub.indent(2);

        MethodInfo.SortedParams p = new MethodInfo.SortedParams( minfo );

        // The connection context is obtained with the method's fully qualified ID, which is also
        // the skeleton's case label.
        stub.append( s, "@KaRMIPackage@.ClientConnection _c = remoteClientRef.getContext(@fullid@);");    
        stub.newLine();
        stub.append( s, "Throwable resultex;" );
        stub.append( s, "try {" );

        stub.append( s, "  _c.openSendCall();" ); 

        // Values are sent in this order: the security context array, the propagation context,
        // primitives, then objects, mirroring readContexts and the skeleton's parameter reading.
        // The stub's returnTxCtx is true exactly for the -2 marker, for which readContexts returns
        // 1 and the skeleton sends a context back.
        stub.append( s, "  _c.sendObject(jeus.security.JeusSecurityManager.getSecurityContextArray());" );
        stub.append( s, "  byte[] ctx = jeus.transaction.ContextSenderReceiver.getPropagationContext();" );
        stub.append( s, "  boolean returnTxCtx = (ctx[0] == -2);" );
        stub.append( s, "  _c.sendObject(ctx);"); 


        if ( p.basicSize > 0 ) {
            s.set( "basicSize", Integer.toString( p.basicSize ) );
            stub.append( s, "  _c.openSendPrimitive(@basicSize@);" );
            List j = p.basicTypes.toList();  // types of basic parameters
            List k = p.basicNames.toList();  // names of basic parameters

            while ( j.nonEmpty() ) {
                s.set( "pType", UPPERCASENAMES[ IDX[ ( (Type) j.head ).tag ] ] );
                s.set( "pname", (Name) k.head );
                stub.append( s, "  _c.send@pType@(@pname@);" );
                j = j.tail;
                k = k.tail;
            }
            stub.append( s, "  _c.closeSendPrimitive(@basicSize@);" );
        }

        List j = p.objectTypes.toList();  /* types of other parameters */
        List k = p.objectNames.toList();  /* names of other parameters */
        while ( j.nonEmpty() ) {
            s.set( "pname", (Name) k.head );
            stub.append( s, "  _c.sendObject(@pname@);" );
            j = j.tail;
            k = k.tail;
        }

        stub.append( s, "  _c.closeSendCall();" );
        stub.newLine();
        // openReceiveResult distinguishes a normal result from an exception. A normal value is
        // returned from inside the inner try, whose finally reads the appended propagation context
        // when returnTxCtx is set. An exception is stored in resultex; if it is a
        // TMContextCarrier, its context is applied first and its wrapped exception is kept.
        stub.append( s, "  boolean _normalReturn = _c.openReceiveResult();" ); 
        stub.append( s, "  try {" );
        stub.append( s, "    if (_normalReturn) {" );
        stub.append( s, "      try {" );
        // Result reading mirrors the skeleton's send switch. Void just returns, tags 1 to 8 use
        // receiveSingle plus the capitalized name, and tags 10 and 11 cast the result of
        // receiveObject. Other tags abort generation.
        switch ( minfo.type.tag ) {
            case 9:  // void: no result value
                stub.append( s, "      return;" );
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                stub.append( s, "      return _c.receiveSingle@Type@();" );
                break;
            case 10:
            case 11:
                stub.append( s, "      return (@type@) _c.receiveObject();" );
                break;
            default:
                throw new InternalError( "unexpected result type: " + minfo.type );
        }
        
        stub.append( s, "      } finally {" );
        
        stub.append( s, "        if(returnTxCtx) {" );
        stub.append( s, "            ctx = (byte[]) _c.receiveObject();" );
        stub.append( s, "            jeus.transaction.ContextSenderReceiver.contextPropagated(ctx);" );
        stub.append( s, "        }" );
        stub.append( s, "      }" );
        stub.append( s, "    } else {" ); 
        stub.append( s, "      resultex = (Throwable) _c.receiveObject();");
        stub.append( s, "      if (resultex instanceof jeus.transaction.client.TMContextCarrier) {");
        stub.append( s, "          jeus.transaction.client.TMContextCarrier car =  (jeus.transaction.client.TMContextCarrier) resultex;");
        stub.append( s, "          jeus.transaction.ContextSenderReceiver.contextPropagated(car.ctx);");
        stub.append( s, "          resultex = car.ex;" );
        stub.append( s, "          }" );

        stub.append( s, "    }" );
        stub.append( s, "  } finally {" );
        stub.append( s, "    _c.closeReceiveResult();" ); 
        stub.append( s, "  }" );
        // Every failure marks the connection with closeExceptionally before propagating.
        // ClassNotFoundException and IOException become RemoteExceptions, while RemoteException,
        // RuntimeException and Error pass through unchanged.
        stub.append( s, "} catch (ClassNotFoundException ex) {");
        stub.append( s, "  _c.closeExceptionally();");
        stub.append( s, "  throw new @RemoteException@(\"KaRMI: unmarshal problem\", ex);" );
        stub.append( s, "} catch (@RemoteException@ ex) {");
        stub.append( s, "  _c.closeExceptionally();");
        stub.append( s, "  throw ex;" );
        stub.append( s, "} catch (java.io.IOException ex) {");
        stub.append( s, "  _c.closeExceptionally();");
        stub.append( s, "  throw new @RemoteException@(\"KaRMI: transport problem\", ex);" );
        stub.append( s, "} catch (RuntimeException ex) {");
        stub.append( s, "  _c.closeExceptionally();");
        stub.append( s, "  throw ex;" );
        stub.append( s, "} catch (Error ex) {");
        stub.append( s, "  _c.closeExceptionally();");
        stub.append( s, "  throw ex;" );
        stub.append( s, "}" );

        stub.newLine();

        // rethrow the received exception as one of the declared types
        stub.append( s, "// rethrow runtime exceptions and declared exceptions" );
        // Code after the try is reached only with a received exception, because every normal path
        // returns and every catch throws. The exception is rethrown as the first thrownwrap type
        // it is an instance of, tested in list order. An exception that matches none of them ends
        // in InternalError.
        List rwl = minfo.thrownwrap;
        while ( rwl.nonEmpty() ) {
            Type type = (Type) rwl.head;
            s.set( "thrownType", type.tsym.fullName() );
            stub.append( s, "if (resultex instanceof @thrownType@) {" );
            stub.append( s, "  throw (@thrownType@) resultex;" );
            stub.append( s, "}" );
            rwl = rwl.tail;
        }
        stub.append( s, "// exception not possible here" );
        stub.append( s, "throw new InternalError(\"KaRMI: exception not declared: \" + resultex);" );
        stub.unindent(2);
        stub.append(s,"}");
    }

    /**
     * The emitted helper reads two byte arrays: the security context first, then the transaction
     * propagation context. Marker -1 gives 0, and marker -2 gives 1, which makes the skeleton send
     * a context back with the result or exception. Any other marker gives 2 when contextPropagated
     * returns true, otherwise 0. A ClassNotFoundException is rethrown as an IOException that
     * carries only its message.
     */
    private void writeReadContextsMethod(SourceGenerator skel,SourceGenerator.Scope s) {
            skel.append(s,"private final int readContexts(@KaRMIPackage@.ServerConnection c) throws java.io.IOException");
            skel.append(s,"{");
            skel.append(s,"  try {");
            skel.append(s,"    byte[] ctx = (byte[]) c.receiveObject();");
            skel.append(s,"    jeus.security.JeusSecurityManager.createSecurityContext(ctx);");
            skel.append(s,"    ctx = (byte[]) c.receiveObject();");
            skel.append(s,"    if(ctx[0] == -1) {");
            skel.append(s,"        jeus.transaction.ContextSenderReceiver.contextPropagated(ctx);");
            skel.append(s,"        return 0;");
            skel.append(s,"    } else if(ctx[0] == -2) {");
            skel.append(s,"        jeus.transaction.ContextSenderReceiver.contextPropagated(ctx);");
            skel.append(s,"        return 1;");
            skel.append(s,"    } else {");
            skel.append(s,"        if(jeus.transaction.ContextSenderReceiver.contextPropagated(ctx))");
            skel.append(s,"            return 2;");
            skel.append(s,"        else");
            skel.append(s,"            return 0;");
            skel.append(s,"    }");
            skel.append(s,"  } catch (ClassNotFoundException ex) {");
            skel.append(s,"    throw new java.io.IOException(ex.getMessage());");
            skel.append(s,"  }");
            skel.append(s,"}");
    }
    
}
