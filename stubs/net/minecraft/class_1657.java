// Stand-in for Minecraft (not served by any reachable registry): PlayerEntity.
package net.minecraft;

import java.util.UUID;

public class class_1657 {
    private final UUID uuid = UUID.randomUUID();
    private final class_1661 inventory;

    public class_1657(class_1661 inventory) {
        this.inventory = inventory;
    }

    /** The inventory. */
    public class_1661 method_31548() {
        return inventory;
    }

    /** Drops a stack at the player. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        // Only wraps the stack; spawns nothing.
        return new class_1542(stack);
    }

    /** The UUID. */
    public UUID method_5667() {
        return uuid;
    }
}
