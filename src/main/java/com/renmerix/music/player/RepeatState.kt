/*
 * Defines the player's three repeat modes: off, repeat all, or repeat one.
 */
package com.renmerix.music.player

enum class RepeatState {
    OFF,
    ALL,
    ONE
}
