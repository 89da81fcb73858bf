package jp.co.garvito.menstruation;

/**
 * Attribute resource id arrays.
 */
public final class StyleableIds {

    /** Two attribute ids. */
    public static final int[] pairAttrIds = {2130771968, 2130771969};

    /** Three attribute ids. */
    public static final int[] tripleAttrIds = {2130771970, 2130771971, 2130771972};

}
