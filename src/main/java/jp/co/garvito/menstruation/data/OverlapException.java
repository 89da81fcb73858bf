package jp.co.garvito.menstruation.data;

/**
 * 期間が他の期間と重なっている場合に発生する。
 */
public final class OverlapException extends Exception
{
}
