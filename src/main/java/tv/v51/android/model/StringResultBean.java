/*
 * Single-field holder whose only value is the notice string.
 */
package tv.v51.android.model;

/**
 * 字符结果bean
 */
public class StringResultBean {
    public String notice;
}
