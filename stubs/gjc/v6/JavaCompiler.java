// Stand-in for the GJ compiler's front end (gjc.v6.JavaCompiler): the JDK's javac (javax.tools) compiles; KaRMI stubs and skeletons are then made for the compiled remote classes.
package gjc.v6;

import com.sun.source.util.JavacTask;
import com.sun.source.util.TaskEvent;
import com.sun.source.util.TaskListener;
import gjc.v6.code.Symbol;
import gjc.v6.jp.JPSymtab;
import gjc.v6.jp.KaRMIcGenerator;
import gjc.v6.jp.RemoteNames;
import gjc.v6.jp.SourceGenerator;
import gjc.v6.jp.Tools;
import gjc.v6.util.Hashtable;
import gjc.v6.util.List;
import gjc.v6.util.ListBuffer;
import gjc.v6.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class JavaCompiler {

    public final Log log = new Log();
    private final Hashtable options;
    private final javax.tools.JavaCompiler javac;
    /** Binary name of each compiled class -> the class path root its class file went to. */
    private final Map roots = new LinkedHashMap();

    private JavaCompiler(Hashtable options, javax.tools.JavaCompiler javac) {
        this.options = options;
        this.javac = javac;
    }

    public static String version() {
        return "v6 (compiling with javac " + System.getProperty("java.version") + ")";
    }

    /** Null when this JVM has no Java compiler (a JRE). */
    public static JavaCompiler make(Hashtable options) {
        javax.tools.JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            System.err.println("gjc: no Java compiler in this JVM; run it on a JDK");
            return null;
        }
        return new JavaCompiler(options, javac);
    }

    /** The class file of a class compiled by this compiler. */
    public File classFile(String binaryName) {
        return new File((File) roots.get(binaryName), binaryName.replace('.', File.separatorChar) + ".class");
    }

    /**
     * Compiles the files, then writes a stub (_KStub) and a skeleton (_KSkel) for every compiled
     * class that implements a remote interface, and compiles those too (with -s they are only
     * written). Returns the symbols of the compiled classes.
     */
    public List compile(List filenames) {
        ArrayList files = new ArrayList();
        for (List l = filenames; l.nonEmpty(); l = l.tail) files.add(new File((String) l.head));
        if (!javac(files, roots)) return new List();

        String outDir = (String) options.get("-d");
        ArrayList urls = new ArrayList();
        try {
            for (Iterator i = new java.util.LinkedHashSet(roots.values()).iterator(); i.hasNext();)
                urls.add(((File) i.next()).toURI().toURL());
            String cp = (String) options.get("-classpath");
            String[] es = (cp != null ? cp : System.getProperty("java.class.path")).split(File.pathSeparator);
            for (int i = 0; i < es.length; i++)
                if (es[i].length() > 0) urls.add(new File(es[i]).toURI().toURL());
        } catch (IOException e) {
            log.error(0, e.toString());
            return new List();
        }
        ClassLoader loader = new URLClassLoader((URL[]) urls.toArray(new URL[0]), getClass().getClassLoader());
        RemoteNames rnames = new RemoteNames();
        JPSymtab syms = new JPSymtab(loader, rnames);
        Tools tools = new Tools(syms, rnames);
        KaRMIcGenerator generator = null;
        gjc.v6.code.Type remote = syms.reader.loadClass(rnames.nameRemote).type;

        ListBuffer result = new ListBuffer();
        ArrayList generated = new ArrayList();
        for (Iterator i = new ArrayList(roots.keySet()).iterator(); i.hasNext();) {
            String name = (String) i.next();
            Class c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException e) {
                log.error(0, "cannot load compiled class " + name);
                continue;
            }
            Symbol.ClassSymbol cs = syms.classSymbol(c);
            result.append(cs);
            if (c.isInterface() || c.isAnonymousClass() || c.isLocalClass() || !cs.type.subType(remote)
                    || name.endsWith("_KStub") || name.endsWith("_KSkel"))
                continue;
            if (generator == null) generator = new KaRMIcGenerator(options, tools, log);
            String pkg = c.getPackage() != null ? c.getPackage().getName() : "";
            String dir = (String) options.get("-genjpsource");
            if (dir == null) dir = outDir != null ? outDir : ((File) roots.get(name)).getPath();
            for (List g = generator.generate((gjc.v6.code.Type.ClassType) cs.type); g.nonEmpty(); g = g.tail) {
                SourceGenerator sg = (SourceGenerator) g.head;
                File f = new File(new File(dir, pkg.replace('.', File.separatorChar)), sg.getName() + ".java");
                try {
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), sg.toString().getBytes(StandardCharsets.UTF_8));
                    if (options.get("-verbose") != null) System.err.println("[wrote " + f + "]");
                    generated.add(f);
                } catch (IOException e) {
                    log.error(0, "cannot write " + f + ": " + e);
                }
            }
        }
        if (!generated.isEmpty() && options.get("-s") == null && log.nerrors == 0)
            javac(generated, new LinkedHashMap());
        return result.toList();
    }

    /** Runs javac on the files; records each generated class and its output root in out. */
    private boolean javac(ArrayList files, final Map out) {
        ArrayList args = new ArrayList();
        String[] flags = {"-d", "-g", "-nowarn", "-verbose", "-bootclasspath"};
        for (int i = 0; i < flags.length; i++) {
            Object v = options.get(flags[i]);
            if (v == null) continue;
            args.add(flags[i]);
            if (((String) v).length() > 0) args.add(v);
        }
        StringBuffer cp = new StringBuffer();
        String given = (String) options.get("-classpath");
        cp.append(given != null ? given : System.getProperty("java.class.path"));
        for (Iterator i = new java.util.LinkedHashSet(roots.values()).iterator(); i.hasNext();)
            cp.append(File.pathSeparator).append(i.next());
        args.add("-classpath");
        args.add(cp.toString());
        args.add("-proc:none");

        DiagnosticCollector diags = new DiagnosticCollector();
        StandardJavaFileManager fm = javac.getStandardFileManager(diags, null, StandardCharsets.UTF_8);
        final JavacTask task;
        try {
            task = (JavacTask) javac.getTask(null, fm, diags, args, null, fm.getJavaFileObjectsFromFiles(files));
        } catch (IllegalArgumentException e) {
            log.error(0, e.getMessage());
            return false;
        }
        final String outDir = (String) options.get("-d");
        task.addTaskListener(new TaskListener() {
            public void started(TaskEvent e) {
            }

            public void finished(TaskEvent e) {
                if (e.getKind() != TaskEvent.Kind.GENERATE || e.getTypeElement() == null) return;
                TypeElement te = e.getTypeElement();
                String pkg = task.getElements().getPackageOf(te).getQualifiedName().toString();
                File root;
                if (outDir != null) {
                    root = new File(outDir);
                } else {
                    // javac writes the class file beside its source: go up one directory a package level
                    root = new File(e.getSourceFile().toUri()).getParentFile();
                    for (int n = pkg.length() == 0 ? 0 : pkg.split("\\.").length; n > 0; n--) root = root.getParentFile();
                }
                out.put(task.getElements().getBinaryName(te).toString(), root);
            }
        });
        boolean ok = task.call().booleanValue();
        for (Iterator i = diags.getDiagnostics().iterator(); i.hasNext();) {
            Diagnostic d = (Diagnostic) i.next();
            String where = d.getSource() != null ? ((JavaFileObject) d.getSource()).getName() + ":" + d.getLineNumber() + ": " : "";
            if (d.getKind() == Diagnostic.Kind.ERROR)
                log.error((int) d.getPosition(), where + d.getMessage(null));
            else if (options.get("-nowarn") == null)
                log.warning(where + d.getMessage(null));
        }
        try {
            fm.close();
        } catch (IOException e) {
        }
        return ok;
    }
}
