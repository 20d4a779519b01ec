package app.veldazo;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The RF toolkit's user configuration as a user puts it on the phone: test cases, combo cases,
 * channels and parameters under sdcard/rftoolkit, which the toolkit reads relative to the working
 * directory. The files are shared by the test JVMs, so one test class at a time holds them.
 */
final class RfToolkitFiles {
    /**
     * This is a relative path, resolved against the working directory that the test JVMs share.
     */
    private static final File DIR = new File("sdcard/rftoolkit");
    private static RandomAccessFile lockFile;
    /**
     * The lock is held from hold() to remove(), by one class per JVM at a time. A second lock() in
     * the same JVM throws OverlappingFileLockException.
     */
    private static FileLock lock;

    private static final String CASES = "<TestCases>\n"
            + "  <TestCase mode=\"QtTest,CustomService,Diagnostic,Factory,CLSS\" duration=\"1\">\n"
            + "    <RAT name=\"LTE\">\n"
            + "      <Band number=\"1\"><Channel type=\"MID\"/></Band>\n"
            + "      <Band number=\"3\" strategy=\"VccAging\" Ldelay=\"500\" Hdelay=\"500\"><Channel type=\"MID\"/></Band>\n"
            + "    </RAT>\n"
            + "  </TestCase>\n"
            + "  <TestCase mode=\"NPT\" duration=\"1\">\n"
            + "    <RAT name=\"LTE\">\n"
            + "      <Band number=\"1,3\"><Channel type=\"MID\"><SubBand>0</SubBand>"
            + "<Antenna paIndex=\"0\">0,1</Antenna></Channel></Band>\n"
            + "    </RAT>\n"
            + "  </TestCase>\n"
            + "</TestCases>\n";
    private static final String COMBOS = "<TestCases>\n"
            + "  <TestCase mode=\"QtTest,CustomService,Diagnostic,Factory,CLSS\" duration=\"1\">\n"
            + "    <Combo><Band rat=\"LTE\" number=\"1\"><Channel type=\"MID\"/></Band>"
            + "<Band rat=\"SUB6\" number=\"41\"><Channel type=\"MID\"/></Band></Combo>\n"
            + "  </TestCase>\n"
            + "</TestCases>\n";
    /** Over the shipped defaults (LTE B1, B3 and B41): the NR band of the combination. */
    private static final String CHANNELS = "<Channels>\n"
            + "  <RAT name=\"SUB6\">\n"
            + "    <Band number=\"41\"><Channel type=\"MID\">518598</Channel></Band>\n"
            + "  </RAT>\n"
            + "</Channels>\n";
    private static final String PARAMS = "<Params>\n"
            + "  <RAT name=\"SUB6\">\n"
            + "    <GeneralConfig name=\"Power\"><Band type=\"any\"><default>2300</default></Band></GeneralConfig>\n"
            + "    <GeneralConfig name=\"Bandwidth\"><Band type=\"any\"><default>10000</default></Band></GeneralConfig>\n"
            + "    <GeneralConfig name=\"RBNumber\"><Band type=\"any\"><default>12</default></Band></GeneralConfig>\n"
            + "  </RAT>\n"
            + "</Params>\n";

    private RfToolkitFiles() {
    }

    /** Waits for the files of other test JVMs to go and keeps them off: the toolkit reads its defaults. */
    static void hold() throws IOException {
        // The lock file sits under target, so it is the same file for every JVM.
        new File("target").mkdirs();
        lockFile = new RandomAccessFile("target/rftoolkit-files.lock", "rw");
        // This blocks until no other JVM holds the lock.
        lock = lockFile.getChannel().lock();
    }

    /** Waits for the files of other test JVMs to go, then writes this class's. */
    static void install() throws IOException {
        // The lock comes first, so no other JVM's remove() deletes these files mid-run.
        hold();
        DIR.mkdirs();
        write("user_cases.xml", CASES);
        write("user_combocases.xml", COMBOS);
        write("user_chan.xml", CHANNELS);
        write("user_param.xml", PARAMS);
    }

    /**
     * This must follow hold() or install() in the same JVM, since lock is null otherwise. The
     * directories are deleted only if empty, because File.delete fails on a non-empty one.
     */
    static void remove() throws IOException {
        for (String name : new String[] {"user_cases.xml", "user_combocases.xml", "user_chan.xml", "user_param.xml"}) {
            new File(DIR, name).delete();
        }
        DIR.delete();
        DIR.getParentFile().delete();
        // The files go before the lock is released, so the next holder finds none.
        lock.release();
        lockFile.close();
    }

    private static void write(String name, String content) throws IOException {
        Files.write(new File(DIR, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lets the main looper's clock run, in steps, while the toolkit's worker threads answer, until
     * done holds or the time is up.
     */
    static boolean runUntil(BooleanSupplier done, Duration limit) throws InterruptedException {
        // The limit counts looper time, not wall time. For example, 60 s is 600 steps, each with 5
        // ms of real sleep, so about 3 s plus the work.
        for (long ms = 0; ms < limit.toMillis(); ms += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            // This gives real time to the worker threads, which the looper clock does not move.
            Thread.sleep(5);
        }
        // A last check is made after the limit; a zero limit checks only this once.
        return done.getAsBoolean();
    }
}
