/*
 * Binds the answer-card grid shown after a listening submission. Each cell comes from one
 * ListenSubmitAnswer. A right answer ("1" from getRight) shows the chosen answer on the green
 * background, and any other value shows it on the red one. A null entry shows the 1-based question
 * number on the red background. Views are recycled through a ViewHolder kept in each view's tag.
 */
package com.brineria.kaouyu.activity.listen.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ListenSubmitAnswer;

import java.util.List;

/**
 * 提交后的听力答题卡格子：答对绿底、答错红底，显示所选答案；
 * 未作答（null）的题显示题号，按答错显示
 */
public class MyGridViewSelectedAdaper extends SimpleBaseAdapter<ListenSubmitAnswer> {

    public MyGridViewSelectedAdaper(List<ListenSubmitAnswer> items, Context context) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
            viewholder = new Viewholder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // datas and layoutInflater come from SimpleBaseAdapter; the list may hold null entries for
        // unanswered questions.
        ListenSubmitAnswer answer = datas.get(position);
        if (answer == null) {
            // position is 0-based, so the cell at position 0 reads "1".
            viewholder.item_text.setText((position + 1) + "");
            viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
        } else if ("1".equals(answer.getRight())) {
            viewholder.item_text.setText(answer.getAnswer());
            viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
        } else {
            viewholder.item_text.setText(answer.getAnswer());
            viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
        }
        // White text is used on both backgrounds.
        viewholder.item_text.setTextColor(Color.WHITE);
        return convertView;
    }

    class Viewholder {
        public TextView item_text;

        public Viewholder(View view) {
            item_text = (TextView) view.findViewById(R.id.item_text);
        }
    }
}
