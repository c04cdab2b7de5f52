// Stand-in for Minecraft's HolderSet: a set of registry holders.
package net.minecraft.core;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);
}
