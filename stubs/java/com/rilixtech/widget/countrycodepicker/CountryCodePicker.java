/* Stand-in for the rilixtech CountryCodePicker view (the library is not served): a number field
   holding the country code, "91" unless the layout gives another. */
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class CountryCodePicker extends EditText {

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        if (length() == 0) {
            setText("91");
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + getText().toString();
    }
}
