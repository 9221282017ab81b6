/*
 * Background task that reads ICY stream metadata from one URL. doInBackground opens the connection
 * asking for interleaved metadata, and takes the station name from the icy-name header and the
 * metadata interval from icy-metaint, or failing that from a header block scanned in the body. It
 * then skips that many bytes, reads one metadata block and keeps its StreamTitle. onPostExecute
 * passes title and name to the listener unless the task was cancelled or detach has cleared the
 * listener.
 */
package com.mivorio.dev86290.app256799;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
    private String url;
    private long connectTime;
    /**
     * Milliseconds, compared with System.currentTimeMillis differences; it applies only while the
     * body is scanned for a header block.
     */
    private long timeout;
    private IcyMetadataListener listener;
    private boolean failed;
    private long dataStartTime;

    public IcyMetadataTask(IcyMetadataListener listener, long timeout) {
        this.failed = false;
        this.listener = listener;
        this.timeout = timeout;
    }

    public final void detach() {
        this.listener = null;
    }

    /**
     * Errors from the URL or stream end the work early with whatever fields were already filled,
     * so the listener still gets a result.
     */
    private IcyInfo fetchMetadata(String... urls) {
        InputStream in = null;
        IcyInfo info = new IcyInfo();
        try {
            // Only the first URL is used.
            url = urls[0];
            connectTime = System.currentTimeMillis();
            URLConnection conn = new URL(url).openConnection();
            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();
            Map headers = conn.getHeaderFields();
            BufferedInputStream stream = new BufferedInputStream( conn.getInputStream());
            in = stream;

            if( headers.containsKey( "icy-name" ) ) {
                info.streamName = (String)((List)headers.get( "icy-name" )).get(0);
            }

            int icyMetaInterval = -1;
            if( headers.containsKey( "icy-metaint" ) ) {
                String metaIntString = ((List)headers.get( "icy-metaint" )).get(0).toString();
                icyMetaInterval = Integer.parseInt(metaIntString);
            } else {
                // Without the header, a response whose content type is in the text, image,
                // document or playlist lists is treated as not a stream, and the task stops with
                // failed set.
                int numTypes = TextTypeList.types.size() + ImageTypeList.types.size() + DocumentTypeList.types.size() + PlaylistTypeList.types.size();
                List types = new ArrayList(numTypes);

                types.addAll(TextTypeList.types);
                types.addAll(ImageTypeList.types);
                types.addAll(DocumentTypeList.types);
                types.addAll(PlaylistTypeList.types);

                // a stream whose content type is one of the listed types is not probed
                boolean listedType = ContentTypeMatcher.matches(conn, types);

                if( listedType ) {
                    failed = true;
                    return info;
                }
                // The body is read byte by byte into a 4096-char ring buffer until a blank line
                // "\r\n\r\n" or end of stream closes a header block.
                CharRingBuffer headerChars = new CharRingBuffer(4096);
                int bytesSinceTimeCheck = 0;
                boolean completeHeader = false;
                long startTime = System.currentTimeMillis();

                do {
                    int read;
                    if( (read = stream.read()) != -1 ) {
                        headerChars.append((char)read);
                        if( headerChars.endsWith( "\r\n\r\n" ) ) {
                            completeHeader = true;
                        }
                    } else {
                        completeHeader = true;
                    }

                    if (completeHeader) {
                        String header = headerChars.toString();

                        // The field must follow a line break, and . stops at \r, so the match
                        // takes the value up to the end of its line.
                        Pattern pattern = Pattern.compile( "\\r\\n(icy-metaint):\\s*(.*)\\r\\n" );
                        Matcher matcher = pattern.matcher( header );

                        if( matcher.find() ) {
                            icyMetaInterval = Integer.parseInt( matcher.group( 2 ) );
                        }
                        break;
                    }
                    // Cancellation is checked after each byte.
                    if( isCancelled() ) {
                        return info;
                    }

                    // The clock is checked about once per 32 KB read; an elapsed time at or past
                    // timeout, or a negative one, stops the scan.
                    if( bytesSinceTimeCheck > 32 * 1024 ) {
                        bytesSinceTimeCheck = 0;

                        long diff = System.currentTimeMillis() - startTime;
                        if( !(diff >=0 && diff <timeout )) {
                            failed = true;
                            return info;
                        }
                    } else {
                        bytesSinceTimeCheck++;
                    }
                } while (true);
            }

            // -1 means no interval was found in either place.
            if (icyMetaInterval == -1) {
                failed = true;
                return info;
            }

            dataStartTime = System.currentTimeMillis();

            // A length byte is at most 255, so a block never exceeds 255 * 16 = 4080 chars.
            StringBuilder metaBlock = new StringBuilder( 255 * 16 );
            int totalBytes = 0;
            // Layout is metaCnt audio bytes, one length byte times 16, then the block. With
            // metaint 16000, byte 16001 holds the length; value 2 means 32 bytes, and reading ends
            // after byte 16033.
            int metaCnt = icyMetaInterval;
            // Until the length byte arrives, this maximum keeps the loop running.
            int metaLength = 255 * 16;

            while( true ) {
                int read;
                if( (read = stream.read()) != -1 ) {
                    totalBytes++;
                    if( totalBytes == metaCnt + 1 ) {
                        metaLength = read * 16;
                    }

                    boolean inMetaBlock = totalBytes > metaCnt + 1 && totalBytes <= metaCnt + 1 + metaLength;
                    // Zero bytes pad the block and are dropped.
                    if( inMetaBlock && read != 0 ) {
                        metaBlock.append( (char)read );
                    }

                    // With a length byte of 0 the loop ends on that byte and the block stays
                    // empty; only the first block is ever read.
                    if (!(totalBytes <= metaCnt + metaLength && !isCancelled())) {
                        break;
                    }

                } else {
                    break;
                }
            }

            Map fields = parseMetadata( metaBlock.toString() );

            if( fields.containsKey( "StreamTitle" ) ) {
                info.streamTitle = (String)fields.get( "StreamTitle" );
                info.streamTitle = info.streamTitle.trim();
            }

            return info;
        } catch (MalformedURLException e) {
            return info;
        } catch (IOException e) {
            return info;
        } finally {
            if( in != null ) {
                try {
                    in.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits on ';' and keeps only parts matching letters='value' as a whole, e.g.
     * "StreamTitle='Song';StreamUrl='';" yields StreamTitle Song; a title containing ';' is cut
     * into pieces that fail the anchored pattern and are dropped.
     */
    private static Map parseMetadata( String metaString ) {
        Map metadata = new HashMap();
        String[] metaParts = metaString.split( ";" );
        Pattern p = Pattern.compile( "^([a-zA-Z]+)=\\'(.*)\\'$" );
        Matcher m;
        for( int i = 0; i < metaParts.length; i++ ) {
            m = p.matcher( metaParts[i] );
            if( m.find() ) {
                metadata.put( m.group( 1 ), m.group( 2 ) );
            }
        }
        return metadata;
    }

    /**
     * Returns "" before doInBackground sets url, and again after a cancel.
     */
    public final String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchMetadata((String[])params);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; clearing the listener makes
     * sure no result is reported.
     */
    @Override
    protected final void onCancelled() {

        listener = null;
        url = "";
        dataStartTime = 0L;
    }

    @Override
    protected final void onPostExecute(Object result) {
        IcyInfo info = (IcyInfo)result;

        // fetchMetadata never returns null, but a null result would be reported as two empty
        // strings.
        if( !this.isCancelled() && this.listener != null ) {
            if( info != null ) {
                this.listener.onMetadata( info.streamTitle, info.streamName );
            } else {
                this.listener.onMetadata( "", "" );
            }
        }
    }

}
