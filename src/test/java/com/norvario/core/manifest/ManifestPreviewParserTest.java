/*
 * Tests ManifestPreviewParser: parse() runs it with a callback that stores the value or error in a
 * one-element array, waits up to 10 000 ms and casts the result to the Vector. One test reads the
 * previews file from the local server started once in startStandIn(); the other gives inline JSON
 * where one entry lacks fields.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvario.core.stub.Phone;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ManifestPreviewParserTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static Vector<ManifestPreviewItem> parse(String source) {
        final Object[] result = new Object[1];
        ManifestPreviewParser.parse(new ReturnDelegate<Vector<ManifestPreviewItem>>() {
            @Override
            public void receive(Vector<ManifestPreviewItem> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        }, source);
        Phone.waitFor(() -> result[0] != null, 10_000);
        return (Vector<ManifestPreviewItem>) result[0];
    }

    @Test
    public void readsThePreviewsServedByTheBackEnd() {
        Vector<ManifestPreviewItem> items = parse("https://cdn.appvendor.example/apps/demo/public/previews.json");
        Map<String, ManifestPreviewItem> byName = new HashMap<>();
        // Indexing by name keeps the checks independent of the order the parser returns items in.
        for (ManifestPreviewItem item : items) byName.put(item.getName(), item);
        assertEquals(2, items.size());
        ManifestPreviewItem open = byName.get("spring-refresh");
        assertNotNull(open);
        assertEquals("2468", open.getPin());
        assertTrue(open.isOpen());
        assertEquals("https://cdn.appvendor.example/apps/demo/public/manifest_preview.json", open.getLink());
        // A closed preview must carry its close message, which the next line reads.
        assertFalse(byName.get("winter-edition").isOpen());
        assertEquals("The winter edition preview has ended.", byName.get("winter-edition").getCloseMessage());
    }

    @Test
    public void anEntryMissingAFieldDropsThemAll() {
        // Entry a has every field and b has only a pin, yet the whole result is empty, not just a.
        assertTrue(parse("{\"data\":{\"a\":{\"pin\":\"1\",\"link\":\"x\",\"open\":true,\"openMessage\":\"o\",\"closeMessage\":\"c\"},"
                + "\"b\":{\"pin\":\"2\"}}}").isEmpty());
    }
}
