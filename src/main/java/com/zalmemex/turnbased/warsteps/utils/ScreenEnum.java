/*
 * Acts as a factory of game screens: each constant overrides getScreen to build a new screen from
 * positional Object arguments, casting each one to the type its constructor needs. Callers must
 * pass arguments in the exact order and boxed types each constant expects. A wrong type throws
 * ClassCastException, and a missing index throws ArrayIndexOutOfBoundsException. Several constants
 * take a ScreenEnum to open afterwards, which lets one screen chain to the next.
 */
package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.Gdx;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameScreens.ArmySelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LevelScreenMultiplayer;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingAdvert;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingLevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.MainMenuScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.MapSelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothMainScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothParamScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BoxFortune.BoxFortuneScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.InviteFriendsScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.LeadersBoardScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTeamScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.MultiplayerTypeScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionAwaitScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionCreateScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.SessionCreate.SessionPreconnectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.WebSessionSelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.WebSessionSelectScreenExtended;
import com.zalmemex.turnbased.warsteps.GameScreens.SelectTeamScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.SkinSelectScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.TestSocketScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.profile.ProfileScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.registration.SigningScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.shop.ShopScreen;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralCode;
import com.zalmemex.turnbased.warsteps.api.models.user.SoldierInfoModel;

import de.eskalon.commons.screen.ManagedScreen;

import java.util.ArrayList;

/**
 * Every constant must override getScreen, so adding a screen means adding a constant with its own
 * argument unpacking.
 */
public enum ScreenEnum {
    LOADING_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new LoadingScreen();
        }
    },
    LOADING_LEVEL_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // Both arguments are required, in the order play type, then session.
            return new LoadingLevelScreen((GameConstants.PlayScreenType) params[0], (SessionModel) params[1]);
        }
    },
    LOADING_MENU_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            LoadingLevelScreen loadingMenuScreen = new LoadingLevelScreen();
            Gdx.app.log("ScreenEnum", "-----------> LOADING_MENU_SCREEN = " + params.length);
            // The next-screen argument is optional: getScreen() and getScreen((Object) null) both
            // give a loading screen with no follow-up, while getScreen(MAIN_MENU) sets MAIN_MENU
            // as the next screen.
            if (params.length > 0) {
                if (params[0] != null) {
                    loadingMenuScreen.setOpenNextScreen((ScreenEnum) params[0]);
                }
            }
            return loadingMenuScreen;
        }
    },
    SELECT_TEAM_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new SelectTeamScreen();
        }
    },
    LOADING_ADVERT_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // The cast unboxes params[0], so it must be an Integer. A Long throws
            // ClassCastException, and null throws NullPointerException.
            int modalDialogNumber = (int) params[0];
            return new LoadingAdvert(modalDialogNumber);
        }
    },
    MAIN_MENU {
        public ManagedScreen getScreen(Object... params) {
            // params[0] is read unconditionally, so at least one argument is required; only the
            // second (next screen) is optional.
            MainMenuScreen mainMenuScreen = new MainMenuScreen((String) params[0]);
            Gdx.app.log("ScreenEnum", "----------> getScreen MAIN_MENU params.length = " +  params.length);
            if (params.length > 1) {
                if (params[1] != null) {
                    mainMenuScreen.setOpenNextScreen((ScreenEnum) params[1]);
                }
            }
            return mainMenuScreen;
        }
    },
    LEVEL_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // String.valueOf accepts any argument, so 3 becomes "3"; a null argument becomes the
            // text "null" rather than failing.
            String level = String.valueOf(params[0]);
            return new LevelScreen(level);
        }
    },
    MULTIPLAYER_LEVEL_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new LevelScreenMultiplayer((GameConstants.PlayScreenType) params[0], (SessionModel) params[1]);
        }
    },
    MAP_SELECT_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            MapSelectScreen mapSelectScreen = new MapSelectScreen((GameConstants.PlayScreenType) params[0],
                    (String) params[1]);
            // Index 2 is read without a length check, so callers must pass three arguments and
            // give null explicitly to leave the modal flag at the screen's default.
            if (params[2] != null) {
                mapSelectScreen.setShowModalMultiplayerAdvert((Boolean) params[2]);
            }

            return mapSelectScreen;
        }
    },
    ARMY_SELECT_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            String level = String.valueOf(params[0]);
            // The primitive casts need boxed Float and Boolean objects: passing 1.0 (a Double)
            // instead of 1.0f throws ClassCastException.
            float battleSpeed = (float) params[1];
            boolean isBossLevel = (boolean) params[2];
            ArrayList<SoldierInfoModel> disabledSoldiers = (ArrayList<SoldierInfoModel>) params[3];
            ArrayList<ShopItem> availableSoldiers = (ArrayList<ShopItem>) params[4];
            ArmySelectScreen.SoldierChangeListener soldierChangeListener =
                    (ArmySelectScreen.SoldierChangeListener) params[5];
            GameConstants.PlayScreenType playScreenType = (GameConstants.PlayScreenType) params[6];
            ArmySelectScreen armySelectScreen = new ArmySelectScreen(level, battleSpeed, isBossLevel,
                    disabledSoldiers, availableSoldiers, playScreenType);
            // The listener is attached after construction rather than passed to the constructor;
            // all seven arguments are still required.
            armySelectScreen.setSoldierChangeListener(soldierChangeListener);
            return armySelectScreen;
        }
    },
    MULTIPLAYER_TYPE_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new MultiplayerTypeScreen();
        }
    },
    MULTIPLAYER_TEAM_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new MultiplayerTeamScreen((GameConstants.PlayScreenType) params[0]);
        }
    },
    BLUETOOTH_MAIN_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new BluetoothMainScreen();
        }
    },
    SESSION_CREATE_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new SessionCreateScreen( (GameConstants.PlayScreenType) params[0]);
        }
    },
    SESSION_AWAIT_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // The order here is session first, then play type, which is the reverse of
            // LOADING_LEVEL_SCREEN and MULTIPLAYER_LEVEL_SCREEN.
            return new SessionAwaitScreen((SessionModel) params[0], (GameConstants.PlayScreenType) params[1]);
        }
    },
    SELECT_SKIN_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // Five arguments in the order String, Integer, Float, Integer, Float. The boxed casts
            // let null values reach the constructor unchanged.
            return new SkinSelectScreen((String) params[0], (Integer) params[1],
                    (Float) params[2], (Integer) params[3], (Float) params[4]);
        }
    },
    TEST_SOCKET_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new TestSocketScreen();
        }
    },
    WEB_SESSION_SELECT_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new WebSessionSelectScreen();
        }
    },
    SIGNING_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new SigningScreen();
        }
    },
    PROFILE_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            ScreenEnum nextScreen = null;
            // One argument must be present even when there is no next screen; passing null gives a
            // profile screen with a null next screen.
            if(params[0] != null) {
                nextScreen = (ScreenEnum) params[0];
            }
            return new ProfileScreen(nextScreen);
        }
    },
    MULTIPLAYER_SESSION_SCREEN_EXTENDED {
        public ManagedScreen getScreen(Object... params) {
            return new WebSessionSelectScreenExtended();
        }
    },
    LEADERS_BOARD_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new LeadersBoardScreen();
        }
    },
    SHOP_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // Three arguments, in the order listener, Boolean flag, return ScreenEnum.
            return new ShopScreen((ShopScreen.ShopListener) params[0], (Boolean) params[1], (ScreenEnum) params[2]);
        }
    },
    INVITE_FRIENDS_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new InviteFriendsScreen((ReferralCode) params[0], (InviteFriendsScreen.BackPressedListener) params[1]);
        }
    },
    SESSION_PRECONNECT_SCREEN {
        public ManagedScreen getScreen(Object... params) { return new SessionPreconnectScreen((SessionModel) params[0]); };
    },
    BOX_FORTUNE_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            // The first argument must be a Long, so an int such as 10 boxes to Integer and fails
            // the cast; pass 10L.
            return new BoxFortuneScreen((Long) params[0], (BoxFortuneScreen.BoxFortuneListener) params[1]);
        }
    },
    BLUETOOTH_PARAM_SCREEN {
        public ManagedScreen getScreen(Object... params) {
            return new BluetoothParamScreen((GameConstants.PlayScreenType) params[0]);
        }
    };

    //    implementation for different screen instances creation, given the Enum type
    public abstract ManagedScreen getScreen(Object... params);
}
