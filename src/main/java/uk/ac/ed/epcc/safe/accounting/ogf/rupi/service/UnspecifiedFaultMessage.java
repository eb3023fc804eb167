/*
 * Thrown by RUPIClient.send when the fault detail is named UnspecifiedFault.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi.service;

public class UnspecifiedFaultMessage extends Exception {
	public UnspecifiedFaultMessage(String message) {
		super(message);
	}
}
