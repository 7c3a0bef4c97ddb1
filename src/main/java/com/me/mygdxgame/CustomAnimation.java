package com.me.mygdxgame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor for an animation element: draws the key frame for the time it has acted, over the whole
 * of its bounds. The animation's play mode decides which frame that is.
 */
public class CustomAnimation extends Actor {

	private Animation<TextureRegion> animation;
	private float stateTime = 0;

	public CustomAnimation(Animation<TextureRegion> animation) {
		this.animation = animation;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// State time only grows; the animation's play mode turns it into a frame, for example by
		// wrapping when looping or holding the last frame otherwise.
		stateTime += delta;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		// Alpha is scaled by the parent's, so fading a parent fades this too: 1 × 0.5 draws at
		// 0.5.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(animation.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
	}
}
