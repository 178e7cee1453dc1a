package com.eltaria.internal;

/**
 * Type of a call screen's icon (AbstractCallView.getIcon). No call screen has an icon of its own
 * yet: every getIcon returns null, so the type carries nothing.
 */
public class Drawables {
}
