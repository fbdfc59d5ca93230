/*
 * Shows a month calendar of appointments read from a per-year spreadsheet and lists the
 * appointments of a chosen day, ordered by the time text in column 6. onCreate loads the rows for
 * Home.selectedYear and marks every parseable appointment day with a green event. It also sets a
 * calendar listener: tapping a day rebuilds the table, and scrolling into another year reloads the
 * file. Tapping a table row selects it, and the delete, extra-details and service buttons act on
 * that row through its view id, which holds the customer number. Deleting removes the row from the
 * file, rereads the rows and redraws both the table and the calendar markers.
 */
package weldenor.reer.weldenor.waiting_list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.new_appointment.New_appointment;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.service.Service;

public class WaitingList extends AppCompatActivity {
    /**
     * The row view currently selected in the table, or null when none is. Its id is the customer
     * number that the delete, extra-details and service buttons pass on.
     */
    private View selectedView;
    private  CompactCalendarView calendarView;
    private SimpleDateFormat dateFormatForMonth, longDate, shortDate;
    private EditText dateEditText;
    /**
     * Rows read from the spreadsheet; the columns used are 0 customer number, 1 name, 2 phone, 5
     * day as dd/MM/yyyy and 6 time text. When null, both showTable and markAppointmentsDays do
     * nothing.
     */
    private String [][]appointments;
    private LinearLayout tableLayout, callButtons;
    private Date date, today;
    /**
     * Four-digit year text that picks the file customers<year>.xlsx and is compared with the year
     * taken from a dd/MM/yyyy string.
     */
    private String year;
    private Button delete;
    /**
     * Last day tapped on the calendar; it stays null until the first tap, and deleteWiev then
     * falls back to today.
     */
    private Date clickedDay;




    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_waiting_list);

        // longDate is only for the visible date field; shortDate is the key that table rows in
        // column 5 are matched against.
        longDate = new SimpleDateFormat("EEEE  dd/MM/yyyy", Locale.getDefault());
        shortDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dateFormatForMonth = new SimpleDateFormat("MMMM - yyyy", Locale.getDefault());
        tableLayout = findViewById(R.id.waitingListTableLayout);
        FloatingActionButton call = findViewById(R.id.call_button);
        FloatingActionButton sms = findViewById(R.id.sms_button);
        sms.setOnClickListener(view -> makeSms());
        call.setOnClickListener(view -> makePhoneCall());
        callButtons = findViewById(R.id.call_buttons);
        dateEditText = findViewById(R.id.wl_date_textWiev);
        date = new Date();
        // today and date are the same Date object and neither is reassigned, so both mean the
        // moment this screen was opened.
        today = date;
        dateEditText.setText(longDate.format(this.date));
        year = Home.selectedYear;
        calendarView = findViewById(R.id.calendarView);
        calendarView.setUseThreeLetterAbbreviation(true);

        // Set custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Set title to current month
        if (actionBar != null) {
            actionBar.setTitle(null);
        }
        actionBar.setTitle(dateFormatForMonth.format(calendarView.getFirstDayOfCurrentMonth()));

        // For year "2024" this reads Home.path + "/customers2024.xlsx", sheet "customers".
        appointments = new ReadWhrite().Read2(Home.path + "/customers" + year + ".xlsx", "customers");

        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                callButtons.setVisibility(View.INVISIBLE);
                clickedDay = dateClicked;
                selectedView = null;
                tableLayout.removeAllViews();
                // Days are compared as dd/MM/yyyy text, so the time of day is ignored. Only the
                // opening day gets the filled blue highlight; showTable can still recolour a day
                // that has appointments.
                if(!shortDate.format(dateClicked).equals(shortDate.format(date))) {
                    calendarView.setCurrentSelectedDayBackgroundColor(Color.TRANSPARENT);
                    calendarView.setCurrentSelectedDayTextColor(Color.BLACK);

                }else {
                    calendarView.setCurrentSelectedDayIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
                    calendarView.setCurrentSelectedDayBackgroundColor(Color.rgb(63, 81, 181));
                    calendarView.setCurrentSelectedDayTextColor(Color.WHITE);
                }
                dateEditText.setText(longDate.format(dateClicked));
                showTable(shortDate.format(dateClicked));



            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                actionBar.setTitle(dateFormatForMonth.format(firstDayOfNewMonth));
                selectedView = null;
                tableLayout.removeAllViews();
                // check if the year is changed
                if(!year.equals(shortDate.format(firstDayOfNewMonth).substring(6))){
                    year = shortDate.format(firstDayOfNewMonth).substring(6);
                    appointments = new ReadWhrite().Read2(Home.path + "/customers" + year + ".xlsx", "customers");
                   markAppointmentsDays();
                }
            }
        });

        //Set up the current date table and mark appointments days
        showTable(shortDate.format(date));
        // Runs after the listener is set so the opening day's table and all markers of the loaded
        // year show at once.
        markAppointmentsDays();


        // Delete appointments button
        delete = findViewById(R.id.delete_waitingList);
        // Returning true consumes every touch, so the pressed look is set on down and the action
        // happens on up. Without a selected row, release only restores the background.
        delete.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                delete.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedView != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(WaitingList.this);
                    alert.setCancelable(true);
                    alert.setTitle("Remove selected appointment ?");
                    alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                    // Confirming runs deleteWiev, which removes the row from both the file and the
                    // screen.
                    alert.setPositiveButton("OK", (dialog, which) -> deleteWiev());

                    alert.show();
                }

                    delete.setBackground(Home.btnBackground);

            }
            return true;
        });

        // back home button
        Button home = findViewById(R.id.home_waitingList);
        home.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                home.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Home is started before this activity finishes so the back stack goes straight to
                // it.
                startActivity(new Intent(getApplicationContext(), Home.class));
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                super.finish();
                home.setBackground(Home.btnBackground);
            }
            return true;
        });


        // added extra details button
        Button extraDetails = findViewById(R.id.extra_details_btn);
        extraDetails.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                extraDetails.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (selectedView != null) {
                    // A loading indicator is shown before the next screen starts and cancelled
                    // right after startActivity. custNum is the selected row's view id as text,
                    // and the fromWaiting and exist flags go with it.
                    new Home().load(this);
                    Intent intent = new Intent(getApplicationContext(), New_appointment.class);
                    intent.putExtra("fromWaiting", true);
                    intent.putExtra("exist", true);
                    intent.putExtra("custNum", selectedView.getId() + "");
                    intent.putExtra("year", year);
                    intent.putExtra("sheet", "customers");
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                    Home.loading.cancel();
                    super.finish();

                }else {
                    // Release with no row selected only shows the "Select appointment" prompt.
                    dialog();
                }

                extraDetails.setBackground(Home.btnBackground);
            }
            return true;
        });

        // add new service button
        Button service = findViewById(R.id.extra_service_btn);
        // Unlike the other buttons this uses a click listener, and a click without a selected row
        // does nothing.
        service.setOnClickListener((view) -> {
            if (selectedView != null) {
                service.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
                new Home().load(this);
                Intent intent = new Intent(getApplicationContext(), Service.class);
                intent.putExtra("year", year);
                intent.putExtra("fromWaitingList", true);
                intent.putExtra("custNum", selectedView.getId() + "");
                intent.putExtra("exist", true);
                intent.putExtra("sheet", "customers");
                startActivity(intent);
                overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
                Home.loading.cancel();
                super.finish();

            }

            });


        // Setup is done, so the loading indicator is dismissed here.
        Home.loading.cancel();

    }


    // Dialog to show if there is no child selected
    private void dialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(WaitingList.this);
        alert.setCancelable(true);
        alert.setTitle("Select appointment");

        alert.setPositiveButton("Ok", (dialog, which) -> {
        });


        alert.show();

    }


    /**
     * Handle calendar and tables when device configuration/orientation change
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // After a configuration change the calendar returns to the opening day with its blue
        // highlight, and the table is rebuilt for that day.
        calendarView.setCurrentDate(date);
        calendarView.setCurrentSelectedDayIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
        calendarView.setCurrentSelectedDayBackgroundColor(Color.rgb(63, 81, 181));
        calendarView.setCurrentSelectedDayTextColor(Color.WHITE);
        dateEditText.setText(longDate.format(date));
        showTable(shortDate.format(date));
    }



    private void markAppointmentsDays(){
        try {
            // Old markers are cleared first, so after a year change only the new file's days stay
            // marked.
            calendarView.removeAllEvents();
            if(appointments != null) {
                for (String[] appointment : appointments) {
                    // Each date gets noon added so the event lands inside that day. A row whose
                    // column 5 is missing or won't parse is skipped, and the rows after it are
                    // still marked.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        Date appDate = sdf.parse(appointment[5] + " 12:00:00");
                        long time = Objects.requireNonNull(appDate).getTime();
                        Event event = new Event(Color.GREEN, time, "app");
                        calendarView.addEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deleteWiev() {
        if (selectedView != null) {
            // Removes the row keyed by the selected view's id from the customers sheet of the
            // current year's file.
            new ReadWhrite().removeRow(Home.path + "/customers" + year + ".xlsx", "customers", selectedView.getId() + "", true, false);
            tableLayout.removeView(selectedView);
            // The deleted row is no longer selected, so its action buttons go too.
            selectedView = null;
            callButtons.setVisibility(View.INVISIBLE);
    }
        calendarView.setCurrentSelectedDayBackgroundColor(Color.TRANSPARENT);
        calendarView.setCurrentSelectedDayTextColor(Color.BLACK);
        delete.setBackground(Home.btnBackground);
        // The rows are reread so the rebuilt table and the markers reflect the deletion.
        appointments = new ReadWhrite().Read2(Home.path +"/customers"+ year + ".xlsx", "customers");
        // clickedDay is null if no day was tapped since opening; formatting it then throws, and
        // the table falls back to today.
        try {
            showTable(shortDate.format(clickedDay));
        }catch (NullPointerException e){
            clickedDay = today;
            showTable(shortDate.format(clickedDay));
        }
        markAppointmentsDays();

    }


    // Show the data for waiting table
    private void showTable(String day) {
        if (appointments != null) {

            LayoutInflater layoutInflater = getLayoutInflater();
            tableLayout.removeAllViews();


            // Rows are copied into 30-wide arrays so the sort below leaves the order of
            // appointments untouched.
            String[][] tempTable = new String[appointments.length][30];
            try {

                for (int i = 0; i < appointments.length; i++) {
                    System.arraycopy(appointments[i], 0, tempTable[i], 0, appointments[i].length);
                }

                // Times are ordered as plain text, with a null time counted as empty and so sorted
                // first; "09:30" comes before "10:00".
                Arrays.sort(tempTable, (o1, o2) -> {
                    String d1 = o1[6] != null ? o1[6] : "";
                    String d2 = o2[6] != null ? o2[6] : "";
                    return d1.compareTo(d2);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            for (String[] row : tempTable) {
                // Column 5 holds the appointment day as dd/MM/yyyy and must match `day` exactly
                // as text.
                if (row[5] != null && row[5].equals(day)) {
                    // Each matching row on a day other than today sets the green outlined
                    // highlight with red text for the selected day.
                    if(!row[5].equals(shortDate.format(today))) {
                        calendarView.setCurrentSelectedDayIndicatorStyle(CompactCalendarView.NO_FILL_LARGE_INDICATOR);
                        calendarView.setCurrentSelectedDayBackgroundColor(Color.GREEN);
                        calendarView.setCurrentSelectedDayTextColor(Color.RED);
                    }
                    // Not attached while inflating; it is added to `tableLayout` explicitly below.
                    @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.waiting_list_table, tableLayout, false);
                    view.setFocusable(true);

                    TextView time = view.findViewById(R.id.waitingList_table_time);
                    TextView name = view.findViewById(R.id.waitingList_table_name);
                    TextView phoneNum = view.findViewById(R.id.waitingList_table_phoneNo);

                    time.setText(row[6] != null ? row[6] : "");
                    name.setText(row[1] != null ? row[1] : "");
                    phoneNum.setText(row[2] != null ? row[2] : "");
                    tableLayout.addView(view);
                    try {
                        // The view id carries the customer number from column 0; a non-numeric
                        // value gets a number from ReadWhrite.customNumber instead.
                        view.setId(Integer.parseInt(row[0]));
                    } catch (NumberFormatException e) {
                        view.setId(new ReadWhrite().customNumber());
                        e.printStackTrace();
                    }
                    // Each row gets its own listener, but all of them write the one shared
                    // selectedView.
                    ClickListener listener = new ClickListener();
                    view.setOnClickListener(listener);
                    view.setOnLongClickListener(listener);
                }

            }
        }


    }


    /**
     * Only the previous row's background is reset; the caller then sets selectedView to the new
     * row.
     */
    private void clearSelection() {
        if (selectedView != null) {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * A click highlights the row, makes it the selection and shows the call and SMS buttons. A
     * long click returns false, so it isn't consumed.
     */
    private class ClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            clearSelection();
            selectedView = view;
            view.setBackground(getResources().getDrawable(R.drawable.edit_text_background));
            callButtons.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * The SMS and call buttons both only hand this activity to Home.installFull.
     */
    private void makeSms(){
        Home install = new Home();
        install.installFull(WaitingList.this);
    }
    private void makePhoneCall() {
        Home install = new Home();
        install.installFull(WaitingList.this);
    }


    /**
     * Back goes to Home and finishes this screen, with no custom transition unlike the home
     * button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Home.class));
        super.finish();
    }




}
