// Stand-in for Minecraft (not served by any reachable registry): ItemEntity, an item lying in the world.
package net.minecraft;

import java.util.UUID;

public class class_1542 {
    public final class_1799 stack;
    public int pickupDelay = 40;
    public UUID owner;

    public class_1542(class_1799 stack) {
        this.stack = stack;
    }

    /** Resets the pickup delay. */
    public void method_6975() {
        pickupDelay = 0;
    }

    /** Sets the owner. */
    public void method_48349(UUID owner) {
        this.owner = owner;
    }
}
