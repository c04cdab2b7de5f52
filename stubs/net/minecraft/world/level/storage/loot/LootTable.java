// Stand-in for Minecraft's LootTable: named by game tests only.
package net.minecraft.world.level.storage.loot;

public abstract class LootTable {
}
