package com.velnerel.activity.basic;

/**
 * Keys of the intent extras and fragment arguments, used as name()
 */
public enum Extras {
    FRAGMENT,
    CLEAR_STACK,
    MODEL,
    MODEL_ID,
    HIDDEN,
    SHARE,
    URI,
    TITLE,
    URL,
    MESSAGE,
    DATE,
    CONFIRM_MESSAGE,
    CONFIRM_BUTTON,
    CANCEL_BUTTON,
    CROP,
    RATIO_X,
    RATIO_Y,
    REQUEST_CODE
}
