package com.mivorio.dev86290.app256799;

/**
 * Audio focus as the player holds it.
 */
enum FocusState { NoFocusNoDuck, NoFocusCanDuck, Focused }
