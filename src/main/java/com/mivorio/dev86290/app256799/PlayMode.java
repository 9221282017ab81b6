package com.mivorio.dev86290.app256799;

/**
 * How the episode screen plays a remote episode: stream it, or download it and then play the file.
 */
public enum PlayMode { STREAM, DOWNLOAD_AND_PLAY }
