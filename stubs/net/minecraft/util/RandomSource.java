// Stand-in for Minecraft's RandomSource: java.util.Random; create() seeds come from one source, reseeded with each new world.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        // Unlike Minecraft, create() seeds are reproducible.
        return create(Seeded.SEEDS.nextLong());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    final class Seeded extends Random implements RandomSource {
        private static final Random SEEDS = new Random(0L);

        private Seeded(long seed) {
            super(seed);
        }

        public static void reseed(long seed) {
            SEEDS.setSeed(seed);
        }
    }
}
