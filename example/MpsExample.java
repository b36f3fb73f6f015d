/*
 * Runs the native MpsClient calls in order from a plain main method and prints each return code.
 * It loads the "mps" library, calls Init with an address and port, connects and links a device,
 * and feeds in two alarm JSON strings. It then searches stored alarms from a day's start in epoch
 * seconds and looks up pictures for two alarm IDs. Results come back written into the caller's
 * NUL-padded byte buffer, which text trims.
 */
import static com.lib.Mps.MpsClient.*;

import java.util.Arrays;

/* A caller's part: bind a device, pass in two alarms, search them. */
public class MpsExample {
    public static void main(String[] args) {
        System.loadLibrary("mps");
        System.out.println("Init, DevConnect, LinkDev: " + Init(3000, "127.0.0.1".getBytes(), 9000) + " "
                + DevConnect(3000, "cam1", 9000) + " " + LinkDev(3000, "user1", "cam1", "door", 9000));
        for (String alarm : new String[] {
                "{\"DevID\":\"cam1\",\"ID\":\"00000120131129110711\",\"Time\":\"2013-11-29 11:07:11\",\"Type\":\"MotionDetect\"}",
                "{\"DevID\":\"cam1\",\"ID\":\"00000120131129123000\",\"Time\":\"2013-11-29 12:30:00\",\"Type\":\"MotionDetect\"}"})
            System.out.println("OnRecvAlarmJsonData: " + OnRecvAlarmJsonData(3000, alarm, alarm.length()));
        // The copy is zero-padded to 1024 bytes, so the native search has room to write its result
        // back over the query.
        byte[] data = Arrays.copyOf("1385683200".getBytes(), 1024); // 2013-11-29 00:00 UTC
        System.out.println("SearchAlarmInfo: " + SearchAlarmInfo(3000, data, data.length) + " " + text(data));
        data = Arrays.copyOf("00000120131129110711;00000120131129123000;".getBytes(), 256);
        System.out.println("SearchAlarmPic: " + SearchAlarmPic(3000, "cam1", data, data.length) + " " + text(data));
        System.out.println("GetAlarmPicURL: " + GetAlarmPicURL(text(data).split(";")[0]));
    }

    static String text(byte[] b) {
        // The buffers are zero-padded, so splitting on NUL keeps only the written text.
        return new String(b).split("\0")[0];
    }
}
