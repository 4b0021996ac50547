package elveto.activity.controller;

/**
 * Declares no members; because it is final, it cannot be subclassed.
 */
public final class ControllerHelper {

}//public final class ControllerHelper
