// Stand-in for Minecraft (not served by any reachable registry): WritableBookContentComponent.
package net.minecraft;

import java.util.List;

public record class_9301(List<class_9262<String>> pages) {
}
