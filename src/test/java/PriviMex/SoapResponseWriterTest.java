/*
 * Drives SoapResponseWriter through begin, one addItem per attribute set, and end, writing into
 * the RequestContext's byte stream, then compares the written envelope. With no declared outputs,
 * every attribute becomes an Attr element with a Name and one Value per value, and a prefixed name
 * carries its namespace declaration. With outputs declared on the top port, only those outputs are
 * written. Faults choose soap:Client or soap:Server from the error code, and a failing output
 * stream surfaces as a ProcessingException from end.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class SoapResponseWriterTest {
    private static final String START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap='"
            + SoapResponseWriter.SOAP_ENVELOPE_NS + "'><soap:Body>";
    private static final String END = "</soap:Body></soap:Envelope>";

    private static String respond(RequestContext tq, AttributeSet... items) throws Exception {
        OperationContext.setName("GetItems");
        SoapResponseWriter writer = new SoapResponseWriter();
        writer.begin(tq);
        for (AttributeSet item : items)
            writer.addItem(tq, item);
        // The attribute is added after addItem. It must not appear in the expected output, which
        // shows that each item is written when added, not at end.
        items[0].add("late", "not written");
        writer.end(tq);
        return ((ByteArrayOutputStream) tq.output).toString(StandardCharsets.UTF_8);
    }

    private static AttributeSet item(String total, String title) {
        AttributeSet item = new AttributeSet();
        item.add("Total", total);
        item.add("dc:title", title);
        // The title gets two values, and the namespace given for prefix dc is declared on the Name
        // element that uses it.
        item.add("dc:title", "second");
        item.setNamespace("dc", "http://purl.org/dc/elements/1.1/");
        return item;
    }

    @Test
    void withoutDeclaredOutputsEveryAttributeIsWritten() throws Exception {
        AttributeSet params = new AttributeSet();
        params.add("_opname", "GetItems");
        RequestContext tq = new RequestContext(params, new ByteArrayOutputStream());
        tq.script.operations.put("GetItems", new Operation("GetItems"));
        // The "<" in the first title is escaped as "&lt;" inside Value.
        String xml = respond(tq, item("1", "a<b"), item("2", "c"));
        String ns = "<GetItemsResponse xmlns='http://www.vendor.example/ns?Ops/v2/anonymous/'>";
        assertEquals(START + ns
                + "<Item><Attr><Name>Total</Name><Value>1</Value></Attr><Attr><Name xmlns:dc='http://purl.org/dc/elements/1.1/'>dc:title</Name><Value>a&lt;b</Value><Value>second</Value></Attr></Item>"
                + "<Item><Attr><Name>Total</Name><Value>2</Value></Attr><Attr><Name xmlns:dc='http://purl.org/dc/elements/1.1/'>dc:title</Name><Value>c</Value><Value>second</Value></Attr></Item>"
                + "</GetItemsResponse>" + END, xml);

        // With neither an operation name parameter nor a registered operation, items are still
        // written in the same Attr form.
        String noOperation = respond(new RequestContext(new AttributeSet(), new ByteArrayOutputStream()), item("3", "d"));
        assertTrue(noOperation.contains("<Item><Attr><Name>Total</Name><Value>3</Value></Attr>"), noOperation);
    }

    @Test
    void declaredOutputsAreWrittenUnderTheirAliasFromThePortOnTop() throws Exception {
        Operation op = new Operation("GetItems");
        op.outputs.add(new OutputParam("total", "Total#"));
        RequestContext tq = new RequestContext(new AttributeSet(), new ByteArrayOutputStream());
        // Here the operation reaches the writer through a port pushed onto the script, not through
        // the operations map.
        tq.script.ports.push(new Port(op));
        String xml = respond(tq, item("1&2", "x"), item("3", "y"));
        // Only the declared output appears in each item, so the titles are left out, and "&" is
        // escaped as "&amp;".
        assertTrue(xml.contains("<Item><Total>1&amp;2</Total></Item><Item><Total>3</Total></Item>"), xml);
    }

    @Test
    void aFaultIsClientOnlyForClientCodes() throws Exception {
        // Client and soap:client both give soap:Client, while db_error gives soap:Server. The
        // fault replaces the response element, and its message is escaped.
        assertTrue(fault("Client").contains("<faultcode>soap:Client</faultcode>"));
        assertTrue(fault("soap:client").contains("<faultcode>soap:Client</faultcode>"));
        String server = fault("db_error");
        assertTrue(server.contains("<faultcode>soap:Server</faultcode><faultstring>went &lt;wrong&gt;</faultstring>"), server);
        assertFalse(server.contains("GetItemsResponse"));
    }

    private static String fault(String code) throws Exception {
        RequestContext tq = new RequestContext(new AttributeSet(), new ByteArrayOutputStream());
        SoapResponseWriter writer = new SoapResponseWriter();
        writer.begin(tq);
        writer.setError(tq, new ProcessingException(code, "went <wrong>"));
        writer.end(tq);
        return ((ByteArrayOutputStream) tq.output).toString(StandardCharsets.UTF_8);
    }

    @Test
    void aFailingOutputIsAWriteError() throws Exception {
        // Every write throws, yet begin and setError both pass; the failure surfaces from end,
        // whose message ends with the stream's own message.
        OutputStream broken = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        RequestContext tq = new RequestContext(new AttributeSet(), broken);
        SoapResponseWriter writer = new SoapResponseWriter();
        writer.begin(tq);
        writer.setError(tq, new ProcessingException("x", "y"));
        ProcessingException e = assertThrows(ProcessingException.class, () -> writer.end(tq));
        assertEquals("rsb:soap_repsonse", e.getCode());
        assertTrue(e.getMessage().endsWith("disk full"));
    }
}
