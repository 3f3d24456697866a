package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique serial numbers.
 */
public class UUID {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /**
     * A new unique serial number of 32 hex digits.
     */
    public static String next() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A batch number: the time to the millisecond and a 4-digit sequence.
     */
    public static String getBatchNumber() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%04d", SEQUENCE.incrementAndGet() % 10000);
    }
}
