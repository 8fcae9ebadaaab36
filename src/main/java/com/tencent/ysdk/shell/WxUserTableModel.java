/*
 * Reads and writes token and profile data in the "wx_user_info" table, where one row per open_id
 * holds both kinds of data. saveTokenInfo and savePersonInfo use hasUser to pick between update
 * and insert. Their ContentValues builders leave out empty fields, so an update never blanks a
 * stored column. Reads take only the first row, turn missing strings into "", and return an empty
 * object when no row is found. clearUserLoginRet wipes the token columns of every row but keeps
 * open_id and profile columns.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;

public class WxUserTableModel extends BaseTableModel {
    /**
     * Reads only the first row. A null or empty cursor returns the AccessTokenInfo unfilled. An
     * exception is printed, and the object filled up to that point is returned.
     */
    private static AccessTokenInfo readTokenInfo(Cursor cursor) {
        AccessTokenInfo accessTokenInfo = new AccessTokenInfo();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String nullableString = BaseTableModel.getNullableString(cursor, "open_id");
                    if (nullableString == null) {
                        nullableString = "";
                    }
                    accessTokenInfo.open_id = nullableString;
                    nullableString = BaseTableModel.getString(cursor, "access_token");
                    if (nullableString == null) {
                        nullableString = "";
                    }
                    accessTokenInfo.accessToken = nullableString;
                    accessTokenInfo.accessTokenExpire = BaseTableModel.getLong(cursor, "access_token_expire");
                    nullableString = BaseTableModel.getString(cursor, "refresh_token");
                    if (nullableString == null) {
                        nullableString = "";
                    }
                    accessTokenInfo.refreshToken = nullableString;
                    accessTokenInfo.refreshTokenExpire = BaseTableModel.getLong(cursor, "refresh_token_expire");
                    nullableString = BaseTableModel.getString(cursor, "pf");
                    if (nullableString == null) {
                        nullableString = "";
                    }
                    accessTokenInfo.pf = nullableString;
                    nullableString = BaseTableModel.getString(cursor, "pf_key");
                    if (nullableString == null) {
                        nullableString = "";
                    }
                    accessTokenInfo.pf_key = nullableString;
                    nullableString = BaseTableModel.getString(cursor, "regc");
                    // A missing or empty regc falls back to "00000000".
                    accessTokenInfo.setRegChannel(StringUtil.isEmpty(nullableString) ? "00000000" : nullableString);
                    accessTokenInfo.create_timestamp = BaseTableModel.getLong(cursor, "create_at");
                    accessTokenInfo.update_timestamp = BaseTableModel.getLong(cursor, "update_at");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accessTokenInfo;
    }

    /**
     * Expects a non-null cursor with at least one row; readPersonInfo checks this before calling.
     */
    private static void fillPersonInfo(Cursor cursor, WxUserInfo wxUserInfo) {
        cursor.moveToFirst();
        String nullableString = BaseTableModel.getNullableString(cursor, "open_id");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.openId = nullableString;
        nullableString = BaseTableModel.getString(cursor, "user_id");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.userId = nullableString;
        nullableString = BaseTableModel.getString(cursor, "nickname");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.nickName = nullableString;
        nullableString = BaseTableModel.getString(cursor, "gender");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.gender = nullableString;
        nullableString = BaseTableModel.getString(cursor, "pictureUrl");
        if (nullableString == null) {
            nullableString = "";
        }
        // The picture URL is set through setPictureUrl tagged with ePlatform.WX, not assigned to a
        // field.
        wxUserInfo.setPictureUrl(ePlatform.WX, nullableString);
        nullableString = BaseTableModel.getString(cursor, "country");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.country = nullableString;
        nullableString = BaseTableModel.getString(cursor, "province");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.province = nullableString;
        nullableString = BaseTableModel.getString(cursor, "city");
        if (nullableString == null) {
            nullableString = "";
        }
        wxUserInfo.city = nullableString;
    }

    /**
     * Counts as success unless the insert returns -1.
     */
    private static boolean insertPersonInfo(WxUserInfo wxUserInfo) {
        YsdkLogger.info("WXUserTableModel", "insertUserPersonInfo:");
        return DatabaseHelper.getInstance().insert("wx_user_info", null, buildPersonInfoValues(wxUserInfo)) != -1;
    }

    /**
     * open_id is always written; each other profile field is written only when non-empty. So an
     * update whose nickname is "" leaves the stored nickname as it was.
     */
    private static ContentValues buildPersonInfoValues(WxUserInfo wxUserInfo) {
        ContentValues contentValues = new ContentValues();
        BaseTableModel.putStringRequired(contentValues, "open_id", wxUserInfo.openId);
        if (!StringUtil.isEmpty(wxUserInfo.userId)) {
            BaseTableModel.putString(contentValues, "user_id", wxUserInfo.userId);
        }
        if (!StringUtil.isEmpty(wxUserInfo.nickName)) {
            BaseTableModel.putString(contentValues, "nickname", wxUserInfo.nickName);
        }
        if (!StringUtil.isEmpty(wxUserInfo.gender)) {
            BaseTableModel.putString(contentValues, "gender", wxUserInfo.gender);
        }
        if (!StringUtil.isEmpty(wxUserInfo.pictureUrl)) {
            BaseTableModel.putString(contentValues, "pictureUrl", wxUserInfo.pictureUrl);
        }
        if (!StringUtil.isEmpty(wxUserInfo.country)) {
            BaseTableModel.putString(contentValues, "country", wxUserInfo.country);
        }
        if (!StringUtil.isEmpty(wxUserInfo.province)) {
            BaseTableModel.putString(contentValues, "province", wxUserInfo.province);
        }
        if (!StringUtil.isEmpty(wxUserInfo.city)) {
            BaseTableModel.putString(contentValues, "city", wxUserInfo.city);
        }
        // Both timestamps are set to now; an update drops create_at from this map.
        BaseTableModel.putLong(contentValues, "create_at", System.currentTimeMillis());
        BaseTableModel.putLong(contentValues, "update_at", System.currentTimeMillis());
        return contentValues;
    }

    /**
     * Never returns null. No cursor or no row gives an empty WxUserInfo, and a read error keeps
     * the fields filled before it.
     */
    private static WxUserInfo readPersonInfo(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return new WxUserInfo();
        }
        WxUserInfo wxUserInfo = new WxUserInfo();
        try {
            fillPersonInfo(cursor, wxUserInfo);
        } catch (Exception e) {
            YsdkLogger.info("WXUserTableModel", e);
        }
        return wxUserInfo;
    }

    private static boolean insertTokenInfo(AccessTokenInfo accessTokenInfo) {
        ContentValues values = buildTokenInfoValues(accessTokenInfo);
        return DatabaseHelper.getInstance().insert("wx_user_info", null, values) != -1;
    }

    /**
     * Upsert keyed by open_id; null info or a null open_id returns false. Example: the first save
     * for "o1" inserts a row, and a second save for "o1" updates that same row.
     */
    public static boolean saveTokenInfo(AccessTokenInfo accessTokenInfo) {
        if (accessTokenInfo == null || accessTokenInfo.open_id == null) {
            return false;
        }
        return hasUser(accessTokenInfo.open_id) ? updateTokenInfo(accessTokenInfo) : insertTokenInfo(accessTokenInfo);
    }

    /**
     * The cursor is closed before returning. A null cursor or a count error counts as not found,
     * which makes the savers insert.
     */
    private static boolean hasUser(String openId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.from("wx_user_info");
        queryBuilder.where(" open_id = ? ");
        queryBuilder.whereArgs(new String[]{openId});
        boolean found = false;
        Cursor query = DatabaseHelper.getInstance().query(queryBuilder);
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    found = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (query != null) {
            query.close();
        }
        return found;
    }

    /**
     * Success means the update changed at least one row.
     */
    private static boolean updateTokenInfo(AccessTokenInfo accessTokenInfo) {
        ContentValues values = buildTokenInfoValues(accessTokenInfo);
        String[] whereArgs = new String[]{accessTokenInfo.open_id};
        return DatabaseHelper.getInstance().update("wx_user_info", values, " `open_id` = ? ", whereArgs) != 0;
    }

    /**
     * The null where clause applies to every row in the table, not one user. Returns the number of
     * rows changed.
     */
    public static int clearUserLoginRet() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("access_token", "");
        contentValues.put("access_token_expire", Integer.valueOf(0));
        contentValues.put("refresh_token", "");
        contentValues.put("refresh_token_expire", Integer.valueOf(0));
        contentValues.put("pf", "");
        contentValues.put("pf_key", "");
        contentValues.put("is_active", Integer.valueOf(0));
        contentValues.put("update_at", Long.valueOf(System.currentTimeMillis()));
        int update = DatabaseHelper.getInstance().update("wx_user_info", contentValues, null, null);
        YsdkLogger.info("WXUserTableModel", "clearUserLoginRet rows:" + update);
        return update;
    }

    /**
     * limit 1 keeps this to at least one row at most, so readPersonInfo sees a single row or none.
     */
    public static WxUserInfo getPersonInfo(String openId) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.from("wx_user_info");
        queryBuilder.where(" `open_id` = ? ");
        queryBuilder.whereArgs(new String[]{openId});
        queryBuilder.limit("1");
        Cursor query = DatabaseHelper.getInstance().query(queryBuilder);
        WxUserInfo readPersonInfo = readPersonInfo(query);
        if (query != null) {
            query.close();
        }
        return readPersonInfo;
    }

    public static boolean savePersonInfo(WxUserInfo wxUserInfo) {
        YsdkLogger.info("WXUserTableModel", "savePersonInfo:");
        if (wxUserInfo == null || wxUserInfo.openId == null) {
            return false;
        }
        return hasUser(wxUserInfo.openId) ? updatePersonInfo(wxUserInfo) : insertPersonInfo(wxUserInfo);
    }

    /**
     * Each token's expiry is written only together with a non-empty token, so saving without a
     * refresh token keeps the stored refresh token and its expiry. regc is written only when
     * SdkContext does not call it invalid, and every save marks the row active with is_active 1.
     */
    private static ContentValues buildTokenInfoValues(AccessTokenInfo accessTokenInfo) {
        ContentValues contentValues = new ContentValues();
        BaseTableModel.putStringRequired(contentValues, "open_id", accessTokenInfo.open_id);
        if (!StringUtil.isEmpty(accessTokenInfo.accessToken)) {
            BaseTableModel.putString(contentValues, "access_token", accessTokenInfo.accessToken);
            BaseTableModel.putLong(contentValues, "access_token_expire", accessTokenInfo.accessTokenExpire);
        }
        if (!StringUtil.isEmpty(accessTokenInfo.refreshToken)) {
            BaseTableModel.putString(contentValues, "refresh_token", accessTokenInfo.refreshToken);
            BaseTableModel.putLong(contentValues, "refresh_token_expire", accessTokenInfo.refreshTokenExpire);
        }
        if (!StringUtil.isEmpty(accessTokenInfo.pf)) {
            BaseTableModel.putString(contentValues, "pf", accessTokenInfo.pf);
        }
        if (!StringUtil.isEmpty(accessTokenInfo.pf_key)) {
            BaseTableModel.putString(contentValues, "pf_key", accessTokenInfo.pf_key);
        }
        if (!SdkContext.getInstance().isRegChannelInvalid(accessTokenInfo.getRegChannel())) {
            BaseTableModel.putString(contentValues, "regc", accessTokenInfo.getRegChannel());
        }
        // Unlike updatePersonInfo, create_at stays in the map. An update therefore writes the
        // token's create_timestamp, or the current time when that is 0.
        long createdAt = accessTokenInfo.create_timestamp;
        if (createdAt == 0) {
            createdAt = System.currentTimeMillis();
        }
        BaseTableModel.putLong(contentValues, "create_at", createdAt);
        BaseTableModel.putLong(contentValues, "update_at", System.currentTimeMillis());
        BaseTableModel.putInt(contentValues, "is_active", 1);
        return contentValues;
    }

    /**
     * Picks the row with the largest update_at. Each save and clear stamps update_at with the
     * current time, so this is a most recently written row; an empty table gives an unfilled
     * AccessTokenInfo.
     */
    public static AccessTokenInfo getLatestTokenInfo() {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.from("wx_user_info");
        queryBuilder.orderBy(" `update_at` DESC ");
        queryBuilder.limit("1");
        Cursor query = DatabaseHelper.getInstance().query(queryBuilder);
        AccessTokenInfo readTokenInfo = readTokenInfo(query);
        if (query != null) {
            query.close();
        }
        return readTokenInfo;
    }

    /**
     * Success means at least one row with this open_id was changed.
     */
    private static boolean updatePersonInfo(WxUserInfo wxUserInfo) {
        YsdkLogger.info("WXUserTableModel", "updateUserPersonInfo:");
        ContentValues values = buildPersonInfoValues(wxUserInfo);
        // An existing row keeps the time it was created.
        values.remove("create_at");
        String[] whereArgs = new String[]{wxUserInfo.openId};
        return DatabaseHelper.getInstance().update("wx_user_info", values, " `open_id` = ? ", whereArgs) != 0;
    }
}
