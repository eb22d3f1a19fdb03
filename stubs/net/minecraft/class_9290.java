// Stand-in for Minecraft (not served by any reachable registry): LoreComponent.
package net.minecraft;

import java.util.List;

public record class_9290(List<class_2561> lines) {
}
