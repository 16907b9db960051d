/*
 * Plain stand-in for the studio's game server, which is not rebuilt: this is not that server. It
 * holds the stand-in's whole in-memory state (accounts, tokens, money, shop, inventory, session
 * boosts, soldiers, results, box of fortune, referral and promo codes, push tokens, launch
 * reports) and its rules, written from what the game sends and reads (shared/census/hosts.md,
 * sections 1 and 2). GameServerStandIn serves it over HTTPS, GameWebSocketServer over its websocket.
 * Answers are the JSON of the game's models, keys as the game reads them.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every public method is synchronized: requests come in on several server threads at once.
 * A refused request throws {@link ApiError}, whose code is one of the game's ErrorApi codes.
 */
public class GameServerState {

    // ErrorApi codes the stand-in answers with
    static final int ERROR_PARAM_REQUIRE = 4;
    static final int ERROR_PARAM_WRONG = 5;
    static final int ERROR_WRONG_REQUEST = 6;
    static final int ERROR_NOTFOUND = 7;
    static final int ERROR_FORBIDDEN = 8;
    static final int ERROR_METHOD_NOTFOUND = 10;
    static final int ERROR_USER_ERROR = 15;
    static final int ERROR_USERNAME_EXIST = 20;
    static final int ERROR_EMAIL_EXIST = 21;
    static final int ERROR_NAME_EXIST = 22;
    static final int ERROR_NOT_ENOUGH_MONEY = 23;
    static final int ERROR_ITEM_NOT_FOUND = 24;
    static final int ERROR_ITEM_BOOST_ALREADY_SELECTED = 25;
    static final int ERROR_UPDATE_CLIENT = 27;
    static final int ERROR_WRONG_REFERRAL_CODE = 28;
    static final int ERROR_REFERRAL_CODE_EXPIRED = 29;
    static final int UNAUTHORIZED = 401;
    static final int REFRESH_REJECTED = 403;

    static final long ACCESS_TOKEN_LIFETIME = TimeUnit.HOURS.toMillis(1);
    static final long REFRESH_TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(30);
    static final long REFERRAL_CODE_LIFETIME = TimeUnit.DAYS.toMillis(365);
    static final long BOX_FORTUNE_COOLDOWN = TimeUnit.HOURS.toMillis(24);
    static final int START_MONEY = 500;
    static final int SESSION_BOOST_SLOTS = 4;
    static final String[] SOLDIER_NAMES = {"Adams", "Baker", "Clark", "Davis", "Evans"};

    /** A refused request: the error of the MyResponse envelope, and the HTTP status it goes with. */
    public static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        int httpStatus() {
            if (code == UNAUTHORIZED || code == REFRESH_REJECTED) {
                return code;
            }
            return code == ERROR_METHOD_NOTFOUND ? 404 : 400;
        }
    }

    /** A shop item as the game's ShopItem reads it. */
    static final class Item {
        final int id;
        final String name;
        final String type;
        final int price;
        final int increasingValue;

        Item(int id, String name, String type, int price, int increasingValue) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.increasingValue = increasingValue;
        }
    }

    /** A prize of the box of fortune: chance in percent, amount given at once. */
    static final class Prize {
        final Item item;
        final float chance;
        final int amount;

        Prize(Item item, float chance, int amount) {
            this.item = item;
            this.chance = chance;
            this.amount = amount;
        }
    }

    static final class Soldier {
        final int id;
        final String name;
        String skin;

        Soldier(int id, String name, String skin) {
            this.id = id;
            this.name = name;
            this.skin = skin;
        }
    }

    public static final class Account {
        final int id;
        final String name;
        final String username;
        final String email;
        final String password;
        int money = START_MONEY;
        /** Owned amount by item name. */
        final Map<String, Integer> items = new LinkedHashMap<>();
        /** Boost names chosen for the next online sessions, one per filled slot. */
        final List<String> sessionBoosts = new ArrayList<>();
        final List<Soldier> soldiers = new ArrayList<>();
        final String referralCode;
        final long referralExpires;
        int invitedUsers;
        /** Promo and referral codes this account has redeemed. */
        final Set<String> usedCodes = new HashSet<>();
        int playedSessions;
        int wins;
        int fails;
        int earnedMoney;
        /** Server clock; 0 = open now. */
        long boxAvailableAt;
        /** The same moment on the client's clock, as sent with the last opening. */
        Long boxAvailableClientAt;

        Account(int id, String name, String username, String email, String password, String referralCode, long referralExpires) {
            this.id = id;
            this.name = name;
            this.username = username;
            this.email = email;
            this.password = password;
            this.referralCode = referralCode;
            this.referralExpires = referralExpires;
        }

        int amount(String itemName) {
            return items.getOrDefault(itemName, 0);
        }

        void add(String itemName, int amount) {
            items.merge(itemName, amount, Integer::sum);
        }
    }

    /** One signed-in device: its access token and the refresh token that renews it. */
    static final class Session {
        final Account account;
        final String deviceId;
        final String refreshToken;
        final long refreshExpires;
        String accessToken;
        long accessExpires;

        Session(Account account, String deviceId, String refreshToken, long refreshExpires) {
            this.account = account;
            this.deviceId = deviceId;
            this.refreshToken = refreshToken;
            this.refreshExpires = refreshExpires;
        }
    }

    static final class PushToken {
        final String token;
        final String type;
        final String lang;
        final Account account;

        PushToken(String token, String type, String lang, Account account) {
            this.token = token;
            this.type = type;
            this.lang = lang;
            this.account = account;
        }
    }

    private final String oldestClientVersion;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Item> catalogue = new LinkedHashMap<>();
    private final List<Prize> boxPrizes = new ArrayList<>();
    /** Promo code → reward (item name or "money" → amount). */
    private final Map<String, Map<String, Integer>> promoCodes = new HashMap<>();
    private final List<Item> referralBonusItems = new ArrayList<>();
    private final List<Item> inviteBonusItems = new ArrayList<>();
    private final int referralMoneyBonus = 100;
    private final int inviteMoney = 150;

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    private final Map<String, PushToken> pushTokens = new HashMap<>();
    private final Map<String, Integer> launches = new HashMap<>();
    private final Map<String, Integer> visits = new HashMap<>();
    private int nextSoldierId = 1;

    /**
     * @param oldestClientVersion user info answers ErrorApi 27 to older clients; null accepts all.
     */
    public GameServerState(String oldestClientVersion) {
        this.oldestClientVersion = oldestClientVersion;

        addItem(new Item(1, "BOOST_AID", "boost", 40, 25));
        addItem(new Item(2, "BOOST_HEALTH", "boost", 80, 50));
        addItem(new Item(3, "BOOST_WALKS", "boost", 60, 10));
        addItem(new Item(4, "BOOST_AIM", "boost", 70, 3));
        addItem(new Item(5, "SKIN_RECRUIT", "skin", 100, 0));
        addItem(new Item(6, "SKIN_RIFLEMAN", "skin", 300, 0));
        addItem(new Item(7, "SKIN_MGUNNER", "skin", 500, 0));
        addItem(new Item(8, "SKIN_SNIPER", "skin", 700, 0));
        addItem(new Item(9, "MONEY_MP", "money", 0, 100));

        // Chances in percent; they add up to 100.
        boxPrizes.add(new Prize(catalogue.get("MONEY_MP"), 40f, 1));
        boxPrizes.add(new Prize(catalogue.get("BOOST_AID"), 20f, 1));
        boxPrizes.add(new Prize(catalogue.get("BOOST_WALKS"), 15f, 1));
        boxPrizes.add(new Prize(catalogue.get("BOOST_AIM"), 10f, 1));
        boxPrizes.add(new Prize(catalogue.get("BOOST_HEALTH"), 8f, 1));
        boxPrizes.add(new Prize(catalogue.get("SKIN_RIFLEMAN"), 4f, 1));
        boxPrizes.add(new Prize(catalogue.get("SKIN_MGUNNER"), 2f, 1));
        boxPrizes.add(new Prize(catalogue.get("SKIN_SNIPER"), 1f, 1));

        Map<String, Integer> welcome = new LinkedHashMap<>();
        welcome.put("money", 200);
        welcome.put("BOOST_AID", 2);
        promoCodes.put("WELCOME", welcome);
        Map<String, Integer> boostPack = new LinkedHashMap<>();
        boostPack.put("BOOST_WALKS", 1);
        boostPack.put("BOOST_AIM", 1);
        promoCodes.put("BOOSTPACK", boostPack);

        // What a new player gets for a friend's code, and what the friend gets for each player invited.
        referralBonusItems.add(catalogue.get("BOOST_AID"));
        referralBonusItems.add(catalogue.get("BOOST_WALKS"));
        inviteBonusItems.add(catalogue.get("BOOST_AID"));
        inviteBonusItems.add(catalogue.get("BOOST_AID"));
        inviteBonusItems.add(catalogue.get("BOOST_HEALTH"));
    }

    private void addItem(Item item) {
        catalogue.put(item.name, item);
    }

    // ------------------------------------------------------------------ accounts and tokens

    /** POST /api/auth/signup with the SignUpDto fields; a referral or promo code is redeemed at once. */
    public synchronized JsonObject signUp(JsonObject dto) {
        String name = required(dto, "name");
        String username = required(dto, "username");
        String email = required(dto, "email");
        String password = required(dto, "password");
        String code = text(dto, "referralCode");
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(username)) {
                throw new ApiError(ERROR_USERNAME_EXIST, "Username '" + username + "' is already taken");
            }
            if (account.email.equalsIgnoreCase(email)) {
                throw new ApiError(ERROR_EMAIL_EXIST, "E-mail '" + email + "' is already registered");
            }
            if (account.name.equalsIgnoreCase(name)) {
                throw new ApiError(ERROR_NAME_EXIST, "Nickname '" + name + "' is already taken");
            }
        }
        if (code != null && !code.trim().isEmpty()) {
            // A wrong code refuses the sign-up, so the player can correct it.
            checkCode(null, code);
        }

        Account account = new Account(accounts.size() + 1, name, username, email, password,
                newReferralCode(), System.currentTimeMillis() + REFERRAL_CODE_LIFETIME);
        account.add("SKIN_RECRUIT", 1);
        for (String soldierName : SOLDIER_NAMES) {
            account.soldiers.add(new Soldier(nextSoldierId++, soldierName, "SKIN_RECRUIT"));
        }
        accounts.add(account);
        if (code != null && !code.trim().isEmpty()) {
            redeem(account, code);
        }
        System.out.println("[gameserver] signed up '" + username + "'");
        return newSession(account, text(dto, "deviceId"));
    }

    /** POST /api/auth/signin with the LoginDto fields: login is the username or the e-mail. */
    public synchronized JsonObject signIn(JsonObject dto) {
        String login = required(dto, "login");
        String password = required(dto, "password");
        for (Account account : accounts) {
            if ((account.username.equalsIgnoreCase(login) || account.email.equalsIgnoreCase(login))
                    && account.password.equals(password)) {
                return newSession(account, text(dto, "deviceId"));
            }
        }
        throw new ApiError(ERROR_FORBIDDEN, "Wrong login or password");
    }

    /** GET /api/public/token/refresh: a new access token; the refresh token stays the same. */
    public synchronized JsonObject refresh(String refreshToken) {
        Session session = refreshToken == null ? null : sessionsByRefresh.get(refreshToken);
        if (session == null || session.refreshExpires < System.currentTimeMillis()) {
            throw new ApiError(REFRESH_REJECTED, "Refresh token is not valid, sign in again");
        }
        sessionsByAccess.remove(session.accessToken);
        issueAccessToken(session);
        return jwt(session);
    }

    /**
     * GET /api/v1/logout. The game clears its own token right after sending this, so the request
     * may come without a bearer: the refresh token it names identifies the session to end.
     */
    public synchronized JsonObject logout(String refreshToken, String deviceId) {
        Session session = refreshToken == null ? null : sessionsByRefresh.remove(refreshToken);
        if (session != null) {
            sessionsByAccess.remove(session.accessToken);
            System.out.println("[gameserver] logged out '" + session.account.username + "' on device " + deviceId);
        }
        return status("ok");
    }

    /** @return the account signed in with this access token, or null if it is unknown or expired. */
    public synchronized Account accountByAccessToken(String accessToken) {
        Session session = accessToken == null ? null : sessionsByAccess.get(accessToken);
        if (session == null) {
            return null;
        }
        if (session.accessExpires < System.currentTimeMillis()) {
            sessionsByAccess.remove(accessToken);
            return null;
        }
        return session.account;
    }

    /** @return the account with this username, or null. */
    public synchronized Account account(String username) {
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject newSession(Account account, String deviceId) {
        Session session = new Session(account, deviceId, newToken(), System.currentTimeMillis() + REFRESH_TOKEN_LIFETIME);
        sessionsByRefresh.put(session.refreshToken, session);
        issueAccessToken(session);
        return jwt(session);
    }

    private void issueAccessToken(Session session) {
        session.accessToken = newToken();
        session.accessExpires = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
        sessionsByAccess.put(session.accessToken, session);
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String newReferralCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            if (referralOwner(code.toString()) == null && !promoCodes.containsKey(code.toString())) {
                return code.toString();
            }
        }
    }

    // ------------------------------------------------------------------ profile and results

    /** GET /api/v1/user/info: the whole profile, or ErrorApi 27 with the oldest accepted version. */
    public synchronized JsonObject userInfo(Account account, String clientVersion) {
        if (oldestClientVersion != null && compareVersions(clientVersion, oldestClientVersion) < 0) {
            // The game shows the message as the version to update to.
            throw new ApiError(ERROR_UPDATE_CLIENT, oldestClientVersion);
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", account.name);
        info.addProperty("username", account.username);
        info.addProperty("email", account.email);
        JsonArray roles = new JsonArray();
        JsonObject role = new JsonObject();
        role.addProperty("id", 1);
        role.addProperty("name", "ROLE_USER");
        roles.add(role);
        info.add("roles", roles);
        JsonArray inventory = new JsonArray();
        for (Map.Entry<String, Integer> owned : account.items.entrySet()) {
            // One entry per unit, as the game adds them.
            for (int i = 0; i < owned.getValue(); i++) {
                inventory.add(itemJson(catalogue.get(owned.getKey())));
            }
        }
        info.add("inventoryShopItems", inventory);
        JsonArray boosts = new JsonArray();
        for (String boost : account.sessionBoosts) {
            boosts.add(itemJson(catalogue.get(boost)));
        }
        info.add("sessionBoostItems", boosts);
        info.add("rank", rank(account.playedSessions));
        info.add("stats", stats(account));
        info.addProperty("account", account.money);
        info.addProperty("status", "active");
        info.add("referralCode", referralCode(account));
        JsonArray soldiers = new JsonArray();
        for (Soldier soldier : account.soldiers) {
            JsonObject soldierJson = new JsonObject();
            soldierJson.addProperty("id", soldier.id);
            soldierJson.addProperty("name", soldier.name);
            soldierJson.add("skinShopItem", itemJson(catalogue.get(soldier.skin)));
            soldiers.add(soldierJson);
        }
        info.add("soldiersList", soldiers);
        info.addProperty("boxFortuneAvailableTimestamp", account.boxAvailableAt);
        if (account.boxAvailableClientAt != null) {
            info.addProperty("boxFortuneAvailableClientTimestamp", account.boxAvailableClientAt);
        }
        return info;
    }

    /** Records the end of an online session for this account: the leaderboard is built from these. */
    public synchronized void recordResult(Account account, boolean won, int earnedMoney) {
        account.playedSessions++;
        if (won) {
            account.wins++;
        } else {
            account.fails++;
        }
        account.money += earnedMoney;
        account.earnedMoney += earnedMoney;
    }

    /** The websocket's session boosts: the boosts the account has chosen for its online sessions. */
    public synchronized JsonArray sessionBoostItems(Account account) {
        JsonArray boosts = new JsonArray();
        for (String boost : account.sessionBoosts) {
            boosts.add(itemJson(catalogue.get(boost)));
        }
        return boosts;
    }

    /**
     * A session boost used in an online match: it leaves its slot and the inventory.
     * @return the used item, as the game's ShopItem reads it.
     */
    public synchronized JsonObject useSessionBoost(Account account, String itemName) {
        if (itemName == null || !account.sessionBoosts.remove(itemName)) {
            throw new ApiError(ERROR_ITEM_NOT_FOUND, "Boost '" + itemName + "' is not among your session boosts");
        }
        account.add(itemName, -1);
        return itemJson(catalogue.get(itemName));
    }

    /**
     * Puts the account's soldiers into a match: the soldier models of a session (SoldierModel
     * JSON) take, one by one, the name and the type (the skin worn) of the account's soldiers in
     * the chosen order. Ids that are not the account's leave their model as it is.
     */
    public synchronized void applySquad(Account account, JsonArray soldierIds, JsonArray soldierModels) {
        for (int i = 0; i < soldierIds.size() && i < soldierModels.size(); i++) {
            for (Soldier soldier : account.soldiers) {
                if (soldier.id == soldierIds.get(i).getAsInt()) {
                    JsonObject model = soldierModels.get(i).getAsJsonObject();
                    model.addProperty("name", soldier.name);
                    model.addProperty("type", soldier.skin.substring("SKIN_".length()));
                }
            }
        }
    }

    /** GET /api/v1/users/leaders-board: one page of the ranking by WINS, FAILS or PLAYED_SESSIONS. */
    public synchronized JsonObject leadersBoard(int firstResult, int maxResults, String scoreType) {
        List<Account> ranking = ranking(scoreType);
        JsonArray rows = new JsonArray();
        int end = Math.min(ranking.size(), firstResult + maxResults);
        for (int i = Math.max(0, firstResult); i < end; i++) {
            Account account = ranking.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("name", account.name);
            row.addProperty("wins", account.wins);
            row.addProperty("fails", account.fails);
            row.addProperty("playedSessions", account.playedSessions);
            rows.add(row);
        }
        JsonObject page = new JsonObject();
        page.add("shortUserModels", rows);
        page.addProperty("nextPageCount", end < ranking.size() ? end : -1);
        page.addProperty("leadersScoreType", scoreType);
        return page;
    }

    private List<Account> ranking(String scoreType) {
        Comparator<Account> order;
        if ("WINS".equals(scoreType)) {
            order = Comparator.comparingInt(a -> a.wins);
        } else if ("FAILS".equals(scoreType)) {
            order = Comparator.comparingInt(a -> a.fails);
        } else if ("PLAYED_SESSIONS".equals(scoreType)) {
            order = Comparator.comparingInt(a -> a.playedSessions);
        } else {
            throw new ApiError(ERROR_PARAM_WRONG, "Unknown leadersScoreType '" + scoreType + "'");
        }
        List<Account> ranking = new ArrayList<>(accounts);
        ranking.sort(order.reversed().thenComparingInt(a -> a.id));
        return ranking;
    }

    private JsonObject stats(Account account) {
        JsonObject stats = new JsonObject();
        stats.addProperty("playedSessions", account.playedSessions);
        stats.addProperty("wins", account.wins);
        stats.addProperty("fails", account.fails);
        // The profile shows this as the player's place on the leaderboard by wins.
        stats.addProperty("rating", ranking("WINS").indexOf(account) + 1);
        stats.addProperty("kills", 0);
        stats.addProperty("killsP1", 0);
        stats.addProperty("killsP2", 0);
        stats.addProperty("deaths", 0);
        stats.addProperty("earnedMoney", account.earnedMoney);
        return stats;
    }

    private static JsonObject rank(int playedSessions) {
        String[] names = {"Recruit", "Private", "Corporal", "Sergeant", "Lieutenant", "Captain", "Major"};
        int[] sessionsToAchieve = {0, 5, 15, 30, 60, 100, 200};
        int reached = 0;
        for (int i = 0; i < names.length; i++) {
            if (playedSessions >= sessionsToAchieve[i]) {
                reached = i;
            }
        }
        JsonObject rank = new JsonObject();
        rank.addProperty("name", names[reached]);
        rank.addProperty("playedSessionsToAchieve", sessionsToAchieve[reached]);
        return rank;
    }

    /** Compares dotted version names part by part as numbers ("1.4.96" < "1.5.0"). */
    static int compareVersions(String a, String b) {
        String[] partsA = a == null ? new String[0] : a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ------------------------------------------------------------------ shop, inventory, soldiers

    /** POST /api/v1/shop/get-items with the ShopItemsDto: the asked items with owned amounts. */
    public synchronized JsonObject shopItems(Account account, JsonObject dto) {
        String type = text(dto, "type");
        List<Item> asked = new ArrayList<>();
        JsonElement names = dto.get("itemsNames");
        if (names != null && names.isJsonArray()) {
            for (JsonElement name : names.getAsJsonArray()) {
                Item item = catalogue.get(name.getAsString());
                if (item != null) {
                    asked.add(item);
                }
            }
        } else {
            for (Item item : catalogue.values()) {
                if (!item.type.equals("money") && (type == null || item.type.equals(type))) {
                    asked.add(item);
                }
            }
        }
        JsonArray shopItems = new JsonArray();
        for (Item item : asked) {
            JsonObject itemAmount = new JsonObject();
            itemAmount.addProperty("amount", account.amount(item.name));
            itemAmount.add("shopItem", itemJson(item));
            shopItems.add(itemAmount);
        }
        JsonArray boostNames = new JsonArray();
        for (String boost : account.sessionBoosts) {
            boostNames.add(boost);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("account", account.money);
        answer.add("shopItems", shopItems);
        answer.add("sessionBoostItemsNames", boostNames);
        return answer;
    }

    /** GET /api/v1/shop/buy-item: one unit for its price; a skin is bought once. */
    public synchronized JsonObject buy(Account account, String itemName) {
        Item item = itemName == null ? null : catalogue.get(itemName);
        if (item == null || item.type.equals("money")) {
            throw new ApiError(ERROR_ITEM_NOT_FOUND, "Item '" + itemName + "' is not sold");
        }
        if (item.type.equals("skin") && account.amount(item.name) > 0) {
            throw new ApiError(ERROR_PARAM_WRONG, "Skin '" + item.name + "' is already yours");
        }
        if (account.money < item.price) {
            throw new ApiError(ERROR_NOT_ENOUGH_MONEY, "Not enough money for '" + item.name + "'");
        }
        account.money -= item.price;
        account.add(item.name, 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("account", account.money);
        answer.addProperty("name", item.name);
        // The units bought: ShopScreen adds this to the count it shows.
        answer.addProperty("amount", 1);
        return answer;
    }

    /** GET /api/v1/inventory/select-boost-item: fills a session slot with an owned boost. */
    public synchronized JsonObject selectBoost(Account account, String itemName) {
        Item item = itemName == null ? null : catalogue.get(itemName);
        if (item == null || !item.type.equals("boost") || account.amount(item.name) == 0) {
            throw new ApiError(ERROR_ITEM_NOT_FOUND, "No boost '" + itemName + "' in the inventory");
        }
        int selected = 0;
        for (String boost : account.sessionBoosts) {
            if (boost.equals(item.name)) {
                selected++;
            }
        }
        if (selected >= account.amount(item.name)) {
            throw new ApiError(ERROR_ITEM_BOOST_ALREADY_SELECTED, "Every '" + item.name + "' is already selected");
        }
        if (account.sessionBoosts.size() >= SESSION_BOOST_SLOTS) {
            throw new ApiError(ERROR_PARAM_WRONG, "All " + SESSION_BOOST_SLOTS + " boost slots are taken");
        }
        account.sessionBoosts.add(item.name);
        return status("selected");
    }

    /** GET /api/v1/inventory/clear-boost-item: frees one slot holding this boost. */
    public synchronized JsonObject clearBoost(Account account, String itemName) {
        if (!account.sessionBoosts.remove(itemName)) {
            throw new ApiError(ERROR_ITEM_NOT_FOUND, "Boost '" + itemName + "' is not selected");
        }
        return status("cleared");
    }

    /** GET /api/v1/user/change-soldier-skin: puts an owned skin on one of the account's soldiers. */
    public synchronized JsonObject changeSkin(Account account, int soldierId, String skinName) {
        Soldier soldier = null;
        for (Soldier candidate : account.soldiers) {
            if (candidate.id == soldierId) {
                soldier = candidate;
            }
        }
        if (soldier == null) {
            throw new ApiError(ERROR_NOTFOUND, "No soldier " + soldierId + " in your squad");
        }
        Item skin = skinName == null ? null : catalogue.get(skinName);
        if (skin == null || !skin.type.equals("skin") || account.amount(skin.name) == 0) {
            throw new ApiError(ERROR_ITEM_NOT_FOUND, "Skin '" + skinName + "' is not yours");
        }
        soldier.skin = skin.name;
        return status("changed");
    }

    // ------------------------------------------------------------------ box of fortune

    /** GET /api/v1/shop/getBoxFortuneChances */
    public synchronized JsonObject boxFortuneChances() {
        JsonArray prizes = new JsonArray();
        for (Prize prize : boxPrizes) {
            JsonObject prizeJson = new JsonObject();
            prizeJson.add("shopItem", itemJson(prize.item));
            prizeJson.addProperty("chance", prize.chance);
            prizeJson.addProperty("amount", prize.amount);
            prizes.add(prizeJson);
        }
        JsonObject answer = new JsonObject();
        answer.add("boxFortuneResponseItems", prizes);
        return answer;
    }

    /**
     * GET /api/v1/shop/openBoxFortune: draws a prize by the chances. Money is credited; a skin the
     * player has already is paid out at its price; anything else goes to the inventory. The next
     * opening time is answered on the client's clock, as the game counts down with its own.
     */
    public synchronized JsonObject openBoxFortune(Account account, long clientTimestamp) {
        long now = System.currentTimeMillis();
        if (account.boxAvailableAt > now) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(account.boxAvailableAt - now) + 1;
            throw new ApiError(ERROR_FORBIDDEN, "The box of fortune opens again in " + minutes + " min");
        }
        float draw = random.nextFloat() * 100f;
        Prize prize = boxPrizes.get(boxPrizes.size() - 1);
        float sum = 0f;
        for (Prize candidate : boxPrizes) {
            sum += candidate.chance;
            if (draw < sum) {
                prize = candidate;
                break;
            }
        }
        boolean alreadyReceived = false;
        if (prize.item.type.equals("money")) {
            account.money += prize.item.increasingValue * prize.amount;
        } else if (prize.item.type.equals("skin") && account.amount(prize.item.name) > 0) {
            alreadyReceived = true;
            account.money += prize.item.price;
        } else {
            account.add(prize.item.name, prize.amount);
        }
        account.boxAvailableAt = now + BOX_FORTUNE_COOLDOWN;
        account.boxAvailableClientAt = clientTimestamp + BOX_FORTUNE_COOLDOWN;

        JsonObject answer = new JsonObject();
        answer.add("shopItem", itemJson(prize.item));
        answer.addProperty("boxFortuneAvailableTimestamp", account.boxAvailableClientAt);
        answer.addProperty("amount", prize.amount);
        answer.addProperty("alreadyReceived", alreadyReceived);
        return answer;
    }

    // ------------------------------------------------------------------ referral and promo codes

    /** GET /api/v1/sendPromoCode: a promo code, or another player's referral code, once per account. */
    public synchronized JsonObject sendPromoCode(Account account, String code) {
        checkCode(account, code);
        JsonObject rewards = new JsonObject();
        for (Map.Entry<String, Integer> reward : redeem(account, code).entrySet()) {
            rewards.addProperty(reward.getKey(), reward.getValue());
        }
        JsonObject answer = new JsonObject();
        answer.add("promoItemsRewardMap", rewards);
        return answer;
    }

    /** Throws unless the account (null while signing up) may redeem this code. */
    private void checkCode(Account account, String code) {
        if (code == null || code.trim().isEmpty()) {
            throw new ApiError(ERROR_PARAM_REQUIRE, "Promo code is empty");
        }
        String key = code.trim().toUpperCase(Locale.ROOT);
        Account owner = referralOwner(key);
        if (!promoCodes.containsKey(key) && owner == null) {
            throw new ApiError(ERROR_WRONG_REFERRAL_CODE, "Code '" + code.trim() + "' does not exist");
        }
        if (owner != null && owner == account) {
            throw new ApiError(ERROR_WRONG_REFERRAL_CODE, "This is your own referral code");
        }
        if (owner != null && owner.referralExpires < System.currentTimeMillis()) {
            throw new ApiError(ERROR_REFERRAL_CODE_EXPIRED, "Code '" + key + "' has expired");
        }
        if (account != null && account.usedCodes.contains(key)) {
            throw new ApiError(ERROR_USER_ERROR, "Code '" + key + "' is already used");
        }
    }

    /** Gives the code's rewards to the account (and, for a referral code, to its owner). */
    private Map<String, Integer> redeem(Account account, String code) {
        String key = code.trim().toUpperCase(Locale.ROOT);
        account.usedCodes.add(key);
        Map<String, Integer> rewards = new LinkedHashMap<>();
        Account owner = referralOwner(key);
        if (owner != null) {
            rewards.put("money", referralMoneyBonus);
            for (Item item : referralBonusItems) {
                rewards.merge(item.name, 1, Integer::sum);
            }
            owner.invitedUsers++;
            owner.money += inviteMoney;
            for (Item item : inviteBonusItems) {
                owner.add(item.name, 1);
            }
        } else {
            rewards.putAll(promoCodes.get(key));
        }
        for (Map.Entry<String, Integer> reward : rewards.entrySet()) {
            if (reward.getKey().equals("money")) {
                account.money += reward.getValue();
            } else {
                account.add(reward.getKey(), reward.getValue());
            }
        }
        return rewards;
    }

    private Account referralOwner(String code) {
        for (Account account : accounts) {
            if (account.referralCode.equals(code)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject referralCode(Account account) {
        JsonObject bonus = new JsonObject();
        bonus.addProperty("id", 1);
        bonus.addProperty("type", "referral");
        JsonArray bonusItems = new JsonArray();
        for (Item item : referralBonusItems) {
            bonusItems.add(itemJson(item));
        }
        bonus.add("bonusShopItems", bonusItems);
        JsonArray inviteItems = new JsonArray();
        for (Item item : inviteBonusItems) {
            inviteItems.add(itemJson(item));
        }
        bonus.add("inviteBonusShopItems", inviteItems);
        bonus.addProperty("moneyBonus", referralMoneyBonus);
        bonus.addProperty("inviteMoney", inviteMoney);

        JsonObject referral = new JsonObject();
        referral.addProperty("id", account.id);
        referral.addProperty("expireDate", Instant.ofEpochMilli(account.referralExpires).toString());
        referral.addProperty("invitedUsersCount", account.invitedUsers);
        referral.addProperty("referralCode", account.referralCode);
        referral.add("referralBonus", bonus);
        return referral;
    }

    // ------------------------------------------------------------------ launch reports and push

    /** GET /api/public/launchApp: counts the launch; a device without a push token is asked for one. */
    public synchronized JsonObject launchApp(String deviceId, boolean isFromPush) {
        launches.merge(String.valueOf(deviceId), 1, Integer::sum);
        System.out.println("[gameserver] launch of device " + deviceId + (isFromPush ? " from a push" : ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("needToRefreshPushToken", !pushTokens.containsKey(deviceId));
        return answer;
    }

    /** @return how many launches this device has reported. */
    public synchronized int launchCount(String deviceId) {
        return launches.getOrDefault(deviceId, 0);
    }

    /** GET /api/public/countVisitApp */
    public synchronized JsonObject countVisit(String deviceId, String type, String lang) {
        visits.merge(String.valueOf(deviceId), 1, Integer::sum);
        return status("ok");
    }

    /** GET /api/public/sendPushToken and /api/v1/sendPushToken (account is null on the first). */
    public synchronized JsonObject pushToken(Account account, String deviceId, String token, String type, String lang) {
        if (deviceId == null || token == null) {
            throw new ApiError(ERROR_PARAM_REQUIRE, "deviceId and token are required");
        }
        pushTokens.put(deviceId, new PushToken(token, type, lang, account));
        return status("ok");
    }

    // ------------------------------------------------------------------ JSON

    static JsonObject itemJson(Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.id);
        json.addProperty("name", item.name);
        json.addProperty("type", item.type);
        json.addProperty("price", item.price);
        json.addProperty("increasingValue", item.increasingValue);
        return json;
    }

    private static JsonObject jwt(Session session) {
        JsonObject jwt = new JsonObject();
        jwt.addProperty("accessToken", session.accessToken);
        jwt.addProperty("refreshToken", session.refreshToken);
        jwt.addProperty("expireDate", Instant.ofEpochMilli(session.accessExpires).toString());
        jwt.addProperty("refreshExpireDate", Instant.ofEpochMilli(session.refreshExpires).toString());
        return jwt;
    }

    private static JsonObject status(String status) {
        JsonObject success = new JsonObject();
        success.addProperty("status", status);
        return success;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject json, String key) {
        String value = text(json, key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(ERROR_PARAM_REQUIRE, "Field '" + key + "' is required");
        }
        return value.trim();
    }
}
