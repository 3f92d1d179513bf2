package com.pelbelia.server;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in server: draws a captcha's digits as seven-segment figures into a PNG,
 * with nothing but the JDK.
 */
final class Captcha {

    // Segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Captcha() {
    }

    static byte[] png(String digits) {
        int w = 30 * digits.length() + 10, h = 40;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xFFF2F2F2);
        for (int i = 0; i < digits.length(); i++) {
            int seg = SEGMENTS[digits.charAt(i) - '0'];
            int x = 10 + i * 30, color = 0xFF1E3A8A + i * 0x203000;
            int[][] rects = {{x, 5, 16, 3}, {x + 14, 5, 3, 15}, {x + 14, 19, 3, 16}, {x, 32, 16, 3}, {x, 19, 3, 16}, {x, 5, 3, 15}, {x, 18, 16, 3}};
            for (int s = 0; s < 7; s++) {
                if ((seg & (1 << s)) == 0) continue;
                int[] r = rects[s];
                for (int yy = r[1]; yy < r[1] + r[3]; yy++) for (int xx = r[0]; xx < r[0] + r[2]; xx++) px[yy * w + xx] = color;
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }
}
