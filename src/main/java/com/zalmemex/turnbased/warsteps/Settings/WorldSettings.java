/*
 * Holds a world's width, height and tile file name as a plain mutable value object, filled either
 * by the full constructor or by the empty one followed by the setters; nothing here checks the
 * values.
 */
package com.zalmemex.turnbased.warsteps.Settings;

public class WorldSettings {
    int world_width;
    int world_height;
    String tile_filename;


    public WorldSettings(int world_width, int world_height, String tile_filename) {
        this.world_width = world_width;
        this.world_height = world_height;
        this.tile_filename = tile_filename;
    }

    /**
     * Leaves both sizes at 0 and the file name null until the setters run.
     */
    public WorldSettings() {}

    public void setWorldWidth(int world_width) {
        this.world_width = world_width;
    }

    public void setWorldHeight(int world_height) {
        this.world_height = world_height;
    }

    public void setTileFilename(String tile_filename) {
        this.tile_filename = tile_filename;
    }

    public int getWorldWidth() {
        return world_width;
    }

    public int getWorldHeight() {
        return world_height;
    }

    public String getTileFilename() {
        return tile_filename;
    }
}
