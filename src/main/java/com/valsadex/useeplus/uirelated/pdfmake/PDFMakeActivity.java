/*
 * Lets the user pick album photos and turns them into one PDF. mPhotos holds every photo file
 * found at start, and mPicked holds the chosen paths. The grid's click handler toggles paths in
 * mPicked, and the adapter reads both lists to draw thumbnails and check marks. makePdf snapshots
 * the choice and the stored header and footer, then hands them to PdfWriter on a new thread. The
 * result returns to the main thread through mHandler, where onPdfMade re-enables the button and
 * reports.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 制作PDF: shows the album folder's photos, newest first; taps pick them (in the order tapped) and
 * the top bar's right text writes one PDF of them into AppPathInfo.getSavePdfPath(), one photo per
 * page with the saved header and footer. The PDF is written on a worker thread; a toast tells the
 * outcome, and the page closes when it is made.
 */
public class PDFMakeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fixed once onCreate has listed the folder; grid positions index into it.
     */
    private final List<File> mPhotos = new ArrayList<>();
    /**
     * Absolute paths in tap order, which becomes page order; a path is never in it twice.
     */
    private final List<String> mPicked = new ArrayList<>();
    private PhotoAdapter mAdapter;
    private TextView mMakeTv;
    /**
     * Bound to the main looper so the worker's result runs where views and toasts may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_make);
        ((TextView) findViewById(R.id.pdf_top_title_tv)).setText(Strings.getString(R.string.PDF_Make_Title, this));
        findViewById(R.id.pdf_top_back_iv).setOnClickListener(this);
        mMakeTv = findViewById(R.id.pdf_top_right_tv);
        mMakeTv.setText(Strings.getString(R.string.PDF_Make_Ok, this));
        mMakeTv.setVisibility(View.VISIBLE);
        mMakeTv.setOnClickListener(this);

        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(Constant.SAVE_PHOTO_SUFFIX)) {
                    mPhotos.add(file);
                }
            }
        }
        // Larger lastModified comes first, so the newest photo takes position 0.
        Collections.sort(mPhotos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        GridView grid = findViewById(R.id.pdf_make_grid);
        // With no photos the empty text replaces the grid; the adapter is still set and simply has
        // no items.
        if (mPhotos.isEmpty()) {
            grid.setVisibility(View.GONE);
            TextView empty = findViewById(R.id.pdf_make_empty_tv);
            empty.setText(Strings.getString(R.string.PDF_Make_No_Album_Photo, this));
            empty.setVisibility(View.VISIBLE);
        }
        mAdapter = new PhotoAdapter(this);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPhotos.get(position).getAbsolutePath();
        // remove returns true when the path was already picked, so a second tap unpicks it;
        // otherwise the path is appended. For example, tapping C, A, C, B leaves A then B.
        if (!mPicked.remove(path)) {
            mPicked.add(path);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdf_top_right_tv:
                makePdf();
                break;
            case R.id.pdf_top_back_iv:
                finish();
                break;
        }
    }

    private void makePdf() {
        // When nothing is picked, nothing is written and the button stays enabled.
        if (mPicked.isEmpty()) {
            UtilTools.showToast(this, Strings.getString(R.string.PDF_Make_No_Photo, this));
            return;
        }
        // One PDF at a time: the button stays off until the outcome is known.
        mMakeTv.setEnabled(false);
        SpUtils sp = new SpUtils(this);
        final String header = sp.getString(PDFHeaderFooterSettingActivity.PDF_HEADER_TEXT, "");
        final String footer = sp.getString(PDFHeaderFooterSettingActivity.PDF_FOOTER_TEXT, "");
        // A copy, because the worker reads it while later taps may still change mPicked on the
        // main thread.
        final List<String> photos = new ArrayList<>(mPicked);
        final File folder = new File(AppPathInfo.getSavePdfPath());
        // The name carries the time down to milliseconds, so two PDFs made within one second still
        // get different files.
        final File pdf = new File(folder, "PDF_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                .format(new Date()) + Constant.SAVE_PDF_SUFFIX);
        new Thread() {
            @Override
            public void run() {
                boolean made;
                try {
                    // The folder is made before FileOutputStream opens the file. If the open then
                    // fails, it raises IOException and the failure path runs.
                    UtilTools.createFolderInSdcard(folder.getPath());
                    new PdfWriter().write(pdf, photos, header, footer);
                    made = true;
                } catch (IOException e) {
                    // No half-written PDF is left for the history to list.
                    pdf.delete();
                    made = false;
                }
                final boolean result = made;
                // The outcome is posted back because onPdfMade touches views and shows toasts.
                mHandler.post(() -> onPdfMade(result, pdf.getName()));
            }
        }.start();
    }

    private void onPdfMade(boolean made, String name) {
        // Re-enabled on both outcomes, so a failed attempt can be retried.
        mMakeTv.setEnabled(true);
        if (made) {
            // The localised success text takes the file name as its format argument.
            UtilTools.showToast(this, String.format(Strings.getString(R.string.PDF_Make_Successful, this), name));
            finish();
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.PDF_Make_Failed, this));
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        PhotoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so both the image and the check mark are set on every call, not
            // only when a row is inflated.
            View row = convertView != null ? convertView : mInflater.inflate(R.layout.item_pdf_make_photo, parent, false);
            String path = mPhotos.get(position).getAbsolutePath();
            // Glide tied to the activity stops loading when it is destroyed; centerCrop fills the
            // whole cell.
            Glide.with(PDFMakeActivity.this).load(path).centerCrop().into((ImageView) row.findViewById(R.id.pdf_photo_iv));
            row.findViewById(R.id.pdf_photo_check_iv).setVisibility(mPicked.contains(path) ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
