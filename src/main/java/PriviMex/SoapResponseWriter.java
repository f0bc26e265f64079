/*
 * Buffers the results of one request and writes them as a single SOAP envelope. begin resolves the
 * operation, either from the script's top port or from the "_opname" parameter. addItem stores
 * item copies and setError records a fault. end builds the whole document in xml, writing either
 * the items or a soap:Fault, and sends it to the context's output stream. Whether items are
 * written as generic Attr entries or as named elements depends on the operation's declared
 * outputs.
 */
package PriviMex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

class SoapResponseWriter implements ResponseWriter {
    static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * When set, end writes a soap:Fault and ignores any buffered items.
     */
    private ProcessingException fault;
    private Vector items = new Vector();
    /**
     * Holds the whole document. Nothing clears it, so a second call to end would append another
     * envelope.
     */
    private StringBuffer xml = new StringBuffer();
    private XmlWriter writer = new XmlWriter();
    private Hashtable opMap = new Hashtable();
    private Operation operation = null;
    public AttributeSet requestParams = null;

    /**
     * Wraps the element in a fixed default namespace; the element name is not escaped.
     */
    private void openElement(String element) {
        xml.append('<').append(element).append(" xmlns='")
                .append("http://www.vendor.example/ns?Ops/v2/anonymous/")
                .append("'>");
    }

    private void writeEnvelopeStart(RequestContext context) {
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<soap:Envelope xmlns:soap='").append(SOAP_ENVELOPE_NS).append("'>")
                .append("<soap:Body>");
    }

    private void closeElement(String element) {
        xml.append("</").append(element).append(">");
    }

    private void writeEnvelopeEnd() {
        xml.append("</soap:Body></soap:Envelope>");
    }

    @Override
    public void addItem(RequestContext context, AttributeSet item) throws ProcessingException {
        // Only the copy is stored; nothing is written until end.
        AttributeSet clone = AttributeSet.copy(item, false);
        items.add(clone);
    }

    @Override
    public void end(RequestContext context) throws ProcessingException {
        writeEnvelopeStart(context);

        if (fault == null) {
            // The response element is the operation name plus "Response"; for example, "GetUser"
            // becomes "GetUserResponse".
            String operationName = OperationContext.getName() + "Response";
            openElement(operationName);
            for (int i = 0; i < items.size(); ++i) {
                writeItem((AttributeSet) items.get(i));
            }
            closeElement(operationName);
        } else {
            writeFault();
        }
        writeEnvelopeEnd();

        flushOutput(context);
    }

    private void flushOutput(RequestContext context) throws ProcessingException {
        try {
            byte[] buffer = StringCodec.encode(xml.toString());
            OutputStream s = context.output;

            // With no output stream, the built XML is dropped without error.
            if (s != null) {
                s.write(buffer);
                s.flush();
            }
        } catch (Exception ex) {
            // Any failure while encoding or writing is rethrown as a ProcessingException carrying
            // the original message.
            throw new ProcessingException("rsb:soap_repsonse",
                    "Unable to write SOAP to the response.The write failed because of the following error." + ErrorUtils.getMessage(ex));
        }
    }

    @Override
    public void setError(RequestContext context, ProcessingException fault) throws ProcessingException {
        this.fault = fault;
    }

    private void writeItem(AttributeSet params) throws ProcessingException {
        xml.append("<Item>");

        Vector names = params.getNames("*");

        // without declared outputs every attribute is written
        boolean isDynamic = operation == null || operation.outputs == null || operation.outputs.size() == 0 || (operation.outputs.size() == 1 && ((OutputParam) operation.outputs.get(0)).name.equals("*"));
        // A single output named "*" also counts as dynamic, and so does no operation at all.
        if (isDynamic) {
            for (int i = 0; i < names.size(); i++) {
                xml.append("<Attr>").append("<Name");
                String name = (String) names.get(i);
                int colon = name.indexOf(':');

                // A prefix is recognised only when the colon is not the first character. It is
                // declared on the Name element, and the rss2 URI is used when params has no
                // namespace for it.
                if (colon > 0) {
                    String pfx = name.substring(0, colon);
                    String uri = params.getNamespace(pfx);

                    if (uri == null) {
                        uri = "http://backend.userland.com/rss2";
                    }

                    xml.append(" xmlns:").append(pfx).append("='").append(uri).append("'");
                }

                xml.append(">").append(XmlUtils.escape(name)).append("</Name>");

                // Values are numbered from 1, and each one becomes its own escaped Value element.
                for (int n = 1; n <= params.getCount(name); n++) {
                    String value = params.getValue(name, n);
                    String encodedValue = XmlUtils.escape(value);
                    xml.append("<Value>").append(encodedValue).append("</Value>");
                }

                xml.append("</Attr>");
            }
        } else {
            // Each declared output prefers its alias, loses a trailing "#", and is looked up in
            // lower case while the element keeps the original case. For example, "Total#" is read
            // as "total" and written as Total. An absent attribute yields no element.
            for (int o = 0; o < operation.outputs.size(); o++) {
                OutputParam output = (OutputParam) operation.outputs.get(o);
                String nm = output.alias;

                if (nm == null || nm.length() == 0) {
                    nm = output.name;
                }
                if (nm.endsWith("#")) {
                    nm = nm.substring(0, nm.length() - 1);
                }
                for (int n = 1; n <= params.getCount(nm.toLowerCase()); n++) {
                    String value = params.getValue(nm.toLowerCase(), n);
                    String encodedValue = XmlUtils.escape(value);
                    xml.append("<").append(nm).append(">").append(encodedValue).append("</").append(nm).append(">");
                }
            }
        }

        xml.append("</Item>");
    }

    private void writeFault() {
        // The fault code is soap:Server unless the fault's code matches "soap:Client" or "Client".
        String faultcode = "soap:Server";

        if (XmlUtils.matches("soap:Client", fault.getCode())
                || XmlUtils.matches("Client", fault.getCode())) {
            faultcode = "soap:Client";
        }

        xml.append("<soap:Fault>")
                .append("<faultcode>").append(faultcode).append("</faultcode>")
                .append("<faultstring>").append(XmlUtils.escape(ErrorUtils.getMessage(fault))).append("</faultstring>")
                .append("<detail>").append(XmlUtils.getDetail(fault)).append("</detail>")
                .append("</soap:Fault>");
    }

    @Override
    public void begin(RequestContext context) throws ProcessingException {
        // A caller that assigned requestParams beforehand keeps its own set.
        if (requestParams == null)
            requestParams = context.getParameters();

        // When the script has ports, the top port's operation is used. Otherwise the "_opname"
        // parameter names an entry in the script's operations. If neither gives one, operation
        // stays null and writeItem writes every attribute.
        if (context.script.ports.size() > 0) {
            Port port = (Port) context.script.ports.peek();
            if (port != null)
                operation = port.getOperation();
        } else {
            String operationName = requestParams.getString("_opname", false);
            if (operationName != null)
                operation = (Operation) context.script.operations.get(operationName);
        }
    }
}
