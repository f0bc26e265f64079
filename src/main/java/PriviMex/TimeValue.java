/*
 * Holds an ASN.1 time whose tag picks the layout: 0x17 for a two-digit year, any other tag for a
 * four-digit year. Each value is read out as an ISO instant in UTC.
 */
package PriviMex;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A UTCTime or GeneralizedTime, read as "yyyy-MM-ddTHH:mm:ssZ".
 */
class TimeValue extends Asn1Object {
    /**
     * The two-digit-year UTC layout, ending in a literal Z.
     */
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'");

    public TimeValue() {
        super(0x17);
    }

    public void setCurrentTime() {
        tag = 0x17;
        // The held encoding is dropped before the content changes.
        encoded = null;
        content = ZonedDateTime.now(ZoneOffset.UTC).format(UTC_TIME).getBytes(StandardCharsets.US_ASCII);
    }

    /** The time; a value that is no time is CodedException 192. */
    public String getTime() {
        String text = new String(content, StandardCharsets.US_ASCII);
        try {
            // The Z is dropped and the digits are parsed as a local time in UTC; any other suffix,
            // such as an offset, does not parse.
            ZonedDateTime t = java.time.LocalDateTime.parse(text.replace("Z", ""),
                    DateTimeFormatter.ofPattern(tag == 0x17 ? "yyMMddHHmmss" : "yyyyMMddHHmmss")).atZone(ZoneOffset.UTC);
            // A two-digit year parses into 2000-2099, so "500101000000Z" first gives 2050 and
            // becomes 1950, while "491231235959Z" stays in 2049.
            if (tag == 0x17 && t.getYear() >= 2050)
                t = t.minusYears(100);
            return t.format(DateTimeFormatter.ISO_INSTANT);
        } catch (RuntimeException e) {
            // Every parse failure, whatever its cause, is reported as code 192 with the raw text.
            throw new CodedException(192, "Invalid time value: " + text);
        }
    }
}
