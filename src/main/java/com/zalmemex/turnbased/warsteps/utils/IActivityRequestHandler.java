/*
 * Lists what the shared game code asks of its host: locale, ads, Bluetooth and server sessions,
 * push permissions, network and web socket traffic, analytics events, links, clipboard, toasts,
 * vibration and app details. The game calls only through this interface, and an implementing class
 * supplies the behaviour, so every added method needs an implementation there.
 */
package com.zalmemex.turnbased.warsteps.utils;

import java.util.HashMap;

public interface IActivityRequestHandler {
    String getLangSymbol();

    void dispose();
    void showAds(boolean show);
    void loadYandexAds();
    void showInterstital(int timeClose);
    void createServerSession();
    void closeServerSession();

    void createClientSession(String serverIpAddress, String serverName);
    void closeClientSession();
    int getSdkVersion();
    void hideKeyboard();
    boolean isNeedToShowSendPushDialog();
    /**
     * The registered listener receives onKeyboardOpened and onKeyboardClosed calls.
     */
    void setKeyboardShowListener(KeyboardShowListener keyboardShowListener);
    void setOpenScreen(String screenName);
    String getOpenScreen();
    void turnOnBluetooth();
    void turnOffBluetooth();
    boolean isBluetoothEnable();
    HashMap<String, String> getSavedBtDevices();
    String getDeviceName();
    void makeDiscoverable();
    void startSearchingDevices();
    void initBluetoothReceivers();
    void writeBluetoothMessage(String message);
    void makeVibrate(long milis);

    void requestPushPermissions();
    boolean checkPushPermissionGranted();
    boolean checkNeedToShowSendPushDialog();
    boolean checkPushEnabled();
    void showPushSettingsDialog();

    boolean checkInternetConnection();
    void connectWebSocket();
    void closeWebSocketSession();
    void sendWebSocketMessage(String msg);
    void sendTestRequest(String pathUrl);
    void openRegistrationActivity();

    void initializeFirebaseApp();
    /**
     * Accepts any number of Param values after the event name, including none.
     */
    void logFirebaseEvent(String eventName, Param... params);
    void openCustomTabsLink(String urlString);
    void copyTextToClipboard(String text);
    void sendToastMessage(String text);
    void sendErrorToastMessage(String text);
    void showSharePromoIntent(String text);
    void openAppMarketPage();

    String initDeviceId();

    String getVersionName();
}
