/*
 * Charts one student's homework scores over a date range. onCreate reads the student id, styles
 * the line chart, fills the start field with a fixed earliest day and the end field with today,
 * then calls load, which fetches records from getUrl with getParams_2. onResponse keeps the list
 * in mData, and update filters it by the two dates shown in the fields, puts the summed score in
 * the total label and draws one line per course with one point per day. Confirming either date
 * dialog runs update again on the cached mData without a new request.
 */
package com.sytetor.smart.classroom.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.HomeworkRecord;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentCountActivity extends BaseOtherActivity<List<HomeworkRecord>> {
    private LineChart mChart;
    /**
     * Full record list from the last response; null until the first response arrives, and while it
     * is null update does nothing.
     */
    private List<HomeworkRecord> mData;
    private IconFontWrapLayout start;
    private IconFontWrapLayout end;
    private IconFontWrapLayout score;
    /**
     * Taken from the "studentId" extra in onCreate before load runs, so getParams_2 can send it.
     */
    private String studentId;

    @Override
    public String getUrl() {
        return ApiUrl.API_HOMEWORK_RECORD_STUDENT;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>();
        params.put("studentId", studentId);
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle("综合数据汇总");
        studentId = getIntent().getStringExtra("studentId");
        mChart = (LineChart) findViewById(R.id.chart);
        start = (IconFontWrapLayout) findViewById(R.id.ifw_start);
        end = (IconFontWrapLayout) findViewById(R.id.ifw_end);
        score = (IconFontWrapLayout) findViewById(R.id.ifw_score);


        mChart.setNoDataText("该学生该时间段内未完成过作业");
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setLabelCount(5);

        mChart.getAxisRight().setEnabled(false);
        // The Y axis starts at 0 and only horizontal zoom is allowed.
        mChart.getAxisLeft().setAxisMinimum(0);
        mChart.setScaleYEnabled(false);
        Description description = new Description();
        description.setEnabled(false);
        mChart.setDescription(description);
        initStartTime();
        initEndTime();
        load();
    }

    private void initStartTime() {
        // The field text itself is the filter state: update parses it on every run, so it must
        // stay in yyyy-MM-dd form.
        start.setRightText("1970-01-01").commit();
        start.setOnClickListener(v -> {
            String old = start.getRightView().getText().toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("确定", (dialog1, which) -> {
                update();
                dialog1.dismiss();
            });
            builder.setNegativeButton("取消", (dialog1, which) -> {
                // The picker writes each change at once, so cancel puts the old date back.
                start.setRightText(old).commit();
                dialog1.dismiss();
            });
            AlertDialog dialog = builder.create();
            View view = View.inflate(this, R.layout.dialog_date, null);
            DatePicker datePicker = view.findViewById(R.id.datePicker);
            Calendar calendar = Calendar.getInstance();
            try {
                // The field text seeds the picker; if it does not parse, the dialog is never
                // shown.
                calendar.setTime(dateFormat.parse(start.getRightView().getText().toString()));
                datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), (view1, year, monthOfYear, dayOfMonth) -> {
                    // monthOfYear is zero-based, hence the +1; padding turns month index 0 into 01
                    // and day 5 into 05, the format dateFormat expects.
                    start.setRightText(String.valueOf(year) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth)).commit();
                });
                dialog.setView(view);
                dialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }

    private void initEndTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is also zero-based, so the same +1 and zero padding give today in the
        // start field's format.
        end.setRightText(String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))).commit();

        end.setOnClickListener(v -> {
            String old = end.getRightView().getText().toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("确定", (dialog1, which) -> {
                // Re-filters the cached records; no request is sent.
                update();
                dialog1.dismiss();
            });
            builder.setNegativeButton("取消", (dialog1, which) -> {
                // The picker writes each change at once, so cancel puts the old date back.
                end.setRightText(old).commit();
                dialog1.dismiss();
            });
            AlertDialog dialog = builder.create();
            View view = View.inflate(this, R.layout.dialog_date, null);
            DatePicker datePicker = view.findViewById(R.id.datePicker);
            Calendar calendar1 = Calendar.getInstance();
            try {
                calendar1.setTime(dateFormat.parse(end.getRightView().getText().toString()));
                datePicker.init(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DATE), (view1, year, monthOfYear, dayOfMonth) -> {
                    end.setRightText(String.valueOf(year) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth)).commit();
                });
                dialog.setView(view);
                dialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onResponse(Request request, CharSequence response, List<HomeworkRecord> object) {
        super.onResponse(request, response, object);
        if (ApiUrl.API_HOMEWORK_RECORD_STUDENT.equals(request.getUrl())) {
            mData = object;
            update();

        }
    }

    /**
     * A field initializer, so it already exists when onCreate calls initStartTime; every parse in
     * the dialogs and in update goes through it.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Filters mData to the chosen range, then rebuilds the total label and all four chart lines
     * from the filtered list.
     */
    private void update() {
        if (mData == null) {
            return;
        }
        //筛选时间段
        List<HomeworkRecord> allData = Stream.of(mData).filter(homeworkRecord -> {
            // DateFormat.parse reads only the leading yyyy-MM-dd and ignores the rest, so a
            // createTime carrying a time of day parses to that day's midnight. This makes both
            // bounds whole-day and inclusive; a record that fails to parse is dropped.
            try {
                return dateFormat.parse(homeworkRecord.getCreateTime()).getTime() >= dateFormat.parse(start.getRightView().getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }).filter(homeworkRecord -> {
            try {
                return dateFormat.parse(homeworkRecord.getCreateTime()).getTime() <= dateFormat.parse(end.getRightView().getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }).toList();
        // An empty range clears the chart so its no-data text shows.
        if (allData.isEmpty()) {
            score.setRightText("0分").commit();
            mChart.setData(null);
            mChart.invalidate();
            return;
        }
        // A plain sum over every course in range, not an average.
        double allScore = 0;
        for (HomeworkRecord record : allData) {
            allScore += record.getScore();
        }

        score.setRightText(String.format("%.2f分", allScore)).commit();
        List<Entry> chinese = new ArrayList<>();
        List<Entry> math = new ArrayList<>();
        List<Entry> english = new ArrayList<>();
        List<Entry> science = new ArrayList<>();
        final List<String> xValues = new ArrayList<>();
        int index = 0;
        // 按日期分组，每组各科分数累加
        for (Map.Entry<String, List<HomeworkRecord>> stringListEntry : Stream.of(allData).sorted(ComparatorCompat.comparing(HomeworkRecord::getCreateTime).reversed()).groupBy(homeworkRecord -> homeworkRecord.getCreateTime().substring(0, 10)).sorted(ComparatorCompat.comparing(Map.Entry::getKey)).toList()) {
            // Records are grouped by the first 10 characters of createTime, and the groups are
            // sorted by that day key, so index 0 is the earliest day. Each day adds one point to
            // every course series at the same index, so a course absent that day plots 0 and all
            // series stay aligned with xValues.
            Entry entryChinese = new Entry(index, 0);
            Entry entryMath = new Entry(index, 0);
            Entry entryEnglish = new Entry(index, 0);
            Entry entryScience = new Entry(index, 0);
            for (HomeworkRecord record : stringListEntry.getValue()) {
                // Records with no course id, or an id outside 1 to 4, count toward the total above
                // but are added to no line.
                if (record.getCourseId() == null) {
                    continue;
                }
                switch (record.getCourseId()) {
                    case 1:
                        // Several records of one course on one day add up, e.g. 80 and 90 make a
                        // single point of 170.
                        entryChinese.setY((float) (entryChinese.getY() + record.getScore()));
                        break;
                    case 2:
                        entryMath.setY((float) (entryMath.getY() + record.getScore()));
                        break;
                    case 3:
                        entryEnglish.setY((float) (entryEnglish.getY() + record.getScore()));
                        break;
                    case 4:
                        entryScience.setY((float) (entryScience.getY() + record.getScore()));
                        break;
                }
            }
            chinese.add(entryChinese);
            math.add(entryMath);
            english.add(entryEnglish);
            science.add(entryScience);
            xValues.add(stringListEntry.getKey());
            index++;
        }
        // The four data sets follow course ids 1 to 4 in the same order as the switch cases.
        LineDataSet entriesChinese = new LineDataSet(chinese, "语文");//1
        entriesChinese.setColor(Color.parseColor("#ff0000"));
        entriesChinese.setCircleColor(Color.parseColor("#ff0000"));
        entriesChinese.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        entriesChinese.setLineWidth(2f);
        entriesChinese.setDrawValues(true);
        LineDataSet entriesMath = new LineDataSet(math, "数学");//2
        entriesMath.setColor(Color.parseColor("#00ff00"));
        entriesMath.setCircleColor(Color.parseColor("#00ff00"));
        entriesMath.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        entriesMath.setLineWidth(2f);
        entriesMath.setDrawValues(true);
        LineDataSet entriesEnglish = new LineDataSet(english, "英语");//3
        entriesEnglish.setColor(Color.parseColor("#0000ff"));
        entriesEnglish.setCircleColor(Color.parseColor("#0000ff"));
        entriesEnglish.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        entriesEnglish.setLineWidth(2f);
        entriesEnglish.setDrawValues(true);
        LineDataSet entriesScience = new LineDataSet(science, "科学");//4
        entriesScience.setColor(Color.parseColor("#ff9900"));
        entriesScience.setCircleColor(Color.parseColor("#ff9900"));
        entriesScience.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        entriesScience.setLineWidth(2f);
        entriesScience.setDrawValues(true);
        LineData lineData = new LineData(entriesChinese, entriesMath, entriesEnglish, entriesScience);
        mChart.setData(lineData);
        // Granularity 1 keeps labels on whole indexes; the formatter maps an index to its day key
        // and returns blank outside the list.
        mChart.getXAxis().setGranularity(1);
        mChart.getXAxis().setValueFormatter((value, axis) -> {
            if (value < 0 || value >= xValues.size()) {
                return "";
            }
            return xValues.get((int) value);
        });
        // Scrolls toward the last, most recent day.
        mChart.moveViewToX(xValues.size());
        mChart.invalidate();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_student_count;
    }
}
