package biz.cyvovel.mobile.sportstimer.library;

/**
 * Started by EventUser's menu for a result; like empty, it finishes at once.
 */
public class IntentLauncher extends empty {
}
