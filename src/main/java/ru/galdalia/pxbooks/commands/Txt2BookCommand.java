/*
 * Builds the /txt2book command tree: one subcommand per text source, plus reload and resetCache,
 * each with its own permission node. An import runs in two stages. The command call only checks
 * the sender and queues work on a single background thread, which fetches the book and builds item
 * stacks. Messages and the item handout are then posted back through method_40000 on the object
 * from method_9211.
 */
package ru.galdalia.pxbooks.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

import ru.galdalia.pxbooks.Language;
import ru.galdalia.pxbooks.PxMain;
import ru.galdalia.pxbooks.converter.Text2Book;
import ru.galdalia.pxbooks.text.Book;
import ru.galdalia.pxbooks.text.TextSource;
import ru.galdalia.pxbooks.text.TextSourceError;
import ru.galdalia.pxbooks.text.sources.DocxSource;
import ru.galdalia.pxbooks.text.sources.FicbookSource;
import ru.galdalia.pxbooks.text.sources.PonyFictionSource;
import ru.galdalia.pxbooks.text.sources.TelegraphSource;

public class Txt2BookCommand {
    /**
     * One worker shared by all imports, so they run one at a time in the order they were
     * submitted.
     */
    private static final ExecutorService service = Executors.newSingleThreadExecutor();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The root node requires the base permission and each child adds its own, so a player
        // needs both, for example to run /txt2book ficbook.
        dispatcher.register(class_2170.method_9247("txt2book")
                .requires(checkPermissionPredicate("ru.galdalia.txt2book"))
                .then(createSource("ponyfiction", new PonyFictionSource()))
                .then(createSource("ficbook", new FicbookSource()))
                .then(createSource("telegraph", new TelegraphSource()))
                .then(createSource("docx", new DocxSource()))
                .then(class_2170.method_9247("reload")
                        .requires(checkPermissionPredicate("ru.galdalia.txt2book.reload"))
                        .executes(Txt2BookCommand::reloadConfig))

                .then(class_2170.method_9247("resetCache")
                        .requires(checkPermissionPredicate("ru.galdalia.txt2book.resetCache"))
                        .executes(Txt2BookCommand::resetCache))

        );

        PxMain.LOGGER.info("Registered /txt2book command.");
    }

    /**
     * With only workId given, writtenBook defaults to true; an optional boolean overrides it, as
     * in /txt2book docx someId false.
     */
    private static LiteralArgumentBuilder<class_2168> createSource(String name, TextSource source) {
        PxMain.LOGGER.info("Registering /txt2book " + name + " command.");
        return class_2170.method_9247(name)
                .requires(checkPermissionPredicate("ru.galdalia.txt2book." + name))
                .then(class_2170.method_9244("workId", StringArgumentType.string())
                    .executes((ctx) -> giveBooks(ctx, source, StringArgumentType.getString(ctx, "workId"), true))
                    .then(class_2170.method_9244("writtenBook", BoolArgumentType.bool())
                            .executes((ctx) -> giveBooks(ctx, source, StringArgumentType.getString(ctx, "workId"),
                                                            BoolArgumentType.getBool(ctx, "writtenBook"))))
                );
    }

    private static int resetCache(CommandContext<class_2168> ctx) {
        TextSource.resetCache();
        return 1;
    }

    private static int reloadConfig(CommandContext<class_2168> ctx) {
        try {
            // Runs the whole load on the calling thread, including the version rebuild.
            PxMain.getInstance().loadConfig();
            ctx.getSource().method_9226(() -> class_2561.method_30163("txt2book reloaded"), true);
        } catch (Exception e) {
            PxMain.LOGGER.warn(Arrays.toString(e.getStackTrace()));
            throw new RuntimeException(e);
        }
        return 1;
    }

    private static int giveBooks(CommandContext<class_2168> ctx, final TextSource textSource, final String workId, boolean signedBook) {
        var source = ctx.getSource();
        // When method_43737 is false, the sender gets the "Player only" error and -1, and nothing
        // is queued.
        if (!source.method_43737()) {
            source.method_9213(class_2561.method_43470("Player only"));
            return -1;
        }

        service.execute(() -> {
            // Checked before getBook, so the message reports whether this fetch is served from the
            // cache.
            var isBookCached = textSource.isCached(workId);
            sendFeedbackSync(source, class_2561.method_43470((isBookCached ? Language.CMD_IMPORTING_CACHED : Language.CMD_IMPORTING).formatted(textSource.getSourceName(), workId)));

            Book book;
            try {
                book = textSource.getBook(workId);
            } catch (TextSourceError e) {
                String msg;
                // Without a wrapped exception the error's own message is shown; otherwise toString
                // is used.
                if (e.getException() == null) {
                    msg = Language.CMD_FAILED.formatted(textSource.getSourceName(), workId, e.getMessage());
                } else
                    msg = Language.CMD_FAILED.formatted(textSource.getSourceName(), workId, e.toString());
                sendFeedbackSync(source, class_2561.method_43470(msg));
                return;
            }
            var stacks = Text2Book.buildStacks(book, textSource.getSettings(), signedBook);

            String msg;
            int size = stacks.size();
            // For example, 3 stacks pick the two-to-four template, 15 the up-to-twenty one, and 25
            // the last one.
            if (size == 1) {
                msg = Language.CMD_SUCCESS_ONE;
            } else if (size <= 4) {
                msg = Language.CMD_SUCCESS_TWO_FOUR.formatted(size);
            } else if (size <= 20) {
                msg = Language.CMD_SUCCESS_LE_20.formatted(size);
            } else
                msg = Language.CMD_SUCCESS_EVEN_MORE.formatted(size);
            sendMessageSync(source, class_2561.method_43470(msg));

            // The player is taken from method_44023 when this task runs, after the messages above
            // were queued.
            source.method_9211().method_40000(() -> giveItemsToPlayer(source.method_44023(), stacks));
        });
        // Returns 1 at once; the outcome is reported later through messages, not through this
        // result.
        return 1;
    }

    private static void sendMessageSync(class_2168 source, class_2561 text) {
        source.method_9211().method_40000(() -> source.method_45068(text));
    }
    /**
     * Unlike sendMessageSync, this passes the text through method_9226 with false as the second
     * argument.
     */
    private static void sendFeedbackSync(class_2168 source, class_2561 text) {
        source.method_9211().method_40000(() -> source.method_9226(() -> text, false));
    }

    private static void giveItemsToPlayer(class_1657 player, @NotNull Iterable<class_1799> stacks) {
        if (player != null) {
            class_1661 inventory = player.method_31548();
            for (class_1799 stack : stacks) {
                // A stack that method_7394 does not accept goes to method_7328, and any entity
                // returned gets method_6975 and the player's method_5667 value.
                if (!inventory.method_7394(stack)) {
                    class_1542 itemEntity = player.method_7328(stack, false);
                    if (itemEntity != null) {
                        itemEntity.method_6975();
                        itemEntity.method_48349(player.method_5667());
                    }
                }
            }
        }
    }

    private static Predicate<class_2168> checkPermissionPredicate(String permission) {
        // Permissions.check falls back to operator level 4 when no permission provider decides the
        // node.
        return s -> Permissions.check(s, permission, 4);
    }
}
