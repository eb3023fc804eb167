/*
 * Thrown by RUPIClient.send when the fault detail is named RUSFault.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi.service;

public class RUSFaultMessage extends Exception {
	public RUSFaultMessage(String message) {
		super(message);
	}
}
