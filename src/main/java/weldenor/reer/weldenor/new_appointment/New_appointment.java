/*
 * Collects a customer's car appointment through spinners and text fields, with the date and time
 * prefilled to the current moment. Spinners are filled from fixed lists, a year range ending at
 * the current year, and makes.xlsx, where each make has its own sheet of models. When started with
 * the extra "exist", it loads one 30-slot row from customers<year>.xlsx; with fromRecords also
 * set, it shows that row read-only with home, call and SMS buttons. Saving writes the row to
 * customers<yyyy>.xlsx, taking the year from the date field, then opens either Home or Service.
 * selectedAppointmentNr carries the loaded row's number into the write and into the Service
 * intent.
 */
package weldenor.reer.weldenor.new_appointment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;
import weldenor.reer.weldenor.service.Service;
import weldenor.reer.weldenor.service_records.ServiceRecords;
import weldenor.reer.weldenor.waiting_list.WaitingList;

@SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
public class New_appointment extends AppCompatActivity {

    private EditText regNr, odometer, engNr, vin, name, phoneNr, comments, address, date, time;

    private Button submit, service, home;

    private Spinner year, make, model, fuel, engCap, transmission, color;

    private ArrayList<String> makeList;

    private ArrayAdapter<String> adapterModel;

    private Date dateDate;

    private SimpleDateFormat dateFormat, timeFormat;

    // These values are taken once in onCreate, so the date and time pickers always open at that
    // moment rather than at the value currently shown.
    private int yearDate, month, day, hour, minute;

    private boolean fromWaitingList, fromRecords;

    // This stays empty for a new appointment. fromExisting sets it from slot 0 of the loaded row.
    private String selectedAppointmentNr = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_new_appointment);

        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        final SimpleDateFormat theYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);

        final Calendar cal = Calendar.getInstance();
        yearDate = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        regNr = findViewById(R.id.regNr);
        odometer = findViewById(R.id.odo);
        engNr = findViewById(R.id.engNr);
        vin = findViewById(R.id.vin);
        name = findViewById(R.id.name);
        phoneNr = findViewById(R.id.phoneNr);

        year = findViewById(R.id.year);
        List<String> years = new ArrayList<>();
        // The blank entry at position 0 means "not chosen". Years are padded with two spaces, and
        // fromExisting finds stored values by exact string match, so stored years must carry the
        // same padding. In year Y the list holds Y−1950+2 entries.
        years.add("  ");
        int toYear = Integer.parseInt(theYear.format(new Date()));
        for (int i = toYear; i >= 1950; i--) years.add("  " + i);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.text_spinner, years);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        year.setAdapter(adapter);

        make = findViewById(R.id.make);
        makeList = new ReadWhrite().ReadList("makes.xlsx", "make", getApplicationContext());
        adapter = new ArrayAdapter<>(this, R.layout.text_spinner, makeList);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        make.setAdapter(adapter);

        model = findViewById(R.id.model);

        make.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The first selection event is skipped. After that, only a non-blank make (position >
            // 0) rebuilds the model list; choosing the blank entry leaves the model spinner as it
            // was.
            int check = 0;

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                check++;
                if(check > 1 && make.getSelectedItemPosition() > 0) setModel(model, makeList.get(position).trim());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        fuel = findViewById(R.id.fuel);
        List<String> fuels = new ArrayList<>();
        fuels.add("  ");
        fuels.add("  PETROL");
        fuels.add("  DIESEL");
        fuels.add("  HYBRID");
        fuels.add("  LPG");
        fuels.add("  ELECTRIC");
        fuels.add("  OTHER");
       adapter = new ArrayAdapter<>(this, R.layout.text_spinner, fuels);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        fuel.setAdapter(adapter);

        engCap = findViewById(R.id.engineCap);
        List<String> engineCap = new ArrayList<>();
        engineCap.add("  ");
        // Lists capacities from 0.6 upward in 0.1 steps, each formatted to one decimal, giving "
        // 0.6", "  0.7" and so on.
        for (float d = 0.6F; d<= 7.5F; d+= 0.1F){
            engineCap.add("  " + String.format("%.1f", d));
        }
        adapter = new ArrayAdapter<>(this, R.layout.text_spinner, engineCap);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        engCap.setAdapter(adapter);

        transmission = findViewById(R.id.transmission);
        List<String> transmits = new ArrayList<>();
        transmits.add("  ");
        transmits.add("  MANUAL");
        transmits.add("  AUTOMATIC");
        transmits.add("  SEMI AUTO");
        transmits.add("  OTHER");
        adapter = new ArrayAdapter<>(this, R.layout.text_spinner, transmits);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        transmission.setAdapter(adapter);

        color = findViewById(R.id.color);
        // These colour entries are padded with one space, unlike the two spaces used in the other
        // lists. Stored colour values must match this padding.
        List<String> colours = new ArrayList<>(Arrays.asList(" ", " WHITE", " BLACK", " SILVER", " GREY", " BLUE", " RED",
                " GREEN", " YELLOW", " BROWN", " GOLD", " ORANGE", " OTHER"));
        adapter = new ArrayAdapter<>(this, R.layout.text_spinner, colours);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        color.setAdapter(adapter);

        date = findViewById(R.id.date);
        time = findViewById(R.id.time);

        dateDate = new Date();
        date.setText(dateFormat.format(dateDate));
        time.setText(timeFormat.format(dateDate));

        comments = findViewById(R.id.comments);
        // While the finger is down, the parent is told not to intercept the touch, so this
        // multi-line field can scroll itself; the block is released on UP. Returning false lets
        // the EditText handle the touch as usual.
        comments.setOnTouchListener((view, motionEvent) -> {
            if (view.getId() == R.id.comments) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        address = findViewById(R.id.custAdddress);
        address.setOnTouchListener((view, motionEvent) -> {
            if (view.getId() == R.id.custAdddress) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        // The waiting-list and records flags are read only when "exist" is set; otherwise both
        // stay false.
        if (getIntent().getExtras() != null) {
            try {
                Bundle Extra = getIntent().getExtras();
                if (Extra.getBoolean("exist")) {
                    fromWaitingList = getIntent().getExtras().getBoolean("fromWaiting");
                    fromRecords = getIntent().getExtras().getBoolean("fromRecords");
                    fromExisting(getIntent().getStringExtra("sheet"));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // This must follow fromExisting, because fromRecords decides both the button layout and
        // whether the form becomes read-only.
        if (fromRecords) addButtons(R.layout.extra_buttons_home);
        else addButtons(R.layout.newappointment_buttons);

        Home.loading.cancel();
    }

    // Replaces whatever is in the button row with the inflated layout. The findViewById calls
    // below can find the new buttons because the view is attached first.
    private void addButtons(int id) {
        LinearLayout linearLayout = findViewById(R.id.newappointment_layout);
        linearLayout.removeAllViews();
        @SuppressLint("InflateParams") final View view = getLayoutInflater().inflate(id, linearLayout, false);
        view.setFocusable(true);
        linearLayout.addView(view);
        if (!fromRecords) {

            // Resets every spinner to position 0, the blank entry. The model spinner keeps
            // whatever list the last chosen make gave it.
            Button delete = findViewById(R.id.clear_newAppointment);
            delete.setOnClickListener(v -> {
                regNr.setText("");
                year.setSelection(0);
                make.setSelection(0);
                model.setSelection(0);
                fuel.setSelection(0);
                engCap.setSelection(0);
                transmission.setSelection(0);
                engNr.setText("");
                odometer.setText("");
                color.setSelection(0);
                vin.setText("");
                date.setText("");
                time.setText("");
                name.setText("");
                phoneNr.setText("");
                address.setText("");
                comments.setText("");
            });

            submit = findViewById(R.id.submit_newAppointment);
            submit.setOnTouchListener((v, event) -> {

                if(event.getAction() == MotionEvent.ACTION_DOWN) submit.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // writeToFile(true) saves and returns to Home; writeToFile(false) saves and
                    // opens Service.
                    writeToFile(true);
                    submit.setBackground(Home.btnBackground);

                }
                return true;
            });

            service = findViewById(R.id.service_newAppointment);
            service.setOnTouchListener((v, event) -> {

                if(event.getAction() == MotionEvent.ACTION_DOWN) service.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    writeToFile(false);
                    service.setBackground(Home.btnBackground);
                }
                return true;
            });

            home = findViewById(R.id.home_newAppointment);
            home.setOnTouchListener((v, event) -> {

                if(event.getAction() == MotionEvent.ACTION_DOWN) home.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    startActivity(new Intent(getApplicationContext(), Home.class));
                    overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                    home.setBackground(Home.btnBackground);
                    super.finish();
                }
                return true;
            });
        } else  { // existing record opened from the service records: fields are read-only
            // Text fields are made unfocusable and spinners disabled, so a record opened from the
            // service records can only be viewed.
            regNr.setFocusable(false);
            year.setEnabled(false);
            make.setEnabled(false);
            model.setEnabled(false);
            fuel.setEnabled(false);
            engCap.setEnabled(false);
            transmission.setEnabled(false);
            engNr.setFocusable(false);
            odometer.setFocusable(false);
            color.setEnabled(false);
            vin.setFocusable(false);
            date.setEnabled(false);
            time.setEnabled(false);
            name.setFocusable(false);
            phoneNr.setFocusable(false);
            address.setFocusable(false);
            comments.setFocusable(false);

            home = findViewById(R.id.extra_home_btn);
            home.setOnClickListener(v -> {
                home.setBackground(getResources().getDrawable(R.drawable.groupbox_background));
                startActivity(new Intent(getApplicationContext(), Home.class));
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                super.finish();
            });

            final FloatingActionButton callButton = findViewById(R.id.call_button);
            final FloatingActionButton smsButton = findViewById(R.id.sms_button);
            smsButton.setOnClickListener(v -> makeSms());
            callButton.setOnClickListener(v -> makePhoneCall());
        }
    }

    // The SMS and call buttons both lead to the same Home.installFull call.
    private void makeSms() {
        new Home().installFull(this);
    }

    private void makePhoneCall() {
      new Home().installFull(this);
    }

    // The file year and the customer number both come from intent extras. Spinner choices are
    // restored by matching the stored strings exactly. The model list is built here directly for
    // the stored make, because the make listener skips its first event, and adapterModel exists
    // only after setModel has run.
    private void fromExisting(String sheet) {
        String[] customerDetails = new ReadWhrite().Read(Home.path + "/customers" +
                getIntent().getStringExtra("year") +
                ".xlsx", sheet, getIntent().getStringExtra("custNum"));

        selectedAppointmentNr = customerDetails[0];
       ArrayAdapter<String> myAdap = (ArrayAdapter<String>) year.getAdapter();
        int spinnerPositionYear = myAdap.getPosition(customerDetails[19]);
        year.setSelection(spinnerPositionYear);

        myAdap = (ArrayAdapter<String>) make.getAdapter();
        int spinnerPositionMake = myAdap.getPosition(customerDetails[8]);
        make.setSelection(spinnerPositionMake);

        myAdap = (ArrayAdapter<String>) fuel.getAdapter();
        int spinnerPositionFuel = myAdap.getPosition(customerDetails[10]);
        fuel.setSelection(spinnerPositionFuel);

        myAdap = (ArrayAdapter<String>) engCap.getAdapter();
        int spinnerPositionEngCap = myAdap.getPosition(customerDetails[11]);
        engCap.setSelection(spinnerPositionEngCap);

        myAdap = (ArrayAdapter<String>) transmission.getAdapter();
        int spinnerPositionTran = myAdap.getPosition(customerDetails[12]);
        transmission.setSelection(spinnerPositionTran);

        myAdap = (ArrayAdapter<String>) color.getAdapter();
        int spinnerPositionColor = myAdap.getPosition(customerDetails[15]);
        color.setSelection(spinnerPositionColor);

        if (make.getSelectedItemPosition() > 0){
            setModel(model,customerDetails[8].trim());
            int spinnerPositionModel = adapterModel.getPosition(customerDetails[9]);
            model.setSelection(spinnerPositionModel);
        }


        regNr.setText(customerDetails[7]);
        engNr.setText(customerDetails[13]);
        odometer.setText(customerDetails[14]);
        vin.setText(customerDetails[16]);
        date.setText(customerDetails[5]);
        time.setText(customerDetails[6]);
        name.setText(customerDetails[1]);
        phoneNr.setText(customerDetails[2]);
        address.setText(customerDetails[3]);
        comments.setText(customerDetails[4]);
    }

    private void writeToFile(boolean whatButton) {

        // Saving is blocked when both fields are empty, as either one is enough, and when the date
        // is cleared, as its year names the file.
        boolean noName = "".contentEquals(name.getText()) && "".contentEquals(phoneNr.getText());
        // The format "dd/MM/yyyy" gives exactly 10 characters, so a shorter date field counts as
        // missing.
        if (noName || date.length() < 10) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(noName ? "Name or Phone number please" : "Date please");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        } else {

            // getSelectedItem returns null for a spinner with no items. The model spinner has no
            // adapter until a make has been chosen.
            String selectedMake = "";
            if (make.getSelectedItem() == null) selectedMake = "";
            else selectedMake = make.getSelectedItem().toString();

            String selectedModel = "";
            if (model.getSelectedItem() == null) selectedModel = "";
            else selectedModel = model.getSelectedItem().toString();

            String dateTime = date.getText().toString();
            // Takes everything after the second slash, for example "05/03/2024" becomes "2024",
            // which names the file "/customers2024.xlsx".
            String fileName = dateTime.substring(6);

            String timeTime = time.getText().toString();

           // The slot order matches the indices read in fromExisting: 1–4 are customer fields, 5–6
           // date and time, 7–16 the car, and 19 the year. Slots 17, 18 and 20–29 are written
           // empty.
           String[] newData = {"", name.getText().toString(), phoneNr.getText().toString(),
                   address.getText().toString(), comments.getText().toString(), dateTime,
                    timeTime, regNr.getText().toString(), selectedMake, selectedModel, fuel.getSelectedItem().toString(),
                    engCap.getSelectedItem().toString(), transmission.getSelectedItem().toString(), engNr.getText().toString(),
                    odometer.getText().toString(), color.getSelectedItem().toString(), vin.getText().toString(),
                    "", "", year.getSelectedItem().toString(),
                    "","","","","","","","","",""};

            // When customNumber is above 9, only the message is shown. Nothing is written and the
            // activity stays open.
            if (new ReadWhrite().customNumber() > 9){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(true);
                alertDialog.setTitle("Private Garage Manager");
                alertDialog.setMessage("Up to 10 customers with demo version, please buy full version Private Garage Manager");
                alertDialog.show();
            }else {
                new ReadWhrite().Whrite("customers", Home.path, "/customers" + fileName + ".xlsx", selectedAppointmentNr, newData, fromRecords, fromWaitingList, false);

                // The pressed button is disabled so that a second touch cannot write the row again
                // while the next screen opens. The activity finishes on both paths.
                if(whatButton) {
                    submit.setEnabled(false);
                    new Home().load(this);
                    startActivity(new Intent(getApplicationContext(), Home.class));
                    overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                } else {
                    service.setEnabled(false);
                    new Home().load(this);
                    // Service receives the file year, the sheet name "customers" and
                    // selectedAppointmentNr as custNum. For a brand-new appointment that number is
                    // empty.
                    Intent serviceIntent = new Intent(getApplicationContext(), Service.class);
                    serviceIntent.putExtra("year", fileName);
                    serviceIntent.putExtra("custNum", selectedAppointmentNr);
                    serviceIntent.putExtra("fromWaitingList", fromWaitingList);
                    serviceIntent.putExtra("sheet", "customers");
                    startActivity(serviceIntent);
                    overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
                }
                super.finish();
            }
        }
    }

    // Replaces the model spinner's adapter with the list from the makes.xlsx sheet named by the
    // trimmed make. adapterModel is kept so that fromExisting can look up the stored model.
    private void setModel(Spinner mod, String car) {
        model = mod;
        List<String> models = new ReadWhrite().ReadList("makes.xlsx", car, getApplicationContext());
        adapterModel = new ArrayAdapter<>(this, R.layout.text_spinner, models);
        adapterModel.setDropDownViewResource(R.layout.text_spinner);
        mod.setAdapter(adapterModel);
    }

    public void showDatePickerDialog(View v) {
        // Calendar.getInstance() starts at the current moment, and only the year, month and day
        // are replaced. Only the date text goes into the save.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, theYear, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(theYear, month, dayOfMonth);
            dateDate = calendar.getTime();
            date.setText(dateFormat.format(dateDate));
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, yearDate, month, day);
        datePickerDialog.setIcon(R.drawable.carl_logo);
        datePickerDialog.setTitle("Please select date.");

        datePickerDialog.show();
    }

    public void showTimePickerDialog(View v) {

        // Only the hour and minute are replaced on today's calendar, and only the time text
        // changes; the date field is left as it is.
        TimePickerDialog.OnTimeSetListener timeSetListener = (view, hour1, minute1) -> {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour1);
            calendar.set(Calendar.MINUTE, minute1);
            dateDate = calendar.getTime();
            time.setText(timeFormat.format(dateDate));
        };

        // The final true selects 24-hour mode, which matches the "HH:mm" format.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);
        timePickerDialog.setIcon(R.drawable.carl_logo);
        timePickerDialog.setTitle("Please select time.");

        timePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the screen that opened this one: the waiting list when fromWaitingList
        // is set, otherwise the service records when fromRecords is set, otherwise Home.
        if (fromWaitingList) {
            startActivity(new Intent(getApplicationContext(), WaitingList.class));
            super.finish();
        } else if (fromRecords) {
            startActivity(new Intent(getApplicationContext(), ServiceRecords.class));
            super.finish();
        } else {
            startActivity(new Intent(getApplicationContext(), Home.class));
            super.finish();
        }
    }
}
