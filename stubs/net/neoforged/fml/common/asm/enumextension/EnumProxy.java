// Stand-in for NeoForge's EnumProxy: parameters of an enum constant added by the loader.
package net.neoforged.fml.common.asm.enumextension;

public class EnumProxy<E extends Enum<E>> {
    public EnumProxy(Class<E> enumClass, Object... parameters) {
    }

    public E getValue() {
        throw new UnsupportedOperationException("stand-in");
    }
}
