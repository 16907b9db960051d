/*
 * Shows the Bluetooth multiplayer lobby: a header band with title and an on/off toggle, a
 * scrollable device list, and a footer with back, new-session and join buttons. The constructor
 * lays everything out once. show() makes the screen the input processor and rebuilds the list from
 * saved devices. Taps are split across two calls: touchDown records which control was hit and
 * touchUp carries out its action, while touchDragged scrolls the list. Public setters let other
 * code report search progress, and a found device is held until the next render() adds it to the
 * list.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GUIElements.SelectList.SelectBlock;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.HashMap;
import java.util.Iterator;

public class BluetoothMainScreen extends ManagedScreen implements InputProcessor {
	private static final String TAG = BluetoothMainScreen.class.toString();

	/**
	 * The menu button hit by the last touchDown, kept until touchUp acts on it. The else-if chain
	 * in touchDown means at most one is recorded.
	 */
	MenuButton touchedButton = null;
	/**
	 * Set again on every touchDown. It tells touchDragged to move the list items, and touchUp to
	 * finish the list touch.
	 */
	boolean isLevelListTouched = false;
	boolean isScrollTouched = false;
	Vector2 headerPos, bluetoothIconPos, bluetoothIconSize;
	MySprite bluetoothIcon;
	DecorBlockMP decorBlockTop, decorBlockBottom;
	SpriteBatch spriteBatch;
	ShapeRenderer shapeRenderer;
	Label labelScreenTitle, labelScreenDescription, labelBluetoothTitle, labelSearchingSession;
	Button bluetoothButton;
	MenuButton backButton, newSessionButton, joinButton;
	float topBottomPadding, centerHeight, separatorSize;
	Color centerColor, backgroundColor, gTopColor, gBottomColor;
	Button refreshButton;
	SelectBlock selectBluetoothList;
	/**
	 * Static, so every instance of this screen shares it, and only slot 0 is used. It holds raw
	 * screen coordinates with y pointing down, not the flipped ones.
	 */
	static Vector2[] prevTouches = new Vector2[2];
	/**
	 * The constructor resets isSearchingSession to false. setSearchStarted sets it to true,
	 * setSearchStopped sets it back to false, and setSearchFailed leaves it unchanged.
	 */
	boolean isSearchingSession = true, isSessionSelected = false;
	/**
	 * One pending slot: a second addSearchedDevice before the next frame replaces the first model.
	 */
	BluetoothModel bluetoothModelToAdd = null;

	public BluetoothMainScreen() {
		MainGameActivity.initBluetoothReceivers();
		shapeRenderer = MainGameActivity.getShapeRenderer();
		spriteBatch = MainGameActivity.getStaticSpriteBatch();

		BitmapFont fontX65 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
		fontX65.setUseIntegerPositions(false);
		fontX65.getData().setScale(GameConstants.RATIO_1920);
		fontX65.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		BitmapFont fontX40 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt", BitmapFont.class);
		fontX40.setUseIntegerPositions(false);
		fontX40.getData().setScale(GameConstants.RATIO_1920);
		fontX40.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		BitmapFont fontX30 = GameAssetManager.getInstance().get("fonts/XC0_30.fnt", BitmapFont.class);
		fontX30.setColor(Color.WHITE);
		fontX30.getData().setScale(GameConstants.RATIO_1920);
		fontX30.setUseIntegerPositions(false);

		Label.LabelStyle bigYellowFont = new Label.LabelStyle(fontX65, null);
		Label.LabelStyle smallWhiteFont = new Label.LabelStyle(fontX40, null);

//------------------------------ Labels -------------------------------
		labelScreenTitle = new Label(MainGameActivity.getString("bluetoothMultiplayer"), bigYellowFont);
		labelScreenDescription = new Label(MainGameActivity.getString("serverBrowser"), smallWhiteFont);
		labelScreenDescription.setColor(Color.valueOf("#80ff00"));

		labelBluetoothTitle = new Label("Bluetooth: ", smallWhiteFont);
		labelBluetoothTitle.setColor(Color.WHITE);

		// Height of the header and footer bands, scaled from a 1920-wide reference. With a ratio
		// of 0.5 it is 75 px.
		topBottomPadding = 150 * GameConstants.RATIO_1920;
		// The title sits in the header band: its bottom edge is at screen height minus the band
		// height, and its box is as wide as its text.
		labelScreenTitle.setBounds(25, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding, GfxUtils.getTextFontWidth(fontX65, labelScreenTitle.getText().toString()), topBottomPadding);
		labelScreenTitle.setAlignment(Align.center);

		// The description goes just under the title's bottom edge, one cap height lower.
		labelScreenDescription.setPosition(25, labelScreenTitle.getY() - fontX40.getCapHeight());

		labelSearchingSession = new Label(MainGameActivity.getString("serverSearching") + " ...", smallWhiteFont);
		labelSearchingSession.setColor(Color.WHITE);
		isSearchingSession = false;

		// Height of the centre area, from the footer's top up to 25 px below the description.
		// Example: height 1080, band 150, cap height 30 gives description y 900, so 900-150-25 =
		// 725 and the area spans 150..875.
		centerHeight = labelScreenDescription.getY() - topBottomPadding - 25;

//------------------------------ Buttons -------------------------------
		bluetoothButton = new Button("switch_off", "switch_on");

		backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190, true);
		backButton.setName("backButton");
		// Vertically centred in the footer band: (band height - button height) / 2.
		backButton.setPosition(new Vector2(25 * GameConstants.RATIO_1920, (topBottomPadding - backButton.getHeight()) * 0.5f));

		newSessionButton = new MenuButton(MainGameActivity.getString("buttonNewSession"), 350, Align.center);
		newSessionButton.setName("nextButton");
		// The new-session button is right-aligned with a 25 px margin. The join button goes 25 px
		// to its left at the same height.
		newSessionButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - newSessionButton.getFullWidth() - 25, backButton.getYpos()));

		joinButton = new MenuButton(MainGameActivity.getString("buttonJoin"), 200, Align.center);
		joinButton.setName("joinButton");
		joinButton.setPosition(new Vector2(newSessionButton.getXpos() - joinButton.getFullWidth() - 25, newSessionButton.getYpos()));

//------------------------------ Parameters -------------------------------
		centerColor = Color.valueOf("#b1b1b1");
		// Shared with MultiplayerTypeScreen so both screens use the same palette.
		backgroundColor = MultiplayerTypeScreen.backgroundColor;
		gTopColor = MultiplayerTypeScreen.gTopColor;
		gBottomColor = MultiplayerTypeScreen.gBottomColor;
		separatorSize = MultiplayerTypeScreen.separatorSize;

//------------------------------ Buttons -------------------------------
		labelBluetoothTitle.setPosition(GameConstants.SCREEN_WIDTH_PX - bluetoothButton.getWidth() - GfxUtils.getTextFontWidth(fontX40, labelBluetoothTitle.getText().toString()) - 50, labelScreenTitle.getY() + fontX40.getLineHeight());
		// Centres the toggle on the label's line, whichever of the two is taller.
		bluetoothButton.setPosition(GameConstants.SCREEN_WIDTH_PX - bluetoothButton.getWidth() - 25, labelBluetoothTitle.getY() + (fontX40.getLineHeight() - bluetoothButton.getHeight()) * 0.5f);

		// The refresh button starts 50 px right of the description text, at y = centerHeight +
		// topBottomPadding, the top edge of the centre area (875 in the example above).
		refreshButton = new Button(MainGameActivity.getString("refresh"), labelScreenDescription.getX() + 50 + GfxUtils.getTextFontWidth(fontX40, labelScreenDescription.getText().toString()), centerHeight + topBottomPadding, 60);
		refreshButton.setColorNoActive(Color.valueOf("#70a23d"));
		refreshButton.setColorActive(Color.valueOf("#94c167"));
		refreshButton.setChecked(false);

//------------------------------ Level List -------------------------------
		selectBluetoothList = new SelectBlock(0, centerHeight + topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerHeight);

		// Gives the list an empty map until show() supplies the saved devices.
		selectBluetoothList.setBluetoothMap(new HashMap<>());

		// The searching label sits on the description's line, 50 px right of the refresh button.
		labelSearchingSession.setPosition(refreshButton.getXpos() + refreshButton.getWidth() + 50, labelScreenDescription.getY());

//------------------------------ Decor Blocks -------------------------------
		headerPos = new Vector2(0, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding);
		decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
		decorBlockBottom = new DecorBlockMP(new Vector2(0, 0), topBottomPadding, false);

	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(this);
		// Catching BACK lets the Android back key reach keyDown instead of leaving the app.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		backButton.setRepeatedImage();
		newSessionButton.setRepeatedImage();

		// Syncs the toggle with the real adapter state each time the screen appears.
		bluetoothButton.setChecked(MainGameActivity.isBluetoothEnable());

		// Saved devices map name to address. Keys are names, so no two entries share one, and the
		// ids 0..n-1 follow HashMap iteration order, so they are not stable between calls.
		HashMap<String, String> savedDevices = MainGameActivity.getSavedBtDevices();
		if (savedDevices != null) {
			Gdx.app.log(TAG, "---------> BluetoothMainScreen.show() savedBtDevices.size = " + savedDevices.size());
			HashMap<String, BluetoothModel> bluetoothMap = new HashMap<>();
			String savedBtName;
			String savedBtAddress;
			int i = 0;
			for (Iterator<String> iterator = savedDevices.keySet().iterator(); iterator.hasNext(); ) {
				savedBtName = iterator.next();
				savedBtAddress = savedDevices.get(savedBtName);
				Gdx.app.log(TAG, "-------> savedBtName = " + savedBtName + " | savedBtAddress = " + savedBtAddress);
				BluetoothModel savedBtModel = new BluetoothModel(i, savedBtAddress, savedBtName);
				bluetoothMap.put(savedBtName, savedBtModel);
				i++;
			}
			selectBluetoothList.setBluetoothMap(bluetoothMap);
		}
		else {
			// When no map is returned, the list keeps whatever it held before.
			Gdx.app.log(TAG, "---------> BluetoothMainScreen.show() savedBtDevices is null !");
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void render(float v) {
		//----------- BackGround --------------
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(GameConstants.mpLightBrownColor);
		shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
		// ShapeRenderer takes vertex colours bottom-left, bottom-right, top-right, top-left, so
		// this fades from gBottomColor at the bottom to gTopColor at the top.
		shapeRenderer.rect(0, topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);
		shapeRenderer.end();

		spriteBatch.begin();
		selectBluetoothList.draw(spriteBatch);
		spriteBatch.end();

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// The header fades from light brown at its bottom to dark brown at its top.
		shapeRenderer.rect(0, headerPos.y, GameConstants.SCREEN_WIDTH_PX, topBottomPadding, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);
		shapeRenderer.end();

		spriteBatch.begin();
		decorBlockTop.draw(spriteBatch);
		labelScreenTitle.draw(spriteBatch, 1);
		labelScreenDescription.draw(spriteBatch, 1);
		labelBluetoothTitle.draw(spriteBatch, 1);
		if(isSearchingSession) {
			labelSearchingSession.draw(spriteBatch, 1);
		}
		spriteBatch.end();

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// The footer is the reverse: dark at the bottom, light at its top edge.
		shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, topBottomPadding, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);
		shapeRenderer.end();

		spriteBatch.begin();
		decorBlockBottom.draw(spriteBatch);
		bluetoothButton.draw(spriteBatch);
		refreshButton.draw(spriteBatch);
		backButton.draw(spriteBatch);
		newSessionButton.draw(spriteBatch);
		// The join button stands in the footer band, so it is drawn over the footer gradient.
		if(isSessionSelected) {
			joinButton.draw(spriteBatch);
		}
		spriteBatch.end();

		// Adds the pending device during render and clears the slot so it is added once.
		if(bluetoothModelToAdd != null) {
			selectBluetoothList.addSearchedDevice(bluetoothModelToAdd);
			bluetoothModelToAdd = null;
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.BACK) {
			// Consumes the key so it is not handled further.
			ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
			return true;
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch y grows downward while drawing y grows upward, so y is flipped against
		// SCREEN_HEIGHT_PX.
		Vector2 touchPos = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);

		// Created lazily, and stored unflipped for drag deltas.
		if(prevTouches[0] == null) {
			prevTouches[0] = new Vector2(screenX, screenY);
		}
		else {
			prevTouches[0].set(screenX, screenY);
		}
		// The toggle and refresh are tested separately from the menu buttons; touchUp reads their
		// touched state afterwards.
		bluetoothButton.checkTouch(touchPos);
		refreshButton.checkTouch(touchPos);
		if(backButton.checkTouch(touchPos)) {
			touchedButton = backButton;
		}
		else if(newSessionButton.checkTouch(touchPos)) {
			touchedButton = newSessionButton;
		}
		else if(isSessionSelected && joinButton.checkTouch(touchPos)) {
			touchedButton = joinButton;
		}
		isLevelListTouched = selectBluetoothList.checkMouseOnItemsList(touchPos.x, touchPos.y);
		// Selecting any list item reveals the join button. Nothing shown resets isSessionSelected,
		// so it stays true for this instance.
		if(selectBluetoothList.checkTouch(touchPos.x, touchPos.y) != null) {
			isSessionSelected = true;
		}
		isScrollTouched = selectBluetoothList.checkMouseOnScroll(touchPos.x, touchPos.y);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Vector2 touchPos = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);
		if(prevTouches[0] != null) {
			// Zeroed after release; touchDown sets it again before any drag uses it.
			prevTouches[0].set(0, 0);
		}
		// Priority order: a recorded menu button, then the list, then the toggle, then refresh.
		// Only the first match acts.
		if(touchedButton != null) {
			if(touchedButton.getName().equals(backButton.getName())) {
				ScreenManager.getInstance().showScreen(ScreenEnum.MULTIPLAYER_TYPE_SCREEN);
			}
			else if(touchedButton.getName().equals(newSessionButton.getName())) {
				// A new session needs Bluetooth on. Otherwise it only asks to turn it on and stays
				// here, so the user has to tap again.
				if (!MainGameActivity.isBluetoothEnable()) {
					System.out.println("-------> turnOnBluetooth() call #1");
					MainGameActivity.turnOnBluetooth();
				}
				else {
					// The create screen is loaded for Bluetooth play before it is shown.
					ScreenManager.getInstance().loadSessionCreateScreen(GameConstants.PlayScreenType.BLUETOOTH_MULTIPLAYER);
					ScreenManager.getInstance().showScreen(ScreenEnum.SESSION_CREATE_SCREEN);
				}
			}
			else if(touchedButton.getName().equals(joinButton.getName())) {
				BluetoothModel selectedBluetoothDevice = selectBluetoothList.getSelectedItemModel();
				// Join does nothing if no device is selected.
				if(selectedBluetoothDevice != null) {
					MainGameActivity.createClientSession(selectedBluetoothDevice.getName(), selectedBluetoothDevice.getDeviceMacAddress());
				}
			}
			// Resets the button and forgets it, so the next touchUp does not repeat the action.
			touchedButton.endTouch();
			touchedButton = null;
		}
		else if(isLevelListTouched) {
			selectBluetoothList.touchUp();
			isLevelListTouched = false;
		}
		else if(bluetoothButton.getIsTouched()) {
			bluetoothButton.endTouch();
			// The toggle's checked state after the touch decides whether Bluetooth is switched on
			// or off.
			if (bluetoothButton.getChecked()) {
				System.out.println("-------> turnOnBluetooth() call #2");
				MainGameActivity.turnOnBluetooth();
			}
			else {
				MainGameActivity.turnOffBluetooth();
			}
		}
		else if(refreshButton.getIsTouched()) {
			refreshButton.endTouch();
			// When idle, refresh starts a search, or asks to enable Bluetooth if it is off. While
			// a search runs, it calls startSearchingDevices again; setSearchStarted relabels the
			// button "stop" for this state.
			if(!isSearchingSession) {
				if (MainGameActivity.isBluetoothEnable()) {
					MainGameActivity.startSearchingDevices();
				}
				else {
					System.out.println("-------> turnOnBluetooth() call #3");
					MainGameActivity.turnOnBluetooth();
				}
			}
			else {
				MainGameActivity.startSearchingDevices();
			}
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Drags only act when the touch began on the list or its scroll bar; the scroll bar wins
		// when both are set.
		if(isLevelListTouched || isScrollTouched) {
			if(prevTouches[0] == null) {
				prevTouches[0] = new Vector2(screenX, screenY);
			}
			// Deltas are in screen space. Example: previous y 400 and current y 430 give deltaY =
			// 30 for a downward finger move.
			float deltaX = screenX - prevTouches[0].x;
			float deltaY = screenY - prevTouches[0].y;
			if(isScrollTouched) {
				selectBluetoothList.moveScrollY(deltaY);
			}
			else if(isLevelListTouched) {
				selectBluetoothList.moveLevelListY(deltaY);
			}
			// Storing the current point keeps each delta incremental, not measured from the first
			// touch.
			prevTouches[0].set(screenX, screenY);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/**
	 * Only updates the toggle's look; it does not call turnOnBluetooth or turnOffBluetooth.
	 */
	public void setBluetoothEnable(boolean isEnable) {
		if(isEnable) {
			bluetoothButton.setChecked(true);
		}
		else {
			bluetoothButton.setChecked(false);
		}
	}

	public void setSearchStarted() {
		// Shows the searching label, turns on the list's empty label and relabels refresh as
		// "stop".
		labelSearchingSession.setText(MainGameActivity.getString("serverSearching") + "...");
		isSearchingSession = true;
		selectBluetoothList.setShowEmptyLabel(true);
		refreshButton.setText(MainGameActivity.getString("stop"));
	}

	public void setSearchFailed() {
		// The failure text shows while isSearchingSession stays true, since this does not clear
		// it.
		labelSearchingSession.setText(MainGameActivity.getString("searchFail"));
		selectBluetoothList.setShowEmptyLabel(false);
		refreshButton.setText(MainGameActivity.getString("refresh"));
	}

	public void setSearchStopped() {
		// Hides the searching label and restores the refresh label.
		isSearchingSession = false;
		selectBluetoothList.setShowEmptyLabel(false);
		refreshButton.setText(MainGameActivity.getString("refresh"));
	}

	public void addSearchedDevice(BluetoothModel deviceModel) {
		// Only stores the model; render() adds it to the list on its next frame.
		bluetoothModelToAdd = deviceModel;
	}
}
