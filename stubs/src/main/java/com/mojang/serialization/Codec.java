// Stand-in for the game's Codec: turns a value into an NBT tag and back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    /** A codec for B that converts through this codec's type A. */
    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public Tag encode(B value) {
                return self.encode(from.apply(value));
            }

            @Override
            public B decode(Tag tag) {
                return to.apply(self.decode(tag));
            }
        };
    }
}
