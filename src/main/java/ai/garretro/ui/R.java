package ai.garretro.ui;

public final class R {
    private R() {
    }
}
