// Stand-in for the GJ compiler's class file retrofitter (gjc.v6.Retro): javac already writes the generic signatures, so the fresh class file replaces the old one.
package gjc.v6;

import gjc.v6.code.Symbol;
import gjc.v6.util.Hashtable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Retro {

    private final JavaCompiler comp;
    private final String retrofitPath;

    public Retro(JavaCompiler comp, Hashtable options) {
        this.comp = comp;
        this.retrofitPath = (String) options.get("-retrofit");
    }

    /** Copies the compiled class file of c over the one under the retrofit path. */
    public void fitClass(Symbol.ClassSymbol c) {
        String rel = c.clazz.getName().replace('.', File.separatorChar) + ".class";
        File src = comp.classFile(c.clazz.getName());
        File dst = new File(retrofitPath, rel);
        try {
            if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            comp.log.error(0, "cannot retrofit " + dst + ": " + e);
        }
    }
}
