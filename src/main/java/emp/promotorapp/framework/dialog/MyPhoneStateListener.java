/*
 * Phone-state listener that forwards each signal-strength change to a callback as the GSM signal
 * strength in text form.
 */
package emp.promotorapp.framework.dialog;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * 移动客户端信号强度监听器
 */
class MyPhoneStateListener extends PhoneStateListener {
	
	/**
	 * 移动客户端信号强度变化监听器
	 */
	 private OnSignalStrengthsChangedListener mListener;
	 

	    public MyPhoneStateListener(OnSignalStrengthsChangedListener onSignalStrengthsChangedListener) {
	        mListener = onSignalStrengthsChangedListener;
	    }
  

	       
	        public void onSignalStrengthsChanged(SignalStrength signalStrength) {

	            super.onSignalStrengthsChanged(signalStrength);
	            // The int strength becomes its decimal string before reaching the listener, which
	            // the constructor requires to be non-null.
	            mListener.getGsmSignalStrength(String.valueOf(signalStrength.getGsmSignalStrength()));
	        }

	       public interface  OnSignalStrengthsChangedListener{
	            void getGsmSignalStrength(String gsmSignalStrength);
	        }

	}
