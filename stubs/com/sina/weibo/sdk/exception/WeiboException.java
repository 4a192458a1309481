// Stand-in for the old Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException (no registry serves that API).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
