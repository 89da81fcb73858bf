/*
 * Data for one icon grid cell, read and changed directly by IconGridAdapter.
 */
package jp.co.garvito.menstruation.widget;

import android.graphics.Bitmap;

/**
 * アイコングリッドの項目の情報を保持する。
 * ・ビットマップ
 * ・チェックされているか
 */
public final class GridItem {
    /**
     * Key for IconGridAdapter's lookup by id.
     */
    int id;
    Bitmap thumbnail;
    boolean checked;

    public GridItem( int id, Bitmap bmp ) {
        this.id = id;
        this.thumbnail = bmp;
    }
}
