/*
 * Serves SOAP on localhost with the JDK HttpServer. GetConstraints returns maxRecords, where 0
 * means no limit. A publish request gets SUCCESS or DUPLICATE for each record, judged against ids
 * kept in memory. Too many records, or a record lacking a recordId, gives a ProcessingFault with
 * status 500.
 */
package uk.ac.ed.epcc.safe.accounting.ogf.rupi.service;

import static uk.ac.ed.epcc.safe.accounting.ogf.rupi.RUPIClient.RUPI_NS;
import static uk.ac.ed.epcc.safe.accounting.ogf.rupi.RUPIClient.UR_NS;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedList;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;

import com.sun.net.httpserver.HttpServer;

/** Stand-in for the RUPI web service (SOAP 1.1 on localhost), storing record ids in memory. */
public class RUPIServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Listening on http://localhost:" + server.getAddress().getPort() + "/rupi");
	}
	public static HttpServer start(int port, int maxRecords) throws IOException {
		HashSet<String> stored = new HashSet<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			SOAPFactory f = OMAbstractFactory.getSOAP11Factory();
			SOAPBody body = f.getDefaultEnvelope().getBody();
			OMElement request = OMXMLBuilderFactory.createSOAPModelBuilder(exchange.getRequestBody(), null).getSOAPEnvelope().getBody().getFirstElement();
			LinkedList<String> ids = new LinkedList<>();
			request.getChildElements().forEachRemaining(r -> {
				OMElement identity = r.getFirstChildWithName(new QName(UR_NS, "RecordIdentity"));
				ids.add(identity == null ? null : identity.getAttributeValue(new QName(UR_NS, "recordId")));
			});
			String fault = null;
			if (request.getLocalName().equals("GetConstraints")) {
				f.createOMElement(new QName(RUPI_NS, "MaxRecords"), f.createOMElement(new QName(RUPI_NS, "Constraints"), body)).setText("" + maxRecords);
			} else if (maxRecords > 0 && ids.size() > maxRecords) {
				fault = ids.size() + " records sent, at most " + maxRecords + " accepted";
			} else if (ids.contains(null)) {
				fault = "A usage record has no recordId";
			} else {
				OMElement results = f.createOMElement(new QName(RUPI_NS, "PublishResults"), body);
				for (String id : ids) {
					OMElement result = f.createOMElement(new QName(RUPI_NS, "Result"), results);
					result.addAttribute("recordId", id, null);
					result.addAttribute("outcome", stored.add(id) ? "SUCCESS" : "DUPLICATE", null);
				}
			}
			if (fault != null) {
				SOAPFault soapFault = f.createSOAPFault(body);
				f.createSOAPFaultCode(soapFault).setText(new QName(body.getNamespaceURI(), "Server"));
				f.createSOAPFaultReason(soapFault).setText(fault);
				f.createOMElement(new QName(RUPI_NS, "ProcessingFault"), f.createSOAPFaultDetail(soapFault));
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(fault == null ? 200 : 500, 0);
			body.getParent().serialize(exchange.getResponseBody(), false);
			exchange.close();
		});
		server.start();
		return server;
	}
}
