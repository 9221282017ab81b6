package com.mivorio.dev86290.app256799;

/**
 * Why a playlist moves on: the user asked (MANUAL) or the current track ended (AUTO).
 */
public enum AdvanceMode { MANUAL, AUTO }
