package com.zalmemex.turnbased.warsteps;

import static com.zalmemex.turnbased.warsteps.OnlineTestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.DataProviderSQLite;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneOpenResponse;
import com.zalmemex.turnbased.warsteps.api.models.BoxFortuneResponseItem;
import com.zalmemex.turnbased.warsteps.api.models.ErrorApi;
import com.zalmemex.turnbased.warsteps.api.models.LeadersResponse;
import com.zalmemex.turnbased.warsteps.api.models.MyResponse;
import com.zalmemex.turnbased.warsteps.api.models.SignUpDto;
import com.zalmemex.turnbased.warsteps.api.models.SuccessDto;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItem;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemAmount;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemBuyResponse;
import com.zalmemex.turnbased.warsteps.api.models.shop.ShopItemsResponse;
import com.zalmemex.turnbased.warsteps.api.models.user.ReferralCode;
import com.zalmemex.turnbased.warsteps.api.models.user.ShortUserModel;
import com.zalmemex.turnbased.warsteps.api.models.user.UserInfoModel;
import com.zalmemex.turnbased.warsteps.controllers.AuthController;
import com.zalmemex.turnbased.warsteps.controllers.BoxFortuneController;
import com.zalmemex.turnbased.warsteps.controllers.ShopController;
import com.zalmemex.turnbased.warsteps.controllers.UserController;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.LeadersScoreType;

import gameserver.GameServerStandIn;
import gameserver.GameServerState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The online account jobs of the desktop, each through the calls its screen makes on the
 * game's controllers and REST service, against the game server stand-in: the server's rules and
 * the replies the screens read. The screens themselves, and the jobs whose whole path they take
 * (sign-up, sign-in, the advert, logout, the forced logout, the update notice, the promo code),
 * are run from the desktop start in GameScreens/OnlineScreensJobsTest.
 */
public class OnlineAccountJobsTest {

    /** The items ShopScreen asks the server for. */
    static final ArrayList<String> SHOP_ITEMS = new ArrayList<>(Arrays.asList("BOOST_AID", "BOOST_HEALTH",
            "BOOST_WALKS", "BOOST_AIM", "SKIN_RECRUIT", "SKIN_RIFLEMAN", "SKIN_MGUNNER", "SKIN_SNIPER"));

    static OnlineTestSupport.RecordingLauncher launcher = new OnlineTestSupport.RecordingLauncher();
    GameServerStandIn server;
    AuthController auth;
    UserController users;
    ShopController shop;

    @BeforeClass
    public static void startGame() throws Exception {
        OnlineTestSupport.startGame(launcher);
    }

    @AfterClass
    public static void stopGame() throws Exception {
        OnlineTestSupport.stopGame();
    }

    /**
     * startServer also points the game's REST client at the new port, so it must run before any
     * controller request is made.
     */
    @Before
    public void signedOutAgainstNewServer() throws Exception {
        server = OnlineTestSupport.startServer();
        // Removing the stored token and nulling AUTH_TOKEN signs the game out; otherwise a test
        // would start as the account the previous test registered.
        new DataProviderSQLite().deleteJwtToken();
        GameConstants.AUTH_TOKEN = null;
        auth = new AuthController();
        users = new UserController();
        shop = new ShopController();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs up through the controller and keeps the token, as SigningScreen does with the reply. */
    JwtResponseModel register(String username, String referralCode) {
        MyResponse<JwtResponseModel, ErrorApi> reply = reply(auth.getSignUpSubject(), () -> auth.signUpUser(
                new SignUpDto(username + "Nick", username, username + "@mail.test", "secret", referralCode,
                        GameConstants.ANDROID_DEVICE_ID)));
        // Requests after this run as the new account; the last register call wins, so later calls
        // in a test act as the last account signed up.
        auth.saveJwtToken(reply.getResult());
        return reply.getResult();
    }

    UserInfoModel profile() {
        return reply(users.getUserInfoSubject(), () -> users.requestUserInfo(MainGameActivity.getVersionName())).getResult();
    }

    ShopItemsResponse shopItems() {
        return reply(shop.getShopItemsSubject(), () -> shop.requestShopItems(null, SHOP_ITEMS)).getResult();
    }

    MyResponse<ShopItemBuyResponse, ErrorApi> buy(String itemName) {
        // The item carries only its name, which is all the buy request needs here.
        ShopItem item = new ShopItem();
        item.setName(itemName);
        return reply(shop.getItemBuySubject(), () -> shop.buyItem(item));
    }

    @Test
    public void anUnknownAccessTokenIsRefreshedAndTheCallRetried() {
        JwtResponseModel token = register("erin", "");
        // Keeps the valid refresh token but replaces the access token with one the server does not
        // know, so the profile request must refresh the token and retry to succeed.
        auth.saveJwtToken(new JwtResponseModel("unknown", token.getRefreshToken(), null, null));

        assertEquals("erin", profile().getUsername());
        assertNotEquals("unknown", GameConstants.AUTH_TOKEN);
        // the refreshed token replaces the stored one, which the next start reads
        assertEquals(GameConstants.AUTH_TOKEN, auth.getJwtToken());
    }

    @Test
    public void theProfileShowsAccountRankStatsAndSquad() {
        // A new account starts with 500 money, the Recruit rank, a rating of 1 and five soldiers,
        // and has no box cooldown yet.
        register("fay", "");

        UserInfoModel profile = profile();

        assertEquals("fayNick", profile.getName());
        assertEquals(500, profile.getAccount());
        assertEquals("Recruit", profile.getRank().getName());
        assertEquals(1, profile.getStats().getRating());
        assertEquals(5, profile.getSoldiersList().size());
        assertEquals("RECRUIT", new SoldierModel(profile.getSoldiersList().get(0)).getType());
        assertNull(profile.getBoxFortuneAvailableClientTimestamp());
    }

    @Test
    public void theLeaderboardRanksEachTabAndPages() {
        register("hal", "");
        register("ivy", "");
        register("jon", "");
        // Worked case: ivy has 2 wins, jon has 1 win and hal has 3 losses. With a page size of 2,
        // the wins tab lists ivy and jon, and the next page holds only hal with -1 as the next
        // offset. The fails tab lists hal (3) then ivy, and the played tab lists hal (3) then ivy
        // (2).
        GameServerState state = server.getState();
        state.recordResult(state.account("ivy"), true, 0);
        state.recordResult(state.account("ivy"), true, 0);
        state.recordResult(state.account("jon"), true, 0);
        for (int i = 0; i < 3; i++) {
            state.recordResult(state.account("hal"), false, 0);
        }

        LeadersResponse wins = leaders(0, LeadersScoreType.WINS);
        assertEquals(Arrays.asList("ivyNick", "jonNick"), names(wins));
        LeadersResponse winsNext = leaders(wins.getNextPageCount(), LeadersScoreType.WINS);
        assertEquals(Arrays.asList("halNick"), names(winsNext));
        assertEquals(-1, winsNext.getNextPageCount());
        assertEquals(Arrays.asList("halNick", "ivyNick"), names(leaders(0, LeadersScoreType.FAILS)));
        LeadersResponse played = leaders(0, LeadersScoreType.PLAYED_SESSIONS);
        assertEquals(Arrays.asList("halNick", "ivyNick"), names(played));
        assertEquals("PLAYED_SESSIONS", played.getLeadersScoreType());
    }

    LeadersResponse leaders(int first, LeadersScoreType type) {
        // Pages hold two rows; first is the offset, fed from the previous page's getNextPageCount.
        return reply(users.getLeadersBoardSubject(), () -> users.requestLeadersBoard(first, 2, type)).getResult();
    }

    /**
     * Keeps the server's row order, so comparing lists also checks the ranking.
     */
    static List<String> names(LeadersResponse page) {
        List<String> names = new ArrayList<>();
        for (ShortUserModel row : page.getShortUserModels()) {
            names.add(row.getName());
        }
        return names;
    }

    @Test
    public void theShopSellsWhatTheAccountAffordsAndRefusesTheRest() {
        register("kim", "");
        ShopItemsResponse items = shopItems();
        ShopItem aid = item(items, "BOOST_AID");

        // One aid costs exactly its price, so the account drops by that price and the owned amount
        // becomes 1.
        ShopItemBuyResponse bought = buy("BOOST_AID").getResult();

        assertEquals(items.getAccount() - aid.getPrice(), bought.getAccount());
        assertEquals(1, bought.getAmount());
        // ShopBlock blocks an item dearer than the account and toasts instead of asking the server.
        assertTrue(item(items, "SKIN_SNIPER").getPrice() > bought.getAccount());
        // The refused purchase must leave the earlier aid untouched; the last check reads the
        // amount back from the server.
        assertEquals(ErrorApi.ERROR_NOT_ENOUGH_MONEY, buy("SKIN_SNIPER").getError().getCode());
        assertEquals(1, amount(shopItems(), "BOOST_AID"));
    }

    /**
     * Throwing AssertionError fails the test with the missing name instead of returning null.
     */
    static ShopItem item(ShopItemsResponse items, String name) {
        for (ShopItemAmount itemAmount : items.getShopItems()) {
            if (itemAmount.getShopItem().getName().equals(name)) {
                return itemAmount.getShopItem();
            }
        }
        throw new AssertionError("not in the shop: " + name);
    }

    /**
     * An item the shop lists with no owned amount counts as 0.
     */
    static int amount(ShopItemsResponse items, String name) {
        for (ShopItemAmount itemAmount : items.getShopItems()) {
            if (itemAmount.getShopItem().getName().equals(name)) {
                return itemAmount.getAmount();
            }
        }
        return 0;
    }

    @Test
    public void boostsAreChosenUpToTheOwnedAmountAndCleared() throws Exception {
        register("lea", "");
        buy("BOOST_AID");

        // ShopBlock calls the REST service itself for a chosen boost.
        MyResponse<SuccessDto, ErrorApi> chosen = MainGameActivity.getRestService().selectBoostItem("BOOST_AID").execute().body();
        MyResponse<SuccessDto, ErrorApi> again = MainGameActivity.getRestService().selectBoostItem("BOOST_AID").execute().body();

        assertNotNull(chosen.getResult());
        assertEquals(ErrorApi.ERROR_ITEM_BOOST_ALREADY_SELECTED, again.getError().getCode());
        assertEquals(Arrays.asList("BOOST_AID"), shopItems().getSessionBoostItemsNames());
        assertNotNull(reply(shop.getClearBoostItemSubject(), () -> shop.clearBoostItem("BOOST_AID")).getResult());
        assertTrue(shopItems().getSessionBoostItemsNames().isEmpty());
    }

    @Test
    public void aSoldierTakesAnOwnedSkin() {
        register("max", "");
        buy("SKIN_RIFLEMAN");
        // The first soldier is the RECRUIT, so the type switching to RIFLEMAN proves that the
        // owned skin was applied and that the refused sniper skin was not.
        int soldierId = profile().getSoldiersList().get(0).getId();

        assertNotNull(reply(users.getChangeSkinSubject(), () -> users.requestChangeSoldierSkin(soldierId, "SKIN_RIFLEMAN")).getResult());
        assertNotNull(reply(users.getChangeSkinSubject(), () -> users.requestChangeSoldierSkin(soldierId, "SKIN_SNIPER")).getError());

        assertEquals("RIFLEMAN", new SoldierModel(profile().getSoldiersList().get(0)).getType());
    }

    @Test
    public void theBoxOfFortuneGivesItsPrizeOncePerCooldown() {
        register("ned", "");
        BoxFortuneController box = new BoxFortuneController();
        float chances = 0f;
        // The prize chances must add up to 100, within 0.01 for float rounding.
        for (BoxFortuneResponseItem prize : reply(box.getBoxFortuneResponseSubject(), box::requestGetBoxFortuneItems).getResult().getBoxFortuneResponseItems()) {
            chances += prize.getChance();
        }
        UserInfoModel before = profile();
        // Taken before opening, so the next-available time must lie after it.
        long openedAt = System.currentTimeMillis();

        BoxFortuneOpenResponse opened = reply(box.getOpenBoxFortuneSubject(), box::requestOpenBoxFortune).getResult();

        assertEquals(100f, chances, 0.01f);
        UserInfoModel after = profile();
        assertTrue(opened.getBoxFortuneAvailableTimestamp() > openedAt);
        assertEquals(opened.getBoxFortuneAvailableTimestamp(), after.getBoxFortuneAvailableClientTimestamp());
        // As ProfileScreen books it: money is credited, a skin had already is paid at its price, the rest is added.
        ShopItem prize = opened.getShopItem();
        boolean money = ShopItem.isMoney(prize);
        // Worked case: a money prize with an increasing value of 50 and an amount of 2 credits
        // 100; a skin already owned credits its price; any other prize credits 0 and adds its
        // amount to the inventory.
        int credited = money ? prize.getIncreasingValue() * opened.getAmount() : opened.isAlreadyReceived() ? prize.getPrice() : 0;
        assertEquals(before.getAccount() + credited, after.getAccount());
        int added = money || opened.isAlreadyReceived() ? 0 : opened.getAmount();
        assertEquals(before.getInventoryShopItems().size() + added, after.getInventoryShopItems().size());
        // A second open within the cooldown yields no result.
        assertNull(reply(box.getOpenBoxFortuneSubject(), box::requestOpenBoxFortune).getResult());
    }

    @Test
    public void aFriendSigningUpWithTheReferralCodeIsCountedAndRewarded() {
        register("olga", "");
        ReferralCode code = profile().getReferralCode();

        // Unlike register, this does not save the friend's token, so the profile below is still
        // read as olga.
        MyResponse<JwtResponseModel, ErrorApi> friend = reply(auth.getSignUpSubject(), () -> auth.signUpUser(
                new SignUpDto("Friend", "pete", "pete@mail.test", "secret", code.getReferralCode(), GameConstants.ANDROID_DEVICE_ID)));

        assertNotNull(friend.getResult());
        UserInfoModel profile = profile();
        assertEquals(1, profile.getReferralCode().getInvitedUsersCount());
        assertEquals(500 + code.getReferralBonus().getInviteMoney(), profile.getAccount());
        // The test expects one inventory entry besides the invite bonus items.
        assertEquals(1 + code.getReferralBonus().getInviteBonusShopItems().size(), profile.getInventoryShopItems().size());
    }
}
