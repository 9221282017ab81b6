package com.mivorio.dev86290.app256799;

/**
 * State of one background task, such as a playlist file being read or written.
 */
public enum TaskState { PENDING, RUNNING, DONE, CANCELLED, ERROR }
