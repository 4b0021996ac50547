package model;

/**
 * The screen a contact flow was started from (intent extra "KEY_ROOT_SCREEN").
 */
public enum RootScreen {
    CAR_ACCIDENT,
    HOME_ACCIDENT,
    ROAD_ASSIST,
    SCHEME
}
