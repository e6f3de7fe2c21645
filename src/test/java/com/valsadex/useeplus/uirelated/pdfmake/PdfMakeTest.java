package com.valsadex.useeplus.uirelated.pdfmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfMakeTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void headerAndFooterAreKeptAndShownAgain() {
        PDFHeaderFooterSettingActivity page = Robolectric.setupActivity(PDFHeaderFooterSettingActivity.class);
        ((EditText) page.findViewById(R.id.pdf_header_et)).setText("Clinic A");
        ((EditText) page.findViewById(R.id.pdf_footer_et)).setText("页脚 B");
        page.findViewById(R.id.pdf_top_right_tv).performClick();
        assertTrue(page.isFinishing());

        page = Robolectric.setupActivity(PDFHeaderFooterSettingActivity.class);
        assertEquals("Clinic A", ((EditText) page.findViewById(R.id.pdf_header_et)).getText().toString());
        assertEquals("页脚 B", ((EditText) page.findViewById(R.id.pdf_footer_et)).getText().toString());
    }

    @Test
    public void makesOnePdfOfThePickedPhotosAndNoneWithoutAPick() throws Exception {
        File album = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
        album.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PDFHeaderFooterSettingActivity setting = Robolectric.setupActivity(PDFHeaderFooterSettingActivity.class);
        ((EditText) setting.findViewById(R.id.pdf_header_et)).setText("Report (left ear)");
        setting.findViewById(R.id.pdf_top_right_tv).performClick();

        PDFMakeActivity page = Robolectric.setupActivity(PDFMakeActivity.class);
        page.findViewById(R.id.pdf_top_right_tv).performClick();
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        File[] pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        assertTrue(pdfs == null || pdfs.length == 0);

        GridView grid = page.findViewById(R.id.pdf_make_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        page.findViewById(R.id.pdf_top_right_tv).performClick();
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().endsWith(".pdf"));
        assertEquals("PDF saved: " + pdfs[0].getName(), ShadowToast.getTextOfLatestToast());
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertEquals(2, pdf.split("/Type /Page /").length - 1);
        assertTrue(pdf.contains("(Report \\(left ear\\)) Tj"));
    }
}
