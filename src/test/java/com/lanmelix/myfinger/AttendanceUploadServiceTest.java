/*
 * Robolectric tests for AttendanceUploadService against a local AttendanceApiServer. setUp points
 * ConstantJava at the server and stores two attendance rows, and run starts the service once and
 * waits until it stops itself. One test checks the rows the server received and the
 * AttendanceUpload.txt copy. The other checks that the service still stops when the server is
 * down.
 */
package com.lanmelix.myfinger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanmelix.attendanceapi.AttendanceApiServer;
import com.lanmelix.myfinger.db.CapturedDatabase;
import com.lanmelix.myfinger.network.AttendanceUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** J7: the service posts every stored attendance row to attendanceentry and stops itself. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceUploadServiceTest {
    private final AttendanceApiServer server = new AttendanceApiServer();

    @Before
    public void setUp() throws Exception {
        // Makes Retrofit treat the runtime as Android, so its callbacks, and with them stopSelf,
        // run on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        ConstantJava.YOUR_NEW_API_URL_LIVE = server.start();
        CapturedDatabase db = new CapturedDatabase(Scanner.context());
        db.addAttendance(Scanner.context(), "1001", "finger1", "12.9", "77.5", "face1", "dev", "2024-05-01 09:00:00.000", "ST220A01");
        db.addAttendance(Scanner.context(), "1002", "finger2", "12.9", "77.5", "face2", "dev", "2024-05-01 09:05:00.000", "ST220A01");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AttendanceUploadService run() throws InterruptedException {
        AttendanceUploadService service = Robolectric.buildService(AttendanceUploadService.class)
                .create().startCommand(0, 1).get();
        Scanner.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void uploadsTheStoredRowsKeepsACopyAndStops() throws Exception {
        run();

        assertEquals(2, server.getAttendanceRows().size());
        assertEquals("1001", server.getAttendanceRows().get(0).get("user_att_id"));
        assertEquals("finger2", server.getAttendanceRows().get(1).get("thumbimage"));
        String copy = Files.readString(new File(Scanner.context().getFilesDir(), "AttendanceUpload.txt").toPath());
        assertTrue(copy.startsWith("{\"attData\":[") && copy.contains("\"1002\""));
    }

    @Test
    public void stopsEvenWhenTheServerIsDown() throws Exception {
        // With the server stopped the call fails, so only the onFailure path can stop the service
        // and let run return.
        server.stop();
        run();
    }
}
