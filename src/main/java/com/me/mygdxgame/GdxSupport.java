/*
 * Builds a scene2d user interface from XML files: getResources loads every font and image listed
 * in a resource file into static lists, and getInterface turns each "element" node of a layout
 * file into an Actor and adds it to a Stage. Each element goes through createActor, which picks a
 * create method by its TYPE value and then sets the actor's bounds. Style entries name resources
 * by the path written in the resource XML, so getResources has to run before getInterface for
 * those lookups to find anything. Parse and lookup errors are printed, and whatever was loaded or
 * added before the failure is kept.
 */
package com.me.mygdxgame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Slider.SliderStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GdxSupport {

	/**
	 * Parallel to fontsPath: fonts.get(i) was loaded from the untrimmed XML path fontsPath.get(i),
	 * and calling getResources again appends a second copy.
	 */
	private static List<BitmapFont> fonts = new ArrayList<BitmapFont>();
	private static List<String> fontsPath = new ArrayList<String>();
	
	/**
	 * Parallel to imagesPath in the same way as fonts and fontsPath.
	 */
	private static List<Drawable> images = new ArrayList<Drawable>();
	private static List<String> imagesPath = new ArrayList<String>();
	
	public static void getResources(String xmlResFile) {
		try {

			File xmlFile = new File(xmlResFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFile);
			Element rootElement = doc.getDocumentElement();
			rootElement.normalize();
			
			// creating all fonts
			Element fontElement = (Element) rootElement.getElementsByTagName("fonts").item(0);
			// If the root has no "fonts" child, item(0) is null and this throws, so the catch
			// below skips image loading too.
			NodeList fList = fontElement.getElementsByTagName("font");
			System.out.println("Font list size: " + fList.getLength());
			for (int i = 0; i < fList.getLength(); i++) {
				Element fontEl = (Element) fList.item(i);
				String fontPath = fontEl.getAttribute("path");
				// The full XML path is stored before trimming, so style entries must repeat it
				// exactly to be found.
				fontsPath.add(fontPath);
				System.out.println("Font "+i+" path: " + fontPath);
				// Keeps everything from the first "fonts" onward, e.g.
				// "C:/proj/assets/fonts/a.fnt" becomes "fonts/a.fnt"; with no "fonts" segment,
				// indexOf returns -1, substring throws and the rest of the load stops.
				fontPath = fontPath.substring(fontPath.indexOf("fonts"));
				System.out.println("Font "+i+" path relative with android: " + fontPath);
				fonts.add(new BitmapFont(Gdx.files.internal(fontPath)));
				System.out.println("Add new font " + fontPath + " to fonts");
			}
			
			// creating all images
			Element imageElement = (Element) rootElement.getElementsByTagName("images").item(0);
			NodeList iList = imageElement.getElementsByTagName("img");
			System.out.println("Images list size: " + iList.getLength());
			for (int i = 0; i < iList.getLength(); i++) {
				Element imgEl = (Element) iList.item(i);
				// Images are keyed by the "name" attribute, while fonts use "path".
				String imgPath = imgEl.getAttribute("name");
				imagesPath.add(imgPath);
				System.out.println("Image "+i+" path: " + imgPath);
				// Trimmed to start at the first "imgs", e.g. "/x/assets/imgs/b.png" becomes
				// "imgs/b.png".
				imgPath = imgPath.substring(imgPath.indexOf("imgs"));
				System.out.println("Image "+i+" path relative with android: " + imgPath);
				// Each image is wrapped as a TextureRegionDrawable covering the whole texture,
				// which the casts in createSprite and createAnimation depend on.
				images.add(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(imgPath)))));
				System.out.println("Add new image " + imgPath + " to images");
			}

			System.out.println("End of read resources");

		} catch (Exception e) {
			// Any failure ends loading at that point, and the entries already added stay in the
			// lists.
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds actors to the given stage and returns that same stage, even when parsing fails part
	 * way.
	 */
	public static Stage getInterface(Stage stage, String xmlFilePath) {
		try {
			File xmlFile = new File(xmlFilePath);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFile);
			Element rootElement = doc.getDocumentElement();
			rootElement.normalize();
			
			// Searches the whole document in document order, so nested "element" nodes are built
			// as well, each as a separate top-level actor.
			NodeList nList = doc.getElementsByTagName("element");

			for (int i = 0; i < nList.getLength(); i++) {
				Element element = (Element) nList.item(i);
				Actor actor = createActor(element);
				// TYPE values without a case give null and are skipped, but an exception from any
				// element ends the loop for all later ones.
				if (actor != null) {
					stage.addActor(actor);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return stage;
	}

	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) {
		// Both features sit in one try, so if the first is rejected the second is not attempted.
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not know these features
		}
		// Runs whether or not the features were accepted.
		dbFactory.setExpandEntityReferences(false);
	}

	private static Actor createActor(Element element) {
		// A missing TYPE gives null, and parseInt then throws NumberFormatException;
		// Integer.parseInt does not trim, so " 2 " also fails.
		int type = Integer.parseInt(readValue(element, "TYPE"));
		Actor actor = null;

		System.out.println(type);

		switch (type) {
			case 0:
				actor = createCheckbox(element);
				break;
			case 1:
				actor = createSlider(element);
				break;
			case 2:
				actor = createButton(element);
				break;
			case 3:
				actor = createLabel(element);
				break;
			case 6:
				actor = createSprite(element);
				break;
			case 7:
				actor = createImage(element);
				break;
			case 8:
				actor = createAnimation(element);
				break;
		}

		if (actor == null) {
			return null;
		}

		// Bounds are read only for recognised types, and each of the four tags is required.
		int x = Integer.parseInt(readValue(element, "LOCATION_X"));
		int y = Integer.parseInt(readValue(element, "LOCATION_Y"));
		int width = Integer.parseInt(readValue(element, "SIZE_WIDTH"));
		int height = Integer.parseInt(readValue(element, "SIZE_HEIGHT"));
		actor.setBounds(x, y, width, height);

		return actor;
	}

	private static Actor createButton(Element element) {
		ButtonStyle style = new ButtonStyle();
		Element styleEl = (Element) element.getElementsByTagName("style").item(0);
		// A missing state tag yields a null path, getDrawableByPath finds nothing and returns
		// null, leaving that state without a drawable.
		style.up = getDrawableByPath(readStyleValue(styleEl, "up", "image"));
		style.down = getDrawableByPath(readStyleValue(styleEl, "down", "image"));
		style.checked = getDrawableByPath(readStyleValue(styleEl, "checked", "image"));
		style.checkedOver = getDrawableByPath(readStyleValue(styleEl, "checkedOver", "image"));
		style.over = getDrawableByPath(readStyleValue(styleEl, "over", "image"));
		style.disabled = getDrawableByPath(readStyleValue(styleEl, "disabled", "image"));

		Button button = new Button(style);
		// Only the exact text "true" counts, and a missing tag reads as false.
		boolean checked = "true".equals(readValue(element, "CHECK"));
		boolean disabled = "true".equals(readValue(element, "DISABLED"));
		button.setChecked(checked);
		button.setDisabled(disabled);

		return button;
	}
	
	private static Actor createSlider(Element element) {
		SliderStyle style = new SliderStyle();
		
		// The drawables are looked up from the element itself, and getElementsByTagName searches
		// all descendants, so tags inside a nested style child are still found.
		style.background = getDrawableByPath(readStyleValue(element, "background", "image"));
		style.knob = getDrawableByPath(readStyleValue(element, "knob", "image"));
		style.disabledBackground = getDrawableByPath(readStyleValue(element, "disabledBackground", "image"));
		style.disabledKnob = getDrawableByPath(readStyleValue(element, "disabledKnob", "image"));
		
		// Float.parseFloat trims surrounding whitespace, unlike the Integer.parseInt calls used
		// for TYPE and bounds.
		float max = Float.parseFloat(readValue(element, "MAX"));
		float min = Float.parseFloat(readValue(element, "MIN"));
		float step = Float.parseFloat(readValue(element, "STEP_SIZE"));
		float value = Float.parseFloat(readValue(element, "VALUE"));
		boolean vertical = "true".equals(readValue(element, "VERTICAL"));
		
		// The constructor takes min before max, the reverse of the order in which they are read.
		Slider slider = new Slider(min, max, step, vertical, style);
		slider.setValue(value);
		
		return slider;
	}
	
	private static CustomAnimation createAnimation(Element element) {
		int playMode = Integer.parseInt(readValue(element, "PLAY_MODE"));
		float frameDuration = Float.parseFloat(readValue(element, "FRAME_DURATION"));
		
		Array<TextureRegion> keyFrames = new Array<TextureRegion>();
		Element keyFramesEl = (Element) element.getElementsByTagName("KEY_FRAMES").item(0);
		// Frames are played in document order.
		NodeList frames = keyFramesEl.getElementsByTagName("frame");
		
		for (int i = 0; i < frames.getLength(); i++) {
			Element frame = (Element) frames.item(i);
			// A frame path that is not a registered image gives null here, and getRegion then
			// throws.
			keyFrames.add(((TextureRegionDrawable)getDrawableByPath(frame.getAttribute("path"))).getRegion());
		}
		Animation<TextureRegion> anim = new Animation<TextureRegion>(frameDuration, keyFrames);
		
		// Values outside 0 to 5 leave the animation in its constructor default mode.
		switch(playMode) {
			case 0:
				anim.setPlayMode(PlayMode.NORMAL);
				break;
			case 1:
				anim.setPlayMode(PlayMode.REVERSED);
				break;
			case 2:
				anim.setPlayMode(PlayMode.LOOP);
				break;
			case 3:
				anim.setPlayMode(PlayMode.LOOP_REVERSED);
				break;
			case 4:
				anim.setPlayMode(PlayMode.LOOP_PINGPONG);
				break;
			case 5:
				anim.setPlayMode(PlayMode.LOOP_RANDOM);
				break;
		}
		
		return new CustomAnimation(anim);
	}
	
	private static Actor createImage(Element element) {
		// IMAGE is read as the tag's text content, not as a path attribute.
		return new Image(getDrawableByPath(readValue(element, "IMAGE")));
	}
	
	private static Actor createSprite(Element element) {
		return new CustomSprite((TextureRegionDrawable)getDrawableByPath(readValue(element, "IMAGE")));
	}
	
	private static Label createLabel(Element element) {
		LabelStyle style = new LabelStyle();
		// Requires a "style" child, since readStyleValue is called on styleEl directly.
		Element styleEl = (Element) element.getElementsByTagName("style").item(0);
		
		// The first "font" descendant of the style supplies the path, looked up among the fonts
		// loaded by getResources.
		style.font = getFontByPath(readStyleValue(styleEl, "font", "font"));

		boolean wrap = "true".equals(readValue(element, "WRAP"));
		float fontScaleX = Float.parseFloat(readValue(element, "FONT_SCALE_X"));
		float fontScaleY = Float.parseFloat(readValue(element, "FONT_SCALE_Y"));
		String text = readValue(element, "TEXT");
		boolean ellipsis = "true".equals(readValue(element, "ELLIPSIS"));

		Label label = new Label(text, style);
		label.setFontScale(fontScaleX, fontScaleY);
		label.setEllipsis(ellipsis);
		label.setWrap(wrap);

		return label;
	}

	private static CheckBox createCheckbox(Element element) {
		CheckBoxStyle style = new CheckBoxStyle();
		Element styleEl = (Element) element.getElementsByTagName("style").item(0);
		
		style.font = getFontByPath(readStyleValue(styleEl, "font", "font"));

		style.checkboxOn = getDrawableByPath(readStyleValue(styleEl, "checkboxOn", "image"));
		style.checkboxOff = getDrawableByPath(readStyleValue(styleEl, "checkboxOff", "image"));
		style.checkboxOnDisabled = getDrawableByPath(readStyleValue(styleEl, "checkboxOnDisabled", "image"));
		style.checkboxOffDisabled = getDrawableByPath(readStyleValue(styleEl, "checkboxOffDisabled", "image"));
		style.checkboxOver = getDrawableByPath(readStyleValue(styleEl, "checkboxOver", "image"));
		style.up = getDrawableByPath(readStyleValue(styleEl, "up", "image"));
		style.down = getDrawableByPath(readStyleValue(styleEl, "down", "image"));
		style.disabled = getDrawableByPath(readStyleValue(styleEl, "disabled", "image"));
		style.over = getDrawableByPath(readStyleValue(styleEl, "over", "image"));
		style.checked = getDrawableByPath(readStyleValue(styleEl, "checked", "image"));
		style.checkedOver = getDrawableByPath(readStyleValue(styleEl, "checkedOver", "image"));

		String text = readValue(element, "TEXT");
		float fontScaleX = Float.parseFloat(readValue(element, "FONT_SCALE_X"));
		float fontScaleY = Float.parseFloat(readValue(element, "FONT_SCALE_Y"));

		CheckBox checkbox = new CheckBox(text, style);
		// The scale is applied to the checkbox's inner label, which draws the text.
		checkbox.getLabel().setFontScale(fontScaleX, fontScaleY);

		return checkbox;
	}

	private static Drawable getDrawableByPath(String path) {
		// contains and indexOf both match the first equal entry, so with duplicate paths the
		// earliest loaded resource wins; a null path matches nothing.
		if (imagesPath.contains(path)) {
			return images.get(imagesPath.indexOf(path));
		} 
		else
		{
			System.out.println("Not fond image " + path);
			return null;
		}
	}

	private static BitmapFont getFontByPath(String path) {
		if (fontsPath.contains(path)) {
			return fonts.get(fontsPath.indexOf(path));
		} 
		else
		{
			System.out.println("Not found font " + path);
			return null;
		}
	}

	/**
	 * Returns the "path" attribute of the first descendant with this tag, or null when there is
	 * none.
	 */
	private static String readStyleValue(Element parentNode, String tag, String type) {
		NodeList nList = parentNode.getElementsByTagName(tag);
		if (nList.getLength() == 0) {
			return null;
		}
		return ((Element) nList.item(0)).getAttribute("path");
	}

	private static String readValue(Element parentNode, String tag) {
		NodeList list = parentNode.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		Element el = (Element) list.item(0);
		// getTextContent joins the text of all descendants and keeps whitespace, so formatting
		// such as newlines around a number will break Integer.parseInt.
		return el.getTextContent();
	}
}
