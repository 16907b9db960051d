/*
 * Builds the sprite animations for a computer-controlled soldier, using the colour prefix opposite
 * to the player's team. Sprite names are assembled as prefix_type_action, with the type taken from
 * GameConstants.getSpriteName, and are looked up through GameAssetManager. The walk animation
 * loops, while the prepare, shoot, injured and death animations play once. It also creates a Timer
 * and a RandomXS128 for the inherited fields.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.utils.AnimationCustom;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;

import java.util.ArrayList;

public class AISoldierAnimation extends SoldierAnimation {


    public AISoldierAnimation(int soldier_id, String soldier_name, GameConstants.SoldierTeam soldier_team, String soldierType) {
        String spriteNamePrefix = null;
        // Example: when PLAYER_TEAM is "Blue", the prefix is "green" and the stand sprite becomes
        // "green_<type>_idle_a"; for any other player team the prefix is "blue".
        if(GameConstants.PLAYER_TEAM.equals("Blue"))
            spriteNamePrefix = "green";
        else
            spriteNamePrefix = "blue";

        String spriteType = GameConstants.getSpriteName(soldierType);

        String spriteStandImage = spriteNamePrefix + "_" + spriteType + "_idle_a";
        String spriteWalkImage = spriteNamePrefix + "_" + spriteType + "_run_";
        String spriteDeathImage = spriteNamePrefix + "_" + spriteType + "_down_";
        String spriteShootPrepareImage = spriteNamePrefix + "_" + spriteType + "_prepare_";
        String spriteShootingImage = spriteNamePrefix + "_" + spriteType + "_shoot_";
        String spriteInjuredImage = spriteNamePrefix + "_" + spriteType + "_hit_";

        // Blue recruit death frames use a base name without the trailing underscore, so the
        // suffixes 1 to 5 attach directly, as in "_down1" rather than "_down_1".
        if(spriteNamePrefix.equals("blue") && soldierType.equals("RECRUIT")) {
            spriteDeathImage = spriteNamePrefix + "_" + spriteType + "_down";
        }


        // The death list is filled only while it is still null, so a list already present is kept
        // and not rebuilt with this soldier's prefix.
        if(deathAnimListAi == null) {
            deathAnimListAi = new ArrayList<AnimationCustom>();
            // The five death variants share identical settings and differ only in their suffix, 1
            // to 5.
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, spriteDeathImage + "1", 4,
                    0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, spriteDeathImage + "2", 4,
                    0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, spriteDeathImage + "3", 4,
                    0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, spriteDeathImage + "4", 4,
                    0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, spriteDeathImage + "5", 4,
                    0.1f, Animation.PlayMode.NORMAL));
        }
        this.soldier_id = soldier_id;
        this.soldier_name = soldier_name;
        this.soldier_team = soldier_team;

        soldierStandImage = GameAssetManager.getSprite(spriteStandImage);
        // The stand sprite is also the first current image.
        currentSoldierImage = soldierStandImage;
        anim_walk = new AnimationCustom(AnimationCustom.AnimationType.WALK, spriteWalkImage, 8,
                0.05f, Animation.PlayMode.LOOP);
        anim_prepare_shoot = new AnimationCustom(AnimationCustom.AnimationType.PREPARE_SHOOT, spriteShootPrepareImage, 2,
                0.05f, Animation.PlayMode.NORMAL);
        anim_shoot = new AnimationCustom(AnimationCustom.AnimationType.SHOOT, spriteShootingImage, 2,
                0.05f, Animation.PlayMode.NORMAL);
        anim_injured = new AnimationCustom(AnimationCustom.AnimationType.INJURED, spriteInjuredImage, 3, 0.08f,
                Animation.PlayMode.NORMAL);

        anim_timer = new Timer();
        random = new RandomXS128();
    }


}
