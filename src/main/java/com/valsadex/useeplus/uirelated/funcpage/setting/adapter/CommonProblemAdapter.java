/*
 * Renders a chat-like list of common-problem entries in a RecyclerView, with three row kinds: a
 * user question, an app answer, and an evaluation row with "resolved" and "unresolved" buttons.
 * getItemViewType returns each bean's message type. onCreateViewHolder uses that type to pick the
 * layout and holder, and for evaluation rows it wires both buttons to the resolvedClick callback.
 * onBindViewHolder then fills in the text and styles the evaluation buttons from the bean's
 * evaluate value. The list is held by reference and swapped through setDataList, so the owner must
 * tell the adapter about changes.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.supanesok.R;
import com.valsadex.useeplus.uirelated.funcpage.setting.bean.CommonProblemBean;
import com.valsadex.useeplus.uirelated.otherabout.Language.Strings;

import java.util.List;

public class CommonProblemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must equal what CommonProblemBean.getMessageType returns, because
     * getItemViewType passes that value straight through as the view type that selects the layout.
     */
    public static final int MESSAGE_TYPE_USER    = 1;
    public static final int MESSAGE_TYPE_ANESOK  = 2;
    public static final int MESSAGE_TYPE_EVALUATE  = 3;

    private Context               context;
    private List<CommonProblemBean> dlist;
    /**
     * Owner's handler for the two evaluation buttons. It may be null; each click checks it before
     * calling.
     */
    private resolvedClick resolvedClick;

    /**
     * Only swaps the reference. RecyclerView redraws only after a notify call, so the caller must
     * call notifyDataSetChanged or a finer notify method afterwards.
     */
    public void setDataList(List<CommonProblemBean> list){
        this.dlist = list;
    }

    public CommonProblemAdapter(Context context, List<CommonProblemBean> list, resolvedClick resolvedClick){
        this.dlist = list;
        this.context = context;
        this.resolvedClick = resolvedClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. For example, a bean whose message type is 2
        // inflates item_common_problem_app and gets a TypeAnesokViewHolder.
        if(viewType == MESSAGE_TYPE_USER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_problem_user, parent, false);
            TypeUserViewHolder holder = new TypeUserViewHolder(v);
            return holder;
        }
        
        if(viewType == MESSAGE_TYPE_ANESOK){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_problem_app, parent, false);
            TypeAnesokViewHolder holder = new TypeAnesokViewHolder(v);
            return holder;
        }

        if(viewType == MESSAGE_TYPE_EVALUATE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_problem_enaluate, parent, false);
            TypeEvaluateViewHolder holder = new TypeEvaluateViewHolder(v);
            // Listeners are attached once when the holder is created, not on each bind. The
            // position is therefore read at click time, because a recycled holder may since have
            // been bound to a different row.
            holder.resolvedLl.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                Log.d("phz", "position = " + position);
                if (resolvedClick != null) {
                    resolvedClick.onResolved(position);
                }
            });
            holder.unresolvedLl.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                Log.d("phz", "position = " + position);
                if(resolvedClick != null){
                    resolvedClick.onUnResolved(position);
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // dlist cannot be null here, because getItemCount reports 0 for a null list and
        // RecyclerView then binds nothing.
        CommonProblemBean data = dlist.get(position);

        if(holder instanceof TypeUserViewHolder){
            TypeUserViewHolder userHolder = (TypeUserViewHolder) holder;
            // The nickname is always the localized "me" label rather than a value from the bean.
            // Only the question text varies per row.
            userHolder.nickname.setText(Strings.getString(R.string.App_Common_Problem_Me,context));
            userHolder.problemContent.setText(data.getMessage());
        }else if(holder instanceof TypeAnesokViewHolder){
            TypeAnesokViewHolder anesokHolder = (TypeAnesokViewHolder)holder;
            anesokHolder.answerContent.setText(data.getMessage());
        }else if(holder instanceof TypeEvaluateViewHolder){
            TypeEvaluateViewHolder evaluateHolder = (TypeEvaluateViewHolder)holder;
            evaluateHolder.resolvedTv.setText(Strings.getString(R.string.App_Common_Problem_Resolved,context));
            evaluateHolder.unresolvedTv.setText(Strings.getString(R.string.App_Common_Problem_UnResolved,context));
            // Both buttons are re-enabled on every bind, because this holder may be recycled from
            // a row that was already evaluated and left disabled. Case 0 relies on this reset to
            // stay clickable.
            evaluateHolder.resolvedLl.setClickable(true);
            evaluateHolder.unresolvedLl.setClickable(true);
            // Per the case comments, 0 means nothing has been chosen, 1 means resolved and 2 means
            // unresolved. Once a choice is made, both buttons are disabled, so a row can be
            // evaluated only once.
            switch (data.getEvaluate()){
                case 0:
                    //都未评价，默认样式
                    evaluateHolder.resolvedImg.setImageResource(R.drawable.ic_resolved_unselect);
                    evaluateHolder.resolvedTv.setTextColor(context.getResources().getColor(R.color.tv_unresolved));
                    evaluateHolder.unresolvedImg.setImageResource(R.drawable.ic_unresolved_unselect);
                    evaluateHolder.unresolvedTv.setTextColor(context.getResources().getColor(R.color.tv_unresolved));
                    break;
                case 1:
                    //已解决
                    evaluateHolder.resolvedImg.setImageResource(R.drawable.ic_resolved_select);
                    evaluateHolder.resolvedTv.setTextColor(context.getResources().getColor(R.color.tv_resolved));
                    evaluateHolder.unresolvedImg.setImageResource(R.drawable.ic_unresolved_unselect);
                    evaluateHolder.unresolvedTv.setTextColor(context.getResources().getColor(R.color.tv_unresolved));
                    evaluateHolder.resolvedLl.setClickable(false);
                    evaluateHolder.unresolvedLl.setClickable(false);
                    break;
                case 2:
                    //未解决
                    evaluateHolder.unresolvedImg.setImageResource(R.drawable.ic_unresolved_select);
                    // Whichever option is chosen takes the tv_resolved colour as its highlight,
                    // and the other option keeps tv_unresolved.
                    evaluateHolder.unresolvedTv.setTextColor(context.getResources().getColor(R.color.tv_resolved));
                    evaluateHolder.resolvedImg.setImageResource(R.drawable.ic_resolved_unselect);
                    evaluateHolder.resolvedTv.setTextColor(context.getResources().getColor(R.color.tv_unresolved));
                    evaluateHolder.resolvedLl.setClickable(false);
                    evaluateHolder.unresolvedLl.setClickable(false);
                    break;
                 default:
                     break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list yields 0 rows, so getItemViewType and onBindViewHolder are never
        // reached without data.
        if(dlist == null || dlist.isEmpty()){
            return 0;
        }
        return dlist.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dlist.get(position).getMessageType();
    }

    /**
     * Each holder looks up its child views once at construction, so binding only sets values on
     * them.
     */
    public class TypeUserViewHolder extends RecyclerView.ViewHolder{
        TextView nickname;
        TextView problemContent;

        public TypeUserViewHolder(@NonNull View itemView) {
            super(itemView);
            nickname = itemView.findViewById(R.id.nickname);
            problemContent = itemView.findViewById(R.id.problem);
        }
    }

    public class TypeAnesokViewHolder extends RecyclerView.ViewHolder{
        TextView answerContent;
        public TypeAnesokViewHolder(@NonNull View itemView) {
            super(itemView);
            answerContent = itemView.findViewById(R.id.answer);
        }
    }

    /**
     * Holds both buttons' containers, which receive the clicks and clickable state, plus the icons
     * and labels that are restyled per evaluate value.
     */
    public class TypeEvaluateViewHolder extends RecyclerView.ViewHolder{
        LinearLayout resolvedLl;
        ImageView resolvedImg;
        TextView resolvedTv;
        LinearLayout unresolvedLl;
        ImageView unresolvedImg;
        TextView unresolvedTv;

        public TypeEvaluateViewHolder(@NonNull View itemView) {
            super(itemView);
            resolvedLl = itemView.findViewById(R.id.resolved_vg);
            resolvedTv = itemView.findViewById(R.id.resolved_tv);
            resolvedImg = itemView.findViewById(R.id.resolved_img);

            unresolvedLl = itemView.findViewById(R.id.unresolved_vg);
            unresolvedTv = itemView.findViewById(R.id.unresolved_tv);
            unresolvedImg = itemView.findViewById(R.id.unresolved_img);
        }
    }

    /**
     * Implemented by the screen that owns the list. Each method receives the adapter position of
     * the evaluation row whose button was tapped.
     */
    public interface resolvedClick{
        void onResolved(int position);

        void onUnResolved(int position);
    }
}
