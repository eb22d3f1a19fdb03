// Stand-in for Minecraft (not served by any reachable registry): RawFilteredPair, here the raw value alone.
package net.minecraft;

public record class_9262<T>(T raw) {
    public static <T> class_9262<T> method_57137(T raw) {
        return new class_9262<>(raw);
    }
}
