/*
 * Opens a desktop window that shows one interface built by GdxSupport. main takes the resources
 * XML and the interface XML from the arguments, or falls back to the sample files. create loads
 * the resources before it builds the stage from the interface XML. Each frame, render clears the
 * screen, then acts and draws that stage.
 */
package com.me.mygdxgame;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Opens a window that shows an interface XML. Arguments: the resources XML and the interface
 * XML, by default the sample files.
 */
public class Example extends ApplicationAdapter {

	private String resourcesXml;
	private String interfaceXml;
	private Stage stage;

	public Example(String resourcesXml, String interfaceXml) {
		this.resourcesXml = resourcesXml;
		this.interfaceXml = interfaceXml;
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("GdxSupport example");
		config.setWindowedMode(640, 480);
		// Each argument is optional, so passing one argument replaces only the resources XML.
		new Lwjgl3Application(new Example(args.length > 0 ? args[0] : "src/test/resources/resources.xml",
				args.length > 1 ? args[1] : "src/test/resources/interface.xml"), config);
	}

	@Override
	public void create() {
		GdxSupport.getResources(resourcesXml);
		stage = GdxSupport.getInterface(new Stage(), interfaceXml);
		// The stage gets input, so its widgets receive clicks and drags.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render() {
		ScreenUtils.clear(0.15f, 0.15f, 0.2f, 1);
		// act() with no argument uses the frame's delta time, which is what advances a
		// CustomAnimation's stateTime.
		stage.act();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centres the camera, so the stage's origin stays at the window's bottom left
		// after a resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
