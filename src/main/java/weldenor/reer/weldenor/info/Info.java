/*
 * Shows a form of garage details, filled in from GarageInfo.xlsx under Home.infPath when that file
 * exists, and writes the form back to the same file on submit. A Tax/VAT radio pair chooses which
 * of the two number fields is visible. The same choice decides which number is saved and whether
 * slot 9 of the saved row reads "tax" or "vat". After saving, the activity opens Home unless it
 * was started with the extra fromService set to true; in that case it only finishes.
 */
package weldenor.reer.weldenor.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import weldenor.reer.weldenor.Home;
import weldenor.reer.weldenor.R;
import weldenor.reer.weldenor.readWhrite.ReadWhrite;

@SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
public class Info extends Activity {

    Intent home;

    EditText name, address1, address2, town, city, postCode, phoneNr, vat, tax;

    RadioButton taxBtn, vatBtn;

    FloatingActionButton exit;

    Button submit = null, clear;

    // Stays false when the activity is started without extras, because getExtras() then returns
    // null and the resulting exception is caught.
    private boolean fromService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_info);

        try {
            Bundle Extras = getIntent().getExtras();
            fromService = Extras.getBoolean("fromService");
        }catch (Exception e){e.printStackTrace();}

        home = new Intent(getApplicationContext(), Home.class);

        // This must run before the file is read, because the tax/vat branch below uses taxBtn,
        // vatBtn, tax and vat, and btnGroup is what looks them up.
        btnGroup(); // initialise buttons

        name = findViewById(R.id.name);
        address1 = findViewById(R.id.address1);
        address2 = findViewById(R.id.address2);
        town = findViewById(R.id.town);
        city = findViewById(R.id.city);
        postCode = findViewById(R.id.post);
        phoneNr = findViewById(R.id.phoneNr);

        if (new File(Home.infPath + "/GarageInfo.xlsx").exists()) {
            // The slots match the array that readInfo builds: 1 to 7 are name through phone
            // number, 8 is the tax or VAT number, and 9 is the type.
            String[] results = new ReadWhrite().Read(Home.infPath + "/GarageInfo.xlsx", "GarageInfo", "-3");
            name.setText(results[1]);
            address1.setText(results[2]);
            address2.setText(results[3]);
            town.setText(results[4]);
            city.setText(results[5]);
            postCode.setText(results[6]);
            phoneNr.setText(results[7]);
            try {
                // Any slot-9 value other than "tax" selects VAT. A null slot 9 throws here and is
                // caught, which leaves both number fields hidden as btnGroup set them.
                if (results[9].equals("tax")) {
                    vatBtn.setChecked(false);
                    taxBtn.setChecked(true);
                    vat.setVisibility(View.INVISIBLE);
                    tax.setVisibility(View.VISIBLE);
                    tax.setText(results[8]);
                } else {
                    taxBtn.setChecked(false);
                    vatBtn.setChecked(true);
                    tax.setVisibility(View.INVISIBLE);
                    vat.setVisibility(View.VISIBLE);
                    vat.setText(results[8]);
                }
            }catch (NullPointerException e){e.printStackTrace();}
        }

        submit = findViewById(R.id.submitBtn);
        // The button uses a touch listener rather than a click listener. DOWN shows the pressed
        // background and UP saves. Returning true consumes every event, so no click is ever
        // delivered.
        submit.setOnTouchListener((v, event) -> {

            if(event.getAction() == MotionEvent.ACTION_DOWN) submit.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

            if(event.getAction() == MotionEvent.ACTION_UP) {
            new ReadWhrite().Whrite("GarageInfo", Home.infPath, "/GarageInfo.xlsx", "", readInfo(), false, false, false);
            if (!fromService) {
                startActivity(home);
                overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
                submit.setBackground(Home.btnBackground);
            }
                // This runs on both paths. When fromService is true, no new screen is started
                // before finishing.
                super.finish();
            }
            return true;
        });

        clear = findViewById(R.id.clear_newAppointment);
        // Clear empties both number fields whichever one is visible, but leaves the radio choice
        // unchanged.
        clear.setOnTouchListener((v, event) -> {

            if(event.getAction() == MotionEvent.ACTION_DOWN) clear.setBackground(getResources().getDrawable(R.drawable.groupbox_background));

            if(event.getAction() == MotionEvent.ACTION_UP){
                name.setText("");
                address1.setText("");
                address2.setText("");
                town.setText("");
                city.setText("");
                postCode.setText("");
                phoneNr.setText("");
                vat.setText("");
                tax.setText("");

                    clear.setBackground(Home.btnBackground);

            }
            return true;
        });

        exit = findViewById(R.id.exitButton);
        // Goes through onBackPressed, which always starts Home, even when the activity was opened
        // with fromService.
        exit.setOnClickListener(v -> onBackPressed());
        Home.loading.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        startActivity(home);
        super.finish();
    }

    // Both number fields start hidden. Each radio click checks its own button, unchecks the other
    // and swaps visibility, so at most one number field shows at a time.
    private void btnGroup(){
        taxBtn = findViewById(R.id.taxBtn);
        vatBtn = findViewById(R.id.vatBtn);

        tax = findViewById(R.id.tax);
        vat = findViewById(R.id.vat);

        tax.setVisibility(View.INVISIBLE);
        vat.setVisibility(View.INVISIBLE);

        taxBtn.setOnClickListener(view -> {
            taxBtn.setChecked(true);
            vatBtn.setChecked(false);
            tax.setVisibility(View.VISIBLE);
            vat.setVisibility(View.INVISIBLE);
        });
        vatBtn.setOnClickListener(view -> {
            taxBtn.setChecked(false);
            vatBtn.setChecked(true);
            vat.setVisibility(View.VISIBLE);
            tax.setVisibility(View.INVISIBLE);
        });
    }

    // Slot 0 is left empty. If neither radio is checked, taxBtn is not checked, so the VAT field
    // and the type "vat" are saved.
    private String[] readInfo() {
        String taxType;
        String taxVatNr;
        if (taxBtn.isChecked()){
            taxVatNr = tax.getText().toString();
            taxType = "tax";
        }else {
            taxVatNr = vat.getText().toString();
            taxType = "vat";
        }

        return new String[]{"", name.getText().toString(),
                address1.getText().toString(),
                address2.getText().toString(),
                town.getText().toString(),
                city.getText().toString(),
                postCode.getText().toString(),
                phoneNr.getText().toString(),
                taxVatNr,
                taxType
        };
    }
}
