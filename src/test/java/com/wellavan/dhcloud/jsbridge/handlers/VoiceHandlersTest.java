/*
 * Each test opens a BridgePage on the voice page. Recording reads from a ShadowAudioRecord source
 * that plays back a given byte array and then silence; the resulting WAV's header and data are
 * checked byte for byte. Playback runs on ShadowMediaPlayer, whose create listener keeps the
 * newest player and a count of players made. The last test uploads a voice to its own
 * BackendServer, checks two refused uploads, and downloads the voice back into a deleted voice
 * folder.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;

import com.wellavan.dhcloud.app.AppDirs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.support.util.CommonUtil;
import backend.BackendServer;

/** Voice from pages: record through the microphone, play through the speaker, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class VoiceHandlersTest {
    private static final String URL = "/h5fw/voice.html";

    /** The microphone hears the given PCM, then silence (reads that bring nothing). */
    private static void microphone(final byte[] pcm) {
        final AtomicInteger pos = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // With a 20000-byte array and 4096-byte reads, this hands out 4096 four times,
                // then 3616, then 0 from then on.
                int n = Math.min(size, pcm.length - pos.get());
                if (n <= 0) {
                    try {
                        // The short sleep keeps a recorder loop that polls for more data from
                        // spinning while it waits.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                    return 0;
                }
                System.arraycopy(pcm, pos.get(), data, offset, n);
                pos.addAndGet(n);
                return n;
            }
        });
    }

    private static byte[] pcm(int length) {
        byte[] b = new byte[length];
        // Seeding with the length makes each length yield the same bytes every run, and the two
        // recordings differ because their lengths do.
        new Random(length).nextBytes(b);
        return b;
    }

    /** The recording of a localId: a 16 kHz mono 16-bit WAV holding exactly what was heard. */
    private static void assertWav(String localId, byte[] pcm) throws Exception {
        // The offsets follow the standard 44-byte WAV header: channels at 22, sample rate at 24,
        // byte rate at 28, data size at 40, samples from 44.
        byte[] wav = Files.readAllBytes(new File(AppDirs.voiceDir + localId).toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        // The byte rate is 16000 samples a second times 1 channel times 2 bytes, which is 32000.
        assertEquals(32000, b.getInt(28));
        assertEquals(pcm.length, b.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void recordStopsByHandOrAtItsLimitIntoWav() throws Exception {
        BridgePage page = new BridgePage(URL);
        JSONObject r = page.reply(page.call("startRecord", "{}"), 1000);
        // Without permission the call fails at once, and the page asks with request code 34.
        assertEquals("startRecord:fail,no permission", r.getString("errMsg"));
        assertEquals(34, shadowOf(page.activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        byte[] first = pcm(20000);
        microphone(first);
        page.call("startRecord", "{\"duration\":\"60\"}");
        // Raw samples go to a .pcm file named by the activity's wavVoiceStr. Waiting until it
        // holds all 20000 bytes ensures stopRecord wraps everything heard.
        File pcmFile = new File(AppDirs.pcmDir, page.activity.wavVoiceStr + ".pcm");
        page.waitUntil(() -> pcmFile.length() == first.length, 3000);
        r = page.reply(page.call("stopRecord", "{}"), 1000);
        assertEquals("stopRecord:ok", r.getString("errMsg"));
        // The localId is 17 digits followed by _audio_2.wav.
        assertTrue(r.getString("localId").matches("\\d{17}_audio_2\\.wav"));
        assertWav(r.getString("localId"), first);

        byte[] second = pcm(12000);
        microphone(second);
        // With a 1-second limit, the recording stops by itself and is announced through
        // onVoiceRecordEnd rather than a reply. 12000 bytes at 32000 bytes a second is 0.375 s, so
        // all of it is heard before the limit.
        page.call("startRecord", "{\"duration\":\"1\"}");
        JSONObject end = page.pageCall("onVoiceRecordEnd", 5000);
        assertEquals("onVoiceRecordEnd:ok", end.getString("errMsg"));
        assertWav(end.getString("localId"), second);
    }

    @Test
    public void recordStoppedRightAfterItsStartGivesItsWav() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An empty microphone and a stop straight after the start still give a valid WAV: a
        // 44-byte header with data size 0.
        microphone(new byte[0]);
        BridgePage page = new BridgePage(URL);
        page.call("startRecord", "{}");
        JSONObject r = page.reply(page.call("stopRecord", "{}"), 1000);
        assertEquals("stopRecord:ok", r.getString("errMsg"));
        assertWav(r.getString("localId"), new byte[0]);
    }

    @Test
    public void playPausesResumesEndsAndStops() throws Exception {
        File voice = new File(AppDirs.voiceDir, "hello.wav");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), pcm(64));
        // Registering a 3000 ms duration for this file lets the shadow player reach its end, which
        // onVoicePlayEnd depends on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final ShadowMediaPlayer[] speaker = new ShadowMediaPlayer[1];
        final AtomicInteger players = new AtomicInteger();
        // speaker[0] always holds the latest player created, so the waits below follow whichever
        // player is current.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
            speaker[0] = shadow;
            players.incrementAndGet();
        });
        BridgePage page = new BridgePage(URL);

        String play = "{\"localId\":\"hello.wav\"}";
        assertEquals("playVoice:ok", page.reply(page.call("playVoice", play), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.STARTED);
        assertEquals("pauseVoice:ok", page.reply(page.call("pauseVoice", "{}"), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.PAUSED);
        assertEquals("playVoice:ok", page.reply(page.call("playVoice", play), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.STARTED);
        // Pause and resume kept the single player: only one has been created so far.
        assertEquals(1, players.get());

        page.step = Duration.ofMillis(500);
        JSONObject end = page.pageCall("onVoicePlayEnd", 5000);
        assertEquals("hello.wav", end.getString("localId"));
        // the player that played to its end is released
        ShadowMediaPlayer[] ended = {speaker[0]};
        awaitState(page, ended, ShadowMediaPlayer.State.END);

        // Playing after the end needs a fresh player; this is the second one created.
        assertEquals("playVoice:ok", page.reply(page.call("playVoice", play), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.STARTED);
        // another voice, asked for while this one is paused, plays on the same player
        page.step = Duration.ofMillis(20);
        assertEquals("pauseVoice:ok", page.reply(page.call("pauseVoice", "{}"), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.PAUSED);
        File other = new File(AppDirs.voiceDir, "other.wav");
        Files.write(other.toPath(), pcm(64));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("playVoice:ok", page.reply(page.call("playVoice", "{\"localId\":\"other.wav\"}"), 1000).getString("errMsg"));
        awaitState(page, speaker, ShadowMediaPlayer.State.STARTED);
        // Still 2, so other.wav reused the paused player instead of creating a third.
        assertEquals(2, players.get());
        assertEquals("stopVoice:ok", page.reply(page.call("stopVoice", "{}"), 1000).getString("errMsg"));
        // stopVoice releases the player, leaving it in END.
        awaitState(page, speaker, ShadowMediaPlayer.State.END);
    }

    /**
     * Polls up to 2000 ms and then asserts, so a timeout fails with the expected and actual states
     * shown.
     */
    private static void awaitState(BridgePage page, ShadowMediaPlayer[] speaker, ShadowMediaPlayer.State state)
            throws Exception {
        page.waitUntil(() -> speaker[0] != null && speaker[0].getState() == state, 2000);
        assertEquals(state, speaker[0].getState());
    }

    @Test
    public void uploadedVoiceDownloadsToTheSameBytes() throws Exception {
        // This test needs a backend, so it starts its own and stops it in finally even when an
        // assertion fails.
        BackendServer server = BackendServer.start();
        try {
            CommonUtil.setServerUrl(server.url());
            CommonUtil.setToken(server.issueSession("13800138000").token);
            byte[] bytes = pcm(3000);
            File voice = new File(AppDirs.voiceDir, "memo.wav");
            voice.getParentFile().mkdirs();
            Files.write(voice.toPath(), bytes);
            BridgePage page = new BridgePage(URL);

            JSONObject up = page.reply(page.call("uploadVoice", "{\"url\":\"" + server.url()
                    + "/voice/upload.action\",\"localId\":\"memo.wav\",\"formData\":{\"orderNo\":\"D001\",\"seconds\":3}}"), 5000);
            assertEquals("uploadVoice:ok", up.getString("errMsg"));
            BackendServer.Call call = server.lastCall("/voice/upload.action");
            // The voice travels as the multipart file uploadfile, and the uploadfile parameter
            // carries its name. formData values arrive as text, so 3 becomes "3".
            assertArrayEquals(bytes, call.files.get("uploadfile"));
            assertEquals("memo.wav", call.param("uploadfile"));
            assertEquals("D001", call.param("orderNo"));
            assertEquals("3", call.param("seconds"));

            // An address that answers a web page, and a localId outside the voice folder, answer fail.
            JSONObject html = page.reply(page.call("uploadVoice", "{\"url\":\"" + server.url()
                    + "/h5fw/upload.html\",\"localId\":\"memo.wav\"}"), 5000);
            assertEquals("uploadVoice:fail", html.getString("errMsg"));
            File outside = new File(AppDirs.fileDir, "memo.wav");
            outside.getParentFile().mkdirs();
            Files.write(outside.toPath(), bytes);
            JSONObject out = page.reply(page.call("uploadVoice", "{\"url\":\"" + server.url()
                    + "/voice/upload.action\",\"localId\":\"../jsbridgetmp/memo.wav\"}"), 5000);
            // The climbing localId is refused with "file is not exists" even though a file exists
            // at the spot it names; only the first upload reached the upload address.
            assertEquals("uploadVoice:fail,file is not exists", out.getString("errMsg"));
            assertEquals(1, server.calls.stream().filter(c -> c.path.equals("/voice/upload.action")).count());

            // Another phone: no voice folder yet.
            for (File f : voice.getParentFile().listFiles()) {
                f.delete();
            }
            voice.getParentFile().delete();
            // The serverId is the data the upload replied with. The downloaded localId is
            // CommonUtil.toFileName of it plus .wav.
            String serverId = up.getString("data");
            JSONObject down = page.reply(page.call("downloadVoice", "{\"serverId\":\"" + serverId
                    + "\",\"isShowProgressTips\":\"1\"}"), 5000);
            assertEquals("downloadVoice:ok", down.getString("errMsg"));
            assertEquals(CommonUtil.toFileName(serverId) + ".wav", down.getString("localId"));
            assertArrayEquals(bytes, Files.readAllBytes(new File(AppDirs.voiceDir, down.getString("localId")).toPath()));
        } finally {
            server.stop();
        }
    }
}
