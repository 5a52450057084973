package com.mm.player.config;

/** One player option (category, name, value) passed through to the player as it opens. */
public class PlayerOption {
    private final int category;
    private final String name;
    private final long value;

    public PlayerOption(int category, String name, long value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
