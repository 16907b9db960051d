/*
 * Reads and writes the game's SQLite tables (players, soldiers, levels, settings, specialties,
 * tutorials and stored JWT tokens) through one JDBC connection held in static fields and shared by
 * every instance. The first constructor call creates the helper and opens the connection, and
 * later instances reuse it until closeConnection clears it. Writes turn model getters into
 * prepared-statement parameters, storing booleans as 1 or 0, and reads build models from ResultSet
 * rows. Most methods print an SQLException and fall back to null, -1, 0, an empty collection or
 * nothing, while updateTutorial, selectTutorial and selectJwtToken rethrow it wrapped in
 * RuntimeException.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite;

import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.JwtResponseModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.PlayerModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SettingsModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SpecialtyModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.TutorialModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class DataProviderSQLite {

    /**
     * Volatile, so the unlocked null check in the constructor sees a connection that another
     * thread has set.
     */
    private static volatile Connection dbConn;
    private static volatile DatabaseHelper dbHelper;

    public DataProviderSQLite() {
        // The lock is taken only while no connection exists; once one is open, the constructor
        // does nothing.
        if (dbConn == null) {
            synchronized (Connection.class) {
                // The helper is created once and kept even after closeConnection, so a later
                // constructor reconnects through the same helper.
                if (dbHelper == null) {
                    dbHelper = new DatabaseHelper();
                }
                dbConn = dbHelper.connect();
            }
        }
    }

    public static void closeConnection() {
        if (dbConn != null) {
            try {
                // dbConn is cleared only after close succeeds; if close throws, the reference
                // stays and getIsConnected still returns true.
                dbConn.close();
                dbConn = null;
                if (dbHelper != null) {
                    dbHelper.closeConn();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports only whether a connection reference is held, not whether the database is reachable.
     */
    public static boolean getIsConnected() {
        return dbConn != null;
    }

    //    PUT methods ( INSERT )

    /**
     * Добавляет нового бойца в базу данных. После добавления нового бойца,
     * метод пытается получить последнего добавленного бойца из базы данных.
     * Если последний боец успешно получен, метод возвращает его ID.
     *
     * @param soldierModel модель бойца, которого нужно добавить в базу данных.
     * @return ID последнего добавленного бойца в случае успеха, или -1 в случае ошибки.
     */
    public int insertSoldier(SoldierModel soldierModel) {
        // Try-with-resources closes this statement even when an insert fails.
        try (PreparedStatement statement = dbConn.prepareStatement(
                "INSERT INTO Soldier(name, max_health, health, steps, level, experience, max_experience, player_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {

            statement.setString(1, soldierModel.getName());
            statement.setInt(2, soldierModel.getMaxHealth());
            statement.setInt(3, soldierModel.getHealth());
            statement.setInt(4, soldierModel.getSteps());
            statement.setInt(5, soldierModel.getLevel());
            statement.setInt(6, soldierModel.getExperience());
            statement.setInt(7, soldierModel.getMaxExperience());
            statement.setInt(8, soldierModel.getPlayerId());
            statement.setString(9, soldierModel.getType());
            statement.executeUpdate();

//          После добавления бойца возвращаем его ID
            SoldierModel lastSoldier = selectLastSoldier();
            if (lastSoldier != null) {
                return lastSoldier.getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached when the insert throws or when the follow-up lookup finds no row.
        return -1;
    }

    /**
     * Adds a row without removing the earlier ones, so several tokens can be stored until
     * deleteJwtToken clears them.
     */
    public void insertJwtToken(JwtResponseModel jwtResponseModel) {
        try {
            PreparedStatement statement = dbConn.prepareStatement(
                "INSERT INTO JwtResponse(token, refresh_token, expire_date, refresh_expire_date) VALUES (?, ?, ?, ?)");

            statement.setString(1, jwtResponseModel.getAccessToken());
            statement.setString(2, jwtResponseModel.getRefreshToken());
            statement.setString(3, jwtResponseModel.getExpireDate());
            statement.setString(4, jwtResponseModel.getRefreshExpireDate());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //    UPDATE methods

    public void updatePlayer(PlayerModel playerModel) {
        try {
            // push_token is left untouched here and is changed only through updatePushToken.
            PreparedStatement statement = dbConn.prepareStatement("UPDATE Player SET name = ? , cash = ? WHERE id = ?");

            statement.setString(1, playerModel.getName());
            statement.setInt(2, playerModel.getCash());
            statement.setInt(3, playerModel.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An id with no matching row updates nothing and raises no error.
     */
    public void updatePushToken(String pushToken, int playerId) {
        try {
            PreparedStatement statement = dbConn.prepareStatement("UPDATE Player SET push_token = ? WHERE id = ?");

            statement.setString(1, pushToken);
            statement.setInt(2, playerId);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateSoldier(SoldierModel soldierModel) {
        System.out.println("--------> updateSoldier: soldierModel.type = " + soldierModel.getType());
        try {
            PreparedStatement statement = dbConn.prepareStatement(
                "UPDATE Soldier SET name = ? , max_health = ? , health = ? , steps = ? , level = ? , experience = ? , max_experience = ? , player_id = ? ,type = ? WHERE id = ?");

            statement.setString(1, soldierModel.getName());
            statement.setInt(2, soldierModel.getMaxHealth());
            statement.setInt(3, soldierModel.getHealth());
            statement.setInt(4, soldierModel.getSteps());
            statement.setInt(5, soldierModel.getLevel());
            statement.setInt(6, soldierModel.getExperience());
            statement.setInt(7, soldierModel.getMaxExperience());
            statement.setInt(8, soldierModel.getPlayerId());
            statement.setString(9, soldierModel.getType());
            // The last parameter is the id in the WHERE clause; every other column, including
            // player_id, is overwritten with the model's values.
            statement.setInt(10, soldierModel.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLevel(LevelModel levelModel) {
        try {
            PreparedStatement statement = dbConn.prepareStatement(
                "UPDATE Level SET name = ? , is_lock = ? , is_complete = ? WHERE id = ?");

            statement.setString(1, levelModel.getName());
            // Booleans are written as 1 or 0, matching the INTEGER flag columns in the schema.
            statement.setInt(2, (levelModel.getIsLock() == true) ? 1 : 0);
            statement.setInt(3, (levelModel.getIsComplete() == true) ? 1 : 0);
            statement.setInt(4, levelModel.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateTutorial(TutorialModel tutorialModel) {
        try {
            PreparedStatement statement = dbConn.prepareStatement(
                "UPDATE Tutorial SET name = ? , is_complete = ? WHERE id = ?");

            statement.setString(1, tutorialModel.getName());
            statement.setInt(2, tutorialModel.isComplete() ? 1 : 0);
            statement.setInt(3, tutorialModel.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            // Unlike the other writers, a failure here reaches the caller as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public int updateSettings(SettingsModel settingsModel) {
        try {
            PreparedStatement statement = dbConn.prepareStatement(
                "UPDATE Settings SET game_speed = ? , is_sound_on = ? , is_music_on = ? , language = ? , team = ? , game_timer_on = ? ,vibration_on = ? WHERE id = ?");

            statement.setInt(1, settingsModel.getGameSpeed());
            statement.setInt(2, (settingsModel.getIsSoundOn() == true) ? 1 : 0);
            statement.setInt(3, (settingsModel.getIsMusicOn() == true) ? 1 : 0);
            statement.setString(4, settingsModel.getLanguage());
            statement.setString(5, settingsModel.getTeam());
            statement.setInt(6, (settingsModel.getGameTimerOn() == true) ? 1 : 0);
            statement.setInt(7, (settingsModel.getVibrationOn() == true) ? 1 : 0);
            statement.setInt(8, settingsModel.getId());
            // Returns the number of rows changed, which is 0 when no Settings row has this id.
            return statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 0 is also returned on error, so callers cannot tell a failure from a missing row.
        return 0;
    }

    //    DELETE methods
    public void deleteSoldier(SoldierModel soldierModel) {
        try {
            PreparedStatement statement = dbConn.prepareStatement("DELETE FROM Soldier WHERE id = ?");

            statement.setInt(1, soldierModel.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteJwtToken() {
        try {
            Statement statement = dbConn.createStatement();
            // Removes every stored token row, not just one.
            statement.execute("DELETE FROM JwtResponse");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //    SELECT methods ( GET )

    /**
     * Возвращает самого первого созданного игрока.
     *
     */
    public PlayerModel selectPlayer() {
        // Returns null when the table is empty or the query fails.
        try (Statement statement = dbConn.createStatement()) {
//            Всегда возвращаем самого первого игрока
            ResultSet resultSet = statement.executeQuery("SELECT * FROM Player ORDER BY id ASC LIMIT 1");
            if (resultSet.next()) {
                return new PlayerModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public PlayerModel selectPlayer(int playerId) {
        // The id is concatenated into the SQL, but as an int its text is only digits and an
        // optional minus sign.
        String query = "SELECT * FROM Player WHERE id = " + playerId;

        try (Statement statement = dbConn.createStatement()) {
            ResultSet resultSet = statement.executeQuery(query);
            if (resultSet.next()) {
                return new PlayerModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public SoldierModel selectSoldier(int soldierId) {
        String query = "SELECT * FROM Soldier WHERE id = " + soldierId;

        try (Statement statement = dbConn.createStatement()) {
            ResultSet resultSet = statement.executeQuery(query);
            if (resultSet.next()) {
                return new SoldierModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Возвращает последнего добавленного в базу данных бойца
     *
     * @return Последний добавленный в базу данных боец
     */
    public SoldierModel selectLastSoldier() {
        try (Statement statement = dbConn.createStatement()) {
            // AUTOINCREMENT ids only ever increase, so the highest id is the most recently
            // inserted soldier.
            ResultSet resultSet = statement.executeQuery("SELECT * FROM Soldier ORDER BY id DESC LIMIT 1");
            if (resultSet.next()) {
                return new SoldierModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ArrayList<SoldierModel> selectSoldiersList() {
        ArrayList<SoldierModel> soldiersList = new ArrayList<SoldierModel>();

        try (Statement statement = dbConn.createStatement()) {
            ResultSet resultSet = statement.executeQuery("SELECT * FROM Soldier");
            // An empty table gives an empty list; if reading fails partway, the rows already read
            // stay in the returned list.
            while (resultSet.next()) {
                soldiersList.add(new SoldierModel(resultSet));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return soldiersList;
    }

    public HashMap<String, LevelModel> selectLevelsMap() {
        HashMap<String, LevelModel> levelsMap = new HashMap<String, LevelModel>();

        try (Statement statement = dbConn.createStatement()) {
            ResultSet resultSet = statement.executeQuery("SELECT * FROM Level");
            while (resultSet.next()) {
                LevelModel levelModel = new LevelModel(resultSet);
                // Keyed by level name, so when two rows share a name, the row read later replaces
                // the earlier one.
                levelsMap.put(levelModel.getName(), levelModel);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return levelsMap;
    }

    /**
     * Возвращает данные уровня игры
     *
     * @param name Имя уровня
     * @return LevelModel с данными
     */
    public LevelModel selectLevel(String name) {
        try (PreparedStatement statement = dbConn.prepareStatement("SELECT * FROM Level WHERE name = ?")) {
            statement.setString(1, name);
            ResultSet resultSet = statement.executeQuery();
            // Only the first matching row is used; null means no level has this name or the query
            // failed.
            if (resultSet.next()) {
                return new LevelModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public SettingsModel selectSettings() {
        try (Statement statement = dbConn.createStatement()) {
//            Всегда возвращаем самые первые настройки
            ResultSet resultSet = statement.executeQuery("SELECT * FROM Settings ORDER BY id ASC LIMIT 1");
            // Returns null when no settings row exists yet.
            if (resultSet.next()) {
                return new SettingsModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public SpecialtyModel selectSpecialty(String type) {
        try (PreparedStatement statement = dbConn.prepareStatement("SELECT * FROM Specialty WHERE type = ?")) {
            statement.setString(1, type);
            ResultSet resultSet = statement.executeQuery();
            // Only the first row with this type is returned.
            if (resultSet.next()) {
                return new SpecialtyModel(resultSet);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TutorialModel selectTutorial(String name) {
        try (PreparedStatement statement = dbConn.prepareStatement("SELECT * FROM Tutorial WHERE name = ?")) {
            statement.setString(1, name);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return new TutorialModel(resultSet);
            }
        } catch (SQLException e) {
            // A failure propagates as RuntimeException instead of returning null.
            throw new RuntimeException(e);
        }

        return null;
    }

    public JwtResponseModel selectJwtToken() {
        try (Statement statement = dbConn.createStatement()) {
            // There is no ORDER BY, so when several token rows exist, which one is returned is not
            // defined.
            ResultSet resultSet = statement.executeQuery("SELECT * FROM JwtResponse LIMIT 1");
            if (resultSet.next()) {
                return new JwtResponseModel(resultSet);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return null;
    }
}
