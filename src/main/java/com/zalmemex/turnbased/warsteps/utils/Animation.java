/*
 * Steps through a list of sprites loaded by suffixed name, one frame per call while the game runs,
 * wrapping to the first.
 */
package com.zalmemex.turnbased.warsteps.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Animation {
    ArrayList<MySprite> anim_sprites;
    private int anim_frames;
    int current_frame = 0;

    // Suffixes appended to the base sprite name, one per frame
    List<String> alphabet = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i");

    /**
     * Allows at most 9 frames, one per suffix; path "x" with 3 frames loads "xa", "xb", "xc".
     */
    public Animation(String path, int frames) {
        anim_frames = frames;
        anim_sprites = new ArrayList<>();

        for (int i = 0; i < frames; i++) {
            anim_sprites.add(GameAssetManager.getSprite(path + alphabet.get(i)));
        }
    }

    public MySprite getAnimationSprite() {

        if(GameConstants.GAME_STATE.equals(GameConstants.GameState.RUN)) {
            // Advancing before the read means 3 frames return 1, 2, 0 on successive calls; other
            // states repeat the frame.
            current_frame++;
            if(current_frame >= anim_sprites.size()) {
                current_frame = 0;
            }
        }

        return anim_sprites.get(current_frame);
    }

    public void resetFrames() {
        current_frame =0;
    }

    public boolean getAnimIsFinish(){
        // True only while on the last frame.
        if(current_frame == anim_sprites.size() - 1) return true;
        else return false;
    }

    public int getCurrentFrame() {
        return current_frame;
    }

    public MySprite getSprite(int frame) {
        return anim_sprites.get(frame);
    }
}
