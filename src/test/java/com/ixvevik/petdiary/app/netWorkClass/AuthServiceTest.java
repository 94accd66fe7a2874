/*
 * Tests AuthService's recognition calls against a local RecognitionServer that is started before
 * each test. A file that is no picture, a missing file and a host that cannot be reached must each
 * give null. A small real PNG must give a result whose "result" array has 3 entries. The host
 * system property is read after the server starts and put back in tearDown, because the last case
 * points it at a closed port.
 */
package com.ixvevik.petdiary.app.netWorkClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvevik.petdiary.stub.RecognitionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String host;

    @Before
    public void setUp() throws Exception {
        RecognitionServer.start();
        // Read only after RecognitionServer.start, so tearDown restores the value in place once
        // the server is running.
        host = System.getProperty(AuthService.HOST_PROPERTY);
    }

    @After
    public void tearDown() {
        System.setProperty(AuthService.HOST_PROPERTY, host);
    }

    /**
     * Writes the bytes to a file in the app's cache dir and returns its path, which is the form
     * the AuthService calls take for a picture.
     */
    private String write(String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file.getPath();
    }

    @Test
    public void failuresGiveNull() throws Exception {
        // the service answers an error body for a file that is no picture
        assertNull(AuthService.getDetectPlantResult(context, write("note.jpg", "not a picture".getBytes("UTF-8"))));
        // a missing file
        assertNull(AuthService.getDetectDishResult(context, new File(context.getCacheDir(), "none.jpg").getPath()));

        // a picture is recognised, but not while the service can't be reached
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap compressed to PNG gives real image bytes, unlike the text file
        // above.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = write("pet.png", png.toByteArray());
        assertEquals(3, AuthService.getDetectAnimalResult(context, picture).getJSONArray("result").length());
        // Port 0 lets the system choose a free port. Closing the socket leaves nothing listening
        // there, so the next request fails to connect and must give null.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(AuthService.HOST_PROPERTY, "http://localhost:" + closedPort);
        assertNull(AuthService.getDetectAnimalResult(context, picture));
    }
}
