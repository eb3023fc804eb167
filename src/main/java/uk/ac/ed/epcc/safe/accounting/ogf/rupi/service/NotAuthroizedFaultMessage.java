/*
 * Thrown by RUPIClient.send when the fault detail is named NotAuthorizedFault.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi.service;

public class NotAuthroizedFaultMessage extends Exception {
	public NotAuthroizedFaultMessage(String message) {
		super(message);
	}
}
