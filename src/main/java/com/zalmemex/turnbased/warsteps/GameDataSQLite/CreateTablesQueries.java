/*
 * Holds the CREATE TABLE statements for the game's local SQLite database as string constants. Each
 * one uses IF NOT EXISTS, so running it on a database that already has the table leaves that
 * table's columns and rows as they are.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite;

public class CreateTablesQueries {

    public static final String SQL_CREATE_PLAYER_TABLE = "CREATE TABLE IF NOT EXISTS Player ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "name TEXT, "
        + "cash INTEGER, "
        + "push_token TEXT)";

    /**
     * is_lock and is_complete hold 1 or 0, which the provider's boolean-to-int conversions write.
     */
    public static final String SQL_CREATE_LEVEL_TABLE = "CREATE TABLE IF NOT EXISTS Level ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "name TEXT, "
        + "is_lock INTEGER, "  // SQLite - 1 - true; 0 - false
        + "is_complete INTEGER)"; // SQLite - 1 - true; 0 - false

    public static final String SQL_CREATE_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS Settings ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "game_speed INTEGER, "
        + "is_sound_on INTEGER, "  // SQLite - 1 - true; 0 - false
        + "is_music_on INTEGER, " // SQLite - 1 - true; 0 - false
        + "language TEXT, "
        + "team TEXT, "
        + "game_timer_on INTEGER, "
        + "vibration_on INTEGER)";

    public static final String SQL_CREATE_SOLDIER_TABLE = "CREATE TABLE IF NOT EXISTS Soldier ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "name TEXT, "
        + "max_health INTEGER, "
        + "health INTEGER, "
        + "steps INTEGER, "
        + "level INTEGER, "
        + "experience INTEGER, "
        + "max_experience INTEGER, "
        + "player_id INTEGER, "
        + "type TEXT, "
        + "FOREIGN KEY(player_id) REFERENCES Player(id))";

    /**
     * Stores the schema version number as a single integer column.
     */
    public static final String SQL_CREATE_DATABASE_UPDATE_TABLE = "CREATE TABLE IF NOT EXISTS DatabaseUpdate ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "database_version INTEGER)";

    /**
     * Rates, damage ranges, costs and accuracy are REAL, while the bullet counts are whole
     * numbers.
     */
    public static final String SQL_CREATE_SPECIALTY_TABLE = "CREATE TABLE IF NOT EXISTS Specialty ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "type TEXT, "
        + "critical_shoot_rate REAL, "
        + "critical_shoot_min REAL, "
        + "critical_shoot_max REAL, "
        + "normal_shoot_min REAL, "
        + "normal_shoot_max REAL, "
        + "steps_cost REAL, "
        + "one_shoot_cost REAL, "
        + "multiple_shoot_cost REAL, "
        + "one_shoot_accuracy REAL, "
        + "multiple_shoot_accuracy REAL, "
        + "visibility REAL, "
        + "one_shoot_bullets INTEGER, "
        + "multiple_shoot_bullets INTEGER)";

    public static final String SQL_CREATE_TUTORIAL_TABLE = "CREATE TABLE IF NOT EXISTS Tutorial ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "name TEXT, "
        + "is_complete INTEGER)";  // SQLite - 1 - true; 0 - false

    /**
     * SQLite has no date type, so expiry dates are kept as TEXT and compared as strings.
     */
    public static final String SQL_CREATE_JWT_RESPONSE_TABLE = "CREATE TABLE IF NOT EXISTS JwtResponse ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "token TEXT, "
        + "refresh_token TEXT, "
        + "expire_date TEXT, "
        + "refresh_expire_date TEXT)";
}
