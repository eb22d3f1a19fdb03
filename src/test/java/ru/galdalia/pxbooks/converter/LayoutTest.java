package ru.galdalia.pxbooks.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.galdalia.pxbooks.Language;
import ru.galdalia.pxbooks.TestServer;
import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.Chapter;

class LayoutTest {
    private static final TextProcessor.Settings DEFAULT = new TextProcessor.Settings();

    @BeforeEach
    @AfterEach
    void reset() throws Exception {
        TestServer.reset();
    }

    private static List<String> pages(TextProcessor.Settings settings, String text) {
        return new TextProcessor(settings).addText(text).getPages();
    }

    private static List<String> lore(class_1799 stack) {
        return stack.method_57824(class_9334.field_49632).lines().stream().map(Object::toString).toList();
    }

    @Test
    void lastWordIsKeptAndDisallowedCharactersDropped() {
        assertEquals(List.of("Hello world"), pages(DEFAULT, "Hello world"));
        assertEquals(List.of("Hi there"), pages(DEFAULT, "Hi☺ there\u0007"));
    }

    @Test
    void wrappedLinesAreJustifiedWithoutLeadingSpaces() throws Exception {
        String text = "aaaa bbbb cccc dddd      eeee ffff";
        assertEquals(List.of("aaaa  bbbb cccc dddd\neeee ffff"), pages(DEFAULT, text));
        assertEquals(List.of("aaaa bbbb cccc dddd\neeee ffff"), pages(new TextProcessor.Settings(true, false), text));
        TestServer.config("[characters.widths]", "[characters.widths]\nb = 30");
        assertEquals(List.of("b   b   b\nb"), pages(DEFAULT, "b b b b"));
    }

    @Test
    void pageHoldsFourteenLinesAndNewlinesDoubled() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) text.append("line").append(i).append('\n');
        List<String> single = pages(new TextProcessor.Settings(false, true), text.toString());
        assertEquals(2, single.size());
        assertEquals(14, single.getFirst().lines().count());
        List<String> doubled = pages(DEFAULT, text.toString());
        assertEquals(3, doubled.size());
        assertEquals("line0\n\nline1\n\nline2\n\nline3\n\nline4\n\nline5\n\nline6", doubled.getFirst());
    }

    @Test
    void wordsThatDoNotFitAreSplitOrMoved() {
        assertEquals(List.of("aaaaaaaaaaaa   bbbb-\ncccc"), pages(DEFAULT, "aaaaaaaaaaaa bbbb-cccc"));
        assertEquals(List.of("aaaaaaa   understan-\nding"), pages(DEFAULT, "aaaaaaa understanding"));
        assertEquals(List.of("aaaaaaaaaaaaa\nbananas"), pages(DEFAULT, "aaaaaaaaaaaaa bananas"));
        assertEquals(List.of("b".repeat(19) + "\n" + "b".repeat(6)), pages(DEFAULT, "b".repeat(25)));
    }

    @Test
    void chaptersAreSplitIntoNumberedBooksOfAHundredPages() {
        Book book = new Book("B", "A", "S", List.of(new Chapter("T".repeat(40), "x\n".repeat(701)), new Chapter("Short", "y")));
        List<class_1799> stacks = Text2Book.buildStacks(book, DEFAULT, false);
        assertEquals(3, stacks.size());
        assertEquals(List.of("T".repeat(28) + " / 1", "T".repeat(28) + " / 2", "Short / 3"),
                stacks.stream().map(stack -> stack.method_57824(class_9334.field_49631).toString()).toList());
        assertEquals(List.of(100, 1, 1), stacks.stream().map(stack -> stack.method_57824(class_9334.field_49653).pages().size()).toList());
        assertEquals("§2Book № §a3", lore(stacks.get(2)).get(2));
    }

    @Test
    void loreLeavesOutRepeatedTitleAndMissingKeys() {
        Book book = new Book("Tale", "A", "S", List.of(new Chapter("Part", "x"), new Chapter("tale", "y")));
        List<class_1799> stacks = Text2Book.buildStacks(book, DEFAULT, false);
        assertEquals(List.of("§eTale", "§ePart", "§2Book № §a1", "§fAuthor: §3A", "§7Source: §8S", "",
                "§bImported by the txt2book mod", "§bmade by ExampleAuthor."), lore(stacks.get(0)));
        Language.BOOK_LORE_AUTHOR = null;
        Language.BOOK_LORE_CREDIT_LINE_1 = null;
        Language.BOOK_LORE_CREDIT_LINE_2 = null;
        stacks = Text2Book.buildStacks(book, DEFAULT, false);
        assertEquals(List.of("§eTale", "§2Book № §a2", "§7Source: §8S"), lore(stacks.get(1)));
    }
}
