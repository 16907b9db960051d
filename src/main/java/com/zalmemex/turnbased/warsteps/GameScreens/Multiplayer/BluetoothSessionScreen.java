/*
 * Shows the lobby screen of a Bluetooth multiplayer session, either on the hosting device or on a
 * joining client. The constructor loads two fonts and builds every label, then lays them out
 * top-down: the title band, the session rows, and the two player rows. The host starts its server
 * session from the constructor, while a client fills in both player rows at once. show() installs
 * this screen as input processor, and a client announces its device name there. Touches are
 * recorded on touchDown and acted on in touchUp, while clientConnected updates the Player 2 row
 * and unlocks the PLAY button.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer;

import static com.zalmemex.turnbased.warsteps.utils.GameConstants.RATIO_1920;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_HEIGHT_PX;
import static com.zalmemex.turnbased.warsteps.utils.GameConstants.SCREEN_WIDTH_PX;
import static com.zalmemex.turnbased.warsteps.utils.GfxUtils.getTextFontWidth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothSessionModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants.PlayScreenType;
import com.zalmemex.turnbased.warsteps.utils.MySprite;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

public class BluetoothSessionScreen implements Screen, InputProcessor {

	/**
	 * Button hit on touchDown; touchUp runs its action, then clears it back to null.
	 */
	MenuButton touchedButton = null;

	float paddingLeft = 25; //left screen padding
	float paddingTop = 50; //top padding of the center area

	float paddingBetween = 20; //vertical spacing between rows
	float paddingBetween2 = 40; //vertical spacing between rows

	/**
	 * Set only by clientConnected; on the host it switches render and touchDown from the waiting
	 * text to the PLAY button.
	 */
	boolean isClientConnected = false;


	BluetoothSessionModel sessionModel;
	boolean isServerScreen;
	
	ShapeRenderer shapeRenderer;
	SpriteBatch spriteBatch;
	
	Label labelScreenTitle;
	Label labelScreenDescription;
	Label labelSessionName;
	Label labelSessionNameVal;
	Label labelLevelMap;
	Label labelLevelMapName;
	Label labelPlayers;
	Label labelP1Title;
	Label labelP1Device;
	Label labelP1Status;
	Label labelP2Title;
	Label labelP2Device;
	Label labelP2Status;
	Label labelBluetoothTitle;
	Label labelUpdatingPlayers;
	Label labelPlayerTeamTitle;
	Label labelPlayerTeamValue;

	
	/**
	 * Height of the top title band and of the bottom button band, scaled by RATIO_1920.
	 */
	float topBottomPadding;
	/**
	 * Height of the middle gradient area, filling the space from the top of the bottom band to 25
	 * below the description label.
	 */
	float centerHeight;
	
	MenuButton backButton;
	MenuButton nextButton;

	BitmapFont font2;
	
	Color centerColor;
	Color backgroundColor;
	Color gTopColor;
	Color gBottomColor;
	
	float separatorSize;

	/**
	 * Baseline Y of the two player rows, which the constructor computes and clientConnected reuses
	 * when it re-lays out the Player 2 status.
	 */
	float p1RowY;
	float p2RowY;
	
	Button bluetoothButton;
	MySprite bluetoothIcon;
	Vector2 bluetoothIconPos;
	Vector2 bluetoothIconSize;
	
	public BluetoothSessionScreen (BluetoothSessionModel sessionModel, boolean isServerScreen) {
		this.sessionModel = sessionModel;
		this.isServerScreen = isServerScreen;

		shapeRenderer = MainGameActivity.getShapeRenderer();
		spriteBatch = MainGameActivity.getStaticSpriteBatch();

		BitmapFont font1 = GameAssetManager.getInstance().get("fonts/XC0_65.fnt",BitmapFont.class);
		font1.setUseIntegerPositions(false);
		font1.getData().setScale(RATIO_1920);
		font1.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		font2 = GameAssetManager.getInstance().get("fonts/XC0_40.fnt",BitmapFont.class);
		font2.setUseIntegerPositions(false);
		font2.getData().setScale(RATIO_1920);
		font2.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		Label.LabelStyle labelStyle1 = new Label.LabelStyle(font1, null);
		Label.LabelStyle labelStyle2 = new Label.LabelStyle(font2, null);

		labelScreenTitle = new Label("Bluetooth multiplayer", labelStyle1);
		labelScreenDescription = new Label("Server session", labelStyle2);
		labelScreenDescription.setColor(Color.valueOf("#80ff00"));
		labelSessionName = new Label("Session name: ", labelStyle2);
		labelSessionNameVal = new Label(this.sessionModel.getName(), labelStyle2);
		labelLevelMap = new Label("Map: ", labelStyle2);
		labelLevelMapName = new Label(this.sessionModel.getMapName(), labelStyle2);
		labelPlayers = new Label("Players: ", labelStyle2);
		labelP1Title = new Label("Player 1 [HOST]", labelStyle2);
		labelP1Device = new Label("", labelStyle2);
		labelP1Status = new Label(" connected", labelStyle2);
		labelP1Status.setColor(Color.GREEN);
		labelP2Title = new Label("Player 2", labelStyle2);
		labelP2Device = new Label("", labelStyle2);
		labelP2Status = new Label("not connected", labelStyle2);
		labelP2Status.setColor(Color.RED);

		labelSessionNameVal.setColor(Color.GRAY);
		labelLevelMapName.setColor(Color.GRAY);
		labelBluetoothTitle = new Label("Bluetooth: ", labelStyle2);
		labelBluetoothTitle.setColor(Color.WHITE);
		labelUpdatingPlayers = new Label("Waiting for players ...", labelStyle2);

		// The team follows the model's own server flag, not isServerScreen: a server device is
		// green and any other device is blue.
		String teamName = "green";
		Color teamColor = Color.valueOf("#006800");
		if(!sessionModel.getIsDeviceServer()) {
			teamName = "blue";
			teamColor = Color.valueOf("#0800a8");
		}

		labelPlayerTeamTitle = new Label("Your team: ", labelStyle2);
		labelPlayerTeamValue = new Label(teamName, labelStyle2);
		labelPlayerTeamValue.setColor(teamColor);

		topBottomPadding = 150 * RATIO_1920;
		
		// Y is measured upward, so the title box fills the top band, from SCREEN_HEIGHT_PX -
		// topBottomPadding up to the screen edge.
		labelScreenTitle.setBounds(25, SCREEN_HEIGHT_PX  - topBottomPadding, getTextFontWidth(font1, labelScreenTitle.getText().toString()), topBottomPadding);
		labelScreenTitle.setAlignment(Align.center);
		labelScreenDescription.setPosition(25, labelScreenTitle.getY() - font2.getCapHeight() );
		
		// Everything from here down is placed relative to the description label, so moving the
		// title moves the whole layout.
		centerHeight = labelScreenDescription.getY() - topBottomPadding - 25;
		
		backButton = new MenuButton("BACK", 190, true);
		backButton.setName("backButton");
		// Centres the button vertically in the bottom band; with a band of 150 and a button 100
		// high, y = (150 - 100) * 0.5 = 25.
		backButton.setPosition(new Vector2( 25 * RATIO_1920, (topBottomPadding - backButton.getHeight()) * 0.5f));

		nextButton = new MenuButton("PLAY", 400, 1);
		nextButton.setName("nextButton");
		// PLAY is right-aligned 50 from the right edge and shares BACK's Y so both sit on one
		// line.
		nextButton.setPosition(new Vector2( SCREEN_WIDTH_PX - nextButton.getWidth() - 50, backButton.getYpos() ));
		
		centerColor = Color.valueOf("#b1b1b1");

		backgroundColor = MultiplayerTypeScreen.backgroundColor;
		gTopColor = MultiplayerTypeScreen.gTopColor;
		gBottomColor = MultiplayerTypeScreen.gBottomColor;
		separatorSize = MultiplayerTypeScreen.separatorSize;

		//session information
		labelSessionName.setPosition(paddingLeft, topBottomPadding + centerHeight - paddingTop);
		// Each value label starts after its caption's measured text width plus one paddingLeft, so
		// long captions push the value right.
		labelSessionNameVal.setPosition(labelSessionName.getX() + paddingLeft + getTextFontWidth(font2, labelSessionName.getText().toString()), labelSessionName.getY());

		// Each following row drops by paddingBetween2 plus one cap height below the row above;
		// bottomLeft alignment pins the text to the bottom of its line-high box.
		labelLevelMap.setBounds(paddingLeft, labelSessionNameVal.getY() - paddingBetween2 - font2.getCapHeight(), 200, font2.getLineHeight());
		labelLevelMap.setAlignment(Align.bottomLeft);
		labelLevelMapName.setBounds(paddingLeft * 2 + getTextFontWidth(font2, labelLevelMap.getText().toString()), labelSessionNameVal.getY() - paddingBetween2 - font2.getCapHeight(), 200, font2.getLineHeight());
		labelLevelMapName.setAlignment(Align.bottomLeft);

		labelPlayerTeamTitle.setBounds(paddingLeft, labelLevelMap.getY() - paddingBetween2 - font2.getCapHeight(), 200, font2.getCapHeight());
		labelPlayerTeamValue.setBounds(paddingLeft * 2 + getTextFontWidth(font2, labelPlayerTeamTitle.getText().toString()), labelLevelMap.getY() - paddingBetween2 - font2.getCapHeight(), 200, font2.getCapHeight());

		labelPlayers.setPosition(paddingLeft, labelPlayerTeamValue.getY() - paddingBetween2 - font2.getCapHeight() );

		// Player 2 sits one more step below Player 1: p2RowY = players Y - 2 * 40 - 2 * capHeight.
		p1RowY = labelPlayers.getY() - paddingBetween2 - font2.getCapHeight();
		p2RowY = labelPlayers.getY() - paddingBetween2 * 2 - font2.getCapHeight() * 2;

		//set player rows information
		labelP1Title.setBounds(paddingLeft, p1RowY, getTextFontWidth(font2, labelP1Title.getText().toString()), font2.getCapHeight() + 10);
		labelP1Title.setAlignment(Align.bottom);

		labelP2Title.setBounds(paddingLeft, p2RowY, getTextFontWidth(font2, labelP2Title.getText().toString()), font2.getCapHeight() + 10);
		labelP2Title.setAlignment(Align.bottom);

		//bluetooth on/off content
		bluetoothButton = new Button("switch_off", "switch_on");

		labelUpdatingPlayers.setPosition(paddingLeft, p2RowY - paddingBetween2 - 50 );

		// The caption ends 50 left of the screen edge minus the switch width, and sits one line
		// height above the title's Y.
		labelBluetoothTitle.setPosition(SCREEN_WIDTH_PX - bluetoothButton.getWidth() - getTextFontWidth(font2, labelBluetoothTitle.getText().toString()) - 50, labelScreenTitle.getY() + font2.getLineHeight());
		// Centres the switch on the title's line, whichever of the two is taller.
		bluetoothButton.setPosition(SCREEN_WIDTH_PX - bluetoothButton.getWidth() - 25, labelBluetoothTitle.getY() + (font2.getLineHeight() - bluetoothButton.getHeight()) * 0.5f);

		// Only the host starts a server session, and it does so as soon as this screen is built. A
		// client instead shows the server's device in row 1 and itself in row 2, already
		// connected.
		if(isServerScreen) {
			labelP1Device.setText("- " + MainGameActivity.getDeviceName());

			//create server session
			MainGameActivity.createServerSession();
		} else {
			labelP1Device.setText("-" + this.sessionModel.getServerDeviceName());
			labelP2Device.setText("- " + MainGameActivity.getDeviceName());
			labelP2Status.setText(" connected");
			labelP2Status.setColor(Color.GREEN);
		}

		//p1 device name and status
		float p1TitleWidth = getTextFontWidth(font2, labelP1Title.getText().toString());
		float p1NameWidth = getTextFontWidth(font2, labelP1Device.getText().toString());

		labelP1Device.setBounds(labelP1Title.getX() + p1TitleWidth, p1RowY, p1TitleWidth, font2.getCapHeight() + 10);
		labelP1Device.setAlignment(Align.bottom);

		labelP1Status.setBounds(labelP1Device.getX() + p1NameWidth + paddingLeft * 2, p1RowY, 300, font2.getCapHeight() + 10);
		labelP1Status.setAlignment(Align.bottom);

		//p2 device name and status
		float p2TitleWidth = getTextFontWidth(font2, labelP2Title.getText().toString());
		float p2NameWidth = getTextFontWidth(font2, labelP2Device.getText().toString());

		// Unlike Player 1, the Player 2 device label adds an extra paddingLeft after the title.
		labelP2Device.setBounds(labelP2Title.getX() + p2TitleWidth + paddingLeft, p2RowY, p2TitleWidth, font2.getCapHeight() + 10);
		labelP2Device.setAlignment(Align.bottom);

		labelP2Status.setBounds(labelP2Device.getX() + p2NameWidth + p2TitleWidth + paddingLeft, p2RowY, p2NameWidth , font2.getCapHeight() + 10);
		labelP2Status.setAlignment(Align.bottom);
	}
	
	
	@Override
	public void show() {
		// Touch events reach touchDown and touchUp only after this call.
		Gdx.input.setInputProcessor(this);

		backButton.setRepeatedImage();
		nextButton.setRepeatedImage();

		// The switch mirrors the current Bluetooth state each time the screen is shown;
		// setBluetoothEnable keeps it in step later.
		bluetoothButton.setChecked(MainGameActivity.isBluetoothEnable());

		//send info about connected client
		if(!isServerScreen) {
			String jsonInfo = ScreenManager.getInstance().getJsonClientConnectedMsg(MainGameActivity.getDeviceName());
			MainGameActivity.sendMessage(jsonInfo);
		}

		//show ads
		MainGameActivity.showAds(true);
	}

	@Override
	public void render(float delta) {
		//main color rect
		shapeRenderer.begin(ShapeType.Filled);
	    
		shapeRenderer.setColor(backgroundColor);
		shapeRenderer.rect(0, 0, SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX);
		
		//center rect
		shapeRenderer.rect(0, topBottomPadding, SCREEN_WIDTH_PX, centerHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);
		shapeRenderer.end();

		spriteBatch.begin();
		labelScreenTitle.draw(spriteBatch, 1.0f );
		labelScreenDescription.draw(spriteBatch, 1.0f);
		labelSessionName.draw(spriteBatch, 1.0f);
		labelSessionNameVal.draw(spriteBatch, 1.0f);
		labelLevelMap.draw(spriteBatch, 1.0f);
		labelLevelMapName.draw(spriteBatch, 1.0f);
		labelPlayerTeamTitle.draw(spriteBatch, 1.0f);
		labelPlayerTeamValue.draw(spriteBatch, 1.0f);
		labelPlayers.draw(spriteBatch, 1.0f);
		labelP1Title.draw(spriteBatch, 1.0f);
		labelP1Device.draw(spriteBatch, 1.0f);
		labelP1Status.draw(spriteBatch, 1.0f);
		labelP2Title.draw(spriteBatch, 1.0f);
		labelP2Device.draw(spriteBatch, 1.0f);
		labelP2Status.draw(spriteBatch, 1.0f);
		labelBluetoothTitle.draw(spriteBatch, 1.0f);
		bluetoothButton.draw(spriteBatch);

		backButton.draw(spriteBatch);
		// A client sees neither the waiting text nor PLAY; the host sees the waiting text until a
		// client connects.
		if(isServerScreen) {
			if (!isClientConnected)
				labelUpdatingPlayers.draw(spriteBatch, 1.0f);
			else
				nextButton.draw(spriteBatch);
		}

		spriteBatch.end();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
	    
		// Input Y counts down from the top, while the layout counts up, so Y is flipped before hit
		// testing.
		Vector2 touchPoint = new Vector2(screenX, SCREEN_HEIGHT_PX - screenY);
		if(backButton.checkTouch(touchPoint)) {
			touchedButton = backButton;
		}
		else if(isServerScreen && isClientConnected && nextButton.checkTouch(touchPoint)) {
			touchedButton = nextButton;
		}

		// Every touch is consumed, even one that misses both buttons.
		return true;
	}
	
	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
	    
		if(touchedButton != null) {
			// The buttons are told apart by the names set in the constructor.
			if(touchedButton.getName().equals(backButton.getName())) {

				//stop ads
				MainGameActivity.showAds(false);

				//show bluetooth param screen
				ScreenManager.getInstance().showScreen(ScreenEnum.BLUETOOTH_PARAM_SCREEN, PlayScreenType.BLUETOOTH_MULTIPLAYER);

				if(isServerScreen) {
					MainGameActivity.closeServerConnection();
				} else {
					// The literal "null" is the value clientConnected treats as a disconnect, so
					// it marks this client as gone before the connection is closed.
					String jsonInfo = ScreenManager.getInstance().getJsonClientConnectedMsg("null");
					MainGameActivity.sendMessage(jsonInfo);

					MainGameActivity.closeClientConnection();
				}
			}
			else if(touchedButton.getName().equals(nextButton.getName())) {
				//send msg to load map for client
				MainGameActivity.sendMessage(ScreenManager.getInstance().getJsonSessionStartMsg());

				//start loading level screen
				ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, PlayScreenType.BLUETOOTH_MULTIPLAYER, sessionModel);

				//show ads
				MainGameActivity.showAds(true);
			}

			// Clearing touchedButton means a touchUp without a new touchDown does nothing.
			touchedButton.endTouch();
			touchedButton = null;
		}
		
		return true;
	}
	
	/**
	 * The remaining input callbacks return false, so these events are left unhandled.
	 */
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
	    	    
		return false;
	}
	
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
	    	    
		return false;
	}
	
	
	@Override
	public boolean keyDown(int keyCode) {
	    
		return false;
	}
	
	
	@Override
	public boolean keyTyped(char character) {
	    
		return false;
	}
	
	
	@Override
	public boolean keyUp(int keyCode) {
	    	    
		return false;
	}


	/**
	 * Sets the switch from outside this screen, for example when the Bluetooth state changes while
	 * the lobby is open.
	 */
	public void setBluetoothEnable(boolean bluetoothEnable){
		if(bluetoothEnable)
			bluetoothButton.setChecked(true);
		else
			bluetoothButton.setChecked(false);
	}
	
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
	    
		return false;
	}
	
	/**
	 * Releases nothing; the fonts, batch and shape renderer come from shared sources in the
	 * constructor.
	 */
	@Override
	public void dispose () {
		
		
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	    
	}


	/**
	 * Returns the model passed to the constructor, as is.
	 */
	public BluetoothSessionModel getServerSessionModel() {
		return sessionModel;
	}


	/**
	 * A null, empty or "null" name resets Player 2 to not connected and hides PLAY again. Any
	 * other name marks the client connected, so a second call can switch the state either way.
	 */
	public void clientConnected(String deviceName) {

		isClientConnected = true;

		if((deviceName == null) || (deviceName.isEmpty()) || (deviceName.equals("null"))) {
			isClientConnected = false;
			labelP2Device.setText("");

			labelP2Status.setColor(Color.RED);
			labelP2Status.setText("not connected");
		}
		else {
			labelP2Device.setText(" - " + deviceName);

			labelP2Status.setColor(Color.GREEN);
			labelP2Status.setText(" connected");
		}

		//p2 device name and status
		float p1TitleWidth = getTextFontWidth(font2, labelP2Title.getText().toString());
		float p1NameWidth = getTextFontWidth(font2, labelP2Device.getText().toString());

		labelP2Status.setBounds(labelP2Device.getX() + p1NameWidth + p1TitleWidth + paddingLeft, p2RowY, p1NameWidth , font2.getCapHeight() + 10);
		labelP2Status.setAlignment(Align.bottom);
	}

	/**
	 * Moves to the loading screen with the same model and ad state as the host's PLAY action, but
	 * without sending the start message.
	 */
	public void startLoadingClientSession(){
		//start loading level screen
		ScreenManager.getInstance().showScreen(ScreenEnum.LOADING_LEVEL_SCREEN, PlayScreenType.BLUETOOTH_MULTIPLAYER, sessionModel);

		//show ads
		MainGameActivity.showAds(true);
	}
}
