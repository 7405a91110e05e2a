package ai.garretro.core;

public final class R {
    private R() {
    }
}
