/*
 * Builds the page for one question, taken from SystemData.itemList at the "position" argument. A
 * widget is chosen by the question's category and added to the layout and to items. Each widget's
 * first-answer callback decrements ExaminationActivity's not-done count. A category 999 group
 * shows a note widget followed by one QuestionView per sub-question below category 100, and it
 * notifies the activity only when its unanswered count falls below 1. onResume refreshes every
 * widget in items.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.welnerel.study.ExaminationActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 理论题适用这个类，可以将题目和所有子题罗列出来。
 */
public class QuestionListFragment extends BaseFragment {

    /**
     * Widgets added in layout order; initViews calls refresh on each of them.
     */
    public List<BaseWidget> items;
    public ComprehensiveQuestion groupQuestion;
    /**
     * Counts every sub-question of the group whose userAnswer is null, including sub-questions
     * that are not shown.
     */
    public short unansweredCount = 0;
    public static final int DEFAULT_TYPE = 0;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SystemData.parseMarkup(groupQuestion.title, handler, getActivity(), 0);
            // 此处总是抛出 NullPointerException
            throw null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_li_lun_question, container, false);

        LinearLayout questionLayout = view.findViewById(R.id.linearLayoutQuestion);
        int position = getArguments().getInt("position");
        Activity activity = getActivity();

        items = new ArrayList<>();
        BaseWidget widget;
        Question question = SystemData.itemList.get(position);
        // Categories 103, 104 and 108 are choice questions, 201 to 203 answer questions, 300 and
        // 301 note questions, and 999 a group; any other category is a plain QuestionData. Each
        // cast throws ClassCastException if the object is of another class.
        switch (question.category) {
            case 103:
            case 104:
            case 108:
                ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                QuestionWidget choiceView = new QuestionWidget(activity,null);
                widget = choiceView;
                choiceView.setData(choiceQuestion);
                choiceView.setFirstAnswerCallBack(new QuestionWidget.OnFirstAnswerListener() {
                    @Override
                    public void onFirstAnswer() {
                        ((ExaminationActivity) activity).decrementNotDoneCount();
                    }
                });
                break;

            case 201:
            case 202:
            case 203:
                AnswerQuestion answerQuestion = (AnswerQuestion) question;
                FillBlankWidget fillBlankWidget = new FillBlankWidget(activity, null);
                widget = fillBlankWidget;
                fillBlankWidget.setData(answerQuestion);
                fillBlankWidget.setFirstAnswerCallBack(new FillBlankWidget.OnFirstAnswerListener() {
                    @Override
                    public void onFirstAnswer() {
                        ((ExaminationActivity) activity).decrementNotDoneCount();
                    }
                });
                break;

            case 999:
                groupQuestion = (ComprehensiveQuestion) question;

                // 综合组必定有引导词
                NoteWidget noteWidget = new NoteWidget(activity, null);
                noteWidget.setData(groupQuestion);
                items.add(noteWidget);
                questionLayout.addView(noteWidget);

                unansweredCount = 0; // the view is built again when the pager returns to this page
                List<Question> subQuestions = groupQuestion.subQuestions;
                int size = subQuestions.size();
                Question subQuestion;
                for (int i = 0; i < size; i++) {
                    subQuestion = subQuestions.get(i);
                    if (subQuestion.userAnswer == null) {
                        unansweredCount++;
                    }
                    // 只显示分类号小于100的子题
                    if ((subQuestion.category / 100) == 0) {
                        QuestionData questionData = (QuestionData) subQuestion;
                        QuestionView itemView = new QuestionView(activity, null);
                        itemView.setData(questionData);// 让组件显示题目数据
                        // The view id is the sub-question's index in subQuestions, not its
                        // position among the shown views.
                        itemView.setId(i);
                        itemView.setFirstAnswerCallBack(new QuestionView.FirstAnswerCallback() {
                            @Override
                            public void onFirstAnswer() {
                                unansweredCount--;
                                // For example, with a count of 2 the first answer leaves 1 and the
                                // second leaves 0, which notifies the activity. Because the test
                                // is < 1, any later first answer notifies it again.
                                if (unansweredCount < 1) {
                                    // 最后一道子题完成时通知Activity
                                    ((ExaminationActivity) activity).decrementNotDoneCount();
                                }
                            }
                        });
                        items.add(itemView);
                        questionLayout.addView(itemView);// 添加一个个组件
                    }
                }
                // Returns here because the group's widgets are already added, so the shared add
                // below is skipped.
                return view;

            case 300:
            case 301:
                NoteQuestion noteQuestion = (NoteQuestion) question;
                FillBlankQuestionView fillBlankView = new FillBlankQuestionView(activity, null);
                widget = fillBlankView;
                fillBlankView.setData(noteQuestion);
                fillBlankView.setFirstAnswerCallBack(new FillBlankQuestionView.FirstAnswerListener() {
                    @Override
                    public void onFirstAnswer() {
                        ((ExaminationActivity) activity).decrementNotDoneCount();
                    }
                });
                break;

            default:
                QuestionData defaultQuestion = (QuestionData) question;
                QuestionView defaultView = new QuestionView(activity,null);
                widget = defaultView;
                defaultView.setData(defaultQuestion);
                defaultView.setFirstAnswerCallBack(new QuestionView.FirstAnswerCallback() {
                    @Override
                    public void onFirstAnswer() {
                        ((ExaminationActivity)activity).decrementNotDoneCount();
                    }
                });
        }
        items.add(widget);
        questionLayout.addView(widget);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending messages for handler once the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initViews ignores its argument, so null is passed; every widget is refreshed on each
        // resume.
        initViews(null);
    }

    @Override
    public void initViews(View view) {
        for(BaseWidget widget :items) widget.refresh();
    }
}
