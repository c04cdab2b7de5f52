// Stand-in for Minecraft's SpawnEggItem: an item made with Properties.spawnEgg(type).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
