/*
 * Holds a parser's output: the parsed items, playlist info and a validity flag.
 */
package com.mivorio.dev86290.app256799;

import java.util.List;

public final class ParseResult {
    public List items;
    public PlaylistInfo info;
    public boolean valid;
}
