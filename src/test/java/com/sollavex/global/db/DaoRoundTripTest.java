/*
 * Exercises the greenDAO session that GlobalApplication opens, writing Video and Task rows and
 * reading them back with the same query shapes the app builds. shopVideo builds a Video whose id
 * feeds both its image and video URLs and whose download count is fixed at 42, so later reads have
 * a known value to compare. The upgrade test builds a version-one file by hand and closes it, then
 * reopens it through VideoOpenHelper so the upgrade runs before any insert touches the table.
 */
package com.sollavex.global.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Task;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.data.TaskResult;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call.util.DaoMaster;
import app.call.util.DaoSession;
import app.call.util.VideoOpenHelper;

/**
 * The database as the Application opens it, read with the queries VideoShopModelImpl, PersonalPresenter,
 * VideoDbHelper and TaskProgressReporter build.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    /**
     * Returns the session GlobalApplication holds rather than a new one, so the rows land in the
     * database the app itself reads.
     */
    private static DaoSession open() {
        return GlobalApplication.get().getDaoSession();
    }

    private static Video shopVideo(String id, String sign) {
        Video video = new Video();
        video.setId(id);
        video.setPhoto_url("http://127.0.0.1/" + id + ".jpg");
        video.setVideo_url("http://127.0.0.1/" + id + ".mp4");
        video.setSign(sign);
        video.setDownload_count(42);
        return video;
    }

    @Test
    public void shopPageAndImportedVideoAreReadBackBySign() {
        VideoDao dao = open().getVideoDao();
        // Both shop rows go in one transaction; "102" has a null sign so the untagged case can be
        // checked later.
        dao.insertOrReplaceInTx(Arrays.asList(shopVideo("101", "hot"), shopVideo("102", null)));
        // The id here is a URL, so the id column must hold arbitrary strings, not just numerals.
        Video imported = shopVideo("https://share.example/v/9", "3");
        imported.setDownloadStatus(1);
        imported.setPosition(1700000000);
        imported.setIndex(7);
        imported.setView_count(5);
        dao.insertOrReplace(imported);

        // The personal tab lists the imports; VideoDbHelper.isExists finds one by its URL.
        List<Video> mine = dao.queryBuilder().where(VideoDao.Properties.Sign.eq("3")).list();
        assertEquals(1, mine.size());
        Video read = mine.get(0);
        // Comparing the toString of the written and the read entity checks that every field it
        // prints survived the round trip, including download status, position and index.
        assertEquals(imported.toString(), read.toString());
        assertEquals(42, read.getDownload_count());
        assertEquals(5, read.getView_count());
        assertFalse(dao.queryBuilder().where(VideoDao.Properties.VideoUrl.eq(imported.getVideo_url()))
                .list().isEmpty());

        // The shop's cache holds its own rows, untagged ones too, and a refresh deletes only those.
        List<Video> cached = dao.queryBuilder()
                .whereOr(VideoDao.Properties.Sign.notEq("3"), VideoDao.Properties.Sign.isNull()).list();
        // The query sets no ordering, so this check expects the rows in the order they were
        // inserted.
        assertEquals(Arrays.asList("101", "102"), Arrays.asList(cached.get(0).getId(), cached.get(1).getId()));
        // The isNull branch is needed because in SQL a NULL sign is not "not equal" to "3", so
        // "102" would otherwise survive the refresh.
        dao.queryBuilder().whereOr(VideoDao.Properties.Sign.notEq("3"), VideoDao.Properties.Sign.isNull())
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // One row left means only the imported video, whose sign is "3", remains.
        assertEquals(1, dao.count());
        assertNull(dao.load("102"));
    }

    @Test
    public void serverTaskListReplacesStoredTasksAndIsFoundByCode() {
        TaskDao dao = open().getTaskDao();
        Gson gson = new Gson();
        // The first answer stores ids 1 and 2; Gson accepts the unquoted keys and single quotes
        // used here.
        dao.insertOrReplaceInTx(gson.fromJson("{code:0,data:[{id:1,code:'signin',status:1},"
                + "{id:2,code:'download',name:'Apps',position:4,status:1}]}", TaskResult.class).data);
        // The second answer replaces id 2 with position 0 and status 0 and adds id 3;
        // insertOrReplace keys on id and never deletes rows absent from the list, so id 1 stays.
        dao.insertOrReplaceInTx(gson.fromJson("{code:0,data:[{id:2,code:'download',name:'Apps',"
                + "position:0,status:0},{id:3,code:'turnTable',redirectUrl:'http://127.0.0.1/t'}]}",
                TaskResult.class).data);

        // The query is by code, not id; exactly one match shows the replace left no stale copy of
        // id 2.
        List<Task> download = dao.queryBuilder().where(TaskDao.Properties.Code.eq("download")).list();
        assertEquals(1, download.size());
        assertEquals(2L, (long) download.get(0).getId());
        assertEquals(0, download.get(0).getStatus());
        assertEquals(0, download.get(0).getPosition());
        // unique returns the single match, so a duplicate code would fail here rather than pass
        // silently.
        assertEquals("http://127.0.0.1/t", dao.queryBuilder()
                .where(TaskDao.Properties.Code.eq("turnTable")).unique().getRedirectUrl());
        // A code the wall does not list again (sign-in) is still found for its reports.
        assertEquals(1L, (long) dao.queryBuilder().where(TaskDao.Properties.Code.eq("signin")).unique().getId());
    }

    @Test
    public void versionOneDatabaseGainsTheCountColumnsOnUpgrade() {
        // The file is created with the platform SQLite API directly, bypassing the helper, so no
        // upgrade has run yet.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("v1.db"), null);
        // Creates the current Video schema and then drops two columns, leaving the table in its
        // version-one shape.
        VideoDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        old.execSQL("ALTER TABLE Video DROP COLUMN DOWNLOAD_COUNT");
        old.execSQL("ALTER TABLE Video DROP COLUMN VIEW_COUNT");
        // Stamping version 1 makes the helper see an older schema when it opens the file and run
        // its upgrade.
        old.setVersion(1);
        // The file is closed so the helper can open it fresh.
        old.close();

        VideoOpenHelper helper = new VideoOpenHelper(RuntimeEnvironment.getApplication(), "v1.db");
        // With IdentityScopeType.None, load reads from the table every time instead of returning a
        // cached object, so the assertions see what the upgraded columns actually stored.
        VideoDao dao = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None).getVideoDao();
        Video video = shopVideo("101", "hot");
        video.setView_count(5);
        dao.insertOrReplace(video);
        // 42 comes from shopVideo and 5 was set just above; both can be read back only if the
        // upgrade added both columns.
        assertEquals(42, dao.load("101").getDownload_count());
        assertEquals(5, dao.load("101").getView_count());
    }
}
