/*
 * Loads five typefaces from the assets fonts folder once and shares them through one static
 * instance. getInstance rebuilds that instance when it is missing or a checked typeface is null.
 * Each static setter creates the instance from the view's own context if none exists yet, then
 * applies the matching typeface to the view.
 */
package com.synebex.BohraCalendar.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontFactory {
    public Typeface tfRobotiLight,
            tfRobotiRegular, tfRobotiThin, tfHelvetiacRegular, tfHelveticaLight;
    String _bastPath = "fonts/";

    /**
     * Shared by all callers in the process; the context that triggers creation is used only to
     * read assets and is not kept.
     */
    private static FontFactory _instance;

    /**
     * Each typeface is read from an asset file here, so construction is the costly step the static
     * instance avoids repeating.
     */
    private FontFactory(Context context) {
        tfHelvetiacRegular = Typeface.createFromAsset(context.getAssets(),
                _bastPath + "HelveticaNeue.ttf");
        tfHelveticaLight = Typeface.createFromAsset(context.getAssets(),
                _bastPath + "HelveticaNeueLight.ttf");
        tfRobotiRegular = Typeface.createFromAsset(context.getAssets(),
                _bastPath + "Roboto-Regular.ttf");
        tfRobotiLight = Typeface.createFromAsset(context.getAssets(),
                _bastPath + "Roboto-Light.ttf");
        tfRobotiThin = Typeface.createFromAsset(context.getAssets(), _bastPath
                + "Roboto-Thin.ttf");
    }

    public static FontFactory getInstance(Context context) {
        if (_instance == null || _instance.tfHelvetiacRegular == null
                || _instance.tfHelvetiacRegular == null
                || _instance.tfHelvetiacRegular == null
                || _instance.tfHelvetiacRegular == null
                || _instance.tfRobotiThin == null) {
            _instance = new FontFactory(context);
        }
        return _instance;
    }

    public static void setHelveticaLight(TextView tv) {
        if (_instance == null)
            _instance = new FontFactory(tv.getContext());
        tv.setTypeface(_instance.tfHelveticaLight);
    }

    public static void setHelvetiacRegular(View tv) {
        if (_instance == null)
            _instance = new FontFactory(tv.getContext());
        // Only views that are TextViews, which includes buttons and edit fields, get the typeface;
        // any other view is left unchanged.
        if (tv instanceof TextView) {
            ((TextView) tv).setTypeface(_instance.tfHelvetiacRegular);
        } else if (tv instanceof Button) {
            ((Button) tv).setTypeface(_instance.tfHelvetiacRegular);
        }

    }

    public static void setRobotoLight(View tv) {
        if (_instance == null)
            _instance = new FontFactory(tv.getContext());
        if (tv instanceof TextView) {
            ((TextView) tv).setTypeface(_instance.tfRobotiLight);
        } else if (tv instanceof Button) {
            ((Button) tv).setTypeface(_instance.tfRobotiLight);
        } else if (tv instanceof EditText) {
            ((EditText) tv).setTypeface(_instance.tfRobotiLight);
        }
    }

    public static void setRobotoRegular(View tv) {
        if (_instance == null)
            _instance = new FontFactory(tv.getContext());
        if (tv instanceof TextView) {
            ((TextView) tv).setTypeface(_instance.tfRobotiRegular);
        } else if (tv instanceof Button) {
            ((Button) tv).setTypeface(_instance.tfRobotiRegular);
        }
    }

    /**
     * Like setHelveticaLight, it takes a TextView directly so no type check is needed.
     */
    public static void setRobotoThin(TextView tv) {
        if (_instance == null)
            _instance = new FontFactory(tv.getContext());
        tv.setTypeface(_instance.tfRobotiThin);
    }
}
