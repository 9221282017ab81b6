package com.mivorio.dev86290.app256799;

/**
 * Commands that an AudioPlayer may not take in every state.
 */
enum PlayerCommand { SEEK_TO }
