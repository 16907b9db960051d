/*
 * Tracks which sprite a soldier should draw at any moment, switching between a still image and
 * timed frame animations. The constructor builds sprite-name prefixes from team colour and rank,
 * loads the idle sprite and builds the walk, prepare-shoot, shoot and injured animations, plus
 * five death variants for player soldiers or for AI soldiers on multiplayer screens.
 * getCurrentImage returns the selected animation's frame when one is selected, otherwise the still
 * image, and update(delta) advances only that selected animation. The start methods swap the
 * selection and schedule libGDX Timer tasks that later change the image or remove the dead
 * soldier; anim_timer is replaced on each start, and isDeathAnimStarted stops stopAnim from
 * cancelling the death task.
 */
package com.zalmemex.turnbased.warsteps.Soldiers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.zalmemex.turnbased.warsteps.ArtificialManager;
import com.zalmemex.turnbased.warsteps.GameField;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GraphicInterface;
import com.zalmemex.turnbased.warsteps.utils.AnimationCustom;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.SoldierTeam;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

import java.util.ArrayList;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.PLAYER_TEAM;

public class SoldierAnimation {
    int soldier_id;
    String soldier_name;
    SoldierTeam soldier_team;

    MySprite soldierStandImage, currentSoldierImage;

    /**
     * When animationCustomSelected is non-null it overrides currentSoldierImage in
     * getCurrentImage; setting it to null falls back to the still image.
     */
    AnimationCustom anim_walk, anim_death, anim_prepare_shoot, anim_shoot, anim_injured, animationCustomSelected;
    /**
     * deathAnimList is built only for PLAYER soldiers and deathAnimListAi only for AI soldiers on
     * the three multiplayer screens; otherwise each stays null.
     */
    ArrayList<AnimationCustom> deathAnimList, deathAnimListAi;
    /**
     * True from startDeathAnim until its cleanup task runs; while true, stopAnim leaves anim_timer
     * running.
     */
    boolean isDeathAnimStarted = false;

    /**
     * Each start method replaces this with a fresh Timer, so stopAnim can reach only the most
     * recently scheduled one.
     */
    Timer anim_timer;

    RandomXS128 random;

    public SoldierAnimation() {
    }

    public SoldierAnimation(int soldier_id, String soldier_name, SoldierTeam soldier_team, String rank) {
        this.soldier_id = soldier_id;
        this.soldier_name = soldier_name;
        this.soldier_team = soldier_team;

        // A null rank falls back to RECRUIT for both the sprite-name lookup and the blue-recruit
        // death-name check below.
        if (rank == null)
            rank = "RECRUIT";

        String sSoldierRank = GameConstants.getSpriteName(rank);
        String sTeamColor = "";

        // && binds tighter than ||, so blue means (CAREER and player team Blue) or any AI soldier;
        // a PLAYER soldier on a multiplayer screen therefore gets green.
        if (GameField.screenType.equals(PlayScreenType.CAREER) && PLAYER_TEAM.equals("Blue") ||
                soldier_team.equals(SoldierTeam.AI)) {
            sTeamColor = "blue";
        } else {
            sTeamColor = "green";
        }

        // Idle names one sprite; the other names are prefixes ending in an underscore, handed to
        // AnimationCustom or, for death, given a variant number 1 to 5.
        String idleFileName = sTeamColor + "_" + sSoldierRank + "_idle_a";
        String walkFileName = sTeamColor + "_" + sSoldierRank + "_run_";
        String deathFileName = sTeamColor + "_" + sSoldierRank + "_down_";
        String preShootFileName = sTeamColor + "_" + sSoldierRank + "_prepare_";
        String shootFileName = sTeamColor + "_" + sSoldierRank + "_shoot_";
        String injuredFileName = sTeamColor + "_" + sSoldierRank + "_hit_";

        // Blue recruits drop the underscore, so their death variants end in "_down1" rather than
        // "_down_1".
        if (sTeamColor.equals("blue") && rank.equals("RECRUIT"))
            deathFileName = sTeamColor + "_" + sSoldierRank + "_down";

        // Five numbered variants; startDeathAnim picks one at random each time a soldier dies.
        if (this.soldier_team.equals(SoldierTeam.PLAYER)) {
            deathAnimList = new ArrayList<AnimationCustom>();
            deathAnimList.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "1", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimList.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "2", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimList.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "3", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimList.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "4", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimList.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "5", 4, 0.1f, Animation.PlayMode.NORMAL));
        }

        // AI soldiers get death variants only on the one-device, Bluetooth and WebSocket
        // multiplayer screens.
        if ((GameField.screenType.equals(PlayScreenType.ONE_DEVICE_MULTIPLAYER) ||
                GameField.screenType.equals(PlayScreenType.BLUETOOTH_MULTIPLAYER) ||
                GameField.screenType.equals(PlayScreenType.WEB_SOCKET_MULTIPLAYER)) &&
                this.soldier_team.equals(SoldierTeam.AI)) {
            deathAnimListAi = new ArrayList<AnimationCustom>();
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "1", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "2", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "3", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "4", 4, 0.1f, Animation.PlayMode.NORMAL));
            deathAnimListAi.add(new AnimationCustom(AnimationCustom.AnimationType.DEATH, deathFileName + "5", 4, 0.1f, Animation.PlayMode.NORMAL));
        }

        // Starting on the idle sprite gives getCurrentImage something to return before any
        // animation is selected.
        soldierStandImage = GameAssetManager.getSprite(idleFileName);
        currentSoldierImage = soldierStandImage;

        // Only walk uses LOOP so it keeps cycling while selected; the others use NORMAL, which in
        // libGDX plays once and holds the last frame.
        anim_walk = new AnimationCustom(AnimationCustom.AnimationType.WALK, walkFileName, 8, 0.05f, Animation.PlayMode.LOOP);
        anim_prepare_shoot = new AnimationCustom(AnimationCustom.AnimationType.PREPARE_SHOOT, preShootFileName, 2, 0.05f, Animation.PlayMode.NORMAL);
        anim_shoot = new AnimationCustom(AnimationCustom.AnimationType.SHOOT, shootFileName, 2, 0.05f, Animation.PlayMode.NORMAL);
        anim_injured = new AnimationCustom(AnimationCustom.AnimationType.INJURED, injuredFileName, 3, 0.08f, Animation.PlayMode.NORMAL);

        anim_timer = new Timer();
        random = new RandomXS128();
    }

    public MySprite getCurrentImage() {
        if (animationCustomSelected != null)
            return animationCustomSelected.getAnimationSpriteFixed();
        else
            return currentSoldierImage;
    }

    /**
     * Resetting first makes the walk restart from its first frame rather than resume where it last
     * stopped.
     */
    public void startWalkAnim() {
        anim_walk.resetFrames();
        animationCustomSelected = anim_walk;
    }

    /**
     * Still images need no time step, so nothing advances while no animation is selected.
     */
    public void update(float delta) {
        if (animationCustomSelected != null) {
            animationCustomSelected.update(delta);
        }
    }

    public void startDeathAnim() {
        // A new Timer is needed because stopAnim may have stopped the old one, and a stopped
        // libGDX Timer runs no tasks until restarted.
        anim_timer = new Timer();
        isDeathAnimStarted = true;
        Gdx.app.log("SoldierAnimation", "--------> startDeathAnim() soldier_name = " + soldier_name);

        if (soldier_team == SoldierTeam.PLAYER) {
            // nextInt(size) yields 0 to size-1, so with five variants the index is 0 to 4.
            int randomIndex = random.nextInt(deathAnimList.size());
            Gdx.app.log("SoldierAnimation", "----------> randomIndex = " + randomIndex +
                    " | deathAnimList.size = " + deathAnimList.size());
            anim_death = deathAnimList.get(randomIndex);
        } else {
            int randomIndex = random.nextInt(deathAnimListAi.size());
            Gdx.app.log("SoldierAnimation", "----------> randomIndex (ai) = " + randomIndex +
                    " | deathAnimListAi.size = " + deathAnimListAi.size());
            anim_death = deathAnimListAi.get(randomIndex);
        }

        anim_death.resetFrames();
        animationCustomSelected = anim_death;


        // After 0.8 s the soldier is removed by its owner: career players by LevelScreen, career
        // AI by ArtificialManager, and on any other screen by LevelScreenMultiplayer.
        anim_timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                switch (soldier_team) {
                    case PLAYER:
                        if (GraphicInterface.screenType.equals(PlayScreenType.CAREER)) {
                            LevelScreen.clearSoldierAfterDeath(soldier_id);
                        } else {
                            LevelScreenMultiplayer.clearSoldierAfterDeath(soldier_id);
                        }
                        break;
                    case AI:
                        if (GraphicInterface.screenType.equals(PlayScreenType.CAREER)) {
                            ArtificialManager.clearSoldierAfterDeath(soldier_id);
                        } else {
                            LevelScreenMultiplayer.clearSoldierAfterDeath(soldier_id);
                        }
                        break;
                    default:
                        break;
                }
                cancel();
                // Clearing the flag after the task runs lets stopAnim stop timers again.
                isDeathAnimStarted = false;
            }
        }, 0.8f);
    }

    public void startShootAnim() {
        // Stopping first drops pending tasks from an earlier start, such as the injured revert, so
        // they cannot override the shoot pose; the old timer is then stopped, so a fresh one is
        // made.
        stopAnim();
        anim_timer = new Timer();
        anim_prepare_shoot.resetFrames();
        animationCustomSelected = null;
        // Clearing the selection makes getCurrentImage return these still frames: prepare frame 0
        // at once, frame 1 after 0.05 s.
        currentSoldierImage = anim_prepare_shoot.getSprite(0);

        anim_timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                currentSoldierImage = anim_prepare_shoot.getSprite(1);

                cancel();
                System.out.println("----------> startShootAnim: currentSoldierImage = " +
                        currentSoldierImage.getTexture().getTexture().getTextureData().toString());
            }
        }, 0.05f);
    }

    public void startInjuredAnim(){
        Gdx.app.log(SoldierAnimation.class.getSimpleName(), "---------> startInjuredAnim() soldier_name = " + soldier_name);

        anim_injured.resetFrames();
        // The delay of 0.24 s equals 3 × 0.08, the count and frame time passed to anim_injured.
        animationCustomSelected = anim_injured;
        // Each start stops the previous timer and replaces anim_timer, so stopAnim() reaches only
        // the most recently scheduled timer.
        stopAnim();
        anim_timer = new Timer();
        anim_timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (animationCustomSelected != null) {
                    Gdx.app.log(SoldierAnimation.class.getSimpleName(), "--------> " +
                            "animationCustomSelected.getAnimationType() = " + animationCustomSelected.getAnimationType());
                    // Reverting only while INJURED is still selected keeps a newer animation, such
                    // as a death started during the hit, from being replaced by the stand image.
                    if (animationCustomSelected.getAnimationType().equals(AnimationCustom.AnimationType.INJURED)) {
                        animationCustomSelected = null;
                        currentSoldierImage = getStandImage();
                    } else {
                        Gdx.app.error(SoldierAnimation.class.getSimpleName(), "---------> animationCustomSelected is not AnimationType.INJURED!");
                    }
                } else {
                    Gdx.app.error(SoldierAnimation.class.getSimpleName(), "---------> animationCustomSelected is null !");
                }
            }
        }, 0.24f);
    }

    /**
     * Shoot and aim are both still frames of anim_shoot: index 0 for firing, index 1 for aiming.
     */
    public void setShootImage() {
        System.out.println("---------> setShootImage() soldier_name = " + soldier_name);
        animationCustomSelected = null;
        currentSoldierImage = anim_shoot.getSprite(0);
    }

    public void setAimImage() {
        System.out.println("---------> setAimImage() soldier_name = " + soldier_name);
        animationCustomSelected = null;
        currentSoldierImage = anim_shoot.getSprite(1);
    }

    /**
     * During a death this does nothing so the cleanup task survives; otherwise stop pauses the
     * timer and clear removes its pending tasks.
     */
    public void stopAnim() {
        System.out.println("---------> stopAnim() soldier_name = " + soldier_name +
                " | isDeathAnimStarted = " + isDeathAnimStarted);
        if (!isDeathAnimStarted) {
            anim_timer.stop();
            anim_timer.clear();
        }
    }

    public void setStandImage() {
        System.out.println("---------> setStandImage() soldier_name = " + soldier_name);
        animationCustomSelected = null;
        currentSoldierImage = soldierStandImage;
    }

    public Vector2 getStandImageSize() {
        // A stand sprite turned exactly 90 degrees has width and height swapped, so a 20×40 sprite
        // reports (40, 20).
        if (soldierStandImage.getAngle() == 90) {
            return new Vector2(soldierStandImage.getHeight(), soldierStandImage.getWidth());
        } else {
            return new Vector2(soldierStandImage.getWidth(), soldierStandImage.getHeight());
        }
    }

    public MySprite getStandImage() {
        // Returns the shared stand sprite itself; the injured task uses it to restore the idle
        // pose.
        return soldierStandImage;
    }
}
