package uk.ac.ed.epcc.webapp.apps;

/** Stand-in for the web application framework's command-line option. */
public class Option {
	final char shortName;
	final String longName, description;
	final boolean takesValue;
	/**
	 * Registers itself with the given Options when constructed.
	 */
	public Option(Options options, char shortName, String longName, boolean takesValue, String description) {
		this.shortName = shortName;
		this.longName = longName;
		this.takesValue = takesValue;
		this.description = description;
		options.add(this);
	}
	public String getShortName() {
		return "-" + shortName;
	}
	public String toString() {
		return getShortName();
	}
}
