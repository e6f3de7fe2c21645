/*
 * Builds a PDF byte by byte into a file. write lays out six shared objects, then three objects per
 * photo in the order given, and ends with the cross-reference table and trailer. Every object goes
 * through object or stream, which record its byte offset (counted in mPos by put) and number it by
 * its place in mOffsets. Objects must therefore be written in exactly the numbered order the
 * references assume. One instance serves one write, since mOffsets and mPos are never reset.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a PDF 1.4 file directly: one A4 page per JPEG photo (embedded as it is, DCTDecode),
 * scaled to fit between the header line at the top and the footer line at the bottom.
 * Latin texts use the standard Type1 font Helvetica; other texts (Chinese) the predefined CJK
 * font STSong-Light with the UniGB-UTF16-H CMap, which PDF viewers supply themselves.
 */
class PdfWriter {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /**
     * A4 in points (1/72 inch) is 595 x 842, with a 36-point margin and 12-point text.
     */
    private static final int PAGE_W = 595, PAGE_H = 842, MARGIN = 36, TEXT_SIZE = 12;
    // 1 catalog, 2 pages, 3 Helvetica, 4 CJK font, 5 its CIDFont, 6 its descriptor; then 3 per page
    private static final int FIXED_OBJECTS = 6;

    /**
     * mPos is the count of bytes written so far, which is the file offset of the next object.
     */
    private OutputStream mOut;
    private long mPos;
    private final List<Long> mOffsets = new ArrayList<>();

    /**
     * @throws IOException when a photo cannot be read or is not a JPEG, or the file cannot be written
     */
    void write(File pdf, List<String> jpegPaths, String header, String footer) throws IOException {
        mOut = new BufferedOutputStream(new FileOutputStream(pdf));
        try {
            // put writes Latin-1, so the four characters above 0x7F on the second header line go
            // out as four single high bytes. This is the usual mark that the file holds binary
            // data.
            put("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            object("<< /Type /Catalog /Pages 2 0 R >>");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < jpegPaths.size(); i++) {
                // Page i is object 7 + 3i, so for three photos the kids are 7, 10 and 13. Each
                // page's content stream and image follow at +1 and +2.
                kids.append(FIXED_OBJECTS + 1 + 3 * i).append(" 0 R ");
            }
            object("<< /Type /Pages /Kids [" + kids + "] /Count " + jpegPaths.size() + " >>");
            object("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
            object("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UTF16-H /DescendantFonts [5 0 R] >>");
            object("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                    + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 6 0 R >>");
            object("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                    + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
            for (int i = 0; i < jpegPaths.size(); i++) {
                writePage(FIXED_OBJECTS + 1 + 3 * i, readFile(jpegPaths.get(i)), header, footer);
            }
            long xref = mPos;
            // One more than the number of objects written, to count the free entry 0.
            int size = mOffsets.size() + 1;
            StringBuilder sb = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f \n");
            for (long offset : mOffsets) {
                // Each line is exactly 20 bytes, the fixed width PDF readers expect for
                // cross-reference entries.
                sb.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            sb.append("trailer\n<< /Size ").append(size).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            put(sb.toString());
        } finally {
            // Closed on failure too, so the caller can delete the partial file.
            mOut.close();
        }
    }

    private void writePage(int pageId, byte[] jpeg, String header, String footer) throws IOException {
        int[] info = jpegInfo(jpeg);
        int w = info[0], h = info[1];
        // For a 1920x1080 photo: boxW = 523, boxH = 842 - 72 - 36 = 734, and scale = min(0.272,
        // 0.680) = 0.272. The photo is drawn 523 x 294.2 at (36, 273.9), centred on the page.
        float boxW = PAGE_W - 2 * MARGIN, boxH = PAGE_H - 2 * MARGIN - 2 * (TEXT_SIZE + 6);
        float scale = Math.min(boxW / w, boxH / h);
        float drawW = w * scale, drawH = h * scale;
        // The cm matrix stretches the image's unit square to drawW x drawH at the offset, and q/Q
        // keep that transform away from the text. The header baseline sits at 842 - 36 - 12 = 794
        // and the footer at 36.
        String content = String.format(Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q\n", drawW, drawH,
                (PAGE_W - drawW) / 2, (PAGE_H - drawH) / 2)
                + text(header, PAGE_H - MARGIN - TEXT_SIZE) + text(footer, MARGIN);
        // The references to pageId+1 and pageId+2 hold only because the two streams are written
        // right after this object.
        object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_W + " " + PAGE_H + "] /Contents " + (pageId + 1)
                + " 0 R /Resources << /Font << /F1 3 0 R /F2 4 0 R >> /XObject << /Im0 " + (pageId + 2) + " 0 R >> >> >>");
        byte[] contentBytes = content.getBytes(LATIN1);
        stream("<< /Length " + contentBytes.length + " >>", contentBytes);
        // The fourth value from jpegInfo is the component count: 1 is grey, 4 is CMYK (each
        // component inverted by the Decode array), and anything else is RGB.
        String colorSpace = info[2] == 1 ? "/DeviceGray" : info[2] == 4 ? "/DeviceCMYK /Decode [1 0 1 0 1 0 1 0]" : "/DeviceRGB";
        stream("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace " + colorSpace
                + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>", jpeg);
    }

    /** One line of text at the left margin, or nothing for an empty text. */
    private static String text(String s, int y) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        boolean latin = true;
        for (char c : s.toCharArray()) {
            // Characters up to 0x7F and from 0xA0 to 0xFF stay with Helvetica; one character
            // outside those ranges sends the whole line to the CJK font.
            if (c >= 0x80 && (c < 0xA0 || c > 0xFF)) {
                latin = false;
            }
        }
        StringBuilder sb = new StringBuilder("BT /F").append(latin ? 1 : 2).append(' ').append(TEXT_SIZE)
                .append(" Tf ").append(MARGIN).append(' ').append(y).append(" Td ").append(latin ? '(' : '<');
        for (char c : s.toCharArray()) {
            if (!latin) {
                // Each UTF-16 unit becomes four hex digits, e.g. 'A' is 0041, matching the
                // UniGB-UTF16-H encoding.
                sb.append(String.format(Locale.US, "%04X", (int) c));
            } else {
                // Parentheses and backslash would end or escape a literal string, so they get a
                // backslash. Control characters become spaces.
                if (c == '(' || c == ')' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c < 0x20 ? ' ' : c);
            }
        }
        return sb.append(latin ? ')' : '>').append(" Tj ET\n").toString();
    }

    /** Width, height and colour components from the JPEG's start-of-frame marker. */
    private static int[] jpegInfo(byte[] b) throws IOException {
        if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG");
        }
        int i = 2;
        // The bound i+9 < length keeps every byte read below inside the array.
        while (i + 9 < b.length) {
            if ((b[i] & 0xFF) != 0xFF) {
                throw new IOException("bad JPEG marker");
            }
            int marker = b[i + 1] & 0xFF;
            if (marker == 0xFF) {   // fill byte
                i++;
                continue;
            }
            // The segment length counts its own two bytes, so the next marker is at i + 2 + len.
            int len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            // SOF markers run from C0 to CF, except C4, C8 and CC, which are not frame headers.
            // After one precision byte, the height comes before the width.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int h = ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
                int w = ((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF);
                if (w == 0 || h == 0) {
                    throw new IOException("bad JPEG size");
                }
                return new int[]{w, h, b[i + 9] & 0xFF};
            }
            i += 2 + len;
        }
        throw new IOException("no JPEG frame");
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    private void object(String dict) throws IOException {
        // The offset is taken before writing, and the object number is the new list size, so the
        // first object is 1.
        mOffsets.add(mPos);
        put(mOffsets.size() + " 0 obj\n" + dict + "\nendobj\n");
    }

    private void stream(String dict, byte[] data) throws IOException {
        mOffsets.add(mPos);
        put(mOffsets.size() + " 0 obj\n" + dict + "\nstream\n");
        put(data);
        put("\nendstream\nendobj\n");
    }

    private void put(String s) throws IOException {
        put(s.getBytes(LATIN1));
    }

    private void put(byte[] data) throws IOException {
        mOut.write(data);
        mPos += data.length;
    }
}
