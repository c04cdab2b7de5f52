// Stand-in for Minecraft's BlockBasedTestInstance: the game test kind the mod extends.
package net.minecraft.gametest.framework;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.Holder;

public abstract class BlockBasedTestInstance extends GameTestInstance {
    /**
     * Both directions throw in this stub, while Minecraft's codec reads and writes the test data.
     */
    public static final MapCodec<BlockBasedTestInstance> CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<BlockBasedTestInstance> decode(DynamicOps<T> ops, Map<String, T> input) {
            throw new UnsupportedOperationException("stand-in");
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(BlockBasedTestInstance value, DynamicOps<T> ops, Map<String, T> output) {
            throw new UnsupportedOperationException("stand-in");
        }
    };

    public BlockBasedTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
    }
}
