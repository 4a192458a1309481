package unnamed;

/**
 * The share and sign-in platforms, as the Umeng calls (ShareAction, UMShareAPI and their listeners)
 * take them.
 */
public enum ShareMedia {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
