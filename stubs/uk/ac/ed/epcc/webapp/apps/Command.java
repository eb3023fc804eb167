/*
 * Run by CommandLauncher with the remaining arguments.
 */
package uk.ac.ed.epcc.webapp.apps;

import java.util.LinkedList;

import uk.ac.ed.epcc.webapp.AppContext;

/** Stand-in for the web application framework's command. */
public interface Command {
	String description();
	String help();
	void run(LinkedList<String> args);
	AppContext getContext();
}
