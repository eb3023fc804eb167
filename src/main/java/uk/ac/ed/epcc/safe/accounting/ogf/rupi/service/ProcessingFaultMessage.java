/*
 * Thrown by RUPIClient.send when the fault detail is named ProcessingFault.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi.service;

public class ProcessingFaultMessage extends Exception {
	public ProcessingFaultMessage(String message) {
		super(message);
	}
}
