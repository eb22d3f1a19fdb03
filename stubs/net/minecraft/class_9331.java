// Stand-in for Minecraft (not served by any reachable registry): ComponentType.
package net.minecraft;

public record class_9331<T>(String id) {
}
