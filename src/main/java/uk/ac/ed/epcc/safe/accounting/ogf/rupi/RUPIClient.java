/*
 * Sends usage records to a RUPI web service as SOAP messages through Axis2 and gathers one result
 * per record. publish only splits records into batches if useTransferConstraints(true) was set and
 * publishConstraints has already stored a positive MaxRecords. Until publishConstraints runs,
 * maxRecords stays 0, which means every record goes in one message. Every request goes through
 * send, which turns an AxisFault into one of four checked exceptions, chosen by the name of its
 * detail element.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;

import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.NotAuthroizedFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.ProcessingFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.RUSFaultMessage;
import uk.ac.ed.epcc.safe.accounting.ogf.rupi.service.UnspecifiedFaultMessage;

/** SOAP client of a RUPI web service. */
public class RUPIClient {
	public static final String RUPI_NS = "urn:ogf:rupi";
	public static final String UR_NS = "http://schema.ogf.org/urf/2003/09/urf";
	private final ServiceClient client = new ServiceClient();
	private boolean useConstraints;
	private int maxRecords;
	public RUPIClient(String url) throws AxisFault {
		client.getOptions().setTo(new EndpointReference(url));
	}
	public void useTransferConstraints(boolean use) {
		useConstraints = use;
	}
	/** Asks the service for its constraints and keeps its MaxRecords. */
	public void publishConstraints() throws RemoteException, UnspecifiedFaultMessage, RUSFaultMessage, ProcessingFaultMessage, NotAuthroizedFaultMessage {
		OMElement reply = send(OMAbstractFactory.getOMFactory().createOMElement(new QName(RUPI_NS, "GetConstraints")));
		// MaxRecords is looked for only as a direct child of the reply element, and its text must
		// parse as an int.
		maxRecords = Integer.parseInt(reply.getFirstChildWithName(new QName(RUPI_NS, "MaxRecords")).getText());
	}
	/** Publishes the records; with constraints, at most MaxRecords a message. */
	public PublishResultSet publish(String usageData) throws Exception {
		OMElement root = AXIOMUtil.stringToOM(usageData);
		// A root whose local name is UsageRecords has its child elements taken as the records. Any
		// other root is sent as a single record.
		Iterator<OMElement> records = root.getLocalName().equals("UsageRecords") ? root.getChildElements() : Collections.singleton(root).iterator();
		// For example, with MaxRecords 2 and three records, the loop sends messages of 2 and then
		// 1. If constraints are off, or MaxRecords is 0, there is one message for everything.
		int batch = useConstraints && maxRecords > 0 ? maxRecords : Integer.MAX_VALUE;
		PublishResultSet results = new PublishResultSet();
		while (records.hasNext()) {
			OMElement message = OMAbstractFactory.getOMFactory().createOMElement(new QName(UR_NS, "UsageRecords"));
			for (int n = 0; n < batch && records.hasNext(); n++) {
				message.addChild(records.next().cloneOMElement());
			}
			// Each child of the reply gives its unqualified recordId and outcome attributes, so
			// the results keep the order of the batches.
			send(message).getChildElements().forEachRemaining(r -> results.add(new PublishResultSet.Result(r.getAttributeValue(new QName("recordId")), r.getAttributeValue(new QName("outcome")))));
		}
		return results;
	}
	private OMElement send(OMElement message) throws RemoteException, UnspecifiedFaultMessage, RUSFaultMessage, ProcessingFaultMessage, NotAuthroizedFaultMessage {
		try {
			return client.sendReceive(message);
		} catch (AxisFault e) {
			// A fault with no detail, or with a detail name not listed here, falls through and the
			// AxisFault itself is rethrown, as a RemoteException.
			switch (e.getDetail() == null ? "" : e.getDetail().getLocalName()) {
			case "NotAuthorizedFault":
				throw new NotAuthroizedFaultMessage(e.getMessage());
			case "ProcessingFault":
				throw new ProcessingFaultMessage(e.getMessage());
			case "RUSFault":
				throw new RUSFaultMessage(e.getMessage());
			case "UnspecifiedFault":
				throw new UnspecifiedFaultMessage(e.getMessage());
			}
			throw e;
		}
	}
}
