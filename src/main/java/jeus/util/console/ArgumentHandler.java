package jeus.util.console;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeus.util.JeusImproperCommanderException;

/**
 * Parses a token list against the registered arguments of a console or a command and prints
 * their usage. Options ("-name") may come in any order; the other tokens fill the positional
 * arguments in the order they were registered, and a line argument takes the rest.
 */
public class ArgumentHandler {
	/**
	 * Marks a line break inside an argument comment.
	 */
	public static final String CHANGE_LINE = "$CHANGE_LINE$";

	private final List<Argument> arguments = new ArrayList<Argument>();

	public void registerArgument(Argument argument) {
		arguments.add(argument);
	}

	public List<Argument> getArguments() {
		return arguments;
	}

	public static String getSpaceString(int size) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < size; i++)
			buf.append(' ');
		return buf.toString();
	}

	/**
	 * The registered arguments with the members of each toggle in place of the toggle.
	 */
	private List<Argument> flatten() {
		List<Argument> flat = new ArrayList<Argument>();
		for (Argument argument : arguments) {
			if (argument instanceof ToggleArguments) {
				for (Argument member : ((ToggleArguments) argument).getArguments())
					flat.add(member);
			} else {
				flat.add(argument);
			}
		}
		return flat;
	}

	private static Option findOption(List<Option> options, String token) {
		for (Option option : options) {
			if (option.matches(token))
				return option;
		}
		for (Option option : options) {
			if (option instanceof ArgumentedOption && ((ArgumentedOption) option).getAttachedValue(token) != null)
				return option;
		}
		return null;
	}

	/**
	 * Resets every argument and parses the tokens.
	 *
	 * @throws JeusImproperCommanderException for an unknown option, a missing or surplus value, a
	 *         value outside the defined ones or options that cannot be used together
	 */
	public void consume(String[] args) throws JeusImproperCommanderException {
		List<Option> options = new ArrayList<Option>();
		List<Argument> positionals = new ArrayList<Argument>();
		for (Argument argument : flatten()) {
			argument.reset();
			if (argument instanceof Option)
				options.add((Option) argument);
			else
				positionals.add(argument);
		}

		int next = 0;
		for (int i = 0; args != null && i < args.length; i++) {
			String token = args[i];
			Argument positional = next < positionals.size() ? positionals.get(next) : null;
			if (positional instanceof OptionalLineArgument) {
				StringBuffer line = new StringBuffer(token);
				for (int j = i + 1; j < args.length; j++)
					line.append(' ').append(args[j]);
				positional.setValue(line.toString());
				break;
			}

			// a word with white space (given in double quotes, e.g. a command line to hand on) is no option
			boolean optionLike = token.length() > 1 && token.charAt(0) == '-' && token.indexOf(' ') < 0;
			Option option = optionLike ? findOption(options, token) : null;
			if (option instanceof MultipleArgumentedOption) {
				MultipleArgumentedOption multiple = (MultipleArgumentedOption) option;
				while (i + 1 < args.length && !args[i + 1].startsWith("-"))
					multiple.addValue(args[++i]);
				if (!multiple.isSet())
					throw new JeusImproperCommanderException("the option " + multiple.getExpression() + " needs a value");
			} else if (option instanceof ArgumentedOption) {
				ArgumentedOption argumented = (ArgumentedOption) option;
				if (!argumented.matches(token)) {
					argumented.setValue(argumented.getAttachedValue(token));
				} else if (i + 1 < args.length && !(argumented.valueOptional && args[i + 1].startsWith("-"))) {
					argumented.setValue(args[++i]);
				} else if (argumented.valueOptional) {
					argumented.setValue(null);
				} else {
					throw new JeusImproperCommanderException("the option -" + argumented.getName() + " needs a value : "
							+ argumented.getArgumentName());
				}
			} else if (option != null) {
				option.setValue(null);
			} else if (optionLike) {
				throw new JeusImproperCommanderException("Illegal option : " + token);
			} else if (positional == null) {
				throw new JeusImproperCommanderException("too many arguments : " + token);
			} else {
				positional.setValue(token);
				next++;
			}
		}

		for (Argument argument : arguments) {
			if (argument instanceof ToggleArguments) {
				argument.checkValue();
				for (Argument member : ((ToggleArguments) argument).getArguments())
					member.checkValue();
			} else {
				if (!argument.isOptional() && !argument.isSet() && !(argument instanceof Option))
					throw new JeusImproperCommanderException("the argument " + argument.getExpression() + " is missing");
				argument.checkValue();
			}
		}
	}

	/**
	 * The usage line: the given head followed by the expression of each argument.
	 */
	public String getUsage(String head) {
		StringBuffer buf = new StringBuffer(head);
		for (Argument argument : arguments)
			buf.append(' ').append(argument.getExpression());
		return buf.toString();
	}

	/**
	 * Prints one entry per argument: its expression, comment, default and defined values.
	 */
	public void printArguments(PrintStream out) {
		for (Argument argument : flatten()) {
			String head = "    " + argument.getExpression();
			String indent = getSpaceString(8);
			out.println(head);
			if (argument.getComment() != null)
				printWrapped(out, indent, argument.getComment());
			if (argument.getDefaultComment() != null)
				printWrapped(out, indent, "default: " + argument.getDefaultComment());
			for (DefinedValue value : argument.getDefinedValues())
				printWrapped(out, indent, value.getName() + " : " + value.getComment());
		}
	}

	/**
	 * Prints the text at the indent, wrapped to 80 columns and broken at each CHANGE_LINE mark.
	 */
	public static void printWrapped(PrintStream out, String indent, String text) {
		int start = 0;
		while (true) {
			int mark = text.indexOf(CHANGE_LINE, start);
			String part = mark < 0 ? text.substring(start) : text.substring(start, mark);
			StringBuffer line = new StringBuffer(indent);
			StringTokenizer st = new StringTokenizer(part, " ");
			while (st.hasMoreTokens()) {
				String word = st.nextToken();
				if (line.length() > indent.length() && line.length() + word.length() + 1 > 80) {
					out.println(line.toString());
					line = new StringBuffer(indent);
				}
				if (line.length() > indent.length())
					line.append(' ');
				line.append(word);
			}
			out.println(line.toString());
			if (mark < 0)
				return;
			start = mark + CHANGE_LINE.length();
		}
	}
}
