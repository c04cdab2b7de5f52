// Stand-in for Minecraft's EquipmentAsset: the key type of worn-armor looks.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
