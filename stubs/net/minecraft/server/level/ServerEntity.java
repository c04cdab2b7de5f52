// Stand-in for Minecraft's ServerEntity: an entity's network tracker (only a parameter type here).
package net.minecraft.server.level;

public class ServerEntity {
}
