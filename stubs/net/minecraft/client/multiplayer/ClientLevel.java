// Stand-in for Minecraft's ClientLevel: the client's level, a client-side Level that mirrors the server's.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess, long seed) {
        super(true, registryAccess, seed);
    }
}
