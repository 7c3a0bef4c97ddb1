/*
 * Checks GdxSupport's XML loading without a window. A headless application with a mocked GL lets
 * textures and fonts load, and the resources XML is read once for the whole class. Each test
 * builds a stage from the sample interface or from a generated XML file, then inspects its actors
 * by position. Drawing goes to a mocked Batch whose draw calls are captured. Each captured region
 * is then traced back to the image file it came from.
 */
package com.me.mygdxgame;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

public class GdxSupportTest {

	/**
	 * Holds the XML files written by elements(); they are deleted once the whole class has run.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every stage is built on this mock, so verify and the captor see each draw call made through
	 * it.
	 */
	private Batch batch = mock(Batch.class);

	@BeforeClass
	public static void loadResources() {
		// The headless application sets up the Gdx globals without a window; the mocked GL then
		// lets textures be created with no real context.
		new HeadlessApplication(new ApplicationAdapter() {});
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
		// Resources are loaded once, before any interface is built, and all tests share them.
		GdxSupport.getResources("src/test/resources/resources.xml");
	}

	private Actor[] sample() {
		return interfaceOf("src/test/resources/interface.xml");
	}

	private Actor[] interfaceOf(String xmlPath) {
		// Tests index this array by position, so they rely on actors coming back in the XML's
		// element order.
		return GdxSupport.getInterface(new Stage(new ScreenViewport(), batch), xmlPath).getActors().toArray(Actor.class);
	}

	private Actor[] elements(String... elements) throws Exception {
		File xml = folder.newFile();
		// Wraps the element strings in one interface root; each call writes a new file and builds
		// a new stage.
		Files.write(xml.toPath(), ("<interface>" + String.join("", elements) + "</interface>").getBytes("UTF-8"));
		return interfaceOf(xml.getPath());
	}

	private static String element(String type, String body) {
		// Every generated element gets the bounds (1, 2, 3, 4) that drawnAt(1, 2, 3, 4) later
		// matches; body adds the type-specific tags.
		return "<element><TYPE>" + type + "</TYPE><LOCATION_X>1</LOCATION_X><LOCATION_Y>2</LOCATION_Y>"
				+ "<SIZE_WIDTH>3</SIZE_WIDTH><SIZE_HEIGHT>4</SIZE_HEIGHT>" + body + "</element>";
	}

	private static String pathOf(Drawable drawable) {
		return pathOf(((TextureRegionDrawable) drawable).getRegion());
	}

	private static String pathOf(TextureRegion region) {
		// Tests tell images apart by the texture's file path, for example imgs/cyan.png.
		return ((FileTextureData) region.getTexture().getTextureData()).getFileHandle().path();
	}

	private static void assertBounds(Actor actor, float x, float y, float width, float height) {
		// A delta of 0 demands exact equality for all four values.
		assertArrayEquals(new float[] {x, y, width, height},
				new float[] {actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight()}, 0);
	}

	/** Regions that the batch was asked to draw at the given bounds, by image path. */
	private String[] drawnAt(float x, float y, float width, float height) {
		ArgumentCaptor<TextureRegion> region = ArgumentCaptor.forClass(TextureRegion.class);
		// Mockito forbids mixing matchers with raw values, so each float needs eq(); the captor
		// keeps every matching call in call order.
		verify(batch, atLeastOnce()).draw(region.capture(), eq(x), eq(y), eq(width), eq(height));
		return region.getAllValues().stream().map(GdxSupportTest::pathOf).toArray(String[]::new);
	}

	@Test
	public void resourcesLoadFromTheFontsAndImgsPartOfThePath() {
		Actor[] actors = sample();
		// Frames given as assets/imgs/... elsewhere come back as imgs/..., so the expected paths
		// start at the fonts or imgs folder.
		assertEquals("fonts/lsans-15.fnt", ((Label) actors[3]).getStyle().font.getData().fontFile.path());
		assertEquals("imgs/cyan.png", pathOf(((Image) actors[5]).getDrawable()));
	}

	@Test
	public void checkbox() {
		CheckBox checkbox = (CheckBox) sample()[0];
		assertEquals("Sound on", checkbox.getText().toString());
		assertEquals(1.5f, checkbox.getLabel().getFontScaleX(), 0);
		assertEquals(2f, checkbox.getLabel().getFontScaleY(), 0);
		assertEquals("imgs/green.png", pathOf(checkbox.getStyle().checkboxOn));
		assertEquals("imgs/red.png", pathOf(checkbox.getStyle().checkboxOff));
		assertNotNull(checkbox.getStyle().font);
		assertBounds(checkbox, 20, 420, 200, 30);
	}

	@Test
	public void sliderSnapsItsValueToTheStep() {
		Slider slider = (Slider) sample()[1];
		assertEquals(0f, slider.getMinValue(), 0);
		assertEquals(100f, slider.getMaxValue(), 0);
		assertEquals(5f, slider.getStepSize(), 0);
		assertEquals(40f, slider.getValue(), 0);
		assertFalse(slider.isVertical());
		assertEquals("imgs/gray.png", pathOf(slider.getStyle().background));
		assertEquals("imgs/white.png", pathOf(slider.getStyle().knob));
		assertBounds(slider, 20, 360, 300, 20);
	}

	@Test
	public void button() {
		Button button = (Button) sample()[2];
		assertTrue(button.isChecked());
		assertFalse(button.isDisabled());
		assertEquals("imgs/blue.png", pathOf(button.getStyle().up));
		assertEquals("imgs/yellow.png", pathOf(button.getStyle().down));
		assertEquals("imgs/green.png", pathOf(button.getStyle().checked));
		assertNull(button.getStyle().over);
		assertBounds(button, 20, 270, 120, 60);
	}

	@Test
	public void labelCutsItsTextWithAnEllipsis() {
		Label label = (Label) sample()[3];
		assertEquals("Hello from GdxSupport labels", label.getText().toString());
		assertEquals(2f, label.getFontScaleX(), 0);
		assertEquals(2f, label.getFontScaleY(), 0);
		assertFalse(label.getWrap());
		assertBounds(label, 20, 210, 300, 40);
		// layout() fits the text: with wrap off, an ellipsis keeps the laid-out width within the
		// 300 wide bounds.
		label.layout();
		assertTrue(label.getGlyphLayout().width <= 300);
	}

	@Test
	public void sprite() {
		Actor sprite = sample()[4];
		assertTrue(sprite instanceof CustomSprite);
		assertBounds(sprite, 20, 100, 80, 80);
		// The actor's default colour is opaque white, so a parent alpha of 0.5 gives the (1, 1, 1,
		// 0.5) tint checked next.
		sprite.draw(batch, 0.5f);
		verify(batch).setColor(1, 1, 1, 0.5f);
		assertArrayEquals(new String[] {"imgs/magenta.png"}, drawnAt(20, 100, 80, 80));
	}

	@Test
	public void image() {
		Image image = (Image) sample()[5];
		assertEquals("imgs/cyan.png", pathOf(image.getDrawable()));
		assertBounds(image, 140, 100, 80, 80);
	}

	@Test
	public void animationMovesToTheNextFrame() {
		Actor animation = sample()[6];
		assertTrue(animation instanceof CustomAnimation);
		assertBounds(animation, 260, 100, 80, 80);
		animation.draw(batch, 0.5f);
		verify(batch).setColor(1, 1, 1, 0.5f);
		// Acting through the stage adds 0.6 s to stateTime, and the second draw is expected to
		// show yellow instead of red.
		animation.getStage().act(0.6f);
		animation.draw(batch, 1);
		assertArrayEquals(new String[] {"imgs/red.png", "imgs/yellow.png"}, drawnAt(260, 100, 80, 80));
	}

	@Test
	public void playModesChooseTheFrame() throws Exception {
		String frames = "<FRAME_DURATION>1</FRAME_DURATION><KEY_FRAMES><frame path=\"assets/imgs/red.png\"/>"
				+ "<frame path=\"assets/imgs/yellow.png\"/><frame path=\"assets/imgs/blue.png\"/>"
				+ "<frame path=\"assets/imgs/green.png\"/><frame path=\"assets/imgs/gray.png\"/></KEY_FRAMES>";
		// At 6.5 s with 1 s frames, the frame number is 6. Mode 0 clamps to the last frame (4,
		// gray), and mode 1 clamps to the first (red). Mode 2 takes 6 % 5 = 1 (yellow), and mode 3
		// takes 5 - 1 - 1 = 3 (green). Mode 4 takes 6 % 8 = 6, which is mirrored to 2 (blue). This
		// matches Animation.PlayMode in declaration order.
		String[] expected = {"gray", "red", "yellow", "green", "blue"};
		for (int mode = 0; mode < expected.length; mode++) {
			// A fresh mock per mode keeps the earlier modes' draws out of the capture.
			batch = mock(Batch.class);
			Actor animation = elements(element("8", "<PLAY_MODE>" + mode + "</PLAY_MODE>" + frames))[0];
			animation.act(6.5f);
			animation.draw(batch, 1);
			assertEquals("play mode " + mode, "imgs/" + expected[mode] + ".png", drawnAt(1, 2, 3, 4)[0]);
		}
	}

	@Test
	public void typesWithoutWidgetAddNothing() throws Exception {
		String image = element("7", "<IMAGE>assets/imgs/cyan.png</IMAGE>");
		// Types 4, 5 and an unknown 99 are expected to add nothing, which leaves only the type 7
		// image.
		Actor[] actors = elements(element("4", ""), element("5", ""), image, element("99", ""));
		assertEquals(1, actors.length);
		assertTrue(actors[0] instanceof Image);
	}

	@Test
	public void failingElementEndsTheRunKeepingEarlierActors() throws Exception {
		String image = element("7", "<IMAGE>assets/imgs/cyan.png</IMAGE>");
		// The middle element has no TYPE. Loading is expected to stop there, keeping the first
		// image and dropping the third.
		assertEquals(1, elements(image, "<element><IMAGE>assets/imgs/red.png</IMAGE></element>", image).length);
	}

	@Test
	public void lookupsUseTheRawXmlPath() throws Exception {
		// The path is used exactly as written, so imgs/cyan.png finds no image, unlike the
		// assets/imgs/... paths, and the drawable stays null.
		assertNull(((Image) elements(element("7", "<IMAGE>imgs/cyan.png</IMAGE>"))[0]).getDrawable());
	}
}
