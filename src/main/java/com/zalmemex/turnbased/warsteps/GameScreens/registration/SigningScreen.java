/*
 * Runs a sign-in screen with two tabs that switch between a registration form and a login form. It
 * checks the entered fields and sends them through an AuthController, then observes its reply
 * subjects to save the token and move on to the profile screen. The constructor builds only fixed
 * widgets and layout constants. show() must then compute the panel geometry, create both field
 * sets, position them, wire input and subscribe, in that order, before render() can draw.
 * isLoginSelected decides which field set is on the stage, which action button is drawn and
 * hit-tested, and which fields shiftFocusY moves. On mobile, focus listeners and a keyboard
 * listener lift the form above the on-screen keyboard, let a drag scroll it, and restore the
 * default layout on focus changes or when the keyboard closes.
 */
package com.zalmemex.turnbased.warsteps.GameScreens.registration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.GUIElements.DecorBlockMP;
import com.zalmemex.turnbased.warsteps.GUIElements.LoadingWheel;
import com.zalmemex.turnbased.warsteps.GUIElements.MenuButton;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SignUpDto;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.KeyboardShowListener;
import com.zalmemex.turnbased.warsteps.utils.Patterns;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.utils.TextUtils;

import de.eskalon.commons.screen.ManagedScreen;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Also acts as its own InputProcessor, placed last in the multiplexer built in show(), so it only
 * sees touches the stage did not consume.
 */
public class SigningScreen extends ManagedScreen implements InputProcessor {
    private static final String TAG = SigningScreen.class.toString();
    /**
     * Static, so every instance shares these; each constructor call overwrites them with the
     * current values from GameConstants before render uses them for the centre gradient.
     */
    public static Color backgroundColor;
    public static Color gTopColor, gBottomColor;

    ShapeRenderer shapeRenderer;
    SpriteBatch spriteBatch;
    /**
     * Static and shared by all instances; only index 0 is used. It holds the raw touch-down
     * position with y growing downward, which touchDragged measures against.
     */
    static Vector2[] prevTouches = new Vector2[2];
    /**
     * Set in touchDown to the back, login or register button that was hit; touchUp runs that
     * button's action, ends its touch and resets this to null.
     */
    MenuButton touchedButton = null;
    /**
     * False at start, so the registration form is the default. Both tab handlers and both
     * show*Fields methods keep it in step with the visible field set.
     */
    boolean isLoginSelected = false;

    float topBottomPadding, centerBlockHeight;
    /**
     * Height of both tab buttons, also used to offset the registration tab left of centre.
     */
    float buttonHeight = GameConstants.RATIO_1920 * 60.0f;
    BitmapFont font;
    BitmapFont fontCaseSensitive;
    float inputTitleHeight;
    Label.LabelStyle labelStyle;
    /**
     * bgPanelColor fills the form panel and the active tab; the lighter colour marks the inactive
     * tab, so the checked tab blends into the panel.
     */
    Color bgPanelColor = Color.valueOf("#005502");
    Color bgPanelColorLight = Color.valueOf("#2d8d30");
    DecorBlockMP decorBlockTop;
    DecorBlockMP decorBlockBottom;
    MenuButton backButton;
    MenuButton loginButton;
    MenuButton registerButton;
    Button loginPanelButton;
    Button registrationPanelButton;
    /**
     * Both stay null until initRegistrationButtonsDefaultPositions runs in show(). That method
     * replaces them with new vectors, which discards any shift that shiftFocusY applied in place.
     */
    Vector2 panelPos;
    Vector2 panelSize;
    Vector2 headerPos;
    Label labelScreenTitle;
    Skin skin;
    LoadingWheel loadingWheelLogin;
    LoadingWheel loadingWheelReg;
    Stage stage;

    //scrolling stuff
    float movedDy = 0;
    /**
     * Set true when a mobile focus listener lifts the form. It is cleared by ENTER in a password
     * field or by onKeyboardClosed, which restores the layout only while this is still true.
     */
    boolean isKeyboardShow = false;
    /**
     * Set when a password field gains focus. The next event its handle() override sees is then
     * skipped for the ENTER check, and the flag is cleared.
     */
    boolean isOnlyFocused = false;
    /**
     * True only between the keyboard listener's opened and closed callbacks; touchDragged scrolls
     * the form only while it is set.
     */
    boolean isScrollable = false;
    /**
     * Holds the last value passed to shiftFocusY and is zeroed when focus is lost or the keyboard
     * closes; it is otherwise only logged.
     */
    float shiftedFocusY;

    InputMultiplexer multiplexer;
    /**
     * First in the multiplexer. Because keyDown returns false, every key still reaches the stage
     * and then this screen, even though show() catches BACK.
     */
    InputProcessor backProcessor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            return false;
        }
    };

    /**
     * Read in show() under the "lastLogin" key to choose the login tab and prefill the login
     * field.
     */
    Preferences preferences;

    //Registration stuff
    Label nameLabel, usernameLabel, emailLabel, promocodeLabel, passwordLabel;
    TextField nameTextField, usernameTextField, emailTextField, promocodeTextField, passwordTextField;

    //Login stuff
    Label usernameOrEmailLabel, loginPasswordLabel;
    TextField usernameOrEmailTextField, loginPasswordTextField;

    /**
     * Sends sign-up and sign-in requests and exposes the subjects whose replies initSubscribers
     * handles; checkAuth also uses it to save a received token.
     */
    AuthController authController;

    /**
     * Takes the shared shape renderer, sprite batch and stage from MainGameActivity. It lays out
     * the bars, buttons, fonts, title and loading wheels, but leaves text fields and panel
     * geometry to show().
     */
    public SigningScreen() {
        shapeRenderer = MainGameActivity.getShapeRenderer();
        spriteBatch = MainGameActivity.getStaticSpriteBatch();
        stage = MainGameActivity.getStage();
        preferences = Gdx.app.getPreferences("MyPreferences");
        authController = new AuthController();

        backgroundColor = GameConstants.getBackgroundColor();
        gTopColor = GameConstants.getgTopColor();
        gBottomColor = GameConstants.getgBottomColor();

        topBottomPadding = GameConstants.RATIO_1920 * 150.0f;
        // The band between the two bars. For example, with RATIO_1920 of 1 and a 1080 px high
        // screen: padding 150 gives a centre height of 1080 - 300 = 780.
        centerBlockHeight = GameConstants.SCREEN_HEIGHT_PX - topBottomPadding * 2;

        //-------------------------------------------------------
        //init bottom and top bar
        backButton = new MenuButton(MainGameActivity.getString("buttonBack"), 190f, true);
        backButton.setName("backButton");
        // (padding - height) * 0.5 centres the back button vertically inside the bottom bar; the
        // other bottom-bar buttons reuse its y.
        backButton.setPosition(new Vector2(GameConstants.RATIO_1920 * 25.0f, (topBottomPadding - backButton.getHeight()) * 0.50f));

        loginButton = new MenuButton(MainGameActivity.getString("login"), 200f, 1);
        loginButton.setName("loginButton");
        // The login and register buttons take the same right-aligned spot, 25 px from the edge.
        // Only the one matching isLoginSelected is drawn and hit-tested, so they never compete.
        loginButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - loginButton.getFullWidth() - 25, backButton.getYpos()));

        registerButton = new MenuButton("Register", 200f, 1);
        registerButton.setName("registerButton");
        registerButton.setPosition(new Vector2(GameConstants.SCREEN_WIDTH_PX - registerButton.getFullWidth() - 25, backButton.getYpos()));
        //-------------------------------------------------------
        registrationPanelButton = new Button(MainGameActivity.getString("registration"), GameConstants.SCREEN_WIDTH_PX * 0.5f - buttonHeight, GameConstants.SCREEN_HEIGHT_PX * 0.5f, buttonHeight);
        registrationPanelButton.setStaticTouchColor(true);

        // The login tab starts at the registration tab's right edge, with the same y and width, so
        // the two tabs form one strip.
        loginPanelButton = new Button(MainGameActivity.getString("login"), registrationPanelButton.getXpos() + registrationPanelButton.getWidth(), registrationPanelButton.getYpos(), buttonHeight);
        loginPanelButton.setStaticTouchColor(true);
        loginPanelButton.setWidth(registrationPanelButton.getWidth());

        registrationPanelButton.setColorActive(bgPanelColor);
        registrationPanelButton.setColorNoActive(bgPanelColorLight);
        loginPanelButton.setColorActive(bgPanelColor);
        loginPanelButton.setColorNoActive(bgPanelColorLight);
        font = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        // Integer positioning is turned off and linear filtering set so text scaled by RATIO_1920
        // can sit at fractional positions and stays smooth; the same is done for the
        // case-sensitive font below.
        font.setUseIntegerPositions(false);
        font.getData().setScale(GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        fontCaseSensitive = GameAssetManager.getInstance().get("fonts/roboto_45.fnt", BitmapFont.class);
        fontCaseSensitive.setUseIntegerPositions(false);
        fontCaseSensitive.getData().setScale(GameConstants.RATIO_1920);
        fontCaseSensitive.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The height of one capital glyph, used as the label part of the row step when the form is
        // lifted for the keyboard.
        inputTitleHeight = GfxUtils.getTextFontHeight(font, "T");
        labelStyle = new Label.LabelStyle(font, null);

        labelScreenTitle = new Label(MainGameActivity.getString("loginToMultiplayer"), labelStyle);
        // The title spans the full top-bar height starting at the top bar's y, and centre
        // alignment places it vertically in the middle of that bar. It is not added to the stage;
        // render draws it directly.
        labelScreenTitle.setBounds(25, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding,
                GfxUtils.getTextFontWidth(font, labelScreenTitle.getText().toString()), topBottomPadding);
        labelScreenTitle.setAlignment(Align.center);

        // Initial tab state: exactly one tab is checked, matching isLoginSelected.
        registrationPanelButton.setChecked(!isLoginSelected);
        loginPanelButton.setChecked(isLoginSelected);

        skin = GameAssetManager.getInstance().get("example/uiskin.json", Skin.class);

        loadingWheelLogin = new LoadingWheel();
        loadingWheelLogin.setSize(new Vector2(loginButton.getHeight(), loginButton.getHeight()));
        // Each wheel is a square as tall as the login button and sits 25 * RATIO_1920 to the left
        // of its own action button.
        loadingWheelLogin.setPos(new Vector2(loginButton.getXpos() - loadingWheelLogin.getSize().x - GameConstants.RATIO_1920 * 25.0f, loginButton.getYpos()));

        loadingWheelReg = new LoadingWheel();
        loadingWheelReg.setSize(new Vector2(loginButton.getHeight(), loginButton.getHeight()));
        loadingWheelReg.setPos(new Vector2(registerButton.getXpos() - loadingWheelReg.getSize().x - GameConstants.RATIO_1920 * 25.0f, registerButton.getYpos()));

        //----------------------------------------------------------------------
        headerPos = new Vector2(0f, GameConstants.SCREEN_HEIGHT_PX - topBottomPadding);
        // Decorations for the top bar at headerPos and the bottom bar at the origin, both as tall
        // as the bar padding.
        decorBlockTop = new DecorBlockMP(headerPos, topBottomPadding, true);
        decorBlockBottom = new DecorBlockMP(new Vector2(0, 0), topBottomPadding, false);
    }

    @Override
    public void show() {
        backButton.setRepeatedImage();
        loginButton.setRepeatedImage();

        // Order matters: InputMultiplexer stops at the first processor that returns true. The
        // stage gets touches before this screen, so taps on text fields never reach touchDown.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(backProcessor);
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        // Catching BACK keeps the platform from handling it, so the key is delivered to the
        // multiplexer instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Panel geometry must exist first, because both field initialisers read panelSize.x.
        // initDefaultPositions must run last because it positions the fields of both forms.
        initRegistrationButtonsDefaultPositions();
        initRegistrationTextFields();
        initLoginTextFields();
        initDefaultPositions();

        MainGameActivity.showAds(false);

        // Subscribes on every show(), so the auth reply handlers exist before any button can send
        // a request.
        initSubscribers();

        if (GameConstants.IS_MOBILE_PLATFORM) {
            // Mobile only. Opening the keyboard enables drag scrolling; closing it restores the
            // default layout if a focus listener had lifted the form.
            MainGameActivity.setKeyboardShowListener(new KeyboardShowListener() {
                @Override
                public void onKeyboardOpened() {
                    isScrollable = true;
                    Gdx.app.log(TAG, "-----------> finally ! onKeyboardOpened()");
                }

                @Override
                public void onKeyboardClosed() {
                    Gdx.app.log(TAG, "-----------> finally ! onKeyboardClosed()");
                    isScrollable = false;
                    // Guarded by isKeyboardShow so the reset does not run twice after ENTER, which
                    // already cleared focus and the flag. Clearing stage focus also fires the
                    // field's focus-lost listener.
                    if (isKeyboardShow) {
                        isKeyboardShow = false;
                        initRegistrationButtonsDefaultPositions();
                        initDefaultPositions();
                        shiftedFocusY = 0f;
                        stage.setKeyboardFocus(null);
                    }
                }
            });
        }

        // A saved login switches straight to the login tab. showLoginFields queues removal of the
        // registration fields added by initRegistrationTextFields, and the field is prefilled with
        // the stored value.
        String lastLogin = preferences.getString("lastLogin", null);
        if (lastLogin != null) {
            registrationPanelButton.setChecked(false);
            loginPanelButton.setChecked(true);
            showLoginFields();
            usernameOrEmailTextField.setText(lastLogin);
        }
        Gdx.app.log(TAG, "----------> lastLogin = " + lastLogin);
    }

    @Override
    public void render(float delta) {
        //-----------------------------------------------------------------
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Drawn back to front: a full-screen fill, the centre gradient (ShapeRenderer.rect colours
        // run bottom-left, bottom-right, top-right, top-left, so gBottomColor is low and gTopColor
        // high), then both bars with their dark edge facing outward, then the panel.
        shapeRenderer.setColor(GameConstants.mpLightBrownColor);
        //rect background
        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, GameConstants.SCREEN_HEIGHT_PX);
        //backgroundColor
        shapeRenderer.rect(0, topBottomPadding, GameConstants.SCREEN_WIDTH_PX, centerBlockHeight, gBottomColor, gBottomColor, gTopColor, gTopColor);
        //bottom toolbar
        shapeRenderer.rect(0, 0, GameConstants.SCREEN_WIDTH_PX, topBottomPadding, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor);
        //top toolbar
        shapeRenderer.rect(0, headerPos.y, GameConstants.SCREEN_WIDTH_PX, topBottomPadding, GameConstants.mpLightBrownColor, GameConstants.mpLightBrownColor, GameConstants.mpDarkBrownColor, GameConstants.mpDarkBrownColor);

        //panel
        shapeRenderer.setColor(bgPanelColor);
        // The panel rect moves with shiftFocusY, so it stays under the shifted fields and tabs.
        shapeRenderer.rect(panelPos.x, panelPos.y, panelSize.x, panelSize.y);
        // The shape renderer is ended before the sprite batch begins, because the two cannot be
        // active at the same time.
        shapeRenderer.end();
        //-----------------------------------------------------------------

        spriteBatch.begin();
        decorBlockTop.draw(spriteBatch);
        decorBlockBottom.draw(spriteBatch);
        backButton.draw(spriteBatch);
        registrationPanelButton.draw(spriteBatch);
        loginPanelButton.draw(spriteBatch);
        // Only the action button for the current tab is drawn, mirroring the hit test in
        // touchDown.
        if (isLoginSelected)
            loginButton.draw(spriteBatch);
        else
            registerButton.draw(spriteBatch);
        spriteBatch.end();

        // Actors are drawn before act runs, so queued removeActor actions take effect after this
        // frame has been drawn.
        stage.draw();
        stage.act();

        spriteBatch.begin();
        // Drawn after the stage so the title and the loading wheels appear above the text fields.
        labelScreenTitle.draw(spriteBatch, 1);
        loadingWheelLogin.draw(spriteBatch);
        loadingWheelReg.draw(spriteBatch);
        spriteBatch.end();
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

    @Override
    public void dispose() {
        // Detaches the keyboard listener set in show(), so MainGameActivity no longer calls into
        // this screen.
        MainGameActivity.setKeyboardShowListener(null);
    }

    /**
     * Each observer hides the loading wheel of its own form on both a reply and an error. Only
     * replies reach checkAuth, with the flag telling it which flow finished.
     */
    public void initSubscribers() {
        authController.getSiginSubject().subscribe(new Observer<MyResponse<JwtResponseModel, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<JwtResponseModel, ErrorApi> jwtResponse) {
                Gdx.app.log(TAG, "----------> getSiginSubject().subscribe.onNext()");
                loadingWheelLogin.setShow(false);
                checkAuth(jwtResponse, false);
            }

            @Override
            public void onError(Throwable e) {
                Gdx.app.error(TAG, "---------> onError() e = " + e.getMessage());
                loadingWheelLogin.setShow(false);
            }

            @Override
            public void onComplete() {

            }
        });

        authController.getSignUpSubject().subscribe(new Observer<MyResponse<JwtResponseModel, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<JwtResponseModel, ErrorApi> jwtResponse) {
                Gdx.app.log(TAG, "----------> getSignUpSubject().subscribe.onNext()");
                loadingWheelReg.setShow(false);
                checkAuth(jwtResponse, true);
            }

            @Override
            public void onError(Throwable e) {
                Gdx.app.error(TAG, "--------------> onError() e = " + e.getMessage());
                loadingWheelReg.setShow(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Success is judged only by a non-null result, which is checked before the error. A reply with
     * neither, or a null reply, is only logged, so the user sees no toast in those cases.
     */
    public void checkAuth(MyResponse<JwtResponseModel, ErrorApi> jwtResponse, boolean isRegistration) {
        if (jwtResponse != null) {
            Gdx.app.log(TAG, "----------> jwtResponse is ok");
            if (jwtResponse.getResult() != null) {
                Gdx.app.log(TAG, "----------> jwtResponse.getResult() is ok");
                String expireDate = jwtResponse.getResult().getExpireDate();

                // The token is saved and the analytics event logged before the screen switch is
                // queued. postRunnable runs openProfileScreen on the render thread, because the
                // observer may be called from another thread.
                authController.saveJwtToken(jwtResponse.getResult());

                if (isRegistration)
                    MainGameActivity.logFirebaseEvent("user_registration");
                else
                    MainGameActivity.logFirebaseEvent("user_sing_in");

                //go to profile screen
                Gdx.app.postRunnable(this::openProfileScreen);
                Gdx.app.log(TAG, "--------> token received | expired = " + expireDate);
            } else if (jwtResponse.getError() != null) {
                Gdx.app.error(TAG, "--------> jwtResponse.getError() code = " + jwtResponse.getError().getCode() + " | message = " + jwtResponse.getError().getMessage());
                // The server's error message goes straight to the user as a toast; the wheel was
                // already hidden by the caller.
                MainGameActivity.sendErrorToastMessage(jwtResponse.getError().getMessage());
            } else {
                Gdx.app.error(TAG, "--------> jwtResponse unknown error!");
            }
        } else {
            Gdx.app.error(TAG, "---------> jwtResponse is null !");
        }
    }

    /**
     * Creates new registration fields and labels on each call, sizes them from panelSize, and adds
     * them to the stage only while the registration tab is selected.
     */
    public void initRegistrationTextFields() {
        TextField.TextFieldStyle textFieldStyle = skin.get(TextField.TextFieldStyle.class);
        // Skin.get returns the skin's stored default style rather than a copy, so setting its font
        // here also applies to every field below that fetches the same style, including the login
        // fields.
        textFieldStyle.font = fontCaseSensitive;
        nameTextField = new TextField("", textFieldStyle);
        usernameTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));
        emailTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));
        passwordTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));
        promocodeTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));

        nameLabel = new Label(MainGameActivity.getString("nickname") + ":", labelStyle);
        usernameLabel = new Label(MainGameActivity.getString("login") + ":", labelStyle);
        emailLabel = new Label(MainGameActivity.getString("email") + ":", labelStyle);
        promocodeLabel = new Label(MainGameActivity.getString("promoCodeTitle"), labelStyle);
        passwordLabel = new Label(MainGameActivity.getString("password") + ":", labelStyle);

        GfxUtils.getTextFontHeight(font, nameLabel.getText().toString());
        // The vertical gap term in the keyboard-lift row step for this form.
        float textFieldVerSpace = GameConstants.RATIO_1920 * 15.0f;

        float textFieldHeight = GameConstants.RATIO_1920 * 60.0f;
        nameTextField.setHeight(textFieldHeight);
        usernameTextField.setHeight(textFieldHeight);
        emailTextField.setHeight(textFieldHeight);
        // The promo code field is not resized, so it keeps the height it was created with, and
        // initDefaultPositions spaces the rows below it by that height.
        passwordTextField.setHeight(textFieldHeight);

        // Width is the panel width minus 100 * RATIO_1920. With the 50 * RATIO_1920 left margin
        // from initDefaultPositions, this leaves an equal 50 on the right.
        nameTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);
        usernameTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);
        emailTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);
        passwordTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);
        promocodeTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);

        passwordTextField.setPasswordMode(true);
        passwordTextField.setPasswordCharacter('*');

        if (GameConstants.IS_MOBILE_PLATFORM) {
            usernameTextField.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    // The layout is reset to defaults before shifting, so moving focus between
                    // fields gives an absolute lift instead of adding up the shifts.
                    initRegistrationButtonsDefaultPositions();
                    initDefaultPositions();

                    if (focused) {
                        isKeyboardShow = true;
                        // One row step is field height + title height + gap. For example, with
                        // RATIO_1920 of 1 that is 60 + inputTitleHeight + 15, and the username
                        // field lifts by two steps, email by three and password by four.
                        float shiftValue = usernameTextField.getHeight() + inputTitleHeight + textFieldVerSpace;
                        shiftFocusY(shiftValue * 2.0f);
                    } else {
                        shiftedFocusY = 0f;
                    }
                }
            });

            emailTextField.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    initRegistrationButtonsDefaultPositions();
                    initDefaultPositions();

                    if (focused) {
                        isKeyboardShow = true;
                        float shiftValue = emailTextField.getHeight() + inputTitleHeight + textFieldVerSpace;
                        shiftFocusY(shiftValue * 3.0f);
                    } else {
                        shiftedFocusY = 0f;
                    }
                }
            });

            passwordTextField.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    initRegistrationButtonsDefaultPositions();
                    initDefaultPositions();

                    if (focused) {
                        isKeyboardShow = true;
                        // Marks that focus just arrived, so the next event through handle() is not
                        // taken as ENTER.
                        isOnlyFocused = true;
                        float shiftValue = passwordTextField.getHeight() + inputTitleHeight + textFieldVerSpace;
                        shiftFocusY(shiftValue * 4.0f);
                    } else {
                        shiftedFocusY = 0f;
                    }
                }

                @Override
                public boolean handle(Event event) {
                    Gdx.app.log(TAG, "--------> handle() event = " + event + " | isKeyboardShow = " + isKeyboardShow);
                    if (event instanceof InputEvent) {
                        Gdx.app.log(TAG, "---------> event.code = " + ((InputEvent) event).getKeyCode());

                        if (!isOnlyFocused) {
                            if (((InputEvent) event).getKeyCode() == Input.Keys.ENTER) {
                                Gdx.app.log(TAG, "--------> enter pressed");
                                // ENTER hides the keyboard and clears focus. Clearing focus
                                // triggers the focus-lost branch, which restores the default
                                // layout.
                                Gdx.input.setOnscreenKeyboardVisible(false);
                                stage.setKeyboardFocus(null);
                                isKeyboardShow = false;
                            }
                        }
                    }
                    isOnlyFocused = false;
                    return super.handle(event);
                }
            });
        }

        // Only the selected form's actors go on the stage; the other set is added later by
        // showRegistrationFields or showLoginFields.
        if (!isLoginSelected) {
            stage.addActor(nameLabel);
            stage.addActor(nameTextField);
            stage.addActor(usernameLabel);
            stage.addActor(usernameTextField);
            stage.addActor(emailLabel);
            stage.addActor(emailTextField);
            stage.addActor(promocodeLabel);
            stage.addActor(promocodeTextField);
            stage.addActor(passwordLabel);
            stage.addActor(passwordTextField);
        }
    }

    /**
     * Same pattern as the registration form, for the two login fields. Only the password field
     * gets a mobile focus listener, and it lifts the form by two row steps using a gap of 10 *
     * RATIO_1920.
     */
    private void initLoginTextFields() {
        usernameOrEmailTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));
        loginPasswordTextField = new TextField("", skin.get(TextField.TextFieldStyle.class));

        usernameOrEmailLabel = new Label(MainGameActivity.getString("loginOrEmail") + ":", labelStyle);
        loginPasswordLabel = new Label(MainGameActivity.getString("password") + ":", labelStyle);

        GfxUtils.getTextFontHeight(font, "Name:");
        float textFieldVerSpace = GameConstants.RATIO_1920 * 10.0f;

        float textFieldHeight = GameConstants.RATIO_1920 * 60.0f;
        usernameOrEmailTextField.setHeight(textFieldHeight);
        loginPasswordTextField.setHeight(textFieldHeight);

        usernameOrEmailTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);
        loginPasswordTextField.setWidth(panelSize.x - GameConstants.RATIO_1920 * 100.0f);

        loginPasswordTextField.setPasswordMode(true);
        loginPasswordTextField.setPasswordCharacter('*');

        if (GameConstants.IS_MOBILE_PLATFORM) {
            loginPasswordTextField.addListener(new FocusListener() {
                @Override
                public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                    Gdx.app.log(TAG, "---------> passwordTextField.keyboardFocusChanged() focused = " + focused + " | shiftedFocusY = " + shiftedFocusY);
                    initRegistrationButtonsDefaultPositions();
                    initDefaultPositions();

                    if (focused) {
                        isKeyboardShow = true;
                        isOnlyFocused = true;
                        // The step uses the registration passwordTextField's height, which
                        // initRegistrationTextFields set to the same 60 * RATIO_1920 as this
                        // field.
                        float shiftValue = passwordTextField.getHeight() + inputTitleHeight + textFieldVerSpace;
                        shiftFocusY(shiftValue * 2.0f);
                    } else {
                        shiftedFocusY = 0f;
                    }
                }

                @Override
                public boolean handle(Event event) {
                    Gdx.app.log(TAG, "--------> handle() event = " + event + " | isKeyboardShow = " + isKeyboardShow);
                    if (event instanceof InputEvent) {
                        Gdx.app.log(TAG, "---------> event.code = " + ((InputEvent) event).getKeyCode());

                        if (!isOnlyFocused) {
                            if (((InputEvent) event).getKeyCode() == Input.Keys.ENTER) {
                                Gdx.app.log(TAG, "--------> enter pressed");
                                Gdx.input.setOnscreenKeyboardVisible(false);
                                stage.setKeyboardFocus(null);
                                isKeyboardShow = false;
                            }
                        }
                    }
                    isOnlyFocused = false;
                    return super.handle(event);
                }
            });
        }

        // Added only while the login tab is selected; otherwise showLoginFields adds them when the
        // tab switches.
        if (isLoginSelected) {
            stage.addActor(usernameOrEmailLabel);
            stage.addActor(usernameOrEmailTextField);
            stage.addActor(loginPasswordLabel);
            stage.addActor(loginPasswordTextField);
        }
    }

    /**
     * Restores the tabs and panel to their unshifted layout. For example, with RATIO_1920 of 1 and
     * a 1080 px high screen, the tabs sit at y = 1080 - 150 - 60 - 50 = 820. The panel starts at
     * 200 with height 820 - 150 - 50 = 620, so its top meets the tabs' bottom at 820.
     */
    private void initRegistrationButtonsDefaultPositions() {
        registrationPanelButton.setPosition(GameConstants.SCREEN_WIDTH_PX * 0.5f - registrationPanelButton.getWidth(), GameConstants.SCREEN_HEIGHT_PX - topBottomPadding - buttonHeight - GameConstants.RATIO_1920 * 50.0f);
        loginPanelButton.setPosition(registrationPanelButton.getXpos() + registrationPanelButton.getWidth(), registrationPanelButton.getYpos());
        panelSize = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.7f, registrationPanelButton.getYpos() - topBottomPadding - GameConstants.RATIO_1920 * 50.0f);
        // The panel is 70% of the screen width and centred horizontally.
        panelPos = new Vector2(GameConstants.SCREEN_WIDTH_PX * 0.5f - panelSize.x * 0.5f, topBottomPadding + GameConstants.RATIO_1920 * 50.0f);
    }

    /**
     * Stacks both forms top-down inside the panel, whichever is visible, starting 55 * RATIO_1920
     * below the panel top. It reads panelPos and panelSize, so it must follow
     * initRegistrationButtonsDefaultPositions.
     */
    private void initDefaultPositions() {
        float panelBoundLeft = panelPos.x + GameConstants.RATIO_1920 * 50.0f;
        float nameLabelHeight = GfxUtils.getTextFontHeight(font, "Name:");
        float labelVerSpace = GameConstants.RATIO_1920 * 8.0f;

        nameLabel.setPosition(panelBoundLeft, panelPos.y + panelSize.y - GameConstants.RATIO_1920 * 55.0f);
        // Each field sits one label height ("Name:" measured once for all rows) below its label's
        // y, minus its own height.
        nameTextField.setPosition(panelBoundLeft, nameLabel.getY() - nameLabelHeight - nameTextField.getHeight());

        // Each next label sits one field height plus labelVerSpace below the previous field's y.
        usernameLabel.setPosition(panelBoundLeft, nameTextField.getY() - nameTextField.getHeight() - labelVerSpace);
        usernameTextField.setPosition(panelBoundLeft, usernameLabel.getY() - nameLabelHeight - usernameTextField.getHeight());

        emailLabel.setPosition(panelBoundLeft, usernameTextField.getY() - usernameTextField.getHeight() - labelVerSpace);
        emailTextField.setPosition(panelBoundLeft, emailLabel.getY() - nameLabelHeight - emailTextField.getHeight());

        promocodeLabel.setPosition(panelBoundLeft, emailTextField.getY() - emailTextField.getHeight() - labelVerSpace);
        promocodeTextField.setPosition(panelBoundLeft, promocodeLabel.getY() - nameLabelHeight - promocodeTextField.getHeight());

        passwordLabel.setPosition(panelBoundLeft, promocodeTextField.getY() - promocodeTextField.getHeight() - labelVerSpace);
        passwordTextField.setPosition(panelBoundLeft, passwordLabel.getY() - nameLabelHeight - passwordTextField.getHeight());

        //------------------------------------------------------------
        usernameOrEmailLabel.setPosition(panelBoundLeft, panelPos.y + panelSize.y - GameConstants.RATIO_1920 * 55.0f);
        // The login form reuses the same top offset and stacking rules, so its first row lines up
        // with the registration form's first row.
        usernameOrEmailTextField.setPosition(panelBoundLeft, usernameOrEmailLabel.getY() - nameLabelHeight - usernameOrEmailTextField.getHeight());

        loginPasswordLabel.setPosition(panelBoundLeft, usernameOrEmailTextField.getY() - usernameOrEmailTextField.getHeight() - labelVerSpace);
        loginPasswordTextField.setPosition(panelBoundLeft, loginPasswordLabel.getY() - nameLabelHeight - loginPasswordTextField.getHeight());

    }

    /**
     * Moves the tabs, the panel and the visible form by shiftValue relative to where they are now.
     * Repeated calls add up; the bars, title and bottom buttons do not move.
     */
    private void shiftFocusY(float shiftValue) {
        shiftedFocusY = shiftValue;
        registrationPanelButton.setPosition(registrationPanelButton.getXpos(), registrationPanelButton.getYpos() + shiftValue);
        loginPanelButton.setPosition(loginPanelButton.getXpos(), loginPanelButton.getYpos() + shiftValue);
        panelPos.set(panelPos.x, panelPos.y + shiftValue);

        // Only the visible set is moved, so the hidden set stays at its default position until the
        // next reset.
        if (isLoginSelected) {
            usernameOrEmailLabel.setPosition(usernameOrEmailLabel.getX(), usernameOrEmailLabel.getY() + shiftValue);
            usernameOrEmailTextField.setPosition(usernameOrEmailTextField.getX(), usernameOrEmailTextField.getY() + shiftValue);
            loginPasswordLabel.setPosition(loginPasswordLabel.getX(), loginPasswordLabel.getY() + shiftValue);
            loginPasswordTextField.setPosition(loginPasswordTextField.getX(), loginPasswordTextField.getY() + shiftValue);
        } else {
            nameLabel.setPosition(nameLabel.getX(), nameLabel.getY() + shiftValue);
            nameTextField.setPosition(nameTextField.getX(), nameTextField.getY() + shiftValue);
            usernameLabel.setPosition(usernameLabel.getX(), usernameLabel.getY() + shiftValue);
            usernameTextField.setPosition(usernameTextField.getX(), usernameTextField.getY() + shiftValue);
            emailLabel.setPosition(emailLabel.getX(), emailLabel.getY() + shiftValue);
            emailTextField.setPosition(emailTextField.getX(), emailTextField.getY() + shiftValue);
            promocodeLabel.setPosition(promocodeLabel.getX(), promocodeLabel.getY() + shiftValue);
            promocodeTextField.setPosition(promocodeTextField.getX(), promocodeTextField.getY() + shiftValue);
            passwordLabel.setPosition(passwordLabel.getX(), passwordLabel.getY() + shiftValue);
            passwordTextField.setPosition(passwordTextField.getX(), passwordTextField.getY() + shiftValue);
        }
    }

    /**
     * Queues removal of every form actor, then stage.clear() removes every actor on the stage
     * taken from MainGameActivity at once, not only this screen's fields.
     */
    private void removeActors() {
        Gdx.app.log(TAG, "--------> removeActors()");
        nameLabel.addAction(Actions.removeActor());
        nameTextField.addAction(Actions.removeActor());
        usernameLabel.addAction(Actions.removeActor());
        usernameTextField.addAction(Actions.removeActor());
        emailLabel.addAction(Actions.removeActor());
        emailTextField.addAction(Actions.removeActor());
        passwordLabel.addAction(Actions.removeActor());
        passwordTextField.addAction(Actions.removeActor());
        promocodeLabel.addAction(Actions.removeActor());
        promocodeTextField.addAction(Actions.removeActor());

        usernameOrEmailLabel.addAction(Actions.removeActor());
        usernameOrEmailTextField.addAction(Actions.removeActor());
        loginPasswordLabel.addAction(Actions.removeActor());
        loginPasswordTextField.addAction(Actions.removeActor());

        stage.clear();
    }

    /**
     * Switches to the login form: the registration actors are queued for removal on the next
     * stage.act, and the login actors are added at once.
     */
    private void showLoginFields() {
        Gdx.app.log(TAG, "--------> showLoginFields()");
        isLoginSelected = true;

        //registration actors
        nameLabel.addAction(Actions.removeActor());
        nameTextField.addAction(Actions.removeActor());
        usernameLabel.addAction(Actions.removeActor());
        usernameTextField.addAction(Actions.removeActor());
        emailLabel.addAction(Actions.removeActor());
        emailTextField.addAction(Actions.removeActor());
        promocodeLabel.addAction(Actions.removeActor());
        promocodeTextField.addAction(Actions.removeActor());
        passwordLabel.addAction(Actions.removeActor());
        passwordTextField.addAction(Actions.removeActor());

        //add actors
        stage.addActor(usernameOrEmailLabel);
        stage.addActor(usernameOrEmailTextField);
        stage.addActor(loginPasswordLabel);
        stage.addActor(loginPasswordTextField);
    }
    /**
     * Mirror of showLoginFields: the login actors are queued for removal and the registration
     * actors are added.
     */
    private void showRegistrationFields() {
        Gdx.app.log(TAG, "--------> showRegistrationFields()");
        isLoginSelected = false;

        //login actors
        usernameOrEmailLabel.addAction(Actions.removeActor());
        usernameOrEmailTextField.addAction(Actions.removeActor());
        loginPasswordLabel.addAction(Actions.removeActor());
        loginPasswordTextField.addAction(Actions.removeActor());

        //add actors
        stage.addActor(nameLabel);
        stage.addActor(nameTextField);
        stage.addActor(usernameLabel);
        stage.addActor(usernameTextField);
        stage.addActor(emailLabel);
        stage.addActor(emailTextField);
        stage.addActor(promocodeLabel);
        stage.addActor(promocodeTextField);
        stage.addActor(passwordLabel);
        stage.addActor(passwordTextField);
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast. For example,
     * "ab" is not empty but has length 2 < 3, so it fails with the "shorter" message.
     */
    public boolean checkRegName() {
        String checkName = nameTextField.getText();
        if (TextUtils.isEmpty(checkName)) {
            MainGameActivity.sendErrorToastMessage("Name field cannot be empty!");
            return false;
        } else if (checkName.length() < 3) {
            MainGameActivity.sendErrorToastMessage("Name cannot be shorter than 3 symbols!");
            return false;
        } else if (checkName.length() > 30) {
            MainGameActivity.sendErrorToastMessage("Name cannot be longer than 30 symbols!");
            return false;
        }
        return true;
    }
    /**
     * Same 3 to 30 character bounds as the name, each failure reported with its own toast.
     */
    public boolean checkRegUsername() {
        String checkUsername = usernameTextField.getText();
        if (TextUtils.isEmpty(checkUsername)) {
            MainGameActivity.sendErrorToastMessage("Username field cannot be empty!");
            return false;
        } else if (checkUsername.length() < 3) {
            MainGameActivity.sendErrorToastMessage("Username cannot be shorter than 3 symbols!");
            return false;
        } else if (checkUsername.length() > 30) {
            MainGameActivity.sendErrorToastMessage("Username cannot be longer than 30 symbols!");
            return false;
        }
        return true;
    }
    /**
     * The pattern is checked before the length, so a 200-character address that matches the
     * pattern still fails on the 150 limit.
     */
    public boolean checkRegEmail() {
        String checkEmail = emailTextField.getText();
        if (TextUtils.isEmpty(checkEmail)) {
            MainGameActivity.sendErrorToastMessage("E-mail field cannot be empty!");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(checkEmail).matches()) {
            MainGameActivity.sendErrorToastMessage("E-mail address '" + checkEmail + "' is invalid! ");
            return false;
        } else if (checkEmail.length() > 150) {
            MainGameActivity.sendErrorToastMessage("E-mail cannot be longer than 150 symbols!");
            return false;
        }
        return true;
    }
    /**
     * Accepts 3 to 90 characters.
     */
    public boolean checkRegPassword() {
        String checkPassword = passwordTextField.getText();
        if (TextUtils.isEmpty(checkPassword)) {
            MainGameActivity.sendErrorToastMessage("Password field cannot be empty!");
            return false;
        } else if (checkPassword.length() < 3) {
            MainGameActivity.sendErrorToastMessage("Password cannot be shorter than 3 symbols!");
            return false;
        } else if (checkPassword.length() > 90) {
            MainGameActivity.sendErrorToastMessage("Password cannot be longer than 90 symbols!");
            return false;
        }
        return true;
    }

    /**
     * Login accepts any non-empty value up to 150 characters, the registration email limit, with
     * no minimum. A password is accepted up to 90 characters.
     */
    public boolean checkLoginUsername() {
        String checkUsername = usernameOrEmailTextField.getText();
        if (TextUtils.isEmpty(checkUsername)) {
            MainGameActivity.sendErrorToastMessage("Username field cannot be empty!");
            return false;
        } else if (checkUsername.length() > 150) {
            MainGameActivity.sendErrorToastMessage("Username cannot be longer than 150 symbols!");
            return false;
        }
        return true;
    }
    public boolean checkLoginPassword() {
        String checkPassword = loginPasswordTextField.getText();
        if (TextUtils.isEmpty(checkPassword)) {
            MainGameActivity.sendErrorToastMessage("Password field cannot be empty!");
            return false;
        } else if (checkPassword.length() > 90) {
            MainGameActivity.sendErrorToastMessage("Password cannot be longer than 90 symbols!");
            return false;
        }
        return true;
    }

    /**
     * The && chain short-circuits, so only the first failing check shows a toast. The promo code
     * is not checked and is sent as entered, along with the device id.
     */
    public void makeRegistration() {
        if (checkRegName() && checkRegUsername() && checkRegEmail() && checkRegPassword()) {
            // The wheel is shown before the request is sent; the sign-up observer hides it on
            // either a reply or an error.
            loadingWheelReg.setShow(true);
            SignUpDto signUpDto = new SignUpDto(nameTextField.getText(), usernameTextField.getText(), emailTextField.getText(), passwordTextField.getText(), promocodeTextField.getText(), GameConstants.ANDROID_DEVICE_ID);
            authController.signUpUser(signUpDto);
        }
    }
    /**
     * Shows the login wheel and sends the credentials only if both login checks pass; the sign-in
     * observer hides the wheel.
     */
    public void makeLogin() {
        if (checkLoginUsername() && checkLoginPassword()) {
            loadingWheelLogin.setShow(true);
            authController.signinUser(usernameOrEmailTextField.getText(), loginPasswordTextField.getText());
        }
    }
    /**
     * Clears the stage before switching. The profile screen is loaded and shown before this screen
     * is disposed.
     */
    public void openProfileScreen() {
        removeActors();
        ScreenManager.getInstance().loadProfileScreen(null);
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
        ScreenManager.getInstance().disposeScreen(ScreenEnum.SIGNING_SCREEN);
    }

    /**
     * Only logs; it returns false, so key presses are never consumed here.
     */
    @Override
    public boolean keyDown(int keycode) {
        Gdx.app.log(TAG, "--------> keyDown keycode = " + keycode);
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

    /**
     * Always returns true, so touches that reach this processor are consumed. Tab touches switch
     * the form at once on touch-down, while action buttons only remember the hit and act in
     * touchUp.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // libGDX touch y grows downward, while the buttons are laid out with y growing upward, so
        // y is flipped against the screen height.
        Vector2 touch = new Vector2(screenX, GameConstants.SCREEN_HEIGHT_PX - screenY);
        if (prevTouches[0] == null)
            prevTouches[0] = new Vector2(screenX, screenY);
        else
            prevTouches[0].set(screenX, screenY);

        // Priority: the back button first, then the visible action button, then the two tabs.
        if (backButton.checkTouch(touch))
            touchedButton = backButton;
        else if (isLoginSelected && loginButton.checkTouch(touch))
            touchedButton = loginButton;
        else if (!isLoginSelected && registerButton.checkTouch(touch)) {
            touchedButton = registerButton;
        }
        else if (registrationPanelButton.checkTouch(touch)) {
            // Unchecks the other tab; the flag is set here as well as inside
            // showRegistrationFields.
            loginPanelButton.setChecked(false);
            showRegistrationFields();
            isLoginSelected = false;
            return true;
        } else if (loginPanelButton.checkTouch(touch)) {
            registrationPanelButton.setChecked(false);
            showLoginFields();
            isLoginSelected = true;
        }

        return true;
    }

    /**
     * Runs the action of the button remembered in touchDown, matched by its name, or otherwise
     * ends a pending tab touch. It also resets the drag state for the next gesture.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Zeroes the stored start point rather than clearing it; the next touchDown overwrites it.
        if (prevTouches[0] != null)
            prevTouches[0].set(0, 0);

        if (touchedButton != null) {
            // Back clears the stage and returns to the main menu with ads hidden.
            if (touchedButton.getName().equals(backButton.getName())) {
                removeActors();
                ScreenManager.getInstance().showScreen(ScreenEnum.MAIN_MENU);
                MainGameActivity.showAds(false);
            } else if (touchedButton.getName().equals(loginButton.getName())) {
                makeLogin();
            }
            else if (touchedButton.getName().equals(registerButton.getName())) {
                makeRegistration();
            }

            // The touch is ended and cleared after the action, so a later touch-up without a new
            // touch-down does nothing.
            touchedButton.endTouch();
            touchedButton = null;
        } else if (registrationPanelButton.getIsTouched()) {
            registrationPanelButton.endTouch();
            Gdx.app.log(TAG, "------------> registrationButton.touched");
        } else if (loginPanelButton.getIsTouched()) {
            loginPanelButton.endTouch();
        }

        // Resets the drag total so the next drag measures from zero.
        movedDy = 0;
        return true;
    }

    /**
     * Scrolls the form by the change in drag distance since the previous event, using the start
     * point from touchDown.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (prevTouches[0] == null) {
            prevTouches[0] = new Vector2(screenX, screenY);
        }
        // Total drag distance since touch-down in screen coordinates. For example, a drag from y
        // 500 to 520 gives dy = 20, so the form shifts by -(20 - 0) = -20. A move on to 530 then
        // shifts it by -(30 - 20) = -10.
        float dy = screenY - prevTouches[0].y;

        // scroll the form by the drag delta since the last event while the keyboard is open
        if (isScrollable)
            shiftFocusY((dy - movedDy) * -1.0f);
        // Updated even when scrolling is off, so enabling it mid-drag does not jump by the whole
        // distance dragged so far.
        movedDy = dy;
        return true;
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
}
