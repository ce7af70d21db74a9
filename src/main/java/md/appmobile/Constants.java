/*
 * Intent action names; DialogActivity uses NOTIFICATION_SHOW when opening MainActivity.
 */
package md.appmobile;

public class Constants {
    public static final String NOTIFICATION_RECEIVED = "md.appmobile.NOTIFICATION_RECEIVED";
    public static final String NOTIFICATION_SHOW = "md.appmobile.NOTIFICATION_SHOW";
}
