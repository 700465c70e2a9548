/*
 * Checks that getState on a fresh harness answers a map of exactly 66 entries, so adding or
 * removing a state field must change this count.
 */
package com.galvatra.kids;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetStateTest {
    @Test
    public void getStateAnswersTheStatus() {
        ChannelHarness h = new ChannelHarness();
        Map<String, Object> state = h.ok("getState", null);
        assertEquals(66, state.size());
    }
}
