// Stand-in for Minecraft (not served by any reachable registry): ServerCommandSource; what it is sent goes to output.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_1657 player;
    private final int level;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, class_1657 player, int level, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.output = output;
    }

    /** Whether the source is a player. */
    public boolean method_43737() {
        return player != null;
    }

    /** The player, or null. */
    public class_1657 method_44023() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** Whether the permission level reaches the given one. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** Sends feedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here.
        output.accept(feedback.get().toString());
    }

    /** Sends a message. */
    public void method_45068(class_2561 message) {
        output.accept(message.toString());
    }

    /** Sends an error. */
    public void method_9213(class_2561 message) {
        // Minecraft colours errors red instead of prefixing.
        output.accept("Error: " + message);
    }
}
