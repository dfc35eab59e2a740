/*
 * Parses compiler command-line arguments into a shared options table and a list of source file
 * names, then compiles those files, optionally retrofits each compiled class, and reports success
 * from the error count. processArgs must run before JavaCompiler.make, because it fills the static
 * options table that the compiler and Retro are built from. main turns a failed compile into a
 * thrown exception.
 */
package gjc.v6;

import gjc.v6.code.Symbol;
import gjc.v6.util.Hashtable;
import gjc.v6.util.List;
import gjc.v6.util.ListBuffer;

import jeus.util.JeusException;

public class Main {

    /**
     * Each row holds the flag, an operand placeholder (empty when the flag takes no operand) and
     * help text; processArgs accepts only flags listed here, and help prints them in this order.
     */
    static String[][] possibleOptions = {
        {"-classpath",  "pathname",     "use given claspath"},
	{"-bootclasspath", "pathname",  "use given bootclaspath"},
        {"-d",     "filename", 	"redirect classfile output"},
        {"-experimental",  "",     	"enable experimental features"},
        {"-g",          "",             "include debug information"},
        {"-1.1",        "",             "accept only standard Java 1.1 input"},
        {"-moreinfo",   "",             "print extended information for type variables"},
        {"-nowarn", "", 		"suppress warning messages"},
        {"-printtree", "", 		"print abstract syntax tree for internal debugging"},
        {"-printsearch", "", 		"print information where classfiles are searched"},
        {"-prompt", "", 		"stop after each error"},
        {"-retrofit", "pathname", 	"retrofit existing classfiles with generic types"},
        {"-s",          "",             "emit java sources instead of classfiles"},
        {"-scramble",   "",		"scramble private identifiers in bytecode"},
        {"-scrambleall","",		"scramble package visible identifiers in bytecode"},
        {"-switchcheck", "",         	"warn about fall-through in switches"},
	{"-unchecked", "",		"suppress \"unchecked\" warnings"},
        {"-verbose",    "",         	"print detailed log"},
	{"-version", "",          	"version information"},

	{"-genjpsource", "pathname",	"emit JP transformed code as source"},
	{"-latejptrafo", "",		"apply jp trafo immediately before code gen"},
	{"-skelonly", "",		"generate only skeletons"},
	{"-stubdebug", "",		"generate stubs and skeletons with debug code"},
	{"-bootstrap", "",              "bootstrap mode for JP environment classes"}
    };

    protected static String SRC_EXTENSION = ".java";

    /**
     * Keyed by flag; a flag without an operand maps to the empty string, so presence is tested
     * with get(...) != null.
     */
    public static Hashtable options;

    static void help() {
        System.err.println(
            "Usage: gjc [ possibleOptions ] file" + SRC_EXTENSION + " ... ");
        System.err.println("where possibleOptions include:");
        for (int i = 0; i < possibleOptions.length; i++) {
            String s = "  " +
                possibleOptions[i][0] + " " +
                possibleOptions[i][1];
            System.err.print(s);
            // Pads the flag column to 28 characters, e.g. "  -d filename" is 13 long, so 15 spaces
            // follow; longer entries get no padding.
            for (int j = s.length(); j < 28; j++) System.err.print(" ");
            System.err.println(possibleOptions[i][2]);
        }
        System.err.println();
    }

    static void error(String s) {
        System.err.println("gjc: " + s);
        help();
    }



    /**
     * Walks the arguments once and returns null after printing usage on an unknown flag, a flag
     * missing its operand, or a plain argument not ending in SRC_EXTENSION; otherwise returns the
     * file names in input order.
     */
    public static List processArgs(List args) {
        options = Hashtable.make();
        ListBuffer filenames = new ListBuffer();
        List l = args;
        while (l.nonEmpty()) {
            String arg = (String)l.head;
            l = l.tail;
            if (arg.startsWith("-")) {
                int j;
                for (j = 0; j < possibleOptions.length; j++)
                    if (possibleOptions[j][0].equals(arg)) break;
                if (j == possibleOptions.length) {
                    error("invalid flag: " + arg);
                    return null;
                }
                String operand = possibleOptions[j][1];
                // A nonempty placeholder means the flag consumes the next argument as its value,
                // so "-d out" stores "out" under "-d".
                if (operand.length() != 0) {
                    if (l.isEmpty()) {
                        error(arg + " requires argument");
                        return null;
                    }
                    operand = (String) l.head;
                    l = l.tail;
                }
		// -moreinfo sets a static flag on Type rather than entering the options table.
		if (arg.equals("-moreinfo")){
		    gjc.v6.code.Type.moreInfo = true;
		} else {
		    options.put(arg, operand);

		}
            } else if (arg.endsWith(SRC_EXTENSION)) {
                filenames.append(arg);
            } else {
                error("invalid argument: " + arg);
                return null;
            }
        }
        return filenames.toList();
    }


    public static boolean mainCompile(String[] args)throws Exception{
        boolean result = false;
        if (args.length == 0) {
            help();
            return result;
        }
        // processArgs may return null, but options is already assigned by then, so the lookups
        // below still work.
        List filenames = processArgs(Win32.expand(args));
        // The version banner is printed even when argument parsing failed.
        if (options.get("-version") != null){
	    System.err.println("GJC " + JavaCompiler.version());
	    System.err.println("Copyright (c) 1997,98 Alex Sample.");
	    System.err.println("Copyright (c) 1998-2003 The Sample Team.");
	}
        JavaCompiler comp = JavaCompiler.make(options);
        // Compilation is skipped when parsing failed or make returned null, leaving result false.
        if (filenames != null && comp != null) {
            List cs = comp.compile(filenames);
            if (options.get("-retrofit") != null) {
                for (; cs.nonEmpty(); cs = cs.tail) {
                    // A new Retro is built for each compiled class symbol.
                    Retro self = new Retro(comp, options);
                    self.fitClass((Symbol.ClassSymbol)cs.head);
                }
            }
            System.err.flush();
	    // Success requires that the compiler log recorded zero errors.
	    if (comp.log.nerrors == 0){
		result = true;
	    }
        }
        return result;
    }

    public static void main(String[] args) throws Exception{
        boolean success = mainCompile(args);
	if (!success){
	    // Failure is reported by throwing rather than by an exit code.
	    throw new JeusException("RMI compile failed");
	}
    }

    /** print stats
     */
    protected static void printStats() {
        // Prints the static count fields kept by the tree, symbol, type, scope, scope entry and
        // item classes.
        System.out.println(gjc.v6.tree.Tree.count + " trees");
        System.out.println(Symbol.count + " symbols");
        System.out.println(gjc.v6.code.Type.count + " types");
        System.out.println(gjc.v6.code.Scope.count + " scopes");
        System.out.println(gjc.v6.code.Scope.Entry.count + " scope entries");
        System.out.println(gjc.v6.comp.Items.count + " items");
    }

}
