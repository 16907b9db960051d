/*
 * Keeps one shared registry of libGDX Sound objects taken from the GameAssetManager singleton.
 * Sounds sit in two maps: a common map, filled when the instance is built, and a level map, filled
 * only when initLevelSounds is called. Callers reach the lazily created instance through
 * getInstance and then play or fetch sounds by short key. Lookups try the common map first and
 * fall back to the level map, so a key present in both resolves to the common sound.
 */
package com.zalmemex.turnbased.warsteps.utils.helpers;

import com.badlogic.gdx.audio.Sound;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.HashMap;

public class SoundHelper {

    /**
     * Created on the first getInstance call; the constructor is public too, so other instances can
     * exist alongside this one.
     */
    static SoundHelper instance;

    HashMap<String, Sound> commonSounds = new HashMap<>();
    /**
     * Stays empty until initLevelSounds runs, so level keys such as "hit1" resolve to nothing
     * before that call.
     */
    HashMap<String, Sound> levelSounds = new HashMap<>();

    public static SoundHelper getInstance(){
        if (instance == null){
            instance = new SoundHelper();
        }
        return instance;
    }

    public SoundHelper() {
        // Common sounds are fetched here, so the asset manager must already hold these files when
        // the instance is first created.
        initCommonSounds();
    }

    public void initCommonSounds(){
        commonSounds.put("beep1", GameAssetManager.getInstance().get("sounds/beep1.mp3", Sound.class));
        commonSounds.put("click_in", GameAssetManager.getInstance().get("sounds/click_in.mp3", Sound.class));
        commonSounds.put("click_out", GameAssetManager.getInstance().get("sounds/click_out.mp3", Sound.class));
        commonSounds.put("connect_sound", GameAssetManager.getInstance().get("sounds/connect_sound.mp3", Sound.class));
        commonSounds.put("disconnect_sound", GameAssetManager.getInstance().get("sounds/disconnect_sound.mp3", Sound.class));
        commonSounds.put("sfx_box", GameAssetManager.getInstance().get("sounds/sfx_box.mp3", Sound.class));
    }

    public void initLevelSounds(){
        // Repeated calls put the same asset under each key again, replacing the previous entry
        // rather than adding new ones.
        levelSounds.put("AK_single", GameAssetManager.getInstance().get("sounds/AK_single.mp3", Sound.class));
        levelSounds.put("M4_single", GameAssetManager.getInstance().get("sounds/M4_single.mp3", Sound.class));
        levelSounds.put("AK_triple", GameAssetManager.getInstance().get("sounds/AK_triple.mp3", Sound.class));
        levelSounds.put("M4_triple", GameAssetManager.getInstance().get("sounds/M4_triple.mp3", Sound.class));
        levelSounds.put("hit1", GameAssetManager.getInstance().get("sounds/hit1.mp3", Sound.class));
        levelSounds.put("hit2", GameAssetManager.getInstance().get("sounds/hit2.mp3", Sound.class));
        levelSounds.put("hit3", GameAssetManager.getInstance().get("sounds/hit3.mp3", Sound.class));
        levelSounds.put("hit4", GameAssetManager.getInstance().get("sounds/hit4.mp3", Sound.class));
        levelSounds.put("ricoshet1", GameAssetManager.getInstance().get("sounds/ricoshet1.mp3", Sound.class));
        levelSounds.put("ricoshet2", GameAssetManager.getInstance().get("sounds/ricoshet2.mp3", Sound.class));
        levelSounds.put("ricoshet3", GameAssetManager.getInstance().get("sounds/ricoshet3.mp3", Sound.class));
        levelSounds.put("step1", GameAssetManager.getInstance().get("sounds/step1.mp3", Sound.class));
        levelSounds.put("step2", GameAssetManager.getInstance().get("sounds/step2.mp3", Sound.class));
        levelSounds.put("step3", GameAssetManager.getInstance().get("sounds/step3.mp3", Sound.class));
        levelSounds.put("step4", GameAssetManager.getInstance().get("sounds/step4.mp3", Sound.class));
        levelSounds.put("wound", GameAssetManager.getInstance().get("sounds/wound.mp3", Sound.class));
        levelSounds.put("kill", GameAssetManager.getInstance().get("sounds/kill.mp3", Sound.class));
        levelSounds.put("start_turn", GameAssetManager.getInstance().get("sounds/start_turn.mp3", Sound.class));
    }

    public void playSound(String name){
        // With sound turned off the call does nothing, and an unknown name is also ignored rather
        // than raising an error.
        if (GameConstants.IS_SOUND_ON) {
            Sound sound = commonSounds.get(name);
            if (sound == null) {
                sound = levelSounds.get(name);
            }
            if (sound != null) {
                sound.play();
            }
        }
    }

    public Sound getSound(String name){
        Sound sound = commonSounds.get(name);
        if (sound == null){
            sound = levelSounds.get(name);
        }
        // Null when the name is in neither map, including level keys requested before
        // initLevelSounds.
        return sound;
    }

}
