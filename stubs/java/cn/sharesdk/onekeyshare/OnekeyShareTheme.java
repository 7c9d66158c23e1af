/*
 * Stand-in for the ShareSDK one-key-share theme (not rebuilt): the value this app uses.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
