/*
 * Holds an access token, a refresh token and their two expiry values as plain strings, built
 * either from the current row of a JDBC ResultSet or from four strings. The public constants name
 * the JwtResponse table and its columns, and the ResultSet constructor reads the columns by those
 * names, so a column renamed in the table has to be renamed in its constant too. The expiry
 * strings are stored as read and never parsed here.
 */
package com.zalmemex.turnbased.warsteps.GameDataSQLite.Models;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JwtResponseModel {

    public static final String TABLE_NAME = "JwtResponse";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_REFRESH_TOKEN = "refresh_token";
    public static final String COLUMN_EXPIRE_DATE = "expire_date";
    public static final String COLUMN_REFRESH_EXPIRE_DATE = "refresh_expire_date";

    private String accessToken;
    private String refreshToken;
    private String expireDate;
    private String refreshExpireDate;

    /**
     * The row must already be positioned on a record; if a read throws SQLException, the trace is
     * printed, and that field and every field read after it stay null instead of the error
     * reaching the caller.
     */
    public JwtResponseModel(ResultSet row) {
        try {
            this.accessToken = row.getString(COLUMN_TOKEN);
            this.refreshToken = row.getString(COLUMN_REFRESH_TOKEN);
            this.expireDate = row.getString(COLUMN_EXPIRE_DATE);
            this.refreshExpireDate = row.getString(COLUMN_REFRESH_EXPIRE_DATE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public JwtResponseModel(String token, String refresh_token, String expire_date, String refresh_expire_date) {
        this.accessToken = token;
        this.refreshToken = refresh_token;
        this.expireDate = expire_date;
        this.refreshExpireDate = refresh_expire_date;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshExpireDate() {
        return refreshExpireDate;
    }

    public void setRefreshExpireDate(String refreshExpireDate) {
        this.refreshExpireDate = refreshExpireDate;
    }
}
