/*
 * Converts numbers to and from variable-length quantities, which hold seven bits per byte and use
 * the top bit to mark that more bytes follow. encode turns every input number into hex strings and
 * joins them into one list. decode reads bytes until the first byte without the top bit and
 * returns a list holding that one number as a hex string.
 */
package com.js.midiconverter.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class VariableLengthQuantity {

    private static final long FIRST_7BITS = 0b1111111;
    private static final long MORE_BYTES = 0b10000000;

    public static List<String> encode(List<Long> numbers) {
        Objects.requireNonNull(numbers);
        final var results = new ArrayList<String>();
        for (var number : numbers) {
            var temp = new ArrayList<String>();
            var firstByte = true;
            // Bytes come out least significant first, and only the first one lacks the
            // continuation bit. Example: 200 gives 0x48, then 1 | 0x80 = 0x81, reversed to 0x81
            // 0x48. Zero still yields one byte, 0x0, because the do-while body runs once.
            do {
                var lower7bits = number & FIRST_7BITS;
                if (!firstByte) {
                    lower7bits |= MORE_BYTES;
                } else {
                    firstByte = false;
                }

                temp.add(String.format("0x%x", lower7bits));

                number = number >>> 7;

            } while (number > 0);

            Collections.reverse(temp);
            results.addAll(temp);
        }

        return results;
    }

    public static List<String> decode(InputStream is) throws IOException {
        var results = new ArrayList<String>();
        var lastByte = false;
        var number = 0L;
        // The loop ends as soon as a byte without the top bit completes a number, so at most one
        // number is read from the stream.
        while (!lastByte) {
            var aByte = new byte[1];
            // A stream that ends inside a number leaves the loop with lastByte still false.
            if (is.read(aByte) < 1) {
                break;
            }
            // The byte is sign-extended to long, but bit 7 keeps its value, so the test still sees
            // the continuation bit. Masking with FIRST_7BITS on the next line clears the extended
            // sign bits.
            lastByte = (aByte[0] & MORE_BYTES) == 0;
            number |= aByte[0] & FIRST_7BITS;
            if (lastByte) {
                results.add(String.format("0x%x", number));
                number = 0;
            } else {
                // Makes room for the next seven bits; for 0x81 0x48, 1 becomes 128, then 128 |
                // 0x48 = 200.
                number = number << 7;
            }
        }

        // Also reached for an empty stream, so no bytes at all throws as well.
        if (!lastByte) {
            throw new IllegalArgumentException("Invalid variable-length quantity encoding");
        }

        return results;
    }
}
