package com.ixvevik.petdiary.app.netWorkClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;


import com.ixvevik.petdiary.stub.RecognitionServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        host = System.getProperty(AuthService.HOST_PROPERTY);
    }

    @After
    public void tearDown() {
        System.setProperty(AuthService.HOST_PROPERTY, host);
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void failuresGiveNull() throws Exception {
        // the service answers an error body for a file that is no image
        String text = write("note.jpg", "not a picture".getBytes("UTF-8")).getPath();
        assertNull(AuthService.getDetectPlantResult(context, text));
        // a missing file
        assertNull(AuthService.getDetectDishResult(context, new File(context.getCacheDir(), "none.jpg").getPath()));

        // a real picture, while the service can't be reached
        FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "pet.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String picture = new File(context.getCacheDir(), "pet.png").getPath();
        JSONObject answer = AuthService.getDetectAnimalResult(context, picture);
        assertEquals(3, answer.getJSONArray("result").length());
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(AuthService.HOST_PROPERTY, "http://localhost:" + closedPort);
        assertNull(AuthService.getDetectAnimalResult(context, picture));
    }
}
