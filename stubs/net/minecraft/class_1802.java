// Stand-in for Minecraft (not served by any reachable registry): Items.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8360 = new class_1792("minecraft:written_book");
    public static final class_1792 field_8674 = new class_1792("minecraft:writable_book");
}
