/*
 * Tests the command tree and the config lifecycle through the server and websites started by
 * TestServer. Its reset runs before and after each test and restores the default config, the cache
 * and the inventory, so a test may rewrite the config file freely. run types a line and waits
 * until the output holds the expected text.
 */
package ru.galdalia.pxbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.galdalia.pxbooks.TestServer.CONFIG;
import static ru.galdalia.pxbooks.TestServer.run;

import com.electronwill.nightconfig.core.Config;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2168;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest {
    @BeforeEach
    @AfterEach
    void reset() throws Exception {
        TestServer.reset();
    }

    @Test
    void startWritesTheDefaultConfig() throws Exception {
        // With the file gone, a reload must write the default config back.
        Files.delete(CONFIG);
        run("/txt2book reload", "txt2book reloaded");
        assertTrue(Files.readString(CONFIG).contains("config_version = 4"));
    }

    @Test
    void otherConfigVersionIsRebuiltKeepingUserValues() throws Exception {
        // This is an older config version that holds a chosen language, a key the current config
        // lacks, and a custom Russian message.
        Files.writeString(CONFIG, "config_version = 3\nlang = \"ru\"\nold_key = 1\n"
                + "[langs.ru]\ncmd.importing = \"Old %s:%s.\"\n");
        run("/txt2book reload", "txt2book reloaded");
        String toml = Files.readString(CONFIG);
        assertTrue(toml.contains("config_version = 4"));
        assertTrue(toml.contains("lang = \"ru\""));
        assertTrue(toml.contains("[langs.en"));
        // The user's custom message survives the rebuild and is used.
        run("/txt2book telegraph missing", "Old Telegraph:missing.");
        // The file was read before the command ran, so this checks that the rebuild filled in
        // default Russian strings the user never set.
        assertTrue(toml.contains("Собрана одна книга."));
        assertFalse(toml.contains("old_key"));
    }

    @Test
    void missingLangIsSavedAsEn() throws Exception {
        // Replacing the lang line with nothing removes it; after the reload the key must be saved
        // back as en.
        TestServer.config("lang = \"en\"", "");
        assertTrue(Files.readString(CONFIG).contains("lang = \"en\""));
    }

    @Test
    void reloadSwitchesTheLanguage() throws Exception {
        TestServer.config("lang = \"en\"", "lang = \"ru\"");
        run("/txt2book telegraph missing", "Импорт книги Telegraph:missing.");
        // With no replacements, config restores the default en file.
        TestServer.config();
        run("/txt2book telegraph missing", "Importing the book Telegraph:missing.");
    }

    @Test
    void consoleAndBadCommandsAreRefused() throws Exception {
        // A line without the leading slash runs at the console, where the command is refused.
        run("txt2book telegraph abc", "[Server] Error: Player only");
        run("/txt2book", "[Player] Error: Unknown or incomplete command");
        run("/txt2book nothing", "[Player] Error: Unknown or incomplete command");
        // "maybe" is not a boolean, so the optional trailing argument fails to parse.
        run("/txt2book telegraph abc maybe", "[Player] Error: Invalid bool");
    }

    @Test
    void playerBelowLevelFourIsRefused() {
        List<String> messages = new ArrayList<>();
        // The third argument here is 3, and the dispatcher must refuse with an exception before
        // any message is sent.
        var source = new class_2168(TestServer.server.server, TestServer.server.player, 3, messages::add);
        assertThrows(CommandSyntaxException.class, () -> TestServer.server.dispatcher.execute("txt2book reload", source));
        assertTrue(messages.isEmpty());
    }

    @Test
    void languageUpdateReadsNestedKeys() {
        // Dotted keys reach the matching nested fields. The test expects cmd.failed, which is
        // absent, to keep its old value, and BOOK_LORE_AUTHOR to be null after the update.
        Config config = Config.inMemory();
        config.set("cmd.success.one", "Made one.");
        config.set("book.lore.credit.1", "Credit");
        String failed = Language.CMD_FAILED;
        Language.update(config);
        assertEquals("Made one.", Language.CMD_SUCCESS_ONE);
        assertEquals("Credit", Language.BOOK_LORE_CREDIT_LINE_1);
        assertEquals(failed, Language.CMD_FAILED);
        assertNull(Language.BOOK_LORE_AUTHOR);
    }
}
