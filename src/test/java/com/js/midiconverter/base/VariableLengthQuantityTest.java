/*
 * Checks that VariableLengthQuantity encodes numbers as hex byte strings and decodes one number
 * from a stream.
 */
package com.js.midiconverter.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class VariableLengthQuantityTest {

    @Test
    void encodesNumbersAndDecodesOne() throws Exception {
        // 128 splits into 7-bit groups 1 and 0, giving 0x81 with its continuation bit, then 0x0;
        // 200 gives 0x81 and 0x48.
        assertEquals(List.of("0x0", "0x7f", "0x81", "0x0", "0x81", "0x48"), VariableLengthQuantity.encode(List.of(0L, 127L, 128L, 200L)));
        // Reading stops at 0x48, whose top bit is clear, so 0x05 is left unread.
        assertEquals(List.of("0xc8"), VariableLengthQuantity.decode(new ByteArrayInputStream(new byte[]{(byte) 0x81, 0x48, 0x05})));
    }

    @Test
    void streamEndingInsideANumberIsAnError() {
        assertThrows(IllegalArgumentException.class, () -> VariableLengthQuantity.decode(new ByteArrayInputStream(new byte[]{(byte) 0x81})));
    }
}
