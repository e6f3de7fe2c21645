/*
 * Edits two texts in the shared preferences file. onCreate labels the screen in the chosen
 * language and fills two fields from the stored texts. The save text writes the trimmed fields
 * back under the same keys, then shows a toast and closes. PDFMakeActivity reads these keys when
 * it builds a PDF, and PdfWriter draws an empty text as no line at all.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.UtilTools;

/**
 * 页眉页脚设置: the header and footer texts that PDFMakeActivity writes on every page, kept with
 * SpUtils. Save keeps both and closes the page; back leaves them as they were.
 */
public class PDFHeaderFooterSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are public so PDFMakeActivity reads the texts under the same keys written here.
     */
    public static final String PDF_HEADER_TEXT = "PDF_HEADER_TEXT";
    public static final String PDF_FOOTER_TEXT = "PDF_FOOTER_TEXT";

    private EditText mHeaderEt, mFooterEt;
    private SpUtils mSpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_header_footer);
        mSpUtils = new SpUtils(this);

        ((TextView) findViewById(R.id.pdf_top_title_tv)).setText(Strings.getString(R.string.PDF_Header_Footer, this));
        ((TextView) findViewById(R.id.pdf_header_label_tv)).setText(Strings.getString(R.string.PDF_Header, this));
        ((TextView) findViewById(R.id.pdf_footer_label_tv)).setText(Strings.getString(R.string.PDF_Footer, this));
        TextView save = findViewById(R.id.pdf_top_right_tv);
        save.setText(Strings.getString(R.string.PDF_Save, this));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.pdf_top_back_iv).setOnClickListener(this);

        mHeaderEt = findViewById(R.id.pdf_header_et);
        mFooterEt = findViewById(R.id.pdf_footer_et);
        // A missing key shows an empty field, the same default PDFMakeActivity uses.
        mHeaderEt.setText(mSpUtils.getString(PDF_HEADER_TEXT, ""));
        mFooterEt.setText(mSpUtils.getString(PDF_FOOTER_TEXT, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdf_top_right_tv:
                // Trimmed, so a field holding only spaces is stored as an empty text and prints no
                // line.
                mSpUtils.putString(PDF_HEADER_TEXT, mHeaderEt.getText().toString().trim());
                mSpUtils.putString(PDF_FOOTER_TEXT, mFooterEt.getText().toString().trim());
                UtilTools.showToast(this, Strings.getString(R.string.PDF_Saved, this));
                // putString's apply() updates the in-memory values at once, so a PDF made right
                // after closing already sees the new texts.
                finish();
                break;
            case R.id.pdf_top_back_iv:
                finish();
                break;
        }
    }
}
