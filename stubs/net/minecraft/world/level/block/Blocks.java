// Stand-in for Minecraft's Blocks: the vanilla blocks named here.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block STONE_BRICK_STAIRS = new Block();
    public static final Block CHEST = new Block();
    public static final Block SPAWNER = new Block();

    private Blocks() {
    }
}
