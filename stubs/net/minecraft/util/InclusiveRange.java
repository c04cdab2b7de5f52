// Stand-in for Minecraft's InclusiveRange: a closed range of values.
package net.minecraft.util;

public record InclusiveRange<T extends Comparable<T>>(T minInclusive, T maxInclusive) {
}
