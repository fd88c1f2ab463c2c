// Stand-in for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2): writes a
// SoapObject as a SOAP 1.1 envelope and reads an answer's Body back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services want the properties in the method's namespace too. */
	public boolean dotNet;

	/**
	 * The version is ignored by this stub's SoapEnvelope, which only writes SOAP 1.1; ksoap2
	 * honours the version it is given.
	 */
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body>");
		String tag = dotNet ? body.name : "n0:" + body.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(body.namespace)).append("\">");
		for (int i = 0; i < body.names.size(); i++) {
			sb.append('<').append(body.names.get(i)).append('>')
					.append(escape(String.valueOf(body.values.get(i))))
					.append("</").append(body.names.get(i)).append('>');
		}
		return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>")
				.toString();
	}

	/** Reads the Body's first element: a Fault into a SoapFault, else into a SoapObject. */
	public void read(Element envelope) {
		Element first = firstChild(
				(Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0));
		if ("Fault".equals(first.getLocalName())) {
			bodyIn = new SoapFault(childText(first, "faultcode"),
					childText(first, "faultstring"));
			return;
		}
		SoapObject result = new SoapObject(first.getNamespaceURI(),
				first.getLocalName());
		for (Element e = firstChild(first); e != null; e = next(e)) {
			// This stub keeps each property as plain text, unlike ksoap2, which returns simple
			// values as SoapPrimitive objects.
			result.addProperty(e.getLocalName(), e.getTextContent());
		}
		bodyIn = result;
	}

	private static String childText(Element parent, String name) {
		for (Element e = firstChild(parent); e != null; e = next(e)) {
			if (name.equals(e.getLocalName())) {
				return e.getTextContent();
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		return element(parent.getFirstChild());
	}

	private static Element next(Element e) {
		return element(e.getNextSibling());
	}

	private static Element element(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
