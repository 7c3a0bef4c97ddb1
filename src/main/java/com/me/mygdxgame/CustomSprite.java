package com.me.mygdxgame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Actor for a sprite element: draws its image over the whole of its bounds.
 */
public class CustomSprite extends Actor {

	private TextureRegionDrawable drawable;

	public CustomSprite(TextureRegionDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		// Alpha is scaled by the parent's, so a group fade reaches the sprite: 1 × 0.5 draws at
		// 0.5.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		drawable.draw(batch, getX(), getY(), getWidth(), getHeight());
	}
}
