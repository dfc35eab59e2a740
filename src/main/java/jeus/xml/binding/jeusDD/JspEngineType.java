/*
 * Binds a jsp-engine element for JSP compilation settings: an encoding, compiler options, an
 * output directory, a compiler name, a work directory and two flags. The string settings are
 * stored as given and read back as null when absent. The two flags are boxed so that an absent
 * flag stays apart from an explicit false, and their getters read an absent flag as false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jsp-engineType", propOrder = {
    "compileEncoding",
    "compileOption",
    "compileOutputDir",
    "javaCompiler",
    "jspWorkDir",
    "keepGenerated",
    "checkIncludedJspfile"
})
public class JspEngineType extends JeusBinding {

    // None of the string settings are checked when set; an encoding or path that is not valid is
    // only found by whatever code reads it.
    @XmlElement(name = "compile-encoding")
    protected String compileEncoding;

    @XmlElement(name = "compile-option")
    protected String compileOption;

    @XmlElement(name = "compile-output-dir")
    protected String compileOutputDir;

    @XmlElement(name = "java-compiler")
    protected String javaCompiler;

    @XmlElement(name = "jsp-work-dir")
    protected String jspWorkDir;

    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "check-included-jspfile")
    protected Boolean checkIncludedJspfile;

    public String getCompileEncoding() {
        return compileEncoding;
    }

    public void setCompileEncoding(String value) {
        this.compileEncoding = value;
    }

    public boolean isSetCompileEncoding() {
        return (this.compileEncoding != null);
    }

    public String getCompileOption() {
        return compileOption;
    }

    public void setCompileOption(String value) {
        this.compileOption = value;
    }

    public boolean isSetCompileOption() {
        return (this.compileOption != null);
    }

    public String getCompileOutputDir() {
        return compileOutputDir;
    }

    public void setCompileOutputDir(String value) {
        this.compileOutputDir = value;
    }

    public boolean isSetCompileOutputDir() {
        return (this.compileOutputDir != null);
    }

    public String getJavaCompiler() {
        return javaCompiler;
    }

    public void setJavaCompiler(String value) {
        this.javaCompiler = value;
    }

    public boolean isSetJavaCompiler() {
        return (this.javaCompiler != null);
    }

    public String getJspWorkDir() {
        return jspWorkDir;
    }

    public void setJspWorkDir(String value) {
        this.jspWorkDir = value;
    }

    public boolean isSetJspWorkDir() {
        return (this.jspWorkDir != null);
    }

    // An absent keep-generated flag reads as false, so the getter alone cannot show whether the
    // file gave a value.
    public boolean isKeepGenerated() {
        return (keepGenerated == null) ? false : keepGenerated;
    }

    public void setKeepGenerated(boolean value) {
        this.keepGenerated = value;
    }

    // Use this together with isKeepGenerated when the absent and the explicit-false cases must be
    // handled differently.
    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    // Unsetting drops the element from the written file, while setKeepGenerated(false) writes it
    // out as false.
    public void unsetKeepGenerated() {
        this.keepGenerated = null;
    }

    // As with keep-generated, an absent value reads as false.
    public boolean isCheckIncludedJspfile() {
        return (checkIncludedJspfile == null) ? false : checkIncludedJspfile;
    }

    public void setCheckIncludedJspfile(boolean value) {
        this.checkIncludedJspfile = value;
    }

    public boolean isSetCheckIncludedJspfile() {
        return (this.checkIncludedJspfile != null);
    }

    public void unsetCheckIncludedJspfile() {
        this.checkIncludedJspfile = null;
    }
}
