/*
 * Parses arguments into an Instance. An unknown option, or a missing value, throws, and a repeated
 * option keeps its last value.
 */
package uk.ac.ed.epcc.webapp.apps;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** Stand-in for the web application framework's command-line options. */
public class Options {
	private final LinkedList<Option> options = new LinkedList<>();
	void add(Option o) {
		options.add(o);
	}
	public Instance newInstance() {
		return new Instance();
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Option o : options) {
			sb.append(o + " --" + o.longName + (o.takesValue ? " <value>" : "") + "\t" + o.description + "\n");
		}
		return sb.toString();
	}
	/** The options given on one command line. */
	public class Instance {
		private final Map<Option, String> found = new HashMap<>();
		public void parse(LinkedList<String> args) {
			while (!args.isEmpty()) {
				String arg = args.removeFirst();
				Option match = options.stream().filter(o -> arg.equals(o.toString()) || arg.equals("--" + o.longName)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown option " + arg));
				if (match.takesValue && args.isEmpty()) {
					throw new IllegalStateException("Option " + arg + " needs a value");
				}
				found.put(match, match.takesValue ? args.removeFirst() : null);
			}
		}
		public boolean containsOption(Option o) {
			return found.containsKey(o);
		}
		public Map.Entry<Option, String> getOption(Option o) {
			return new SimpleEntry<>(o, found.get(o));
		}
	}
}
