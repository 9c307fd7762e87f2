// Stand-in for the loader's Channel: holds the version tests a peer's protocol version must pass.
package net.minecraftforge.network;

public final class Channel {
    private Channel() {
    }

    @FunctionalInterface
    public interface VersionTest {
        boolean accepts(int version);

        static VersionTest exact(int version) {
            return other -> other == version;
        }
    }
}
