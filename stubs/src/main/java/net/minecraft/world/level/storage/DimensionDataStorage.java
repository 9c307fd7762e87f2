// Stand-in for the game's DimensionDataStorage: saved data loaded from and saved to <folder>/<id>.dat.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, ignored -> load(type));
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = folder.resolve(type.id() + ".dat");
        // The stored data is decoded as it is, and dataFixType is never applied; the game upgrades
        // old data before decoding it.
        return Files.exists(file) ? type.codec().decode(NbtIo.readCompressed(file).getCompoundOrEmpty("data")) : type.constructor().get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", ((SavedDataType) type).codec().encode(data));
            NbtIo.writeCompressed(root, folder.resolve(type.id() + ".dat"));
            data.setDirty(false);
        });
    }
}
