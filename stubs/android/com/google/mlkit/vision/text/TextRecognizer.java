// Stand-in for ML Kit text recognition (com.google.mlkit): reads the image's text with Debian's tesseract.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {
    TextRecognizer() {
    }

    /**
     * Runs tesseract on the calling thread and returns an already finished task, while ML Kit
     * recognises in the background.
     */
    public Task<Text> process(InputImage image) {
        try {
            File png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.getBitmapInternal().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exit = tesseract.waitFor();
            png.delete();
            if (exit != 0) throw new IOException("tesseract exited with " + exit);
            return Tasks.forResult(new Text(output));
        } catch (IOException | InterruptedException e) {
            return Tasks.forException(e);
        }
    }
}
