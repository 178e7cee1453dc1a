package app.call.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.greenrobot.greendao.database.Database

class VideoOpenHelper : DaoMaster.DevBaseOpenHelper {
    constructor(context: Context, name: String) : super(context, name) {}
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory) : super(context, name, factory) {}

    /**
     * Only an upgrade starting at version 1 adds DOWNLOAD_COUNT. For example, 1→2 or 1→3 runs the
     * ALTER, but 2→3 changes nothing.
     */
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        Logger.i("LeOpenHelper", "Upgrading schema from version $oldVersion to $newVersion")
        var tempVersion = oldVersion
        tempVersion++
        Logger.d("LeOpenHelper tempVersion", tempVersion.toString())
        if(tempVersion==2) {
            db.execSQL("ALTER TABLE 'Video' ADD 'DOWNLOAD_COUNT' int")
            Logger.d("LeOpenHelper tempVersion", "alter table")
        }
    }
}
