/*
 * Reads a whole file into a string, or overwrites a file with a string or a byte buffer. Failures
 * are reported by returning an empty string or false instead of throwing.
 */
package ru.melvomex.goodapps1.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FilesystemHelper {

    public static String read(File file){

        try {
            // The buffer is sized from file.length() and filled by a single read call, then
            // decoded with the platform default charset.
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream f = new FileInputStream(file);
            f.read(buffer);
            f.close();

            return new String(buffer);

        } catch (Exception ex) {}

        return "";
    }

    public static boolean write(File file, String data){

        try {
            FileOutputStream outputStream;
            outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes());
            outputStream.close();

            return true;

        } catch (Exception ex) {}

        return false;
    }

    public static boolean write(File file, ByteBuffer buffer) {
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(file, false).getChannel();

            // flip makes a just-filled buffer readable, so the bytes from index zero up to the old
            // position are written. A buffer the caller already flipped would write nothing.
            buffer.flip();
            outChannel.write(buffer);
            outChannel.close();

            return true;
        } catch (Exception ex) {}

        return false;
    }
}
