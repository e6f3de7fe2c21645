/*
 * End-to-end checks of the PDF feature. Header and footer text must persist across visits to its
 * settings page, and the history page must report no PDF when its folder is missing. The main test
 * goes from the album to the PDF settings, makes a PDF of two picked photos and inspects the PDF
 * bytes. It then uses the history page to open, select and delete that file. next chains screens
 * by building each activity from the intent the previous one started. waitFor polls for results of
 * background work, and mountStorage runs before every test.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.logicrelated.fileacceptandoperation.bean.FileNode;
import com.valsadex.useeplus.uirelated.funcpage.album.AlbumListActivity;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PdfMakeTest {

    @Before
    public void mountStorage() {
        // Mounting external storage lets the app write to its document and picture folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric keeps the public folders outside its storage root; a device has them inside.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
    }

    /** The activity that `from` started last, created from that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent from this activity's own shadow, then setup runs create, start and
        // resume on the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the worker threads' results make the condition true. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 polls of 20 ms, about 5 seconds. The sleep lets worker threads progress, and
        // the idle runs whatever they posted to the main thread.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void headerAndFooterAreKeptAndShownAgain() {
        PDFHeaderFooterSettingActivity page = Robolectric.setupActivity(PDFHeaderFooterSettingActivity.class);
        ((EditText) page.findViewById(R.id.pdf_header_et)).setText("Clinic A");
        ((EditText) page.findViewById(R.id.pdf_footer_et)).setText("页脚 B");
        // The top-right action saves the fields and finishes the page.
        page.findViewById(R.id.pdf_top_right_tv).performClick();
        assertTrue(page.isFinishing());

        // A fresh instance shows the saved values, and the Chinese footer proves non-ASCII text
        // round-trips.
        page = Robolectric.setupActivity(PDFHeaderFooterSettingActivity.class);
        assertEquals("Clinic A", ((EditText) page.findViewById(R.id.pdf_header_et)).getText().toString());
        assertEquals("页脚 B", ((EditText) page.findViewById(R.id.pdf_footer_et)).getText().toString());
    }

    @Test
    public void historyWithoutItsFolderSaysThereIsNoPdf() throws Exception {
        // No PDF folder is created in this test. The no-data view appears only after the load
        // finishes, hence the polling.
        View none = Robolectric.setupActivity(PDFFileManagerActivity.class).findViewById(R.id.file_manager_no_data_saved);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsPageLeadsToAPdfOfThePickedPhotosAndToItsHistory() throws Exception {
        // The photos go into the camera save folder, which is where the album screen lists from;
        // two 64x48 red JPEGs give two grid items.
        File album = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
        album.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The album's top-right icon, outside edit mode, opens the PDF settings page.
        AlbumListActivity albumScreen = Robolectric.setupActivity(AlbumListActivity.class);
        albumScreen.findViewById(R.id.app_topbar_right_image).performClick();
        PdfModelActivity settings = next(albumScreen, PdfModelActivity.class);
        settings.findViewById(R.id.pdf_model_header_footer_tv).performClick();
        PDFHeaderFooterSettingActivity headerFooter = next(settings, PDFHeaderFooterSettingActivity.class);
        ((EditText) headerFooter.findViewById(R.id.pdf_header_et)).setText("Report (left ear)");
        // Saving here means the PDF made next uses this header.
        headerFooter.findViewById(R.id.pdf_top_right_tv).performClick();

        // Nothing picked: a toast and no file.
        settings.findViewById(R.id.pdf_model_make_tv).performClick();
        PDFMakeActivity make = next(settings, PDFMakeActivity.class);
        make.findViewById(R.id.pdf_top_right_tv).performClick();
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        // listFiles returns null when the folder does not exist, so either null or an empty list
        // means no file was written.
        File[] pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        assertTrue(pdfs == null || pdfs.length == 0);

        GridView grid = make.findViewById(R.id.pdf_make_grid);
        // The view is null and position and id match, which picks the first two photos.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        make.findViewById(R.id.pdf_top_right_tv).performClick();
        // Making the PDF finishes the activity once the background work is done.
        waitFor(make::isFinishing);
        pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().endsWith(".pdf"));
        assertEquals("PDF saved: " + pdfs[0].getName(), ShadowToast.getTextOfLatestToast());
        // ISO-8859-1 maps each byte to one char, so binary streams survive and the PDF text can be
        // searched.
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        // Splitting on "/Type /Page /" skips "/Type /Pages". n matches give n+1 pieces, so 2 means
        // two pages, one per picked photo.
        assertEquals(2, pdf.split("/Type /Page /").length - 1);
        // Parentheses inside a PDF string literal are escaped with backslashes, and Tj draws the
        // string, so the header is written as page text.
        assertTrue(pdf.contains("(Report \\(left ear\\)) Tj"));

        // The history lists it, opens it for a PDF viewer, and deletes it once selected.
        settings.findViewById(R.id.pdf_model_history_tv).performClick();
        PDFFileManagerActivity history = next(settings, PDFFileManagerActivity.class);
        ListView list = history.findViewById(R.id.file_list_lv);
        // The adapter is only set once the background listing completes.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Opening goes through the file provider authority with the PDF MIME type, so a viewer app
        // can read the file.
        assertEquals("com.valsadex.supanesok.fileprovider", view.getData().getAuthority());

        // Called directly on the activity, which is the list's long-click listener, to enter edit
        // mode.
        history.onItemLongClick(list, null, 0, 0);
        // In edit mode a click selects the row instead of opening it, and the title shows the
        // count.
        list.performItemClick(null, 0, 0);
        TextView title = history.findViewById(R.id.app_topbar_center_text);
        waitFor(() -> "1 selected".equals(title.getText().toString()));
        // Back leaves edit mode; back in it, nothing is selected and delete is off.
        history.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The row object is kept so its selection flag can be polled after edit mode is left.
        FileNode row = (FileNode) list.getAdapter().getItem(0);
        waitFor(() -> !row.ismFileIsSelected());
        // Back in edit mode nothing is selected yet, so delete must be disabled.
        history.onItemLongClick(list, null, 0, 0);
        View delete = history.findViewById(R.id.file_bottom_delete);
        waitFor(() -> !delete.isEnabled());
        list.performItemClick(null, 0, 0);
        // Selecting one row enables delete.
        waitFor(() -> "1 selected".equals(title.getText().toString()) && delete.isEnabled());
        delete.performClick();
        File made = pdfs[0];
        // Deleting removes the file and shows a toast.
        waitFor(() -> !made.exists() && "Deleted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
