/*
 * Swaps a button's background between two drawable resources as touches arrive: down and move show
 * the focused one, and any other action restores the normal one. Returning false leaves the event
 * unconsumed, so the view's own click handling still runs.
 */
package emp.promotorapp.framework.UI;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 按钮焦点改变监听
 */
public class MCS_LLStyleOnTouchListener implements View.OnTouchListener {
    Button _btn;
    int _FocusedBG;
    int _NormalBG;

    public MCS_LLStyleOnTouchListener(Button btn, int FocusedBG, int NormalBG) {
        _btn = btn;
        _FocusedBG = FocusedBG;
        _NormalBG = NormalBG;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            _btn.setBackgroundResource(_FocusedBG);
        } else {
            _btn.setBackgroundResource(_NormalBG);
        }
        return false;
    }
}
