// A plain stand-in for SVGAPlayer's SVGAParser (not the vendor's code). No renderer: decoding an asset reads
// only the movie's frame rate and frame count from the SVGA 2 file (a zlib-deflated protobuf whose field 2
// holds the params, fps in field 3 and frames in field 4). The answer is posted to the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        SVGAVideoEntity entity;
        // The asset is read and inflated here on the calling thread, unlike SVGAPlayer's
        // SVGAParser, which decodes on a background thread. An older SVGA 1.x zip asset is not
        // zlib data, so here it fails and ends in onError, whereas the library also unzips that
        // format.
        try (InputStream in = new InflaterInputStream(context.getAssets().open(name))) {
            entity = decode(readAll(in));
        } catch (IOException e) {
            entity = null;
        }
        SVGAVideoEntity result = entity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                callback.onComplete(result);
            } else {
                callback.onError();
            }
        });
    }

    private static SVGAVideoEntity decode(byte[] movie) throws IOException {
        byte[] params = field(movie, 2);
        int fps = (int) varintField(params, 3);
        int frames = (int) varintField(params, 4);
        if (fps <= 0 || frames <= 0) {
            throw new IOException("no movie params");
        }
        return new SVGAVideoEntity(fps, frames);
    }

    private static long varintField(byte[] message, int number) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(message);
        while (in.available() > 0) {
            long tag = varint(in);
            if (tag == ((long) number << 3)) {
                return varint(in);
            }
            skip(in, (int) (tag & 7));
        }
        return 0;
    }

    private static byte[] field(byte[] message, int number) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(message);
        while (in.available() > 0) {
            long tag = varint(in);
            if (tag == ((long) number << 3 | 2)) {
                return bytes(in, (int) varint(in));
            }
            skip(in, (int) (tag & 7));
        }
        throw new IOException("field " + number + " missing");
    }

    private static void skip(ByteArrayInputStream in, int wireType) throws IOException {
        switch (wireType) {
            case 0: varint(in); break;
            case 1: bytes(in, 8); break;
            case 2: bytes(in, (int) varint(in)); break;
            case 5: bytes(in, 4); break;
            default: throw new IOException("wire type " + wireType);
        }
    }

    private static long varint(ByteArrayInputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("truncated");
            }
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("bad varint");
    }

    private static byte[] bytes(ByteArrayInputStream in, int length) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("truncated");
        }
        byte[] out = new byte[length];
        in.read(out, 0, length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
