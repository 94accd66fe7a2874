// Replacement of the Bmob cloud SDK's file type: uploadBatch keeps copies of the files in the
// on-device store's folder and answers a file:// URL for each.
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadBatchListener;

public class BmobFile {

    private final String filename;
    private final String url;

    private BmobFile(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public static void uploadBatch(final String[] paths, final UploadBatchListener listener) {
        final List<BmobFile> files = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        try {
            File folder = new File(BmobStore.dir(), "files");
            folder.mkdirs();
            for (int i = 0; i < paths.length; i++) {
                if (paths[i] == null || !new File(paths[i]).isFile()) {
                    throw new IOException("cannot read file " + paths[i]);
                }
                File source = new File(paths[i]);
                File copy = new File(folder, BmobStore.newId() + "_" + source.getName());
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                String url = Uri.fromFile(copy).toString();
                files.add(new BmobFile(source.getName(), url));
                urls.add(url);
                final int done = i + 1;
                BmobStore.post(new Runnable() {
                    @Override
                    public void run() {
                        // curPercent is always 100 here, because each file is copied whole before
                        // the callback runs, whereas Bmob reports the current file's upload
                        // progress as it goes.
                        listener.onProgress(done, 100, paths.length, done * 100 / paths.length);
                    }
                });
            }
        } catch (final IOException | BmobException e) {
            final int code = e instanceof BmobException ? ((BmobException) e).getErrorCode() : BmobStore.ERROR_IO;
            BmobStore.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(code, e.getMessage());
                }
            });
            return;
        }
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(files, urls);
            }
        });
    }
}
