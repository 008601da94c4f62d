// Stand-in for the player library's DASH media source: manifest, clock and refresh state.
package dash;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import common.Constants;
import core.Timeline;
import datasource.DataSource;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import loader.Chunk;
import loader.LoadErrorPolicy;
import loader.Loader;
import loader.Parser;
import manifest.Manifest;
import manifest.UtcTiming;
import media.dash.adapter.MultiCallbackAdapter;
import source.LoadEventInfo;

public class Player {
   public static final long TIME_UNSET = Constants.TIME_UNSET;
   /**
    * Every refresh waits this fixed delay, whereas the library waits the manifest's minimum update
    * period and uses 5000 ms only when that is zero.
    */
   static final long REFRESH_MS = 5000;

   public final EventDispatcher eventDispatcher = new EventDispatcher();
   public final Handler handler = new Handler(Looper.getMainLooper());
   public final Runnable refreshRunnable = this::startLoadingManifest;
   public final Object manifestUriLock = new Object();
   public LoadErrorPolicy loadErrorPolicy = dataType -> 3;
   public Uri manifestUri;
   public Manifest manifest;
   public long lastPublishTimeUs = TIME_UNSET;
   public long timeOffsetMs = TIME_UNSET;
   public long manifestLoadStartMs;
   public long manifestLoadEndMs;
   public int reloadAttempts;
   public int periodIdOffset;
   public boolean dynamicManifest = true;
   public IOException fatalError;
   /** The window processManifest published: its periods' ids, counted from periodIdOffset. */
   public Timeline timeline;
   public String ntpHost = "time.android.com";
   public int ntpPort = 123;
   private final Parser manifestParser;

   public Player(Uri manifestUri, Parser manifestParser) {
      this.manifestUri = manifestUri;
      this.manifestParser = manifestParser;
   }

   /** Reloads the manifest; the adapter applies it. */
   void startLoadingManifest() {
      Chunk chunk;
      synchronized (manifestUriLock) {
         chunk = new Chunk(new DataSource(), manifestUri, 4, manifestParser);
      }
      Loader.INSTANCE.startLoading(chunk, new MultiCallbackAdapter(this, 0), handler, 0);
   }

   public void onLoadCanceled(Chunk chunk, long elapsedRealtimeMs, long loadDurationMs) {
      DataSource source = chunk.getDataSource();
      eventDispatcher.loadCanceled(new LoadEventInfo(chunk.getDataSpec(), source.getLastUri(), source.getLastResponseHeaders(),
            elapsedRealtimeMs, loadDurationMs, source.getBytesLoaded()), chunk.getType());
   }

   public void processManifest(boolean scheduleRefresh) {
      Object[] ids = new Object[manifest.getPeriods().size()];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = periodIdOffset + i;
      }
      timeline = new Timeline(ids);
      if (manifest.getDynamic() && scheduleRefresh) {
         handler.postDelayed(refreshRunnable, REFRESH_MS);
      }
   }

   public void onUtcTimingError(IOException e) {
      Log.e("DashMediaSource", "Failed to resolve time offset.", e);
      processManifest(true);
   }

   /** Loads the timing element's URI on the calling thread and reads the server time with the parser. */
   public void loadUtcTiming(UtcTiming timing, Parser parser) {
      Chunk chunk = new Chunk(new DataSource(), Uri.parse(timing.getValue()), 5, parser);
      try {
         chunk.load();
      } catch (IOException e) {
         onUtcTimingError(e);
         return;
      }
      onUtcTimestampResolved((Long) chunk.getResult());
   }

   /** Asks ntpHost for the time over SNTP, on the calling thread. */
   public void startTimeSync() {
      try (DatagramSocket socket = new DatagramSocket()) {
         socket.setSoTimeout(5000);
         byte[] packet = new byte[48];
         packet[0] = 0x1B; // version 3, client mode
         socket.send(new DatagramPacket(packet, 48, InetAddress.getByName(ntpHost), ntpPort));
         socket.receive(new DatagramPacket(packet, 48));
         // Transmit timestamp: seconds since 1900, then a 32-bit fraction.
         ByteBuffer reply = ByteBuffer.wrap(packet);
         long seconds = reply.getInt(40) & 0xFFFFFFFFL;
         long fraction = reply.getInt(44) & 0xFFFFFFFFL;
         // The server's transmit time is taken as now, with no correction for the round trip,
         // unlike the library's SNTP client.
         onUtcTimestampResolved((seconds - 2208988800L) * 1000 + (fraction * 1000 >>> 32));
      } catch (IOException e) {
         onUtcTimingError(e);
      }
   }

   private void onUtcTimestampResolved(long serverTimeMs) {
      timeOffsetMs = serverTimeMs - SystemClock.elapsedRealtime();
      processManifest(true);
   }
}
