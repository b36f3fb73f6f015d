package com.lib.Mps;

import static com.lib.Mps.MpsClient.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class MpsClientTest {
    static final int P = 9000;
    static final String T = "2010-01-01 00:00:00";

    @BeforeClass
    public static void init() {
        System.loadLibrary("mps");
        assertEquals(-1, DevConnect(1, "d0", P)); // before Init
        // The address is padded to 16 bytes, while j1Init shows that a 4-byte buffer is rejected
        // with -2.
        assertEquals(0, Init(1, data("127.0.0.1", 16), P));
    }

    static byte[] data(String s, int n) {
        return Arrays.copyOf(s.getBytes(), n);
    }

    static String text(byte[] b) {
        return new String(b).split("\0")[0];
    }

    /**
     * Type is the first character of the ID, so in j8 "A1" and "A2" have type A and "B1" has type
     * B.
     */
    static String alarm(String dev, String id, String time) {
        return "{\"DevID\":\"" + dev + "\",\"ID\":\"" + id + "\",\"Time\":\"" + time + "\",\"Type\":\"" + id.charAt(0) + "\"}";
    }

    /**
     * The link comes first, since j3 shows that an alarm for a device with no linked account
     * returns -3.
     */
    static String recv(String dev, String id, String time) {
        String a = alarm(dev, id, time);
        assertEquals(0, LinkDev(1, "u", dev, "n", P));
        assertEquals(0, OnRecvAlarmJsonData(1, a, a.length()));
        return a;
    }

    @Test
    public void j1Init() {
        assertEquals(-2, Init(1, new byte[4], P));
        // Even after Init, a port other than P returns -1.
        assertEquals(-1, DevConnect(1, "d1", P + 1));
    }

    @Test
    public void j2j5ConnectAndSend() {
        assertEquals(0, DevConnect(1, "d2", P));
        assertEquals(0, SendControlData(1, "d2", new byte[1], 1));
        // A length of 2 is longer than the 1-byte array, so the call returns -2.
        assertEquals(-2, SendControlData(1, "d2", new byte[1], 2));
        assertEquals(0, DevDisConnect(1, "d2", P));
        assertEquals(-3, SendControlData(1, "d2", new byte[1], 1));
    }

    @Test
    public void j3j4LinkAndUnlink() {
        String a = alarm("d3", "1", T);
        assertEquals(0, LinkDev(1, "u1", "d3", "n", P));
        assertEquals(0, LinkDevEx(1, "u2", "d3", "n", "x", "k", P));
        assertEquals(0, UnlinkDev(1, "d3", P)); // u2, the latest account
        // u2 was already unlinked by the line above, so this returns -3.
        assertEquals(-3, UnlinkDevAbnormal(1, "u2", "d3", P));
        // u1 is still linked, so the alarm is accepted.
        assertEquals(0, OnRecvAlarmJsonData(1, a, a.length()));
        assertEquals(0, UnlinkAllAccountsOfDev(1, "d3", P));
        assertEquals(-3, OnRecvAlarmJsonData(1, a, a.length()));
    }

    @Test
    public void j6j7RecvAndSearch() {
        String a = recv("d6", "1", "2002-02-02 10:00:00"), b = alarm("d6", "2", "2002-02-02 23:59:59");
        // The length argument cuts off the trailing "junk", so only b's JSON is stored, as the
        // search at 102 confirms.
        assertEquals(0, OnRecvAlarmJsonData(1, b + "junk", b.length()));
        String c = recv("d6", "3", "2002-02-03 00:00:00");
        byte[] d = data("1012608000", 200); // 2002-02-02 00:00 UTC
        // c, at midnight of the next day, falls outside the day and is left out.
        assertEquals(0, SearchAlarmInfo(1, d, d.length));
        assertEquals("[" + a + "," + b + "]", text(d));
        // Each alarm is 63 characters, so the two-alarm array needs 129, which does not fit in 90
        // bytes.
        assertEquals(-2, SearchAlarmInfo(1, data("1012608000", 90), 90));
        d = data("1012608000;1012694400;2;1", 200);
        assertEquals(0, SearchAlarmInfoByTime(1, d, d.length));
        // With these fields the search returns b and c in time order, and a is left out.
        assertEquals("[" + b + "," + c + "]", text(d));
    }

    @Test
    public void j8Count() {
        recv("d8", "A1", T);
        recv("d8", "B1", T);
        recv("d8", "A2", "2010-02-01 00:00:00");
        // A2 is in February, so only A1 counts for January.
        assertEquals(1, SearchAlarmByMoth(1, "d8", 1263081600, "A", 0, P)); // 2010-01-10
        assertEquals(2, SearchAlarmByMoth(1, "d8", 1263081600, "", 1, P));
        assertEquals(1, SearchAlarmLastTimeByType(1, "d8", "A", T, 0, P));
    }

    @Test
    public void j9Pic() {
        recv("d9", "91", T);
        // Only 91 was received, so 92 is dropped from the reply written back into d.
        byte[] d = data("91;92;", 32);
        assertEquals(0, SearchAlarmPic(1, "d9", d, d.length));
        assertEquals("91.jpg;", text(d));
        assertEquals("http://127.0.0.1/alarmpic/91.jpg", GetAlarmPicURL("91.jpg"));
    }

    @Test
    public void j10Download() throws Exception {
        recv("d10", "1", T);
        recv("d10", "2", T);
        File one = new File("target/1_2.jpg");
        // Leftover files are removed so that the existence checks reflect only this run.
        for (String f : new String[] {"x", "1_2", "2_2"}) new File("target/" + f + ".jpg").delete();
        assertEquals(0, DownloadAlarmImage(1, "d10", "1", "target/x.jpg", 1, 1, P));
        assertTrue(new File("target/x.jpg").exists());
        assertEquals(-3, DownloadAlarmImage(1, "d10", "9", "target/x.jpg", 1, 1, P));
        assertEquals(-3, DownloadAlarmImages(1, "d10", "9;", "target", 2, 2, P));
        assertEquals(0, DownloadAlarmImages(1, "d10", "1;2;", "target", 1, 2, P));
        // The files appear asynchronously, so this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !one.exists(); i++) Thread.sleep(20);
        assertEquals(0, StopDownloadAlarmImages(1, P));
        // The first stop already ended the download, so there is nothing left to stop.
        assertEquals(-3, StopDownloadAlarmImages(1, P));
        assertTrue(one.exists());
        assertFalse(new File("target/2_2.jpg").exists());
    }

    @Test
    public void j11RecordAndDelete() {
        recv("d11", "1", T);
        assertEquals(0, GetAlarmRecordUrl(1, "d11", "1", P));
        // The time is one second off from T, so nothing matches.
        assertEquals(-3, DeleteMediaFile(1, "d11", "1", "2010-01-01 00:00:01", P));
        assertEquals(0, DeleteMediaFile(1, "d11", "1", T, P));
        assertEquals(-3, GetAlarmRecordUrl(1, "d11", "1", P));
        assertEquals(0, Delete(1, "d11", T, P));
    }
}
