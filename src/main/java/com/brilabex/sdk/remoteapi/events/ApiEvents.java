/*
 * Integer codes that identify events, kept as shared constants so senders and receivers compare
 * against the same values. Every value is distinct, but the declaration order does not follow
 * numeric order.
 */
package com.brilabex.sdk.remoteapi.events;

public class ApiEvents {

    /**
     * The four menu events take the consecutive codes 1150 to 1153.
     */
    public static final int EVENT_MAIN_MENU = 1150;
    public static final int EVENT_CONTEXT_MENU = 1151;
    public static final int EVENT_EXIT_MENU = 1152;
    public static final int EVENT_CUSTOM_MENU = 1153;
    public static final int EVENT_APP_STARTED = 1010;
    public static final int EVENT_APP_EXIT = 1100;
    public static final int EVENT_WAIPOINT_VISITED = 1102;
    public static final int EVENT_ROUTE_FINISH = 1103;
    public static final int EVENT_OFF_ROUTE = 1106;
    public static final int EVENT_ROUTE_COMPUTED = 1105;
    public static final int EVENT_OPTIMIZATION_FINISHED = 1107;
    public static final int EVENT_ITINERARY_CHANGED = 1108;
    public static final int EVENT_ITINERARY_WARNING = 1109;
    public static final int EVENT_BORDER_CROSSING = 1180;
    public static final int BITMAP_CLICK = 1190;
    public static final int EVENT_POI_CLICK = 1191;
    public static final int EVENT_WAYPOINT_CLICKED = 1192;
    public static final int EVENT_SHARE_POSITION = 1193;
    /**
     * The only code outside the 1000 to 1199 range used by the other constants.
     */
    public static final int EVENT_CALLBACK = 2000;
    public static final int EVENT_CHANGE_LANGUAGE = 1160;
    public static final int EVENT_ROUTE_USERCANCEL = 1101;
    public static final int EVENT_SPEED_EXCEEDING = 1181;
    public static final int EVENT_SPEED_LIMIT_CHANGED = 1182;
    public static final int EVENT_RADAR_WARNING = 1170;
    public static final int EVENT_GEOFENCE = 1172;
    public static final int EVENT_POI_WARNING = 1171;
    public static final int EVENT_RESTRICTED_ROAD = 1173;

    /**
     * Kept as a constant but marked deprecated, so code that uses it compiles with a warning.
     */
    @Deprecated
    public static final int EVENT_CHANGE_ORIENTATION = 1161;
}
