package com.cyrelor.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A primitive array is listed element by element. */
class BeanDebuggerTest {

    @Test
    void debugsAPrimitiveArray() {
        assertEquals("Array[0]:\r\n   [Integer]: 7\r\nArray[1]:\r\n   [Integer]: 8\r\n", BeanDebugger.debug(new int[] { 7, 8 }));
    }
}
