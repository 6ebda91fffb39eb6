/*
 * Touch listener that swaps a button's background: the focused resource while a finger is down or
 * moving, the normal one for any other event.
 */
package emp.promotorapp.framework.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class MCS_LLStyleOnTouchListener implements View.OnTouchListener {
	
	Button _btn;
	
	int _FocusedBG,_NormalBG;
	public MCS_LLStyleOnTouchListener(Button btn,int FocusedBG,int NormalBG )
	{
		_btn=btn;
		_FocusedBG=FocusedBG;
		_NormalBG=NormalBG;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			_btn.setBackgroundResource(_FocusedBG);
		else
			_btn.setBackgroundResource(_NormalBG);
			// Returns false so the touched view still handles the event itself.
			return false;
	}
}
