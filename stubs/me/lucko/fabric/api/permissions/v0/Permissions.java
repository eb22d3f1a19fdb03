// Stand-in for fabric-permissions-api (not served by any reachable registry). No permission
// provider is installed, so the source's permission level decides.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2168;

public class Permissions {
    public static boolean check(class_2168 source, String permission, int defaultRequiredLevel) {
        return source.method_9259(defaultRequiredLevel);
    }
}
