/*
 * Shows a frequently-asked-questions screen as a chat-style list, where tapping one of four fixed
 * questions appends the question, its answer and a feedback row to a list shown by a RecyclerView.
 * The activity owns datelist and hands it to CommonProblemAdapter, which reports feedback through
 * the resolvedClick callback; that callback marks the voted row and, on an unresolved vote,
 * appends one more reply row. A header row collapses or expands the question list. onCreate must
 * bind the views first, then create the list and callback, and attach the listeners last.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.BaseActivity;
import com.valsadex.useeplus.uirelated.funcpage.setting.adapter.CommonProblemAdapter;
import com.valsadex.useeplus.uirelated.funcpage.setting.bean.CommonProblemBean;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;
import com.valsadex.useeplus.uirelated.otherabout.valsadexUtil.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 常见问题
 */
public class CommonProblemActivity extends BaseActivity
{
    private TextView title;
    private TextView showHideProblemTv;
    private ImageView showHideProblemIcon;
    private LinearLayout problemList;
    private TextView problem1;
    private TextView problem2;
    private TextView problem3;
    private TextView problem4;
    private RecyclerView recyclerView;
    /**
     * Single backing list for the conversation; it only grows, and the same instance is given to
     * the adapter on each update, so the position passed to the callback indexes straight into it.
     */
    private List<CommonProblemBean> datelist;
    private CommonProblemAdapter adapter;
    /**
     * Built in initData and passed to the adapter when the adapter is first created, so it has to
     * exist before the first question tap.
     */
    private CommonProblemAdapter.resolvedClick resolvedClick;
    private ImageView ivBack;
    private LinearLayout llShowHideProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        // The views are looked up before initData and setListener because both dereference them;
        // initData also creates datelist and resolvedClick, which the click listeners rely on.
        initView();
        SystemUtil.setStatusBarColor(this);
        initData();
        setListener();
    }
    private void setListener()
    {
        ivBack.setOnClickListener(view -> finish());
        llShowHideProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A visible list means collapse: hide it, show the open text and flip the arrow
                // vertically with scaleY -1; otherwise restore the list, the close text and the
                // normal arrow.
                if(problemList.getVisibility() == View.VISIBLE){
                    problemList.setVisibility(View.GONE);
                    showHideProblemTv.setText(Strings.getString(R.string.App_Common_Problem_Open,CommonProblemActivity.this));
                    showHideProblemIcon.setScaleY(-1);
                }else{
                    problemList.setVisibility(View.VISIBLE);
                    showHideProblemTv.setText(Strings.getString(R.string.App_Common_Problem_Close,CommonProblemActivity.this));
                    showHideProblemIcon.setScaleY(1);
                }
            }
        });
        // One listener serves all four question views and chooses the texts by view id; answer
        // parts are joined with newlines, so question 1 gives a three-line answer and question 2 a
        // two-line one.
        View.OnClickListener onClickListeners = view -> {
            int id = view.getId();
            String messQuestion = "";
            String messAnswer = "";
            switch (id) {
                case R.id.problem1:
                    messQuestion = Strings.getString(R.string.App_Common_Problem_Q1,this);
                    messAnswer = Strings.getString(R.string.App_Common_Problem_Q1_A1,this)+"\n"
                            +Strings.getString(R.string.App_Common_Problem_Q1_A2,this)+"\n"
                            +Strings.getString(R.string.App_Common_Problem_Q1_A3,this);
                    break;
                case R.id.problem2:
                    messQuestion = Strings.getString(R.string.App_Common_Problem_Q2,this);
                    messAnswer = Strings.getString(R.string.App_Common_Problem_Q2_A1,this)+"\n"
                            +Strings.getString(R.string.App_Common_Problem_Q2_A2,this);
                    break;
                case R.id.problem3:
                    messQuestion = Strings.getString(R.string.App_Common_Problem_Q3,this);
                    messAnswer = Strings.getString(R.string.App_Common_Problem_Q3_A,this);
                    break;
                case R.id.problem4:
                    messQuestion = Strings.getString(R.string.App_Common_Problem_Q4,this);
                    messAnswer = Strings.getString(R.string.App_Common_Problem_Q4_A,this);
                    break;

            }
            // Each tap appends exactly three rows: the question as type 1, the answer as type 2
            // and a feedback row as type 3 that carries no message.
            CommonProblemBean problemQuestion = new CommonProblemBean();
            problemQuestion.setMessage(messQuestion);
            problemQuestion.setMessageType(1);
            datelist.add(problemQuestion);
            CommonProblemBean answer = new CommonProblemBean();
            answer.setMessageType(2);
            answer.setMessage(messAnswer);
            datelist.add(answer);
            CommonProblemBean evaluateInfo = new CommonProblemBean();
            evaluateInfo.setMessageType(3);
            datelist.add(evaluateInfo);
            // The adapter is created on the first tap; later taps announce only the three new
            // rows, e.g. on the second tap the list grows from 3 to 6 and rows 3 to 5 are
            // inserted.
            if(adapter == null){
                adapter = new CommonProblemAdapter(this,datelist,resolvedClick);
                recyclerView.setAdapter(adapter);
            }else{
                adapter.setDataList(datelist);
                adapter.notifyItemRangeInserted(datelist.size() - 3,3);
            }
            // Jump to the newest row so the feedback row just added is on screen.
            recyclerView.scrollToPosition(adapter.getItemCount() -1);
        };
        problem1.setOnClickListener(onClickListeners);
        problem2.setOnClickListener(onClickListeners);
        problem3.setOnClickListener(onClickListeners);
        problem4.setOnClickListener(onClickListeners);
    }
    private void initView()
    {
        title = findViewById(R.id.title);
        showHideProblemTv = findViewById(R.id.show_hide_problem_tv);
        showHideProblemIcon = findViewById(R.id.show_hide_problem_icon);
        problemList = findViewById(R.id.problem_list);
        problem1 = findViewById(R.id.problem1);
        problem2 = findViewById(R.id.problem2);
        problem3 = findViewById(R.id.problem3);
        problem4 = findViewById(R.id.problem4);
        recyclerView = findViewById(R.id.recyclerView);
        ivBack = findViewById(R.id.back);
        llShowHideProblem = findViewById(R.id.show_hide_problem);
    }
    private void initData()
    {
        // Created here, before any click listener is attached, so a question tap always finds a
        // list to append to.
        datelist = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        title.setText(Strings.getString(R.string.App_Common_Problem_Ask,this));
        problem1.setText(Strings.getString(R.string.App_Common_Problem_Q1));
        problem2.setText(Strings.getString(R.string.App_Common_Problem_Q2));
        problem3.setText(Strings.getString(R.string.App_Common_Problem_Q3));
        problem4.setText(Strings.getString(R.string.App_Common_Problem_Q4));
        problemList.setVisibility(View.VISIBLE);
        showHideProblemTv.setText(Strings.getString(R.string.App_Common_Problem_Close,this));
        showHideProblemIcon.setScaleY(1);
        // The adapter calls back with cur, the row's position in datelist; both branches store the
        // vote on that row, 1 for resolved and 2 for unresolved, and redraw only that row.
        resolvedClick = new CommonProblemAdapter.resolvedClick() {
            @Override
            public void onResolved(int cur)
            {
                datelist.get(cur).setEvaluate(1);
                // adapter is set by the time these callbacks run, since this object is passed only
                // into the adapter's constructor.
                adapter.setDataList(datelist);
                adapter.notifyItemChanged(cur);
            }

            @Override
            public void onUnResolved(int cur)
            {
                datelist.get(cur).setEvaluate(2);
                adapter.setDataList(datelist);
                adapter.notifyItemChanged(cur);

                // An unresolved vote also appends a separate reply row of type 2, with the address
                // placeholder in the reply text replaced by a contact address, inserts it at the
                // last position and scrolls to it.
                String evaluateReplay = Strings.getString(R.string.App_Common_Problem_UnResolved_Reply,CommonProblemActivity.this);
                evaluateReplay = evaluateReplay.replace("www.XXXXXXXX@XXX.com","support@contact.example");
                CommonProblemBean commonProblemBean = new CommonProblemBean();
                commonProblemBean.setMessageType(2);
                commonProblemBean.setMessage(evaluateReplay);
                datelist.add(commonProblemBean);
                adapter.setDataList(datelist);
                adapter.notifyItemInserted(datelist.size()-1);
                recyclerView.scrollToPosition(adapter.getItemCount() -1);
            }
        };
    }
}
