/*
 * Checks small storage and device helpers against Robolectric's application: the object store
 * round trip, the app data directory and first-line reads, the cached report key, the report
 * database rebuild on a version change, partial updates of saved WX tokens, and install checks for
 * the downloader package.
 */
package com.tencent.ysdk.shell;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageLibraryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void objectStorageKeepsObjectsAndGivesNullForBadData() {
        // An ArrayList of Integers survives a put and a get and compares equal by content.
        ObjectStorage.putObject("scores", new ArrayList<>(Arrays.asList(1, 2)));
        assertEquals(Arrays.asList(1, 2), ObjectStorage.getObject("scores"));
        // Writes a value that is not a stored object straight into the store's backing
        // preferences, so getObject must give null instead of throwing.
        app.getSharedPreferences("OBJECT_STORAGE_SP", Context.MODE_PRIVATE).edit().putString("bad", "ACE").commit();
        assertNull(ObjectStorage.getObject("bad"));
    }

    @Test
    public void storageDirIsTheAppsOwnAndItsFilesReadByFirstLine() throws Exception {
        String dir = StorageDirUtils.getAppDataDir(app);
        assertTrue(dir.endsWith("tencent/YSDK"));
        assertTrue(new File(dir).isDirectory());
        // A null context gives the empty string rather than a path.
        assertEquals("", StorageDirUtils.getAppDataDir(null));

        File file = new File(dir, "id.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("first\nsecond\n");
        }
        assertEquals("first", StorageDirUtils.readFirstLine(file.getPath()));
        // A missing file also reads as the empty string.
        assertEquals("", StorageDirUtils.readFirstLine(new File(dir, "none").getPath()));
    }

    @Test
    public void reportKeyJoinsCleanedFieldsAndIsFixedByTheFirstCall() {
        ReportKeyBuilder builder = new ReportKeyBuilder();
        // Fields are cleaned before joining: "Pix el/7" loses its space and slash to become
        // Pixel7, and "x&y" loses the &, which the key uses between its sections, to become xy;
        // the last argument 3 ends the key as V3.
        String key = builder.buildKey(app, "1234", "Pix el/7", "2001", "P", "x&y", 3);
        assertTrue(key.startsWith("Pixel7_2001_P_1234/021234&NA/000000&"));
        assertTrue(key.endsWith("&xy&NA&V3"));
        // The same builder returns its first key unchanged whatever the later arguments; only a
        // new builder, as below, builds again.
        assertEquals(key, builder.buildKey(app, "9", "other", "7", "Q", "", 4));
        assertTrue(new ReportKeyBuilder().buildKey(app, "1234", "b", "9", "CM", "", 1).startsWith("b_9_CM/091234&"));
    }

    @Test
    public void reportDatabaseIsCreatedAndRebuiltOnUpgradeAndDowngrade() {
        ReportDatabase helper = ReportDatabase.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("key", "k");
        db.insert("report_cgi", null, row);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "report_cgi"));
        // Calling onUpgrade directly empties the table, so an upgrade drops the old rows instead
        // of migrating them.
        helper.onUpgrade(db, 0, 1);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "report_cgi"));

        db.insert("report_cgi", null, row);
        // Marking the file as version 2 and reopening makes the helper, whose version is 1,
        // downgrade; it rebuilds the table empty and resets the version to 1 instead of failing.
        db.setVersion(2);
        helper.close();
        db = helper.getWritableDatabase();
        assertEquals(1, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "report_cgi"));
    }

    @Test
    public void savingAKnownWxUserUpdatesOnlyTheGivenFields() {
        AccessTokenInfo info = new AccessTokenInfo();
        info.open_id = "wx_update";
        info.accessToken = "a1";
        info.refreshToken = "r1";
        assertTrue(WxUserTableModel.saveTokenInfo(info));
        info.accessToken = "a2";
        // An empty refresh token for a known open_id keeps the stored one, while the new access
        // token replaces the old.
        info.refreshToken = "";
        assertTrue(WxUserTableModel.saveTokenInfo(info));
        AccessTokenInfo latest = WxUserTableModel.getLatestTokenInfo();
        assertEquals("a2", latest.accessToken);
        assertEquals("r1", latest.refreshToken);
    }

    @Test
    public void appInstallAnswersFromThePackageManagerAndRechecksMissingApps() {
        // With the package absent the answers are "0" and version -1.
        assertEquals("0", AppInstallUtils.isDownloaderInstalled());
        assertEquals(-1, AppInstallUtils.getDownloaderVersion());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.android.qqdownloader";
        info.versionCode = 8100;
        // Installing afterwards flips both answers, so an earlier miss is not cached.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals("1", AppInstallUtils.isDownloaderInstalled());
        assertEquals(8100, AppInstallUtils.getDownloaderVersion());
    }
}
