/*
 * Instantiates the class named first, then runs it with the rest.
 */
package uk.ac.ed.epcc.webapp.apps;

import java.util.Arrays;
import java.util.LinkedList;

import uk.ac.ed.epcc.webapp.AppContext;

/** Stand-in for the web application framework's launcher of the Command named first. */
public class CommandLauncher {
	public static void main(String[] args) throws Exception {
		LinkedList<String> list = new LinkedList<>(Arrays.asList(args));
		Class<?> c = Class.forName(list.removeFirst());
		((Command) c.getConstructor(AppContext.class).newInstance(new AppContext())).run(list);
	}
	public static void die(String message) {
		System.err.println(message);
		System.exit(1);
	}
	public static void die(Throwable t) {
		die(t.getMessage());
	}
}
