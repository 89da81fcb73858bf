/*
 * Application object that opens the SQLite database, builds the RepositoryProvider over it and the
 * default shared preferences, caches the mark icons as bitmaps keyed by mark id, and applies the
 * stored temperature and weight units. Backup writes a fixed-layout file on external storage: a
 * four-char magic and a version, then preferences, period dates, temperatures, weights, marks and
 * memos in that order; restore reads the same sections in the same order and then recalculates the
 * cycle statistics. The typed getters delegate to the provider, so they only work after onCreate
 * has run.
 */
package jp.co.garvito.menstruation;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.MarkStore;
import jp.co.garvito.menstruation.data.MemoRepository;
import jp.co.garvito.menstruation.data.MensDbHelper;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.PreferenceUtils;
import jp.co.garvito.menstruation.data.RepositoryProvider;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;

public class MenstruationApp extends Application {

    /**
     * Icons and ids are parallel arrays: icon i is cached under ids[i]. This short set has 15
     * entries.
     */
    private static final int[] markIconsShort = {
        R.drawable.mark1,
        R.drawable.mark2,
        R.drawable.mark3,
        R.drawable.mark4,
        R.drawable.mark5,
        R.drawable.mark6,
        R.drawable.mark7,
        R.drawable.mark8,
        R.drawable.mark9,
        R.drawable.mark10,
        R.drawable.mark11,
        R.drawable.mark12,
        R.drawable.mark13,
        R.drawable.mark14,
        R.drawable.mark15,
    };

    /**
     * Each id is (i+1)*100 for position i, so the fifth icon is stored under 500.
     */
    public static final int[] markIdsShort = {
        100,
        200,
        300,
        400,
        500,
        600,
        700,
        800,
        900,
        1000,
        1100,
        1200,
        1300,
        1400,
        1500,
    };

    /**
     * The long set adds five more icons, 20 in all, and is chosen when a particular package is
     * found installed.
     */
    private static final int[] markIconsLong = {
        R.drawable.mark1,
        R.drawable.mark2,
        R.drawable.mark3,
        R.drawable.mark4,
        R.drawable.mark5,
        R.drawable.mark6,
        R.drawable.mark7,
        R.drawable.mark8,
        R.drawable.mark9,
        R.drawable.mark10,
        R.drawable.mark11,
        R.drawable.mark12,
        R.drawable.mark13,
        R.drawable.mark14,
        R.drawable.mark15,
        R.drawable.mark16,
        R.drawable.mark17,
        R.drawable.mark18,
        R.drawable.mark19,
        R.drawable.mark20,
    };

    /**
     * Extends the short ids with the same step, ending at 2000 for the twentieth icon; its first
     * 15 ids match markIdsShort.
     */
    public static final int[] markIdsLong = {
        100,
        200,
        300,
        400,
        500,
        600,
        700,
        800,
        900,
        1000,
        1100,
        1200,
        1300,
        1400,
        1500,
        1600,
        1700,
        1800,
        1900,
        2000,
    };

    /**
     * Written with writeChar, two bytes per character, as the first data after the object stream
     * header, and compared char by char on restore.
     */
    static final char[] fileMagic = { 'M', 'P', 'C', 'C' };

    /**
     * readHeader accepts only this exact value, so files carrying any other version are refused
     * without reading further.
     */
    private static final int FILE_VERSION = 1;
    /** Classes of the preference map in a backup file: the map and its values. */
    private static final List<String> backupClasses = Arrays.asList(
            "java.util.HashMap", "java.lang.Number", "java.lang.Boolean", "java.lang.Integer", "java.lang.Float");

    /**
     * Created lazily by getDatabase together with db, which onTerminate closes.
     */
    private MensDbHelper dbHandler;
    private SQLiteDatabase db;
    /**
     * Assigned in onCreate; every data getter below delegates to it.
     */
    RepositoryProvider dataManager;

    /**
     * Raw map from Integer mark id to Bitmap, filled once in onCreate; getBitmapCache returns this
     * same map.
     */
    private HashMap bitmapCache = new HashMap();

    // ------------------------------------------------------------------------
    // callbacks
    // ------------------------------------------------------------------------
    /**
     * Callback called when Preference is changed.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new MenstruationAppPreferenceListener(this);


    // ------------------------------------------------------------------------
    // implements
    // ------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        // The database is obtained first because the provider is built on it; this local shadows
        // the db field, which getDatabase also sets.
        SQLiteDatabase db = getDatabase();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // データ管理の初期化
        dataManager = new RepositoryProvider(db, pref);

        // アプリインストールの有無を判定
        if (isPackageInstalled("jp.co.garvito.fairlin") == true) {
            // An installed package selects the 20-icon set, otherwise the 15-icon set is used; the
            // chosen ids become the cache keys.
            loadMarkBitmaps(markIconsLong, markIdsLong);
        } else {
            loadMarkBitmaps(markIconsShort, markIdsShort);
        }

        // Preferenceの変更をListenerでキャッチする
        pref.registerOnSharedPreferenceChangeListener(prefListener);

        // 設定された単位を反映
        this.applyTemperatureUnit(pref);
        // Units are applied after dataManager exists, since both methods push the unit into its
        // repositories; each parses the stored string with Integer.valueOf, so a non-numeric value
        // would throw.
        this.applyWeightUnit(pref);
    }

    @Override
    public void onTerminate() {
        // Preference変更リスナの解除
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is unregistered with the same instance that was registered in onCreate.
        pref.unregisterOnSharedPreferenceChangeListener(prefListener);

        // データベースのCLOSE
        if(null != db){
            // db is null only if getDatabase never opened it.
            db.close();
        }

        super.onTerminate();
    }

    // ------------------------------------------------------------------------
    // methods
    // ------------------------------------------------------------------------
    /**Loads preference data to repository.
     */
    protected final void applyTemperatureUnit(SharedPreferences pref) {
        // 単位　取得
        int unit = Integer.valueOf(pref.getString("temperature_unit_pref", getString(R.string.temperature_unit_default)));

        // 単位 設定
        dataManager.getTemperatures().setUnit(unit);
    }

    /**Saves to backup file.
     * @return if succeeded to save.
     */
    public final boolean backup() {
        boolean result;
        if(this.writeBackup()){
            result = true;
        } else {
            // On a failed write the partly written file is deleted, so a later restore finds no
            // file instead of a truncated one.
            File backupFile = new File(getBackupPath());
            if(backupFile.exists()){
                backupFile.delete();
            }
            result = false;
        }

        return result;
    }

    /**Loads preference data to repository.
     */
    protected final void applyWeightUnit(SharedPreferences pref) {
        // 単位　取得
        int unit = Integer.valueOf(pref.getString("weight_unit_pref", getString(R.string.weight_unit_default)));

        // 単位 設定
        dataManager.getWeights().setUnit(unit);
    }

    /** Restores from backup file.
     * @return success indication.
     */
    public final boolean restoreBackup() {
        // Stays false on every failure path; only a complete read of all sections sets it to true.
        boolean result = false;

        String fpath = getBackupPath();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        FileInputStream file = null;
        ObjectInputStream io = null;
        try {
            // A missing file throws FileNotFoundException, caught below, and the method returns
            // false.
            file = new FileInputStream(fpath);
            // The ObjectInputStream constructor reads the stream header at once; resolveClass is
            // overridden so any object whose class name is not in backupClasses raises
            // InvalidClassException, an IOException, which ends the restore through the
            // IOException handler.
            io = new ObjectInputStream(file) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // 環境設定の値のクラスだけを読み込む
                    if (!backupClasses.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a preference value");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A wrong magic or version returns false before any data is changed.
            if(readHeader(io)){
                // 環境設定を戻す
                PreferenceUtils.restorePreferences(pref, io);
                // Sections are read in the order writeBackup wrote them; each one is applied as
                // soon as it is read, so an exception partway leaves the earlier sections already
                // restored.
                dataManager.getMenstrualDates().restore(io);

                dataManager.getTemperatures().readFrom(io);
                dataManager.getWeights().restore(io);
                dataManager.getMarks().readFrom(io);
                dataManager.getMemos().restore(io);

                // 統計情報を再計算
                MenstrualPeriodList list = dataManager.getMenstrualDates();
                Statistics menstrualCycleStats = dataManager.getStatistics();
                // Statistics are rebuilt from the restored period list, since writeBackup does not
                // store them.
                menstrualCycleStats.recalculate(list);
                result = true;
            }
        } catch(StreamCorruptedException e) {
            // 復旧失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                // Each handler closes the stream and nulls it so the finally block does not close
                // it a second time.
                io = null;
            }
        } catch (FileNotFoundException e) {
            // 復旧失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } catch (ClassNotFoundException e) {
            // 復旧失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } catch (OptionalDataException e) {
            // 復旧失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } catch (IOException e) {
            // 復旧失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } finally {
            if(null != io){
                try {
                    io.close();
                } catch (IOException e) {
                    // 何もしない
                }
            }
            // The raw file stream is closed separately because io stays null when the
            // ObjectInputStream constructor fails, for example on a file too short to hold the
            // stream header.
            if(null != file){
                try {
                    file.close();
                } catch (IOException e) {
                    // 何もしない
                }
            }
        }

        return result;
    }

    /**
     * @return the bitmapCache
     */
    public final HashMap getBitmapCache() {
        // Returns the field itself, so callers see and can change the same map the icons were
        // loaded into.
        return bitmapCache;
    }

    /**
     * @return the menstrualCycleStats
     */
    public final Statistics getCycleStats() {
        return dataManager.getStatistics();
    }

    /**
     * @return the menstruationList
     */
    public final MenstrualPeriodList getMenstruationList() {
        return dataManager.getMenstrualDates();
    }

    /**
     * @return the memoRepository
     */
    public final MemoRepository getMemoRepository() {
        return dataManager.getMemos();
    }

    /**
     * @return the weightRepository
     */
    public final WeightRepository getWeightRepository() {
        return dataManager.getWeights();
    }

    /**
     * @return the temperatureStore
     */
    public final BasalTemperatureStore getTemperatureStore() {
        return dataManager.getTemperatures();
    }

    /**
     * @return the markStore
     */
    public final MarkStore getMarkStore() {
        return dataManager.getMarks();
    }

    // ------------------------------------------------------------------------
    // private methods
    // ------------------------------------------------------------------------
    /** Loads images to cache memory.
     */
    private void loadMarkBitmaps(int[] marks, int[] ids) {
        Resources res = getResources();
        // Loops over marks.length and reads ids at the same index, so ids must be at least as long
        // as marks.
        for (int i = 0; i < marks.length; i++) {
            int resourceId = marks[i];
            int id = ids[i];
            Bitmap bmp = BitmapFactory.decodeResource(res, resourceId);
            this.bitmapCache.put(id, bmp);
        }
    }

    /**Checks application installation.
     * @param pkgName Target application to be checked.
     * @return if target application is installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageManager pm = this.getPackageManager();
        boolean result = true;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // turns result to false; flags 0 requests no extra data.
            pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**Gets database.
     * @return database.
     */
    private SQLiteDatabase getDatabase() {
        // Double-checked creation: the first test skips the lock once the helper exists, and the
        // second test inside the lock stops two threads that both passed the first test from each
        // creating a helper.
        if (dbHandler == null) {
            // スレッドセーフにするため排他をかける
            synchronized (MensDbHelper.class) {
                if (null == dbHandler) {
                    dbHandler = new MensDbHelper(this);
                    // The writable database is opened once and kept in db for reuse and for
                    // closing in onTerminate.
                    db = dbHandler.getWritableDatabase();
                }
            }
        }

        return db;
    }

    /** Defines backup file path.
     * @return backup file path.
     */
    private static String getBackupPath() {
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        // Backup and restore both use this one fixed path in the external storage root, so a new
        // backup overwrites the previous file.
        String fpath = sdcardPath + File.separator + "MPCC_backup";
        return fpath;
    }

    /** Writes the header of the backup file. */
    private static void writeHeader(ObjectOutputStream out) throws IOException {
        // ヘッダを作成
        char[] magic = fileMagic;
        // Four chars at two bytes each plus the four-byte int give 12 bytes of header data.
        for(int i = 0; i < magic.length; i++){
            out.writeChar(magic[i]);
        }
        out.writeInt(FILE_VERSION);
    }

    /** Writes all data to the backup file.
     * @return if succeeded to write and close the file.
     */
    private boolean writeBackup() {
        boolean result = false;
        String fpath = getBackupPath();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ObjectOutputStream io = null;
        try {
            // Opening FileOutputStream creates the file or truncates an existing one, so from here
            // on the previous backup is gone.
            io = new ObjectOutputStream(new FileOutputStream(fpath));
            writeHeader(io);
            PreferenceUtils.backupPreferences(pref, io);
            this.dataManager.getMenstrualDates().backup(io);

            this.dataManager.getTemperatures().writeTo(io);
            this.dataManager.getWeights().backup(io);
            this.dataManager.getMarks().writeTo(io);
            this.dataManager.getMemos().backup(io);

            // クローズまで成功した場合のみ成功とする
            io.close();
            // Nulling io keeps the finally block from closing it again.
            io = null;
            result = true;
        } catch (FileNotFoundException e) {
            // バックアップ失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } catch (IOException e) {
            // バックアップ失敗
            if(null != io){
                try {
                    io.close();
                } catch (IOException e1) {
                    // 何もしない
                }
                io = null;
            }
        } finally {
            if(null != io){
                try {
                    io.close();
                } catch (IOException e) {
                    // 何もしない
                }
            }
        }

        return result;
    }

    /** Reads and checks the header of the backup file. */
    private static boolean readHeader(ObjectInputStream in) throws IOException {
        boolean result = false;
        char[] magic = fileMagic;
        for(int i = 0; i < magic.length; i++){
            // Returns false at the first mismatching char; a file that ends early throws
            // EOFException, which restoreBackup handles as an IOException.
            if(magic[i] != in.readChar()){
                return false;
            }
        }

        int version = in.readInt();
        // Only an exact match with FILE_VERSION passes; for example a file with version 2 is
        // refused.
        result = (FILE_VERSION == version);
        return result;
    }
}
