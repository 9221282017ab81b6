// Stand-in for the ad side (ad networks can't be used here): no ad is fetched or shown.
package com.mivorio.dev86290.app256799;

/** The Backup network of AdNetworkChain. */
final class BackupAdNetwork extends AdNetwork {
}
