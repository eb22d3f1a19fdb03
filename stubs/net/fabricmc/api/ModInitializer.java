// Stand-in for the Fabric loader (not served by any reachable registry): a mod's main entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
