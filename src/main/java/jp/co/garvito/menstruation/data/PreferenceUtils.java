/*
 * Copies SharedPreferences to and from a backup stream as one serialized map. It also reads the
 * cycle, period and auto-calculation options, falling back to fixed defaults when a value is
 * missing or not a number.
 */
package jp.co.garvito.menstruation.data;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 環境設定をバックアップするためのユーティリティ
 */
public final class PreferenceUtils
{
    /** 環境設定キー候補 */
    public static final String[] settingKeys = {
            "first_day_of_week_pref",
            "weight_unit_pref", "temperature_unit_pref",
            "manual_cycle_pref", "manual_period_pref" };
    /** 自動計算の設定キー候補 */
    public static final String[] autoCalcKeys = {
            "auto_calc_pref" };

    /**
     * バックアップファイルから環境設定を読み替える。
     * 
     * @param preferences 読み替え先の環境設定
     * @param stream バックアップファイルを読みこむストリーム
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static void restorePreferences(SharedPreferences preferences,
            ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        SharedPreferences.Editor editor = preferences.edit();
        // The map is the one backupPreferences writes from getAll; keys absent from it keep their
        // current values, because the editor is never cleared first.
        Map<String, Object> values = (Map<String, Object>) stream
                .readObject();
        for (String key : values.keySet())
        {
            Object value = values.get(key);
            // A null value removes the key; String, Boolean, Integer and Float values go back
            // through the matching putter, and values of any other type are skipped.
            if (null == value)
            {
                editor.remove(key);
            } else if (value instanceof String)
            {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean)
            {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer)
            {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float)
            {
                editor.putFloat(key, (Float) value);
            }
        }
        // All edits from the loop are applied together by a single commit.
        editor.commit();
    }

    /**
     * 環境設定をバックアップする。
     * 
     * @param sp 環境設定
     * @param output バックアップファイルに出力するストリーム
     */
    public static void backupPreferences(SharedPreferences sp,
            ObjectOutputStream output) throws IOException
    {
        output.writeObject(sp.getAll());
    }

    /**
     * 生理周期と経血期間を自動計算するかのオプションを取得する。
     * 
     * @return true:自動計算する false:手動で設定する
     */
    public static boolean isAutoCalc(SharedPreferences sp)
    {
        // Auto-calculation counts as on when the key has never been set.
        return sp.getBoolean("auto_calc_pref", true);
    }

    /**
     * 予想生理周期の値を環境設定から抽出する。
     * 
     * @return 手動で設定した生理周期の値
     */
    public static int getManualCycle(SharedPreferences sp)
    {
        int result;
        try
        {
            // The cycle is kept as a string preference, so it is parsed here; a non-numeric value
            // falls back to 28, the same as when the key is missing.
            result = Integer.valueOf(
                    sp.getString("manual_cycle_pref", "28"));
        } catch (NumberFormatException e)
        {
            result = 28;
        }
        return result;
    }

    /**
     * 経血期間の日数を環境設定から抽出する。
     * 
     * @return 手動で設定した経血期間の日数
     */
    public static int getManualPeriod(SharedPreferences sp)
    {
        int result;
        try
        {
            // Parsed the same way as the cycle, with 3 both as the missing-key default and as the
            // fallback for a non-numeric value.
            result = Integer.valueOf(
                    sp.getString("manual_period_pref", "3"));
        } catch (NumberFormatException e)
        {
            result = 3;
        }
        return result;
    }
}
