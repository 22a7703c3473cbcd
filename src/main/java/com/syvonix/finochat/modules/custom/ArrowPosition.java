/*
 * The two sides, left or right, on which a bubble's arrow can sit.
 */
package com.syvonix.finochat.modules.custom;

public enum ArrowPosition {
    LEFT,
    RIGHT
}
