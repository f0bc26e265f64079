/*
 * Unit checks for several small parts. They cover streaming Base64 decoding, reading an ORDER BY
 * item, summing nested checksums, resetting state, the S/MIME exception wrapper, and a foreign key
 * definition's kind, columns and referenced table.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class SmallPartsTest {
    @Test
    void base64DecodesInputSplitAcrossCallsWithLineBreaksAndPadding() {
        byte[] text = "Many hands make light work.!".getBytes(StandardCharsets.US_ASCII);
        // The 28 input bytes give 10 groups, so 40 Base64 characters. Since 28 leaves 1 over a
        // multiple of 3, the last group ends in two padding characters. Lines of 8 split the
        // output into five lines joined by four CRLF pairs.
        String encoded = Base64.getMimeEncoder(8, "\r\n".getBytes()).encodeToString(text);
        byte[] in = encoded.getBytes(StandardCharsets.US_ASCII);
        Base64Decoder decoder = new Base64Decoder();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Feeding 5 bytes at a time splits groups and CRLF pairs across calls, so the decoder has
        // to keep partial input from one call to the next.
        for (int i = 0; i < in.length; i += 5)
            out.writeBytes(decoder.decode(in, i, Math.min(5, in.length - i)));
        assertArrayEquals(text, out.toByteArray());
    }

    @Test
    void orderByItemReadsColumnAndDirection() {
        assertFalse(new OrderByItem("name DESC").isAscending());
        assertTrue(new OrderByItem("name asc").isAscending());
        // A word other than DESC, such as "other", still gives ascending order, as does a column
        // with no word at all.
        assertTrue(new OrderByItem("name other").isAscending());
        OrderByItem plain = new OrderByItem("name");
        assertEquals("name", plain.getColumn());
        assertTrue(plain.isAscending());
    }

    @Test
    void checksumGroupAddsTheChecksumsOfItsChildren() {
        Checksummable a = fixed(3), b = fixed(4);
        // Only the outer group is computed, yet the total is 3 + 4 = 7. This shows that a nested
        // group's checksum counts as one child's value.
        ChecksumGroup group = new ChecksumGroup(new Checksummable[]{a, new ChecksumGroup(new Checksummable[]{b})});
        group.compute();
        assertEquals(7, group.getChecksum());
    }

    private static Checksummable fixed(long value) {
        return new Checksummable() {
            public void compute() {
            }

            public long getChecksum() {
                return value;
            }
        };
    }

    @Test
    void resettableStateReturnsToStateZero() {
        ResettableState state = new ResettableState(null, new Object());
        state.setState(5);
        state.reset();
        assertEquals(0, state.getState());
    }

    @Test
    void smimeExceptionCarriesTheCauseAndItsMessage() {
        Exception cause = new IllegalStateException("bad");
        SmimeException e = new SmimeException(cause);
        assertEquals("bad", e.getMessage());
        assertSame(cause, e.getCause());
        // Built from a cause alone, the exception takes the cause's message and has an empty code.
        assertEquals("", e.getCode());
    }

    @Test
    void foreignKeyIsOfItsKindAndKeepsItsColumns() {
        NameList<ColumnName> cols = new NameList<>();
        cols.add(new ColumnName("id"));
        ForeignKeyDefinition fk = new ForeignKeyDefinition(cols, new TableName("parent"));
        assertEquals(ConstraintKind.FOREIGN_KEY, fk.getKind());
        // The very list passed in is returned, and setColumns replaces it in the same way.
        assertSame(cols, fk.getColumns());
        NameList<ColumnName> other = new NameList<>();
        fk.setColumns(other);
        assertSame(other, fk.getColumns());
        assertEquals("parent", fk.getReferencedTable().getName());
    }
}
