/*
 * An Android screen where a player either registers a new multiplayer account or signs in to an
 * existing one. Two panels share one action button, and isLoginPanelSelected decides whether a
 * click runs makeLogin or makeRegistration. Each check method shows an error toast and returns
 * false on bad input. When all checks pass, the loading wheel is shown and AuthController is
 * called. Its two subjects, subscribed in initSubscribers, hide the wheel and pass the response to
 * checkAuth. On success checkAuth stores the token, queues the profile screen on the libGDX thread
 * and closes this activity.
 */
package com.zalmemex.turnbased.warsteps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SignUpDto;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.Patterns;
import com.zalmemex.turnbased.warsteps.utils.ScreenEnum;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;
import com.zalmemex.turnbased.warsteps.utils.TextUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class ActivityRegistration extends AppCompatActivity {

    /**
     * Class.toString() adds a "class " prefix to the fully qualified name, so log lines are tagged
     * with that whole string.
     */
    private static final String TAG = ActivityRegistration.class.toString();

    ConstraintLayout regLoginLayout;

    TextView    screenTitleTextView,
                nicknameTextView,
                loginTextView,
                emailTextView,
                promocodeTextView,
                regPasswordTextView,
                emailOrLoginTextView,
                loginPasswordTextView,
                agreementTextView;

    CheckBox    agreementCheckbox;

    EditText    nameEditText,
                loginEditText,
                emailEditText,
                promocodeEditText,
                regPasswordEditText,
                loginOrEmailEditText,
                loginPasswordEditText;

    Button      backButton,
                regSwitchButton,
                loginSwitchButton,
                regLoginButton;

    LinearLayout regLayout,
                loginLayout;
    /**
     * Holds this activity so the click lambdas and checkAuth can call finish(); it is set in
     * onCreate before any listener can fire.
     */
    Activity activity;
    AuthController authController;
    NestedScrollView nestedScrolLView;
    ProgressBar loadingWheel;
    /**
     * Shared by all five focus listeners and overwritten on each focus gain; it holds only the
     * last scroll offset computed, in pixels.
     */
    int diff = 0;

    /**
     * An InputFilter that rejects a whole inserted chunk if any character in it is outside ASCII
     * letters, digits and space. Returning "" drops the chunk and returning null keeps it, so
     * pasting "ab!" inserts nothing while "ab c" is accepted.
     */
    public static InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String checkString = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 0123456789";
            for (int i=start; i<end; i++) {
                if (!checkString.contains(""+source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * False shows the registration panel and true shows the login panel; the shared action button
     * and both switch methods read or set it.
     */
    boolean isLoginPanelSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_registration);

        // With transient-by-swipe behaviour, a swipe from the edge shows the hidden system bars
        // only briefly before they hide again.
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Fullscreen, hidden navigation and immersive-sticky flags keep the form edge to edge, and
        // LAYOUT_STABLE stops the layout from jumping when the bars appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Created before initSubscribers subscribes to its subjects and before any button can
        // trigger a sign-in or sign-up request.
        authController = new AuthController();

        screenTitleTextView = (TextView)findViewById(R.id.screen_title_text_view);
        nameEditText = (EditText)findViewById(R.id.name_edit_text);
        loginEditText = (EditText)findViewById(R.id.login_edit_text);
        emailEditText = (EditText)findViewById(R.id.email_edit_text);
        promocodeEditText = (EditText)findViewById(R.id.promocode_edit_text);
        regPasswordEditText = (EditText)findViewById(R.id.password_edit_text);
        loginOrEmailEditText = (EditText)findViewById(R.id.email_or_login_edit_text);
        loginPasswordEditText = (EditText)findViewById(R.id.password_signin_edit_text);
        backButton = (Button)findViewById(R.id.back_button);
        regSwitchButton = (Button)findViewById(R.id.reg_switch_button);
        loginSwitchButton = (Button)findViewById(R.id.login_switch_button);
        regLayout = (LinearLayout) findViewById(R.id.reg_layout);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        nestedScrolLView = (NestedScrollView) findViewById(R.id.scroll_view);

        nicknameTextView = (TextView)findViewById(R.id.nickname_text_view);
        loginTextView = (TextView)findViewById(R.id.login_text_view);
        emailTextView = (TextView)findViewById(R.id.email_text_view);
        promocodeTextView = (TextView)findViewById(R.id.promocode_text_view);
        regPasswordTextView = (TextView)findViewById(R.id.reg_password_text_view);
        emailOrLoginTextView = (TextView)findViewById(R.id.email_or_login_text_view);
        loginPasswordTextView = (TextView)findViewById(R.id.login_password_text_view);
        regLoginButton = (Button)findViewById(R.id.register_button);

        regLoginLayout = (ConstraintLayout)findViewById(R.id.register_button_layout);

        loadingWheel = (ProgressBar)findViewById(R.id.loading_wheel);

        agreementCheckbox = (CheckBox)findViewById(R.id.agreement_checkbox);
        agreementTextView = (TextView)findViewById(R.id.agreement_textview);

        // The localized agreement template is filled with two links, a terms page and a privacy
        // page. Both come from the Russian pair when GameConstants.LANG is "ru" and from the
        // English pair for any other language.
        String agreementText = GameConstants.LANG.equals("ru") ?
                MainGameActivity.formatString("userAgreement", "https://company.example/ru/termsofuse.html", "https://company.example/ru/privacypolicy.html") :
                MainGameActivity.formatString("userAgreement", "https://company.example/en/termsofuse.html", "https://company.example/en/privacypolicy.html");

        // Legacy HTML mode turns the anchor tags in the template into clickable spans;
        // LinkMovementMethod on the next line is what lets taps on those spans open the links.
        agreementTextView.setText(HtmlCompat.fromHtml(agreementText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //set locales
        screenTitleTextView.setText(MainGameActivity.getString("loginToMultiplayer"));
        // Labels come from MainGameActivity's string lookup by key, not from Android resources, so
        // they follow the game's own language setting.
        regSwitchButton.setText(MainGameActivity.getString("registration"));
        loginSwitchButton.setText(MainGameActivity.getString("login"));
        nicknameTextView.setText(MainGameActivity.getString("nickname") + ":");
        loginTextView.setText(MainGameActivity.getString("login") + ":");
        emailTextView.setText(MainGameActivity.getString("email") + ":");
        regPasswordTextView.setText(MainGameActivity.getString("password") + ":");
        emailOrLoginTextView.setText(MainGameActivity.getString("loginOrEmail") + ":");
        loginPasswordTextView.setText(MainGameActivity.getString("password") + ":");
        promocodeTextView.setText(MainGameActivity.getString("promoCodeTitle"));
        backButton.setText(MainGameActivity.getString("buttonBack"));
        regLoginButton.setText(MainGameActivity.getString("register"));

        // strips disallowed characters from the name and keeps the cursor in place
        nameEditText.addTextChangedListener(new TextWatcher() {
            // Allowed characters are ASCII letters, digits and space, the same set as the static
            // filter above.
            private boolean isAllowed(char c) {
                return "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ 0123456789".contains("" + c);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The whole text is rebuilt on every change, so pasted and typed characters are
            // handled the same way. For example, with "ab#c" and the cursor at 4, the '#' at index
            // 2 is dropped. The cursor moves back to 3 and the field becomes "abc".
            @Override
            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                int currentLength = currentText.length();
                int currentCursorPosition = nameEditText.getSelectionStart();
                final int originalCursorPosition = currentCursorPosition;

                StringBuilder sb = new StringBuilder();
                boolean wasFiltered = false;

                for(int i = 0; i < currentLength; i++) {
                    char currentChar = currentText.charAt(i);
                    if(isAllowed(currentChar)) {
                        sb.append(currentChar);
                    } else {
                        wasFiltered = true;
                        // Only removed characters before the original cursor shift it left;
                        // removals after it leave the cursor where it was.
                        if(i < originalCursorPosition) {
                            currentCursorPosition--;
                        }
                    }
                }

                if(wasFiltered) {
                    String filtered = sb.toString();
                    // Clamping keeps the selection inside 0..filtered.length(), because
                    // setSelection throws for a position outside the text.
                    int newCursorPositionClamped = Math.max(0, Math.min(currentCursorPosition, filtered.length()));
                    // setText triggers this watcher again, but the second pass finds nothing to
                    // remove and leaves wasFiltered false, so the recursion stops after one round.
                    nameEditText.setText(filtered);
                    nameEditText.setSelection(newCursorPositionClamped);
                }
            }
        });

        activity = this;

        // Back closes only this activity; onDestroy then hides the multiplayer loading wheel shown
        // by the game.
        backButton.setOnClickListener( v -> {
                activity.finish();
        });

        regSwitchButton.setOnClickListener(e -> {
            openRegLayout();
        });

        loginSwitchButton.setOnClickListener(e -> {
            openLoginLayout();
        });

        // One button serves both panels, and the panel flag at click time picks the action. Its
        // text is switched to "register" or "signIn" by the open methods.
        regLoginButton.setOnClickListener(l ->{

            Gdx.app.log(TAG, "---------> regLoginLayout.clicked | isLoginPanelSelected = " + isLoginPanelSelected);

            if(isLoginPanelSelected) {
                makeLogin();
            } else {
                makeRegistration();
            }

        });

        // When a field gains focus, the scroll view is scrolled by the field's distance from the
        // current scroll position plus the switch button height minus a scaled 25. That brings the
        // field near the top, above the keyboard.
        loginEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedOn) {

                if (isFocusedOn) {

                    Gdx.app.log(TAG, "---------> loginEditText.getY() = " + loginEditText.getY() + " | loginEditText.getTranslationY() = " + loginEditText.getTranslationY());

                    Gdx.app.log(TAG, "---------> regSwitchButton.getY() = " + regSwitchButton.getY() + " | loginEditText.getTranslationY() = " + regSwitchButton.getTranslationY());

                    Gdx.app.log(TAG, "---------> nestedScrolLView.getScrollY() = " + nestedScrolLView.getScrollY());

                    // For example, with getY 400, scrollY 100, button height 120 and 25 *
                    // RATIO_1920 coming to 25, diff = round(400 - 100 + 95) = 395 pixels scrolled
                    // down.
                    diff = Math.round( loginEditText.getY() - nestedScrolLView.getScrollY() + (regSwitchButton.getHeight() - 25 * GameConstants.RATIO_1920) );

                    Gdx.app.log(TAG, "---------> diff = " + diff);

                    nestedScrolLView.smoothScrollBy(0, diff);
                }
            }
        });

        // Same scroll formula as the login field, applied to the email field.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedOn) {

                if (isFocusedOn) {
                    diff = Math.round( emailEditText.getY() - nestedScrolLView.getScrollY() + (regSwitchButton.getHeight() - 25 * GameConstants.RATIO_1920)  );

                    Gdx.app.log(TAG, "---------> diff = " + diff);

                    nestedScrolLView.smoothScrollBy(0, diff);
                }
            }
        });

        // Same scroll formula, applied to the promo code field.
        promocodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedOn) {

                if (isFocusedOn) {
                    diff = Math.round( promocodeEditText.getY() - nestedScrolLView.getScrollY() + (regSwitchButton.getHeight() - 25 * GameConstants.RATIO_1920)  );

                    Gdx.app.log(TAG, "---------> diff = " + diff);

                    nestedScrolLView.smoothScrollBy(0, diff);
                }
            }
        });

        // Same scroll formula, applied to the registration password field.
        regPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedOn) {

                if (isFocusedOn) {
                    diff = Math.round( regPasswordEditText.getY() - nestedScrolLView.getScrollY() + (regSwitchButton.getHeight() - 25 * GameConstants.RATIO_1920)  );

                    Gdx.app.log(TAG, "---------> diff = " + diff);

                    nestedScrolLView.smoothScrollBy(0, diff);
                }
            }
        });

        // Same scroll formula, applied to the login password field; loginOrEmailEditText has no
        // such listener.
        loginPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusedOn) {

                if (isFocusedOn) {
                    diff = Math.round( loginPasswordEditText.getY() - nestedScrolLView.getScrollY() + (regSwitchButton.getHeight() - 25 * GameConstants.RATIO_1920)  );

                    Gdx.app.log(TAG, "---------> diff = " + diff);

                    nestedScrolLView.smoothScrollBy(0, diff);
                }
            }
        });

        // The keyboard's Done key on the last field of each panel submits that panel directly.
        // Returning true consumes the action; other action ids fall through to default handling.
        regPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    makeRegistration();
                    return true;
                }
                return false;
            }
        });

        loginPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    makeLogin();
                    return true;
                }
                return false;
            }
        });

        // Registration is the default panel and is opened first. initSubscribers must run before
        // the user can submit, so that responses have an observer.
        openRegLayout();
        initSubscribers();

        // Reads the libGDX preferences store, so it relies on Gdx.app already being set when this
        // activity opens.
        Preferences preferences = Gdx.app.getPreferences("MyPreferences");
        String lastLogin = preferences.getString("lastLogin", null);

        Gdx.app.log(TAG, "--------> (activityRegistration) lastLogin = " + lastLogin);

        // A remembered login prefills the identifier field and switches to the login panel; with
        // no stored value the registration panel stays open.
        if(lastLogin != null) {
            loginOrEmailEditText.setText(lastLogin);
            openLoginLayout();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every close of this screen, whether by Back, by a successful auth in checkAuth
        // or by the system.
        ScreenManager.getInstance().hideMultiplayerTypeLoadingWheel();
    }

    /**
     * Switches the flag, panel visibility and button text together. The selected tab gets
     * reg_block_bg and the other gets the lighter colour.
     */
    private void openRegLayout() {
        isLoginPanelSelected = false;

        regSwitchButton.setBackgroundColor(getResources().getColor(R.color.reg_block_bg));
        loginSwitchButton.setBackgroundColor(getResources().getColor(R.color.reg_block_bg_light));
        regLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        regLoginButton.setText( MainGameActivity.getString("register") );
    }

    /**
     * Mirror of openRegLayout for the login panel; the button text becomes "signIn".
     */
    private void openLoginLayout() {
        isLoginPanelSelected = true;

        regSwitchButton.setBackgroundColor(getResources().getColor(R.color.reg_block_bg_light));
        loginSwitchButton.setBackgroundColor(getResources().getColor(R.color.reg_block_bg));
        regLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        regLoginButton.setText( MainGameActivity.getString("signIn") );
    }

    /**
     * Sign-in and sign-up replies flow through separate subjects but are handled the same way.
     * Each hides the loading wheel and passes the response to checkAuth.
     */
    public void initSubscribers() {
        authController.getSiginSubject().subscribe(new Observer<MyResponse<JwtResponseModel, ErrorApi>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyResponse<JwtResponseModel, ErrorApi> jwtResponse) {

                Gdx.app.log(TAG, "----------> getSiginSubject().subscribe.onNext()");
                loadingWheel.setVisibility(View.GONE);
                checkAuth(jwtResponse);

            }

            @Override
            public void onError(Throwable e) {
                Gdx.app.error(TAG, "--------------> onError() e = " + e.getMessage());
                // A stream error only logs and hides the wheel; no message is shown to the user,
                // and the form stays open for another try.
                loadingWheel.setVisibility(View.GONE);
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
                loadingWheel.setVisibility(View.GONE);
                checkAuth(jwtResponse);

            }

            @Override
            public void onError(Throwable e) {
                Gdx.app.error(TAG, "--------------> onError() e = " + e.getMessage());
                loadingWheel.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * A response with a result counts as success even if an error is also set, because result is
     * checked first. An error with no result shows the server's message as a toast and keeps the
     * screen open. A null response, or one with neither field, is only logged.
     */
    public void checkAuth(MyResponse<JwtResponseModel, ErrorApi> jwtResponse) {

        if ( jwtResponse != null ){

            Gdx.app.log(TAG, "----------> jwtResponse is ok");

            if ( jwtResponse.getResult() != null ){
                Gdx.app.log(TAG, "----------> jwtResponse.getResult() is ok");

                String expired = jwtResponse.getResult().getExpireDate();
                // The token is saved before the profile screen is queued, so the profile load can
                // find it.
                authController.saveJwtToken(jwtResponse.getResult());

                // postRunnable runs openProfileScreen on the libGDX render thread on a later
                // frame, after finish() below has already been requested.
                Gdx.app.postRunnable(this::openProfileScreen);
                activity.finish();

                Gdx.app.log(TAG, "--------> expired = " + expired);

            }
            else if ( jwtResponse.getError() != null ) {

                Gdx.app.error(TAG, "--------> jwtResponse.getError() code = " + jwtResponse.getError().getCode() + " | message = " + jwtResponse.getError().getMessage());
                MainGameActivity.sendErrorToastMessage(jwtResponse.getError().getMessage());

            } else {
                Gdx.app.error(TAG, "--------> jwtResponse unknown error!");
            }

        } else {
            Gdx.app.error(TAG, "---------> jwtResponse is null !");
        }
    }

    /**
     * Accepts a name of 3 to 30 characters; the watcher on this field has already removed any
     * character other than letters, digits and space.
     */
    public boolean checkRegName() {

        String name = nameEditText.getText().toString();

        if (TextUtils.isEmpty(name)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("nameFieldEmpty"));
            return false;
        }

        if (name.length() < 3) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("nameFieldShort"));
            return false;
        }

        if (name.length() > 30) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("nameFieldLong"));
            return false;
        }

        return true;

    }

    /**
     * Login name rules match the display name: non-empty, 3 to 30 characters, with no character
     * filtering on this field.
     */
    public boolean checkRegUsername() {

        String username = loginEditText.getText().toString();

        if (TextUtils.isEmpty(username)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("loginFieldEmpty"));
            return false;
        }

        if (username.length() < 3) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("loginFieldShort"));
            return false;
        }

        if (username.length() > 30) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("loginFieldLong"));
            return false;
        }

        return true;

    }

    public boolean checkRegEmail() {

        String userEmail = emailEditText.getText().toString();

        if (TextUtils.isEmpty(userEmail)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("emailFieldEmpty"));
            return false;
        }

        // The pattern is tested before the 150-character cap, so an overlong but malformed address
        // reports the invalid-format message, which includes the typed text.
        if ( !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches() ) {
            MainGameActivity.sendErrorToastMessage( MainGameActivity.formatString("emailFieldInvalid", userEmail) );
            return false;
        }

        if (userEmail.length() > 150) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("emailFieldLong"));
            return false;
        }

        return true;

    }

    /**
     * Registration passwords must be 3 to 90 characters long.
     */
    public boolean checkRegPassword() {

        String password = regPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(password)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("passwordFieldEmpty"));
            return false;
        }

        if (password.length() < 3) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("passwordFieldShort"));
            return false;
        }

        if (password.length() > 90) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("passwordFieldLong"));
            return false;
        }

        return true;

    }

    /**
     * Hides the keyboard only on failure; on success makeRegistration hides it after sending the
     * request.
     */
    public boolean isAgreementChecked() {

        if ( agreementCheckbox.isChecked() ) {
           return true;
        }

        MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("errorUserAgreement"));

        hideKeyboard();

        return false;

    }


    /**
     * Login accepts a username or an email with no minimum length. The 150-character cap, matching
     * the registration email limit, applies to both.
     */
    public boolean checkLoginUsername() {

        String usernameOrEmail = loginOrEmailEditText.getText().toString();

        if (TextUtils.isEmpty(usernameOrEmail)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("loginFieldEmpty"));
            return false;
        }

        if (usernameOrEmail.length() > 150) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("loginFieldLong"));
            return false;
        }

        return true;

    }

    /**
     * Unlike registration, login sets no minimum password length, only the 90-character cap.
     */
    public boolean checkLoginPassword() {

        String password = loginPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(password)) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("passwordFieldEmpty"));
            return false;
        }

        if (password.length() > 90) {
            MainGameActivity.sendErrorToastMessage(MainGameActivity.getString("passwordFieldLong"));
            return false;
        }

        return true;

    }

    public void makeRegistration() {

        // checks stop at the first failing field
        if ( checkRegName() && checkRegUsername() && checkRegEmail() && checkRegPassword() && isAgreementChecked() ){

            // Shown before the request and hidden by either subscriber callback, onNext or
            // onError.
            loadingWheel.setVisibility(View.VISIBLE);

            // The promo code is sent as typed, even when empty, along with the stored device id.
            SignUpDto signUpModel = new SignUpDto(
                    nameEditText.getText().toString(),
                    loginEditText.getText().toString(),
                    emailEditText.getText().toString(),
                    regPasswordEditText.getText().toString(),
                    promocodeEditText.getText().toString(),
                    GameConstants.ANDROID_DEVICE_ID
            );

            authController.signUpUser(signUpModel);
            hideKeyboard();
        }
    }

    /**
     * Both login checks must pass, username first, before the wheel is shown and the request is
     * sent.
     */
    public void makeLogin() {

        if ( checkLoginUsername() && checkLoginPassword() ){

            loadingWheel.setVisibility(View.VISIBLE);

            authController.signinUser( loginOrEmailEditText.getText().toString(), loginPasswordEditText.getText().toString() );
            hideKeyboard();
        }
    }

    private void hideKeyboard(){

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Any view's window token refers to this activity's single window, so the registration
        // password field's token hides the keyboard for the login panel too.
        inputManager.hideSoftInputFromWindow(regPasswordEditText.getWindowToken(), 0);       //hide the keyboard
    }

    /**
     * Runs on the libGDX thread through postRunnable in checkAuth; the profile screen is loaded
     * with a null argument before it is shown.
     */
    public void openProfileScreen() {
        Gdx.app.log(TAG, "-------> openProfileScreen()");

        ScreenManager.getInstance().loadProfileScreen(null);
        ScreenManager.getInstance().showScreen(ScreenEnum.PROFILE_SCREEN);
    }

}
