/*
 * Calls the FM220 SDK directly, with this test acting as the SDK's callback interface. Results
 * from ScanCompleteFM220 and ScanMatchFM220 go into a blocking queue, which next() drains with a
 * fifteen-second limit. ScannerProgressFM220 plays the person: it lifts the finger and presses it
 * again when the SDK's prompts ask, and enrolment depends on this. Each test starts from a
 * connected, permitted scanner set up in connect(). The tests cover enrol followed by match, the
 * forms of template comparison, and a capture that times out.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.pritetec.access_computech_fm220_sdk.FM220_Scanner_Interface;
import com.pritetec.access_computech_fm220_sdk.acpl_FM220_SDK;
import com.pritetec.access_computech_fm220_sdk.fm220_Capture_Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK's calls that no screen makes: enroll, capture-and-match, the match forms, the timeout. */
@RunWith(RobolectricTestRunner.class)
public class Fm220SdkTest implements FM220_Scanner_Interface {
    /**
     * Both result callbacks feed this one queue, so a test reads results in arrival order whatever
     * their kind.
     */
    private final LinkedBlockingQueue<fm220_Capture_Result> results = new LinkedBlockingQueue<>();
    private byte[] fingerA;
    private acpl_FM220_SDK sdk;

    @Override
    public void ScannerProgressFM220(boolean DisplayImage, Bitmap ScanImage, boolean DisplayText, String textmessage) {
        // The person lifts the finger when asked and presses it again.
        try {
            // Removing the image empties the glass until the second prompt puts fingerA back.
            if (textmessage.startsWith("Please remove")) {
                Scanner.finger(null);
            } else if (textmessage.startsWith("Please press finger again")) {
                Scanner.finger(fingerA);
            }
        } catch (Exception e) {
            // Wrapped because the interface method cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void ScanCompleteFM220(fm220_Capture_Result result) {
        results.add(result);
    }

    @Override
    public void ScanMatchFM220(fm220_Capture_Result result) {
        results.add(result);
    }

    private fm220_Capture_Result next() throws InterruptedException {
        // poll returns null on timeout, and the assertion turns that into a readable failure.
        fm220_Capture_Result result = results.poll(15, TimeUnit.SECONDS);
        assertTrue("no result in time", result != null);
        return result;
    }

    @Before
    public void connect() throws Exception {
        fingerA = Scanner.image(Color.RED);
        UsbDevice device = Scanner.plugIn(Scanner.FM220, "ST220A01", true);
        sdk = new acpl_FM220_SDK(Scanner.context(), this, false);
        // Initialisation must report success here, or every test fails before it starts.
        assertTrue(sdk.InitScannerFM220(Scanner.context().getSystemService(UsbManager.class), device, "").getResult());
    }

    @Test
    public void enrollThenCaptureAndMatch() throws Exception {
        Scanner.finger(fingerA);
        sdk.EnrollFM220(true, false);
        fm220_Capture_Result enrolled = next();
        assertTrue(enrolled.getError(), enrolled.getResult() && enrolled.isEnroll());
        byte[] template = Scanner.template(fingerA);
        // The result arrays can be longer than the data they hold, so they are cut to the expected
        // length before comparing.
        assertArrayEquals(template, Arrays.copyOf(enrolled.getISO_Template(), template.length));
        assertArrayEquals(fingerA, Arrays.copyOf(enrolled.getFPArray(), fingerA.length));

        // The stand-in's first frame has NFIQ 3, later ones 1: a lower NFIQ is the better one.
        Scanner.finger(fingerA);
        // Matches the fresh capture against the template from enrolment; a positive score shows
        // the same finger was recognised.
        sdk.MatchFM220(2, false, false, template);
        fm220_Capture_Result matched = next();
        assertTrue(matched.getResult());
        assertTrue(matched.getFingermatchScore() > 0);

        // A green image gives a different template, so the match fails with a message instead of a
        // score.
        Scanner.finger(Scanner.image(Color.GREEN));
        sdk.MatchFM220(1, false, false, template);
        assertEquals("Please put right finger", next().getError());
    }

    @Test
    public void matchFormsTellOneFingerFromAnother() throws Exception {
        byte[] a = Scanner.template(fingerA);
        byte[] b = Scanner.template(Scanner.image(Color.GREEN));
        // A cloned array still matches, so the contents are compared and not the array identity.
        assertTrue(sdk.MatchFM220(a, a.clone()));
        assertFalse(sdk.MatchFM220(a, b));
        // Identical templates must score higher than templates from two different fingers.
        assertTrue(sdk.MatchFM220Score(a, a) > sdk.MatchFM220Score(a, b));
        // The string form takes Base64 text of the templates and gives the same verdicts as the
        // byte form.
        assertTrue(sdk.MatchFM220String(Base64.encodeToString(a, Base64.DEFAULT), Base64.encodeToString(a, Base64.DEFAULT)));
        assertFalse(sdk.MatchFM220String(Base64.encodeToString(a, Base64.DEFAULT), Base64.encodeToString(b, Base64.DEFAULT)));
    }

    @Test
    public void captureWithNoFingerEndsAtTheTimeoutAndTheScannerStaysReady() throws Exception {
        // The timeout is set to 1 for this test and restored to 10 in finally, even if an
        // assertion fails.
        sdk.Settimeout(1);
        try {
            long start = System.currentTimeMillis();
            sdk.CaptureFM220(2);
            fm220_Capture_Result result = next();
            assertEquals("500 :- Capture fail or Timeout.", result.getError());
            // With the timeout at 1, the failed capture returns in under five seconds.
            assertTrue(System.currentTimeMillis() - start < 5000);
            // After a timeout the SDK still reports that it is initialised, and the next capture
            // works without a new initialisation.
            assertTrue(sdk.FM220Initialized());

            // Without a preview the result still carries the image that was read.
            Scanner.finger(fingerA);
            sdk.CaptureFM220(2);
            result = next();
            assertTrue(result.getError(), result.getResult());
            assertArrayEquals(fingerA, Arrays.copyOf(result.getFPArray(), fingerA.length));
        } finally {
            sdk.Settimeout(10);
        }
    }
}
