// Stand-in for the Minecraft server that hosts the mod: it starts the mod named in fabric.mod.json,
// fires the command registration and runs the lines typed on standard input, "/..." as the player
// and any other line as the console, printing all that either of them receives.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9290;
import net.minecraft.class_9301;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Builds a player source and a console source, loads the mod named in fabric.mod.json, fires
 * command registration, and then queues each typed command on the single server thread.
 */
public class Server {
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    public final class_1657 player;
    private final class_2168 playerSource;
    private final class_2168 consoleSource;
    private final PrintStream out;

    public Server(PrintStream out) throws Exception {
        this.out = out;
        player = new class_1657(new class_1661(36) {
            @Override
            public boolean method_7394(class_1799 stack) {
                boolean inserted = super.method_7394(stack);
                if (inserted) print("Player received", stack);
                return inserted;
            }
        }) {
            @Override
            public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
                print("Dropped at Player", stack);
                return super.method_7328(stack, retainOwnership);
            }
        };
        // Level 4 lets this player pass every permission check, unlike a Minecraft player without
        // operator status, who has level 0.
        playerSource = new class_2168(server, player, 4, line -> out.println("[Player] " + line));
        consoleSource = new class_2168(server, null, 4, line -> out.println("[Server] " + line));

        JsonObject mod;
        try (var reader = new InputStreamReader(Server.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String main = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(main).getConstructor().newInstance()).onInitialize();
        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.getListeners()) {
            // Fabric passes a registry access and a registration environment here, but both are
            // null, so a listener that reads either gets null.
            listener.register(dispatcher, null, null);
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) server.run(line);
        }
        server.server.thread.shutdown();
        server.server.thread.awaitTermination(1, TimeUnit.MINUTES);
        System.exit(0);
    }

    /**
     * Runs one typed line on the server thread.
     */
    public void run(String line) {
        class_2168 source = line.startsWith("/") ? playerSource : consoleSource;
        String command = line.startsWith("/") ? line.substring(1) : line;
        server.method_40000(() -> {
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.method_9213(class_2561.method_43470(e.getMessage()));
            } catch (RuntimeException e) {
                source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            }
        });
    }

    private void print(String what, class_1799 stack) {
        StringBuilder text = new StringBuilder(what + ": " + stack.method_7909().id());
        class_2561 name = stack.method_57824(class_9334.field_49631);
        if (name != null) text.append("\n  Name: ").append(name);
        List<? extends class_9262<?>> pages = List.of();
        class_9302 written = stack.method_57824(class_9334.field_49606);
        if (written != null) {
            text.append("\n  Title: ").append(written.title().raw()).append("\n  Author: ").append(written.author());
            pages = written.pages();
        }
        class_9301 writable = stack.method_57824(class_9334.field_49653);
        if (writable != null) pages = writable.pages();
        for (int i = 0; i < pages.size(); i++) {
            text.append("\n  Page ").append(i + 1).append(":\n    ").append(pages.get(i).raw().toString().replace("\n", "\n    "));
        }
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (lore != null) lore.lines().forEach(line -> text.append("\n  Lore: ").append(line));
        out.println(text);
    }
}
