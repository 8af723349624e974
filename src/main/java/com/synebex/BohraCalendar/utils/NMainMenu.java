/*
 * A menu layout that inflates its four entries into itself and forwards each tap to an
 * AppScreenManager as a switch from MAIN_MENU to the matching screen code. setHighLight marks one
 * entry by index. For that to reach the right image and background, the parallel _buttons and
 * _buttonImages arrays must stay in the same order.
 */
package com.synebex.BohraCalendar.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.synebex.BohraCalendar.R;

public class NMainMenu extends RelativeLayout implements View.OnClickListener {
    private AppScreenManager _screenManager;
    private View[] _buttons;
    private View[] _buttonImages;

    public NMainMenu(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated entries children of this layout, so findViewById
        // below finds them.
        inflater.inflate(R.layout.fragment_main_menu, this, true);
        initControls();
    }

    private void initControls() {
        _buttons = new View[] {
                findViewById(R.id.mainmenu_gregorian),
                findViewById(R.id.mainmenu_hijri),
                findViewById(R.id.mainmenu_events),
                findViewById(R.id.mainmenu_settings) };
        for (int i = 0; i < _buttons.length; i++) {
            _buttons[i].setOnClickListener(this);
        }
        _buttonImages = new View[] {
                findViewById(R.id.mainmenu_gregorian_image),
                findViewById(R.id.mainmenu_hijri_image),
                findViewById(R.id.mainmenu_events_image),
                findViewById(R.id.mainmenu_settings_image) };

    }

    public void setScreenManager(AppScreenManager aMgr) {
        this._screenManager = aMgr;
    }

    /**
     * setScreenManager must be called before the first tap, since _screenManager is dereferenced
     * without a check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mainmenu_gregorian:
            this._screenManager.showScreen(IConstants.MAIN_MENU,
                    IConstants.GREGORIAN_CAL);
            break;
        case R.id.mainmenu_hijri:
            this._screenManager.showScreen(IConstants.MAIN_MENU,
                    IConstants.HIJRI_CAL);
            break;
        case R.id.mainmenu_events:
            this._screenManager.showScreen(IConstants.MAIN_MENU,
                    IConstants.EVENTS);
            break;
        case R.id.mainmenu_settings:
            this._screenManager.showScreen(IConstants.MAIN_MENU,
                    IConstants.SETTINGS);
            break;
        default:
            break;
        }
    }

    /**
     * The index follows the array order, 0 for gregorian through 3 for settings; any other value,
     * such as -1, gives every entry the normal background.
     */
    public void setHighLight(int highLightNumber) {
        for (int i = 0; i < _buttonImages.length; i++) {
            if (highLightNumber == i) {
                _buttonImages[i].setSelected(true);
                _buttons[i].setBackgroundColor(getResources().getColor(
                        R.color.menu_list_selector));
            } else {
                _buttonImages[i].setSelected(false);
                _buttons[i].setBackgroundColor(getResources().getColor(
                        R.color.menu_bg));
            }
        }
    }

}
