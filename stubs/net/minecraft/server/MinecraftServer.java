// Stand-in for Minecraft (not served by any reachable registry): the server; its tasks run on one thread, in order.
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MinecraftServer {
    public final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));

    /** Hands a task to the server thread. */
    public void method_40000(Runnable task) {
        thread.execute(task);
    }
}
