/*
 * Builds a sprite animation from lettered frame sprites and offers two independent ways to step
 * through it. getAnimationSprite advances a frame counter once per call, but only while the game
 * state is RUN. getAnimationSpriteFixed instead picks a frame from elapsed time that update
 * accumulates. resetFrames rewinds both, while getAnimIsFinish looks only at elapsed time.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.List;

public class AnimationCustom {

	public enum AnimationType {
		WALK,
		DEATH,
		SHOOT,
		PREPARE_SHOOT,
		INJURED
	}

	private AnimationType animationType;
	private int ANIM_FRAMES;
	Array<MySprite> frames;

	int current_frame = 0;
	/**
	 * Nine suffixes, so the constructor supports at most nine frames; a tenth index throws.
	 */
	List<String> alphabet = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i");

	public AnimationCustom(AnimationType animationType, String frameName, int ANIM_FRAMES, float animDuration, Animation.PlayMode playMode) {
		this.animationType = animationType;
		this.ANIM_FRAMES = ANIM_FRAMES;
		this.frames = new Array<>();

		// Frame sprites are named with a letter suffix: frameName + "a", "b", ...
		for (int i = 0; i < ANIM_FRAMES; i++) {
			frames.add(GameAssetManager.getSprite(frameName + alphabet.get(i)));
		}
		animation = new Animation<>(animDuration, frames, playMode);
	}

	public AnimationType getAnimationType() {
		return animationType;
	}

    public MySprite getAnimationSprite() {
        if (GameConstants.GAME_STATE.equals(GameConstants.GameState.RUN)) {
            // The counter moves before the read, so the first call returns frame 1, not 0; with
            // four frames, successive calls return 1, 2, 3, 0.
            current_frame++;
            if (current_frame >= frames.size) {
                current_frame = 0;
            }
        }
        return frames.get(current_frame);
    }

    private Animation<MySprite> animation;
    private float stateTime = 0.0f;

    public MySprite getAnimationSpriteFixed() {
        return animation.getKeyFrame(stateTime);
    }

    public void update(float dt) {
        stateTime += dt;
    }

    public void resetFrames() {
		stateTime = 0.0f;
		current_frame = 0;
    }

	public boolean getAnimIsFinish() {
		return animation.isAnimationFinished(stateTime);
    }

	public int getCurrentFrame() {
		return current_frame;
	}

	public MySprite getSprite(int index) {
		return frames.get(index);
	}
}
