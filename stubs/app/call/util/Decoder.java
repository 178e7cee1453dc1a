/*
 * Part of the offer-wall SDK pieces in app.call.util, whose own copy is missing here: the Base64
 * decoder that Base642 drives. A plain decoder of the Base64 encoding (RFC 4648): the standard
 * alphabet, or with flag 8 (URL_SAFE) the URL-safe one; whitespace is skipped, "=" padding may end
 * the input. process() writes the bytes into output from op on and answers false on bad input.
 */
package app.call.util;

final class Decoder {
    private static final int URL_SAFE = 8;

    final byte[] output;
    int op;

    private final boolean urlSafe;
    private int bits;
    private int count;
    private boolean padded;

    Decoder(int flags, byte[] output) {
        this.output = output;
        this.urlSafe = (flags & URL_SAFE) != 0;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        for (int i = offset; i < offset + len; i++) {
            int c = input[i] & 0xff;
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            if (c == '=') {
                // Padding stands only after two or three characters of a group.
                if (!padded && count < 2) {
                    return false;
                }
                padded = true;
                continue;
            }
            int value = valueOf(c);
            if (padded || value < 0) {
                return false;
            }
            bits = (bits << 6) | value;
            if (++count == 4) {
                output[op++] = (byte) (bits >> 16);
                output[op++] = (byte) (bits >> 8);
                output[op++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        if (!finish) {
            return true;
        }
        if (count == 1) {
            return false;
        } else if (count == 2) {
            output[op++] = (byte) (bits >> 4);
        } else if (count == 3) {
            output[op++] = (byte) (bits >> 10);
            output[op++] = (byte) (bits >> 2);
        }
        bits = 0;
        count = 0;
        return true;
    }

    private int valueOf(int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        } else if (c == (urlSafe ? '-' : '+')) {
            return 62;
        } else if (c == (urlSafe ? '_' : '/')) {
            return 63;
        }
        return -1;
    }
}
