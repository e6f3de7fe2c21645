/*
 * A menu screen of three rows. onCreate gives each row its localised text and makes this activity
 * its click listener. onClick sends each row to the matching MainFrameHandleInstance route,
 * passing this activity, and the back icon closes the screen. It keeps no state.
 */
package com.valsadex.useeplus.uirelated.pdfmake;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.maininitframe.MainFrameHandleInstance;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

/**
 * PDF设置: opened by the album's top-right icon; leads to making a PDF, to the header and footer,
 * and to the PDF history, through MainFrameHandleInstance's routes.
 */
public class PdfModelActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_model);
        ((TextView) findViewById(R.id.pdf_top_title_tv)).setText(Strings.getString(R.string.PDF_Setting_Title, this));
        setRow(R.id.pdf_model_make_tv, R.string.PDF_Make);
        setRow(R.id.pdf_model_header_footer_tv, R.string.PDF_Header_Footer);
        setRow(R.id.pdf_model_history_tv, R.string.PDF_Show_History);
        findViewById(R.id.pdf_top_back_iv).setOnClickListener(this);
    }

    /**
     * One step per row keeps the text and the click wiring together; the row's view id is also the
     * switch key in onClick.
     */
    private void setRow(int viewId, int textId) {
        TextView row = findViewById(viewId);
        row.setText(Strings.getString(textId, this));
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Row ids choose the route; only the back icon finishes this screen.
        switch (v.getId()) {
            case R.id.pdf_model_make_tv:
                MainFrameHandleInstance.getInstance().showPDFMakeActivity(this);
                break;
            case R.id.pdf_model_header_footer_tv:
                MainFrameHandleInstance.getInstance().showPDFHeaderFooterSettingActivity(this);
                break;
            case R.id.pdf_model_history_tv:
                MainFrameHandleInstance.getInstance().showPDFFileManagerActivity(this);
                break;
            case R.id.pdf_top_back_iv:
                finish();
                break;
        }
    }
}
