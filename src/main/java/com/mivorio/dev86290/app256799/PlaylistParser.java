/*
 * Contract for playlist parsers: parse turns a byte buffer plus URL and type hints into a
 * ParseResult.
 */
package com.mivorio.dev86290.app256799;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistParser {
    ParseResult parse(ByteArrayInputStream buffer, String baseUrl, String mimeType, String detectedType, PlaylistSource source, String contentType);
    List getItems();
    boolean isValid();
    void close();
}
