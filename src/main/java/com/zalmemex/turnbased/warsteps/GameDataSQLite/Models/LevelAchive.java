/*
 * Lazily created single instance that keeps a list of six experience thresholds, looked up by
 * one-based level number.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.util.ArrayList;

public class LevelAchive {

    private static LevelAchive instance;

    ArrayList<Integer> experienceToAchive = new ArrayList<>();

    private LevelAchive() {
        experienceToAchive.add(150);
        experienceToAchive.add(300);
        experienceToAchive.add(500);
        experienceToAchive.add(750);
        experienceToAchive.add(1100);
        experienceToAchive.add(1100);
    }

    public static LevelAchive getInstance() {
        if (instance == null) {
            instance = new LevelAchive();
        }
        return instance;
    }

    /**
     * Maps a one-based level to list index level - 1: level 1 gives 150, level 5 gives 1100, and
     * level 0, a negative level or any level past six returns 0.
     */
    public int getMaxExperience(int level) {
        int index = level - 1;
        if (index >= 0 && index < experienceToAchive.size()) {
            return experienceToAchive.get(index);
        } else {
            return 0;
        }
    }

}
