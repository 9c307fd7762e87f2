// Stand-in for the game's ListTag: an ordered list of tags, all of one type when written.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return tags.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    /** The string at the index, or the fallback when the entry is not a string. */
    public String getStringOr(int index, String fallback) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof StringTag tag ? tag.value() : fallback;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = tags.isEmpty() ? TAG_END : tags.get(0).getId();
        out.writeByte(type);
        out.writeInt(tags.size());
        for (Tag tag : tags) {
            // In this stub a list that mixes tag types fails only when it is written; the game's
            // ListTag never fails at write time over mixed types.
            if (tag.getId() != type) {
                throw new IOException("ListTag mixes tag types " + type + " and " + tag.getId());
            }
            tag.write(out);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < tags.size(); i++) {
            builder.append(i > 0 ? "," : "").append(tags.get(i));
        }
        return builder.append(']').toString();
    }
}
