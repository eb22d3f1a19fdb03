// Stand-in for Minecraft (not served by any reachable registry): PlayerInventory, one unstackable item a slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> stacks = new ArrayList<>();
    private final int size;

    public class_1661(int size) {
        this.size = size;
    }

    /** Inserts a stack; false when the inventory is full. */
    public boolean method_7394(class_1799 stack) {
        // Never merges stacks, unlike PlayerInventory.
        if (stacks.size() >= size) return false;
        return stacks.add(stack);
    }
}
