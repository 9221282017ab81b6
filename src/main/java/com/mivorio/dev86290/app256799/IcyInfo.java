/*
 * Stream title and station name from ICY metadata, starting empty rather than null.
 */
package com.mivorio.dev86290.app256799;

final class IcyInfo {
    String streamTitle;
    String streamName;

    IcyInfo() {
        streamTitle = "";
        streamName = "";
    }
}
