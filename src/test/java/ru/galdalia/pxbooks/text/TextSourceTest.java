/*
 * Tests the book cache that TextSource shares among all sources, using a subclass that counts
 * fetches and can be made to fail. The cache is static, so resetCache runs before each test to
 * keep the tests independent.
 */
package ru.galdalia.pxbooks.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextSourceTest {
    static class CountingSource extends TextSource {
        final String name;
        int fetches = 0;
        boolean fail = false;

        CountingSource(String name) {
            this.name = name;
        }

        @Override
        protected Book getBookImplementation(String arg) throws TextSourceError {
            fetches++;
            if (fail) throw new TextSourceError("Down.");
            // The argument becomes the title, and fetches counts every call that reaches the
            // source.
            return new Book(arg, "?", name, List.of());
        }

        @Override
        public String getSourceName() {
            return name;
        }
    }

    @BeforeEach
    void reset() {
        TextSource.resetCache();
    }

    @Test
    void cacheKeyIsPerSource() throws TextSourceError {
        // Both sources get the same argument, so this shows that the cache key includes the
        // source.
        CountingSource a = new CountingSource("a"), b = new CountingSource("b");
        a.getBook("1");
        a.getBook("1");
        assertEquals(1, a.fetches);
        assertFalse(b.isCached("1"));
        b.getBook("1");
        assertEquals(1, b.fetches);
    }

    @Test
    void leastRecentlyUsedIsEvictedPastFifteen() throws TextSourceError {
        CountingSource source = new CountingSource("s");
        // This fills the cache with 15 entries, "0" to "14". Touching "0" makes "1" the least
        // recently used, so adding "15" evicts "1".
        for (int i = 0; i < 15; i++) source.getBook("" + i);
        source.getBook("0");
        source.getBook("15");
        assertTrue(source.isCached("0"));
        assertFalse(source.isCached("1"));
        assertTrue(source.isCached("15"));
    }

    @Test
    void failedFetchIsNotCached() throws TextSourceError {
        CountingSource source = new CountingSource("s");
        source.fail = true;
        // A thrown error must not be stored, so the next call fetches again and fetches reaches 2.
        assertThrows(TextSourceError.class, () -> source.getBook("x"));
        assertFalse(source.isCached("x"));
        source.fail = false;
        source.getBook("x");
        assertEquals(2, source.fetches);
    }
}
