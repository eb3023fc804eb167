package uk.ac.ed.epcc.webapp;

/** Stand-in for the web application framework's context. */
public class AppContext {
}
