/*
 * Splits a command-line array once, at construction, into named arguments and plain arguments,
 * then answers lookups from those two collections. Any token starting with a dash becomes a
 * name-to-value entry, and the rest are kept in order. A bare -name is stored with its own name as
 * its value, which is how getSwitch tells a switch from a named value. getArg, hasArg, getString
 * and getEnum all read the same map.
 */
package com.wellarel.fastdraw.updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles command line arguments.
 * 
 * The class parses command line arguments and makes the data accessible.
 */
public class Arguments {

	private String[] args;
	/**
	 * Keys are names without the leading dash; a repeated name keeps the last value given.
	 */
	private Map<String, String> parsed = new HashMap<String, String>();
	/**
	 * Non-dash tokens in their original order; getOther returns this list itself, so a caller's
	 * changes show up in later calls.
	 */
	private List<String> other = new ArrayList<String>();

	/**
	 * Initializer, parses the passed-in array of command line arguments. Most programs will pass in the original array
	 * of command-line arguments from the main method, like so:
	 * 
	 * public static void main(String[] args) { Arguments arg = new Arguments(args); //work with arguments... }
	 * 
	 * Note: Do not call this method with a null array.
	 * 
	 * @param args
	 *            an array of command-line arguments.
	 * @throws NullPointerException
	 *             if passed an null array
	 */

	public Arguments(String[] args) {
		this.args = args;
		parseArguments();
	}

	/**
	 * Parses the command line arguments passed in initializer.
	 */
	private void parseArguments() {
		for (String arg : args) {
			if (arg.startsWith("-")) {
				// it's a named argument
				String[] parts = arg.substring(1).split("=", 2);

				// regarding the split limit above: if I split "moo=moo=moo",
				// then I want
				// to return only two tokens: "moo" and "moo=moo". (If the user
				// really
				// wants the second token to be "moo=moo=moo", then they can
				// wrap it in
				// quotes to prevent the command line from splitting it.)

				// we want at least two parts
				if (parts.length >= 2) {
					parsed.put(parts[0], parts[1]);
				} else {
					// handle the default case where the user passes the
					// argument as -ARG
					parsed.put(parts[0], parts[0]);
				}
			} else {
				// it's not a parsed argument, add to "other" list for future
				// query
				other.add(arg);
			}
		}
	}

	/**
	 * Gets the named argument as a string. If there is no argument, returns null.
	 * 
	 * Example: $ java Main -size=1000 -switch "main string"
	 * 
	 * getArg("size") -> "1000" getArg("switch") -> "switch" getArg("notset") -> null getArg("main") -> null
	 * 
	 * @param arg
	 *            the name of the argument
	 * @return vaule of argument
	 */
	public String getArg(String arg) {
		return parsed.get(arg);
	}

	/**
	 * Returns true if the named argument was on the command line, false otherwise. Note, if you specify -NAME=val, you
	 * will get true if you test for whether "NAME" is set.
	 * 
	 * @param arg
	 *            the name of the argument to check
	 * @return true if the argument is set, false otherwise
	 */
	public boolean hasArg(String arg) {
		// Works as a key check, since split never yields null parts and so no stored value is
		// null.
		return (parsed.get(arg) != null);
	}

	/**
	 * Return the value of a given string argument, showing a common default if necessary.
	 * 
	 * Example: $ java Main -count="5" getString("count", null) --> 5 getString("count", "2") --> 5 getString("moo",
	 * null) --> null getString("moo", "bark") --> "bark"
	 * 
	 * @param arg
	 *            the named argument to test for
	 * @param def
	 *            the value that should be used if no argument was passed
	 * @return the string value of the command line arg
	 */
	public String getString(String arg, String def) {
		String result = parsed.get(arg);
		return result == null ? def : result;
	}

	/**
	 * Checks for the given one-word switch.
	 * 
	 * Example: $ java Main a b c -switch "main string" booyakasha getSwitch("switch") --> true getSwitch("a") -->
	 * false getSwitch("b") --> false getSwitch("booyakasha") --> false getSwitch("notset") --> false
	 * 
	 * @param arg
	 *            the switch to look for
	 * @return true if found, false otherwise
	 */
	public boolean getSwitch(String arg) {
		// Example: -debug stores debug to debug, so getSwitch("debug") is true, while -debug=yes
		// stores yes and gives false.
		String found = parsed.get(arg);

		// if found, see if it had an explicit value
		// if it's exactly the switch name, return true
		// otherwise, return false
		return found != null && found.equals(arg);
	}

	/**
	 * Checks for and gets the given enum argument (if possible).
	 * 
	 * Example: $ java Main -size=big -type=STRING getEnum("type", ValType.INTEGER) --> ValType.STRING getEnum("size",
	 * SizeType.SMALL) --> SizeType.SMALL getEnum("silly", null) --> null
	 * 
	 * Returns def if either:
	 * <ul>
	 * <li>No value was passed in
	 * <li>No valid or matching values were found
	 * </ul>
	 * 
	 * @param <T>
	 *            any enum class
	 * @param arg
	 *            string of argument to find
	 * @param def
	 *            value to use if the enum is not specified, or a non-matching value is specified in the args
	 * @return the enum value that matches the command-line argument
	 */
	@SuppressWarnings("unchecked")
	public <T extends Enum<T>> T getEnum(String arg, T def) {
		String found = parsed.get(arg);
		if (found != null) {
			try {
				// The upper-cased text is tried first, so size=big matches a constant BIG; if that
				// throws, the exact text is tried for constants that are not all upper case.
				return (T) Enum.valueOf((Class) def.getClass(), found.toUpperCase());
			} catch (Exception e) {
				// might be in the exact case of the constant
				try {
					// The enum class comes from def; a null def makes both attempts throw and the
					// method returns def, which is null, instead of failing.
					return (T) Enum.valueOf((Class) def.getClass(), found);
				} catch (Exception e2) {
					// no matches, return def
					return def;
				}
			}
		}
		return def;
	}

	/**
	 * Gets any non-parsed arguments that were in the list of arguments (usually just the names of files or other data
	 * items).
	 * 
	 * Example: $ java Main alpha bravo charlie -moo="cow" getOther() --> ["alpha", "bravo, "charlie"]
	 * 
	 * @return the "other" non-parsed arguments in a list, in parsed order.
	 */
	public List<String> getOther() {
		return other;
	}
}
