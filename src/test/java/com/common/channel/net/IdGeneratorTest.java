/*
 * Checks that IdGenerator.nextId yields a fixed 6-character prefix ending in '-' followed by a
 * decimal counter; two consecutive IDs share the prefix and their counters differ by exactly one.
 */
package com.common.channel.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdGeneratorTest {

    @Test
    public void idsShareOneProcessPrefixAndCountUp() {
        String a = IdGenerator.nextId();
        String b = IdGenerator.nextId();
        String prefix = a.substring(0, 6);
        assertEquals('-', prefix.charAt(5));
        assertEquals(prefix, b.substring(0, 6));
        assertEquals(Long.parseLong(a.substring(6)) + 1, Long.parseLong(b.substring(6)));
    }
}
