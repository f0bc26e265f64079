/*
 * Exercises three handler pieces. The first is an exception collector that walks a tree of formula
 * nodes and records one error per malformed formula. The second is a request handler that picks
 * the processor registered under the request's name and lets it fill the response. The third is a
 * periodic timer that runs the cleanups registered with Housekeeper until it is stopped.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class HandlersTest {
    private static AstNode op(String text, AstNode... children) {
        return new AstNode(NodeType.Operator, text, children);
    }

    private static AstNode val(String text) {
        return new AstNode(NodeType.Operand, text);
    }

    @Test
    void exceptionCollectorGathersEveryBadFormulaAndGoesOn() {
        // Of the five formulas, bad1 gives "+" a single operand and bad2 holds two operands with
        // no operator. The empty formula has no children and yields no error.
        AstNode root = new AstNode(NodeType.Operand, "root",
                new FormulaNode("bad1", op("+", val("a"))),
                new FormulaNode("good1", op("+", val("a"), op("*", val("b"), val("c")))),
                new FormulaNode("empty"),
                new FormulaNode("bad2", val("a"), val("b")),
                new FormulaNode("good2", val("x")));
        List<Exception> errors = new ArrayList<>();
        // The collector keeps walking after a failure, so both errors arrive in tree order, each
        // coded with its formula's name.
        new ExceptionCollector(null, errors).walk(root);
        assertEquals(2, errors.size());
        assertEquals("bad1", ((ProcessingException) errors.get(0)).getCode());
        assertEquals("bad2", ((ProcessingException) errors.get(1)).getCode());
    }

    @Test
    void requestHandlerRoutesEachRequestToItsProcessor() throws Exception {
        HandlerFactory factory = new HandlerFactory();
        factory.register("upper", (q, r, c) -> r.body.append(q.body.toUpperCase()));
        factory.register("count", (q, r, c) -> r.body.append(q.body.length()));
        RequestProcessor handler = new RequestHandler(factory);
        HandlerResponse up = new HandlerResponse(), count = new HandlerResponse(), none = new HandlerResponse();
        handler.process(new HandlerRequest("upper", "abc"), up, new HandlerContext());
        handler.process(new HandlerRequest("count", "abcd"), count, new HandlerContext());
        // No processor is registered under "other". The handler reports this in the response's
        // error text, naming the request, rather than throwing.
        handler.process(new HandlerRequest("other", "x"), none, new HandlerContext());
        assertEquals("ABC", up.body.toString());
        assertEquals("4", count.body.toString());
        assertNull(up.error);
        assertTrue(none.error.contains("other"));
    }

    @Test
    void periodicTimerRunsCleanupsUntilStopped() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch three = new CountDownLatch(3);
        Runnable cleanup = () -> {
            runs.incrementAndGet();
            three.countDown();
        };
        Housekeeper.add(cleanup);
        try {
            PeriodicTimer timer = new PeriodicTimer();
            timer.startPeriodic(0, 10);
            // A second start on a timer that is already running is refused.
            assertThrows(IllegalStateException.class, () -> timer.startPeriodic(0, 10));
            assertTrue(three.await(5, TimeUnit.SECONDS));
            timer.stop();
            // The first pause gives any run still in progress time to end. The count taken
            // afterwards must then stay the same through the next 60 ms, showing that stop took
            // effect.
            Thread.sleep(30);
            int after = runs.get();
            Thread.sleep(60);
            assertEquals(after, runs.get());
        } finally {
            // The cleanup is registered through a static call, so it is removed in finally even
            // when an assertion fails; otherwise it would remain registered after this test.
            Housekeeper.remove(cleanup);
        }
    }
}
