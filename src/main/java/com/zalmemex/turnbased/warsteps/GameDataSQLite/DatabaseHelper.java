/*
 * Creates the game's SQLite save file on first run and migrates an older one in place on later
 * runs. The constructor finds the local storage path; if the database file is missing,
 * createDatabase builds every table at the current schema, seeds it, and records the current
 * version. Otherwise checkDatabaseUpdate reads the newest recorded version and enters a chain of
 * upgrade steps at that point. Each step calls the next, so one entry runs every later step
 * through to version 9. All instances share one static Connection, which connect opens lazily and
 * closeConn releases.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.RandomXS128;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelAchive;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.LevelModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.MapsInfo;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SettingsModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SoldierModel;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.LangUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper {

    public static final String DATABASE_NAME = "WarSteps.db";
    /**
     * Must equal the version the last upgrade step records (upgradeVersion8 records 9). A fresh
     * database stores this value, so checkDatabaseUpdate matches no branch and skips every step.
     */
    public static final int DATABASE_VERSION = 9;
    /**
     * Static and set only by the constructor, so connect builds a usable URL only after an
     * instance has been created. Appending DATABASE_NAME directly assumes the path ends with a
     * separator.
     */
    private static String APP_DIR_PATH;

    /**
     * Shared by all instances. It stays null until connect succeeds and is reset to null by
     * closeConn, which lets the next connect reopen it.
     */
    static Connection conn;

    public DatabaseHelper() {
        // Backslashes become forward slashes so the JDBC URL has one form on every platform. For
        // example, C:\game\ becomes C:/game/, giving jdbc:sqlite:C:/game/WarSteps.db.
        APP_DIR_PATH = Gdx.files.getLocalStoragePath().replace("\\", "/");

        if (!new File(APP_DIR_PATH + DATABASE_NAME).exists()) {
            createDatabase();
        } else {
            // The database may still be open from an earlier instance; connect then returns that
            // same shared connection instead of opening a new one.
            checkDatabaseUpdate(connect());
        }
    }

    /**
     * Returns the shared connection, opening it on first use. If opening fails, the stack trace is
     * printed and null is returned, so callers must check for null.
     */
    public Connection connect() {
        if (GameConstants.IS_MOBILE_PLATFORM) {
            try {
                // On mobile the SQLDroid driver is registered on every call, before the null
                // check, because DriverManager needs it to resolve the jdbc:sqlite URL.
                DriverManager.registerDriver((Driver) Class.forName("org.sqldroid.SQLDroidDriver").newInstance());
            } catch (Exception e) {
                throw new RuntimeException("Failed to register SQLDroidDriver");
            }
        }

        if (conn == null) {
            try {
                String url = "jdbc:sqlite:" + APP_DIR_PATH + DATABASE_NAME;
                conn = DriverManager.getConnection(url);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return conn;
    }

    public void closeConn() {
        if (conn != null) {
            try {
                conn.close();
                // Clearing the field only after a successful close means that if close throws, the
                // old object stays cached and connect will return it again.
                conn = null;
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs the seeding in a fixed order: tables first, then player, soldiers, settings, levels and
     * version, then specialties, then tutorials. Each inserter expects the tables to exist
     * already.
     */
    public void createDatabase() {
        try {
            // This local shadows the static field but holds the same shared connection that
            // connect returns.
            Connection conn = this.connect();
            if (conn != null) {
                // The metadata call is made only for its possible SQLException; if it throws, the
                // method returns and no tables are created or seeded.
                conn.getMetaData();
                createTables(conn);
                insertIntoTables(conn);
                insertSpecialtyRows(conn);
                insertTutorials(conn);
            }

        } catch (SQLException e) {
            return;
        }
    }

    /**
     * Each statement uses IF NOT EXISTS, so running this again on an existing file changes
     * nothing. The schema already includes the columns the upgrade steps add later (Soldier.type,
     * Player.push_token, Settings.game_timer_on, Settings.vibration_on), so a fresh database never
     * runs those ALTERs.
     */
    public void createTables(Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            stmt.execute("CREATE TABLE IF NOT EXISTS Level (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, is_lock INTEGER, is_complete INTEGER)");
            stmt.execute("CREATE TABLE IF NOT EXISTS Player (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, cash INTEGER, push_token TEXT)");
            stmt.execute("CREATE TABLE IF NOT EXISTS Soldier (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, max_health INTEGER, health INTEGER, steps INTEGER, level INTEGER, experience INTEGER, max_experience INTEGER, player_id INTEGER, type TEXT, FOREIGN KEY(player_id) REFERENCES Player(id))");
            stmt.execute("CREATE TABLE IF NOT EXISTS Settings (id INTEGER PRIMARY KEY AUTOINCREMENT, game_speed INTEGER, is_sound_on INTEGER, is_music_on INTEGER, language TEXT, team TEXT, game_timer_on INTEGER, vibration_on INTEGER)");
            stmt.execute("CREATE TABLE IF NOT EXISTS DatabaseUpdate (id INTEGER PRIMARY KEY AUTOINCREMENT, database_version INTEGER)");
            stmt.execute("CREATE TABLE IF NOT EXISTS Specialty (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, critical_shoot_rate REAL, critical_shoot_min REAL, critical_shoot_max REAL, normal_shoot_min REAL, normal_shoot_max REAL, steps_cost REAL, one_shoot_cost REAL, multiple_shoot_cost REAL, one_shoot_accuracy REAL, multiple_shoot_accuracy REAL, visibility REAL, one_shoot_bullets INTEGER, multiple_shoot_bullets INTEGER)");
            stmt.execute("CREATE TABLE IF NOT EXISTS Tutorial (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, is_complete INTEGER)");
            stmt.execute("CREATE TABLE IF NOT EXISTS JwtResponse (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, refresh_token TEXT, expire_date TEXT, refresh_expire_date TEXT)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds one Specialty row for each of the four soldier types. A single prepared statement is
     * reused: every parameter is overwritten before each executeUpdate, so each row is complete.
     * If a row fails, the stack trace is printed and the rows already inserted stay.
     */
    public void insertSpecialtyRows(Connection conn) {
        try {
            String sql = "INSERT INTO Specialty(type, critical_shoot_rate, critical_shoot_min, critical_shoot_max, normal_shoot_min, normal_shoot_max, steps_cost, one_shoot_cost, multiple_shoot_cost, one_shoot_accuracy, multiple_shoot_accuracy, visibility, one_shoot_bullets, multiple_shoot_bullets) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "RECRUIT");
            statement.setFloat(2, 0.2f);
            statement.setFloat(3, 30);
            statement.setFloat(4, 40);
            statement.setFloat(5, 15);
            statement.setFloat(6, 30);
            statement.setFloat(7, 1);
            statement.setFloat(8, 8);
            statement.setFloat(9, 12);
            statement.setFloat(10, 8);
            statement.setFloat(11, 10);
            statement.setFloat(12, 15);
            statement.setInt(13, 1);
            statement.setInt(14, 2);
            statement.executeUpdate();

            statement.setString(1, "RIFLEMAN");
            statement.setFloat(2, 0.35f);
            statement.setFloat(3, 35);
            statement.setFloat(4, 50);
            statement.setFloat(5, 20);
            statement.setFloat(6, 35);
            statement.setFloat(7, 1.2f);
            statement.setFloat(8, 10);
            statement.setFloat(9, 15);
            statement.setFloat(10, 6);
            statement.setFloat(11, 8);
            statement.setFloat(12, 25);
            // The bullet counts here go through setFloat into INTEGER columns. SQLite's INTEGER
            // affinity stores a whole-number real such as 1.0 as the integer 1.
            statement.setFloat(13, 1);
            statement.setFloat(14, 3);
            statement.executeUpdate();

            statement.setString(1, "MGUNNER");
            statement.setFloat(2, 0.4f);
            statement.setFloat(3, 53);
            statement.setFloat(4, 65);
            statement.setFloat(5, 20);
            statement.setFloat(6, 53);
            statement.setFloat(7, 0.5f);
            statement.setFloat(8, 15);
            statement.setFloat(9, 20);
            statement.setFloat(10, 7);
            statement.setFloat(11, 9);
            statement.setFloat(12, 25);
            statement.setFloat(13, 3);
            statement.setFloat(14, 6);
            statement.executeUpdate();

            statement.setString(1, "SNIPER");
            statement.setFloat(2, 0.5f);
            statement.setFloat(3, 60);
            statement.setFloat(4, 75);
            statement.setFloat(5, 35);
            statement.setFloat(6, 55);
            statement.setFloat(7, 0.5f);
            statement.setFloat(8, 20);
            statement.setFloat(9, 30);
            statement.setFloat(10, 3);
            statement.setFloat(11, 6);
            statement.setFloat(12, 50);
            statement.setFloat(13, 1);
            statement.setFloat(14, 2);
            statement.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends four tutorial rows, each marked not complete. Each call adds a fresh set of four
     * rows. Unlike most inserters here, a failure is rethrown as an unchecked exception rather
     * than printed.
     */
    public void insertTutorials(Connection conn) {
        try {
            String sql = "INSERT INTO Tutorial(name, is_complete) VALUES(?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "main_menu");
            statement.setInt(2, 0);
            statement.execute();

            statement.setString(1, "map_select");
            statement.setInt(2, 0);
            statement.execute();

            statement.setString(1, "army_select");
            statement.setInt(2, 0);
            statement.execute();

            statement.setString(1, "level");
            statement.setInt(2, 0);
            statement.execute();

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Seeds the player, two starting soldiers, default settings and the career levels, then
     * records DATABASE_VERSION. One failure in the player, soldier or level inserts skips
     * everything after it, including the version record.
     */
    public void insertIntoTables(Connection conn) {
        try {
            LevelAchive.getInstance();
            String sql = "INSERT INTO Player(name, cash) VALUES(?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "TestPlayer");
            statement.setInt(2, 150);
            statement.executeUpdate();
            Statement stmt = conn.createStatement();
            // Takes the lowest Player id, which on a fresh database is the row just inserted. The
            // soldiers use it as their player_id foreign key.
            ResultSet rs = stmt.executeQuery("SELECT id FROM Player ORDER BY id ASC LIMIT 1");

            List<String> namesList;
            if (MainGameActivity.getLangSymbol().equals(LangUtils.LANG_SYMBOL_RUSSIAN)) {
                namesList = GameConstants.getNamesListRus();
            } else {
                namesList = GameConstants.getNamesListEng();
            }
            Gdx.app.log("DatabaseHelper", "--------> namesList.size = " + namesList);
            Gdx.app.log("DatabaseHelper", "--------> MainGameActivity.getLangSymbol() = " + MainGameActivity.getLangSymbol());
            // Requires a non-empty names list and picks an index from 0 to size minus 1.
            int rand6 = new RandomXS128().nextInt(namesList.size());

            // second soldier takes the next name, wrapping around to the first
            int randId = rand6 + 1;
            // For example, with 10 names and rand6 equal to 9, randId becomes 10 and wraps to 0.
            // With a single name, both indices are 0 and both soldiers get the same name.
            if (randId >= namesList.size()) randId = 0;

            int playerId = 0;
            // The soldiers are inserted only when a player row was found. Both start at level 1
            // with 100 of 100 health, zero experience, and the step count and experience cap for
            // level 1.
            if (rs.next()) {
                playerId = rs.getInt("id");

                sql = "INSERT INTO Soldier(name, max_health, health, steps, level, experience, max_experience, player_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                statement = conn.prepareStatement(sql);
                statement.setString(1, namesList.get(rand6));
                statement.setInt(2, 100);
                statement.setInt(3, 100);
                statement.setInt(4, GameConstants.getSoldierLevelSteps(1)); // it starts from 1 level
                statement.setInt(5, 1);
                statement.setInt(6, 0);
                statement.setInt(7, LevelAchive.getInstance().getMaxExperience(1));
                statement.setInt(8, playerId);
                statement.setString(9, "RECRUIT");
                statement.executeUpdate();

                sql = "INSERT INTO Soldier(name, max_health, health, steps, level, experience, max_experience, player_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                statement = conn.prepareStatement(sql);
                statement.setString(1, namesList.get(randId));
                statement.setInt(2, 100);
                statement.setInt(3, 100);
                statement.setInt(4, GameConstants.getSoldierLevelSteps(1)); // it starts from 1 level
                statement.setInt(5, 1);
                statement.setInt(6, 0);
                statement.setInt(7, LevelAchive.getInstance().getMaxExperience(1));
                statement.setInt(8, playerId);
                statement.setString(9, "RECRUIT");
                statement.executeUpdate();
            }

            SettingsModel settings = new SettingsModel();
            settings.setGameSpeed(1);
            settings.setIsSoundOn(true);
            settings.setIsMusicOn(true);
            settings.setLanguage("null");
            settings.setTeam("empty");
            settings.setGameTimerOn(true);
            settings.setVibrationOn(true);

            // This nested try means a failed Settings insert is only printed, and the career
            // levels are still inserted.
            try {
                sql = "INSERT INTO Settings(game_speed, is_sound_on, is_music_on, language, team, game_timer_on, vibration_on) VALUES (?, ?, ?, ?, ?, ?, ?)";
                statement = conn.prepareStatement(sql);
                statement.setInt(1, settings.getGameSpeed());
                statement.setInt(2, settings.getIsSoundOn() ? 1 : 0);
                statement.setInt(3, settings.getIsMusicOn() ? 1 : 0);
                statement.setString(4, settings.getLanguage());
                statement.setString(5, settings.getTeam());
                statement.setInt(6, settings.getGameTimerOn() ? 1 : 0);
                statement.setInt(7, settings.getVibrationOn() ? 1 : 0);
                statement.execute();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // insert levels

            HashMap<String, LevelModel> levelsHash = new MapsInfo().getLevelsMap(GameConstants.PlayScreenType.CAREER);
            // HashMap values come back in no defined order, so they are copied into a list and
            // sorted by id. That way the AUTOINCREMENT ids in the Level table follow the same
            // order as the level ids.
            ArrayList<LevelModel> levelsArray = new ArrayList<>();

            for (LevelModel lvl : levelsHash.values()) {
                // When levels are not meant to be locked, every level is stored unlocked, whatever
                // lock state MapsInfo gave it.
                if (!GameConstants.LEVELS_LOCKED) {
                    lvl.setIsLock(false);
                }
                levelsArray.add(lvl);
            }

            Collections.sort(levelsArray, new Comparator<LevelModel>() {
                @Override
                public int compare(LevelModel lvl1, LevelModel lvl2) {
                    // Orders by ascending id. Two levels with equal ids compare as 0 and keep
                    // their relative order, because Collections.sort is stable.
                    if (lvl1.getId() == lvl2.getId()) {
                        return 0;
                    }
                    return lvl1.getId() < lvl2.getId() ? -1 : 1;
                }
            });

            for (LevelModel levelModel : levelsArray) {
                sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
                statement = conn.prepareStatement(sql);
                statement.setString(1, levelModel.getName());
                statement.setInt(2, levelModel.getIsLock() ? 1 : 0);
                statement.setInt(3, levelModel.getIsComplete() ? 1 : 0);
                statement.executeUpdate();
            }

            // Recording the current version here makes the next start treat this file as fully up
            // to date.
            upgradeDatabaseVersion(conn, DATABASE_VERSION);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the newest DatabaseUpdate row, ordered by id descending, and enters the upgrade chain
     * at the matching step. Version 9, or any value not listed, runs nothing. If the connection is
     * null, nothing happens at all.
     */
    public void checkDatabaseUpdate(Connection conn) {
        if (conn != null) {
            try {
                Statement stmt = conn.createStatement();
                // The table is created first, so a file without it gives an empty result instead
                // of an error. That empty result is treated as version 1.
                stmt.execute("CREATE TABLE IF NOT EXISTS DatabaseUpdate (id INTEGER PRIMARY KEY AUTOINCREMENT, database_version INTEGER)");
                ResultSet result = stmt.executeQuery("SELECT database_version FROM DatabaseUpdate ORDER BY id DESC LIMIT 1");
                if (result.next()) {
                    int databaseVersion = result.getInt("database_version");
                    if (databaseVersion == 1) {
                        upgradeVersion1(conn);
                    } else if (databaseVersion == 2) {
                        upgradeVersion2(conn);
                    } else if (databaseVersion == 3) {
                        upgradeVersion3(conn);
                    } else if (databaseVersion == 4) {
                        upgradeVersion4(conn);
                    } else if (databaseVersion == 5) {
                        upgradeVersion5(conn);
                    } else if (databaseVersion == 6) {
                        upgradeVersion6(conn);
                    } else if (databaseVersion == 7) {
                        upgradeVersion7(conn);
                    } else if (databaseVersion == 8) {
                        upgradeVersion8(conn);
                    }
                } else {
                    upgradeVersion1(conn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the soldier type column and the Specialty table with its seed rows. It then marks every
     * existing soldier as a recruit, adds the game timer column, records version 4, adds the
     * Adelport level and continues to step 4. Unlike the steps after it, version 4 is recorded
     * only after the schema changes. If one of those statements throws, the exception is printed,
     * the chain stops, and version 3 remains the newest row.
     */
    public void upgradeVersion3(final Connection conn) {
        System.out.println("------ ... * upgradeVersion3 * ... -------");
        try {
            Statement stmt = conn.createStatement();
            stmt.execute("ALTER TABLE Soldier ADD type TEXT"); // add new column
            stmt.execute("CREATE TABLE IF NOT EXISTS Specialty (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, critical_shoot_rate REAL, critical_shoot_min REAL, critical_shoot_max REAL, normal_shoot_min REAL, normal_shoot_max REAL, steps_cost REAL, one_shoot_cost REAL, multiple_shoot_cost REAL, one_shoot_accuracy REAL, multiple_shoot_accuracy REAL, visibility REAL, one_shoot_bullets INTEGER, multiple_shoot_bullets INTEGER)");
            insertSpecialtyRows(conn);
            updateSoldiersType(conn);
            updateSettingsColumn(conn);

            upgradeDatabaseVersion(conn, 4);
            insertNewLevelMapAdelport(conn);
            System.out.println("-----> successfully upgraded to version 4 !");

            upgradeVersion4(conn);
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("ERROR upgradeVersion3");
        }
    }

    /**
     * Records version 5 before its changes, then creates the Tutorial table, seeds tutorials and
     * continues to step 5. Any SQLException is rethrown unchecked and stops the chain, but version
     * 5 may already be recorded.
     */
    public void upgradeVersion4(final Connection conn) {
        try {
            upgradeDatabaseVersion(conn, 5);
            Statement stmt = conn.createStatement();
            stmt.execute("CREATE TABLE IF NOT EXISTS Tutorial (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, is_complete INTEGER)");
            insertTutorials(conn);
            upgradeVersion5(conn);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records version 6, creates the JwtResponse table, appends another set of tutorial rows and
     * continues to step 6.
     */
    public void upgradeVersion5(final Connection conn) {
        try {
            upgradeDatabaseVersion(conn, 6);
            Statement stmt = conn.createStatement();
            stmt.execute("CREATE TABLE IF NOT EXISTS JwtResponse (id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, refresh_token TEXT, expire_date TEXT, refresh_expire_date TEXT)");
            insertTutorials(conn);
            upgradeVersion6(conn);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records version 7 and adds the push_token column. On SQLite, existing Player rows get NULL
     * in that column. Then it continues to step 7.
     */
    public void upgradeVersion6(final Connection conn) {
        try {
            upgradeDatabaseVersion(conn, 7);
            Statement stmt = conn.createStatement();
            stmt.execute("ALTER TABLE Player ADD push_token TEXT");
            upgradeVersion7(conn);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records version 8, adds the vibration column and turns vibration on through
     * DataProviderSQLite. It then replaces the Adelport level with five new levels and continues
     * to step 8.
     */
    public void upgradeVersion7(final Connection conn) {
        Gdx.app.log("DatabaseHelper", "---------> upgradeVersion7()");
        try {
            upgradeDatabaseVersion(conn, 8);

            Statement stmt = conn.createStatement();
            stmt.execute("ALTER TABLE Settings ADD vibration_on INTEGER");

            DataProviderSQLite dataProvider = new DataProviderSQLite();
            SettingsModel settingsModel = dataProvider.selectSettings();
            settingsModel.setVibrationOn(true);
            dataProvider.updateSettings(settingsModel);

            // Adelport is read before it is deleted, so its progress can decide the lock state of
            // the levels that replace it.
            LevelModel adelportLevelModel = dataProvider.selectLevel("Adelport");

            // remove this level
            stmt.execute("DELETE FROM Level WHERE name = 'Adelport'");

            // add levels
            String sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "residentialArea");
            // The residential area inherits Adelport's lock flag as it is.
            statement.setInt(2, adelportLevelModel.getIsLock() ? 1 : 0);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            statement = conn.prepareStatement(sql);
            statement.setString(1, "forestArea");
            // The forest area is unlocked only if Adelport was complete. For example, a complete
            // Adelport gives is_lock 0, and an incomplete one gives 1.
            statement.setInt(2, adelportLevelModel.getIsComplete() ? 0 : 1);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            statement = conn.prepareStatement(sql);
            statement.setString(1, "suburb");
            // The last three new levels always start locked.
            statement.setInt(2, 1);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            statement = conn.prepareStatement(sql);
            statement.setString(1, "renkvill");
            statement.setInt(2, 1);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            statement = conn.prepareStatement(sql);
            statement.setString(1, "berkenCity");
            statement.setInt(2, 1);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            upgradeVersion8(conn);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The last step in the chain: records version 9, equal to DATABASE_VERSION, and appends one
     * SNIPER Specialty row with the same values as in insertSpecialtyRows.
     */
    public void upgradeVersion8(final Connection conn) {
        try {
            String sql;
            upgradeDatabaseVersion(conn, 9);
            sql = "INSERT INTO Specialty(type, critical_shoot_rate, critical_shoot_min, critical_shoot_max, normal_shoot_min, normal_shoot_max, steps_cost, one_shoot_cost, multiple_shoot_cost, one_shoot_accuracy, multiple_shoot_accuracy, visibility, one_shoot_bullets, multiple_shoot_bullets) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "SNIPER");
            statement.setFloat(2, 0.5f);
            statement.setFloat(3, 60);
            statement.setFloat(4, 75);
            statement.setFloat(5, 35);
            statement.setFloat(6, 55);
            statement.setFloat(7, 0.5f);
            statement.setFloat(8, 20);
            statement.setFloat(9, 30);
            statement.setFloat(10, 3);
            statement.setFloat(11, 6);
            statement.setFloat(12, 50);
            statement.setFloat(13, 1);
            statement.setFloat(14, 2);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets every existing soldier's type to RECRUIT, one UPDATE per id. SoldierModel is built from
     * each row only to read its id. If one update fails, it is printed and the loop moves on to
     * the next soldier.
     */
    public void updateSoldiersType(Connection conn) {
        try {
            String sql;
            Statement stmt = conn.createStatement();
            ResultSet result = stmt.executeQuery("SELECT * FROM Soldier");

            while (result.next()) {
                SoldierModel soldierModel = new SoldierModel(result);

                try {
                    sql = "UPDATE Soldier SET type = ? WHERE id = ?";
                    PreparedStatement statement = conn.prepareStatement(sql);
                    statement.setString(1, "RECRUIT");
                    statement.setInt(2, soldierModel.getId());
                    statement.executeUpdate();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateSettingsColumn(Connection conn) {
        try {
            Statement stmt = conn.createStatement();
            // Existing Settings rows get NULL in this column, because the ALTER gives no default.
            // A failure, for example if the column already exists, is only printed.
            stmt.execute("ALTER TABLE Settings ADD game_timer_on INTEGER"); // add new column
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adelport starts unlocked only if the Desert level is complete. If there is no Desert row, it
     * stays locked.
     */
    public void insertNewLevelMapAdelport(Connection conn) {
        try {
            int adelportIsLock = 1;
            Statement stmt = conn.createStatement();
            ResultSet result = stmt.executeQuery("SELECT is_complete FROM Level WHERE name = 'Desert'");
            if (result.next()) {
                if (result.getInt("is_complete") == 1) {
                    adelportIsLock = 0;
                }
            }
            String sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "Adelport");
            statement.setInt(2, adelportIsLock);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records version 3, adds the Desert level, and continues to step 3. Desert is unlocked only
     * when Vostochnaya is marked complete. For example, is_complete 1 there gives Desert is_lock
     * 0, and a missing row keeps it locked.
     */
    public void upgradeVersion2(final Connection conn) {
        try {
            String sql;
            upgradeDatabaseVersion(conn, 3);
            int desertIsLock = 1;
            Statement stmt = conn.createStatement();
            ResultSet result = stmt.executeQuery("SELECT is_complete FROM Level WHERE name = 'Vostochnaya'");
            if (result.next()) {
                if (result.getInt("is_complete") == 1) {
                    desertIsLock = 0;
                }
            }
            sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "Desert");
            statement.setInt(2, desertIsLock);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            upgradeVersion3(conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for version 1, or for a file with no version row. It records version 2, adds
     * Vostochnaya locked and not complete, and continues down the chain.
     */
    public void upgradeVersion1(final Connection conn) {
        try {
            upgradeDatabaseVersion(conn, 2);
            String sql = "INSERT INTO Level(name, is_lock, is_complete) VALUES (?, ?, ?)";
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, "Vostochnaya");
            statement.setInt(2, 1);
            statement.setInt(3, 0); // is_complete
            statement.executeUpdate();

            upgradeVersion2(conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new row instead of updating one, so DatabaseUpdate keeps a history and the row
     * with the highest id is the current version. It throws SQLException to the caller instead of
     * handling it.
     */
    public void upgradeDatabaseVersion(Connection conn, int version) throws SQLException {
        PreparedStatement statement = conn.prepareStatement("INSERT INTO DatabaseUpdate(database_version) VALUES(?)");
        statement.setInt(1, version);
        statement.executeUpdate();
    }
}
