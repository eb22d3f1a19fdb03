// Stand-in for Minecraft (not served by any reachable registry): DataComponentTypes.
package net.minecraft;

/**
 * Unregistered id records, unlike Minecraft's registry-backed component types.
 */
public class class_9334 {
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    public static final class_9331<class_9302> field_49606 = new class_9331<>("minecraft:written_book_content");
    public static final class_9331<class_9301> field_49653 = new class_9331<>("minecraft:writable_book_content");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
}
