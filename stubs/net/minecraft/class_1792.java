// Stand-in for Minecraft (not served by any reachable registry): Item.
package net.minecraft;

public record class_1792(String id) {
}
