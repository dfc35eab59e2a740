/*
 * Checks that StringVector.remove returns the element it took out and shifts the rest down, so
 * index 0 then holds the former second element.
 */
package jeus.security.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringVectorTest {
    @Test
    public void removeReturnsTheRemovedElement() {
        StringVector v = new StringVector();
        v.add("a");
        v.add("b");
        v.add("c");
        assertEquals("a", v.remove(0));
        assertEquals(2, v.size());
        assertEquals("b", v.get(0));
        assertEquals("c", v.get(1));
    }
}
