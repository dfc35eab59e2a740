package jeus.ejb.compiler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBClusterDescriptor;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.EJBCompiler;
import jeus.ejb.util.EJBLogger;
import jeus.ejb.util.MethodConvertor;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;

/**
 * RMIStubGenerator class.
 * This class create and compile a stub and skeleton codes for a given remote object.
 */
public class RMIStubGenerator
{
  private static final String POSTFIX_STUB  = "_Stub";
  private static final String POSTFIX_SKEL  = "_Skel";

  // file.separator and its character pair
  private static final String fs           = System.getProperty( "file.separator" );
  private static final char fsc            = fs.charAt(0);
  // path.separator and its character pair
  private static final String clsp         = System.getProperty( "path.separator" );
  private static final char clspc          = clsp.charAt(0);

  /** Classpath for compiler. */
  private String classSP;

  private URLClassLoader loader;

  /** Buffer for class file read. */
  private byte buffer[] = new byte[ 4096 ];

  /** Bean name. */
  private String beanName;

  /** EJBHome implementation class name. */
  private String appHomeImplClassName;
  /** EJBObject implementation class name. */
  private String appObjectImplClassName;

  /** A Class of EJBHome implementation. */
  private Class appHomeImpl;
  /** A Class of EJBObject implementation. */
  private Class appObjectImpl;

  /** A Class of EJBHome. */
  private Class appHome;
  /** A Class of EJBObject. */
  private Class appObject;

  /** EJBHome class name. */
  private String appHomeClassName ;
  /** EJBObject class name. */
  private String appObjectClassName;

  /** A array of java.lang.Method for EJBHome interface. */
  private Method[] ejbHomeMethods;
  /** A array of java.lang.Method for EJBObject interface. */
  private Method[] ejbObjectMethods;


  /** A class directory where the generated code are located. */
  private String appClassRoot;

  /** A class path for compiling generated codes. */
  private String appClassPath;

  /** JEUS server class path of the EJB module. */
  private String jeusServerClassRoot;

  private EJBClusterDescriptor clusterDesc = null;

  private String keyClassName = null;
  private boolean isStatefulCluster = false;

  // whether the InstantQL finder is enabled for the entity bean
  private boolean enableInstantQL = false;

  /**
   * RMIStubGenerator( String appClassRoot, String appClassPath, boolean isEAR )
   * @param appClassRoot, A directory where the compiled stub codes are to be located.
   * @param appClassPath, A class path for compiling a stub codes.
   *        This parameter must all JAR files in the EJB deploy module.
   */
  public RMIStubGenerator( String appClassRoot, String appClassPath, boolean isEAR )
  throws RMIStubGeneratorException
  {
    this.appClassRoot	= appClassRoot;
    try
    {
      jeusServerClassRoot = JeusRootClassLoader.getRootClassPaths(isEAR);
      this.appClassPath	= appClassPath;
      initClassLoader();
    }
    catch( Throwable	ex )
    {
      throw new RMIStubGeneratorException(3049, ex);
    }
  }

  private void initClassLoader()
  throws MalformedURLException
  {
	  if( JeusRootClassLoader.isJarBased )
	  {
      // jar-based: reuse the root class loader
      loader = (URLClassLoader)EJBServer.rootClassLoader;
	  } else
	  {
		  URL[] srcURL = new URL[1];
		  srcURL[0] = new URL("file" , "localhost", appClassRoot.replace( fsc ,'/')+"/");
		  if( EJBServer.rootClassLoader == null )
			loader = new URLClassLoader( srcURL, JeusRootClassLoader.loader);
		  else
			loader = new URLClassLoader( srcURL, EJBServer.rootClassLoader);
		  
	  }
  }

  /**
   * makeFileOf method
   * Construct a file for stub source codes with the stub class name
   */
  private OutputStream makeFileOf ( String className )
  throws IOException
  {
    String fileName = appClassRoot + fs + className.replace( '.', fsc) + ".java";

    File file = new File(fileName);
    String parent;

    if ((parent = file.getParent()) != null)
      (new File(parent)).mkdirs();

    return new FileOutputStream(file);
  }

  public void generateCode( String appHomeClassName, String appHomeImplClassName,
      String appObjectClassName, String appObjectImplClassName, EJBDescriptor deployD,
      String keyClassName, int type)
  throws RMIStubGeneratorException
  {

    clusterDesc = deployD.getClusterDesc();

    // EJB name from the deployment descriptor
    beanName = deployD.getBeanName();

    // Primary key class name
    this.keyClassName = keyClassName;

    // EJBHome class name
    this.appHomeClassName = appHomeClassName;
    // EJBObject class name
    this.appObjectClassName = appObjectClassName;
    // Whether ejb is stateful session bean class and clustering enabled
    this.isStatefulCluster = (keyClassName != null) && keyClassName.equals("_jeusSessionID");

    // EJBHome implementation class name
    this.appHomeImplClassName = appHomeImplClassName;
    // EJBObject implementation class name
    this.appObjectImplClassName = appObjectImplClassName;

    // Determine whether the enable instantql property is true
    enableInstantQL = (deployD instanceof EJBEntityDescriptor && ((EJBEntityDescriptor)deployD).isEnableInstantQL());

    // EJBHome class object
    try
    {
      appHome = loader.loadClass(this.appHomeClassName);
    }
    catch( ClassNotFoundException e )
    {
      throw new RMIStubGeneratorException(3050, this.appHomeClassName, e);
    }

    // Remote interface class object
    try
    {
      appObject = loader.loadClass(this.appObjectClassName);
    }
    catch( ClassNotFoundException e )
    {
      throw new RMIStubGeneratorException(3050, this.appObjectClassName, e);
    }

    // for RMI general naming covention
    try{
	if ( !JeusProperties.JEUS_RMI ) {

            String[] generatedFiles= new String[4];

            // EJBHome Stub
            ejbHomeMethods = getApplicationMethods(appHome.getMethods());
            // clustered stateful session home gets findByInstanceKey in addition
            if (isStatefulCluster)
            {
              Method[] temp = new Method[ejbHomeMethods.length + 1];
              System.arraycopy(ejbHomeMethods, 0, temp, 0, ejbHomeMethods.length);
              try
              {
                temp[ejbHomeMethods.length] =
                  (sessionClusterClass==null ? (sessionClusterClass=classForName("jeus.ejb.bean.objectbase.SessionCluster")) : sessionClusterClass).
                     getMethod("findByInstanceKey", long.class);
              } catch(NoSuchMethodException ex) {}

              ejbHomeMethods = temp;
            }
            if (enableInstantQL)
            {
              Method[] temp = new Method[ejbHomeMethods.length + 1];
              System.arraycopy(ejbHomeMethods, 0, temp, 0, ejbHomeMethods.length);
              try
              {
                temp[ejbHomeMethods.length] =
                  (instanceFinderClass==null ? (instanceFinderClass=classForName("jeus.ejb.bean.objectbase.EJBInstanceFinder")) : instanceFinderClass).
                     getMethod("findWithInstantQL", (stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass));
              } catch(NoSuchMethodException ex) {}

              ejbHomeMethods = temp;
            }

            OutputStream outStub = null;
            try
            {
              EJBLogger.log(3053, EJBLogger.INFORMATION);
                String homeStubClassName = appHomeImplClassName+POSTFIX_STUB;
                outStub = makeFileOf(homeStubClassName);
                writeStub(outStub, homeStubClassName, ejbHomeMethods, true, -1 );
                generatedFiles[0]=homeStubClassName;
            }
            catch( Throwable e )
            {
              //todo 적절한 에러 메시지로 바꾸어야 함
                throw new RMIStubGeneratorException(3054, e);
            }
            finally
            {
                try { if( outStub != null ) outStub.close(); } catch( Throwable e ) {}
            }

            // EJBHome Skeleton
            OutputStream outSkel = null;
            try
            {
                EJBLogger.log(3055, EJBLogger.INFORMATION);
                String homeSkelClassName = appHomeImplClassName+POSTFIX_SKEL;
                outSkel = makeFileOf(homeSkelClassName);
                writeSkeleton( outSkel, homeSkelClassName, ejbHomeMethods );
                generatedFiles[1]=homeSkelClassName;
            }
            catch( Throwable e )
            {
                throw new RMIStubGeneratorException(3056, e);
            }
            finally
            {
                try { if( outSkel != null ) outSkel.close(); } catch( Throwable e ) {}
            }

            // EJBObject Stub
            ejbObjectMethods = getApplicationMethods(appObject.getMethods());
            outStub = null;
            try
            {
                EJBLogger.log(3057, EJBLogger.INFORMATION);
                String objectStubClassName = appObjectImplClassName+POSTFIX_STUB;
                outStub = makeFileOf(objectStubClassName );
                writeStub(outStub, objectStubClassName, ejbObjectMethods, false, type );
                generatedFiles[2]=objectStubClassName;
            }
            catch( Throwable e )
            {
                throw new RMIStubGeneratorException(3058, e);
            }
            finally
            {
                try { if( outStub != null ) outStub.close(); } catch( Throwable e ) {}
            }

            // EJBObject Skeleton
            outSkel = null;
            try
            {
                EJBLogger.log(3059, EJBLogger.INFORMATION);
                String objectSkelClassName = appObjectImplClassName+POSTFIX_SKEL;
                outSkel = makeFileOf(objectSkelClassName);
                writeSkeleton( outSkel, objectSkelClassName, ejbObjectMethods);
                generatedFiles[3]=objectSkelClassName;
            }
            catch( Throwable e )
            {
                throw new RMIStubGeneratorException(3060, e);
            }
            finally
            {
                try { if( outSkel != null ) outSkel.close(); } catch( Throwable e ) {}
            }

            compile_generatedFiles(generatedFiles, 7);
        }
        else {
            // for RMI general naming covention
            compile_generatedFiles(new String[] {appHomeImplClassName, appObjectImplClassName}, 9);
        }
    }catch(Throwable e)
    {
        throw e;
    }
  }


  /**
   * removes duplicated methods and sorts the rest by name, descending
   */
  private Method[] getApplicationMethods( Method[] appMethods)
  throws RMIStubGeneratorException
  {
    try {
        if( appMethods.length == 0 ) return appMethods;

        // remove the overloaded method.
        // in case of overloaded method, the method whose exceptions are covered by
        // the other's exceptions is selected.
      for( int i = 0; i < appMethods.length-1; i++ ) {
          Method method1 = appMethods[i];
          if( method1 == null ) continue;

          Class[] paramTypes1 = method1.getParameterTypes();
          Class[] exceptions1 = method1.getExceptionTypes();

          search_overloaded:
          for( int j = i+1; j < appMethods.length; j++ ) {
              Method method2 = appMethods[j];
              if( method2 == null ) continue;

              if( method2.getName().equals(method1.getName()) ) { // check for method name

            // check for same length parameter numbers
                  Class[] paramTypes2 = method2.getParameterTypes();
                  if( paramTypes1.length != paramTypes2.length ) continue;

                  for( int k = 0; k < paramTypes1.length; k++ ) {
                      if( paramTypes1[k] != paramTypes2[k] ) continue search_overloaded;
                  }

                  // if these parameters are the same, it is the same method declared twice,
                  // so keep the one whose exceptions the other's cover.
                  Class[] exceptions2 = method2.getExceptionTypes();
                  if( isSubExceptions(exceptions2, exceptions1) ) {
                    // method1 < method2
                      appMethods[j] = null;
                  }
                  else if( isSubExceptions(exceptions1, exceptions2) ) {
                    // method2 < method1
                      appMethods[i] = null;
                      break search_overloaded;
                  }
                  // do nothing
              }
          }
      }

      ArrayList result = new ArrayList();
      for( int i = 0; i < appMethods.length; i++ ) {
          if( appMethods[i] != null ) result.add( appMethods[i] );
      }

      int size = result.size();
      Method[] methods = (Method[])result.toArray(new Method[0]);

      ArrayList sorted = new ArrayList(size);

      for( int i = 0; i < size-1; i++ ) {
          int idx = i;
          String biggest = methods[i].getName();
          String curr = null;

          search_biggest:
          for( int j = i+1; j < size; j++ ) {
            curr = methods[j].getName();

            if( biggest.compareTo(curr)<0 ) {
              biggest = curr;
              idx = j;
            }
            else if( biggest.compareTo(curr)==0 ) {

                  Class[] paramTypes2 = methods[idx].getParameterTypes();
                  Class[] paramTypes3 = methods[j].getParameterTypes();

                  int paramsize2 = paramTypes2.length;
                  int paramsize3 = paramTypes3.length;

                  if( paramsize2==paramsize3 ) {
                      for( int k = 0; k < paramsize2; k++ ) {
                          String biggestArg = paramTypes2[k].getName();
                          String currArg = paramTypes3[k].getName();

                  if( biggestArg.compareTo(currArg)<0 ) {
                    biggest = curr;
                    idx = j;
                    continue search_biggest;
                      }
                      }
                  }
                  else if( paramsize2>paramsize3 ) {
                    biggest = curr;
                    idx = j;
                  }
            }
          }

          if( idx!=i ) {
            Method tmp = methods[i];
              methods[i] = methods[idx];
              methods[idx] = tmp;
              }
          sorted.add( methods[i] );
      }
      sorted.add( methods[size-1] );

      return (Method[])sorted.toArray(new Method[0]);
    }
    catch( Throwable ex ) {
        throw new RMIStubGeneratorException(3566, ex);
    }
  }

  private boolean isSubExceptions( Class[] exceptions1, Class[] exceptions2 ) {
      for( int k = 0; k < exceptions2.length; k++ ) {
      if( !((runtimeExceptionClass==null ? (runtimeExceptionClass=classForName("java.lang.RuntimeException")) : runtimeExceptionClass).
          isAssignableFrom(exceptions2[k])) ) {

          int j;
          for( j = 0; j < exceptions1.length ; j++ )
          if( exceptions1[j].isAssignableFrom(exceptions2[k]) ) break;

          if( j == exceptions1.length ) {
            return false;
            }
        }
    }//for

        return true;
  }

  private String getOperationString(Method method) {
    Class[] parameters = method.getParameterTypes();
    String temp = getTypeString(method.getReturnType()) + " " +
                 method.getName() + "(";

    for( int i = 0; i < parameters.length; i++ ) {
        if( i > 0 ) temp += ", ";
        temp += getTypeString(parameters[i]);
    }
    temp += ")";

    return temp;
  }

  /**
   * makes a proper class name for generated skel or stub
   */
  private String cutPackagePart(String s) {
    int index = s.lastIndexOf('.');
    if( index == -1 ) return s;

    return s.substring(index + 1);
  }

  /**
   * Stub source code writer
   */
  private void writeStub( OutputStream out, String stubClassName, Method[] methods,
          boolean isEJBHome, int type )
  throws RMIStubGeneratorException, IOException
  {
    CodeWriter p = new CodeWriter( out );

    String packageName  = stubClassName.substring(0, stubClassName.lastIndexOf('.') );
    String className  = cutPackagePart(stubClassName);

    // package
    p.write("// This is generated by JEUS RMI Compiler.");
    p.write("// Do not edit any part of this.");
    p.write("package "+packageName+";");
    p.write("");

    p.write("import jeus.security.*;");
    p.write("import jeus.transaction.*;");
    p.write("import java.util.*;");
    p.write("import java.rmi.server.*;");
    p.write("import javax.naming.*;");
    p.write("import jeus.ejb.util.*;");
    p.write("import jeus.transaction.client.*;");
    p.write("import jeus.util.trace.GID;");
    p.write("import jeus.util.ByteUtil;");
    p.write("import jeus.ejb.compiler.GIDException;");

    p.write("");

    // class definition statement generation
    p.write("public final class "+className);
    p.TabIn();
    p.write("extends java.rmi.server.RemoteStub");
    p.cwrite("implements ");
    if( isEJBHome ) {
        p.cwrite(appHome.getName());
        if (isStatefulCluster) p.cwrite(", jeus.ejb.bean.objectbase.SessionCluster");
        if (enableInstantQL) p.cwrite(", jeus.ejb.bean.objectbase.EJBInstanceFinder");
        if(clusterDesc != null && clusterDesc.getEJBHomeIdempotentMethods() != null)
        p.cwrite(", jeus.ejb.bean.objectbase.JEUSClusterStub");
    } else {
        p.cwrite(appObject.getName());
        if(clusterDesc != null && clusterDesc.getEJBRemoteIdempotentMethods() != null)
        p.cwrite(", jeus.ejb.bean.objectbase.JEUSClusterStub");
    }// if..else
    p.write("");
    p.TabOut();
    // class definition statement generation . finished

    p.write("{");
    p.TabIn();

    p.write("private static final java.rmi.server.Operation[] operations = {");
    p.TabIn();
    int i=0;
    for( i = 0; i < methods.length; i++ ) {
      if( i > 0 ) p.write(",");
      p.cwrite("new java.rmi.server.Operation(\"" +
           getOperationString(methods[i]) + "\")" );
    }
    p.write("");
    p.TabOut();
    p.write("};");
    p.write("");

    p.write("private static final long interfaceHash = " +
        computeInterfaceHash(methods) + "L;");
    p.write("");

    Vector ejbHomeIdempotentMethods = null;
    Vector ejbRemoteIdempotentMethods = null;
    boolean clustering = false;
    if(clusterDesc != null) {
        ejbHomeIdempotentMethods = clusterDesc.getEJBHomeIdempotentMethods();
        ejbRemoteIdempotentMethods = clusterDesc.getEJBRemoteIdempotentMethods();
        if(isEJBHome)
        {
            if(ejbHomeIdempotentMethods != null)
            {
                p.write("public String exportName = null;");
                p.write("public String _exportUrl = null;");
                p.write("private static Vector cluster = null;");
                p.write("private static Vector deads = new Vector();");
                p.write("private RemoteObject stub = this;");
                p.write("private Vector sync = new Vector(0);");
                clustering = true;
            }// if
        }
        else {
            if(ejbRemoteIdempotentMethods != null)
            {
                if(keyClassName != null) {

                  // primitive attribute
                  if (isStatefulCluster)
                  {
                    p.write("public long key = -1;");
                  } else // general primary key's class
                  {
                    p.write("public "+keyClassName+" key = null;");
                  }
                }

                p.write("public String exportName = null;");
                p.write("public String _exportUrl = null;");
                p.write("private static Vector cluster = null;");
                p.write("private static Vector deads = new Vector();");
                p.write("private RemoteObject stub = this;");
                p.write("private Vector sync = new Vector(0);");
                clustering = true;
            }// if
        }// if..else
    }// if

    p.write("// constructors");
    p.write("public "+className+"() {");
    p.TabIn();
    p.write("super();");
    p.TabOut();
    p.write("}");

    p.write("public "+className+"(java.rmi.server.RemoteRef ref) {");
    p.TabIn();
    p.write("super(ref);");
    p.TabOut();
    p.write("}");

      p.write("");
    // method definition statement generation
    if( methods.length > 0 ) {
      p.write("// methods from remote interfaces");
        for( i = 0; i < methods.length; i++ ) {
        p.write("");

        // method body generation
        if(clustering) {
          if(isEJBHome) {
            writeStubMethod(isEJBHome, p, methods[i], i, clustering,
                    ejbHomeIdempotentMethods.contains(MethodConvertor.getName(methods[i])));
                } else
            writeStubMethod(isEJBHome, p, methods[i], i, clustering,
                    ejbRemoteIdempotentMethods.contains(MethodConvertor.getName(methods[i])));
            } else writeStubMethod(true, p, methods[i], i, false, false);
        }// for stub methods
    }// if

    if(clustering)
    {
        p.write("");
        writeChangeStubMethod(p, type);

        p.write("public void __jeus_setCluster(java.util.Vector list)");
        p.write("{");
        p.write("   this.cluster = list;");
        p.write("}");
    }// if

    p.TabOut();
    p.write("}");
    p.close();
    return;
  }

  private void writeChangeStubMethod(CodeWriter p, int type)
        throws IOException, RMIStubGeneratorException
    {
        p.write("private byte changeStub(String failedName)");
        p.write("{");
        p.write("\tsynchronized(sync)");
        p.write("\t{");
        p.write("\t\ttry {");
        p.write("\t\t\tif(!failedName.equals(exportName))");
        p.write("\t\t\t\treturn 1;");
        p.write("");
        p.write("\t\t\twhile(true)");
        p.write("\t\t\t{");
        p.write("\t\t\t\tsynchronized(cluster)");
        p.write("\t\t\t\t{");
        p.write("\t\t\t\t\tif(cluster.remove(failedName))");
        p.write("\t\t\t\t\t\tdeads.add(failedName);");
        p.write("\t\t\t\t}");
        p.write("");
        p.write("\t\t\t\tString nextEngine;");
        p.write("\t\t\t\tbyte returnValue = 1;");
        p.write("\t\t\t\ttry {");
        p.write("\t\t\t\t\tnextEngine = (String)cluster.get(0);");
        p.write("\t\t\t\t} catch(ArrayIndexOutOfBoundsException ex1) {");
        p.write("\t\t\t\t\ttry {");
        p.write("\t\t\t\t\t\tnextEngine = (String)deads.remove(0);");
        p.write("\t\t\t\t\t\treturnValue = 2;");
        p.write("\t\t\t\t\t} catch(ArrayIndexOutOfBoundsException ex2) {");
        p.write("\t\t\t\t\t\treturn 0;");
        p.write("\t\t\t\t\t}");
        p.write("\t\t\t\t}");
        p.write("");
        p.write("               int index = nextEngine.lastIndexOf(jeus.ejb.bean.rmi.RMIStub.CLUSTER_ADDR_PREFIX);");
        p.write("               String _exportUrl;");
        p.write("               if (index >= 0)");
        p.write("                   _exportUrl = nextEngine.substring(index + jeus.ejb.bean.rmi.RMIStub.CLUSTER_ADDR_PREFIX.length());");
        p.write("               else");
        p.write("                   _exportUrl = \"localhost\";");
        p.write("");
        p.write("\t\t\t\tRemoteObject testStub;");
        p.write("\t\t\t\ttry {");
        p.write("                   Hashtable _env = new Hashtable();");
        p.write("                   _env.put(Context.INITIAL_CONTEXT_FACTORY,\"jeus.jndi.JEUSContextFactory\");");
        p.write("                   _env.put(Context.PROVIDER_URL,_exportUrl);");
        p.write("\t\t\t\t    InitialContext ctx = new javax.naming.InitialContext(_env);");
        p.write("\t\t\t\t\ttestStub = (RemoteObject)ctx.lookup(nextEngine);");
     switch(type) {
     case 1: p.write("\t\t\t\t\ttestStub = (RemoteObject)(("+appHomeClassName+")testStub).create();"); break;
     case 2: p.write("\t\t\t\t\ttry {");
         p.write("\t\t\t\t\t\ttestStub = (RemoteObject)((jeus.ejb.bean.objectbase.SessionCluster)testStub).findByInstanceKey(key);");
         p.write("\t\t\t\t\t} catch(jeus.ejb.container.NoSuchSessionException nss) {");
         p.write("\t\t\t\t\t\treturn 0;");
         p.write("\t\t\t\t\t}");
         break;
     case 3:
     case 4: p.write("\t\t\t\t\ttestStub = (RemoteObject)(("+appHomeClassName+")testStub).findByPrimaryKey(key);"); break;
     }
        p.write("\t\t\t\t} catch(Throwable t) {");
        p.write("\t\t\t\t\tif(returnValue == 1)");
        p.write("\t\t\t\t\t{");
        p.write("\t\t\t\t\t\tfailedName = nextEngine;");
        p.write("\t\t\t\t\t\tcontinue;");
        p.write("\t\t\t\t\t} else {");
        p.write("\t\t\t\t\t\tdeads.add(nextEngine);");
        p.write("\t\t\t\t\t\treturn 0;");
        p.write("\t\t\t\t\t}");
        p.write("\t\t\t\t}");
        p.write("");
        p.write("\t\t\t\texportName = nextEngine;");
        p.write("\t\t\t\tstub = testStub;");
        p.write("");
        p.write("\t\t\t\treturn returnValue;");
        p.write("\t\t\t}");
        p.write("\t\t} catch(Throwable t) {");
        p.write("\t\t\treturn 0;");
        p.write("\t\t}");
        p.write("\t}");
        p.write("}");
    }

  /**
   * Stub method body writer
   */
  private void writeStubMethod( boolean isEJBHome, CodeWriter p, Method method,
      int opnum, boolean clustering, boolean idempotent)
  throws RMIStubGeneratorException, IOException
  {
    String methodName       = method.getName();
    Class returnType        = method.getReturnType();
    Class[] exceptionTypes  = method.getExceptionTypes();
    Class[] paramTypes      = method.getParameterTypes();
    String[] paramNames     = new String[paramTypes.length];

    for( int i = 0; i < paramTypes.length; i++ ) {
        paramNames[i] = "param_" + (i+1);
    }

    int i=0;
    Vector catchList = new Vector();
    catchList.add((runtimeExceptionClass==null ? (runtimeExceptionClass=classForName("java.lang.RuntimeException")) : runtimeExceptionClass));
    catchList.add((remoteExceptionClass==null ? (remoteExceptionClass=classForName("java.rmi.RemoteException")) : remoteExceptionClass));

    // make catch list - checked exceptions other than java.lang.Exception itself,
    // keeping only the most general classes
      for( i = 0; i < exceptionTypes.length; i++ ) {
          if( !exceptionTypes[i].isAssignableFrom((exceptionClass==null ?
             (exceptionClass=classForName("java.lang.Exception")) : exceptionClass)) &&
          ((exceptionClass==null ? (exceptionClass=classForName("java.lang.Exception")) : exceptionClass)).isAssignableFrom(exceptionTypes[i]) ) {

          int j = 0;
          while (j < catchList.size()) {
            Class exception = (Class)catchList.elementAt( j );

          if( exception.isAssignableFrom(exceptionTypes[i]) ) {
            break;
              }
          else if( exceptionTypes[i].isAssignableFrom(exception) ) {
              catchList.removeElementAt( j );
              }
          else {
            j++;
              }
            }//while

          if( j == catchList.size() ) catchList.addElement( exceptionTypes[i] );
        }
    }

    // method header
    p.write( "// implementation of " + getOperationString(method) );
    p.cwrite( "public " + getTypeString(returnType) + " " + methodName + "(" );
    for( i = 0; i < paramTypes.length; i++ ) {
        if( i > 0 ) p.cwrite(", ");
        p.cwrite( getTypeString(paramTypes[i]) + " " + paramNames[i] );
    }
    p.write( ")" );
    p.TabIn();
    if( exceptionTypes.length > 0 ) {
        p.cwrite("throws ");
        for( i = 0; i < exceptionTypes.length; i++ ) {
            if( i > 0 ) p.cwrite(", ");
            p.cwrite(getTypeString(exceptionTypes[i]));
          }
        p.write("");
    }
    p.TabOut();
    p.write( "{" );
    p.TabIn(); // method body
    p.write("try {");
    p.TabIn(); // try
    if(clustering)
    {
        p.write("String currExportName;");
        p.write("RemoteObject currStub;");
        p.write("boolean resurrectChecking = false;");
        p.write("");
        p.write("while(true) {");
        p.TabIn(); // while

        p.write("boolean returnTxCtx = false;");
        p.write("synchronized(sync)");
        p.write("{");
        p.write("\tcurrExportName = exportName;");
        p.write("\tcurrStub = stub;");
        p.write("}");
        p.write("try {");
        p.TabIn(); // sub try
    }
    else p.write("boolean returnTxCtx = false;");

    p.cwrite( "java.rmi.server.RemoteCall call = ");
    if(clustering) p.cwrite("currStub.getRef().newCall(currStub");
    else p.cwrite("ref.newCall((java.rmi.server.RemoteObject)this");
    p.cwrite(", operations, " + opnum + ", interfaceHash);");
    if (paramTypes.length + 2 > 0) {
        p.write("try {");
        p.TabIn();
        p.write("java.io.ObjectOutput out = call.getOutputStream();");
        for (i = 0; i < paramTypes.length; i++) {
            writeMarshalArgument(p, "out", paramTypes[i], paramNames[i]);
            p.write(";");
        }
        p.write("out.write(JeusSecurityManager.getSecurityContextArray());");

        // for GID
        p.write("");
        p.write("byte[] gidBytes = GID.getCurrentGIDBytes();");
        p.write("byte[] lenBytes = new byte[4];");
        p.write("int length = 0;");

        // when GID is in use, create a new GID if there is none yet, otherwise branch the current one
        p.write("if(GID.useGID) {");
        p.write("\t if (gidBytes == null) { ");
        p.write("\t\t GID.createCurrentGID();");
        p.write("\t\t GID.increaseSeqNumber();");
        p.write("\t\t gidBytes = GID.getCurrentGIDBytes();");
        p.write("\t } else { ");
        p.write("\t\t GID.increaseBranchNumber();");
        p.write("\t } ");
        p.write("\t length = gidBytes.length;");
        p.write("}");
        p.write("");
        p.write("\t ByteUtil.putInt(lenBytes, 0, length);");
        p.write("\t out.write(lenBytes);");
        p.write("\t if(length > 0) out.write(gidBytes);");

        p.write("byte[] ctx = ContextSenderReceiver.getPropagationContext();");
        p.write("if(ctx[0] == -2 || ctx[0] == -3)");
        p.write("\treturnTxCtx = true;");
        p.write("out.write(ctx);");

        p.TabOut();
        p.write("} catch (java.io.IOException e) {");
        p.TabIn();
        p.write("throw new java.rmi.MarshalException(" +
                    "\"error marshalling arguments\", e);");
        p.TabOut();
        p.write("}");
    }
    p.write( "try {" );
    // for GID
    p.write("\t try {");
    p.write("\t\t " + (clustering ? "currStub.getRef()" : "ref") + ".invoke(call);");
    p.write("\t } catch(TMContextCarrier car) {");
    p.write("\t\tContextSenderReceiver.contextPropagated(car.ctx, null);");
    p.write("\t\t throw car.ex;");
    p.write("\t }");
    p.write("} catch (Exception ex) { ");
    p.write("\t if(ex instanceof GIDException) { ");
    p.write("\t\t GIDException gex = (GIDException)ex;");
    p.write("\t\t GID.setCurrentGID(gex.gidBytes);");
    p.write("\t\t throw gex.ex;");
    p.write("\t } else {");
    p.write("\t\t throw ex;");
    p.write("\t }");
    p.write("}");

    if( !returnType.getName().equals("void") ) {
        p.write( getTypeString(returnType) + " result;" );
    }
    p.write("try {");
    p.TabIn();
    if( true ) {
      p.write("java.io.ObjectInput in = call.getInputStream();");

      // the context the skeleton returns, in the layout ContextSenderReceiver reads
      p.write("if(returnTxCtx)");
      p.write("\tContextSenderReceiver.readTMCtx(in);");
    }

    boolean objectRead = false;
    if( !returnType.getName().equals("void")) {
      objectRead = writeUnmarshalArgument(p, "in", returnType, "result");
      p.write(";");
    }

    // for GID
    p.write("byte[] lenBytes = new byte[4];");
    p.write("");
    p.write("in.read(lenBytes);");
    p.write("int length = ByteUtil.convertToInt(lenBytes);");
    p.write("if(length > 0) {");
    p.write("\t byte[] gidBytes = new byte[length];");
    p.write("\t in.read(gidBytes);");
    p.write("\t GID.setCurrentGID(gidBytes);");
    p.write("}");
    p.TabOut();

    p.write( "} catch (java.io.IOException e) {" );
    p.TabIn();
    p.write( "throw new java.rmi.UnmarshalException(" +
        "\"error unmarshalling return\", e);" );
    if( objectRead ) {
        p.TabOut();
        p.write( "} catch (java.lang.ClassNotFoundException e) {" );
        p.TabIn();
        p.write( "throw new java.rmi.UnmarshalException(" +
            "\"error unmarshalling return\", e);" );
    }
    p.TabOut();
    p.write( "} finally {" );
    p.TabIn();
    p.write( (clustering ? "currStub.getRef()" : "ref") + ".done(call);" );
    p.TabOut();
    p.write( "}" );
    p.write("");

    if(clustering)
    {
        p.write("if(resurrectChecking)");
        p.write("{");
        p.write("\tcluster.add(currExportName);");
        p.write("\tresurrectChecking = false;");
        p.write("}");
    }
    if( returnType.getName().equals("void") ) {
        p.write( "return;" );
    } else {
        // Set cluster so that returned objects can make calls back.
        if(clustering && isEJBHome) {
            p.write("if(result instanceof jeus.ejb.bean.objectbase.JEUSClusterStub) {");
            p.write("\t((jeus.ejb.bean.objectbase.JEUSClusterStub)result).__jeus_setCluster(cluster);");
            p.write("}");
        }

        p.write( "return result;" );
    }

    if(clustering) {
        p.TabOut();
        p.write(
            "} catch(java.rmi.RemoteException ex) {");
        p.TabIn();
        if(!idempotent) {
        p.write(
            "if("
            + "ex instanceof java.rmi.NoSuchObjectException "
            + "|| (ex.detail != null && (ex.detail instanceof jeus.ejb.ejbserver.EJBServerAlreadyDownException "
            + "|| ex.detail instanceof java.net.NoRouteToHostException "
            + "|| ex.detail instanceof java.net.ConnectException)))");
        } else {
        p.write(
            "if("
            + "ex instanceof java.rmi.NoSuchObjectException "
            + "|| ex instanceof java.rmi.UnmarshalException "
            + "|| (ex.detail != null && (ex.detail instanceof jeus.ejb.ejbserver.EJBServerAlreadyDownException "
            + "|| ex.detail instanceof java.net.SocketException "
            + "|| ex.detail instanceof java.io.InterruptedIOException)))");
        }
        p.write("{");
        p.TabIn();
        p.write("if(resurrectChecking)");
        p.write("\tthrow ex;");
        p.write("");
        p.write("switch(changeStub(currExportName))");
        p.write("{");
        p.TabIn();
        p.write("case 0 :");
        p.write("\tthrow ex;");
        p.write("case 2 :");
        p.write("\tresurrectChecking = true;");
        p.write("case 1 :");
        p.write("\tcontinue;");
        p.write("default :");
        p.write("\tthrow ex;");
        p.TabOut();
        p.write("}");
        p.TabOut();
        p.write("} else ");
        p.write("\tthrow ex;");
        p.TabOut();
        p.write("} finally {");
        p.TabIn();
        p.write("if(resurrectChecking)");
        p.write("\tdeads.add(currExportName);");
        p.TabOut();
        p.write("}");
        p.write("");
        p.TabOut();
        p.write("}");
    }
    p.TabOut(); // try
    p.write( "} catch (java.rmi.ServerException e) {" );
    p.TabIn();
    // for GID
    p.write("if(e.detail != null && e.detail instanceof java.rmi.RemoteException)");
    p.write("\tthrow (java.rmi.RemoteException)e.detail;");
    p.write("else");
    p.write("throw e;");

    if( catchList.size() > 0 ) {
        Enumeration enumeration = catchList.elements();
        while( enumeration.hasMoreElements() ) {
            Class  ex = (Class)enumeration.nextElement();
            p.TabOut();
            p.write( "} catch (" + getTypeString(ex) + " e) {" );
            p.TabIn();
            p.write( "throw e;" );
        }
        p.TabOut();
        p.write( "} catch (java.lang.Exception e) {" );
        p.TabIn();
        p.write( "throw new java.rmi.UnexpectedException(" +
            "\"undeclared checked exception\", e);" );
        p.TabOut();
    }
    p.write( "} catch (java.lang.Throwable e) {" );
    p.TabIn();
    p.write( "throw new jeus.util.JeusRuntimeException(" +
        "\"undeclared checked exception\", e);" );
    p.TabOut();
    p.write("}");

    p.TabOut();
    p.write( "}" ); // method end
  }

  /**
   * Skeleton source code writer
   */
  private void writeSkeleton( OutputStream out, String skelClassName,
          Method[] methods )
  throws RMIStubGeneratorException, IOException
  {
    CodeWriter p = new CodeWriter( out );

    String packageName  = skelClassName.substring(0, skelClassName.lastIndexOf('.'));
    String className  = cutPackagePart(skelClassName);
    String implClassName  = className.substring(0, className.lastIndexOf(POSTFIX_SKEL));

    p.write("// This is generated by JEUS RMI Compiler.");
    p.write("// Do not edit any part of this.");
    p.write("package "+packageName+";");
    p.write("");
    p.write("import jeus.security.*;");
    p.write("import jeus.transaction.*;");
    p.write("import jeus.transaction.client.*;");
    p.write("import jeus.util.*;");
    p.write("import jeus.ejb.util.*;");
    p.write("import jeus.ejb.ejbserver.*;");
    // for GID
    p.write("import jeus.util.trace.GID;");
    p.write("import jeus.util.ByteUtil;");
    p.write("import jeus.ejb.compiler.GIDException;");
    p.write("");

    // class definition statement generation
    p.write("public final class "+className);
    p.TabIn();
    p.write("implements java.rmi.server.Skeleton");
    p.TabOut();
    p.write("{");
    p.TabIn();

    p.write("private static final java.rmi.server.Operation[] operations = {");
    p.TabIn();
    for( int i = 0; i < methods.length; i++ ) {
        if( i > 0 ) p.write(",");
        p.cwrite("new java.rmi.server.Operation(\"" +
            getOperationString(methods[i]) + "\")" );
    }
    p.write("");
    p.TabOut();
    p.write("};");
    p.write("");

    p.write("public static final long interfaceHash = " +
        computeInterfaceHash(methods) + "L;");
    p.write("");

    // getOperations method generation
    p.write("public java.rmi.server.Operation[] getOperations() {");
    p.TabIn();
    p.write( "return (java.rmi.server.Operation[]) operations.clone();" );
    p.TabOut();
    p.write("}");

    p.write("");

            // implementation of dispatch method
    p.write( "public void dispatch(" +
            "java.rmi.Remote  obj, java.rmi.server.RemoteCall call, int opnum, long hash)" );
    p.TabIn();
    p.write("throws java.lang.Exception");
    p.TabOut();
    p.write("{");
    p.TabIn();
    p.write("if (hash != interfaceHash)");
    p.TabIn();
    p.write("throw new java.rmi.server.SkeletonMismatchException(" +
        "\"interface hash mismatch\");");
    p.TabOut();
    p.write("");
    p.write(implClassName+" server = ("+implClassName+") obj;");

    p.write("try {");
    p.TabIn();
    if(methods.length<100){
      p.write("int returnTxCtx;");
      p.write("switch (opnum) {");
      p.TabIn();
      for( int opnum = 0; opnum < methods.length; opnum++ ) {
        // method body generation
        writeSkeletonDispatchCase(p, methods[opnum], opnum);
      }
      p.TabOut();
      p.write("default:");
      p.TabIn();
      p.write("throw new java.rmi.UnmarshalException(\"invalid method number\");");
      p.TabOut();
      p.write("}");
    }
    else{
      for( int opnum = 0; opnum < methods.length; opnum+=100 ) {
        if(opnum!=0) p.cwrite("else ");
        p.write("if("+opnum+" <= opnum && opnum < " +(opnum+100)+")");

        p.write("\t__switchFunction"+opnum+"(server, call, opnum);");
      }
      p.write("else");
      p.write("\tthrow new java.rmi.UnmarshalException(\"invalid method number\");");
    }
    p.TabOut();
    p.write("} catch (RuntimeException t) {");
    p.write("\tif( !(t instanceof javax.ejb.EJBException) )");
    p.write("\t\tjeus.ejb.util.EJBLogger.log(3065," +
        "t,jeus.ejb.util.EJBLogger.DEBUG);");
    p.write("\tthrow t;");
    p.write("}");

    p.write("try { ");
    p.write("\t java.io.ObjectOutput out = call.getOutputStream();");

    // for GID
    p.write("\t byte[] gidBytes = GID.getCurrentGIDBytes();");
    p.write("\t byte[] lenBytes = new byte[4];");
    p.write("");
    p.write("\t int length = 0;");
    p.write("\t if(GID.useGID && gidBytes != null) {");
    p.write("\t\t length = gidBytes.length;");
    p.write("\t\t ByteUtil.putInt(lenBytes, 0, length);");
    p.write("\t }");
    p.write("\t out.write(lenBytes);");
    p.write("\t if(length > 0) out.write(gidBytes);");

    p.write("\t GID tmp = null;");
    p.write("\t GID.setCurrentGID(tmp);");

    p.write("} catch(java.io.IOException ex) {");
    p.write("\t throw ex;");
    p.write("}");

    p.TabOut();
    // method body generation . end
    p.write("}");

    p.write("");

    writeReadContextsMethod(p);

    if(methods.length>=100){
      for( int opnum = 0; opnum < methods.length; opnum+=100 )
        writeSwitchFunction(p, implClassName, methods, opnum);
    }

    p.TabOut();
    p.write("}");
    p.close();
  }

  private void writeSwitchFunction(CodeWriter p, String implClassName,
      Method[] methods, int opnum)
  throws RMIStubGeneratorException, IOException{
    p.write("public void __switchFunction"+opnum+
        "("+implClassName+" server, java.rmi.server.RemoteCall call, int opnum) throws java.lang.Exception");
    p.write("{");
    p.TabIn();
    p.write("int returnTxCtx;");
    p.write("switch (opnum) {");
    p.TabIn();

    int end = (opnum+100) < methods.length?(opnum+100):methods.length;
    for(int i=opnum;i<end;i++){
      writeSkeletonDispatchCase(p, methods[i], i);
    }
    p.TabOut();
    p.write("default:");
    p.TabIn();
    p.write("throw new java.rmi.UnmarshalException(\"invalid method number\");");
    p.TabOut();
    p.write("}"); // switch opnum

    p.TabOut();
    p.write("}"); // switch function
  }

  private void writeReadContextsMethod(CodeWriter p) throws RMIStubGeneratorException
  {
    try{
    p.write("private final int readContexts(java.io.ObjectInput in) throws java.io.IOException");
    p.write("{");
    p.TabIn();
    p.write("byte[] len = new byte[1];");
    p.write("byte[] ctx;");
    p.write("in.read(len);");
    p.write("if(len[0] != -1)");
    p.write("{");
    p.write("\tctx = new byte[len[0] + 1];");
    p.write("\tctx[0] = len[0];");
    p.write("\tin.read(ctx,1,len[0]);");
    p.write("} else");
    p.write("\tctx = len;");
    p.write("JeusSecurityManager.createSecurityContext(ctx);");
    p.write("");

    p.write("byte[] lenBytes = new byte[4];");
    p.write("");
    p.write("in.read(lenBytes);");
    p.write("int length = ByteUtil.convertToInt(lenBytes);");
    p.write("if(length > 0)  { ");
    p.write("\t byte[] gidBytes = new byte[length];");
    p.write("\t in.read(gidBytes);");
    p.write("\t GID.setCurrentGID(gidBytes);");
    p.write("}");

    // the transaction context, in the layout ContextSenderReceiver writes and reads
    p.write("return ContextSenderReceiver.readTMCtx(in);");
    p.TabOut();
    p.write("}");
    }catch(Throwable t){
      throw new RMIStubGeneratorException(3066, t);
    }
  }

  private void writeSkeletonDispatchCase(CodeWriter p, Method method, int opnum)
  throws RMIStubGeneratorException, IOException{
    // variable definition for method
    String methodName       = method.getName();
      Class returnType        = method.getReturnType();
      Class[] paramTypes      = method.getParameterTypes();
      String[] paramNames     = new String[paramTypes.length];

      for( int i = 0; i < paramTypes.length; i++ ) {
        paramNames[i] = "param_" + (i+1);
      }

      p.TabOut();
      p.write("case "+opnum+": // "+getOperationString(method));
      p.write("{");
      p.TabIn();  // case

      if( paramTypes.length + 2 > 0 ) {
          for( int i = 0; i < paramTypes.length; i++ ) {
            p.write(getTypeString(paramTypes[i])+" "+paramNames[i]+";");
        }
        p.write("try {");
        p.TabIn();// sub try
        p.write("java.io.ObjectInput in = call.getInputStream();");
        boolean objectsRead = false;
        for( int i = 0; i < paramTypes.length; i++ ) {
        if( writeUnmarshalArgument(p, "in", paramTypes[i], paramNames[i]) )
          objectsRead = true;
          p.write(";");
        }

        // apply caller's principal and credentials.
        p.write("returnTxCtx = readContexts(in);");
        p.TabOut();  // switch

        p.write("} catch (java.io.IOException e) {");
        p.TabIn();
        p.write("throw new java.rmi.UnmarshalException(" +
                    "\"error unmarshalling arguments\", e);");
        if (objectsRead) {
                p.TabOut();
                p.write("} catch (java.lang.ClassNotFoundException e) {");
                p.TabIn();
                p.write("throw new java.rmi.UnmarshalException(" +
                      "\"error unmarshalling arguments\", e);");
        }
        p.TabOut();
        p.write("} finally {");
        p.TabIn();
        p.write("call.releaseInputStream();");
        p.TabOut();
        p.write("}");
      } else {
        p.write("call.releaseInputStream();");
      }

      // take a ticket from activeManager before the invocation
      p.write("if(EJBServer.activeManager != null)");
      p.write("\tEJBServer.activeManager.getTicket();");

      if( !returnType.getName().equals("void") ) {
        p.write( getTypeString(returnType) + " result;" );
      }

      // invoking remote method
      p.write("try {");
      if( !returnType.getName().equals("void") )
        p.cwrite("result = ");
      p.cwrite("server." + methodName + "(");
      for( int i = 0; i < paramNames.length; i++ ) {
        if( i > 0 ) p.cwrite(", ");
        p.cwrite(paramNames[i]);
      }

      p.write(");");

      // for GID
      p.write("} catch(Exception e) {");
      p.write("\t if(GID.useGID) {");
      p.write("\t\t e = new GIDException(e, GID.getCurrentGIDBytes());");

      p.write("\t\t GID tmp = null;");
      p.write("\t\t GID.setCurrentGID(tmp);");

      p.write("\t }");

      p.write("");
      p.write("\t if(returnTxCtx == 1) ");
      p.write("\t\t e = new TMContextCarrier(e, ContextSenderReceiver.getPropagationContext());");
      p.write("\t throw e;");
      p.write("} finally {");
      p.TabIn();
      // return the ticket to activeManager
      p.write("if(EJBServer.activeManager != null)");
      p.write("\tEJBServer.activeManager.returnTicket();");
      p.write("if(returnTxCtx == 2)");
      p.write("\tContextSenderReceiver.checkRegistration();");
      p.TabOut();
      p.write("}");

      p.write("try {");
      p.TabIn();
      p.cwrite("java.io.ObjectOutput out = ");
      p.write("call.getResultStream(true);");
      p.write("if(returnTxCtx == 1)");
      p.write("\tout.write(ContextSenderReceiver.getPropagationContext());");

      if( !returnType.getName().equals("void") ) {
        writeMarshalArgument(p, "out", returnType, "result");
        p.write(";");
      }

      p.TabOut();
      p.write("} catch (java.io.IOException e) {");
      p.TabIn();
      p.write("throw new java.rmi.MarshalException(" +
            "\"error marshalling return\", e);");
      p.TabOut();
      p.write("}");

      p.write("break;");
      p.TabOut();
      p.write("}");
      p.TabIn();
      p.write("");
  }

  private long computeInterfaceHash(Method[] remoteMethods)
  throws RMIStubGeneratorException {
        long hash = 0;

        ByteArrayOutputStream sink = new ByteArrayOutputStream(512);
    MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA");
            DataOutputStream out = new DataOutputStream(
                            new DigestOutputStream(sink, md));
      out.writeInt(1);

            for (int i = 0; i < remoteMethods.length; i++) {
                out.writeUTF(getOperationString(remoteMethods[i]));
            }

            out.flush();
            byte[] hashArray = md.digest();
            for (int i = 0; i < Math.min(8, hashArray.length); i++) {
                hash += (long)(hashArray[i] & 0xFF) << (i * 8);
            }

        } catch (Throwable e) {
            throw new RMIStubGeneratorException(3067, e);
        }

    return hash;
  }

  /**
  * writeMarshalArgument method
  */
  private void writeMarshalArgument( CodeWriter p, String streamName,
                                     Class type, String name )
  throws RMIStubGeneratorException, IOException
  {
        if( type == boolean.class )
            p.cwrite( streamName + ".writeBoolean(" + name + ")" );
        else if( type == byte.class )
            p.cwrite( streamName + ".writeByte(" + name + ")" );
        else if( type == char.class )
            p.cwrite( streamName + ".writeChar(" + name + ")" );
        else if( type == short.class )
            p.cwrite( streamName + ".writeShort(" + name + ")" );
        else if( type == int.class )
            p.cwrite( streamName + ".writeInt(" + name + ")" );
        else if( type == long.class )
            p.cwrite( streamName + ".writeLong(" + name + ")" );
        else if( type == float.class )
            p.cwrite( streamName + ".writeFloat(" + name + ")" );
        else if( type == double.class )
            p.cwrite( streamName + ".writeDouble(" + name + ")" );
            else
          p.cwrite( streamName + ".writeObject(" + name + ")" );
  }

  /**
   * writeUnmarshalArgument method
   */
  private boolean writeUnmarshalArgument( CodeWriter p, String streamName,
                                          Class type, String name )
  throws RMIStubGeneratorException, IOException
  {
        boolean readObject = false;

        if( name != null ) p.cwrite( name + " = " );

        if( type == boolean.class )
            p.cwrite( streamName + ".readBoolean()" );
        else if( type == byte.class )
            p.cwrite( streamName + ".readByte()" );
        else if( type == char.class )
            p.cwrite( streamName + ".readChar()" );
        else if( type == short.class )
            p.cwrite( streamName + ".readShort()" );
        else if( type == int.class )
            p.cwrite( streamName + ".readInt()" );
        else if( type == long.class )
            p.cwrite( streamName + ".readLong()" );
        else if( type == float.class )
            p.cwrite( streamName + ".readFloat()" );
        else if( type == double.class )
            p.cwrite( streamName + ".readDouble()" );
            else {
          p.cwrite("(" + getTypeString(type) + ") " + streamName+".readObject()" );
                readObject = true;
        }

        return readObject;
  }

  /**
   * generates proper values of compile arguments.
   * @return coressponding java source file names for the given class names.
   */
  private String[] makeCompileCommand( String[] fileNames ) {
      String[] args = new String[fileNames.length];
      for( int i = 0; i < fileNames.length; i++ ) {
          args[i] = appClassRoot + fs
                + fileNames[i].replace('.', fsc )
                + ".java";
      }
      return args;
  }

  private void compile_generatedFiles(String[] fileNames, int type)
  throws RMIStubGeneratorException
  {
    // hand the generated sources over to the EJB compiler
    String[] compile_args = makeCompileCommand(fileNames);
    EJBLogger.log(3069, EJBLogger.INFORMATION);
    try{
       ((EJBCompiler)EJBServer.ejbCompiler.get()).addCompile(type, compile_args, fileNames, false);
    }catch(Throwable t){
        throw new RMIStubGeneratorException(3070, t);
    }
  }

  /**
   * returns java class or primitive class name.
   * used on construction of souce code.
   * @return name of the given class, followed by [] for each array dimension.
   */
  private String getTypeString( Class cls ) {
      String array = "";
        while( cls.isArray() ) {
            cls = cls.getComponentType();
              array = array + "[]";
          }
        String name = cls.getCanonicalName();
        return (name != null ? name : cls.getName()) + array;
  }


  // ClassForName 구현
  static Class sessionClusterClass;
  static Class stringClass;
  static Class instanceFinderClass;
  static Class runtimeExceptionClass;
  static Class remoteExceptionClass;
  static Class exceptionClass;
  static Class classForName(String className){
     try{
        return Class.forName(className);
     }
     catch(ClassNotFoundException e){
         throw new NoClassDefFoundError(e.getMessage());
     }
  }
}
