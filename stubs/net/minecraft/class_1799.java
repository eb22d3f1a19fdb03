// Stand-in for Minecraft (not served by any reachable registry): ItemStack, an item and its components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** The item. */
    public class_1792 method_7909() {
        return item;
    }

    /** Sets a component, returning the old value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    /** A component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        // No item defaults: only components set here.
        return (T) components.get(type);
    }
}
